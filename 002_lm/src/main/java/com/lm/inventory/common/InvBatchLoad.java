/*
 * Builds a panel that lists a folder's files, lets the user move them into a prepared list with a
 * chosen shelf, staff member and date, and saves them in one pass. Load fills the left list with
 * one record per file; "+" stamps the current shelf, staff, date, line separator and 14-digit
 * barcode pattern onto a record and moves it right, "-" moves it back and "*" empties the prepared
 * list. Save reads, matches and writes each prepared record through the two statements built in
 * the constructor, logging to the status box and marking finished records with a leading "/" so a
 * later Save skips them. Shelf and staff choices are read from the database when the panel is
 * built.
 */
package com.lm.inventory.common;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.misc.view.swt.LMBrowseButton;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMCombo;
import com.lm.common.misc.view.swt.LMGroup;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMList;
import com.lm.common.misc.view.swt.LMStyledText;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Loads the scanned files of a folder and saves the prepared ones
 * with the selected shelf, staff and date.
 */
public class InvBatchLoad extends Composite{
	private DbParam db;

	private File notSaveBarFile;
	/**
	 * Static, so all instances share one insert statement and each constructor replaces it, while
	 * itemUpdate belongs to this instance; save checks both for null before writing anything.
	 */
	private static PreparedStatement insertInvShelf57;
	private PreparedStatement itemUpdate;
	
	private LmCalendar calendar;
	
	/**
	 * view
	 */
	private LMStyledText fileText;
	private LMBrowseButton browseButton;
	private LMLabel locationLabel;
	private LMCombo shelfCombo, staffCombo;
	private LMButton dateButton, loadButton, saveButton;
	private LMList loadList;
	private LMButton addButton, removeButton, clearButton;
	private LMList preparedList;
	private LMStyledText statusText;
	
	public InvBatchLoad(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new FormLayout());
		db = DbConfig.getInstance();
		
