/*
 * Plays sound clips by streaming their bytes to a SourceDataLine opened per clip. Clips live in a
 * fixed table of slots numbered in load order, and that number is the id passed to play and stop.
 * play and stop only set flags and start or stop the line; the audio is written by render, which
 * must be called repeatedly and sends each running clip a chunk sized from the time since the
 * previous call.
 */
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class WaveEngine {

	/**
	 * Ids are 0, 1, 2… in load order; a 257th load throws ArrayIndexOutOfBoundsException at
	 * clips[counter].
	 */
	private static final int MAX_CLIPS = 256;
	private static DataClip[] clips = new DataClip[MAX_CLIPS];
	private static SourceDataLine[] lines = new SourceDataLine[MAX_CLIPS];
	private static int counter = 0;
	/**
	 * Time of the previous render in milliseconds, used to compute the elapsed dt.
	 */
	private static long last;

	public static void load(URL url) throws UnsupportedAudioFileException,
			IOException, LineUnavailableException {

		AudioInputStream ais = AudioSystem.getAudioInputStream(url);
		AudioFormat fmt = ais.getFormat();
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, fmt,
				AudioSystem.NOT_SPECIFIED);
		DataClip clip = new DataClip(ais);
		clips[counter] = clip;
		lines[counter] = (SourceDataLine) AudioSystem.getLine(info);
		lines[counter].open(fmt);
		counter++;

	}

	public static void load(String name) throws UnsupportedAudioFileException,
			IOException, LineUnavailableException {
		load(WaveEngine.class.getResource(name));
	}

	/**
	 * Restarts the clip from its first byte; flush drops bytes already queued on the line. An id
	 * inside the table but never loaded is ignored.
	 */
	public static void play(int id) {
		if (clips[id] == null) {
			return;
		}
		clips[id].index = 0;
		clips[id].running = true;
		lines[id].flush();
		lines[id].start();
	}

	public static void stop(int id) {
		if (clips[id] == null) {
			return;
		}
		clips[id].running = false;
		lines[id].stop();
	}

	public static void render() {
		long now = System.currentTimeMillis();
		int w;
		// calculateSampleRate(dt) sets sampleRate, the byte count to write this tick, and w clamps
		// it to what remains: a 1000-byte clip at index 900 with sampleRate 300 gives w = 100, the
		// index reaches 1000, and the clip stops.
		int dt = (int) (now - last);
		for (int i = 0; i < counter; i++) {
			if (clips[i].running) {
				clips[i].calculateSampleRate(dt);
				w = Math.min(clips[i].sampleRate, clips[i].data.length
						- clips[i].index);
				if (w > 0) {
					lines[i].write(clips[i].data, clips[i].index, w);
					clips[i].index += w;
				}
				if (clips[i].index >= clips[i].data.length) {
					stop(i);
				}
			}
		}
		last = now;
	}
}
