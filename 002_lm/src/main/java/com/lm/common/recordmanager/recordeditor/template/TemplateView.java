/*
 * Builds the SWT record editor screen for a template: a header with record id, mode, type and
 * leader labels plus Previous/Next navigation, a fixed-field group, a data area whose tag groups
 * depend on the record type character, and a row of action buttons. Callers wire behaviour by
 * adding selection listeners through the addMy methods. Loading a record, reading it back and
 * switching to view mode are passed to a TemplateViewImpl built with this view and its message
 * bundle. Several header labels also hold state: the record type, mode and id are read back by
 * parsing the text the setToScreen methods wrote. The syncBib methods copy values into fixed and
 * non-MARC fields and act only when the shown type is 'b'.
 */
package com.lm.common.recordmanager.recordeditor.template;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.recordeditor.IREView;
import com.lm.common.recordmanager.recordeditor.IREViewCreator;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldComposite;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldCompositeForRE;
import com.lm.common.recordmanager.recordeditor.impl.FixedNameValueBean;
import com.lm.common.recordmanager.recordeditor.template.impl.TemplateViewImpl;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;

/**
 * Serves as the IREView for the editor; the creator is used only to reopen a record for editing or
 * to close the editor.
 */
public class TemplateView extends Composite implements IREView {
	/**
	 * Grey group framing the fixed fields; its left and right edges anchor the header labels,
	 * navigation and most buttons, so moving it moves them too.
	 */
	private Group fixedFieldHolder;
	private FixedFieldComposite fixedFieldView;
	/**
	 * Created only for record types 'b', 'a' and 'h'; for any other type it stays null, as does
	 * dataTagView.
	 */
	private ControlTagTmplGroup ctrlTagView;
	private DataTagTmplGroup dataTagView;
	private VarNonMARCFieldTmplGroup varNonMarcView;

	private Button historyButton;
	private Button substituteButton;
	private Button printButton;
	private Button previousButton;
	private Button nextButton;
	private Button opacViewButton;
	private Button closeButton;
	private Button saveButton;
	private Button detailViewButton;
	private Button summaryViewButton;
	private CLabel lblLeader;
	private CLabel lblRecordIdValue;
	private CLabel lblRecordTypeValue;
	private CLabel lblModeValue;
	private CLabel lblLeaderValue;
	/**
	 * Shows position text such as "3 of 10", written by setToScreenCurrentOfAllRecord.
	 */
	private CLabel lblCurrentOfAll;
	/**
	 * Spans the whole data holder over the tag groups and is shown or hidden through
	 * setLabelRecordWasDeletedVisable.
	 */
	private CLabel lblWasDeleted;
	private Composite dataHolder;

	private ResourceBundle messages;

	/**
	 * templateId, lmRecord, recordIdList and operationMode are set by setLMRecordDataToScreen;
	 * templateId and lmRecord are later handed back to the impl when the screen is read.
	 */
	private int templateId;
	/**
	 * A clone of the record last loaded, or the object last passed to
	 * setUpdateOldLMRecordInTemplateView.
	 */
	private LMRecord lmRecord;
	private RecordIdList recordIdList;
	private int operationMode;
	private TemplateViewImpl myImpl;
	private IREViewCreator creator;

	/**
	 * Adds nothing to the superclass disposal, which also disposes the child widgets.
	 */
	@Override
	public void dispose() {
		super.dispose();

	}

	/**
	 * Composite.checkSubclass throws an SWTException for subclasses, so this empty override is
	 * what allows TemplateView to extend Composite.
	 */
	protected void checkSubclass() {
	}

	/**
	 * recType chooses the layout and also sets the type label. OPAC view is enabled only for 'b',
	 * and History is enabled only when the session has the required permission.
	 */
	public TemplateView(Composite parent, int style, char recType, IREViewCreator creator) {
		super(parent, style);
		setLayout(new FormLayout());
		this.creator = creator;

		// Messages come from the bundle for the configured language and country; a missing bundle
		// or key makes getBundle or getString throw MissingResourceException and construction
		// fails.
		this.messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView",
				new Locale(Config.getLanguage(), Config.getCountry()));

