/*
 * Builds a two-column SWT editor dialog for one claim rule and writes the edited values back
 * through ClaimRuleOperator. open casts the passed row to ClaimRuleRecord, keeps it in filler, and
 * hands the base dialog two form layouts from prepareFormData. fillText and fillCombo fill the
 * widgets from filler, except in add mode, where only the ID is copied and each combo starts on
 * its first entry. saveClick reads the inherited fieldValue map, validates it with checkValue,
 * then updates the stored record from filler to the new values and commits.
 */
package com.lm.management.admin.claimrule;

import com.lm.common.config.Config;
import com.lm.common.dboperator.ClaimRuleOperator;
import com.lm.common.dboperator.bean.ClaimRuleRecord;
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

public class ClaimRuleEditorADialog extends ATableEditorDialog{
	/**
	 * Row passed to open; its values fill the form, and saveClick passes it as the old record to
	 * updateRecord. It is null until open runs.
	 */
	private ClaimRuleRecord filler;
	/**
	 * Resolved once per dialog from Config's language and country; every label and combo entry
	 * below is looked up here, so a missing key throws MissingResourceException.
	 */
	private ResourceBundle messages=ResourceBundle.getBundle("com.lm.management.admin.claimrule.message.MessagesBundleClaimRule", new Locale(Config.getLanguage(), Config.getCountry()));	
	
	public ClaimRuleEditorADialog(Shell parent, int style) {
		super(parent, style);
	}

	@Override
	public Object open(boolean addMode, ITableFiller rec) {
		filler = (ClaimRuleRecord) rec;
		int[] size = { 650, 450 };
		String title = "Claim Rule Editor";
		// Both column layouts are rebuilt on every call to open.
		open(addMode, size, title, prepareFormData("LEFT"),prepareFormData("RIGHT"));
		return result;
	}
	
	@Override
	protected ArrayList<EditorFormRecord> prepareFormData(String side) {
		ArrayList<EditorFormRecord> list=new ArrayList<EditorFormRecord>();
		
		// Each side has seven rows at indexes 0 to 6; the blank row at index 3 keeps the two
		// message groups at index 4 on both sides. Any side other than LEFT or RIGHT yields an
		// empty list.
		if(side.equals("LEFT")){
			list.add(0,setRecord(messages.getString("ID"), "short_text",
					"CLAIMRULEID", false, -1));
			list.add(1,setRecord(messages.getString("1st_Claim"), "single_text",
					"FIRST_CLAIM", true, -1)); // 0 to 32767
			list.add(2,setRecord(messages.getString("Max_Claim"), "single_text",
					"MAX_CLAIM", true, -1)); // 1 to 32767
			list.add(3,setRecord("", "", "", false, -1));
			list.add(4,setRecord(messages.getString("1st_claim_messages"),"group", "",true, -1));
			list.add(5,setRecord(messages.getString("Thai"),"multi_text", "TH_FIRST_TEXT",true, 4));
			list.add(6,setRecord(messages.getString("English"),"multi_text", "EN_FIRST_TEXT",true, 4));
		}else if(side.equals("RIGHT")){
			list.add(0,setRecord(messages.getString("Name"),"single_text","NAME",true, -1));
			list.add(1,setRecord(messages.getString("Repeat_Claim"), "single_text", "REPEAT_CLAIM", true, -1)); // 1 to 32767
			list.add(2,setRecord(messages.getString("Level"), "combo", "LEVEL", true, -1));// 't' or 'v'
			list.add(3,setRecord(messages.getString("Auto_Claim"), "combo", "AUTO_CLAIM", true, -1));// 'y', 'g' or 'n'
			list.add(4,setRecord(messages.getString("Repeat_claim_messages"),"group", "",true, -1));
			list.add(5,setRecord(messages.getString("Thai"),"multi_text", "TH_REPEAT_TEXT",true, 4));
			list.add(6,setRecord(messages.getString("English"),"multi_text", "EN_REPEAT_TEXT",true, 4));
		}
		return list;
	}
	
	@Override
	protected void fillText(Text txt, EditorFormRecord rec) {
		// The ID is copied even in add mode, so a new rule takes the ID of the row passed to open.
		if (rec.getFieldName().equals("CLAIMRULEID"))
			txt.setText(String.valueOf(filler.getClaimruleid()));
		else {
			// In add mode the early return leaves every other text widget empty.
			if (isAddMode)
				return;
			// Each known column name maps to one getter and is shown through String.valueOf; any
			// other field name is shown as its own name.
			if (rec.getFieldName().equals("FIRST_CLAIM"))
				txt.setText(String.valueOf(filler.getFirst_claim()));
			else if (rec.getFieldName().equals("MAX_CLAIM"))
				txt.setText(String.valueOf(filler.getMax_claim()));
			else if (rec.getFieldName().equals("TH_FIRST_TEXT"))
				txt.setText(String.valueOf(filler.getTh_first_text()));
			else if (rec.getFieldName().equals("EN_FIRST_TEXT"))
				txt.setText(String.valueOf(filler.getEn_first_text()));
			else if (rec.getFieldName().equals("NAME"))
				txt.setText(String.valueOf(filler.getName()));
			else if (rec.getFieldName().equals("REPEAT_CLAIM"))
				txt.setText(String.valueOf(filler.getRepeat_claim()));
			else if (rec.getFieldName().equals("TH_REPEAT_TEXT"))
				txt.setText(String.valueOf(filler.getTh_repeat_text()));
			else if (rec.getFieldName().equals("EN_REPEAT_TEXT"))
				txt.setText(String.valueOf(filler.getEn_repeat_text()));		
			else
				txt.setText(rec.getFieldName());
		}

	}

