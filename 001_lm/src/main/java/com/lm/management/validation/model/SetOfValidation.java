/*
 * Groups the per-record validation rows with a summary list of results. Both lists start empty and
 * the getters return them directly, so callers fill them in place.
 */
package com.lm.management.validation.model;

import com.lm.common.validator.bean.ValidateResultRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Set of Validation data model
 *
 */
public class SetOfValidation {
	private List<SystemValidationRecord> recordValidation = new ArrayList<SystemValidationRecord>();
	private List<ValidateResultRecord> summary = new ArrayList<ValidateResultRecord>();
	
	public List<SystemValidationRecord> getRecordValidation() {
		return recordValidation;
	}
	public List<ValidateResultRecord> getSummary() {
		return summary;
	}
	
	
}
