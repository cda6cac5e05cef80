/*
 * Backs the admin-and-settings tab: it holds the tab's widgets, handed in through setters, and
 * reacts to their events. Staff edit one branch parameter through a chain of three combos. Picking
 * a branch enables the parameter combo, picking a parameter fills the value combo and shows the
 * current value, picking a value enables the set button, and the set button writes the row to the
 * database. After a save, the daemon service is told of the config change and the circulation
 * session and branch/location data are reloaded. Separately, the task list handler opens the
 * dialog for the chosen task when the current staff holds the permission that task needs.
 */
package com.lm.management.admin.adminsettings;

import com.lm.ControlCenter;
import com.lm.circulation.admin.MainCircSettingDialog;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.daemon.rmi.Services;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.acquistion.AcquisitionListDialog;
import com.lm.management.admin.adminsettings.task.bindery.BinderyListDialog;
import com.lm.management.admin.adminsettings.task.blockreserve.BlockReserveDialog;
import com.lm.management.admin.adminsettings.task.handling.HandlingListDialog;
import com.lm.management.admin.adminsettings.task.longterm.LongTermDialog;
import com.lm.management.admin.adminsettings.task.manuallynotice.ManuallySendBunchNoticesDialog;
import com.lm.management.admin.adminsettings.task.matcondition.MatconditionListDialog;
import com.lm.management.admin.adminsettings.task.recallitem.ItemSearchForRecallDialog;
import com.lm.management.admin.adminsettings.task.resourcetype.ResourceTypeListDialog;
import com.lm.management.admin.adminsettings.task.scattable.ScatTableDialog;
import com.lm.management.admin.adminsettings.task.shelf.ShelfListDialog;
import com.lm.management.admin.adminsettings.task.suggestion.SuggestionDialog;
import com.lm.management.admin.adminsettings.task.webservice.WSMonitoring;
import com.lm.management.admin.adminsettings.ui.AdminAndSettingsTab;
import com.lm.management.admin.adminsettings.ui.ResetYTDStatisticsDialog;
import com.lm.management.admin.claimrule.ClaimRuleListDialog;
import com.lm.management.admin.loanrule.ui.LoanRuleDialog;
import com.lm.management.admin.model.BranchRow;
import com.lm.management.admin.model.BranchSet;
import com.lm.management.admin.model.LocationRow;
import com.lm.management.admin.model.LocationSet;
import com.lm.management.admin.patroncommn.ui.MainPatronCommnDialog;
import com.lm.sip2.util.SIP2Monitoring;

import java.rmi.RemoteException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Class contains some methods for {@link AdminAndSettingsTab} Class & its sub-tabs.
 *  
 */
public class AdminAndSettingsTabImpl {
	
	/**
	 * Cached branch rows shared by the combo fill, the parameter lookup and the save. They are
	 * loaded in the constructor and reloaded only by refreshBranchCombo, so edits made elsewhere
	 * stay unseen until then.
	 */
	private BranchSet branchSet = new BranchSet();
	/**
	 * These widgets and resources start as null and are handed in by the setters. Every handler
	 * reads them, so the setters must run before any event reaches this object.
	 */
	private org.eclipse.swt.widgets.List taskList;
	private Combo branchCombo, valueCombo, parameterCombo;
	private Button setButton;
	private Label descriptionLabel, oldValueLabel;
	private Shell shell;
	private ResourceBundle messages;
	
	/**
	 * Constructor of AdminAndSettingsTabImpl class.
	 * 
	 */
	public AdminAndSettingsTabImpl () {	
		// Loads the branch rows once here so fillBranchCombo has data on the first fill.
		branchSet.refreshFromDB();
	}
	
