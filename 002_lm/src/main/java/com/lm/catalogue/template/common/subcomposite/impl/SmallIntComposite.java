package com.lm.catalogue.template.common.subcomposite.impl;

import com.lm.catalogue.template.common.subcomposite.DefaultValueComposite;
import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

/**
 * Default value of a small integer field: a single StyledText that takes digits only, up to
 * 65536. Its text is the default value.
 */
public class SmallIntComposite extends DefaultValueComposite {
	private StyledText styledText;

	public SmallIntComposite(Composite parent) {
		super(parent, SWT.BORDER);
		createContents();
		addListener();
	}

	@Override
	protected void createContents() {
		styledText = new StyledText(this, style);
		FormData formDatastyledText = new FormData();
		formDatastyledText.top = new FormAttachment(0, 0);
		formDatastyledText.bottom = new FormAttachment(100, 0);
		formDatastyledText.left = new FormAttachment(0, 0);
		formDatastyledText.right = new FormAttachment(100, 0);
		styledText.setLayoutData(formDatastyledText);
		styledText.setFont(Config.getTheme().getFontText());
		// five digits hold the cap
		styledText.setTextLimit(5);
		styledText.setFocus();
	}

	@Override
	protected void addListener() {
		styledText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// one non-digit rejects the whole insertion; deletions carry empty text
				for (int i = 0; i < e.text.length(); i++) {
					if (e.text.charAt(i) < '0' || e.text.charAt(i) > '9') {
						e.doit = false;
						return;
					}
				}
			}
		});
		styledText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// values above the cap are replaced by it
				if (!styledText.getText().equals("") && Integer.parseInt(styledText.getText()) > 65536)
					styledText.setText("65536");
			}
		});
	}

	@Override
	public String getDefaultValue() {
		return styledText.getText();
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		styledText.setEnabled(b);
	}
}
