/*
 * Panel for the Z39.50 search strategy with one bold button that stretches across its width; the
 * controller in this package attaches the button's action.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class Z3950Composite extends Composite {
	/**
	 * Protected so that Z3950Controller in the same package can add a selection listener to it.
	 */
	protected Button searchDialogButton;

	public Z3950Composite(Composite parent, int style) {
		super(parent, style);
		initial();
	}

	private void initial() {
		this.setBackground(Config.getTheme().getBgBase());
		this.setLayout(new FormLayout());

		searchDialogButton = new Button(this, SWT.FLAT);
		searchDialogButton.setForeground(Config.getTheme().getColorTextNorm());
		searchDialogButton.setBackground(Config.getTheme().getBgBase());
		searchDialogButton.setFont(Config.getTheme().getFontBold());
		FormData fd_searchDialogButton = new FormData();
		// Top at 0 and bottom at 24 px make the button 24 px tall, and the left and right
		// attachments keep a 10 px margin as the panel resizes.
		fd_searchDialogButton.bottom = new FormAttachment(0, 24);
		fd_searchDialogButton.right = new FormAttachment(100, -10);
		fd_searchDialogButton.top = new FormAttachment(0, 0);
		fd_searchDialogButton.left = new FormAttachment(0, 10);
		searchDialogButton.setLayoutData(fd_searchDialogButton);
		searchDialogButton.setText("Z39.50 search parameters...");
	}
}
