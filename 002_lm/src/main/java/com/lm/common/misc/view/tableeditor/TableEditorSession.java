/*
 * Keeps the table editor's row lists per revision in the inherited objects list, and reads and
 * changes the one at the current revision.
 */
package com.lm.common.misc.view.tableeditor;

import com.lm.common.misc.session.ACommonSession;

import java.util.ArrayList;

public class TableEditorSession extends ACommonSession {

	private static final int max_undo_redo = 10;
	private int columnCount;
	
	public TableEditorSession(int columnCount) {
		super(max_undo_redo);
		this.columnCount = columnCount;		
	}
	
	// reset the session with the given rows and set the last revision as the max
	public void loadObjects(ArrayList<TableEditorRecord> TableEditingRecords) {
		// Clears the session, then stores one record with the given rows; the list is copied, but
		// the row objects are shared.
		clearSession();
		TableEditorSessionRecord currentSession = new TableEditorSessionRecord();
		currentSession.addAll(TableEditingRecords);	
		objects.add(currentSession);
		assignLastRevision();
	}

	public TableEditorRecord getRow(int index) {
		return getSession().get(index);
	}
	
	public void addRow(TableEditorRecord e) {
		getSession().add(e);
	}

	public ArrayList<TableEditorRecord> getRows() {
		return getSession().getAll();
	}

	private TableEditorSessionRecord getSession() {
		// This cast requires every entry of objects to be a TableEditorSessionRecord; getRow,
		// addRow, getRows and getMaxRow all go through it.
		return (TableEditorSessionRecord) objects.get(getCurrentRevsion());
	}
	
	public int getMaxRow() {
		return getSession().size();
	}
}
