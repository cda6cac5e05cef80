/*
 * Shows the rows of the BOOKSUGGEST table in an SWT panel and lets an administrator view, delete
 * and change the status of them. The constructor builds the widgets and then calls refreshTable,
 * which loads every row into sgRecordList and into the table at the same time. Opening a row, by
 * double-click or the Open button, finds its record in that list and fills the detail labels and
 * text. The mark buttons act on the id shown in the detail pane, not on the table selection, so a
 * row must be opened first. Delete acts on the checked rows instead.
 */
package com.lm.management.admin.adminsettings.task.suggestion;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.suggestion.BookSuggestRecord;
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

/**
 * Form-layout panel: the suggestion table with Open and Delete on its right, the detail fields and
 * text below it, and the mark and close buttons along the bottom.
 */
public class BookSuggestionComposite extends Composite {
	private Text bookSuggestionText;
	private Table table;
	private CLabel idValueLabel;
	private CLabel submitByValueLabel;
	private CLabel submitTimeValueLabel;
	
	/**
	 * Kept so that message boxes can use the parent's shell, and so that Close can reach the shell
	 * above the parent.
	 */
	private Composite parent;

	/* Table column indices */
	private static final int COLUMN_ID = 1;
	/**
	 * Text columns start at 1 because column 0 is the untitled check-box column.
	 */
	private static final int COLUMN_SUBMIT_BY = 2;
	private static final int COLUMN_TITLE_AUTHOR = 3;
	private static final int COLUMN_TIME = 4;
	private static final int COLUMN_STATUS = 5;

	/**
	 * Holds the full records in the same order as the table rows; refreshTable rebuilds both, and
	 * openBookSuggestion looks records up here by id because the table shows only a summary.
	 */
	private List<BookSuggestRecord> sgRecordList = new ArrayList<BookSuggestRecord>();

	/**
	 * Longest title-plus-author text shown in the table before it is cut and given "...".
	 */
	private static final int TEXT_LENGTH_PREVIEW = 50;
	private ResourceBundle messages;

