/*
 * Edits one resource type record. prepareFormData declares four form fields, and fillText and
 * fillCombo load their values from the record given to open. saveClick writes the form back
 * through ResourceTypeOperator.updateRecord, with that same record as the old row, and then
 * commits. Labels and combo entries come from a resource bundle chosen by the configured language
 * and country.
 */
package com.lm.management.admin.adminsettings.task.resourcetype;

import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.ResourceTypeRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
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

public class ResourceTypeEditorADialog extends ATableEditorDialog {

	/**
	 * Record passed to open. It supplies the initial form values and serves as the old row in
	 * saveClick. Only open sets it, so the fill and save methods depend on open having run first.
	 */
	private ResourceTypeRecord filler;
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.management.admin.adminsettings.task.resourcetype.message.MessagesBundleResourceType",
			new Locale(Config.getLanguage(), Config.getCountry()));	
	public ResourceTypeEditorADialog(Shell parent, int style) {
		super(parent, style);
	}

	public Object open(boolean addMode, ITableFiller rec) {
		filler = (ResourceTypeRecord)rec;
		int[] size = { 650, 450 };
		String  title = "Resource Type Editor";
		// The side argument given to prepareFormData is not used by it.
		open(addMode, size, title, prepareFormData(""));
		// Returns the inherited result field once the inherited open call has returned.
		return result;
	}

	protected boolean saveClick() {
		ResourceTypeRecord newRecord = new ResourceTypeRecord();				
		ResourceTypeRecord oldRecord = new ResourceTypeRecord();	
		
		// When the pub type is empty, nothing is written and false is returned.
		if(checkValue()){
			oldRecord = filler;
			// Integer.valueOf throws NumberFormatException if the code text is not a decimal
			// integer.
			newRecord.setResTypeCode(Integer.valueOf(fieldValue.get("RESTYPECODE")));
			// Only the first character of the combo text is kept, lowercased. For example, a label
			// starting with "S" is stored as 's', one of the letters fillCombo maps back to a
			// position.
			newRecord.setPub_type(fieldValue.get("PUB_TYPE").toLowerCase().charAt(0));
			newRecord.setEn_desc(fieldValue.get("EN_DESC"));
			newRecord.setTh_desc(fieldValue.get("TH_DESC"));
			try {
				// Add mode and edit mode share this update path, with filler as the old row. On a
				// SQLException the trace is printed, the commit is skipped and false is returned.
				ResourceTypeOperator.updateRecord(oldRecord, newRecord);
				DbConfig.getInstance().commit();
			} catch (SQLException e1) {
				e1.printStackTrace();
				return false;
			}
		}	
		else{	
			return false;
		}	
		return true;
	}
	
	private boolean checkValue() {
		// Guards the charAt(0) in saveClick, which would fail on empty text.
		if(fieldValue.get("PUB_TYPE").length() < 1){
			return false;
		}
		return true;
	}
	
	protected void fillText(Text txt, EditorFormRecord rec) {
		// The code is filled from filler in both modes. In add mode every other text field is left
		// empty.
		if (rec.getFieldName().equals("RESTYPECODE")) {
			txt.setText(String.valueOf(filler.getResTypeCode()));
		} 
		else if (isAddMode) {
			return;
		} 
		else if (rec.getFieldName().equals("EN_DESC")) {
			txt.setText(String.valueOf(filler.getEn_desc()));
		} 
		else if (rec.getFieldName().equals("TH_DESC")) {
			txt.setText(String.valueOf(filler.getTh_desc()));
		} 
		else {
			// Any other text field shows its own field name as its text.
			txt.setText(rec.getFieldName());
		}
	}
	
	protected void fillCombo(Combo cmb, EditorFormRecord rec) {

		if (rec.getFieldName().equals("PUB_TYPE")) {
			cmb.add(messages.getString("type.m"));
			cmb.add(messages.getString("type.s"));
			cmb.add(messages.getString("type.d"));			
			if (isAddMode) {
				cmb.select(0);
			}	
			else if(filler.getPub_type() == 'm'){
				cmb.select(0);
				
			} else if(filler.getPub_type() == 's'){
				cmb.select(1);
				
			} else if(filler.getPub_type() == 'd'){
				cmb.select(2);
				
			}else{cmb.select(0);}
		}
	}
	
	/**
	 * Declares the four fields in display order. Only the code field passes false for the boolean
	 * flag.
	 */
	protected ArrayList<EditorFormRecord> prepareFormData(String side) {
		ArrayList<EditorFormRecord> list  = new ArrayList<EditorFormRecord>();
		list.add(0, setRecord(messages.getString("Code"), "short_text", "RESTYPECODE", false, -1));
		list.add(1, setRecord(messages.getString("PUB_TYPE"), "combo", "PUB_TYPE", true, -1));
		list.add(2, setRecord(messages.getString("English_desc"), "multi_text", "EN_DESC", true, -1));
		list.add(3, setRecord(messages.getString("Thai_desc"), "multi_text", "TH_DESC", true, -1));
		return list;
	}
}
