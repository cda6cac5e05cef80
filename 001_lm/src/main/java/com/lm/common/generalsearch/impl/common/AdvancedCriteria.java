package com.lm.common.generalsearch.impl.common;

import com.lm.common.generalsearch.IAdvancedCriteria;
import com.lm.common.generalsearch.IDataLookUp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * The advanced criteria is one component in the abstract data structure of the search representation for the 
 * general search. 
 * An advanced criteria contains a valid record type of search criteria condition (what criteria to use to look into the
 * db), search operator(AND, OR, nothing), the associated record type for the search ( for the multiple record type
 * entry point), search field (the zindex type or marc field), criteria condition (the condition between the search 
 * field and the value fields), and the value fields for the condition.
 * This class also provides individual accessors for the condition, operator, and value fields
 * and constructor which takes a string that specifies the above information in a properly form returned from toString().
 * In addition there is a checker for the validity of the criteria.
 * The class adheres to the specs defined in {@link IAdvancedCriteria}
 * 
 */
public class AdvancedCriteria implements IAdvancedCriteria {
  // record type refers to those used in InnoPAC such as b, c, i ,j, p ... (a single record type)
  private char recType;
  
  // These fields are data searchInRecType from left to right as shown in the advanced search dialog 
  private String operator = "";
  private char searchInRecType;
  private String searchField = "";
  private String condition = "";
  private String value1 = "";
  private String value2 = "";
  
  // initialize the data look up module to do look up
  static IDataLookUp dlu = DataLookUp.createDataLookUp();
  
  /**
   * Constructor is private, please use createAdvancedCriteria instead
   */
  private AdvancedCriteria(){}
  
  /**
   * Create an advanced criteria with only record type
   * @param recType
   */
  public static AdvancedCriteria createAdvancedCriteria(char recType){
    // Returns null on an invalid record type, reporting only to stderr. recType is not lowercased
    // here, unlike in parseAdvancedCriteria.
    AdvancedCriteria adv = new AdvancedCriteria();
    
    if (!dlu.isValidRecordType(recType)){
      System.err.println("ERROR: cannot create advanced criteria (invalid record type).");
      return null;
    }
    adv.recType = recType;
    return adv;
  }
  
  /**
   * 
   * Factory to create advanced criteria from the specified parameters
   * @param recType The valid record type of this record
   * @param operator Search operator - AND, OR, ""
   * @param searchInRecType The associated record type for the search
   * @param searchField The search field (zindex type or marc field)
   * @param condition (The condition between the search field and the 2 value fields)
   * @param value1  The first value used in the condition
   * @param value2  The second value field (used when it is search by between or not within)
   * 
   * @return AdvancedCriteria object
   */
  public static AdvancedCriteria createAdvancedCriteria(char recType, String operator, char searchInRecType, String searchField, String condition, String value1, String value2){
    AdvancedCriteria adv = new AdvancedCriteria();
    
    if (!dlu.isValidRecordType(recType)){
      System.err.println("ERROR: cannot create advanced criteria (invalid record type).");
      return null;
    }
    adv.recType = recType;
    // Order matters. setSearchField checks against searchInRecType, and setCondition looks up
    // conditions by searchInRecType and searchField, so each must be set before the next. Any
    // rejection returns null.
    if( !adv.setOperator(operator)) return null;
    if( !adv.setSearchInRecType(searchInRecType)) return null;
    if( !adv.setSearchField(searchField)) return null;
    if( !adv.setCondition(condition)) return null;
    // Values are never rejected; null becomes "".
    adv.setValue1(value1);
    adv.setValue2(value2);
    return adv;
  }
  
  /**
   * 
   * Factory to create advanced criteria from the specified expression
   * @param recType The valid record type of this record
   * @param searchExpression The search expression in the IAdvancedCriteria.toString() form
   * @return AdvancedCriteria object
   * @see IAdvancedCriteria
   */  
  public static AdvancedCriteria createAdvancedCriteria(char recType, String searchExpression){
    AdvancedCriteria adv = new AdvancedCriteria();
    
    // use parseAdvancedCriteria to parse it
    if( adv.parseAdvancedCriteria(recType, searchExpression))
      return adv;
    else 
      return null;    
  }
  //*****************************************************************//
  //        ACCESSORS FOR THE INTERNAL REPRESENTATION
  //*****************************************************************//
  /*
   * (non-Javadoc)
   * @see IAdvancedCriteria#getRecordType()
   */
  public char getRecordType() {
    return recType;
  }
  
  /*
   * (non-Javadoc)
   * @see IAdvancedCriteria#getCondition()
   */
  public String getCondition() {
    return condition;
  }

  /*
   * (non-Javadoc)
   * @see IAdvancedCriteria#getSearchInRecordType()
   */
  public char getSearchInRecordType() {
    return searchInRecType;
  }

