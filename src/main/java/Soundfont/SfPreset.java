package Soundfont;

/**
 * One phdr record. In SoundFont 2, a preset's zones run from its bag index up to the next preset's
 * bag index.
 */
public class SfPreset {
    private String name; // This field is a MIDI program name (e.g. "Church Organ", "Rock Tom")
    private int preset;
    private int bank;
    private int bagindex;
    private int lib;
    private int genre;
    private int morph;
    
    /**
     * Construct a Preset object
     * @param name The program name of the preset
     * @param preset The MIDI program number (0 to 127)
     * @param bank The MIDI bank number (0 to 127)
     * @param bagindex Index of this preset's pbag 
     * @param lib Library value, reserved - not used
     * @param genre Genre value, reserved - not used
     * @param morph Morphology value, reserved - not used
     */
    public SfPreset (String name, int preset, int bank, int bagindex, int lib, int genre, int morph) {
        // The parameter order (preset before bank) matches the phdr record layout, and readPHDR
        // depends on it.
        this.name = name;
        this.preset = preset;
        this.bank = bank;
        this.bagindex = bagindex;
        this.lib = lib;
        this.genre = genre;
        this.morph = morph;
    }
    
    /**
     * Get the (program) name of this preset
     * @return The program name. This can be something like
     * Grand Piano, Bright Piano, Electric Grand, Honky-Tonk, etc.
     */
    public String getName () {
        return name;
    }
    
    /**
     * Get the bank number of this preset. 
     * Unless you know that a SoundFont uses the GM bank scheme, 
     * this number does not give you any hints of what type of 
     * instrument this is (piano, organ, guitar, etc.). You should, 
     * in this case, use the getName() method instead.
     * @return The bank number
     */
    public int getBank () {
        return bank;
    }
    
    /**
     * Get the preset number of this preset
     * @return The MIDI program number (0 to 127)
     */
    public int getPreset () {
        return preset;
    }

    public int getBagindex(){
        return bagindex;
    }
    public int getLib() {
        return lib;
    }
    
    public int getGenre() {
        return genre;
    }
    
    public int getMorph() {
        return morph;
    }
    
    public String toString(){
        // For example, bank 0, preset 5, bag index 12 gives "[0:5 12] " followed by the name.
        return "["+bank+":"+preset+" "+bagindex+"] "+name;
    }
}
