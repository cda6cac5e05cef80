/*
 * A small SWT desktop tool loads records from an ISO2709 MARC file, shows them in a table, and
 * checks each record's ISN, call number and title for duplicates on a background thread. The load
 * handler fills two parallel lists, the table rows and the parsed Record objects. ProcessThread
 * later walks both by the same index, so processing has to follow a load. Processing appends
 * seven-value rows to processedTableInfo, and the save handler writes those rows to processed.csv.
 * Pressing process with an empty path field rebuilds those rows from that file instead.
 */
package com.lm.tools.marc;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.StringCollection;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.dialog.ThreadDialog;
import com.lm.common.misc.model.StringTableInfo;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.model.ThreadProgress;
import com.lm.common.misc.view.swt.LMBrowseButton;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMStyledText;
import com.lm.common.misc.view.swt.table.LMTable;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.validator.IsnValidator;
import com.lm.common.validator.LccallValidator;
import com.lm.common.validator.TitleValidator;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.marc4j.MarcStreamReader;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

public class MARCProcessing {

	protected Shell shell;
	
	/**
	 * Config, RecordOperator and StringOperator are initialised before any window exists. Any
	 * exception from setup or the event loop is only printed, and the program then ends.
	 */
	public static void main(String[] args) {
	    
		try {
			Config.initial('a');
			RecordOperator.initial();
			StringOperator.initial();
			MARCProcessing window = new MARCProcessing();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private MarcStreamReader reader;
    
    private StringTableInfo loadedTableInfo;
    /**
     * Parsed records in file order: entry i belongs to row i of loadedTableInfo, and ProcessThread
     * reads it by that index.
     */
    private ArrayList<Record> loadedMarc;
    private StringTableInfo processedTableInfo;
    
    /**
     * Values per loaded row: the 001 data and the full record text.
     */
    private final int loadedItemColumn = 2;
    /**
     * Values per processed row: 001, tagged ISN, its dup mark, call number, its dup mark, title,
     * its dup mark.
     */
    private final int processedItemColumn = 7;
    
	public MARCProcessing() {
	    loadedTableInfo = new StringTableInfo("#");
	    processedTableInfo = new StringTableInfo("#");
	    loadedMarc = new ArrayList<Record>();
	}

	/**
	 * Builds the widgets, then runs the SWT event loop on the calling thread until the shell is
	 * disposed, so open returns only when the window closes.
	 */
	public void open() {
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	protected void createContents() {
		shell = new Shell();
		shell.setSize(660, 500);
		shell.setText("MARC Processing");
		shell.setLayout(new FormLayout());
		
		LMLabel browseLabel = new LMLabel(shell, SWT.NONE, "ISO2709 File:");
		browseLabel.onPosition(0, 7, 0, 29, 0, 5, 0, 85);
		
		final LMStyledText browseText = new LMStyledText(shell, SWT.BORDER | SWT.READ_ONLY);
		browseText.attachDetailedRightOf(browseLabel, 0, - 2, browseLabel, 0, 0, browseLabel, 0, 5, null, 100, -205);
		
		LMBrowseButton browseButton = new LMBrowseButton(shell, SWT.FLAT, "...", null, browseText);
		browseButton.attachRightOf(browseText, 0, 0, 5, 40);
		
		LMButton loadButton = new LMButton(shell, SWT.FLAT, "load", null);
		loadButton.attachRightOf(browseButton, 0, 0, 5, 50);
		
		LMButton processButton = new LMButton(shell, SWT.FLAT, "process", null);
		processButton.attachRightOf(loadButton, 0, 0, 5, 60);

		LMButton saveButton = new LMButton(shell, SWT.FLAT, "save", null);
		saveButton.attachRightOf(processButton, 0, 0, 5, 50);
		
		final LMTable loadTable = new LMTable(shell, SWT.FULL_SELECTION | SWT.BORDER, 
				new String[]{"#", "001", "MARC"}, new int[]{50, 80, 520}, new int[]{SWT.RIGHT, SWT.RIGHT, SWT.LEFT});
		
		loadTable.attachDetailedBottomOf(browseLabel, 0, 5, null, 50, 0, null, 0, 5, null, 100, -5); 
		
		final LMTable processTable = new LMTable(shell, SWT.FULL_SELECTION | SWT.BORDER, 
				new String[]{"#", "Loaded 001", "ISN", "dup", "Call #", "dup", "Title", "dup"}, new int[]{40, 80, 100, 60, 100, 60, 150, 60},
				new int[]{SWT.RIGHT, SWT.RIGHT, SWT.LEFT, SWT.CENTER, SWT.LEFT, SWT.CENTER, SWT.LEFT, SWT.CENTER});
		
		processTable.attachDetailedBottomOf(loadTable, 0, 5, null, 100, -5, null, 0, 5, null, 100, -5);
		
		loadButton.addSelectionListener(new SelectionAdapter() {
		    @Override
		    public void widgetSelected(SelectionEvent e) {
		        String path = browseText.getText();
		        // When readMARCFromFile yields null, both lists below are still cleared, so the
		        // table ends up empty.
		        reader = FileOperator.readMARCFromFile(path, "UTF-8");
		        loadedTableInfo.clearInfo();
		        // Both lists are cleared together so that they stay index-aligned.
		        loadedMarc.clear();
		        if(reader != null){
		        	ArrayList<ITableFiller> info = loadedTableInfo.getDataList();
			        while (reader.hasNext()) {
			            Record marc = reader.next();
			            StringTableItem item = new StringTableItem(loadedItemColumn);
			            VariableField control001 = marc.getVariableField("001");
			            // Records without a 001 field show "-" instead.
			            item.setValue(0, (control001 == null) ? "-" : ((ControlField)control001).getData());
			            item.setValue(1, marc.toString());
			            loadedMarc.add(marc);
			            info.add(item);
			        }
		        }
		        loadTable.setData(loadedTableInfo.getDataList());
		        loadTable.refreshTable();
		    }
		});
		
		processButton.addSelectionListener(new SelectionAdapter() {
		    @Override
		    public void widgetSelected(SelectionEvent e) {
		    	processedTableInfo.clearInfo();
		    	// A non-empty path means run the duplicate checks on the loaded records. An empty
		    	// one means reload earlier results from processed.csv in the working directory.
		    	if(browseText.getText().length() > 0){
		    	    //process loadedTableInfo data to processedTableInfo
		    	    //use progress bar dialog
		    	    
			    	ThreadProgress pObject = new ThreadProgress();
			    	pObject.setMessage("Start process");
			    	// The progress maximum is the loaded row count, one step per record.
			    	pObject.setMaxProgress(loadedTableInfo.getDataList().size());
			    	// The worker reads records from loadedMarc and appends its rows to the list
			    	// returned by processedTableInfo.getDataList().
			    	pObject.setBlinker(new ProcessThread(
			    			loadedTableInfo.getDataList(),
			    			processedTableInfo.getDataList(),
			    			pObject));
			    	
			    	ThreadDialog dialog = new ThreadDialog(shell, true);
			    	dialog.open(pObject);
		    	}
		    	else{
		    		//load processedTableInfo from processed.csv file
		    		//if file does not exist, not to put anything in processedTableInfo
		    		File file = new File("processed.csv");
		    		if(file.exists()){
		    			StringCollection collection = FileOperator.read("processed.csv");
		    			collection.goBeforeFirst();
		    			ArrayList<ITableFiller> processedInfo = processedTableInfo.getDataList();
		    			while(collection.goNext()){
		    				StringTableItem item = new StringTableItem(processedItemColumn);
		    				// Save writes each value as "value", joined by commas, so the row is split
		    				// at "," between the quotes; a comma inside a title stays in its value.
		    				String row = collection.getRow();
		    				for(int i=0; i<processedItemColumn; ++i){
		    					// Stripping the outer quotes and splitting with limit -1 keeps
		    					// trailing empty values. For example, "a","","" gives three
		    					// values, the last two empty.
		    					item.setValues(row.substring(1, row.length() - 1).split("\",\"", -1));
		    				}
		    				processedInfo.add(item);
		    			}
		    		}
		    	}
                // The table is re-fed from processedTableInfo in both branches.
                processTable.setData(processedTableInfo.getDataList());
                processTable.refreshTable();
		    }
		});
		
		saveButton.addSelectionListener(new SelectionAdapter() {
		    @Override
		    public void widgetSelected(SelectionEvent e) {
		    	// Nothing is written while no processed rows exist, so an existing processed.csv
		    	// is left as it is.
		    	if(processedTableInfo.getDataList().size() > 0){
		    		//save processedTableInfo to processed.csv
		    		File file = new File("processed.csv");
		    		FileOperator.writeToFile(processedTableInfo.getDataList(), null, file, false);
		    	}
		    }
		});
		
		loadTable.prepareMARCDisplayOnDoubleClick(loadedItemColumn, 1);
		// 3, 5 and 7 are the positions of the three dup headers in processTable.
		processTable.prepareLMRecordDisplayOnDoubleClick(new int[]{3, 5, 7}, 1);
	}
	
    /**
     * Worker that walks the loaded rows, runs the three duplicate checks for each record and
     * appends one processed row per record, advancing pObject after each.
     */
    class ProcessThread extends Thread{
    	
    	private ArrayList<ITableFiller> loadedInfo;
    	private ArrayList<ITableFiller> processedInfo;
    	
    	private ThreadProgress pObject;
    	
    	public ProcessThread(ArrayList<ITableFiller> loadedInfo,
    			ArrayList<ITableFiller> processedInfo,
    			ThreadProgress pObject){
    		this.loadedInfo = loadedInfo;
    		this.processedInfo = processedInfo;
    		this.pObject = pObject;
    	}
    	
    	/**
    	 * Set by the interrupting thread and read by run between records; volatile makes the write
    	 * visible to the worker.
    	 */
    	private volatile boolean interrupted = false;
    	
    	@Override
    	public void run(){
    		
    		int rows = loadedInfo.size();
    		int i;
    		String tag;
    		String loadedId, loadedIsn, loadedCallnum, loadedTitle;
    		
    		if(rows > 0){
	    		for(i=0; i<rows; ++i){
	    			
	    			// Checked once per record, so a record in progress finishes before the loop
	    			// stops.
	    			if(interrupted){
	    				Logger.getLogger(MARCProcessing.class).debug("ProcessThread Interrupted at : " + pObject.getProgress());
	    				// Lowering the maximum to the count done so far, e.g. 37 of 100, makes the
	    				// progress equal its maximum.
	    				pObject.setMaxProgress(pObject.getProgress());
	    				break;
	    			}
	    			
		    		//run through loadedInfo data, get ISN/Call#/title, check for duplication.
	    			Record marc = loadedMarc.get(i);

	    			loadedId = new MarcTagDb(marc.getVariableField("001")).getData();

	    			// The ISN comes from 020 and falls back to 022 when 020 is absent. tag keeps
	    			// which one was used, for the validator and for the shown value such as "022:
	    			// ...".
	    			tag = "020";
	    			VariableField marcIsn = marc.getVariableField(tag);
	    			if(marcIsn == null){
	    				tag = "022";
	    				marcIsn = marc.getVariableField(tag);
	    			}
	    			loadedIsn = new MarcTagDb(marcIsn).getData("a");
	    			loadedCallnum = new MarcTagDb(marc.getVariableField("050")).getData("a");
	    			loadedTitle = new MarcTagDb(marc.getVariableField("245")).getData("ab");
	    			
	    			// i is zero-based here, so the first of 10 records reads "0 of 10".
	    			String message = "Processing : " + loadedTitle + " " + i + " of " + rows;
	    			Logger.getLogger(MARCProcessing.class).debug(message);
	    			pObject.setMessage(message);
	    			
	    			String dupIsn = "";
	    			String dupCallnum = "";
	    			String dupTitle = "";
	    			
	    			// Empty fields are not checked and keep an empty dup mark.
	    			if(loadedIsn.length() > 0){
	    				int[] chkarray = IsnValidator.checkdup(tag, loadedIsn);
	    				// Dup mark rule, shared by all three checks: a null result gives "-" and
	    				// an empty array gives "n". Otherwise the mark is the first number, e.g.
	    				// {42, 57} gives "42".
	    				dupIsn = chkarray == null ? "-" : (chkarray.length > 0 ? String.valueOf(chkarray[0]) : "n");
	    			}
	    			
	    			if(loadedCallnum.length() > 0){
	    				int[] chkarray = LccallValidator.checkdup(loadedCallnum);
	    				dupCallnum = chkarray == null ? "-" : (chkarray.length > 0 ? String.valueOf(chkarray[0]): "n");
	    			}
	    			
	    			if(loadedTitle.length() > 0){
	    				int[] chkarray = TitleValidator.checkdup(loadedTitle);
	    				dupTitle = chkarray == null ? "-" : (chkarray.length > 0 ? String.valueOf(chkarray[0]) : "n");
	    			}
	    			
	    			// The value order must match the seven columns after # in processTable and the
	    			// values split from each CSV row in the process handler.
	    			StringTableItem processedItem = new StringTableItem(processedItemColumn);
	    			// An empty 001 shows as "-", matching the loaded table.
	    			processedItem.setValue(0, loadedId.length() == 0 ? "-" : loadedId);
	    			processedItem.setValue(1, tag + ": " + loadedIsn);
	    			processedItem.setValue(2, dupIsn);
	    			processedItem.setValue(3, loadedCallnum);
	    			processedItem.setValue(4, dupCallnum);
	    			processedItem.setValue(5, loadedTitle);
	    			processedItem.setValue(6, dupTitle);
	    			
					processedInfo.add(processedItem);
					
					pObject.incProgress();
	    		}
    		}
			// Clears the blinker set in the process handler, both after the last record and after
			// an interrupt.
			pObject.setBlinker(null);
    	}
    	
    	/**
    	 * Besides the standard interrupt, sets the flag that run polls, since run never checks the
    	 * thread's interrupt status itself.
    	 */
    	@Override
    	public void interrupt(){
    		super.interrupt();
    		interrupted = true;
    	}
    }
}
