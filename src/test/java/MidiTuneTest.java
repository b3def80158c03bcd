/*
 * Checks that MidiTune.tune fills offsets and bends with a semitone shift and a cent bend per key,
 * for a lowered reference pitch and for a seven-note scale on the white keys.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MidiTuneTest
{
	int[] offsets = new int[12];
	double[] bends = new double[12];

	@Test
	public void referencePitchShiftsEveryKey()
	{
		new MidiTune().tune(Scale.getDefault(), new KeyboardMapping(432), offsets, bends, true);
		// 432 Hz is 31.77 cents below 440: a semitone down and 68.23 cents up
		for (int i = 0; i < 12; i++)
		{
			assertEquals(-1, offsets[i]);
			assertEquals(68.23, bends[i], 0.01);
		}
	}

	@Test
	public void sevenNoteScaleOnTheWhiteKeys()
	{
		Scale major = new Scale("major", new double[] { 0, 203.91, 386.31, 498.04, 701.96, 884.36, 1088.27 });
		new MidiTune().tune(major, KeyboardMapping.getWhiteMapping(), offsets, bends, true);
		// each black key repeats the white key below it
		assertArrayEquals(new int[] { 0, -1, 0, -1, -1, -1, -2, 0, -1, -1, -2, -1 }, offsets);
		// E: 386.31 cents against equal-tempered 400 gives offset -1 and bend 86.31, since 300 +
		// 86.31 = 386.31.
		assertArrayEquals(new double[] { 0, 0, 3.91, 3.91, 86.31, 98.04, 98.04, 1.96, 1.96, 84.36, 84.36, 88.27 }, bends, 1e-6);
	}
}
