package com.lm.catalogue.settings.localtag;

import com.lm.catalogue.settings.SettingsRecord;
import com.lm.common.config.Config;

import java.util.ArrayList;

/**
 * Class บรรจุค่าข้อมูล Field ของหน้า Local Tag
 */

public class LocalTagRecord extends SettingsRecord{
	
	/**
	 * Together with recType this is the key used in every UPDATE and DELETE WHERE clause.
	 */
	private String tag;
	/**
	 * Single-character flags, read from the first character of their database columns.
	 */
	private char repeatable;
	private String engDesc;
	private String thaiDesc;
	private char defaultInd1;
	private String ind1EngDesc;
	private String ind1ThaiDesc;
	private char defaultInd2;
	private String ind2EngDesc;
	private String ind2ThaiDesc;
	/**
	 * Subfield letters as text; trimmed when a record is added, written as is when it is edited.
	 */
	private String subfields;
	private char recType;
	
	/**
	 * Lists start empty; the setters store the given list itself, so later changes by the caller
	 * show up here.
	 */
	private ArrayList ind1List = new ArrayList(0);
	private ArrayList ind2List = new ArrayList(0);
	
	
	static final String TAG = "Tag";
	static final String REC_TYPE = "Record Type";
	static final String REPEATABLE = "Repeatable";
	static final String DESCRIPTION = "Description";
	static final String DEFAULT_IND1 = "Default Indicator 1";
	static final String IND1_DESC = "Indicator 1 Description";
	static final String DEFAULT_IND2 = "Default Indicator 2";
	static final String IND2_DESC = "Indicator 2 Description";
	static final String SUBFIELDS = "Subfield";
	
	/**
	 * Column property names. Index 0 is empty, and the cell modifier compares against these
	 * strings by value.
	 */
	static final String[] PROPS = {"",TAG,DESCRIPTION,DEFAULT_IND1,IND1_DESC,
										  DEFAULT_IND2,IND2_DESC,SUBFIELDS,REPEATABLE};
	/**
	 * @return Returns the tag.
	 */
	public String getTag() {
		return tag;
	}
	/**
	 * @param tag The tag to set.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	/**
	 * @return Returns the repeatable.
	 */
	public char getRepeatable() {
		return repeatable;
	}
	/**
	 * @param repeatable The repeatable to set.
	 */
	public void setRepeatable(char repeatable) {
		this.repeatable = repeatable;
	}
	/**
	 * @return Returns the engDesc.
	 */
	public String getEngDesc() {
		return engDesc;
	}
	/**
	 * @param engDesc The engDesc to set.
	 */
	public void setEngDesc(String engDesc) {
		this.engDesc = engDesc;
	}
	/**
	 * @return Returns the thaiDesc.
	 */
	public String getThaiDesc() {
		return thaiDesc;
	}
	/**
	 * @param thaiDesc The thaiDesc to set.
	 */
	public void setThaiDesc(String thaiDesc) {
		this.thaiDesc = thaiDesc;
	}
	/**
	 * @return Returns the defaultInd1.
	 */
	public char getDefaultInd1() {
		return defaultInd1;
	}
	/**
	 * @param defaultInd1 The defaultInd1 to set.
	 */
	public void setDefaultInd1(char defaultInd1) {
		this.defaultInd1 = defaultInd1;
	}
	/**
	 * @return Returns the ind1EngDesc.
	 */
	public String getInd1EngDesc() {
		return ind1EngDesc;
	}
	/**
	 * @param ind1EngDesc The ind1EngDesc to set.
	 */
	public void setInd1EngDesc(String ind1EngDesc) {
		this.ind1EngDesc = ind1EngDesc;
	}
	/**
	 * @return Returns the ind1ThaiDesc.
	 */
	public String getInd1ThaiDesc() {
		return ind1ThaiDesc;
	}
	/**
	 * @param ind1ThaiDesc The ind1ThaiDesc to set.
	 */
	public void setInd1ThaiDesc(String ind1ThaiDesc) {
		this.ind1ThaiDesc = ind1ThaiDesc;
	}
	/**
	 * @return Returns the defaultInd2.
	 */
	public char getDefaultInd2() {
		return defaultInd2;
	}
	/**
	 * @param defaultInd2 The defaultInd2 to set.
	 */
	public void setDefaultInd2(char defaultInd2) {
		this.defaultInd2 = defaultInd2;
	}
	/**
	 * @return Returns the ind2EngDesc.
	 */
	public String getInd2EngDesc() {
		return ind2EngDesc;
	}
	/**
	 * @param ind2EngDesc The ind2EngDesc to set.
	 */
	public void setInd2EngDesc(String ind2EngDesc) {
		this.ind2EngDesc = ind2EngDesc;
	}
	/**
	 * @return Returns the ind2ThaiDesc.
	 */
	public String getInd2ThaiDesc() {
		return ind2ThaiDesc;
	}
	/**
	 * @param ind2ThaiDesc The ind2ThaiDesc to set.
	 */
	public void setInd2ThaiDesc(String ind2ThaiDesc) {
		this.ind2ThaiDesc = ind2ThaiDesc;
	}
	/**
	 * @return Returns the subfields.
	 */
	public String getSubfields() {
		return subfields;
	}
	/**
	 * @param subfields The subfields to set.
	 */
	public void setSubfields(String subfields) {
		this.subfields = subfields;
	}
	/**
	 * @return Returns the recType.
	 */
	public char getRecType() {
		return recType;
	}
	
	
	/**
	 * Uses the Thai text when the configured language is "th" in any letter case, otherwise the
	 * English text; the same rule holds for both indicator descriptions.
	 */
	public String getDefaultDescription(){
		if(Config.getLanguage().equalsIgnoreCase("th"))
			return getThaiDesc();
		else
			return getEngDesc();
	}
	
	public String getDefaultInd1Description(){
		if(Config.getLanguage().equalsIgnoreCase("th"))
			return getInd1ThaiDesc();
		else
			return getInd1EngDesc();
	}
	public String getDefaultInd2Description(){
		if(Config.getLanguage().equalsIgnoreCase("th"))
			return getInd2ThaiDesc();
		else
			return getInd2EngDesc();
	}
	
	
	
	/**
	 * @param recType The recType to set.
	 */
	public void setRecType(char recType) {
		this.recType = recType;
	}
	/**
	 * @param list The ind1List to set.
	 */
	public void setInd1List(ArrayList list) {
		this.ind1List = list;
	}
	
	public void addInd1(LocalTagIndicator ind){
		this.ind1List.add(ind);
	}
	
	public void removeInd1(LocalTagIndicator ind){
		this.ind1List.remove(ind);
	}
	
	/**
	 * @return Returns the ind1List.
	 */
	public ArrayList getInd1List() {
		return ind1List;
	}
	
	
	
	/**
	 * @param list The ind2List to set.
	 */
	public void setInd2List(ArrayList list) {
		this.ind2List = list;
	}
	
	/**
	 * @return Returns the ind2List.
	 */
	public ArrayList getInd2List() {
		return ind2List;
	}
	
	/**
	 * Returns the shared array itself, so a change made by any caller is seen by all.
	 */
	public static String[] getPROPS() {
		return PROPS;
	}
	
	
	public void addInd2(LocalTagIndicator ind){
		this.ind2List.add(ind);
	}
	
	public void removeInd2(LocalTagIndicator ind){
		this.ind2List.remove(ind);
	}
	
	
}
