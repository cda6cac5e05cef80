/*
 * Wraps a CCombo whose items come from a list of display strings, optionally pairing each with a
 * data object stored on the widget under that string as its key.
 */
package com.lm.common.misc.view.swt;

import com.lm.common.config.ConfigGui;

import java.util.ArrayList;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class LMCombo extends ALMControl {
	
	protected CCombo combo;
	private ArrayList<String> displays;
	private boolean hasdata = false;
	
	protected SelectionListener selectionListener = null;
	
	public LMCombo(Composite parent, int style, ArrayList<String> displays, ArrayList<Object> data, int selection) {
		combo = new CCombo(parent, style);
		control = combo;
		this.displays = new ArrayList<>();
		setData(displays, data, selection);
		ConfigGui.setControlProperties(control);
	}
	
	public void addSelectionListener(SelectionListener selectionListener) {
		if(this.selectionListener != null) {
			combo.removeSelectionListener(this.selectionListener);
		}
		this.selectionListener = selectionListener;
		combo.addSelectionListener(selectionListener);
	}
	
	/**
	 * A null displays list changes nothing but the hasdata flag. Otherwise data, when given, must
	 * have at least as many entries as displays, and duplicate display strings share one key, so
	 * the later entry's data wins. A selection outside 0..size-1, such as -1, leaves nothing
	 * selected.
	 */
	public void setData(ArrayList<String> displays, ArrayList<Object> data, int selection)
	{
		hasdata = data != null;
		if(displays != null)
		{
			this.displays.clear();
			combo.removeAll();
			for(int i = 0; i < displays.size(); i++)
			{
				String display = displays.get(i);
				this.displays.add(display);
				combo.add(display);
				if(hasdata)
				{
					combo.setData(display, data.get(i));
				}
			}
			if(selection > -1 && selection < displays.size())
			{
				combo.select(selection);
			}
		}
	}
	
	public String getText()
	{
		return combo.getText();
	}
	
	public int getSelectionIndex()
	{
		return combo.getSelectionIndex();
	}
	
	/**
	 * Looks the data up by the current text, so typed text that matches no item finds no entry.
	 */
	public Object getData()
	{
		return combo.getData(combo.getText());
	}
	
	/**
	 * Selects the first exact match only; with no match the current selection is kept.
	 */
	public void findSelect(String text)
	{
		for(int i = 0; i < displays.size(); i++)
		{
			if(displays.get(i).equals(text))
			{
				combo.select(i);
				break;
			}
		}
	}
	
	public void select(int index)
	{
		combo.select(index);
	}

}
