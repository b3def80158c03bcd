package Soundfont;

/**
 * A SoundFont preset.
 * Obtain an Iterator to all presets from the Sf2File getPresets method.
 */
public class Preset {
    private String name;
    private int bank;
    private int preset;
    
    /**
     * Arguments come in name, bank, preset order, unlike SfPreset, which takes preset before bank.
     * Values are stored as given, without any range check.
     */
    public Preset (String name, int bank, int preset) {
        this.name = name;
        this.bank = bank;
        this.preset = preset;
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
     * instrument this is (piano, organ, guitar, etc.). For this purpose, 
     * use the getName() method instead.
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

}