		this.fixedFieldHolder = new Group(this, SWT.NONE);
		this.fixedFieldHolder.setText(this.messages.getString("FixedField"));
		FormLayout fl_group = new FormLayout();
		this.fixedFieldHolder.setLayout(fl_group);
		this.fixedFieldHolder.setBackground(SWTResourceManager.getColor(208, 208, 208));
		FormData form_fixedFieldHolder = new FormData();

		// The group runs from 95 px to 280 or 380 px from the top. That makes it 185 px tall for
		// 'b', 'a' and 'h' and 285 px for any other type.
		if (recType == 'b' || recType == 'a' || recType == 'h') {
			form_fixedFieldHolder.bottom = new FormAttachment(0, 280);
		} else {
			form_fixedFieldHolder.bottom = new FormAttachment(0, 380);
		}

		form_fixedFieldHolder.right = new FormAttachment(100, -10);
		form_fixedFieldHolder.top = new FormAttachment(0, 95);
		form_fixedFieldHolder.left = new FormAttachment(0, 10);
		this.fixedFieldHolder.setLayoutData(form_fixedFieldHolder);

		// Fills the whole group through four zero-offset attachments.
		fixedFieldView = new FixedFieldCompositeForRE(this.fixedFieldHolder, SWT.NONE, recType);
		FormData formData_fixedField = new FormData();
		formData_fixedField.bottom = new FormAttachment(100, 0);
		formData_fixedField.right = new FormAttachment(100, 0);
		formData_fixedField.top = new FormAttachment(0, 0);
		formData_fixedField.left = new FormAttachment(0, 0);
		fixedFieldView.setLayoutData(formData_fixedField);
		fixedFieldView.setLayout(new FormLayout());

		// Starts 5 px below the fixed-field group and ends at a fixed 825 px from the top. Its
		// height is therefore 540 px after the 280 px group and 440 px after the 380 px one.
		this.dataHolder = new Composite(this, SWT.NONE);
		this.dataHolder.setLayout(new FormLayout());
		FormData form_dataholder = new FormData();
		form_dataholder.bottom = new FormAttachment(0, 825);
		form_dataholder.right = new FormAttachment(100, -5);
		form_dataholder.top = new FormAttachment(this.fixedFieldHolder, 5, SWT.BOTTOM);
		form_dataholder.left = new FormAttachment(0, 5);
		this.dataHolder.setLayoutData(form_dataholder);

		// Created for every record type; only its layout data differs between the two branches
		// below.
		varNonMarcView = new VarNonMARCFieldTmplGroup(this.dataHolder, SWT.NONE);

		// Stacked vertically: control tags at 5 to 155 px, data tags from 5 px below them down to
		// 390 px, and the non-MARC group from 5 px below the data tags to the holder's bottom less
		// 5.
		if (recType == 'b' || recType == 'a' || recType == 'h') {
			this.ctrlTagView = new ControlTagTmplGroup(this.dataHolder, SWT.NONE);
			FormData fd_ctrlTagView = new FormData();
			fd_ctrlTagView.top = new FormAttachment(0, 5);
			fd_ctrlTagView.left = new FormAttachment(0, 5);
			fd_ctrlTagView.bottom = new FormAttachment(0, 155);
			fd_ctrlTagView.right = new FormAttachment(100, -5);
			this.ctrlTagView.setLayoutData(fd_ctrlTagView);
			this.ctrlTagView.setLayout(new FormLayout());

			this.dataTagView = new DataTagTmplGroup(this.dataHolder, SWT.NONE);
			FormData fd_dataTagView = new FormData();
			fd_dataTagView.bottom = new FormAttachment(0, 390);
			fd_dataTagView.right = new FormAttachment(100, -5);
			fd_dataTagView.top = new FormAttachment(this.ctrlTagView, 5, SWT.BOTTOM);
			fd_dataTagView.left = new FormAttachment(this.ctrlTagView, 0, SWT.LEFT);
			this.dataTagView.setLayoutData(fd_dataTagView);
			this.dataTagView.setLayout(new FormLayout());

			FormData fd_varNonMarcView = new FormData();
			fd_varNonMarcView.bottom = new FormAttachment(100, -5);
			fd_varNonMarcView.right = new FormAttachment(100, -5);
			fd_varNonMarcView.top = new FormAttachment(this.dataTagView, 5, SWT.BOTTOM);
			fd_varNonMarcView.left = new FormAttachment(0, 5);
			this.varNonMarcView.setLayoutData(fd_varNonMarcView);
			this.varNonMarcView.setLayout(new FormLayout());
		} else {
			FormData fd_varNonMarcView = new FormData();
			fd_varNonMarcView.bottom = new FormAttachment(100, -5);
			fd_varNonMarcView.top = new FormAttachment(0, 5);
			fd_varNonMarcView.right = new FormAttachment(100, -5);
			fd_varNonMarcView.left = new FormAttachment(0, 5);
			this.varNonMarcView.setLayoutData(fd_varNonMarcView);
		}

