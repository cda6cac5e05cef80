/*
 * Holds a flag for using a default template together with that template's ID.
 */
package com.lm.common.config.model;

public class OptionRERecord {

	private boolean useDefaultTemplate;
	/**
	 * -1 is the value returned before any ID has been set.
	 */
	private int defaultTemplateId = -1;
	
	public boolean isUseDefaultTemplate() {
		return useDefaultTemplate;
	}
	public void setUseDefaultTemplate(boolean useDefaultTemplate) {
		this.useDefaultTemplate = useDefaultTemplate;
	}
	public int getDefaultTemplateId() {
		return defaultTemplateId;
	}
	public void setDefaultTemplateId(int defaultTemplateId) {
		this.defaultTemplateId = defaultTemplateId;
	}
}
