/*
 * Builds the claim management screen and drives claim actions from it: two option groups pick a
 * claim level, a sent-or-not filter and a check date, a three-level check tree lists the claims,
 * and a row of buttons sends, replies to, cancels, suppresses or unsuppresses what is checked. The
 * radio and combo listeners only record the choice in LEVEL, MODE, DATE and FILTER_VALUE. Refresh
 * and every action then pass those fields with orderDirection to refreshTree, which reloads
 * claimlists from ClaimManagementModel and rebuilds the tree. The action handlers rely on
 * top-level tree item i matching claimlists entry i, so the list and the tree must be rebuilt
 * together.
 */
package com.lm.acquisition.claim.ui;

import com.lm.acquisition.claim.ClaimWorkflow;
import com.lm.acquisition.claim.model.ClaimListInfoRecord;
import com.lm.acquisition.claim.model.ClaimManagementModel;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.ClaimRuleOperator;
import com.lm.common.dboperator.bean.ClaimRuleRecord;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.serials.claim.history.ClaimHistoryDialog;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimRecord;
import com.lm.serials.common.ClaimSendRecord;
import com.lm.serials.common.ClaimVendorRecord;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
* สำหรับการจัดการส่วนติดต่อผู้ใช้สำหรับ claim management
*/
public class ClaimManagementComposite extends Composite {
	
	/**
	 * Claim level codes held in LEVEL and passed to ClaimManagementModel.getClaimLists;
	 * generateTree also compares LEVEL_VENDOR with each record's own claim level to choose the
	 * nested vendor layout.
	 */
	public static final char LEVEL_ALL = 'a';
	public static final char LEVEL_METHOD = 'm';
	public static final char LEVEL_VENDOR = 'v';
	public static final char LEVEL_TITLE = 't';
	public static final char LEVEL_COUNTRY = 'c';
	/**
	 * Sent-state filter codes held in MODE; only MODE_SENT lets a check date reach the query,
	 * because the other two mode listeners reset DATE to null.
	 */
	public static final char MODE_ALL = 'a';
	public static final char MODE_SENT = 's';
	public static final char MODE_NOT_SENT = 'n';
	private ClaimManagementModel model;
	/**
	 * Index of the fourth, zero-width "Id" column, where generateTree writes each top-level item's
	 * claim id and the double-click handler reads it back.
	 */
	private final int TREE_ID_COLUMN = 3;
	/**
	 * Claim records for the current tree, replaced on every refresh; top-level tree item i belongs
	 * to entry i, and the button handlers look records up by that index.
	 */
	ArrayList<ClaimListInfoRecord> claimlists;	
	/**
	 * Starts as LEVEL_ALL to match the All radio that createContent selects; changed only by the
	 * level radio listeners.
	 */
	private char LEVEL = LEVEL_ALL;
	/**
	 * Starts as MODE_ALL to match the All mode radio that createContent selects.
	 */
	private char MODE = MODE_ALL;
	/**
	 * Check date in yyyy-MM-dd form sent to the model, or null when no date should apply; set from
	 * claimDateText by the Sent radio, the All date check box and the calendar button.
	 */
	private String DATE = null;
	/**
	 * Code that goes with the chosen level: the trimmed acquisition method code, the country code,
	 * or "" for the All, Vendor and Title levels.
	 */
	private String FILTER_VALUE = "";
	private Text claimDateText;
	/**
	 * Holds the date shown in claimDateText, today at start; the calendar button opens on it and
	 * stores the picked date back, so the next pick starts from the last one.
	 */
	private Calendar cal = Calendar.getInstance(Locale.US);;
	
	/**
	 * Labels and messages come from this bundle, chosen by the configured language and country, so
	 * each key used below must exist in it.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.acquisition.claim.message.MessageClaimResources",
             new Locale(Config.getLanguage(),Config.getCountry()));;
	/**
	 * Starts false and is what isClosed returns.
	 */
	private boolean closed = false;
	protected Button btnAll;
	protected Button btnMethod;
	protected Button btnVendor;
	protected Button btnTitle;
	protected Button btnCountry;
	
	protected Combo acqmethod;
	protected Combo country;
	
	protected Button btnAllMode;
	protected Button btnSent;
	protected Button btnNotSent;
	protected Button btnAllDate;
	private Button btnRefresh;
	private Button btnSelectAll;
	private Tree tree;
	private Button claimDateButton;
	private Button btnSendReport;
	private Button btnVendorReply;
	private Button btnCancelClaim;
	private Button btnSuppress;
	private Button btnUnsuppress;
	
	/**
	 * Constructor
	 * @param parent ส่วน GUI ของหน้าจอหลัก
	 * @param style ระดับของความสัมพันธ์ของ GUI
	 */
	public ClaimManagementComposite(Composite parent, int style) {
		// The model must exist before any listener can call refreshTree, and orderDirection is set
		// here so the first header click has a value to toggle.
		super(parent, style);
		model = new ClaimManagementModel();
		orderDirection = "ASC";
		// loadComboItems has to run after createContent because it fills the acqmethod and country
		// combos that createContent builds; the tree stays empty until the first refresh.
		createContent();
		loadComboItems();
	}
	
	
		/**
		 * ส่วนสำหรับการจัดการรายละเอียดของเมธอด ของการจัดการ claim
		 */
		
