import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import libs.epixx.gfx.animations.SelectionFieldAnimation;
import libs.epixx.sfx.OggVorbisSound;
import libs.epixx.sfx.SoundEvent;
import libs.epixx.sfx.SoundManager;
import stubs.audio.StubLine;
import stubs.audio.StubMixer;

/** Music and interface sounds of the real Client, played on the stand-in audio device. */
public class GameSoundTest {
	/**
	 * One client serves both tests. The first ends back on the login screen.
	 */
	private static ClientFixture fixture;

	@BeforeClass
	public static void start() throws Exception {
		fixture = new ClientFixture();
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.close();
	}

	@Test
	public void screenMusicIsDecodedToTheLineAndSwitchedWithTheScreen() throws Exception {
		OggVorbisSound login = (OggVorbisSound) ClientFixture.field(fixture.client, "loginSound");
		OggVorbisSound credits = (OggVorbisSound) ClientFixture.field(fixture.client, "creditsSound");
		AtomicInteger loops = new AtomicInteger();
		// Only SOUND_LOOPED events add to the count.
		login.addSoundListener(event -> loops.addAndGet(event.getID() == SoundEvent.SOUND_LOOPED ? 1 : 0));
		StubLine loginLine = playing(login, null);
		fixture.waitFor(() -> loops.get() > 0, "the login music to loop");
		// A linear 0.2 is 20 log10(0.2), about -13.98 dB.
		assertEquals(20 * Math.log10(0.2), gain(loginLine), 0.01); // Options' default music volume 20%

		fixture.press(106); // Credits
		StubLine creditsLine = playing(credits, null);
		fixture.waitFor(() -> !loginLine.isRunning(), "the login music to stop"); // on its thread's next turn
		fixture.waitFor(() -> !login.isPlaying(), "the login music to close");
		// A stopped sound closes its line, which takes it off the mixer.
		assertFalse(Arrays.asList(AudioSystem.getMixer(StubMixer.INFO).getSourceLines()).contains(loginLine));

		// music volume 0% from Options: the music plays on at the least gain
		option("musicVolumeField", 0);
		fixture.press(106); // back to the login screen
		// Passing the old line makes playing wait for a new one.
		StubLine again = playing(login, loginLine);
		fixture.waitFor(() -> !creditsLine.isRunning(), "the credits music to stop");
		assertEquals(-80, gain(again), 0.01); // as the JDK takes a linear 0
	}

	@Test
	public void interfaceSoundPlaysAsClipAtTheOptionsVolume() throws Exception {
		Clip clip = (Clip) ClientFixture.field(SoundManager.DEFAULT_TAB_SOUND, "clip");
		List<LineEvent.Type> events = new CopyOnWriteArrayList<>();
		clip.addLineListener(event -> events.add(event.getType()));
		for (int volume : new int[] { 5, 0 }) {
			option("soundVolumeField", volume);
			events.clear();
			fixture.key(KeyEvent.VK_TAB, 0); // to the next field of the login screen
			// Waiting for STOP makes sure the whole START and STOP pair is recorded.
			fixture.waitFor(() -> events.contains(LineEvent.Type.STOP), "the tab sound to play to its end");
			assertEquals(Arrays.asList(LineEvent.Type.START, LineEvent.Type.STOP), events);
			// Volume 5 is 20 log10(0.5), about -6.02 dB. Volume 0 is the least gain, -80.
			assertEquals(volume == 0 ? -80 : 20 * Math.log10(volume / 10.0), gain(clip), 0.01);
		}
	}

	/** picks a volume on the Options screen, as its selection field does */
	private static void option(String name, int volume) throws Exception {
		Object options = ClientFixture.field(fixture.client, "optionsScreen");
		SelectionFieldAnimation field = (SelectionFieldAnimation) ClientFixture.field(options, name);
		// The change runs on the event thread, as a real selection would.
		fixture.onEventThread(() -> {
			field.setIndex(volume);
			((ActionListener) options).actionPerformed(new ActionEvent(field, 0, null));
		});
	}

	/** the sound's line once it runs and has taken decoded PCM (a new line, not the old one) */
	private static StubLine playing(OggVorbisSound sound, StubLine old) throws Exception {
		// A one-element array lets the lambda hand the line out.
		StubLine[] line = new StubLine[1];
		fixture.waitFor(() -> {
			try {
				line[0] = (StubLine) ClientFixture.field(sound, "line");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return line[0] != null && line[0] != old && line[0].isRunning() && line[0].getBytes() > 0;
		}, sound + " on the line");
		long bytes = line[0].getBytes();
		// Bytes still growing show the sound streams rather than having filled a single buffer.
		fixture.waitFor(() -> line[0].getBytes() > bytes, sound + " streaming");
		return line[0];
	}

	private static float gain(Line line) {
		return ((FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN)).getValue();
	}
}
