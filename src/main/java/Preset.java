/*
 * Holds a sound's bank number, preset number and display name, and lets Swing data transfer carry
 * it as a Java object under the single FLAVOR.
 */
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.Serializable;

public class Preset implements Serializable,Cloneable,Transferable {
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

	// dragged from the preset tree onto the preset buttons as itself
	public static final DataFlavor FLAVOR = new DataFlavor(Preset.class, "Preset");

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return FLAVOR.equals(flavor);
	}

	/**
	 * Returns this same instance whatever flavor is passed, so the receiver gets this reference
	 * rather than a copy.
	 */
	public Object getTransferData(DataFlavor flavor)
	{
		return this;
	}

}
