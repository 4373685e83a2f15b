// Example of the parts of libs.epixx that the game never starts: a two-track tune kept as XML and
// played through MidiPlayer (MidiTrack, MidiNote), a WAV streamed through StreamedSound, and an
// animation's image index stepped by ImageIndexMutator (ImageIndexKeyFrame). It prints what happened.
// From the repository root, after `mvn -B compile` (on a machine without sound hardware, add the
// stand-in audio device stubs/java + stubs/resources, built into target/test-classes by `mvn -B test-compile`):
//   javac -cp target/classes -d /tmp/library-example examples/LibraryExample.java
//   xvfb-run -a java -cp /tmp/library-example:target/classes:target/test-classes LibraryExample

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.mutators.ImageIndexKeyFrame;
import libs.epixx.gfx.mutators.ImageIndexMutator;
import libs.epixx.sfx.MidiPlayer;
import libs.epixx.sfx.SoundManager;
import libs.epixx.sfx.StreamedSound;
import libs.epixx.util.Debugger;
import libs.epixx.xml.XMLTree;

public class LibraryExample {
	private static final long START = System.currentTimeMillis();

	// melody on a piano, bass on an acoustic bass; 4 ticks a beat
	private static final String TUNE =
		"<player tempo=\"150\" volume=\"100\" transpose=\"24\">\n" +
		"<track instrument=\"0\">\n" +
		"<note value=\"36\" offset=\"0\" length=\"2\"/><note value=\"38\" offset=\"2\" length=\"2\"/>\n" +
		"<note value=\"40\" offset=\"4\" length=\"2\"/><note value=\"41\" offset=\"6\" length=\"2\"/>\n" +
		"<note value=\"43\" offset=\"8\" length=\"4\"/><note value=\"40\" offset=\"12\" length=\"4\"/>\n" +
		"</track>\n" +
		"<track instrument=\"32\" volume=\"80\">\n" +
		"<note value=\"12\" offset=\"0\" length=\"8\"/><note value=\"19\" offset=\"8\" length=\"8\"/>\n" +
		"</track>\n" +
		"</player>\n";

	private static void print(String text) {
		System.out.printf("%5d ms  %s%n", System.currentTimeMillis() - START, text);
	}

	public static void main(String[] args) throws Exception {
		File dir = Files.createTempDirectory("library-example").toFile();
		Debugger.setBasePath(dir.getPath());

		// 1. the tune, twice, through the JDK's synthesizer
		MidiPlayer player = new MidiPlayer(2);
		player.fromXMLNode(new XMLTree(TUNE).getRoot());
		int[] notes = new int[2];
		player.getSequencer().getTransmitter().setReceiver(new Receiver() {
			public void send(MidiMessage message, long time) {
				if (message instanceof ShortMessage && ((ShortMessage) message).getCommand() == ShortMessage.NOTE_ON)
					notes[((ShortMessage) message).getChannel()]++;
			}

			public void close() {
			}
		});
		player.getSequencer().addMetaEventListener((MetaMessage meta) -> {
			if (meta.getType() == MidiPlayer.END_OF_TRACK)
				print("tune: end of track");
		});
		print("tune: " + player.getLength() + " ticks at " + player.getTempo() + " bpm, playing twice");
		player.play(0, 0, 2);
		while (player.isPlaying())
			Thread.sleep(20);
		print("tune: notes played per track " + notes[0] + " / " + notes[1]);
		printLines("tune");
		player.close();

		// 2. half a second of 440 Hz, made here, streamed
		AudioFormat format = new AudioFormat(22050, 16, 1, true, false);
		byte[] pcm = new byte[22050];
		for (int i = 0; i < pcm.length / 2; i++) {
			int value = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 22050.0));
			pcm[2 * i] = (byte) value;
			pcm[2 * i + 1] = (byte) (value >> 8);
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
			AudioFileFormat.Type.WAVE, new File(dir, "tone.wav"));
		SoundManager.setMusicVolume(0.8);
		StreamedSound sound = new StreamedSound("tone.wav");
		sound.addSoundListener(event -> print("wav: " + event));
		sound.play();
		Thread.sleep(250);
		printLines("wav");
		while (sound.isPlaying())
			Thread.sleep(20);
		print("wav: closed");

		// 3. a strip of four images, stepped from the first to the last in 400 ms
		BufferedImage strip = new BufferedImage(64, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = strip.createGraphics();
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		for (int i = 0; i < 4; i++) {
			g.setColor(colors[i]);
			g.fillRect(16 * i, 0, 16, 16);
		}
		g.dispose();
		ImageIO.write(strip, "png", new File(dir, "strip.png"));
		ImageAnimation animation = new ImageAnimation("strip.png", 0, 0, 4, 1);
		ImageIndexMutator mutator = new ImageIndexMutator(animation, event -> print("animation: " + event.toString().trim()));
		mutator.addKeyFrame(new ImageIndexKeyFrame(400, 0, 3));
		mutator.start();
		int index = -1;
		while (mutator.isRunning()) {
			mutator.update(System.currentTimeMillis());
			if (animation.getImageIndex() != index)
				print("animation: image " + (index = animation.getImageIndex()) + " of " + animation.getImageCount());
			Thread.sleep(10);
		}
		for (File file : dir.listFiles())
			file.delete();
		dir.delete();
	}

	/** the open output lines of all mixers and how far each has played */
	private static void printLines(String what) {
		for (Mixer.Info info : AudioSystem.getMixerInfo())
			for (Line line : AudioSystem.getMixer(info).getSourceLines())
				if (line instanceof SourceDataLine)
					print(what + ": line of " + info.getName() + ", " + ((SourceDataLine) line).getFormat()
						+ ", played " + ((SourceDataLine) line).getMicrosecondPosition() / 1000 + " ms");
	}
}
