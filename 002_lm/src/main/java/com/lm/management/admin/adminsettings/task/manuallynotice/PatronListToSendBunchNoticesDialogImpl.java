/*
 * Backs a dialog that lists patrons due a bunch notice and sends notices for the rows the user
 * ticks. loadDataToUI fills the SWT table from the CIRADMIN.BUNCHNOTICES stored procedure. The
 * email and print/phone handlers call prepareNoticesData, which turns each ticked row into a
 * PatronMsgNoticeModel and writes to CIRCDETAIL or PENDINGNOTICE along the way. It also records in
 * preparedRows which table row each model came from, so the handlers can name the rows whose
 * notices NoticeOperator reports as failed. The setters must run before loading or sending, since
 * table, messages and txtAdditionMsg start null.
 */
package com.lm.management.admin.adminsettings.task.manuallynotice;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.ItemRecord;
import com.lm.circulation.fine.FineCalculation;
import com.lm.circulation.notice.NoticeOperator;
import com.lm.circulation.notice.PatronMsgNoticeModel;
import com.lm.circulation.notice.TextSubstituteNoticeModel;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.manuallynotice.ManuallySendBunchNoticesModel;
import com.lm.management.admin.model.LoanRuleRow;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class PatronListToSendBunchNoticesDialogImpl {
	private ResourceBundle messages;
	private Table table;
	private Shell shell;
	private Text txtAdditionMsg;
	/**
	 * Table row indexes of the notices built by the last prepareNoticesData call, kept in the same
	 * order as its returned list. The list is cleared on each call and read by the click handlers
	 * to map a failed notice back to its row.
	 */
	private List<Integer> preparedRows = new ArrayList<Integer>();
	public PatronListToSendBunchNoticesDialogImpl(Shell shell){
		this.shell = shell;
	}
	public void setMessages(ResourceBundle messages) {
		this.messages = messages;
	}
	public void setTable(Table table){
		this.table = table;		
	}
	public void setTxtAdditionMsg(Text txtAdditionMsg){
		this.txtAdditionMsg = txtAdditionMsg;
	}

	/**
	 * Appends one table row per result of CIRADMIN.BUNCHNOTICES, filtered by the model's branch,
	 * patron class, communication preference and notice major and sub type. Existing rows are not
	 * cleared. The column order set here (0 patron through 8 fine id) is the order
	 * prepareNoticesData reads by index. On SQLException the user sees an error box, the error is
	 * logged, and any rows already added stay in the table.
	 */
	public void loadDataToUI(ManuallySendBunchNoticesModel model){
		DbParam db = DbConfig.getInstance();
		// The procedure receives these five arguments by position, so their order matters.
		List argIn = new ArrayList();
		argIn.add(model.getFilterBranchId());
		argIn.add(new Integer(model.getFilterPtnClassId()));
		argIn.add(Character.toString(model.getFilterCommPref()));
		argIn.add(Character.toString(model.getMajorType()));
		argIn.add(Character.toString(model.getSubType()));
		ResultSet rs = null;
		try{
			rs = db.getSPResult("CIRADMIN.BUNCHNOTICES", argIn);
			while (rs.next()) {			
				TableItem tbItem = new TableItem(table, SWT.NONE);
				tbItem.setText(0, rs.getString("FULLPATRON"));
				tbItem.setText(1, rs.getString("FULLCOMM_PREF"));
				tbItem.setText(2, rs.getString("UNIVID"));
				tbItem.setText(3, rs.getString("BARCODE"));
				tbItem.setText(4, rs.getString("RFID"));
				tbItem.setText(5, rs.getString("NOTICE_TYPE"));
				tbItem.setText(6, rs.getString("RELATED_ITEMID"));
				tbItem.setText(7, rs.getString("RELATED_CIRCID"));
				tbItem.setText(8, rs.getString("RELATED_FINEID"));
			}
		}catch (SQLException e){			
			Messenger.error(shell, "SQLException"
				, "SQLException @ call CIRADMIN.BUNCHNOTICES at " +
					"PatronListToSendBunchNoticeDialog.firstLoad()");
			Logger.getLogger(getClass()).error("SQLException @ call CIRADMIN.BUNCHNOTICES at " +
					"PatronListToSendBunchNoticeDialog.firstLoad()", e);
		}finally{
			// Releasing in finally frees the result whether the loop completes or throws.
			db.releaseStatement(rs);
		}
	}

	/**
	 * Maps a notice's major and sub type to a message code. For overdue ('o') the code comes from
	 * the loan rule with ruleId: sub types '1' to '6' pick the matching overdue message, '7' picks
	 * the warn-due message, and a missing rule gives 0. For hold ('h'), '1' gives 7 and '2' gives
	 * 8. For fine ('f'), '1' to '4' map to themselves, '5' and '6' give 4, '7' gives 5 and '8'
	 * gives 6; for example "f6" gives 4. Any other pair gives 0.
	 */
	private int mapToMsgCode(char majorType, char subType, int ruleId){
		if (majorType=='o'){
			LoanRuleRow rule= CircSession.getLoanRuleSet().getRow(""+ruleId);
			if (rule== null){
				return 0;
			}
			switch (subType){
				case '1':return rule.getOdue1_msg();
				case '2':return rule.getOdue2_msg();
				case '3':return rule.getOdue3_msg();
				case '4':return rule.getOdue4_msg();
				case '5':return rule.getOdue5_msg();
				case '6':return rule.getOdue6_msg();
				case '7':return rule.getWarn_due_msg();
			}
		}else if (majorType=='h'){
			switch (subType){
				case '1':return 7;
				case '2':return 8;
			}
		}else if (majorType=='f'){
			switch (subType){
				case '1':return 1;
				case '2':return 2;
				case '3':return 3;
				case '4':return 4;
				case '5':return 4;
				case '6':return 4;
				case '7':return 5;
				case '8':return 6;
			}
		}
		return 0;
	}

	/**
	 * Builds one notice model per ticked row, visiting rows from top to bottom so preparedRows
	 * stays ascending. When any step fails, continue skips the row, which then gets no model and
	 * no preparedRows entry. Database writes already committed for that row remain.
	 */
	private List<PatronMsgNoticeModel> prepareNoticesData(){
		List<PatronMsgNoticeModel> ptnMsgModelList = new ArrayList<PatronMsgNoticeModel>();
		preparedRows.clear();
		for(int i=0;i<table.getItemCount();i++){
			if(table.getItem(i).getChecked()){
				DbParam db = DbConfig.getInstance();
				PatronMsgNoticeModel ptnMsgModel = new PatronMsgNoticeModel();
				//0 ptnId - name, 1 commPref, 2 univId, 3 barcode, 4 rfid, 5 noticeType, 6 itemId, 7 circId, 8 fineId
				//1. ptnId
				ptnMsgModel.setPatronId(Integer.parseInt(table.getItem(i).getText(0).split(" - ")[0]));
				//2. itemId got from table
				try{
					// A non-numeric item id column is logged and the row is skipped.
					ptnMsgModel.setItemId(Integer.parseInt(table.getItem(i).getText(6)));
				}catch (NumberFormatException e1){
					Logger.getLogger(getClass()).error("NumberFormatException, on try cast int on column_RELATED_ITEMID"
						, e1);
					continue;
				}
				//3. msgCode
				String noticeType = table.getItem(i).getText(5).split(" - ")[0];
				// Both stay -1 for non-overdue rows. This itemId comes from CIRCTRAN and feeds
				// only the overdue fine computation; the model's item id comes from table column
				// 6.
				int ruleId = -1;int itemId = -1;
				if (noticeType.charAt(0) == 'o'){
					//3.1 get RULEID and ITEMID from CIRCTRAN
					ResultSet rs = null;
					String circIdStr = table.getItem(i).getText(7);
					try{
						rs = db.retrieveResultSet("SELECT RULEID,ITEMID FROM " +Config.getSchema()+ ".CIRCTRAN " +
								"WHERE CIRCID = " + circIdStr);
						if (rs.next()){
							ruleId = rs.getInt("RULEID");
							itemId = rs.getInt("ITEMID");
						}
					}catch (SQLException e1){
						Logger.getLogger(getClass()).error("SQLException, on try get RULEID from CIRCTRAN", e1);
						continue;
					}finally{
						db.releaseStatement(rs);
					}
					//3.2 insert new record into CIRCDETAIL
					char circType ='1';
					try{
						// Sub type '7' is recorded as circ type 'u'; any other sub type records
						// its own character, e.g. "o2" records '2'.
						if (noticeType.charAt(1) == '7')
							circType = 'u';
						else
							circType = noticeType.charAt(1);
						db.updateRecord("INSERT INTO " + Config.getSchema() + ".CIRCDETAIL(" + 
							"CIRCID, \"DATE\", CIRC_TYPE, STAFFID, BRANCHID) " +
							"VALUES(" + circIdStr + ", CURRENT_TIMESTAMP, '" + 
							circType + "', " + 
							LmSession.getCurrentStaff().getStaffId() + 
							", '" + Config.getBranch() + "')");
						// The detail row is committed at once, so it stays even if later steps
						// skip this row or the send fails.
						db.commit();
					}catch (SQLException e1){
						Logger.getLogger(getClass()).error("SQLException, on INSERT INTO CIRCDETAIL with CIRC_TYPE = " + circType, e1);
						continue;
					}
				}
				int msgCode = mapToMsgCode(noticeType.charAt(0), noticeType.charAt(1), ruleId);
				ptnMsgModel.setMsgCode(msgCode);
				//4. set substituteModel
				TextSubstituteNoticeModel subModel = new TextSubstituteNoticeModel();
				// Codes 1 to 6 take the fine branch below and 7 and 8 get hold fields. Any other
				// code, including 0, leaves the substitute model empty. Overdue codes read from a
				// loan rule land in whichever branch their value selects.
				if (msgCode != 1 && msgCode != 2 && msgCode != 3 && msgCode != 4 && msgCode != 6 && msgCode != 5){
					if (msgCode == 7){
						//hold pickup notice: pickup location and last pickup time
						String pickupLocation = "";
						Timestamp lastPickup = null;
						ResultSet rs = null;
						try{
							// The location name column follows the patron's LANG: a value starting
							// with 't' selects TH_NAME, anything else keeps EN_NAME.
							String locNameColumn = "EN_NAME";
							rs = db.retrieveResultSet("SELECT LANG FROM " +Config.getSchema()+ ".PATRON " +
									"WHERE PTNID = " + table.getItem(i).getText(0).split(" - ")[0]);
							if(rs.next()){
								if(rs.getString("LANG").charAt(0)=='t'){
									locNameColumn = "TH_NAME";
								}
								
							}
							// The first result is released here because rs is reused; the finally
							// block releases only the second one.
							db.releaseStatement(rs);
							// Yields "locId - name", or just the location id when the name is
							// null; e.g. id 12 with name "Main" gives "12 - Main".
							rs = db.retrieveResultSet("SELECT CASE WHEN " + locNameColumn + " IS NULL THEN RTRIM(CHAR(PICKUPLOCID)) " +
								"ELSE RTRIM(CHAR(PICKUPLOCID)) || ' - ' || " + locNameColumn + " END AS PICKUPLOCFULL "+ 
								",LAST_PICKUP FROM " +
									Config.getSchema()+ ".RESERVEQ Q LEFT JOIN " +
									Config.getSchema()+ ".LOCATION L ON Q.PICKUPLOCID = L.LOCID WHERE CIRCID = " + 
									table.getItem(i).getText(7) + " " + 
									"AND ITEMID = " + ptnMsgModel.getItemId());
							// With no reserve row for this loan and item the row is skipped, and
							// the finally block still releases rs.
							if(!rs.next()){
								continue;
							}
							pickupLocation = rs.getString("PICKUPLOCFULL");
							lastPickup = rs.getTimestamp("LAST_PICKUP");
						}catch (SQLException e1){
							Logger.getLogger(getClass()).error("SQLException, on try get PICKUPLOCID and LAST_PICKUP from RESERVEQ", e1);
							continue;
						}finally{
							db.releaseStatement(rs);
						}
						// The date and time parts are cut from Timestamp.toString's fixed layout:
						// characters 0 to 10 hold yyyy-mm-dd and 11 to 19 hold hh:mm:ss.
						subModel.addPercentS(pickupLocation);
						subModel.addPercentD(lastPickup.toString().substring(0, 10));
						subModel.addPercentT(lastPickup.toString().substring(11, 19));
					}else if (msgCode == 8){
						//pending notice: creation time, then mark as sent
						Timestamp created = null;
						String relatedCircIdStr = table.getItem(i).getText(7);
						ResultSet rs = null;
						try{
							rs = db.retrieveResultSet("SELECT CREATED FROM " + Config.getSchema() + ".PENDINGNOTICE WHERE CIRCID = " +
									relatedCircIdStr + " AND ITEMID = " + ptnMsgModel.getItemId());
							if(rs.next()){
								created = rs.getTimestamp("CREATED");
							}
						}catch (SQLException e1){
							Logger.getLogger(getClass()).error("SQLException, on try get CREATED from PENDINGNOTICE", e1);
							continue;
						}finally{
							db.releaseStatement(rs);
						}
						try{
							// LASTSENT is stamped and committed before the notice is actually
							// sent.
							db.updateRecord("UPDATE " + Config.getSchema() + 
									".PENDINGNOTICE SET LASTSENT = CURRENT_TIMESTAMP WHERE CIRCID = " +
									relatedCircIdStr + " AND ITEMID = " + ptnMsgModel.getItemId());
							db.commit();
						}catch (SQLException e1){
							Logger.getLogger(getClass()).error("SQLException, on update LASTSENT = CURRENT_TIMSTAMP in PENDINGNOTICE table", e1);
							continue;
						}
						subModel.addPercentD(created.toString().substring(0, 10));
						subModel.addPercentT(created.toString().substring(11, 19));
					}
				}else{
					double unpaid = 0;
					Timestamp fineAssessed = null;
					// The session's system date rather than the wall clock supplies %D and %T, and
					// is passed to computeFine as the assessment time.
					fineAssessed = new Timestamp(LmSession.getSystemDate().getTime());
					if (noticeType.charAt(0) == 'f'){
						// A fine row has no loan rule: its amount is what the fine still has unpaid.
						try{
							// Fine rows read the amount from FINETRAN using the fine id in column
							// 8; if no row is found, unpaid stays 0.
							PreparedStatement ps = db.prepareStatement("SELECT UNPAID FROM " + Config.getSchema() + ".FINETRAN WHERE FINEID = ?");
							try{
								ps.setInt(1, Integer.parseInt(table.getItem(i).getText(8)));
								ResultSet rs = ps.executeQuery();
								if(rs.next()){
									unpaid = rs.getDouble("UNPAID");
								}
							}finally{
								ps.close();
							}
						}catch (SQLException e1){
							Logger.getLogger(getClass()).error("SQLException, on try get UNPAID from FINETRAN", e1);
							continue;
						}
					}else{
						// Overdue rows compute the amount from the CIRCTRAN item and loan rule; an
						// item that cannot be loaded skips the row.
						ItemRecord item = ModelDbConnector.retrieveItem(itemId);
						if(item == null){
							Logger.getLogger(getClass()).error("Cannot load item by id " + itemId);
							continue;
						}
						unpaid = FineCalculation.computeFine(item, ruleId, fineAssessed, true);
					}
					//update subModel
					subModel.addPercentC(""+unpaid);
					subModel.addPercentD(fineAssessed.toString().substring(0, 10));
					subModel.addPercentT(fineAssessed.toString().substring(11, 19));
				}
				ptnMsgModel.setSubstituteModel(subModel);
				// Every notice in the batch carries the same additional message text.
				ptnMsgModel.setAdditionMsg(txtAdditionMsg.getText());
				ptnMsgModelList.add(ptnMsgModel);
				preparedRows.add(i);
			}
		}
		return ptnMsgModelList;
	}

	/**
	 * Prepares notices from the ticked rows, emails them through NoticeOperator, then shows either
	 * a success box or a warning listing each failed row as "patron : notice type".
	 */
	public void emailButtonClick() {
		List<PatronMsgNoticeModel> ptnMsgModelList = prepareNoticesData();
		// An empty list means either nothing was ticked or every ticked row was skipped; both show
		// the same warning and nothing is sent.
		if(ptnMsgModelList.size() == 0){
			Messenger.warn(shell, messages.getString("PatronListToSendBunchNoticesDialog.warning")
				, messages.getString("PatronListToSendBunchNoticesDialog.msgBoxTickEntriesToSendNotice"));
			return;
		}
		NoticeOperator notice = new NoticeOperator(shell);
		List<PatronMsgNoticeModel> unsuccessList = notice.forceSendEmailToManyPatron(ptnMsgModelList);
		if (unsuccessList.size() != 0){
			String unsuccessListText = new String();
			for (int i=0;i<unsuccessList.size();i++){
				PatronMsgNoticeModel temp = unsuccessList.get(i);
				
				// Each failed notice is traced back to its table row: the k-th prepared notice was
				// made from row preparedRows.get(k).
				for(int k=0;k<ptnMsgModelList.size();k++){
					// The first prepared model equal to the failed one is taken, and its position
					// k indexes preparedRows to find the table row.
					if(ptnMsgModelList.get(k).equals(temp)){
						int j = preparedRows.get(k);
						unsuccessListText += "\n" + table.getItem(j).getText(0) + " : " + 
							table.getItem(j).getText(5);
						break;
					}
				}
			}
			Messenger.warn(shell, messages.getString("PatronListToSendBunchNoticesDialog.msgBoxUnsuccessListTitle")
					, messages.getString("PatronListToSendBunchNoticesDialog.msgBoxUnsuccessList") + unsuccessListText);
			return;
		}
		Messenger.info(shell, messages.getString("PatronListToSendBunchNoticesDialog.success")
				, messages.getString("PatronListToSendBunchNoticesDialog.msgBoxSuccessSendEmail"));
	}

	/**
	 * Follows the same flow as emailButtonClick but sends letters through
	 * forceSendLetterToManyPatron and shows the print success message.
	 */
	public void printOrPhoneButtonClick() {
		List<PatronMsgNoticeModel> ptnMsgModelList = prepareNoticesData();
		if(ptnMsgModelList.size() == 0){
			Messenger.warn(shell, messages.getString("PatronListToSendBunchNoticesDialog.warning")
				, messages.getString("PatronListToSendBunchNoticesDialog.msgBoxTickEntriesToSendNotice"));
			return;
		}
		NoticeOperator notice = new NoticeOperator(shell);
		List<PatronMsgNoticeModel> unsuccessList = notice.forceSendLetterToManyPatron(ptnMsgModelList);
		if (unsuccessList.size() != 0){
			String unsuccessListText = new String();
			for (int i=0;i<unsuccessList.size();i++){
				PatronMsgNoticeModel temp = unsuccessList.get(i);
			
				for(int k=0;k<ptnMsgModelList.size();k++){
					// A failed notice is matched to its table row through preparedRows, as in
					// emailButtonClick.
					if(ptnMsgModelList.get(k).equals(temp)){
						int j = preparedRows.get(k);
						unsuccessListText += "\n" + table.getItem(j).getText(0) + " : " + 
							table.getItem(j).getText(5);
						break;
					}
				}
			}
			Messenger.warn(shell, messages.getString("PatronListToSendBunchNoticesDialog.msgBoxUnsuccessListTitle")
					, messages.getString("PatronListToSendBunchNoticesDialog.msgBoxUnsuccessList") + unsuccessListText);
			return;
		}
		Messenger.info(shell, messages.getString("PatronListToSendBunchNoticesDialog.success")
				, messages.getString("PatronListToSendBunchNoticesDialog.msgBoxSuccessPrintLetter"));		
	}
	/**
	 * Closes the dialog's shell.
	 */
	public void closeButtonClick(){
		this.shell.close();
	}
}
