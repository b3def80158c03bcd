import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

/**
 * CopyReceiver receives midi messages and copies them to all 12 channels and controls 
 * fine-tuning and pitch bending.
 */
public class CopyReceiver implements Receiver {

	/**
	 * offsets stays null until tune runs, and outreceiver stays null until setReceiver runs.
	 */
	public CopyReceiver(MidiMachine mm) {
		this.midiMachine=mm;
		offsets=null;
		outreceiver=null;
	}//constr

	public void setReceiver(Receiver rcv) {
		outreceiver=rcv;
	}


	/**
	 * allNotesOff sends an 'all notes off' controller message to all channels
	 */
	private void allNotesOff() {
		for(int i=0;i<12;i++) {
			ShortMessage msg=new ShortMessage();
			try {
				// Controller 123 is All Notes Off. It is sent before retuning so notes still held
				// do not jump to the new bend.
				msg.setMessage(ShortMessage.CONTROL_CHANGE,MidiMachine.channel[i],123,0);
				outreceiver.send(msg,-1);
			} catch (InvalidMidiDataException ime) { Logger.writeln(ime.toString()); }
		}//for i
	}//allNotesOff


	public void tune(int[] offset, double[] detune) {
		allNotesOff();
		// The array is kept by reference, and check reads it for every later note.
		offsets=offset;
		for(int i=0;i<12;i++) {
			//actual output value = 8191 + 40.96*detune
			int val=(int)(40.96*detune[i])+8191;
			ShortMessage msg = new ShortMessage();
			try{
				msg.setMessage(ShortMessage.PITCH_BEND,MidiMachine.channel[i],val%128,val/128);
				outreceiver.send(msg,-1);
			} catch (InvalidMidiDataException ime) { Logger.writeln(ime.toString()); }
		}//for i
	}//tune

	public void close() {
	}

	/**
	 * send MidiMessages to output device through device receiver,
	 * intercepts pitchbend and note messages and adjusts output pitch accordingly.
	 */
	public void send(javax.sound.midi.MidiMessage msg, long time) {
		if (msg instanceof ShortMessage) {
			// A clone is used so that rewriting the channel and note never changes the caller's
			// message.
			check((ShortMessage)msg.clone(),time);
		} else {
			outreceiver.send(msg,time);
		}
	}

	/**
	 * Change program using 'Program change' message on each channel
	 */
	public void changeProgram(int program, long timestamp) {
		ShortMessage msg = new ShortMessage();
		try {
			for(int i=0;i<12;i++) {
				msg.setMessage(ShortMessage.PROGRAM_CHANGE,MidiMachine.channel[i],program,0);
				outreceiver.send(msg,timestamp);
			}
		} catch (Exception e) { Logger.writeln(e.toString()); }
	}//changeProgram
	
	/**   
	 * repeatSustain receives a sustain ShortMessage and repeats it for each channel
	 */
	public void repeatSustain(ShortMessage m, long timeStamp) {
		try {
			for(int i=0;i<12;i++) {
				ShortMessage msg = (ShortMessage)m.clone();
				// Each channel gets its own clone, which carries the controller number and value
				// of m.
				msg.setMessage(ShortMessage.CONTROL_CHANGE,MidiMachine.channel[i],m.getData1(),m.getData2());
				outreceiver.send(msg,timeStamp);
			}
		} catch (Exception e) { }
	}//repeatSustain


	/**
	 * Intercept messages and change note in case of a keypress/release.
	 * @param msg - short message to pick
	 */
	public void check(ShortMessage msg, long timeStamp) {
		switch (msg.getCommand()) {
			case ShortMessage.NOTE_OFF:
			case ShortMessage.NOTE_ON:
				try {
					// The pitch class picks the channel, and offsets shifts the note number. If
					// offsets is null, or the new note is outside 0..127, the message goes out
					// unchanged.
					int index=msg.getData1()%12;
					msg.setMessage(
							msg.getCommand(),
							MidiMachine.channel[index],
							msg.getData1()+offsets[index],
							msg.getData2());
				} catch (Exception e) { }
				outreceiver.send(msg,timeStamp);
				break;
			case ShortMessage.PROGRAM_CHANGE:
			// These are dropped here. Pitch bend per channel is set only by tune.
			case ShortMessage.PITCH_BEND:
				//intercept program changes and pitchbending, handled separately
				break;
			case ShortMessage.CONTROL_CHANGE:
				//only the sustain controller is passed on, repeated on each channel
				if (msg.getData1()==64) {
					repeatSustain(msg,timeStamp);	
				}
				break;
			default:
				outreceiver.send(msg,timeStamp);
		}
	}//check


	/**
	 * select a bank nr by sending a 'controller 0' command to each channel
	 */
	public void select_bank(int nr) {
		for(int i=0;i<=11;i++) {
			ShortMessage msg = new ShortMessage();
			try {
				// Controller 0 is Bank Select. nr must be 0..127, otherwise the error is logged
				// and that channel is skipped.
				msg.setMessage(ShortMessage.CONTROL_CHANGE,MidiMachine.channel[i],0,nr);
				outreceiver.send(msg,-1);
			} catch (InvalidMidiDataException ime) { Logger.writeln(ime.toString()); }
		}//for i
	}//select_bank


	/**
	 * select a program by sending a 'program change' command to each channel
	 */
	public void select_program(int nr) {
		for(int i=0;i<=11;i++) {
			ShortMessage msg = new ShortMessage();
			try {
				msg.setMessage(ShortMessage.PROGRAM_CHANGE,MidiMachine.channel[i],nr,0);
				outreceiver.send(msg,-1);
			} catch (InvalidMidiDataException ime) { Logger.writeln(ime.toString()); }
		}//for i
	}//select_program


	MidiMachine midiMachine;
	int[] offsets;
	Receiver outreceiver;
}
