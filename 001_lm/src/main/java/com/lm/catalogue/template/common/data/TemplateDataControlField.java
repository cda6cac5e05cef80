/*
 * Keeps a template's control-field detail entries in a list sorted by order, each with field type
 * 'c' and blank indicators. Conflicts are judged by tag. The SearchRecMarcSubfield singleton turns
 * the record MARC id into a tag, and the SearchRecMarcTag singleton says whether that tag repeats
 * for this record type. A non-repeatable tag may appear only once; a repeatable one may appear in
 * several groups, with one entry per group. Ordering, removal and comparison work as in the
 * package's other field lists.
 */
package com.lm.catalogue.template.common.data;

import com.lm.catalogue.template.common.TemplateException;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateDataControlField {

	private SearchRecMarcTag searchRecMarcTag = SearchRecMarcTag.getInstance();
	private SearchRecMarcSubfield searchRecMarcSubfield = SearchRecMarcSubfield.getInstance();

	private List<TemplateDetailData> controlFields;

	/**
	 * Record type passed to the repeatability lookup; clone carries it over.
	 */
	private char recType;

	public TemplateDataControlField(char recType) {
		this.controlFields = new ArrayList<>();
		this.recType = recType;
	}

	/**
	 * Copies each entry's id, order, group, default value and mandatory flag through the checked
	 * add; entries copied before a conflict stay.
	 */
	public void add(TemplateDataControlField data) throws TemplateException {
		for (int i = 0; i < data.size(); i++) {
			add(data.get(i).getRecordMarcId(), data.get(i).getOrder(), data
					.get(i).getGroup(), data.get(i).getDefaultValue(), data
					.get(i).getMandatory());
		}
	}

	public void add(int recMarcId, int order, int group, String defaultValue,
			boolean mandatory) throws TemplateException {
		if (mandatory) {
			add(recMarcId, order, group, defaultValue, 'y');
		} else {
			add(recMarcId, order, group, defaultValue, 'n');
		}
	}

	public void add(int recMarcId, int order, int group, String defaultValue,
			char mandatory) throws TemplateException {
		TemplateDetailData tdd;

		// Throws 901 when the tag is already present and non-repeatable, 902 when a repeatable tag
		// already uses this group, and 902 when the order is taken. A repeatable value other than
		// 'y' or 'n' skips both tag checks.
		for (int i = 0; i < size(); i++) {
			if (get(i).getTag().equals(
					searchRecMarcSubfield.getTag(recMarcId))
					&& searchRecMarcTag.getRepeatable(recType,
							searchRecMarcSubfield.getTag(recMarcId)) == 'n') {
				throw new TemplateException(901,
						"add control non-repeatable field is conflict");
			}
			if (get(i).getTag().equals(
					searchRecMarcSubfield.getTag(recMarcId))
					&& searchRecMarcTag.getRepeatable(recType,
							searchRecMarcSubfield.getTag(recMarcId)) == 'y'
					&& get(i).getGroup() == group) {
				throw new TemplateException(902, "conflict");
			}

			if (get(i).getOrder() == order) {
				throw new TemplateException(902, "conflict");
			}
		}

		tdd = new TemplateDetailData();

		tdd.setFieldId(-1); // initial
		tdd.setRecordMarcId(recMarcId);
		tdd.setFieldType('c');
		tdd.setOrder(order);
		tdd.setGroup(group);
		tdd.setIndicator1(' ');
		tdd.setIndicator2(' ');
		tdd.setDefaultValue(defaultValue);
		tdd.setMandatory(mandatory);

		// Inserts before the first entry with a larger order, so the list stays sorted by order.
		for (int i = 0; i < size(); i++) {
			if (get(i).getOrder() > order) {
				controlFields.add(i, tdd);
				return;
			}
		}

		controlFields.add(tdd);
	}

	public void add(int recMarcId, String defaultValue, boolean mandatory)
			throws TemplateException {
		TemplateDetailData tdd;

		// Finds the lowest free group for this tag, starting at 1. Setting i to -1 restarts the
		// scan at index 0 after the loop increment. If the same repeatable tag already holds
		// groups 1 and 2, group climbs to 3 over two rescans.
		int group = 1;
		for (int i = 0; i < size(); i++) {
			if (get(i).getTag().equals(
					searchRecMarcSubfield.getTag(recMarcId))
					&& searchRecMarcTag.getRepeatable(recType,
							searchRecMarcSubfield.getTag(recMarcId)) == 'n') {
				throw new TemplateException(901,
						"add control non-repeatable field is conflict");
			}

			// group already taken by this tag: try the next one and rescan
			if (get(i).getTag().equals(
					searchRecMarcSubfield.getTag(recMarcId))
					&& searchRecMarcTag.getRepeatable(recType,
							searchRecMarcSubfield.getTag(recMarcId)) == 'y'
					&& group == get(i).getGroup()) {
				group++;
				i = -1;
			}
		}

		tdd = new TemplateDetailData();

		tdd.setFieldId(-1); // initial
		tdd.setRecordMarcId(recMarcId);
		tdd.setFieldType('c');
		// Takes the next order after the current count, which assumes orders run from 1 to size.
		tdd.setOrder(size() + 1);
		tdd.setGroup(group);
		tdd.setIndicator1(' ');
		tdd.setIndicator2(' ');
		tdd.setDefaultValue(defaultValue);
		if(mandatory) {
			tdd.setMandatory('y');
		}
		else {
			tdd.setMandatory('n');
		}

		controlFields.add(tdd);
	}

	public void remove(int index) {
		controlFields.remove(index);

		// Closes the gap left by the removed entry by lowering each later order by one.
		for (int i = index; i < size(); i++) {
			get(i).setOrder(get(i).getOrder() - 1);
		}
	}

	public void upOrder(int index) {
		int order;

		// Moves an entry one place up by swapping both order values and list positions; index 0
		// and indexes out of range do nothing.
		if (index > 0 && index <= controlFields.size() - 1
				&& controlFields.size() > 1) {
			order = get(index).getOrder();
			get(index).setOrder(get(index - 1).getOrder());
			get(index - 1).setOrder(order);

			Collections.swap(controlFields, index - 1, index);
		}
	}

	public void downOrder(int index) {
		int order;

		if (index >= 0 && index < controlFields.size() - 1
				&& controlFields.size() > 1) {
			order = get(index).getOrder();
			get(index).setOrder(get(index + 1).getOrder());
			get(index + 1).setOrder(order);

			Collections.swap(controlFields, index, index + 1);
		}
	}

	public void clear() {
		controlFields.clear();
	}

	public TemplateDetailData get(int index) {
		return controlFields.get(index);
	}

	public int size() {
		return controlFields.size();
	}
	
	/**
	 * Ignores position: sizes must match, and each entry here must equal some entry of the
	 * argument.
	 */
	public boolean equals(TemplateDataControlField data) {
		boolean equals = true, find;
		
		if(size() != data.size()) {
			equals = false;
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
	 * Unchecked append used by clone, so copies keep their group and order as they are.
	 */
	private void add(TemplateDetailData tdd) {
		controlFields.add(tdd);
	}

	public TemplateDataControlField clone() {
		TemplateDataControlField newInstance = new TemplateDataControlField(
				recType);

		for (int i = 0; i < controlFields.size(); i++) {
			newInstance.add(controlFields.get(i).clone());
		}

		return newInstance;
	}

}
