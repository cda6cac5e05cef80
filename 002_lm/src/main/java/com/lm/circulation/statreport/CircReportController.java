/*
 * Backs the circulation statistics report tab. The constructor loads the message bundle for the
 * configured language and country, builds the report view, applies the configured control
 * properties and installs the view as the control of the context's parent tab. Permission 334
 * gates access, show brings that tab to the front, and close disposes it and marks the component
 * closed.
 */
package com.lm.circulation.statreport;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CircReportController  implements LmComponent {

	private CircReportView view = null;
	private LmComponentContext context = null;
	private ResourceBundle messages;
	private boolean closed = false;
	
	public CircReportController(Composite parent, LmComponentContext context) {
		this.context = context;
		messages = ResourceBundle.getBundle("com.lm.circulation.statreport.message.StatReportLang", new Locale(Config.getLanguage(), Config.getCountry()));
		view = new CircReportView(parent);
		ConfigGui.setControlProperties(view);
		this.context.getParentTab().setControl(view);
	}
	
	public ResourceBundle getMessage(){
		return messages;
	}
	
	public boolean checkPermission() {
		// Lacking permission 334, the user gets a warning built from the localized title and text,
		// and the method returns false.
		if (!LmSession.hasPermission(334)) {
			Messenger.showCustom(null, SWT.ICON_WARNING | SWT.OK, messages.getString("warningTitle"), messages.getString("noPermission"));
			return false;
		}
		return true;
	}
	
	@Override
	public void show() {
		// Selects the parent tab in its folder and scrolls it into view.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	@Override
	public int close() {
		closed = true;
		// The dispose call is skipped when the tab is already disposed, but closed is set either
		// way, and the method returns 1.
		if (!context.getParentTab().isDisposed()) {
			context.getParentTab().dispose();
		}
		return 1;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void updatePermission(Staff staff) {
		staff.checkPermission(334);		
	}

	@Override
	public boolean checkDirty() {
		// The tab holds no unsaved edits, so it never reports itself dirty.
		return false;
	}
}
