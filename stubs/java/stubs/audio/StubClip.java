// Stand-in audio device for machines without sound hardware: a Clip that takes the PCM it is
// opened with and plays it to nowhere in real time, with loops, stopping itself at the end.
package stubs.audio;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

public class StubClip extends StubLine implements Clip {
	private int frames, loopStart, loopEnd, loops, runs;

	StubClip(StubMixer mixer, AudioFormat format) {
		super(mixer, Clip.class, format);
	}

	public void open() {
		throw new IllegalArgumentException("illegal call to open() in interface Clip");
	}

	public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
		if (isOpen())
			return;
		synchronized (this) {
			// Only the frame count is kept; data and offset are ignored, unlike a real Clip, which
			// loads the given bytes so it can play them.
			frames = bufferSize / format.getFrameSize();
			loopStart = 0;
			loopEnd = frames - 1;
			loops = 0;
			bytes += bufferSize;
		}
		opened(format);
	}

	public void open(AudioInputStream stream) throws IOException {
		byte[] data = stream.readAllBytes();
		open(stream.getFormat(), data, 0, data.length);
	}

	public synchronized long getLongFramePosition() {
		long played = elapsed(), frame = position + played;
		if (loops != 0 && position <= loopEnd) {
			long first = loopEnd + 1 - position, length = loopEnd + 1 - loopStart;
			if (played >= first) {
				long pass = (played - first) / length;
				frame = loops == LOOP_CONTINUOUSLY || pass < loops ? loopStart + (played - first) % length : frame - loops * length;
			}
		}
		return Math.min(frame, frames);
	}

	protected synchronized long pending() {
		if (loops == LOOP_CONTINUOUSLY && position <= loopEnd)
			return Integer.MAX_VALUE; // until stopped
		return frames - position + (position <= loopEnd ? (long) loops * (loopEnd + 1 - loopStart) : 0) - elapsed();
	}

	protected synchronized boolean run(boolean run) {
		long played = elapsed(), first = position <= loopEnd ? loopEnd + 1 - position : Long.MAX_VALUE;
		if (!super.run(run))
			return false;
		if (!run && loops > 0 && played >= first) // loops used up so far
			loops = (int) Math.max(0, loops - 1 - (played - first) / (loopEnd + 1 - loopStart));
		runs++;
		return true;
	}

	public void start() {
		super.start();
		int run;
		synchronized (this) {
			if (!running)
				return;
			run = runs;
		}
		Thread end = new Thread(() -> {
			// stop at the end, as a real clip does
			long left;
			while ((left = left(run)) > 0 && sleep(Math.min(100, left * 1000 / (long) format.getFrameRate())))
				;
			boolean ended;
			synchronized (this) {
				ended = left(run) == 0 && run(false);
			}
			if (ended)
				send(LineEvent.Type.STOP);
		}, "StubClip");
		end.setDaemon(true);
		end.start();
	}

	/** frames left to play in the given run, -1 once it is over */
	private synchronized long left(int run) {
		return runs == run && running ? Math.max(0, pending()) : -1;
	}

	public void loop(int count) {
		synchronized (this) {
			loops = count;
		}
		start();
	}

	public synchronized void setLoopPoints(int start, int end) {
		if (start < 0 || start >= frames || end >= frames || (end != -1 && end < start))
			throw new IllegalArgumentException("Invalid loop points: " + start + ", " + end);
		loopStart = start;
		loopEnd = end == -1 ? frames - 1 : end;
	}

	public synchronized void setFramePosition(int frame) {
		setPosition(Math.max(0, Math.min(frame, frames)));
	}

	public void setMicrosecondPosition(long microseconds) {
		setFramePosition((int) (microseconds * format.getFrameRate() / 1e6));
	}

	public int getFrameLength() {
		return frames;
	}

	public long getMicrosecondLength() {
		return (long) (frames * 1e6 / format.getFrameRate());
	}

	public void flush() {
	}

	public int available() {
		return 0;
	}

	public int getBufferSize() {
		return frames * format.getFrameSize();
	}
}
