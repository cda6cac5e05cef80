/*
 * An SWT composite that builds the record editor's detail page. It lays out a header with record
 * id, mode, leader and record type labels, a fixed-field group, and a data area whose sub-groups
 * depend on the record type character, with a row of action buttons beneath. Loading, clearing and
 * reading record data go through a DetailViewImpl made at the end of the constructor, while most
 * public add...Listener methods hand outside handlers to the buttons. For item records ('i') a
 * small group lets the user write a new ITEM_STATUS straight to the ITEM table, add a history row
 * and commit. The header labels also hold state: the getFromScreen methods parse the text that the
 * setToScreen methods wrote, so the two text formats must stay in step.
 */
package com.lm.common.recordmanager.recordeditor.detail;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.recordeditor.IREView;
import com.lm.common.recordmanager.recordeditor.IREViewCreator;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldComposite;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldCompositeForRE;
import com.lm.common.recordmanager.recordeditor.detail.impl.DetailViewImpl;
import com.lm.common.recordmanager.recordeditor.impl.FixedNameValueBean;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;

/**
 * Detail page of the record editor; the record type passed to the constructor is fixed for the
 * life of the view and decides which data groups exist.
 */
public class DetailView extends Composite implements IREView {

	// Define some main sections of DetailView page
	private Group fixedFieldHolder;
	private Composite dataHolder;

	// Define all sub-composite of DetailView
	private FixedFieldComposite fixedFieldView;
	/**
	 * Created only for record types 'b', 'a' and 'h'; for any other type it stays null, as does
	 * dataTagView.
	 */
	private ControlTagDetailGroup ctrlTagView;
	private DataTagDetailGroup dataTagView;
	private VarNonMARCFieldDetailGroup varNonMarcView;

	// Define some controls
	private Button templateViewButton;
	private Button summaryViewButton;
	private Button viewTextOnlyButton;
	private Button historyButton;
	private Button saveButton;
	private Button closeButton;
	private Button previousButton;
	private Button nextButton;
	private Button substituteButton;
	private Button opacViewButton;
	private Button printButton;
	private CLabel lblLeader; private CLabel lblRecordIdValue;
	private CLabel lblRecordTypeValue; private CLabel lblModeValue;
	private CLabel lblLeaderValue; private CLabel lblCurrentOfAll;
	private CLabel lblWasDeleted;

	// Load message bundles for i18n compatibility
	private ResourceBundle messages;
	/**
	 * Receives every data operation (load, read back, clear, view mode, copy); it is assigned only
	 * after all widgets exist, so no delegating method may run inside the constructor before that
	 * point.
	 */
	private DetailViewImpl myImpl;
	/**
	 * Window-level owner used to reopen a record in edit mode or close the editor at once.
	 */
	private IREViewCreator creator;
	/**
	 * Item-status picker; each entry's data is stored under its display text and holds the status
	 * code, and entry 0 is a placeholder meaning no choice.
	 */
	private Combo IS_Combo;
	private Button IS_Button;
	private Group IS_Group;

