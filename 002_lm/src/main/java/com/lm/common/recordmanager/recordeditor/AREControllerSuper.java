package com.lm.common.recordmanager.recordeditor;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.DialogMARCText;
import com.lm.common.record.DeltaRecord;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.SaveReport;
import com.lm.common.recordmanager.history.RecordHistoryDialog;
import com.lm.common.recordmanager.recordeditor.commonui.EditorView;
import com.lm.common.recordmanager.recordeditor.commonui.OPACPreviewDialog;
import com.lm.common.recordmanager.recordeditor.commonui.SubstitutionDialog;
import com.lm.common.recordmanager.recordeditor.detail.DetailView;
import com.lm.common.recordmanager.recordeditor.summary.common.dialog.impl.CopyMultiItemDialogImpl;
import com.lm.common.recordmanager.recordeditor.template.TemplateView;
import com.lm.common.report.ReportBuilder;
import com.lm.common.report.TableJRDataSource;
import com.lm.common.templatemanager.TemplateManager;
import com.lm.common.validator.LMValidator;
import com.lm.common.validator.bean.ValidateResultRecord;
import com.lm.common.validator.impl.ValidateResultDialog;
import com.lm.tools.datacorrection.impl.SpaceCorrection;
import com.lm.unioncatalogue.UCSyncWorkflow;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.marc4j.marc.Record;

/**
 * Base controller for the record editor's template and detail tabs. Subclasses supply the summary
 * view, closing and the step after a save.
 */
public abstract class AREControllerSuper implements IREViewCreator {

	// ********************************************************
	// Class's attribute
	protected REContext context;

	protected EditorView editorView;
	protected TemplateView templateView;
	protected DetailView detailView;

	protected ResourceBundle messages;

	/**
	 * lockRecordTime null means no lock is held. unlockCurrentRecord needs both the staff id and
	 * the lock time to release it.
	 */
	protected int staffIdWhoLockRecord = 0;
	protected Timestamp lockRecordTime = null;
	/**
	 * The id of the last locked record, or -1 for none. openRecordEditor compares against it to
	 * avoid locking the same record twice.
	 */
	protected int recordIdLock = -1;
	
	/** This field is used to keep operation mode at first which might be (1) create new or (2) edit OR (3) view mode */
	protected int startOperationMode;

	/** This field is used to keep view state may be (1) template mode or (2) detail mode OR (3) summary mode */
	protected int startViewOfRE;
	
	protected boolean dontAskMeAgainForTemplate = false;
	
	/** indicate the same parent has duplicate shell for message or it shows on same parent 
	 * via pass with method. Now, default : should call
	 * parents's shell directly, even though it's message from child object.
	 */
	protected Shell shellForMessageBox;
	
	/** Operator for inserting history data */
	protected HistoryOperator history;


	// ********************************************************
	// Constructor and methods(s) 
	public AREControllerSuper(REContext reContext) {

		context = reContext;
		// Messages are loaded in the language and country set in Config.
		messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREController", new Locale(Config.getLanguage(), Config.getCountry()));
		startViewOfRE = context.getExpectedView();
		startOperationMode = context.getOperationMode();
		
		history = new HistoryOperator();
	}

	protected abstract void changeViewToSummary();
	
	protected abstract void completeSaveFromRE();
	
	@Override
	public abstract int closeREImmediately();

	public abstract void openSummary();

	// ********************************************************
	// Event listener(s) methods
	
