/*
 * A composite shows a record title in a label above a centred, wrapping, multi-line text field
 * that holds editable spine label text. setSpine and getSpine move that text in and out. Its
 * children use FormData, so the parent must give this composite a FormLayout, as
 * SpinePrintSetupDialog does.
 */
package com.lm.common.recordmanager.recordbrowser.print;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SpineComposite extends Composite {
	private Text txtSpine;
	private Label labTitle;
	
	public SpineComposite(Composite parent, int style) {
		super(parent, style);
		createContents();
	}

	private void createContents() {
		
		labTitle = new Label(this, SWT.NONE);
		final FormData fd_labTitle = new FormData();
		fd_labTitle.right = new FormAttachment(100, -5);
		fd_labTitle.bottom = new FormAttachment(0, 25);
		fd_labTitle.top = new FormAttachment(0, 5);
		fd_labTitle.left = new FormAttachment(0, 5);
		labTitle.setLayoutData(fd_labTitle);
		labTitle.setFont(Config.getTheme().getFontText());
		
		// The text field fills the area from 25 px down to 5 px above the bottom, directly under
		// the 20 px-tall title label.
		txtSpine = new Text(this, SWT.CENTER | SWT.WRAP | SWT.MULTI);
		final FormData fd_txtSpine = new FormData();
		fd_txtSpine.right = new FormAttachment(100, -5);
		fd_txtSpine.bottom = new FormAttachment(100, -5);
		fd_txtSpine.top = new FormAttachment(0, 25);
		fd_txtSpine.left = new FormAttachment(0, 5);
		txtSpine.setLayoutData(fd_txtSpine);
		txtSpine.setBackground(Config.getTheme().getBgText());
		txtSpine.setFont(Config.getTheme().getFontText());
		
		ConfigGui.setControlProperties(this);
	}
	
	public void setTitle(String text){
		// A title longer than 17 characters is cut to its first 15 plus "...", so a 20-character
		// title shows as 18 characters.
		if(text.length() > 17){
			text = text.substring(0, 15) + "...";
		}
		labTitle.setText(text);
	}
	
	public void setSpine(String text){
		txtSpine.setText(text);
	}
	
	public String getSpine(){
		return txtSpine.getText().toString();
	}
}
