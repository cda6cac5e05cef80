/*
 * Modal picker that returns a notice message code chosen from a list. The constructor loads the
 * notice set from the database once. open builds the shell and fills a list with a "-1" entry
 * followed by one "code - description" line per loaded row. It then runs its own event loop until
 * the shell is disposed. The caller gets the text before the first " - " of the chosen line on OK
 * or double-click, and an empty string on Cancel or window close.
 */
package com.lm.management.admin.loanrule.ui;

import com.lm.common.config.Config;
import com.lm.management.admin.model.CircNoticeRow;
import com.lm.management.admin.model.CircNoticeSet;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class NoticeMessageSelectorDialog extends Dialog {

	/**
	 * Loaded in the constructor, so the list reflects the database as it was when the dialog
	 * object was created, not when open is called.
	 */
	private CircNoticeSet noticeSet;
	
	/**
	 * Null while the dialog is open; ends as a code string or "" once the shell closes.
	 */
	protected Object result;
	   protected Shell shell;
	   private List noticeMessageList;
	   private Button okButton;
	private Button cancelButton;
	public ResourceBundle messages;
	
	public NoticeMessageSelectorDialog(Shell parent) {
	      this(parent, SWT.NONE);
	}
	
	public NoticeMessageSelectorDialog(Shell parent, int style) {
	      super(parent, style);
	      
	      messages = ResourceBundle.getBundle("com.lm.management.admin.loanrule.message.MessagesBundleNoticeMessageSelectorDialog",
	      						new Locale(Config.getLanguage(),Config.getCountry()));
	      
	      noticeSet = new CircNoticeSet();
	      noticeSet.refreshFromDB();
	      
	}
	
	public Object open() {
		// Reset so the close listener can tell whether OK already stored a value; each call also
		// builds a fresh shell through createContents.
		result = null;
		createContents();
	    shell.open();
	    shell.layout();
	    Display display = getParent().getDisplay();
	    // This nested loop blocks open until the shell is disposed, which Shell.close does after
	    // the close event is handled.
	    while (!shell.isDisposed()) {
	    	if (!display.readAndDispatch()) {
	    		display.sleep();
	    	}
	    }
	    return result;
	}
	
	protected void createContents() {
	    shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	    shell.setLayout(new FormLayout());
	    shell.setBackground(Config.getTheme().getBgBase());
	    shell.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
	    shell.setSize(338, 422);
	    shell.setText(messages.getString("title"));
	    
	    noticeMessageList = new List(shell, SWT.BORDER | SWT.V_SCROLL);
	    FormData listMessageData = new FormData();
	    listMessageData.bottom = new FormAttachment(100, -37);
	    listMessageData.top = new FormAttachment(0, 10);
	    listMessageData.right = new FormAttachment(100, -10);
	    listMessageData.left = new FormAttachment(0, 10);
	    noticeMessageList.setLayoutData(listMessageData);
		noticeMessageList.setFont(Config.getTheme().getFontText());
	    
	    okButton = new Button(shell, SWT.FLAT);
	    FormData okButtonData = new FormData();
	    okButtonData.bottom = new FormAttachment(100, -10);
	    okButtonData.top = new FormAttachment(100, -34);
	    okButtonData.right = new FormAttachment(noticeMessageList, 70, SWT.LEFT);
	    okButtonData.left = new FormAttachment(noticeMessageList, 0, SWT.LEFT);
	    okButton.setLayoutData(okButtonData);
		okButton.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
	    okButton.setText(messages.getString("okButton"));
	    okButton.setEnabled(false);
	    
	    cancelButton = new Button(shell, SWT.FLAT);
	    FormData cancelButtonData = new FormData();
	    cancelButtonData.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
	    cancelButtonData.top = new FormAttachment(okButton, 0, SWT.TOP);
	    cancelButtonData.right = new FormAttachment(noticeMessageList, 0, SWT.RIGHT);
	    cancelButtonData.left = new FormAttachment(noticeMessageList, -65, SWT.RIGHT);
	    cancelButton.setLayoutData(cancelButtonData);
		cancelButton.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
	    cancelButton.setText(messages.getString("cancelButton"));
	    
	    // The first entry always maps to "-1" through the same split as the database rows, e.g.
	    // "-1 - " plus the bundle text yields "-1".
	    noticeMessageList.add("-1 - " + messages.getString("noMessageDisplay"));
	    CircNoticeRow[] records = noticeSet.getDataSet();
	    for(int i = 0; i < records.length; i ++){
	    	noticeMessageList.add(records[i].getMsgCode()  + " - " + records[i].getDescription());
	    }
	    // Setting the selection from code fires no selection event, so OK stays disabled until the
	    // user clicks the list, although the first entry is already highlighted.
	    noticeMessageList.setSelection(0);
	    
		  shell.addShellListener(new ShellAdapter() {
			  public void shellClosed(ShellEvent e) {
				  // shell.close() from OK or Cancel also raises this event. Because result is
				  // already set in those cases, this only supplies "" when the window is closed
				  // without a choice.
				  if(result == null)
					  result = "";  
			  }
		  });
		  
		  okButton.addSelectionListener(new SelectionAdapter() {
			  public void widgetSelected(SelectionEvent e) {
				  okButtonClick();
			  }
		  });
		  
		  cancelButton.addSelectionListener(new SelectionAdapter() {
			  public void widgetSelected(SelectionEvent e) {
				  result = "";
				  shell.close();
			  }
		  });
		  
		  noticeMessageList.addSelectionListener(new SelectionAdapter() {
			  public void widgetSelected(SelectionEvent e) {
				  okButton.setEnabled(true);
			  }
		  });
		  
		  noticeMessageList.addMouseListener(new MouseAdapter() {
			  public void mouseDoubleClick(MouseEvent e) {
				  // Double-click bypasses the disabled OK button, so the preselected first entry
				  // can be returned without enabling it first.
				  okButtonClick();
			  }
		  });
		  
	}
	
	private void okButtonClick(){
		// Only the part before the first " - " is kept, e.g. "12 - Late notice" gives "12"; any
		// further " - " inside a description is ignored.
		String temp = noticeMessageList.getSelection()[0];
		result = temp.split(" - ")[0];
		shell.close();
	}
}
