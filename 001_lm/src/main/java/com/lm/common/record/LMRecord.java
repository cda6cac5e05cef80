package com.lm.common.record;

/**
 * Interface for all types of records.
 */

public interface LMRecord
{
    
  /**
   * Char for record in 'DELETE' state
   */     
  public static final char REC_STATE_DELETE = 'd';
    
  /**
  * 
  * @return char, record type, 'b', 'a', 'i'...etc
  */
  public char getRecordType();
  
  /**
   * 
   * @return int, record id (recordid field in other applications)
   */
  public int getRecordId();
  
  /**
   * Set record id (recordid)
   * @param recordId
   */
  public void setRecordId(int recordId);

  /**
   * 
   * @return MarcField object if available, or null
   */
  public MarcField getMarcField();
  
  /**
   * 
   * @return FixedField object if available, or null
   */
  public FixedField getFixedField();
  
  /**
   * 
   * @return VarNonMARCField object if available, or null
   */    
  public VarNonMARCField getVarNonMARCField();
  
  /**
   * Replace MarcField object with the new object
   * @param newField
   */
  public void setMarcField(MarcField newField);
  
  /**
   * Replace FixedField field with the new object
   * @param newField
   */
  public void setFixedField(FixedField newField);
  
  /**
   * Replace VarNonMARCField field with the new object
   * @param newField
   */
  public void setVarNonMARCField(VarNonMARCField newField);
  
  /**
   * @return Object, a copy of the record object
   */
  public Object clone();
}
