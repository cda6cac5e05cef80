/*
 * Fills a SpecificCombo with location codes and their names from BranchAndLocation's location set.
 * It can also put an "all" entry with an empty code first. The code and desc lists are
 * index-aligned, and both are passed to prepareItem.
 */
package com.lm.common.misc.view;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.LocationRow;
import com.lm.management.admin.model.LocationSet;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.swt.widgets.Composite;

public class LocationCombo extends SpecificCombo {
	public static int CODE_ONLY = 0;
	public static int DESC_ONLY = 1;
	public static int CODE_DESC = 2;
	
	private ArrayList<String> code = new ArrayList<String>();
	private ArrayList<String> desc = new ArrayList<String>();

	public LocationCombo(Composite parent, int style, int displayStyle, boolean allowAll) {
		super(parent, style, displayStyle);
		if( allowAll ){
			code.add( "" );
			// The empty code stands for all locations, shown with the WORD_ALL message.
			desc.add( CommonMessage.getString("WORD_ALL") );
		}
		prepareLocations();
		prepareItem( code, desc );
	}
	
	private void prepareLocations(){
		LocationSet locations = BranchAndLocation.getLocationSet();
		LocationRow[] rows = locations.getDataSet();
		for( int i=0; i<rows.length; i++ ){
			code.add( rows[i].getLocId() );
			// Uses the English name only for the US locale and the getTh_Name value for every
			// other locale.
			if( Config.getLocale().equals( Locale.US ) ){
				desc.add( rows[i].getEn_Name() );
			}
			else{
				desc.add( rows[i].getTh_Name() );
			}
		}
	}

}
