package com.lm.catalogue.import_export.common;

import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.StringCollection;
import com.lm.common.misc.RecordType;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Storing user's preferences of the import and export functions
 *
 */
public class ImportExportObject {		
	/** Main and attached record types */
	private char mainRecordType, attachedRecordType;
	/** Storing marc file path */
	private String marcFilePath, nonmarcFilePath;
	private char importType;	 
	private HashMap<String, ArrayList<AFieldMapping>> fieldMapping;
	private ArrayList<ValueMapping> valueMapping;
	
	/** options for item record 
	 * 
	 */
	private boolean flagMarcItemImport = false;
	private String marcItemTag;
	
	private String removeTag;
	
	/* options for import flow */
	/** MARC tag holding the record id, 1 for none */
	private int idOption = -1;
	/** 0 : no replacement, 2 : merge with the duplicate, otherwise replace the duplicate */
	private int replaceOption = 0;
	/** true for checking duplication of id, for selected type */
	private boolean checkIdDuplication = false;
	
	/** true for displaying save report immediately */
	private boolean immediatelyReport = false;
	/** true for validating content of the imported records  */
	private boolean flagValidateContent = false;
	private boolean flagAuthorizeHeading = false;
	/** true for automatically skip the authority record not found */
	private boolean skipAuthorityError = false;
	private boolean flagRetrieveFromZ = false;
	private boolean flagLogErrorRawMarc = false;
	
	private int commitSize = 25;
	/** Character encoding of marc file */
	private String charEncoding;	
	private DefaultFieldMapping defaultFieldMapping;	
	
