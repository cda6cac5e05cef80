/*
 * Sets up the table that lists access point records: four columns, their text cell editors, and
 * the content, label and cell-modifier providers of the viewer. The constructor only stores the
 * viewer, table and message bundle and sets the table font. AccessPointController calls
 * createContents() from refreshView(), both when it is built and on each refresh, before loading
 * records into the list it gives the viewer as input.
 */
package com.lm.catalogue.settings.accesspoint;

import com.lm.common.config.Config;
import com.lm.common.dboperator.bean.AccesspointRecord;

import java.util.ResourceBundle;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This is the table view of the access point records.
 */

public class AccessPointView {
	
	private AccessPointRecordContentProvider contentProvider;
	private AccessPointRecordLabelProvider labelProvider;
	private AccessPointRecordCellModifier cellModifier;
	private TableColumn[] tableColumns;
	private Table table;
	private TableViewer tv;
	private ResourceBundle messages;
	
	/**
	 * Constructor for AccessPointView
	 * @param tv
	 * @param table
	 * @param messages
	 */
	public AccessPointView(TableViewer tv, Table table, ResourceBundle messages) {
		
		this.tv = tv;
		this.table = table;
		this.messages = messages;
		this.table.setFont(Config.getTheme().getFontText());
 
	}

	/** 
	 * Create table viewer content
	 */
	public void createContents() {
		// Each call builds new providers and a new modifier and adds four more columns to the
		// table.
		contentProvider = new AccessPointRecordContentProvider();
		labelProvider = new AccessPointRecordLabelProvider();
		cellModifier = new AccessPointRecordCellModifier(tv);
		
		// Column index i lines up with editors[i] and with entry i of the column properties.
		tableColumns = new TableColumn[4];

        tableColumns[0] = new TableColumn(table, SWT.LEFT);
        // Width 0 hides column 0, but it stays resizable, so a user can drag it open.
        tableColumns[0].setWidth(0);
        tableColumns[0].setResizable(true);        
            
        tableColumns[1] = new TableColumn(table, SWT.LEFT);
        tableColumns[1].setResizable(true);
        tableColumns[1].setWidth(100);
        tableColumns[1].setText(messages.getString("SEARCH_TYPE"));

        tableColumns[2] = new TableColumn(table, SWT.LEFT);
        tableColumns[2].setResizable(true);
        tableColumns[2].setWidth(300);
        tableColumns[2].setText(messages.getString("TAG"));

        tableColumns[3] = new TableColumn(table, SWT.LEFT);
        tableColumns[3].setResizable(true);
        tableColumns[3].setWidth(300);
        tableColumns[3].setText(messages.getString("SUBFIELD_LIST"));

		// Editors must be set before setColumnProperties so that each property name maps to the
		// editor at the same index.
		tv.setCellEditors(getEditors());
		tv.setContentProvider(contentProvider);
		tv.setLabelProvider(labelProvider);
		tv.setCellModifier(cellModifier);
		tv.setColumnProperties(AccesspointRecord.getPROPS());

	}
	
	private  CellEditor[] getEditors(){
		CellEditor[] editors = new CellEditor[4];
		// The hidden column 0 gets no cell editor; columns 1 to 3 are edited as plain text.
		editors[0]=null;
		editors[1]=new TextCellEditor(table);
		editors[2]=new TextCellEditor(table);
		editors[3]=new TextCellEditor(table);
		return editors;
	}
}
