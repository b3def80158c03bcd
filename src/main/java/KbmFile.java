/*
 * Reads a keyboard mapping text file into the inherited mapping fields. Lines are trimmed, and
 * blank lines or lines starting with '!' are skipped. A negative size or any exception sets error
 * and stops the read.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * File implementation of KeyboardMapping
 */
public class KbmFile extends KeyboardMapping {
	/**
 	 * constructor parse midi keyboard mapping file to KeyboardMapping
	 */
	public KbmFile(File file) {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			// From -1 down to -7, linecount picks the header field: size, two skipped lines,
			// middlenote, refnote, targetpitch, octave. After that it indexes mapping entries from
			// 0.
			int linecount=-1;
			int count=0;
			line=reader.readLine();
			while (line!=null) {
				line=line.trim();
				if (line.length()>=1) {
					if (line.charAt(0)!='!') {
						if (linecount==-1) { int size=Integer.parseInt(line);
							if (size<0) { Logger.writeln("Illegal size!"); error=true; return; }
							// A size of 0 gives the 12-key identity mapping, so up to 12 entries
							// can still be read.
							if (size==0) {
								mappings= new int[12];
								for(int i=0;i<12;i++) {
									mappings[i]=i;
								}
							} else {
								mappings = new int[size];
								for(int i=0;i<size;i++) {
									mappings[i]=-1;
								}
							}
							linecount--;
						}
						else if (linecount==-2) {
							linecount--;
						}
						else if (linecount==-3) {
							linecount--;
						}
						else if (linecount==-4) { middlenote=Integer.parseInt(line); linecount--; }
						else if (linecount==-5) { refnote=Integer.parseInt(line); linecount--; }
						else if (linecount==-6) { targetpitch=Double.parseDouble(line); linecount--; }
						else if (linecount==-7) { octave=Integer.parseInt(line); linecount=0; }
						else {
							// Entries beyond the array length are ignored: with size 3, a fourth
							// entry is dropped.
							if (linecount<mappings.length) {
								if (line.charAt(0)=='x') {
									mappings[linecount]=-1;
								} else {
									mappings[linecount]=Integer.parseInt(line);
								}
							}
							linecount++;
						}
					}//if not a comment
				}
				line=reader.readLine();
			}//while parse
		} catch (Exception e) { Logger.writeln(e.toString()); error=true; return; }
		error=false;
	}

	protected boolean error;
}
