import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * The whole sample data of one wave file, and how far WaveEngine has written it to its line.
 */
class DataClip {
	public byte[] data;
	public int index;			// next byte to write
	public boolean running;
	public int sampleRate;		// bytes that may be written in this render() call
	private final AudioFormat format;

	public DataClip(AudioInputStream ais) throws IOException {
		format = ais.getFormat();
		data = ais.readAllBytes();
	}

	/**
	 * Sets sampleRate to the bytes that dt milliseconds of this clip's format hold, in whole frames.
	 */
	public void calculateSampleRate(int dt) {
		sampleRate = (int) (format.getFrameRate() * dt / 1000) * format.getFrameSize();
	}
}
