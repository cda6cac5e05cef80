package com.lm.common.generalsearch.impl;

import com.lm.common.generalsearch.IDataLookUp;
import com.lm.common.generalsearch.IGeneralSearchConfig;
import com.lm.common.generalsearch.data.ConfigData;
import com.lm.common.generalsearch.data.IndexType;
import com.lm.common.generalsearch.data.ParseGeneralSearchConfig;
import com.lm.common.generalsearch.data.RecordType;
import com.lm.common.generalsearch.data.Z3950Server;
import com.lm.common.generalsearch.impl.common.DataLookUp;

import java.util.LinkedList;
import java.util.List;

/**
 * General search configuration wrapper. Use for query what's available search option from table STRATEGY, RECORD_TYPE, 
 * INDEX_TYPE, RECORD_FIELD, Z39CONNECTION and MARC_TAG.
 * </p>
 *  A wrapper of {@link ConfigData} .
 * @see ConfigData
 */
public class GeneralSearchConfig implements IGeneralSearchConfig {
  
  /**
   * cfgData holds what the config file enables; allData holds what the lookup tables define. Most
   * queries here check cfgData first and only then ask allData.
   */
  private ConfigData cfgData;
  private IDataLookUp allData;
  private String configFile;
  
  /**
   * Creates a new instance of GeneralSearchConfiguration.
   *
   * @param fileName the name of the file use to configure.
   */
  public GeneralSearchConfig(String fileName) {
    // The lookup is built once per instance. configure only re-parses the file, so calling it
    // again replaces cfgData and configFile but keeps the same allData.
    allData = DataLookUp.createDataLookUp();
    configure(fileName);
  }

  /**
   * Replaces the parsed settings in place. Every later call on this object sees the new file's
   * record types and strategies.
   */
  public void configure(String fileName) {
    cfgData = ParseGeneralSearchConfig.parse(fileName);
    configFile = fileName;
  }
  
  
  public boolean getEnableSearchButton() {
    return cfgData.isEnableSearchButton();
  }
  
  public boolean getEnableAdvancedButton() {
    return cfgData.isEnableAdvancedButton();
  }
  
  public boolean getEnableSplashScreen() {
    return cfgData.isEnableShowSplashScreen();
  }
  
  public char getStartup_RecordType() {
    return cfgData.getDefaultRecordType();
  }
  
  public String getStartup_Strategy() {
    return cfgData.getDefaultStrategy();
  }
  
  public String getStartup_IndexType() {
    return cfgData.getDefaultIndexType();
  }
  
  public boolean getStartup_AdvancedViewMode() {
    return cfgData.isDefaultStartUpAdvancedViewMode();
  }
  
  public String getConfigFileName() {
    return configFile;
  }

  /**
   * Get associated record type long name.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item)
   * 
   * @return String value of associated long name.
   */
  public String getRecordTypeFullName(char recordType) {
    // Lower-cased so 'B' and 'b' are treated alike in both checks and in the lookup call.
    recordType = Character.toLowerCase(recordType);
    // A record type must be enabled in the file and also known to the lookup. Failing either check
    // gives null, not an exception.
    if (cfgData.getRecordTypeAvailable().contains(new Character(recordType)) == false) {
      return null;
    }
    if (allData.isValidRecordType(recordType) == false) {
      return null;
    }
    return allData.getRecordTypeFullName(recordType);
  }

  /**
   * Get all record type available in table RECORD_TYPE.
   *
   * @return character array contains all available record type.
   */
  public char[] getAvailableRecordType() {
    // Order follows the iteration order of the configured collection. Each element must be a
    // Character, or the cast throws ClassCastException.
    Object[] recTypeArr = cfgData.getRecordTypeAvailable().toArray();
    char[] recTypeChar = new char[recTypeArr.length];
    for (int i=0; i<recTypeArr.length; i++) {
      recTypeChar[i] = ((Character) recTypeArr[i]).charValue();
    }
    return recTypeChar;
  }
  
  /**
   * Get all associated strategy available in table STRATEGY.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item)
   *
   * @return Array contains all available strategy.
   */
  public String[] getAvailableStrategy(char recordType) {
    recordType = Character.toLowerCase(recordType);
    if (isValidRecordType(recordType) == false) {
      return null;
    }
    
    // Copied into a new list so that removing Z3950 below leaves the configured collection
    // untouched.
    List allConfigStrategy = new LinkedList();
    allConfigStrategy.addAll(cfgData.getStrategyAvailable());
    // Only Z3950 is cross-checked against the lookup for this record type. Every other configured
    // strategy is returned as listed in the file.
    if (allConfigStrategy.contains("Z3950") == true) {
      if (allData.isValidStrategy(recordType, "Z3950") == false) {
        allConfigStrategy.remove("Z3950");
      }
    }
    
    // Order follows the configured collection, minus Z3950 when it was dropped.
    String[] strategyArr = new String[allConfigStrategy.size()];
    for (int i = 0; i < strategyArr.length; i++) {
      strategyArr[i] = (String) ((LinkedList) allConfigStrategy).get(i);
    }
    return strategyArr;
  }
  
