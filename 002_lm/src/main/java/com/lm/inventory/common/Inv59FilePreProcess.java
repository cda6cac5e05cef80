/*
 * Builds a panel that turns the files of a chosen folder into table rows, looks up a shelf for
 * each row by a name made from its two group columns, and inserts the shelves that were not found.
 * Read Files fills the shared record list, CHK shelf sets each record's shelf id from the
 * database, and SAVE inserts rows for records whose id is still -1, under the selected branch. All
 * three handlers work on the same record list and the two prepared statements. CHK shelf and SAVE
 * start disabled and are linked to the earlier buttons through addClickEnable and addClickDisable.
 */
package com.lm.inventory.common;

import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;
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
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Lists the files of a folder, checks the shelves named by their
 * file names and saves the shelves that do not exist yet.
 */
public class Inv59FilePreProcess extends Composite{
	private DbParam 		db;
	/**
	 * main view
	 */
	private LMStyledText 	fileText;
	private LMBrowseButton 	browseButton;
	private LMButton 		readButton, chkShelfButton;
	/**
	 * shelf id
	 */
	private LMLabel 		branchLabel;
	private LMCombo 		branchCombo;
	private LMButton 		saveNonExistShelfButton;
	private LMTable 		table;

	/**
	 * Column indexes passed to InvProcessRecord.getValue; counting from 0, they match the Grp-1,
	 * Grp-2 and ShelfId headers added in createContents.
	 */
	private final int COL_GRP1 = 2;
	private final int COL_GRP2 = 3;
	private final int COL_SHELFID = 4;
	/**
	 * static sql
	 */
	public static PreparedStatement findShelfStmt;
	public static PreparedStatement insertShelfStmt;
	/**
	 * Records from the last Read Files; the check and save steps update them in place and give the
	 * same list back to the table.
	 */
	private ArrayList<ITableFiller> data;
	
	public Inv59FilePreProcess(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new FormLayout());
		db = DbConfig.getInstance();
		
		data = new ArrayList<ITableFiller>();
		