		// Covers the same area as the groups. SWT controls start visible, so it shows until
		// setLabelRecordWasDeletedVisable(false) is called.
		this.lblWasDeleted = new CLabel(this.dataHolder, SWT.CENTER);
		FormData fd_lblWasDeleted = new FormData();
		fd_lblWasDeleted.bottom = new FormAttachment(100, -5);
		fd_lblWasDeleted.top = new FormAttachment(0, 5);
		fd_lblWasDeleted.right = new FormAttachment(100, -5);
		fd_lblWasDeleted.left = new FormAttachment(0, 5);
		this.lblWasDeleted.setLayoutData(fd_lblWasDeleted);
		this.lblWasDeleted.setText(this.messages.getString("lblRecordWasDeleted"));

		// The header captions hang off the fixed-field group's left edge, each 110 px wide: id at
		// 5 to 30 px, mode 5 px below it and leader 5 px below mode.
		CLabel lblRecordId = new CLabel(this, SWT.NONE);
		FormData fd_lblRecordId = new FormData();
		fd_lblRecordId.right = new FormAttachment(this.fixedFieldHolder, 110, SWT.LEFT);
		fd_lblRecordId.bottom = new FormAttachment(0, 30);
		fd_lblRecordId.top = new FormAttachment(0, 5);
		fd_lblRecordId.left = new FormAttachment(this.fixedFieldHolder, 0, SWT.LEFT);
		lblRecordId.setLayoutData(fd_lblRecordId);
		lblRecordId.setText(this.messages.getString("lblRecordId"));

		this.lblRecordIdValue = new CLabel(this, SWT.BORDER);
		FormData fd_lblRecordIdValue = new FormData();
		fd_lblRecordIdValue.left = new FormAttachment(lblRecordId, 5, SWT.RIGHT);
		fd_lblRecordIdValue.bottom = new FormAttachment(lblRecordId, 25, SWT.TOP);
		fd_lblRecordIdValue.top = new FormAttachment(lblRecordId, 0, SWT.TOP);
		fd_lblRecordIdValue.right = new FormAttachment(lblRecordId, 210, SWT.RIGHT);
		this.lblRecordIdValue.setLayoutData(fd_lblRecordIdValue);

		// The Detail and Summary buttons sit 5 px below the data holder on the left; Summary
		// stretches to an absolute 250 px.
		this.detailViewButton = new Button(this, SWT.FLAT);
		FormData fd_detailViewButton = new FormData();
		fd_detailViewButton.bottom = new FormAttachment(this.dataHolder, 30, SWT.BOTTOM);
		fd_detailViewButton.top = new FormAttachment(this.dataHolder, 5, SWT.BOTTOM);
		fd_detailViewButton.right = new FormAttachment(this.fixedFieldHolder, 125, SWT.LEFT);
		fd_detailViewButton.left = new FormAttachment(this.fixedFieldHolder, 0, SWT.LEFT);
		this.detailViewButton.setLayoutData(fd_detailViewButton);
		this.detailViewButton.setText("Detail &View");

		this.summaryViewButton = new Button(this, SWT.FLAT);
		FormData fd_summaryViewButton = new FormData();
		fd_summaryViewButton.bottom = new FormAttachment(this.detailViewButton, 0, SWT.BOTTOM);
		fd_summaryViewButton.right = new FormAttachment(0, 250);
		fd_summaryViewButton.top = new FormAttachment(this.detailViewButton, 0, SWT.TOP);
		fd_summaryViewButton.left = new FormAttachment(this.detailViewButton, 5, SWT.RIGHT);
		this.summaryViewButton.setLayoutData(fd_summaryViewButton);
		this.summaryViewButton.setText("&Summary View");