  /**
   * Get all associated index type available in table INDEX_TYPE.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item)
   *
   * @return Array contains all available index type.
   */
  public String[] getAvailableIndexType(char recordType) {
    // The check is case-insensitive, but recordType reaches allData in the case the caller gave.
    if (isValidRecordType(recordType) == false) {
      return null;
    }
    return allData.getAvailableIndexType(recordType);
  }
  
  /**
   * Get all associated index type available in table Z39CONNECTION.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item)
   *
   * @return Array contains all available index type.
   */
  public String[] getAvailableZ3950IndexType(char recordType) {
    if (isValidRecordType(recordType) == false) {
      return null;
    }
    return allData.getAvailableZ3950IndexType(recordType);
  }
  
  /**
   * Get all associated z3950 server ID available in table Z39CONNECTION.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item)
   *
   * @return Array contains all available z3950 server ID.
   */
  public int[] getAvailableZ3950ServerID(char recordType) {
    // Unlike most lookups here, no enabled-record-type check is made, so allData alone decides.
    // The same holds for the four data getters below and for getAvailableCondition.
    return allData.getAvailableZ3950ServerID(recordType);
  }
  
  /**
   * Get the associated search syntax.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item).
   * @param indexType string value of index type. (ANY, EXACT).
   *
   * @return the string value of search syntax.  (contains).
   */
  public String getValidationOfAnyOrExact(char recordType, String indexType) {
    if (isValidRecordType(recordType) == false) {
      return null;
    }
    return allData.getValidationOfAnyOrExact(recordType, indexType);
  }
  
  
  /**
   * Get all associated record type from the given main record type in 
   * table RECORD_TYPE.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item).
   *
   * @return character array contains all available associated record type.
   */
  public char[] getAssociatedRecordType(char recordType) {
    if (isValidRecordType(recordType) == false) {
      return null;
    }
    return allData.getAssociatedRecordType(recordType);
  }
  
  /**
   * Get the object containing the associated record type data.
   *
   * @param recordType the single-character record type.
   *
   * @return a <code>RecordType</code> object.
   */
  public RecordType getRecordTypeData(char recordType) {
    return allData.getRecordTypeData(recordType);
  }
  
  /**
   * Get the object containing the associated index type data.
   *
   * @param recordType the single-character record type.
   * @param indexType the index type string.
   *
   * @return a <code>IndexType</code> object.
   */
  public IndexType getIndexTypeData(char recordType, String indexType) {
    return allData.getIndexTypeData(recordType, indexType);
  }
  
  /**
   * Get the object containing the associated z3950 index type data.
   *
   * @param recordType the single-character record type.
   * @param z3950IndexType the z3950 index type string.
   *
   * @return a <code>IndexType</code> object.
   */
  public IndexType getZ3950IndexTypeData(char recordType, String z3950IndexType) {
    return allData.getZ3950IndexTypeData(recordType, z3950IndexType);
  }
  
  /**
   * Get the object containing the associated z3950 server data.
   *
   * @param recordType the single-character record type.
   * @param serverID the z3950 server ID.
   *
   * @return a <code>Z3950Server</code> object.
   */
  public Z3950Server getZ3950ServerData(char recordType, int serverID) {
    return allData.getZ3950ServerData(recordType, serverID);
  }
  
  /**
   * Get all associated record field available in table RECORD_FIELD.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item).
   *
   * @return array contains all available record field.
   */
  public String[] getAvailableRecordField(char recordType) {
    if (isValidRecordType(recordType) == true) {
      return allData.getAvailableRecordField(recordType);
    } else {
      return null;
    }
  }
  
  /**
   * Get all associated MARC tag available in table MARC_TAG.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item).
   *
   * @return array contains all available MARC tag.
   */
  public String[] getAvailableMARCTag(char recordType) {
    if (isValidRecordType(recordType) == true) {
      return allData.getAvailableMARCTag(recordType);
    } else {
      return null;
    }
  }
  
  /**
   * Get the data type of the given parameter value.
   *
   * @param recordType 
   * @param fieldOrMarc
   *
   * @return a character value of data type, 's' if the record type is not valid.
   */
  public char getDataType(char recordType, String fieldOrMarc) {
    // Record types not enabled in the file fall back to 's', since a char return cannot signal
    // null.
    if (isValidRecordType(recordType) == true) {
      return allData.getDataType(recordType, fieldOrMarc);
    } else {
      return 's';
    }
  }
  
  /**
   * Get the array of condition available which can not be empty or null.
   *
   * @param recordType single-character record type.
   * @param fieldOrMarc non-empty string value of field or MARC tag.
   *
   * @return a string array of condition.
   */
   
