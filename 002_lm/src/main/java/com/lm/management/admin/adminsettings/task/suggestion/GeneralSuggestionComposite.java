/*
 * Lists every row of the schema's SUGGESTION table in a checkable table and shows one chosen
 * suggestion in full in the detail labels and text box below it. The constructor builds the
 * widgets, loads the data through refreshTable and then wires the buttons. refreshTable fills the
 * table and sgRecordList together, in the same order. openSuggestion looks up the selected row's
 * ID in that list to fill the detail area. Delete acts on checked rows, but marking a status acts
 * on the ID shown in the detail area, so a suggestion must be opened before it can be marked. Each
 * successful change commits and then reloads the table.
 */
package com.lm.management.admin.adminsettings.task.suggestion;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.suggestion.SuggestionRecord;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class GeneralSuggestionComposite extends Composite {
	
	/**
	 * Column indexes start at 1 because index 0 is the untitled checkbox column, which is created
	 * first. These values must match the order in which the constructor creates the columns.
	 */
	private static final int COLUMN_ID			= 1;
	private static final int COLUMN_SUBMIT_BY	= 2;
	private static final int COLUMN_PREVIEW_SUG	= 3;
	private static final int COLUMN_TIME		= 4;
	private static final int COLUMN_STATUS		= 5;
	/**
	 * Longest preview before truncation: a 70-character suggestion shows its first 50 characters
	 * plus "...", while a 50-character one is shown whole.
	 */
	private static final int TEXT_LENGTH_PREVIEW= 50;

	private Text suggestionText;
	private Table table;
	private CLabel idValueLabel;
	private CLabel submitByValueLabel;
	private CLabel submitTimeValueLabel;
	private Composite parent;
	/**
	 * Holds the full records behind the table rows, including the untruncated suggestion text.
	 * openSuggestion searches it by ID rather than by row index.
	 */
	private List<SuggestionRecord> sgRecordList;
	private Color alphaBlueColor;
	private ResourceBundle messages;

	/**
	 * Create the composite.
	 */
	public GeneralSuggestionComposite(Composite parent, int style) {
		super(parent, style);
		// The list must exist before refreshTable runs at the end of the constructor.
		sgRecordList = new ArrayList<SuggestionRecord>();
		alphaBlueColor = SWTResourceManager.getColor(128, 255, 255);
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		setFont(Config.getTheme().getFontText());
		
		this.parent = parent;
		
		// Column headers, labels and dialog texts come from this bundle, chosen by the configured
		// language and country.
		messages = ResourceBundle.getBundle("com.lm.management.admin.adminsettings.task.suggestion.message.MessagesBundleSuggestion",
				new Locale(Config.getLanguage(), Config.getCountry()));
		
		// SWT.CHECK gives each row the checkbox that the Delete button reads. SWT.FULL_SELECTION
		// makes a click anywhere in the row select it, for Open and double-click.
		table = new Table(this, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		// The table has a fixed height, ending 190 pixels from the top. The detail labels below
		// are anchored to its bottom edge.
		fd_table.bottom = new FormAttachment(0, 190);
		fd_table.right = new FormAttachment(100, -90);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn checkColumn = new TableColumn(table, SWT.NONE);
		checkColumn.setWidth(25);
		
		TableColumn IdColumn = new TableColumn(table, SWT.NONE);
		IdColumn.setWidth(57);
		IdColumn.setText(messages.getString("GeneralSuggestion.IdColumn"));

		TableColumn submitByColumn = new TableColumn(table, SWT.NONE);
		submitByColumn.setWidth(116);
		submitByColumn.setText(messages.getString("GeneralSuggestion.submitByColumn"));

		TableColumn previewSuggestionCol = new TableColumn(table, SWT.NONE);
		previewSuggestionCol.setWidth(232);
		previewSuggestionCol.setText(messages.getString("GeneralSuggestion.previewSuggestionColumn"));

		TableColumn submitTimeColumn = new TableColumn(table, SWT.NONE);
		submitTimeColumn.setWidth(115);
		submitTimeColumn.setText(messages.getString("GeneralSuggestion.submitTimeColumn"));

		TableColumn statusColumn = new TableColumn(table, SWT.NONE);
		statusColumn.setWidth(96);
		statusColumn.setText(messages.getString("GeneralSuggestion.statusColumn"));
		
		Button openButton = new Button(this, SWT.FLAT);
		FormData fd_openButton = new FormData();
		fd_openButton.top = new FormAttachment(0, 5);
		fd_openButton.right = new FormAttachment(100, -5);
		fd_openButton.bottom = new FormAttachment(0, 30);
		// The Open button fills the 90-pixel strip left free to the right of the table, between
		// the table's right edge and the composite's edge.
		fd_openButton.left = new FormAttachment(table, 5, SWT.RIGHT);
		openButton.setLayoutData(fd_openButton);
		openButton.setText("&Open");
		
		Button deleteButton = new Button(this, SWT.FLAT);
		FormData fd_deleteButton = new FormData();
		fd_deleteButton.bottom = new FormAttachment(openButton, 30, SWT.BOTTOM);
		fd_deleteButton.right = new FormAttachment(100, -5);
		fd_deleteButton.top = new FormAttachment(openButton, 5, SWT.BOTTOM);
		fd_deleteButton.left = new FormAttachment(openButton, 0, SWT.LEFT);
		deleteButton.setLayoutData(fd_deleteButton);
		deleteButton.setText("&Delete");
		
		Label idLabel = new Label(this, SWT.NONE);
		FormData fd_idLabel = new FormData();
		// The first detail label sits 5 pixels below the table. The later labels and value fields
		// chain down from it.
		fd_idLabel.top = new FormAttachment(table, 5, SWT.DEFAULT);
		fd_idLabel.bottom = new FormAttachment(0, 220);
		fd_idLabel.right = new FormAttachment(0, 100);
		fd_idLabel.left = new FormAttachment(table, 0, SWT.LEFT);
		idLabel.setLayoutData(fd_idLabel);
		idLabel.setText(messages.getString("GeneralSuggestion.IdColumn"));
		
		Label summitByLabel = new Label(this, SWT.NONE);
		FormData fd_summitByLabel = new FormData();
		fd_summitByLabel.bottom = new FormAttachment(0, 250);
		fd_summitByLabel.right = new FormAttachment(idLabel, 0, SWT.RIGHT);
		fd_summitByLabel.top = new FormAttachment(idLabel, 5, SWT.BOTTOM);
		fd_summitByLabel.left = new FormAttachment(idLabel, 0, SWT.LEFT);
		summitByLabel.setLayoutData(fd_summitByLabel);
		summitByLabel.setText(messages.getString("GeneralSuggestion.submitByColumn"));
		
		Label submitTimeLabel = new Label(this, SWT.NONE);
		FormData fd_submitTimeLabel = new FormData();
		fd_submitTimeLabel.bottom = new FormAttachment(0, 280);
		fd_submitTimeLabel.right = new FormAttachment(summitByLabel, 0, SWT.RIGHT);
		fd_submitTimeLabel.top = new FormAttachment(summitByLabel, 5, SWT.BOTTOM);
		fd_submitTimeLabel.left = new FormAttachment(summitByLabel, 0, SWT.LEFT);
		submitTimeLabel.setLayoutData(fd_submitTimeLabel);
		submitTimeLabel.setText(messages.getString("GeneralSuggestion.submitTimeColumn"));
		
		idValueLabel = new CLabel(this, SWT.BORDER);
		FormData fd_idValueLabel = new FormData();
		fd_idValueLabel.bottom = new FormAttachment(idLabel, 0, SWT.BOTTOM);
		fd_idValueLabel.right = new FormAttachment(0, 220);
		fd_idValueLabel.top = new FormAttachment(idLabel, 0, SWT.TOP);
		fd_idValueLabel.left = new FormAttachment(idLabel, 5, SWT.RIGHT);
		idValueLabel.setLayoutData(fd_idValueLabel);
		
		submitByValueLabel = new CLabel(this, SWT.BORDER);
		FormData fd_summitByValueLabel = new FormData();
		fd_summitByValueLabel.top = new FormAttachment(idValueLabel, 5, SWT.BOTTOM);
		fd_summitByValueLabel.bottom = new FormAttachment(summitByLabel, 0, SWT.BOTTOM);
		fd_summitByValueLabel.right = new FormAttachment(idValueLabel, 0, SWT.RIGHT);
		fd_summitByValueLabel.left = new FormAttachment(summitByLabel, 5, SWT.RIGHT);
		submitByValueLabel.setLayoutData(fd_summitByValueLabel);
		
		submitTimeValueLabel = new CLabel(this, SWT.BORDER);
		FormData fd_submitTimeValueLabel = new FormData();
		fd_submitTimeValueLabel.right = new FormAttachment(0, 270);
		fd_submitTimeValueLabel.bottom = new FormAttachment(submitTimeLabel, 0, SWT.BOTTOM);
		fd_submitTimeValueLabel.top = new FormAttachment(submitByValueLabel, 5, SWT.BOTTOM);
		fd_submitTimeValueLabel.left = new FormAttachment(submitTimeLabel, 5, SWT.RIGHT);
		submitTimeValueLabel.setLayoutData(fd_submitTimeValueLabel);
		
		// The suggestion text stretches with the composite, stopping 35 pixels above the bottom to
		// leave room for the button row.
		suggestionText = new Text(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		FormData fd_suggestionText = new FormData();
		fd_suggestionText.bottom = new FormAttachment(100, -35);
		fd_suggestionText.right = new FormAttachment(100, -5);
		fd_suggestionText.top = new FormAttachment(submitTimeLabel, 5, SWT.BOTTOM);
		fd_suggestionText.left = new FormAttachment(submitTimeLabel, 0, SWT.LEFT);
		suggestionText.setLayoutData(fd_suggestionText);
		
		Button markReadButton = new Button(this, SWT.FLAT);
		FormData fd_markReadButton = new FormData();
		fd_markReadButton.right = new FormAttachment(0, 80);
		fd_markReadButton.left = new FormAttachment(0, 5);
		fd_markReadButton.top = new FormAttachment(100, -30);
		fd_markReadButton.bottom = new FormAttachment(100, -5);
		markReadButton.setLayoutData(fd_markReadButton);
		markReadButton.setText("Mark &read");

		Button markCompleteButton = new Button(this, SWT.FLAT);
		FormData fd_markCompleteButton = new FormData();
		fd_markCompleteButton.right = new FormAttachment(markReadButton, 120, SWT.RIGHT);
		fd_markCompleteButton.bottom = new FormAttachment(markReadButton, 0, SWT.BOTTOM);
		fd_markCompleteButton.top = new FormAttachment(markReadButton, 0, SWT.TOP);
		fd_markCompleteButton.left = new FormAttachment(markReadButton, 5, SWT.RIGHT);
		markCompleteButton.setLayoutData(fd_markCompleteButton);
		markCompleteButton.setText("Mark C&omplete");

		Button closeMsgButton = new Button(this, SWT.FLAT);
		FormData fd_closeMsgButton = new FormData();
		fd_closeMsgButton.left = new FormAttachment(100, -190);
		fd_closeMsgButton.right = new FormAttachment(100, -100);
		// The top is taken as 25 pixels above the Mark Complete button's bottom, so this button
		// matches that row's 25-pixel height.
		fd_closeMsgButton.top = new FormAttachment(markCompleteButton, -25, SWT.BOTTOM);
		fd_closeMsgButton.bottom = new FormAttachment(markCompleteButton, 0, SWT.BOTTOM);
		closeMsgButton.setLayoutData(fd_closeMsgButton);
		closeMsgButton.setText("C&lose Msg");
		
		Button closeButton = new Button(this, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.bottom = new FormAttachment(closeMsgButton, 0, SWT.BOTTOM);
		fd_closeButton.right = new FormAttachment(suggestionText, 0, SWT.RIGHT);
		fd_closeButton.top = new FormAttachment(closeMsgButton, 0, SWT.TOP);
		fd_closeButton.left = new FormAttachment(closeMsgButton, 5, SWT.RIGHT);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");

		// The highlight color is applied to the three value labels after the shared control
		// properties. That makes it the last background set on them.
		ConfigGui.setControlProperties(this.getChildren());
		idValueLabel.setBackground(alphaBlueColor);
		submitByValueLabel.setBackground(alphaBlueColor);
		submitTimeValueLabel.setBackground(alphaBlueColor);
		
		TableOperator.addTableRightClickSelectionMenu(table, null);
		
		// The sort helper is prepared with the submit-by column index. Only four columns are
		// passed to setColumnText; the check and ID columns are not.
		TableSortColumn sort = TableSortColumn.prepareSortTable(table, COLUMN_SUBMIT_BY);
		sort.setColumnText(submitByColumn);
		sort.setColumnText(previewSuggestionCol);
		sort.setColumnText(submitTimeColumn);
		sort.setColumnText(statusColumn);
		
		// The table is loaded before any listener is attached. A database error here shows a
		// dialog on the parent's shell and leaves the table with whatever rows were read.
		refreshTable();
		
		// Double-clicking a row does the same as the Open button.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				openSuggestion();
			}
		});
		
		openButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSuggestion();
			}
		});

		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only checked rows are collected, not selected ones. Their ID column text is
				// taken as written by refreshTable.
				List<String> idStrList = new ArrayList<String>();

				for (int i = 0; i < table.getItemCount(); i++) {
					TableItem item = table.getItem(i);
					if (item.getChecked()) {
						idStrList.add(item.getText(COLUMN_ID));
					}
				}

				// If nothing is checked, the user is warned and no confirmation is asked.
				if (idStrList.size() == 0) {
					Messenger.warn(parent.getShell(), messages.getString("Warning"),
							messages.getString("msgBoxCheckEntriesToDelete"));
					return;
				}

				int ans = Messenger.ask(parent.getShell(), messages.getString("Asking"), 
						messages.getString("msgBoxAskForDelete"));
				if (ans != SWT.YES) {
					return;
				}

				// One DELETE runs per checked ID, followed by a single commit. If any statement
				// throws, the commit, the info message and the reload are all skipped.
				try {
					DbParam db = DbConfig.getInstance();
					for (int i = 0; i < idStrList.size(); i++) {
						db.updateRecord(new StringBuilder("DELETE FROM ").append(Config.getSchema())
											.append(".SUGGESTION WHERE ID = ").append(idStrList.get(i)).toString());
					}
					db.commit();

					Messenger.info(parent.getShell(), messages.getString("Information"), 
							messages.getString("msgBoxDeleteComplete"));
					refreshTable();
				} catch (SQLException e1) {
					Messenger.error(parent.getShell(), "SQLException", 
							"SQLException on delete from suggestion table"
							+ " at GeneralSuggestionComposite.addDeleteButtonListener");
					Logger.getLogger(GeneralSuggestionComposite.class)
							.error("SQLException on delete from suggestion table"
									+ " GeneralSuggestionComposite.addDeleteButtonListener", e1);
				}
			}
		});
		
		markReadButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 'r' and 'c' are the only characters markStatus acts on.
				markStatus('r');
			}
		});
		
		markCompleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				markStatus('c');
			}
		});
		
		closeMsgButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the detail area is cleared; the table and the record list stay as they are.
				// With the ID label empty, markStatus does nothing until another suggestion is
				// opened.
				idValueLabel.setText("");
				submitByValueLabel.setText("");
				submitTimeValueLabel.setText("");
				suggestionText.setText("");
			}
		});
		
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// In SuggestionDialog the parent is the tab folder, whose parent is the dialog
				// shell. This call therefore closes the whole dialog.
				parent.getParent().getShell().close();
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Writes the given status to the suggestion whose ID is shown in the detail area, after asking
	 * the user. Any character other than 'r' or 'c' returns at once without a database call. An
	 * empty ID label means nothing is open and also returns.
	 */
	private void markStatus(char statusToMark) {
		if (statusToMark != 'r' && statusToMark != 'c') {
			return;
		}
		
		
		if (idValueLabel.getText() == null || idValueLabel.getText().equals("")) {
			return;
		}
		
		String idStr = idValueLabel.getText();
		
		// Both branches below overwrite this value. The prompt text is the only thing that differs
		// by status, with the ID appended.
		int ans = SWT.NO;
		if (statusToMark == 'r') {
			ans = Messenger.ask(parent.getShell(), messages.getString("Asking"), 
					messages.getString("msgBoxAskForMarkRead") + idStr + " ?");
		}
		else {
			ans = Messenger.ask(parent.getShell(), messages.getString("Asking"), 
					messages.getString("msgBoxAskForMarkComplete") + idStr + " ?");
		}
		
		if (ans != SWT.YES) {
			return;
		}
		
		DbParam db = DbConfig.getInstance();
		try {
			// The status is stored as the single character, for example STATUS = 'r'. After the
			// commit, refreshTable shows that character in the status column.
			db.updateRecord(new StringBuilder("UPDATE ").append(Config.getSchema())
					.append(".SUGGESTION SET STATUS = '").append(statusToMark)
					.append("' WHERE ID = ").append(idStr).toString());
			db.commit();
			Messenger.info(parent.getShell(), messages.getString("Information"), 
					messages.getString("msgBoxAskMarkComplete"));
			refreshTable();
		} catch (SQLException e) {
			Messenger.error(parent.getShell(), "SQLException", 
					"SQLException on mark status to SUGGESTION table at GeneralSuggestionComposite.markStatus()");
			Logger.getLogger(GeneralSuggestionComposite.class).
					error("SQLException on mark status to SUGGESTION table at GeneralSuggestionComposite.markStatus()", e);
		}
		
	}
	
	/**
	 * Fills the detail area from the first selected row. The ID column text was written by
	 * refreshTable from an int, so parseInt reads it back. If no record in sgRecordList has that
	 * ID, the detail area keeps its previous contents.
	 */
	private void openSuggestion() {
		// nothing selected
		if (table.getSelectionIndex() == -1) {
			return;
		}

		int id = Integer.parseInt(table.getSelection()[0].getText(COLUMN_ID));

		for(int i = 0; i < sgRecordList.size(); i++) {
			SuggestionRecord rec = sgRecordList.get(i);
			if (rec.getId() == id) {
				idValueLabel.setText(""+rec.getId());
				submitByValueLabel.setText(rec.getSubmitBy());
				submitTimeValueLabel.setText((rec.getSubmitTime()).toString());
				suggestionText.setText(rec.getSuggestion());
				
				break;
			}
		}
	}
	
	private void refreshTable() {
		// The table and the list are cleared together so their rows stay in the same order after
		// reloading.
		table.removeAll();
		sgRecordList.clear();
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(new StringBuilder("SELECT * FROM ").append(Config.getSchema())
										.append(".SUGGESTION").toString());
			// Each result row produces one record in sgRecordList and one table item, both
			// appended in result-set order.
			while (rs.next()) {
				SuggestionRecord sgRecord = new SuggestionRecord();
				sgRecord.setId(rs.getInt("ID"));
				sgRecord.setSuggestion(rs.getString("SUGGESTION"));
				sgRecord.setSubmitBy(rs.getString("SUBMIT_BY"));
				sgRecord.setSubmitTime(rs.getTimestamp("SUBMIT_TIME"));
				// Only the first character of STATUS is kept; a value of "rx" would be stored as
				// 'r'.
				sgRecord.setStatus((rs.getString("STATUS")).charAt(0));
				sgRecordList.add(sgRecord);

				TableItem item = new TableItem(table, SWT.NONE);
				item.setBackground(Config.getTheme().getBgTable());
				item.setFont(Config.getTheme().getFontText());
				item.setForeground(Config.getTheme().getColorTextNorm());
				item.setText(COLUMN_ID, "" + sgRecord.getId());
				item.setText(COLUMN_SUBMIT_BY, sgRecord.getSubmitBy());
				// For example, a 120-character suggestion is shown as characters 0 to 49 followed
				// by "...", while the record keeps the full text for openSuggestion.
				if (sgRecord.getSuggestion().length() > TEXT_LENGTH_PREVIEW) {
					item.setText(COLUMN_PREVIEW_SUG, sgRecord.getSuggestion().substring(0, TEXT_LENGTH_PREVIEW) + "...");
				} else {
					item.setText(COLUMN_PREVIEW_SUG, sgRecord.getSuggestion());
				}
				
				// The timestamp is shown in Timestamp.toString form, yyyy-mm-dd
				// hh:mm:ss.fffffffff.
				item.setText(COLUMN_TIME, sgRecord.getSubmitTime().toString());
				item.setText(COLUMN_STATUS, "" + sgRecord.getStatus());
			}

		} catch (SQLException e) {
			Messenger.error(parent.getShell(), "SQLException", 
					"SQLException on select * from SUGGESTION table"
					+ " at GeneralSuggestionComposite.openSuggestion()");
			Logger.getLogger(GeneralSuggestionComposite.class)
					.error("SQLException on select * from SUGGESTION table"
							+ " at GeneralSuggestionComposite.openSuggestion()", e);
		} finally {
			// The statement is released whether or not the loop finished, including after an
			// SQLException.
			db.releaseStatement(rs);
		}
	}

}
