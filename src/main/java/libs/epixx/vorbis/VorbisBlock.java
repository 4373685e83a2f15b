package libs.epixx.vorbis;

import com.jcraft.jorbis.Block;

public class VorbisBlock extends Block {
	public VorbisBlock(VorbisDspState dspState) {
		super(dspState);
	}
}
