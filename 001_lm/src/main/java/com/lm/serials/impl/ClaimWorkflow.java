package com.lm.serials.impl;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.ClaimEventRecord;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimRecord;
import com.lm.serials.common.ClaimSendRecord;
import com.lm.serials.common.ClaimVendorRecord;
import com.lm.serials.common.IssueCopyRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * The Claim process. It contains of two main step: generate vendor claims and 
 * send claims.
 * 
 */
public class ClaimWorkflow {
	
	/**
	 * These characters are also the AUTO_CLAIM values in refreshClaim and the event types written
	 * by sendClaim.
	 */
	public static final char MODE_EMAIL='e';
	public static final char MODE_PRINT='p';
	
	/**
	 * Looking for issues are passed the expected date + claim grace in check-in record
	 * with AUTO_CLAIM set to the requited AUTO_CLAIM. The newly qualified issues then
	 * insert into CLAIMISSUE tables
	 * @param mode AUTO_CLAIM value of the check-in record, can be 'e' or 'p'
	 */
	public void refreshClaim(char mode){
		DbParam db=DbConfig.getInstance();
		ArrayList<Integer> listIssue=new ArrayList<Integer>();
		ArrayList<Integer> listOrder=new ArrayList<Integer>();
		ArrayList<Integer> listBib=new ArrayList<Integer>();
		ArrayList<Integer> listRule=new ArrayList<Integer>();
		ResultSet rs=null,rs1=null,rs2=null;
		try{
			// DISTINCT collapses several lost copies of the same issue and order into one
			// candidate row.
			String sql="SELECT DISTINCT C.ISSUEID, C.ORDERID, N.BIBID, N.CLAIMRULEID, DATE(I.EXPECTED) + R.FIRST_CLAIM DAY AS DATE FROM "+
					Config.getSchema()+".ISSUECOPY C JOIN "+Config.getSchema()+".ISSUE I ON C.ISSUEID = I.ISSUEID JOIN "+
					Config.getSchema()+".CHECKIN N ON I.CHKINID = N.CHKINID AND "+
					"I.UNIT_TYPE = N.UNIT_TYPE JOIN "+Config.getSchema()+".CLAIMRULE R ON N.CLAIMRULEID = R.CLAIMRULEID "+
					"WHERE C.STATUS = 'l' AND C.ORDERID != -1 AND R.AUTO_CLAIM = '"+mode+"'";
			rs=db.retrieveResultSet(sql);
			Date temp_date=null;
			while(rs.next()){
				temp_date=getDate(rs.getString("DATE"));
				// An issue qualifies only once its expected date plus the rule's FIRST_CLAIM days
				// is on or before the system date. For example, an issue expected on day 1 with
				// FIRST_CLAIM 10 qualifies from day 11 onward.
				if(temp_date.compareTo(LmSession.getSystemDate())<=0){
					listIssue.add(rs.getInt("ISSUEID"));
					listOrder.add(rs.getInt("ORDERID"));
					listBib.add(rs.getInt("BIBID"));
					listRule.add(rs.getInt("CLAIMRULEID"));
				}
			}
			// The candidate rows are read into the lists and this result set is released before
			// the loop, because the loop opens further result sets on the same connection.
			db.releaseStatement(rs);
			for(int i=0;i<listIssue.size();i++){
				String sql1="SELECT CLMISSUEID FROM "+Config.getSchema()+".CLAIMISSUE"+
					" WHERE ORDERID = "+listOrder.get(i)+" AND BIBID = "+listBib.get(i)+
					" AND ISSUEID = "+listIssue.get(i);
				rs1=db.retrieveResultSet(sql1);
				// A CLAIMISSUE row is inserted only when none exists for this ORDERID, BIBID and
				// ISSUEID, so repeated refresh runs add each combination once. CLAIMRULEID is not
				// part of this check.
				if(!rs1.next()){
					ClaimIssueRecord claim=new ClaimIssueRecord();
					String sql2="SELECT po.VENID FROM "+Config.getSchema()+".PO po JOIN "+
						Config.getSchema()+".ORDER o ON po.POID = o.POID "+
						"WHERE o.ORDERID = "+listOrder.get(i);
					rs2=db.retrieveResultSet(sql2);
					// When no PO row is found for the order, VENID stays at the record's default
					// value.
					if(rs2.next()){
						claim.setVenid(rs2.getInt("VENID"));
					}
					db.releaseStatement(rs2);
					claim.setBibid(listBib.get(i));
					claim.setIssueid(listIssue.get(i));
					claim.setOrderid(listOrder.get(i));
					claim.setClaimruleid(listRule.get(i));
					ModelDbConnector.insertCLAIMISSUE(claim,
							"CLAIMID,VENID,BIBID,ISSUEID,ORDERID,CLAIMRULEID,CLAIM_SENT,FIRST_SENT,LAST_SENT,SUPPRESS,STATUS",db);
				}
				db.releaseStatement(rs1);
			}
			// The commit runs only if every lookup and insert finished without an SQLException.
			db.commit();
		}catch(SQLException e){
			Logger.getLogger(ClaimWorkflow.class).error("Error in refresh claim process.",e);
		}finally{
			db.releaseStatement(rs);
			db.releaseStatement(rs1);
			db.releaseStatement(rs2);
		}
	}
	
