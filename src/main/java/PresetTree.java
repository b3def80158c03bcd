/*
 * Builds a Swing tree whose root "Presets" has one child per bank and one Preset leaf per sound. A
 * bank with an empty filename lists the MidiDefault names. Any other bank reads its soundfont
 * through Sf2File and lists every preset of every soundfont bank, adding the bank's banknr to each
 * soundfont bank number.
 */
import Soundfont.Sf2File;
import Soundfont.SfPreset;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

public class PresetTree extends DefaultMutableTreeNode {

	public PresetTree()
	{
		super("Presets");
	}
	public PresetTree(ArrayList<PresetBank> banks)
	{
		super("Presets");
		for (int i = 0; i < banks.size(); i++)
		{
			PresetBank	bn = banks.get(i);
			addBank(bn.banknr,bn.name,bn.filename);
			
		}
	}
	
	public void addBank(int bank,String bankname,String file)
	{
		if ("".equals(file)) //no soundfont file: default bank
		{
			//default soundfont
			DefaultMutableTreeNode	node = new DefaultMutableTreeNode(bankname);
			add(node);

			// A default preset's number is its index in MidiDefault.PRESETS, so the first name is
			// preset 0.
			for (int i = 0; i < MidiDefault.PRESETS.length; i++)
			{
				DefaultMutableTreeNode pnode = new DefaultMutableTreeNode(new Preset(bank,i,MidiDefault.PRESETS[i]));
				node.add(pnode);
			}		

		}
		else
		{
			Sf2File	sf2file = null;
			
			try
			{
				sf2file = new Sf2File(file);
				sf2file.process();
				sf2file.close();
			}
			catch(Exception e)
			{
				// When the file cannot be read, it is closed and no node is added for this bank.
				try { if (sf2file != null) sf2file.close(); } catch (Exception ce) {}
				// The null here makes the check below skip the bank.
				sf2file = null;
			}
			
			if (sf2file != null)
			{
				DefaultMutableTreeNode	node = new DefaultMutableTreeNode(bankname);
				add(node);
				Iterator<Integer>	bankit = sf2file.getBanks();
				while (bankit.hasNext())
				{
					Integer bnk = bankit.next();
					Iterator<SfPreset>	presetit = sf2file.getPresets(bnk);
					while (presetit.hasNext())
					{
						SfPreset pre = presetit.next();
						// Example: a bank with banknr 2 whose soundfont holds a preset in
						// soundfont bank 1 gives a Preset with bank 3.
						DefaultMutableTreeNode pnode = new DefaultMutableTreeNode(new Preset(bank+pre.getBank(),pre.getPreset(),pre.getName()));
						node.add(pnode);
					}
				}
				
			}
		}
			
	}
	

}
