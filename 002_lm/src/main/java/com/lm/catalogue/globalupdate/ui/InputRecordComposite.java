package com.lm.catalogue.globalupdate.ui;

import com.lm.catalogue.globalupdate.GlobalupdateMessages;
import com.lm.catalogue.globalupdate.IGlobalUpdate;
import com.lm.catalogue.globalupdate.model.IGlobalUpdateInput;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This composite display a list of input records. The actual list is muintained
 * in the IGlobalupdate instance (globalupdate). The InputRecordComposite only
 * display a pre-defined number of records in paging style. The maximum number
 * of records displayed in one paging is stored in the global update essence
 * as inputMax
 */
class InputRecordComposite extends Composite {

	/** Define if the view supports paging */
	private boolean paging = Config.isDebug();

	/**
	 * The label that displays the total number of records and the range of
	 * input records displayed
	 * */
	private Label recordCount;

	/** The table that display the input record list as described. */
	private Table resultTable;

	/**
	 * The IGlobalupdate instance. The actual input list is maintained by
	 * globlUpdate.
	 */
	private IGlobalUpdate globalupdate;

	/** The full list of input records. It points the list stored in globalUpdate */
	private ArrayList<IGlobalUpdateInput> inputList = null;

	/** Page number of the data currently shown on the screen. */
	private int shownPage = 0;

	/**
	 * The list of currently shown records on screen (a subset of
	 * {@link #inputList})
	 */
	private final ArrayList<IGlobalUpdateInput> shownList =
	        new ArrayList<IGlobalUpdateInput>();

	/** A composite at the top of the view. */
	private Composite topHolder;

	/** A button to navigate to the nexpage of data, used in paging */
	private Button buttonPageNext;

	/** A button to navigate to the previous page of data, used in paging */
	private Button buttonPagePrev;

	/**
	 * Class constructor
	 * 
	 * @param parent
	 *            the parent composite
	 * @param globalUpdate
	 *            the global update holding the input list
	 */

