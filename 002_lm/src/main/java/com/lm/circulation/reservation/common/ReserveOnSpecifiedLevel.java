/*
 * Shows and edits the reservation queue for one bibliographic record, branch or item in the table
 * that ObjectManagementComposite provides. The constructor fixes the level and builds the columns.
 * A caller then passes the reserved id to one of the public initial overloads. That overload loads
 * the queue from ModelDbConnector, keeps one row per circulation id, can narrow the rows to a
 * single item, and refreshes the table. Add, edit and remove go through ReserveAction and then
 * commit or roll back the shared DbParam connection; up and down change priority and reload.
 * preRefresh sets button states from the current selection.
 */
package com.lm.circulation.reservation.common;

import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.ObjectManagementComposite;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * For manage reserve list on specified level. Both biblio and item
 * 
 */
public class ReserveOnSpecifiedLevel extends 	ObjectManagementComposite
												
{
	public static final char LEVEL_ALL = 'a';
	public static final char LEVEL_BIBLIOGRAPHIC = 'b';
	public static final char LEVEL_ITEM = 'i';
	public static final char LEVEL_BRANCH = 'l';
	/**
	 * The empty strings force string concatenation instead of char arithmetic, giving "bli".
	 * LEVEL_ALL is not included, so a composite built with 'a' loads an empty table and its add,
	 * edit and remove show the incorrect-level error.
	 */
	private final String availableLevel = LEVEL_BIBLIOGRAPHIC+""+LEVEL_BRANCH+""+LEVEL_ITEM;
	private ReserveAction action;

	private TableColumn tcOrder;
	private TableColumn tcDate;
	private TableColumn tcPatron;
	private TableColumn tcLocation;
	private TableColumn tcNotWantedAfter;
	private TableColumn tcNote;
	private char level;
	/**
	 * A specificItemForLocation of 0 means no item filter; any other value keeps only queue rows
	 * with that item id.
	 */
	private int reservedId, specificItemForLocation ;
	/**
	 * Only the three-argument initial sets locId, and doAdd takes the branch code from it, so it
	 * stays empty until that overload runs.
	 */
	private String locId = "";
	
	/**
	 * 
	 * @param parent refer to Composite parent
	 * @param level kind of hold level; ReserveOnSpecifiedLevel.LEVEL_BIBLIOGRAPHIC, ReserveOnSpecifiedLevel.LEVEL_ITEM
	 */
	public ReserveOnSpecifiedLevel(Composite parent, char level) {
		super(parent);
		
		this.level = level;
		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	    tcOrder = new TableColumn(table, SWT.NONE);
	    tcOrder.setWidth(50);
	    tcOrder.setText("#");
	    tcDate = new TableColumn(table, SWT.NONE);
	    tcDate.setWidth(120);
	    tcDate.setText(CirculationMessage.getCommonMessage("Text.reservedate"));
	    tcPatron = new TableColumn(table, SWT.NONE);
	    tcPatron.setWidth(200);
	    tcPatron.setText(CirculationMessage.getCommonMessage("Text.patron"));
	    tcLocation = new TableColumn(table, SWT.NONE);
	    tcLocation.setWidth(140);
	    tcLocation.setText(CommonMessage.getString("Text.location"));
	    tcNotWantedAfter = new TableColumn(table, SWT.NONE);
	    tcNotWantedAfter.setWidth(120);
	    tcNotWantedAfter.setText(ReservationMessages.getString("Not wanted after"));
	    tcNote = new TableColumn(table, SWT.NONE);
	    tcNote.setWidth(100);
	    tcNote.setText(CommonMessage.getString("Text.note"));

	    action = new ReserveAction(null, parent.getShell());
	    
	}
	
