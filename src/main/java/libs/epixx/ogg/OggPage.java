package libs.epixx.ogg;

import com.jcraft.jogg.Page;

public class OggPage extends Page {
	public int getSerialNumber() {
		return serialno();
	}

	public long getGranulePos() {
		return granulepos();
	}

	public boolean isLastPage() {
		return eos() != 0;
	}
}
