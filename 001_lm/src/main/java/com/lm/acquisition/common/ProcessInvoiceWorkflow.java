/*
 * Pays an invoice against a received purchase order and records the follow-up work in the
 * database. Order claims are closed first, then the remaining PO is saved, either inserted as a
 * new continuing PO or cancelled by marking its orders deleted, and then the received PO and its
 * orders are marked paid. Next, each fund used by the received PO is checked against a configured
 * overdraft allowance. Finally the funds are paid, reservations are released in cancel mode, and
 * the vendor's counters are changed in one UPDATE. Input comes from a ProcessInvoiceSession, and
 * results go into the ProcessInvoiceReport built in the constructor.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.common.record.AcqOrderLocFundRecord;
import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.common.record.FundUsage;
import com.lm.acquisition.common.record.ProcessInvoiceReport;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class ProcessInvoiceWorkflow
{

	/**
	 * Shared database handle used for every raw SQL statement in this class; each ResultSet it
	 * returns is handed back through releaseStatement.
	 */
	private DbParam db = DbConfig.getInstance();

	/**
	 * Workflow modes compared with the session's mode; in saveNewPO and payInvoice any mode other
	 * than CONTINUE_ORDER takes the cancel path, while updatePayment acts only on exactly
	 * CANCEL_ORDER.
	 */
	public static final int CONTINUE_ORDER = 1;
	public static final int CANCEL_ORDER = 2;

	private ProcessInvoiceReport report;

	private ProcessInvoiceSession session;

	public ProcessInvoiceWorkflow(ProcessInvoiceSession session)
	{
		this.session = session;

		// The report captures the session's mode and POs at construction, and the later steps read
		// the received and remaining POs through it.
		report = new ProcessInvoiceReport(session.getWorkflowMode(),session.getProcessPO(),session.getRemainPO());

	}

	/**
	 * Report status is 1 on success and -1 when there is no received PO, a save fails or a fund
	 * would be overdrawn; otherwise it is whatever non-1 code updatePayment returned.
	 */
	public ProcessInvoiceReport payInvoice()
	{

		if(report.getReceivePO()==null)
		{
			report.setStatus(-1);
			return report;
		}

		int status = 0;

		// finishClaim always returns 1, so closing claims never stops the workflow.
		status = finishClaim();

		// The remaining PO is written before the received PO is touched, so a failure here leaves
		// the received PO unchanged.
		status = saveNewPO();

		if(status == -1)
		{
			report.setStatus(-1);
			return report;
		}

		//update field for ReceivePO

		status = saveReceivePO();

		if(status == -1)
		{
			report.setStatus(-1);
			return report;
		}

		// Fund usage is read back from the database after the saves, so it reflects the stored
		// order-loc fund amounts of orders not marked 'd'.
		ArrayList<FundUsage> receiveFundUsage = retrieveFundUsage(report.getReceivePO().getPOId());

		status = checkFundUsage(receiveFundUsage);

		// checkFundUsage reports an overdrawn fund as its negated id; here any negative result
		// becomes -1.
		if(status < 0)
		{
			report.setStatus(-1);
			return report;
		}

		ArrayList<FundUsage> newFundUsage = new ArrayList<FundUsage>();

		// In cancel mode the amounts to release come from the session's recalculated fund uses; in
		// continue mode they are read from the newly inserted remaining PO. With no remaining PO
		// the list stays empty.
		if(session.getRemainPO()!=null)
		{
			if(session.getWorkflowMode()!=CONTINUE_ORDER)
			{
				session.calculateFundRemain();

				newFundUsage = new ArrayList<FundUsage>();
				Iterator<Integer> it = session.getFundUses().keySet().iterator();

				while(it.hasNext())
				{
					newFundUsage.add(session.getFundUses().get(it.next()));
				}
			}
			else
			{
				newFundUsage = retrieveFundUsage(report.getRemainPO().getPOId());
			}
		}

		status = updatePayment(receiveFundUsage, newFundUsage);

		if(status != 1)
		{
			report.setStatus(status);
			return report;
		}

		report.setStatus(1);
		return report;
	}

	/**
	 * Returns 1 when every fund has room, otherwise the negated id of the first failing fund.
	 * Example: remain 100, reserve 150, allowance 30 gives 100-150+30 = -20, so fund 7 returns -7.
	 * An empty usage list returns 1.
	 */
	private int checkFundUsage(ArrayList<FundUsage> receiveFundUsage)
	{
		ArrayList<FundRecord> funds = new ArrayList<FundRecord>();

		for(int i=0;i<receiveFundUsage.size();i++)
		{
			funds.add(FundOperator.getFundRecord(receiveFundUsage.get(i).getFundId()));
		}

		String exceedString = LmConfig.getValue(19);
		double exceedAmount = 0.00;

		// Only plain unsigned numbers such as "12" or "12.5" are parsed; any other text, such as
		// "-5" or ".5", leaves the allowance at 0.
		if(exceedString.matches("\\d+\\.?\\d*"))
		{
			exceedAmount = Double.parseDouble(exceedString);
		}


		for(int i=0;i<funds.size();i++)
		{

			FundRecord fund = funds.get(i);

			if(fund.getRemain()-fund.getReserve()+exceedAmount<0.00)
				return -fund.getFundId();
		}

		return 1;

	}

	/**
	 * The invoice number and date are cleared because the invoice belongs to the received PO. In
	 * continue mode the note becomes "Continue order from PO#<received id> " followed by the
	 * session note. Returns 1 when there is no remaining PO.
	 */
	private int saveNewPO()
	{
		if(report.getRemainPO()!=null)
		{
			report.getRemainPO().setInvoiceNum("");
			report.getRemainPO().setInvoiceDate(null);

			if(report.getWorkflowMode()==ProcessInvoiceWorkflow.CONTINUE_ORDER)
				report.getRemainPO().setNote(new StringBuilder("Continue order from PO#").append(report.getReceivePO().getPOId()).append(" ").append(session.getNote()).toString());

			if(session.getWorkflowMode()==CONTINUE_ORDER)
			{
				return continuePO();
			}
			else
			{
				return cancelPO();
			}
		}

		return 1;
	}

	/**
	 * Orders whose id is -1 only lose their order-loc funds and locs flagged LOC_DELETE. Stored
	 * orders get status 'd', which also keeps them out of retrieveFundUsage, plus a delete history
	 * entry. Returns -1 on the first failed call.
	 */
	private int cancelPO()
	{
		for(int i=0;i<session.getRemainPO().getOrderList().size();i++)
		{
			AcqOrderRecord order = session.getRemainPO().getOrderRecord(i);

			if(order.getOrderId()==-1)
			{
				for(int j=0;j<order.getOrderLocList().size();j++)
				{
					AcqOrderLocRecord loc = order.getOrderLoc(j);

					if(loc.getLocChanged(AcqOrderLocRecord.LOC_DELETE))
					{
						for(int k=0;k<loc.getOrderLocFundCount();k++)
						{
							if(OrderOperator.deleteOrderFund(loc.getOrderLocFund(k))==-1)
								return -1;
						}

						if(OrderOperator.deleteOrderLoc(loc.getOrderLocId())==-1)
							return -1;
					}

				}
			}
			else
			{
				order.setStatus('d');

				if(OrderOperator.updateOrder(order)==-1)
					return -1;

				if(OrderOperator.insertOrderHist(order.getOrderId(), OrderOperator.ORDER_ACTION_DELETE)==-1)
					return -1;
			}
		}

		return 1;
	}

	/**
	 * The PO is inserted first so that its new id can be given to its orders, and each order's id
	 * then goes to its locs and funds. Returns -1 if the insert or any nested save fails.
	 */
	private int continuePO()
	{
		int poID = OrderOperator.insertPO(report.getRemainPO());

		if(poID!=-1)
		{

			report.getRemainPO().setPOId(poID);

			if(OrderOperator.insertPOUpdateHist(report.getRemainPO().getPOId(), OrderOperator.PO_ACTION_REMAINING)==-1)
				return -1;

			for(int i=0;i<report.getRemainPO().getOrderList().size();i++)
			{
				AcqOrderRecord order = report.getRemainPO().getOrderList().get(i);

				int orderId = saveOrderByFlow(order,report.getRemainPO().getPOId());
				if(orderId == -1)
					return -1;

				for(int j=0;j<order.getOrderLocList().size();j++)
				{
					AcqOrderLocRecord loc = order.getOrderLoc(j);

					// order.getOrderId() holds the id that saveOrderByFlow has just assigned to a
					// new order.
					int orderLocId = saveOrderLocByFlow(loc,order.getOrderId());

					if(orderLocId==-1)
						return -1;


					for(int k=0;k<loc.getOrderLocFundCount();k++)
					{
						AcqOrderLocFundRecord fund = loc.getOrderLocFund(k);

						int status = saveOrderLocFundByFlow(fund,orderLocId);

						if(status==-1)
							return -1;
					}
				}
			}

		}
		else
		{
			return -1;
		}

		return 1;
	}

	/**
	 * Copies the session's invoice number, date and note onto the received PO, then sets status
	 * 'p' on it and on every order. It then updates the PO, records a PAID history entry and saves
	 * the order hierarchy the same way continuePO does.
	 */
	private int saveReceivePO()
	{
		report.getReceivePO().setInvoiceNum(session.getInvoiceNum());
		report.getReceivePO().setInvoiceDate(session.getInvoiceDate());
		report.getReceivePO().setPO_Status('p');
		report.getReceivePO().setNote(session.getNote());

		if(OrderOperator.updatePO(report.getReceivePO())!=-1)
		{
			if(OrderOperator.insertPOUpdateHist(report.getReceivePO().getPOId(), OrderOperator.PO_ACTION_PAID)==-1)
				return -1;

			for(int i=0;i<report.getReceivePO().getOrderList().size();i++)
			{
				AcqOrderRecord order = report.getReceivePO().getOrderList().get(i);

				order.setStatus('p');
				int orderId = saveOrderByFlow(order,report.getReceivePO().getPOId());
				if(orderId == -1)
					return -1;

				for(int j=0;j<order.getOrderLocList().size();j++)
				{
					AcqOrderLocRecord loc = order.getOrderLoc(j);

					int orderLocId = saveOrderLocByFlow(loc,order.getOrderId());

					if(orderLocId==-1)
						return -1;


					for(int k=0;k<loc.getOrderLocFundCount();k++)
					{
						AcqOrderLocFundRecord fund = loc.getOrderLocFund(k);

						int status = saveOrderLocFundByFlow(fund,orderLocId);

						if(status==-1)
							return -1;
					}
				}
			}

		}
		else
		{
			return -1;
		}

		return 1;
	}

	/**
	 * A new order (id -1) is inserted under poid with a transfer history entry, and its id is
	 * stored on the record. An order with no PO (POId -1) is moved to poid with a transfer history
	 * entry and then updated. Any other order is only updated. Callers test the result only
	 * against -1.
	 */
	private int saveOrderByFlow(AcqOrderRecord order, int poid)
	{
		int orderId = -1;

		if(order.getOrderId()==-1)
		{
			order.setPOId(poid);
			orderId = OrderOperator.insertOrder(order,poid,order.getReqId());
			if(orderId != -1)
			{
				if(OrderOperator.insertOrderHist(orderId, OrderOperator.ORDER_ACTION_BY_TRANSFER)==-1)
					return -1;

				order.setOrderId(orderId);

				return orderId;
			}
			else
				return -1;

		}
		else
		{
			if(order.getPOId()==-1)
			{
				order.setPOId(poid);
				if(OrderOperator.moveOrder(order)==-1)
					return -1;

				if(OrderOperator.insertOrderHist(order.getOrderId(), OrderOperator.ORDER_ACTION_BY_TRANSFER)==-1)
					return -1;
			}

			orderId = OrderOperator.updateOrder(order);

			return orderId;
		}
	}

	/**
	 * LOC_CREATE inserts the loc and stores its new id. LOC_UPDATE moves the loc to orderId and
	 * then updates it, and any other loc is only updated. The returned value is passed on as the
	 * fund's order-loc id.
	 */
	private int saveOrderLocByFlow(AcqOrderLocRecord loc, int orderId)
	{

		int orderLocId = -1;

		if(loc.getLocChanged(AcqOrderLocRecord.LOC_CREATE))
		{
			loc.setOrderId(orderId);
			orderLocId = OrderOperator.insertOrderLoc(loc);

			if(orderLocId==-1)
				return -1;
			else
			{
				loc.setOrderLocId(orderLocId);
			}
		}
		else
		{

			if(loc.getLocChanged(AcqOrderLocRecord.LOC_UPDATE))
			{
				loc.setOrderId(orderId);

				if(OrderOperator.moveOrderLoc(loc)==-1)
					return -1;
			}


			orderLocId = OrderOperator.updateOrderLoc(loc);


		}

		return orderLocId;
	}

	/**
	 * For FUND_CREATE only the record's order-loc id is set, and this method makes no database
	 * write. FUND_UPDATE updates the row. Every other case returns 1.
	 */
	private int saveOrderLocFundByFlow(AcqOrderLocFundRecord fund, int orderLocId)
	{
		if(fund.getFundChanged(AcqOrderLocFundRecord.FUND_CREATE))
		{

			fund.setOrderLocId(orderLocId);

		}
		else if(fund.getFundChanged(AcqOrderLocFundRecord.FUND_UPDATE))
		{
			int status = OrderOperator.updateOrderFund(fund);

			if(status==-1)
				return -1;
		}

		return 1;
	}

	/**
	 * Totals AMOUNT per FUNDID over the loc funds of the PO's orders whose status is not 'd',
	 * sorted by fund id. Returns an empty list when there are no rows and null on SQLException.
	 */
	private ArrayList<FundUsage> retrieveFundUsage(int poId)
	{
		String sql = new StringBuilder("select orf.FUNDID,sum(orf.AMOUNT) FUND")
							.append(" from ")
							.append(Config.getSchema()).append(".ORDERLOC_FUND orf join ")
							.append(Config.getSchema()).append(".ORDERLOC orl on orf.ORDERLOCID = orl.ORDERLOCID").append(" join ")
							.append(Config.getSchema()).append(".ORDER ord on orl.ORDERID = ord.ORDERID")
							.append(" where ord.POID = ").append(poId)
							.append(" AND ord.STATUS != 'd'")
							.append(" group by orf.FUNDID ORDER BY orf.FUNDID").toString();

		ArrayList<FundUsage> funds = new ArrayList<FundUsage>();
		ResultSet rs = null;

		try
		{
			rs = db.retrieveResultSet(sql);

			while(rs.next())
			{
				funds.add(new FundUsage(rs.getInt(1),rs.getDouble(2)));
			}

		} catch (SQLException e)
		{
			Logger.getLogger(getClass()).error("Cannot retrieve fund adjustment." ,e);
			funds = null;
		}
		finally
		{
			db.releaseStatement(rs);
		}

		return funds;
	}

	/**
	 * Each PO fund is marked paid, and the first result other than 1 is returned unchanged. The
	 * paid amounts add up to vendorPayment.
	 */
	private int updatePayment(ArrayList<FundUsage> poFunds, ArrayList<FundUsage> newFunds)
	{

		//Update fund for PO funds
		double vendorPayment = 0.00;

		for(int i=0;i<poFunds.size();i++)
		{

			FundUsage fund = poFunds.get(i);

			int fundPaidStatus = FundOperator.paid(fund.getFundId(), fund.getFunduse());

			if(fundPaidStatus!=1)
				return fundPaidStatus;

			vendorPayment+=fund.getFunduse();
		}



		//Reserve fund for new funds usage
		double newAmounts = 0.00;

		for(int i=0;i<newFunds.size();i++)
		{

			FundUsage fund = newFunds.get(i);

			// A negative reservation releases each remaining amount, and only in CANCEL_ORDER
			// mode; newAmounts is summed in every mode.
			if(session.getWorkflowMode() == CANCEL_ORDER)
				if(FundOperator.reserveFund(fund.getFundId(), -fund.getFunduse())==-1)
					return -1;

			newAmounts = newAmounts + fund.getFunduse();
		}

		//Update data for vendor

		int item_deliver = 0;

		// Counts delivered copies over all of the session's receive records.
		for(int i=0;i<session.getReceives().size();i++)
		{
			item_deliver+=session.getReceives().get(i).getReceiveCopy();
		}

		String sql = "";
		//Calculate for unpaid and paid

		try
		{
			sql = new StringBuilder("UPDATE ")
			.append(Config.getSchema()).append(".VENDOR")
			.append(" SET ITEM_DELIVER = ITEM_DELIVER + ").append(item_deliver).toString();


			// The paid and unpaid columns change only for a positive payment, and the amount is
			// formatted by toDecimalString.
			if(vendorPayment>0.00)
			{
				sql = new StringBuilder(sql)
				.append(",UNPAID_AMNT = UNPAID_AMNT - ").append(StringOperator.toDecimalString(vendorPayment, false))
				.append(", PAID_AMNT = PAID_AMNT + ").append(StringOperator.toDecimalString(vendorPayment, false))
				.toString();
			}

			// Example: the original PO has 5 orders and the remaining PO has 2, so in continue
			// mode 3 orders leave ONGOING_ORDER. In cancel mode all 5 leave it.
			int receivedCount = 0;

			if(session.getWorkflowMode()==CANCEL_ORDER)
			{
				receivedCount=session.getOriginalPO().getOrderList().size();
			}
			else
			{
				if(session.getRemainPO()!=null && session.getRemainPO().getOrderList().size()>0)
				{
					receivedCount= session.getOriginalPO().getOrderList().size() - session.getRemainPO().getOrderList().size();
				}
				else
				{
					receivedCount= session.getProcessPO().getOrderList().size();
				}
			}

			if(receivedCount>0)
			{
				sql = new StringBuilder(sql)
						.append(", ONGOING_ORDER = ONGOING_ORDER - ").append(receivedCount).toString();
			}

			if(session.getWorkflowMode()==CANCEL_ORDER)
			{
				if(report.getRemainPO()!=null)
				{
					// Example: original 5 orders and processed 3 gives 2 added to CANCEL_ORDER.
					int cancelCount = session.getOriginalPO().getOrderList().size()-session.getProcessPO().getOrderList().size();
					if(cancelCount>0)
					{
						sql = new StringBuilder(sql)
								.append(", CANCEL_ORDER = CANCEL_ORDER + ").append(cancelCount).toString();
					}
				}

				if(newFunds.size()>0)
				{
					// newAmounts is appended as Java's default double text, not through
					// toDecimalString.
					sql = new StringBuilder(sql)
							.append(", CANCELLED_AMNT = CANCELLED_AMNT + ").append(newAmounts).toString();
				}
			}

			sql = new StringBuilder(sql)
			.append(" WHERE VENID = ").append(report.getReceivePO().getVenId()).toString();

			// Returns 1 whether or not a vendor row matched; only an SQLException gives -1.
			if(db.updateRecord(sql)>0)
			{
				return 1;
			}

		} catch (SQLException e)
		{
			Logger.getLogger(getClass()).error("Cannot retrieve fund adjustment." ,e);
			return -1;
		}

		return 1;
	}

	/**
	 * Acts only when the received PO has status 'l'. Every claim issue on its orders is set to
	 * 'f', and each distinct claim id is then checked once by updateClaim. indexOf compares the
	 * boxed ids by value.
	 */
	private int finishClaim()
	{

		if(report.getReceivePO().getPO_Status()=='l')
		{
			ArrayList<AcqOrderRecord> orders = report.getReceivePO().getOrderList();

			ArrayList<ClaimRecord> claims = new ArrayList<ClaimRecord>();
			ArrayList<Integer> claimIds = new ArrayList<Integer>();

			for(int i=0;i<orders.size();i++)
			{
				ArrayList<ClaimIssueRecord> claimIss = loadClaim(orders.get(i).getOrderId());

				for(int j=0;j<claimIss.size();j++)
				{
					ClaimIssueRecord iss = claimIss.get(j);

					updateClaimIssue(iss);

					int find = claimIds.indexOf(iss.getClaimid());

					if(find==-1)
					{
						ClaimRecord claim = new ClaimRecord();
						claim.setClaimid(iss.getClaimid());
						claims.add(claim);
						claimIds.add(iss.getClaimid());
					}
				}
			}

			for(int i=0;i<claims.size();i++)
			{
				updateClaim(claims.get(i));
			}
		}

		return 1;
	}

	private void updateClaimIssue(ClaimIssueRecord claim)
	{
		String sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".CLAIMISSUE SET STATUS = 'f' WHERE CLMISSUEID = ")
						.append(claim.getClmissueid()).toString();

		try
		{
			db.updateRecord(sql);
		} catch (SQLException e)
		{
			Logger.getLogger(getClass()).error(new StringBuilder("Cannot update claimissue, sql: '").append(sql).append("'").toString(),e);
		}
	}

	/**
	 * When no issue of the claim remains unfinished, an 'f' event stamped with the current staff
	 * id is added and the claim is archived.
	 */
	private void updateClaim(ClaimRecord claim)
	{
		String sql = new StringBuilder("SELECT COUNT(CLAIMID) FROM ").append(Config.getSchema())
								.append(".CLAIMISSUE WHERE STATUS != 'f' AND CLAIMID = ").append(claim.getClaimid())
								.append(" GROUP BY CLAIMID").toString();

		ResultSet rs = null;

		try
		{
			rs = db.retrieveResultSet(sql);

			int count =0;

			// Because of GROUP BY, a claim with no unfinished issues returns no row rather than a
			// zero count, so count keeps its default of 0.
			if(rs.next())
			{
				count = rs.getInt(1);
			}

			if(count==0)
			{

				sql = new StringBuilder("INSERT INTO ").append(Config.getSchema())
							.append(".CLAIMEVENT VALUES(").append(claim.getClaimid())
							.append(",CURRENT_TIMESTAMP,")
							.append(LmSession.getCurrentStaff().getStaffId())
							.append(",'f','')").toString();

				db.updateRecord(sql);

				moveOldClaim(claim.getClaimid());
			}

		}catch (SQLException e)
		{
			Logger.getLogger(getClass()).error(new StringBuilder("Cannot update claimissue, sql: '").append(sql).append("'").toString(),e);
			return;
		}
		finally
		{
			db.releaseStatement(rs);
		}
	}

	/**
	 * For events, issues (their status forced to 'f') and then the claim row, each table is copied
	 * into its OLD table before its rows are deleted. An SQLException reaches updateClaim, and the
	 * statements already run stay applied.
	 */
	private void moveOldClaim(int claimId) throws SQLException
	{
		String sql = new StringBuilder("INSERT INTO ").append(Config.getSchema())
							.append(".OLDCLAIMEVENT SELECT CLAIMID,DATE,STAFFID,TYPE,INFO FROM ")
							.append(Config.getSchema()).append(".CLAIMEVENT WHERE CLAIMID = ")
							.append(claimId).toString();

			db.updateRecord(sql);

			sql = new StringBuilder("DELETE FROM ").append(Config.getSchema())
			.append(".CLAIMEVENT WHERE CLAIMID = ")
			.append(claimId).toString();

			db.updateRecord(sql);


			sql = new StringBuilder("INSERT INTO ").append(Config.getSchema())
			.append(".OLDCLAIMISSUE SELECT CLMISSUEID,CLAIMID,VENID,BIBID,ISSUEID,ORDERID,CLAIMRULEID,CLAIM_SENT,FIRST_SENT,LAST_SENT,SUPPRESS,'f' FROM ")
			.append(Config.getSchema()).append(".CLAIMISSUE WHERE CLAIMID = ")
			.append(claimId).toString();

			db.updateRecord(sql);

			sql = new StringBuilder("DELETE FROM ").append(Config.getSchema())
			.append(".CLAIMISSUE WHERE CLAIMID = ")
			.append(claimId).toString();

			db.updateRecord(sql);


			sql = new StringBuilder("INSERT INTO ").append(Config.getSchema())
			.append(".OLDCLAIM SELECT CLAIMID,VENID,BRANCHID,LEVEL,NUM_EMAIL,NUM_PRINT,LAST_SENT FROM ")
			.append(Config.getSchema()).append(".CLAIM WHERE CLAIMID = ")
			.append(claimId).toString();


			db.updateRecord(sql);


			sql = new StringBuilder("DELETE FROM ").append(Config.getSchema())
			.append(".CLAIM WHERE CLAIMID = ")
			.append(claimId).toString();

			db.updateRecord(sql);
	}

	/**
	 * Returns the issue id and claim id of each claim issue on the order, or null on SQLException.
	 */
	private ArrayList<ClaimIssueRecord> loadClaim(int orderId)
	{
		ArrayList<ClaimIssueRecord> claims = new ArrayList<ClaimIssueRecord>();

		String sql = new StringBuilder("SELECT CLMISSUEID,CLAIMID FROM ").append(Config.getSchema())
			.append(".CLAIMISSUE WHERE ORDERID = ").append(orderId).toString();

		ResultSet rs = null;

		try
		{
			rs = db.retrieveResultSet(sql);

			while(rs.next())
			{
				ClaimIssueRecord claimissue = new ClaimIssueRecord();
				claimissue.setClmissueid(rs.getInt("CLMISSUEID"));
				claimissue.setClaimid(rs.getInt("CLAIMID"));
				claims.add(claimissue);
			}

		}catch (SQLException e)
		{
			Logger.getLogger(getClass()).error(new StringBuilder("Cannot load claimissue, sql: '").append(sql).append("'").toString(),e);
			claims = null;
		}
		finally
		{
			db.releaseStatement(rs);
		}

		return claims;
	}

}
