/*
 * Builds the subject and text of a circulation notice from the configured template for the
 * notice's message code. The constructor picks the template, collects item titles, locations and
 * the unpaid total from the notice details, and queues substitution values by kind.
 * replaceParameters then writes those values into the template's placeholders. readyToUse becomes
 * true only when a template row is found; otherwise subject and message stay null.
 */
package com.lm.circulation.common.model;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.notice.TextSubstituteNoticeModel;
import com.lm.common.config.Config;
import com.lm.common.dboperator.LocationOperator;
import com.lm.common.dboperator.bean.CircNoticeRecord;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.management.admin.model.CircNoticeRow;
import com.lm.management.admin.model.CircNoticeSet;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

public class NoticeMessageRecord {
	private String subject;
	private String message;
	private TextSubstituteNoticeModel substNotice;
	private boolean readyToUse = false;

	/**
	 * English text is used only when the configured locale equals Locale.US; any other locale gets
	 * the Thai text.
	 */
	public NoticeMessageRecord(NoticeRecord notice) {
		substNotice = new TextSubstituteNoticeModel();
		CircNoticeSet noticeSet = CircSession.getCircNoticeSet();
		final CircNoticeRow row = noticeSet.getRow(String.valueOf(notice
				.getMsgCode()));
		if (row != null) {

			CircNoticeRecord circMsg = row.getOrdinaryRecord();
			subject = circMsg.getDescription();
			ResourceBundle noticeBundle = ResourceBundle.getBundle(
					"com.lm.circulation.notice.message.MessagesBundleNotice", Config.getLocale());
			if (Config.getLocale().equals(Locale.US))
				this.message = circMsg.getEn_Msg();
			else
				this.message = circMsg.getTh_Msg();
			double unpaid = 0.0;
			StringBuffer items = new StringBuffer();
			StringBuffer locations = new StringBuffer();
			// For example, two details with fines of 10.0 and 5.5 give an unpaid total of 15.5;
			// details without an item still add their fine.
			for (int i = 0; i < notice.getDetails().size(); i++) {
				NoticeDetailRecord detail = notice
						.getDetails().get(i);
				if (detail.getItemRecord() != null) {
					items.append(noticeBundle.getString("Notice.TheBook")
							+ detail.getItemRecord().getTitle() + " \n");
					locations.append(LocationOperator.getDescription(detail
							.getItemRecord().getLocid())
							+ " \n");
				}
				if (detail.getFineRecord() != null)
					unpaid += detail.getFineRecord().getUnpaid();
			}
			// Codes 7 and 8 use only %s% values: first the items, then the locations for 7 or the
			// items again for 8.
			if (circMsg.getMsgCode() == 7 || circMsg.getMsgCode() == 8) {
				substNotice.addPercentS(items.toString());
				if (circMsg.getMsgCode() == 7) {
					substNotice.addPercentS("\n" + locations.toString());
				} else {
					substNotice.addPercentS("\n" + items.toString());
				}
			} else {
				// For codes 1 to 6 a second date and time are queued after these, so a template's
				// first two %d% both receive the created date.
				substNotice.addPercentD(DateOperator.toDateLocaleString(notice
						.getCreated()));
				substNotice.addPercentT(DateOperator.toTimeLocaleString(notice
						.getCreated()));

				if (circMsg.getMsgCode() == 9 || circMsg.getMsgCode() == 10
						|| circMsg.getMsgCode() == 11) {
					substNotice.addPercentS(notice.getPatron().getTitle() + " "
							+ notice.getPatron().getFname() + " "
							+ notice.getPatron().getLname());
					substNotice.addPercentS(notice.getPatron().getAddress1());
					substNotice.addPercentS(items.toString());
				} else if (circMsg.getMsgCode() == 1
						|| circMsg.getMsgCode() == 2
						|| circMsg.getMsgCode() == 3
						|| circMsg.getMsgCode() == 4
						|| circMsg.getMsgCode() == 5
						|| circMsg.getMsgCode() == 6) {
					substNotice.addPercentC(StringOperator.toDecimalString(
							unpaid, true));
					substNotice.addPercentD(DateOperator
							.toDateLocaleString(notice.getCreated()));
					substNotice.addPercentT(DateOperator
							.toTimeLocaleString(notice.getCreated()));
					if (circMsg.getMsgCode() == 4)
						substNotice.addPercentS(items.toString());
				}
			}
			// This value is queued after any formatted amount, so for codes 1 to 6 the first %c%
			// gets the formatted value and a second %c% gets the plain one, such as 15.5.
			substNotice.addPercentC(String.valueOf(unpaid));
			message = replaceParameters(substNotice, message);
			message += "\n" + notice.getLastNote();
			readyToUse = true;
		}
	}

	/**
	 * Each queued value replaces the first remaining placeholder of its kind, so values fill
	 * placeholders from left to right and surplus values change nothing. quoteReplacement keeps $
	 * and backslashes literal, and each $ in a %s% value is first turned into a newline.
	 */
	private String replaceParameters(TextSubstituteNoticeModel substNotice,
			String message) {
		if (substNotice == null)
			return message;
		List<String> percentD = substNotice.getPercentDList();
		List<String> percentT = substNotice.getPercentTList();
		List<String> percentC = substNotice.getPercentCList();
		List<String> percentS = substNotice.getPercentSList();
		for (int i = 0; i < percentD.size(); i++) {
			message = message.replaceFirst("%d%", Matcher.quoteReplacement(percentD.get(i)));
		}
		for (int i = 0; i < percentT.size(); i++) {
			message = message.replaceFirst("%t%", Matcher.quoteReplacement(percentT.get(i)));
		}
		for (int i = 0; i < percentC.size(); i++) {
			message = message.replaceFirst("%c%", Matcher.quoteReplacement(percentC.get(i)));
		}
		for (int i = 0; i < percentS.size(); i++) {
			message = message.replaceFirst("%s%", Matcher.quoteReplacement(
					percentS.get(i).replaceAll("\\$", "\n")));
		}
		return message;
	}

	public boolean isReadyToUse() {
		return readyToUse;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

}
