public class Scale implements Cloneable
{
	public String name;
	protected String id;
	public double []scale;
	
	
	protected Scale()
	{
		
	}
	
	/**
	 * stuning needs at least 12 whitespace-separated cent offsets from equal temperament. Entry i
	 * becomes i*100 plus its offset, e.g. offset 2 at i=7 gives 702. With fewer entries, name and
	 * scale stay null.
	 */
	public Scale(String s,String stuning)
	{
		String []sc = stuning.split("\\s++"); //split on whitespace
		
		if (sc.length >= 12)
		{
			name = s;
			scale = new double[12];
			for (int i = 0; i < 12; i++)
				scale[i] = Double.parseDouble(sc[i]) + i*100;
		}
	}
	
	public Scale(String s,double []sc)
	{
		name = s;
		// The array is stored as given, not copied.
		scale = sc;
	}
	
	public String getName()
	{
		return name;
	}
	
	static public Scale getDefault()
	{
		// Twelve-tone equal temperament, with steps 100 cents apart.
		double	s[] = new double[] {0,100,200,300,400,500,600,700,800,900,1000,1100};
		return new Scale("equal", s);
	}
	
	public Object clone()
	{
		Scale s = new Scale();
		
		s.name = name;
		// The clone gets its own array of the first 12 values; a shorter scale, such as a loaded
		// 7-note Scala file, keeps the equal-tempered values in the remaining slots.
		s.scale = new double[12];
		for (int i = 0; i < 12; i++)
			s.scale[i] = i < scale.length ? scale[i] : 100*i;
		
		return s;
	}
}
