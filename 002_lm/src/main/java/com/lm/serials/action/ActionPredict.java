package com.lm.serials.action;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.serials.ILmAction;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueListRecord;
import com.lm.serials.common.IssueListSession;
import com.lm.serials.common.IssueRecord;
import com.lm.serials.common.SerialUtility;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.display.HoldingsDisplay;
import com.lm.serials.holdings.pattern.Pattern;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;

/**
 * 
 * To create following issue records:
 * 1. If a predicted issue is not found in the existing issues, then create a new one; otherwise, use the existing one.
 * 2. Copy into issue copy records (given number of copies)
 * 
 */
public class ActionPredict implements ILmAction {

	private CheckInRecord checkInRecord;
	private int orderid;
	private int numBasicUnit;
	private int numCopy;
	private HoldingsIssue startIssue;
	private Calendar publishingCalendar;
	private int shiftDays;
	private String[] enumuration;
	private String[] altEnum;
	
	/**
	 * Create the ActionPredict
	 * @param checkInRecord
	 * @param orderid
	 * @param numBasicUnit - the number of basic unit pattern
	 * @param numCopy
	 * @param startIssue
	 * @param publishingCalendar
	 * @param shiftDays
	 * @param enumuration
	 * @param altEnum
	 */
	public ActionPredict(CheckInRecord checkInRecord, int orderid, int numBasicUnit, int numCopy, HoldingsIssue startIssue, Calendar publishingCalendar, int shiftDays, String[] enumuration, String[] altEnum) {
		this.checkInRecord = checkInRecord;
		this.orderid = orderid;
		this.numBasicUnit = numBasicUnit;
		this.numCopy = numCopy;
		this.startIssue = startIssue;
		this.publishingCalendar = publishingCalendar;
		this.shiftDays = shiftDays;
		this.enumuration = enumuration;
		this.altEnum= altEnum;
	}

