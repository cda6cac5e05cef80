/*
 * Table page that lists every known location id with an English or getTh_Name description, and
 * keeps a preselected id only if it matches a location.
 */
package com.lm.common.misc.wizardpage;

import com.lm.common.config.Config;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.LocationRow;

import java.util.ArrayList;
import java.util.Locale;

public class LocationPage extends TablePage {

	
	public LocationPage(String pagename, String titlePage, String description, 
			ArrayList<String> locids, int minSelected, int maxSelected) {
		super(pagename, titlePage, description, null, null, locids, minSelected, maxSelected);
		LocationRow[] locations = BranchAndLocation.getLocationSet().getDataSet();
		{
			// ids that match no known location are dropped from the selection
			ArrayList<String> errorBranches = locids != null ? new ArrayList<String>(locids) : new ArrayList<String>();
			// Walking from the last location to the first puts the table rows in reverse data-set
			// order. The description is the English name only when Config's locale equals
			// Locale.US.
			for(int i = locations.length - 1; i >= 0; i--) {
				codes.add(locations[i].getLocId());
				if (Config.getLocale().equals(Locale.US))
					codeDescriptions.add(locations[i].getEn_Name());
				else
					codeDescriptions.add(locations[i].getTh_Name());
				if (errorBranches.indexOf(locations[i].getLocId()) != -1)
					errorBranches.remove(locations[i].getLocId());
			}
			selectedCodes.removeAll(errorBranches);
			errorBranches.clear();
		}
	}

	/**
	 * Returns at most maxSelected location ids in table order.
	 */
	public ArrayList<String> getLocidList() {
		return super.getSelectionString();
	}

}
