/*
 * Sub-controller for the Z39.50 strategy. It keeps the inherited search expression expr and shows
 * a panel whose button opens Z3950SearchDialog seeded with expr, replacing expr when the dialog
 * returns a result. refreshInnerData loads the server IDs, server data and index types for the
 * current record type from gsConfig. setCriteria checks an incoming expression and copies it into
 * expr, and getCriteria copies expr into a new expression. correctInnerExpression becomes true
 * only when setCriteria reaches its end.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.generalsearch.IActionSearch;
import com.lm.common.generalsearch.IAdvancedCriteria;
import com.lm.common.generalsearch.IGeneralSearchConfig;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.data.IndexType;
import com.lm.common.generalsearch.data.Z3950Server;
import com.lm.common.generalsearch.impl.SubController;
import com.lm.common.generalsearch.impl.common.SearchExpression;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;

public class Z3950Controller extends SubController {
	protected Z3950Composite zComp;
	protected VerifyListener currentSearchTextVerifyListener;
	protected IndexType[] availableIndexType;
	protected int[] serverIDList;
	protected Z3950Server[] serverList;
	private ResourceBundle appLang;

	public Z3950Controller(char initialRecordType, IGeneralSearchConfig gsConfig) {
		super(initialRecordType, gsConfig);

		// Both setCriteria and setRecType rely on the strategy being "Z3950".
		expr.setStrategy("Z3950");
	}

	/**
	 * Reuses the panel while it is alive and attaches the listener only when a new panel is built,
	 * so the button never gets two listeners; the data is reloaded on every call.
	 */
	public Composite createSearchComposite(Composite parent, int style) {
		if (zComp == null || zComp.isDisposed()) {
			zComp = new Z3950Composite(parent, style);
			setListener();
		}

		refreshInnerData();

		return zComp;
	}

	public void dispose() {
		if (zComp != null && !zComp.isDisposed()) {
			zComp.dispose();
		}
	}

	public void setListener() {
		// If have not created zComposite, then can not add listener
		if (zComp == null || zComp.isDisposed()) {
			return;
		}

		zComp.searchDialogButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// appLang stays null here if setLanguage has not been called yet.
				Z3950SearchDialog zSearchDialog = new Z3950SearchDialog(zComp.getShell(), SWT.NONE, gsConfig, recType,
						appLang);
				if (expr != null) {
					zSearchDialog.setSearchExpression(expr);
				}
				ISearchExpression result = (ISearchExpression) zSearchDialog.open();
				// A null result leaves expr as it was.
				if (result != null) {
					expr = result;

					System.out.println("RESULT FROM DIALOG:> " + result.toString());
				}
			}
		});

	}

	/*
	 * Reset the search expression to its default values.
	 */
	public void clearCriteria() {
		// Clears the servers and the search value but leaves the index type and any advanced
		// criteria in expr.
		expr.setZ3950ServerIDList(new int[0]);
		expr.setValueSearch("");
		correctInnerExpression = false;
	}

	public void setLanguage(ResourceBundle lang) {
		// Kept even before the composite exists: the dialog its button opens reads it.
		appLang = lang;
	}

	/*
	 * Load the available Z39.50 servers and index types from the config.
	 */
	public void refreshInnerData() {
		serverIDList = gsConfig.getAvailableZ3950ServerID(recType);
		// When the config has no servers the method returns before loading index types, so both
		// arrays keep their earlier values.
		if (serverIDList == null || serverIDList.length == 0)
			return;
		serverList = new Z3950Server[serverIDList.length];
		for (int i = 0; i < serverIDList.length; i++) {
			serverList[i] = gsConfig.getZ3950ServerData(recType, serverIDList[i]);
		}

		String[] availableIndexTypeString = gsConfig.getAvailableZ3950IndexType(recType);
		if (availableIndexTypeString == null || availableIndexTypeString.length == 0)
			return;

		availableIndexType = new IndexType[availableIndexTypeString.length];

		for (int i = 0; i < availableIndexTypeString.length; i++) {
			availableIndexType[i] = gsConfig.getZ3950IndexTypeData(recType, availableIndexTypeString[i]);
		}

	}

	public ISearchExpression getCriteria() {
		// A valid expression needs at least one server and an index type; the search value itself
		// is not checked here.
		if (expr != null && expr.getZ3950ServerIDList() != null && expr.getZ3950ServerIDList().length != 0
				&& expr.getZ3950IndexType() != null) {
			ISearchExpression result = SearchExpression.createSearchExpression(recType);
			if (result == null) {
				System.err.println("ERROR: Can not create search expression.");
				return null;
			}
			result.setStrategy("Z3950");
			result.setZ3950ServerIDList(expr.getZ3950ServerIDList());
			result.setZ3950IndexType(expr.getZ3950IndexType());
			result.setValueSearch(expr.getSearchValue());

			// Adds expr's advanced criteria to the new expression one by one in list order.
			Iterator advList = expr.getAdvancedCriteriaList().iterator();
			while (advList.hasNext()) {
				result.addAdvancedCriteria((IAdvancedCriteria) advList.next());
			}

			return result;
		}
		System.err.println("ERROR: invalid Z39.50 search expression.");
		return null;
	}

	public boolean setCriteria(ISearchExpression inCriteria) {
		// Check search expression
		if (inCriteria == null || !inCriteria.getStrategy().equals("Z3950") || inCriteria.getZ3950IndexType() == null
				|| inCriteria.getZ3950ServerIDList().length == 0 || inCriteria.getSearchValue() == null) {
			System.err.println("ERROR: Invalid search expression.");
			return false;
		}

		// Cleared before any change, so a failure partway through leaves the flag false even if
		// expr has already been partly updated.
		correctInnerExpression = false;
		// setRecType also resets servers and search value in expr before the new values are copied
		// in.
		if (setRecType(inCriteria.getRecordType()) == false) {
			System.err.println("ERROR: Invalid search expression(Record type invalid).");
			return false;
		}
		// The lists are reloaded for the new record type before the setters below look up server
		// IDs and the index type in them.
		refreshInnerData();

		// set data.
		if (!expr.setZ3950ServerIDList(inCriteria.getZ3950ServerIDList())) {
			System.err.println("ERROR: Invalid search expression (Z39.50 server not found).");
			return false;
		}

		if (!expr.setZ3950IndexType(inCriteria.getZ3950IndexType())) {
			System.err.println("ERROR: Invalid search expression (Z39.50 index type not found).");
			return false;
		}

		expr.setValueSearch(inCriteria.getSearchValue());

		// Each advanced criterion is appended to expr's existing list.
		if (inCriteria.hasAdvancedCriteria()) {
			List advList = inCriteria.getAdvancedCriteriaList();
			for (int i = 0; i < advList.size(); i++) {
				IAdvancedCriteria adv = (IAdvancedCriteria) advList.get(i);
				expr.addAdvancedCriteria(adv);
			}
		}
		correctInnerExpression = true;
		return true;
	}

	public void setActionSearch(IActionSearch action) {
		actionSearch = action;
	}

	/**
	 * Resets strategy, servers and search value in expr even when the superclass rejects the
	 * record type, and passes that result back to the caller.
	 */
	public boolean setRecType(char inRecType) {
		boolean success = super.setRecType(inRecType);
		expr.setStrategy("Z3950");
		expr.setZ3950ServerIDList(new int[0]);
		expr.setValueSearch("");
		return success;
	}

}
