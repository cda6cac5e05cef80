/*
 * Shows a modal SWT dialog where the user picks a MARC tag, a group, two indicators, a subfield
 * and a default value, then adds that field to the template editor model. The constructor builds
 * the widgets, attaches listeners and fills the data. Data filling runs as a cascade: prepareData
 * calls refreshMARCTag, which selects the first tag and calls refreshGroupNum, which in turn calls
 * refreshIndicator and refreshSubField. Two lists stay index-aligned with their combos:
 * recMarcTagRecordArray with the tag combo, and subFieldArrayList with the subfield combo. Every
 * lookup by selection index depends on that alignment. After each Add the whole cascade runs
 * again, so the choices reflect the updated model.
 */
package com.lm.catalogue.template.editor.dialog;

import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.catalogue.template.messagehandler.TemplateMessageHandler;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.recordmetadata.RecMarcIndRecord;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecMarcInd;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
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

public class AddMarcFieldDialog extends Dialog{
	/**
	 * Metadata lookups for tags, subfields and indicators, fetched once per dialog through their
	 * getInstance accessors.
	 */
	private SearchRecMarcTag searchRecMarcTag = SearchRecMarcTag.getInstance();
	private SearchRecMarcSubfield searchRecMarcSubfield = SearchRecMarcSubfield.getInstance();
	private SearchRecMarcInd searchRecMarcInd = SearchRecMarcInd.getInstance();
	
	private TemplateEditorModel model;
	
	private Shell shell;
	private Button addButton;
	private Button closeButton;
	private Label marcTagRecordLabel;
	private CCombo marcTagRecordCombo;
	private Label groupNumLabel;
	private CCombo groupNumCombo;

	private Label indicator1Label;
	private Label indicator2Label;
	private CCombo indicator1Combo;
	private CCombo indicator2Combo;

	private Label subFieldLabel;
	private CCombo subFieldCombo;
	private Label defaultValueLabel;
	private StyledText defaultValueText;
	/**
	 * Every data tag returned for the template's record type on the last refresh, before any
	 * filtering.
	 */
	private RecMarcTagRecord[] marcTagRecord;
	/**
	 * The tags actually offered, in the same order as the items in marcTagRecordCombo, so item i
	 * of the combo is element i here.
	 */
	private ArrayList recMarcTagRecordArray = new ArrayList();
	/**
	 * Scratch array of subfield codes for one tag. It is overwritten by refreshMARCTag for each
	 * non-repeatable tag and again by refreshSubField for the selected tag.
	 */
	private char[] subFieldAllList;
	/**
	 * Character codes of the offered subfields, in the same order as the items in subFieldCombo.
	 * The Add handler reads it by the combo's selection index.
	 */
	private ArrayList subFieldArrayList = new ArrayList();