		// Next is 60 px wide and sits 25 px tall just above the fixed-field group at its right
		// edge; the position label and Previous chain leftwards from it.
		this.nextButton = new Button(this, SWT.FLAT);
		FormData fd_nextButton = new FormData();
		fd_nextButton.right = new FormAttachment(this.fixedFieldHolder, 0, SWT.RIGHT);
		fd_nextButton.top = new FormAttachment(this.fixedFieldHolder, -30, SWT.TOP);
		fd_nextButton.bottom = new FormAttachment(this.fixedFieldHolder, -5, SWT.TOP);
		fd_nextButton.left = new FormAttachment(this.fixedFieldHolder, -60, SWT.RIGHT);
		this.nextButton.setLayoutData(fd_nextButton);
		this.nextButton.setText("Next&>>");

		this.lblCurrentOfAll = new CLabel(this, SWT.BORDER);
		FormData formData_lblCurrentOfAll = new FormData();
		// The left edge is fixed 171 px in from the view's right while the right edge follows
		// Next. Next's left is 10 + 60 = 70 px in and the gap is 5, so the label is 171 - 75 = 96
		// px wide.
		formData_lblCurrentOfAll.left = new FormAttachment(100, -171);
		formData_lblCurrentOfAll.top = new FormAttachment(this.nextButton, -25, SWT.BOTTOM);
		formData_lblCurrentOfAll.bottom = new FormAttachment(this.nextButton, 0, SWT.BOTTOM);
		formData_lblCurrentOfAll.right = new FormAttachment(this.nextButton, -5, SWT.LEFT);
		this.lblCurrentOfAll.setLayoutData(formData_lblCurrentOfAll);

		this.previousButton = new Button(this, SWT.FLAT);
		FormData fd_previousButton = new FormData();
		fd_previousButton.bottom = new FormAttachment(this.lblCurrentOfAll, 0, SWT.BOTTOM);
		fd_previousButton.right = new FormAttachment(this.lblCurrentOfAll, -5, SWT.LEFT);
		fd_previousButton.top = new FormAttachment(this.lblCurrentOfAll, -25, SWT.BOTTOM);
		fd_previousButton.left = new FormAttachment(this.lblCurrentOfAll, -85, SWT.LEFT);
		this.previousButton.setLayoutData(fd_previousButton);
		this.previousButton.setText("&<<Previous");

		// Print is anchored to the fixed-field group's right edge. Substitute, History, OPAC view,
		// Close and Save each attach 5 px to the left of the one before, so resizing or removing
		// one shifts every button to its left.
		this.printButton = new Button(this, SWT.FLAT);
		FormData fd_printButton = new FormData();
		fd_printButton.bottom = new FormAttachment(this.dataHolder, 31, SWT.BOTTOM);
		fd_printButton.top = new FormAttachment(this.dataHolder, 5, SWT.BOTTOM);
		fd_printButton.right = new FormAttachment(this.fixedFieldHolder, 0, SWT.RIGHT);
		fd_printButton.left = new FormAttachment(this.fixedFieldHolder, -60, SWT.RIGHT);
		this.printButton.setLayoutData(fd_printButton);
		this.printButton.setText("&Print");

		this.substituteButton = new Button(this, SWT.FLAT);
		FormData fd_substituteButton = new FormData();
		fd_substituteButton.bottom = new FormAttachment(this.printButton, 26, SWT.TOP);
		fd_substituteButton.top = new FormAttachment(this.printButton, 0, SWT.TOP);
		fd_substituteButton.right = new FormAttachment(this.printButton, -5, SWT.LEFT);
		fd_substituteButton.left = new FormAttachment(this.printButton, -85, SWT.LEFT);
		this.substituteButton.setLayoutData(fd_substituteButton);
		this.substituteButton.setText("S&ubstitute");

		this.historyButton = new Button(this, SWT.FLAT);
		FormData fd_historyButton = new FormData();
		fd_historyButton.right = new FormAttachment(this.substituteButton, -5, SWT.LEFT);
		fd_historyButton.bottom = new FormAttachment(this.substituteButton, 25, SWT.TOP);
		fd_historyButton.top = new FormAttachment(this.substituteButton, 0, SWT.TOP);
		fd_historyButton.left = new FormAttachment(this.substituteButton, -65, SWT.LEFT);
		this.historyButton.setLayoutData(fd_historyButton);
		this.historyButton.setText("&History");

