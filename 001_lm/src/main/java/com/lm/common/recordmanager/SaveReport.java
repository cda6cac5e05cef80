package com.lm.common.recordmanager;

import com.lm.common.record.LMRecord;

import java.util.ArrayList;
import java.util.List;

/**
 *	This class provides all feedback of a save operation. 	
 * <ul>
 *		<li>Status: see {@link #getStatusDisplay()}
 *		<li>Error: see {@link #getErrorDisplay()}
 * </ul>
 */
public class SaveReport
{
	/**
	 * addError ORs codes into one value, so each code is a bit of its own.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_SAVE_BASE = 1;		// Cannot update the base table
	public static final int ERROR_SAVE_TAG = 2;		// Cannot update the tag table
	public static final int ERROR_CANNOT_CREATE_SAVEPOINT = 4;	// Cannot create Savepoint...
	public static final int ERROR_ACCESSPOINT_UPDATE = 16;	// Cannot update the accesspoint table
	public static final int ERROR_UPDATE_BIB_TITLE = 32;
	public static final int ERROR_LOAD_RECORD = 64;
	public static final int ERROR_DELETE_NORECORD = 8;
	private boolean createAuthError = false;	// signal that auto-create authority record terminated abnormally
	/**
	 *	The saving report of SaveRecord operator
	 */
	private int error = 0;
	
	/**
	 *	Only taken effect if any records were changed in the base table
	 *	<ul>
	 *		<li><i>true:</i> Complete saving!
	 * 		<li><i>false:</i> Incomplete saving!
	 * 	</ul>
	 */
	private boolean saved = false;
	/**
	 *	By default, the status is no change.
	 *	<ul>
	 *		<li>0: No change
	 * 		<li>-1: Incomplete changing
	 * 		<li>-2: Cannot create savepoint
	 * 		<li>1: Complete changing
	 * 	</ul>
	 */
	private int status = 0;
	private String statusDesc = "";
	
	private List<LMRecord> authorityRecords;
	private List<SaveReport> saveReportAuthority;

	public SaveReport()
	{
		saved = false;		
		authorityRecords = new ArrayList<LMRecord>();
		saveReportAuthority = new ArrayList<SaveReport>();
	}
	
	/**
	 * @return Returns the status.
	 */
	public int getStatus()
	{
		return status;
	}
	/**
	 * @param status The status to set.
	 */
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getAuthoritySize() - 1.
	 */
	public LMRecord getAuthorityRecord(int index)
	{
		return authorityRecords.get(index);
	}
	
	public int getAuthoritySize()
	{
		return authorityRecords.size();
	}
	
	public void clearAuthority()
	{
		authorityRecords.clear();
		saveReportAuthority.clear();
	}
	
	/**
	 * Clears error, status, saved and both authority lists; createAuthError and statusDesc keep
	 * their values.
	 */
	public void reset()
	{
		error = 0;
		status = 0;
		saved = false;
		
		clearAuthority();		
	}
	
	public void addAuthorityRecord(LMRecord authorityRecord)
	{
		authorityRecords.add(authorityRecord);
	}
	
	public SaveReport getSaveReportAuthority(int index)
	{
		return saveReportAuthority.get(index);
	}
	
	public void addSaveReportAuthority(SaveReport saveReportAuthority)
	{
		this.saveReportAuthority.add(saveReportAuthority);
	}
	
	/**
	 * @return Returns the saved.
	 */
	public boolean isSaved()
	{
		return saved;
	}
	/**
	 * @param saved The saved to set.
	 */
	public void setSaved(boolean saved)
	{
		this.saved = saved;
	}
	
	public boolean hasError(int errorCode)
	{
		// hasError(ERROR_NONE) is always true, because any value AND 0 equals 0.
		if((error & errorCode) == errorCode) return true;
		return false;
	}
	
	public void addError(int errorCode)
	{
		error |= errorCode;	// h'01 || h'02 => h'03
	}
	
	/**
	 * 	Status
	 */
	public String getStatusDisplay()
	{
		// Values other than 1, 0, -1 and -2 give "NO Status".
		switch(status)
		{
			// complete saving
			case 1: return "LM.STATUS_COMPLETE";
			case 0: return "LM.STATUS_NOCHANGE";
			case -1: return "LM.STATUS_INCOMPLETE";
			case -2: return "LM.STATUS_CANNOT_CREATE_SAVEPOINT";
		}
		return "NO Status";
	}
	
	public String getErrorDisplay()
	{
		// add extra error
		String authError = "";
		if(createAuthError)
			authError = " [EXT-ERROR]Cannot auto create authority record.";
		
		// Matches the combined value, so a mix of codes such as 1|8 = 9 falls through to the
		// default message.
		switch(error)
		{
			case ERROR_NONE : return "No general error." + authError;
			case ERROR_SAVE_BASE : return "[ERROR]Cannot update base table." + authError;
			case ERROR_SAVE_TAG : return "[ERROR]Cannot update tag table." + authError;
			case ERROR_CANNOT_CREATE_SAVEPOINT : return "[ERROR]Cannot create SavePoint." + authError;
			case ERROR_ACCESSPOINT_UPDATE: return "[ERROR]Cannot update accesspoint." + authError;
			case ERROR_UPDATE_BIB_TITLE: return "[ERROR]Cannot update bib title." + authError;
			case ERROR_LOAD_RECORD: return "[ERROR]Cannot load record." + authError;
			case ERROR_DELETE_NORECORD: return "[ERROR]Cannot delete non-exist record." + authError;
		}
		return "[ERROR]Cannot specified error type." + authError;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(getStatusDisplay() + "-");
		buffer.append(getErrorDisplay() + "-");	
		if(authorityRecords.size()==0)
			buffer.append("No authority record was created.");
		else
		{
			buffer.append(authorityRecords.size()+" authority records was created.");
			// Per-record details are listed only when every authority record has a report. Entries
			// are paired by index, and each nested report prints its own toString.
			if(authorityRecords.size()==saveReportAuthority.size())
			{
				buffer.append("\n");
				for(int i=0; i<authorityRecords.size(); i++)
				{
					buffer.append("{");
					LMRecord auth = authorityRecords.get(i);
					buffer.append(auth.getRecordId()+" ["+saveReportAuthority.get(i)+"]");
					buffer.append("}\n");
				}
			}
		}
		return buffer.toString();
	}

	public boolean isCreateAuthError()
	{
		return createAuthError;
	}

	public void setCreateAuthError(boolean createAuthError)
	{
		this.createAuthError = createAuthError;
	}

	public String getStatusDesc()
	{
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc)
	{
		this.statusDesc = statusDesc;
	}
	
}
