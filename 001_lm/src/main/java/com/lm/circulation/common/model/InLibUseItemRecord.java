/*
 * Adds an in-library use type code to an item record with a title, and shows it in a four-column
 * table of title, call number, accession and use type.
 */
package com.lm.circulation.common.model;

public class InLibUseItemRecord extends ItemTitleRecord
{
	
	private String inLibUseType;
	
	public InLibUseItemRecord() {
		
	}

	/**
	 * @return the in-library use type
	 */
	public String getInLibUseType() {
		return inLibUseType;
	}
	
	/**
	 * @param inLibUseType set
	 */
	public void setInLibUseType(String inLibUseType) {
		this.inLibUseType = inLibUseType;
	}

	public void set(InLibUseItemRecord rec){
		if(rec != null){
			set((ItemRecord)rec);
			setTitle(rec.getTitle());
			setFine(rec.getFine());
			setInLibUseType(rec.getInLibUseType());
		}
	}
	
	public Object clone() {
		ItemTitleRecord newRec = (ItemTitleRecord) super.clone();
		InLibUseItemRecord inLibRec = new InLibUseItemRecord();
		// newRec's static type is ItemTitleRecord, so this cannot call set(InLibUseItemRecord),
		// and the use type is copied on the next line instead.
		inLibRec.set(newRec);
		inLibRec.setInLibUseType(this.getInLibUseType());
		
		return inLibRec;
	}
	
	//from here,get methods for table filler
	public int getMaxColumn() {
		return 4;
	}

	public String getValue(int aCol)
	{
		switch (aCol)
		{
			case 0 : return get(getTitle());
			case 1 : return get(getCall_num());
			case 2 : return get(getAccession());
			case 3 :
				{
					// Codes i, p and s map to labels; any other code, including null, gives null.
					if("i".equals(inLibUseType)){
						return "In Library Reading";
					}
					else if("p".equals(inLibUseType)){
						return "Photocopy";
					}
					else if("s".equals(inLibUseType)){
						return "Used By Staff";
					}
					return null;
				}
			default : break;
			}
		return null;
	}
	//to here,get methods for table filler
	
}
