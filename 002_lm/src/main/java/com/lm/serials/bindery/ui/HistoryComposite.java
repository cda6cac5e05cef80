/*
 * Shows the binding history kept in the archive tables, filtered either by bindery contractor or
 * by shipped date. The constructor loads every bindery into binders and then builds the widgets,
 * and the contractor combo is filled from that list. The filter combo switches which input
 * controls are visible. OK calls refresh, which empties and refills historyRecords in place,
 * because that same list instance is handed to the virtual table's SetData listener. Print passes
 * the table as it stands to the report builder.
 */
package com.lm.serials.bindery.ui;

import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.BinderyRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.report.ReportBuilder;
import com.lm.serials.bindery.impl.BindingWorkflow;
import com.lm.serials.common.BindingHistoryRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class HistoryComposite extends Composite {
	/**
	 * These values match the index order of the filter combo items: contractor first, date second.
	 */
	private static final int FILTER_CONTRACT = 0; 
	private static final int FILTER_DATE = 1;
	DbParam db;
	ArrayList<BinderyRecord> binders;
	ArrayList<BindingHistoryRecord> historyRecords;
	/**
	 * A value of -1 means no contractor restriction, so every bindery's history is queried.
	 */
	int selectedBinderyId = -1; // initialize for showing all binders history            
	/**
	 * Starts at 0, the contractor filter, which matches the text the filter combo shows at first.
	 */
	private int filterBy;
	private Shell shell;
	/**
	 * Starts at the current time, so choosing the date filter without picking a date queries
	 * today's shipments.
	 */
	private Calendar dateFilter = Calendar.getInstance(Locale.US);
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.bindery.message.MessageBindingResources", new Locale(Config.getLanguage(), Config.getCountry()));
	Table table;

	/**
	 * Create the composite.
	 * @param parent
	 */
	public HistoryComposite(Composite parent) {
		// Only calls the superclass: db, the lists and the table stay unset and no widgets are
		// built.
		super(parent, SWT.NONE);
	}

	public HistoryComposite(Composite parent, int style) {
		super(parent, style);
		this.shell = parent.getShell();
		db = DbConfig.getInstance();
		binders = new ArrayList<BinderyRecord>();
		historyRecords = new ArrayList<BindingHistoryRecord>();
		// This must run before createContents, because the contractor combo is populated from
		// binders.
		retrieveAllContractor();
		createContents();
	}

	/**
	 * Create contents of the composite.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void createContents() {
		setLayout(new FormLayout());
		
		
		Label lbFilter = new Label(this, SWT.NONE);
		FormData fd_lbFilter = new FormData();
		fd_lbFilter.top = new FormAttachment(0, 10);
		fd_lbFilter.left = new FormAttachment(0, 10);
		lbFilter.setLayoutData(fd_lbFilter);
		lbFilter.setFont(Config.getTheme().getFontText());
		lbFilter.setBackground(Config.getTheme().getBgBase());
		lbFilter.setText(messages.getString("Filter"));
		
		Combo cbFilter = new Combo(this, SWT.NONE);
		
		FormData fd_cbFilter = new FormData();
		fd_cbFilter.top = new FormAttachment(0, 10);
		fd_cbFilter.left = new FormAttachment(lbFilter, 15);
		
		fd_cbFilter.width = 80;
		cbFilter.setLayoutData(fd_cbFilter);
		final String item[] = { messages.getString("Combo.Contractor"), messages.getString("Combo.Date")};
		cbFilter.setItems(item);
		cbFilter.setText(messages.getString("Combo.Contractor"));

		final Combo cbContractor = new Combo(this, SWT.NONE);
		FormData fd_cbContractor = new FormData();
		fd_cbContractor.top = new FormAttachment(0, 10);
		fd_cbContractor.left = new FormAttachment(cbFilter, 15, SWT.RIGHT);
		fd_cbContractor.right = new FormAttachment(cbFilter, 165, SWT.RIGHT);
		fd_cbContractor.width = 80;
		cbContractor.setLayoutData(fd_cbContractor);

			cbContractor.add(messages.getString("Combo.AllContractors"));
			// Each display name is used as a data key that stores the position in binders, with -1
			// for the all entry. If two binderies share a name, the later index overwrites the
			// earlier one.
			cbContractor.setData(messages.getString("Combo.AllContractors"), -1);
			for (int i = 0; i < binders.size(); i++) {
				cbContractor.add(binders.get(i).getName());
				cbContractor.setData(binders.get(i).getName(), i);
			}
		
			cbContractor.select(0); // for all contractos


		// The date field and its button sit beside the filter combo in the same row as the
		// contractor combo, and stay hidden until the date filter is chosen.
		final Text txDate = new Text(this, SWT.BORDER);
		FormData fd_txDate = new FormData();
		fd_txDate.top = new FormAttachment(0, 11);
		fd_txDate.left = new FormAttachment(cbFilter, 15);
		fd_txDate.width = 60;
		txDate.setLayoutData(fd_txDate);
		txDate.setEditable(false);
		txDate.setVisible(false);
		
		final Button btDate = new Button(this, SWT.FLAT);
		btDate.setFont(Config.getTheme().getFontBold());
		FormData fd_btDate = new FormData();
		fd_btDate.top = new FormAttachment(0, 8);
		fd_btDate.left = new FormAttachment(txDate, 5);
		fd_btDate.width = 30;
		btDate.setLayoutData(fd_btDate);
		btDate.setText("...");
		btDate.setVisible(false);
		
		Button btOk = new Button(this, SWT.FLAT);
		btOk.setFont(Config.getTheme().getFontBold());
		FormData fd_btOk = new FormData();
		fd_btOk.top = new FormAttachment(0, 8);
		fd_btOk.left = new FormAttachment(cbContractor, 15);
		fd_btOk.width = 60;
		btOk.setLayoutData(fd_btOk);
		btOk.setText("&OK");
		
		// Because the table is virtual, its rows are filled on demand by the listener that
		// receives historyRecords.
		table = new Table(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(lbFilter, 20);
		fd_table.left = new FormAttachment(0, 10);
		fd_table.bottom = new FormAttachment(100, -55);
		fd_table.right = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		table.setLayout(new FormLayout());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableOperator.addListenerSetData(table, historyRecords);
		
		TableColumn COLUMN_ID = new TableColumn(table, SWT.NONE);
		COLUMN_ID.setText(messages.getString("Table.Bibid"));
		COLUMN_ID.setWidth(80);

		TableColumn COLUMN_TITLE = new TableColumn(table, SWT.NONE);
		COLUMN_TITLE.setText(messages.getString("Table.Title"));
		COLUMN_TITLE.setWidth(150);

		TableColumn COLUMN_NUMCOPY = new TableColumn(table, SWT.NONE);
		COLUMN_NUMCOPY.setText(messages.getString("Table.NumCopy"));
		COLUMN_NUMCOPY.setWidth(100);

		TableColumn COLUMN_VOLUME = new TableColumn(table, SWT.NONE);
		COLUMN_VOLUME.setText(messages.getString("Table.Enum"));
		COLUMN_VOLUME.setWidth(190);

		TableColumn COLUMN_DATE = new TableColumn(table, SWT.NONE);
		COLUMN_DATE.setText(messages.getString("Table.Date"));
		COLUMN_DATE.setWidth(80);

		TableColumn COLUMN_STATUS = new TableColumn(table, SWT.NONE);
		COLUMN_STATUS.setText(messages.getString("Table.Status"));
		COLUMN_STATUS.setWidth(100);
		
		TableColumn COLUMN_CONTRACTOR = new TableColumn(table, SWT.NONE);
		COLUMN_CONTRACTOR.setText(messages.getString("Table.Contractor"));
		COLUMN_CONTRACTOR.setWidth(100);
		
		Button btPrint = new Button(this, SWT.FLAT);
		
		FormData fd_btPrint = new FormData();
		fd_btPrint.top = new FormAttachment(table, 10);
		fd_btPrint.left = new FormAttachment(0, 10);
		fd_btPrint.width = 100;
		btPrint.setLayoutData(fd_btPrint);
		btPrint.setFont(Config.getTheme().getFontBold());
		btPrint.setText("&Print");
		
		
		cbContractor.addSelectionListener (new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Maps the shown text back to a position in binders. For example, picking the
				// second entry gives index 0, so selectedBinderyId becomes the binderyid of
				// binders.get(0).
				int binderyindex = (Integer)cbContractor.getData(cbContractor.getText());
				if(binderyindex != -1){
					selectedBinderyId = binders.get(binderyindex).getBinderyid();
				}
				else
					selectedBinderyId = -1;
			}
		});
		
		btDate.addSelectionListener (new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LmCalendar lmcal = new LmCalendar(shell);
				lmcal.setType(4);
				lmcal.setDate_separator("-");
				lmcal.setToday(dateFilter.getTime(), 0);
				String result = lmcal.open();
				// A null or empty result leaves both the text and dateFilter unchanged, so closing
				// the calendar keeps the previous date.
				if (result != null && result.length() > 0){
					txDate.setText(result);
					dateFilter.setTime(lmcal.getDate());
				}
			}
		});
		
		cbFilter.addSelectionListener (new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the visibility of the controls changes here. The contractor choice and the
				// date are both kept, and retrieveHistory reads whichever one filterBy selects.
				filterBy = cbFilter.getSelectionIndex();
				if(filterBy == FILTER_CONTRACT){
					cbContractor.setVisible(true);
					txDate.setVisible(false);
					btDate.setVisible(false);
				}else if(filterBy == FILTER_DATE){
					cbContractor.setVisible(false);
					txDate.setVisible(true);
					btDate.setVisible(true);
				}
			}
		});
		
		
		btOk.addSelectionListener (new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});
	
		btPrint.addSelectionListener (new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ReportBuilder builder = new ReportBuilder();
				// The path is relative to the process working directory.
				builder.setJasperFile("./reporttemplate/serials/BindingHistory.jrxml");
				builder.setTemplateParam("PRINT_BY", LmSession.getCurrentStaff().getFullName());
				builder.generateJPReport(table);
				builder.showReportDlg(getShell());
			}
		});
		}
	
	private void retrieveAllContractor(){
		// If the query throws SQLException, binders keeps the empty list set by the constructor,
		// and the combo then offers only the all-contractors entry.
		String sql = "select * from " + Config.getSchema() + ".BINDERY";
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			binders = (ArrayList<BinderyRecord>)ModelInitializer.setModel(rs, BinderyRecord.class);
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Error retrieve Binderys from DB.", e);
		}finally{
			db.releaseStatement(rs);
		}
	}

	private void refresh(){
		// The list is cleared rather than replaced, so it stays the instance the table listener
		// reads from.
		historyRecords.clear();
		// Setting the count to zero before loading drops the stale rows. Setting it again after
		// loading makes the table request exactly the new records.
		table.setItemCount(0);
		retrieveHistory();
		table.setItemCount(historyRecords.size());
	}
	
	private void retrieveHistory() {
		String whereCluase = "";
		// With the contractor filter and the all entry (-1), the where clause stays empty and
		// every archived transaction is returned. The date filter matches SHIPPED exactly against
		// the SQL date string built from dateFilter.
		if(filterBy == FILTER_CONTRACT){
			if(selectedBinderyId != -1){
				whereCluase = " where binderyid = " + selectedBinderyId + " ";
			}
		}else if(filterBy == FILTER_DATE){
				whereCluase = " where SHIPPED = '";
				whereCluase+= DateOperator.CalendarToSqlDate(dateFilter);
				whereCluase+= "' ";
			}
			
		// Kept in step with historyRecords by index, so binderyids.get(i) belongs to
		// historyRecords.get(i).
		ArrayList<Integer> binderyids = new ArrayList<Integer>();
		ResultSet rs = null;
		String sql = "select BINDTRANID, SHIPPED, STATUS, BINDERYID from "+ Config.getSchema() +
				".ARCBINDTRAN " + whereCluase + " ORDER BY BINDTRANID";
		try {
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				BindingHistoryRecord record = new BindingHistoryRecord();
				record.setBindtranid(rs.getInt("BINDTRANID"));
				record.setShipTimestamp(rs.getTimestamp("SHIPPED"));
				// Only the first character of STATUS is stored.
				record.setStatus(rs.getString("STATUS").charAt(0));
				historyRecords.add(record);
				binderyids.add(rs.getInt("BINDERYID"));
			}
			// The first result set is released here because rs is reused for the per-record
			// queries below.
			db.releaseStatement(rs);
			// Each transaction needs three more queries plus a title lookup, so the cost grows
			// linearly with the number of records.
			for (int i = 0; i < historyRecords.size(); i++) {
				//bibdetail.bibid	
				sql = "select distinct BIBID from "+ Config.getSchema() +
						".ARCBINDDETAIL where BINDTRANID = "+ historyRecords.get(i).getBindtranid();
				rs = db.retrieveResultSet(sql);
				// Stays -1 when the transaction has no detail rows. When several distinct bibids
				// exist, only the first row returned is used.
				int bibid = -1;
				if(rs.next()){		
					bibid = rs.getInt("BIBID");
				}
				db.releaseStatement(rs);

				StringBuffer allEnum = new StringBuffer();
				sql = "select ENUM, CHRONO  from "+ Config.getSchema() +
						".ISSUE where ISSUEID in " +
						"(select ISSUEID from "+ Config.getSchema() +
						".ARCBINDDETAIL where BINDTRANID = "+ historyRecords.get(i).getBindtranid() +
						") ORDER BY ORDER";
				rs = db.retrieveResultSet(sql);
				// Counts the issue rows linked through ARCBINDDETAIL, and joins each ENUM followed
				// by a space. For example, two issues "v.1" and "v.2" give num_copy 2 and "v.1 v.2
				// ".
				int num_copy = 0;
				while(rs.next()){
					allEnum.append(rs.getString("ENUM")+" ");
					num_copy ++;
				}
				db.releaseStatement(rs);
				
				//bindery name	
				sql="select NAME from "+ Config.getSchema() +
						".BINDERY where BINDERYID = " + binderyids.get(i);
				rs = db.retrieveResultSet(sql);
				// Stays empty when no BINDERY row has that id.
				String contractor = "";
				if(rs.next()){
					contractor = rs.getString("NAME");
				}
				db.releaseStatement(rs);
				
				historyRecords.get(i).setBibid(bibid);
				historyRecords.get(i).setEnum_chrono(allEnum.toString());
				historyRecords.get(i).setNum_copy(num_copy);
				// The title is looked up with the bibid stored just above, which is -1 when no
				// details were found.
				historyRecords.get(i).setTitle(BindingWorkflow.retrieveTitle(historyRecords.get(i).getBibid()));
				historyRecords.get(i).setContractor(contractor);
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error("Error retrieve Binderys from DB.", e);
			historyRecords.clear();
		}finally{
			// Releases whichever result set was open last. The earlier ones were already released
			// inline after use.
			db.releaseStatement(rs);
		}
	}
	
	
}
