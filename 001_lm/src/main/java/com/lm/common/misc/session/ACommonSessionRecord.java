/*
 * Base for the snapshots kept in a session's revision list: each holds its list index as revision
 * and a flag for how it was made, and subclasses supply clone and toString.
 */
package com.lm.common.misc.session;

public abstract class ACommonSessionRecord {
	
	public static final int FLAG_ORIGINAL = 0;
	
	public static final int FLAG_INSERT = 1;
	
	public static final int FLAG_UPDATE = 2;
	
	public static final int FLAG_DELETE = 3;
	
	private int revision = -1 ;
	
	private int flag = FLAG_ORIGINAL;
	
	public int getRevision()
	{
		return revision;
	}

	public void setRevision(int revision)
	{
		this.revision = revision;
	}
	
	public int getFlag()
	{
		return flag;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}
	
	@Override
	public abstract String toString();
	
	@Override
	public abstract ACommonSessionRecord clone();

}
