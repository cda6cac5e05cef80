/*
 * Turns a record ID typed by the user into a search expression with strategy RECORDID, and loads
 * such an expression back into the view. createSearchComposite builds the RecordIDComposite and
 * wires its listeners, and pressing Enter in the field hands this controller to the search action,
 * which can then call getCriteria. getCriteria and setCriteria both parse the ID as a long, reject
 * negatives, and store the value in the inherited expr. They also set correctInnerExpression, so
 * getCriteria can still answer after the view is disposed.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.generalsearch.IActionSearch;
import com.lm.common.generalsearch.IGeneralSearchConfig;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.ISubController;
import com.lm.common.generalsearch.impl.SubController;
import com.lm.common.generalsearch.impl.common.SearchExpression;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;

public class RecordIDController extends SubController {

	RecordIDComposite recordIDComp;

	/**
	 * Constructor
	 * @param initialRecordType
	 */
	public RecordIDController(char initialRecordType, IGeneralSearchConfig gsConfig) {
		super(initialRecordType, gsConfig);

		expr.setStrategy("RECORDID");
	}

	@Override
	public Composite createSearchComposite(Composite parent, int style) {
	
		// Listeners are added only when a new composite is built, so calling this again while the
		// view is live does not attach them twice.
		if (recordIDComp == null || recordIDComp.isDisposed()) {
			recordIDComp = new RecordIDComposite(parent, style);
			setListener();
		}
		refreshInnerData();
		
		return recordIDComp;
	}
	
	@Override
	public void dispose() {
	
		if (recordIDComp != null && !recordIDComp.isDisposed()) {
			recordIDComp.dispose();
		}	
	}

	/**
	 * Set Listener to this view.
	 */
	public void setListener() {
		
		if (recordIDComp == null || recordIDComp.isDisposed()) {
			return;
		}
		
		recordIDComp.recordIDText.addVerifyListener(new VerifyInteger());
		recordIDComp.recordIDText.addFocusListener(new FocusSelectAllText());
		
		// Inside the KeyAdapter, this would mean the adapter, so the controller is captured here
		// to pass to doSearch.
		final ISubController thisController = this;
		recordIDComp.recordIDText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				if (arg0.character == SWT.CR) {
					if (actionSearch != null) {
						actionSearch.doSearch(thisController);
						// Selecting the whole ID after a search lets the next typed ID replace it.
						recordIDComp.recordIDText.selectAll();
					}	
				}
			}
		});
	}
	
	@Override
	public void clearCriteria() {
		
		// Clear inner data and criteria.
		expr.setValueSearch("");
		if (recordIDComp != null && !recordIDComp.isDisposed()) {
			recordIDComp.recordIDText.setText("");
			recordIDComp.recordIDText.forceFocus();
		}
		// With the flag false, getCriteria returns null whenever no live view exists, until
		// setCriteria succeeds again.
		correctInnerExpression=false;
	}

	@Override
	public void setLanguage(ResourceBundle lang) {
		// Nothing need to do.
	
	}
	
	@Override
	public void refreshInnerData() {
		// Nothing need to do.
	}

	@Override
	public ISearchExpression getCriteria() {

		// is no children composite return
		// else get data --> check is correct data -> build and return searchExpression
		if (recordIDComp != null && !recordIDComp.isDisposed()) {
			
			// The parse below decides the outcome: " 42 " is trimmed and gives 42, "abc" throws
			// and returns null, and "-5" parses but is rejected by the sign check.
			long recordID = -1;
			
			// correct record id
			try {
				recordID = Long.parseLong(recordIDComp.recordIDText.getText().trim()); 
			} catch (Exception e) { 
				System.err.println("ERROR: invalid search expression(Record ID must be numeric).");
				return null;
			}
			if (recordID < 0) {
				System.err.println("ERROR: invalid search expression(Record ID must more than zero).");
				return null;
			}
			
			// correct expression
			expr.setValueSearch(recordID + "");
			// Setting the flag lets getCriteria keep returning this value after the view is
			// disposed, because the block above is then skipped.
			correctInnerExpression = true;
		}
		
		// check again because this function can be used whenever we want.
		if (correctInnerExpression == false) {
			System.err.println("ERROR: can not create search expression (data is not correct).");
			return null;
		}

		// Each call builds a new expression that carries only the strategy and the value held in
		// expr.
		ISearchExpression result = SearchExpression.createSearchExpression(recType);
		if (result == null) {
			System.err.println("ERROR: Can not create search expression.");
			return null;
		}
		result.setStrategy("RECORDID");
		result.setValueSearch(expr.getSearchValue());

		return result;
	}

	@Override
	public boolean setCriteria(ISearchExpression inCriteria) {

		if (inCriteria == null ||
			!inCriteria.getStrategy().equals("RECORDID") ||
			inCriteria.getSearchValue() == null) {
			System.err.println("ERROR: invalid search expression.");
			return false;
		}
		
		// Cleared first, so any failure below leaves the controller marked as holding no valid
		// expression.
		correctInnerExpression = false;
		
		// check record type
		if (setRecType(inCriteria.getRecordType()) == false) {
			System.err.println("ERROR: invalid search expression(Record type invalid).");
			return false;
		}
		
		//  Check recordKey data
		long recordID = -1;
		try {
			recordID = Long.parseLong(inCriteria.getSearchValue());
		} catch (Exception e) {
			System.err.println("ERROR: invalid search expression (record ID must be numeric).");
			return false;
		}
		if (recordID < 0) {
			System.err.println("ERROR: invalid search expression (record ID must be greater than zero).");
			return false;
		}
		// Storing the parsed number normalizes the text, so "007" is kept and shown as "7".
		expr.setValueSearch(recordID + "");
		
		// Display data
		if (recordIDComp != null && !recordIDComp.isDisposed()) {
			recordIDComp.recordIDText.setText(expr.getSearchValue());
		}
		correctInnerExpression = true;
		return true;
	}

	@Override
	public void setActionSearch(IActionSearch action) {
		this.actionSearch = action;
	}
	
	@Override
	public boolean setRecType(char inRecType) {
		
		// The super result is returned, but the strategy and value are reset below whatever it is.
		boolean success = super.setRecType(inRecType);
		
		// reset better than check
		expr.setStrategy("RECORDID");
		expr.setValueSearch("");
		
		return success;
	}
}
