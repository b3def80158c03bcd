/*
 * Reads a SoundFont RIFF file from a stream in a single forward pass, walking the chunk tree
 * recursively to collect info strings, presets and, optionally, preset zones. parse reads a chunk
 * header, descends into RIFF and LIST containers, decodes known leaf chunks, then skips to the
 * chunk's end. filepos counts consumed bytes, so every read helper must advance it to keep seek
 * and the size checks correct. Presets land both in presetlist, in file order, and in banks, a
 * bank-to-preset-number map. Call process or processAll after construction, then the getters, then
 * close.
 */
package Soundfont;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class Sf2File {
    private InputStream input;
    private long filelength;
    /**
     * Bytes consumed from input so far; seek derives its skip distance from this, so it must match
     * the real stream position.
     */
    private int filepos;
    private ArrayList<SfPreset> presetlist; // List of presets
    
   // Bank number -> (preset number -> preset)
   private TreeMap<Integer, TreeMap<Integer, SfPreset>> banks;
    
    private HashMap<String, String> info; // Info chunk values, keyed by chunk ID
    /**
     * Filled only when processAll is used, one entry per pbag record.
     */
    private ArrayList<PresetZone> presetzonelist;
    
    /**
     * Instantiate a new SoundFont reader and specify the 
     * filename of the SoundFont to read.
     * @param fileName The name of the SoundFont file
     */
    public Sf2File(String fileName) throws IOException {
        FileInputStream in = new FileInputStream(fileName);
        input = in;
        // Used by parse to reject chunk sizes that run past the end of the file.
        filelength = in.getChannel().size();
        filepos = 0;
        presetlist = new ArrayList<SfPreset>();
        banks = new TreeMap<Integer, TreeMap<Integer, SfPreset>>();
        info = new HashMap<String, String>();
        presetzonelist = new ArrayList<PresetZone>();
        presetsonly = true;
    }
    
    /**
     * Read the SoundFont file (information and presets only).
     */
    public void process() throws IOException {    
        parse (readChunkHeader(), "");
    }
    
    /**
     * Read the SoundFont file including the preset zones (pbag chunk).
     * If you do not need the preset zones, use the process() method,
     * which reads only presets and information.
     */
    public void processAll() throws IOException {    
        // Set before parsing so parse decodes pbag chunks; nothing sets it back to true
        // afterwards.
        presetsonly = false;
        parse (readChunkHeader(), "");
    }
    
    /**
     * Close the file.
     */
    public void close () throws IOException {
        input.close();
    }
    
    public Iterator<String> getInfoItems () {
        return info.keySet().iterator();
    }
    
    public String getInfo (String item) {
        return info.get(item);
    }
    
    public Iterator<Integer> getBanks () {
        return banks.keySet().iterator();
    }

    public Iterator<SfPreset> getPresets (int bank) {
        TreeMap<Integer, SfPreset> tree = banks.get(bank);
        if (tree == null) {
            // A bank number with no presets yields null, not an empty iterator.
            return null;
        }
        return tree.values().iterator();
    }
    
    /**
     * Get the number of presets in this SoundFont.
     * @return The number of presets
     */
    public int getNumPresets () {
        return presetlist.size();
    }
    
    /**
     * Get a preset object by its index in the order read from the file.
     * @param preset The index (0 to numpresets - 1)
     * @return A SfPreset object
     */
    public SfPreset getPreset (int preset) {
        return presetlist.get(preset);
    }
    
    public int getNumPresetZones () {
        return presetzonelist.size();
    }
    
    public PresetZone getPresetZone (int index) {
        return presetzonelist.get(index);
    }
    
    private void parse (Chunk chunk, String indent) throws IOException {
         // A size DWORD with its top bit set arrives negative and is rejected, as is a size larger
         // than the bytes left, e.g. 990 bytes claimed at filepos 12 of a 1000-byte file.
         if (chunk.bytes < 0 || chunk.bytes > filelength - filepos) {
             throw new IOException("Invalid chunk size " + chunk.bytes + " for chunk " + chunk.ID);
         }
         // filepos already points past the header, so end is the offset just after the data; a
         // 5-byte chunk starting at 8 ends at 13, padded to 14.
         int end = filepos + chunk.bytes;
         
         if (chunk.pad)
             ++end;
         
         if (chunk.ID.equals("RIFF") || chunk.ID.equals("LIST")) {
           // Skip the list type
           readFOURCC();

           // Each recursive parse seeks to its own end, so filepos advances every pass and the
           // loop ends once four or fewer bytes remain.
           while (filepos < end-4) {
                parse (readChunkHeader(), indent + "-->");
           }
      }
      else {
            if (chunk.ID.equals("ifil")) {
                // Java evaluates left to right, so the first WORD becomes the major part, e.g. 2
                // then 1 gives "2.1".
                info.put("ifil", readWORD() + "." + readWORD());
            }
            else if (chunk.ID.equals("isng")) {
                info.put("isng", readString(chunk.bytes));
            }
            else if (chunk.ID.equals("irom")) {
                info.put("irom", readString(chunk.bytes));
            }
            else if (chunk.ID.equals("iver")) {
                info.put("iver", readWORD() + "." + readWORD());
            }
            else if (chunk.ID.equals("INAM")) {
                info.put("INAM", readString(chunk.bytes));
            }
            else if (chunk.ID.equals("ICRD")) {
                info.put("ICRD", readString(chunk.bytes));
            }
            else if (chunk.ID.equals("IENG")) {
                info.put("IENG", readString(chunk.bytes));
            }
            else if (chunk.ID.equals("IPRD")) {
                info.put("IPRD", readString(chunk.bytes));
            }
            else if (chunk.ID.equals("ICOP")) {
                info.put("ICOP", readString(chunk.bytes));
            }
            else if (chunk.ID.equals("ICMT")) {
                info.put("ICMT", readString(chunk.bytes));
            }
            else if (chunk.ID.equals("ISTF")) {
                info.put("ISTF", readString(chunk.bytes));
            }
            else if (chunk.ID.equals("phdr")) {
                readPHDR(chunk);
            }
            
            // pbag chunks are decoded only after processAll cleared presetsonly; otherwise they
            // are skipped like unknown chunks.
            if (!presetsonly) {
                if (chunk.ID.equals("pbag")) {
                    readPBAG(chunk);
                }
            }
            
      }
      // Skips whatever the branch above left unread, including the pad byte and the whole body of
      // unrecognised chunks.
      seek(end);

    }
    
    private Chunk readChunkHeader () throws IOException {
        // The ID is read before the size because arguments are evaluated left to right, matching
        // the header layout.
        return new Chunk (readFOURCC(), readDWORD());
    }
    
    private void readPHDR (Chunk chunk) throws IOException {
        SfPreset p;
        String name;
        TreeMap<Integer, SfPreset> tree;
        // 20 bytes for name, 3 WORDS for preset, bank, presetbags,
        // then 3 obsolete DWORDS for "library, genre and morphology"
        // 20 + 3 * 2 + 3 * 4 = 38 bytes
        int n = chunk.bytes / 38 - 1;
        for (int i = 0; i < n; ++i) {
            name = readZString(20);
            // Argument order follows the record layout: preset number, bank, bag index, then three
            // DWORDs.
            p = new SfPreset (name, readWORD(), readWORD(), readWORD(), readDWORD(), 
                readDWORD(), readDWORD());

            tree = banks.get(p.getBank());
            if (tree == null) {
                tree = new TreeMap<Integer, SfPreset>();
                banks.put(p.getBank(), tree);
            }
            // A later preset with the same bank and number replaces the earlier one here, while
            // presetlist keeps both.
            tree.put(p.getPreset(), p);

            presetlist.add(p);
        }        
    }

    private void readPBAG(Chunk chunk) throws IOException {
        int gen, mod;
        // Each record is two WORDs (4 bytes), and the final record is excluded, as with phdr.
        int n = chunk.bytes / 4 - 1;

        for (int i = 0; i < n; ++i) {
            gen = readWORD();
            mod = readWORD();
            
            presetzonelist.add(new PresetZone(gen, mod));
        }
    }
    
    private String readFOURCC () throws IOException {
        byte [] b = new byte [4];
        b[0] = (byte) input.read();
        b[1] = (byte) input.read();
        b[2] = (byte) input.read();
        b[3] = (byte) input.read();
        filepos += 4;
        // The four bytes are decoded with the platform default charset.
        return new String(b);
    }
    
    private int readDWORD () throws IOException {
        // Little-endian: bytes 0x10, 0x01, 0x00, 0x00 give 16 + 256 = 272; a top byte of 0x80 or
        // more makes the int negative.
        int n = input.read() + (input.read() << 8) + (input.read() << 16) + 
            (input.read() << 24);
        
        filepos += 4;
        
        return n;
    }
    
    private int readWORD () throws IOException {
        // Little-endian, so the result ranges from 0 to 65535.
        int w = input.read() + (input.read() << 8);
        filepos += 2;
        return w;
    }
    
    private String readString (int n) throws IOException {
        byte [] b = new byte [n];

        input.read(b);
        
        // filepos advances by the requested length n.
        filepos += n;
        
        return new String(b);
        
    }
    
    private String readZString (int n) throws IOException {
        byte [] b = new byte [n];

        input.read(b);
        
        filepos += n;
        
        // The name ends at the first NUL, e.g. "Piano" followed by zeros gives "Piano"; with no
        // NUL all n bytes are kept.
        for (int i = 0; i < n; ++i)
            if (b[i] == 0)
                return new String(b, 0, i);
        
        return new String(b);
        
    }
    
    private class Chunk {
        private boolean pad; // Whether this chunk is "padded"
        private int bytes; // Number of used bytes
        private String ID;
        
        Chunk(String id, int bytes) {
            ID = id;
            this.bytes = bytes;
            // RIFF data is word aligned, so an odd size means one extra pad byte that parse adds
            // to the chunk end.
            pad = (bytes % 2 != 0);
        }
    }
    
    // When true, pbag chunks are skipped
    private boolean presetsonly = true;

    
    private void seek (int offset) throws IOException {
        // seek only moves forward; an offset at or before filepos leaves the stream where it is.
        if (offset > filepos) {
            input.skip(offset - filepos);
            filepos = offset;
        }
    }
    
}