	/**
	 * Set the instance of taskList
	 * @param taskList instance of taskList
	 */
	public void setTaskListInstance (org.eclipse.swt.widgets.List taskList){
		this.taskList = taskList;
	}
	/**
	 * Set the instance of oldValueLabel
	 * @param l instance of oldValueLabel
	 */
	public void setOldValueLabelInstance (Label l){
		this.oldValueLabel = l;
	}
	/**
	 * Set the instance of setButton
	 * @param b instance of setButton
	 */
	public void setSetButtonInstance (Button b){
		this.setButton = b;
	}
	/**
	 * Set the instance of branchCombo
	 * @param c instance of branchCombo
	 */
	public void setBranchComboInstance (Combo c){
		this.branchCombo = c;
	}
	/**
	 * Set the instance of valueCombo
	 * @param c instance of valueCombo
	 */
	public void setValueComboInstance (Combo c){
		this.valueCombo = c;
	}	
	/**
	 * Set the instance of parameterCombo
	 * @param c instance of parameterCombo
	 */
	public void setParameterComboInstance (Combo c){
		this.parameterCombo = c;
	}
	/**
	 * Set the instance of descriptionLabel
	 * @param l instance of descriptionLabel
	 */
	public void setDescriptionLabelInstance (Label l){
		this.descriptionLabel = l;
	}
	/**
	 * Set the instance of shell
	 * @param shell instance of shell
	 */	
	public void setShell(Shell shell) {

		this.shell = shell;
	}
	/**
	 * Set the instance of messages
	 * @param resource instance of messages
	 */	
	public void setResourceBundleInstance(ResourceBundle resource) {
		
		this.messages = resource;
	}
	
	/**
	 * Refresh branchCombo
	 * 
	 */	
	public void refreshBranchCombo() {
		// The shown text is saved first because removeAll clears it. After the reload and refill
		// it is put back, so a selection such as "ABC - Main" stays on screen.
		String tempText = branchCombo.getText();
		branchCombo.removeAll();
		branchSet.refreshFromDB();
		fillBranchCombo(branchCombo);
		branchCombo.setText(tempText);
	}

	/**
	 * Fill all the data in branchCombo
	 * @param comboBranches branchCombo
	 */
	public void fillBranchCombo(Combo comboBranches) {
		BranchRow [] bRecords = branchSet.getDataSet();
		for (int i = 0; i < bRecords.length; i++) {
			// Rows whose id is "???" or "zzz" are left out of the list, so they can't be picked.
			// Each item is built as "id - English name", the form the other handlers split on " -
			// ".
			if (!(bRecords[i].getBranchId().equals("???")) && !(bRecords[i].getBranchId().equals("zzz")) ) {
				comboBranches.add(bRecords[i].getBranchId() + " - " + bRecords[i].getEn_Name());}
		}
	}
	
