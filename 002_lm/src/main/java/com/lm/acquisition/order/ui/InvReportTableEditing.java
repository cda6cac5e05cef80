/*
 * Cell-editor factory for an invoice report table: it adds per-column input checks to the base
 * factory's text editors and, when an editor is disposed, reads its text back for that row's
 * order. Rows index the ProcessInvoiceRecord list passed to the constructor, so the table's row
 * order must match that list. The note column accepts free text and is stored as the order's note,
 * the invoice price column accepts a decimal, and the other columns accept digits only.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.ProcessInvoiceRecord;
import com.lm.common.lmoperator.BasicTableEditingControlFactory;
import com.lm.common.lmoperator.text.StringOperator;

import java.util.ArrayList;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

class InvReportTableEditing extends BasicTableEditingControlFactory {

    private final int COPY = 2;
    private final int NETPRICE = 4;
    private final int INVPRICE = 5;
    private final int NOTE = 6;
    private ArrayList<ProcessInvoiceRecord> receiveInvoice;

    private InvReportTableEditing() {
        super();
    }

    /**
     * The list is held by reference, and every editor created later reads its row from it when the
     * editor closes.
     */
    public InvReportTableEditing(ArrayList<ProcessInvoiceRecord> processInvoice) {
        this();
        this.receiveInvoice = processInvoice;
    }

    @Override
    public Text createText(Table table, int style, final int row, final int column) {
        final Text text = super.createText(table, style, row, column);
        final int myCol = column;
        final int myRow = row;
        text.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                String newText = StringOperator.getTextVerify(text.getText(), e);
                // Only digits may be typed, plus one decimal point in the invoice price, and an
                // empty result is allowed so a cell can be cleared. The note accepts any text.
                e.doit = (myCol==NOTE || newText.length()==0)?true:newText.matches(myCol==INVPRICE?"\\d+\\.?\\d*":"\\d+");
            }
        });
        text.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {
                // The edit is taken when the text widget is disposed, so the final value is read
                // here rather than on each keystroke.
                String receive = text.getText();
                AcqOrderRecord order = receiveInvoice.get(myRow).getOrder();
                switch(myCol) {
                    case INVPRICE:
                        double netPrice=order.getNet_Price();
                        // The invoice price defaults to the order's net price and is replaced only
                        // by text that matches the decimal pattern.
                        double invPrice=netPrice;
                        if(receive.matches("\\d+\\.?\\d*")){
                            invPrice=Double.parseDouble(receive);
                            int hasSingleFund=order.hasSingleFund();
                        }
                        break;
                    case NOTE:
                        order.setNote(receive);
                        break;
                }
            }
        });
        return text;
    }
}