		this.opacViewButton = new Button(this, SWT.FLAT);
		FormData fd_opacViewButton = new FormData();
		fd_opacViewButton.bottom = new FormAttachment(this.historyButton, 0, SWT.BOTTOM);
		fd_opacViewButton.right = new FormAttachment(this.historyButton, -5, SWT.LEFT);
		fd_opacViewButton.top = new FormAttachment(this.historyButton, -25, SWT.BOTTOM);
		fd_opacViewButton.left = new FormAttachment(this.historyButton, -115, SWT.LEFT);
		this.opacViewButton.setLayoutData(fd_opacViewButton);
		this.opacViewButton.setText("&OPAC view");

		this.closeButton = new Button(this, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.bottom = new FormAttachment(this.opacViewButton, 0, SWT.BOTTOM);
		fd_closeButton.top = new FormAttachment(this.opacViewButton, -25, SWT.BOTTOM);
		fd_closeButton.right = new FormAttachment(this.opacViewButton, -5, SWT.LEFT);
		fd_closeButton.left = new FormAttachment(this.opacViewButton, -60, SWT.LEFT);
		this.closeButton.setLayoutData(fd_closeButton);
		this.closeButton.setText("&Close");

		this.saveButton = new Button(this, SWT.FLAT);
		FormData fd_saveButton = new FormData();
		fd_saveButton.bottom = new FormAttachment(this.closeButton, 0, SWT.BOTTOM);
		fd_saveButton.left = new FormAttachment(this.closeButton, -80, SWT.LEFT);
		fd_saveButton.top = new FormAttachment(this.closeButton, -25, SWT.BOTTOM);
		fd_saveButton.right = new FormAttachment(this.closeButton, -5, SWT.LEFT);
		this.saveButton.setLayoutData(fd_saveButton);
		this.saveButton.setText("&Save");

		// Spans from 220 px left of the view's right edge to the fixed-field right edge, which is
		// 10 px in, giving about 210 px.
		lblRecordTypeValue = new CLabel(this, SWT.BORDER);
		FormData fd_lblRecordTypeValue = new FormData();
		fd_lblRecordTypeValue.bottom = new FormAttachment(lblRecordIdValue, 0, SWT.BOTTOM);
		fd_lblRecordTypeValue.right = new FormAttachment(this.fixedFieldHolder, 0, SWT.RIGHT);
		fd_lblRecordTypeValue.top = new FormAttachment(lblRecordIdValue, 0, SWT.TOP);
		fd_lblRecordTypeValue.left = new FormAttachment(100, -220);

		lblRecordTypeValue.setLayoutData(fd_lblRecordTypeValue);

		// Right-aligned caption, 160 px wide, placed 5 px left of the type value.
		CLabel lblRecordType = new CLabel(this, SWT.RIGHT);
		FormData fd_lblRecordType = new FormData();
		fd_lblRecordType.bottom = new FormAttachment(lblRecordTypeValue, 0, SWT.BOTTOM);
		fd_lblRecordType.right = new FormAttachment(lblRecordTypeValue, -5, SWT.LEFT);
		fd_lblRecordType.top = new FormAttachment(lblRecordIdValue, 0, SWT.TOP);
		fd_lblRecordType.left = new FormAttachment(lblRecordTypeValue, -160, SWT.LEFT);
		lblRecordType.setLayoutData(fd_lblRecordType);
		lblRecordType.setText(this.messages.getString("lblRecordType"));

		CLabel lblMode = new CLabel(this, SWT.NONE);
		FormData fd_lblMode = new FormData();
		fd_lblMode.bottom = new FormAttachment(lblRecordId, 30, SWT.BOTTOM);
		fd_lblMode.right = new FormAttachment(lblRecordId, 0, SWT.RIGHT);
		fd_lblMode.top = new FormAttachment(lblRecordId, 5, SWT.BOTTOM);
		fd_lblMode.left = new FormAttachment(lblRecordId, 0, SWT.LEFT);
		lblMode.setLayoutData(fd_lblMode);
		lblMode.setText(this.messages.getString("lblMode"));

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
		lblLeader.setText(this.messages.getString("lblLeader"));

		// Runs from its caption to the left edge of the type caption, so it lies under the mode
		// row and stops where the type caption begins.
		lblLeaderValue = new CLabel(this, SWT.BORDER);
		FormData fd_lblLeaderValue = new FormData();
		fd_lblLeaderValue.bottom = new FormAttachment(lblLeader, 0, SWT.BOTTOM);
		fd_lblLeaderValue.right = new FormAttachment(lblRecordType, 0, SWT.LEFT);
		fd_lblLeaderValue.top = new FormAttachment(lblModeValue, 5, SWT.BOTTOM);
		fd_lblLeaderValue.left = new FormAttachment(lblLeader, 5, SWT.RIGHT);
		lblLeaderValue.setLayoutData(fd_lblLeaderValue);

		// Must run after lblRecordTypeValue exists; getFromScreenRecordType and every syncBib
		// method depend on the first character this writes.
		setToScreenRecordType(recType);
		// Built once every widget and the record-type text are in place; it receives this view and
		// the same bundle.
		myImpl = new TemplateViewImpl(this, this.messages);

		// The theme colours and fonts below are applied after this general call, so they are the
		// last values set on those labels.
		ConfigGui.setControlProperties(this);
		lblWasDeleted.setForeground(Config.getTheme().getBgTextAlert());
		lblWasDeleted.setFont(Config.getTheme().getFontHeader());
		lblRecordIdValue.setBackground(Config.getTheme().getBgTextInfo());
		lblCurrentOfAll.setBackground(Config.getTheme().getBgTextInfo());
		lblRecordTypeValue.setBackground(Config.getTheme().getBgTextInfo());
		lblModeValue.setBackground(Config.getTheme().getBgTextInfo());
		lblLeaderValue.setBackground(Config.getTheme().getBgTextInfo());

		// This only sets the starting state; setHistoryButtonEnable can change it later.
		this.historyButton.setEnabled(LmSession.hasPermission(220));
		// Matches the condition used elsewhere, where only 'b' counts as bibliographic;
		// setOpacDisplayButtonEnable can override it.
		this.opacViewButton.setEnabled(recType == 'b' ? true : false);

	}


