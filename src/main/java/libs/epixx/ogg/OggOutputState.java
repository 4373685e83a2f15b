package libs.epixx.ogg;

import com.jcraft.jogg.StreamState;

// Ogg logical stream over JOrbis's StreamState.
public class OggOutputState extends StreamState {
	public OggOutputState(int serial) {
		init(serial);
	}

	public int handlePageIn(OggPage page) {
		return pagein(page);
	}

	public int handlePacketOut(OggPacket packet) {
		return packetout(packet);
	}
}
