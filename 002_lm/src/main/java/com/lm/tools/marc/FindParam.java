/*
 * Collects column and value pairs for one record id in three parallel lists and turns them into
 * the SET list of an SQL UPDATE. parseControlTag should run before getUpdateSQL, because the
 * characters it keeps from the 006, 007 and 008 control fields feed the BIB_STATUS code.
 * getUpdateSQL appends that code whenever any pair was set. Values flagged for quoting are wrapped
 * in single quotes with embedded quotes doubled, and other values are written raw.
 */
package com.lm.tools.marc;

import java.util.ArrayList;

import org.marc4j.marc.ControlField;

class FindParam
{
	int id;
	/**
	 * fieldNames, fieldValues and fieldQuotes are parallel: index i of each describes the same
	 * column, and only setParam adds to them, which keeps their sizes equal.
	 */
	ArrayList<String> fieldNames;
	ArrayList<String> fieldValues;
	ArrayList<Boolean> fieldQuotes;
	/**
	 * These hold the first character of the 006 and 007 data and the character at position 28 of
	 * the 008 data. Each stays null until parseControlTag finds data long enough.
	 */
	String T006_00, T007_00, T008_28;

	final char	UNKNOWN		= 'u';

	public FindParam()
	{
		T006_00 = T007_00 = T008_28 = null;
		fieldNames = new ArrayList<String>();
		fieldValues = new ArrayList<String>();
		fieldQuotes = new ArrayList<Boolean>();
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public void parseControlTag(ControlField tag006, ControlField tag007, ControlField tag008)
	{
		if (tag006 != null && tag006.getData().length() > 0)
		{
			T006_00 = tag006.getData().substring(0, 1);
		}
		
		if (tag007 != null && tag007.getData().length() > 0)
		{
			T007_00 = tag007.getData().substring(0, 1);
		}
		
		// Position 28 needs a string of at least 29 characters, hence the greater-than-28 test.
		if (tag008 != null && tag008.getData().length() > 28)
		{
			T008_28 = tag008.getData().substring(28, 29);
		}

	}

	public void setParam(String name, String value, boolean useQuote)
	{
		fieldNames.add(name);
		fieldValues.add(value);
		fieldQuotes.add(useQuote);
	}

	public int getSize()
	{
		return fieldNames.size();
	}

	public String getName(int i)
	{
		// A negative index returns null instead of throwing, so getUpdateSQL can pass the -1 from
		// indexOf for an absent column and then test the result for null.
		if (i < 0)
		{
			return null;
		}
		return fieldNames.get(i);
	}

	public String getValue(int i)
	{
		if (i < 0)
		{
			return null;
		}
		return fieldValues.get(i);
	}

	public Boolean getQuote(int i)
	{
		if (i < 0)
		{
			return null;
		}
		return fieldQuotes.get(i);
	}

	public String getUpdateSQL()
	{
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < fieldNames.size(); i++)
		{
			if (getQuote(i))
				buff.append(getName(i) + "='" + quoteLiteral(getValue(i)) + "',");
			else
				buff.append(getName(i) + "=" + getValue(i) + ",");
		}
		// With no pairs, null is returned and no BIB_STATUS is added.
		if (buff.length() > 0)
		{
			// Derived on every call, so a second Extract writes the same line again.
			char BIB_STATUS = UNKNOWN;
			int indNote = fieldNames.indexOf("NOTE");
			int indMAT_TYPE = fieldNames.indexOf("MAT_TYPE");
			int indBIB_LVL = fieldNames.indexOf("BIB_LVL");

			String MAT_TYPE = this.getValue(indMAT_TYPE);
			String BIB_LVL = this.getValue(indBIB_LVL);

			// Derive the status from the location suffix, material type and control fields
			if (indNote != -1)
			{
				String locid = this.getValue(indNote);
				// Only six-character NOTE values are examined, and the characters from index 3 on
				// form the suffix. For example, abcpro gives 's' whatever the material type.
				// Branch order matters: a juv suffix wins over the BIB_LVL checks below.
				if (locid.length() == 6)
				{
					if (locid.substring(3).equals("pro"))
						BIB_STATUS = 's';
					else if (locid.substring(3).equals("the"))
						BIB_STATUS = 't';
					else if (MAT_TYPE != null && MAT_TYPE.equals("a") && locid.substring(3).equals("juv"))
						BIB_STATUS = 'j';
					else if (MAT_TYPE != null && MAT_TYPE.equals("a") && BIB_LVL != null && BIB_LVL.equals("m")
							&& locid.substring(3).equals("rsh"))
						BIB_STATUS = 'r';
					else if (MAT_TYPE != null && MAT_TYPE.equals("a") && BIB_LVL != null && BIB_LVL.equals("s"))
						BIB_STATUS = 'p';
					else if (MAT_TYPE != null && MAT_TYPE.equals("a") && BIB_LVL != null && BIB_LVL.equals("m"))
						BIB_STATUS = 'm';
					else if (MAT_TYPE != null && MAT_TYPE.equals("a") && BIB_LVL != null && BIB_LVL.equals("i"))
						BIB_STATUS = '@';
					else if (MAT_TYPE != null && MAT_TYPE.equals("a") && BIB_LVL != null && BIB_LVL.equals("b"))
						BIB_STATUS = 'a';
					else if (MAT_TYPE != null && MAT_TYPE.equals("g") && BIB_LVL != null && BIB_LVL.equals("g") && T006_00 != null	&& T006_00.equals("g") && T007_00 != null && T007_00.equals("v"))
						BIB_STATUS = 'v';
				}
			}
			else
			{
				// Without a NOTE column the status comes from the control fields alone, with a 006
				// value of m taking precedence over an f at 008 position 28.
				if(T006_00 != null && T006_00.equals("m"))
					BIB_STATUS = 'c';
				else if(T008_28 != null && T008_28.equals("f"))
					BIB_STATUS = 'b';
			}
			buff.append("BIB_STATUS='" + BIB_STATUS + "',");
			// Drops the trailing comma. For example, TITLE quoted as O'Neil and YEAR unquoted as
			// 1999, with no NOTE and no control fields, give
			// TITLE='O''Neil',YEAR=1999,BIB_STATUS='u'.
			return buff.substring(0, buff.length() - 1);
		}
		return null;
	}

	private static String quoteLiteral(String value)
	{
		if (value == null)
		{
			return null;
		}
		// Doubles each single quote, which is how SQL escapes a quote inside a quoted literal.
		return value.replace("'", "''");
	}

	@Override
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		// Produces the id, an underscore, then (name,value) groups each followed by a space, for
		// example 7_(TITLE,x) (YEAR,1999). Quote flags are not shown.
		buff.append(id);
		buff.append('_');
		for (int i = 0; i < fieldNames.size(); i++)
		{
			buff.append('(' + fieldNames.get(i) + ',' + fieldValues.get(i) + ") ");
		}
		return buff.toString();
	}
}