	/**
	 * Builds field mappings keyed by the record type char plus "f" for fixed fields or "v" for
	 * variable fields; for example, type 'b' gives keys "bf" and "bv". The bib-to-item mapping is
	 * kept under "is".
	 */
	public ImportExportObject() {
		super();
		this.defaultFieldMapping = new DefaultFieldMapping();
		this.marcFilePath = "";
		this.nonmarcFilePath = "";
		this.charEncoding = "";
		this.marcItemTag = "";
		this.removeTag = "";
		this.fieldMapping = new HashMap<String, ArrayList<AFieldMapping>>();
		this.valueMapping = new ArrayList<ValueMapping>();
        String recordTypeDesc[] = RecordType.getDescriptionArray();
        for(int i = 0 ; i < recordTypeDesc.length ; i++){
        	char recordType = RecordType.getRecordType(recordTypeDesc[i]);
        	ArrayList<AFieldMapping> fixedFieldMapping = new ArrayList<AFieldMapping>();
        	ArrayList<AFieldMapping> varFieldMapping = new ArrayList<AFieldMapping>();        	
    		RecFieldRecord fields[] = SearchRecField.getInstance().getRecFieldRecords(recordType);
    		for(int j = 0 ;j < fields.length ; j++){    			
    			// Fields whose type is neither 'f' nor 'v' get no mapping.
    			if(fields[j].getFieldType() == 'f'){
    				AFieldMapping map = new MappingFixedField(fields[j].getRFName());
    				fixedFieldMapping.add(map);
    				initMapping(recordType, map);
    			}else if(fields[j].getFieldType() == 'v'){
    				AFieldMapping map = new MappingVarField(fields[j].getRFName());
    				varFieldMapping.add(map);
    				initMapping(recordType, map);
    			}    			
    		}
    		// A char plus a String concatenates into a two-character key. The getters below must
    		// build keys the same way.
    		fieldMapping.put(recordType + "f", fixedFieldMapping);
    		fieldMapping.put(recordType + "v", varFieldMapping);
    		ArrayList<AFieldMapping> initialValueMap = new ArrayList<AFieldMapping>();
    		initialValueMap.addAll(fixedFieldMapping);initialValueMap.addAll(varFieldMapping);
    		// These files are reloaded on every record-type pass. They must be read before the
    		// loop below, so that their contents reach valueMapping.
    		String filepath = "./meta/";
    		String branchMapFrom = FileOperator.correctPath(filepath + "bBRANCHID_FROM.cnf");
    		String branchMapTo = FileOperator.correctPath(filepath + "bBRANCHID_TO.cnf");
    		FieldMapping branchMap =  defaultFieldMapping.getFieldMapping('b', "BRANCHID");
    		setMapFromFile(branchMapFrom, branchMapTo, branchMap);
    		String ICLASSMapFrom = FileOperator.correctPath(filepath + "iITEMCLASSID_FROM.cnf");
    		String ICLASSMapTo = FileOperator.correctPath(filepath + "iITEMCLASSID_TO.cnf");
    		FieldMapping itemclassidMap =  defaultFieldMapping.getFieldMapping('i', "ITEMCLASSID");
    		setMapFromFile(ICLASSMapFrom, ICLASSMapTo, itemclassidMap);
    		String LOCIDMapFrom = FileOperator.correctPath(filepath + "iLOCID_FROM.cnf");
    		String LOCIDMapTo = FileOperator.correctPath(filepath + "iLOCID_TO.cnf");
    		FieldMapping locidMap =  defaultFieldMapping.getFieldMapping('i', "LOCID");
    		setMapFromFile(LOCIDMapFrom, LOCIDMapTo, locidMap);
    		
    		for(AFieldMapping map : initialValueMap){
    			FieldMapping defaultMap =  defaultFieldMapping.getFieldMapping(recordType, map.getFieldName());
				// A value mapping is added only when the key or the map value is non-empty. Both
				// are split on commas and pair by position; for example, key "A,B" with map "1,2"
				// maps A to 1 and B to 2.
				if(defaultMap != null && (defaultMap.getKeyValue().length() >0 || defaultMap.getMapValue().length() > 0)){
					// no keys (rather than one empty key) makes a map value alone a pattern that
					// picks the value out, as ValueMapping.getMappedValue expects (PRICE)
					ArrayList keys = defaultMap.getKeyValue().length() == 0 ? new ArrayList()
							: new ArrayList(Arrays.asList((defaultMap.getKeyValue().split(","))));
					this.valueMapping.add(new ValueMapping(recordType, map.getFieldName(), keys, new ArrayList(Arrays.asList((defaultMap.getMapValue().split(","))))));
				}				
    		}
    		initialValueMap.clear();
        }
        //bib to item mapping
        ArrayList<AFieldMapping> bibToItemMapping = new ArrayList<AFieldMapping>();
    	// Every item field is treated as fixed here, and its defaults are looked up under type
    	// 's'. ITEMID is then added on its own.
    	RecFieldRecord fields[] = SearchRecField.getInstance().getRecFieldRecords('i');
		for(int i = 0 ;i < fields.length ; i++){    			
			AFieldMapping map = new MappingFixedField(fields[i].getRFName());
			bibToItemMapping.add(map);
			initMapping('s', map);    			
		}
		AFieldMapping bibToItemMapForITEMID = new MappingFixedField("ITEMID");
		bibToItemMapping.add(bibToItemMapForITEMID);
		initMapping('s', bibToItemMapForITEMID);
		fieldMapping.put("is", bibToItemMapping);   
        
	}		
	
