/*
 * Shows the union-catalogue rule records from UCDbConnector in a five-column table, with a row of
 * Refresh, Add, Edit, View and Delete buttons above it. Selecting a row stores the matching record
 * in selectedUCRuleRecord. Whether that record has a rule name decides which buttons are enabled.
 * Add, Edit and View pass that record to a UCRuleAssignDialog. Delete resets the record, removes
 * its assignments and commits. Every action ends by reloading ucRuleRecordList from the database
 * and rebuilding the table rows from it, so row indexes and list indexes stay aligned.
 */
package com.lm.unioncatalogue;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.table.LMTable;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class UCRuleComposite extends Composite {

	protected Shell shell;
	private LMButton btnRefresh;
	private LMButton btnEdit;
	private LMButton btnView;
	private LMButton btnDelete;
	private LMButton btnAdd;
	private LMTable tblUCRule;

	/**
	 * Replaced wholesale on every reload; the table's rows are built from it in the same order,
	 * which the selection listener relies on.
	 */
	private ArrayList<UCRuleRecord> ucRuleRecordList;
	/**
	 * Set only by the table selection listener and read by the Add, Edit, View and Delete
	 * handlers; it is null until a row has been selected.
	 */
	private UCRuleRecord			selectedUCRuleRecord;

	/**
	 * Field initialisers run after super() but before the constructor body, so the bundle is ready
	 * when createContents reads column titles and prompts.
	 */
	private ResourceBundle		    messages		= java.util.ResourceBundle.getBundle(
		"com.lm.unioncatalogue.message.UCResourceBundle", new Locale(Config.getLanguage(), Config.getCountry()));


	public UCRuleComposite(Composite parent) {
		super(parent, SWT.NONE);
		this.shell = parent.getShell();

		setBackground(Config.getTheme().getBgBase());
		setLayout(new FormLayout());
		createContents();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {

	}

	/**
	 * Buttons are built first so the table can be attached below them. Events are registered
	 * before the first load, and clearButton runs after it so the view starts with no
	 * row-dependent button enabled.
	 */
	private void createContents() {

		// Delete is placed first and each later button is attached to the one made just before it,
		// so moving Delete moves the whole row.
		btnDelete = new	LMButton(this, SWT.NONE, "Delete", null);
		btnDelete.onPosition(0, 5, 0, 29, -1, 0, 100, -5);

		btnView	= new LMButton(this, SWT.NONE, "View", null);
		btnView.attachDetailedLeftOf(btnDelete,
									 0, 0, btnDelete, 0, 0,
									 null, -1, 0,
									 btnDelete, 0, -5);

		btnEdit	= new LMButton(this, SWT.NONE, "Edit", null);
		btnEdit.attachDetailedLeftOf(btnView,
									 0, 0, btnView, 0, 0,
									 null, -1, 0,
									 btnView, 0, -5);

		btnAdd = new LMButton(this, SWT.NONE, "Add", null);
		btnAdd.attachDetailedLeftOf(btnEdit,
									 0, 0, btnEdit, 0, 0,
									 null, -1, 0,
									 btnEdit, 0, -5);


		btnRefresh = new LMButton(this, SWT.NONE, "Refresh", null);
		btnRefresh.attachDetailedLeftOf(btnAdd,
									 0, 0, btnAdd, 0, 0,
									 null, -1, 0,
									 btnAdd, 0, -5);


		tblUCRule = new LMTable(this, SWT.BORDER | SWT.FULL_SELECTION);
		tblUCRule.attachDetailedBottomOf(btnDelete,
										 0, 5, null, 100, -5,
										 null, 0, 5, null, 100, -5);
		// Five columns, matching the five values 0 to 4 copied per record in
		// getUCRuleITableFillerList.
		tblUCRule.addColumn(messages.getString("Table.UCRuleId"), 120, SWT.NONE);
		tblUCRule.addColumn(messages.getString("Table.UCRuleName"), 200, SWT.NONE);
		tblUCRule.addColumn(messages.getString("Table.UCRuleType"), 120, SWT.NONE);
		tblUCRule.addColumn(messages.getString("Table.NumberCondition"), 120, SWT.NONE);
		tblUCRule.addColumn(messages.getString("Table.UCRuleStatus"), 120, SWT.NONE);

		registerEvent();
		setDataToUCRuleTable();
		clearButton();
		layout();
	}//createContents

	private void registerEvent() {

		btnAdd.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Add passes 1, View 2 and Edit 3 as the dialog's second argument, each with the
				// current selection. The table reloads after open() returns, but button states and
				// selectedUCRuleRecord are left as they were.
				UCRuleAssignDialog ucRuleManagerDialog = new UCRuleAssignDialog(shell, 1, selectedUCRuleRecord);
				ucRuleManagerDialog.open();
				setDataToUCRuleTable();

			}
		});//btnAdd

		btnEdit.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				UCRuleAssignDialog ucRuleManagerDialog = new UCRuleAssignDialog(shell, 3, selectedUCRuleRecord);
				ucRuleManagerDialog.open();
				setDataToUCRuleTable();
			}
		});//btnEdit

		btnView.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				UCRuleAssignDialog ucRuleManagerDialog = new UCRuleAssignDialog(shell, 2, selectedUCRuleRecord);
				ucRuleManagerDialog.open();
				setDataToUCRuleTable();

			}
		});

		btnRefresh.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e){
				setDataToUCRuleTable();
				clearButton();
			}

		});//btnRefresh


		btnDelete.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				int answer = Messenger.ask(shell, messages.getString("Ask.Delete"));

				// Deleting here resets the record's data to defaults and writes it back, then
				// removes the assignments keyed by its rule id; both changes wait for the single
				// commit below.
				if(answer == SWT.YES) {
					//Delete UCRuleRecord
					selectedUCRuleRecord.setDataToDefault();
					UCDbConnector.updateUCRuleRecord(selectedUCRuleRecord);

					//Delete UCRuleAssign
					UCDbConnector.deleteUCRuleAssignByUCRuleId(selectedUCRuleRecord.getUcRuleId());

					//Commit
					try {
						DbParam db = DbConfig.getInstance();
						db.commit();
					}
					catch(Exception e1) {
						Logger.getLogger(UCRuleComposite.class).error("Error while commit.", e1);
						// On a failed commit, both the record update and the assignment delete are
						// rolled back together.
						DbConfig.getInstance().rollback();
						Messenger.error(shell, "Error while commit.");
					}

					// Reload and disable the buttons whether the commit succeeded or not, since
					// the old selection may no longer match a row.
					setDataToUCRuleTable();
					clearButton();

				}//answer == yes
			}//widgetSelected
		});//btnDelete


		tblUCRule.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				int selectedIndex = tblUCRule.getSelectionIndex();
				// The selection index maps directly into ucRuleRecordList because the rows were
				// built from that list in order.
				selectedUCRuleRecord = ucRuleRecordList.get(selectedIndex);
				String ucRuleName	 = selectedUCRuleRecord.getUCRuleName();
				// A record with no rule name can only be added; a named one can be viewed, edited
				// or deleted but not added again.
				if(ucRuleName==null) {
					btnAdd.setEnabled(true);
					btnView.setEnabled(false);
					btnEdit.setEnabled(false);
					btnDelete.setEnabled(false);
				}
				else {
					btnAdd.setEnabled(false);
					btnView.setEnabled(true);
					btnEdit.setEnabled(true);
					btnDelete.setEnabled(true);
				}
			}//widgetSelected
		});//tblUCRule

	}//registerEvent

	/**
	 * Refresh is never disabled, so the user can always reload.
	 */
	private void clearButton() {
		btnAdd.setEnabled(false);
		btnView.setEnabled(false);
		btnEdit.setEnabled(false);
		btnDelete.setEnabled(false);
	}//clearButton

	/**
	 * The list is fetched fresh from the database each time; old rows are cleared before the new
	 * items are set.
	 */
	private void setDataToUCRuleTable() {
		tblUCRule.getData().clear();
		ucRuleRecordList = UCDbConnector.getUCRuleRecordListFromDB();
		ArrayList<ITableFiller> ucRuleITableFillerList = getUCRuleITableFillerList();
		tblUCRule.setData(ucRuleITableFillerList);
		tblUCRule.refreshTable();
	}//setDataToUCRuleTable

	private ArrayList<ITableFiller> getUCRuleITableFillerList() {
		ArrayList<ITableFiller> returnList = new ArrayList<ITableFiller>();
		// An empty result yields null rather than an empty list, and that null is what
		// setDataToUCRuleTable passes to the table.
		if(ucRuleRecordList.size()==0) {
			return null;
		}

		for(int i=0; i<ucRuleRecordList.size(); i++) {
			UCRuleRecord ucRuleRecord = ucRuleRecordList.get(i);

			// Each item is sized by the record's column count, but only columns 0 to 4 are filled.
			StringTableItem item = new StringTableItem(ucRuleRecord.getMaxColumn());
			item.setValue(0, ucRuleRecord.getValue(0));
			item.setValue(1, ucRuleRecord.getValue(1));
			item.setValue(2, ucRuleRecord.getValue(2));
			item.setValue(3, ucRuleRecord.getValue(3));
			item.setValue(4, ucRuleRecord.getValue(4));
			returnList.add(item);
		}//for

		return returnList;
	}//getUCRuleITableFillerList
}