	/**
	 * Adds nothing to Composite's disposal; SWT disposes the child widgets together with this
	 * composite.
	 */
	@Override
	public void dispose() {
	    super.dispose();
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * recType picks the layout: 'b', 'a' and 'h' get a shorter fixed-field group and three data
	 * groups, while any other type gets a taller fixed-field group and only the variable non-MARC
	 * group.
	 */
	public DetailView(Composite parent, int style, char recType, IREViewCreator creator) {
		super(parent, style);
		this.setLayout(new FormLayout());
		this.setBackground(Config.getTheme().getBgBase());
		this.creator = creator;
		// Get i18n mean loading messages with respect to current language/country code
		this.messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView",
				new Locale(Config.getLanguage(), Config.getCountry()));

		// Define main section fixedFieldHolder of detail page
		fixedFieldHolder = new Group(this, SWT.NONE);
		fixedFieldHolder.setText(messages.getString("FixedField"));
		fixedFieldHolder.setLayout(new FormLayout());
		FormData form_fixedFieldHolder = new FormData();
		// Fixed-field group height: its top is at 95, so bottom 280 leaves 185 pixels for 'b', 'a'
		// and 'h', and bottom 380 leaves 285 pixels for every other type.
		if (recType == 'b' || recType == 'a' || recType == 'h') {
			form_fixedFieldHolder.bottom = new FormAttachment(0, 280);
		} else {
			form_fixedFieldHolder.bottom = new FormAttachment(0, 380);
		}
		form_fixedFieldHolder.right = new FormAttachment(100, -10);
		form_fixedFieldHolder.top = new FormAttachment(0, 95);
		form_fixedFieldHolder.left = new FormAttachment(0, 10);
		fixedFieldHolder.setLayoutData(form_fixedFieldHolder);

		// Define sub-component fixedFieldView and add it into fixedFieldHolder
		fixedFieldView = new FixedFieldCompositeForRE(fixedFieldHolder, SWT.NONE, recType);
		FormData formData_fixedField = new FormData();
		formData_fixedField.bottom = new FormAttachment(100, 0);
		formData_fixedField.right = new FormAttachment(100, 0);
		formData_fixedField.top = new FormAttachment(0, 0);
		formData_fixedField.left = new FormAttachment(0, 0);
		fixedFieldView.setLayoutData(formData_fixedField);
		fixedFieldView.setLayout(new FormLayout());

		// Define main section dataHolder and add it into DetailView page
		dataHolder = new Composite(this, SWT.NONE);
		dataHolder.setLayout(new FormLayout());
		FormData form_dataHolder = new FormData();
		// The data area ends 825 pixels from the top of this composite whatever the fixed-field
		// height, so a taller fixed-field group leaves a shorter data area.
		form_dataHolder.bottom = new FormAttachment(0, 825);
		form_dataHolder.right = new FormAttachment(100, -5);
		// This places dataHolder 5 pixels under the fixed field section.
		form_dataHolder.top = new FormAttachment(fixedFieldHolder, 5, SWT.BOTTOM);
		form_dataHolder.left = new FormAttachment(0, 5);
		dataHolder.setLayoutData(form_dataHolder);

		// if the record type is BIBLIOGRAPHIC, AUTHORITY or HOLDING, add all three data
		// part
		varNonMarcView = new VarNonMARCFieldDetailGroup(dataHolder, SWT.NONE, recType);

		// Inside dataHolder the control tag group spans 5 to 155 pixels, the data tag group runs
		// from 5 below it to 390, and the variable group fills the rest down to 5 pixels above the
		// bottom.
		if (recType == 'b' || recType == 'a' || recType == 'h') {
			ctrlTagView = new ControlTagDetailGroup(dataHolder, SWT.NONE);
			FormData fd_ctrlTagView = new FormData();
			fd_ctrlTagView.bottom = new FormAttachment(0, 155);
			fd_ctrlTagView.top = new FormAttachment(0, 5);
			fd_ctrlTagView.right = new FormAttachment(100, -5);
			fd_ctrlTagView.left = new FormAttachment(0, 5);
			ctrlTagView.setLayoutData(fd_ctrlTagView);
			ctrlTagView.setLayout(new FormLayout());
			dataTagView = new DataTagDetailGroup(dataHolder, SWT.NONE);
			FormData fd_dataTagView = new FormData();
			fd_dataTagView.left = new FormAttachment(ctrlTagView, 0, SWT.LEFT);
			fd_dataTagView.top = new FormAttachment(ctrlTagView, 5, SWT.BOTTOM);
			fd_dataTagView.bottom = new FormAttachment(0, 390);
			fd_dataTagView.right = new FormAttachment(100, -5);
			dataTagView.setLayoutData(fd_dataTagView);
			FormData fd_varNonMarcView = new FormData();
			fd_varNonMarcView.bottom = new FormAttachment(100, -5);
			fd_varNonMarcView.top = new FormAttachment(dataTagView, 5, SWT.BOTTOM);
			fd_varNonMarcView.right = new FormAttachment(dataTagView, 0, SWT.RIGHT);
			fd_varNonMarcView.left = new FormAttachment(0, 5);
			varNonMarcView.setLayoutData(fd_varNonMarcView);
			
		} else {
			// else only var non marc data part
			FormData fd_varNonMarcView = new FormData();
			fd_varNonMarcView.bottom = new FormAttachment(100, -5);
			fd_varNonMarcView.top = new FormAttachment(0, 5);
			fd_varNonMarcView.right = new FormAttachment(100, -5);
			fd_varNonMarcView.left = new FormAttachment(0, 5);
			varNonMarcView.setLayoutData(fd_varNonMarcView);
		}
		
		// Covers the same area as the data groups; setLabelRecordWasDeletedVisible decides whether
		// it is shown.
		lblWasDeleted = new CLabel(dataHolder, SWT.CENTER);
		FormData fd_lblWasDeleted = new FormData();
		fd_lblWasDeleted.bottom = new FormAttachment(100, -5);
		fd_lblWasDeleted.top = new FormAttachment(0, 5);
		fd_lblWasDeleted.right = new FormAttachment(100, 5);
		fd_lblWasDeleted.left = new FormAttachment(0, 5);
		lblWasDeleted.setLayoutData(fd_lblWasDeleted);
		lblWasDeleted.setText(messages.getString("lblRecordWasDeleted"));

		// Define lblRecordId of DetailView page
		CLabel lblRecordId = new CLabel(this, SWT.NONE);
		FormData fd_lblRecordId = new FormData();
		fd_lblRecordId.bottom = new FormAttachment(0, 30);
		fd_lblRecordId.right = new FormAttachment(fixedFieldHolder, 110, SWT.LEFT);
		fd_lblRecordId.top = new FormAttachment(0, 5);
		fd_lblRecordId.left = new FormAttachment(fixedFieldHolder, 0, SWT.LEFT);
		lblRecordId.setLayoutData(fd_lblRecordId);
		lblRecordId.setText(messages.getString("lblRecordId"));

		// Its text is read back as an int by getFromScreenRecordId and the item-status handlers,
		// and the text "0" is taken to mean an unsaved record.
		lblRecordIdValue = new CLabel(this, SWT.BORDER);
		FormData fd_lblRecordIdValue = new FormData();
		fd_lblRecordIdValue.bottom = new FormAttachment(lblRecordId, 25, SWT.TOP);
		fd_lblRecordIdValue.right = new FormAttachment(0, 330);
		fd_lblRecordIdValue.top = new FormAttachment(lblRecordId, 0, SWT.TOP);
		fd_lblRecordIdValue.left = new FormAttachment(lblRecordId, 5, SWT.RIGHT);
		lblRecordIdValue.setLayoutData(fd_lblRecordIdValue);

		// Define template view button of DetailView page
		templateViewButton = new Button(this, SWT.FLAT);
		FormData fd_templateViewButton = new FormData();
		// The lower button row sits 5 to 30 pixels below the data area, starting at the
		// fixed-field group's left edge.
		fd_templateViewButton.bottom = new FormAttachment(dataHolder, 30, SWT.BOTTOM);
		fd_templateViewButton.top = new FormAttachment(dataHolder, 5, SWT.BOTTOM);
		fd_templateViewButton.right = new FormAttachment(fixedFieldHolder, 125, SWT.LEFT);
		fd_templateViewButton.left = new FormAttachment(fixedFieldHolder, 0, SWT.LEFT);
		templateViewButton.setLayoutData(fd_templateViewButton);
		templateViewButton.setText("Template &View");

		// Define summary view button
		summaryViewButton = new Button(this, SWT.FLAT);
		FormData fd_summaryViewButton = new FormData();
		fd_summaryViewButton.right = new FormAttachment(0, 255);
		fd_summaryViewButton.left = new FormAttachment(templateViewButton, 5, SWT.RIGHT);
		fd_summaryViewButton.bottom = new FormAttachment(templateViewButton, 0, SWT.BOTTOM);
		fd_summaryViewButton.top = new FormAttachment(templateViewButton, 0, SWT.TOP);
		summaryViewButton.setLayoutData(fd_summaryViewButton);
		summaryViewButton.setText("&Summary View");
		
		// Define view text only button
		viewTextOnlyButton = new Button(this, SWT.FLAT);
		FormData formData_viewTextOnlyButton = new FormData();
		formData_viewTextOnlyButton.top = new FormAttachment(templateViewButton, 0, SWT.TOP);
		formData_viewTextOnlyButton.bottom = new FormAttachment(templateViewButton, 0, SWT.BOTTOM);
		formData_viewTextOnlyButton.left = new FormAttachment(summaryViewButton, 5, SWT.RIGHT);
		formData_viewTextOnlyButton.right = new FormAttachment(summaryViewButton, 30, SWT.RIGHT);
		viewTextOnlyButton.setLayoutData(formData_viewTextOnlyButton);
		viewTextOnlyButton.setText("&T");
		// The text-only button is shown only on bibliographic views.
		viewTextOnlyButton.setVisible(recType == 'b');

		// Define next button of DetailView page
		nextButton = new Button(this, SWT.FLAT);
		FormData fd_nextButton = new FormData();
		// Next sits 30 to 5 pixels above the fixed-field group, 60 pixels wide and flush with its
		// right edge; the position label and Previous are chained leftward from it.
		fd_nextButton.top = new FormAttachment(fixedFieldHolder, -30, SWT.TOP);
		fd_nextButton.left = new FormAttachment(fixedFieldHolder, -60, SWT.RIGHT);
		fd_nextButton.bottom = new FormAttachment(fixedFieldHolder, -5, SWT.TOP);
		fd_nextButton.right = new FormAttachment(fixedFieldHolder, 0, SWT.RIGHT);
		nextButton.setLayoutData(fd_nextButton);
		nextButton.setText("Next&>>");

		// Left edge is 174 pixels in from the composite's right edge; the right edge is 5 pixels
		// short of Next.
		lblCurrentOfAll = new CLabel(this, SWT.BORDER);
		FormData fd_lblCurrentOfAll = new FormData();
		fd_lblCurrentOfAll.left = new FormAttachment(100, -174);
		fd_lblCurrentOfAll.top = new FormAttachment(nextButton, -25, SWT.BOTTOM);
		fd_lblCurrentOfAll.bottom = new FormAttachment(nextButton, 0, SWT.BOTTOM);
		fd_lblCurrentOfAll.right = new FormAttachment(nextButton, -5, SWT.LEFT);
		lblCurrentOfAll.setLayoutData(fd_lblCurrentOfAll);

		previousButton = new Button(this, SWT.FLAT);
		FormData fd_previousButton = new FormData();
		fd_previousButton.right = new FormAttachment(lblCurrentOfAll, -5, SWT.LEFT);
		fd_previousButton.bottom = new FormAttachment(lblCurrentOfAll, 0, SWT.BOTTOM);
		fd_previousButton.top = new FormAttachment(lblCurrentOfAll, -25, SWT.BOTTOM);
		fd_previousButton.left = new FormAttachment(lblCurrentOfAll, -85, SWT.LEFT);
		previousButton.setLayoutData(fd_previousButton);
		previousButton.setText("&<<Previous");

		// Print is anchored to the data area's right edge, and each following button attaches 5
		// pixels to the left of the one before, with widths Print 60, Substitute 85, History 65,
		// OPAC 115, Close 60 and Save 75.
		printButton = new Button(this, SWT.FLAT);
		FormData fd_printButton = new FormData();
		fd_printButton.right = new FormAttachment(dataHolder, 0, SWT.RIGHT);
		fd_printButton.bottom = new FormAttachment(dataHolder, 30, SWT.BOTTOM);
		fd_printButton.top = new FormAttachment(dataHolder, 5, SWT.BOTTOM);
		fd_printButton.left = new FormAttachment(dataHolder, -60, SWT.RIGHT);
		printButton.setLayoutData(fd_printButton);
		printButton.setText("&Print");

		substituteButton = new Button(this, SWT.FLAT);
		FormData fd_substituteButton = new FormData();
		fd_substituteButton.bottom = new FormAttachment(printButton, 25, SWT.TOP);
		fd_substituteButton.top = new FormAttachment(printButton, 0, SWT.TOP);
		fd_substituteButton.right = new FormAttachment(printButton, -5, SWT.LEFT);
		fd_substituteButton.left = new FormAttachment(printButton, -85, SWT.LEFT);
		substituteButton.setLayoutData(fd_substituteButton);
		substituteButton.setText("S&ubstitute");

		historyButton = new Button(this, SWT.FLAT);
		FormData fd_historyButton = new FormData();
		fd_historyButton.bottom = new FormAttachment(substituteButton, 25, SWT.TOP);
		fd_historyButton.top = new FormAttachment(substituteButton, 0, SWT.TOP);
		fd_historyButton.right = new FormAttachment(substituteButton, -5, SWT.LEFT);
		fd_historyButton.left = new FormAttachment(substituteButton, -65, SWT.LEFT);
		historyButton.setLayoutData(fd_historyButton);
		historyButton.setText("&History");

		opacViewButton = new Button(this, SWT.FLAT);
		FormData fd_opacViewButton = new FormData();
		fd_opacViewButton.bottom = new FormAttachment(historyButton, 25, SWT.TOP);
		fd_opacViewButton.right = new FormAttachment(historyButton, -5, SWT.LEFT);
		fd_opacViewButton.top = new FormAttachment(historyButton, 0, SWT.TOP);
		fd_opacViewButton.left = new FormAttachment(historyButton, -115, SWT.LEFT);
		opacViewButton.setLayoutData(fd_opacViewButton);
		opacViewButton.setText("&OPAC view");

		closeButton = new Button(this, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.right = new FormAttachment(opacViewButton, -5, SWT.LEFT);
		fd_closeButton.bottom = new FormAttachment(opacViewButton, 0, SWT.BOTTOM);
		fd_closeButton.top = new FormAttachment(opacViewButton, -25, SWT.BOTTOM);
		fd_closeButton.left = new FormAttachment(opacViewButton, -60, SWT.LEFT);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");

		saveButton = new Button(this, SWT.FLAT);
		FormData fd_saveButton = new FormData();
		fd_saveButton.left = new FormAttachment(closeButton, -80, SWT.LEFT);
		fd_saveButton.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		fd_saveButton.top = new FormAttachment(closeButton, -25, SWT.BOTTOM);
		fd_saveButton.right = new FormAttachment(closeButton, -5, SWT.LEFT);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("S&ave");

		// Spans from 220 pixels in from the composite's right edge to the fixed-field group's
		// right edge, on the same row as the record id value.
		lblRecordTypeValue = new CLabel(this, SWT.BORDER);
		FormData fd_lblRecordTypeValue = new FormData();
		fd_lblRecordTypeValue.left = new FormAttachment(100, -220);
		fd_lblRecordTypeValue.bottom = new FormAttachment(lblRecordIdValue, 0, SWT.BOTTOM);
		fd_lblRecordTypeValue.right = new FormAttachment(fixedFieldHolder, 0, SWT.RIGHT);
		fd_lblRecordTypeValue.top = new FormAttachment(lblRecordIdValue, 0, SWT.TOP);
		lblRecordTypeValue.setLayoutData(fd_lblRecordTypeValue);

		CLabel lblRecordType = new CLabel(this, SWT.RIGHT);
		FormData fd_lblRecordType = new FormData();
		fd_lblRecordType.bottom = new FormAttachment(lblRecordIdValue, 0, SWT.BOTTOM);
		fd_lblRecordType.right = new FormAttachment(lblRecordTypeValue, -5, SWT.LEFT);
		fd_lblRecordType.top = new FormAttachment(lblRecordIdValue, 0, SWT.TOP);
		fd_lblRecordType.left = new FormAttachment(lblRecordTypeValue, -120, SWT.LEFT);
		lblRecordType.setLayoutData(fd_lblRecordType);
		lblRecordType.setText(messages.getString("lblRecordType"));

		CLabel lblMode = new CLabel(this, SWT.NONE);
		FormData fd_lblMode = new FormData();
		fd_lblMode.bottom = new FormAttachment(lblRecordId, 30, SWT.BOTTOM);
		fd_lblMode.right = new FormAttachment(lblRecordId, 0, SWT.RIGHT);
		fd_lblMode.top = new FormAttachment(lblRecordId, 5, SWT.BOTTOM);
		fd_lblMode.left = new FormAttachment(lblRecordId, 0, SWT.LEFT);
		lblMode.setLayoutData(fd_lblMode);
		lblMode.setText(messages.getString("lblMode"));

		// Sits between the record id value and the record type caption and spans the id and mode
		// rows; it starts hidden and only setLMRecordDataToScreen shows it, for item records.
		IS_Group = new Group(this, SWT.NONE);
		FormData fd_ISGroup = new FormData();
		fd_ISGroup.top = new FormAttachment(lblRecordIdValue, 0, SWT.TOP);
		fd_ISGroup.bottom = new FormAttachment(lblMode, 0, SWT.BOTTOM);
		fd_ISGroup.left = new FormAttachment(lblRecordIdValue, 5, SWT.RIGHT);
		fd_ISGroup.right = new FormAttachment(lblRecordType, -5, SWT.LEFT);
		IS_Group.setLayoutData(fd_ISGroup);
		IS_Group.setText("Update ITEM_STATUS");
		IS_Group.setLayout(new FormLayout());

		IS_Button = new Button(IS_Group, SWT.FLAT);
		FormData fd_ISButton = new FormData();
		fd_ISButton.top = new FormAttachment(0, 5);
		fd_ISButton.bottom = new FormAttachment(0, 29);
		fd_ISButton.left = new FormAttachment(100, -75);
		fd_ISButton.right = new FormAttachment(100, -5);
		IS_Button.setLayoutData(fd_ISButton);
		IS_Button.setText("&Update");

		IS_Combo = new Combo(IS_Group, SWT.BORDER);
		FormData fd_ISCombo = new FormData();
		fd_ISCombo.top = new FormAttachment(0, 5);
		fd_ISCombo.bottom = new FormAttachment(0, 29);
		fd_ISCombo.left = new FormAttachment(0, 5);
		fd_ISCombo.right = new FormAttachment(IS_Button, -1, SWT.LEFT);
		IS_Combo.setLayoutData(fd_ISCombo);

		// The placeholder also gets data (a single space) so that the lookup in the update handler
		// finds non-null data for it; index 0 is treated as no selection.
		IS_Combo.add("-- Please select --");
		IS_Combo.setData("-- Please select --", String.valueOf(' '));
		IS_Combo.select(0);
		IS_Button.setEnabled(false);
		IS_Group.setVisible(false);
		
		// Only codes whose first character appears in this set are offered, and code "w" also
		// needs permission 171.
		String availableStatuses = "acgknouvxw";
		// Each listed code becomes an entry such as "k - <description>" whose data is "k", so the
		// handler can get the code back from the displayed text.
		RecFieldCodeRecord[] rcs = SearchRecField.getInstance().getRecFieldCodeList('i', "ITEM_STATUS");
		for (int i = 0; i < rcs.length; i++) {
			if(availableStatuses.indexOf(rcs[i].getCode().charAt(0)) == -1) continue;
			if(rcs[i].getCode().equals("w") && !LmSession.hasPermission(171)) continue;
			String key = rcs[i].getCode() + " - " + rcs[i].getDefaultDesc(); 
			IS_Combo.add(key);
			IS_Combo.setData(key, rcs[i].getCode());
		}
		
		// Enables Update only when a real entry is picked (index above 0, which also rules out -1
		// for typed text), the record id is not "0" and the session has permission 170; for an
		// unsaved record the choice snaps back to the placeholder.
		IS_Combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean newRecord = lblRecordIdValue.getText().equals("0");
				IS_Button.setEnabled(!(IS_Combo.getSelectionIndex() <= 0 || newRecord) && LmSession.hasPermission(170));
				if(newRecord) IS_Combo.select(0);
			}
		});
		
		IS_Button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Example run: record 15 showing status "k", entry "c - …" chosen: ITEM row 15 is
				// set to 'c', a history row with old "k" and new "c" is added, then the fixed
				// field shows "c".
				Logger logger = Logger.getLogger(DetailView.class);
				// The current status is read before anything changes so the history row can record
				// the old value.
				String cur_item_status = fixedFieldView.getFixedFieldValue("ITEM_STATUS");
				// The combo's data is keyed by the displayed item text, so the lookup uses
				// getText(). The first character of the stored code is the new status.
				// Typed text that matches no entry has no data, and then nothing is updated.
				Object statusData = IS_Combo.getData(IS_Combo.getText());
				if (statusData == null) return;
				char item_status = statusData.toString().charAt(0);
				// Assumes the id label holds a plain number; other text throws
				// NumberFormatException.
				int itemid = Integer.parseInt(lblRecordIdValue.getText());
				int staffid = LmSession.getCurrentStaff().getStaffId();
				
				DbParam db = DbConfig.getInstance();
				
				// Each quoted value goes through quoteLiteral, which doubles single quotes before
				// the value is placed between quotes.
				String sql = "UPDATE " + Config.getSchema() + ".ITEM SET ITEM_STATUS = '" + quoteLiteral(String.valueOf(item_status)) + "' where ITEMID = " + itemid;
				try {
					int updated = db.updateRecord(sql);
					// The history insert runs only if the update touched a row, and commit runs
					// only after both statements report a row.
					if(updated > 0) {
						logger.info("Update complete.");
						sql = "INSERT INTO " + Config.getSchema() + ".ITEMSTATUSUPDATEHIST(ITEMID,DATE,OLD_STATUS,NEW_STATUS,STAFFID,UPDATE_FROM)"
								+ " VALUES(" + itemid + ",CURRENT_TIMESTAMP,'" + quoteLiteral(cur_item_status) + "','" + quoteLiteral(String.valueOf(item_status)) + "'," + staffid + ",'a')";
						updated = db.updateRecord(sql);
						if(updated > 0) {
							// Copies the new status into the fixed-field display and lays it out
							// again so the screen matches the stored value.
							fixedFieldView.setFixedFieldValueByRFName(String.valueOf(item_status), "ITEM_STATUS");
							fixedFieldView.layout();
							db.commit();
						} else logger.error("No update for : " + sql);
					} else logger.error("No update for : " + sql);
				} catch (SQLException e1) {
					logger.error("Cannot update item_status : " + sql, e1);
					// A failing statement rolls back whatever this handler had run on the shared
					// connection.
					db.rollback();
				}
			}
		});
		
		lblModeValue = new CLabel(this, SWT.BORDER);
		FormData fd_lblModeValue = new FormData();
		fd_lblModeValue.bottom = new FormAttachment(lblMode, 0, SWT.BOTTOM);
		fd_lblModeValue.right = new FormAttachment(lblRecordIdValue, 0, SWT.RIGHT);
		fd_lblModeValue.top = new FormAttachment(lblRecordIdValue, 5, SWT.BOTTOM);
		fd_lblModeValue.left = new FormAttachment(lblMode, 5, SWT.RIGHT);
		lblModeValue.setLayoutData(fd_lblModeValue);

		lblLeader = new CLabel(this, SWT.NONE);
		FormData fd_lblLeader = new FormData();
		fd_lblLeader.bottom = new FormAttachment(lblMode, 30, SWT.BOTTOM);
		fd_lblLeader.right = new FormAttachment(lblMode, 0, SWT.RIGHT);
		fd_lblLeader.top = new FormAttachment(lblMode, 5, SWT.BOTTOM);
		fd_lblLeader.left = new FormAttachment(lblMode, 0, SWT.LEFT);
		lblLeader.setLayoutData(fd_lblLeader);
		lblLeader.setText(messages.getString("lblLeader"));

		lblLeaderValue = new CLabel(this, SWT.BORDER);
		FormData fd_lblLeaderValue = new FormData();
		fd_lblLeaderValue.bottom = new FormAttachment(lblLeader, 0, SWT.BOTTOM);
		fd_lblLeaderValue.right = new FormAttachment(lblRecordType, 0, SWT.LEFT);
		fd_lblLeaderValue.top = new FormAttachment(lblModeValue, 5, SWT.BOTTOM);
		fd_lblLeaderValue.left = new FormAttachment(lblLeader, 5, SWT.RIGHT);
		lblLeaderValue.setLayoutData(fd_lblLeaderValue);

		// Must run before any getFromScreenRecordType call, since that method reads the first
		// character of this label.
		this.setToScreenRecordType(recType);

		// Built last, once every widget and label it may reach through this view exists.
		myImpl = new DetailViewImpl(this, this.messages);
		
		// Theme colors and fonts for specific labels are set after the general control properties,
		// so they are the last values applied to those labels.
		ConfigGui.setControlProperties(this);
		lblWasDeleted.setForeground(Config.getTheme().getBgTextAlert());
		lblWasDeleted.setFont(Config.getTheme().getFontHeader());
		lblRecordIdValue.setBackground(Config.getTheme().getBgTextInfo());
		lblCurrentOfAll.setBackground(Config.getTheme().getBgTextInfo());
		lblRecordTypeValue.setBackground(Config.getTheme().getBgTextInfo());
		lblModeValue.setBackground(Config.getTheme().getBgTextInfo());
		lblLeaderValue.setBackground(Config.getTheme().getBgTextInfo());
		
		// History needs permission 220; OPAC view starts enabled only for bibliographic records.
		historyButton.setEnabled(LmSession.hasPermission(220));
		opacViewButton.setEnabled(recType == 'b');
	}

	/**
	 * Doubles each single quote so the value can sit inside a SQL string literal, e.g. "O'Neil"
	 * becomes "O''Neil"; null is returned as null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Each addMy...Listener method attaches the caller's listener to one button; the view itself
	 * gives these buttons no behaviour.
	 */
	public void addMyTemplateModeButtonSelectionListener(SelectionListener e) {
		templateViewButton.addSelectionListener(e);
	}

	public void addMySaveButtonSelectionListener(SelectionListener e) {
		saveButton.addSelectionListener(e);
	}

	public void addMyCloseButtonSelectionListener(SelectionListener e) {
		closeButton.addSelectionListener(e);
	}

	public void addMyOpacPreviewButtonSelectionListener(SelectionListener e) {
		opacViewButton.addSelectionListener(e);
	}

	public void addMyHistoryButtonSelectionListener(SelectionListener e) {
		historyButton.addSelectionListener(e);
	}

	public void addMySubstituteButtonSelectionListener(SelectionListener e) {
		substituteButton.addSelectionListener(e);
	}

	public void addMyPrintButtonSelectionListener(SelectionListener e) {
		printButton.addSelectionListener(e);
	}

	public void addMyPreviousButtonSelectionListener(SelectionListener e) {
		previousButton.addSelectionListener(e);
	}

	public void addMyNextButtonSelectionListener(SelectionListener e) {
		nextButton.addSelectionListener(e);
	}

	public void addMySummaryViewButtonSelectionListener(SelectionListener e) {
		summaryViewButton.addSelectionListener(e);
	}
	
	public void addMyViewTextOnlyButtonSelectionListener(SelectionListener e) {
		viewTextOnlyButton.addSelectionListener(e);
	}

	public FixedFieldComposite getFixedFieldComposite() {
		return fixedFieldView;
	}

	/**
	 * Returns null unless the view was built for record type 'b', 'a' or 'h'.
	 */
	public ControlTagDetailGroup getControlTagGroup() {
		return ctrlTagView;
	}

	public DataTagDetailGroup getDataTagGroup() {
		return dataTagView;
	}

	public VarNonMARCFieldDetailGroup getVarNonMARCFieldGroup() {
		return varNonMarcView;
	}

	/**
	 * Every text starts with the type character followed by " - ", which getFromScreenRecordType
	 * reads back; unsupported types show '?'.
	 */
	private void setToScreenRecordType(char recType) {
		if (recType == 'b') {
			lblRecordTypeValue.setText("b - BIBLIOGRAPHIC RECORD");
		} else if (recType == 'a') {
			lblRecordTypeValue.setText("a - AUTHORITY RECORD");
		} else if (recType == 'i') {
			lblRecordTypeValue.setText("i - ITEM RECORD");
		} else if (recType == 'p') {
			lblRecordTypeValue.setText("p - PATRON RECORD");
		} else if (recType == 'h') {
			lblRecordTypeValue.setText("h - HOLDING RECORD");
		} else
			lblRecordTypeValue.setText("? - NOT SUPPORT YET");
	}

	/**
	 * Writes the bare number, e.g. 0 becomes "0", which the item-status controls treat as an
	 * unsaved record.
	 */
	public void setToScreenRecordId(int recordId) {
		lblRecordIdValue.setText(recordId + "");
	}

	/**
	 * Text format is "<mode> : <name>"; an unknown mode writes text with no number, so a later
	 * getFromScreenOperationMode throws NumberFormatException.
	 */
	public void setToScreenOperationMode(int mode) {
		switch (mode) {
		case -1:
			lblModeValue.setText(-1 + " : COPY MODE");
			break;
		case 0:
			lblModeValue.setText(0 + " : NEW MODE");
			break;
		case 1:
			lblModeValue.setText(1 + " : EDIT MODE");
			break;
		case 2:
			lblModeValue.setText(2 + " : VIEW MODE");
			break;
		default:
			lblModeValue.setText("ERROR OPERAION MODE");
		}
	}

	/**
	 * Splits on " : " and parses the first part, e.g. "1 : EDIT MODE" gives "1" and then 1.
	 */
	public int getFromScreenOperationMode() {
		return Integer.parseInt(lblModeValue.getText().split(" : ")[0]);
	}

	public void setToScreenLeader(String leader) {
		lblLeaderValue.setText(leader);
	}

	public String getFromScreenLeader() {
		return lblLeaderValue.getText();
	}

	/**
	 * Reads the first character of the type label, e.g. "i - ITEM RECORD" gives 'i'.
	 */
	public char getFromScreenRecordType() {
		return lblRecordTypeValue.getText().charAt(0);
	}

	/**
	 * If the text contains a colon, only the part before the first " - " is parsed, e.g. "12 -
	 * x:y" gives 12; otherwise the whole text must be a number.
	 */
	public int getFromScreenRecordId() {
		if(lblRecordIdValue.getText().indexOf(":") > -1) 
			return Integer.parseInt(lblRecordIdValue.getText().split(" - ")[0]);
		return Integer.parseInt(lblRecordIdValue.getText());
	}

	public ArrayList<FixedNameValueBean> getFromScreenFixedNameValueList() {
		return fixedFieldView.getFixedNameValueList();
	}

	/**
	 * Only valid on 'b', 'a' or 'h' views, since the control tag group exists only for those; the
	 * data table getter has the same rule.
	 */
	public Table getFromScreenCtrlTable() {
		return ctrlTagView.getTable();
	}

	public Table getFromScreenDataTable() {
		return dataTagView.getTable();
	}

	public Table getFromScreenVarTable() {
		return varNonMarcView.getTable();
	}

	/**
	 * Example: (3, 10) shows "3 of 10".
	 */
	public void setToScreenCurrentOfAllRecord(int currentIndex, int allIndex) {
		lblCurrentOfAll.setText(currentIndex + " of " + allIndex);
	}

	public LMRecord getLMRecordDataFromScreen() {
		return myImpl.getLMRecordDataFromScreen();
	}

	/**
	 * record must not be null, since its type is read after the implementation has filled the
	 * screen.
	 */
	public void setLMRecordDataToScreen(LMRecord record, RecordIdList recordIdList, int operationMode) {
		myImpl.setLMRecordDataToScreen(record, recordIdList, operationMode);
		// For items the status controls are reset on each load: the placeholder is selected and
		// Update is disabled until a new choice is made.
		if(record.getRecordType() == 'i') {
			String cur_item_status = fixedFieldView.getFixedFieldValue("ITEM_STATUS");
			String ISCanBechanged = "abcgknpuvx";
			IS_Combo.select(0);
			IS_Button.setEnabled(false);
			
			// The combo is enabled only when the current status starts with a character in the set
			// above and the session has permission 170, e.g. status "k" with permission enables
			// it, while an empty or null status disables it.
			if(cur_item_status == null || cur_item_status.length() == 0 || ISCanBechanged.indexOf(cur_item_status.charAt(0)) == -1) {
				IS_Combo.setEnabled(false);
			} else IS_Combo.setEnabled(LmSession.hasPermission(170));
		}
		// the item status group is hidden in view mode (2)
		IS_Group.setVisible(record.getRecordType() == 'i' && operationMode != 2);
	}
	
	public void clearDataInScreen() {
		myImpl.clearDataInScreen();
	}

	public Button getSaveButton() {
		return saveButton;
	}

	public Button getOPACPreviewButton() {
		return opacViewButton;
	}

	public Button getPrintButton() {
		return printButton;
	}

	public void setToViewMode() {
		myImpl.setToViewMode();
	}

	public void addEventListenerForSubComposite() {
		myImpl.addEventListenerForSubComposite();
	}

	/**
	 * Lets callers check whether sub-composite listeners were already added before calling
	 * addEventListenerForSubComposite again.
	 */
	public boolean isAddEventListenerForSubCompositeAlready() {
		return myImpl.isAddEventListenerForSubCompositeAlready();
	}

	/**
	 * The setters from here on change the enabled or visible state of single widgets without
	 * touching any record data.
	 */
	public void setTemplateViewButtonEnable(boolean trueOrFalse) {
		this.templateViewButton.setEnabled(trueOrFalse);
	}

	public void setOpacDisplayButtonEnable(boolean trueOrFalse) {
		this.opacViewButton.setEnabled(trueOrFalse);
	}

	public void setHistoryButtonEnable(boolean trueOrFalse) {
		this.historyButton.setEnabled(trueOrFalse);
	}

	public void setLabelRecordWasDeletedVisible(boolean trueOrFalse) {
		this.lblWasDeleted.setVisible(trueOrFalse);

	}

	public void setSummaryViewButtonVisible(boolean trueOrFalse) {
		summaryViewButton.setVisible(trueOrFalse);
	}

	public void setSummaryViewButtonEnable(boolean trueOrFalse) {
		summaryViewButton.setEnabled(trueOrFalse);
	}

	/**
	 * Shows or hides the leader caption and its value together.
	 */
	public void setLeaderVisable(boolean trueOrFalse) {
		lblLeader.setVisible(trueOrFalse);
		lblLeaderValue.setVisible(trueOrFalse);
	}

	public void closeAndOpenEditSpecificRecord(int recordId, char recType) {
		// reopen the record in edit mode (1)
		creator.openSpecificRecord(recordId, recType, 1);
	}

	public void copyRecordValueToCurrentRecord(int recordIdToCopy, LMRecord currentRecord) {
		myImpl.copyRecordValueToCurrentRecord(recordIdToCopy, currentRecord);
	}

	/**
	 * Closing is left to the creator, which owns the editor window.
	 */
	public void cancelAndCloseRecord() {
		creator.closeREImmediately();
	}

	/**
	 * Each syncBib method writes only on bibliographic views and does nothing for other record
	 * types.
	 */
	public void syncBibCALLNUM(String call_num) {
		if (getFromScreenRecordType() == 'b') {
			varNonMarcView.setVariableNonMarcData("CALL_NUM", call_num);
		}
	}

	public void syncBibTitle(String concate245abc) {
		if (getFromScreenRecordType() == 'b') {
			varNonMarcView.setVariableNonMarcData("TITLE", concate245abc);
		}
	}

	public void syncBibNatContent(char natCont) {
		if (getFromScreenRecordType() != 'b')
			return; // only bibliographic records sync NAT_CONT
		String typeMat = fixedFieldView.getFixedFieldValue("TYPE_MAT");
		// A null or empty TYPE_MAT leaves NAT_CONT unchanged.
		if (typeMat == null || typeMat.equals(""))
			return;
		char typeMatChar = typeMat.charAt(0);
		if (typeMatChar != 'b' && typeMatChar != 's')
			return; // only type of material b or s is synced
		// Example: natCont '#' with TYPE_MAT "b" stores " " in NAT_CONT, while 'x' with TYPE_MAT
		// "s" stores "x".
		if (natCont == '#') {
			natCont = ' ';
		}
		fixedFieldView.setFixedFieldValueByRFName(natCont + "", "NAT_CONT");
	}

	/**
	 * The value stored in YEAR is UTF8tool.getString(year, 6), not year as passed; EDITION below
	 * is handled the same way with 64.
	 */
	public void syncBibYear(String year) {
		if (getFromScreenRecordType() == 'b') {

			getFixedFieldComposite().setFixedFieldValueByRFName(UTF8tool.getString(year, 6), "YEAR");
		}
	}

	public void syncBibEdition(String edition) {
		if (getFromScreenRecordType() == 'b') {
			varNonMarcView.setVariableNonMarcData("EDITION", UTF8tool.getString(edition, 64));
		}
	}
}
