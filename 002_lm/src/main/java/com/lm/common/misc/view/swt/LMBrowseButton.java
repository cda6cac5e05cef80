/*
 * Buttons that open a native file or directory dialog seeded from a path widget, write the chosen
 * path back to that widget, and then run the button's enable and visibility updates.
 */
package com.lm.common.misc.view.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

public class LMBrowseButton extends LMButton{
	
	public LMBrowseButton(Composite parent, int style, String buttonText, Image buttonImage, 
			final LMStyledText pathText) {
		super(parent, style, buttonText, buttonImage);
		// Installed through LMButton's single-listener slot, so a later addSelectionListener call
		// replaces this browse handler.
		addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				String path = pathText.getText();
				FileDialog dialog = new FileDialog(control.getShell());
				// An empty path opens the dialog with no preselected file.
				if(path.length() > 0) {
					dialog.setFileName(path);
				}
				path = dialog.open();
				// open returns null when the user cancels, leaving the text and the dependent
				// controls untouched.
				if(path != null) {
					pathText.setText(path);
					clickRelativeUpdate();
				}
			}
		});
	}
	
	public LMBrowseButton(Composite parent, int style, String buttonText, Image buttonImage, 
			final LMLabel pathText) {
		super(parent, style, buttonText, buttonImage);
		addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				String path = pathText.getText();
				FileDialog dialog = new FileDialog(control.getShell());
				if(path.length() > 0) {
					dialog.setFileName(path);
				}
				path = dialog.open();
				if(path != null) {
					pathText.setText(path);
					clickRelativeUpdate();
				}
			}
		});
	}
	
	/**
	 * Directory variant with a fixed label and flat style; the current path seeds the dialog's
	 * starting folder.
	 */
	public LMBrowseButton(Composite parent, final LMStyledText pathText) {
		super(parent, SWT.FLAT, "CHOOSE", null);
		addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				String path = pathText.getText();
				DirectoryDialog dialog = new DirectoryDialog(control.getShell());
				if(path.length() > 0) {
					dialog.setFilterPath(path);
				}
				path = dialog.open();
				if(path != null) {
					pathText.setText(path);
					clickRelativeUpdate();
				}
			}
		});
	}

}
