/*
 * Builds an SWT form for setting up a catalogue import and writes each choice straight into the
 * ImportExportObject passed to the constructor, which other code reads later to run the import.
 * The record type combo drives most of the state. Its selection sets the import type and record
 * type on that object, enables the MARC or non-MARC file path fields, switches between the file
 * import and Z39.50 buttons, and refreshes the duplicate-handling radios through refreshDupOption.
 * Choosing a MARC file, or double-clicking the sample label, runs showSample. That method first
 * copies the paths and tag settings into the object, then shows the first record of the file as it
 * would be imported. The switch, advance, removing-tag and two import buttons get no behaviour
 * here; the owner attaches it through the *Selection methods.
 */
package com.lm.catalogue.import_export.ui;

import com.lm.catalogue.import_export.ImportExportController;
import com.lm.catalogue.import_export.LMImportRecord;
import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.RecordType;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.autofix.AutoFixBib;
import com.lm.tools.datacorrection.impl.SpaceCorrection;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;
import org.marc4j.MarcException;
import org.marc4j.MarcStreamReader;
import org.marc4j.marc.Record;

/**
 * Layout uses FormLayout throughout, with pixel offsets from a parent edge or a sibling widget, so
 * moving one widget also shifts every widget attached to it.
 */
public class ImportComposite extends Composite {

    /**
     * Radio buttons that write replace option 0 (none), 1 (replace) or 2 (merge). refreshDupOption
     * enables them only when the main record type is 'b' and otherwise forces option 0.
     */
    private Button dupReplaceNoneButton, dupReplaceReplaceButton, dupReplaceMergeButton;
    /**
     * Tag whose value supplies the record id. User input is limited to three characters and the
     * default is 907. It is enabled only while the use-from-file radio is chosen, and
     * tagValueCorrect relies on that state to choose between this tag and -1.
     */
    private Text idTagText;
    /**
     * Path of the second, non-MARC file; enabled only for import types 2 and 3.
     */
    private Text nonmarcFilePathText;
    /**
     * Path of the MARC file; showSample reads from it through fillFilePath.
     */
    private Text marcFilePathText;
    private Button toAdvanceOption;
    private Button switchButton;
    private Button removingTagButton;
    private Button importButton;
    private Button importFromZButton;
    /**
     * Items carry a digit prefix 1 to 4, and the listener turns the first character into the
     * import type.
     */
    private Combo recordTypeCombo;

    /**
     * Shared settings object. Every listener and showSample read or write it, and the same
     * instance goes to FieldMappingComposite, so both composites edit one set of settings.
     */
    private ImportExportObject object;
    private Label importSuggestionLabel;
    private Scale securityLevelScale;
    private ResourceBundle messages;
    /**
     * Left half of the mapping group; supplies the item tag check and value used by
     * tagValueCorrect.
     */
    private FieldMappingComposite fieldMappingComposite;
    private Label lblSample;
    /**
     * Read-only multi-line view that showSample fills with the converted first record or with an
     * error message.
     */
    private Text txtSample;

    /**
     * Scale positions 1 to 4. The scale listener maps them to commit sizes 50, 25, 10 and 1, so a
     * higher level sets a smaller commit size.
     */
    public static final int IMPORT_SECURITY_LOW = 1;
    public static final int IMPORT_SECURITY_MID = 2;
    public static final int IMPORT_SECURITY_HIGH = 3;
    public static final int IMPORT_SECURITY_HIGHEST = 4;

