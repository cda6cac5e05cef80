/*
 * Drives an SWT panel for building an advanced search: criteria live in the inherited expression
 * `expr` and are shown as rows of a seven-column table whose cells are edited in place.
 * `createSearchComposite` builds the panel once, hands a sub-area to a `RecordListController` and
 * wires all listeners. Each button action or cell edit first changes the criteria list and then
 * calls `refreshTable`, which rebuilds every row from that list. `getCriteria` and `setCriteria`
 * convert between the internal expression and an `ISearchExpression`. The cell editors form a
 * chain: a condition needs a field and a value needs a condition, and changing an earlier cell
 * clears the cells after it.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.generalsearch.IActionSearch;
import com.lm.common.generalsearch.IAdvancedCriteria;
import com.lm.common.generalsearch.IGeneralSearchConfig;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.impl.SubController;
import com.lm.common.generalsearch.impl.common.AdvancedCriteria;
import com.lm.common.generalsearch.impl.common.SearchExpression;
import com.lm.common.misc.Messenger;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class AdvancedController extends SubController 
{
	/**
	 * Widget tree of the panel; it is null before `createSearchComposite` and may later be
	 * disposed, so UI-touching methods check both.
	 */
	AdvancedComposite advancedComp;

	/**
	 * Filled from the config by `refreshInnerData` for the current `recType`.
	 */
	char[] associatedRecordType;

	/**
	 * Owns the record-list sub-area; it is created in the constructor, so it is non-null for the
	 * controller's lifetime.
	 */
	RecordListController recordListController;

	/**
	 * Criterion captured by `copyCriteria` and reused by `pasteCriteria`; it is dropped when the
	 * record type changes because it may not fit the new type.
	 */
	AdvancedCriteria clipboardItem;

	//Constructor

	public AdvancedController(char initialRecordType, 
			IGeneralSearchConfig gsConfig) 
	{
		// Created after `super` so it receives the `recType` value the superclass constructor
		// stored.
		super(initialRecordType, gsConfig);
		this.recordListController = new RecordListController(recType, gsConfig);
	}

	//Interface		

	public Composite createSearchComposite(Composite parent, int style) 
	{
		// Builds the composite only when none is alive; a live one is reused, but the data and
		// table refresh below run on every call so the view matches `expr`.
		if((advancedComp == null) || (advancedComp.isDisposed())) {
			advancedComp = new AdvancedComposite(parent, style);

			// The record-list composite must exist before `setListener`, which attaches a listener
			// to its name combo.
			recordListController.createSearchComposite(advancedComp.recordListComp, style);

			setListener();
		}

		refreshInnerData();

		refreshTable();

		return advancedComp;
	}

	public void dispose() 
	{
		// The child controller is disposed first, then this panel's widgets.
		recordListController.dispose();

		if((advancedComp != null) && (!advancedComp.isDisposed()))
			advancedComp.dispose();
	}

	public void clearCriteria() 
	{
		// Empties the expression; the table is redrawn only if the widgets are still alive, and
		// the inner expression is then flagged as no longer matching a loaded criteria set.
		expr.clearAllExpression();

		if((advancedComp != null) && (!advancedComp.isDisposed())) {
			refreshTable();
		}

		correctInnerExpression = false;

		recordListController.clearCriteria();
	}

	public void setLanguage(ResourceBundle lang) 
	{
		recordListController.setLanguage(lang);

		if((advancedComp != null) && (!advancedComp.isDisposed())) {

			// Column headers come from the resource bundle keys `TABLE_COLUMN_*`; the widgets are
			// updated only while alive, while the child controller is always updated.
			advancedComp.numberTableColumn.setText(lang.getString("TABLE_COLUMN_NUMBER"));

			advancedComp.operatorTableColumn.setText(lang.getString("TABLE_COLUMN_OPERATOR"));

			advancedComp.typeTableColumn.setText(lang.getString("TABLE_COLUMN_TYPE"));

			advancedComp.fieldTableColumn.setText(lang.getString("TABLE_COLUMN_FIELD"));

			advancedComp.conditionTableColumn.setText(lang.getString("TABLE_COLUMN_CONDITION"));

			advancedComp.value1TableColumn.setText(lang.getString("TABLE_COLUMN_VALUE1"));

			advancedComp.value2TableColumn.setText(lang.getString("TABLE_COLUMN_VALUE2"));
		}
	}

	public void refreshInnerData() 
	{
		associatedRecordType = gsConfig.getAssociatedRecordType(recType);

		if(recordListController != null)
			recordListController.refreshInnerData();
	}

	public ISearchExpression getCriteria() 
	{
		// Builds a fresh expression for the current record type, copies the record-list limit,
		// then adds only the criteria whose `isValid` is true; for three rows with the middle one
		// invalid, the result holds two.
		ISearchExpression result = SearchExpression.createSearchExpression(recType);

		if(result == null) {
			System.err.println("ERROR: cannot create search expression.");
			return null;
		}

		if(expr.hasLimitByRecordList())
			result.setLimitByRecordListID(expr.getLimitByRecordListID());

		if(expr.hasAdvancedCriteria() == false)
			return result;

		List advList = expr.getAdvancedCriteriaList();
		int i;

		for(i = 0; i < advList.size(); ++i) {
			AdvancedCriteria eachAdvCri = (AdvancedCriteria)advList.get(i);

			if(eachAdvCri.isValid())
				result.addAdvancedCriteria(eachAdvCri);
		}

		return result;
	}

	public boolean setCriteria(ISearchExpression inCriteria) 
	{
		// Tracks whether the incoming record-list limit was accepted, so a criteria set holding
		// only a limit still counts as success.
		boolean setLimitRecordList = false;

		if(inCriteria == null) {
			System.err.println("ERROR: Invalid search expression.");
			return false;
		}

		correctInnerExpression = false;

		// `setRecType` returns true at once for the same type; for a different type it clears the
		// current criteria and the clipboard first.
		if(setRecType(inCriteria.getRecordType()) == false) {
			System.err.println("ERROR: Invalid search expression(Record Type invalid)");
			return false;
		}

		if(inCriteria.hasLimitByRecordList())
			setLimitRecordList = expr.setLimitByRecordListID(inCriteria.getLimitByRecordListID());

		// Existing criteria are dropped so the incoming list replaces them instead of being
		// appended.
		expr.removeAllAdvancedCriteria();

		if(inCriteria.hasAdvancedCriteria() == false) {
			refreshTable();

			return true;
		}

		int success = 0;

		List advList = inCriteria.getAdvancedCriteriaList();

		for(int i = 0; i < advList.size(); ++i) {
			IAdvancedCriteria inAdvCri = (IAdvancedCriteria)advList.get(i);

			// Each incoming criterion is rebuilt through the factory; a null result (rejected
			// input) is skipped and not counted.
			IAdvancedCriteria curAdvCri = AdvancedCriteria.createAdvancedCriteria(inAdvCri.getRecordType(),
					inAdvCri.getSearchOperator(), 
					inAdvCri.getSearchInRecordType(),
					inAdvCri.getSearchField(), 
					inAdvCri.getCondition(), 
					inAdvCri.getSearchValue1(),
					inAdvCri.getSearchValue2());

			if(curAdvCri != null) {
				success++;

				expr.addAdvancedCriteria(curAdvCri);
			}
		}

		// Fails only when no criterion was added and no limit was accepted; zero criteria plus an
		// accepted limit still returns true.
		if((success == 0) && (setLimitRecordList == false)) {
			System.err.println("Cannot add any advanced criteria.");
			refreshTable();
			return false;
		}

		if((advancedComp != null) && (!advancedComp.isDisposed()))
			refreshTable();

		// Set only on the full success path; every earlier return leaves it false.
		correctInnerExpression = true;

		return true;
	}

	public void setListener() 
	{
		if((advancedComp == null) || (advancedComp.isDisposed()))
			return;

		// One-shot listener: columns are sized on the first paint, when the table has its real
		// width, and the listener then removes itself; later size changes are handled by the
		// resize listener below.
		advancedComp.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {				
				alignColumn();

				advancedComp.removePaintListener(this);
			}});

		advancedComp.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) {
				alignColumn();
			}
		});

		// Uses the selected row rather than hit-testing rows, and scans columns from index 1, so
		// the number column never gets an editor.
		advancedComp.criteriaTable.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				Point pt = new Point (event.x, event.y);

				int row = advancedComp.criteriaTable.getSelectionIndex();

				if(row < 0)
					return;

				TableItem item = advancedComp.criteriaTable.getItem(row);

				int columnCount = advancedComp.criteriaTable.getColumnCount();
				int i, column = -1;

				//find the clicked column (the number column is not editable)
				for(i = 1; i < columnCount; ++i) {
					Rectangle rect = item.getBounds(i);

					if(rect.contains(pt)) {
						column = i;
						break;
					}
				}

				if(column == -1)
					return;

				createEditor(advancedComp.editor, row, column);
			}
		});

		advancedComp.copyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				copyCriteria();
			}
		});

		advancedComp.pasteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				pasteCriteria();
			}
		});

		advancedComp.appendButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				appendCriteria();
			}
		});

		advancedComp.insertButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				insertCriteria();
			}
		});

		advancedComp.deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				removeCriteria();
			}
		});

		advancedComp.resetButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				resetCriteria();
			}
		});

		// While the limit checkbox is ticked, picking another record list updates the limit from
		// the ID text field; a blank ID leaves the limit unchanged.
		recordListController.recordListComp.recordListNameCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if(advancedComp.limitByRecordListButton.getSelection()) {
					String recordListID = recordListController.recordListComp.recordListIDText.getText();
					if(!recordListID.trim().equals(""))
						expr.setLimitByRecordListID(Integer.parseInt(recordListID));
				}
			}
		});	

		// Unticking stores -1 as the limit ID; ticking with a blank ID leaves the previous limit
		// in place.
		advancedComp.limitByRecordListButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if(advancedComp.limitByRecordListButton.getSelection()) {
					String recordListID = recordListController.recordListComp.recordListIDText.getText();
					if(!recordListID.trim().equals(""))
						expr.setLimitByRecordListID(Integer.parseInt(recordListID));
				} else
					expr.setLimitByRecordListID(-1);
			}});
	}

	protected void alignColumn() 
	{
		if((advancedComp == null) || (advancedComp.isDisposed()))
			return;

		// The shares are 5+10+20+15+10+20+20 = 100 percent of the width minus 2; for a 502-pixel
		// table, 500 gives 25, 50, 100, 75, 50, 100 and 100, and integer division can leave a few
		// pixels unused.
		int width = advancedComp.criteriaTable.getBounds().width - 2;

		advancedComp.numberTableColumn.setWidth(width * 5 / 100);
		advancedComp.operatorTableColumn.setWidth(width * 10 / 100);
		advancedComp.typeTableColumn.setWidth(width * 20 / 100);
		advancedComp.fieldTableColumn.setWidth(width * 15 / 100);
		advancedComp.conditionTableColumn.setWidth(width * 10 / 100);
		advancedComp.value1TableColumn.setWidth(width * 20 / 100);
		advancedComp.value2TableColumn.setWidth(width * 20 / 100);
	}

	public void setActionSearch(IActionSearch action) 
	{
		actionSearch = action;
	}

	/**
	 * The operator on a row links it to the next row, so the current last row gets AND before the
	 * new one, which keeps its default operator, is added at the end.
	 */
	protected void appendCriteria() 
	{	
		int listSize = expr.getAdvancedCriteriaList().size();

		if(listSize > 0) {
			AdvancedCriteria adv = (AdvancedCriteria)expr.getAdvancedCriteriaList().get(listSize - 1);
			adv.setOperator("AND");
		}

		AdvancedCriteria adv = AdvancedCriteria.createAdvancedCriteria(recType);

		char[] asscRecType = gsConfig.getAssociatedRecordType(recType);

		// The new criterion searches in the first associated record type when the config lists
		// any.
		if((asscRecType != null) && (asscRecType.length > 0)) 
			adv.setSearchInRecType(asscRecType[0]);

		expr.addAdvancedCriteria(adv);

		refreshTable();
	}

	/**
	 * Copies from the table cells rather than from the list; the type cell holds a full name, so
	 * its first character lowercased is used as the type code, for example a name starting with
	 * 'P' gives 'p'.
	 */
	protected void copyCriteria() 
	{
		int selectedIndex = advancedComp.criteriaTable.getSelectionIndex();

		if(selectedIndex < 0) {
			Messenger.showCustom(advancedComp.getShell(),
					SWT.ICON_WARNING,
					"Warning",
			"Please select an advanced criteria first.");

			return;
		}

		TableItem item = advancedComp.criteriaTable.getItem(selectedIndex);

		clipboardItem = AdvancedCriteria.createAdvancedCriteria(recType);

		clipboardItem.setOperator(item.getText(1));
		clipboardItem.setSearchInRecType(item.getText(2).trim().toLowerCase().charAt(0));
		clipboardItem.setSearchField(item.getText(3));
		clipboardItem.setCondition(item.getText(4));
		clipboardItem.setValue1(item.getText(5));
		clipboardItem.setValue2(item.getText(6));
	}

	/**
	 * With no selection, the copy is appended with an empty operator and the old last row gets
	 * AND. With a selection, it is inserted before the selected row and takes OR if the copied
	 * operator was OR, otherwise AND.
	 */
	protected void pasteCriteria()
	{
		if(clipboardItem == null) {
			Messenger.showCustom(advancedComp.getShell(),
					SWT.ICON_WARNING,
					"Warning",
			"Please select item to be copy first.");

			return;
		}

		int selectedItem = advancedComp.criteriaTable.getSelectionIndex();
		AdvancedCriteria adv = AdvancedCriteria.createAdvancedCriteria(recType);

		if(selectedItem < 0)
			adv.setOperator("");
		else {
			if(clipboardItem.getSearchOperator().equals("OR"))
				adv.setOperator("OR");
			else
				adv.setOperator("AND");
		}

		adv.setSearchInRecType(clipboardItem.getSearchInRecordType());
		adv.setSearchField(clipboardItem.getSearchField());
		adv.setCondition(clipboardItem.getCondition());
		adv.setValue1(clipboardItem.getSearchValue1());
		adv.setValue2(clipboardItem.getSearchValue2());

		if(selectedItem < 0) {
			if(expr.getAdvancedCriteriaList().size() > 0) {
				int size = expr.getAdvancedCriteriaList().size();
				AdvancedCriteria lastAdv = (AdvancedCriteria)expr.getAdvancedCriteriaList().get(size - 1);

				lastAdv.setOperator("AND");
			}

			expr.getAdvancedCriteriaList().add(adv);
		}else
			expr.getAdvancedCriteriaList().add(selectedItem, adv);

		refreshTable();
	}

	/**
	 * Inserts before the selected row, or at the top when nothing is selected; the operator is AND
	 * only if the table already has rows, so a first row gets "".
	 */
	protected void insertCriteria() 
	{
		int selectedIndex = advancedComp.criteriaTable.getSelectionIndex();

		if(selectedIndex < 0)
			selectedIndex = 0;

		String operator = "";
		if(advancedComp.criteriaTable.getItemCount() > 0)
			operator = "AND";

		// Falls back to the controller's own record type when the config lists no associated type.
		char asscRecType = recType;
		char[] asscRecTypeArr = gsConfig.getAssociatedRecordType(recType);
		if((asscRecTypeArr != null) && (asscRecTypeArr.length > 0))
			asscRecType = asscRecTypeArr[0];

		AdvancedCriteria adv = AdvancedCriteria.createAdvancedCriteria(recType);
		adv.setOperator(operator);
		adv.setSearchInRecType(asscRecType);

		expr.getAdvancedCriteriaList().add(selectedIndex, adv);

		refreshTable();
	}

	protected void removeCriteria() 
	{
		int selectedIndex = advancedComp.criteriaTable.getSelectionIndex();

		if(selectedIndex < 0) {
			Messenger.showCustom(advancedComp.getShell(),
					SWT.ICON_WARNING,
					"Warning",
			"Please select an advanced criteria first.");

			return;
		}

		// Removing the last of several rows clears the operator of the row that becomes last, so
		// no trailing connector remains.
		if((selectedIndex == (expr.getAdvancedCriteriaList().size() - 1)) && 
				(expr.getAdvancedCriteriaList().size() > 1)) {
			int size = expr.getAdvancedCriteriaList().size();
			AdvancedCriteria adv = (AdvancedCriteria)expr.getAdvancedCriteriaList().get(size - 2);
			adv.setOperator("");
		}

		expr.getAdvancedCriteriaList().remove(selectedIndex);

		refreshTable();
	}

	protected void resetCriteria() 
	{
		// Only an explicit NO aborts; any other answer from the dialog clears every criterion.
		int answer = Messenger.showCustom(advancedComp.getShell(),
				SWT.ICON_WARNING | SWT.YES | SWT.NO,
				"Warning",
		"Remove all advanced criteria. Do you want to continue?");

		if(answer == SWT.NO)
			return;

		expr.getAdvancedCriteriaList().clear();

		refreshTable();
	}

	/**
	 * The same type is a no-op that keeps the criteria. Otherwise the criteria and clipboard are
	 * discarded before the superclass validates the type, so a rejected type still leaves the list
	 * empty.
	 */
	public boolean setRecType(char inRecType) 
	{
		if(recType == inRecType)
			return true;

		expr.getAdvancedCriteriaList().clear();
		clipboardItem = null;

		boolean success = super.setRecType(inRecType);
		if(success == false) {
			refreshTable();
			return false;
		}

		if(recordListController != null)
			recordListController.setRecType(inRecType);		

		refreshInnerData();

		if((advancedComp != null) && (!advancedComp.isDisposed()))
			refreshTable();

		return true;
	}

	/**
	 * Rebuilds the whole table from the list each time; the rows are cleared before the null
	 * check, so a null list leaves an empty table.
	 */
	public void refreshTable() 
	{
		if((advancedComp == null) || (advancedComp.isDisposed()))
			return;

		List allAdvCri = expr.getAdvancedCriteriaList();

		advancedComp.criteriaTable.removeAll();

		if(allAdvCri == null)
			return;

		int i, size = allAdvCri.size();

		for(i = 0; i < size; ++i) {
			AdvancedCriteria adv = (AdvancedCriteria)allAdvCri.get(i);

			TableItem item = new TableItem(advancedComp.criteriaTable, SWT.NONE);
			// Column 0 shows a 1-based row number, and column 2 shows the type's full name, not
			// its code.
			item.setText(new String[] {
					i + 1 + "",
					adv.getSearchOperator(),
					gsConfig.getRecordTypeFullName(adv.getSearchInRecordType()),
					adv.getSearchField(),
					adv.getCondition(),
					adv.getSearchValue1(),
					adv.getSearchValue2()
			});
		}
	}

	/**
	 * Any open editor control is disposed first, so at most one cell editor exists at a time.
	 */
	public void createEditor(final TableEditor editor, final int row, final int column) 
	{
		TableItem item = advancedComp.criteriaTable.getItem(row);

		if(item == null)
			return;

		if((column < 0) || (column >= advancedComp.criteriaTable.getColumnCount()))
			return;

		if(editor.getEditor() != null)
			editor.getEditor().dispose();

		Control currentEditor = null;

		switch(column) {
		case 0 : //number			
			break;
		case 1 : //operator
			currentEditor = setupOperatorCombo(row);
			break;
		case 2 : //type
			currentEditor = setupRecordTypeCombo(row);
			break;
		case 3 : //field
			currentEditor = setupFieldCombo(row);
			break;
		case 4 : //condition
			currentEditor = setupConditionCombo(row);
			break;
		case 5 : //value 1
			currentEditor = setupValue1Text(row);
			break;
		case 6 : //value 2
			currentEditor = setupValue2Text(row);
			break;
		default: return;
		}

		// A null editor means the cell is not editable in its current state, or, for the field
		// column, that a dialog already handled the edit.
		if(currentEditor == null)
			return;

		editor.setEditor(currentEditor, item, column);
		currentEditor.setFocus();		
	}

	/**
	 * Rows other than the last offer AND or OR; the last row offers only "", which keeps the rule
	 * that the final row has no connector. Focus-out commits the choice and disposes the combo,
	 * while ESC disposes it without committing.
	 */
	public Control setupOperatorCombo(int row) 
	{
		final AdvancedCriteria adv = (AdvancedCriteria)expr.getAdvancedCriteriaList().get(row);

		int maxCriteria = advancedComp.criteriaTable.getItemCount();

		final Combo operatorCombo = new Combo(advancedComp.criteriaTable, SWT.READ_ONLY);

		if(row < (maxCriteria - 1)) {
			operatorCombo.add("AND");
			operatorCombo.add("OR");
		} else
			operatorCombo.add("");

		String oldData = adv.getSearchOperator();

		operatorCombo.setText(oldData);

		//Add Listerner
		operatorCombo.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				String value = operatorCombo.getText();

				boolean success = adv.setOperator(value);

				if(success)
					refreshTable();

				event.widget.dispose();
			}
		});			

		operatorCombo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {		
				if(event.keyCode == SWT.ESC)
					event.widget.dispose();
			}
		});

		return operatorCombo;
	}

	/**
	 * Lists the full names of the record types associated with the expression's record type. On
	 * focus-out, the chosen name's first lowercased character becomes the type code, and picking a
	 * different name clears the field, condition and values.
	 */
	public Control setupRecordTypeCombo(int row) 
	{
		final AdvancedCriteria adv = (AdvancedCriteria)expr.getAdvancedCriteriaList().get(row);

		final Combo recTypeCombo = new Combo(advancedComp.criteriaTable, SWT.READ_ONLY);

		char currentRecordType = expr.getRecordType();
		char[] allAsscRecType = gsConfig.getAssociatedRecordType(currentRecordType);

		for(int i = 0; i < allAsscRecType.length; ++i)
			recTypeCombo.add(gsConfig.getRecordTypeFullName(allAsscRecType[i]));	

		final String oldData = gsConfig.getRecordTypeFullName(adv.getSearchInRecordType());

		recTypeCombo.setText(oldData);

		//Add Listerner
		recTypeCombo.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				String value = recTypeCombo.getText();

				boolean success = adv.setSearchInRecType(value.trim().toLowerCase().charAt(0));

				if(value.equals(oldData) == false) {
					adv.setSearchField("");
					adv.setCondition("");
					adv.setValue1("");
					adv.setValue2("");
				}

				if(success)
					refreshTable();

				event.widget.dispose();
			}
		});		

		recTypeCombo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {		
				if(event.keyCode == SWT.ESC)
					event.widget.dispose();			
			}
		});

		return recTypeCombo;
	}

	/**
	 * Opens a field-picker dialog for the row's record type and applies its result directly, then
	 * returns null so no in-cell editor is attached. A changed field resets the condition and both
	 * values; the comparison ignores case, so the same field in other case keeps them.
	 */
	public Control setupFieldCombo(int row) 
	{
		final AdvancedCriteria adv = (AdvancedCriteria)expr.getAdvancedCriteriaList().get(row);

		final String oldData = adv.getSearchField();

		FieldTableDlg fieldTablDlg = new FieldTableDlg(advancedComp.getShell());

		String recordTypeFullName = gsConfig.getRecordTypeFullName(adv.getSearchInRecordType());
		fieldTablDlg.setText(recordTypeFullName);
		fieldTablDlg.setRecordTypeStr(recordTypeFullName);

		String newData = (String)fieldTablDlg.open();		

		if((newData != null) && (!newData.equalsIgnoreCase(oldData))) {
			boolean success = adv.setSearchField(newData);

			adv.setCondition(""); //reset all data
			adv.setValue1("");
			adv.setValue2("");

			if(success)
				refreshTable();
		}

		return null;
	}

	/**
	 * Returns null while the row has no field; the options are the conditions the config allows
	 * for this record type and field, and changing the condition clears both values.
	 */
	public Control setupConditionCombo(int row) 
	{
		final AdvancedCriteria adv = (AdvancedCriteria)expr.getAdvancedCriteriaList().get(row);

		String currentField = adv.getSearchField();

		if(currentField.trim().equals(""))
			return null;		

		final Combo conditionCombo = new Combo(advancedComp.criteriaTable, SWT.READ_ONLY);

		String[] allCondition = gsConfig.getAvailableCondition(adv.getSearchInRecordType(), adv.getSearchField());	

		if(allCondition != null) {
			for(int i = 0; i < allCondition.length; ++i)
				conditionCombo.add(allCondition[i]);
		}

		final String oldData = adv.getCondition();

		conditionCombo.setText(oldData);

		//Add Listerner
		conditionCombo.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				String value = conditionCombo.getText();

				boolean success = adv.setCondition(value);

				if(value.equals(oldData) == false) {
					adv.setValue1("");
					adv.setValue2("");
				}

				if(success)
					refreshTable();

				event.widget.dispose();
			}
		});	

		conditionCombo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {		
				if(event.keyCode == SWT.ESC)
					event.widget.dispose();
			}
		});

		return conditionCombo;
	}

	/**
	 * Editable only once a condition is set; the value is committed on focus-out or Enter and
	 * discarded on ESC.
	 */
	public Control setupValue1Text(int row) 
	{
		final AdvancedCriteria adv = (AdvancedCriteria)expr.getAdvancedCriteriaList().get(row);

		String currentCondition = adv.getCondition();

		if(currentCondition.trim().equals(""))
			return null;

		final Text value1Text = new Text(advancedComp.criteriaTable, SWT.NONE);

		final String oldData = adv.getSearchValue1();

		value1Text.setText(oldData);

		//Add Listerner
		value1Text.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				String value = value1Text.getText();

				adv.setValue1(value);

				refreshTable();

				event.widget.dispose();
			}
		});		

		value1Text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {		
				if(event.keyCode == SWT.ESC) {
					event.widget.dispose();			
				} else if(event.keyCode == SWT.CR) {
					String value = value1Text.getText();

					adv.setValue1(value);

					refreshTable();

					event.widget.dispose();		
				}
			}
		});

		return value1Text;
	}

	/**
	 * Besides needing a condition, the second value is offered only for BETWEEN or NOT WITHIN,
	 * matched ignoring case; for any other condition the cell stays read-only.
	 */
	public Control setupValue2Text(int row) 
	{
		final AdvancedCriteria adv = (AdvancedCriteria)expr.getAdvancedCriteriaList().get(row);

		String currentCondition = adv.getCondition();

		if(currentCondition.trim().equals(""))
			return null;

		if((currentCondition.equalsIgnoreCase("BETWEEN") == false) &&
				(currentCondition.equalsIgnoreCase("NOT WITHIN") == false))
			return null;

		final Text value2Text = new Text(advancedComp.criteriaTable, SWT.NONE);

		final String oldData = adv.getSearchValue2();

		value2Text.setText(oldData);

		//Add Listerner
		value2Text.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				String value = value2Text.getText();

				adv.setValue2(value);

				refreshTable();

				event.widget.dispose();
			}
		});		

		value2Text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {		
				if(event.keyCode == SWT.ESC) {
					event.widget.dispose();			
				} else if(event.keyCode == SWT.CR) {
					String value = value2Text.getText();

					adv.setValue2(value);

					refreshTable();

					event.widget.dispose();		
				}
			}
		});

		return value2Text;
	}
}