	/**
	 * Build the starting issue
	 * Predict the rest
	 */
	public boolean doit() {
		//build the starting issue
		startIssue.setPublishedDate(publishingCalendar.getTime());
		startIssue.setEnumeration(enumuration);
		startIssue.setAltEnumeration(altEnum);
		
		//predict beginning at startIssue
		List<HoldingsIssue> predictedList;
		try {
			predictedList = Pattern.predict(startIssue, numBasicUnit);
		} catch (Exception e)  {
			Logger.getLogger(getClass()).error("Prediciton error", e);
			return false;
		}
		
		Calendar publishingExpectedCal = Calendar.getInstance(Locale.US);
		DateOperator.setDate(publishingExpectedCal, publishingCalendar.getTime());
		Calendar today = (Calendar)publishingExpectedCal.clone();
		DateOperator.setDate(today, LmSession.getSystemDate());
		
		// Pattern.predict must return exactly numBasicUnit issues. With startIssue prepended the
		// list holds numBasicUnit+1, and the last entry only bounds the chronology of the one
		// before it. For 12 units, 13 entries yield 12 issue records.
		if (predictedList.size()==numBasicUnit) { //good predictions
			predictedList.add(0, startIssue);
			// The revision is opened before the holdings load, so each later failure removes it
			// again. A failed prediction leaves the revision count unchanged.
			IssueListSession.addRevision(1);
			
			//get the maximal seq_sf8 of current 863/864/865 in checkInRecord's holdings
			int max_seq_sf8 = 0;
			LMRecord holdRecord = LMRecordFactory.createLMRecord('h');
			holdRecord.setRecordId(checkInRecord.getHoldid());
			if (RecordOperator.loadRecord(holdRecord)!=1) {
				IssueListSession.removeLastRevision();
				return false; //error
			}
			max_seq_sf8 = SerialUtility.getMaxSeq_Sf8(holdRecord, SerialUtility.getTag86xByUnitType(checkInRecord.getUnit_type()),checkInRecord.getLink_sf8());
			if (max_seq_sf8==-1){
				IssueListSession.removeLastRevision();
				return false; //error
			}
			// New $8 sequence numbers continue above both the saved holdings and the unsaved
			// session issues. The counter rises only when an issue is created.
			max_seq_sf8 = Math.max(max_seq_sf8, SerialUtility.getMaxSeq_Sf8(IssueListSession.getIssueListRecord().getIssues()));
			
			// The issues of a bound volume after its first are hidden (SHOW 'n') and not in the
			// session, so a new issue is ordered after every stored issue as well.
			int storedNext = 1;
			for (IssueRecord stored : ModelDbConnector.retrieveIssues(checkInRecord.getChkinid(), checkInRecord.getUnit_type(), true))
				storedNext = Math.max(storedNext, stored.getOrder() + 1);
			//add predicted issues if necessary
			for (int i=0; i<predictedList.size()-1; i++) {
				// Unsaved issues get a negative id from their order. With five issues in the
				// session, the next is order 6 with id -6.
				int order = storedNext;
				for (IssueRecord known : IssueListSession.getIssueListRecord().getIssues())
					order = Math.max(order, known.getOrder() + 1);
				int issueid = -order;
				HoldingsIssue hold = predictedList.get(i);

				//check if this predicted issue is existed in IssueListSession
				String marc_86xNoSeq = create86X(hold, predictedList.get(i+1), checkInRecord.getLink_sf8(), -1); //-1 to skip the seq_sf8 part
				IssueRecord issue = findIssueFrom86xNoSeq(marc_86xNoSeq);
				if (issue==null) { //create one
					String marc_86x = create86X(hold, predictedList.get(i+1), checkInRecord.getLink_sf8(), ++max_seq_sf8);
					
					issue = new IssueRecord();
					issue.setIssueid(issueid);
					issue.setChkinid(checkInRecord.getChkinid());
					issue.setUnit_type(checkInRecord.getUnit_type());
					issue.setNum_copy(numCopy);
					issue.setNum_received(0);
					issue.setOrder(order);
					issue.setMarc_86x(marc_86x);
					issue.setNormEnum(HoldingsDisplay.getEnumDisplay(hold, hold.getLevelsOfEnumeration()));
					issue.setAltEnum(HoldingsDisplay.getAltEnumDisplay(hold, hold.getLevelsOfAltEnumeration()));
					String chrono = HoldingsDisplay.getChronoDisplay(hold, getBeforeNextIssue(predictedList.get(i+1)), hold.getLevelsOfChronology(), checkInRecord.getCombine_option());
					if (chrono.equals("0:0:0"))
						chrono = "";
					issue.setChrono(chrono);
					issue.setShow('y');
					// The expected date is the published date plus shiftDays: published March 1
					// with shiftDays 7 gives March 8. The same calendar then dates the copies
					// below.
					DateOperator.setDate(publishingExpectedCal, hold.getPublishedDate());
					publishingExpectedCal.add(Calendar.DAY_OF_YEAR, shiftDays);
					issue.setExpected(publishingExpectedCal.getTime());
					issue.setLink_sf8(checkInRecord.getLink_sf8());
					issue.setSeq_sf8(max_seq_sf8);
					issue.setUrl("");
					
					//add this issue to SessionRecord
					IssueListSession.getIssueListRecord().getIssues().add(issue);
				} else { //get the publish date from the matching issue
					// A matched issue keeps its own expected date, and the new copies take it for
					// their show date and status.
					publishingExpectedCal.setTime(issue.getExpected());
					issue.setNum_copy(issue.getNum_copy()+numCopy);
				}
				
				//copy copies into issue
				for (int j=0; j<numCopy; j++) {
					IssueCopyRecord issueCopy = new IssueCopyRecord();
					issueCopy.setIssueid(issue.getIssueid());
					// Ids and copy numbers are recomputed from the copies already attached, so
					// each new copy gets max+1, starting at 1 on an empty issue.
					issueCopy.setIssuecopyid(getMaxIssueCopyId(issue)+1);
					issueCopy.setCopy_num(getMaxCopyNum(issue)+1);
					issueCopy.setBndissueid(-1);
					issueCopy.setOrderid(orderid);
					issueCopy.setShowdate(publishingExpectedCal.getTime());
					issueCopy.setItemid(-1);
					issueCopy.setReceived(null);
					issueCopy.setCondition('1');
					issueCopy.setNum_piece(1);
					issueCopy.setNote("");
					if (publishingExpectedCal.before(today))
						issueCopy.setStatus('l');
					else					
						issueCopy.setStatus('e');
					
					//add copy into the issue
					issue.getIssuecopies().add(issueCopy);
				}
			}

			printIssueListSession();
			
			return true; //predict success
		} else { //bad predictions
			return false;
		}
	}

