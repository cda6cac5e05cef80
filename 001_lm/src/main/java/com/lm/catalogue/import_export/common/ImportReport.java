/*
 * Records how one imported record fared: its record number, original id, new id and status, which
 * toString prints as slash-separated values.
 */
package com.lm.catalogue.import_export.common;

public class ImportReport {
	int		recordNo;
	int		originalId;		
	int		newId;
	int		status;
	
	public ImportReport() {
		recordNo = -1;
	}

	public ImportReport(int originalId) {
		this.originalId = originalId;
		recordNo = -1;
	}
	
	public String toString() {
		return new StringBuilder("Record No/Original id/new id/status : ").append(recordNo).append("/").append(originalId).append("/").append(newId).append("/").append(status).toString();
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ImportReport) {
			ImportReport new_report = (ImportReport) obj;
			// Equality uses only originalId, and an argument whose originalId is 0 never matches
			// anything, not even itself.
			if (new_report.originalId != 0) {
				if (new_report.originalId == originalId)
					return true;
				else
					return false;				
			} 
		}
		return false;
	}
}
