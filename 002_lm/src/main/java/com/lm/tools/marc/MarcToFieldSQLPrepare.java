/*
 * A desktop tool that reads a MARC file, imports each bibliographic record through the catalogue
 * import mapping, and records a few field values per record for later export as SQL. main sets up
 * logging, config and the session before the window opens. Load fills bibRecords, and Extract
 * turns each entry into an UPDATE statement in a file beside the input, so Extract produces
 * nothing until a Load has run. The two location maps are built once in the constructor and used
 * by getValue while loading. SQL text is gathered in textBufferWriter and flushed to disk one
 * statement at a time.
 */
package com.lm.tools.marc;

import com.lm.catalogue.import_export.LMImportRecord;
import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.config.LmSplash;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.StringCollection;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.validator.LMValidator;
import com.lm.common.validator.bean.ValidateResultRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.marc4j.MarcStreamReader;
import org.marc4j.marc.Leader;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

public class MarcToFieldSQLPrepare {

	protected Shell shell;

	private Text txtFilePath;

	private String filename = "";
	
	/**
	 * Holds one entry per record that reached the save step of the last Load. Each Load clears it
	 * and the Extract handler reads it.
	 */
	private ArrayList<FindParam> bibRecords = new ArrayList<FindParam>();
	
	/**
	 * Maps a 945$l value to its replacement. Line n of the FROM file is paired with line n of the
	 * TO file. The map stays empty if the two files differ in length.
	 */
	private Map<String, String> locationMapBranch;
	private Map<String, String> locationMapLoc;
	
	private Text txtOutput;
	private Button btnExtract;

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// Logging is configured first, so anything logged during start-up goes through log4j.
			PropertyConfigurator.configure("log4j.properties");
			// check config
			if (!com.lm.common.config.Config.initial('a'))
				System.exit(0);

			// The splash runs only with a GUI, and its stored exception is rethrown so the window
			// never opens after a failed setup.
			if (Config.isHasGUI()) {
				LmSplash splash = new LmSplash();
				splash.open(Config.getPobject());
				// The database setup ran in the splash's thread; its failure ends the start.
				if (Config.getPobject().getException() != null)
					throw Config.getPobject().getException();
			}
			LmSession.initial();

			MarcToFieldSQLPrepare window = new MarcToFieldSQLPrepare();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		// open blocks here until the shell is disposed, dispatching SWT events in between.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setSize(597, 415);
		shell.setText("MARC to Field");
		shell.setLayout(new FormLayout());

		txtFilePath = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txtFilePath = new FormData();
		fd_txtFilePath.top = new FormAttachment(0, 10);
		fd_txtFilePath.left = new FormAttachment(0, 10);
		txtFilePath.setLayoutData(fd_txtFilePath);

		// Matches the first run of six digits in 907$a. For example, ".b123456" yields 123456, and
		// "1234567" yields 123456 because only the first six digits are taken.
		Pattern pt = Pattern.compile("\\d{6}");