	/**
	 * Create 863 field
	 * @param firstIssue
	 * @param nextIssue
	 * @param link_sf8
	 * @param seq_sf8 - -1 to leave out $8
	 * @return the field without tag and indicators
	 */
	private String create86X(HoldingsIssue firstIssue, HoldingsIssue nextIssue, int link_sf8, int seq_sf8) {
		MarcFactory mf = MarcFactory.newInstance();
		DataField df = mf.newDataField("863",' ',' ');
		if (seq_sf8 != -1) //create $8
			df.addSubfield(mf.newSubfield('8',link_sf8+"."+seq_sf8));
		
		//fill $a,b,c,d and $g,h from firstIssue; fill $i,j,k,l from firstIssue to the day before nextIssue
		char[] enumSubfields = new char[]{'a','b','c','d'};
		String[] enumArray = firstIssue.getEnumerationAsArray();
		// At most four enumeration levels fit $a-$d, and deeper levels are left out.
		for (int i = 0; i<firstIssue.getLevelsOfEnumeration() && i<4; i++)
			df.addSubfield(mf.newSubfield(enumSubfields[i], enumArray[i]));
		char[] altEnumSubfields = new char[]{'g','h'};
		String[] altEnumArray = firstIssue.getAltEnumerationAsArray();
		for (int i = 0; i<firstIssue.getLevelsOfAltEnumeration(); i++)
			df.addSubfield(mf.newSubfield(altEnumSubfields[i], altEnumArray[i]));
		char[] chronoSubfield = new char[]{'i','j','k','l'};
		String[] chronologyValues = SerialUtility.getChronologyValues(checkInRecord, firstIssue, getBeforeNextIssue(nextIssue));
		for (int i = 0; i<chronologyValues.length; i++) 
			df.addSubfield(mf.newSubfield(chronoSubfield[i], chronologyValues[i]));
		// marc4j renders the field as the tag, a space and two indicators, which is six
		// characters. The result therefore starts at the first '$', as findIssueFrom86xNoSeq
		// expects.
		return df.toString().substring(6); //remove tag and indicators
	}

	private IssueRecord findIssueFrom86xNoSeq(String input_marc_86xnoSeq) {
		ArrayList<IssueRecord> issues = IssueListSession.getIssueListRecord().getIssues();
		for (int i=0; i<issues.size(); i++) {
			IssueRecord issue = issues.get(i);
			String current_marc_86x = issue.getMarc_86x();
			// Stored values must begin with the $8 subfield. Cutting at the second '$' drops it,
			// so issues match on enumeration and chronology alone.
			current_marc_86x = current_marc_86x.substring(current_marc_86x.indexOf("$",1));
			if (current_marc_86x.equals(input_marc_86xnoSeq))
				return issue;
		}
		return null;
	}
	
	private int getMaxIssueCopyId(IssueRecord issue) {
		int max = 0;
		ArrayList<IssueCopyRecord> ics = issue.getIssuecopies();
		for (int i=0; i<ics.size(); i++)
			max = Math.max(max, ics.get(i).getIssuecopyid());
		return max;
	}
	
	private int getMaxCopyNum(IssueRecord issue) {
		int max = 0;
		ArrayList<IssueCopyRecord> ics = issue.getIssuecopies();
		for (int i=0; i<ics.size(); i++)
			max = Math.max(max, ics.get(i).getCopy_num());
		return max;
	}
	
	private void printIssueListSession() {
		IssueListRecord list = IssueListSession.getIssueListRecord();
		System.out.println("========= Print Issue List Session r"+list.getRevision()+" =========");
		ArrayList<IssueRecord> issues = list.getIssues();
		for (int i=0; i<issues.size(); i++)
			System.out.println(issues.get(i));
	}
	
	/**
	 * Return the issue before nextIssue. It is only valid for Chronology calculation.
	 * For example, a monthly nextIssue publish at Dec 2/2013. 
	 *   returns is Nov 30/2013 (for Chronology calculation)
	 * Another example, a non-monthly nextIssue publish at March 10/2013. 
	 *   returns is March 9/2013 (for Chronology calculation)
	 *   
	 * @param nextIssue
	 * @return
	 */
	private HoldingsIssue getBeforeNextIssue(HoldingsIssue nextIssue) {
		Calendar endOfPublishing = Calendar.getInstance(Locale.US);;
		endOfPublishing.setTime(nextIssue.getPublishedDate());
		
		//shift back to the end of the previous month (monthly) or one day before
		IssuePattern pattern = nextIssue.getIssuePattern();
		switch (pattern.getFrequency()) {
			case 'm' : 
				// Subtracting the day of month lands on the last day of the previous month:
				// December 2 minus 2 days is November 30.
				endOfPublishing.add(Calendar.DAY_OF_MONTH, -endOfPublishing.get(Calendar.DAY_OF_MONTH)); break;
			default:
				endOfPublishing.add(Calendar.DAY_OF_YEAR, -1);
		}
		
		//create the issue
		HoldingsIssue beforeNextIssue = HoldingsIssue.createHoldingsIssue(nextIssue.getIssuePattern(), endOfPublishing.getTime(), nextIssue.getEnumerationAsArray(), nextIssue.getAltEnumerationAsArray());
		return beforeNextIssue;
	}
}
