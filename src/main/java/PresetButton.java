/*
 * Radio button labelled with a preset's name. preset() makes the MidiMachine switch to that bank
 * and preset, and logs it.
 */
import javax.swing.JRadioButton;

// radio buttons calling back to midimachine

public class PresetButton extends JRadioButton {
	private Preset mypr;
	private MidiMachine midiMachine;

	public PresetButton(Preset pr,MidiMachine mm)
	{
		super(pr.name);
		mypr = pr;
		midiMachine = mm;
	}
	
	public void preset()
	{
		midiMachine.setPreset(mypr.bank,mypr.preset);
		Logger.writeln(mypr.toString());
	}
}
