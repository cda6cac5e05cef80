/*
 * Wizard page that shows one read-only combo of group-by choices, built from three parallel lists:
 * codes, descriptions and one type letter per entry. The constructor copies the lists and seeds
 * the current choice from a two-element earlier selection. createControl labels each entry by its
 * type letter and preselects the earlier choice. After that, the combo's selection listener
 * rewrites the char code, string code and description that the three getters return.
 */
package com.lm.common.misc.wizardpage;

import com.lm.common.lmoperator.view.DialogOperator;

import java.util.ArrayList;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GroupbyPage extends WizardPage {
	/**
	 * Codes, codeDescriptions and groupbyType are read at the same index, so groupbyType and
	 * codeDescriptions must be at least as long as codes.
	 */
	private ArrayList<String> codes;

	private ArrayList<String> codeDescriptions;

	private ArrayList<String> previouslySelectedCodes;

	private ArrayList<String> groupbyType;

	/**
	 * Stays 'h' until a two-element earlier selection or a combo pick replaces it.
	 */
	private char selectedCharCode = 'h';

	private String selectedStringCode = "";

	private String selectedDesc = "";

	/**
	 * @wbp.parser.constructor
	 */
	public GroupbyPage(String pagename, String title, String description,
			ArrayList<String> codes, ArrayList<String> codeDescriptions,
			ArrayList<String> selectedCodes, ArrayList<String> groupbyType) {
		super(pagename, title, null);
		this.setDescription(description);
		if (codes != null)
			this.codes = new ArrayList<String>(codes);
		else
			this.codes = new ArrayList<String>();
		if (codeDescriptions != null)
			this.codeDescriptions = new ArrayList<String>(codeDescriptions);
		else
			this.codeDescriptions = new ArrayList<String>();
		if (selectedCodes != null) {
			previouslySelectedCodes = new ArrayList<String>(selectedCodes);
			// An earlier selection counts only with exactly two elements: the first one's leading
			// character becomes the char code and the second becomes the string code, e.g. ["x",
			// ""] gives 'x' and "". selectedDesc stays empty.
			if (selectedCodes.size() == 2) {
				selectedCharCode = selectedCodes.get(0).charAt(0);
				selectedStringCode = selectedCodes.get(1);
			}
		} else {
			previouslySelectedCodes = new ArrayList<String>();
		}
		if (groupbyType != null)
			this.groupbyType = new ArrayList<String>(groupbyType);
		else
			this.groupbyType = new ArrayList<String>();

	}

	/**
	 * Create contents of the wizard page.
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());

		DialogOperator.resetObjectCount();

		Label labDateRange = new Label(container, SWT.NONE);
		FormData fd_labDateRange = new FormData();
		fd_labDateRange.bottom = new FormAttachment(0, DialogOperator
				.getLabelBottom());
		fd_labDateRange.top = new FormAttachment(0, DialogOperator
				.getLabelTop());
		fd_labDateRange.left = new FormAttachment(0, 5);
		labDateRange.setLayoutData(fd_labDateRange);

		final Combo cbGroupBy = new Combo(container, SWT.READ_ONLY);
		FormData fd_cbGroupBy = new FormData();
		fd_cbGroupBy.bottom = new FormAttachment(0,
				DialogOperator.getTextBottom());
		fd_cbGroupBy.top = new FormAttachment(0, DialogOperator.getTextTop());
		fd_cbGroupBy.right = new FormAttachment(100, -5);
		fd_cbGroupBy.left = new FormAttachment(labDateRange, 5, SWT.RIGHT);
		cbGroupBy.setLayoutData(fd_cbGroupBy);
		DialogOperator.addObjectCount();
		cbGroupBy.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				int groupby = cbGroupBy.getSelectionIndex();
				// Type 't' keeps only the code's first character and clears the string code. 'f'
				// and 'c' keep the whole code and blank the char code. Any other letter leaves the
				// earlier choice in place.
				if (groupbyType.get(groupby).charAt(0) == 't') {
					selectedCharCode = codes.get(groupby).charAt(0);
					selectedStringCode = "";
					selectedDesc = codeDescriptions.get(groupby);
				} else if (groupbyType.get(groupby).charAt(0) == 'f') {
					selectedStringCode = codes.get(groupby);
					selectedCharCode = ' ';
					selectedDesc = codeDescriptions.get(groupby);
				} else if (groupbyType.get(groupby).charAt(0) == 'c') {
					selectedStringCode = codes.get(groupby);
					selectedCharCode = ' ';
					selectedDesc = codeDescriptions.get(groupby);
				}
			}
		});
		for (int i = 0; i < codes.size(); i++) {
			String type = "";
			// An unknown type letter leaves the prefix empty, so the entry reads "[code] -
			// description".
			switch (groupbyType.get(i).charAt(0)) {
			case 't':
				type = "[Group By Date Type]-";
				break;
			case 'f':
				type = "[Group By Field Type]-";
				break;
			case 'c':
				type = "[Group By Call number]-";
				break;
			}
			cbGroupBy.add(type + "[" + codes.get(i) + "]" + " - "
					+ codeDescriptions.get(i));
		}
		// An empty second element marks a char-code choice, so the first element is looked up in
		// codes. SWT ignores the index -1 that a failed lookup gives. A programmatic select raises
		// no selection event, so the getters keep the constructor values until the user picks.
		if (previouslySelectedCodes.size() == 2) {
			if (previouslySelectedCodes.get(1).length() == 0) {
				cbGroupBy.select(codes.indexOf(previouslySelectedCodes.get(0)));
			} else {
				cbGroupBy.select(codes.indexOf(previouslySelectedCodes.get(1)));
			}
		} else {
			cbGroupBy.select(0);
		}
		setControl(container);
	}

	public char getCharCode() {
		return selectedCharCode;
	}

	public String getStringCode() {
		return selectedStringCode;
	}

	public String getStringDesc() {
		return selectedDesc;
	}
}
