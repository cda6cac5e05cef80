/*
 * Pairs the stored and edited versions of one issue copy for IssueListOperator; a null old copy
 * marks an insert and a null new copy marks a delete.
 */
package com.lm.serials.common.operator;

import com.lm.serials.common.IssueCopyRecord;

class IssueCopyUpdateRecord {

	private IssueCopyRecord oldIssueCopy;
	private IssueCopyRecord newIssueCopy;

	public IssueCopyUpdateRecord(IssueCopyRecord oldIssueCopy, IssueCopyRecord newIssueCopy) {
		super();
		this.oldIssueCopy = oldIssueCopy;
		this.newIssueCopy = newIssueCopy;
	}
	public IssueCopyRecord getOldIssueCopy() {
		return oldIssueCopy;
	}
	public IssueCopyRecord getNewIssueCopy() {
		return newIssueCopy;
	}
	
}
