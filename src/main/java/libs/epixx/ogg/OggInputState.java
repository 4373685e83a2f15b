package libs.epixx.ogg;

import com.jcraft.jogg.SyncState;

// Ogg page synchronisation over JOrbis's SyncState.
public class OggInputState extends SyncState {
	public OggInputState() {
		init();
	}

	public byte[] getData() {
		return data;
	}

	public int addBytes(int bytes) {
		return wrote(bytes);
	}

	public int handlePageOut(OggPage page) {
		return pageout(page);
	}
}
