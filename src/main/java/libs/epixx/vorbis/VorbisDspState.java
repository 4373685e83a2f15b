package libs.epixx.vorbis;

import com.jcraft.jorbis.DspState;

// Vorbis decoder state over JOrbis's DspState.
public class VorbisDspState extends DspState {
	public VorbisDspState(VorbisInfo info) {
		synthesis_init(info);
	}

	public int handleBlockIn(VorbisBlock block) {
		return synthesis_blockin(block);
	}

	public int getSamples(float[][][] pcm, int[] index) {
		return synthesis_pcmout(pcm, index);
	}

	public int addBytesReturned(int samples) {
		return synthesis_read(samples);
	}
}
