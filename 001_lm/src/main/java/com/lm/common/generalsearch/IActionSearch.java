/*
 * Callback that runs a search for the given active sub-controller.
 */
package com.lm.common.generalsearch;

public interface IActionSearch
{
	public abstract void doSearch(ISubController activeSub);
}
