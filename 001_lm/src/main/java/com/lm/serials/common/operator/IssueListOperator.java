/*
 * Saves an edited issue list against its previously loaded state: first the check-in record, then
 * the issues, then each issue's copies. Issues and copies are matched between the two states by id
 * and sorted into delete, update and insert groups. These are handed in that order to
 * IssueOperator and IssueCopyOperator. The first -1 from any save stops the run and is returned,
 * and this class does not undo anything already written.
 */
package com.lm.serials.common.operator;

import com.lm.common.db.DbParam;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueListRecord;
import com.lm.serials.common.IssueRecord;

import java.util.ArrayList;

public class IssueListOperator {
	
	private DbParam db;
	
	public IssueListOperator(DbParam db) {
		this.db = db;
	}

	/**
	 * Both arguments must be non-null, because their check-in records and issue lists are read
	 * without checks. A check-in result of 0 (unchanged) still lets the issues be saved.
	 */
	public int save(IssueListRecord oldRecord, IssueListRecord newRecord) {
		
		// Save checkin
		CheckInRecord newCheckin = newRecord.getCheckInRecord();
		ArrayList<IssueRecord> newIssues = newRecord.getIssues();
		CheckInRecord baseCheckin = oldRecord.getCheckInRecord();
		ArrayList<IssueRecord> baseIssues = oldRecord.getIssues();
		int status = saveCheckinRecord(baseCheckin, newCheckin);
		if (status == -1) {
			return status;
		}
		// Save Issue records 
		status = saveIssues(baseIssues, newIssues);
		
		return status;
	}
	
	private int saveCheckinRecord(CheckInRecord oldRecord, CheckInRecord newRecord) {
		CheckinOperator checkinOperator = new CheckinOperator(db);
		return checkinOperator.save(oldRecord, newRecord);
	}

	private int saveIssues(ArrayList<IssueRecord> oldIssues, ArrayList<IssueRecord> newIssues) {
		ArrayList<IssueUpdateRecord> insert = new ArrayList<IssueUpdateRecord>();
		ArrayList<IssueUpdateRecord> update = new ArrayList<IssueUpdateRecord>();
		ArrayList<IssueUpdateRecord> delete = new ArrayList<IssueUpdateRecord>();
		
		// Matched new issues are removed from this copy, so whatever remains afterwards is exactly
		// the set to insert, and the caller's list is left unaltered.
		ArrayList<IssueRecord> newIssuesClone = new ArrayList<IssueRecord>();
		newIssuesClone.addAll(newIssues);
			
		// Example: old ids {5, 7} and new issues with ids {5, 0} give an update for 5, a delete
		// for 7 and an insert for the issue with id 0. They run as delete 7, update 5, insert.
		for (int i=0;i<oldIssues.size(); i++) {
			IssueRecord newIssue = findIssue(oldIssues.get(i).getIssueid(), newIssuesClone);
			if (newIssue != null) {
				update.add(new IssueUpdateRecord(oldIssues.get(i), newIssue));
				newIssuesClone.remove(newIssue);
			} else {
				delete.add(new IssueUpdateRecord(oldIssues.get(i), null));
			}
		}
		
		for (int i=0;i<newIssuesClone.size();i++) {
			insert.add(new IssueUpdateRecord(null, newIssuesClone.get(i)));
		}
		
		// NOTE - order matters
		// Delete must go first
		ArrayList<IssueUpdateRecord> allUpdates = new ArrayList<IssueUpdateRecord>();
		allUpdates.addAll(delete);                      // delete
		allUpdates.addAll(update);                      // update existing issues
		allUpdates.addAll(insert);						// insert new ISSUES
		IssueOperator issueOperator = new IssueOperator(db);
		for (int i=0;i<allUpdates.size();i++) {
			// A 0 result for an unchanged issue still goes on to its copies, so copies are
			// compared even when the issue row is not rewritten.
			int status = issueOperator.save(allUpdates.get(i).getOldIssue(), allUpdates.get(i).getNewIssue());
			if (status == -1) {
				return status;
			}
			// save any associated issue copies
			
			if (allUpdates.get(i).getOldIssue()!=null && allUpdates.get(i).getNewIssue()!=null) {
				status = saveIssueCopies(allUpdates.get(i).getOldIssue().getIssuecopies(), allUpdates.get(i).getNewIssue().getIssuecopies());
			} else
			if (allUpdates.get(i).getOldIssue()==null && allUpdates.get(i).getNewIssue()!=null) {
				// For a new issue, IssueOperator.save has already stamped the generated ISSUEID
				// onto each of its copies, so these copy inserts carry that id.
				status = saveIssueCopies(new ArrayList<IssueCopyRecord>(), allUpdates.get(i).getNewIssue().getIssuecopies());
			} else
			if (allUpdates.get(i).getOldIssue()!=null && allUpdates.get(i).getNewIssue()==null) {
				// The loop saves the issue before its copies, so a deleted issue's copies are
				// deleted after the issue row itself.
				status = saveIssueCopies(allUpdates.get(i).getOldIssue().getIssuecopies(), new ArrayList<IssueCopyRecord>());
			} else {
				status = 1;    // both null, report success
			}
			if (status==-1) {
				return status;
			}
		}
		return 1;

	}
	
