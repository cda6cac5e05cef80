/*
 * An SWT panel for exporting catalogue records to a file. The user picks a record type, runs a
 * search, ticks rows in the result table, chooses an output file and format, and the ticked
 * records are written out through an Export subclass. The GeneralSearch widget runs the search,
 * and its searchDone callback refills searchedResults and sets counter. The table's set-data
 * listener and the row-recolouring code both read that shared state. The Export button turns
 * ticked rows into ids, picks the exporter from the record-type combo and the export method from
 * the format radios, while Whole DB writes every bibliographic record as ISO2709. Both export
 * buttons check session permissions before writing anything.
 */
package com.lm.catalogue.import_export.ui;

import com.lm.catalogue.import_export.ImportExportController;
import com.lm.catalogue.import_export.common.ExportDisplayRecord;
import com.lm.catalogue.import_export.library.AuthExport;
import com.lm.catalogue.import_export.library.BibExport;
import com.lm.catalogue.import_export.library.Export;
import com.lm.catalogue.import_export.library.ItemExport;
import com.lm.catalogue.import_export.library.PatronExport;
import com.lm.catalogue.import_export.library.SelectedList;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.RecordType;
import com.lm.common.recordmanager.MarcTagDb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.marc4j.marc.Record;

public class ExportView extends Composite {
	
	private Label labExportRectype;
	private Combo comboExportRectype;
	private Label labExportFile;
	private Text txtExportFile;
	private GeneralSearch generalSearch;
	private Table exportTable;
	private Group grpFileFormat;
	private Button iso2709Button;
	private Button marcButton;
	private Button nonMarcButton;
	private Button marcOneButton;
	private Button nonMarcOneButton;
	private Button customChecked;
	private Button btnBrowse;
	protected Button btnExport;
	protected Button btnExportWhole;
	private Text txtCharEncode;
	private Label labCharEncoding;
	private FileDialog fileDialog;
	/**
	 * One ITableFiller per result row, in table order. The Export handler reads entry i for table
	 * row i, so the two orders must stay aligned.
	 */
	private Vector<ITableFiller> searchedResults;
	private ResourceBundle messages;
	private ResourceBundle errorMessages;
	/**
	 * Number of rows loaded by the last search, and zero before any search has loaded rows.
	 * Recolouring is skipped while it is zero.
	 */
	private int counter = 0;

