/*
 * Holds one row of an OPAC display setting as plain mutable fields with getters and setters, used
 * both to fill the lists when loading and to supply insert parameters when saving.
 */
package com.lm.management.opacdisplay;

public class DisplayRecord {

	private int 		order 		= 0;
	/**
	 * Starts at -1, so a record built without setFieldId carries -1 rather than 0; on save, -1 is
	 * stored as given.
	 */
	private int 		fieldId 	= -1;
	
	private char 		fieldType;
	private char 		recordType;
	
	/**
	 * String fields default to empty rather than null, so a fresh record passes the null checks on
	 * save unchanged.
	 */
	private String 		fieldName	= "";
	private String 		tag			= "";
	private String 		subfieldList= "";
	private String 		index		= "";
	private String 		engDesc		= "";
	private String 		thaiDesc	= "";
	/**
	 * Holds the readable label, such as "All", not the one-letter code stored in the SHOW column.
	 */
	private String 		dspShow		= "";
	
	public DisplayRecord() 		   						{}
	
	public void		setOrder(int 	order)				{this.order 	= order;}
	public int		getOrder()							{return order;}
	public void 	setFieldId(int 	fieldId)			{this.fieldId 	= fieldId;}
	public int 		getfieldId()						{return fieldId;}
	public void  	setFieldType(char 	fieldType) 		{this.fieldType = fieldType;}
	public char  	getfieldType() 						{return fieldType;}
	public void  	setRecordType(char recordType) 		{this.recordType = recordType;}
	public char  	getRecordType() 					{return recordType;}
	public void		setFieldName(String fieldName)  	{this.fieldName = fieldName;}
	public String 	getFieldName()						{return fieldName;}
	public void 	setTag(String 	tag)				{this.tag 		= tag;}
	public String 	getTag() 							{return tag;}
	public void 	setsubfieldList(String subfieldList){this.subfieldList = subfieldList;}
	public String 	getSubfieldList() 					{return subfieldList;}
	public void 	setIndex(String index)				{this.index 	= index;}
	public String 	getIndex()			 				{return index;}	
	public void 	setEngDesc(String engDesc)			{this.engDesc	= engDesc;}
	public String 	getEngDesc()			 			{return engDesc;}
	public void 	setThaiDesc(String thaiDesc)		{this.thaiDesc	= thaiDesc;}
	public String 	getThaiDesc()			 			{return thaiDesc;}
	public void 	setDspShow(String dspType)			{this.dspShow	= dspType;}
	public String 	getDspShow()			 			{return dspShow;}
}
