/*
 * Runs a modal dialog for building a purchase order by hand, one line at a time. open() builds the
 * widgets, hands the shared AcqPORecord and the dialog to a ManualOrderEvent, fills the vendor and
 * branch combos, then blocks in the SWT event loop until the shell is disposed, and returns the
 * order's PO id. Outside code attaches listeners through the register* methods and drives the
 * dialog through its setters. The entry controls start disabled until setInputEnabled turns them
 * on. Each call to addOrderRecord reads the form into an AcqOrderRecord, appends it to PORecord,
 * and refreshes the virtual table that displays PORecord's order list. The THB net price uses the
 * exchange rate that setCurrency stores in PORecord.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.acquisition.order.controller.ManualOrderEvent;
import com.lm.acquisition.order.controller.OrderManagementWorkFlow;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.BranchRecord;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.recordmanager.IndexOperator;

import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class ManualOrderDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private Text txtTitle;
	private Text txtAuthor;
	private Text txtIsn;
	private Text txtYear;
	private Text txtPub;
	private Text txtFullPrice;
	private Text txtDiscount;
	private Table table;
	private Text txtNetPrice;
	private Button btnRemove;
	private Button btnAdd;
	private Combo cmbBranch;
	private Combo cmbResourceType;
	private Button btnReset;
	private Button btnClear;
	/**
	 * Shared state: it is passed to ManualOrderEvent, it backs the table rows, and open() returns
	 * its PO id.
	 */
	private AcqPORecord PORecord;
	private Button btnCreateOrder;
	/**
	 * Passed as the second argument of addPatronRequest for every manually added order line.
	 */
	private int PATRON_DUMMY = -1;
	private Combo cmbVendor;
	private Button btnSearchBib;
	/**
	 * Filled by loadVendor in the same order as the vendor combo's items, and searched by name in
	 * setCurrency.
	 */
	private ArrayList<VendorRecord> vendorList;
	private Label lblFullUnit;
	private Label lblNetUnit;
	/**
	 * Set once in the constructor and read back through getPO_Year.
	 */
	private String PO_Year;
	private Button btnCancel;
	private Label lblTitle;
	private Label lblAuthor;
	private Label lblFullPrice;
	private Label lblDiscount;
	private Label lblIsn;

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 * @param year purchase order year
	 */
	public ManualOrderDialog(Shell parent, String year) {
		// APPLICATION_MODAL blocks input to the other windows of the application while the dialog
		// is open.
		super(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		setText("Create Order");
		PO_Year = year;

		// A fresh record for each dialog, so order lines from an earlier dialog never carry over.
		PORecord = new AcqPORecord();
	}

	/**
	 * Open the dialog
	 * 
	 * @return the purchase order id
	 */
	public int open() {
		// This must run first, because loadVendor and loadLocation fill the combos that
		// createContents creates.
		createContents();
		// The event object is not kept here; it gets references to PORecord and to this dialog.
		new com.lm.acquisition.order.controller.ManualOrderEvent(PORecord, this);
		loadVendor();
		loadLocation();

		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		// Blocks until the shell is disposed, for example through shellClose or closeDialog, so
		// the return below reflects whatever PORecord holds at that point.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return PORecord.getPOId();
	}

	public void calculatePrice() {

		// Either text field may hold partial input while the user types; a NumberFormatException
		// simply leaves the net price as it was.
		try {
			// The full price is passed through StringOperator.toDecimalString and parsed back to a
			// double before it is used.
			double fullPrice = Double.parseDouble(StringOperator.toDecimalString(Double.parseDouble(txtFullPrice.getText()), true));
			int discount = Integer.parseInt(txtDiscount.getText());

			// An out-of-range discount is replaced with "0". When a ModifyListener is registered
			// through registerReCalculateEvent, that setText fires it again and recomputes with a
			// zero discount.
			if (discount < 0 || discount > 100) {
				txtDiscount.setText("0");
				return;
			}

			// Example: full price 200 with discount 15 gives 200 - 200*15/100 = 170. The product
			// is a double, so there is no integer truncation.
			double netPrice = fullPrice - fullPrice * discount / 100;

			// The net price goes through the same toDecimalString round trip as the full price
			// before it is displayed.
			netPrice = Double.parseDouble(StringOperator.toDecimalString(netPrice, true));

			txtNetPrice.setText(String.valueOf(netPrice));
		} catch (NumberFormatException e) {
			// incomplete input: keep the current net price
		}

	}

	/**
	 * Create contents of the dialog
	 */
	private void createContents() {
		// The shell takes the TITLE | APPLICATION_MODAL style given to the Dialog constructor.
		shell = new Shell(getParent(), getStyle());

		// The size is fixed, and several FormAttachments below use absolute pixel offsets that
		// assume this size.
		shell.setSize(840, 810);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		final Composite topComposite = new Composite(shell, SWT.NONE);
		final Composite resourceComposite = new Composite(topComposite, SWT.BORDER);
		cmbBranch = new Combo(resourceComposite, SWT.NONE);
		// All entry controls start disabled; setInputEnabled enables them together.
		cmbBranch.setEnabled(false);
		txtFullPrice = new Text(resourceComposite, SWT.BORDER);
		txtFullPrice.setEnabled(false);

		txtDiscount = new Text(resourceComposite, SWT.BORDER);
		txtDiscount.setEnabled(false);

		txtNetPrice = new Text(resourceComposite, SWT.BORDER | SWT.READ_ONLY);
		txtNetPrice.setEnabled(false);

		topComposite.setLayout(new FormLayout());
		final FormData fd_topComposite = new FormData();
		// The top, table and bottom composites share fixed left (10) and right (809) offsets
		// within the shell.
		fd_topComposite.right = new FormAttachment(0, 809);
		fd_topComposite.left = new FormAttachment(0, 10);
		fd_topComposite.top = new FormAttachment(0, 10);
		topComposite.setLayoutData(fd_topComposite);

		btnAdd = new Button(topComposite, SWT.NONE);
		btnAdd.setEnabled(false);
		final FormData fd_btnAdd = new FormData();
		fd_btnAdd.left = new FormAttachment(0, 10);
		fd_btnAdd.bottom = new FormAttachment(100, -10);
		btnAdd.setLayoutData(fd_btnAdd);
		btnAdd.setText("Add");

		btnClear = new Button(topComposite, SWT.NONE);
		btnClear.setEnabled(false);
		final FormData fd_btnClear = new FormData();
		// Clear's top edge lines up with Add's.
		fd_btnClear.top = new FormAttachment(btnAdd, 0, SWT.TOP);
		fd_btnClear.left = new FormAttachment(btnAdd, 6);
		btnClear.setLayoutData(fd_btnClear);
		btnClear.setText("Clear");

		final Composite tableComposite = new Composite(shell, SWT.NONE);
		// The top composite ends 17 pixels above the table composite, so it fills the space down
		// to the table.
		fd_topComposite.bottom = new FormAttachment(tableComposite, -17);
		tableComposite.setLayout(new FormLayout());

		final FormData fd_tableComposite = new FormData();
		// The table area starts at a fixed 428 pixels from the top of the shell.
		fd_tableComposite.top = new FormAttachment(0, 428);
		fd_tableComposite.right = new FormAttachment(100, -25);
		fd_tableComposite.left = new FormAttachment(0, 10);
		// Many attachments in this method are set after the control they point to is created,
		// because a FormAttachment can only reference an existing control.
		resourceComposite.setLayout(new FormLayout());

		final FormData fd_resourceComposite = new FormData();
		fd_resourceComposite.bottom = new FormAttachment(btnAdd, -6);
		fd_resourceComposite.right = new FormAttachment(100, -279);
		fd_resourceComposite.left = new FormAttachment(0, 10);
		resourceComposite.setLayoutData(fd_resourceComposite);

		final FormData fd_txtNetPrice = new FormData();
		fd_txtNetPrice.top = new FormAttachment(0, 282);

		txtNetPrice.setLayoutData(fd_txtNetPrice);
		// The price fields start at "0" so that calculatePrice and verifyData can parse them
		// before the user types anything.
		txtNetPrice.setText("0");

		final Label lblNetPrice = new Label(resourceComposite, SWT.NONE);
		// The net price field sits 21 pixels to the right of its label.
		fd_txtNetPrice.left = new FormAttachment(lblNetPrice, 21);
		final FormData fd_lblNetPrice = new FormData();
		fd_lblNetPrice.right = new FormAttachment(0, 79);
		fd_lblNetPrice.left = new FormAttachment(0, 10);
		fd_lblNetPrice.bottom = new FormAttachment(100, -10);
		lblNetPrice.setLayoutData(fd_lblNetPrice);
		lblNetPrice.setText("Net Price :");

		final FormData fd_txtDiscount = new FormData();
		// The discount field is pinned between the full price field above it and the net price
		// field below it.
		fd_txtDiscount.bottom = new FormAttachment(txtNetPrice, -6);
		fd_txtDiscount.top = new FormAttachment(txtFullPrice, 6);
		// Discount shares the branch combo's left edge.
		fd_txtDiscount.left = new FormAttachment(cmbBranch, 0, SWT.LEFT);
		fd_txtDiscount.right = new FormAttachment(0, 179);

		txtDiscount.setLayoutData(fd_txtDiscount);
		txtDiscount.setText("0");

		lblDiscount = new Label(resourceComposite, SWT.NONE);
		final FormData fd_lblDiscount = new FormData();
		fd_lblDiscount.bottom = new FormAttachment(lblNetPrice, -12);
		fd_lblDiscount.right = new FormAttachment(txtDiscount, -21);
		fd_lblDiscount.left = new FormAttachment(0, 10);
		lblDiscount.setLayoutData(fd_lblDiscount);
		lblDiscount.setText("Discount :");

		final FormData fd_txtFullPrice = new FormData();
		fd_txtFullPrice.left = new FormAttachment(cmbBranch, 0, SWT.LEFT);
		fd_txtFullPrice.top = new FormAttachment(0, 230);
		fd_txtFullPrice.bottom = new FormAttachment(100, -61);

		txtFullPrice.setLayoutData(fd_txtFullPrice);
		txtFullPrice.setText("0");

		lblFullPrice = new Label(resourceComposite, SWT.NONE);
		fd_lblDiscount.top = new FormAttachment(0, 258);
		// The full price field ends 100 pixels past the right edge of its label.
		fd_txtFullPrice.right = new FormAttachment(lblFullPrice, 100, SWT.RIGHT);
		final FormData fd_lblFullPrice = new FormData();
		fd_lblFullPrice.right = new FormAttachment(100, -427);
		fd_lblFullPrice.left = new FormAttachment(0, 10);
		fd_lblFullPrice.top = new FormAttachment(0, 233);
		fd_lblFullPrice.bottom = new FormAttachment(lblDiscount, -10);
		lblFullPrice.setLayoutData(fd_lblFullPrice);
		lblFullPrice.setText("Full Price :");

		final FormData fd_cmbBranch = new FormData();
		// The branch combo's bottom sits 30 pixels above the full price field, which leaves room
		// for the rows in between.
		fd_cmbBranch.bottom = new FormAttachment(txtFullPrice, -30);
		fd_cmbBranch.right = new FormAttachment(100, -122);

		cmbBranch.setLayoutData(fd_cmbBranch);

		final Label lblForBranch = new Label(resourceComposite, SWT.NONE);
		final FormData fd_lblForBranch = new FormData();
		fd_lblForBranch.bottom = new FormAttachment(lblFullPrice, -38);
		fd_lblForBranch.right = new FormAttachment(100, -412);
		fd_lblForBranch.left = new FormAttachment(0, 10);
		lblForBranch.setLayoutData(fd_lblForBranch);
		lblForBranch.setText("For Branch :");

		txtPub = new Text(resourceComposite, SWT.BORDER);

		// The branch combo hangs 6 pixels below the publisher field, continuing the vertical chain
		// of fields.
		fd_cmbBranch.top = new FormAttachment(txtPub, 6);
		fd_cmbBranch.left = new FormAttachment(0, 100);
		txtPub.setEnabled(false);
		final FormData fd_txtPub = new FormData();
		fd_txtPub.bottom = new FormAttachment(100, -139);
		fd_txtPub.right = new FormAttachment(100, -122);

		txtPub.setLayoutData(fd_txtPub);
		txtPub.setText("Simon & Schuster Children's");

		Label lblPublisher = new Label(resourceComposite, SWT.NONE);
		fd_lblForBranch.top = new FormAttachment(lblPublisher, 12);
		final FormData fd_lblPublisher = new FormData();
		fd_lblPublisher.bottom = new FormAttachment(100, -142);
		fd_lblPublisher.right = new FormAttachment(lblForBranch, 0, SWT.RIGHT);
		fd_lblPublisher.left = new FormAttachment(0, 10);
		lblPublisher.setLayoutData(fd_lblPublisher);
		lblPublisher.setText("Publisher :");

		txtYear = new Text(resourceComposite, SWT.BORDER);
		// The Year, ISBN, Author and Title fields are chained upward by top attachments, each one
		// 6 pixels below the field above it.
		fd_txtPub.top = new FormAttachment(txtYear, 6);
		fd_txtPub.left = new FormAttachment(0, 100);

		txtYear.setEnabled(false);
		final FormData fd_txtYear = new FormData();
		fd_txtYear.right = new FormAttachment(100, -300);
		fd_txtYear.bottom = new FormAttachment(100, -166);

		txtYear.setLayoutData(fd_txtYear);
		txtYear.setText("2007");

		Label lblYear = new Label(resourceComposite, SWT.NONE);
		fd_txtYear.left = new FormAttachment(0, 100);
		fd_lblPublisher.top = new FormAttachment(lblYear, 12);
		final FormData fd_lblYear = new FormData();
		fd_lblYear.right = new FormAttachment(lblForBranch, 0, SWT.RIGHT);
		fd_lblYear.left = new FormAttachment(0, 10);
		fd_lblYear.top = new FormAttachment(100, -184);
		fd_lblYear.bottom = new FormAttachment(100, -169);
		lblYear.setLayoutData(fd_lblYear);
		lblYear.setText("Year :");

		lblIsn = new Label(resourceComposite, SWT.NONE);
		final FormData fd_lblIsn = new FormData();
		fd_lblIsn.bottom = new FormAttachment(lblYear, -12);
		fd_lblIsn.right = new FormAttachment(lblForBranch, 0, SWT.RIGHT);
		fd_lblIsn.left = new FormAttachment(0, 10);

		lblIsn.setLayoutData(fd_lblIsn);
		lblIsn.setText("ISBN / ISSN :");

		txtIsn = new Text(resourceComposite, SWT.BORDER);
		fd_txtYear.top = new FormAttachment(txtIsn, 6);
		txtIsn.setEnabled(false);
		final FormData fd_txtIsn = new FormData();
		fd_txtIsn.bottom = new FormAttachment(100, -193);
		fd_txtIsn.right = new FormAttachment(100, -287);
		// The ISBN field is attached to its label instead of a fixed offset of 100, so its left
		// edge follows the label width.
		fd_txtIsn.left = new FormAttachment(lblIsn, 6);

		txtIsn.setLayoutData(fd_txtIsn);
		txtIsn.setText("1-4169-1669-5");

		txtAuthor = new Text(resourceComposite, SWT.BORDER);
		fd_txtIsn.top = new FormAttachment(txtAuthor, 6);
		txtAuthor.setEnabled(false);
		final FormData fd_txtAuthor = new FormData();
		fd_txtAuthor.right = new FormAttachment(100, -207);
		fd_txtAuthor.bottom = new FormAttachment(100, -220);

		txtAuthor.setLayoutData(fd_txtAuthor);
		txtAuthor.setText("Collins, Ross");

		lblAuthor = new Label(resourceComposite, SWT.NONE);
		fd_txtAuthor.left = new FormAttachment(lblAuthor, 6);
		fd_lblIsn.top = new FormAttachment(lblAuthor, 10);
		final FormData fd_lblAuthor = new FormData();
		fd_lblAuthor.right = new FormAttachment(lblForBranch, 0, SWT.RIGHT);
		fd_lblAuthor.left = new FormAttachment(0, 10);
		fd_lblAuthor.top = new FormAttachment(100, -238);
		fd_lblAuthor.bottom = new FormAttachment(100, -221);
		lblAuthor.setLayoutData(fd_lblAuthor);
		lblAuthor.setText("Author* :");

		lblTitle = new Label(resourceComposite, SWT.NONE);
		final FormData fd_lblTitle = new FormData();
		fd_lblTitle.bottom = new FormAttachment(lblAuthor, -12);
		fd_lblTitle.right = new FormAttachment(lblForBranch, 0, SWT.RIGHT);
		fd_lblTitle.left = new FormAttachment(0, 10);

		lblTitle.setLayoutData(fd_lblTitle);
		lblTitle.setText("Title* :");

		txtTitle = new Text(resourceComposite, SWT.BORDER);
		fd_txtAuthor.top = new FormAttachment(txtTitle, 6);

		txtTitle.setEnabled(false);
		final FormData fd_txtTitle = new FormData();
		fd_txtTitle.bottom = new FormAttachment(100, -247);
		fd_txtTitle.right = new FormAttachment(100, -207);

		txtTitle.setLayoutData(fd_txtTitle);
		txtTitle.setText("My Amazing Dad");

		Label lblType = new Label(resourceComposite, SWT.NONE);
		fd_lblTitle.top = new FormAttachment(lblType, 14);
		final FormData fd_lblType = new FormData();
		fd_lblType.right = new FormAttachment(lblForBranch, 0, SWT.RIGHT);
		fd_lblType.left = new FormAttachment(0, 10);
		fd_lblType.top = new FormAttachment(0, 16);
		fd_lblType.bottom = new FormAttachment(100, -279);
		lblType.setLayoutData(fd_lblType);
		lblType.setText("Type :");

		cmbResourceType = new Combo(resourceComposite, SWT.NONE);
		fd_txtTitle.top = new FormAttachment(cmbResourceType, 6);
		// The title field lines up with the left edge of the resource type combo.
		fd_txtTitle.left = new FormAttachment(cmbResourceType, 0, SWT.LEFT);

		cmbResourceType.setEnabled(false);
		final FormData fd_cmbResourceType = new FormData();
		fd_cmbResourceType.top = new FormAttachment(0, 13);
		fd_cmbResourceType.bottom = new FormAttachment(100, -274);
		fd_cmbResourceType.left = new FormAttachment(0, 100);

		cmbResourceType.setLayoutData(fd_cmbResourceType);
		// The combo lists every description from ResourceTypeOperator, and the first one is
		// selected by default.
		cmbResourceType.setItems(ResourceTypeOperator.getEn_descAll());
		cmbResourceType.select(0);

		final Label lblBuyFrom = new Label(topComposite, SWT.NONE);
		final FormData fd_lblBuyFrom = new FormData();
		fd_lblBuyFrom.left = new FormAttachment(0, 10);
		fd_lblBuyFrom.bottom = new FormAttachment(100, -366);
		lblBuyFrom.setLayoutData(fd_lblBuyFrom);
		lblBuyFrom.setText("Buy From :");

		cmbVendor = new Combo(topComposite, SWT.NONE);
		fd_lblBuyFrom.right = new FormAttachment(cmbVendor, -6);
		// This text shows until a vendor is picked; getVendorSelection reads the selected index,
		// not this text.
		cmbVendor.setText("Vendor");

		fd_resourceComposite.top = new FormAttachment(0, 46);
		final FormData fd_cmbVendor = new FormData();
		fd_cmbVendor.left = new FormAttachment(0, 112);
		// The vendor combo sits 6 pixels above the resource composite, which itself starts at a
		// fixed 46 pixels.
		fd_cmbVendor.bottom = new FormAttachment(resourceComposite, -6);

		cmbVendor.setLayoutData(fd_cmbVendor);

		btnSearchBib = new Button(resourceComposite, SWT.NONE);
		btnSearchBib.setEnabled(false);
		final FormData fd_btnSearchBib = new FormData();
		fd_btnSearchBib.top = new FormAttachment(0, 11);
		fd_btnSearchBib.right = new FormAttachment(100, -10);
		btnSearchBib.setLayoutData(fd_btnSearchBib);
		btnSearchBib.setText("Search Bib");

		btnReset = new Button(resourceComposite, SWT.NONE);

		final FormData fd_btnReset = new FormData();
		// Reset is placed 244 pixels below Search Bib and right-aligned with it.
		fd_btnReset.top = new FormAttachment(btnSearchBib, 244);
		fd_btnReset.right = new FormAttachment(btnSearchBib, 0, SWT.RIGHT);

		btnReset.setLayoutData(fd_btnReset);
		btnReset.setEnabled(false);
		btnReset.setText("Reset");
		// The button stays hidden, so setResetEnable and setbtnResetEnabled only change its
		// enabled state and never make it visible.
		btnReset.setVisible(false);

		// This textless label serves only as a position anchor for the full-price unit label.
		Label lblSpacer = new Label(resourceComposite, SWT.NONE);
		FormData fd_lblSpacer = new FormData();
		fd_lblSpacer.left = new FormAttachment(lblFullPrice, 96);
		fd_lblSpacer.top = new FormAttachment(lblFullPrice, 0, SWT.TOP);
		lblSpacer.setLayoutData(fd_lblSpacer);

		// Its text is set from outside through setlblFullUnit.
		lblFullUnit = new Label(resourceComposite, SWT.NONE);
		FormData fd_lblFullunit = new FormData();
		fd_lblFullunit.top = new FormAttachment(cmbBranch, 33);
		fd_lblFullunit.right = new FormAttachment(lblSpacer, 78);
		lblFullUnit.setLayoutData(fd_lblFullunit);

		Label lblDiscountUnit = new Label(resourceComposite, SWT.NONE);
		fd_lblFullunit.left = new FormAttachment(lblDiscountUnit, 0, SWT.LEFT);
		FormData fd_lblDiscountUnit = new FormData();
		fd_lblDiscountUnit.top = new FormAttachment(lblFullUnit, 10);
		lblDiscountUnit.setLayoutData(fd_lblDiscountUnit);
		lblDiscountUnit.setText("%");

		// Anchors the net price field's right edge and the percent label's left edge; its text
		// comes from setlblNetUnit.
		lblNetUnit = new Label(resourceComposite, SWT.NONE);
		fd_txtNetPrice.right = new FormAttachment(lblNetUnit, -16);
		fd_lblDiscountUnit.left = new FormAttachment(lblNetUnit, 0, SWT.LEFT);
		FormData fd_lblNetunit = new FormData();
		fd_lblNetunit.top = new FormAttachment(lblDiscountUnit, 12);
		fd_lblNetunit.right = new FormAttachment(btnReset, -203);
		fd_lblNetunit.left = new FormAttachment(0, 195);
		lblNetUnit.setLayoutData(fd_lblNetunit);

		tableComposite.setLayoutData(fd_tableComposite);

		// With SWT.VIRTUAL, rows are created on demand, so the table holds no data until
		// setItemCount is called in updateTable.
		table = new Table(tableComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		table.setLinesVisible(true);
		final FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 10);
		fd_table.left = new FormAttachment(0, 10);

		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		
		// The SetData listener fills each virtual row from PORecord's order list, so that list
		// must be the one addOrderRecord appends to.
		TableOperator.addListenerSetData(table, PORecord.getOrderList());
		
		final TableColumn tblclmnBiblid = new TableColumn(table, SWT.NONE);
		tblclmnBiblid.setWidth(100);
		tblclmnBiblid.setText("Biblid");

		final TableColumn tblclmnRestype = new TableColumn(table, SWT.NONE);
		tblclmnRestype.setWidth(100);
		tblclmnRestype.setText("Res_Type");

		final TableColumn tblclmnTitle = new TableColumn(table, SWT.NONE);
		tblclmnTitle.setWidth(150);
		tblclmnTitle.setText("Title");

		final TableColumn tblclmnAuthor = new TableColumn(table, SWT.NONE);
		tblclmnAuthor.setWidth(150);
		tblclmnAuthor.setText("Author");

		final TableColumn tblclmnIsbnIssn = new TableColumn(table, SWT.NONE);
		tblclmnIsbnIssn.setWidth(119);
		tblclmnIsbnIssn.setText("ISBN / ISSN");

		final TableColumn tblclmnStatus = new TableColumn(table, SWT.NONE);
		tblclmnStatus.setWidth(120);
		tblclmnStatus.setText("Status");

		final TableColumn tblclmnNote = new TableColumn(table, SWT.NONE);
		tblclmnNote.setWidth(120);
		tblclmnNote.setText("Note");

		btnRemove = new Button(tableComposite, SWT.NONE);

		// The table's bottom edge lines up with the remove button's bottom, and its right edge
		// stops 6 pixels left of the button.
		fd_table.bottom = new FormAttachment(btnRemove, 0, SWT.BOTTOM);
		fd_table.right = new FormAttachment(btnRemove, -6);

		btnRemove.setEnabled(false);
		final FormData fd_btnRemove = new FormData();
		fd_btnRemove.bottom = new FormAttachment(100, -10);
		fd_btnRemove.left = new FormAttachment(0, 766);
		btnRemove.setLayoutData(fd_btnRemove);
		btnRemove.setText("-");

		final Composite bottomComposite = new Composite(shell, SWT.NONE);
		// The table area ends 6 pixels above the bottom composite, which starts at a fixed 728
		// pixels.
		fd_tableComposite.bottom = new FormAttachment(bottomComposite, -6);
		bottomComposite.setLayout(new FormLayout());

		final FormData fd_bottomComposite = new FormData();
		fd_bottomComposite.right = new FormAttachment(0, 809);
		fd_bottomComposite.left = new FormAttachment(0, 10);
		fd_bottomComposite.top = new FormAttachment(0, 728);
		fd_bottomComposite.bottom = new FormAttachment(100, -10);
		bottomComposite.setLayoutData(fd_bottomComposite);

		btnCreateOrder = new Button(bottomComposite, SWT.NONE);
		final FormData fd_btnCreateOrder = new FormData();
		fd_btnCreateOrder.top = new FormAttachment(0, 8);

		btnCreateOrder.setLayoutData(fd_btnCreateOrder);
		btnCreateOrder.setText("Create Order");

		btnCancel = new Button(bottomComposite, SWT.NONE);
		// Create Order sits directly left of Cancel, which is pinned 10 pixels from the right
		// edge.
		fd_btnCreateOrder.right = new FormAttachment(btnCancel, -6);
		final FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(0, 8);
		fd_btnCancel.right = new FormAttachment(100, -10);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		// Called last so that it reaches every control created above.
		ConfigGui.setControlProperties(shell);
	}

	/**
	 * Fills the bibliographic fields from a request record; a null record clears them to empty
	 * strings.
	 */
	public void setText(AcqRequestRecord rec) {
		if (rec != null) {
			// The ISN is cut to its first 16 characters, and the change is written back into the
			// caller's record.
			if (rec.getIsn().length() > 16) {
				rec.setIsn(rec.getIsn().substring(0, 16));
			}

			txtTitle.setText(rec.getTitle());
			txtAuthor.setText(rec.getAuthor());
			txtIsn.setText(rec.getIsn());
			txtYear.setText(String.valueOf(rec.getYear()));
			txtPub.setText(rec.getPublisher());
		} else {
			txtTitle.setText("");
			txtAuthor.setText("");
			txtIsn.setText("");
			txtYear.setText("");
			txtPub.setText("");
		}

	}

	/**
	 * Unlike setText(null), this sets the year and the price fields to "0". It leaves the resource
	 * type and branch selections unchanged.
	 */
	public void resetData() {
		txtTitle.setText("");
		txtAuthor.setText("");
		txtIsn.setText("");
		txtPub.setText("");
		txtYear.setText("0");
		txtFullPrice.setText("0");
		txtDiscount.setText("0");
		txtNetPrice.setText("0");
	}

	public String getPO_Year() {
		return PO_Year;
	}

	/**
	 * Each flag is a separate bit, so verifyData can report several problems at once in one int.
	 */
	private final int VERIFY_LACK_TITLE = 0x0001;
	private final int VERIFY_LACK_AUTHOR = 0x0002;
	private final int VERIFY_INCORRECT_FPRICE = 0x0004;
	private final int VERIFY_INCORRECT_DISCOUNT = 0x0008;
	private final int VERIFY_INCORRECT_ISN = 0x0010;

	/**
	 * @return status >= 1 if data incorrect.
	 */
	public int verifyData() {
		// Returns the OR of all failed checks, with 0 meaning every check passed. Example: the
		// title "ab" with the discount "5%" gives 0x0001 | 0x0008 = 9.
		int status = 0;

		// After trimming, the title must have at least 3 characters; the empty-string test is
		// already covered by the length test.
		if (txtTitle.getText().trim().equals("") || txtTitle.getText().trim().length() < 3) {
			status |= VERIFY_LACK_TITLE;
		}

		if (txtAuthor.getText().trim().equals("") || txtAuthor.getText().trim().length() < 3) {
			status |= VERIFY_LACK_AUTHOR;

		}

		// Accepts digits with an optional decimal point, such as "12" or "12.50". Text like ".5",
		// "-3" or "" sets the flag.
		if (!txtFullPrice.getText().matches("\\d+\\.?\\d*")) {
			status |= VERIFY_INCORRECT_FPRICE;

		}

		// Only plain digits pass, so a negative or decimal discount sets the flag.
		if (!txtDiscount.getText().matches("\\d+")) {
			status |= VERIFY_INCORRECT_DISCOUNT;

		}

		// The ISN is cleaned before it is checked, so the text in the field itself is never
		// changed.
		String isn = txtIsn.getText();
		isn = isn.replaceAll("'", "");
		// Removes runs of the listed punctuation and spaces. For example, "1-4169-1669-5" becomes
		// "1416916695" before normalization.
		isn = isn.replaceAll("[\"!\\-* ^=\\(\\)\\[\\]{}<>,.;:?\\\\/\\|]+", "");
		isn = isn.toLowerCase();
		isn = isn.trim();
		// The 'i' mode of IndexOperator.normalize is applied after the manual cleanup above.
		isn = IndexOperator.normalize(isn, 'i');

		// A bare "978" is treated the same as an empty ISN, so it passes the check.
		if (isn.equals("978")) {
			isn = "";
		}

		// Only lengths 0, 10 or 12 are accepted. An empty ISN passes, so the ISN is optional.
		if (!(isn.length() == 0 || isn.length() == 10 || isn.length() == 12)) {
			status |= VERIFY_INCORRECT_ISN;
		} else {
			// Each character is parsed on its own, so any non-digit character sets the flag.
			try {
				for (int i = 0; i < isn.length(); i++) {
					Integer.parseInt(String.valueOf(isn.charAt(i)));
				}
			} catch (NumberFormatException e) {
				status |= VERIFY_INCORRECT_ISN;
			}
		}
		// The status is also printed to standard output.
		System.out.println("verify data : " + status);

		return status;
	}

	public void updateTable() {
		// Setting the count to 0 first makes the virtual table drop its cached rows, so the
		// SetData listener refills every row from the current order list.
		table.setItemCount(0);
		table.setItemCount(PORecord.countOrder());
	}

	public void registerAddEvent(SelectionListener event) {
		btnAdd.addSelectionListener(event);
	}

	public void registerCreateEvent(SelectionListener event) {
		btnCreateOrder.addSelectionListener(event);
	}

	/**
	 * The listener fires on the year field's focus changes, not on each keystroke.
	 */
	public void registerYearEvent(FocusAdapter event) {
		txtYear.addFocusListener(event);
	}

	public void registerClearEvent(SelectionListener event) {
		btnClear.addSelectionListener(event);
	}

	/**
	 * One listener receives edits from both the discount field and the full price field.
	 */
	public void registerReCalculateEvent(ModifyListener event) {
		txtDiscount.addModifyListener(event);
		txtFullPrice.addModifyListener(event);
	}

	public void registerVendorEvent(SelectionListener event) {
		cmbVendor.addSelectionListener(event);
	}

	public void registerSearchBibEvent(SelectionListener event) {
		btnSearchBib.addSelectionListener(event);
	}

	public void registerResetEvent(SelectionListener event) {
		btnReset.addSelectionListener(event);
	}

	public void registerTableEvent(SelectionListener event) {
		table.addSelectionListener(event);
	}

	public void registerRemoveEvent(SelectionListener event) {
		btnRemove.addSelectionListener(event);
	}

	public void registerCloseEvent(SelectionListener event) {
		btnCancel.addSelectionListener(event);
	}

	public void setResetEnable(boolean bool) {
		btnReset.setEnabled(bool);
	}

	public String getType() {
		return cmbResourceType.getText();
	}

	public String getYear() {
		return txtYear.getText();
	}

	public void setYear(String year) {
		txtYear.setText(year);
	}

	public void setlblFullUnit(String text) {
		lblFullUnit.setText(text);
	}

	public void setlblNetUnit(String text) {
		lblNetUnit.setText(text);
	}

	public void setbtnResetEnabled(boolean bool) {
		btnReset.setEnabled(bool);
	}

	/**
	 * The selection count and index below let outside code decide whether to enable the remove
	 * button and which order line to act on.
	 */
	public int getTableSelectionCount() {
		return table.getSelectionCount();
	}

	public void setbtnRemoveEnabled(boolean bool) {
		btnRemove.setEnabled(bool);
	}

	public int getTableSelectionIndex() {
		return table.getSelectionIndex();
	}

	/**
	 * Unlike closeDialog, this does not check whether the shell is already disposed.
	 */
	public void shellClose() {
		shell.close();
	}

	public String getSearchTitle() {
		return txtTitle.getText();
	}

	/**
	 * The THB net price is the displayed net price times PORecord's exchange rate. Example: a net
	 * of 170 at a rate of 35 gives 5950.
	 */
	public boolean addOrderRecord(int bibId, int resType) {

		double netPriceTHB = Double.parseDouble(txtNetPrice.getText()) * PORecord.getExchangeRate();

		final int staffId = LmSession.getCurrentStaff().getStaffId();
		AcqOrderRecord rec = new AcqOrderRecord(1);

		// The full and net prices are taken from the text fields, not recomputed, so they reflect
		// the last successful calculatePrice.
		Double fullPrice = Double.parseDouble(StringOperator.toDecimalString(Double.parseDouble(txtFullPrice.getText()), true));
		Double netPrice = Double.parseDouble(StringOperator.toDecimalString(Double.parseDouble(txtNetPrice.getText()), true));

		// The order, PO, request and renew ids are set to -1 here; only the bib id comes from the
		// caller.
		rec.setOrderId(-1);
		rec.setPOId(-1);
		rec.setReqId(-1);
		rec.setBibId(bibId);
		rec.setFull_Price(fullPrice);
		// Integer.parseInt throws NumberFormatException on non-numeric discount or year text.
		// verifyData checks the discount but not the year.
		rec.setDiscount(Integer.parseInt(txtDiscount.getText()));
		rec.setNet_Price(netPrice);
		rec.setOther_Fee(0.0);
		rec.setRenewId(-1);
		rec.setStatus('n');
		rec.setNote(" ");
		rec.setTHB_Net(netPriceTHB);
		rec.setResType(resType);

		rec.getRequest().setBibId(bibId);
		rec.getRequest().setTitle(txtTitle.getText());
		rec.getRequest().setAuthor(txtAuthor.getText());
		rec.getRequest().setIsn(txtIsn.getText());
		rec.getRequest().setYear(Integer.parseInt(txtYear.getText()));
		rec.getRequest().setPublisher(txtPub.getText());

		// The nested request is marked as manual before the patron request entry is added.
		rec.getRequest().setManualRequest();
		// The branch id is looked up with the combo's current text as the key under which
		// loadLocation stored it, and is passed on as a String.
		rec.getRequest().addPatronRequest(-1, PATRON_DUMMY, staffId, new Date(), 'n', 'n', String.valueOf(cmbBranch.getData(cmbBranch.getText())));

		// The line is added to the same list that the table's SetData listener reads.
		PORecord.addOrder(rec);

		updateTable();
		// Always returns true; any failure surfaces as an exception from the parsing above.
		return true;
	}

	public void closeDialog() {
		if (shell != null && !shell.isDisposed())
			shell.close();
	}

	/**
	 * Names are added in list order, so combo index i corresponds to vendorList index i.
	 */
	private void loadVendor() {

		vendorList = ModelDbConnector.retrieveVendorRecordList();

		for (int i = 0; i < vendorList.size(); i++) {

			cmbVendor.add(vendorList.get(i).getName());
		}
	}

	/**
	 * Uses the first vendor whose name matches exactly. If none matches, PORecord's vendor,
	 * currency and rate stay as they were.
	 */
	public void setCurrency(String vendor) {
		for (int i = 0; i < vendorList.size(); i++) {
			if (vendorList.get(i).getName().equals(vendor)) {
				PORecord.setVenId(vendorList.get(i).getVenid());
				// The currency code is upper-cased before it is stored and used for the exchange
				// rate lookup.
				PORecord.setCurrencyType(vendorList.get(i).getCurrencyType().toUpperCase());

				PORecord.setExchangeRate(OrderManagementWorkFlow.getExchangeRate(PORecord.getCurrencyType()));
				break;
			}

		}
	}

	/**
	 * Toggles all entry controls together; the vendor combo, table, remove and reset buttons are
	 * controlled separately.
	 */
	public void setInputEnabled(boolean bool) {
		cmbResourceType.setEnabled(bool);
		btnSearchBib.setEnabled(bool);
		txtTitle.setEnabled(bool);
		txtAuthor.setEnabled(bool);
		txtIsn.setEnabled(bool);
		txtYear.setEnabled(bool);
		txtPub.setEnabled(bool);
		cmbBranch.setEnabled(bool);
		txtFullPrice.setEnabled(bool);
		txtDiscount.setEnabled(bool);
		btnAdd.setEnabled(bool);
		btnClear.setEnabled(bool);

	}

	public void setVendorEnabled(boolean bool) {
		cmbVendor.setEnabled(bool);
	}

	/**
	 * Returns the item at the selected index, not the editable text of the combo.
	 */
	public String getVendorSelection() {
		return cmbVendor.getItem(cmbVendor.getSelectionIndex());

	}

	public String getAuthor() {
		return txtAuthor.getText();
	}

	public String getISN() {
		return txtIsn.getText();
	}

	@Deprecated
	private void loadLocation() {
		// Each item reads "branchId - name" and is tied to its branch id through setData, which
		// addOrderRecord reads back by item text. The first branch is preselected.
		ArrayList<BranchRecord> branchList = OrderOperator.getBranchByStaff();

		for (int i = 0; i < branchList.size(); i++) {
			String item = branchList.get(i).getBranchId() + " - " + branchList.get(i).getTh_Name();
			cmbBranch.add(item);
			cmbBranch.setData(item, branchList.get(i).getBranchId());
		}

		cmbBranch.select(0);

	}

}
