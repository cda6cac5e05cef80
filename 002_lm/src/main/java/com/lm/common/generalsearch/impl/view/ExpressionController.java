/*
 * Connects an ExpressionComposite to a search expression of strategy "EXPRESSION". The view is
 * built lazily, and pressing Enter in it passes this controller to the registered IActionSearch.
 * getCriteria copies the trimmed text into the inherited expr and returns a new SearchExpression.
 * setCriteria validates its input and pushes the value into expr and the text box. The
 * correctInnerExpression flag lets getCriteria return null when no view exists and nothing valid
 * has been set.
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

public class ExpressionController extends SubController {

	ExpressionComposite searchExprComp;

	public ExpressionController(char aRecType, IGeneralSearchConfig config) {
		super(aRecType, config);				
		// setRecType sets this strategy again, because it resets expr.
		expr.setStrategy("EXPRESSION");
	}

	public Composite createSearchComposite(Composite parent, int style) {
		// An existing live composite is reused. Listeners are attached only to a newly created
		// one, so reuse does not add duplicate handlers.
		if(searchExprComp == null || searchExprComp.isDisposed())
		{
			searchExprComp = new ExpressionComposite(parent, style);
			setListener();
		}
		refreshInnerData();
		return searchExprComp;
	}
	
	public void dispose()
	{
		if(searchExprComp != null && !searchExprComp.isDisposed())
		{
			searchExprComp.dispose();
		}
	}
	
	public void setListener(){
		if (searchExprComp != null && !searchExprComp.isDisposed()) {

			searchExprComp.searchExprInputText.addFocusListener(new FocusSelectAllText());
			
			// A final reference is needed because inside the anonymous KeyAdapter, "this" would
			// mean the adapter.
			final ISubController thisController = this;
			searchExprComp.searchExprInputText.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					// The search runs on the release of Enter. With no IActionSearch set, Enter
					// does nothing.
					if (e.character == SWT.CR) { 
						if(actionSearch != null){
							actionSearch.doSearch(thisController);
						}						
					}
				}
			});
		}
	}
	
	/*
	 * Reset / set all feature to start condition
	 */
	public void clearCriteria() {
		expr.setValueSearch("");
		if (searchExprComp != null && !searchExprComp.isDisposed()) {
			searchExprComp.searchExprInputText.setText("");
			searchExprComp.searchExprInputText.forceFocus();
		}
		// Once cleared, getCriteria returns null unless a live view exists, since reading the view
		// sets the flag back to true.
		correctInnerExpression = false;
	}

	public void setLanguage(ResourceBundle res) {
	}

	public void refreshInnerData() {

	}

	/*
	 * Get view input
	 */
	@Override
	public ISearchExpression getCriteria() {
				
		if (searchExprComp != null && !searchExprComp.isDisposed()) {
			// Whenever the view is alive, its text replaces expr's value and the expression counts
			// as valid, even if the trimmed text is empty.
			expr.setValueSearch(searchExprComp.searchExprInputText.getText().trim());
			correctInnerExpression = true;
		}
		
		if(!correctInnerExpression) {
			System.err.println("ERROR: can not create search expression (data is not correct).");
			return null;
		}
		
		// A fresh object is returned, so changing the result does not alter expr.
		ISearchExpression result = SearchExpression.createSearchExpression(recType);
		if (result == null) {
			System.err.println("ERROR: Can not create search expression.");
			return null;
		}
		
		result.setStrategy("EXPRESSION");
		result.setValueSearch(expr.getSearchValue());
		return result;
	}

	/*
	 * Set input expression to view
	 */
	public boolean setCriteria(ISearchExpression inCriteria) {
		if (inCriteria == null || !inCriteria.getStrategy().equals("EXPRESSION") 
				|| inCriteria.getSearchValue() == null ) {
			System.err.println("ERROR: invalid search expression.");
			return false;
		}
		// The flag is cleared before the record-type check, so a rejected record type leaves
		// getCriteria returning null until new valid input arrives.
		correctInnerExpression = false;

		// The record type must be set before the value, because setRecType clears expr's search
		// value.
		if (!setRecType(inCriteria.getRecordType())) {
			System.err.println("ERROR: invalid search expression(Record type invalid).");
			return false;
		}
		
		expr.setValueSearch(inCriteria.getSearchValue());
		
		if (searchExprComp != null && !searchExprComp.isDisposed()) {
			searchExprComp.searchExprInputText.setText(expr.getSearchValue());
			
		}
		correctInnerExpression = true;
		return true;
	}
	

	/*
	 * Set action Search click
	 */
	public void setActionSearch(IActionSearch action) {
		this.actionSearch = action;
	}


	@Override
	public boolean setRecType(char inRecType) {
		// The strategy and value are reset even when the superclass rejects the record type. Its
		// result is returned unchanged.
		boolean result = super.setRecType(inRecType);
		expr.setStrategy("EXPRESSION");
		expr.setValueSearch("");
		return result;
	}

}
