import java.util.ArrayList;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Track;

public class RecordReceiver implements Receiver
{
	/*
	 * wrapper around outreceiver that will also record incoming midi
	 * into a sequence created by the midi machine.
	 */
	Receiver outreceiver;
	Receiver seqreceiver;
	Sequence	seq;
	Track track;
	
	boolean recording;
	boolean synchronize;
	
	long firsttick = -1; // startingpoint of recording
	
	ArrayList<MidiEvent> eventlist;
	
	MidiMachine	midiMachine;
	
	boolean ignorenotplaying = false;
	
    /**
     * Static and shared with RecordEndListener through getRecseq; constructing any instance clears
     * it.
     */
    private static Sequencer recseq = null;
	
	// receives midi & records it into a sequence
	public RecordReceiver(MidiMachine mm)
	{
		seq = null;
    	track = null;
    	recording = false;
    	outreceiver = null;
    	seqreceiver = null;
		recseq = null;
		synchronize = false;
		midiMachine = mm;
	}
	
	// sequencer shared with the end-of-track listener
	static Sequencer getRecseq()
	{
		return recseq;
	}
	
	public void setReceiver(Receiver r)
	{
		outreceiver = r;
	}

	public void close()
	{
	}
	
	public void startRecording()
	{
		// seq stays null until the first message arrives, so stopping before any input records
		// nothing.
		seq = null;
		eventlist = new ArrayList<MidiEvent>();
		synchronize = true;
		recording = true;
		ignorenotplaying = false;
	}
	
	public void stopRecording()
	{
		if (!recording)
			return;
		
		recording = false;
		ignorenotplaying = false;
		
		// Nothing arrived since startRecording, so there is no sequence to add a track to.
		if (seq == null)
			return;
		
		try
		{
	    	// Recorded events go into a new track of the machine's sequence.
	    	track = seq.createTrack();
	    	
	    	for (int i = 0; i < eventlist.size(); i++)
	    	{
	        	track.add(eventlist.get(i));
	        }
		}
		catch (Exception e)
		{
			Logger.writeln("stoprecord recrec" + e.toString());
			return;
		}
	}
	
	public boolean isRecording()
	{
		return recording;
	}
	
	public Sequence getSequence()
	{
		return seq;
	}
	
	/* while the midi machine plays, events are stamped with its sequencer position;
		once that has happened, events arriving while it is not playing are dropped */
	public void send(MidiMessage message, long tick)
	{
		if (recording)
		{
			if (synchronize)
			{
				synchronize = false;
				firsttick = tick;
				// The machine's sequence is created only when the first message arrives, and
				// repeatPreset runs once at that moment.
				seq = midiMachine.createSequence();
				midiMachine.repeatPreset();
			}
			
			if (midiMachine.isPlaying())
			{
				ignorenotplaying = true;
				long position = midiMachine.getSequencerPosition();
				// A negative sequencer position is stamped as tick 0.
				if (position < 0)
					position = 0;
				MidiEvent ev = new MidiEvent(message,position);
				eventlist.add(ev);
			}
			else
			{		
				if (!ignorenotplaying)
				{
					//record the note
					long delta = 0;
					// Timestamps at or before the first one, including -1, map to tick 0.
					if (tick > firsttick)
						delta = (tick - firsttick)/100;
					MidiEvent ev = new MidiEvent(message,delta);
					eventlist.add(ev);
				}
			}			
		}
		
		// Every message is relayed, so setReceiver must be called before the first send.
		outreceiver.send(message,tick);
		
    }
}
