/*
 * Checks library items back in at a circulation desk, either online against the main database or
 * offline. Mode 1 handles one loaded patron with dialogs; mode 2 handles a bulk run and appends a
 * BulkCheckinRecord to the session list. checkInOnline screens the item through
 * determineItemForCheckin, finds the ongoing loan and its patron, applies the loan rule through
 * checkLoanrule, and works out the fine and any course reserve. It then hands over to checkIn,
 * which writes the patron, item, fine, circulation detail, loan and override rows, routes reserved
 * and transit items, and fills the slip lists that callers read afterwards through the getters.
 * Instance fields carry state between these steps, so one instance should run one checkin at a
 * time.
 */
package com.lm.circulation.checkin.impl;

import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.CirculationVerification;
import com.lm.circulation.common.impl.LibOpen;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircOverrideRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.common.model.ReserveQRecord;
import com.lm.circulation.fine.FineCalculation;
import com.lm.circulation.report.ReserveSlipRecord;
import com.lm.circulation.report.SlipRecord;
import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.circulation.reservation.common.RentryStatusOperator;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.ciroffline.impl.SyncDB;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.BranchOperator;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.dboperator.LocationOperator;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.model.ReturnBranchRow;
import com.lm.management.admin.model.ReturnBranchSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class CheckinWorkflow
{

	/**
	 * Loaded from the checkin message bundle by checkInOnline and by offline checkIn.
	 * checkLoanrule, checkResult and updateRecord read it, so it must be loaded before they run.
	 */
	private ResourceBundle message;

	/**
	 * Copied from the circulation record on each call. Value 2 takes the bulk paths, and any other
	 * value takes the single-patron paths that use dialogs.
	 */
	private int mode = 1;

	/**
	 * Owner shell for every confirmation, info, warning and error dialog shown here.
	 */
	private Shell parent;

	/**
	 * Hold slips built at the end of an online checkIn. The list is cleared when the next checkin
	 * starts, so callers must read it before that.
	 */
	private ArrayList<SlipRecord> reserveSlip = new ArrayList<SlipRecord>(0);

	/**
	 * Transit slips built at the end of an online checkIn, with the same lifetime as reserveSlip.
	 */
	private ArrayList<SlipRecord> transitSlip = new ArrayList<SlipRecord>(0);

	/**
	 * Result codes of checkResult: -1 means the query failed, 0 means it returned no row, and 1
	 * means it returned at least one row.
	 */
	private static final int STATE_NULL_RESULT = -1;

	private static final int STATE_NO_RESULT = 0;

	private static final int STATE_HAS_RESULT = 1;

	/**
	 * Set by checkLoanrule or by the transit branch of checkIn when a hold slip is wanted. A slip
	 * is only built if reserveRecord is also known.
	 */
	private boolean requestReserveSlip = false;

	/**
	 * Set when the item is returned at a branch other than its own, or when it leaves for another
	 * pickup branch. It is only reset in checkInOnline.
	 */
	private boolean requestTransitSlip = false;

	/**
	 * Fine row inserted by the current checkIn, or null when there was no charge. It is cleared at
	 * the start of every checkIn.
	 */
	private FineRecord fineRecord = null;

	/** difference branch costs */
	private double diffBranchFine = 0;

	/** late fines */
	private double fine = 0;

	/**
	 * Sentinel -100 leaves the course reserve untouched. Value -1 means the COURSEITEM row for
	 * lastcourseid is deleted and the item's course rule is cleared to -1.
	 */
	private int course = -100;

	/**
	 * Course id whose COURSEITEM link is removed when course is -1.
	 */
	private int lastcourseid = -1;

	/**
	 * Rule found by checkLoanrule, or by the bulk pickup path in checkInOnline. checkIn passes it
	 * on when shelving a reserved item with status 's'.
	 */
	private LoanRuleRecord loanruleRec = null;

	/** used to remember the reservation that is affected */
	private ReserveRecord reserveRecord;

	/**
	 * Shared reservation helper used for shelving, working out status and reading the queue.
	 */
	private ReserveWorkflow reserveWorkflow;

	/**
	 * Only keeps the dialog owner. Messages and per-checkin state are set up later by the checkin
	 * methods.
	 */
	public CheckinWorkflow(Shell parent)
	{
		this.parent = parent;
		reserveWorkflow = new ReserveWorkflow();
	}

	/** Used to checkin an item when there is a connection to the main database */
	public int checkInOnline(CirculationRecord circulationRecord, PatronSessionRecord patronSession, Timestamp backdate)
	{
		DbParam db = DbConfig.getInstance();
		PatronRecord patron = null;
		ItemTitleRecord clonedItem = null;
		PatronRecord clonedPatron = null;
		// checkinDate may later be replaced by a backdate, while chkinDate keeps the system date
		// to compare against.
		Timestamp checkinDate = new Timestamp(CircSession.getSystemDate().getTime());
		Timestamp chkinDate = new Timestamp(CircSession.getSystemDate().getTime());
		CircTranRecord clonedCirc = null;
		
		mode = circulationRecord.getMode();

		// Clears slips, slip flags and the course sentinel left over from the previous item
		// handled by this instance.
		transitSlip.clear();
		reserveSlip.clear();
		requestReserveSlip = false;
		requestTransitSlip = false;
		course = -100;
		if (circulationRecord.getItem() == null)
		{
			return -3;
		}
		// The rest of this method works on a clone, so the item in the circulation record is not
		// changed until checkIn stores its own clone.
		clonedItem = (ItemTitleRecord) circulationRecord.getItem().clone();
		
		// Returns 1 to go on, -29 when the library is closed without an 'l' override, or another
		// negative code when the item status rules it out.
		int status = determineItemForCheckin(db, clonedItem.getItemid(), Config.getBranch(), checkinDate, patronSession.getCircOverride(), mode);
		// In bulk mode a -29 skips this block and goes on to the normal checkin. A closed library
		// therefore does not stop a bulk return, while every other non-1 code is returned.
		if (mode == 2)
		{
			if (status != -29)
			{
				if (status != 1)
				{
					return status;
				}
				// a reserved item returned while on loan goes straight to the proper reserve shelf
				ReserveWorkflow.getFirstPickup(clonedItem.getItemid());
				int rentryid = -1;
				char rentry_status = ' ';
				int ptnid = -1;
				int circid = -1;
				String itemBranchId = "";
				ResultSet rs = null;
				try
				{
					// Reads the reservation entry whose current queue position belongs to this
					// item, with the patron and loan on that queue row. If no row is found,
					// rentry_status stays blank and the normal flow continues.
					rs = db.retrieveResultSet("SELECT re.RENTRYID,re.RENTRY_STATUS,pt.PTNID,rq.CIRCID,re.ITEMBRANCHID FROM "
							+ Config.getSchema() + ".RESERVEQ rq join " + Config.getSchema()
							+ ".RESERVEDENTRY re ON rq.RENTRYID = re.RENTRYID " + "JOIN "
							+ Config.getSchema() + ".PATRON pt ON rq.PTNID = pt.PTNID "
							+ "WHERE rq.QORDER = re.CURRENT_QORDER AND re.ITEMID = " + clonedItem.getItemid());
					if (rs.next())
					{
						rentryid = rs.getInt("RENTRYID");
						rentry_status = rs.getString("RENTRY_STATUS").charAt(0);
						ptnid = rs.getInt("PTNID");
						circid = rs.getInt("CIRCID");
						itemBranchId = rs.getString("ITEMBRANCHID");
					}
				}
				catch (SQLException e)
				{
					Logger.getLogger(getClass()).error(
							"Cannot perform pickup ready for found reserved item.(reserve available -> to on hold shelf)", e);
				}
				finally
				{
					db.releaseStatement(rs);
				}
				// Status 'l' ends here. The item is put on the reserve shelf and a zero-fine bulk
				// record is added, with no patron, item, fine or loan rows written by this class.
				if (rentry_status == 'l')
				{
					clonedPatron = ModelDbConnector.retrievePatron(ptnid);
					// Unlike checkLoanrule, this rule is chosen by item class, patron class and
					// the item branch of the reservation.
					loanruleRec = LoanRuleManager.getRule(clonedItem.getItemclassid(), clonedPatron.getPtnclassid(),
							itemBranchId);
					if (reserveWorkflow.putPreviouslyReservedItemToProperReserveShelf(clonedItem, loanruleRec) != 0)
					{
						return -28;
					}
					reserveRecord = ModelDbConnector.retrieveReserveWithPickup(rentryid, ptnid);
					if (reserveRecord != null)
					{
						circulationRecord.setPickupId(reserveRecord.getPtnid());
						circulationRecord.setReserveRecord(reserveRecord);
						circulationRecord.setRequireSendNotice(true);
					}
					BulkCheckinRecord bulkItem = new BulkCheckinRecord();
					bulkItem.set(clonedItem);
					bulkItem.setPatronCheckin(clonedPatron.getTitle() + " " + clonedPatron.getFname() + " "
							+ clonedPatron.getLname());
					if (reserveRecord != null)
					{
						bulkItem.setPatronNext(reserveRecord.getPatron());
						bulkItem.setLastPickup(reserveRecord.getLast_pickup());
					}
					else
					{
						bulkItem.setPatronNext("");
					}
					bulkItem.setFineid(-1);
					bulkItem.setFullAmount(0.0);
					bulkItem.setFine(0.0);
					bulkItem.setCircid(circid);
					patronSession.getItemRecordList().add(bulkItem);
					return 1;
				}
			}
		}
		else
		{
			if (status != 1)
			{
				return status;
			}
		}
		db = DbConfig.getInstance();
		transitSlip.clear();
		reserveSlip.clear();
		message = ResourceBundle.getBundle("com.lm.circulation.checkin.message.VerifyWorkflowMessages", new Locale(
				Config.getLanguage(), Config.getCountry()));

		// determine matching pattern in database
		boolean transitUpdate = (clonedItem.getItem_status() == 'i' || clonedItem.getItem_status() == 'j');
		boolean libOnly = clonedItem.getItem_status() == 'u';
		
		// we check if the item is set as "for library use only"
		if (libOnly)
		{
			// A library-use-only item ('u') returns success with nothing written.
			return 1;
		}
		if (!transitUpdate)
		{
			patron = patronSession.getPatronRecord();
			// Finds the patron who holds this item on an ongoing ('o') loan. With no such patron
			// the result is -4.
			clonedPatron = ModelDbConnector.retrievePatron(clonedItem.getItemid(), 'o');
			if (clonedPatron == null) 
				return -4;
			//patron record is added
			if (mode == 2 )
			{
				// Bulk mode reads the loan from the database. Mode 1 looks only at the loans in
				// the loaded session, so a miss there can mean the item is on loan to somebody
				// else.
				clonedCirc = ModelDbConnector.retrieveCircTran(clonedItem.getItemid(), clonedPatron.getPtnid(), 'o');
				circulationRecord.setPatron(clonedPatron);
			}
			else
			{
				clonedCirc = patronSession.getCircTranOngoing(clonedItem.getItemid());
			}
		
			if (clonedCirc == null)
			{
				if (mode == 1)
				{
					if (clonedPatron == null)
					{
						Logger.getLogger(getClass()).debug("Patron with ongoing item " + clonedItem.getItemid() + " was null");
					}

					// the item is on loan to another patron than the loaded one
					if (clonedPatron != null && clonedPatron.getPtnid() != patron.getPtnid())
					{
						// On yes, the session patron is replaced and -401 tells the
						// caller to reload. On no, 0 is returned.
						if (Messenger.ask(parent, CommonMessage.getString("Title.Confirm"), message
								.getString("loadAnotherPatron")) == SWT.YES)
						{
							// setup for new patron
							patronSession.getPatronRecord().set(clonedPatron);
							// -401 tells the caller that the session patron was replaced and the
							// screen must be reloaded.
							return -401;
						}
						return 0;
					}
					// The holder is the loaded patron, yet the session has no ongoing loan for the
					// item.
					return -4;
				}
				else
				{
					return -4;
				}
			}
			// Cloned so that fields set later do not touch the session's own loan record.
			clonedCirc = (CircTranRecord) clonedCirc.clone();
			circulationRecord.setCirctran(clonedCirc);
			// Besides checking the rule, this sets loanruleRec and the slip flags. Any value other
			// than 1 (-12, -101 or -102) is returned as it is.
			int checkLoanrule = checkLoanrule(clonedCirc, clonedItem);
			if (checkLoanrule != 1)
				return checkLoanrule;
			
			// Check if backdate is different to current date
			if (backdate != null)
			{
				// Only a backdate earlier than the system date is used. Example: with a system
				// date of the 10th, a backdate of the 8th gives a checkin on the 8th, while a
				// backdate of the 12th falls back to the 10th.
				Timestamp backdateTimestamp = new Timestamp(backdate.getTime());
				
				if (backdateTimestamp.before(chkinDate))
				{
					checkinDate = new Timestamp(backdate.getTime());
				}
				else
				{
					checkinDate = new Timestamp(chkinDate.getTime());
				}
			}
			else
			{
				checkinDate = new Timestamp(chkinDate.getTime());
			}

			// The fine is worked out up to the chosen checkinDate, so a backdate can lower it.
			fine = FineCalculation.computeFine(clonedItem, clonedCirc.getRuleid(), checkinDate, true);
			if (clonedItem.getCourse_ruleid() != -1)
			{
				Timestamp today = new Timestamp(CircSession.getSystemDate().getTime());
				// Asks whether a COURSEITEM row for this item spans today. 1 means the course
				// reserve is still active and the user is told so, -1 gives -103, and 0 asks
				// whether the course link should be removed.
				int hasResult = checkResult(db, "SELECT \"COURSEID\", \"ITEMID\", \"BEGIN\", \"END\" FROM "
						+ Config.getSchema() + ".COURSEITEM" + " WHERE \"ITEMID\" = " + clonedItem.getItemid()
						+ " AND \"BEGIN\" <= '" + today + "'" + " AND \"END\" >= '" + today + "'");
				if (hasResult == 1)
				{
					Messenger.info(parent, CommonMessage.getString("Title.Info"), message.getString("courseReserve"));
				}
				else if (hasResult != 0)
				{
					return -103;
				}
				else
				{
					int res = Messenger.ask(parent, CommonMessage.getString("Title.Confirm"), message
							.getString("removeCourseId"));
					if (res == SWT.YES)
					{
						// Only marks the link for removal here. The DELETE runs inside checkIn
						// after the loan rows are written.
						lastcourseid = clonedItem.getCourse_ruleid();
						course = -1;
					}
				}
			}
			
		}
		int circID = -1;
		// Transit items have no loan attached, so circID stays -1 for them.
		if (circulationRecord.getCirctran() != null)
		{
			circID = circulationRecord.getCirctran().getCircid();
		}
		// The possibly backdated checkinDate is passed in the backdate slot, and online checkIn
		// uses that value directly as the checkin date.
		return checkIn(circulationRecord, circID, checkinDate, true, patronSession);
	}

	private int checkLoanrule(CircTranRecord clonedCirc, ItemTitleRecord clonedItem)
	{
		// Cleared first so that a failed lookup cannot leave the previous item's rule behind.
		loanruleRec = null;
		
		if (CircSession.getRuleAssignSet() == null)
		{
			// Loads the circulation session if the rule assignments have not been read yet, before
			// the rule lookup.
			CircSession.LoadSession();
		}
		loanruleRec = LoanRuleManager.getRule(clonedCirc.getRuleid());
		// We still can find the loanrule, otherwise...
		if (loanruleRec != null)
		{
			// find the difference branch cost 
			if (!clonedItem.getLocid().substring(0, 3).equals(CircSession.getBranchID()))
			{
			// If this is the branch return away policy error...
				if (loanruleRec.getIn_away_branch() == 'n')
				{
					// Policy 'n' refuses away returns with -101 in mode 1. Bulk mode lets them
					// through and sets diffBranchFine to 0.
					if (mode != 2)
					{
						return -101;
					}
					else
					{
						diffBranchFine = 0;
					}
				}
				else if (loanruleRec.getIn_away_branch() == 'p')
				{
					// Policy 'p' allows the return only at a branch listed for the item's branch.
					// Otherwise the result is -102, except in bulk mode.
					if (!isValidBranchToReturn(clonedItem.getLocid()))
					{
						if (mode != 2)
						{
							return -102;
						}
						else
						{
							diffBranchFine = 0;
						}
					}
				}
				// Every away-branch return that gets this far asks for a transit slip, whatever
				// the policy.
				requestTransitSlip = true;
			}
			// An effective reserve
			if (clonedItem.getItem_status() == 's' && !requestTransitSlip)
			{
				// A hold slip is wanted only for a reserved ('s') item that stays at this branch.
				requestReserveSlip = true;
			}
			if (loanruleRec.getType() == 'i')
			{
				// Rule type 'i' shows a warning using the donotMagnetize message.
				Messenger.warn(parent, message.getString("donotMagnetize"));
			}
		}
		else
		{
			// no loan rule found for the rule id of the circulation
			return -12;
		}
		return 1;
	}

	public int checkIn(CirculationRecord circulationRecord, int circID, Timestamp backdate, boolean isOnline, PatronSessionRecord patronSession)
	{
		DbParam db = DbConfig.getInstance();
		boolean result = false;
		ItemTitleRecord clonedItem = null;
		PatronRecord clonedPatron = null;
		// The loan is read fresh by id, separately from the cloned loan. Its id and rule are used
		// for the fine, detail, override and history writes below.
		CircTranRecord circRecord = ModelDbConnector.retrieveCircTran(circID);
		Timestamp checkinDate = new Timestamp(CircSession.getSystemDate().getTime());
		Timestamp chkinDate = new Timestamp(CircSession.getSystemDate().getTime());
		CircTranRecord clonedCirc = null;
		StringBuilder offlineOverride = new StringBuilder();
		// Clears the fine and reservation from the previous call, since both decide slips and bulk
		// record contents later on.
		fineRecord = null;
		reserveRecord = null;
		
		mode = circulationRecord.getMode();

		if (circulationRecord.getItem() == null)
		{
			return -3;
		}
		clonedItem = (ItemTitleRecord) circulationRecord.getItem().clone();
		// determine matching pattern in database
		boolean transitUpdate = (clonedItem.getItem_status() == 'i' || clonedItem.getItem_status() == 'j');
		// Offline calls reset the state and load messages here, because checkInOnline did that for
		// online calls.
		if (!isOnline)
		{
			db = DbConfig.getInstance();
			transitSlip.clear();
			reserveSlip.clear();
			course = -100;
			message = ResourceBundle.getBundle("com.lm.circulation.checkin.message.VerifyWorkflowMessages", new Locale(
					Config.getLanguage(), Config.getCountry()));
			boolean libOnly = clonedItem.getItem_status() == 'u';
			// we check if the item is set as "for library use only"
			if (libOnly)
			{
				return 1;
			}
		}
		if (!transitUpdate)
		{
			clonedPatron = ModelDbConnector.retrievePatron(clonedItem.getItemid(), 'o');
			if (!isOnline)
			{
			if (clonedPatron == null) 
				return -4;
			//patron record is added
				if (mode == 2 )
				{
					clonedCirc = ModelDbConnector.retrieveCircTran(clonedItem.getItemid(), clonedPatron.getPtnid(), 'o');
					circulationRecord.setPatron(clonedPatron);
				}
				else
				{
					// Offline mode 1 trusts the loan already attached to the circulation record.
					clonedCirc = circulationRecord.getCirctran();
				}
				if (clonedCirc == null)
				{
					if (mode == 1)
					{
						if (clonedPatron == null)
						{
							Logger.getLogger(getClass()).debug("Patron with ongoing item " + clonedItem.getItemid() + " was null");
						}
						return -4;
					}
					else
					{
						return -4;
					}
				}
				else
				{
					clonedCirc = (CircTranRecord) clonedCirc.clone();
				}
				
				
				circulationRecord.setCirctran(clonedCirc);
			}
			// newOverride collects the codes granted during verification. Online it is compared
			// with the session's existing overrides, offline with an empty set.
			CircOverride newOverride = new CircOverride();
			CircOverride oldOverride;
		
			if (isOnline)
			{
				oldOverride = patronSession.getCircOverride();
			}
			else
			{
				oldOverride = new CircOverride();
			}
	
			// The concatenation "" + 's' + 'l' yields the code string "sl" passed to verifyItem.
			String verifiedCode = CirculationVerification.verifyItem(circulationRecord, oldOverride, newOverride, ""
					+ 's' + 'l', parent, circulationRecord.getStaff(), isOnline);
		
			if (isOnline)
			{
				// Online, a result starting with a blank means the item passed. A null or any
				// other code becomes an error status, with -13 when the item has no due date.
				if (verifiedCode == null || verifiedCode.charAt(0) != ' ')
				{
					if ( circulationRecord.getItem() == null)
					{
						return CirculationCodes.getVerificationErrorStatus('i', verifiedCode);
					}
					else if ( clonedItem.getDue_date() == null)
					{
						return -13;
					}
					else if (verifiedCode != null)
					{
						return CirculationCodes.getVerificationErrorStatus('i', verifiedCode);
					}
					return CirculationCodes.getVerificationErrorStatus('p',verifiedCode);
				}
			}
			else
			{
				if (verifiedCode != null)
				{
					// Offline, any verification code is handed to SyncDB for later synchronisation
					// instead of stopping the checkin.
					offlineOverride.append(verifiedCode);
					SyncDB.setCode(offlineOverride.toString());

				}
			}

			if (!isOnline)
			{
				// Offline checks that the online path already ran in checkInOnline: loan rule,
				// backdate, fine and course reserve.
				int checkLoanrule = checkLoanrule(clonedCirc, clonedItem);
				if (checkLoanrule != 1)
					return checkLoanrule;
				// Check if backdate is different to current date
				chkinDate = new Timestamp(CircSession.getSystemDate().getTime());
				if (backdate == null)
				{
					checkinDate = new Timestamp(chkinDate.getTime());
				}
				else
				{
					// Offline, a backdate before the checkout date is refused with -14. Unlike the
					// online path, a future backdate is kept as it is.
					if (backdate.before(clonedItem.getChkOut_date()))
					{
						return -14;
					}
					checkinDate = new Timestamp(backdate.getTime());
				}
				fine = FineCalculation.computeFine(clonedItem, circRecord.getRuleid(), checkinDate, true);
				if (clonedItem.getCourse_ruleid() != -1)
				{
					Timestamp today = new Timestamp(CircSession.getSystemDate().getTime());
					int hasResult = checkResult(db, "SELECT \"COURSEID\", \"ITEMID\", \"BEGIN\", \"END\" FROM "
							+ Config.getSchema() + ".COURSEITEM" + " WHERE \"ITEMID\" = " + clonedItem.getItemid()
							+ " AND \"BEGIN\" <= '" + today + "'" + " AND \"END\" >= '" + today + "'");
					if (hasResult == 1)
					{
						// course reserve still active, keep it
					}
					else if (hasResult != 0)
					{
						return -103;
					}
					else
					{
						// Offline, an inactive course reserve is removed without asking.
						lastcourseid = clonedItem.getCourse_ruleid();
						course = -1;
					}
				}
			}
			//everything has passed
			if ( isOnline ) // if online use date from itembrowser
			{
				// Online, the checkinDate worked out by checkInOnline arrives in the backdate
				// parameter and is used as it is.
				checkinDate = new Timestamp(backdate.getTime());
			}
			// Example: owed 3.00, fine 1.50 and branch cost 0 give owed 4.50, with the checkout
			// count lowered by one.
			clonedPatron.setLast_circ(checkinDate);				//Updates patron status
			clonedPatron.setCur_chkout(clonedPatron.getCur_chkout() - 1);
			clonedPatron.setOwed(clonedPatron.getOwed() + fine+diffBranchFine);
			if (!ModelDbConnector.updatePatron(clonedPatron, "LAST_CIRC,CUR_CHKOUT,OWED", db))
			{
				return -50;
			}
			// -1 detaches the item from any patron.
			clonedItem.setPtnid(-1);
		
			// determine the item status after the return
			if ((clonedItem.getItem_status() == 'o'))
			{
				// An item on loan ('o') returned at its home branch gets a status from the
				// reservation queue. Elsewhere it becomes in transit ('i').
				if (clonedItem.getLocid().substring(0, 3).equals(Config.getBranch()))
				{
					clonedItem.setItem_status(reserveWorkflow.determineItemStatus(Config.getBranch(), clonedItem
							.getItemid()));
				}
				else
				{
					clonedItem.setItem_status('i');
				}
			}
			else if (clonedItem.getItem_status() == 'r')
			{
				clonedItem.setItem_status('u');
			}
			else if (clonedItem.getItem_status() == 's')
			{
				// A reserved item goes to its reserve shelf. Only a -2 result stops the checkin,
				// with -28.
				if (reserveWorkflow.putPreviouslyReservedItemToProperReserveShelf(clonedItem, loanruleRec) == -2)
					return -28;
			}
			if (clonedItem.getItem_status() == 'j')
			{
				requestTransitSlip = true;
			}
			clonedItem.setChkIn_date(checkinDate);
			// Any course value other than -100 clears the item's course rule.
			if (course != -100)
			{
				clonedItem.setCourse_ruleid(-1);
			}
			clonedItem.setDue_date(null);
			// A failure here returns -51 after the patron row has already been written.
			if (!ModelDbConnector.updateITEM(clonedItem, "PTNID,ITEM_STATUS,CHKIN_DATE,COURSE_RULEID,DUE_DATE", db))
			{
				return -51;
			}
		
			boolean isCompleteTransaction = true;
			/* processing the fine start */
			if ((fine + diffBranchFine) > 0)// if currently there is a fine for this ID
			{
				isCompleteTransaction = false;
				fineRecord = new FineRecord();
				fineRecord.setLocid(Config.getLocation());
				fineRecord.setPtnid(clonedPatron.getPtnid());
				fineRecord.setItemid(clonedItem.getItemid());
				fineRecord.setCircid(circRecord.getCircid());
				fineRecord.setDate(checkinDate);
				fineRecord.setFine(fine);
				fineRecord.setProc_fee(diffBranchFine);
				fineRecord.setBill_fee(0);
				fineRecord.setOther_fee(0);
				fineRecord.setCharge_type('o');
				fineRecord.setAmt(fine+diffBranchFine);
				fineRecord.setUnpaid(fine+diffBranchFine);
				fineRecord.setNote("");
				result = ModelDbConnector
						.insertFINETRAN(
								fineRecord,
								"LOCID,PTNID,ITEMID,CIRCID,DATE,FINE,PROC_FEE,BILL_FEE,OTHER_FEE,CHARGE_TYPE,AMT,UNPAID,NOTE",
								db);
		
				if (!result)
				{
					return -54;
				}
			}
			// fine end
			// circ detail begin
			CircDetailRecord cd = new CircDetailRecord();
			// Logs the return ('i') at this branch against the loan, with the staff member from
			// the circulation record.
			cd.setBranchid(Config.getBranch());
			cd.setCirc_type('i');
			cd.setCircid(circRecord.getCircid());
			cd.setDate(checkinDate);
			cd.setStaffid(circulationRecord.getStaff().getStaffId());
			result = ModelDbConnector.insertCIRCDETAIL(cd, "CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID", db);
			if (!result)
			{
				return -53;
			}
			//circdetail has been updated
			/* CIRCTRAN movement start */
			//
			// check if finetran has record for the circid,
			// if yes, move to FINETRAN instead of CIRCHIST
			int hasResult = checkResult(db, "SELECT FINEID FROM " + Config.getSchema() + ".FINETRAN"
					+ " WHERE " + "\"CIRCID\"=" + circRecord.getCircid());
			//
			// if hasResult=0, no record found in finetran, can move to circhist
			// if hasResult=1, has records in finetran, can not move to circhist
			// if hasResult=-1, error happened
			if (hasResult == 1)
			{
				isCompleteTransaction = false;
			}
			else if (hasResult == STATE_NULL_RESULT)
			{
				return -99;
			}
	
			//[1] move circtran to circhist if has no fine
			//[2] change circtran status as P circ if circtran have fine
			try {
				// A loan with no fines is closed ('c') and moved to history. A loan with fines is
				// only marked 'p' and stays in CIRCTRAN.
				if (isCompleteTransaction)
				{
					circRecord.setStatus('c');
					result = ModelDbConnector.moveCompleteCIRC(circRecord, db);
					if (!result)
					{
						return -52;
					}
				} 
				else
				{
					circRecord.setStatus('p');
					result = ModelDbConnector.updateCIRCTRAN(circRecord, "STATUS",db);
					if (!result)
					{
						return -52;
					}
				}
	
			} catch (Exception e)
			{
				return -52;
			}
			/* CIRCTRAN movement end */
	
			String newOrideCodes = newOverride.getOverrideCode();
			CircOverrideRecord orideRecord;
			
			// Records only the codes that are new in this checkin. Example: new codes "sl" against
			// old overrides holding 'l' insert a single 's' row.
			for (int i = 0; i < newOrideCodes.length(); i++)
			{
				if (!oldOverride.hasCode(newOrideCodes.charAt(i)))
				{
					orideRecord = new CircOverrideRecord();
					orideRecord.setCircid(circRecord.getCircid());
					orideRecord.setDate(checkinDate);
					orideRecord.setOride_code(newOrideCodes.charAt(i));
					orideRecord.setStaffid(LmSession.getCurrentStaff().getStaffId());
					if (!ModelDbConnector.insertCIRCOVERRIDE(orideRecord, "CIRCID,DATE,ORIDE_CODE,STAFFID", db))
					{
						return -57;
					}
				}
			}
			
			// remove coursereserve if we are allow to do so
			if (course == -1)
			{
				String sql = "DELETE FROM " + Config.getSchema() + ".COURSEITEM" + " WHERE COURSEID = " + lastcourseid
						+ " AND ITEMID = " + clonedItem.getItemid();
				try
				{
					db.updateRecord(sql);
				}
				catch (SQLException e)
				{
					Logger.getLogger(getClass()).error("Error from delete COURSEITEM sql : " + sql, e);
					return -58;
				}
			}
			
			// check if the item shall be put to reserve shelf (for held item)
			ItemTitleRecord newItem = ModelDbConnector.retrieveItem(clonedItem.getItemid());
			
			if (newItem.getItem_status() == 'h')
			{
				ReserveQRecord q = reserveWorkflow.getFirstSecondPtnReserveQ(clonedItem.getBibid(), clonedItem.getItemid(), RentryStatusOperator.MODE_FIRSTPTN);
				if (q == null)
					return -402;
				reserveRecord = ModelDbConnector.retrieveReserveWithPickup(q.getRentryid(), q.getPtnid());
				if (reserveRecord != null)
				{
					circulationRecord.setPickupId(reserveRecord.getPtnid());
					circulationRecord.setReserveRecord(reserveRecord);
					circulationRecord.setRequireSendNotice(true);
				}
			}	
			
			// Hands the updated patron, item and loan back to the caller through the circulation
			// record.
			circulationRecord.setPatron(clonedPatron);
			circulationRecord.setItem(clonedItem);
			circulationRecord.setCirctran(circRecord);
			if (fineRecord != null)
			{
				circulationRecord.setFine(fineRecord);
				clonedItem.setFine(fineRecord.getUnpaid());
			}
			
			//bulkmode add the record
			if (isOnline)
			{
				if (mode == 2 )
				{
					BulkCheckinRecord bulkItem = new BulkCheckinRecord();
					bulkItem.set(clonedItem);
					bulkItem.setPatronCheckin(clonedPatron.getTitle() + " " + clonedPatron.getFname() + " "
							+ clonedPatron.getLname());
					if (reserveRecord != null)
					{
						bulkItem.setPatronNext(reserveRecord.getPatron());
						bulkItem.setLastPickup(reserveRecord.getLast_pickup());
					}
					else
					{
						bulkItem.setPatronNext("");
					}
					if (fineRecord != null)
					{
						bulkItem.setFineid(fineRecord.getFineid());
						bulkItem.setFullAmount(fineRecord.getAmt());
					}
					else
					{
						bulkItem.setFineid(-1);
						bulkItem.setFullAmount(0.0);
					}
					// Unlike fullAmount, which comes from the fine row, this is the fine plus
					// branch cost charged in this checkin.
					bulkItem.setFine(fine+diffBranchFine);
					bulkItem.setCircid(circRecord.getCircid());
					patronSession.getItemRecordList().add(bulkItem);

					Logger.getLogger(getClass()).debug("Bulk check in complete:" + bulkItem.toString());
				}
				else
				{
					Logger.getLogger(getClass()).debug("Check in complete:" + circulationRecord.toString());
				}
			}
		}
		else if (isOnline)
		{
			if (mode == 2 )
			{

				try
				{
					// A transit item ('i') at its home branch gets a status from the reservation
					// queue. Elsewhere it keeps 'i'.
					if (clonedItem.getItem_status() == 'i')
					{
						if (clonedItem.getLocid().substring(0, 3).equals(Config.getBranch()))
						{
							clonedItem.setItem_status(reserveWorkflow.determineItemStatus(Config.getBranch(),
									clonedItem.getItemid()));
						}
						else
						{
							transitUpdate = true;
						}
					}
					else if (clonedItem.getItem_status() == 'j')
					{
						// For status 'j', the first queued patron decides the route: a pickup at
						// this branch goes to the reserve shelf, and any other branch needs a
						// transit slip.
						ReserveQRecord q = reserveWorkflow.getFirstSecondPtnReserveQ(clonedItem.getBibid(), clonedItem.getItemid(), RentryStatusOperator.MODE_FIRSTPTN);
						if ( q != null)
						{
							if (q.getPtnid() > 0)
							{
								clonedPatron = ModelDbConnector.retrievePatron(q.getPtnid());
								if (q.getPickupBranchid().equals(Config.getBranch()))
								{
									LoanRuleRecord loanrulerecord = LoanRuleManager.getRule(clonedItem, clonedPatron);
									if (loanrulerecord == null)
									{
										return -12;
									}
									if (reserveWorkflow.putPreviouslyReservedItemToProperReserveShelf(clonedItem,
											loanrulerecord) != 0)
									{
										return -56;
									}
									circulationRecord.setRequireSendNotice(false);
									reserveRecord = ModelDbConnector.retrieveReserveWithPickup(
											q.getRentryid(), q.getPtnid());
									if (reserveRecord == null)
									{
										return -402;
									}
									circulationRecord.setPickupId(reserveRecord.getPtnid());
									circulationRecord.setReserveRecord(reserveRecord);
									requestReserveSlip = true;
								}
								else
								{
									requestTransitSlip = true;
								}
							}
							else
							{ 
								Logger.getLogger(getClass()).error("In transit to reserve shelf cannot retrieve first q");
								return -402;
							}
						} if (reserveRecord != null)
						{
							clonedItem.setItem_status('h');
							requestReserveSlip = true;
						} else 
						{
							if (!requestTransitSlip)
							{
								clonedItem.setItem_status(ItemStatusOperator.determineReturnStatus(clonedItem.getItemid()));
							}
						}
					} 
					else
					{
						// Any other transit-path status (for example 'u') is refused with -11.
						return -11;
					}
				}
				catch (SQLException e)
				{
					// After a query failure an error is shown, but the item status is still
					// written with whatever value it has by then.
					Logger.getLogger(getClass()).error("Unexpected SQLException while determine item_status", e);
					Messenger.error(parent, "circulation.checkin", CommonMessage.getString("UnexpectedSQLException"));
				}
				if (!ModelDbConnector.updateITEM(clonedItem, "ITEM_STATUS", db))
					return -51;
				//bulkmode add the record

				BulkCheckinRecord bulkItem = new BulkCheckinRecord();
				bulkItem.set(clonedItem);
				// clonedPatron is only set from the reservation queue here, so the label shows
				// whether the item went through the transit branch or stayed with the branch.
				if (clonedPatron != null )
				{
					bulkItem.setPatronCheckin("Transit");
				}
				else
				{
					bulkItem.setPatronCheckin("Branch");
				}
				if (reserveRecord != null)
				{
					bulkItem.setPatronNext(reserveRecord.getPatron());
					bulkItem.setLastPickup(reserveRecord.getLast_pickup());
				}
				else
				{
					bulkItem.setPatronNext("");
				}
				bulkItem.setFine(0);
				bulkItem.setFullAmount(0);
				bulkItem.setFineid(-1);
				bulkItem.setCircid(-1);
				patronSession.getItemRecordList().add(bulkItem);
			}
			else
			{
				// Mode 1 does not handle transit items. The user is pointed to bulk mode and the
				// call still returns 1.
				Messenger.info(parent,
						message.getString("circulation.checkin"),
						message.getString("circulation.usebulk"));
			}
		}
		
		if ( isOnline )
		{
			// Slips are built only online. A hold slip needs both the flag and a known
			// reservation.
			if (requestReserveSlip && reserveRecord != null)
			{
				ReserveSlipRecord slip = new ReserveSlipRecord();
				slip.setTitle("Hold Slip");
				slip.setCheckin_branch(BranchOperator.getDescription(CircSession.getBranchID()));
				slip.setCurrent_date(DateOperator.getSystemDateString());
				slip.setItem_barcode(clonedItem.getBarcode());
				slip.setItem_location(LocationOperator.getEn_Name(clonedItem.getLocid()));
				slip.setItem_title(clonedItem.getTitle());
				slip.setPatron_id(new StringBuilder().append(reserveRecord.getPtnid()).toString());
				slip.setPatron_name(reserveRecord.getPatron());
				reserveSlip.add(slip);
			}
			if (requestTransitSlip)
			{
				SlipRecord slip = new SlipRecord();
				slip.setTitle("Transit Slip");
				slip.setCheckin_branch(BranchOperator.getDescription(CircSession.getBranchID()));
				slip.setCurrent_date(DateOperator.getSystemDateString());
				slip.setItem_barcode(clonedItem.getBarcode());
				// A 'j' item is labelled with the pickup branch of the first queued patron. Any
				// other item is labelled with its own location.
				if (clonedItem.getItem_status() == 'j')
				{
					ReserveQRecord q = reserveWorkflow.getFirstSecondPtnReserveQ(clonedItem.getBibid(), clonedItem.getItemid(), RentryStatusOperator.MODE_FIRSTPTN);
					if ( q != null )
						slip.setItem_location(BranchOperator.getDescription(q.getPickupBranchid()));
				}
				else
					slip.setItem_location(LocationOperator.getDescription(clonedItem.getLocid()));
				slip.setItem_title(clonedItem.getTitle());
				transitSlip.add(slip);
			}
		}
		
		return 1;
	}

	/**
	 * Returns the live list, which the next checkin clears.
	 */
	public ArrayList<SlipRecord> getReserveSlip()
	{
		return reserveSlip;
	}
	
	public ArrayList<SlipRecord> getTransitSlip()
	{
		return transitSlip;
	}
		
	/**
	 * True when the last online checkin produced at least one hold or transit slip.
	 */
	public boolean haveSlipToPrint()
	{
		return (reserveSlip.size() + transitSlip.size()) > 0;
	}

	/**
	 * Valid when the item's three-character branch is the configured branch, or when the
	 * return-branch set has a row pairing that item branch with this branch. Example: an item from
	 * "ABC" returned at "XYZ" is valid only if a row lists ABC as item branch and XYZ as return
	 * branch.
	 */
	private boolean isValidBranchToReturn(String locid)
	{
		String branch = locid.substring(0, 3);
		String currentBranch = Config.getBranch();
		if (branch.equals(currentBranch))
		{
			return true;
		}
		ReturnBranchSet set = CircSession.getReturnBranchSet();
		ReturnBranchRow[] records = set.getDataSet();
		for (int i = 0; i < records.length; i++)
		{
			if (records[i].getItemBranchId().equals(branch) && records[i].getReturnBranchId().equals(currentBranch))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 1 when at least one row changed. With no rows changed it rolls back and returns 0,
	 * and on a SQL error it shows a dialog and returns -1.
	 */
	private int updateRecord(DbParam db, String sql)
	{
		int update = 0;

		try
		{
			update = db.updateRecord(sql);
			if (update > 0)
			{
				return 1;
			}
			db.rollback();
			return 0;
		}
		catch (SQLException e)
		{
			Logger.getLogger(getClass()).error("Unexpected SQLException. [" + sql + "]", e);
			Messenger.error(parent, message.getString("errorTitle"), CommonMessage
					.getString("UnexpectedSQLException"));
			return -1;
		}
	}

	/**
	 * Returns 1 if the query yields any row, 0 for none, and -1 after logging and showing an
	 * error. The result set is released in every case.
	 */
	private int checkResult(DbParam db, String sql)
	{
		ResultSet rs = null;
		try
		{
			rs = db.retrieveResultSet(sql);
			if (!rs.next())
			{
				return 0;
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger(getClass()).error("Unexpected SQLException. [" + sql + "]", e);
			Messenger.error(parent, message.getString("errorTitle"), CommonMessage
					.getString("UnexpectedSQLException"));
			return -1;
		}
		finally
		{
			db.releaseStatement(rs);
		}
		return 1;
	}

	
	private int determineItemForCheckin(DbParam db, int itemid, String branchPerformCheckin, Date checkinDate, CircOverride overrides, int mode)
	{
		// Reads the current item status from the database rather than from the passed record.
		String sql = "SELECT ITEM_STATUS FROM " + Config.getSchema() + ".ITEM" + " WHERE ITEMID = " + itemid;
		ResultSet rs = null;
		try
		{
			char item_status = ' ';

			rs = db.retrieveResultSet(sql);
			if (!rs.next())
			{
				// -3 when no item with this id exists.
				return -3;
			}
			item_status = rs.getString("ITEM_STATUS").charAt(0);
			// Released before the reservation query reuses rs. The finally block releases it
			// again.
			db.releaseStatement(rs);
			// Statuses 'o', 'r', 's' and 'f' are accepted in both modes.
			if (item_status == 'o' || item_status == 'r' || item_status == 's' || item_status == 'f')
			{
				
				// In mode 1 a reserved item is accepted only when its reservation entry is 'o',
				// and -402 is returned when there is no entry. This return comes before the
				// opening-hours check below.
				if (item_status == 's' && mode == 1)
				{
					sql = "SELECT RENTRY_STATUS FROM " + Config.getSchema() + ".RESERVEDENTRY"
						+ " WHERE ITEMID = " + itemid;
					rs = db.retrieveResultSet(sql);
					if (rs.next())
					{
						if (rs.getString("RENTRY_STATUS").charAt(0) == 'o')
						{
							return 1;
						}
						else
						{
							return -99;
						}
					}
					else
					{
						return -402;
					}
				}
			}
			else 
			{
				// Other statuses are accepted only in bulk mode and only when they are 'i', 'j' or
				// 'u'. Anything else returns -28.
				if (mode != 2)
				{
					return -28;
				}
				if (item_status != 'i' && item_status != 'j' && item_status != 'u')
				{
					return -28;
				}
			}
			// The checkin may go on when the branch is open at checkinDate, or when the session
			// holds the 'l' override.
			if (LibOpen.isOpen(branchPerformCheckin, checkinDate))
			{
				return 1;
			}
			else if (overrides.hasCode('l'))
			{
				return 1;
			}
			// library closed and no override
			else
			{
				return -29;
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger(getClass()).error("Error from sql : '" + sql + "'", e);
			return -99;
		}
		finally
		{
			db.releaseStatement(rs);
		}
	}
}
