/*
 * Adds file-based configuration to the data lookups. It reports which buttons and whether the
 * splash screen are enabled, and which record type, strategy, index type and advanced view are
 * used at startup.
 */
package com.lm.common.generalsearch;

public interface IGeneralSearchConfig extends IDataLookUp
{
	public void 		configure(String fileName);

	public String 		getConfigFileName();
	public boolean 		getEnableSearchButton();
	public boolean 		getEnableAdvancedButton();
	public boolean 		getEnableSplashScreen();	
	public char     	getStartup_RecordType();
	public String  		getStartup_Strategy();
	public String  		getStartup_IndexType();
	public boolean  	getStartup_AdvancedViewMode();
}