  /*
   * (non-Javadoc)
   * @see IAdvancedCriteria#getSearchField()
   */
  public String getSearchField() {
    return searchField;
  }

  /*
   * (non-Javadoc)
   * @see IAdvancedCriteria#getSearchOperator()
   */
  public String getSearchOperator() {
    return operator;
  }

  /*
   * (non-Javadoc)
   * @see IAdvancedCriteria#getSearchValue1()
   */
  public String getSearchValue1() {
    return value1;
  }

  /*
   * (non-Javadoc)
   * @see IAdvancedCriteria#getSearchValue2()
   */
  public String getSearchValue2() {
    return value2;
  }
  //*****************************************************************//
  //        generic accessors to get field content
  //*****************************************************************//
  /* (non-Javadoc)
   * @see IAdvancedCriteria#toString()
   */
  public String toString(){
    
    // The data type is not stored. It is looked up on each call, and parseAdvancedCriteria
    // discards it.
    char dataType = dlu.getDataType(recType, searchField);
    
    return "[" +
           "operator:\""+ operator + "\"" +
           " type:\"" + searchInRecType+""+"\"" +
           " field:\""+ searchField + "\"" +
           " datatype:\""+ dataType + "\"" +
           " condition:\"" + condition + "\"" +
           " value1:\"" + value1 + "\"" +
           " value2:\"" + value2 + "\"]";
  }
  
  /* (non-Javadoc)
   * @see IAdvancedCriteria#parseAdvancedCriteria(char, java.lang.String)
   */
  public boolean parseAdvancedCriteria(char recType, String advExpression){
    
    // recType is stored before the format check, so a failed parse still replaces the record type.
    recType = Character.toLowerCase(recType);
    
    // check for invalid record type
    if (!dlu.isValidRecordType(recType)){
      System.err.println("ERROR: cannot create advanced criteria (invalid record type).");
      return false;
    }
    this.recType = recType;
    
    // check the overall format of the expression
    if(!advExpression.matches("\\[? *operator:\".*\" *type:\".*\" *field:\".*\" *datatype:\".*\" *condition:\".*\" *value1:\".*\" *value2:\".*\" *\\]?") ){
      System.err.println("ERROR: invalid advanced criteria.");
      return false;
    }
    // clean up the brackets and use the value2 as the base to parse the expression
    advExpression = advExpression.replaceAll("^\\[ *|\\] *$","").trim();
    // Parsing runs from the last key backwards. The greedy ".*" would otherwise run to the last
    // quote in the string. Cutting the text at each match start leaves the previous key last. For
    // example, once value2:"" is cut from 'operator:"AND" ... value1:"cat" value2:""',
    // value1:"cat" ends the remaining text.
    Matcher matcher = Pattern.compile("value2:\".*\"").matcher(advExpression);
    // The result of find() is not checked, because the format match above guarantees every key is
    // present.
    matcher.find();
    // All double quotes inside a value are removed, not just the surrounding ones, and the value
    // is trimmed.
    value2 = matcher.group().replaceFirst("value2:","").replaceAll("\"","").trim();
    advExpression = advExpression.substring(0,matcher.start());
    
    // value1 next
    matcher = Pattern.compile("value1:\".*\"").matcher(advExpression);
    matcher.find();
    value1  = matcher.group().replaceFirst("value1:","").replaceAll("\"","").trim();
    advExpression = advExpression.substring(0,matcher.start());

    // condition 3rd
    matcher = Pattern.compile("condition:\".*\"").matcher(advExpression);
    matcher.find();
    condition  = matcher.group().replaceFirst("condition:","").replaceAll("\"","").trim();
    advExpression = advExpression.substring(0,matcher.start());

    // data type skip
    matcher = Pattern.compile("datatype:\".*\"").matcher(advExpression);
    matcher.find();
    advExpression = advExpression.substring(0,matcher.start());
    
    // field 4
    matcher = Pattern.compile("field:\".*\"").matcher(advExpression);
    matcher.find();
    // Uppercased to match how setSearchField stores fields. Values parsed here bypass the setters'
    // lookup checks.
    searchField = matcher.group().replaceFirst("field:","").replaceAll("\"","").trim().toUpperCase();
    advExpression = advExpression.substring(0,matcher.start());

    // search in record type 5
    matcher = Pattern.compile("type:\".*\"").matcher(advExpression);
    matcher.find();
    // Only the first character is kept. An empty type value is rejected.
    String type = matcher.group().replaceFirst("type:","").replaceAll("\"","").trim();
    if (type.length() == 0) return false;
    searchInRecType = type.charAt(0);
    advExpression = advExpression.substring(0,matcher.start());

    // operator 6
    matcher = Pattern.compile("operator:\".*\"").matcher(advExpression);
    matcher.find();
    operator = matcher.group().replaceFirst("operator:","").replaceAll("\"","").trim();
    advExpression = advExpression.substring(0,matcher.start());
    
    // return true if nothing bad happens
    return true;
  }
  
