/*
 * Shows all handling records in a table and lets the user open the editor on one or clear it. The
 * base list composite calls loadDataList for the rows, createColumn for the headers, deleteRecord
 * for removal and openEditor for edits. deleteRecord and openEditor both use the table's selection
 * index as an index into getDataList, so the table rows must stay in the same order as that list.
 */
package com.lm.management.admin.adminsettings.task.handling;

import com.lm.common.dboperator.HandlingOperator;
import com.lm.common.dboperator.bean.HandlingRecord;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.abstractlisteditor.ATableListComposite;

import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class HandlingListAComposite extends ATableListComposite {

    /**
     * Passed to the base class as the count of trailing empty columns after the four created here.
     */
    private static int emptyColumn = 1; // having empty column at the end.

    public HandlingListAComposite(Composite parent, int style) {
        super(parent, style, emptyColumn);
    }

    protected ArrayList<ITableFiller> loadDataList() {
        return HandlingOperator.loadHandling();

    }

    protected void createColumn() {
        // Column widths are 100, 100, 200 and 200 pixels, in the same order as the editor's
        // fields.
        TableColumn tblHandlingcode = new TableColumn(table , SWT.NONE);
        tblHandlingcode.setWidth(100);
        tblHandlingcode.setText("HandlingCode");
        
        TableColumn tblDescription = new TableColumn(table , SWT.NONE);
        tblDescription.setWidth(100);
        tblDescription.setText("Description");
        
        TableColumn tblEn_msg = new TableColumn(table , SWT.NONE);
        tblEn_msg.setWidth(200);
        tblEn_msg.setText("En_Msg");
        
        TableColumn tblTh_Msg = new TableColumn(table , SWT.NONE);
        tblTh_Msg.setWidth(200);
        tblTh_Msg.setText("Th_Msg");

    }

    protected void deleteRecord() {
        ArrayList<ITableFiller> dataList = getDataList();
        int index = table.getSelectionIndex();
        // The code comes from the first cell of the first selected row, so a row must be selected.
        int handlingcode = Integer.valueOf(table.getSelection()[0].getText(0));
        HandlingRecord newRecord = new HandlingRecord();
        HandlingRecord oldRecord = new HandlingRecord();      
        
        // Deletion is an update: the selected record is rewritten with the same code and an empty
        // description and messages, so the row stays in the database.
        oldRecord = (HandlingRecord)dataList.get(index);
        newRecord.setHandlingcode(handlingcode);
        newRecord.setDescription("");
        newRecord.setEn_msg("");
        newRecord.setTh_msg("");
        try {
            HandlingOperator.updateRecord(oldRecord, newRecord);
            HandlingOperator.commitOperation();
        } catch (SQLException e) {
            e.printStackTrace();
            Messenger.error(getShell(), "Cannot delete this handling: " + e.getMessage());
        }
    }

    protected void openEditor() {
        int index = table.getSelectionIndex();
        HandlingEditorADialog dlg = new HandlingEditorADialog(getParent().getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        // Add mode and edit mode both pass the selected row's record and differ only in the flag;
        // in add mode the dialog shows just its code.
        if (mode.equals("add")) {
            dlg.open(true, getDataList().get(index));
        } else {
            dlg.open(false, getDataList().get(index));
        }
    }
}