	/**
	 * Each addMy method only registers the given listener on one button; this class attaches no
	 * behaviour of its own to the buttons.
	 */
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

	public void addMyDetailModeButtonSelectionListener(SelectionListener objParentTemplate) {
		detailViewButton.addSelectionListener(objParentTemplate);
	}

	public void addMySummaryViewButtonSelectionListener(SelectionListener e) {
		summaryViewButton.addSelectionListener(e);
	}


	@Override
	public FixedFieldComposite getFixedFieldComposite() {
		return fixedFieldView;
	}

	/**
	 * Returns null for record types other than 'b', 'a' and 'h'.
	 */
	public ControlTagTmplGroup getControlTagGroup() {
		return ctrlTagView;
	}

	public DataTagTmplGroup getDataTagGroup() {
		return dataTagView;
	}

	public VarNonMARCFieldTmplGroup getVarNonMARCFieldGroup() {
		return varNonMarcView;
	}


	/**
	 * Writes the type character first, then " - " and a caption. getFromScreenRecordType reads
	 * back that first character, so an unsupported type reads back as '?'.
	 */
	private void setToScreenRecordType(char recType) {
		if (recType == 'b') {
			lblRecordTypeValue.setText('b' + " - " + "BIBLIOGRAPHIC RECORD");
		} else if (recType == 'a') {
			lblRecordTypeValue.setText('a' + " - " + "AUTHORITY RECORD");
		} else if (recType == 'i') {
			lblRecordTypeValue.setText('i' + " - " + "ITEM RECORD");
		} else if (recType == 'p') {
			lblRecordTypeValue.setText('p' + " - " + "PATRON RECORD");
		} else if (recType == 'h') {
			lblRecordTypeValue.setText('h' + " - " + "HOLDING RECORD");
		} else {
			lblRecordTypeValue.setText("? - NOT SUPPORT YET");
		}
	}

	/**
	 * Writes the bare number; for example, 42 gives "42", which getFromScreenRecordId parses
	 * directly.
	 */
	public void setToScreenRecordId(int recordId) {
		lblRecordIdValue.setText(recordId + "");
	}