	/**
	 * The order matters. Widgets must exist before listeners attach to them, and prepareData comes
	 * last because it reads combo selections. The shell stays hidden until open() is called.
	 */
	public AddMarcFieldDialog(Shell parent, TemplateEditorModel model) {
		super(parent);
		this.model=model;
		createContents();
		addController();
		prepareData();
	}
	
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());		
		shell.setLayout(new FormLayout());
		shell.setSize(500, 300);
		shell.setText(
				TemplateMessageHandler.editor().getMessage(402)
		);
		
		marcTagRecordLabel = new Label(shell, SWT.NONE);
		FormData formDataMARCFieldLabel = new FormData();
		formDataMARCFieldLabel.top = new FormAttachment(0, 36);
		formDataMARCFieldLabel.bottom = new FormAttachment(0, 58);
		formDataMARCFieldLabel.left = new FormAttachment(0, 5);
		formDataMARCFieldLabel.right = new FormAttachment(0, 120);
		marcTagRecordLabel.setFont(Config.getTheme().getFontText());	
		marcTagRecordLabel.setLayoutData(formDataMARCFieldLabel);
		marcTagRecordLabel.setBackground(Config.getTheme().getBgBase());
		marcTagRecordLabel.setText(
				TemplateMessageHandler.editor().getMessage(309)
		);

		
		marcTagRecordCombo = new CCombo(shell, SWT.READ_ONLY | SWT.BORDER);
		FormData formDataMARCFieldCombo = new FormData();
		formDataMARCFieldCombo.top = new FormAttachment(0, 34);
		formDataMARCFieldCombo.bottom = new FormAttachment(0, 58);
		formDataMARCFieldCombo.left = new FormAttachment(marcTagRecordLabel, 5, SWT.RIGHT);
		formDataMARCFieldCombo.right = new FormAttachment(100, -5);
		marcTagRecordCombo.setLayoutData(formDataMARCFieldCombo);
		marcTagRecordCombo.setForeground(Config.getTheme().getColorTextNorm());
		marcTagRecordCombo.setBackground(Config.getTheme().getBgText());
		marcTagRecordCombo.setFont(Config.getTheme().getFontText());
		marcTagRecordCombo.setVisibleItemCount(20);
		
		groupNumLabel = new Label(shell, SWT.NULL);
		FormData formDataGroupNumLabel = new FormData();
		// Each row below the first attaches to the label of the row above it. It starts 5 px below
		// that label and is 24 px tall (offsets 5 to 29), so inserting a row means re-pointing the
		// next row's attachments.
		formDataGroupNumLabel.top = new FormAttachment(marcTagRecordLabel, 5, SWT.BOTTOM);
		formDataGroupNumLabel.bottom = new FormAttachment(marcTagRecordLabel, 29, SWT.BOTTOM);
		formDataGroupNumLabel.left = new FormAttachment(0, 5);
		formDataGroupNumLabel.right = new FormAttachment(0, 120);
		groupNumLabel.setFont(Config.getTheme().getFontText());	
		groupNumLabel.setLayoutData(formDataGroupNumLabel);
		groupNumLabel.setBackground(Config.getTheme().getBgBase());
		groupNumLabel.setText(
				TemplateMessageHandler.editor().getMessage(310)
		);
		
		groupNumCombo = new CCombo(shell, SWT.READ_ONLY | SWT.BORDER);
		FormData formDataGroupNumCombo = new FormData();
		formDataGroupNumCombo.top = new FormAttachment(marcTagRecordLabel, 5, SWT.BOTTOM);
		formDataGroupNumCombo.bottom = new FormAttachment(marcTagRecordLabel, 29, SWT.BOTTOM);
		formDataGroupNumCombo.left = new FormAttachment(groupNumLabel, 5, SWT.RIGHT);
		formDataGroupNumCombo.right = new FormAttachment(100, -5);
		groupNumCombo.setLayoutData(formDataGroupNumCombo);
		groupNumCombo.setForeground(Config.getTheme().getColorTextNorm());
		groupNumCombo.setBackground(Config.getTheme().getBgText());
		groupNumCombo.setFont(Config.getTheme().getFontText());
		groupNumCombo.setVisibleItemCount(20);
		
		indicator1Label = new Label(shell, SWT.NULL);
		FormData formDataIndicator1Label = new FormData();
		formDataIndicator1Label.top = new FormAttachment(groupNumLabel, 5, SWT.BOTTOM);
		formDataIndicator1Label.bottom = new FormAttachment(groupNumLabel, 29, SWT.BOTTOM);
		formDataIndicator1Label.left = new FormAttachment(0, 5);
		formDataIndicator1Label.right = new FormAttachment(0, 120);
		indicator1Label.setFont(Config.getTheme().getFontText());	
		indicator1Label.setLayoutData(formDataIndicator1Label);
		indicator1Label.setBackground(Config.getTheme().getBgBase());
		indicator1Label.setText(
				TemplateMessageHandler.editor().getMessage(312)
		);
		
		indicator1Combo = new CCombo(shell, SWT.READ_ONLY | SWT.BORDER);
		FormData formDataIndicator1Combo = new FormData();
		formDataIndicator1Combo.top = new FormAttachment(groupNumLabel, 5, SWT.BOTTOM);
		formDataIndicator1Combo.bottom = new FormAttachment(groupNumLabel, 29, SWT.BOTTOM);
		formDataIndicator1Combo.left = new FormAttachment(indicator1Label, 5, SWT.RIGHT);
		formDataIndicator1Combo.right = new FormAttachment(100, -5);
		indicator1Combo.setLayoutData(formDataIndicator1Combo);
		indicator1Combo.setForeground(Config.getTheme().getColorTextNorm());
		indicator1Combo.setBackground(Config.getTheme().getBgText());
		indicator1Combo.setFont(Config.getTheme().getFontText());
		indicator1Combo.setVisibleItemCount(20);
		// Both indicator combos start disabled. refreshMARCTag enables them only when at least one
		// tag is offered, and refreshIndicator locks them again for an existing group.
		indicator1Combo.setEnabled(false);
				
		indicator2Label = new Label(shell, SWT.NULL);
		FormData formDataIndicator2Label = new FormData();
		formDataIndicator2Label.top = new FormAttachment(indicator1Label, 5, SWT.BOTTOM);
		formDataIndicator2Label.bottom = new FormAttachment(indicator1Label, 29, SWT.BOTTOM);
		formDataIndicator2Label.left = new FormAttachment(0, 5);
		formDataIndicator2Label.right = new FormAttachment(0, 120);
		indicator2Label.setFont(Config.getTheme().getFontText());	
		indicator2Label.setLayoutData(formDataIndicator2Label);
		indicator2Label.setBackground(Config.getTheme().getBgBase());
		indicator2Label.setText(
				TemplateMessageHandler.editor().getMessage(313)
		);
		
		indicator2Combo = new CCombo(shell, SWT.READ_ONLY | SWT.BORDER);
		FormData formDataIndicator2Combo = new FormData();
		formDataIndicator2Combo.top = new FormAttachment(indicator1Label, 5, SWT.BOTTOM);
		formDataIndicator2Combo.bottom = new FormAttachment(indicator1Label, 29, SWT.BOTTOM);
		formDataIndicator2Combo.left = new FormAttachment(indicator2Label, 5, SWT.RIGHT);
		formDataIndicator2Combo.right = new FormAttachment(100, -5);
		indicator2Combo.setLayoutData(formDataIndicator2Combo);
		indicator2Combo.setForeground(Config.getTheme().getColorTextNorm());
		indicator2Combo.setBackground(Config.getTheme().getBgText());
		indicator2Combo.setFont(Config.getTheme().getFontText());
		indicator2Combo.setVisibleItemCount(20);
		indicator2Combo.setEnabled(false);
		
		subFieldLabel = new Label(shell, SWT.NULL);
		FormData formDataSubFieldLabel = new FormData();
		formDataSubFieldLabel.top = new FormAttachment(indicator2Label, 5, SWT.BOTTOM);
		formDataSubFieldLabel.bottom = new FormAttachment(indicator2Label, 29, SWT.BOTTOM);
		formDataSubFieldLabel.left = new FormAttachment(0, 5);
		formDataSubFieldLabel.right = new FormAttachment(0, 120);
		subFieldLabel.setLayoutData(formDataSubFieldLabel);
		subFieldLabel.setFont(Config.getTheme().getFontText());	
		subFieldLabel.setBackground(Config.getTheme().getBgBase());
		subFieldLabel.setText(
				TemplateMessageHandler.editor().getMessage(311)
		);
		

		subFieldCombo = new CCombo(shell, SWT.READ_ONLY | SWT.LEFT | SWT.BORDER);
		FormData formDataSubFieldCombo = new FormData();
		formDataSubFieldCombo.top = new FormAttachment(indicator2Label, 5, SWT.BOTTOM);
		formDataSubFieldCombo.bottom = new FormAttachment(indicator2Label, 29, SWT.BOTTOM);
		formDataSubFieldCombo.left = new FormAttachment(subFieldLabel, 5, SWT.RIGHT);
		formDataSubFieldCombo.right = new FormAttachment(100, -5);
		subFieldCombo.setLayoutData(formDataSubFieldCombo);
		subFieldCombo.setForeground(Config.getTheme().getColorTextNorm());
		subFieldCombo.setBackground(Config.getTheme().getBgText());
		subFieldCombo.setFont(Config.getTheme().getFontText());
		subFieldCombo.setVisibleItemCount(20);
				
		// The subfield combo and the default value field stay disabled until refreshSubField finds
		// at least one free subfield.
		subFieldCombo.setEnabled(false);
		defaultValueLabel = new Label(shell, SWT.NULL);
		FormData formDataDefaultValueLabel = new FormData();
		formDataDefaultValueLabel.top = new FormAttachment(subFieldLabel, 5, SWT.BOTTOM);
		formDataDefaultValueLabel.bottom = new FormAttachment(subFieldLabel, 29, SWT.BOTTOM);
		formDataDefaultValueLabel.left = new FormAttachment(0, 5);
		formDataDefaultValueLabel.right = new FormAttachment(0, 120);
		defaultValueLabel.setLayoutData(formDataDefaultValueLabel);
		defaultValueLabel.setFont(Config.getTheme().getFontText());	
		defaultValueLabel.setBackground(Config.getTheme().getBgBase());
		defaultValueLabel.setText(
				TemplateMessageHandler.editor().getMessage(307)
		);
		
		defaultValueText = new StyledText(shell, SWT.BORDER);
		FormData formDatastyledText = new FormData();
		formDatastyledText.top = new FormAttachment(subFieldLabel, 5, SWT.BOTTOM);
		formDatastyledText.bottom = new FormAttachment(subFieldLabel, 29, SWT.BOTTOM);
		formDatastyledText.left = new FormAttachment(defaultValueLabel, 5, SWT.RIGHT);
		formDatastyledText.right = new FormAttachment(100, -5);
		defaultValueText.setLayoutData(formDatastyledText);
		defaultValueText.setFont(Config.getTheme().getFontText());
		defaultValueText.setEnabled(false);
		
		addButton = new Button(shell, SWT.FLAT);
		addButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		{
			addButton.setBackground(Config.getTheme().getBgBase());
			addButton.setFont(Config.getTheme().getFontBold());
		}
		FormData formDataAddButton = new FormData();
		// Both buttons sit on the top row, right-aligned. Add spans from 205 to 105 px from the
		// right edge, and Close spans from 100 to 5 px from the right edge.
		formDataAddButton.top = new FormAttachment(0, 5);
		formDataAddButton.bottom = new FormAttachment(0, 29);
		formDataAddButton.right = new FormAttachment(100, -105);
		formDataAddButton.left = new FormAttachment(100, -205);
		addButton.setLayoutData(formDataAddButton);
		// The ampersand makes the next letter the keyboard mnemonic.
		addButton.setText("&Add");
		closeButton = new Button(shell, SWT.FLAT);
		{
			closeButton.setBackground(Config.getTheme().getBgBase());
			closeButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
			closeButton.setFont(Config.getTheme().getFontBold());
		}
		FormData formDataCloseButton = new FormData();
		formDataCloseButton.top = new FormAttachment(0, 5);
		formDataCloseButton.bottom = new FormAttachment(0, 29);
		formDataCloseButton.right = new FormAttachment(100, -5);
		formDataCloseButton.left = new FormAttachment(100, -100);
		closeButton.setLayoutData(formDataCloseButton);
		closeButton.setText("&Close");
	}

	private void addController() {
		// Changing the tag rebuilds the group list, and through it the indicators and subfields.
		marcTagRecordCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshGroupNum();
			}
		});
		// Changing the group keeps the tag and group list as they are, and only recomputes which
		// indicators and subfields fit the chosen group.
		groupNumCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshIndicator();
				refreshSubField();
			}
		});
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The record type, tag and subfield code form the candidate key used to look up
				// the record MARC id passed to the model.
				char keyRecordType = model.getTemplateRecordType();
				String keyTag = ((RecMarcTagRecord) recMarcTagRecordArray.get(marcTagRecordCombo.getSelectionIndex())).getTag();
				// The Character stored by refreshSubField is unboxed here. The index is valid
				// because Add is enabled only when the subfield combo has items, and
				// refreshSubField selects item 0 in that case.
				char keySubField = ((Character) subFieldArrayList.get(subFieldCombo.getSelectionIndex()));
				
				char valueIndicator1;
				char valueIndicator2;
				// The combos show a blank indicator as "#", as refreshIndicator builds them, so
				// "#" is turned back into a space before storing.
				if ( indicator1Combo.getText().equals("#")==true ) {
					valueIndicator1 = ' ';
				} else {
					valueIndicator1 = indicator1Combo.getText().charAt(0);					
				}
				if ( indicator2Combo.getText().equals("#")==true ) {
					valueIndicator2 = ' ';
				} else {
					valueIndicator2 = indicator2Combo.getText().charAt(0);
				}
				// Index 0 is always the "New Group" entry that refreshGroupNum adds first. Every
				// other item is a group number written with String.valueOf, so parseInt can read
				// it back.
				if ( groupNumCombo.getSelectionIndex() == 0 ) {
					//add new group
					model.addMarcField(
							searchRecMarcSubfield.getRecMarcIdFromCandidateKey(
									keyRecordType,
									keyTag,
								    keySubField										
							),
							valueIndicator1,
							valueIndicator2,
							defaultValueText.getText(),
							false
					);					
				} else {
					//add to selected group
					int valueGroup = Integer.parseInt(groupNumCombo.getText());
					// This overload takes the explicit group number so the field joins the
					// existing group instead of starting a new one.
					model.addMarcField(
							searchRecMarcSubfield.getRecMarcIdFromCandidateKey(
									keyRecordType,
									keyTag,
									keySubField											
							),
							valueIndicator1,
							valueIndicator2,
							valueGroup,
							defaultValueText.getText(),
							false
					);					
				}
				// Rebuilding from the top drops non-repeatable tags whose subfields are now all
				// used, and removes the subfield just added from its group. It also resets the
				// selection to the first offered tag.
				prepareData();
			}
		});

		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing disposes the shell, which ends the event loop in open().
				shell.close();
			}
		});
	}

    private void prepareData() {
    	refreshMARCTag();
    }

    private void refreshMARCTag() {
    	// A repeatable tag is always offered. A non-repeatable tag is offered only while it still
    	// has an unused subfield. For each of its subfield codes, remainSubfield drops by one for
    	// every model field with that tag and subfield. Example: a tag with subfields a and b, and
    	// one model field using a, gives 2 - 1 = 1, so the tag is offered. Once a and b are both
    	// used the count is 0 and the tag is left out. A count pushed below zero by repeated
    	// entries is also left out.
    	marcTagRecord = searchRecMarcTag.getRecMarcTagRecordsForDataTag(model.getTemplateRecordType());
    	recMarcTagRecordArray.clear();
    	for(int i=0;i<marcTagRecord.length;i++) {
    		//check if it's repeatable marc_field or not
    		//if not, check if there's sub_field to select
    		if ( marcTagRecord[i].getRepeatable()=='n' ) {
	        	subFieldAllList = searchRecMarcTag.getSubfieldList(
	        			model.getTemplateRecordType(),
	        			marcTagRecord[i].getTag()
	        	);

	        	int remainSubfield = subFieldAllList.length;
				for(int subfieldIndex=0;subfieldIndex<subFieldAllList.length;subfieldIndex++) {
					for(int j=0;j<model.sizeOfMarcField();j++) {
						if ( 
								marcTagRecord[i].getTag().equals(model.getMarcField(j).getTag()) &&
								subFieldAllList[subfieldIndex]==searchRecMarcSubfield.getSubfield(model.getMarcField(j).getRecordMarcId())									
						) {
							//count down sub fields already in use
							remainSubfield--;
						}
					}
				}
	    		if ( remainSubfield > 0 ) {
	    			recMarcTagRecordArray.add(marcTagRecord[i]);
	    		}
	    	} else {
	    		recMarcTagRecordArray.add(marcTagRecord[i]);
	    	}	    	
    	}
    	
    	marcTagRecordCombo.removeAll();
    	for(int i=0;i<recMarcTagRecordArray.size();i++) {
        	String desc = ((RecMarcTagRecord)recMarcTagRecordArray.get(i)).getEngDesc();
        	// When the configured language is "th" (any case) the Thai description is shown;
        	// otherwise the English one.
        	if ( Config.getLanguage().equalsIgnoreCase("th")==true ) {
        		desc = ((RecMarcTagRecord)recMarcTagRecordArray.get(i)).getThaiDesc();
        	}
			marcTagRecordCombo.add(
					((RecMarcTagRecord) recMarcTagRecordArray.get(i)).getTag() + " - " + 
					desc
			);
    	}
    	
    	// Selecting item 0 keeps the combo and recMarcTagRecordArray in step before the cascade.
    	// With no tags the cascade is skipped, because refreshGroupNum would read the list at
    	// selection index -1.
    	if ( recMarcTagRecordArray.size() > 0) {
    		marcTagRecordCombo.select(0);
    		marcTagRecordCombo.setEnabled(true);
    		addButton.setEnabled(true);
    		groupNumCombo.setEnabled(true);
        	indicator1Combo.setEnabled(true);
        	indicator2Combo.setEnabled(true);
    		refreshGroupNum();
    	} else {
    		marcTagRecordCombo.setEnabled(false);
    		addButton.setEnabled(false);
    		groupNumCombo.setEnabled(false);
        	indicator1Combo.setEnabled(false);
        	indicator2Combo.setEnabled(false);
    	}
    }
    
    /**
     * Lists "New Group" followed by each distinct group number used by model fields with the
     * selected tag, in model order. The map serves as a seen-set keyed by the group's string form.
     * Example: fields of this tag in groups 1, 1, 2 give the items New Group, 1, 2.
     */
    private void refreshGroupNum() {
    	groupNumCombo.removeAll();
    	groupNumCombo.add("New Group");
    	String keyTag = ((RecMarcTagRecord) recMarcTagRecordArray.get(marcTagRecordCombo.getSelectionIndex())).getTag();
    	Map group = new HashMap();
    	for(int i=0;i<model.sizeOfMarcField();i++) {
    		if ( 
    			model.getMarcField(i).getTag().equals(keyTag) && 
    			group.get(String.valueOf(model.getMarcField(i).getGroup()))==null ) {
    			groupNumCombo.add(String.valueOf(model.getMarcField(i).getGroup()));
    			group.put(String.valueOf(model.getMarcField(i).getGroup()), String.valueOf(model.getMarcField(i).getGroup()));
    		}
    	}
    	// For a non-repeatable tag that already has a group, the first existing group is forced
    	// and the combo is locked. Further subfields then join that occurrence rather than
    	// starting a second one. For a repeatable tag, or when no group exists, "New Group" is
    	// selected and the user may change it.
    	if ( ((RecMarcTagRecord) recMarcTagRecordArray.get(marcTagRecordCombo.getSelectionIndex())).getRepeatable()=='n' &&
    			groupNumCombo.getItemCount() > 1) {	// in case there are 2 fields in group list, one is New Group, and other is defined group
    		groupNumCombo.select(1);
    		groupNumCombo.setEnabled(false);
    	} else {
    		groupNumCombo.select(0);
    		groupNumCombo.setEnabled(true);
    	}

    	// Both refreshes read the group combo's selection, so they must run after it is set above.
    	refreshIndicator();
    	refreshSubField();
    }
    
    /**
     * For a new group, the combos offer every allowed value from the metadata for indicator
     * positions '1' and '2', with blank shown as "#", and the first value is preselected. For an
     * existing group, each combo holds only that group's current indicator and is locked, so all
     * fields in a group share the same indicators.
     */
    private void refreshIndicator() {
    	indicator1Combo.removeAll();
    	indicator2Combo.removeAll();
    	String keyTag = ((RecMarcTagRecord) recMarcTagRecordArray.get(marcTagRecordCombo.getSelectionIndex())).getTag();
    	if ( groupNumCombo.getSelectionIndex() == 0 ) {
        	//new group: all indicators are changeable   	
	    	RecMarcIndRecord[] recMarcInds1 = searchRecMarcInd.getRecMarcIndRecords(
	    			model.getTemplateRecordType(),
	    			keyTag,
	    			'1'
	    	);
	    	RecMarcIndRecord[] recMarcInds2 = searchRecMarcInd.getRecMarcIndRecords(
	    			model.getTemplateRecordType(),
	    			keyTag,
	    			'2'
	    	);
	    	for(int i=0;i<recMarcInds1.length;i++) {
	    		if (recMarcInds1[i].getValue()==' ') {
	    			indicator1Combo.add("#");
	    		} else {
	    			indicator1Combo.add(recMarcInds1[i].getValue()+"");
	    		}
	    	}
	    	for(int i=0;i<recMarcInds2.length;i++) {
	    		if (recMarcInds2[i].getValue()==' ') {
	    			indicator2Combo.add("#");
	    		} else {
	    			indicator2Combo.add(recMarcInds2[i].getValue()+"");
	    		}
	    	}
	    	indicator1Combo.select(0);
	    	indicator2Combo.select(0);
	    	indicator1Combo.setEnabled(true);
	    	indicator2Combo.setEnabled(true);
    	} else {
        	//existing group: indicators are fixed by the selected group
	    	char valueIndicator1 = model.getMarcFieldIndicator1(keyTag, Integer.parseInt(groupNumCombo.getText()));
	    	char valueIndicator2 = model.getMarcFieldIndicator2(keyTag, Integer.parseInt(groupNumCombo.getText()));
	    	if (valueIndicator1==' ') {
				indicator1Combo.add("#");
	    	} else {
				indicator1Combo.add(String.valueOf(valueIndicator1));	    		
	    	}
	    	if (valueIndicator2==' ') {
				indicator2Combo.add("#");
	    	} else {
				indicator2Combo.add(String.valueOf(valueIndicator2));	    		
	    	}
	    	indicator1Combo.select(0);
	    	indicator2Combo.select(0);
	    	indicator1Combo.setEnabled(false);
	    	indicator2Combo.setEnabled(false);
    	}
    }
    
    /**
     * Clears the default value, then lists the selected tag's subfields. For an existing group it
     * leaves out subfields the group already has; for a new group it offers all of them. Example:
     * subfields a, b, c with b already in group 2 gives the items a and c, and subFieldArrayList
     * holds a and c in that order.
     */
    private void refreshSubField() {
    	defaultValueText.setText("");
    	String keyTag = ((RecMarcTagRecord) recMarcTagRecordArray.get(marcTagRecordCombo.getSelectionIndex())).getTag();
    	subFieldAllList = searchRecMarcTag.getSubfieldList(
    			model.getTemplateRecordType(),
    			keyTag
    	);
    	
    	subFieldCombo.removeAll();
    	subFieldArrayList.clear();
    	for(int i=0;i<subFieldAllList.length;i++) {
    		boolean found = false;
    		if ( groupNumCombo.getSelectionIndex() != 0 ) {
    			//check if there are sub_field in MarcField or not
		    	for(int j=0;j<model.sizeOfMarcField();j++) {
		    		if (
		    				model.getMarcField(j).getTag().equals(keyTag) &&
		    				model.getMarcField(j).getGroup()==Integer.parseInt(groupNumCombo.getText()) &&
		    				subFieldAllList[i]==searchRecMarcSubfield.getSubfield(model.getMarcField(j).getRecordMarcId())		    				
		    		) {
		    			found = true;
		    			break;
		    		}
		    	}
    		}
    		if (found==false) {
	    		// This add must stay paired with the combo add below, or the Add handler would
	    		// read the wrong code.
	    		subFieldArrayList.add(new Character(subFieldAllList[i]));
	        	String desc = searchRecMarcSubfield.getEngDesc(model.getTemplateRecordType(), keyTag, subFieldAllList[i]);
	        	if ( Config.getLanguage().equalsIgnoreCase("th")==true ) {
	        		desc = searchRecMarcSubfield.getThaiDesc(model.getTemplateRecordType(), keyTag, subFieldAllList[i]);
	        	}
    			subFieldCombo.add(subFieldAllList[i] + " - " + desc);
    		}
    		subFieldCombo.update();
    	}
    	// This is the final say on the Add button. It overrides the enable done in refreshMARCTag,
    	// so Add stays disabled whenever no subfield is left to choose.
    	if (subFieldCombo.getItemCount()>0) {
    		subFieldCombo.setEnabled(true);
    		subFieldCombo.select(0);
    		defaultValueText.setEnabled(true);
    		addButton.setEnabled(true);
    	} else {
    		subFieldCombo.setEnabled(false);
    		defaultValueText.setEnabled(false);
    		addButton.setEnabled(false);
    	}
    }
    
	/**
	 * Centers the shell over its parent, shows it, and runs a nested event loop. The caller is
	 * blocked until the shell is disposed, either by Close or by the window trim.
	 */
	public void open() {
		DialogOperator.placeDialogInCenter(getParent(), shell);
		
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

}
