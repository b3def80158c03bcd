/*
 * Supplies two in-memory MIDI devices through the javax.sound.midi provider interface: IN only
 * hands out transmitters and OUT only hands out receivers. Both are static singletons, so the
 * machine and the tests touch the same objects. play pushes a message through every transmitter IN
 * has handed out, received filters what OUT has stored, and config points a copy of config.xml at
 * these two devices.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Test-only MIDI devices: "Test In" sends what a test hands it, "Test Out" keeps what it gets.
 */
public class LoopbackMidi extends MidiDeviceProvider
{
	static final Device IN = new Device("Test In");
	static final Device OUT = new Device("Test Out");

	public MidiDevice.Info[] getDeviceInfo()
	{
		return new MidiDevice.Info[] { IN.info, OUT.info };
	}

	public MidiDevice getDevice(MidiDevice.Info info)
	{
		// Infos are compared by identity, and any info other than IN's yields OUT.
		return info == IN.info ? IN : OUT;
	}

	// a copy of the shipped config.xml that names the loopback devices
	static File config() throws Exception
	{
		File file = File.createTempFile("config", ".xml");
		file.deleteOnExit();
		String text = new String(Files.readAllBytes(new File("config.xml").toPath()), "UTF-8");
		// Every "Stub " becomes "Test ", so the shipped device names Stub In and Stub Out name
		// these two devices instead.
		Files.write(file.toPath(), text.replace("Stub ", "Test ").getBytes("UTF-8"));
		return file;
	}

	// sends a message from Test In, stamped in microseconds
	static void play(int command, int data1, int data2, long time) throws Exception
	{
		for (Transmitter t : IN.transmitters)
			t.getReceiver().send(new ShortMessage(command, 0, data1, data2), time);
	}

	// the messages Test Out got with the given command
	static List<ShortMessage> received(int command)
	{
		List<ShortMessage> list = new ArrayList<ShortMessage>();
		for (ShortMessage m : OUT.received)
			if (m.getCommand() == command) list.add(m);
		return list;
	}

	static class Device implements MidiDevice
	{
		final Info info;
		final List<Transmitter> transmitters = new CopyOnWriteArrayList<Transmitter>();
		/**
		 * Copy-on-write lists let messages arriving from playback threads be added while a test
		 * iterates over them.
		 */
		final List<ShortMessage> received = new CopyOnWriteArrayList<ShortMessage>();
		boolean open;

		Device(String name)
		{
			// The Info constructor is protected, hence the empty anonymous subclass.
			info = new Info(name, "test", "loopback", "1") {};
		}

		public Info getDeviceInfo() { return info; }
		public void open() { open = true; }
		/**
		 * Closing drops every transmitter, so later plays reach no receiver.
		 */
		public void close() { open = false; transmitters.clear(); }
		public boolean isOpen() { return open; }
		/**
		 * Returning −1 tells callers that the device keeps no time.
		 */
		public long getMicrosecondPosition() { return -1; }
		/**
		 * −1 allows any number and 0 allows none, so only OUT takes receivers and only IN gives
		 * transmitters.
		 */
		public int getMaxReceivers() { return this == OUT ? -1 : 0; }
		public int getMaxTransmitters() { return this == IN ? -1 : 0; }
		public List<Receiver> getReceivers() { return new ArrayList<Receiver>(); }
		public List<Transmitter> getTransmitters() { return transmitters; }

		public Receiver getReceiver()
		{
			return new Receiver()
			{
				public void send(MidiMessage msg, long time)
				{
					// Only short messages are kept; all others are dropped.
					if (msg instanceof ShortMessage) received.add((ShortMessage) msg);
				}
				public void close() {}
			};
		}

		public Transmitter getTransmitter()
		{
			Transmitter t = new Transmitter()
			{
				Receiver receiver;
				public void setReceiver(Receiver r) { receiver = r; }
				public Receiver getReceiver() { return receiver; }
				public void close() { transmitters.remove(this); }
			};
			transmitters.add(t);
			return t;
		}
	}
}
