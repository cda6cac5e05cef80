/*
 * Callbacks for the start, end and failure of a search, each passed the IGeneralSearch involved;
 * failures also carry a message.
 */
package com.lm.common.generalsearch;

public interface ISearchListener
{
	public abstract void searchBegin(IGeneralSearch generalSearch);
	public abstract void searchDone(IGeneralSearch generalSearch);
	public abstract void searchError(IGeneralSearch generalSearch, String message);
}
