/*
 * Holds one global-update command: an action code, a target field, before (a) and after (b)
 * indicator/value pairs, the position, length and match type used by the 008 form, and option bit
 * flags. Commands are made through createCommand and copied with set. Each one serves as a
 * three-column table row through ITableFiller. getCommandOrder and isSimple set FIXED and VARIABLE
 * apart from the other actions.
 */
package com.lm.catalogue.globalupdate.model;

import com.lm.catalogue.globalupdate.GlobalupdateMessages;
import com.lm.common.lmoperator.ITableFiller;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

public class GCommand implements ITableFiller {

	private String fieldname = "";
	/**
	 * Defaults to 0, TYPE_INSERT_TAG; set it through setAction so that fieldname stays consistent.
	 */
	private int action;
	private char aInd1 = ' ';
	private char bInd1 = ' ';
	private char aInd2 = ' ';
	private char bInd2 = ' ';
	private String aValue = "";
	private String bValue = "";
	// type of matching
	private char typeMat = ' ';
	private int position = 0;
	private int length = 0;
	
	private boolean use = true;
	
	// command type
	public static final int TYPE_INSERT_TAG 	= 0;
	public static final int TYPE_UPDATE_TAG 	= 1;
	public static final int TYPE_DELETE_TAG 	= 2;
	public static final int TYPE_UPDATE_TAG008 	= 3;
	public static final int TYPE_DELETE_DUPTAG 	= 4;
	public static final int TYPE_UPDATE_FIXED	= 5;
	public static final int TYPE_UPDATE_VARIABLE = 6;
	private static final String[] TYPE 			= {"INSERT", "CHANGE", "DELETE", "TAG008", "DUPTAG" , "FIXED", "VARIABLE"};
	/**
	 * Filled when the class initialises, so GlobalupdateMessages.initial must already have run, or
	 * getString hits a null bundle and initialisation fails.
	 */
	private static final String[] TYPE_LONG = {GlobalupdateMessages.getString("COMMAND_INSERT"), GlobalupdateMessages.getString("COMMAND_CHANGE"), GlobalupdateMessages.getString("COMMAND_DELETE"), GlobalupdateMessages.getString("COMMAND_TAG008"), GlobalupdateMessages.getString("COMMAND_DUPTAG"), GlobalupdateMessages.getString("COMMAND_FIXED"), GlobalupdateMessages.getString("COMMAND_VAR")};
	
	// option of command, stored as bit flags
	public static final int OPTION_NONE 		= 0;
	/**
	 * Each option is a power of two, and bit i matches OPTION[i] and OPTION_LONG[i].
	 */
	public static final int OPTION_MATCH_CASE 	= 1;
	private static final String[] OPTION 		= {"OPTION_CASE"};
	private static final String[] OPTION_LONG 	= {GlobalupdateMessages.getString("OPTION_CASE")};
	private int options 						= OPTION_NONE;
	
	/**
	 * Filled by addUpdateList without duplicates; set() copies its contents instead of sharing the
	 * list.
	 */
	private ArrayList<Integer> updateList;
	
	/**
	 * User can not create this instance directly; in case of copy, use set().
	 */
	private GCommand() {
		updateList = new ArrayList<Integer>();
	}
	
	public static GCommand createCommand() {
		return new GCommand();
	}
	
