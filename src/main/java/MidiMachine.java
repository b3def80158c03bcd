import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;

/**
 * Routes MIDI from the chosen input through the copy receiver, which gets the tuning offsets and
 * pitch bends, to the chosen output. Recording and playback insert the playback and record
 * receivers into this chain, and stop restores it.
 */
public class MidiMachine
{

	// array of available channels
	// the 10th midi channel (=9) is for drums and never used
	protected static int channel[] =
	{
	        0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12
	};

	// offset array for each of the 12 channels, as derived from the scale and
	// mapping
	protected int offsets[] =
	{
	        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	// pitch bend values
	protected double pitchbends[] =
	{
	        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	// === MEMBER ===

	// midi input
	private MidiDevice midiIn = null;
	// midi output
	private MidiDevice midiOut = null;
	// MidiTune object does the actual work of tuning: creating offset and
	// pitchbend values
	private MidiTune midiTune = new MidiTune();
	// true once the output was connected
	boolean connected = false;
	// the copy receiver is always running and copies received messages to
	// output
	private CopyReceiver copyReceiver = new CopyReceiver(this);
	// the playback receiver can send out a midi sequence via copy receiver to
	// the output
	private PlaybackReceiver playbackReceiver = new PlaybackReceiver();
	// the record receiver is used for recording and forwarding to output
	private RecordReceiver recReceiver = new RecordReceiver(this);
	// input transmitter
	private Transmitter trans;
	// output receiver
	private Receiver outReceiver = null;

	// bank select number, cached for resetting it after new scale setting. -1
	// if not set
	private int bank = -1;
	// last program select number, cached for resetting it after new scale
	// setting. -1 if not set
	private int prog = -1;

	// keyboard mapping of 12-tone piano to scale
	private KeyboardMapping kbm = KeyboardMapping.getDefaultMapping();
	// list of scales
	protected ArrayList<Scale> scales;
	// current scale object
	private Scale scale = Scale.getDefault();

	protected MidiSetup midisetup;

	public MidiMachine(ArrayList<Scale> scales, MidiSetup midisetup)
	{
		this.scales = scales;
		scale = Scale.getDefault();
		kbm = KeyboardMapping.getDefaultMapping();
		this.midisetup = midisetup;
		// Input is set first, so setInput only stores its device and the single connect happens in
		// setOutput. An empty name leaves that device unset.
		if (midisetup.input.length() > 0) setInput(midisetup.input);
		if (midisetup.output.length() > 0) setOutput(midisetup.output);
	}

	// ==== some setup functions =====

	private Vector<String> listDevices(boolean ins)
	{
		// lists input devices if ins is true, output devices otherwise
		Vector<String> list = new Vector<String>();

		MidiDevice.Info info[] = MidiSystem.getMidiDeviceInfo();

		for (int i = 0; i < info.length; i++)
		{
			try
			{
				MidiDevice device = MidiSystem.getMidiDevice(info[i]);
				// A maximum of -1 means unlimited, so only 0 rules a device out. Devices the
				// system refuses to return are left out of the list.
				boolean in = device.getMaxTransmitters() != 0;
				boolean out = device.getMaxReceivers() != 0;
				if (in && ins || out && !ins) list.add(info[i].getName());
			}
			catch (MidiUnavailableException e)
			{
			}
		}

		return list;
	}

	/**
	 * Returns the first device whose name matches exactly, or null if none matches or the system
	 * refuses it.
	 */
	private MidiDevice getDevice(String name)
	{
		MidiDevice device = null;

		try
		{
			MidiDevice.Info infos[] = MidiSystem.getMidiDeviceInfo();

			for (int i = 0; i < infos.length; i++)
				if (infos[i].getName().equals(name))
				{
					device = MidiSystem.getMidiDevice(infos[i]);
					break;
				}
		}
		catch (MidiUnavailableException e)
		{
			Logger.writeln(e.toString());
			return null;
		}

		return device;
	}

	public Vector<String> listInDevices()
	{
		return listDevices(true);
	}

	public Vector<String> listOutDevices()
	{
		return listDevices(false);
	}

	public void setInput(String name)
	{
		Logger.writeln("Set input: " + name);
		midiIn = getDevice(name);
		// connect needs an output, so an input set on its own waits for setOutput.
		if (midiOut != null) connect();
	}

	public void setOutput(String name)
	{
		Logger.writeln("Set output: " + name);
		// A name matching no device gives null, and connect then returns without changing the
		// connection state.
		midiOut = getDevice(name);
		connect();
	}

	/**
	 * Closes the midi in and output devices, reopens the ones that have
	 * been set and connects them via the copy receiver.
	 */
	private void connect()
	{
		if (midiOut == null) return;
		connected = false;
		trans = null;
		if (midiIn != null)
			try { midiIn.close(); } catch (Exception e) {}
		// Both devices are closed before reopening, so one left open by an earlier connect is
		// reopened fresh.
		try { midiOut.close(); } catch (Exception e) {}
		try
		{
			if (midiIn != null)
			{
				midiIn.open();
				trans = midiIn.getTransmitter();
				// do not connect outReceiver here
				trans.setReceiver(copyReceiver);
			}
			midiOut.open();
			outReceiver = midiOut.getReceiver();
			// The copy receiver forwards to the output; the input never feeds the output directly.
			copyReceiver.setReceiver(outReceiver);
		}
		catch (Exception e)
		{
			// connected stays false, so nothing is sent to a device that did not open
			Logger.writeln("Connecting error: " + e);
			return;
		}
		Logger.writeln("Connected...");
		connected = true;
		// set last read tuning to new output
		repeatPreset();
	}

	public void close()
	{
		if (midiIn != null)
			try
			{
				midiIn.close();
			}
			catch (Exception e){}
		if (midiOut != null)
			try
			{
				midiOut.close();
			}
			catch (Exception e){}
	}

	// === functions regarding recording and playback ===

	public void startRecord()
	{
		if (!connected) return;
		try
		{
			// Chain while recording: input, playback receiver, copy receiver, record receiver,
			// output. The record receiver sits after the copy receiver and so sees what it passes
			// on.
			if (trans != null) trans.setReceiver(playbackReceiver);
			playbackReceiver.setReceiver(copyReceiver);
			copyReceiver.setReceiver(recReceiver);
			recReceiver.setReceiver(outReceiver);
		}
		catch (Exception e)
		{
			Logger.writeln("Connecting error: " + e);
		}

		playbackReceiver.startRecording();
		recReceiver.startRecording();
	}

	public boolean isRecording()
	{
		return playbackReceiver.isRecording();
	}

	public void stop()
	{
		if (!connected) return;
		// The playback receiver is either recording or playing, so exactly one of its two stop
		// calls applies.
		if (recReceiver.isRecording()) recReceiver.stopRecording();
		if (playbackReceiver.isRecording()) playbackReceiver.stopRecording();
		else
			playbackReceiver.stop();

		// stop is the same for playback and recording
		copyReceiver.setReceiver(outReceiver);
		if (trans != null) trans.setReceiver(copyReceiver);
	}

	public void playBack()
	{
		// start playback
		if (!connected) return;

		if (trans != null) trans.setReceiver(playbackReceiver);
		playbackReceiver.setReceiver(copyReceiver);
		copyReceiver.setReceiver(recReceiver);
		recReceiver.setReceiver(outReceiver);
		// Playback also passes through the record receiver and is recorded.
		recReceiver.startRecording();
		playbackReceiver.play();
	}

	public boolean isPlaying()
	{
		return playbackReceiver.isPlaying();
	}

	public boolean canPlay()
	{
		// anything to play?
		return playbackReceiver.hasLoadedSeq() 
		|| recReceiver.getSequence() != null;
	}

	public boolean hasRecorded()
	{
		// anything recorded?
		return recReceiver.getSequence() != null;
	}

	public void saveMidi(File file)
	{
		// writes  midi file containing previously recorded sequence
		if (!connected) return; 
		Sequence seq = recReceiver.getSequence();
		if (seq == null) return;

		try
		{
			// File type 0 is the single-track standard MIDI file; if the writer cannot produce it,
			// the exception is logged.
			MidiSystem.write(seq, 0, file);
			Logger.writeln("Midi file saved to "
			        + file.getName());
		}
		catch (Exception e)
		{
			Logger.writeln(e.toString());
		}
	}

	/**
	 * Returns false when not connected, the same as for a load error.
	 */
	public boolean loadMidi(File fl)
	{
		// returns false in case of error

		// loads midi file to playback receiver 
		if (!connected) return false;
		try
		{
			Sequence seq = MidiSystem.getSequence(fl);
			playbackReceiver.setSequence(seq);
		}
		catch (Exception e)
		{
			Logger.writeln("Error loading sequence: " + e);
			return false;
		}
		return true;
	}

	// ===== scale stuff =====

	public Iterator<String> getScales()
	{
		// list names of scales
		ArrayList<String> al = new ArrayList<String>();
		for (int s = 0; s < scales.size(); s++)
			al.add(scales.get(s).getName());
		return al.iterator();
	}

	public void setScale(String name)
	{
		Scale oldscale = scale;
		// Cleared first so that a null or unknown name falls back to the default scale. With
		// duplicate names the last match wins, since the loop does not stop.
		scale = null;
		if (name != null) 
		for (int s = 0; s < scales.size(); s++)
			if (scales.get(s).getName().equals(name)) scale = scales.get(s);

		if (scale == null) scale = Scale.getDefault();

		// new default keyboar mapping by scale length
		if (oldscale == null || scale.scale.length != oldscale.scale.length)
		{
			// The mapping is replaced only when the scale length changes, so a mapping chosen for
			// one scale stays when switching to another of equal length. Five notes or fewer use
			// the black keys, seven the white keys.
			if (scale.scale.length <= 5) kbm = KeyboardMapping.getBlackMapping();
			else if (scale.scale.length == 7)
				kbm = KeyboardMapping.getWhiteMapping();
			else
				kbm = KeyboardMapping.getDefaultMapping();
		}

		// While unconnected the scale is only stored; connect applies it through repeatPreset.
		if (!connected) return;

		midiTune.tune(scale, kbm, offsets, pitchbends, false);
		copyReceiver.tune(offsets, pitchbends);
	}

	/**
	 * Same rules as the name version; null selects the default scale.
	 */
	public void setScale(Scale s)
	{
		Scale oldscale = scale;
		scale = s;
		if (scale == null) scale = Scale.getDefault();

		// new default keyboar mapping by scale length
		if (oldscale == null || scale.scale.length != oldscale.scale.length)
		{
			if (scale.scale.length <= 5) kbm = KeyboardMapping.getBlackMapping();
			else if (scale.scale.length == 7)
				kbm = KeyboardMapping.getWhiteMapping();
			else
				kbm = KeyboardMapping.getDefaultMapping();
		}
		if (!connected) return;

		midiTune.tune(scale, kbm, offsets, pitchbends, false);
		copyReceiver.tune(offsets, pitchbends);
	}

	// add a new scale entry
	public void addScale(Scale s)
	{
		scales.add(s);
	}

	// set the desired pitch of A
	public void setPitch(double pitch)
	{
		// An existing mapping is changed in place rather than replaced: its reference note gets
		// its equal-tempered pitch in a tuning with A at pitch.
		if (kbm == null) kbm = new KeyboardMapping(pitch);
		else
			kbm.targetpitch = MidiTune.RefPitches[kbm.refnote % 12] * (pitch / 440);

		if (!connected) return;
		
		midiTune.tune(scale, kbm, offsets, pitchbends, false);
		copyReceiver.tune(offsets, pitchbends);
	}

	public void setKeyboardMapping(KeyboardMapping mapping)
	{
		kbm = mapping;
		if (!connected) return;
		midiTune.tune(scale, kbm, offsets, pitchbends, false);
		copyReceiver.tune(offsets, pitchbends);
	}

	/**
	 * Stored so that repeatPreset can resend them after a reconnect, where -1 means not set.
	 */
	public void setPreset(int bank, int prog)
	{
		// store bank select and program select numbers
		this.bank = bank;
		this.prog = prog;
		if (!connected) return;
		copyReceiver.select_bank(this.bank);
		copyReceiver.select_program(this.prog);
	}

	public void repeatPreset()
	{
		if (!connected) return;

		if (scale == null) scale = Scale.getDefault();
		if (kbm == null) kbm = KeyboardMapping.getDefaultMapping();
		// quietly is true so that each reconnect does not log the tuning again.
		midiTune.tune(scale, kbm, offsets, pitchbends, true);
		copyReceiver.tune(offsets, pitchbends);
		// Bank select goes before program change, because a bank select only takes effect with the
		// next program change.
		if (bank > -1) copyReceiver.select_bank(bank);
		if (prog > -1) copyReceiver.select_program(prog);
	}

	// ===== other static functions =====

	public static String MidiMessageToString(MidiMessage msg)
	{
		// Other message types give an empty string. Short messages read
		// channel:command:data1:data2, and data bytes print as signed Java bytes.
		String str = "";

		if (msg instanceof ShortMessage)
		{
			ShortMessage shmsg = (ShortMessage) msg;
			str = shmsg.getChannel() + ":" + shmsg.getCommand() + ":"
			        + shmsg.getData1() + ":"
			        + shmsg.getData2();
		}
		else if (msg instanceof MetaMessage)
		{
			MetaMessage mmsg = (MetaMessage) msg;
			str = "" + mmsg.getType() + ":";
			byte[] data = mmsg.getData();
			for (int i = 0; i < data.length; i++)
				str += data[i] + " ";
		}
		else if (msg instanceof SysexMessage)
		{
			SysexMessage smsg = (SysexMessage) msg;
			str = "sysex:";
			byte[] data = smsg.getData();
			for (int i = 0; i < data.length; i++)
				str += data[i] + " ";
		}

		return str;
	}

	public long getSequencerPosition()
	{
		// Zero while nothing plays.
		if (!playbackReceiver.isPlaying()) return 0;
		return playbackReceiver.getSequencerPosition();
	}

	public Sequence createSequence()
	{
		try
		{
			// Empty sequence to record into. With nothing loaded it uses 5000 ticks per quarter
			// note; otherwise it takes the loaded sequence's timing, so both share one tick scale.
			// Null if the timing is rejected.
			if (!playbackReceiver.hasLoadedSeq())
			return new Sequence(Sequence.PPQ, 5000);

			Sequence tmp = playbackReceiver.getSequence();
			return new Sequence(tmp.getDivisionType(), tmp
			        .getResolution());
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	
}
