/*
 * Declares a search panel tied to a record type. It builds its SWT composite and sets up its
 * listeners. It holds its criteria as an ISearchExpression, takes a resource bundle for its
 * language, and passes searches to an IActionSearch.
 */
package com.lm.common.generalsearch;

import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Composite;

public interface ISubController
{
	public abstract Composite createSearchComposite(Composite parent, int style);
	public abstract void      dispose();
	public abstract void      setListener();
	public abstract char      getRecType();
	public abstract boolean   setRecType(char recType);
	public abstract void      clearCriteria();
	public abstract void      setLanguage(ResourceBundle resource);	
	public abstract void      refreshInnerData();
	public abstract ISearchExpression getCriteria();
	public abstract boolean   setCriteria(ISearchExpression searchExpression);
	public abstract void      setActionSearch(IActionSearch actionSearch);	
}
