/*
 * Provides an SWT window that counts the non-deleted bibbase rows per year of a chosen date column
 * and then re-indexes those records year by year on background threads. Check runs CheckProcess,
 * which fills the shared TableResult with one row per year. Start runs StartProcess, which walks
 * those years in order and reindexes each bibid. Alongside it, TableUpdateProcess repaints the
 * table and status label at a fixed interval. Stop only sets the finished flag that both threads
 * poll. Start is enabled only after a successful Check, and worker threads change widgets only
 * through Display.asyncExec.
 */
package com.lm.tools.indexing;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMCombo;
import com.lm.common.misc.view.swt.LMGroup;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMStyledText;
import com.lm.common.misc.view.swt.table.LMTable;
import com.lm.common.recordmanager.RecordOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Window that re-indexes bibliographic records, grouped and processed year by year.
 */
public class BatchIndexingApp {
	
	protected Shell shlBatchIndexing;
	
	private LMButton btnCheck;
	private LMButton btnStart;
	private LMButton btnStop;
	private LMStyledText txtNumRec;
	private LMStyledText txtMaxId;
	private LMCombo cmbGroupBy;
	private LMStyledText txtStartAt;
	private LMStyledText txtLogFile;
	private LMButton btnBrowseLogfile;
	private LMLabel lblStatusInfo;
	private LMTable table;
	
	private DbParam db;
	/**
	 * One TableResult is shared by the UI and every worker thread; each Check refills it in place
	 * rather than replacing it.
	 */
	private TableResult tableResult;
	private Display display;
	
