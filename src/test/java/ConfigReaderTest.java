/*
 * Checks ConfigReader.parse against the shipped config.xml and against two bad inputs. On success
 * parse fills the four containers passed in and returns true; on failure it returns false and
 * leaves a message in getError. The first test pins the counts and sample values that other tests
 * rely on, such as the two pitches and the "Stub" device names.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

public class ConfigReaderTest
{
	/**
	 * JUnit creates a new instance for each test method, so each test starts with empty lists and
	 * a fresh setup.
	 */
	ArrayList<PresetBank> banks = new ArrayList<PresetBank>();
	ArrayList<Scale> scales = new ArrayList<Scale>();
	ArrayList<Pitch> pitches = new ArrayList<Pitch>();
	MidiSetup setup = new MidiSetup();

	@Test
	public void readsTheShippedConfiguration()
	{
		assertTrue(new ConfigReader("config.xml").parse(banks, scales, pitches, setup));

		assertEquals(1, banks.size());
		assertEquals("General MIDI", banks.get(0).name);
		assertEquals("default", banks.get(0).type);
		assertEquals("", banks.get(0).filename);

		assertEquals(2, scales.size());
		assertEquals("Just intonation", scales.get(1).name);
		// Scale entries are in cents above the first note; indexes 1 and 11 of the second scale
		// are checked.
		assertEquals(111.73, scales.get(1).scale[1], 1e-9);
		assertEquals(1088.27, scales.get(1).scale[11], 1e-9);

		assertEquals(2, pitches.size());
		assertEquals(440.0, pitches.get(0).value, 0);
		assertTrue(pitches.get(0).isdefault);
		assertFalse(pitches.get(1).isdefault);

		assertEquals("Stub In", setup.input);
		assertEquals("Stub Out", setup.output);
	}

	@Test
	public void missingAndInvalidFilesAreRefusedWithAnError() throws Exception
	{
		ConfigReader missing = new ConfigReader("no-such-config.xml");
		assertFalse(missing.parse(banks, scales, pitches, setup));
		assertTrue(missing.getError().contains("FileNotFoundException"));

		// well-formed, but against the schema
		File invalid = File.createTempFile("config", ".xml");
		invalid.deleteOnExit();
		String text = new String(Files.readAllBytes(new File("config.xml").toPath()), "UTF-8");
		// The edit is a plain text replace on the shipped file, so it relies on config.xml
		// containing the exact tag <midi>.
		Files.write(invalid.toPath(), text.replace("<midi>", "<midi><port/>").getBytes("UTF-8"));
		ConfigReader reader = new ConfigReader(invalid.getPath());
		assertFalse(reader.parse(banks, scales, pitches, setup));
		// Schema failures surface through SAX, so the error names an org.xml.sax exception rather
		// than a missing file.
		assertTrue(reader.getError().contains("org.xml.sax"));
	}
}
