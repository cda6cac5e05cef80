/*
 * Shows accepted acquisition requests of a chosen type in a virtual table, and lets the user open
 * a quotation request dialog. Rows live in one list that the sort helper and the table's set-data
 * listener both hold. refreshTable() therefore refills that list in place and resets the item
 * count, so the table asks for every row again. Construction, the type combo, the refresh button
 * and a dialog result of 0 all reload through refreshTable().
 */
package com.lm.acquisition.request.approved;

import com.lm.acquisition.common.RequestOperator;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.request.quotation.QuotationRequestDialog;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ApprovedRequestComposite extends Composite {

	/**
	 * Loaded per instance from Config's language and country, so a missing bundle or key fails as
	 * soon as the composite is built.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.acquisition.request.message.ResourceBundle", new Locale(Config.getLanguage(), Config.getCountry()));
	
	private Combo filterCombo;
	private Table table;
	private Button btnRefresh;
	private Button btnQuotationRequest;

	/**
	 * The same instance is kept for the composite's life: the sorter and the data listener keep a
	 * reference to it, so reassigning it would leave them reading the old list.
	 */
	private ArrayList<AcqRequestRecord> dataList;

	public ApprovedRequestComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());

		dataList = new ArrayList<>();
		createContents();
	}
	
	private void createContents() {
		Label filterLbl = new Label(this, SWT.NONE);
		FormData fd_filterLbl = new FormData();
		// The right edge set here to 70 is replaced three lines below by 55, so the label ends 55
		// pixels from the left.
		fd_filterLbl.right = new FormAttachment(0, 70);
		fd_filterLbl.top = new FormAttachment(0, 15);
		fd_filterLbl.left = new FormAttachment(0, 5);
		fd_filterLbl.right = new FormAttachment(0, 55);
		filterLbl.setLayoutData(fd_filterLbl);
		filterLbl.setText(messages.getString("Label.Type"));

		filterCombo = new Combo(this, SWT.READ_ONLY);
		FormData fd_filterCombo = new FormData();
		fd_filterCombo.top = new FormAttachment(filterLbl, -3, SWT.TOP);
		fd_filterCombo.left = new FormAttachment(filterLbl, 5, SWT.RIGHT);
		filterCombo.setLayoutData(fd_filterCombo);
		// Display texts and type codes are parallel arrays. Each text becomes a combo item and
		// also the key under which the code at the same index is stored, and loadDataList reads
		// that code back by the selected text.
		for (int i = 0; i < AcqRequestRecord.reqTypeText_list.length; i++) {
			String item = AcqRequestRecord.reqTypeText_list[i];
			filterCombo.add(item);
			filterCombo.setData(item, AcqRequestRecord.reqTypeCode_list[i]);
		}
		// Selecting the first item up front gives getText() a key that has data, so the first
		// refreshTable() during construction can look up a code.
		filterCombo.select(0);

		// With SWT.VIRTUAL, rows are filled on demand by the set-data listener that is bound to
		// dataList below.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(filterLbl, 15, SWT.BOTTOM);
		fd_table.left = new FormAttachment(0, 5);
		// The -34 bottom offset leaves a strip under the table for the two buttons, which attach 5
		// pixels below it.
		fd_table.bottom = new FormAttachment(100, -34);
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		btnRefresh = new Button(this, SWT.PUSH);
		FormData fd_btnRefresh = new FormData();
		fd_btnRefresh.top = new FormAttachment(table, 5);
		fd_btnRefresh.left = new FormAttachment(table, 0, SWT.LEFT);
		fd_btnRefresh.right = new FormAttachment(table, 80, SWT.LEFT);
		btnRefresh.setLayoutData(fd_btnRefresh);
		btnRefresh.setText("Re&fresh");

		btnQuotationRequest = new Button(this, SWT.NONE);
		btnQuotationRequest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				QuotationRequestDialog dialog = new QuotationRequestDialog(getShell(), SWT.NONE);
				int error = dialog.open();
				// A dialog result of 0 triggers a reload; any other value keeps the current rows.
				if (error == 0) {
					refreshTable();
				}
			}
		});
		FormData fd_btnQuotationRequest = new FormData();
		fd_btnQuotationRequest.top = new FormAttachment(table, 5);
		fd_btnQuotationRequest.right = new FormAttachment(table, 0, SWT.RIGHT);
		btnQuotationRequest.setLayoutData(fd_btnQuotationRequest);
		btnQuotationRequest.setText("&Quotation Request");

		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(0);

		TableColumn tblclmnTitle = new TableColumn(table, SWT.NONE);
		tblclmnTitle.setWidth(230);
		tblclmnTitle.setText(messages.getString("Table.Title"));

		TableColumn tblclmnAuthor = new TableColumn(table, SWT.NONE);
		tblclmnAuthor.setWidth(150);
		tblclmnAuthor.setText(messages.getString("Table.Author"));

		TableColumn tblclmnIsbnIssn = new TableColumn(table, SWT.NONE);
		tblclmnIsbnIssn.setWidth(120);
		tblclmnIsbnIssn.setText(messages.getString("Table.Isn"));

		TableColumn tblclmnYear = new TableColumn(table, SWT.NONE);
		tblclmnYear.setWidth(55);
		tblclmnYear.setAlignment(SWT.CENTER);
		tblclmnYear.setText(messages.getString("Table.Year"));

		TableColumn tblclmnNoOfRequest = new TableColumn(table, SWT.NONE);
		tblclmnNoOfRequest.setWidth(110);
		tblclmnNoOfRequest.setAlignment(SWT.RIGHT);
		tblclmnNoOfRequest.setText(messages.getString("Table.NoOfRequest"));

		TableColumn tblclmnScore = new TableColumn(table, SWT.NONE);
		tblclmnScore.setWidth(60);
		tblclmnScore.setAlignment(SWT.RIGHT);
		tblclmnScore.setText(messages.getString("Table.Score"));

		TableColumn tblclmnFromPatron = new TableColumn(table, SWT.NONE);
		tblclmnFromPatron.setWidth(120);
		tblclmnFromPatron.setText(messages.getString("Table.FromPatron"));

		TableColumn tblclmnCreateDate = new TableColumn(table, SWT.NONE);
		tblclmnCreateDate.setWidth(100);
		tblclmnCreateDate.setText(messages.getString("Table.ApproveDate"));

		TableColumn tblclmnStaff = new TableColumn(table, SWT.NONE);
		tblclmnStaff.setWidth(120);
		tblclmnStaff.setText(messages.getString("Table.Approver"));

		TableColumn tblclmnType = new TableColumn(table, SWT.NONE);
		tblclmnType.setWidth(100);
		tblclmnType.setText(messages.getString("Table.Type"));

		//////////////////// !!!!  sort  !!!!/////////////////////////
		TableSortColumn tsc = TableSortColumn.prepareSortTableReorderData(table, tblclmnCreateDate, dataList, false);
		tsc.setColumnText(tblclmnTitle);
		tsc.setColumnText(tblclmnAuthor);
		tsc.setColumnText(tblclmnIsbnIssn);
		tsc.setColumnText(tblclmnYear);
		tsc.setColumnDigit(tblclmnNoOfRequest);
		tsc.setColumnDigit(tblclmnScore);

		tsc.setColumnText(tblclmnFromPatron);
		tsc.setColumnText(tblclmnCreateDate);
		tsc.setColumnText(tblclmnType);

		ConfigGui.setControlProperties(this);
		TableOperator.addListenerSetData(table, dataList);
		
		filterCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshTable();
			}
		});

		btnRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshTable();
			}
		});
		
		refreshTable();
	}
	
	public void refreshTable() {
		// clear and addAll keep the list object that the sorter and listener hold while its
		// contents are swapped.
		dataList.clear();
		dataList.addAll(loadDataList());
		// Dropping the count to 0 before setting the new size makes the virtual table discard its
		// existing items and request each row again. For example, 12 rows before and 12 after
		// still redraws all 12.
		table.setItemCount(0);
		table.setItemCount(dataList.size());
	}
	
	protected ArrayList<AcqRequestRecord> loadDataList(){	
		// The selected item's text is the key stored during setup. getData returns the matching
		// type code, which is converted to text for the query.
		String filter = filterCombo.getData(filterCombo.getText()).toString();
		return RequestOperator.loadRequests('a', filter, AcqRequestRecord.MODE_ACCEPTED);
	}
	
	/**
	 * SWT's Composite.checkSubclass rejects subclasses outside SWT's own packages; this empty
	 * override lets the class extend Composite.
	 */
	protected void checkSubclass() {
	}
}
