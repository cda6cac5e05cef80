package com.lm.management.admin.adminsettings.task.bindery;

import com.lm.circulation.common.model.BinderyRecord;
import com.lm.common.dboperator.BinderyOperator;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.abstractlisteditor.ATableEditorDialog;
import com.lm.common.misc.view.abstractlisteditor.EditorFormRecord;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Editor for one BinderyRecord. The field keys in prepareFormData must match the keys read from
 * fieldValue in setValue, checkValue and fillText.
 */
public class BinderyEditorADialog extends ATableEditorDialog {
	
	private BinderyRecord filler	;

	public BinderyEditorADialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * opens the Bindery Editor
	 * 
	 * @param addMode
	 *            if true create a new Bindery instead of editing an existing one
	 * @param rec
	 *            the Bindery that should get edited.
	 * @return returns the updated ITableFiller object
	 */
	public Object open(boolean addMode, ITableFiller rec) {
		// rec must be a BinderyRecord or the cast throws ClassCastException. fillText and
		// fillCombo read filler, so it is set before the form is built.
		filler	= (BinderyRecord) rec;
		
		int[] size 		= {450,750};
		String title	= "Bindery Editor";
		
		open(addMode, size, title, prepareFormData(""));
		return result;
	}

	/**
	 * when the save button was clicked
	 */
	protected boolean saveClick() {
		if (isAddMode == true) {
			if (checkValue() == true) {
				try {
					BinderyRecord record 		= new BinderyRecord();
					record.setBinderyid(0);
					setValue(record);
					// A -1 result rolls back and shows an error but still returns true; only an
					// SQLException returns false.
					if (BinderyOperator.insertRecord(record) != -1) {						
						BinderyOperator.commitOperation();
					} else {
						BinderyOperator.rollback();
						Messenger.error(shell, "[err]Cannot insert Bindery");
					}
					return true;					
				} catch (SQLException e) {
					Logger.getLogger(this.getClass()).error("Cannot insert Bindery.", e);
					return false;
				}
			}			
		} else {
			BinderyRecord newRecord = new BinderyRecord();
			BinderyRecord oldRecord = new BinderyRecord();
			if (checkValue() == true) {
				// The record passed to open is handed to updateRecord as the old values, next to
				// the edited copy.
				oldRecord	= filler;
				// The id is read back from the BINDERYID text, which fillText fills from filler. A
				// non-numeric text makes Integer.valueOf throw NumberFormatException.
				newRecord.setBinderyid(Integer.valueOf(fieldValue.get("BINDERYID")));
				setValue(newRecord);
				try {					
					if (BinderyOperator.updateRecord(oldRecord, newRecord) != -1) {
						BinderyOperator.commitOperation();
					} else {
						BinderyOperator.rollback();
						Messenger.error(shell, "[err]Cannot update Bindery");
					}
					return true;					
				} catch (SQLException e) {
					Logger.getLogger(this.getClass()).error("Cannot update Bindery.", e);
					return false;
				}
			}			
		}
		return false;
	}
	private void setValue(BinderyRecord record) {
		// Bindery Info
		record.setName(fieldValue.get("NAME"));
		record.setShipping_addr(fieldValue.get("SHIPPING_ADDR"));
		record.setPayment_addr(fieldValue.get("PAYMENT_ADDR"));
		record.setContact(fieldValue.get("CONTACT"));
		record.setEmail(fieldValue.get("EMAIL"));
		record.setPhone1(fieldValue.get("PHONE1"));
		record.setPhone2(fieldValue.get("PHONE2"));
		// The combo text is like "e - English", so the first character is the stored code 'e' or
		// 't'.
		record.setLang(fieldValue.get("LANG").charAt(0));
		
		// Bindery Setting
		String bperiod = fieldValue.get("BIND_PERIOD");
		// Only digit strings are parsed; otherwise the record keeps its default. checkValue has
		// already rejected non-digits by this point.
		if (bperiod.matches("\\d+")) record.setBind_period(Integer.valueOf(bperiod));
		
		String next = fieldValue.get("NEXT_CLAIM");
		if (next.matches("\\d+")) record.setNext_claim(Integer.valueOf(next));
		record.setClaim_message(fieldValue.get("CLAIM_MESSAGE"));
		record.setNote(fieldValue.get("NOTE"));
	}

	/**
	 * checks the entered data and makes sure everything is entered correctly.
	 * 
	 * @return true if the data is valid
	 */
	private boolean checkValue() {
		// Non-short-circuit & runs every check even after one fails. For example, NAME needs at
		// least 4 characters and at most 128 UTF-8 bytes, and EMAIL needs at least 10 characters
		// and at most 64 bytes.
		boolean textVerification    =  verifyText("NAME", 128, 4) 
									& verifyText("SHIPPING_ADDR", 256, 4)
									& verifyText("PAYMENT_ADDR", 256, 4) 
									& verifyText("CONTACT", 128, 4)
									& verifyText("EMAIL", 64, 10) 
									& verifyText("PHONE1", 16, 0)
									& verifyText("PHONE2", 16, 0)
									& verifyText("CLAIM_MESSAGE", 786, 0) 
									& verifyText("NOTE", 1024, 0);
		boolean intVerification		=  verifyInt("BIND_PERIOD", 0)
									& verifyInt("NEXT_CLAIM", 0);

		return textVerification & intVerification;
	}
	
