/*
 * Keeps a template's 008 detail entries in a list sorted by order value, each with field type 'p',
 * group 1 and blank indicators. Entries are keyed by record MARC id: both adds reject a repeated
 * id with code 901, and the explicit-order add also rejects a taken order with 902. remove,
 * upOrder and downOrder change order values along with list positions, so orders that start out
 * consecutive stay that way.
 */
package com.lm.catalogue.template.common.data;

import com.lm.catalogue.template.common.TemplateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateData008Field {

	private List<TemplateDetailData> c008Fields;

	public TemplateData008Field() {
		c008Fields = new ArrayList<>();
	}

	/**
	 * Copies each entry's id, order, default value and mandatory flag through the checked add; if
	 * one conflicts, the entries copied before it remain.
	 */
	public void add(TemplateData008Field data) throws TemplateException {
		for (int i = 0; i < data.size(); i++) {
			add(data.get(i).getRecordMarcId(), data.get(i).getOrder(),
					data.get(i).getDefaultValue(), data.get(i).getMandatory());
		}
	}

	public void add(int recMarcId, int order, String defaultValue,
			boolean mandatory) throws TemplateException {
		
		// Maps the flag to 'y' or 'n' before delegating.
		if(mandatory) {
			add(recMarcId, order, defaultValue, 'y');
		}
		else {
			add(recMarcId, order, defaultValue, 'n');
		}
	}

	public void add(int recMarcId, int order, String defaultValue,
			char mandatory) throws TemplateException {
		TemplateDetailData tdd;

		for (int i = 0; i < c008Fields.size(); i++) {
			if (c008Fields.get(i).getRecordMarcId() == recMarcId) {
				throw new TemplateException(901,
						"add control 008 non-repeatable field is conflict");
			}
			if (c008Fields.get(i).getOrder() == order) {
				throw new TemplateException(902,
						"order is conflict");
			}
		}

		tdd = new TemplateDetailData();

		tdd.setFieldId(-1); // initial
		tdd.setRecordMarcId(recMarcId);
		tdd.setFieldType('p');
		tdd.setOrder(order);
		tdd.setGroup(1);
		tdd.setIndicator1(' ');
		tdd.setIndicator2(' ');
		tdd.setDefaultValue(defaultValue);
		tdd.setMandatory(mandatory);

		// Inserts before the first entry with a larger order, which keeps the list sorted; with
		// orders 1, 2, 4, an order of 3 lands at index 2.
		for (int i = 0; i < size(); i++) {
			if (get(i).getOrder() > order) {
				c008Fields.add(i, tdd);
				return;
			}
		}
		c008Fields.add(tdd);
	}

	public void add(int recMarcId, String defaultValue, boolean mandatory)
			throws TemplateException {
		TemplateDetailData tdd;

		for (int i = 0; i < c008Fields.size(); i++) {
			if (c008Fields.get(i).getRecordMarcId() == recMarcId) {
				throw new TemplateException(901,
						"add control 008 non-repeatable field is conflict");
			}
		}

		tdd = new TemplateDetailData();

		tdd.setFieldId(-1); // initial
		tdd.setRecordMarcId(recMarcId);
		tdd.setFieldType('p');
		// Appends with the next order, which assumes existing orders run from 1 to size; with
		// three entries, the new one gets order 4.
		tdd.setOrder(c008Fields.size() + 1);
		tdd.setGroup(1);
		tdd.setIndicator1(' ');
		tdd.setIndicator2(' ');
		tdd.setDefaultValue(defaultValue);
		if(mandatory) {
			tdd.setMandatory('y');
		}
		else {
			tdd.setMandatory('n');
		}

		c008Fields.add(tdd);
	}

	public void remove(int index) {
		c008Fields.remove(index);

		// Lowers each later order by one so no gap remains: with orders 1, 2, 3, removing index 0
		// leaves 1, 2.
		for (int i = index; i < c008Fields.size(); i++) {
			c008Fields.get(i).setOrder(c008Fields.get(i).getOrder() - 1);
		}
	}

	public void clear() {
		c008Fields.clear();
	}
	
	public void upOrder(int index) {
		int order;
		
		// Does nothing for index 0 or an index out of range. Swapping the order values as well as
		// the positions keeps the list sorted.
		if (index > 0 && index <= c008Fields.size() - 1
				&& c008Fields.size() > 1) {
			order = get(index).getOrder();
			get(index).setOrder(get(index - 1).getOrder());
			get(index - 1).setOrder(order);
			
			Collections.swap(c008Fields, index - 1, index);
		}
	}
	
	public void downOrder(int index) {
		int order;
		
		if (index >= 0 && index < c008Fields.size() - 1
				&& c008Fields.size() > 1) {
			order = get(index).getOrder();
			get(index).setOrder(get(index + 1).getOrder());
			get(index + 1).setOrder(order);
			
			Collections.swap(c008Fields, index, index + 1);
		}
	}

	public TemplateDetailData get(int index) {
		return c008Fields.get(index);
	}

	public int size() {
		return c008Fields.size();
	}
	
	/**
	 * Sizes must match, and each entry here must equal some entry in the argument wherever it
	 * sits, so list position is not compared.
	 */
	public boolean equals(TemplateData008Field data) {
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

	/**
	 * Appends without any conflict check; clone uses it so that copies keep their order and group.
	 */
	private void add(TemplateDetailData tdd) {
		c008Fields.add(tdd);
	}

	public TemplateData008Field clone() {
		TemplateData008Field newInstance = new TemplateData008Field();

		for (int i = 0; i < c008Fields.size(); i++) {
			newInstance.add(c008Fields.get(i).clone());
		}

		return newInstance;
	}

}
