/*
 * A modal dialog that adds, edits or deletes one access point record and reports back through a
 * list shared with the caller. AccessPointController builds it with one of two constructors, calls
 * open(), and then reads element 0 of that list as "true" or "false". open() builds the widgets,
 * runs its own event loop and starts a worker thread for the database work: delete mode starts it
 * at once, while add and edit start it from the Save button through saveAction(). The worker and
 * the loop share the percent list, which feeds the progress bar. When the thread ends, the loop
 * disposes the shell.
 */
package com.lm.catalogue.settings.accesspoint;

import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.RecMarcSubfieldRecord;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This is the add, edit and delete dialog box for the access point.
 */
class AccessPointDlg extends Dialog {
	static final String FALSE = "false";
	static final String TRUE = "true";
	/**
	 * Set only by the shellClosed listener, then returned by open().
	 */
	private Object result;
	private Shell shell;
	private ResourceBundle messages;
	/**
	 * 'a' is set by the add constructor; 'e' and 'd' choose edit and delete behaviour in every
	 * method below.
	 */
	private char mode;
	private char recType;	
	private char searchType;
	private String[] dataEdit;
	/**
	 * The constructors replace this with the caller's list; element 0 is "true" or "false" and is
	 * read by AccessPointController once open() returns.
	 */
	private ArrayList<String> resultStatus = new ArrayList<String> (0);
	private String title;
	/**
	 * Shows the integer text in element 0 of percent, which the worker's operator call updates and
	 * open() copies across while the thread runs.
	 */
	private ProgressBar progressBar;
	// default value of percentage
	private ArrayList percent = new ArrayList(0);

	/**
	 * In edit and delete mode its fields are copied from the selected record, so edits in the
	 * dialog go to this separate bean.
	 */
	private AccesspointRecord currentRecord = new AccesspointRecord();
	private Text subfieldListValue;
	private Text tagTextValue;
	/**
	 * Null until a save or delete starts; open() polls it to update progress and to close the
	 * dialog once it has finished.
	 */
	private Thread saveThread ; 
	private Button saveButton;
	private Button cancelButton;

	
	/**
	 * Constructor of AccessPointDlg
	 * @param parent
	 * @param getData
	 * @param messages
	 * @param resultStatus
	 * @param mode
	 */
	AccessPointDlg(Shell parent, ArrayList getData, ResourceBundle messages,
			ArrayList resultStatus, char mode) {
		super(parent, SWT.APPLICATION_MODAL);
		// Only element 0 of getData is used; an empty list throws here.
		currentRecord.setRecType(((AccesspointRecord)getData.get(0)).getRecType());
		currentRecord.setSearchType(((AccesspointRecord)getData.get(0)).getSearchType());
		currentRecord.setSubfieldList(((AccesspointRecord)getData.get(0)).getSubfieldList());
		currentRecord.setTag(((AccesspointRecord)getData.get(0)).getTag());
		this.mode = mode;
		this.messages = messages;
		// Any mode other than 'e', including 'd', gets the delete title.
		if (this.mode == 'e') {
			title = new String(this.messages.getString("EDIT_DLG_TITLE"));
		}else{
			title = new String(this.messages.getString("DEL_DLG_TITLE"));
		}	
		this.resultStatus = resultStatus;
		//record type and search type of the selected record
		recType = currentRecord.getRecType();
		searchType = currentRecord.getSearchType();
		
	}

	/**
	 * Constructor of AccessPointDlg
	 * @param parent
	 * @param messages
	 * @param resultStatus
	 * @param recType
	 * @param searchType
	 */
	public AccessPointDlg(Shell parent, ResourceBundle messages,
			ArrayList resultStatus, char recType, char searchType) {
		super(parent, SWT.APPLICATION_MODAL);
		// recType and searchType are only written into the record when the save thread runs in add
		// mode.
		mode = 'a';
		this.messages = messages;		
		this.title = new String(this.messages.getString("ADD_DLG_TITLE"));
		this.resultStatus = resultStatus;
		this.recType = recType;
		this.searchType = searchType;
	}

