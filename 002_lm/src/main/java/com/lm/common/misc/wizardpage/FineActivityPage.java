/*
 * Offers a fixed set of eight one-letter fine transaction codes for selection through the
 * inherited table page, and gives this page no previous page. Each description is the code, a
 * hyphen and its CodeFineTran charge-type text.
 */
package com.lm.common.misc.wizardpage;

import com.lm.circulation.common.code.CodeFineTran;

import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * @see Wizard page for manual selection of Activity
 */

public class FineActivityPage extends TablePage {
	public FineActivityPage(String pagename, String titlePage, String description,
			ArrayList<String> activityCodes, int minSelected, int maxSelected) {
		super(pagename, titlePage, description, null, null, activityCodes, minSelected, maxSelected);
		codes.add(String.valueOf('l'));
		codes.add(String.valueOf('d'));
		codes.add(String.valueOf('c'));
		codes.add(String.valueOf('m'));
		codes.add(String.valueOf('t'));
		codes.add(String.valueOf('o'));
		codes.add(String.valueOf('p'));
		codes.add(String.valueOf('r'));

		// For code "l", the entry becomes "l-" followed by getChargeTypeDescription('l').
		for (int i = 0; i < codes.size(); i++)
			codeDescriptions.add(codes.get(i)+"-" + CodeFineTran.getChargeTypeDescription(codes.get(i).charAt(0)));		
	}

	public IWizardPage getPreviousPage() {
		return null;
	}
}