		Button btnLoad = new Button(shell, SWT.NONE);
		btnLoad.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fdialog = new FileDialog(shell, 64);
				String file = fdialog.open();
				if (file != null && file.length() > 0) {
					// Results from an earlier Load are discarded, so each file replaces the
					// previous list rather than adding to it.
					bibRecords.clear();
					filename = file;
					txtFilePath.setText(filename);
					MarcStreamReader reader = FileOperator.readMARCFromFile(
							filename, "UTF-8");
					while (reader.hasNext()) {
						Record marcRecord = null;
						try {
							// A record that fails to parse is logged and skipped, and reading goes
							// on with the next record.
							marcRecord = reader.next();
						} catch (Exception ex) {
							Logger.getLogger(FileOperator.class).error("file parsing error", ex);
							marcRecord = null;
						}
						if (marcRecord == null)
							continue;
						
						// mapping
						ImportExportObject object = new ImportExportObject();
						object.setRecordType('b',' ');
						StringBuffer authorHeadingTags = new StringBuffer();
						StringBuffer subjectHeadingTags = new StringBuffer();
						ArrayList<AccesspointRecord> acplist = AccesspointOperator.getAccesspoint(object.getMainRecordType()); 
						for(int i=0;i<acplist.size();i++)
						{
							AccesspointRecord acp = acplist.get(i);
							if(acp.getSearchType()=='a')
								authorHeadingTags.append(acp.getTag()+",");
							else if(acp.getSearchType()=='s')
								subjectHeadingTags.append(acp.getTag()+",");
						}
						LMImportRecord importRecord = new LMImportRecord(
								marcRecord, null, -1, 'b',
								object.getMainFixedFieldMapping(),
								object.getMainVarFieldMapping(),
								object.getValueMapping());

						// LMRecord
						LMRecord mainRecord = importRecord.getLMRecord();

						// validate record
						String validateSave = LmConfig
								.getValue(5);
						ValidateResultRecord[] resultRecords = null;
						if (object.isFlagValidateContent()) {
							// Validation runs only when the import object asks for it and config
							// value 5 is "2".
							if (validateSave.equals("2")) {
								resultRecords = LMValidator.validateLMRecord(
										mainRecord, false, null);
							} else if (validateSave.equals("1")) {
							}
						}
						
						// save record
						if (resultRecords == null
								|| !validateSave.equals("2")
								|| resultRecords.length <= 0) {
							// Reached when validation did not run, when the setting is not "2", or
							// when the validator returned an empty array. Records with validation
							// results are neither saved nor listed.
							RecordOperator.removeId(mainRecord);
							RecordOperator.saveRecord(mainRecord, true,
									'a');
							
							// add to result
							FindParam record = new FindParam();
							// The BIBID comes from 907$a. A missing field, or a field without six
							// digits, sets id 0.
							VariableField varId = marcRecord.getVariableField("907");
							if(varId!=null){
								MarcTagDb mdb = new MarcTagDb(varId);
								String sId = mdb.getData("a");
								Matcher mt = pt.matcher(sId);
								if(mt.find()){
									String id= mt.group(0);
									System.out.println(id);
									record.setId(Integer.parseInt(id));
								}else{
									record.setId(0);								
								}
							}else{
								record.setId(0);
							}
							
							// The same subfield 945$l feeds two columns: BRANCHID through the
							// branch map and NOTE through the location map. An unmapped value is
							// stored as read.
							getValue("BRANCHID","945","l",null,marcRecord,record,true, locationMapBranch);
							getValue("NOTE","945","l",null,marcRecord,record,true, locationMapLoc);
							// "L6" and "L7" are not MARC tags; getValue reads them from the
							// leader.
							getValue("MAT_TYPE","L6",null,null,marcRecord,record,true,null);
							getValue("BIB_LVL","L7",null,null,marcRecord,record,true,null);
							
							bibRecords.add(record);
						} 
					}
					//finish reading
					StringBuffer buff  = new StringBuffer();
					buff.append("---read " + bibRecords.size() +" record(s)---\n---Show first 10000 character---\n");
					for(int i=0;i<bibRecords.size();i++)
					{
						FindParam bib = bibRecords.get(i);
						// The size is checked before each append, so the text can run past 10000
						// characters by up to one entry.
						if(buff.length()>=10000)
							break;
						buff.append( bib.toString() + " \n");
					}
					txtOutput.setText(buff.toString());
				}			
			}
		});
		fd_txtFilePath.right = new FormAttachment(btnLoad, -6);
		FormData fd_btnLoad = new FormData();
		fd_btnLoad.top = new FormAttachment(0, 6);
		fd_btnLoad.right = new FormAttachment(100, -10);
		btnLoad.setLayoutData(fd_btnLoad);
		btnLoad.setText("Load");

		btnExtract = new Button(shell, SWT.NONE);
		btnExtract.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(filename!=null && filename.length()>0)
				{
					File fileToLoad = new File(filename);
					// The output name is the input name plus a suffix, for example /data/bib.mrc
					// becomes /data/bib.mrc_UPDATE.sql.
					File fileToWrite = new File(fileToLoad.getParent(), fileToLoad.getName() + "_UPDATE.sql");
					try {
						// The file is deleted and recreated because writeBuffer appends. Without
						// this, a second Extract would add the statements again after the old
						// ones.
						fileToWrite.delete();
						fileToWrite.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
						return;
					}
					for(int i=0;i<bibRecords.size();i++)
					{
						FindParam bib = bibRecords.get(i);
						String updateSQL = bib.getUpdateSQL();
						// Entries whose getUpdateSQL returns null produce no statement. Each
						// statement is written to the file as soon as it is built.
						if(updateSQL!= null){
							addBuffer("UPDATE LMINST.BIBBASE SET " + updateSQL + " WHERE BIBID = " + bib.getId() +";");
							writeBuffer(fileToWrite);
						}						
					}
					Messenger.info(shell, "Save to " + filename);
				}			
			}
		});
		FormData fd_btnExtract = new FormData();
		fd_btnExtract.bottom = new FormAttachment(100, -10);
		fd_btnExtract.right = new FormAttachment(100, -10);
		btnExtract.setLayoutData(fd_btnExtract);
		btnExtract.setText("Extract");
		
		txtOutput = new Text(shell, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData fd_txtOutput = new FormData();
		fd_txtOutput.top = new FormAttachment(txtFilePath, 5);
		fd_txtOutput.bottom = new FormAttachment(btnExtract, -5);
		fd_txtOutput.left = new FormAttachment(0, 10);
		fd_txtOutput.right = new FormAttachment(100, -10);
		txtOutput.setLayoutData(fd_txtOutput);

	}
	
	/**
	 * Loads the two value maps from files under ./meta relative to the working directory. The maps
	 * must exist before any Load, because getValue reads them.
	 */
	public MarcToFieldSQLPrepare()
	{
		locationMapBranch = new HashMap<String,String>();
		StringCollection collBranchFrom = FileOperator.read("./meta/bBRANCHID_FROM.cnf");
		StringCollection collBranchTo = FileOperator.read("./meta/bBRANCHID_TO.cnf");
		// The cursors start before the first row, so goNext must run before each getRow.
		collBranchFrom.goBeforeFirst();
		collBranchTo.goBeforeFirst();
		if(collBranchFrom.size()==collBranchTo.size()){
			while(collBranchFrom.hasNext()){
				collBranchFrom.goNext();
				collBranchTo.goNext();
				locationMapBranch.put(collBranchFrom.getRow(), collBranchTo.getRow());
			}
		}
		
		locationMapLoc = new HashMap<String,String>();
		StringCollection collLocFrom = FileOperator.read("./meta/iLOCID_FROM.cnf");
		StringCollection collLocTo = FileOperator.read("./meta/iLOCID_TO.cnf");
		collLocFrom.goBeforeFirst();
		collLocTo.goBeforeFirst();
		if(collLocFrom.size()==collLocTo.size()){
			while(collLocFrom.hasNext()){
				collLocFrom.goNext();
				collLocTo.goNext();
				locationMapLoc.put(collLocFrom.getRow(), collLocTo.getRow());
			}
		}
	}
	
	/**
	 * Reads one value from the record and stores it in out under fieldName. A tag starting with
	 * 'L' selects a leader position. Any other tag is read from the first matching variable
	 * field's subfields.
	 */
	private String getValue(String fieldName, String tag,
			String subfieldList,String regex, Record record, FindParam out,
			boolean useQuote,Map<String,String> mapValue){
		String sValue="";
		if(tag.charAt(0)=='L'){
			// read from leader
			Leader leader = record.getLeader();
			// "L6" gives the type of record and "L7" gives the first of the two
			// implementation-defined characters. Any other 'L' tag stores a single space.
			switch (tag.charAt(1)) {
				case '6':
					sValue = String.valueOf(leader.getTypeOfRecord());
					break;
				case '7':
					char[] pos7_8 = leader.getImplDefined1();
					sValue = String.valueOf(pos7_8[0]);
					break;
				default:
					sValue = " ";
					break;
			} 
			// The leader path always sets the parameter, even when the value is a space.
			out.setParam(fieldName, sValue, useQuote);
		}else {
			VariableField varField = record.getVariableField(tag);
			if (varField != null) {
				MarcTagDb mdb = new MarcTagDb(varField);
				sValue = mdb.getData(subfieldList);
				// An absent field, or empty subfield data, sets no parameter and returns "".
				if (sValue == null || sValue.length() <= 0) {
					sValue = "";
				} else {
					// For example, with the map {"abc"->"01"}, 945$l "abc" stores "01", while
					// "xyz" is not a key and is stored as "xyz".
					if(mapValue!=null && mapValue.get(sValue)!=null){
						sValue = mapValue.get(sValue);
						out.setParam(fieldName, sValue, useQuote);
					} else 	out.setParam(fieldName, sValue, useQuote);
				}
			}
		}
		return sValue;
	}
	
	private void buildString(){
		
	}
	
	/**
	 * Used by addBuffer and writeBuffer. It holds only the statements not yet written to disk.
	 */
	private StringBuffer textBufferWriter = new StringBuffer();
	//add to buffer
	private void addBuffer(String dataLine){
		this.textBufferWriter.append(dataLine + "\n");
	}

	private void writeBuffer(File file){
		// The file is written in append mode, and the buffer is then emptied so the next flush
		// does not repeat earlier lines.
		FileOperator.writeToFile(this.textBufferWriter.toString(), file,true);
		this.textBufferWriter.delete(0, this.textBufferWriter.length());
	}
}
