/*
 * Builds the fines tab of a patron's circulation view: a virtual, multi-select table over the
 * session's fine record list, read-only boxes for the total unpaid and the selected unpaid amount,
 * and five action buttons. The buttons get no handlers here; other code attaches them through the
 * add...SelectionListener methods and reads permissions through the isAllow... getters. refresh
 * re-reads permissions from LmSession, recomputes the total, clears the selection and resizes the
 * table so rows are fetched again. itemSelection then decides from a selection count which buttons
 * are usable, and every button is enabled only when its permission flag is also true.
 */
package com.lm.circulation.fine.ui;

import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.fine.impl.FineEvent;
import com.lm.circulation.maincirc.ui.MainCircTab;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Sections: <br>
 * - Fine section <br>
 */
public class FineTabComposite extends MainCircTab {

	private Button collectButton;
	private Button waiveButton;
	private Button addButton;
	private Button viewButton;
	private Button adjustButton;
	private TableColumn titleTableColumn;
	private TableColumn chargeTypeTableColumn;
	private TableColumn locationTableColumn;
	private TableColumn unpaidTableColumn;
	private TableColumn amountTableColumn;
	private Text textSelectedUnpaid;
	private Text textTotalFines;
	/**
	 * Returned as the field itself by getSelectedIds, so a caller that changes it changes what
	 * other callers read.
	 */
	private ArrayList<FineRecord> selectedIds = new ArrayList<FineRecord>();
	/**
	 * All permission flags start false and are only set by refresh, so until the first refresh
	 * every button stays disabled.
	 */
	private boolean allowAdd = false;
	private boolean allowView = false;
	private boolean allowCollect = false;
	private boolean allowWaive = false;
	private boolean allowAdjust = false;

