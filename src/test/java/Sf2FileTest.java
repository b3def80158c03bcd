/*
 * Builds small .sf2 files as nested little-endian RIFF chunks and checks how Sf2File reads them
 * and how PresetTree turns banks into tree nodes. writeSf2 composes its bytes through chunk, list
 * and concat. Its riffsize argument lets a test declare a RIFF size larger than the file. Bank
 * numbers from the file show up offset by the PresetBank number in the tree labels: Strings in
 * file bank 1 appears as 3 under bank 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import Soundfont.Sf2File;
import Soundfont.SfPreset;

public class Sf2FileTest
{
	// a small .sf2 file: an INFO list and a pdta list with two presets, Organ (bank 0) and Strings (bank 1)
	static File writeSf2(int riffsize) throws IOException
	{
		// Each phdr record is 38 bytes: a 20-byte name, then preset, bank and bag index as shorts,
		// then three ints; the third record, EOP, ends the list.
		ByteBuffer phdr = le(38 * 3);
		preset(phdr, "Organ", 19, 0, 0);
		preset(phdr, "Strings", 48, 1, 1);
		preset(phdr, "EOP", 0, 0, 2);
		// Three pbag records of two shorts each, generator index then modulator index, with
		// generator indices 0, 1 and 2.
		ByteBuffer pbag = le(12).putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 0)
				.putShort((short) 2).putShort((short) 0);
		// ifil holds major 2 and minor 1, expected back as the string "2.1".
		byte[] info = list("INFO", chunk("ifil", le(4).putShort((short) 2).putShort((short) 1).array()),
				chunk("INAM", "Test".getBytes("US-ASCII")));
		byte[] pdta = list("pdta", chunk("phdr", phdr.array()), chunk("pbag", pbag.array()));
		byte[] body = concat("sfbk".getBytes("US-ASCII"), info, pdta);

		File file = File.createTempFile("bank", ".sf2");
		file.deleteOnExit();
		// A negative riffsize writes the true body length; a positive one is written as given, so
		// 100000 claims far more than the file holds.
		Files.write(file.toPath(), concat("RIFF".getBytes("US-ASCII"), le(4).putInt(riffsize < 0 ? body.length : riffsize).array(), body));
		return file;
	}

	static ByteBuffer le(int size)
	{
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static void preset(ByteBuffer b, String name, int preset, int bank, int bag)
	{
		byte[] n = new byte[20];
		// Copies name.length() bytes, so names must be ASCII and at most 20 characters; the rest
		// of the field stays zero.
		System.arraycopy(name.getBytes(), 0, n, 0, name.length());
		b.put(n).putShort((short) preset).putShort((short) bank).putShort((short) bag).putInt(0).putInt(0).putInt(0);
	}

	static byte[] chunk(String id, byte[] data) throws IOException
	{
		return concat(id.getBytes("US-ASCII"), le(4).putInt(data.length).array(), data);
	}

	static byte[] list(String type, byte[]... chunks) throws IOException
	{
		return chunk("LIST", concat(type.getBytes("US-ASCII"), concat(chunks)));
	}

	static byte[] concat(byte[]... parts) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p);
		return out.toByteArray();
	}

	@Test
	public void readsInfoPresetsByBankAndZones() throws Exception
	{
		Sf2File sf = new Sf2File(writeSf2(-1).getPath());
		sf.process();
		sf.close();
		assertEquals("2.1", sf.getInfo("ifil"));
		assertEquals("Test", sf.getInfo("INAM"));
		assertEquals(2, sf.getNumPresets());
		Iterator<Integer> banks = sf.getBanks();
		assertEquals(0, (int) banks.next());
		assertEquals(1, (int) banks.next());
		assertFalse(banks.hasNext());
		SfPreset strings = sf.getPresets(1).next();
		assertEquals("Strings", strings.getName());
		assertEquals(48, strings.getPreset());
		// process() alone reads no preset zones; processAll() below does, giving two from the
		// three pbag records.
		assertEquals(0, sf.getNumPresetZones());

		Sf2File all = new Sf2File(writeSf2(-1).getPath());
		all.processAll();
		all.close();
		assertEquals(2, all.getNumPresetZones());
		assertEquals(1, all.getPresetZone(1).getGeneratorIndex());
	}

	@Test
	public void chunkPastTheEndIsRefused() throws Exception
	{
		Sf2File sf = new Sf2File(writeSf2(100000).getPath());
		try
		{
			sf.process();
			fail("chunk size past the end of the file was read");
		}
		catch (IOException e)
		{
		}
		sf.close();
	}

	@Test
	public void presetTreeListsEachBank() throws Exception
	{
		ArrayList<PresetBank> banks = new ArrayList<PresetBank>();
		banks.add(bank(0, "General MIDI", ""));
		banks.add(bank(2, "Lab", writeSf2(-1).getPath()));
		banks.add(bank(5, "Broken", "no-such-file.sf2"));
		PresetTree tree = new PresetTree(banks);

		// the unreadable file adds no node
		assertEquals(2, tree.getChildCount());
		DefaultMutableTreeNode gm = (DefaultMutableTreeNode) tree.getChildAt(0);
		// The default bank lists 128 presets, and index 19 carries the General MIDI name rather
		// than one from a file.
		assertEquals(128, gm.getChildCount());
		Preset organ = (Preset) ((DefaultMutableTreeNode) gm.getChildAt(19)).getUserObject();
		assertEquals("0:19 Church Organ", organ.toString());

		DefaultMutableTreeNode lab = (DefaultMutableTreeNode) tree.getChildAt(1);
		assertEquals(2, lab.getChildCount());
		assertEquals("2:19 Organ", ((DefaultMutableTreeNode) lab.getChildAt(0)).getUserObject().toString());
		assertEquals("3:48 Strings", ((DefaultMutableTreeNode) lab.getChildAt(1)).getUserObject().toString());
	}

	static PresetBank bank(int nr, String name, String filename)
	{
		PresetBank b = new PresetBank();
		b.banknr = nr;
		b.name = name;
		b.filename = filename;
		// An empty filename marks the built-in default bank; any other filename marks a soundfont.
		b.type = filename.length() == 0 ? "default" : "soundfont";
		return b;
	}
}
