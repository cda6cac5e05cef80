/*
 * Pairs the stored and edited versions of one issue for IssueListOperator; a null old issue marks
 * an insert and a null new issue marks a delete.
 */
package com.lm.serials.common.operator;

import com.lm.serials.common.IssueRecord;

class IssueUpdateRecord {

	private IssueRecord oldIssue;
	private IssueRecord newIssue;

	public IssueUpdateRecord(IssueRecord oldIssue, IssueRecord newIssue) {
		super();
		this.oldIssue = oldIssue;
		this.newIssue = newIssue;
	}
	public IssueRecord getOldIssue() {
		return oldIssue;
	}
	public IssueRecord getNewIssue() {
		return newIssue;
	}
	
}
