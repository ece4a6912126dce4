/*
 * Writes its own WAV and MIDI files and loads them through WaveEngine and MidiEngine. The tests
 * then read the engines' private static arrays and counters by reflection to check playback. Ids
 * follow load order, so counter - 1 is always the clip or sequence loaded last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** WaveEngine and MidiEngine on the sound-device stand-in. */
public class SoundTest {

	static Object engineField(Class<?> engine, String name) throws Exception {
		Field f = engine.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	public void waveEngineWritesEveryByteOnceThenStops() throws Exception {
		// a quarter of a second of 8 kHz, 16-bit mono
		AudioFormat fmt = new AudioFormat(8000, 16, 1, true, false);
		// 4000 bytes at 2 bytes a frame make 2000 frames, and 2000 / 8000 Hz = 0.25 s.
		byte[] pcm = new byte[4000];
		for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) i;
		File wav = new File("test-clip.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, pcm.length / 2),
				AudioFileFormat.Type.WAVE, wav);
		WaveEngine.load(wav.toURI().toURL());
		int id = (Integer) engineField(WaveEngine.class, "counter") - 1;
		DataClip clip = ((DataClip[]) engineField(WaveEngine.class, "clips"))[id];
		assertEquals(pcm.length, clip.data.length);

		WaveEngine.render();
		WaveEngine.play(id);
		long end = System.currentTimeMillis() + 5000;
		// Render is called about every 10 ms for up to 5 s. DataClip.calculateSampleRate counts
		// whole frames, so with dt 10 it gives 80 frames × 2 = 160 bytes and the index stays even.
		while (clip.running && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			WaveEngine.render();
			// each call writes whole frames
			assertEquals(0, clip.index % 2);
		}
		assertFalse(clip.running);
		// The index must stop exactly at the data's end, with no byte skipped or written twice.
		assertEquals(clip.data.length, clip.index);

		// Playing again must restart the clip from byte 0.
		WaveEngine.play(id);
		assertTrue(clip.running);
		assertEquals(0, clip.index);
		WaveEngine.stop(id);
	}

	static String writeMidi(String name, int note) throws Exception {
		Sequence seq = new Sequence(Sequence.PPQ, 96);
		Track track = seq.createTrack();
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note, 64), 0));
		// At 96 ticks per quarter note, the note ends 40 quarters in, so the sequence is still
		// running after 300 ms.
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note, 0), 96 * 40));
		// The file goes in the root of the test classes, so MidiEngine.load finds it through
		// getResource with a leading slash.
		File dir = new File(SoundTest.class.getResource("/").toURI());
		MidiSystem.write(seq, 0, new File(dir, name));
		return "/" + name;
	}

	@Test
	public void midiEnginePlaysTheChosenSequenceFromItsStart() throws Exception {
		MidiEngine.load(writeMidi("test0.mid", 60));
		MidiEngine.load(writeMidi("test1.mid", 64));
		int second = (Integer) engineField(MidiEngine.class, "counter") - 1;
		Sequence[] sequences = (Sequence[]) engineField(MidiEngine.class, "sequences");
		Sequencer sequencer = (Sequencer) engineField(MidiEngine.class, "sequencer");

		MidiEngine.play(second);
		assertSame(sequences[second], sequencer.getSequence());
		assertTrue(sequencer.isRunning());
		Thread.sleep(300);
		assertTrue(sequencer.getTickPosition() > 0);
		MidiEngine.play(second - 1);
		assertSame(sequences[second - 1], sequencer.getSequence());
		// A tick below 96 means the switch restarted the first sequence within its first quarter
		// note.
		assertTrue(sequencer.getTickPosition() < 96);
		assertTrue(sequencer.isRunning());
		MidiEngine.stop();
		assertFalse(sequencer.isRunning());
	}
}
