/*
 * Lets the user build a list of item copies for one bibliographic record and then create them in
 * one step. createContents lays out a row of defaults: barcode text, copy-number spinner, location
 * combo, count spinner and Generate. Below that it adds a three-column table with Edit and Remove
 * beside it, and Create and Cancel at the bottom. Every widget is then handed to
 * CopyMultiItemDialogImpl, which loads the data for the given bib and item ids and does the work
 * behind each button and the combo. This class keeps only the layout, the barcode input filter and
 * the wiring of events to the impl. open() blocks until the shell is disposed.
 */
package com.lm.common.recordmanager.recordeditor.summary.common.dialog;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.recordmanager.recordeditor.summary.common.dialog.impl.CopyMultiItemDialogImpl;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class CopyMultiItemDialog extends Dialog {

	/**
	 * The column indices follow the order in which createContents adds barcodeCol, copyNumberCol
	 * and locationCol.
	 */
	public static final int COLUMN_BARCODE = 0;
	public static final int COLUMN_COPY_NUM = 1;
	public static final int COLUMN_LOCID = 2;
	private ResourceBundle messages = SummaryMessage.getInstance();
	/**
	 * One impl per dialog. It holds the widget references that createContents passes in, so it
	 * must not be used before that method runs.
	 */
	private CopyMultiItemDialogImpl myImpl = new CopyMultiItemDialogImpl();
	
	private Table table;
		
	private Combo comboLocation;
	private Text txtBarcodeDefault;
	
	protected Object result;
	protected Shell shell;
	

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public CopyMultiItemDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	public CopyMultiItemDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open(int bibId, int itemId) {
		// The ids are needed at build time because createContents makes the impl load the related
		// data as soon as the widgets exist.
		createContents(bibId, itemId);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Control returns only after Create, Cancel or the title-bar close disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 */
	protected void createContents(int bibId, int itemId) {
		shell = new Shell(getParent(), SWT.CLOSE | SWT.APPLICATION_MODAL
				| SWT.TITLE | SWT.BORDER);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(760, 518);
		shell.setText(messages.getString("CopyMultiAttachedRecord.TitleCopyMultiItem")); 

		Label defaultForBarcodeLabel = new Label(shell, SWT.NONE);
		defaultForBarcodeLabel.setFont(Config.getTheme().getFontText());
		defaultForBarcodeLabel.setBackground(Config.getTheme().getBgBase());
		FormData formDataDefaultForBarcodeLabel = new FormData();
		// The barcode label covers 5 to 30 px from the top. Its left and right are attached later,
		// once the text box it aligns with exists.
		formDataDefaultForBarcodeLabel.bottom = new FormAttachment(0, 30);
		formDataDefaultForBarcodeLabel.top = new FormAttachment(0, 5);
		defaultForBarcodeLabel.setLayoutData(formDataDefaultForBarcodeLabel); 
		defaultForBarcodeLabel
				.setText(messages.getString("CopyMultiAttachedRecord.lblDefaultBarcode"));

		Label defaultForCopyLabel = new Label(shell, SWT.NONE);
		defaultForCopyLabel.setFont(Config.getTheme().getFontText());
		defaultForCopyLabel.setBackground(Config.getTheme().getBgBase());
		FormData formDataDefaultForCopyLabel = new FormData();
		// The copy-number label shares the barcode label's top, is 25 px tall, and starts 5 px
		// past the barcode label's right edge. With the barcode label at x 5..165, that puts it at
		// 170..330.
		formDataDefaultForCopyLabel.bottom = new FormAttachment(defaultForBarcodeLabel, 25, SWT.TOP);
		formDataDefaultForCopyLabel.top = new FormAttachment(defaultForBarcodeLabel, 0, SWT.TOP);
		formDataDefaultForCopyLabel.right = new FormAttachment(defaultForBarcodeLabel, 165, SWT.RIGHT);
		formDataDefaultForCopyLabel.left = new FormAttachment(defaultForBarcodeLabel, 5, SWT.RIGHT);
		defaultForCopyLabel.setLayoutData(formDataDefaultForCopyLabel); 
		defaultForCopyLabel
				.setText(messages.getString("CopyMultiAttachedRecord.lblDefaultCopyNum"));
		
		Label defaultForLocationLabel = new Label(shell, SWT.NONE);
		defaultForLocationLabel.setFont(Config.getTheme().getFontText());
		defaultForLocationLabel.setBackground(Config.getTheme().getBgBase());
		FormData formDataDefaultForLocationLabel = new FormData();
		// The location label follows 5 px after the copy-number label, so it starts at 335, the
		// same left edge as the combo below it. Its right edge is tied to the combo at 565.
		formDataDefaultForLocationLabel.bottom = new FormAttachment(defaultForCopyLabel, 25, SWT.TOP);
		formDataDefaultForLocationLabel.top = new FormAttachment(defaultForCopyLabel, 0, SWT.TOP);
		formDataDefaultForLocationLabel.left = new FormAttachment(defaultForCopyLabel, 5, SWT.RIGHT);
		defaultForLocationLabel.setLayoutData(formDataDefaultForLocationLabel); 
		defaultForLocationLabel
				.setText(messages.getString("CopyMultiAttachedRecord.lblDefaultLocation"));		
		
		txtBarcodeDefault = new Text(shell, SWT.BORDER);
		// FormData can still be edited after setLayoutData because FormLayout reads the
		// attachments only when layout runs. The barcode label thus spans the text box's fixed x
		// range, 5..165.
		formDataDefaultForBarcodeLabel.right = new FormAttachment(txtBarcodeDefault, 160, SWT.LEFT);
		formDataDefaultForBarcodeLabel.left = new FormAttachment(txtBarcodeDefault, 0, SWT.LEFT);
		FormData formDataTxtBarcodeDefault = new FormData();
		// The text box starts 5 px below the barcode label's bottom (30), at 35, and is 24 px
		// tall.
		formDataTxtBarcodeDefault.top = new FormAttachment(defaultForBarcodeLabel, 5, SWT.BOTTOM);
		formDataTxtBarcodeDefault.bottom = new FormAttachment(defaultForBarcodeLabel, 29, SWT.BOTTOM);
		formDataTxtBarcodeDefault.left = new FormAttachment(0, 5);
		formDataTxtBarcodeDefault.right = new FormAttachment(0, 165);
		txtBarcodeDefault.setLayoutData(formDataTxtBarcodeDefault);
		
		comboLocation = new Combo(shell, SWT.READ_ONLY
				| SWT.BORDER);
		formDataDefaultForLocationLabel.right = new FormAttachment(comboLocation, 0, SWT.RIGHT);
		comboLocation.setFont(Config.getTheme().getFontText());
		FormData formDataComboLocation = new FormData();
		formDataComboLocation.right = new FormAttachment(0, 565);
		formDataComboLocation.left = new FormAttachment(0, 335);
		formDataComboLocation.top = new FormAttachment(defaultForLocationLabel, 5, SWT.BOTTOM);
		comboLocation.setLayoutData(formDataComboLocation);
		
		Button generateButton = new Button(shell, SWT.FLAT);
		// The combo's top follows the location label (30 + 5 = 35) and its bottom matches
		// Generate's bottom at 53, so the defaults row lines up.
		formDataComboLocation.bottom = new FormAttachment(generateButton, 0, SWT.BOTTOM);
		generateButton.setFont(Config.getTheme().getFontBold());
		FormData formDataGenerateButton = new FormData();
		formDataGenerateButton.top = new FormAttachment(0, 29);
		formDataGenerateButton.bottom = new FormAttachment(0, 53);
		// Generate, Edit, Remove and Cancel all sit in the same column, 100 to 5 px from the right
		// edge.
		formDataGenerateButton.left = new FormAttachment(100, -100);
		formDataGenerateButton.right = new FormAttachment(100, -5);
		generateButton.setLayoutData(formDataGenerateButton);
		generateButton.setText("&Generate");
		
		Label lblSeperator = new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR);
		FormData formDataLblSeperator = new FormData();
		formDataLblSeperator.top = new FormAttachment(txtBarcodeDefault, 5, SWT.BOTTOM);
		formDataLblSeperator.bottom = new FormAttachment(txtBarcodeDefault, 10, SWT.BOTTOM);
		formDataLblSeperator.left = new FormAttachment(0, 0);
		formDataLblSeperator.right = new FormAttachment(100, 0);
		lblSeperator.setLayoutData(formDataLblSeperator);
		lblSeperator.setBackground(Config.getTheme().getBgBase());

		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		FormData formDataTable = new FormData();
		formDataTable.top = new FormAttachment(lblSeperator, 5, SWT.BOTTOM);
		// The table leaves 34 px at the bottom for the Create and Cancel row, and 105 px on the
		// right for the Edit and Remove column.
		formDataTable.bottom = new FormAttachment(100, -34);
		formDataTable.left = new FormAttachment(0, 5);
		formDataTable.right = new FormAttachment(100, -105);
		table.setLayoutData(formDataTable);
		table.setFont(Config.getTheme().getFontText());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		final TableColumn barcodeCol = new TableColumn(table, SWT.NONE);
		barcodeCol.setWidth(155);
		barcodeCol.setText(messages.getString("TableColumnBarcode")); 

		final TableColumn copyNumberCol = new TableColumn(table, SWT.NONE);
		copyNumberCol.setWidth(155);
		copyNumberCol.setText(messages.getString("TableColumnCopyNumber"));

		final TableColumn locationCol = new TableColumn(table, SWT.NONE);
		locationCol.setWidth(250);
		locationCol.setText(messages.getString("TableColumnLocation"));

		Button cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
		FormData formDataCancelButton = new FormData();
		formDataCancelButton.top = new FormAttachment(100, -29);
		formDataCancelButton.bottom = new FormAttachment(100, -5);
		formDataCancelButton.left = new FormAttachment(100, -100);
		formDataCancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(formDataCancelButton);
		cancelButton.setText("&Cancel");
		
		Button createButton = new Button(shell, SWT.FLAT);
		// Create, Edit and Remove start disabled. Only the impl receives references to them
		// afterwards.
		createButton.setEnabled(false);
		FormData formDataCreateButton = new FormData();
		formDataCreateButton.top = new FormAttachment(100, -29);
		formDataCreateButton.bottom = new FormAttachment(100, -5);
		// Create is 95 px wide and sits 5 px left of Cancel, on the same bottom row.
		formDataCreateButton.left = new FormAttachment(cancelButton, -100, SWT.LEFT);
		formDataCreateButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		createButton.setFont(Config.getTheme().getFontBold());
		createButton.setLayoutData(formDataCreateButton);
		createButton.setText("C&reate");
		
		Button editButton = new Button(shell, SWT.FLAT);
		FormData formDataEditButton = new FormData();
		formDataEditButton.top = new FormAttachment(lblSeperator, 5, SWT.BOTTOM);
		formDataEditButton.bottom = new FormAttachment(lblSeperator, 29, SWT.BOTTOM);
		formDataEditButton.left = new FormAttachment(100, -100);
		formDataEditButton.right = new FormAttachment(100, -5);
		editButton.setLayoutData(formDataEditButton);
		editButton.setFont(Config.getTheme().getFontBold());
		editButton.setEnabled(false);
		editButton.setText("&Edit"); 
		
		Spinner spinNumberToGen = new Spinner(shell, SWT.BORDER);
		FormData fd_spinNumberToGen = new FormData();
		fd_spinNumberToGen.bottom = new FormAttachment(comboLocation, 25, SWT.TOP);
		fd_spinNumberToGen.right = new FormAttachment(generateButton, -5, SWT.LEFT);
		fd_spinNumberToGen.top = new FormAttachment(comboLocation, 0, SWT.TOP);
		fd_spinNumberToGen.left = new FormAttachment(comboLocation, 5, SWT.RIGHT);
		spinNumberToGen.setLayoutData(fd_spinNumberToGen);
		spinNumberToGen.setFont(Config.getTheme().getFontText());
		// The count of copies to generate starts at 1.
		spinNumberToGen.setSelection(1);
		
		Label lblNumbertoGen = new Label(shell, SWT.NONE);
		FormData fd_lblNumbertoGen = new FormData();
		// The label runs from the location label's top (5) to 5 px above the spinner's top (35),
		// that is, to 30. This matches the other labels in the defaults row.
		fd_lblNumbertoGen.bottom = new FormAttachment(spinNumberToGen, -5, SWT.TOP);
		fd_lblNumbertoGen.right = new FormAttachment(generateButton, -5, SWT.LEFT);
		fd_lblNumbertoGen.top = new FormAttachment(defaultForLocationLabel, 0, SWT.TOP);
		fd_lblNumbertoGen.left = new FormAttachment(defaultForLocationLabel, 5, SWT.RIGHT);
		lblNumbertoGen.setLayoutData(fd_lblNumbertoGen);
		lblNumbertoGen.setFont(Config.getTheme().getFontText());
		lblNumbertoGen.setText(messages.getString("CopyMultiAttachedRecord.lblNumberToGen"));
		lblNumbertoGen.setBackground(Config.getTheme().getBgBase());
		
		Spinner spinCopyNumber = new Spinner(shell, SWT.BORDER);
		FormData fd_spinCopyNumber = new FormData();
		fd_spinCopyNumber.bottom = new FormAttachment(txtBarcodeDefault, 0, SWT.BOTTOM);
		fd_spinCopyNumber.right = new FormAttachment(comboLocation, -5, SWT.LEFT);
		// The copy-number spinner fills the gap between the barcode text box and the combo, with 5
		// px on each side, and shares the text box's bottom.
		fd_spinCopyNumber.top = new FormAttachment(defaultForCopyLabel, 5, SWT.BOTTOM);
		fd_spinCopyNumber.left = new FormAttachment(txtBarcodeDefault, 5, SWT.RIGHT);
		spinCopyNumber.setLayoutData(fd_spinCopyNumber);
		spinCopyNumber.setFont(Config.getTheme().getFontText());
		
		
		Button removeButton = new Button(shell, SWT.FLAT);
		removeButton.setEnabled(false);
		FormData fd_removeButton = new FormData();
		// Remove's bottom is fixed at 130 px from the top, while its top follows Edit's bottom
		// plus 5.
		fd_removeButton.bottom = new FormAttachment(0, 130);
		fd_removeButton.right = new FormAttachment(editButton, 0, SWT.RIGHT);
		fd_removeButton.top = new FormAttachment(editButton, 5, SWT.BOTTOM);
		fd_removeButton.left = new FormAttachment(editButton, 0, SWT.LEFT);
		removeButton.setLayoutData(fd_removeButton);
		removeButton.setFont(Config.getTheme().getFontBold());
		removeButton.setText("&Remove");
		//add column sorting
		TableSortColumn tbSortColumn = TableSortColumn.prepareSortTable(table, barcodeCol);
		tbSortColumn.setColumnDigit(barcodeCol);
		tbSortColumn.setColumnDigit(copyNumberCol);
				
		myImpl.setComboLocation(comboLocation);
		myImpl.setEditButton(editButton);
		myImpl.setRemoveButton(removeButton);
		myImpl.setTxtBarcodeDefault(txtBarcodeDefault);
	    myImpl.setSpinCopyNumber(spinCopyNumber);
		myImpl.setTableInstance(table);
		myImpl.setGenerateButton(generateButton);
		myImpl.setCreateButton(createButton);
		myImpl.setResourceBundle(messages);
		myImpl.setSpinNumberToGen(spinNumberToGen);
		myImpl.setShell(shell);
		// Every widget setter runs before this call, so the impl already holds each widget when it
		// fills the screen for the bib and item.
		myImpl.loadRelatedDataToScreen(bibId, itemId);

		// only digits and control characters are accepted in the barcode
		txtBarcodeDefault.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent arg0) {
				// arg0.text is the text about to be inserted, and it is empty on a deletion, so
				// deletions always pass. A paste of "12a4" is rejected as a whole because
				// doit=false cancels the entire insertion.
				String temp = arg0.text;
				for (int i = 0; i < temp.length(); i++) {
					if (!Character.isDigit(arg0.text.charAt(i))
							&& !Character.isISOControl(arg0.text.charAt(i))) {
						arg0.doit = false;
						break;
					}
				}
			}

		});

		comboLocation.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Picking another location makes the impl recompute the default copy number.
				myImpl.refreshDefaultCopyNum();
			}
		});

		createButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.createButtonClick();
				// The impl's create runs first, and then closing the shell ends the loop in
				// open().
				shell.close();
			}
		});

		generateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Generate leaves the dialog open so the generated rows can be checked or edited
				// before Create.
				myImpl.generateButtonClick();
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.editButtonClick();
			}
		});
		
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.removeButtonClick();
			}
		});
}

}
