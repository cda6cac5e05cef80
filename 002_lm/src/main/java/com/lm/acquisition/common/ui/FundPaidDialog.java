/*
 * Shows a modal dialog with the fund tree for the fiscal year and branch of one purchase order.
 * Each fund's paid figure is replaced by the sum of amounts booked to that fund on the order's
 * non-deleted orders. open builds the widgets first, then loads the data into the
 * FundTreeComposite, centers and shows the shell, and blocks in the SWT event loop until the shell
 * is disposed. If no matching fiscal year is found, only the tree's unnamed root row is shown.
 */
package com.lm.acquisition.common.ui;

import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.fund.FundManagementWorkFlow;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.DialogOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FundPaidDialog extends Dialog {

    protected Object result;
    protected Shell shlFundPaid;
    /**
     * Built in paid-view mode, which hides the amount, reserve, remain, and display columns and
     * leaves name and paid visible.
     */
    private FundTreeComposite fundComposite;


    public FundPaidDialog(Shell parent) {
        super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        setText("SWT Dialog");
    }

    /**
     * createContents must run before load, because load writes into the composite that
     * createContents builds. The call does not return until the dialog is closed.
     */
    public Object open(int poId) {
        createContents();
        load(poId);
        DialogOperator.placeDialogInCenter(getParent(), shlFundPaid);
        shlFundPaid.open();
        shlFundPaid.layout();
        Display display = getParent().getDisplay();
        // Standard SWT modal loop: it dispatches events and sleeps when idle, until the shell is
        // disposed.
        while (!shlFundPaid.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        return result;
    }


    private void createContents() {
        shlFundPaid = new Shell(getParent(), getStyle());
        shlFundPaid.setSize(500, 500);
        shlFundPaid.setText("Fund Expenditure (THB)");
        shlFundPaid.setLayout(new FormLayout());

        fundComposite = new FundTreeComposite(shlFundPaid, SWT.NONE, FundTreeComposite.MODE_VIEWPAID);
        FormData fd_fundComposite = new FormData();
        // The tree fills the shell with a 5-pixel margin on every side.
        fd_fundComposite.top = new FormAttachment(0, 5);
        fd_fundComposite.bottom = new FormAttachment(100, -5);
        fd_fundComposite.left = new FormAttachment(0, 5);
        fd_fundComposite.right = new FormAttachment(100, -5);
        fundComposite.setLayoutData(fd_fundComposite);
        ConfigGui.setControlProperties(shlFundPaid);
    }

    /**
     * Looks up the fiscal year from the order's year and branch, keeping the first non-deleted
     * match. It then loads all funds of that year and overwrites their paid values with this
     * order's booked amounts.
     */
    private void load(int poId) {
        DbParam db = DbConfig.getInstance();
        AcqPORecord poRecord = OrderOperator.loadPO(poId, 1);

        String sql = new StringBuilder().append("SELECT FISCALID FROM ").append(Config.getSchema()).append(".FISCAL_YEAR WHERE YEAR = '").append(poRecord.getPOYear()).append("' AND BRANCHID = '").append(poRecord.getBranchID()).append("' AND STATUS != 'd'").toString();
        ResultSet rs = null;
        // Stays -1 if no row matches or the query fails, and in that case no funds are loaded.
        int fiscalId = -1;
        try {
            rs = db.retrieveResultSet(sql);
            if (rs.next()) {
                fiscalId = rs.getInt(1);
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error(new StringBuilder().append("ERROR Load FiscalID, sql:").append(sql).toString(), e);
        } finally {
            db.releaseStatement(rs);
        }

        if (fiscalId != -1) {
            ArrayList<FundRecord> fundRecords = new FundManagementWorkFlow().retrieveAllFundRecord(fiscalId);
            // Reset so that funds with nothing booked on this order show zero rather than their
            // stored paid value.
            for (int i = 0; i < fundRecords.size(); i++) {
                fundRecords.get(i).setPaid(0);
            }

            // Totals ORDERLOC_FUND.AMOUNT per fund over all order locations of the order's orders
            // that are not deleted.
            sql = new StringBuilder().append("select orf.FUNDID,sum(orf.AMOUNT) FUND from ").append(Config.getSchema()).append(".ORDERLOC_FUND orf join ").append(Config.getSchema()).append(".ORDERLOC orl on orf.ORDERLOCID = orl.ORDERLOCID").append(" join ").append(Config.getSchema()).append(".ORDER ord on orl.ORDERID = ord.ORDERID").append(" where ord.POID = ").append(poId).append(" AND ord.STATUS != 'd'").append(" group by orf.FUNDID").append(" ORDER BY orf.FUNDID").toString();

            try {
                rs = db.retrieveResultSet(sql);
                while (rs.next()) {
                    int fundId = rs.getInt(1);
                    double paid = rs.getDouble(2);
                    // Fund ids returned by the query that are not among the fiscal year's funds
                    // are ignored.
                    for (int i = 0; i < fundRecords.size(); i++) {
                        if (fundRecords.get(i).getFundId() == fundId) {
                            fundRecords.get(i).setPaid(paid);
                            break;
                        }
                    }
                }
            } catch (SQLException e) {
                Logger.getLogger(getClass()).error(new StringBuilder().append("ERROR Load Fund Usage, sql:").append(sql).toString(), e);
            } finally {
                db.releaseStatement(rs);
            }

            // The root row is labelled with the order's year and branch id, joined by " - ".
            fundComposite.createEmptyFundStructure(fundRecords);
            fundComposite.fillFundData(new StringBuilder().append(poRecord.getPOYear()).append(" - ").append(poRecord.getBranchID()).toString());
        }
    }
}
