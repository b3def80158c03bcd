/*
 * Edits a caller-owned list of Pitch entries in place through a two-column table, showing the A
 * pitch in Hz and a default flag, with buttons that add, move and remove rows. Each action first
 * changes the list, then calls fireTableDataChanged so the table rereads all rows from the model,
 * then reselects the row that was touched. The list must hold at least one entry when the panel is
 * built, since row 0 is selected at once.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class PitchPane extends JPanel
{
	private final ArrayList<Pitch> pitches;
	
	// table data model
	private final AbstractTableModel dataModel;
	private final JTable table;

	public PitchPane(ArrayList<Pitch> pitches)
	{
		this.pitches = pitches;
		
		setLayout(new BorderLayout());
		
		JPanel top = new JPanel();
		// add pitch buttom
		JButton addbutton = new JButton("Add Pitch");
		top.add(addbutton);
		// The listeners use dataModel and table, which are assigned later in this constructor;
		// they run only on clicks, after both are set.
		addbutton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ev)
					{
						Pitch np = new Pitch();
						pitches.add(np);
						dataModel.fireTableDataChanged();
						// The new entry holds 440 Hz and is not the default; it is appended, so
						// the last row is selected.
						table.setRowSelectionInterval(pitches.size()-1, pitches.size()-1); 
					}
				});
		// move pitch up button
		JButton upbutton = new JButton("Move Up");
		top.add(upbutton);
		upbutton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ev)
					{
						// get selected pitch
						int row = table.getSelectedRow();
						// A row of -1 (no selection) or 0 (already at the top) leaves the list
						// unchanged.
						if (row <= 0) return;
						Pitch pitch = pitches.get(row);
						pitches.remove(row);
						pitches.add(row-1, pitch);
						// update model
						dataModel.fireTableDataChanged();
						// set selection
						table.setRowSelectionInterval(row-1, row-1); 
					}
				});
		// move pitch down button
		JButton downbutton = new JButton("Move Down");
		top.add(downbutton);
		downbutton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ev)
					{
						// get selected pitch
						int row = table.getSelectedRow();
						// The last row cannot move down; with 3 entries only rows 0 and 1 pass
						// this check.
						if (row < 0 || row >= pitches.size()-1) return;
						Pitch pitch = pitches.get(row);
						pitches.remove(row);
						pitches.add(row+1, pitch);
						// update model
						dataModel.fireTableDataChanged();
						// set selection
						table.setRowSelectionInterval(row+1, row+1); 
					}
				});
		// remove pitch button
		JButton delbutton = new JButton("Remove Pitch");
		top.add(delbutton);
		delbutton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ev)
					{
						// The last entry is never removed; it is reset to 440 Hz and marked
						// default, so the list stays non-empty.
						if (pitches.size() <= 1) 
						{
							pitches.get(0).value = 440;
							pitches.get(0).isdefault = true;
							dataModel.fireTableDataChanged();
							return;
						}
						int row = table.getSelectedRow();
						if (row < 0) return;
						pitches.remove(row);
						// update table
						dataModel.fireTableDataChanged();
						// reset selection
						if (row >= pitches.size()) row--;
						// When the removed row was the last one, the selection has stepped back
						// one: removing row 2 of 3 selects row 1.
						table.setRowSelectionInterval(row, row); 
					}
				});		
		add(top, BorderLayout.NORTH);
		
		// table
		
		dataModel = new AbstractTableModel() {
			public int getColumnCount() { return 2; }
			public int getRowCount() { return pitches.size();}
			
			public String getColumnName(int col) 
			{ 
				if (col == 0) return "Pitch for A in Hz";
				return "Default";
			}

			public Class<?> getColumnClass(int col) 
			{ 
				if (col== 0) return Double.class;
				return Boolean.class;
			}

			public Object getValueAt(int row, int col) 
			{
				if (col == 0) return pitches.get(row).value;
				return pitches.get(row).isdefault;
			}
			
			public void setValueAt(Object value, int row, int col) 
			{
				// The first column's class is Double, so the table's editor hands in a Double
				// here.
				if (col == 0) pitches.get(row).value = (Double)value;
				// The Boolean passed in is ignored: unchecking a box also leaves that row as the
				// default, so after any edit here only this row is marked.
				if (col == 1) 
				{
					// clear all other entries first
					for (int r = 0; r < pitches.size(); r++)
					pitches.get(r).isdefault = false;
					// set selected pitch to default
					pitches.get(row).isdefault = true;
					fireTableDataChanged();
				}
			}
			
			public boolean isCellEditable(int row, int col) { return true; }
		};
		
		table = new JTable(dataModel);

		// select first entry
		table.setRowSelectionInterval(0,0);

		TableColumn column = table.getColumnModel().getColumn(0); 
		column.setMaxWidth(120);
		column = table.getColumnModel().getColumn(1); 
		column.setMaxWidth(60);
		
		JScrollPane scrolltable = new JScrollPane(table);
		add(scrolltable, BorderLayout.CENTER);
		
		
		JTextArea txt = new JTextArea("Manage predefined pitches. Only one pitch can be set to default.");
		txt.setLineWrap(true);
		txt.setWrapStyleWord(true);
		txt.setEditable(false);
		txt.setForeground(Color.BLUE);
		add(txt, BorderLayout.PAGE_END);
	}

}
