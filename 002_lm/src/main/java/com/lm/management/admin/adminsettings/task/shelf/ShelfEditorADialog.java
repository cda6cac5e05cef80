/*
 * Edits one shelf row through the shared ATableEditorDialog form, which has four text fields keyed
 * SHELFID, LOCID, EN_NAME and TH_NAME. open() keeps the record being edited so that fillText can
 * preload the fields. saveClick() then validates the values the base class collected in
 * fieldValue. It either inserts a new ShelfRecord or replaces the old one through ShelfOperator
 * and commits, returning true only after the commit succeeds.
 */
package com.lm.management.admin.adminsettings.task.shelf;

import com.lm.common.dboperator.ShelfOperator;
import com.lm.common.dboperator.bean.ShelfRecord;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.view.abstractlisteditor.ATableEditorDialog;
import com.lm.common.misc.view.abstractlisteditor.EditorFormRecord;

import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ShelfEditorADialog extends ATableEditorDialog {
	private ShelfRecord filler;

	public ShelfEditorADialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * rec must be a ShelfRecord, or the cast throws ClassCastException; the form is 350 by 400 and
	 * the side argument to prepareFormData is not used.
	 */
	public Object open(boolean addMode, ITableFiller rec) {
		// initial widget and data
		filler = (ShelfRecord) rec;
		int[] size = { 350, 400 };
		String title = "Shelf Editor";
		open(addMode, size, title, prepareFormData(""));
		return result;
	}

	/**
	 * Returns false without touching the database when checkValue fails, and also when the insert,
	 * update or commit throws SQLException.
	 */
	protected boolean saveClick() {
		if(isAddMode){
			if (checkValue()) {
				try{
		    		ShelfRecord record = new ShelfRecord();
		    		
	    			// Integer.valueOf cannot fail here because checkValue has already parsed the
	    			// same text.
	    			record.setShelfid(Integer.valueOf(fieldValue.get("SHELFID")));
	    			record.setLocid(fieldValue.get("LOCID"));
	    			record.setEn_name(fieldValue.get("EN_NAME"));
	    			record.setTh_name(fieldValue.get("TH_NAME"));
	    			ShelfOperator.insertRecord(record);
	    			ShelfOperator.commitOperation();
	    			
	    			return true;
	    		}catch (SQLException e) {
					e.printStackTrace();
					return false;
				}
				
			}
		}else{
			// Edit record and update to DB
			ShelfRecord newRecord = new ShelfRecord();
    		ShelfRecord oldRecord = new ShelfRecord();
    		if (checkValue()) {
    			// The record passed to open is used as the old row, so updateRecord receives both
    			// the pre-edit values and the new ones.
    			oldRecord = filler;
    			
    			newRecord.setShelfid(Integer.valueOf(fieldValue.get("SHELFID")));
    			newRecord.setLocid(fieldValue.get("LOCID"));
    			newRecord.setEn_name(fieldValue.get("EN_NAME"));
    			newRecord.setTh_name(fieldValue.get("TH_NAME"));
    			try {
					ShelfOperator.updateRecord(oldRecord, newRecord);
					ShelfOperator.commitOperation();
					return true;
				} catch (SQLException e) {
					e.printStackTrace();
					return false;
				}
    			
    		}
		}
		return false;
	}

	/**
	 * Rules: SHELFID and LOCID are non-empty, SHELFID is an integer from 0 to 32767, and LOCID is
	 * at most 6 characters. A non-numeric SHELFID returns false.
	 */
	private boolean checkValue() {
		if ((fieldValue.get("SHELFID").length() >= 1)
				&& (fieldValue.get("LOCID").length() >= 1)) {
			int shelfId;
			try {
				shelfId = Integer.parseInt(fieldValue.get("SHELFID"));
			} catch (NumberFormatException e) {
				return false;
			}
			// For example, SHELFID "40000" parses but fails this range check, while "7" with LOCID
			// "A12" passes.
			if (shelfId>=0 && shelfId<=32767) {
				if (((fieldValue.get("LOCID").length() <= 6))) {
					return true;
				} else return false;
			} else return false;
		} else return false;
	}

	/**
	 * Each field name must match a key from prepareFormData; String.valueOf turns a null name into
	 * the text "null".
	 */
	protected void fillText(Text txt, EditorFormRecord rec) {
   		if(rec.getFieldName().equals("SHELFID")){
    		txt.setText(String.valueOf(filler.getShelfid()));
    	}else if(rec.getFieldName().equals("LOCID")){
    		txt.setText(String.valueOf(filler.getLocid()));
    	}else if(rec.getFieldName().equals("EN_NAME")){
    		txt.setText(String.valueOf(filler.getEn_name()));
    	}else if(rec.getFieldName().equals("TH_NAME")){
    		txt.setText(String.valueOf(filler.getTh_name()));
    	} 
	}

	protected void fillCombo(Combo cmb, EditorFormRecord rec) {
		
	}

	/**
	 * The third argument of each entry is the key under which saveClick and checkValue read the
	 * value from fieldValue.
	 */
	protected ArrayList<EditorFormRecord> prepareFormData(String side) {
		ArrayList<EditorFormRecord> list = new ArrayList<EditorFormRecord>();
		list.add(0, this.setRecord("Shelf ID", "short_text","SHELFID", true, -1));
		list.add(1, this.setRecord("Loc ID", "short_text","LOCID", true, -1));
		list.add(2, this.setRecord("English Name", "multi_text","EN_NAME", true, -1));
		list.add(3, this.setRecord("Thai Name", "multi_text","TH_NAME", true, -1));
		return list;
	}
}
