/*
 * A reservation row that adds item, title, patron and branch details to the queue fields inherited
 * from ReserveQRecord, and shows them as a five-column table through ITableFiller. getValue maps
 * each column index to a display string. getBackground picks a row color by comparing the
 * not-want-after and last-pickup dates with the session's system date, and the two date-string
 * methods turn those same dates into status wording. set copies every field of this class after
 * the superclass fields, and clone builds a new record through set, so a field added here must
 * also be added to set or clones will lose it.
 */
package com.lm.circulation.reservation.common;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.model.ReserveQRecord;
import com.lm.common.config.Config;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.dboperator.LocationOperator;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.graphics.Color;

public class ReserveRecord extends ReserveQRecord implements ITableFiller
{
	/**
	 * Both ids start at -1 until a setter assigns them, so getReserveId returns -1 for a record
	 * whose chosen id was never set.
	 */
	private int itemid = -1;
	private int bibid = -1;
	private String barcode;
	private String callNum;
	private String accession;
	private char itemStatus;
	private String title;
	private String branch;
	private Timestamp dueDate;
	private String patron;
	
	public void setBranch(String branch)
	{
		this.branch = branch;
	}
	
	public String getBranch()
	{
		return branch;
	}

	public Timestamp getDueDate()
	{
		return dueDate;
	}

	public void setDueDate(Timestamp dueDate)
	{
		this.dueDate = dueDate;
	}
	
	public String getBarcode()
	{
		return barcode;
	}

	public void setBarcode(String barcode)
	{
		this.barcode = barcode;
	}

	public String getCallNum()
	{
		return callNum;
	}

	public void setCallNum(String callNum)
	{
		this.callNum = callNum;
	}

	public char getItemStatus()
	{
		return itemStatus;
	}

	public void setItemStatus(char itemStatus)
	{
		this.itemStatus = itemStatus;
	}

	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * A null patron comes back as an empty string, so toString and callers never see "null".
	 */
	public String getPatron()
	{
		if(patron == null)
		{
			return "";
		}
		
		return patron;
	}

	public void setPatron(String fullname)
	{
		patron = fullname;
	}
	
	/**
	 * Levels 'b' and 'l' both resolve to the bib id, and any other level resolves to the item id,
	 * including an unset char. For example, level 'i' with itemid 42 returns 42.
	 */
	public int getReserveId()
	{
		if(this.getLevel() == 'b')
		{
			return this.getBibid();
		}
		else if(this.getLevel() == 'l')
		{
			return this.getBibid();
		}
		else
		{
			return this.getItemid();
		}
	}

	/**
	 * Get notwant date. It may be use generic conditions.
	 * @return string of not_want_after value.
	 */
	public String getStringNotWantDate()
	{
		if(this.getNot_want_after() != null)
		{
			String wantWord;
			Calendar notWant = Calendar.getInstance(Locale.US);
			notWant.setTime(this.getNot_want_after());
			
			int year = notWant.get(Calendar.YEAR);
			// A not-want date that falls in year 200 or 2643 gets "Always want" and no date text.
			if(year == 200 || year == 2643)
			{
				return "Always want";
			}
			else
			{
				wantWord = "Want before ";
				// The wording switches only when the date is strictly earlier than the session
				// system date, so a date equal to it still reads "Want before".
				if(this.getNot_want_after().before(CircSession.getSystemDate()))
				{
					wantWord = "Not want after ";
				}
				return wantWord + DateOperator.toDateTimeLocaleString(this.getNot_want_after());
			}
		}
		else
		{
			return "Undefined not want after date.";
		}
	}

	/**
	 * Get last pickup date. It may be use generic conditions.
	 * @return string of last pickup date value.
	 */
	public String getStringLastPickupDate()
	{
		if(this.getLast_pickup() != null)
		{
			String pickWord;
			pickWord = "Available for pickup until ";
			// A last-pickup date strictly before the system date reads as late, and one equal to
			// or after it reads as still available.
			if(this.getLast_pickup().before(CircSession.getSystemDate()))
			{
				pickWord = "Late pickup after ";
			}
			return pickWord + DateOperator.toDateTimeLocaleString(this.getLast_pickup());
		}
		else
		{
			return "Queue is not reached or item is checked out.";
		}
	}

