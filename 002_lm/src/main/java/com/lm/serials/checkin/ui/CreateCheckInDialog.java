/*
 * Shows a modal SWT dialog for defining the caption and frequency patterns of a serial check-in
 * and its linked order records, for the basic, supplement and index unit types of one holding. It
 * saves them as CHECKIN, HOLDTAG and CHECKINORDER rows. open(bibID, holdID, branch) builds the
 * widgets in createContents and runs the event loop until the shell is disposed. open(checkinID,
 * unit_type, mode) first reads the stored rows and link numbers, switches on edit mode and then
 * calls the other open, so createContents also loads the existing data. Each tab holds a simple
 * and an advanced composite; changeMode decides which one is shown, and the per-unit flags it
 * leaves behind tell the OK handler which composite to read. The OK handler validates, builds the
 * records, writes them through the shared DbParam and commits once, setting result to 0 only after
 * that commit succeeds.
 */
package com.lm.serials.checkin.ui;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.lock.RecordLockOperator;
import com.lm.common.ui.recordinfo.HoldingComposite;
import com.lm.serials.checkin.impl.SaveCreateCheckIn;
import com.lm.serials.common.CheckInOrderRecord;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.HoldTagRecord;
import com.lm.serials.common.SerialUtility;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.common.MARCHoldingsConstant;
import com.lm.serials.holdings.pattern.PatternList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;

/**
 * Show dialog for Define Check In caption and frequency pattern to save holding record. 
 * Each unit type (basic, supplement, index) has its own tab, which can be edited in
 * simple or advanced mode.
 */
public class CreateCheckInDialog extends Dialog {
	
	public CreateCheckInDialog(Shell parent) {
		super(parent, SWT.NONE);
	}
	
