/*
 * A sub-controller that can show or hide the advanced view; the constants give the parent height
 * for each state.
 */
package com.lm.common.generalsearch;

public interface IMainCompositeController extends ISubController
{
	public static final int PARENTHEIGHT_ADVANCEDHIDDEN = 35;
	public static final int PARENTHEIGHT_ADVANCEDSHOWN	= 240;
	
	public boolean isAdvancedViewModeShown();
	public boolean setShowAdvancedViewMode(boolean show);
}
