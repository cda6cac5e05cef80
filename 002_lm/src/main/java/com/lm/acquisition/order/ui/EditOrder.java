/*
 * An SWT modal dialog for viewing, editing or adding one order inside a purchase order record held
 * in memory. The caller passes the PO record, the position of the order within it, a mode number
 * and whether the order is new. open() builds the widgets, fills the resource type combo, applies
 * the mode and then runs the event loop until the shell is disposed. Focus-lost handlers check the
 * price, discount and other-fee fields and recompute the net price and its THB amounts from the
 * PO's exchange rate. Save runs verifyData and then either searches for a bib and creates a new
 * order, or writes the fields back into the existing order; both paths persist the PO and commit.
 * Close, or a failed save, sets the PO record to null, and open() returns that to the caller.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.ResourceTypeRecord;
import com.lm.acquisition.order.controller.OrderManagementWorkFlow;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.IndexOperator;
import com.swtdesigner.SWTResourceManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Text;

/**
 * Each instance serves one open() call. The fields hold both the widgets and the PO state that the
 * save handlers change.
 */
public class EditOrder extends Dialog {
	/**
	 * The bundle is chosen from the configured language and country when the dialog is
	 * constructed. All localized label texts and the change-bib prompt are read from it, so a
	 * missing key fails while the contents are being built.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.acquisition.order.message.OrderResourceBundle", 
			new Locale(Config.getLanguage(), Config.getCountry()));
	protected Shell shlEditOrder;
	private Text txtDiscount;
	private Text txtNetPrice;
	private Text txtOtherFee;
	private Text txtNote;
	private Text txtTotalCpy;
	private Label lblFullPriceTHB;
	private Label lblNetPriceTHB;
	private Label lblOtherFeeTHB;

	/**
	 * The initial empty record is replaced by the caller's record in the constructor. Saving
	 * changes this record in place. It becomes null when the dialog is closed without saving or
	 * the save fails, which is what open() reports.
	 */
	private AcqPORecord PORecord = new AcqPORecord();
	/**
	 * Position of the order inside PORecord. It is read only for an existing order: loading,
	 * saving in edit mode and changing the bib.
	 */
	private int OrderIndex;
	/**
	 * Mode 1 shows a read-only view, and modes 2 and 3 allow changes. Any other value leaves the
	 * controls as createContents built them. On save, every mode except 3 also increments the PO
	 * revision and writes history rows.
	 */
	private int EditPOMode;
	private Button btnSave;
	private Button btnChangeBib;
	private Button btnClose;
	private Text txtBibId;
	private Text txtTitle;
	private Text txtAuthor;
	private Text txtISN;
	private Text txtYear;
	private Text txtPublisher;
	private Combo cmbResType;
	private Label lblResourceType;
	private Text txtFullPrice;
	/**
	 * Filled by loadResType in the same order as the combo items, so combo index i and list index
	 * i refer to the same resource type.
	 */
	private ArrayList<ResourceTypeRecord> resTypeList;
	
	/**
	 * The values are compared against newOrderConfig. ORDER_NEW selects the add path, and
	 * ORDER_LOAD shows and edits the order at OrderIndex.
	 */
	public final static boolean ORDER_LOAD = false;
	public final static boolean ORDER_NEW = true;
	private boolean newOrderConfig;
	/**
	 * Holds the result of the last bib search. Its bib id is -1 when no bib is chosen; it is
	 * passed into prepareOrder and is reset to -1 after an accepted order or by Clear.
	 */
	private AcqRequestRecord searchedResource = new AcqRequestRecord();
	/**
	 * Passed as the patron id of the patron request attached to a new order.
	 */
	private int PATRON_DUMMY = -1;
	/**
	 * Filled by addOrderRecord during an add-mode save and then appended to PORecord. The dialog
	 * closes after a save, so this instance is used for at most one order.
	 */
	AcqOrderRecord newOrder = new AcqOrderRecord(2);
	private Button btnClear;

	/**
	 * @wbp.parser.constructor
	 */
	public EditOrder(Shell parent, AcqPORecord poRecord, int orderIndex, int editPOMode, boolean newOrderConfig) {
		// The modal, title-only style set here is read back through getStyle() when the shell is
		// created. The constructor only stores its arguments; no widget exists until open() runs.
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
		setText("Order");
		PORecord = poRecord;
		OrderIndex = orderIndex;
		EditPOMode = editPOMode;
		this.newOrderConfig = newOrderConfig;
	}
	
