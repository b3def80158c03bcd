/*
 * Reads a Scala scale file into the inherited name and scale fields, skipping empty lines and
 * lines starting with '!'. The first remaining line is the name and the next is the note count.
 * After that, each line fills scale[1] onward in cents, with scale[0] fixed at 0. With 12 notes,
 * the twelfth value line, 12/12 in the sample, lands past the array and is dropped. Any failure
 * sets name to null, which marks the error.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/*
sample format:

! schOnHarm12.scl
!
Schoenberg's 12-tone scale (Orch. Var. Op. 31)
12
!
94.3
199.8
294.1
403.9
502.1
603.1
702.2 
805.7
903.9
1003.1
1106.0
12/12  

*/
public class ScalaFile extends Scale 
{
	public ScalaFile(File f)
	{
		try (BufferedReader br = new BufferedReader(new FileReader(f)))
		{
			String line = br.readLine();
			
			int	linenr = -1; // -1: name, 0: # notes, >0: notes
			
			while (line != null)
			{
				line = line.trim();
				if (line.length() >= 1 && line.charAt(0) != '!')
				{
					if (linenr == -1)
					{
						Logger.writeln("Reading scale " + line);
						name = line;
						linenr++;
					}
					else if (linenr == 0)
					{
						// A count that is not an integer throws NumberFormatException. The catch
						// below turns that into a null name.
						int nrnotes = Integer.parseInt(line);
						if (nrnotes <= 0)
						{
							Logger.writeln("Illegal number of notes!");
							name = null;
							return;
						}
						scale = new double[nrnotes];
						scale[0] = 0;
						linenr++;
					}
					else
					{
						// Value lines beyond the declared count are read but not stored.
						if (linenr < scale.length)
						{
							scale[linenr] = read(line);
							// read returns -1 for a malformed value, and parsing stops here with the
							// scale marked as failed.
							if (scale[linenr] < 0)
							{
								Logger.writeln("Illegal format at note " + linenr);
								name = null;
								return;
							}
							
						}
						linenr++;
					}
				}
				line = br.readLine();
			}
		}
		catch(Exception e)
		{
			Logger.writeln(e.toString());
			name = null; //indicates error
			return;
		}		
	}
	
	private boolean isTarget(char c)
	{
		if (c >= '0' && c <= '9')
			return true;
		if (c == '.')
			return true;
		if (c == '/')
			return true;
		
		return false;
	}
	
	/**
	 * Finds the first run of digits, '.' and '/' in the line and converts it to cents. It returns
	 * -1 when the run starts with '/' or holds more than one '.' or '/'.
	 */
	private double read(String s)
	{

		int u1 = -1,u2 = -1;
		boolean frac = false;
		int slashindex = -1;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i) ;
			if (u1 == -1)
			{
				if (isTarget(c))
				{
					u1 = i;
					if (c == '.')
						frac = true;
					if (c == '/')
						return -1; //illegal
				}
			}
			else if (u2 == -1)
			{
				if (!isTarget(c))
				{
					u2 = i;
					break;
				}
				else
				{

					// Once a '.' or '/' has been seen, any further '.' or '/' rejects the value,
					// so 1.2.3, 3/2/1 and 1.5/2 all give -1.
					if (frac  || slashindex > -1)
					{
						if (c == '.')
							return -1; // no more than one frac allowed
						if (c == '/')
							return -1; // no more than one '/' allowed
					}
					
					if (c == '.')
						frac = true;
					if (c == '/')
						slashindex = i;
				}
			}
		}
		
		// The run reached the end of the line with no trailing text.
		if (u2 == -1)
			u2 = s.length();
		
		if (frac)
		{
			return Double.parseDouble(s.substring(u1,u2));
		}
		else if (slashindex > -1)
		{
			String u = s.substring(u1,slashindex);
			String v = s.substring(slashindex + 1,u2);
			double qu =(double) Integer.parseInt(u) / Integer.parseInt(v);
			// A ratio becomes 1200 times its base-2 logarithm. Example: 3/2 gives 1200 *
			// log2(1.5), about 701.96 cents.
			double freq = 1200.0 * Math.log(qu) / Math.log(2.0);
			
			return freq;
		}
		else
		{
			// A value with no '.' or '/' is parsed as it stands, so "500" gives 500.
			return Double.parseDouble(s.substring(u1,u2));
		}
		
	}
}