	public BatchIndexingApp() {
		db = DbConfig.getInstance();
		tableResult = new TableResult();
		display = Display.getDefault();
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// Config and the operators are initialised before any widget or database use; open()
			// then blocks until the window is closed.
			Config.initial('a');
			AccesspointOperator.initial();
			RecordOperator.initial();
			StringOperator.initial();
			DateOperator.initial();
			
			BatchIndexingApp window = new BatchIndexingApp();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		createContents();
		shlBatchIndexing.open();
		shlBatchIndexing.layout();
		
		// Standard SWT event loop: it returns only once the shell is disposed, so main ends when
		// the window closes.
		while (!shlBatchIndexing.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shlBatchIndexing = new Shell();
		int windowSizeX = 800;
		int windowSizeY = 600;
		// The same statusSizeX is passed for the right side of lblStatus and the left side of
		// lblStatusInfo, so the two widgets stay aligned.
		int statusSizeX = 700;
		
		shlBatchIndexing.setSize(windowSizeX, windowSizeY);
		shlBatchIndexing.setText("Batch Indexing");
		shlBatchIndexing.setLayout(new FormLayout());
		ConfigGui.setControlProperties(shlBatchIndexing);
		
		btnCheck = new LMButton(shlBatchIndexing, SWT.FLAT, "Check", null);
		btnCheck.onPosition(0, 5, 0, 29, 0, 5, 0, 85);
		
		btnStart = new LMButton(shlBatchIndexing, SWT.FLAT, "Start", null);
		btnStart.attachRightOf(btnCheck, 0, 0, 5, 85);
		
		btnStop = new LMButton(shlBatchIndexing, SWT.FLAT, "Stop", null);
		btnStop.attachRightOf(btnStart, 0, 0, 5, 85);
		
		LMGroup grpInfo = new LMGroup(shlBatchIndexing, SWT.NONE, "Info");
		grpInfo.attachDetailedBottomOf(btnCheck, 0, 5, btnCheck, 0, 85, null, 0, 5, null, 50, -2);
		
		LMLabel lblNumRec = new LMLabel(grpInfo.getComposite(), SWT.NONE, "# of records: ");
		lblNumRec.onPosition(0, 7, 0, 29, 0, 5, 0, 95);
		
		txtNumRec = new LMStyledText(grpInfo.getComposite(), SWT.BORDER);
		txtNumRec.attachRightOf(lblNumRec, -2, 0, 5, 50);
		
		LMLabel lblMaxId = new LMLabel(grpInfo.getComposite(), SWT.NONE, "Max bibid: ");
		lblMaxId.attachBottomOf(lblNumRec, 7, 29, 0, 0);
		
		txtMaxId = new LMStyledText(grpInfo.getComposite(), SWT.BORDER);
		txtMaxId.attachRightOf(lblMaxId, -2, 0, 5, 50);
		
		LMLabel lblGroupBy = new LMLabel(grpInfo.getComposite(), SWT.NONE, "Group by Year of: ");
		lblGroupBy.attachRightOf(txtNumRec, 2, 0, 5, 120);
		
		// These keys are pasted into SQL as YEAR(<key>) and ORDER BY <key>, so any added entry
		// must be a bibbase column that YEAR() accepts.
		ArrayList<String> groupByKey = new ArrayList<String>();
		groupByKey.add("CREATED");
		groupByKey.add("UPDATED");
		groupByKey.add("CAT_DATE");
		
		ArrayList<Object> groupByData = new ArrayList<Object>();
		groupByData.addAll(groupByKey);
		
		cmbGroupBy = new LMCombo(grpInfo.getComposite(), SWT.BORDER, groupByKey, groupByData, 0);
		cmbGroupBy.attachRightOf(lblGroupBy, -2, 0, 5, 105);
		
		LMGroup grpOptions = new LMGroup(shlBatchIndexing, SWT.NONE, "Options");
		grpOptions.attachDetailedRightOf(grpInfo, 0, 0, grpInfo, 0, 0, null, 50, 2, null, 100, -5);
		
		LMLabel lblStartAt = new LMLabel(grpOptions.getComposite(), SWT.NONE, "Start at (year): ");
		lblStartAt.onPosition(0, 7, 0, 29, 0, 5, 0, 105);
		
		txtStartAt = new LMStyledText(grpOptions.getComposite(), SWT.BORDER);
		txtStartAt.attachRightOf(lblStartAt, -2, 0, 5, 50);
		
		LMButton btnLogFile = new LMButton(grpOptions.getComposite(), SWT.CHECK, "Log file: ", null);
		btnLogFile.attachBottomOf(lblStartAt, 7, 29, 0, 0);
		
		txtLogFile = new LMStyledText(grpOptions.getComposite(), SWT.BORDER);
		txtLogFile.attachDetailedRightOf(btnLogFile, 0, -2, btnLogFile, 0, 0, btnLogFile, 0, 5, null, 100, -85);
		
		btnBrowseLogfile = new LMButton(grpOptions.getComposite(), SWT.FLAT, "Browse", null);
		btnBrowseLogfile.attachDetailedRightOf(txtLogFile, 0, 0, txtLogFile, 0, 0, txtLogFile, 0, 5, null, 100, -5);
		
		LMLabel lblStatus = new LMLabel(shlBatchIndexing, SWT.NONE, "Status: ");
		lblStatus.attachDetailedBottomOf(grpInfo, 0, 7, grpInfo, 0, 29, null, 0, 5, null, 100, -statusSizeX);
		
		lblStatusInfo = new LMLabel(shlBatchIndexing, SWT.BORDER, "");
		lblStatusInfo.attachDetailedRightOf(lblStatus, 0, 0, lblStatus, 0, 0, null, 100, -statusSizeX, null, 100, -5);
		
		table = new LMTable(shlBatchIndexing, SWT.SINGLE | SWT.READ_ONLY | SWT.FULL_SELECTION | SWT.BORDER);
		table.attachDetailedBottomOf(lblStatus, 0, 5, null, 100, -5, null, 0, 5, null, 100, -5);
		table.addColumn("Year", 80, SWT.NONE);
		table.addColumn("# records", 100, SWT.NONE);
		table.addColumn("processed", 100, SWT.NONE);
		
		// At startup this leaves only Check enabled and the table empty.
		clearBtn();
		
		btnCheck.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both buttons stay disabled while the check runs; CheckProcess re-enables them
				// through checkBtn on success or clearBtn on failure.
				btnCheck.setEnabled(false);
				btnStart.setEnabled(false);
				new CheckProcess(db, tableResult, cmbGroupBy.getText()).start();
			}
		});
		
		btnStart.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A Check must come first, because its clear() resets finished to false; otherwise
				// TableUpdateProcess would exit at once.
				startBtn();
				new TableUpdateProcess(tableResult, 1000).start();
				new StartProcess(db, tableResult, cmbGroupBy.getText()).start();
			}
		});
		
		btnStop.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The worker thread is not interrupted. StartProcess sees the flag before its next
				// record, rolls back and stops.
				stopBtn();
				tableResult.setFinished(true);
			}
		});
	}
	
	protected void clearBtn() {
		stopBtn();
		lblStatusInfo.setText("");
		table.setData(null);
		table.refreshTable();
	}
	
	/**
	 * This is the state after a successful check: Check and Start are enabled and the options are
	 * editable.
	 */
	protected void checkBtn() {
		btnCheck.setEnabled(true);
		btnStart.setEnabled(true);
		btnStop.setEnabled(false);
		
		txtStartAt.setEnabled(true);
		txtLogFile.setEnabled(true);
		btnBrowseLogfile.setEnabled(true);
	}
	
	protected void startBtn() {
		btnCheck.setEnabled(false);
		btnStart.setEnabled(false);
		btnStop.setEnabled(true);
		
		txtStartAt.setEnabled(false);
		txtLogFile.setEnabled(false);
		btnBrowseLogfile.setEnabled(false);
	}
	
	/**
	 * Start is disabled here, so another run needs a fresh Check, which resets progress.
	 */
	protected void stopBtn() {
		btnCheck.setEnabled(true);
		btnStart.setEnabled(false);
		btnStop.setEnabled(false);
		
		txtStartAt.setEnabled(false);
		txtLogFile.setEnabled(false);
		btnBrowseLogfile.setEnabled(false);
	}
	
	/**
	 * Holds the progress shared between threads. The years, the table rows (year, record count,
	 * processed) and the per-year counters are parallel lists. yearIndex points at the year being
	 * indexed.
	 */
	class TableResult {
		
		static final int COL_MAXREC = 1;
		static final int COL_PROCESS = 2;
		
		private ArrayList<ITableFiller> data;
		private ArrayList<String> years;
		private ArrayList<Integer> processed;
		
		/**
		 * Written by the Stop button and by StartProcess, and read by StartProcess and
		 * TableUpdateProcess from other threads; volatile makes each write visible to them.
		 */
		private volatile boolean finished;
		private String status;
		
		private int yearIndex;
		private int maxRec;
		
		public TableResult() {
			data = new ArrayList<ITableFiller>();
			years = new ArrayList<String>();
			processed = new ArrayList<Integer>();
		}
		
		/**
		 * Setting yearIndex to -1 means no year has started, so the first nextYear() moves to
		 * index 0 and getStatus() reports "Finish".
		 */
		public void clear() {
			data.clear();
			years.clear();
			processed.clear();
			yearIndex = -1;
			maxRec = 0;
			finished = false;
			status = null;
		}
		
		/**
		 * The three lists grow together, so index i refers to the same year in each; the processed
		 * count starts at "0".
		 */
		public void add(String year, int numRec) {
			years.add(year);
			StringTableItem item = new StringTableItem(3);
			item.setValue(0, year);
			item.setValue(1, String.valueOf(numRec));
			item.setValue(2, "0");
			data.add(item);
			processed.add(0);
		}
		
		/**
		 * Updates both the counter and the table cell, so the next refreshTable shows the new
		 * count; nextYear() must already have been called.
		 */
		public void inc() {
			processed.set(yearIndex, processed.get(yearIndex) + 1);
			((StringTableItem)data.get(yearIndex)).setValue(COL_PROCESS, String.valueOf(
					processed.get(yearIndex)));
		}
		
		public ArrayList<ITableFiller> getData() {
			return data;
		}
		
		public void setStatus(String status) {
			this.status = status;
		}
		
		/**
		 * An explicit status such as "Stop at 42" wins. Otherwise, with yearIndex 0, year "2001",
		 * 5 processed and maxRec 120, this returns "Processing year 2001 : 5 of 120".
		 */
		public String getStatus() {
			if (status != null) {
				return status;
			} else if ((finished) || (yearIndex == -1)) {
				return "Finish";
			} else {
				return new StringBuilder("Processing year ").append(years.get(yearIndex)).append(
						" : ").append(processed.get(yearIndex)).append(" of ").append(maxRec).toString();
			}
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
		
		/**
		 * With 3 years this is true for yearIndex -1, 0 and 1, and false at 2.
		 */
		public boolean hasNextYear() {
			if (yearIndex < years.size() - 1) {
				return true;
			} else {
				return false;
			}
		}
		
		public void nextYear() {
			yearIndex++;
			// The total is parsed back from the string that add() stored in column 1.
			maxRec = Integer.parseInt(data.get(yearIndex).getValue(1));
		}
		
		public String getYear() {
			return years.get(yearIndex);
		}
		
		public int getMaxRec() {
			return maxRec;
		}
		
	}
	
	/**
	 * Reads overall totals and per-year counts from bibbase, fills the shared TableResult and then
	 * shows the results on the UI thread.
	 */
	class CheckProcess extends Thread {
		
		private DbParam db;
		private TableResult data;
		private String cnt;
		private String maxId;
		private String groupField;
		
		public CheckProcess(DbParam db, TableResult data, String groupBy) {
			this.db = db;
			this.data = data;
			groupField = groupBy;
		}
		
		public void run() {
			// Deleted records (rec_state 'd') are excluded, which is the same filter the grouping
			// and StartProcess use, so the counts match.
			String sql = new StringBuilder("select max(bibid) maxid,count(bibid) cnt from ").append(
					Config.getSchema()).append(".bibbase where rec_state != 'd'").toString();
			ResultSet rs = null;
			
			try {
				rs = db.retrieveResultSet(sql);
				
				if (rs.next()) {
					cnt = rs.getString("CNT");
					// an empty catalogue has no max(bibid): shown as 0
					maxId = String.valueOf(rs.getInt("MAXID"));
				} else {
					// Without a row, the UI is reset and an error is shown; the finally block
					// still releases rs after this return.
					display.asyncExec(new Runnable() {
						
						@Override
						public void run() {
							clearBtn();
							lblStatusInfo.setText("Cannot load from DB!");
						}
					});
					return;
				}
				
				// The first statement is released before rs is reused; the finally block releases
				// only the second one.
				db.releaseStatement(rs);
				
				// Years come back in ascending order, which is the order StartProcess later walks
				// them.
				sql = new StringBuilder("select year(").append(groupField).append(") bib_year, count(year(").append(
						groupField).append(")) cnt from ").append(Config.getSchema()).append(".bibbase where ").append(
						"REC_STATE != 'd' group by year(").append(groupField).append(") order by year(").append(
						groupField).append(")").toString();
				rs = db.retrieveResultSet(sql);
				
				// Clearing here also resets finished, status and yearIndex, which the next Start
				// relies on.
				data.clear();
				
				while (rs.next()) {
					data.add(rs.getString("BIB_YEAR"), rs.getInt("CNT"));
				}
				
				// Widgets may only be changed on the UI thread, so the results are posted there.
				display.asyncExec(new Runnable() {
					
					public void run() {
						txtNumRec.setText(cnt);
						txtMaxId.setText(maxId);
						
						table.setData(data.getData());
						table.refreshTable();
						lblStatusInfo.setText("Load information complete.");
						checkBtn();
					}
				});
			} catch (SQLException e) {
				// On a database error, the buttons and table are reset and the exception is
				// logged.
				display.asyncExec(new Runnable() {
					
					public void run() {
						clearBtn();
						lblStatusInfo.setText("Something wrong!");
					}
				});
				
				Logger.getLogger(getClass()).error("An error occur.", e);
			} finally {
				db.releaseStatement(rs);
			}
		}
		
	}
	
	/**
	 * Reindexes every listed record year by year, updating TableResult as it goes and stopping on
	 * Stop, a reindex failure or an SQLException.
	 */
	class StartProcess extends Thread {
		
		private DbParam db;
		private TableResult data;
		private String groupField;
		private String sql;
		
		public StartProcess(DbParam db, TableResult data, String groupBy) {
			this.db = db;
			this.data = data;
			groupField = groupBy;
			sql = "";
		}
		
		public void run() {
			display.asyncExec(new Runnable() {
				
				@Override
				public void run() {
					lblStatusInfo.setText("Start");
				}
			});
			
			ResultSet rs = null;
			// The list is reused for each year and cleared before it is filled.
			ArrayList<Integer> bibids = new ArrayList<Integer>();
			
			try {
				Indexing indexing = new Indexing();
				
				// Years are walked forward from yearIndex, which clear() left at -1, so the run
				// starts with the first year.
				while (data.hasNextYear()) {
					data.nextYear();
					String year = data.getYear();
					
					Logger.getLogger(getClass()).debug(
							new StringBuilder("Beginning of ").append(year).toString());
					
					// The year is compared as a quoted string, and records within a year are taken
					// in order of the grouping column.
					sql = new StringBuilder("SELECT BIBID FROM ").append(Config.getSchema()).append(
							".BIBBASE WHERE REC_STATE != 'd' AND ").append("YEAR(").append(groupField).append(
							") = '").append(year).append("' ").append("ORDER BY ").append(groupField).toString();
					rs = db.retrieveResultSet(sql);
					
					// All ids are collected and the statement is released before reindexing
					// starts, so no result set stays open during the long loop.
					bibids.clear();
					
					while (rs.next()) {
						bibids.add(rs.getInt("BIBID"));
					}
				
					db.releaseStatement(rs);
					
					for (int i = 0; i < bibids.size(); i++) {
						// The flag is checked before each record, so Stop takes effect between
						// records, and the work done so far is rolled back.
						if (data.finished) {
							db.rollback();
							data.setStatus(new StringBuilder("Stop at ").append(bibids.get(i)).toString());
							
							display.asyncExec(new Runnable() {
								
								public void run() {
									stopBtn();
								}
							});
							
							data.setFinished(true);
							return;
						}
						
						// The counter goes up before reindexing, so it includes the record in
						// progress; a failure on the 5th record leaves it at 5.
						data.inc();
						
						// A single failed record ends the whole run, and the failing bibid is
						// reported in the status.
						if (!indexing.reindex('b', bibids.get(i).intValue())) {
							data.setStatus(new StringBuilder("Error at ").append(bibids.get(i)).toString());
							
							display.asyncExec(new Runnable() {
								
								public void run() {
									stopBtn();
								}
							});
							
							data.setFinished(true);
							return;
						}
					}
					
					Logger.getLogger(getClass()).debug(new StringBuilder("End of ").append(year).toString());
				}
				
				Logger.getLogger(getClass()).debug("Finish");
				// Setting this flag also ends the TableUpdateProcess loop.
				data.setFinished(true);
				
				display.asyncExec(new Runnable() {
					
					public void run() {
						stopBtn();
						lblStatusInfo.setText("Finish");
					}
				});
			} catch (SQLException e) {
				Logger.getLogger(getClass()).error("An error occur.", e);
				// The status is set before finished, so the final refresh shows the error rather
				// than "Finish".
				data.setStatus("Something wrong!");
				data.setFinished(true);
				
				display.asyncExec(new Runnable() {
					
					public void run() {
						stopBtn();
						lblStatusInfo.setText(data.getStatus());
					}
				});
			} finally {
				db.releaseStatement(rs);
			}
		}
		
	}
	
	/**
	 * Polls TableResult and repaints the table and status label on the UI thread until the run is
	 * finished.
	 */
	class TableUpdateProcess extends Thread {
		
		private int intervalTimeMilliSec;
		private TableResult data;
		
		public TableUpdateProcess(TableResult data, int intervalTimeMilliSec) {
			this.data = data;
			this.intervalTimeMilliSec = intervalTimeMilliSec;
		}
		
		public void run() {
			try {
				// The flag is checked before each sleep. With 1000 ms, if the run finishes
				// mid-sleep, one more refresh is still posted, so the final counts and status
				// appear.
				while (!data.isFinished()) {
					Thread.sleep(intervalTimeMilliSec);
					display.asyncExec(new Runnable() {
						
						public void run() {
							table.refreshTable();
							lblStatusInfo.setText(data.getStatus());
						}
					});
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

}
