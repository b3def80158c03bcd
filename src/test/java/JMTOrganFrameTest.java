/*
 * Drives the main window the way a user would, against the loopback devices. Each test starts from
 * a fresh temporary configuration, reader, machine and frame, with what Test Out received during
 * setup cleared, and disposes the frame afterwards. Tests act through the frame's package-visible
 * fields, menu items and buttons. They then check the MIDI messages Test Out collected (pitch
 * bends for tuning, note channels for retuning, control and program changes for presets) or reread
 * the saved configuration. Helpers find buttons by text in a container tree, poll for windows to
 * appear, and click on the Swing event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main window as JMTOrgan.main builds it, on the loopback MIDI devices.
 */
public class JMTOrganFrameTest
{
	File config;
	ArrayList<PresetBank> banks = new ArrayList<PresetBank>();
	ArrayList<Scale> scales = new ArrayList<Scale>();
	ArrayList<Pitch> pitches = new ArrayList<Pitch>();
	MidiMachine mm;
	JMTOrganFrame frame;

	@Before
	public void start() throws Exception
	{
		config = LoopbackMidi.config();
		MidiSetup setup = new MidiSetup();
		// The setup dialog saves to this path, so saving rewrites the temporary copy and leaves
		// config.xml untouched.
		setup.configfile = config.getPath();
		assertTrue(new ConfigReader(config.getPath()).parse(banks, scales, pitches, setup));
		mm = new MidiMachine(scales, setup);
		frame = new JMTOrganFrame(mm, banks, pitches);
		// Cleared after the frame is built, so the bends from its initial scale and pitch are not
		// counted.
		LoopbackMidi.OUT.received.clear();
	}

	@After
	public void end()
	{
		frame.dispose();
	}

	// the pitch bend that channel index i got last, in cents
	static double bend(int i)
	{
		// A retune sends one bend per channel in channel order, so the last twelve bends hold
		// channel index i at position size − 12 + i.
		List<ShortMessage> bends = LoopbackMidi.received(ShortMessage.PITCH_BEND);
		ShortMessage m = bends.get(bends.size() - 12 + i);
		assertEquals(MidiMachine.channel[i], m.getChannel());
		// The two 7-bit data bytes form one 14-bit value, centred here at 8191, with 40.96 steps
		// per cent, so 8192 steps span 200 cents. For example, data1 57 and data2 86 give 57 +
		// 11008 = 11065, and (11065 − 8191) / 40.96 ≈ 70.17 cents.
		return (m.getData1() + 128 * m.getData2() - 8191) / 40.96;
	}

