/**
 * A pitch value for display.
 */
public class Pitch implements Cloneable {
	/**
	 * Frequency of A in Hz, shown in PitchPane's first column.
	 */
	double value = 440.0;
	// true if this is the default pitch
	boolean isdefault = false;
	
	// make a deep copy
	public Object clone()
	{
		Pitch cl = new Pitch();
		cl.value = value;
		cl.isdefault = isdefault;
		return cl;
	}
}