	/**
	 * Click on this button will set the setting.
	 * 
	 */
	public void setButtonClick(){
		
		// appear records whether the chosen branch or location still exists; it stays false unless
		// a check below finds it.
		boolean appear = false;		
		// Takes the id before " - "; for "ABC - Main" this is "ABC".
		String branchLocId = branchCombo.getText().split(" - ")[0];
		// The "???" id is accepted without any database lookup.
		if (branchLocId.equalsIgnoreCase("???")){
			appear = true;
		}
		else{
			// Fresh sets are read here instead of reusing branchSet, so a branch or location
			// removed since the cache was loaded is caught before saving.
			BranchSet bSet = new BranchSet();
			LocationSet lSet = new LocationSet();
			bSet.refreshFromDB();
			lSet.refreshFromDB();
			BranchRow[] bRecords = bSet.getDataSet();
			LocationRow[] lRecords = lSet.getDataSet();		
			// A three-character id is looked up among branches and a six-character id among
			// locations. An id of any other length matches nothing and leads to the error below.
			// Each loop stops as soon as a match is found.
			if(branchLocId.length()==3){
				for(int i=0; (i<bRecords.length)&&(!appear); i++){
					if(bRecords[i].getBranchId().equals(branchLocId))
						appear = true;
				}
			}			
			if(branchLocId.length()==6){
				for(int i=0;(i<lRecords.length)&&(!appear);i++){				
					if(lRecords[i].getLocId().equals(branchLocId))
						appear = true;
				}
			}
		}
		// A missing branch or location shows an error and nothing is saved.
		if(appear==false){
			Messenger.error(
					shell, messages
							.getString("msgBoxBranchLocationHasDeletedTitle"),
					messages.getString("msgBoxBranchLocationHasDeleted"));
			return;
		}
		String tempBranch;
		// Nothing happens unless both a parameter and a value are chosen.
		if(!(valueCombo.getText().equals("")) && !(parameterCombo.getText().equals(""))){
			tempBranch = branchCombo.getText();
			// The row is looked up by the first three characters of the combo text, so "ABC -
			// Main" gives the key "ABC".
			String[] temp = branchSet.getRowAsStringList(tempBranch.substring(0,3));
			
			// Each parameter writes one slot of the row, index 5 to 11. Yes/no values keep the
			// part before " - ", so "y - adjust" becomes "y". Numeric values keep the part before
			// the first space, so "30 minute" becomes "30". A parameter not listed leaves the row
			// unchanged, yet it is still saved.
			if (parameterCombo.getText().equalsIgnoreCase("Due_Expire")) {
				temp[5] = valueCombo.getText().split(" - ")[0];
			} else if (parameterCombo.getText().equalsIgnoreCase("ONight_Grace")) {
				temp[6] = valueCombo.getText().split(" ")[0];
			} else if (parameterCombo.getText().equalsIgnoreCase("Holiday_Fine")) {
				temp[7] = valueCombo.getText().split(" - ")[0];
			} else if (parameterCombo.getText().equalsIgnoreCase("Holiday_Due"))	{
				temp[8] = valueCombo.getText().split(" - ")[0];
			} else if (parameterCombo.getText().equalsIgnoreCase("Holiday_Pickup")) {
					temp[9] = valueCombo.getText().split(" - ")[0];
			} else if (parameterCombo.getText().equalsIgnoreCase("Shelf_Len")) {
					temp[10] = valueCombo.getText().split(" ")[0];
			} else if (parameterCombo.getText().equalsIgnoreCase("Mobile_Chkout")) {
					temp[11] = valueCombo.getText().split(" ")[0];
			}
			
			// temp[0] serves as the row key for the update, and the whole set is then written to
			// the database.
			branchSet.updateRow(temp[0], temp);
			branchSet.saveToDB();
			// Clearing parameter and value and disabling the value combo and set button forces a
			// fresh pick of both before the next save. The branch text is restored so the same
			// branch can be edited again.
			parameterCombo.setText("");
			valueCombo.setText("");
			valueCombo.setEnabled(false);
			setButton.setEnabled(false);
			branchCombo.setText(tempBranch);
			try {
				// The daemon is told of the change, and the timestamp it returns is stored under
				// the same code 6; a result of -1 leaves the stored timestamp as it is. A missing
				// service or a RemoteException is only logged, so the save still stands and the
				// session reload below still runs.
				Services service = ControlCenter.getDaemonService();
				if (service == null) {
					Logger.getLogger(ControlCenter.class).error("Cannot found daemon service.");
				} else {
					long notifyTimestamp = service.notifyConfigChange(Config.getClientIp(), 6);
					if (notifyTimestamp != -1)
						ControlCenter.getDaemonTimestamps().setUpdateTimestamp(6, notifyTimestamp);
				}
			} catch (RemoteException e) {
				Logger.getLogger(ControlCenter.class).error("Cannot send location change event to daemon service.", e);
			} 
			
			CircSession.LoadSession();//update session
			// LoadSession keeps the branches it loaded first; the changed parameter is read again.
			BranchAndLocation.refresh();
		}

	}
	
	/**
	 * Enables parameterCombo once a branch is selected.
	 * 
	 */
	public void branchComboSelect(){
		// An empty branch leaves the parameter combo as it was.
		if (branchCombo.getText().equalsIgnoreCase(""))
			return;
		// Only the parameter combo is enabled here; the value combo and set button are enabled by
		// the later picks.
		parameterCombo.setEnabled(true);
	}
	