	/**
	 * Add the issues of the given issue copies to CLAIMISSUE table
	 * if they are not there yet
	 * @param issuecopies issue copies to be filed
	 * @return the newly inserted CLAIMISSUE records
	 */
	public ArrayList<ClaimIssueRecord> refreshClaimByIssue(ArrayList<IssueCopyRecord> issuecopies){
		DbParam db=DbConfig.getInstance();
		ArrayList<ClaimIssueRecord> listClaim=new ArrayList<ClaimIssueRecord>();
		ArrayList<Integer> listIssue=new ArrayList<Integer>();
		ArrayList<Integer> listOrder=new ArrayList<Integer>();
		ArrayList<Integer> listBib=new ArrayList<Integer>();
		ArrayList<Integer> listRule=new ArrayList<Integer>();
		ResultSet rs=null,rs1=null;
		try{
			// Unlike refreshClaim, this method does no date or AUTO_CLAIM filtering. Every given
			// copy becomes a candidate.
			for(int i=0;i<issuecopies.size();i++){
				String sql="SELECT C.ISSUEID, C.ORDERID, N.BIBID, "+
						"N.CLAIMRULEID FROM "+
						Config.getSchema()+".ISSUECOPY C JOIN "+Config.getSchema()+".ISSUE I ON C.ISSUEID = I.ISSUEID JOIN "+
						Config.getSchema()+".CHECKIN N ON I.CHKINID = N.CHKINID AND "+
						"I.UNIT_TYPE = N.UNIT_TYPE "+
						"WHERE C.ISSUECOPYID = "+issuecopies.get(i).getIssuecopyid();
				rs=db.retrieveResultSet(sql);
				while(rs.next()){
					listIssue.add(rs.getInt("ISSUEID"));
					listOrder.add(rs.getInt("ORDERID"));
					listBib.add(rs.getInt("BIBID"));
					listRule.add(rs.getInt("CLAIMRULEID"));
				}
				db.releaseStatement(rs);
			}
			for(int i=0;i<listIssue.size();i++){
				String sql1="SELECT CLMISSUEID FROM "+Config.getSchema()+".CLAIMISSUE"+
					" WHERE ORDERID = "+listOrder.get(i)+" AND BIBID = "+listBib.get(i)+
					" AND ISSUEID = "+listIssue.get(i);
				rs=db.retrieveResultSet(sql1);
				if(!rs.next()){
					ClaimIssueRecord claim=new ClaimIssueRecord();
					String sql2="SELECT po.VENID FROM "+Config.getSchema()+".PO po JOIN "+
						Config.getSchema()+".ORDER o ON po.POID = o.POID "+
						"WHERE o.ORDERID = "+listOrder.get(i);
					rs1=db.retrieveResultSet(sql2);
					if(rs1.next()){
						claim.setVenid(rs1.getInt("VENID"));
					}
					db.releaseStatement(rs1);
					claim.setBibid(listBib.get(i));
					claim.setIssueid(listIssue.get(i));
					claim.setOrderid(listOrder.get(i));
					claim.setClaimruleid(listRule.get(i));
					ModelDbConnector.insertCLAIMISSUE(claim,
							"CLAIMID,VENID,BIBID,ISSUEID,ORDERID,CLAIMRULEID,CLAIM_SENT,FIRST_SENT,LAST_SENT,SUPPRESS,STATUS",db);
					listClaim.add(claim);
				}
				db.releaseStatement(rs);
			}
			db.commit();
			return listClaim;
		}catch(SQLException e){
			Logger.getLogger(ClaimWorkflow.class).error("Error in refresh claim process.",e);
		}finally{
			db.releaseStatement(rs);
			db.releaseStatement(rs1);
		}
		// On an SQLException, the records inserted before the failure are still returned, but they
		// have not been committed.
		return listClaim;
	}
	
