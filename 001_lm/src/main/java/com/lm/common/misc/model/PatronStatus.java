/*
 * Holds a patron status for display as an image with a tooltip, either derived from a status
 * character through CircOverride or given directly as an image name.
 */
package com.lm.common.misc.model;

import com.lm.circulation.common.code.CircOverride;

public class PatronStatus {
	private char statusCode;
	private String tooltips;
	private String imageName;
	
	public PatronStatus(char statusCode, String tooltips){
		this.tooltips = null;
		this.imageName = null;
		this.statusCode = statusCode;
		this.imageName = CircOverride.getPatronOverrideImageName(statusCode);
		this.tooltips = tooltips;
	}

	/**
	 * Here statusCode keeps its default zero char, so isStatus matches only that char.
	 */
	public PatronStatus(String imageName, String tooltips){
		this.tooltips = null;
		this.imageName = null;
		this.imageName = imageName;
		this.tooltips = tooltips;
	}
	
	public String getImageName(){
		return this.imageName;
	}
	
	public char getStatusCode(){
		return this.statusCode;
	}
	
	public String getTooltips(){
		return this.tooltips;
	}
	
	public boolean isStatus(char code){
		if(this.statusCode == code){
			return true;
		}
		return false;
	}
}
