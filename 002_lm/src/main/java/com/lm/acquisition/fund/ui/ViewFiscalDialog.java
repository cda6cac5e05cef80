/*
 * Shows one fiscal year and its funds in a read-only modal dialog. `open` builds the widgets,
 * loads the fiscal record and its fund records through `FundManagementWorkFlow`, and blocks until
 * Close shuts the shell. `load` turns the flat fund list into a `FundTreeItem` hierarchy.
 * `fillAllData` walks that hierarchy into an SWT tree under a single fiscal-year row, then fills
 * the header labels: total amount, dates and branch. The maps shared between these steps link each
 * fund id to its model node and to its on-screen row.
 */
package com.lm.acquisition.fund.ui;

import com.lm.acquisition.common.record.FiscalYearRecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.fund.FundManagementWorkFlow;
import com.lm.acquisition.fund.model.FundTreeItem;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.recordmetadata.BranchAndLocation;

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
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class ViewFiscalDialog extends Dialog {

	protected Object result;
	protected Shell shlViewFiscalYear;
	private Tree tree;
	private Label fiscalYear, startDate, branch, amount ,endDate;
	private FundTreeItem fundTree;
	private FiscalYearRecord fiscalYearRecord ;
	private Integer fiscalId;
	private ResourceBundle messages ;
	/**
	 * Each dialog creates its own workflow instance, and `load` uses it for both record lookups.
	 */
	private FundManagementWorkFlow fundMngWorkFlow = new FundManagementWorkFlow();
	/**
	 * Keys are fund ids written as strings. A child row is attached by looking up its parent's
	 * string id here, so a parent's row must be created before any of its children.
	 */
	private Map<String, TreeItem> treeItemName = new HashMap<String, TreeItem>();
	/**
	 * Keys are fund ids, plus -1 for the invisible root. `load` fills it while it reads the
	 * records, so a record's parent must appear in the list before the record itself.
	 */
	private Map<Integer, FundTreeItem> fundTreeMap = new HashMap<Integer, FundTreeItem>();
	/**
	 * The only top-level row in the tree. Every fund whose parent fund is -1 hangs under it.
	 */
	private TreeItem treeItemFiscalYear ;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ViewFiscalDialog(Shell parent, int style, int fiscalId) {
		super(parent, style);
		setText("SWT Dialog");
		this.fiscalId = fiscalId;

	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// `createContents` must run first, because it creates the shell that is centred and opened
		// here.
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shlViewFiscalYear);
		shlViewFiscalYear.open();
		shlViewFiscalYear.layout();
		Display display = getParent().getDisplay();
		// Runs a local event loop, so the call does not return until the shell is disposed, for
		// example by the Close button.
		while (!shlViewFiscalYear.isDisposed()) {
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
		// Label and header texts are loaded for the language and country set in `Config`. A
		// missing key here throws before the shell shows anything.
		messages= ResourceBundle.getBundle("com.lm.acquisition.fund.message.AcquisitionFundResources", new Locale(Config.getLanguage(), Config.getCountry()));
		shlViewFiscalYear = new Shell(getParent(), SWT.TITLE | SWT.APPLICATION_MODAL );
		shlViewFiscalYear.setSize(900, 500);
		shlViewFiscalYear.setText("View Fiscal Year");
		shlViewFiscalYear.setLayout(new FormLayout());

		Group grpFiscal = new Group(shlViewFiscalYear, SWT.NONE);
		grpFiscal.setText("Fiscal Year");
		grpFiscal.setLayout(new FormLayout());
		FormData fd_grpFiscal = new FormData();
		fd_grpFiscal.left = new FormAttachment(0, 10);
		fd_grpFiscal.right = new FormAttachment(100, -10);
		fd_grpFiscal.top = new FormAttachment(0, 10);
		// Top 10 and bottom 110 give the fiscal group a fixed height of 100 pixels. The funds
		// group below takes the rest of the height.
		fd_grpFiscal.bottom = new FormAttachment(0, 110);
		grpFiscal.setLayoutData(fd_grpFiscal);

		Label lblFiscalYear = new Label(grpFiscal, SWT.NONE);
		lblFiscalYear.setText(messages.getString("Label.FiscalYear"));
		FormData fd_lblFiscalYear = new FormData();
		fd_lblFiscalYear.top = new FormAttachment(0, 7);
		fd_lblFiscalYear.left = new FormAttachment(0,5);
		fd_lblFiscalYear.right = new FormAttachment(0, 150);
		lblFiscalYear.setLayoutData(fd_lblFiscalYear);

		Label lblStartDate = new Label(grpFiscal, SWT.NONE);
		lblStartDate.setText(messages.getString("Label.StartDate"));
		FormData fd_lblStartDate = new FormData();
		fd_lblStartDate.top = new FormAttachment(0, 35);
		fd_lblStartDate.left = new FormAttachment(0,5);
		fd_lblStartDate.right = new FormAttachment(lblFiscalYear, 0, SWT.RIGHT);
		lblStartDate.setLayoutData(fd_lblStartDate);
		
		Label lblAmount = new Label(grpFiscal, SWT.NONE);
		lblAmount.setText(messages.getString("Label.Amount"));
		FormData fd_lblAmount = new FormData();
		fd_lblAmount.top = new FormAttachment(0, 7);
		fd_lblAmount.left = new FormAttachment(50);
		fd_lblAmount.right = new FormAttachment(50, 145);
		lblAmount.setLayoutData(fd_lblAmount);

		Label lblBaht = new Label(grpFiscal, SWT.NONE);
		lblBaht.setText(messages.getString("Label.Baht"));
		FormData fd_lblBaht = new FormData();
		fd_lblBaht.left = new FormAttachment(lblAmount, 176);
		fd_lblBaht.right = new FormAttachment(100, -5);
		fd_lblBaht.top = new FormAttachment(lblAmount, 0, SWT.TOP);
		lblBaht.setLayoutData(fd_lblBaht);
		
		Label lblEndDate = new Label(grpFiscal, SWT.NONE);
		lblEndDate.setText(messages.getString("Label.EndDate"));
		FormData fd_lblEndDate = new FormData();
		fd_lblEndDate.top = new FormAttachment(lblAmount, 11);
		fd_lblEndDate.left = new FormAttachment(50);
		lblEndDate.setLayoutData(fd_lblEndDate);
		
		Label lblBranch = new Label(grpFiscal, SWT.NONE);
		lblBranch.setText(messages.getString("Label.Branch"));
		FormData fd_lblBranch = new FormData();
		fd_lblBranch.right = new FormAttachment(lblFiscalYear, 0, SWT.RIGHT);
		fd_lblBranch.top = new FormAttachment(lblStartDate ,11);
		fd_lblBranch.left = new FormAttachment(0, 5);
		lblBranch.setLayoutData(fd_lblBranch);

		Group grpFunds = new Group(shlViewFiscalYear, SWT.NONE);
		grpFunds.setText("Funds");
		grpFunds.setLayout(new FormLayout());
		FormData fd_grpFunds = new FormData();
		fd_grpFunds.top = new FormAttachment(grpFiscal, 6);
		fd_grpFunds.left = new FormAttachment(0, 10);
		fd_grpFunds.right = new FormAttachment(100, -10);
		grpFunds.setLayoutData(fd_grpFunds);

		tree = new Tree(grpFunds,SWT.BORDER | SWT.FULL_SELECTION );
		tree.setHeaderVisible(true);
		FormData fd_tree = new FormData();
		fd_tree.bottom = new FormAttachment(100, -5);
		fd_tree.top = new FormAttachment(0, 5);
		fd_tree.right = new FormAttachment(100, -5);
		fd_tree.left = new FormAttachment(0, 5);
		tree.setLayoutData(fd_tree);

		TreeColumn trclmnName = new TreeColumn(tree, SWT.NONE);
		trclmnName.setWidth(340);
		trclmnName.setText(messages.getString("TableHead.Fund.Name"));

		TreeColumn trclmnFundid = new TreeColumn(tree, SWT.NONE);
		trclmnFundid.setWidth(-15);
		trclmnFundid.setText(messages.getString("TableHead.Fund.FundId"));
		trclmnFundid.setResizable(false);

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

		Button btnClose = new Button(shlViewFiscalYear, SWT.NONE);
		// Ties the funds group's bottom 6 pixels above the Close button, so it stretches between
		// the fiscal group and the button. This can only be set once the button exists.
		fd_grpFunds.bottom = new FormAttachment(btnClose, -6);

		fiscalYear = new Label(grpFiscal, SWT.NONE);
		FormData fd_fiscalYear = new FormData();
		fd_fiscalYear.top = new FormAttachment(0, 7);
		fd_fiscalYear.left = new FormAttachment(lblFiscalYear, 150, SWT.LEFT);
		fd_fiscalYear.right = new FormAttachment(50, -5);
		fiscalYear.setLayoutData(fd_fiscalYear);
		fiscalYear.setText("New Label");

		startDate = new Label(grpFiscal, SWT.NONE);
		FormData fd_startDate = new FormData();
		fd_startDate.left = new FormAttachment(fiscalYear, 0, SWT.LEFT);
		fd_startDate.top = new FormAttachment(lblStartDate, 0, SWT.TOP);
		fd_startDate.right = new FormAttachment(50, -5);
		startDate.setLayoutData(fd_startDate);
		startDate.setText("New Label");

		branch = new Label(grpFiscal, SWT.NONE);
		FormData fd_branch = new FormData();
		fd_branch.top = new FormAttachment(fiscalYear,39);
		fd_branch.left = new FormAttachment(fiscalYear, 0, SWT.LEFT);
		fd_branch.right = new FormAttachment(50, -5);
		branch.setLayoutData(fd_branch);
		branch.setText("New Label");

		amount = new Label(grpFiscal, SWT.NONE);
		FormData fd_amount = new FormData();
		fd_amount.top = new FormAttachment(0, 7);
		fd_amount.left = new FormAttachment(50, 150);
		fd_amount.right = new FormAttachment(lblBaht, -5, SWT.LEFT);
		amount.setLayoutData(fd_amount);
		amount.setText("New Label");
		
		endDate = new Label(grpFiscal, SWT.NONE);
		FormData fd_endDate = new FormData();
		fd_endDate.left = new FormAttachment(amount, 0, SWT.LEFT);
		fd_endDate.bottom = new FormAttachment(lblStartDate, 0, SWT.BOTTOM);
		fd_endDate.right = new FormAttachment(100, -5);
		endDate.setLayoutData(fd_endDate);
		endDate.setText("New Label");

		btnClose.setText("Close");
		FormData fd_btnClose = new FormData();
		fd_btnClose.left = new FormAttachment(100, -65);
		fd_btnClose.bottom = new FormAttachment(100, -10);
		fd_btnClose.right = new FormAttachment(100, -10);
		btnClose.setLayoutData(fd_btnClose);
		// Must run before the fiscal-year row is built, because that row reads the year from
		// `fiscalYearRecord`, which `load` sets.
		load();
		
		treeItemFiscalYear = new TreeItem(tree, SWT.NONE);
		treeItemFiscalYear.setText(0, fiscalYearRecord.getYear());
		// Column 1 holds fund ids. The root row shows -1, the same parent id that top-level funds
		// carry.
		treeItemFiscalYear.setText(1, "-1");
		
		// Added after the first six columns, so it becomes index 6. That is the "remain minus
		// reserve" value set in `fillTreeRowData`.
		TreeColumn trclmnDisplay = new TreeColumn(tree, SWT.RIGHT);
		trclmnDisplay.setWidth(100);
		trclmnDisplay.setText(messages.getString("TableHead.Fund.Display"));
		
		// The data fill needs `treeItemFiscalYear`, so this call must follow its creation.
		fillAllData();
		ConfigGui.setControlProperties(shlViewFiscalYear);
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			shlViewFiscalYear.close();
			}
		});
	}
	private String formatDateToString(Date date) {
	String formatDate = "yyyy-MM-dd";
	String newDate = null;
	// The pattern gives a four-digit year, two-digit month and two-digit day joined by hyphens.
	// `Locale.US` keeps the calendar and digits fixed whatever language `Config` selects.
	SimpleDateFormat sm = new SimpleDateFormat(formatDate, Locale.US);
	newDate = sm.format(date);

	return newDate;
	}
	private void load() {
		fiscalYearRecord  = fundMngWorkFlow.retrieveFiscalRecord(fiscalId);
		// Funds are fetched by the id stored in the retrieved record, not by the constructor
		// argument.
		ArrayList<FundRecord> fundRecords = fundMngWorkFlow.retrieveAllFundRecord(fiscalYearRecord.getFiscalId());
		fundTree = new FundTreeItem();
		fundTreeMap.put(-1,fundTree);
		
		for(int i = 0 ; i < fundRecords.size() ; i++){
			FundTreeItem newFundTreeItem;
			// Level-1 records go directly under the root. Any other record is added under the node
			// stored for its parent fund id. If the parent has not been read yet, the map lookup
			// returns null and the call throws.
			if( fundRecords.get(i).getLevel() == 1) newFundTreeItem = fundTree.addChildItem(fundRecords.get(i));
			else newFundTreeItem = fundTreeMap.get(fundRecords.get(i).getParentFund()).addChildItem(fundRecords.get(i));
			fundTreeMap.put(fundRecords.get(i).getFundId(), newFundTreeItem);			
		}
	}
	private void fillAllData(){
		fillerTreeItem(fundTree);	
		fillSumAmount();	
		fillFiscalYearData();
		treeItemFiscalYear.setExpanded(true);
	}
	private void fillFiscalYearData(){
		// Both dates default to today. They are replaced only when the record has a real fiscal
		// id. For id -1, the year and branch labels keep their placeholder text.
		String startDate = formatDateToString(Calendar.getInstance().getTime());
		String endDate = formatDateToString(Calendar.getInstance().getTime());
		if(fiscalYearRecord.getFiscalId() != -1) {

			startDate = formatDateToString(fiscalYearRecord.getStartDate());
			endDate = formatDateToString(fiscalYearRecord.getEndDate());
			fiscalYear.setText(String.valueOf(fiscalYearRecord.getYear()));
			branch.setText(BranchAndLocation.convertBranchOrLocIdToFullDesc(fiscalYearRecord.getBranchId()+"???"));
		}
		this.startDate.setText(startDate);
		this.endDate.setText(endDate);
	}
	private void fillerTreeItem(FundTreeItem fundTreeItem){
		for(int i = 0 ; i < fundTreeItem.getChildren().size() ; i++){
			// Rows with status 'd' are skipped. The recursion happens only inside this check, so
			// the whole subtree under such a fund is hidden too.
			if(fundTreeItem.getChildren().get(i).getStatus() != 'd'){
				String name = String.valueOf(fundTreeItem.getChildren().get(i).getFundId());
				// The new row is inserted at index 0, so each sibling goes in front of the ones
				// before it. Siblings therefore appear in the reverse of their list order.
				if(fundTreeItem.getChildren().get(i).getParentFund() == -1) treeItemName.put(name,new TreeItem(treeItemFiscalYear, SWT.NONE, 0));
				else {
					String parentName = String.valueOf(fundTreeItem.getChildren().get(i).getParentFund());
					treeItemName.put(name,new TreeItem(treeItemName.get(parentName), SWT.NONE, 0));
				}
				fillTreeRowData(fundTreeItem.getChildren().get(i));
	
				// The recursion runs depth first. A fund's row, and its entry in `treeItemName`,
				// exist before its children look them up.
				if(fundTreeItem.getChildren().get(i).getChildren().size() > 0) fillerTreeItem(fundTreeItem.getChildren().get(i));
				treeItemName.get(name).setExpanded(true);
			}

		}
	}
	private void fillTreeRowData(FundTreeItem fundRecord){
		String name = String.valueOf(fundRecord.getFundId());
		TreeItem item = treeItemName.get(name);
		item.setText(0,fundRecord.getName());
		item.setText(1, Integer.toString(fundRecord.getFundId()));
		item.setText(2, StringOperator.toDecimalString(fundRecord.getAmount(),true));
		item.setText(3, StringOperator.toDecimalString(fundRecord.getPaid(),true));
		item.setText(4, StringOperator.toDecimalString(fundRecord.getReserve(),true));
		item.setText(5, StringOperator.toDecimalString(fundRecord.getRemain(),true));
		// Column 6 shows remain minus reserve. For example, remain 500 and reserve 700 show -200.
		item.setText(6, StringOperator.toDecimalString((fundRecord.getRemain()-fundRecord.getReserve()),true));
		// A row gets the alert background when remain is negative, or when remain minus reserve is
		// negative. In the 500/700 example, 500 − 700 = −200, so the row is marked even though
		// remain itself is positive.
		if(fundRecord.getRemain() < 0 || fundRecord.getRemain() - fundRecord.getReserve() < 0)	 item.setBackground(Config.getTheme().getBgRowAlert());
		else item.setBackground(Config.getTheme().getBgRowPlain());
		
	}
	private void fillSumAmount(){
		double sumAmount = 0 ;
		// Only the root's direct children are summed, without checking their status. Sub-fund
		// amounts are not added in. For example, top-level amounts 1000 and 250 give a header
		// total of 1250.
		for(int i = 0 ; i < fundTree.getChildren().size() ; i++){
			sumAmount += fundTree.getChildren().get(i).getAmount();
		}
		amount.setText(StringOperator.toDecimalString(sumAmount,true));
 
	}
}
