// Stand-in audio device for machines without sound hardware: a mixer that hands out silent
// SourceDataLines and Clips for PCM formats and lists the ones that are open.
package stubs.audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class StubMixer implements Mixer {
	public static final Mixer.Info INFO = new Mixer.Info("Stub Mixer", "stubs",
		"Stand-in audio device for machines without sound hardware", "1") {};
	static final StubMixer MIXER = new StubMixer();

	private static final Line.Info[] LINES = {
		new DataLine.Info(SourceDataLine.class, (AudioFormat) null),
		new DataLine.Info(Clip.class, (AudioFormat) null) };

	private final List<Line> lines = new CopyOnWriteArrayList<>();

	void opened(Line line) {
		lines.add(line);
	}

	void closed(Line line) {
		lines.remove(line);
	}

	public Mixer.Info getMixerInfo() {
		return INFO;
	}

	public Line.Info[] getSourceLineInfo() {
		return LINES.clone();
	}

	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[0];
	}

	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return isLineSupported(info) ? new Line.Info[] { info } : new Line.Info[0];
	}

	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return new Line.Info[0];
	}

	/** source lines (SourceDataLine, Clip) in PCM formats */
	public boolean isLineSupported(Line.Info info) {
		if (!(info instanceof DataLine.Info))
			return false;
		for (AudioFormat format : ((DataLine.Info) info).getFormats())
			if (!format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
				&& !format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED))
				return false;
		for (Line.Info line : LINES)
			if (line.matches(info))
				return true;
		return false;
	}

	public Line getLine(Line.Info info) {
		if (!isLineSupported(info))
			throw new IllegalArgumentException("Line not supported: " + info);
		AudioFormat[] formats = ((DataLine.Info) info).getFormats();
		AudioFormat format = formats.length > 0 ? formats[0] : new AudioFormat(44100, 16, 2, true, false);
		if (Clip.class.isAssignableFrom(info.getLineClass()))
			return new StubClip(this, format);
		return new StubSourceDataLine(this, format);
	}

	public int getMaxLines(Line.Info info) {
		return AudioSystem.NOT_SPECIFIED;
	}

	/** the open lines (a StubLine counts the bytes it took) */
	public Line[] getSourceLines() {
		return lines.toArray(new Line[0]);
	}

	public Line[] getTargetLines() {
		return new Line[0];
	}

	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public void unsynchronize(Line[] lines) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	/**
	 * Opening and closing do nothing, and isOpen always answers true. A Mixer from AudioSystem
	 * instead reports closed until open is called and again after close.
	 */
	public void open() {
	}

	public void close() {
	}

	public boolean isOpen() {
		return true;
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("Unsupported control type: " + control);
	}

	/**
	 * Listeners are dropped, so no OPEN or CLOSE events ever reach them, unlike a real Mixer,
	 * which sends these LineEvents to its registered listeners.
	 */
	public void addLineListener(LineListener listener) {
	}

	public void removeLineListener(LineListener listener) {
	}
}
