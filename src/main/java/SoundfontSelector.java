/*
 * A table cell editor that puts a borderless button in the cell. Clicking it opens a file chooser
 * filtered to .sf2 files, then ends editing with the chosen File as the cell's value.
 * getTableCellEditorComponent loads the cell's current File, actionPerformed replaces it from the
 * chooser and calls fireEditingStopped, and getCellEditorValue hands it back to the table. The
 * chooser is static: the first instance creates it and all later ones reuse it, so its state, such
 * as the current folder, carries over between edits.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellEditor;

// Selector for SoundFont files.
//
public class SoundfontSelector extends AbstractCellEditor
                         implements TableCellEditor,
                                    ActionListener {
  File currentFile;
  JButton button;
  JDialog dialog;
  protected static final String EDIT = "edit";
  static JFileChooser sfchooser = null;

  public SoundfontSelector() {
    button = new JButton();
    button.setActionCommand(EDIT);
    button.addActionListener(this);
    button.setBorderPainted(false);

    // Only the first instance builds the chooser; later ones find it already set.
    if (sfchooser == null)  createChooser();
  }

  //Handles events
  public void actionPerformed(ActionEvent e) {
    if (EDIT.equals(e.getActionCommand())) {
      // Preselects the cell's file so the chooser opens on it.
      if (currentFile != null)  sfchooser.setSelectedFile(currentFile);
      int ret = sfchooser.showOpenDialog(button);
      // On cancel, currentFile keeps the loaded value, so editing still stops, with the cell
      // unchanged.
      if (ret != JFileChooser.CANCEL_OPTION) {
        currentFile = sfchooser.getSelectedFile();
      }
      fireEditingStopped();
    }
  }

  //Returns the current file.
  public Object getCellEditorValue() {
    return currentFile;
  }

  //Implements the TableCellEditor interface.
  public Component getTableCellEditorComponent(JTable table,
                                               Object value,
                                               boolean isSelected,
                                               int row,
                                               int column) {
    // Assumes the cell holds a File or null.
    currentFile = (File)value;
    return button;
  }

  private void createChooser()
  {
    sfchooser = new JFileChooser();
    // The chooser starts in the working directory.
    sfchooser.setCurrentDirectory(new File("."));

    FileFilter filter = new FileFilter()
    {
      String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // i>0 gives a name like ".sf2" no extension, and i < length-1 does the same for a trailing
        // dot. Example: "Piano.SF2" yields "sf2", so matching ignores case.
        if (i > 0 &&  i < s.length() - 1) 
          ext = s.substring(i+1).toLowerCase();
        return ext;
      }
    
      public boolean accept(File f) {
        // Directories are accepted so the user can browse into them.
        if (f.isDirectory())  return true;
        String extension = getExtension(f);
        if (extension!=null  &&  extension.equals("sf2"))  return true;
        return false;
      }
    
      public String getDescription() { return "SoundFont files"; }
    };
    
    sfchooser.setFileFilter(filter);
  }
}
