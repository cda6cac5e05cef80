/*
 * Asks for the start volume number of one order location in a small modal window and returns it as
 * an int. open builds the widgets, centres the shell, and runs the event loop until the shell is
 * disposed. Pressing Enter in the text field calls getResult, which stores the number and closes
 * the shell. The result starts at -1, so closing the shell any other way returns -1, while Enter
 * on an empty field returns 0.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ReceiveDialog extends Dialog {
	
	/**
	 * Value returned by open: -1 until getResult runs, then 0 or the typed number.
	 */
	protected int result;
	protected Shell shell;
	private Text textVolumn;
	private AcqOrderLocRecord orderLoc;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param title
	 * @param orderLoc 
	 */
	public ReceiveDialog(Shell parent, String title, AcqOrderLocRecord orderLoc) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
		setText(title + " [ESC to cancel]");
		result = -1;
		this.orderLoc = orderLoc;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public int open() {
		createContents();
		DialogOperator.setCenterOnDisplay(shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, which is why open can return the value
		// that getResult set just before closing.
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
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(200, 95);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Label lblStartVolumn = new Label(shell, SWT.NONE);
		FormData fd_lblStartVolumn = new FormData();
		fd_lblStartVolumn.top = new FormAttachment(0, 7);
		fd_lblStartVolumn.bottom = new FormAttachment(0, 29);
		fd_lblStartVolumn.left = new FormAttachment(0, 5);
		fd_lblStartVolumn.right = new FormAttachment(100, -5);
		lblStartVolumn.setLayoutData(fd_lblStartVolumn);
		lblStartVolumn.setText("Start volume for : "+orderLoc.getReceive_Loc());
		
		textVolumn = new Text(shell, SWT.BORDER);
		textVolumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Enter (the default selection) is the only path that sets the result.
				getResult();
			}
		});
		textVolumn.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Each keystroke or paste is kept only if StringOperator.verifyEventCheckNumber
				// approves it, given the event and the current text. A refused edit leaves the
				// field unchanged.
				e.doit = StringOperator.verifyEventCheckNumber(e, textVolumn.getText(), false);
			}
		});
		FormData fd_textVolumn = new FormData();
		// The field sits 7 to 29 pixels below the label and shares its left edge. With no right
		// attachment, it keeps its preferred width.
		fd_textVolumn.top = new FormAttachment(lblStartVolumn, 7, SWT.BOTTOM);
		fd_textVolumn.bottom = new FormAttachment(lblStartVolumn, 29, SWT.BOTTOM);
		fd_textVolumn.left = new FormAttachment(lblStartVolumn, 0, SWT.LEFT);
		textVolumn.setLayoutData(fd_textVolumn);

		textVolumn.setText("");
	}

	/**
	 * Example: an empty field gives 0 and "12" gives 12. The value is stored before close, so it
	 * is ready when open's loop ends.
	 */
	private void getResult() {
		if (textVolumn.getText().length()==0)
			result= 0;
		else
			result= Integer.parseInt(textVolumn.getText());
		shell.close();
	}
	
}
