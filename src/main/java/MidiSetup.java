/**
 * Saves the midi configuration state (inputs, outputs, and config file)
 */
public class MidiSetup implements Cloneable
{
	/**
	 * Empty names mean no device; MidiMachine opens only non-empty ones.
	 */
	protected String input = "";
	protected String output = "";
	protected String configfile = "config.xml";
	
	// make a deep copy
	public Object clone()
	{
		MidiSetup cl = new MidiSetup();
		cl.input = input;
		cl.output = output;
		cl.configfile = configfile;
		return cl;
	}
}
