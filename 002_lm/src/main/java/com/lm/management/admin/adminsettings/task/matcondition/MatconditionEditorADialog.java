/*
 * Shows a dialog that edits one condition record. open keeps the passed record, builds four form
 * fields from it and hands them to the base editor dialog. The fillText and fillCombo hooks then
 * fill the widgets from that record, and saveClick turns the entered values into a new record and
 * writes it over the old one. Every hook reads the field filler, so open must run before any of
 * them.
 */
package com.lm.management.admin.adminsettings.task.matcondition;

import com.lm.common.config.Config;
import com.lm.common.dboperator.MatconditionOperator;
import com.lm.common.dboperator.bean.MatconditionRecord;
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

public class MatconditionEditorADialog extends ATableEditorDialog {

	/**
	 * Record passed to open. In add mode it still supplies the condition code, and in both modes
	 * it is the old value given to the update.
	 */
	private MatconditionRecord filler;
	/**
	 * Labels and combo entries come from this bundle, resolved for the configured language and
	 * country.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.management.admin.adminsettings.task.matcondition.message.MessagesBundleMatcondition",
			new Locale(Config.getLanguage(), Config.getCountry()));

	public MatconditionEditorADialog(Shell parent, int style) {
		super(parent, style);
	}

	@Override
	public Object open(boolean addMode, ITableFiller rec) {
		// Must be set before prepareFormData runs, because that method reads the editable flag
		// from it.
		filler = (MatconditionRecord) rec;
		int[] size = { 450, 350 };
		String title = "Matcondition Editor";
		this.open(addMode, size, title, prepareFormData(""));
		return result;
	}

	@Override
	protected boolean saveClick() {
		// need to check data before save
		MatconditionRecord newRecord = new MatconditionRecord();
		MatconditionRecord oldRecord = new MatconditionRecord();
		if (checkValue()) {

			// Add and edit both go through updateRecord with the record passed to open as the old
			// value, so saving always replaces an existing row.
			oldRecord = filler;

			// Integer.valueOf throws NumberFormatException if the CONDCODE text is not a number,
			// and it is not caught here.
			newRecord.setCondcode(Integer.valueOf(fieldValue.get("CONDCODE")));
			newRecord.setEn_desc(fieldValue.get("EN_DESC"));
			newRecord.setTh_desc(fieldValue.get("TH_DESC"));
			// Only the first character of the field's text is stored. For example, a combo entry
			// whose text begins with 'n' stores 'n'. An empty text would throw
			// StringIndexOutOfBoundsException.
			newRecord.setEditable(fieldValue.get("EDITABLE").charAt(0));

			try {
				// The commit follows only a successful update. On SQLException the trace is
				// printed and false is returned without committing.
				MatconditionOperator.updateRecord(oldRecord, newRecord);
				MatconditionOperator.commitOperation();
				return true;
			} catch (SQLException e1) {
				e1.printStackTrace();
				return false;
			}
		}

		// Invalid input returns false without showing the user any message.
		return false;
	}

	/**
	 * The only check is that EN_DESC is not empty. TH_DESC may be left blank.
	 */
	private boolean checkValue() {

		boolean chkValid = true;

		if (fieldValue.get("EN_DESC").length() < 1)
			chkValid = false;

		return chkValid;
	}

	@Override
	protected void fillText(Text txt, EditorFormRecord rec) {

		// The code is filled in both modes, so an added record shows the code of the record passed
		// to open.
		if (rec.getFieldName().equals("CONDCODE")) {
			txt.setText(String.valueOf(filler.getCondcode()));
		}

		else {
			// In add mode every field except CONDCODE is left blank.
			if (isAddMode == true) {
				return;
			}

			if (rec.getFieldName().equals("EN_DESC")) {
				txt.setText(String.valueOf(filler.getEn_desc()));
			} else if (rec.getFieldName().equals("TH_DESC")) {
				txt.setText(String.valueOf(filler.getTh_desc()));
			} else if (rec.getFieldName().equals("EDITABLE")) {
				txt.setText(String.valueOf(filler.getEditable()));
			} else {
				// A field name not handled above is shown as its own text.
				txt.setText(rec.getFieldName());
			}
		}
	}

	@Override
	protected void fillCombo(Combo cmb, EditorFormRecord rec) {
		// Entry 0 is the "y" text and entry 1 is the "n" text. A stored 'u' also selects entry 0,
		// and any other character leaves nothing selected.
		if (rec.getFieldName().equals("EDITABLE")) {

			cmb.add(messages.getString("editable.y"));
			cmb.add(messages.getString("editable.n"));

			if (isAddMode == true) {
				cmb.select(0);
			} else {

				if (filler.getEditable() == 'y') {
					cmb.select(0);
				} else if (filler.getEditable() == 'n') {
					cmb.select(1);
				} else if (filler.getEditable() == 'u') {
					cmb.select(0);
				}
			}

		}
	}

	@Override
	protected ArrayList<EditorFormRecord> prepareFormData(String s) {

		ArrayList<EditorFormRecord> list = new ArrayList<EditorFormRecord>();

		boolean editable = false;
		// The description fields can be edited unless the flag is 'n'. For example, 'y' or 'u'
		// gives editable = true. CONDCODE and EDITABLE are always passed false.
		if (filler.getEditable() != 'n') {
			editable = true;

		}

		// These field keys must match the keys read in fillText, fillCombo and saveClick.
		list.add(0, setRecord(messages.getString("CondCode"), "short_text", "CONDCODE", false, -1));
		list.add(1, setRecord(messages.getString("En_Desc"), "multi_text", "EN_DESC", editable, -1));
		list.add(2, setRecord(messages.getString("Th_Desc"), "multi_text", "TH_DESC", editable, -1));
		list.add(3, setRecord(messages.getString("Editable"), "combo", "EDITABLE", false, -1));

		return list;
	}

}
