/*
 * Modal editor for a course note. open fills the field with the text given to the constructor,
 * blocks in the event loop until a button disposes the shell, and returns the chosen text. OK
 * returns the edited field text and Cancel returns the starting text, so the caller gets the
 * original back unless OK is pressed.
 */
package com.lm.circulation.coursereserve.ui;

import com.lm.circulation.coursereserve.impl.CourseReserveComLogic;
import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddCourseNoteDlg extends Dialog {

	private Text noteTxt;
	private Shell shlNoteDialog;
	private String newNote;
	private String oldNote;
	
	public AddCourseNoteDlg(Shell parent, int style) {
		super(parent, style);
	}
	
	public AddCourseNoteDlg(Shell parent) {
		this(parent, SWT.NONE);
	}
	
	/**
	 * Only this constructor sets oldNote. With the others it stays null, and the note field starts
	 * empty.
	 */
	public AddCourseNoteDlg(Shell parent, int style,String oldNote) {
		super(parent, style);
		this.oldNote = oldNote;
	}
	
	public String open() {
		// Preset so that any close without OK yields the starting note. That note is null unless
		// the three-argument constructor was used.
		newNote = oldNote;
		createContents();
		shlNoteDialog.open();
		shlNoteDialog.layout();
		Display display = getParent().getDisplay();
		while (!shlNoteDialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return newNote;
	}
	
	protected void createContents() {
		shlNoteDialog = new Shell(getParent(), SWT.TITLE | SWT.APPLICATION_MODAL);
		shlNoteDialog.setLayout(new FormLayout());
		shlNoteDialog.setSize(475, 318);
		shlNoteDialog.setText("Note Dialog");
		
		noteTxt = new Text(shlNoteDialog,SWT.BORDER | SWT.MULTI);
		FormData fd_noteTxt = new FormData();
		// The field fills the shell with 39 px margins above and below and 10 px at the sides; the
		// label sits in the top margin and the buttons in the bottom one.
		fd_noteTxt.bottom = new FormAttachment(100, -39);
		fd_noteTxt.top = new FormAttachment(0, 39);
		fd_noteTxt.right = new FormAttachment(100, -10);
		fd_noteTxt.left = new FormAttachment(0, 10);
		noteTxt.setLayoutData(fd_noteTxt);
		noteTxt.setText(oldNote == null ? "" : oldNote);
		noteTxt.setTextLimit(341);

		Button okButton = new Button(shlNoteDialog,SWT.FLAT);
		FormData fd_okBtn = new FormData();
		// Both buttons sit 6 px below the field and are 24 px tall.
		fd_okBtn.bottom = new FormAttachment(noteTxt, 30, SWT.BOTTOM);
		fd_okBtn.top = new FormAttachment(noteTxt, 6);
		fd_okBtn.left = new FormAttachment(noteTxt, 0, SWT.LEFT);
		okButton.setLayoutData(fd_okBtn);
		okButton.setText("&OK");
		
		Button cancelButton = new Button(shlNoteDialog, SWT.FLAT);
		// Set here because it needs cancelButton to exist; okButton already holds fd_okBtn, so the
		// change still applies at layout. OK ends 269 px left of Cancel.
		fd_okBtn.right = new FormAttachment(cancelButton, -269);
		FormData fd_cancelBtn = new FormData();
		fd_cancelBtn.bottom = new FormAttachment(noteTxt, 30, SWT.BOTTOM);
		fd_cancelBtn.top = new FormAttachment(noteTxt, 6);
		// Cancel spans the last 90 px of the field's width and is right-aligned with it.
		fd_cancelBtn.left = new FormAttachment(noteTxt, -90);
		fd_cancelBtn.right = new FormAttachment(noteTxt, 0, SWT.RIGHT);
		cancelButton.setLayoutData(fd_cancelBtn);
		cancelButton.setText("&Cancel");
		
		Label noteLabel = new Label(shlNoteDialog, SWT.NONE);
		FormData fd_noteLbl = new FormData();
		fd_noteLbl.bottom = new FormAttachment(0, 34);
		fd_noteLbl.top = new FormAttachment(0, 10);
		fd_noteLbl.right = new FormAttachment(0, 101);
		fd_noteLbl.left = new FormAttachment(0, 16);
		noteLabel.setLayoutData(fd_noteLbl);
		noteLabel.setText(CourseReserveComLogic.messages.getString("ADD_COURSE_NOTE")); //$NON-NLS-1$
		
		ConfigGui.setControlProperties(shlNoteDialog);

		okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				newNote = noteTxt.getText();
				shlNoteDialog.dispose();
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Restores the starting text, so the caller's note is unchanged even if the field
				// was edited.
				newNote = oldNote;
				shlNoteDialog.dispose();
			}
		});
	}
}
