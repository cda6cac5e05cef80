package com.lm.common.misc.wizardpage;

import com.lm.common.config.Config;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;

import java.util.ArrayList;
import java.util.Locale;

/**
 * @see Wizard page for manual selection of Branch
 */
public class BranchPage extends TablePage {
	/**
	 * Only ids present in the branch set stay selected. With null branchIds nothing is selected.
	 */
	public BranchPage(String pagename, String titlePage, String description, ArrayList<String> branchIds,
			int minSelected, int maxSelected) {
		super(pagename, titlePage, description, null, null, branchIds, minSelected, maxSelected);

		BranchRow row[] = BranchAndLocation.getBranchSet().getDataSet();

		// if a default branches are specified,
		// verify that they exist in our database.

		{
			// This is a copy, so the caller's list is untouched. After the loop it holds only the
			// ids not found in the branch set.
			ArrayList<String> errorBranches = branchIds != null ? new ArrayList<String>(branchIds)
					: new ArrayList<String>();

			// write the data in reverse order so that
			// the first item will be displayed on the top
			for (int i = row.length - 1; i >= 0; i--) {
				codes.add(row[i].getBranchId());

				// Only an exact Locale.US match shows getEn_Name; every other locale shows
				// getTh_Name.
				if (Config.getLocale().equals(Locale.US))
					codeDescriptions.add(row[i].getEn_Name());
				else
					codeDescriptions.add(row[i].getTh_Name());

				if (errorBranches.indexOf(row[i].getBranchId()) != -1)
					errorBranches.remove(row[i].getBranchId());
			}

			// remove non-existing branch ids
			selectedCodes.removeAll(errorBranches);
			errorBranches.clear();
		}
	}

	public ArrayList<String> getBranchidList() {
		return getSelectionString();
	}
}
