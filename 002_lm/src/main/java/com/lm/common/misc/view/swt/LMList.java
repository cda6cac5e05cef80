/*
 * Wraps an SWT List and keeps a parallel data list, so the widget's item at index i pairs with
 * data.get(i). The same four enable and visibility lists as in LMButton are applied by
 * clickRelativeUpdate, which nothing here calls on selection.
 */
package com.lm.common.misc.view.swt;

import com.lm.common.config.ConfigGui;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class LMList extends ALMControl {
	
	private ArrayList<ALMControl> enableOnClick;
	private ArrayList<ALMControl> disableOnClick;
	private ArrayList<ALMControl> visibleOnClick;
	private ArrayList<ALMControl> invisibleOnClick;
	
	protected List list;
	/**
	 * Stays index-aligned with the widget only while items change through add, remove and
	 * removeAll; editing the raw list through getControl breaks the pairing.
	 */
	protected ArrayList<Object> data;
	
	protected SelectionListener selectionListener = null;
	
	public LMList(Composite parent, int style) {
		list = new List(parent, style);
		
		data = new ArrayList<>();
		
		control = list;
		
		enableOnClick = new ArrayList<>();
		disableOnClick = new ArrayList<>();
		visibleOnClick = new ArrayList<>();
		invisibleOnClick = new ArrayList<>();
		
		ConfigGui.setControlProperties(control);
	}
	
	/**
	 * Keeps one listener: a new one first removes the previously stored listener.
	 */
	public void addSelectionListener(SelectionListener selectionListener) {
		if(this.selectionListener != null) {
			list.removeSelectionListener(this.selectionListener);
		}
		this.selectionListener = selectionListener;
		list.addSelectionListener(selectionListener);
	}
	
	public void add(String listString, Object listObject){
		list.add(listString);
		data.add(listObject);
	}
	
	public int getItemCount(){
		return list.getItemCount();
	}
	
	public int getSelectionIndex(){
		return list.getSelectionIndex();
	}
	
	public String getText(int index){
		return list.getItem(index);
	}
	
	/**
	 * The index must lie in 0..size-1, or ArrayList throws IndexOutOfBoundsException; check that
	 * getSelectionIndex is not -1 before passing it.
	 */
	public Object getData(int index){
		return data.get(index);
	}
	
	public void remove(int index){
		list.remove(index);
		data.remove(index);
	}
	
	public void removeAll(){
		list.removeAll();
		data.clear();
	}
	
	public void addClickEnable(ALMControl control)
	{
		enableOnClick.add(control);
	}
	
	public void addClickDisable(ALMControl control)
	{
		disableOnClick.add(control);
	}
	
	public void addClickVisible(ALMControl control)
	{
		visibleOnClick.add(control);
	}
	
	public void addClickInvisible(ALMControl control)
	{
		invisibleOnClick.add(control);
	}
	
	public void clearClickEnable()
	{
		enableOnClick.clear();
	}
	
	public void clearClickDisable()
	{
		disableOnClick.clear();
	}
	
	public void clearClickVisible()
	{
		visibleOnClick.clear();
	}
	
	public void clearClickInvisible()
	{
		invisibleOnClick.clear();
	}
	
	/**
	 * The order is enable, disable, show, hide, so for a control placed in two of the lists the
	 * later list wins.
	 */
	public void clickRelativeUpdate()
	{
		for(int i = 0; i < enableOnClick.size(); i++)
		{
			enableOnClick.get(i).setEnabled(true);
		}
		for(int i = 0; i < disableOnClick.size(); i++)
		{
			disableOnClick.get(i).setEnabled(false);
		}
		for(int i = 0; i < visibleOnClick.size(); i++)
		{
			visibleOnClick.get(i).setVisible(true);
		}
		for(int i = 0; i < invisibleOnClick.size(); i++)
		{
			invisibleOnClick.get(i).setVisible(false);
		}
	}
	
}
