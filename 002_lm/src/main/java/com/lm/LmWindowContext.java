/*
 * Holds the component list for one module window. The constructor loads the module's component
 * names from Config and sizes an array of the same length. Its slots stay null until
 * createComponent fills them through Creator. Index-based accessors map positions to names, image
 * names and module-level ids, and getWindowTitle builds the title bar text from version, module
 * and terminal settings.
 */
package com.lm;

import com.lm.common.config.Config;

import org.eclipse.swt.custom.CTabItem;

public class LmWindowContext {

	private final String moduleName;
	private int moduleId = -1;

	LmComponent[] components = null;
	String[] componentsName = null;

	protected LmWindowContext(int moduleId, String moduleName) {
		this.moduleName = moduleName;
		this.moduleId = moduleId;
		componentsName = Config.getModule().getComponents(this.moduleId);
		components = new LmComponent[componentsName.length];
	}

	/** Get page title. (show in title bar). */
	public String getWindowTitle() {
		return LmApp.titleVersion.toString() + Config.getBuildVersion()
				+ LmApp.buildNumber.toString() + " " + moduleName
				+ " - Terminal :" + Config.getBranch() + "/"
				+ Config.getLocation();
	}

	public int getModuleId() {
		return moduleId;
	}

	/**
	 * Get the number of component.
	 */
	public int getSize() {
		if (componentsName != null)
			return componentsName.length;
		else
			return 0;
	}

	public LmComponent getComponent(int index) {
		// An index past the end gives null instead of an exception, and a slot whose component has
		// not been created yet is also null.
		if (index > components.length - 1)
			return null;
		return components[index];
	}

	/**
	 * Create LmComponent based on the component name at the given index.
	 */
	public LmComponent createComponent(int index, CTabItem tab) {
		components[index] = Creator.createComponent(componentsName[index], tab);
		return components[index];
	}

	public String getComponentName(int index) {
		return componentsName[index];
	}

	public String getComponentImageName(int index) {
		// The class [ -/_] spans space through slash, which takes in hyphen and period, plus
		// underscore, so "Claim Management" becomes "ClaimManagement".
		return getComponentName(index).replaceAll("[ -/_]", "");
	}

	public int getComponentId(int index) {
		return Config.getModule().indexOf(moduleId, componentsName[index]);
	}

}
