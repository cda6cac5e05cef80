/*
 * Builds a circulation-statistics dialog that counts in-library usage records by activity type,
 * grouped either by a date period or by one item field. The settings composite at the top supplies
 * a config record. Pressing its show button rebuilds the table columns from the chosen activity
 * codes, runs one SQL query built by prepareQuery, and folds each result row into a keyed row of
 * the shared table model. The virtual table draws from the model's data list, which Save writes to
 * a CSV file and Print hands to a report builder. createContents must run before showResult, since
 * it sets the config record, the columns and the sorter.
 */
package com.lm.circulation.statreport.ui;

import com.lm.circulation.common.code.CodeInlibusage;
import com.lm.circulation.statreport.model.CircstatTableInfo;
import com.lm.circulation.statreport.model.CircstatTableRow;
import com.lm.circulation.statreport.model.CirctranOtherStatisticConfigRecord;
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

/**
 * Modal SWT dialog; open blocks in its own event loop until the shell is disposed.
 */
public class  LibuseSingleFieldDialog extends Dialog{

	protected Object result;
	protected Shell shlConfig;
	private Table table;
	/**
	 * Data list read once from tableInfo; it backs the virtual table and the CSV save, and
	 * showResult clears it before each refill.
	 */
	private ArrayList<ITableFiller> list;
	private ResourceBundle messages;	
	/**
	 * Settings record taken from the composite in createContents; every query, row key and column
	 * list is derived from it.
	 */
	private CirctranOtherStatisticConfigRecord activityConfig; 
	/**
	 * Column headers and keyed rows of the statistic; rows are looked up or created by their group
	 * key.
	 */
	private CircstatTableInfo tableInfo;	
	
	/**
	 * Click-to-sort helper for the table; showResult re-sorts by the first column after each
	 * refill.
	 */
	private TableSortColumn sorter;

