/*
 * Builds the admin and settings tab as two stacked groups. The top group holds a list of admin
 * tasks and a Select button, and the bottom group holds branch, parameter and value combos, a Set
 * button and two labels. Task labels come from a resource bundle for the configured language and
 * country and are stored in static fields before the list is filled. Every widget is then handed
 * to an AdminAndSettingsTabImpl, and each listener forwards its event to a method on that object,
 * so the behaviour of the tab lives there.
 */
package com.lm.management.admin.adminsettings.ui;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.management.admin.adminsettings.AdminAndSettingsTabImpl;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class AdminAndSettingsTab extends Composite {

	public AdminAndSettingsTabImpl myImpl;

	/**
	 * Localized task labels. They are null until the first tab is built, and each new tab
	 * overwrites them from the bundle for the current Config language and country.
	 */
	public static String TASK_ACQ_ACQUISITION_MANAGEMENT;
	public static String TASK_CAT_RESOURCE_TYPE;
	public static String TASK_CAT_SCAT_TABLE;
	public static String TASK_CIRC_LOANRULE;
	public static String TASK_CIRC_RECALL_ITEM;
	public static String TASK_CIRC_LONG_LOAN;
	public static String TASK_CIRC_BLOCK_RESERVE;
	public static String TASK_CIRC_RESET_YTD;
	public static String TASK_CIRC_PATRON_COMMN;
	public static String TASK_CIRC_MANUALLY_NOTICE;
	public static String TASK_CIRC_MAINCIRC_COLUMN;
	public static String TASK_SER_MATCONDITION;
	public static String TASK_SER_CLAIM_RULE;
	public static String TASK_SER_SHELF;
	public static String TASK_SER_HANDLING;
	public static String TASK_SER_BINDERY;
	public static String TASK_OPAC_VIEW_SUGGESTION;
	public static String TASK_SIP2_LOOKUP;
	public static String TASK_WS_SERVICE_MONITORING;

	private Combo valueCombo;
	private Combo parameterCombo;
	private Combo branchCombo;

	private List taskList;

	/**
	 * Bundle that supplies the task labels and the group and button captions; the impl receives it
	 * as well.
	 */
	private ResourceBundle messages;

	public void dispose() {
		super.dispose();
	}

	public AdminAndSettingsTab(Composite parent, int style) {
		super(parent, style);

		this.setBackground(Config.getTheme().getBgBase());
		this.setLayout(new FormLayout());

		// getBundle throws MissingResourceException when no bundle matches this base name for the
		// locale or its fallbacks.
		messages = ResourceBundle.getBundle(
				"com.lm.management.admin.adminsettings.message.MessagesBundleAdminAndSettingsTab",
				new Locale(Config.getLanguage(), Config.getCountry()));

		// Each getString throws MissingResourceException for a missing key, so every key here must
		// exist in the bundle or construction fails.
		TASK_CIRC_LOANRULE = messages.getString("AdminAndSettingsTab.task_loanRule");
		TASK_CIRC_RECALL_ITEM = messages.getString("AdminAndSettingsTab.task_recallItem");
		TASK_CIRC_PATRON_COMMN = messages.getString("AdminAndSettingsTab.task_patronCommn");
		TASK_CIRC_RESET_YTD = messages.getString("AdminAndSettingsTab.task_resetYTD");
		TASK_OPAC_VIEW_SUGGESTION = messages.getString("AdminAndSettingsTab.task_viewSuggestion");
		TASK_CIRC_MANUALLY_NOTICE = messages.getString("AdminAndSettingsTab.task_manuallyNotice");
		TASK_CIRC_LONG_LOAN = messages.getString("AdminAndSettingsTab.task_longLoan");
		TASK_CIRC_BLOCK_RESERVE = messages.getString("AdminAndSettingsTab.task_blockReserve");
		TASK_CAT_SCAT_TABLE = messages.getString("AdminAndSettingsTab.task_scattable");
		TASK_SER_CLAIM_RULE = messages.getString("AdminAndSettingsTab.task_claimrule");
		TASK_SER_SHELF = messages.getString("AdminAndSettingsTab.task_shelf");
		TASK_SER_HANDLING = messages.getString("AdminAndSettingsTab.task_handling");
		TASK_SER_MATCONDITION = messages.getString("AdminAndSettingsTab.task_matcondition");
		TASK_ACQ_ACQUISITION_MANAGEMENT = messages.getString("AdminAndSettingsTab.task_acquisition");
		TASK_CAT_RESOURCE_TYPE = messages.getString("AdminAndSettingsTab.task_resource_type");
		TASK_SER_BINDERY = messages.getString("AdminAndSettingsTab.task_bindery");
		TASK_SIP2_LOOKUP = messages.getString("AdminAndSettingsTab.task_sip2_transaction_lookup");
		TASK_WS_SERVICE_MONITORING = messages.getString("AdminAndSettingsTab.task_ws_service_monitoring");
		TASK_CIRC_MAINCIRC_COLUMN = messages.getString("AdminAndSettingsTab.task_circ_maincirc_column");

		// Top group spanning the full width, with a 5 px margin, from the top down to half of the
		// tab's height.
		Group adminTasksGroup = new Group(this, SWT.NONE);
		adminTasksGroup.setLayout(new FormLayout());
		FormData formData_adminTasksGroup = new FormData();
		formData_adminTasksGroup.bottom = new FormAttachment(50, 0);
		formData_adminTasksGroup.top = new FormAttachment(0, 5);
		formData_adminTasksGroup.right = new FormAttachment(100, -5);
		formData_adminTasksGroup.left = new FormAttachment(0, 5);
		adminTasksGroup.setLayoutData(formData_adminTasksGroup);
		adminTasksGroup.setBackground(Config.getTheme().getBgBase());
		adminTasksGroup.setText(messages.getString("adminTaskGroup")); //$NON-NLS-1$

		// Fixed 24 px tall (from 5 to 29 px) in the right tenth of the group: its left edge sits
		// at 90% of the width and its right edge 5 px inside the border.
		Button selectButton = new Button(adminTasksGroup, SWT.FLAT);
		FormData formData_selectButton = new FormData();
		formData_selectButton.bottom = new FormAttachment(0, 29);
		formData_selectButton.top = new FormAttachment(0, 5);
		formData_selectButton.right = new FormAttachment(100, -5);
		formData_selectButton.left = new FormAttachment(90, 0);
		selectButton.setLayoutData(formData_selectButton);

		// Fills the group's height and stretches from 10 px on the left up to the Select button's
		// left edge, so it shrinks and grows with the window.
		taskList = new List(adminTasksGroup, SWT.BORDER | SWT.V_SCROLL);
		FormData formData_taskList = new FormData();
		formData_taskList.right = new FormAttachment(selectButton);
		formData_taskList.left = new FormAttachment(0, 10);
		formData_taskList.bottom = new FormAttachment(100, -5);
		formData_taskList.top = new FormAttachment(0, 5);
		taskList.setLayoutData(formData_taskList);
		taskList.setFont(Config.getTheme().getFontText());

		selectButton.setFont(Config.getTheme().getFontBold());
		selectButton.setText(messages.getString("selectButton")); //$NON-NLS-1$

		// Bottom group starting 5 px below the task group and reaching 5 px above the tab's
		// bottom, so it takes the remaining half.
		Group settingGroup = new Group(this, SWT.NONE);
		settingGroup.setLayout(new FormLayout());
		FormData formData_settingGroup = new FormData();
		formData_settingGroup.bottom = new FormAttachment(100, -5);
		formData_settingGroup.top = new FormAttachment(adminTasksGroup, 5);
		formData_settingGroup.right = new FormAttachment(100, -5);
		formData_settingGroup.left = new FormAttachment(0, 5);
		settingGroup.setLayoutData(formData_settingGroup);
		settingGroup.setBackground(Config.getTheme().getBgBase());
		settingGroup.setText(messages.getString("settingGroup")); //$NON-NLS-1$

		// The three combos stack in the left half of the settings group: each right edge is at 50%
		// and each top edge is 5 px below the previous combo.
		branchCombo = new Combo(settingGroup, SWT.READ_ONLY);
		FormData formData_branchCombo = new FormData();
		formData_branchCombo.top = new FormAttachment(0, 5);
		formData_branchCombo.right = new FormAttachment(50, 0);
		formData_branchCombo.left = new FormAttachment(0, 5);
		branchCombo.setLayoutData(formData_branchCombo);
		branchCombo.setFont(Config.getTheme().getFontText());

		// Starts disabled and is left-aligned with branchCombo.
		parameterCombo = new Combo(settingGroup, SWT.READ_ONLY);
		parameterCombo.setEnabled(false);
		FormData formData_parameterCombo = new FormData();
		formData_parameterCombo.top = new FormAttachment(branchCombo, 5);
		formData_parameterCombo.right = new FormAttachment(50, 0);
		formData_parameterCombo.left = new FormAttachment(branchCombo, 0, SWT.LEFT);
		parameterCombo.setLayoutData(formData_parameterCombo);
		parameterCombo.setFont(Config.getTheme().getFontText());

		// Starts disabled and is left-aligned with parameterCombo.
		valueCombo = new Combo(settingGroup, SWT.READ_ONLY);
		valueCombo.setEnabled(false);
		FormData formData_valueCombo = new FormData();
		formData_valueCombo.top = new FormAttachment(parameterCombo, 5);
		formData_valueCombo.right = new FormAttachment(50, 0);
		formData_valueCombo.left = new FormAttachment(parameterCombo, 0, SWT.LEFT);
		valueCombo.setLayoutData(formData_valueCombo);
		valueCombo.setFont(Config.getTheme().getFontText());

		// Sits beside branchCombo: its left edge is 5 px past the combo's right edge and its right
		// edge 62 px past it, giving a 57 px wide, 24 px tall button level with the combo's top.
		// It starts disabled.
		Button setButton = new Button(settingGroup, SWT.FLAT);
		setButton.setEnabled(false);
		FormData formData_setButton = new FormData();
		formData_setButton.right = new FormAttachment(branchCombo, 62, SWT.RIGHT);
		formData_setButton.bottom = new FormAttachment(branchCombo, 24, SWT.TOP);
		formData_setButton.top = new FormAttachment(branchCombo, 0, SWT.TOP);
		formData_setButton.left = new FormAttachment(branchCombo, 5, SWT.RIGHT);
		setButton.setLayoutData(formData_setButton);
		setButton.setFont(Config.getTheme().getFontBold());
		setButton.setText(messages.getString("setButton")); //$NON-NLS-1$

		// Fills the right side of the settings group, from 5 px past parameterCombo's right edge
		// to the group's border, and from 5 px below the Set button to the bottom.
		Label descriptionLabel = new Label(settingGroup, SWT.NONE);
		descriptionLabel.setFont(Config.getTheme().getFontText());
		descriptionLabel.setBackground(Config.getTheme().getBgBase());
		FormData formData_descriptionLabel = new FormData();
		formData_descriptionLabel.bottom = new FormAttachment(100, -5);
		formData_descriptionLabel.right = new FormAttachment(100, -5);
		formData_descriptionLabel.top = new FormAttachment(setButton, 5, SWT.DOWN);
		formData_descriptionLabel.left = new FormAttachment(parameterCombo, 5, SWT.RIGHT);
		descriptionLabel.setLayoutData(formData_descriptionLabel);

		// Matches valueCombo's width and runs from 5 to 30 px below it, making it 25 px tall.
		Label oldValueLabel = new Label(settingGroup, SWT.NONE);
		oldValueLabel.setFont(Config.getTheme().getFontText());
		oldValueLabel.setBackground(Config.getTheme().getBgBase());
		FormData formData_oldValueLabel = new FormData();
		formData_oldValueLabel.bottom = new FormAttachment(valueCombo, 30, SWT.DOWN);
		formData_oldValueLabel.right = new FormAttachment(valueCombo, 0, SWT.RIGHT);
		formData_oldValueLabel.top = new FormAttachment(valueCombo, 5, SWT.DOWN);
		formData_oldValueLabel.left = new FormAttachment(valueCombo, 0, SWT.LEFT);
		oldValueLabel.setLayoutData(formData_oldValueLabel);

		// initial parameter choices
		parameterCombo.add("Due_Expire");
		parameterCombo.add("ONight_Grace");
		parameterCombo.add("Holiday_Fine");
		parameterCombo.add("Holiday_Due");
		parameterCombo.add("Holiday_Pickup");
		parameterCombo.add("Shelf_Len");
		parameterCombo.add("Mobile_Chkout");

		// The display order here differs from the order the labels were loaded in; entries are
		// grouped by the prefix of their constant names.
		taskList.add(TASK_ACQ_ACQUISITION_MANAGEMENT);
		taskList.add(TASK_CAT_RESOURCE_TYPE);	
		taskList.add(TASK_CAT_SCAT_TABLE);
		taskList.add(TASK_CIRC_LOANRULE);
		taskList.add(TASK_CIRC_RECALL_ITEM);
		taskList.add(TASK_CIRC_LONG_LOAN);
		taskList.add(TASK_CIRC_BLOCK_RESERVE);
		taskList.add(TASK_CIRC_RESET_YTD);
		taskList.add(TASK_CIRC_PATRON_COMMN);
		taskList.add(TASK_CIRC_MANUALLY_NOTICE);
		taskList.add(TASK_CIRC_MAINCIRC_COLUMN);
		taskList.add(TASK_SER_MATCONDITION);
		taskList.add(TASK_SER_CLAIM_RULE);
		taskList.add(TASK_SER_SHELF);
		taskList.add(TASK_SER_HANDLING);
		taskList.add(TASK_SER_BINDERY);
		taskList.add(TASK_OPAC_VIEW_SUGGESTION);
		taskList.add(TASK_SIP2_LOOKUP);
		taskList.add(TASK_WS_SERVICE_MONITORING);

		// Without permission 307 for the session, the whole settings group is disabled while the
		// task list stays usable.
		if (!LmSession.hasPermission(307))
			settingGroup.setEnabled(false);

		// Every widget is passed to the impl before any listener is registered, so no forwarded
		// event can arrive before the impl holds the widgets.
		myImpl = new AdminAndSettingsTabImpl();

		myImpl.setResourceBundleInstance(this.messages);
		myImpl.setTaskListInstance(this.taskList);
		myImpl.setParameterComboInstance(this.parameterCombo);
		myImpl.setBranchComboInstance(this.branchCombo);
		myImpl.setSetButtonInstance(setButton);
		myImpl.setValueComboInstance(this.valueCombo);
		myImpl.setDescriptionLabelInstance(descriptionLabel);
		myImpl.setOldValueLabelInstance(oldValueLabel);
		// Passes the shell of the parent, not this composite, to the impl.
		myImpl.setShell(this.getParent().getShell());
		myImpl.fillBranchCombo(this.branchCombo);

		//set listener
		taskList.addMouseListener(new MouseAdapter() {
			// A double-click on the list and a press of the Select button both lead to the same
			// selectTask call.
			public void mouseDoubleClick(MouseEvent e) {
				myImpl.selectTask();
			}
		});

		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.selectTask();
			}
		});

		this.branchCombo.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// Runs each time the branch combo gains focus, not only once.
				myImpl.refreshBranchCombo();
			}
		});
		
		this.branchCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The remaining listeners pass selections and the Set click to the impl with no
				// handling in this class.
				myImpl.branchComboSelect();
			}			
		});
		
		this.parameterCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.parameterComboSelect();
			}			
		});
		
		this.valueCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.valueComboSelect();
			}			
		});
		
		setButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.setButtonClick();
			}			
		});
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
