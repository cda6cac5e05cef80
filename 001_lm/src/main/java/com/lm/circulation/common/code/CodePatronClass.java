package com.lm.circulation.common.code;

/**
 * This class contains the overdue level codes of patron classes
 */
public class CodePatronClass {
	/**
	 * Levels are plain ints from 0 to 6 in steps of one.
	 */
	public static final int ODUE_LEVEL_0 = 0;
	public static final int ODUE_LEVEL_1 = 1;
	public static final int ODUE_LEVEL_2 = 2;
	public static final int ODUE_LEVEL_3 = 3;	
	public static final int ODUE_LEVEL_4 = 4;
	public static final int ODUE_LEVEL_5 = 5;
	public static final int ODUE_LEVEL_6 = 6;

}
