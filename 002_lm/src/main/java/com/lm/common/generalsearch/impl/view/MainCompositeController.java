/*
 * Coordinates a strategy-based search panel: a combo picks one of several child search
 * controllers, whose composite fills a shared container, and an advanced controller adds extra
 * criteria below it. The constructor builds all children up front. createSearchComposite builds
 * the widgets once, wires the listeners, and applies the startup view mode and strategy.
 * getCriteria and setCriteria pass expressions between the outside caller and the active child
 * plus the advanced child. Record type, language and the search action are pushed from here to
 * every child, so callers only talk to this controller.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.generalsearch.IActionSearch;
import com.lm.common.generalsearch.IAdvancedCriteria;
import com.lm.common.generalsearch.IGeneralSearchConfig;
import com.lm.common.generalsearch.IMainCompositeController;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.ISubController;
import com.lm.common.generalsearch.impl.SubController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * MainCompositeController is a SubController which controls both
 * the main composite (that contains a strategy combo, search button, switch
 * mode button and two container for basic and advanced composite) and basic and
 * advanced composites.
 * 
 */
public class MainCompositeController extends SubController implements IMainCompositeController {
	// the top level control of this main composite
	protected MainComposite mainComp;
	// the map to store all possible controller for this composite
	protected Map controllerMap;
	// a reference that points to current used search controller
	protected ISubController searchController;
	// a reference that points to advanced controller
	protected ISubController advancedController;
	// a string variable that stores the available strategy for this composite
	protected String[] availableStrategy;
	// a ResourceBundle that stores the language resources
	protected ResourceBundle currentLang;
	// a boolean that notes the advanced view mode is shown or not
	protected boolean advancedViewStatus = false;

