/*
 * Modal dialog that hosts two tabs: general suggestions, handled by GeneralSuggestionComposite,
 * and book suggestions, handled by BookSuggestionComposite. open builds the shell, centers it and
 * runs an event loop until the shell is disposed, for example by the Close button inside the
 * general tab.
 */
package com.lm.management.admin.adminsettings.task.suggestion;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to show/handle suggestions from user
 */
public class SuggestionDialog extends Dialog {
	protected Object result;
	protected Shell shell;
	private ResourceBundle messages;
	
	public SuggestionDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	public SuggestionDialog(Shell parent) {
		this(parent, SWT.NONE);
	}
	
	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// The contents must be built first, because shell is only created in createContents.
		createContents();
		
		DialogOperator.setCenterOnDisplay(shell);
		
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// This call blocks the caller, dispatching events until the shell is disposed. Only then
		// does it return result.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	
	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the other windows of the application while the dialog
		// is open. The shell starts at 738 by 533 pixels and can be resized or maximized.
		shell = new Shell(getParent(), SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(738, 533);
		shell.setFont(Config.getTheme().getFontText());
		shell.setBackground(Config.getTheme().getBgBase());
		
		messages = ResourceBundle.getBundle("com.lm.management.admin.adminsettings.task.suggestion.message.MessagesBundleSuggestion",
				new Locale(Config.getLanguage(), Config.getCountry()));
		shell.setText(messages.getString("TitleDialog"));
		
		CTabFolder tabFolder = new CTabFolder(shell, SWT.BORDER | SWT.FLAT);
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.bottom = new FormAttachment(100, -5);
		fd_tabFolder.right = new FormAttachment(100, -5);
		fd_tabFolder.top = new FormAttachment(0, 5);
		fd_tabFolder.left = new FormAttachment(0, 5);
		tabFolder.setLayoutData(fd_tabFolder);
		tabFolder.setSelectionBackground(Config.getTheme().getColorTabGradient(0), new int[]{100}, true);
		tabFolder.setForeground(Config.getTheme().getColorTextNorm());
		tabFolder.setBackground(Config.getTheme().getBgBase());
		
		CTabItem gnSugTab = new CTabItem(tabFolder, SWT.NONE);
		// Each composite is created with the tab folder as its parent, so its Close button reaches
		// this shell through the folder's parent.
		GeneralSuggestionComposite gnSugComp = new GeneralSuggestionComposite(tabFolder, SWT.NONE);
		gnSugTab.setControl(gnSugComp);
		gnSugTab.setFont(Config.getTheme().getFontText());
		gnSugTab.setText(messages.getString("GeneralSuggestion"));
		
		CTabItem bookSugTab = new CTabItem(tabFolder, SWT.NONE);
		BookSuggestionComposite bookSugComp = new BookSuggestionComposite(tabFolder, SWT.NONE);
		bookSugTab.setControl(bookSugComp);
		bookSugTab.setFont(Config.getTheme().getFontText());
		bookSugTab.setText(messages.getString("BookSuggestion"));
	}
}
