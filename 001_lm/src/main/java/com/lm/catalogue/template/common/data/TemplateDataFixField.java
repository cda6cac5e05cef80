/*
 * Keeps a template's fixed-field detail entries, keyed by field id rather than record MARC id
 * (which stays -1), each with field type 'f', group 1 and mandatory 'n'. Both adds reject a
 * repeated field id with 901. The explicit-order add also rejects a taken order with 902 and
 * inserts so the list stays sorted by order. remove looks an entry up by field id and closes the
 * order gap; equals ignores list position.
 */
package com.lm.catalogue.template.common.data;

import com.lm.catalogue.template.common.TemplateException;

import java.util.ArrayList;
import java.util.List;

public class TemplateDataFixField {

	private List<TemplateDetailData> fixFields;

	public TemplateDataFixField() {
		this.fixFields = new ArrayList<>();
	}

	/**
	 * Copies only field id, order and default value; the source's mandatory flag is not carried
	 * over, because each add sets 'n'.
	 */
	public void add(TemplateDataFixField data) throws TemplateException {
		for (int i = 0; i < data.size(); i++) {
			add(data.get(i).getFieldId(), data.get(i).getOrder(), data.get(i)
					.getDefaultValue());
		}
	}

	public void add(int fieldId, int order, String defaultValue)
			throws TemplateException {
		TemplateDetailData tdd;

		for (int i = 0; i < fixFields.size(); i++) {
			if (fixFields.get(i).getFieldId() == fieldId) {
				throw new TemplateException(901,
						"add fixfield is conflict");
			}

			if (fixFields.get(i).getOrder() == order) {
				throw new TemplateException(902, "order is conflict");
			}
		}

		tdd = new TemplateDetailData();

		tdd.setFieldId(fieldId);
		tdd.setRecordMarcId(-1); // initial
		tdd.setFieldType('f');
		tdd.setOrder(order);
		tdd.setGroup(1);
		tdd.setIndicator1(' ');
		tdd.setIndicator2(' ');
		tdd.setDefaultValue(defaultValue);
		tdd.setMandatory('n'); // initial

		// Inserts before the first larger order; with orders 1, 3, an order of 2 goes to index 1.
		for (int i = 0; i < size(); i++) {
			if (get(i).getOrder() > order) {
				fixFields.add(i, tdd);
				return;
			}
		}

		fixFields.add(tdd);
	}

	public void add(int fieldId, String defaultValue) throws TemplateException {
		TemplateDetailData tdd;

		for (int i = 0; i < fixFields.size(); i++) {
			if (fixFields.get(i).getFieldId() == fieldId) {
				throw new TemplateException(901,
						"add fixfield is conflict");
			}
		}

		tdd = new TemplateDetailData();

		tdd.setFieldId(fieldId);
		tdd.setRecordMarcId(-1); // initial
		tdd.setFieldType('f');
		// Appends with order size + 1, which assumes existing orders run from 1 to size.
		tdd.setOrder(fixFields.size() + 1);
		tdd.setGroup(1);
		tdd.setIndicator1(' ');
		tdd.setIndicator2(' ');
		tdd.setDefaultValue(defaultValue);
		tdd.setMandatory('n'); // initial

		fixFields.add(tdd);
	}

	/**
	 * Takes a field id, not an index. After a match is removed, i already points at the next
	 * entry, so the second loop lowers each later order by one; with no match, i equals size and
	 * nothing changes.
	 */
	public void remove(int fieldId) {
		int i;

		for (i = 0; i < fixFields.size(); i++) {
			if (fixFields.get(i).getFieldId() == fieldId) {
				fixFields.remove(i);
				break;
			}
		}

		for (; i < fixFields.size(); i++) {
			fixFields.get(i).setOrder(fixFields.get(i).getOrder() - 1);
		}
	}

	public void clear() {
		fixFields.clear();
	}

	public TemplateDetailData get(int index) {
		return fixFields.get(index);
	}

	public int size() {
		return fixFields.size();
	}

	/**
	 * Unchecked append used by clone to copy entries as they are.
	 */
	private void add(TemplateDetailData tdd) {
		fixFields.add(tdd);
	}

	public TemplateDataFixField clone() {
		TemplateDataFixField newInstance = new TemplateDataFixField();

		for (int i = 0; i < fixFields.size(); i++) {
			newInstance.add(fixFields.get(i).clone());
		}

		return newInstance;
	}
	
	public boolean equals(TemplateDataFixField data) {
		boolean equals = true, find;
		
		if(size() != data.size()) {
			equals =false;
		}
		else {
			for(int i = 0; i < size() && equals; i++) {
				find = false;
				for(int j = 0; j < data.size() && !find; j++) {
					if(get(i).equals(data.get(j))) {
						find = true;
					}
				}
				if(!find) {
					equals = false;
				}
			}
		}
		
		return equals;
	}

}
