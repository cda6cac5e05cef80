/*
 * Shows a modal SWT dialog for adding control fields to the template held by a
 * TemplateEditorModel. The constructor builds the widgets, then attaches listeners, then fills the
 * tag combo, because filling the combo touches the buttons, labels and shell. prepareData rebuilds
 * marcCFTagRecord and the combo items together, so a combo index always selects the same position
 * in the array. Each Add calls prepareData again, so a non-repeatable tag that was just added
 * drops out of the list, and open blocks its caller until the shell is disposed.
 */
package com.lm.catalogue.template.editor.dialog;

import com.lm.catalogue.template.common.subcomposite.DefaultValueComposite;
import com.lm.catalogue.template.common.subcomposite.impl.EmptyComposite;
import com.lm.catalogue.template.common.subcomposite.impl.TextComposite;
import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.catalogue.template.messagehandler.TemplateMessageHandler;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;
import com.lm.common.recordmetadata.SearchRecMarcTag;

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

public class AddControlFieldDialog extends Dialog {

	/**
	 * Shared lookup of MARC tag metadata, used in prepareData to list the control tags for the
	 * template's record type.
	 */
	private SearchRecMarcTag searchRecMarcTag = SearchRecMarcTag.getInstance();
	
	/**
	 * Shared lookup used on Add to turn the selected tag and a blank subfield code into the id
	 * passed to the model.
	 */
	private SearchRecMarcSubfield searchRecMarcSubfield = SearchRecMarcSubfield.getInstance();
	
	private TemplateEditorModel model;
	
	private Shell shell;
	
	private Button addButton;
	private Button closeButton;
	
	private Label positionLabel;
	private CCombo positionCombo;

	private Label defaultValueLabel;
	/**
	 * Swapped for a new composite on each refresh; the Add handler reads the value typed into
	 * whichever composite is current.
	 */
	private DefaultValueComposite defaultValue;
	
	/**
	 * Index-aligned with positionCombo's items: entry i is the tag shown as item i, and it is
	 * empty when no tag can be added.
	 */
	private RecMarcTagRecord[] marcCFTagRecord;
	
	public AddControlFieldDialog(Shell parent, TemplateEditorModel model) {
		super(parent);
		this.model = model;
		
		createContents();
		addController();
		prepareData();
	}
	
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		
		shell.setLayout(new FormLayout());
		shell.setSize(500, 200);
		shell.setText(TemplateMessageHandler.editor().getMessage(401));
		
		positionLabel = new Label(shell, SWT.NONE);
        FormData formDataPositionLabel = new FormData();
        // The position row starts 31 pixels down, leaving the top strip for the Add and Close
        // buttons placed further below.
        formDataPositionLabel.top = new FormAttachment(0, 31 + 5);
        formDataPositionLabel.bottom = new FormAttachment(0, 58);
        formDataPositionLabel.left = new FormAttachment(0, 5);
        formDataPositionLabel.right = new FormAttachment(0, 120);
        positionLabel.setLayoutData(formDataPositionLabel);
        positionLabel.setFont(Config.getTheme().getFontText());
        positionLabel.setBackground(Config.getTheme().getBgBase());
        positionLabel.setText(TemplateMessageHandler.editor().getMessage(306));
        
        positionCombo = new CCombo(shell, SWT.READ_ONLY | SWT.BORDER);
        final FormData formDataPositionCombo = new FormData();
        formDataPositionCombo.top = new FormAttachment(0, 31 + 3);
        formDataPositionCombo.bottom = new FormAttachment(0, 58);
        // The combo starts 5 pixels right of the label and stretches to 5 pixels from the dialog's
        // right edge.
        formDataPositionCombo.left = new FormAttachment(positionLabel, 5, SWT.RIGHT);
        formDataPositionCombo.right = new FormAttachment(100, -5);
        positionCombo.setLayoutData(formDataPositionCombo);
        positionCombo.setForeground(Config.getTheme().getColorTextNorm());
        positionCombo.setBackground(Config.getTheme().getBgText());
        positionCombo.setFont(Config.getTheme().getFontText());
        positionCombo.select(0);
        positionCombo.setVisibleItemCount(20);
        
