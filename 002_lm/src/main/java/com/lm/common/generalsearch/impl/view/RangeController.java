/*
 * Backs the range search strategy by moving two non-negative whole-number IDs between a
 * RangeComposite's text boxes and a search expression. The inherited expr holds the last valid
 * begin and end values. getCriteria reads the text boxes when the composite exists and otherwise
 * falls back to expr. setCriteria validates an incoming expression and copies its values into expr
 * and into the boxes. Enter in the end box starts a search through the action passed in by
 * setActionSearch.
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
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * RangeController controls the RangeComposite object. This is a low level class.
 * 
 */
public class RangeController extends SubController {
	// the top level control of this composite
	RangeComposite rangeComp;

	/**
	 * Constructor method for creating an instance of this class
	 * 
	 * @param initialRecordType
	 *            initial record type (char)
	 * @param gsConfig
	 *            reference to a IGeneralSearchConfig instance which stores the
	 *            configurations of this composite
	 */
	public RangeController(char initialRecordType, IGeneralSearchConfig gsConfig) {
		super(initialRecordType, gsConfig);
		// The strategy name is written into the inherited expr right after the superclass has set
		// it up. setRecType writes it again, since it resets the expression.
		expr.setStrategy("RANGE");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#createSearchComposite(org.eclipse.swt.widgets.Composite,
	 *      int)
	 */
	@Override
	public Composite createSearchComposite(Composite parent, int style) {
		// Listeners are added only when a new composite is made, so calling this repeatedly does
		// not stack duplicate listeners on the same text boxes.
		if (rangeComp == null || rangeComp.isDisposed()) {
			rangeComp = new RangeComposite(parent, style);
			setListener();
		}
		refreshInnerData();
		return rangeComp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#dispose()
	 */
	@Override
	public void dispose() {
		// Only the widgets are released. expr keeps its values, so getCriteria still works after
		// disposal if the data was valid.
		if (rangeComp == null || rangeComp.isDisposed())
			return;

		rangeComp.dispose();
	}

	/**
	 * Register the input checks and key listeners of the text boxes
	 */
	public void setListener() {
		// Without a live composite nothing is registered. The verify listeners are attached first,
		// before any key handling.
		if (rangeComp != null && !rangeComp.isDisposed()) {
			rangeComp.beginIDText.addVerifyListener(new VerifyInteger());
			rangeComp.endIDText.addVerifyListener(new VerifyInteger());
		} else
			return;

		rangeComp.beginIDText.setTextLimit(20);
		rangeComp.endIDText.setTextLimit(20);

		rangeComp.beginIDText.addFocusListener(new FocusSelectAllText());
		rangeComp.endIDText.addFocusListener(new FocusSelectAllText());

		// Enter in the begin box only moves focus to the end box. Enter in the end box runs the
		// search and then returns focus to the begin box. Focus does not move when no action is
		// set.
		rangeComp.beginIDText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				if (event.character == SWT.CR)
					rangeComp.endIDText.setFocus();
			}
		});
		final ISubController thisController = this;
		KeyListener enterKeyListener = new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				if (event.character == SWT.CR) {
					if (actionSearch != null) {
						actionSearch.doSearch(thisController);
						rangeComp.beginIDText.setFocus();
					}
				}
			}
		};
		rangeComp.endIDText.addKeyListener(enterKeyListener);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#clearCriteria()
	 */
	@Override
	public void clearCriteria() {
		// The stored values are reset to two empty strings and the flag is cleared. Until new
		// values are entered or set, getCriteria without a composite returns null.
		expr.setValueSearch(new String[] { "", "" });
		if (rangeComp != null && !rangeComp.isDisposed()) {
			rangeComp.beginIDText.setText("");
			rangeComp.beginIDText.forceFocus();
			rangeComp.endIDText.setText("");
		}
		correctInnerExpression = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#setLanguage(java.util.ResourceBundle)
	 */
	@Override
	public void setLanguage(ResourceBundle lang) {
		if (rangeComp == null || rangeComp.isDisposed())
			return;
		// The bundle must contain RANGE_BEGIN and RANGE_END. ResourceBundle.getString throws
		// MissingResourceException for a missing key.
		rangeComp.beginLabel.setText(lang.getString("RANGE_BEGIN"));
		rangeComp.endLabel.setText(lang.getString("RANGE_END"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#refreshInnerData()
	 */
	@Override
	public void refreshInnerData() {
		// Nothing to be done
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#getCriteria()
	 */
	@Override
	public ISearchExpression getCriteria() {
		// With no live composite, the stored expr is used, and only if the last set or read
		// succeeded.
		if (rangeComp == null || rangeComp.isDisposed()) {
			// no composite, use the stored expression
		} else {
			long beginValue = -1;
			long endValue = -1;
			try {
				// Both boxes are trimmed and parsed as long. Empty text, a non-digit or a value
				// beyond the long range makes the method return null. Parsing also normalizes the
				// text: " 0012 " is stored as "12".
				beginValue = Long.parseLong(rangeComp.beginIDText.getText().trim());
				endValue = Long.parseLong(rangeComp.endIDText.getText().trim());
			} catch (Exception e) {
				System.err.println("ERROR: invalid search expression" + "(Range: begin ID and end ID must be numeric).");
				return null;
			}

			// Zero is accepted. Only negative values are rejected.
			if (beginValue < 0 || endValue < 0) {
				System.err.println("ERROR: invalid search expression" + "(Range: begin ID and end ID must more than zero).");
				return null;
			}

			// correct inner expression
			expr.setValueSearch(new String[] { beginValue + "", endValue + "" });
			correctInnerExpression = true;
		}

		if (!correctInnerExpression) {
			System.err.println("ERROR: can not create search expression (data is not correct).");
			return null;
		}

		// create the result ISearchExpression object
		ISearchExpression result = SearchExpression.createSearchExpression(recType);
		if (result == null) {
			System.err.println("ERROR: Can not create search expression.");
			return null;
		}

		result.setStrategy("RANGE");
		result.setValueSearch(new String[] { expr.getSearchValue(), expr.getSecondSearchValue() });

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#setCriteria(com.lm.common.generalsearch.ISearchExpression)
	 */
	@Override
	public boolean setCriteria(ISearchExpression inCriteria) {
		// The strategy must be exactly "RANGE" (case-sensitive), and both search values must be
		// present.
		if (inCriteria == null) {
			System.err.println("ERROR: invalid search expression.");
			return false;
		} else if (!inCriteria.getStrategy().equals("RANGE") || (!inCriteria.hasSecondSearchValue())
				|| inCriteria.getSearchValue() == null) {
			System.err.println("ERROR: invalid search expression.");
			return false;
		}
		correctInnerExpression = false;

		// This class's setRecType empties expr. If parsing then fails, expr stays empty and
		// correctInnerExpression stays false.
		if (!setRecType(inCriteria.getRecordType())) {
			System.err.println("ERROR: invalid search expression (Record type invalid).");
			return false;
		}

		long beginValue = -1;
		long endValue = -1;
		try {
			// The values are parsed and written back, so leading zeros are dropped: "007" and "20"
			// become "7" and "20" in both expr and the text boxes.
			beginValue = Long.parseLong(inCriteria.getSearchValue());
			endValue = Long.parseLong(inCriteria.getSecondSearchValue());
		} catch (Exception e) {
			System.err.println("ERROR: invalid search expression"
					+ "(Range: begin ID and end ID must be numeric).");
			return false;
		}

		if (beginValue < 0 || endValue < 0) {
			System.err.println("ERROR: invalid search expression"
					+ "(Range: begin ID and end ID must more than zero).");
			return false;
		}

		// Set the expression
		expr.setValueSearch(new String[] { beginValue + "", endValue + "" });

		if (rangeComp != null && !rangeComp.isDisposed()) {
			rangeComp.beginIDText.setText(expr.getSearchValue());
			rangeComp.endIDText.setText(expr.getSecondSearchValue());
		}

		correctInnerExpression = true;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#setActionSearch(com.lm.common.generalsearch.IActionSearch)
	 */
	@Override
	public void setActionSearch(IActionSearch action) {
		this.actionSearch = action;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.impl.SubController#setRecType(char)
	 */
	@Override
	public boolean setRecType(char inRecType) {
		boolean success = super.setRecType(inRecType);
		// Any record-type change, valid or not, clears the range values and restores the strategy
		// name. This includes record-type changes pushed down from MainCompositeController.
		expr.setStrategy("RANGE");
		expr.setValueSearch(new String[] { "", "" });
		return success;
	}

}
