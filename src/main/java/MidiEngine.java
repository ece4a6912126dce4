import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

public class MidiEngine {

	/**
	 * Ids follow load order, starting at 0. All sequences share the one default Sequencer.
	 */
	private static final int MAX_SEQUENCES = 256;
	private static Sequence[] sequences = new Sequence[MAX_SEQUENCES];
	private static int counter = 0;
	private static Sequencer sequencer;

	public static void load(String name) throws MidiUnavailableException,
			InvalidMidiDataException, IOException {
		if (sequencer == null) {
			Sequencer s = MidiSystem.getSequencer();
			s.open();
			sequencer = s;
		}
		sequences[counter] = MidiSystem.getSequence(MidiEngine.class.getResource(name));
		counter++;
	}

	/**
	 * Plays sequence id from its start in place of whatever plays.
	 */
	public static void play(int id) {
		if (sequences[id] == null) {
			return;
		}
		try {
			sequencer.stop();
			sequencer.setSequence(sequences[id]);
			sequencer.setTickPosition(0);
			sequencer.start();
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		}
	}

	public static void stop() {
		if (counter == 0) {
			return;
		}
		sequencer.stop();
	}
}