        defaultValueLabel = new Label(shell, SWT.NONE);
        final FormData formDataDefaultValueLabel = new FormData();
        formDataDefaultValueLabel.top = new FormAttachment(positionLabel, 7, SWT.BOTTOM);
        formDataDefaultValueLabel.bottom = new FormAttachment(positionLabel, 24, SWT.BOTTOM);
        formDataDefaultValueLabel.left = new FormAttachment(0, 5);
        formDataDefaultValueLabel.right = new FormAttachment(0, 120);
        defaultValueLabel.setLayoutData(formDataDefaultValueLabel);
        defaultValueLabel.setFont(Config.getTheme().getFontText());
        defaultValueLabel.setBackground(Config.getTheme().getBgBase());
        defaultValueLabel.setText(TemplateMessageHandler.editor().getMessage(307));
        
        addButton = new Button(shell, SWT.FLAT);
        addButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));        
        addButton.setBackground(Config.getTheme().getBgBase());
        addButton.setFont(Config.getTheme().getFontBold());
        
        final FormData formDataAddButton = new FormData();
        formDataAddButton.top = new FormAttachment(0, 5);
        formDataAddButton.bottom = new FormAttachment(0, 24 + 5);
        // Anchored to the right edge: Add covers 205 to 105 pixels from the right, and Close
        // covers 100 to 5, so their widths stay fixed when the dialog is resized.
        formDataAddButton.right = new FormAttachment(100, -105);
        formDataAddButton.left = new FormAttachment(100, -205);
        addButton.setLayoutData(formDataAddButton);
        addButton.setText("&Add");
        
        closeButton = new Button(shell, SWT.FLAT);
        closeButton.setBackground(Config.getTheme().getBgBase());
        closeButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        closeButton.setFont(Config.getTheme().getFontBold());
        final FormData formDataCloseButton = new FormData();
        formDataCloseButton.top = new FormAttachment(0, 5);
        formDataCloseButton.bottom = new FormAttachment(0, 24 + 5);
        formDataCloseButton.right = new FormAttachment(100, -5);
        formDataCloseButton.left = new FormAttachment(100, -100);
        closeButton.setLayoutData(formDataCloseButton);
        closeButton.setText("&Close");
		
	}
	
	private void addController() {
		positionCombo.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only rebuilds the value field, so any text already typed is lost when another
				// tag is picked.
				refreshDefaultValueDataType();
			}
		});
		
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// getSelectionIndex indexes marcCFTagRecord directly, which works because Add is
				// enabled only when prepareData found at least one tag and selected item 0.
				model.addControlField(
						searchRecMarcSubfield.getRecMarcIdFromCandidateKey(model.getTemplateRecordType(),
								marcCFTagRecord[positionCombo.getSelectionIndex()].getTag(), ' '),
						defaultValue.getDefaultValue(),
						false);
				// Rebuilding the list removes a non-repeatable tag now in the model and resets the
				// selection and the value field.
				prepareData();
			}
		});
		
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Closing disposes the shell, which ends the event loop in open.
				shell.close();
			}
		});
	}
	
	/**
	 * Rebuilds the addable tag list from the metadata and the model's current control fields, then
	 * resets the combo, the Add button and the value field to match.
	 */
	private void prepareData() {
		marcCFTagRecord = searchRecMarcTag.getRecMarcTagRecordsForControlTag(model.getTemplateRecordType());
		
		ArrayList<RecMarcTagRecord> tagOnlyThisSection = new ArrayList<RecMarcTagRecord>();
		for(int i = 0 ; i < marcCFTagRecord.length ; i++) {
			// Keeps tags whose numeric value is at most 7: "001" parses to 1 and stays, "008"
			// parses to 8 and is dropped; a non-numeric tag would throw NumberFormatException
			// here.
			if(Integer.parseInt(marcCFTagRecord[i].getTag()) <= 7) {
				tagOnlyThisSection.add(marcCFTagRecord[i]);
			}
		}
		marcCFTagRecord = tagOnlyThisSection.toArray(new RecMarcTagRecord[tagOnlyThisSection.size()]);
		
		ArrayList<RecMarcTagRecord> tagUseable = new ArrayList<RecMarcTagRecord>();
		for(int i = 0 ; i < marcCFTagRecord.length ; i++) {
			boolean useable = true;
			for(int j = 0 ; j < model.sizeOfControlField() ; j++) {
				// Only tags flagged 'n' as not repeatable are skipped when the model already has
				// them; any other flag keeps the tag however many times it is present.
				if(marcCFTagRecord[i].getRepeatable() == 'n' && marcCFTagRecord[i].getTag().equals(model.getControlField(j).getTag())) {
					useable = false;
					break;
				}
			}
			if(useable) {
				tagUseable.add(marcCFTagRecord[i]);
			}
		}
		marcCFTagRecord = tagUseable.toArray(new RecMarcTagRecord[tagUseable.size()]);
		
		positionCombo.removeAll();
		if(marcCFTagRecord.length > 0) {
			for(int i = 0 ; i < marcCFTagRecord.length ; i++) {
				String desc = marcCFTagRecord[i].getEngDesc();
				// The Thai description is shown only when the configured language is "th",
				// compared ignoring case; any other language gets the English one.
				if(Config.getLanguage().equalsIgnoreCase("th")) {
					desc = marcCFTagRecord[i].getThaiDesc();
				}
				positionCombo.add(marcCFTagRecord[i].getTag() + " - " + desc);
			}
			positionCombo.select(0);
			positionCombo.setEnabled(true);
			addButton.setEnabled(true);
		}
		else {
			positionCombo.setEnabled(false);
			addButton.setEnabled(false);
		}
		
		refreshDefaultValueDataType();
	}
	
	/**
	 * Replaces the value widget with a fresh one: a text field when tags are available, otherwise
	 * an empty placeholder. Both use the same layout data, placed under the position label and to
	 * the right of the value label.
	 */
	private void refreshDefaultValueDataType() {
		FormData formDataDefaultValue = new FormData();
		formDataDefaultValue.top = new FormAttachment(positionLabel, 5, SWT.BOTTOM);
		formDataDefaultValue.bottom = new FormAttachment(positionLabel, 29, SWT.BOTTOM);
		formDataDefaultValue.left = new FormAttachment(defaultValueLabel, 5, SWT.RIGHT);
		formDataDefaultValue.right = new FormAttachment(100, -5);
		
		// The previous composite is disposed first so the old and new widgets never sit in the
		// same slot.
		if(defaultValue != null && !defaultValue.isDisposed()) {
			defaultValue.dispose();
		}
		
		if(marcCFTagRecord.length > 0) {
			TextComposite textComposite = new TextComposite(shell, SWT.BORDER);
			textComposite.setLayoutData(formDataDefaultValue);
			defaultValue = textComposite;
		}
		else {
			EmptyComposite emptyComposite = new EmptyComposite(shell);
			emptyComposite.setLayoutData(formDataDefaultValue);
			defaultValue = emptyComposite;
		}
		
		if(defaultValue != null && !defaultValue.isDisposed())
			defaultValue.refresh();
		// Without a new layout pass, the composite created here would not be sized or shown.
		shell.layout();
	}
	
	public void open() {
		// Centred over the parent before it is shown, so it does not first appear in the wrong
		// place.
		DialogOperator.placeDialogInCenter(getParent(), shell);
		
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		// Runs its own event loop, so open returns only after the shell is disposed, for example
		// by Close.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
}
