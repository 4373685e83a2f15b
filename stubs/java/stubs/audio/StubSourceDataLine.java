// Stand-in audio device for machines without sound hardware: a SourceDataLine that takes the PCM
// written to it and plays it to nowhere in real time, so write() blocks once its buffer is full.
package stubs.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class StubSourceDataLine extends StubLine implements SourceDataLine {
	private long written;
	private int bufferFrames;

	StubSourceDataLine(StubMixer mixer, AudioFormat format) {
		super(mixer, SourceDataLine.class, format);
	}

	public void open() {
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	public void open(AudioFormat format) {
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	public void open(AudioFormat format, int bufferSize) {
		if (isOpen())
			return;
		synchronized (this) {
			// a quarter of a second unless asked otherwise
			bufferFrames = bufferSize > 0 ? Math.max(1, bufferSize / format.getFrameSize()) : (int) format.getFrameRate() / 4;
			written = 0;
		}
		opened(format);
	}

	public int write(byte[] b, int off, int len) {
		if (len % format.getFrameSize() != 0)
			throw new IllegalArgumentException("Not an integral number of frames: " + len);
		synchronized (this) {
			if (!open)
				return 0;
			if (position + elapsed() > written)
				setPosition(written); // the line ran dry: play on from here
			written += len / format.getFrameSize();
			bytes += len;
		}
		// block like a full buffer until it has room again (or the line is flushed or closed)
		long over;
		while ((over = pending() - bufferFrames) > 0 && sleep(Math.min(20, over * 1000 / (long) format.getFrameRate())))
			;
		return len;
	}

	public synchronized long getLongFramePosition() {
		return Math.min(position + elapsed(), written);
	}

	protected synchronized long pending() {
		return open ? written - getLongFramePosition() : 0;
	}

	public synchronized void flush() {
		written = getLongFramePosition();
	}

	public int available() {
		return (int) Math.max(0, bufferFrames - pending()) * format.getFrameSize();
	}

	public int getBufferSize() {
		return bufferFrames * format.getFrameSize();
	}
}
