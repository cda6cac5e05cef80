/*
 * Builds and manages the index-search panel, where the user picks an index type, chooses ANY or
 * EXACT matching and types a value, and turns it into a search expression. refreshInnerData loads
 * the index types for the current record type from gsConfig into availableIndexType, which maps
 * combo captions to index names. The widgets edit the inherited expr, and correctInnerExpression
 * records whether expr holds a complete criterion. getCriteria copies expr into a fresh
 * expression, and setCriteria checks an incoming one against gsConfig before loading it into expr
 * and the widgets. Listeners set the input limits, the match mode and Enter-to-search whenever the
 * index type changes.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.generalsearch.IActionSearch;
import com.lm.common.generalsearch.IGeneralSearchConfig;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.ISubController;
import com.lm.common.generalsearch.data.IndexType;
import com.lm.common.generalsearch.impl.SubController;
import com.lm.common.generalsearch.impl.common.SearchExpression;

import java.util.ResourceBundle;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class IndexController extends SubController {

	/**
	 * Created lazily by createSearchComposite and recreated once disposed; each method that
	 * touches widgets checks it first.
	 */
	IndexComposite indexComp;

	/**
	 * Held so the next index-type change can remove it before adding another, leaving at most one
	 * verify listener on the text field.
	 */
	VerifyListener currentSearchTextVerifyListener;
	
	/**
	 * Parallel to the combo items: item i shows the caption of element i, which lets a caption,
	 * name or combo index be converted into the others.
	 */
	public IndexType[] availableIndexType;
	
	/**
	 * Constructor.
	 * 
	 * @param initialRecordType Initial record type.
	 * @param gsConfig Configuration of the General Search.
	 */	
	public IndexController(char initialRecordType,
			IGeneralSearchConfig gsConfig) {
		super(initialRecordType, gsConfig);
		
		// Every expression this controller builds uses the INDEX strategy.
		expr.setStrategy("INDEX");
	}

	/**
	 * 
	 * Create the composite to show fields for "INDEX" searching mode.
	 * 
	 * @param parent parent composite.
	 * @param style SWT style.
	 * @return The index searching composite.
	 */
	public Composite createSearchComposite(Composite parent, int style) {
		// Reuses a live composite, so repeated calls give the same widgets and add no duplicate
		// listeners.
		if (indexComp == null || indexComp.isDisposed()) {
			indexComp = new IndexComposite(parent, style);
			setListener();
			
			// Runs after setListener so the combo fill can fire the modify listener, which sets up
			// the text field for the selected type.
			refreshInnerData();
			
			String indexCaption = null;
			// Matches the configured startup index name, ignoring case, and stops at the first
			// hit; with no match the selection from refreshInnerData remains.
			for (int i = 0; i < availableIndexType.length && indexCaption == null; i++) {
				if (availableIndexType[i].getName().equalsIgnoreCase(gsConfig.getStartup_IndexType()))
					indexCaption = availableIndexType[i].getCaption();
			}
			if (indexCaption != null)
				indexComp.indexTypeCombo.setText(indexCaption);
		}

		return indexComp;
	}

	@Override
	public void dispose() {
		if (indexComp != null && !indexComp.isDisposed())
			indexComp.dispose();
	}

	@Override
	public void clearCriteria() {
		// The flag is cleared because an empty value is no longer a usable criterion.
		expr.setValueSearch("");
		if (indexComp != null && !indexComp.isDisposed()){
			indexComp.searchText.setText("");
			indexComp.searchText.forceFocus();
		}
		correctInnerExpression = false;
	}

	@Override
	public void setLanguage(ResourceBundle lang) {
	}
	
	/**
	 * Refresh the inner data to match with the some record type.
	 * 
	 * Usually use when changing record type. 
	 */
	public void refreshInnerData() {
		// An empty or missing list leaves availableIndexType and the combo as they were.
		String[] availableIndexTypeString = gsConfig.getAvailableIndexType(recType);
		if (availableIndexTypeString == null || availableIndexTypeString.length == 0)
			return;
		
		// With no live composite only the type table is rebuilt, so getCriteria and setCriteria
		// still have data to look up.
		if (indexComp == null || indexComp.isDisposed()) {
			availableIndexType = new IndexType[availableIndexTypeString.length];
			for (int i = 0; i < availableIndexTypeString.length; i++){
				availableIndexType[i] = gsConfig.getIndexTypeData(recType, availableIndexTypeString[i]);
			}
			
			return;
		}
		
		// The caption is read before removeAll so the same type can be reselected if the new
		// record type still offers it.
		String oldIndexType = indexComp.indexTypeCombo.getText();
		
		indexComp.indexTypeCombo.removeAll();
		availableIndexType = new IndexType[availableIndexTypeString.length];
		
		for (int i = 0; i < availableIndexTypeString.length; i++){
			availableIndexType[i] = gsConfig.getIndexTypeData(recType, availableIndexTypeString[i]);
		
			indexComp.indexTypeCombo.add(availableIndexType[i].getCaption());
			
			// Example: if "Title" was shown and the new list has "TITLE" at index 2, index 2 is
			// selected again.
			if (availableIndexType[i].getCaption().equalsIgnoreCase(oldIndexType))
				indexComp.indexTypeCombo.select(i);
		}
		
		// Falls back to the first type when the old caption is gone, so the combo never shows an
		// empty choice.
		if (indexComp.indexTypeCombo!= null && indexComp.indexTypeCombo.getItemCount() > 0 && indexComp.indexTypeCombo.getSelectionIndex() < 0)
			indexComp.indexTypeCombo.select(0);
	}

	public ISearchExpression getCriteria() {
		
		// When the composite is live, the widget values overwrite expr; otherwise expr keeps
		// whatever setCriteria last stored.
		if (indexComp != null && !indexComp.isDisposed()) {
			String indexName = null;
			for (int i = 0; i < availableIndexType.length && indexName == null; i++) {
				if (indexComp.indexTypeCombo.getText().equalsIgnoreCase(availableIndexType[i].getCaption()))
					indexName = availableIndexType[i].getName();
			}
			
			// Returns null when no caption matches the combo text, such as an empty combo.
			if (indexName == null) {
				System.err.println("ERROR: Index type is invalid.");
				return null;
			}
			expr.setIndexType(indexName);
			
			String anyOrExact = null;
			if(indexComp.exactButton.getSelection())
				anyOrExact = "EXACT";
			else
				anyOrExact = "ANY";
			
			expr.setAnyOrExact(anyOrExact);
			expr.setValueSearch(indexComp.searchText.getText());
			
			// Marked correct here because every field was just read from the widgets; the value is
			// still checked below.
			correctInnerExpression = true;		
		}
		
		if (! correctInnerExpression) {
			System.err.println("ERROR: can not create search expression (data is not correct).");
			return null;
		}
		
		// Create a search expression.
		
		ISearchExpression result = SearchExpression.createSearchExpression(recType);
		if (result == null) {
			System.err.println("ERROR: Can not create search expression.");
			return null;
		}
		
		result.setStrategy("INDEX");
		result.setIndexType(expr.getIndexType());
		result.setAnyOrExact(expr.getAnyOrExact());
		
		String searchValue = expr.getSearchValue();
		// A value of only spaces trims to length 0 and yields null, although expr keeps it.
		if (searchValue != null &&
				searchValue.trim().length() != 0) {
			expr.setValueSearch(searchValue);
			result.setValueSearch(searchValue);
			return result;
		}
		else {
			System.err.println("ERROR: No value to be search.");
			return null;
		}
	}

	@Override
	public boolean setCriteria(ISearchExpression inCriteria) {
		
		// Only a fully filled INDEX expression gets past here; later failures return false with
		// correctInnerExpression left false.
		if (inCriteria == null 
				|| !inCriteria.getStrategy().equals("INDEX")
				|| inCriteria.getIndexType() == null
				|| inCriteria.getAnyOrExact() == null
				|| inCriteria.getSearchValue() == null) {
			System.err.println("ERROR: Invalid search expression.");
			return false;
		}
		
		correctInnerExpression = false;

		// setRecType also empties expr's search value, and refreshInnerData then reloads the index
		// types for the new record type before the index type is validated.
		if (! setRecType(inCriteria.getRecordType())) {
			System.err.println("ERROR: Invalid search expression (Record type invalid).");
			return false;
		}
		
		refreshInnerData();
		
		if (! gsConfig.isValidIndexType(recType, inCriteria.getIndexType())) {
			System.err.println("ERROR: Invalid search expression (index type).");
			return false;
		}
		
		expr.setIndexType(inCriteria.getIndexType());
		
		String validAnyOrExact = gsConfig.getValidationOfAnyOrExact(recType, inCriteria.getIndexType());
		if (validAnyOrExact == null) {
			System.err.println("ERROR: Can not find AnyOrExact value for the search expression.");
			return false;
		}
		
		// The mode must match exactly, case included, unless the index allows BOTH; for example
		// allowed "EXACT" with requested "ANY" is rejected.
		if (! validAnyOrExact.equals(inCriteria.getAnyOrExact())
				&& ! validAnyOrExact.equals("BOTH")) {
			System.err.println("ERROR: Invalid search expression (Any or Exact).");
			return false;
		}
		
		expr.setAnyOrExact(inCriteria.getAnyOrExact());

		expr.setValueSearch(inCriteria.getSearchValue());
		
		if (indexComp != null && !indexComp.isDisposed()) {
			// Selects by index name, the reverse of the caption lookup in getCriteria.
			for (int i = 0; i < availableIndexType.length; i++) {
				if (availableIndexType[i].getName().equalsIgnoreCase(expr.getIndexType()))
					indexComp.indexTypeCombo.select(i);
			}
			
			enableAnyAndExactButton(true);
			
			changeAnyOrExact(expr.getAnyOrExact());
			
			// Only indexes that allow BOTH leave the ANY and EXACT buttons usable.
			if (validAnyOrExact.equals("BOTH"))
				enableAnyAndExactButton(true);
			else
				enableAnyAndExactButton(false);
			// Set last, after the combo selection, whose listener may clear the text.
			indexComp.searchText.setText(expr.getSearchValue());		
		}
		
		correctInnerExpression = true;
		return true;
	}
		
	/**
	 * The text is compared ignoring case; any other value, such as "BOTH", leaves both buttons as
	 * they are.
	 */
	public void changeAnyOrExact(String anyOrExact) {
		if (anyOrExact.equalsIgnoreCase("EXACT")) {
			indexComp.exactButton.setSelection(true);
			indexComp.anyButton.setSelection(false);
		} else if (anyOrExact.equalsIgnoreCase("ANY")) {
			indexComp.exactButton.setSelection(false);
			indexComp.anyButton.setSelection(true);
		}
	}

	/**
	 * Assumes a live composite, as do changeAnyOrExact and setSearchTextListener.
	 */
	public void enableAnyAndExactButton(boolean lock) {
		indexComp.exactButton.setEnabled(lock);
		indexComp.anyButton.setEnabled(lock);
	}

	/**
	 * Set event listeners.
	 */
	public void setListener() {
		if (indexComp == null || indexComp.isDisposed())
			return;
		
		// Each time the selected type changes, its length and type control input, its search mode
		// sets the buttons, and the old text is cleared.
		indexComp.indexTypeCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Combo source = (Combo)e.getSource();
				String indexTypeCaption = source.getText();
				
				if (availableIndexType != null && availableIndexType.length > 0) {
					IndexType  indexType = null;
					for (int i = 0; i < availableIndexType.length && indexType == null; i++){
						if (availableIndexType[i].getCaption().equalsIgnoreCase(indexTypeCaption))
								indexType = availableIndexType[i];
					}
					
					if (indexType != null) {
						setSearchTextListener(indexType);
						enableAnyAndExactButton(indexType.getSearchMode().equals("BOTH"));
						changeAnyOrExact(indexType.getSearchMode());
						indexComp.searchText.forceFocus();
						indexComp.searchText.setText("");
					}
				}
			}
		});
				
		indexComp.searchText.addFocusListener(new FocusSelectAllText());
		
		// Enter-to-search is only added when the configuration enables the search button.
		if (gsConfig.getEnableSearchButton()) {
			
			final ISubController thisController = this;
			
			indexComp.searchText.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Runs on key release so the search sees the full text; the text is selected
					// afterwards so the next typing replaces it.
					if (e.character == '\r'
							&& actionSearch != null) {
						actionSearch.doSearch(thisController);
						indexComp.searchText.selectAll();
					}
				}
			});			
		}
	}
	
	/**
	 * Set the new validate listener for the search text field.
	 * 
	 * @param indexType Index type data.
	 */
	protected void setSearchTextListener(IndexType indexType) {
		if (indexType == null){
			return;
		}
		
		if (currentSearchTextVerifyListener != null)
			indexComp.searchText.removeVerifyListener(currentSearchTextVerifyListener);
		
		// Resets to the widest limit before applying the index type's length.
		indexComp.searchText.setTextLimit(Text.LIMIT);
		indexComp.searchText.setTextLimit(indexType.getLength());
		
		currentSearchTextVerifyListener = null;
		
		// Types other than Integer and ISN get no verify listener, so any characters are accepted
		// up to the length limit.
		if (indexType.getType().equalsIgnoreCase("Integer")) {
			currentSearchTextVerifyListener = new VerifyInteger();
			indexComp.searchText.addVerifyListener(currentSearchTextVerifyListener);
		}
		else if (indexType.getType().equalsIgnoreCase("ISN")) {
			currentSearchTextVerifyListener = new VerifyISN();
			indexComp.searchText.addVerifyListener(currentSearchTextVerifyListener);
		}
	}

	public void setActionSearch(IActionSearch action) {
		this.actionSearch = action;
	}
	
	/**
	 * @see SubController::setRecType
	 */	
	public boolean setRecType(char inRecType) {
		// The search value is emptied whatever super returns.
		boolean success = super.setRecType(inRecType);
		
		// Reset all settings for the inner expression (clean all old data).
		expr.setStrategy("INDEX");
		expr.setValueSearch("");
		
		return success;
	}
}