	/**
	 * The number before " : " is what getFromScreenOperationMode parses. For example, 2 writes "2
	 * : VIEW MODE", which reads back as 2.
	 */
	public void setToScreenOperationMode(int mode) {
		switch (mode) {
		case -1:
			lblModeValue.setText("-1 : COPY MODE");
			break;
		case 0:
			lblModeValue.setText("0 : NEW MODE");
			break;
		case 1:
			lblModeValue.setText("1 : EDIT MODE");
			break;
		case 2:
			lblModeValue.setText("2 : VIEW MODE");
			break;
		// This text has no " : " separator, so getFromScreenOperationMode would try to parse the
		// whole text and throw NumberFormatException.
		default:
			lblModeValue.setText("ERROR OPERAION MODE");
		}
	}

	@Override
	public int getFromScreenOperationMode() {
		// Splits on " : " and parses the first piece, so "-1 : COPY MODE" yields -1. Empty text,
		// or any text whose leading piece is not an integer, throws NumberFormatException.
		return Integer.parseInt(lblModeValue.getText().split(" : ")[0]);
	}

	public void setToScreenLeader(String leader) {
		lblLeaderValue.setText(leader);
	}

	@Override
	public String getFromScreenLeader() {
		return lblLeaderValue.getText();
	}

	@Override
	public char getFromScreenRecordType() {
		// Relies on text set by setToScreenRecordType, which the constructor calls in every case,
		// so the first character is always a type letter or '?'.
		return lblRecordTypeValue.getText().charAt(0);
	}

	@Override
	public int getFromScreenRecordId() {
		// Text containing a colon is treated as "id - caption", and only the part before the first
		// " - " is parsed; otherwise the whole text must be an integer.
		if (lblRecordIdValue.getText().indexOf(":") > -1) {
			return Integer.parseInt(lblRecordIdValue.getText().split(" - ")[0]);
		}
		return Integer.parseInt(lblRecordIdValue.getText());
	}

	@Override
	public ArrayList<FixedNameValueBean> getFromScreenFixedNameValueList() {
		// The list comes straight from the fixed-field composite; no copy is made here.
		return fixedFieldView.getFixedNameValueList();
	}

	@Override
	public Table getFromScreenCtrlTable() {
		return ctrlTagView.getTable();
	}

	@Override
	public Table getFromScreenDataTable() {
		return dataTagView.getTable();
	}

	@Override
	public Table getFromScreenVarTable() {
		return varNonMarcView.getTable();
	}

	/**
	 * 3 and 10 are shown as "3 of 10"; the numbers are shown as given, with no range check.
	 */
	public void setToScreenCurrentOfAllRecord(int currentIndex, int allIndex) {
		lblCurrentOfAll.setText(new StringBuilder(currentIndex + "").append(" of ").append(allIndex).toString());
	}

	@Override
	public LMRecord getLMRecordDataFromScreen() {
		// Uses the template id and record stored by setLMRecordDataToScreen or
		// setUpdateOldLMRecordInTemplateView. Until one of them runs, these are 0 and null.
		return myImpl.getLMRecordDataFromScreen(templateId, lmRecord);
	}

	/**
	 * Stores the given record as is, without the clone that setLMRecordDataToScreen makes.
	 */
	public void setUpdateOldLMRecordInTemplateView(LMRecord updateRecord) {
		this.lmRecord = updateRecord;
	}

	/**
	 * Keeps a clone as the stored record but passes the original object to the impl for display,
	 * so the stored and displayed records are separate objects. A null record throws
	 * NullPointerException at the clone call.
	 */
	public void setLMRecordDataToScreen(LMRecord record, RecordIdList recordIdList, int operationMode, int templateId) {
		this.lmRecord = (LMRecord) record.clone();
		this.templateId = templateId;
		this.recordIdList = recordIdList;
		this.operationMode = operationMode;

		myImpl.setLMRecordDataToScreen(record, this.recordIdList, this.operationMode, this.templateId);
	}

	public void clearDataInScreen() {
		myImpl.clearDataInScreen();
	}

	public Button getSaveButton() {
		return this.saveButton;
	}

	public Button getOPACPreviewButton() {
		return this.opacViewButton;
	}

	public Button getPrintButton() {
		return this.printButton;
	}

	/**
	 * Delegated entirely; this class keeps no mode flag of its own.
	 */
	public void setToViewMode() {
		myImpl.setToViewMode();
	}

	public void addEventListenerForSubComposite() {
		this.myImpl.addEventListenerForSubComposite();
	}

