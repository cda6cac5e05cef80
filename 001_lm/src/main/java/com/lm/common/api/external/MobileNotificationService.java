package com.lm.common.api.external;

import org.apache.log4j.Logger;

/**
 * Pushes a notice to the patron's mobile application.
 * <p>
 * The push server of the mobile application is outside this code and cannot be reached from here,
 * and nothing in the code names its address or its protocol. This class therefore hands the
 * notification over to the log only: one line per notice with everything the caller passed, so
 * that the notices a run would have pushed can be seen.
 */
public class MobileNotificationService {

	private MobileNotificationService() {
	}

	/**
	 * @param ptnId the patron to notify
	 * @param view the screen of the mobile application the notice opens: "checkedout" or "hold"
	 * @param overdueCount number of overdue items of the patron
	 * @param pickupCount number of holds waiting for pickup
	 * @param headingEn heading in English
	 * @param headingTh heading in Thai
	 * @param contentEn text in English
	 * @param contentTh text in Thai
	 */
	public static void notify(int ptnId, String view, int overdueCount, int pickupCount,
			String headingEn, String headingTh, String contentEn, String contentTh) {
		Logger.getLogger(MobileNotificationService.class).info(
				new StringBuilder("Mobile notification p").append(ptnId)
				.append(" view=").append(view)
				.append(" overdue=").append(overdueCount)
				.append(" pickup=").append(pickupCount)
				.append(" heading=[").append(headingEn).append("|").append(headingTh).append("]")
				.append(" content=[").append(contentEn).append("|").append(contentTh).append("]")
				.toString());
	}
}
