/*
 * Builds and drives a tab that lists serial claims for review and acts on the issues inside them:
 * sending reports, recording vendor replies, cancelling, suppressing and unsuppressing. Pressing
 * Refresh asks ClaimWorkflow to refresh and generate claims. It then saves the chosen level, send
 * mode and date filter into fields and calls refreshTree, which rebuilds a checkable three-column
 * tree from SQL queries. Every action button walks that tree, reads the numeric id at the start of
 * each checked item's text, loads records through ModelDbConnector and passes them to
 * ClaimWorkflow, dialogs or printing. Because the tree's shape depends on the level in use at the
 * last refresh, each handler branches on the saved level, and most actions end by calling
 * refreshTree again with the same filters.
 */
package com.lm.serials.claim;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.serials.claim.history.ClaimHistoryDialog;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimRecord;
import com.lm.serials.common.ClaimSendRecord;
import com.lm.serials.common.ClaimVendorRecord;
import com.lm.serials.impl.ClaimWorkflow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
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
 * SWT composite placed in a parent tab supplied by the component context; the LmComponent methods
 * near the end let the host show and close it.
 */
public class ClaimManagementComposite extends Composite implements
		LmComponent {
	/**
	 * Claim level used when the tree was last rebuilt. It starts as LEVEL_ALL and changes only on
	 * Refresh, so action handlers read it to know how deep the checked issue items sit in the
	 * current tree.
	 */
	private char LEVEL = LEVEL_ALL;
	public static final char LEVEL_ALL = 'a';
	public static final char LEVEL_VENDOR = 'v';
	public static final char LEVEL_TITLE = 't';
	
	/**
	 * Send-status filter saved on Refresh and passed back to refreshTree after every action;
	 * refreshTree turns it into a CLAIM_SENT condition.
	 */
	private char MODE = MODE_ALL;
	public static final char MODE_ALL = 'a';
	public static final char MODE_SENT = 's';
	public static final char MODE_NOT_SENT = 'n';
	
	/**
	 * Date filter as a yyyy-MM-dd string, or null when the All date box was ticked at the last
	 * Refresh; null means issues are not filtered by last-sent date.
	 */
	private String DATE = null;
	
	/**
	 * Shows the chosen check date. It stays disabled while All date is ticked and is read only on
	 * Refresh.
	 */
	private Text claimDateText;
	/**
	 * Holds the currently chosen check date. It seeds the date text through getStrDate and the
	 * calendar dialog's starting day, and it is updated when the user picks a date.
	 */
	private Calendar cal = Calendar.getInstance(Locale.US);
	/**
	 * Localised labels and messages, loaded for the language and country in Config when the
	 * composite is created.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.claim.message.MessageClaimResources",	new Locale(Config.getLanguage(), Config.getCountry()));
	/**
	 * LmComponentContext
	 */
	private LmComponentContext context = null;
	/**
	 * Set by close() and reported by isClosed().
	 */
	private boolean closed = false;
	/**
	 * Registers this composite as the parent tab's control before building the widgets, so the tab
	 * shows this content. Context must not be null, because getParentTab is called on it straight
	 * away.
	 */
	public ClaimManagementComposite(Composite parent, LmComponentContext context) {
		super(parent, SWT.NONE);
		this.context = context;
		this.context.getParentTab().setControl(this);
		createContent();
	}

	/**
	 * Lays out three stacked groups (claim level, filter, claim list) and a row of action buttons
	 * under the list. It then wires every listener. Handlers share the tree and radio buttons
	 * through final locals and read or write the LEVEL, MODE and DATE fields.
	 */
	private void createContent() {
		setLayout(new FormLayout());
		Group claimLvlGrp = new Group(this, SWT.NONE);
		FormData fd_claimLvlGrp = new FormData();
		fd_claimLvlGrp.top = new FormAttachment(0, 10);
		fd_claimLvlGrp.left = new FormAttachment(0, 10);
		fd_claimLvlGrp.bottom = new FormAttachment(0, 65);
		fd_claimLvlGrp.right = new FormAttachment(100, -10);
		claimLvlGrp.setLayoutData(fd_claimLvlGrp);
		claimLvlGrp.setLayout(new FormLayout());
		claimLvlGrp.setText(messages.getString("ClaimSerial"));

		Label lblChooseClaimLevel = new Label(claimLvlGrp, SWT.NONE);
		FormData fd_lblChooseClaimLevel = new FormData();
		fd_lblChooseClaimLevel.top = new FormAttachment(0, 10);
		fd_lblChooseClaimLevel.left = new FormAttachment(0, 10);
		fd_lblChooseClaimLevel.width = 140;
		lblChooseClaimLevel.setLayoutData(fd_lblChooseClaimLevel);
		lblChooseClaimLevel.setText(messages.getString("ChooseClaimLevel") + ":");

		// The level radios share one group, so only one can be selected; All starts selected,
		// matching the LEVEL field's initial value.
		final Button btnAll = new Button(claimLvlGrp, SWT.RADIO);
		FormData fd_btnAll = new FormData();
		fd_btnAll.top = new FormAttachment(lblChooseClaimLevel, 0, SWT.TOP);
		fd_btnAll.left = new FormAttachment(0, 150);
		fd_btnAll.width = 90;
		btnAll.setLayoutData(fd_btnAll);
		btnAll.setText(messages.getString("ModeAll"));
		btnAll.setSelection(true);

		final Button btnVendor = new Button(claimLvlGrp, SWT.RADIO);
		FormData fd_btnVendor = new FormData();
		fd_btnVendor.top = new FormAttachment(btnAll, 0, SWT.TOP);
		fd_btnVendor.left = new FormAttachment(btnAll, 10);
		fd_btnVendor.width = 90;
		btnVendor.setLayoutData(fd_btnVendor);
		btnVendor.setText(messages.getString("Vendor"));

		final Button btnTitle = new Button(claimLvlGrp, SWT.RADIO);
		FormData fd_btnTitle = new FormData();
		fd_btnTitle.top = new FormAttachment(btnAll, 0, SWT.TOP);
		fd_btnTitle.left = new FormAttachment(btnVendor, 10);
		fd_btnTitle.width = 90;
		btnTitle.setLayoutData(fd_btnTitle);
		btnTitle.setText(messages.getString("Title"));

		Group filterGrp = new Group(this, SWT.NONE);
		FormData fd_filterGrp = new FormData();
		fd_filterGrp.top = new FormAttachment(claimLvlGrp, 5);
		fd_filterGrp.left = new FormAttachment(0, 10);
		fd_filterGrp.right = new FormAttachment(100, -10);
		fd_filterGrp.height = 65;
		filterGrp.setLayoutData(fd_filterGrp);
		filterGrp.setLayout(new FormLayout());
		filterGrp.setText(messages.getString("Filter"));

		Label lblFilteresBy = new Label(filterGrp, SWT.NONE);
		FormData fd_lblFilteresBy = new FormData();
		fd_lblFilteresBy.top = new FormAttachment(lblChooseClaimLevel, 10);
		fd_lblFilteresBy.left = new FormAttachment(0, 10);
		fd_lblFilteresBy.height = 16;
		fd_lblFilteresBy.width = 140;
		lblFilteresBy.setLayoutData(fd_lblFilteresBy);
		lblFilteresBy.setText(messages.getString("FilterBy") + ":");

		// Send-mode radios sit in the filter group, apart from the level radios, so a level and a
		// mode can be selected together.
		final Button btnAllMode = new Button(filterGrp, SWT.RADIO);
		FormData fd_btnAllMode = new FormData();
		fd_btnAllMode.top = new FormAttachment(lblFilteresBy, 0, SWT.TOP);
		fd_btnAllMode.left = new FormAttachment(0, 150);
		fd_btnAllMode.width = 90;
		btnAllMode.setLayoutData(fd_btnAllMode);
		btnAllMode.setText(messages.getString("ModeAll"));
		btnAllMode.setSelection(true);

		final Button btnSent = new Button(filterGrp, SWT.RADIO);
		FormData fd_btnSent = new FormData();
		fd_btnSent.top = new FormAttachment(lblFilteresBy, 0, SWT.TOP);
		fd_btnSent.left = new FormAttachment(btnAllMode, 10);
		fd_btnSent.width = 90;
		btnSent.setLayoutData(fd_btnSent);
		btnSent.setText(messages.getString("ModeSent"));
		
		final Button btnNotSent = new Button(filterGrp, SWT.RADIO);
		FormData fd_btnNotSent = new FormData();
		fd_btnNotSent.top = new FormAttachment(lblFilteresBy, 0, SWT.TOP);
		fd_btnNotSent.left = new FormAttachment(btnSent, 10);
		fd_btnNotSent.width = 90;
		btnNotSent.setLayoutData(fd_btnNotSent);
		btnNotSent.setText(messages.getString("ModeNotSend"));
		
		Label lblDateForCheck = new Label(filterGrp, SWT.NONE);
		FormData fd_lblDateForCheck = new FormData();
		fd_lblDateForCheck.top = new FormAttachment(lblFilteresBy, 10);
		fd_lblDateForCheck.left = new FormAttachment(0, 10);
		fd_lblDateForCheck.width = 170;
		lblDateForCheck.setLayoutData(fd_lblDateForCheck);
		lblDateForCheck.setText(messages.getString("DateForCheckClaim") + ":");
		
		// Initialised from cal with getStrDate and disabled, because All date starts ticked and
		// the date is then ignored.
		claimDateText = new Text(filterGrp, SWT.BORDER);	
		FormData fd_claimDateText = new FormData();
		fd_claimDateText.top = new FormAttachment(lblDateForCheck, -2, SWT.TOP);
		fd_claimDateText.left = new FormAttachment(0, 180);
		fd_claimDateText.width = 65;
		claimDateText.setLayoutData(fd_claimDateText);
		claimDateText.setText(getStrDate());
		claimDateText.setEnabled(false);
		
		final Button claimDateButton = new Button(filterGrp, SWT.FLAT);
		FormData fd_claimDateButton = new FormData();
		fd_claimDateButton.top = new FormAttachment(claimDateText, -2, SWT.TOP);
		fd_claimDateButton.left = new FormAttachment(claimDateText, 5);
		claimDateButton.setLayoutData(fd_claimDateButton);
		claimDateButton.setText("...");
		claimDateButton.setEnabled(false);
		// Opens the shared calendar dialog on the date held in cal, with "-" as the separator, so
		// its result has the same dash-separated form that refreshTree puts into the SQL date
		// filter.
		claimDateButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				LmCalendar lmcal = new LmCalendar(getShell());
				lmcal.setType(4);
				lmcal.setDate_separator("-");
				lmcal.setToday(cal.getTime(), 0);
				String result = lmcal.open();

				// A null or empty result means nothing was picked, so both the text and cal keep
				// the previous date.
				if (result != null && result.length() > 0) {
					claimDateText.setText(result);
					cal.setTime(lmcal.getDate());
				}
			}
		});
		
		final Button btnAllDate = new Button(filterGrp, SWT.CHECK);
		FormData fd_btnAllDate = new FormData();
		fd_btnAllDate.top = new FormAttachment(claimDateButton, 5, SWT.TOP);
		fd_btnAllDate.left = new FormAttachment(claimDateButton, 20);
		fd_btnAllDate.width = 140;
		btnAllDate.setLayoutData(fd_btnAllDate);
		btnAllDate.setText(messages.getString("AllDate"));
		btnAllDate.setSelection(true);
		// Ticking All date disables the date text and its button; unticking enables them. The
		// Refresh handler reads this box to decide whether DATE is null.
		btnAllDate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(btnAllDate.getSelection()){
					claimDateButton.setEnabled(false);
					claimDateText.setEnabled(false);
				}else{
					claimDateButton.setEnabled(true);
					claimDateText.setEnabled(true);
				}
			}
		});
		Button btnRefresh = new Button(filterGrp, SWT.NONE);
		FormData fd_btnRefresh = new FormData();
		fd_btnRefresh.right = new FormAttachment(100, -10);
		fd_btnRefresh.top = new FormAttachment(lblFilteresBy, 0, SWT.TOP);
		fd_btnRefresh.width = 100;
		btnRefresh.setLayoutData(fd_btnRefresh);
		btnRefresh.setText("&Refresh");
		
		Group listGrp = new Group(this, SWT.NONE);
		FormData fd_listGrp = new FormData();
		fd_listGrp.top = new FormAttachment(filterGrp, 5);
		fd_listGrp.left = new FormAttachment(0, 10);
		fd_listGrp.bottom = new FormAttachment(100, -50);
		fd_listGrp.right = new FormAttachment(100, -10);
		listGrp.setLayoutData(fd_listGrp);
		listGrp.setLayout(new FormLayout());
		listGrp.setText(messages.getString("ListOfClaims"));
		// Checks or unchecks every item at all three tree levels. The tree's selection listener
		// also clears it whenever an item is unchecked.
		final Button btnSelectAll = new Button(listGrp, SWT.CHECK);
		FormData fd_btnSelectAll = new FormData();
		fd_btnSelectAll.top = new FormAttachment(0, 5);
		fd_btnSelectAll.left = new FormAttachment(0, 36);
		fd_btnSelectAll.width = 140;
		btnSelectAll.setLayoutData(fd_btnSelectAll);
		btnSelectAll.setText("Select All");
		
		// SWT.CHECK puts a check box on each item. Action handlers work from checked state, not
		// from the highlighted selection.
		final Tree tree = new Tree(listGrp, SWT.BORDER | SWT.CHECK);
		FormData fd_tree = new FormData();
		fd_tree.left = new FormAttachment(0, 10);
		fd_tree.right = new FormAttachment(100, -10);
		fd_tree.top = new FormAttachment(btnSelectAll, 5);
		fd_tree.bottom = new FormAttachment(100, -10);
		tree.setLayoutData(fd_tree);
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		// Column 0 holds the item text that every handler parses, always starting with an id
		// followed by " /". Column 1 holds the last-sent date and column 2 the status label with
		// its coloured background.
		TreeColumn clList = new TreeColumn(tree, SWT.NONE);
		clList.setWidth(500);
		clList.setText("Claim List");

		TreeColumn clSent = new TreeColumn(tree, SWT.NONE);
		clSent.setWidth(150);
		clSent.setText("Last Sent");

		TreeColumn clStatus = new TreeColumn(tree, SWT.NONE);
		clStatus.setWidth(100);
		clStatus.setText("Status");

		// Each action button is attached below the list group and to the right of the previous
		// button, giving one row 100 pixels per button wide.
		Button btnSendReport = new Button(this, SWT.NONE);
		FormData fd_btnSentReport = new FormData();
		fd_btnSentReport.top = new FormAttachment(listGrp, 10);
		fd_btnSentReport.left = new FormAttachment(0, 10);
		fd_btnSentReport.width = 100;
		btnSendReport.setLayoutData(fd_btnSentReport);
		btnSendReport.setText("S&end report");

		Button btnVendorReply = new Button(this, SWT.NONE);
		FormData fd_btnVendorReply = new FormData();
		fd_btnVendorReply.top = new FormAttachment(listGrp, 10);
		fd_btnVendorReply.left = new FormAttachment(btnSendReport, 10);
		fd_btnVendorReply.width = 100;
		btnVendorReply.setLayoutData(fd_btnVendorReply);
		btnVendorReply.setText("&Vendor reply");

		Button btnCancelClaim = new Button(this, SWT.NONE);
		FormData fd_btnCancelClaim = new FormData();
		fd_btnCancelClaim.top = new FormAttachment(listGrp, 10);
		fd_btnCancelClaim.left = new FormAttachment(btnVendorReply, 10);
		fd_btnCancelClaim.width = 100;
		btnCancelClaim.setLayoutData(fd_btnCancelClaim);
		btnCancelClaim.setText("&Cancel claim");

		Button btnSuppress = new Button(this, SWT.NONE);
		FormData fd_btnSuppress = new FormData();
		fd_btnSuppress.top = new FormAttachment(listGrp, 10);
		fd_btnSuppress.left = new FormAttachment(btnCancelClaim, 10);
		fd_btnSuppress.width = 100;
		btnSuppress.setLayoutData(fd_btnSuppress);
		btnSuppress.setText("&Suppress");

		Button btnUnsuppress = new Button(this, SWT.NONE);
		FormData fd_btnUnsuppress = new FormData();
		fd_btnUnsuppress.top = new FormAttachment(listGrp, 10);
		fd_btnUnsuppress.left = new FormAttachment(btnSuppress, 10);
		fd_btnUnsuppress.width = 100;
		btnUnsuppress.setLayoutData(fd_btnUnsuppress);
		btnUnsuppress.setText("&Unsuppress");
		
		// Without permission 513 the Send report and Cancel claim buttons are disabled. Vendor
		// reply, Suppress and Unsuppress stay enabled.
		if (!LmSession.hasPermission(513)) {
			btnSendReport.setEnabled(false);
			btnCancelClaim.setEnabled(false);
		}

		// Refresh runs the claim workflow, saves the filters into fields and rebuilds the tree.
		// Until it is pressed once, the tree is empty and the action buttons have nothing to act
		// on.
		btnRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ClaimWorkflow claim = new ClaimWorkflow();
				// A new ClaimWorkflow is made on every press; claim generation below runs on this
				// same instance after refreshClaim.
				claim.refreshClaim('n');
				
				// DATE follows the text box only when All date is unticked; otherwise it is reset
				// to null, so an earlier date no longer filters.
				if(!btnAllDate.getSelection()){
					DATE = claimDateText.getText();
				}else{
					DATE = null;
				}
				
				// The chosen level is saved before generation so the later refreshTree call and
				// every action handler see the same level. Generation runs only with permission
				// 512; without it the tree shows existing claims only. The All level generates
				// vendor claims, then title claims.
				if (btnAll.getSelection()) {
					LEVEL = LEVEL_ALL;
					if (LmSession.hasPermission(512)) {
						claim.generateClaim(LEVEL_VENDOR);
						claim.generateClaim(LEVEL_TITLE);
					}
				} else if (btnVendor.getSelection()) {
					LEVEL = LEVEL_VENDOR;
					if (LmSession.hasPermission(512)) {
						claim.generateClaim(LEVEL_VENDOR);
					}
				} else if (btnTitle.getSelection()) {
					LEVEL = LEVEL_TITLE;
					if (LmSession.hasPermission(512)) {
						claim.generateClaim(LEVEL_TITLE);
					}
				}
				if (btnAllMode.getSelection()) {
					MODE = MODE_ALL;
				} else if (btnSent.getSelection()) {
					MODE = MODE_SENT;
				} else if (btnNotSent.getSelection()) {
					MODE = MODE_NOT_SENT;
				}

				// Rebuilds the tree with the freshly saved filters; action handlers repeat this
				// call with the same fields.
				refreshTree(tree, DATE, LEVEL, MODE);
			}
		});
	
		/** Double click for show claim history */
		tree.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event e) {
				Point point = new Point(e.x, e.y);
				TreeItem select = tree.getItem(point);
				if(select == null) {
					return;
				}
				// Only top-level items open the history, because in every tree shape only they
				// start with a claim id.
				if (select.getParentItem() == null) {
					String text = select.getText();
					// Takes the text before the first " /" as the claim id. For an item "42 /
					// Vendor A" this gives "42", which is parsed and passed to the history dialog.
					text = text.substring(0, text.indexOf(" /"));
					ClaimHistoryDialog his = new ClaimHistoryDialog(getShell(),SWT.NONE);
					his.open(Integer.parseInt(text));
				}
			}
		});
		
		// Keeps check marks consistent across the three levels after the user clicks a box. The
		// outer loop finds which top-level item, second-level child or third-level grandchild is
		// the event item. It then pushes the new state down to descendants and, on unchecking,
		// clears the ancestors and the Select All box.
		tree.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < tree.getItemCount(); i++) { // Level 1
					// The clicked item is a top-level claim. Checking it checks every child and
					// grandchild; unchecking it unchecks them all and clears Select All.
					if (tree.getItem(i) == e.item) {
						if(tree.getItem(i).getChecked()){
							for(int j = 0; j < tree.getItem(i).getItemCount(); j++){ // Level 2
								tree.getItem(i).getItem(j).setChecked(true);
								if(tree.getItem(i).getItem(j).getChecked()){
									for(int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++){ // Level 3
										tree.getItem(i).getItem(j).getItem(k).setChecked(true);
									}
								}else{
									btnSelectAll.setSelection(false);
									for(int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++){
										tree.getItem(i).getItem(j).getItem(k).setChecked(false);
									}
								}
							}
						}else{
							for(int j = 0; j < tree.getItem(i).getItemCount(); j++){ // Level 2
								btnSelectAll.setSelection(false);
								tree.getItem(i).getItem(j).setChecked(false);
								if(tree.getItem(i).getItem(j).getChecked()){
									for(int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++){ // Level 3
										tree.getItem(i).getItem(j).getItem(k).setChecked(true);
									}
								}else{
									for(int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++){
										tree.getItem(i).getItem(j).getItem(k).setChecked(false);
									}
								}
								if(tree.getItem(i).getItem(j) == e.item){
									if(tree.getItem(i).getItem(j).getChecked()){
										tree.getItem(i).setChecked(true);
										for(int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++){ // Level 3
											tree.getItem(i).getItem(j).getItem(k).setChecked(true);
										}
									}else{
										tree.getItem(i).setChecked(false);
										for(int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++){ // Level 3
											tree.getItem(i).getItem(j).getItem(k).setChecked(false);
										}
									}
								}
							}
						}
					} else {
						// The clicked item is below top level i. A second-level item passes its
						// state to its own children. Unchecking it also unchecks its parent and
						// Select All, since the parent is no longer fully selected.
						for (int j = 0; j < tree.getItem(i).getItemCount(); j++) { // Level 2
							if (tree.getItem(i).getItem(j) == e.item) {
								if(tree.getItem(i).getItem(j).getChecked()){
									for(int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++){ // Level 3
										tree.getItem(i).getItem(j).getItem(k).setChecked(true);
									}
								}else{
									tree.getItem(i).setChecked(false);
									btnSelectAll.setSelection(false);
									for(int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++){ // Level 3
										tree.getItem(i).getItem(j).getItem(k).setChecked(false);
									}
								}
							} else {
								// Third-level item: only unchecking has an effect, clearing its
								// parent, grandparent and Select All. Checking a grandchild never
								// checks its ancestors.
								for (int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++) {
									if (tree.getItem(i).getItem(j).getItem(k) == e.item) {
										if (!tree.getItem(i).getItem(j).getItem(k).getChecked()) {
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
		
		// Sets all three levels to the box's new state; a tree holds at most three levels, so
		// three nested loops reach every item.
		btnSelectAll.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				if(btnSelectAll.getSelection()){
					for(int i = 0; i < tree.getItemCount(); i++){
						tree.getItem(i).setChecked(true);
						for(int j = 0; j < tree.getItem(i).getItemCount(); j++){
							tree.getItem(i).getItem(j).setChecked(true);
							for(int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++){
								tree.getItem(i).getItem(j).getItem(k).setChecked(true);
							}
						}
					}
				}else{
					for(int i = 0; i < tree.getItemCount(); i++){
						tree.getItem(i).setChecked(false);
						for(int j = 0; j < tree.getItem(i).getItemCount(); j++){
							tree.getItem(i).getItem(j).setChecked(false);
							for(int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++){
								tree.getItem(i).getItem(j).getItem(k).setChecked(false);
							}
						}
					}
				}			
			}
		});
		
		// Collects the checked issues that may still be claimed into one ClaimSendRecord per claim
		// and one ClaimVendorRecord per vendor. If any vendor was collected, it asks how to send,
		// records each claim as sent, opens an email or print step for each vendor, and refreshes.
		// If nothing qualifies, the handler ends without a message or dialog.
		btnSendReport.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				DbParam db = DbConfig.getInstance();
				SendSelectionDialog select = new SendSelectionDialog(getShell());
				char flag = ' ';
				boolean add = false;
				ArrayList<ClaimVendorRecord> vendorList = new ArrayList<ClaimVendorRecord>();
				ArrayList<ClaimSendRecord> claimList = new ArrayList<ClaimSendRecord>();
				// The saved level decides where issues sit: vendor claims keep issues at the third
				// level under titles, and title claims keep them at the second level. At the All
				// level the claim's own level is loaded for each top-level item to pick the right
				// depth.
				if (LEVEL == LEVEL_ALL) {
					for (int i = 0; i < tree.getItemCount(); i++) { //LEVEL 1
						String buf = tree.getItem(i).getText(0);
						// The top-level text starts with the claim id, so "17 / Vendor A" yields
						// 17.
						int claimid = Integer.parseInt(buf.substring(0, buf.indexOf(" /")));
						ClaimSendRecord claimSend = new ClaimSendRecord();
						claimSend.setClaimid(claimid);
						ClaimRecord claim = ModelDbConnector.retrieveClaim(claimid);
						char level = claim.getLevel();
						ResultSet rs = null;
						// Vendor claim: the vendor's contact details are loaded once through the
						// claim's VENID. After that, each checked third-level issue is tested and
						// added to both the send record and this vendor record.
						if (level == LEVEL_VENDOR) {
							ClaimVendorRecord vendor = new ClaimVendorRecord();
							try {
								String sql = "SELECT V.VENID,V.LANG,V.NAME,V.CONTACT_NAME,V.ADDRESS1,V.PHONE1,V.FAX,V.EMAIL,V.NOTE FROM " 
									+ Config.getSchema() + ".CLAIM C JOIN " + Config.getSchema() + ".VENDOR V ON C.VENID = V.VENID "
									+ "WHERE C.CLAIMID = " + claimid;
								rs = db.retrieveResultSet(sql);
								while (rs.next()) {
									vendor.setVenid(Integer.parseInt(rs.getString("VENID")));
									vendor.setLang(rs.getString("LANG").charAt(0));
									vendor.setName(rs.getString("NAME"));
									vendor.setContact(rs.getString("CONTACT_NAME"));
									vendor.setAddress(rs.getString("ADDRESS1"));
									vendor.setPhone(rs.getString("PHONE1"));
									vendor.setFax(rs.getString("FAX"));
									vendor.setEmail(rs.getString("EMAIL"));
									vendor.setNote(rs.getString("NOTE"));
								}
							} catch (SQLException e1) {
								Logger.getLogger(this.getClass()).error("An error occur.", e1);
							} finally {
								db.releaseStatement(rs);
							}

							// Only checked grandchildren count; checked title rows at the second
							// level contribute nothing directly.
							for (int j = 0; j < tree.getItem(i).getItemCount(); j++) { // LEVEL 2
								for (int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++) { // LEVEL 3
									if (tree.getItem(i).getItem(j).getItem(k).getChecked()) {
										String text = tree.getItem(i).getItem(j).getItem(k).getText(0);
										int clmissueid = Integer.parseInt(text.substring(0, text.indexOf(" /")));
										ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(clmissueid);
										// max stays 0 when the issue's claim rule has no row. With
										// claimsent never below 0, such an issue then fails the
										// test below and is not sent.
										int max = 0;
										try {
											String sql = "SELECT MAX_CLAIM FROM " 
												+ Config.getSchema() + ".CLAIMRULE "
												+ "WHERE CLAIMRULEID = " + cIssue.getClaimruleid();
											rs = db.retrieveResultSet(sql);
											while (rs.next()) {
												max = rs.getInt("MAX_CLAIM");
											}
										} catch (SQLException e1) {
											Logger.getLogger(this.getClass()).error("An error occur.", e1);
										} finally {
											db.releaseStatement(rs);
										}

										// An issue qualifies when it is not suppressed, has been
										// claimed fewer times than its rule's MAX_CLAIM, and its
										// status is not 'f'. For example, with MAX_CLAIM 3, an
										// issue sent twice qualifies and one sent three times does
										// not.
										if ((cIssue.getSuppress() == 'n') && (cIssue.getClaimsent() < max) 
												&& (cIssue.getStatus() != 'f')) {
											claimSend.addIssues(cIssue);
											vendor.addIssues(cIssue);
											add = true;
										}
									}
								}
							}
							// The vendor record is kept only if at least one issue qualified. add
							// is reset after the claim is stored in claimList, so it also decides
							// that step.
							if (add) {
								vendorList.add(vendor);
							}
						} else if (level == LEVEL_TITLE) {
							// Title claim: checked second-level items are issues. Vendor records
							// are shared across title claims, so issues for a vendor already in
							// vendorList join that record instead of creating a new one.
							for (int j = 0; j < tree.getItem(i).getItemCount(); j++) { // LEVEL 2
								if (tree.getItem(i).getItem(j).getChecked()) {
									String text = tree.getItem(i).getItem(j).getText(0);
									int clmissueid = Integer.parseInt(text.substring(0, text.indexOf(" /")));
									ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(clmissueid);
									int max = 0;
									boolean check = false;
									try {
										String sql = "SELECT MAX_CLAIM FROM " 
											+ Config.getSchema() + ".CLAIMRULE "
											+ "WHERE CLAIMRULEID = " + cIssue.getClaimruleid();
										rs = db.retrieveResultSet(sql);
										while (rs.next()) {
											max = rs.getInt("MAX_CLAIM");
										}
									} catch (SQLException e1) {
										Logger.getLogger(this.getClass()).error("An error occur.", e1);
									} finally {
										db.releaseStatement(rs);
									}

									if ((cIssue.getSuppress() == 'n') && (cIssue.getClaimsent() < max) 
											&& (cIssue.getStatus() != 'f')) {
										claimSend.addIssues(cIssue);
										add = true;

										// Matches on VENID; the first match receives the issue and
										// the search stops.
										for (int k = 0; k < vendorList.size(); k++) {
											if (cIssue.getVenid() == vendorList.get(k).getVenid()) {
												vendorList.get(k).addIssues(cIssue);
												check = true;
												break;
											}
										}

										// No record yet for this vendor, so its details are loaded
										// through the current claim id and a new record is started
										// with this issue.
										if (!check) {
											ClaimVendorRecord vendor = new ClaimVendorRecord();
											try {
												String sql = "SELECT V.VENID,V.LANG,V.NAME,V.CONTACT_NAME,V.ADDRESS1,V.PHONE1,V.FAX,V.EMAIL,V.NOTE FROM " 
													+ Config.getSchema() + ".CLAIM C JOIN " + Config.getSchema() + ".VENDOR V ON C.VENID = V.VENID "
													+ "WHERE C.CLAIMID = " + claimid;
												rs = db.retrieveResultSet(sql);
												while (rs.next()) {
													vendor.setVenid(Integer.parseInt(rs.getString("VENID")));
													vendor.setLang(rs.getString("LANG").charAt(0));
													vendor.setName(rs.getString("NAME"));
													vendor.setContact(rs.getString("CONTACT_NAME"));
													vendor.setAddress(rs.getString("ADDRESS1"));
													vendor.setPhone(rs.getString("PHONE1"));
													vendor.setFax(rs.getString("FAX"));
													vendor.setEmail(rs.getString("EMAIL"));
													vendor.setNote(rs.getString("NOTE"));
												}
											} catch (SQLException e1) {
												Logger.getLogger(this.getClass()).error("An error occur.", e1);
											} finally {
												db.releaseStatement(rs);
											}
											vendor.addIssues(cIssue);
											vendorList.add(vendor);
										}
									}
								}
							}
						}
						// A claim goes into claimList only when it contributed at least one issue,
						// and add is reset for the next top-level item.
						if (add) {
							claimList.add(claimSend);
							add = false;
						}
					}
				} else if (LEVEL == LEVEL_VENDOR) {
					// Vendor level: every top-level item is a vendor claim. This loop does what
					// the vendor branch of the All level does, but vendor details are queried for
					// every claim, even those with nothing checked.
					for (int i = 0; i < tree.getItemCount(); i++) { // LEVEL 1
						String buf = tree.getItem(i).getText(0);
						int claimid = Integer.parseInt(buf.substring(0, buf.indexOf(" /")));
						ClaimSendRecord claimSend = new ClaimSendRecord();
						claimSend.setClaimid(claimid);
						ClaimVendorRecord vendor = new ClaimVendorRecord();
						ResultSet rs = null;
						try {
							String sql = "SELECT V.VENID,V.LANG,V.NAME,V.CONTACT_NAME,V.ADDRESS1,V.PHONE1,V.FAX,V.EMAIL,V.NOTE FROM " 
								+ Config.getSchema() + ".CLAIM C JOIN " + Config.getSchema() + ".VENDOR V ON C.VENID = V.VENID "
								+ "WHERE C.CLAIMID = " + claimid;
							rs = db.retrieveResultSet(sql);
							while (rs.next()) {
								vendor.setVenid(Integer.parseInt(rs.getString("VENID")));
								vendor.setLang(rs.getString("LANG").charAt(0));
								vendor.setName(rs.getString("NAME"));
								vendor.setContact(rs.getString("CONTACT_NAME"));
								vendor.setAddress(rs.getString("ADDRESS1"));
								vendor.setPhone(rs.getString("PHONE1"));
								vendor.setFax(rs.getString("FAX"));
								vendor.setEmail(rs.getString("EMAIL"));
								vendor.setNote(rs.getString("NOTE"));
							}
						} catch (SQLException e1) {
							Logger.getLogger(this.getClass()).error("An error occur.", e1);
						} finally {
							db.releaseStatement(rs);
						}

						for (int j = 0; j < tree.getItem(i).getItemCount(); j++) { // LEVEL 2
							for (int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++) { // LEVEL 3
								if (tree.getItem(i).getItem(j).getItem(k).getChecked()) {
									String text = tree.getItem(i).getItem(j).getItem(k).getText(0);
									int clmissueid = Integer.parseInt(text.substring(0, text.indexOf(" /")));
									ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(clmissueid);
									int max = 0;
									try {
										String sql = "SELECT MAX_CLAIM FROM " 
											+ Config.getSchema() + ".CLAIMRULE "
											+ "WHERE CLAIMRULEID = " + cIssue.getClaimruleid();
										rs = db.retrieveResultSet(sql);
										while (rs.next()) {
											max = rs.getInt("MAX_CLAIM");
										}
									} catch (SQLException e1) {
										Logger.getLogger(this.getClass()).error("An error occur.", e1);
									} finally {
										db.releaseStatement(rs);
									}

									if ((cIssue.getSuppress() == 'n') && (cIssue.getClaimsent() < max) 
											&& (cIssue.getStatus() != 'f')) {
										claimSend.addIssues(cIssue);
										vendor.addIssues(cIssue);
										add = true;
									}
								}
							}
						}
						// Both lists get an entry only when this claim gave at least one
						// qualifying issue. Each vendor claim makes its own vendor record, with no
						// merging by VENID.
						if (add) {
							vendorList.add(vendor);
							claimList.add(claimSend);
							add = false;
						}
					}
				} else if (LEVEL == LEVEL_TITLE) {
					// Title level: every top-level item is a title claim with issues as its
					// children. Vendor records are merged by VENID across claims, as in the All
					// level's title branch.
					for (int i = 0; i < tree.getItemCount(); i++) { // LEVEL 1
						String buf = tree.getItem(i).getText(0);
						int claimid = Integer.parseInt(buf.substring(0, buf.indexOf(" /")));
						ClaimSendRecord claimSend = new ClaimSendRecord();
						claimSend.setClaimid(claimid);
						for (int j = 0; j < tree.getItem(i).getItemCount(); j++) { // LEVEL 2
							if (tree.getItem(i).getItem(j).getChecked()) {
								String text = tree.getItem(i).getItem(j).getText(0);
								int clmissueid = Integer.parseInt(text.substring(0, text.indexOf(" /")));
								ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(clmissueid);
								int max = 0;
								boolean check = false;
								ResultSet rs = null;
								try {
									String sql = "SELECT MAX_CLAIM FROM " 
										+ Config.getSchema() + ".CLAIMRULE "
										+ "WHERE CLAIMRULEID = " + cIssue.getClaimruleid();
									rs = db.retrieveResultSet(sql);
									while (rs.next()) {
										max = rs.getInt("MAX_CLAIM");
									}
								} catch (SQLException e1) {
									Logger.getLogger(this.getClass()).error("An error occur.", e1);
								} finally {
									db.releaseStatement(rs);
								}

								if ((cIssue.getSuppress() == 'n') && (cIssue.getClaimsent() < max) 
										&& (cIssue.getStatus() != 'f')) {
									claimSend.addIssues(cIssue);
									add = true;

									for (int k = 0; k < vendorList.size(); k++) {
										if(cIssue.getVenid() == vendorList.get(k).getVenid()) {
											vendorList.get(k).addIssues(cIssue);
											check = true;
											break;
										}
									}

									if (!check) {
										ClaimVendorRecord vendor = new ClaimVendorRecord();
										try {
											String sql = "SELECT V.VENID,V.LANG,V.NAME,V.CONTACT_NAME,V.ADDRESS1,V.PHONE1,V.FAX,V.EMAIL,V.NOTE FROM " 
												+ Config.getSchema() + ".CLAIM C JOIN " + Config.getSchema() + ".VENDOR V ON C.VENID = V.VENID "
												+ "WHERE C.CLAIMID = " + claimid;
											rs = db.retrieveResultSet(sql);
											while (rs.next()) {
												vendor.setVenid(Integer.parseInt(rs.getString("VENID")));
												vendor.setLang(rs.getString("LANG").charAt(0));
												vendor.setName(rs.getString("NAME"));
												vendor.setContact(rs.getString("CONTACT_NAME"));
												vendor.setAddress(rs.getString("ADDRESS1"));
												vendor.setPhone(rs.getString("PHONE1"));
												vendor.setFax(rs.getString("FAX"));
												vendor.setEmail(rs.getString("EMAIL"));
												vendor.setNote(rs.getString("NOTE"));
											}
										} catch (SQLException e1) {
											Logger.getLogger(this.getClass()).error("An error occur.", e1);
										} finally {
											db.releaseStatement(rs);
										}
										vendor.addIssues(cIssue);
										vendorList.add(vendor);
									}
								}
							}
						}
						if (add) {
							claimList.add(claimSend);
							add = false;
						}
					}
				}
				// vendorList and claimList are filled together, so a non-empty vendorList means
				// there is at least one claim to send.
				if (vendorList.size() > 0) {
					flag = select.open();
					// ' ' is the value the handler starts with; if the dialog returns it, nothing
					// is sent and the tree is not refreshed.
					if (flag == ' ') {
						return;
					} else {
						// Every collected claim is passed to sendClaim with the chosen flag before
						// any email or print step runs.
						for (int i = 0; i < claimList.size(); i++) {
							ClaimWorkflow work = new ClaimWorkflow();
							work.sendClaim(flag, claimList.get(i));
						}
					}
					// 'e' opens one email dialog per vendor and 'p' prints one claim per vendor.
					// Any other flag only records the sends above.
					if (flag == 'e') {
						for (int i = 0; i < vendorList.size(); i++) {
							EmailClaimDialog email = new EmailClaimDialog(getShell());
							email.open(vendorList.get(i));
						}
					} else if (flag == 'p') {
						for (int i = 0; i < vendorList.size(); i++) {
							PrintClaim print = new PrintClaim();
							print.printClaim(getShell(), vendorList.get(i));
						}
					}
					// Rebuilds with the saved filters so new sent counts and statuses appear.
					refreshTree(tree, DATE, LEVEL, MODE);
				}
			}
		});

		// Records a vendor reply for each checked top-level claim, opening one reply dialog per
		// claim in tree order.
		btnVendorReply.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				int count = 0;
				ClaimWorkflow work = new ClaimWorkflow();
				for (int i = 0; i < tree.getItemCount(); i++) {
					if (tree.getItem(i).getChecked()) {
						String text = tree.getItem(i).getText(0);
						int claimid = Integer.parseInt(text.substring(0, text.indexOf(" /")));
						ClaimRecord claim = ModelDbConnector.retrieveClaim(claimid);
						VendorReplyDialog reply = new VendorReplyDialog(getShell());
						String content = reply.open(claimid);
						// A null reply stops the whole loop at once. Replies already recorded for
						// earlier claims stay, but no message is shown and the tree is not
						// refreshed.
						if (content == null) {
							return;
						}
						work.vendorReply(claim, content);
						count++;
					}
				}
				// Nothing checked at top level, so a warning is shown; checked lower-level items
				// do not count here.
				if (count == 0) {
					Messenger.warn(getShell(), "Claim", messages.getString("SelectHighest"));
				} else {
					if (LmSession.getCurrentStaff().isWarning()) {
						Messenger.info(getShell(), "Claim", messages.getString("Reply"));
					}
					refreshTree(tree, DATE, LEVEL, MODE);
				}
			}
		});

		// Cancels every checked top-level claim through ClaimWorkflow, then shows a warning if
		// none was checked, or an optional notice and a refresh.
		btnCancelClaim.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				int count = 0;
				ClaimWorkflow work = new ClaimWorkflow();
				for (int i = 0; i < tree.getItemCount(); i++) {	
					if(tree.getItem(i).getChecked()){
						String text = tree.getItem(i).getText(0);
						int claimid = Integer.parseInt(text.substring(0, text.indexOf(" /")));
						ClaimRecord claim = ModelDbConnector.retrieveClaim(claimid);
						work.cancelClaim(claim);
						count++;
					}					
				}
				if(count == 0){
					Messenger.warn(getShell(),"Claim", messages.getString("SelectHighest"));
				}else{
					if (LmSession.getCurrentStaff().isWarning()) {
						Messenger.info(getShell(), "Claim", messages.getString("CancelClaim"));
					}
					refreshTree(tree, DATE, LEVEL, MODE);
				}
			}
		});

		// Suppresses each checked issue using one shared DbParam, then commits once. Either all
		// the updates are saved together or the commit fails and they are rolled back. The tree is
		// refreshed whether or not anything was suppressed.
		btnSuppress.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				DbParam db = DbConfig.getInstance();
				ClaimWorkflow claim = new ClaimWorkflow();
				int count = 0;
					if (LEVEL == LEVEL_ALL) {
						for (int i = 0; i < tree.getItemCount(); i++) { // Level 1
							for (int j = 0; j < tree.getItem(i).getItemCount(); j++) { // Level 2
								// At the All level, a second-level item with no children is an
								// issue of a title claim, so it is suppressed directly. Title rows
								// under vendor claims always have issue children and are skipped,
								// while their checked children are handled by the inner loop.
								if(tree.getItem(i).getItem(j).getChecked() && tree.getItem(i).getItem(j).getItemCount() == 0){
									String text = tree.getItem(i).getItem(j).getText(0);
									int claimIss = Integer.parseInt(text.substring(0, text.indexOf(" /")));
									ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(claimIss);
									claim.suppress(cIssue,db);
									count++;
								}
								for (int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++) { // Level 3
									if(tree.getItem(i).getItem(j).getItem(k).getChecked()){
										String text = tree.getItem(i).getItem(j).getItem(k).getText(0);
										int claimIss = Integer.parseInt(text.substring(0, text.indexOf(" /")));
										ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(claimIss);
										claim.suppress(cIssue,db);
										count++;
									}
								}
							}
						}
					} else if (LEVEL == LEVEL_VENDOR) {
						for (int i = 0; i < tree.getItemCount(); i++) { // Level 1
							for (int j = 0; j < tree.getItem(i).getItemCount(); j++) { // Level 2
								for (int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++) { // Level 3
									if(tree.getItem(i).getItem(j).getItem(k).getChecked()){
										String text = tree.getItem(i).getItem(j).getItem(k).getText(0);
										int claimIss = Integer.parseInt(text.substring(0, text.indexOf(" /")));
										ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(claimIss);
										claim.suppress(cIssue,db);
										count++;
									}
								}
							}
						}
					} else if (LEVEL == LEVEL_TITLE) {
						for (int i = 0; i < tree.getItemCount(); i++) { // Level 1
							for (int j = 0; j < tree.getItem(i).getItemCount(); j++) { // Level 2
								if(tree.getItem(i).getItem(j).getChecked()){
									String text = tree.getItem(i).getItem(j).getText(0);
									int claimIss = Integer.parseInt(text.substring(0, text.indexOf(" /")));
									ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(claimIss);
									claim.suppress(cIssue,db);
									count++;
								}
							}
						}
					}			
				// A failed commit is rolled back and reported with the database message; a run
				// with no checked issues only warns and commits nothing.
				if (count > 0) {						
					try {
						db.commit();
						if (LmSession.getCurrentStaff().isWarning()) {
							Messenger.info(getShell(), "Claim", messages.getString("Suppress"));
						}
					} catch (SQLException e1) {
						e1.printStackTrace();
						db.rollback();
						Messenger.error(getShell(), "Claim", "Cannot save suppressed claims: " + e1.getMessage());
					}
				} else {
					Messenger.warn(getShell(), "Claim", messages.getString("SelectEntry"));
				}
				// Runs after both success and failure, so the tree always shows what the database
				// now holds.
				refreshTree(tree, DATE, LEVEL, MODE);
			}
		});

		// Same walk as Suppress, calling unSuppress for each checked issue and committing once
		// through the shared DbParam.
		btnUnsuppress.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				DbParam db = DbConfig.getInstance();
				ClaimWorkflow claim = new ClaimWorkflow();
				int count = 0;
				if (LEVEL == LEVEL_ALL) {
					for (int i = 0; i < tree.getItemCount(); i++) { // Level 1
						for (int j = 0; j < tree.getItem(i).getItemCount(); j++) { // Level 2
							// The no-children test again tells title-claim issues at the second
							// level apart from title rows of vendor claims.
							if(tree.getItem(i).getItem(j).getChecked() && tree.getItem(i).getItem(j).getItemCount() == 0){
								String text = tree.getItem(i).getItem(j).getText(0);
								int claimIss = Integer.parseInt(text.substring(0, text.indexOf(" /")));
								ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(claimIss);
								claim.unSuppress(cIssue, db);
								count++;
							}
							for (int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++) { // Level 3
								if(tree.getItem(i).getItem(j).getItem(k).getChecked()){
									String text = tree.getItem(i).getItem(j).getItem(k).getText(0);
									int claimIss = Integer.parseInt(text.substring(0, text.indexOf(" /")));
									ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(claimIss);
									claim.unSuppress(cIssue, db);
									count++;
								}
							}
						}
					}
				} else if (LEVEL == LEVEL_VENDOR) {
					for (int i = 0; i < tree.getItemCount(); i++) { // Level 1
						for (int j = 0; j < tree.getItem(i).getItemCount(); j++) { // Level 2
							for (int k = 0; k < tree.getItem(i).getItem(j).getItemCount(); k++) { // Level 3
								if(tree.getItem(i).getItem(j).getItem(k).getChecked()){
									String text = tree.getItem(i).getItem(j).getItem(k).getText(0);
									int claimIss = Integer.parseInt(text.substring(0, text.indexOf(" /")));
									ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(claimIss);
									claim.unSuppress(cIssue, db);
									count++;
								}
							}
						}
					}
				} else if (LEVEL == LEVEL_TITLE) {
					for (int i = 0; i < tree.getItemCount(); i++) { // Level 1
						for (int j = 0; j < tree.getItem(i).getItemCount(); j++) { // Level 2
							if(tree.getItem(i).getItem(j).getChecked()){
								String text = tree.getItem(i).getItem(j).getText(0);
								int claimIss = Integer.parseInt(text.substring(0, text.indexOf(" /")));
								ClaimIssueRecord cIssue = ModelDbConnector.retrieveClaimIssue(claimIss);
								claim.unSuppress(cIssue, db);
								count++;
							}
						}
					}
				}
					
				// Commits all unsuppress updates together; on SQLException they are rolled back
				// and an error dialog names the cause.
				if (count > 0) {					
					try {
						db.commit();
						if (LmSession.getCurrentStaff().isWarning()) {
							Messenger.info(getShell(), "Claim", messages.getString("UnSuppress"));
						}
					} catch (SQLException e1) {
						e1.printStackTrace();
						db.rollback();
						Messenger.error(getShell(), "Claim", "Cannot save unsuppressed claims: " + e1.getMessage());
					}
				} else {
					Messenger.warn(getShell(), "Claim", messages.getString("SelectEntry"));
				}
				refreshTree(tree, DATE, LEVEL, MODE);
			}
		});

		ConfigGui.setControlProperties(this);
	}

	/**
	 * Clears the tree and fills it from the database in a shape chosen by level. At the All level
	 * each claim appears in its own shape. At the vendor level the tree is claim, then title, then
	 * issue; at the title level it is claim with title, then issue. The date and mode filters
	 * apply only to the issue queries. Title rows and claims that end up with no children are
	 * disposed, so filtered-out entries leave no empty nodes.
	 */
	private void refreshTree(Tree tree, String date, char level, char mode) {
		// Clears the old items first; the handlers rely on the tree holding only what this call
		// builds.
		tree.removeAll();
		// Status colours come from the theme's multi-row background palette, picked by index.
		Color green = Config.getTheme().getBgRowMultiColor(1);
		Color yellow = Config.getTheme().getBgRowMultiColor(3);
		Color blue = Config.getTheme().getBgRowMultiColor(4);
		Color orange = Config.getTheme().getBgRowMultiColor(5);

		DbParam db = DbConfig.getInstance();
		String sqlDate = "";
		String sqlMode = "";
		
		// The date filter compares the DATE part of LAST_SENT with the text; when it is set,
		// issues never sent are left out.
		if (date != null) {
			// the date text is user-editable, so quotes are doubled inside the SQL literal
			sqlDate = " AND DATE(LAST_SENT) = '" + date.replace("'", "''") + "'";
		}
		// MODE_SENT keeps issues sent at least once and MODE_NOT_SENT keeps those with CLAIM_SENT
		// 0. MODE_ALL adds no condition.
		if (mode != MODE_ALL) {
			if (mode == MODE_SENT) {
				sqlMode = " AND C.CLAIM_SENT > 0";
			} else if (mode == MODE_NOT_SENT) {
				sqlMode = " AND C.CLAIM_SENT = 0";
			}
		}
		// All level: claims of both kinds, sorted by vendor name. Each row's LEVEL column decides
		// whether it is built as a vendor claim or a title claim.
		if (level == LEVEL_ALL) {
			ResultSet rs = null, rs1 = null, rs2 = null, rs3 = null;
			try {
				// The join through CLAIMISSUE and BIBBASE, grouped by claim, lists only claims
				// that have at least one issue with a bibliographic record, each once.
				String sql = "SELECT C.CLAIMID,V.NAME,C.LEVEL FROM " 
					+ Config.getSchema() + ".CLAIM C JOIN " + Config.getSchema() + ".CLAIMISSUE I ON C.CLAIMID = I.CLAIMID "
					+ "JOIN " + Config.getSchema() + ".BIBBASE B ON I.BIBID = B.BIBID "
					+ "JOIN " + Config.getSchema() + ".VENDOR V ON C.VENID = V.VENID "
					+ "GROUP BY C.CLAIMID,V.NAME,C.LEVEL" + " ORDER BY V.NAME";
				rs = db.retrieveResultSet(sql);
				while (rs.next()) {
					int claimid = rs.getInt("CLAIMID");
					char lv = rs.getString("LEVEL").charAt(0);
					// The distinct titles of this claim; only title claims use it, taking its
					// first title for the label.
					String sql3 = "SELECT DISTINCT B.TITLE FROM " 
						+ Config.getSchema() + ".CLAIM C JOIN " + Config.getSchema() + ".CLAIMISSUE I ON C.CLAIMID = I.CLAIMID JOIN "
						+ Config.getSchema() + ".BIBBASE B ON I.BIBID = B.BIBID "
						+ "WHERE C.CLAIMID = " + claimid + " GROUP BY B.TITLE" + " ORDER BY B.TITLE";
					rs3 = db.retrieveResultSet(sql3);

					TreeItem mainItem = new TreeItem(tree, SWT.NONE);
					mainItem.setExpanded(true);
					// Vendor claim, labelled "claimid / vendor name", with one child per distinct
					// title and the matching issues under each title.
					if (lv == LEVEL_VENDOR) {
						mainItem.setText(rs.getString("CLAIMID") + " / " + rs.getString("NAME"));

						String sql1 = "SELECT DISTINCT C.BIBID,B.TITLE FROM " 
							+ Config.getSchema() + ".CLAIMISSUE C JOIN " + Config.getSchema() + ".BIBBASE B ON C.BIBID = B.BIBID "
							+ "WHERE C.CLAIMID = " + claimid + " ORDER BY B.TITLE";
						rs1 = db.retrieveResultSet(sql1);

						while (rs1.next()) {
							int bib = rs1.getInt("BIBID");
							TreeItem bibItem = new TreeItem(mainItem, SWT.NONE);
							bibItem.setExpanded(true);
							bibItem.setText(rs1.getString("TITLE"));

							// Issue query for one claim and title. REPEAT is the last-sent date
							// plus the rule's REPEAT_CLAIM days; for example, with REPEAT_CLAIM 14
							// it falls two weeks after the last send.
							String sql2 = "SELECT DATE(C.LAST_SENT) AS DATE,C.CLMISSUEID,C.STATUS,C.CLAIM_SENT,C.SUPPRESS,R.MAX_CLAIM,I.ENUM,I.CHRONO,DATE(C.LAST_SENT) + R.REPEAT_CLAIM DAY AS REPEAT FROM " 
								+ Config.getSchema() + ".CLAIMISSUE C JOIN " + Config.getSchema() + ".ISSUE I ON C.ISSUEID = I.ISSUEID "
								+ "JOIN " + Config.getSchema() + ".CLAIMRULE R ON C.CLAIMRULEID = R.CLAIMRULEID "
								+ "WHERE C.CLAIMID = " + claimid + " AND C.BIBID = " + bib 
								+ sqlDate + sqlMode + " ORDER BY C.CLMISSUEID";

							rs2 = db.retrieveResultSet(sql2);

							while (rs2.next()) {
								String lastsent = rs2.getString("DATE");
								String status = rs2.getString("STATUS");

								TreeItem issueItem = new TreeItem(bibItem, SWT.NONE);
								issueItem.setExpanded(true);
								issueItem.setText(rs2.getString("CLMISSUEID") + " / " + rs2.getString("ENUM") + " / " + rs2.getString("CHRONO"));
								// An issue never sent has a null DATE and shows "-".
								if (lastsent != null) {
									issueItem.setText(1, lastsent);
								} else {
									issueItem.setText(1, "-");
								}
								
								// The suppress flag is checked before status, so a suppressed
								// issue shows "suppress" whatever its status. Otherwise 'o', 'r'
								// and 'f' each map to one label and colour.
								if(rs2.getString("SUPPRESS").charAt(0) == 'y') {
									issueItem.setText(2, "suppress");
									issueItem.setBackground(2, orange);
								} else if (status.charAt(0) == 'o') {
									issueItem.setText(2, "not claim");
									issueItem.setBackground(2, yellow);
								} else if (status.charAt(0) == 'r') {
									issueItem.setText(2, "replied");
									issueItem.setBackground(2, blue);
								} else if (status.charAt(0) == 'f') {
									issueItem.setText(2, "received");
									issueItem.setBackground(2, green);
								} else if (status.charAt(0) == 's') {
									// For sent issues, reaching MAX_CLAIM shows "max claim". For
									// example, with MAX_CLAIM 2 and CLAIM_SENT 2 this branch is
									// taken, while CLAIM_SENT 1 falls through to the repeat-date
									// test.
									if (rs2.getInt("CLAIM_SENT") >= rs2.getInt("MAX_CLAIM")) {
										issueItem.setText(2, "max claim");
										issueItem.setBackground(2, orange);
									} else {
										// "repeat claim" shows when the repeat date is on or
										// before the system date. With REPEAT_CLAIM 14, an issue
										// last sent 20 days ago shows it, while one sent 10 days
										// ago leaves the status column blank.
										if(getDate(rs2.getString("REPEAT")).compareTo(LmSession.getSystemDate()) <= 0){
											issueItem.setText(2, "repeat claim");
											issueItem.setBackground(2, orange);
										}
									}
								}
							}
							db.releaseStatement(rs2);
							// A title whose issues were all removed by the date or mode filter is
							// disposed, so it does not show as an empty branch.
							if (bibItem.getItemCount() == 0) {
								bibItem.dispose();
							}
						}
						db.releaseStatement(rs1);
					} else if (lv == LEVEL_TITLE) {
						// Title claim: the first title from rs3 goes into the label, or an empty
						// string if the claim has none, giving "claimid / vendor name / title".
						String title = "";
						if(rs3.next()) {
							title = rs3.getString("TITLE");
						}
						mainItem.setText(rs.getString("CLAIMID") + " / " + rs.getString("NAME") + " / " + title);

						String sql2 = "SELECT DATE(C.LAST_SENT) AS DATE,C.CLMISSUEID,C.STATUS,C.CLAIM_SENT,C.SUPPRESS,R.MAX_CLAIM,I.ENUM,I.CHRONO,DATE(C.LAST_SENT) + R.REPEAT_CLAIM DAY AS REPEAT FROM " 
							+ Config.getSchema() + ".CLAIMISSUE C JOIN " + Config.getSchema() + ".ISSUE I ON C.ISSUEID = I.ISSUEID "
							+ "JOIN " + Config.getSchema() + ".CLAIMRULE R ON C.CLAIMRULEID = R.CLAIMRULEID "
							+ "WHERE C.CLAIMID = " + claimid + sqlDate + sqlMode + " ORDER BY C.CLMISSUEID";

						rs2 = db.retrieveResultSet(sql2);

						while (rs2.next()) {
							String lastsent = rs2.getString("DATE");
							String status = rs2.getString("STATUS");

							TreeItem issueItem = new TreeItem(mainItem, SWT.NONE);
							issueItem.setExpanded(true);
							issueItem.setText(rs2.getString("CLMISSUEID") + " / "+ rs2.getString("ENUM") + " / " + rs2.getString("CHRONO"));
							if (lastsent != null) {
								issueItem.setText(1, lastsent);
							} else {
								issueItem.setText(1, "-");
							}
							if(rs2.getString("SUPPRESS").charAt(0) == 'y') {
								issueItem.setText(2, "suppress");
								issueItem.setBackground(2, orange);
							} else if (status.charAt(0) == 'o') {
								issueItem.setText(2, "not claim");
								issueItem.setBackground(2, yellow);
							} else if (status.charAt(0) == 'r') {
								issueItem.setText(2, "replied");
								issueItem.setBackground(2, blue);
							} else if (status.charAt(0) == 'f') {
								issueItem.setText(2, "received");
								issueItem.setBackground(2, green);
							} else if (status.charAt(0) == 's') {
								if (rs2.getInt("CLAIM_SENT") >= rs2.getInt("MAX_CLAIM")) {
									issueItem.setText(2, "max claim");
									issueItem.setBackground(2, orange);
								} else {
									if(getDate(rs2.getString("REPEAT")).compareTo(LmSession.getSystemDate()) <= 0){
										issueItem.setText(2, "repeat claim");
										issueItem.setBackground(2, orange);
									}									
								}
							}
						}
						db.releaseStatement(rs2);
					}
					// Claims left with no children after filtering are removed. rs3 is released
					// per claim because a new one is opened for each row.
					if (mainItem.getItemCount() == 0) {
						mainItem.dispose();
					}
					// Released inside the loop, since rs3 is opened again on the next claim; the
					// finally block releases only the last ones still held.
					db.releaseStatement(rs3);
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass()).error("An error occur.", e);
			} finally {
				db.releaseStatement(rs);
				db.releaseStatement(rs1);
				db.releaseStatement(rs2);
				db.releaseStatement(rs3);
			}
		} else if (level == LEVEL_VENDOR) {
			// Vendor level: only claims whose LEVEL is 'v', sorted by vendor name, each expanded
			// into title and issue rows exactly like vendor claims at the All level.
			ResultSet rs = null, rs1 = null, rs2 = null;
			try {
				// Plain claim listing without a join on issues, so a claim whose issues are all
				// filtered out is dropped below when it ends with no children.
				String sql = "SELECT C.CLAIMID,V.NAME FROM " 
					+ Config.getSchema() + ".CLAIM C JOIN " + Config.getSchema() + ".VENDOR V ON C.VENID = V.VENID "
					+ "WHERE C.LEVEL = '" + level + "'" + " ORDER BY V.NAME";
				rs = db.retrieveResultSet(sql);
				while (rs.next()) {
					int claimid = rs.getInt("CLAIMID");
					TreeItem mainItem = new TreeItem(tree, SWT.NONE);
					mainItem.setExpanded(true);
					mainItem.setText(claimid + " / " + rs.getString("NAME"));

					String sql1 = "SELECT DISTINCT C.BIBID,B.TITLE FROM " 
						+ Config.getSchema() + ".CLAIMISSUE C JOIN " + Config.getSchema() + ".BIBBASE B ON C.BIBID = B.BIBID "
						+ "WHERE C.CLAIMID = " + claimid + " ORDER BY B.TITLE";
					rs1 = db.retrieveResultSet(sql1);

					while (rs1.next()) {
						int bibid = rs1.getInt("BIBID");
						TreeItem bibItem = new TreeItem(mainItem, SWT.NONE);
						bibItem.setExpanded(true);
						bibItem.setText(rs1.getString("TITLE"));

						String sql2 = "SELECT DATE(C.LAST_SENT) AS DATE,C.CLMISSUEID,C.STATUS,C.CLAIM_SENT,C.SUPPRESS,R.MAX_CLAIM,I.ENUM,I.CHRONO,DATE(C.LAST_SENT) + R.REPEAT_CLAIM DAY AS REPEAT FROM " 
							+ Config.getSchema() + ".CLAIMISSUE C JOIN " + Config.getSchema() + ".ISSUE I ON C.ISSUEID = I.ISSUEID "
							+ "JOIN " + Config.getSchema() + ".CLAIMRULE R ON C.CLAIMRULEID = R.CLAIMRULEID "
							+ "WHERE C.CLAIMID = " + claimid + " AND C.BIBID = " + bibid 
							+ sqlDate + sqlMode + " ORDER BY C.CLMISSUEID";

						rs2 = db.retrieveResultSet(sql2);

						while (rs2.next()) {
							String lastsent = rs2.getString("DATE");
							String status = rs2.getString("STATUS");

							TreeItem issueItem = new TreeItem(bibItem, SWT.NONE);
							issueItem.setExpanded(true);
							issueItem.setText(rs2.getString("CLMISSUEID") + " / "+ rs2.getString("ENUM") + " / " + rs2.getString("CHRONO"));
							if (lastsent != null) {
								issueItem.setText(1, lastsent);
							} else {
								issueItem.setText(1, "-");
							}
							if(rs2.getString("SUPPRESS").charAt(0) == 'y') {
								issueItem.setText(2, "suppress");
								issueItem.setBackground(2, orange);
							} else if (status.charAt(0) == 'o') {
								issueItem.setText(2, "not claim");
								issueItem.setBackground(2, yellow);
							} else if (status.charAt(0) == 'r') {
								issueItem.setText(2, "replied");
								issueItem.setBackground(2, blue);
							} else if (status.charAt(0) == 'f') {
								issueItem.setText(2, "received");
								issueItem.setBackground(2, green);
							} else if (status.charAt(0) == 's') {
								if (rs2.getInt("CLAIM_SENT") >= rs2.getInt("MAX_CLAIM")) {
									issueItem.setText(2, "max claim");
									issueItem.setBackground(2, orange);
								} else {
									if(getDate(rs2.getString("REPEAT")).compareTo(LmSession.getSystemDate()) <= 0){
										issueItem.setText(2, "repeat claim");
										issueItem.setBackground(2, orange);
									}
								}
							}
						}
						db.releaseStatement(rs2);
						if (bibItem.getItemCount() == 0) {
							bibItem.dispose();
						}
					}
					db.releaseStatement(rs1);
					// Disposing empty claims keeps the top level limited to claims with at least
					// one matching issue.
					if (mainItem.getItemCount() == 0) {
						mainItem.dispose();
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass()).error("An error occur.", e);
			} finally {
				db.releaseStatement(rs);
				db.releaseStatement(rs1);
				db.releaseStatement(rs2);
			}
		} else if (level == LEVEL_TITLE) {
			// Title level: one top-level row per claim and title, with the claim's issues directly
			// beneath, as for title claims at the All level.
			ResultSet rs = null, rs1 = null;
			try {
				// Grouping by claim, bib, title and vendor yields one row per claim and title
				// pair. The issue query below selects by claim id alone.
				String sql = "SELECT C.CLAIMID,B.BIBID,B.TITLE,V.NAME FROM " 
					+ Config.getSchema() + ".CLAIM C JOIN " + Config.getSchema() + ".CLAIMISSUE I ON C.CLAIMID = I.CLAIMID "
					+ "JOIN " + Config.getSchema() + ".BIBBASE B ON I.BIBID = B.BIBID "
					+ "JOIN " + Config.getSchema() + ".VENDOR V ON C.VENID = V.VENID "
					+ "WHERE C.LEVEL = '" + level + "'" 
					+ " GROUP BY C.CLAIMID,B.BIBID,B.TITLE,V.NAME" + " ORDER BY V.NAME,B.TITLE";
				rs = db.retrieveResultSet(sql);
				while (rs.next()) {
					int claimid = rs.getInt("CLAIMID");
					TreeItem bibItem = new TreeItem(tree, SWT.NONE);
					bibItem.setExpanded(true);
					bibItem.setText(claimid + " / " + rs.getString("NAME") + " / " + rs.getString("TITLE"));

					String sql1 = "SELECT DATE(C.LAST_SENT) AS DATE,C.CLMISSUEID,C.STATUS,C.CLAIM_SENT,C.SUPPRESS,R.MAX_CLAIM,I.ENUM,I.CHRONO,DATE(C.LAST_SENT) + R.REPEAT_CLAIM DAY AS REPEAT FROM " 
						+ Config.getSchema() + ".CLAIMISSUE C JOIN " + Config.getSchema() + ".ISSUE I ON C.ISSUEID = I.ISSUEID "
						+ "JOIN " + Config.getSchema() + ".CLAIMRULE R ON C.CLAIMRULEID = R.CLAIMRULEID "
						+ "WHERE C.CLAIMID = " + claimid + sqlDate + sqlMode + " ORDER BY C.CLMISSUEID";
					rs1 = db.retrieveResultSet(sql1);

					while (rs1.next()) {
						String lastsent = rs1.getString("DATE");
						String status = rs1.getString("STATUS");

						TreeItem issueItem = new TreeItem(bibItem, SWT.NONE);
						issueItem.setExpanded(true);
						issueItem.setText(rs1.getString("CLMISSUEID") + " / "+ rs1.getString("ENUM") + " / " + rs1.getString("CHRONO"));
						if (lastsent != null) {
							issueItem.setText(1, lastsent);
						} else {
							issueItem.setText(1, "-");
						}
						if(rs1.getString("SUPPRESS").charAt(0) == 'y') {
							issueItem.setText(2, "suppress");
							issueItem.setBackground(2, orange);
						} else if (status.charAt(0) == 'o') {
							issueItem.setText(2, "not claim");
							issueItem.setBackground(2, yellow);
						} else if (status.charAt(0) == 'r') {
							issueItem.setText(2, "replied");
							issueItem.setBackground(2, blue);
						} else if (status.charAt(0) == 'f') {
							issueItem.setText(2, "received");
							issueItem.setBackground(2, green);
						} else if (status.charAt(0) == 's') {
							if (rs1.getInt("CLAIM_SENT") >= rs1.getInt("MAX_CLAIM")) {
								issueItem.setText(2, "max claim");
								issueItem.setBackground(2, orange);
							} else {
								if(getDate(rs1.getString("REPEAT")).compareTo(LmSession.getSystemDate()) <= 0){
									issueItem.setText(2, "repeat claim");
									issueItem.setBackground(2, orange);
								}
							}
						}
					}
					db.releaseStatement(rs1);
					// A title row with no matching issues is removed, as at the other levels.
					if (bibItem.getItemCount() == 0) {
						bibItem.dispose();
					}
				}
				db.releaseStatement(rs);
			} catch (SQLException e) {
				Logger.getLogger(this.getClass()).error("An error occur.", e);
			} finally {
				db.releaseStatement(rs);
				db.releaseStatement(rs1);
			}
		} 
	}
	/**
	 * Formats cal as yyyy-MM-dd, the form the date text starts with and that refreshTree compares
	 * against DATE(LAST_SENT).
	 */
	private String getStrDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(cal.getTime());
	}

	/**
	 * Marks the component closed, disposes it, then disposes the parent tab unless it is already
	 * disposed. It always returns 1.
	 */
	@Override
	public int close() {
		this.closed = true;
		this.dispose();
		if(!context.getParentTab().isDisposed()) {
			this.context.getParentTab().dispose();	
		}//end if
		return 1;
	}

	/**
	 * True only after close() has run on this instance.
	 */
	@Override
	public boolean isClosed() {
		return this.closed;
	}

	/**
	 * Brings the parent tab forward by selecting it in its own folder and scrolling that selection
	 * into view.
	 */
	@Override
	public void show() {
		this.context.getParentTab().getParent().setSelection(this.context.getParentTab());
		this.context.getParentTab().getParent().showSelection();
		
	}

	@Override
	public void updatePermission(Staff staff) {
	}

	/**
	 * Always returns false; changes here are written to the database by each action button when it
	 * runs, so no unsaved state is kept.
	 */
	@Override
	public boolean checkDirty() {
		
		return false;
	}
	/**
	 * Parses a yyyy-MM-dd string such as REPEAT from refreshTree. On a parse failure the error is
	 * logged and null is returned.
	 */
	private Date getDate(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		java.util.Date sDate = null;
		try {
			sDate = sdf.parse(date);
		} catch (ParseException e) {
			Logger.getLogger(ClaimManagementComposite.class).error("Error in get date process.", e);
		}
		return sDate;
	}
}
