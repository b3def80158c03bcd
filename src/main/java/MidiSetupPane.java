/*
 * Builds a form with two editable combo boxes, one for MIDI input device names and one for output
 * names, both filled from the machine's device lists and preselected from the stored setup. Each
 * choice is written straight into the setup's input or output string. The panel opens no device
 * itself, so new names take effect only where that setup is later read, as the MidiMachine
 * constructor does.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MidiSetupPane extends JPanel
{
	public MidiSetupPane(MidiMachine machine, MidiSetup mset)
	{
		setLayout(new BorderLayout());
		
		// The listeners below capture this final reference, so they write into the very object the
		// caller passed in.
		final MidiSetup midisetup = mset;

		JPanel center = new JPanel();
		GridBagLayout grid = new GridBagLayout();
		// One constraints object serves every cell because GridBagLayout copies it when
		// setConstraints is called; gridx and gridy are set afresh before each use.
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;
		center.setLayout(grid);
		add(center, BorderLayout.CENTER);
		
		JLabel inputlab = new JLabel("Default input device: ");
		cons.gridx = 0;
		cons.gridy = 0;
		grid.setConstraints(inputlab, cons);
		center.add(inputlab);

		Vector<String> inlist = machine.listInDevices();
		final JComboBox inputdev = new JComboBox();
		// "none" heads each list and stays selected unless a listed device matches the stored
		// name. Choosing it stores an empty name, which leaves the device unset.
		inputdev.addItem("none");
		for (String dev : inlist)
		{
			inputdev.addItem(dev);
			// preselect the default
			if (dev.equals(midisetup.input)) inputdev.setSelectedItem(dev);
		}
		cons.gridx = 1;
		cons.gridy = 0;
		grid.setConstraints(inputdev, cons);
		center.add(inputdev);
		// for user text input
		inputdev.setEditable(true);
		// Typed text that matches no item gives index -1, not 0, so the typed string itself is
		// stored as the device name.
		inputdev.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ev)
					{
						midisetup.input = inputdev.getSelectedIndex() == 0 ? "" : (String) inputdev.getSelectedItem();
					}	
				});

		JLabel outputlab = new JLabel("Default output device: ");
		cons.gridx = 0;
		cons.gridy = 1;
		grid.setConstraints(outputlab, cons);
		center.add(outputlab);

		Vector<String> outlist = machine.listOutDevices();
		final JComboBox outputdev = new JComboBox();
		outputdev.addItem("none");
		for (String dev : outlist)
		{
			outputdev.addItem(dev);
			// preselect the default
			if (dev.equals(midisetup.output)) outputdev.setSelectedItem(dev);
		}
		cons.gridx = 1;
		cons.gridy = 1;
		grid.setConstraints(outputdev, cons);
		center.add(outputdev);
		// for user text input
		outputdev.setEditable(true);
		outputdev.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ev)
					{
						midisetup.output = outputdev.getSelectedIndex() == 0 ? "" : (String) outputdev.getSelectedItem();
					}	
				});
		
		JTextArea txt = new JTextArea("Alter Midi settings.");
		txt.setLineWrap(true);
		txt.setWrapStyleWord(true);
		txt.setEditable(false);
		txt.setForeground(Color.BLUE);
		add(txt, BorderLayout.PAGE_END);
	}
}
