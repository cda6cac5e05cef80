/*
 * Holds one check-in's issue list as a session record: the check-in, its issues and its bound
 * issues. clone builds new lists filled with each issue and bound issue cloned through its own
 * clone method, so separate revisions do not share these objects at the list level. The lists are
 * created once and returned directly, so callers such as IntSession fill them in place.
 */
package com.lm.serials.common;

import com.lm.common.misc.session.ACommonSessionRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IssueListRecord extends ACommonSessionRecord
{
    private CheckInRecord checkIn;
    private ArrayList<IssueRecord> issues;
    private ArrayList<BoundIssueRecord> boundissues;

    public IssueListRecord(int chkinid)
    {
        checkIn = new CheckInRecord();
        checkIn.setChkinid(chkinid);
        issues = new ArrayList<IssueRecord>();
        boundissues = new ArrayList<BoundIssueRecord>();

    }

    public CheckInRecord getCheckInRecord()
    {
        return checkIn;
    }

    public ArrayList<IssueRecord> getIssues()
    {
        return issues;
    }

    public ArrayList<BoundIssueRecord> getBoundIssues()
    {
        return boundissues;
    }

    /**
     * Fills the issue list with sample data: num_issue issues numbered from 1, each with num_copy
     * copies, starting from the first month of a fixed year. For each issue, chrono takes the
     * current short month name and the expected date is the 4th of that month; the calendar then
     * moves to the 14th and forward one month. With num_issue 3, expected dates fall on the 4th of
     * the first, second and third months. Each copy is Arrived except the last, which is Expected
     * with the note "Free copy".
     */
    @Deprecated
    public void init(int num_issue,int num_copy)
    {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.set(2011, 0, 1, 0, 0, 0);
        issues.clear();
        for (int i=0;i<num_issue;i++)
        {
            IssueRecord issue = new IssueRecord();
            issue.setIssueid(i+1);
            issue.setChkinid(checkIn.getChkinid());
            issue.setNum_copy(num_copy);
            issue.setNum_received(0);
            issue.setOrder(i+1);
            issue.setMarc_86x("MARC_86X Bla bla bla");
            issue.setNormEnum("Vol.1 Issue "+(i+1));
            issue.setAltEnum("Alternate Enum");
            issue.setChrono(cal.getDisplayName(Calendar.MONTH,
                    Calendar.SHORT, Locale.US));
            cal.set(Calendar.DATE,4);
            issue.setExpected(cal.getTime());
            cal.set(Calendar.DATE,14);
            cal.add(Calendar.MONTH, 1);
            issue.setLink_sf8(1);
            issue.setSeq_sf8(1);

            for (int j=0;j<num_copy;j++)
            {
                IssueCopyRecord issueCopy = new IssueCopyRecord();
                issueCopy.setIssueid(issue.getIssueid());
                issueCopy.setCopy_num(j+1);
                issueCopy.setBndissueid(-1);
                issueCopy.setOrderid(-1);
                issueCopy.setItemid(-1);
                issueCopy.setReceived(new Date());
                issueCopy.setCondition('1');
                issueCopy.setNum_piece(1);
                issueCopy.setNote("");
                issueCopy.setStatus(IssueCopyRecord.STATUS_ARRIVED);
                if (j==num_copy-1)
                {
                    issueCopy.setNote("Free copy");
                    issueCopy.setStatus(IssueCopyRecord.STATUS_EXPECTED);
                }
                issue.getIssuecopies().add(issueCopy);
            }
            issues.add(issue);
        }
    }

    /**
     * Called from clone: copies the check-in through CheckInRecord.set and replaces both lists
     * with clones of the source entries.
     */
    private void set(IssueListRecord issueListRecord)
    {
        checkIn.set(issueListRecord.checkIn);

        issues.clear();
        for (int i=0;i<issueListRecord.issues.size();i++)
        {
        	issues.add(issueListRecord.issues.get(i).clone());
        }
        boundissues.clear();
        for (int i=0;i<issueListRecord.boundissues.size();i++)
        {
            boundissues.add(issueListRecord.boundissues.get(i).clone());
        }
    }

    @Override
    public String toString()
    {
        return "IssueList Revision : "+getRevision()
               +", ChkIn : "+getCheckInRecord()
               +", Issues : "+issues
               +", BoundIssues : "+boundissues;
    }

    /**
     * Starts a new record from the same check-in id, then set overwrites the check-in and both
     * lists; neither step copies a revision or flag value.
     */
    @Override
    public IssueListRecord clone()
    {
        IssueListRecord newIssueListRecord = new IssueListRecord(getCheckInRecord().getChkinid());
        newIssueListRecord.set(this);
        return newIssueListRecord;
    }
}
