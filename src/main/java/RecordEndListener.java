import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;

class RecordEndListener implements MetaEventListener
{
	final RecordReceiver receiver;
	
	RecordEndListener(RecordReceiver receiver)
	{
		this.receiver = receiver;
	}
	/**
	 * 0x2F is the MIDI end-of-track meta type; RecordReceiver.getRecseq() is null while no
	 * sequencer is shared, and then there is nothing to close.
	 */
	public void meta(MetaMessage meta)
	{
		// end of track: close the sequencer
		if (meta.getType() == 0x2F)
		{
			if (RecordReceiver.getRecseq() != null) RecordReceiver.getRecseq().close();
		}
	}
}
