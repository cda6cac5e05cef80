/*
 * Shows a dialog that reads a MARC file of holdings and saves each record as a new holding in the
 * database. The OK handler first reads every record into marcList. Then, for each record, it
 * builds a holding LMRecord from the control and data fields and fills the fixed fields with
 * constants plus the BIBID from the 999 field, then saves it. Each successful save is followed by
 * a revision-history entry and a commit, and the counts of saved and unsaved records are shown at
 * the end or in the failure message.
 */
package com.lm.catalogue.import_export.holdings;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.marc4j.MarcStreamReader;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;

/**
 * Import holdings from 999 fields
 */
public class ImportHoldings {

	private Shell shell;
	private String path = "";
	/**
	 * Opened by each OK click, then closed and set back to null in that handler's finally block.
	 */
	private FileInputStream inp;
	private MarcStreamReader reader;
	/**
	 * Holds the whole file in memory; no record is saved until all have been read.
	 */
	private ArrayList<Record> marcList;
	/**
	 * complete counts records whose save returned status 1 and were committed; incomplete counts
	 * every other save.
	 */
	private int complete = 0;
	private int incomplete = 0;

	/**
	 * Launch the application
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// Configuration is initialised with 'a' before any window or database work starts.
			Config.initial('a');
			Config.getPobject().getBlinker().run();
			ImportHoldings window = new ImportHoldings();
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
		// Blocks until the dialog is closed with Cancel or the window trim.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell(shell, SWT.DIALOG_TRIM);
		shell.setSize(450, 100);
		shell.setText("Import Holdings");
		shell.setLayout(new FormLayout());

		// The File label, path box and "..." button form one row at the top; Cancel and OK are
		// anchored below it at the bottom right.
		Label marcFilePathLabel = new Label(shell, SWT.NONE);
		FormData fd_marcFilePathLabel = new FormData();
		fd_marcFilePathLabel.top = new FormAttachment(0, 7);
		fd_marcFilePathLabel.bottom = new FormAttachment(0, 29);
		fd_marcFilePathLabel.left = new FormAttachment(0, 5);
		fd_marcFilePathLabel.right = new FormAttachment(0, 25);
		marcFilePathLabel.setLayoutData(fd_marcFilePathLabel);
		marcFilePathLabel.setText("File:");

		final Text marcFilePathText = new Text(shell, SWT.BORDER);
		FormData fd_marcFilePathText = new FormData();
		fd_marcFilePathText.top = new FormAttachment(0, 5);
		fd_marcFilePathText.bottom = new FormAttachment(0, 29);
		fd_marcFilePathText.left = new FormAttachment(marcFilePathLabel, 5);
		fd_marcFilePathText.right = new FormAttachment(100, -40);
		marcFilePathText.setLayoutData(fd_marcFilePathText);

		Button marcFilePathBrowse = new Button(shell, SWT.FLAT);
		marcFilePathBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog starts at the typed path, if any; path then becomes the chosen file,
				// or null if the dialog is cancelled, and in that case the text box keeps its old
				// text.
				path = marcFilePathText.getText();
				FileDialog dialog = new FileDialog(shell);
				if (path.length() > 0) {
					dialog.setFileName(marcFilePathText.getText());
				}
				path = dialog.open();
				if (path != null) {
					marcFilePathText.setText(path);
				}
			}
		});

		FormData fd_marcFilePathBrowse = new FormData();
		fd_marcFilePathBrowse.top = new FormAttachment(0, 5);
		fd_marcFilePathBrowse.bottom = new FormAttachment(0, 29);
		fd_marcFilePathBrowse.left = new FormAttachment(100, -35);
		fd_marcFilePathBrowse.right = new FormAttachment(100, -5);
		marcFilePathBrowse.setLayoutData(fd_marcFilePathBrowse);
		marcFilePathBrowse.setText("...");

		Button cancel = new Button(shell, SWT.FLAT);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		FormData fd_cancel = new FormData();
		fd_cancel.top = new FormAttachment(marcFilePathBrowse, 5);
		fd_cancel.bottom = new FormAttachment(100, -15);
		fd_cancel.left = new FormAttachment(100, -55);
		fd_cancel.right = new FormAttachment(100, -5);
		cancel.setLayoutData(fd_cancel);
		cancel.setText("Cancel");

		Button ok = new Button(shell, SWT.FLAT);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {

					// Every record is read before any is saved, so an exception while reading ends
					// the run before anything is stored.
					inp = new FileInputStream(path);
					reader = new MarcStreamReader(inp, "UTF-8");

					marcList = new ArrayList<Record>();

					while (reader.hasNext()) {
						Record marc = reader.next();
						marcList.add(marc);
					}

					for (int i = 0; i < marcList.size(); i++) {
						List<ControlField> marccf = marcList.get(i)
								.getControlFields();
						List<DataField> marcdf = marcList.get(i)
								.getDataFields();
						// A record with no 999 field, or a 999 with no $a, throws at the BIBID
						// line below. The catch then ends the whole run with a failure message, and
						// records already committed stay saved.
						DataField dfbib = (DataField) marcList.get(i)
								.getVariableField("999");
							
						LMRecord rec = LMRecordFactory
								.createLMRecord('h');

						// Control and data fields are copied in file order, the 999 field
						// included.
						for (int j = 0; j < marccf.size(); j++) {
							rec.getMarcField().addMarcCtrlTag(marccf.get(j));
						}
						
						for (int k = 0; k < marcdf.size(); k++) {
							rec.getMarcField().addMarcDataTag(marcdf.get(k));
						}

						//Set fixed field for record
						rec.getFixedField().setValue("BRANCHID", "mai");
						// Only the first $a of the first 999 field becomes BIBID; further 999
						// fields or subfields are ignored.
						rec.getFixedField().setValue("BIBID", dfbib.getSubfields('a').get(0).getData());
						
						// The remaining fixed fields and the two note fields get the same constant
						// values for every imported record.
						rec.getFixedField().setValue("VENID", "-1");
						rec.getFixedField().setValue("CREATED", "");
						rec.getFixedField().setValue("UPDATED", "");
						rec.getFixedField().setValue("REVISION", "1");
						rec.getFixedField().setValue("REC_STATE", "n");
						rec.getFixedField().setValue("HOLD_STATUS", "n");
						rec.getFixedField().setValue("REC_STATUS", "n");
						rec.getFixedField().setValue("MAT_TYPE", "u");
						rec.getFixedField().setValue("CHAR_CODING", "a");
						rec.getFixedField().setValue("ENCODE_LVL", "1");
						rec.getFixedField().setValue("ITEM_INFO", "i");
						rec.getFixedField().setValue("LOCID", "");
						rec.getFixedField().setValue("TEMPLOCID", "");					
						
						//Set non marc field for record
						rec.getVarNonMARCField().setValue("INT_NOTE", "");
						rec.getVarNonMARCField().setValue("NOTE", "");
						
						System.out.println(rec.toString());

						if(rec != null){
							// Status 1 counts as saved, and only then is a revision-history row
							// with action 'i' written for the current staff member and the
							// transaction committed; any other status only increments incomplete.
							int chk = RecordOperator.saveRecord(rec, true, HeadingChangeOperator.CHANGE_FROM_IMPORT).getStatus();
							if( chk == 1){
								HistoryOperator hop = new HistoryOperator();
								hop.insertRevisionHistory(rec.getRecordType(), rec.getRecordId(), LmSession.getCurrentStaff().getStaffId()
										, 'i', -1, false);
								DbConfig.getInstance().commit();
								complete++;
							}else{
								incomplete++;
							}
						}
					}
					
					//UI to show summary of import holdings: Complete and Incomplete
					Messenger.info(shell, "Import Holdings Complete:"+
							complete+" Incomplete:"+incomplete);
				} catch (Exception e1) {
					e1.printStackTrace();
					// The failure message carries the exception text and the counts reached before
					// it.
					Messenger.info(shell, "Import Holdings failed: " + e1
							+ " Complete:" + complete + " Incomplete:" + incomplete);
				} finally {
					// The stream is closed and cleared whether the run succeeded or failed, so the
					// next OK click opens the file afresh.
					if (inp != null) {
						try {
							inp.close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						inp = null;
					}
				}
			}
		});

		FormData fd_ok = new FormData();
		fd_ok.top = new FormAttachment(marcFilePathBrowse, 5);
		fd_ok.bottom = new FormAttachment(100, -15);
		fd_ok.left = new FormAttachment(100, -115);
		fd_ok.right = new FormAttachment(100, -60);
		ok.setLayoutData(fd_ok);
		ok.setText("OK");
	}

}
