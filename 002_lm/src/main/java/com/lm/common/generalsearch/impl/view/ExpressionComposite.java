/*
 * Lays out a single bordered text input, 24 pixels tall, along the top of the panel across its
 * full width, in fixed black-on-white system colours. The field is protected, so
 * ExpressionController in the same package reads it directly and adds its listeners.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.config.Config;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class ExpressionComposite extends Composite {

	protected Text searchExprInputText;
	
	public ExpressionComposite(Composite comp, int style) {
		super(comp, style);
		initial();
	}
	private void initial() {
		this.setBackground(Config.getTheme().getBgBase());
		this.setLayout(new FormLayout());
		searchExprInputText = new Text(this, SWT.BORDER);				
				searchExprInputText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
				searchExprInputText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));		
				{
					FormData eppressionInputTextLData = new FormData();
					// Anchoring the bottom at 0,24 rather than at 100 keeps the box 24 pixels tall
					// however tall the panel grows.
					eppressionInputTextLData.bottom = new FormAttachment(0, 24);
					eppressionInputTextLData.top = new FormAttachment(0,
							0);
					eppressionInputTextLData.right = new FormAttachment(100,
							0);
					eppressionInputTextLData.left = new FormAttachment(0, 0);
					searchExprInputText
							.setLayoutData(eppressionInputTextLData);
				}
				// SWTResourceManager supplies the font, so the font is not created in this class.
				searchExprInputText.setFont(SWTResourceManager.getFont("MS Sans Serif", 10, SWT.NORMAL));
	}
}
