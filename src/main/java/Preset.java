import java.io.Serializable;

/**
 * Holds the bank and preset numbers sent to MidiMachine.setPreset; toString gives e.g. "0:5 Name".
 */
public class Preset implements Serializable,Cloneable {
	public int bank;
	public int preset;
	public String name;

	public Preset(int bank,int preset,String name)
	{
		this.bank = bank;
		this.preset = preset;
		this.name = name;
	}

	public String toString()
	{
		return bank + ":" + preset + " " + name;
	}

}
