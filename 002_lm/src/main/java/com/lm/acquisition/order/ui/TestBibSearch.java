/*
 * Runs a configurable bibliographic search in a modal dialog and returns details of the chosen
 * record as an AcqRequestRecord. A GeneralSearch component sits above a results table, and its
 * listener rebuilds the table's columns and rows after every search: from the JDBC result set for
 * database searches, or as one MARC column for Z39.50 searches. Select takes the bib id from
 * column 1 and the title from column 0, then getDataFromLMRecord fills author, ISN, publisher and
 * year before the shell closes. Cancel sets bib id -1, while View and Edit open the record without
 * closing the dialog.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Subfield;

public class TestBibSearch extends Dialog {

	private AcqRequestRecord result = new AcqRequestRecord();

	protected Shell shell;
	private Table table;
	private IGeneralSearch generalSearch;
	private Composite generalSearchContainer;

	public TestBibSearch(Shell parent) {
		super(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		setText("Search Bid");
	}

	public AcqRequestRecord open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/*
	 * Loads the bibliographic record and copies author, ISN, publisher and published year
	 * from the configured tags into the acquisition request result.
	 */

	public void getDataFromLMRecord(String bibid) {
		try {

			LMRecord bibRecord = LMRecordFactory.createLMRecord('b');
			bibRecord.setRecordId(Integer.parseInt(bibid));
			RecordOperator.loadRecord(bibRecord);
			// Entries 1 to 4 of the comma-separated setting are read, entry 0 is not; each starts
			// with a three-character tag followed by a subfield code, so "123x" matches tag "123",
			// subfield 'x'. A missing entry or a too-short string throws.
			String[] BibTagConf = LmConfig.getValue(15).split(",");
			List ResultData = bibRecord.getMarcField().getRecord().getDataFields();
			// Fields are scanned in record order and each match overwrites the value set before
			// it, so the last matching field wins.
			for (int i = 0; i < ResultData.size(); i++) {
				DataField dataField = (DataField) ResultData.get(i);
				if (dataField.getTag().equals(BibTagConf[1].substring(0, 3))) {
					Subfield subData = dataField.getSubfield(BibTagConf[1].charAt(3));
					if (subData != null) {
						result.setAuthor(subData.getData());
					}
				}
				if (dataField.getTag().equals(BibTagConf[2].substring(0, 3))) {
					Subfield subData = dataField.getSubfield(BibTagConf[2].charAt(3));
					if (subData != null) {
						result.setIsn(subData.getData());
					}
				}

				// Entry 2 carries a second tag at characters 5 to 7 and its subfield code at 8,
				// with character 4 skipped: in "123x/456y" the tag is "456" and the subfield 'y'.
				// An ISN found here replaces one taken from the first tag if its field comes later
				// in the record.
				if (dataField.getTag().equals(BibTagConf[2].substring(5, 8))) {
					Subfield subData = dataField.getSubfield(BibTagConf[2].charAt(8));
					if (subData != null) {
						result.setIsn(subData.getData());
					}

				}

				if (dataField.getTag().equals(BibTagConf[3].substring(0, 3))) {
					Subfield subData = dataField.getSubfield(BibTagConf[3].charAt(3));
					if (subData != null) {
						result.setPublisher(subData.getData());
					}
				}
				if (dataField.getTag().equals(BibTagConf[4].substring(0, 3))) {
					Subfield subData = dataField.getSubfield(BibTagConf[4].charAt(3));
					// Only a value of exactly four digits is stored; a missing subfield or text
					// such as "c2001" sets the year to 0. If no field carries the tag, the year is
					// left unchanged.
					if (subData != null && subData.getData().matches("\\d{4}")) {
						result.setYear(Integer.parseInt(subData.getData()));
					} else {
						result.setYear(0);
					}
				}

			}

		} catch (Exception e) {
			// Any failure, such as a non-numeric bibid or a short config entry, is only printed;
			// values already copied into result stay set.
			e.printStackTrace();
		}
	}

	protected void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(800, 480);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		generalSearchContainer = new Composite(shell, SWT.NONE);
		FormData fd_generalSearchContainer = new FormData();
		fd_generalSearchContainer.left = new FormAttachment(0, 10);
		fd_generalSearchContainer.right = new FormAttachment(100, -10);
		fd_generalSearchContainer.top = new FormAttachment(0, 10);
		// Fixed 40 px height; the FillLayout makes the search component fill the whole container.
		fd_generalSearchContainer.height = 40;
		generalSearchContainer.setLayoutData(fd_generalSearchContainer);
		generalSearchContainer.setLayout(new FillLayout());

		generalSearch = GeneralSearch.createGeneralSearch(generalSearchContainer, SWT.NONE,
				"com/lm/acquisition/order/config.xml");
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(generalSearchContainer, 6);
		fd_table.left = new FormAttachment(0, 10);
		fd_table.right = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// -1 is the bib id the caller receives after Cancel.
				result.setBibId(-1);
				shell.close();
			}
		});
		// The table stretches from the search container down to the Cancel button, which is pinned
		// 10 px above the bottom and aligned with the container's right edge.
		fd_table.bottom = new FormAttachment(btnCancel, -6);

		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -10);
		fd_btnCancel.right = new FormAttachment(generalSearchContainer, 0, SWT.RIGHT);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		Button btnSelect = new Button(shell, SWT.NONE);
		btnSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Without a selected row nothing happens and the dialog stays open. Column 1 must
				// hold a numeric bib id and column 0 the title, which depends on the column order
				// of the search result.
				if (table.getSelectionIndex() != -1) {
					result.setBibId(Integer.parseInt(table.getItem(table.getSelectionIndex()).getText(1)));
					result.setTitle(table.getItem(table.getSelectionIndex()).getText(0));
					// The title is set first and getDataFromLMRecord does not touch it; that
					// method fills the remaining fields before the shell closes.
					getDataFromLMRecord(table.getItem(table.getSelectionIndex()).getText(1));

					shell.close();

				}
			}
		});
		FormData fd_btnSelect = new FormData();
		fd_btnSelect.bottom = new FormAttachment(btnCancel, 0, SWT.BOTTOM);
		fd_btnSelect.right = new FormAttachment(btnCancel, -6);
		btnSelect.setLayoutData(fd_btnSelect);
		btnSelect.setText("Select");

		Button btnView = new Button(shell, SWT.NONE);
		btnView.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (table.getSelectionIndex() != -1) {
					int bibId = Integer.parseInt(table.getItem(table.getSelectionIndex()).getText(1));
					// The viewer gets a list holding only the selected id, and this dialog is not
					// closed.
					RecordIdList recordIdList = new RecordIdList();
					RELiteOperator relite = new RELiteOperator(TestBibSearch.this.getParent());
					recordIdList.addRecordId(bibId);
					relite.viewRecord('b', bibId, recordIdList);
				}
			}
		});
		FormData fd_btnView = new FormData();
		fd_btnView.top = new FormAttachment(table, 6);
		fd_btnView.right = new FormAttachment(btnSelect, -6);
		btnView.setLayoutData(fd_btnView);
		btnView.setText("View");

		generalSearch.setResultMode("NORMAL");

		Button btnEdit = new Button(shell, SWT.NONE);
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (table.getSelectionIndex() != -1) {
					int bibId = Integer.parseInt(table.getItem(table.getSelectionIndex()).getText(1));
					RecordIdList recordIdList = new RecordIdList();
					RELiteOperator relite = new RELiteOperator(TestBibSearch.this.getParent());
					recordIdList.addRecordId(bibId);
					relite.editRecord('b', bibId, recordIdList);
				}
			}
		});
		FormData fd_btnEdit = new FormData();
		fd_btnEdit.bottom = new FormAttachment(btnCancel, 0, SWT.BOTTOM);
		// Buttons chain leftwards from Cancel with 6 px gaps: Cancel, Select, View, Edit.
		fd_btnEdit.right = new FormAttachment(btnView, -6);
		btnEdit.setLayoutData(fd_btnEdit);
		btnEdit.setText("Edit");

		setupListener();
		ConfigGui.setControlProperties(shell);
	}

	private void setupListener() {
		generalSearch.addSearchListener(new ISearchListener() {

			@Override
			public void searchBegin(IGeneralSearch currentGeneralSearch) {
				// this is the anonymous listener, so these messages are logged under its class,
				// not under TestBibSearch.
				Logger.getLogger(this.getClass()).info("SEARCH BEGIN");
				Logger.getLogger(this.getClass()).info("EXPRESSION=>" + currentGeneralSearch.getSearchExpression());
			}

			@Override
			public void searchDone(IGeneralSearch currentGeneralSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH DONE");
				int recordCount = currentGeneralSearch.getRecordCount();
				Logger.getLogger(this.getClass()).info("COUNT:>" + recordCount);
				String statusMessage = currentGeneralSearch.getSearchStatusMessage();
				Logger.getLogger(this.getClass()).info("Message:>" + statusMessage);

				// begin clean table
				table.removeAll();
				TableColumn[] cols = table.getColumns();
				for (int i = 0; i < cols.length; i++) {
					cols[i].dispose();
				}
				// end clean table
				if (!currentGeneralSearch.isZ39Search()) {
					// database search
					ResultSet rs = currentGeneralSearch.getResultSet();
					// With no result set the handler returns after clearing, leaving the table
					// with no columns.
					if (rs == null) {
						Logger.getLogger(this.getClass()).error("ERROR: no result set");
						return;
					} else {
						try {
							ResultSetMetaData meta = rs.getMetaData();
							int totalColumn = meta.getColumnCount();
							// JDBC columns are numbered from 1 and SWT cells from 0, hence i - 1
							// below; each column gets the result's label and a fixed 120 px width.
							for (int column = 1; column <= totalColumn; column++) {
								TableColumn tableColumn = new TableColumn(table, SWT.NONE);
								tableColumn.setWidth(120);
								tableColumn.setText(meta.getColumnLabel(column));
							}
							while (rs.next()) {
								TableItem item = new TableItem(table, SWT.NONE);
								for (int i = 1; i <= totalColumn; i++) {
									String value = rs.getString(i);
									// TableItem.setText rejects null, so SQL NULL becomes an empty
									// cell.
									item.setText(i - 1, value == null ? "" : value);
								}
							}
						} catch (SQLException e) {
							Logger.getLogger(this.getClass()).error("Error while manage result", e);
						} finally {
							// Runs after the rows are copied or after an SQLException, so the
							// statement behind rs is released either way.
							DbConfig.getInstance().releaseStatement(rs);
						}
					}
				} else {
					// Z39.50 search
					Vector rs = currentGeneralSearch.getResultVector();
					// An empty Z39.50 result is treated like a missing one, and the table is left
					// with no columns.
					if (rs == null || rs.size() == 0) {
						System.err.println("ERROR: no result set");
						return;
					} else {

						TableColumn tableColumn = new TableColumn(table, SWT.NONE);
						tableColumn.setWidth(100);
						tableColumn.setText("MARC");
						for (int i = 0; i < rs.size(); i++) {
							TableItem item = new TableItem(table, SWT.NONE);
							// Each vector element becomes one row in the single MARC column; the
							// cast expects every element to be a String.
							item.setText(0, (String) rs.get(i));
						}
					}
				}
			}

			@Override
			public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage) {
				// Errors are only logged, and this handler leaves the table as it is.
				Logger.getLogger(this.getClass()).error(errorMessage);
			}
		});
	}
}
