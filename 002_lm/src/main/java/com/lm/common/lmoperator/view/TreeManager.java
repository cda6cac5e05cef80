package com.lm.common.lmoperator.view;

import com.lm.common.lmoperator.ITreeFiller;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Fills tree items lazily on SWT.SetData, which SWT sends for virtual trees, by mapping each
 * item's index path onto the nested ITreeFiller lists.
 */
public class TreeManager {

	public final static int SET_DATA = 0;

	private Tree tree;

	private ArrayList<ITreeFiller> input;

	/**
	 * One flag per listener type, indexed by the type value. Only SET_DATA (0) exists, hence
	 * length 1.
	 */
	private boolean[] listenerFlag;

	public TreeManager(Tree tree) {
		this.tree = tree;
		listenerFlag = new boolean[1];
	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set object which contains tree informantion
	 * </p>
	 * 
	 * @param input
	 *            ArrayList <ITreeFiller>
	 */
	public void setInputArray(ArrayList<ITreeFiller> input) {
		this.input = input;
	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Add new event listener
	 * </p>
	 * 
	 * @param listenerType
	 *            int
	 */
	public void addListener(int listenerType) {

		// Unknown types are ignored. The listener reads input when the tree asks for an item, so it
		// is attached even while input is not set yet.
		if (listenerType == SET_DATA) {
			if (listenerFlag[listenerType]) {
				return;
			} else {
				listenerFlag[listenerType] = true;
			}
		} else {
			return;
		}

		if (tree != null) {

			tree.addListener(SWT.SetData, new Listener() {

				public void handleEvent(Event e) {

					TreeItem item = (TreeItem) e.item;
					if (input != null) {
						ArrayList<Integer> reverseIndex = getReverseIndex(item);

						// A copy is passed because getChildItem removes entries from the list it
						// receives, and reverseIndex is still needed below.
						ITreeFiller filler = getChildItem(input, new ArrayList<Integer>(reverseIndex));

						int shiftColumn = 0;
						if (filler != null) {
							// An extra column holds the 1-based path. For reverseIndex [2, 0], the
							// third child of the first root, the text is "1-3".
							if (tree.getColumnCount() > filler.getMaxColumn()) {
								shiftColumn = 1;
								StringBuffer index = new StringBuffer();
								for (int i = reverseIndex.size() - 1; i >= 0; i--) {
									if (index.length() > 0) {
										index.append('-');
									}
									index.append(reverseIndex.get(i).intValue() + 1);
								}
								item.setText(index.toString());
							}

							String value;
							for (int i = 0; i < filler.getMaxColumn(); i++) {
								value = filler.getValue(i);
								if (value == null) {
									value = "";
								}
								item.setText(i + shiftColumn, value);
							}

							if (isSelectable(tree)) {
								item.setChecked(filler.isChecked());
							}

							// Depth is 0 for root items.
							setBackground(reverseIndex.size() - 1, item, filler);

							if (filler.getChildrenItems() != null) {
								if (filler.getChildrenItems().size() > 0) {
									// Child count and listener are set only while the item has no
									// children yet, so repeated SetData events do not stack
									// listeners.
									if (item.getItemCount() == 0) {
										addSetDataListener(item, listenerType);
										item.setItemCount(filler.getChildrenItems().size());
									}
								} else {
									item.setItemCount(0);
								}
							}

						} else {
							Logger.getLogger(this.getClass()).error("Filler is null.");
						}
					}
				}
			});
		}
	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Add event listener for Tree item created under
	 * Tree
	 * </p>
	 * 
	 * @param item
	 *            TreeItem
	 * @param listenerType
	 *            int
	 */
	private void addSetDataListener(TreeItem item, int listenerType) {

		item.addListener(SWT.SetData, new Listener() {

			public void handleEvent(Event e) {

				// Unlike the tree-level handler, this one never sets child counts.
				TreeItem item = (TreeItem) e.item;
				if (input != null) {
					ArrayList<Integer> reverseIndex = getReverseIndex(item);

					ITreeFiller filler = getChildItem(input, new ArrayList<Integer>(reverseIndex));

					int shiftColumn = 0;
					if (filler != null) {
						if (tree.getColumnCount() > filler.getMaxColumn()) {
							shiftColumn = 1;
							StringBuffer index = new StringBuffer();
							for (int i = reverseIndex.size() - 1; i >= 0; i--) {
								if (index.length() > 0) {
									index.append('-');
								}
								index.append(reverseIndex.get(i).intValue() + 1);
							}
							item.setText(index.toString());
						}

						String value;
						for (int i = 0; i < filler.getMaxColumn(); i++) {
							value = filler.getValue(i);
							if (value == null) {
								value = "";
							}
							item.setText(i + shiftColumn, value);
						}

						if (isSelectable(tree)) {
							item.setChecked(filler.isChecked());
						}

						setBackground(reverseIndex.size() - 1, item, filler);

					} else {
						Logger.getLogger(this.getClass()).error("Filler is null.");
					}
				}
			}
		});
	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set background for the item when the item is
	 * created
	 * </p>
	 * 
	 * @param deep
	 *            int
	 * @param treeItem
	 *            TreeItem
	 * @param filler
	 *            ITreeFiller
	 */
	private void setBackground(int deep, TreeItem treeItem, ITreeFiller filler) {
		Color[] bgs;
		// A colour for the depth applies to the whole row and takes precedence. Otherwise
		// per-column colours apply, skipping null entries.
		Color bg = filler.getBackground(deep);

		if (bg != null) {
			treeItem.setBackground(bg);
		} else {
			bgs = filler.getBackgrounds();
			if (bgs != null) {
				for (int c = 0; c < bgs.length; c++) {
					if (bgs[c] != null) {
						treeItem.setBackground(c, bgs[c]);
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>From current item to reach Tree item, get the
	 * sequence of Index
	 * </p>
	 * 
	 * @param item
	 * @return
	 */
	private ArrayList<Integer> getReverseIndex(TreeItem item) {

		// The first element is the item's index in its parent; the last is the root item's index
		// in the tree.
		ArrayList<Integer> reverseIndex = new ArrayList<Integer>();
		TreeItem effectiveItem;

		effectiveItem = item.getParentItem();
		TreeItem tempItem = item;
		while (effectiveItem != null) {
			reverseIndex.add(effectiveItem.indexOf(tempItem));
			tempItem = effectiveItem;
			effectiveItem = effectiveItem.getParentItem();
		}
		// tempItem is now a top-level item, so its index comes from the Tree itself.
		reverseIndex.add(tempItem.getParent().indexOf(tempItem));

		return reverseIndex;
	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Get an filler from the sequence of index, that
	 * is to say this filler contains text data information<br>
	 * <br>
	 * <strong>Design: </strong>Recursion
	 * </p>
	 * 
	 * @param fillerList
	 *            ArrayList <ITreeFiller>
	 * @param reverseIndex
	 *            ArrayList <Integer>
	 * @return ITreeFiller
	 */
	private ITreeFiller getChildItem(ArrayList<ITreeFiller> fillerList, ArrayList<Integer> reverseIndex) {

		int currentIndex;
		int reverseSize = reverseIndex.size();

		if (reverseSize > 0) {
			// The last element is consumed first, walking from root down one level per recursive
			// call.
			currentIndex = reverseIndex.get(reverseSize - 1);
			reverseIndex.remove(reverseSize - 1);

			if (reverseSize == 1) {
				return fillerList.get(currentIndex);
			} else if (reverseSize > 1) {
				return getChildItem(fillerList.get(currentIndex).getChildrenItems(), reverseIndex);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Make decision that if this Tree is a Tree
	 * contains checkable checkbox at the head
	 * </p>
	 * 
	 * @param tree
	 *            Tree
	 * @return boolean (Judge signal)
	 */
	private boolean isSelectable(Tree tree) {
		if ((tree.getStyle() & SWT.CHECK) == SWT.CHECK) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 2-dimension position
	 * 
	 * @param tree
	 * @param e
	 *            mouse event
	 * @return x axes is column, y axes is row
	 */
	public static Point getPosition(Tree tree, MouseEvent e) {
		// The column is found by adding widths left to right until the sum passes e.x. The result
		// is -1 when e.x lies past all columns.
		int col = 0;
		TreeColumn[] columns = tree.getColumns();
		int sum = columns[col].getWidth();
		for (; col < tree.getColumnCount() - 1; col++) {
			if (sum < e.x) {
				sum += columns[col + 1].getWidth();
			} else {
				break;
			}
		}

		int topIndex = 0;
		if (tree.getTopItem() != null) {
			topIndex = tree.indexOf(tree.getTopItem());
		}

		// This assumes uniform item height. Example: header 20, item height 18, e.y 65, top index
		// 3 gives 3 + 45 / 18 = 5. indexOf and getItemCount here refer to top-level items.
		int row = topIndex + ((e.y - tree.getHeaderHeight()) / tree.getItemHeight());

		if (sum < e.x) {
			col = -1;
		}

		if (row + 1 > tree.getItemCount()) {
			row = -1;
		}

		return new Point(col, row);
	}
}
