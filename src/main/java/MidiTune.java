public class MidiTune
{
	// midi tuning by setting initial offset + cents for each channel

	int offset = 0;

	public MidiTune()
	{
	}

	public int getOffset()
	{
		return offset;
	}

	/**
	 * Fills offsets with whole semitones and pitchbends with cents (0 to under 100) for each of
	 * the 12 keys of the octave. Keys without a mapping get zero for both.
	 */
	public void tune(Scale scale, KeyboardMapping kbm, int offsets[],
	        double pitchbends[], boolean quietly)
	{
		// Creates offset and pitchbend values for chosen tuning and mapping to midi keys
		// by comparisons to the reference pitches for the keys.
		// If there is no mapping for a key, offset and pitch are set to zero.

		if (!quietly) Logger.writeln("Tuning to scale: " + scale.name);
		String str = "Pitches: ";
		for (int ss = 0; ss < scale.scale.length; ss++)
			str += " " + scale.scale[ss];
		if (!quietly) Logger.writeln(str);
		String mps = "Using key mapping: ";
		for (int m = 0; m < kbm.mappings.length; m++)
			mps += " " + kbm.mappings[m];
		if (!quietly) Logger.writeln(mps);

		// Reduced to 0..11, so only the first 12 RefPitches entries are read.
		int refnote = kbm.refnote % 12;
		// get ref pitch for reference note from array
		double ref = RefPitches[refnote];
		// get desired ref pitch from keyboard mapping if set
		double pitch = kbm.targetpitch;
		// A target pitch of zero or less falls back to 440 Hz.
		if (pitch <= 0) pitch = 440;
		if (!quietly) Logger.writeln("with note " + refnote
				+ " at pitch " + pitch);
		
		// get cents difference between reference pitch
		// and the ref pitch of the reference note
		double refOctaveCents = 0;
		// Cents from the reference note's equal-tempered pitch to the target. For A retuned from
		// 440 to 432 Hz this is about -31.8.
		if (pitch != ref) refOctaveCents = -Math.log(ref/pitch)/Math.log(2)*1200; 

		double basePitch = 0.0;

		// get pitch for reference note from scale
		int refnoteScale = (refnote + kbm.middlenote) % 12;
		
		int amap = refnoteScale;
		if (refnoteScale < kbm.mappings.length)
		{
			if (kbm.mappings[refnoteScale] >= 0) amap = kbm.mappings[refnoteScale];
		}
		
		// Scale pitch of the reference key minus its equal-tempered position; it is subtracted
		// below so that the scale is anchored at the reference key.
		if (amap < scale.scale.length) 
		basePitch = scale.scale[amap]-100*amap;

		// calculate offsets for every octave key of octave
		for (int c = 0; c < 12; c++)
		{
			// apply middle note to keyboard mapping
			int i = (c + kbm.middlenote) % 12;
			
			// offset according to base note i.e. 100 for C
			double pitchrefI = 100*i;
			// midi note for offsets starts at 0 at C, scale note index for given key
			int noteI = i;
			// As c runs from 0 to 11, i hits every index once for a non-negative middle note, so
			// all 12 entries are written.
			if (i < kbm.mappings.length)
			{
				if (kbm.mappings[i] >= 0)
				{
					// mapping from midi note to scale
					noteI = kbm.mappings[i];
					
					// default pitch for unlisted notes is midi note C=0, +100 for each more
					double pitchscaleI = 100*noteI;
	
					if (noteI < scale.scale.length) pitchscaleI = scale.scale[noteI];
					// set offset for midi note relative to desired reference pitch
					double cents = pitchscaleI - pitchrefI - basePitch + refOctaveCents;

					// set pitch bend offset
					int offsetI = (int) Math.floor(cents/100.0);
					// floor keeps the bend between 0 and under 100 cents. For example, -31.8 gives
					// offset -1 and bend 68.2, and 250 gives 2 and 50.
					double pitchbendI = cents - 100.0*offsetI;
	
					offsets[i] = offsetI;
					pitchbends[i] = pitchbendI;
				}
				else // zero offset for non-mapped keys
				{
					offsets[i] = 0;
					pitchbends[i] = 0;
				}
			}
			else // keys not listed in mapping
			{
				offsets[i] = 0;
				pitchbends[i] = 0;
			}
		}
	}

	/**
	 * Equal-tempered pitches in Hz of the octave from middle C, with A at 440; index 12 is never
	 * read.
	 */
	static double RefPitches[] =
	{
			/* C */261.6256, /* C# */277.1826, /* D */293.6648,
	        /* Eb */311.1270, /* E */329.6276, /* F */349.2282,
	        /* F# */369.9944, /* G */391.9954, /* G# */415.3047,
	        /* A */440.0000, /* Bb */466.1638, /* B */493.8833,
	        /* C */523.2511
	};
}
