/*
 * Shows every issue of one check-in record as an SWT panel, either as a grid of boxes eight
 * columns wide or as stacked lines, with one read-only text control per copy, colored by copy
 * status. The constructor loads the issue list from IssueListSession and fills two lookup maps,
 * shelf names by order and bound issues by id. createcontent then lays out separators, one
 * composite per issue and the copy controls inside it. Mouse and key listeners on each copy
 * control keep a shared selection state (selectedIssue, selectedCopy, lastSelectedIssue and the
 * SHIFT/CTRL flags), which the popup menu from generateMenu reads and which updateMenu uses to
 * enable items. Menu actions run workflows or dialogs, usually reload the session, and call
 * refresh, which throws the container away and rebuilds it. The action mode (0 check-in, 1 claim,
 * 2 binding) decides which of the three menus each copy control gets.
 */
package com.lm.serials.checkin.ui;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.FadingMessenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.serials.bindery.impl.BindingWorkflow;
import com.lm.serials.bindery.ui.BindingContactInfoDialog;
import com.lm.serials.bindery.ui.CheckinBoundParamDialog;
import com.lm.serials.bindery.ui.ClaimBindingDialog;
import com.lm.serials.bindery.ui.EditMultiBindingDialog;
import com.lm.serials.bindery.ui.ItemStatusSelectionDialog;
import com.lm.serials.checkin.impl.CheckinWorkflow;
import com.lm.serials.checkin.impl.DeleteIssueWorkflow;
import com.lm.serials.checkin.impl.RetiredIssueWorkflow;
import com.lm.serials.checkin.issue.ui.CheckInDialog;
import com.lm.serials.checkin.issue.ui.DeleteIssueCopyDialog;
import com.lm.serials.checkin.issue.ui.IssueCopyEditorDialog;
import com.lm.serials.checkin.issue.ui.IssueEditorDialog;
import com.lm.serials.checkin.issue.ui.PrintSlip;
import com.lm.serials.claim.ClaimSelectionDialog;
import com.lm.serials.claim.EmailClaimDialog;
import com.lm.serials.claim.PrintClaim;
import com.lm.serials.claim.SendSelectionDialog;
import com.lm.serials.common.BindInProcessRecord;
import com.lm.serials.common.BindTreatmentTableRecord;
import com.lm.serials.common.BoundIssueRecord;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimSendRecord;
import com.lm.serials.common.ClaimVendorRecord;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueListRecord;
import com.lm.serials.common.IssueListSession;
import com.lm.serials.common.IssueRecord;
import com.lm.serials.common.SerialUtility;
import com.lm.serials.common.operator.IssueOperator;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.MARCHoldingsCompression;
import com.lm.serials.impl.ClaimWorkflow;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.marc4j.marc.DataField;

/**
 * Issue Manager represents issue composites of a check-in record.
 * It contains an array of issue composite and each composite contains an array of copy composite(s). 
 * In other words, an issue composite contains an array of copies and is represented by a 
 * check-in text box.
 */
public class IssueManager extends Composite {

	/** Issue constants */
	public static final int ISSUE_COLUMN_NUM = 8;
	/**
	 * Pixel width and height of one copy box in grid view; it is also the column stride, so column
	 * c starts at c * 110 and a copy at position k within its issue starts at k * 110.
	 */
	public static final int ISSUE_BOX_SIZE = 110;
	
	/** View mode */
	public static final int ISSUE_LINE_HEIGHT = 22;
	/**
	 * Total panel width used by setSize in both view modes: 8 * 110 + 10 = 890 pixels.
	 */
	public static final int ISSUE_LINE_WIDTH = ISSUE_COLUMN_NUM * ISSUE_BOX_SIZE + 10;
	
	/** Check-in Menu specification */
	public static final int MENU_CHECKIN = 0;
	/**
	 * These values are item positions in the check-in popup menu built by generateMenu, with
	 * separators counted: 0 Check in, 1 Cancel Checkin, 2 separator, 3 Edit issue, 4 Insert issue,
	 * 5 Delete issue, 6 separator, 7 Insert issue copy, 8 Delete issue copy, 9 separator, 10
	 * Retire issue, 11 separator, 12 Print Handling Slip, 13 Print Shelfmark Slip. Adding or
	 * reordering an item there means renumbering these constants, or updateMenu will enable the
	 * wrong entries.
	 */
	public static final int MENU_CANCEL_CHECKIN = 1;
	public static final int MENU_EDIT_ISSUE = 3;
	public static final int MENU_INSERT_ISSUE = 4;
	public static final int MENU_DELETE_ISSUE = 5;
	public static final int MENU_INSERT_ISSUE_COPY = 7;
	public static final int MENU_DELETE_ISSUE_COPY = 8;
	public static final int MENU_RETIRE_ISSUE = 10;
	public static final int MENU_PRINT_HANDLINGSLIP = 12;
	public static final int MENU_PRINT_SHELFMARK = 13;
	
	/** Binding Menu specification */
	public static final int MENU_BIND_BIND = 0;	
	/**
	 * Positions in the binding menu: 0 Bind, 1 separator, 2 Checkin, 3 Edit, 4 Claim, 5 Cancel.
	 */
	public static final int MENU_BIND_CHECKIN = 2;
	public static final int MENU_BIND_EDIT = 3;
	public static final int MENU_BIND_CLAIM = 4;
	public static final int MENU_BIND_CANCEL = 5;
	
	/** Claim Menu specification */
	public static final int MENU_CLAIM_CLAIM = 0;
	/**
	 * Positions in the claim menu: 0 Claim, 1 Reclaim, 2 Claim All, 3 separator, 4 Vendor Reply, 5
	 * Cancel Claim, 6 separator, 7 Suppress, 8 Unsuppress, 9 To Not Claim, 10 To Late.
	 */
	public static final int MENU_CLAIM_RECLAIM = 1;
	public static final int MENU_CLAIM_ALL = 2;
	public static final int MENU_CLAIM_VENDOR_REPLY = 4;
	public static final int MENU_CLAIM_CANCEL = 5;
	public static final int MENU_CLAIM_SUPPRESS = 7;
	public static final int MENU_CLAIM_UNSUPPRESS = 8;
	public static final int MENU_CLAIM_NOCLAIM = 9;
	public static final int MENU_CLAIM_LATE = 10;
	
	/** Reference to the issue list viewer */
	private IssueListView issueListView;
	
	/** Issue composite container */
	private Composite issues_container;
	
	/** Flags to store CTRL and SHIFT key status */
	boolean shiftHold = false;
	/**
	 * Set by keyPressed and cleared by keyReleased in the key listener on each copy control, read
	 * by mouseDown to choose between single, range and toggle selection, and reset to false by
	 * refresh. Only key events delivered to a copy control change them.
	 */
	boolean ctrlHold = false;
	
	/** Data associated with the current selection */
	int selectedCopy = -1; // selected copy index
	/**
	 * selectedCopy is the copy position within the clicked issue and is used by the print items.
	 * lastSelectedIssue is the anchor for SHIFT ranges. refresh sets both back to -1, and -1 makes
	 * a range start at the clicked issue itself.
	 */
	int lastSelectedIssue = -1; // latest selected issue, keep for SHIFT and CTRL selection
	
	/** Value indicates the current action state */
	int actionmode; // 0:checkin; 1:claim; 2:binding
	
	/** Current unit type */
	char unitType = 'b';
	
	/** Reference to the issue operator */
	private IssueOperator issueOperator;
	
	/** Issue list record containing all issues of a checkin record */
	private IssueListRecord issueList;

	/** Container for all issue composites */
	private ArrayList<Composite> issueGroups;

	/** List of selected issues */
	private ArrayList<Integer> selectedIssue;
	
	/** List of lines, view mode*/
	private ArrayList<Label> lines;

	/** Arrays and hash maps */
	private int bibid, chkinid;
	/**
	 * Bound issue records from the issue list keyed by bound issue id, rebuilt by loadBoundMap and
	 * read by createBoundIssue through each copy's getBndissueid.
	 */
	private HashMap<Integer, BoundIssueRecord> boundIssueMap;
	/**
	 * Shelf name keyed by order id, filled by loadShelfInfo; copies whose order has no entry are
	 * shown without a shelf.
	 */
	private HashMap<Integer, String> shelfMap;
	
	/**
	 * Order comparator for sorting issues
	 */
	Comparator<IssueRecord> orderComparator= new Comparator<IssueRecord>() {
		// Orders issues ascending by getOrder. Because Collections.sort is stable, issues with
		// equal order keep their incoming relative position.
		public int compare(IssueRecord issue1, IssueRecord issue2) {
			if (issue1.getOrder() == issue2.getOrder()) {
				return 0;
			} else if (issue1.getOrder() > issue2.getOrder()) {
				return 1;
			} else {
				return -1;
			}
		}
	};
	
	/**
	 * Copy number comparator for sorting issuecopies
	 */
	Comparator<IssueCopyRecord> copyNumComparator = new Comparator<IssueCopyRecord>() {
		// Orders copies ascending by copy number; mouseUp relies on this order matching the order
		// in which copy controls were added to their composite.
		public int compare(IssueCopyRecord c1, IssueCopyRecord c2) {
			if (c1.getCopy_num() == c2.getCopy_num()) {
				return 0;
			} else if (c1.getCopy_num() > c2.getCopy_num()) {
				return 1;
			} else {
				return -1;
			}
		}
	};
	
	/** Key codes of the SHIFT and CTRL keys */
	private static final int SHIFT = SWT.SHIFT;
	/**
	 * When the SHIFT or CTRL key itself is pressed, SWT reports it in keyCode with the same value
	 * as these modifier constants, which is what the key listener compares against.
	 */
	private static final int CTRL = SWT.CTRL;
	
	/**
	 * Constructor
	 * 
	 * @param parent composite
	 * @param issueListView, the issue list viewer
	 * @param chkinid, check-in id
	 * @param actionmode, 0:checkin; 1:claim; 2:binding
	 * @param bibid, bibliographic record id
	 */
	public IssueManager(Composite parent, IssueListView issueListView, int chkinid, int actionmode, int bibid) {
		// SWT.BORDER gives the whole manager a border; the issue composites and copy controls
		// inside add their own borders.
		super(parent, SWT.BORDER);
		
		this.issueListView = issueListView;
		this.actionmode = actionmode;
		this.bibid = bibid;
		this.chkinid = chkinid;
		
		// The operator holds the view mode (0 is the grid, anything else the line list) and builds
		// the copy display text; every layout branch in this class asks it for the mode.
		issueOperator = new IssueOperator(DbConfig.getInstance());
		
		issueGroups = new ArrayList<Composite>();
		selectedIssue = new ArrayList<Integer>();
		
		/** Instance all arrays and hash maps */
		lines = new ArrayList<Label>();
		boundIssueMap = new HashMap<Integer, BoundIssueRecord>();
		shelfMap = new HashMap<Integer, String>();
		
		/** Load the initial session */
		IssueListSession.loadNewSession(chkinid, unitType);
		// The session has to be loaded before its record is read, and both maps have to be filled
		// before createcontent, because the copy builders read shelfMap and boundIssueMap while
		// creating controls.
		issueList = IssueListSession.getIssueListRecord();
		loadShelfInfo();
		loadBoundMap();
		
		// A FormLayout is needed because createcontent attaches issues_container to all four edges
		// with FormData.
		setLayout(new FormLayout());
	
		/** Create the UI */
		createcontent();
	}
	