    /**
     * Create the composite
     */
    public ImportComposite(final Composite parent, final ImportExportObject inObject) {
	super(parent, SWT.NONE);
	// Stored before any widget is built, because FieldMappingComposite is created with this field
	// further down and every listener reads it when it fires.
	this.object = inObject;

	setLayout(new FormLayout());
	// ResourceBundle.getString throws MissingResourceException for an absent key, so every key
	// used below must exist in the controller's bundle.
	messages = ImportExportController.getMessages();

	switchButton = new Button(this, SWT.FLAT);
	final FormData fd_switchButton = new FormData();
	// The switch button sits at the top right: 80 px wide (from 85 to 5 px in from the right edge)
	// and 24 px high (from 5 to 29).
	fd_switchButton.top = new FormAttachment(0, 5);
	fd_switchButton.bottom = new FormAttachment(0, 29);
	fd_switchButton.left = new FormAttachment(100, -85);
	fd_switchButton.right = new FormAttachment(100, -5);
	switchButton.setLayoutData(fd_switchButton);

	final Label recordTypeLabel = new Label(this, SWT.NONE);
	final FormData fd_recordTypeLabel = new FormData();
	fd_recordTypeLabel.left = new FormAttachment(0, 5);
	fd_recordTypeLabel.right = new FormAttachment(0, 95);
	fd_recordTypeLabel.top = new FormAttachment(0, 7);
	fd_recordTypeLabel.bottom = new FormAttachment(0, 29);
	recordTypeLabel.setLayoutData(fd_recordTypeLabel);

	final Label fileTypeLabel = new Label(this, SWT.NONE);
	final FormData fd_fileTypeLabel = new FormData();
	// The file type label stretches from x = 240 to 5 px left of the switch button and shows which
	// file format the chosen import type expects.
	fd_fileTypeLabel.right = new FormAttachment(switchButton, -5, SWT.LEFT);
	fd_fileTypeLabel.top = new FormAttachment(0, 7);
	fd_fileTypeLabel.bottom = new FormAttachment(0, 29);
	fd_fileTypeLabel.left = new FormAttachment(0, 240);
	fileTypeLabel.setLayoutData(fd_fileTypeLabel);

	final Button marcFilePathBrowse = new Button(this, SWT.FLAT);
	final FormData fd_marcFilePathBrowse = new FormData();
	fd_marcFilePathBrowse.top = new FormAttachment(recordTypeLabel, 5, SWT.BOTTOM);
	fd_marcFilePathBrowse.bottom = new FormAttachment(recordTypeLabel, 29, SWT.BOTTOM);
	// Both browse buttons are 30 px wide and end 5 px left of the switch button's left edge. The
	// MARC one sits in the row under the record type label, and the non-MARC one in the row below
	// that.
	fd_marcFilePathBrowse.left = new FormAttachment(switchButton, -35, SWT.LEFT);
	fd_marcFilePathBrowse.right = new FormAttachment(switchButton, -5, SWT.LEFT);
	marcFilePathBrowse.setLayoutData(fd_marcFilePathBrowse);

	final Button nonmarcFilePathBrowse = new Button(this, SWT.FLAT);
	final FormData fd_nonmarcFilePathBrowse = new FormData();
	fd_nonmarcFilePathBrowse.top = new FormAttachment(marcFilePathBrowse, 5, SWT.BOTTOM);
	fd_nonmarcFilePathBrowse.bottom = new FormAttachment(marcFilePathBrowse, 29, SWT.BOTTOM);
	fd_nonmarcFilePathBrowse.left = new FormAttachment(switchButton, -35, SWT.LEFT);
	fd_nonmarcFilePathBrowse.right = new FormAttachment(switchButton, -5, SWT.LEFT);
	nonmarcFilePathBrowse.setLayoutData(fd_nonmarcFilePathBrowse);

	// Takes the switch button's width in the row under it and starts disabled; nothing in this
	// class enables it.
	toAdvanceOption = new Button(this, SWT.FLAT);
	final FormData fd_toAdvanceOption = new FormData();
	fd_toAdvanceOption.top = new FormAttachment(switchButton, 5, SWT.BOTTOM);
	fd_toAdvanceOption.bottom = new FormAttachment(switchButton, 29, SWT.BOTTOM);
	fd_toAdvanceOption.left = new FormAttachment(switchButton, 0, SWT.LEFT);
	fd_toAdvanceOption.right = new FormAttachment(switchButton, 0, SWT.RIGHT);
	toAdvanceOption.setLayoutData(fd_toAdvanceOption);
	toAdvanceOption.setEnabled(false);

	final Label marcFilePathLabel = new Label(this, SWT.NONE);
	final FormData fd_marcFilePathLabel = new FormData();
	fd_marcFilePathLabel.top = new FormAttachment(recordTypeLabel, 7, SWT.BOTTOM);
	fd_marcFilePathLabel.bottom = new FormAttachment(recordTypeLabel, 29, SWT.BOTTOM);
	fd_marcFilePathLabel.left = new FormAttachment(0, 5);
	fd_marcFilePathLabel.right = new FormAttachment(recordTypeLabel, 0, SWT.RIGHT);
	marcFilePathLabel.setLayoutData(fd_marcFilePathLabel);

	marcFilePathText = new Text(this, SWT.BORDER);
	final FormData fd_marcFilePathText = new FormData();
	fd_marcFilePathText.top = new FormAttachment(recordTypeLabel, 5, SWT.BOTTOM);
	fd_marcFilePathText.bottom = new FormAttachment(recordTypeLabel, 29, SWT.BOTTOM);
	fd_marcFilePathText.left = new FormAttachment(marcFilePathLabel, 5, SWT.RIGHT);
	fd_marcFilePathText.right = new FormAttachment(toAdvanceOption, -5, SWT.LEFT);
	marcFilePathText.setLayoutData(fd_marcFilePathText);

	final Label nonmarcFilePathLabel = new Label(this, SWT.NONE);
	final FormData fd_nonmarcFilePathLabel = new FormData();
	fd_nonmarcFilePathLabel.top = new FormAttachment(toAdvanceOption, 7, SWT.BOTTOM);
	fd_nonmarcFilePathLabel.bottom = new FormAttachment(toAdvanceOption, 29, SWT.BOTTOM);
	fd_nonmarcFilePathLabel.left = new FormAttachment(0, 5);
	fd_nonmarcFilePathLabel.right = new FormAttachment(marcFilePathLabel, 0, SWT.RIGHT);
	nonmarcFilePathLabel.setLayoutData(fd_nonmarcFilePathLabel);

	nonmarcFilePathText = new Text(this, SWT.BORDER);
	final FormData fd_nonmarcFilePathText = new FormData();
	fd_nonmarcFilePathText.top = new FormAttachment(toAdvanceOption, 7, SWT.BOTTOM);
	fd_nonmarcFilePathText.bottom = new FormAttachment(toAdvanceOption, 29, SWT.BOTTOM);
	fd_nonmarcFilePathText.left = new FormAttachment(nonmarcFilePathLabel, 5, SWT.RIGHT);
	fd_nonmarcFilePathText.right = new FormAttachment(toAdvanceOption, -5, SWT.LEFT);
	nonmarcFilePathText.setLayoutData(fd_nonmarcFilePathText);

	importButton = new Button(this, SWT.FLAT);
	// Reattaches the switch button's right edge to the import button's right edge. Both sit 5 px
	// in from the right, so the position does not change, but it now follows the import button.
	// The FormData is already set on the switch button, so this edit takes effect at the next
	// layout.
	fd_switchButton.right = new FormAttachment(importButton, 0, SWT.RIGHT);
	final FormData fd_importButton = new FormData();
	// The import button is pinned to the bottom-right corner at 120 by 24 px. The Z39.50 button
	// sits 170 px wide just left of it, and the suggestion label fills the rest of that row.
	fd_importButton.top = new FormAttachment(100, -29);
	fd_importButton.left = new FormAttachment(100, -125);
	fd_importButton.bottom = new FormAttachment(100, -5);
	fd_importButton.right = new FormAttachment(100, -5);
	importButton.setLayoutData(fd_importButton);

	importFromZButton = new Button(this, SWT.FLAT);
	final FormData fd_importFromZButton = new FormData();
	fd_importFromZButton.top = new FormAttachment(100, -29);
	fd_importFromZButton.left = new FormAttachment(importButton, -175, SWT.LEFT);
	fd_importFromZButton.bottom = new FormAttachment(100, -5);
	fd_importFromZButton.right = new FormAttachment(importButton, -5, SWT.LEFT);
	importFromZButton.setLayoutData(fd_importFromZButton);

	importSuggestionLabel = new Label(this, SWT.RIGHT);
	final FormData fd_importSuggestionLabel = new FormData();
	fd_importSuggestionLabel.top = new FormAttachment(importFromZButton, 2, SWT.TOP);
	fd_importSuggestionLabel.bottom = new FormAttachment(importFromZButton, 0, SWT.BOTTOM);
	fd_importSuggestionLabel.left = new FormAttachment(0, 5);
	fd_importSuggestionLabel.right = new FormAttachment(importFromZButton, -5, SWT.LEFT);
	importSuggestionLabel.setLayoutData(fd_importSuggestionLabel);

	final Group optionsGroup = new Group(this, SWT.NONE);
	final FormData fd_optionsGroup = new FormData();
	fd_optionsGroup.top = new FormAttachment(nonmarcFilePathText, 5, SWT.BOTTOM);
	// Ends 69 px above the import button to leave room for the two check boxes attached below it.
	// Each takes a 22 px row after a 7 px gap, 58 px together, which leaves 11 px above the import
	// button.
	fd_optionsGroup.bottom = new FormAttachment(importButton, -69, SWT.TOP);
	fd_optionsGroup.right = new FormAttachment(fileTypeLabel, 0, SWT.RIGHT);
	fd_optionsGroup.left = new FormAttachment(recordTypeLabel, 0, SWT.LEFT);
	optionsGroup.setLayoutData(fd_optionsGroup);
	optionsGroup.setLayout(new FormLayout());

	final Group fieldMappingGroup = new Group(optionsGroup, SWT.NONE);
	final FormData fd_fieldMappingGroup = new FormData();
	// Fixed height of 195 px (from 5 to 200) inside the options group. The mapping composite fills
	// the left half and the sample fills the right half, split at 50% with 2 px on each side.
	fd_fieldMappingGroup.bottom = new FormAttachment(0, 200);
	fd_fieldMappingGroup.top = new FormAttachment(0, 5);
	fd_fieldMappingGroup.left = new FormAttachment(0, 5);
	fd_fieldMappingGroup.right = new FormAttachment(100, -5);
	fieldMappingGroup.setLayoutData(fd_fieldMappingGroup);
	fieldMappingGroup.setLayout(new FormLayout());

	fieldMappingComposite = new FieldMappingComposite(fieldMappingGroup, this.object);
	FormData fd_fieldMappingComposite = new FormData();
	fd_fieldMappingComposite.top = new FormAttachment(0, 5);
	fd_fieldMappingComposite.bottom = new FormAttachment(100, -5);
	fd_fieldMappingComposite.left = new FormAttachment(0, 5);
	fd_fieldMappingComposite.right = new FormAttachment(50, -2);
	fieldMappingComposite.setLayoutData(fd_fieldMappingComposite);

	lblSample = new Label(fieldMappingGroup, 1);
	// The variable is reused, but a new FormData is created each time, so the label and the text
	// field do not share layout data.
	fd_fieldMappingComposite = new FormData();
	fd_fieldMappingComposite.top = new FormAttachment(0, 5);
	fd_fieldMappingComposite.bottom = new FormAttachment(0, 29);
	fd_fieldMappingComposite.left = new FormAttachment(50, 2);
	fd_fieldMappingComposite.right = new FormAttachment(100, -5);
	lblSample.setLayoutData(fd_fieldMappingComposite);
	lblSample.setText("Sample (double-click here to reload)");

	// Scrolls both ways so long records stay readable; editing is turned off because the content
	// is regenerated by showSample.
	txtSample = new Text(fieldMappingGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
	fd_fieldMappingComposite = new FormData();
	fd_fieldMappingComposite.top = new FormAttachment(lblSample, 5);
	fd_fieldMappingComposite.bottom = new FormAttachment(100, -5);
	fd_fieldMappingComposite.left = new FormAttachment(50, 2);
	fd_fieldMappingComposite.right = new FormAttachment(100, -5);
	txtSample.setLayoutData(fd_fieldMappingComposite);
	txtSample.setEditable(false);

	removingTagButton = new Button(optionsGroup, SWT.FLAT);
	final FormData fd_removingTagButton = new FormData();
	fd_removingTagButton.bottom = new FormAttachment(fieldMappingGroup, 29, SWT.BOTTOM);
	fd_removingTagButton.top = new FormAttachment(fieldMappingGroup, 5, SWT.BOTTOM);
	fd_removingTagButton.right = new FormAttachment(fieldMappingGroup, 165, SWT.LEFT);
	fd_removingTagButton.left = new FormAttachment(fieldMappingGroup, 0, SWT.LEFT);
	removingTagButton.setLayoutData(fd_removingTagButton);

	final Label charEncodingLabel = new Label(optionsGroup, SWT.NONE);
	final FormData fd_charEncodingLabel = new FormData();
	fd_charEncodingLabel.left = new FormAttachment(removingTagButton, 0, SWT.LEFT);
	fd_charEncodingLabel.right = new FormAttachment(removingTagButton, 0, SWT.RIGHT);
	fd_charEncodingLabel.top = new FormAttachment(removingTagButton, 7, SWT.BOTTOM);
	fd_charEncodingLabel.bottom = new FormAttachment(removingTagButton, 29, SWT.BOTTOM);
	charEncodingLabel.setLayoutData(fd_charEncodingLabel);

	final Group duplicationReplaceGroup = new Group(optionsGroup, SWT.NONE);
	final FormData fd_duplicationReplaceGroup = new FormData();
	// Spans the options group's width and is 50 px tall, placed under the empty encoding label.
	fd_duplicationReplaceGroup.bottom = new FormAttachment(charEncodingLabel, 55, SWT.BOTTOM);
	fd_duplicationReplaceGroup.top = new FormAttachment(charEncodingLabel, 5, SWT.BOTTOM);
	fd_duplicationReplaceGroup.left = new FormAttachment(0, 5);
	fd_duplicationReplaceGroup.right = new FormAttachment(100, -5);
	duplicationReplaceGroup.setLayoutData(fd_duplicationReplaceGroup);
	duplicationReplaceGroup.setLayout(new FormLayout());

	dupReplaceNoneButton = new Button(duplicationReplaceGroup, SWT.RADIO);
	dupReplaceNoneButton.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		// Option 0 is also what refreshDupOption forces whenever duplicate handling is disabled.
		object.setReplaceOption(0);
	    }
	});
	final FormData fd_dupReplaceNoneButton = new FormData();
	fd_dupReplaceNoneButton.bottom = new FormAttachment(0, 29);
	fd_dupReplaceNoneButton.top = new FormAttachment(0, 7);
	fd_dupReplaceNoneButton.left = new FormAttachment(0, 5);
	fd_dupReplaceNoneButton.right = new FormAttachment(0, 105);
	dupReplaceNoneButton.setLayoutData(fd_dupReplaceNoneButton);

	dupReplaceReplaceButton = new Button(duplicationReplaceGroup, SWT.RADIO);
	dupReplaceReplaceButton.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		object.setReplaceOption(1);
	    }
	});
	final FormData fd_dupReplaceReplaceButton = new FormData();
	fd_dupReplaceReplaceButton.bottom = new FormAttachment(0, 29);
	fd_dupReplaceReplaceButton.top = new FormAttachment(0, 7);
	fd_dupReplaceReplaceButton.left = new FormAttachment(dupReplaceNoneButton, 5, SWT.RIGHT);
	fd_dupReplaceReplaceButton.right = new FormAttachment(dupReplaceNoneButton, 105, SWT.RIGHT);
	dupReplaceReplaceButton.setLayoutData(fd_dupReplaceReplaceButton);

	dupReplaceMergeButton = new Button(duplicationReplaceGroup, SWT.RADIO);
	dupReplaceMergeButton.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		object.setReplaceOption(2);
	    }
	});
	final FormData fd_dupReplaceMergeButton = new FormData();
	fd_dupReplaceMergeButton.bottom = new FormAttachment(0, 29);
	fd_dupReplaceMergeButton.top = new FormAttachment(0, 7);
	fd_dupReplaceMergeButton.left = new FormAttachment(dupReplaceReplaceButton, 5, SWT.RIGHT);
	fd_dupReplaceMergeButton.right = new FormAttachment(dupReplaceReplaceButton, 105, SWT.RIGHT);
	dupReplaceMergeButton.setLayoutData(fd_dupReplaceMergeButton);

	final Group idOptionGroup = new Group(optionsGroup, SWT.NONE);
	final FormData fd_idOptionGroup = new FormData();
	// Occupies the left 30% minus 3 px and is 110 px tall, anchored to the bottom of the options
	// group.
	fd_idOptionGroup.right = new FormAttachment(30, -3);
	fd_idOptionGroup.bottom = new FormAttachment(100, -5);
	fd_idOptionGroup.top = new FormAttachment(100, -115);
	fd_idOptionGroup.left = new FormAttachment(fieldMappingGroup, 0, SWT.LEFT);
	idOptionGroup.setLayoutData(fd_idOptionGroup);
	idOptionGroup.setLayout(new FormLayout());

	// Created before the id radios so their listeners can capture it as a final local. Its
	// listener and layout are added only after idTagText exists, so that it can be placed to the
	// right of that field.
	final Button checkDuplicationButton = new Button(idOptionGroup, SWT.CHECK);

	final Button automaticGenerateButton = new Button(idOptionGroup, SWT.RADIO);
	automaticGenerateButton.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		// SWT also sends a selection event to the radio being deselected, so each id radio acts
		// only when its own button becomes selected.
		boolean selected = ((Button) e.getSource()).getSelection();
		if (selected) {
		    idTagText.setEnabled(false);
		    checkDuplicationButton.setEnabled(false);
		    // -1 marks generated ids; tagValueCorrect writes the same value whenever idTagText is
		    // disabled.
		    object.setIdOption(-1);
		    object.setCheckIdDuplication(false);
		}
	    }
	});
	final FormData fd_automaticGenerateButton = new FormData();
	fd_automaticGenerateButton.top = new FormAttachment(0, 7);
	fd_automaticGenerateButton.bottom = new FormAttachment(0, 29);
	fd_automaticGenerateButton.left = new FormAttachment(0, 5);
	fd_automaticGenerateButton.right = new FormAttachment(100, -5);
	automaticGenerateButton.setLayoutData(fd_automaticGenerateButton);

	final Button useFromFileButton = new Button(idOptionGroup, SWT.RADIO);
	useFromFileButton.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		boolean selected = ((Button) e.getSource()).getSelection();
		if (selected) {
		    idTagText.setEnabled(true);
		    checkDuplicationButton.setEnabled(true);
		    // The tag is parsed only when it is all digits; for example, 907 gives id option 907.
		    // Otherwise the previous id option stays in the object until tagValueCorrect runs.
		    if (idTagText.getText().matches("\\d+"))
			object.setIdOption(Integer.parseInt(idTagText.getText()));
		    // This only turns duplicate checking on; a cleared box leaves whatever value the
		    // object already holds.
		    if (checkDuplicationButton.getSelection())
			object.setCheckIdDuplication(true);
		}
	    }
	});
	final FormData fd_useFromFileButton = new FormData();
	fd_useFromFileButton.top = new FormAttachment(automaticGenerateButton, 7, SWT.BOTTOM);
	fd_useFromFileButton.bottom = new FormAttachment(automaticGenerateButton, 29, SWT.BOTTOM);
	fd_useFromFileButton.left = new FormAttachment(0, 5);
	fd_useFromFileButton.right = new FormAttachment(100, -5);
	useFromFileButton.setLayoutData(fd_useFromFileButton);

	idTagText = new Text(idOptionGroup, SWT.BORDER);
	// A digits-only tag from user input therefore parses to at most 999, well within int range.
	idTagText.setTextLimit(3);
	final FormData fd_idTagText = new FormData();
	fd_idTagText.top = new FormAttachment(useFromFileButton, 5, SWT.BOTTOM);
	fd_idTagText.bottom = new FormAttachment(useFromFileButton, 29, SWT.BOTTOM);
	fd_idTagText.left = new FormAttachment(0, 20);
	fd_idTagText.right = new FormAttachment(0, 95);
	idTagText.setLayoutData(fd_idTagText);

	checkDuplicationButton.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		// Mirrors the check box state into the object on every toggle, including turning it off.
		object.setCheckIdDuplication(((Button) e.getSource()).getSelection());
	    }
	});
	final FormData fd_checkDuplicationButton = new FormData();
	fd_checkDuplicationButton.top = new FormAttachment(useFromFileButton, 7, SWT.BOTTOM);
	fd_checkDuplicationButton.bottom = new FormAttachment(useFromFileButton, 29, SWT.BOTTOM);
	fd_checkDuplicationButton.left = new FormAttachment(idTagText, 5, SWT.RIGHT);
	fd_checkDuplicationButton.right = new FormAttachment(100, -5);
	checkDuplicationButton.setLayoutData(fd_checkDuplicationButton);

	final Group securityOptionGroup = new Group(optionsGroup, SWT.NONE);
	final FormData fd_securitySelectGroup = new FormData();
	// 150 px wide and 75 px tall, 5 px right of the id group with the tops aligned.
	fd_securitySelectGroup.top = new FormAttachment(idOptionGroup, 0, SWT.TOP);
	fd_securitySelectGroup.bottom = new FormAttachment(idOptionGroup, 75, SWT.TOP);
	fd_securitySelectGroup.left = new FormAttachment(idOptionGroup, 5, SWT.RIGHT);
	fd_securitySelectGroup.right = new FormAttachment(idOptionGroup, 155, SWT.RIGHT);
	securityOptionGroup.setLayoutData(fd_securitySelectGroup);
	securityOptionGroup.setLayout(new FormLayout());
	securityOptionGroup.setText(messages.getString("Text.ImportLabel.SecurityLevel"));

	final Label lowSecurityLabel = new Label(securityOptionGroup, SWT.NONE);
	final FormData fd_lowSecurityLabel = new FormData();
	fd_lowSecurityLabel.top = new FormAttachment(0, 10);
	fd_lowSecurityLabel.bottom = new FormAttachment(0, 27);
	fd_lowSecurityLabel.left = new FormAttachment(0, 10);
	fd_lowSecurityLabel.right = new FormAttachment(0, 40);
	lowSecurityLabel.setLayoutData(fd_lowSecurityLabel);
	lowSecurityLabel.setText(messages.getString("Text.ImportLabel.SecurityLevel.Low"));

	final Label highSecurityLabel = new Label(securityOptionGroup, SWT.NONE);
	final FormData fd_highSecurityLabel = new FormData();
	fd_highSecurityLabel.top = new FormAttachment(lowSecurityLabel, 0, SWT.TOP);
	fd_highSecurityLabel.bottom = new FormAttachment(lowSecurityLabel, 0, SWT.BOTTOM);
	fd_highSecurityLabel.left = new FormAttachment(100, -35);
	fd_highSecurityLabel.right = new FormAttachment(100, -5);
	highSecurityLabel.setLayoutData(fd_highSecurityLabel);
	highSecurityLabel.setText(messages.getString("Text.ImportLabel.SecurityLevel.High"));

	securityLevelScale = new Scale(securityOptionGroup, SWT.NONE);
	final FormData fd_securityLevelScale = new FormData();
	fd_securityLevelScale.top = new FormAttachment(highSecurityLabel, 0, SWT.BOTTOM);
	fd_securityLevelScale.bottom = new FormAttachment(highSecurityLabel, 36, SWT.BOTTOM);
	fd_securityLevelScale.left = new FormAttachment(lowSecurityLabel, 0, SWT.LEFT);
	fd_securityLevelScale.right = new FormAttachment(highSecurityLabel, -5, SWT.RIGHT);
	securityLevelScale.setLayoutData(fd_securityLevelScale);
	// The range matches the four constants. The initial MID selection is set without an event, so
	// the object's commit size is not written here until the user moves the scale.
	securityLevelScale.setMinimum(ImportComposite.IMPORT_SECURITY_LOW);
	securityLevelScale.setMaximum(ImportComposite.IMPORT_SECURITY_HIGHEST);
	securityLevelScale.setPageIncrement(1);
	securityLevelScale.setSelection(ImportComposite.IMPORT_SECURITY_MID);
	securityLevelScale.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		// Example: moving to 3 (HIGH) sets commit size 10. The default branch gives any value
		// outside 1 to 4 the MID size of 25.
		switch (((Scale) e.getSource()).getSelection()) {
		case ImportComposite.IMPORT_SECURITY_LOW:
		    object.setCommitSize(50);
		    break;
		case ImportComposite.IMPORT_SECURITY_MID:
		    object.setCommitSize(25);
		    break;
		case ImportComposite.IMPORT_SECURITY_HIGH:
		    object.setCommitSize(10);
		    break;
		case ImportComposite.IMPORT_SECURITY_HIGHEST:
		    object.setCommitSize(1);
		    break;
		default:
		    object.setCommitSize(25);
		    break;
		}
	    }
	});

	final Group errorReportGroup = new Group(optionsGroup, SWT.NONE);
	final FormData fd_errorReportGroup = new FormData();
	fd_errorReportGroup.top = new FormAttachment(securityOptionGroup, 0, SWT.TOP);
	// Starts 60 px right of the security group and stretches to the right and bottom of the
	// options group.
	fd_errorReportGroup.left = new FormAttachment(securityOptionGroup, 60, SWT.RIGHT);
	fd_errorReportGroup.bottom = new FormAttachment(100, -5);
	fd_errorReportGroup.right = new FormAttachment(100, -5);
	errorReportGroup.setLayoutData(fd_errorReportGroup);
	errorReportGroup.setLayout(new FormLayout());

	final Button atTheEndButton = new Button(errorReportGroup, SWT.RADIO);
	atTheEndButton.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		// Writes the inverse of its own state. Selecting report-at-end gives false, and the event
		// it gets on deselection gives true, so the value stays consistent with the immediate
		// radio's listener.
		object.setImmediatelyReport(!((Button) e.getSource()).getSelection());
	    }
	});
	final FormData fd_atTheEndButton = new FormData();
	fd_atTheEndButton.top = new FormAttachment(0, 7);
	fd_atTheEndButton.bottom = new FormAttachment(0, 29);
	fd_atTheEndButton.left = new FormAttachment(0, 5);
	fd_atTheEndButton.right = new FormAttachment(100, -5);
	atTheEndButton.setLayoutData(fd_atTheEndButton);

	final Button immediatelyButton = new Button(errorReportGroup, SWT.RADIO);
	immediatelyButton.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		// Writes its own state directly, the mirror of the report-at-end listener.
		object.setImmediatelyReport(((Button) e.getSource()).getSelection());
	    }
	});
	final FormData fd_immediatelyButton = new FormData();
	fd_immediatelyButton.top = new FormAttachment(atTheEndButton, 7, SWT.BOTTOM);
	fd_immediatelyButton.bottom = new FormAttachment(atTheEndButton, 29, SWT.BOTTOM);
	fd_immediatelyButton.left = new FormAttachment(0, 5);
	fd_immediatelyButton.right = new FormAttachment(100, -5);
	immediatelyButton.setLayoutData(fd_immediatelyButton);

	final Button validateContentButton = new Button(this, SWT.CHECK);
	validateContentButton.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		object.setFlagValidateContent(((Button) e.getSource()).getSelection());
	    }
	});
	final FormData fd_validateContentButton = new FormData();
	// Placed under the options group, outside it, in a 170 px wide row.
	fd_validateContentButton.top = new FormAttachment(optionsGroup, 7, SWT.BOTTOM);
	fd_validateContentButton.bottom = new FormAttachment(optionsGroup, 29, SWT.BOTTOM);
	fd_validateContentButton.left = new FormAttachment(0, 5);
	fd_validateContentButton.right = new FormAttachment(0, 175);
	validateContentButton.setLayoutData(fd_validateContentButton);

	final Button authorizeHeadingButton = new Button(this, SWT.CHECK);
	final FormData fd_authorizeHeadingButton = new FormData();
	fd_authorizeHeadingButton.top = new FormAttachment(validateContentButton, 7, SWT.BOTTOM);
	fd_authorizeHeadingButton.bottom = new FormAttachment(validateContentButton, 29, SWT.BOTTOM);
	fd_authorizeHeadingButton.left = new FormAttachment(0, 5);
	fd_authorizeHeadingButton.right = new FormAttachment(0, 175);
	authorizeHeadingButton.setLayoutData(fd_authorizeHeadingButton);
	authorizeHeadingButton.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		object.setFlagAuthorizeHeading(((Button) e.getSource()).getSelection());
	    }
	});

	// Built with SWT.NONE, so the text is editable. The listener reads only the first character,
	// which is the digit prefix added to each item below.
	recordTypeCombo = new Combo(this, SWT.NONE);
	recordTypeCombo.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		// For example, item 3-... gives import type '3'. The suggestion is cleared first so that
		// only type 4 shows it.
		object.setImportType(recordTypeCombo.getText().charAt(0));
		importSuggestionLabel.setText("");

		// set the labels
		switch (object.getImportType()) {
		case '1':

		    // Type 1 uses main record type 'a' with no second type, types 2 and 3 use 'b' with
		    // 'i', and type 4 uses 'b' alone. The record type set here decides isMarc below and
		    // whether duplicate options are enabled.
		    object.setRecordType('a', ' ');
		    fileTypeLabel.setText(messages.getString("Text.ImportTypeMarcISO"));
		    break;

		case '2':
		    object.setRecordType('b', 'i');
		    fileTypeLabel.setText(messages.getString("Text.ImportTypeMarcISO"));
		    break;
		case '3':
		    object.setRecordType('b', 'i');
		    fileTypeLabel.setText(messages.getString("Text.ImportTypeAttachedP"));
		    break;
		case '4':
		    object.setRecordType('b', ' ');
		    // Points the user to the Z39.50 button, which sits directly to the right of this
		    // label.
		    importSuggestionLabel.setText("Press here to start search and import >>");
		    fileTypeLabel.setText(messages.getString("Text.ImportTypeMarcZ"));
		    break;
		// Any other first character shows the unknown label and keeps the record type from the
		// previous selection.
		default:
		    fileTypeLabel.setText(messages.getString("Text.ImportTypeUnknown"));
		    break;
		}

		// set mutual controls
		final boolean isMarc = RecordOperator.isMarcRecord(object.getMainRecordType());
		final boolean hasAttach = object.getImportType() == '3';
		final boolean isZ3950 = object.getImportType() == '4';
		// True only for type 2, which enables the non-MARC row together with type 3.
		final boolean forCSV = object.getImportType() == '2';

		// The mapping composite is told the new type before the controls here are enabled or
		// disabled.
		fieldMappingComposite.verifyRecordType(object.getImportType());

		// Worked case for type 3: hasAttach is true and isZ3950 is false, so the non-MARC row is
		// enabled and the MARC row follows isMarc. For type 4, both rows are disabled.
		marcFilePathLabel.setEnabled(isMarc && !isZ3950);
		marcFilePathText.setEnabled(isMarc && !isZ3950);
		marcFilePathBrowse.setEnabled(isMarc && !isZ3950);

		// && binds tighter than ||, so this reads as (hasAttach && !isZ3950) || forCSV.
		nonmarcFilePathLabel.setEnabled(hasAttach && !isZ3950 || forCSV);
		nonmarcFilePathText.setEnabled(hasAttach && !isZ3950 || forCSV);
		nonmarcFilePathBrowse.setEnabled(hasAttach && !isZ3950 || forCSV);

		// The file import and Z39.50 buttons are exclusive: at most one is enabled for any type,
		// and neither without the import permission.
		importFromZButton.setEnabled(isZ3950 && LmSession.hasPermission(12));
		importButton.setEnabled(!isZ3950 && LmSession.hasPermission(12));
		// Runs after setRecordType above, so it sees the new main record type.
		refreshDupOption(duplicationReplaceGroup);

	    }
	});
	final FormData fd_recordTypeCombo = new FormData();
	fd_recordTypeCombo.left = new FormAttachment(recordTypeLabel, 5, SWT.RIGHT);
	fd_recordTypeCombo.right = new FormAttachment(fileTypeLabel, -5, SWT.LEFT);
	fd_recordTypeCombo.top = new FormAttachment(0, 5);
	fd_recordTypeCombo.bottom = new FormAttachment(0, 29);
	recordTypeCombo.setLayoutData(fd_recordTypeCombo);

	// SELECTION
	marcFilePathBrowse.addSelectionListener(new SelectionAdapter() {

	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		// Prefills the dialog with the current path when there is one. A cancelled dialog returns
		// null, which leaves the field and the sample unchanged.
		String path = marcFilePathText.getText();
		final FileDialog dialog = new FileDialog(getShell());
		if (path.length() > 0)
		    dialog.setFileName(marcFilePathText.getText());
		path = dialog.open();
		if (path != null) {
		    marcFilePathText.setText(path);
		    // Only the MARC browse refreshes the sample, since showSample reads only the MARC
		    // path.
		    showSample();
		}
	    }

	});

	// Changes to mappings, tags or options do not refresh the sample on their own; double-clicking
	// the label reruns showSample with the current settings.
	lblSample.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseDoubleClick(MouseEvent e) {
		showSample();
	    }
	});

	nonmarcFilePathBrowse.addSelectionListener(new SelectionAdapter() {

	    @Override
	    public void widgetSelected(final SelectionEvent e) {
		String path = nonmarcFilePathText.getText();
		final FileDialog dialog = new FileDialog(getShell());
		if (path.length() > 0)
		    dialog.setFileName(nonmarcFilePathText.getText());
		path = dialog.open();
		// Same dialog flow as the MARC browse, but no sample is shown for this file.
		if (path != null)
		    nonmarcFilePathText.setText(path);
	    }

	});

	// INIT CONTENT

	recordTypeLabel.setText(CommonMessage.getString("Text.recordtype"));
	// Each item starts with its digit and a dash. The combo listener depends on that first
	// character, so reordering or renaming items must keep the prefix.
	recordTypeCombo.add(new StringBuilder("1-").append(RecordType.getDescription('a'))
		.toString());
	recordTypeCombo.add(new StringBuilder("2-").append(RecordType.getDescription('b'))
		.toString());
	recordTypeCombo.add(new StringBuilder("3-")
		.append(RecordType.getDescription('i')).append("+")
		.append(RecordType.getDescription('b')).toString());
	recordTypeCombo.add(new StringBuilder("4-")
		.append(RecordType.getDescription('i')).append("+")
		.append(RecordType.getDescription('b')).append(" (Z39.50)").toString());
	// select(0) fires no selection event, so the lines below set the type-1 state by hand: record
	// type 'a', the MARC file type label, and a disabled non-MARC row and Z39.50 button. The
	// import type itself is not written to the object here.
	recordTypeCombo.select(0);
	recordTypeCombo.setText(recordTypeCombo.getItem(0));
	importFromZButton.setEnabled(false);
	// Must come before refreshDupOption below, which reads this record type; the form therefore
	// starts with the duplicate group disabled and replace option 0.
	object.setRecordType('a', ' ');
	// In SWT button text, the ampersand marks the following letter as the keyboard mnemonic.
	switchButton.setText("Swi&tch");

	recordTypeLabel.setText(CommonMessage.getString("Text.recordtype"));
	fileTypeLabel.setText(messages.getString("Text.ImportTypeMarcISO"));
	marcFilePathLabel.setText(messages.getString("Text.ImportLabel.MarcFile"));
	nonmarcFilePathLabel.setText(messages.getString("Text.ImportLabel.NonmarcFile"));
	marcFilePathBrowse.setText("...");
	nonmarcFilePathBrowse.setText("...");
	toAdvanceOption.setText("&Advance");
	nonmarcFilePathLabel.setEnabled(false);
	nonmarcFilePathText.setEnabled(false);
	nonmarcFilePathBrowse.setEnabled(false);

	importFromZButton.setEnabled(false);
	optionsGroup.setText(messages.getString("Text.ImportLabel.GroupOptions"));

	fieldMappingGroup.setText(messages.getString("Text.ImportLabel.Mapping"));
	removingTagButton.setText("Removing Tag");
	// The encoding is chosen beside the field mapping; this label only keeps the spacing below
	// the Removing Tag button, so it stays empty rather than repeat that caption.
	charEncodingLabel.setText("");

	duplicationReplaceGroup.setText(messages.getString("Text.ImportLabel.DupOption"));

	dupReplaceNoneButton.setText(messages.getString("Text.ImportLabel.DupOption.None"));
	dupReplaceReplaceButton.setText(messages.getString("Text.ImportLabel.DupOption.Replace"));
	dupReplaceMergeButton.setText(messages.getString("Text.ImportLabel.DupOption.Merge"));
	refreshDupOption(duplicationReplaceGroup);

	idOptionGroup.setText(messages.getString("Text.ImportLabel.IdOption"));
	automaticGenerateButton.setText(messages.getString("Text.ImportLabel.IdOption.AutoGen"));
	// setSelection sends no event, so the id option and duplicate check are not written to the
	// object here. tagValueCorrect writes -1 later while idTagText stays disabled.
	automaticGenerateButton.setSelection(true);
	useFromFileButton.setText(messages.getString("Text.ImportLabel.IdOption.UseId"));
	useFromFileButton.setSelection(false);
	// Default id tag shown when the user switches to taking ids from the file.
	idTagText.setText("907");
	idTagText.setEnabled(false);
	checkDuplicationButton.setText(messages.getString("Text.ImportLabel.CheckDup"));
	checkDuplicationButton.setEnabled(false);

	errorReportGroup.setText(messages.getString("Text.ImportLabel.ErrorReport"));
	atTheEndButton.setText(messages.getString("Text.ImportLabel.ErrorReport.ReportAtEnd"));
	// Set without an event, like the other initial radio states, so the object's report flag is
	// not written here.
	atTheEndButton.setSelection(true);

	immediatelyButton.setText(messages.getString("Text.ImportLabel.ErrorReport.ReportImm"));

	validateContentButton.setText(messages.getString("Text.ImportLabel.ValidateContent"));
	authorizeHeadingButton.setText(messages.getString("Text.ImportLabel.AuthorizeHeading"));

	importButton.setText("&Import");
	importFromZButton.setText("&Import(Z39.50)");
	// This is checked when the composite is built and on each record type change, and both import
	// buttons are disabled if the session lacks this permission.
	if (!LmSession.hasPermission(12)) {
	    importButton.setEnabled(false);
	    importFromZButton.setEnabled(false);
	}
    }

    /**
     * Shows the first record of the MARC file as it would be imported. It copies both paths and
     * the item and id tags into the object, reads with the object's character encoding, applies
     * space correction and the bib auto-fix, and builds an LMImportRecord from the object's
     * mappings. It then assigns the record id, removes the configured tags and prints the result.
     * An empty or missing path ends in the file-not-found message, and an unreadable record ends
     * in the MARC-invalid message; both are also logged.
     */
    protected void showSample() {
	fillFilePath();
	// When a tag is invalid, the object keeps its previous item tag and id option, and the sample
	// is built with those.
	tagValueCorrect();
	FileInputStream inp = null;
	try {
	    inp = new FileInputStream(object.getMarcFilePath());
	    MarcStreamReader reader = new MarcStreamReader(inp, object.getCharEncoding());
	    // Only the first record is read; the rest of the file is not touched.
	    if (reader.hasNext()) {
		Record marc = reader.next();
		SpaceCorrection spaceCorrection = new SpaceCorrection("");
		spaceCorrection.correctMarc4j(marc);
		// The instance is not kept; it is constructed with the record and the object's fixed-field
		// mapping.
		new AutoFixBib(marc, object.getMainFixedFieldMapping());
		LMImportRecord importRecord = new LMImportRecord(marc, null, -1, object.getMainRecordType(),
			object.getMainFixedFieldMapping(), object.getMainVarFieldMapping(),
			object.getValueMapping());
		// The record id is computed from the settings object and set before the configured tags
		// are removed.
		importRecord.getLMRecord().setRecordId(importRecord.getRecordId(object));
		importRecord.removeTags(object);
		txtSample.setText(importRecord.getLMRecord().toString());
	    } else {
		txtSample.setText("No record was found " + object.getMarcFilePath());
	    }
	} catch (FileNotFoundException e) {
	    Logger.getLogger(ImportComposite.class)
		    .error("File not found : " + object.getMarcFilePath(), e);
	    txtSample.setText("File not found : " + object.getMarcFilePath());
	} catch (MarcException e) {
	    Logger.getLogger(ImportComposite.class).error("MARC invalid : " + object.getMarcFilePath(),
		    e);
	    txtSample.setText("MARC invalid : " + object.getMarcFilePath());
	} finally {
	    // Runs on success and after either caught failure; a close failure is logged but not shown
	    // in the sample.
	    if (inp != null) {
		try {
		    inp.close();
		} catch (IOException e) {
		    Logger.getLogger(ImportComposite.class).error("Close failed : " + object.getMarcFilePath(), e);
		}
	    }
	}
    }

    @Override
    public void dispose() {
	super.dispose();
    }

    @Override
    protected void checkSubclass() {
	// Disable the check that prevents subclassing of SWT components
    }

    /**
     * Validates the item tag through FieldMappingComposite and the id tag field, then writes both
     * into the object only when both pass, returning whether they did. Example: an enabled id
     * field holding 90a fails and leaves the object unchanged, while a disabled id field gives id
     * option -1.
     */
    public boolean tagValueCorrect() {
	final boolean marcItemTrue = fieldMappingComposite.verifyItemTag();
	// An empty but enabled field also fails, since \\d+ needs at least one digit.
	final boolean marcMainTrue = !idTagText.isEnabled()
		|| (idTagText.isEnabled() && idTagText.getText().matches("\\d+"));
	// trigger both verifications
	if (marcItemTrue && marcMainTrue) {
	    if (marcItemTrue)
		object.setMarcItemTag(fieldMappingComposite.getMarcItemTagText());
	    else
		object.setMarcItemTag("");
	    // Reaching this point with the field enabled means the text matched \\d+, so the parse
	    // cannot fail.
	    if (idTagText.isEnabled())
		object.setIdOption(Integer.parseInt(idTagText.getText()));
	    else
		object.setIdOption(-1);

	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Copies both path fields as typed, empty strings included. Anything that reads the paths from
     * the object should run this first, as showSample does.
     */
    public void fillFilePath() {
	object.setMarcFilePath(marcFilePathText.getText());
	object.setNonmarcFilePath(nonmarcFilePathText.getText());

    }

    /**
     * These methods let the owner attach behaviour to buttons it cannot reach directly. Each call
     * adds another listener, and nothing here removes them.
     */
    public void switchSelection(final SelectionListener listener) {
	switchButton.addSelectionListener(listener);
    }

    public void toAdvanceSelection(final SelectionListener listener) {
	toAdvanceOption.addSelectionListener(listener);
    }

    public void removingTagSelection(final SelectionListener listener) {
	removingTagButton.addSelectionListener(listener);
    }

    public void importSelection(final SelectionListener listener) {
	importButton.addSelectionListener(listener);
    }

    public void importFromZSelection(final SelectionListener listener) {
	importFromZButton.addSelectionListener(listener);
    }

    /**
     * Only main record type 'b' (import types 2 to 4) allows duplicate handling. Otherwise the
     * option is forced to 0 and None is selected before the group and its radios are disabled, so
     * an earlier choice cannot carry into an 'a' import.
     */
    private void refreshDupOption(final Group duplicationReplaceGroup) {
	boolean dupOption = object.getMainRecordType() == 'b';
	if (!dupOption) {
	    object.setReplaceOption(0);
	    dupReplaceNoneButton.setSelection(true);
	    dupReplaceMergeButton.setSelection(false);
	    dupReplaceReplaceButton.setSelection(false);
	}
	// Prints the record type and enabled state to standard error on every call.
	System.err.println("RecordType:" + object.getMainRecordType() + " Enable:" + dupOption);
	duplicationReplaceGroup.setEnabled(dupOption);

	dupReplaceNoneButton.setEnabled(dupOption);
	dupReplaceMergeButton.setEnabled(dupOption);
	dupReplaceReplaceButton.setEnabled(dupOption);
    }
}
