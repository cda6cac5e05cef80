/*
 * Backs an SWT dialog that lists PENDINGNOTICE rows and lets the user view, delete or resend them.
 * The shell comes in through the constructor; the table, message bundle and both buttons come
 * through setters and must be set before any handler runs. refreshDataToTableScreen reloads the
 * table from a joined query and then calls checkEnableButton. The delete and send handlers act on
 * checked rows and end by reloading the table. The send handlers map failed models back to rows by
 * position: list entry k came from the k-th checked row, which preparePtnMsgModelList keeps true
 * by unchecking any row it skips.
 */
package com.lm.management.admin.pendingnotice;

import com.lm.circulation.notice.NoticeOperator;
import com.lm.circulation.notice.PatronMsgNoticeModel;
import com.lm.circulation.notice.PatronNotice;
import com.lm.circulation.notice.TextSubstituteNoticeModel;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.pendingnotice.ui.DetailNoticeMessageDialog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ClearPendingNoticeDialogImpl {
	/**
	 * Column indexes follow the order in which refreshDataToTableScreen fills each row; elsewhere
	 * getText(0) and getText(3) read the same cells as COLUMN_NOTICEID and COLUMN_PTNID.
	 */
	private static final int COLUMN_NOTICEID = 0;
	private static final int COLUMN_CREATED = 1;
	private static final int COLUMN_LASTSENT = 2;
	private static final int COLUMN_PTNID = 3;
	private static final int COLUMN_ITEMID = 4;
	private static final int COLUMN_CIRCID = 5;
	private static final int COLUMN_MSGCODE = 6;
	private static final int COLUMN_TYPE = 7;
	private static final int COLUMN_STATUS = 8;
	
	private Shell shell;
	private ResourceBundle messages;
	private Table table;
	private Button detailButton;
	private Button deleteThemButton;
	
	public ClearPendingNoticeDialogImpl(Shell shell) {
		this.shell = shell;
	}
	/**
	 * @param messages  the messages to set
	 */
	public void setResourceBundle(ResourceBundle messages) {
		this.messages = messages;
	}
	/**
	 * @param table  the table to set
	 */
	public void setTable(Table table) {
		this.table = table;
	}
	/**
	 * @param detailButton  the detailButton to set
	 */
	public void setDetailButton(Button detailButton) {
		this.detailButton = detailButton;
	}
	/**
	 * @param deleteThemButton  the deleteThemButton to set
	 */
	public void setDeleteButton(Button deleteThemButton) {
		this.deleteThemButton = deleteThemButton;
	}
	/**
	 * Deletes the checked notices after the user confirms.
	 */
	public void deleteThemButtonClick() {
		TableItem tempItem;
		
		// The first checked row triggers a single confirmation, and break stops further prompts.
		// With nothing checked, no prompt appears and no DELETE runs, but the method still commits
		// and reloads.
		for (int i = 0; i < table.getItemCount(); i++) {
			tempItem = table.getItem(i);
			if (tempItem.getChecked()) {
				int ans = Messenger.ask(shell,
										messages.getString("Asking"),
										messages.getString("msgBoxConfirmToDelete"));
				if (ans != SWT.YES)
					return;
				break;
			}
		}
		
		DbParam db = DbConfig.getInstance();
		try {
			for (int index = 0; index < table.getItemCount(); index++) {
				tempItem = table.getItem(index);
				if (tempItem.getChecked()) {
					// One DELETE per checked row, keyed on the column 0 text, which refresh wrote
					// from an int. commit runs only after every DELETE succeeds; an SQLException
					// skips it and calls rollback instead.
					db.updateRecord (new StringBuilder()
											.append("DELETE FROM ")
											.append(Config.getSchema())
											.append(".PENDINGNOTICE ")
											.append("WHERE NOTICEID = ")
											.append(tempItem.getText(0))
											.toString());
				}
			}
			
			db.commit();
		} catch (SQLException e) {
			String msg = "SQLException on DELETE from PENDINGNOTICE table @ ClearPendingNoticeDialogImpl.deleteThemButtonClick()";
			Logger.getLogger(getClass())
		    		.error(msg, e);
			Messenger.error(shell, msg);
			
			db.rollback();
		}
			
		// Runs whether or not the delete succeeded, so the table shows what the database now
		// holds.
		refreshDataToTableScreen();
		return;
	}
	/**
	 * Opens the message detail of the selected notice.
	 */
	public void browseNoticeDetail() {
		if (table.getSelectionIndex() == -1)
			return;
		
		// Only the first selected row is used, even if several are selected.
		TableItem item = table.getSelection()[0];
		int ptnId = -1, itemId = -1, msgCode = 0;
		try {
			// Patron, item and message cells start with an id followed by " - " and a description,
			// as built by the query; for example "15 - ERROR PTNID" yields 15, and a bare "42"
			// item cell yields 42. On a parse failure the error is shown, but the method
			// continues, and any value not yet parsed keeps its default of -1 or 0.
			ptnId = Integer.parseInt(item.getText(COLUMN_PTNID).split(" - ")[0]);
			itemId = Integer.parseInt(item.getText(COLUMN_ITEMID).split(" - ")[0]);
			msgCode = Integer.parseInt(item.getText(COLUMN_MSGCODE).split(" - ")[0]);
		} catch (NumberFormatException e) {
			String msg = "NumberFormatException on cast int for PtnId, itemId @ ClearPendingNoticeDialogImpl.detailButtonClick()";
			Logger.getLogger(getClass())
		    		.error(msg, e);
			Messenger.error(shell, msg);
		}
		
		PatronMsgNoticeModel ptnMsgModel = new PatronMsgNoticeModel();
		ptnMsgModel.setPatronId(ptnId);
		ptnMsgModel.setItemId(itemId);
		ptnMsgModel.setMsgCode(msgCode);
		
		TextSubstituteNoticeModel subModel = new TextSubstituteNoticeModel();
		
		String created = item.getText(COLUMN_CREATED);
		// CREATED holds Timestamp.toString() text, "yyyy-mm-dd hh:mm:ss.f…", so characters 0–9 are
		// the date and 11–18 the time.
		subModel.addPercentD(created.substring(0, 10));
		subModel.addPercentT(created.substring(11, 19));
		ptnMsgModel.setSubstituteModel(subModel);
		
		NoticeOperator notice = new NoticeOperator(shell);
		PatronNotice ptnt = notice.prepareMsgAndRelated(ptnMsgModel);
		// A null result is reported as a bad message code, and the detail dialog is not opened.
		if (ptnt == null) {
			String msg = new StringBuilder().append("Wrong msgCode for CircNotice @ ClearPendingNoticeDialogImpl, get msgCode : ").append(msgCode).toString();
			Logger.getLogger(getClass()).error(msg);
			Messenger.error(shell, msg);
			return;
		}
		
		DetailNoticeMessageDialog detailDlg = new DetailNoticeMessageDialog(shell);
		detailDlg.open(ptnt);
	}
	/**
	 * Enables detailButton when a row is selected and
	 * deleteThemButton when any row is checked.
	 */
	public void checkEnableButton() {
		if (table.getSelectionIndex() == -1)
			detailButton.setEnabled(false);
		else
			detailButton.setEnabled(true);
		
		// The loop does not stop early; a single checked row is enough to enable delete.
		boolean hasChecked = false;
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getChecked())
				hasChecked = true;
		}
		if (hasChecked)
			deleteThemButton.setEnabled(true);
		else
			deleteThemButton.setEnabled(false);
		
		return;
	}
	/** 
	 * This method will be called for refreshed data and post them
	 * to table screen.
	 */
	public void refreshDataToTableScreen() {
		// Clears old rows so they are not duplicated; if the query fails, the table stays empty.
		table.removeAll();
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		TableItem item;
		
		try {
			// LEFT JOINs keep notices whose patron or item is missing. A patron with no FNAME
			// shows as "id - ERROR PTNID", otherwise as "id - TITLE FNAME LNAME". An item without
			// a title shows its bare id.
			rs = db.retrieveResultSet(new StringBuilder()
					.append("SELECT A.NOTICEID, A.CREATED, A.LASTSENT, ")
					.append("CASE WHEN B.FNAME IS NULL THEN RTRIM(CHAR(A.PTNID)) || ' - ERROR PTNID' ")
					.append("ELSE RTRIM(CHAR(B.PTNID)) || ' - ' || B.TITLE || ' ' || B.FNAME || ' ' || B.LNAME END AS FULLPATRON, ")
					.append("CASE WHEN BB.TITLE IS NULL THEN RTRIM(CHAR(A.ITEMID)) ") 
					.append("ELSE RTRIM(CHAR(A.ITEMID)) || ' - ' || BB.TITLE END AS FULLITEM, ")
					.append("A.CIRCID, A.MSGCODE, A.TYPE, A.STATUS ")
					.append("FROM ")
					.append(Config.getSchema()).append(".PENDINGNOTICE A ")
					.append("LEFT JOIN ")
					.append(Config.getSchema()).append(".PATRON B ")
					.append("ON A.PTNID = B.PTNID ")
					.append("LEFT JOIN ")
					.append(Config.getSchema()).append(".ITEM I ON A.ITEMID = I.ITEMID ")
					.append("LEFT JOIN ")
					.append(Config.getSchema()).append(".BIBBASE BB ON I.BIBID = BB.BIBID").toString()
				);
			
			while (rs.next()) {
				item = new TableItem(table, SWT.NONE);
				item.setText(COLUMN_NOTICEID, "" + rs.getInt("NOTICEID"));
				item.setText(COLUMN_CREATED, rs.getTimestamp("CREATED").toString());
				// LASTSENT is null until preparePtnMsgModelList stamps it; null appears as an
				// empty cell.
				item.setText(COLUMN_LASTSENT, rs.getTimestamp("LASTSENT") == null ? "" : rs.getTimestamp("LASTSENT").toString());
				item.setText(COLUMN_PTNID, "" + rs.getString("FULLPATRON"));
				item.setText(COLUMN_ITEMID, "" + rs.getString("FULLITEM"));
				item.setText(COLUMN_CIRCID, "" + rs.getInt("CIRCID"));
				item.setText(COLUMN_MSGCODE, "" + rs.getInt("MSGCODE"));
				// Only the first character of TYPE and STATUS is used, and the mapping methods
				// turn it into "code - label" text.
				item.setText(COLUMN_TYPE, mapFullDescOfTypeColumn(rs.getString("TYPE").charAt(0)));
				item.setText(COLUMN_STATUS, mapFullDescOfStatusColumn(rs.getString("STATUS").charAt(0)));
			}
			
		} catch (SQLException e) {
			String msg = "SQLException on SELECT from PENDINGNOTICE table @ ClearPendingNoticeDialogImpl.refreshDataToTableScreen()";
			Logger.getLogger(getClass())
		    		.error(msg, e);
			Messenger.error(shell, msg);
		} finally {
			// Runs in finally, so the statement is released even when the query fails.
			db.releaseStatement(rs);
		}
		
		// removeAll dropped the selection, so this usually disables the detail button and sets the
		// delete button from the fresh rows.
		checkEnableButton();
		return;
	}
	/**
	 * This method will be called for mapping short-code in database for
	 * TYPE column into full-information.
	 */
	private String mapFullDescOfTypeColumn (char type) {
		// Only 'p' has a label; any other code, such as 'x', becomes "x - ERROR TYPE CODE".
		if (type == 'p') {
			return new StringBuilder()
						.append(Character.toString(type)).append(" - ")
						.append(messages.getString("typePickupCancel")).toString();
		} else {
			return new StringBuilder()
						.append(Character.toString(type)).append(" - ERROR TYPE CODE")
						.toString();
		}
	}
	/**
	 * This method will be called for mapping short-code in database for
	 * STATUS column into full-information.
	 */
	private String mapFullDescOfStatusColumn (char status) {
		// 'c' maps to the not-sent label and 's' to the sent label; any other code gets the error
		// text.
		if (status == 'c') {
			return new StringBuilder()
						.append(Character.toString(status)).append(" - ")
						.append(messages.getString("statusNotSent")).toString();
		} else if (status == 's'){
			return new StringBuilder()
						.append(Character.toString(status)).append(" - ")
						.append(messages.getString("statusSent")).toString();
		} else {
			return new StringBuilder()
						.append(Character.toString(status)).append(" - ERROR STATUS CODE")
						.toString();
		}
	}
	/**
	 * Sends the checked notices as letters.
	 */
	public void sendLetterPhoneButtonClick () {
		NoticeOperator notice = new NoticeOperator(shell);
		// Building the list already commits a LASTSENT update for each included row, so those rows
		// keep the new time even if the send later fails.
		List<PatronMsgNoticeModel> ptnMsgList = preparePtnMsgModelList();
		
		// The list is empty when nothing is checked or every LASTSENT update failed; the method
		// returns without reloading.
		if (ptnMsgList.size() == 0) {
			Messenger.warn(shell, messages.getString("msgBoxPlzTickEntries"));
			return;
		}
		
		// Returns the models that could not be sent; they are matched back to the list below with
		// equals.
		List<PatronMsgNoticeModel> unSuccessList = notice.forceSendLetterToManyPatron(ptnMsgList);
		
		if (unSuccessList.size() != 0) {
			String unsuccessListText = new String();

			for (int i = 0; i < unSuccessList.size(); i++) {
				PatronMsgNoticeModel temp = unSuccessList.get(i);
				// For each failed model, the loop finds its index k, then walks the table counting
				// checked rows until it reaches the k-th one. Example: rows 1, 3 and 4 are checked
				// and k = 2; the counter reaches 1 at row 1 and 2 at row 3, and row 4 is reported
				// as "noticeId : patron".
				for (int k = 0; k < ptnMsgList.size(); k++) {
					if (ptnMsgList.get(k).equals(temp)) {
						// the k-th checked row is the source of entry k
						int counter = 0;
						for (int j = 0; j < table.getItemCount(); j++) {
							if (table.getItem(j).getChecked())
								if (counter < k)
									counter++;
								else if (counter == k) {
									unsuccessListText = new StringBuilder()
										.append(unsuccessListText).append("\n")
										.append(table.getItem(j).getText(0)).append(" : ")
										.append(table.getItem(j).getText(3)).toString();
									break;
								}
						}
						break;
					}
				}
			}
			
			Messenger.warn(shell,
						   messages.getString("msgBoxUnsuccessListTitle"),
						   new StringBuilder()
						   		.append(messages.getString("msgBoxUnsuccessList"))
						   		.append(unsuccessListText).toString()
				);
			
		} else
			Messenger.info(shell, messages.getString("msgBoxSendComplete"));
		
		// Reloads so the new LASTSENT values and any remaining rows appear.
		refreshDataToTableScreen();
	}
	/**
	 * Sends the checked notices by e-mail.
	 */
	public void sendEmailButtonClick() {
		NoticeOperator notice = new NoticeOperator(shell);
		List<PatronMsgNoticeModel> ptnMsgList = preparePtnMsgModelList();

		if (ptnMsgList.size() == 0) {
			Messenger.warn(shell, messages.getString("msgBoxPlzTickEntries"));
			return;
		}
		
		// Same flow as the letter path, but sent by e-mail; the failed-row mapping below is
		// identical.
		List<PatronMsgNoticeModel> unSuccessList = notice.forceSendEmailToManyPatron(ptnMsgList);

		if (unSuccessList.size() != 0) {
			String unsuccessListText = new String();

			for (int i = 0; i < unSuccessList.size(); i++) {
				PatronMsgNoticeModel temp = unSuccessList.get(i);
				for (int k = 0; k < ptnMsgList.size(); k++) {
					if (ptnMsgList.get(k).equals(temp)) {
						// the k-th checked row is the source of entry k
						int counter = 0;
						for (int j = 0; j < table.getItemCount(); j++) {
							if (table.getItem(j).getChecked())
								if (counter < k)
									counter++;
								else if (counter == k) {
									unsuccessListText = new StringBuilder()
										.append(unsuccessListText).append("\n")
										.append(table.getItem(j).getText(0)).append(" : ")
										.append(table.getItem(j).getText(3)).toString();
									break;
								}
						}
						break;
					}
				}
			}

			Messenger.warn(shell,
						   messages.getString("msgBoxUnsuccessListTitle"),
						   new StringBuilder()
						   		.append(messages.getString("msgBoxUnsuccessList"))
						   		.append(unsuccessListText).toString()
				);
			
		} else
			Messenger.info(shell, messages.getString("msgBoxSendComplete"));
		
		refreshDataToTableScreen();
	}
	/**
	 * This method will prepare List<PatronMsgNoticeModel> for
	 * sending notice to many user
	 * @return List<PatronMsgNoticeModel>
	 */
	private List<PatronMsgNoticeModel> preparePtnMsgModelList() {
		// Builds one model per checked row, in table order. Each row's LASTSENT update is
		// committed on its own. A row whose update fails is logged, reported, unchecked and left
		// out of the list.
		List<PatronMsgNoticeModel> ptnMsgModelList = new ArrayList<PatronMsgNoticeModel>();
		
		for (int i = 0; i < table.getItemCount(); i++)
			if (table.getItem(i).getChecked()) {
				TableItem item = table.getItem(i);
				
				String noticeIdStr = item.getText(COLUMN_NOTICEID);
				
				DbParam db = DbConfig.getInstance();
				try {
					// Each row is committed on its own, so rows stamped before a failing row stay
					// updated.
					db.updateRecord (new StringBuilder()
										.append("UPDATE ")
										.append(Config.getSchema())
										.append(".PENDINGNOTICE SET LASTSENT = CURRENT_TIMESTAMP ")
										.append("WHERE NOTICEID = ")
										.append(noticeIdStr).toString());
					db.commit();
				} catch (SQLException e1) {
					Logger.getLogger(getClass())
						  .error("SQLException, on update LASTSENT = CURRENT_TIMSTAMP in PENDINGNOTICE table", e1);
					e1.printStackTrace();
					Messenger.error(shell, "SQLException, on update LASTSENT = CURRENT_TIMSTAMP in PENDINGNOTICE table, NOTICEID " + noticeIdStr);
					// Unchecked so that the k-th checked row stays the source of entry k.
					item.setChecked(false);
					continue;
				}

				// Re-parses the CREATED cell; toString gives back the same layout used for the
				// date and time substrings.
				Timestamp created = Timestamp.valueOf(item.getText(COLUMN_CREATED));
				TextSubstituteNoticeModel subModel = new TextSubstituteNoticeModel();
				subModel.addPercentD(created.toString().substring(0, 10));
				subModel.addPercentT(created.toString().substring(11, 19));
				
				PatronMsgNoticeModel ptnMsgModel = new PatronMsgNoticeModel();
				// Takes the id part before " - ", as in browseNoticeDetail; no
				// NumberFormatException is caught here.
				ptnMsgModel.setPatronId(Integer.parseInt(item.getText(COLUMN_PTNID).split(" - ")[0]));
				ptnMsgModel.setItemId(Integer.parseInt(item.getText(COLUMN_ITEMID).split(" - ")[0]));
				// Every row gets message code 8, whatever its MSGCODE cell shows.
				ptnMsgModel.setMsgCode(8);
				ptnMsgModel.setSubstituteModel(subModel);
				ptnMsgModel.setAdditionMsg("");
				
				ptnMsgModelList.add(ptnMsgModel);
			}
		
		return ptnMsgModelList;
	}
}