	public ExportView(Composite parent) {
		super(parent, SWT.NONE);
		// The bundles must be loaded before createContents, because widget labels are read from
		// messages while the widgets are built.
		messages = ImportExportController.getMessages();
		errorMessages = ImportExportController.getErrorMessages();
		createContents();
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Builds every widget with FormLayout attachments, creating each widget before any attachment
	 * that points at it. It finishes with defaultProperties and addListener, which both need the
	 * whole widget tree to exist.
	 */
	private void createContents() {
		this.setLayout(new FormLayout());
		FormToolkit toolkit = new FormToolkit(Display.getCurrent());
		toolkit.adapt(this);
		toolkit.paintBordersFor(this);

		// Created before addListener hands this same Vector to TableOperator. Later searches clear
		// and refill it in place, so it must never be replaced by a new instance.
		searchedResults = new Vector<ITableFiller>();
		labExportRectype = new Label(this, SWT.NONE);
		final FormData fd_labExportRectype = new FormData();
		fd_labExportRectype.bottom = new FormAttachment(0, 32);
		fd_labExportRectype.top = new FormAttachment(0, 5);
		fd_labExportRectype.right = new FormAttachment(0, 125);
		fd_labExportRectype.left = new FormAttachment(0, 41);
		labExportRectype.setLayoutData(fd_labExportRectype);
		comboExportRectype = new Combo(this, SWT.READ_ONLY);
		final FormData fd_comboExportRectype = new FormData();
		fd_comboExportRectype.bottom = new FormAttachment(0, 30);
		fd_comboExportRectype.left = new FormAttachment(labExportRectype, 5, SWT.DEFAULT);
		fd_comboExportRectype.right = new FormAttachment(0, 270);
		fd_comboExportRectype.top = new FormAttachment(0, 6);
		comboExportRectype.setLayoutData(fd_comboExportRectype);
		// The search widget's host sits 10 to 50 px below the combo, giving it a fixed 40 px strip
		// that FillLayout lets it fill.
		Composite generalSearchContainer = new Composite(this, SWT.NONE);
		FormData fd_generalSearchContainer = new FormData();
		fd_generalSearchContainer.top = new FormAttachment(comboExportRectype, 10, SWT.BOTTOM);
		fd_generalSearchContainer.left = new FormAttachment(0, 0);
		fd_generalSearchContainer.bottom = new FormAttachment(comboExportRectype, 50, SWT.BOTTOM);
		fd_generalSearchContainer.right = new FormAttachment(100, -5);
		generalSearchContainer.setLayoutData(fd_generalSearchContainer);
		generalSearchContainer.setLayout(new FillLayout());
		btnExport = new Button(this, SWT.FLAT);
		final FormData fd_btnExport = new FormData();
		// The Export button is pinned 10 to 93 px from the right edge and 40 to 65 px above the
		// bottom, directly above Whole DB.
		fd_btnExport.left = new FormAttachment(100, -93);
		fd_btnExport.bottom = new FormAttachment(100, -40);
		fd_btnExport.right = new FormAttachment(100, -10);
		fd_btnExport.top = new FormAttachment(100, -65);
		btnExport.setLayoutData(fd_btnExport);

		btnExportWhole = new Button(this, SWT.FLAT);

		final FormData fd_btnExportAll = new FormData();
		fd_btnExportAll.left = new FormAttachment(100, -93);
		fd_btnExportAll.bottom = new FormAttachment(100, -5);
		fd_btnExportAll.right = new FormAttachment(100, -10);
		fd_btnExportAll.top = new FormAttachment(100, -30);
		btnExportWhole.setLayoutData(fd_btnExportAll);
		grpFileFormat = new Group(this, SWT.NONE);
		FormData fd_grpFileFormat = new FormData();
		// The format group spans from the left edge to 10 px short of the export buttons, in the
		// bottom 90 px of the panel.
		fd_grpFileFormat.right = new FormAttachment(btnExport, -10, SWT.DEFAULT);
		fd_grpFileFormat.top = new FormAttachment(100, -90);
		fd_grpFileFormat.bottom = new FormAttachment(100, -10);
		fd_grpFileFormat.left = new FormAttachment(0, 5);
		grpFileFormat.setLayoutData(fd_grpFileFormat);
		grpFileFormat.setLayout(new FormLayout());
		iso2709Button = new Button(grpFileFormat, SWT.RADIO);

		final FormData fd_iso2709Button = new FormData();
		fd_iso2709Button.top = new FormAttachment(0, 5);
		fd_iso2709Button.bottom = new FormAttachment(0, 25);
		fd_iso2709Button.right = new FormAttachment(0, 95);
		fd_iso2709Button.left = new FormAttachment(0, 10);
		iso2709Button.setLayoutData(fd_iso2709Button);
		marcButton = new Button(grpFileFormat, SWT.RADIO);

		FormData fd_marcButton = new FormData();
		fd_marcButton.top = new FormAttachment(iso2709Button, 0, SWT.TOP);
		fd_marcButton.bottom = new FormAttachment(iso2709Button, 0, SWT.BOTTOM);
		fd_marcButton.right = new FormAttachment(iso2709Button, 115, SWT.RIGHT);
		fd_marcButton.left = new FormAttachment(iso2709Button, 5, SWT.RIGHT);
		marcButton.setLayoutData(fd_marcButton);
		nonMarcButton = new Button(grpFileFormat, SWT.RADIO);

		FormData fd_nonMarcButton = new FormData();
		fd_nonMarcButton.top = new FormAttachment(marcButton, 0, SWT.TOP);
		fd_nonMarcButton.left = new FormAttachment(marcButton, 5, SWT.RIGHT);
		fd_nonMarcButton.right = new FormAttachment(marcButton, 145, SWT.RIGHT);
		fd_nonMarcButton.bottom = new FormAttachment(marcButton, 0, SWT.BOTTOM);
		nonMarcButton.setLayoutData(fd_nonMarcButton);
		marcOneButton = new Button(grpFileFormat, SWT.RADIO);

		FormData fd_marcOneButton = new FormData();
		fd_marcOneButton.top = new FormAttachment(marcButton, 5, SWT.BOTTOM);
		fd_marcOneButton.bottom = new FormAttachment(marcButton, 25, SWT.BOTTOM);
		fd_marcOneButton.right = new FormAttachment(marcButton, 0, SWT.RIGHT);
		fd_marcOneButton.left = new FormAttachment(marcButton, 0, SWT.LEFT);
		marcOneButton.setLayoutData(fd_marcOneButton);
		nonMarcOneButton = new Button(grpFileFormat, SWT.RADIO);

		FormData fd_nonMarcOneButton = new FormData();
		fd_nonMarcOneButton.top = new FormAttachment(marcOneButton, 0, SWT.TOP);
		fd_nonMarcOneButton.bottom = new FormAttachment(marcOneButton, 0, SWT.BOTTOM);
		fd_nonMarcOneButton.right = new FormAttachment(marcOneButton, 145, SWT.RIGHT);
		fd_nonMarcOneButton.left = new FormAttachment(marcOneButton, 5, SWT.RIGHT);
		nonMarcOneButton.setLayoutData(fd_nonMarcOneButton);
		labCharEncoding = new Label(grpFileFormat, SWT.NONE);

		FormData fd_labCharEncoding = new FormData();
		fd_labCharEncoding.top = new FormAttachment(marcButton, -24, SWT.BOTTOM);
		fd_labCharEncoding.bottom = new FormAttachment(marcButton, 0, SWT.BOTTOM);
		fd_labCharEncoding.left = new FormAttachment(100, -200);
		fd_labCharEncoding.right = new FormAttachment(100, -60);
		labCharEncoding.setLayoutData(fd_labCharEncoding);

		txtCharEncode = new Text(grpFileFormat, SWT.BORDER);

		final FormData fd_txtCharEncode = new FormData();
		fd_txtCharEncode.width = 30;
		fd_txtCharEncode.right = new FormAttachment(labCharEncoding, 55, SWT.RIGHT);
		fd_txtCharEncode.left = new FormAttachment(labCharEncoding, 5, SWT.RIGHT);
		fd_txtCharEncode.bottom = new FormAttachment(labCharEncoding, 0, SWT.BOTTOM);
		fd_txtCharEncode.top = new FormAttachment(labCharEncoding, 0, SWT.TOP);
		txtCharEncode.setLayoutData(fd_txtCharEncode);
		// customized field selection
		customChecked = toolkit.createButton(grpFileFormat, messages.getString("Customized"), SWT.CHECK);
		final FormData fd_customChecked = new FormData();

		fd_customChecked.top = new FormAttachment(nonMarcButton, 0, SWT.TOP);
		fd_customChecked.left = new FormAttachment(nonMarcButton, 5, SWT.RIGHT);
		fd_customChecked.right = new FormAttachment(labCharEncoding, -5, SWT.LEFT);
		fd_customChecked.bottom = new FormAttachment(nonMarcButton, 0, SWT.BOTTOM);
		customChecked.setLayoutData(fd_customChecked);
		labExportFile = new Label(this, SWT.NONE);
		FormData fd_labExportFile = new FormData();
		// The output-file row is attached to the top of the format group, so it moves with the
		// group when the panel is resized.
		fd_labExportFile.top = new FormAttachment(grpFileFormat, -33, SWT.TOP);
		fd_labExportFile.left = new FormAttachment(0, 10);
		fd_labExportFile.bottom = new FormAttachment(grpFileFormat, -10, SWT.DEFAULT);
		fd_labExportFile.right = new FormAttachment(0, 80);
		labExportFile.setLayoutData(fd_labExportFile);

		// One save dialog is reused for every browse. The Browse handler resets its filters and
		// file name before each open.
		fileDialog = new FileDialog(this.getShell(), SWT.SAVE);
		btnBrowse = new Button(this, SWT.FLAT);

		FormData fd_btnBrowse = new FormData();
		fd_btnBrowse.bottom = new FormAttachment(grpFileFormat, -14, SWT.DEFAULT);
		fd_btnBrowse.right = new FormAttachment(100, -5);
		fd_btnBrowse.top = new FormAttachment(grpFileFormat, -38, SWT.TOP);
		fd_btnBrowse.left = new FormAttachment(100, -85);
		btnBrowse.setLayoutData(fd_btnBrowse);
		txtExportFile = new Text(this, SWT.BORDER);

		FormData fd_txtExportFile = new FormData();
		fd_txtExportFile.top = new FormAttachment(grpFileFormat, -38, SWT.TOP);
		fd_txtExportFile.bottom = new FormAttachment(grpFileFormat, -14, SWT.DEFAULT);
		fd_txtExportFile.right = new FormAttachment(btnBrowse, -10, SWT.DEFAULT);
		fd_txtExportFile.left = new FormAttachment(labExportFile, 10, SWT.DEFAULT);
		txtExportFile.setLayoutData(fd_txtExportFile);
		// VIRTUAL means rows are filled on demand from searchedResults by the set-data listener.
		// CHECK gives each row the tick box that the Export handler reads.
		exportTable = new Table(this, SWT.CHECK | SWT.BORDER |
				SWT.FULL_SELECTION | SWT.VIRTUAL);

		FormData fd_exportListView = new FormData();
		fd_exportListView.bottom = new FormAttachment(txtExportFile, -10,
				SWT.DEFAULT);
		fd_exportListView.right = new FormAttachment(100, -5);
		fd_exportListView.top = new FormAttachment(generalSearchContainer, 10,
				SWT.BOTTOM);
		fd_exportListView.left = new FormAttachment(0, 5);
		exportTable.setLayoutData(fd_exportListView);
		// 5 columns
		TableColumn tableColumn = new TableColumn(exportTable, SWT.NONE);
		// Five fixed columns. searchDone rewrites the header texts, and database results use at
		// most three of them.
		tableColumn.setWidth(100);

		TableColumn tableColumn_1 = new TableColumn(exportTable, SWT.NONE);
		tableColumn_1.setWidth(400);

		TableColumn tableColumn_2 = new TableColumn(exportTable, SWT.NONE);
		tableColumn_2.setWidth(200);

		TableColumn tableColumn_3 = new TableColumn(exportTable, SWT.NONE);
		tableColumn_3.setWidth(100);

		TableColumn tableColumn_4 = new TableColumn(exportTable, SWT.NONE);
		tableColumn_4.setWidth(100);

		// GENERAL SEARCH
		generalSearch = (GeneralSearch) GeneralSearch.createGeneralSearch(generalSearchContainer,
				SWT.NONE, "com/lm/catalogue/import_export/common/export_gens_config.xml");

		defaultProperties();
		addListener();
	}

	/**
	 * Sets the starting state: ISO2709 selected, field customisation off, and the bibliographic
	 * type shown. The combo's selection listener is only added later in addListener, so setting
	 * the text here does not run the per-type enable/disable logic. All format buttons therefore
	 * start enabled.
	 */
	private void defaultProperties() {
		iso2709Button.setSelection(true);
		customChecked.setEnabled(false);
		exportTable.setLinesVisible(true);
		exportTable.setHeaderVisible(true);
		btnExportWhole.setEnabled(true);
		grpFileFormat.setText(messages.getString("FileFormat"));
		labExportRectype.setText(messages.getString("RecordType"));

		// The authority entry is added only when Config.useAuthority() allows it, so combo
		// positions can shift. The code always maps the chosen description text back through
		// RecordType rather than using an index.
		if (Config.useAuthority()) {
			comboExportRectype.add(RecordType.getDescription('a'));
		}
		comboExportRectype.add(RecordType.getDescription('b'));
		comboExportRectype.add(RecordType.getDescription('i'));
		comboExportRectype.add(RecordType.getDescription('p'));
		comboExportRectype.setText(RecordType.getDescription('b'));
		btnExport.setText("&Export");
		btnExportWhole.setText("Whole &DB");
		iso2709Button.setText("ISO2709");
		marcButton.setText("Marc(text-CSV)");
		nonMarcButton.setText("Non-Marc(text-CSV)");
		marcOneButton.setText("Marc(1 line)");
		nonMarcOneButton.setText("Non-Marc(1 line)");
		labExportFile.setText(messages.getString("OutputFile"));
		fileDialog.setText(messages.getString("ExportToFile"));
		btnBrowse.setText("&Browse");
		labCharEncoding.setText("Character Encoding");
		// UTF8 is the default, and getCharEncoding returns whatever text is in this field
		// unchecked.
		txtCharEncode.setText("UTF8");

	}

	private void addListener() {

		//Set data in the table by searching or identifier selection
		TableOperator.addListenerSetData(exportTable, searchedResults);
		TableOperator.addTableRightClickSelectionMenu(exportTable, null);
		customChecked.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		comboExportRectype.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The combo text is mapped back to a one-character record type. The search widget
				// is switched to that type before the format buttons are adjusted.
				char recordType = RecordType.getRecordType(comboExportRectype.getText());
				generalSearch.changeRecordType(recordType);
				switch (recordType) {
				// For authority and bibliographic types, only enabling changes and the current
				// radio selection is kept. For example, switching from patron to bibliographic
				// leaves Non-Marc(text-CSV) selected.
				case 'a':
					iso2709Button.setEnabled(true);
					marcButton.setEnabled(true);
					nonMarcButton.setEnabled(true);
					btnExportWhole.setEnabled(false);
					marcOneButton.setEnabled(false);
					nonMarcOneButton.setEnabled(false);
					break;
				case 'b':
					iso2709Button.setEnabled(true);
					marcButton.setEnabled(true);
					nonMarcButton.setEnabled(true);
					btnExportWhole.setEnabled(true);
					marcOneButton.setEnabled(true);
					nonMarcOneButton.setEnabled(true);
					break;
				case 'i':
					// Item and patron types force the Non-Marc text format and clear the two MARC
					// radios, so exactly one format stays selected. Field customisation becomes
					// available.
					iso2709Button.setEnabled(false);
					iso2709Button.setSelection(false);
					marcButton.setEnabled(false);
					marcButton.setSelection(false);
					nonMarcButton.setEnabled(true);
					nonMarcButton.setSelection(true);
					customChecked.setEnabled(true);
					btnExportWhole.setEnabled(false);
					marcOneButton.setEnabled(false);
					nonMarcOneButton.setEnabled(false);
					break;
				case 'p':
					iso2709Button.setEnabled(false);
					iso2709Button.setSelection(false);
					marcButton.setEnabled(false);
					marcButton.setSelection(false);
					nonMarcButton.setEnabled(true);
					nonMarcButton.setSelection(true);
					customChecked.setEnabled(true);
					btnExportWhole.setEnabled(false);
					marcOneButton.setEnabled(false);
					nonMarcOneButton.setEnabled(false);
					break;
				}
			}
		});
		// Choosing any text format clears the file path, because the browse filter changes between
		// .mrc and .csv. It also disables Whole DB, which only writes ISO2709.
		marcButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				txtExportFile.setText("");
				customChecked.setEnabled(true);
				btnExportWhole.setEnabled(false);
			}
		});
		nonMarcButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				txtExportFile.setText("");
				customChecked.setEnabled(true);
				btnExportWhole.setEnabled(false);
			}
		});
		marcOneButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				txtExportFile.setText("");
				customChecked.setEnabled(true);
				btnExportWhole.setEnabled(false);
			}
		});
		nonMarcOneButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				txtExportFile.setText("");
				customChecked.setEnabled(true);
				btnExportWhole.setEnabled(false);
			}
		});
		// Going back to ISO2709 turns off field customisation, which that path never reads, and
		// re-enables Whole DB.
		iso2709Button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				txtExportFile.setText("");
				customChecked.setEnabled(false);
				btnExportWhole.setEnabled(true);
			}
		});
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String[] filterExt;

				// Extension filters follow the chosen format. Every non-ISO format is offered as
				// CSV.
				if (iso2709Button.getSelection()) {
					filterExt = new String[] { "*.mrc", "*.marc", "*.*" };
				} else {
					filterExt = new String[] { "*.csv", "*.*" };
				}
				fileDialog.setFilterExtensions(filterExt);
				fileDialog.setFileName("");

				String temp = fileDialog.open();

				// open returns null when the dialog is cancelled, which leaves any earlier path in
				// place.
				if (temp != null)
					txtExportFile.setText(temp);

			}
		});
		btnExport.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Permission 13 is checked first with its own message. checkExportAuth then
				// repeats that check and adds the per-type permissions.
				if (!checkPermission(13, "MSG_NO_EXPORT_PERMISSION")) {
					return;
				}
				char rectype = RecordType.getRecordType(comboExportRectype.getText());
				if (!checkExportAuth(rectype)) {
					Messenger.showCustom(null, SWT.ICON_WARNING, messages
							.getString("ExportErrorTitle"), messages.getString("NoAuthorize"));
					return;
				}
				// An empty path stops the export with the NoExportFile warning before any rows are
				// read.
				if (txtExportFile.getText().length() > 0) {
					Vector<String> ids = new Vector<String>();
					TableItem item = null;
					SelectedList selected_fields = null;
					// Row index i doubles as the index into searchedResults, which is only valid
					// because both are filled in the same order.
					for (int i = 0; i < exportTable.getItemCount(); i++) {
						item = exportTable.getItem(i);

						if (item.getChecked()) {
							if (!generalSearch.isZ39Search()) {
								// Database results carry the record id in column 0. Z39.50 results
								// have no local id, so the MARC record's text form is passed
								// instead.
								ids.add(item.getText(0));
							} else {
								ids.add(((ExportDisplayRecord) searchedResults.get(i)).getMarc().toString());
							}
						}
					}

					if (ids.size() > 0) {
						boolean res = false;
						Export o = null;
						// The exporter class follows the combo's record type.
						switch (rectype) {
						case 'a':
							o = new AuthExport();
							break;
						case 'b':
							o = new BibExport();
							break;
						case 'i':
							o = new ItemExport();
							break;
						case 'o':
							o = null;
							break;
						case 'p':
							o = new PatronExport();
							break;
						}
						if (iso2709Button.getSelection()) {
							// For ISO2709, Z39.50 results go through exportISO2709fromZ3950, which
							// receives MARC text. Database results go through exportISO2709 with
							// ids. Both take the encoding field's text.
							if (generalSearch.isZ39Search()) {
								res = o.exportISO2709fromZ3950(txtExportFile.getText(), ids,
										getCharEncoding());
							} else
								res = o.exportISO2709(txtExportFile.getText(), ids,
										getCharEncoding());
						} else {
							if (customChecked.getSelection()) {
								// The field picker opens anew on every export. Cancelling it
								// (null) aborts silently, with no message and no file written.
								SelectedListDialog dlg = new SelectedListDialog(getShell());
								selected_fields = (SelectedList) dlg.open(rectype);
								if (selected_fields == null) {
									return;
								}
								// Only one format radio is checked at a time, so exactly one of
								// these branches runs.
								if (marcButton.getSelection()) {

									res = o.exportMarc(txtExportFile.getText(), ids,
											selected_fields);
								} else if (nonMarcButton.getSelection()) {
									res = o.exportNonMarc(txtExportFile.getText(), ids,
											selected_fields);
								} else if (marcOneButton.getSelection()) {
									res = o.exportMarcOne(txtExportFile.getText(), ids,
											selected_fields);
								} else if (nonMarcOneButton.getSelection()) {
									res = o.exportNonMarcOne(txtExportFile.getText(), ids,
											selected_fields);
								}
							} else {
								if (marcButton.getSelection()) {
									res = o.exportMarc(txtExportFile.getText(), ids);
								} else if (nonMarcButton.getSelection()) {
									res = o.exportNonMarc(txtExportFile.getText(), ids);
								} else if (marcOneButton.getSelection()) {
									res = o.exportMarcOne(txtExportFile.getText(), ids);
								} else if (nonMarcOneButton.getSelection()) {
									res = o.exportNonMarcOne(txtExportFile.getText(), ids);
								}
							}
						}

						// The success message counts ticked rows, ids.size(), not whatever number
						// of records the exporter actually wrote.
						if (res) {
							Messenger.showCustom(null, SWT.ICON_INFORMATION, messages
									.getString("ExportComplete"), messages.getString("Export") + " "
									+ ids.size() + " records");
						} else {
							Messenger.showCustom(null, SWT.ICON_WARNING, messages
									.getString("ExportErrorTitle"), messages.getString("NoExportData"));
						}
						System.out.println(txtExportFile.getText());
					} else {
						Messenger.showCustom(null, SWT.ICON_WARNING, messages
								.getString("ExportErrorTitle"), messages.getString("NoExportData"));

					}
				} else {
					Messenger.showCustom(null, SWT.ICON_WARNING, messages
							.getString("ExportErrorTitle"), messages.getString("NoExportFile"));
				}
			}
		});

		// Result columns shown per record type
		final String[] BibDisplay = new String[] { "BIBID", "TITLE", "DISPLAY" }; //BIb-ID, Title
		final String[] AuthDisplay = new String[] { "AUTHID", "DISPLAY" }; //AuthId, Heading
		final String[] ItemDisplay = new String[] { "ITEMID", "BARCODE" }; //ITEM_ID, Barcode
		final String[] PatronDisplay = new String[] { "PTNID", "BARCODE" }; //PTN_id, Barcode

		btnExportWhole.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// The user must confirm before anything else runs, so declining skips the
				// permission checks entirely.
				if (Messenger.ask(
						getShell(),
						"Export",
						"This operation may take several minutes. Are you sure to continue?") == SWT.NO) {
					return;
				}
				Export op = null;
				boolean res = false;
				if (!checkPermission(13, "MSG_NO_EXPORT_PERMISSION")) {
					return;
				}
				char rectype = RecordType.getRecordType(comboExportRectype.getText());
				if (!checkExportAuth(rectype)) {
					Messenger.showCustom(null, SWT.ICON_WARNING, messages
							.getString("ExportErrorTitle"), messages.getString("NoAuthorize"));
					return;
				}
				if (txtExportFile.getText().length() > 0) {
					System.out.println(txtExportFile.getText());
					// Always uses BibExport whatever the combo shows. The listeners enable this
					// button for the bibliographic type and when ISO2709 is chosen.
					op = new BibExport();
					res = op.exportISO2709All(txtExportFile.getText(), getCharEncoding());

					if (res) {
						Messenger.showCustom(null, SWT.ICON_INFORMATION, messages
								.getString("ExportComplete"), messages.getString("Export")
								+ " all records");
					} else {
						Messenger.showCustom(null, SWT.ICON_WARNING, messages
								.getString("ExportErrorTitle"), messages.getString("NoExportData"));
					}
					System.out.println(txtExportFile.getText());
				} else {
					Messenger.showCustom(null, SWT.ICON_WARNING, messages
							.getString("ExportErrorTitle"), messages.getString("NoExportFile"));
				}
			}
		});

		// Only Z39.50 results hold a MARC record to show. The selected row index is used to look
		// up the matching entry in searchedResults.
		exportTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (generalSearch.isZ39Search()) {
					int index = exportTable.getSelectionIndex();
					new ShowRawMarcDialog(getShell(),
							((ExportDisplayRecord) searchedResults.get(index)).getMarc()).open();
				}
			}
		});
		exportTable.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				/* Viewer showing only visible amount of data,
				processing should not make trouble.*/
				if (counter > 0)
					refresh();
			}
		});
		exportTable.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				// The space bar toggles a row's check box in an SWT check
				// table. Recolouring follows the new state.
				if (e.keyCode == SWT.SPACE)
					if (counter > 0)
						refresh();
			}
		});
		generalSearch.addSearchListener(new ISearchListener() {

			public void searchBegin(IGeneralSearch currentGeneralSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH BEGIN");
				Logger.getLogger(this.getClass()).info(
						"EXPRESSION=>" + currentGeneralSearch.getSearchExpression());
			}

			public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage) {
				Logger.getLogger(this.getClass()).error(errorMessage);
			}

			// The table rows, header texts and searchedResults are cleared first, so an empty
			// search or an early return leaves no stale rows behind.
			public void searchDone(IGeneralSearch currentGeneralSearch) {

				Logger.getLogger(this.getClass()).info("SEARCH DONE");
				ResultSet rs = null;
				try {

					exportTable.removeAll();
					for (int i = 0; i < exportTable.getColumnCount(); i++) {
						exportTable.getColumn(i).setText("");
					}
					searchedResults.clear();

					char rectype = RecordType.getRecordType(comboExportRectype.getText());
					// Z39.50 results arrive as marc4j Records, not a ResultSet. Author comes from
					// tag 100 subfield a and title from 245 subfields a and b.
					if (currentGeneralSearch.isZ39Search()) {

						Vector<?> vector = generalSearch.getResultVector();
						if (vector == null || vector.size() == 0) {
							Messenger.showCustom(null, SWT.ICON_WARNING, messages
									.getString("NoDataTitle"), messages.getString("NoDataFound"));
							return;
						}
						String author = "";
						String title = "";
						// counter is set to the result count before rows are built. A Z39.50
						// search with no results returns earlier and leaves counter unchanged.
						counter = vector.size();
						exportTable.getColumn(0).setText("");
						exportTable.getColumn(1).setText("TITLE");
						exportTable.getColumn(2).setText("AUTHOR");
						for (int j = 0; j < vector.size(); j++) {
							Record m4jRecord = (Record) vector.get(j);
							author = MarcTagDb.getDataFromTagAndSubfields(m4jRecord, "100", "a");
							title = MarcTagDb.getDataFromTagAndSubfields(m4jRecord, "245", "ab");
							searchedResults.add(new ExportDisplayRecord(rectype, m4jRecord, title,
									author));
						}
						// Z39.50 results hold MARC records rather than database ids, so only
						// ISO2709 is offered. The text MARC and non-MARC options, one-line ones
						// too, stay off until a later database search turns them back on.
						iso2709Button.setSelection(true);
						marcButton.setSelection(false);
						nonMarcButton.setSelection(false);
						marcOneButton.setSelection(false);
						nonMarcOneButton.setSelection(false);
						marcButton.setEnabled(false);
						nonMarcButton.setEnabled(false);
						marcOneButton.setEnabled(false);
						nonMarcOneButton.setEnabled(false);
					} else {
						rs = generalSearch.getResultSet();
						// counter is reset here and incremented once per row below. A database
						// search with no rows therefore leaves it at zero, which turns recolouring
						// off.
						counter = 0;
						int totalColumn = rs.getMetaData().getColumnCount();
						String[] field = null;
						// A result set with no columns is treated as no data.
						if (totalColumn == 0) {
							Messenger.showCustom(null, SWT.ICON_WARNING, messages
									.getString("NoDataTitle"), messages.getString("NoDataFound"));

							return;
						} else {

							// Header texts come from the per-type column list. For example, a
							// bibliographic search labels three columns BIBID, TITLE and DISPLAY,
							// while item and patron searches label two.
							switch (rectype) {
							case 'a':
								field = AuthDisplay;
								break;
							case 'b':
								field = BibDisplay;
								break;
							case 'i':
								field = ItemDisplay;
								break;
							case 'p':
								field = PatronDisplay;
								break;
							}
							for (int i = 0; i < field.length; i++) {
								exportTable.getColumn(i).setText(field[i]);
							}
						}
						while (rs.next()) {
							counter++;

							// The first listed column is read as an int id, and the second and
							// optional third columns are read as display strings.
							int id = rs.getInt(field[0]);
							String display1 = rs.getString(field[1]);
							String display2 = null;
							if (field.length > 2) {
								display2 = rs.getString(field[2]);
							}

							searchedResults.add(new ExportDisplayRecord(rectype, id, display1,
									display2));

						}
						rs.close();

						// Turns back on the options disabled after a Z39.50 search; only authority
						// and bibliographic types get them back here, and the one-line ones only
						// bibliographic, as the record type choice gives them.
						if ((rectype != 'p') && (rectype != 'i')) {
							marcButton.setEnabled(true);
							nonMarcButton.setEnabled(true);
						}
						if (rectype == 'b') {
							marcOneButton.setEnabled(true);
							nonMarcOneButton.setEnabled(true);
						}
					}
					// Setting the count to zero first makes the virtual table drop its cached
					// items. Resetting it to the new size then makes the set-data listener fill
					// every row afresh.
					exportTable.setItemCount(0); // Clear the table
					exportTable.setItemCount(searchedResults.size());
				} catch (SQLException e) {
					Logger.getLogger(this.getClass()).error("Exception occurs after searchdone", e);
				} finally {
					// Runs on success, on SQLException and on the early no-data return. rs is
					// still null on the Z39.50 path.
					DbConfig.getInstance().releaseStatement(rs);
				}
			}
		});
	}

	/**
	 * Permission 13 is required for every type. Each listed type then needs either of its two
	 * permissions, so bibliographic passes with 101 alone or 102 alone. Any other type character
	 * falls through with res still true.
	 */
	private boolean checkExportAuth(char rectype) {
		boolean res = true;//such as OTHERS,CONFIG
		if (!LmSession.hasPermission(13)) {
			return false;
		}

		switch (rectype) {
		case 'a':
			if (!LmSession.hasPermission(106)
					&& !LmSession.hasPermission(107)) {
				res = false;
			} else
				res = true;
			break;
		case 'b':
			if (!LmSession.hasPermission(101)
					&& !LmSession.hasPermission(102)) {
				res = false;
			} else
				res = true;
			break;
		case 'i':
			if (!LmSession.hasPermission(111)
					&& !LmSession.hasPermission(112)) {
				res = false;
			} else
				res = true;
			break;
		case 'p':
			if (!LmSession.hasPermission(126)
					&& !LmSession.hasPermission(127)) {
				res = false;
			} else
				res = true;
			break;
		}
		return res;
	}

	/**
	 * Colours each row by its tick state using the theme's selectable or plain background. It does
	 * nothing until a search has loaded rows.
	 */
	public void refresh() {
		// Needed because Viewer shows only visible data, rest stays undefined in cache.
		if (counter > 0)

			for (int h = 0; h < exportTable.getItemCount(); h++) {

				if (exportTable.getItem(h).getChecked())
					exportTable.getItem(h).setBackground(Config.getTheme().getBgRowSelectable());
				else
					exportTable.getItem(h).setBackground(Config.getTheme().getBgRowPlain());
			}

	}

	/**
	 * Shows the warning whose text is looked up in errorMessages under the key msg, then returns
	 * false. It returns true without any message when the session holds the permission.
	 */
	private boolean checkPermission(int id, String msg) {
		if (!LmSession.hasPermission(id)) {
			Messenger.showCustom(null, SWT.ICON_WARNING | SWT.OK, errorMessages
					.getString("TITLE_MSG_WARNING"), errorMessages.getString(msg));
			return false;
		}
		return true;
	}

	/**
	 * Returns the encoding field's text as typed. Both ISO2709 export paths pass this value on to
	 * the exporter.
	 */
	public String getCharEncoding() {
		return txtCharEncode.getText();
	}
}
