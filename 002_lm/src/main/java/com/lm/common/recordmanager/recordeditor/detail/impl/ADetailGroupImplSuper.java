/*
 * Keeps a bounded undo/redo history for an SWT detail table and supplies the sorting, row
 * rebuilding and button-state logic its subclasses share. setTable sizes two snapshot stacks, each
 * with 21 slots of 100 rows by the table's column count. storeDataForUndoRedo pushes the table's
 * rows into slot 0 after an edit, undoOrRedoOperation moves currentUndoIndex through the slots and
 * redraws the table from one of them, and checkEnableButton derives the button states from that
 * index. dataCaptureEveryStep also records each state shown during undo and redo, so an edit made
 * after undoing rebuilds the history from what was actually displayed.
 */
package com.lm.common.recordmanager.recordeditor.detail.impl;

import com.lm.common.recordmanager.recordeditor.ACommonAllGroupImplSuper;
import com.lm.common.recordmanager.recordeditor.IREView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public abstract class ADetailGroupImplSuper extends ACommonAllGroupImplSuper
{
	/**
	 * Set once a loaded record has been stored as the base snapshot; a rebuilt history then counts
	 * one step less, so the loaded state, not the empty table behind it, is the oldest reachable
	 * state.
	 */
	private boolean flagOpenLMRecord = false;
	protected Button delButton,
			redoButton,
			undoButton;
	
	/**
	 * Snapshots kept besides the newest one; the arrays get one slot more.
	 */
	private final int MAX_STEP_UNDO = 20;
	/**
	 * Rows one snapshot holds; table rows past 100 are not stored by storeDataForUndoRedo.
	 */
	private final int MAX_ROW = 100;
	public static final int UNDO_MODE = 0;
	public static final int REDO_MODE = 1;
	
	/**
	 * Slot 0 is the latest edited state and higher slots are older; a row whose column 0 is null
	 * ends a snapshot, so rows are stored contiguously from row 0.
	 */
	private String[][][] dataUndoRedo;
	/**
	 * Parallel stack that storeDataEveryStep also pushes on each undo or redo, so it holds the
	 * sequence of displayed states rather than only edits.
	 */
	private String[][][] dataCaptureEveryStep;
	/**
	 * Slots back from slot 0 that the table currently shows; 0 means no undo is in effect.
	 */
	private int currentUndoIndex = 0;
	/**
	 * Undo is disabled once currentUndoIndex reaches this count.
	 */
	private int undoMaxIndex = 0;
	
	public ADetailGroupImplSuper(IREView reView)
	{
		super(reView);
	}

	public abstract void addButtonClick();
	public abstract void delButtonClick();

	@Override
	public void setTable(Table table)
	{
		super.setTable(table);
		int maxColumn = table.getColumnCount();
		// Allocated here because the column count is known only once the table is set, so setTable
		// must precede any snapshot call.
		dataUndoRedo = new String[MAX_STEP_UNDO + 1][MAX_ROW][maxColumn];
		dataCaptureEveryStep = new String[MAX_STEP_UNDO + 1][MAX_ROW][maxColumn];
	}

	@Override
	public void setToViewMode()
	{
		delButton.setEnabled(false);
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);
	}

	@Override
	protected void addTextTraverseListener(StyledText text, int rowIndex, int columnIndex, final String oldTextData)
	{
		super.addTextTraverseListener(text, rowIndex, columnIndex, oldTextData);

		text.addTraverseListener(new TraverseListener()
		{
			public void keyTraversed(TraverseEvent e)
			{
				// Return with Shift alone, since stateMask must equal SWT.SHIFT exactly, in the
				// last column appends a new row.
				if (e.detail == SWT.TRAVERSE_RETURN && e.stateMask == SWT.SHIFT && columnIndex == table.getColumnCount() - 1)
				{
					addButtonClick();
				}
			}
		});
	}

	// set data method for undo/redo function.
	// ------------------------------------------
	private void storeDataEveryStep()
	{
		// Captures in slots 0 to 18 each move one slot older, overwriting slot 19, then slot 0
		// gets the table's rows; older slots get fresh row arrays before copying, so no two slots
		// share arrays.
		TableItem[] items = table.getItems();
		for (int i = MAX_STEP_UNDO - 2; i >= 0; i--)
		{
			for (int j = 0; j < MAX_ROW; j++)
			{
				dataCaptureEveryStep[i + 1][j] = new String[table.getColumnCount()];
			}

			for (int j = 0; j < MAX_ROW && dataCaptureEveryStep[i][j][0] != null; j++)
			{
				for (int col = 0; col < table.getColumnCount(); col++)
				{
					dataCaptureEveryStep[i + 1][j][col] = dataCaptureEveryStep[i][j][col];
				}
			}
		}

		for (int j = 0; j < MAX_ROW; j++)
		{
			dataCaptureEveryStep[0][j] = new String[table.getColumnCount()];
		}
		for (int i = 0; i < items.length; i++)
		{
			for (int j = 0; j < table.getColumnCount(); j++)
			{
				dataCaptureEveryStep[0][i][j] = items[i].getText(j);
			}
		}
	}

	/**
	 * Records the table as the newest snapshot after an edit.
	 */
	protected void storeDataForUndoRedo()
	{
		// With no undo in effect both stacks shift one slot older, slot 20 is overwritten, and
		// slot 0 gets the table.
		if (currentUndoIndex == 0)
		{
			// Example: after three edits from an empty history the count is 3, so undo can step
			// back to slot 3, the empty table before the first edit.
			if (undoMaxIndex < MAX_STEP_UNDO + 1)
				undoMaxIndex++;

			TableItem[] items = table.getItems();
			int maxColumn = table.getColumnCount();
			for (int i = MAX_STEP_UNDO - 1; i >= 0; i--)
			{
				for (int j = 0; j < MAX_ROW; j++)
				{
					dataUndoRedo[i + 1][j] = new String[maxColumn];
					dataCaptureEveryStep[i + 1][j] = new String[maxColumn];
				}

				for (int j = 0; j < MAX_ROW && dataUndoRedo[i][j][0] != null; j++)
				{
					for (int col = 0; col < table.getColumnCount(); col++)
					{
						dataUndoRedo[i + 1][j][col] = dataUndoRedo[i][j][col];
						dataCaptureEveryStep[i + 1][j][col] = dataCaptureEveryStep[i][j][col];
					}
				}
			}

			for (int j = 0; j < MAX_ROW; j++)
			{
				dataUndoRedo[0][j] = new String[maxColumn];
				dataCaptureEveryStep[0][j] = new String[maxColumn];
			}
			for (int i = 0; i < items.length && i < MAX_ROW; i++)
			{
				for (int j = 0; j < table.getColumnCount(); j++)
				{
					dataUndoRedo[0][i][j] = items[i].getText(j);
					dataCaptureEveryStep[0][i][j] = items[i].getText(j);
				}
			}
		}
		else
		{
			// After undoing, slot i takes capture i-1 for i from 20 down to 1, so the states
			// passed through while undoing stay reachable, and the new edit goes on top in slot 0.
			for (int i = MAX_STEP_UNDO; i >= 1; i--)
			{
				for (int j = 0; j < MAX_ROW; j++)
				{
					dataUndoRedo[i][j] = new String[table.getColumnCount()];
					for (int col = 0; col < table.getColumnCount(); col++)
					{
						dataUndoRedo[i][j][col] = dataCaptureEveryStep[i - 1][j][col];
					}
					// The clone keeps the two stacks from sharing row arrays.
					dataCaptureEveryStep[i][j] = dataUndoRedo[i][j].clone();
				}
			}

			for (int j = 0; j < MAX_ROW; j++)
			{
				dataUndoRedo[0][j] = new String[table.getColumnCount()];
				dataCaptureEveryStep[0][j] = new String[table.getColumnCount()];
			}
			TableItem[] items = table.getItems();
			for (int i = 0; i < items.length && i < MAX_ROW; i++)
			{
				for (int j = 0; j < table.getColumnCount(); j++)
				{
					dataUndoRedo[0][i][j] = items[i].getText(j);
					dataCaptureEveryStep[0][i][j] = items[i].getText(j);
				}
			}

			// The position resets and the step count becomes the index of the first empty slot,
			// one less when a loaded record is the base; if none of slots 0 to 19 is empty the
			// previous count stays.
			currentUndoIndex = 0;
			for (int i = 0; i < MAX_STEP_UNDO; i++)
			{
				if (dataUndoRedo[i][0][0] == null)
				{
					undoMaxIndex = i;

					if (flagOpenLMRecord)
					{
						undoMaxIndex--;
					}
					break;
				}
			}
		}
	}

	/**
	 * Texts and data are copied first because removeAll disposes the very items passed in; rows
	 * are then recreated in the order of items.
	 */
	public void refreshTableData(Table table, TableItem[] items)
	{
		String[][] dataItems = new String[items.length][table.getColumnCount()];
		Object[] groupNumber = new Object[items.length];
		for (int i = 0; i < items.length; i++)
		{
			for (int j = 0; j < table.getColumnCount(); j++)
			{
				dataItems[i][j] = items[i].getText(j);
			}

			groupNumber[i] = items[i].getData();
		}

		table.removeAll();
		table.clearAll();
		TableItem[] updateItems = new TableItem[items.length];

		for (int i = 0; i < items.length; i++)
		{
			updateItems[i] = new TableItem(table, SWT.NONE);
			for (int j = 0; j < table.getColumnCount(); j++)
			{
				updateItems[i].setText(j, dataItems[i][j]);
			}
			
			updateItems[i].setData(groupNumber[i]);
		}
	}

	/**
	 * Sorts rows by column 0 read as an integer and keeps the selected row selected; it does
	 * nothing without a selection, and each column-0 text must parse as an int.
	 */
	public void sortDataInTable(Table table, int byColNumber, boolean maxToMin)
	{
		if (table.getSelection().length == 0) return;

		TableItem currentSelectItem = table.getSelection()[0];
		// One extra slot holds the row's data as a string, so rows with equal texts but different
		// group numbers are told apart.
		String[] currentSelectItemStrs = new String[table.getColumnCount() + 1];
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			currentSelectItemStrs[i] = currentSelectItem.getText(i);
		}
		currentSelectItemStrs[table.getColumnCount()] = currentSelectItem.getData() + "";

		TableItem[] items = table.getItems();
		int indexMinOrMax = -1;
		TableItem tempItem = null;

		// Selection sort: each position gets the smallest remaining value, or largest when
		// maxToMin, by a swap; e.g. 5, 2, 9 ascending swaps 2 into position 0, giving 2, 5, 9.
		for (int i = 0; i < items.length; i++)
		{
			int minOrMax = Integer.parseInt(items[i].getText(0));
			indexMinOrMax = -1;

			for (int j = i; j < items.length; j++)
			{
				int temp = Integer.parseInt(items[j].getText(0));

				if ((!maxToMin && minOrMax > temp) || (maxToMin && minOrMax < temp))
				{
					indexMinOrMax = j;
					minOrMax = temp;
				}
			}

			if (indexMinOrMax > -1)
			{
				tempItem = items[i];
				items[i] = items[indexMinOrMax];
				items[indexMinOrMax] = tempItem;
			}
		}

		refreshTableData(table,items);
		// Row 0 is selected first; then every row matching all saved texts and data is selected in
		// turn, so the last match wins.
		table.setSelection(0);

		// check again for selection
		// -------------------------------
		for (int i = 0; i < table.getItemCount(); i++)
		{
			boolean allEqual = true;
			for (int j = 0; j < table.getColumnCount(); j++)
			{
				if (table.getItem(i).getText(j).equals(currentSelectItemStrs[j]) == false)
				{
					allEqual = false;
					break;
				}
				else if(j == table.getColumnCount() - 1 && allEqual)
				{
					if(((table.getItem(i).getData()) + "").equals(currentSelectItemStrs[j + 1]) == false)
					{
						allEqual = false;
						break;
					}
				}
			}

			if (allEqual)
			{
				table.setSelection(i);
			}
		}
	}

	/**
	 * Delete needs a selected row; undo and redo stay off while slot 0 is empty, redo needs
	 * currentUndoIndex above 0, and undo needs it below both MAX_STEP_UNDO and undoMaxIndex.
	 */
	public void checkEnableButton()
	{
		int selectIndex = table.getSelectionIndex();
		if (selectIndex != -1)
		{
			delButton.setEnabled(true);
		}
		else
		{
			delButton.setEnabled(false);
		}

		if (dataUndoRedo[0][0][0] == null)
		{
			undoButton.setEnabled(false);
			redoButton.setEnabled(false);
		}
		else
		{
			undoButton.setEnabled(true);
			redoButton.setEnabled(true);

			if (currentUndoIndex <= 0)
			{
				redoButton.setEnabled(false);
			}

			if (currentUndoIndex == MAX_STEP_UNDO || currentUndoIndex >= undoMaxIndex)
			{
				undoButton.setEnabled(false);
			}
		}
	}

	public void setDelButton(Button delButton)
	{
		this.delButton = delButton;
	}

	public void setRedoButton(Button redoButton)
	{
		this.redoButton = redoButton;
	}

	public void setUndoButton(Button undoButton)
	{
		this.undoButton = undoButton;
	}
	
	/**
	 * Storing the loaded rows and then lowering the count makes them the base; e.g. a first call
	 * leaves undoMaxIndex at 0, so undo starts disabled.
	 */
	public void completeSetLMRecordForThisGroup()
	{
		// do undo/redo about opening lm record to the screen
		this.storeDataForUndoRedo();
		undoMaxIndex--;
		flagOpenLMRecord = true;
	}

	/**
	 * UNDO_MODE moves one slot older and REDO_MODE one slot newer; any other value returns with
	 * nothing changed. The index is kept in range only through the button states set by
	 * checkEnableButton.
	 */
	public void undoOrRedoOperation(int mode)
	{
		// undo or redo
		// -----------------
		if (mode == REDO_MODE)
		{
			currentUndoIndex--;
		}
		else if (mode == UNDO_MODE)
		{
			currentUndoIndex++;
		}
		else
		{
			return;
		}

		table.removeAll();
		table.clearAll();

		// Rows are counted up to the first null in column 0; restored rows get no item data, so
		// group numbers are not part of a snapshot.
		int numberOfRows = 0;
		for (; numberOfRows < dataUndoRedo[currentUndoIndex].length && dataUndoRedo[currentUndoIndex][numberOfRows][0] != null; numberOfRows++);

		TableItem[] items = new TableItem[numberOfRows];

		for (int i = 0; i < items.length; i++)
		{
			items[i] = new TableItem(table, SWT.NONE);
			for (int j = 0; j < table.getColumnCount(); j++)
			{
				items[i].setText(j, dataUndoRedo[currentUndoIndex][i][j]);
			}
		}
		
		// The shown state is captured so a later edit can rebuild the history from it.
		storeDataEveryStep();
		checkEnableButton();
	}
	// -----------------------------------------
}
