package com.lm.common.generalsearch;

import com.lm.common.generalsearch.impl.SearchEngine;

// Thread to do query operation
abstract public class SearchThread extends Thread
{
	/**
	 * This field is package-private, so only subclasses and same-package classes reach the engine.
	 */
	SearchEngine searchEngine;
	
	/**
	 * Subclasses define how a running query is stopped.
	 */
	abstract public void  stopQuery();
}
