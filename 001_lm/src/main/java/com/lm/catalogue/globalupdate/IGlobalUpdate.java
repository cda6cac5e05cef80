/*
 * Global-update component contract that combines panel actions with LmComponent, exposes the
 * GUpdateObject model and defines input range codes.
 */
package com.lm.catalogue.globalupdate;

import com.lm.LmComponent;
import com.lm.catalogue.globalupdate.model.GUpdateObject;

public interface IGlobalUpdate extends GlobalUpdatePanelAction, LmComponent {

	public GUpdateObject getEssence();
	
	public static final int INPUT_ALL 		= 1;
	public static final int INPUT_SOME 		= 2;
	public static final int INPUT_WHOLE 	= 3;
}
