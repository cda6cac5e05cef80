/*
 * Circulation window built on LmWindow. After the base constructor runs, it adds a "Circulation
 * manual" push item to the help menu when that menu exists and is not disposed. Opening the window
 * loads the circulation session.
 */
package com.lm.circulation;

import com.lm.LmWindow;
import com.lm.LmWindowContext;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.misc.Messenger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

public class CirculationWindow extends LmWindow
{
	public CirculationWindow (LmWindowContext context)
	{
		
		super(context);
		
		if (this.menuHelp != null && !menuHelp.isDisposed())
		{
			MenuItem menuCirculationManual = new MenuItem(menuHelp,SWT.PUSH);
			menuCirculationManual.setText("Circulation manual");
			menuCirculationManual.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// The manual item only shows an informational message.
					Messenger.info(shell, "Not included.");
				}
			});
		}
	}
	
	
	public void update()
	{
	}


	@Override
	public void onOpen()
	{
		// Runs each time the window opens.
		CircSession.LoadSession();
	}	
}
