package com.lm.serials.checkin.impl;

import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueRecord;
import com.lm.serials.common.SerialUtility;

import java.util.ArrayList;

public class RetiredIssueWorkflow {
	
	/**
	 * To check whether all issuecopy status are 
	 * 			available or binded.
	 * 
	 * @param 
	 * 		isscopylist
	 * @return chkStatus
	 */
	public boolean chkAllIssueCopiesStatus(ArrayList<IssueCopyRecord> isscopylist){
		// Returns true only for a non-empty list where every copy is 'a' or 'b'. An empty list
		// gives false.
		boolean chkStatus = false;
		for(int i=0; i<isscopylist.size(); i++){
			if(isscopylist.get(i).getStatus() != 'a' && isscopylist.get(i).getStatus() != 'b'){
				return false;
			}else{
				chkStatus = true;
			}
		}
		return chkStatus;
	}
	
	
	/**
	 * To check whether link no. of all 
	 * 		the selected issue are similar
	 * 
	 * @param 
	 * 		iss1, iss2
	 * @return chkLinkNo
	 */
	public boolean chkAllIssLinkNo(IssueRecord iss1, IssueRecord iss2){
		boolean chkLinkNo = false;
		if(iss1.getLink_sf8() == iss2.getLink_sf8()){
			chkLinkNo = true;
			return chkLinkNo;
		}
		return false;
	}
	
	
	/**
	 * To get the list of issues for 
	 * 		a particular sub group i.e. sub-A
	 * 
	 * @param tag, isslist, grp
	 * @return issgrp
	 */
	public ArrayList<IssueRecord> getIssueListGrp(String tag, ArrayList<IssueRecord> isslist, String grp){
		ArrayList<IssueRecord> issgrp = new ArrayList<IssueRecord>();
		// sfA indexes line up with isslist, so matching issues are picked by position.
		String sfA[] = getSubfieldAList(tag, isslist).clone();
		for(int i=0; i<sfA.length; i++){
			if(sfA[i].equals(grp)){
				issgrp.add(isslist.get(i));
			}
		}
		return issgrp;
	}
	
	/**
	 *  <b>getSubfieldAList</b> returns subfield a of the
	 *  86x marc tag of each issue.
	 * 
	 * @param tag
	 * @param issueList
	 * @return subfield a values, empty where missing
	 */
	public String[] getSubfieldAList(String tag, ArrayList<IssueRecord> issueList){
		String sfA[] = new String[issueList.size()];
		// 863, 864 and 865 all use indicators 4 and 1. Any other tag keeps blanks.
		char ind1 = ' ';
		char ind2 = ' ';
		if(tag.equals("863")) {
			ind1 = '4';
			ind2 = '1';
		} else if(tag.equals("864")) {
			ind1 = '4';
			ind2 = '1';
		} else if(tag.equals("865")) {
			ind1 = '4';
			ind2 = '1';
		}
		for (int i = 0; i < issueList.size(); i++) {
			MarcTagDb marctag = new MarcTagDb(tag, ind1, ind2, issueList.get(i).getMarc_86x().replaceAll("\\$", "|")); //$NON-NLS-N$
			if(marctag.contains('a')){
				sfA[i] = marctag.getData("a");           //$NON-NLS-N$
			}else{
				// An empty string instead of null, so callers can call equals on every entry.
				sfA[i] = "";
			}
			
		}
		return sfA;
	}
	
	/**
	 * To find the distinct consecutive groups
	 * 		(subfield a) of the issues.
	 * 
	 * @param issueList
	 */
	public ArrayList<String> getGrpIssueList(ArrayList<IssueRecord> issueList){
		ArrayList<String> grp = new ArrayList<String>();
		// Requires a non-empty list. The tag comes from the first issue's unit type. Only changes
		// between neighbours start a new group: A, A, B, A gives [A, B, A].
		String tag = SerialUtility.getTag86xByUnitType(issueList.get(0).getUnit_type());
		String sfA[] = getSubfieldAList(tag, issueList).clone();
		grp.add(sfA[0]);
		for(int i=1; i<sfA.length; i++){
			if(!sfA[i].equals(sfA[i-1])){
				grp.add(sfA[i]);
			}
		}
		return grp;
	}
	
	/**
	 *  <b>getRetired85x</b> returns the matching 85x pattern tag
	 *  of the holding record
	 *  
	 * @param holdRecord
	 * @param tag
	 * @param checkinMarc85x
	 * @return the tag linked 1001-2000 if found, else the last linked 2001-4000, else null
	 */
	public MarcTagDb getRetired85x(LMRecord holdRecord, String tag, String checkinMarc85x){
		char ind1 = ' ';
		char ind2 = ' ';
		// 853 and 854 use indicators 1 and 0. 855 and any other tag use blanks.
		if (tag.equals("853")) {
			ind1 = '1';
			ind2 = '0';
		} else if (tag.equals("854")) {
			ind1 = '1';
			ind2 = '0';
		} else if (tag.equals("855")) {
			ind1 = ' ';
			ind2 = ' ';
		}
		MarcTagDb patternMarc = new MarcTagDb(tag, ind1, ind2, checkinMarc85x.replaceAll("\\$", "|")); //$NON-NLS-N$
		
		
		String pattern = patternMarc.getData().substring(4);
		ArrayList<MarcTagDb> matchedList = MarcTagDb.matchPattern(holdRecord, tag, pattern, 4);
		MarcTagDb matchedPattern = null;
		for(MarcTagDb current : matchedList) {
			String sf8_link = current.getData("8");
			// Only four-digit subfield 8 links count. The first link in 1001–2000 wins at once.
			// Otherwise the last one in 2001–4000 is returned, e.g. links 2500 then 3100 give the
			// 3100 tag.
			if(sf8_link.matches("\\d{4}")) { //$NON-NLS-1$
				int intSf8_link = Integer.parseInt(sf8_link);
				if(intSf8_link >= 1001 && intSf8_link <= 2000) {
					return current;
				} else if (intSf8_link > 2000 && intSf8_link <= 4000) {
					matchedPattern = current;
				}
			}
		}
		return matchedPattern;
	}

}
