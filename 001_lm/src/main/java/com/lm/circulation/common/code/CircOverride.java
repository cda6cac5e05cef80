package com.lm.circulation.common.code;

import com.lm.circulation.common.CirculationMessage;

public class CircOverride {
	
	public static final char NONE						= ' ';
	public static final char INVISIBLE_RECORD			= '#';
	public static final char NO_RULE					= '@';
	public static final char NO_PATRONCLASS				= '$';
	
	public static final char MANUAL_BLOCK 				= 'b';
	public static final char EXPIRATION 				= 'e';
	public static final char MAX_CHECKOUT 				= 'm';
	public static final char MAX_RESERVE 				= 'r';
	public static final char MAX_FINE 					= 'f';
	public static final char MAX_OVERDUE 				= 'o';
	public static final char BLOCK_UNTIL 				= 'u';
	public static final char MAX_CLASS_CHECKOUT			= 'c';
	public static final char ITEM_STATUS 				= 's';
	public static final char LOCATION_CLOSE				= 'l';
	public static final char MAX_RENEWAL	 			= 'w';
	public static final char TOO_SOON_RENEWAL			= 't';
	public static final char RESERVED_ITEM				= 'v';
	public static final char CHANGE_DUE_DATE			= 'd';
	public static final char ADJUST_FINE				= 'a';
	public static final char NO_RESERVARABLE			= 'n';
		
	/**
	 * The order here must match OVERRIDEPERMISSION and PATRONOVERRIDE_IMAGES; reordering or
	 * inserting a code shifts both lookups.
	 */
	private static final String OVERRIDECODE	=	"bemrfoucslwtvdan";
		
	//permission codes in the same order as OVERRIDECODE
	private static final int[] OVERRIDEPERMISSION = {
		/*b*/340, /*e*/341, /*m*/342, /*r*/343, /*f*/344, /*o*/345, /*u*/346, 
		/*c*/347, /*s*/348, /*l*/349, /*w*/350, /*t*/351, /*v*/352, /*d*/353, 
   		/*a*/354, /*n*/355
	};

	/**
	 * contains all the possible overrides to be used 
	 */
   	private StringBuffer overrideCode = new StringBuffer();
   	/**
	 * contains all the checks determine whether check that override 
	 * code or not
	 */
   	private StringBuffer overrideCheck = new StringBuffer();
   	/**
	 * contains all the rights (true or false) for the possible overrides
	 */
   	private StringBuffer overrideRight = new StringBuffer();
   	
	public CircOverride(){}
	
	/**
	 * initial CircOverride
	 */
	public CircOverride(char[] overrideCodes){
		// overrideCheck and overrideRight get one "1" per given code, so all three buffers start
		// the same length; duplicates in the array are kept.
		overrideCode.append(overrideCodes);
		for(int i=0;i<overrideCodes.length;i++){
			overrideCheck.append(1);
			overrideRight.append(1);
		}
	}
	
	public boolean hasCode(char code){
		if(overrideCode.indexOf(String.valueOf(code))!=-1){
			return true;
		}
		return false;
	}
	
	public String getOverrideCode(){
		return overrideCode.toString();
	}

	public String getOverrideCheck() {
		return overrideCheck.toString();
	}

	/**
	 * Keeps the given buffer itself, so later changes made by the caller show up here.
	 */
	public void setOverrideCheck(StringBuffer overrideCheck) {
		this.overrideCheck = overrideCheck;
	}

	public String getOverrideRight() {
		return overrideRight.toString();
	}

	public void setOverrideRight(StringBuffer overrideRight) {
		this.overrideRight = overrideRight;
	}
	
	public String toString(){
		return overrideCode.toString();
	}
	
	/**
	 * Clears only the codes; overrideCheck and overrideRight keep their contents.
	 */
	public void removeAll(){
		overrideCode.delete(0,overrideCode.length());
	}
	
	/**
	 * Adding a present code or removing an absent one changes nothing, so repeated calls leave the
	 * same result.
	 */
	public void set(char code, boolean hasOverride){
		int index = overrideCode.indexOf(String.valueOf(code));
		if(hasOverride){
			if(index==-1){
				overrideCode.append(code);
			}
		}else{
			if(index!=-1){
				overrideCode.delete(index,index+1);
			}
		}
	}
	
