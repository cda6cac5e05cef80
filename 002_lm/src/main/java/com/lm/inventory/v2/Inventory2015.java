/*
 * Starts the inventory tracking desktop application with SWT. main sets up Config, LmSession and
 * CircSession and runs the object from Config.getPobject().getBlinker(). It opens the window only
 * when the configured value read with key 7 equals the class's version string. open requires a
 * staff sign-in through a modal dialog, then adds four tabs for item loading, barcode tracking,
 * shelf preparation and batch work, and runs the SWT event loop until the shell is disposed. login
 * passes the sign-in result out of its listener through a one-element array, because an anonymous
 * class can only capture final locals.
 */
package com.lm.inventory.v2;

import com.lm.authentication.view.SigningView;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.DialogSimple;
import com.lm.common.misc.view.swt.LMTabFolder;
import com.lm.inventory.common.Inv57ItemExploreComposite;
import com.lm.inventory.common.Inv57ItemLoadComposite;
import com.lm.inventory.common.Inv59FilePreProcess;
import com.lm.inventory.common.InvBatchLoad;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Inventory2015 {
	protected Shell shell;
	/**
	 * Compared with LmConfig.getValue(7) at startup; a mismatch stops the program before any
	 * window is built.
	 */
	private final static String version="2.3";
	public static void main(String[] args) 
	{
		try 
		{
		
			Config.initial('a');	
			LmSession.initial();
			CircSession.LoadSession();
			Config.getPobject().getBlinker().run();
			// A null configured value would throw here, and the catch below only prints the stack
			// trace.
			if (!LmConfig.getValue(7).equals(version))
			{
				System.err.println("Incorrect version!!!");
				return;
			}
			Inventory2015 window = new Inventory2015();
			window.open();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void open() 
	{
		Display display = Display.getDefault();		
		shell = new Shell();		
		shell.setSize(800, 600);
		shell.setText("Inventory tracking");
		shell.setLayout(new FillLayout());
		// Without a granted sign-in, open returns before any tab is created or the shell is
		// opened, so main ends.
		if(!login())
		{
			Logger.getLogger(Inventory2015.class).debug("no staff login or password");
			return;
		}
		LMTabFolder tab = new LMTabFolder(shell, SWT.MULTI, false);		
		ConfigGui.setControlProperties(shell);
		// main v2
		Inv57ItemLoadComposite inv57ItemLoad = new Inv57ItemLoadComposite(tab.getComposite(),SWT.NONE);
		tab.createTab("Main", SWT.NONE, inv57ItemLoad);
		//Inventory tracking
		Inv57ItemExploreComposite invItemExplore = new Inv57ItemExploreComposite(tab.getComposite(),SWT.NONE);
		tab.createTab("Tracking Barcode", SWT.NONE, invItemExplore);		
		//pre process
		Inv59FilePreProcess invFilePrepro = new Inv59FilePreProcess(tab.getComposite(),SWT.NONE);
		tab.createTab("Prepare Shelf", SWT.NONE, invFilePrepro);
		//Batch
		InvBatchLoad invBatchLoad = new InvBatchLoad(tab.getComposite(),SWT.NONE);
		tab.createTab("Batch", SWT.NONE, invBatchLoad);
		DialogOperator.setCenterOnDisplay(shell);
		shell.open();		
		
		
		shell.layout();
		// Blocks here: open, and so main, returns only after the user closes the window.
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	private boolean login()
	{
		// Stays 0 unless the sign-in listener runs, so closing the dialog without signing in makes
		// login return false.
		final int[] pass = new int[1];
		DialogSimple dlg = new DialogSimple(shell) 
		{					
			@Override
			protected void createExtend() 
			{
				final SigningView authen= new SigningView(filledArea, 32);
				authen.addSignInListener(new SelectionAdapter() 
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						pass[0]=LmSession.getAuthentication().signinStaff(authen.getLogin(), authen.getPassword(), true);
						shell.close();
					}
				});
			}
		};
		dlg.setWidth(500);
		dlg.setHeight(500);
		dlg.open();	
		// 1 means the staff sign-in was granted
		if(pass[0] == 1)
			return true;
		else 
			return false;
	}
}
