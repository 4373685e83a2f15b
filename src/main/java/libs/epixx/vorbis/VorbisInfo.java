package libs.epixx.vorbis;

import com.jcraft.jorbis.Info;

import libs.epixx.ogg.OggPacket;

public class VorbisInfo extends Info {
	public VorbisInfo() {
		init();
	}

	// Reads one of the three header packets; negative on error.
	public int unpack(VorbisComment comment, OggPacket packet) {
		return synthesis_headerin(comment, packet);
	}

	public int getChannels() {
		return channels;
	}

	public int getRate() {
		return rate;
	}
}
