/*
 * Records the modules and components available in the portal. addModule and addComponent build two
 * parallel lists: a module's ID is its position in the module list, and the same position in the
 * component list holds that module's components. indexOf ignores those lists and looks names up in
 * fixed tables chosen by online and callerType. The module IDs passed to indexOf must therefore
 * match the row order of those tables.
 */
package com.lm.common.config.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 模組物件 記錄Portal中所有的模組（modules）和元件（components）
 */
public class ModuleRecord {

	/**模組清單*/
	private ArrayList<String> modules = new ArrayList<String>();
	
	/**元件清單*/
	private ArrayList<ArrayList<String>> components = new ArrayList<ArrayList<String>>();
	
	/** 線上模式各模組的元件名稱，以模組ID為索引 */
	private static final String[][] onlineComponents = {
		{"Authentication"},
		{
			"Staff Management", 
			"Login History",
		    "Opac Display", 
		    "System Settings", 
		    "Fine Report", 
		    "Administration", 
		    "LmLocker",
		    "Validation",
		    "Union Catalogue Management"
		},
		{
			"New/Edit", 
			"Record List", 
		    "RapidUpdateCat", 
		    "GlobalUpdate", 
		    "Customized",  
		    "Template Manager", 
		    "Import Export",
		    "Stat", 
		    "Heading Changes", 
		    "ReportCat",
		    "Union Catalogue"
	    },
		{
			"Patron Management", 
			"Main Circulation",
		    "Hold", 
		    "RapidUpdateCirc", 
		    "Course Reserve", 
		    "Inventory Checking", 
		    "Circ Report",
		    "Item Information",
		    "Circ Notice", 
		    "OfflineSync",
		    "ReportCir", 
		    "Admin Circulation"
	    },
	    {
	    	"CheckIn", 
	    	"Claim", 
	    	"Binding", 
	    	"ReportSer"
	    },
	    {
	    	"Fund", 
	    	"Request", 
	    	"Order", 
	    	"Vendor", 
	    	"AcqSummary", 
	    	"AcqClaim", 
	    	"AcqReport"
	    } 
	};
	
	/** Recommendation System 各模組的元件名稱（callerType 為 'r' 時使用） */
	private static final String[][] recommendationComponents = {
		{"Authentication"},
		{
			"Metadata",
			"Permission"
		},
		{
			"Content Create Patron Group",
			"Content View Patron Group"
		},
		{
			"Collab Create Patron Group",
			"Collab View Patron Group"
		},
		{"Recommendation Report"}
	};
	
	/** 離線模式的元件名稱 */
	private static final String[][] offlineComponents = {
		{
			"OfflineCheckin",
			"OfflineCheckout",
			"OfflineRenew"
		}
	};
	
	/**
	 * online chooses between the online tables and the offline table in indexOf; callerType 'r'
	 * switches to the recommendation table only when online is true.
	 */
	private boolean online;
	private char callerType;
	
	public boolean isOnline() {
		return online;
	}
	public char getCallerType() {
		return callerType;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	public void setCallerType(char callerType) {
		this.callerType = callerType;
	}
	
	/**
	 * 加入模組
	 * @param moduleName
	 */
	public void addModule(String moduleName) {
		// A duplicate module name is ignored; otherwise an empty component list is appended at the
		// same index, which keeps both lists the same length.
		if (!modules.contains(moduleName)) {
			modules.add(moduleName);
			components.add(new ArrayList<String>());
		}
	}
	
	/**
	 * 加入元件
	 * @param moduleId
	 * @param component
	 */
	public void addComponent(int moduleId, String component) {
		// An ID at or past the end is silently ignored, while a negative ID makes components.get
		// throw IndexOutOfBoundsException; a component already in the module is not added twice.
		if (moduleId < components.size()) {
			ArrayList<String> m = components.get(moduleId);
			if (!m.contains(component)) {
				m.add(component);
			}
		}
	}
	
	/**
	 * 用模組名稱取得模組ID
	 * @param moduleName 模組名稱
	 * @return -1表示沒找到
	 */
	public int getModuleId(String moduleName) {
		return modules.indexOf(moduleName);
	}
	/**
	 * 用模組ID取得模組名稱
	 * @param moduleId 模組ID
	 * @return 模組名稱
	 */
	public String getModuleName(int moduleId) {
		// Throws IndexOutOfBoundsException for an ID outside 0 to size-1.
		return modules.get(moduleId).toString();
	}
	/**
	 * 回傳元件ID
	 * @param moduleId 模組ID
	 * @param componentName 元件名稱
	 * @return 元件ID，-1表示沒找到
	 */
	public int indexOf(int moduleId, String componentName) {
		if (this.online) {
			if (this.callerType == 'r') {
				return Arrays.asList(recommendationComponents[moduleId]).indexOf(componentName);
			}
			
			// Example: online with callerType 'x', indexOf(1, "Login History") returns 1 and an
			// unknown name returns -1; an ID beyond the table's rows throws
			// ArrayIndexOutOfBoundsException.
			return Arrays.asList(onlineComponents[moduleId]).indexOf(componentName);
		}
		
		// The offline table has a single row, so offline lookups work only with moduleId 0.
		return Arrays.asList(offlineComponents[moduleId]).indexOf(componentName);
	}
	
	/**
	 * 取得指定模組內的元件清單
	 * @param moduleId 模組ID
	 * @return String[]
	 */
	public String[] getComponents(int moduleId) {
		ArrayList<String> comList = components.get(moduleId);
		// toArray fills a new array, so changing the returned array does not alter the stored
		// components.
		String[] array = comList.toArray(new String[comList.size()]);
		return array;
	}
	
	/**
	 * 取得模組清單大小
	 * @return int
	 */
	public int getApplicationSize() {
		return  modules.size();
	}
	
}
