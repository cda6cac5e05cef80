package com.lm.serials.checkin.impl;

import com.lm.serials.common.IssueRecord;

import java.util.ArrayList;

public class DeleteIssueWorkflow {
	private boolean msg = false;
	
	/**
	 * <b>deleteIsssues</b> delete all the selected issues.
	 * 	
	 * @param selectedIssues list of all the selected issues to be deleted
	 * @param issues list of all the rows containing the issues
	 * @return the remaining issues
	 */
	public ArrayList<IssueRecord> deleteIsssues(ArrayList<Integer> selectedIssues, ArrayList<IssueRecord> issues){
		// A selected issue with any copy in status 's' or 'c' is kept, and msg is set.
		int countSelected = selectedIssues.size();
		int countIssues = issues.size();
		boolean chkIss = false;
		ArrayList<Integer> position = new ArrayList<Integer>();
		for(int i=0; i<countSelected; i++){
			int selectedIssue = selectedIssues.get(i);
			boolean chkStatus = false;
			for(int j=0; j<issues.get(selectedIssue).getIssuecopies().size(); j++){
				if(issues.get(selectedIssue).getIssuecopies().get(j).getStatus() == 's' || issues.get(selectedIssue).getIssuecopies().get(j).getStatus() == 'c'){
					chkStatus = true;
					setMsg(true);
					break;
				}				
			}
			if(!chkStatus){
				position.add(selectedIssue);
			}
						
		}
		
		for(int k=0; k<position.size(); k++){
			// Requires selected indexes in ascending order, since each removal shifts later rows
			// left by one. Example: positions 2 and 5 remove 2, then 4. Integer minus int is an
			// int, so this removes by index.
			issues.remove(position.get(k)-k);
			chkIss = true;
		}
		// Order is renumbered from 1 only when something was removed and not every issue was
		// selected.
		if(countSelected != countIssues && chkIss){
			for (int j = 0; j < issues.size(); j++) {
				int order = j + 1;
				issues.get(j).setOrder(order);
			}
			return issues;
		}		
		
		return issues;
		
	}

	public boolean isMsg() {
		return msg;
	}

	public void setMsg(boolean msg) {
		this.msg = msg;
	}
	
}
