/*
 * Drives patron notice sending through SendNoticeDialog, on top of the patron and notice helpers
 * of CircNoticeOperator. notifyPatronWithDialog builds one notice and sends it through sendNotice
 * if the dialog returns the submit flag. resendNotices walks stored notices, showing a dialog per
 * notice until the show-next box is unticked, then e-mails each confirmed notice and records the
 * send. The two public flags are the bits of the dialog's return value.
 */
package com.lm.circulation.notice;

import com.lm.circulation.common.model.NoticeRecord;
import com.lm.circulation.notice.ui.SendNoticeDialog;
import com.lm.common.misc.Messenger;
import com.lm.common.notice.MailClient;
import com.lm.common.notice.NoticeMsgParams;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.eclipse.swt.widgets.Shell;

public class NoticeOperatorUI extends CircNoticeOperator {
	/**
	 * Bit 1 (value 2) of the dialog result means the user pressed the action button or printed a
	 * letter; a result of 3 means submit and keep showing dialogs.
	 */
	public static final int DIALOG_FLAG_SUBMIT = 1 << 1;
	public static final int DIALOG_FLAG_SHOW_NEXT_DIALOG = 1 << 0;
	private Shell shell;

	public NoticeOperatorUI(Shell sh) {
		shell = sh;
	}

	public int notifyPatronWithDialog(int ptnid, int msgCode, char noticeType, NoticeMsgParams msgParams,
			int invokeBy, int circid, int itemid, int fineid) {
		PatronNotice ptnNotice = new PatronNotice();
		if (!retrievePatronDetail(ptnNotice, ptnid)) {
			return -2;
		}

		// The delivery method is 'e' for e-mail patrons and 'r' for every other comm preference.
		NoticeRecord notice = prepareNoticeRecord(ptnid, msgCode, ptnNotice.getCommPref() == 'e' ? 'e' : 'r',
				noticeType, false);
		notice.setSubstitutes(msgParams);

		// Only invokeBy -3 opens the dialog; any other value returns -2 without sending anything.
		if (invokeBy == -3) {
			SendNoticeDialog dialog = new SendNoticeDialog(shell);
			int rs = dialog.open(notice, "OK", true);
			if ((rs & DIALOG_FLAG_SUBMIT) == DIALOG_FLAG_SUBMIT) {
				int status = sendNotice(notice, ptnNotice, invokeBy, circid, itemid, fineid);
				if (status == -2) {
					return -2;
				}
			}
		} else {
			return -2;
		}

		return 0;
	}

	public int resendNotices(ArrayList<NoticeRecord> noticeList) {
		boolean showNextDialog = true;
		for (int i = 0; i < noticeList.size(); i++) {
			// Each call returns whether the next notice gets a dialog, so once the box is unticked
			// every remaining notice is sent with no dialog.
			showNextDialog = resendNotice(noticeList.get(i), showNextDialog);
		}
		return 0;
	}

	private boolean resendNotice(NoticeRecord notice, boolean showDialog) {
		int rs;
		boolean showNextDialog = showDialog;
		// When no dialog is shown, isSend stays true and the notice is sent without asking.
		boolean isSend = true;
		if (showNextDialog) {
			SendNoticeDialog dialog = new SendNoticeDialog(shell);
			rs = dialog.open(notice, "Send", false);
			showNextDialog = (rs & DIALOG_FLAG_SHOW_NEXT_DIALOG) == DIALOG_FLAG_SHOW_NEXT_DIALOG;
			isSend = (rs & DIALOG_FLAG_SUBMIT) == DIALOG_FLAG_SUBMIT;
		}
		if (isSend) {
			int ptnid = notice.getPtnId();

			PatronNotice ptnNotice = new PatronNotice();
			if (!retrievePatronDetail(ptnNotice, ptnid)) {
				Messenger.error(shell, "Send notice error.", "Cannot find patron record: " + ptnid);
				// Returns the dialog's choice, so an unticked box carries forward even when the
				// patron is missing.
				return showNextDialog;
			}
			if (preparePatronNotice(notice, ptnNotice)) {
				// Only e-mail patrons are sent here, and the record is updated only when SendText
				// reports success, so any other case leaves lastSent and numSent as they were.
				if (ptnNotice.getCommPref() == 'e'
						&& MailClient.SendText(ptnNotice.getSubject(), 3,
								ptnNotice.getEmail(), ptnNotice.getMessage())) {
					Timestamp lastSentTime = new Timestamp(GregorianCalendar.getInstance(Locale.US).getTimeInMillis());
					notice.setLastSent(lastSentTime);
					notice.setNumSent(notice.getNumSent() + 1);
					updateNotice(notice);
				}
			}
		}
		return showNextDialog;
	}
}