	/**
	 * Open AccessPointDlg
	 * @return
	 */
	Object open() {
		// Makes the delete start on the first pass of the loop only, after the shell and progress
		// bar exist.
		boolean isDelete = false;
		createContents();
		//place dialog in center of parent shell
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if(mode == 'd'&&!isDelete){
				isDelete = true;
				this.deleteRecord();
			}
			// While the worker runs, each pass posts a bar update from element 0 of percent and
			// sleeps 100 ms to pace the polling; the text must parse as an int.
			if(saveThread!=null&&saveThread.isAlive()){
				display.asyncExec(new Runnable(){
					public void run() {
						// The posted update may run after the shell has been disposed, so a
						// disposed bar is skipped.
						if(progressBar.isDisposed())return ;
						progressBar.setSelection
						(Integer.parseInt(percent.get(0).toString()));
					}
				});
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!display.readAndDispatch())
				display.sleep();
			// After the worker ends the shell is disposed, which ends the loop; this is how the
			// dialog closes itself after a save or delete.
			if(saveThread!=null&&!saveThread.isAlive()){
				shell.dispose();
			}
		}
		return result;
	}
	
	/**
	 * Delete the record
	 * 
	 */
	private void deleteRecord(){
			// Seeds "0" so the first poll in open() has a number to parse.
			percent.clear();
			percent.add("0");
			saveThread  = new Thread("Delete Thread"){
				public void run() {
					// A failed delete is only reported by the error message; the thread still ends
					// normally.
					if(!AccesspointOperator.deleteRecord(currentRecord,percent)){
						Messenger.error(shell, messages.getString("TITLE_MSG_ERROR"),
							messages.getString("MSG_ERROR_DELETE"));							
					}
				}
				
			};
			// The status is set to "true" before the thread starts, so the caller sees "true"
			// whether or not the delete succeeds.
			resultStatus.clear();
			resultStatus.add(TRUE);

			saveThread.start();		
			progressBar.setSelection(0);
		}

	
	/**
	 * Create the dialog box content
	 *
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		// Delete mode has only a caption and the progress bar, so it uses a smaller shell.
		if(mode == 'd')
			shell.setSize(301, 152);
		else
			shell.setSize(501, 322);
		shell.setText(title);
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent event) {
				result = dataEdit;
			}
		});
		
		FormData formData;

		Label recordTypeLabel = new Label(shell, SWT.NONE);
 		formData = new FormData();
		formData.left = new FormAttachment(0, 50);
		formData.right = new FormAttachment(0, 150);
		formData.top = new FormAttachment(0, 52);
		formData.bottom = new FormAttachment(0, 74);
		recordTypeLabel.setLayoutData(formData);
		recordTypeLabel.setBackground(Config.getTheme().getBgBase());
		recordTypeLabel.setFont(Config.getTheme().getFontText());
		// In delete mode this label serves as the caption for the progress bar.
		if(mode == 'd')
			recordTypeLabel.setText(messages.getString("DELETE_PROGRESS"));
		else
			recordTypeLabel.setText(messages.getString("REC_TYPE"));
																				
		// The value labels, tag and subfield fields and buttons exist only in add and edit mode;
		// the listeners at the end are guarded the same way.
		if(mode != 'd'){
		Label recordTypeValueLabel = new Label(shell, SWT.NONE);
 		formData = new FormData();
		formData.left = new FormAttachment(0, 200);
		formData.right = new FormAttachment(0, 450);
		formData.top = new FormAttachment(0, 52);
		formData.bottom = new FormAttachment(0, 74);
		recordTypeValueLabel.setLayoutData(formData);
		recordTypeValueLabel.setBackground(Config.getTheme().getBgBase());
		recordTypeValueLabel.setFont(Config.getTheme().getFontText());
		recordTypeValueLabel.setText(AccesspointOperator.getRecTypeText(recType));

		
		Label searchTypeLabel = new Label(shell, SWT.NONE);
		formData = new FormData();
		formData.left = new FormAttachment(0, 50);
		formData.right = new FormAttachment(0, 150);
		formData.top = new FormAttachment(0, 81);
		formData.bottom = new FormAttachment(0, 103);
		searchTypeLabel.setLayoutData(formData);
		searchTypeLabel.setBackground(Config.getTheme().getBgBase());
		searchTypeLabel.setFont(Config.getTheme().getFontText());
		searchTypeLabel.setText(messages.getString("SEARCH_TYPE"));
		
		Label searchTypeLabelValue = new Label(shell, SWT.NONE);
		formData = new FormData();
		formData.left = new FormAttachment(0, 200);
		formData.right = new FormAttachment(0, 400);
		formData.top = new FormAttachment(0, 81);
		formData.bottom = new FormAttachment(0, 103);
		searchTypeLabelValue.setLayoutData(formData);
		searchTypeLabelValue.setBackground(Config.getTheme().getBgBase());
		searchTypeLabelValue.setFont(Config.getTheme().getFontText());
		searchTypeLabelValue.setText(AccesspointOperator.getSearchTypeText(searchType));
		
		Label tagLabel = new Label(shell, SWT.NONE);
		formData = new FormData();
		formData.left = new FormAttachment(0, 50);
		formData.right = new FormAttachment(0, 150);
		formData.top = new FormAttachment(0, 110);
		formData.bottom = new FormAttachment(0, 132);
		tagLabel.setLayoutData(formData);
		tagLabel.setBackground(Config.getTheme().getBgBase());
		tagLabel.setFont(Config.getTheme().getFontText());
		tagLabel.setText(messages.getString("TAG"));
		
		Label tagLabelValue = new Label(shell, SWT.NONE);
		tagTextValue = new Text(shell, SWT.BORDER);
		// In edit mode the tag is shown read-only, because saveAction() copies the tag from the
		// field only in add mode.
		if(this.mode == 'e'){
			tagTextValue.setVisible(false);
			formData = new FormData();
			formData.left = new FormAttachment(0, 200);
			formData.right = new FormAttachment(0, 400);
			formData.top = new FormAttachment(0, 110);
			formData.bottom = new FormAttachment(0, 132);
			tagLabelValue.setLayoutData(formData);
			tagLabelValue.setBackground(Config.getTheme().getBgBase());
			tagLabelValue.setFont(Config.getTheme().getFontText());
			tagLabelValue.setText(currentRecord.getTag()+"");		
		}else{
			tagLabelValue.setVisible(false);
			tagTextValue.setFont(Config.getTheme().getFontText());
			formData = new FormData();
			formData.left = new FormAttachment(0, 200);
			formData.right = new FormAttachment(0, 450);
			formData.top = new FormAttachment(0, 108);
			formData.bottom = new FormAttachment(0, 132);
			tagTextValue.setLayoutData(formData);
			// Three characters match the three-digit rule checked in saveAction().
			tagTextValue.setTextLimit(3);

		}
		
		Label subfieldListLabel = new Label(shell, SWT.NONE);
		formData = new FormData();
		formData.left = new FormAttachment(0, 50);
		formData.right = new FormAttachment(0, 150);
		formData.top = new FormAttachment(0, 139);
		formData.bottom = new FormAttachment(0, 161);
		subfieldListLabel.setLayoutData(formData);
		subfieldListLabel.setBackground(Config.getTheme().getBgBase());
		subfieldListLabel.setFont(Config.getTheme().getFontText());
		subfieldListLabel.setText(messages.getString("SUBFIELD_LIST"));
		
		subfieldListValue = new Text(shell, SWT.BORDER); 
		subfieldListValue.setFont(Config.getTheme().getFontText());
		FormData subfieldListValueForm = new FormData();
		subfieldListValueForm.left = new FormAttachment(0, 200);
		subfieldListValueForm.right = new FormAttachment(0, 450);
		subfieldListValueForm.top = new FormAttachment(0, 137);
		subfieldListValueForm.bottom = new FormAttachment(0, 161);
		subfieldListValue.setLayoutData(subfieldListValueForm);
		subfieldListValue.setTextLimit(64);
		if(this.mode == 'e'){
			// Edit mode pre-fills the current subfield list so it can be changed in place.
			subfieldListValue.setText(currentRecord.getSubfieldList());
		}
		
		saveButton = new Button(shell, SWT.FLAT);
		saveButton.setFont(Config.getTheme().getFontBold());
		saveButton.setText("&Save");
		formData = new FormData();
		formData.left = new FormAttachment(0, 180);
		formData.right = new FormAttachment(0, 250);
		// Buttons sit 50 px above the bottom edge, clear of the progress bar strip.
		formData.bottom = new FormAttachment(100, -50);
		saveButton.setLayoutData(formData);


		cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
 		cancelButton.setText("&Cancel");
		formData = new FormData();
		formData.left = new FormAttachment(0, 260);
		formData.right = new FormAttachment(0, 330);
		formData.bottom = new FormAttachment(100, -50);
		cancelButton.setLayoutData(formData);
		}
		
		// Built in every mode, along the bottom 20 px of the shell with a 0 to 100 range.
		progressBar = new ProgressBar(shell, SWT.SMOOTH);
		progressBar.setBackground(Config.getTheme().getBgBase());
		formData = new FormData();
		formData.bottom = new FormAttachment(100, -1);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(100, -20);
		formData.left = new FormAttachment(0, 5);
		progressBar.setLayoutData(formData);

		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		// Seeds "0" so the first poll in open() can parse it.
		percent.clear();
		percent.add("0");
		
		if(mode != 'd'){
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				percent.clear();
				percent.add("0");
				// On success the controls stay disabled until the loop disposes the shell, so a
				// second save can't start; on a failed check they stay enabled for another try.
				if(saveAction()){
					saveButton.setEnabled(false);
					cancelButton.setEnabled(false);
					subfieldListValue.setEditable(false);
					if(mode == 'a')
						tagTextValue.setEditable(false);
				}
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel writes "false" and disposes the shell directly, without a worker.
				resultStatus.clear();
				resultStatus.add(FALSE);
				shell.dispose();
			}
		});
		}

	}


	/**
	 * Save the record
	 *
	 */
	private boolean saveAction(){
		//the old record
		final AccesspointRecord oldRecord = new AccesspointRecord();
		// The old values must be copied before the fields below overwrite currentRecord;
		// editRecord receives them together with the new ones.
		oldRecord.setRecType(currentRecord.getRecType());
		oldRecord.setSearchType(currentRecord.getSearchType());
		oldRecord.setSubfieldList(currentRecord.getSubfieldList());
		oldRecord.setTag(currentRecord.getTag());
		
		currentRecord.setSubfieldList(subfieldListValue.getText());
		if(this.mode == 'a')
			currentRecord.setTag(tagTextValue.getText());
		

		boolean error = false;
		// The tag must be exactly three digits: "245" passes, while null, "24" or "24a" fail with
		// the digit error.
		if(currentRecord.getTag()!=null&&currentRecord.getTag().matches("\\d{3}")){
			// The metadata checks run only when config value 4 is "1"; otherwise only the digit
			// rule applies.
			if (LmConfig.getValue(4).equals("1")) {
				RecMarcTagRecord tagMeta =
			        SearchRecMarcTag.getInstance().getRecMarcTagRecord(recType, currentRecord.getTag());
				// No tag metadata for this record type means the tag is rejected.
				if (tagMeta == null) {
					Messenger.error(shell, messages.getString("TITLE_MSG_ERROR"),
							messages.getString("MSG_ERROR_TAGNOTAVAILABLE"));
					error = true;
				}else{//all the subfield must contain subfield code list
					RecMarcSubfieldRecord[] marcMeta =
				        SearchRecMarcSubfield.getInstance().getRecMarcSubfieldRecords(recType, currentRecord.getTag());
					// When no subfield records exist for the tag, the subfield list is not checked
					// at all.
					if (marcMeta.length > 0) {
						// The subfield codes are joined into one character class: codes a, b and c
						// give "[abc]+", so "ab" passes while "ad" and an empty list fail.
						StringBuffer pattern = new StringBuffer();
						for (int i = 0; i < marcMeta.length; i++) {
							pattern.append(marcMeta[i].getSubfield());
						}

				        if(pattern.length()>0){
							if (!currentRecord.getSubfieldList().matches("["+pattern.toString()+"]+")) {
								Messenger.error(shell, messages.getString("TITLE_MSG_ERROR"),
										messages.getString("MSG_ERROR_SUBFIELDNOTMATCH"));
								error = true;
							}
				        }else{		        	
							// Subfield records exist, but together they supply no codes, so the
							// list can't be checked and the save is refused.
							Messenger.error(shell, messages.getString("TITLE_MSG_ERROR"),
									messages.getString("MSG_ERROR_SUBFIELDNOTAVAILABLE"));
							error = true;                   			
				        }
						}
				}
			}
		}else{
			Messenger.error(shell, messages.getString("TITLE_MSG_ERROR"),
					messages.getString("MSG_ERROR_TAGDIGIT"));
			error = true;			
		}	
		if(error)
			return false;
		
		// The status reads "false" until the worker finishes, so a shell disposed earlier reports
		// failure.
		resultStatus.clear();
		resultStatus.add(FALSE);
		saveThread  = new Thread("Save Thread"){
			public void run() {
				if(mode == 'e'){
					if(!AccesspointOperator.editRecord(currentRecord,oldRecord,percent)){
						Messenger.error(shell, messages.getString("TITLE_MSG_ERROR"),
								messages.getString("MSG_ERROR_EDIT"));
							
					}
				}else{
				    // In add mode the types passed to the constructor are written into the record
				    // just before it is inserted.
				    currentRecord.setRecType(recType);
				    currentRecord.setSearchType(searchType);
					if(!AccesspointOperator.addRecord(currentRecord,percent)){
						Messenger.error(shell, messages.getString("TITLE_MSG_ERROR"),
								messages.getString("MSG_ERROR_ADD"));
							
					}
				}
				// Set to "true" after the operator call whether it succeeded or not; failures show
				// only as the error messages above.
				resultStatus.clear();
				resultStatus.add(TRUE);				
			}
			
		};

		// Returning true makes the Save listener lock the controls, and open() then tracks this
		// thread.
		saveThread.start();		
		progressBar.setSelection(0);		
		return true;
	}

}
