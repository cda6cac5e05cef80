/*
 * Shows circulation statistics in a dialog: a settings composite at the top, a virtual table below
 * it, and Print, Save, All Chart and Cancel buttons underneath. When the composite's show button
 * fires, showResult rebuilds the columns from the chosen activity codes. prepareQuery then builds
 * one SQL statement that counts transactions per circulation type for each group key, either a
 * date bucket or one field. tableDateType or tableFieldType reads those counts into rows of
 * tableInfo. The list field is tableInfo's data list, shared by the table's set-data listener, the
 * CSV writer and the chart windows. createContents must run before showResult, because it sets
 * activityConfig and sorter.
 */
package com.lm.circulation.statreport.ui;

import com.lm.circulation.statreport.model.CircstatTableInfo;
import com.lm.circulation.statreport.model.CircstatTableRow;
import com.lm.circulation.statreport.model.CirctranStatisticConfigRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.report.ReportBuilder;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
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
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jfree.ui.RefineryUtilities;

/**
 * An SWT dialog that uses the usual pattern: open builds the shell, then runs its own event loop
 * until the shell is disposed, and only then returns.
 */
public class MultiActSingleFieldDialog extends Dialog {

	/**
	 * Returned by open; no code in this class assigns it.
	 */
	protected Object result;
	protected Shell shlConfig;
	private Table table;
	/**
	 * The same object as tableInfo.getDataList(), taken once in the constructor and only cleared
	 * and refilled later, so every listener and chart that holds it sees each refresh.
	 */
	private ArrayList<ITableFiller> list;
	private ResourceBundle messages;
	/**
	 * Set from the composite in createContents; prepareTableColumn, prepareQuery and both fillers
	 * read this reference at every refresh.
	 */
	private CirctranStatisticConfigRecord activityConfig;
	/**
	 * Each character's position picks the description at the same index of act_desc, so a code
	 * found at position 3 is titled "Renew"; any activity code used must occur here.
	 */
	private final String activities = "oivrnme";
	private final String[] act_desc = {
			"Check out",
			"Check in",
			"Hold",
			"Renew",
			"Renew online",
			"Mark item as missing",
			"Recall"};

	/**
	 * Holds the column headers, each tagged with an activity code or ' ', and the rows keyed by
	 * group value; showResult clears it before every load.
	 */
	private CircstatTableInfo tableInfo;