		try {
			findShelfStmt = db.prepareStatement("SELECT SHELFID FROM LMINST.INVSHELF57 WHERE SHELFNAME = ?");
			insertShelfStmt = db.prepareStatement("INSERT INTO LMINST.INVSHELF57(BRANCHID,SHELFNAME) VALUES(?,?)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		createContents();
	}
	private void createContents(){
		/** config */
		final int idLabelRightOffset = 90;
		final int idInputRightOffset = 100;		
		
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
				null, 100, -205);
			fileText.setTextLimit(256);
			
			readButton = new LMButton(folderGroup.getComposite(), SWT.FLAT, "Read Files", null);
			readButton.attachDetailedRightOf(fileText,
				0, 0, fileText,
				0, 0, fileText,
				0, 5,
				null, 100, -105);
			chkShelfButton = new LMButton(folderGroup.getComposite(), SWT.FLAT, "CHK shelf", null);
			chkShelfButton.attachDetailedRightOf(readButton,
					0, 0, readButton,
					0, 0, readButton,
					0, 5,
					null, 100, -5);
			
			branchLabel = new LMLabel(folderGroup.getComposite(), SWT.FLAT, "SAVE");
			branchLabel.attachBottomOf(browseButton, 5, 29, 0, 0);
			
			// The combo offers three fixed branch codes, and its text, not an id, is stored as
			// BRANCHID when a shelf is inserted.
			ArrayList<String> branch = new ArrayList<String>();
			branch.add("mai");
			branch.add("bkt");
			branch.add("rat");
			branchCombo = new LMCombo(folderGroup.getComposite(), SWT.BORDER, branch, null, 0);
			branchCombo.attachRightOf(branchLabel, 0, 0, 5, idInputRightOffset);
			

			saveNonExistShelfButton = new LMButton(folderGroup.getComposite(), SWT.FLAT, "SAVE", null);
			saveNonExistShelfButton.attachRightOf(branchCombo, 0, 0, 5, idInputRightOffset);
			/** TABLE */
			table = new LMTable(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
			table.attachDetailedBottomOf(folderGroup,
					0, 5, null, 100, -5,
					null, 0, 5, null, 100, -5);
				/** make columns */
				table.addColumn("Filename", 150, SWT.NONE);
				table.addColumn("ext", 		50, SWT.NONE);
				table.addColumn("Grp-1", 	80, SWT.NONE);
				table.addColumn("Grp-2", 	80, SWT.NONE);
				table.addColumn("ShelfId",  80, SWT.NONE);
				table.addColumn("Tail",  100, SWT.NONE);
				table.addColumn("Size",  80, SWT.NONE);
				table.addColumn("Line",  80, SWT.NONE);
				table.addColumn("Match", 80, SWT.NONE);
				table.addColumn("Non", 80, SWT.NONE);

		
		/** config component color */
		ConfigGui.setControlProperties(this);
		
		chkShelfButton.setEnabled(false);
		saveNonExistShelfButton.setEnabled(false);
		/** named event */
		readButton.addClickEnable(chkShelfButton);
		readButton.addClickDisable(saveNonExistShelfButton);
		chkShelfButton.addClickEnable(saveNonExistShelfButton);
		/** sets convenience */
		fileText.setText("D:\\Inventory\\2015");
		addEventsListener();
	}
	private void addEventsListener(){
		/** read file */
		readButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// An empty path does nothing; a non-empty path that is not a readable folder still
				// empties the list in readFile.
				if(fileText.getText().length() > 0) {
					readFile();
				}
			}
		});
		/** chk shelf */
		chkShelfButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkShelf();
			}
		});
		
		/** save shelf */
		saveNonExistShelfButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveNonExistShelf();
			}
		});
	}
	/**
	 * Inserts a shelf for each record whose id is still -1, whether CHK shelf found nothing or
	 * never looked, and stores the id read back after the insert. With Grp-1 "A" and Grp-2 "03",
	 * shelf "A-03" is inserted under the selected branch.
	 */
	protected void saveNonExistShelf() {
		table.getData().clear();
		
		InvProcessRecord tblData;
		for(int i = 0; i < data.size(); i ++) {
			tblData = (InvProcessRecord) data.get(i);
			if(tblData.getShelfId() == -1) {

				String shelfName = tblData.getValue(COL_GRP1) + "-" + tblData.getValue(COL_GRP2);
				
				int shelfId = insertShelf(shelfName);
				tblData.setShelfId(shelfId);
			}
		}
		
		table.setData(data);
		table.refreshTable();
	}
	/**
	 * Only records with both group values non-empty are looked up; the rest keep their current
	 * shelf id.
	 */
	protected void checkShelf() {
		table.getData().clear();
		
		InvProcessRecord tblData;
		for(int i = 0; i < data.size(); i ++) {
			tblData = (InvProcessRecord) data.get(i);

			if(tblData.getValue(COL_GRP1).length() > 0 && tblData.getValue(COL_GRP2).length() > 0) {
				
				String shelfName = tblData.getValue(COL_GRP1) + "-" + tblData.getValue(COL_GRP2);
			
				int shelfId = getShelfId(shelfName);
				tblData.setShelfId(shelfId);
			}
		}
		table.setData(data);
		table.refreshTable();
		chkShelfButton.clickRelativeUpdate();
	}
	/**
	 * Inserts and commits, then returns the id found by name, since the insert gives no id back;
	 * if the statement is missing or the insert throws, the lookup still runs and returns an
	 * existing id or -1.
	 */
	private int insertShelf(String shelfName) {
		try {

			if(insertShelfStmt == null) {
				return getShelfId(shelfName);
			}
			insertShelfStmt.setString(1, branchCombo.getText());
			insertShelfStmt.setString(2, shelfName);
			
			insertShelfStmt.executeUpdate();
			
			db.commit();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return getShelfId(shelfName);
	}
	/**
	 * Returns the first SHELFID whose name equals the built name, or -1 when nothing matches, the
	 * statement is missing or the query throws.
	 */
	private int getShelfId(String shelfName) {
		int shelfId = -1;

		try {
			if(findShelfStmt == null) {
				return -1;
			}
			findShelfStmt.setString(1, shelfName);
			ResultSet rs = findShelfStmt.executeQuery();

			if(rs.next()) {
				shelfId = rs.getInt(1);
			}
			System.out.println("Find '" + shelfName + "'");
		} catch (SQLException e) {
			e.printStackTrace();
			shelfId = -1;
		}
		
		return shelfId;
	}
	private final String separator = "\r\n";

	protected void readFile() {
		data.clear();
		
		File folder = new File(fileText.getText());
			folder.isDirectory();
			File[] files = folder.listFiles();
			/** listFiles gives null when the path is not a readable folder */
			if(files != null) {
				for(int i = 0; i < files.length; i ++) {
					// Subfolders are skipped, and each record is built from the bare file name
					// rather than its path.
					if(files[i].isFile()) {
						InvProcessRecord pcs = new InvProcessRecord(files[i].getName());
						data.add(pcs);
					}
				}
			}
		table.setData(data);
		table.refreshTable();
		readButton.clickRelativeUpdate();
	}
	
	/**
	 * An empty override of SWT's subclass check, so creating this subclass raises no error from
	 * it.
	 */
	protected void checkSubclass() {
	}
	
}
