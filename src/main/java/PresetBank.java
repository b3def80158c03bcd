import java.io.File;

public class PresetBank implements Cloneable {
	int banknr = 0;
	String type = "Default";    //soundfont or default
	String name = "";
	String filename = "";    //path to soundfont
	File f= null;    //selected soundfont file
	
	/**
	 * Builds a new File from filename instead of sharing f; f stays null when the source's f is
	 * null.
	 */
	public Object clone()
	{
		PresetBank	pb = new PresetBank();
		pb.banknr = banknr;
		pb.type = type;
		pb.name = name;
		pb.filename = filename;
		if (f != null)
			pb.f = new File(filename);
		return pb;
	}
}
