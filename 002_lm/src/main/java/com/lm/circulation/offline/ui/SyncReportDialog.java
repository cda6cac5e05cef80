/*
 * Shows a modal report of one synchronization run: the current staff name and time, summary counts
 * from the stat list, and one table row per report entry, and lets the user save those rows as CSV
 * or print them. Callers construct the dialog and call open, which builds the shell and then runs
 * the event loop until the shell is disposed, so open returns only after the user closes the
 * dialog. The stat list must hold at least nine counts, and each report entry must split into at
 * least nine comma-separated fields. The two save buttons set the shared encoding field before
 * calling save, which writes every table row in that encoding.
 */
package com.lm.circulation.offline.ui;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.report.ReportBuilder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SyncReportDialog extends Dialog {
	private ResourceBundle messages;
	private Shell shell;
	private Table table;
	/**
	 * Field initializers run after super(parent, style) has stored the parent, so getParent() is
	 * already set here. The colors are system colors owned by the display.
	 */
	private Display display = this.getParent().getDisplay();
	private Color red = display.getSystemColor(SWT.COLOR_RED);
	private Color yellow = display.getSystemColor(SWT.COLOR_YELLOW);
	/**
	 * Set by whichever save button was pressed, immediately before save() reads it.
	 */
	private String encoding;

	public SyncReportDialog(Shell parent, int style) {
		super(parent, style);
	}

	public void open(List<String> report, List<Integer> stat) {
		createContents(report, stat);
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	protected void createContents(List<String> report, List<Integer> stat) {
		messages = ResourceBundle
				.getBundle(
						"com.lm.circulation.offline.message.OfflineResourceBundle",
						new Locale(Config.getLanguage(), Config.getCountry()));
		shell = new Shell(this.getParent(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		shell.setText(messages.getString("SyncReport"));
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		String text = messages.getString("Staff")
				+ LmSession.getCurrentStaff().getFullName() + "\n"
				+ messages.getString("Time") + getCurrentTime();
		Text txInfo = new Text(shell, SWT.WRAP);
		txInfo.setBackground(Config.getTheme().getBgBase());
		FormData fd_txInfo = new FormData();
		fd_txInfo.top = new FormAttachment(0, 10);
		fd_txInfo.left = new FormAttachment(0, 10);
		fd_txInfo.width = 200;
		txInfo.setLayoutData(fd_txInfo);
		txInfo.setText(text);
		// Success is stat[1] minus the overrides in stat[2], and Fail is stat[0] minus stat[1].
		// Example: 10 total, 8 in stat[1] and 3 overrides give 5 successes, 3 overrides and 2
		// failures.
		text = messages.getString("Total") + stat.get(0) + "\n"
				+ messages.getString("Success")
				+ (stat.get(1) - stat.get(2)) + "\n"
				+ messages.getString("Override") + stat.get(2) + "\n"
				+ messages.getString("Fail")
				+ (stat.get(0) - stat.get(1));
		Text txStat1 = new Text(shell, SWT.WRAP);
		txStat1.setBackground(Config.getTheme().getBgBase());
		FormData fd_txStat1 = new FormData();
		fd_txStat1.top = new FormAttachment(0, 10);
		fd_txStat1.left = new FormAttachment(txInfo, 10);
		fd_txStat1.width = 200;
		txStat1.setLayoutData(fd_txStat1);
		txStat1.setText(text);
		// Indices 3 to 8 are taken as success and failure pairs for check-in, check-out and renew,
		// in that order.
		text = messages.getString("CheckIn") + messages.getString("Ok")
				+ stat.get(3) + "\n" + messages.getString("CheckIn")
				+ messages.getString("Fail") + stat.get(4) + "\n"
				+ messages.getString("CheckOut") + messages.getString("Ok")
				+ stat.get(5) + "\n" + messages.getString("CheckOut")
				+ messages.getString("Fail") + stat.get(6) + "\n"
				+ messages.getString("Renew") + messages.getString("Ok")
				+ stat.get(7) + "\n" + messages.getString("Renew")
				+ messages.getString("Fail") + stat.get(8);
		Text txStat2 = new Text(shell, SWT.WRAP);
		txStat2.setBackground(Config.getTheme().getBgBase());
		FormData fd_txStat2 = new FormData();
		fd_txStat2.top = new FormAttachment(0, 10);
		fd_txStat2.left = new FormAttachment(txStat1, 10);
		fd_txStat2.width = 200;
		txStat2.setLayoutData(fd_txStat2);
		txStat2.setText(text);
		table = new Table(shell, SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(txStat2, 10);
		fd_table.left = new FormAttachment(0, 10);
		fd_table.bottom = new FormAttachment(100, -55);
		fd_table.right = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		table.setLayout(new FormLayout());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn COLUMN_NUM = new TableColumn(table, SWT.NONE);
		COLUMN_NUM.setText("#");
		COLUMN_NUM.setWidth(35);
		TableColumn COLUMN_TYPE = new TableColumn(table, SWT.NONE);
		COLUMN_TYPE.setText("Type");
		COLUMN_TYPE.setWidth(80);
		TableColumn COLUMN_DATE = new TableColumn(table, SWT.NONE);
		COLUMN_DATE.setText("Date Occured");
		COLUMN_DATE.setWidth(130);
		TableColumn COLUMN_PTN = new TableColumn(table, SWT.NONE);
		COLUMN_PTN.setText("Patron Name");
		COLUMN_PTN.setWidth(150);
		TableColumn COLUMN_ITEM = new TableColumn(table, SWT.NONE);
		COLUMN_ITEM.setText("Item Title");
		COLUMN_ITEM.setWidth(200);
		TableColumn COLUMN_RES = new TableColumn(table, SWT.NONE);
		COLUMN_RES.setText("Result");
		COLUMN_RES.setWidth(60);
		TableColumn COLUMN_NOTE = new TableColumn(table, SWT.NONE);
		COLUMN_NOTE.setText("Note");
		COLUMN_NOTE.setWidth(80);
		TableColumn COLUMN_CODE = new TableColumn(table, SWT.NONE);
		COLUMN_CODE.setText("Override Code");
		COLUMN_CODE.setWidth(100);
		TableColumn COLUMN_STATUS = new TableColumn(table, SWT.NONE);
		COLUMN_STATUS.setText("Item status");
		COLUMN_STATUS.setWidth(80);
		// columns the user can sort by clicking the header
		TableSortColumn sort = TableSortColumn.prepareSortTable(table,
				COLUMN_TYPE);
		sort.setColumnText(COLUMN_TYPE);
		sort.setColumnText(COLUMN_DATE);
		sort.setColumnText(COLUMN_PTN);
		sort.setColumnText(COLUMN_ITEM);
		sort.setColumnText(COLUMN_RES);
		sort.setColumnText(COLUMN_NOTE);
		sort.setColumnText(COLUMN_CODE);
		sort.setColumnText(COLUMN_STATUS);
		for (int i = 0; i < report.size(); i++) {
			// Without a limit, split drops trailing empty fields, so an entry whose last fields
			// are empty has fewer than nine parts and fails at the index reads below.
			String[] data = report.get(i).split(",");
			TableItem tableItem = new TableItem(table, SWT.NONE);
			// Failed rows are red. Successful rows whose override code is not "-" are yellow,
			// marking successes that needed an override.
			if (data[5].equals("Fail"))
				tableItem.setBackground(red);
			else if (data[5].equals("Success") && !data[7].equals("-"))
				tableItem.setBackground(yellow);
			tableItem.setText(0, data[0]);		// #
			tableItem.setText(1, data[1]);		// type
			tableItem.setText(2, data[2]);		// DateTime
			tableItem.setText(3, data[3]);		// Ptn_Name
			tableItem.setText(4, data[4]);		// Item_title
			tableItem.setText(5, data[5]);		// Result
			tableItem.setText(6, data[6]);		// Note
			tableItem.setText(7, data[7]);		// Override Code
			tableItem.setText(8, data[8]);		// status
		}
		
		Button btSaveUTF8 = new Button(shell, SWT.FLAT);
		btSaveUTF8.setFont(Config.getTheme().getFontBold());
		FormData fd_btnSaveUTF8 = new FormData();
		fd_btnSaveUTF8.top = new FormAttachment(table, 10);
		fd_btnSaveUTF8.left = new FormAttachment(0, 10);
		fd_btnSaveUTF8.width = 100;
		btSaveUTF8.setLayoutData(fd_btnSaveUTF8);
		btSaveUTF8.setText("Save &UTF-8");
		
		Button btSaveTH = new Button(shell, SWT.FLAT);
		btSaveTH.setFont(Config.getTheme().getFontBold());
		FormData fd_btnSaveTIS620 = new FormData();
		fd_btnSaveTIS620.top = new FormAttachment(table, 10);
		fd_btnSaveTIS620.left = new FormAttachment(btSaveUTF8, 10);
		fd_btnSaveTIS620.width = 100;
		btSaveTH.setLayoutData(fd_btnSaveTIS620);
		btSaveTH.setText("Save &TIS620");
		
		Button btPrint = new Button(shell, SWT.NONE);
		btPrint.setFont(Config.getTheme().getFontBold());
		FormData fd_btnPrint = new FormData();
		// Print lines up with the left edge of the middle summary text and sits level with the
		// save buttons.
		fd_btnPrint.right = new FormAttachment(txStat1, 85);
		fd_btnPrint.top = new FormAttachment(btSaveUTF8, 0, SWT.TOP);
		fd_btnPrint.left = new FormAttachment(txStat1, 0, SWT.LEFT);
		btPrint.setLayoutData(fd_btnPrint);
		btPrint.setText("Print");
		
		btSaveUTF8.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				encoding = "UTF-8";
				save();
			}
			
		});
		
		btSaveTH.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				encoding = "TIS620";
				save();				
			}
		});
		
		btPrint.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				ReportBuilder rptBuilder = new ReportBuilder();
				// Relative path, resolved against the process working directory; the report is
				// built from the rows shown in this table.
				rptBuilder.setJasperFile("./reporttemplate/circulation/SyncCircOffline.jrxml");
				rptBuilder.generateJPReport(table);
				rptBuilder.showReportDlg(shell);
				
			}
			
		});
		
	}
	
	/**
	 * Joins the calendar year with the rest of the timestamp formatted as -MM-dd HH:mm:ss in the
	 * US locale.
	 */
	private String getCurrentTime(){
		Calendar now = Calendar.getInstance(Locale.US);
		SimpleDateFormat date = new SimpleDateFormat("-MM-dd HH:mm:ss", Locale.US);
		return now.get(Calendar.YEAR)+date.format(now.getTime());
	}
	
	private void save(){
		// An empty table, or a cancelled file dialog, writes nothing.
		if(table.getItemCount() > 0){
			FileDialog fd = new FileDialog(shell, SWT.SAVE | SWT.SINGLE);
			String[] filterExt = {"*.csv"};
			fd.setFilterExtensions(filterExt);
			String file = fd.open();
			if(file != null){
				// .csv is appended only when the chosen name contains ".csv" nowhere, so a name
				// that already includes it anywhere is kept as is.
				if(file.indexOf(".csv") == -1)
					file = file+".csv";
				// Replaces every backslash with a forward slash; the regex \\\\ matches one
				// literal backslash.
				file = file.replaceAll("\\\\", "/");
				int i,c;
				StringBuffer row;
				ArrayList<String> collection = new ArrayList<String>();
				TableItem it;
				int columnCount = table.getColumnCount();
				int rowCount = table.getItemCount();
				for(i=0; i<rowCount; i++){
					row = new StringBuffer();
					it = table.getItem(i);
					// Cells are joined with bare commas and are not quoted, so a comma inside a
					// cell shifts the columns in the saved file.
					for(c=0; c<columnCount; c++){
						if(c>0){
							row.append(",");
						}
						row.append(it.getText(c));
					}
					collection.add(row.toString());
				}
				File newfile;
				newfile = new File(file);
				try {
					if(!newfile.exists()){
						System.out.println("Create new file "+file);
						newfile.createNewFile();
					}
					// Opened with append set to false, so an existing file is overwritten.
					DataOutputStream dos = new DataOutputStream(new FileOutputStream(newfile, false));
					try {
						for(int r = 0; r<collection.size(); r++){
							String dataLine = collection.get(r)+"\n";
							// Each line is encoded with the chosen charset and ends in a single
							// \n; an unsupported charset name raises an IOException that the
							// handler below reports.
							dos.write(dataLine.getBytes(encoding));
						}
					} finally {
						dos.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					mb.setText("Error");
					mb.setMessage("Cannot save file " + file + "\n" + e1.getMessage());
					mb.open();
				} 
			}
		}
	}
}
