import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Track;
import javax.sound.midi.Transmitter;

/* record a sequence from incoming midi */

public class PlaybackReceiver implements Receiver
{
	/*
	 * wrapper around outreceiver that will also record incoming midi, and playback .mid files
	 */
	Receiver outreceiver;
	Receiver seqreceiver;
	Sequence	seq;
	Track track;
	ArrayList<MidiEvent> eventlist;
	
	boolean recording;
	boolean synchronize;
	
	/**
	 * Stays -1 until the first message after startRecording; send then stores that message's
	 * timestamp here as time zero.
	 */
	long firsttick = -1; // startingpoint of recording
	
	boolean loadedseq = false; //a seq has been loaded
	
    /**
     * Static, so every instance shares one sequencer, and constructing any instance clears it.
     */
    private static Sequencer recseq = null; //used for playback
    
    /**
     * True while play starts the sequencer. Its thread may send the first events before start
     * returns, and reading the position on that thread would then wait for start, which waits for
     * that thread.
     */
    private volatile boolean starting = false;
	
	// receives midi & records it into a sequence
	public PlaybackReceiver()
	{
		seq = null;
    	track = null;
    	recording = false;
    	outreceiver = null;
    	seqreceiver = null;
		recseq = null;
		synchronize = false;
		loadedseq = false;
	}
	
	public void setReceiver(Receiver r)
	{
		outreceiver = r;
	}
	
	public void setSequence(Sequence seq)
	{
		this.seq = seq;
		loadedseq = true;
	}
	
	public boolean hasLoadedSeq()
	{
		return loadedseq;
	}
	
	public void startRecording()
	{
		// Each recording starts with an empty list, and synchronize makes the next incoming
		// message time zero. loadedseq is cleared because stopRecording replaces seq. A playback
		// still running is stopped and closed before its sequencer is dropped.
		eventlist = new ArrayList<MidiEvent>();
		synchronize = true;
		recording = true;
		stop();
		if (recseq != null) recseq.close();
		recseq = null;
		loadedseq = false;
	}
	
	public void close()
	{
	}
	
	public void stopRecording()
	{
		
		if (!recording)
			return;
		recording = false;
		
		try
		{
			// At the MIDI default of 120 BPM a quarter note lasts 500,000 microseconds, so 5000
			// ticks per quarter makes one tick 100 microseconds. This matches the /100 in send: a
			// message 250,000 microseconds after the first lands on tick 2500, half a quarter
			// later.
			seq = new Sequence(Sequence.PPQ,5000);
	    	// PPQ in MidiSystem only seems to work for Division Type = Sequence.PPQ
	    	// and value must be the resolution !! Else recording wont playback...
	    			
	    	track = seq.createTrack();
	    	
	    	// Events are copied in arrival order; track order is kept by tick.
	    	for (int i = 0; i < eventlist.size(); i++)
	    	{
	        	track.add(eventlist.get(i));
	        }
		}
		catch (Exception e)
		{
			// If the sequence cannot be built, recording still stays off and the events are not
			// kept in a track.
			Logger.writeln("stoprecord: " + e.toString());
			return;
		}
		Logger.writeln("Recorded " + track.size() + " events");
	}
	
	public boolean isRecording()
	{
		return recording;
	}
	
	public Sequence getSequence()
	{
		return seq;
	}
	/*
		the timestamp of the incoming message, relative to the first one
		recorded and divided by 100, becomes the tick of the recorded MidiEvent.
		Every message is relayed to outreceiver.
	*/
	public void send(MidiMessage message, long tick)
	{
		if (recording)
		{
			if (synchronize)
			{
				synchronize = false;
				firsttick = tick;
				Logger.writeln("Start recording...");
			}
			
			long delta = 0;
			// Timestamps at or before the first one, including -1 from a device without
			// timestamps, map to tick 0.
			if (tick > firsttick)
				delta = (tick - firsttick)/100;
			
			MidiEvent ev = new MidiEvent(message,delta);
	    	eventlist.add(ev);
		}
		
		// Every message is relayed, recorded or not, so setReceiver must be called before the
		// first send.
		outreceiver.send(message,tick);
		
    }
	public void play()
	{
		if (seq == null)
		{
			Logger.writeln("Nothing recorded or loaded yet.");
			return;
		}
		
		try
		{
			// Every call takes a new sequencer and replaces the shared one, stopping and closing it
			// first.
			stop();
			if (recseq != null) recseq.close();
			recseq = MidiSystem.getSequencer(); // Get the default Sequencer
		}
		catch (MidiUnavailableException e)
		{
		}
		if (recseq == null)
		{
			Logger.writeln("Can't get a Sequencer");
			return;
		}
		
		// 0x2F is the MIDI end-of-track meta type. Closing the sequencer there makes isPlaying
		// report false once playback ends. Each listener closes its own sequencer only.
		final Sequencer sequencer = recseq;
		recseq.addMetaEventListener(new MetaEventListener()
			{
				public void meta(MetaMessage meta)
				{
					// end of track: close the sequencer
					if (meta.getType() == 0x2F)
					{
						sequencer.close();
					}
				}
			}
		);
		
		try
		{
	        // get all connected transmitters
			List<Transmitter> connections = recseq.getTransmitters();

			// The default sequencer may already feed the default synthesizer. Closing its
			// transmitters leaves the transmitter made below as the only output.
			for (int i = 0; i < connections.size(); i++) 
			{
				// close each Transmitter 
				connections.get(i).close();
			}
			// open the sequencer
			recseq.open();
			
			// connect Sequencer to the Receiver 
			Transmitter seqTransmitter = recseq.getTransmitter();
			Receiver seqReceiver = seqTransmitter.getReceiver();
	        
	        if (seqReceiver != null)
	        {
	        	seqReceiver.close();
	        }
	    	// Playback goes straight to outreceiver, not through this object, so played events are
	    	// never recorded again.
	    	seqTransmitter.setReceiver(outreceiver);

            // set the sequence
            recseq.setSequence(seq);
            // all set. play it 
            starting = true;
            recseq.start();
            starting = false;
		}
	    catch (MidiUnavailableException | InvalidMidiDataException e)
	    {
	    	Logger.writeln("Can't play: " + e);
	    	recseq.close();
	    }			
	}
	

	
	/**
	 * Returns 0 when no sequencer has been taken yet, or while it starts from tick 0.
	 */
	public long getSequencerPosition()
	{
		if (recseq != null && !starting)
			return recseq.getTickPosition();
		else
			return 0;
	}

	public void printSequence()
	{
		// Needs a non-null seq with at least one track, and prints only the first track.
		Track[] alltracks = seq.getTracks();
		
		Track track = alltracks[0];
	    for (int i = 0; i < track.size(); i++)
	    	printMidiEvent("track " + i,track.get(i));
	}
	
	public void printMidiEvent(String tag,MidiEvent ev)
	{
		MidiMessage msg = ev.getMessage();
		long tick = ev.getTick();

		Logger.writeln(tag + MidiMachine.MidiMessageToString(msg) + " " + tick);
	}
	
	public boolean isPlaying()
	{
		if (recseq == null)
			return false;
		return recseq.isRunning();
	}
	
	public void stop()
	{
		if (recseq != null)
			try
			{
				recseq.stop();
			}
			catch (Exception e)
			{
			}
	}	
}