	/**
	 * Builds the issue manager UI.
	 */
	private void createcontent() {
		
		// Every separator, issue composite and copy control is created inside this one container,
		// so refresh can clear the whole view with a single dispose.
		issues_container = new Composite(this, SWT.NONE);
		issues_container.setLayout(new FormLayout());
		FormData fd_container = new FormData();
		fd_container.top = new FormAttachment(0, 0);
		fd_container.bottom = new FormAttachment(100, 0);
		fd_container.left = new FormAttachment(0, 0);
		fd_container.right = new FormAttachment(100, 0);
		issues_container.setLayoutData(fd_container);
		
		// order check-in issue before displaying
		Collections.sort(issueList.getIssues(), orderComparator );
		
		// Issues are created in sorted order, so position i in issueGroups, the values stored in
		// selectedIssue and position i in issueList.getIssues() all refer to the same issue;
		// mouseUp and every menu action look issues up by these positions.
		for (int i = 0; i < issueList.getIssues().size(); i++) {

			createIssue(i, issueList.getIssues().get(i));
		}
		
		int height = 0;
		// Grid view height is the sum over rows of the tallest issue in the row. Example: 10
		// issues gives row_num = ceil(10 / 8) = 2; row 0 covers 0..7 and row 1 covers 8..9 after
		// the clamp. With at most 2 copies in row 0 and 1 in row 1, height = (2 * 110 + 10) + (1 *
		// 110 + 10) = 350 and the size becomes 890 x 355. With no issues the size is 890 x 5.
		if (issueOperator.getViewmode() == 0) {
			int row_num = (int) Math.ceil(issueList.getIssues().size() / (double) ISSUE_COLUMN_NUM);
			
			for (int i = 0; i < row_num; i++) {
				
				int row_start_index = i * ISSUE_COLUMN_NUM;
				int row_end_index = row_start_index + ISSUE_COLUMN_NUM - 1;
				// Clamps the last, partly filled row so it does not read past the end of the issue
				// list.
				row_end_index = Math.min(row_end_index, issueList.getIssues().size() - 1);
		
				int max_copy = 0;
				for (int j = row_start_index; j <= row_end_index; j++) {
					max_copy = Math.max(max_copy, issueList.getIssues().get(j).getNum_copy());
				}			
				
				// 10 is added for spacing
				height += max_copy * ISSUE_BOX_SIZE + 10;
			}
			
			setSize(ISSUE_LINE_WIDTH, height + 5);			
			
		} else {
	
			// Line view gives each copy a 22 pixel line plus 10 pixels per issue. Example: three
			// issues with 1, 2 and 1 copies give 32 + 54 + 32 = 118, so the size becomes 890 x
			// 123.
			for (int i = 0; i < issueList.getIssues().size(); i++) {
				// 10 is added for spacing
				height += ISSUE_LINE_HEIGHT * issueList.getIssues().get(i).getNum_copy();
				height += 10;
			}
			
			setSize(ISSUE_LINE_WIDTH, height + 5);
		}
	}
	
	/**
	 * Adds issue sperator
	 * 
	 * @param index, sequence of a new issue
	 */
	private void addSeparator(int index) {
		
		// Only the top attachment depends on the view mode; left and right are set below the
		// branch for both modes.
		FormData fd_line = new FormData();
		
		// In grid view createIssue calls this only for the first issue of each row, so a separator
		// exists per row. The first row's separator sits at the top; later ones sit just under the
		// tallest issue composite of the row above, so the new row clears every box above it.
		if (issueOperator.getViewmode() == 0) {
			
			if (index >= ISSUE_COLUMN_NUM) {
				
				// select only issues on the previous row 
				index = index - ISSUE_COLUMN_NUM;
				
				// find the maximum number of copies on the row
				int row_index =  index / ISSUE_COLUMN_NUM;
				// index was moved back one row above, so these bounds describe the previous row,
				// which is full. Example: index 16 becomes 8, row_index 1, start 8, end 15.
				int row_start_index = row_index * ISSUE_COLUMN_NUM;
				int row_end_index = row_start_index + ISSUE_COLUMN_NUM - 1;
				
				// the final end index does not exceed the issueGroups' size
				// because the previous row is always complete
				
				int max_copy_index = -1;
				// keep the max num copy value so won't have to re-calculate
				int max_copy = 0;
				// Picks the issue with the most copies. Once max_copy is above zero a tie keeps
				// the earlier issue; while every count seen is zero, each step moves the index to
				// the current issue. The chosen composite already exists, because issues are
				// created in index order.
				for (int i = row_start_index; i <= row_end_index; i++) {
					
					int cur_copy_num = issueList.getIssues().get(i).getNum_copy();
					
					if (max_copy == 0 || max_copy < cur_copy_num) {
						max_copy =  cur_copy_num;
						max_copy_index = i;
					}
				}
				
				// save the max copy composite reference for the line to be base on
				Composite max_copy_composite = issueGroups.get(max_copy_index);
				
				// get the previous issue copy based on row
				fd_line.top = new FormAttachment(max_copy_composite, 2, SWT.BOTTOM);
				
			} else {
				// First row: the separator is attached near the top edge of the container.
				fd_line.top = new FormAttachment(0, -2);
			}			
			
		} else {
			// get previous issuecopy if it is not the first issue
			if (lines.size() > 0) {
				// get the previous issuecopy to be the base control
				Composite last_composite = issueGroups.get(index - 1);
				// In line view the separator of issue n is placed under the composite of issue n -
				// 1. That composite exists because createIssue adds each composite to issueGroups
				// only after its copies are built, and the check on lines.size() skips this for
				// the very first issue.
				fd_line.top = new FormAttachment(last_composite, 2, SWT.BOTTOM);
			} else {
				fd_line.top = new FormAttachment(0, -2);
			}
		}
		
		// Separators go into issues_container, so disposing the container in refresh removes them
		// too.
		Label line = new Label(issues_container, SWT.HORIZONTAL | SWT.SEPARATOR);
		line.setText("line"); //$NON-NLS-1$
		fd_line.left = new FormAttachment(0, 2);
		fd_line.right = new FormAttachment(100, -2);
		
		line.setLayoutData(fd_line);
		
		// lines holds one separator per row in grid view and one per issue in line view;
		// createIssue reads it back right after this call, using the row index or the issue index.
		lines.add(line);
	}
	
	/**
	 * Builds the issue composite
	 * 
	 * @param issue_index
	 * @param issue
	 */
	private void createIssue(int issue_index, IssueRecord issue) {

		// One bordered composite per issue holds that issue's copy controls and is placed relative
		// to its separator.
		Composite issueComposite = new Composite(issues_container, SWT.BORDER);
		issueComposite.setLayout(new FormLayout());
		
		FormData fd_issue = new FormData();
		
		// issue copies per row evalued while creating issue components
		// and is also used when adding separator
		if (issueOperator.getViewmode() == 0) {
			
			// Grid position for an issue. Example: issue_index 11 gives row 1, column 3, with left
			// edge 330 and right edge 440.
			int row_index = issue_index / ISSUE_COLUMN_NUM; 
			int column_index = issue_index % ISSUE_COLUMN_NUM; 
			
			if (column_index == 0) {
				addSeparator(issue_index);
			}
			
			// This separator exists because the column 0 issue of the same row created it earlier
			// in the same pass.
			Label line = lines.get(row_index);
			fd_issue.top = new FormAttachment(line, 2, SWT.BOTTOM);
			
			fd_issue.left = new FormAttachment(0, 0 + (column_index * ISSUE_BOX_SIZE));
			fd_issue.right = new FormAttachment(0, ISSUE_BOX_SIZE + (column_index * ISSUE_BOX_SIZE));
			
		} else {

			// Line view adds one separator per issue, so lines.get(issue_index) is the separator
			// just made.
			addSeparator(issue_index);
			
			Label line = lines.get(issue_index);
			fd_issue.top = new FormAttachment(line, 2, SWT.BOTTOM);
			
			fd_issue.left = new FormAttachment(0, 0);
			fd_issue.right = new FormAttachment(100, 0);
		}
		
		// The copies are sorted before they are created so that child control j matches copy j of
		// the issue's list.
		issueComposite.setLayoutData(fd_issue);
		
		// order issuecopies before displaying
		Collections.sort(issue.getIssuecopies(), copyNumComparator );
		
		// a bound issue contains only one copy with status = b
		if (issue.getIssuecopies().size() == 1 && issue.getIssuecopies().get(0).getStatus() == 'b') {
			
			// Only an issue whose single copy has status 'b' is drawn as a bound issue; a 'b' copy
			// among several copies is drawn by createIssueCopy like any other copy.
			createBoundIssue(issueComposite, issue_index, 0, issue, issue.getIssuecopies().get(0));
			
		} else {
			
			for (int i = 0; i < issue.getIssuecopies().size(); i++) {
				
				createIssueCopy(issueComposite, issue_index, i, issue, issue.getIssuecopies().get(i));	
			}
		}

		// The composite is added after its children are built; addSeparator's lookup of issue n -
		// 1 and mouseUp's positional lookup both depend on this order.
		issueGroups.add(issueComposite);
	}
	
	/**
	 * Creates a component for a bound issue. This should be called if the given 
	 * issuecopy's status is bound(b). If a corresponded bound issue cannot
	 * be found, an empty disabled box is shown instead. 
	 * 
	 * @param parent, issue composite
	 * @param issue_index, seq number of the issue within the issues list
	 * @param copy_index, seq number of issuecopy within the issue record
	 * @param issue, IssueRecord
	 * @param issueCopy, IssueCopyRecord
	 */
	private void createBoundIssue(Composite parent, int issue_index, int copy_index, IssueRecord issue, IssueCopyRecord issueCopy) {
		
		// sb collects the display text in the layout order of the current view mode before it is
		// set on the control.
		Text issueCopyText;
		StringBuffer sb = new StringBuffer();

		// The date pattern is day, abbreviated month and four-digit year, with month names taken
		// from the session locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", IssueListSession.getSessionLocale());
		
		FormData fd_issuecopy = new FormData();
		
		// The shelf name is null when the copy's order has no entry in shelfMap, and then it is
		// left out of the text.
		String shelf = shelfMap.get(issueCopy.getOrderid());
		
		// When no bound issue matches the copy's bound issue id, the disabled placeholder in the
		// else branch is shown instead.
		BoundIssueRecord boundIssue = boundIssueMap.get(issueCopy.getBndissueid());
		
		if (boundIssue != null) {

			// Grid text has one item per line: shelf, chronology, enumeration with an optional
			// copy suffix, status and date. The " C.n" suffix appears only when the issue's
			// num_copy is above one.
			if (issueOperator.getViewmode() == 0) {
				
				if (shelf != null) {
					sb.append(shelf).append("\n");
				}
				
				// An empty chronology adds no line, so the box starts directly with the
				// enumeration.
				if (boundIssue.getChrono().length() > 0) {
					sb.append(boundIssue.getChrono()).append("\n");
				}
				
				sb.append(boundIssue.getNormenum());
				
				if (issue.getNum_copy() > 1){
					sb.append(" C." + issueCopy.getCopy_num());
				}
				sb.append("\n");
				
				sb.append(issueCopy.getStatusDisplay()).append("\n");
				sb.append(sdf.format(issueCopy.getShowdate()));		
				
				issueCopyText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.CENTER);
				
				fd_issuecopy.top = new FormAttachment(0, 0 + (ISSUE_BOX_SIZE * copy_index));
				fd_issuecopy.bottom = new FormAttachment(0, ISSUE_BOX_SIZE  + (ISSUE_BOX_SIZE * copy_index));

				fd_issuecopy.left = new FormAttachment(0, 0);
				fd_issuecopy.right = new FormAttachment(0, ISSUE_BOX_SIZE );
				
			} else {
				
				// Line view puts everything on one line: shelf, chronology, status with " on " and
				// the date, then enumeration and copy suffix.
				if (shelf != null) {
					sb.append(shelf).append(" ");
				}
				
				if (boundIssue.getChrono().length() > 0) {
					sb.append(boundIssue.getChrono()).append(" ");
				}
				
				sb.append(issueCopy.getStatusDisplay());
				sb.append(" on ").append(sdf.format(issueCopy.getShowdate())).append(" ");
			
				sb.append(boundIssue.getNormenum());
				
				if (issue.getNum_copy() > 1){
					sb.append(" C." + issueCopy.getCopy_num());
				}
				
				issueCopyText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
				
				// copy_index is 0 on this path, so the bound line spans the first 22 pixels of the
				// issue composite.
				fd_issuecopy.top = new FormAttachment(0, 0 + (ISSUE_LINE_HEIGHT * copy_index));
				fd_issuecopy.bottom = new FormAttachment(0, ISSUE_LINE_HEIGHT  + (ISSUE_LINE_HEIGHT * copy_index));
				
				fd_issuecopy.left = new FormAttachment(0, 0);
				fd_issuecopy.right = new FormAttachment(100, 0);
			}
				
			issueCopyText.setLayoutData(fd_issuecopy);
			issueCopyText.setForeground(IssueOperator.colorBLACK);
			issueCopyText.setFont(SWTResourceManager.getFont("Tahoma", 9, SWT.BOLD));
			// Every copy control starts unselected; mouseUp repaints it when the selection
			// changes.
			setBackgroundColor(issueCopyText, issueCopy.getStatus(), false);
			issueCopyText.setEditable(false); 
			// Each control gets its own menu built for the current actionmode; changeAction calls
			// refresh so the rebuilt controls get menus for the new mode.
			issueCopyText.setMenu(generateMenu());

			// registers listener so user will be able to manipulate successfully
			registerListener(issueCopyText, issue_index, copy_index);
			
			// The text is set last, after font, color, menu and listeners are in place.
			issueCopyText.setText(sb.toString());
			
		} else {
			
			// The placeholder always uses grid-box sizing, whatever the view mode, and has no menu
			// or listeners, so this control cannot be used to select the issue.
			issueCopyText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.CENTER);
			
