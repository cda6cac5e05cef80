/*
 * Builds a single bordered text field that serves as the record ID input and fills the composite's
 * width; RecordIDController in the same package reaches the field directly through the protected
 * recordIDText.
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

public class RecordIDComposite extends Composite {
	
	/**
	 * Protected so the controller in this package can attach listeners and read or set the typed
	 * ID.
	 */
	protected Text recordIDText;
	
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public RecordIDComposite(Composite parent, int style) {
		super(parent, style);
		
		initial();
	}
	
	/**
	 * Define the layout for this composite.
	 */
	private void initial() {
		
		setBackground(Config.getTheme().getBgBase());
	    setLayout(new FormLayout());
	    
	    recordIDText = new Text(this, SWT.BORDER);
	    recordIDText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	    recordIDText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    final FormData fd_recordIDText = new FormData();
	    // Top at 0 and bottom at 24 fix the height at 24 pixels, while left at 0% and right at
	    // 100% stretch the field across the full width.
	    fd_recordIDText.bottom = new FormAttachment(0, 24);
	    fd_recordIDText.top = new FormAttachment(0, 0);
	    fd_recordIDText.right = new FormAttachment(100, 0);
	    fd_recordIDText.left = new FormAttachment(0, 0);
	    recordIDText.setLayoutData(fd_recordIDText);
	    recordIDText.setFont(SWTResourceManager.getFont("MS Sans Serif", 10, SWT.NORMAL));
	    // At most 20 characters can be entered.
	    recordIDText.setTextLimit(20);
	}
}
