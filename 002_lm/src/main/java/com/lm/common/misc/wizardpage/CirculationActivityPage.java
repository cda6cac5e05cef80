/*
 * Offers a fixed set of seven one-letter activity codes for selection through the inherited table
 * page, each paired with its CodeCircdetail description, and gives this page no previous page.
 */
package com.lm.common.misc.wizardpage;

import com.lm.circulation.common.code.CodeCircdetail;

import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * @see Wizard page for manual selection of Activity
 */

public class CirculationActivityPage extends TablePage {
	public CirculationActivityPage(String pagename, String titlePage, String description,
			ArrayList<String> activityCodes, int minSelected, int maxSelected) {
		super(pagename, titlePage, description, null, null, activityCodes, minSelected, maxSelected);

		codes.add(String.valueOf('o'));
		codes.add(String.valueOf('i'));
		codes.add(String.valueOf('v'));
		codes.add(String.valueOf('r'));
		codes.add(String.valueOf('n'));
		codes.add(String.valueOf('m'));
		codes.add(String.valueOf('e'));

		// Descriptions are appended by index, so entry i of codeDescriptions always matches entry
		// i of codes.
		for (int i = 0; i < codes.size(); i++)
			codeDescriptions.add(CodeCircdetail.getFullDesc(codes.get(i).charAt(0), false, null));
	}

	public IWizardPage getPreviousPage() {
		return null;
	}
}
