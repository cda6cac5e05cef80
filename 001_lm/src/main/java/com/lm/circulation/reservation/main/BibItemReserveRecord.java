/*
 * Holds one reservation's queue data (patron, item or bib, queue order, location, not-want date,
 * note, staff and override code), and can load the patron's full name from the database. Every
 * constructor calls connectDB first, so each instance holds the DbParam from DbConfig.getInstance
 * before any query runs. getSelectPtn_name queries the PATRON table in the configured schema by
 * ptnId, caches the name in ptn_name and returns it, while getPtn_name only returns whatever is
 * cached. getReserveId picks the bib id or the item id according to level.
 */
package com.lm.circulation.reservation.main;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Reserve information record, extended by {@link BibInformationRecord}.
 */
public class BibItemReserveRecord
{
	private Timestamp reserve_date;
	private String ptn_name;
	private String loc_name;
	private Timestamp not_want;
	private String note;
	private String overide_code;
	private int staffid;
	private int itemid;
	private int ptnId;
	private int qOrder;
	private String locId;
	private int bibId;
	private char level;
	/**
	 * The database handle used only by getSelectPtn_name.
	 */
	private DbParam db;
	
	public BibItemReserveRecord()
	{
		this.connectDB();
	}
	
	/**
	 * Fields not passed in keep their defaults: staffid, itemid and bibId are 0 and level is the
	 * zero char, so getReserveId returns itemid 0 until setters run.
	 */
	public BibItemReserveRecord(Timestamp r_date, String p_name, String l_name, Timestamp n_want, String note, int ptnid, int qorder, String locid)
	{
		this.connectDB();
		
		this.reserve_date = r_date;
		this.ptn_name = p_name;
		this.loc_name = l_name;
		this.not_want = n_want;
		this.note = note;
		this.ptnId = ptnid;
		this.qOrder = qorder;
		this.locId = locid;
	}
	
	/**
	 * Creates a record holding only an item id and queue order.
	 * @param itemid itemid
	 * @param qorder queue order number
	 */
	public BibItemReserveRecord(int itemid, int qorder)
	{
		this.connectDB();
		
		this.itemid = itemid;
		this.qOrder = qorder;
	}
	
	public BibItemReserveRecord(int ptnid, int itemid, int qorder, String locid)
	{
		this.connectDB();
		
		this.ptnId = ptnid;
		this.itemid = itemid;
		this.qOrder = qorder;
		this.locId = locid;
	}
	
	private void connectDB()
	{
		db = DbConfig.getInstance();
	}
	
	public Timestamp getReserve_date()
	{
		return reserve_date;
	}
	
	public String getOveride_code()
	{
		return overide_code;
	}
	
	public void setOveride_code(String code)
	{
		this.overide_code = code;
	}
	
	public String getLoc_name()
	{
		return loc_name;
	}
	
	public Timestamp getNot_want()
	{
		return not_want;
	}
	
	public String getNote()
	{
		return note;
	}
	
	public String getPtn_name()
	{
		return ptn_name;
	}
	
	/**
	 * Builds the SQL by concatenating the schema and the integer ptnId, then copies PTNNAME into
	 * ptn_name for each row, so with several rows the last one wins. With no rows, or when an
	 * SQLException is logged, the earlier ptn_name is returned unchanged, which is null if nothing
	 * set it.
	 */
	public String getSelectPtn_name()
	{
		ResultSet rs = null;
		StringBuilder str = new StringBuilder();
		// The quoted column names keep their exact case, and || joins first and last name with one
		// space into the PTNNAME alias read below.
		str.append("SELECT \"FNAME\" || ' ' || \"LNAME\" AS PTNNAME FROM ");
		str.append(Config.getSchema());
		str.append(".PATRON WHERE \"PTNID\" = ");
		str.append(this.ptnId);
		
		try
		{
			rs = db.retrieveResultSet(str.toString());
			while(rs.next())
			{
				this.ptn_name = rs.getString("PTNNAME");
			}
		}
		catch (SQLException e)
		{
			final Logger log = Logger.getLogger(this.getClass());
			log.error("Selected patron information is fial : " + str.toString(), e);
		}
		finally
		{
			// Runs whether the query succeeded or threw, so the statement is handed back on both
			// paths.
			db.releaseStatement(rs);
		}
		
		return ptn_name;
	}
	
	public void setLoc_name(String str)
	{
		this.loc_name = str;
	}
	
	public void setNot_want(Timestamp not_want)
	{
		this.not_want = not_want;
	}
			
	public void setNote(String note)
	{
		this.note = note;
	}
	
	public void setPtn_name(String name)
	{
		this.ptn_name = name;
	}
	
	public void setReserve_date(Timestamp reserve_date)
	{
		this.reserve_date = reserve_date;
	}

	public int getStaffid()
	{
		return staffid;
	}

	public void setStaffid(int staffid)
	{
		this.staffid = staffid;
	}

	public int getItemid()
	{
		return itemid;
	}

	public void setItemid(int itemid)
	{
		this.itemid = itemid;
	}

	public String getLocId()
	{
		return locId;
	}

	public void setLocId(String locid)
	{
		this.locId = locid;
	}

	public int getPtnId()
	{
		return ptnId;
	}

	public void setPtnId(int ptnId)
	{
		this.ptnId = ptnId;
	}

	public int getQOrder()
	{
		return qOrder;
	}

	public void setQOrder(int qorder)
	{
		this.qOrder = qorder;
	}

	public int getBibId()
	{
		return bibId;
	}

	public void setBibId(int bibId)
	{
		this.bibId = bibId;
	}

	public char getLevel()
	{
		return level;
	}

	public void setLevel(char level)
	{
		this.level = level;
	}

	/**
	 * Get target id of reserve.
	 * @return bib id for bib level reserves, otherwise item id
	 */
	public int getReserveId()
	{
		// Only 'b' selects the bib id. Every other level, 'l' included, falls through to the item
		// id, unlike ReserveRecord.getReserveId, which also maps 'l' to the bib id.
		if(this.level == 'b')
		{
			return this.bibId;
		}
		
		return this.itemid;
	}
}
