/*
 * Lays out a small form with a "Db" label and text field on the first row and a "User" label and
 * text field under it, both fields prefilled with placeholder text. FormLayout attachments tie
 * each widget either to the top-left corner or to the widget above or beside it. The second row
 * therefore follows the first through its attachments instead of repeating its coordinates.
 */
package com.lm.tools.tester.pek.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 1. DB
 * 2. UserId
 */
public class MainConfigView extends Composite {
	private Text userText;
	private Text dbText;

	public MainConfigView(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		Label dbLabel = new Label(this, SWT.NONE);
		FormData fd_dbLabel = new FormData();
		// Pixel offsets from the top-left corner: the label spans x 5 to 65 and y 5 to 25.
		fd_dbLabel.bottom = new FormAttachment(0, 25);
		fd_dbLabel.right = new FormAttachment(0, 65);
		fd_dbLabel.top = new FormAttachment(0, 5);
		fd_dbLabel.left = new FormAttachment(0, 5);
		dbLabel.setLayoutData(fd_dbLabel);
		dbLabel.setText("Db");
		
		dbText = new Text(this, SWT.BORDER);
		dbText.setText("Db");
		FormData fd_dbText = new FormData();
		// Top and bottom follow the Db label, so the field lines up with it. The field starts 5 px
		// right of the label and ends at x 160.
		fd_dbText.bottom = new FormAttachment(dbLabel, 0, SWT.BOTTOM);
		fd_dbText.right = new FormAttachment(0, 160);
		fd_dbText.top = new FormAttachment(dbLabel, 0, SWT.TOP);
		fd_dbText.left = new FormAttachment(dbLabel, 5, SWT.RIGHT);
		dbText.setLayoutData(fd_dbText);
		
		Label userLabel = new Label(this, SWT.NONE);
		FormData fd_userLabel = new FormData();
		// The User row starts 5 px under the Db label and ends at y 50, keeping the label column's
		// left and right edges.
		fd_userLabel.bottom = new FormAttachment(0, 50);
		fd_userLabel.right = new FormAttachment(dbLabel, 0, SWT.RIGHT);
		fd_userLabel.top = new FormAttachment(dbLabel, 5, SWT.BOTTOM);
		fd_userLabel.left = new FormAttachment(dbLabel, 0, SWT.LEFT);
		userLabel.setLayoutData(fd_userLabel);
		userLabel.setText("User");
		
		userText = new Text(this, SWT.BORDER);
		userText.setText("user");
		FormData fd_userText = new FormData();
		fd_userText.bottom = new FormAttachment(userLabel, 0, SWT.BOTTOM);
		// The top sits 5 px under the Db field and the right edge matches it, so both fields share
		// one right edge.
		fd_userText.top = new FormAttachment(dbText, 5, SWT.BOTTOM);
		fd_userText.right = new FormAttachment(dbText, 0, SWT.RIGHT);
		fd_userText.left = new FormAttachment(userLabel, 5, SWT.RIGHT);
		userText.setLayoutData(fd_userText);
		
			
	}
	
	public void dispose() {
		super.dispose();
	}
	/**
	 * Empty override, so no subclass check runs when this Composite subclass is created.
	 */
	@Override
	protected void checkSubclass() {
	}
}
