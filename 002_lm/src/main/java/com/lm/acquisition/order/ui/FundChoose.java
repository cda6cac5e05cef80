/*
 * Modal dialog that lets the user pick one fund and an amount to charge to it, returning the
 * choice as an AcqOrderLocFundRecord. open stores the suggested amount, builds the controls, fills
 * the combo from fundList in list order, reads two configuration limits and loops until the shell
 * is disposed. OK checks the amount against the chosen fund. It refuses amounts that push the
 * fund's reserve past its amount plus the allowed excess, and warns when the remaining free
 * balance falls below a percentage of the fund amount. Otherwise it adds the amount to that fund's
 * reserve in the shared list. Cancel and a refused amount both return a record whose fund id is
 * -1.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.record.AcqOrderLocFundRecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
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

public class FundChoose extends Dialog {
    private ResourceBundle messages = ResourceBundle.getBundle("com.lm.acquisition.order.message.OrderResourceBundle", new Locale(Config.getLanguage(), Config.getCountry()));
    protected Shell shlFundChoose;
    private Label lblAmount;
    private Button btnCancel;
    private Button btnOk;
    private Combo cmbFund;
    private Text txtAmount;
    /**
     * The returned record; filled in by an accepted OK, and given fund id -1 by Cancel or an
     * over-fund refusal.
     */
    private AcqOrderLocFundRecord orderLocFund = new AcqOrderLocFundRecord();
    private ArrayList<FundRecord> fundList;
    /**
     * Extra amount a fund may be reserved beyond its own amount, read from configuration each time
     * the dialog opens.
     */
    private double exceedFund = 0;
    /**
     * Percentage of a fund's amount; a free balance below it triggers a warning but not a refusal.
     */
    private int lowerBoundReserve = 0;
    private double suggestAmount = 0.0;

    /**
     * Create the dialog.
     * @param parent
     * @param fundList
     */
    public FundChoose(Shell parent, ArrayList<FundRecord> fundList) {
        super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
        setText("Fund Choose");
        this.fundList = fundList;
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public AcqOrderLocFundRecord open(double suggestAmount) {
        // Must be set before createContents, which writes it into the amount field.
        this.suggestAmount = suggestAmount;
        Display display = Display.getDefault();
        createContents();
        // Runs after createContents because it fills the combo built there.
        loadFund();
        exceedFund = Double.parseDouble(LmConfig.getValue(19));
        lowerBoundReserve = Integer.parseInt(LmConfig.getValue(20));
        shlFundChoose.open();
        shlFundChoose.layout();
        while (!shlFundChoose.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return orderLocFund;
    }

    /**
     * Create contents of the dialog.
     */
    protected void createContents() {
        shlFundChoose = new Shell(getParent(), getStyle());
        shlFundChoose.setSize(280, 170);
        shlFundChoose.setText(getText());
        shlFundChoose.setLayout(new FormLayout());
        Composite composite = new Composite(shlFundChoose, SWT.NONE);
        composite.setLayout(new FormLayout());
        FormData fd_composite = new FormData();
        fd_composite.top = new FormAttachment(0);
        fd_composite.left = new FormAttachment(0);
        fd_composite.right = new FormAttachment(100);
        fd_composite.bottom = new FormAttachment(100);
        composite.setLayoutData(fd_composite);
        Label lblFund = new Label(composite, SWT.NONE);
        FormData fd_lblFund = new FormData();
        fd_lblFund.top = new FormAttachment(0, 13);
        fd_lblFund.left = new FormAttachment(0, 5);
        lblFund.setLayoutData(fd_lblFund);
        lblFund.setText(messages.getString("Label.Fund"));
        lblAmount = new Label(composite, SWT.NONE);
        FormData fd_lblAmount = new FormData();
        fd_lblAmount.top = new FormAttachment(lblFund, 14);
        fd_lblAmount.left = new FormAttachment(lblFund, 0, SWT.LEFT);
        lblAmount.setLayoutData(fd_lblAmount);
        lblAmount.setText(messages.getString("Label.Amount"));
        btnCancel = new Button(composite, SWT.NONE);
        FormData fd_btnCancel = new FormData();
        btnCancel.setLayoutData(fd_btnCancel);
        btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                orderLocFund.setFundId(-1);
                shlFundChoose.close();
            }
        });
        btnCancel.setText("Cancel");
        btnOk = new Button(composite, SWT.NONE);
        FormData fd_btnOk = new FormData();
        fd_btnOk.top = new FormAttachment(btnCancel, 0, SWT.TOP);
        fd_btnOk.right = new FormAttachment(btnCancel, -6);
        btnOk.setLayoutData(fd_btnOk);
        btnOk.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Nothing happens until a fund is selected in the combo.
                if (cmbFund.getSelectionIndex() != -1) {
                    try {
                        // The typed amount is rounded through StringOperator's decimal formatting
                        // and parsed back; non-numeric input throws, is caught below, and leaves
                        // the dialog open with no message.
                        double amount = Double.parseDouble(StringOperator.toDecimalString(Double.parseDouble(txtAmount.getText()),
                                false));
                        if (amount > 0) {
                            // The id comes from the data stored under the combo item's label in
                            // loadFund, while the name is read by index, which lines up because
                            // items were added in fundList order.
                            int fundId = Integer.parseInt(cmbFund.getData(cmbFund.getText()).toString());
                            String name = fundList.get(cmbFund.getSelectionIndex()).getName();
                            for (int i = 0; i < fundList.size(); i++) {
                                FundRecord fundRecord = fundList.get(i);
                                if (fundRecord.getFundId() == fundId) {
                                    // Free balance after this order is remain minus existing
                                    // reserve minus the new amount, e.g. remain 500, reserve 100
                                    // and amount 300 give 100.
                                    Double freebalance = Double.parseDouble(StringOperator.toDecimalString(fundRecord.getRemain()
                                            - (fundRecord.getReserve() + amount), false));
                                    Double lowerBoundValue = (fundRecord.getAmount() * lowerBoundReserve) / 100.0;
                                    // Refusal rule, e.g. amount 1000, reserve 900 and excess 50:
                                    // adding 200 gives 1100, which exceeds 1050, so an error is
                                    // shown and fund id -1 is returned when the dialog closes.
                                    if ((fundRecord.getReserve() + amount) > (fundRecord.getAmount() + exceedFund)) {
                                        Messenger.error(getParent(), messages.getString("Error.OverFund").replaceFirst("$",
                                                StringOperator.toDecimalString(exceedFund, true)));
                                        orderLocFund.setFundId(-1);
                                        break;
                                    }
                                    // With a 20 percent bound on a fund amount of 1000 the
                                    // threshold is 200, so a free balance of 100 only warns and
                                    // the amount is still accepted.
                                    if (freebalance < lowerBoundValue) {
                                        Messenger.warn(getParent(), messages.getString("Warn.LowerBoundFund").replaceFirst("$",
                                                LmConfig.getValue(20)));
                                    }
                                    // Changes the FundRecord held in the list passed to the
                                    // constructor, so anything reading that list afterwards sees
                                    // the raised reserve.
                                    fundRecord.setReserve(Double.parseDouble(StringOperator.toDecimalString(fundRecord.getReserve() + amount, false)));
                                    orderLocFund.setOrderLocId(-1);
                                    orderLocFund.setFundId(fundId);
                                    orderLocFund.setAmount(amount);
                                    orderLocFund.setName(name);
                                    break;
                                }
                            }
                        } else {
                            // Zero or negative amounts keep the dialog open for another try.
                            Messenger.warn(getParent(), messages.getString("Warn.FundFormat"));
                            return;
                        }
                    } catch (Exception e2) {
                        return;
                    }
                    // Reached after the fund loop whether the amount was accepted or refused as
                    // over-fund, so both outcomes close the dialog.
                    shlFundChoose.close();
                }
            }
        });
        btnOk.setText("OK");
        cmbFund = new Combo(composite, SWT.READ_ONLY);
        fd_btnCancel.right = new FormAttachment(cmbFund, 0, SWT.RIGHT);
        FormData fd_cmbFund = new FormData();
        fd_cmbFund.left = new FormAttachment(lblFund, 24);
        fd_cmbFund.top = new FormAttachment(0, 10);
        cmbFund.setLayoutData(fd_cmbFund);
        txtAmount = new Text(composite, SWT.BORDER);
        fd_btnCancel.top = new FormAttachment(txtAmount, 16);
        // Replaced further down by the suggested amount.
        txtAmount.setText("0");
        fd_cmbFund.right = new FormAttachment(txtAmount, 0, SWT.RIGHT);
        FormData fd_txtAmount = new FormData();
        fd_txtAmount.top = new FormAttachment(cmbFund, 6);
        cmbFund.setText("Please Select");
        fd_txtAmount.right = new FormAttachment(lblAmount, 209, SWT.RIGHT);
        fd_txtAmount.left = new FormAttachment(lblAmount, 6);
        txtAmount.setLayoutData(fd_txtAmount);
        txtAmount.setText(StringOperator.toDecimalString(suggestAmount, false));
        ConfigGui.setControlProperties(shlFundChoose);
    }

    private void loadFund() {
        for (int i = 0; i < fundList.size(); i++) {
            // Each entry shows id, name and free balance (remain minus reserve), the balance
            // formatted by StringOperator.
            String item = fundList.get(i).getFundId() + " - " + fundList.get(i).getName() + " ("
                    + StringOperator.toDecimalString((fundList.get(i).getRemain() - fundList.get(i).getReserve()),
                    true) + ")";
            cmbFund.add(item);
            // The fund id is stored under the label string so OK can read it back from the combo's
            // current text.
            cmbFund.setData(item, fundList.get(i).getFundId());
        }
    }
}
