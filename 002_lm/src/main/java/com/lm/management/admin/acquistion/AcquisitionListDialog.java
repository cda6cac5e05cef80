/*
 * Modal dialog for browsing and editing three code tables in one window. A combo at the top lists
 * ACQMETHOD, PAYMENT_TYPE and REASON, and the matching ACQMethodComposite, PaymentTypeComposite
 * and ReasonComposite are stacked in the area below it, with only the one named by the combo
 * visible and enabled. open builds the contents, centers the shell and runs its own event loop
 * until the dialog is closed, then returns result.
 */
package com.lm.management.admin.acquistion;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AcquisitionListDialog extends Dialog {
	
	protected Object result;
	protected Shell shell;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public AcquisitionListDialog(Shell parent, int style) 
	{
		super(parent, style);
		// createContents reads this back through getText for the shell title.
		setText("Acquistion");
		
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() 
	{
		createContents();
		DialogOperator.setCenterOnDisplay(shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// open blocks here until the dialog shell is disposed.
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() 
	{
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(625, 474);
		shell.setText(getText());
		shell.setLayout(new FormLayout());		
		
		Label lblFieldName = new Label(shell, SWT.NONE);
		FormData fd_lblFieldName = new FormData();
		fd_lblFieldName.top = new FormAttachment(0,7);
		fd_lblFieldName.bottom = new FormAttachment(0, 29);
		fd_lblFieldName.left = new FormAttachment(0,5);
		lblFieldName.setLayoutData(fd_lblFieldName);
		lblFieldName.setText("Field");
		
		final Combo cmbFieldName = new Combo(shell, SWT.BORDER);
		FormData fd_cmbFieldName = new FormData();
		fd_cmbFieldName.top = new FormAttachment(0,5);
		fd_cmbFieldName.bottom = new FormAttachment(0, 29);
		// Placed 5 pixels to the right of the label, with the same bottom edge.
		fd_cmbFieldName.left = new FormAttachment(lblFieldName,5,SWT.RIGHT);
		cmbFieldName.setLayoutData(fd_cmbFieldName);
		cmbFieldName.add("ACQMETHOD");
		cmbFieldName.add("PAYMENT_TYPE");
		cmbFieldName.add("REASON");
		// Must agree with the composite left showing at start: ACQMETHOD is visible, while the
		// payment and reason composites are hidden right after they are built.
		cmbFieldName.select(0);
		
		// One FormData shared by all three composites makes them overlap exactly, from the combo's
		// bottom to the shell's other edges.
		FormData fd_bottom = new FormData();
		fd_bottom.top = new FormAttachment(cmbFieldName,0,SWT.BOTTOM);
		fd_bottom.bottom = new FormAttachment(100,0);
		fd_bottom.left = new FormAttachment(0,0);
		fd_bottom.right = new FormAttachment(100,0);
		
		final ACQMethodComposite acqMethod=new  ACQMethodComposite(shell,SWT.NONE);
		final PaymentTypeComposite payment_Type=new PaymentTypeComposite(shell,SWT.NONE);
		final ReasonComposite reason=new ReasonComposite(shell,SWT.NONE);
		acqMethod.setLayoutData(fd_bottom);
		payment_Type.setLayoutData(fd_bottom);
		reason.setLayoutData(fd_bottom);
		payment_Type.setEnabled(false);
		payment_Type.setVisible(false);
		reason.setEnabled(false);
		reason.setVisible(false);
		
		cmbFieldName.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				String data=cmbFieldName.getText();
				// Each flag is true for at most one name, so choosing an entry shows and enables
				// its composite and hides and disables the other two.
				boolean acqMethodEnable=data.equals("ACQMETHOD");
				boolean paymentEnable=data.equals("PAYMENT_TYPE");
				boolean acqreasonEnable = data.equals("REASON");
				acqMethod.setVisible(acqMethodEnable);
				acqMethod.setEnabled(acqMethodEnable);
				payment_Type.setVisible(paymentEnable);
				payment_Type.setEnabled(paymentEnable);
				reason.setVisible(acqreasonEnable);
				reason.setEnabled(acqreasonEnable);
			}
		});
		
		ConfigGui.setControlProperties(shell);
		
	}
}