	/**
	 * Copies only the codes of the other override, not its check or right buffers.
	 */
	public void set(CircOverride circOverride){
		overrideCode.replace(0,overrideCode.length(),circOverride.getOverrideCode());
	}
	
	/**
	 * each override code has a corresponding permission code
	 * in the range of 340 and 355<br>
	 * this method is to return the permission code based on the given override code
	 * 
	 * @param overrideCode
	 * @return
	 */
	public static int getPermission(char overrideCode){
		// OVERRIDECODE and OVERRIDEPERMISSION share positions, so 'f' at index 4 gives 344. A code
		// outside OVERRIDECODE, such as NONE, gives index -1 and throws
		// ArrayIndexOutOfBoundsException.
		return OVERRIDEPERMISSION[OVERRIDECODE.indexOf(overrideCode)];
	}
	
	/**
	 * Codes without a case here, such as NONE, INVISIBLE_RECORD, NO_RULE and NO_PATRONCLASS, give
	 * "".
	 */
	public static String getOverrideDescription(char code){
		switch(code){
			case MANUAL_BLOCK		:return CirculationMessage.getOverrideMessage("code.MANUAL_BLOCK");
			case EXPIRATION		:return CirculationMessage.getOverrideMessage("code.EXPIRATION");
			case MAX_CHECKOUT		:return CirculationMessage.getOverrideMessage("code.MAX_CHECKOUT");	
			case MAX_RESERVE		:return CirculationMessage.getOverrideMessage("code.MAX_RESERVE");
			case MAX_FINE			:return CirculationMessage.getOverrideMessage("code.MAX_FINE");
			case MAX_OVERDUE		:return CirculationMessage.getOverrideMessage("code.MAX_OVERDUE");			
			case BLOCK_UNTIL		:return CirculationMessage.getOverrideMessage("code.BLOCK_UNTIL");
			case MAX_CLASS_CHECKOUT :return CirculationMessage.getOverrideMessage("code.MAX_CLASS_CHECKOUT");
			case ITEM_STATUS		:return CirculationMessage.getOverrideMessage("code.ITEM_STATUS");
			case LOCATION_CLOSE	:return CirculationMessage.getOverrideMessage("code.LOCATION_CLOSE");			
			case MAX_RENEWAL		:return CirculationMessage.getOverrideMessage("code.MAX_RENEWAL");
			case TOO_SOON_RENEWAL	:return CirculationMessage.getOverrideMessage("code.TOO_SOON_RENEWAL");
			case RESERVED_ITEM	:return CirculationMessage.getOverrideMessage("code.RESERVE_ITEM");			
			case CHANGE_DUE_DATE	:return CirculationMessage.getOverrideMessage("code.CHANGE_DUE_DATE");			
			case ADJUST_FINE		:return CirculationMessage.getOverrideMessage("code.ADJUST_FINE");
			case NO_RESERVARABLE	:return CirculationMessage.getOverrideMessage("code.NO_RESERVARABLE");
		}
		return "";
	}
	
	private static final String[] PATRONOVERRIDE_IMAGES = new String[]{
			"i_mblock.gif",//b
			"i_expire.gif",//e
			"i_outmax.gif",//m
			"i_resmax.gif",//r
			"i_finemax.gif",//f
			"i_oduemax.gif",//o
			"i_ublock.gif",//u
			"i_pass.gif"//the other overrides
	};
	
	/**
	 * to retrieve the image name of the given override code used as patron overrides
	 * 
	 * @param overrideCode
	 * @return the filename of the corresponding image
	 */
	public static String getPatronOverrideImageName(char overrideCode){
		int i = OVERRIDECODE.indexOf(overrideCode);
		// Only the first seven codes, b to u, have their own image. 'c' at index 7 and unknown
		// codes get the last entry, i_pass.gif.
		if(i>=0 && i<PATRONOVERRIDE_IMAGES.length-1){
			return PATRONOVERRIDE_IMAGES[i];
		}
		return PATRONOVERRIDE_IMAGES[PATRONOVERRIDE_IMAGES.length-1];		
	}

		
}