	public char getMainRecordType() {
		return this.mainRecordType;
	}
	public char getAttachedRecordType() {
		return this.attachedRecordType;
	}
	public void setRecordType(char mainRecordType, char attachedRecordType) {		
		this.mainRecordType = mainRecordType;
		this.attachedRecordType = attachedRecordType;		
	}
	public ArrayList<AFieldMapping> getMainFixedFieldMapping(){
		// Until setRecordType is called, the type is the zero char, so the key is absent and these
		// getters return null.
		return fieldMapping.get(this.mainRecordType + "f");		
	}
	public ArrayList<AFieldMapping> getMainVarFieldMapping(){
		return fieldMapping.get(this.mainRecordType + "v");		
	}
	public ArrayList<AFieldMapping> getAttachedFixedFieldMapping(){
		return fieldMapping.get(this.attachedRecordType + "f");		
	}
	public ArrayList<AFieldMapping> getAttachedVarFieldMapping(){
		return fieldMapping.get(this.attachedRecordType + "v");		
	}
	public ArrayList<AFieldMapping> getBibToItemMapping(){
		return fieldMapping.get("is");
	}
	/**
	 * @return Returns the flagMarcItemImport.
	 */
	public boolean isFlagMarcItemImport() {
		return flagMarcItemImport;
	}
	/**
	 * @param flagMarcItemImport The flagMarcItemImport to set.
	 */
	public void setFlagMarcItemImport(boolean flagMarcItemImport) {
		this.flagMarcItemImport = flagMarcItemImport;
	}
	/**
	 * @return Returns the flagValidateContent.
	 */
	public boolean isFlagValidateContent() {
		return flagValidateContent;
	}
	/**
	 * @param flagValidateContent The flagValidateContent to set.
	 */
	public void setFlagValidateContent(boolean flagValidateContent) {
		this.flagValidateContent = flagValidateContent;
	}
	/**
	 * @return Returns the flagAuthorizeHeading.
	 */
	public boolean isFlagAuthorizeHeading() {
		return flagAuthorizeHeading;
	}
	/**
	 * @param flagAuthorizeHeading The flagAuthorizeHeading to set.
	 */
	public void setFlagAuthorizeHeading(boolean flagAuthorizeHeading) {
		this.flagAuthorizeHeading = flagAuthorizeHeading;
	}
	/**
	 * @return Returns the marcItemTag.
	 */
	public String getMarcItemTag() {
		return marcItemTag;
	}
	/**
	 * @param marcItemTag The marcItemTag to set.
	 */
	public void setMarcItemTag(String marcItemTag) {
		this.marcItemTag = marcItemTag;
	}
	public int getIdOption() {
		return idOption;
	}
	/**
	 * @param idOption The idOption to set.
	 */
	public void setIdOption(int idOption) {
		this.idOption = idOption;
	}
	/**
	 * @return Returns the checkIdDuplication.
	 */
	public boolean isCheckIdDuplication() {
		return checkIdDuplication;
	}
	/**
	 * @param checkIdDuplication The checkIdDuplication to set.
	 */
	public void setCheckIdDuplication(boolean checkIdDuplication) {
		this.checkIdDuplication = checkIdDuplication;
	}
	/**
	 * @return Returns the immediatelyReport.
	 */
	public boolean isImmediatelyReport() {
		return immediatelyReport;
	}
	/**
	 * @param immediatelyReport The immediatelyReport to set.
	 */
	public void setImmediatelyReport(boolean immediatelyReport) {
		this.immediatelyReport = immediatelyReport;
	}
			
	/**
	 * @return Returns the removeTag.
	 */
	public String getRemoveTag() {
		return removeTag;
	}
	/**
	 * @param removeTag The removeTag to set.
	 */
	public void setRemoveTag(String removeTag) {
		this.removeTag = removeTag;
	}
	