	static File write(String name, String text) throws Exception
	{
		// The name is used as the suffix, so passing ".scl" or ".kbm" keeps that extension at the
		// end of the temporary file's name.
		File file = File.createTempFile("jmt", name);
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void choosingScaleAndPitchRetunes()
	{
		assertEquals("JMTOrgan (unregistered)", frame.getTitle());
		frame.scalebox.setSelectedItem("Just intonation");
		// the scale, then the pitch shown
		assertEquals(24, LoopbackMidi.received(ShortMessage.PITCH_BEND).size());
		// E lies 386.31 cents above C while A lies 884.36 above it, so E is 498.05 cents below A,
		// which is 1.95 cents above the tempered 500.
		assertEquals(1.95, bend(4), 0.05);
		frame.pitchbox.setSelectedItem(432.0);
		assertEquals(36, LoopbackMidi.received(ShortMessage.PITCH_BEND).size());
		// Lowering A to 432 Hz takes 1200 × log2(440 / 432) ≈ 31.77 cents off every key. Since
		// 1.95 − 31.77 = −29.82, E goes out as D# bent up 70.18 cents.
		assertEquals(70.18, bend(4), 0.05);
	}

	@Test
	public void loadsScalaFiles() throws Exception
	{
		int count = frame.scalebox.getItemCount();
		frame.pitchbox.setSelectedItem(432.0);
		frame.loadScale(write(".scl", "! major.scl\n!\nJust major\n7\n9/8\n5/4\n4/3\n701.955 cents\n5/3\n15/8\n2/1\n"));
		assertEquals(count + 1, frame.scalebox.getItemCount());
		assertEquals("Just major", frame.scalebox.getSelectedItem());
		// C where it lies with A at 432 Hz: a semitone down, then up 68.2 cents
		assertEquals(68.2, bend(0), 0.05);
		frame.pitchbox.setSelectedItem(440.0);
		assertEquals(0, bend(0), 0.05);
		// on the white keys, C# repeats C, and G is the fifth read as cents
		assertEquals(1.955, bend(7), 0.05);
		LoopbackMidi.play(ShortMessage.NOTE_ON, 61, 100, 0);
		ShortMessage note = LoopbackMidi.received(ShortMessage.NOTE_ON).get(0);
		assertEquals(MidiMachine.channel[1], note.getChannel());
		assertEquals(60, note.getData1());

		frame.loadScale(write(".scl", "Empty\n0\n"));
		// A scale with no notes is refused, so the box keeps its count.
		assertEquals(count + 1, frame.scalebox.getItemCount());
	}

	@Test
	public void loadsKeyboardMappings() throws Exception
	{
		// A at 432 Hz, key C# not mapped
		frame.loadKeyboardMapping(write(".kbm", "! test.kbm\n12\n0\n127\n60\n69\n432.0\n12\n0\nx\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n"));
		// One mapping load retunes all twelve channels once.
		assertEquals(12, LoopbackMidi.received(ShortMessage.PITCH_BEND).size());
		// C lies 31.77 cents below its place at 440 Hz, so it goes out a semitone lower and bent
		// up 100 − 31.77 = 68.23 cents.
		assertEquals(68.23, bend(0), 0.05);
		assertEquals(0, bend(1), 0.05);

		frame.loadKeyboardMapping(write(".kbm", "twelve\n"));
		// A file that fails to parse sends nothing, so the count stays at twelve.
		assertEquals(12, LoopbackMidi.received(ShortMessage.PITCH_BEND).size());
	}

	@Test
	public void recordsSavesLoadsAndPlaysBack() throws Exception
	{
		frame.scalebox.setSelectedItem("Just intonation");
		frame.pitchbox.setSelectedItem(432.0);
		frame.recbutton.doClick();
		assertFalse(frame.recbutton.isEnabled());
		// Timestamps are in microseconds and 200,000 apart, which is the 0.2 s that the saved file
		// must show as 2000 ticks.
		LoopbackMidi.play(ShortMessage.NOTE_ON, 64, 100, 1000000);
		LoopbackMidi.play(ShortMessage.NOTE_OFF, 64, 0, 1200000);
		button(frame, "Stop").doClick();
		assertTrue(frame.saveitem.isEnabled());
		assertTrue(frame.playbutton.isEnabled());

		File mid = File.createTempFile("rec", ".mid");
		mid.deleteOnExit();
		mm.saveMidi(mid);
		// E goes out as D# on its own channel, 0.2 s (2000 ticks) later released
		Track track = MidiSystem.getSequence(mid).getTracks()[0];
		List<MidiEvent> notes = new ArrayList<MidiEvent>();
		// Both the note on and the note off of the recorded key carry data byte 63 and are
		// collected here.
		for (int i = 0; i < track.size(); i++)
			if (track.get(i).getMessage() instanceof ShortMessage
					&& ((ShortMessage) track.get(i).getMessage()).getData1() == 63)
				notes.add(track.get(i));
		assertEquals(2, notes.size());
		assertEquals(MidiMachine.channel[4], ((ShortMessage) notes.get(0).getMessage()).getChannel());
		assertEquals(2000, notes.get(1).getTick() - notes.get(0).getTick());

		frame.loadMidi(mid);
		LoopbackMidi.OUT.received.clear();
		frame.playbutton.doClick();
		// Waits up to 100 × 50 ms = 5 s for the played note to be released.
		for (int i = 0; i < 100 && LoopbackMidi.received(ShortMessage.NOTE_OFF).isEmpty(); i++)
			Thread.sleep(50);
		button(frame, "Stop").doClick();
		// the recorded D# is retuned again: it leaves on the D# channel
		ShortMessage note = LoopbackMidi.received(ShortMessage.NOTE_ON).get(0);
		assertEquals(MidiMachine.channel[3], note.getChannel());
		// After loading and playing back, the machine still reports a recording, so Save stays
		// available.
		assertTrue(mm.hasRecorded());
	}

	@Test
	public void playingAgainReplacesTheRunningPlayback() throws Exception
	{
		// eight notes, 0.2 s apart (a tick is 50 ms at 120 BPM)
		Sequence seq = new Sequence(Sequence.PPQ, 10);
		Track track = seq.createTrack();
		for (int i = 0; i < 8; i++)
		{
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60 + i, 100), 4 * i));
			// Each note is held for 2 ticks (0.1 s), and the last one ends at tick 30, 1.5 s into
			// the sequence.
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60 + i, 0), 4 * i + 2));
		}
		File mid = File.createTempFile("eight", ".mid");
		mid.deleteOnExit();
		MidiSystem.write(seq, 0, mid);
		frame.loadMidi(mid);
		frame.playbutton.doClick();
		// The restart comes about 0.3 s in, after the first playback has reached its second note.
		Thread.sleep(300);
		frame.playbutton.doClick();
		List<Integer> keys = new ArrayList<Integer>();
		// Polls for up to 5 s until key 67, the last note, arrives. The list is rebuilt on each
		// pass, and velocity 0 is skipped because a note on with velocity 0 acts as a note off.
		for (int i = 0; i < 100 && !keys.contains(67); i++)
		{
			Thread.sleep(50);
			keys.clear();
			for (ShortMessage m : LoopbackMidi.received(ShortMessage.NOTE_ON))
				if (m.getData2() > 0) keys.add(m.getData1());
		}
		// the first playback has stopped, and the second one plays to its end
		for (int i = 0; i < 8; i++)
			assertEquals(60 + i, (int) keys.get(keys.size() - 8 + i));
	}

	@Test
	public void droppedPresetBecomesAButtonThatSelectsIt()
	{
		TransferHandler handler = frame.presetpanel.getTransferHandler();
		// Calls importData directly, with a Preset for bank 3 and program 48 as the transferable
		// data, so no real drag is needed.
		assertTrue(handler.importData(new TransferHandler.TransferSupport(frame.presetpanel, new Preset(3, 48, "Strings"))));
		AbstractButton strings = button(frame.presetpanel, "Strings");
		strings.doClick();
		assertTrue(strings.isSelected());
		// The click sends one bank-select controller and one program change per channel, in
		// channel order.
		List<ShortMessage> banksel = LoopbackMidi.received(ShortMessage.CONTROL_CHANGE);
		List<ShortMessage> programs = LoopbackMidi.received(ShortMessage.PROGRAM_CHANGE);
		assertEquals(12, banksel.size());
		assertEquals(12, programs.size());
		for (int i = 0; i < 12; i++)
		{
			assertEquals(MidiMachine.channel[i], banksel.get(i).getChannel());
			assertEquals(3, banksel.get(i).getData2());
			assertEquals(MidiMachine.channel[i], programs.get(i).getChannel());
			assertEquals(48, programs.get(i).getData1());
		}
	}

	@Test
	public void editsAndSavesTheConfiguration() throws Exception
	{
		// a 5-note scale is kept as a 12-note one in the configuration
		frame.loadScale(write(".scl", "Pentatonic\n5\n200.0\n400.0\n700.0\n900.0\n2/1\n"));
		SetupDialog dialog = openSetup();
		dialog.pitches.get(1).value = 431.5;
		// "none" leaves the devices unset
		for (Component c : ((Container) dialog.msPane.getComponent(0)).getComponents())
			if (c instanceof JComboBox) ((JComboBox) c).setSelectedIndex(0);
		// Clicked later because saving opens a modal confirmation, whose Yes button waitForButton
		// then finds.
		click(button(dialog, "Save configuration"), true);
		click(waitForButton("Yes"), true);
		for (int i = 0; i < 100 && dialog.isVisible(); i++)
			Thread.sleep(50);

		ArrayList<Scale> saved = new ArrayList<Scale>();
		ArrayList<Pitch> savedpitches = new ArrayList<Pitch>();
		MidiSetup savedsetup = new MidiSetup();
		// Preset so that reading back empty strings shows the file really holds empty device
		// names.
		savedsetup.input = "unread";
		savedsetup.output = "unread";
		assertTrue(new ConfigReader(config.getPath()).parse(new ArrayList<PresetBank>(), saved, savedpitches, savedsetup));
		assertEquals("", savedsetup.input);
		assertEquals("", savedsetup.output);
		assertEquals(431.5, savedpitches.get(1).value, 0);
		assertTrue(savedpitches.get(0).isdefault);
		assertEquals(3, saved.size());
		assertEquals(111.73, saved.get(1).scale[1], 1e-9);
		assertEquals(900.0, saved.get(2).scale[4], 1e-9);
		assertEquals(500.0, saved.get(2).scale[5], 1e-9);

		dialog = openSetup();
		// a file that can't be written is reported, and the edits stay
		dialog.midisetup.configfile = new File(config.getPath() + ".missing", "config.xml").getPath();
		click(button(dialog, "Save configuration"), true);
		// Yes is clicked later because the failed save opens a modal error message from inside
		// that click.
		click(waitForButton("Yes"), true);
		click(waitForButton("OK"), false);
		assertTrue(dialog.isVisible());
		dialog.pitches.get(1).value = 100;
		click(button(dialog, "Reset"), false);
		assertEquals(432.0, dialog.pitches.get(1).value, 0);
		assertEquals(432.0, pitches.get(1).value, 0);
		// scales is the list given to the machine, so it now also holds the loaded pentatonic
		// scale.
		assertEquals(3, scales.size());
		click(button(dialog, "Close"), false);
	}

	SetupDialog openSetup() throws Exception
	{
		JMenu file = frame.getJMenuBar().getMenu(0);
		for (int i = 0; i < file.getItemCount(); i++)
			if (file.getItem(i).getText().equals("Edit configuration...")) click(file.getItem(i), true);
		for (int i = 0; i < 100; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof SetupDialog && w.isVisible()) return (SetupDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no setup dialog");
	}

	// clicks on the event thread; later where a modal dialog opens
	static void click(final AbstractButton b, boolean later) throws Exception
	{
		Runnable run = new Runnable()
		{
			public void run()
			{
				b.doClick();
			}
		};
		// invokeLater returns at once, so a modal dialog opened by the click cannot block the test
		// thread; invokeAndWait returns only after the click has run.
		if (later) SwingUtilities.invokeLater(run);
		else
			SwingUtilities.invokeAndWait(run);
	}

	static AbstractButton waitForButton(String text) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			for (Window w : Window.getWindows())
				if (w.isVisible() && button(w, text) != null) return button(w, text);
			Thread.sleep(50);
		}
		throw new AssertionError("no button " + text);
	}

	static AbstractButton button(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			// The search is depth first, so the first match in component order wins.
			if (child instanceof Container && button((Container) child, text) != null)
				return button((Container) child, text);
		}
		return null;
	}
}