		private void createContent() {
			
			//ส่วนแสดง claim level
			setLayout(new FormLayout());
			// Top band spanning the width with a 10-pixel margin and a fixed bottom edge at 65
			// pixels; the filter group is attached beneath it.
			Group claimLvlGrp = new Group(this, SWT.NONE);
			FormData fd_claimLvlGrp = new FormData();
			fd_claimLvlGrp.top = new FormAttachment(0,10);
			fd_claimLvlGrp.left = new FormAttachment(0,10);
			fd_claimLvlGrp.bottom = new FormAttachment(0,65);
			fd_claimLvlGrp.right = new FormAttachment(100,-10);
			claimLvlGrp.setLayoutData(fd_claimLvlGrp);
			claimLvlGrp.setLayout(new FormLayout());
			claimLvlGrp.setText(messages.getString("ClaimLevel"));
			
			
			// สำหรับฟิวด์ claim level รายการ
			Label lblChooseClaimLevel = new Label(claimLvlGrp, SWT.NONE);
			FormData fd_lblChooseClaimLevel = new FormData();
			fd_lblChooseClaimLevel.top = new FormAttachment(0,10);
			fd_lblChooseClaimLevel.left = new FormAttachment(0,10);
			fd_lblChooseClaimLevel.width = 140;
			lblChooseClaimLevel.setLayoutData(fd_lblChooseClaimLevel);			
			lblChooseClaimLevel.setText(messages.getString("ChooseClaimLevel")+":");		
			
			btnAll = new Button(claimLvlGrp, SWT.RADIO);
			FormData fd_btnAll = new FormData();
			fd_btnAll.top = new FormAttachment(lblChooseClaimLevel, 0, SWT.TOP);
			fd_btnAll.left = new FormAttachment(0,150);
			fd_btnAll.width = 90;
			btnAll.setLayoutData(fd_btnAll);
			btnAll.setText(messages.getString("Mode.All"));
			// Selected at start so the visible choice agrees with the initial LEVEL of LEVEL_ALL.
			btnAll.setSelection(true);
			
			btnMethod = new Button(claimLvlGrp, SWT.RADIO);
			FormData fd_btnMethod = new FormData();
			fd_btnMethod.top = new FormAttachment(btnAll, 0, SWT.TOP);
			fd_btnMethod.left = new FormAttachment(btnAll, 10,SWT.DEFAULT);
			fd_btnMethod.width = 100;
			btnMethod.setLayoutData(fd_btnMethod);
			btnMethod.setText(messages.getString("ACQMethod"));
			
			// Read-only, so only codes stored by loadComboItems can be chosen; its right edge is
			// fixed at 90 pixels past the Method radio.
			acqmethod = new Combo(claimLvlGrp, SWT.BORDER | SWT.READ_ONLY);
			FormData fd_acqmethod = new FormData();
			fd_acqmethod.top = new FormAttachment(btnMethod,  -3, SWT.TOP);
			fd_acqmethod.bottom = new FormAttachment(btnMethod, 0, SWT.BOTTOM);
			fd_acqmethod.left = new FormAttachment(btnMethod, 10,SWT.RIGHT);
			fd_acqmethod.right = new FormAttachment(btnMethod, 90,SWT.RIGHT);
			acqmethod.setLayoutData(fd_acqmethod);
			
			
			// Placed 30 pixels to the right of the method combo, so the combo sits between the
			// Method and Vendor radios.
			btnVendor = new Button(claimLvlGrp, SWT.RADIO);
			FormData fd_btnVendor = new FormData();
			fd_btnVendor.top = new FormAttachment(btnMethod, 0, SWT.TOP);
			fd_btnVendor.left = new FormAttachment(acqmethod, 30);
			fd_btnVendor.width = 90;
			btnVendor.setLayoutData(fd_btnVendor);
			btnVendor.setText(messages.getString("Vendor"));
			
			btnTitle = new Button(claimLvlGrp, SWT.RADIO);
			FormData fd_btnTitle = new FormData();
			fd_btnTitle.top = new FormAttachment(btnAll, 0, SWT.TOP);
			fd_btnTitle.left = new FormAttachment(btnVendor,10);
			fd_btnTitle.width = 90;
			btnTitle.setLayoutData(fd_btnTitle);
			btnTitle.setText(messages.getString("Title"));

			
			btnCountry = new Button(claimLvlGrp, SWT.RADIO);
			FormData fd_btnCountry = new FormData();
			fd_btnCountry.top = new FormAttachment(btnAll, 0, SWT.TOP);
			fd_btnCountry.left = new FormAttachment(btnTitle,10);
			fd_btnCountry.width = 90;
			btnCountry.setLayoutData(fd_btnCountry);
			btnCountry.setText(messages.getString("Country"));
			
			// Read-only country list, 130 pixels wide past the Country radio; loadComboItems fills
			// it and preselects the item whose code is "th".
			country = new Combo(claimLvlGrp, SWT.BORDER | SWT.READ_ONLY);
			FormData fd_country = new FormData();
			fd_country.top = new FormAttachment(btnCountry,  -3, SWT.TOP);
			fd_country.bottom = new FormAttachment(btnCountry, 0, SWT.BOTTOM);
			fd_country.left = new FormAttachment(btnCountry, 10,SWT.RIGHT);
			fd_country.right = new FormAttachment(btnCountry, 130,SWT.RIGHT);
			country.setLayoutData(fd_country);
			
			
			///////////////////////////////////////////////////////
			//ส่วนแสดง filter 
			Group filterGrp = new Group(this, SWT.NONE);
			FormData fd_filterGrp = new FormData();
			fd_filterGrp.top = new FormAttachment(claimLvlGrp,5);
			fd_filterGrp.left = new FormAttachment(0,10);
			fd_filterGrp.right = new FormAttachment(100,-10);
			fd_filterGrp.height = 65;
			filterGrp.setLayoutData(fd_filterGrp);
			filterGrp.setLayout(new FormLayout());
			filterGrp.setText(messages.getString("Filter"));
			
			// สำหรับการกำหนด filter รายการ
			Label lblFilteresBy = new Label(filterGrp, SWT.NONE);
			FormData fd_lblFilteresBy = new FormData();
			fd_lblFilteresBy.top = new FormAttachment(lblChooseClaimLevel,10);
			fd_lblFilteresBy.left = new FormAttachment(0,10);
			fd_lblFilteresBy.height = 16;
			fd_lblFilteresBy.width = 140;
			lblFilteresBy.setLayoutData(fd_lblFilteresBy);			
			lblFilteresBy.setText(messages.getString("FilterBy")+":");			
			
			btnAllMode = new Button(filterGrp, SWT.RADIO);
			FormData fd_btnAllMode = new FormData();
			fd_btnAllMode.top = new FormAttachment(lblFilteresBy, 0, SWT.TOP);
			fd_btnAllMode.left = new FormAttachment(0,150);
			fd_btnAllMode.width = 90;
			btnAllMode.setLayoutData(fd_btnAllMode);
			btnAllMode.setText(messages.getString("Mode.All"));
			// Selected at start to agree with the initial MODE of MODE_ALL.
			btnAllMode.setSelection(true);
			
			btnSent = new Button(filterGrp, SWT.RADIO);
			FormData fd_btnSent = new FormData();
			fd_btnSent.top = new FormAttachment(lblFilteresBy, 0, SWT.TOP);
			fd_btnSent.left = new FormAttachment(btnAllMode,10);
			fd_btnSent.width = 90;
			btnSent.setLayoutData(fd_btnSent);
			btnSent.setText(messages.getString("Mode.Sent"));

			btnNotSent = new Button(filterGrp, SWT.RADIO);
			FormData fd_btnNotSent = new FormData();
			fd_btnNotSent.top = new FormAttachment(lblFilteresBy, 0, SWT.TOP);
			fd_btnNotSent.left = new FormAttachment(btnSent,10);
			fd_btnNotSent.width = 90;
			btnNotSent.setLayoutData(fd_btnNotSent);
			btnNotSent.setText(messages.getString("Mode.NotSend"));
			
			Label lblDateForCheck = new Label(filterGrp, SWT.NONE);
			FormData fd_lblDateForCheck = new FormData();
			fd_lblDateForCheck.top = new FormAttachment(lblFilteresBy,10);
			fd_lblDateForCheck.left = new FormAttachment(0,10);
			fd_lblDateForCheck.width = 170;
			lblDateForCheck.setLayoutData(fd_lblDateForCheck);			
			lblDateForCheck.setText(messages.getString("DateForCheckClaim")+":");
			
			// Shows today's date in yyyy-MM-dd form using the US locale, so the digits and
			// separators match what the model receives in DATE. The text is never editable; only
			// the calendar button changes it.
			claimDateText = new Text(filterGrp, SWT.BORDER);
			FormData fd_claimDateText = new FormData();
			fd_claimDateText.top = new FormAttachment(lblDateForCheck, -2, SWT.TOP);
			fd_claimDateText.left = new FormAttachment(0,180);
			fd_claimDateText.width = 65;
			claimDateText.setLayoutData(fd_claimDateText);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
			String todayDate = sdf.format(cal.getTime());
			claimDateText.setText(todayDate);
			claimDateText.setEnabled(false);
			claimDateText.setEditable(false);
			
			claimDateButton = new Button(filterGrp, SWT.FLAT);
			FormData fd_claimDateButton = new FormData();
			fd_claimDateButton.top = new FormAttachment(claimDateText, -2, SWT.TOP);
			fd_claimDateButton.left = new FormAttachment(claimDateText, 5);    
			claimDateButton.setLayoutData(fd_claimDateButton);
			claimDateButton.setText("...");
			// Disabled until the All date box is unticked, which the btnAllDate listener in
			// eventsRegister handles.
			claimDateButton.setEnabled(false);
			
			
			// Ticked and disabled at start; only the Sent radio enables it, because a check date
			// applies to sent claims only.
			btnAllDate = new Button(filterGrp, SWT.CHECK);
			FormData fd_btnAllDate = new FormData();
			fd_btnAllDate.top = new FormAttachment(claimDateButton, 5, SWT.TOP);
			fd_btnAllDate.left = new FormAttachment(claimDateButton,20);
			fd_btnAllDate.width = 140;
			btnAllDate.setLayoutData(fd_btnAllDate);
			btnAllDate.setText(messages.getString("AllDate"));
			btnAllDate.setSelection(true);
			btnAllDate.setEnabled(false);
					
			
			btnRefresh = new Button(filterGrp, SWT.NONE);
			FormData fd_btnRefresh = new FormData();
			fd_btnRefresh.right = new FormAttachment(100,-10);
			fd_btnRefresh.top = new FormAttachment(lblFilteresBy, 0, SWT.TOP);
			fd_btnRefresh.width = 100;
			btnRefresh.setLayoutData(fd_btnRefresh);
			// The "&" makes R the mnemonic key; the same convention is used for the action buttons
			// below.
			btnRefresh.setText("&Refresh");
			
			///////////////////////////////////////////////////////////	
			//ส่วนกล่องแสดงรายการ Claim
			
			Group listGrp = new Group(this, SWT.NONE);
			FormData fd_listGrp = new FormData();
			fd_listGrp.top = new FormAttachment(filterGrp,5);
			fd_listGrp.left = new FormAttachment(0,10);
			fd_listGrp.bottom = new FormAttachment(100,-50);
			fd_listGrp.right = new FormAttachment(100,-10);
			listGrp.setLayoutData(fd_listGrp);
			listGrp.setLayout(new FormLayout());
			listGrp.setText(messages.getString("ListOfClaims"));
			
			btnSelectAll = new Button(listGrp, SWT.CHECK);
			FormData fd_btnSelectAll = new FormData();
			fd_btnSelectAll.top = new FormAttachment(0,5);
			fd_btnSelectAll.left = new FormAttachment(0,36);
			fd_btnSelectAll.width = 140;
			btnSelectAll.setLayoutData(fd_btnSelectAll);
			// Ticks or clears every item on all three tree levels; the tree listener clears this
			// box when any item is unchecked.
			btnSelectAll.setText("Select All");
			
	           	
			// A check tree, so checking an item and selecting it both reach the tree's selection
			// listener in eventsRegister.
			tree = new Tree(listGrp, SWT.BORDER | SWT.CHECK);
			FormData fd_tree = new FormData();
            fd_tree.left = new FormAttachment(0,10);
            fd_tree.right = new FormAttachment(100,-10);
            fd_tree.top = new FormAttachment(btnSelectAll,5);
            fd_tree.bottom = new FormAttachment(100,-10);
            tree.setLayoutData(fd_tree);
            tree.setLinesVisible(true);
            tree.setHeaderVisible(true);
                        
           TreeColumn tcList = new TreeColumn(tree, SWT.NONE);
           // Clicking this column header flips orderDirection between "ASC" and "DESC" and reloads
           // the tree at once with the current filters; for example, ASC becomes DESC on the first
           // click and ASC again on the second.
           tcList.addSelectionListener(new SelectionAdapter() {
      		
     		public void widgetSelected(SelectionEvent e) {
     			if (orderDirection.equals("ASC")) {
     				orderDirection = "DESC";
     			} else {
     				orderDirection = "ASC";
     			}
     			refreshTree(tree,DATE, LEVEL, MODE, FILTER_VALUE); // refresh claim list ทุกครั้งที่เรียก
     		}
     	});
           tcList.setWidth(500);
           tcList.setText("Claim List");
           
           TreeColumn tcSent = new TreeColumn(tree, SWT.NONE);
           tcSent.setWidth(150);
           tcSent.setText("Last Sent");
           
           TreeColumn tcStatus = new TreeColumn(tree, SWT.NONE);
           tcStatus.setWidth(100);
           tcStatus.setText("Status");
           
           // Zero width and not resizable, so the claim id is kept on each top-level item without
           // being shown.
           TreeColumn tcId = new TreeColumn(tree, SWT.NONE);
           tcId.setWidth(0);
           tcId.setResizable(false);
           tcId.setText("Id");
			
			
			////////////////////////////////////////////////////////////////////////////
			//ส่วนแสดงปุ่ม send report, vendor reply, cancel claim, suppress, unsuppress
            
            btnSendReport = new Button(this, SWT.NONE);
			FormData fd_btnSentReport = new FormData();
			fd_btnSentReport.top = new FormAttachment(listGrp, 10);
			fd_btnSentReport.left = new FormAttachment(0,10);
			fd_btnSentReport.width = 100;
			btnSendReport.setLayoutData(fd_btnSentReport);
			btnSendReport.setText("S&end report");
			
			btnVendorReply = new Button(this, SWT.NONE);
			FormData fd_btnVendorReply = new FormData();
			fd_btnVendorReply.top = new FormAttachment(listGrp, 10);
			fd_btnVendorReply.left = new FormAttachment(btnSendReport, 10);
			fd_btnVendorReply.width = 100;
			btnVendorReply.setLayoutData(fd_btnVendorReply);
			btnVendorReply.setText("&Vendor reply");
			
			btnCancelClaim = new Button(this, SWT.NONE);
			FormData fd_btnCancelClaim = new FormData();
			fd_btnCancelClaim.top = new FormAttachment(listGrp, 10);
			fd_btnCancelClaim.left = new FormAttachment(btnVendorReply, 10);
			fd_btnCancelClaim.width = 100;
			btnCancelClaim.setLayoutData(fd_btnCancelClaim);
			btnCancelClaim.setText("&Cancel claim");

			btnSuppress = new Button(this, SWT.NONE);
			FormData fd_btnSuppress = new FormData();
			fd_btnSuppress.top = new FormAttachment(listGrp, 10);
			fd_btnSuppress.left = new FormAttachment(btnCancelClaim, 10);
			fd_btnSuppress.width = 100;
			btnSuppress.setLayoutData(fd_btnSuppress);
			btnSuppress.setText("&Suppress");

			btnUnsuppress = new Button(this, SWT.NONE);
			FormData fd_btnUnsuppress = new FormData();
			fd_btnUnsuppress.top = new FormAttachment(listGrp, 10);
			fd_btnUnsuppress.left = new FormAttachment(btnSuppress, 10);
			fd_btnUnsuppress.width = 100;
			btnUnsuppress.setLayoutData(fd_btnUnsuppress);
			btnUnsuppress.setText("&Unsuppress");	
			
			// สิทธิ์จัดการ claim
			if (!LmSession.hasPermission(513)){
				btnSendReport.setEnabled(false);			
				btnCancelClaim.setEnabled(false);	
			}			
			
			// Listeners are added only after every control exists, and
			// ConfigGui.setControlProperties runs last so it is applied to the finished control
			// tree.
			addFilterButtonsListener();			
			eventsRegister();
			ConfigGui.setControlProperties(this);
		}
		
			
		//////////////////////////////////////////////////////
		//กำหนด action ของปุ่ม
		
