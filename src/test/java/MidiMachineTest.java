/*
 * Checks the machine without the window. It reads the loopback configuration, sets A to 432 Hz,
 * switches to the just scale and inspects what Test Out receives. It then plays four messages into
 * Test In and checks which ones come out and on which channels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.ShortMessage;

import org.junit.Test;

public class MidiMachineTest
{
	@Test
	public void playsRetunedOnTwelveChannels() throws Exception
	{
		ArrayList<Scale> scales = new ArrayList<Scale>();
		MidiSetup setup = new MidiSetup();
		new ConfigReader(LoopbackMidi.config().getPath()).parse(new ArrayList<PresetBank>(), scales, new ArrayList<Pitch>(), setup);
		MidiMachine mm = new MidiMachine(scales, setup);
		mm.setPitch(432);
		// Cleared after setPitch so that only the bends from setScale are counted.
		LoopbackMidi.OUT.received.clear();

		mm.setScale("Just intonation");
		List<ShortMessage> bends = LoopbackMidi.received(ShortMessage.PITCH_BEND);
		assertEquals(12, bends.size());
		for (int i = 0; i < 12; i++)
			assertEquals(MidiMachine.channel[i], bends.get(i).getChannel());
		// E: 386.31 cents against A at 884.36, with A at 432 Hz: 29.82 cents below E, so D# plus 70.18
		assertEquals(8191 + (int) (40.96 * 70.18), bends.get(4).getData1() + 128 * bends.get(4).getData2(), 1);

		LoopbackMidi.OUT.received.clear();
		LoopbackMidi.play(ShortMessage.NOTE_ON, 64, 100, 0);
		// Controller 64 at value 127 presses the sustain pedal.
		LoopbackMidi.play(ShortMessage.CONTROL_CHANGE, 64, 127, 0);
		LoopbackMidi.play(ShortMessage.PROGRAM_CHANGE, 5, 0, 0);
		LoopbackMidi.play(ShortMessage.PITCH_BEND, 0, 80, 0);

		List<ShortMessage> notes = LoopbackMidi.received(ShortMessage.NOTE_ON);
		assertEquals(1, notes.size());
		assertEquals(MidiMachine.channel[4], notes.get(0).getChannel());
		// Key 64 leaves as 63, the D# bent up, on E's channel.
		assertEquals(63, notes.get(0).getData1());
		List<ShortMessage> sustain = LoopbackMidi.received(ShortMessage.CONTROL_CHANGE);
		assertEquals(12, sustain.size());
		for (int i = 0; i < 12; i++)
			assertTrue(sustain.get(i).getChannel() == MidiMachine.channel[i] && sustain.get(i).getData1() == 64);
		// One note plus twelve sustain copies makes 13, so the incoming program change and pitch
		// bend produce no output.
		assertEquals(13, LoopbackMidi.OUT.received.size());
	}
}
