package com.lm.common.record;

import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.recordmanager.LMComparator;
import com.lm.common.recordmanager.RecordOperator;

import java.util.ArrayList;
import java.util.List;

import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Leader;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

/**
 * Wrapper Marc java package 
 */
public class MarcField {
  
  private MarcFactory fac=MarcFactory.newInstance();
  private Record record;
  private char recType;
  /**
   * One counter per tag, added when the tag is first seen. It gives each new field of that tag its
   * position, which is stored inside the field id.
   */
  private ArrayList tagCounterList;

  public MarcField(char recordType) {
    this.recType=recordType;
	// 24 placeholder characters, the length of a MARC leader, until setLeader replaces it.
	record = fac.newRecord(fac.newLeader("########################")); //new leader
	tagCounterList = new ArrayList();
  }
  
  public void setLeader(Leader ld) {
    record.setLeader(ld);
  }
  
  public Leader getLeader() {
    return record.getLeader();
  }
  
  public Record getRecord() {
    return record;
  }

  public char getRecordType() {
    return recType;
  }
  
  /****************************************************
   * Add one control field into the MarcRecord
   * 
   ****************************************************/
  public boolean addMarcCtrlTag(String tag, String data) {
    // Control fields are tags 001 to 009 only. A tag that is not numeric throws
    // NumberFormatException.
    if( Integer.parseInt(tag)>9 ) return false;
    ControlField field = fac.newControlField();
    field.setTag(tag);
    field.setData(data);
    return addMarcCtrlTag(field,0);
  }
  
  public boolean addMarcCtrlTag(String tag, String data, int groupNumberOfTemplate) {
    if( Integer.parseInt(tag)>9 ) return false;
    ControlField field = fac.newControlField();
    field.setTag(tag);
    field.setData(data);
    return addMarcCtrlTag(field,groupNumberOfTemplate);
  }
  
  /**
   * @param field, ControlField
   * Add one control field into the MarcRecord
   */
  public boolean addMarcCtrlTag(ControlField field) {
	return addMarcCtrlTag(field,0);  
  }
  
  /**
   * @param field, ControlField
   * @param groupNumberOfTemplate, group number which appears in tag's id
   * Add one control field into the MarcRecord
   */
  public boolean addMarcCtrlTag(ControlField field, int groupNumberOfTemplate) {
    /**
     * Id of the field keeps the order of the fields:<br>
     * "1", group number of template (2 digits, pad ZERO),
     * count of this tag (2 digits, pad ZERO), tag name
     */
    field.setId(null);
    for(int i=0;i<tagCounterList.size();i++) {
      TagCounterForOrder temp=(TagCounterForOrder)tagCounterList.get(i);
      if( temp.isThisTag(field.getTag()) ) {
        // Id digits are "1", the group in two digits, the position in two digits, then the tag.
        // For example, group 3, position 1 and tag 245 give 10301245. The leading "1" keeps the
        // zeros of the group when the text becomes a Long. clone and setTagOrder read fixed
        // positions, so group and position must stay within two digits.
        field.setId(new Long(new StringBuilder("1").append(StringOperator.fillFront('0',String.valueOf(groupNumberOfTemplate),2)).append(StringOperator.fillFront('0',String.valueOf(temp.getAndIncrementCounter()),2)).append(field.getTag()).toString()));
        break;
      }
    }
    // No counter exists for this tag yet, so one is started and remembered.
    if( field.getId()==null ) {
      TagCounterForOrder tagCounter = new TagCounterForOrder(field.getTag());
      field.setId(new Long(new StringBuilder("1").append(StringOperator.fillFront('0',String.valueOf(groupNumberOfTemplate),2)).append(StringOperator.fillFront('0',String.valueOf(tagCounter.getAndIncrementCounter()),2)).append(field.getTag()).toString()));
      tagCounterList.add(tagCounter);
    }
	
	record.addVariableField(field);
	return true;
  }
  
  /**
   * Add data field into the MarcRecord
   */
  public boolean addMarcDataTag(String tag, char[] subfieldCode, String[] subfieldData, char ind1, char ind2) {
	return addMarcDataTag(tag, subfieldCode, subfieldData, ind1, ind2, 0);  
  }
  
  /**
   * @param groupNumberOfTemplate, group number which appears in tag's id
   * Add data field into the MarcRecord
   */
  public boolean addMarcDataTag(String tag, char[] subfieldCode, String[] subfieldData, char ind1, char ind2, int groupNumberOfTemplate) {
    // Codes and data must pair up one to one, and data fields need tag 010 or above.
    if( subfieldCode.length!=subfieldData.length ) return false;
    if( Integer.parseInt(tag)<10 ) return false;
    DataField df = fac.newDataField();
    
    // Subfields are kept in array order.
    for( int i=0; i<subfieldCode.length; i++ ) {
      Subfield sf = fac.newSubfield();
      sf.setCode(subfieldCode[i]);
      sf.setData(subfieldData[i]);
      df.addSubfield(sf);
    }
    df.setTag(tag);
    df.setIndicator1(ind1);
    df.setIndicator2(ind2);

	return addMarcDataTag(df,groupNumberOfTemplate);
  }
  
  /**
   * @param dField, data field
   * Add data field into the MarcRecord
   */
  public boolean addMarcDataTag(DataField dField) {
	return addMarcDataTag(dField,0);  
  }
  
