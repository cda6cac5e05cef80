/*
 * Table page that offers the two activity codes "i" and "p", with descriptions from CodeInlibusage
 * and the given activity codes preselected.
 */
package com.lm.common.misc.wizardpage;

import com.lm.circulation.common.code.CodeInlibusage;

import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;

public class LibuseActivityPage extends TablePage {

	public LibuseActivityPage(String pagename, String titlePage,
			String description, ArrayList<String> activityCodes, int minSelected, int maxSelected) {
		super(pagename, titlePage, description, null, null, activityCodes, minSelected, maxSelected);
		codes.add(String.valueOf('i'));
		codes.add(String.valueOf('p'));
		for(int i = 0; i < codes.size(); i++) {
			codeDescriptions.add(CodeInlibusage.getFullDesc(codes.get(i).charAt(0), false, null));
		}
	}
	/**
	 * Returning null leaves Back with no target and skips TablePage's reset of firstVisit.
	 */
	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
