package com.lm.catalogue.settings.substituteword;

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
 * This is a view class of the substitute word catalog. This class is used to instantiate
 * the SubstituteWordRecordContentProvider, SubstituteWordRecordLabelProvider,
 * and the SubstituteWordRecordCellModifier class.
 * It is an init constructor that accept TableViewer, Table and ResourceBundle
 * as argument that is used to get the data from the resource bundle file.
 * It is a createContents method that is used to set its columns properties and
 * the data from the SubstituteWordRecordContentProvider.
 */
public class SubstituteWordView {
    //private var
    private SubstituteWordRecordContentProvider contentProvider;
    private SubstituteWordRecordLabelProvider labelProvider;
    private SubstituteWordRecordCellModifier cellModifier;
    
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
    public SubstituteWordView(TableViewer tv, Table table, ResourceBundle messages) {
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
        contentProvider = new SubstituteWordRecordContentProvider();
        labelProvider = new SubstituteWordRecordLabelProvider();
        cellModifier = new SubstituteWordRecordCellModifier(tv);
        
        // create the table columns
        TableColumn[] tableColumns = new TableColumn[3];
        tableColumns[0] = new TableColumn(table, SWT.LEFT);  // specifies the justification
        // Width 0 hides column 0 from view; it gets no header text.
        tableColumns[0].setWidth(0);
        tableColumns[0].setResizable(true);

        tableColumns[1] = new TableColumn(table, SWT.LEFT);  // specifies the justification
        tableColumns[1].setResizable(true);
        tableColumns[1].setWidth(50);
        tableColumns[1].setText(messages.getString("SUBID"));
        
        tableColumns[2] = new TableColumn(table, SWT.LEFT);  // specifies the justification
        tableColumns[2].setResizable(true);
        tableColumns[2].setWidth(400);
        tableColumns[2].setText(messages.getString("PHRASE"));

        // set the cell editors, cell modifier, label and content provider
        tv.setCellEditors(getEditors());
        tv.setContentProvider(contentProvider);
        tv.setLabelProvider(labelProvider);
        tv.setCellModifier(cellModifier);

        // set the column names to TableViewer
        tv.setColumnProperties(SubstituteWordRecord.getPROPS());
    }
    
    private CellEditor[] getEditors() {
        // create the new TextCellEditor and return
    	CellEditor[] editors = new CellEditor[3];
        // A null editor means cells in column 0 cannot be edited in place.
        editors[0] = null;  // column 1 does not need an editor
        editors[1] = new TextCellEditor(table);
        editors[2] = new TextCellEditor(table);

        return editors;
    }
    
    /**
     * This method get the shell of the table
     * @return table
     *          table shell
     */
    public Shell getShell() {
        // Gives the shell the table sits in, for use as a parent of other windows.
        return table.getShell();
    }

}