	/**
	 * Constructor method for creating an instance of this class
	 * 
	 * @param initialRecordType
	 *            initial record type (char)
	 * @param gsConfig
	 *            reference to a IGeneralSearchConfig instance which stores the
	 *            configurations of this composite
	 */
	public MainCompositeController(char initialRecordType, IGeneralSearchConfig gsConfig) {
		// Every strategy the combo can show needs an entry here, keyed by its upper-case name,
		// because lookups upper-case the combo or expression text first. All children exist before
		// any widget does, so criteria can be set and read without a visible composite.
		super(initialRecordType, gsConfig);
		controllerMap = new HashMap();
		controllerMap.put("RECORDID", new RecordIDController(recType, gsConfig));
		controllerMap.put("RANGE", new RangeController(recType, gsConfig));
		controllerMap.put("INDEX", new IndexController(recType, gsConfig));
		controllerMap.put("RECORDLIST", new RecordListController(recType, gsConfig));
		controllerMap.put("EXPRESSION", new ExpressionController(recType, gsConfig));
		controllerMap.put("Z3950", new Z3950Controller('b', gsConfig));
		controllerMap.put("ADVANCED", new AdvancedController(recType, gsConfig));
		advancedController = (ISubController) controllerMap.get("ADVANCED");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#setLanguage(java.util.ResourceBundle)
	 */
	@Override
	public void setLanguage(ResourceBundle lang) {
		// A null bundle is ignored. A real one is kept even before the widgets exist, because
		// createSearchComposite and the combo listener apply currentLang later to each composite
		// they build.
		if (lang == null)
			return;
		currentLang = lang;
		if (mainComp == null || mainComp.isDisposed())
			return;

		// Every child gets the bundle, not just the active one. Children without a live composite
		// may simply return.
		Object[] controllers = controllerMap.values().toArray();
		for (int i = 0; i < controllers.length; i++)
			((ISubController) controllers[i]).setLanguage(currentLang);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#createSearchComposite(org.eclipse.swt.widgets.Composite,
	 *      int)
	 */
	@Override
	public Composite createSearchComposite(Composite parent, int style) {
		// Widgets are built only once. Later calls return the same composite until it is disposed.
		if (mainComp == null || mainComp.isDisposed()) {
			mainComp = new MainComposite(parent, style);

			// Listeners are attached before the combo is filled and its text is set at the end.
			// The strategy controller is then created through the modify listener rather than
			// here. advancedController is fetched from the map again because dispose sets the
			// field to null.
			this.setListener();
			advancedController = (ISubController) controllerMap.get("ADVANCED");
			advancedController.createSearchComposite(mainComp.advancedCompositeContainer, SWT.NONE);
			if (currentLang != null)
				advancedController.setLanguage(currentLang);
			refreshInnerData();

			// set the enable status to buttons
			mainComp.searchButton.setVisible(gsConfig.getEnableSearchButton());
			// Each of the four button combinations gets its own right-edge layout. With only
			// Search shown, the button takes the last 85 px (-90 to -5) and the strategy container
			// stops 95 px from the right. With only Advanced shown, the container also stops at
			// -95. With neither, it stretches to -5. With both, MainComposite's own layout data is
			// kept.
			mainComp.switchModeButton.setVisible(gsConfig.getEnableAdvancedButton());
			if (gsConfig.getEnableSearchButton() && !gsConfig.getEnableAdvancedButton()) {
				FormData basicOnlyFormData = (FormData) mainComp.searchButton.getLayoutData();
				basicOnlyFormData.left = new FormAttachment(100, -90);
				basicOnlyFormData.right = new FormAttachment(100, -5);
				mainComp.searchButton.setLayoutData(basicOnlyFormData);
				FormData searchCompositeFormData = (FormData) mainComp.searchCompositeContainer.getLayoutData();
				searchCompositeFormData.right = new FormAttachment(100, -95);
				mainComp.searchCompositeContainer.setLayoutData(searchCompositeFormData);
			} else if (!gsConfig.getEnableSearchButton() && gsConfig.getEnableAdvancedButton()) {
				FormData searchCompositeFormData = (FormData) mainComp.searchCompositeContainer.getLayoutData();
				searchCompositeFormData.right = new FormAttachment(100, -95);
				mainComp.searchCompositeContainer.setLayoutData(searchCompositeFormData);
			} else if (!gsConfig.getEnableSearchButton() && !gsConfig.getEnableAdvancedButton()) {
				FormData searchCompositeFormData = (FormData) mainComp.searchCompositeContainer.getLayoutData();
				searchCompositeFormData.right = new FormAttachment(100, -5);
				mainComp.searchCompositeContainer.setLayoutData(searchCompositeFormData);
			}
			// advancedViewStatus starts as false, so a startup value of false returns at once and
			// leaves the layout as it is. Setting the combo text afterwards lets the modify
			// listener create the composite for the startup strategy.
			this.setShowAdvancedViewMode(gsConfig.getStartup_AdvancedViewMode());
			mainComp.strategyCombo.setText(gsConfig.getStartup_Strategy());
		}
		return mainComp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#dispose()
	 */
	@Override
	public void dispose() {
		if (mainComp == null || mainComp.isDisposed())
			return;

		// Every child in the map is disposed, not only the active one, so no strategy composite
		// outlives the main composite. The cast assumes every map value is a SubController.
		Object[] controllerArray = controllerMap.values().toArray();
		for (int i = 0; i < controllerArray.length; i++)
			((SubController) controllerArray[i]).dispose();

		// searchController stays null until the combo listener picks a strategy again after a
		// rebuild. getCriteria returns null until then.
		this.searchController = null;
		this.advancedController = null;
		mainComp.dispose();
	}

	/**
	 * Register the listeners of the strategy combo and the buttons
	 */
	public void setListener() {
		// Each strategy change first disposes the old strategy's composite, then builds the new
		// one into the same container, so only one strategy composite exists at a time.
		mainComp.strategyCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if (searchController != null)
					searchController.dispose();

				String strategy = ((Combo) event.getSource()).getText();
				// Entries were added upper-cased by refreshInnerData, but the text is upper-cased
				// again so typed or mixed-case text still matches a map key. Text with no matching
				// key leaves searchController unchanged.
				ISubController controller = (ISubController) controllerMap.get(strategy.toUpperCase());
				if (controller == null) {
					// invalid here
					return;
				}
				searchController = controller;
				Composite searchComposite = searchController.createSearchComposite(mainComp.searchCompositeContainer, SWT.NONE);
				// TODO: need to test this line
				searchComposite.setParent(mainComp.searchCompositeContainer);
				searchComposite.setSize(mainComp.searchCompositeContainer.getSize());
				searchController.refreshInnerData();

				if (currentLang != null)
					searchController.setLanguage(currentLang);

				// The Z3950 strategy cannot be combined with advanced criteria, so the switch
				// button is disabled and the advanced panel is hidden. getCriteria also skips the
				// advanced merge for that strategy.
				if (searchController instanceof Z3950Controller) {
					mainComp.switchModeButton.setEnabled(false);
					setShowAdvancedViewMode(false);
				} else {
					mainComp.switchModeButton.setEnabled(true);
				}
			}
		});

