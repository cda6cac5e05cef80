/*
 * Edits one issue copy in a modal form and returns the edited record, or null when cancelled. The
 * constructor copies the passed record into issueCopyRecord and keeps the bib id. createContents
 * lays out read-only fields for issue, copy number, order, status and item, editable fields for
 * condition, piece count and note, and a check box for creating an item. Save copies
 * issueCopyRecord into a temporary record and fills it from the form through getDataFromUI. It can
 * also create an item for the bib id, and only then writes the result back and closes. open runs
 * the event loop until the shell is disposed and returns whatever issueCopyRecord holds then.
 */
package com.lm.serials.checkin.issue.ui;

import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.SerialUtility;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class IssueCopyEditorDialog extends Dialog {

	/**Save the record that keeps data when this dialog was invoked*/ 
	private IssueCopyRecord issueCopyRecord=null;

	protected Shell shell;
	/**
	 * Fills the whole shell and holds every widget, so all the FormAttachments below are measured
	 * inside it.
	 */
	protected Composite composite;
	
	private Text textIssue;
	private Text textCopyNum;
	private Text textOrderId;
	private Text textStatus;
	private Text textItemId;
	private Text textNote;
	
	private Combo comboCondition;
	private Spinner spinnerNumOfPieces;
	
	private Button btnSave;
	private Button btnCancel;
	private Button btnCreateItem;
	
	/** Bibid to find bibrecord when create an item for this issue*/
	private int bibid;
	private int itemid;
	
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.checkin.message.MessageIssueResources",new Locale(Config.getLanguage(),Config.getCountry()));
	
	/**
	 * The record is passed through set into a new IssueCopyRecord held by the dialog, which the
	 * form reads from and writes back to. bibid is used only when Save creates an item.
	 */
	public IssueCopyEditorDialog(Shell parent, IssueCopyRecord isscopyrecord, int bibid) {
		super(parent, SWT.NONE);
		setText("Issue Copy Editor/Insert");
		this.bibid = bibid;
		this.issueCopyRecord = new IssueCopyRecord();
		this.issueCopyRecord.set(isscopyrecord);
	}
	
	/**
	 * The return depends on how the shell closed. Cancel sets issueCopyRecord to null, and Save
	 * overwrites it with the form data. Closing through the window trim returns it unchanged, as
	 * set in the constructor.
	 */
	public IssueCopyRecord open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return this.issueCopyRecord;
	}

	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase()); 
		shell.setSize(450, 350);
		shell.setFont(Config.getTheme().getFontText());

		composite = new Composite(shell, SWT.NONE);
		composite.setBackground(Config.getTheme().getBgBase()); 
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 0);
		fd_composite.bottom = new FormAttachment(100, 0);
		fd_composite.left = new FormAttachment(0, 0);
		fd_composite.right = new FormAttachment(100, 0);
		composite.setLayoutData(fd_composite);
		composite.setLayout(new FormLayout());

		//attaching labels
		Label lblIssue = new Label(composite, SWT.NONE);
		lblIssue.setBackground(Config.getTheme().getBgBase()); 
		FormData formLblIssue = new FormData();
		// Left-column labels are 80 pixels wide (10 to 90) and 20 high (15 to 35). The rows below
		// copy lblIssue's left and right edges and sit 10 pixels under the row above.
		formLblIssue.top=new FormAttachment(0,15);
		formLblIssue.bottom=new FormAttachment(0,35);
		formLblIssue.left=new FormAttachment(0,10);
		formLblIssue.right=new FormAttachment(0,90);
		lblIssue.setLayoutData(formLblIssue);
		lblIssue.setText(messages.getString("Issue")+":");

		Label lblCopyNum = new Label(composite, SWT.NONE);
		lblCopyNum.setBackground(Config.getTheme().getBgBase()); 
		FormData formLblCopyNum=new FormData();
		formLblCopyNum.top = new FormAttachment(lblIssue, 0, SWT.TOP);
		formLblCopyNum.bottom = new FormAttachment(lblIssue, 0, SWT.BOTTOM);
		// Right-column labels start 5 pixels past the composite's midpoint and are 100 pixels
		// wide, so they stay aligned whatever the dialog width.
		formLblCopyNum.left=new FormAttachment(50,5);
		formLblCopyNum.right=new FormAttachment(50,105);
		lblCopyNum.setLayoutData(formLblCopyNum);
		lblCopyNum.setText(messages.getString("CopyNum")+":");


		Label lblOrder = new Label(composite, SWT.NONE);
		lblOrder.setBackground(Config.getTheme().getBgBase());
		FormData formLblOrder = new FormData();
		formLblOrder.top=new FormAttachment(lblIssue, 10, SWT.BOTTOM);
		formLblOrder.bottom=new FormAttachment(lblIssue, 30, SWT.BOTTOM);
		formLblOrder.left=new FormAttachment(lblIssue, 0, SWT.LEFT);
		formLblOrder.right=new FormAttachment(lblIssue, 0, SWT.RIGHT);
		lblOrder.setLayoutData(formLblOrder);
		lblOrder.setText(messages.getString("OrderID")+":");

		Label lblStatus = new Label(composite, SWT.NONE);
		lblStatus.setBackground(Config.getTheme().getBgBase());
		FormData formLblStatus = new FormData();
		formLblStatus.top=new FormAttachment(lblIssue, 10, SWT.BOTTOM);
		formLblStatus.bottom=new FormAttachment(lblIssue, 30, SWT.BOTTOM);
		formLblStatus.left=new FormAttachment(50,5);
		formLblStatus.right=new FormAttachment(50,105);
		lblStatus.setLayoutData(formLblStatus);
		lblStatus.setText(messages.getString("Status")+":");


		Label lblItem = new Label(composite, SWT.NONE);
		lblItem.setBackground(Config.getTheme().getBgBase()); 
		FormData formLblItem = new FormData();
		formLblItem.top=new FormAttachment(lblOrder, 10, SWT.BOTTOM);
		formLblItem.bottom=new FormAttachment(lblOrder, 30, SWT.BOTTOM);
		formLblItem.left=new FormAttachment(lblIssue, 0, SWT.LEFT);
		formLblItem.right=new FormAttachment(lblIssue, 0, SWT.RIGHT);
		lblItem.setLayoutData(formLblItem);
		lblItem.setText(messages.getString("ItemID")+":");

		Label lblCondition = new Label(composite, SWT.NONE);
		lblCondition.setBackground(Config.getTheme().getBgBase()); 
		FormData formLblCond = new FormData();
		formLblCond.top=new FormAttachment(lblItem, 10, SWT.BOTTOM);
		formLblCond.bottom=new FormAttachment(lblItem, 30, SWT.BOTTOM);
		formLblCond.left=new FormAttachment(lblIssue, 0, SWT.LEFT);
		formLblCond.right=new FormAttachment(lblIssue, 0, SWT.RIGHT);
		lblCondition.setLayoutData(formLblCond);
		lblCondition.setText(messages.getString("Condition")+":");


		Label lblNote = new Label(composite, SWT.NONE);
		lblNote.setBackground(Config.getTheme().getBgBase()); 
		FormData formLblNote = new FormData();
		formLblNote.top=new FormAttachment(lblCondition, 10, SWT.BOTTOM);
		formLblNote.bottom=new FormAttachment(lblCondition, 30, SWT.BOTTOM);
		formLblNote.left=new FormAttachment(lblIssue, 0, SWT.LEFT);
		formLblNote.right=new FormAttachment(lblIssue, 0, SWT.RIGHT);
		lblNote.setLayoutData(formLblNote);
		lblNote.setText(messages.getString("Note")+":");


		Label lblNumOfPiece = new Label(composite, SWT.NONE);
		lblNumOfPiece.setBackground(Config.getTheme().getBgBase()); 
		FormData formLblNum = new FormData();
		// Shares the condition row, placed in the right column under the copy-number label.
		formLblNum.top=new FormAttachment(lblCondition, 0, SWT.TOP);
		formLblNum.bottom=new FormAttachment(lblCondition, 0, SWT.BOTTOM);
		formLblNum.left = new FormAttachment(lblCopyNum, 0, SWT.LEFT);
		formLblNum.right = new FormAttachment(50, 105);
		lblNumOfPiece.setLayoutData(formLblNum);
		lblNumOfPiece.setText(messages.getString("NumPieces")+":"); 

		////////// Text ////////////
		textIssue = new Text(composite, SWT.BORDER);
		// Issue, copy number, order, status and item are shown in disabled fields, so the user
		// cannot change them in this form.
		textIssue.setEnabled(false);
		
		FormData formTextIssue = new FormData();
		// Each field starts 10 pixels right of its label, spans 100 pixels, and is lifted 2 pixels
		// against the label's top and bottom.
		formTextIssue.top=new FormAttachment(lblIssue,-2,SWT.TOP);
		formTextIssue.bottom=new FormAttachment(lblIssue,-2,SWT.BOTTOM);
		formTextIssue.right=new FormAttachment(lblIssue,110,SWT.RIGHT);
		formTextIssue.left=new FormAttachment(lblIssue,10,SWT.RIGHT);
		textIssue.setLayoutData(formTextIssue);
		textIssue.setText(String.valueOf(issueCopyRecord.getIssueid()));

		textCopyNum = new Text(composite, SWT.BORDER);
		textCopyNum.setEnabled(false);
		FormData formTextcopy = new FormData();
		formTextcopy.top = new FormAttachment(lblCopyNum, -2, SWT.TOP);
		formTextcopy.bottom = new FormAttachment(lblCopyNum, -2, SWT.BOTTOM);
		formTextcopy.left = new FormAttachment(lblCopyNum, 10, SWT.RIGHT);
		formTextcopy.right = new FormAttachment(100, -5);
		textCopyNum.setLayoutData(formTextcopy);   
		textCopyNum.setText(String.valueOf(issueCopyRecord.getCopy_num()));

		textOrderId = new Text(composite, SWT.BORDER);
		textOrderId.setEnabled(false);
		FormData formTextOrder = new FormData();
		formTextOrder.top=new FormAttachment(lblOrder,-2,SWT.TOP);
		formTextOrder.bottom=new FormAttachment(lblOrder,-2,SWT.BOTTOM);
		formTextOrder.right=new FormAttachment(lblOrder,110,SWT.RIGHT);
		formTextOrder.left=new FormAttachment(lblOrder,10,SWT.RIGHT);
		textOrderId.setLayoutData(formTextOrder);
		// An order id of -1 is shown as "-". getDataFromUI parses that back: "-" raises
		// NumberFormatException and the record gets -1 again, so the value survives the round
		// trip.
		if (issueCopyRecord.getOrderid() != -1)
			textOrderId.setText(String.valueOf(issueCopyRecord.getOrderid()));
		else
			textOrderId.setText("-");

		textStatus = new Text(composite, SWT.BORDER);
		FormData formTextStatus = new FormData();
		formTextStatus.top=new FormAttachment(lblOrder,-2,SWT.TOP);
		formTextStatus.bottom=new FormAttachment(lblOrder,-2,SWT.BOTTOM);
		formTextStatus.right=new FormAttachment(100,-5);
		formTextStatus.left=new FormAttachment(lblCopyNum,10,SWT.RIGHT);
		textStatus.setLayoutData(formTextStatus);
		textStatus.setEnabled(false);  
		// The status code is shown through SerialUtility as a name. getDataFromUI never reads this
		// field, so saving leaves the status as it was.
		textStatus.setText(SerialUtility.getStatusName(issueCopyRecord.getStatus()));

		textItemId = new Text(composite, SWT.BORDER);
		textItemId.setEnabled(false);
		FormData formTextItem = new FormData();
		formTextItem.top=new FormAttachment(lblItem,-2,SWT.TOP);
		formTextItem.bottom=new FormAttachment(lblItem,-2,SWT.BOTTOM);
		formTextItem.left=new FormAttachment(lblItem, 10, SWT.RIGHT);
		formTextItem.right=new FormAttachment(lblItem, 110, SWT.RIGHT);
		textItemId.setLayoutData(formTextItem);
		if (issueCopyRecord.getItemid() != -1)
			textItemId.setText(String.valueOf(issueCopyRecord.getItemid()));
		else
			textItemId.setText("-");

		btnCreateItem = new Button(composite, SWT.CHECK);
		FormData fd_btnCreateItem = new FormData();
		// The check box sits on the item row in the right column, beside the item id field.
		fd_btnCreateItem.top = new FormAttachment(lblOrder, 10, SWT.BOTTOM);
		fd_btnCreateItem.left=new FormAttachment(lblCopyNum,0,SWT.LEFT);
		btnCreateItem.setLayoutData(fd_btnCreateItem);
		btnCreateItem.setText(messages.getString("CreateItem"));
		btnCreateItem.setBackground(Config.getTheme().getBgBase());
		// Creation is offered only for a copy with no item (id -1) and status 'a'. In every other
		// case the box stays disabled and unchecked, so Save skips item creation.
		if (issueCopyRecord.getItemid() == -1 && issueCopyRecord.getStatus() == 'a')
			btnCreateItem.setEnabled(true);
		else
			btnCreateItem.setEnabled(false);


		comboCondition = new Combo(composite,SWT.READ_ONLY);
		FormData formComboCond = new FormData();
		formComboCond.top=new FormAttachment(lblCondition,-2,SWT.TOP);
		formComboCond.bottom=new FormAttachment(lblCondition,-2,SWT.BOTTOM);
		formComboCond.left=new FormAttachment(lblCondition, 10, SWT.RIGHT);
		formComboCond.right=new FormAttachment(lblCondition, 110, SWT.RIGHT);
		comboCondition.setLayoutData(formComboCond);
		// Must run before the select calls below, which index the two entries it adds. A condition
		// other than 0 or 1 keeps its default selection of Normal.
		InitialConditionCombo();
		if (issueCopyRecord.getCondition() == 0)
			comboCondition.select(0);
		else if (issueCopyRecord.getCondition() == 1)
			comboCondition.select(1);


		spinnerNumOfPieces = new Spinner(composite,SWT.BORDER);
		FormData formSpinnerNum = new FormData();
		formSpinnerNum.top=new FormAttachment(lblNumOfPiece,-2,SWT.TOP);
		formSpinnerNum.bottom=new FormAttachment(lblNumOfPiece,-2,SWT.BOTTOM);
		formSpinnerNum.left=new FormAttachment(lblNumOfPiece, 10, SWT.RIGHT);
		formSpinnerNum.right=new FormAttachment(lblNumOfPiece, 50, SWT.RIGHT);
		spinnerNumOfPieces.setLayoutData(formSpinnerNum);
		spinnerNumOfPieces.setDigits(0);
		// Range is 1 to 255. SWT's Spinner moves an out-of-range num_piece to the nearest bound,
		// so a record holding 0 is shown, and saved, as 1.
		spinnerNumOfPieces.setMinimum(1);
		spinnerNumOfPieces.setMaximum(255);
		spinnerNumOfPieces.setSelection(issueCopyRecord.getNum_piece());

		textNote = new Text(composite, SWT.BORDER | SWT.MULTI);
		FormData formTextNote = new FormData();
		formTextNote.top=new FormAttachment(lblNote,-2,SWT.TOP);
		// The note box runs 100 pixels below its label row and lines up on the right with the
		// copy-number field.
		formTextNote.bottom=new FormAttachment(lblNote,100,SWT.BOTTOM);
		formTextNote.left=new FormAttachment(lblNote, 10, SWT.RIGHT);
		formTextNote.right=new FormAttachment(textCopyNum, 0, SWT.RIGHT);
		textNote.setLayoutData(formTextNote);   
		textNote.setText(issueCopyRecord.getNote());

		btnCancel = new Button(composite, SWT.NONE);
		btnCancel.setFont(Config.getTheme().getFontBold());
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nulling the record before closing is how open tells the caller that nothing was
				// saved.
				issueCopyRecord=null;
				shell.close();
			}
		});
		FormData formBtnCancel=new FormData();
		formBtnCancel.bottom=new FormAttachment(100,-15);
		formBtnCancel.right=new FormAttachment(textCopyNum,0,SWT.RIGHT);
		formBtnCancel.width=100;
		btnCancel.setLayoutData(formBtnCancel); 
		btnCancel.setText("&Cancel");

		btnSave = new Button(composite, SWT.NONE);
		btnSave.setFont(Config.getTheme().getFontBold());

		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IssueCopyRecord tmpIssCopyRecord = new IssueCopyRecord();
				// The temporary record starts as a copy of issueCopyRecord. getDataFromUI writes the
				// form values into it, and it takes the new item id if one is created.
				tmpIssCopyRecord.set(issueCopyRecord);
				// Only the fields getDataFromUI reads are replaced. Everything else keeps the
				// value copied from issueCopyRecord.
				getDataFromUI(tmpIssCopyRecord);
		
				if (btnCreateItem.getSelection()) {
					RELiteOperator dlg = new RELiteOperator(shell);
					// Type 'i' and the bib id go to RELiteOperator. The id it returns is kept in
					// itemid and also placed on the temporary record.
					itemid = dlg.newAttachedRecord('i', bibid); 
					tmpIssCopyRecord.setItemid(itemid);
				}
				// stay open if creating the requested item failed
				if (!(itemid == -1 && btnCreateItem.getSelection())) {
					// issueCopyRecord changes only here. After a failed creation it is left as it
					// was and the form stays up, so the user can uncheck the box or try again.
					issueCopyRecord.set(tmpIssCopyRecord);
					shell.close();
				}	
			}
		});
		
		FormData formBtnSave = new FormData();
		formBtnSave.top=new FormAttachment(btnCancel,0,SWT.TOP);
		// Save sits 10 pixels left of Cancel with the same top edge, and both are 100 pixels wide.
		formBtnSave.right=new FormAttachment(btnCancel,-10,SWT.LEFT);
		formBtnSave.width=100;

		btnSave.setLayoutData(formBtnSave); 
		btnSave.setText("&Save");
	}

	/**
	 * Each entry's display text is also its setData key, mapped to a condition code: Normal to 0
	 * and Damage to 1. getDataFromUI looks up the code by the combo's current text.
	 */
	private void InitialConditionCombo() {		
		// hard coding for conditions
		final String normal = "Normal";
		final String damage = "Damage";
		comboCondition.add(normal); 
		comboCondition.setData(normal, 0);
		comboCondition.add(damage); 
		comboCondition.setData(damage, 1);

		comboCondition.select(0);
	}

	/**
	 * Fills the given record in place and returns that same record. Only order id, condition, note
	 * and piece count come from the form; issue id, copy number, status and item id are left as
	 * they came in.
	 */
	private IssueCopyRecord getDataFromUI(IssueCopyRecord record) { 
		try { 
			record.setOrderid(Integer.parseInt(textOrderId.getText())); 
	
		} catch (NumberFormatException e) { 
			record.setOrderid(-1); 
		} 
		// The combo is read-only and starts with Normal selected, so getText is Normal or Damage
		// and the lookup gives 0 or 1.
		record.setCondition((Integer) comboCondition.getData(comboCondition.getText()));
		record.setNote(textNote.getText());
		record.setNum_piece(spinnerNumOfPieces.getSelection());
		return record; 
	}
}
