package com.lm.common.lmoperator;

import java.util.ArrayList;

/**
 * A tree item: a table row with a parent and child items.
 */
public interface ITreeFiller extends ITableFiller {

	public ArrayList<ITreeFiller> getChildrenItems();

	public ITreeFiller getParentItem();
}