	/**
	 * @return Returns the marcFilePath.
	 */
	public String getMarcFilePath() {
		return marcFilePath;
	}
	/**
	 * @param marcFilePath The marcFilePath to set.
	 */
	public void setMarcFilePath(String marcFilePath) {
		this.marcFilePath = marcFilePath;
	}
	public String getNonmarcFilePath() {
		return nonmarcFilePath;
	}
	/**
	 * @param nonmarcFilePath The nonmarcFilePath to set.
	 */
	public void setNonmarcFilePath(String nonmarcFilePath) {
		this.nonmarcFilePath = nonmarcFilePath;
	}	
	/**
	 * @return Returns the charEncoding.
	 */
	public String getCharEncoding() {
		return charEncoding;
	}
	/**
	 * @param charEncoding The charEncoding to set.
	 */
	public void setCharEncoding(String charEncoding) {
		this.charEncoding = charEncoding;
	}
	
	
	/**
	 * Applies the default mapping of the field, if there is one.
	 */
	private void initMapping(char recordType, AFieldMapping mapping) {
		FieldMapping fmap = defaultFieldMapping.getFieldMapping(recordType, mapping.getFieldName());
		if(fmap != null){
        	mapping.setFieldValue(fmap.getSourceValue(), fmap.getSourceTagSubfield(), fmap.getSourcePField());
        	String mapOrder = fmap.getFieldMapOrder();        	
        	// The order is applied only when it is exactly three characters. The value option must
        	// also be three characters, with each character passed as its own flag.
        	if(mapOrder.length() == 3) mapping.setFieldOrders(mapOrder);
        	String mapValueOption = fmap.getFieldMapValueOption();
        	if(mapValueOption.length() == 3) mapping.setHasValueMap(mapValueOption.charAt(0), mapValueOption.charAt(1),mapValueOption.charAt(2));			
		}
	}	

	/**
	 * Create Mapping to mapping branchid, itemclassid and locid
	 * @param fieldMapping
	 */
	private void setMapFromFile(String pathMapFrom, String pathMapTo, FieldMapping fieldMapping){
		File fileMapFrom = new File(pathMapFrom);
		File fileMapTo = new File(pathMapTo);
		StringCollection readMapFrom = null, readMapTo = null;
		// Both files must exist and hold the same non-zero number of lines; otherwise the mapping
		// is left unchanged.
		if(fileMapFrom.exists() && fileMapTo.exists()){
			readMapFrom = FileOperator.read(pathMapFrom);
			readMapTo = FileOperator.read(pathMapTo);
			if(readMapFrom.size() > 0 && readMapFrom.size() == readMapTo.size()){
				StringBuffer buffMapFrom = new StringBuffer();
				// Lines are trimmed and joined with commas, and line n of the from file maps to
				// line n of the to file. For example, from lines "01","02" with to lines "A","B"
				// give key "01,02" and map "A,B". A line that contains a comma shifts the pairing
				// once the value is split.
				while(readMapFrom.goNext()){
					if(buffMapFrom.length() > 0) buffMapFrom.append(",");
					buffMapFrom.append(readMapFrom.getRow().trim());
				}
				fieldMapping.setKeyValue(buffMapFrom.toString());
				StringBuffer buffMapTo = new StringBuffer();
				while(readMapTo.goNext()){
					if(buffMapTo.length() > 0) buffMapTo.append(",");
					buffMapTo.append(readMapTo.getRow().trim());
				}
				fieldMapping.setMapValue(buffMapTo.toString());
			}
		}
	}

	/**
	 * @param commitSize The commitSize to set.
	 */
	public void setCommitSize(int commitSize) {
		this.commitSize = commitSize;
	}

	/**
	 * @return Returns the commitSize.
	 */
	public int getCommitSize() {
		return commitSize;
	}
	public boolean isSkipAuthorityError() {
		return skipAuthorityError;
	}

	/**
	 * @return Returns the valueMapping.
	 */
	public ArrayList<ValueMapping> getValueMapping() {
		return valueMapping;
	}
	public boolean isFlagRetrieveFromZ() {
		return flagRetrieveFromZ;
	}
	public void setFlagRetrieveFromZ(boolean flagRetrieveFromZ) {
		this.flagRetrieveFromZ = flagRetrieveFromZ;
	}
	public char getImportType() {
		return importType;
	}
	public void setImportType(char importType) {
		this.importType = importType;
	}
	public int getReplaceOption() {
		return replaceOption;
	}
	public void setReplaceOption(int replaceOption){
		this.replaceOption = replaceOption;
	}
	public boolean isFlagLogErrorRawMarc() {
		return flagLogErrorRawMarc;
	}
	public void setFlagLogErrorRawMarc(boolean flagLogErrorRawMarc) {
		this.flagLogErrorRawMarc = flagLogErrorRawMarc;
	}	
}
