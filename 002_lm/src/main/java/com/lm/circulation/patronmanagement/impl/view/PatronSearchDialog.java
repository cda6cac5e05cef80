/*
 * Modal dialog that lets the user pick a patron from an embedded search view and returns the
 * chosen patron from open. The constructor builds the whole widget tree, so setNoSelectionMessage
 * may be called any time before open. Cancel and the window close box set result to null. Select
 * asks the PatronSearchController for its selection and disposes the shell only when that
 * selection is non-null. open runs the event loop until the shell is disposed, then returns
 * whatever result holds.
 */
package com.lm.circulation.patronmanagement.impl.view;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class PatronSearchDialog extends Dialog {

	/**
	 * Patron chosen via Select, or null after Cancel or after closing the window.
	 */
	protected Object result;
	protected Shell shell;
	protected PatronSearchController ptnController;
	/**
	 * Body of the warning shown when Select is pressed with nothing chosen; the warning title
	 * comes from the resource bundle instead.
	 */
	private String noSelectionMessage;
	
	private Composite ptnSearchComposite; 
	private Composite menuComposite;
	private Button cancelButton; 
	private Button selectButton;
	/**
	 * Loaded during field initialisation, before the constructor body calls createContents, so it
	 * is ready whenever the listeners fire.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.circulation.patronmanagement.message.patronmanagement_lang", Config.getLocale());
	


	public PatronSearchDialog(Shell parent, int style) {
		super(parent, style);
		noSelectionMessage = "Please select a patron.";
		createContents();
	}

	public PatronSearchDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	public Object open() {
		
		// Blocks until a listener disposes the shell; calling dispose directly does not raise
		// shellClosed, so a patron stored by Select is not overwritten with null.
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		FormLayout fll_shell = new FormLayout();
		shell.setLayout(fll_shell);
		shell.setSize(611, 413);
		shell.setText("SELECT A PATRON.");
		
		ptnSearchComposite = new Composite(shell, SWT.NONE);
		ptnSearchComposite.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		ptnSearchComposite.setBackground(Config.getTheme().getBgBase());
		ptnSearchComposite.setFont(Config.getTheme().getFontText());
		FormData fd_ptnSearchComposite = new FormData();
		// Leaves a 45 px strip at the bottom for the button row, with 5 px margins on the other
		// sides.
		fd_ptnSearchComposite.bottom = new FormAttachment(100, -45);
		fd_ptnSearchComposite.top = new FormAttachment(0, 5);
		fd_ptnSearchComposite.right = new FormAttachment(100, -5);
		fd_ptnSearchComposite.left = new FormAttachment(0, 5);
		ptnSearchComposite.setLayoutData(fd_ptnSearchComposite);
		
		// FillLayout makes the search controller created below fill the whole upper area.
		FillLayout fll_venderSearchComposite = new FillLayout();
		ptnSearchComposite.setLayout(fll_venderSearchComposite);
		
		menuComposite = new Composite(shell, SWT.NONE);
		menuComposite.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		menuComposite.setBackground(Config.getTheme().getBgBase());
		menuComposite.setFont(Config.getTheme().getFontText());
		FormData fd_menuComposite = new FormData();
		fd_menuComposite.bottom = new FormAttachment(100, -5);
		fd_menuComposite.right = new FormAttachment(ptnSearchComposite, 0, SWT.RIGHT);
		// Starts 5 px under the search area and stretches to 5 px above the shell's bottom edge,
		// lining up with the search area's left and right sides.
		fd_menuComposite.top = new FormAttachment(ptnSearchComposite, 5, SWT.BOTTOM);
		fd_menuComposite.left = new FormAttachment(ptnSearchComposite, 0, SWT.LEFT);
		menuComposite.setLayoutData(fd_menuComposite);
		menuComposite.setLayout(new FormLayout());
		
		cancelButton = new Button(menuComposite, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
		FormData fd_cancelButton = new FormData();
		// Anchored to the right edge: left at 70 px and right at 5 px in from it gives a 65 px
		// wide button, 24 px tall from y 5 to 29.
		fd_cancelButton.right = new FormAttachment(100, -5);
		fd_cancelButton.bottom = new FormAttachment(0, 29);
		fd_cancelButton.top = new FormAttachment(0, 5);
		fd_cancelButton.left = new FormAttachment(100, -70);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
		
		selectButton = new Button(menuComposite, SWT.FLAT);
		selectButton.setSelection(true);
		selectButton.setFont(Config.getTheme().getFontBold());
		selectButton.setBackground(Config.getTheme().getBgBase());
		selectButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		FormData fd_selectButton = new FormData();
		fd_selectButton.bottom = new FormAttachment(0, 29);
		// Same 65 px width, placed from 140 to 75 px in from the right edge, so it sits 5 px left
		// of Cancel.
		fd_selectButton.right = new FormAttachment(100, -75);
		fd_selectButton.top = new FormAttachment(0, 5);
		fd_selectButton.left = new FormAttachment(100, -140);
		selectButton.setLayoutData(fd_selectButton);
		selectButton.setText("&Select");
		
		// Created inside ptnSearchComposite, so it occupies only the upper area above the buttons.
		ptnController = new PatronSearchController(ptnSearchComposite, SWT.NONE);

		
		shell.addShellListener(new ShellAdapter(){
			public void shellClosed(ShellEvent e) {
				result = null;
				shell.dispose();
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.dispose();
			}
			
		});
		
		selectButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				result = ptnController.getSelectedPatron();
				// With no selection the dialog stays open so the user can pick again; if they then
				// cancel, result remains null.
				if(result == null){
					Messenger.warn(shell, 
							           messages.getString("PatronManagementController.warning"), 
									   noSelectionMessage);
				}else{
					shell.dispose();
				}
			}
			
		});
	}
	
	public void setNoSelectionMessage(String noSelectionMessage) {
		this.noSelectionMessage = noSelectionMessage;
	}

}
