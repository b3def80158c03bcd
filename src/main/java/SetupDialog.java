/*
 * A modal dialog for editing working copies of the MIDI setup, preset banks, scales and pitches,
 * one tab each. The constructor records the originals, clonedata fills the working lists with
 * clone() of each original element, and createtabs builds the panes over those working lists.
 * Reset repeats clonedata then createtabs to drop edits. Save writes the working data as XML to
 * the config file named in the MIDI setup and hides the dialog on success. Close only hides it.
 * The original lists are only read here.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/*
 * Dialog for editing midi connections, presets, scales, etc.
 */
public class SetupDialog extends JDialog
{
  
  public SetupDialog(JFrame parent, MidiMachine mm, ArrayList<PresetBank> banks, ArrayList<Pitch> pitches, JFileChooser scalachooser)
  {
    super(parent, "Edit Configuration (config.xml)", true);

    this.midiMachine = mm;
    origbanks = banks;
    origpitches = pitches;
    // Scales and the MIDI setup come from the MidiMachine rather than from parameters.
    origscales = midiMachine.scales;
    origmidisetup = midiMachine.midisetup;
    this.scalachooser = scalachooser;

    // Must run before createtabs, because the panes are built over the working lists this creates.
    clonedata();

    // create the GUI
    tabs = new JTabbedPane();
    createtabs();
    
    setLayout(new BorderLayout());
    add(tabs, BorderLayout.CENTER);

    // create the buttons
    JPanel p = new JPanel();

    final JButton savebutton = new JButton("Save configuration");
    p.add(savebutton);
    savebutton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) { writeConfig(); }
    });
    savebutton.setToolTipText("Save modified configuration.");

    final JButton resetbutton = new JButton("Reset");
    p.add(resetbutton);
    resetbutton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) 
      {
        clonedata();
        // The panes must be rebuilt because clonedata replaces the lists with new objects, and old
        // panes would still edit the old lists.
        createtabs();
      }
    });
    resetbutton.setToolTipText("Reload original configuration.");

    final JButton closebutton = new JButton("Close");
    p.add(closebutton);
    closebutton.addActionListener(new ActionListener()
    {
      // Hides without writing. The working copies stay as they are.
      public void actionPerformed(ActionEvent evt) { setVisible(false); }
    });
    closebutton.setToolTipText("Close without saving.");

    add(p, BorderLayout.PAGE_END);

    // set size and location of dialog
    Dimension d = parent.getSize();
    // The dialog is inset 20 pixels on each side of the parent: 40 smaller in each dimension and
    // offset by 20.
    setSize(d.width-40, d.height-40);

    Point pt = parent.getLocation();
    setLocation(pt.x+20, pt.y+20);
  }

  // save the config to the configuration file
  private void writeConfig()
  {
    // Any answer other than Yes, including No, Cancel or closing the prompt, abandons the save.
    if (JOptionPane.showConfirmDialog(this, 
        "O.K. to overwrite " + midisetup.configfile + "? \n" +
        "(Restart JMTOrgan to use the new configuration)") 
              != JOptionPane.YES_OPTION)
        return;

    try 
    {
      // Overwrites the config file. A write failure is shown, and the dialog stays open with the
      // edits.
      PrintWriter out = new PrintWriter(midisetup.configfile);

      out.println("<?xml version=\"1.0\"?>");
      out.println("<jmtorgan>");

      out.println("<midi>");
      out.println("<input>"+midisetup.input+"</input>");
      out.println("<output>"+midisetup.output+"</output>");
      out.println("</midi>");

      out.println("<preset>");
      for (int i=0; i<banks.size(); i++) {
        PresetBank b = banks.get(i);
        out.println("<bank id=\""+b.banknr+'"'+" type="+'"'+b.type+'"'+">");
        out.println("<name>"+xmlEscape(b.name)+"</name>");
        // Only soundfont banks get a filename element.
        if (b.type.equals("soundfont"))
          out.println("<filename>"+xmlEscape(b.filename)+"</filename>");
        out.println("</bank>");
      }
      out.println("</preset>");

      out.println("<scales>");
      for (int i=0; i<scales.size(); i++) {
        Scale s = scales.get(i);
        // The id is the scale's position in the list, so reordering on the Scales tab changes ids.
        out.println("<scale id=\""+i+'"'+">");
        out.println("<name>"+xmlEscape(s.name)+"</name>");
        String sc = "";
        // Values are written as offsets from equal temperament, as the table shows them. Example:
        // stored 203.91 at j=2 is written as about 3.91. Each value is followed by a space,
        // including the last.
        for (int j=0; j<12; j++)  sc += (s.scale[j]-100*j) + " ";
        out.println("<values>"+sc+"</values>");
        out.println("</scale>");
      }
      out.println("</scales>");

      out.println("<pitches>");
      for (int i=0; i<pitches.size(); i++) {
        Pitch p = pitches.get(i);
        // Only pitches flagged isdefault carry the default attribute.
        if (p.isdefault)  
          out.println("<pitch default=\"true\">"+p.value+"</pitch>");
        else  
          out.println("<pitch>"+p.value+"</pitch>");
      }
      out.println("</pitches>");

      out.println("</jmtorgan>");
      out.close();
    } catch (Exception e) {
      Logger.writeln("error saving config: " + e);
      JOptionPane.showMessageDialog(this, "Error saving config: " + e, "JMTOrgan", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Reached only after a successful write; the catch returns before this.
    setVisible(false);
  }

  // escape XML special characters in element text
  private static String xmlEscape(String s)
  {
    // String.valueOf turns a null into the text "null" instead of throwing.
    String t = String.valueOf(s);
    // & is replaced first so the ampersands added by the later replacements are not escaped twice.
    // Quotes are left alone because the result is used only as element text.
    return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  // clone the configuration data, so we cane restore the original
  // if the user clicks the Reset button
  private void clonedata()
  {
    // Fresh lists on every call, so panes from an earlier call keep pointing at the old lists.
    banks = new ArrayList<PresetBank>();
    for (int i=0; i<origbanks.size(); i++)
      banks.add((PresetBank)origbanks.get(i).clone());

    pitches = new ArrayList<Pitch>();
    for (int i=0; i<origpitches.size(); i++)
      pitches.add((Pitch)origpitches.get(i).clone());

    scales = new ArrayList<Scale>();
    for (int i=0; i<origscales.size(); i++)
      scales.add((Scale)origscales.get(i).clone());

    midisetup = (MidiSetup)origmidisetup.clone();
  }

  private void createtabs()
  {
    // Clears the previous panes so a Reset does not add a second set of tabs.
    tabs.removeAll();

    msPane = new MidiSetupPane(midiMachine, midisetup);
    tabs.add(msPane, "Midi Setup");

    pbPane = new PresetBankPane(banks);
    tabs.add(pbPane, "Preset Banks");

    sPane = new ScalesPane(scales, scalachooser);
    tabs.add(sPane, "Scales");

    pPane = new PitchPane(pitches);
    tabs.add(pPane, "Pitches");
  }

  /**
   * Working copies: edited by the panes and written by writeConfig.
   */
  ArrayList<PresetBank> banks;
  ArrayList<Pitch> pitches;
  ArrayList<Scale> scales;
  MidiSetup midisetup;

  /**
   * Originals: read by clonedata to restore the working copies.
   */
  ArrayList<PresetBank> origbanks;
  ArrayList<Pitch> origpitches;
  ArrayList<Scale> origscales;
  MidiSetup origmidisetup;

  JTabbedPane tabs = null;
  MidiMachine midiMachine = null;
  MidiSetupPane msPane = null;
  PresetBankPane pbPane = null;
  ScalesPane sPane = null;
  PitchPane pPane = null;
  JFileChooser scalachooser;
}