	@Override
	public String toString()
	{
		return super.toString() + 
			" | Patron:" + this.getPatron() + 
			" I_Status:" + this.getItemStatus() +
			" Title:" + this.getTitle() + "\n";
	}

	/**
	 * This row does not keep a selection: the argument is ignored and isChecked always returns
	 * false.
	 */
	@Override
	public void setChecked(boolean isChecked)
	{
	}

	@Override
	public boolean isChecked()
	{
		return false;
	}

	/**
	 * Set all values at one time. Only value members
	 * @param obj
	 */
	public void set(ReserveRecord obj)
	{
		// The inherited queue fields are copied first, then each field of this class by direct
		// assignment.
		super.set(obj);
		this.barcode = obj.barcode;
		this.callNum = obj.callNum;
		this.title = obj.title;
		this.itemStatus = obj.itemStatus;
		this.dueDate = obj.dueDate;
		this.patron = obj.patron;
		this.itemid = obj.itemid;
		this.bibid = obj.bibid;
		this.accession = obj.accession;
		this.branch = obj.branch;
		this.dueDate = obj.dueDate;
	}

	@Override
	public Color getBackground(int index)
	{
		// Case trace: a null or past not-want date gives the alert color. A current not-want date
		// with no last pickup gives the plain color. A last pickup after now gives multi-color 1,
		// and a last pickup at or before now gives the alert color. The index argument is not
		// used, so the whole row gets one color.
		final Date current = CircSession.getSystemDate();
		if(this.getNot_want_after() != null && !this.getNot_want_after().before(current))
		{
			if(this.getLast_pickup() != null)
			{
				if(this.getLast_pickup().after(current))
				{
					return Config.getTheme().getBgRowMultiColor(1);
				}
				else
				{
					return Config.getTheme().getBgRowAlert();
				}
			}
			else
			{
				return Config.getTheme().getBgRowPlain();
			}
		}
		else
		{
			return Config.getTheme().getBgRowAlert();
		}
	}
	
	@Override
	public Color[] getBackgrounds()
	{
		return null;
	}

	@Override
	public int getMaxColumn()
	{
		// Five columns, matching cases 0 to 4 in getValue.
		return 5;
	}

	@Override
	public String getValue(int column)
	{
		String returned = null;
		
		// Column order is barcode, call number, pickup branch, title, item status. An index
		// outside 0 to 4, or any null value, ends up as an empty string.
		switch(column)
		{
			case 0:
				returned = this.getBarcode();
				break;
			case 1:
				returned = this.getCallNum();
				// An empty call number is shown as "None" instead of blank.
				if(returned == null || returned.length() == 0)
				{
					returned = "None";
				}
				break;
			case 2:
				// The column shows the inherited pickup branch id resolved to a description, not
				// the branch field of this class.
				returned = LocationOperator.getDescription(this.getPickupBranchid());
				break;
			case 3:
				returned = this.getTitle();
				break;
			case 4:
				returned = ItemStatusOperator.getItemStatusValue(this.getItemStatus());
				break;
		}
		
		if(returned == null)
		{
			return "";
		}
		
		return returned;
	}

	@Override
	public Object clone()
	{
		// The copy goes through new and set rather than super.clone, so only what set copies ends
		// up in the clone.
		ReserveRecord obj = new ReserveRecord();
		obj.set(this);
		return obj;
	}
	
	public String getAccession()
	{
		return accession;
	}

	public void setAccession(String accession)
	{
		this.accession = accession;
	}

	public int getItemid()
	{
		return itemid;
	}

	public void setItemid(int itemid)
	{
		this.itemid = itemid;
	}

	public int getBibid()
	{
		return bibid;
	}

	public void setBibid(int bibid)
	{
		this.bibid = bibid;
	}
}
