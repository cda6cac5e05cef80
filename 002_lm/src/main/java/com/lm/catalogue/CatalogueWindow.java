/*
 * Catalogue window that, when the inherited help menu exists and is not disposed, adds a "Help
 * MARC" item to it; the item and a shell help listener both call ControlCenter.callHelper(), while
 * update and onOpen do nothing.
 */
package com.lm.catalogue;

import com.lm.ControlCenter;
import com.lm.LmWindow;
import com.lm.LmWindowContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

public class CatalogueWindow extends LmWindow {
	public CatalogueWindow(LmWindowContext context){
		super(context);		
        if (menuHelp != null && !menuHelp.isDisposed()) {
            MenuItem menuHelpMarcItem = new MenuItem(menuHelp, SWT.NONE);
            menuHelpMarcItem.setText("Help MARC");
            menuHelpMarcItem.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    ControlCenter.callHelper();
                }
            });
            // Registered inside the same menu check, so the shell's help request is wired only
            // when the menu item is added too.
            shell.addHelpListener(new HelpListener() {
                public void helpRequested(HelpEvent event) {
                    ControlCenter.callHelper();

                }
            });

        }
	}
	
	public void update(){
		
	}
	
	public void onOpen(){
		
	}
}
