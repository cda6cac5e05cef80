/*
 * Wraps an SWT Button and keeps four lists of other wrappers whose enabled or visible state
 * clickRelativeUpdate switches. Only one selection listener is held at a time, and
 * clickRelativeUpdate is not tied to selection here, so subclasses or callers decide when it runs.
 */
package com.lm.common.misc.view.swt;

import com.lm.common.config.ConfigGui;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class LMButton extends ALMControl{
	
	private ArrayList<ALMControl> enableOnClick;
	private ArrayList<ALMControl> disableOnClick;
	private ArrayList<ALMControl> visibleOnClick;
	private ArrayList<ALMControl> invisibleOnClick;
	
	protected Button button;
	
	protected SelectionListener selectionListener = null;
	
	public LMButton(Composite parent, int style, String buttonText, Image buttonImage) {
		button = new Button(parent, style);
		control = button;
		if(buttonText != null) {
			setText(buttonText);
		}
		if(buttonImage != null) {
			setImage(buttonImage);
		}
		enableOnClick = new ArrayList<>();
		disableOnClick = new ArrayList<>();
		visibleOnClick = new ArrayList<>();
		invisibleOnClick = new ArrayList<>();
		
		ConfigGui.setControlProperties(control);
	}
	
	/**
	 * Replaces rather than adds: the stored listener is removed first, so at most one listener set
	 * through this method is active.
	 */
	public void addSelectionListener(SelectionListener selectionListener) {
		if(this.selectionListener != null) {
			button.removeSelectionListener(this.selectionListener);
		}
		this.selectionListener = selectionListener;
		button.addSelectionListener(selectionListener);
	}
	
	public void setSelection(boolean selected)
	{
		button.setSelection(selected);
	}
	
	public boolean getSelection()
	{
		return button.getSelection();
	}
	
	public String getText()
	{
		return button.getText();
	}
	
	public void setText(String text)
	{
		button.setText(text);
	}
	
	public void setImage(Image image)
	{
		button.setImage(image);
	}
	
	/**
	 * The target's state changes only when clickRelativeUpdate runs; adding it here applies
	 * nothing yet.
	 */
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
	 * Applies the lists in the fixed order enable, disable, show, hide, so a control in both
	 * enable and disable ends disabled, and one in both show and hide ends hidden. Empty lists
	 * leave their controls alone.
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
