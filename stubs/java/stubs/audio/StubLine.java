// Stand-in audio device for machines without sound hardware: what its lines share (open state,
// a clock at the format's frame rate, MASTER_GAIN, LineEvents, the count of PCM bytes taken).
package stubs.audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public abstract class StubLine implements DataLine {
	private final StubMixer mixer;
	private final DataLine.Info info;
	private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
	private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN,
		-80f, 6.0206f, 0.01f, -1, 0f, "dB") {};

	protected AudioFormat format;
	protected boolean open, running;
	/** frame position when the line was last started, stopped or set */
	protected long position;
	/** PCM bytes the line took */
	protected long bytes;
	private long since;

	StubLine(StubMixer mixer, Class<?> lineClass, AudioFormat format) {
		this.mixer = mixer;
		this.info = new DataLine.Info(lineClass, format);
		this.format = format;
	}

	/** PCM bytes this line took: written to a SourceDataLine, loaded into a Clip */
	public synchronized long getBytes() {
		return bytes;
	}

	/** frames played by the clock since the last start */
	protected synchronized long elapsed() {
		return running ? (long) ((System.nanoTime() - since) / 1e9 * format.getFrameRate()) : 0;
	}

	protected synchronized void setPosition(long frame) {
		position = frame;
		since = System.nanoTime();
	}

	/** frames still to play before the line runs dry */
	protected abstract long pending();

	protected static boolean sleep(long ms) {
		try {
			Thread.sleep(Math.max(1, ms));
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	protected void send(LineEvent.Type type) {
		LineEvent event = new LineEvent(this, type, getLongFramePosition());
		for (LineListener listener : listeners)
			listener.update(event);
	}

	protected void opened(AudioFormat format) {
		synchronized (this) {
			this.format = format;
			open = true;
			setPosition(0);
		}
		mixer.opened(this);
		send(LineEvent.Type.OPEN);
	}

	/** start or stop the clock, keeping the position reached; false if nothing changed */
	protected synchronized boolean run(boolean run) {
		if (run == running || (run && !open))
			return false;
		setPosition(getLongFramePosition());
		running = run;
		return true;
	}

	public void start() {
		if (run(true))
			send(LineEvent.Type.START);
	}

	public void stop() {
		if (run(false))
			send(LineEvent.Type.STOP);
	}

	public void close() {
		if (!isOpen())
			return;
		stop();
		synchronized (this) {
			open = false;
		}
		mixer.closed(this);
		send(LineEvent.Type.CLOSE);
	}

	public void drain() {
		while (isRunning() && pending() > 0 && sleep(Math.min(20, pending() * 1000 / (long) format.getFrameRate())))
			;
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public boolean isActive() {
		return isRunning();
	}

	public AudioFormat getFormat() {
		return format;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public DataLine.Info getLineInfo() {
		return info;
	}

	public Control[] getControls() {
		return new Control[] { gain };
	}

	public boolean isControlSupported(Control.Type control) {
		return control == FloatControl.Type.MASTER_GAIN;
	}

	public Control getControl(Control.Type control) {
		if (!isControlSupported(control))
			throw new IllegalArgumentException("Unsupported control type: " + control);
		return gain;
	}

	public void addLineListener(LineListener listener) {
		listeners.add(listener);
	}

	public void removeLineListener(LineListener listener) {
		listeners.remove(listener);
	}
}