	public String getFieldname() {
		return fieldname;
	}
	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}
	
	public boolean isUse() {
		return use;
	}
	public void setUse(boolean use) {
		this.use = use;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
		
		// Overwrites fieldname with 008 for TAG008 and with an empty string for any other action,
		// so set the field name after the action.
		if (action == TYPE_UPDATE_TAG008)
			setFieldname("008");
		else
			setFieldname("");
	}
	public char getAInd1() {
		return aInd1;
	}
	public void setAInd1(char ind1) {
		this.aInd1 = ind1;
	}
	public char getBInd1() {
		return bInd1;
	}
	public void setBInd1(char ind1) {
		this.bInd1 = ind1;
	}
	public char getAInd2() {
		return aInd2;
	}
	public void setAInd2(char ind2) {
		this.aInd2 = ind2;
	}
	public char getBInd2() {
		return bInd2;
	}
	public void setBInd2(char ind2) {
		this.bInd2 = ind2;
	}
	public String getAValue() {
		return aValue;
	}
	public void setAValue(String value) {
		this.aValue = value;
	}
	public String getBValue() {
		return bValue;
	}
	public void setBValue(String value) {
		this.bValue = value;
	}
	public char getTypeMat() {
		return typeMat;
	}
	public void setTypeMat(char typeMat) {
		this.typeMat = typeMat;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public static String getTypeDisplay(int action) {
		// Throws ArrayIndexOutOfBoundsException for an action outside 0 to 6.
		return TYPE[action];
	}
	
	public static String getTypeDisplayLong(int action) {
		return TYPE_LONG[action];
	}
	
	public static int getMaxCommandType() {
		return TYPE.length;
	}
	
	public int getOption() {
		return options;
	}
	
	public String getOptionDisplay() {
		String string = "";
		
		for(int i=0;i<OPTION.length;i++) {
			// 2^i turns the index into its flag, so i=0 gives 1, OPTION_MATCH_CASE. Names of set
			// options are joined with no separator.
			int option = (int)Math.pow(2, i);
			if (hasOption(option))
				string += OPTION[i];
		}
		
		return string;
	}
	
	public static String getOptionDisplayLong(int option) {
		// Takes the array index, not the flag: index 0 is OPTION_MATCH_CASE.
		return OPTION_LONG[option];
	}
	
	public boolean hasOption(int option) {
		// True only when every bit of option is set. OPTION_NONE therefore returns true for any
		// options, since x&0 is 0.
		if ((options&option) == option)
			return true;
		
		return false;
	}
	
	public void addOption(int option) {
		this.options = options|option;
	}
	
	public void removeOption(int option) {
		// XOR runs only after the check, so removing an unset flag cannot switch it on.
		if (hasOption(option))
			this.options = options^option;
	}
	
	public void clearOption() {
		this.options = OPTION_NONE;
	}
	
	public static int getMaxOption() {
		return OPTION.length;
	}
	
	public void clear() {
		// Resets content and options but keeps action, use and updateList.
		fieldname = "";
		aInd1 = ' ';
		aInd2 = ' ';
		aValue = "";
		bInd1 = ' ';
		bInd2 = ' ';
		bValue = "";
		position = 0;
		length = 0;
		typeMat = ' ';
		clearOption();
	}
	
	public void set(GCommand command) {
		// Copies every field except use.
		this.action = command.action;
		this.fieldname = command.fieldname;
		this.aInd1 = command.aInd1;
		this.aInd2 = command.aInd2;
		this.aValue = command.aValue;
		this.bInd1 = command.bInd1;
		this.bInd2 = command.bInd2;
		this.bValue = command.bValue;
		this.position = command.position;
		this.length = command.length;
		this.typeMat = command.typeMat;
		this.options = command.options;
		
		// A null source list makes this list null; otherwise the contents go into this command's
		// own list.
		if (command.updateList == null)
			updateList = null;
		else
		{
			if (updateList != null) updateList.clear();
			else updateList = new ArrayList<Integer>();
			
			updateList.addAll(command.updateList);
		}
	}
	
	public ArrayList<Integer> getUpdateList() {
		return updateList;
	}

	/**
	 * Add identifier of an update fixed field, ignoring duplicates.
	 * @param id Identifier to add.
	 */
	public void addUpdateList(Integer id) {
		// indexOf uses equals, so an id already present by value is skipped.
		if (updateList.indexOf(id) == -1)
			updateList.add(id);
	}
	
	@Override
	public int getMaxColumn() {
		return 3;
	}

	@Override
	public String getValue(int column) {
		switch(column)
        {
	        // Column 0 is the short type, 1 the toString summary and 2 the joined option names;
	        // any other column gives an empty string.
	        case 0: return getTypeDisplay(action);
	  	    case 1: return toString();
	        case 2: return getOptionDisplay();
        }
        return "";
	}

	@Override
	public boolean isChecked() {
		return false;
	}
	
	/**
	 * 0 -> execute from top to bottom.
	 * 1 -> execute FIXED first then execute VARIABLE after.
	 */
	public int getCommandOrder() {
		// FIXED and VARIABLE give 1; every other action gives 0.
		switch(getAction()) {
		case GCommand.TYPE_UPDATE_FIXED:
		case GCommand.TYPE_UPDATE_VARIABLE: return 1;
		}
		return 0;
	}
	
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		int action = getAction();
		
		// Bracketed form: INSERT on 245 with indicators '1',' ' and value abc gives [245](1#)abc,
		// and CHANGE appends -(b indicators)bValue.
		if (action < GCommand.TYPE_UPDATE_FIXED) {
			if (action == GCommand.TYPE_UPDATE_TAG008) {
				// With typeMat c, position 7, length 3 and values x and y, this gives [008]:c
				// 7{3}:x y.
				buff.append(new StringBuilder("[").append(fieldname).append("]").append(":").append(getTypeMat()).append(" ").append(getPosition()).append("{").append(getLength()).append("}:").append(getAValue()).append(" ").append(getBValue()).toString());
			} else {
				buff.append(new StringBuilder("[").append(fieldname).append("]").append(getIndicator('a')).append(getAValue()).toString());
				if (action == GCommand.TYPE_UPDATE_TAG)
					buff.append(new StringBuilder("-").append(getIndicator('b')).append(getBValue()).toString());
			}
		} else {
			// FIXED and VARIABLE print fieldname, aValue and bValue separated by spaces.
			buff.append(new StringBuilder(String.valueOf(fieldname)).append(" ").append(getAValue()).append(" ").append(getBValue()).toString());
		}
		
		return buff.toString();
	}
	
	private String getIndicator(char indSet) {
		String s = "";
		if (indSet == 'a')
			s = new StringBuilder().append(aInd1).append(aInd2).toString();
		else
			s = new StringBuilder().append(bInd1).append(bInd2).toString();
		// Blank indicators show as '#' so that both positions stay visible; ' ' and '2' give (#2).
		return new StringBuilder("(").append(s.replace(' ', '#')).append(")").toString();
	}
	
	/**
	 * @return true if action is update TAG008, update fixed or update variable command.
	 */
	public boolean isSimple() {
		// These three are the actions whose toString shows no indicator pairs.
		return (getAction() == GCommand.TYPE_UPDATE_TAG008
				|| getAction() == GCommand.TYPE_UPDATE_FIXED
				|| getAction() == GCommand.TYPE_UPDATE_VARIABLE) ? true
						: false;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	@Override
	public Color getBackground(int index) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	
	@Override
	public void setChecked(boolean isChecked) {}
}
