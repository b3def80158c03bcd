/*
 * Edits the PresetBank list passed in, in place, through a four-column table of bank number, name,
 * type and file, with buttons to add, reorder and remove banks. Each button changes the list
 * directly, fires fireTableDataChanged and reselects the affected row so the selection follows the
 * bank. Switching a bank's type resets its filename. The file cell is editable only for
 * "soundfont" banks and is edited with SoundfontSelector. The constructor selects row 0, so the
 * list must hold at least one bank.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class PresetBankPane extends JPanel
{
	private final ArrayList<PresetBank> banks;
	private final AbstractTableModel dataModel;
	private final JTable table;
	
	public PresetBankPane(final ArrayList<PresetBank> pbanks)
	{
		this.banks = pbanks;
		
		setLayout(new BorderLayout());
		
		JPanel	pp = new JPanel();
		JButton butadd = new JButton("Add Bank");
		pp.add(butadd);
		// The listeners use dataModel and table, which are assigned further down; this works
		// because the listeners only run on clicks after the constructor has finished.
		butadd.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					PresetBank	bn = new PresetBank();
					bn.name = "Name";
					bn.type = "default";
					bn.filename = "";
					bn.f = null;						
					banks.add(bn);
					dataModel.fireTableDataChanged();	
					// The new bank is last, so its row is size-1; with 3 banks before the click,
					// row 3 is selected.
					table.setRowSelectionInterval(banks.size()-1,banks.size()-1);
				}
			}
		);
		
		JButton butup = new JButton("Move Up");
		pp.add(butup);
		butup.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int row = table.getSelectedRow();
					// This one test covers both no selection (-1) and the top row. Example: row 2
					// is removed and put back at index 1, and the selection moves to row 1.
					if (row <= 0)
						return;
					
					PresetBank	bn = banks.get(row);
					banks.remove(row);
					banks.add(row-1,bn);
					dataModel.fireTableDataChanged();
					table.setRowSelectionInterval(row-1,row-1);
				}
			}
		);
		
		JButton butdown = new JButton("Move Down");
		pp.add(butdown);
		butdown.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int row = table.getSelectedRow();
					if (row < 0)
						return;
					
					// The last row cannot move down. For 4 banks, row 3 returns here, and row 1
					// swaps with row 2.
					if (row >= banks.size()-1)
						return;
					
					PresetBank	bn = banks.get(row);
					banks.remove(row);
					banks.add(row+1,bn);
					dataModel.fireTableDataChanged();
					table.setRowSelectionInterval(row+1,row+1);
				}
			}
		);	
		
		JButton butremove = new JButton("Remove Bank");
		pp.add(butremove);
		butremove.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The last remaining bank is not removed. It is reset to the default "Midi
					// Default" entry instead, so the list, and the table's row 0, never become
					// empty through this button.
					if (banks.size() <= 1)
					{
						banks.get(0).banknr = 0;
						banks.get(0).name = "Midi Default";
						banks.get(0).type = "default";
						banks.get(0).filename = "";
						banks.get(0).f = null;
						dataModel.fireTableDataChanged();	
						return;
					}
					
					//remove selected bank
					int row = table.getSelectedRow();
					if (row < 0)
						return;
					banks.remove(row);
					dataModel.fireTableDataChanged();
					// Removing the last row leaves the selection one past the end. Example: with 3
					// banks, removing row 2 leaves 2 banks, so row 1 is selected.
					if (row >= banks.size())
						row--;
					table.setRowSelectionInterval(row,row);
				}
			}
		);
		add(pp,BorderLayout.NORTH);
	
		dataModel = new AbstractTableModel() {
			public int getColumnCount() { return 4; }
			public int getRowCount() { return banks.size();}
			public String getColumnName(int col) {
				if (col == 0)
					return "Bank Nr";
				if (col == 1)
					return "Name";
				if (col == 2)
					return "Type";
				return "Filename";
			}
			public Class<?> getColumnClass(int col) {
				if (col == 0)
					return Integer.class;
				if (col == 1)
					return String.class;
				if (col == 2)
					return String.class;
				return File.class;
			}
			public Object getValueAt(int row, int col) {
				if (col == 0)
					return banks.get(row).banknr;
				if (col ==  1)
					return banks.get(row).name;
				if (col ==  2)
					return banks.get(row).type;
				// The File for column 3 is built from filename on first read and cached in pb.f.
				// An empty filename gives new File("").
				PresetBank	pb = banks.get(row);
				if (pb.f == null)
					pb.f = new File(pb.filename);
				return pb.f;
			}
			
			public void setValueAt(Object val,int row,int col)
			{
				if (col == 0)
				{
					// Negative bank numbers are ignored and the old value is kept.
					int newvalue = ((Integer) val).intValue();
					if (newvalue >= 0)
						banks.get(row).banknr = newvalue;
				}
				if (col == 1)
				{
					String newname = (String) val;
					// An empty name is ignored, so a bank always keeps a non-empty name once it
					// has one.
					if (newname.length() > 0)
						banks.get(row).name = newname;
				}
				if (col == 2)
				{
					PresetBank	bn = banks.get(row);
					String newvalue = (String)val;
					// Picking the type a bank already has returns at once, so its chosen file is
					// kept.
					if (bn.type.equals(newvalue))
						return;
					bn.type = newvalue;
					if (newvalue.equals("default"))
					{
						bn.filename = "";
						bn.f = null;
						this.fireTableDataChanged();
					}
					else
					{
						// "select" is a placeholder filename that stays until a file is chosen in
						// column 3.
						bn.filename = "select";
						bn.f = new File(bn.filename);
						this.fireTableDataChanged();
					}
				}
				if (col == 3)
				{
					// A null file clears filename to the empty string, which PresetTree treats as
					// a default bank.
					banks.get(row).f = (File) val;
					if (val != null)
						banks.get(row).filename = ((File)val).getAbsolutePath();
					else
						banks.get(row).filename = "";
				}
			}
			
			@Override
			public boolean isCellEditable(int row, int col) {
				if (col != 3)
					return true;
				
				PresetBank	bn = banks.get(row);
				
				// Only the exact lowercase "soundfont" makes the file cell editable. Any other
				// type string keeps it read-only.
				if (bn.type.equals("soundfont"))
					return true;
				else
					return false;
			}
		};

		table = new JTable(dataModel);
		// setRowSelectionInterval throws IllegalArgumentException if the list passed in is empty.
		table.setRowSelectionInterval(0, 0);
		// Column 3 reports File.class, so this editor is the one used for the filename cells.
		table.setDefaultEditor(File.class,new SoundfontSelector());
		table.getColumnModel().getColumn(0).setMaxWidth(60);
		
		TableColumn	typecolumn = table.getColumnModel().getColumn(2);//bank type
		typecolumn.setMaxWidth(80);
        //Set up the editor for the type cells.
        JComboBox combo = new JComboBox();
        combo.addItem("default");
        combo.addItem("soundfont");
        // Typing in the type cell is replaced by a choice of the two strings that setValueAt and
        // isCellEditable test for.
        typecolumn.setCellEditor(new DefaultCellEditor(combo));
		
		add(new JScrollPane(table), BorderLayout.CENTER);
		
		JTextArea ta = new JTextArea("Manage preset banks. The bank number refers to the bank into which the soundfont has been loaded on your soundcard.");
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setEditable(false);
		ta.setForeground(Color.BLUE);
        add(ta, BorderLayout.PAGE_END);
	}
}