  /**
   * @param dField, data field
   * @param groupNumberOfTemplate, group number which appears in tag's id
   * Add data field into the MarcRecord
   */
  public boolean addMarcDataTag(DataField dField, int groupNumberOfTemplate) {
    dField.setId(null);
    for(int i=0;i<tagCounterList.size();i++) {
      TagCounterForOrder temp=(TagCounterForOrder)tagCounterList.get(i);
      if( temp.isThisTag(dField.getTag()) ) {
        dField.setId(new Long(new StringBuilder("1").append(StringOperator.fillFront('0',String.valueOf(groupNumberOfTemplate),2)).append(StringOperator.fillFront('0',String.valueOf(temp.getAndIncrementCounter()),2)).append(dField.getTag()).toString()));
        break;
      }
    }
    if( dField.getId()==null ) {
      TagCounterForOrder tagCounter = new TagCounterForOrder(dField.getTag());
      dField.setId(new Long(new StringBuilder("1").append(StringOperator.fillFront('0',String.valueOf(groupNumberOfTemplate),2)).append(StringOperator.fillFront('0',String.valueOf(tagCounter.getAndIncrementCounter()),2)).append(dField.getTag()).toString()));
      tagCounterList.add(tagCounter);
    }
	
	record.addVariableField(dField);
	return true;
  }
  
  public String toString() {
    StringBuffer buff = new StringBuffer();
    buff.append(":/_M-Field\n");
    buff.append(this.record);
    return buff.toString();
  }
  
  /*************************************************
   * Remove the first field equal to marcTag, or the second one if isSame is set,
   * and shift the order of the following fields of the same tag
   ************************************************/
  public boolean removeMarcTag(VariableField marcTag, boolean isSame) {
    if( marcTag!=null ) {
      List list=record.getVariableFields(marcTag.getTag());
      if( list!=null ) {
        int firstMatch=-1, zeroMatch=-1;
        for(int i=0;i<list.size();i++) {
          VariableField vf = (VariableField)list.get(i);
          if( isSame ) {
            if( LMComparator.equalsVariableFieldNoOrder(marcTag,vf,false,false) ) { //exactly the same even with subfield id
              if( zeroMatch>-1 ) { //need to remove
                firstMatch=i;
                break;
              }
              else
                zeroMatch=i;
            }
          }
          else {
            if( LMComparator.equalsVariableFieldNoOrder(marcTag,vf,false,false) ) {
              firstMatch=i;
              break;
            }
          }
        }
        if( firstMatch>-1 ) {
          VariableField vf = (VariableField)list.get(firstMatch);
          // Fields of this tag after the removed one move down one position, keeping positions
          // contiguous. For example, positions 0, 1 and 2 with 1 removed leave 0 and 1.
          int matchedOrder=RecordOperator.getTagOrder(vf.getId());
          record.removeVariableField(vf);
   	      list.remove(firstMatch);
   	      for(int i=0;i<list.size();i++) {
   	        vf = (VariableField)list.get(i);
   	        int order=RecordOperator.getTagOrder(vf.getId());
   	        if( order>matchedOrder ) setTagOrder(vf,order-1);
   	      }

	      //reduce the count in the incrementor for later added fields
   	      for(int i=0;i<tagCounterList.size();i++) {
   	        TagCounterForOrder temp = (TagCounterForOrder)tagCounterList.get(i);
   	        if( temp.isThisTag(vf.getTag()) ) { //this tag exists
   	          temp.getAndDecrementCounter(); //reduce one
   	          break;
   	        }
   	      }
		  return true;
        }
        else return false;
      }
  }
  return false;
  }

  //Expensive operation
  public Object clone() {
    MarcField newMarcField = new MarcField(recType);
    List ctl = record.getControlFields();
    for(int i=0;i<ctl.size();i++) {
      ControlField cf = (ControlField)ctl.get(i);
      ControlField newCf = fac.newControlField(new String(cf.getTag()),new String(cf.getData()));
      if( cf.getId()!=null )
        newMarcField.addMarcCtrlTag(newCf,Integer.parseInt(cf.getId().toString().substring(1,3)));
      else
        newMarcField.addMarcCtrlTag(newCf);
    }
    List dtl = record.getDataFields();
    for(int i=0;i<dtl.size();i++) {
      DataField df = (DataField)dtl.get(i);
      DataField newDf = fac.newDataField(new String(df.getTag()),df.getIndicator1(),df.getIndicator2());
      List subList = df.getSubfields();
      for(int j=0;j<subList.size();j++) {
        Subfield sf = (Subfield)subList.get(j);
        Subfield newSf = fac.newSubfield(sf.getCode(),new String(sf.getData()));
        if( sf.getId()!=null )
          newSf.setId(new Long(sf.getId().longValue()));
        newDf.addSubfield(newSf);
      }
      if( df.getId()!=null )
        newMarcField.addMarcDataTag(newDf,Integer.parseInt(df.getId().toString().substring(1,3)));
      else
        newMarcField.addMarcDataTag(newDf);
    }
    
    //set leader
    newMarcField.setLeader(fac.newLeader(new String(this.getLeader().toString())));
    //copy id and type of the record
    if( record.getId()!=null )
    	newMarcField.getRecord().setId(new Long(record.getId().longValue()));
    if( record.getType()!=null )
    	newMarcField.getRecord().setType(new String(record.getType()));
    
    return newMarcField;
  }

  /**
   * Replace the tag order digits in the id of the field
   */ 
  private void setTagOrder(VariableField vf, int newOrder) {
    String value=String.valueOf(vf.getId());
    // Only digits 3 to 4, the position, change. For example, 10301245 with position 0 becomes
    // "103" + "00" + "245" = 10300245.
    value=new StringBuilder(value.substring(0,3)).append(StringOperator.fillNumberZero(String.valueOf(newOrder),2)).append(value.substring(5)).toString();
    vf.setId(new Long(value));
  }
}