	@Override
	protected void fillCombo(Combo cmb, EditorFormRecord rec) {
		// Entries are added in a fixed order, so the selected index stands for the code: 0 is 't'
		// and 1 is 'v'.
		if (rec.getFieldName().equals("LEVEL")) {
			cmb.add(messages.getString("level.t"));
			cmb.add(messages.getString("level.v"));
			// In edit mode, a stored level other than 't' or 'v' leaves no entry selected.
			if (isAddMode)
				cmb.select(0);
			else if (filler.getLevel() == 't')
				cmb.select(0);
			else if (filler.getLevel() == 'v')
				cmb.select(1);
		}
		if (rec.getFieldName().equals("AUTO_CLAIM")) {
			cmb.add(messages.getString("auto.y"));
			cmb.add(messages.getString("auto.g"));
			cmb.add(messages.getString("auto.n"));
			
			// Same scheme as LEVEL: index 0 is 'y', 1 is 'g' and 2 is 'n'; any other stored value
			// leaves nothing selected.
			if (isAddMode)
				cmb.select(0);
			else if (filler.getAuto_claim() == 'y')
				cmb.select(0);
			else if (filler.getAuto_claim() == 'g')
				cmb.select(1);
			else if (filler.getAuto_claim() == 'n')
				cmb.select(2);
		}
	}
	
	@Override
	protected boolean saveClick() {
		ClaimRuleRecord newRecord = new ClaimRuleRecord();
		ClaimRuleRecord oldRecord = new ClaimRuleRecord();
		// If validation fails, false is returned and the database is not touched.
		if (checkValue()) {
			// The fresh object from the line above is replaced; the row given to open is always
			// the old version, in add mode as well as edit mode.
			oldRecord = filler;
			newRecord.setClaimruleid(Integer
					.valueOf(fieldValue.get("CLAIMRULEID")));
			newRecord.setName(fieldValue.get("NAME"));
			newRecord.setFirst_claim(Integer.valueOf(fieldValue.get("FIRST_CLAIM")));
			newRecord.setRepeat_claim(Integer.valueOf(fieldValue.get("REPEAT_CLAIM")));
			newRecord.setMax_claim(Integer.valueOf(fieldValue.get("MAX_CLAIM")));
			// Only the first character of the collected LEVEL and AUTO_CLAIM strings is stored.
			newRecord.setLevel((String.valueOf(fieldValue.get("LEVEL"))).charAt(0));
			newRecord.setAuto_claim((String.valueOf(fieldValue.get("AUTO_CLAIM"))).charAt(0));
			newRecord.setEn_first_text(fieldValue.get("EN_FIRST_TEXT"));
			newRecord.setTh_first_text(fieldValue.get("TH_FIRST_TEXT"));
			newRecord.setEn_repeat_text(fieldValue.get("EN_REPEAT_TEXT"));
			newRecord.setTh_repeat_text(fieldValue.get("TH_REPEAT_TEXT"));
			
			// The update runs before the commit; on SQLException the commit is skipped, the trace
			// is printed, and false tells the caller the save failed.
			try {
				ClaimRuleOperator.updateRecord(oldRecord, newRecord);
				ClaimRuleOperator.commitOperation();
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Rejects an empty ID, name, level or any of the three counts, non-numeric counts,
	 * out-of-range counts, and a level not starting with 't' or 'v'. Example: FIRST_CLAIM "0"
	 * passes, REPEAT_CLAIM "0" fails, MAX_CLAIM "40000" fails, and "abc" fails through
	 * NumberFormatException.
	 */
	private boolean checkValue() {
		if (fieldValue.get("CLAIMRULEID").length() < 1)
			return false;
		if (fieldValue.get("NAME").length() < 1)
			return false;
		if (fieldValue.get("FIRST_CLAIM").length() < 1)
			return false;
		if (fieldValue.get("REPEAT_CLAIM").length() < 1)
			return false;
		if (fieldValue.get("MAX_CLAIM").length() < 1)
			return false;
		if (fieldValue.get("LEVEL").length()  < 1)
			return false;
		// Each bound test parses its string again; FIRST_CLAIM may be 0 while REPEAT_CLAIM and
		// MAX_CLAIM must be at least 1.
		try {
			if((Integer.valueOf(fieldValue.get("FIRST_CLAIM")) <0) || (Integer.valueOf(fieldValue.get("FIRST_CLAIM")) > 32767)){	// 0 to 32767
				return false;
			}	
			if((Integer.valueOf(fieldValue.get("REPEAT_CLAIM")) < 1) || (Integer.valueOf(fieldValue.get("REPEAT_CLAIM")) > 32767)){	// 1 to 32767
				return false;
			}
			if((Integer.valueOf(fieldValue.get("MAX_CLAIM")) < 1) || (Integer.valueOf(fieldValue.get("MAX_CLAIM")) > 32767)){ // 1 to 32767
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		if(((fieldValue.get("LEVEL")).charAt(0) == 't' || (fieldValue.get("LEVEL")).charAt(0) == 'v')){ //'t' or 'v'
			return true;
		}else{
			return false;
		}
	
	}	
	
	
}
