/*
 * Shows one themed label whose text comes from a message bundle for the configured language and
 * country. Percentage attachments keep the label near the middle of whatever area the parent gives
 * it.
 */
package com.lm.management.admin.loanrule.ui;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BlankComposite extends Composite {
	/**
	 * The bundle loads as each instance is built, after the superclass constructor and before the
	 * label code below, which needs it.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.management.admin.loanrule.message.MessagesBundleBlankComposite",
			new Locale(Config.getLanguage(), Config.getCountry()));
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public BlankComposite(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new FormLayout());
		
		Label blankLabel = new Label(this, SWT.NONE);
		blankLabel.setFont(Config.getTheme().getFontText());
		
		FormData fd_blankLabel = new FormData();
		// Only the top and left edges are attached, at 45% of the height and 40% of the width, so
		// the label keeps its natural size and follows resizes.
		fd_blankLabel.top = new FormAttachment(45, 0);
		fd_blankLabel.left = new FormAttachment(40, 0);
		blankLabel.setLayoutData(fd_blankLabel);
		blankLabel.setBackground(Config.getTheme().getBgBase());
		blankLabel.setText(messages.getString("blankLabel"));
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
