import javax.swing.JTextArea;

/**
 * Simple logging class
 */
public class Logger {

	/**
	 * write line to log window
	 */
	public static void writeln(String msg) {
		// Messages are dropped until logarea is assigned.
		if (logarea==null) { 
			return;
		}
		logarea.append(msg+"\n");
		// The caret moves to the end so the newest line stays visible.
		logarea.setCaretPosition(logarea.getText().length());
	}//writeln

	/** static log area **/
	public static JTextArea logarea=null;
}
