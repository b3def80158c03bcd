/*
 * Stand-in for a MIDI keyboard and an external sound module, which this machine lacks.
 * "Stub In" (transmitters only) sends each line typed on standard input, COMMAND CHANNEL DATA1 DATA2
 * in decimal (144 0 60 100 is a note on of key 60), as a ShortMessage to its transmitters' receivers,
 * time-stamped in microseconds since it was first opened.
 * "Stub Out" (receivers only) prints each ShortMessage it gets to standard output in the same form.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

public class StubMidiDeviceProvider extends MidiDeviceProvider
{
	// one instance of each device for the life of the program
	static final StubIn IN = new StubIn();
	static final StubOut OUT = new StubOut();

	public MidiDevice.Info[] getDeviceInfo()
	{
		return new MidiDevice.Info[] { IN.info, OUT.info };
	}

	public MidiDevice getDevice(MidiDevice.Info info)
	{
		if (info == IN.info) return IN;
		if (info == OUT.info) return OUT;
		throw new IllegalArgumentException("Not a stub device: " + info);
	}

	static class StubInfo extends MidiDevice.Info
	{
		StubInfo(String name, String description)
		{
			super(name, "JMTOrgan stubs", description, "1.0");
		}
	}

	static abstract class StubDevice implements MidiDevice
	{
		final Info info;
		volatile boolean open = false;

		StubDevice(String name, String description)
		{
			info = new StubInfo(name, description);
		}

		public Info getDeviceInfo()
		{
			return info;
		}

		public void open()
		{
			open = true;
		}

		public void close()
		{
			open = false;
		}

		public boolean isOpen()
		{
			return open;
		}

		public long getMicrosecondPosition()
		{
			return -1;
		}

		public List<Receiver> getReceivers()
		{
			// Always an empty new list, so StubOut lists none of the receivers handed out by
			// getReceiver, whereas the MidiDevice contract has getReceivers return the device's
			// open receivers.
			return new ArrayList<Receiver>();
		}

		public List<Transmitter> getTransmitters()
		{
			return new ArrayList<Transmitter>();
		}
	}

	static class StubIn extends StubDevice
	{
		private final List<Transmitter> transmitters = new CopyOnWriteArrayList<Transmitter>();
		private long start = -1;
		private Thread reader = null;

		StubIn()
		{
			super("Stub In", "Sends the notes typed on standard input");
		}

		public synchronized void open()
		{
			if (start < 0) start = System.nanoTime();
			// one thread alone reads standard input, whatever the reopening
			if (reader == null)
			{
				reader = new Thread(new Runnable()
				{
					public void run()
					{
						read();
					}
				}, "Stub In");
				reader.setDaemon(true);
				reader.start();
			}
			open = true;
		}

		public void close()
		{
			open = false;
			// Only drops the transmitters and leaves their receivers set, unlike the MidiDevice
			// contract, under which closing a device closes all transmitters open from it.
			transmitters.clear();
		}

		public long getMicrosecondPosition()
		{
			return start < 0 ? -1 : (System.nanoTime() - start) / 1000;
		}

		public int getMaxReceivers()
		{
			return 0;
		}

		public int getMaxTransmitters()
		{
			return -1;
		}

		public Receiver getReceiver() throws MidiUnavailableException
		{
			throw new MidiUnavailableException("Stub In has no receivers");
		}

		public Transmitter getTransmitter()
		{
			Transmitter t = new Transmitter()
			{
				Receiver receiver;

				public void setReceiver(Receiver r)
				{
					receiver = r;
				}

				public Receiver getReceiver()
				{
					return receiver;
				}

				public void close()
				{
					transmitters.remove(this);
				}
			};
			transmitters.add(t);
			return t;
		}

		public List<Transmitter> getTransmitters()
		{
			return new ArrayList<Transmitter>(transmitters);
		}

		private void read()
		{
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				String line;
				while ((line = in.readLine()) != null)
				{
					String[] f = line.trim().split("\\s+");
					if (f.length != 4) continue;
					try
					{
						ShortMessage msg = new ShortMessage(Integer.parseInt(f[0]), Integer.parseInt(f[1]),
								Integer.parseInt(f[2]), Integer.parseInt(f[3]));
						if (!open) continue;
						for (Transmitter t : transmitters)
						{
							Receiver r = t.getReceiver();
							if (r != null) r.send(msg, getMicrosecondPosition());
						}
					}
					catch (Exception e)
					{
						System.err.println("Stub In: " + line + ": " + e);
					}
				}
			}
			catch (Exception e)
			{
				System.err.println("Stub In: " + e);
			}
		}
	}

	static class StubOut extends StubDevice
	{
		StubOut()
		{
			super("Stub Out", "Prints the MIDI messages it gets");
		}

		public int getMaxReceivers()
		{
			return -1;
		}

		public int getMaxTransmitters()
		{
			return 0;
		}

		public Receiver getReceiver()
		{
			return new Receiver()
			{
				public void send(MidiMessage msg, long time)
				{
					if (msg instanceof ShortMessage)
					{
						ShortMessage m = (ShortMessage) msg;
						System.out.println(m.getCommand() + " " + m.getChannel() + " " + m.getData1() + " " + m.getData2());
					}
				}

				// An empty close, so send keeps printing afterwards, whereas Receiver.send on a
				// closed receiver throws IllegalStateException.
				public void close()
				{
				}
			};
		}

		public Transmitter getTransmitter() throws MidiUnavailableException
		{
			throw new MidiUnavailableException("Stub Out has no transmitters");
		}
	}
}
