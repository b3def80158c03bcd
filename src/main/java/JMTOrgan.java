import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Application entry point
 * 
 */
public class JMTOrgan {
	/**
	 * Application entry point. Creates other windows
	 */
	public static void main(String[] args) {

		// The splash is hidden here only on the config error path.
		SplashWindow sp = new SplashWindow("img/splash.jpg",null,10000);

		//initialize arraylists with presets,scales and pitches
		ArrayList<PresetBank> a_banks = new ArrayList();
		ArrayList<Scale> a_scales= new ArrayList();
		ArrayList<Pitch> a_pitches= new ArrayList();
		MidiSetup setup = new MidiSetup();

		//try reading the configuration file and on exception quit the application
		try {

			String configfile = "config.xml";
			if (args.length>0) {
				//filename is supplied as argument
				configfile=args[0];
			}
			setup.configfile=configfile;

			ConfigReader p = new ConfigReader(configfile);
			if (!p.parse(a_banks,a_scales,a_pitches,setup)) {
				sp.setVisible(false);
				String error=p.getError();
				if (error.indexOf("org.xml.sax")>=0) {
					// Only the text between the first and second '#' of a SAX message is shown.
					String[] e= error.split("#");
					if (e.length>1) {
						error="Error parsing config.xml:\n"+e[1];
					}
				}
				JOptionPane.showMessageDialog(null,error,"JMTOrgan",JOptionPane.ERROR_MESSAGE);
				// Exit status 1 is used both for a failed parse and for any exception thrown while
				// reading the config.
				System.exit(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		//initialize midi machine
		MidiMachine midiMachine = new MidiMachine(a_scales,setup);

		JMTOrganFrame window = new JMTOrganFrame(midiMachine,a_banks,a_pitches); 

		window.setVisible(true);

	}//main
}//JMTOrgan