	/**
	 * Uses the same matching scheme as saveIssues, keyed by ISSUECOPYID; copies that appear only
	 * in newCopies are inserted.
	 */
	private int saveIssueCopies(ArrayList<IssueCopyRecord> oldCopies, ArrayList<IssueCopyRecord> newCopies) {
		ArrayList<IssueCopyUpdateRecord> insert = new ArrayList<IssueCopyUpdateRecord>();
		ArrayList<IssueCopyUpdateRecord> update = new ArrayList<IssueCopyUpdateRecord>();
		ArrayList<IssueCopyUpdateRecord> delete = new ArrayList<IssueCopyUpdateRecord>();
		
		ArrayList<IssueCopyRecord> newCopiesClone = new ArrayList<IssueCopyRecord>();
		newCopiesClone.addAll(newCopies);
		
		for (int i=0;i<oldCopies.size(); i++) {
			IssueCopyRecord newCopy = findIssueCopy(oldCopies.get(i).getIssuecopyid(), newCopiesClone);
			if (newCopy != null) {
				update.add(new IssueCopyUpdateRecord(oldCopies.get(i), newCopy));
				newCopiesClone.remove(newCopy);
			} else {
				delete.add(new IssueCopyUpdateRecord(oldCopies.get(i), null));
			}
		}
		
		for (int i=0;i<newCopiesClone.size();i++) {
			insert.add(new IssueCopyUpdateRecord(null, newCopiesClone.get(i)));
		}
		
		// NOTE - order matters
		// Delete must go first
		ArrayList<IssueCopyUpdateRecord> allUpdates = new ArrayList<IssueCopyUpdateRecord>();
		allUpdates.addAll(delete);                      // delete
		allUpdates.addAll(update);
		allUpdates.addAll(insert);
		IssueCopyOperator issueCopyOperator = new IssueCopyOperator(db);
		for (int i=0;i<allUpdates.size();i++) {
			int status = issueCopyOperator.save(allUpdates.get(i).getOldIssueCopy(), allUpdates.get(i).getNewIssueCopy());
			if (status == -1) {
				return status;
			}
		}
		return 1;
	}

	/**
	 * Linear search that returns the first issue with the given id, or null when none matches.
	 * With duplicate new ids, the later duplicates stay in the list and become inserts.
	 */
	private IssueRecord findIssue(int issueid, ArrayList<IssueRecord> issuesList) {
		for (int i=0;i<issuesList.size();i++) {
			if (issuesList.get(i).getIssueid()==issueid) {
				return issuesList.get(i);
			}
		}
		return null;
	}
	
	private IssueCopyRecord findIssueCopy(int issueCopyId, ArrayList<IssueCopyRecord> issueCopies) {
		for (int i=0;i<issueCopies.size();i++) {
			if (issueCopies.get(i).getIssuecopyid()==issueCopyId) {
				return issueCopies.get(i);
			}
		}
		return null;
	}

}
