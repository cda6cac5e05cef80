package com.lm.catalogue.globalupdate;

public interface GlobalUpdatePanelAction {

	public void changeRecordType(char recordType);
	
	public void showSelectInput();
	
	public void showSelectCommand();
	
	public void showPreview();
	
	public void showStatistic();
	
	/**
	 * rangeType takes one of the INPUT_ constants from IGlobalUpdate.
	 */
	public void setInputRange(int rangeType);
	
	/**
	 * Has not yet saved any information.
	 * @return True or false.
	 */
	public boolean isNotSaved();
}
