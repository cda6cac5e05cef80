/*
 * Creates, edits, cancels and removes acquisition requests together with their patron requests.
 * The request field is the shared state. newRequest and editRequest save it through
 * RequestOperator, then savePatronRequest links its unsaved patrons to the resulting id and
 * refreshes the score.
 */
package com.lm.acquisition.request;

import com.lm.acquisition.common.PatronRequestOperator;
import com.lm.acquisition.common.RequestOperator;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.PatronRequestRecord;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;

import java.util.ArrayList;

public class RequestWorkflow {
	protected AcqRequestRecord request;

	public RequestWorkflow(AcqRequestRecord request) {
		this.request = request;
	}

	public int newrequest(AcqRequestRecord request) {
		this.request = request;
		return newRequest();
	}

	/**
	 * Only a positive id means a REQUEST row already exists, and that row is loaded and copied
	 * into request. A result of 0, a negated bibliographic id or ERROR all lead to an insert.
	 */
	public int newRequest() {
		int checkStatus = RequestChecker.existRequestForNew(request);
		if (checkStatus > 0) {
			AcqRequestRecord req = new AcqRequestRecord();
			req.setReqId(checkStatus);
			if (!RequestOperator.loadRequestRecord(req)) {
				return -1;
			} else {
				request.set(req);
				return savePatronRequest(checkStatus);
			}
		}
		return saveRequest(0);
	}

	public int editRequest() {
		return saveRequest(1);
	}

	// mode 0 inserts a new request, mode 1 updates the existing one
	private int saveRequest(int mode) {
		int reqId = -1;

		switch (mode) {
		case 0:
			reqId = RequestOperator.insertRequestRecord(request);
			break;
		case 1:
			reqId = RequestOperator.updateRequestRecord(request);
			break;
		default:
			break;
		}
		// -1 and 0 both count as failure and are returned unchanged, as is the -1 left by an
		// unknown mode.
		if (reqId != -1 && reqId != 0) {
			request.setReqId(reqId);
			return savePatronRequest(reqId);
		} else {
			return reqId;
		}
	}

	/**
	 * Inserts only patrons whose reqId is still -1. It returns -1 at the first failure, and
	 * patrons inserted before that point are not undone here. The score is updated only after
	 * every insert succeeds.
	 */
	private int savePatronRequest(int reqId) {
		ArrayList<PatronRequestRecord> ptns = request.getPatronList();

		for (int i = 0; i < ptns.size(); i++) {
			PatronRequestRecord ptn = ptns.get(i);
			if (ptn.getReqId() == -1) {

				// When config value 21 is all digits it caps each patron's request count. With a
				// cap of 3 and 3 existing requests, the method returns -1. A patron id of -1
				// counts as 0 requests.
				if (LmConfig.getValue(21).matches("\\d+")) {
					int maxPatronRequest = Integer.parseInt(LmConfig.getValue(21));
					int countPatronRequest = ptn.getPtnId() == -1 ? 0 : PatronRequestOperator.countRequest(ptn.getPtnId());
					if (countPatronRequest >= maxPatronRequest) {
						return -1;
					}
				}

				ptn.setReqId(reqId);
				int ptnId = PatronRequestOperator.insertRecord(ptn.getReqId(), ptn.getPtnId(), LmSession.getCurrentStaff().getStaffId(),
						null, ptn.getNotifyStatus(), ptn.getReservation(), ptn.getBranchId());
				if (ptnId == -1) {
					return -1;
				} else if (ptnId == 0) {
					return -1;
				}
			}
		}

		RequestOperator.updateScore(request);

		return reqId;
	}

	public static int cancelRequest(int reqId) {
		return RequestOperator.changeStatus(reqId, 'c');
	}

	public static int removeRequest(int reqId, int ptnId, int staffId) {
		// Unless isSingglePatronRequest is true, only this patron's entry is removed; otherwise
		// the whole request is cancelled.
		if (!PatronRequestOperator.isSingglePatronRequest(reqId)) {
			return PatronRequestOperator.removePatron(reqId, ptnId);
		}

		return RequestWorkflow.cancelRequest(reqId);
	}

	public static int addPatronRequest(int reqId, int ptnId, int staffId, char notifyStatus, char reservation, String branchId) {
		return PatronRequestOperator.insertRecord(reqId, ptnId, staffId, null, notifyStatus, reservation, branchId);
	}

}
