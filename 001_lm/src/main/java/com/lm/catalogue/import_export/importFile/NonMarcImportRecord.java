/*
 * A read-only view of one imported record: identity, revision and timestamps, fixed and variable
 * fields by label, a type character and keyed values.
 */
package com.lm.catalogue.import_export.importFile;

public interface NonMarcImportRecord{
	public String getFileExtension();
	public int getId();
	public String getRevision();
	public String getCreated();
	public String getLastUpd();
	public String getFixedFieldValue(String label);
	public String getVarFieldValue(String label);
	public char getRecType();
	public String getValue(String key);
}