	private void addListenerForRETemplateView() {

		templateView.addMySummaryViewButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				// The summary opens only if askForSave allows it. The lock is released and the
				// view set to 's' first.
				if (askForSave()) {
					unlockCurrentRecord();
					context.setExpectedView('s');
					openSummary();
				}
			}
		});

		templateView.addMyDetailModeButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				// now, no any verify before change view. user should have attention to save record before they leave view by themself.
				switchREView('d');
			}
		});

		templateView.addMySaveButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				verifyThenSaveRecord(true);
			}   	
		});

		templateView.addMyCloseButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				askSaveThenClose();
			}

		});   	

		templateView.addMyOpacPreviewButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				char tempRecType = templateView.getFromScreenRecordType();
				int recordId = 0;

				if (tempRecType == 'b') {
					recordId = templateView.getFromScreenRecordId();
				} else if (tempRecType == 'i') {
					// For an item the preview uses the bib id from the BIBID fixed field. An empty
					// or non-numeric field gets the not-ready warning.
					try {
						recordId = Integer.parseInt(templateView.getFixedFieldComposite().getFixedFieldValue("BIBID"));
					} catch (NumberFormatException e) {
						Messenger.warn(shellForMessageBox, "Error", messages.getString("msgBoxOpacDisplayNotReady"));
						return;
					}
				} else {
					Messenger.error(templateView.getShell(), messages.getString("msgBoxNotSupportOpacView"));
					return;
				}

				int mode = templateView.getFromScreenOperationMode();
				// Modes 0 and -1 are unsaved records, so there is nothing to preview.
				if (mode != 0 && mode != -1) {

					String _data =  Config.getOptionOpac().getPathPreview();
					String _value_bib_s = Integer.toString(recordId);
					String _param = _data + _value_bib_s;

					try {
						// rundll32 with url.dll hands the URL to the default Windows handler. This
						// only works on Windows.
						Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + _param);
					} catch (IOException e) {
						System.out.println("Can not open URL");
						e.printStackTrace();
					}
				} else {
					Messenger.warn(shellForMessageBox, "Error", messages.getString("msgBoxOpacDisplayNotReady"));
				}

			}
		});

		templateView.addMyHistoryButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				RecordHistoryDialog histDlg = new RecordHistoryDialog(templateView.getShell(), SWT.NONE);
				histDlg.open(templateView.getFromScreenRecordType(), templateView.getFromScreenRecordId());
			}
		});

		templateView.addMySubstituteButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				SubstitutionDialog dlg = new SubstitutionDialog(templateView.getShell(), SWT.NONE);
				dlg.open();

			}
		});

		templateView.addMyPrintButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				ReportBuilder rptBuilder = new ReportBuilder();
				char recType = templateView.getFromScreenRecordType();

				// default parameter
				rptBuilder.setJasperFile("./reporttemplate/common/RETemplateRecord.jrxml");
				rptBuilder.setTemplateParam("RecordType", Character.toString(recType));
				rptBuilder.setTemplateParam("RecordId", Integer.toString(templateView.getFromScreenRecordId()));
				rptBuilder.setTemplateParam("FixedListDS", new JRBeanCollectionDataSource(templateView.getFromScreenFixedNameValueList()));

				// Control and data tables are passed only for record types b, a and h. Every type
				// gets the fixed list and the variable table.
				if ( (recType == 'b') || (recType == 'a') || (recType == 'h') ) {
					rptBuilder.setTemplateParam("CtrlTableDS", new TableJRDataSource(templateView.getFromScreenCtrlTable()));
					rptBuilder.setTemplateParam("DataTableDS", new TableJRDataSource(templateView.getFromScreenDataTable()));
				}
				rptBuilder.setTemplateParam("VarTableDS", new TableJRDataSource(templateView.getFromScreenVarTable()));

				rptBuilder.generateJPReport();
				rptBuilder.showReportDlg(templateView.getShell());
			}
		});

		templateView.addMyPreviousButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				// Navigation is cancelled when the user cancels the prompt or the save fails.
				if (askForSave()) {
					openPreviousRecord();
				}
			}
		});

		templateView.addMyNextButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				if (askForSave()) {
					openNextRecord();
				}
			}
		});
	}   

	private void addListenerForREDetailView() {

		detailView.addMyViewTextOnlyButtonSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				LMRecord recordFromScreen = null;

				if (context.getExpectedView()=='t') {
					recordFromScreen = templateView.getLMRecordDataFromScreen();
				} else if (context.getExpectedView()=='d') {
					recordFromScreen = detailView.getLMRecordDataFromScreen();
				}

				// The text comes from whichever tab is the expected view, so it includes edits
				// that are not yet saved.
				display(recordFromScreen.getMarcField().getRecord(), 600, 600);
			}

			private void display(Record record, int width, int height) {

				DialogMARCText dlg = new DialogMARCText( shellForMessageBox, 
						SWT.APPLICATION_MODAL|SWT.DIALOG_TRIM|SWT.RESIZE);
				dlg.setMulti(true);
				dlg.setWidth(width);
				dlg.setHeight(height);
				dlg.setLocation(-1, -1);
				dlg.setTitle("Text mode (Read-Only)"); 
				dlg.setMarc4jRecord(record);

				dlg.open();
			}


		});

		detailView.addMySummaryViewButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				// The summary opens only if askForSave allows it. The lock is released and the
				// view set to 's' first.
				if (askForSave()) {
					unlockCurrentRecord();
					context.setExpectedView('s');
					openSummary();
				}
			}
		});

		detailView.addMyTemplateModeButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				// now, no any verify before change view. user should have attention to save record before they leave view by themself.
				switchREView('t');
			}   	
		});

		detailView.addMySaveButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				verifyThenSaveRecord(true);
			}   	
		});

		detailView.addMyCloseButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				askSaveThenClose();
			}

		});   	

		detailView.addMyOpacPreviewButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				char tempRecType = detailView.getFromScreenRecordType();
				int recordId = 0;

				if (tempRecType == 'b') {
					recordId = detailView.getFromScreenRecordId();
				} else if (tempRecType == 'i') {
					try {
						recordId = Integer.parseInt(detailView.getFixedFieldComposite().getFixedFieldValue("BIBID"));
					} catch (NumberFormatException e) {
						Messenger.error(shellForMessageBox, messages.getString("msgBoxOpacDisplayNotReady"));
						return;
					}
				} else {
					Messenger.error(detailView.getShell(), messages.getString("msgBoxNotSupportOpacView"));
					return;
				}

				int mode = detailView.getFromScreenOperationMode();
				if (mode != 0 && mode != -1) {
					OPACPreviewDialog dlg = new OPACPreviewDialog(detailView.getShell(), SWT.NONE);
					dlg.open(detailView.getLMRecordDataFromScreen());
				} else {
					Messenger.error(shellForMessageBox, messages.getString("msgBoxOpacDisplayNotReady"));
				}
			}
		});

		detailView.addMyHistoryButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				RecordHistoryDialog histDlg = new RecordHistoryDialog(detailView.getShell(), SWT.NONE);
				histDlg.open(detailView.getFromScreenRecordType(), detailView.getFromScreenRecordId());
			}
		});

		detailView.addMySubstituteButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				SubstitutionDialog dlg = new SubstitutionDialog(detailView.getShell(), SWT.NONE);
				dlg.open();

			}
		});

		detailView.addMyPrintButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				ReportBuilder rptBuilder = new ReportBuilder();
				char recType = detailView.getFromScreenRecordType();

				// default parameter
				rptBuilder.setJasperFile("./reporttemplate/common/REDetailRecord.jrxml");
				rptBuilder.setTemplateParam("RecordType", Character.toString(recType));
				rptBuilder.setTemplateParam("RecordId", Integer.toString(detailView.getFromScreenRecordId()));
				rptBuilder.setTemplateParam("FixedListDS", new JRBeanCollectionDataSource(detailView.getFromScreenFixedNameValueList()));

				if ( (recType == 'b') || (recType == 'a') || (recType == 'h') ) {
					rptBuilder.setTemplateParam("CtrlTableDS", new TableJRDataSource(detailView.getFromScreenCtrlTable()));
					rptBuilder.setTemplateParam("DataTableDS", new TableJRDataSource(detailView.getFromScreenDataTable()));
				}
				rptBuilder.setTemplateParam("VarTableDS", new TableJRDataSource(detailView.getFromScreenVarTable()));

				rptBuilder.generateJPReport();
				rptBuilder.showReportDlg(detailView.getShell());

			}
		});

		detailView.addMyPreviousButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				if (askForSave()) {
					openPreviousRecord();
				}
			}
		});

		detailView.addMyNextButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				if (askForSave()) {
					openNextRecord();
				}
			}
		});
	}   


	// ********************************************************
	// Other Methods 


	/**
	 * Shows the editor tab of the expected view, or the summary view.
	 **/
	protected void changeView() {

		if (context.getExpectedView()=='t') {

			editorView.show(templateView.getParent());
		} else if (context.getExpectedView()=='d') {

			editorView.show(detailView.getParent());
		} else if (context.getExpectedView()=='s') {

			changeViewToSummary();  			
		}   	
	}


	protected void createContents(Composite parent, int style) {

		// The parent's shell is kept so that message boxes from every view use the same owner.
		shellForMessageBox = parent.getShell();
		
		// Releases the lock whenever the parent is disposed, including when the window is closed
		// without the close button.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent arg0) {

				unlockCurrentRecord();
			}
		});

		editorView = new EditorView(parent, style);

		FormData fdEditorView = new FormData();
		// Keeps a 5 pixel margin on every side of the parent.
		fdEditorView.bottom = new FormAttachment(100, -5);
		fdEditorView.right = new FormAttachment(100, -5);
		fdEditorView.top = new FormAttachment(0, 5);
		fdEditorView.left = new FormAttachment(0, 5);
		editorView.setLayoutData(fdEditorView);

		ScrolledComposite tmplScrolledView = new ScrolledComposite(editorView.getCTabFolder(), 
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		ScrolledComposite detailScrolledView = new ScrolledComposite(editorView.getCTabFolder(), 
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		ConfigGui.setControlProperties(editorView);

		// Both views are created inside scrolled composites at a fixed 900 by 900 size. The
		// template tab is added before the detail tab.
		templateView = new TemplateView(tmplScrolledView, style, context.getRecType(), this);
		templateView.setSize(900, 900);
		tmplScrolledView.setContent(templateView);
		addListenerForRETemplateView();

		detailView = new DetailView(detailScrolledView, style, context.getRecType(), this);
		detailView.setSize(900, 900);
		detailScrolledView.setContent(detailView);
		addListenerForREDetailView();

		editorView.addTab(tmplScrolledView);
		editorView.addTab(detailScrolledView);

	}   


	protected void unlockCurrentRecord() {

		// lockRecordTime being null means no lock is held. Clearing it here makes repeated calls,
		// such as the dispose listener after a close, unlock only once.
		if (lockRecordTime != null) {
			RecLockHandleForRE.unLockRecord(staffIdWhoLockRecord, lockRecordTime);
			lockRecordTime = null;
			staffIdWhoLockRecord = -1;
			recordIdLock = -1;
		}
	}


	/**
	 * Check that current RE(RecordEditor) is status is EDIT/CREATE and
	 * unsave properly and then ask staff to save CUERRENT RECORD in data
	 * to the database. The flow as follows :
	 * 
	 * 1. Check RE mode, if it's VIEW then will be clean for SAVE step,
	 * 2. Check currents-data edit any fields and sub-fields of them,
	 *    if not change will be skipped for SAVE step,
	 * 3. Check case of fixed-value "REC_STATE" is 'd'(deleted) then
	 *    no prompting and then no SAVE step,
	 * 4. If it has been changed and it's not deleted then parent will
	 *    prompt to staff(user) for YES/NO/CANCEL result, the option is as follows :
	 *         YES. Then current-data will SAVE into database with 2 cases as below,
	 *              failure or successful.
	 *    4.1 SAVE fail will be returned to parent with "FALSE" and then 
	 *        parent-routine will DROP choice to close RE, 
	 *    4.2 SAVE successful then flow jump to next.
	 *         NO. Then current-data will be dropped, flow jump to next.
	 *         CANCEL. "FALSE" will be returned to keep editing.
	 * 5. "TRUE" will be returned to parents after step 2 or step 4.
	 *  
	 * @return boolean true - success or NO for save, otherwise, false -cannot success in save process.
	 */
	protected boolean askForSave() {

		// View mode (2) never has unsaved data. A summary or other non-editor view has nothing on
		// screen to save.
		if (context.getOperationMode()==2) {
			return true;
		} else if (context.getExpectedView()!='d' && context.getExpectedView()!='t') {
			return true;
		}

		// This case is : Edit / Create / Delete
		String recState = context.getCurrentRecord().getFixedField().getValue("REC_STATE");
		if (recState == null) {
			recState = "";
		}

		// Only edit mode compares the screen with the original record. New records (0, -1) always
		// reach the prompt unless REC_STATE is 'd'.
		if (context.getOperationMode()==1) {

			LMRecord recordFromScreen = null;
			if (context.getExpectedView()=='t') { // TEMPLATE

				recordFromScreen = templateView.getLMRecordDataFromScreen();
			} else if (context.getExpectedView()=='d') {  // DETAIL

				recordFromScreen = detailView.getLMRecordDataFromScreen();
			} else {

				Logger.getLogger(AREControllerSuper.class).error(
						  "@AREControllerSuper.verifyThenSaveRecord() : LMTeam has wrong specific view in REContext error, " +
						  "which might be call from summary and it can't save via summary view.");

				Messenger.error(shellForMessageBox, 
								messages.getString("ERROR_REViewWrongTitle"),
								messages.getString("ERROR_REViewWrong"));			
				return false;
			}

			DeltaRecord delta = new DeltaRecord(context.getOriginalRecord(), recordFromScreen);
			if (!delta.hasChanged()) {
				return true;
			}

		} // end if attribute data-edit on screen view (TEMPLATE / DETAIL)


		// A record whose REC_STATE is "d" gets no prompt and returns true, so its unsaved changes
		// are dropped.
		if (!recState.equals("d")) { // status of record is not delete normaly
			
			int ans = Messenger.ask(shellForMessageBox, 
							messages.getString("Question"),
							messages.getString("msgBoxAskForSaveBefore"));
			if (ans == SWT.YES) {

				// false keeps completeSaveFromRE from running inside a navigation or close. Only
				// -1 keeps the user in the editor; 0 and other statuses let the caller go on.
				int saveStatus = verifyThenSaveRecord(false);
				if (saveStatus == -1) {
					return false;
				}

			} else if (ans == SWT.CANCEL) {
				return false;  // keep editing.
			}

		}
		
		return true;
	}   

    
	/**
	 * Returns -1 when the user cancels or the save fails. Otherwise the lock is released before
	 * the editor closes, and the subclass's result is returned.
	 */
	protected int askSaveThenClose() {

		if (askForSave()) {
			unlockCurrentRecord();
			return closeREImmediately();
		}

		return -1;   
	}


	/**
	 * Opens the previous record of the record id list if it is accessible and not locked.
	 */
	protected void openPreviousRecord() {  
		 	
		 	if (context.getRecordIdList().hasPreviousRecordId()) {
		 		
		 		// Check other than current record before asking to save
				int previousRecordId = context.getRecordIdList().getPreviousRecordId();
				// getPreviousRecordId moves the list cursor, so this call steps it back and the
				// cursor stays on the current record until the target has loaded. The real move
				// happens only after a successful open.
				context.getRecordIdList().getNextRecordId(); // the cursor must be move back one step to STILL CURRENT.

				// Branch access is checked before the lock check. Either failure leaves the
				// current record open.
				if (!RecLockHandleForRE.canAccessAcrossBranch(context.getOperationMode(), previousRecordId, context.getRecType())) {
					Messenger.error(shellForMessageBox.getShell(), messages.getString("Error"), RecLockHandleForRE.msgNoPermission104);

					return;
				}
			  	
			  	// In summary view no lock check is made before loading.
			  	if (context.getExpectedView()!='s') {
			  		if (!RecLockHandleForRE.isRecordCanOpen(context.getOperationMode(), previousRecordId, context.getRecType())) {
			  			
						Messenger.error(shellForMessageBox, 
								messages.getString("Error"), 
								messages.getString("msgBoxRecordIsLocked"));
			  			return;
			  		}
			  	}

		 		// checkLocked is false because the lock check was already made above. In summary
		 		// view that check is skipped on purpose.
		 		boolean status = shareOpenSpecificRecord(previousRecordId, context.getRecType(), context.getOperationMode(), false);
		 		if (status) {
		 			unlockCurrentRecord(); //unlock the current records
		 			// The cursor moves only now, after the load succeeded. A refused or failed
		 			// open leaves the list pointing at the record still on screen.
		 			context.getRecordIdList().getPreviousRecordId();  // Do actual move pointer to "previous" of true cursor
		 			
		 			// Navigation switches to edit mode unless the editor is in view mode. A new
		 			// record left this way is not reopened as new.
		 			if (context.getOperationMode()!=2) {
		 			    context.setOperationMode(1);
		 			}
							 	
		 			if (context.getExpectedView()=='s') {
		 				openSummary();
		 			} else {
		 				openRecordEditor();		 			
		 			}
		 		}  	
		 	} else {
		 		Messenger.warn(shellForMessageBox, 
		 					messages.getString("Information"), 
		 					messages.getString("msgBoxCannotPreviousRecord"));
				
		 	}
	}


	/**
	 * This method will be executed when user explicit call to open/load with next record of current.
	 */
	protected void openNextRecord() {
		
		if (context.getRecordIdList().hasNextRecordId()) {
			
			int nextRecordId = context.getRecordIdList().getNextRecordId();
			// getNextRecordId has already moved the cursor forward, so this steps it back to the
			// current record. The real move waits until the next record has loaded.
			context.getRecordIdList().getPreviousRecordId();  // the cursor must be move back one step to STILL CURRENT.
			
			if (!RecLockHandleForRE.canAccessAcrossBranch(context.getOperationMode(), nextRecordId, context.getRecType())) {
				Messenger.error(shellForMessageBox, 
						messages.getString("Error"), 
						RecLockHandleForRE.msgNoPermission104);
				return;
			}
			
			if (context.getExpectedView()!='s') {
		  		if (!RecLockHandleForRE.isRecordCanOpen(context.getOperationMode(), nextRecordId, context.getRecType())) {
		  			
					Messenger.error(shellForMessageBox, 
							messages.getString("Error"), 
							messages.getString("msgBoxRecordIsLocked"));
		  			return;
		  		}
		  	}

			boolean status = shareOpenSpecificRecord(nextRecordId, context.getRecType(), context.getOperationMode(), false);
			if (status) {
				unlockCurrentRecord(); //unlock the current records
				// The cursor moves only now, after the load succeeded. A refused or failed open
				// leaves the list pointing at the record still on screen.
				context.getRecordIdList().getNextRecordId();  // Do actual move pointer to "next" of true cursor
				
				if (context.getOperationMode()!=2) {
					context.setOperationMode(1);
				}
				
				if (context.getExpectedView()=='s') {
	 				openSummary();
	 			} else {
	 				openRecordEditor();		 			
	 			}	
			}  
			
		} else { // Next-id is empty or not found in ResultSet
			
			Messenger.warn(shellForMessageBox, 
					messages.getString("Information"), 
					messages.getString("msgBoxCannotNextRecord"));
		}
	}


	/**
	 * Validates the record on screen and saves it, either as an update of the
	 * original record (edit mode) or as a new record.
	 * 
	 * @param continueNormalFlowAfterSave : BOOL value, calls completeSaveFromRE() after a successful save.
	 * @return integer value as follows; <br/>
	 *         -1 : validation or mode error, or the save failed (changes rolled back).<br/>
	 *          0 : validation deferred by the user, or nothing changed.<br/>
	 *         otherwise the status of the save report.<br/>  
	 */
	protected int verifyThenSaveRecord(boolean continueNormalFlowAfterSave) {
		
		// Only modes 0, -1 (new) and 1 (edit) can save. Any other mode, such as view mode 2, is
		// refused with -1.
		if (context.getOperationMode() != 0 
				&& context.getOperationMode() != 1
				&& context.getOperationMode() != -1) {
			
			Logger.getLogger(AREControllerSuper.class).error(
					"LMTeam has specific mode error that doesn't allow for save @AREControllerSuper.verifyThenSaveRecord()");

			Messenger.error(shellForMessageBox, 
							messages.getString("ERROR_REModeErrorTitle"),
							messages.getString("ERROR_REModeError"));			
			
			return -1;
		}
			
		LMRecord recordFromScreen = null;
			
		if (context.getExpectedView()=='t') { // TEMPLATE
			recordFromScreen = templateView.getLMRecordDataFromScreen();
		} else if (context.getExpectedView()=='d') {  // DETAIL
			recordFromScreen = detailView.getLMRecordDataFromScreen();
		} else {
    		Logger.getLogger(AREControllerSuper.class).error(
    				"@AREControllerSuper.verifyThenSaveRecord() : LMTeam has wrong specific view in REContext error, " +
    				"which might be call from summary and it can't save via summary view.");

			Messenger.error(shellForMessageBox, 
					messages.getString("ERROR_REViewWrongTitle"),
					messages.getString("ERROR_REViewWrong"));			
			return -1;
		}
		
		// Space correction runs on the screen record before validation and before the save. Its
		// result is only logged.
		SpaceCorrection spaceCorrection = new SpaceCorrection("");
		Logger.getLogger(getClass()).info("Space correction changed : " +  spaceCorrection.correct(recordFromScreen));
		
		boolean flagAutoBarcode = false;
		
		ValidateResultRecord[] validationResult = null;
				
		// Check default setting for input validation
		String validateSave = LmConfig.getValue(5);		
		// Setting 5 chooses the validation path. "0" does only the basic barcode check, "1" shows
		// the results but still allows the save, and any other value blocks the save while errors
		// remain.
		if (!validateSave.equals("0")) {
			
			boolean allowSave = (validateSave.equals("1"));

			// Validate and show error, warning if necessary
			
			// BIB validation in template view
			if ((context.getExpectedView()=='t')
					&& recordFromScreen.getRecordType()=='b') {
				
				// Ensure that TYPE_MAT is based on template
				String typeMatStr = recordFromScreen.getFixedField().getValue("TYPE_MAT");
				// TYPE_MAT must be non-blank and its first character must equal the template's
				// type. On a mismatch the error is always shown, but the save stops only when
				// allowSave is false.
				if (typeMatStr==null || typeMatStr.trim().length()==0 || 
						typeMatStr.charAt(0)!=TemplateManager.getTypeMat(context.getTemplateId())) {
					Messenger.error(shellForMessageBox, 
							messages.getString("Error"),
							messages.getString("msgBoxTypeMatAndTemplateIsConflict") + TemplateManager.getTypeMat(context.getTemplateId()));
					if (!allowSave) {
						return -1;
					}
				}				
				
			}

			// The screen record becomes the current record before validation, so it stays in the
			// context even if validation stops the save.
			context.setCurrentRecord(recordFromScreen);
			
			validationResult = LMValidator.validateLMRecord(recordFromScreen, context.getOperationMode(), context.getTemplateId());
			
			// Handle barcode error of a new item only
			if (recordFromScreen.getRecordType()=='i'
					&& validationResult.length==1
					&& validationResult[0].getOptionErrorText().equals("BARCODE")
					&& (context.getOperationMode() == 0 
						|| context.getOperationMode() == -1)
					&& (validationResult[0].getErrorCode()==-2
							||validationResult[0].getErrorCode()==-1)) {	

				// Only mandatory barcode error, set barcode for user
				flagAutoBarcode = true;
				CopyMultiItemDialogImpl generator = new CopyMultiItemDialogImpl();
				recordFromScreen.getVarNonMARCField().setValue("BARCODE", generator.genNewBarcode());
			} else {
			
				ValidateResultDialog resultDialog = new ValidateResultDialog(shellForMessageBox, SWT.NONE, allowSave);							
				// A declined dialog returns 0. askForSave treats 0 as "go on", so the caller then
				// leaves without saving.
				if (!resultDialog.open(validationResult)) {
					return 0;
				}
			}
			
			// When the barcode was generated above, the single BARCODE result does not block the
			// save, even if allowSave is false.
			if (validationResult.length>0 
				&& !flagAutoBarcode // Allow if barcode is auto-generated
				&& !allowSave) {
				
				Messenger.info(shellForMessageBox, 
						messages.getString("Information"),
						messages.getString("msgBoxNotPassValidateRecord"));			
				return -1;
			}
			
		} else {
			
			// Do just basic checking
			if (recordFromScreen.getRecordType() == 'i') { 
				
				// In edit mode the record's own id is excluded from the duplicate search, so an
				// unchanged barcode does not clash with itself. Otherwise -1 excludes nothing.
				int skipId = -1;
				String barcode = recordFromScreen.getVarNonMARCField().getValue("BARCODE");
				if (barcode != null) {
					if (context.getOperationMode() == 1) {
						skipId = recordFromScreen.getRecordId();
					}
					// Ensure that BARCODE is not duplicate
					if (!LMValidator.isBarcodeNotDup(barcode, skipId)) {					
						// A duplicate barcode is replaced without asking. The flag makes the
						// completion message show the new barcode.
						flagAutoBarcode = true;
						CopyMultiItemDialogImpl generator = new CopyMultiItemDialogImpl();
						recordFromScreen.getVarNonMARCField().setValue("BARCODE", generator.genNewBarcode());
					}
				}
			}
	
		}
		
		// SAVE
		SaveReport saveReport = new SaveReport();
		
		// Starts as NO, so the loop below runs once. It repeats only when the save returned -1 and
		// the user answered RETRY to the error box.
		int retrySave = SWT.NO;
		do {          
			if (context.getOperationMode() == 1) {  // EDIT Do Update
			
				saveReport = RecordOperator.saveRecord(context.getOriginalRecord(), recordFromScreen, false, HeadingChangeOperator.CHANGE_FROM_EDIT);
				
			} else if (context.getOperationMode() == 0 
					|| context.getOperationMode() == -1) { // new record Do Insert
	
				saveReport = RecordOperator.saveRecord(recordFromScreen, false, HeadingChangeOperator.CHANGE_FROM_CREATE);
			}

			if (saveReport.getStatus() == 1) { // is success
				
				// Record validation errors only on save complete
				if (validationResult != null) {
					// Validation results are written to history only after a successful save.
					// Entries tagged BARCODE are skipped.
					for (int i=0; i<validationResult.length; i++) {
						// Don't record tmp err with type MANDATORY BARCODE
						if (!"BARCODE".equals(validationResult[i].getOptionErrorText())) {
							history.insertValidateHistory(
									recordFromScreen.getRecordType(), 
									recordFromScreen.getRecordId(), 
									validationResult[i].getErrorCode(), 
									validationResult[i].getErrorMessage(), 
									false);
						}
					}
				}				
			}
			else if (saveReport.getStatus() == -4132 || 
					saveReport.getStatus() == -4131) { 
				Messenger.error(shellForMessageBox, 
								messages.getString("Error"), 
								saveReport.getStatusDesc());
				retrySave = SWT.CANCEL;
            } else { // Error
                retrySave = Messenger.error(shellForMessageBox, 
											  messages.getString("Error"), 
											  messages.getString("msgBoxSaveIncomplete_Retry"));
            }
            
		} while (saveReport.getStatus() == -1 
				&& retrySave == SWT.RETRY); 
		
		// A failed save rolls back the open database work. -1 is the value askForSave treats as
		// "stay in the editor".
		if (saveReport.getStatus() < 0) {
			
			DbConfig.getInstance().rollback();
			
			return -1; // ROLLBACK all temporary operation before return.
		} else if (saveReport.getStatus() == 0) {
			
			Messenger.info(shellForMessageBox, 
		              messages.getString("Information"), 
		              messages.getString("msgBoxSaveNoChange"));
			
			return saveReport.getStatus();
		}
		
		// Inform UC process manager
		if (context.getOperationMode() == 1){ 
			// These branches test the mode from before the save, so they must run before the
			// switch to edit mode further down. Otherwise a new record would be reported as an
			// edit ('e' instead of 'c').
			UCSyncWorkflow.enterUCProcessByEditBib(recordFromScreen);

			// Insert record revision history
			history.insertRevisionHistory(recordFromScreen.getRecordType(), recordFromScreen.getRecordId(), LmSession.getCurrentStaff().getStaffId(), 'e', 0, true);
		} else if ((context.getOperationMode() == -1) 
					|| (context.getOperationMode() == 0)) {			
			UCSyncWorkflow.enterUCProcessByNewBib(recordFromScreen);
			
			// Insert record revision history
			history.insertRevisionHistory(recordFromScreen.getRecordType(), recordFromScreen.getRecordId(), LmSession.getCurrentStaff().getStaffId(), 'c', 0, true);
		}
			
		// New record: add its id to the record id list
		if (context.getOperationMode() == 0 || context.getOperationMode() == -1) {
			RecordIdList recIdListNewed = context.getRecordIdList();
			recIdListNewed.addRecordId(recordFromScreen.getRecordId());
			// the saved record is the last row of the (new) list: "n of n"
			recIdListNewed.setCurrentRowIndexFromSearchResult(recIdListNewed.size() - 1);

			context.setRecordIdList(recIdListNewed);
		}
		
		// Reload current record data based on id and new record type
		int refreshRecordStatus = -1;
		int ansRefreshRetry = SWT.RETRY;
		// Reloads until loadRecord returns 1 or the user answers anything but RETRY. If the user
		// gives up, the method still goes on with the record as it was built from the screen.
		while (ansRefreshRetry == SWT.RETRY) {
			refreshRecordStatus = RecordOperator.loadRecord(recordFromScreen);
			
			if (refreshRecordStatus == 1) {
				break;
			} else {
				ansRefreshRetry = Messenger.error(shellForMessageBox, 
							messages.getString("Error"), 
							messages.getString("msgBoxRetryRefreshRecord"));
			}
		}
		
		// Group data is computed again only when the editor started in template view with a
		// template id above 0, and only for record types b, a and h.
		if (startViewOfRE=='t') {
				
			int tmplId = context.getTemplateId();		
			char recType = context.getRecType();
			// Compute group from MARC field
			if (!(tmplId <= 0) && (recType=='b'
					|| recType=='a'
					|| recType=='h')) {
				
				RecordOperator.computeGroupFromTemplate(recordFromScreen.getMarcField().getRecord(), tmplId);
			}							
		}
			
		context.setCurrentRecord(recordFromScreen);
		
		// Replace original with updated record
		context.setOriginalRecord((LMRecord)recordFromScreen.clone());
			
		// Switch to edit mode once a new record is saved
		if (context.getOperationMode() == 0  
				|| context.getOperationMode() == -1) {
				
				// Once a new record is saved, later saves of the same screen must update it rather
				// than insert a copy.
				context.setOperationMode(1);
		}
		if (context.getExpectedView()=='d') {
				
			detailView.setLMRecordDataToScreen(context.getCurrentRecord(), context.getRecordIdList(), context.getOperationMode());
		} else {      			
			templateView.setLMRecordDataToScreen(context.getCurrentRecord(), context.getRecordIdList(), context.getOperationMode(), context.getTemplateId());
		}  
			
		// success slice
		if (saveReport.getStatus() == 1) {
			
			StringBuffer message = new StringBuffer(messages.getString("msgBoxSaveComplete"));
			
			if (flagAutoBarcode) {
				message.append("\n* " + messages.getString("addMsgAutoBarcode"));
				message.append(recordFromScreen.getVarNonMARCField().getValue("BARCODE"));
			}
			
			Messenger.info(shellForMessageBox,
							messages.getString("Information"),
							message.toString());
			
			if (continueNormalFlowAfterSave) {
				completeSaveFromRE();
			}
		} 
		
		return saveReport.getStatus();
	}

	/**
	 * Opens the given record in the record editor, if the operation mode is edit (1) or view (2).
	 * 
	 * @param recordId : integer value - target record-id
	 * @param recType : char - target record-type
	 * @param operationMode : integer value - operation mode, edit (1) or view (2)
	 */
	@Override
	public void openSpecificRecord(int recordId, char recType, int operationMode) {
		
		if (operationMode != 1 && operationMode != 2) {
			return;
		}
		
		// checkLocked is true because, unlike previous/next, no lock check was made before this
		// call.
		boolean resultTryOpen = shareOpenSpecificRecord(recordId, recType, operationMode, true); 
		
		if (resultTryOpen) {
			// Release the lock held on the current record
			unlockCurrentRecord();
			context.setOperationMode(operationMode);
			
			// The id list is replaced by a one-entry list, so previous and next have nowhere to
			// move.
			RecordIdList recList = new RecordIdList();
			recList.addRecordId(recordId);
			recList.setCurrentRowIndexFromSearchResult(0);
			context.setRecordIdList(recList);
			
			startOperationMode = operationMode;
			
			openRecordEditor();
		}		
	}
	
	/**
	 * Checks access and lock state, loads the record and puts it into the context
	 * as current and original record.
	 * 
	 * @param recordId : integer value - target record-id
	 * @param recType : char - target record-type
	 * @param operationMode : integer value - target operation mode
	 * @param checkLocked : boolean value - whether to refuse opening a locked record
	 * @return true if the record was loaded, otherwise false
	 */
	private boolean shareOpenSpecificRecord(int recordId, char recType, int operationMode, boolean checkLocked) {
		
		if (!RecLockHandleForRE.canAccessAcrossBranch(operationMode, recordId, recType)) {
			Messenger.error(shellForMessageBox.getShell(), 
					messages.getString("Error"), 
					RecLockHandleForRE.msgNoPermission104);
			return false;
		}
		
		if (checkLocked) {
			if (!RecLockHandleForRE.isRecordCanOpen(operationMode, recordId, recType)) {			
				Messenger.error(shellForMessageBox, 
						messages.getString("Error"), 
						messages.getString("msgBoxRecordIsLocked"));
				return false;
			}
		}
		
		// Create new object of LMRecord and load record.
		LMRecord record = LMRecordFactory.createLMRecord(recType);
		record.setRecordId(recordId);
		int status = RecordOperator.loadRecord(record);
		
		// Statuses -2 and -1 show the same message and refuse the open. Any other status is taken
		// as a successful load.
		if (status == -2) {
			Messenger.error(shellForMessageBox, 
					messages.getString("Error"), 
					messages.getString("msgBoxLoadIncomplete"));
			
			return false;
		} else if (status == -1) {
			Messenger.error(shellForMessageBox, 
					messages.getString("Error"), 
					messages.getString("msgBoxLoadIncomplete"));
			
			return false;
		}
		
		// Group data is computed only for b, a and h records, and only when a template id is set
		// (not -1).
		if (context.getTemplateId() != -1
				&& (record.getRecordType()=='b'
						|| record.getRecordType()=='a'
						|| record.getRecordType()=='h')) {

			// Compute group from MARC field
			RecordOperator.computeGroupFromTemplate(record.getMarcField().getRecord(), context.getTemplateId());
		}

		context.setCurrentRecord(record);
		context.setOriginalRecord((LMRecord)record.clone());

		return true;
	}
	
	/**
	 * method for update flag of current record-editor view together with data on it via <i>LMRecord</i>.
	 */
	private void switchREView(char expectedView) {
		
		if (context.getExpectedView()=='t') {
			// The on-screen data is copied into the context before the switch, so unsaved edits
			// carry over to the other tab. Nothing is saved here.
			context.setCurrentRecord(templateView.getLMRecordDataFromScreen());
		} else if (context.getExpectedView()=='d') {
			context.setCurrentRecord(detailView.getLMRecordDataFromScreen());
		} 
		
		context.setExpectedView(expectedView);
		
		openRecordEditor();
	}

	
	/**
	 * Shows the current record of the context in the expected view, locking it
	 * first in edit or view mode if it is not locked yet.
	 */
	public void openRecordEditor() {
		
		// The tab is shown first. The record data and the lock follow below.
		changeView();
		
		// A lock is taken only when the current record id differs from the last locked one.
		// Switching tabs or reopening the same record does not lock it twice.
		if (recordIdLock!=context.getCurrentRecord().getRecordId()) {

			// Only edit (1) and view (2) modes lock. New records (0, -1) have no stored record to
			// lock.
			if(context.getOperationMode() == 1 || context.getOperationMode()==2) {
				lockRecordTime = RecLockHandleForRE.lockRecord(context.getOperationMode(), context.getCurrentRecord().getRecordId(), context.getRecType(), LmSession.getCurrentStaff().getStaffId());
				staffIdWhoLockRecord = LmSession.getCurrentStaff().getStaffId();
				recordIdLock = context.getCurrentRecord().getRecordId();
			}

		}
		
		// The summary button is enabled only for b records that already exist, meaning the mode is
		// neither 0 nor -1.
		if (context.getRecType()=='b' && context.getOperationMode()!=0 && context.getOperationMode()!=-1) {
			templateView.setSummaryViewButtonEnable(true);
			detailView.setSummaryViewButtonEnable(true);
		} else {
			templateView.setSummaryViewButtonEnable(false);
			detailView.setSummaryViewButtonEnable(false);
		}
		

		if (context.getExpectedView()=='d') {

			detailView.setLMRecordDataToScreen(context.getCurrentRecord(), context.getRecordIdList(), context.getOperationMode());
			
			// An editor that started in detail view cannot switch to template view.
			if (startViewOfRE=='d') { // can't toggle for back to Template mode
				detailView.setTemplateViewButtonEnable(false);
			} else {
				detailView.setTemplateViewButtonEnable(true);
			}
			
			if (context.getOperationMode() == 2) {
				detailView.setToViewMode();
			} else {
				// The guard keeps sub-composite listeners from being added again each time the
				// editor is reopened.
				if (!detailView.isAddEventListenerForSubCompositeAlready()) {
					detailView.addEventListenerForSubComposite();
				}
			}

		} else {
			
			templateView.setLMRecordDataToScreen(context.getCurrentRecord(), context.getRecordIdList(), context.getOperationMode(), context.getTemplateId());
			
			if (context.getOperationMode() == 2) {
				templateView.setToViewMode();
			} else {
				if (!templateView.isAddEventListenerForSubCompositeAlready()) {
					templateView.addEventListenerForSubComposite();
				}
			}	
		} 
	}
	
	
	public int getOperationMode() { 
		
		return context.getOperationMode();
	}


}
