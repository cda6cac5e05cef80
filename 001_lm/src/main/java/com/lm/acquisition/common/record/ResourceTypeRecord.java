/*
 * Holds one resource type: a numeric code, a publication type char, and English and Thai
 * descriptions, shown as a four-column table row. Column 1 turns the publication type char into a
 * readable label.
 */
package com.lm.acquisition.common.record;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class ResourceTypeRecord implements ITableFiller {
	//Field
	private int resTypeCode;
	private char pub_type;
	private String en_desc;
	private String th_desc;
	
	
	//Static Field
	public static final char PUBTYPE_MONOGRAPH = 'm';	
	public static final char PUBTYPE_SERIAL = 's';
	public static final char PUBTYPE_DATABASE = 'd';
	
	
	//Method
	public int getResTypeCode() {
		return resTypeCode;
	}
	public void setResTypeCode(int resTypeCode) {
		this.resTypeCode = resTypeCode;
	}
	public char getPub_type() {
		return pub_type;
	}
	public void setPub_type(char pub_type) {
		this.pub_type = pub_type;
	}
	public String getEn_desc() {
		return en_desc;
	}
	public void setEn_desc(String enDesc) {
		en_desc = enDesc;
	}
	public String getTh_desc() {
		return th_desc;
	}
	public void setTh_desc(String thDesc) {
		th_desc = thDesc;
	}
	
	
	@Override
	public String getValue(int column)
	{
		switch(column)
		{
		case 0:
			return String.valueOf(resTypeCode);		
		case 1:
			// 'm', 's' and 'd' map to labels, and 'e' shows -Error-. Any other char, including the
			// default of a field never set, shows -Empty-.
			if(pub_type==PUBTYPE_MONOGRAPH )
				return "Monograph";
			else if(pub_type==PUBTYPE_SERIAL)
				return "Serial";
			else if(pub_type==PUBTYPE_DATABASE)
				return "DB";
			else if(pub_type=='e')
				return "-Error-";	
			else
				return "-Empty-";
		case 2:
			return en_desc;
		case 3:
			return th_desc;
		// Columns past 3 return null.
		default:
			return null;
		}
	}
	@Override
	public boolean isChecked() {
		return false;
	}
	@Override
	public void setChecked(boolean isChecked) {
	}
	@Override
	public String toString() {
		StringBuffer buf =new StringBuffer();
		// Lists all four fields in brackets, for example [ResTypeCode:3 Pub_Type:m En_Desc:...
		// Th_Desc:...].
		buf.append("[ResTypeCode:"+getResTypeCode()+" Pub_Type:"+getPub_type()+" En_Desc:"+getEn_desc()+" Th_Desc:"+getTh_desc()+"]");
		return buf.toString();
	}
	@Override
	public int getMaxColumn() {
		return 4;
	}
	@Override
	public Color getBackground(int column) {
		return null;
	}
	@Override
	public Color[] getBackgrounds() {
		return null;
	}
}
