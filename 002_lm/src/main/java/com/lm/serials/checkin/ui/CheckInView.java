/*
 * Check-in screen for one bibliographic record: a summary group across the top quarter, a tab
 * folder filling the middle, and a Close button in the bottom-right corner. The controller builds
 * the content views and hands them in through the open methods, one each for the summary, holding,
 * issue list and item tabs. Each kind keeps at most one tab: opening it again disposes the
 * previous tab item and adds a new one at the end. Opening the issue list also records the
 * check-in ID and the view for later getters.
 */
package com.lm.serials.checkin.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.serials.checkin.CheckInController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class CheckInView extends Composite {

	/**
	 * Public so that views and handlers holding this screen can reach the controller directly.
	 */
	public CheckInController checkinController;
	private CTabFolder checkinTabFolder;
	
	private CTabItem summaryTabItem;
	private CTabItem holdingTabItem;
	private CTabItem issueListTabItem;
	private CTabItem itemTabItem;
	
	private IssueListView issueListView;
	
	private Button close;

	/**
	 * Set only by openIssueListTab; it stays 0 until an issue list has been opened.
	 */
	private int checkID;
	private int bibid;
	private SummaryTopComposite summaryTop;

	public CheckInView(Composite parent, CheckInController checkinController, int bibid) {
		super(parent, SWT.NONE);
		this.checkinController = checkinController;
		this.bibid = bibid;
		createContent();

	}

	private void createContent() {
		this.setLayout(new FormLayout());

			Group top = new Group(this, SWT.NONE);
			top.setBackground(Config.getTheme().getBgBase());
			top.setLayout(new FormLayout());
			FormData fd_grp = new FormData();
			fd_grp.top = new FormAttachment(0, 5);
			// The group ends at 25% of the height and the tab folder starts 5 pixels below that
			// line, so the two split the space between them.
			fd_grp.bottom = new FormAttachment(25, 0);
			fd_grp.left = new FormAttachment(0, 5);
			fd_grp.right = new FormAttachment(100, -5);
			top.setLayoutData(fd_grp);
			

				summaryTop = new SummaryTopComposite(top, SWT.NONE, bibid);
				FormData form_composite = new FormData();
				form_composite.top = new FormAttachment(0,0);
				form_composite.bottom = new FormAttachment(100,0);
				form_composite.left = new FormAttachment(0,0);
				form_composite.right = new FormAttachment(100,0);
				summaryTop.setLayoutData(form_composite);
				 
			
			

			checkinTabFolder = new CTabFolder(this, SWT.BORDER);
			FormData fd_tab = new FormData();
			fd_tab.top = new FormAttachment(25, 5);
			// The folder stops 34 pixels above the bottom, leaving a 4-pixel gap above the Close
			// button, which spans from 30 to 5 pixels above the bottom.
			fd_tab.bottom = new FormAttachment(100, -34);
			fd_tab.left = new FormAttachment(0, 5);
			fd_tab.right = new FormAttachment(100, -5);
			checkinTabFolder.setLayoutData(fd_tab);
			checkinTabFolder.setSimple(false);
		
		// These calls run before the Close button is created, and the button then gets its bold
		// font set explicitly.
		ConfigGui.setControlProperties(this);
		ConfigGui.setCTabFolderOption(checkinTabFolder, 1); 
		
		close = new Button(this, SWT.FLAT);
		FormData formCloseBtn = new FormData();
		formCloseBtn.bottom = new FormAttachment(100, -5);
		formCloseBtn.right = new FormAttachment(100, -5);
		formCloseBtn.top = new FormAttachment(100, -30);
		// The button is 80 pixels wide and 25 pixels tall, anchored only to the right and bottom
		// edges.
		formCloseBtn.left = new FormAttachment(100, -85);
		close.setLayoutData(formCloseBtn);
		close.setFont(Config.getTheme().getFontBold());
		close.setText("Close");
	}
	
	public void openSummaryTab(Control summaryView, String tabTitle) {
		summaryTabItem= openTab(summaryView, summaryTabItem, tabTitle);
	}
	
	public void openHoldingTab(Control holdingView, int recordid) {
		holdingTabItem = openTab(holdingView, holdingTabItem, "Holding-"+recordid);
	}
	
	public void openIssueListTab(IssueListView issueListView, int recordid) {
		this.checkID = recordid;
		this.issueListView = issueListView;
		issueListTabItem = openTab(issueListView, issueListTabItem, "Issue List-"+recordid);
	}
	
	public void openItemTab(Control itemView, int recordid) {
		itemTabItem = openTab(itemView, itemTabItem, "Item-"+recordid);
	}
	
	/**
	 * The new item is always appended and selected, so reopening a tab moves it to the end of the
	 * tab row and brings it to the front.
	 */
	private CTabItem openTab(Control view ,CTabItem oldTab, String tabTitle){
		if (oldTab != null) {
			oldTab.dispose();
		}
		CTabItem newTab = new CTabItem(checkinTabFolder, SWT.NONE);
		newTab.setText(tabTitle);
		newTab.setControl(view);
		checkinTabFolder.setSelection(newTab);

		return newTab;
	}
	/**
	 * Requires openIssueListTab to have run first; until then the issue list tab item field is
	 * null.
	 */
	public void selectIssueListTab(){
		checkinTabFolder.setSelection(issueListTabItem);
	}
	

	public CTabItem getIssueListTabItem() {
		return issueListTabItem;
	}

	public CTabItem getItemTabItem() {
		return itemTabItem;
	}

	public CTabItem getHoldingTabItem() {
		return holdingTabItem;
	}

	public CTabFolder getCheckinTabFolder() {
		return checkinTabFolder;
	}
	
	/**
	 * Later open calls add their tabs to whichever folder was set last, while the layout data set
	 * in createContent stays with the original folder.
	 */
	public void setCheckinTabFolder(CTabFolder checkinTabFolder ) {
		this.checkinTabFolder = checkinTabFolder;
	}
	
	public void addCloseSelectionListener(SelectionListener l) {
		close.addSelectionListener(l);
	}
	
	public int getCheckinID() {
		return checkID;
	}
	
	public IssueListView getIssueListView() {
		return issueListView;
	}
	
	/**
	 * Lets the controller stop the screen from being closed, for example while work is pending,
	 * and enable it again afterwards.
	 */
	public void setCloseEnable(boolean enable){
		close.setEnabled(enable);
	}
	
}