	public FineTabComposite(CTabItem parentTab, PatronSessionRecord patronSession) {
		super(parentTab, patronSession, 3);
		setLayout(new FillLayout());
		// fine composite
		{
			final Composite composite_Fine = new Composite(this, SWT.NONE);
			composite_Fine.setBackground(Config.getTheme().getBgBase());
			composite_Fine.setLayout(new FormLayout());

			{
				// SWT.VIRTUAL means rows start empty and are filled on demand by the data listener
				// that TableOperator attaches below; SWT.MULTI lets several fines be selected at
				// once.
				table = new Table(composite_Fine, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
				table.setLinesVisible(true);
				table.setHeaderVisible(true);
				FormData tableData = new FormData();
				tableData.bottom = new FormAttachment(100, -5);
				tableData.right = new FormAttachment(100, -5);
				// A top of 65 leaves room for the two label rows above: the total row spans 5 to
				// 29 and the selected-unpaid row 34 to 58, that is 5 and 29 pixels below the total
				// label's bottom.
				tableData.top = new FormAttachment(0, 65);
				tableData.left = new FormAttachment(0, 5);
				table.setLayoutData(tableData);
			}
			Label labelTotalFines = new Label(composite_Fine, SWT.NONE);
			FormData labelTotalFinesData = new FormData();
			labelTotalFinesData.top = new FormAttachment(0, 5);
			labelTotalFinesData.left = new FormAttachment(0, 5);
			labelTotalFinesData.bottom = new FormAttachment(0, 29);
			labelTotalFinesData.right = new FormAttachment(0, 105);
			labelTotalFines.setLayoutData(labelTotalFinesData);
			labelTotalFines.setText(CirculationMessage.getFineMessage("TotalAmtTxt"));
			{
				textTotalFines = new Text(composite_Fine, SWT.BORDER);
				textTotalFines.setEditable(false);
				FormData textTotalFinesData = new FormData();
				textTotalFinesData.bottom = new FormAttachment(labelTotalFines, 0, SWT.BOTTOM);
				textTotalFinesData.right = new FormAttachment(labelTotalFines, 85, SWT.RIGHT);
				textTotalFinesData.top = new FormAttachment(labelTotalFines, 0, SWT.TOP);
				textTotalFinesData.left = new FormAttachment(labelTotalFines, 5, SWT.RIGHT);
				textTotalFines.setLayoutData(textTotalFinesData);
			}
			Label labelSelectedUnpaid = new Label(composite_Fine, SWT.NONE);
			FormData labelSelectedUnpaidData = new FormData();
			labelSelectedUnpaidData.left = new FormAttachment(labelTotalFines, 0, SWT.LEFT);
			labelSelectedUnpaidData.right = new FormAttachment(labelTotalFines, 0, SWT.RIGHT);
			labelSelectedUnpaidData.bottom = new FormAttachment(labelTotalFines, 29, SWT.BOTTOM);
			labelSelectedUnpaidData.top = new FormAttachment(labelTotalFines, 5, SWT.BOTTOM);
			labelSelectedUnpaid.setLayoutData(labelSelectedUnpaidData);
			labelSelectedUnpaid.setText(CirculationMessage.getFineMessage("SelectUnpaidTxt"));
			{
				textSelectedUnpaid = new Text(composite_Fine, SWT.BORDER);
				textSelectedUnpaid.setEditable(false);
				FormData textSelectedUnpaidData = new FormData();
				textSelectedUnpaidData.top = new FormAttachment(labelSelectedUnpaid, 0, SWT.TOP);
				textSelectedUnpaidData.left = new FormAttachment(textTotalFines, 0, SWT.LEFT);
				textSelectedUnpaidData.bottom = new FormAttachment(labelSelectedUnpaid, 0, SWT.BOTTOM);
				textSelectedUnpaidData.right = new FormAttachment(textTotalFines, 0, SWT.RIGHT);
				textSelectedUnpaid.setLayoutData(textSelectedUnpaidData);
			}
			{
				addButton = new Button(composite_Fine, SWT.FLAT);
				addButton.setRedraw(true);
				FormData addButtonData = new FormData();
				addButtonData.top = new FormAttachment(0, 5);
				// The five buttons are 80 pixels wide with 5-pixel gaps, anchored to the right
				// edge: Add from -425 to -345, History -340 to -260, Adjust -255 to -175, Collect
				// -170 to -90 and Waive -85 to -5, so their order holds when the tab is resized.
				addButtonData.left = new FormAttachment(100, -425);
				addButtonData.bottom = new FormAttachment(0, 29);
				addButtonData.right = new FormAttachment(100, -345);
				addButton.setLayoutData(addButtonData);
				addButton.setText("&Add");
			}
			{
				viewButton = new Button(composite_Fine, SWT.FLAT);
				FormData viewButtonData = new FormData();
				viewButtonData.top = new FormAttachment(0, 5);
				viewButtonData.left = new FormAttachment(100, -340);
				viewButtonData.right = new FormAttachment(100, -260);
				viewButtonData.bottom = new FormAttachment(0, 29);
				viewButton.setLayoutData(viewButtonData);
				viewButton.setText("&History");
			}
			{
				adjustButton = new Button(composite_Fine, SWT.FLAT);
				FormData adjustButtonData = new FormData();
				adjustButtonData.top = new FormAttachment(0, 5);
				adjustButtonData.left = new FormAttachment(100, -255);
				adjustButtonData.right = new FormAttachment(100, -175);
				adjustButtonData.bottom = new FormAttachment(0, 29);
				adjustButton.setLayoutData(adjustButtonData);
				adjustButton.setText("Ad&just");
			}
			{
				collectButton = new Button(composite_Fine, SWT.FLAT);
				FormData collectButtonData = new FormData();
				collectButtonData.top = new FormAttachment(0, 5);
				collectButtonData.bottom = new FormAttachment(0, 29);
				collectButtonData.right = new FormAttachment(100, -90);
				collectButtonData.left = new FormAttachment(100, -170);
				collectButton.setLayoutData(collectButtonData);
				collectButton.setText("&Collect");
			}
			{
				waiveButton = new Button(composite_Fine, SWT.FLAT);
				FormData waiveButtonData = new FormData();
				waiveButtonData.top = new FormAttachment(0, 5);
				waiveButtonData.left = new FormAttachment(100, -85);
				waiveButtonData.bottom = new FormAttachment(0, 29);
				waiveButtonData.right = new FormAttachment(100, -5);
				waiveButton.setLayoutData(waiveButtonData);
				waiveButton.setText("&Waive");
			}
			{
				// # column
				TableColumn rowNum = new TableColumn(table, SWT.NONE);
				rowNum.setWidth(40);
				rowNum.setText("#");
				// title table column
				titleTableColumn = new TableColumn(table, SWT.NONE);
				titleTableColumn.setWidth(getColumnSize(16, 370));
				titleTableColumn.setText(CommonMessage.getString("Text.title"));
				// charge type table column
				chargeTypeTableColumn = new TableColumn(table, SWT.NONE);
				chargeTypeTableColumn.setWidth(getColumnSize(8, 150));
				chargeTypeTableColumn.setText(CirculationMessage.getFineMessage("ChargeTypeColumnTxt"));
				// location table column
				locationTableColumn = new TableColumn(table, SWT.NONE);
				locationTableColumn.setWidth(getColumnSize(4, 120));
				locationTableColumn.setText(CommonMessage.getString("Text.location"));
				// unpaid amount table column
				unpaidTableColumn = new TableColumn(table, SWT.NONE);
				unpaidTableColumn.setWidth(getColumnSize(2, 120));
				unpaidTableColumn.setText(CirculationMessage.getFineMessage("UnpaidColumnTxt"));
				// amount table column
				amountTableColumn = new TableColumn(table, SWT.NONE);
				amountTableColumn.setWidth(getColumnSize(1, 120));
				amountTableColumn.setText(CirculationMessage.getFineMessage("AmountColumnTxt"));

				// The sorter works on the session's fine record list with title as the starting
				// column; title, charge type and location are compared as text and amount as a
				// number, while the row-number and unpaid columns get no sort mode here.
				TableSortColumn sorter = TableSortColumn.prepareSortTableReorderData(table, titleTableColumn,
						patronSession.getFineRecordList(), true);
				sorter.setColumnText(titleTableColumn);
				sorter.setColumnText(chargeTypeTableColumn);
				sorter.setColumnText(locationTableColumn);
				sorter.setColumnDigit(amountTableColumn);

			}
			ConfigGui.setControlProperties(this);
			ConfigGui.setControlProperties(getChildren());
			// Set after ConfigGui so the theme base colour is the last background applied to the
			// two read-only boxes.
			textTotalFines.setBackground(Config.getTheme().getBgBase());
			textSelectedUnpaid.setBackground(Config.getTheme().getBgBase());
			// Gives the virtual table its data source, the session's fine record list, which
			// refresh later uses for the row count.
			TableOperator.addListenerSetData(table, patronSession.getFineRecordList());
		}
		FineEvent.eventRegister(this);
		// The permission flags are still false at this point, so all five buttons end up disabled.
		setEnableButton(false);
		parentTab.setControl(this);
		table.layout();
	}

	/**
	 * SWT's Widget.checkSubclass rejects subclasses made outside SWT; the empty override lets this
	 * class extend its widget base.
	 */
	protected void checkSubclass() {
	}


	public void refresh() {
		// check user permission
		allowCollect = LmSession.hasPermission(307);
		allowWaive = LmSession.hasPermission(308);
		allowAdd = LmSession.hasPermission(309);
		allowAdjust = LmSession.hasPermission(354);
		allowView = LmSession.hasPermission(310);

		// calculate total unpaid amount
		double allUnpaid = 0;
		List<FineRecord> list = patronSession.getFineRecordList();
		// Sums getUnpaid over every record; for example records with 2.5 and 1.0 unpaid give 3.5,
		// which toDecimalString formats for the total box.
		for (int fIndex = 0; fIndex < list.size(); fIndex++) {
			FineRecord record = list.get(fIndex);
			allUnpaid += record.getUnpaid();
		}

		// The selection is cleared, so the selected-unpaid box is reset to zero to match it.
		table.deselectAll();
		setTotalFine(StringOperator.toDecimalString(allUnpaid, false));
		setUnpaid(StringOperator.toDecimalString(0.0, false));
		// disable all buttons when the patron record is empty
		if (patronSession.getPatronRecord().isEmpty())
			itemSelection(-1);
		else
			itemSelection(0);
		// Dropping the count to zero first discards the items the virtual table already built, so
		// setting it back to the list size makes every row request its data again and show the
		// current records.
		table.setItemCount(0);
		table.setItemCount(patronSession.getFineRecordList().size());
	}

	
	/**
	 * Reads a selection count: above zero enables every permitted button, below zero (used for an
	 * empty patron record) disables all, and zero disables all but Add and History, which then
	 * follow only their own permissions.
	 */
	public void itemSelection(int itemCount) {
		if (itemCount > 0)
			setEnableButton(true);
		else if (itemCount < 0)
			setEnableButton(false);
		else {
			setEnableButton(false);
			addButton.setEnabled(allowAdd);
			viewButton.setEnabled(allowView);
		}
	}

	/**
	 * Each button is enabled only when both its permission and enable are true; passing false
	 * disables all five.
	 */
	private void setEnableButton(boolean enable) {
		addButton.setEnabled(allowAdd && enable);
		adjustButton.setEnabled(allowAdjust && enable);
		collectButton.setEnabled(allowCollect && enable);
		waiveButton.setEnabled(allowWaive && enable);
		viewButton.setEnabled(allowView && enable);
	}

	
	/**
	 * Does nothing; the widgets made here are children of this composite and are disposed with it.
	 */
	public void close() {
	}

	/**
	 * Reads the id from the session's current patron record, so it follows whichever patron the
	 * session holds.
	 */
	public int getPatronId() {
		return patronSession.getPatronRecord().getPtnid();
	}

	public ArrayList<FineRecord> getFineList() {
		return patronSession.getFineRecordList();
	}

	public ArrayList<FineRecord> getSelectedIds() {
		return selectedIds;
	}

	/**
	 * Writes the given text as is; callers format it, as refresh does with toDecimalString.
	 */
	public void setTotalFine(String totalFine) {
		textTotalFines.setText(totalFine);
	}

	public void setUnpaid(String unpaid) {
		textSelectedUnpaid.setText(unpaid);
	}

	/**
	 * Each add...SelectionListener method attaches an outside handler to one button; the enable
	 * state set through itemSelection decides whether the button can be pressed.
	 */
	public void addViewFineSelectionListener(SelectionListener listener) {
		viewButton.addSelectionListener(listener);
	}

	public void addCollectFineSelectionListener(SelectionListener listener) {
		collectButton.addSelectionListener(listener);
	}

	public void addWaiveFineSelectionListener(SelectionListener listener) {
		waiveButton.addSelectionListener(listener);
	}

	public void addAddFineSelectionListener(SelectionListener listener) {
		addButton.addSelectionListener(listener);
	}

	public void addAdjustFineSelectionListener(SelectionListener listener) {
		adjustButton.addSelectionListener(listener);
	}

	public Table getTableFine() {
		return table;
	}


	/**
	 * Each isAllow... getter returns the flag read at the last refresh, which is false before the
	 * first one.
	 */
	public boolean isAllowAdd() {
		return allowAdd;
	}

	public boolean isAllowAdjust() {
		return allowAdjust;
	}

	public boolean isAllowView() {
		return allowView;
	}

	public boolean isAllowCollect() {
		return allowCollect;
	}
	public boolean isAllowWaive(){
		return allowWaive;
	}

}
