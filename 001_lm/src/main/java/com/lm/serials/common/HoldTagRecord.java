/*
 * Holds one tag line of a holdings record: an id, a tag, an order, a position, two
 * single-character indicators and the data text. The constructor sets the numbers to -1, the text
 * fields to empty strings and the indicators to spaces. set copies all seven fields, clone builds
 * a new record through set, and equals compares the same seven fields.
 */
package com.lm.serials.common;

public class HoldTagRecord
{
    private int holdid;
    private String tag;
    private int order;
    private String position;
    private char ind1;
    private char ind2;
    private String data;

    public HoldTagRecord()
    {
        holdid = -1;
        tag = "";
        order = -1;
        position = "";
        ind1 = ' ';
        ind2 = ' ';
        data = "";
    }

    public int getHoldid()
    {
        return holdid;
    }

    public void setHoldid(int holdid)
    {
        this.holdid = holdid;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public String getPosition()
    {
        return position;
    }

    public void setPosition(String position)
    {
        this.position = position;
    }

    public char getInd1()
    {
        return ind1;
    }

    public void setInd1(char ind1)
    {
        this.ind1 = ind1;
    }

    public char getInd2()
    {
        return ind2;
    }

    public void setInd2(char ind2)
    {
        this.ind2 = ind2;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public void set(HoldTagRecord holdTagRecord)
    {

        setHoldid(holdTagRecord.holdid);
        setTag(holdTagRecord.tag);
        setOrder(holdTagRecord.order);
        setPosition(holdTagRecord.position);
        setInd1(holdTagRecord.ind1);
        setInd2(holdTagRecord.ind2);
        setData(holdTagRecord.data);
    }

    /**
     * The data value is printed after the label "Date:", so text that reads this output must look
     * for that label.
     */
    public String toString()
    {
        return "HoldId:"+getHoldid()
               +", Tag:"+getTag()
               +", Order:"+getOrder()
               +",Position:"+getPosition()
               +", Ind1:"+getInd1()
               +", Ind2:"+getInd2()
               +", Date:"+getData();
    }

    public HoldTagRecord clone()
    {
        HoldTagRecord newHoldTagRecord = new HoldTagRecord();
        newHoldTagRecord.set(this);
        return newHoldTagRecord;
    }
    
    /**
     * Text fields are compared with String.equals, so tag, position and data must not be null on
     * this record; a null on the other record only yields false.
     */
    @Override
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		if(obj instanceof HoldTagRecord){
			HoldTagRecord out = (HoldTagRecord)obj;
			if(this.holdid != out.holdid){
				return false;
			}
			if(!this.tag.equals(out.tag)){
				return false;
			}
			if(this.order != out.order){
				return false;
			}
			if(!this.position.equals(out.position)){
				return false;
			}
			if(this.ind1 != out.ind1){
				return false;
			}
			if(this.ind2 != out.ind2){
				return false;
			}
			if(!this.data.equals(out.data)){
				return false;
			}
			
			return true;
		}
		return false;
	}
}