			fd_issuecopy.top = new FormAttachment(0, 0 + (ISSUE_BOX_SIZE * copy_index));
			fd_issuecopy.bottom = new FormAttachment(0, ISSUE_BOX_SIZE  + (ISSUE_BOX_SIZE * copy_index));

			fd_issuecopy.left = new FormAttachment(0, 0);
			fd_issuecopy.right = new FormAttachment(0, ISSUE_BOX_SIZE );
			
			issueCopyText.setLayoutData(fd_issuecopy);
			issueCopyText.setEnabled(false);
			issueCopyText.setEditable(false);
			
			// The issuecopy id is logged so the missing bound issue can be traced.
			Logger.getLogger(getClass()).warn("No bound issue found for issuecopy id:" + issueCopy.getIssuecopyid());	
		}
	}
	
	/**
	 * Build the issue copy.
	 * 
	 * @param parent, issue composite
	 * @param issue_index, seq number of the issue within the issues list
	 * @param copy_index, seq number of the issuecopy
	 * @param issue, IssueRecord
	 * @param issueCopy, IssueCopyRecord
	 */
	public void createIssueCopy(Composite parent, int issue_index, int copy_index, IssueRecord issue, IssueCopyRecord issueCopy) {
		
		// Layout and text follow the same scheme as createBoundIssue, with the text built by
		// IssueOperator instead of here.
		Text issueCopyText;
		FormData fd_issuecopy = new FormData();
		
		// A null shelf is passed on to getIssueDisplay unchanged when the order has no shelf
		// entry.
		String shelf = shelfMap.get(issueCopy.getOrderid());
		// claimSuppress stays null unless claim mode is active, the copy has status 'c' and the
		// matching CLAIMISSUE row has SUPPRESS 'y'; only then does "/Suppress" go into the display
		// text.
		String claimSuppress = null;
		// Display claimissue suppress status
		if (actionmode == 1 && (issueCopy.getStatus() == 'c')) {
			// Defaults to 'n', so a missing CLAIMISSUE row or a failed query shows the copy as not
			// suppressed.
			char isSuppress = 'n';
			DbParam db = DbConfig.getInstance();
			String sql = "select SUPPRESS from " + Config.getSchema() +".CLAIMISSUE" +
				" where ISSUEID = " + issue.getIssueid() +
				" AND ORDERID = " + issueCopy.getOrderid();
			ResultSet rs = null;
			try{
				rs = db.retrieveResultSet(sql);
				if(rs.next()){
					// Only the first character of SUPPRESS in the first returned row is used.
					isSuppress = rs.getString("SUPPRESS").charAt(0);
				}
			}catch(SQLException e){
				Logger.getLogger(getClass()).error("Error while retrieve claimissue.", e);
			}finally{
				// The statement is released in finally, so it is released after both success and a
				// caught SQLException.
				db.releaseStatement(rs);
			}
			if(isSuppress == 'y'){
				claimSuppress = "/Suppress";
			}
		}
		
		
		
		// Grid copies stack 110 pixel boxes and line view stacks 22 pixel lines. Example:
		// copy_index 2 in the grid spans 220 to 330; in line view it spans 44 to 66.
		if (issueOperator.getViewmode() == 0) {
			issueCopyText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.CENTER);
			fd_issuecopy.top = new FormAttachment(0, 0 + (ISSUE_BOX_SIZE * copy_index));
			fd_issuecopy.bottom = new FormAttachment(0, ISSUE_BOX_SIZE  + (ISSUE_BOX_SIZE * copy_index));
			
			fd_issuecopy.left = new FormAttachment(0, 0);
			fd_issuecopy.right = new FormAttachment(0, ISSUE_BOX_SIZE);

		} else {
			issueCopyText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
			fd_issuecopy.top = new FormAttachment(0, 0 + (ISSUE_LINE_HEIGHT * copy_index));
			fd_issuecopy.bottom = new FormAttachment(0, ISSUE_LINE_HEIGHT  + (ISSUE_LINE_HEIGHT * copy_index));
			
			fd_issuecopy.left = new FormAttachment(0, 0);
			fd_issuecopy.right = new FormAttachment(100, 0);
		}
			
		issueCopyText.setLayoutData(fd_issuecopy);
		// The font, background color and menu are set the same way as for a bound issue, so
		// selection repainting treats both kinds alike.
		issueCopyText.setForeground(SWTResourceManager.getColor(0, 0, 0));
		issueCopyText.setFont(SWTResourceManager.getFont("Tahoma", 9, SWT.BOLD));
		setBackgroundColor(issueCopyText, issueCopy.getStatus(), false);
		issueCopyText.setEditable(false); 
		issueCopyText.setMenu(generateMenu());
		
		// registers the listener so user will be able to manipulate successfully
		registerListener(issueCopyText, issue_index, copy_index);
		
		// The composed text comes from the operator and includes the shelf and the suppress marker
		// when they are not null.
		issueCopyText.setText(issueOperator.getIssueDisplay(shelf, issue, issueCopy, claimSuppress));
	}
	
	/**
	 * Activates the key and mouse listeners.
	 * 
	 * @param issueCopyText
	 */
	private void registerListener(Text issueCopyText, int issue_index, int copy_index) {
		
		// The modifier flags are fields shared by every copy control, so a SHIFT or CTRL press
		// seen by any focused copy control affects the next click on any other.
		issueCopyText.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent event) {
				
				if (event.keyCode == SHIFT) {
					shiftHold = false;
				} else if (event.keyCode == CTRL) {
					ctrlHold = false;
				}
				
			}
			
			/**
			 * Called when a key is depressed
			 * 
			 * @param event
			 */
			public void keyPressed(KeyEvent event) {
				
				if (event.keyCode == SHIFT) {
					shiftHold = true;
				} else if (event.keyCode == CTRL) {
					ctrlHold = true;
				}
			}
		});	

		issueCopyText.addMouseListener(new MouseAdapter() {

			// The selection set is updated on mouse down; colors are repainted on mouse up, so
			// both handlers must run for a click to show.
			public void mouseDown(MouseEvent e) {

				// clears previous selection
				issueCopyText.setSelection(0, 0);

				// selectedCopy is recorded for every button and is read later by the print items
				// as a copy position inside the first selected issue.
				selectedCopy = copy_index;
				
				// Button 1 is the primary button and button 3 the secondary (context menu) button;
				// other buttons change only selectedCopy.
				if (e.button == 1) {
					
					// no ctrl or shift key pressed = select a single checkin
					if (!shiftHold && !ctrlHold) {
						// A plain click replaces the selection with this issue and makes it the
						// new anchor.
						selectedIssue.clear();
						selectedIssue.add(issue_index);
						lastSelectedIssue = issue_index;
						
					// shift and control key pressed = select an additional group of issues
					} else if (shiftHold && ctrlHold) {
						
						// SHIFT+CTRL adds the range from the anchor to the clicked issue without
						// clearing, skipping indexes already present; the anchor does not move.
						// Example: selection {7}, anchor 2, click 5 gives {7, 2, 3, 4, 5}.
						int anchor = lastSelectedIssue == -1 ? issue_index : lastSelectedIssue;
						int min = Math.min(anchor, issue_index);
						int max = Math.max(anchor, issue_index);
						
						for (int i = min; i <= max; i++) {
							int found_index = selectedIssue.indexOf(i);
							if (found_index == -1) {
								selectedIssue.add(i);
							}
						}
						
					// shift only = select a group of issues
					} else if (shiftHold) {
						
						// SHIFT alone replaces the selection with the range and keeps the anchor,
						// so repeated SHIFT clicks pivot on the same issue. Example: anchor 5,
						// click 2 gives {2, 3, 4, 5}.
						selectedIssue.clear();
						
						int anchor = lastSelectedIssue == -1 ? issue_index : lastSelectedIssue;
						int min = Math.min(anchor, issue_index);
						int max = Math.max(anchor, issue_index);
						
						for (int i = min; i <= max; i++) {
							selectedIssue.add(i);
						}
						
					// ctrl only = de-select or add one
					} else {
						
						// indexOf returns a list position, and remove(int) removes by that
						// position, so CTRL toggles the clicked issue in or out and then makes it
						// the anchor.
						int found_index = selectedIssue.indexOf(issue_index);
						if (found_index != -1) {
							selectedIssue.remove(found_index);
							
						} else {
							selectedIssue.add(issue_index);
						}
						
						lastSelectedIssue = issue_index;
					}
					
				} else if (e.button == 3) {
					// Right-clicking an unselected issue makes it the only selection;
					// right-clicking inside the selection keeps it, so the menu acts on the whole
					// group. The anchor is not changed here.
					if (selectedIssue.indexOf(issue_index) == -1) {
						selectedIssue.clear();
						selectedIssue.add(issue_index);
					}
					// The menu on the clicked control is adjusted before SWT shows it, so its
					// items reflect the selection just made.
					updateMenu((Control) e.getSource());
				}
				
				// enable or disable checkin button when needed
				issueListView.getCheckinActionComposite().setElementEnabled();
			}
			
			// Repaints every copy control: those of selected issues in the selected color and the
			// rest in their status color.
			public void mouseUp(MouseEvent e) {
				
				/** Debug - print out selection result */
				System.out.println(selectedIssue);
				System.out.println(selectedCopy);

				// Child j of composite i is matched with copy j of issue i. This holds because the
				// copies were sorted before their controls were created, and a bound issue has one
				// child and one copy.
				for (int i = 0; i < issueGroups.size(); i++) {

					Control[] texts = issueGroups.get(i).getChildren();
					IssueRecord issueRecord = issueList.getIssues().get(i);

					// indexOf compares with equals, so a boxed Integer with the same value is
					// found.
					if (selectedIssue.indexOf(new Integer(i)) != -1) {
						for (int j = 0; j < texts.length; j++) {
							setBackgroundColor(texts[j], issueRecord.getIssuecopies().get(j).getStatus(), true);
						}
					} else {
						for (int j = 0; j < texts.length; j++) {
							setBackgroundColor(texts[j], issueRecord.getIssuecopies().get(j).getStatus(), false);
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Sets the background color of a given IssueCopy UI component
	 * 	
	 * @param control
	 */
	private void setBackgroundColor(Control control, char status, boolean isSelected) {
		
		// Each known status has its own color and shares colorSELECTED when selected. Any other
		// status falls to the default, which uses colorLATE whether or not the copy is selected;
		// for example, an unknown status 'x' stays in the late color when clicked.
		switch (status) {
			case 'a':
				if (!isSelected) {
					control.setBackground(IssueOperator.colorARRIVE);
				} else {
					control.setBackground(IssueOperator.colorSELECTED);
				}
				break;
			case 'e':
				if (!isSelected) {
					control.setBackground(IssueOperator.colorEXPECTED);
				} else {
					control.setBackground(IssueOperator.colorSELECTED);
				}
				break;
			case 'l':
				if (!isSelected) {
					control.setBackground(IssueOperator.colorLATE);
				} else {
					control.setBackground(IssueOperator.colorSELECTED);
				}
				break;
			case 'c':
				if (!isSelected) {
					control.setBackground(IssueOperator.colorCLAIM);
				} else {
					control.setBackground(IssueOperator.colorSELECTED);
				}
				break;
			case 'p':
				if (!isSelected) {
					control.setBackground(IssueOperator.colorLATENOCLAIM);
				} else {
					control.setBackground(IssueOperator.colorSELECTED);
				}
				break;

			case 's':
				if (!isSelected) {
					control.setBackground(IssueOperator.colorTOBIND);
				} else {
					control.setBackground(IssueOperator.colorSELECTED);
				}
				break;

			case 'b':
				if (!isSelected) {
					control.setBackground(IssueOperator.colorBOUND);
				} else {
					control.setBackground(IssueOperator.colorSELECTED);
				}
				break;
			default:
				control.setBackground(IssueOperator.colorLATE);
				break;
		}
	}

	private Menu generateMenu() {
		// The popup belongs to the shell. The order in which items are created below must match
		// the MENU_ position constants, and an actionmode other than 0, 1 or 2 gives an empty
		// menu.
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		MenuItem item;

		if (actionmode == 0) { // issue checkin
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Check in"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					// Check-in runs only when the session has no unsaved edits; otherwise the user
					// is told to save first.
					if(!IssueListSession.isDirty()){
						CheckinWorkflow checkin;
						IssueRecord issue;
						// The create-item choice is read once from the check-in action panel and
						// used for every issue in this run.
						boolean isCreateItem = issueListView.getCheckinActionComposite().isCreateItem();
						boolean applyAll = false, prtHandling = false, prtShelf = false;
						ArrayList<ArrayList<Integer>> orderList = new ArrayList<ArrayList<Integer>>();
						ArrayList<Integer> order;
						String note = null;
						ArrayList<Integer> copies = new ArrayList<Integer>();
						// Works on a copy of the selection, because refresh inside the loop clears
						// selectedIssue.
						copies.addAll(selectedIssue);
						int check, result, orderid, numCopyCheckin;
						
						CheckInDialog dialog;
						Iterator<Integer> it = copies.iterator();
						
						// The first selected issue opens CheckInDialog with its last argument
						// true. If the user chooses apply-all there, the print flags, the list of
						// orders and the note are kept and used for the remaining issues without
						// opening more dialogs.
						if (it.hasNext()){
							issue = issueList.getIssues().get(it.next());
							// The copies left to receive are num_copy minus num_received; when
							// none are left the issue is refused with an error.
							if (issue.getNum_copy() - issue.getNum_received() > 0){
								dialog = new CheckInDialog(getShell());
								check = dialog.open(getDate(issueListView.getCheckinActionComposite().checkinDateText.getText()), issue, isCreateItem, true);
								applyAll = dialog.getapplyAll();
								
								if (applyAll){
									prtHandling = dialog.getHandling();
									prtShelf = dialog.getShelf();
									orderList.clear();
									orderList.addAll(dialog.getOrderList());
									note = dialog.getNote();
								}
								// A dialog result of 0 reloads the session and rebuilds the view;
								// issueList then refers to the reloaded record, which later
								// iterations index by the same positions.
								if(check == 0) {
									IssueListSession.loadNewSession(chkinid, unitType);
									refresh();
								}
							}
							else
								Messenger.error(getShell(), "Check-in", "Cannot checkin anymore!");
						}
						// Every issue after the first is handled either by replaying the apply-all
						// choices or by its own dialog.
						while (it.hasNext()) {
							
							issue = issueList.getIssues().get(it.next());
							result = -1;
							
							if (issue.getNum_copy() - issue.getNum_received() > 0) {
								if (applyAll){
									// Each orderList entry holds an order id at position 0 and a
									// copy count at position 1; one CheckinWorkflow call is made
									// per entry. A result other than -1 prints the chosen slips
									// for that order and reloads the session.
									for (int i=0; i<orderList.size(); i++){
										order = orderList.get(i);
										orderid = order.get(0);
										numCopyCheckin = order.get(1);
										checkin = new CheckinWorkflow(getShell());
										result = checkin.checkin(issue, getDate(issueListView.getCheckinActionComposite().checkinDateText.getText()), orderid, numCopyCheckin, isCreateItem, note);
										if (result != -1){
											if(prtShelf) PrintSlip.printShelf(getShell(), issue.getIssueid(), orderid); 
											if(prtHandling) PrintSlip.printHandling(getShell(), issue.getIssueid(), orderid);
											IssueListSession.loadNewSession(chkinid, unitType);
										}
									}
								}
								else{
									// Without apply-all, each further issue gets its own dialog
									// with the last argument false.
									dialog = new CheckInDialog(getShell());
									check = dialog.open(getDate(issueListView.getCheckinActionComposite().checkinDateText.getText()), issue, isCreateItem, false);
									if(check == 0) {
										IssueListSession.loadNewSession(chkinid, unitType);
										refresh();
									}
								}
							} else {
								Messenger.error(getShell(), "Check-in", "Cannot checkin anymore!");
							}
						}
						// The apply-all path only reloads the session inside the loop, so the view
						// is rebuilt once here.
						if (applyAll){
							refresh();
						}
					}
					else{
						Messenger.warn(getShell(), "Check-in", "Save the changes first, then check in.");
					}
				}
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Cancel Checkin");
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(!IssueListSession.isDirty()){
						CheckinWorkflow checkin;
						// Only the first selected issue is cancelled; a result of 0 counts as
						// success and reloads the session.
						IssueRecord issue = issueList.getIssues().get(selectedIssue.get(0));
						int check;
						checkin = new CheckinWorkflow(getShell());
						check = checkin.cancelCheckin(issue);
						if(check == 0) {
							IssueListSession.loadNewSession(chkinid, unitType);
							refresh();
						} else {
							Messenger.error(getShell(), "Check-in", "The check-in could not be cancelled.");
						}
					}
					else{
						Messenger.warn(getShell(), "Check-in", "Save the changes first, then cancel the check-in.");
					}
				}
			});
			
			item = new MenuItem(menu, SWT.SEPARATOR);

			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Edit issue"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					IssueRecord issue, newIssue;
					IssueEditorDialog editor;
					
					// Works on a copy of the selection, because refresh after each edit clears
					// selectedIssue.
					ArrayList<Integer> copies = new ArrayList<Integer>(selectedIssue);
					for(int i=0; i<copies.size(); i++){
						issue = issueList.getIssues().get(copies.get(i));
						// Mode 1 is passed to IssueEditorDialog for editing an existing issue;
						// Insert issue passes 0.
						editor = new IssueEditorDialog(getShell(), issue, 1, bibid);
						newIssue = editor.open();
						if (newIssue != null){
							// addRevision(2) is called before the record is read again, then the
							// edited issue replaces the old one at the same position and the view
							// is rebuilt.
							IssueListSession.addRevision(2);
							issueList = IssueListSession.getIssueListRecord();
							ArrayList<IssueRecord> issues = issueList.getIssues();
							issues.set(copies.get(i), newIssue);
							refresh();
						}
					}
				}
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Insert issue");
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					IssueRecord issue, selectIssue, issuerec, newIssue;
					
					// the first selected index
					int firstIndex = selectedIssue.get(0);
					issueList = IssueListSession.getIssueListRecord();
					ArrayList<IssueRecord> issues = issueList.getIssues();
					selectIssue = issues.get(firstIndex);
					IssueCopyRecord issueCopy;
					IssueEditorDialog editor;
	
					boolean check = true;
					// Refuses the insert when any copy of the selected issue or of any later issue
					// has status 'a'.
					for (int i = firstIndex; i < issues.size(); i++) {
						issue = issues.get(i);
						for (int j = 0; j < issue.getIssuecopies().size(); j++) {
							issueCopy = issue.getIssuecopies().get(j);
							if (issueCopy.getStatus() == 'a')
								check = false;
						}
					}
					
					if (check) {
						// create empty IssueRecord
						issuerec = new IssueRecord();
						issuerec.setIssueid(-1); // -1 means empty
						issuerec.setChkinid(selectIssue.getChkinid());
						issuerec.setUnit_type(selectIssue.getUnit_type());
						issuerec.setOrder(selectIssue.getOrder());
						issuerec.setShow(selectIssue.getShow());
						issuerec.setSeq_sf8(selectIssue.getSeq_sf8());
						issuerec.setLink_sf8(selectIssue.getLink_sf8());

						editor = new IssueEditorDialog(getShell(), issuerec,
								0, bibid);
						newIssue = editor.open();
						if (newIssue != null) {
							// After the dialog returns an issue, the new issue is inserted at the
							// selected position and every later issue is pushed down by one in
							// order and sequence. Example: inserting at index 2 of five issues
							// gives the new issue the old order of index 2, while the old issues 2
							// to 4 move to positions 3 to 5 with order and seq_sf8 each raised by
							// one.
							IssueListSession.addRevision(1);
							issueList = IssueListSession.getIssueListRecord();
							issues = issueList.getIssues();
							issues.add(firstIndex, newIssue);
							for (int i = firstIndex + 1; i < issues.size(); i++) {
								issue = issues.get(i);
								issue.setOrder(issue.getOrder() + 1);
								issue.setSeq_sf8(issue.getSeq_sf8() + 1);
								// In marc_86x, the text from just after the first occurrence of
								// the link value up to the first "$a" is replaced, wherever
								// String.replace finds it, by "$8" followed by the link, a dot and
								// the new sequence.
								String mrc86x = issue.getMarc_86x();
                                //insert marc_86x sf8.seq_sf8
                                issue.setMarc_86x(mrc86x.replace(mrc86x.subSequence(mrc86x.indexOf(issue.getLink_sf8())+1, mrc86x.indexOf("$a")), "$8"+issue.getLink_sf8()+"."+issue.getSeq_sf8()));
							}
							refresh();
						}
					} else {
						Messenger.error(getShell(), "Error",
								"Cannot insert copy before arrived issue!");
					}
			    }
		    });
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Delete issue");
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The revision is added before the confirmation prompt and removed again when
					// the user declines.
					IssueListSession.addRevision(3);
					issueList = IssueListSession.getIssueListRecord();

                    ArrayList<IssueRecord> issues = new ArrayList<IssueRecord>();
					// A copy of the current issues is taken because the live list is cleared just
					// below.
					issues.addAll(issueList.getIssues());

					int askForDelete = Messenger.ask(getShell(), "Warning!", "Do you want to delete this issue?");
					if(askForDelete == SWT.YES){
						
						// Invoke the model to handle the issue deletion
						DeleteIssueWorkflow deleteIssues = new DeleteIssueWorkflow();
						
						issueList.getIssues().clear();
						// deleteIsssues returns the issues that remain, which replace the live
						// list; isMsg then reports whether claims or binds among the selection
						// were found.
						issueList.getIssues().addAll(deleteIssues.deleteIsssues(selectedIssue, issues));
						
						if (deleteIssues.isMsg()) {
							Messenger.warn(getShell(), "Warning!", "There are claims or binds related to the selected issues. Please cancel claims or binds before delete issue.");
						}

						refresh();						
					} else {
						// A declined delete leaves no revision behind.
						IssueListSession.removeLastRevision();
					}
				}
			});
			
			item = new MenuItem(menu, SWT.SEPARATOR);
		
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Insert issue copy"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					IssueRecord issue;
					
					// The revision is added before the dialog and removed if the dialog is
					// cancelled.
					IssueListSession.addRevision(1);
					issueList = IssueListSession.getIssueListRecord();
					issue = issueList.getIssues().get(selectedIssue.get(0));

					IssueCopyRecord newcopy = new IssueCopyRecord();
					// The new copy gets the next copy number and a negative temporary id. Example:
					// an issue with 3 copies gets copy number 4 and id -4.
					newcopy.setIssuecopyid(-(issue.getNum_copy() + 1));
					newcopy.setIssueid(issue.getIssueid());
					newcopy.setCopy_num(issue.getNum_copy() + 1);
					// The copy starts as expected ('e') on the issue's expected date, or as late
					// ('l') when that date is already before the system date.
					newcopy.setShowdate(issue.getExpected());
					newcopy.setStatus('e');
					// Set status to late when append issue copies for issue
					// that should have arrived.
					if (issue.getExpected().before(LmSession.getSystemDate())) {
						newcopy.setStatus('l');
					}
					IssueCopyEditorDialog dialog = new IssueCopyEditorDialog(
							getShell(), newcopy, bibid);
					newcopy = dialog.open();
					if (newcopy != null) {
						
						// num_copy is recalculated from the copy list size after the add, so the
						// two stay equal.
						issue.getIssuecopies().add(newcopy);

						issue.setNum_copy(issue.getIssuecopies().size());
						refresh();
					} else {
						IssueListSession.removeLastRevision();
					}
				}
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Delete issue copy"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					IssueRecord issue;
					IssueCopyRecord issueCopy;
					
					// The copy offered for deletion is the last one in the issue's list, which
					// after sorting has the highest copy number.
					issue = issueList.getIssues().get(selectedIssue.get(0));
					issueCopy = new IssueCopyRecord();
					// set fills a separate IssueCopyRecord, so the dialog receives a copy of that
					// record.
					issueCopy.set(issue.getIssuecopies().get(issue.getIssuecopies().size() - 1));

					// Copies in status 'c' or 's' are refused with a warning that includes the
					// status character.
					if(issueCopy.getStatus() == 'c' || issueCopy.getStatus() == 's')
					{
						Messenger.warn(getShell(), "Warning!", "Cannnot delete issuecopy because it's status is " + issueCopy.getStatus());
					} else {
						DeleteIssueCopyDialog dialog = new DeleteIssueCopyDialog(getShell(), issue, issueCopy);
						
						IssueRecord newIssue = dialog.open();
						if (newIssue != null) {
							
							// Here the revision is added only after the dialog returns a changed
							// issue, so a cancelled dialog records nothing.
							IssueListSession.addRevision(3);
							issueList = IssueListSession.getIssueListRecord();
							ArrayList<IssueRecord> issues = issueList.getIssues();
							issues.set(selectedIssue.get(0), newIssue);							
							
							refresh();
						}
					}
				}
			});
			
			item = new MenuItem(menu, SWT.SEPARATOR);

			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Retire issue"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					// Retiring changes the stored holdings record, so it runs only when the
					// session has no unsaved edits.
					if(IssueListSession.isDirty()){
						Messenger.warn(getShell(), "Check-in", "Save the changes first, then retire issues.");
					
					}else{
						boolean chkIssCopyStatus = false;
						boolean chkIssLinkNo = false;
						RetiredIssueWorkflow retired = new RetiredIssueWorkflow();
						ArrayList<IssueRecord> grpiss = new ArrayList<IssueRecord>();
						
						String tag86x;
						String tag85x;
						int newtag86x = 0;
						int sf8;
						
						char ind1 = '4';
						char oldInd2 = '1';
						char newInd2 = '0';
						
						int confirm;
						int checkComplete = -1;
						
						//-- 1.check link No of 865 each issue.
						//--2.group links
						ArrayList<IssueRecord> isslist = new ArrayList<IssueRecord>();
						// isslist holds the selected issues in selection order, not in display
						// order.
						for (int i = 0; i < selectedIssue.size(); i++) {
							isslist.add(issueList.getIssues().get(selectedIssue.get(i)));
						}
						
						// Each selected issue's order must equal its place in the selection plus
						// one, so the selection has to start at the issue with order 1 and run on
						// in sequence; otherwise the action returns without a message. Example:
						// selection [0, 1, 2] with orders 1, 2, 3 passes, while [1, 2] with orders
						// 2, 3 stops at once.
						for (int p = 0; p < selectedIssue.size(); p++) {
							if (issueList.getIssues().get(selectedIssue.get(p)).getOrder() != p + 1) {
								return;
							}
						}

						// 1.Issue Copy status must be either ARRIVE or BOUND
						for (int i = 0; i < selectedIssue.size(); i++) {
							
							// Stops at the first issue whose copies fail the status check;
							// chkIssCopyStatus then stays false and blocks every later step.
							IssueRecord issue = issueList.getIssues().get(selectedIssue.get(i));
							chkIssCopyStatus = retired.chkAllIssueCopiesStatus(issue.getIssuecopies());
							if (chkIssCopyStatus == false) {
								Messenger.warn(
                                    getShell(),
                                    "Cannot Retired issue because all issue copies which you selected must be arrived or bound.");
								break;
							}
						}

						// 2.The link numbers of the issues are the same.
						if (chkIssCopyStatus == true) {
							
							// Adjacent pairs are compared, so the whole chain has to agree, and
							// the warning names the first issue that breaks it.
							if (isslist.size() > 1) {
								
								for (int i = 0; i < isslist.size() - 1; i++) {
									
									chkIssLinkNo = retired.chkAllIssLinkNo(isslist.get(i), isslist.get(i + 1));
									if (chkIssLinkNo == false) {
										Messenger.warn(getShell(), "Link number of " + isslist.get(i + 1).getNormEnum()
													+ " is different than the first selected issue."
													+ " Deselect issues from " + isslist.get(i + 1).getNormEnum()
													+ " and retry again");
										break;
									}
								}
							} else { // selected only 1 issue
								chkIssLinkNo = true;
							}
						}

						// 3.update the holdings record
						if (chkIssLinkNo == true) {

							// The check-in record is read from the database; the holdings record
							// is changed only when its update_holdings flag is 'y' and the user
							// confirms.
							CheckInRecord chkinrec = ModelDbConnector.retrieveCheckIn(
									isslist.get(0).getChkinid(), isslist.get(0).getUnit_type());

							if (chkinrec.getUpdate_holdings() == 'y') { 
								confirm = Messenger.ask(getShell(), "Warning!", "Retiring issues changes the holdings record and cannot be undone. Do you want to continue?");
								if (confirm == SWT.YES) {

									// --edit the record.
									tag86x = SerialUtility.getTag86xByUnitType(isslist.get(0).getUnit_type());
									tag85x = SerialUtility.getTag85xByUnitType(isslist.get(0).getUnit_type());

									ArrayList<String> grpnum = new ArrayList<String>();
									grpnum.clear();
									// grpnum holds the group keys returned for the selected
									// issues; each key produces one new compressed 86x field
									// below.
									grpnum.addAll(retired.getGrpIssueList(isslist));

									// The holdings record is loaded by holdid and cloned; all
									// edits go to the clone, and saveRecord receives both the old
									// and the new version.
									LMRecord oldrecord = LMRecordFactory.createLMRecord('h');
									oldrecord.setRecordId(chkinrec.getHoldid());
									RecordOperator.loadRecord(oldrecord);
									LMRecord newrecord = (LMRecord) oldrecord.clone();
									
									// load 85x get the last sf8
									MarcTagDb marcTag85x = null;
									// get first or create new issue
									marcTag85x = retired.getRetired85x(oldrecord, tag85x, chkinrec.getMarc_85x());
									
									// Without a matching 85x the user sees a fading message and
									// nothing is changed.
									if(marcTag85x == null){
										FadingMessenger messenger = new FadingMessenger(getShell(), new String[]{"Not found 85x with matched pattern.", ":)"}, new int[]{700, 500});
										messenger.open();
										return;
									}else{
										// Subfield 8 of the 85x is read as an integer, so
										// Integer.parseInt throws if it is not numeric.
										sf8 = Integer.parseInt(marcTag85x.getData("8"));
										if(sf8>2000 && sf8 <= 4000){
											// the pattern already has a link.
											// create new 1
											marcTag85x = SerialUtility.createNewLink(oldrecord, marcTag85x);
											if (marcTag85x == null) {
												return;
											}
											// the retired issues' 86x link to this new pattern
											newrecord.getMarcField().addMarcDataTag(MarcTagDb.prepareDataField(marcTag85x.getTag(),
													marcTag85x.getInd1(), marcTag85x.getInd2(), marcTag85x.getDataWithSubfield().replace('|', '$')));
										}
									}
	
									// load 86x get max sf8-sf1--->sf8
									// return serialStart(sf8)=0 or -1 complete
									newtag86x = SerialUtility.getMaxSeq_Sf8(oldrecord, tag86x, Integer.parseInt(marcTag85x.getData("8")));
									
									if (newtag86x == -1) {
										return;
									}

									// check ID1 = 4 or 3
									// 4=keep tag86x(*ind2*) //3=change ind2=sf3
									if (tag86x.equals("865")) {
										// Assigning the int 32 to a char gives the space
										// character, so 865 fields get a blank second indicator.
										newInd2 = 32; // 32 = '' space
									}

									// For each group, the matching issues are compressed into one
									// new 86x field carrying the 85x link and the next sequence
									// number. Each old 86x field of those issues, with indicators
									// '4' and '1', is removed from the new record. Example: with a
									// highest sequence of 5 and two groups, the new fields get
									// sequences 6 and 7.
									for (int i = 0; i < grpnum.size(); i++) {
										grpiss.clear();
										grpiss.addAll(retired.getIssueListGrp(tag86x, isslist, grpnum.get(i)));

										HoldingsIssue[] holdIss = SerialUtility.createHoldingIssGrp(tag86x, grpiss, chkinrec).clone();

										newtag86x = newtag86x + 1;

										// new create tag 86x sf1-x
										DataField dfCompress = MARCHoldingsCompression.createDataField(holdIss, tag86x, ind1, newInd2, marcTag85x.getData("8"), String.valueOf(newtag86x));

										newrecord.getMarcField().addMarcDataTag(dfCompress);

										// delete old tag 86x OR edit tag 853 - 863 - 865
										// history = oldLMRECORD NOT oldcheckin_record
										for (int j = 0; j < grpiss.size(); j++) {
											DataField vfield = MarcTagDb.prepareDataField(tag86x, ind1, oldInd2, grpiss.get(j).getMarc_86x());
											newrecord.getMarcField().removeMarcTag(vfield, false);
										}
									}
									
									// save the holdings record
									checkComplete = RecordOperator.saveRecord(oldrecord, newrecord, false,HeadingChangeOperator.CHANGE_FROM_EDIT).getStatus();

									// new revision
									// ----delete record in isslist
									if (checkComplete == 1) {
										// A save status of 1 counts as success: a revision history
										// entry of type 'e' is written, the retired issues are
										// removed from the session list, the revision is saved and
										// the view is rebuilt. Any other status leaves the session
										// list unchanged.
										new HistoryOperator().insertRevisionHistory(newrecord.getRecordType(),
												newrecord.getRecordId(), LmSession.getCurrentStaff().getStaffId(),
												'e', oldrecord.getRecordId(), false);

										IssueListSession.addRevision(3);
										issueList = IssueListSession.getIssueListRecord();

										ArrayList<IssueRecord> issues = new ArrayList<IssueRecord>();
										issues.addAll(issueList.getIssues());
										
										DeleteIssueWorkflow deleteIssues = new DeleteIssueWorkflow();

										issueList.getIssues().clear();
										issueList.getIssues().addAll(deleteIssues.deleteIsssues(selectedIssue, issues));
										
										IssueListSession.saveRevision();
										refresh();
									}
								}
							}
						}
					}
				}
			});
			
			item = new MenuItem(menu, SWT.SEPARATOR);

			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Print Handling Slip"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					IssueRecord issue;
					IssueCopyRecord issueCopy;
					
					// Uses the first selected issue and selectedCopy from the last mouse down, and
					// prints only for a copy in status 'a'.
					issue = issueList.getIssues().get(selectedIssue.get(0));
					issueCopy = new IssueCopyRecord();
					issueCopy.set(issue.getIssuecopies().get(selectedCopy));
					
					if(issueCopy.getStatus() == 'a')
						PrintSlip.printHandling(getShell(), issue.getIssueid(), issueCopy.getOrderid());
					else
						Messenger.warn(getShell(), "No information", "No handling information for this copy");
				}
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Print Shelfmark Slip");
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					IssueRecord issue;
					IssueCopyRecord issueCopy;
					
					// Same rule as the handling slip: the first selected issue, the last clicked
					// copy position and status 'a' only.
					issue = issueList.getIssues().get(selectedIssue.get(0));
					issueCopy = new IssueCopyRecord();
					issueCopy.set(issue.getIssuecopies().get(selectedCopy));
					
					if(issueCopy.getStatus() == 'a')
						PrintSlip.printShelf(getShell(), issue.getIssueid(), issueCopy.getOrderid());
					else
						Messenger.warn(getShell(), "No information", "No shelf mark information for this copy");				
				}
			});
			
		} else if (actionmode == 2) { // binding
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Bind"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					// Collects the selected issues that have at least one copy in status 'a',
					// stopping each scan at the first one found; the other selected issues are
					// skipped without a message.
					ArrayList<Integer> issueIds = new ArrayList<Integer>();
					StringBuffer enum_sb = new StringBuffer();
					
					for (int i = 0; i < selectedIssue.size(); i++) {
						IssueRecord issue = issueList.getIssues().get(selectedIssue.get(i));
						boolean hasArrived = false;
						for(int j=0; j<issue.getIssuecopies().size() && hasArrived == false; j++){
							IssueCopyRecord issueCopy = issue.getIssuecopies().get(j);
							if(issueCopy.getStatus() == 'a')
								hasArrived = true;
						}
						if(hasArrived){
							issueIds.add(issue.getIssueid());
							// The enumeration text is the normalized enumerations of the kept
							// issues, each followed by a space.
							enum_sb.append(issue.getNormEnum() + " ");
						}
					}
					
					BindTreatmentTableRecord bindTreatRecord = new BindTreatmentTableRecord();
					bindTreatRecord.setBibid(issueList.getCheckInRecord().getBibid());
					bindTreatRecord.setChkinid(issueList.getCheckInRecord().getChkinid());
					// The bind request is built as one record covering every kept issue with a
					// copy count of 1.
					bindTreatRecord.setNum_copy(1);
					bindTreatRecord.setEnum_chrono(enum_sb.toString());
					try {
						// If the title lookup fails, the error is logged and the record is still
						// sent to the dialog without a title.
						bindTreatRecord.setTitle(BindingWorkflow.retrieveTitle(bindTreatRecord.getBibid()));
					} catch (Exception ex) { 
						Logger.getLogger(getClass()).error("Error while retrieve title for bib: " + bindTreatRecord.getBibid());
					}
					bindTreatRecord.setIssueids(issueIds);
					
					ArrayList<BindTreatmentTableRecord> records = new ArrayList<BindTreatmentTableRecord>();
					records.add(bindTreatRecord);
					
					BindingContactInfoDialog dialog = new BindingContactInfoDialog(getShell());
					// A true result from the dialog reloads the session and rebuilds the view.
					if (dialog.open(records, 2, 'b')) {
						IssueListSession.loadNewSession(chkinid, unitType);
						refresh();
					}
					
				}
			});
			
			item = new MenuItem(menu, SWT.SEPARATOR);
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Checkin");
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					// The message bundle is chosen by the configured language and country.
					ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.bindery.message.MessageBindingResources", new Locale(Config.getLanguage(), Config.getCountry()));
					ArrayList<Integer> issueIds = new ArrayList<Integer>();
					
					for (int i = 0; i < selectedIssue.size(); i++) {
						issueIds.add((issueList.getIssues().get(selectedIssue.get(i))).getIssueid());
					}
					
					BindingWorkflow workflow = new BindingWorkflow();
					// The bind-in-process records related to the selected issue ids; only those
					// with treatment 'b' are checked in below.
					ArrayList<BindInProcessRecord> selectedRecs = workflow.getRelatedBindInProcess(issueIds);
					
					for (int i = 0; i < selectedRecs.size(); i++ ) {
						BindInProcessRecord record = selectedRecs.get(i);
						
						if (record.getTreatment() == 'b') {
							CheckinBoundParamDialog paramDialog = new CheckinBoundParamDialog(getShell(), messages.getString("dlg.CheckinBoundTitle"));
							
							// A result of -1 means the dialog was cancelled; the return also skips
							// the session reload at the end, even if earlier records in this loop
							// were already checked in.
							int paramFlag = paramDialog.open();
							
							if (paramFlag == -1) {
								// Cancelled
								return;
							}
							
							// "-" is the item status used when the dialog below is not shown.
							String itemStatus = "-";
							
							// The item status dialog is shown when bit 1 of the flag is clear or
							// bit 2 is set. Example: flag 1 skips it and sends '-', while flags 0
							// and 3 both ask.
							if ((paramFlag & 1) != 1
									|| ((paramFlag & 2) == 2)) {
								
								ItemStatusSelectionDialog itemStatusDialog = new ItemStatusSelectionDialog(getShell(), messages.getString("dlg.CheckinBoundTitle"));
								itemStatus = itemStatusDialog.open();
								if (itemStatus == null) {
									// Cancelled
									return;
								}
							}
							
							// Only the first character of the chosen status is passed to the
							// workflow.
							workflow.checkinBound(getShell(), record, paramFlag, itemStatus.charAt(0));
						}
					}
					
					IssueListSession.loadNewSession(chkinid, unitType);
					refresh();
				}
				
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Edit");
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					ArrayList<Integer> issueIds = new ArrayList<Integer>();
					for (int i = 0; i < selectedIssue.size(); i++) {
						issueIds.add((issueList.getIssues().get(selectedIssue.get(i))).getIssueid());
					}
					
					BindingWorkflow workflow = new BindingWorkflow();
					ArrayList<BindInProcessRecord> selectedRecs = workflow.getRelatedBindInProcess(issueIds);
					
					// One related record opens the single-record editor, several open the
					// multi-record editor, and none does nothing.
					if (selectedRecs.size() == 1) {						
						
						BindingContactInfoDialog dialog = new BindingContactInfoDialog(getShell());
						if (dialog.open(selectedRecs.get(0))) {
							IssueListSession.loadNewSession(chkinid, unitType);
							refresh();
						}
					} else if (selectedRecs.size() > 1) {
						
						EditMultiBindingDialog dialog = new EditMultiBindingDialog(getShell());						
						if (dialog.open(selectedRecs)) {
							IssueListSession.loadNewSession(chkinid, unitType);
							refresh();
						}
					}
				}
				
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Claim");
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					ArrayList<Integer> issueIds = new ArrayList<Integer>();
					for (int i = 0; i < selectedIssue.size(); i++) {
						issueIds.add((issueList.getIssues().get(selectedIssue.get(i))).getIssueid());
					}
					
					BindingWorkflow workflow = new BindingWorkflow();
					
					ClaimBindingDialog dialog = new ClaimBindingDialog(getShell(), SWT.APPLICATION_MODAL);
					ArrayList<BindInProcessRecord> selectedRecs = workflow.getRelatedBindInProcess(issueIds);
					
					// The session is reloaded and the view rebuilt after the dialog whatever it
					// returns, and once more when it returns true.
					if (dialog.open(selectedRecs)) {
						IssueListSession.loadNewSession(chkinid, unitType);
						refresh();
					}	
					
					// reloads the session
					IssueListSession.loadNewSession(chkinid, unitType);
					refresh();
				}
			
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Cancel");
			item.addSelectionListener(new SelectionAdapter() {
			
				// The bundle is loaded when the listener is created and reused on every selection.
				private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.bindery.message.MessageBindingResources", new Locale(Config.getLanguage(), Config.getCountry()));
				
				public void widgetSelected(SelectionEvent e) {
					
					ArrayList<Integer> issueIds = new ArrayList<Integer>();
					for (int i = 0; i < selectedIssue.size(); i++) {
						issueIds.add((issueList.getIssues().get(selectedIssue.get(i))).getIssueid());
					}
					
					BindingWorkflow workflow = new BindingWorkflow();
					ArrayList<BindInProcessRecord> selectedRecs = workflow.getRelatedBindInProcess(issueIds);
					
					ItemStatusSelectionDialog dialog = new ItemStatusSelectionDialog(getShell(), messages.getString("dlg.CancelBinding"));
					String returnStatus = dialog.open();
					if (returnStatus == null) {
						return;
					}
					
					char itemStatus = returnStatus.charAt(0);
					// An error is shown when cancelBinding reports a count different from the
					// number of related records; the view is reloaded in both cases.
					if (workflow.cancelBinding(selectedRecs, itemStatus) != selectedRecs.size()) {
						Messenger.error(getShell(), messages.getString("dlg.CancelBindingErrorTitle"),
								messages.getString("dlg.CancelBindingErrorMsg"));
					}
					
					IssueListSession.loadNewSession(chkinid, unitType);
					refresh();
					
				}
			});
			
		} else if (actionmode == 1) { // claim
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Claim"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					// Claims only copies in status 'l' that have an order id other than -1.
					ClaimWorkflow work = new ClaimWorkflow();
					ArrayList<IssueCopyRecord> copies = new ArrayList<IssueCopyRecord>();
					IssueCopyRecord copy;
					ArrayList<ClaimIssueRecord> claim = new ArrayList<ClaimIssueRecord>();
					
					for (int i = 0; i < selectedIssue.size(); i++) {
						for (int j = 0; j < issueList.getIssues().get(selectedIssue.get(i)).getIssuecopies().size(); j++) {
							copy = issueList.getIssues().get(selectedIssue.get(i)).getIssuecopies().get(j);
							if(copy.getStatus() == 'l' && copy.getOrderid() != -1) {
								copies.add(copy);
							}
						}
					}
					// Claim issue records are refreshed for the copies and then generated before
					// the send step.
					claim.addAll(work.refreshClaimByIssue(copies));
					work.generateClaimByIssue(claim);
					
					ArrayList<ClaimSendRecord> claimSend = new ArrayList<ClaimSendRecord>();
					ArrayList<ClaimVendorRecord> claimVendor = new ArrayList<ClaimVendorRecord>();
					// manageClaim fills the two lists passed in, which are used for sending and
					// for the per-vendor email or print step.
					work.manageClaim(chkinid, unitType, copies, claimSend, claimVendor);
					
					SendSelectionDialog select = new SendSelectionDialog(getShell());
					
					if(claimVendor.size() > 0){
						
						// A space from the send dialog means cancel; the method returns without
						// reloading the session.
						char flag = select.open();
						
						//Claim not send if user cance
						if (flag == ' '){
							return;
						}
						
						// Every send record is sent with the chosen flag; then 'e' opens one email
						// dialog per vendor record and 'p' prints one claim per vendor record.
						for (int i=0; i<claimSend.size(); i++){
							work.sendClaim(flag, claimSend.get(i));
						}
						// Do this once per vendor rec, flag = e
						if (flag == 'e'){
							for (int i=0; i<claimVendor.size(); i++){
								EmailClaimDialog email = new EmailClaimDialog(getShell());
								email.open(claimVendor.get(i));
							}
						}
						// Do this once per vendor rec, once vendor has been selected
						else if (flag == 'p'){
							for (int i=0; i<claimVendor.size(); i++){
								PrintClaim print = new PrintClaim();
								print.printClaim(getShell(), claimVendor.get(i));
							}
						}
					}
					
					// reloads the session
					IssueListSession.loadNewSession(chkinid, unitType);
					refresh();
				}
			
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Reclaim"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					ClaimWorkflow work = new ClaimWorkflow();
					ArrayList<IssueCopyRecord> copies = new ArrayList<IssueCopyRecord>();
					IssueCopyRecord copy;
					
					for (int i = 0; i < selectedIssue.size(); i++) {
						for (int j = 0; j < issueList.getIssues().get(selectedIssue.get(i)).getIssuecopies().size(); j++) {
							copy = issueList.getIssues().get(selectedIssue.get(i)).getIssuecopies().get(j);
							// Reclaims copies in status 'c' with an order id other than -1; no new
							// claim records are generated first.
							if(copy.getStatus() == 'c' && copy.getOrderid() != -1) {
								copies.add(copy);
							}
						}
					}
					
					ArrayList<ClaimSendRecord> claimSend = new ArrayList<ClaimSendRecord>();
					ArrayList<ClaimVendorRecord> claimVendor = new ArrayList<ClaimVendorRecord>();
					work.manageClaim(chkinid, unitType, copies, claimSend, claimVendor);
					
					SendSelectionDialog select = new SendSelectionDialog(getShell());
					if(claimVendor.size() > 0){
						char flag = select.open();
						
						if (flag == ' '){
							return;
						}
						for (int i=0; i<claimSend.size(); i++){
							work.sendClaim(flag, claimSend.get(i));
						}
						// Do this once per vendor rec, flag = e
						if (flag == 'e'){
							for (int i=0; i<claimVendor.size(); i++){
								EmailClaimDialog email = new EmailClaimDialog(getShell());
								email.open(claimVendor.get(i));
							}
						}
						// Do this once per vendor rec, once vendor has been selected
						else if (flag == 'p'){
							for (int i=0; i<claimVendor.size(); i++){
								PrintClaim print = new PrintClaim();
								print.printClaim(getShell(), claimVendor.get(i));
							}
						}						
					}
					
					// reloads the session
					IssueListSession.loadNewSession(chkinid, unitType);
					refresh();
				}
			
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Claim All"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					ClaimWorkflow work = new ClaimWorkflow();
					IssueCopyRecord copy;
					ArrayList<ClaimIssueRecord> claim = new ArrayList<ClaimIssueRecord>();
					ArrayList<IssueCopyRecord> claimCopy = new ArrayList<IssueCopyRecord>();
					ArrayList<IssueCopyRecord> reclaimCopy = new ArrayList<IssueCopyRecord>();
					
					// Scans every issue of the list, not just the selection: 'l' copies are
					// claimed and 'c' copies reclaimed.
					for (int i = 0; i < issueList.getIssues().size(); i++) {
						for (int j = 0; j < issueList.getIssues().get(i).getIssuecopies().size(); j++) {
							copy = issueList.getIssues().get(i).getIssuecopies().get(j);
							if(copy.getStatus() == 'l' && copy.getOrderid() != -1) {
								claimCopy.add(copy);
							}
							else if(copy.getStatus() == 'c' && copy.getOrderid() != -1) {
								reclaimCopy.add(copy);
							}
						}
					}
					
					claim.addAll(work.refreshClaimByIssue(claimCopy));
					work.generateClaimByIssue(claim);
					
					ArrayList<ClaimSendRecord> claimSend = new ArrayList<ClaimSendRecord>();
					ArrayList<ClaimVendorRecord> claimVendor = new ArrayList<ClaimVendorRecord>();
					// Reclaims and new claims are added to the same send and vendor lists,
					// reclaims first, so one send dialog covers both.
					work.manageClaim(chkinid, unitType, reclaimCopy, claimSend, claimVendor);
					work.manageClaim(chkinid, unitType, claimCopy, claimSend, claimVendor);
					
					SendSelectionDialog select = new SendSelectionDialog(getShell());
					if(claimVendor.size() > 0){
						char flag = select.open();
						
						if (flag == ' '){
							return;
						}
						for (int i=0; i<claimSend.size(); i++){
							work.sendClaim(flag, claimSend.get(i));
						}
						// Do this once per vendor rec, flag = e
						if (flag == 'e'){
							for (int i=0; i<claimVendor.size(); i++){
								EmailClaimDialog email = new EmailClaimDialog(getShell());
								email.open(claimVendor.get(i));
							}
						}
						// Do this once per vendor rec, once vendor has been selected
						else if (flag == 'p'){
							for (int i=0; i<claimVendor.size(); i++){
								PrintClaim print = new PrintClaim();
								print.printClaim(getShell(), claimVendor.get(i));
							}
						}						
					}
					
					// reloads the session
					IssueListSession.loadNewSession(chkinid, unitType);
					refresh();
				}
			
			});

			item = new MenuItem(menu, SWT.SEPARATOR);
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Vendor Reply"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					ArrayList<Integer> issues = new ArrayList<Integer>();
					for (int i = 0; i < selectedIssue.size(); i++) {
						issues.add((issueList.getIssues().get(selectedIssue.get(i))).getIssueid());
					}
					
					ClaimSelectionDialog dlg = new ClaimSelectionDialog(getShell());
					// Mode 1 is used for vendor replies and cancelling claims, mode 2 for suppress
					// and unsuppress, each with its own subject key.
					dlg.open(issues, 1, "Subject.VendorReply");
					
					IssueListSession.loadNewSession(chkinid, unitType);
					refresh();
				}
			
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Cancel Claim"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					ArrayList<Integer> issues = new ArrayList<Integer>();
					for (int i = 0; i < selectedIssue.size(); i++) {
						issues.add((issueList.getIssues().get(selectedIssue.get(i))).getIssueid());
					}
					
					ClaimSelectionDialog dlg = new ClaimSelectionDialog(getShell());
					dlg.open(issues, 1, "Subject.CancelClaim");
					
					IssueListSession.loadNewSession(chkinid, unitType);
					refresh();
				}
			
			});

			item = new MenuItem(menu, SWT.SEPARATOR);

			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Suppress"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					ArrayList<Integer> issues = new ArrayList<Integer>();
					for (int i = 0; i < selectedIssue.size(); i++) {
						issues.add((issueList.getIssues().get(selectedIssue.get(i))).getIssueid());
					}
					
					ClaimSelectionDialog dlg = new ClaimSelectionDialog(getShell());
					dlg.open(issues, 2, "Subject.Suppress");
					
					IssueListSession.loadNewSession(chkinid, unitType);
					refresh();
				}
			
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("Unsuppress");
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					ArrayList<Integer> issues = new ArrayList<Integer>();
					for (int i = 0; i < selectedIssue.size(); i++) {
						issues.add((issueList.getIssues().get(selectedIssue.get(i))).getIssueid());
					}
					
					ClaimSelectionDialog dlg = new ClaimSelectionDialog(getShell());
					dlg.open(issues, 2, "Subject.Unsuppress");
					
					IssueListSession.loadNewSession(chkinid, unitType);
					refresh();
				}
			
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("To Not Claim"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Every 'l' copy of the selected issues is set to 'p' and only its STATUS
					// column is written to the database; the session is then reloaded.
					DbParam db = DbConfig.getInstance();
					ArrayList<IssueCopyRecord> copies = new ArrayList<IssueCopyRecord>();
					for (int i = 0; i < selectedIssue.size(); i++) {
						for (int j = 0; j < issueList.getIssues().get(selectedIssue.get(i)).getIssuecopies().size(); j++) {
							IssueCopyRecord copy = 
								issueList.getIssues().get(selectedIssue.get(i)).getIssuecopies().get(j);
							if(copy.getStatus() == 'l'){
								copies.add((issueList.getIssues().get(selectedIssue.get(i)).
										getIssuecopies().get(j)));}
						}
					}
					for(int i=0; i< copies.size(); i++){
						copies.get(i).setStatus('p');
						ModelDbConnector.updateISSUECOPY(copies.get(i), "STATUS", db);
					}
					IssueListSession.loadNewSession(chkinid, unitType);
					refresh();
					refresh();
				}
			
			});
			
			item = new MenuItem(menu, SWT.PUSH);
			item.setText("To Late"); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The reverse of To Not Claim: every 'p' copy of the selected issues goes back
					// to 'l' in the database.
					DbParam db = DbConfig.getInstance();
					ArrayList<IssueCopyRecord> copies = new ArrayList<IssueCopyRecord>();
					for (int i = 0; i < selectedIssue.size(); i++) {
						for (int j = 0; j < issueList.getIssues().get(selectedIssue.get(i)).getIssuecopies().size(); j++) {
							IssueCopyRecord copy = 
								issueList.getIssues().get(selectedIssue.get(i)).getIssuecopies().get(j);
							if(copy.getStatus() == 'p'){
								copies.add((issueList.getIssues().get(selectedIssue.get(i)).
										getIssuecopies().get(j)));}
						}
					}
					for(int i=0; i< copies.size(); i++){
						copies.get(i).setStatus('l');
						ModelDbConnector.updateISSUECOPY(copies.get(i), "STATUS", db);
					}
					IssueListSession.loadNewSession(chkinid, unitType);
					refresh();
					refresh();
				}
			
			});
		}
		
		return menu;
	}
	
	/**
	 * Updates the pop-up menu based on selected elements.
	 * This menu is updated after a right click
	 */
	private void updateMenu(Control control) {
	
		// The menu of the control that was right-clicked; each copy control has its own menu.
		Menu menu = control.getMenu();
		//make set
		ArrayList<String> contain_status = new ArrayList<String>();
		IssueRecord issue;
		IssueCopyRecord issueCopy;
		String status;
		
		// Collects the distinct copy statuses across all selected issues as one-character strings.
		for(int i=0; i<selectedIssue.size(); i++){
			issue = issueList.getIssues().get(selectedIssue.get(i));
			for(int j=0; j<issue.getIssuecopies().size(); j++){
				issueCopy = issue.getIssuecopies().get(j);
				status = String.valueOf(issueCopy.getStatus());
				if(contain_status.indexOf(status) == -1)
					contain_status.add(status);
			}
		}
		
		// Every item is disabled first, and each status present then enables its items, so the
		// result is the union over the statuses in the selection.
		for(int i=0; i<menu.getItemCount(); i++){
			menu.getItem(i).setEnabled(false);
		}
		
		if (actionmode == 0) {
			
			// Insert issue needs a single selection, and Retire issue is enabled only when the
			// selection includes the first issue.
			if(contain_status.indexOf(String.valueOf('a')) != -1){
				menu.getItem(MENU_CANCEL_CHECKIN).setEnabled(true);
				menu.getItem(MENU_EDIT_ISSUE).setEnabled(true);
				menu.getItem(MENU_INSERT_ISSUE).setEnabled(true && selectedIssue.size() == 1);
				menu.getItem(MENU_DELETE_ISSUE).setEnabled(true);
				menu.getItem(MENU_INSERT_ISSUE_COPY).setEnabled(true);
				if(selectedIssue.indexOf(Integer.valueOf(0)) != -1)
					menu.getItem(MENU_RETIRE_ISSUE).setEnabled(true);
				menu.getItem(MENU_PRINT_HANDLINGSLIP).setEnabled(true);
				menu.getItem(MENU_PRINT_SHELFMARK).setEnabled(true);
			}
			if(contain_status.indexOf(String.valueOf('b')) != -1){
				menu.getItem(MENU_EDIT_ISSUE).setEnabled(true);
				menu.getItem(MENU_DELETE_ISSUE).setEnabled(true);
				menu.getItem(MENU_INSERT_ISSUE_COPY).setEnabled(true);
				if(selectedIssue.indexOf(Integer.valueOf(0)) != -1)
					menu.getItem(MENU_RETIRE_ISSUE).setEnabled(true);
			}
			if(contain_status.indexOf(String.valueOf('c')) != -1){
				menu.getItem(MENU_CHECKIN).setEnabled(true);
				menu.getItem(MENU_EDIT_ISSUE).setEnabled(true);
				menu.getItem(MENU_INSERT_ISSUE).setEnabled(true && selectedIssue.size() == 1);
				menu.getItem(MENU_DELETE_ISSUE).setEnabled(true);
				menu.getItem(MENU_INSERT_ISSUE_COPY).setEnabled(true);
				menu.getItem(MENU_DELETE_ISSUE_COPY).setEnabled(true);
			}
			if(contain_status.indexOf(String.valueOf('e')) != -1){
				menu.getItem(MENU_CHECKIN).setEnabled(true);
				menu.getItem(MENU_EDIT_ISSUE).setEnabled(true);
				menu.getItem(MENU_INSERT_ISSUE).setEnabled(true && selectedIssue.size() == 1);
				menu.getItem(MENU_DELETE_ISSUE).setEnabled(true);
				menu.getItem(MENU_INSERT_ISSUE_COPY).setEnabled(true);
				menu.getItem(MENU_DELETE_ISSUE_COPY).setEnabled(true);
			}
			if(contain_status.indexOf(String.valueOf('l')) != -1){
				menu.getItem(MENU_CHECKIN).setEnabled(true);
				menu.getItem(MENU_EDIT_ISSUE).setEnabled(true);
				menu.getItem(MENU_INSERT_ISSUE).setEnabled(true && selectedIssue.size() == 1);
				menu.getItem(MENU_DELETE_ISSUE).setEnabled(true);
				menu.getItem(MENU_INSERT_ISSUE_COPY).setEnabled(true);
				menu.getItem(MENU_DELETE_ISSUE_COPY).setEnabled(true);
			}
			if(contain_status.indexOf(String.valueOf('p')) != -1){
				menu.getItem(MENU_CHECKIN).setEnabled(true);
				menu.getItem(MENU_EDIT_ISSUE).setEnabled(true);
				menu.getItem(MENU_INSERT_ISSUE).setEnabled(true && selectedIssue.size() == 1);
				menu.getItem(MENU_DELETE_ISSUE).setEnabled(true);
				menu.getItem(MENU_INSERT_ISSUE_COPY).setEnabled(true);
				menu.getItem(MENU_DELETE_ISSUE_COPY).setEnabled(true);
			}
			if(contain_status.indexOf(String.valueOf('s')) != -1){
				menu.getItem(MENU_EDIT_ISSUE).setEnabled(true);
				menu.getItem(MENU_INSERT_ISSUE_COPY).setEnabled(true);
			}
			
			// Permission checks run last, so a missing permission turns an item off even when a
			// status enabled it.
			if(!LmSession.hasPermission(504)){
				menu.getItem(MENU_CHECKIN).setEnabled(false);
			}
			if(!LmSession.hasPermission(505)){
				menu.getItem(MENU_CANCEL_CHECKIN).setEnabled(false);
			}
			if(!LmSession.hasPermission(507)){
				menu.getItem(MENU_RETIRE_ISSUE).setEnabled(false);
			}
			if(!LmSession.hasPermission(508)){
				menu.getItem(MENU_EDIT_ISSUE).setEnabled(false);
			}
			if(!LmSession.hasPermission(509)){
				menu.getItem(MENU_INSERT_ISSUE).setEnabled(false);
				menu.getItem(MENU_DELETE_ISSUE).setEnabled(false);
			}
			if(!LmSession.hasPermission(510)){
				menu.getItem(MENU_INSERT_ISSUE_COPY).setEnabled(false);
				menu.getItem(MENU_DELETE_ISSUE_COPY).setEnabled(false);
			}
		} else if (actionmode == 2) {
			// Bind needs an arrived copy; the other binding actions need a copy in status 's'.
			if(contain_status.indexOf(String.valueOf('a')) != -1){
				menu.getItem(MENU_BIND_BIND).setEnabled(true);
			}
			if(contain_status.indexOf(String.valueOf('s')) != -1){
				menu.getItem(MENU_BIND_EDIT).setEnabled(true);
				menu.getItem(MENU_BIND_CLAIM).setEnabled(true);
				menu.getItem(MENU_BIND_CANCEL).setEnabled(true);
				menu.getItem(MENU_BIND_CHECKIN).setEnabled(true);
			}
		} else if (actionmode == 1) {
			// Claim All is enabled by an 'l' or 'c' copy in the selection, though it acts on every
			// issue of the list.
			if(contain_status.indexOf(String.valueOf('l')) != -1){
				menu.getItem(MENU_CLAIM_CLAIM).setEnabled(true);
				menu.getItem(MENU_CLAIM_ALL).setEnabled(true);
				menu.getItem(MENU_CLAIM_NOCLAIM).setEnabled(true);
			}
			if(contain_status.indexOf(String.valueOf('p')) != -1){
				menu.getItem(MENU_CLAIM_LATE).setEnabled(true);
			}
			if(contain_status.indexOf(String.valueOf('c')) != -1){
				menu.getItem(MENU_CLAIM_RECLAIM).setEnabled(true);
				menu.getItem(MENU_CLAIM_ALL).setEnabled(true);
				menu.getItem(MENU_CLAIM_CANCEL).setEnabled(true);
				menu.getItem(MENU_CLAIM_VENDOR_REPLY).setEnabled(true);
				menu.getItem(MENU_CLAIM_SUPPRESS).setEnabled(true);
				menu.getItem(MENU_CLAIM_UNSUPPRESS).setEnabled(true);
			}
			
			if(!LmSession.hasPermission(512)){
				menu.getItem(MENU_CLAIM_CLAIM).setEnabled(false);
			}
			if(!LmSession.hasPermission(513)){
				menu.getItem(MENU_CLAIM_RECLAIM).setEnabled(false);
				menu.getItem(MENU_CLAIM_ALL).setEnabled(false);
				menu.getItem(MENU_CLAIM_CANCEL).setEnabled(false);
			}
		}
	}

	
	
	/**
	 * Refresh the component
	 */
	public void refresh() {
		
		// Rereads the record from the session without reloading it; callers that changed stored
		// data call loadNewSession first.
		issueList = IssueListSession.getIssueListRecord();
		loadShelfInfo();
		loadBoundMap();
		
		// Update the enabled state of the current action composite
		if (actionmode == 0) {
			// The action panel for the current mode recalculates which of its controls are
			// enabled.
			issueListView.getCheckinActionComposite().setElementEnabled();
		} else if (actionmode == 2) {
			issueListView.getBindingActionComposite().setElementEnabled();
		} else if (actionmode == 1) {
			issueListView.getClaimActionComposite().setElementEnabled();
		}
		
		// Disposing the container removes every separator, issue composite and copy control; the
		// selection state is reset because the old positions no longer refer to live controls.
		issues_container.dispose();
		shiftHold = false;
		ctrlHold = false;
		selectedCopy = -1;
		lastSelectedIssue = -1;
		
		issueGroups.clear();
		selectedIssue.clear();
		
		lines.clear();
		
		createcontent();
		
		// layout(true) lays out the new container right away.
		layout(true);
	}
	
	/**
	 * Loads the bound issue record hashmap. This is for
	 * convenient access. It is called in the refresh method.
	 */
	private void loadBoundMap() {
		
		// Rebuilt from scratch; if two bound issues share an id, the later one wins.
		boundIssueMap.clear();
		for (int i = 0; i < issueList.getBoundIssues().size(); i++) {
			boundIssueMap.put(issueList.getBoundIssues().get(i).getBndIssueId(), issueList.getBoundIssues().get(i));
		}
	}
	
	/**
	 * Loads the shelf mark information the HashMap. It is called
	 * on initialisation and on the refresh method. The shelf name
	 * is taken from the permanent shelf of each order attached to
	 * the given checkin record.
	 */
	private void loadShelfInfo() {
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String name_col = "";
		// Staff language 't' reads the TH_NAME column, any other language EN_NAME.
		if(LmSession.getCurrentStaff().getLanguage() == 't'){
			name_col = "TH_NAME";
		}else{
			name_col = "EN_NAME";
		}

		// Retrieves the orders that are related to the given checkin record
		String sql = "select co.ORDERID, sh." + name_col + " as NAME from " + Config.getSchema() + ".CHECKINORDER co " +
					"join " + Config.getSchema() + ".SHELF sh on co.PERM_SHELF = sh.SHELFID " +
					"where CHKINID = " + chkinid;

		// The map is cleared before the query, so a failed query leaves it empty and copies are
		// shown without shelves; orders without a matching shelf row are absent as well.
		shelfMap.clear();
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				shelfMap.put(rs.getInt("ORDERID"), rs.getString("NAME"));
			}
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("Error while getting shelf info", e);
		} finally {
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Change the view mode
	 * 
	 * @param selectedViewMode, the selected view mode
	 */
	public void changeViewMode(Object selectedViewMode) {
	
		int viewmode;
		
		// A null value or one that is not an Integer falls back to grid view (0); the cast failure
		// is logged.
		try {
			if (selectedViewMode != null) {
				viewmode = (Integer) selectedViewMode;
			} else {
				viewmode = 0;
			}
		} catch (ClassCastException e) {
			viewmode = 0;
			Logger.getLogger(getClass()).warn("Incorrect class cast for Issue view mode", e);
		}

		// The view is rebuilt only when the mode really changes.
		if (issueOperator.getViewmode() != viewmode) {

			issueOperator.setViewmode(viewmode);
			refresh();
		}
	}
	
	/**
	 * Change the unit type
	 * 
	 * @param unitType
	 */
	public void changeUnitType(char unitType) {
		
		// A new unit type reloads the session for that type before rebuilding; the same type does
		// nothing.
		if (this.unitType != unitType) {
			
			this.unitType = unitType;
			IssueListSession.loadNewSession(chkinid, unitType);
			refresh();
		}
	}
	
	/**
	 * Change the action
	 * 
	 * @param action
	 */
	public void changeAction(int action) {
		
		// refresh rebuilds every copy control, so the new menus are built for the new mode.
		if (actionmode != action) {
			
			actionmode = action;
			refresh();
		}
	}
	
	/**
	 * Returns the unit type of the in focused Issue Manager
	 * 
	 * @return the unit type
	 */
	public char getUnitType() {
		
		return this.unitType;
	}
	
	/**
	 * Gets a list of selected issue records
	 * 
	 * @return An ArrayList contains selected issue records
	 */
	public ArrayList<IssueRecord> getSelectedIssueRecords() {
		
		ArrayList<IssueRecord> selectedIssueRecords = new ArrayList<IssueRecord>();

		// Returns null, not an empty list, when nothing is selected; otherwise the records come in
		// selection order.
		if (selectedIssue.size() == 0) {
			return null;
		}
		
		for (int i = 0; i < selectedIssue.size(); i++) {
			selectedIssueRecords.add(issueList.getIssues().get(selectedIssue.get(i)));
		}
		
		return selectedIssueRecords;
	}

	/**
	 * True when at least one issue is selected.
	 */
	public boolean hasSelectedIssue() {
		if (selectedIssue.size() > 0){
			return true;
		}
		return false;
	}

	private Date getDate(String date){
		// Parses a four-digit year, month and day separated by hyphens. SimpleDateFormat is
		// lenient by default, so out-of-range fields roll over, and text that cannot be parsed
		// prints the stack trace and returns null to the check-in calls.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date sDate = null;
		try {
			sDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sDate;
	}
}
