/*
 * One spine cell for the print setup grid: a title label across the top and an editable, centred,
 * wrapping text area below it holding the spine text. The children carry FormData, so the caller
 * must give this composite a FormLayout.
 */
package com.lm.catalogue.newedit.print;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SpineComposite extends Composite{
	private Text txtSpine;
	private Label labTitle;
	public SpineComposite(Composite parent, int style){
		super(parent, style);
		createContents();
	}
	private void createContents(){
		labTitle = new Label(this, SWT.NONE);
		FormData fd_labTitle = new FormData();
		fd_labTitle.right = new FormAttachment(100, -5);
		// The label takes the band from 5 to 25 pixels down; the text area starts at 25 and fills
		// the rest, less a 5-pixel margin.
		fd_labTitle.bottom = new FormAttachment(0, 25);
		fd_labTitle.top = new FormAttachment(0, 5);
		fd_labTitle.left = new FormAttachment(0, 5);
		labTitle.setLayoutData(fd_labTitle);
		labTitle.setFont(Config.getTheme().getFontText());
		
		txtSpine = new Text(this, SWT.MULTI | SWT.WRAP | SWT.CENTER);
		FormData fd_txtSpine = new FormData();
		fd_txtSpine.right = new FormAttachment(100, -5);
		fd_txtSpine.bottom = new FormAttachment(100, -5);
		fd_txtSpine.top = new FormAttachment(0, 25);
		fd_txtSpine.left = new FormAttachment(0, 5);
		txtSpine.setLayoutData(fd_txtSpine);
		txtSpine.setBackground(Config.getTheme().getBgText());
		txtSpine.setFont(Config.getTheme().getFontText());
		
		ConfigGui.setControlProperties(this);
		
		
	}
	
	public void setTitle(String text) {
		// Titles longer than 17 characters become the first 15 plus "...", so a 20-character title
		// shows as 18 characters; a null title throws.
		if (text.length()>17)
			text = text.substring(0, 15) + "...";
		labTitle.setText(text);
	}
	
	public void setSpine(String text) {
		txtSpine.setText(text);
	}
	
	public String getSpine() {
		return txtSpine.getText().toString();
	}
}
