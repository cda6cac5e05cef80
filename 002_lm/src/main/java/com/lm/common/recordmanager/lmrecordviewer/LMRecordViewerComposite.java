/*
 * Displays one LMRecord for viewing or editing, split into a fixed-field band, "General" and
 * "Specific" tabs of control, data and variable-length fields, and a Save/Preview/Close bar. show
 * copies a record onto the screen through recordToScreen and keeps it as the baseline, while
 * recordFromScreen builds a fresh record from the widgets whenever preview, dirtiness checks or
 * save need one. save validates and stores the rebuilt record, writes revision history and then
 * reloads it as the new baseline. Record locks are swapped in show and released in close, keyed by
 * the baseline record's id and type.
 */
package com.lm.common.recordmanager.lmrecordviewer;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.FadingMessenger;
import com.lm.common.misc.view.OverlapComposite;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.LMComparator;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.SaveReport;
import com.lm.common.recordmanager.lmrecordviewer.fieldviewer.FixedFieldComposite;
import com.lm.common.recordmanager.lmrecordviewer.tagviewer.ControlTagComp;
import com.lm.common.recordmanager.lmrecordviewer.tagviewer.DataTagComp;
import com.lm.common.recordmanager.lock.RecordLockOperator;
import com.lm.common.recordmanager.recordeditor.commonui.OPACPreviewDialog;
import com.lm.common.validator.LMValidator;
import com.lm.common.validator.bean.ValidateResultRecord;
import com.lm.common.validator.impl.ValidateResultDialog;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.marc4j.marc.Leader;

public class LMRecordViewerComposite extends Composite {
	/**
	 * Going by what the code does with it: 0 and -1 save as a new record with 'c' history, 1 saves
	 * as an edit with 'e' history, and 2 disables Save and puts the fixed fields into view mode.
	 */
	private int mode;
	private char rectype;
	/**
	 * Baseline that isDirty compares the screen against, and the record whose lock show and close
	 * release; recordFromScreen copies its id, so show must run before any rebuild from the
	 * screen.
	 */
	private LMRecord originalRecord;
	/**
	 * Replaced by each isDirty, save or hasChange call with a record rebuilt from the widgets, so
	 * it matches the screen only as of the last such call.
	 */
	private LMRecord currentRecord;
	private FixedFieldComposite fixedUI;
	private ControlTagComp genCtrlTagUI;
	private DataTagComp genDataTagUI;
	private DataTagComp specDataTagUI;
	private VariableFieldComp varFieldUI;
	private Composite buttonsComposite;
	private Button saveButton;
	private Button previewButton;
	private Button closeButton;

	public LMRecordViewerComposite(Composite parent, int style, int mode,
			char rectype) {
		super(parent, style);
		this.mode = mode;
		this.rectype = rectype;
		createContents();
	}

