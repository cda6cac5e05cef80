/*
 * Shows a modal dialog for editing one row of a prepared copy list, with fields for barcode, copy
 * number and location. The open method builds the widgets and hands them to myImpl, which fills
 * them from the given row values. It then blocks in the SWT event loop until the shell is
 * disposed. OK stores myImpl's result before closing and Cancel closes without setting it, so the
 * caller receives null on cancel.
 */
package com.lm.common.recordmanager.recordeditor.summary.common.dialog;

import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.summary.common.dialog.impl.EditRowOfCopyItemDialogImpl;
import com.lm.common.recordmanager.recordeditor.summary.message.SummaryMessage;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class EditRowOfCopyItemDialog extends Dialog {
    private ResourceBundle messages = SummaryMessage.getInstance();
    /**
     * Holds the widget references given to it in createContents; it loads the row values into them
     * and builds the result when OK is pressed.
     */
    EditRowOfCopyItemDialogImpl myImpl = new EditRowOfCopyItemDialogImpl();
	private Text txtBarcode;
	private Spinner spinCopyNum;
	private Combo comboLocation;
	/**
	 * Stays null unless OK is pressed, so open returns null for a cancelled dialog.
	 */
	protected Object result;
	protected Shell shell;


	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public EditRowOfCopyItemDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public EditRowOfCopyItemDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open(String[] strList) {
		createContents(strList);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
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
	@SuppressWarnings("deprecation")
	protected void createContents(String[] strList) {
		// APPLICATION_MODAL blocks input to other windows of the application while this row is
		// being edited.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL );
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		// The fixed 360 by 146 size has to fit the three 22-pixel label rows, which sit at 7 to
		// 29, 36 to 58 and 65 to 87, plus the button row at the bottom.
		shell.setSize(360, 146);
		shell.setText(messages.getString("TitleEditRowCopyItem"));

		Label barcodeLabel = new Label(shell, SWT.NONE);
		barcodeLabel.setFont(Config.getTheme().getFontText());
		barcodeLabel.setBackground(Config.getTheme().getBgBase());
		FormData formDataBarcodeLabel = new FormData();
		formDataBarcodeLabel.top = new FormAttachment(0, 7);
		formDataBarcodeLabel.bottom = new FormAttachment(0, 29);
		formDataBarcodeLabel.left = new FormAttachment(0, 5);
		formDataBarcodeLabel.right = new FormAttachment(0, 105);
		barcodeLabel.setLayoutData(formDataBarcodeLabel);
		barcodeLabel.setText(messages.getString("TextBarcode"));

		Label copyNumberLabel = new Label(shell, SWT.NONE);
		FormData formDataCopyNumberLabel = new FormData();
		// Each label is placed 7 pixels below the one above, so moving the barcode label moves the
		// whole stack of labels.
		formDataCopyNumberLabel.top = new FormAttachment(barcodeLabel, 7, SWT.BOTTOM);
		formDataCopyNumberLabel.bottom = new FormAttachment(barcodeLabel, 29, SWT.BOTTOM);
		formDataCopyNumberLabel.left = new FormAttachment(0, 5);
		formDataCopyNumberLabel.right = new FormAttachment(0, 105);
		copyNumberLabel.setLayoutData(formDataCopyNumberLabel);
		copyNumberLabel.setFont(Config.getTheme().getFontText());
		copyNumberLabel.setBackground(Config.getTheme().getBgBase());
		copyNumberLabel.setText(messages.getString("TextCopyNumber"));

		Label locationLabel = new Label(shell, SWT.NONE);
		FormData formDataLocationLabel = new FormData();
		formDataLocationLabel.top = new FormAttachment(copyNumberLabel, 7, SWT.BOTTOM);
		formDataLocationLabel.bottom = new FormAttachment(copyNumberLabel, 29, SWT.BOTTOM);
		formDataLocationLabel.right = new FormAttachment(0, 105);
		formDataLocationLabel.left = new FormAttachment(0, 5);
		locationLabel.setLayoutData(formDataLocationLabel);
		locationLabel.setFont(Config.getTheme().getFontText());
		locationLabel.setBackground(Config.getTheme().getBgBase());
		locationLabel.setText(messages.getString("TextLocation"));


		txtBarcode = new Text(shell, SWT.BORDER);
		txtBarcode.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
			}
		});
		txtBarcode.setFont(Config.getTheme().getFontText());
		FormData formDataTxtBarcode = new FormData();
		formDataTxtBarcode.bottom = new FormAttachment(barcodeLabel, 0, SWT.BOTTOM);
		formDataTxtBarcode.right = new FormAttachment(100, -5);
		formDataTxtBarcode.top = new FormAttachment(barcodeLabel, 0, SWT.TOP);
		// The text field spans the barcode label's top and bottom, starts 5 pixels to its right
		// and stops 5 pixels from the shell's right edge.
		formDataTxtBarcode.left = new FormAttachment(barcodeLabel, 5, SWT.DEFAULT);
		txtBarcode.setLayoutData(formDataTxtBarcode);

		spinCopyNum = new Spinner(shell, SWT.BORDER);
		FormData fd_spinCopyNum = new FormData();
        // The spinner starts 5 pixels below the barcode field and ends 30 below it, giving it a
        // height of 25. Its right edge is aligned with the field's right edge.
        fd_spinCopyNum.bottom = new FormAttachment(txtBarcode, 30, SWT.BOTTOM);
        fd_spinCopyNum.right = new FormAttachment(txtBarcode, 0, SWT.RIGHT);
        fd_spinCopyNum.top = new FormAttachment(txtBarcode, 5, SWT.BOTTOM);
        fd_spinCopyNum.left = new FormAttachment(copyNumberLabel, 5, SWT.RIGHT);
		spinCopyNum.setLayoutData(fd_spinCopyNum);
		spinCopyNum.setFont(Config.getTheme().getFontText());

		// READ_ONLY means a location can only be chosen from the entries that myImpl puts in the
		// combo.
		comboLocation = new Combo(shell, SWT.READ_ONLY);
		comboLocation.setFont(Config.getTheme().getFontText());
		FormData formDataComboLocation = new FormData();
		// The combo's top is a fixed offset of 63 pixels, not attached to a label, while its
		// bottom follows the location label.
		formDataComboLocation.top = new FormAttachment(0, 63);
		formDataComboLocation.right = new FormAttachment(100, -5);
		formDataComboLocation.bottom = new FormAttachment(locationLabel, 0, SWT.BOTTOM);
		formDataComboLocation.left = new FormAttachment(locationLabel, 5, SWT.RIGHT);
		comboLocation.setLayoutData(formDataComboLocation);

		Button cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
		FormData formDataCancelButton = new FormData();
		// The Cancel button is 95 by 24 pixels and is anchored 5 pixels in from the bottom-right
		// corner.
		formDataCancelButton.top = new FormAttachment(100, -29);
		formDataCancelButton.bottom = new FormAttachment(100, -5);
		formDataCancelButton.right = new FormAttachment(100, -5);
		formDataCancelButton.left = new FormAttachment(100, -100);
		cancelButton.setLayoutData(formDataCancelButton);
		cancelButton.setText("&Cancel");

		Button okButton = new Button(shell, SWT.FLAT);
		okButton.setFont(Config.getTheme().getFontBold());
		FormData formDataOkButton = new FormData();
		formDataOkButton.top = new FormAttachment(100, -29);
		// OK has the same size and sits 5 pixels to the left of Cancel, because with SWT.DEFAULT
		// its right edge attaches to Cancel's left side.
		formDataOkButton.left = new FormAttachment(cancelButton, -100, SWT.LEFT);
		formDataOkButton.bottom = new FormAttachment(100, -5);
		formDataOkButton.right = new FormAttachment(cancelButton, -5, SWT.DEFAULT);
		okButton.setLayoutData(formDataOkButton);
		okButton.setText("&OK");
                
                // The widgets must be handed over before loadRelatedDataToUI runs, because it
                // fills these widgets from strList.
                myImpl.setComboLocation(comboLocation);
                myImpl.setTxtBarcode(txtBarcode);
                myImpl.setSpinCopyNum(spinCopyNum);
                myImpl.setShell(shell);
                myImpl.loadRelatedDataToUI(strList);
                
                // Rejects the whole insertion if any inserted character is neither a digit nor an
                // ISO control character, so pasting "12a4" inserts nothing while "1234" is
                // accepted.
                txtBarcode.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				String temp = event.text;
				for (int i = 0; i < temp.length(); i++) {
					if (!Character.isDigit(event.text.charAt(i))
							&& !Character.isISOControl(event.text.charAt(i))) {
						event.doit = false;
						break;
					}
				}
			}
		});               
                
                okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
                            // The caller casts this value to String[], as editButtonClick does.
                            result = myImpl.okButtonClick();
                            shell.close();
			}
		});
                
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});                                   
	}
}
