/*
 * Drives the browser panel: it fills the table of record lists from RecordListManager, keeps
 * column widths proportional to the panel width, and enables command bar buttons according to the
 * selected row. The constructor loads all lists at once. It then wires a one-shot paint listener
 * and a resize listener for column widths, a focus listener that reloads with the current filter,
 * and a table selection listener. Every reload goes through refreshTable, which rebuilds all rows
 * and corrects stale record counts against the manager. Last, it tells the browser composite, if
 * one is registered, that a record list is open.
 */
package com.lm.common.recordlist.browser;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.generalsearch.data.RecordListRecord;
import com.lm.common.misc.RecordType;
import com.lm.common.recordlist.RecordListManager;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

public class MainCompositeLogic {
	protected MainComposite mainComposite;
	/**
	 * Static, so every instance shares one manager reference, and each constructor reassigns it.
	 */
	private static RecordListManager recordListManager;
	
	public MainCompositeLogic(MainComposite Composite) {
		mainComposite = Composite;
		recordListManager = RecordListManager.getInstance();
		
		// Runs before setRecordListBrowser can be called, so this first load fires no open event.
		refreshTable("a");
		
		// The panel has no size during construction, so widths are set on the first paint of the
		// shell. The listener then removes itself, so later paints skip this work.
		mainComposite.getShell().addPaintListener(new PaintListener() {
			  boolean initial = false;
			  public void paintControl(final PaintEvent e) {
			    if (!initial) {
			      initial = true;
			      adjustScaleOfTable();
			      mainComposite.getShell().removePaintListener(this);
			    }
			  }
		});
		
		mainComposite.addControlListener(new ControlAdapter() {
			public void controlResized(final ControlEvent arg0) {
				adjustScaleOfTable();
			}
		});
		
		mainComposite.addFocusListener(new FocusAdapter() {
			public void focusGained(final FocusEvent e) {
				refreshByDisplayFilter(mainComposite.cmdBarComp.filterCombo.getText());
			}
		});
		
		mainComposite.recordListTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				String state = mainComposite.cmdBarComp.cmdBarCompLogic.getSelectedRecordListState();
				String type = mainComposite.cmdBarComp.cmdBarCompLogic.getSelectedRecordListType();
				// Create needs an Empty list, while edit, copy and empty need a Used one, and all
				// four also need permission 15. Auto generation depends only on the list type
				// being "i".
				mainComposite.cmdBarComp.createButton.setEnabled(state.startsWith("Empty") && LmSession.hasPermission(15));
				mainComposite.cmdBarComp.editButton.setEnabled(state.startsWith("Used") && LmSession.hasPermission(15));
				mainComposite.cmdBarComp.copyButton.setEnabled(state.startsWith("Used") && LmSession.hasPermission(15));
				mainComposite.cmdBarComp.emptyButton.setEnabled(state.startsWith("Used") && LmSession.hasPermission(15));
				mainComposite.cmdBarComp.autoGenButton.setEnabled(type.equals("i"));
			}
		});
		
		mainComposite.cmdBarComp.setMainCompositeLogic(this);
	}
	
	/**
	 * Shares out the panel width by fixed percentages that add up to 100. For 800 px the columns
	 * get 56, 160, 104, 160, 80, 120 and 120. Integer division rounds each share down, and the two
	 * id columns keep width 0.
	 */
	private void adjustScaleOfTable() {
	    int ScaleOfTable = mainComposite.getSize().x;
	    mainComposite.noTableColumn.setWidth(7 * ScaleOfTable / 100);
	    mainComposite.nameTableColumn.setWidth(20 * ScaleOfTable / 100);
	    mainComposite.typeTableColumn.setWidth(13 * ScaleOfTable / 100);
	    mainComposite.ownerTableColumn.setWidth(20 * ScaleOfTable / 100);
	    mainComposite.recordsTableColumn.setWidth(10 * ScaleOfTable / 100);
	    mainComposite.statusTableColumn.setWidth(15 * ScaleOfTable / 100);
	    mainComposite.updatedTableColumn.setWidth(15 * ScaleOfTable / 100);
	}
	
	public void refresh() {
		refreshByDisplayFilter(mainComposite.cmdBarComp.filterCombo.getText());
	}
	
	public void refreshTable(String status) {
		// Returns without clearing the table if no manager was obtained.
		if (recordListManager == null) return;
		mainComposite.recordListTable.removeAll();
		
		ArrayList<RecordListRecord> results = recordListManager.getRecordListInfoByStatus(status);
		ArrayList<TableItem> items = new ArrayList<TableItem>();
		// Cell indexes follow the column order set up in MainComposite.createTable.
		for (int index=0; index < results.size(); index++) {
			TableItem newItem = new TableItem(mainComposite.recordListTable, SWT.NONE);
			RecordListRecord result = results.get(index);
			
			newItem.setBackground(Config.getTheme().getBgTable());
			newItem.setText(0, String.valueOf(result.getRowNo()));
			newItem.setText(1, result.getName());
			newItem.setText(2, RecordType.getDescription(result.getRecordType()));
			newItem.setText(3, recordListManager.getStaffName(String.valueOf(result.getCreatorId())));
			newItem.setText(4, String.valueOf(result.getNumberOfRecord()));
			newItem.setText(5, interpretState(result.getStatus()));
			newItem.setText(6, result.getUpdatedDateDisplay());
			newItem.setText(7, String.valueOf(result.getId()));
			newItem.setText(8, String.valueOf(result.getCreatorId()));
			
			// Rows whose status code is n get the selectable row colour; all others keep the table
			// colour set above.
			if(interpretState(result.getStatus()).equalsIgnoreCase("Used"))
				newItem.setBackground(Config.getTheme().getBgRowSelectable());
			items.add(newItem);
		}
		mainComposite.tableItem = items.toArray(new TableItem[items.size()]);
		// The table was cleared above, so the item count equals the number of new rows and the
		// indexes line up with tableItem.
		int itemCount = mainComposite.recordListTable.getItemCount();
		for (int index = 0; index < itemCount; index++) {
			String recordListIDStr = mainComposite.tableItem[index].getText(7);
			recordListIDStr = recordListManager.getNormalizedRecordListID(recordListIDStr);
			// Recounts the records of each list. When the count differs from the stored one, the
			// cell is corrected and the manager is asked to sync that list: stored 5 and counted 3
			// shows 3. A null count is treated as 0.
			String actualRecs = recordListManager.getCountOfRecordID(recordListIDStr);
			if(actualRecs==null) actualRecs = "0";
			String currentRecs = mainComposite.tableItem[index].getText(4);
			if(!actualRecs.equals(currentRecs)) {
				mainComposite.tableItem[index].setText(4, actualRecs);
				recordListManager.syncRecordListXXXWithRecordListTable(recordListIDStr);
			}
		}
		mainComposite.layout();
		mainComposite.recordListTable.redraw();

		if(mainComposite.listManagerComposite == null) return;
		mainComposite.listManagerComposite.occurOpeningRecordList();
	}
	
	/**
	 * Maps a status code to the English word that the row colouring above and the button checks
	 * test for; any other code becomes Undefined.
	 */
	private String interpretState(String value) {
		if (value.equals("n")) {
			return "Used";
		} else if (value.equals("e")) {
			return "Empty";
		} else if (value.equals("l")) {
			return "Locked";
		} else {
			return "Undefined";
		}
	}
	
	protected void setRecordListBrowser(RListBrowserComposite Composite) {
		mainComposite.cmdBarComp.setRecordListBrowser(Composite);
	}
	
	/**
	 * Turns the combo text, in English or Thai, into a status code: a for all, e for empty, n for
	 * used. Any other text leaves the code empty, and it is passed to refreshTable as it is.
	 */
	protected void refreshByDisplayFilter(String filterDisplay) {
		String dataOfFilterDisplay = "";
		if (filterDisplay.equals("All") || filterDisplay.equals("ทั้งหมด")) {
			dataOfFilterDisplay = "a";
		} else if (filterDisplay.equals("Empty") || filterDisplay.equals("ว่าง")) {
			dataOfFilterDisplay = "e";
		} else if (filterDisplay.equals("Used") || filterDisplay.equals("ใช้อยู่")) {
			dataOfFilterDisplay = "n";
		}
		refreshTable(dataOfFilterDisplay);
	}
}