	public AcqPORecord open() {
		// Order matters. createContents builds the combo, and loadResType fills both the combo and
		// resTypeList before setMode. In view and edit modes, setMode calls loadData, which selects
		// the order's resource type in the filled combo.
		createContents();
		loadResType();
		shlEditOrder.open();
		shlEditOrder.layout();
		setMode();
		Display display = getParent().getDisplay();
		while (!shlEditOrder.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return PORecord; // null when the dialog was closed without saving
	}

	/**
	 * Create contents of the dialog.
	 * @wbp.parser.entryPoint
	 */
	protected void createContents() {
		// The shell uses the style given to the dialog's constructor. All controls are placed with
		// FormLayout attachments. Several label tops are assigned only after the text field they
		// line up with exists, because a FormAttachment needs the control object.
		shlEditOrder = new Shell(getParent(), getStyle());
		shlEditOrder.setSize(489, 480);
		shlEditOrder.setText(getText());
		shlEditOrder.setLayout(new FormLayout());
		
		Composite composite = new Composite(shlEditOrder, SWT.BORDER);
		composite.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0,10);
		fd_composite.left = new FormAttachment(0,10);
		fd_composite.right = new FormAttachment(100,-10);
		composite.setLayoutData(fd_composite);
		composite.setLayout(new FormLayout());

		Label lblBibliographicInfo = new Label(composite, SWT.NONE);
		lblBibliographicInfo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		FormData fd_lblBibliographicInfo = new FormData();
		fd_lblBibliographicInfo.left = new FormAttachment(0,10);
		lblBibliographicInfo.setLayoutData(fd_lblBibliographicInfo);
		lblBibliographicInfo.setText(messages.getString("Label.BibId"));
		
		Label lblTitle = new Label(composite, SWT.NONE);
		lblTitle.setText(messages.getString("Label.Title"));
		lblTitle.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		FormData fd_lblTitle = new FormData();
		fd_lblTitle.top = new FormAttachment(lblBibliographicInfo, 12);
		fd_lblTitle.left = new FormAttachment(lblBibliographicInfo, 0, SWT.LEFT);
		fd_lblTitle.right = new FormAttachment(100, -335);
		lblTitle.setLayoutData(fd_lblTitle);
		
		Label lblAuthor = new Label(composite, SWT.NONE);
		lblAuthor.setText(messages.getString("Label.Author"));
		lblAuthor.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		FormData fd_lblAuthor = new FormData();
		fd_lblAuthor.right = new FormAttachment(lblBibliographicInfo, 0, SWT.RIGHT);
		fd_lblAuthor.left = new FormAttachment(lblBibliographicInfo, 0, SWT.LEFT);
		lblAuthor.setLayoutData(fd_lblAuthor);
		
		Label lblIsbnissn = new Label(composite, SWT.NONE);
		lblIsbnissn.setText(messages.getString("Label.Isn"));
		lblIsbnissn.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		FormData fd_lblIsbnissn = new FormData();
		fd_lblIsbnissn.left = new FormAttachment(lblBibliographicInfo, 0, SWT.LEFT);
		fd_lblIsbnissn.right = new FormAttachment(lblBibliographicInfo, 0, SWT.RIGHT);
		lblIsbnissn.setLayoutData(fd_lblIsbnissn);
		
		Label lblYear = new Label(composite, SWT.NONE);
		lblYear.setText(messages.getString("Label.Year"));
		lblYear.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		FormData fd_lblYear = new FormData();
		fd_lblYear.right = new FormAttachment(lblBibliographicInfo, 0, SWT.RIGHT);
		fd_lblYear.left = new FormAttachment(lblBibliographicInfo, 0, SWT.LEFT);
		lblYear.setLayoutData(fd_lblYear);
		
		Label lblPublisher = new Label(composite, SWT.NONE);
		lblPublisher.setText(messages.getString("Label.Publisher"));
		lblPublisher.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		FormData fd_lblPublisher = new FormData();
		fd_lblPublisher.top = new FormAttachment(lblYear, 12);
		fd_lblPublisher.right = new FormAttachment(lblBibliographicInfo, 0, SWT.RIGHT);
		fd_lblPublisher.left = new FormAttachment(lblBibliographicInfo, 0, SWT.LEFT);
		lblPublisher.setLayoutData(fd_lblPublisher);

		lblResourceType = new Label(composite, SWT.NONE);
		FormData fd_lblResourceType = new FormData();
		fd_lblResourceType.right = new FormAttachment(lblBibliographicInfo, 0, SWT.RIGHT);
		fd_lblResourceType.left = new FormAttachment(lblBibliographicInfo, 0, SWT.LEFT);
		lblResourceType.setLayoutData(fd_lblResourceType);
		lblResourceType.setText(messages.getString("Label.ResType"));

		Label lblFullprice = new Label(composite, SWT.NONE);
		FormData fd_lblFullprice = new FormData();
		fd_lblFullprice.right = new FormAttachment(lblBibliographicInfo, 0, SWT.RIGHT);
		fd_lblFullprice.left = new FormAttachment(lblBibliographicInfo, 0, SWT.LEFT);
		lblFullprice.setLayoutData(fd_lblFullprice);
		lblFullprice.setText(messages.getString("Label.FullPrice"));

		Label lblDiscount = new Label(composite, SWT.NONE);
		FormData fd_lblDiscount = new FormData();
		fd_lblDiscount.right = new FormAttachment(lblBibliographicInfo, 0, SWT.RIGHT);
		fd_lblDiscount.left = new FormAttachment(lblBibliographicInfo, 0, SWT.LEFT);
		lblDiscount.setLayoutData(fd_lblDiscount);
		lblDiscount.setText(messages.getString("Label.Discount"));

		Label lblNetprice = new Label(composite, SWT.NONE);
		FormData fd_lblNetprice = new FormData();
		fd_lblNetprice.right = new FormAttachment(lblBibliographicInfo, 0, SWT.RIGHT);
		fd_lblNetprice.left = new FormAttachment(lblBibliographicInfo, 0, SWT.LEFT);
		lblNetprice.setLayoutData(fd_lblNetprice);
		lblNetprice.setText(messages.getString("Label.NetPrice"));

		Label lblOtherFee = new Label(composite, SWT.NONE);
		FormData fd_lblOtherFee = new FormData();
		fd_lblOtherFee.right = new FormAttachment(lblBibliographicInfo, 0, SWT.RIGHT);
		fd_lblOtherFee.left = new FormAttachment(lblBibliographicInfo, 0, SWT.LEFT);
		lblOtherFee.setLayoutData(fd_lblOtherFee);
		lblOtherFee.setText(messages.getString("Label.OtherFee"));

		Label lblNote = new Label(composite, SWT.NONE);
		FormData fd_lblNote = new FormData();
		fd_lblNote.right = new FormAttachment(lblBibliographicInfo, 0, SWT.RIGHT);
		fd_lblNote.left = new FormAttachment(lblBibliographicInfo, 0, SWT.LEFT);
		lblNote.setLayoutData(fd_lblNote);
		lblNote.setText(messages.getString("Label.Note"));

		Label lblTotalCopy = new Label(composite, SWT.NONE);
		FormData fd_lblTotalCopy = new FormData();
		fd_lblTotalCopy.right = new FormAttachment(lblBibliographicInfo, 0, SWT.RIGHT);
		fd_lblTotalCopy.left = new FormAttachment(lblBibliographicInfo, 0, SWT.LEFT);
		lblTotalCopy.setLayoutData(fd_lblTotalCopy);
		lblTotalCopy.setText(messages.getString("Label.TotalCopy"));
		
		btnChangeBib = new Button(composite, SWT.NONE);
		// The bib id label's top is taken from the Change Bib button, 5 pixels down. This is what
		// anchors the whole label column vertically.
		fd_lblBibliographicInfo.top = new FormAttachment(btnChangeBib, 5, SWT.TOP);
		FormData fd_btnChangeBib = new FormData();
		fd_btnChangeBib.top = new FormAttachment(0, 10);
		fd_btnChangeBib.right = new FormAttachment(100, -10);
		btnChangeBib.setLayoutData(fd_btnChangeBib);
		btnChangeBib.setText("Change Bib");

		txtBibId = new Text(composite, SWT.BORDER);
		// The label column's right edge sits 6 pixels left of the bib id field. The other labels
		// copy this edge through their SWT.RIGHT attachments.
		fd_lblBibliographicInfo.right = new FormAttachment(txtBibId, -6);
		// The bib id field is never editable. Its value comes only from setResourceData or from
		// the Change Bib handler.
		txtBibId.setEnabled(false);
		FormData fd_txtBibId = new FormData();
		fd_txtBibId.right = new FormAttachment(0, 250);
		fd_txtBibId.top = new FormAttachment(lblBibliographicInfo, -3, SWT.TOP);
		fd_txtBibId.left = new FormAttachment(0, 141);
		txtBibId.setLayoutData(fd_txtBibId);

		txtTitle = new Text(composite, SWT.BORDER);
		FormData fd_txtTitle = new FormData();
		fd_txtTitle.top = new FormAttachment(txtBibId, 6);
		fd_txtTitle.left = new FormAttachment(txtBibId, 0, SWT.LEFT);
		fd_txtTitle.right = new FormAttachment(0, 350);
		txtTitle.setLayoutData(fd_txtTitle);

		txtAuthor = new Text(composite, SWT.BORDER);
		// The author label's top is attached 3 pixels below the author field's top, so the label
		// text lines up with the field text. The same pattern is repeated for the labels below.
		fd_lblAuthor.top = new FormAttachment(txtAuthor, 3, SWT.TOP);
		FormData fd_txtAuthor = new FormData();
		fd_txtAuthor.top = new FormAttachment(txtTitle, 6);
		fd_txtAuthor.right = new FormAttachment(0, 350);
		fd_txtAuthor.left = new FormAttachment(txtBibId, 0, SWT.LEFT);
		txtAuthor.setLayoutData(fd_txtAuthor);
		
		txtISN = new Text(composite, SWT.BORDER);
		fd_lblIsbnissn.top = new FormAttachment(txtISN, 3, SWT.TOP);
		FormData fd_txtISN = new FormData();
		fd_txtISN.right = new FormAttachment(0, 250);
		fd_txtISN.left = new FormAttachment(lblIsbnissn, 6);
		fd_txtISN.top = new FormAttachment(txtAuthor, 6);
		txtISN.setLayoutData(fd_txtISN);
		
		txtYear = new Text(composite, SWT.BORDER);
		fd_lblYear.top = new FormAttachment(txtYear, 3, SWT.TOP);
		FormData fd_txtYear = new FormData();
		fd_txtYear.right = new FormAttachment(0, 200);
		fd_txtYear.left = new FormAttachment(lblYear, 6);
		fd_txtYear.top = new FormAttachment(txtISN, 6);
		txtYear.setLayoutData(fd_txtYear);

		txtPublisher = new Text(composite, SWT.BORDER);
		FormData fd_txtPublisher = new FormData();
		fd_txtPublisher.top = new FormAttachment(txtYear, 6);
		fd_txtPublisher.left = new FormAttachment(txtBibId, 0, SWT.LEFT);
		fd_txtPublisher.right = new FormAttachment(0, 350);
		txtPublisher.setLayoutData(fd_txtPublisher);

		// The combo is read-only, so its text is always one of the English descriptions added by
		// loadResType, or empty if none were loaded.
		cmbResType = new Combo(composite, SWT.READ_ONLY);
		fd_lblResourceType.top = new FormAttachment(cmbResType, 3, SWT.TOP);
		FormData fd_cmbResType = new FormData();
		fd_cmbResType.top = new FormAttachment(txtPublisher, 6);
		fd_cmbResType.left = new FormAttachment(txtBibId, 0, SWT.LEFT);
		cmbResType.setLayoutData(fd_cmbResType);

		txtFullPrice = new Text(composite, SWT.BORDER | SWT.RIGHT);
		fd_lblFullprice.top = new FormAttachment(txtFullPrice, 3, SWT.TOP);
		// Starting at "0" lets checkFormat and calNewPrice parse the field before the user types
		// anything. Discount and other fee start the same way.
		txtFullPrice.setText("0");
		FormData fd_txtFullPrice = new FormData();
		fd_txtFullPrice.top = new FormAttachment(cmbResType, 6);
		fd_txtFullPrice.left = new FormAttachment(txtBibId, 0, SWT.LEFT);
		fd_txtFullPrice.right = new FormAttachment(0, 200);
		txtFullPrice.setLayoutData(fd_txtFullPrice);

		lblFullPriceTHB = new Label(composite, SWT.NONE);
		FormData fd_lblFullPriceTHB = new FormData();
		fd_lblFullPriceTHB.right = new FormAttachment(0, 350);
		fd_lblFullPriceTHB.top = new FormAttachment(txtFullPrice, 3, SWT.TOP);
		fd_lblFullPriceTHB.left = new FormAttachment(txtFullPrice, 6);
		lblFullPriceTHB.setLayoutData(fd_lblFullPriceTHB);

		txtDiscount = new Text(composite, SWT.BORDER | SWT.RIGHT);
		txtDiscount.setText("0");
		fd_lblDiscount.top = new FormAttachment(txtDiscount, 3, SWT.TOP);
		FormData fd_txtDiscount = new FormData();
		fd_txtDiscount.top = new FormAttachment(txtFullPrice, 6);
		fd_txtDiscount.left = new FormAttachment(txtBibId, 0, SWT.LEFT);
		fd_txtDiscount.right = new FormAttachment(0, 200);
		txtDiscount.setLayoutData(fd_txtDiscount);

		Label label = new Label(composite, SWT.NONE);
		FormData fd_label = new FormData();
		fd_label.top = new FormAttachment(txtDiscount, 3, SWT.TOP);
		fd_label.left = new FormAttachment(lblFullPriceTHB, 0, SWT.LEFT);
		label.setLayoutData(fd_label);
		label.setText("%");

		txtNetPrice = new Text(composite, SWT.BORDER | SWT.RIGHT);
		txtNetPrice.setText("0");
		fd_lblNetprice.top = new FormAttachment(txtNetPrice, 3, SWT.TOP);
		FormData fd_txtNetPrice = new FormData();
		fd_txtNetPrice.top = new FormAttachment(lblDiscount, 6);
		fd_txtNetPrice.left = new FormAttachment(txtBibId, 0, SWT.LEFT);
		fd_txtNetPrice.right = new FormAttachment(0, 200);
		txtNetPrice.setLayoutData(fd_txtNetPrice);
		// The net price is never typed in. calNewPrice writes it, and loadData fills it from the
		// stored order.
		txtNetPrice.setEnabled(false);
		
		lblNetPriceTHB = new Label(composite, SWT.NONE);
		FormData fd_lblNetPriceTHB = new FormData();
		fd_lblNetPriceTHB.right = new FormAttachment(0, 350);
		fd_lblNetPriceTHB.top = new FormAttachment(txtNetPrice, 3, SWT.TOP);
		fd_lblNetPriceTHB.left = new FormAttachment(lblFullPriceTHB, 0, SWT.LEFT);
		lblNetPriceTHB.setLayoutData(fd_lblNetPriceTHB);

		txtOtherFee = new Text(composite, SWT.BORDER | SWT.RIGHT);
		txtOtherFee.setText("0");
		fd_lblOtherFee.top = new FormAttachment(txtOtherFee, 3, SWT.TOP);
		FormData fd_txtOtherFee = new FormData();
		fd_txtOtherFee.top = new FormAttachment(txtNetPrice, 6);
		fd_txtOtherFee.left = new FormAttachment(txtBibId, 0, SWT.LEFT);
		fd_txtOtherFee.right = new FormAttachment(0, 200);
		txtOtherFee.setLayoutData(fd_txtOtherFee);
		
		lblOtherFeeTHB = new Label(composite, SWT.NONE);
		FormData fd_lblOtherFeeTHB = new FormData();
		fd_lblOtherFeeTHB.top = new FormAttachment(txtOtherFee, 3, SWT.TOP);
		fd_lblOtherFeeTHB.left = new FormAttachment(lblFullPriceTHB, 0, SWT.LEFT);
		fd_lblOtherFeeTHB.right = new FormAttachment(100, -92);
		lblOtherFeeTHB.setLayoutData(fd_lblOtherFeeTHB);
		lblOtherFeeTHB.setText(" THB");
		
		txtTotalCpy = new Text(composite, SWT.BORDER | SWT.RIGHT);
		fd_lblTotalCopy.top = new FormAttachment(txtTotalCpy, 3, SWT.TOP);
		txtTotalCpy.setText("1");
		FormData fd_txtTotalCpy = new FormData();
		fd_txtTotalCpy.left = new FormAttachment(txtBibId, 0, SWT.LEFT);
		fd_txtTotalCpy.right = new FormAttachment(0, 200);
		txtTotalCpy.setLayoutData(fd_txtTotalCpy);
		// The total copy count starts at 1 and stays disabled. loadData shows the stored count,
		// and nothing in this dialog writes it back.
		txtTotalCpy.setEnabled(false);

		btnSave = new Button(shlEditOrder, SWT.NONE);
		// The bordered composite stretches from the top margin down to 6 pixels above Save. Save
		// is placed to the left of Close, which is pinned to the bottom-right corner.
		fd_composite.bottom = new FormAttachment(btnSave, -6);
		FormData fd_btnSave = new FormData();
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");
		
		btnClose = new Button(shlEditOrder, SWT.NONE);
		fd_btnSave.top = new FormAttachment(btnClose, 0, SWT.TOP);
		fd_btnSave.right = new FormAttachment(btnClose, -6);
		FormData fd_btnClose = new FormData();
		fd_btnClose.right = new FormAttachment(100, -10);
		fd_btnClose.bottom = new FormAttachment(100, -10);
		
		txtNote = new Text(composite, SWT.BORDER | SWT.MULTI);
		// The total copy field is placed below the note field once the note field exists, making
		// it the last row of the form.
		fd_txtTotalCpy.top = new FormAttachment(txtNote, 6);
		fd_lblNote.top = new FormAttachment(txtNote, 3, SWT.TOP);
		FormData fd_txtNote = new FormData();
		fd_txtNote.top = new FormAttachment(txtOtherFee, 6);
		fd_txtNote.left = new FormAttachment(txtBibId, 0, SWT.LEFT);
		fd_txtNote.right = new FormAttachment(0, 350);
		txtNote.setLayoutData(fd_txtNote);
		
		btnClear = new Button(composite, SWT.NONE);
		FormData fd_btnClear = new FormData();
		fd_btnClear.right = new FormAttachment(btnChangeBib, 0, SWT.RIGHT);
		fd_btnClear.bottom = new FormAttachment(100, -10);
		fd_btnClear.left = new FormAttachment(btnChangeBib, 0, SWT.LEFT);
		btnClear.setLayoutData(fd_btnClear);
		btnClear.setText("Clear");
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		// The Clear listener is still registered in registerEvent, but the button cannot be
		// clicked while it is hidden.
		btnClear.setVisible(false); // hides the button
		
		//*** register events
		registerEvent();

		//*** set control properties
		ConfigGui.setControlProperties(shlEditOrder);
	}

