/*
 * Shows, in a virtual SWT tree, the circulation transactions and holds tied to one record: ongoing
 * and pending loans, holds split into pickup, alive and expired, and optionally completed ones.
 * The roots sit in the input list, which TreeManager reads when the tree asks for rows. Callers
 * must call changeRecordType before load, because load builds its SQL filters from the fields that
 * method sets. load clears the groups, runs up to three queries to rebuild them, and relabels the
 * roots with counts; refresh then makes the tree redraw. For the login "admin", a context menu on
 * a transaction row moves that transaction between the current and the OLD tables.
 */
package com.lm.circulation.info.ui;

import com.lm.circulation.common.code.CodeCirctran;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITreeFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.TreeManager;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.RecordType;
import com.lm.common.misc.model.StringTreeItem;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Shows the circulation transactions and holds related to a record in a tree.
 */
public class CircItemDetailComposite extends Composite {
	/**
	 * Virtual tree: rows are created only when shown, and their data comes from the input list
	 * through TreeManager.
	 */
	Tree tree;
	/**
	 * Label prefixes for the root rows; updateCount appends the child count. completeString is
	 * also the regex prefix that the menu uses to find the completed group, so editing its text
	 * changes which rows get the revive menu.
	 */
	private final String ongoingString = "On going : ";;
	private final String pendingString = "Pending : ";
	private final String reserveString = "Hold : ";
	private final String pickupString = "Pickup : ";
	private final String expireString = "Expire hold : ";
	private final String aliveString = "Alive hold : ";
	private final String completeString = "Complete : ";
	/**
	 * Group nodes whose child lists load and clear rebuild. oldItem stays null unless the old-item
	 * option is on, and every use checks for that.
	 */
	private StringTreeItem ongoingItem;
	private StringTreeItem pendingItem;
	private StringTreeItem reserveItem;
	private StringTreeItem pickupItem;
	private StringTreeItem aliveItem;
	private StringTreeItem expireItem;
	private StringTreeItem oldItem;
	/**
	 * Must equal the number of TreeColumns the constructor creates, because each StringTreeItem
	 * keeps one value per column.
	 */
	private final int columnCount = 5;
	/**
	 * Top-level nodes in display order. TreeManager holds this same list, so later changes to it
	 * or to its children show after refresh.
	 */
	private ArrayList<ITreeFiller> input;
	/**
	 * Name of the SQL result column shown in column 1; it must match an alias in the load queries,
	 * which produce PATRON and TITLE.
	 */
	private String identityColumn;
	private TreeColumn tcIdentity;
	/**
	 * Column compared with the id in load, built as the record type's prefix plus "ID"; null until
	 * changeRecordType runs.
	 */
	private String conditionId;
	/**
	 * Table alias in the transaction queries that carries conditionId: CT for the transaction
	 * table or IT for the item join.
	 */
	private String conditionOnTransactionTableAlias;
	/**
	 * Alias the hold query filters on: RQ for the request queue or RE for the reserved entry.
	 */
	private String specTableForReserve;
	/**
	 * Create the composite.
	 * @param parent
	 */
	public CircItemDetailComposite(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		
		input = new ArrayList<ITreeFiller>();
		
		// SWT.VIRTUAL makes the tree ask for each row's content on demand instead of holding all
		// items up front.
		tree = new Tree(this, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		FormData fd_circTranTree = new FormData();
		fd_circTranTree.bottom = new FormAttachment(100, -5);
		fd_circTranTree.right = new FormAttachment(100, -5);
		fd_circTranTree.top = new FormAttachment(0,5);
		fd_circTranTree.left = new FormAttachment(0,5);
		tree.setLayoutData(fd_circTranTree);
		
		// Column order fixes the value index of every row: 0 type or sequence, 1 identity, 2 date,
		// 3 staff, 4 branch.
		TreeColumn tcType = new TreeColumn(tree, SWT.NONE);
		tcType.setWidth(250);
		tcType.setText("Type");
		
		tcIdentity = new TreeColumn(tree, SWT.NONE);
		tcIdentity.setWidth(250);
		// Defaults to showing the patron until changeRecordType picks a column for the actual
		// record type.
		tcIdentity.setText(RecordType.getDescription('p'));		
		this.identityColumn = "PATRON";
		
		TreeColumn tcDateTime = new TreeColumn(tree, SWT.NONE);
		tcDateTime.setWidth(200);
		tcDateTime.setText("Date/Time");
		
		TreeColumn tcStaff = new TreeColumn(tree, SWT.NONE);
		tcStaff.setWidth(200);
		tcStaff.setText("Staff");
		
		TreeColumn tcBranch = new TreeColumn(tree, SWT.NONE);
		tcBranch.setWidth(200);
		tcBranch.setText("Operation Client");
		
		TreeManager trm = new TreeManager(tree);
		trm.setInputArray(input);
		trm.addListener(SWT.NONE);
		
		// The three top roots have no parent. The pickup, alive and expired groups get reserveItem
		// as parent in their constructor and are also added to its child list, so they show as its
		// sub-rows.
		ongoingItem     = new StringTreeItem(null, columnCount);
		pendingItem     = new StringTreeItem(null, columnCount);
		reserveItem     = new StringTreeItem(null, columnCount);
		pickupItem      = new StringTreeItem(reserveItem, columnCount);
		aliveItem       = new StringTreeItem(reserveItem, columnCount);
		expireItem      = new StringTreeItem(reserveItem, columnCount);
		reserveItem.addChildItem(pickupItem);
		reserveItem.addChildItem(aliveItem);
		reserveItem.addChildItem(expireItem);
		input.add(ongoingItem);
		input.add(pendingItem);
		input.add(reserveItem);
		// The completed group is built, and its query run, only when the old-item option is on.
		if(Config.getOptionCirc().isIncludeOldItemInfomation()){
			oldItem = new StringTreeItem(null, columnCount);
			input.add(oldItem);
		}
		
		// admin-only context menu for moving transactions between the current and old tables
		tree.addListener(SWT.MenuDetect, new Listener() {			
			@Override
			public void handleEvent(Event event) {
				// The menu appears only for the login "admin" and only when exactly one row is
				// selected.
				if(LmSession.getCurrentStaff().getLogin().equals("admin")){
					TreeItem[] items = tree.getSelection();
					if(items.length != 1) return;
					TreeItem tItem = items[0];
					TreeItem parent = tItem.getParentItem();
					final int circid;
					if(tItem == null || parent == null) return;					
					// The parent label is "Complete : " plus digits, the completed group, and the
					// child text must look like "Complete [42]". Debug mode must also be on. For
					// "Complete [42]" the brackets sit at 9 and 12, so substring(10,12) gives
					// circid 42.
					if(parent.getText(0).matches(completeString+"\\d+")){
						String text = tItem.getText(0);
						if(text.matches("Complete \\[\\d+\\]")
								&& LmSession.getCurrentStaff().getLogin().equals("admin")
								&& Config.isDebug()){
							circid = Integer.parseInt(
									text.substring(text.indexOf('[')+1, text.indexOf(']')));
							Menu menu = newPopupMenu();
							MenuItem item = new MenuItem(menu, SWT.PUSH);
							item.setText("Revive Circtran & Circdetail");										
							item.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
									if(reviveCirctran(circid))
										Messenger.info(getShell(), "Revive c"+circid+" completed.");
								};
							});
							item = new MenuItem(menu, SWT.PUSH);
							item.setText("Revive above include Fine & Paid");
							item.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
									System.out.println("Hi2");
								};
							});
							item = new MenuItem(menu, SWT.PUSH);
							item.setText("Revive aboves include override");
							item.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
									System.out.println("Hi3");
								};
							});
							menu.setLocation(event.x, event.y);
							menu.setVisible(true);
						}
					}else if(parent.getText(0).indexOf("On going") == 0){
						String text = tItem.getText(0);
						circid = Integer.parseInt(
								text.substring(text.indexOf('[')+1, text.indexOf(']')));
						Menu menu = newPopupMenu();
						MenuItem item = new MenuItem(menu, SWT.PUSH);
						item.setText("Move to old Circtran & Circdetail");										
						item.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
								// false means the item status is left as it is; only the
								// transaction rows move.
								if(completeCirctran(circid, false))
									Messenger.info(getShell(), "Complete c"+circid+" completed.");
								};
						});
						menu.setLocation(event.x, event.y);
						menu.setVisible(true);						
					}					
				}
			}			
			// The last menu shown; newPopupMenu disposes it first, so at most one popup from this
			// listener exists.
			private Menu popupMenu;
			// Disposes the previously shown popup menu and creates a new one.
			private Menu newPopupMenu(){
				if(popupMenu != null && !popupMenu.isDisposed())
					popupMenu.dispose();
				popupMenu = new Menu(tree.getShell(), SWT.POP_UP);
				return popupMenu;
			}
			// Copies a completed transaction back. It reads the OLDCIRCTRAN row and OLDCIRCDETAIL
			// rows and, if both exist, sets the item status to 'o' unless it is already 'o' or
			// 's'. It then inserts the row with status 'o' plus its details into the current
			// tables, deletes the old rows and commits. A failed update or insert rolls back and
			// returns false. If no row or no details are found, nothing is written and it still
			// returns true.
			final boolean reviveCirctran(int circid){
				DbParam db = DbConfig.getInstance();
				ResultSet rs = null;
				try {
					rs = db.retrieveResultSet("SELECT * FROM "+Config.getSchema()+".OLDCIRCTRAN WHERE CIRCID = "+circid);
					CircTranRecord circtran = null;
					List list = ModelInitializer.setModel(rs, CircTranRecord.class);
					if(list != null && list.size()>0) circtran = (CircTranRecord)list.get(0);
					// Releases the first result set before rs is reused; the finally block
					// releases only the last one.
					db.releaseStatement(rs);
					
					rs = db.retrieveResultSet("SELECT * FROM "+Config.getSchema()+".OLDCIRCDETAIL WHERE CIRCID = "+circid);
					list = ModelInitializer.setModel(rs, CircDetailRecord.class);
					ArrayList<CircDetailRecord> details = new ArrayList<CircDetailRecord>();
					if(list != null)
						for(int i=0;i<list.size();++i)
							details.add((CircDetailRecord)list.get(i));
					
					if(circtran != null && details.size()>0){
						ItemTitleRecord item = ModelDbConnector.retrieveItem(circtran.getItemid());
						if(item.getItem_status()!= 'o'
								&& item.getItem_status() != 's')
							item.setItem_status('o');
						if(!ModelDbConnector.updateITEM(item, "ITEM_STATUS", db)){
							db.rollback();
							return false;
						}
						circtran.setStatus('o');
						// Only the listed columns are written.
						if(!ModelDbConnector.insertCIRCTRAN(circtran, "CIRCID,ITEMID,PTNID,RULEID,DUE,STATUS", db)){
							db.rollback();
							return false;
						}
						for(int i=0;i<list.size();++i){
							if(!ModelDbConnector.insertCIRCDETAIL(details.get(i), "CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID", db)){
								db.rollback();
								return false;
							}
						}
						/*
						 * delete old
						 */
						db.updateRecord("DELETE FROM  "+Config.getSchema()+".OLDCIRCDETAIL WHERE CIRCID = "+circid);
						db.updateRecord("DELETE FROM  "+Config.getSchema()+".OLDCIRCTRAN WHERE CIRCID = "+circid);
						db.commit();
					}
				} catch (SQLException e) {
					Logger.getLogger(this.getClass()).error("An error occur.", e);
					return false;
				}finally{
					db.releaseStatement(rs);
				}
				return true;
			}
			// Reverse of reviveCirctran. It reads CIRCTRAN and CIRCDETAIL for the circid, writes
			// them to the old tables with status 'c', deletes the current rows and commits. It
			// returns false after a rollback or SQLException, and true otherwise, including when
			// nothing was found.
			final boolean completeCirctran(int circid, boolean itemAvailable){
				DbParam db = DbConfig.getInstance();
				ResultSet rs = null;
				try {
					rs = db.retrieveResultSet("SELECT * FROM "+Config.getSchema()+".CIRCTRAN WHERE CIRCID = "+circid);
					CircTranRecord circtran = null;
					List list = ModelInitializer.setModel(rs, CircTranRecord.class);
					if(list != null && list.size()>0) circtran = (CircTranRecord)list.get(0);
					db.releaseStatement(rs);
					
					rs = db.retrieveResultSet("SELECT * FROM "+Config.getSchema()+".CIRCDETAIL WHERE CIRCID = "+circid);
					list = ModelInitializer.setModel(rs, CircDetailRecord.class);
					ArrayList<CircDetailRecord> details = new ArrayList<CircDetailRecord>();
					if(list != null)
						for(int i=0;i<list.size();++i)
							details.add((CircDetailRecord)list.get(i));
					
					if(circtran != null && details.size()>0){
						boolean complete = true;
						// With itemAvailable the item status is updated first, and complete is
						// false only while that runs. A failed update returns before anything
						// moves.
						if(itemAvailable){
							complete = false;
							ItemTitleRecord item = ModelDbConnector.retrieveItem(circtran.getItemid());
							if(item.getItem_status()!= 'o'
									&& item.getItem_status() != 's')
								item.setItem_status('o');
							if(!ModelDbConnector.updateITEM(item, "ITEM_STATUS", db)){
								db.rollback();
								return false;
							}
							complete = true;
						}
						if(complete){
							circtran.setStatus('c');
							if(!ModelDbConnector.insertOLDCIRCTRAN(circtran, "CIRCID,ITEMID,PTNID,RULEID,DUE,STATUS", db)){
								db.rollback();
								return false;
							}
							for(int i=0;i<list.size();++i){
								if(!ModelDbConnector.insertOLDCIRCDETAIL(details.get(i), "CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID", db)){
									db.rollback();
									return false;
								}
							}
							/*
							 * delete old
							 */
							db.updateRecord("DELETE FROM "+Config.getSchema()+".CIRCDETAIL WHERE CIRCID = "+circid);
							db.updateRecord("DELETE FROM "+Config.getSchema()+".CIRCTRAN WHERE CIRCID = "+circid);
							db.commit();
						}
					}
				} catch (SQLException e) {
					Logger.getLogger(this.getClass()).error("An error occur.", e);
					return false;
				}finally{
					db.releaseStatement(rs);
				}
				return true;
			}
		});
		
		clear();
		updateCount();
	}
	
	@Override
	public void dispose() {
		super.dispose();
	};
	
	@Override
	protected void checkSubclass() {
		
	}
	
	/**
	 * 
	 * @param recordType
	 * @see RecordType
	 */
	public void changeRecordType(char recordType){
		if(recordType=='i'){			
			tcIdentity.setText("Patron");
			identityColumn = "PATRON";//for query string
		}else{
			if(recordType=='p'){
				tcIdentity.setText("Title");
				identityColumn = "TITLE";//for query string
			}else{
				tcIdentity.setText(RecordType.getDescription(recordType));
				identityColumn = "PATRON";//for query string
			}	
		}
		conditionId = RecordType.getPrefixId(recordType)+"ID";
		if(recordType=='p'){
			specTableForReserve = "RQ";
			conditionOnTransactionTableAlias = "CT";
		}else{
			specTableForReserve = "RE";
			if(recordType=='b'){
				conditionOnTransactionTableAlias = "IT";
			}else{
				conditionOnTransactionTableAlias = "CT";
			}
		}
	}
	/**
	 * @param id id of the record of the current record type
	 */
	public void load(int id){
		// Clearing first stops a second load from adding to the previous rows.
		clear();
		/*
		 * Combine query of pending and onGoing
		 */
		HashMap<Integer, StringTreeItem> map = new HashMap<Integer, StringTreeItem>();
		// Written against the OLD tables; the current-table query below is derived by removing
		// every "OLD", e.g. OLDCIRCTRAN becomes CIRCTRAN, so any other "OLD" text added here would
		// be stripped too.
		String queryOld=
		"SELECT CT.CIRCID,CT.STATUS,CD.CIRC_TYPE " +
		",PT.FNAME || ' ' || PT.LNAME || '[' || RTRIM(CHAR(PT.PTNID)) || ']' AS PATRON " +
		",CD.DATE AS OPDATE,CT.DUE AS DUEDATE " +
		",CASE WHEN CD.STAFFID = -1"
		+ " THEN 'Online' ELSE CASE WHEN CD.STAFFID = -2 THEN 'System' ELSE ST.FNAME || ' ' || ST.LNAME || '[' || RTRIM(CHAR(ST.STAFFID)) || ']' END END AS STAFF " +
		", BB.TITLE AS TITLE, CD.BRANCHID " +
		"FROM "+Config.getSchema()+".OLDCIRCTRAN CT JOIN "+Config.getSchema()+".OLDCIRCDETAIL CD ON CT.CIRCID = CD.CIRCID " +
		"LEFT JOIN "+Config.getSchema()+".PATRON PT ON CT.PTNID = PT.PTNID " +
		"LEFT JOIN "+Config.getSchema()+".ITEM IT ON CT.ITEMID = IT.ITEMID " +
		"LEFT JOIN "+Config.getSchema()+".BIBBASE BB ON IT.BIBID = BB.BIBID " +
		"LEFT JOIN "+Config.getSchema()+".STAFF ST ON CD.STAFFID = ST.STAFFID\t";
		// Current transactions with status 'p' or 'o' only, so the branch below sends 'o' to
		// ongoing and every other row to pending.
		String where="WHERE "+conditionOnTransactionTableAlias+"."+conditionId+" = "+id+" AND (CT.STATUS = 'p' OR CT.STATUS = 'o') ";
		String orderby=" ORDER BY CT.CIRCID ASC, CD.DATE ASC";
		String queryString = queryOld.replaceAll("OLD", "");
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		try {			
			rs = db.retrieveResultSet(queryString+where+orderby);			
			System.out.println(queryString+where+orderby);
			while(rs.next()){
				
				Integer circid = rs.getInt("CIRCID");
				char status = rs.getString("STATUS").charAt(0);
				char circType = rs.getString("CIRC_TYPE").charAt(0);
				StringTreeItem rootItem;
				if(!map.containsKey(circid)){
					
					if(status == 'o'){
						rootItem = ongoingItem;
					}else{
						rootItem = pendingItem;
					}		
					
					StringTreeItem mainItem = new StringTreeItem(rootItem, columnCount);
					// The " [circid]" suffix is the format the context menu parses to find the
					// circid.
					mainItem.setValue(0, CodeCirctran.getStatusDescription(status)+" ["+circid+"]");
					mainItem.setValue(1, rs.getString(identityColumn));
					// The transaction row shows its due date in the date column; its detail rows
					// show the operation date.
					mainItem.setValue(2, "DUE "+DateOperator.toDateTimeLocaleString(rs.getTimestamp("DUEDATE")));
					
					map.put(circid, mainItem);
					rootItem.addChildItem(mainItem);
				}
				StringTreeItem mainItem = map.get(circid);
				StringTreeItem childItem = new StringTreeItem(mainItem, columnCount);
				String typeDescription = CodeCirctran.getCircTypeDescription(circType);	
				// Number = existing children plus one, giving a 1-based sequence in date order,
				// e.g. the third detail is "3 - " plus its type description.
				childItem.setValue(0, mainItem.getChildrenItems().size()+1+" - "+typeDescription );
				childItem.setValue(2, DateOperator.toDateTimeLocaleString(rs.getTimestamp("OPDATE")));
				childItem.setValue(3, rs.getString("STAFF"));				
				
				String branch = rs.getString("BRANCHID");
				// A known branch id gets its English name appended; an id with no row is shown
				// alone.
				BranchRow branchRow = BranchAndLocation.getBranchSet().getRow(branch);
				if(branchRow != null){
					branch = branch+" - "+branchRow.getEn_Name(); 
				}				
				childItem.setValue(4, branch);	
				
				childItem.setBackground(Config.getTheme().getBgRowPlain());
				
				mainItem.addChildItem(childItem);
				
			}
			db.releaseStatement(rs);
			
			// Holds come from RESERVEQ and RESERVEDENTRY; the title comes through the reserved
			// entry's item, not the transaction's item.
			queryString = "SELECT CT.CIRCID,CT.STATUS,CD.CIRC_TYPE " +
			",PT.FNAME || ' ' || PT.LNAME || '[' || RTRIM(CHAR(PT.PTNID)) || ']' AS PATRON " +
			",CD.DATE AS OPDATE" +
			",RQ.NOT_WANT_AFTER AS NOT_WANT_AFTER " +
			",RQ.LAST_PICKUP AS LAST_PICKUP " +
			",ST.FNAME || ' ' || ST.LNAME || '[' || RTRIM(CHAR(ST.STAFFID)) || ']' AS STAFF " +
			",BB.TITLE AS TITLE, RQ.PICKUPBRANCHID " +
			"FROM "+Config.getSchema()+".CIRCTRAN CT JOIN "+Config.getSchema()+".CIRCDETAIL CD ON CT.CIRCID = CD.CIRCID " +
			"LEFT JOIN "+Config.getSchema()+".PATRON PT ON CT.PTNID = PT.PTNID " +
			"LEFT JOIN "+Config.getSchema()+".RESERVEQ RQ ON CT.CIRCID = RQ.CIRCID " +
			"LEFT JOIN "+Config.getSchema()+".RESERVEDENTRY RE ON RQ.RENTRYID = RE.RENTRYID " +			
			"LEFT JOIN "+Config.getSchema()+".ITEM IT ON RE.ITEMID = IT.ITEMID " +
			"LEFT JOIN "+Config.getSchema()+".BIBBASE BB ON IT.BIBID = BB.BIBID " +
			"LEFT JOIN "+Config.getSchema()+".STAFF ST ON CD.STAFFID = ST.STAFFID\t";
			
			where = "WHERE CT.STATUS = 'r' AND "+specTableForReserve+"."+conditionId+" = "+id;
			// Hold rows are not grouped by circid: every row becomes its own child of one of the
			// three hold groups.
			orderby=" ORDER BY CT.CIRCID ASC, CD.DATE ASC,RQ.QORDER ASC";
			
			rs = db.retrieveResultSet(queryString+where+orderby);
			
			while(rs.next()){
				String pickupBranch = rs.getString("PICKUPBRANCHID");
				Timestamp pickup = rs.getTimestamp("LAST_PICKUP");
				Calendar notwant = Calendar.getInstance(Locale.US);
				// Every hold row needs NOT_WANT_AFTER; a null one throws here and ends the load.
				notwant.setTimeInMillis(rs.getTimestamp("NOT_WANT_AFTER").getTime());
				StringTreeItem mainItem;
				// The expired check wins over the pickup check. A hold whose not-want-after lies
				// before the system date counts as expired even when LAST_PICKUP is set.
				if(notwant.getTime().before(LmSession.getSystemDate())){
					mainItem = expireItem;
				}else if(pickup != null){
					mainItem = pickupItem;
				}else{
					mainItem = aliveItem;
				}
				
				StringTreeItem childItem = new StringTreeItem(mainItem, columnCount);
				// Row text and background follow the group: selectable for pickup, plain for
				// alive, non-selectable for expired.
				if(mainItem.equals(pickupItem)){
					childItem.setValue(0, mainItem.getChildrenItems().size()+1+" - Pickup before "+DateOperator.toDateTimeLocaleString(pickup)+" - "+pickupBranch);
					childItem.setBackground(Config.getTheme().getBgRowSelectable());
				}else if(mainItem.equals(aliveItem)){
					childItem.setValue(0, mainItem.getChildrenItems().size()+1+" - N/W after "+DateOperator.toDateTimeLocaleString(notwant.getTime())+" - "+pickupBranch);
					childItem.setBackground(Config.getTheme().getBgRowPlain());
				}else{
					childItem.setValue(0, mainItem.getChildrenItems().size()+1+" - Expired "+DateOperator.toDateTimeLocaleString(notwant.getTime())+" - "+pickupBranch);
					childItem.setBackground(Config.getTheme().getBgRowNonSelectable());
				}
				
				childItem.setValue(1, rs.getString(identityColumn));
				childItem.setValue(2, DateOperator.toDateTimeLocaleString(rs.getTimestamp("OPDATE")));
				childItem.setValue(3, rs.getString("STAFF"));
				mainItem.addChildItem(childItem);
			}
			
			db.releaseStatement(rs);
			
			// Emptied so circids from the current tables are not mixed with those of the old
			// tables.
			map.clear();
			
			if(oldItem != null){
				where="WHERE "+conditionOnTransactionTableAlias+"."+conditionId+" = "+id;
				orderby=" ORDER BY CT.CIRCID ASC, CD.DATE ASC";
				rs = db.retrieveResultSet(queryOld+where+orderby);
				while(rs.next()){
					
					Integer circid = rs.getInt("CIRCID");
					char status = rs.getString("STATUS").charAt(0);
					char circType = rs.getString("CIRC_TYPE").charAt(0);
					StringTreeItem rootItem;
					if(!map.containsKey(circid)){
						
						rootItem = oldItem;
						
						StringTreeItem mainItem = new StringTreeItem(rootItem, columnCount);
						mainItem.setValue(0, CodeCirctran.getStatusDescription(status)+" ["+circid+"]");
						mainItem.setValue(1, rs.getString(identityColumn));
						mainItem.setValue(2, "DUE "+DateOperator.toDateTimeLocaleString(rs.getTimestamp("DUEDATE")));
						
						map.put(circid, mainItem);
						rootItem.addChildItem(mainItem);
					}
					StringTreeItem mainItem = map.get(circid);
					StringTreeItem childItem = new StringTreeItem(mainItem, columnCount);
					String typeDescription = CodeCirctran.getCircTypeDescription(circType);	
					childItem.setValue(0, mainItem.getChildrenItems().size()+1+" - "+typeDescription );
					childItem.setValue(2, DateOperator.toDateTimeLocaleString(rs.getTimestamp("OPDATE")));
					childItem.setValue(3, rs.getString("STAFF"));				
					
					String branch = rs.getString("BRANCHID");
					BranchRow branchRow = BranchAndLocation.getBranchSet().getRow(branch);
					if(branchRow != null){
						branch = branch+" - "+branchRow.getEn_Name(); 
					}				
					childItem.setValue(4, branch);	
					
					// Old detail rows use the non-selectable background, unlike the plain one for
					// current rows.
					childItem.setBackground(Config.getTheme().getBgRowNonSelectable());
					
					mainItem.addChildItem(childItem);
					
				}
			}			
			
			// Counts are refreshed only when all queries succeed; after an SQLException the groups
			// may be empty while the labels keep their earlier numbers.
			updateCount();
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Cannot retrieve resultset.", e);
		}finally{
			db.releaseStatement(rs);
		}
		
	}
	private void loadTransactionById()
	{
		
	}
	
	/**
	 * Empties the group child lists but keeps the three hold groups under reserveItem; the tree
	 * shows the change only after refresh.
	 */
	public void clear(){
		ongoingItem.getChildrenItems().clear();
		pendingItem.getChildrenItems().clear();
		pickupItem.getChildrenItems().clear();
		aliveItem.getChildrenItems().clear();
		expireItem.getChildrenItems().clear();
		if(oldItem != null)
			oldItem.getChildrenItems().clear();
	}
	
	/**
	 * Rewrites each root label from its child count. The hold total is the sum of its three
	 * groups, e.g. 2 pickup, 1 alive and 0 expired gives "Hold : 3".
	 */
	private void updateCount(){
		ongoingItem.setValue(ongoingString+ongoingItem.getChildrenItems().size());
		pendingItem.setValue(pendingString+pendingItem.getChildrenItems().size());
		int pickup = pickupItem.getChildrenItems().size();
		int alive = aliveItem.getChildrenItems().size();
		int expire = expireItem.getChildrenItems().size();
		reserveItem.setValue(reserveString+(pickup+alive+expire));
		pickupItem.setValue(pickupString+pickup);
		aliveItem.setValue(aliveString+alive);
		expireItem.setValue(expireString+expire);
		if(oldItem != null)
			oldItem.setValue(completeString+oldItem.getChildrenItems().size());
	}
	
	/**
	 * Setting the count to zero and back makes the virtual tree drop its cached rows and ask
	 * TreeManager for them again; only the top-level count is set here.
	 */
	public void refresh(){
		tree.setItemCount(0);
		tree.setItemCount(input.size());
	}
}