  public String[] getAvailableCondition(char recordType, String fieldOrMarc) {
    return allData.getAvailableCondition(recordType, fieldOrMarc);
  }
  
  /**
   * Check the given single-character record type is valid or not.
   *
   * @param inRecType single-character record type. (b = bibliographic, i = item).
   *
   * @return true if the given record type is valid, otherwise false.
   */
  public boolean isValidRecordType(char inRecType) {
    // Only the config file's set is consulted, not the lookup tables. A type enabled in the file
    // but absent from RECORD_TYPE still counts as valid here.
    inRecType = Character.toLowerCase(inRecType);
    return cfgData.getRecordTypeAvailable().contains(new Character(inRecType));
  }
  
  /**
   * Check the given strategy is valid or not.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item).
   * @param inStrategy string value of strategy. (ANY, ADVANCED, EXACT).
   *
   * @return true if the given strategy is valid, otherwise false.
   */
  public boolean isValidStrategy(char recordType, String inStrategy) {
    // Matching is exact after upper-casing, so configured strategy names must be upper-case to
    // match. inStrategy must be non-null. A record type that is not enabled gives a null array
    // from getAvailableStrategy, and the check then returns false.
    inStrategy = inStrategy.toUpperCase();
    
    String[] availableStrategy = getAvailableStrategy(recordType);
    for (int i = 0; availableStrategy != null && i < availableStrategy.length; i++) {
      if (availableStrategy[i].equals(inStrategy)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Check the given index type is valid or not.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item).
   * @param inIndexType string value of index type. (AUTHOR, EXACT, ISBN, ISSN, KEYWORD, SUBJECT, TITLE, ANY).
   *
   * @return true if the given index type is valid, otherwise false.
   */
  public boolean isValidIndexType(char recordType, String inIndexType) {
    // Same rules as isValidStrategy: exact match after upper-casing, non-null input, and false
    // for a record type that is not enabled, since getAvailableIndexType returns null then.
    inIndexType = inIndexType.toUpperCase();
    
    String[] availableIndexType = getAvailableIndexType(recordType);
    for (int i = 0; availableIndexType != null && i < availableIndexType.length; i++) {
      if (availableIndexType[i].equals(inIndexType)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Check the given associated record type is valid or not.
   *
   * @param mainRecordType single-character main record type. (b = bibliographic, i = item).
   * @param associatedRecordType single-character associated record type. (h = holding, i = item).
   *
   * @return true if the given associated record type is valid, otherwise false.
   */
  public boolean isValidAssociatedRecordType(char mainRecordType, char associatedRecordType) {
    // Only the associated type is lower-cased here. mainRecordType is checked case-insensitively
    // inside getAssociatedRecordType; one that is not enabled gives a null array and false.
    associatedRecordType = Character.toLowerCase(associatedRecordType);
    char[] availableAsscRecType = getAssociatedRecordType(mainRecordType);
    
    for (int i=0; availableAsscRecType != null && i<availableAsscRecType.length; i++) {
      if (availableAsscRecType[i] == associatedRecordType) {
        return true;
      }
    }
    return false;
  }

  /**
   * Check the given z3950 index type is valid or not.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item).
   * @param inZ3950IndexType string value of z3950 index type. (Z3950ANY, Z3950ACQUISITIONNUMBER, 
   *        Z3950AUTHOR, Z3950CLASSIFICATION, Z3950ISBN, Z3950ISSN, Z3950KEYWORD, Z3950RECORDTYPE, 
   *        Z3950SERIALTITLE, Z3950SUBJECT, Z3950TITLE).
   *
   * @return true if the given z3950 index type is valid, otherwise false.
   */
  public boolean isValidZ3950IndexType(char recordType, String inZ3950IndexType) {
    return allData.isValidZ3950IndexType(recordType, inZ3950IndexType);
  }
  
  /**
   * Check the given z3950 server ID is valid or not.
   *
   * @param recordType single-character record type. (b = bibliographic, i = item).
   * @param z3950ServerID int value of z3950 server ID.
   *
   * @return true if the given z3950 server ID is valid, otherwise false.
   */
  public boolean isValidZ3950ServerID(char recordType, int z3950ServerID) {
    return allData.isValidZ3950ServerID(recordType, z3950ServerID);
  }
 
  /**
   * Check the input of recFieldOrRecMarcTag is valid or not.
   *
   * @param recordType the record type.
   * @param recFieldOrMarcTag the MARC tag value. (e.g. recordField, 099,020,etc)
   *
   * @return true if it's valid.
   */
  public boolean isValidRecFieldOrRecMarcTag(char recordType, String recFieldOrMarcTag) {
    // Unlike the two Z39.50 checks above, this one requires the record type to be enabled in the
    // file before asking the lookup.
    if (isValidRecordType(recordType) == true) {
      return allData.isValidRecFieldOrRecMarcTag(recordType, recFieldOrMarcTag);
    }
    return false;
  }
  
}