	/**
	 * All listeners are attached to controls built in createContents, so this must run after those
	 * controls exist.
	 */
	private void registerEvent() {
		txtFullPrice.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// checkFormat tests all three numeric fields, not only this one. If any of them is
				// invalid, this field is reset to 0 before the net price is recomputed. For
				// example, a full price of "abc" becomes "0", and calNewPrice then shows 0 for the
				// net price.
				if(!checkFormat()) 
					txtFullPrice.setText("0");
				calNewPrice();
			}
		});
		txtDiscount.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!checkFormat()) txtDiscount.setText("0");
				calNewPrice();
			}
		});
		txtOtherFee.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!checkFormat()) txtOtherFee.setText("0");
				calNewPrice();
			}
		});
		txtYear.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					// A year that does not parse as an integer, such as "2k", is blanked. An empty
					// field also fails to parse and stays empty.
					Integer.parseInt(txtYear.getText());
				} catch (Exception e) {
					txtYear.setText("");
				}
			}
		});
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// discards all changes on this order record
				PORecord = null; // ** indicates that the changes are discarded
				// Closing disposes the shell, which ends the event loop in open() and lets it
				// return the record, here null.
				shlEditOrder.close();
			}
		});
		
		// ** Save ==> Yes, go to update/insert and forward data to AcqPO
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any nonzero bit mask leaves the dialog open with nothing saved. No message is
				// shown here, so the user sees no change.
				if(verifyData() == 0) { // ** verifying validation of data
					if (newOrderConfig == ORDER_NEW)
						saveByAddMode();
					else
						saveByEditMode();
				}
			}

			private void saveByAddMode() {
				// create new order record				
				int resType = ResourceTypeOperator.getCodeByEn(cmbResType.getText());
				try {
					// prepareOrder returns 0 when the bib search yields no bib. The handler then
					// returns without closing the dialog or writing anything.
					if (prepareOrder(resType) == 0) return;

					if (EditPOMode != 3) {
						PORecord.setRevision(PORecord.getRevision() + 1);
						OrderOperator.insertPOUpdateHist(PORecord.getPOId(), OrderOperator.PO_ACTION_EDIT_DETAIL);
					}
					// createOrder receives the PO id separately from the order. The new order is
					// then appended to the PO, and calPOPrice recomputes the PO totals so that
					// updatePO stores totals that include it.
					OrderManagementWorkFlow.createOrder(newOrder, PORecord.getPOId());
					PORecord.addOrder(newOrder);
					PORecord.calPOPrice();

					// Update PO
					OrderOperator.updatePO(PORecord);
					DbParam db = DbConfig.getInstance();
					try {
						// A commit failure is logged. The dialog still closes, and open()
						// returns null, as when it is closed without saving.
						db.commit();
					} catch (SQLException e) {
						Logger.getLogger(EditOrder.class).error("Cannot commit from EditOrder.", e);
						db.rollback();
						PORecord = null; // ** not stored, so the changes are discarded
					}
				} catch (SQLException e1) {
					// An SQLException from the search or from creating the order is printed, and
					// the dialog then closes returning null, as when it is closed without saving.
					e1.printStackTrace();
					// Rolling back undoes any statements issued before the failure on the shared
					// connection from DbConfig.
					DbConfig.getInstance().rollback();
					PORecord = null;
				}
				// Every path that reaches this point closes the dialog. The record was either
				// updated and committed or nulled after a failure.
				shlEditOrder.close();				
			}

			private void saveByEditMode() {
				// The form values are copied into the order and the PO totals are recomputed
				// first, so updatePO and updateOrder both store the new values.
				updatePORecord(); // ** Update PORecord
				if(EditPOMode != 3) { // ** if Edit mode ==> add record to PO_History and Order_History table 
					PORecord.setRevision(PORecord.getRevision() + 1);
					OrderOperator.insertPOUpdateHist(PORecord.getPOId(), OrderOperator.PO_ACTION_EDIT_DETAIL);
					// The order history row uses the id of the order being edited, taken from
					// PORecord at OrderIndex.
					OrderOperator.insertOrderHist(PORecord.getOrderRecord(OrderIndex).getOrderId(), OrderOperator.ORDER_ACTION_EDIT_ORDER);
				}

				// Update PO
				OrderOperator.updatePO(PORecord);
				// update order base on only orderIndex in add/edit mode
				OrderOperator.updateOrder(PORecord.getOrderRecord(OrderIndex));
				DbParam db = DbConfig.getInstance();
				try {
					db.commit();
				} catch (SQLException e) {
					Logger.getLogger(EditOrder.class).error("Cannot commit from EditOrder.", e);
					db.rollback();
					PORecord = null; // ** not stored, so the changes are discarded
				}
				shlEditOrder.close();				
			}
		});
		
		/**
		 * Change Bib button is disabled in view mode
		 */
		btnChangeBib.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The search dialog returns a request record. A bib id of -1 means no bib was
				// picked, and then nothing changes.
				TestBibSearch searchBib = new TestBibSearch(shlEditOrder);
				searchedResource = searchBib.open(); // ** open bib search form
				int newBib = searchedResource.getBibId();
				if(newBib != -1) {
					// For an existing order, the user must confirm the change. After that, the new
					// bib id is written into the order record at once, before Save is pressed.
					if(newOrderConfig == ORDER_LOAD) { // ** edit mode
						int ans = Messenger.ask(shlEditOrder, messages.getString("Ask.ChangeBibId"));
						if (ans != SWT.YES) return;
						txtBibId.setText(String.valueOf(newBib));
						AcqOrderRecord orderRecord = PORecord.getOrderRecord(OrderIndex); // get record from memory 
						orderRecord.setBibId(newBib);
					}
					// The search result fills the bibliographic fields. In add mode,
					// searchedResource keeps the chosen bib id, which prepareOrder then passes to
					// the search.
					setResourceData(searchedResource);
				}
			}
		});
		btnClear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the fields and setting the remembered bib id to -1 means the next
				// add-mode save searches only from the typed title, author and ISN.
				txtBibId.setText("");
				txtTitle.setText("");
				txtAuthor.setText("");
				txtISN.setText("");
				txtYear.setText("");
				txtPublisher.setText("");
				txtNote.setText("");
				searchedResource.setBibId(-1);
			}
		});
	}
	
	// ***** Method *****
	private void loadData() {
		// Fills the form from the order at OrderIndex. The full price THB amount is recomputed
		// from the exchange rate, while the net THB amount shows the stored value. For example, a
		// full price of 100 at a rate of 35 shows 3500 THB.
		AcqOrderRecord orderRecord = PORecord.getOrderRecord(OrderIndex);
		setResourceData(orderRecord.getRequest());
		// Selection is the stored code less one, matching how updatePORecord stores it.
		cmbResType.select(orderRecord.getResType() - 1);
		lblFullPriceTHB.setText(PORecord.getCurrencyType() + " (" + StringOperator.toDecimalString(orderRecord.getFull_Price() * PORecord.getExchangeRate(), true) + " THB)");
		lblNetPriceTHB.setText(PORecord.getCurrencyType() + " (" + StringOperator.toDecimalString(orderRecord.getTHB_Net(), true) + " THB)");
		txtFullPrice.setText(StringOperator.toDecimalString(orderRecord.getFull_Price(), false));
		txtDiscount.setText(String.valueOf(orderRecord.getDiscount()));
		txtNetPrice.setText(StringOperator.toDecimalString(orderRecord.getNet_Price(), false));
		// A stored year of 0 means no year and is shown blank. addOrderRecord stores 0 for a blank
		// year.
		if(orderRecord.getRequest().getYear() == 0)
			txtYear.setText("");
		else
			txtYear.setText(String.valueOf(orderRecord.getRequest().getYear()));
		txtOtherFee.setText(String.valueOf(orderRecord.getOther_Fee()));
		txtNote.setText(orderRecord.getNote());
		txtTotalCpy.setText(String.valueOf(orderRecord.getTotalCopy()));		
	}

	/**check user's input validity (for numeric field)
	 */
	private boolean checkFormat() {
		// The full price and other fee must parse as doubles, and the discount must be an integer
		// from 0 to 100 inclusive. For example, a discount of "12.5" or "101" returns false, and
		// any parse failure also returns false.
		try {
			Double.parseDouble(txtFullPrice.getText());
			int discount = Integer.parseInt(txtDiscount.getText());
			Double.parseDouble(txtOtherFee.getText());
			if(discount<0 || discount > 100)
				return false;
			else
				return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**calculate net_price from full_price & discount and show both prices in THB currency
	 * results are displayed in lblFullPriceTHB, txtNetPrice and lblNetPriceTHB
	 */
	private void calNewPrice() {
		// Net price = full − full × discount / 100, rounded through StringOperator. For example, a
		// full price of 250 with a 10% discount gives 250 − 25 = 225, and at a rate of 35 the net
		// THB label shows 7875. The discount must parse as an integer here, or the exception
		// propagates to the focus handler.
		double fullPrice = reformatDecimal(txtFullPrice.getText());
		int discount = Integer.parseInt(txtDiscount.getText());
		double netPrice = fullPrice - ((fullPrice * discount) / (double) 100);
		// Formatting the value to a decimal string and parsing it back keeps the net price shown,
		// and later saved, at the precision used by StringOperator.
		netPrice = Double.parseDouble(StringOperator.toDecimalString(netPrice, false));
		lblFullPriceTHB.setText(PORecord.getCurrencyType() + " (" + StringOperator.toDecimalString(fullPrice * PORecord.getExchangeRate(), true) + " THB)");
		txtNetPrice.setText(String.valueOf(netPrice));
		lblNetPriceTHB.setText(PORecord.getCurrencyType() + " (" + StringOperator.toDecimalString(netPrice * PORecord.getExchangeRate(), true) + " THB)");
	}
	
	private void setMode(){
		// In view mode every input, Save and Change Bib are disabled, leaving only Close. The
		// stored order is then loaded into the disabled fields.
		if(EditPOMode == 1){ // ** view mode ==> cannot save/change bib & disable all TextBox(No.) 
			txtTitle.setEnabled(false);
			txtAuthor.setEnabled(false);
			txtISN.setEnabled(false);
			txtYear.setEnabled(false);
			txtPublisher.setEnabled(false);
			cmbResType.setEnabled(false);
			txtFullPrice.setEnabled(false);
			txtDiscount.setEnabled(false);
			txtOtherFee.setEnabled(false);
			txtNote.setEnabled(false);
			btnSave.setEnabled(false);
			btnChangeBib.setEnabled(false);
			shlEditOrder.setText("View Order");
			loadData();
		}
		else if(EditPOMode == 2 || EditPOMode == 3){ // ** Edit mode => update data to AcqPORecord in memory
			// For an existing order, the bibliographic fields are locked and can change only
			// through Change Bib, which stays enabled. The resource type, prices and note remain
			// editable.
			if(!newOrderConfig) { // listen EDIT mode
				txtTitle.setEnabled(false);
				txtAuthor.setEnabled(false);
				txtISN.setEnabled(false);
				txtYear.setEnabled(false);
				txtPublisher.setEnabled(false);
				cmbResType.setEnabled(true);
				txtFullPrice.setEnabled(true);
				txtDiscount.setEnabled(true);
				txtOtherFee.setEnabled(true);
				txtNote.setEnabled(true);
				btnSave.setEnabled(true);
				shlEditOrder.setText("Edit Order");
				loadData();
			}
			else { // listen ADD mode
				// For a new order, every field is editable and loadData is not called. The prices
				// keep their "0" defaults, the THB labels start at 0, and the bib button becomes a
				// search button.
				txtTitle.setEnabled(true);
				txtAuthor.setEnabled(true);
				txtISN.setEnabled(true);
				txtYear.setEnabled(true);
				txtPublisher.setEnabled(true);
				cmbResType.setEnabled(true);
				txtFullPrice.setEnabled(true);
				txtDiscount.setEnabled(true);
				txtOtherFee.setEnabled(true);
				txtNote.setEnabled(true);
				btnSave.setEnabled(true);
				shlEditOrder.setText("Add Order");
				lblFullPriceTHB.setText(PORecord.getCurrencyType() 
						+ " (0 THB)");
				lblNetPriceTHB.setText(PORecord.getCurrencyType() 
						+ " (0 THB)");
				btnChangeBib.setText("Search Bib");
			}
		}
	}
	
	/**
	 * Copies the editable fields into the order at OrderIndex and recomputes the PO totals. The
	 * form must already have passed verifyData, because the parses here throw on bad text.
	 */
	private void updatePORecord() { // ** set value to AcqPORecord & update PORecord
		AcqOrderRecord orderRecord = PORecord.getOrderRecord(OrderIndex);
		// Net THB = net price × exchange rate, then rounded through StringOperator. For example, a
		// net price of 225 at a rate of 35 stores 7875.
		Double THB_Net = Double.parseDouble(txtNetPrice.getText()) * PORecord.getExchangeRate();

		// The resource type is stored as the combo position plus one. loadData subtracts one to
		// select it again, so this relies on the codes being 1..n in list order.
		orderRecord.setResType(cmbResType.getSelectionIndex() + 1);
		orderRecord.setFull_Price(reformatDecimal(txtFullPrice.getText()));
		orderRecord.setDiscount(Integer.parseInt(txtDiscount.getText()));
		orderRecord.setNet_Price(reformatDecimal(txtNetPrice.getText()));
		orderRecord.setTHB_Net(Double.parseDouble(StringOperator.toDecimalString(THB_Net, false)));
		// The other fee is stored as parsed, without the rounding applied to the other prices.
		orderRecord.setOther_Fee(Double.parseDouble(txtOtherFee.getText()));
		orderRecord.setNote(txtNote.getText());

		// ** update curPO
		PORecord.calPOPrice();
	}

	/**
	 * Parses the text and rounds it through StringOperator's decimal string. Non-numeric input
	 * throws NumberFormatException to the caller.
	 */
	private Double reformatDecimal(String input) {
		double price = Double.parseDouble(input);
		price = Double.parseDouble(StringOperator.toDecimalString(price, false));
		return price;
	}
	
	/**
	 * Must run after createContents and before setMode, because loadData selects into the combo
	 * that this fills.
	 */
	private void loadResType() {
		//load resource type combo
		resTypeList = ResourceTypeOperator.getResTypeList();
		for(int i=0;i<resTypeList.size();i++){
			cmbResType.add(resTypeList.get(i).getEn_desc());
			// Each item's English description is used as a data key for its resource type code.
			cmbResType.setData(resTypeList.get(i).getEn_desc(), resTypeList.get(i).getResTypeCode());	
		}	
		// Selecting the first item gives add mode a default resource type. If the list is empty,
		// the combo stays unselected.
		cmbResType.select(0);
	}
	
	/**
	 * Returns the list position whose English description matches exactly. This equals the combo
	 * index, because both are filled in the same order.
	 */
	private int getResTypeSelection(String en_Desc){
		for(int i=0;i<resTypeList.size();i++){// loop all index of comboBox 
			if(resTypeList.get(i).getEn_desc().equals(en_Desc)){// compare input_string with data in comboBox
				return i;
			}
		}
		// An unmatched description falls back to the first resource type.
		return 0;
	}
	
	private void setResourceData(AcqRequestRecord requestRecord) {
		// A year of 0 is shown blank. The publisher goes through String.valueOf, so a null
		// publisher is shown as the text "null".
		txtBibId.setText(String.valueOf(requestRecord.getBibId()));
		txtTitle.setText(requestRecord.getTitle());
		txtAuthor.setText(requestRecord.getAuthor());
		txtISN.setText(requestRecord.getIsn());
		if(requestRecord.getYear() == 0)
			txtYear.setText("");
		else
			txtYear.setText(String.valueOf(requestRecord.getYear()));
		txtPublisher.setText(String.valueOf(requestRecord.getPublisher()));	
	}
	
	// **** prepare order ****
	private final int VERIFY_LACK_TITLE = 1;
	/**
	 * The codes are distinct powers of two, so verifyData can OR several failures into one status.
	 * For example, a short title with a bad year gives 1 | 16 = 17.
	 */
	private final int VERIFY_INCORRECT_FPRICE = 2;
	private final int VERIFY_INCORRECT_DISCOUNT = 4;
	private final int VERIFY_INCORRECT_ISN = 8;
	private final int VERIFY_INCORRECT_YEAR = 16;
	
	/**
	 * @return 0 if valid. 
	 * Otherwise, some of these bits are on respectively<br>
	 * 1 = lack of title <br>
	 * 2 = full price's format is incorrect <br>
	 * 4 = discount's format is incorrect <br>
	 * 8 = isn's format is incorrect <br>
	 * 16 = year's format is incorrect <br>
	 */
	private int verifyData(){
		int status = 0;
		// The title must have at least 3 characters after trimming, so blank or all-space titles
		// fail as well.
		if(txtTitle.getText().trim().equals("") || txtTitle.getText().trim().length() < 3)
			status |= VERIFY_LACK_TITLE;
		// An author made only of spaces is emptied rather than reported as an error.
		if(txtAuthor.getText().trim().equals(""))
			txtAuthor.setText(""); // prevent only space
		// The full price must be digits, optionally followed by a dot and more digits. "12", "12."
		// and "12.50" pass, while ".5" and "-3" are flagged.
		if(!txtFullPrice.getText().matches("\\d+\\.?\\d*"))
			status |= VERIFY_INCORRECT_FPRICE;
		// The discount only has to be digits here; the 0 to 100 range is enforced by checkFormat
		// on focus lost.
		if(!txtDiscount.getText().matches("\\d+"))
			status |= VERIFY_INCORRECT_DISCOUNT;
		// A blank year is accepted; otherwise the year must be digits only.
		if(!txtYear.getText().matches("\\d+") && !txtYear.getText().trim().equals("")) // accepts blank or number
			status |= VERIFY_INCORRECT_YEAR;

		// if there is an isn value, it must have 10 or 12 or 13 digits
		String isn = txtISN.getText();
		// The ISN is normalized before its length is checked. Quotes, punctuation and spaces are
		// removed, the text is lowercased and trimmed, and it is passed through
		// IndexOperator.normalize. The field itself is left unchanged.
		isn = isn.replaceAll("'","");	
		// remove punctuation and spaces
		isn  = isn.replaceAll("[\"!\\-* ^=\\(\\)\\[\\]{}<>,.;:?\\\\/\\|]+","");
		isn = isn.toLowerCase();
		isn = isn.trim();
		isn = IndexOperator.normalize(isn, 'i');
		// A bare 978, the ISBN-13 prefix with nothing after it, counts as no ISN.
		if (isn.equals("978")){
			isn = "";
		}
		System.out.println(isn);
		// The ISN, if present, must be 10, 12 or 13 characters, and every character must be a
		// digit, except that a 10-character ISN may end in x.
		if (isn.length() == 0 || isn.length() == 10 || isn.length() == 12 || isn.length() == 13){
			try {
				for(int i=0; i< isn.length(); i++){
					// The check digit x is lowercase here because of the earlier toLowerCase, so
					// "0-306-40615-X" normalizes to ten characters and passes.
					if (isn.length() == 10 && i == 9 && isn.charAt(i) == 'x') continue;
					// Parsing a single character fails for anything that is not a digit, which
					// sets the ISN bit.
					Integer.parseInt(String.valueOf(isn.charAt(i)));
				}
			} catch (NumberFormatException e) {
				status |= VERIFY_INCORRECT_ISN;				
			}
		}
		else {
			status |= VERIFY_INCORRECT_ISN;
		}
		
		System.out.println("verify data : " + status);			
		return status;
	}

	/**
	 * set order record to already created PO record
	 * @param resType
	 * @return 1 => order is acceptable; 0 => order is unacceptable.
	 * @throws SQLException
	 */
	private int prepareOrder(int resType) throws SQLException{
		// The search uses the typed title, author and ISN, plus the remembered bib id, which is -1
		// when no bib was chosen. The current shell is passed to the search, and its SQLException
		// reaches saveByAddMode, which rolls back.
		AcqRequestRecord searchData=new AcqRequestRecord();
		searchData.setBibId(searchedResource.getBibId());
		searchData.setTitle(txtTitle.getText());
		searchData.setAuthor(txtAuthor.getText());
		searchData.setIsn(txtISN.getText());		
		int bibId = OrderManagementWorkFlow.searchProcessing(searchData, resType, shlEditOrder, false);
		
		// bibId = 0 => search failed	
		if(bibId != 0){
			addOrderRecord(bibId, resType);	
			searchedResource.setBibId(-1); // reset so that this value will not effect to base the next search 
			return 1; // accept order
		} else {
			return 0; // reject order
		}
	}

	/** create new order data based on search result
	 * @param bibId
	 * @param resType
	 */
	private void addOrderRecord(int bibId, int resType){
		// Builds newOrder from the form and the bib found by the search. Net THB = net × rate,
		// rounded. For example, a net price of 225 at a rate of 35 gives 7875. The order, PO,
		// request and renew ids are all set to -1, and createOrder is given the PO id separately.
		double netPriceTHB = Double.parseDouble(txtNetPrice.getText()) * PORecord.getExchangeRate();
		netPriceTHB = Double.parseDouble(StringOperator.toDecimalString(netPriceTHB, false));
		// The current staff in LmSession is recorded on the request and on its patron request.
		int staffId = LmSession.getCurrentStaff().getStaffId();
		
		// set AcqOrderRecord newly
		double fullPrice = Double.parseDouble(StringOperator.toDecimalString(Double.parseDouble(txtFullPrice.getText()), false));
		double netPrice = Double.parseDouble(StringOperator.toDecimalString(Double.parseDouble(txtNetPrice.getText()), false));
		double OtherFee = Double.parseDouble(StringOperator.toDecimalString(Double.parseDouble(txtOtherFee.getText()), false));
		newOrder.setOrderId(-1);
		newOrder.setPOId(-1);
		newOrder.setReqId(-1);
		newOrder.setBibId(bibId);
		newOrder.setFull_Price(fullPrice);
		newOrder.setDiscount(Integer.parseInt(txtDiscount.getText()));
		newOrder.setNet_Price(netPrice);
		newOrder.setOther_Fee(OtherFee);
		newOrder.setRenewId(-1);
		// A new order starts with status 'n'.
		newOrder.setStatus('n');
		newOrder.setNote(txtNote.getText());
		newOrder.setTHB_Net(netPriceTHB);
		newOrder.setResType(resType);
			
		// set AcqRequestRecord newly
		newOrder.getRequest().setBibId(bibId);
		newOrder.getRequest().setTitle(txtTitle.getText());
		newOrder.getRequest().setAuthor(txtAuthor.getText());
		newOrder.getRequest().setIsn(txtISN.getText());
		// A blank year is stored as 0, which setResourceData and loadData show as blank again.
		if(txtYear.getText().trim().equals(""))
			newOrder.getRequest().setYear(0);
		else
			newOrder.getRequest().setYear(Integer.parseInt(txtYear.getText()));
		newOrder.getRequest().setPublisher(txtPublisher.getText());
		newOrder.getRequest().setManualRequest();
		newOrder.getRequest().setLastStaffId(staffId);
		// The new request carries one patron request built from PATRON_DUMMY, the current staff
		// and the current date.
		newOrder.getRequest().addPatronRequest(-1, PATRON_DUMMY, staffId, new Date(), 'n', 'n', "???");
	}
}