		private void eventsRegister() {
			
			// Shows or hides the date pickers only; a second listener on the same box, added in
			// addFilterButtonsListener, updates DATE.
			btnAllDate.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(btnAllDate.getSelection()){
						claimDateButton.setEnabled(false);
						claimDateText.setEnabled(false);							
					} else {
						claimDateButton.setEnabled(true);
						claimDateText.setEnabled(true);		
					}		
				}			
			});		
			
			 // Opens the calendar on the last picked date with "-" as separator. A null or empty
			 // result leaves text, DATE and cal as they were. Otherwise DATE takes the new text
			 // right away, whatever mode is selected.
			 claimDateButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					 LmCalendar lmcal = new LmCalendar(getShell());
				        lmcal.setType(4);
				        lmcal.setDate_separator("-");
				        lmcal.setToday(cal.getTime(), 0);
				        String result = lmcal.open();
				  
				        if (result != null && result.length() > 0) 
				        {
				        	claimDateText.setText(result);
				        	DATE = claimDateText.getText();
				        	cal.setTime(lmcal.getDate());
				        }
				}			
				});		
			 
				// Before reloading, the claims are refreshed for the current staff member; with
				// permission 512, claims are also generated using 'v' and then 't', the same
				// characters as LEVEL_VENDOR and LEVEL_TITLE. Only after that is the tree rebuilt
				// with the current filters.
				btnRefresh.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						ClaimWorkflow claim = new ClaimWorkflow();
						claim.refreshClaim('n', LmSession.getCurrentStaff().getStaffId());
						// สิทธิ์สร้าง claim อัตโนมัติ
						if (LmSession.hasPermission(512)) {
							claim.generateClaim('v');
							claim.generateClaim('t');
						}
						refreshTree(tree,DATE,LEVEL,MODE,FILTER_VALUE);
					}
				});			
				
				// Uses the mouse position to find the item. Blank space does nothing, and child
				// rows do nothing, because only top-level items carry a claim id in the hidden
				// column. The id is parsed as an int and opens that claim's history dialog.
				tree.addListener(SWT.MouseDoubleClick, new Listener() {
					
					public void handleEvent(Event e) {
						
						Point point = new Point(e.x, e.y);
						TreeItem select = tree.getItem(point);
						if(select == null) return;
						
						if (select.getParentItem() == null) {
							String text = select.getText(TREE_ID_COLUMN);
							ClaimHistoryDialog his = new ClaimHistoryDialog(getShell(), SWT.NONE);
							his.open(Integer.parseInt(text));
						}
					}
		
		    	  });	
	    	  
				// Keeps checks consistent across the three levels by finding where the event item
				// sits. Checking a top-level item checks all its children and grandchildren;
				// unchecking clears them and Select All. Checking a child checks its
				// grandchildren; unchecking a child clears them, its parent and Select All.
				// Unchecking a grandchild clears its child, its top-level item and Select All.
				// Checking a grandchild changes nothing else.
				tree.addSelectionListener(new SelectionAdapter() {
	        	public void widgetSelected(SelectionEvent e) {
	        		for(int i=0;i< tree.getItemCount();i++){	        					        		
	        			if(tree.getItem(i)==e.item){
	        				if(tree.getItem(i).getChecked()){
	        					for(int j=0;j< tree.getItem(i).getItemCount();j++){
	        						tree.getItem(i).getItem(j).setChecked(true);
	        						if(tree.getItem(i).getItem(j).getChecked()){
	        							for(int k=0;k< tree.getItem(i).getItem(j).getItemCount();k++){
		        							tree.getItem(i).getItem(j).getItem(k).setChecked(true);
		        						}
	        						} else {
	        							btnSelectAll.setSelection(false);
	        							for(int k=0;k< tree.getItem(i).getItem(j).getItemCount();k++){
		        							tree.getItem(i).getItem(j).getItem(k).setChecked(false);
		        						}
	        						}
	        					}
	        				}else{
	        					for(int j=0;j< tree.getItem(i).getItemCount();j++){
	        						btnSelectAll.setSelection(false);
	        						tree.getItem(i).getItem(j).setChecked(false);
	        						if(tree.getItem(i).getItem(j).getChecked()){
	        							for(int k=0;k< tree.getItem(i).getItem(j).getItemCount();k++){
		        							tree.getItem(i).getItem(j).getItem(k).setChecked(true);
		        						}
	        						} else {
	        							for(int k=0;k< tree.getItem(i).getItem(j).getItemCount();k++){
		        							tree.getItem(i).getItem(j).getItem(k).setChecked(false);
		        						}
	        						}
	        						if(tree.getItem(i).getItem(j)==e.item){
	        							if(tree.getItem(i).getItem(j).getChecked()){
			        						tree.getItem(i).setChecked(true);
		        							for(int k=0;k< tree.getItem(i).getItem(j).getItemCount();k++){
			        							tree.getItem(i).getItem(j).getItem(k).setChecked(true);
			        						}
			        					}else{
			        						tree.getItem(i).setChecked(false);
			        						for(int k=0;k< tree.getItem(i).getItem(j).getItemCount();k++){
			        							tree.getItem(i).getItem(j).getItem(k).setChecked(false);
			        						}
			        					}
	        						}
	        					}
	        				}
	        			}else{
	        				for(int j=0;j< tree.getItem(i).getItemCount();j++){	        					
	        					if(tree.getItem(i).getItem(j)==e.item){
	        						if(tree.getItem(i).getItem(j).getChecked()){
		        						for(int k=0;k< tree.getItem(i).getItem(j).getItemCount();k++){
		        							tree.getItem(i).getItem(j).getItem(k).setChecked(true);
		        						}
		        					}else{
		        						tree.getItem(i).setChecked(false);
		        						btnSelectAll.setSelection(false);	        						
		        						for(int k=0;k< tree.getItem(i).getItem(j).getItemCount();k++){
		        							tree.getItem(i).getItem(j).getItem(k).setChecked(false);
		        						}        						
		        					}
	        					}else{
		        					for(int k=0;k< tree.getItem(i).getItem(j).getItemCount();k++){	        					
		        						if(tree.getItem(i).getItem(j).getItem(k)==e.item){
		        							
		        							if(!tree.getItem(i).getItem(j).getItem(k).getChecked()){
				        						tree.getItem(i).setChecked(false);
				        						tree.getItem(i).getItem(j).setChecked(false);
				        						btnSelectAll.setSelection(false);	        						
				        						
				        					}	        							
		        						}
		        					}      					  
	        					}
	        				}
	        				
	        			}	        						
	        		}
	        	}
	        });
	        
			// Applies the box's new state to every item on all three levels, so it overrides any
			// partial checks made by hand.
			btnSelectAll.addSelectionListener(new SelectionAdapter() {				
				public void widgetSelected(SelectionEvent e) {					
					if(btnSelectAll.getSelection()==true){
						for(int i =0;i<tree.getItemCount();i++){
		        			tree.getItem(i).setChecked(true);
		        			for(int j=0;j<tree.getItem(i).getItemCount();j++){
		        				tree.getItem(i).getItem(j).setChecked(true);
		        					for(int k=0;k<tree.getItem(i).getItem(j).getItemCount();k++){
			        					tree.getItem(i).getItem(j).getItem(k).setChecked(true);	        					
		        						
		        					}      					  
		        				}
		        			}
					}else{
						for(int i =0;i<tree.getItemCount();i++){
							tree.getItem(i).setChecked(false);
							for(int j=0;j<tree.getItem(i).getItemCount();j++){
								tree.getItem(i).getItem(j).setChecked(false);
		        					for(int k=0;k<tree.getItem(i).getItem(j).getItemCount();k++){
		        						tree.getItem(i).getItem(j).getItem(k).setChecked(false);	        					
		        						
		        					}
		        				}	        			
		        		}
					}        		
	        		
	        		
	        	}
	        });   	 
	         	         
			
	        	 
			// Collects what can be sent: top-level item i is paired with claimlists entry i, and a
			// new ClaimSendRecord plus the vendor record from the model are filled with eligible
			// issues. A claim is kept only if at least one issue was added.
			btnSendReport.addSelectionListener(new SelectionAdapter() {				
				@SuppressWarnings("unchecked")
				public void widgetSelected(SelectionEvent e) {
					SendSelectionDialog selectDialog = new SendSelectionDialog(getShell());
					ArrayList claimVendorList = new ArrayList<ClaimVendorRecord>();
					ArrayList claimSendList = new ArrayList<ClaimSendRecord>();
					char flag=' ';
					
					for(int i=0;i< tree.getItemCount();i++){
						TreeItem parent = tree.getItem(i);
	    				ClaimListInfoRecord claimInfo = claimlists.get(i);
	    				
	    				int claimid = claimInfo.getClaimid();
	    				ClaimSendRecord claimSend = new ClaimSendRecord();
	    				claimSend.setClaimid(claimid);
	    				ClaimVendorRecord claimVendor = model.getClaimVendorRecord(claimid);
	    				boolean hasClaimIssue = false;
	    				// When an item has children, child j maps to issue id j of the record, and
	    				// each checked child is fetched and tested separately; an issue that fails
	    				// the test here is skipped with no message.
	    				if(parent.getItemCount() > 0){	    				
		    				for(int j=0;j< parent.getItemCount();j++){
		    					TreeItem child = parent.getItem(j);
		    					if(child.getChecked()) { 
		    						int claimIssueId = claimInfo.getClmissueids().get(j);
		    						ClaimIssueRecord claimIssue = ModelDbConnector.retrieveClaimIssue(claimIssueId);
		    						
		    						/**
		    						 * ตรวจสอบ
		    						 * 	1. จำนวนการ claim มาก ท่สุดแล้วหรือยัง ตาม rule
		    						 *  2. ตรวจสอบ claim suppress
		    						 *  3. ตรวจสอบว่า claim complete แล้วหรือยัง จะยังส่ง claim อยู่ไหม
		    						 */
		    						
		    						if (claimIssue.getSuppress() == 'n' && !model.isMaxClaim(claimIssue) && claimIssue.getStatus() != 'f') {
			    								    							
				    							claimSend.addIssues(claimIssue);	
				    							claimVendor.addIssues(claimIssue);
				    							hasClaimIssue = true;
		    								}
		    							
		    						}
	    						}
	    					} else {
	    						// An item with no children stands for one issue, the record's
	    						// first issue id, so an item whose record has an empty issue list
	    						// is skipped even when it is checked.
	    						if(parent.getChecked() && claimInfo.getClmissueids().size() > 0) { 
	    							
	    							int claimIssueId = claimInfo.getClmissueids().get(0);
	    							ClaimIssueRecord claimIssue = ModelDbConnector.retrieveClaimIssue(claimIssueId);
	    							/**
		    						 * ตรวจสอบ
		    						 * 	1. จำนวนการ claim มาก ท่สุดแล้วหรือยัง ตาม rule
		    						 *  2. ตรวจสอบ claim suppress
		    						 *  3. ตรวจสอบว่า claim complete แล้วหรือยัง จะยังส่ง claim อยู่ไหม
		    						 */
	    							boolean maxClaim = model.isMaxClaim(claimIssue);
	    							boolean unSuppressedClaim = claimIssue.getSuppress() == 'n';
	    							boolean notCompleteClaim = claimIssue.getStatus() != 'f';
	    							if (unSuppressedClaim && !maxClaim && notCompleteClaim) {
		    								    							
		    							claimSend.addIssues(claimIssue);		
		    							claimVendor.addIssues(claimIssue);
		    							hasClaimIssue = true;
	    							} else {
	    								// Loads the claim rule to show its max_claim in the
	    								// message. The break leaves the outer loop, so later
	    								// top-level items are not looked at; claims already
	    								// collected are still sent.
	    								if (maxClaim) {
	    									ClaimRuleRecord rule = new ClaimRuleRecord();
	    									rule.setClaimruleid(claimIssue.getClaimruleid());
	    									ClaimRuleOperator.loadRecord(rule);
	    									Messenger.error(getShell(), "Number of claim reachs maximum ("+rule.getMax_claim()+").");
	    									// claim ถึงจำนวนสูงสุด ไม่ตรวจสอบ claim ถัดไปอีก
	    									break;
	    								} else if (!unSuppressedClaim) {
	    									Messenger.error(getShell(), "This claim is suppressed, please unsuppress.");
	    								} else { // completed
	    									Messenger.error(getShell(), "This claim was finished, cannot send more report.");
	    								}
	    							}
	    								
	    							
	    						}    						
	    					}
	    					if(hasClaimIssue) {
	    						claimVendorList.add(claimVendor);	
	    						claimSendList.add(claimSend);
	    					}
	    					    					
	    				
					}	
					// With nothing eligible the handler returns before any dialog opens. Otherwise
					// SendSelectionDialog returns a flag, and ' ' means nothing is sent.
					if (claimVendorList.size() > 0) {
						flag = selectDialog.open();	
					} else {
						return;
					}
					
					if(flag != ' '){					
						// Each claim is recorded as sent with the chosen flag first. Then 'e'
						// opens one email dialog per vendor record and 'p' prints one per vendor
						// record; for any other flag only the sendClaim calls happen.
						for(int i=0; i<claimSendList.size();i++){
							ClaimWorkflow workflow = new ClaimWorkflow();
							workflow.sendClaim(flag, (ClaimSendRecord)claimSendList.get(i));
						}				
					
						if(flag == 'e'){
							for(int i=0;i<claimVendorList.size();i++){
								EmailClaimDialog email = new EmailClaimDialog(getShell());
								email.open((ClaimVendorRecord)claimVendorList.get(i));
							}
						}else if(flag == 'p'){
							for (int i=0;i<claimVendorList.size();i++){
								PrintClaim print = new PrintClaim();
								print.printClaim(getShell(),(ClaimVendorRecord)claimVendorList.get(i));
							}
						}
					
						// Rebuilt only after a send so the list shows new last-sent dates and
						// statuses; when the user picks nothing the tree is left unchanged.
						refreshTree(tree,DATE,LEVEL,MODE,FILTER_VALUE);
					}
					
				}				
			});
			
			
			
			// Opens a reply dialog for each checked top-level claim in order and records each
			// reply at once. A null result stops the whole loop with no refresh and no message,
			// while replies recorded before it remain. For example, with three checked claims and
			// the second dialog closed, only the first is saved.
			btnVendorReply.addSelectionListener(new SelectionAdapter() {				
				public void widgetSelected(SelectionEvent e) {
					int count = 0;
					ClaimWorkflow work = new ClaimWorkflow();
					for(int i=0;i< tree.getItemCount();i++){
						if (tree.getItem(i).getChecked()){
							ClaimListInfoRecord claimInfo = claimlists.get(i);
		    				int claimid = claimInfo.getClaimid();
		    				ClaimRecord claim = ModelDbConnector.retrieveClaim(claimid);
		    				VendorReplyDialog reply = new VendorReplyDialog(getShell());
		    				String content = reply.open(claimid);
		    				if(content == null)
		    					return;
		    				work.vendorReply(claim,content);
		    				count++;
						}
						
					}
					// A count of zero means no top-level item was checked; checked child rows
					// alone are not counted by this handler.
					if (count == 0)
						Messenger.warn(getShell(), "", messages.getString("SelectHighest"));
					else {
						if (LmSession.getCurrentStaff().isWarning()) 
							Messenger.info(getShell(), "", messages.getString("Reply"));
						refreshTree(tree,DATE,LEVEL,MODE,FILTER_VALUE);
					}
				}				
			});
			
			// Nothing happens unless the user confirms with Yes. After that, every checked
			// top-level claim is cancelled, and checked children alone are ignored.
			btnCancelClaim.addSelectionListener(new SelectionAdapter() {				
				public void widgetSelected(SelectionEvent e) {
					int count = 0;
					int responsebtn = Messenger.ask(getShell(), messages.getString("Subject.CancelClaim"), messages.getString("Confirm"));
					if(responsebtn == SWT.YES){
					
						ClaimWorkflow work = new ClaimWorkflow();
						for(int i=0;i< tree.getItemCount();i++){
							if (tree.getItem(i).getChecked()){
								ClaimListInfoRecord claimInfo = claimlists.get(i);
			    				int claimid = claimInfo.getClaimid();
			    				ClaimRecord claim = ModelDbConnector.retrieveClaim(claimid);
			    				
			    				work.cancelClaim(claim);
			    				count++;
							}
							
						}
						if (count == 0)
							Messenger.warn(getShell(), "", messages.getString("SelectHighest"));
						else {
							// The confirmation message appears only for staff who have warnings
							// turned on, but the tree is rebuilt either way.
							if (LmSession.getCurrentStaff().isWarning()) {
								Messenger.info(getShell(), "", messages.getString("CancelClaim"));
							}
							refreshTree(tree,DATE,LEVEL,MODE,FILTER_VALUE);
						}
					}
				}
			});
			
			// Suppresses issues with the same item-to-issue mapping as Send report: checked
			// children map to issue id j, and a childless checked item maps to issue id 0. The
			// work goes through ClaimWorkflow, and then the shared DbConfig connection is
			// committed once for the whole batch.
			btnSuppress.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					DbParam db = DbConfig.getInstance();
					ClaimWorkflow claim = new ClaimWorkflow();
					int count = 0;
    				for(int i=0;i< tree.getItemCount();i++){
	    				TreeItem parent = tree.getItem(i);
	    				ClaimListInfoRecord claimInfo = claimlists.get(i);
	    				if(parent.getItemCount() > 0){ 
		    				for(int j=0;j< tree.getItem(i).getItemCount();j++){
		    					TreeItem child = parent.getItem(j);
		    					if(child.getChecked()) { 
		    						int claimIssueId = claimInfo.getClmissueids().get(j);
		    						ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(claimIssueId);
			    				    claim.suppress(cIssue);
			    				    count++;
		    					}
		    				}
	    				} else {
	    					if(parent.getChecked() && claimInfo.getClmissueids().size() > 0) { 
								int claimIssueId = claimInfo.getClmissueids().get(0);
								ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(claimIssueId);
								claim.suppress(cIssue);
								count++;
    						}    						
    					}
    				}
    				// The commit runs only when at least one issue was suppressed. A failed commit
    				// is printed, rolled back and reported to the user.
    				if (count > 0) {
						try {
							db.commit();
							if(LmSession.getCurrentStaff().isWarning())
								Messenger.info(getShell(), "", messages.getString("Suppress"));
						} catch (SQLException e1) {
							e1.printStackTrace();
							db.rollback();
							Messenger.error(getShell(), "Cannot save suppressed claims: " + e1.getMessage());
						}
    				} else {
    					Messenger.warn(getShell(), "", messages.getString("SelectEntry"));
    				}
    				// Runs after success, after a rollback and when nothing was selected, so the
    				// tree always reflects what the database holds.
    				refreshTree(tree,DATE,LEVEL,MODE,FILTER_VALUE);
				}
				
			});	
			
			// Mirrors the Suppress handler with unSuppress: the same issue selection, one commit
			// for the batch, rollback and an error message if the commit throws, and a tree
			// rebuild in every case.
			btnUnsuppress.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					ClaimWorkflow claim = new ClaimWorkflow();
					DbParam db = DbConfig.getInstance();
					int count = 0;
    				for(int i=0;i< tree.getItemCount();i++){
	    				TreeItem parent = tree.getItem(i);
	    				ClaimListInfoRecord claimInfo = claimlists.get(i);
	    				if(parent.getItemCount() > 0){ 
		    				for(int j=0;j< tree.getItem(i).getItemCount();j++){
		    					TreeItem child = parent.getItem(j);
		    					if(child.getChecked()) { 
		    						int claimIssueId = claimInfo.getClmissueids().get(j);
		    						ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(claimIssueId);
			    				    claim.unSuppress(cIssue);
			    				    count++;
		    					}
		    				}
	    				} else {
	    					if(parent.getChecked() && claimInfo.getClmissueids().size() > 0) { 
								int claimIssueId = claimInfo.getClmissueids().get(0);
								ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(claimIssueId);
								claim.unSuppress(cIssue);
								count++;
    						}    						
    					}
    				}
    				if (count > 0) {
						try {
							db.commit();
							if (LmSession.getCurrentStaff().isWarning()) 
								Messenger.info(getShell(), "", messages.getString("UnSuppress"));
						} catch (SQLException e1) {
							e1.printStackTrace();
							db.rollback();
							Messenger.error(getShell(), "Cannot save unsuppressed claims: " + e1.getMessage());
						}
    				} else {
    					Messenger.warn(getShell(), "", messages.getString("SelectEntry"));
    				}
    				refreshTree(tree,DATE,LEVEL,MODE,FILTER_VALUE);
				}
				
			});		
				
		}
		
		/**
		 * Empties the old list before replacing it. Every caller passes the current filter fields,
		 * and orderDirection is always read from the field, so a column sort keeps the same
		 * filters.
		 */
		private void refreshTree(Tree tree,String date, char level, char mode, String filterValue) {	
			if (claimlists != null) {
				claimlists.clear();
			}
			claimlists = model.getClaimLists(date, level,mode,filterValue, orderDirection);
			generateTree(tree,claimlists);
		}		
		
		/**
		 * ส่วนสำหรับสร้าง Tree
		 */
		private void generateTree(Tree tree,ArrayList<ClaimListInfoRecord> claimlists) {
			// The button handlers map top-level item i to claimlists entry i. Records with no
			// titles are removed from the list here so the mapping holds. An item disposed below
			// would still change which entry a later item points to.
			tree.removeAll();
			// Background colours for the status column come from the theme's multi-row colours;
			// the local names only label which index is used for which status group.
			Color green = Config.getTheme().getBgRowMultiColor(1);
			Color yellow = Config.getTheme().getBgRowMultiColor(3);
			Color blue = Config.getTheme().getBgRowMultiColor(4);
			Color orange = Config.getTheme().getBgRowMultiColor(5);
			
			// The claim list entries are read in order; the titles, types, last-sent dates, status
			// descriptions and statuses are parallel lists indexed by title position.
			for(int i=0;i<claimlists.size();i++){
				ClaimListInfoRecord claimRec = claimlists.get(i);
				if(claimRec.getTitles().size() == 0){
					// Removing at i and stepping i back by one makes the next entry, now shifted
					// into slot i, be checked rather than skipped.
					claimlists.remove(i--);
					continue;
				}
				if(claimRec.getTitles().size() > 0){
					TreeItem mainItem = new TreeItem(tree, SWT.NONE);
					mainItem.setExpanded(true);
					// At vendor level, the top item shows the vendor name and gets one child per
					// title, each with its own last-sent date, status and colour. Other levels
					// show vendor, first title and type on a single row.
					if(claimRec.getClaimLevel()==LEVEL_VENDOR){								
						mainItem.setText(claimRec.getVendorName());
						for(int j=0;j<claimRec.getTitles().size();j++){
							TreeItem bibItem = new TreeItem(mainItem, SWT.NONE);
							bibItem.setExpanded(true);
							bibItem.setText(claimRec.getTitles().get(j)+" / "+claimRec.getResTypeDescs().get(j));
							bibItem.setText(1,claimRec.getLastSents().get(j));
							bibItem.setText(2,claimRec.getStatusDescs().get(j)); 
							
							//set background color
							char status = claimRec.getStatuses().get(j);
							// Statuses y, m and p share the orange colour, o is yellow, r is blue
							// and f is green; any other status keeps the default background.
							if (status == 'y' ||
								status == 'm' || 
								status == 'p') 
								bibItem.setBackground(2, orange);
							else if (status == 'o')
								bibItem.setBackground(2, yellow);
							else if (status == 'r')
								bibItem.setBackground(2, blue);
							else if (status == 'f')
								bibItem.setBackground(2, green);
						}
						mainItem.setText(TREE_ID_COLUMN,String.valueOf(claimRec.getClaimid()));	
						
					} else {	
						mainItem.setText(claimRec.getVendorName()+" / "+claimRec.getTitles().get(0)+" / "+claimRec.getResTypeDescs().get(0));
						mainItem.setText(1,claimRec.getLastSents().get(0));
						mainItem.setText(2,claimRec.getStatusDescs().get(0));
						
						//set background color
						char status = claimRec.getStatuses().get(0);
						if (status == 'y' ||
							status == 'm' || 
							status == 'p') 
							mainItem.setBackground(2, orange);
						else if (status == 'o')
							mainItem.setBackground(2, yellow);
						else if (status == 'r')
							mainItem.setBackground(2, blue);
						else if (status == 'f')
							mainItem.setBackground(2, green);
						mainItem.setText(TREE_ID_COLUMN,String.valueOf(claimRec.getClaimid()));		
						
					}
					if(claimRec.getClaimLevel() == LEVEL_VENDOR && mainItem.getItemCount() == 0) {
						mainItem.dispose();
					}
				}	
				
			}
		}
		
		/**
		 * Fills both combos from record field codes, using the Thai description when the
		 * configured language is "th" and the English one otherwise. Each description is also the
		 * data key for its code, so two codes with the same description share one key and the
		 * later code wins.
		 */
		private void loadComboItems() {
			
			RecFieldCodeRecord[] rfcs = SearchRecField.getInstance().getRecFieldCodeList('o',"ACQMTHID"); 
    		for (int i=0;i<rfcs.length;i++){
    			String desc = rfcs[i].getEngDesc();
    			if(Config.getLanguage().equals("th")){
    				desc= rfcs[i].getThaiDesc();
    			}
    			acqmethod.add(desc);
    			acqmethod.setData(desc,rfcs[i].getCode());
    		}
    		String[] acqmethod_items = acqmethod.getItems();
    		// Preselects the method whose code is "1"; if several items match, the last one stays
    		// selected, and if none matches the combo has no selection.
    		for (int i=0;i<acqmethod_items.length;i++){
    			if (acqmethod.getData(acqmethod_items[i]).equals("1")){
    				acqmethod.select(i);
    			}
    		}
    		
    		rfcs = SearchRecField.getInstance().getRecFieldCodeList('v',"COUNTRY");
    		for (int i=0;i<rfcs.length;i++){
    			String desc = rfcs[i].getEngDesc();
    			if(Config.getLanguage().equals("th")){
    				desc= rfcs[i].getThaiDesc();
    			}
    			country.add(desc);
    			country.setData(desc,rfcs[i].getCode());
    		}
    		String[] country_items = country.getItems();
    		for (int i=0;i<country_items.length;i++){
    			// Preselects the country whose code is "th", so the Country radio has a value to
    			// read at once.
    			if (country.getData(country_items[i]).equals("th")){
    				country.select(i);
    			}
    		}
		}
		
		/**
		 * These listeners only record choices; nothing reloads until Refresh, a header click or an
		 * action button calls refreshTree.
		 */
		private void addFilterButtonsListener() {
        	btnAll.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
                	LEVEL = LEVEL_ALL;
                	FILTER_VALUE = "";
                }
        	});
        	btnMethod.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
                	LEVEL = LEVEL_METHOD;
                	// Needs a selected method; the combo starts with the code "1" selected when
                	// loadComboItems found one.
                	FILTER_VALUE = ((String) acqmethod.getData(acqmethod.getItem(acqmethod.getSelectionIndex()))).trim();
                }
        	});
        	btnVendor.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
        			LEVEL = LEVEL_VENDOR;
                	FILTER_VALUE = "";
                }
        	});
        	btnTitle.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
                	LEVEL = LEVEL_TITLE;
                	FILTER_VALUE = "";
                }
        	});
        	btnCountry.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
                	LEVEL = LEVEL_COUNTRY;
                	// Looks up the code by the visible text, which works because loadComboItems
                	// stored each code under its description.
                	FILTER_VALUE = country.getData(country.getText()).toString();
                }
        	});
        	// Changing either combo replaces FILTER_VALUE even while a different level radio is
        	// chosen; the level itself stays the same.
        	acqmethod.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
                	FILTER_VALUE = ((String) acqmethod.getData(acqmethod.getItem(acqmethod.getSelectionIndex()))).trim();
                }
        	});
        	country.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
                	FILTER_VALUE = country.getData(country.getText()).toString();
                }
        	});
        	btnAllMode.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
        			MODE = MODE_ALL;
        			DATE = null;
        			// Disabling All date here also leaves the calendar button in whatever enabled
        			// state the box last gave it.
        			btnAllDate.setEnabled(false);
        		}
        	});
        	btnSent.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
        			MODE = MODE_SENT;
        			// Applies a check date only when All date is unticked, taking it from the text
        			// field as shown.
        			DATE = btnAllDate.getSelection() ? null : claimDateText.getText();
        			btnAllDate.setEnabled(true);
        		}
        	});
        	btnNotSent.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
        			MODE = MODE_NOT_SENT;
        			DATE = null;      
        			btnAllDate.setEnabled(false);
        		}
        	});
        	// Keeps DATE in step with the box after the Sent radio has enabled it: unticked means
        	// the shown date, ticked means null.
        	btnAllDate.addSelectionListener(new SelectionAdapter() {			
        		public void widgetSelected(SelectionEvent e) {
        			if (!btnAllDate.getSelection()){
        				DATE = claimDateText.getText();
        			} else {
        				DATE = null;
        			}
        		}    		
        	});
			
		}
		
		
		/**
		 * สำหรับบอก claim management ว่าจะปิดหน้าจอหรือไม่
		 * @return true ปิดหน้าจอ, false ไม่ปิดหน้าจอ
		 */
		public boolean isClosed() {
			// Lets the caller ask whether this screen should be closed.
			return this.closed;
		}


		/**
		 * สำหรับอัพเดตการได้สิทธิของเจ้าหน้าที่
		 * @param staff
		 */
		public void updatePermission(Staff staff) {
			
		}
		/**
		 * Sort order, either "ASC" or "DESC", passed to the model on every reload; the constructor
		 * sets it to "ASC" and the first column header toggles it.
		 */
		private String orderDirection;
		
}
