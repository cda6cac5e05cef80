package com.lm.managesuggestion;

import com.lm.acquisition.common.record.AcqPatronRequestRecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.request.RequestWorkflow;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.PatronClassRecord;

/**
 * This class was written for Manage Suggestion made a request. 
 *
 */
public class ManageSuggestWorkflow {

	/** 
	 * Create ACQ Request
	 * @param bookSuggestRecord 
	 * @return true if create an request completed
	 */
	@SuppressWarnings("unchecked")
	public static boolean createACQRequest (MSBookSuggestRecord bookSuggestRecord) {
		// The patron must exist, because its class id is read right after the lookup.
		int patronId = bookSuggestRecord.getPatronId();
		// Create request record's object.
		AcqRequestRecord requestRecord = new AcqRequestRecord();

		// Create patron request record's objects.
		AcqPatronRequestRecord patronRequestRecord = new AcqPatronRequestRecord();

		ModelInitializer.initial();
		PatronRecord patronRecord = ModelDbConnector.retrievePatron(patronId);
		PatronClassRecord patronClassRecord = ModelDbConnector.retrievePatronClass(patronRecord.getPtnclassid());
		// Set patron request record's properties.
		patronRequestRecord.setPtnId(patronId);
		patronRequestRecord.setBranchId(bookSuggestRecord.getBranch());
		patronRequestRecord.setNotifyStatus('n');
		patronRequestRecord.setReservation('n');
		// Request Id is auto generated value.
		patronRequestRecord.setReqId(-1);
		// Needs a staff member logged in to LmSession.
		patronRequestRecord.setStaffId(LmSession.getCurrentStaff().getStaffId());
		patronRequestRecord.setPtnclass(patronClassRecord.getName());
		patronRequestRecord.setName(patronRecord.getFname() + " "+patronRecord.getLname());
		patronRequestRecord.setUnivid(patronRecord.getUnivid());
		

		// Set request record's properties
		requestRecord.setTitle(bookSuggestRecord.getTitle());
		requestRecord.setAuthor(bookSuggestRecord.getAuthor());
		requestRecord.setIsn(bookSuggestRecord.getIsn());
		// Integer.parseInt takes only a plain integer, so a year such as "1.5" that passes
		// checkBeforeImport throws NumberFormatException here.
		requestRecord.setYear(Integer.parseInt(bookSuggestRecord.getYear()));
		requestRecord.setPublisher(bookSuggestRecord.getPublisher());
		requestRecord.setFirstPatron(patronId);
		requestRecord.setNumRequest(requestRecord.getPatronList().size());
		requestRecord.setCreated(bookSuggestRecord.getSubmitTime());		
		requestRecord.setLastStaffId(LmSession.getCurrentStaff().getStaffId());
		
		// Add patron request record to request record.
		// And use patron's request ID from request record's.
		requestRecord.getPatronList().add(patronRequestRecord);
		
		// Create request workflow for inser a request.
		RequestWorkflow requestWorkflow = new RequestWorkflow(requestRecord);
		// -1 is the only value treated as failure, and any other request id returns true.
		int reqId = requestWorkflow.newRequest();
		if (reqId == -1)
			return false;
		else
			return true;
	}
	
}
