/*
 * Supplies cell editors for an invoice-processing table and turns edits of the receive column into
 * receive numbers kept in the shared ProcessInvoiceSession. Each editor's Text refuses non-digit
 * input while typing. When the editor is disposed, its final text is checked against the
 * processing record for that row. The number is then either stored in the session or replaced by
 * the one already stored.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.ProcessInvoiceSession;
import com.lm.acquisition.common.record.ProcessInvoiceRecord;
import com.lm.common.lmoperator.BasicTableEditingControlFactory;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

// A class of each processing cell controller
class InvTableEditing extends BasicTableEditingControlFactory {
    private final int FULLPRICE = 4, DISCOUNT = 5, NETPRICE = 6;
    private final int RECEIVE = 7; //number of receive.
    
    private ProcessInvoiceSession session;

    @SuppressWarnings("unused")
	private InvTableEditing() {
    	super();
    }

    /**
     * The session must be non-null, because every cell editor's dispose listener reads from it.
     */
    public InvTableEditing(ProcessInvoiceSession session) {
    	this();
    	this.session = session;
    }
    
    @Override
    public Text createText(Table table, int style, 
			int row, int col) {
    	// Copied into finals so the listeners can use them; the row indexes both
    	// session.getProcessing() and session.getReceiveNumbers(), so both lists must follow the
    	// table's row order.
    	final int myCol = col;
    	final int myRow = row;
    	
		Text text = super.createText(table, style, row, col);
	    // only digits may be typed into the cell
	    text.addVerifyListener(new VerifyListener() {
	        @Override
	        public void verifyText(VerifyEvent e) {
	            String s = StringOperator.getTextVerify(text.getText(), e);
	            // Setting doit to false cancels the keystroke or paste, so the cell may be empty
	            // but never holds a non-digit.
	            e.doit = s.length() == 0 || s.matches("\\d+");
	        }
	    });
	    
	    text.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				String s = text.getText();
				ProcessInvoiceRecord pr =
					session.getProcessing().get(myRow);
				switch(myCol) {
				case RECEIVE:
				    // A multi-fund record always reverts to its stored number and shows an error,
				    // whatever was typed, while an empty cell on a single-fund record reverts
				    // silently; typing 12 on a single-fund row instead stores 12 and redisplays
				    // it.
				    if (s.length() == 0 || !pr.isSingleFund()) {
				    	text.setText(String.valueOf(
				    			session.getReceiveNumbers().get(myRow)));
				    	if (!pr.isSingleFund()) {
				    		Messenger.error(Display.getCurrent()
				    				.getActiveShell(), 
				    				"Cannot partial receive order with multi-fund use.");
				    	}
				    } else if (s.matches("\\d+")) {
					    // Integer.parseInt throws NumberFormatException for digit strings past int
					    // range, e.g. "3000000000".
					    // Such values are not stored, and the cell goes back to the stored number.
					    try {
					    	session.setReceiveNumber(myRow, Integer.parseInt(s));
					    } catch (NumberFormatException nfe) {
					    	// keep the receive number already in the session
					    }
					    text.setText(String.valueOf(
					    		session.getReceiveNumbers().get(myRow)));
				    }
					break;
				}
			}
	    });
	    
	    return text;
    }
}
