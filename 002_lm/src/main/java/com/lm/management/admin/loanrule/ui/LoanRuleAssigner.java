/*
 * Builds the loan-rule assignment panel: a five-column table of assignments on top, three
 * multi-select lists (item class, patron class, branch location) below it, a read-only loan-rule
 * combo at the bottom and a column of action buttons on the right. The constructor lays the
 * widgets out and hands every widget to a LoanRuleAssignerImpl, along with the message bundle,
 * shell and style. The impl then fills the lists, combo and table. Button clicks go straight to
 * the impl. The list listeners first check each click against the last accepted selection kept in
 * this class, and only then ask the impl to recheck which widgets are enabled.
 */
package com.lm.management.admin.loanrule.ui;

import com.lm.common.config.Config;
import com.lm.management.admin.loanrule.LoanRuleAssignerImpl;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class LoanRuleAssigner extends Composite {

	private LoanRuleAssignerImpl myImpl;
	private Combo comboLoanRule;
	private List branchLocationList;
	private List patronClassList;
	private List itemClassList;
	private Table loanRuleAssignTable;
	private Label loanRuleLabel;
	private Button upButton;
	private Button downButton;
	private Button deleteButton;
	private Button addButton;
	private Button editButton;
	private Button clearButton;
	private Label itemClassLabel;
	private Label patronClassLabel;
	private Label branchLabel;

	/**
	 * Last accepted selection of each list, used to roll back a click that breaks a selection
	 * rule. Because they start empty, a rollback before any selection has been accepted clears the
	 * list.
	 */
	private int[] itemSelect = new int[0];
	private int[] patronSelect = new int[0];
	private int[] branchLocationSelect = new int[0];

	/**
	 * Localized strings for every label, button and column header, chosen by the configured
	 * language and country; the same bundle is passed to the impl.
	 */
	public ResourceBundle messages = ResourceBundle.getBundle("com.lm.management.admin.loanrule.message.MessagesBundleLoanRuleAssigner", new Locale(Config.getLanguage(), Config.getCountry()));

	public LoanRuleAssigner(Composite parent, int style) {
		super(parent, style);

		// The table spans the full width minus a 66-pixel strip on the right for the button
		// column. It stops 205 pixels above the bottom to leave room for the list captions, the
		// lists and the combo row.
		loanRuleAssignTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		{
			FormData loanRuleAssignTableFormData = new FormData();
			loanRuleAssignTableFormData.bottom = new FormAttachment(100, -205);
			loanRuleAssignTableFormData.top = new FormAttachment(0, 5);
			loanRuleAssignTableFormData.right = new FormAttachment(100, -66);
			loanRuleAssignTableFormData.left = new FormAttachment(0, 5);
			loanRuleAssignTable.setLayoutData(loanRuleAssignTableFormData);
		}
		// The three lists share one band from 170 to 36 pixels above the bottom. Item class ends
		// at 29% of the width and patron class at 59%; each list starts 5 pixels right of the
		// previous one, and branch location runs to the table's right edge.
		itemClassList = new List(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		{
			FormData itemClassListFormData = new FormData();
			itemClassListFormData.bottom = new FormAttachment(100, -36);
			itemClassListFormData.top = new FormAttachment(100, -170);
			itemClassListFormData.right = new FormAttachment(29, 0);
			itemClassListFormData.left = new FormAttachment(loanRuleAssignTable, 0, SWT.LEFT);
			itemClassList.setLayoutData(itemClassListFormData);
		}
		patronClassList = new List(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		{
			FormData patronClassListFormData = new FormData();
			patronClassListFormData.bottom = new FormAttachment(itemClassList, 0, SWT.BOTTOM);
			patronClassListFormData.left = new FormAttachment(itemClassList, 5, SWT.RIGHT);
			patronClassListFormData.top = new FormAttachment(itemClassList, 0, SWT.TOP);
			patronClassListFormData.right = new FormAttachment(59, 0);
			patronClassList.setLayoutData(patronClassListFormData);
		}
		branchLocationList = new List(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		{
			FormData branchLocationListFormData = new FormData();
			branchLocationListFormData.top = new FormAttachment(patronClassList, 0, SWT.TOP);
			branchLocationListFormData.bottom = new FormAttachment(patronClassList, 0, SWT.BOTTOM);
			branchLocationListFormData.left = new FormAttachment(patronClassList, 5, SWT.RIGHT);
			branchLocationListFormData.right = new FormAttachment(loanRuleAssignTable, 0, SWT.RIGHT);
			branchLocationList.setLayoutData(branchLocationListFormData);
		}
		// Combo and label share the bottom strip: the label reaches x=140 and the combo spans
		// x=145 to x=380.
		comboLoanRule = new Combo(this, SWT.READ_ONLY);
		{
			FormData comboLoanRuleFormData = new FormData();
			comboLoanRuleFormData.top = new FormAttachment(100, -31);
			comboLoanRuleFormData.left = new FormAttachment(0, 145);
			comboLoanRuleFormData.bottom = new FormAttachment(100, -7);
			comboLoanRuleFormData.right = new FormAttachment(0, 380);
			comboLoanRule.setLayoutData(comboLoanRuleFormData);
		}
		loanRuleLabel = new Label(this, SWT.NONE);
		{
			FormData loanRuleLabelFormData = new FormData();
			loanRuleLabelFormData.bottom = new FormAttachment(100, -5);
			loanRuleLabelFormData.right = new FormAttachment(0, 140);
			loanRuleLabelFormData.top = new FormAttachment(100, -30);
			loanRuleLabelFormData.left = new FormAttachment(itemClassList, 0, SWT.LEFT);
			loanRuleLabel.setLayoutData(loanRuleLabelFormData);

			loanRuleLabel.setBackground(Config.getTheme().getBgBase());
		}

		// Up, down and delete sit at fixed heights in the right-hand strip beside the table. Like
		// add and edit, they start disabled until checkToEnableWidgets runs after the data load;
		// only clear starts enabled.
		upButton = new Button(this, SWT.FLAT);
		upButton.setEnabled(false);
		{
			FormData upButtonFormData = new FormData();
			upButtonFormData.bottom = new FormAttachment(0, 74);
			upButtonFormData.top = new FormAttachment(0, 50);
			upButtonFormData.right = new FormAttachment(100, -5);
			upButtonFormData.left = new FormAttachment(100, -60);
			upButton.setLayoutData(upButtonFormData);
		}

		downButton = new Button(this, SWT.FLAT);
		downButton.setEnabled(false);
		{
			FormData downButtonFormData = new FormData();
			downButtonFormData.bottom = new FormAttachment(0, 110);
			downButtonFormData.top = new FormAttachment(0, 86);
			downButtonFormData.right = new FormAttachment(100, -5);
			downButtonFormData.left = new FormAttachment(100, -60);
			downButton.setLayoutData(downButtonFormData);
		}

		deleteButton = new Button(this, SWT.FLAT);
		deleteButton.setEnabled(false);
		{
			FormData deleteButtonFormData = new FormData();
			deleteButtonFormData.bottom = new FormAttachment(0, 145);
			deleteButtonFormData.top = new FormAttachment(0, 121);
			deleteButtonFormData.right = new FormAttachment(100, -5);
			deleteButtonFormData.left = new FormAttachment(100, -60);
			deleteButton.setLayoutData(deleteButtonFormData);
		}

		// Add is anchored 24 pixels above the top of the branch list, and edit and clear stack
		// below it. The three therefore follow that list when the panel is resized.
		addButton = new Button(this, SWT.FLAT);
		addButton.setEnabled(false);
		{
			FormData addButtonFormData = new FormData();
			addButtonFormData.bottom = new FormAttachment(branchLocationList, 0, SWT.TOP);
			addButtonFormData.top = new FormAttachment(branchLocationList, -24, SWT.TOP);
			addButtonFormData.right = new FormAttachment(100, -5);
			addButtonFormData.left = new FormAttachment(100, -60);
			addButton.setLayoutData(addButtonFormData);
		}

		editButton = new Button(this, SWT.FLAT);
		editButton.setEnabled(false);
		{
			FormData editButtonFormData = new FormData();
			editButtonFormData.bottom = new FormAttachment(addButton, 29, SWT.BOTTOM);
			editButtonFormData.top = new FormAttachment(addButton, 5, SWT.BOTTOM);
			editButtonFormData.right = new FormAttachment(branchLocationList, 60, SWT.RIGHT);
			editButtonFormData.left = new FormAttachment(branchLocationList, 5, SWT.RIGHT);
			editButton.setLayoutData(editButtonFormData);
		}

		clearButton = new Button(this, SWT.FLAT);
		{
			FormData clearButtonFormData = new FormData();
			clearButtonFormData.bottom = new FormAttachment(editButton, 29, SWT.BOTTOM);
			clearButtonFormData.top = new FormAttachment(editButton, 5, SWT.BOTTOM);
			clearButtonFormData.right = new FormAttachment(editButton, 55, SWT.LEFT);
			clearButtonFormData.left = new FormAttachment(editButton, 0, SWT.LEFT);
			clearButton.setLayoutData(clearButtonFormData);
		}
		// Each caption sits in the 35-pixel gap between the table's bottom and the top of the
		// lists, from 5 to 30 pixels below the table.
		itemClassLabel = new Label(this, SWT.NONE);
		{
			FormData itemClassLabelFormData = new FormData();
			itemClassLabelFormData.top = new FormAttachment(loanRuleAssignTable, 5, SWT.BOTTOM);
			itemClassLabelFormData.bottom = new FormAttachment(loanRuleAssignTable, 30, SWT.BOTTOM);
			itemClassLabelFormData.right = new FormAttachment(loanRuleAssignTable, 130, SWT.LEFT);
			itemClassLabelFormData.left = new FormAttachment(loanRuleAssignTable, 0, SWT.LEFT);
			itemClassLabel.setLayoutData(itemClassLabelFormData);

			itemClassLabel.setBackground(Config.getTheme().getBgBase());

		}
		patronClassLabel = new Label(this, SWT.NONE);
		{

			FormData patronClassLabelFormData = new FormData();
			patronClassLabelFormData.bottom = new FormAttachment(itemClassLabel, 25, SWT.TOP);
			patronClassLabelFormData.top = new FormAttachment(itemClassLabel, 0, SWT.TOP);
			patronClassLabelFormData.right = new FormAttachment(itemClassList, 135, SWT.RIGHT);
			patronClassLabelFormData.left = new FormAttachment(itemClassList, 5, SWT.RIGHT);
			patronClassLabel.setLayoutData(patronClassLabelFormData);

			patronClassLabel.setBackground(Config.getTheme().getBgBase());

		}
		branchLabel = new Label(this, SWT.NONE);
		{

			FormData branchLabelFormData = new FormData();
			branchLabelFormData.bottom = new FormAttachment(patronClassLabel, 25, SWT.TOP);
			branchLabelFormData.top = new FormAttachment(patronClassLabel, 0, SWT.TOP);
			branchLabelFormData.right = new FormAttachment(patronClassList, 130, SWT.RIGHT);
			branchLabelFormData.left = new FormAttachment(patronClassList, 5, SWT.RIGHT);
			branchLabel.setLayoutData(branchLabelFormData);

			branchLabel.setBackground(Config.getTheme().getBgBase());

		}
		loanRuleAssignTable.setFont(Config.getTheme().getFontText());
		loanRuleAssignTable.setLinesVisible(true);
		loanRuleAssignTable.setHeaderVisible(true);
		itemClassList.setFont(Config.getTheme().getFontText());
		patronClassList.setFont(Config.getTheme().getFontText());
		branchLocationList.setFont(Config.getTheme().getFontText());
		comboLoanRule.setFont(Config.getTheme().getFontText());
		loanRuleLabel.setFont(Config.getTheme().getFontText());
		loanRuleLabel.setText(messages.getString("loanRuleLabel"));
		upButton.setFont(Config.getTheme().getFontBold());
		upButton.setText(messages.getString("upButton"));
		downButton.setFont(Config.getTheme().getFontBold());
		downButton.setText(messages.getString("downButton"));
		deleteButton.setFont(Config.getTheme().getFontBold());
		deleteButton.setText(messages.getString("deleteButton"));
		addButton.setFont(Config.getTheme().getFontBold());
		addButton.setText(messages.getString("addButton"));
		editButton.setFont(Config.getTheme().getFontBold());
		editButton.setText(messages.getString("editButton"));
		clearButton.setFont(Config.getTheme().getFontBold());
		clearButton.setText(messages.getString("clearButton"));
		itemClassLabel.setFont(SWTResourceManager.getFont("", 10, SWT.NONE));
		itemClassLabel.setText(messages.getString("itemClassLabel"));
		patronClassLabel.setFont(SWTResourceManager.getFont("", 10, SWT.NONE));
		patronClassLabel.setText(messages.getString("patronClassLabel"));
		branchLabel.setFont(SWTResourceManager.getFont("", 10, SWT.NONE));
		branchLabel.setText(messages.getString("branchLabel"));
		{
			// Column index 4 (the fifth column) is read back by the table selection listener to
			// set the combo.
			TableColumn col1 = new TableColumn(loanRuleAssignTable, SWT.LEFT);
			col1.setText(messages.getString("col1"));
			col1.setWidth(50);
		}
		{
			TableColumn col2 = new TableColumn(loanRuleAssignTable, SWT.LEFT);
			col2.setText(messages.getString("col2"));
			col2.setWidth(190);
		}
		{
			TableColumn col3 = new TableColumn(loanRuleAssignTable, SWT.LEFT);
			col3.setText(messages.getString("col3"));
			col3.setWidth(190);
		}
		{
			TableColumn col4 = new TableColumn(loanRuleAssignTable, SWT.LEFT);
			col4.setText(messages.getString("col4"));
			col4.setWidth(190);
		}
		{
			TableColumn col5 = new TableColumn(loanRuleAssignTable, SWT.LEFT);
			col5.setText(messages.getString("col5"));
			col5.setWidth(160);
		}

		this.setBackground(Config.getTheme().getBgBase());
		// FormLayout is installed after the FormData objects are attached. This works because
		// layout data is only read when the composite is laid out.
		setLayout(new FormLayout());

		// The impl receives every widget, the bundle, the shell and the style before any of the
		// loading calls below run. The combo and table are loaded through static methods of the
		// impl class.
		myImpl = new LoanRuleAssignerImpl();
		myImpl.setAddButtonObject(addButton);
		myImpl.setBranchLocationListObject(branchLocationList);
		myImpl.setClearButtonObject(clearButton);
		myImpl.setComboLoanRuleObject(comboLoanRule);
		myImpl.setDeleteButtonObject(deleteButton);
		myImpl.setDownButtonObject(downButton);
		myImpl.setEditButtonObject(editButton);
		myImpl.setItemClassListObject(itemClassList);
		myImpl.setPatronClassListObject(patronClassList);
		myImpl.setResourceBundleInstance(messages);
		myImpl.setShellObject(parent.getShell());
		myImpl.setStyleObject(style);
		myImpl.setRuleAssignTableObject(loanRuleAssignTable);
		myImpl.setUpButtonObject(upButton);

		myImpl.setBranchLocationListData();
		myImpl.setPatronClassListData();
		myImpl.setItemClassListData();
		LoanRuleAssignerImpl.setLoanRuleComboData();
		LoanRuleAssignerImpl.showTable();
		// Called once after loading and again from each selection listener below, so the enabled
		// state of the buttons follows the current selections.
		myImpl.checkToEnableWidgets();

		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.upButtonClick();
			}
		});
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.downButtonClick();
			}
		});
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.deleteButtonClick();
			}
		});
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.addButtonClick();
			}
		});
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.editButtonClick();
			}
		});

		clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.clearButtonClick();
			}
		});

		itemClassList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Selecting more than five items is refused by restoring the previous selection.
				// For example, a shift-click that selects a sixth item rolls back to the five
				// stored in itemSelect.
				if (itemClassList.getSelectionCount() > 5) {
					itemClassList.setSelection(itemSelect);
				}
				itemSelect = itemClassList.getSelectionIndices();
				myImpl.checkToEnableWidgets();
			}
		});

		patronClassList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Item 0 may not be combined with others. The previous selection is restored in
				// two cases: the list reports index 0 as its selection while more than one item is
				// selected, or the previous selection held item 0 and more items are now selected.
				// With previous {0} and a click adding index 3, the list returns to {0}.
				if (patronClassList.getSelectionIndex() == 0 && patronClassList.getSelectionCount() > 1)
					patronClassList.setSelection(patronSelect);
				if (patronClassList.getSelectionCount() > 1) {
					for (int i = 0; i < patronSelect.length; i++) {
						if (patronSelect[i] == 0)
							patronClassList.setSelection(patronSelect);
					}
				}

				// The five-item cap is checked after the item-0 rule, against whatever selection
				// that rule left.
				if (patronClassList.getSelectionCount() > 5) {
					patronClassList.setSelection(patronSelect);
				}
				patronSelect = patronClassList.getSelectionIndices();
				myImpl.checkToEnableWidgets();
			}
		});

		branchLocationList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// newIndices is the selection as the click left it; newItemIndex and newLocId
				// describe the item this click added, staying -1 and empty when none is found.
				int[] newIndices = branchLocationList.getSelectionIndices();
				int newItemIndex = -1;
				String newLocId = "";

				// A shrinking selection, meaning an item was deselected, is accepted as is. It is
				// recorded and the handler returns before the rules below and before
				// checkToEnableWidgets.
				if (branchLocationSelect != null && branchLocationSelect.length > newIndices.length) {
					branchLocationSelect = branchLocationList.getSelectionIndices();
					return;
				}

				// With a single selection, the whole item text becomes newLocId.
				if (newIndices.length == 1)
					newLocId = branchLocationList.getSelection()[0];
				// With several selected, the first index absent from the previous selection is the
				// added item, and its code is the text before " - ". For example, "ABC - Main"
				// gives "ABC".
				if (newIndices.length > 1) {
					// find the first index that was not selected before
					for (int i = 0; i < newIndices.length; i++) {
						boolean match = false;
						for (int j = 0; j < branchLocationSelect.length; j++) {
							if (newIndices[i] == branchLocationSelect[j]) {
								match = true;
							}
						}
						if (match == false) {
							newItemIndex = newIndices[i];
							newLocId = branchLocationList.getItem(newItemIndex).split(" - ")[0];
							break;
						}
					}
				}

				// Same item-0 exclusivity as in the patron list.
				if (branchLocationList.getSelectionIndex() == 0 && branchLocationList.getSelectionCount() > 1)
					branchLocationList.setSelection(branchLocationSelect);
				// Also refused: adding an item whose code's first three characters equal the code
				// of an already selected item. With "ABC - Main" selected, adding "ABC1 - Annex"
				// gives newLocId "ABC1"; its prefix "ABC" matches, so the old selection is
				// restored.
				if (branchLocationList.getSelectionCount() > 1) {
					for (int i = 0; i < branchLocationSelect.length; i++) {
						if (branchLocationSelect[i] == 0
								|| (branchLocationList.getItem(branchLocationSelect[i]).split(" - ")[0].equalsIgnoreCase(newLocId.substring(0, 3)) && newItemIndex != -1)) {
							branchLocationList.setSelection(branchLocationSelect);
							break;
						}
					}

				}

				// When the added item has a three-character code other than "???", selected items
				// whose text starts with that code but whose own code differs are dropped. Adding
				// "ABC - Main" while "ABC1 - Annex" is selected keeps "ABC - Main" and deselects
				// "ABC1". The filtering works from newIndices, the selection as it stood when the
				// handler began.
				if (newItemIndex != -1 && newLocId.length() == 3 && !newLocId.equalsIgnoreCase("???")) {
					// Sized for every index; slots not filled by a kept index stay at -1.
					int[] newSelectionList = new int[newIndices.length];

					for (int i = 0; i < newSelectionList.length; i++) {
						newSelectionList[i] = -1;
					}

					int counter = 0;
					for (int i = 0; i < newIndices.length; i++) {
						if (!branchLocationList.getItem(newIndices[i]).substring(0, 3).equalsIgnoreCase(newLocId)
								|| (branchLocationList.getItem(newIndices[i]).split(" - ")[0].equalsIgnoreCase(newLocId)))
							newSelectionList[counter++] = newIndices[i];
					}
					int[] newSelectionListFit = new int[counter];
					for (int i = 0; i < counter; i++) {
						newSelectionListFit = newSelectionList;
					}
					// The -1 slots are out of range, which List.setSelection ignores, so only the
					// kept indices become selected.
					branchLocationList.setSelection(newSelectionListFit);
				}
				// The five-item cap applies last, to the result of all the rules above.
				if (branchLocationList.getSelectionCount() > 5) {
					branchLocationList.setSelection(branchLocationSelect);
				}
				// Stores the outcome as the new baseline for the next click's comparisons and
				// rollbacks.
				branchLocationSelect = branchLocationList.getSelectionIndices();
				myImpl.checkToEnableWidgets();
			}
		});

		// Choosing a loan rule changes no selection rules; it only rechecks which buttons are
		// enabled.
		comboLoanRule.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.checkToEnableWidgets();
			}
		});
		loanRuleAssignTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				myImpl.checkToEnableWidgets();
				// Copies column index 4 of the first selected row into the combo, so the combo
				// reflects the selected row.
				comboLoanRule.setText(loanRuleAssignTable.getSelection()[0].getText(4));
			}

		});

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components

	}

	@Override
	public void dispose() {
		super.dispose();

	}
}