	/**
	 * Loads the report messages for the configured language and country and creates the empty
	 * table model; no widgets exist until open is called.
	 */
	public LibuseSingleFieldDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");		
		messages = ResourceBundle.getBundle("com.lm.circulation.statreport.message.StatReportLang",
				new Locale(Config.getLanguage(), Config.getCountry()));
		tableInfo = new CircstatTableInfo();
		list = tableInfo.getDataList();
	}
	
	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// The shell is built afresh on each open; the loop keeps dispatching events until Cancel
		// or the window close disposes it, then returns whatever result holds.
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

	private void createContents() {
		shlConfig = new Shell(getParent(), getStyle());
		shlConfig.setSize(893, 610);
		shlConfig.setText("Config");
		shlConfig.setLayout(new FormLayout());
		
		LibuseSingleFieldComposite configComposite = new LibuseSingleFieldComposite(shlConfig,SWT.NONE,messages);
		configComposite.addShowButtonListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				showResult();
			}
		});
		// Read after the composite exists and before prepareTableColumn below, which needs the
		// activity codes from this record.
		activityConfig = configComposite.getActivityConfig();
		FormData fd_aconfigComposite = new FormData();
		// The settings area takes a fixed 140-pixel band at the top; the table fills the space
		// between it and a 34-pixel strip kept for the buttons.
		fd_aconfigComposite.bottom = new FormAttachment(0, 145);
		fd_aconfigComposite.top = new FormAttachment(0, 5);
		fd_aconfigComposite.left = new FormAttachment(0, 5);
		fd_aconfigComposite.right = new FormAttachment(100, -5);
		configComposite.setLayoutData(fd_aconfigComposite);
		
		table = new Table(shlConfig, SWT.BORDER
				| SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(configComposite, 5, SWT.BOTTOM);
		fd_table.bottom = new FormAttachment(100, -34);
		fd_table.left = new FormAttachment(0,5);
		fd_table.right = new FormAttachment(100,-5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Cancel, Print and Save are chained right to left: Cancel aligns with the composite's
		// right edge and each next button attaches 5 pixels left of the previous one.
		Button btnCancel = new Button(shlConfig, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				shlConfig.close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(table, 5);
		fd_btnCancel.right = new FormAttachment(configComposite,0,SWT.RIGHT);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		Button btnPrint = new Button(shlConfig, SWT.NONE);
		btnPrint.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				ReportBuilder rptBuilder = new ReportBuilder();
				// The report is generated from the table's current contents, so it prints what the
				// last show produced.
				rptBuilder.setJasperFile("./reporttemplate/circulation/Circulation transaction.jrxml");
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
		btnSave.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){		
				FileDialog fileDialog = new FileDialog(shlConfig, SWT.SAVE);
				fileDialog.setFilterNames(new String[] { "Comma separated value files","All files (*.*)" });
				fileDialog.setFilterExtensions(new String[] { "*.csv", "*.*" });
				fileDialog.setText("Choose file to save");
				String filename = fileDialog.open();
				if (filename != null) 
				{
					// The header row is copied from the visible column titles, so it matches the
					// columns of the last rebuild.
					String[] header = new String[table.getColumnCount()];
					for(int i =0;i<header.length;i++)
						header[i] = table.getColumn(i).getText();
					File file = new File(filename);
					// A missing file is created first; if that fails the user is told and nothing
					// is written.
					if(!file.exists())
					{
						try {
							file.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
							Messenger.error(shlConfig, "Cannot create file : " + filename);
							return;
						}
					}
					// Rows come from the model's data list rather than from drawn table items; a
					// failed write only skips the debug log.
					boolean success = FileOperator.writeToFile(list, header, file, false);
					if(success)
					 Logger.getLogger(this.getClass()).debug("Write table to file : " + filename);
				}
				return;
			}
		});
		FormData fd_btnSave = new FormData();
		fd_btnSave.top = new FormAttachment(table, 5);
		fd_btnSave.right = new FormAttachment(btnPrint, -5);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");
		
		// Columns must exist before the set-data listener and the sorter are attached, as both
		// work on the table's columns and the data list.
		prepareTableColumn();
		TableOperator.addListenerSetData(table,list);
		sorter = TableSortColumn.prepareSortTable(table, 0);
		sorter.setColumnText(0);
	}

	private void prepareTableColumn(){
		// Old columns are disposed so repeated shows do not stack a new set beside the previous
		// one.
		TableColumn[] tcs = table.getColumns();
		for(int i=0;i<tcs.length;i++)
			tcs[i].dispose();
		// Header order is Group By, one column per activity code in config order, then Total and
		// %; three codes give six columns. Activity columns are keyed by their code char, which
		// the fill methods later look up through getColumnIndex with the CIRC_TYPE value.
		tableInfo.addColumnHeader(' ', "Group By"); //$NON-NLS-1$
		for(int i=0; i<activityConfig.getActivityCodes().length();i++){
			char forActivity = activityConfig.getActivityCodes().charAt(i);
			tableInfo.addColumnHeader(forActivity,CodeInlibusage.getFullDesc(forActivity, false, ""));
		}
		tableInfo.addColumnHeader(' ', "Total"); //$NON-NLS-1$
		tableInfo.addColumnHeader(' ', "%"); //$NON-NLS-1$
		
		for(int i = 0; i < tableInfo.getColumnCount()  ; i++)
		{
			TableColumn column = new TableColumn(table, SWT.NONE);
			// The group column is wider (85 px) than the count columns (70 px).
			if(i==0)
				column.setWidth(85);
			else
				column.setWidth(70);
			column.setText(tableInfo.getColumnHeader(i));
		}
	}
	
	/**
	 * Display the statistic result with selected condition.
	 */
	private void showResult(){
		// Model and columns are reset first so a changed set of activity codes gets fresh headers
		// before rows are filled.
		tableInfo.clearInfo();
		prepareTableColumn();
		String sqltest = prepareQuery();
		// The query is built here only to print it; each fill method builds it again.
		System.out.println(sqltest);
		list.clear();
		
		// Date grouping wins when both are set; when neither a date period nor a field is chosen
		// the list stays empty and the table shows no rows.
		if(activityConfig.getGroupByDate() != ' '){
			tableDateType();
			tableInfo.prepareDataList("Summary"); //$NON-NLS-1$
		}
		else if(!activityConfig.getSpecificField().equals("")){
			tableFieldType();
			tableInfo.prepareDataList("Summary"); //$NON-NLS-1$
		}			
		
		table.setItemCount(0); //workaround to force the table to refresh itself
		table.setItemCount(list.size());
		sorter.sort(table.getColumn(0),1);
	}

	/**
	 * Display the statistic result by date related.
	 */
	private void tableDateType() {
		// Works in two passes: first every period from the from-date to the to-date gets a row, so
		// periods with no activity still appear; then the query's counts are written into those
		// rows.
		boolean havenext = true; 
		CircstatTableRow row;
		
		Calendar beginTemp = Calendar.getInstance(Locale.US);		
		Calendar endTemp = Calendar.getInstance(Locale.US);
		
		beginTemp.setTimeInMillis(activityConfig.getFromDate().getTime());
		endTemp.setTimeInMillis(activityConfig.getToDate().getTime());
		
		String key = "";  //$NON-NLS-1$
		while (havenext) {
			switch (activityConfig.getGroupByDate()) {
			case 'd':
				// Each part is zero-padded by prefixing 0 and keeping the last two chars: day 5
				// gives 05, day 12 gives 012 then 12. Calendar months start at 0, hence the +1.
				// Keys read dd-MM-yyyy for d, HH |dd-MM-yyyy for h, MM-yyyy for m and yyyy for y.
				String day = "0"+String.valueOf(beginTemp.get(Calendar.DAY_OF_MONTH)); //$NON-NLS-1$
				day = day.substring(day.length() - 2);
				String month = "0"+String.valueOf(beginTemp.get(Calendar.MONTH)+1); //$NON-NLS-1$
				month = month.substring(month.length() - 2);
				String year = String.valueOf(beginTemp.get(Calendar.YEAR));
				key = day +"-"+ month +"-"+ year; //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case 'h':
				String hour = "0"+String.valueOf(beginTemp.get(Calendar.HOUR_OF_DAY)); //$NON-NLS-1$
				hour = hour.substring(hour.length() - 2);
				day = "0"+String.valueOf(beginTemp.get(Calendar.DAY_OF_MONTH)); //$NON-NLS-1$
				day = day.substring(day.length() - 2);
				month = "0"+String.valueOf(beginTemp.get(Calendar.MONTH)+1); //$NON-NLS-1$
				month = month.substring(month.length() - 2);
				year = String.valueOf(beginTemp.get(Calendar.YEAR));
				key =  hour +" |"+ day +"-"+ month +"-"+ year; //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case 'm':
				month = "0"+String.valueOf(beginTemp.get(Calendar.MONTH)+1); //$NON-NLS-1$
				month = month.substring(month.length() - 2);
				year = String.valueOf(beginTemp.get(Calendar.YEAR));
				key =  month +"-"+ year; //$NON-NLS-1$
				break;
			case 'y':
				year = String.valueOf(beginTemp.get(Calendar.YEAR)) ;
				key =  year;
				break;
			default:
				break;
			}
			
			// The returned row is unused here; the call only makes sure a row for this period
			// exists.
			tableInfo.findExistingRowOrCreateNewRow(key);
			
			//go to next
			if (activityConfig.getGroupByDate() == 'h') {
				havenext = (beginTemp.get(Calendar.HOUR_OF_DAY) != endTemp.get(Calendar.HOUR_OF_DAY))
						|| (beginTemp.get(Calendar.DAY_OF_MONTH) != endTemp.get(Calendar.DAY_OF_MONTH))
						|| (beginTemp.get(Calendar.MONTH) != endTemp.get(Calendar.MONTH))
						|| (beginTemp.get(Calendar.YEAR) != endTemp.get(Calendar.YEAR));
				if (havenext)
					beginTemp.add(Calendar.HOUR,1);
			} else if (activityConfig.getGroupByDate() == 'd') {
				havenext = (beginTemp.get(Calendar.DAY_OF_MONTH) != endTemp.get(Calendar.DAY_OF_MONTH))
						|| (beginTemp.get(Calendar.MONTH) != endTemp.get(Calendar.MONTH))
						|| (beginTemp.get(Calendar.YEAR) != endTemp.get(Calendar.YEAR));
				if (havenext)
					beginTemp.add(Calendar.DATE, 1);
			} else if (activityConfig.getGroupByDate() == 'm') {
				havenext = (beginTemp.get(Calendar.MONTH) != endTemp.get(Calendar.MONTH))
						|| (beginTemp.get(Calendar.YEAR) != endTemp.get(Calendar.YEAR));
				if (havenext)
					beginTemp.add(Calendar.MONTH, 1);
			} else if (activityConfig.getGroupByDate() == 'y') {
				havenext = (beginTemp.get(Calendar.YEAR) != endTemp.get(Calendar.YEAR));
				if (havenext)
					beginTemp.add(Calendar.YEAR, 1);
			}
		}
		
		//count each type of activities
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			String sql = "";
			sql = prepareQuery();
			rs = db.retrieveResultSet(sql);
			// The first row is skipped as the summary row from the UNION's first SELECT; with its
			// blank or zero FDATE and blank CIRC_TYPE it is the row expected to sort first.
			rs.next(); // skip first row
			while(rs.next()){
				key = ""; //$NON-NLS-1$
				// The database joins unpadded numbers with '-', so padding here rebuilds the exact
				// key format of the first pass and counts land in the pre-created rows; an hourly
				// value with hour 9, day 4 and month 6 becomes 09 |04-06- followed by the year.
				String[] setformattime = rs.getString("FDATE").split("-");
				if (activityConfig.getGroupByDate() == 'h') {
					if(setformattime[0].length()<2)
						setformattime[0] ="0"+setformattime[0] ;
					if(setformattime[1].length()<2)
						setformattime[1] ="0"+setformattime[1] ;
					if(setformattime[2].length()<2)
						setformattime[2] ="0"+setformattime[2] ;
					key =setformattime[0]+" |"+setformattime[1]+"-"+setformattime[2]+"-"+setformattime[3];    
				} else if (activityConfig.getGroupByDate() == 'd') {
					if(setformattime[0].length()<2)
						setformattime[0] = "0"+setformattime[0];
					if(setformattime[1].length()<2)
						setformattime[1] = "0"+setformattime[1];
					key =setformattime[0]+"-"+setformattime[1]+"-"+setformattime[2];  
				} else if (activityConfig.getGroupByDate() == 'm') {
					if(setformattime[0].length()<2)
						setformattime[0] = "0"+setformattime[0];
					key =setformattime[0]+"-"+setformattime[1]; 
				} else if (activityConfig.getGroupByDate() == 'y') {
					key =setformattime[0];
				}
				
				if (key == null)
					key = "No specified"; //$NON-NLS-1$
				
				// A key not made in the first pass gets a new row. The count goes into the column
				// of the row's activity type, so each period and type pair from the GROUP BY fills
				// one cell.
				row = tableInfo.findExistingRowOrCreateNewRow(key);
				String circType = rs.getString("CIRC_TYPE");
				int countC = rs.getInt("COUNTC");
				row.setIntData(tableInfo.getColumnIndex(circType),countC);
			}
		} catch (Exception e) {
			// Any database or parsing error is only logged; rows filled before it stay in the
			// model.
			Logger.getLogger(this.getClass()).error("An error occur.", e);
		} finally {
			// Released in finally so the statement is freed on success and on failure alike.
			db.releaseStatement(rs);
		}
	}

	/**
	 * Display the statistic result by field related.
	 */
	private void tableFieldType() {
		
		
		// Unlike tableDateType, no rows are pre-created: only field values that occur in the data
		// get rows.
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			String sql = "";
			sql = prepareQuery();
			rs = db.retrieveResultSet(sql);
			// The summary row, with its -1 or blank field value and blank CIRC_TYPE, is expected
			// to sort first and is skipped.
			rs.next(); // skip first row
			while(rs.next()){
				String key = ""; //$NON-NLS-1$
				// For CALLNUM the query returns the call-group description instead of a code, so
				// no code lookup follows.
				if(activityConfig.getSpecificField().equals("ITEMCLASSID"))
					key = rs.getString("ITEMCLASSID");
				else if(activityConfig.getSpecificField().equals("ITEM_CODE"))
					key = rs.getString("ITEM_CODE");
				else if(activityConfig.getSpecificField().equals("CALLNUM"))
					key = rs.getString("DESCRIPTION");

				// A null value from the LEFT JOIN becomes No specified; code values are shown with
				// their description, so code A1 becomes 'A1'-<description>, or 'A1'-Unknown when
				// no record is found.
				if (key == null)
					key = "No specified"; //$NON-NLS-1$
				else if(!activityConfig.getSpecificField().equals("CALLNUM"))
					key = codeDescription(activityConfig.getSpecificField(),key,true);
	
				CircstatTableRow row = tableInfo.findExistingRowOrCreateNewRow(key);
				String circType = rs.getString("CIRC_TYPE");
				int countC = rs.getInt("COUNTC");
				row.setIntData(tableInfo.getColumnIndex(circType),countC);
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error("An error occur.", e);
		} finally {
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Construct sql sentence by selected condition.
	 * @return sql sentence
	 */
	private String prepareQuery(){
		// Builds a CTE named CIRC_STAT holding one count per group and activity type, then UNIONs
		// a single summary row with it. The separate buffers hold inner columns, FROM, WHERE,
		// inner GROUP BY, outer columns, summary columns and ORDER BY, and they grow in step so
		// column positions match across the UNION.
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

		tempFrom.append(Config.getSchema()+".INLIBUSAGE IL");
		
		// Field grouping applies only without date grouping; appendString adds a separator only to
		// non-empty buffers, so the first column never starts with a comma.
		if (activityConfig.getGroupByDate() == ' ' && activityConfig.getSpecificField() != null && activityConfig.getSpecificField().length() > 0) {
			appendString(tempColumn, ",");
			appendString(tempGroup, ",");
			appendString(queryColumn, ",");
			appendString(countTotalColumn, ",");
			appendString(orderbyColumn, ",");
			// Call numbers are grouped via the item's call group; other fields come straight from
			// the joined item row.
			if(activityConfig.getSpecificField().equals("CALLNUM")){
				tempFrom.append(" LEFT JOIN "+Config.getSchema()+".ITEM IT "
						+"ON IL.ITEMID = IT.ITEMID LEFT JOIN "+Config.getSchema()+".CALLGROUP SPEC "
						+"ON IT.CALLGRPID = SPEC.CALLGRPID");
				tempColumn.append("SPEC.DESCRIPTION AS DESCRIPTION");
				tempGroup.append("SPEC.DESCRIPTION");
				queryColumn.append("CS.DESCRIPTION");	
				orderbyColumn.append("DESCRIPTION");
			}else{
				tempFrom.append(" LEFT JOIN "+Config.getSchema()+".ITEM SPEC "
						+"ON IL.ITEMID = SPEC.ITEMID");
				tempColumn.append("SPEC."+activityConfig.getSpecificField()+" AS "+activityConfig.getSpecificField());
				tempGroup.append("SPEC."+activityConfig.getSpecificField());
				queryColumn.append("CS."+activityConfig.getSpecificField());	
				orderbyColumn.append(activityConfig.getSpecificField());
			}
			
			// The summary row needs a placeholder in each grouping column so both halves of the
			// UNION have the same column list; fields containing ID get a numeric -1, the others a
			// blank.
			if(activityConfig.getSpecificField().indexOf("ID") != -1)
				countTotalColumn.append("-1 AS "+activityConfig.getSpecificField());
			else if(activityConfig.getSpecificField().equals("CALLNUM"))
				countTotalColumn.append("' ' AS DESCRIPTION");
			else
				countTotalColumn.append("' ' AS "+activityConfig.getSpecificField());
		}
		
		if(activityConfig.getGroupByDate() != ' '){
			appendString(tempColumn, ",");
			appendString(tempGroup, ",");
			appendString(queryColumn, ",");
			appendString(countTotalColumn, ",");
			appendString(orderbyColumn, ",");
			String dateGroup = "";
			// FDATE is built in SQL from unpadded parts joined by '-'; tableDateType pads them
			// back into its row keys.
			switch (activityConfig.getGroupByDate()) {
		
			case 'd':
				dateGroup = "DAY(IL.DATE)||'-'|| MONTH(IL.DATE)||'-'|| YEAR(IL.DATE)";
				break;
			case 'h':
				dateGroup = "HOUR(IL.DATE)||'-'|| DAY(IL.DATE)||'-'|| MONTH(IL.DATE)||'-'|| YEAR(IL.DATE)";
				break;
			case 'm':
				dateGroup = "MONTH(IL.DATE)||'-'|| YEAR(IL.DATE)";
				break;
			case 'y':
				dateGroup = "YEAR(IL.DATE)";
				break;
			default:
				break;
			}
			tempColumn.append(dateGroup+" AS FDATE");
			tempGroup.append(dateGroup);
			queryColumn.append("CS.FDATE");
			// A year-only FDATE is numeric, so its placeholder is 0 rather than a blank string.
			if(activityConfig.getGroupByDate() == 'y')
				countTotalColumn.append("0 AS FDATE");
			else
				countTotalColumn.append("' ' AS FDATE");
			orderbyColumn.append("FDATE");
		}
		
		appendString(tempColumn, ",");
		appendString(tempGroup, ",");
		appendString(queryColumn, ",");
		appendString(countTotalColumn, ",");
		appendString(orderbyColumn, ",");
		// Activity type and its count always come last; for month grouping the inner columns read
		// MONTH(IL.DATE)||'-'|| YEAR(IL.DATE) AS FDATE,IL.TYPE AS CIRC_TYPE,COUNT(IL.TYPE) AS
		// COUNTC. The summary's COUNTC counts CIRC_STAT rows, not usages.
		tempColumn.append("IL.TYPE AS CIRC_TYPE,COUNT(IL.TYPE) AS COUNTC");
		tempGroup.append("IL.TYPE");
		queryColumn.append("CS.CIRC_TYPE,CS.COUNTC");
		countTotalColumn.append("' ' AS CIRC_TYPE, COUNT(CIRC_TYPE) AS COUNTC");
		orderbyColumn.append("CIRC_TYPE");

		// Only the first branch is used; the value ??? leaves out the branch filter, and the AND
		// below is then skipped because the buffer is still empty.
		if(!activityConfig.getBranches().get(0).equals("???"))
			tempWhere.append("IL.BRANCHID = '" +activityConfig.getBranches().get(0)+"'");
		appendString(tempWhere, " AND ");
		
		// Activity codes become an OR list: codes ab give (IL.TYPE = 'a' OR IL.TYPE = 'b').
		for (int i = 0; i< activityConfig.getActivityCodes().length(); i++)
		{
			appendString(tempWhereCirctype, " OR ");
			tempWhereCirctype.append("IL.TYPE = '"+activityConfig.getActivityCodes().charAt(i)+"'");
		}
		tempWhere.append("("+tempWhereCirctype+")");
		appendString(tempWhere, " AND ");
		tempWhere.append("IL.DATE BETWEEN '");
		Calendar begin = Calendar.getInstance(Locale.US);
		Calendar end = Calendar.getInstance(Locale.US);
		begin.setTimeInMillis(activityConfig.getFromDate().getTime());
		end.setTimeInMillis(activityConfig.getToDate().getTime());
		// the chosen times too (DATE is a timestamp: a bare day is its midnight, so the last day fell out)
		tempWhere.append(DateOperator.toDateTimeString(begin.getTime()));
		appendString(tempWhere, "' AND '");
		tempWhere.append(DateOperator.toDateTimeString(end.getTime())+"'");

		// Resulting shape: WITH CIRC_STAT AS (SELECT ... FROM ... WHERE ... GROUP BY ...) SELECT
		// <summary> FROM CIRC_STAT CS UNION SELECT <columns> FROM CIRC_STAT CS ORDER BY <group
		// column>,CIRC_TYPE.
		tempTable.append("WITH CIRC_STAT AS (SELECT " + tempColumn.toString()); //----temp table
		tempTable.append(" FROM " + tempFrom.toString());
		tempTable.append(" WHERE " + tempWhere.toString());
		tempTable.append(" GROUP BY " + tempGroup.toString()+")");
		
		query.append(tempTable.toString()+" ");
		
		query.append("SELECT " + countTotalColumn  + " FROM CIRC_STAT CS UNION");
		query.append(" SELECT " + queryColumn.toString()  ); 
		query.append(" FROM CIRC_STAT CS"); 
		query.append(" ORDER BY " + orderbyColumn.toString() ); 
			
		return query.toString();
	}

	/**
	 * Append the additional string to sql sentence.
	 * @param buffer whole sql sentence
	 * @param str additional string
	 */
	private void appendString(StringBuffer buffer, String str){
		// The separator is added only after existing content, which lets each clause start without
		// a leading separator.
		if(buffer.length() > 0)
			buffer.append(str);
	}
	
	/**
	 * Item fields are looked up with kind 'i' and patron fields with 'p'; any other field name
	 * finds no record. front chooses 'CODE'-Desc or Desc(CODE), and a missing record puts Unknown
	 * in place of the description.
	 */
	private String codeDescription(String field,String code,boolean front) {
		RecFieldCodeRecord codeRecord = null;
		if (field.equals("ITEMCLASSID"))
			codeRecord = SearchRecField.getInstance().getRecFieldCodeRecord('i', field, code);
		else if (field.equals("ITEM_CODE"))
			codeRecord = SearchRecField.getInstance().getRecFieldCodeRecord('i', field, code);
		else if (field.equals("PTNCLASSID"))
			codeRecord = SearchRecField.getInstance().getRecFieldCodeRecord('p', field, code);
		else if (field.equals("DEPT"))
			codeRecord = SearchRecField.getInstance().getRecFieldCodeRecord('p', field, code);
		else if (field.equals("PTN_CODE"))
			codeRecord = SearchRecField.getInstance().getRecFieldCodeRecord('p', field, code);
		else if (field.equals("PTN_CODE2"))
			codeRecord = SearchRecField.getInstance().getRecFieldCodeRecord('p', field, code);
		
		if (codeRecord != null)
		{
			if(front)
				return "'"+code+"'"+"-"+codeRecord.getDefaultDesc();
			else
				return codeRecord.getDefaultDesc()+"("+code+")";
		}
		else
			if(front)
				return "'"+code+"'"+"-"+"Unknown";
		else
				return "Unknown("+code+")";
	}
	
}
