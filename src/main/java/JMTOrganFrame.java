/*
 * Builds the main window around one MidiMachine and keeps it in step with the controls. The scale
 * and pitch boxes retune the machine, the Record, Stop and Play buttons drive it, and refresh then
 * re-reads its state to enable Record, Play and Save. The constructor hands the log area to Logger
 * first, fills both boxes, and lays out the preset tree, a drop panel for presets and the log. It
 * then builds the File and MIDI menus. Files picked in the choosers go through loadMidi, loadScale
 * and loadKeyboardMapping, and Exit and closing the window both close the machine before ending
 * the process.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Main window: scale and pitch selection, recording and playback, presets, menus and the log.
 */
public class JMTOrganFrame extends JFrame
{
	public JMTOrganFrame(MidiMachine mm, ArrayList<PresetBank> pbanks, ArrayList<Pitch> ppitches)
	{
		super("JMTOrgan");

		// the log comes first, so that everything after it is shown
		JTextArea logarea = new JTextArea(10, 60);
		logarea.setEditable(false);
		Logger.logarea = logarea;

		midiMachine = mm;
		banks = pbanks;
		pitches = ppitches;

		// The title changes only when Registry reports no registration; otherwise it keeps the
		// name passed to super.
		if (!Registry.registered()) setTitle("JMTOrgan (unregistered)");

		setLayout(new BorderLayout());

		// scale and pitch selection, record and playback buttons
		JPanel top = new JPanel();

		top.add(new JLabel("Scale:"));
		scalebox = new JComboBox();
		// Scale names are added in the order the machine's iterator yields them, and the first one
		// added becomes the box's selection.
		Iterator<String> it = midiMachine.getScales();
		while (it.hasNext())
			scalebox.addItem(it.next());
		// Attached only after the box is filled, so filling it never reaches this handler while
		// pitchbox is still unassigned. The pitch is set again after the scale so that the new
		// tuning uses the pitch shown in the other box.
		scalebox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				midiMachine.setScale((String) scalebox.getSelectedItem());
				midiMachine.setPitch((Double) pitchbox.getSelectedItem());
			}
		});
		top.add(scalebox);

		top.add(new JLabel("Pitch:"));
		pitchbox = new JComboBox();
		// Items are the pitch values boxed as Double, so the listeners can cast the selection to
		// Double, and selecting 432.0 finds its match by equality.
		for (int i = 0; i < pitches.size(); i++)
			pitchbox.addItem(pitches.get(i).value);
		// the default pitch is selected, else the first
		for (int i = 0; i < pitches.size(); i++)
			if (pitches.get(i).isdefault)
			{
				pitchbox.setSelectedIndex(i);
				// If several pitches are flagged as default, only the first one is selected.
				break;
			}
		// Added after both loops, so neither filling the box nor choosing the default sends a
		// pitch; the machine first gets one at the end of the constructor.
		pitchbox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				midiMachine.setPitch((Double) pitchbox.getSelectedItem());
			}
		});
		top.add(pitchbox);

		recbutton = new JButton("Record");
		recbutton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				midiMachine.startRecord();
				// Refresh runs after each command, so Record turns off while recording and Play
				// and Save follow what the machine now holds.
				refresh();
			}
		});
		top.add(recbutton);

		JButton stopbutton = new JButton("Stop");
		stopbutton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				midiMachine.stop();
				refresh();
			}
		});
		top.add(stopbutton);

		playbutton = new JButton("Play");
		playbutton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				midiMachine.playBack();
				refresh();
			}
		});
		top.add(playbutton);
		add(top, BorderLayout.NORTH);

		// presets are dragged from the tree onto the preset buttons panel
		add(new JScrollPane(new DndJTree(new PresetTree(banks))), BorderLayout.WEST);

		presetpanel = new JPanel();
		presetpanel.setBorder(BorderFactory.createTitledBorder("Drop presets here"));
		// Only transfers offering Preset.FLAVOR are accepted. Any exception while reading the data
		// is logged and the drop is reported as failed, so no button is added.
		presetpanel.setTransferHandler(new TransferHandler()
		{
			public boolean canImport(TransferSupport support)
			{
				return support.isDataFlavorSupported(Preset.FLAVOR);
			}

			public boolean importData(TransferSupport support)
			{
				try
				{
					addPresetButton((Preset) support.getTransferable().getTransferData(Preset.FLAVOR));
				}
				catch (Exception e)
				{
					Logger.writeln(e.toString());
					return false;
				}
				return true;
			}
		});
		add(presetpanel, BorderLayout.CENTER);

		add(new JScrollPane(logarea), BorderLayout.SOUTH);

		// menus
		JMenuBar menubar = new JMenuBar();
		JMenu filemenu = new JMenu("File");

		// Each kind of file has its own chooser, kept in a field so that it reopens in the last
		// folder used; the scale chooser is also handed to the setup dialog.
		midichooser = createChooser("MIDI files", "mid");
		scalachooser = createChooser("Scala files", "scl");
		kbmchooser = createChooser("Keyboard mapping files", "kbm");

		JMenuItem item = new JMenuItem("Load MIDI file...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (midichooser.showOpenDialog(JMTOrganFrame.this) == JFileChooser.APPROVE_OPTION)
					loadMidi(midichooser.getSelectedFile());
			}
		});
		filemenu.add(item);

		saveitem = new JMenuItem("Save MIDI file...");
		saveitem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (midichooser.showSaveDialog(JMTOrganFrame.this) == JFileChooser.APPROVE_OPTION)
					midiMachine.saveMidi(midichooser.getSelectedFile());
			}
		});
		filemenu.add(saveitem);

		item = new JMenuItem("Load scale...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (scalachooser.showOpenDialog(JMTOrganFrame.this) == JFileChooser.APPROVE_OPTION)
					loadScale(scalachooser.getSelectedFile());
			}
		});
		filemenu.add(item);

		item = new JMenuItem("Load keyboard mapping...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (kbmchooser.showOpenDialog(JMTOrganFrame.this) == JFileChooser.APPROVE_OPTION)
					loadKeyboardMapping(kbmchooser.getSelectedFile());
			}
		});
		filemenu.add(item);

		item = new JMenuItem("Edit configuration...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A new dialog is built on each use and given the frame's machine, lists and scale
				// chooser.
				new SetupDialog(JMTOrganFrame.this, midiMachine, banks, pitches, scalachooser).setVisible(true);
			}
		});
		filemenu.add(item);

		item = new JMenuItem("Exit");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				exit();
			}
		});
		filemenu.add(item);
		menubar.add(filemenu);

		JMenu midimenu = new JMenu("MIDI");
		// Device menus are built once, from the lists the machine reports at construction.
		midimenu.add(deviceMenu("Input", midiMachine.listInDevices(), true));
		midimenu.add(deviceMenu("Output", midiMachine.listOutDevices(), false));
		menubar.add(midimenu);
		setJMenuBar(menubar);

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		});

		// apply the selected scale and pitch
		midiMachine.setScale((String) scalebox.getSelectedItem());
		midiMachine.setPitch((Double) pitchbox.getSelectedItem());
		refresh();

		setSize(900, 650);
	}

	// enable the buttons by the machine's state
	private void refresh()
	{
		recbutton.setEnabled(!midiMachine.isRecording());
		playbutton.setEnabled(midiMachine.canPlay());
		saveitem.setEnabled(midiMachine.hasRecorded());
	}

	void loadMidi(File file)
	{
		// A failed load is logged by file name. Refresh runs either way, so Play reflects whatever
		// the machine now holds.
		if (!midiMachine.loadMidi(file))
			Logger.writeln("MIDI file not loaded: " + file.getName());
		refresh();
	}

	// selecting the scale in the box sets it, with the mapping for its length
	void loadScale(File file)
	{
		ScalaFile sf = new ScalaFile(file);
		// A file whose name could not be read changes neither the machine nor the box.
		if (sf.name == null) return;
		midiMachine.addScale(sf);
		scalebox.addItem(sf.name);
		// Adding to a filled box does not change its selection, so this call is what fires the
		// scale listener and applies the new scale with the current pitch.
		scalebox.setSelectedItem(sf.name);
	}

	void loadKeyboardMapping(File file)
	{
		KbmFile kbm = new KbmFile(file);
		// On a parse error the machine keeps its current mapping and nothing is retuned.
		if (kbm.error)
			Logger.writeln("Keyboard mapping not loaded: " + file.getName());
		else
			midiMachine.setKeyboardMapping(kbm);
	}

	// a dropped preset becomes a new button, which sends it when selected
	void addPresetButton(Preset preset)
	{
		// Declared final so the listener below can reach it; a click calls preset on the button,
		// which was given the machine.
		final PresetButton button = new PresetButton(preset, midiMachine);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				button.preset();
			}
		});
		// The shared group keeps only one preset button selected at a time.
		presetgroup.add(button);
		presetpanel.add(button);
		// Revalidate lays out the new button in a panel that is already on screen, and repaint
		// draws it.
		presetpanel.revalidate();
		presetpanel.repaint();
	}

	private JFileChooser createChooser(String description, String extension)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File("."));
		// FileNameExtensionFilter matches the extension without regard to case and still lists
		// directories for navigation.
		chooser.setFileFilter(new FileNameExtensionFilter(description, extension));
		return chooser;
	}

	private JMenu deviceMenu(String title, Vector<String> devices, final boolean input)
	{
		JMenu menu = new JMenu(title);
		for (final String name : devices)
		{
			JMenuItem item = new JMenuItem(name);
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The flag fixed when the menu was built decides whether the captured name
					// becomes the input or the output device.
					if (input) midiMachine.setInput(name);
					else
						midiMachine.setOutput(name);
				}
			});
			menu.add(item);
		}
		return menu;
	}

	private void exit()
	{
		// The machine is closed first, because System.exit does not return.
		midiMachine.close();
		System.exit(0);
	}

	MidiMachine midiMachine;
	ArrayList<PresetBank> banks;
	ArrayList<Pitch> pitches;
	JComboBox scalebox;
	JComboBox pitchbox;
	JButton recbutton;
	JButton playbutton;
	JMenuItem saveitem;
	JPanel presetpanel;
	/**
	 * Created during field initialisation, which runs before the constructor body, so it exists
	 * for every dropped preset.
	 */
	ButtonGroup presetgroup = new ButtonGroup();
	JFileChooser midichooser;
	JFileChooser scalachooser;
	JFileChooser kbmchooser;
}