	/**
	 * make sure the given field is an int and between min and Short.MAX_VALUE
	 * 
	 * @param fieldName
	 *            the name of the field, for example NAME
	 * @param min
	 *            the minimum allowed value
	 * @return true if the field is in valid range
	 */
	private boolean verifyInt(String fieldName, int min) {
		String value = fieldValue.get(fieldName);
		
		// "\\d+" rejects empty text, signs and spaces, so negative values always fail. A value
		// too large for an int also returns false.
		if (value.matches("\\d+")) {
			int intValue;
			try {
				intValue = Integer.valueOf(value);
			} catch (NumberFormatException e) {
				return false;
			}
			// The upper bound is 32767, so 32768 is rejected.
			if (intValue > Short.MAX_VALUE) return false;
			if (intValue >= min)	return true;
			else return false;
		} else {
			return false;
		}
	}
	/**
	 * make sure the given field has at least the minimum number of characters
	 * and fits into the maximum size in UTF-8 bytes.
	 * 
	 * @param fieldName
	 *            name of the field, for example NAME
	 * @param maxLength
	 *            the maximum size of the field in the database in UTF-8 bytes
	 * @param minLength
	 *            the minimum required length, not checked if 0
	 * @return true if the field contains valid data
	 */
	private boolean verifyText(String fieldName, int maxLength, int minLength){		
		String value = fieldValue.get(fieldName);
		// The minimum counts characters but the maximum counts UTF-8 bytes. Thai characters take 3
		// bytes each, so a 128-byte NAME holds at most 42 of them.
		int byteUTF8Length = UTF8tool.getEncodedLength(value);

		// A minLength of 0 skips the minimum check.
		if ((minLength > 0) && (value.length() < minLength)) {
			return false;
		}
		if (maxLength >= byteUTF8Length) {
			return true;			
		} else {
			return false;
		}
	}
	/**
	 * fills the Text controls with the data from the Bindery.
	 * 
	 * @param txt
	 *            the text control that will be set
	 * @param rec
	 *            the field data that will be used
	 */
	protected void fillText(Text txt, EditorFormRecord rec){
		// String.valueOf turns a null field into the text "null", which would then be saved back.
		if (rec.getFieldName().equals("BINDERYID")) {
			txt.setText(String.valueOf(filler.getBinderyid()));
		} else if (rec.getFieldName().equals("NAME")) {
			txt.setText(String.valueOf(filler.getName()));
		} else if (rec.getFieldName().equals("SHIPPING_ADDR")) {
			txt.setText(String.valueOf(filler.getShipping_addr()));
		} else if (rec.getFieldName().equals("PAYMENT_ADDR")) {
			txt.setText(String.valueOf(filler.getPayment_addr()));
		} else if (rec.getFieldName().equals("CONTACT")) {
			txt.setText(String.valueOf(filler.getContact()));
		} else if (rec.getFieldName().equals("EMAIL")) {
			txt.setText(String.valueOf(filler.getEmail()));
		} else if (rec.getFieldName().equals("PHONE1")) {
			txt.setText(String.valueOf(filler.getPhone1()));
		} else if (rec.getFieldName().equals("PHONE2")) {
			txt.setText(String.valueOf(filler.getPhone2()));
		} else if (rec.getFieldName().equals("LANG")) {
			txt.setText(String.valueOf(filler.getLang()));
		} else if (rec.getFieldName().equals("BIND_PERIOD")) {
			txt.setText(String.valueOf(filler.getBind_period()));
		} else if (rec.getFieldName().equals("NEXT_CLAIM")) {
			txt.setText(String.valueOf(filler.getNext_claim()));
		} else if (rec.getFieldName().equals("CLAIM_MESSAGE")) {
			txt.setText(String.valueOf(filler.getClaim_message()));
		} else if (rec.getFieldName().equals("NOTE")) {
			txt.setText(String.valueOf(filler.getNote()));
		}		
	}
	
	/**
	 * The first character of each entry is the language code that setValue stores.
	 */
	private String[] LANGS = {"e - English", "t - Thai"};
	
	protected void fillCombo(Combo cmb, EditorFormRecord rec){
		if (rec.getFieldName().equals("LANG")) {
			cmb.add(LANGS[0]);
			cmb.add(LANGS[1]);
			// New binderies default to English. In edit mode a code other than 'e' or 't' leaves
			// no item selected.
			if (isAddMode) {
				cmb.select(0);
			} else {
				if (filler.getLang() == 'e') {
					cmb.select(0);
				} else if (filler.getLang() == 't') { 
					cmb.select(1);
				}
			}
		}
	}

	@Override
	protected ArrayList<EditorFormRecord> prepareFormData(String side) {
		ArrayList<EditorFormRecord> list	= new ArrayList<EditorFormRecord>();
		// BinderyID
		list.add(0, setRecord("Bindery ID", "short_text", "BINDERYID", false, -1));
		list.add(1, setRecord("Name", "single_text", "NAME", true, -1));
		list.add(2, setRecord("Shipping Address", "multi_text", "SHIPPING_ADDR", true, -1));
		list.add(3, setRecord("Payment Address", "multi_text", "PAYMENT_ADDR", true, -1));
		list.add(4, setRecord("Contact", "single_text", "CONTACT", true, -1));
		list.add(5, setRecord("Email", "single_text", "EMAIL", true, -1));
		list.add(6, setRecord("Phone1", "single_text", "PHONE1", true, -1));
		list.add(7, setRecord("Phone2", "single_text", "PHONE2", true, -1));
		list.add(8, setRecord("Lang", "combo", "LANG", true, -1));
		list.add(9, setRecord("Bind Period", "short_text", "BIND_PERIOD", true, -1));
		list.add(10, setRecord("Next Claim", "short_text", "NEXT_CLAIM", true, -1));
		list.add(11, setRecord("Claim Message", "multi_text", "CLAIM_MESSAGE", true, -1));
		list.add(12, setRecord("Note", "multi_text", "NOTE", true, -1));			
		return list;
	}	
}