	/**
	 * Fills valueCombo and the labels for the selected parameter.
	 * 
	 */
	public void parameterComboSelect(){

		// Old options are removed first; without this, choices from the previous parameter would
		// pile up.
		valueCombo.removeAll();
		// The current value shown below comes from the cached branchSet, keyed by the id before "
		// - ".
		BranchRow branch = branchSet.getRow(branchCombo.getText().split(
				" - ")[0]);
		// Each case fills the value combo with that parameter's choices, sets the description text
		// and shows the branch's current value after the oldValueLabel prefix. The option texts
		// match the splits done in setButtonClick.
		if (parameterCombo.getText().equalsIgnoreCase("Due_Expire")) {
			valueCombo.add("y - " + messages.getString("adjust"));
			valueCombo.add("n - " + messages.getString("don'tadjust"));
			descriptionLabel.setText(messages.getString("desDue_Expire"));
			oldValueLabel.setText(messages.getString("oldValueLabel")
					+ branch.getDue_Expire());
		} else if (parameterCombo.getText().equalsIgnoreCase("ONight_Grace")) {
			// Offers 1 to 7200 entries such as "30 minute"; setButtonClick keeps only the number
			// before the space.
			for (int i = 1; i <= 7200; i++) {
				valueCombo.add(i + " " + messages.getString("minute"));
			}
			descriptionLabel.setText(messages.getString("desONight_Grace"));
			oldValueLabel.setText(messages.getString("oldValueLabel")
					+ branch.getONight_Grace());
		} else if (parameterCombo.getText().equalsIgnoreCase("Holiday_Fine")) {
			valueCombo.add("y - " + messages.getString("includeholiday"));
			valueCombo.add("n - " + messages.getString("excludeholiday"));
			descriptionLabel.setText(messages.getString("desHoliday_Fine"));
			oldValueLabel.setText(messages.getString("oldValueLabel")
					+ branch.getHoliday_Fine());
		} else if (parameterCombo.getText().equalsIgnoreCase("Holiday_Due")) {
			valueCombo.add("y - " + messages.getString("includeholiday"));
			valueCombo.add("n - " + messages.getString("excludeholiday"));
			descriptionLabel.setText(messages.getString("desHoliday_Due"));
			oldValueLabel.setText(messages.getString("oldValueLabel")
					+ branch.getHoliday_Due());
		} else if (parameterCombo.getText().equalsIgnoreCase("Holiday_Pickup")) {
			valueCombo.add("y - " + messages.getString("includeholiday"));
			valueCombo.add("n - " + messages.getString("excludeholiday"));
			descriptionLabel.setText(messages.getString("desHoliday_Pickup"));
			oldValueLabel.setText(messages.getString("oldValueLabel")
					+ branch.getHoliday_Pickup());
		} else if (parameterCombo.getText().equalsIgnoreCase("Shelf_Len")) {
			// Offers 1 to 120 entries such as "24 hour", parsed the same way on save.
			for (int i = 1; i <= 120; i++) {
				valueCombo.add(i + " " + messages.getString("hour"));				
			}
			descriptionLabel.setText(messages.getString("desShelf_Len"));

			oldValueLabel.setText(messages.getString("oldValueLabel")
					+ branch.getShelf_Len());
		} else if (parameterCombo.getText().equalsIgnoreCase("Mobile_Chkout")) {
			valueCombo.add("y - " + messages.getString("mobileChkoutYes"));
			valueCombo.add("n - " + messages.getString("mobileChkoutNo"));
			descriptionLabel.setText(messages.getString("desMobile_Chkout"));
			oldValueLabel.setText(messages.getString("oldValueLabel")
					+ branch.getMobile_chkout());
		}
		// The value combo is enabled even when the parameter matched none of the cases and no
		// options were added.
		valueCombo.setEnabled(true);
	}
	
	/**
	 * Enables setButton once a value is selected.
	 * 
	 */
	public void valueComboSelect(){	
		// Enables the set button on any value pick; setButtonClick still checks that both combos
		// hold text.
		setButton.setEnabled(true);
	}

