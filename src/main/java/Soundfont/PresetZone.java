/*
 * Holds one preset zone record read from a pbag chunk: its generator index and modulator index,
 * which toString prints as "(gi=..,mi=..)".
 */
package Soundfont;

public class PresetZone {
    private int generatorindex;
    private int modulatorindex;
    
    public PresetZone(int generatorindex, int modulatorindex) {
        this.generatorindex = generatorindex;
        this.modulatorindex = modulatorindex;
    }

    public int getGeneratorIndex(){
        return generatorindex;        
    }
    
    public int getModulatorIndex(){
        return modulatorindex;
    }

    public String toString() {
        return "(gi="+generatorindex+",mi="+modulatorindex+")";
    }
}
