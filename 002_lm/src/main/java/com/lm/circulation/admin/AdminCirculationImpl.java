package com.lm.circulation.admin;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.ReservedEntryRecord;
import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * This class provides only database functions used by the unlocatable and
 * available workflow
 * 
 */
public class AdminCirculationImpl
{

	private DbParam db = DbConfig.getInstance();
	private char itemstatus = ' ';

	/**
	 * Check if the book can be set to unlocatable
	 * 
	 * @param itemid
	 * @return <code>0</code> can set to unlocatable
	 * @return <code>-1</code> cannot set to unlocatable
	 */
	public int chkConfirmUnlocatable(int itemid)
	{
		// Returns 0 only for the listed statuses. Status 's' also requires the reserved entry
		// status to be 'l'. A missing item reads as ' ' and gives -1.
		int chk = -1;
		char rentrystatus = ' ';
		// Also stored in the itemstatus field as a side effect.
		itemstatus = getItemStatus(itemid);

		// Check if status is a,b,c,d,g,h,i,j,n,s,u for all cases that can be
		// unlocatified
		if (itemstatus == 'a' || itemstatus == 'b' || itemstatus == 'c'
				|| itemstatus == 'd' || itemstatus == 'g' || itemstatus == 'h'
				|| itemstatus == 'i' || itemstatus == 'j' || itemstatus == 'n'
				|| itemstatus == 's' || itemstatus == 'u')
		{
			chk = 0;
			if (itemstatus == 's')
			{
				rentrystatus = getREntryStatus(itemid);
				if (rentrystatus == 'l')
				{
					// rentrystatus is correct. i.e. l
				} else
				{
					// cannot change unless rentrystatus is l
					chk = -1;
				}
			}

		}
		return chk;
	}

	public char getItemStatus(int itemid)
	{
		// Returns ' ' when no ITEM row matches or the query fails. Only the first character of
		// ITEM_STATUS is used.
		char itemstatus = ' ';
		ResultSet rs = null;
		try
		{
			rs = this.db.retrieveResultSet("SELECT ITEM_STATUS FROM "
					+ Config.getSchema() + ".ITEM WHERE ITEMID = " + itemid);
			if (rs.next())
			{
				itemstatus = rs.getString("ITEM_STATUS").charAt(0);
			}
		} catch (SQLException e)
		{
			Logger.getLogger(this.getClass()).debug(e.getStackTrace(), e);
		} finally
		{
			this.db.releaseStatement(rs);
		}
		return itemstatus;
	}

	private char getREntryStatus(int itemid)
	{
		// Returns ' ' when no reserved entry matches or the query fails. If several rows match,
		// only the first is read.
		char rEntryStatus = ' ';
		ResultSet rs = null;
		try
		{
			rs = db.retrieveResultSet("SELECT RENTRY_STATUS FROM "
					+ Config.getSchema() + ".RESERVEDENTRY WHERE ITEMID = "
					+ itemid);
			if (rs.next())
			{
				rEntryStatus = rs.getString("RENTRY_STATUS").charAt(0);
			}
		} catch (SQLException e)
		{
			Logger.getLogger(this.getClass()).debug(e.getStackTrace(), e);
		} finally
		{
			db.releaseStatement(rs);
		}
		return rEntryStatus;
	}

	/**
	 * Workflow to change patron's item to unlocatable
	 * 
	 * @param itemid
	 * @param staffid
	 * @param oldstatus
	 * @param newstatus
	 */
	public int changeItemStatusUnlocatable(int itemid, int staffid,
			char oldstatus, char newstatus)
	{
		// The item status is always updated first. The returned result comes from the reservation
		// cancel when a reserved entry exists, otherwise from changeItemStatus.
		int result = -1;
		int rentryid = 0;

		// Change ITEM table entry
		result = changeItemStatus(itemid, staffid, oldstatus, newstatus);
		if (result == -1)
			return result;

		// If item belongs to the patron
		// Change RESERVEDENTRY table to cancel all patrons
		rentryid = getREntryId(itemid);
		// A RENTRYID of 0 (no row or failed query) skips the reservation step.
		if (rentryid > 0)
		{
			ReservedEntryRecord reserveRecord = new ReservedEntryRecord();

			reserveRecord.set(ModelDbConnector.retrieveReservedEntry(rentryid));

			ReserveWorkflow reserveflow = new ReserveWorkflow();
			result = reserveflow.cancelAllPatron(reserveRecord, 's', -2);
		}

		return result;
	}

	/**
	 * Get staff to set an item to available and items status will be set from
	 * oldstatus to newstatus
	 * 
	 * @param itemid
	 * @param staffid
	 * @param oldstatus
	 * @param newstatus
	 * @return <code>>0</code> if process is successful
	 * @return <code>-1</code> if process failed
	 */
	public int changeItemStatusAvailable(int itemid, int staffid,
			char oldstatus, char newstatus)
	{
		int result = -1;

		result = changeItemStatus(itemid, staffid, oldstatus, newstatus);

		return result;
	}

	/**
	 * Set status of an item and record the change in the history table
	 * 
	 * @param item
	 * @param staff
	 * @param oldstatus
	 * @param newstatus
	 * @return result of the history insert
	 * @return <code>-1</code> if status not changed
	 */
	public int changeItemStatus(int item, int staff, char oldstatus,
			char newstatus)
	{
		// The returned value reflects only the history insert; the update result is overwritten.
		int result = -1;

		// update ITEM table entry
		String sql = "UPDATE " + Config.getSchema()
				+ ".ITEM SET ITEM_STATUS = '" + newstatus + "' WHERE ITEMID = "
				+ item;

		try
		{
			result = this.db.updateRecord(sql);
		} catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		// update ITEMSTATUSUPDATEHIST table entry.add record to table
		String sqlInsert = "INSERT INTO " + Config.getSchema()
				+ ".ITEMSTATUSUPDATEHIST"
				+ " (ITEMID,DATE,OLD_STATUS,NEW_STATUS,STAFFID,UPDATE_FROM) "
				+ "VALUES(" + item + ", CURRENT_TIMESTAMP, '" + oldstatus
				+ "', '" + newstatus + "',"
				+ LmSession.getCurrentStaff().getStaffId() + ",'a')";

		try
		{
			// The insert runs only if the update above did not throw.
			result = this.db.updateRecord(sqlInsert);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	private int getREntryId(int itemid)
	{
		// Returns 0 when no reserved entry exists or the query fails.
		int rEntryid = 0;
		ResultSet rs = null;
		try
		{
			rs = db.retrieveResultSet("SELECT RENTRYID FROM "
					+ Config.getSchema() + ".RESERVEDENTRY WHERE ITEMID = "
					+ itemid);
			if (rs.next())
			{
				rEntryid = rs.getInt("RENTRYID");
			}
		} catch (SQLException e)
		{
			Logger.getLogger(this.getClass()).debug(e.getStackTrace(), e);
		} finally
		{
			db.releaseStatement(rs);
		}
		return rEntryid;
	}
}