  //*****************************************************************//
  //        SETTERS AND GETTERS
  //*****************************************************************//
  /** 
   * Set the operator if it is a valid operator such as AND or OR.
   *@return true or false 
   */
  public boolean setOperator(String operator){
    // null is rejected, "" clears the operator, and AND/OR are matched case-insensitively and
    // stored uppercase.
    if(operator != null){
      if(operator.equals("")){
        this.operator = "";
        return true;
      }else if(operator.equalsIgnoreCase("AND")){
        this.operator = "AND";
      }else if(operator.equalsIgnoreCase("OR")){
        this.operator = "OR";
      }else if( operator.equalsIgnoreCase("") ){
        this.operator = "";
      }else{
        return false;
      }
      return true;
    }
    return false;
  }
  
  /**
   * Set the searchInRecType if the record type passed in is associated with the current 
   * record type
   */
  public boolean setSearchInRecType(char searchInRecType){
    searchInRecType = Character.toLowerCase(searchInRecType);    
    // recType must already be set. 'z' is accepted whatever recType is.
    if( (dlu.isValidAssociatedRecordType(recType, searchInRecType)) || ( searchInRecType=='z') ){// 'z' is always accepted
        this.searchInRecType = searchInRecType;
        return true;
    }
    return false;
  }

  /**
   * Set the search field (z indext type or marc field) if it is valid for the given search types
   */
  public boolean setSearchField(String searchField){
    // null is rejected; an empty string clears the field without any lookup.
    if(searchField == null){
      return false;
    }
    else if(searchField.equals("")){
      this.searchField = "";
      return true;
    }
    searchField = searchField.trim().toUpperCase();
    // For 'z' the field must exactly equal one of the Z39.50 index types for recType. Otherwise it
    // must be a valid field or MARC tag for searchInRecType.
    if ( searchInRecType == 'z' ) {
      String[] allZ39Field = dlu.getAvailableZ3950IndexType(recType);
      int i=0;
      for (i=0;i<allZ39Field.length;i++)
        if ( allZ39Field[i].equals(searchField ))
          break;
      // i equals the array length only when no entry matched.
      if ( i < allZ39Field.length ) 
        { this.searchField = searchField; return true; }    
    } else {
      String tag = searchField.trim().toUpperCase();
      if( dlu.isValidRecFieldOrRecMarcTag(searchInRecType, tag.trim().toUpperCase())) {
        this.searchField = tag.trim().toUpperCase();      
        return true;
      }      
    }     
    // A rejected field leaves the previous value in place.
    return false;
  }

  /**
   * Set the condition (represent the comparison to make between the search value and the field
   */
  public boolean setCondition(String condition){
    
    // An empty condition is accepted without lookup. A null condition throws NullPointerException
    // here.
    if (searchField != null && condition.equals("")){
      this.condition = "";
      return true;
    }
    String availableCondition[] = dlu.getAvailableCondition(searchInRecType, searchField);
    // With no conditions available for this type and field, every condition is rejected.
    if( availableCondition == null || availableCondition.length == 0){
      return false;
    }
    boolean passCheck = false;
    for (int i =0; i < availableCondition.length; i ++){
      if(condition.equalsIgnoreCase(availableCondition[i]))
        passCheck = true;
    }
    if (passCheck){
      // Stored lowercase; isValid compares conditions case-insensitively.
      this.condition = condition.toLowerCase();
      return true;
    }else
      return false;
    
  }

  /**
   * Set value 1
   * No value test could be done here 
   */
  public void setValue1(String value1){
    if( value1 != null)
      this.value1 = value1;
    else
      this.value1 = "";
  }

  /**
   * Set value 2
   * no value test could be done here 
   */
  public void setValue2(String value2){
    if (value2 != null)
      this.value2 = value2;
    else
      this.value2 = "";
  }

  /**
   * Test for validity in the record type/search record type/search field/condition/value1
   * For 'between' type of operation and the 'not within' type, have to have the value2 field in place 
   */
  public boolean isValid(){
    boolean valid = true;
    // A zero char means the type was never set. Criteria from the one-argument factory have no
    // searchInRecType and so are invalid.
    valid = (recType > 0) ? valid : false;
    valid = (searchInRecType > 0) ? valid : false;
    // Whitespace-only strings count as empty.
    valid = (searchField != null && !searchField.trim().equals("")) ? valid : false;
    valid = (condition != null && !condition.trim().equals("")) ? valid : false;
    valid = (value1 != null && !value1.trim().equals("")) ? valid : false;
    // value2 is required only for "between" and "not within".
    if (valid && (condition.trim().equalsIgnoreCase("BETWEEN") || condition.trim().equalsIgnoreCase("NOT WITHIN")))
      valid = (value2 != null && !value2.trim().equals("")) ? valid : false;
    return valid;
  }
}
