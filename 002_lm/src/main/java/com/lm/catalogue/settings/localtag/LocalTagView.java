package com.lm.catalogue.settings.localtag;

import com.lm.common.config.Config;

import java.util.ResourceBundle;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This is a view class of the local tag catalog. This class is used to instantiate
 * the LocalTagRecordContentProvider, LocalTagRecordLabelProvider,
 * and the LocalTagRecordCellModifier class.
 * It is an init constructor that accept TableViewer, Table and ResourceBundle
 * as argument that is used to get the data from the resource bundle file.
 * It is a createContents method that is used to set its columns properties and
 * the data from the LocalTagRecordContentProvider.
 */
public class LocalTagView {
    //private var
    private LocalTagRecordContentProvider contentProvider;
    private LocalTagRecordLabelProvider labelProvider;
    private LocalTagRecordCellModifier cellModifier;
    
    private Table table;
    private TableViewer tv;
    
    private ResourceBundle messages;

	/**
	 * init constructor
	 * @param (TableViewer) tv
	 * 			table viewer
     * @param (Table) table
     *          table
     * @param (ResourceBundle) messages
     *          message bundle
	 */
    public LocalTagView(TableViewer tv, Table table, ResourceBundle messages) {
        this.tv = tv;
        this.table = table;
    	this.messages = messages;
        
        // The text font is applied once here, not again in createContents.
        this.table.setFont(Config.getTheme().getFontText());
    }
    
    /**
     * This method creates and populates the table and its columns
     */
    public void createContents() {
        // create the Content and Label Providers
        contentProvider = new LocalTagRecordContentProvider();
        labelProvider = new LocalTagRecordLabelProvider();
        cellModifier = new LocalTagRecordCellModifier(tv);
        
        // create the table columns
        TableColumn[] tableColumns = new TableColumn[9];
        tableColumns[0] = new TableColumn(table, SWT.LEFT);  // specifies the justification
        // Width 0 hides column 0 from view; it gets no header text.
        tableColumns[0].setWidth(0);
        tableColumns[0].setResizable(true);

        tableColumns[1] = new TableColumn(table, SWT.LEFT);  // specifies the justification
        tableColumns[1].setResizable(true);
        tableColumns[1].setWidth(50);
        tableColumns[1].setText(messages.getString("TAG"));

        tableColumns[2] = new TableColumn(table, SWT.LEFT);  // specifies the justification
        tableColumns[2].setResizable(true);
        tableColumns[2].setWidth(50);
        tableColumns[2].setText(messages.getString("REPEATABLE"));
        
        tableColumns[3] = new TableColumn(table, SWT.LEFT);  // specifies the justification
        tableColumns[3].setResizable(true);
        tableColumns[3].setWidth(200);
        tableColumns[3].setText(messages.getString("DESCRIPTION"));

        tableColumns[4] = new TableColumn(table, SWT.LEFT);  // specifies the justification
        tableColumns[4].setResizable(true);
        tableColumns[4].setWidth(50);
        tableColumns[4].setText(messages.getString("IND1"));
        
        tableColumns[5] = new TableColumn(table, SWT.LEFT);  // specifies the justification
        tableColumns[5].setResizable(true);
        tableColumns[5].setWidth(200);
        tableColumns[5].setText(messages.getString("IND1_DESC"));

        tableColumns[6] = new TableColumn(table, SWT.LEFT);  // specifies the justification
        tableColumns[6].setResizable(true);
        tableColumns[6].setWidth(50);
        tableColumns[6].setText(messages.getString("IND2"));
        
        tableColumns[7] = new TableColumn(table, SWT.LEFT);  // specifies the justification
        tableColumns[7].setResizable(true);
        tableColumns[7].setWidth(200);
        tableColumns[7].setText(messages.getString("IND2_DESC"));

        tableColumns[8] = new TableColumn(table, SWT.LEFT);  // specifies the justification
        tableColumns[8].setResizable(true);
        tableColumns[8].setWidth(200);
        tableColumns[8].setText(messages.getString("SUBFIELDS"));

        // set the cell editors, cell modifier, label and content provider
        tv.setCellEditors(getEditors());
        tv.setContentProvider(contentProvider);
        tv.setLabelProvider(labelProvider);
        tv.setCellModifier(cellModifier);

        // set the column names to TableViewer
        tv.setColumnProperties(LocalTagRecord.getPROPS());
    }
    
    private CellEditor[] getEditors() {
        // create the new TextCellEditor and return
    	CellEditor[] editors = new CellEditor[9];
        // A null editor means cells in column 0 cannot be edited in place.
        editors[0] = null;  // column 1 does not need an editor
        editors[1] = new TextCellEditor(table);
        editors[2] = new TextCellEditor(table);
        editors[3] = new TextCellEditor(table);
        editors[4] = new TextCellEditor(table);
        editors[5] = new TextCellEditor(table);
        editors[6] = new TextCellEditor(table);
        editors[7] = new TextCellEditor(table);
        editors[8] = new TextCellEditor(table);

        return editors;
    }
    
    /**
     * This method get the shell of the table
     * @return table
     *          table shell
     */
    public Shell getShell() {
        // Gives the shell the table sits in, which the controller uses as the parent for error
        // messages.
        return table.getShell();
    }

}
