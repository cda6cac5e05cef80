/*
 * Loads a text file of scanned barcodes, checks them against the database, and saves the results
 * as inventory records for one shelf, staff member and date. The user goes Browse, then Read BAR,
 * then Match, then Save. The button enable and disable mappings make each step available only
 * after the one before it. Read BAR makes a new InvProcessRecord in the process field and gives it
 * the file path, shelf, staff, date, separator and a 14-digit pattern. Match, Save and the
 * count-label double-clicks then all work on that same process object. Save hands the two prepared
 * statements and a fallback file to the process.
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
import com.lm.common.misc.DialogSimpleText;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.misc.view.swt.LMBrowseButton;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMCombo;
import com.lm.common.misc.view.swt.LMGroup;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMStyledText;
import com.lm.common.misc.view.swt.table.LMTable;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class Inv57ItemLoadComposite extends Composite{
	private DbParam db;
	private LMStyledText fileText;
	private LMBrowseButton browseButton;

	private LMLabel separatorLabel;
	private LMStyledText separatorText;
	private LMButton readBarButton;
	private LMButton readItemButton;
	private LMLabel loadLineLabel;
	private LMLabel loadSizeLabel;
	private LMLabel loadMatchedLabel;
	private LMLabel loadNonLabel;
	private LMLabel loadEmptyLabel;
	
	private LMButton matchButton;
	private LMLabel matchFoundLabel;
	private LMLabel matchNotfoundLabel;
	
	private LMLabel locationLabel;
	private LMCombo shelfCombo;
	private LMCombo staffCombo;
	private LMButton dateButton;
	private LMButton saveButton;
	private LmCalendar calendar;
	/**
	 * Suffixes appended to the matched count on loadMatchedLabel; readType picks which one read()
	 * uses.
	 */
	private final String READ_BAR = " Bars";
	private final String READ_ITEM = " Items";
	private String readType = READ_BAR;
	private LMTable table;
	
	/**
	 * Table name used only by loadCombo to list the shelves.
	 */
	private final String invShelf = "INVSHELF57";

	/**
	 * A relative path, so it resolves against the working directory; it is only passed to
	 * process.save.
	 */
	private File notSaveBarFile;
	/**
	 * Prepared once in the constructor and reused on every save; if preparing fails, the exception
	 * is only printed and the field stays null.
	 */
	private PreparedStatement insertInvShelf57;
	private PreparedStatement itemUpdate;
	
	/**
	 * Replaced on each Read BAR, so results from an earlier read are dropped.
	 */
	private InvProcessRecord process;
	
	/**
	 * db must be set before the statements are prepared. calendar must exist before
	 * createContents, because dateButton takes its first label from calendar.getDate().
	 */
	public Inv57ItemLoadComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		db = DbConfig.getInstance();
	
		try {
			// Five placeholders, in this order: shelf id, staff id, barcode, item id and inventory
			// date.
			insertInvShelf57 = db.prepareStatement("INSERT INTO "+Config.getSchema()+".INVITEM57(SHELFID,STAFFID,BARCODE,ITEMID,INV_DATE) VALUES(?,?,?,?,?)");
			itemUpdate = db.prepareStatement("UPDATE "+Config.getSchema()+".ITEM SET INV_DATE = ? WHERE ITEMID = ?");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		calendar = new LmCalendar(this.getShell());
		calendar.setTime_separator("-");
		calendar.setType(4);
		calendar.setDayCloseType(0);
		calendar.setLockFuture(false);
		calendar.setLockPast(false);
		calendar.setTimeEnable(false);
		// Starts the picker on the session's system date, which becomes the default inventory
		// date.
		calendar.setToday(LmSession.getSystemDate(), 0);
		
		notSaveBarFile = new File("NotSavedBarcode.txt");
		
		createContents();
	}

	/**
	 * Widgets are built first, then the enable mappings and the table. loadCombo and the listeners
	 * come last, because both need every control to exist.
	 */
	private void createContents() {
		int idLabelRightOffset = 70;
		int idInputRightOffset = 165;
		int fieldRightOffset = 125;
		// #################################### FILE BROWSER ########################################
		LMGroup fileGroup = new LMGroup(this, SWT.NONE, "File");
		fileGroup.onPosition(0, 5, 0, fieldRightOffset, 0, 5, 100,  -5);
		
		fileText = new LMStyledText(fileGroup.getComposite(), SWT.BORDER | SWT.SINGLE);
		
		browseButton = new LMBrowseButton(fileGroup.getComposite(), SWT.FLAT, "Browse", null, fileText);
		browseButton.onPosition(0, 5, 0, 29, 0, 5, 0, idLabelRightOffset);
		fileText.attachDetailedRightOf(browseButton, 0, 0, browseButton, 0, 0, browseButton, 0, 5, null, 100, -5);
		fileText.setTextLimit(256);
		
		loadLineLabel = new LMLabel(fileGroup.getComposite(), SWT.NONE, "0 Lines");
		
		loadLineLabel.attachDetailedBottomOf(browseButton, 0, 10, browseButton, 0, 34, null, 0, 5, null, 0, fieldRightOffset);

		loadSizeLabel = new LMLabel(fileGroup.getComposite(), SWT.BORDER, "0 Bytes");

		loadSizeLabel.attachRightOf(loadLineLabel, 0, 0, 5, fieldRightOffset);
		
		loadMatchedLabel = new LMLabel(fileGroup.getComposite(), SWT.BORDER, "0" + READ_BAR);

		loadMatchedLabel.attachRightOf(loadSizeLabel, 0, 0, 5, fieldRightOffset);
		
		loadNonLabel = new LMLabel(fileGroup.getComposite(), SWT.BORDER, "0 Nons");

		loadNonLabel.attachRightOf(loadMatchedLabel, 0, 0, 5, fieldRightOffset);
		
		loadEmptyLabel = new LMLabel(fileGroup.getComposite(), SWT.BORDER, "0 Empty");

		loadEmptyLabel.attachRightOf(loadNonLabel, 0, 0, 5, fieldRightOffset);

	
		separatorLabel = new LMLabel(fileGroup.getComposite(), SWT.NONE, "Separator");

		separatorLabel.attachDetailedBottomOf(loadLineLabel, 0, 10, loadLineLabel, 0, 34, null, 0, 5, null, 0, fieldRightOffset);

		separatorText = new LMStyledText(fileGroup.getComposite(), SWT.BORDER);
		separatorText.attachRightOf(separatorLabel, -2, 0, 5, fieldRightOffset);
		// The default is the four typed characters backslash, r, backslash, n, not a real line
		// break; read() passes the text unchanged to the process.
		separatorText.setText("\\r\\n");
		readBarButton = new LMButton(fileGroup.getComposite(), SWT.FLAT, "Read BAR", null);
		readBarButton.attachRightOf(separatorText, 0, 0, 5, fieldRightOffset);
		

		readItemButton = new LMButton(fileGroup.getComposite(), SWT.FLAT, "Read ITEM", null);
		readItemButton.attachRightOf(readBarButton, 0, 0, 5, fieldRightOffset);


		

		// #################################### LOAD  ###############################################
		LMGroup loadGroup = new LMGroup(this, SWT.NONE, "Check and save");
		loadGroup.attachBottomOf(fileGroup, 5, 85, 0, 0);
		
		matchButton = new LMButton(loadGroup.getComposite(), SWT.FLAT, "Match", null);
		matchButton.onPosition(0, 5, 0, 29, 0, 5, 0, fieldRightOffset);
		
		matchFoundLabel = new LMLabel(loadGroup.getComposite(), SWT.BORDER, "0 match");
		matchFoundLabel.attachRightOf(matchButton, 0, 0, 5, fieldRightOffset);
		
		matchNotfoundLabel = new LMLabel(loadGroup.getComposite(), SWT.BORDER, "0 not match");
		matchNotfoundLabel.attachRightOf(matchFoundLabel, 0, 0, 5, fieldRightOffset);
		
		locationLabel = new LMLabel(loadGroup.getComposite(), SWT.NONE, "Location :");
		locationLabel.attachDetailedBottomOf(matchButton, 0, 7, matchButton, 0, 29, matchButton, 0, 5, null, 0, fieldRightOffset);
		shelfCombo = new LMCombo(loadGroup.getComposite(), SWT.BORDER, null, null, 0);


		shelfCombo.attachRightOf(locationLabel, 0, 0, 5, idInputRightOffset);
		
		staffCombo = new LMCombo(loadGroup.getComposite(), SWT.BORDER, null, null, 0);
		staffCombo.attachRightOf(shelfCombo, 0, 0, 5, fieldRightOffset);

		dateButton = new LMButton(loadGroup.getComposite(), SWT.FLAT, DateOperator.toDateLocaleString(calendar.getDate()), null);
		dateButton.attachRightOf(staffCombo, 0, 0, 5, fieldRightOffset);
		
		saveButton = new LMButton(loadGroup.getComposite(), SWT.FLAT, "Save", null);
		saveButton.attachRightOf(dateButton, 0, 0, 5, fieldRightOffset);
		
		// disable controls until their step is reached
		
		readBarButton.setEnabled(false);
		readItemButton.setEnabled(false);
		matchButton.setEnabled(false);
		matchFoundLabel.setEnabled(false);
		matchNotfoundLabel.setEnabled(false);
		shelfCombo.setEnabled(false);
		staffCombo.setEnabled(false);
		dateButton.setEnabled(false);
		saveButton.setEnabled(false);
		
		//#################################### MAPPING ENABLE DISABLE ON FOLLOW EVENT ####################################
		browseButton.addClickEnable(readBarButton);
		browseButton.addClickEnable(readItemButton);
		
		browseButton.addClickDisable(matchButton);
		browseButton.addClickDisable(matchFoundLabel);
		browseButton.addClickDisable(matchNotfoundLabel);
		browseButton.addClickDisable(shelfCombo);
		browseButton.addClickDisable(staffCombo);
		browseButton.addClickDisable(dateButton);
		browseButton.addClickDisable(saveButton);
		
		// These mappings take effect only through clickRelativeUpdate, which readBar calls only
		// when at least one line matched.
		readBarButton.addClickDisable(saveButton);
		readBarButton.addClickEnable(matchButton);
		readBarButton.addClickEnable(matchFoundLabel);
		readBarButton.addClickEnable(matchNotfoundLabel);
		readBarButton.addClickEnable(shelfCombo);
		readBarButton.addClickEnable(staffCombo);
		readBarButton.addClickEnable(dateButton);

		
		// Read ITEM only disables Save; it enables none of the later controls.
		readItemButton.addClickDisable(saveButton);
		
		// Applied by matching() through clickRelativeUpdate, so Save opens only after a match has
		// run.
		matchButton.addClickEnable(saveButton);
		
		
		

		// #################################### Table  #############################################
		table = new LMTable(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		// Fills the rest of the composite below the load group.
		table.attachDetailedBottomOf(loadGroup, 0, 5, null, 100, -5, null, 0, 5, null, 100, -5);

		table.addColumn("INV_DATE",			150, SWT.NONE);
		table.addColumn("BARCODE",			150, SWT.NONE);
		table.addColumn("Found id", 		100, SWT.NONE);
		table.addColumn("SHELF", 			300, SWT.NONE);

		ConfigGui.setControlProperties(this);

		loadCombo();
		addEventsListener();
	}
	
	/**
	 * Shelf names are shown in the combo while the integer SHELFID is kept as each entry's data,
	 * which read() later casts to Integer. On an SQL error the method returns before the staff
	 * list is filled, so the staff combo stays empty. The finally block still releases the result
	 * set on that return.
	 */
	private void loadCombo(){
		
		String sql;
		// Ordered by branch first, then by shelf name within each branch.
		sql = "SELECT SHELFNAME, SHELFID FROM "+ Config.getSchema() +"." + invShelf + " order by BRANCHID, SHELFNAME";
		
		ArrayList<String> shelfDisplay = new ArrayList<>();
		ArrayList<Object> shelfData = new ArrayList<>();

		ResultSet rs = null;

		try {		

			rs = db.retrieveResultSet(sql);
			while (rs.next()) {				
				shelfDisplay.add(rs.getString(1));
				shelfData.add(rs.getInt(2));
			}
			shelfCombo.setData(shelfDisplay, shelfData, 0);
			
			
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Error: cannot load shelf.", e);
			return;
		} finally{
			db.releaseStatement(rs);
		}
		
		// Staff combo entries pair each staff name with its id, in the order getAllStaff returns
		// them.
		Staff[] staffs = StaffOperator.getAllStaff();
		ArrayList<String> staffDisplay = new ArrayList<>();
		ArrayList<Object> staffData = new ArrayList<>();
		
		for(int i = 0; i<staffs.length;i++){			
			staffDisplay.add(staffs[i].getStaffName());
			staffData.add(staffs[i].getStaffId());
		}
		staffCombo.setData(staffDisplay, staffData, 0);
	}

	private void addEventsListener(){		
		
		// Pressing Enter in the shelf combo selects the entry matching the typed text.
		shelfCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
				String text = shelfCombo.getText();
				shelfCombo.findSelect(text);
			}
		});
		
		dateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// An empty result from the calendar leaves the button label unchanged; otherwise
				// the label shows the newly picked date.
				String date = calendar.open();	
				if(date.length()>0){
					dateButton.setText(DateOperator.toDateLocaleString(calendar.getDate()));
				}
			}
		});
		
		readBarButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				readBar();
			}
		});

		readItemButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				readItem();
			}
		});
		
		// Match runs synchronously and then disables itself, so matching again needs another Read
		// BAR, which re-enables it.
		matchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				matchButton.setText("Matching");
				matching();
				matchButton.setText("Match");
				matchButton.setEnabled(false);
			}
		});
		
		loadMatchedLabel.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e){
				// Nothing is read before the first Read BAR.
				if (process != null)
					viewArrayList(process.getMatched());
			}
		});
		loadNonLabel.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e){
				if (process != null)
					viewArrayList(process.getNonMatched());
			}
		});

		// This label is enabled only by the Read BAR mapping, which readBar triggers after it has
		// assigned process.
		matchFoundLabel.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e){
				viewArrayList(process.getMatchedFoundProcessed());
			}
		});
		
		matchNotfoundLabel.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e){
				viewArrayList(process.getMatchedNotFoundProcessed());
			}
		});
		
		// Save disables itself after one run; only another Match enables it again.
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveButton.setText("Saving");
				save();
				saveButton.setText("Save");
				saveButton.setEnabled(false);
			}
		});
		
	}
	
	/**
	 * Only a return of -1 is treated as failure; any other value counts as success and shows no
	 * message.
	 */
	protected void save() {
		if(process.save(db, insertInvShelf57, itemUpdate, notSaveBarFile) == -1)
			Messenger.error(getShell(), "Cannot save all the items, please try again.");
	}

	/**
	 * Turns the list's toString into one entry per line in a modal dialog. For example, [12, 34]
	 * becomes "12\n34", while an empty list gives an empty text. An entry that itself contains ",
	 * " is split across lines as well.
	 */
	private void viewArrayList(ArrayList arraylist){
		DialogSimpleText dialog = new DialogSimpleText(getShell(), SWT.APPLICATION_MODAL | SWT.TITLE);
		dialog.setWrap(true);
		dialog.setWidth(400);
		dialog.setHeight(500);
		dialog.setLocation(-1, -1);
		String arrayString = arraylist.toString();
		// strip the list brackets and put one entry per line
		dialog.setInput(arrayString.substring(1, arrayString.length()-1).replaceAll(", ", "\n"));
		dialog.open();
	}

	/**
	 * Only switches the label suffix used by read(); it does not itself read the file.
	 */
	private void readItem(){
		readType = READ_ITEM;
	}
	
	/**
	 * Keeps only lines of exactly 14 digits, assuming the pattern is applied to the whole line;
	 * other non-empty lines are counted as non-matched.
	 */
	private void readBar(){
		process = new InvProcessRecord(fileText.getText());
		readType = READ_BAR;
		read("\\d{14}");
		// Match and the shelf, staff and date controls are enabled only when at least one line
		// matched. Otherwise Save is disabled, as the new read has nothing matched to save.
		if(process.getMatched().size()>0)readBarButton.clickRelativeUpdate();
		else saveButton.setEnabled(false);
	}
	
	private void read(String regexMatch){
		String separator = separatorText.getText();
		// Shelf, staff and date are handed to the process only here, because save() passes none of
		// them. Changing them after a read has no effect until Read BAR is pressed again. With no
		// shelf listed (none prepared yet) or a name that lists none, nothing is read.
		if(shelfCombo.getData() == null){
			Messenger.error(getShell(), "Please select a shelf.");
			return;
		}
		// Both ids are unboxed from the combo data; the shelf value was null-checked above, the
		// staff value was not.
		int shelfId = (Integer)shelfCombo.getData();
		int staffId = (Integer)staffCombo.getData();
		// The inventory date is taken from the calendar at read time, not at save time.
		Timestamp inv_date = new Timestamp(calendar.getDate().getTime());
		process.setConfig(shelfId, staffId, inv_date, separator, regexMatch);
		process.read();
		
		// The counts come from the process after read() finishes.
		loadSizeLabel.setText(process.getFileSize()+" Bytes");
		loadMatchedLabel.setText(process.getMatched().size()+readType);
		loadNonLabel.setText(process.getNonMatched().size()+" Non");
		// Empty lines are worked out as total lines minus matched minus non-matched. For example,
		// 100 lines with 90 matched and 6 non-matched show 4 Empty.
		loadEmptyLabel.setText((process.getLine()-process.getMatched().size()-process.getNonMatched().size())+ " Empty");
	}
	
	/**
	 * The table shows every processed record, found or not. clickRelativeUpdate enables Save, and
	 * the two labels show how many matched lines were found in the database and how many were not.
	 */
	private void matching(){
		process.matching();
		table.setData(process.getTotalProcessed());
		table.refreshTable();
		matchButton.clickRelativeUpdate();
		matchFoundLabel.setText(process.getMatchedFoundProcessed().size()+" matches");
		matchNotfoundLabel.setText(process.getMatchedNotFoundProcessed().size()+" unmatches");

	}


}