	public InputRecordComposite(final Composite parent,
	        final IGlobalUpdate globalUpdate) {
		super(parent, SWT.BORDER);
		setLayout(new FormLayout());

		globalupdate = globalUpdate;
		// Taken once at construction. setTable pages through this reference and does not fetch the
		// list again.
		inputList = globalUpdate.getEssence().getListOfId();

		// top holder. Not used
		topHolder = new Composite(this, SWT.NONE);
		final FormData form_Search = new FormData();
		form_Search.bottom = new FormAttachment(0, 35);
		form_Search.right = new FormAttachment(100, -5);
		form_Search.top = new FormAttachment(0, 5);
		form_Search.left = new FormAttachment(0, 5);
		topHolder.setLayoutData(form_Search);
		topHolder.setLayout(new FormLayout());

		// Record count label.
		recordCount = new Label(this, SWT.NONE);
		final FormData fd_recordCount = new FormData();
		// Its right edge is attached to buttonPagePrev further down, once that button exists, and
		// the layout data is applied there.
		fd_recordCount.bottom = new FormAttachment(topHolder, 29, SWT.BOTTOM);
		fd_recordCount.top = new FormAttachment(topHolder, 5, SWT.BOTTOM);
		fd_recordCount.left = new FormAttachment(topHolder, 0, SWT.LEFT);
		recordCount.setText("Found 0 records");

		// button to perform paging.
		buttonPageNext = new Button(this, SWT.FLAT | SWT.ARROW | SWT.RIGHT);
		buttonPageNext.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				next();
			}
		});
		final FormData form_buttonPageNext = new FormData();
		form_buttonPageNext.bottom =
		        new FormAttachment(topHolder, 29, SWT.BOTTOM);
		form_buttonPageNext.right = new FormAttachment(100, -5);
		form_buttonPageNext.top = new FormAttachment(topHolder, 5, SWT.BOTTOM);
		form_buttonPageNext.left = new FormAttachment(100, -29);
		buttonPageNext.setLayoutData(form_buttonPageNext);

		buttonPagePrev = new Button(this, SWT.FLAT | SWT.ARROW | SWT.LEFT);
		buttonPagePrev.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				previous();
			}
		});
		final FormData form_buttonPagePrev = new FormData();
		form_buttonPagePrev.top = new FormAttachment(topHolder, 5, SWT.BOTTOM);
		form_buttonPagePrev.bottom =
		        new FormAttachment(topHolder, 29, SWT.BOTTOM);
		form_buttonPagePrev.left =
		        new FormAttachment(buttonPageNext, -29, SWT.LEFT);
		form_buttonPagePrev.right =
		        new FormAttachment(buttonPageNext, -5, SWT.LEFT);
		buttonPagePrev.setLayoutData(form_buttonPagePrev);

		// end paging button

		fd_recordCount.right = new FormAttachment(buttonPagePrev, -5, SWT.LEFT);
		recordCount.setLayoutData(fd_recordCount);

		resultTable =
		        new Table(this, SWT.BORDER | SWT.FULL_SELECTION
		                | SWT.VIRTUAL | SWT.CHECK);
		// The table is virtual, so rows are filled on demand from shownList. shownList must
		// therefore hold a page's records before setItemCount asks for that many rows.
		TableOperator.addListenerSetData(resultTable, shownList);
		TableOperator.addTableRightClickSelectionMenu(resultTable, null);

		final FormData formResutlTable = new FormData();
		formResutlTable.top = new FormAttachment(recordCount, 5, SWT.BOTTOM);
		formResutlTable.bottom = new FormAttachment(100, -5);
		formResutlTable.right = new FormAttachment(100, -5);
		formResutlTable.left = new FormAttachment(topHolder, 0, SWT.LEFT);
		resultTable.setLayoutData(formResutlTable);
		resultTable.setLinesVisible(true);
		resultTable.setHeaderVisible(true);

		final TableColumn columnId = new TableColumn(resultTable, 1048576);
		columnId.setWidth(100);
		columnId.setText(CommonMessage.getString("Text.recordid"));

		final TableColumn columnDisplay = new TableColumn(resultTable, 1048576);
		columnDisplay.setWidth(500);
		columnDisplay.setText(CommonMessage.getString("Text.display"));

		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(topHolder);
		ConfigGui.setControlProperties(recordCount);
		ConfigGui.setControlProperties(resultTable);

		// Fills the first page as soon as the widgets exist.
		setTable();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public Table getResultTable() {
		return resultTable;
	}

	public Composite getTopHolder() {
		return topHolder;
	}

	/**
	 * Resets the view to page 1. Without paging the page size is 10000000, so every record is
	 * shown at once and the next button stays off. With paging and inputMax 50, 120 records show
	 * "1-50/120" with next enabled.
	 */
	public void setTable() {

		// Drops any rows left from an earlier list before refilling.
		resultTable.setItemCount(0);
		buttonPageNext.setEnabled(false);
		buttonPagePrev.setEnabled(false);

		if (inputList != null && inputList.size() > 0) {
			shownPage = 1;
			shownList.clear();
			int shown;
			if (paging) {
				shown = globalupdate.getEssence().getInputMax();
			} else {
				shown = 10000000;
			}

			final boolean exceedLimit = inputList.size() > shown;
			buttonPageNext.setEnabled(exceedLimit);

			// A list that fits on one page shows all of its records, for example 30 records with
			// inputMax 50 show "1-30/30".
			if (!exceedLimit) {
				shown = inputList.size();
			}
			recordCount.setText(GlobalupdateMessages
			        .getString("SEARCH_RESULT") + " 1-"
			        + shown + "/" + inputList.size() + " "
			        + CommonMessage.getString("Text.records"));

			for (int i = 0; i < shown; i++) {
				shownList.add(inputList.get(i));
			}
			resultTable.setItemCount(shown);
		} else {
			recordCount.setText(GlobalupdateMessages
			        .getString("SEARCH_NOTFOUND"));
		}
	}

	/**
	 * start is computed before shownPage is increased, so it is the first index of the next page.
	 * With inputMax 50 and 120 records, page 1 goes to records 51-100 and page 2 goes to 101-120,
	 * after which next is disabled.
	 */
	private void next() {
		// define the current state and the next state.
		int start = shownPage * globalupdate.getEssence().getInputMax();

		// check if there is any record checked
		updateInputSelection();

		shownPage++;

		final int remainLast = inputList.size() - start;
		int shown = 0;

		final boolean exceedLimit =
		        remainLast > globalupdate.getEssence().getInputMax();

		if (!exceedLimit) {
			shown = remainLast;
		} else {
			shown = globalupdate.getEssence().getInputMax();
		}
		recordCount.setText(GlobalupdateMessages
		        .getString("SEARCH_RESULT") + " "
		        + (start + 1) + "-" + (start + shown) + "/" + inputList.size()
		        + " " + CommonMessage.getString("Text.records"));

		// update the data to resultTable.
		shownList.clear();
		for (int i = start; i < start + shown; i++) {
			shownList.add(inputList.get(i));
		}
		// Resetting to 0 first makes the virtual table ask for every row again. Otherwise existing
		// rows would keep the previous page's data.
		resultTable.setItemCount(0);
		resultTable.setItemCount(shown);

		buttonPageNext.setEnabled(start + shown < inputList.size());
		buttonPagePrev.setEnabled(shownPage > 1);

	}

	/**
	 * After the decrement, start is the first index of the earlier page. For example, going from
	 * page 3 to page 2 with inputMax 50 gives start 50 and shows records 51-100. The earlier page
	 * is always a full page, so shown is inputMax.
	 */
	private void previous() {
		shownPage--;
		int start =
		        (shownPage - 1) * globalupdate.getEssence().getInputMax();

		// check if there is any record checked
		updateInputSelection();

		int shown = globalupdate.getEssence().getInputMax();

		recordCount.setText(GlobalupdateMessages
		        .getString("SEARCH_RESULT") + " "
		        + (start + 1) + "-" + (start + shown) + "/" + inputList.size()
		        + " " + CommonMessage.getString("Text.records"));

		// clear the current selection
		shownList.clear();
		resultTable.removeAll();

		// update the data to resultTable.
		for (int i = start; i < start + shown; i++) {
			shownList.add(inputList.get(i));
		}
		resultTable.setItemCount(0);
		resultTable.setItemCount(shown);

		// A later page always exists after stepping back.
		buttonPageNext.setEnabled(true);
		buttonPagePrev.setEnabled(shownPage > 1);
	}

	/**
	 * Copies the checkbox state of the shown rows back into their records and marks the essence as
	 * changed when any record's state differs. Table row i must be shownList entry i, so the
	 * table's item count must equal the size of shownList.
	 */
	void updateInputSelection() {
		if (resultTable.getItemCount() > 0) {
			TableItem[] items = resultTable.getItems();
			for (int i = 0; i < items.length; i++) {
				boolean oldSelection = shownList.get(i).isSelected();
				boolean newSelection = items[i].getChecked();

				if (oldSelection != newSelection) {
					globalupdate.getEssence().setUpdateNew(true);
					shownList.get(i).setSelected(newSelection);
				}

			}

		}
	}
}