	/**
	 * Opens the dialog of the selected task if the staff has permission.
	 * 
	 */
	public void selectTask(){
		
		// Returns when nothing is selected; otherwise only the first selected item is looked at.
		if(taskList.getSelectionIndex() == -1) return;
		String taskSelected = taskList.getSelection()[0];
		
		// Each task constant is compared with the selected text. The matching branch checks the
		// staff permission for that task and either opens its dialog on the shell or shows a
		// no-permission message. A selection matching no constant does nothing.
		if(taskSelected.equals(AdminAndSettingsTab.TASK_CIRC_LOANRULE)){
			if(LmSession.hasPermission(361)){
				LoanRuleDialog loanRule = new LoanRuleDialog(shell, SWT.NONE);
				loanRule.open();
			}
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_CIRC_RECALL_ITEM)){
			if(LmSession.hasPermission(311)) {
				ItemSearchForRecallDialog recall = new ItemSearchForRecallDialog(shell,SWT.NONE);
				recall.open();
			}
			else Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
					messages.getString("msgBoxNoPermission"));
		}		
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_CIRC_PATRON_COMMN)){
			if(LmSession.hasPermission(322)){
				MainPatronCommnDialog photo = new MainPatronCommnDialog(shell,SWT.NONE);
				// This dialog is opened with false as its argument, while the other dialogs use
				// open() with none.
				photo.open(false);
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}
			
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_CIRC_RESET_YTD)){
			if(LmSession.hasPermission(331)){
				ResetYTDStatisticsDialog resetDlg = new ResetYTDStatisticsDialog(shell,SWT.NONE);
				resetDlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}	
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_OPAC_VIEW_SUGGESTION)){
			if(LmSession.hasPermission(24)){
				SuggestionDialog sugDlg = new SuggestionDialog(shell,SWT.NONE);
				sugDlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}			
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_CIRC_MANUALLY_NOTICE)){
			if(LmSession.hasPermission(336)){
				ManuallySendBunchNoticesDialog manualDlg = new ManuallySendBunchNoticesDialog (shell,SWT.NONE);
				manualDlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}	
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_CIRC_LONG_LOAN)){
			if(LmSession.hasPermission(228)){
				LongTermDialog dlg = new LongTermDialog (shell,SWT.NONE);
				dlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}		
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_CIRC_BLOCK_RESERVE)){
			if(LmSession.hasPermission(361)){
				BlockReserveDialog dlg = new BlockReserveDialog (shell,SWT.NONE);
				dlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}			
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_CAT_SCAT_TABLE)){
			if(LmSession.hasPermission(26)){
				ScatTableDialog dlg = new ScatTableDialog (shell,SWT.NONE);
				dlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}	
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_SER_CLAIM_RULE)){
			if(LmSession.hasPermission(517)){
				ClaimRuleListDialog dlg = new ClaimRuleListDialog (shell,SWT.NONE);
				dlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}		
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_SER_SHELF)){
			if(LmSession.hasPermission(27)){
				ShelfListDialog dlg = new ShelfListDialog (shell,SWT.NONE);
				dlg.open();			
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}		
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_SER_HANDLING)){
			if(LmSession.hasPermission(518)){
				HandlingListDialog dlg = new HandlingListDialog (shell,SWT.NONE);
				dlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}		
		}	
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_SER_MATCONDITION)){
			if(LmSession.hasPermission(519)){
				MatconditionListDialog dlg = new MatconditionListDialog (shell,SWT.NONE);
				dlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}	
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_SER_BINDERY)){
			if(LmSession.hasPermission(519)){
				BinderyListDialog dlg = new BinderyListDialog (shell,SWT.NONE);
				dlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}	
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_ACQ_ACQUISITION_MANAGEMENT)){
			if(LmSession.hasPermission(621)){
				AcquisitionListDialog dlg = new AcquisitionListDialog (shell,SWT.NONE);
				dlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}	
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_CAT_RESOURCE_TYPE)){
			if(LmSession.hasPermission(622)){
				ResourceTypeListDialog dlg = new ResourceTypeListDialog (shell,SWT.NONE);
				dlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}	
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_SIP2_LOOKUP)){
			if(LmSession.hasPermission(38)){
				// The SIP2, web-service and main-circulation dialogs are built from the shell
				// alone, without a style flag.
				SIP2Monitoring dlg = new SIP2Monitoring (shell);
				dlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}		
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_WS_SERVICE_MONITORING)){
			if(LmSession.hasPermission(44)){
				WSMonitoring dlg = new WSMonitoring (shell);
				dlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}			
		else if(taskSelected.equals(AdminAndSettingsTab.TASK_CIRC_MAINCIRC_COLUMN)){
			if(LmSession.hasPermission(43)){
				MainCircSettingDialog dlg = new MainCircSettingDialog (shell);
				dlg.open();
			}	
			else{
				Messenger.info(shell, messages.getString("msgBoxNoPermissionTitle"), 
						messages.getString("msgBoxNoPermission"));
			}
		}	

	}
}