	/**
	 * Created once at the end of createContents; showResult uses it to sort by the group column
	 * after every load.
	 */
	private TableSortColumn sorter;
	/**
	 * Loads the message bundle for the configured language and country, and binds list to
	 * tableInfo's data list before any widget exists.
	 */
	public MultiActSingleFieldDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
		messages = ResourceBundle.getBundle(
				"com.lm.circulation.statreport.message.StatReportLang",
				new Locale(Config.getLanguage(),Config.getCountry()));
		tableInfo = new CircstatTableInfo();
		list = tableInfo.getDataList();
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// createContents has to come first because it creates shlConfig; the loop below then
		// blocks until Cancel or the window close disposes the shell.
		createContents();
		shlConfig.open();
		shlConfig.layout();
		Display display = getParent().getDisplay();
		while (!shlConfig.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shlConfig = new Shell(getParent(), getStyle());
		shlConfig.setSize(893, 610);
		shlConfig.setText("Config");
		shlConfig.setLayout(new FormLayout());

		// The composite receives the message bundle; its show button is the only trigger for
		// showResult.
		MultiActSingleFieldComposite configComposite = new MultiActSingleFieldComposite(shlConfig, SWT.NONE, messages);
		configComposite.addShowButtonListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showResult();
			}
		});
		// Read here, before prepareTableColumn runs at the end of this method, because that call
		// needs the activity codes.
		activityConfig = configComposite.getActivityConfig();
		FormData fd_aconfigComposite = new FormData();
		// The composite gets a fixed band from y=5 to y=145, spanning the width less 5 px on each
		// side.
		fd_aconfigComposite.bottom = new FormAttachment(0, 145);
		fd_aconfigComposite.top = new FormAttachment(0, 5);
		fd_aconfigComposite.left = new FormAttachment(0, 5);
		fd_aconfigComposite.right = new FormAttachment(100, -5);
		configComposite.setLayoutData(fd_aconfigComposite);

		// With VIRTUAL, rows are filled on demand by the listener that
		// TableOperator.addListenerSetData attaches, so loading data only means setting the item
		// count.
		table = new Table(shlConfig, SWT.NONE | SWT.FULL_SELECTION | SWT.VIRTUAL | SWT.BORDER);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(configComposite, 5, SWT.BOTTOM);
		// Leaves 34 px at the bottom for the row of buttons.
		fd_table.bottom = new FormAttachment(100, -34);
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		Button btnCancel = new Button(shlConfig, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlConfig.close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(table, 5);
		// The buttons chain from right to left: Cancel lines up with the composite's right edge,
		// and Print, Save and All Chart each sit 5 px left of the one before.
		fd_btnCancel.right = new FormAttachment(configComposite, 0, SWT.RIGHT);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		Button btnPrint = new Button(shlConfig, SWT.NONE);
		btnPrint.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ReportBuilder rptBuilder = new ReportBuilder();

			    // The column count is 3 plus the number of activities (group, one per activity,
			    // Total, %), so 4 columns means one activity and 9 means six. All seven activities
			    // give 10 columns, and no activities give 3; both fall through to the transaction0
			    // template.
			    if (table.getColumnCount()==4)
			    {
			    	rptBuilder.setJasperFile("./reporttemplate/circulation/Circulation transaction1.jrxml");
			    }
			    else if (table.getColumnCount()==5)
			    {
			    	rptBuilder.setJasperFile("./reporttemplate/circulation/Circulation transaction2.jrxml");
			    }
			    else if (table.getColumnCount()==6)
			    {
			    	rptBuilder.setJasperFile("./reporttemplate/circulation/Circulation transaction3.jrxml");
			    }
			    else if (table.getColumnCount()==7)
			    {
			    	rptBuilder.setJasperFile("./reporttemplate/circulation/Circulation transaction4.jrxml");
			    }
			    else if (table.getColumnCount()==8)
			    {
			    	rptBuilder.setJasperFile("./reporttemplate/circulation/Circulation transaction5.jrxml");
			    }
			    else if (table.getColumnCount()==9)
			    {
			    	rptBuilder.setJasperFile("./reporttemplate/circulation/Circulation transaction6.jrxml");
			    }

			    else{
			    rptBuilder.setJasperFile("./reporttemplate/circulation/Circulation transaction0.jrxml");
			    }
			    // The report is generated from the table widget itself and shown in a dialog owned
			    // by this shell.
			    rptBuilder.generateJPReport(table);
				rptBuilder.showReportDlg(shlConfig);
			}
		});
		FormData fd_btnPrint = new FormData();
		fd_btnPrint.top = new FormAttachment(table, 5);
		fd_btnPrint.right = new FormAttachment(btnCancel, -5);
		btnPrint.setLayoutData(fd_btnPrint);
		btnPrint.setText("Print");

		Button btnSave = new Button(shlConfig, SWT.NONE);
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(shlConfig, SWT.SAVE);
				fileDialog.setFilterNames(new String[] { "Comma separated value files", "All files (*.*)" });
				fileDialog.setFilterExtensions(new String[] { "*.csv", "*.*" });
				fileDialog.setText("Choose file to save");
				// A SAVE FileDialog returns null when cancelled, in which case nothing is written.
				String filename = fileDialog.open();
				if (filename != null) {
					// The header comes from the current column texts, so the CSV columns follow
					// the table as it is shown.
					String[] header = new String[table.getColumnCount()];
					for (int i = 0; i < header.length; i++) {
						header[i] = table.getColumn(i).getText();
					}
					File file = new File(filename);
					// A missing file is created first; if that fails, an error is shown and the
					// save stops.
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
							Messenger.error(shlConfig, "Cannot create file : " + filename);
							return;
						}
					}
					// The rows written come from the shared list, not from the table items.
					boolean success = FileOperator.writeToFile(list, header, file, false);
					if (success) {
						Logger.getLogger(getClass()).debug("Write table to file : " + filename);
					}
				}
			}

		});
		FormData fd_btnSave = new FormData();
		fd_btnSave.top = new FormAttachment(table, 5);
		fd_btnSave.right = new FormAttachment(btnPrint, -5);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");

		Button btnChart = new Button(shlConfig, SWT.NONE);
		btnChart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A small child shell of shlConfig with three chart buttons; each opens its own
				// window built from table, list and tableInfo.
				final Shell dialog = new Shell(shlConfig);
				dialog.setLayout(new FormLayout());
				dialog.setText("All Chart");
				dialog.setSize(500,150);

				Button btnGraph2 = new Button(dialog, SWT.NONE);
				btnGraph2.setText("Bar Chart");
				btnGraph2.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

				         // pack, centerFrameOnScreen and setVisible are AWT window calls, so this
				         // window runs outside the SWT event loop below.
				         final  GraphActivity graph = new GraphActivity("Bar Chart Dialog",table,list,tableInfo);
				         graph.pack( );
				         RefineryUtilities.centerFrameOnScreen( graph );
				         graph.setVisible( true );
					}
				});
				FormData fd_btnGraph = new FormData();
				// FormAttachment(25, 5) puts the first button at 25% of the shell's height and
				// width plus 5 px; the other two chain to its right.
				fd_btnGraph.top = new FormAttachment(25 , 5);
				fd_btnGraph.left = new FormAttachment(25, 5);
				btnGraph2.setLayoutData(fd_btnGraph);

				Button btnPieChart = new Button(dialog, SWT.NONE);
				btnPieChart.setText("Pie Chart");
				btnPieChart.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

				         final PieChart pieChart = new PieChart( "Pie Chart Dialog",table,list,tableInfo);
				         pieChart.pack( );
				         RefineryUtilities.centerFrameOnScreen( pieChart );
				         pieChart.setVisible( true );
					}
				});
				FormData fd_btnPieChart = new FormData();
				fd_btnPieChart.top = new FormAttachment(25, 5);
				fd_btnPieChart.left = new FormAttachment(btnGraph2, 5);
				btnPieChart.setLayoutData(fd_btnPieChart);

				Button btnMulPieChart = new Button(dialog, SWT.NONE);
				btnMulPieChart.setText("Multi Pie Chart");
				btnMulPieChart.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

				         final MultiPieChart MulpieChart = new MultiPieChart( "Multi Pie Chart Dialog",table,list,tableInfo);
				         MulpieChart.pack( );
				         RefineryUtilities.centerFrameOnScreen( MulpieChart );
				         MulpieChart.setVisible( true );
					}
				});
				FormData fd_btnMulPieChart = new FormData();
				fd_btnMulPieChart.top = new FormAttachment(25, 5);
				fd_btnMulPieChart.left = new FormAttachment(btnPieChart, 5);
				btnMulPieChart.setLayoutData(fd_btnMulPieChart);

				// To make configurator dialog be modal
				configComposite.setAllButtonEnabled(false);

				// The handler blocks in this nested loop until the chart shell is disposed, so the
				// composite's buttons stay disabled for that whole time while other events still
				// dispatch.
				dialog.open();
				Display display = getParent().getDisplay();
				while (!dialog.isDisposed()) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}

				// To make other button available on the parent dialog
				configComposite.setAllButtonEnabled(true);
			}
		});
		FormData fd_btnChart = new FormData();
		fd_btnChart.top = new FormAttachment(table, 5);
		fd_btnChart.right = new FormAttachment(btnSave, -5);
		btnChart.setLayoutData(fd_btnChart);
		btnChart.setText("All Chart");

		// The initial columns are built from the starting settings, and they must exist before the
		// set-data listener and the sorter are attached.
		prepareTableColumn();
		TableOperator.addListenerSetData(table, list);
		sorter = TableSortColumn.prepareSortTable(table, SWT.NONE);
		sorter.setColumnText(0);
	}

	/**
	 * Disposes every column, then adds headers to tableInfo in this order: "Group By", one per
	 * activity code in settings order, "Total" and "%". Two codes therefore give five columns. It
	 * relies on tableInfo having been cleared first, because headers are only appended. Column 0
	 * is 85 px wide and the rest are 70 px.
	 */
	private void prepareTableColumn() {

		TableColumn[] tcs = table.getColumns();
		for (int i = 0; i < tcs.length; i++) {
			tcs[i].dispose();
		}
		// ' ' marks columns without an activity; the fillers find activity columns with
		// getColumnIndex(circType), so each header's code must equal the CIRC_TYPE value.
		tableInfo.addColumnHeader(' ', "Group By");
		for (int i = 0; i < activityConfig.getActivityCodes().length(); i++) {
			char forActivity = activityConfig.getActivityCodes().charAt(i);
			tableInfo.addColumnHeader(forActivity, act_desc[activities.indexOf(forActivity)]);
		}
		tableInfo.addColumnHeader(' ', "Total");
		tableInfo.addColumnHeader(' ', "%");

		for (int i = 0; i < tableInfo.getColumnCount(); i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			if (i == 0) {column.setWidth(85);}
			else {column.setWidth(70);}
			column.setText(tableInfo.getColumnHeader(i));
		}
	}

	/**
	 * Runs in a fixed order: clear tableInfo, rebuild the columns, clear the list, fill the rows,
	 * add the "Summary" row, then reset the virtual item count. Date grouping takes precedence
	 * over a specific field; when neither is set, the list stays empty and the table shows no
	 * rows.
	 */
	private void showResult() {
		tableInfo.clearInfo();
		prepareTableColumn();

		// Start Searching
		String sqltest = prepareQuery();
		System.out.println(sqltest);
		list.clear();
		if (activityConfig.getGroupByDate() != ' ') {
			tableDateType();
			tableInfo.prepareDataList("Summary");

		}
		else if (!activityConfig.getSpecificField().equals(""))
		{
			tableFieldType();
			tableInfo.prepareDataList("Summary");

		}

		// Insert data into table
		table.setItemCount(0);
		table.setItemCount(list.size());
		sorter.sort(table.getColumn(0), 1);
	}

	/**
	 * Works in two phases. First it walks from the from date to the to date one bucket at a time
	 * and creates an empty row for each key, so buckets with no transactions still appear. Then it
	 * runs the query and puts each count into the row whose key matches. The walk relies on the
	 * from date not being after the to date.
	 */
	private void tableDateType() {

		boolean havenext = true;
		Calendar beginTemp = Calendar.getInstance(Locale.US);
		Calendar endTemp = Calendar.getInstance(Locale.US);
		beginTemp.setTimeInMillis(activityConfig.getFromDate().getTime());
		endTemp.setTimeInMillis(activityConfig.getToDate().getTime());
		String key = "";
		//Initial row value with 0 value
		while (havenext) {

			switch (activityConfig.getGroupByDate()) {
			case 'd':
				// Day-Month-Year
				String day = "0" + String.valueOf(beginTemp.get(Calendar.DAY_OF_MONTH));
				day = day.substring(day.length() - 2);
				String month = "0" + String.valueOf(beginTemp.get(Calendar.MONTH) + 1);
				month = month.substring(month.length() - 2);
				String year = String.valueOf(beginTemp.get(Calendar.YEAR));
				key = day + "-" + month + "-" + year;
				break;
			case 'h':
				// Hour|Day-Month-Year
				String hour = "0" + String.valueOf(beginTemp.get(Calendar.HOUR_OF_DAY));
				hour = hour.substring(hour.length() - 2);
				day = "0" + String.valueOf(beginTemp.get(Calendar.DAY_OF_MONTH));
				day = day.substring(day.length() - 2);
				month = "0" + String.valueOf(beginTemp.get(Calendar.MONTH) + 1);
				month = month.substring(month.length() - 2);
				year = String.valueOf(beginTemp.get(Calendar.YEAR));
				key = hour + " |" + day + "-" + month + "-" + year;
				break;
			case 'm':
				// Month-Year
				 month = "0" + String.valueOf(beginTemp.get(Calendar.MONTH) + 1);
				 month = month.substring(month.length() - 2);
				 year = String.valueOf(beginTemp.get(Calendar.YEAR));
				 key = month + "-" + year;
				break;
			case 'y':
				// Year
				year = String.valueOf(beginTemp.get(Calendar.YEAR));
				key = year;
				break;
			}

			tableInfo.findExistingRowOrCreateNewRow(key);

			// For getting next date
			if (activityConfig.getGroupByDate() == 'h') {
				havenext = (beginTemp.get(Calendar.HOUR_OF_DAY) != endTemp.get(Calendar.HOUR_OF_DAY)
						|| beginTemp.get(Calendar.DAY_OF_MONTH) != endTemp.get(Calendar.DAY_OF_MONTH)
						|| beginTemp.get(Calendar.MONTH) != endTemp.get(Calendar.MONTH)
						|| beginTemp.get(Calendar.YEAR) != endTemp.get(Calendar.YEAR));
				if (havenext) {
					beginTemp.add(Calendar.HOUR, 1);
				}
			}
			else if (activityConfig.getGroupByDate() == 'd') {
				havenext = (beginTemp.get(Calendar.DAY_OF_MONTH) != endTemp.get(Calendar.DAY_OF_MONTH)
						|| beginTemp.get(Calendar.MONTH) != endTemp.get(Calendar.MONTH)
						|| beginTemp.get(Calendar.YEAR) != endTemp.get(Calendar.YEAR));
				if (havenext) {
					beginTemp.add(Calendar.DATE, 1);
				}
			}
			else if (activityConfig.getGroupByDate() == 'm') {
				havenext = (beginTemp.get(Calendar.MONTH) != endTemp.get(Calendar.MONTH)
						|| beginTemp.get(Calendar.YEAR) != endTemp.get(Calendar.YEAR));
				if (havenext) {
					beginTemp.add(Calendar.MONTH, 1);
				}
			}
			else if (activityConfig.getGroupByDate() == 'y') {
				havenext = (beginTemp.get(Calendar.YEAR) != endTemp.get(Calendar.YEAR));
				if (havenext) {
					beginTemp.add(Calendar.YEAR, 1);
				}
			}

		}

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			String sql = "";
			sql = prepareQuery();
			//use the old tables for old transactions
			if (activityConfig.getTransactionType() == 'c')
			{
				sql = sql.replaceAll("CIRCDETAIL", "OLDCIRCDETAIL");
				sql = sql.replaceAll("CIRCTRAN", "OLDCIRCTRAN");
			}
			rs = db.retrieveResultSet(sql);
			// Skip the total row
			rs.next();
			while (rs.next()) {
				// Initial row key
				key = "";
				// FDATE is built in SQL from unpadded numbers joined by '-', so hour 9 on day 5
				// arrives as "9-5-…". Each part shorter than two characters gets a leading zero,
				// so the key matches the one made in the first phase.
				String[] setformattime = rs.getString("FDATE").split("-");
				if (activityConfig.getGroupByDate() == 'h') {
					if (setformattime[0].length()<2)
					{setformattime[0] = "0" + setformattime[0];}
					if (setformattime[1].length()<2)
					{setformattime[1] = "0" + setformattime[1];}
					if (setformattime[2].length()<2)
					{setformattime[2] = "0" + setformattime[2];}
					key = setformattime[0] + " |" + setformattime[1] + "-" + setformattime[2] + "-" + setformattime[3];
				}
				else if (activityConfig.getGroupByDate() == 'd') {
					if (setformattime[0].length()<2)
					{setformattime[0] = "0" + setformattime[0];}
					if (setformattime[1].length()<2)
					{setformattime[1] = "0" + setformattime[1];}
					key = setformattime[0] + "-" + setformattime[1] + "-" + setformattime[2];
				}
				else if (activityConfig.getGroupByDate() == 'm') {
					if (setformattime[0].length()<2)
					{setformattime[0] = "0" + setformattime[0];}
					key = setformattime[0] + "-" + setformattime[1];
				}
				else if (activityConfig.getGroupByDate() == 'y') {
					key = setformattime[0];
				}
				if (key == null) {key = "No specified";}
				CircstatTableRow row = tableInfo.findExistingRowOrCreateNewRow(key);
				String circType = rs.getString("CIRC_TYPE");
				int countC = rs.getInt("COUNTC");
				// The target column is the one whose header code equals this row's CIRC_TYPE, and
				// the value set is that type's count for the bucket.
				row.setIntData(tableInfo.getColumnIndex(circType), countC);
			}
			db.releaseStatement(rs);
			//for all transactions also add the old tables
			if (activityConfig.getTransactionType() == 'a')
			{
				String lastsql = sql;
				String oldQuery = lastsql.replaceAll("CIRCDETAIL", "OLDCIRCDETAIL");
				oldQuery = oldQuery.replaceAll("CIRCTRAN", "OLDCIRCTRAN");
				rs = DbConfig.getInstance().retrieveResultSet(oldQuery);
				rs.next();
				while (rs.next()) {
					// Initial row key
					key = "";
					String[] setformattime = rs.getString("FDATE").split("-");
					if (activityConfig.getGroupByDate() == 'h') {
						if (setformattime[0].length()<2)
						{setformattime[0] = "0" + setformattime[0];}
						if (setformattime[1].length()<2)
						{setformattime[1] = "0" + setformattime[1];}
						if (setformattime[2].length()<2)
						{setformattime[2] = "0" + setformattime[2];}
						key = setformattime[0] + " |" + setformattime[1] + "-" + setformattime[2] + "-" + setformattime[3];
					}
					else if (activityConfig.getGroupByDate() == 'd') {
						if (setformattime[0].length()<2)
						{setformattime[0] = "0" + setformattime[0];}
						if (setformattime[1].length()<2)
						{setformattime[1] = "0" + setformattime[1];}
						key = setformattime[0] + "-" + setformattime[1] + "-" + setformattime[2];
					}
					else if (activityConfig.getGroupByDate() == 'm') {
						if (setformattime[0].length()<2)
						{setformattime[0] = "0" + setformattime[0];}
						key = setformattime[0] + "-" + setformattime[1];
					}
					else if (activityConfig.getGroupByDate() == 'y') {
						key = setformattime[0];
					}
					if (key == null) {key = "No specified";}
					CircstatTableRow row = tableInfo.findExistingRowOrCreateNewRow(key);
					String circType = rs.getString("CIRC_TYPE");
					int countC = rs.getInt("COUNTC");
					row.setIntData(tableInfo.getColumnIndex(circType), countC);
				}
			}
			return;

		} catch (Exception e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
			return;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Uses the same two-query pattern as tableDateType but creates no rows in advance, so only
	 * group values present in the results appear. The key is the column named by the specific
	 * field; CALLNUM reads the DESCRIPTION alias instead. A LEFT JOIN without a match gives SQL
	 * NULL, which getString returns as null and which is labelled "No specified".
	 */
	private void tableFieldType() {

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			String sql = "";
			sql = prepareQuery();
			//use the old tables for old transactions
			if (activityConfig.getTransactionType() == 'c')
			{
				sql = sql.replaceAll("CIRCDETAIL", "OLDCIRCDETAIL");
				sql = sql.replaceAll("CIRCTRAN", "OLDCIRCTRAN");
			}
			rs = db.retrieveResultSet(sql);
			// Skip the total row
			rs.next();
			while (rs.next()) {
				// Initial row key
				String key = "";
				if (activityConfig.getSpecificField().equals("ITEMCLASSID")) {
					key = rs.getString("ITEMCLASSID");
				}
				else if (activityConfig.getSpecificField().equals("ITEM_CODE")) {
					key = rs.getString("ITEM_CODE");
				}
				else if (activityConfig.getSpecificField().equals("PTNCLASSID")) {
					key = rs.getString("PTNCLASSID");
				}
				else if (activityConfig.getSpecificField().equals("DEPT")) {
					key = rs.getString("DEPT");
				}
				else if (activityConfig.getSpecificField().equals("PTN_CODE")) {
					key = rs.getString("PTN_CODE");
				}
				else if (activityConfig.getSpecificField().equals("PTN_CODE2")) {
					key = rs.getString("PTN_CODE2");
				}
				else if (activityConfig.getSpecificField().equals("CALLNUM")) {
					key = rs.getString("DESCRIPTION");
				}
				if (key == null) {key = "No specified";}
				else if (!activityConfig.getSpecificField().equals("CALLNUM"))
				{
					// Every non-CALLNUM code is turned into a label like "'code'-description"
					// before it becomes the row key, so the same code always lands in the same
					// row.
					key = codeDescription(activityConfig.getSpecificField(), key, true);
				}
				CircstatTableRow row = tableInfo.findExistingRowOrCreateNewRow(key);
				String circType = rs.getString("CIRC_TYPE");
				int countC = rs.getInt("COUNTC");
				row.setIntData(tableInfo.getColumnIndex(circType), countC);
			}
			db.releaseStatement(rs);
			//for all transactions also add the old tables
			if (activityConfig.getTransactionType() == 'a')
			{
				String lastsql = sql;
				String oldQuery = lastsql.replaceAll("CIRCDETAIL", "OLDCIRCDETAIL");
				oldQuery = oldQuery.replaceAll("CIRCTRAN", "OLDCIRCTRAN");
				rs = DbConfig.getInstance().retrieveResultSet(oldQuery);
				// Skips the first row of the old-table result as well, as in the first pass.
				rs.next();
				while (rs.next()) {
					// Initial row key
					String key = "";
					if (activityConfig.getSpecificField().equals("ITEMCLASSID")) {
						key = rs.getString("ITEMCLASSID");
					}
					else if (activityConfig.getSpecificField().equals("ITEM_CODE")) {
						key = rs.getString("ITEM_CODE");
					}
					else if (activityConfig.getSpecificField().equals("PTNCLASSID")) {
						key = rs.getString("PTNCLASSID");
					}
					else if (activityConfig.getSpecificField().equals("DEPT")) {
						key = rs.getString("DEPT");
					}
					else if (activityConfig.getSpecificField().equals("PTN_CODE")) {
						key = rs.getString("PTN_CODE");
					}
					else if (activityConfig.getSpecificField().equals("PTN_CODE2")) {
						key = rs.getString("PTN_CODE2");
					}
					else if (activityConfig.getSpecificField().equals("CALLNUM")) {
						key = rs.getString("DESCRIPTION");
					}
					if (key == null) {key = "No specified";}
					else if (!activityConfig.getSpecificField().equals("CALLNUM"))
					{
						key = codeDescription(activityConfig.getSpecificField(), key, true);
					}

					CircstatTableRow row = tableInfo.findExistingRowOrCreateNewRow(key);
					String circType = rs.getString("CIRC_TYPE");
					int countC = rs.getInt("COUNTC");
					row.setIntData(tableInfo.getColumnIndex(circType), countC);
				}
			}

			return;

		} catch (Exception e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
			return;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Builds a WITH CIRC_STAT query that groups CIRCDETAIL (plus joins) by branch, field or date
	 * bucket and by CIRC_TYPE. It selects a placeholder total row from CIRC_STAT, UNIONs it with
	 * the grouped rows, and ORDER BYs the group columns and type. Five buffers (select, group,
	 * outer select, total select, order) receive columns in the same order so the UNION lines up.
	 */
	private String prepareQuery() {
		StringBuffer tempTable = new StringBuffer();
		StringBuffer tempColumn = new StringBuffer();
		StringBuffer tempFrom = new StringBuffer();
		StringBuffer tempWhere = new StringBuffer();
		StringBuffer tempWhereCirctype = new StringBuffer();
		StringBuffer tempGroup = new StringBuffer();

		StringBuffer query = new StringBuffer();
		StringBuffer queryColumn = new StringBuffer();
		StringBuffer countTotalColumn = new StringBuffer();
		StringBuffer orderbyColumn = new StringBuffer();

		// Build default table that join others table
		tempFrom.append(Config.getSchema() + ".CIRCDETAIL CD");

		// Branch grouping always comes first, so appendString adds no leading comma before it.
		if (activityConfig.isGroupByBranch()) {
			tempColumn.append("CD.BRANCHID");
			tempGroup.append("CD.BRANCHID");
			queryColumn.append("CS.BRANCHID");
			countTotalColumn.append("' ' AS BRANCHID");
			orderbyColumn.append("BRANCHID");
		}
		// A specific field is only used when no date grouping is chosen, matching the order in
		// showResult.
		if (activityConfig.getGroupByDate() == ' ' && activityConfig.getSpecificField() != null && activityConfig.getSpecificField().length() > 0) {
			// The quoted name is used in SELECT, GROUP BY and ORDER BY, while the comparisons
			// below still use the raw field name.
			String fieldName = quoteIdentifier(activityConfig.getSpecificField());
			appendString(tempColumn, ",");
			appendString(tempGroup, ",");
			appendString(queryColumn, ",");
			appendString(countTotalColumn, ",");
			appendString(orderbyColumn, ",");

			// CIRCTRAN is joined on CIRCID to reach the item and patron ids used by the following
			// joins.
			tempFrom.append(" LEFT JOIN " + Config.getSchema() + ".CIRCTRAN CT");
			tempFrom.append(" ON CD.CIRCID = CT.CIRCID");

			if (activityConfig.getSpecificField().equals("CALLNUM")) {
				tempFrom.append(" LEFT JOIN " + Config.getSchema() + ".ITEM IT " +
						"ON CT.ITEMID = IT.ITEMID LEFT JOIN " +
						Config.getSchema() + ".CALLGROUP SPEC ON " +
						"IT.CALLGRPID = SPEC.CALLGRPID");
				tempColumn.append("SPEC.DESCRIPTION AS DESCRIPTION");
				tempGroup.append("SPEC.DESCRIPTION");
				queryColumn.append("CS.DESCRIPTION");
				orderbyColumn.append("DESCRIPTION");
			}
			else {
				// Fields containing "ITEM" join ITEM as SPEC; fields containing "PTN", or DEPT,
				// join PATRON as SPEC.
				if (activityConfig.getSpecificField().indexOf("ITEM") != -1) {
					tempFrom.append(" LEFT JOIN " + Config.getSchema() + ".ITEM SPEC ");
					tempFrom.append("ON CT.ITEMID = SPEC.ITEMID");
				}

				else if (activityConfig.getSpecificField().indexOf("PTN") != -1 ||
						activityConfig.getSpecificField().equals("DEPT")) {
					tempFrom.append(" LEFT JOIN " + Config.getSchema() + ".PATRON SPEC ");
					tempFrom.append("ON CT.PTNID = SPEC.PTNID");
				}
				tempColumn.append("SPEC." + fieldName + " AS " +
						fieldName);
				tempGroup.append("SPEC." + fieldName);
				queryColumn.append("CS." + fieldName);
				orderbyColumn.append(fieldName);
			}
			// The total row needs a value under the same alias: fields containing "ID" get the
			// number -1, CALLNUM gets a blank DESCRIPTION, and any other field gets a blank
			// string.
			if (activityConfig.getSpecificField().indexOf("ID") != -1) {
				countTotalColumn.append("-1 AS " + fieldName);
			}
			else if (activityConfig.getSpecificField().equals("CALLNUM")) {
				countTotalColumn.append("' ' AS DESCRIPTION");
			}
			else {
				countTotalColumn.append("' ' AS " + fieldName);
			}
		}
		if (activityConfig.getGroupByDate() != ' ') {
			appendString(tempColumn, ",");
			appendString(tempGroup, ",");
			appendString(queryColumn, ",");
			appendString(countTotalColumn, ",");
			appendString(orderbyColumn, ",");

			String dateGroup = "";
			// Each expression concatenates date parts with '-', and the same text is used as the
			// column and in GROUP BY, so each bucket forms one group; 'm', for example, gives
			// month-year.
			switch (activityConfig.getGroupByDate()) {
			case 'd':
				dateGroup = "DAY(CD.DATE)||'-'|| MONTH(CD.DATE)||'-'|| YEAR(CD.DATE)";
				break;
			case 'h':
				dateGroup = "HOUR(CD.DATE)||'-'|| DAY(CD.DATE)||'-'|| MONTH(CD.DATE)||'-'|| YEAR(CD.DATE)";
				break;
			case 'm':
				dateGroup = "MONTH(CD.DATE)||'-'|| YEAR(CD.DATE)";
				break;
			case 'y':
				dateGroup = "YEAR(CD.DATE)";
				break;
			}
			tempColumn.append(dateGroup + " AS FDATE");
			tempGroup.append(dateGroup);
			queryColumn.append("CS.FDATE");

			// YEAR() alone is numeric, so the year total gets 0; the other, concatenated buckets
			// get a blank string.
			if (activityConfig.getGroupByDate() == 'y') {
				countTotalColumn.append("0 AS FDATE");
			}
			else {
				countTotalColumn.append("' ' AS FDATE");
			}
			orderbyColumn.append("FDATE");
		}

		// Adds separators only if earlier group columns exist, then appends CIRC_TYPE with its
		// count; the total row's COUNT is taken over the rows of CIRC_STAT.
		appendString(tempColumn, ",");
		appendString(tempGroup, ",");
		appendString(queryColumn, ",");
		appendString(countTotalColumn, ",");
		appendString(orderbyColumn, ",");

		tempColumn.append("CD.CIRC_TYPE," + "COUNT(CD.CIRC_TYPE) AS COUNTC");
		tempGroup.append("CD.CIRC_TYPE");

		queryColumn.append("CS.CIRC_TYPE,CS.COUNTC");

		countTotalColumn.append("' ' AS CIRC_TYPE, COUNT(CIRC_TYPE) AS COUNTC");

		orderbyColumn.append("CIRC_TYPE");

		// Only the first branch entry is used, and the filter is skipped when it equals "???"; the
		// value goes through escapeLiteral.
		if (!activityConfig.getBranches().get(0).equals("???")) {
			tempWhere.append("CD.BRANCHID = '" + escapeLiteral(String.valueOf(activityConfig.getBranches().get(0))) + "'");
		}

		// Each condition is joined with AND only when the WHERE text is already non-empty, and the
		// activity codes are ORed inside parentheses.
		appendString(tempWhere, " AND ");
		for (int i = 0; i < activityConfig.getActivityCodes().length(); i++) {
			appendString(tempWhereCirctype, " OR ");
			tempWhereCirctype.append("CD.CIRC_TYPE = '" + activityConfig.getActivityCodes().charAt(i) + "'");
		}
		tempWhere.append("(" + tempWhereCirctype + ")");

		appendString(tempWhere, " AND ");
		// BETWEEN includes both ends of the range.
		tempWhere.append("CD.DATE BETWEEN '");
		Calendar begin = Calendar.getInstance(Locale.US);
		Calendar end = Calendar.getInstance(Locale.US);
		begin.setTimeInMillis(activityConfig.getFromDate().getTime());
		end.setTimeInMillis(activityConfig.getToDate().getTime());
		// the chosen times too (DATE is a timestamp: a bare day is its midnight, so the last day fell out)
		tempWhere.append(DateOperator.toDateTimeString(begin.getTime()));
		appendString(tempWhere, "' AND '");
		tempWhere.append(DateOperator.toDateTimeString(end.getTime())+"'");

		// Generate with alias table
		tempTable.append("WITH CIRC_STAT AS (" + "SELECT ").append(tempColumn.toString());
		tempTable.append(" FROM ").append(tempFrom.toString());
		tempTable.append(" WHERE ").append(tempWhere.toString());
		tempTable.append(" GROUP BY ").append(tempGroup.toString() + ")");

		// Generate total column
			query.append(tempTable.toString() + " ");
			query.append("SELECT " + countTotalColumn + " FROM CIRC_STAT CS UNION");
		// End generate total column

		// Generate row column
		query.append(" SELECT " + queryColumn.toString());
		query.append(" FROM CIRC_STAT CS");
		query.append(" ORDER BY " + orderbyColumn.toString());


		return query.toString();
	}

	/**
	 * Adds the separator only when the buffer already holds text, so lists never start with a
	 * comma or AND.
	 */
	private void appendString(StringBuffer buffer, String str) {
		if (buffer.length() > 0) {
			buffer.append(str);
		}
	}

	/**
	 * Doubles each single quote so the value stays inside one SQL string literal.
	 */
	private String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Wraps the name in double quotes and doubles any embedded double quote, so DEPT becomes
	 * "DEPT".
	 */
	private String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	//get description of code
	private String codeDescription(String field, String code, boolean front) {
		RecFieldCodeRecord[] codeRecords = null;
		if (field.equals("ITEMCLASSID")) {
			codeRecords = SearchRecField.getInstance().getRecFieldCodeList('i', field);
		}
		else if (field.equals("ITEM_CODE")) {
			codeRecords = SearchRecField.getInstance().getRecFieldCodeList('i', field);
		}
		else if (field.equals("PTNCLASSID")) {
			codeRecords = SearchRecField.getInstance().getRecFieldCodeList('p', field);
		}
		else if (field.equals("DEPT")) {
			codeRecords = SearchRecField.getInstance().getRecFieldCodeList('p', field);
		}
		else if (field.equals("PTN_CODE")) {
			codeRecords = SearchRecField.getInstance().getRecFieldCodeList('p', field);
		}
		else if (field.equals("PTN_CODE2")) {
			codeRecords = SearchRecField.getInstance().getRecFieldCodeList('p', field);
		}

		RecFieldCodeRecord codeRecord = null;
		if (codeRecords != null && codeRecords.length > 0) {
			for (int i=0; i<codeRecords.length; i++) {
				if (codeRecords[i].getCode().trim().equalsIgnoreCase(code.trim())) {
					codeRecord = codeRecords[i];
					break;
				}
			}
		}

		if (codeRecord != null)
			if (front)
				return "'" + code + "'" + "-" + codeRecord.getDefaultDesc();
			else
				return codeRecord.getDefaultDesc() + "(" + code + ")";
		else
			if (front)
				return "'" + code + "'" + "-" + "Unknown";
			else
				return "Unknown" + "(" + code + ")";
	}
}
