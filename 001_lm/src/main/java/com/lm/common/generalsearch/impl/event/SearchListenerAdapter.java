/*
 * Gives ISearchListener implementers empty bodies for all three callbacks, so a subclass overrides
 * only the events it cares about. The search passes itself in as currentGeneralSearch; the error
 * callback also gets a message string.
 */
package com.lm.common.generalsearch.impl.event;

import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;

/**
 * Adapter of SearchListener
 * 
 */
public class SearchListenerAdapter implements ISearchListener
{

    /**
     * @see com.lm.common.generalsearch.ISearchListener#searchBegin(com.lm.common.generalsearch.IGeneralSearch)
     */
    public void searchBegin(IGeneralSearch currentGeneralSearch)
    {
        // Called when a search starts; the body is empty, so a subclass that needs no start hook
        // can skip this method.
        ; // do nothing

    }

    /**
     * @see com.lm.common.generalsearch.ISearchListener#searchDone(com.lm.common.generalsearch.IGeneralSearch)
     */
    public void searchDone(IGeneralSearch currentGeneralSearch)
    {
        // Called when a search finishes; the empty body means nothing happens unless a subclass
        // overrides it.
        ; // do nothing

    }

    /**
     * @see com.lm.common.generalsearch.ISearchListener#searchError(com.lm.common.generalsearch.IGeneralSearch,
     *      java.lang.String)
     */
    public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage)
    {
        // Receives the failing search and its message; by default both are dropped.
        ; // do nothing

    }

}