	/**
	 * The answer comes from the impl, not from any field here.
	 */
	public boolean isAddEventListenerForSubCompositeAlready() {
		return myImpl.isAddEventListenerForSubCompositeAlready();
	}

	public void setDetailViewButtonEnable(boolean trueOrFalse) {
		detailViewButton.setEnabled(trueOrFalse);
	}

	/**
	 * Can enable OPAC view for types other than 'b', overriding the constructor's rule.
	 */
	public void setOpacDisplayButtonEnable(boolean trueOrFalse) {
		this.opacViewButton.setEnabled(trueOrFalse);
	}

	public void setHistoryButtonEnable(boolean trueOrFalse) {
		this.historyButton.setEnabled(trueOrFalse);
	}

	public void setLabelRecordWasDeletedVisable(boolean trueOrFalse) {
		lblWasDeleted.setVisible(trueOrFalse);
	}

	public void setSummaryViewButtonVisible(boolean trueOrFalse) {
		this.summaryViewButton.setVisible(trueOrFalse);
	}

	public void setSummaryViewButtonEnable(boolean trueOrFalse) {
		this.summaryViewButton.setEnabled(trueOrFalse);
	}

	/**
	 * Toggles caption and value together, so the leader row never shows one without the other.
	 */
	public void setLeaderVisable(boolean trueOrFalse) {
		lblLeader.setVisible(trueOrFalse);
		lblLeaderValue.setVisible(trueOrFalse);
	}

	/**
	 * Passes mode 1, the value setToScreenOperationMode shows as EDIT MODE, together with the id
	 * and type.
	 */
	@Override
	public void closeAndOpenEditSpecificRecord(int recordId, char recType) {
		creator.openSpecificRecord(recordId, recType, 1);
	}

	@Override
	public void copyRecordValueToCurrentRecord(int recordIdToCopy, LMRecord currentRecord) {
		myImpl.copyRecordValueToCurrentRecord(recordIdToCopy, currentRecord);
	}

	/**
	 * Closes through the creator without reading or saving anything from the screen.
	 */
	@Override
	public void cancelAndCloseRecord() {
		this.creator.closeREImmediately();
	}


	@Override
	public void syncBibTitle(String concate245abc) {
		// Only when the type label starts with 'b' is the title copied into the non-MARC TITLE
		// field; other types ignore the call.
		if (getFromScreenRecordType() == 'b') {
			this.varNonMarcView.addVariableNonMarcData("TITLE", concate245abc);
		}
	}

	/**
	 * Writes NAT_CONT only for 'b' records whose TYPE_MAT fixed field starts with 'b' or 's'; a
	 * null or empty TYPE_MAT leaves it untouched. A '#' becomes a space, so TYPE_MAT "s" with
	 * natCont '#' stores " ".
	 */
	@Override
	public void syncBibNatContent(char natCont) {
		if (getFromScreenRecordType() != 'b') {
			return;
		}
		String typeMat = this.fixedFieldView.getFixedFieldValue("TYPE_MAT");
		if (typeMat == null || typeMat.equals("")) {
			return;
		}
		char typeMatChar = typeMat.charAt(0);
		if (typeMatChar == 'b' || typeMatChar == 's') {
			if (natCont == '#') {
				natCont = ' ';
			}
			fixedFieldView.setFixedFieldValueByRFName(natCont + "", "NAT_CONT");
		}

	}

	/**
	 * For 'b' records only, writes the year to the YEAR fixed field after passing it through
	 * UTF8tool.getString with 6; EDITION below is treated the same way with 64.
	 */
	@Override
	public void syncBibYear(String year) {
		if (getFromScreenRecordType() == 'b') {
			getFixedFieldComposite().setFixedFieldValueByRFName(UTF8tool.getString(year, 6), "YEAR");
		}
	}

	@Override
	public void syncBibEdition(String edition) {
		if (getFromScreenRecordType() == 'b') {
			this.varNonMarcView.addVariableNonMarcData("EDITION", UTF8tool.getString(edition, 64));
		}
	}

	/**
	 * Unlike EDITION, the call number is stored as given, without UTF8tool.
	 */
	@Override
	public void syncBibCALLNUM(String call_num) {
		if (getFromScreenRecordType() == 'b') {
			this.varNonMarcView.addVariableNonMarcData("CALL_NUM", call_num);
		}
	}

}
