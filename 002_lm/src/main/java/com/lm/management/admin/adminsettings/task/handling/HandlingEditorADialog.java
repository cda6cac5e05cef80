/*
 * Builds and saves the edit form for one handling record, on top of the generic table editor
 * dialog. open stores the record, hands the base class a size, a title and the four-field form
 * from prepareFormData, and returns the base class's result once the dialog is done. The base
 * dialog calls fillText for each text field to load values and saveClick to persist. saveClick
 * reads the entered values from fieldValue, validates them in checkValue, then writes them through
 * HandlingOperator as an update of the stored record followed by a commit. Labels come from a
 * locale-specific resource bundle.
 */
package com.lm.management.admin.adminsettings.task.handling;

import com.lm.common.config.Config;
import com.lm.common.dboperator.HandlingOperator;
import com.lm.common.dboperator.bean.HandlingRecord;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.view.abstractlisteditor.ATableEditorDialog;
import com.lm.common.misc.view.abstractlisteditor.EditorFormRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class HandlingEditorADialog extends ATableEditorDialog {

    /**
     * The record the dialog was opened with; fillText reads its values and saveClick passes it to
     * updateRecord as the old version.
     */
    private HandlingRecord filler;
    private ResourceBundle messages;

    public HandlingEditorADialog(Shell parent, int style) {
        super(parent, style);
        // The bundle is chosen from the configured language and country, and prepareFormData looks
        // up its Code, Description, English_msg and Thai_msg keys.
        messages = ResourceBundle.getBundle("com.lm.management.admin.adminsettings.task.handling.message.MessagesBundleHandling",
                new Locale(Config.getLanguage(),Config.getCountry()));
    }

    public Object open(boolean addMode, ITableFiller rec) {
        filler = (HandlingRecord)rec;
        int[] size = {650,450};
        String title = "Handling Editor";
        
        open(addMode, size, title, prepareFormData(""));
        return result;
    }

    protected boolean saveClick() {
        HandlingRecord newRecord = new HandlingRecord();
        HandlingRecord oldRecord = new HandlingRecord();
        
        if(checkValue()) {
            oldRecord = filler;
            // The code field must parse as an int, since Integer.valueOf throws
            // NumberFormatException otherwise.
            newRecord.setHandlingcode(Integer.valueOf(fieldValue.get("HANDLINGCODE")));
            newRecord.setDescription(fieldValue.get("DESCRIPTION"));
            newRecord.setEn_msg(fieldValue.get("EN_MSG"));
            newRecord.setTh_msg(fieldValue.get("TH_MSG"));
            try {
                // Add mode and edit mode both go through updateRecord with the opened record as
                // the old one. The commit runs only if the update did not throw, and returning
                // false reports the failure to the caller.
                HandlingOperator.updateRecord(oldRecord, newRecord);
                HandlingOperator.commitOperation();
            } catch (SQLException e1) {
                e1.printStackTrace();
                return false;
            }
            return true;
        }else {
            return false;
        }
    }
    
    private boolean checkValue() {
        // Only the description is required: an empty string fails, so a record with a code and
        // both messages but no description is not saved.
        if(fieldValue.get("DESCRIPTION").length() < 1) {
            return false;
        }
        return true;
    }

    protected void fillText(Text txt, EditorFormRecord rec) {
        if(rec.getFieldName().equals("HANDLINGCODE")) {
            txt.setText(String.valueOf(filler.getHandlingcode()));
        }else {
            // In add mode only the code field is pre-filled, from the record passed to open, and
            // all other fields stay empty.
            if(isAddMode) return;
            if(rec.getFieldName().equals("DESCRIPTION")) {
                txt.setText(String.valueOf(filler.getDescription()));
            }else if(rec.getFieldName().equals("EN_MSG")) {
                txt.setText(String.valueOf(filler.getEn_msg()));
            }else if(rec.getFieldName().equals("TH_MSG")) {
                txt.setText(String.valueOf(filler.getTh_msg()));
            }else {
                // A field name not matched above is shown as its own text.
                txt.setText(rec.getFieldName());
            }
        }

    }

    /**
     * No field in prepareFormData is a combo, so there is nothing to fill.
     */
    protected void fillCombo(Combo cmb, EditorFormRecord rec) {
        return;

    }

    /* (non-Javadoc)
     * @see com.lm.common.misc.view.abstractlisteditor.ATableEditorDialog#prepareFormData(java.lang.String)
     */
    protected ArrayList<EditorFormRecord> prepareFormData(String side) {
        ArrayList<EditorFormRecord> list = new ArrayList<EditorFormRecord>();
        // Four entries in display order; only the code row passes false as the fourth setRecord
        // argument. The side argument is not used.
        list.add(0, setRecord(messages.getString("Code") , "short_text" , "HANDLINGCODE" , false , -1)); 
        list.add(1, setRecord(messages.getString("Description") , "multi_text" , "DESCRIPTION" , true , -1)); 
        list.add(2, setRecord(messages.getString("English_msg") , "multi_text" , "EN_MSG" , true , -1)); 
        list.add(3, setRecord(messages.getString("Thai_msg") , "multi_text" , "TH_MSG" , true , -1)); 
        return list;
    }
}
