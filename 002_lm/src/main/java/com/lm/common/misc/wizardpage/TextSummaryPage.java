/*
 * Keeps the summary string in a field, so the text can be given before or after the page's widgets
 * exist.
 */
package com.lm.common.misc.wizardpage;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Last page of a wizard: shows the choices made on the pages before it.
 */
public class TextSummaryPage extends WizardPage {
	private Text summary;
	private String text = "";

	public TextSummaryPage(String pageName) {
		super(pageName);
		setTitle(pageName);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout());
		summary = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		// Shows any text that was given to setText before the page was built.
		summary.setText(text);
		setControl(container);
	}

	public void setText(String text) {
		this.text = text;
		// summary stays null until createControl runs, so until then only the stored text changes.
		if (summary != null) {
			summary.setText(text);
		}
	}
}
