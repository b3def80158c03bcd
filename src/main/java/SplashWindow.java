import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/** A splash screen window 
 */

public class SplashWindow extends JWindow
{
  /** Create window for a given image resource, parent frame, and pause time
   */
  public SplashWindow(String imageResource, Frame f, int pause)
  {
    super(f);

    URL imageURL = getClass().getResource(imageResource);
    JLabel l = new JLabel(new ImageIcon(imageURL));

    getContentPane().add(l, BorderLayout.CENTER);
    pack();

    // set location in middle of screen
    Dimension screenSize = 
      Toolkit.getDefaultToolkit().getScreenSize();
    Dimension labelSize = l.getPreferredSize();
    // Centered on the screen using the label's preferred size.
    setLocation(screenSize.width/2 - labelSize.width/2,
      screenSize.height/2 - labelSize.height/2);
    setAlwaysOnTop(true);

    // add mouse listener to close window
    addMouseListener(new MouseAdapter() {
      // A click closes the window early, and dispose releases it.
      public void mousePressed(MouseEvent e) {
        setVisible(false); 
        dispose();
      }
    });

    // for closing window after pause
    final int finalpause = pause;
    final Runnable closerRunner = new Runnable() {
      public void run() {
        setVisible(false);
        dispose();
      }
    };
    // Sleeps off the event thread, then closes the window on it through invokeAndWait.
    Runnable waitRunner = new Runnable() {
      public void run() {
        try {
          Thread.sleep(finalpause);
          SwingUtilities.invokeAndWait(closerRunner);
        }
        catch(Exception e) { }
      }
    };

    setVisible(true);

    // display window for /pause/ milliseconds, then close
    if (pause > 0)
    {
      Thread t = new Thread(waitRunner, "SplashThread");
      t.start();
    }
  }
}