	/**
	 * 
	 * @param reservedId refer to bib or item id depending on level of this object
	 */
	public void initial(int reservedId, int specificItemForLocation){
		this.reservedId = reservedId;
		this.specificItemForLocation = specificItemForLocation;
		
		table.deselectAll();
		// A reservedId of -1, or a level outside "bli", clears the table through an empty list
		// instead of querying.
		if(availableLevel() && reservedId!=-1){
			List reservedList = ModelDbConnector.retrieveReserveQueue(this.level, -1, reservedId, true);
			initial(reservedList);			
		}else initial(new ArrayList(0));

	}

	
	/**
	 * 
	 * @param reservedId refer to bib or item id depending on level of this object
	 */
	public void initial(int reservedId, int specificItemForLocation, String locId){
		this.reservedId = reservedId;
		this.specificItemForLocation = specificItemForLocation;
		// The two-argument overload does not touch locId, so the value set here lasts across the
		// reloads done by doAdd, doUp and doDown.
		this.locId = locId;
		
		table.deselectAll();
		if(availableLevel() && reservedId!=-1){
			List reservedList = ModelDbConnector.retrieveReserveQueue(this.level, -1, reservedId, true);
			initial(reservedList);			
		}else initial(new ArrayList(0));

	}
	
	private void initial(List reservedList){
		// A null list logs an error and disables the widgets but leaves the old rows and still
		// refreshes.
		if(reservedList!=null){
			// Clearing before adding makes each load replace the rows instead of appending to
			// them.
			context.getInput().clear();
			if(reservedList.size()>0){
				for (int i = 0; i < reservedList.size(); i++) {
					addInput(reservedList.get(i));
				}
			}			
		}else{
			Logger.getLogger(this.getClass()).error("Initial list cannot be null.");
			enabledButton(false);
		}
		refresh();

	}
	
	private void addInput(Object hResrv){
		int index = -1;
		// Linear scan for a row with the same circulation id. For example, a queue with circids 5,
		// 7, 5 yields two rows, 5 and 7, and the first 5 wins.
		for (int i = 0; i < context.getInput().size(); i++) {
			if(((ReserveRecord)hResrv).getCircid()==((ReserveRecord)context.getInput().get(i)).getCircid()){
				index = i;
				break;
			}
		}
		if(index==-1){
			ReserveOnLevelRecord r = new ReserveOnLevelRecord();
			r.set((ReserveRecord)hResrv);
			// With the filter at 0 every new record is added; otherwise a record with a different
			// item id is silently dropped.
			if(specificItemForLocation!=0){
				if(r.getItemid()==specificItemForLocation){
					context.getInput().add(r);
				}
			}else{
				context.getInput().add(r);
			}
		}

	}
	
	/**
	 * Set enabled all widget at once
	 * @param isEnabled
	 */
	public void enabledButton(boolean isEnabled){
		context.setEnabled(isEnabled);
	}
	
	/**
	 * @see com.lm.common.misc.view.ObjectManagementComposite#allowedDown()
	 */
	protected boolean allowedDown() {
		return true;
	}

	/**
	 * @see com.lm.common.misc.view.ObjectManagementComposite#allowedUp()
	 */
	protected boolean allowedUp() {
		return true;
	}

	/**
	 * @see com.lm.common.misc.view.ObjectManagementComposite#doAdd()
	 */
	protected boolean doAdd() {
		DbParam db = DbConfig.getInstance();
		try {
			if(availableLevel()){
				ReserveOnLevelRecord r = new ReserveOnLevelRecord();
				// Item level stores reservedId as the item id; bibliographic and branch levels
				// both store it as the bib id.
				if(level==LEVEL_ITEM)
					r.setItemid(reservedId);
				else r.setBibid(reservedId);
				r.setLevel(level);
				String branchId = "";
				// The branch code is the first three characters of locId, so "ABC12" gives "ABC".
				// Shorter ids, including the empty default, are used whole.
				if(locId.length()>3)
					branchId = locId.substring(0, 3);
				else branchId = locId;
				r.setBranch(branchId);
				// The result of addReserveQ decides commit or rollback. Either way the method
				// returns true once the level is valid.
				if(action.addReserveQ(r, Config.getLocation())){
					db.commit();
					// Reloading after the commit makes the new entry appear in its queue position.
					initial(reservedId, specificItemForLocation);
					if(getSelectedIndex() > -1){
						table.deselect(getSelectedIndex());
					}

				}else{
					db.rollback();
				}
				table.deselectAll();
				return true;
			}else return incorrectTypeOfLevel();

		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Cannot add hold.", e);
			db.rollback();
			Messenger.error(getShell(), "Cannot add hold", e.getMessage());
			return false;
			
		}
		
	}

