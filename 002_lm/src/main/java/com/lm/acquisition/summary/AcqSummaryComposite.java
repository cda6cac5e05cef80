package com.lm.acquisition.summary;

import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.FiscalYearRecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.fund.FundManagementWorkFlow;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.StringOperator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The Class AcqSummaryComposite.
 */
public class AcqSummaryComposite extends Composite {
	
	/** The cmb fiscal year. */
	private Combo cmbFiscalYear;
	
	/** The table. */
	private Table table;
	
	/** The button view post. */
	private Button btnViewPost;
	
	/** Reads the fiscal years and their funds as the fund window does. */
	private FundManagementWorkFlow fundMngWorkFlow = new FundManagementWorkFlow();
	
	/**
	 * Create the composite.
	 *
	 * @param parent the parent
	 * @param style the style
	 */
	public AcqSummaryComposite(Composite parent, int style) {
		super(parent, style);
		// FormAttachment(0, n) is n px from the top or left edge, and FormAttachment(100, -n) is n
		// px from the bottom or right edge.
		setLayout(new FormLayout());
		
		Label lblFiscalYear = new Label(this, SWT.NONE);
		FormData fd_lblFiscalYear = new FormData();
		fd_lblFiscalYear.top = new FormAttachment(0, 7);
		fd_lblFiscalYear.bottom = new FormAttachment(0, 29);
		fd_lblFiscalYear.left = new FormAttachment(0, 5);
		fd_lblFiscalYear.right = new FormAttachment(0, 75);
		lblFiscalYear.setLayoutData(fd_lblFiscalYear);
		lblFiscalYear.setText("Fiscal Year:");
		
		cmbFiscalYear = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		cmbFiscalYear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				loadFund();
			}
		});
		FormData fd_cmbFiscalYear = new FormData();
		fd_cmbFiscalYear.top = new FormAttachment(0, 5);
		fd_cmbFiscalYear.bottom = new FormAttachment(0, 29);
		fd_cmbFiscalYear.left = new FormAttachment(lblFiscalYear, 5, SWT.RIGHT);
		// The left and right edges are both offsets from the label's right edge, so the combo is
		// 150 px wide (155 - 5), room for "year - branch".
		fd_cmbFiscalYear.right = new FormAttachment(lblFiscalYear, 155, SWT.RIGHT);
		cmbFiscalYear.setLayoutData(fd_cmbFiscalYear);
		
		btnViewPost = new Button(this, SWT.NONE);
		btnViewPost.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				done(viewAndPost());
			}
		});
		FormData fd_btnViewPost = new FormData();
		fd_btnViewPost.top = new FormAttachment(0, 5);
		fd_btnViewPost.bottom = new FormAttachment(0, 29);
		// Pinned to the right edge and 80 px wide (-85 to -5), so it stays in the corner when the
		// composite is resized.
		fd_btnViewPost.left = new FormAttachment(100, -85);
		fd_btnViewPost.right = new FormAttachment(100, -5);
		btnViewPost.setLayoutData(fd_btnViewPost);
		btnViewPost.setText("View Post");
		
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.right = new FormAttachment(100, -5);
		// The table starts 5 px below the combo and grows with the composite on the other three
		// sides.
		fd_table.top = new FormAttachment(cmbFiscalYear, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tblclmnFund = new TableColumn(table, SWT.NONE);
		tblclmnFund.setWidth(150);
		tblclmnFund.setText("Fund");
		
		TableColumn tblclmnFundId = new TableColumn(table, SWT.NONE);
		// Column 1 holds the fund id but is kept hidden by zero width and no resizing; code that
		// reads text by index must still count it.
		tblclmnFundId.setWidth(0);
		tblclmnFundId.setText("Fund Id");
		tblclmnFundId.setResizable(false);
		
		TableColumn tblclmnTotal = new TableColumn(table, SWT.NONE);
		tblclmnTotal.setWidth(100);
		tblclmnTotal.setText("Total");
		
		TableColumn tblclmnEncumbrance = new TableColumn(table, SWT.NONE);
		tblclmnEncumbrance.setWidth(100);
		tblclmnEncumbrance.setText("Reserve");
		
		TableColumn tblclmnPaid = new TableColumn(table, SWT.NONE);
		tblclmnPaid.setWidth(100);
		tblclmnPaid.setText("Paid");
		
		TableColumn tblclmnDisplay = new TableColumn(table, SWT.NONE);
		tblclmnDisplay.setWidth(100);
		tblclmnDisplay.setText("Remain");
		initial();
	}
	
	/**
	 * Done.
	 *
	 * @param viewAndPost the view and post
	 */
	protected void done(ArrayList<AcqPORecord> viewAndPost) {
		// A null result leaves the current rows untouched. Only a non-null list (Finish) reloads
		// the funds of the year; its entries are not read here.
		if(viewAndPost != null) {
			loadFund();
		}
		
	}

	/**
	 * Initial.
	 */
	private void initial() {
		// This sets the base table colour. updateUI then overrides it for every cell.
		table.setBackground(Config.getTheme().getBgRowPlain());
		// The fiscal years of the fund window, newest first, shown as "year - branch" (as the fund
		// window's copy combo names them); each item's data is its record.
		for (FiscalYearRecord fiscal : fundMngWorkFlow.retrieveAllFiscalRecord()) {
			String item = fiscal.getYear() + " - " + fiscal.getBranchId();
			cmbFiscalYear.add(item);
			cmbFiscalYear.setData(item, fiscal);
		}
		cmbFiscalYear.select(0);
		loadFund();
	}
	
	/**
	 * The funds of the chosen fiscal year with the amounts the fund window shows.
	 */
	private void loadFund() {
		table.removeAll();
		FiscalYearRecord fiscal = (FiscalYearRecord) cmbFiscalYear.getData(cmbFiscalYear.getText());
		if (fiscal == null) {
			return;
		}
		for (FundRecord fund : fundMngWorkFlow.retrieveAllFundRecord(fiscal.getFiscalId())) {
			new TableItem(table, SWT.NONE).setText(new String[] { fund.getName(), String.valueOf(fund.getFundId()),
					StringOperator.toDecimalString(fund.getAmount(), true), StringOperator.toDecimalString(fund.getReserve(), true),
					StringOperator.toDecimalString(fund.getPaid(), true), StringOperator.toDecimalString(fund.getRemain(), true) });
		}
		// Runs after the refill, because the new TableItems start with the table's default
		// backgrounds.
		updateUI();
	}
	
	/**
	 * Update ui.
	 */
	private void updateUI() {
		int x = table.getItemCount();
		int col = table.getColumnCount();
		for(int i = 0; i < x; i++){
			TableItem ti = table.getItem(i);
			for(int j = 0; j < col; j++) {
				// Any cell starting with '-' gets the alert colour, e.g. Remain "-3,120.00". This
				// test comes first, so a negative Reserve is never treated as a warning. Otherwise
				// a column 3 (Reserve) value above zero after commas are removed, e.g. "1,000.00"
				// -> 1000.0, gets the warn colour. Column 3 must therefore hold a number: an empty
				// or non-numeric cell there throws NumberFormatException.
				if(ti.getText(j).length() > 0 && ti.getText(j).charAt(0) == '-'){
					ti.setBackground(j, Config.getTheme().getBgRowAlert());
					
				} else if(j == 3 && Double.parseDouble(ti.getText(j).replaceAll(",", "")) > 0) {
						table.getItem(i).setBackground(j, Config.getTheme().getBgTextWarn());
				} else {
					table.getItem(i).setBackground(j, Config.getTheme().getBgRowSelectable() );
				}
			}
		}
		table.deselect(0);
	}
	
	/**
	 * Check subclass.
	 *
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * View and post.
	 *
	 * @return the array list
	 */
	private ArrayList<AcqPORecord> viewAndPost() {
		
		
		// The POs of the chosen year and branch (all but the deleted ones) with their order lines
		// and the funds these take from.
		ArrayList<AcqPORecord> POList = new ArrayList<AcqPORecord>();
		FiscalYearRecord fiscal = (FiscalYearRecord) cmbFiscalYear.getData(cmbFiscalYear.getText());
		if (fiscal != null) {
			POList = OrderOperator.loadPOList(OrderOperator.PO_STATUS + ",'f'", fiscal.getYear(), 5, fiscal.getBranchId());
		}
		
		// SWT.APPLICATION_MODAL blocks input to the other windows of the application while the
		// dialog is open.
		ViewPostDialog dialog = new ViewPostDialog(getShell(), SWT.APPLICATION_MODAL|SWT.TITLE|SWT.CLOSE);
		
		return dialog.open(POList);
		
	}
}
