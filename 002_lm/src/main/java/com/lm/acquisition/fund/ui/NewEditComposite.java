/*
 * Builds an SWT form that creates or edits one fiscal-year record and manages the fund hierarchy
 * under it. The upper group edits the year, dates and branch, and saves them through saveFiscal,
 * which can also copy funds from another fiscal year. load reads fund records from
 * FundManagementWorkFlow into the FundTreeItem model (fundTree plus fundTreeMap). fillerTreeItem
 * and fillTreeRowData then mirror that model into Tree rows, indexed by fund id in treeItemName.
 * Add, edit and delete change only the in-memory model until the funds Save button hands the whole
 * tree to the workflow, and fundDirty and fiscalDirty track unsaved work so Close can offer to
 * save.
 */
package com.lm.acquisition.fund.ui;

import com.lm.acquisition.common.record.FiscalYearRecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.fund.FundManagementWorkFlow;
import com.lm.acquisition.fund.model.FundTreeItem;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class NewEditComposite extends Composite {

	private Text txtStartDate;
	private Text txtEndDate;
	private Combo comboBranch;
	private Tree tree;
	private Text txtAmount;
	/**
	 * Root row of the Tree, labelled with the fiscal year and holding "-1" in the hidden id
	 * column. Every top-level fund row is created under it, and it is emptied with removeAll
	 * before each rebuild.
	 */
	private TreeItem treeItemFiscalYear;
	/**
	 * In-memory root of the fund hierarchy. load replaces it with a fresh instance, so any
	 * reference held elsewhere goes stale after a reload.
	 */
	private FundTreeItem fundTree;
	private FiscalYearRecord fiscalYearRecord;
	private FundManagementWorkFlow fundMngWorkFlow = new FundManagementWorkFlow();
	/**
	 * Maps a fund id, as a decimal string, to its Tree row. fillerTreeItem uses it to find a
	 * parent row, and fillTreeRowData uses it to find the row to repaint. A row must therefore be
	 * registered here before its children or its data are filled.
	 */
	private Map<String, TreeItem> treeItemName = new HashMap<String, TreeItem>();
	/**
	 * Maps fund id to model node. Key -1 is the root fundTree, unsaved funds use negative
	 * temporary ids from tempId, and saved funds use their stored ids.
	 */
	private Map<Integer, FundTreeItem> fundTreeMap = new HashMap<Integer, FundTreeItem>();
	/**
	 * Next temporary id for an unsaved fund. It starts at -2 because -1 is taken by the root, and
	 * it is decremented after each add, so successive new funds get -2, -3, -4 and so on.
	 */
	private int tempId = -2;
	/**
	 * Fund id of the last selected Tree row, read from hidden column 1. It stays -1 (the root)
	 * until a row is picked, and the Add, Edit and Delete handlers all act on this id.
	 */
	private int selectedFundId = -1;
	/**
	 * Unsaved-change flags for the fund tree and the fiscal-year fields: 1 means changed, -1 means
	 * clean. Close prompts only when either one is not -1.
	 */
	private int fundDirty = -1;
	private int fiscalDirty = -1;
	/**
	 * Parallel lists filled in the same order as comboBranch, so an index in branchid is also the
	 * combo index of that branch.
	 */
	private ArrayList<String> branchid;
	private ArrayList<String> branchdesc;
	private Combo comboSrcYear;
	private Button btnCopyFundCode;
	private ResourceBundle messages;
	private Button btnStartDate;
	private Button btnEndDate;
	private Button btnAdd; 
	private Button btnEdit;
	private Button btnDelete;
	private Button btnSaveFunds;
	private Button btnCancelFunds;
	private Button btnClose;
	private Button btnSave;
	private Button btnCancel;
	private Text txtFiscalYear;
	/**
	 * Create the composite.
	 * @param parent
	 * @param fiscalRecord
	 */
	public NewEditComposite(Shell parent, FiscalYearRecord fiscalRecord) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		// Messages come from a bundle chosen by the configured language and country. Every
		// getString key used below must exist in that bundle, or the lookup throws.
		messages = ResourceBundle.getBundle("com.lm.acquisition.fund.message.AcquisitionFundResources", 
				new Locale(Config.getLanguage(), Config.getCountry()));
		
		fiscalYearRecord = fiscalRecord;
		
		Group grpFiscalYear = new Group(this, SWT.NONE);
		grpFiscalYear.setText("Fiscal Year");
		FormData fd_grpfiscalyear = new FormData();
		fd_grpfiscalyear.bottom = new FormAttachment(0, 150);
		fd_grpfiscalyear.top = new FormAttachment(0, 10);
		fd_grpfiscalyear.left = new FormAttachment(0, 10);
		fd_grpfiscalyear.right = new FormAttachment(100, -10);
		grpFiscalYear.setLayoutData(fd_grpfiscalyear);
		grpFiscalYear.setLayout(new FormLayout());
		
		Label lblFiscal = new Label(grpFiscalYear, SWT.NONE);
		FormData fd_lblFiscal = new FormData();
		fd_lblFiscal.top = new FormAttachment(0, 7);
		fd_lblFiscal.left = new FormAttachment(0, 5);
		fd_lblFiscal.right = new FormAttachment(0, 150);
		lblFiscal.setLayoutData(fd_lblFiscal);
		lblFiscal.setText(messages.getString("Label.FiscalYear"));
		
		txtFiscalYear = new Text(grpFiscalYear, SWT.BORDER);
		FormData fd_txtFiscalYear = new FormData();
		fd_txtFiscalYear.top = new FormAttachment(0, 5);
		fd_txtFiscalYear.left = new FormAttachment(lblFiscal, 150, SWT.LEFT);
		fd_txtFiscalYear.right = new FormAttachment(lblFiscal, 250, SWT.LEFT);
		fd_txtFiscalYear.bottom = new FormAttachment(0, 29);
		txtFiscalYear.setLayoutData(fd_txtFiscalYear);
		
		Label lblStartDate = new Label(grpFiscalYear, SWT.NONE);
		FormData fd_lblStartDate = new FormData();
		fd_lblStartDate.top = new FormAttachment(txtFiscalYear, 7);
		fd_lblStartDate.left = new FormAttachment(0, 5);
		fd_lblStartDate.right = new FormAttachment(0, 150);
		lblStartDate.setLayoutData(fd_lblStartDate);
		lblStartDate.setText(messages.getString("Label.StartDate"));
		
		txtStartDate = new Text(grpFiscalYear, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txtStartDate = new FormData();
		fd_txtStartDate.top = new FormAttachment(txtFiscalYear, 5);
		fd_txtStartDate.bottom = new FormAttachment(txtFiscalYear, 29, SWT.BOTTOM);
		fd_txtStartDate.left = new FormAttachment(txtFiscalYear, 0, SWT.LEFT);
		txtStartDate.setLayoutData(fd_txtStartDate);
		
		btnStartDate = new Button(grpFiscalYear, SWT.NONE);
		FormData fd_btnStartDate = new FormData();
		fd_btnStartDate.top = new FormAttachment(txtStartDate, 0, SWT.TOP);
		fd_btnStartDate.bottom = new FormAttachment(txtStartDate, 0, SWT.BOTTOM);
		fd_btnStartDate.left = new FormAttachment(txtStartDate, 5);
		btnStartDate.setLayoutData(fd_btnStartDate);
		btnStartDate.setText("...");
		
		Label lblAmount = new Label(grpFiscalYear, SWT.NONE);
		FormData fd_lblAmount = new FormData();
		fd_lblAmount.top = new FormAttachment(lblFiscal, 0, SWT.TOP);
		fd_lblAmount.left = new FormAttachment(50, 0);
		fd_lblAmount.right = new FormAttachment(50, 145);
		lblAmount.setLayoutData(fd_lblAmount);
		lblAmount.setText(messages.getString("Label.Amount"));
		
		// Read-only and disabled, because the amount shown is the computed sum of the top-level
		// funds, written by fillSumAmount.
		txtAmount = new Text(grpFiscalYear, SWT.BORDER | SWT.READ_ONLY);
		txtAmount.setEnabled(false);
		FormData fd_txtAmount = new FormData();
		fd_txtAmount.top = new FormAttachment(txtFiscalYear, 0, SWT.TOP);
		fd_txtAmount.bottom = new FormAttachment(txtFiscalYear, 0, SWT.BOTTOM);
		fd_txtAmount.left = new FormAttachment(lblAmount, 150, SWT.LEFT);
		fd_txtAmount.right = new FormAttachment(lblAmount, 250, SWT.LEFT);
		txtAmount.setLayoutData(fd_txtAmount);
		
		Label baht = new Label(grpFiscalYear, SWT.NONE);
		FormData fd_baht = new FormData();
		fd_baht.top = new FormAttachment(lblAmount, 0, SWT.TOP);
		fd_baht.left = new FormAttachment(txtAmount, 5);
		fd_baht.right = new FormAttachment(100, -5);
		baht.setLayoutData(fd_baht);
		baht.setText(messages.getString("Label.Baht"));
		
		Label lblEndDate = new Label(grpFiscalYear, SWT.NONE);
		FormData fd_lblEndDate = new FormData();
		fd_lblEndDate.top = new FormAttachment(txtAmount, 7);
		fd_lblEndDate.left = new FormAttachment(50, 0);
		fd_lblEndDate.right = new FormAttachment(50, 145);
		lblEndDate.setLayoutData(fd_lblEndDate);
		lblEndDate.setText(messages.getString("Label.EndDate"));
		
		txtEndDate = new Text(grpFiscalYear, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txtEndDate = new FormData();
		fd_txtEndDate.top = new FormAttachment(txtStartDate, 0, SWT.TOP);
		fd_txtEndDate.bottom = new FormAttachment(txtStartDate, 0, SWT.BOTTOM);
		fd_txtEndDate.left = new FormAttachment(txtAmount, 0, SWT.LEFT);
		txtEndDate.setLayoutData(fd_txtEndDate);
		
		btnEndDate = new Button(grpFiscalYear, SWT.NONE);
		FormData fd_btnEndDate = new FormData();
		fd_btnEndDate.top = new FormAttachment(txtEndDate, 0, SWT.TOP);
		fd_btnEndDate.bottom = new FormAttachment(txtEndDate, 0, SWT.BOTTOM);
		fd_btnEndDate.left = new FormAttachment(txtEndDate, 5);
		btnEndDate.setLayoutData(fd_btnEndDate);
		btnEndDate.setText("...");
		
		Label lblBranch = new Label(grpFiscalYear, SWT.NONE);
		FormData fd_lblBranch = new FormData();
		fd_lblBranch.left = new FormAttachment(0, 5);
		fd_lblBranch.right = new FormAttachment(0, 150);
		fd_lblBranch.top = new FormAttachment(txtStartDate, 7, SWT.BOTTOM);
		lblBranch.setLayoutData(fd_lblBranch);
		lblBranch.setText(messages.getString("Label.Branch"));
		
		comboBranch = new Combo(grpFiscalYear, SWT.DROP_DOWN | SWT.READ_ONLY);
		FormData fd_comboBranch = new FormData();
		fd_comboBranch.left = new FormAttachment(txtFiscalYear, 0, SWT.LEFT);
		fd_comboBranch.top = new FormAttachment(txtStartDate, 5, SWT.BOTTOM);
		fd_comboBranch.bottom = new FormAttachment(txtStartDate, 29, SWT.BOTTOM);
		comboBranch.setLayoutData(fd_comboBranch);
		
		// The combo must be filled before selecting. indexOf returns -1 when the record's branch
		// id is not among the permitted branches, and SWT ignores that index, so the first entry
		// chosen in prepareBranchCombo stays selected.
		prepareBranchCombo();
		comboBranch.select(branchid.indexOf(fiscalYearRecord.getBranchId()));
		
		btnCopyFundCode = new Button(grpFiscalYear, SWT.CHECK);
		FormData fd_btnCopyFundCode = new FormData();
		fd_btnCopyFundCode.bottom = new FormAttachment(100, -7);
		fd_btnCopyFundCode.left = new FormAttachment(lblBranch, 0, SWT.LEFT);
		fd_btnCopyFundCode.right = new FormAttachment(lblBranch, 210, SWT.LEFT);
		btnCopyFundCode.setLayoutData(fd_btnCopyFundCode);
		btnCopyFundCode.setText(messages.getString("Label.CopyFiscal"));
		
		comboSrcYear = new Combo(grpFiscalYear, SWT.READ_ONLY);
		comboSrcYear.setEnabled(false);
		FormData fd_comboSrcYear = new FormData();
		fd_comboSrcYear.top = new FormAttachment(100, -29);
		fd_comboSrcYear.bottom = new FormAttachment(100, -5);
		fd_comboSrcYear.left = new FormAttachment(btnCopyFundCode, 5);
		comboSrcYear.setLayoutData(fd_comboSrcYear);
		
		// Must run after btnCopyFundCode exists, because it may disable that checkbox.
		prepareComboSrcYear();
		
		btnCancel = new Button(grpFiscalYear, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.right = new FormAttachment(100, -5);
		fd_btnCancel.left = new FormAttachment(100, -65);
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		fd_btnCancel.top = new FormAttachment(100, -29);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		btnSave = new Button(grpFiscalYear, SWT.NONE);
		FormData fd_btnSave = new FormData();
		fd_btnSave.right = new FormAttachment(btnCancel, -5, SWT.LEFT);
		fd_btnSave.left = new FormAttachment(btnCancel, -65, SWT.LEFT);
		fd_btnSave.bottom = new FormAttachment(btnCancel, 0, SWT.BOTTOM);
		fd_btnSave.top = new FormAttachment(btnCancel, 0, SWT.TOP);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");
		
		Group grpFunds = new Group(this, SWT.NONE);
		grpFunds.setText("Funds");
		FormData fd_grpFunds = new FormData();
		fd_grpFunds.top = new FormAttachment(grpFiscalYear, 10);
		fd_grpFunds.left = new FormAttachment(0, 10);
		fd_grpFunds.right = new FormAttachment(100, -10);
		grpFunds.setLayoutData(fd_grpFunds);
		grpFunds.setLayout(new FormLayout());
		
		tree = new Tree(grpFunds, SWT.BORDER | SWT.FULL_SELECTION);
		tree.setHeaderVisible(true);
		FormData fd_tree = new FormData();
		fd_tree.top = new FormAttachment(0, 5);
		fd_tree.left = new FormAttachment(0, 5);
		
		fd_tree.right = new FormAttachment(100, -5);
		tree.setLayoutData(fd_tree);
		
		TreeColumn trclmnName = new TreeColumn(tree, SWT.NONE);
		trclmnName.setWidth(340);
		trclmnName.setText(messages.getString("TableHead.Fund.Name"));
		
		// Zero-width, non-resizable column that holds each row's fund id as text.
		// initialButtonEnable parses this column to find the selected fund, so every row must
		// carry a numeric id here.
		TreeColumn trclmnFundId = new TreeColumn(tree, SWT.NONE);
		trclmnFundId.setWidth(0);
		trclmnFundId.setResizable(false);
		trclmnFundId.setText(messages.getString("TableHead.Fund.FundId"));
		
		TreeColumn trclmnAmount = new TreeColumn(tree, SWT.RIGHT);
		trclmnAmount.setWidth(100);
		trclmnAmount.setText(messages.getString("TableHead.Fund.Amount"));
		
		TreeColumn trclmnPaid = new TreeColumn(tree, SWT.RIGHT);
		trclmnPaid.setWidth(100);
		trclmnPaid.setText(messages.getString("TableHead.Fund.Paid"));
		
		TreeColumn trclmnReserve = new TreeColumn(tree, SWT.RIGHT);
		trclmnReserve.setWidth(100);
		trclmnReserve.setText(messages.getString("TableHead.Fund.Reserve"));
		
		TreeColumn trclmnRemain = new TreeColumn(tree, SWT.RIGHT);
		trclmnRemain.setWidth(100);
		trclmnRemain.setText(messages.getString("TableHead.Fund.Remain"));
		
		TreeColumn trclmnDisplay = new TreeColumn(tree, SWT.RIGHT);
		trclmnDisplay.setWidth(100);
		trclmnDisplay.setText(messages.getString("TableHead.Fund.Display"));
		
		btnCancelFunds = new Button(grpFunds, SWT.NONE);
		FormData fd_btnCancelFunds = new FormData();
		fd_btnCancelFunds.right = new FormAttachment(100, -5);
		fd_btnCancelFunds.bottom = new FormAttachment(100, -5);
		fd_btnCancelFunds.left = new FormAttachment(100, -65);
		btnCancelFunds.setLayoutData(fd_btnCancelFunds);
		btnCancelFunds.setText("Reset");
		
		
		btnSaveFunds = new Button(grpFunds, SWT.NONE);
		// The tree's bottom edge is attached to the Reset button, which is why it is set only
		// after that button is created.
		fd_tree.bottom = new FormAttachment(btnCancelFunds, -5, SWT.TOP);
		FormData fd_btnSaveFunds = new FormData();
		fd_btnSaveFunds.top = new FormAttachment(btnCancelFunds, 0, SWT.TOP);
		fd_btnSaveFunds.right = new FormAttachment(btnCancelFunds, -5, SWT.LEFT);
		fd_btnSaveFunds.left = new FormAttachment(btnCancelFunds, -65, SWT.LEFT);
		btnSaveFunds.setLayoutData(fd_btnSaveFunds);
		btnSaveFunds.setText("Save");
		
		
		btnDelete = new Button(grpFunds, SWT.NONE);
		FormData fd_btnDelete = new FormData();
		fd_btnDelete.top = new FormAttachment(tree, 5);
		fd_btnDelete.right = new FormAttachment(btnSaveFunds, -5, SWT.LEFT);
		fd_btnDelete.left = new FormAttachment(btnSaveFunds, -65, SWT.LEFT);
		btnDelete.setLayoutData(fd_btnDelete);
		btnDelete.setText("Delete");
		
		btnEdit = new Button(grpFunds, SWT.NONE);
		FormData fd_btnEdit = new FormData();
		fd_btnEdit.top = new FormAttachment(tree, 5);
		fd_btnEdit.right = new FormAttachment(btnDelete, -5, SWT.LEFT);
		fd_btnEdit.left = new FormAttachment(btnDelete, -65, SWT.LEFT);
		btnEdit.setLayoutData(fd_btnEdit);
		btnEdit.setText("Edit");
		
		btnAdd = new Button(grpFunds, SWT.NONE);
		FormData fd_btnAdd = new FormData();
		fd_btnAdd.top = new FormAttachment(tree, 5);
		fd_btnAdd.right = new FormAttachment(btnEdit, -5, SWT.LEFT);
		fd_btnAdd.left = new FormAttachment(btnEdit, -65, SWT.LEFT);
		btnAdd.setLayoutData(fd_btnAdd);
		btnAdd.setText("Add");
		
		btnClose = new Button(this, SWT.NONE);
		// The funds group stretches down to the Close button, so it takes whatever height the
		// fiscal group's fixed 150-pixel block leaves.
		fd_grpFunds.bottom = new FormAttachment(btnClose, -10);
		
		FormData fd_btnClose = new FormData();
		fd_btnClose.right = new FormAttachment(100, -5);
		fd_btnClose.bottom = new FormAttachment(100, -5);
		fd_btnClose.left = new FormAttachment(100, -65);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		
		// A fiscal id of -1 means the record has not been stored yet. Funds cannot be attached
		// until it has an id, so every fund button stays disabled until Save succeeds.
		if(fiscalYearRecord.getFiscalId() == -1){
			btnCancelFunds.setEnabled(false);
			btnSaveFunds.setEnabled(false);
			btnDelete.setEnabled(false);
			btnEdit.setEnabled(false);
			btnAdd.setEnabled(false);
		}else{
			//add first treeItem
			treeItemFiscalYear = new TreeItem(tree,SWT.NULL);
			treeItemFiscalYear.setText(0, fiscalYearRecord.getYear());
			treeItemFiscalYear.setText(1, "-1");
			tree.select(treeItemFiscalYear);
			// The year cannot be changed once the record exists.
			txtFiscalYear.setEnabled(false);
			load();
			fillAllData();
			
			btnCancelFunds.setEnabled(true);
			btnSaveFunds.setEnabled(true);
			initialButtonEnable(true);
			// Copying funds from another year is offered only while this year has no funds of its
			// own. The controls reappear after a fund save that leaves the tree empty.
			if(fundTree.getChildren().size()>0){
				btnCopyFundCode.setVisible(false);
				comboSrcYear.setVisible(false);
			}
		}
		ConfigGui.setControlProperties(parent);
		// Listeners are attached last, so every widget they reference already exists, and the
		// programmatic selections above fire no handlers.
		addListener();
	}

	/**
	 * Sets Add, Edit and Delete from the level of the selected fund. When checkNewFundId is true,
	 * selectedFundId is re-read from hidden column 1 of the first selected row; when false, the
	 * previous id is reused. No map entry gives level -1 and disables all three buttons. Level 0
	 * disables Edit and Delete, and level 4 disables Add, which caps nesting depth. For example, a
	 * level-4 fund can be edited or deleted but cannot receive children.
	 */
	private void initialButtonEnable(boolean checkNewFundId){
		int selectedCount = tree.getSelectionCount();
		int levelSelected = -1;
		if (checkNewFundId && selectedCount>0) {
			selectedFundId = Integer.parseInt(tree.getSelection()[0].getText(1));			
		}
		FundTreeItem selectedFund = fundTreeMap.get(selectedFundId);
		if (selectedFund!=null) {
			levelSelected = selectedFund.getLevel();			
		}
		if (levelSelected==-1) {
			btnDelete.setEnabled(false);
			btnEdit.setEnabled(false);
			btnAdd.setEnabled(false);
		}
		else{
			btnDelete.setEnabled(levelSelected!=0);
			btnEdit.setEnabled(levelSelected!=0);
			btnAdd.setEnabled(levelSelected!=4);
		}
	}
	private void addListener() {

		// Checks the text the field would hold after each keystroke or paste and rejects the
		// change unless Float.parseFloat accepts it. For example, typing '5' after "2024" gives
		// "20245", which is kept, while typing 'a' is refused. Deleting every character gives "",
		// which parseFloat also rejects, so the field cannot be emptied by editing.
		txtFiscalYear.addVerifyListener(new VerifyListener() {
			
			public void verifyText(VerifyEvent e) {
				Text text = (Text)e.getSource();
				final String oldS = text.getText();
				// Rebuilds the candidate text by splicing the inserted text into the replaced
				// range start to end of the current contents.
				final String newS = oldS.substring(0, e.start) + e.text + oldS.substring(e.end);
				boolean isFloat = true;
				try {
					Float.parseFloat(newS);
				}  
				catch (NumberFormatException ex) {  
					isFloat = false;  
				}
				if(!isFloat){
					e.doit = false;	
				}
			}
		});
		
		btnStartDate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LmCalendar cal = new LmCalendar(getShell());
				cal.setUseLibClose(false);
				cal.setTimeEnable(false);
				cal.setLockPast(false);
				cal.setType(4);
				
				// Seeds the calendar from the current start date if there is one. Otherwise it
				// uses the end date with an offset of -364, or the session's system date when both
				// fields are empty.
				if (!txtStartDate.getText().equals("")){
					cal.setToday(formatStringToDate(txtStartDate.getText()), 0);
				}else if(!txtEndDate.getText().equals("")){
					cal.setToday(formatStringToDate(txtEndDate.getText()), -364);
				}
				else{
					cal.setToday(LmSession.getSystemDate(), 0);
				}
				cal.setDate_separator("-");
				// An empty result is treated as no choice, and the field keeps its text.
				// fiscalDirty is set to 1 in either case.
				String selectedDate = cal.open();
				if (selectedDate.length()>0){
					txtStartDate.setText(selectedDate);
				}
				fiscalDirty = 1;
			}
		});

		btnEndDate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LmCalendar cal = new LmCalendar(getShell());
				cal.setUseLibClose(false);
				cal.setTimeEnable(false);
				cal.setLockPast(false);
				cal.setType(4);
				
				// Mirrors the start-date handler: it seeds from the end date, else from the start
				// date with an offset of +364, else from the system date.
				if (!txtEndDate.getText().equals("")){
					cal.setToday(formatStringToDate(txtEndDate.getText()), 0);
				}else if(!txtStartDate.getText().equals("")){
					cal.setToday(formatStringToDate(txtStartDate.getText()), +364);
				}
				else{
					cal.setToday(LmSession.getSystemDate(), 0);
				}
				cal.setDate_separator("-");
				String selectedDate = cal.open();
				if (selectedDate.length()>0){
					txtEndDate.setText(selectedDate);
				}
				fiscalDirty = 1;
			}
		});

		tree.addListener(SWT.Selection,new Listener() {
			@Override
			public void handleEvent(Event e) {
				initialButtonEnable(true);
			}
		});
		comboBranch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// getData on the displayed description returns the branch id stored by
				// prepareBranchCombo. A new record, or a branch different from the stored one,
				// marks the fiscal data dirty.
				if(fiscalYearRecord.getFiscalId() == -1 || !fiscalYearRecord.getBranchId().equals(comboBranch.getData(comboBranch.getText()).toString()))
					fiscalDirty = 1;
			}
		});

		btnCopyFundCode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCopyFundCode.getSelection()){
					comboSrcYear.setEnabled(true);
					// Enabling the source-year combo also selects its first entry, so that
					// saveFiscal finds a non-empty text to look up.
					comboSrcYear.select(0);
				}
				else
					comboSrcYear.setEnabled(false);
			}
		});

		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// For a new record, a successful save has just given fiscalYearRecord a real id.
				// The funds area is then activated: the root row is created, the funds are loaded
				// and all fields are refilled. initialButtonEnable(false) runs before load, while
				// no root is mapped, so Add, Edit and Delete stay disabled until a row is
				// selected.
				if(fiscalYearRecord.getFiscalId() == -1){
					int result = saveFiscal();
					if(result > -1){
						fiscalDirty = -1;
						btnCancelFunds.setEnabled(true);
						btnSaveFunds.setEnabled(true);
						initialButtonEnable(false);
						treeItemFiscalYear = new TreeItem(tree,SWT.NULL);
						treeItemFiscalYear.setText(0, fiscalYearRecord.getYear());
						treeItemFiscalYear.setText(1, "-1");
						load();
						fillAllData();
					}
				}
				else{
					// For an existing record, a successful save reloads the funds and rebuilds the
					// tree. The rebuild matters because copying from a source year may have added
					// funds.
					int result = saveFiscal();
					if(result > -1){
						fiscalDirty = -1;
						btnCancelFunds.setEnabled(true);
						btnSaveFunds.setEnabled(true);
						load();
						refreshFund();
						initialButtonEnable(false);
					}
				}
			}
		});

		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Discards fiscal edits by rewriting the fields from fiscalYearRecord, or with
				// today's date for a new record. fiscalDirty is left unchanged.
				fillFiscalYearData();
			}
		});

		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Wraps the selected node and asks it for a blank child record. The draft then
				// gets the next temporary id and the selected parent, so FundsAddEditDialog can
				// show it in context.
				FundTreeItem parentFund = new FundTreeItem();
				parentFund.setValue(fundTreeMap.get(selectedFundId));
				FundTreeItem newFund = parentFund.addChildItem(new FundRecord());
				newFund.setFundId(tempId);
				newFund.setParentFund(selectedFundId);
				FundsAddEditDialog dlg = new FundsAddEditDialog(getShell(), newFund);
				FundRecord newFundRecord = dlg.open();
				// The dialog's returned id is -1 when nothing is to be added. Otherwise the record
				// is given the temporary id, this fiscal id and the parent's level plus one; for
				// example, a child of a level-2 fund becomes level 3.
				if (newFundRecord.getFundId()!=-1) {
					newFundRecord.setParentFund(selectedFundId);
					newFundRecord.setFiscalId(fiscalYearRecord.getFiscalId());
					newFundRecord.setFundId(tempId);
					newFundRecord.setLevel(fundTreeMap.get(selectedFundId).getLevel() + 1);
					// The workflow attaches the record under the selected node and returns the new
					// node. The node is mapped under its temporary id so it can be selected,
					// edited or used as a parent before saving.
					FundTreeItem newTreeItem = fundMngWorkFlow.newFund(fundTreeMap.get(selectedFundId), newFundRecord);
					if (newTreeItem!=null) {
						fundTreeMap.put(newFundRecord.getFundId(), newTreeItem);
					}
					// The whole subtree under the root row is rebuilt from the model, and then
					// tempId moves on so the next new fund gets a distinct id.
					treeItemFiscalYear.removeAll();
					fillAllData();
					tempId--;		
					fundDirty = 1;
				}
			}
		});

		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FundsAddEditDialog dlg = new FundsAddEditDialog(getShell(), fundTreeMap.get(selectedFundId));
				FundRecord editedFundRecord = dlg.open();
				if (editedFundRecord.getFundId()!=-1) {
					// After editing, the fund's own row is repainted. The parent's row is
					// repainted too, because its figures may depend on the child. A top-level fund
					// has no parent row, so the summed amount box is recomputed instead.
					fundMngWorkFlow.editFund(fundTreeMap.get(selectedFundId), editedFundRecord);
					fillTreeRowData(fundTreeMap.get(selectedFundId));
					if (fundTreeMap.get(selectedFundId).getParentFund()!=-1)
						fillTreeRowData(fundTreeMap.get(selectedFundId).getParent());
					else
						fillSumAmount();
					fundDirty = 1;
				}
			}
		});

		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a fund whose status is 'n' may be removed, and any other status shows a
				// warning. After deletion the rows are rebuilt from fundTree, and fillerTreeItem
				// skips nodes marked 'd'.
				if (fundTreeMap.get(selectedFundId).getStatus()!= 'n'){
					Messenger.info(getShell(), "Warning", messages.getString("Warning.CannotDeleteFund"));
				}
				else{
					FundTreeItem deletedItem = fundMngWorkFlow.deleteFund(fundTreeMap.get(selectedFundId));
					if (deletedItem!=null) {
						treeItemFiscalYear.removeAll();
						fillerTreeItem(fundTree);
						fillSumAmount();
						fundDirty = 1;
					}
				}
			}
		});

		btnSaveFunds.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// NoteUpdateFund collects a note for the save, and null means the dialog was
				// dismissed, so nothing is saved. After saving, refreshFund reloads from storage,
				// which replaces temporary ids with the stored ones.
				NoteUpdateFund dlg = new NoteUpdateFund(getShell(), fundTree);
				String note = dlg.open();
				if(note != null){
					fundMngWorkFlow.saveFund(fundTree, -1, note);
					if (fundTree.getChildren().size()==0) {
						btnCopyFundCode.setVisible(true);
						comboSrcYear.setVisible(true);
					}
					fundDirty = -1;
					refreshFund();
				}
			}
		});

		btnCancelFunds.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reset discards every unsaved fund change by reloading from storage, but only
				// after the user answers yes.
				int resp = Messenger.ask(getShell(), "Reset", messages.getString("Ask.ResetFund"));
				if (resp == SWT.YES){
					refreshFund();
					fundDirty = -1;
				}
			}
		});

		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With unsaved work, answering yes saves the funds first (this needs a note) and
				// then the fiscal fields. The shell closes only if both flags end clean, so a
				// dismissed note dialog or a failed fiscal save keeps the dialog open. Any answer
				// other than yes closes without saving.
				if(fundDirty!=-1 || fiscalDirty!=-1){
					int resp = Messenger.ask(getShell(), "Save before close dialog",messages.getString("Ask.SaveBeforeClose"));
					if (resp == SWT.YES){
						if(fundDirty==1){
							NoteUpdateFund dlg = new NoteUpdateFund(getShell(), fundTree);
							String note = dlg.open();
							if(note != null){
								fundMngWorkFlow.saveFund(fundTree, -1, note); 
								fundDirty = -1;
							}
						}
						if(fiscalDirty==1){
							if(saveFiscal() > -1)
								fiscalDirty = -1;
						}
						if(fundDirty==-1 && fiscalDirty ==-1)
							getShell().close();
					}else{
						getShell().close();
					}
				}
				else
					getShell().close();
			}
		});
	}

	/**
	 * Lists the branches this user may choose: the branch whose id equals the first three
	 * characters of the staff location id, plus any branch that passes permission check 612. The
	 * "zzz" id is excluded, and the loop starts at index 1, so the data set's first row is never
	 * listed. Each combo item shows a name and carries the branch id as data keyed by that name.
	 */
	private void prepareBranchCombo() {
		branchid = new ArrayList<String>();
		branchdesc = new ArrayList<String>();

		BranchRow[] branch = BranchAndLocation.getBranchSet().getDataSet();

		for (int i = 1; i < branch.length; i++) 
			if ( !branch[i].getBranchId().equals("zzz")
					&& (LmSession.getCurrentStaff().getLocationId().substring(0,3).equals(branch[i].getBranchId()) || 
							LmSession.getCurrentStaff().checkPermission(612, branch[i].getBranchId()))){
				branchid.add(branch[i].getBranchId());

				// English names are shown only for Locale.US; every other locale uses getTh_Name.
				if(Config.getLocale().equals(Locale.US)){
					branchdesc.add(branch[i].getEn_Name());
				}else{
					branchdesc.add(branch[i].getTh_Name());
				}
			}

		for (int i = 0; i < branchid.size(); i++) {
			String desc = branchdesc.get(i);
			String id = branchid.get(i);
			comboBranch.add(desc);
			comboBranch.setData(desc, id);
		}
		comboBranch.select(0);
	}

	/**
	 * Offers every other fiscal year whose branch passes permission check 612 as a copy source.
	 * Each is shown as "year - branchId", with its fiscal id stored as data under that text. The
	 * copy checkbox is disabled when no fiscal records exist or the only one is this record.
	 */
	private void prepareComboSrcYear() {
		ArrayList<FiscalYearRecord> allFiscal = fundMngWorkFlow.retrieveAllFiscalRecord();
		if (allFiscal.size()==0 || (allFiscal.size()==1 && allFiscal.get(0).getFiscalId()==fiscalYearRecord.getFiscalId())) {
			btnCopyFundCode.setEnabled(false);
		}
		for (int i = 0; i < allFiscal.size(); i++) {
			if (allFiscal.get(i).getFiscalId()!=fiscalYearRecord.getFiscalId() &&
					LmSession.getCurrentStaff().checkPermission(612, allFiscal.get(i).getBranchId())){
				String fiscalYearBranch = allFiscal.get(i).getYear() + " - " + allFiscal.get(i).getBranchId();
				comboSrcYear.add(fiscalYearBranch);
				comboSrcYear.setData(fiscalYearBranch, allFiscal.get(i).getFiscalId());			
			}			
		}		
	}

	/**
	 * Parses the yyyy-MM-dd form written by the calendar and by formatDateToString, using
	 * Locale.US so digits and parsing do not depend on the default locale. An unparsable string
	 * prints the stack trace and returns null.
	 */
	private Date formatStringToDate(String dateString){
		final String OLD_FORMAT = "yyyy-MM-dd";
		Date newDate = null;
		try {
			newDate  = new SimpleDateFormat(OLD_FORMAT,Locale.US).parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		return newDate;
	}

	/**
	 * Formats with the same yyyy-MM-dd pattern as formatStringToDate, so values written to the
	 * date fields can be parsed back.
	 */
	private String formatDateToString(Date date){
		final String format = "yyyy-MM-dd";	
		String newDate = null;
		newDate  = new SimpleDateFormat(format,Locale.US).format(date);
		return newDate;
	}

	/**
	 * Rebuilds the fund view from storage: it clears the root row's children, reloads the model,
	 * refills the rows and the amount sum, and expands the root. Unlike fillAllData, it leaves the
	 * fiscal-year fields untouched.
	 */
	private void refreshFund(){
		treeItemFiscalYear.removeAll();
		load();
		fillerTreeItem(fundTree);
		fillSumAmount();
		treeItemFiscalYear.setExpanded(true);
	}	
	//load all fund
	private void load(){
		// Builds a fresh model tree from the stored records of this fiscal year. Level-1 records
		// hang from the root, and deeper records are attached to the node already mapped under
		// their parent id. A record must therefore come after its parent, or the map lookup finds
		// no node.
		ArrayList<FundRecord> fundRecords = fundMngWorkFlow.retrieveAllFundRecord(fiscalYearRecord.getFiscalId());
		fundTree = new FundTreeItem();
		fundTreeMap.put(-1, fundTree);
		for (int i = 0; i < fundRecords.size(); i++){
			FundTreeItem newFundTreeItem ;
			if (fundRecords.get(i).getLevel()==1) {
				newFundTreeItem = fundTree.addChildItem(fundRecords.get(i));
			} else {
				newFundTreeItem = fundTreeMap.get(fundRecords.get(i).getParentFund()).addChildItem(fundRecords.get(i));
			}
			fundTreeMap.put(fundRecords.get(i).getFundId(), newFundTreeItem);
		}
	}

	/**
	 * Fills rows, the amount sum and the fiscal-year fields together. Callers must first create
	 * treeItemFiscalYear, or empty it, and run load.
	 */
	private void fillAllData(){
		fillerTreeItem(fundTree);
		fillSumAmount();
		fillFiscalYearData();
		treeItemFiscalYear.setExpanded(true);
	}

	/**
	 * Both dates default to today's date. For a stored record, the dates, year and branch are
	 * taken from it, and the branch combo is locked because the branch is fixed once the record
	 * exists.
	 */
	private void fillFiscalYearData(){
		String startDate = formatDateToString(Calendar.getInstance().getTime());
		String endDate = formatDateToString(Calendar.getInstance().getTime());

		if (fiscalYearRecord.getFiscalId()!=-1){
			startDate = formatDateToString(fiscalYearRecord.getStartDate());
			endDate = formatDateToString(fiscalYearRecord.getEndDate());
			txtFiscalYear.setText(fiscalYearRecord.getYear());
			comboBranch.select(comboBranch.indexOf(fiscalYearRecord.getBranchId()));
			comboBranch.setEnabled(false);
		}	

		txtStartDate.setText(startDate);
		txtEndDate.setText(endDate);
	}

	/**
	 * Recursively creates one Tree row for each child not marked 'd' and registers it in
	 * treeItemName. Top-level funds hang under the root row, and the others hang under their
	 * parent's row. Because children are filled right after their parent, a parent's row always
	 * exists when a child looks it up. A deleted node's whole subtree is skipped.
	 */
	private void fillerTreeItem(FundTreeItem fundTreeItem){
		for (int i = 0; i < fundTreeItem.getChildren().size(); i++){
			if (fundTreeItem.getChildren().get(i).getStatus()!='d') {
				String name = String.valueOf(fundTreeItem.getChildren().get(i).getFundId());
				if (fundTreeItem.getChildren().get(i).getParentFund()==-1) {
					treeItemName.put(name, new TreeItem(treeItemFiscalYear, SWT.NONE));
				}else {
					String parentName = String.valueOf(fundTreeItem.getChildren().get(i).getParentFund());
					treeItemName.put(name, new TreeItem(treeItemName.get(parentName),SWT.NONE));
				}
				fillTreeRowData(fundTreeItem.getChildren().get(i));
				if (fundTreeItem.getChildren().get(i).getChildren().size()>0){
					fillerTreeItem(fundTreeItem.getChildren().get(i));
				}
				treeItemName.get(name).setExpanded(true);
			}
		}
	}

	/**
	 * Writes one fund's columns into its row. The last column is remain minus reserve; for
	 * example, remain 1000 and reserve 300 show 700. The row gets the alert background when remain
	 * or that difference is negative: remain 200 and reserve 500 gives -300, which is flagged.
	 */
	private void fillTreeRowData(FundTreeItem fundRecord){
		String name = String.valueOf(fundRecord.getFundId());
		TreeItem item = treeItemName.get(name);
		item.setText(0, fundRecord.getName());
		item.setText(1, Integer.toString(fundRecord.getFundId()));
		item.setText(2, StringOperator.toDecimalString(fundRecord.getAmount(), true));
		item.setText(3, StringOperator.toDecimalString(fundRecord.getPaid(), true));
		item.setText(4, StringOperator.toDecimalString(fundRecord.getReserve(), true));
		item.setText(5, StringOperator.toDecimalString(fundRecord.getRemain(), true));
		item.setText(6, StringOperator.toDecimalString(fundRecord.getRemain() -fundRecord.getReserve(), true));
		if(fundRecord.getRemain() < 0 || (fundRecord.getRemain() -fundRecord.getReserve()) < 0){
			item.setBackground(Config.getTheme().getBgRowAlert());
		}else{
			item.setBackground(Config.getTheme().getBgRowPlain());
		}
	}

	/**
	 * Adds up the amount of each direct child of the root, so nested funds count only through
	 * their top-level ancestor's figure. For example, top-level funds of 5000 and 2500 display
	 * 7500.
	 */
	private void fillSumAmount(){
		double sumAmount = 0;
		for(int i = 0; i < fundTree.getChildren().size(); i++){
			sumAmount += fundTree.getChildren().get(i).getAmount();
		}
		txtAmount.setText(StringOperator.toDecimalString(sumAmount, true));
	}

	/**
	 * Returns the workflow's result, or -1 when either date field is empty. The workflow result is
	 * -2 for the maximum-fiscal warning, -3 for a duplicate, or a non-negative id on success. A
	 * record with no id yet takes the returned id, and that is what switches the Save handler and
	 * the rest of the form into edit mode.
	 */
	private int saveFiscal(){
		int fiscalId = -1;
		if(! txtStartDate.getText().equals("")  &&  ! txtEndDate.getText().equals("")){
			//save fiscal year
			fiscalYearRecord.setYear(txtFiscalYear.getText());
			fiscalYearRecord.setBranchId(comboBranch.getData(comboBranch.getText()).toString());
			fiscalYearRecord.setStartDate(formatStringToDate(txtStartDate.getText()));
			fiscalYearRecord.setEndDate(formatStringToDate(txtEndDate.getText()));

			int srcFiscalId = -1;
			// When copying is ticked, the selected "year - branchId" text is mapped back to its
			// source fiscal id. -1 means no copy.
			if(btnCopyFundCode.getSelection()){
				srcFiscalId = Integer.parseInt(comboSrcYear.getData(comboSrcYear.getText()).toString());
			}
			fiscalId = fundMngWorkFlow.editFiscalYear(fiscalYearRecord, srcFiscalId);
			if(fiscalId == -2)
				Messenger.info(getShell(),"Warning", messages.getString("Warning.MaxFiscal"));
			else if(fiscalId == -3)
				Messenger.info(getShell(),"Warning", messages.getString("Warning.DupFiscal"));
			else if(fiscalId>-1){
				// The id is checked before it is assigned, which tells an update of an existing
				// record apart from the first creation.
				if(fiscalYearRecord.getFiscalId()>-1)
					Messenger.info(getShell(),"Info", messages.getString("Warning.SavedFiscalYear"));
				else{
					Messenger.info(getShell(),"Info", messages.getString("Warning.CreatedFiscalYear"));
					fiscalYearRecord.setFiscalId(fiscalId);
				}
			}
		}else{
			Messenger.info(getShell(), "Please select start and end date.");
		}
		return fiscalId;
	}

}