	/**
	 * @see com.lm.common.misc.view.ObjectManagementComposite#doEdit()
	 */
	protected boolean doEdit() {
		DbParam db = DbConfig.getInstance();
		try {
			if(availableLevel()){
				// This relies on a selected row; preRefresh disables Edit when there is none.
				ReserveRecord r = (ReserveRecord)context.getInput().get(getSelectedIndex());
				if(action.openEditReserveQ(r)){
					db.commit();
					table.deselectAll();
					refresh();
					return true;
				}else{
					db.rollback();
					return false;
				}
			}else return incorrectTypeOfLevel();

		} catch (SQLException e) {
			// An SQLException here is rolled back and reported only through the false return, with
			// no log or message.
			db.rollback();
			return false;
			
		}
	}

	/**
	 * @see com.lm.common.misc.view.ObjectManagementComposite#doRemove()
	 */
	protected boolean doRemove() {
		DbParam db = DbConfig.getInstance();
		try {
			if(availableLevel()){
				ReserveRecord r = (ReserveRecord)context.getInput().get(getSelectedIndex());
				if(action.removeReserveQ(r)){
					db.commit();
					table.deselectAll();
					// Reloads with the stored level and id. addInput still applies the item filter
					// to the new rows.
					List reservedList = ModelDbConnector.retrieveReserveQueue(this.level, -1, reservedId, true);
					initial(reservedList);			
					refresh();
					return true;
				}else{
					db.rollback();
					return false;
				}
			}else return incorrectTypeOfLevel();

		} catch (SQLException e) {
			db.rollback();
			return false;
			
		}		
	}

	/**
	 * @see com.lm.common.misc.view.ObjectManagementComposite#doUp()
	 */
	protected boolean doUp() {
		// A return of 0 from higherPriority is treated as success and triggers a full reload. No
		// commit or rollback happens on this path.
		if(action.higherPriority((ReserveRecord)context.getInput().get(getSelectedIndex()))==0){
			initial(reservedId, specificItemForLocation);
			return true;
		}
		return false;
	}

	/**
	 * @see com.lm.common.misc.view.ObjectManagementComposite#doDown()
	 */
	protected boolean doDown() {
		if(action.lowerPriority((ReserveRecord)context.getInput().get(getSelectedIndex()))==0){
			initial(reservedId, specificItemForLocation);
			return true;
		}
		return false;
	}		

	protected boolean preRefresh(){
		int selectedIndex = getSelectedIndex();
		// Edit and remove need both an enabled context and a selected row.
		boolean selectedEnable = context.isEnabled() && selectedIndex>-1;
		btnAdd.setEnabled(context.isEnabled());
		btnEdit.setEnabled(selectedEnable);
		btnRemove.setEnabled(selectedEnable);
		if(selectedEnable){
			ReserveOnLevelRecord selected = (ReserveOnLevelRecord)context.getInput().get(getSelectedIndex());
			// Up is allowed only when the row above has no last pickup date. Down is allowed only
			// when the row is not last and has no last pickup date itself; with rows 0 to 2 and
			// row 2 selected, 2 < 2 is false, so Down is off.
			if(selectedIndex>0){
				ReserveOnLevelRecord upper = (ReserveOnLevelRecord)context.getInput().get(getSelectedIndex()-1);
				btnUp.setEnabled(upper.getLast_pickup()==null);
			}else btnUp.setEnabled(false);
			btnDown.setEnabled(getSelectedIndex()<context.getInput().size()-1 && selected.getLast_pickup()==null);
		}else{
			btnUp.setEnabled(false);
			btnDown.setEnabled(false);
		}

		return true;
	}

	/**
	 * Checks whether the level char appears in "bli".
	 */
	private boolean availableLevel(){
		if(availableLevel.indexOf(level)!=-1)
			return true;
		return false;
	}
	
	private boolean incorrectTypeOfLevel(){
		// Shown when level is outside the supported set; the false return tells the caller the
		// action did nothing.
		Messenger.error(getShell(), "Incorrect hold type", "If this message is shown, please contact developer to fix this problem.");
		return false;
	}

}
