/*
 * Holds two OPAC path settings, each null until its setter is called.
 */
package com.lm.common.config.model;

public class OptionOpacRecord {

	private String pathPreview;
	private String pathRefreshMetadata;
	
	public String getPathPreview() {
		return pathPreview;
	}
	public void setPathPreview(String pathPreview) {
		this.pathPreview = pathPreview;
	}
	public String getPathRefreshMetadata() {
		return pathRefreshMetadata;
	}
	public void setPathRefreshMetadata(String pathRefreshMetadata) {
		this.pathRefreshMetadata = pathRefreshMetadata;
	}
}
