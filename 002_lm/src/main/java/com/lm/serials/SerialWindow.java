/*
 * Serials window that adds a "Serials manual" push item to the inherited help menu, which only
 * shows a "Not included." message; opening and updating do nothing.
 */
package com.lm.serials;

import com.lm.LmWindow;
import com.lm.LmWindowContext;
import com.lm.common.misc.Messenger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

public class SerialWindow extends LmWindow {
	
	public SerialWindow(LmWindowContext context) {
		super(context);
		
		// The item is only added when the help menu exists and is not disposed, since SWT cannot
		// create a child item under a disposed menu.
		if (menuHelp!=null && !menuHelp.isDisposed()) {
			MenuItem menuCirculationManual = new MenuItem(menuHelp, SWT.PUSH);
			menuCirculationManual.setText("Serials manual");
         	menuCirculationManual.addSelectionListener(new SelectionAdapter() {
         		public void widgetSelected(SelectionEvent e){
         			Messenger.info(shell, "Not included.");
         		}
         	});
		}
	}
	
	/**
	 * Both hooks are left empty, so opening or refreshing this window adds no work.
	 */
	public void onOpen() { }
	public void update() { }
}