	/**
	 * Generate vendor claims for on Title or on vendor level. Looking for
	 * CLAIMISSUE that is not generated and satisfies the claim rule, then add
	 * the record to CLAIM table. A record of new claim is also inserted to
	 * CLAIMEVENT table.
	 * @param level claim level, can be 't' for title level or 'v' for vendor level.
	 */
	public void generateClaim(char level){
		DbParam db=DbConfig.getInstance();
		ArrayList<Integer> claimIssue=new ArrayList<Integer>();
		ArrayList<Integer> listVendor=new ArrayList<Integer>();
		ArrayList<Integer> listBib=new ArrayList<Integer>();
		ArrayList<Integer> listIssue=new ArrayList<Integer>();
		ResultSet rs=null;
		String sql="";
		try{
			// create vendor-title combination list for claim
			sql="SELECT I.CLMISSUEID, I.VENID, I.BIBID, I.ISSUEID FROM "+
				Config.getSchema()+".CLAIMISSUE I JOIN "+
				Config.getSchema()+".CLAIMRULE R ON "+
				"I.CLAIMRULEID = R.CLAIMRULEID "+
				"WHERE R.LEVEL = '"+level+"' AND I.CLAIMID = -1";
			// CLAIMID = -1 marks CLAIMISSUE rows that are not yet attached to any claim.
			rs=db.retrieveResultSet(sql);
			while(rs.next()){
				claimIssue.add(rs.getInt("CLMISSUEID"));
				listVendor.add(rs.getInt("VENID"));
				listBib.add(rs.getInt("BIBID"));
				listIssue.add(rs.getInt("ISSUEID"));
			}
			db.releaseStatement(rs);
			for(int i=0;i<claimIssue.size();i++){
				// The base query is rebuilt on every pass because the level filter is appended to
				// it below. Reusing it would pile up conditions from earlier passes.
				sql="SELECT I.CLAIMID FROM "+
					Config.getSchema()+".CLAIM C LEFT JOIN "+
					Config.getSchema()+".CLAIMISSUE I ON "+
					"C.CLAIMID = I.CLAIMID "+
					"WHERE C.LEVEL = '"+level+"'";
				String query="";
				// Title level matches an existing claim by vendor and title, and vendor level
				// matches by vendor only. Any other level adds no filter, so any claim of that
				// level matches.
				if(level=='t'){
					query=" AND I.BIBID = "+listBib.get(i)+" AND C.VENID = "+listVendor.get(i);
				}else if(level=='v'){
					query=" AND C.VENID = "+listVendor.get(i);
				}
				sql+=query;
				rs=db.retrieveResultSet(sql);
				
				// Only the first matching claim is used. The issue is attached to it and no event
				// is recorded.
				if(rs.next()){
					int claimid = rs.getInt("CLAIMID");
					ClaimIssueRecord cIssue=ModelDbConnector.retrieveClaimIssue(claimIssue.get(i));
					cIssue.setClaimid(claimid);
					ModelDbConnector.updateCLAIMISSUE(cIssue, "CLAIMID", db);
				}else{
					ClaimIssueRecord cIss=ModelDbConnector.retrieveClaimIssue(claimIssue.get(i));
					ClaimRecord claim=new ClaimRecord();
					claim.setVenid(listVendor.get(i));
					claim.setBranchid(getBranchID(listIssue.get(i)));
					claim.setLevel(level);
					ClaimEventRecord event=new ClaimEventRecord();
					event.setDate(LmSession.getSystemDate());
					// Staff id -1 marks an event created by the workflow rather than by a staff
					// member.
					event.setStaffid(-1);
					event.setType('n');
					// The new claim's id is read back from the record after insertCLAIM, so the
					// issue update and the event must come after this insert.
					ModelDbConnector.insertCLAIM(claim, "VENID,BRANCHID,LEVEL,NUM_EMAIL,NUM_PRINT,LAST_SENT",db);
					cIss.setClaimid(claim.getClaimid());
					ModelDbConnector.updateCLAIMISSUE(cIss, "CLAIMID", db);
					event.setClaimid(claim.getClaimid());
					ModelDbConnector.insertCLAIMEVENT(event, "CLAIMID,DATE,STAFFID,TYPE,INFO", db);
				}
				db.releaseStatement(rs);
			}
			db.commit();
		}catch(SQLException e){
			Logger.getLogger(ClaimWorkflow.class).error("Error in generate claim process. "+sql,e);
		}finally{
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Generate vendor claims for the given CLAIMISSUE records, on title or
	 * vendor level according to their claim rule. Each record is attached to a
	 * matching existing claim or to a new record in CLAIM table. A record of new
	 * claim is also inserted to CLAIMEVENT table.
	 * @param claimIssue CLAIMISSUE records to be claimed
	 */
	public void generateClaimByIssue(ArrayList<ClaimIssueRecord> claimIssue){
		DbParam db=DbConfig.getInstance();
		ResultSet rs=null;
		char level=' ';
		String sql="";
		try{
			// level is declared outside the loop. If no rule row is found, it keeps the value from
			// the previous record, or ' ' for the first record.
			for(int i=0;i<claimIssue.size();i++){
				// determine claim level
				sql="SELECT R.LEVEL FROM "+Config.getSchema()+".CLAIMISSUE I JOIN "+
					Config.getSchema()+".CLAIMRULE R ON I.CLAIMRULEID = "+
					"R.CLAIMRULEID WHERE I.CLMISSUEID = "+claimIssue.get(i).getClmissueid();
				rs=db.retrieveResultSet(sql);
				if(rs.next()){
					level=rs.getString("LEVEL").charAt(0);
				}
				db.releaseStatement(rs);
				
				// find if any existing claim match
				sql="SELECT I.CLAIMID FROM "+
						Config.getSchema()+".CLAIM C LEFT JOIN "+
						Config.getSchema()+".CLAIMISSUE I ON "+
						"C.CLAIMID = I.CLAIMID "+
						"WHERE C.LEVEL = '"+level+"'";
					String query="";
					if(level=='t'){
						query=" AND I.BIBID = "+claimIssue.get(i).getBibid()+" AND C.VENID = "+
								claimIssue.get(i).getVenid();
					}else if(level=='v'){
						query=" AND C.VENID = "+claimIssue.get(i).getVenid();
					}
					sql+=query;
					rs=db.retrieveResultSet(sql);
					
					if(rs.next()){
						int claimid = rs.getInt("CLAIMID");
						// The caller's records are updated in place with their claim id.
						claimIssue.get(i).setClaimid(claimid);
						ModelDbConnector.updateCLAIMISSUE(claimIssue.get(i), "CLAIMID", db);
					}else{
						ClaimRecord claim=new ClaimRecord();
						claim.setVenid(claimIssue.get(i).getVenid());
						claim.setBranchid(getBranchID(claimIssue.get(i).getIssueid()));
						claim.setLevel(level);
						ClaimEventRecord event=new ClaimEventRecord();
						event.setDate(LmSession.getSystemDate());
						event.setStaffid(-1);
						event.setType('n');
						ModelDbConnector.insertCLAIM(claim, "VENID,BRANCHID,LEVEL,NUM_EMAIL,NUM_PRINT,LAST_SENT",db);
						claimIssue.get(i).setClaimid(claim.getClaimid());
						ModelDbConnector.updateCLAIMISSUE(claimIssue.get(i), "CLAIMID", db);
						event.setClaimid(claim.getClaimid());
						ModelDbConnector.insertCLAIMEVENT(event, "CLAIMID,DATE,STAFFID,TYPE,INFO", db);
					}
					db.releaseStatement(rs);
			}
			db.commit();
		}catch(SQLException e){
			Logger.getLogger(ClaimWorkflow.class).error("Error in generate claim process. "+sql,e);
		}finally{
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Suppress the claim, set the SUPPRESS value to 'y'
	 * @param record
	 * @param db
	 */
	public void suppress(ClaimIssueRecord record, DbParam db){
		record.setSuppress('y');
		ModelDbConnector.updateCLAIMISSUE(record, "SUPPRESS", db);
	}
	
	/**
	 * Un-Suppress the claim, set the SUPPRESS value to 'n'
	 * @param record
	 * @param db
	 */
	public void unSuppress(ClaimIssueRecord record, DbParam db){
		record.setSuppress('n');
		ModelDbConnector.updateCLAIMISSUE(record, "SUPPRESS", db);
	}
	
	/**
	 * Include a new issue to claim list
	 * @param chkinid check-in id
	 * @param type unit type
	 * @param copies list of issue copy lost
	 * @param sendList list of generated claims
	 * @param vendorList list of vendors
	 */
	public void manageClaim(int chkinid,char type,ArrayList<IssueCopyRecord> copies,ArrayList<ClaimSendRecord> sendList,
			ArrayList<ClaimVendorRecord> vendorList){		
		DbParam db=DbConfig.getInstance();
		ResultSet rs=null;
		// The check-in supplies the CLAIMRULEID that selects which CLAIMISSUE row belongs to each
		// copy.
		CheckInRecord checkin=ModelDbConnector.retrieveCheckIn(chkinid, type);
		try{
			for(int i=0;i<copies.size();i++){
				boolean checkVendor=false,checkSend=false;
				ClaimIssueRecord cIssue=new ClaimIssueRecord();
				// get the send report item for new claim 
				ClaimSendRecord send=new ClaimSendRecord();
				// get the vendor record for new claim
				ClaimVendorRecord vendor=new ClaimVendorRecord();
				String sql="SELECT C.CLMISSUEID,C.CLAIMID,V.VENID,V.LANG,V.NAME,"+
						"V.CONTACT_NAME,V.ADDRESS1,V.PHONE1,V.FAX,V.EMAIL,V.NOTE FROM "+
						Config.getSchema()+".CLAIMISSUE C JOIN "+
						Config.getSchema()+".VENDOR V ON C.VENID = V.VENID"+
						" WHERE C.ISSUEID = "+copies.get(i).getIssueid()+
						" AND C.ORDERID = "+copies.get(i).getOrderid()+
						" AND C.CLAIMRULEID = "+checkin.getClaimruleid();
				rs=db.retrieveResultSet(sql);
				// When no CLAIMISSUE row matches, cIssue, send and vendor stay as empty new
				// records and are still grouped below.
				if(rs.next()){
					cIssue=ModelDbConnector.retrieveClaimIssue(rs.getInt("CLMISSUEID"));
					send.setClaimid(rs.getInt("CLAIMID"));
					// record to get vendor info for email sending
					vendor.setVenid(Integer.parseInt(rs.getString("VENID")));
					vendor.setLang(rs.getString("LANG").charAt(0));
					vendor.setName(rs.getString("NAME"));
					vendor.setContact(rs.getString("CONTACT_NAME"));
					vendor.setAddress(rs.getString("ADDRESS1"));
					vendor.setPhone(rs.getString("PHONE1"));
					vendor.setFax(rs.getString("FAX"));
					vendor.setEmail(rs.getString("EMAIL"));
					vendor.setNote(rs.getString("NOTE"));				
				}
				db.releaseStatement(rs);
				// create the list of issues that is added to the vendor
				for(int j=0;j<vendorList.size();j++){
					if(cIssue.getVenid()==vendorList.get(j).getVenid()){
						vendorList.get(j).addIssues(cIssue);
						checkVendor=true;
						break;
					}
				}
				if(!checkVendor){
					vendor.addIssues(cIssue);
					vendorList.add(vendor);
				}
				// create the list of issues that is in the claim 
				for(int j=0;j<sendList.size();j++){
					if(cIssue.getClaimid()==sendList.get(j).getClaimid()){
						sendList.get(j).addIssues(cIssue);
						checkSend=true;
						break;
					}
				}
				if(!checkSend){
					send.addIssues(cIssue);
					sendList.add(send);
				}
			}
		}catch (SQLException e) {
			Logger.getLogger(ClaimWorkflow.class).error("Error in manage claim process.",e);
		}finally{
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Send a claim to a vendor in the given mode (print or email)
	 * record contains a set of issue need to claim the vendor.
	 * It increase the number of sent mode in CLAIM, add claim event 
	 * record to CLAIMEVENT and turn status of the issue in the claim to sent
	 * @param mode print/email
	 * @param record the claim send report record
	 */
	public void sendClaim(char mode,ClaimSendRecord record){
		DbParam db=DbConfig.getInstance();
		ClaimRecord claim=ModelDbConnector.retrieveClaim(record.getClaimid());
		ClaimEventRecord event=new ClaimEventRecord();
		// LAST_SENT is updated for any mode. A mode other than MODE_EMAIL or MODE_PRINT leaves
		// both counters and the event type unchanged.
		claim.setLast_sent(LmSession.getSystemDate());
		if(mode==MODE_EMAIL){
			claim.setNum_email(claim.getNum_email()+1);
			event.setType('e');
		}else if(mode==MODE_PRINT){
			claim.setNum_print(claim.getNum_print()+1);
			event.setType('p');
		} 
		event.setClaimid(record.getClaimid());
		event.setDate(LmSession.getSystemDate());
		event.setStaffid(LmSession.getCurrentStaff().getStaffId());
		ModelDbConnector.insertCLAIMEVENT(event, "CLAIMID,DATE,STAFFID,TYPE,INFO", db);
		ModelDbConnector.updateCLAIM(claim, "NUM_EMAIL,NUM_PRINT,LAST_SENT",db);
		for(int i=0;i<record.getIssues().size();i++){
			ClaimIssueRecord cIssue=new ClaimIssueRecord();
			cIssue.set(record.getIssues().get(i));
			// Suppressed issues keep their send fields, but they are still written back below and
			// their lost copies still turn to 'c'.
			if(cIssue.getSuppress()=='n'){
				cIssue.setLast_sent(LmSession.getSystemDate());
				// FIRST_SENT is set only on the first send and then keeps that value.
				if(cIssue.getFirst_sent()==null)
					cIssue.setFirst_sent(cIssue.getLast_sent());
				cIssue.setStatus('s');
				cIssue.setClaimsent(cIssue.getClaimsent()+1);
			}
			ModelDbConnector.updateCLAIMISSUE(cIssue, "CLAIM_SENT,FIRST_SENT,LAST_SENT,STATUS", db);	
			try{
				// Only copies still marked lost ('l') become claimed ('c'). A failed update is
				// logged, and the remaining issues and the commit still go ahead.
				String sql="UPDATE "+Config.getSchema()+".ISSUECOPY SET STATUS = '"+'c'+"' WHERE "+
						"ISSUEID = "+cIssue.getIssueid()+" AND ORDERID = "+cIssue.getOrderid()+
						" AND STATUS = '"+'l'+"'";
				db.updateRecord(sql);
			}catch(SQLException e){
				Logger.getLogger(ClaimWorkflow.class).error("Error in send claim process.",e);
			}
		}
		try{
			db.commit();
		}
		catch(SQLException e){
			Logger.getLogger(ClaimWorkflow.class).error("Error in send claim process.",e);
		}
	}
	
	/**
	 * When a vendor sends a response after received a claim, a claim reply record
	 * is added to CLAIMEVENT and status of the issue in the claim is turned
	 * to reply mode
	 * @param record the replied claim record
	 * @param content response message
	 */
	public void vendorReply(ClaimRecord record, String content){
		DbParam db=DbConfig.getInstance();
		ClaimEventRecord event=new ClaimEventRecord();
		event.setClaimid(record.getClaimid());
		event.setDate(LmSession.getSystemDate());
		event.setStaffid(LmSession.getCurrentStaff().getStaffId());
		event.setType('r');
		event.setInfo(content);
		ModelDbConnector.insertCLAIMEVENT(event, "CLAIMID,DATE,STAFFID,TYPE,INFO", db);
		ResultSet rs=null;
		try{
			String sql="SELECT CLMISSUEID FROM "+Config.getSchema()+".CLAIMISSUE "+
					"WHERE CLAIMID = "+record.getClaimid();
			rs=db.retrieveResultSet(sql);
			while(rs.next()){
				// Only issues in sent status ('s') become replied ('r'). Issues in other states
				// keep their status.
				String sql1="UPDATE "+Config.getSchema()+".CLAIMISSUE SET STATUS = '"+'r'+"' "+
					"WHERE CLMISSUEID = "+rs.getInt("CLMISSUEID")+" AND STATUS = '"+'s'+"'";
				db.updateRecord(sql1);
			}
			db.commit();
		}catch (SQLException e) {
			Logger.getLogger(ClaimWorkflow.class).error("Error in vendor reply process.",e);
		}finally{
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Cancel a claim. All records in CLAIMISSUE that relate to the claim are
	 * canceled and status of the claimed issue copies in that claim are turned
	 * back to pending mode. A cancel record is added to CLAIMEVENT and the claim
	 * is moved to the completed claims
	 * @param claim claim record
	 */
	public void cancelClaim(ClaimRecord claim){
		DbParam db=DbConfig.getInstance();
		ResultSet rs=null;
		String sql="";
		try{
						
			// Every CLAIMISSUE row of the claim is cancelled before its copies are read back
			// below.
			sql="UPDATE "+Config.getSchema()+".CLAIMISSUE SET STATUS = '"+'c'+"' "+
				"WHERE CLAIMID = "+claim.getClaimid();
			db.updateRecord(sql);
			
			// Turn status of the issue lost back to pending status (p)
			sql="SELECT ISSUEID,ORDERID FROM "+Config.getSchema()+".CLAIMISSUE "+
					"WHERE CLAIMID = "+claim.getClaimid();
			rs=db.retrieveResultSet(sql);
			while(rs.next()){
				// Only copies in claimed status ('c') return to pending ('p'). Copies still marked
				// lost are left as they are.
				sql="UPDATE "+Config.getSchema()+".ISSUECOPY SET STATUS = '"+'p'+
					"' WHERE ISSUEID = "+rs.getInt("ISSUEID")+" AND ORDERID = "+rs.getInt("ORDERID")+
					" AND STATUS = '"+'c'+"'";
				db.updateRecord(sql);
			}
			db.commit();
		}catch (SQLException e) {
			Logger.getLogger(ClaimWorkflow.class).error("Error in cancel claim process. "+sql,e);
			db.rollback();
			return;
		}finally{
			db.releaseStatement(rs);
		}
		
		// The cancel event and the move to completed claims run after the try block, and only
		// when the SQL above succeeded.
		ClaimEventRecord event=new ClaimEventRecord();
		event.setClaimid(claim.getClaimid());
		event.setDate(LmSession.getSystemDate());
		event.setStaffid(LmSession.getCurrentStaff().getStaffId());
		event.setType('c');
		ModelDbConnector.insertCLAIMEVENT(event, "CLAIMID,DATE,STAFFID,TYPE,INFO", db);
		ModelDbConnector.moveCompleteCLAIM(claim,db);
	}
	
	/**
	 * Returns the branch of the check-in that owns the issue, or an empty string when none is
	 * found or the query fails. The join uses CHKINID and UNIT_TYPE.
	 */
	public String getBranchID(int issueid){
		DbParam db=DbConfig.getInstance();
		String id="";
		ResultSet rs=null;
		try{
			String sql="SELECT C.BRANCHID FROM "+Config.getSchema()+".ISSUE I JOIN "+
					Config.getSchema()+".CHECKIN C ON "+
					"I.CHKINID = C.CHKINID AND I.UNIT_TYPE = C.UNIT_TYPE WHERE I.ISSUEID = "+issueid;
			rs=db.retrieveResultSet(sql);
			if(rs.next()){
				id=rs.getString("BRANCHID");
			}
		}catch(SQLException e){
			Logger.getLogger(getClass()).error("Error get branch id",e);
		}finally{
			db.releaseStatement(rs);
		}
		return id;
	}
	
	/**
	 * Parses a yyyy-MM-dd string such as "2000-01-31". Returns null when the text does not parse.
	 */
	private Date getDate(String date){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		Date sDate=null;
		try{
			sDate=sdf.parse(date);
		}catch(ParseException e){
			e.printStackTrace();
		}
		return sDate;
	}
}
