/*
 * Asks, in a modal dialog, whether a transfer goes to the same fund or to a fund picked from the
 * next fiscal year, and returns the answer as a two-element int array. open builds the widgets,
 * runs the SWT event loop until the shell is disposed and then returns result. While the widgets
 * are built, prepareComboFund fills the fund list from the database, using the fiscal year id
 * given to the constructor. The radio listeners keep method and the combo's enabled state in step,
 * and OK turns them into result.
 */
package com.lm.acquisition.fund.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TransferMethodDialog extends Dialog {

	/**
	 * Holds {method, destination fund id}. It stays {-1, -1} on Cancel or when the window is
	 * closed from the title bar.
	 */
	protected int[] result = { -1, -1 };
	protected Shell shlTransferMethod;
	/**
	 * 0 means the same fund and 1 means a fund picked in comboFund. Only the two radio listeners
	 * change it.
	 */
	private int method = 0;
	private int fiscalId;
	/**
	 * Stays -1 unless OK is pressed with method 1 and the combo text resolves to a fund id.
	 */
	private int destFund = -1;
	private Combo comboFund;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param fiscalId
	 */
	public TransferMethodDialog(Shell parent, int fiscalId) {
		super(parent);
		setText("Transfer Method");
		this.fiscalId = fiscalId;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public int[] open() {
		createContents();
		shlTransferMethod.open();
		shlTransferMethod.layout();
		Display display = getParent().getDisplay();
		while (!shlTransferMethod.isDisposed()) {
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

		// Only the two radio labels come from this bundle, looked up in the configured language
		// and country.
		ResourceBundle messages = ResourceBundle.getBundle("com.lm.acquisition.fund.message.AcquisitionFundResources", //$NON-NLS-1$
				new Locale(Config.getLanguage(), Config.getCountry()));

		shlTransferMethod = new Shell(getParent(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		shlTransferMethod.setSize(452, 133);
		shlTransferMethod.setText("Transfer Method");
		shlTransferMethod.setLayout(new FormLayout());

		Button btnSameFund = new Button(shlTransferMethod, SWT.RADIO);
		FormData fd_btnSameFund = new FormData();
		fd_btnSameFund.top = new FormAttachment(0, 7);
		fd_btnSameFund.left = new FormAttachment(0, 10);
		btnSameFund.setLayoutData(fd_btnSameFund);
		btnSameFund.setText(messages.getString("TransferToSameFund"));
		btnSameFund.setSelection(true);

		Button btnNextYearFund = new Button(shlTransferMethod, SWT.RADIO);
		FormData fd_btnNextYearFund = new FormData();
		fd_btnNextYearFund.top = new FormAttachment(btnSameFund, 29, SWT.TOP);
		fd_btnNextYearFund.left = new FormAttachment(btnSameFund, 0, SWT.LEFT);
		btnNextYearFund.setLayoutData(fd_btnNextYearFund);
		btnNextYearFund.setText(messages.getString("TransferToFund"));

		comboFund = new Combo(shlTransferMethod, SWT.READ_ONLY);
		FormData fd_comboFund = new FormData();
		fd_comboFund.top = new FormAttachment(btnNextYearFund, -2, SWT.TOP);
		fd_comboFund.bottom = new FormAttachment(btnNextYearFund, 22, SWT.TOP);
		fd_comboFund.left = new FormAttachment(btnNextYearFund, 5);
		comboFund.setLayoutData(fd_comboFund);
		prepareComboFund();
		// Disabled to match the same-fund radio, which starts selected.
		comboFund.setEnabled(false);

		Button btnOk = new Button(shlTransferMethod, SWT.NONE);
		FormData fd_btnOk = new FormData();
		fd_btnOk.top = new FormAttachment(100, -29);
		fd_btnOk.bottom = new FormAttachment(100, -5);
		fd_btnOk.right = new FormAttachment(50, -5);
		btnOk.setLayoutData(fd_btnOk);
		btnOk.setText("OK");

		Button btnCancel = new Button(shlTransferMethod, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.left = new FormAttachment(50, 0);
		fd_btnCancel.top = new FormAttachment(btnOk, 0, SWT.TOP);
		fd_btnCancel.bottom = new FormAttachment(btnOk, 0, SWT.BOTTOM);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		ConfigGui.setControlProperties(shlTransferMethod);

		// LISTENERS
		btnSameFund.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				comboFund.setEnabled(false);
				method = 0;
			}
		});

		btnNextYearFund.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				comboFund.setEnabled(true);
				method = 1;
			}
		});

		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (method == 1) {
					// prepareComboFund stores each fund id under its display name. With no item
					// selected the lookup gives null, and OK returns without closing the dialog.
					Object fundData = comboFund.getData(comboFund.getText());
					if (fundData == null) {
						return;
					}
					destFund = Integer.parseInt(fundData.toString());
				}
				// For example, a listed fund with id 42 gives {1, 42}, while the same-fund option
				// gives {0, -1}.
				result = new int[] { method, destFund };
				shlTransferMethod.close();
			}
		});

		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shlTransferMethod.close();
			}
		});
	}

	/**
	 * Runs two queries. The first reads the year of fiscalId. The second reads the funds of that
	 * year plus one that share fiscalId's branch and whose status is neither 'd' nor 'x'. A
	 * failing query is logged, and the combo keeps whatever items it already has.
	 */
	public void prepareComboFund() {
		DbParam db = DbConfig.getInstance();

		ResultSet rs = null;
		String sql;
		int year = 0;
		sql = "SELECT YEAR FROM " + Config.getSchema()
				+ ".FISCAL_YEAR WHERE FISCALID = " + fiscalId;
		try {
			rs = db.retrieveResultSet(sql);

			// the funds listed belong to the fiscal year following this one
			while (rs.next()) {
				// With several rows the last one wins. With no row, or after a failed query, year
				// stays 0, and the second query then looks for year '0'.
				year = Integer.valueOf(rs.getString("YEAR")) + 1;
			}
		} catch (Exception ex) {
			Logger.getLogger(Class.class).error("Can't retrieve fund record", ex);

		} finally {
			db.releaseStatement(rs);
		}

		sql = "SELECT fd.FUNDID, fd.NAME FROM " + Config.getSchema() + ".FUND fd " + "JOIN " + Config.getSchema()
				+ ".FISCAL_YEAR fy " + "ON fd.FISCALID = fy.FISCALID "
				+ "WHERE fd.STATUS NOT IN('" + 'd' + "', '"
				+ 'x' + "') AND fy.YEAR = '" + year
				+ "' AND fy.BRANCHID = (SELECT BRANCHID FROM " + Config.getSchema() + ".FISCAL_YEAR WHERE FISCALID = "
				+ fiscalId + ")";

		try {
			rs = db.retrieveResultSet(sql);

			while (rs.next()) {
				String fundNameYear = rs.getString("NAME");
				comboFund.add(fundNameYear);
				// Two funds with the same name both appear in the list, but both map to the id of
				// the later row.
				comboFund.setData(fundNameYear, rs.getInt("FUNDID"));
			}
		} catch (Exception ex) {
			Logger.getLogger(Class.class).error("Can't retrieve fund record", ex);

		} finally {
			db.releaseStatement(rs);
		}

		// Preselects the first fund. On an empty combo the out-of-range index is ignored.
		comboFund.select(0);
	}

}
