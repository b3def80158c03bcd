/**
 * Implementation of a keyboard mapping.
 * The mapping is implemented with an array of keys, each mapped to a note of the scale.
 * This is used to map other key layouts (like white, black or from midi mapping files)
 * onto the scale.
 */
public class KeyboardMapping {

	/**
	 * initialize with default mapping (keys chromatically set, A4 sounds on 440Hz)
	 */
	public KeyboardMapping() {
		// The static array is shared, not copied. Writing into mappings changes it for every
		// default instance.
		mappings=Defaultmapping;
		middlenote=0;
		// With middlenote 0, key 9 is the reference note and sounds at targetpitch, 440 Hz.
		refnote=9;
		octave=12;
		targetpitch=440.0;
	}//constr

	/**
	 * initialize with default mapping, but with custom tuning.
	 */
	public KeyboardMapping(double pitch) {
		this(); //with default values
		targetpitch=pitch;
	}//constr

	/**
	 * Provides the default keyboard mapping used
	 */
	public static KeyboardMapping getDefaultMapping() {
		return new KeyboardMapping();
	}

	/**
	 * Mapping to white notes on a midi keyboard, center= 60/C
	 */
	public static KeyboardMapping getWhiteMapping() {
		KeyboardMapping km = new KeyboardMapping();
		km.refnote=0;
		// 261.6256 Hz is middle C in equal temperament with A4 at 440 Hz.
		km.targetpitch=261.6256;
		km.mappings=Whitemapping;
		return km;
	}
	
	/**
	 * Mapping to black notes on a midi keyboard, center= 60/C
	 */
	public static KeyboardMapping getBlackMapping() {
		KeyboardMapping km = new KeyboardMapping();
		km.refnote=0;
		km.targetpitch=261.6256;
		km.mappings=Blackmapping;
		return km;
	}//getBlackMapping

	private static int[] Defaultmapping= {0,1,2,3,4,5,6,7,8,9,10,11};
	/**
	 * Seven scale degrees: each black key repeats the degree of the white key below it.
	 */
	private static int[] Whitemapping= {0,0,1,1,2,3,3,4,4,5,5,6};
	/**
	 * Five scale degrees, each spread over two or three neighbouring keys.
	 */
	private static int[] Blackmapping= {0,0,0,1,1,1,2,2,3,3,4,4};
	protected int[] mappings=null;
	protected int middlenote;
	protected int refnote;
	protected int octave;
	protected double targetpitch;
}//KeyboardMapping
