/*
 * Lets the user pick one of the stored record lists for the current record type and turns that
 * choice into a search expression with strategy RECORDLIST whose value is the list ID.
 * refreshInnerData queries the lists, keeps them as RecordListRecord objects and refills the
 * combo, building recordListIDList so that combo index i maps to the ID of item i. Changing the
 * combo selection copies ID, size and creator into the read-only fields, and getCriteria reads the
 * ID back from the ID field. setCriteria reverses this, checking that the ID is among the loaded
 * lists before selecting it.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.generalsearch.IActionSearch;
import com.lm.common.generalsearch.IGeneralSearchConfig;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.ISubController;
import com.lm.common.generalsearch.data.RecordListRecord;
import com.lm.common.generalsearch.impl.SubController;
import com.lm.common.generalsearch.impl.common.SearchExpression;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class RecordListController extends SubController {

	protected RecordListComposite recordListComp;
	/**
	 * Holds the IDs in the same order as the combo items; it is rebuilt only when a live composite
	 * exists, so it stays null until the first refresh with a view.
	 */
	protected int[] recordListIDList;
	/**
	 * Rows from the last query, in name order, cleared at the start of each successful query.
	 */
	protected List currentRecordListList;

	/**
	 * Constructor.
	 * @param initialRecordType
	 */
	public RecordListController(char initialRecordType, IGeneralSearchConfig gsConfig) {
		super(initialRecordType, gsConfig);

		currentRecordListList = new LinkedList();
		expr.setStrategy("RECORDLIST");
	}

	@Override
	public Composite createSearchComposite(Composite parent, int style) {

		// Listeners are added only for a newly built composite, so repeated calls do not stack
		// them; the lists are reloaded either way.
		if (recordListComp == null || recordListComp.isDisposed()) {
			recordListComp = new RecordListComposite(parent, style);
			setListener();
		}	
		refreshInnerData();
		
		return recordListComp;
	}
	
	@Override
	public void dispose() {
	
		if (recordListComp != null && !recordListComp.isDisposed()) {
			recordListComp.dispose();
		}
	}

	/**
	 * Set Listener to this view.
	 */
	public void setListener() {
		
		if (recordListComp == null || recordListComp.isDisposed()) {
			return;
		}
	
		recordListComp.recordListNameCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				
				Combo recListCombo = (Combo) arg0.getSource();
				
				int currentSelect = recListCombo.getSelectionIndex();
				if (currentSelect < 0) {
					
					// no record select, always occur on start time(refreshInnerData).
					return;
				}

				// The index is valid for recordListIDList because both were filled in the same
				// loop of refreshInnerData; for items "Alpha" and "Beta" with IDs [12, 7],
				// choosing index 1 gives ID 7.
				int recListID = recordListIDList[currentSelect];
				RecordListRecord recListRecord = null;
				// The scan does not stop at a match, so if two rows shared an ID the last one
				// would be shown.
				for (int i=0; i < currentRecordListList.size(); i++) {
					RecordListRecord tempRec = (RecordListRecord) currentRecordListList.get(i);
					if (tempRec.getId() == recListID) {
						recListRecord = tempRec;
					}
				}

				recordListComp.recordListIDText.setText(recListID + "");
				if (recListRecord != null) {
					recordListComp.recordListSizeText.setText(recListRecord.getNumberOfRecord() + "");
					recordListComp.creatorText.setText(recListRecord.getCreator());
				}
				else {
					// Without a matching row, only the ID is shown and the size and creator fields
					// are emptied.
					recordListComp.recordListSizeText.setText("");
					recordListComp.recordListSizeText.forceFocus();
					recordListComp.creatorText.setText("");
				}
			}
		});
		
		// Captured because this inside the KeyAdapter would refer to the adapter, not the
		// controller.
		final ISubController thisController = this;
		recordListComp.recordListNameCombo.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				if (arg0.character == SWT.CR) {
					if (actionSearch != null) {
						actionSearch.doSearch(thisController);
					}	
				}
			}
		});
	}
	
	@Override
	public void clearCriteria() {
		
		// Clear inner data and criteria.
		expr.setValueSearch("");
		if (recordListComp != null && !recordListComp.isDisposed()) {
			if (recordListComp.recordListNameCombo.getItemCount() > 0) {
				recordListComp.recordListNameCombo.select(0);
			}
			else {
				recordListComp.recordListIDText.setText("");
				recordListComp.recordListIDText.forceFocus();
				recordListComp.recordListSizeText.setText("");
				recordListComp.creatorText.setText("");
			}		
		}
		
		// With the flag false, getCriteria returns null when no live view exists, until
		// setCriteria succeeds again.
		correctInnerExpression=false;
		
	}
	
	@Override
	public void setLanguage(ResourceBundle lang) {

		if (recordListComp != null && !recordListComp.isDisposed()) {
			// ResourceBundle.getString throws MissingResourceException for an absent key, so the
			// bundle must hold all four keys; labels change only while a view is live.
			recordListComp.idLabel.setText(lang.getString("RECORDLIST_ID"));
			recordListComp.nameLabel.setText(lang.getString("RECORDLIST_NAME"));
			recordListComp.sizeLabel.setText(lang.getString("RECORDLIST_SIZE"));
			recordListComp.createByLabel.setText(lang.getString("RECORDLIST_CREATOR"));
		}
	}
	
	@Override
	public void refreshInnerData() {

		DbParam db_Connection = DbConfig.getInstance();

		ResultSet rs = null;
		try {
			// Only lists with status 'n', more than zero records and a REC_TYPE equal to the
			// current recType are read, joined to STAFF for the creator's FNAME and sorted by
			// name; the column order fixes the indexes 1 to 4 used below.
			rs = db_Connection.retrieveResultSet(
								"SELECT \"RECLISTID\",\"RECLISTNAME\",\"NUM_REC\", \"FNAME\" "+
								"FROM "+
								Config.getSchema()+
								".RECORDLIST t1 "+
								"INNER JOIN "+
								Config.getSchema()+
								".STAFF t2 ON t1.\"STAFFID\" =t2.\"STAFFID\" "+
								"WHERE t1.\"STATUS\"='n' AND t1.\"NUM_REC\"" +
									">0 AND t1.\"REC_TYPE\" = '"+
								recType+
								"' ORDER BY \"RECLISTNAME\" ASC");

			// Cleared only after the query has returned, so a failing query leaves the previous
			// rows in place.
			currentRecordListList.clear();
			RecordListRecord recListRecord ;
			while (rs.next()) {
				int recordListID = rs.getInt(1);
				String recordListName = rs.getString(2);
				int recordListNumRec = rs.getInt(3);
				String recordListCreator = rs.getString(4);
				
				recListRecord = new RecordListRecord();
				recListRecord.setId(recordListID);
				recListRecord.setRecordType(recType);
				recListRecord.setName(recordListName);
				recListRecord.setNumberOfRecord(recordListNumRec);
				recListRecord.setCreator(recordListCreator);
				
				currentRecordListList.add(recListRecord);
			}
		} 
		catch (Exception e) {
			// On any error the method returns before touching the combo or recordListIDList, after
			// finally has released the statement.
			Logger.getLogger(this.getClass()).error(e.getMessage(), e);
			return;
		} 
		finally {
			db_Connection.releaseStatement(rs);
		}
		
		if (recordListComp != null && !recordListComp.isDisposed()) {
			
			// refresh data and go to the first data
			recordListComp.recordListNameCombo.removeAll();
			recordListIDList = new int[currentRecordListList.size()];
			for (int i = 0; i < currentRecordListList.size(); i++) {
				
				RecordListRecord recListRecord = (RecordListRecord) currentRecordListList.get(i);
				recordListIDList[i] = recListRecord.getId();
				recordListComp.recordListNameCombo.add(recListRecord.getName());
			}
			
			if (recordListComp.recordListNameCombo.getItemCount() > 0) {
				recordListComp.recordListNameCombo.select(0);
			}
			else {
				recordListComp.recordListIDText.setText("");
				recordListComp.recordListIDText.forceFocus();
				recordListComp.recordListSizeText.setText("");
				recordListComp.creatorText.setText("");
			}			
		}
	}

	@Override
	public ISearchExpression getCriteria() {
		
		if (recordListComp != null && !recordListComp.isDisposed()) {
		
			// check from data
			if (recordListComp.recordListIDText == null ||
				recordListComp.recordListNameCombo.getItemCount() <= 0 ||
				recordListComp.recordListNameCombo.getSelectionIndex() <= -1) {	
				System.err.println("ERROR: can not create search expression (No selected record list).");
				return null;
			}
			
			long recordListID = -1;
			
			// correct record id
			try {
				// The ID comes from the read-only ID field, which the combo's modify listener
				// fills, not from the combo text itself.
				recordListID = Long.parseLong(recordListComp.recordListIDText.getText().trim());
			}
			catch (Exception e) {
				System.err.println("ERROR: invalid search expression(RecordList ID invalid).");
				return null;
			}
			if (recordListID < 0) {
				System.err.println("ERROR: invalid search expression(RecordList ID must more than zero).");
				return null;
			}
			
			// correct expression
			expr.setValueSearch(recordListID + "");
			// Setting the flag lets getCriteria keep returning this value after the view is
			// disposed, because the block above is then skipped.
			correctInnerExpression = true;
		}
		
		// check again because this function can be used whenever we want.
		if (correctInnerExpression == false) {
			System.err.println("ERROR: can not create search expression (data is not correct).");
			return null;
		}
		
		ISearchExpression result = SearchExpression.createSearchExpression(recType);
		if (result == null) {
			System.err.println("ERROR: Can not create search expression.");
			return null;
		}
		result.setStrategy("RECORDLIST");
		result.setValueSearch(expr.getSearchValue());
		
		return result;
	}

	@Override
	public boolean setCriteria(ISearchExpression inCriteria) {
		
		if (inCriteria == null ||
				!inCriteria.getStrategy().equals("RECORDLIST") ||
				inCriteria.getSearchValue() == null) {
			System.err.println("ERROR: invalid search expression.");
			return false;
		}
		
		// Cleared first, so any failure below leaves no valid expression; setRecType next also
		// empties expr's value, so a rejected ID cannot leave the old one in place.
		correctInnerExpression = false;
		
		// check record type
		if (setRecType(inCriteria.getRecordType()) == false) {
			System.err.println("ERROR: invalid search expression(Record type invalid).");
			return false;
		}
		
		// check recordListID data
		refreshInnerData();
		int inRecordListID = -1;
		try {
			// The value is trimmed and must fit an int, so " 12 " gives 12.
			inRecordListID = Integer.parseInt(inCriteria.getSearchValue().trim());
		} catch (Exception e) {
			System.err.println("ERROR: invalid search expression (Record list ID must be numeric).");
			return false;
		}
		if (inRecordListID < 0) {
			System.err.println("ERROR: invalid search expression (Record list ID must be more than zero).");
			return false;
		}
		
		// The refreshInnerData call above reloads the lists for the new record type, so this check
		// sees that type's IDs; without a live view the array is not rebuilt and stays null if no
		// view ever existed.
		if (recordListIDList == null || recordListIDList.length <= 0) {
			System.err.println("ERROR: invalid search expression (Record list ID not found).");
			return false;
		}
		
		boolean found = false;
		// With IDs [12, 7], "7" matches at index 1 and is stored in expr, while "9" matches
		// nothing and the method returns false.
		for (int i = 0; i < recordListIDList.length && found == false; i++) {
			if (inRecordListID == recordListIDList[i]) {
				found = true;
				expr.setValueSearch(inRecordListID+"");
			}
		}
		
		if (!found) {
			System.err.println("ERROR: invalid search expression (Record list ID not found).");
			return false;
		}
		
		// Update data on view
		if (recordListComp != null && !recordListComp.isDisposed()) {
			
			// A second pass finds the same index so the matching item is selected in the combo.
			found = false;
			for (int i = 0; i < recordListIDList.length && found == false; i++) {
				if (inRecordListID == recordListIDList[i]) {
					found = true;
					recordListComp.recordListNameCombo.select(i);
				}
			}	
		}	
		correctInnerExpression = true;
		return true;
	}
	
	@Override
	public void setActionSearch(IActionSearch action) {
		this.actionSearch = action;
	}

	@Override
	public boolean setRecType(char inRecType) {
		
		boolean success = super.setRecType(inRecType);
		// Strategy and value are reset whatever the super call returns, and that result is passed
		// back.
		expr.setStrategy("RECORDLIST");
		expr.setValueSearch("");
		
		return success;
	}
}
