/*
 * Runs a modal SWT dialog over price requests for acquisitions, in one of three modes chosen by
 * the constructor: sending a new quotation request for selected requests to selected vendors,
 * viewing an existing price request, or importing quotation rows into an open price request.
 * open() builds the widgets through createContents and then spins the event loop until the shell
 * is disposed, returning whatever the submit handler last stored in result. The submit listener
 * picks requestQuotation or importQuotation by mode; both validate first, write through the
 * workflow classes, and then commit or roll back on the DbConfig instance. refresh() reloads the
 * request and vendor lists in place through loadData and tells the composite their new sizes.
 */
package com.lm.acquisition.request.quotation;

import com.lm.acquisition.common.AcqPrintLetter;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.PriceRequestRecord;
import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.acquisition.notice.AcqNoticeOperator;
import com.lm.acquisition.request.RequestWorkflow;
import com.lm.acquisition.request.impl.QuotationWorkflow;
import com.lm.acquisition.request.model.PriceRequestModel;
import com.lm.acquisition.request.model.QuotationRequestNoticeRecord;
import com.lm.acquisition.request.quotation.model.QuotationManagementModel;
import com.lm.acquisition.request.quotation.model.QuotationRequestRecord;
import com.lm.acquisition.request.quotation.model.QuotationVendorRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.misc.Messenger;
import com.lm.common.notice.NoticeMsgParams;
import com.lm.common.recordmetadata.BranchAndLocation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class QuotationRequestDialog extends Dialog {
	/**
	 * Bit flags that validateData ORs together, so several input problems are reported in one
	 * message; the values 1, 2 and 4 do not overlap.
	 */
	public static int NO_SELECT_REQ = 1;
	public static int NO_SELECT_VENDOR = 2;
	public static int DATE_ERROR = 4;

	/**
	 * 0 after a successful submit, -2 after failed validation, -1 after a workflow or commit
	 * failure; stays 0 when the dialog is cancelled.
	 */
	protected int result;
	protected Shell shell;

	QuotationManagementModel model;
	QuotationRequestComposite quotationComposite;

	private int mode = 0; // 0 = request, 2 = view mode, 3 = import mode
	private ResourceBundle messages;
	/**
	 * Price request shown in view mode and used for vendor lookup; -1 unless the view constructor
	 * set it.
	 */
	private int pricereqid = -1;
	/**
	 * When non-null, loadData loads these request ids instead of looking up by price request id.
	 */
	private ArrayList<Integer> reqids = null;
	/**
	 * In import mode the caller supplies the rows and loadData never reloads them; importQuotation
	 * addresses them by index.
	 */
	private ArrayList<QuotationRequestRecord> requests = null;
	private ArrayList<QuotationVendorRecord> vendors = null;
	ArrayList<Integer> pricereqid_list = null;
	/**
	 * Set by the combo listener in import mode; -1 until the user picks a price request, which
	 * gates the vendor filtering and date loading in loadData.
	 */
	private int selected_import_pricereqid = -1;

	/**
	 * Create the dialog.
	 */
	public QuotationRequestDialog(Shell parent, int style) {
		super(parent, style);
		mode = 0;
	}

	public QuotationRequestDialog(Shell parent, int style, ArrayList<Integer> reqids) {
		super(parent, style);
		mode = 0;
		this.reqids = reqids;
	}

	/**
	 * Import mode takes the parent's own style, unlike the other constructors.
	 */
	public QuotationRequestDialog(Shell parent, ArrayList<QuotationRequestRecord> requests) {
		super(parent, parent.getStyle());
		mode = 3;
		this.requests = requests;
	}

	public QuotationRequestDialog(Shell parent, int style, int pricereqid) {
		super(parent, style);
		this.pricereqid = pricereqid;
		mode = 2;
	}

	/**
	 * Open the dialog.
	 */
	public int open() {
		// The model and message bundle are made here, not in the constructors, so each open() call
		// gets fresh ones.
		this.model = new QuotationManagementModel();
		messages = ResourceBundle.getBundle("com.lm.acquisition.request.quotation.message.QuotationRequest",
				new Locale(Config.getLanguage(), Config.getCountry()));
		// Only import mode arrives with a list; the others start empty and are filled by loadData.
		if (requests == null) {
			requests = new ArrayList<QuotationRequestRecord>();
		}
		vendors = new ArrayList<QuotationVendorRecord>();
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is closed by submit or cancel, which makes the dialog
		// behave modally for the code that called open().
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		if (mode == 0) {
			setText(messages.getString("Title.QuotationRequest"));
		} else if (mode == 3) {
			setText(messages.getString("Title.QuotationImport"));
		} else {
			setText(messages.getString("Title.ViewQuotationRequest"));
		}
		// The title set above through setText is copied onto this shell below.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(800, 700);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		quotationComposite = new QuotationRequestComposite(shell, getStyle(), mode, messages);
		FormData fd_quotationComposite = new FormData();
		fd_quotationComposite.top = new FormAttachment(0, 0);
		fd_quotationComposite.left = new FormAttachment(0, 0);
		fd_quotationComposite.right = new FormAttachment(100, 0);
		fd_quotationComposite.bottom = new FormAttachment(100, 0);
		quotationComposite.setLayoutData(fd_quotationComposite);

		// Filling the combo before the listener is attached means loading its items does not
		// trigger that listener.
		loadComboData();
		quotationComposite.addQuotationComboSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Combo combo = (Combo)e.getSource();
				// Each combo item stores its price request id as data keyed by the item text; the
				// cast unboxes it.
				selected_import_pricereqid = (int)(combo.getData(combo.getItem(combo.getSelectionIndex())));
				refresh();
			}
		});
		quotationComposite.addSubmitButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// View mode (2) matches neither branch, so its submit button does nothing here.
				if (mode == 0) {
					String title = messages.getString("RequestQuotation.Ask");
					String detail = messages.getString("RequestQuotation.Ask.Confirm");
					// Any answer other than an explicit No proceeds.
					if (Messenger.ask(shell, title, detail) != SWT.NO) {
						ArrayList<Integer> checked_reqid = quotationComposite.getCheckedRequestId(requests);
						ArrayList<Integer> checked_vendorid = quotationComposite.getCheckedVendorId(vendors);
						Calendar startdate = quotationComposite.getStartDate();
						Calendar enddate = quotationComposite.getEndDate();
						// The dialog stays open on any nonzero code so the user can correct the
						// selection and retry.
						int error = requestQuotation(checked_reqid, checked_vendorid, startdate, enddate);
						result = error;
						if (error == 0) {
							shell.close();
						}
					}
				} else if (mode == 3) {
					String title = messages.getString("ImportQuotation.Ask");
					String detail = messages.getString("ImportQuotation.Ask.Confirm");
					if (Messenger.ask(shell, title, detail) != SWT.NO) {
						ArrayList<Integer> checked_req_index = quotationComposite.getCheckedRequestIndex(requests);
						ArrayList<Integer> checked_vendorid = quotationComposite.getCheckedVendorId(vendors);
						Calendar startdate = quotationComposite.getStartDate();
						Calendar enddate = quotationComposite.getEndDate();
						// Uses the request row indexes rather than ids, since imported rows have
						// not been stored yet.
						int error = importQuotation(selected_import_pricereqid, checked_req_index, checked_vendorid, startdate, enddate);
						result = error;
						if (error == 0) {
							shell.close();
						} else if (error != -2) {
							// -2 from validation has already shown its own message.
							Messenger.error(shell, "An error occurs while import this file, please check ...");
						}

					}
				}
			}
		});
		quotationComposite.addCancelButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		// These are the same list objects that loadData later clears and refills, so the instances
		// given to the composite stay the ones being updated.
		quotationComposite.setRequestTableData(requests);
		quotationComposite.setVendorTableData(vendors);

		ConfigGui.setControlProperties(shell);
		refresh();
	}

	/**
	 * Runs the import as a chain of steps, each running only while error is still 0: store the
	 * selected rows as new requests, attach them to the price request, insert their prices, submit
	 * the quotation, then commit; any nonzero code rolls back instead.
	 */
	protected int importQuotation(int pricereqid, ArrayList<Integer> checked_req_index,
			ArrayList<Integer> checked_vendorid, Calendar startdate, Calendar enddate) {
		QuotationWorkflow workflow = new QuotationWorkflow();
		// Validation runs before the rows are collected, but the later steps are skipped when it
		// fails.
		int error = validateData(checked_req_index, checked_vendorid, startdate, enddate);
		ArrayList<QuotationRequestRecord> selectedReqs = new ArrayList<QuotationRequestRecord>();
		for (int i=0; i<checked_req_index.size(); i++) {
			selectedReqs.add(requests.get(checked_req_index.get(i)));
		}
		ArrayList<AcqRequestRecord> requesteds = null;
		// tableRecordsToRequests keeps the order of selectedReqs, which lets the price loop below
		// pair entries by the same index.
		if (error == 0) {
			requesteds = tableRecordsToRequests(selectedReqs);
			error = insertRequests(requesteds);
		}

		if (error == 0) {
			ArrayList<Integer> checked_reqid = new ArrayList<Integer>();
			// Duplicate ids are dropped, e.g. returned ids [12, 12, 15] give [12, 15].
			for (int i=0; i<requesteds.size(); i++) {
				if (!checked_reqid.contains(requesteds.get(i).getReqId()))
					checked_reqid.add(requesteds.get(i).getReqId());
			}
			// A positive return is taken as the price request id used for every later step; zero
			// or negative becomes -1.
			pricereqid = workflow.requestQuotation(pricereqid, checked_reqid, checked_vendorid, startdate, enddate);
			if (pricereqid > 0) {
				error = 0;
			} else {
				error = -1;
			}
		}

		if (error == 0) {
			ArrayList<PriceTableRecord> priceTableRecs = new ArrayList<PriceTableRecord>();
			for (int i=0; i<selectedReqs.size(); i++) {
				QuotationRequestRecord request = selectedReqs.get(i);
				PriceTableRecord rec = new PriceTableRecord();
				rec.setPriceReqId(pricereqid);
				// Every price row is filed under the first checked vendor only, and
				// submitQuotation below uses that same vendor.
				rec.setVenId(checked_vendorid.get(0));
				// Relies on requesteds.get(i) being the stored request made from
				// selectedReqs.get(i).
				rec.setReqId(requesteds.get(i).getReqId());
				rec.setResType(request.getResType());
				rec.setFull_price(request.getFullprice());
				rec.setDiscount(request.getDiscount());
				rec.setNet_price(request.getNetprice());
				rec.setStatus('a');
				priceTableRecs.add(rec);
			}

			error = workflow.insertQuotationItems(priceTableRecs);
		}

		if (error == 0) {
			error = workflow.submitQuotation(pricereqid, checked_vendorid.get(0));
		}

		// Commit is attempted only when every earlier step returned 0; a commit exception still
		// turns the result into -1.
		if (error == 0) {
			try {
				DbConfig.getInstance().commit();
			} catch (SQLException e) {
				error = -1;
				Logger.getLogger(getClass()).error("Error while commit importQuotation transaction.", e);
			}
		} else {
			DbConfig.getInstance().rollback();
		}

		return error;
	}

	/**
	 * Creates the price request, commits it, and only then notifies vendors, so a notice failure
	 * is reported but never undoes the saved request and never changes the returned code.
	 */
	private int requestQuotation(ArrayList<Integer> checked_reqid, ArrayList<Integer> checked_vendorid,
			Calendar startdate, Calendar enddate) {
		int pricereqid = -1;
		// Returns -2 here after validateData has already shown its dialog, and the rollback below
		// still runs.
		int error = validateData(checked_reqid, checked_vendorid, startdate, enddate);

		if (error == 0) {
			QuotationWorkflow workflow = new QuotationWorkflow();
			pricereqid = workflow.requestQuotation(checked_reqid, checked_vendorid, startdate, enddate);
			if (pricereqid > 0) {
				error = 0;
			} else {
				error = -1;
			}
		}

		if (error == 0) {
			try {
				DbConfig.getInstance().commit();
			} catch (SQLException e) {
				error = -1;
				Logger.getLogger(getClass()).error("Error while commit requestQuotation transaction.", e);
			}
		} else {
			DbConfig.getInstance().rollback();
		}

		if (error == 0) { // COMMIT success start send the email or print the letter
			PriceRequestModel model = new PriceRequestModel();
			int rc = 0;
			ArrayList<QuotationRequestNoticeRecord> sendEmailList = new ArrayList<QuotationRequestNoticeRecord>();
			ArrayList<QuotationRequestNoticeRecord> printList = new ArrayList<QuotationRequestNoticeRecord>();
			// Builds one notice per checked vendor covering all checked requests, sorted by the
			// vendor's communication preference.
			for (int i=0; i<checked_vendorid.size(); i++) {
				QuotationRequestNoticeRecord quotationRequestNoticeRecord =
						model.prepareQuotationRequestNotice(pricereqid, checked_vendorid.get(i), checked_reqid, startdate, enddate);
				// Only 'e' means email; every other value, including an unset one, falls to a
				// printed letter.
				if (quotationRequestNoticeRecord.getVendor().getComm_pref() == 'e') { // sendEmail to this vendor
					sendEmailList.add(quotationRequestNoticeRecord);
				} else { // printLetter to this vendor
					printList.add(quotationRequestNoticeRecord);
				}
			}

			// Collects notices whose sender returned nonzero so one summary message can be shown
			// instead of one per vendor.
			ArrayList<QuotationRequestNoticeRecord> failNoticeList = new ArrayList<QuotationRequestNoticeRecord>();
			for (int i=0; i<sendEmailList.size(); i++) {
				rc = this.sendEmailToVendor(sendEmailList.get(i));
				if (rc != 0) {
					failNoticeList.add(sendEmailList.get(i));
				}
			}

			for (int i=0; i<printList.size(); i++) {
				rc = this.printToVendor(printList.get(i));
				if (rc != 0) {
					failNoticeList.add(printList.get(i));
				}
			}

			if (!failNoticeList.isEmpty()) {
				Logger.getLogger(getClass()).error("Failed to notify " + failNoticeList.size()
						+ " vendor(s) for price request " + pricereqid + ".");
				Messenger.error(shell, "The quotation request was saved, but " + failNoticeList.size()
						+ " vendor notice(s) could not be sent or printed.");
			}
		}

		return error;
	}

	/**
	 * Returns 0 or -2 and shows the dialog itself, so callers only need to check the code.
	 */
	private int validateData(ArrayList<Integer> checked_req, ArrayList<Integer> checked_vendor,
			Calendar startdate, Calendar enddate) {
		int error = 0;
		int verify_error = 0;

		if (checked_req.size() < 1)
			verify_error |= NO_SELECT_REQ;
		if (checked_vendor.size() < 1)
			verify_error |= NO_SELECT_VENDOR;
		// Equal dates also fail, since before() is strict; e.g. no vendor checked plus start equal
		// to end gives 2 | 4 = 6, and both lines are appended to the message.
		if (startdate.before(enddate) == false)
			verify_error |= DATE_ERROR;

		if (verify_error != 0) {
			String error_title = messages.getString("RequestQuotation.InvalidData");
			String error_detail = messages.getString("RequestQuotation.InvalidData.Base");
			if ((verify_error & NO_SELECT_REQ) == NO_SELECT_REQ) {
				error_detail += "\n" + messages.getString("RequestQuotation.InvalidData.SelectRequest");
			}
			if ((verify_error & NO_SELECT_VENDOR) == NO_SELECT_VENDOR) {
				error_detail += "\n" + messages.getString("RequestQuotation.InvalidData.SelectVendor");
			}
			if ((verify_error & DATE_ERROR) == DATE_ERROR) {
				error_detail += "\n" + messages.getString("RequestQuotation.InvalidData.DateRange");
			}
			// Reported against the parent shell, not this dialog's shell.
			Messenger.error(getParent(), error_title, error_detail);
			error = -2;
		}

		return error;
	}

	/**
	 * Converts imported table rows into fresh request records with placeholder ids of -1 and
	 * status 'n', one per row in the same order.
	 */
	private ArrayList<AcqRequestRecord> tableRecordsToRequests(ArrayList<QuotationRequestRecord> recs) {
		ArrayList<AcqRequestRecord> requests = new ArrayList<>();
		for (int i=0; i<recs.size(); i++) {
			QuotationRequestRecord rec = recs.get(i);
			AcqRequestRecord request = new AcqRequestRecord();
			request.setResId(-1);
			request.setBibId(-1);
			request.setStatus('n');
			request.setTitle(rec.getTitle());
			request.setAuthor(rec.getAuthor());
			request.setIsn(rec.getIsbn());
			request.setPublisher(rec.getPublisher());
			request.setYear(Integer.valueOf(rec.getYear()));
			request.setNumRequest(1);
			request.setScore(1);
			request.setNumVendor(1);
			// The first patron is found from the requester's name; the patron request is then
			// recorded under the current staff member and the terminal's branch.
			request.setFirstPatron(model.searchPatronFromName(rec.getRequestBy()));
			request.addPatronRequest(-1, request.getFirstPatron(), LmSession.getCurrentStaff().getStaffId(),
					null, 'y', 'n', Config.getBranch());
			requests.add(request);
		}

		return requests;
	}

	/**
	 * Prints the price request letter first and then records the notice, returning the notice
	 * operator's code; a null record gives -1 without printing.
	 */
	private int printToVendor(QuotationRequestNoticeRecord record) {
		int poid = -1; int reqid = -1;
		if (record == null) return -1;
		AcqPrintLetter printLetter = new AcqPrintLetter(shell);
		// the sender is the terminal's branch (the site-specific id "mai" is no branch here)
		printLetter.printPriceRequest(record.getVendor().getVenid(), record.getPricereqid(),
				BranchAndLocation.getBranchSet().getRow(Config.getBranch()).getEmail(), record.getResources());

		// The order of these add calls fixes the parameter positions in the notice.
		NoticeMsgParams msgParams = new NoticeMsgParams();
		msgParams.add(String.valueOf(record.getPricereqid()));
		msgParams.add(record.getVendor().getName());
		msgParams.add(record.getStartdate());
		msgParams.add(record.getEnddate());
		msgParams.add(record.getResourceDescList());
		AcqNoticeOperator noticeOperator = new AcqNoticeOperator();
		// Passes -1 for both reqid and poid, as the notice concerns the vendor and price request
		// as a whole.
		return noticeOperator.notifyVendorByLetter(record.getVendor().getVenid(), 4,
				'a', msgParams, reqid, poid, true);
	}

	/**
	 * Sends the notice by email through notifyVendor, returning its code, or -1 for a null record.
	 */
	private int sendEmailToVendor(QuotationRequestNoticeRecord record) {
		int poid = -1; int reqid = -1;
		if (record == null) return -1;

		String lib_name = "Northfield Athenaeum";
		String url = "https://opac.catalog.example/vufind/Quotation/QuotationList";
		// Same first five parameters as the printed letter, then the library name, the link and
		// the name again.
		NoticeMsgParams msgParams = new NoticeMsgParams();
		msgParams.add(String.valueOf(record.getPricereqid()));
		msgParams.add(record.getVendor().getName());
		msgParams.add(record.getStartdate());
		msgParams.add(record.getEnddate());
		msgParams.add(record.getResourceDescList());
		msgParams.add(lib_name);
		msgParams.add(url);
		msgParams.add(lib_name);
		AcqNoticeOperator noticeOperator = new AcqNoticeOperator();
		return noticeOperator.notifyVendor(record.getVendor().getVenid(), 4,
				'a', msgParams, reqid, poid, true);
	}

	/**
	 * Stores each record in order and stops at the first negative result, returning -1; earlier
	 * inserts are left for the caller's rollback.
	 */
	private int insertRequests(ArrayList<AcqRequestRecord> requests) {
		int error = 0;
		RequestWorkflow workflow = new RequestWorkflow(null);
		for (int i=0; i<requests.size() && error == 0; i++) {
			int result = workflow.newrequest(requests.get(i));
			if (result < 0) error = -1;
		}
		return error;
	}

	/**
	 * Only import mode has a price request combo to fill.
	 */
	private void loadComboData() {
		if (mode == 3) {
			pricereqid_list = model.retrieveOpenPriceReqIdList();
			quotationComposite.setQuotationReqIdComboItems(pricereqid_list);
		}
	}

	/**
	 * Import mode keeps the caller's request rows and reloads only vendors; the other modes reload
	 * both lists in place.
	 */
	private void loadData() {
		if (mode != 3) {
			requests.clear();
			ArrayList<QuotationRequestRecord> temp_requests = null;
			if (reqids == null) {
				temp_requests = model.getQuotationRequestRecords(pricereqid);
			} else {
				temp_requests = model.getQuotationRequestRecords(reqids);
			}
			requests.addAll(temp_requests);
		}

		vendors.clear();
		ArrayList<QuotationVendorRecord> temp_vendors = model.getQuotationVendorRecords(pricereqid);
		vendors.addAll(temp_vendors);

		// Once a price request is chosen for import, vendors already attached to it are removed
		// from the list.
		if (mode == 3 && selected_import_pricereqid != -1) {
			ArrayList<QuotationVendorRecord> requested_vendors = model.getQuotationVendorRecords(selected_import_pricereqid);
			// Remove vendors already in the selected price request
			for (int i=0; i<vendors.size(); i++) {
				boolean found = false;
				for (int j=0; (j<requested_vendors.size()) && (found == false); j++) {
					if (vendors.get(i).getVenId() == requested_vendors.get(j).getVenId()) {
						// Stepping i back makes the loop recheck the element that slid into the
						// removed slot; e.g. ids [5, 7, 9] with 7 attached: removing at i = 1
						// leaves [5, 9], and 9 is checked next instead of skipped.
						found = true; vendors.remove(i--);
					}
				}
			}
		}

		// Dates come from the price request being viewed, or from the one chosen for import; if no
		// record is found, the date fields keep their current values.
		if (mode == 2) {
			PriceRequestModel priceReqModel = new PriceRequestModel();
			PriceRequestRecord rec = priceReqModel.getPriceRequestRecord(pricereqid);
			if (rec != null) {
				quotationComposite.setStartDate(rec.getStartDate());
				quotationComposite.setEndDate(rec.getEndDate());
			}
		} else if (mode == 3 && selected_import_pricereqid != -1) {
			PriceRequestModel priceReqModel = new PriceRequestModel();
			PriceRequestRecord rec = priceReqModel.getPriceRequestRecord(selected_import_pricereqid);
			if (rec != null) {
				quotationComposite.setStartDate(rec.getStartDate());
				quotationComposite.setEndDate(rec.getEndDate());
			}
		}
	}

	/**
	 * Called at startup and after each combo selection, so the composite always receives counts
	 * matching the reloaded lists.
	 */
	private void refresh() {
		loadData();
		quotationComposite.refresh(requests.size(), vendors.size());
	}
}