	public CreateCheckInDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Resolved once per dialog from the configured language and country; the confirm, validation
	 * and search texts below are all read from this bundle by key.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.serials.checkin.message.MessageCheckinResources",
			new Locale(Config.getLanguage(), Config.getCountry()));
	
	/**
	 * Stays -1 unless the OK handler's commit succeeds; both open methods return it after the
	 * event loop ends, so closing the window by its frame also yields -1.
	 */
	protected int result = -1;
	
	private Shell shell;					// Dialog.
	/**
	 * Set only by open(checkinID, unit_type, mode), before createContents runs; it decides whether
	 * existing records are loaded and whether save inserts new rows or updates the stored ones.
	 */
	private boolean isEditMode = false;		// Edit mode.
	
	/**
	 * Turned on only when the user confirms creating a supplement on selecting its tab; in edit
	 * mode it makes save use the fresh sf(8) and insert new CHECKIN and HOLDTAG rows instead of
	 * updating.
	 */
	private boolean newSup = false;		// if <b>true</b> there are a new supplement unit.
	private boolean newInd = false;		//  if <b>true</b> there are a new index unit.
	/**
	 * noSup and noInd decide whether save validates and writes that unit at all; each turns false
	 * when loadCheckInRecord finds a stored row or when the user confirms creation on the tab.
	 */
	private boolean noSup = true;		// if <b>true</b> there are none supplement unit this time.
	private boolean noInd = true;		// if <b>true</b> there are none index unit this time.
	
	/**
	 * Each flag tells save which composite to read for its unit; it is set from the stored
	 * pattern_view, by Copy, and by the Basic and Advanced buttons.
	 */
	private boolean isBasAdv = false;	// if <b>true</b> there are advanced for basic unit.
	private boolean isSupAdv = false;	// if <b>true</b> there are advanced for supplement unit.
	private boolean isIndAdv = false;	// if <b>true</b> there are advanced for index unit.
	
	/**
	 * At most one of these is set, by open(checkinID, unit_type, mode) for the unit type passed
	 * in; together with mode it changes how link numbers and holding tag rows are written for that
	 * unit.
	 */
	private boolean tempBas = false;		// if <b>true</b> there are basic unit type use temporary.
	private boolean tempSup = false;		// if <b>true</b> there are supplement unit type use temporary.
	private boolean tempInd = false;		// if <b>true</b> there are index unit type use temporary.
	
	/**
	 * Only the values 1 and 2 are acted on, and only for the unit flagged as temporary. With 1,
	 * save gives the pattern a fresh sf(8), inserts a new holding tag row and keeps the old link
	 * as the permanent one. With 2, save goes back to the permanent link and updates the tag row
	 * found for it. With 2, loadCheckInRecord also shows the pattern stored under the permanent
	 * link.
	 */
	private int mode = 0; 					// Temporary mode choice.
	
	private SimpleComposite simBas;		    // For simple composite for basic unit type.
	private SimpleComposite simSup;			// For simple composite for supplement unit type.
	private SimpleComposite simInd;			// For simple composite for index unit type.
	
	private AdvancedComposite advBas;		// For advance composite for basic unit type.
	private AdvancedComposite advSup;		// For advance composite for supplement unit type.
	private AdvancedComposite advInd;		// For advance composite for index unit type.

	private OrderRecComposite order;		// For order record information.
	
	/**
	 * Content of the scrolled area; changeMode gives it an explicit size (560 or 1100 wide) so the
	 * scroll bars match the simple or advanced layout.
	 */
	private Composite com_2;				// For content area.
	
	/**
	 * Filled by loadCheckInRecord in edit mode; save copies this basic record's status onto every
	 * unit it edits, supplement and index included.
	 */
	private CheckInRecord checkinBas;		// For get & save basic check in information.
	private CheckInRecord checkinSup;		// For get & save supplement check in information.
	private CheckInRecord checkinInd;		// For get & save index check in information.
	
	/**
	 * Zero unless the dialog was opened for an existing check-in; it keys the lock release and the
	 * CHECKINORDER rows in edit mode.
	 */
	private int checkinID;					// For save checkinID.
	private int bibID;						// For get bibliographic ID.
	
	/**
	 * Copied in open from each stored unit row; a supplement or index that has no row leaves its
	 * value at 0.
	 */
	private int link_sf8Bas;				// Last used for define sf(8) for basic unit type.
	private int link_sf8Sup;				// Last used for define sf(8) for supplement unit type.
	private int link_sf8Ind;				// Last used for define sf(8) for index unit type.
	
	/**
	 * A unit created by this dialog gets -1 here; temporary mode 1 stores the previous link in it,
	 * and mode 2 restores it as the link.
	 */
	private int perm_sf8Bas;				// Permanent define sf(8) for basic unit type.
	private int perm_sf8Sup;				// Permanent define sf(8) for supplement unit type.
	private int perm_sf8Ind;				// Permanent define sf(8) for index unit type.
	
	private int holdID;						// For get Holding ID.
	private String branch;					// For get branch ID

	private Button btBas;					// Button for change to basic mode.
	private Button btAdv;					// Button for change to advanced mode.
	private Button btCopy;					// Button for copy checkin.
	
	/**
	 * Kept in a field so changeMode can reset the tab folder's bottom attachment when the layout
	 * switches.
	 */
	private FormData fd_tab;
	
	/**
	 * In edit mode this list is handed to OrderRecComposite while it is still empty;
	 * loadCheckInRecord fills it afterwards through loadOrderRecord.
	 */
	List<CheckInOrderRecord> orderRec = new ArrayList<CheckInOrderRecord>(); 	// List record for load order records.
	/**
	 * Filled by loadOrderRecord; save compares it with order.getOrder() using List.equals and
	 * rewrites the CHECKINORDER rows only when the two differ.
	 */
	List<CheckInOrderRecord> orderCheck = new ArrayList<CheckInOrderRecord>(); 	// List record for check order records.
	
	/**
	 * Open as modal in edit mode for an existing check in record.
	 */
	public int open(int checkinID, char unit_type, int mode) {
		
		// 'b', 's' or 'i' marks that unit as the temporary one; any other character leaves all
		// three flags false, so mode then has no effect.
		if (unit_type == 'b') {
			this.tempBas = true;
		} else if (unit_type == 's') {
			this.tempSup = true;
		} else if (unit_type == 'i') {
			this.tempInd = true;
		}
		// Kept for save and loadCheckInRecord; it is read only together with the temporary flag
		// set just above.
		this.mode = mode;
		
		this.checkinID = checkinID;
		
		// All three unit rows share one check-in id; the supplement and index rows are optional,
		// which is why only those two are null-checked before their link numbers are copied.
		CheckInRecord recBas = ModelDbConnector.retrieveCheckIn(checkinID, 'b');
		CheckInRecord recSup = ModelDbConnector.retrieveCheckIn(checkinID, 's');
		CheckInRecord recInd = ModelDbConnector.retrieveCheckIn(checkinID, 'i');
		
		this.link_sf8Bas = recBas.getLink_sf8();
		this.perm_sf8Bas = recBas.getPerm_link_sf8();
		if (recSup != null) {
			this.link_sf8Sup = recSup.getLink_sf8();
			this.perm_sf8Sup = recSup.getPerm_link_sf8();
		}
		if (recInd != null) {
			this.link_sf8Ind = recInd.getLink_sf8();
			this.perm_sf8Ind = recInd.getPerm_link_sf8();
		}
		
		// Must be set before the second open runs createContents, which branches on it to load the
		// stored records and orders.
		this.isEditMode = true;
		// Bib, holding and branch are taken from the basic row, so the header and every saved unit
		// use the values stored with the basic unit.
		this.open(recBas.getBibid(), recBas.getHoldid(), recBas.getBranchid());
		
		return result;
		
	}
	
	/**
	 * Blocks the caller: it builds the contents, opens the shell and dispatches events until the
	 * shell is disposed, then returns whatever OK or Cancel left in result.
	 */
	public int open(int bibID, int holdID, String branch) {
		
		this.bibID = bibID;
		this.holdID = holdID;
		this.branch = branch;
		// The shell only exists after createContents, so this has to come before shell.open and
		// the layout call.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Standard SWT modal loop: it dispatches pending events and sleeps when idle until OK,
		// Cancel or the window frame disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
		
	}
	
	/**
	 * Create all contents for dialog.
	 */
	protected void createContents() {

		// APPLICATION_MODAL blocks input to the other windows of the application while the dialog
		// is open; the starting size matches the simple layout that changeMode restores.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText("Define Check In caption and frequency pattern dialog");
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(600,740);
		shell.setFont(Config.getTheme().getFontText());
		
		// Dialog's header.
		final HoldingComposite holdCom = new HoldingComposite(shell, SWT.NONE, this.bibID, this.holdID, checkinID);
		// The header is pinned to the top 60 pixels of the shell, and the scrolled area is
		// attached below it.
		holdCom.setBackground(Config.getTheme().getBgBase());
		FormData fd_holdCom = new FormData();
		fd_holdCom.top = new FormAttachment(0,0);
		fd_holdCom.left = new FormAttachment(0,0);
		fd_holdCom.right = new FormAttachment(100, 0);
		fd_holdCom.bottom = new FormAttachment(0,60);
		holdCom.setLayoutData(fd_holdCom);
		
		// The scrolled area fills the rest of the shell with a 10 pixel margin; its content is
		// com_2, sized explicitly later.
		final ScrolledComposite scroll = new ScrolledComposite(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData fd_scroll = new FormData();
		fd_scroll.top = new FormAttachment(holdCom, 10, SWT.BOTTOM);
		fd_scroll.left = new FormAttachment(0,10);
		fd_scroll.right = new FormAttachment(100,-10);
		fd_scroll.bottom = new FormAttachment(100,-10);
		scroll.setLayoutData(fd_scroll);
			
		// Setup in scroll view, all layout control in this composite.
		com_2 = new Composite(scroll, SWT.NONE);
		// Every control except the header is created on com_2, so resizing com_2 in changeMode is
		// what the scroll bars follow.
		com_2.setBackground(Config.getTheme().getBgBase());
		com_2.setLayout(new FormLayout());
		FormData fd_com = new FormData();
		fd_com.top = new FormAttachment(0,10);
		fd_com.left = new FormAttachment(0,10);
		fd_com.right = new FormAttachment(100,-10);
		fd_com.bottom = new FormAttachment(100,-10);
		com_2.setLayoutData(fd_com);
		
		// 1. Tab folder for separate control in tab item.
		final TabFolder tab = new TabFolder(com_2, SWT.BORDER);
		// The bottom attachment is fixed at 510 pixels in both modes; changeMode assigns the same
		// value again after a switch.
		fd_tab = new FormData();
		fd_tab.top = new FormAttachment(holdCom, 10);
		fd_tab.left = new FormAttachment(0,10);
		fd_tab.right = new FormAttachment(100,-10);
		fd_tab.bottom = new FormAttachment(0,510);
		tab.setLayoutData(fd_tab);
		tab.setLayout(new FormLayout());
		// 1.1 Tab item for separate unit type.
		TabItem tabBas = new TabItem(tab, SWT.NONE);
		// Tab indices 0, 1 and 2 stand for basic, supplement and index; the selection listener,
		// Copy and the mode buttons all depend on this order.
		TabItem tabSup = new TabItem(tab, SWT.NONE);
		TabItem tabind = new TabItem(tab, SWT.NONE);
		tabBas.setText("Basic Unit");
		tabSup.setText("Supplement");
		tabind.setText("Index");
		// 1.1.1 In simple mode, combine layout and control into simple object.
		simBas = new SimpleComposite(tab, SWT.NONE);
		// Only the basic simple composite starts visible; the other five composites are hidden
		// until a tab selection or changeMode shows them.
		simBas.setBackground(Config.getTheme().getBgBase());
		FormData fd_simBas = new FormData();
		fd_simBas.top = new FormAttachment(0,0);
		fd_simBas.left = new FormAttachment(0,0);
		fd_simBas.right = new FormAttachment(100,0);
		fd_simBas.bottom = new FormAttachment(100,0);
		simBas.setLayoutData(fd_simBas);
		simSup = new SimpleComposite(tab, SWT.NONE);
		simSup.setBackground(Config.getTheme().getBgBase());
		FormData fd_simSup = new FormData();
		fd_simSup.top = new FormAttachment(0,0);
		fd_simSup.left = new FormAttachment(0,0);
		fd_simSup.right = new FormAttachment(100,0);
		fd_simSup.bottom = new FormAttachment(100,0);
		simSup.setLayoutData(fd_simSup);
		// Hidden until the supplement tab is chosen and its creation confirmed or its stored row
		// loaded.
		simSup.setVisible(false);
		// The bind and delay spinners are disabled on every supplement and index composite, so
		// only the basic unit's values can be edited there.
		simSup.spBind.setEnabled(false);
		simSup.spDelay.setEnabled(false);
		simInd = new SimpleComposite(tab, SWT.NONE);
		simInd.setBackground(Config.getTheme().getBgBase());
		FormData fd_simInd = new FormData();
		fd_simInd.top = new FormAttachment(0,0);
		fd_simInd.left = new FormAttachment(0,0);
		fd_simInd.right = new FormAttachment(100,0);
		fd_simInd.bottom = new FormAttachment(100,0);
		simInd.setLayoutData(fd_simInd);
		simInd.setVisible(false);
		simInd.spBind.setEnabled(false);
		simInd.spDelay.setEnabled(false);
		// 1.1.2 In Advanced mode, combine layout and control into advanced object.
		advBas = new AdvancedComposite(tab, SWT.NONE);
		advBas.setBackground(Config.getTheme().getBgBase());
		FormData fd_advBas = new FormData();
		fd_advBas.top = new FormAttachment(0,0);
		fd_advBas.left = new FormAttachment(0,0);
		fd_advBas.right = new FormAttachment(100,0);
		fd_advBas.bottom = new FormAttachment(100,0);
		advBas.setLayoutData(fd_advBas);
		// Advanced composites start hidden; the dialog always opens in simple mode unless a loaded
		// record's pattern_view is 'a'.
		advBas.setVisible(false);
		advSup = new AdvancedComposite(tab, SWT.NONE);
		advSup.setBackground(Config.getTheme().getBgBase());
		FormData fd_advSup = new FormData();
		fd_advSup.top = new FormAttachment(0,0);
		fd_advSup.left = new FormAttachment(0,0);
		fd_advSup.right = new FormAttachment(100,0);
		fd_advSup.bottom = new FormAttachment(100,0);
		advSup.setLayoutData(fd_advSup);
		advSup.setVisible(false);
		// Same restriction as on the simple supplement composite: bind and delay stay read-only
		// for the supplement unit.
		advSup.spBind.setEnabled(false);
		advSup.spDelay.setEnabled(false);
		advInd = new AdvancedComposite(tab, SWT.NONE);
		advInd.setBackground(Config.getTheme().getBgBase());
		FormData fd_advInd = new FormData();
		fd_advInd.top = new FormAttachment(0,0);
		fd_advInd.left = new FormAttachment(0,0);
		fd_advInd.right = new FormAttachment(100,0);
		fd_advInd.bottom = new FormAttachment(100,0);
		advInd.setLayoutData(fd_advInd);
		advInd.setVisible(false);
		advInd.spBind.setEnabled(false);
		advInd.spDelay.setEnabled(false);
		// A tab folder passes input only to the controls of its items (GTK), so each tab's shown
		// composite is made its item's control (see changeMode).
		tabBas.setControl(simBas);
		
		// 2. Create buttons for copy, mode change, OK and cancel.
		btCopy = new Button(com_2, SWT.NONE);
		// Copy sits at the right under the tab folder, and the Basic and Advanced buttons share
		// one spot to its left.
		btCopy.setFont(Config.getTheme().getFontBold());
		FormData fd_btCopy = new FormData();
		fd_btCopy.top = new FormAttachment(tab, 10);
		fd_btCopy.right = new FormAttachment(100,-20);
		fd_btCopy.width = 100;
		btCopy.setLayoutData(fd_btCopy);
		btCopy.setText("Co&py");
		
		// Basic and Advanced occupy the same place; changeMode shows exactly one of them, Basic
		// while the advanced view is on and Advanced while the simple view is on.
		btBas = new Button(com_2, SWT.NONE);
		btBas.setFont(Config.getTheme().getFontBold());
		FormData fd_btBas = new FormData();
		fd_btBas.top = new FormAttachment(tab, 10);
		fd_btBas.right = new FormAttachment(btCopy, -20, SWT.LEFT);
		fd_btBas.width = 100;
		btBas.setLayoutData(fd_btBas);
		btBas.setText("&Basic");
		// Hidden at start because the simple view is shown first.
		btBas.setVisible(false);
		
		btAdv = new Button(com_2, SWT.NONE);
		btAdv.setFont(Config.getTheme().getFontBold());
		FormData fd_btAdv = new FormData();
		fd_btAdv.top = new FormAttachment(tab, 10);
		fd_btAdv.right = new FormAttachment(btCopy, -20, SWT.LEFT);
		fd_btAdv.width = 100;
		btAdv.setLayoutData(fd_btAdv);
		btAdv.setText("Ad&vanced");
		
		// In edit mode the composite receives the orderRec list, which loadCheckInRecord fills
		// after this point; a new check-in starts with no orders.
		if (isEditMode) {
			order = new OrderRecComposite(com_2, this.bibID, orderRec, SWT.NONE);
		} else {
			order = new OrderRecComposite(com_2, this.bibID, SWT.NONE);
		}
		order.setBackground(Config.getTheme().getBgBase());
		FormData fd_Order = new FormData();
		// The order section hangs below the Basic button row, so it moves with the button row when
		// the tab folder's height changes.
		fd_Order.top = new FormAttachment(btBas, 5);
		fd_Order.left = new FormAttachment(0,10);
		fd_Order.right = new FormAttachment(100,-10);
		order.setLayoutData(fd_Order);
		
		final Button btOk = new Button(com_2, SWT.NONE);
		btOk.setFont(Config.getTheme().getFontBold());
		btOk.setBackground(Config.getTheme().getBgBase());
		FormData fd_btOk = new FormData();
		fd_btOk.bottom = new FormAttachment(100,-10);
		// OK and Cancel are pinned to the bottom right of com_2, so their place depends on com_2's
		// explicit size.
		fd_btOk.right = new FormAttachment(100,-140);
		fd_btOk.width = 100;
		btOk.setLayoutData(fd_btOk);
		btOk.setText("&OK");
		
		Button btCancel = new Button(com_2, SWT.NONE);
		btCancel.setFont(Config.getTheme().getFontBold());
		btCancel.setBackground(Config.getTheme().getBgBase());
		FormData fd_btCancel = new FormData();
		fd_btCancel.bottom = new FormAttachment(100,-10);
		fd_btCancel.right = new FormAttachment(100,-20);
		fd_btCancel.width = 100;
		btCancel.setLayoutData(fd_btCancel);
		btCancel.setText("&Cancel");
		
		// In edit mode the content size comes from changeMode, called during loading; a new
		// check-in gets the simple-mode size directly.
		if (isEditMode) {
			// set pattern and order data into controls
			loadCheckInRecord(checkinID);
		} else {
			com_2.setSize(560, 740);
		}
		// Set after com_2 has its size, since the scrolled area shows its content at the content's
		// own size.
		scroll.setContent(com_2);
		
		/**
		 * Put logic in shell listener, unlock the record when the dialog closes.
		 */
		shell.addShellListener(new ShellListener() {
			
			@Override
			public void shellIconified(ShellEvent event) {
				
			}
			
			@Override
			public void shellDeiconified(ShellEvent event) {
				
			}
			
			@Override
			public void shellDeactivated(ShellEvent event) {
				
			}
			
			@Override
			public void shellClosed(ShellEvent event) {
				// Runs whenever the shell closes, including the shell.close calls made by OK and
				// Cancel. In edit mode it releases the check-in lock of type 'c' if one is held
				// and prints the result. A new check-in never takes this branch.
				boolean ret;
				if (isEditMode) {
					if (RecordLockOperator.isRecordLock(checkinID, 'c')) {	
						ret = RecordLockOperator.unlockRecord(checkinID, 'c');
						System.out.println("Unlock checkin " + checkinID + " : " + ret);
					}
				}
			}
			
			@Override
			public void shellActivated(ShellEvent event) {
				
			}
		});
		
		// Listener for tab selection, for showing the composite of the selected unit type.
		tab.addSelectionListener(new SelectionAdapter() {
			
			// All six composites are hidden first, so only the composite chosen by changeMode for
			// the new tab ends up visible. If the user declines to create a supplement or index,
			// that tab stays empty, its noSup or noInd flag stays true and save ignores it.
			public void widgetSelected(SelectionEvent e) {
				
				comInvisible();
				
				// Set visible composite for control mode for basic tab.
				if (tab.getSelectionIndex() == 0) {
					// The basic unit always exists, so its tab never asks for confirmation and
					// just reapplies the stored simple or advanced choice.
					changeMode(isBasAdv, tab.getSelectionIndex());
				}
				// Set visible composite for control mode for supplement tab.
				else if (tab.getSelectionIndex() == 1) {
					// Asking happens only while no supplement exists; after a yes the flag changes
					// and later selections go straight to the composite.
					if (noSup) {
						// Ask for create new supplement.
						if (Messenger.ask(shell, "Confirm", messages.getString("Messenger.Create")) == SWT.YES) {
							newSup = true;
							noSup = false;
							changeMode(isSupAdv, tab.getSelectionIndex());
						}
					} 
					// This is edit existing supplement.
					else {
						changeMode(isSupAdv, tab.getSelectionIndex());
					}
				}
				// Set visible composite for control mode for index tab.
				else if (tab.getSelectionIndex() == 2) {
					// Ask for create new index.
					if (noInd) {
						if (Messenger.ask(shell, "Confirm", messages.getString("Messenger.Create")) == SWT.YES) {
							newInd = true;
							noInd = false;
							changeMode(isIndAdv, tab.getSelectionIndex());
						}
					} 
					// This is edit existing index.
					else {
						changeMode(isIndAdv, tab.getSelectionIndex());
					}
				}
			}
		});
		
		btOk.addSelectionListener(new SelectionAdapter() {
			
			// Only IllegalStateException is caught here; any other runtime exception from save
			// leaves the dialog without a rollback call.
			public void widgetSelected(SelectionEvent e) {
				// A failed link number or holdtag order lookup stops the save: what it wrote so far
				// is rolled back and the dialog stays open.
				try {
					save();
				} catch (IllegalStateException ex) {
					DbConfig.getInstance().rollback();
					Messenger.error(shell, "Error", "The check in could not be saved.");
				}
			}
			
			// Runs in four steps: it validates the first caption of every active unit, fetches the
			// next link numbers, builds a CheckInRecord and IssuePattern per unit, then writes
			// everything and commits once. Any validation failure returns before a database call.
			private void save() {
				
				// Check input data.
				if (isBasAdv) {
					// The first caption is required: advanced mode checks eCap1 and simple mode
					// checks txEnum1; an empty field shows the Messenger.Insert text and keeps the
					// dialog open.
					if (advBas.eCap1.getText().equals("")) {
						Messenger.error(shell, "Invalid Data!", 
								messages.getString("Messenger.Insert"));
						return;
					}
				} else {
					if (simBas.txEnum1.getText().equals("")) {
						Messenger.error(shell, "Invalid Data!", 
								messages.getString("Messenger.Insert"));
						return;
					}
				}
				// The supplement and index units are checked only when they exist or were just
				// created, matching the noSup and noInd guards on the writes below.
				if (!noSup) {
					if (isSupAdv) {
						if (advSup.eCap1.getText().equals("")) {
							Messenger.error(shell, "Invalid Data!", 
									messages.getString("Messenger.Insert"));
							return;
						}
					} else {
						if (simSup.txEnum1.getText().equals("")) {
							Messenger.error(shell, "Invalid Data!", 
									messages.getString("Messenger.Insert"));
							return;
						}
					}
				}
				if (!noInd) {
					if (isIndAdv) {
						if (advInd.eCap1.getText().equals("")) {
							Messenger.error(shell, "Invalid Data!", 
									messages.getString("Messenger.Insert"));
							return;
						}
					} else {
						if (simInd.txEnum1.getText().equals("")) {
							Messenger.error(shell, "Invalid Data!", 
									messages.getString("Messenger.Insert"));
							return;
						}
					}
				}
				
				// The supplement and index records stay null when their unit is absent; every
				// later use is guarded by the same noSup or noInd check.
				CheckInRecord chkInBas, chkInSup = null, chkInInd = null;
				
				// Get sf(8) for each type for this session.
				int sf8Bas = SaveCreateCheckIn.getNextSF8(holdID, 'b');
				int sf8Sup = SaveCreateCheckIn.getNextSF8(holdID, 's');
				int sf8Ind = SaveCreateCheckIn.getNextSF8(holdID, 'i');
				
				// Check advanced composite or simple composite for get information to check in object.
				if (isBasAdv) {
					// Get information add to check in object.
					IssuePattern isBas = SaveCreateCheckIn.getPatternFromAdvanced(advBas);
					// A new check-in tags its pattern with the fresh sf(8) and starts with status
					// 'a'.
					if (!isEditMode) {
						isBas.setTagID(sf8Bas);
						chkInBas = SaveCreateCheckIn.getCheckinFromAdvanced(advBas, isBas, 'b');
						chkInBas.setStatus('a');
					} else {
						// An edited unit keeps its stored link unless it is the temporary one.
						// Example with stored link 3, permanent link 7 and next number 5: mode 1
						// tags the pattern 5, mode 2 tags it 7, and any other mode leaves it at 3.
						isBas.setTagID(link_sf8Bas);
						if (tempBas) {
							if (mode == 1) {
								isBas.setTagID(sf8Bas);
							} if (mode == 2) {
								isBas.setTagID(perm_sf8Bas);
							}
						}
						chkInBas = SaveCreateCheckIn.getCheckinFromAdvanced(advBas, isBas, 'b');
						// The status is carried over from the loaded basic record, so editing
						// never resets it to 'a'.
						chkInBas.setStatus(checkinBas.getStatus());
					}
				}
				else {
					// Get information add to check in object.
					IssuePattern isBas = SaveCreateCheckIn.getPatternFromBasic(simBas);
					// The simple branch mirrors the advanced branch; only the source composite and
					// the pattern and record builders differ.
					if (!isEditMode) {
						isBas.setTagID(sf8Bas);
						chkInBas = SaveCreateCheckIn.getCheckinFromBasic(simBas, isBas, 'b');
						chkInBas.setStatus('a');
					} else {
						isBas.setTagID(link_sf8Bas);
						if (tempBas) {
							if (mode == 1) {
								isBas.setTagID(sf8Bas);
							} if (mode == 2) {
								isBas.setTagID(perm_sf8Bas);
							}
						}
						chkInBas = SaveCreateCheckIn.getCheckinFromBasic(simBas, isBas, 'b');
						chkInBas.setStatus(checkinBas.getStatus());
					}
				}
				// Bib, holding and branch come from the dialog's own fields for every unit, not
				// from the composites.
				chkInBas.setBibid(bibID);
				chkInBas.setHoldid(holdID);
				chkInBas.setBranchid(branch);
				
				if (!noSup) {
					if (isSupAdv) {
						// Get information add to check in object.
						IssuePattern isSup = SaveCreateCheckIn.getPatternFromAdvanced(advSup);
						if (!isEditMode) {
							isSup.setTagID(sf8Sup);
							chkInSup = SaveCreateCheckIn.getCheckinFromAdvanced(advSup, isSup, 's');
							chkInSup.setStatus('a');
						} else {
							isSup.setTagID(link_sf8Sup);
							if (tempSup) {
								if (mode == 1) {
									isSup.setTagID(sf8Sup);
								} if (mode == 2) {
									isSup.setTagID(perm_sf8Sup);
								}
							}
							// A supplement created during this edit always takes the fresh sf(8),
							// even when it is the temporary unit.
							if (newSup) {
								isSup.setTagID(sf8Sup);
							}
							chkInSup = SaveCreateCheckIn.getCheckinFromAdvanced(advSup, isSup, 's');
							// The status comes from the basic record, not from the stored
							// supplement row.
							chkInSup.setStatus(checkinBas.getStatus());
						}
					} else {
						// Get information add to check in object.
						IssuePattern isSup = SaveCreateCheckIn.getPatternFromBasic(simSup);
						if (!isEditMode) {
							isSup.setTagID(sf8Sup);
							chkInSup = SaveCreateCheckIn.getCheckinFromBasic(simSup, isSup, 's');
							chkInSup.setStatus('a');
						} else {
							isSup.setTagID(link_sf8Sup);
							if (tempSup) {
								if (mode == 1) {
									isSup.setTagID(sf8Sup);
								} if (mode == 2) {
									isSup.setTagID(perm_sf8Sup);
								}
							}
							if (newSup) {
								isSup.setTagID(sf8Sup);
							}
							// Same link choice as the advanced supplement branch, with the record
							// read from the simple composite.
							chkInSup = SaveCreateCheckIn.getCheckinFromBasic(simSup, isSup, 's');
							chkInSup.setStatus(checkinBas.getStatus());
						}
					}
					chkInSup.setBibid(bibID);
					chkInSup.setHoldid(holdID);
					chkInSup.setBranchid(branch);
				}
				
				if (!noInd) {
					if (isIndAdv) {
						// Get information add to check in object.
						IssuePattern isInd = SaveCreateCheckIn.getPatternFromAdvanced(advInd);
						if (!isEditMode) {
							isInd.setTagID(sf8Ind);
							chkInInd = SaveCreateCheckIn.getCheckinFromAdvanced(advInd, isInd, 'i');
							chkInInd.setStatus('a');
						} else {
							isInd.setTagID(link_sf8Ind);
							if (tempInd) {
								if (mode == 1) {
									isInd.setTagID(sf8Ind);
								} if (mode == 2) {
									isInd.setTagID(perm_sf8Ind);
								}
							}
							// As for the supplement, an index created during the edit always uses
							// the fresh sf(8).
							if (newInd) {
								isInd.setTagID(sf8Ind);
							}
							chkInInd = SaveCreateCheckIn.getCheckinFromAdvanced(advInd, isInd, 'i');
							// The index also inherits the basic unit's status.
							chkInInd.setStatus(checkinBas.getStatus());
						}
					} else {
						// Get information add to check in object.
						IssuePattern isInd = SaveCreateCheckIn.getPatternFromBasic(simInd);
						if (!isEditMode) {
							isInd.setTagID(sf8Ind);
							chkInInd = SaveCreateCheckIn.getCheckinFromBasic(simInd, isInd, 'i');
							chkInInd.setStatus('a');
						} else {
							isInd.setTagID(link_sf8Ind);
							if (tempInd) {
								if (mode == 1) {
									isInd.setTagID(sf8Ind);
								} if (mode == 2) {
									isInd.setTagID(perm_sf8Ind);
								}
							}
							if (newInd) {
								isInd.setTagID(sf8Ind);
							}
							chkInInd = SaveCreateCheckIn.getCheckinFromBasic(simInd, isInd, 'i');
							chkInInd.setStatus(checkinBas.getStatus());
						}
					}
					chkInInd.setBibid(bibID);
					chkInInd.setHoldid(holdID);
					chkInInd.setBranchid(branch);
				}
				
				// This list includes CHKINID, so supplement and index rows are written with an id
				// already set on the record; the basic row of a new check-in is inserted with
				// chkinCol, without CHKINID, and its getChkinid() is read right after for the
				// other rows.
				String newChkinCol = "CHKINID,UNIT_TYPE,BIBID,HOLDID,BRANCHID,CLAIMRULEID,"
						+ "CREATED,STATUS,ISSUE_BIND,BIND_DELAY,MARC_85X,LINK_SF8,PERM_LINK_SF8,"
						+ "SHIFTDAY,PUBLIC,UPDATE_HOLDINGS,PATTERN_VIEW,COMBINEOPTION";
				String chkinCol = "UNIT_TYPE,BIBID,HOLDID,BRANCHID,CLAIMRULEID,"
						+ "CREATED,STATUS,ISSUE_BIND,BIND_DELAY,MARC_85X,LINK_SF8,PERM_LINK_SF8,"
						+ "SHIFTDAY,PUBLIC,UPDATE_HOLDINGS,PATTERN_VIEW,COMBINEOPTION";
				// Column lists for the check-in order and holding tag inserts and updates;
				// ModelDbConnector takes them as strings.
				String chkorderCol = "CHKINID,ORDERID,HANDLINGCODE,PERM_SHELF,TEMP_SHELF,START_DATE,END_DATE,NUM_ISSUE,NUM_COPY";
				String holdTagCol = "HOLDID,TAG,ORDER,POSITION,IND1,IND2,DATA";
				
				// One shared DbParam carries every statement of this save, so the commit or
				// rollback at the end covers all of them.
				DbParam db = DbConfig.getInstance();
				
				// Create path: every active unit gets its fresh sf(8) as link and -1 as permanent
				// link, a CHECKIN row and a HOLDTAG row.
				if(!isEditMode) {
					//--------- Basic
					chkInBas.setLink_sf8(sf8Bas);
					chkInBas.setPerm_link_sf8(-1);
					// false is passed as the edit flag, the same value the edit path passes for
					// units created during the edit.
					HoldTagRecord holdBas = SaveCreateCheckIn.getHoldTag(chkInBas, isEditMode);
					ModelDbConnector.insertCHECKIN(chkInBas, chkinCol, db);
					ModelDbConnector.insertHOLDTAG(holdBas, holdTagCol, db);
					//--------- Supplement
					if (!noSup) {
						// Supplement and index rows reuse the basic row's check-in id, which is
						// what ties the three units together.
						chkInSup.setChkinid(chkInBas.getChkinid());
						chkInSup.setLink_sf8(sf8Sup);
						chkInSup.setPerm_link_sf8(-1);
						HoldTagRecord holdSup = SaveCreateCheckIn.getHoldTag(chkInSup, isEditMode);
						ModelDbConnector.insertCHECKIN(chkInSup, newChkinCol, db);
						ModelDbConnector.insertHOLDTAG(holdSup, holdTagCol, db);
					}
					//--------- Index
					if (!noInd) {
						chkInInd.setChkinid(chkInBas.getChkinid());
						chkInInd.setLink_sf8(sf8Ind);
						chkInInd.setPerm_link_sf8(-1);
						HoldTagRecord holdInd = SaveCreateCheckIn.getHoldTag(chkInInd, isEditMode);
						ModelDbConnector.insertCHECKIN(chkInInd, newChkinCol, db);
						ModelDbConnector.insertHOLDTAG(holdInd, holdTagCol, db);
					}
					// Each order shown in the order composite is stamped with the new check-in id
					// and inserted.
					for (int i=0; i<order.getOrder().size(); i++) {
						order.getOrder().get(i).setChkinid(chkInBas.getChkinid());
						ModelDbConnector.insertCHECKINORDER(order.getOrder().get(i), chkorderCol, db);
					}
				} else {
					//--------- Basic
					chkInBas.setChkinid(checkinID);
					chkInBas.setLink_sf8(link_sf8Bas);
					chkInBas.setPerm_link_sf8(perm_sf8Bas);
					HoldTagRecord holdBas = SaveCreateCheckIn.getHoldTag(chkInBas, isEditMode);
					
					if (tempBas) {
						if (mode == 1) {
							// Mode 1 keeps the existing tag row and inserts another at the next
							// free order for this holding and tag. The check-in then links to the
							// fresh number and remembers the previous link as permanent: with link
							// 3 and next 5, the link becomes 5 and the permanent link 3.
							holdBas.setOrder(SaveCreateCheckIn.getNextOrder(holdBas.getHoldid(), holdBas.getTag()));
							chkInBas.setLink_sf8(sf8Bas);
							chkInBas.setPerm_link_sf8(link_sf8Bas);
							ModelDbConnector.insertHOLDTAG(holdBas, holdTagCol, db);
						} else if (mode == 2) {
							// Mode 2 goes back to the permanent pattern. The link becomes the
							// permanent number and the permanent link -1, and the tag row found
							// for that number is updated at its own order. The first four
							// characters of the new tag data are replaced by the permanent number.
							chkInBas.setLink_sf8(perm_sf8Bas);
							chkInBas.setPerm_link_sf8(-1);
							MarcTagDb mrc = SaveCreateCheckIn.findPattern(perm_sf8Bas, holdBas.getHoldid(), holdBas.getTag());
							holdBas.setOrder(mrc.getOrder());
							holdBas.setData(holdBas.getData().replaceFirst("....", String.valueOf(perm_sf8Bas)));
							ModelDbConnector.updateHOLDTAG(holdBas, holdTagCol, db);
						}
					} else {
						// Without a temporary change, the holding tag row is updated in place.
						ModelDbConnector.updateHOLDTAG(holdBas, holdTagCol, db);
					}
					
					// The CHECKIN row is updated only after the branch above has settled both link
					// numbers.
					ModelDbConnector.updateCHECKIN(chkInBas, chkinCol, db);
					//--------- Supplement
					if (!noSup) {
						// In edit mode a new supplement or index starts with the fresh sf(8) and -1,
						// and an existing one keeps its stored links; the temporary branches below
						// override these.
						chkInSup.setChkinid(checkinID);
						chkInSup.setLink_sf8(newSup ? sf8Sup : link_sf8Sup);
						chkInSup.setPerm_link_sf8(newSup ? -1 : perm_sf8Sup);
						// A supplement added during an edit is inserted under the existing
						// check-in id, with CHKINID in the column list; !newSup is false here, as
						// on the create path.
						if (newSup) {
							HoldTagRecord holdSup = SaveCreateCheckIn.getHoldTag(chkInSup, !newSup);
							ModelDbConnector.insertCHECKIN(chkInSup, newChkinCol, db);
							ModelDbConnector.insertHOLDTAG(holdSup, holdTagCol, db);
						} else {
							// An existing supplement passes true as the edit flag and follows the
							// same temporary-mode rules as the basic unit.
							HoldTagRecord holdSup = SaveCreateCheckIn.getHoldTag(chkInSup, !newSup);
							
							if (tempSup) {
								if (mode == 1) {
									holdSup.setOrder(SaveCreateCheckIn.getNextOrder(holdSup.getHoldid(), holdSup.getTag()));
									chkInSup.setLink_sf8(sf8Sup);
									chkInSup.setPerm_link_sf8(link_sf8Sup);
									ModelDbConnector.insertHOLDTAG(holdSup, holdTagCol, db);
								} else if (mode == 2) {
									chkInSup.setLink_sf8(perm_sf8Sup);
									chkInSup.setPerm_link_sf8(-1);
									MarcTagDb mrc = SaveCreateCheckIn.findPattern(perm_sf8Sup, holdSup.getHoldid(), holdSup.getTag());
									holdSup.setOrder(mrc.getOrder());
									holdSup.setData(holdSup.getData().replaceFirst("....", String.valueOf(perm_sf8Sup)));
									ModelDbConnector.updateHOLDTAG(holdSup, holdTagCol, db);
								}
							} else {
								ModelDbConnector.updateHOLDTAG(holdSup, holdTagCol, db);
							}
							
							ModelDbConnector.updateCHECKIN(chkInSup, chkinCol, db);
						}
					}
					//--------- Index
					if (!noInd) {
						chkInInd.setChkinid(checkinID);
						chkInInd.setLink_sf8(newInd ? sf8Ind : link_sf8Ind);
						chkInInd.setPerm_link_sf8(newInd ? -1 : perm_sf8Ind);
						// The index handling mirrors the supplement handling, with its own flags
						// and link numbers.
						if (newInd) {
							HoldTagRecord holdInd = SaveCreateCheckIn.getHoldTag(chkInInd, !newInd);
							ModelDbConnector.insertCHECKIN(chkInInd, newChkinCol, db);
							ModelDbConnector.insertHOLDTAG(holdInd, holdTagCol, db);
						} else {
							HoldTagRecord holdInd = SaveCreateCheckIn.getHoldTag(chkInInd, !newInd);
							
							if (tempInd) {
								if (mode == 1) {
									holdInd.setOrder(SaveCreateCheckIn.getNextOrder(holdInd.getHoldid(), holdInd.getTag()));
									chkInInd.setLink_sf8(sf8Ind);
									chkInInd.setPerm_link_sf8(link_sf8Ind);
									ModelDbConnector.insertHOLDTAG(holdInd, holdTagCol, db);
								} else if (mode == 2) {
									chkInInd.setLink_sf8(perm_sf8Ind);
									chkInInd.setPerm_link_sf8(-1);
									MarcTagDb mrc = SaveCreateCheckIn.findPattern(perm_sf8Ind, holdInd.getHoldid(), holdInd.getTag());
									holdInd.setOrder(mrc.getOrder());
									holdInd.setData(holdInd.getData().replaceFirst("....", String.valueOf(perm_sf8Ind)));
									ModelDbConnector.updateHOLDTAG(holdInd, holdTagCol, db);
								}
							} else {
								ModelDbConnector.updateHOLDTAG(holdInd, holdTagCol, db);
							}
							
							ModelDbConnector.updateCHECKIN(chkInInd, chkinCol, db);
						}
					}
					//--------- Order
					if (!orderCheck.equals(order.getOrder())) {
						
						try {
							String sql = "DELETE FROM " + Config.getSchema() + ".CHECKINORDER " 
							+ "WHERE CHKINID = " + checkinID;
							db.updateRecord(sql);
							
							for (int i=0; i<order.getOrder().size(); i++) {
								order.getOrder().get(i).setChkinid(checkinID);
								ModelDbConnector.insertCHECKINORDER(order.getOrder().get(i), chkorderCol, db);
							}
						} catch (SQLException ex) {
							Logger.getLogger(CreateCheckInDialog.class)
							.error("Error in save checkin process.", ex);
							Messenger.error(shell, "Error", "The order records could not be saved.");
						}
					}
				}
				
				// Nothing above commits, so this single commit finalizes every insert, update and
				// delete of the save. A commit failure is logged, rolled back and reported, and the
				// dialog stays open without setting result 0.
				try {
					db.commit();
				} catch (SQLException ex) {
					Logger.getLogger(CreateCheckInDialog.class)
					.error("Error in save checkin process.", ex);
					db.rollback();
					Messenger.error(shell, "Error", "The check in could not be saved.");
					return;
				}
				// result becomes 0 only here; shell.close also fires shellClosed, which releases
				// the edit lock.
				result = 0;
				shell.close();
			}
		});
		
		btCancel.addSelectionListener(new SelectionAdapter() {
			
			// Nothing is written before OK, so Cancel only records -1 and closes, which also
			// releases the lock in edit mode.
			public void widgetSelected(SelectionEvent e) {
				result = -1;
				shell.close();
			}
		});
		
		btCopy.addSelectionListener(new SelectionAdapter() {
			
			// The search dialog returns a check-in id and unit type. When that record exists, both
			// composites of the selected tab are cleared and the stored pattern is loaded into the
			// one matching its view. This does not change noSup or noInd, so a copy into a
			// supplement or index tab that was never created is not saved.
			public void widgetSelected(SelectionEvent e) {
				
				CopySearchDialog search = new CopySearchDialog(shell, 
						messages.getString("Search"), "Se&lect", 'c');
				int id = search.open();
				char unit = search.getUnitType();
				
				CheckInRecord rec =  ModelDbConnector.retrieveCheckIn(id, unit);
				if (rec != null) {
					if (tab.getSelectionIndex() == 0) {
						advBas.clearInfo();
						simBas.clearInfo();
						// loadCopyCheckIn returns true only for an advanced pattern, and that
						// result becomes this tab's mode flag before changeMode shows it.
						isBasAdv = loadCopyCheckIn(id, unit, simBas, advBas);
						changeMode(isBasAdv, tab.getSelectionIndex());
					}
					else if (tab.getSelectionIndex() == 1) {
						simSup.clearInfo();
						advSup.clearInfo();
						isSupAdv = loadCopyCheckIn(id, unit, simSup, advSup);
						changeMode(isSupAdv, tab.getSelectionIndex());
					}
					else if (tab.getSelectionIndex() == 2) {
						simInd.clearInfo();
						advInd.clearInfo();
						isIndAdv = loadCopyCheckIn(id, unit, simInd, advInd);
						changeMode(isIndAdv, tab.getSelectionIndex());
					}
				}
			}
		});
		
		btBas.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// After confirmation, both composites of the selected tab are cleared, so anything
				// typed in either view is lost before the tab switches to the simple view.
				if (Messenger.ask(shell, "Confirm", messages.getString("Messenger.Basic")) == SWT.YES) {
					if (tab.getSelectionIndex() == 0) {
						simBas.clearInfo();
						advBas.clearInfo();
						isBasAdv = false;
					} else if (tab.getSelectionIndex() == 1) {
						simSup.clearInfo();
						advSup.clearInfo();
						isSupAdv = false;
					} else if (tab.getSelectionIndex() == 2) {
						simInd.clearInfo();
						advInd.clearInfo();
						isIndAdv = false;
					}
					
					changeMode(false, tab.getSelectionIndex());
				}
			}
		});
		
		btAdv.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// The Advanced switch clears both composites of the selected tab in the same way,
				// then shows the advanced view.
				if (Messenger.ask(shell, "Confirm", messages.getString("Messenger.Advanced")) == SWT.YES) {
					if (tab.getSelectionIndex() == 0) {
						simBas.clearInfo();
						advBas.clearInfo();
						isBasAdv = true;
					} else if (tab.getSelectionIndex() == 1) {
						simSup.clearInfo();
						advSup.clearInfo();
						isSupAdv = true;
					} else if (tab.getSelectionIndex() == 2) {
						simInd.clearInfo();
						advInd.clearInfo();
						isIndAdv = true;
					}
					
					changeMode(true, tab.getSelectionIndex());
				}
			}
		});
		
	}
	
	/**
	 * Change to invisible state all composite.
	 */
	private void comInvisible() {
		// Used by the tab listener before the new tab's composite is shown, so no composite of
		// another tab stays visible.
		simBas.setVisible(false);
		simSup.setVisible(false);
		simInd.setVisible(false);
		advBas.setVisible(false);
		advSup.setVisible(false);
		advInd.setVisible(false);
	}
	
	/**
	 * Change visible state all composite.
	 * @param isAdvMode <b>true</b> to show the advanced composite
	 * @param mode tab index of the unit type
	 */
	private void changeMode(boolean isAdvMode, int mode) {
		
		// Exactly one of the two mode buttons is visible: Basic in advanced mode, to switch back,
		// and Advanced in simple mode.
		btBas.setVisible(isAdvMode);
		btAdv.setVisible(!isAdvMode);
		// The advanced view widens the shell to 1000 and the content to 1100 pixels; the simple
		// view returns to 600 and 560.
		if (isAdvMode) {
			fd_tab.bottom = new FormAttachment(0,510);
			shell.setSize(1000,740);
			com_2.setSize(1100, 740);
		} else {
			fd_tab.bottom = new FormAttachment(0,510);
			shell.setSize(600,740);
			com_2.setSize(560, 740);
		}
		
		// The tab index picks the composite that becomes the item's control. Example: isAdvMode
		// true and mode 1 make advSup the control of the supplement tab. mode has to be 0, 1 or 2
		// to index this array.
		Composite[] shown = {isAdvMode ? advBas : simBas, isAdvMode ? advSup : simSup, isAdvMode ? advInd : simInd};
		((TabFolder) simBas.getParent()).getItem(mode).setControl(shown[mode]);
		// Only the two composites of the given tab change visibility; the other tabs' composites
		// are left as they are.
		if (mode == 0) {
			simBas.setVisible(!isAdvMode);
			advBas.setVisible(isAdvMode);
		} else if (mode == 1) {
			simSup.setVisible(!isAdvMode);
			advSup.setVisible(isAdvMode);
		} else if (mode == 2) {
			simInd.setVisible(!isAdvMode);
			advInd.setVisible(isAdvMode);
		}
		
	}
	
	/**
	 * Load check in records and their orders into the controls.
	 * @param checkinID
	 */
	private void loadCheckInRecord(int checkinID) {
		
		// Load CheckIn data.
		checkinBas = ModelDbConnector.retrieveCheckIn(checkinID, 'b');
		// When no basic row exists, nothing is loaded and changeMode is not called, and the orders
		// are still loaded below.
		if (checkinBas != null) {
			// The pattern stored under the permanent link and the unit's 85x tag is looked up for
			// every loaded unit, but it is used only when this is the temporary unit in mode 2.
			MarcTagDb patBas = SaveCreateCheckIn.findPattern(checkinBas.getPerm_link_sf8(), checkinBas.getHoldid(), SerialUtility.getTag85xByUnitType(checkinBas.getUnit_type()));
			// pattern_view 'a' loads the advanced composite and 'b' the simple one; any other
			// value loads neither and leaves the unit in simple mode.
			if (checkinBas.getPattern_view() == 'a') {
				isBasAdv = true;
				if (tempBas && mode == 2) {
					// Every '|' in the tag data becomes '$' before parsing, so for example "|a"
					// turns into "$a", the form that the stored marc_85x text is parsed from.
					loadAdvInfo(advBas, checkinBas, IssuePattern.parseIssuePatternFromString(patBas.getDataWithSubfield().replaceAll("\\|", "\\$")));
				} else {
					loadAdvInfo(advBas, checkinBas, IssuePattern.parseIssuePatternFromString(checkinBas.getMarc_85x()));
				}
			} else if (checkinBas.getPattern_view() == 'b') {
				isBasAdv = false;
				if (tempBas && mode == 2) {
					loadSimInfo(simBas, checkinBas, IssuePattern.parseIssuePatternFromString(patBas.getDataWithSubfield().replaceAll("\\|", "\\$")));
				} else {
					loadSimInfo(simBas, checkinBas, IssuePattern.parseIssuePatternFromString(checkinBas.getMarc_85x()));
				}
			}
			// Shows the basic unit in its stored mode and sizes the dialog for it; the supplement
			// and index composites are filled but stay hidden until their tab is selected.
			changeMode(isBasAdv, 0);
			checkinSup = ModelDbConnector.retrieveCheckIn(checkinID, 's');
			if (checkinSup != null) {
				MarcTagDb patSup = SaveCreateCheckIn.findPattern(checkinSup.getPerm_link_sf8(), checkinSup.getHoldid(), SerialUtility.getTag85xByUnitType(checkinSup.getUnit_type()));
				// With a stored supplement row, selecting the tab no longer asks to create one,
				// and save validates and updates this unit.
				noSup = false;
				if (checkinSup.getPattern_view() == 'a') {
					isSupAdv = true;
					if (tempSup && mode == 2) {
						loadAdvInfo(advSup, checkinSup, IssuePattern.parseIssuePatternFromString(patSup.getDataWithSubfield().replaceAll("\\|", "\\$")));
					} else {
						loadAdvInfo(advSup, checkinSup, IssuePattern.parseIssuePatternFromString(checkinSup.getMarc_85x()));
					}
				} else if (checkinSup.getPattern_view() == 'b') {
					isSupAdv = false;
					if (tempSup && mode == 2) {
						loadSimInfo(simSup, checkinSup, IssuePattern.parseIssuePatternFromString(patSup.getDataWithSubfield().replaceAll("\\|", "\\$")));
					} else {
						loadSimInfo(simSup, checkinSup, IssuePattern.parseIssuePatternFromString(checkinSup.getMarc_85x()));
					}
				}
			}
			checkinInd = ModelDbConnector.retrieveCheckIn(checkinID, 'i');
			if (checkinInd != null) {
				MarcTagDb patInd = SaveCreateCheckIn.findPattern(checkinInd.getPerm_link_sf8(), checkinInd.getHoldid(), SerialUtility.getTag85xByUnitType(checkinInd.getUnit_type()));
				// Like the supplement, a stored index row turns off the creation prompt and makes
				// save include the index.
				noInd = false;
				if (checkinInd.getPattern_view() == 'a') {
					isIndAdv = true;
					if (tempInd && mode == 2) {
						loadAdvInfo(advInd, checkinInd, IssuePattern.parseIssuePatternFromString(patInd.getDataWithSubfield().replaceAll("\\|", "\\$")));
					} else {
						loadAdvInfo(advInd, checkinInd, IssuePattern.parseIssuePatternFromString(checkinInd.getMarc_85x()));
					}
				} else if (checkinInd.getPattern_view() == 'b') {
					isIndAdv = false;
					if (tempInd && mode == 2) {
						loadSimInfo(simInd, checkinInd, IssuePattern.parseIssuePatternFromString(patInd.getDataWithSubfield().replaceAll("\\|", "\\$")));
					} else {
						loadSimInfo(simInd, checkinInd, IssuePattern.parseIssuePatternFromString(checkinInd.getMarc_85x()));
					}
				}
			}
		}
		
		// Load order data.
		List<Integer> orderList = new ArrayList<Integer>();
		// Collects the ids of the orders linked to this check-in; on SQLException the error is
		// logged and any ids read so far are still loaded.
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql;
		try {
			
			sql = "SELECT ORDERID FROM " + Config.getSchema() + ".CHECKINORDER " +
			"WHERE CHKINID = " + checkinID;
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				orderList.add(rs.getInt("ORDERID"));
			}

		} catch (SQLException e) {
			Logger.getLogger(CreateCheckInDialog.class)
				.error("Error in load checkin process.", e);
			
		} finally {
			// The statement is released in every case, including after an SQL error.
			db.releaseStatement(rs);
		}
		
		// Called even when no basic row was found, so orders still appear for that check-in id.
		loadOrderRecord(checkinID, orderList);
		
		
	}
	
	/**
	 * Reads the chosen record again and fills only the composite that matches its pattern_view,
	 * using the stored marc_85x. It returns true only for 'a'; a missing record or any other view
	 * loads nothing and returns false.
	 */
	private boolean loadCopyCheckIn(int id, char unit, SimpleComposite simCom, AdvancedComposite advCom) {
		
		boolean isAdv = false;
		CheckInRecord rec =  ModelDbConnector.retrieveCheckIn(id, unit);
		if (rec == null) {
			return false;
		}
		if (rec.getPattern_view() == 'a') {
			loadAdvInfo(advCom, rec, IssuePattern.parseIssuePatternFromString(rec.getMarc_85x()));
			isAdv = true;
		} else if (rec.getPattern_view() == 'b') {
			loadSimInfo(simCom, rec, IssuePattern.parseIssuePatternFromString(rec.getMarc_85x()));
			isAdv = false;
		}
		
		return isAdv;
		
	}
	
	/**
	 * Runs once per edit dialog while orderRec is still empty, so index i of orderRec matches the
	 * i-th requested id. Each id adds one table row with the order id, start date, end date and
	 * number of copies.
	 */
	private void loadOrderRecord(int checkinID, List<Integer> orderList) {
		
		for (int i=0; i<orderList.size(); i++) {
			orderRec.add(ModelDbConnector.retrieveCheckInOrder(checkinID, orderList.get(i)));
			orderCheck.addAll(orderRec);
			
			// The table belongs to the order composite; these rows show the loaded orders
			// alongside that composite's own list.
			TableItem ti = new TableItem(order.table, SWT.NULL);
			ti.setText(0, String.valueOf(orderRec.get(i).getOrderid()));
			ti.setText(1, getStrDate(orderRec.get(i).getStart_date()));
			ti.setText(2, getStrDate(orderRec.get(i).getEnd_date()));
			ti.setText(3, String.valueOf(orderRec.get(i).getNum_copy()));	
		}
		
	}
	
	private void loadSimInfo(SimpleComposite simCom, CheckInRecord checkin, IssuePattern is) {
		
		// Set enumeration.
		if (is.getCaptionsEnumeration()[0] != null) {
			simCom.txEnum1.setText(is.getCaptionsEnumeration()[0]);
		}
		if (is.getCaptionsEnumeration()[1] != null) {
			simCom.txEnum2.setText(is.getCaptionsEnumeration()[1]);
			// The second level's units per higher level go to the spinner, and a numbering restart
			// selects item 1 of the continuity combo.
			simCom.spPie.setSelection(is.getUnitsPerHigherLevel()[1]);
			if (is.getIsNumberingRestart()[1]) {
				simCom.cbCon.select(1);
			}
		}
		
		// Set chronology.
		if (is.getCaptionsChronology()[0] != null) {
			simCom.txChro1.setText(is.getCaptionsChronology()[0]);
		}
		if (is.getCaptionsChronology()[1] != null) {
			simCom.txChro2.setText(is.getCaptionsChronology()[1]);
		}
		if (is.getCaptionsChronology()[2] != null) {
			simCom.txChro3.setText(is.getCaptionsChronology()[2]);
		}
		
		// Set frequency code.
		for (int i=0; i<MARCHoldingsConstant.FREQ_SET.length; i++) {
			if (is.getFrequency() == MARCHoldingsConstant.FREQ_SET[i]) {
				simCom.cbFreq.select(i);
				break;
			}
		}
		
		// Get information from check in file.
		simCom.spShift.setSelection(checkin.getShiftday());
		simCom.spBind.setSelection(checkin.getIssue_bind());
		simCom.spDelay.setSelection(checkin.getBind_delay());
		
		// The stored combine option is matched against the first character of each display string,
		// and the full matching string is shown.
		for (int i=0; i<CheckInRecord.COMBINE_DISPLAY.length; i++) {
			if (checkin.getCombine_option() == CheckInRecord.COMBINE_DISPLAY[i].charAt(0)) {
				simCom.cbCombine.setText(CheckInRecord.COMBINE_DISPLAY[i]);
				break;
			}
		}
		
		DbParam db = DbConfig.getInstance();
		String sql, text = null;
		ResultSet rs = null;
		// Looks up the claim rule by id. When it exists, text becomes the id and name joined by a
		// space, so rule 4 named Monthly gives "4 Monthly".
		try {
			sql = "SELECT CLAIMRULEID,NAME FROM " + Config.getSchema()
					+ ".CLAIMRULE " + "WHERE CLAIMRULEID = "
					+ checkin.getClaimruleid();
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				text = rs.getString("CLAIMRULEID") + " " + rs.getString("NAME");
			}

		} catch (SQLException e) {
			Logger.getLogger(CreateCheckInDialog.class).error(
					"Error in load checkin process.", e);

		} finally {
			db.releaseStatement(rs);
		}
		simCom.cbClaim.setText(text);
		
		// A 'y' value ticks the box; any other value leaves the box as it was.
		if (checkin.getUpdate_holdings() == 'y') {
			simCom.btUpdate.setSelection(true);
		}
		if (checkin.getPublic() == 'y') {
			simCom.btPublic.setSelection(true);
		}
		
		// Pattern.
		if (is.getRegularityPatternList().size() > 0) {
	
			String pCode = String.valueOf(is.getRegularityPatternList().get(0).getPublicationCode());
			String cCode = String.valueOf(is.getRegularityPatternList().get(0).getChronologyCode());
			String code = pCode + (cCode) + (is.getRegularityPatternList().get(0).getValueList().get(0));
			for (int i=1; i<is.getRegularityPatternList().get(0).getValueList().size(); i++) {
				code = code + "," + (is.getRegularityPatternList().get(0).getValueList().get(i));
			}
			simCom.txPrev.setText(code);
			// Once a preview text is shown, the pattern combo is disabled so the loaded pattern is
			// not replaced by a combo choice.
			if(!simCom.txPrev.getText().equals("")) { 
				simCom.cbPat.setEnabled(false);
			}
			
		}
		
	}
	
	/**
	 * Fills the advanced composite: up to four enumeration levels, two alternative enumeration
	 * levels and three chronology captions, then the frequency, the check-in row's settings and
	 * one table row per regularity pattern.
	 */
	private void loadAdvInfo(AdvancedComposite advCom, CheckInRecord checkin, IssuePattern is) {
		
		// Set enumeration.
		if (is.getCaptionsEnumeration()[0] != null) {
			String temp = is.getCaptionsEnumeration()[0];
			// A caption wrapped in parentheses is shown without them and its display box is
			// cleared; for example "(v.)" shows as "v." with eDis1 unticked.
			if (is.getCaptionsEnumeration()[0].charAt(0) == '('
					&& is.getCaptionsEnumeration()[0].charAt(is
							.getCaptionsEnumeration()[0].length() - 1) == ')') {
				temp = is.getCaptionsEnumeration()[0].substring(1, is
						.getCaptionsEnumeration()[0].length() - 1);
				advCom.eDis1.setSelection(false);
			}
			advCom.eCap1.setText(temp);
			
			// The numbering scheme is matched against PatternList.numSche by position; no match
			// leaves the format combo unchanged.
			if (is.getNumberingScheme()[0] != null) {
				for (int i=0; i<PatternList.numSche.length; i++) {
					if (is.getNumberingScheme()[0].equals(PatternList.numSche[i])) {
						advCom.eFor1.select(i);
						break;
					}
				}
			}
		}
		if (is.getCaptionsEnumeration()[1] != null) {
			String temp = is.getCaptionsEnumeration()[1];
			if (is.getCaptionsEnumeration()[1].charAt(0) == '('
					&& is.getCaptionsEnumeration()[1].charAt(is
							.getCaptionsEnumeration()[1].length() - 1) == ')') {
				temp = is.getCaptionsEnumeration()[1].substring(1, is
						.getCaptionsEnumeration()[1].length() - 1);
				advCom.eDis2.setSelection(false);
			}
			advCom.eCap2.setText(temp);
			
			if (is.getNumberingScheme()[1] != null) {
				for (int i=0; i<PatternList.numSche.length; i++) {
					if (is.getNumberingScheme()[1].equals(PatternList.numSche[i])) {
						advCom.eFor2.select(i);
						break;
					}
				}
			}
			
			// Units per higher level and the restart flag exist only from the second level on, so
			// the first level sets neither.
			advCom.ePie2.setSelection(is.getUnitsPerHigherLevel()[1]);
			if (is.getIsNumberingRestart()[1]) {
				advCom.eCon2.select(1);
			}
		}
		if (is.getCaptionsEnumeration()[2] != null) {
			
			String temp = is.getCaptionsEnumeration()[2];
			if (is.getCaptionsEnumeration()[2].charAt(0) == '('
					&& is.getCaptionsEnumeration()[2].charAt(is
							.getCaptionsEnumeration()[2].length() - 1) == ')') {
				temp = is.getCaptionsEnumeration()[2].substring(1, is
						.getCaptionsEnumeration()[2].length() - 1);
				advCom.eDis3.setSelection(false);
			}
			advCom.eCap3.setText(temp);
			
			if (is.getNumberingScheme()[2] != null) {
				for (int i=0; i<PatternList.numSche.length; i++) {
					if (is.getNumberingScheme()[2].equals(PatternList.numSche[i])) {
						advCom.eFor3.select(i);
						break;
					}
				}
			}
			
			advCom.ePie3.setSelection(is.getUnitsPerHigherLevel()[2]);
			if (is.getIsNumberingRestart()[2]) {
				advCom.eCon3.select(1);
			}
		}
		if (is.getCaptionsEnumeration()[3] != null) {
			
			String temp = is.getCaptionsEnumeration()[3];
			if (is.getCaptionsEnumeration()[3].charAt(0) == '('
					&& is.getCaptionsEnumeration()[3].charAt(is
							.getCaptionsEnumeration()[3].length() - 1) == ')') {
				temp = is.getCaptionsEnumeration()[3].substring(1, is
						.getCaptionsEnumeration()[3].length() - 1);
				advCom.eDis4.setSelection(false);
			}
			advCom.eCap4.setText(temp);
			
			if (is.getNumberingScheme()[3] != null) {
				for (int i=0; i<PatternList.numSche.length; i++) {
					if (is.getNumberingScheme()[3].equals(PatternList.numSche[i])) {
						advCom.eFor4.select(i);
						break;
					}
				}
			}
			
			advCom.ePie4.setSelection(is.getUnitsPerHigherLevel()[3]);
			if (is.getIsNumberingRestart()[3]) {
				advCom.eCon4.select(1);
			}
		}
		// Set alternative of enumeration
		if (is.getAlternativeCaptionsEnumeration()[0] != null) {
			
			String temp = is.getAlternativeCaptionsEnumeration()[0];
			if (is.getAlternativeCaptionsEnumeration()[0].charAt(0) == '('
					&& is.getAlternativeCaptionsEnumeration()[0].charAt(is
							.getAlternativeCaptionsEnumeration()[0].length() - 1) == ')') {
				temp = is.getAlternativeCaptionsEnumeration()[0].substring(1, is
						.getAlternativeCaptionsEnumeration()[0].length() - 1);
				advCom.eDisAl1.setSelection(false);
			}
			advCom.eCapAl1.setText(temp);
			
			// Alternative enumeration levels read the numbering scheme at indices 6 and 7, and the
			// second alternative level also reads units per higher level and restart at index 7.
			if (is.getNumberingScheme()[6] != null) {
				for (int i=0; i<PatternList.numSche.length; i++) {
					if (is.getNumberingScheme()[6].equals(PatternList.numSche[i])) {
						advCom.eForAl1.select(i);
						break;
					}
				}
			}
			
		}
		if (is.getAlternativeCaptionsEnumeration()[1] != null) {
			
			String temp = is.getAlternativeCaptionsEnumeration()[1];
			if (is.getAlternativeCaptionsEnumeration()[1].charAt(0) == '('
					&& is.getAlternativeCaptionsEnumeration()[1].charAt(is
							.getAlternativeCaptionsEnumeration()[1].length() - 1) == ')') {
				temp = is.getAlternativeCaptionsEnumeration()[1].substring(1, is
						.getAlternativeCaptionsEnumeration()[1].length() - 1);
				advCom.eDisAl2.setSelection(false);
			}
			advCom.eCapAl2.setText(temp);
			
			if (is.getNumberingScheme()[7] != null) {
				for (int i=0; i<PatternList.numSche.length; i++) {
					if (is.getNumberingScheme()[7].equals(PatternList.numSche[i])) {
						advCom.eForAl2.select(i);
						break;
					}
				}
			}
			advCom.ePieAl2.setSelection(is.getUnitsPerHigherLevel()[7]);
			if (is.getIsNumberingRestart()[7]) {
				advCom.eConAl2.select(1);
			}
		}
		// Set chronology.
		if (is.getCaptionsChronology()[0] != null) {
			// Chronology captions follow the same parentheses rule as the enumeration captions,
			// and they carry no numbering scheme.
			String temp = is.getCaptionsChronology()[0];
			if (is.getCaptionsChronology()[0].charAt(0) == '('
					&& is.getCaptionsChronology()[0].charAt(is
							.getCaptionsChronology()[0].length() - 1) == ')') {
				temp = is.getCaptionsChronology()[0].substring(1, is
						.getCaptionsChronology()[0].length() - 1);
				advCom.cDis1.setSelection(false);
			}
			advCom.cCap1.setText(temp);
		}
		if (is.getCaptionsChronology()[1] != null) {
			String temp =is.getCaptionsChronology()[1];
			if (is.getCaptionsChronology()[1].charAt(0) == '('
					&& is.getCaptionsChronology()[1].charAt(is
							.getCaptionsChronology()[1].length() - 1) == ')') {
				temp = is.getCaptionsChronology()[1].substring(1, is
						.getCaptionsChronology()[1].length() - 1);
				advCom.cDis2.setSelection(false);
			}
			advCom.cCap2.setText(temp);
		}
		if (is.getCaptionsChronology()[2] != null) {
			String temp = is.getCaptionsChronology()[2];
			if (is.getCaptionsChronology()[2].charAt(0) == '('
					&& is.getCaptionsChronology()[2].charAt(is
							.getCaptionsChronology()[2].length() - 1) == ')') {
				temp = is.getCaptionsChronology()[2].substring(1, is
						.getCaptionsChronology()[2].length() - 1);
				advCom.cDis3.setSelection(false);
			}
			advCom.cCap3.setText(temp);
		}
		
		// Set frequency code.
		if (is.getFrequency() != 'n') {
			advCom.btFreCode.setSelection(true);
			for (int i=0; i<MARCHoldingsConstant.FREQ_SET.length; i++) {
				if (is.getFrequency() == MARCHoldingsConstant.FREQ_SET[i]) {
					advCom.cbFreq.select(i);
					break;
				}
			}
		} else {
			advCom.btFreCode.setSelection(false);
			advCom.cbFreq.setEnabled(false);
			advCom.btFreIssue.setSelection(true);
			advCom.spIssue.setEnabled(true);
			advCom.spIssue.setSelection(is.getFrequencyPerYear());
		}
		
		// Get information from check in file.
		advCom.spShift.setSelection(checkin.getShiftday());
		advCom.spBind.setSelection(checkin.getIssue_bind());
		advCom.spDelay.setSelection(checkin.getBind_delay());
		
		for (int i=0; i<CheckInRecord.COMBINE_DISPLAY.length; i++) {
			if (checkin.getCombine_option() == CheckInRecord.COMBINE_DISPLAY[i].charAt(0)) {
				advCom.cbCombine.setText(CheckInRecord.COMBINE_DISPLAY[i]);
				break;
			}
		}
		
		DbParam db = DbConfig.getInstance();
		String sql, text = null;
		ResultSet rs = null;
		try {
			sql = "SELECT CLAIMRULEID,NAME FROM " + Config.getSchema()
					+ ".CLAIMRULE " + "WHERE CLAIMRULEID = "
					+ checkin.getClaimruleid();
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				text = rs.getString("CLAIMRULEID") + " " + rs.getString("NAME");
			}

		} catch (SQLException e) {
			Logger.getLogger(CreateCheckInDialog.class).error(
					"Error in load checkin process.", e);

		} finally {
			db.releaseStatement(rs);
		}
		advCom.cbClaim.setText(text);
		
		if (checkin.getUpdate_holdings() == 'y') {
			advCom.btUpdate.setSelection(true);
		}
		if (checkin.getPublic() == 'y') {
			advCom.btPublic.setSelection(true);
		}
		
		// Pattern. 
		for (int i=0; i<is.getRegularityPatternList().size(); i++) {
			String pCode = String.valueOf(is.getRegularityPatternList().get(i).getPublicationCode());
			String cCode = String.valueOf(is.getRegularityPatternList().get(i).getChronologyCode());
			if (is.getRegularityPatternList().get(i).isEnumeration()) {
				cCode = cCode + is.getRegularityPatternList().get(i).getEnumerationLevel();
			}
			
			TableItem ti = new TableItem(advCom.table, SWT.NULL);
			ti.setText(0, String.valueOf(advCom.table.getItemCount()));
			ti.setText(1, pCode);
			ti.setText(2, cCode);
			
			// The last column repeats the full code, the publication and chronology codes followed
			// by the comma-joined values, as in the simple view's preview.
			String code = pCode + cCode + (is.getRegularityPatternList().get(i).getValueList().get(0));
			for (int j=1; j<is.getRegularityPatternList().get(i).getValueList().size(); j++) {
				code = code + "," + (is.getRegularityPatternList().get(i).getValueList().get(j));
			}
			ti.setText(3, code);	
		}
		
	}
	
	/**
	 * Get string date.
	 * @param date
	 * @return date formatted as yyyy-MM-dd
	 */
	private String getStrDate(Date date) {
		// A new US-locale formatter is made on each call, giving for example "2001-02-03"; date
		// must be non-null because getTime is called on it.
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return simple.format(date.getTime());
	}
	
}
