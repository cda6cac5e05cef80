/*
 * Shows a modal dialog when a record being edited matches existing records by title, ISBN, ISSN or
 * patron full name. The user can ignore the match, copy values from a match, open a match for
 * editing, or cancel the current record. open lists the matches in a composite and blocks in its
 * own event loop until OK closes the shell. It returns a two-element array: the chosen answer
 * code, and the matched record id when the answer needs one. The radio listeners write the answer
 * as the user clicks. A dispose listener fills in the id as the shell closes, so the array is
 * complete when the loop ends.
 */
package com.lm.common.recordmanager.recordeditor.commonui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.misc.dialog.ShowDuplicatedRecordComposite;
import com.lm.common.record.LMRecord;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AskEditDupRecordDialog extends Dialog {
	/**
	 * dupType selects the message heading; any value other than DUP_ISBN, DUP_ISSN or DUP_TITLE
	 * gets the patron full name heading.
	 */
	public static final int DUP_TITLE = 0;
	public static final int DUP_ISBN = 1;
	public static final int DUP_ISSN = 2;
	public static final int DUP_PATRON_FULLNAME = 3; //for patron only
	
	public static final int ANS_IGNORE = -1;
	public static final int ANS_COPY_VALUE = -2;
	public static final int ANS_OPEN_RECORD = -3;
	public static final int ANS_CANCEL = -4;
	
	private int dupType;
	private int[] recordIdList;

	/**
	 * result[0] holds one of the ANS_ codes and result[1] a record id, or 0 when the answer needs
	 * none.
	 */
	protected int[] result;
	protected Shell shell;
	private LMRecord currentRec;
	private ResourceBundle messages;
	private ShowDuplicatedRecordComposite showDupComp;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @wbp.parser.constructor
	 */
	public AskEditDupRecordDialog(Shell parent) {
		super(parent, SWT.NONE);
		// The starting answer ANS_IGNORE matches the pre-selected ignore radio, so pressing OK
		// without a change returns {-1, 0}.
		result = new int[] {-1, 0};
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the value which option user has chosen:
	 * * -1 ignore / -2 copy value/ -3 edit / -4 cancel
	 * <br>1: recordId selected/ or only if only one then return that ID.
	 */
	public int[] open(int dupType, LMRecord currentRec, int[] recIdList) {
		//don't show this dialog if there's no match!
		if(recIdList.length==0)
			return result;
		
		// Reached only with at least one matching id, since an empty list returns the initial {-1,
		// 0} without building a shell.
		this.currentRec = currentRec;
		this.dupType = dupType;
		recordIdList = recIdList;
		
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed; by then the dispose listener has set
		// result[1] for copy or open answers.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {

		// Texts come from the editor's message bundle in the locale built from Config's language
		// and country.
		messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView",
				 new Locale(Config.getLanguage(), Config.getCountry()));

		// The style has no close box, and Escape is vetoed below, so the dialog is meant to be
		// closed with the OK button.
		shell = new Shell(getParent(), SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(642, 657);
		shell.setText(messages.getString("AskEditDupRecordDialog.titleDialog"));

		Label lblDupMessage = new Label(shell, SWT.NONE);
		lblDupMessage.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
		FormData fd_lblDupMessage = new FormData();
		fd_lblDupMessage.bottom = new FormAttachment(0, 205);
		fd_lblDupMessage.top = new FormAttachment(0, 10);
		fd_lblDupMessage.left = new FormAttachment(0, 10);
		fd_lblDupMessage.right = new FormAttachment(100, -10);
		lblDupMessage.setLayoutData(fd_lblDupMessage);
		String headMessage;
		if(dupType == DUP_ISBN)
			headMessage = messages.getString("AskEditDupRecordDialog.lblAskMessageHead_ISBN");
		else if(dupType == DUP_ISSN)
			headMessage = messages.getString("AskEditDupRecordDialog.lblAskMessageHead_ISSN");
		else if(dupType == DUP_TITLE)
			headMessage = messages.getString("AskEditDupRecordDialog.lblAskMessageHead_Title");
		else
			headMessage = messages.getString("AskEditDupRecordDialog.lblAskMessageHead_PFullname");
		
		// The heading is joined to the shared tail text with one space between them.
		lblDupMessage.setText(headMessage+" "+
				messages.getString("AskEditDupRecordDialog.lblAskMessageTail"));

		Button optIgnore = new Button(shell, SWT.RADIO);
		optIgnore.setSelection(true);
		FormData fd_optIgnore = new FormData();
		fd_optIgnore.bottom = new FormAttachment(lblDupMessage, 30, SWT.BOTTOM);
		fd_optIgnore.right = new FormAttachment(lblDupMessage, 0, SWT.RIGHT);
		fd_optIgnore.top = new FormAttachment(lblDupMessage, 5, SWT.BOTTOM);
		fd_optIgnore.left = new FormAttachment(lblDupMessage, 0, SWT.LEFT);
		optIgnore.setLayoutData(fd_optIgnore);
		optIgnore.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
		// The ignore option repeats the heading so its text names the kind of duplicate being
		// ignored.
		optIgnore.setText(messages.getString("AskEditDupRecordDialog.optIgnore") + headMessage);

		//option copy
		Button optCopyValueAndGoOn = new Button(shell, SWT.RADIO);
		FormData fd_optCopyValueAndGoOn = new FormData();
		fd_optCopyValueAndGoOn.bottom = new FormAttachment(optIgnore, 30, SWT.BOTTOM);
		fd_optCopyValueAndGoOn.top = new FormAttachment(optIgnore, 5, SWT.BOTTOM);
		// The right edge is 613 px from the left of the option above, so every option row has the
		// same left edge and width.
		fd_optCopyValueAndGoOn.right = new FormAttachment(optIgnore, 613, SWT.LEFT);
		fd_optCopyValueAndGoOn.left = new FormAttachment(optIgnore, 0, SWT.LEFT);
		optCopyValueAndGoOn.setLayoutData(fd_optCopyValueAndGoOn);
		optCopyValueAndGoOn.setText(messages.getString("AskEditDupRecordDialog.optCopyValueAndGoOn"));

		//option edit
		Button optOpenEditRecord = new Button(shell, SWT.RADIO);
		FormData fd_optOpenEditRecord = new FormData();
		// This FormData is attached empty and filled further down. That works because FormLayout
		// reads it only when the shell is laid out after createContents returns.
		optOpenEditRecord.setLayoutData(fd_optOpenEditRecord);
		optOpenEditRecord.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
		optOpenEditRecord.setText(messages.getString("AskEditDupRecordDialog.optOpenEditRecord"));

		//option cancel
		Button optCancelCurrentRecord = new Button(shell, SWT.RADIO);
		FormData fd_optCancelCurrentRecord = new FormData();
		fd_optCancelCurrentRecord.bottom = new FormAttachment(optOpenEditRecord, 30, SWT.BOTTOM);
		fd_optCancelCurrentRecord.top = new FormAttachment(optOpenEditRecord, 5, SWT.BOTTOM);
		fd_optCancelCurrentRecord.right = new FormAttachment(optOpenEditRecord, 613, SWT.LEFT);
		fd_optCancelCurrentRecord.left = new FormAttachment(optOpenEditRecord, 0, SWT.LEFT);
		optCancelCurrentRecord.setLayoutData(fd_optCancelCurrentRecord);
		optCancelCurrentRecord.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
		optCancelCurrentRecord.setText(messages.getString("AskEditDupRecordDialog.optCancelCurrentRecord"));

		//option ok
		Button okButton = new Button(shell, SWT.FLAT);
		FormData fd_okButton = new FormData();
		fd_okButton.top = new FormAttachment(100, -34);
		fd_okButton.bottom = new FormAttachment(100, -9);
		// OK is 98 px wide, its right edge lined up with the option rows, and it sits between 34
		// and 9 px above the shell's bottom.
		fd_okButton.left = new FormAttachment(optCancelCurrentRecord, -98, SWT.RIGHT);
		fd_okButton.right = new FormAttachment(optCancelCurrentRecord, 0, SWT.RIGHT);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("&OK");

		showDupComp = new ShowDuplicatedRecordComposite(shell, recordIdList, currentRec);
		FormData fd_showDupComp = new FormData();
		fd_showDupComp.right = new FormAttachment(100, -5);
		fd_showDupComp.left = new FormAttachment(0, 5);
		fd_showDupComp.top = new FormAttachment(optCancelCurrentRecord, 5, SWT.BOTTOM);
		// The match list takes all space between the cancel option and the OK button, so it grows
		// with the shell.
		fd_showDupComp.bottom = new FormAttachment(okButton, -5, SWT.TOP);
		showDupComp.setLayoutData(fd_showDupComp);
		showDupComp.setLayout(new FormLayout());

		fd_optOpenEditRecord.bottom = new FormAttachment(optCopyValueAndGoOn, 30, SWT.BOTTOM);
		fd_optOpenEditRecord.top = new FormAttachment(optCopyValueAndGoOn, 5, SWT.BOTTOM);
		fd_optOpenEditRecord.right = new FormAttachment(optCopyValueAndGoOn, 613, SWT.LEFT);
		fd_optOpenEditRecord.left = new FormAttachment(optCopyValueAndGoOn, 0, SWT.LEFT);
		
		ConfigGui.setControlProperties(shell);
		
		//add lis
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Only copy and open answers carry an id. A single match is returned directly
				// without the user selecting it; with several matches the list's current selection
				// is used.
				if(result[0]==ANS_OPEN_RECORD || result[0]==ANS_COPY_VALUE){
					if(recordIdList.length==1){
						result[1] = recordIdList[0];
					}else
						result[1] = showDupComp.getSelectionRecordId();
				}
			}
		});
		
		shell.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				//avoid shell close when user press esc
				if(e.detail == SWT.TRAVERSE_ESCAPE)
					e.doit=false;
			}
		});
		
		optIgnore.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result[0] = ANS_IGNORE;
			}
		});
		
		optCopyValueAndGoOn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result[0] = ANS_COPY_VALUE;
			}
		});
		
		optOpenEditRecord.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				result[0] = ANS_OPEN_RECORD;
			}
		});
		
		optCancelCurrentRecord.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result[0] = ANS_CANCEL;
			}
		});
		
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing disposes the shell, which runs the dispose listener and ends the event
				// loop in open.
				shell.close();
			}
		});
	
	}
}
