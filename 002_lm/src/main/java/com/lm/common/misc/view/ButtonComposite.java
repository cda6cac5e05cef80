/*
 * Builds a bar of bold flat buttons anchored to the right edge of a FormLayout composite, wrapping
 * to a new row after a fixed count. Each addButton call works out the next slot from the running
 * counter x, the per-row maximum and fixed width, height and gap, then records the button in
 * buttonlist. The other methods find buttons by their exact text, including the mnemonic
 * ampersand, to enable them or swap an Activate/Deactivate label.
 */
package com.lm.common.misc.view;

import com.lm.common.config.Config;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ButtonComposite extends Composite {

	private Button btn;  
	public ArrayList<Button> buttonlist = new ArrayList<Button>();
	private int width = 0;
	private int height = 24;
	private int offset = 5;
	/**
	 * 1-based position of the next button. It rises once per addButton and is never reset.
	 */
	private int x = 1;
	/**
	 * Buttons per row. It must be nonzero, because addButton takes x modulo it.
	 */
	private int maxBtn = 0;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param btnMax 
	 * @param widthBtn 
	 */
	public ButtonComposite(Composite parent, int style, int btnMax, int widthBtn) {
		super(parent, style);
		this.maxBtn = btnMax;
		this.width = widthBtn;
		this.setLayout(new FormLayout());
		this.setBackground(Config.getTheme().getBgBase());
	}

	public void addButton(String title, SelectionListener listener)
	{
		btn = new Button(this, SWT.FLAT);
		btn.setText(title);
		
		// Buttons are placed from right to left, starting a new row after maxBtn buttons.
		int right = -(((x-1)%maxBtn+1)*offset) - (((x-1)%maxBtn+1)-1)*width;
		// Column c = (x-1)%maxBtn+1 counts from the right edge. With maxBtn 3, width 80 and offset
		// 5, x=4 gives c=1, right=-5, left=-85, row ceil(4/3)=2, top=5+29=34 and bottom=58.
		int left = -(((x-1)%maxBtn+1)*offset) - (((x-1)%maxBtn+1))*width;
		int top = offset + (int)Math.ceil((x)/((maxBtn+0.0)) -1)*(height+offset);
		int bottom = (offset+height) * (int)Math.ceil((x)/((maxBtn+0.0) ));		
		
		FormData fd_btn = new FormData();
		fd_btn.top = new FormAttachment(0, top);
		fd_btn.bottom = new FormAttachment(0, bottom);
		// Negative offsets from 100% make the slots grow leftward from the right edge.
		fd_btn.right = new FormAttachment(100,right);
		fd_btn.left = new FormAttachment(100,left);
		
		
		btn.setLayoutData(fd_btn);
		btn.setFont(Config.getTheme().getFontBold());

		// A null listener leaves the button without a handler.
		if(listener!=null)
			this.btn.addSelectionListener(listener);
		
		this.buttonlist.add(this.btn);
		x = x +1;
	}

	/**
	 * 
	 * @param title
	 * @param enableEditBtn
	 */
	public void setEnableBtn(String title, boolean enableEditBtn)
	{
		// The title must match exactly, including the & mnemonic, and every button with that text
		// changes.
		for (int i = 0; i < buttonlist.size(); i++) {
			if(buttonlist.get(i).getText().equals(title))
			{
				buttonlist.get(i).setEnabled(enableEditBtn);
			}
		}
	}

	/**
	 * Relabels Deactivate buttons as Activate. It does nothing when no button has that label.
	 */
	public void setActivate() {
		for (int i = 0; i < buttonlist.size(); i++) {
			if(buttonlist.get(i).getText().equals("De&activate"))
			{
				buttonlist.get(i).setText("&Activate");
			}
		}
	}

	/**
	 * Reverse of setActivate. It turns Activate labels back into Deactivate.
	 */
	public void setDeActivate() {
		for (int i = 0; i < buttonlist.size(); i++) {
			if(buttonlist.get(i).getText().equals("&Activate"))
			{
				buttonlist.get(i).setText("De&activate");
			}
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
