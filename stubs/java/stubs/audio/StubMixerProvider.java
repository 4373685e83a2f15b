// Stand-in audio device for machines without sound hardware: registers the stand-in mixer with javax.sound.
package stubs.audio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StubMixerProvider extends MixerProvider {
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { StubMixer.INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info == StubMixer.INFO)
			return StubMixer.MIXER;
		throw new IllegalArgumentException("Mixer not supported: " + info);
	}
}
