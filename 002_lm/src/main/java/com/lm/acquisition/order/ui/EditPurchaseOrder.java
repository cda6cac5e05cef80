/*
 * Modal SWT dialog for viewing, editing or creating a purchase order and the orders it holds,
 * working on the AcqPORecord built in the constructor. open() builds the widgets, fills the lookup
 * combos from claim rules, vendors and record field codes, and hands the dialog to
 * EditPurchaseOrderEvent, which attaches its listeners through the register methods. It then
 * switches controls on or off by mode and runs the event loop until the shell is disposed. The two
 * virtual tables show PORecord's order list and orderTable's location list. Callers refresh them
 * by resetting item counts, and move header edits back into the record with verifyData and
 * setDataToPORecord.
 */
package com.lm.acquisition.order.ui;

import com.ibm.icu.text.SimpleDateFormat;
import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.AcqOrderLocFundRecord;
import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.PatronRequestRecord;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.acquisition.order.controller.EditPurchaseOrderEvent;
import com.lm.acquisition.order.controller.OrderManagementWorkFlow;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.BranchOperator;
import com.lm.common.dboperator.bean.ClaimRuleRecord;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class EditPurchaseOrder extends Dialog {

	/**
	 * Message bundle chosen from the configured language and country; captions for labels, columns
	 * and groups come from here.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.acquisition.order.message.OrderResourceBundle", new Locale(Config.getLanguage(), Config.getCountry()));
	
	protected Object result;
	protected Shell shlEditPurchaseOrder;
	private Table tblOrderRecord;
	private Table tblLocFund;
	private Text txtPONum;
	private Text txtDeliver;
	private Text txtIntNote;
	private Text txtNote;
	private Text txtCurrencyType;
	private Button btnEditPO, btnSendOrder, btnExchangeRate, btnUndo, btnSave,btnEditOrder,btnEditLocFund;
	private Group grpEditPurchaseOrder;
	private AcqPORecord PORecord;
	private Button btnClose;
	private Label lblDeliverDate;
	private Button btnCalendar;
	
	public final static int MODE_VIEW = 1;
	public final static int MODE_EDIT = 2;
	public final static int MODE_EDIT_MANUAL = 3;
	
	private Label lblResType, lblFullPriceValue, lblDiscountValue, lblNetPriceValue,
				  lblOtherFeeValue,lblNoteValue;
	private TableColumn tblclmnVolume;
	/**
	 * Holds one of MODE_VIEW, MODE_EDIT or MODE_EDIT_MANUAL. open picks the layout from it, and
	 * setEditButton and setSendOrder read it again each time they run.
	 */
	private int editPOMode;
	/**
	 * Starts false and is set true only for MODE_VIEW in open; other code reads and changes it
	 * through getCloseValue and setCloseValue.
	 */
	private boolean closeValue = false;
	private Combo cmbClaim;
	private ArrayList<ClaimRuleRecord> claimRuleList;
	/**
	 * Holder for the location rows of the order currently shown in tblLocFund. updateLocFundTable
	 * swaps its list, and the lower table's data listener is registered over that list.
	 */
	private AcqOrderRecord orderTable = new AcqOrderRecord(2);
	private TableColumn tblclmnTotal;
	private TableColumn tblclmnFundUse;
	private Label lblIntnote;
	private Label lblPOType;
	private Label lblPOPriceValue;
	private Label lblPOFundUseValue;
	private Combo cmbPaymentType;
	private Combo cmbACQMethod;
	private Combo cmbPOType;
	private RecFieldCodeRecord[] payTypeArray;
	private RecFieldCodeRecord[] POTypeArray;
	private RecFieldCodeRecord[] ACQMethodArray;
	private Button btnCancelOrder;
	private Button btnAddOrder;
	private Label lblOrderDate;
	private Label lblPatronRequest;
	private Button btnAddLocFund;
	private Combo cmbVendor;
	/**
	 * Lines up with cmbVendor's items by index, because loadVendor adds them in list order.
	 * loadPOData relies on this to select the vendor by position.
	 */
	ArrayList<VendorRecord> vendorList;
	/**
	 * Text behind the patron request label, kept here so the hover listener can show it as a
	 * tooltip after the label text has been cut at its fixed width.
	 */
	private String patronRequestInfo ="";
	
	/**
	 * The dialog works on a new AcqPORecord built from the passed record, not on the caller's
	 * reference. The third argument becomes editPOMode.
	 */
	public EditPurchaseOrder(Shell parent, AcqPORecord poRecord, int modeEditManual) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
		setText("Edit Purchase Order");
		PORecord = new AcqPORecord(poRecord, 2);
		editPOMode = modeEditManual;
	}

	/**
	 * The order of calls matters. createContents must come first because every loader fills a
	 * combo it creates. The loaders must run before loadPOData, which searches claimRuleList, the
	 * code arrays and vendorList to pick selections. Returns the result field once the shell is
	 * disposed.
	 */
	public Object open() {
		createContents();
		loadClaimRule();
		loadVendor();
		setACQMethodCombo();
		setPOTypeCombo();
		setPaymentTypeCombo();
		// register event
		new EditPurchaseOrderEvent(PORecord, this);
		String grpViewMessage=messages.getString("Group.ViewPO");
		String grpEditMessage=messages.getString("Group.EditPO");
		
		// In view mode the group caption set here is replaced later, because setViewMode writes
		// its own caption and shell title.
		if(editPOMode == MODE_VIEW){
			closeValue = true;
			shlEditPurchaseOrder.setText("View Purchase Order");
			grpEditPurchaseOrder.setText(grpViewMessage+PORecord.getPOId()+")");
			btnExchangeRate.setText("Exchange Rate : " + PORecord.getExchangeRate());
			loadPOData();
			updateOrderTable();
			setOrderedDate();
			setViewMode();
		}
		else if(editPOMode == MODE_EDIT){
			shlEditPurchaseOrder.setText("Edit Purchase Order");
			grpEditPurchaseOrder.setText(grpEditMessage+PORecord.getPOId()+")");
			btnExchangeRate.setText("Exchange Rate : " + PORecord.getExchangeRate());
			loadPOData(); 
			updateOrderTable();
			setOrderedDate();
			setEditMode();
			// setEditMode always disables Send Order, so this call must follow it to turn the
			// button back on when every order's funds balance.
			setSendOrder();
			
		}else if(editPOMode == MODE_EDIT_MANUAL){
			shlEditPurchaseOrder.setText("Create Purchase Order");
			grpEditPurchaseOrder.setText(messages.getString("Group.CreatePO"));
			btnExchangeRate.setText("Exchange Rate : 0");
			setEditPOMode();
			btnUndo.setEnabled(false);
			btnClose.setEnabled(true);
		}	
		shlEditPurchaseOrder.open();
		shlEditPurchaseOrder.layout();
		
		// Standard SWT modal loop: dispatch pending events and sleep when none are queued, until
		// the shell is closed.
		Display display = getParent().getDisplay();
		while (!shlEditPurchaseOrder.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Builds the whole widget tree with FormLayout. Controls are created before their FormData,
	 * because attachments refer to sibling controls. Several FormData objects get a missing side
	 * only after the control they attach to exists, for example the vendor label's top once
	 * lblPOType is made. Pixel offsets are fixed for the 800 by 780 shell.
	 */
	protected void createContents() {
		shlEditPurchaseOrder = new Shell(getParent(), getStyle());
		shlEditPurchaseOrder.setSize(800, 780);
		shlEditPurchaseOrder.setText("Edit Purchase Order");
		shlEditPurchaseOrder.setLayout(new FormLayout());
		
		Composite composite = new Composite(shlEditPurchaseOrder, SWT.NONE);	
		
		grpEditPurchaseOrder = new Group(composite, SWT.NONE);
		Label lblPo = new Label(grpEditPurchaseOrder, SWT.NONE);
		Label lblVendorId = new Label(grpEditPurchaseOrder, SWT.NONE);
		Label lblPaymentType = new Label(grpEditPurchaseOrder, SWT.NONE);
		lblDeliverDate = new Label(grpEditPurchaseOrder, SWT.NONE);
		
		lblIntnote = new Label(grpEditPurchaseOrder, SWT.NONE);
		
		Label lblNote = new Label(grpEditPurchaseOrder, SWT.NONE);
		
		btnEditPO = new Button(grpEditPurchaseOrder, SWT.NONE);
		btnExchangeRate = new Button(grpEditPurchaseOrder, SWT.NONE);
		
		btnUndo = new Button(grpEditPurchaseOrder, SWT.NONE);
		
		btnSave = new Button(grpEditPurchaseOrder, SWT.NONE);
		
		// Both tables use SWT.VIRTUAL, so rows are filled on demand by the data listener
		// registered near the end of this method, not by adding items.
		tblOrderRecord = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		
		TableColumn tblclmnTitle = new TableColumn(tblOrderRecord, SWT.NONE);
		
		TableColumn tblclmStatus = new TableColumn(tblOrderRecord, SWT.NONE);
		
		TableColumn tblclmTHB_Net = new TableColumn(tblOrderRecord, SWT.NONE);
		
		TableColumn tblclmnNote = new TableColumn(tblOrderRecord, SWT.NONE);
		
		tblclmnTitle.setWidth(285);
		tblclmnTitle.setText(messages.getString("Table.Title"));
		
		tblclmStatus.setWidth(50);
		tblclmStatus.setAlignment(SWT.RIGHT);
		tblclmStatus.setText(messages.getString("Table.Copy"));
		
		tblclmTHB_Net.setWidth(100);
		tblclmTHB_Net.setAlignment(SWT.RIGHT);
		tblclmTHB_Net.setText(messages.getString("Table.Net"));
		
		tblclmnNote.setWidth(90);
		tblclmnNote.setAlignment(SWT.RIGHT);
		tblclmnNote.setText(messages.getString("Table.Discount"));
		
		tblclmnTotal = new TableColumn(tblOrderRecord, SWT.NONE);
		tblclmnTotal.setWidth(100);
		tblclmnTotal.setAlignment(SWT.RIGHT);
		tblclmnTotal.setText(messages.getString("Table.Total"));
		
		tblclmnFundUse = new TableColumn(tblOrderRecord, SWT.NONE);
		tblclmnFundUse.setWidth(140);
		tblclmnFundUse.setText(messages.getString("Table.Fund"));
		
		Group grpOrderInfo = new Group(composite, SWT.NONE);
		
		Label lblResourceType = new Label(grpOrderInfo, SWT.NONE);
		
		lblResType = new Label(grpOrderInfo, SWT.NONE);
		
		Label lblFullPrice = new Label(grpOrderInfo, SWT.NONE);
		
		lblFullPriceValue = new Label(grpOrderInfo, SWT.NONE);
		
		Label lblDiscount  = new Label(grpOrderInfo, SWT.NONE);
		
		lblDiscountValue = new Label(grpOrderInfo,SWT.NONE);
		
		Label lblNetPrice = new Label(grpOrderInfo, SWT.NONE);
		
		lblNetPriceValue = new Label(grpOrderInfo,SWT.NONE);
		
		Label lblOtherFee = new Label(grpOrderInfo, SWT.NONE);
		
		lblOtherFeeValue = new Label(grpOrderInfo,SWT.NONE);
		
		Label lblOrderInfoNote = new Label(grpOrderInfo, SWT.NONE);
		
		tblLocFund = new Table(grpOrderInfo, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		
		TableColumn tblclmnLocation = new TableColumn(tblLocFund, SWT.NONE);
	
		TableColumn tblclmnCopy = new TableColumn(tblLocFund, SWT.NONE);
		
		TableColumn tblclmnIssue = new TableColumn(tblLocFund, SWT.NONE);
		
		tblclmnVolume = new TableColumn(tblLocFund, SWT.NONE);
		
		TableColumn tblclmnfund = new TableColumn(tblLocFund, SWT.NONE);
		
		btnEditLocFund = new Button(grpOrderInfo, SWT.NONE);
		btnEditLocFund.setEnabled(false);
		btnClose =new Button(composite, SWT.NONE);
		
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 0);
		fd_composite.left = new FormAttachment(0, 0);
		fd_composite.bottom = new FormAttachment(100, 0);
		fd_composite.right = new FormAttachment(100, 0);
		composite.setLayoutData(fd_composite);
		composite.setLayout(new FormLayout());
		
		FormData fd_grpEditPurchaseOrder = new FormData();
		// The header group is pinned to the top and stretches down to just above the order table.
		// The table is fixed at 312 pixels, which sets the group's height.
		fd_grpEditPurchaseOrder.bottom = new FormAttachment(tblOrderRecord, -6);
		fd_grpEditPurchaseOrder.top = new FormAttachment(0, 10);
		fd_grpEditPurchaseOrder.left = new FormAttachment(0, 5);
		fd_grpEditPurchaseOrder.right = new FormAttachment(100, -5);
		grpEditPurchaseOrder.setLayoutData(fd_grpEditPurchaseOrder);
		grpEditPurchaseOrder.setLayout(new FormLayout());
		
		FormData fd_lblVendorId = new FormData();
		fd_lblVendorId.left = new FormAttachment(lblPo, 0, SWT.LEFT);
		fd_lblVendorId.right = new FormAttachment(0, 120);
		lblVendorId.setLayoutData(fd_lblVendorId);
		lblVendorId.setText(messages.getString("Label.Vendor"));
		
		
	
		FormData fd_lblPo = new FormData();
		fd_lblPo.top = new FormAttachment(lblVendorId, 12);
		fd_lblPo.left = new FormAttachment(lblPaymentType, 0, SWT.LEFT);
		fd_lblPo.right = new FormAttachment(0, 120);
		lblPo.setLayoutData(fd_lblPo);
		lblPo.setText(messages.getString("Label.PONumber"));
		
		FormData fd_lblPaymentType = new FormData();
		fd_lblPaymentType.top = new FormAttachment(lblPo, 12);
		fd_lblPaymentType.left = new FormAttachment(0, 5);
		lblPaymentType.setLayoutData(fd_lblPaymentType);
		lblPaymentType.setText(messages.getString("Label.PaymentType"));
		
		FormData fd_lblDeliverDate = new FormData();
		fd_lblDeliverDate.bottom = new FormAttachment(lblIntnote, -12);
		fd_lblDeliverDate.left = new FormAttachment(0, 5);
		lblDeliverDate.setLayoutData(fd_lblDeliverDate);
		lblDeliverDate.setText(messages.getString("Label.DeliverDate"));
		
		FormData fd_lblIntnote = new FormData();
		fd_lblIntnote.bottom = new FormAttachment(lblNote, -12);
		fd_lblIntnote.left = new FormAttachment(0, 5);
		
		lblIntnote.setLayoutData(fd_lblIntnote);
		lblIntnote.setText(messages.getString("Label.IntNote"));
		
		FormData fd_lblNote = new FormData();
		// The general note row is anchored at an absolute 175 pixels. The internal note and
		// delivery rows stack upward from it through bottom attachments 12 pixels apart.
		fd_lblNote.top =  new FormAttachment(0, 175);
		fd_lblNote.left = new FormAttachment(0, 5);
		lblNote.setLayoutData(fd_lblNote);
		lblNote.setText(messages.getString("Label.Note"));
		
		FormData fd_btnEditPO = new FormData();
		// Edit, Save and Undo share a row. Save and Undo take their top from cmbPOType plus 145,
		// and Edit aligns its top with Undo.
		fd_btnEditPO.top = new FormAttachment(btnUndo, 0, SWT.TOP);
		fd_btnEditPO.right = new FormAttachment(btnSave, -6);
		fd_btnEditPO.left = new FormAttachment(0, 564);
		btnEditPO.setLayoutData(fd_btnEditPO);
		btnEditPO.setText("Edit");
		
		FormData fd_btnExchangeRate = new FormData();
		fd_btnExchangeRate.left = new FormAttachment(0, 600);
		fd_btnExchangeRate.top = new FormAttachment(0);
		fd_btnExchangeRate.right = new FormAttachment(100, -10);
		btnExchangeRate.setLayoutData(fd_btnExchangeRate);
		btnExchangeRate.setText("Exchange Rate :  ");
		btnUndo.setEnabled(false);
		
		FormData fd_btnUndo = new FormData();
		fd_btnUndo.right = new FormAttachment(btnExchangeRate, 0, SWT.RIGHT);
		btnUndo.setLayoutData(fd_btnUndo);
		btnUndo.setText("Undo");
		btnSave.setEnabled(false);
		
		FormData fd_btnSave = new FormData();
		fd_btnSave.left = new FormAttachment(0, 634);
		fd_btnSave.right = new FormAttachment(btnUndo, -6);
		
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");
		
		
		txtPONum = new Text(grpEditPurchaseOrder, SWT.BORDER);
		FormData fd_txtPONum = new FormData();
		fd_txtPONum.right = new FormAttachment(lblPo, 240);
		fd_txtPONum.top = new FormAttachment(lblPo, -3, SWT.TOP);
		fd_txtPONum.left = new FormAttachment(lblPo, 6);
		txtPONum.setLayoutData(fd_txtPONum);
		
		txtDeliver = new Text(grpEditPurchaseOrder, SWT.BORDER);
		fd_lblDeliverDate.right = new FormAttachment(0, 120);
		// The delivery date cannot be typed in. It is set through setDeliver, and the calendar
		// button beside it feeds that call.
		txtDeliver.setEditable(false);
		FormData fd_txtDeliver = new FormData();
		fd_txtDeliver.right = new FormAttachment(lblDeliverDate, 240);
		fd_txtDeliver.top = new FormAttachment(lblDeliverDate, -3, SWT.TOP);
		fd_txtDeliver.left = new FormAttachment(lblDeliverDate, 6);
		txtDeliver.setLayoutData(fd_txtDeliver);
		
		
		
		txtIntNote = new Text(grpEditPurchaseOrder, SWT.BORDER);
		fd_lblIntnote.right = new FormAttachment(0, 120);
		
		FormData fd_txtIntNote = new FormData();
		fd_txtIntNote.right = new FormAttachment(lblIntnote, 240);
		fd_txtIntNote.top = new FormAttachment(lblIntnote, -3, SWT.TOP);
		fd_txtIntNote.left = new FormAttachment(lblIntnote, 6);
		txtIntNote.setLayoutData(fd_txtIntNote);
		
		txtNote = new Text(grpEditPurchaseOrder, SWT.BORDER);
		fd_lblNote.right = new FormAttachment(0, 120);
		FormData fd_txtNote = new FormData();
		fd_txtNote.right = new FormAttachment(lblNote, 240);
		fd_txtNote.top = new FormAttachment(lblNote, -3, SWT.TOP);
		fd_txtNote.left = new FormAttachment(lblNote, 6);
		txtNote.setLayoutData(fd_txtNote);
		
		lblPOType = new Label(grpEditPurchaseOrder, SWT.NONE);
		// Attached only now because lblPOType did not exist earlier; the vendor label lines up
		// with the PO type label's top.
		fd_lblVendorId.top = new FormAttachment(lblPOType, 0, SWT.TOP);
		FormData fd_lblPOType = new FormData();
		fd_lblPOType.left = new FormAttachment(0, 330);
		lblPOType.setLayoutData(fd_lblPOType);
		lblPOType.setText(messages.getString("Label.POType"));
		
		Label lblAcqMethod = new Label(grpEditPurchaseOrder, SWT.NONE);
		fd_lblPOType.bottom = new FormAttachment(lblAcqMethod, -12);
		FormData fd_lblAcqMethod = new FormData();
		fd_lblAcqMethod.top = new FormAttachment(0, 67);
		fd_lblAcqMethod.right = new FormAttachment(0, 440);
		fd_lblAcqMethod.left = new FormAttachment(0, 330);
		lblAcqMethod.setLayoutData(fd_lblAcqMethod);
		lblAcqMethod.setText(messages.getString("Label.ACQMethod"));
		
		Label lblCurrencyType = new Label(grpEditPurchaseOrder, SWT.NONE);
		FormData fd_lblCurrencyType = new FormData();
		fd_lblCurrencyType.right = new FormAttachment(0, 440);
		fd_lblCurrencyType.bottom = new FormAttachment(lblPaymentType, 0, SWT.BOTTOM);
		fd_lblCurrencyType.left = new FormAttachment(0, 330);
		lblCurrencyType.setLayoutData(fd_lblCurrencyType);
		lblCurrencyType.setText(messages.getString("Label.CurrencyType"));
		
		Label lblCliamRule = new Label(grpEditPurchaseOrder, SWT.NONE);
		FormData fd_lblCliamRule = new FormData();
		fd_lblCliamRule.right = new FormAttachment(0, 440);
		fd_lblCliamRule.top = new FormAttachment(lblDeliverDate, 0, SWT.TOP);
		fd_lblCliamRule.left = new FormAttachment(0, 330);
		lblCliamRule.setLayoutData(fd_lblCliamRule);
		lblCliamRule.setText(messages.getString("Label.ClaimRule"));
		
		
		
		
		txtCurrencyType = new Text(grpEditPurchaseOrder, SWT.BORDER);
		txtCurrencyType.setEditable(false);
		FormData fd_txtCurrencyType = new FormData();
		fd_txtCurrencyType.top = new FormAttachment(lblPaymentType, -3, SWT.TOP);
		fd_txtCurrencyType.right = new FormAttachment(0, 570);
		txtCurrencyType.setLayoutData(fd_txtCurrencyType);
		
		lblPOPriceValue = new Label(grpEditPurchaseOrder, SWT.NONE);
		FormData fd_lblPOPriceValue = new FormData();
		fd_lblPOPriceValue.right = new FormAttachment(100, -214);
		fd_lblPOPriceValue.bottom = new FormAttachment(lblIntnote, 0, SWT.BOTTOM);
		lblPOPriceValue.setLayoutData(fd_lblPOPriceValue);
		lblPOPriceValue.setText("0 " +"THB");
		
		Label lblPoprice = new Label(grpEditPurchaseOrder, SWT.NONE);
		fd_lblPOPriceValue.left = new FormAttachment(lblPoprice, 20);
		FormData fd_lblPoprice = new FormData();
		fd_lblPoprice.right = new FormAttachment(0, 440);
		fd_lblPoprice.bottom = new FormAttachment(lblIntnote, 0, SWT.BOTTOM);
		fd_lblPoprice.left = new FormAttachment(lblPOType, 0, SWT.LEFT);
		lblPoprice.setLayoutData(fd_lblPoprice);
		lblPoprice.setText(messages.getString("Label.POPrice"));
		
		lblPOFundUseValue = new Label(grpEditPurchaseOrder, SWT.NONE);
		fd_btnUndo.left = new FormAttachment(lblPOFundUseValue, 140);
		FormData fd_lblPOFundUseValue = new FormData();
		fd_lblPOFundUseValue.top = new FormAttachment(lblPOPriceValue, 6);
		fd_lblPOFundUseValue.right = new FormAttachment(100, -214);
		lblPOFundUseValue.setLayoutData(fd_lblPOFundUseValue);
		lblPOFundUseValue.setText("0 " + "THB");
		
		Label lblFundUse = new Label(grpEditPurchaseOrder, SWT.NONE);
		fd_lblPOFundUseValue.left = new FormAttachment(lblFundUse, 20);
		FormData fd_lblFundUse = new FormData();
		fd_lblFundUse.right = new FormAttachment(0, 440);
		fd_lblFundUse.bottom = new FormAttachment(lblPOFundUseValue, 0, SWT.BOTTOM);
		fd_lblFundUse.left = new FormAttachment(lblPOType, 0, SWT.LEFT);
		lblFundUse.setLayoutData(fd_lblFundUse);
		lblFundUse.setText(messages.getString("Label.FundUse"));
		
		FormData fd_tblOrderRecord = new FormData();
		fd_tblOrderRecord.top = new FormAttachment(0, 312);
		fd_tblOrderRecord.left = new FormAttachment(0, 5);
		fd_tblOrderRecord.right = new FormAttachment(100, -5);
		tblOrderRecord.setLayoutData(fd_tblOrderRecord);
		tblOrderRecord.setHeaderVisible(true);
		tblOrderRecord.setLinesVisible(true);
		
		grpOrderInfo.setText(messages.getString("Group.OrderInfo"));
		FormData fd_grpOrderInfo = new FormData();
		fd_grpOrderInfo.bottom = new FormAttachment(btnClose, -15);
		fd_grpOrderInfo.left = new FormAttachment(0, 5);
		fd_grpOrderInfo.right = new FormAttachment(100, -5);
		// The order info group starts at a fixed 455 pixels and ends 15 pixels above Close. The
		// Cancel and Add Order buttons sit between it and the order table.
		fd_grpOrderInfo.top = new FormAttachment(0, 455);
		grpOrderInfo.setLayoutData(fd_grpOrderInfo);
		grpOrderInfo.setLayout(new FormLayout());
		
		FormData fd_lblResourceType = new FormData();
		fd_lblResourceType.right = new FormAttachment(0, 120);
		fd_lblResourceType.top = new FormAttachment(0, 20);
		fd_lblResourceType.left = new FormAttachment(0, 5);
		lblResourceType.setLayoutData(fd_lblResourceType);
		lblResourceType.setText(messages.getString("Label.ResType"));
		
		FormData fd_lblResType = new FormData();
		fd_lblResType.right = new FormAttachment(0, 300);
		fd_lblResType.top = new FormAttachment(lblResourceType, 0, SWT.TOP);
		fd_lblResType.left = new FormAttachment(lblResourceType, 5, SWT.RIGHT);
		lblResType.setLayoutData(fd_lblResType);
		
		FormData fd_lblFullPrice = new FormData();
		fd_lblFullPrice.right = new FormAttachment(0, 120);
		fd_lblFullPrice.top = new FormAttachment(lblResourceType, 5);
		fd_lblFullPrice.left = new FormAttachment(0, 5);
		lblFullPrice.setLayoutData(fd_lblFullPrice);
		lblFullPrice.setText(messages.getString("Label.FullPrice"));
		
		FormData fd_lblFullPriceValue = new FormData();
		fd_lblFullPriceValue.right = new FormAttachment(0, 300);
		fd_lblFullPriceValue.top = new FormAttachment(lblResourceType, 5);
		fd_lblFullPriceValue.left = new FormAttachment(lblResType, 0, SWT.LEFT);
		lblFullPriceValue.setLayoutData(fd_lblFullPriceValue);
		
		
		FormData fd_lblDiscount = new FormData();
		fd_lblDiscount.right = new FormAttachment(0, 120);
		fd_lblDiscount.top = new FormAttachment(lblFullPrice, 5);
		fd_lblDiscount.left = new FormAttachment(lblResourceType, 0, SWT.LEFT);
		lblDiscount.setLayoutData(fd_lblDiscount);
		lblDiscount.setText(messages.getString("Label.Discount"));
		
		FormData fd_lblDiscountValue = new FormData();
		fd_lblDiscountValue.right = new FormAttachment(0, 300);
		fd_lblDiscountValue.top = new FormAttachment(lblResType, 25);
		fd_lblDiscountValue.left = new FormAttachment(lblResType, 0, SWT.LEFT);
		lblDiscountValue.setLayoutData(fd_lblDiscountValue);
		
		
		FormData fd_lblNetPrice = new FormData();
		fd_lblNetPrice.right = new FormAttachment(0, 120);
		fd_lblNetPrice.top = new FormAttachment(lblDiscount, 5);
		fd_lblNetPrice.left = new FormAttachment(lblResourceType, 0, SWT.LEFT);
		lblNetPrice.setLayoutData(fd_lblNetPrice);
		lblNetPrice.setText(messages.getString("Label.NetPrice"));
		
		FormData fd_lblNetPriceValue = new FormData();
		fd_lblNetPriceValue.right = new FormAttachment(0, 300);
		fd_lblNetPriceValue.top = new FormAttachment(lblDiscountValue, 5);
		fd_lblNetPriceValue.left = new FormAttachment(lblResType, 0, SWT.LEFT);
		lblNetPriceValue.setLayoutData(fd_lblNetPriceValue);
		
		FormData fd_lblOtherFee = new FormData();
		fd_lblOtherFee.right = new FormAttachment(0, 120);
		fd_lblOtherFee.top = new FormAttachment(lblNetPrice, 5);
		fd_lblOtherFee.left = new FormAttachment(lblResourceType, 0, SWT.LEFT);
		lblOtherFee.setLayoutData(fd_lblOtherFee);
		lblOtherFee.setText(messages.getString("Label.OtherFee"));
		
		FormData fd_lblOtherFeeValue = new FormData();
		fd_lblOtherFeeValue.right = new FormAttachment(lblResType, 250);
		fd_lblOtherFeeValue.top = new FormAttachment(lblNetPriceValue, 5);
		fd_lblOtherFeeValue.left = new FormAttachment(lblResType, 0, SWT.LEFT);
		lblOtherFeeValue.setLayoutData(fd_lblOtherFeeValue);
		
		
		FormData fd_lblOrderInfoNote = new FormData();
		fd_lblOrderInfoNote.right = new FormAttachment(0, 120);
		fd_lblOrderInfoNote.top = new FormAttachment(lblOtherFee, 5);
		fd_lblOrderInfoNote.left = new FormAttachment(lblResourceType, 0, SWT.LEFT);
		lblOrderInfoNote.setLayoutData(fd_lblOrderInfoNote);
		lblOrderInfoNote.setText(messages.getString("Label.Note"));
		
		
		FormData fd_tblLocFund = new FormData();
		fd_tblLocFund.top = new FormAttachment(0, 5);
		fd_tblLocFund.right = new FormAttachment(100, -5);
		// The location and fund table fills the right half of the order info group, from the 50
		// percent mark, leaving the left half for the price labels.
		fd_tblLocFund.left = new FormAttachment(50, 0);
		fd_tblLocFund.bottom = new FormAttachment(100, -75);
		tblLocFund.setLayoutData(fd_tblLocFund);
		tblLocFund.setHeaderVisible(true);
		tblLocFund.setLinesVisible(true);
		
		
		tblclmnLocation.setWidth(110);
		tblclmnLocation.setText(messages.getString("Table.Location"));
		
		tblclmnCopy.setWidth(65);
		tblclmnCopy.setAlignment(SWT.RIGHT);
		tblclmnCopy.setText(messages.getString("Table.Copy"));
		
		tblclmnIssue.setWidth(65);
		tblclmnIssue.setAlignment(SWT.RIGHT);
		tblclmnIssue.setText(messages.getString("Table.Issue"));
		
		tblclmnVolume.setWidth(65);
		tblclmnVolume.setAlignment(SWT.RIGHT);
		tblclmnVolume.setText(messages.getString("Table.Volume"));
		
		tblclmnfund.setWidth(70);
		tblclmnfund.setAlignment(SWT.RIGHT);
		tblclmnfund.setText(messages.getString("Table.Fund"));
		
		FormData fd_btnEditLocFund = new FormData();
		fd_btnEditLocFund.left = new FormAttachment(100, -165);
		fd_btnEditLocFund.bottom = new FormAttachment(100, -5);
		fd_btnEditLocFund.right = new FormAttachment(100, -5);
		btnEditLocFund.setLayoutData(fd_btnEditLocFund);
		// In SWT button text a single ampersand marks a mnemonic, so the doubled one shows a
		// literal ampersand.
		btnEditLocFund.setText("Edit Location && Fund");
		
		lblNoteValue = new Label(grpOrderInfo,SWT.NONE);
		FormData fd_lblNoteValue = new FormData();
		fd_lblNoteValue.right = new FormAttachment(0, 300);
		fd_lblNoteValue.top = new FormAttachment(lblOtherFeeValue, 6);
		fd_lblNoteValue.left = new FormAttachment(lblResType, 0, SWT.LEFT);
		lblNoteValue.setLayoutData(fd_lblNoteValue);
		
		FormData fd_btnClose = new FormData();
		fd_btnClose.bottom = new FormAttachment(100, -10);
		fd_btnClose.right = new FormAttachment(100, -10);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		
		btnCalendar = new Button(grpEditPurchaseOrder,SWT.NONE);
		FormData fd_btncalendar = new FormData();
		fd_btncalendar.top = new FormAttachment(lblDeliverDate, -5, SWT.TOP);
		fd_btncalendar.left = new FormAttachment(txtDeliver, 6);
		btnCalendar.setLayoutData(fd_btncalendar);
		btnCalendar.setText("...");
		
		btnSendOrder = new Button(composite, SWT.NONE);
		FormData fd_btnSendOrder = new FormData();
		fd_btnSendOrder.top = new FormAttachment(btnClose, 0, SWT.TOP);
		
		fd_btnSendOrder.right = new FormAttachment(btnClose, -6);
		btnSendOrder.setLayoutData(fd_btnSendOrder);
		btnSendOrder.setText("Send Order");
		
		cmbClaim = new Combo(grpEditPurchaseOrder, SWT.READ_ONLY);
		fd_txtCurrencyType.left = new FormAttachment(0, 460);
		
		
		FormData fd_cmbClaim = new FormData();
		fd_cmbClaim.right = new FormAttachment(0, 570);
		fd_cmbClaim.left = new FormAttachment(0,460);
		fd_cmbClaim.top = new FormAttachment(lblDeliverDate, -3, SWT.TOP);
		cmbClaim.setLayoutData(fd_cmbClaim);
		
		cmbPaymentType = new Combo(grpEditPurchaseOrder, SWT.READ_ONLY);	
		fd_lblPaymentType.right = new FormAttachment(0, 120);
		FormData fd_cmbPaymentType = new FormData();
		fd_cmbPaymentType.top = new FormAttachment(lblPaymentType, -3, SWT.TOP);
		fd_cmbPaymentType.left = new FormAttachment(lblPaymentType, 6);
		fd_cmbPaymentType.right = new FormAttachment(100, -557);
		cmbPaymentType.setLayoutData(fd_cmbPaymentType);
		
		cmbACQMethod = new Combo(grpEditPurchaseOrder, SWT.READ_ONLY);
		FormData fd_cmbACQMethod = new FormData();
		fd_cmbACQMethod.right = new FormAttachment(0, 570);
		fd_cmbACQMethod.left = new FormAttachment(lblAcqMethod, 20);
		cmbACQMethod.setLayoutData(fd_cmbACQMethod);
		
		cmbPOType = new Combo(grpEditPurchaseOrder, SWT.READ_ONLY);
		fd_lblPOType.right = new FormAttachment(cmbPOType, -26);
		fd_cmbACQMethod.top = new FormAttachment(cmbPOType, 4);
		fd_btnSave.top = new FormAttachment(cmbPOType, 145);
		fd_btnUndo.top = new FormAttachment(cmbPOType, 145);
		FormData fd_cmbPOType = new FormData();
		fd_cmbPOType.top = new FormAttachment(btnExchangeRate, 12);
		fd_cmbPOType.right = new FormAttachment(0, 750);
		fd_cmbPOType.left = new FormAttachment(0,460);
		cmbPOType.setLayoutData(fd_cmbPOType);
		
		// Each virtual table gets a data listener over its backing list: orders for the upper
		// table and orderTable's locations for the lower. updateOrderTable and updateLocFundTable
		// only change item counts and leave row contents to these listeners.
		TableOperator.addListenerSetData(tblOrderRecord, PORecord.getOrderList());
		TableOperator.addListenerSetData(tblLocFund, orderTable.getOrderLocList()); 
		
		
		btnCancelOrder = new Button(composite, SWT.NONE);
		// Attached only after btnCancelOrder exists: the order table ends 6 pixels above the row
		// of order buttons.
		fd_tblOrderRecord.bottom = new FormAttachment(btnCancelOrder, -6);
		btnCancelOrder.setEnabled(false);
		FormData fd_btnCancelOrder = new FormData();
		fd_btnCancelOrder.right = new FormAttachment(100, -5);
		fd_btnCancelOrder.bottom = new FormAttachment(grpOrderInfo, -6);
		btnCancelOrder.setLayoutData(fd_btnCancelOrder);
		btnCancelOrder.setText("Cancel Order");
		
		btnAddOrder = new Button(composite, SWT.NONE);
		FormData fd_btnAddOrder = new FormData();
		fd_btnAddOrder.bottom = new FormAttachment(grpOrderInfo, -6);
		
		lblPatronRequest = new Label(grpOrderInfo, SWT.NONE);
		// The tooltip is read from patronRequestInfo at hover time, so it always shows the text
		// from the latest loadOrderInfo or resetInfo.
		lblPatronRequest.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(MouseEvent e) {
				lblPatronRequest.setToolTipText(patronRequestInfo);
			}
		});
		
		FormData fd_lblPatronRequest = new FormData();
		fd_lblPatronRequest.top = new FormAttachment(lblNoteValue, 22);
		fd_lblPatronRequest.bottom = new FormAttachment(100, -7);
		fd_lblPatronRequest.left = new FormAttachment(lblResourceType, 0, SWT.LEFT);
		fd_lblPatronRequest.right = new FormAttachment(0, 400);
		lblPatronRequest.setLayoutData(fd_lblPatronRequest);
		lblPatronRequest.setText(" ");
		
		btnAddLocFund = new Button(grpOrderInfo,SWT.NONE);
		btnAddLocFund.setEnabled(false);
		FormData fd_btnAddLocation = new FormData();
		fd_btnAddLocation.left = new FormAttachment(lblPatronRequest, 44);
		fd_btnAddLocation.right = new FormAttachment(btnEditLocFund,-6);
		fd_btnAddLocation.top = new FormAttachment(btnEditLocFund, 0, SWT.TOP);
		btnAddLocFund.setLayoutData(fd_btnAddLocation);
		btnAddLocFund.setText("Add Location && Fund");
		fd_btnAddOrder.left = new FormAttachment(0, 383);
		btnAddOrder.setLayoutData(fd_btnAddOrder);
		btnAddOrder.setText("Add Order");
		
		lblOrderDate = new Label(composite,SWT.NONE);
		
		fd_btnSendOrder.left = new FormAttachment(lblOrderDate, 37);
		FormData fd_lblOrderDate = new FormData();
		fd_lblOrderDate.top = new FormAttachment(btnClose, 5, SWT.TOP);
		fd_lblOrderDate.right = new FormAttachment(100, -200);
		lblOrderDate.setLayoutData(fd_lblOrderDate);
		
		btnEditOrder = new Button(composite, SWT.NONE); 
		fd_btnCancelOrder.left = new FormAttachment(btnEditOrder, 6);
		fd_btnAddOrder.right = new FormAttachment(btnEditOrder, -6);
		FormData fd_btnEditOrder = new FormData();
		fd_btnEditOrder.top = new FormAttachment(btnCancelOrder, 0, SWT.TOP);
		fd_btnEditOrder.right = new FormAttachment(100, -142);
		fd_btnEditOrder.left = new FormAttachment(0, 521);
		btnEditOrder.setLayoutData(fd_btnEditOrder);
		btnEditOrder.setEnabled(false);
		btnEditOrder.setText("Edit Order");
		
		cmbVendor = new Combo(grpEditPurchaseOrder, SWT.READ_ONLY);
		// Shows the selected vendor name as a tooltip, since long names can be wider than the
		// combo.
		cmbVendor.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(MouseEvent e) {
				cmbVendor.setToolTipText(cmbVendor.getText());
			}
		});
		cmbVendor.setTouchEnabled(true);
		FormData fd_cmbVendor = new FormData();
		fd_cmbVendor.right = new FormAttachment(lblVendorId, 300);
		fd_cmbVendor.top = new FormAttachment(lblVendorId, -3, SWT.TOP);
		fd_cmbVendor.left = new FormAttachment(lblVendorId, 6);
		cmbVendor.setLayoutData(fd_cmbVendor);
		cmbVendor.setText("Please Select");
		
		
		// The three alert colours are set after the shared property call, so these labels end up
		// in the theme's alert colour whatever that call applied.
		ConfigGui.setControlProperties(shlEditPurchaseOrder);
		lblPOFundUseValue.setForeground(Config.getTheme().getColorTextAlert());
		lblPOPriceValue.setForeground(Config.getTheme().getColorTextAlert());
		lblOrderDate.setForeground(Config.getTheme().getColorTextAlert());
	}
	
	/**
	 * State for an existing PO while its header is locked: header inputs are disabled and
	 * order-level actions like Add Order and Edit PO are available. Edit Order and Edit Location
	 * are not touched here; they follow the table selection through setEditButton and
	 * setBtnEditLocFund.
	 */
	public void setEditMode(){
		txtPONum.setEnabled(false);
		cmbVendor.setEnabled(false);
		cmbPaymentType.setEnabled(false);
		txtDeliver.setEnabled(false);
		txtIntNote.setEnabled(false);
		txtNote.setEnabled(false);
		cmbPOType.setEnabled(false);
		cmbACQMethod.setEnabled(false);
		txtCurrencyType.setEnabled(false);
		cmbClaim.setEnabled(false);
		btnEditPO.setEnabled(true);
		btnSendOrder.setEnabled(false);
		btnSave.setEnabled(false);
		btnUndo.setEnabled(false);
		btnExchangeRate.setEnabled(true);
		btnCancelOrder.setEnabled(false);
		btnAddLocFund.setEnabled(false);
		tblOrderRecord.setEnabled(true);
		tblLocFund.setEnabled(true);
		btnClose.setEnabled(true);
		btnCalendar.setEnabled(false);
		btnAddOrder.setEnabled(true);
		
	}
	/**
	 * Header editing state, the reverse of setEditMode. PO fields and Save or Undo are on, while
	 * the tables, order buttons, Exchange Rate and Close are off, so the user must Save or Undo
	 * before working on orders or leaving. The delivery text stays disabled and changes only
	 * through the calendar button.
	 */
	public void setEditPOMode(){
		txtPONum.setEnabled(true);
		cmbPaymentType.setEnabled(true);
		cmbVendor.setEnabled(true);
		txtDeliver.setEnabled(false);
		txtIntNote.setEnabled(true);
		txtNote.setEnabled(true);
		cmbPOType.setEnabled(true);
		cmbACQMethod.setEnabled(true);
		txtCurrencyType.setEnabled(false);
		cmbClaim.setEnabled(true);
		btnEditPO.setEnabled(false);
		btnSendOrder.setEnabled(false);
		btnSave.setEnabled(true);
		btnUndo.setEnabled(true);
		btnExchangeRate.setEnabled(false);
		btnEditOrder.setEnabled(false);
		btnEditLocFund.setEnabled(false);
		btnCancelOrder.setEnabled(false);
		btnAddLocFund.setEnabled(false);
		tblOrderRecord.setEnabled(false);
		tblLocFund.setEnabled(false);
		btnClose.setEnabled(false);
		btnCalendar.setEnabled(true);
		btnAddOrder.setEnabled(false);
		
	}
	
	/**
	 * Read-only state. Action buttons are hidden rather than disabled, while both tables stay
	 * enabled so rows can still be selected and browsed.
	 */
	private void setViewMode(){
		txtPONum.setEnabled(false);
		cmbVendor.setEnabled(false);
		cmbPaymentType.setEnabled(false);
		txtDeliver.setEnabled(false);
		txtIntNote.setEnabled(false);
		txtNote.setEnabled(false);
		cmbPOType.setEnabled(false);
		cmbACQMethod.setEnabled(false);
		txtCurrencyType.setEnabled(false);
		cmbClaim.setEnabled(false);
		btnEditPO.setVisible(false);
		btnSendOrder.setVisible(false);
		btnSave.setVisible(false);
		btnUndo.setVisible(false);
		btnExchangeRate.setVisible(false);
		btnCancelOrder.setVisible(false);
		btnAddLocFund.setVisible(false);
		tblOrderRecord.setEnabled(true);
		tblLocFund.setEnabled(true);
		btnClose.setEnabled(true);
		btnCalendar.setEnabled(false);
		btnAddOrder.setVisible(false);
		btnEditLocFund.setText("View Location & Fund");
		btnEditLocFund.setVisible(false);
		btnEditOrder.setVisible(false);
		grpEditPurchaseOrder.setText("View Purchase Order"+" "+"(id = "+PORecord.getPOId()+")");
		shlEditPurchaseOrder.setText("View Purchase Order");
		
	}
	
	
	/**
	 * Turns Edit Order and Cancel Order on or off together as the order selection changes. In view
	 * mode Cancel Order stays off whatever the setting is.
	 */
	public void setEditButton(boolean settings){
		btnEditOrder.setEnabled(settings);
		if(editPOMode == MODE_VIEW){
			btnCancelOrder.setEnabled(false);
		}else{
			btnCancelOrder.setEnabled(settings);
		}
	}
	
	/**
	 * Pushes PORecord into the header controls. The delivery date's string form is read as
	 * yyyy-mm-dd and rearranged by substring into dd/mm/yyyy. A null date leaves the field empty.
	 * Each combo is matched by its position in the array or list it was filled from; when nothing
	 * matches, the loader's default index 0 stays, or no vendor is selected.
	 */
	public void loadPOData() {
		String date = "";
		if (PORecord.getDeliver() != null) {
			String Deliver = String.valueOf(PORecord.getDeliver());
			date=Deliver.substring(8, 10)+"/"+Deliver.substring(5,7)+"/"+Deliver.substring(0,4);
		}
		txtPONum.setText(PORecord.getPO_Num());
		txtDeliver.setText(date);
		txtIntNote.setText(PORecord.getInt_Note());
		txtNote.setText(PORecord.getNote());
		txtCurrencyType.setText(PORecord.getCurrencyType());
		for(int i=0; i<claimRuleList.size(); i++){
			if(PORecord.getClaimRuleId() == claimRuleList.get(i).getClaimruleid()){
				cmbClaim.select(i);
				break;
			}
		}
		
		for(int i=0; i<ACQMethodArray.length; i++){
			// Codes are parsed as integers, so a non-numeric code throws NumberFormatException
			// here and stops the load.
			if(PORecord.getAcqMthId() == Integer.parseInt(ACQMethodArray[i].getCode())){
				cmbACQMethod.select(i);
				break;
			}
		}
		for(int i=0; i<POTypeArray.length; i++){
			// PO type is a single character, compared with the first character of each field code.
			if(PORecord.getPO_Type()==POTypeArray[i].getCode().charAt(0)){
				cmbPOType.select(i);
				break;
			}
		}
		
		for(int i=0; i<payTypeArray.length; i++){
			if(PORecord.getPayTypeId() == Integer.parseInt(payTypeArray[i].getCode())){
				cmbPaymentType.select(i);
				break;
			}
		}
		
		for(int i=0; i<vendorList.size(); i++){
			if(PORecord.getVenId() == vendorList.get(i).getVenid()){
				cmbVendor.select(i);
				break;
			}
		}
		resetPOPriceFund();
	}
	
	/**
	 * Totals are shown as stored, with a THB suffix and no number formatting.
	 */
	public void resetPOPriceFund(){
		lblPOPriceValue.setText(PORecord.getPO_Price() + " THB");
		lblPOFundUseValue.setText(PORecord.getPOFundUse() + " THB");
	}
	
	/**
	 * Reverse of loadPOData. Expects txtDeliver to hold dd/mm/yyyy exactly; substring fails on
	 * shorter text, and Date.valueOf throws IllegalArgumentException if the rebuilt yyyy-mm-dd is
	 * not a valid date. Each combo's stored code is looked up by its visible text through setData
	 * keys, so a combo with no selection has no matching key. The vendor is not written here;
	 * callers read it through getVendorId.
	 */
	public void setDataToPORecord() {
		String date = txtDeliver.getText().substring(6, 10) + "-"
					  +txtDeliver.getText().substring(3, 5)+"-"
					  +txtDeliver.getText().substring(0, 2);
		PORecord.setPO_Num(txtPONum.getText());
		PORecord.setPayTypeId(Integer.parseInt(cmbPaymentType.getData(cmbPaymentType.getText()).toString()));
		PORecord.setDeliver(Date.valueOf(date));
		PORecord.setInt_Note(txtIntNote.getText());	
		PORecord.setNote(txtNote.getText());
		PORecord.setPO_Type(cmbPOType.getData(cmbPOType.getText()).toString().charAt(0));
		PORecord.setAcqMthId(Integer.parseInt(cmbACQMethod.getData(cmbACQMethod.getText()).toString()));
		PORecord.setCurrencyType(txtCurrencyType.getText());
		PORecord.setClaimRuleId(Integer.parseInt(cmbClaim.getData(cmbClaim.getText()).toString()));
	}

	/**
	 * Fails only for an empty delivery date or no vendor selected. As a side effect, empty PO
	 * number and note fields are filled with a single space before returning, even when the result
	 * is false.
	 */
	public boolean verifyData() {
		if (txtDeliver.getText().equals("")){
			return false;
		}
		if (txtPONum.getText().equals("")){
			txtPONum.setText(" ");
		}
		if (txtIntNote.getText().equals("")){
			txtIntNote.setText(" ");
		}
		if (txtNote.getText().equals("")) {
			txtNote.setText(" ");
		}
		if (cmbVendor.getSelectionIndex() == -1) {
			return false;
		}else{
		return true;
		}
	}
	
	/**
	 * Setting the count to 0 first drops every cached row, so the virtual table asks the data
	 * listener again for all rows, including ones whose index did not change.
	 */
	public void updateOrderTable(){		
		tblOrderRecord.setItemCount(0);
		tblOrderRecord.setItemCount(PORecord.countOrder());
	}
	
	/**
	 * Replaces the lower table's backing list with the given order's locations, then resets the
	 * count the same way as updateOrderTable so stale rows are refilled.
	 */
	public void updateLocFundTable(AcqOrderRecord orderRecord){
		orderTable.resetOrderLoc(orderRecord.getOrderLocList());
		tblLocFund.setItemCount(0);
		tblLocFund.setItemCount(orderTable.countOrderLoc());
	}
	
	public void clearLocFundTable(){
		tblLocFund.setItemCount(0);
	}
	
	public Table getTblLocFund(){
		return tblLocFund;
	}
	 
	/**
	 * Fills the order info panel for the order at this index of PORecord's list; the index must be
	 * in range. Full and net prices are shown in the PO currency, followed in brackets by the THB
	 * value from multiplying by the PO exchange rate. For example, a price of 100 at a rate of 35
	 * shows 3500 THB. The other fee gets no conversion and is always labelled THB.
	 */
	public void loadOrderInfo(int index){
		String EN_Desc=ResourceTypeOperator.getEn_desc(PORecord.getOrderRecord(index).getResType());
		AcqOrderRecord orderRecord = PORecord.getOrderRecord(index);
		String FullPrice=StringOperator.toDecimalString(orderRecord.getFull_Price(), true)+" "+
							PORecord.getCurrencyType()+"("+StringOperator.toDecimalString(orderRecord.getFull_Price()*PORecord.getExchangeRate(), true)+" THB"+")";
		
		String NetPrice=StringOperator.toDecimalString(orderRecord.getNet_Price(), true)+" "+
						PORecord.getCurrencyType()+"("+StringOperator.toDecimalString(orderRecord.getNet_Price()*PORecord.getExchangeRate(), true)+" THB"+")";
		String OtherFree=orderRecord.getOther_Fee()+ " THB";
		lblResType.setText(EN_Desc);
		lblFullPriceValue.setText(FullPrice);
		lblDiscountValue.setText(PORecord.getOrderRecord(index).getDiscount()+" %");
		lblNetPriceValue.setText(NetPrice);
		lblOtherFeeValue.setText(OtherFree);
		lblNoteValue.setText(PORecord.getOrderRecord(index).getNote());
		patronRequestInfo = getPatronRequestInfo(orderRecord.getRequest());
		lblPatronRequest.setText(patronRequestInfo);
		
	}
	
	/**
	 * Item text is id, dash, name, and the same text is the setData key for the rule id that
	 * setDataToPORecord reads back. The first rule is preselected. With an empty list, select(0)
	 * is out of range and SWT ignores it.
	 */
	private void loadClaimRule(){
		claimRuleList = OrderManagementWorkFlow.loadClaimRule();
		for(int i=0; i<claimRuleList.size(); i++){
			String item = claimRuleList.get(i).getClaimruleid() + " - " + claimRuleList.get(i).getName();
			cmbClaim.add(item);
			cmbClaim.setData(item, claimRuleList.get(i).getClaimruleid());		
		}
		cmbClaim.select(0);
	}
	
	/**
	 * Empties the order info panel, clearing patronRequestInfo too so the hover tooltip does not
	 * keep the previous order's text.
	 */
	public void resetInfo(){
		lblResType.setText("");
		lblFullPriceValue.setText("");
		lblDiscountValue.setText("");
		lblNetPriceValue.setText("");
		lblOtherFeeValue.setText("");
		lblNoteValue.setText("");
		lblPatronRequest.setText("");
		patronRequestInfo="";
	}

	public int getMode() {
		return editPOMode;
	}

	/**
	 * Changing the mode here changes later results of setEditButton and setSendOrder, but does not
	 * redo the control states open set.
	 */
	public void setMode(int editPOMode) {
		this.editPOMode = editPOMode;
	}

	/**
	 * Returns -1 when no order row is selected.
	 */
	public int gettblOrderSelection() {
		return tblOrderRecord.getSelectionIndex();
	}

	public Shell getEditPOShell() {
		return shlEditPurchaseOrder;
	}
	
	public void setExchangeText(double data){
		btnExchangeRate.setText("Exchange Rate : " + data);
	}
	
	public void setDeliver(String Deliver){
		txtDeliver.setText(Deliver);
	}
	
	public boolean getCloseValue(){
		return closeValue;
	}
	
	public void setCloseValue(boolean setting){
		closeValue = setting;
	}
	
	/**
	 * Send Order is available only outside view mode, with at least one order, and when
	 * checkOrderFundUse finds every location fully funded.
	 */
	public void setSendOrder(){
		if(editPOMode == MODE_VIEW){
			btnSendOrder.setEnabled(false);
		}else{
		
		if(PORecord.countOrder()==0){
			btnSendOrder.setEnabled(false);
		}
		else{
			btnSendOrder.setEnabled(checkOrderFundUse());
		}}
	}
	
	public void setBtnAddLocFund(boolean setting){
		btnAddLocFund.setEnabled(setting);
	}
	
	public void setBtnEditLocFund(boolean setting){
		btnEditLocFund.setEnabled(setting);
	}
	
	/**
	 * Checks that each order has at least one location and that each location's fund amounts add
	 * up to exactly copies times the order's THB net price. For example, 3 copies at 150.5 need
	 * funds totalling 451.5, such as 300 and 151.5. BigDecimal compareTo ignores scale, so 451.5
	 * and 451.50 count as equal. Any shortfall or excess returns false at once, and a PO with no
	 * orders returns true.
	 */
	private boolean checkOrderFundUse(){
		BigDecimal LocFundUse=BigDecimal.ZERO;
		BigDecimal LocPrice=BigDecimal.ZERO;
		for(int i =0;i<PORecord.countOrder();i++){
			AcqOrderRecord orderRecord = PORecord.getOrderRecord(i);
			if(orderRecord.countOrderLoc()==0){
				return false;
			}
			for(int j=0;j<orderRecord.countOrderLoc();j++){
				AcqOrderLocRecord orderLocRecord = orderRecord.getOrderLoc(j);
				LocPrice=BigDecimal.valueOf(orderLocRecord.getNum_Copy()).multiply(BigDecimal.valueOf(orderRecord.getTHB_Net()));
				// The fund total is reset per location, because each location is balanced on its
				// own against its own copy count.
				LocFundUse=BigDecimal.ZERO;
				for(int k=0;k<orderLocRecord.countOrderLocFund();k++){
					AcqOrderLocFundRecord orderFundRecord = orderLocRecord.getOrderLocFund(k);
					LocFundUse=LocFundUse.add(BigDecimal.valueOf(orderFundRecord.getAmount()));
				}
				if(LocPrice.compareTo(LocFundUse)!=0){
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * The register methods let the controller attach its listeners without reaching the private
	 * widgets; each adds a listener and removes none.
	 */
	public void registerSaveEvent(SelectionListener listener){
		btnSave.addSelectionListener(listener);
	}
	
	public void registerCancelEvent(SelectionListener listener){
		btnUndo.addSelectionListener(listener);
	}
	
	public void registerExchangeRateEvent(SelectionListener listener){
		btnExchangeRate.addSelectionListener(listener);
	}
	public void registerEditEvent(SelectionListener listener){
		btnEditPO.addSelectionListener(listener);
	}
	public void registerCalendarEvent(SelectionListener listener){
		btnCalendar.addSelectionListener(listener);
	}
	
	public void registerTblOrderClickEvent(SelectionListener listener){
		tblOrderRecord.addSelectionListener(listener);
	}
	
	public void registerEditOrderEvent(SelectionListener listener){
		btnEditOrder.addSelectionListener(listener);
	}
	
	public void registerShlcloseEvent(ShellAdapter shellAdapter){
		shlEditPurchaseOrder.addShellListener(shellAdapter);
	}
	
	public void registerCloseEvent(SelectionListener listener){
		btnClose.addSelectionListener(listener);
	}
	/**
	 * One listener serves both location buttons, so it sees clicks from Edit and from Add alike.
	 */
	public void registerLocFundEvent(SelectionListener listener){
		btnEditLocFund.addSelectionListener(listener);
		btnAddLocFund.addSelectionListener(listener);
	}
	
	public void registerSendOrderEvent(SelectionListener listener){
		btnSendOrder.addSelectionListener(listener);
	}
	
	public void registerCancelOrderEvent(SelectionListener listener){
		btnCancelOrder.addSelectionListener(listener);
	}
	
	public void registerAddOrderEvent(SelectionListener listener){
		btnAddOrder.addSelectionListener(listener);
	}
	
	public void registerAddLocFund(SelectionListener listener){
		btnAddLocFund.addSelectionListener(listener);
	}
	
	public void registerVendorComboEvent(SelectionListener listener){
		cmbVendor.addSelectionListener(listener);
	}
	
	/**
	 * Item text is the Thai description, or the English one when the configured language is en.
	 * The text is also the setData key for the field code, so two codes with the same description
	 * would share one key, the later code winning. Index 0 is preselected.
	 */
	private void setPaymentTypeCombo(){
		payTypeArray = SearchRecField.getInstance().getRecFieldCodeList('o', "PAYTYPEID");	
		for(int i=0; i<payTypeArray.length; i++){
			String desc = payTypeArray[i].getThaiDesc();
			if(Config.getLanguage().equals("en")){
				desc=payTypeArray[i].getEngDesc();
			}
			cmbPaymentType.add(desc);
			cmbPaymentType.setData(desc,payTypeArray[i].getCode());
		}
		cmbPaymentType.select(0);
	}
	
	private void setACQMethodCombo(){
		ACQMethodArray = SearchRecField.getInstance().getRecFieldCodeList('o', "ACQMTHID");
		for(int i=0; i<ACQMethodArray.length; i++){
			String desc=ACQMethodArray[i].getThaiDesc();
			if(Config.getLanguage().equals("en")){
				desc=ACQMethodArray[i].getEngDesc();
			}
			cmbACQMethod.add(desc);
			cmbACQMethod.setData(desc, ACQMethodArray[i].getCode());
		}
		cmbACQMethod.select(0);
	}
	
	private void setPOTypeCombo(){
		POTypeArray = SearchRecField.getInstance().getRecFieldCodeList('o', "PO_TYPE");
		for(int i=0; i<POTypeArray.length; i++){
			String desc=POTypeArray[i].getThaiDesc();
			if(Config.getLanguage().equals("en")){
				desc=POTypeArray[i].getEngDesc();
			}
			cmbPOType.add(desc);
			cmbPOType.setData(desc, POTypeArray[i].getCode());
		}
		cmbPOType.select(0);
	}
	
	/**
	 * The ordered date is looked up for every PO, but shown only when the status is 'o' or 'l';
	 * any other status blanks the label.
	 */
	private void setOrderedDate(){
		java.util.Date orderedDate = OrderOperator.loadOrderedDate(PORecord.getPOId(), OrderOperator.PO_ACTION_SEND_ORDER);
	    SimpleDateFormat spdf = new SimpleDateFormat("dd/MM/yyyy");
		if(PORecord.getPO_Status() == 'o' 
			|| PORecord.getPO_Status() == 'l'){
				lblOrderDate.setText(messages.getString("Label.OrderDate")+spdf.format(orderedDate));
		}else{
			lblOrderDate.setText("");
		}
	}
	
	/**
	 * Collects distinct branch ids in first-seen order. For each later request the list is
	 * scanned: a match breaks out, and reaching the last entry without a match appends the branch.
	 * Requests from branches A, B, A give A then B. Each branch then adds id, description and its
	 * request count, joined by commas, so the result reads A : description(2),B : description(1).
	 * Returns an empty string when there are no requests.
	 */
	private String getPatronRequestInfo(AcqRequestRecord requestRecord){
		String result = "";
		ArrayList<String> branchList = new ArrayList<String>();
		//get all branch
		for(int i=0; i<requestRecord.countRequest(); i++){
			PatronRequestRecord patronRequest = requestRecord.getPatronRequest(i);
			if(i!=0){
				for(int j=0; j<branchList.size(); j++){
					if(!patronRequest.getBranchId().equals(branchList.get(j))){
						if(j+1==branchList.size()){
							branchList.add(patronRequest.getBranchId());
						}
					}else{
						break;
					}
				}
			}else{
				branchList.add(patronRequest.getBranchId());
			}
		}
		//get info
		for(int i=0; i<branchList.size(); i++){
			String branchId = branchList.get(i);
			result =result.concat(branchId + " : " +
							      BranchOperator.getDescription(branchId)+
							      "(" + requestRecord.getRequestCountByBranch(branchId) + ")");
			if(i+1!=branchList.size()){
				result = result.concat(",");
			}
		}
		return result;
	}
	
	/**
	 * No vendor is preselected, so the selection index stays -1 until the user picks one;
	 * verifyData depends on that to reject a missing vendor. The setData key is the vendor name.
	 */
	private void loadVendor(){
		vendorList = ModelDbConnector.retrieveVendorRecordList();
		for(int i=0; i<vendorList.size(); i++){
			cmbVendor.add(vendorList.get(i).getName());
			cmbVendor.setData(vendorList.get(i).getName(),vendorList.get(i).getVenid());
		}
	}

	/**
	 * Matches the combo text against vendor names; the first vendor with that name wins. Returns 0
	 * when nothing matches, such as before a vendor is chosen.
	 */
	public double getVendorExchangeRate(){
		for(int i=0; i<vendorList.size(); i++){
			if(cmbVendor.getText().equals(vendorList.get(i).getName())){
				return OrderManagementWorkFlow.getExchangeRate(vendorList.get(i).getCurrencyType());
			}
		}
		return 0;
	}
	
	/**
	 * Same name match as getVendorExchangeRate, returning null when no vendor matches.
	 */
	public String getCurrencyByVendor(){
		for(int i=0; i<vendorList.size(); i++){
			if(cmbVendor.getText().equals(vendorList.get(i).getName())){
				return vendorList.get(i).getCurrencyType();
			}
		}
		return null;
	}
	
	/**
	 * Returns 0 when no vendor name matches the combo text.
	 */
	public int getVendorId(){
		for(int i=0; i<vendorList.size(); i++){
			if(cmbVendor.getText().equals(vendorList.get(i).getName())){
				return vendorList.get(i).getVenid();
			}
		}
		return 0;
	}
    
	/**
	 * True only while setEditPOMode's header editing state is active, since every other mode
	 * disables or hides Save.
	 */
	public boolean getBtnSaveStatusEnable(){
		return btnSave.getEnabled();
	}
	
	public void setCurrencyText(String input){
		txtCurrencyType.setText(input);
	}
	
	public String getCurrencyText(){
		return txtCurrencyType.getText();
	}
	
	public String getDeliverText(){
		return txtDeliver.getText();
	}
   
	
}
