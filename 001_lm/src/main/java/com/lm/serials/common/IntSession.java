/*
 * Keeps the revision history of one check-in's issue list for IssueListSession, which holds a
 * single shared instance. loadObjects clears the stored objects, fills a new IssueListRecord from
 * the database as revision 0, adds it and marks it as the last revision; getBaseRevision later
 * reads that revision 0 back. Loading also resets the locale and year offset from the
 * bibliographic record, and IssueListSession exposes both.
 */
package com.lm.serials.common;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.misc.session.ACommonSession;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;

import java.util.ArrayList;
import java.util.Locale;

class IntSession extends ACommonSession
{

    static final int num_issue = 11;
    static final int num_copy = 3;
    Locale locale = Locale.US;
    /**
     * Years added to a Gregorian year for display: 543 when the record's 046 data for code "2"
     * reads "B.E.", otherwise 0; for example, 2011 is shown as 2554.
     */
    int addToUSYear = 0;

    public IntSession(int globalHighestRevision)
    {
        super(globalHighestRevision);
    }

    public int loadObjects(int checkinId,char unit_type)
    {
        objects.clear();
        IssueListRecord issueList = new IssueListRecord(checkinId);
        currentRevision = 0;
        issueList.setRevision(currentRevision);
        loadRecord(issueList,checkinId,unit_type);
        issueList.setFlag(0);
        objects.add(issueList);
        assignLastRevision();
        return IssueListSession.COMPLETE_LOAD;

    }

    private void loadRecord(IssueListRecord issueList,int checkinId,char unit_type)
    {
        CheckInRecord loadedChkin = ModelDbConnector.retrieveCheckIn(checkinId, unit_type);

        // 'b' = bibliographic record
        LMRecord bibRecord = LMRecordFactory.createLMRecord('b');
        bibRecord.setRecordId(loadedChkin.getBibid());
		// A load result other than 1 falls back to the US locale and an offset of 0, so values
		// from a previously loaded check-in never carry over.
		if (RecordOperator.loadRecord(bibRecord) == 1) {
			MarcTagDb mdb = new MarcTagDb(bibRecord.getMarcField().getRecord().getVariableField("046"));
            if (mdb.getData("2").equals("B.E.")) {
                locale = new Locale("th", "TH");
                addToUSYear = 543;
            }
            else {
                locale = Locale.US;
                addToUSYear = 0;
            }
        }
        else {
            locale = Locale.US;
            addToUSYear = 0;
        }
        issueList.getCheckInRecord().set(loadedChkin);

        ArrayList<IssueRecord> issues = ModelDbConnector.retrieveIssues(checkinId,unit_type,false);
        // A null or empty result leaves the list empty instead of failing.
        if (issues!=null && issues.size()>0)
        {
            issueList.getIssues().addAll(issues);
        }

        ArrayList<BoundIssueRecord> boundIssues = ModelDbConnector.retrieveBoundIssues(checkinId,unit_type);
        if (boundIssues!=null && boundIssues.size()>0)
        {
            issueList.getBoundIssues().addAll(boundIssues);
        }
    }

    public IssueListRecord getBaseRevision(){
    	return (IssueListRecord) getFromRevision(0);
    }
}
