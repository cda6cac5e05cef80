/*
 * Asks the user how to copy an attached record, in a small modal SWT window. One radio choice
 * copies a single record through RELiteOperator. The other copies several items through
 * CopyMultiItemDialog, and that path runs only when the record type is 'i'. The constructor only
 * stores the ids and type. open() builds the widgets, centres the window over the parent and
 * blocks in an event loop until the shell is disposed. OK hides this shell, runs the chosen path
 * and then closes. Cancel just closes.
 */
package com.lm.common.recordmanager.recordeditor.summary.common.dialog;

import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;
import com.lm.common.recordmanager.recordeditor.summary.message.SummaryMessage;
import com.swtdesigner.SWTResourceManager;

import java.util.ResourceBundle;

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

public class AskCopyAttachedRecordMethodDialog extends Dialog {

	private ResourceBundle messages = SummaryMessage.getInstance();
	/**
	 * Record type passed to the copy call; the value 'i' is the only one that lets the multi-item
	 * path run.
	 */
	private char recType;
	private int recIdattacher;
	/**
	 * Used only by the multi-item path, where it is passed to CopyMultiItemDialog.open together
	 * with recIdattacher.
	 */
	private int bibIdThatAttachedTo;
	protected Shell shell;
	private Button optFastMultiRecord;
	private Button optOneRecordWithRE;
	private Button okButton;
	private Button cancelButton;
	private Label lblSelectMethod;

	
	public AskCopyAttachedRecordMethodDialog(Shell parent, int style, int bibIdThatAttachedTo, char recType, int recIdAttacher) {
		super(parent, style);
		this.recType = recType;
		this.bibIdThatAttachedTo = bibIdThatAttachedTo;
		this.recIdattacher = recIdAttacher;
	}

	/**
	 * Open the dialog.
	 */
	public void open() {
		createContents();
		// Centres the window on the parent: parent x + half parent width - half shell width. For
		// example, a parent at x=100 that is 800 wide gives 100 + 400 - 348 = 152 for the 696-wide
		// shell. This needs the size set in createContents, so it must come after that call.
		shell.setLocation(this.getParent().getLocation().x + this.getParent().getSize().x / 2 - shell.getSize().x / 2, this.getParent().getLocation().y + this.getParent().getSize().y / 2 - shell.getSize().y / 2);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// The caller stays blocked here until OK, Cancel or the title-bar close disposes the
		// shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the dialog.
	 * 
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.CLOSE | SWT.APPLICATION_MODAL
				| SWT.TITLE | SWT.BORDER);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(696, 188);
		shell.setText(messages.getString("TitleQuestion"));

		cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10,
				SWT.BOLD));
		
		FormData formDataCancelButton = new FormData();
		
		// Cancel is fixed at 83 px from the right edge and spans 25 px, from 35 to 10 px above the
		// bottom. Its right side is attached further down, once the radio button it aligns with
		// exists.
		formDataCancelButton.left = new FormAttachment(100, -83);
		formDataCancelButton.bottom = new FormAttachment(100, -10);
		formDataCancelButton.top = new FormAttachment(100, -35);
		cancelButton.setLayoutData(formDataCancelButton);
		
		cancelButton.setFont(Config.getTheme().getFontBold());
		cancelButton.setText("&Cancel");

		okButton = new Button(shell, SWT.FLAT);
		okButton.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10,
				SWT.BOLD));
		{
			FormData fd_okButton = new FormData();
			// OK sits 5 px left of Cancel and shares its top and bottom, so both buttons stay on
			// one row.
			fd_okButton.left = new FormAttachment(100, -163);
			fd_okButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
			fd_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
			fd_okButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
			okButton.setLayoutData(fd_okButton);		
		}
		okButton.setFont(Config.getTheme().getFontBold());
		okButton.setText("&OK");
		
		lblSelectMethod = new Label(shell, SWT.NONE);
		FormData fd_lblSelectMethod = new FormData();
		fd_lblSelectMethod.right = new FormAttachment(100, -10);
		fd_lblSelectMethod.bottom = new FormAttachment(0, 50);
		fd_lblSelectMethod.top = new FormAttachment(0, 10);
		fd_lblSelectMethod.left = new FormAttachment(0, 10);
		lblSelectMethod.setLayoutData(fd_lblSelectMethod);
		lblSelectMethod.setBackground(Config.getTheme().getBgBase());
		lblSelectMethod.setFont(Config.getTheme().getFontText());
		lblSelectMethod.setText(messages.getString("CopyMultiAttachedRecord.MSGSelectMethod"));
		
		optOneRecordWithRE = new Button(shell, SWT.RADIO);
		// The single-record option is preselected, so pressing OK straight away takes the
		// RELiteOperator path.
		optOneRecordWithRE.setSelection(true);
		FormData fd_optOneRecordWithRE = new FormData();
		fd_optOneRecordWithRE.bottom = new FormAttachment(lblSelectMethod, 30, SWT.BOTTOM);
		fd_optOneRecordWithRE.top = new FormAttachment(lblSelectMethod, 5, SWT.BOTTOM);
		fd_optOneRecordWithRE.right = new FormAttachment(lblSelectMethod, 0, SWT.RIGHT);
		fd_optOneRecordWithRE.left = new FormAttachment(lblSelectMethod, 0, SWT.LEFT);
		optOneRecordWithRE.setLayoutData(fd_optOneRecordWithRE);
		optOneRecordWithRE.setBackground(Config.getTheme().getBgBase());
		optOneRecordWithRE.setFont(Config.getTheme().getFontText());
		optOneRecordWithRE.setText(messages.getString("CopyMultiAttachedRecord.OptionOneRecordWithRE"));
		
		optFastMultiRecord = new Button(shell, SWT.RADIO);
		
		// Changing this FormData after setLayoutData still works because FormLayout reads the
		// attachments only when layout runs. The fast option inherits the label's right edge, 10
		// px from the shell edge, so Cancel ends there too.
		formDataCancelButton.right = new FormAttachment(optFastMultiRecord, 0, SWT.RIGHT);
		
		FormData fd_optfastmultirecordButton = new FormData();
		fd_optfastmultirecordButton.right = new FormAttachment(optOneRecordWithRE, 0, SWT.RIGHT);
		fd_optfastmultirecordButton.bottom = new FormAttachment(optOneRecordWithRE, 35, SWT.BOTTOM);
		fd_optfastmultirecordButton.top = new FormAttachment(optOneRecordWithRE, 5, SWT.BOTTOM);
		fd_optfastmultirecordButton.left = new FormAttachment(optOneRecordWithRE, 0, SWT.LEFT);
		optFastMultiRecord.setLayoutData(fd_optfastmultirecordButton);
		optFastMultiRecord.setBackground(Config.getTheme().getBgBase());
		optFastMultiRecord.setFont(Config.getTheme().getFontText());
		optFastMultiRecord.setText(messages.getString("CopyMultiAttachedRecord.OptionFastMultiRecord"));
		
		okButton.addSelectionListener(new SelectionAdapter()
		{	
			public void widgetSelected(SelectionEvent e) 
			{
				// The shell is hidden, not closed, because it must stay alive as the parent of
				// CopyMultiItemDialog.
				shell.setVisible(false);
				
				if (optOneRecordWithRE.getSelection())
				{
					RELiteOperator dlg = new RELiteOperator(getParent());
					dlg.copyRecord(recType, recIdattacher);
				}	
				else if (recType == 'i')
				{
					// CopyMultiItemDialog.open runs its own event loop, so the close below waits
					// until that dialog is gone.
					CopyMultiItemDialog copyDialog = new CopyMultiItemDialog(shell, SWT.NONE);
					copyDialog.open(bibIdThatAttachedTo, recIdattacher);
				}
				
				// Disposing the shell ends the loop in open(). This happens on every OK press,
				// whichever branch ran, or even when none did.
				shell.close();	
				
			}
		});
		
		
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) 
			{
				shell.close();
			}
		});
	}
}