		// Button listeners are attached only when the button is enabled in the config, matching
		// its visibility set in createSearchComposite.
		if (gsConfig.getEnableAdvancedButton()) {
			mainComp.switchModeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					setShowAdvancedViewMode(!advancedViewStatus);
				}
			});
		}

		if (gsConfig.getEnableSearchButton()) {
			final ISubController thisController = this;
			mainComp.searchButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					if (actionSearch != null)
						actionSearch.doSearch(thisController);
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#clearCriteria()
	 */
	@Override
	public void clearCriteria() {
		// The stored expression is cleared even without widgets. The children are cleared only
		// while the composite is alive.
		if (expr != null)
			expr.clearAllExpression();
		if (mainComp == null || mainComp.isDisposed())
			return;

		if (searchController != null)
			searchController.clearCriteria();
		if (advancedController != null)
			advancedController.clearCriteria();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#refreshInnerData()
	 */
	@Override
	public void refreshInnerData() {
		// The strategy list is reloaded for the current record type on every call, so it is fresh
		// before the combo is rebuilt. Example: the combo shows "RANGE" and the new list is
		// {"recordid","range"}. The combo becomes RECORDID, RANGE, and index 1 is selected again.
		// If the old text is not in the list, index 0 is selected.
		availableStrategy = gsConfig.getAvailableStrategy(recType);

		if (mainComp != null && !mainComp.isDisposed()) {
			String oldStrategy = mainComp.strategyCombo.getText();
			mainComp.strategyCombo.removeAll();
			int oldIndex = -1;
			for (int i = 0; i < availableStrategy.length; i++) {
				mainComp.strategyCombo.add(availableStrategy[i].toUpperCase());
				if (availableStrategy[i].equalsIgnoreCase(oldStrategy))
					oldIndex = i;
			}
			if (oldIndex == -1)
				mainComp.strategyCombo.select(0);
			else
				mainComp.strategyCombo.select(oldIndex);
		}

		// Children are refreshed only while the main composite exists.
		if (mainComp != null && !mainComp.isDisposed()) {
			if (searchController != null)
				searchController.refreshInnerData();
			if (advancedController != null)
				advancedController.refreshInnerData();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#getCriteria()
	 */
	@Override
	public ISearchExpression getCriteria() {
		// The active child builds the base expression. The result is stored in expr, so a later
		// clearCriteria clears that object.
		if (searchController != null) {
			expr = searchController.getCriteria();
			if (expr == null) {
				// TODO: push up this error message to the top level
				System.err.println("Cannot get criteria from search controller.");
				return null;
			}

			// The strategy comparison is case-sensitive. Advanced criteria already on the child's
			// expression are removed first, so repeated calls do not add the same criteria twice.
			if (!expr.getStrategy().equals("Z3950") && advancedController != null) {
				expr.removeAllAdvancedCriteria();
				ISearchExpression advExpr = advancedController.getCriteria();
				if (advExpr != null) {
					// A record-list limit is copied even when the advanced panel is hidden.
					if (advExpr.hasLimitByRecordList()) {
						expr.setLimitByRecordListID(advExpr.getLimitByRecordListID());
					}
					// Advanced criteria are added only while the advanced view is shown, or when
					// there is no live composite and the view state cannot apply.
					if (advExpr.hasAdvancedCriteria() &&
							(mainComp == null || mainComp.isDisposed() || advancedViewStatus)) {
						List advCriList = advExpr.getAdvancedCriteriaList();
						for (int i = 0; i < advCriList.size(); i++)
							expr.addAdvancedCriteria((IAdvancedCriteria) advCriList.get(i));
					}
				}
			}
		} else {
			// If the SearchController is null, it is not correct!
			System.err.println("ERROR: search controller has not been initialized.");
			return null;
		}

		// The flag is set only on the success path. The two null returns above leave it unchanged.
		correctInnerExpression = true;
		return expr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#setCriteria(com.lm.common.generalsearch.ISearchExpression)
	 */
	@Override
	public boolean setCriteria(ISearchExpression inCriteria) {
		// The record type is applied first. It goes to every child and reloads the strategy list,
		// so the strategy check below runs against the list for the new type.
		if (inCriteria == null) {
			System.err.println("No input search criteria to be parse.");
			return false;
		}
		correctInnerExpression = false;

		if (!setRecType(inCriteria.getRecordType())) {
			System.out.println("ERROR: invalid search expression (Record type invalid).");
			return false;
		}

		// An unknown strategy is only reported here. It makes the method fail below only if
		// searchController ends up null.
		ISubController controller = (ISubController) controllerMap.get(inCriteria.getStrategy().toUpperCase());
		if (controller == null) {
			System.err.println("ERROR: invalid search expression (Strategy invalid).");
		}

		// Without widgets the controller is assigned directly. With widgets, only the combo
		// selection changes, and searchController is whatever the combo's modify listener last
		// set. If the strategy is not in availableStrategy, the previous strategy stays active.
		if (mainComp == null || mainComp.isDisposed()) {
			searchController = controller;
			if (searchController != null)
				searchController.refreshInnerData();
		} else {
			int found = -1;
			for (int i = 0; i < availableStrategy.length; i++) {
				if (availableStrategy[i].equalsIgnoreCase(inCriteria.getStrategy()))
					found = i;
			}
			if (found != -1)
				mainComp.strategyCombo.select(found);
		}

		// Set the expression
		boolean validInput = false;

		// The child decides whether the input is valid. validInput was false before, so the OR
		// adds nothing on this line.
		if (searchController != null)
			validInput = searchController.setCriteria(inCriteria) || validInput;

		// Advanced input is considered only after the base criteria were accepted. Input without
		// advanced criteria or a record-list limit hides the advanced panel.
		if (validInput && advancedController != null) {
			if (!inCriteria.hasAdvancedCriteria() && !inCriteria.hasLimitByRecordList()) {
				if (mainComp != null && !mainComp.isDisposed())
					this.setShowAdvancedViewMode(false);
			} else {
				// validInput is already true here, so the OR keeps it true even when the advanced
				// controller rejects the input, and the panel is then still shown.
				validInput = advancedController.setCriteria(inCriteria) || validInput;
				if (validInput && (mainComp != null && !mainComp.isDisposed()))
					this.setShowAdvancedViewMode(true);
			}
		}
		if (validInput) {
			correctInnerExpression = true;
			expr = inCriteria;
			return true;
		} else {
			System.err.println("Cannot set the search expression to main composite controller.");
			return false;
		}
	}

	/**
	 * Get whether the advanced criteria composite is shown or not
	 * 
	 * @return a boolean variable (true -> shown, false -> hided)
	 */
	public boolean isAdvancedViewModeShown() {
		return advancedViewStatus;
	}

	/**
	 * Set whether the advanced criteria composite is shown or not
	 * 
	 * @param show
	 *            a boolean that controls the show/hide (true -> shown, false ->
	 *            hide)
	 * @return a boolean to present the operation status(true->successful,
	 *         false->failed)
	 */
	public boolean setShowAdvancedViewMode(boolean show) {
		// Asking for the current state returns true without touching widgets. Any real change
		// needs a built mainComp whose parent carries FormData layout data.
		if (show == advancedViewStatus)
			return true;
		if (advancedController != null) {
			if (show) {
				mainComp.switchModeButton.setText("&Basic");
				mainComp.advancedCompositeContainer.setVisible(true);
				// The parent's bottom attachment is cleared so the fixed height takes effect: 240
				// px with the advanced panel, 35 px without. The grandparent is laid out again so
				// the siblings around the parent move as its height changes.
				FormData formData = (FormData) mainComp.getParent().getLayoutData();
				formData.bottom = null;
				formData.height = 240;
				mainComp.getParent().setLayoutData(formData);
				mainComp.getParent().layout();
				if (mainComp.getParent().getParent() != null)
					mainComp.getParent().getParent().layout();
			} else {
				mainComp.switchModeButton.setText("Ad&vanced");
				mainComp.advancedCompositeContainer.setVisible(false);
				FormData formData = (FormData) mainComp.getParent().getLayoutData();
				formData.bottom = null;
				formData.height = 35;
				mainComp.getParent().setLayoutData(formData);
				mainComp.getParent().layout();
				if (mainComp.getParent().getParent() != null)
					mainComp.getParent().getParent().layout();
			}
			// The status changes only after the layout was applied. With no advanced controller,
			// for example after dispose, the method returns false and the status stays as it was.
			advancedViewStatus = show;
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.impl.SubController#setRecType(char)
	 */
	@Override
	public boolean setRecType(char inRecType) {
		// If the superclass rejects the type, the children and the strategy list are left
		// untouched.
		boolean validRecType = super.setRecType(inRecType);
		if (!validRecType) {
			return false;
		} else {
			validRecType = true;
			// controllerMap is still null while the superclass constructor runs, so this guard
			// covers any call made during construction.
			if (controllerMap != null) {
				Object[] ctrlArray = controllerMap.values().toArray();
				// Because of the short-circuit &&, once one child rejects the type, the children
				// after it in map order are not called at all.
				for (int i = 0; i < ctrlArray.length; i++)
					validRecType = validRecType && ((SubController) ctrlArray[i]).setRecType(inRecType);
			}
		}
		// The strategy list is reloaded on success, since the strategies offered depend on the
		// record type.
		this.refreshInnerData();
		return validRecType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.generalsearch.ISubController#setActionSearch(com.lm.common.generalsearch.IActionSearch)
	 */
	@Override
	public void setActionSearch(IActionSearch action) {
		this.actionSearch = action;
		final ISubController mainCompositeController = this;
		// Children get a wrapper that reports this controller instead of themselves. A search
		// started by Enter in a child text box then reads the merged criteria through this class's
		// getCriteria. The wrapper reads actionSearch when it runs, not when it is created.
		IActionSearch mainActionSearch = new IActionSearch() {
			@Override
			public void doSearch(ISubController subController) {
				actionSearch.doSearch(mainCompositeController);
			}
		};
		if (controllerMap != null) {
			Object[] controllerArray = controllerMap.values().toArray();
			if (controllerArray != null) {
				for (int i = 0; i < controllerArray.length; i++)
					((ISubController) controllerArray[i]).setActionSearch(mainActionSearch);
			}
		}
	}

}