	private void createContents() {

		setLayout(new FormLayout());

		// Fixed fields take a band from 5 to 125 pixels down, inset 5 pixels on each side; the
		// button bar and tab folder align their left and right edges to this band.
		Composite fixedFieldComposite = new Composite(this, SWT.BORDER);
		FormData fd_fixedFieldComposite = new FormData();
		fd_fixedFieldComposite.top = new FormAttachment(0, 5);
		fd_fixedFieldComposite.bottom = new FormAttachment(0, 125);
		fd_fixedFieldComposite.left = new FormAttachment(0, 5);
		fd_fixedFieldComposite.right = new FormAttachment(100, -5);
		fixedFieldComposite.setLayoutData(fd_fixedFieldComposite);
		fixedFieldComposite.setLayout(new FillLayout());

		fixedUI = new FixedFieldComposite(fixedFieldComposite, SWT.NONE, rectype);
		if (this.mode == 2) 
			fixedUI.setToViewMode();

		buttonsComposite = new Composite(this, SWT.NONE);
		FormData fd_buttonsComposite = new FormData();
		// The button bar is pinned 24 pixels high at the bottom, and the tab folder stretches
		// between the fixed-field band and this bar.
		fd_buttonsComposite.top = new FormAttachment(100, -29);
		fd_buttonsComposite.bottom = new FormAttachment(100, -5);
		fd_buttonsComposite.left = new FormAttachment(fixedFieldComposite, 0,
				SWT.LEFT);
		fd_buttonsComposite.right = new FormAttachment(fixedFieldComposite, 0,
				SWT.RIGHT);
		buttonsComposite.setLayoutData(fd_buttonsComposite);

		CTabFolder tabFolder = new CTabFolder(this, SWT.BORDER | SWT.FLAT | SWT.BOTTOM);
		tabFolder.setUnselectedCloseVisible(false);
		tabFolder.setSimple(false);
		tabFolder.setLayoutData(new FormData());
		tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));

		FormData fd_tabFolder = new FormData();
		fd_tabFolder.top = new FormAttachment(fixedFieldComposite, 0, SWT.BOTTOM);
		fd_tabFolder.bottom = new FormAttachment(buttonsComposite, -5, SWT.TOP);
		fd_tabFolder.left = new FormAttachment(fixedFieldComposite, 0, SWT.LEFT);
		fd_tabFolder.right = new FormAttachment(fixedFieldComposite, 0,
				SWT.RIGHT);
		tabFolder.setLayoutData(fd_tabFolder);

		OverlapComposite generalComposite = new OverlapComposite(tabFolder,
				SWT.NONE,1);

		CTabItem generalTab = new CTabItem(tabFolder, SWT.NONE);
		generalTab.setText("General");
		generalTab.setControl(generalComposite);
		tabFolder.setSelection(generalTab);

		Composite specificComposite = new Composite(tabFolder, SWT.BORDER);

		CTabItem specificTab = new CTabItem(tabFolder, SWT.NONE);
		specificTab.setText("Specific");
		specificTab.setControl(specificComposite);

		Composite comForGenCtrl = generalComposite.createComposite(
				"Control Tag", SWT.NONE);
		comForGenCtrl.setLayout(new FillLayout());
		genCtrlTagUI = new ControlTagComp(comForGenCtrl, this.mode, rectype);

		Composite comForGenData = generalComposite.createComposite("Data Tag",
				SWT.NONE);
		comForGenData.setLayout(new FillLayout());
		genDataTagUI = new DataTagComp(comForGenData, this.mode, rectype);

		Composite comForGenVar = generalComposite.createComposite(
				"Variable-length Field(s)", SWT.NONE);
		comForGenVar.setLayout(new FillLayout());
		varFieldUI = new VariableFieldComp(comForGenVar, this.mode, rectype);

		generalComposite.redrawChildren(SWT.ALL);

		specificComposite.setLayout(new FillLayout());
		// The specific-tab table always gets mode 2, the value that puts the fixed fields into
		// view mode, whatever mode this viewer has.
		specDataTagUI = new DataTagComp(specificComposite,
				2, rectype);

		buttonsComposite.setLayout(new FormLayout());

		saveButton = new Button(buttonsComposite, SWT.PUSH);
		saveButton.setText("&Save");
		setLayoutButton(saveButton, 2);

		previewButton = new Button(buttonsComposite, SWT.PUSH);
		previewButton.setText("&Preview");
		setLayoutButton(previewButton, 1);

		closeButton = new Button(buttonsComposite, SWT.PUSH);
		closeButton.setText("&Close");
		setLayoutButton(closeButton, 0);

		// ---- default options -----
		saveButton.setEnabled(this.mode != 2);
		previewButton.setEnabled(rectype == 'b');

		// apply the configured properties to all controls
		ConfigGui.setControlProperties(this);

		registerEvents();
	}

	private void registerEvents() {
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				save();
			}
		});

		// Preview builds its record from the current widgets, so it shows unsaved edits rather
		// than the stored record.
		previewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				OPACPreviewDialog dlg = new OPACPreviewDialog(
						getShell(), SWT.NONE);
				dlg.open(recordFromScreen());
			}
		});

		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
	}

	/**
	 * Lays buttons out right to left in 80-pixel slots counted from the right edge: seq 2 gives
	 * left at 100% - 240 and right at 100% - 160, so Save sits leftmost, Preview in the middle and
	 * Close at the right edge.
	 */
	private void setLayoutButton(Button button, int seq) {
		FormData fd_button = new FormData();
		fd_button.top = new FormAttachment(0, 0);
		fd_button.bottom = new FormAttachment(100, 0);
		fd_button.left = new FormAttachment(100, -(seq + 1) * 80);
		fd_button.right = new FormAttachment(100, -(seq * 80));
		button.setLayoutData(fd_button);
	}

	/**
	 * The lock is swapped only when a record with a non-zero id is already shown; the first call,
	 * or one after a record with id 0, takes no lock at all. If the incoming record is locked, the
	 * old record's lock is taken back and false is returned with the screen unchanged; otherwise
	 * the incoming record is locked and shown.
	 */
	public boolean show(LMRecord lmrecord) {

		if (originalRecord != null && originalRecord.getRecordId() != 0) {
			RecordLockOperator.unlockRecord(originalRecord.getRecordId(),
					originalRecord.getRecordType());
			if (RecordLockOperator.isRecordLock(lmrecord.getRecordId(),
					lmrecord.getRecordType())) {
				RecordLockOperator.lockRecordWrite(originalRecord.getRecordId(),
						originalRecord.getRecordType());
				return false;
			} else {
				RecordLockOperator.lockRecordWrite(lmrecord.getRecordId(),
						lmrecord.getRecordType());
			}
		}
		originalRecord = lmrecord;
		// currentRecord starts as a clone of the baseline until the next rebuild from the screen
		// replaces it.
		currentRecord = (LMRecord) lmrecord.clone();

		recordToScreen(lmrecord);

		return true;
	}

	// data tags shown on the "Specific" tab instead of the "General" one
	private final String[] specificHoldingTags = {"853","854","855","863","864","865"};
	/**
	 * Fills the widgets from the record: fixed fields by name, then control tags, data tags and
	 * variable fields. The same holding-tag list goes to both data-tag tables, with the last flag
	 * true for the general table and false for the specific one, which splits the data tags
	 * between the two tabs.
	 */
	private void recordToScreen(LMRecord lmrecord) {
		FixedField fixedField = lmrecord.getFixedField();
		String[] fixedFieldsName = fixedField.getAllFixedFieldName();
		for (int i = 0; i < fixedFieldsName.length; i++) {
			fixedUI.setFixedFieldValueByRFName(
					fixedField.getValue(fixedFieldsName[i]),
					fixedFieldsName[i]);
		}
		
		genCtrlTagUI.loadData(genCtrlTagUI.convertControlFields(lmrecord, null,true));
		genDataTagUI.loadData(genDataTagUI.convertDataFields(lmrecord, specificHoldingTags,true));
		specDataTagUI.loadData(specDataTagUI.convertDataFields(lmrecord, specificHoldingTags,false));
		
		varFieldUI.loadData(varFieldUI.convertVariableFields(lmrecord));

	}

	/**
	 * Builds a new record of this viewer's type from the widgets, reusing the baseline's id; the
	 * local variable shadows the field, so callers assign currentRecord themselves. Null
	 * fixed-field values become empty strings, and General-tab data tags are added before
	 * Specific-tab ones.
	 */
	private LMRecord recordFromScreen() {
		LMRecord currentRecord =LMRecordFactory.createLMRecord(rectype);
		
		
		currentRecord.setRecordId(originalRecord.getRecordId());
		FixedField fixedField = currentRecord.getFixedField();
		String[] rfNames = fixedUI.getFixedName();
		for (int i = 0; i < rfNames.length; i++) {
			if (fixedUI.getFixedFieldValue(rfNames[i]) == null)
				fixedField.setValue(rfNames[i], "");
			else
				fixedField.setValue(rfNames[i],
						fixedUI.getFixedFieldValue(rfNames[i]));
		}
		currentRecord.setFixedField(fixedField);

		ArrayList<MarcTagDb> ctrls = genCtrlTagUI.toControlFields();
		for (int i = 0; i < ctrls.size(); i++) {
			MarcTagDb mdb = ctrls.get(i);
			currentRecord.getMarcField().addMarcCtrlTag(mdb.getTag(),
					mdb.getDataWithSubfield());
		}
		ArrayList<MarcTagDb> data = genDataTagUI.toDataFields();
		data.addAll(specDataTagUI.toDataFields());
		for (int i = 0; i < data.size(); i++) {
			MarcTagDb mdb = data.get(i);
			currentRecord.getMarcField().addMarcDataTag(mdb.getTag(),
					mdb.getSubfieldCodeArray(), mdb.getSubfieldDataArray(),
					mdb.getInd1(), mdb.getInd2());
		}

		VarNonMARCField varfield = currentRecord.getVarNonMARCField();
		Map<String, String> varField = varFieldUI.toMap();
		// Variable fields come out of a HashMap, so they are set in no fixed order.
		rfNames = varField.keySet().toArray(new String[varField.keySet().size()]);
		for (int i = 0; i < rfNames.length; i++) {
			varfield.setValue(rfNames[i], varField.get(rfNames[i]));
		}

		Leader leader = currentRecord.getMarcField().getLeader();
		// The appended space keeps charAt(0) and substring(0, 1) from failing on an empty value;
		// an empty REC_STATUS yields a space.
		leader.setRecordStatus((fixedField.getValue("REC_STATUS") + " ").charAt(0));
		leader.setTypeOfRecord((fixedField.getValue("MAT_TYPE") + " ").charAt(0));
		leader.setCharCodingScheme((fixedField.getValue("CHAR_CODING") + " ").charAt(0));
		
		// Two characters, the first of ENCODE_LVL followed by the first of ITEM_INFO: values ""
		// and "a" give " a".
		String impField17_18 = (fixedField.getValue("ENCODE_LVL") + " ").substring(0, 1)
		+
		(fixedField.getValue("ITEM_INFO")+" ").substring(0, 1);
		
		leader.setImplDefined2(impField17_18.toCharArray());

		return currentRecord;
	}

	  private boolean hasChange() {
		  currentRecord = recordFromScreen();
		return LMComparator.equals(originalRecord, currentRecord,
				LMRecord.class);
	}

	/**
	 * Returns SWT.OK on success, 1 when the save or the history insert fails, and SWT.CANCEL when
	 * the validation dialog does not allow the save.
	 */
	public int save() {		
		// Config value 5 selects validation: "0" skips it, "1" opens the result dialog with saving
		// allowed, and any other value opens it with saving not allowed.
		String validateSave=LmConfig.getValue(5);
		currentRecord = recordFromScreen();	
		if(!validateSave.equals("0")){		
			boolean allowSave=validateSave.equals("1")?true:false;
			ValidateResultRecord[] validationResult = LMValidator.validateLMRecord(currentRecord, this.mode);		
			ValidateResultDialog resultDialog=new ValidateResultDialog(getShell(),SWT.NONE,allowSave);						
			if(!resultDialog.open(validationResult)){		
				return SWT.CANCEL;
			}
		}	
			
		SaveReport report;

			// Modes 0 and -1 store the rebuilt record as a new record; every other mode stores it
			// as an edit of the baseline.
			if(mode == 0 || mode == -1){
				report = RecordOperator.saveRecord(currentRecord,false,HeadingChangeOperator.CHANGE_FROM_CREATE);
			}else{
				report = RecordOperator.saveRecord(originalRecord, currentRecord, false,HeadingChangeOperator.CHANGE_FROM_EDIT);
			}				

		if (report.getStatus() == 1) {
			HistoryOperator history = new HistoryOperator();
			// Starts at 1 so a mode with no history branch, such as 2, counts as success without
			// writing a history row.
			int saveHistory = 1;
			if (mode == 1) {
				saveHistory = history.insertRevisionHistory(
						currentRecord.getRecordType(),
						currentRecord.getRecordId(), LmSession.getCurrentStaff()
								.getStaffId(), 'e',
						0,true);
			} else if (mode == -1
					|| mode == 0) {
				saveHistory = history.insertRevisionHistory(
						currentRecord.getRecordType(),
						currentRecord.getRecordId(), LmSession.getCurrentStaff()
								.getStaffId(), 'c',
						0,true);
			}
			
			if (saveHistory == 1) {		
				// The saved record, read back as stored, becomes the new baseline and is shown, so
				// isDirty is false until the next edit. A new record is edited from now on.
				this.originalRecord = this.currentRecord;
				mode = 1;
				RecordOperator.loadRecord(originalRecord);
				recordToScreen(originalRecord);
				// saveRevision runs on the general control, general data and variable-field
				// tables, but not on the specific-tab table.
				genCtrlTagUI.saveRevision();
				genDataTagUI.saveRevision();
				varFieldUI.saveRevision();

				FadingMessenger messenger = new FadingMessenger(getShell(),
						new String[] { "Save complete." }, new int[] { 1000 },
						Config.getTheme().getBgRowMultiColor(3), Config.getTheme().getColorTextInfo(),
						Config.getTheme().getFontHeader());
				messenger.open();
				return SWT.OK;
			} else {
				Messenger.error(getShell(), "Cannot insert record history.");
				return 1;
			}
		} else {
			Messenger.error(getShell(), "Cannot save record.");
			return 1;
		}
	}

	public boolean isDirty() {
		// Rebuilding here also replaces the currentRecord field as a side effect.
		currentRecord = recordFromScreen();
		return !LMComparator.equals(originalRecord, currentRecord,LMRecord.class);
	}
	   
	/**
	 * Unsaved changes are saved first. The viewer stays open when save does not return SWT.OK,
	 * whether the save was declined or failed.
	 */
	public void close(){
		if(isDirty()){
	    	if(save()!=SWT.OK){
	        	return;
	    	}
	    }
		// Only a record with a non-zero id is unlocked, the same id check show uses before
		// touching locks.
		if (originalRecord != null && originalRecord.getRecordId() != 0) {
			RecordLockOperator.unlockRecord(originalRecord.getRecordId(),
					originalRecord.getRecordType());
		}
		// Disposing fires dispose listeners; LMRecordViewerDialog relies on one to close its
		// shell.
		this.dispose();
	}
}