	/**
	 * The order matters: every widget exists before the shared properties are applied,
	 * refreshTable fills the table, and the listeners are added last.
	 */
	public BookSuggestionComposite(final Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		setFont(Config.getTheme().getFontText());

		this.parent = parent;

		// Message strings come from a bundle chosen by the configured language and country, so
		// every key used below must exist in that bundle.
		messages = ResourceBundle.getBundle("com.lm.management.admin.adminsettings.task.suggestion.message.MessagesBundleSuggestion", new Locale(Config.getLanguage(), Config.getCountry())); //$NON-NLS-1$

		table = new Table(this, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		// The table has fixed top and bottom offsets of 5 and 190 pixels, and its right edge stays
		// 90 pixels from the panel's right edge to leave room for the Open and Delete buttons.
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
		IdColumn.setText(messages.getString("GeneralSuggestion.IdColumn")); //$NON-NLS-1$

		TableColumn submitByColumn = new TableColumn(table, SWT.NONE);
		submitByColumn.setWidth(116);
		submitByColumn.setText(messages.getString("GeneralSuggestion.submitByColumn")); //$NON-NLS-1$

		TableColumn titleAndAuthorCol = new TableColumn(table, SWT.NONE);
		titleAndAuthorCol.setWidth(232);
		titleAndAuthorCol.setText(messages.getString("GeneralSuggestion.previewSuggestionColumn")); //$NON-NLS-1$

		TableColumn submitTimeColumn = new TableColumn(table, SWT.NONE);
		submitTimeColumn.setWidth(115);
		submitTimeColumn.setText(messages.getString("GeneralSuggestion.submitTimeColumn")); //$NON-NLS-1$

		TableColumn statusColumn = new TableColumn(table, SWT.NONE);
		statusColumn.setWidth(96);
		statusColumn.setText(messages.getString("GeneralSuggestion.statusColumn")); //$NON-NLS-1$

		Button openButton = new Button(this, SWT.FLAT);
		FormData fd_openButton = new FormData();
		fd_openButton.top = new FormAttachment(0, 5);
		fd_openButton.right = new FormAttachment(100, -5);
		fd_openButton.bottom = new FormAttachment(0, 30);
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
		fd_idLabel.top = new FormAttachment(table, 5, SWT.DEFAULT);
		// The three captions sit at fixed bottoms of 220, 250 and 280 pixels, and each value label
		// takes its top and bottom from the caption on its row.
		fd_idLabel.bottom = new FormAttachment(0, 220);
		fd_idLabel.right = new FormAttachment(0, 100);
		fd_idLabel.left = new FormAttachment(table, 0, SWT.LEFT);
		idLabel.setLayoutData(fd_idLabel);
		idLabel.setText(messages.getString("GeneralSuggestion.IdColumn")); //$NON-NLS-1$

		Label summitByLabel = new Label(this, SWT.NONE);
		FormData fd_summitByLabel = new FormData();
		fd_summitByLabel.bottom = new FormAttachment(0, 250);
		fd_summitByLabel.right = new FormAttachment(idLabel, 0, SWT.RIGHT);
		fd_summitByLabel.top = new FormAttachment(idLabel, 5, SWT.BOTTOM);
		fd_summitByLabel.left = new FormAttachment(idLabel, 0, SWT.LEFT);
		summitByLabel.setLayoutData(fd_summitByLabel);
		summitByLabel.setText(messages.getString("GeneralSuggestion.submitByColumn")); //$NON-NLS-1$

		Label submitTimeLabel = new Label(this, SWT.NONE);
		FormData fd_submitTimeLabel = new FormData();
		fd_submitTimeLabel.bottom = new FormAttachment(0, 280);
		fd_submitTimeLabel.right = new FormAttachment(summitByLabel, 0, SWT.RIGHT);
		fd_submitTimeLabel.top = new FormAttachment(summitByLabel, 5, SWT.BOTTOM);
		fd_submitTimeLabel.left = new FormAttachment(summitByLabel, 0, SWT.LEFT);
		submitTimeLabel.setLayoutData(fd_submitTimeLabel);
		submitTimeLabel.setText(messages.getString("GeneralSuggestion.submitTimeColumn")); //$NON-NLS-1$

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
		
		bookSuggestionText = new Text(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		FormData fd_bookSuggestionText = new FormData();
		// The suggestion text takes all the height between the submit-time row and 35 pixels above
		// the bottom, so it grows when the panel is resized.
		fd_bookSuggestionText.bottom = new FormAttachment(100, -35);
		fd_bookSuggestionText.right = new FormAttachment(100, -5);
		fd_bookSuggestionText.top = new FormAttachment(submitTimeLabel, 5, SWT.BOTTOM);
		fd_bookSuggestionText.left = new FormAttachment(submitTimeLabel, 0, SWT.LEFT);
		bookSuggestionText.setLayoutData(fd_bookSuggestionText);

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
		fd_closeMsgButton.left = new FormAttachment(100, -201);
		fd_closeMsgButton.right = new FormAttachment(100, -101);
		fd_closeMsgButton.bottom = new FormAttachment(bookSuggestionText, 30, SWT.BOTTOM);
		fd_closeMsgButton.top = new FormAttachment(bookSuggestionText, 5, SWT.BOTTOM);
		closeMsgButton.setLayoutData(fd_closeMsgButton);
		closeMsgButton.setText("C&lose Msg");

		Button closeButton = new Button(this, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.left = new FormAttachment(closeMsgButton, 5, SWT.RIGHT);
		fd_closeButton.bottom = new FormAttachment(closeMsgButton, 0, SWT.BOTTOM);
		fd_closeButton.right = new FormAttachment(bookSuggestionText, 0, SWT.RIGHT);
		fd_closeButton.top = new FormAttachment(closeMsgButton, 0, SWT.TOP);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");

		// The value labels are given their highlight after this call, so whatever background it
		// sets is replaced for those three.
		ConfigGui.setControlProperties(this.getChildren());

		/* Highlight the value labels */
		idValueLabel.setBackground(alphaBlueColor);
		// alphaBlueColor is declared below the constructor, but field initializers run before the
		// constructor body, so it is already set here.
		submitByValueLabel.setBackground(alphaBlueColor);
		submitTimeValueLabel.setBackground(alphaBlueColor);
		
		// The second argument is null, so no extra item from the caller is added to the
		// right-click menu.
		TableOperator.addTableRightClickSelectionMenu(table, null);

		refreshTable();

		/* Add Necessary Listeners */
		addTableListener();
		addOpenButtonListener(openButton);
		addDeleteButtonListener(deleteButton);
		addMarkReadButtonListener(markReadButton);
		addMarkCompleteButtonListener(markCompleteButton);
		addCloseMsgButtonListener(closeMsgButton);
		addCloseButtonListener(closeButton);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	private Color alphaBlueColor = SWTResourceManager.getColor(128, 255, 255);

	/**
	 * Only 'r' (read) and 'c' (complete) are accepted; any other character returns without asking.
	 * The id comes from the detail pane, so nothing happens until a suggestion is opened or after
	 * Close Msg clears it. For 'r' and id 12 the statement sets STATUS to 'r' where ID is 12, then
	 * commits and reloads the table. The details already shown stay on screen.
	 */
	private void markStatus(char statusToMark) {
		if (statusToMark != 'r' && statusToMark != 'c') return;

		if (idValueLabel.getText() == null || idValueLabel.getText().equals("")) return;
		String idStr = idValueLabel.getText();

		// Starts as NO, so only an explicit YES from either question goes on to update the
		// database.
		int ans = SWT.NO;
		if (statusToMark == 'r') ans = Messenger.ask(parent.getShell(), messages.getString("Asking"), messages.getString("msgBoxAskForMarkRead")+idStr+" ?");
		else ans = Messenger.ask(parent.getShell(), messages.getString("Asking"), messages.getString("msgBoxAskForMarkComplete")+idStr+" ?");
		
		if (ans != SWT.YES) return;

		DbParam db = DbConfig.getInstance();
		try {
			db.updateRecord("UPDATE "+Config.getSchema()+ ".BOOKSUGGEST SET STATUS = '" + statusToMark+ "' WHERE ID = " + idStr);
			// The commit comes before the reload, so the table shows the new status that was just
			// written.
			db.commit();
			Messenger.info(this.parent.getShell(), messages.getString("Information"), messages.getString("msgBoxAskMarkComplete"));
			refreshTable();
		} catch (SQLException e) {
			Messenger.error(parent.getShell(), "SQLException", "SQLException on mark status to BOOKSUGGEST table at BookSuggestionComposite.markStatus()");
			Logger.getLogger(this.getClass()).error("SQLException on mark status to BOOKSUGGEST table at BookSuggestionComposite.markStatus()", e);
		}
	}

	/**
	 * Both mark buttons share markStatus and differ only in the status character they pass.
	 */
	private void addMarkCompleteButtonListener(Button markCompleteButton) {
		markCompleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				markStatus('c');
			}
		});
	}

	private void addMarkReadButtonListener(Button markReadButton) {
		markReadButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				markStatus('r');
			}
		});
	}

	/**
	 * Double-clicking a row does the same as the Open button.
	 */
	private void addTableListener() {
		table.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				openBookSuggestion();
			}
		});
	}

	private void addCloseButtonListener(Button closeButton) {
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closes the shell above the parent composite, not just this panel.
				parent.getParent().getShell().close();
			}
		});
	}
	
	/**
	 * Open uses the selected row, while Delete below uses the check boxes; the two can refer to
	 * different rows.
	 */
	private void addOpenButtonListener(Button button) {
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openBookSuggestion();
			}
		});
	}
	
	/**
	 * Deletes every checked row, not the selected or opened one. The ids are read from the ID
	 * column text. With none checked, a warning is shown and nothing else happens. After the user
	 * confirms, one DELETE is sent per id and a single commit follows them all. Then the table is
	 * reloaded.
	 */
	private void addDeleteButtonListener(Button button) {
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				List<String> idStrList = new ArrayList<String>();

				// Walks every item, because SWT has no call that returns only the checked items.
				for (int i = 0; i < table.getItemCount(); i++) {
					TableItem item = table.getItem(i);
					if (item.getChecked()) {
						idStrList.add(item.getText(COLUMN_ID));
					}
				}

				if (idStrList.size() == 0) {
					Messenger.warn(parent.getShell(), messages.getString("Warning"), messages.getString("msgBoxCheckEntriesToDelete"));
					return;
				}

				int ans = Messenger.ask(parent.getShell(), messages.getString("Asking"), messages.getString("msgBoxAskForDelete"));
				if (ans != SWT.YES) return;

				try {
					DbParam db = DbConfig.getInstance();
					for (int i = 0; i < idStrList.size(); i++) {
						db.updateRecord("DELETE FROM "+Config.getSchema()+".BOOKSUGGEST WHERE ID = " + idStrList.get(i));
					}
					// The commit runs only when every DELETE has succeeded; an exception skips it
					// and goes straight to the error message.
					db.commit();
					Messenger.info(parent.getShell(), messages.getString("Information"), messages.getString("msgBoxDeleteComplete"));
					refreshTable();
				} catch (SQLException e1) {
					Messenger.error(parent.getShell(), "SQLException", "SQLException on delete from suggestion table at BookSuggestionComposite.addDeleteButtonListener");
					Logger.getLogger(BookSuggestionComposite.class).error("SQLException on delete from suggestion table BookSuggestionComposite.addDeleteButtonListener", e1);
				}
			}
		});
	}
	
	/**
	 * Clears the detail pane only; the table and its selection stay as they are. With the id label
	 * empty, the mark buttons do nothing.
	 */
	private void addCloseMsgButtonListener(Button closeMsgButton) {
		closeMsgButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				idValueLabel.setText("");
				submitByValueLabel.setText("");
				submitTimeValueLabel.setText("");
				bookSuggestionText.setText("");
			}
		});
	}
	
	/**
	 * With no row selected this returns at once. With several selected, only the first one is
	 * opened. The id text is parsed back to an int and matched against sgRecordList. The first
	 * record with that id fills the labels and a text block with one "NAME : value" line per field
	 * and the note last. If no record matches, the pane keeps its previous content.
	 */
	private void openBookSuggestion() {
		if (table.getSelectionIndex() == -1) return;

		// Column 1 is COLUMN_ID, and refreshTable wrote it from an int, so the parse gets back the
		// stored number.
		int id = Integer.parseInt(table.getSelection()[0].getText(1));
		for (int i = 0; i < sgRecordList.size(); i++) {
			BookSuggestRecord rec = sgRecordList.get(i);
			// A linear search: the list is in table order, but the id is used so the lookup does
			// not depend on row positions.
			if (rec.getId() != id) continue;

			idValueLabel.setText(rec.getId() + "");
			submitByValueLabel.setText(rec.getSubmitBy());
			submitTimeValueLabel.setText(rec.getSubmitTime().toString());

			StringBuffer bsBuffer = new StringBuffer();
			bsBuffer.append("TITLE : "); bsBuffer.append(rec.getTitle()+"\n");
			bsBuffer.append("AUTHOR : "); bsBuffer.append(rec.getAuthor()+"\n");
			bsBuffer.append("EDITION : "); bsBuffer.append(rec.getEdition()+"\n");
			bsBuffer.append("PUBLISHER : "); bsBuffer.append(rec.getPublisher()+"\n");
			bsBuffer.append("ISN : "); bsBuffer.append(rec.getIsn()+"\n");
			bsBuffer.append("YEAR : "); bsBuffer.append(rec.getYear()+"\n");
			bsBuffer.append("\nNote : "); bsBuffer.append(rec.getNote());

			bookSuggestionText.setText(bsBuffer.toString());
			break;
		}
	}
	
	/* Reload the record list and the table from the DB */
	private void refreshTable() {
		// The table and the record list are cleared together so that they stay in step.
		table.removeAll();
		sgRecordList.clear();

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			// Loads every row with no filter or ordering, so the table order is whatever order the
			// database returns.
			rs = db.retrieveResultSet("SELECT * FROM "+Config.getSchema()+".BOOKSUGGEST");

			while (rs.next()) {
				BookSuggestRecord sgRecord = new BookSuggestRecord();
				sgRecord.setId(rs.getInt("ID"));
				sgRecord.setAuthor(rs.getString("AUTHOR"));
				sgRecord.setTitle(rs.getString("TITLE"));
				sgRecord.setEdition(rs.getString("EDITION"));
				sgRecord.setPublisher(rs.getString("PUBLISHER"));
				sgRecord.setIsn(rs.getString("ISN"));
				sgRecord.setYear(rs.getString("YEAR"));
				sgRecord.setSubmitBy(rs.getString("SUBMIT_BY"));
				sgRecord.setSubmitTime(rs.getTimestamp("SUBMIT_TIME"));
				// Only the first character of STATUS is kept, and that character is what the
				// status column shows.
				sgRecord.setStatus(rs.getString("STATUS").charAt(0));
				sgRecord.setNote(rs.getString("NOTE"));

				sgRecordList.add(sgRecord);

				// Each new item is added at the end of the table, matching the record just added
				// to sgRecordList.
				TableItem item = new TableItem(table, SWT.NONE);
				item.setBackground(Config.getTheme().getBgTable());
				item.setFont(Config.getTheme().getFontText());
				item.setForeground(Config.getTheme().getColorTextNorm());
				
				item.setText(COLUMN_ID, sgRecord.getId() + "");
				item.setText(COLUMN_SUBMIT_BY, sgRecord.getSubmitBy());

				/* For long text, set preview text */
				String titleAndAuthor = sgRecord.getTitle() + sgRecord.getAuthor();
				if (titleAndAuthor.length() > TEXT_LENGTH_PREVIEW) {
					item.setText(COLUMN_TITLE_AUTHOR, titleAndAuthor.substring(0, TEXT_LENGTH_PREVIEW)+ "...");
				} else {
					item.setText(COLUMN_TITLE_AUTHOR, titleAndAuthor);
				}

				item.setText(COLUMN_TIME, sgRecord.getSubmitTime().toString());
				item.setText(COLUMN_STATUS, sgRecord.getStatus() + "");
			}
		} catch (SQLException e) {
			// A failed query shows and logs the error. Any rows read before the failure stay in
			// the table and in the list.
			Messenger.error(parent.getShell(), "SQLException", "SQLException on select * from BOOKSUGGEST table at BookSuggestionComposite.openSuggestion()");
			Logger.getLogger(this.getClass()).error("SQLException on select * from BOOKSUGGEST table at BookSuggestionComposite.openSuggestion()", e);
		} finally {
			// Runs on success and on failure, so the statement behind the result set is handed
			// back to the database helper either way.
			db.releaseStatement(rs);
		}
	}

}
