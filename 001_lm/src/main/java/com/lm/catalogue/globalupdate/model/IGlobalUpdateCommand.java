/*
 * Declares the contract for one global-update command. It can report its type, display text,
 * parameters and option bits, and be enabled or disabled. computeChange takes a row and a record
 * and returns a boolean.
 */
package com.lm.catalogue.globalupdate.model;

import com.lm.common.record.LMRecord;

public interface IGlobalUpdateCommand {
	public static final char IGNORE = '\0';
	/**
	 * The option values are single bits that can be combined, so OPTION1 | OPTION3 gives 5, and
	 * each can be tested with a bitwise AND.
	 */
	public static final int NO_OPTION = 0;
	public static final int OPTION1 = 1;// 00000001
	public static final int OPTION2 = 2;// 00000010
	public static final int OPTION3 = 4;// 00000100
	public static final int OPTION4 = 8;// 00001000

	/**
	 * Type codes that getType can return.
	 */
	public static final String TYPE_INSERT_VARIABLE = "INSERT";
	public static final String TYPE_CHANGE_VARIABLE = "CHANGE";
	public static final String TYPE_DELETE_VARIABLE = "DELETE";
	public static final String TYPE_DELETE_DUPTAG = "DUPTAG";

	public static final String TYPE_CHANGE_FIXED = "FIXED";
	public static final String TYPE_CHANGE_SPECIAL = "SPECIAL";

	public static final boolean CHANGE = true;
	public static final boolean NOCHANGE = false;
	
	public String getOptionDisplay();
	
	public String getDisplay();
	
	public String getType();

	public String[] getParameters();

	public int getOptions();
	
	public boolean isEnable();
	
	public void setEnable(boolean enable);
	
	public boolean computeChange(GlobalUpdateInput input, LMRecord record);

	public boolean setOptions(int options);

	public boolean setParameters(Object[] params);
	
	public boolean add();

	public boolean edit();

	public void delete();
}
