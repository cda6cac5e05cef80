package com.lm.common.generalsearch.data;

import java.util.List;

/**
 * This class is storage for configuration data parsed from the general search configuration XML file
 * Usage to parse the config data :
 * 		ConfigData data = ParseGeneralSearchConfig.parse("gsconfig.xml");
 *
 */
public class ConfigData {
	/**
	 * RecordTypeAvailable element
	 * List of Character
	 */
	protected List recordTypeAvailable;
	
	/**
	 * StrategyAvailable element
	 * List of String
	 */
	protected List StrategyAvailable;
	
	/**
	 * SearchButton.enable attribute
	 */
	protected boolean enableSearchButton;
	
	/**
	 * AdvancedButton.enable attribute
	 */
	protected boolean enableAdvancedButton;
	
	/**
	 * ShowSplashScreen.enable attribute
	 */
	protected boolean enableShowSplashScreen;
	
	/**
	 * StartUp.RecordType attribute
	 */
	protected char defaultRecordType;
	
	/**
	 * StartUp.Strategy attribute
	 */
	protected String defaultStrategy;
	
	/**
	 * StartUp.IndexType
	 */
	protected String defaultIndexType;
	
	/**
	 * StartUp.StartUpAdvancedViewMode
	 */
	protected boolean defaultStartUpAdvancedViewMode;

	/**
	 * @return Returns the recordTypeAvailable.
	 */
	public List getRecordTypeAvailable() {
		// Null when the configuration lists no RecordType element, otherwise lower-cased Character
		// values. The stored list itself is returned, so changes made by a caller show up in this
		// object.
		return recordTypeAvailable;
	}

	/**
	 * @return Returns the StrategyAvailable.
	 */
	public List getStrategyAvailable() {
		// Null when no Strategy element is listed, otherwise trimmed, upper-cased Strings.
		return StrategyAvailable;
	}

	/**
	 * @return Returns the enableSearchButton.
	 */
	public boolean isEnableSearchButton() {
		// False both when the element is missing and when the attribute is anything but "true" in
		// any case.
		return enableSearchButton;
	}

	/**
	 * @return Returns the enableAdvancedButton.
	 */
	public boolean isEnableAdvancedButton() {
		return enableAdvancedButton;
	}

	/**
	 * @return Returns the enableShowSplashScreen.
	 */
	public boolean isEnableShowSplashScreen() {
		return enableShowSplashScreen;
	}

	/**
	 * @return Returns the defaultRecordType.
	 */
	public char getDefaultRecordType() {
		return defaultRecordType;
	}

	/**
	 * @return Returns the defaultStrategy.
	 */
	public String getDefaultStrategy() {
		return defaultStrategy;
	}

	/**
	 * @return Returns the defaultIndexType.
	 */
	public String getDefaultIndexType() {
		return defaultIndexType;
	}

	/**
	 * @return Returns the defaultStartUpAdvancedViewMode.
	 */
	public boolean isDefaultStartUpAdvancedViewMode() {
		return defaultStartUpAdvancedViewMode;
	}

}