		try {
			// The schema is read from Config when the panel is built, so both statements keep
			// targeting that schema.
			insertInvShelf57 = db.prepareStatement("INSERT INTO " + Config.getSchema() + ".INVITEM57(SHELFID,STAFFID,BARCODE,ITEMID,INV_DATE) VALUES(?,?,?,?,?)");
			itemUpdate = db.prepareStatement("UPDATE " + Config.getSchema() + ".ITEM SET INV_DATE = ? WHERE ITEMID = ?");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// The calendar starts at the session's system date; its date is read when "+" is pressed,
		// so changing it later affects only records added afterwards.
		calendar = new LmCalendar(getShell());
		calendar.setTime_separator("-");
		calendar.setType(4);
		calendar.setDayCloseType(0);
		calendar.setLockFuture(false);
		calendar.setLockPast(false);
		calendar.setTimeEnable(false);
		calendar.setToday(LmSession.getSystemDate(), 0);
		
		// A relative path, resolved against the process's working directory; it is handed to each
		// record's save.
		notSaveBarFile = new File("NotSavedBarcode.txt");
		createContents();
	}
	private void createContents(){
		/** config */
		final int idLabelRightOffset = 100;
		final int idInputRightOffset = 120;
		
		/** ROOT */
		LMGroup folderGroup = new LMGroup(this, SWT.NONE, "Folder");
		folderGroup.onPosition(
			0, 5, 0, 100, 
			0, 5, 100, -5);
		
		
			fileText = new LMStyledText(folderGroup.getComposite(), SWT.SINGLE | SWT.BORDER);
			
			browseButton = new LMBrowseButton(folderGroup.getComposite(), fileText);
			browseButton.onPosition(
				0, 5, 0, 29, 0, 5, 0, idLabelRightOffset);
			
			fileText.attachDetailedRightOf(browseButton,
				0, 0, browseButton,
				0, 0, browseButton,
				0, 5,
				null, 100, -5);
			fileText.setText("D:\\Inventory\\2015");
			
			loadButton = new LMButton(folderGroup.getComposite(), SWT.FLAT, "Load", null);
			loadButton.attachBottomOf(browseButton, 5, 29, 0, 0);
			
			locationLabel = new LMLabel(folderGroup.getComposite(), SWT.NONE, "Location :");
			locationLabel.attachRightOf(loadButton, 0, 0, 5, idLabelRightOffset);
			
			shelfCombo = new LMCombo(folderGroup.getComposite(), SWT.BORDER, null, null, 0);
			shelfCombo.attachRightOf(locationLabel, 0, 0, 5, idInputRightOffset);
			
			staffCombo = new LMCombo(folderGroup.getComposite(), SWT.BORDER, null, null, 0);
			staffCombo.attachRightOf(shelfCombo, 0, 0, 5, idLabelRightOffset);
			
			dateButton = new LMButton(folderGroup.getComposite(), SWT.FLAT, DateOperator.toDateLocaleString(calendar.getDate()), null);
			dateButton.attachRightOf(staffCombo, 0, 0, 5, idLabelRightOffset);
			
			saveButton = new LMButton(folderGroup.getComposite(), SWT.FLAT, "Save", null);
			saveButton.attachRightOf(dateButton, 0, 0, 5, idLabelRightOffset);
		
		/** sub ROOT */
		loadList = new LMList(this, SWT.V_SCROLL | SWT.BORDER);
		loadList.attachDetailedBottomOf(folderGroup, 
			0, 5, null, 100, -5,
			null, 0, 5, null, 50, -20);
		
		preparedList = new LMList(this, SWT.V_SCROLL | SWT.BORDER);
		preparedList.attachDetailedBottomOf(folderGroup, 
			0, 5, null, 100, -150,
			null, 50, 20, null, 100, -5);

			addButton = new LMButton(this, SWT.FLAT, "+", null);
			addButton.attachDetailed(loadList, 
				0, 0, SWT.TOP, loadList,
				0, 24, SWT.TOP, loadList,
				0, 5, SWT.RIGHT, preparedList,
				0, -5, SWT.LEFT);
			
			removeButton = new LMButton(this, SWT.FLAT, "-", null);
			removeButton.attachBottomOf(addButton, 5, 29, 0, 0);
			clearButton = new LMButton(this, SWT.FLAT, "*", null);
			clearButton.attachBottomOf(removeButton, 5, 29, 0, 0);

		/** status */
		statusText = new LMStyledText(this, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL);
		statusText.attachDetailedBottomOf(preparedList,
			0, 5, null, 100, -5,
			preparedList, 0, 0,
			preparedList, 0, 0);
		
		/** set convenience */
		ConfigGui.setControlProperties(this);
		
		/** named event */
		browseButton.addClickEnable(loadButton);
		browseButton.addClickDisable(saveButton);
		loadButton.addClickEnable(saveButton);
		loadCombo();
		addEventsListener();
	}
	/**
	 * Shelves come sorted by branch, then name, each display name paired by index with its
	 * SHELFID; staff are paired with their ids the same way. If the shelf query throws, the method
	 * returns early and the staff combo stays unfilled, while the finally block still releases the
	 * result set.
	 */
	private void loadCombo(){
		/**
		 * sets
		 */
		String sql = "SELECT SHELFNAME, SHELFID FROM " + Config.getSchema() + ".INVSHELF57 order by BRANCHID, SHELFNAME";
		ArrayList<String> shelfDisplay = new ArrayList<String>();
		ArrayList<Object> shelfData = new ArrayList<Object>();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				/** add name */
				shelfDisplay.add(rs.getString(1));
				/** add shelfId */
				shelfData.add(rs.getInt(2));
			}
			shelfCombo.setData(shelfDisplay, shelfData, 0);
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("An error occur.", e);
			return;
		} finally {
			db.releaseStatement(rs);
		}
		/**
		 * staff
		 */
		Staff[] staffs = StaffOperator.getAllStaff();
		ArrayList<String> staffDisplay = new ArrayList<String>();
		ArrayList<Object> staffData = new ArrayList<Object>();
		for(int i = 0; i < staffs.length; i ++) {
			staffDisplay.add(staffs[i].getStaffName());
			staffData.add(staffs[i].getStaffId());
		}
		staffCombo.setData(staffDisplay, staffData, 0);

	}
	private void addEventsListener(){
		/**
		 * shelfCombo
		 */
		shelfCombo.addSelectionListener(new SelectionAdapter(){
			// Default selection fires when Enter is pressed in the combo, so a typed shelf name is
			// handed to findSelect.
			public void widgetDefaultSelected(SelectionEvent e){
				String text = shelfCombo.getText();
				shelfCombo.findSelect(text);
			}
		});
		/**
		 * dateButton
		 * calendar
		 */
		dateButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				String date = calendar.open();
				// A non-empty result from open is taken as a picked date; the label then shows
				// calendar.getDate() in the locale format, not the returned string.
				if(date.length() > 0) {
					dateButton.setText(DateOperator.toDateLocaleString(calendar.getDate()));
				}
			}
		});
		/**
		 * load location
		 */
		loadButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(fileText.getText().length() > 0) {
					load();
					loadButton.clickRelativeUpdate();
				}
			}
		});
		/**
		 * add
		 */
		addButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				int selectedIndex = loadList.getSelectionIndex();
				if(selectedIndex != -1){
					// With no shelf listed (none prepared yet) or a name that lists none, the file stays.
					if(shelfCombo.getData() == null){
						Messenger.error(getShell(), "Please select a shelf.");
						return;
					}
					/** init config	 */
					InvProcessRecord pcs = (InvProcessRecord) loadList.getData(selectedIndex);
					pcs.setConfig((Integer) shelfCombo.getData(),
							(Integer) staffCombo.getData(), 
							calendar.getDate(),
							"\r\n", 
							"\\d{14}");
					preparedList.add(loadList.getText(selectedIndex), loadList.getData(selectedIndex));
					loadList.remove(selectedIndex);
				}
			}
		});
		/**
		 * remove
		 */
		removeButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				int selectedIndex = preparedList.getSelectionIndex();
				if(selectedIndex != -1){
					InvProcessRecord pcs = (InvProcessRecord) preparedList.getData(selectedIndex);
					preparedList.remove(selectedIndex);
					// The label is rebuilt as the plain absolute path without the "/" mark, so a
					// processed record moved back and prepared again is saved again on the next
					// Save.
					loadList.add(pcs.getFile().getAbsolutePath(), pcs);
				}
			}
		});
		/**
		 * clear
		 */
		clearButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Clearing drops the prepared records without returning them to the load list;
				// only a new Load lists those files again.
				if(preparedList.getItemCount() > 0){
					preparedList.removeAll();
				}
			}
		});
		
		saveButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				saveButton.setText("Saving");
				
				// asyncExec queues the returned Thread's run method on the UI thread rather than
				// starting the thread, so the work runs after this handler returns and can touch
				// the lists and status box directly. The label is therefore back to "Save" and the
				// button disabled before saving begins.
				getDisplay().asyncExec(save());

				saveButton.setText("Save");
				saveButton.setEnabled(false);
			}
		});
	}
	protected void load(){
		String separator = "\r\n";
		/** data clear */
		loadList.removeAll();
		
		File folder = new File(fileText.getText());
		// A path that is not a folder leaves the list empty; each regular file becomes a record
		// labelled by its absolute path, which save later compares against the label.
		if(folder.isDirectory()) {
			File[] files = folder.listFiles();
			for(int i = 0; i < files.length; i ++) {
				if(files[i].isFile()) {
					InvProcessRecord pcs = new InvProcessRecord(files[i].getAbsolutePath());
					loadList.add(pcs.getFile().getAbsolutePath(), pcs);
				}
			}
		}
	}
	
	/**
	 * For each prepared record not yet processed this reads, matches and saves, using the shared statements. The
	 * list is then rebuilt with a "/" prefix on each path to mark the records as processed.
	 */
	protected Thread save(){
		Thread saveThread = new Thread(){
			@Override
			public void run(){
				statusText.append("BEGIN!\n");
				if(insertInvShelf57 == null || itemUpdate == null){
					statusText.append("Statements not prepared, nothing saved.\n");
					return;
				}
				
				// The count is read once; indexes stay valid because the list is not changed until
				// the loop ends.
				int itemCount = preparedList.getItemCount();
				if(itemCount > 0){
					
					InvProcessRecord pcs;

					ArrayList<InvProcessRecord> processed = new ArrayList<InvProcessRecord>();
					for(int i = 0; i < itemCount; i ++) {
						pcs = (InvProcessRecord) preparedList.getData(i);
						// A label equal to "/" plus the path, such as "/data/s1.txt", marks a
						// record from an earlier Save; it is kept but not read or saved again.
						if(preparedList.getText(i).equals("/" + pcs.getFile().getAbsolutePath())){
							processed.add(pcs);
							continue;
						}
						
						statusText.append("Processing " + pcs.getFile().getAbsolutePath() + "\n");
						statusText.append("Shelf " + pcs.getShelfId() + " by Staff " + pcs.getSelectedStaff() + "...\n");
						pcs.read();
						pcs.matching();
						
						// A skip count of -1 is reported as NOT ALL SAVED, any other value as the
						// number skipped; the record is kept either way, so a failed save is still
						// marked as processed.
						int skipCount = pcs.save(db, insertInvShelf57, itemUpdate, notSaveBarFile);
						/**
						 * keep
						 */
						processed.add(pcs);
						statusText.append("Match " + pcs.getMatch()
							+ " Found " + pcs.getMatchedFoundProcessed().size()
							+ " NotFound " + pcs.getMatchedNotFoundProcessed().size() + (skipCount == -1 ? " NOT ALL SAVED" : " Skip " + skipCount) + "\n");
					}
					// The list is rebuilt in the original order with every label prefixed, so each
					// record now counts as done for later Saves.
					preparedList.removeAll();
					for(int i = 0; i < processed.size(); i ++) {
						/** move */
						preparedList.add("/" + processed.get(i).getFile().getAbsolutePath(), processed.get(i));
					}
					statusText.append("FINISHED!\n");
				}
			}
		};
		return saveThread;
	}
	/**
	 * An empty override of SWT's subclass check, so creating this subclass raises no error from
	 * it.
	 */
	protected void checkSubclass() {
	}
	
}
