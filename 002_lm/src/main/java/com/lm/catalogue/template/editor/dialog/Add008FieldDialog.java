/*
 * Modal dialog for adding a 008 control-field position, with a default value and a mandatory flag,
 * to the template model. The constructor builds the widgets, attaches listeners and then runs
 * prepareData. prepareData lists the positions still free, fills the position combo and calls
 * refreshDefaultValueDataType, which swaps in an editor chosen by the selected position's subfield
 * code and the template record type. Add stores the value in the model and runs prepareData again.
 * open centres the dialog and blocks in the event loop until the shell is disposed.
 */
package com.lm.catalogue.template.editor.dialog;

import com.lm.catalogue.template.common.subcomposite.DefaultValueComposite;
import com.lm.catalogue.template.common.subcomposite.impl.EmptyComposite;
import com.lm.catalogue.template.common.subcomposite.impl.SingleSelectMultiCombo;
import com.lm.catalogue.template.common.subcomposite.impl.TextComposite;
import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.catalogue.template.messagehandler.TemplateMessageHandler;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.recordmetadata.CountryAndLanguage;
import com.lm.common.recordmetadata.RecCtlMarcCodeRecord;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecMarcSubfieldRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class Add008FieldDialog extends Dialog {
	private SearchRecField searchRecField = SearchRecField.getInstance();
	private SearchRecMarcSubfield searchRecMarcSubfield = SearchRecMarcSubfield.getInstance();
	private TemplateEditorModel model;
	private Shell shell;
	private Button addButton;
	private Button closeButton;

	private Label positionLabel;
	private CCombo positionCombo;

	private Label defaultValueLabel;
	private DefaultValueComposite defaultValue;
	private Button mandatoryButton;

	/**
	 * After prepareData this array is index-aligned with positionCombo's items. Every lookup uses
	 * positionCombo.getSelectionIndex() to pick the matching record.
	 */
	private RecMarcSubfieldRecord[] marc008PositionRecord;
	
	
	/**
	 * The order matters: the widgets must exist before the listeners are attached, and prepareData
	 * needs both the combo and the buttons.
	 */
	public Add008FieldDialog(Shell parent, TemplateEditorModel model) {
		super(parent);
		this.model = model;
		createContents();
		addController();
		prepareData();
	}
	
	private void createContents() {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setFont(Config.getTheme().getFontText());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		// This is only the first size: for 'c' positions, refreshDefaultValueDataType resets the
		// height according to the number of combo lines.
		shell.setSize(500, 300);
		shell.setText(TemplateMessageHandler.editor().getMessage(400));

		
		positionLabel = new Label(shell, SWT.NONE);
		FormData formDataPositionLabel = new FormData();
		formDataPositionLabel.top = new FormAttachment(0, 36);
		formDataPositionLabel.bottom = new FormAttachment(0, 36+22);
		formDataPositionLabel.left = new FormAttachment(0, 5);
		formDataPositionLabel.right = new FormAttachment(0, 120);
		positionLabel.setLayoutData(formDataPositionLabel);
		positionLabel.setFont(Config.getTheme().getFontText());
		positionLabel.setBackground(Config.getTheme().getBgBase());
		positionLabel.setText(TemplateMessageHandler.editor().getMessage(306));
		
		positionCombo = new CCombo(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData formDataPositionCombo = new FormData();
		formDataPositionCombo.top = new FormAttachment(0, 34);
		formDataPositionCombo.bottom = new FormAttachment(0, 34+24);
		formDataPositionCombo.left = new FormAttachment(positionLabel, 5, SWT.RIGHT);
		formDataPositionCombo.right = new FormAttachment(100, -5);
		positionCombo.setLayoutData(formDataPositionCombo);
		positionCombo.setForeground(Config.getTheme().getColorTextNorm());
		positionCombo.setBackground(Config.getTheme().getBgText());
		positionCombo.setFont(Config.getTheme().getFontText());
		// The combo is still empty here; prepareData selects the first entry again after filling
		// it.
		positionCombo.select(0);
		positionCombo.setVisibleItemCount(20);
		
		defaultValueLabel = new Label(shell, SWT.NONE);
		FormData formDataDefaultValueLabel = new FormData();
		formDataDefaultValueLabel.top = new FormAttachment(positionLabel, 7, SWT.BOTTOM);
		formDataDefaultValueLabel.bottom = new FormAttachment(positionLabel, 24, SWT.BOTTOM);
		formDataDefaultValueLabel.left = new FormAttachment(0, 5);
		formDataDefaultValueLabel.right = new FormAttachment(0, 120);
		defaultValueLabel.setLayoutData(formDataDefaultValueLabel);
		defaultValueLabel.setFont(Config.getTheme().getFontText());
		defaultValueLabel.setBackground(Config.getTheme().getBgBase());
		defaultValueLabel.setText(TemplateMessageHandler.editor().getMessage(307));
		
		mandatoryButton = new Button(shell, SWT.CHECK);
		FormData formDataMandatoryButton = new FormData();
		// The check box is anchored 29 to 5 px above the bottom edge. Its horizontal placement is
		// set further down, once addButton exists to attach to.
		formDataMandatoryButton.top = new FormAttachment(100, -29);
		formDataMandatoryButton.bottom = new FormAttachment(100, -5);
		mandatoryButton.setLayoutData(formDataMandatoryButton);
		mandatoryButton.setForeground(Config.getTheme()
				.getColorTextNorm());
		mandatoryButton.setBackground(Config.getTheme().getBgBase());
		mandatoryButton.setFont(Config.getTheme().getFontBold());
		mandatoryButton.setText(TemplateMessageHandler.editor().getMessage(308));
		
		addButton = new Button(shell, SWT.FLAT);
		addButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		addButton.setBackground(Config.getTheme().getBgBase());
		addButton.setFont(Config.getTheme().getFontBold());
		FormData formDataAddButton = new FormData();
		// Add and Close share the top-right strip: Close spans from 100 to 5 px before the right
		// edge, and Add spans from 205 to 105.
		formDataAddButton.top = new FormAttachment(0, 5);
		formDataAddButton.bottom = new FormAttachment(0, 29);
		formDataAddButton.right = new FormAttachment(100, -105);
		formDataAddButton.left = new FormAttachment(100, -205);
		addButton.setLayoutData(formDataAddButton);
		addButton.setText("&Add");
		// Places the check box 95 px wide, ending 5 px left of Add's left edge.
		formDataMandatoryButton.left = new FormAttachment(addButton, -100, SWT.LEFT);
		formDataMandatoryButton.right = new FormAttachment(addButton, -5, SWT.LEFT);
		
		closeButton = new Button(shell, SWT.FLAT);
		closeButton.setBackground(Config.getTheme().getBgBase());
		closeButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		closeButton.setFont(Config.getTheme().getFontBold());
		FormData formDataCloseButton = new FormData();
		formDataCloseButton.top = new FormAttachment(0, 5);
		formDataCloseButton.bottom = new FormAttachment(0, 29);
		formDataCloseButton.right = new FormAttachment(100, -5);
		formDataCloseButton.left = new FormAttachment(100, -100);
		closeButton.setLayoutData(formDataCloseButton);
		closeButton.setText("&Close");
	}
	
	private void addController() {
		addButton.addSelectionListener(new SelectionAdapter(){
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Skips saving when the editor is missing or already disposed, which happens when
				// the selected position's subfield code created no new editor.
				if(defaultValue != null && !defaultValue.isDisposed()){
					String dfValue = defaultValue.getDefaultValue();
					StringBuffer dfValueBuffForSave = new StringBuffer();
					// Each '#' in the value is stored as a space, so "b##" is saved as "b  ".
					for (int i = 0; i < dfValue.length(); i++) {
						if(dfValue.charAt(i) == '#'){
							dfValueBuffForSave.append(' ');
						}else{
							dfValueBuffForSave.append(dfValue.charAt(i));
						}
					}
					// Add is enabled only while the combo has entries, and prepareData then
					// selects the first one, so the index here points into the array.
					model.add008Field(marc008PositionRecord[positionCombo.getSelectionIndex()].getRecMarcId(), dfValueBuffForSave.toString(), mandatoryButton.getSelection());
				}
				// Rebuilding the list drops the position just added and recreates the editor for
				// the new first entry.
				prepareData();
			}
		});
		
		closeButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});
		
		// Choosing another position replaces the default-value editor to suit that position.
		positionCombo.addSelectionListener(new SelectionAdapter(){
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshDefaultValueDataType();
			}
		});
	}
	
	private void prepareData() {
		//------------------------------ Retrieving the 008 positions.
		//filtered elements are collected in an ArrayList
		//and cast back to RecMarcSubfieldRecord[]
		marc008PositionRecord = SearchRecMarcSubfield.getInstance().getRecMarcSubfieldRecordsIncludeAllTypes(
				model.getTemplateRecordType(), "008", model.getTemplateTypeMat());
		
		// Positions whose subfield code is a space are dropped; the codes that remain decide the
		// editor type later.
		ArrayList nonAutoGenPosition = new ArrayList();
		for (int i = 0; i < marc008PositionRecord.length; i++) {
			if(marc008PositionRecord[i].getSubfield() != ' '){
				nonAutoGenPosition.add(marc008PositionRecord[i]);
			}
		}
		marc008PositionRecord = (RecMarcSubfieldRecord[]) nonAutoGenPosition.toArray(new RecMarcSubfieldRecord[nonAutoGenPosition.size()]);

		//remove position filled
		ArrayList positionUseable = new ArrayList();
		for (int i = 0; i < marc008PositionRecord.length; i++) {
			boolean useable = true;
			// A position is free only when no 008 field already in the model starts at the same
			// position number. Each field's record marc id is mapped back to its position for this
			// check.
			for (int j = 0; j < model.sizeOf008Field(); j++) {
				if(marc008PositionRecord[i].getPosition() == searchRecMarcSubfield.getPosition(
						model.get008Field(j).getRecordMarcId())){
					useable = false;
					break;
				}
			}
			if(useable){
				positionUseable.add(marc008PositionRecord[i]);
			}
		}
		marc008PositionRecord = (RecMarcSubfieldRecord[]) positionUseable.toArray(
				new RecMarcSubfieldRecord[positionUseable.size()]);
		
		// The combo is cleared and rebuilt in array order, which keeps the index alignment with
		// marc008PositionRecord.
		positionCombo.removeAll();
		if(marc008PositionRecord.length > 0){
			for (int i = 0; i < marc008PositionRecord.length; i++) {
				String desc = marc008PositionRecord[i].getEngDesc();
				// Thai descriptions are used when the configured language is "th" in any letter
				// case; otherwise English is used.
				if(Config.getLanguage().equalsIgnoreCase("th")){
					desc = marc008PositionRecord[i].getThaiDesc();
				}
				// Multi-character positions show a range: position 7 with length 4 is listed as
				// "7-10 - desc", and length 1 is listed as "6 - desc".
				if(marc008PositionRecord[i].getLength() > 1){
					positionCombo.add(marc008PositionRecord[i].getPosition()+"-"+(marc008PositionRecord[i].getPosition()+marc008PositionRecord[i].getLength()-1) +
							" - " + desc);
				}else{
					positionCombo.add(marc008PositionRecord[i].getPosition() +
							" - " + desc);
				}
			}
			positionCombo.select(0);
			positionCombo.setEnabled(true);
			addButton.setEnabled(true);
			mandatoryButton.setEnabled(true);
		}else{
			// With no free position left, these controls are disabled and the refresh below shows
			// an EmptyComposite.
			positionCombo.setEnabled(false);
			addButton.setEnabled(false);
			mandatoryButton.setEnabled(false);
		}
		
		// Runs on every rebuild so the editor always matches the newly selected position.
		refreshDefaultValueDataType();
	}

	/**
	 * Recreates the default-value editor for the selected position. By default the editor sits 5
	 * to 29 px below the position label, right of its own label, as one 24 px row.
	 */
	private void refreshDefaultValueDataType() {
		FormData formDataDefaultValue = new FormData();
		formDataDefaultValue.top = new FormAttachment(positionLabel, 5, SWT.BOTTOM);
		formDataDefaultValue.bottom = new FormAttachment(positionLabel, 29, SWT.BOTTOM);
		formDataDefaultValue.left = new FormAttachment(defaultValueLabel, 5, SWT.RIGHT);
		formDataDefaultValue.right = new FormAttachment(100, -5);
		
		// The old editor must be disposed first; otherwise each change of position would add
		// another composite to the shell.
		if(defaultValue!= null && !defaultValue.isDisposed()){
			defaultValue.dispose();
		}
		
		if(marc008PositionRecord.length > 0){
			// Only subfield codes 'c' and 'd' create an editor. Any other code leaves defaultValue
			// pointing at the disposed editor, which the guard below and the Add handler both
			// skip.
			switch (marc008PositionRecord[positionCombo.getSelectionIndex()].getSubfield()) {
			case 'c':
				int numberOfLine = 1;
				
				String[] code = new String[0];
				String[] desc = new String[0];
				// For record type 'b', position 15 gets one combo over the country list. The first
				// column is the code, and the entry is shown as "code - name".
				if(model.getTemplateRecordType() == 'b' &&
						marc008PositionRecord[positionCombo.getSelectionIndex()].getPosition()==15){//countries
					String[][] countryList = CountryAndLanguage.getCountryList();
					code = new String[countryList.length];
					desc = new String[countryList.length];
					for (int i = 0; i < countryList.length; i++) {
						code[i] = countryList[i][0];
						desc[i] = countryList[i][0] + " - " + countryList[i][1];
					}
					
					SingleSelectMultiCombo cComposite = new SingleSelectMultiCombo(shell, numberOfLine, code, desc);
					cComposite.setLayoutData(formDataDefaultValue);
					defaultValue = cComposite;
					
				}else if(model.getTemplateRecordType() == 'b' && 
						marc008PositionRecord[positionCombo.getSelectionIndex()].getPosition() == 35){//languages
					// For record type 'b', position 35 uses the same layout with the language
					// list.
					String[][] languageList = CountryAndLanguage.getLanguageList();
					code = new String[languageList.length];
					desc = new String[languageList.length];
					for (int i = 0; i < languageList.length; i++) {
						code[i] = languageList[i][0];
						desc[i] = languageList[i][0] + " - " + languageList[i][1];
					}
					
					SingleSelectMultiCombo cComposite = new SingleSelectMultiCombo(shell, numberOfLine, code, desc);
					cComposite.setLayoutData(formDataDefaultValue);
					defaultValue = cComposite;
					
				}else if(model.getTemplateRecordType() == 'h' && 
						marc008PositionRecord[positionCombo.getSelectionIndex()].getPosition()==8){//free text limited to the position length
					// For record type 'h', position 8 is a bordered free-text field limited to the
					// position's length in characters.
					TextComposite textPosition8Composite = new TextComposite(shell, SWT.BORDER);
					textPosition8Composite.setTextLimit(marc008PositionRecord[positionCombo.getSelectionIndex()].getLength());
					textPosition8Composite.setLayoutData(formDataDefaultValue);
					defaultValue = textPosition8Composite;
					
				}else if(model.getTemplateRecordType() == 'h' &&
						marc008PositionRecord[positionCombo.getSelectionIndex()].getPosition()==22){//language
					
					// For record type 'h', position 22 lists the 'b' LANG field codes. A first
					// entry of three spaces, shown as "### - Blanks", comes before them and is
					// selected by default.
					RecFieldCodeRecord[] recFieldCodes = 
						searchRecField.getRecFieldCodeList('b', "LANG");
					code = new String[recFieldCodes.length + 1];
					desc = new String[recFieldCodes.length + 1];
					code[0] = "   ";
					desc[0] = "### - Blanks";
					for (int i = 0; i < recFieldCodes.length; i++) {
						code[i + 1] = new String(recFieldCodes[i].getCode());
						String tempDesc = recFieldCodes[i].getEngDesc();
						//retrieve language
						if(Config.getLanguage().equalsIgnoreCase("th")){
							tempDesc = recFieldCodes[i].getThaiDesc();
						}
						desc[i + 1] = new String(String.valueOf(recFieldCodes[i].getCode())+" - "+tempDesc);
					}
					
					SingleSelectMultiCombo cComposite = new SingleSelectMultiCombo(shell, numberOfLine, code, desc);
					cComposite.setLayoutData(formDataDefaultValue);
					defaultValue = cComposite;
				} else{//control codes defined for this position, one combo per character
					// Otherwise there is one combo per character of the position, each listing
					// that position's control codes. A length of 3 gives three combos, and their
					// selected codes are joined into a three-character value.
					numberOfLine = marc008PositionRecord[positionCombo.getSelectionIndex()].getLength();

					RecCtlMarcCodeRecord[] recCtl = searchRecMarcSubfield.getRecCtlMarcCodeList(
							marc008PositionRecord[positionCombo.getSelectionIndex()].getRecMarcId());
					code = new String[recCtl.length];
					desc = new String[recCtl.length];
					for (int i = 0; i < recCtl.length; i++) {
						code[i] = new String(recCtl[i].getCode());
						String tempDesc = recCtl[i].getEngDesc();
						//retrieve language
						if(Config.getLanguage().equalsIgnoreCase("th")){
							tempDesc = recCtl[i].getThaiDesc();
						}
						desc[i] = new String(String.valueOf(recCtl[i].getCode())+" - "+tempDesc);
					}
					
					SingleSelectMultiCombo cComposite = new SingleSelectMultiCombo(shell, numberOfLine, code, desc);
					
					
					formDataDefaultValue.top = new FormAttachment(positionLabel, 5, SWT.BOTTOM);
					// The editor grows 29 px for each extra line: length 3 puts its bottom 29+58 =
					// 87 px below the label.
					formDataDefaultValue.bottom = new FormAttachment(positionLabel, 29+29*(numberOfLine-1), SWT.BOTTOM);
					formDataDefaultValue.left = new FormAttachment(defaultValueLabel, 5, SWT.RIGHT);
					formDataDefaultValue.right = new FormAttachment(100, -5);
					
					cComposite.setLayoutData(formDataDefaultValue);
					defaultValue = cComposite;
					
				
				}
				
				// The shell height follows the number of lines: 1 line gives 140 px and 3 lines
				// give 198 px.
				shell.setSize(500, 140+29*(numberOfLine-1));
				break;
			case 'd':
				FormData formDataGroup = new FormData();
				formDataGroup.top = new FormAttachment(positionLabel, 5, SWT.BOTTOM);
				formDataGroup.bottom = new FormAttachment(positionLabel, 29+29*(3-1), SWT.BOTTOM);
				formDataGroup.left = new FormAttachment(0, 5);
				formDataGroup.right = new FormAttachment(100, -5);
				
				// 'd' positions get a bordered free-text editor in the single-row area, with the
				// default 10000-byte limit. The shell size is not changed in this branch.
				TextComposite textComposite = new TextComposite(shell, SWT.BORDER);
				textComposite.setLayoutData(formDataDefaultValue);
				defaultValue = textComposite;
				
			}
		}else{
			// When no position is free, the editor is empty and yields "".
			EmptyComposite emptyComposite = new EmptyComposite(shell);
			emptyComposite.setLayoutData(formDataDefaultValue);
			defaultValue = emptyComposite;
		}
		// The refresh lays out the shell and repaints so the new editor appears at its new size.
		if(defaultValue!= null && !defaultValue.isDisposed()){
			defaultValue.refresh();
		}
		shell.layout();
	}

	/**
	 * Centres the dialog on its parent and keeps dispatching events until the shell is disposed by
	 * Close or by the window frame, so the caller blocks until then.
	 */
	public void open(){
		DialogOperator.placeDialogInCenter(getParent(),shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()){
			if (!display.readAndDispatch()){
				display.sleep();
			}
		}
	}
}
