package com.lm.serials.checkin;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.FadingMessenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.lmrecordviewer.LMRecordViewerComposite;
import com.lm.common.recordmanager.lock.RecordLockOperator;
import com.lm.common.recordmanager.recordeditor.newrecordwizard.NewRecordWizard;
import com.lm.common.recordmanager.recordeditor.templateselector.TemplateSelectorDialog;
import com.lm.serials.checkin.ui.CheckInView;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * <p>
 * This class control the opening of tabs for edit/create new records
 * and validations of operations on tabs.
 * It also checks for records locking status.
 * </p>
 */
public class CheckinLoader {
	  // Variables..
	  public CTabFolder tabfolder;
	  public CheckInView checkinView;
	  private IssueListController issueListController;
	  private LMRecordViewerComposite composite;
	 
	  /**
	   * Constructor for the class.
	   *
	   * @param tabFolder
	   * @param checkinView
	   */
	  public CheckinLoader(CTabFolder tabFolder, CheckInView checkinView) {
		  tabfolder = tabFolder;
		  this.checkinView = checkinView;
	  }
	  
	  /**
	   * Opening the corresponding Tab for the related records..
	   *
	   * @param recordtype  record type for records
	   * @param recordid record id
	   * @param bibid Bib ID
	   * @param mode 0 create, 1/2 load, -1 copy as new record
	   */
	  public void openTabFolder(char recordtype, int recordid, int bibid, int mode){
		  
		  //If mode is 1 (open) or record is checkin, record will be locked.. Else No need for lock..
		  if(mode ==1 || recordtype == 'c'  ) {
			  // if locked, show error message and return
			  if(RecordLockOperator.isRecordLock(recordid, recordtype)) {
				  // Only mode 1 or checkin records take a lock; holdings and items in modes 0, 2
				  // and -1 open without one.
				  Messenger.error(checkinView.getShell(), "Record is locked.");
				  return;
			  }
			  // if someone lock in between, show error message and return 
			  if(!RecordLockOperator.lockRecordWrite(recordid, recordtype)) {
				  // The check and the lock are separate calls, so another user can take the lock
				  // in between; a false result here covers that case.
				  Messenger.error(checkinView.getShell(), "Someone try to lock this record, please try again later.");
				  return;
			  }
		  }
		//Open tab depending on the 'recordtype'...
		switch (recordtype){
			// Issue List...
			 case 'c' : // issue list controller
 				    // Reuses the open issue list tab when it shows the same checkin id and is
 				    // still alive. Otherwise the old controller is disposed before being replaced,
 				    // so only one is held.
 				    if (issueListController!=null && issueListController.getChkinId() ==  recordid && !checkinView.getIssueListTabItem().isDisposed()){
 				    	checkinView.selectIssueListTab();
 				    } else {
 				    	if (issueListController!=null) {
 				    		issueListController.dispose();
 				    	}
 				    	issueListController = new IssueListController(checkinView.getCheckinTabFolder(), checkinView, recordid, bibid);
 				    	checkinView.openIssueListTab(issueListController.getIssueListView(), recordid);
 				    }
 				    break;
			case 'h' :// holdings...
			case 'i' : // item
					   // Only one viewer composite is kept; any earlier one is disposed first.
					   if (composite!=null && !composite.isDisposed()){
						   composite.dispose();
					   }
					   LMRecord record = LMRecordFactory.createLMRecord(recordtype, Config.getBranch(), bibid);
					   record.setRecordId(recordid);
					   if (mode == 0) {
						   TemplateSelectorDialog tmplDialog = new TemplateSelectorDialog(checkinView.getShell(), SWT.NONE);
						   int tmpId = tmplDialog.open(recordtype);
						   if (tmpId == -2) {
							   // Cancelling the template dialog opens nothing. No lock is held
							   // here, since mode 0 on holdings or items never locks.
							   return;
						   } else if (tmpId == -1) {
							   // No template chosen: only set the bib id
							   record.getFixedField().setValue("BIBID", String.valueOf(bibid));
						   } else {
							   NewRecordWizard wizard = new NewRecordWizard(tmpId);
							   WizardDialog dialog = new WizardDialog(checkinView.getShell(), wizard);
							   // Blocking makes open() return only after the wizard closes, so the
							   // record read below is complete.
							   dialog.setBlockOnOpen(true);
							   dialog.open();
							   LMRecord wiz = wizard.getLMRecord();
							   record.setFixedField(wiz.getFixedField());
							   // the template's fixed fields have no bib id: the title's is kept
							   record.getFixedField().setValue("BIBID", String.valueOf(bibid));
							   record.setMarcField(wiz.getMarcField());
							   record.setVarNonMARCField(wiz.getVarNonMARCField());
						   }
					   } else if (mode == 1 || mode == 2) {
						   RecordOperator.loadRecord(record);
					   } else if (mode == -1) {
						   // Copy as new: the stored record is loaded, then its id is cleared so
						   // it is treated as a new record.
						   RecordOperator.loadRecord(record);
						   // Indicate that this is a new record now
						   record.setRecordId(0);
					   }
					   // Create a new LMRecordViewerComposite (display, edit and create records in this window.
					   composite = new LMRecordViewerComposite(checkinView.getCheckinTabFolder(), SWT.BORDER, mode, recordtype);
					   if (composite.show(record)){
						   if (recordtype == 'h'){
							   checkinView.openHoldingTab(composite,recordid);
							   // Listens the disposition of Holding Composite...
							   composite.addDisposeListener(new DisposeListener(){
								   public void widgetDisposed(DisposeEvent e) {
									   // Closing the holdings viewer releases its lock and removes
									   // its tab item.
									   RecordLockOperator.unlockRecord(record.getRecordId(), record.getRecordType());
									   checkinView.getHoldingTabItem().dispose();
								   }});
						   } else if (recordtype == 'i') {
							   checkinView.openItemTab(composite,recordid);
							   // Closing the item viewer releases the lock taken in mode 1.
							   composite.addDisposeListener(new DisposeListener(){
								   public void widgetDisposed(DisposeEvent e) {
									   if (mode == 1) {
										   RecordLockOperator.unlockRecord(recordid, recordtype);
									   }
								   }});
						   } else {
							   composite.dispose();
							   FadingMessenger msg = new FadingMessenger(checkinView.getShell(),
							            new String[]{"Invalid type of record : " + recordtype},
										new int []{1500}); //Fade out schedules.
							   msg.open();
						   }
					   } else if (mode == 1) {
						   RecordLockOperator.unlockRecord(recordid, recordtype);
					   }
					   break;
		}
	  }

}
