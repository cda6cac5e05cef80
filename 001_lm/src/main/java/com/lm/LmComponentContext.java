/*
 * Pairs a CTabItem with a mutable list of arbitrary child objects. The list is created empty in
 * the constructor, so it is never null, and getChildReference returns the field itself, so callers
 * see and change the same list.
 */
package com.lm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CTabItem;

public class LmComponentContext {

	@SuppressWarnings("rawtypes")
	private List childReference = null;

	private CTabItem parentTab = null;

	public LmComponentContext(CTabItem item) {
		parentTab = item;
		childReference = new ArrayList();
	}

	public CTabItem getParentTab() {
		return parentTab;
	}

	@SuppressWarnings("rawtypes")
	public List getChildReference() {
		return childReference;
	}

	@SuppressWarnings("unchecked")
	public void addChildReference(Object childObject) {
		childReference.add(childObject);
	}

	@SuppressWarnings("unchecked")
	public void clearChildReference() {
		childReference.clear();
	}

}
