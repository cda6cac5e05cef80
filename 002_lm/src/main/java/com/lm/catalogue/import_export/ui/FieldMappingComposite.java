/*
 * Builds the mapping panel of the import screen. It holds buttons that open field-mapping dialogs
 * for the main and attached records, a value-mapping button, a checkbox and three-digit tag box
 * for importing items from MARC, and a character-encoding combo. Every widget reads from or writes
 * to the ImportExportObject passed to the constructor, so each dialog receives whatever mapping
 * the object holds at click time. The constructor leaves the item-import controls disabled. The
 * owner calls verifyRecordType once the import type is known, and uses verifyItemTag before
 * reading the tag through getMarcItemTagText.
 */
package com.lm.catalogue.import_export.ui;

import com.lm.catalogue.import_export.ImportExportController;
import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.recordmanager.RecordOperator;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FieldMappingComposite extends Composite {
	private Combo charEncodingCombo;
	private Text marcItemTagText;
	private Button importItemFromButton;
	private Button attachedSubfieldMappingButton;
	private Button attachedVariableFieldButton;
	private Button attachedFixedFieldButton;
	private Button mainVariablefieldButton;
	private Button mainFixedfieldButton;
	
	/**
	 * Shared with the rest of the import screen. It must be non-null when the constructor runs,
	 * because initialization calls its getters and setters.
	 */
	private ImportExportObject object;
  private Button valuemappingButton;
  /**
   * Supplies the label texts. A missing key makes getString throw MissingResourceException during
   * construction.
   */
  private ResourceBundle messages;
  
	public FieldMappingComposite(Composite parent, ImportExportObject inObject) {
		super(parent, SWT.NONE);
		object = inObject;
		
		setLayout(new FormLayout());
		
		messages = ImportExportController.getMessages();
		
		Label mainRecordLabel = new Label(this, SWT.NONE);
		// This label spans x 5 to 130 and y 7 to 29. The two labels below copy its left and right
		// edges and each sits 7 pixels under the previous one, so the attach label takes y 36 to
		// 58 and the value label y 65 to 87.
		FormData fd_mainRecordLabel = new FormData();
		fd_mainRecordLabel.bottom = new FormAttachment(0, 29);
		fd_mainRecordLabel.top = new FormAttachment(0, 7);
		fd_mainRecordLabel.right = new FormAttachment(0, 130);
		fd_mainRecordLabel.left = new FormAttachment(0, 5);
		mainRecordLabel.setLayoutData(fd_mainRecordLabel);
		
		Label attachRecordLabel = new Label(this, SWT.NONE);
		FormData fd_attachRecordLabel = new FormData();
		fd_attachRecordLabel.bottom = new FormAttachment(mainRecordLabel, 29, SWT.BOTTOM);
		fd_attachRecordLabel.top = new FormAttachment(mainRecordLabel, 7, SWT.BOTTOM);
		fd_attachRecordLabel.right = new FormAttachment(mainRecordLabel, 0, SWT.RIGHT);
		fd_attachRecordLabel.left = new FormAttachment(mainRecordLabel, 0, SWT.LEFT);
		attachRecordLabel.setLayoutData(fd_attachRecordLabel);
		
		Label mappingValueLabel = new Label(this, SWT.NONE);
		FormData fd_valueMappingLabel = new FormData();
		fd_valueMappingLabel.bottom = new FormAttachment(attachRecordLabel, 29, SWT.BOTTOM);
		fd_valueMappingLabel.top = new FormAttachment(attachRecordLabel, 7, SWT.BOTTOM);
		fd_valueMappingLabel.right = new FormAttachment(attachRecordLabel, 0, SWT.RIGHT);
		fd_valueMappingLabel.left = new FormAttachment(attachRecordLabel, 0, SWT.LEFT);
		mappingValueLabel.setLayoutData(fd_valueMappingLabel);
		
		mainFixedfieldButton = new Button(this, SWT.FLAT);
		FormData fd_mainFixedfieldButton = new FormData();
		fd_mainFixedfieldButton.bottom = new FormAttachment(0, 29);
		fd_mainFixedfieldButton.top = new FormAttachment(0, 5);
		// The button column starts 5 pixels right of the label column, at x 135 to 265 for the
		// fixed-field buttons. The variable-field buttons run from 270 to 420, 150 pixels wide.
		fd_mainFixedfieldButton.right = new FormAttachment(mainRecordLabel, 135, SWT.RIGHT);
		fd_mainFixedfieldButton.left = new FormAttachment(mainRecordLabel, 5, SWT.RIGHT);
		mainFixedfieldButton.setLayoutData(fd_mainFixedfieldButton);
		mainFixedfieldButton.setToolTipText("Main Record FixedField Mapping");
		mainFixedfieldButton.setText("Fixed fields");
		
		mainVariablefieldButton = new Button(this, SWT.FLAT);
		FormData fd_mainVariablefieldButton = new FormData();
		fd_mainVariablefieldButton.bottom = new FormAttachment(mainFixedfieldButton, 24, SWT.TOP);
		fd_mainVariablefieldButton.top = new FormAttachment(mainFixedfieldButton, 0, SWT.TOP);
		fd_mainVariablefieldButton.right = new FormAttachment(mainFixedfieldButton, 155, SWT.RIGHT);
		fd_mainVariablefieldButton.left = new FormAttachment(mainFixedfieldButton, 5, SWT.RIGHT);
		mainVariablefieldButton.setLayoutData(fd_mainVariablefieldButton);
		mainVariablefieldButton.setToolTipText("Main Record VariableField Mapping");
		mainVariablefieldButton.setText("Variable fields");
		
		attachedFixedFieldButton = new Button(this, SWT.FLAT);
		FormData fd_attachedFixedFieldButton = new FormData();
		// Second row, 5 pixels under the main fixed-field button, giving y 34 to 58 in line with
		// the attach label.
		fd_attachedFixedFieldButton.bottom = new FormAttachment(mainFixedfieldButton, 29, SWT.BOTTOM);
		fd_attachedFixedFieldButton.top = new FormAttachment(mainFixedfieldButton, 5, SWT.BOTTOM);
		fd_attachedFixedFieldButton.right = new FormAttachment(mainFixedfieldButton, 0, SWT.RIGHT);
		fd_attachedFixedFieldButton.left = new FormAttachment(mainFixedfieldButton, 0, SWT.LEFT);
		attachedFixedFieldButton.setLayoutData(fd_attachedFixedFieldButton);
		attachedFixedFieldButton.setToolTipText("Attached Record FixedField Mapping");
		attachedFixedFieldButton.setText("Fixed fields");
		
		attachedVariableFieldButton = new Button(this, SWT.FLAT);
		FormData fd_attachedVariableFieldButton = new FormData();
		// Top and bottom follow the main fixed-field button rather than the variable-field one,
		// keeping both attached buttons on one row. The horizontal edges copy the variable-field
		// column.
		fd_attachedVariableFieldButton.bottom = new FormAttachment(mainFixedfieldButton, 29, SWT.BOTTOM);
		fd_attachedVariableFieldButton.top = new FormAttachment(mainFixedfieldButton, 5, SWT.BOTTOM);
		fd_attachedVariableFieldButton.right = new FormAttachment(mainVariablefieldButton, 0, SWT.RIGHT);
		fd_attachedVariableFieldButton.left = new FormAttachment(mainVariablefieldButton, 0, SWT.LEFT);
		attachedVariableFieldButton.setLayoutData(fd_attachedVariableFieldButton);
		attachedVariableFieldButton.setToolTipText("Attached Record VariableField Mapping");
		attachedVariableFieldButton.setText("Variable fields");
		
		valuemappingButton = new Button(this, SWT.FLAT);
		FormData fd_valuemappingButton = new FormData();
		// Third row, y 63 to 87, in the fixed-field column next to the value label.
		fd_valuemappingButton.bottom = new FormAttachment(attachedFixedFieldButton, 29, SWT.BOTTOM);
		fd_valuemappingButton.top = new FormAttachment(attachedFixedFieldButton	, 5, SWT.BOTTOM);
		fd_valuemappingButton.right = new FormAttachment(attachedFixedFieldButton, 0, SWT.RIGHT);
		fd_valuemappingButton.left = new FormAttachment(attachedFixedFieldButton, 0, SWT.LEFT);
		valuemappingButton.setLayoutData(fd_valuemappingButton);
		
		importItemFromButton = new Button(this, SWT.CHECK);
		FormData fd_importItemFromButton = new FormData();
		// The checkbox takes the label column under the value label, at y 92 to 114.
		fd_importItemFromButton.right = new FormAttachment(mappingValueLabel,0 , SWT.RIGHT);
		fd_importItemFromButton.bottom = new FormAttachment(mappingValueLabel, 27, SWT.BOTTOM);
		fd_importItemFromButton.top = new FormAttachment(mappingValueLabel, 5, SWT.BOTTOM);
		fd_importItemFromButton.left = new FormAttachment(mappingValueLabel, 0, SWT.LEFT);
		importItemFromButton.setLayoutData(fd_importItemFromButton);
		importItemFromButton.setVisible(true);
		//enable when import from Marc
		importItemFromButton.setEnabled(false);
		
		marcItemTagText = new Text(this, SWT.BORDER);
		FormData fd_marcItemTagText = new FormData();
		fd_marcItemTagText.bottom = new FormAttachment(importItemFromButton, 24, SWT.TOP);
		fd_marcItemTagText.top = new FormAttachment(importItemFromButton, 0, SWT.TOP);
		// The tag box sits right of the checkbox, 60 pixels wide and 24 tall. The subfield button
		// after it is 200 pixels wide with the same top and bottom.
		fd_marcItemTagText.right = new FormAttachment(importItemFromButton, 65, SWT.RIGHT);
		fd_marcItemTagText.left = new FormAttachment(importItemFromButton, 5, SWT.RIGHT);
		marcItemTagText.setLayoutData(fd_marcItemTagText);
		// At most three characters can be typed. The default tag 992 cannot be edited until the
		// checkbox is ticked, since the box starts disabled.
		marcItemTagText.setTextLimit(3);
		marcItemTagText.setText("992");
		marcItemTagText.setEnabled(false);
		
		attachedSubfieldMappingButton = new Button(this, SWT.FLAT);
		FormData fd_attachedSubfieldMappingButton = new FormData();
		fd_attachedSubfieldMappingButton.bottom = new FormAttachment(marcItemTagText, 0, SWT.BOTTOM);
		fd_attachedSubfieldMappingButton.top = new FormAttachment(marcItemTagText, 0, SWT.TOP);
		fd_attachedSubfieldMappingButton.right = new FormAttachment(marcItemTagText, 205, SWT.RIGHT);
		fd_attachedSubfieldMappingButton.left = new FormAttachment(marcItemTagText, 5, SWT.RIGHT);
		attachedSubfieldMappingButton.setLayoutData(fd_attachedSubfieldMappingButton);
		
		//enable when item import from Marc is selected
		attachedSubfieldMappingButton.setEnabled(false);
		attachedSubfieldMappingButton.setText("&Subfield Mapping");
		
		Label charEncodingLabel = new Label(this, SWT.NONE);
		FormData fd_charEncodingLabel = new FormData();
		// The encoding label goes under the checkbox at y 119 to 141. The combo beside it is 100
		// pixels wide and 21 tall.
		fd_charEncodingLabel.right = new FormAttachment(importItemFromButton,0 , SWT.RIGHT);
		fd_charEncodingLabel.bottom = new FormAttachment(importItemFromButton, 27, SWT.BOTTOM);
		fd_charEncodingLabel.top = new FormAttachment(importItemFromButton, 5, SWT.BOTTOM);
		fd_charEncodingLabel.left = new FormAttachment(importItemFromButton, 0, SWT.LEFT);
		charEncodingLabel.setLayoutData(fd_charEncodingLabel);
	
		
		charEncodingCombo = new Combo(this, SWT.NONE);
		FormData fd_charEncodingCombo = new FormData();
		fd_charEncodingCombo.bottom = new FormAttachment(charEncodingLabel, 21, SWT.TOP);
		fd_charEncodingCombo.top = new FormAttachment(charEncodingLabel, 0, SWT.TOP);
		fd_charEncodingCombo.right = new FormAttachment(charEncodingLabel, 105, SWT.RIGHT);
		fd_charEncodingCombo.left = new FormAttachment(charEncodingLabel, 5, SWT.RIGHT);
		charEncodingCombo.setLayoutData(fd_charEncodingCombo);
		
		// Selection events and text typed into this editable combo both update the object.
		charEncodingCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				object.setCharEncoding(charEncodingCombo.getText());
			}
		});
		charEncodingCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				object.setCharEncoding(charEncodingCombo.getText());
			}
		});
		
		// Each mapping button builds a new dialog on click, passing a kind constant, a record type
		// and the mapping currently held by the object, then opens it. The main buttons use the
		// main record type and the attached ones the attached record type.
		mainFixedfieldButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ImportFieldMappingDialog dialog = new ImportFieldMappingDialog(getShell(), 
						ImportFieldMappingDialog.FIXEDFIELD, 
						object.getMainRecordType(),
						object.getMainFixedFieldMapping());
				dialog.open();
			}
		});
		
		mainVariablefieldButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ImportFieldMappingDialog dialog = new ImportFieldMappingDialog(getShell(), 
						ImportFieldMappingDialog.VARFIELD, 
						object.getMainRecordType(),
						object.getMainVarFieldMapping());
				dialog.open();
			}
		});
		
		attachedFixedFieldButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ImportFieldMappingDialog dialog = new ImportFieldMappingDialog(getShell(), 
						ImportFieldMappingDialog.FIXEDFIELD, 
						object.getAttachedRecordType(),
						object.getAttachedFixedFieldMapping());
				dialog.open();
			}
		});
		
		attachedVariableFieldButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ImportFieldMappingDialog dialog = new ImportFieldMappingDialog(getShell(), 
						ImportFieldMappingDialog.VARFIELD, 
						object.getAttachedRecordType(),
						object.getAttachedVarFieldMapping());
				dialog.open();
			}
		});
	
		// Uses the SPECIAL kind with the attached record type, but passes the bib-to-item mapping
		// instead of a fixed or variable field mapping.
		attachedSubfieldMappingButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ImportFieldMappingDialog dialog = new ImportFieldMappingDialog(getShell(), 
						ImportFieldMappingDialog.SPECIAL, 
						object.getAttachedRecordType(),
						object.getBibToItemMapping());
				dialog.open();
			}
		});
		
		// Value mapping takes no record type; the dialog gets only the object's value mapping.
		valuemappingButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ValueMappingDialog dialog = new ValueMappingDialog(getShell(),
						object.getValueMapping());
				dialog.open();
			}
		});
		
		importItemFromButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Ticking stores the flag on the object and enables the tag box and subfield
				// button. Unticking disables them but leaves any tag already stored on the object.
				boolean selected = ((Button)e.getSource()).getSelection();
				object.setFlagMarcItemImport(selected);
				marcItemTagText.setEnabled(selected);
				attachedSubfieldMappingButton.setEnabled(selected);
				// The tag is stored only at the moment the box is ticked, and only if the whole
				// text matches \d+. It is passed through StringOperator.fillFront with '0' and
				// width 3. Text that fails, such as an empty box or "9a", leaves the object's tag
				// unchanged, and later edits in the box never reach the object.
				if(selected)
					if(marcItemTagText.getText().matches("\\d+"))
						object.setMarcItemTag(StringOperator.fillFront('0', marcItemTagText.getText(), 3));
			}
		});
		
		//initialize
		charEncodingCombo.add("UTF-8");
		charEncodingCombo.add("TIS-620");
		charEncodingCombo.select(0);
		charEncodingCombo.setText("UTF-8");
		// Set directly so the object holds UTF-8 whether or not the calls above raise listener
		// events.
		object.setCharEncoding("UTF-8");
		
		// Label texts come from the messages bundle. The button texts and tooltips set after them
		// repeat those set earlier in construction.
		mainRecordLabel.setText(messages.getString("Text.ImportLabel.Mapping.MainRecord"));
		attachRecordLabel.setText(messages.getString("Text.ImportLabel.Mapping.AttachRecord"));
		mappingValueLabel.setText(messages.getString("Text.ImportLabel.Mapping.Value"));
		mainFixedfieldButton.setText("Fixed fields");
		mainFixedfieldButton.setToolTipText("Main Record FixedField Mapping");
		mainVariablefieldButton.setText("Variable fields");
		mainVariablefieldButton.setToolTipText("Main Record VariableField Mapping");
		attachedFixedFieldButton.setText("Fixed fields");
		attachedFixedFieldButton.setToolTipText("Attached Record FixedField Mapping");
		// The attached-record buttons start enabled only when RecordOperator.isMarcRecord accepts
		// the attached record type. verifyRecordType later resets them.
		attachedFixedFieldButton.setEnabled(RecordOperator.isMarcRecord(object.getAttachedRecordType()));
		attachedVariableFieldButton.setText("Variable fields");
		attachedVariableFieldButton.setToolTipText("Attached Record VariableField Mapping");
		attachedVariableFieldButton.setEnabled(RecordOperator.isMarcRecord(object.getAttachedRecordType()));
		valuemappingButton.setText("Show mapping");
		importItemFromButton.setText(messages.getString("Text.ImportLabel.ImportItemFromMarc"));
		importItemFromButton.setEnabled(false);
		attachedSubfieldMappingButton.setText("&Subfield Mapping");
		charEncodingLabel.setText(messages.getString("Text.ImportLabel.CharEncoding"));
	}
	
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * An empty override is needed because SWT's default check rejects widget subclasses outside
	 * its own package.
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * Only '2' enables the item-import checkbox. In every case the tag box and subfield button are
	 * disabled, so the user must tick the box again to reach them. The checkbox's ticked state is
	 * not reset here.
	 */
	public void verifyRecordType(char importType) {
		
		if(importType=='2') {
			importItemFromButton.setEnabled(true);
			marcItemTagText.setEnabled(false);
			attachedSubfieldMappingButton.setEnabled(false);
		}
		else {
			importItemFromButton.setEnabled(false);
			marcItemTagText.setEnabled(false);
			attachedSubfieldMappingButton.setEnabled(false);
		}
		// The attached-record buttons follow the object's stored import type, not the importType
		// argument. Only '3' enables them, overriding the MARC check made at construction.
		boolean hasAttach = (object.getImportType() == '3');
		enableAttachedMapping(hasAttach);		
	}
	
	/**
	 * Switches both attached-record field-mapping buttons together and leaves the subfield button
	 * as it is.
	 */
	public void enableAttachedMapping(boolean enable) {
		attachedFixedFieldButton.setEnabled(enable);
		attachedVariableFieldButton.setEnabled(enable);
	}
	
	/**
	 * True when the tag box is disabled, since no tag is used then, or when it holds only digits.
	 * With the box enabled, "992" and "7" pass, while "" and "9a" fail.
	 */
	public boolean verifyItemTag() {
		
		boolean marcItemTrue = !marcItemTagText.isEnabled()
				|| (marcItemTagText.isEnabled() && marcItemTagText.getText().matches("\\d+"));
				
		return marcItemTrue;
	}
	
	/**
	 * Raw text of the tag box, with no padding. It may be empty or non-numeric; verifyItemTag
	 * reports whether it is usable.
	 */
	public String getMarcItemTagText() {
		return marcItemTagText.getText();
	}
}
