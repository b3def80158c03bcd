/*
 * Shows the caller's list of 12-tone scales in an editable table, with buttons above it and a
 * read-only hint below. Each button changes the shared list, calls fireTableDataChanged so the
 * table re-reads its rows, then selects the row that was added or moved. Pitch values are stored
 * as absolute cents, but the table shows and accepts offsets from equal temperament: column c
 * subtracts 100*(c-1) on display and adds it back on edit. Edits go straight into the list passed
 * in, with no separate commit step.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

public class ScalesPane extends JPanel
{
  public ScalesPane(final ArrayList<Scale> scales, final JFileChooser scalachooser)
  {
    this.scales = scales;
    this.scalachooser = scalachooser;
    setLayout(new BorderLayout());

    JPanel p = new JPanel();
    final JButton addbutton = new JButton("Add Scale");
    p.add(addbutton);
    // The listeners use dataModel and table, which are only assigned further down this
    // constructor; this works because a click can only happen after construction has finished.
    addbutton.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        Scale s = Scale.getDefault();
        scales.add(s);
        dataModel.fireTableDataChanged();
        // The new scale is appended, so its row is size-1, and it is selected right away.
        table.setRowSelectionInterval(scales.size()-1, scales.size()-1);
      }
    });

    final JButton importbutton = new JButton("Import Scala");
    p.add(importbutton);
    importbutton.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        int ret = scalachooser.showOpenDialog(ScalesPane.this);
        if (ret == JFileChooser.CANCEL_OPTION)  return;
        ScalaFile sf = new ScalaFile(scalachooser.getSelectedFile());
        // A null name from ScalaFile is taken as an unreadable file, and nothing is added.
        if (sf.name == null)  return;

        Scale s = Scale.getDefault();
        s.name = sf.name;
        // At most 12 pitches are copied. If the file has fewer, the remaining entries keep the
        // default scale's values, and any pitches past the twelfth are dropped.
        for (int i=0; i<12; i++)
          if (i < sf.scale.length)
            s.scale[i] = sf.scale[i];
        scales.add(s);
        dataModel.fireTableDataChanged();
        table.setRowSelectionInterval(scales.size()-1, scales.size()-1);
      }
    });

    final JButton upbutton = new JButton("Move Up");
    p.add(upbutton);
    upbutton.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        int idx = table.getSelectedRow();
        // -1 means nothing is selected and 0 is already the top row. Example: idx 3 is removed and
        // reinserted at 2, and the selection follows it.
        if (idx <= 0)  return;
        Scale s = scales.get(idx);
        scales.remove(idx);
        scales.add(idx-1, s);
        dataModel.fireTableDataChanged();
        table.setRowSelectionInterval(idx-1, idx-1);
      }
    });

    final JButton downbutton = new JButton("Move Down");
    p.add(downbutton);
    downbutton.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        int idx = table.getSelectedRow();
        // The last row cannot move down. With 5 scales, idx 4 returns here.
        if (idx < 0  ||  idx >= scales.size()-1)  return;
        Scale s = scales.get(idx);
        scales.remove(idx);
        scales.add(idx+1, s);
        dataModel.fireTableDataChanged();
        table.setRowSelectionInterval(idx+1, idx+1);
      }
    });

    final JButton delbutton = new JButton("Remove Scale");
    p.add(delbutton);
    delbutton.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        // A lone scale is reset to the default instead of being removed.
        if (scales.size() <= 1)
        {
          scales.set(0,Scale.getDefault());
          dataModel.fireTableDataChanged();
        }
        else
        {
          int idx = table.getSelectedRow();
          if (idx < 0)  return;
          scales.remove(idx);
          dataModel.fireTableDataChanged();
          // Removing the last row leaves idx equal to the new size, so the selection steps back
          // one. Example: 4 rows, remove idx 3, size becomes 3, idx becomes 2.
          if (idx >= scales.size())  idx--;
          table.setRowSelectionInterval(idx, idx);
        }
      }
    });

    add(p, BorderLayout.NORTH);

    dataModel = new AbstractTableModel() 
    {
      // One name column plus 12 pitch columns, C through B.
      public int getColumnCount() { return 13; }
      public int getRowCount() { 
        return scales.size();
      }
      public String getColumnName(int col) 
      {
        if (col==0)  return "Name";
        return PITCHNAME[col-1];
      }
      public Class<?> getColumnClass(int c) 
      {
        if (c==0)  return String.class;
        return Double.class;
      }
      public Object getValueAt(int row, int col) 
      {
        if (col==0)  return scales.get(row).name;
        else  
          return (Math.round((scales.get(row).scale[col-1] - 100*(col-1))*1000.0))/1000.0;
      }
      // Inverse of getValueAt: typing 3.91 in column D stores 203.91.
      public void setValueAt(Object value, int row, int col) 
      {
        if (col==0)  
        { String s = (String)value; 
          // An empty name is ignored, and the previous name stays.
          if (s.length() > 0) scales.get(row).name = s; }
        else  
        { scales.get(row).scale[col-1] = ((Double)value + 100*(col-1)); }
      }
      public boolean isCellEditable(int row, int col) { return true; }
    };
    table = new JTable(dataModel);
    // Fixed widths with resizing off make the 13 columns scroll sideways in the JScrollPane
    // instead of being squeezed.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.getColumnModel().getColumn(0).setPreferredWidth(100);
    for (int c=1; c<=12; c++)
      table.getColumnModel().getColumn(c).setPreferredWidth(60);
    add(new JScrollPane(table), BorderLayout.CENTER);

    final JTextArea remarks = new JTextArea("Manage scales. Values are in cents. Only 12-tone scales can be entered.");
    remarks.setLineWrap(true);
    remarks.setWrapStyleWord(true);
    remarks.setEditable(false);
    remarks.setForeground(Color.blue);
    add(remarks, BorderLayout.PAGE_END);
  }

  private final ArrayList<Scale> scales;
  private final AbstractTableModel dataModel;
  private final JTable table;
  private final JFileChooser scalachooser;

  /**
   * Index i labels table column i+1 and matches scale[i].
   */
  private static final String[] PITCHNAME =  { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "Bb", "B" };
}
