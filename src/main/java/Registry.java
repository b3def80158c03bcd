import java.net.URL;

public class Registry {
	
	// registered when the key resource is present
	static public boolean registered()
	{
		URL url;
		// The resource is looked up relative to this class; only its presence matters, not its
		// contents.
		url = Registry.class.getResource("jmtorgan.key");
		if (url != null)
		{
			return true;
		}
		else
			return false;
	}
}
