/*
 * Builds one wizard page for editing a global-update command and copies values between its fields
 * and that command. The constructor lays out four groups of FilterText fields on an inner
 * composite: tag insert, find and replace rows, a tag 008 row, and fixed and variable field rows.
 * addListener chains each group so that editing a leading field empties the fields after it,
 * reloads their allowed values from record-metadata searches keyed by recordType, and enables them
 * only when the leading value is correct. initValue fills the group for the command's action and
 * lists its fields for lock and unlock, initEnable then sets enabled states, and updateValue
 * writes the group back.
 */
package com.lm.catalogue.globalupdate.wizard.ui;

import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.view.FilterText;
import com.lm.common.recordmetadata.RecCtlMarcCodeRecord;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.RecMarcIndRecord;
import com.lm.common.recordmetadata.RecMarcSubfieldRecord;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.recordmetadata.SearchRecMarcInd;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * One page serves every tag, 008, fixed and variable action. All four groups are always built, and
 * the command's action decides which group is filled, enabled and written back.
 */
public class FillGCommandValue extends CommandWizardPanel {
	/**
	 * Thickness in pixels of the two horizontal separators; each separator's bottom attachment is
	 * its top offset plus this value.
	 */
	private int separatorHeight = 2;
	/**
	 * Fixed size of the inner composite: layout() places a block of exactly compositeWidth by
	 * compositeHeight, and getMinSize adds the inherited tolerances to both.
	 */
	private int compositeHeight = 286;
	private int compositeWidth = 430;	
	
	/**
	 * Insert row of the tag group: tag, two indicators and value. The find and replace rows below
	 * use the same four columns.
	 */
	private FilterText insertTagText;
	private FilterText insertInd1Text;
	private FilterText insertInd2Text;
	private FilterText insertValueTagText;
	
	private FilterText findTagText; 
	private FilterText findInd1Text;
	private FilterText findInd2Text;
	private FilterText findValueTagText;
	
	private FilterText replaceTagText;
	private FilterText replaceInd1Text;
	private FilterText replaceInd2Text;
	private FilterText replaceValueTagText;
	
	/**
	 * Tag 008 row: material type, position, length, and the find and replace values.
	 */
	private FilterText type008Text;
	private FilterText pos008Text;
	private FilterText len008Text;
	private FilterText find008Text;
	private FilterText replace008Text;
	
	/**
	 * Fixed-field row holding field name, find value and replace value; the variable-field row
	 * below has the same shape.
	 */
	private FilterText fixedFieldText;
	private FilterText findFixedFieldText;
	private FilterText replaceFixedText;
	
	private FilterText varFieldText;
	private FilterText findVarFieldText;
	private FilterText replaceVarFieldText;

	/**
	 * Raw list of the FilterText fields of the group that initValue filled, in the order added;
	 * lock and unlock walk it and cast each element back to FilterText.
	 */
	private List operatingText;
	private Composite composite;
	/**
	 * Record type passed to every metadata search, both while addListener builds verifiers and
	 * inside the listeners at edit time; it is assigned before addListener runs.
	 */
	private char recordType;
	/**
	 * Every widget is placed with FormAttachment offsets relative to controls created earlier, so
	 * a control must exist before anything that attaches to it. Row labels occupy the left column
	 * from x 5 to 110, and the data columns start 5 pixels to the right of that, at x 115.
	 */
	public FillGCommandValue(Composite parent,GCommand command,char recordType){
		super(parent,command);
		setLayout(new FormLayout());
		this.recordType=recordType;
		operatingText=new ArrayList();
		// All widgets live on this inner composite, not on the panel itself, so layout() can
		// position them as one fixed-size block.
		this.composite=new Composite(this,SWT.NONE);
		this.composite.setBackground(Config.getTheme().getBgBase());
		this.composite.setLayout(new FormLayout());
		Label insertTagLabel            = new Label(composite,SWT.NONE);
		FormData fd_insertTagLabel=new FormData();
		// The insert row starts at 35 so it lines up with the insert text fields, which sit 5 to
		// 29 pixels below the header row that ends at 29.
		fd_insertTagLabel.top=  new FormAttachment(0, 35);
		fd_insertTagLabel.bottom= new FormAttachment(0, 58);
		fd_insertTagLabel.right= new FormAttachment(0, 110);
		fd_insertTagLabel.left=  new FormAttachment(0, 5);
		insertTagLabel.setLayoutData(fd_insertTagLabel);
		insertTagLabel.setText("Insert");
		
		Label findTagLabel             = new Label(composite,SWT.NONE);
		FormData fd_findTagLabel=new FormData();
		// Each following row label starts 6 pixels below the previous one, is 23 pixels tall, and
		// shares the left and right edges of insertTagLabel.
		fd_findTagLabel.top=    new FormAttachment(insertTagLabel,6,SWT.BOTTOM);
		fd_findTagLabel.bottom= new FormAttachment(insertTagLabel,29,SWT.BOTTOM);
		fd_findTagLabel.left=   new FormAttachment(insertTagLabel,0,SWT.LEFT);
		fd_findTagLabel.right=  new FormAttachment(insertTagLabel,0,SWT.RIGHT);
		findTagLabel.setLayoutData(fd_findTagLabel);
		findTagLabel.setText("Find");
		
		Label replaceTagLabel          = new Label(composite,SWT.NONE);
		FormData fd_replaceTagLabel=new FormData();
		fd_replaceTagLabel.top=    new FormAttachment(findTagLabel,6,SWT.BOTTOM);
		fd_replaceTagLabel.bottom= new FormAttachment(findTagLabel,29,SWT.BOTTOM);
		fd_replaceTagLabel.left=   new FormAttachment(insertTagLabel,0,SWT.LEFT);
		fd_replaceTagLabel.right=  new FormAttachment(insertTagLabel,0,SWT.RIGHT);
		replaceTagLabel.setLayoutData(fd_replaceTagLabel);
		replaceTagLabel.setText("Replace");
	
		Label tagLabel          = new Label(composite,SWT.NONE);
		FormData fd_tagLabel=new FormData();
		fd_tagLabel.top=new FormAttachment(0, 6);
		fd_tagLabel.bottom= new FormAttachment(0, 29);
		// The tag column spans 5 to 125 pixels right of the label column, which with its 110 right
		// edge gives x 115 to 235.
		fd_tagLabel.left= new FormAttachment(insertTagLabel,5,SWT.RIGHT);
		fd_tagLabel.right= new FormAttachment(insertTagLabel,125,SWT.RIGHT);
		tagLabel.setLayoutData(fd_tagLabel);
		tagLabel.setText("Tag");
		
		Label indLabel                   = new Label(composite, SWT.NONE);
		FormData fd_indLabel=new FormData();
		fd_indLabel.top=new FormAttachment(0, 6);
		fd_indLabel.bottom=new FormAttachment(0, 29);
		// The indicator column is 60 pixels wide. Each tag row splits it into two 30-pixel fields:
		// the first runs from its left edge to +30, the second from +30 to its right edge.
		fd_indLabel.left=new FormAttachment(tagLabel,5,SWT.RIGHT);
		fd_indLabel.right=new FormAttachment(tagLabel,65,SWT.RIGHT);
		indLabel.setLayoutData(fd_indLabel);
		indLabel.setText("Indicator");
		
		Label valueTagLabel = new Label(composite,SWT.NONE);
		FormData fd_valueLabel=new FormData();
		fd_valueLabel.top=new FormAttachment(0, 6);
		fd_valueLabel.bottom=new FormAttachment(0, 29);
		fd_valueLabel.left=new FormAttachment(indLabel,5,SWT.RIGHT);
		fd_valueLabel.right=new FormAttachment(indLabel,125,SWT.RIGHT);
		valueTagLabel.setLayoutData(fd_valueLabel);
		valueTagLabel.setText("Value");
		
		// Separators are separatorHeight pixels tall and stretch across the composite with a
		// 5-pixel margin on each side, using the 0 and 100 percent attachments.
		Label separator1 = new Label(composite, SWT.SEPARATOR|SWT.HORIZONTAL);
		FormData fd_separator1=new FormData();
		fd_separator1.top=new FormAttachment(replaceTagLabel,5, SWT.BOTTOM);
		fd_separator1.bottom=new FormAttachment(replaceTagLabel,5+separatorHeight,SWT.BOTTOM);
		fd_separator1.left= new FormAttachment(0,5);
		fd_separator1.right= new FormAttachment(100,-5);
		separator1.setLayoutData(fd_separator1);
		
		Label type008Label       = new Label(composite,SWT.NONE);
		FormData fd_type008Label=new FormData();
		fd_type008Label.top=     new FormAttachment(separator1,6,SWT.BOTTOM);
		fd_type008Label.bottom=  new FormAttachment(separator1,29,SWT.BOTTOM);
		// The 008 header columns chain left to right from the tag column's left edge: type 70,
		// position 70, length 40, find 70 and replace 70 pixels wide.
		fd_type008Label.left=    new FormAttachment(tagLabel,0,SWT.LEFT);
		fd_type008Label.right=   new FormAttachment(tagLabel,70,SWT.LEFT);
		type008Label.setLayoutData(fd_type008Label);
		type008Label.setText("Type");
		
		Label pos008Label = new Label(composite,SWT.NONE);
		FormData fd_pos008Label=new FormData();
		fd_pos008Label.top=   new FormAttachment(type008Label,0,SWT.TOP);
		fd_pos008Label.bottom=   new FormAttachment(type008Label,0,SWT.BOTTOM);
		fd_pos008Label.left=  new FormAttachment(type008Label,0,SWT.RIGHT);
		fd_pos008Label.right=  new FormAttachment(type008Label,70,SWT.RIGHT);
		pos008Label.setLayoutData(fd_pos008Label);
		pos008Label.setText("Position");
		
		Label len008Label = new Label(composite,SWT.NONE);
		FormData fd_len008Label=new FormData();
		fd_len008Label.top=   new FormAttachment(type008Label,0,SWT.TOP);
		fd_len008Label.bottom=  new FormAttachment(type008Label,0,SWT.BOTTOM);
		fd_len008Label.left=   new FormAttachment(pos008Label,0,SWT.RIGHT);
		fd_len008Label.right=  new FormAttachment(pos008Label,40,SWT.RIGHT);
		len008Label.setLayoutData(fd_len008Label);
		len008Label.setText("Len.");
		
		Label find008Label = new Label(composite,SWT.NONE);
		FormData fd_find008Label=new FormData();
		fd_find008Label.top=     new FormAttachment(type008Label,0,SWT.TOP);
		fd_find008Label.bottom=  new FormAttachment(type008Label,0,SWT.BOTTOM);
		fd_find008Label.left=    new FormAttachment(len008Label,0,SWT.RIGHT);
		fd_find008Label.right=   new FormAttachment(len008Label,70,SWT.RIGHT);
		find008Label.setLayoutData(fd_find008Label);
		find008Label.setText("Find");
		
		Label replace008Label     = new Label(composite,SWT.NONE);
		FormData fd_replace008Label=new FormData();
		fd_replace008Label.top=   new FormAttachment(type008Label,0,SWT.TOP);
		fd_replace008Label.bottom= new FormAttachment(type008Label,0,SWT.BOTTOM);
		fd_replace008Label.left=     new FormAttachment(find008Label,0,SWT.RIGHT);
		fd_replace008Label.right=   new FormAttachment(find008Label,70,SWT.RIGHT);
		replace008Label.setLayoutData(fd_replace008Label);
		replace008Label.setText("Replace");

		// This row label sits below the 008 headers, level with the 008 text fields that hang from
		// type008Label.
		Label tag008Label = new Label(composite,SWT.NONE);
		FormData fd_tag008Label=new FormData();
		fd_tag008Label.top=    new FormAttachment(type008Label,6,SWT.BOTTOM);
		fd_tag008Label.bottom=    new FormAttachment(type008Label,29,SWT.BOTTOM);
		fd_tag008Label.left=   new FormAttachment(insertTagLabel,0,SWT.LEFT);
		fd_tag008Label.right=   new FormAttachment(insertTagLabel,0,SWT.RIGHT);
		tag008Label.setLayoutData(fd_tag008Label);
		tag008Label.setText("Tag 008");

		Label separator2 = new Label(composite, SWT.SEPARATOR|SWT.HORIZONTAL);
		FormData fd_separator2=new FormData();
		fd_separator2.top=new FormAttachment(tag008Label,5, SWT.BOTTOM);
		fd_separator2.bottom=new FormAttachment(tag008Label,5+separatorHeight,SWT.BOTTOM);
		fd_separator2.left= new FormAttachment(0,5);
		fd_separator2.right= new FormAttachment(100,-5);
		separator2.setLayoutData(fd_separator2);		
		
		
		Label fieldLabel               = new Label(composite,SWT.NONE);
		FormData fd_fieldLabel=new FormData();
		fd_fieldLabel.top=    new FormAttachment(separator2,6,SWT.BOTTOM);
		fd_fieldLabel.bottom= new FormAttachment(separator2,29,SWT.BOTTOM);
		// The field-name column is 120 pixels wide from the tag column's left edge, followed by
		// 70-pixel find and replace columns.
		fd_fieldLabel.left=   new FormAttachment(tagLabel,0,SWT.LEFT);
		fd_fieldLabel.right=  new FormAttachment(tagLabel,120,SWT.LEFT);
		fieldLabel.setLayoutData(fd_fieldLabel);
		fieldLabel.setText("Field");
		
		Label findFieldLabel      = new Label(composite,SWT.NONE);	
		FormData fd_findFieldLabel=new FormData();
		fd_findFieldLabel.top=    new FormAttachment(fieldLabel,0,SWT.TOP);
		fd_findFieldLabel.bottom= new FormAttachment(fieldLabel,0,SWT.BOTTOM);
		fd_findFieldLabel.left=   new FormAttachment(fieldLabel,0,SWT.RIGHT);
		fd_findFieldLabel.right=  new FormAttachment(fieldLabel,70,SWT.RIGHT);
		findFieldLabel.setLayoutData(fd_findFieldLabel);
		findFieldLabel.setText("Find");
		
		Label replaceFieldLabel   = new Label(composite,SWT.NONE);	
		FormData fd_replaceFieldLabel=new FormData();
		fd_replaceFieldLabel.top=    new FormAttachment(fieldLabel,0,SWT.TOP);
		fd_replaceFieldLabel.bottom= new FormAttachment(fieldLabel,0,SWT.BOTTOM);
		fd_replaceFieldLabel.left=   new FormAttachment(findFieldLabel,0,SWT.RIGHT);
		fd_replaceFieldLabel.right=  new FormAttachment(findFieldLabel,70,SWT.RIGHT);
		replaceFieldLabel.setLayoutData(fd_replaceFieldLabel);
		replaceFieldLabel.setText("Replace");
		
		Label fixedLabel = new Label(composite,SWT.NONE);
		FormData fd_fixedLabel=new FormData();
		fd_fixedLabel.top=   new FormAttachment(fieldLabel,6,SWT.BOTTOM);
		fd_fixedLabel.bottom= new FormAttachment(fieldLabel,29,SWT.BOTTOM);
		fd_fixedLabel.left=   new FormAttachment(insertTagLabel,0,SWT.LEFT);
		fd_fixedLabel.right=   new FormAttachment(insertTagLabel,0,SWT.RIGHT);
		fixedLabel.setLayoutData(fd_fixedLabel);
		fixedLabel.setText("Fixed length");
		
		Label varLabel   = new Label(composite,SWT.NONE);
		FormData fd_varLabel=new FormData();
		fd_varLabel.top=   new FormAttachment(fixedLabel,6,SWT.BOTTOM);
		fd_varLabel.bottom= new FormAttachment(fixedLabel,29,SWT.BOTTOM);
		fd_varLabel.left=   new FormAttachment(insertTagLabel,0,SWT.LEFT);
		fd_varLabel.right=   new FormAttachment(insertTagLabel,0,SWT.RIGHT);
		varLabel.setLayoutData(fd_varLabel);
		varLabel.setText("Variable length");
		

		// Each FilterText is positioned through its inner Text control, because that control is
		// the composite child the FormLayout arranges.
		insertTagText 	= new FilterText(composite, SWT.BORDER);
		FormData fd_insertTagText=new FormData();
		fd_insertTagText.top=     new FormAttachment(tagLabel,5,SWT.BOTTOM);
		fd_insertTagText.bottom=  new FormAttachment(tagLabel,29,SWT.BOTTOM);
		fd_insertTagText.left=    new FormAttachment(tagLabel,0,SWT.LEFT);
		fd_insertTagText.right=   new FormAttachment(tagLabel,0,SWT.RIGHT);
		insertTagText.getTextControl().setLayoutData(fd_insertTagText);
		
		insertInd1Text    = new FilterText(composite, SWT.BORDER);
		FormData fd_insertInd1Text=new FormData();
		fd_insertInd1Text.top=    new FormAttachment(tagLabel,5,SWT.BOTTOM);
		fd_insertInd1Text.bottom= new FormAttachment(tagLabel,29,SWT.BOTTOM);
		fd_insertInd1Text.left=   new FormAttachment(indLabel,0,SWT.LEFT);
		fd_insertInd1Text.right=  new FormAttachment(indLabel,30,SWT.LEFT);
		insertInd1Text.getTextControl().setLayoutData(fd_insertInd1Text);
		
		insertInd2Text    = new FilterText(composite, SWT.BORDER);
		FormData fd_insertInd2Text=new FormData();
		fd_insertInd2Text.top=   new FormAttachment(tagLabel,5,SWT.BOTTOM);
		fd_insertInd2Text.bottom= new FormAttachment(tagLabel,29,SWT.BOTTOM);
		fd_insertInd2Text.left=   new FormAttachment(indLabel,30,SWT.LEFT);
		fd_insertInd2Text.right=  new FormAttachment(indLabel,0,SWT.RIGHT);
		insertInd2Text.getTextControl().setLayoutData(fd_insertInd2Text);
		
		insertValueTagText = new FilterText(composite, SWT.BORDER);
		FormData fd_insertValueTagText=new FormData();
		fd_insertValueTagText.top=   new FormAttachment(tagLabel,5,SWT.BOTTOM);
		fd_insertValueTagText.bottom= new FormAttachment(tagLabel,29,SWT.BOTTOM);
		fd_insertValueTagText.left=   new FormAttachment(valueTagLabel,0,SWT.LEFT);
		fd_insertValueTagText.right=  new FormAttachment(valueTagLabel,0,SWT.RIGHT);
		insertValueTagText.getTextControl().setLayoutData(fd_insertValueTagText);
		
		findTagText 	= new FilterText(composite, SWT.BORDER);
		FormData fd_findTagText=new FormData();
		// The find and replace rows hang from the text row above them rather than from the row
		// labels, so they follow any height change of the insert row.
		fd_findTagText.top=     new FormAttachment(insertTagText.getTextControl(),5,SWT.BOTTOM);
		fd_findTagText.bottom=  new FormAttachment(insertTagText.getTextControl(),29,SWT.BOTTOM);
		fd_findTagText.left=    new FormAttachment(tagLabel,0,SWT.LEFT);
		fd_findTagText.right=   new FormAttachment(tagLabel,0,SWT.RIGHT);
		findTagText.getTextControl().setLayoutData(fd_findTagText);
		
		findInd1Text    = new FilterText(composite, SWT.BORDER);
		FormData fd_findInd1Text=new FormData();
		fd_findInd1Text.top=     new FormAttachment(insertTagText.getTextControl(),5,SWT.BOTTOM);
		fd_findInd1Text.bottom=  new FormAttachment(insertTagText.getTextControl(),29,SWT.BOTTOM);
		fd_findInd1Text.left=    new FormAttachment(indLabel,0,SWT.LEFT);
		fd_findInd1Text.right=   new FormAttachment(indLabel,30,SWT.LEFT);
		findInd1Text.getTextControl().setLayoutData(fd_findInd1Text);
		
		findInd2Text    = new FilterText(composite, SWT.BORDER);
		FormData fd_findInd2Text=new FormData();
		fd_findInd2Text.top=     new FormAttachment(insertTagText.getTextControl(),5,SWT.BOTTOM);
		fd_findInd2Text.bottom=  new FormAttachment(insertTagText.getTextControl(),29,SWT.BOTTOM);
		fd_findInd2Text.left=    new FormAttachment(indLabel,30,SWT.LEFT);
		fd_findInd2Text.right=   new FormAttachment(indLabel,0,SWT.RIGHT);
		findInd2Text.getTextControl().setLayoutData(fd_findInd2Text);
		
		findValueTagText = new FilterText(composite, SWT.BORDER);
		FormData fd_findValueTagText=new FormData();
		fd_findValueTagText.top=    new FormAttachment(insertTagText.getTextControl(),5,SWT.BOTTOM);
		fd_findValueTagText.bottom= new FormAttachment(insertTagText.getTextControl(),29,SWT.BOTTOM);
		fd_findValueTagText.left=   new FormAttachment(valueTagLabel,0,SWT.LEFT);
		fd_findValueTagText.right=  new FormAttachment(valueTagLabel,0,SWT.RIGHT);
		findValueTagText.getTextControl().setLayoutData(fd_findValueTagText);

		
		replaceTagText 	= new FilterText(composite, SWT.BORDER);
		FormData fd_replaceTagText=new FormData();
		fd_replaceTagText.top=     new FormAttachment(findTagText.getTextControl(),5,SWT.BOTTOM);
		fd_replaceTagText.bottom=  new FormAttachment(findTagText.getTextControl(),29,SWT.BOTTOM);
		fd_replaceTagText.left=    new FormAttachment(tagLabel,0,SWT.LEFT);
		fd_replaceTagText.right=   new FormAttachment(tagLabel,0,SWT.RIGHT);
		replaceTagText.getTextControl().setLayoutData(fd_replaceTagText);
		
		replaceInd1Text    = new FilterText(composite, SWT.BORDER);
		FormData fd_replaceInd1Text=new FormData();
		fd_replaceInd1Text.top=     new FormAttachment(findTagText.getTextControl(),5,SWT.BOTTOM);
		fd_replaceInd1Text.bottom=  new FormAttachment(findTagText.getTextControl(),29,SWT.BOTTOM);
		fd_replaceInd1Text.left=    new FormAttachment(indLabel,0,SWT.LEFT);
		fd_replaceInd1Text.right=   new FormAttachment(indLabel,30,SWT.LEFT);
		replaceInd1Text.getTextControl().setLayoutData(fd_replaceInd1Text);
		
		replaceInd2Text    = new FilterText(composite, SWT.BORDER);
		FormData fd_replaceInd2Text=new FormData();
		fd_replaceInd2Text.top=     new FormAttachment(findTagText.getTextControl(),5,SWT.BOTTOM);
		fd_replaceInd2Text.bottom=  new FormAttachment(findTagText.getTextControl(),29,SWT.BOTTOM);
		fd_replaceInd2Text.left=    new FormAttachment(indLabel,30,SWT.LEFT);
		fd_replaceInd2Text.right=   new FormAttachment(indLabel,0,SWT.RIGHT);
		replaceInd2Text.getTextControl().setLayoutData(fd_replaceInd2Text);
		
		replaceValueTagText = new FilterText(composite, SWT.BORDER);
		FormData fd_replaceValueTagText=new FormData();
		fd_replaceValueTagText.top=    new FormAttachment(findTagText.getTextControl(),5,SWT.BOTTOM);
		fd_replaceValueTagText.bottom= new FormAttachment(findTagText.getTextControl(),29,SWT.BOTTOM);
		fd_replaceValueTagText.left=   new FormAttachment(valueTagLabel,0,SWT.LEFT);
		fd_replaceValueTagText.right=  new FormAttachment(valueTagLabel,0,SWT.RIGHT);
		replaceValueTagText.getTextControl().setLayoutData(fd_replaceValueTagText);
		
		
	
		type008Text       = new FilterText(composite, SWT.BORDER);	
		FormData fd_type008Text=new FormData();
		fd_type008Text.top=    new FormAttachment(type008Label,5,SWT.BOTTOM);
		fd_type008Text.bottom=new FormAttachment(type008Label,29,SWT.BOTTOM);
		fd_type008Text.left=    new FormAttachment(type008Label,0,SWT.LEFT);
		fd_type008Text.right=    new FormAttachment(type008Label,0,SWT.RIGHT);
		type008Text.getTextControl().setLayoutData(fd_type008Text);
		
		pos008Text       = new FilterText(composite, SWT.BORDER);
		FormData fd_pos008Text=new FormData();
		fd_pos008Text.top=     new FormAttachment(type008Label,5,SWT.BOTTOM);
		fd_pos008Text.bottom=  new FormAttachment(type008Label,29,SWT.BOTTOM);
		fd_pos008Text.left=     new FormAttachment(pos008Label,0,SWT.LEFT);
		fd_pos008Text.right=     new FormAttachment(pos008Label,0,SWT.RIGHT);
		pos008Text.getTextControl().setLayoutData(fd_pos008Text);
		
		len008Text      = new FilterText(composite, SWT.BORDER);
		len008Text.setFillEmpty(false);
		FormData fd_len008Text=new FormData();
		fd_len008Text.top=    new FormAttachment(type008Label,5,SWT.BOTTOM);
		fd_len008Text.bottom=    new FormAttachment(type008Label,29,SWT.BOTTOM);
		fd_len008Text.left=     new FormAttachment(len008Label,0,SWT.LEFT);
		fd_len008Text.right=    new FormAttachment(len008Label,0,SWT.RIGHT);
		len008Text.getTextControl().setLayoutData(fd_len008Text);
		
		find008Text      = new FilterText(composite, SWT.BORDER);
		FormData fd_find008Text=new FormData();
		fd_find008Text.top=   new FormAttachment(type008Label,5,SWT.BOTTOM);
		fd_find008Text.bottom=   new FormAttachment(type008Label,29,SWT.BOTTOM);
		fd_find008Text.left=     new FormAttachment(find008Label,0,SWT.LEFT);
		fd_find008Text.right=   new FormAttachment(find008Label,0,SWT.RIGHT);
		find008Text.getTextControl().setLayoutData(fd_find008Text);

		replace008Text     = new FilterText(composite, SWT.BORDER);
		FormData fd_replace008Text=new FormData();
		fd_replace008Text.top=new FormAttachment(type008Label,5,SWT.BOTTOM);
		fd_replace008Text.bottom=new FormAttachment(type008Label,29,SWT.BOTTOM);
		fd_replace008Text.left= new FormAttachment(replace008Label,0,SWT.LEFT);
		fd_replace008Text.right=    new FormAttachment(replace008Label,0,SWT.RIGHT);
		replace008Text.getTextControl().setLayoutData(fd_replace008Text);
		
		fixedFieldText      = new FilterText(composite, SWT.BORDER);
		FormData fd_fixedFieldText=new FormData();
		fd_fixedFieldText.top=    new FormAttachment(fieldLabel,5,SWT.BOTTOM);
		fd_fixedFieldText.bottom=    new FormAttachment(fieldLabel,29,SWT.BOTTOM);
		fd_fixedFieldText.left=    new FormAttachment(fieldLabel,0,SWT.LEFT);
		fd_fixedFieldText.right=    new FormAttachment(fieldLabel,0,SWT.RIGHT);
		fixedFieldText.getTextControl().setLayoutData(fd_fixedFieldText);
		
		findFixedFieldText      = new FilterText(composite, SWT.BORDER);
		FormData fd_findFixedFieldText=new FormData();
		fd_findFixedFieldText.top=   new FormAttachment(fieldLabel,5,SWT.BOTTOM);
		fd_findFixedFieldText.bottom=new FormAttachment(fieldLabel,29,SWT.BOTTOM);
		fd_findFixedFieldText.left=  new FormAttachment(findFieldLabel,0,SWT.LEFT);
		fd_findFixedFieldText.right= new FormAttachment(findFieldLabel,0,SWT.RIGHT);
		findFixedFieldText.getTextControl().setLayoutData(fd_findFixedFieldText);
		
		replaceFixedText          = new FilterText(composite, SWT.BORDER);	
		FormData fd_replaceFixedText=new FormData();
		fd_replaceFixedText.top=     new FormAttachment(fieldLabel,5,SWT.BOTTOM);
		fd_replaceFixedText.bottom=  new FormAttachment(fieldLabel,29,SWT.BOTTOM);
		fd_replaceFixedText.left=    new FormAttachment(replaceFieldLabel,0,SWT.LEFT);
		fd_replaceFixedText.right=   new FormAttachment(replaceFieldLabel,0,SWT.RIGHT);
		replaceFixedText.getTextControl().setLayoutData(fd_replaceFixedText);
		
		
		varFieldText      = new FilterText(composite, SWT.BORDER);
		FormData fd_varFieldText=new FormData();
		// The variable row hangs below the fixed row's name field and reuses the same three column
		// edges.
		fd_varFieldText.top=    new FormAttachment(fixedFieldText.getTextControl(),5,SWT.BOTTOM);
		fd_varFieldText.bottom= new FormAttachment(fixedFieldText.getTextControl(),29,SWT.BOTTOM);
		fd_varFieldText.left=    new FormAttachment(fieldLabel,0,SWT.LEFT);
		fd_varFieldText.right=    new FormAttachment(fieldLabel,0,SWT.RIGHT);
		varFieldText.getTextControl().setLayoutData(fd_varFieldText);
		
		findVarFieldText          = new FilterText(composite, SWT.BORDER);	
		FormData fd_findVarFieldText=new FormData();
		fd_findVarFieldText.top=    new FormAttachment(fixedFieldText.getTextControl(),5,SWT.BOTTOM);
		fd_findVarFieldText.bottom= new FormAttachment(fixedFieldText.getTextControl(),29,SWT.BOTTOM);
		fd_findVarFieldText.left=   new FormAttachment(findFieldLabel,0,SWT.LEFT);
		fd_findVarFieldText.right=   new FormAttachment(findFieldLabel,0,SWT.RIGHT);
		findVarFieldText.getTextControl().setLayoutData(fd_findVarFieldText);
		
		replaceVarFieldText     = new FilterText(composite, SWT.BORDER);
		FormData fd_replaceVarFieldText=new FormData();
		fd_replaceVarFieldText.top=  new FormAttachment(fixedFieldText.getTextControl(),5,SWT.BOTTOM);
		fd_replaceVarFieldText.bottom= new FormAttachment(fixedFieldText.getTextControl(),29,SWT.BOTTOM);
		fd_replaceVarFieldText.left=  new FormAttachment(replaceFieldLabel,0,SWT.LEFT);
		fd_replaceVarFieldText.right=  new FormAttachment(replaceFieldLabel,0,SWT.RIGHT);
		replaceVarFieldText.getTextControl().setLayoutData(fd_replaceVarFieldText);
	

		// Row labels are left-aligned; header labels keep their default alignment.
		insertTagLabel.setAlignment(SWT.LEFT);
		findTagLabel.setAlignment(SWT.LEFT);
		replaceTagLabel.setAlignment(SWT.LEFT);
		tag008Label.setAlignment(SWT.LEFT);
		fixedLabel.setAlignment(SWT.LEFT);
		varLabel.setAlignment(SWT.LEFT);
		
		// The visible label texts come from CommonMessage keys and replace the literal texts set
		// above. len008Label is not in this list and keeps its literal text, and the 008 row label
		// is the tag word plus " 008".
		insertTagLabel.setText(CommonMessage.getString("WORD_INSERT"));
		findTagLabel.setText(CommonMessage.getString("Text.find"));
		replaceTagLabel.setText(CommonMessage.getString("Text.replace"));
		tagLabel.setText(CommonMessage.getString("Text.tag"));
		indLabel.setText(CommonMessage.getString("Text.indicator"));
		valueTagLabel.setText(CommonMessage.getString("WORD_DATA"));
		tag008Label.setText(CommonMessage.getString("Text.tag")+" 008");
		type008Label.setText(CommonMessage.getString("Text.type"));
		pos008Label.setText(CommonMessage.getString("Text.position"));
		find008Label.setText(CommonMessage.getString("Text.find"));
		replace008Label.setText(CommonMessage.getString("Text.replace"));
		fixedLabel.setText(CommonMessage.getString("Text.fixedfield"));
		varLabel.setText(CommonMessage.getString("Text.varfield"));
		fieldLabel.setText(CommonMessage.getString("WORD_FIELDNAME"));
		findFieldLabel.setText(CommonMessage.getString("Text.find"));
		replaceFieldLabel.setText(CommonMessage.getString("Text.replace"));
		
		// Verifiers and listeners are attached only after every FilterText exists, because each
		// listener touches fields in later columns and rows.
		addListener();

	
	}
	@Override
	public void dispose() { 
		super.dispose();
	}
	@Override
	protected void checkSubclass(){
		
	}
	
	/**
	 * Wires each group as a chain: a valid leading field unlocks and re-verifies the fields after
	 * it, and any edit of it empties them. Lists that depend on another field's value are rebuilt
	 * with clearVerifier inside the listeners, while fixed lists such as tags and field names are
	 * built once here.
	 */
	private void addListener(){
		// All 23 fields get the same non-empty setting, including the replace tag that is never
		// typed into.
		insertTagText.setCanBeEmpty(false);
		insertInd1Text.setCanBeEmpty(false);
		insertInd2Text.setCanBeEmpty(false);
		insertValueTagText.setCanBeEmpty(false);
		findTagText.setCanBeEmpty(false);
		findInd1Text.setCanBeEmpty(false);
		findInd2Text.setCanBeEmpty(false);
		findValueTagText.setCanBeEmpty(false);
		replaceTagText.setCanBeEmpty(false);
		replaceInd1Text.setCanBeEmpty(false);
		replaceInd2Text.setCanBeEmpty(false);
		replaceValueTagText.setCanBeEmpty(false);
		type008Text.setCanBeEmpty(false);
		pos008Text.setCanBeEmpty(false);
		len008Text.setCanBeEmpty(false);
		find008Text.setCanBeEmpty(false);
		replace008Text.setCanBeEmpty(false);
		fixedFieldText.setCanBeEmpty(false);
		findFixedFieldText.setCanBeEmpty(false);
		replaceFixedText.setCanBeEmpty(false);
		varFieldText.setCanBeEmpty(false);
		findVarFieldText.setCanBeEmpty(false);
		replaceVarFieldText.setCanBeEmpty(false);

		// Tags are limited to three characters. The same tag list for recordType feeds both the
		// insert and the find tag, and the replace tag gets no entries of its own.
		insertTagText.setTextLimit(3);
		RecMarcTagRecord[] marcTag=SearchRecMarcTag.getInstance().getRecMarcTagRecords(recordType);
		for (int i=0;i<marcTag.length;i++){
			insertTagText.addVerifyData(marcTag[i].getTag(),marcTag[i].getDefaultDesc());
			findTagText.addVerifyData(marcTag[i].getTag(),marcTag[i].getDefaultDesc());
		}
		insertTagText.addVerifySequence(false, true);
		insertTagText.getTextControl().addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				
				// Any edit of the insert tag empties its indicator and value fields, so values
				// chosen for an earlier tag never survive a tag change; indicator choices are
				// reloaded only when the new tag is valid.
				boolean fieldCorrect=insertTagText.isCorrect();
				setTextBackground((Text)e.getSource(), fieldCorrect);
				setTextEnable(fieldCorrect,insertInd1Text.getTextControl());
				setTextEnable(fieldCorrect,insertInd2Text.getTextControl());
				setTextEnable(fieldCorrect,insertValueTagText.getTextControl());
				insertInd1Text.getTextControl().setText("");
				insertInd2Text.getTextControl().setText("");
				insertValueTagText.getTextControl().setText("");					
				if (fieldCorrect){
					// Indicator records are looked up per tag and per indicator number, '1' then
					// '2', and a '#' code is offered as a space through getCodeVerifier. Each list
					// follows the order clear, add entries, then addVerifySequence; with no
					// records the insert indicator list stays empty.
					insertInd1Text.clearVerifier();
					RecMarcIndRecord[] codes=SearchRecMarcInd.getInstance().getRecMarcIndRecords(recordType,insertTagText.getText(),'1');
					for (int i=0;i<codes.length;i++){
						insertInd1Text.addVerifyData(getCodeVerifier(codes[i].getValue()), codes[i].getDefaultDesc());
					}	
					insertInd1Text.addVerifySequence(false, true);
					
					insertInd2Text.clearVerifier();
					codes=SearchRecMarcInd.getInstance().getRecMarcIndRecords(recordType,insertTagText.getText(),'2');
					for (int i=0;i<codes.length;i++){
						insertInd2Text.addVerifyData(getCodeVerifier(codes[i].getValue()), codes[i].getDefaultDesc());
					}
					insertInd2Text.addVerifySequence(false, true);
				}
				
			}
			
		});
		
		
		findTagText.addVerifySequence(false, true);
		// The replace tag is never typed directly. It stays disabled and always mirrors the find
		// tag, so for TYPE_UPDATE_TAG the field name written back comes from the find tag alone.
		replaceTagText.getTextControl().setEnabled(false);
		findTagText.getTextControl().addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				// The replace tag is copied from the find tag before anything else, because the
				// replace indicator lookups below read replaceTagText.
				boolean fieldCorrect=findTagText.isCorrect();
				setTextBackground((Text)e.getSource(), fieldCorrect);
				replaceTagText.getTextControl().setText(findTagText.getText());
				
				// Both the find and the replace rows after the tag are emptied on every change,
				// whatever the action.
				findInd1Text.getTextControl().setText("");
				findInd2Text.getTextControl().setText("");
				findValueTagText.getTextControl().setText("");

				replaceInd1Text.getTextControl().setText("");
				replaceInd2Text.getTextControl().setText("");
				replaceValueTagText.getTextControl().setText("");
				
				setTextEnable(fieldCorrect,findInd1Text.getTextControl());
				setTextEnable(fieldCorrect,findInd2Text.getTextControl());
				setTextEnable(fieldCorrect,findValueTagText.getTextControl());
				// replace fields are only editable for TYPE_UPDATE_TAG
				setTextEnable(fieldCorrect&&(command.getAction()==GCommand.TYPE_UPDATE_TAG),replaceInd1Text.getTextControl());
				setTextEnable(fieldCorrect&&(command.getAction()==GCommand.TYPE_UPDATE_TAG),replaceInd2Text.getTextControl());
				setTextEnable(fieldCorrect&&(command.getAction()==GCommand.TYPE_UPDATE_TAG),replaceValueTagText.getTextControl());
				if (fieldCorrect){
					replaceInd1Text.clearVerifier();
					// Unlike the insert indicators, an empty record list falls back to a single
					// space as the only allowed replace indicator. Only the replace indicators are
					// re-verified here; the find indicators receive no verifier data anywhere in
					// this class, only a one-character limit.
					RecMarcIndRecord[] codes=SearchRecMarcInd.getInstance().getRecMarcIndRecords(recordType,replaceTagText.getText(),'1');
					if (codes.length==0){
						replaceInd1Text.addVerifyData(" ");
					} else { 
						for (int i=0;i<codes.length;i++){
							replaceInd1Text.addVerifyData(getCodeVerifier(codes[i].getValue()), codes[i].getDefaultDesc());
						}
					}
					replaceInd1Text.addVerifySequence(false, true);
					
					replaceInd2Text.clearVerifier();
					codes=SearchRecMarcInd.getInstance().getRecMarcIndRecords(recordType,replaceTagText.getText(),'2');
					if (codes.length==0)
						replaceInd2Text.addVerifyData(" ");
					else { 
						for (int i=0;i<codes.length;i++){
							replaceInd2Text.addVerifyData(getCodeVerifier(codes[i].getValue()), codes[i].getDefaultDesc());
						}
					}
					replaceInd2Text.addVerifySequence(false, true);
				}
			}
			
		});
		
		findInd1Text.setTextLimit(1);
		findInd2Text.setTextLimit(1);
		replaceInd1Text.setTextLimit(1);
		replaceInd2Text.setTextLimit(1);
		
		// Material types for the 008 row come from the field-code list. "a" is added first with
		// the 'all' description and, in the listeners below, selects the generic 40-position mode
		// instead of per-type subfield records.
		RecFieldCodeRecord[] fieldcode=SearchRecField.getInstance().getRecFieldCodeList('b', "TYPE_MAT");
		type008Text.addVerifyData("a",CommonMessage.getString("WORD_ALL"));
		for (int i=0;i<fieldcode.length;i++){
			type008Text.addVerifyData(fieldcode[i].getCode(), fieldcode[i].getDefaultDesc());
		}
		type008Text.addVerifySequence(false, true);
		type008Text.setTextLimit(1);
		// Read once here so that all 40 position descriptions are built from the same word each
		// time the type changes.
		final String wordPosition=CommonMessage.getString("Text.position");
		type008Text.getTextControl().addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				boolean fieldCorrect=type008Text.isCorrect();
				setTextBackground((Text)e.getSource(), fieldCorrect);
				setTextEnable(fieldCorrect,pos008Text.getTextControl());
				pos008Text.getTextControl().setText("");				
				// Position choices depend on the type. For "a" they are the digits 0 to 39, each
				// with its own description; for any other type they are the positions of 008
				// subfield records for this record type and material type, including records
				// shared by all types.
				if (fieldCorrect){
					pos008Text.clearVerifier();
					char type_mat=type008Text.getText().charAt(0);
					if (type_mat=='a') {
						List descriptionByOrder=new ArrayList();
						// Builds exactly 40 descriptions, index i holding the position word plus
						// i, for example the word followed by "7" for i 7, to pair with the range
						// 0 to 39 passed next.
						for (int i=0;i<40;i++){
							descriptionByOrder.add(wordPosition+" "+i);
						}
						pos008Text.autoAddVerifyDigit(0, 39, descriptionByOrder);
						pos008Text.addVerifySequence(false, true);					
					} else {
						RecMarcSubfieldRecord[] codes=SearchRecMarcSubfield.getInstance().getRecMarcSubfieldRecordsIncludeAllTypes(recordType, "008", type_mat);
						for (int i=0;i<codes.length;i++){
							pos008Text.addVerifyData(codes[i].getPosition()+"", codes[i].getDefaultDesc());
						}
						pos008Text.addVerifySequence(false, true);	
						fieldCorrect=false;
					}					 
				}
			}
		});
		pos008Text.getTextControl().addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				// The position only counts as correct while the type is also correct, since both
				// values are parsed below.
				boolean fieldCorrect=pos008Text.isCorrect()& type008Text.isCorrect();
				setTextBackground((Text)e.getSource(), fieldCorrect);
				// The length is typed by hand only for type "a"; for other types it is filled from
				// the subfield record. The && keeps charAt(0) from being reached when the type is
				// not correct.
				setTextEnable(type008Text.isCorrect()&&type008Text.getText().charAt(0)=='a',len008Text.getTextControl());
				len008Text.getTextControl().setText("");				
				if (fieldCorrect){	
					char type_mat=type008Text.getText().charAt(0);
					int position=Integer.parseInt(pos008Text.getText());
					if (type_mat=='a') {
						len008Text.clearVerifier();
						// The length range keeps position plus length within 40: position 35
						// allows 1 to 5, and position 0 allows 1 to 40, which the two-character
						// length limit still fits.
						int requiredLength=40-position;
						len008Text.autoAddVerifyDigit(1, requiredLength, null);
						len008Text.addVerifySequence(false, true);					
					} else {
						// For a specific type the subfield record at this position fixes the
						// length. It becomes the only allowed length and is written into the
						// field, and that setText fires the length listener, which then prepares
						// find and replace.
						RecMarcSubfieldRecord marc=SearchRecMarcSubfield.getInstance().getRecMarcSubfieldRecord(recordType, "008", type_mat, position);
						len008Text.clearVerifier();
						len008Text.addVerifyData(marc.getLength()+"");
						len008Text.addVerifySequence(true, true);	
						len008Text.getTextControl().setText(marc.getLength()+"");
					}					 
				}
			}
		});
		pos008Text.setTextLimit(2);
		
		len008Text.getTextControl().addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				// Find and replace open only when type, position and length are all correct, and
				// each length edit empties both before their limits are recomputed.
				boolean fieldCorrect=len008Text.isCorrect()& pos008Text.isCorrect() & type008Text.isCorrect();
				setTextBackground((Text)e.getSource(), fieldCorrect);
				setTextEnable(fieldCorrect,find008Text.getTextControl());
				setTextEnable(fieldCorrect,replace008Text.getTextControl());
				find008Text.getTextControl().setText("");
				replace008Text.getTextControl().setText("");								
				if (fieldCorrect){
					char type_mat=type008Text.getText().charAt(0);
					int position=Integer.parseInt(pos008Text.getText());
					int length=Integer.parseInt(len008Text.getText());
					// In generic mode find and replace take free text of the chosen length: length
					// 3 caps both at three characters and sets a length check of 3.
					if (type_mat=='a') { 
						find008Text.clearVerifier();
						replace008Text.clearVerifier();
						find008Text.setLengthCheck(length);
						find008Text.setTextLimit(length);
						replace008Text.setLengthCheck(length);
						replace008Text.setTextLimit(length);
					} else {
						RecMarcSubfieldRecord marc=SearchRecMarcSubfield.getInstance().getRecMarcSubfieldRecord(recordType, "008", type_mat, position);
						// For a specific type the replace list depends on getTextType. The
						// exact-match and any-match modes load the position's control codes with
						// '#' turned into spaces and differ only in the first flag passed to
						// addVerifySequence; position 0 and positions without codes leave replace
						// with a cleared list. Find is only capped at the subfield length.
						int textType=getTextType(type_mat,position,marc.getLength());				
						RecCtlMarcCodeRecord[] codes=SearchRecMarcSubfield.getInstance().getRecCtlMarcCodeList(marc.getRecMarcId());
						replace008Text.clearVerifier();
						if (textType==EXACTMATCH_TEXT){
							for (int i=0;i<codes.length;i++){
								replace008Text.addVerifyData(getCodeVerifier(codes[i].getCode()), codes[i].getDefaultDesc());
							}
							replace008Text.addVerifySequence(false, true);	
						} else if (textType==ANYMATCH_TEXT){
							for (int i=0;i<codes.length;i++){
								replace008Text.addVerifyData(getCodeVerifier(codes[i].getCode()), codes[i].getDefaultDesc());
							}
							replace008Text.addVerifySequence(true, true);	
						} 
						find008Text.setTextLimit(marc.getLength());
						replace008Text.setTextLimit(marc.getLength());
						
					}					 
				}
			}
		});
		len008Text.setTextLimit(2);
		
		
		

		// Only field records whose entered flag is 'l' are offered. Fixed ('f') and variable ('v')
		// field types feed separate name lists, and records of any other type are skipped.
		RecFieldRecord[] recfield=SearchRecField.getInstance().getRecFieldRecords(recordType);
		for (int i=0;i<recfield.length;i++){
			if (recfield[i].getEntered()=='l'){
				if (recfield[i].getFieldType()=='f'){
					fixedFieldText.addVerifyData(recfield[i].getRFName(), recfield[i].getDefaultDesc());
				} else if (recfield[i].getFieldType()=='v'){
					varFieldText.addVerifyData(recfield[i].getRFName(), recfield[i].getDefaultDesc());
				}
			}
		}
		
		fixedFieldText.addVerifySequence(false, true);
		varFieldText.addVerifySequence(false, true);
		
		fixedFieldText.getTextControl().addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				// Choosing a fixed field empties its find and replace values and enables them when
				// the name is valid; for data types j, c or e the replace value is limited to that
				// field's codes.
				boolean fieldCorrect=fixedFieldText.isCorrect();
				setTextBackground((Text)e.getSource(), fieldCorrect);
				findFixedFieldText.getTextControl().setText("");
				replaceFixedText.getTextControl().setText("");
				setTextEnable(fieldCorrect,findFixedFieldText.getTextControl());
				setTextEnable(fieldCorrect,replaceFixedText.getTextControl());
				if (fieldCorrect){
					replaceFixedText.clearVerifier();
					SearchRecField search=SearchRecField.getInstance();
					RecFieldRecord field=search.getRecFieldRecord(recordType, fixedFieldText.getText());
					RecFieldCodeRecord[] codes=search.getRecFieldCodeList(field.getFieldId());
					if ("jce".indexOf(field.getDataType())!=-1){
						for (int i=0;i<codes.length;i++){
							replaceFixedText.addVerifyData(codes[i].getCode(), codes[i].getDefaultDesc());
						}
						replaceFixedText.addVerifySequence(false, true);
						// When codes exist, find and replace are both capped at the maximum
						// verifier length reported by replaceFixedText, so find accepts no more
						// characters than replace; with no codes the earlier limits stay.
						if (codes.length>0) {
							findFixedFieldText.setTextLimit(replaceFixedText.getVerifierMaxLength());
							replaceFixedText.setTextLimit(replaceFixedText.getVerifierMaxLength());
						}
			
					} else if ("dt".indexOf(field.getDataType())!=-1){
					}
					
				}
			}
		});
		varFieldText.getTextControl().addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				// Variable fields get no code lists: this listener only empties and enables the
				// find and replace values.
				boolean fieldCorrect=varFieldText.isCorrect();
				setTextBackground((Text)e.getSource(), fieldCorrect);
				findVarFieldText.getTextControl().setText("");
				replaceVarFieldText.getTextControl().setText("");
				setTextEnable(fieldCorrect,findVarFieldText.getTextControl());
				setTextEnable(fieldCorrect,replaceVarFieldText.getTextControl());
			}
		});
		
		
	}
	/**
	 * Maps the '#' code to a space and returns any other character as a one-character string, so
	 * '1' gives "1" and '#' gives " ".
	 */
	private String getCodeVerifier(char code){
		if (code=='#'){
			return " ";
		} else {
			return code+"";
		}
		
	}
	/**
	 * String form of the same mapping, applied to every '#': "#a#" becomes " a ".
	 */
	private String getCodeVerifier(String code){
		return code.replaceAll("#", " ");
	}
	/**
	 * Result codes of getTextType. The length listener compares only ANYMATCH_TEXT and
	 * EXACTMATCH_TEXT, so the other two both leave the replace list cleared.
	 */
	private final int NORMAL_TEXT=1;
	private final int CARLENDAR_TEXT=2;
	private final int ANYMATCH_TEXT=3;
	private final int EXACTMATCH_TEXT=4;
	/**
	 * Classifies a 008 position. Position 0 is CARLENDAR_TEXT, a position without control codes is
	 * NORMAL_TEXT, and one with codes and a length of 1 or less is EXACTMATCH_TEXT. For longer
	 * positions the codes are concatenated: "a","b","c" give "abc", length 3, equal to the count
	 * 3, so ANYMATCH_TEXT; "ab","cd" give length 4 against a count of 2, so EXACTMATCH_TEXT.
	 */
	private int getTextType(char typeMat,int position,int length){
		int textStyle=0;
		if (position==0){ 
			textStyle=CARLENDAR_TEXT;
		} else {
			RecCtlMarcCodeRecord[] codes=SearchRecMarcSubfield.getInstance().getRecCtlMarcCodeList(recordType,"008",typeMat,position);
			if (codes.length>0){ 
				String check="";
				for (int c=0;c<codes.length;c++){
					check+=codes[c].getCode();
				}
				if (length>1){
					if (check.length()==codes.length){
						textStyle=ANYMATCH_TEXT;
						return textStyle;
					} else {
						textStyle=EXACTMATCH_TEXT;
						return textStyle;
					}
				} else {
					textStyle=EXACTMATCH_TEXT;
					return textStyle;
				}
			} else {
				textStyle=NORMAL_TEXT;
			}
		}
		return textStyle;
	}
	
	/**
	 * The enabled state and the background change together, so a disabled field shows the base
	 * colour and an enabled one the text colour, whatever its correctness.
	 */
	private void setTextEnable(boolean isEnabled, Text text){
		text.setEnabled(isEnabled);
		if(isEnabled)
			text.setBackground(Config.getTheme().getBgText());
		else
			text.setBackground(Config.getTheme().getBgBase());
	}
	@Override
	public Point getMinSize() {
		// The minimum is the fixed composite size plus the inherited tolerances, for example 430
		// plus widthTolerence across.
		return new Point(compositeWidth+widthTolerence, compositeHeight+heightTolerence);
	}
	@Override
	public void initValue() {
		clearAllText();
		getShell().setText(GCommand.getTypeDisplayLong(command.getAction()));
		if (command.getAction()==GCommand.TYPE_DELETE_TAG||command.getAction()==GCommand.TYPE_UPDATE_TAG||
				command.getAction()==GCommand.TYPE_INSERT_TAG||command.getAction()==GCommand.TYPE_DELETE_DUPTAG){
			if (command.getAction()==GCommand.TYPE_INSERT_TAG){
				// Each setText here fires that field's modify listener, so a leading field must be
				// set before its dependents; setting the tag after the indicators would empty them
				// again.
				insertTagText.getTextControl().setText(command.getFieldname());
				insertInd1Text.getTextControl().setText(command.getAInd1()+"");
				insertInd2Text.getTextControl().setText(command.getAInd2()+"");
				insertValueTagText.getTextControl().setText(command.getAValue());
				// operatingText is appended to on each call and is not reset here.
				operatingText.add(insertTagText);
				operatingText.add(insertInd1Text);
				operatingText.add(insertInd2Text);
				operatingText.add(insertValueTagText);
			} else {
				findTagText.getTextControl().setText(command.getFieldname());
				findInd1Text.getTextControl().setText(command.getAInd1()+"");
				findInd2Text.getTextControl().setText(command.getAInd2()+"");
				findValueTagText.getTextControl().setText(command.getAValue());
				operatingText.add(findTagText);
				operatingText.add(findInd1Text);
				operatingText.add(findInd2Text);
				operatingText.add(findValueTagText);
				// For an update the replace row is filled too. Its tag is the field name, the same
				// value the find tag listener has already copied in.
				if (command.getAction()==GCommand.TYPE_UPDATE_TAG){
					replaceTagText.getTextControl().setText(command.getFieldname());
					replaceInd1Text.getTextControl().setText(command.getBInd1()+"");
					replaceInd2Text.getTextControl().setText(command.getBInd2()+"");
					replaceValueTagText.getTextControl().setText(command.getBValue());
					
					operatingText.add(replaceTagText);
					operatingText.add(replaceInd1Text);
					operatingText.add(replaceInd2Text);
					operatingText.add(replaceValueTagText);
				}
			}
		} else if (command.getAction()==GCommand.TYPE_UPDATE_TAG008){
			// The 008 values follow the chain order type, position, length, find, replace, because
			// each earlier setText empties the fields after it through its listener.
			type008Text.getTextControl().setText(command.getTypeMat()+"");
			pos008Text.getTextControl().setText(command.getPosition()+"");
			len008Text.getTextControl().setText(command.getLength()+"");
			find008Text.getTextControl().setText(command.getAValue());
			replace008Text.getTextControl().setText(command.getBValue());
			operatingText.add(type008Text);
			operatingText.add(pos008Text);
			operatingText.add(len008Text);
			operatingText.add(find008Text);
			operatingText.add(replace008Text);
		} else if (command.getAction()==GCommand.TYPE_UPDATE_FIXED||command.getAction()==GCommand.TYPE_UPDATE_VARIABLE){
			if (command.getAction()==GCommand.TYPE_UPDATE_FIXED){
				// Fixed and variable updates share the command's field name, A value and B value,
				// shown as name, find and replace.
				fixedFieldText.getTextControl().setText(command.getFieldname());
				findFixedFieldText.getTextControl().setText(command.getAValue());
				replaceFixedText.getTextControl().setText(command.getBValue());
				operatingText.add(fixedFieldText);
				operatingText.add(findFixedFieldText);
				operatingText.add(replaceFixedText);
			} else {
				varFieldText.getTextControl().setText(command.getFieldname());
				findVarFieldText.getTextControl().setText(command.getAValue());
				replaceVarFieldText.getTextControl().setText(command.getBValue());
				operatingText.add(varFieldText);
				operatingText.add(findVarFieldText);
				operatingText.add(replaceVarFieldText);
			}
		}
		// Runs last so that the correctness of the values just set decides which dependent fields
		// open.
		initEnable();
	}
	private void clearAllText(){
		insertTagText.getTextControl().setText("");
		insertInd1Text.getTextControl().setText("");
		insertInd2Text.getTextControl().setText("");
		insertValueTagText.getTextControl().setText("");
		findTagText.getTextControl().setText("");
		findInd1Text.getTextControl().setText("");
		findInd2Text.getTextControl().setText("");
		findValueTagText.getTextControl().setText("");
		replaceTagText.getTextControl().setText("");
		replaceInd1Text.getTextControl().setText("");
		replaceInd2Text.getTextControl().setText("");
		replaceValueTagText.getTextControl().setText("");
		type008Text.getTextControl().setText("");
		pos008Text.getTextControl().setText("");
		len008Text.getTextControl().setText("");
		find008Text.getTextControl().setText("");
		replace008Text.getTextControl().setText("");
		fixedFieldText.getTextControl().setText("");
		findFixedFieldText.getTextControl().setText("");
		replaceFixedText.getTextControl().setText("");
		varFieldText.getTextControl().setText("");
		findVarFieldText.getTextControl().setText("");
		replaceVarFieldText.getTextControl().setText("");
		
	}
	private void initEnable(){
		// Each group's leading field is enabled only for its own action, and each dependent field
		// follows the correctness of the field it depends on, as the listeners do during editing.
		boolean commandTagInsert     =command.getAction()==GCommand.TYPE_INSERT_TAG;
		boolean commandTagNoCheck=command.getAction()==GCommand.TYPE_UPDATE_TAG||
									 command.getAction()==GCommand.TYPE_DELETE_TAG||
									 command.getAction()==GCommand.TYPE_DELETE_DUPTAG;
		 boolean commandTagUpdate	     =command.getAction()==GCommand.TYPE_UPDATE_TAG;
		 boolean command008      =command.getAction()==GCommand.TYPE_UPDATE_TAG008;
		 boolean commandFixed	 =command.getAction()==GCommand.TYPE_UPDATE_FIXED;
		 boolean commandVar      =command.getAction()==GCommand.TYPE_UPDATE_VARIABLE;

		 	
		insertTagText.getTextControl().setEnabled(commandTagInsert);
		insertInd1Text.getTextControl().setEnabled(insertTagText.isCorrect());
		insertInd2Text.getTextControl().setEnabled(insertTagText.isCorrect());
		insertValueTagText.getTextControl().setEnabled(insertTagText.isCorrect());
		findTagText.getTextControl().setEnabled(commandTagNoCheck);
		findInd1Text.getTextControl().setEnabled(findTagText.isCorrect());
		findInd2Text.getTextControl().setEnabled(findTagText.isCorrect());
		findValueTagText.getTextControl().setEnabled(findTagText.isCorrect());
		// Replace indicators and value open only for TYPE_UPDATE_TAG with a valid find tag,
		// matching the find tag listener.
		replaceInd1Text.getTextControl().setEnabled(commandTagUpdate&findTagText.isCorrect());
		replaceInd2Text.getTextControl().setEnabled(commandTagUpdate&findTagText.isCorrect());
		replaceValueTagText.getTextControl().setEnabled(commandTagUpdate&findTagText.isCorrect());
		
type008Text.getTextControl().setEnabled(command008);
		
		// Position needs a correct type, length also needs a correct position, and find and
		// replace need all three; the non-short-circuit & evaluates every isCorrect call.
		pos008Text.getTextControl().setEnabled(type008Text.isCorrect());
		len008Text.getTextControl().setEnabled(type008Text.isCorrect()&pos008Text.isCorrect());
		find008Text.getTextControl().setEnabled(type008Text.isCorrect()&pos008Text.isCorrect()&len008Text.isCorrect());
		replace008Text.getTextControl().setEnabled(type008Text.isCorrect()&pos008Text.isCorrect()&len008Text.isCorrect());
		
		fixedFieldText.getTextControl().setEnabled(commandFixed);
		findFixedFieldText.getTextControl().setEnabled(fixedFieldText.isCorrect());
		replaceFixedText.getTextControl().setEnabled(fixedFieldText.isCorrect());
		
		
		varFieldText.getTextControl().setEnabled(commandVar);
		findVarFieldText.getTextControl().setEnabled(varFieldText.isCorrect());
		replaceVarFieldText.getTextControl().setEnabled(varFieldText.isCorrect());
		
		
		// Backgrounds are reset in one pass over the composite's children. The exact-class check
		// picks only plain Text controls, so labels and separators keep their colours.
		Control[] children=composite.getChildren();
		for (int i=0;i<children.length;i++){
			if (children[i].getClass().equals(Text.class)){
				if (((Text)children[i]).isEnabled()){
					children[i].setBackground(Config.getTheme().getBgText());
				} else {
					children[i].setBackground(Config.getTheme().getBgBase());
				}
			} 
		}
	}
	/**
	 * Writes the current section back into the command only when every field of the action's
	 * section is correct, and otherwise returns false. For TYPE_UPDATE_TAG the find values are
	 * stored before the replace fields are checked, so a false return can leave them already
	 * written. The replace tag is never written, since it always equals the find tag.
	 */
	@Override
	public boolean updateValue() {
		if (command.getAction()==GCommand.TYPE_INSERT_TAG){
			if (insertTagText.isCorrect()&&insertInd1Text.isCorrect()&&insertInd2Text.isCorrect()&&insertValueTagText.isCorrect()){
				command.setFieldname(insertTagText.getText());
				// Indicators are stored as the first character of each one-character field.
				command.setAInd1(insertInd1Text.getText().charAt(0));
				command.setAInd2(insertInd2Text.getText().charAt(0));
				command.setAValue(insertValueTagText.getText());
				return true;
			}
		} else if (command.getAction()==GCommand.TYPE_DELETE_TAG||command.getAction()==GCommand.TYPE_UPDATE_TAG||
				command.getAction()==GCommand.TYPE_DELETE_DUPTAG){
			// Delete, update and duplicate-delete all take the tag, the indicators and the value
			// from the find row.
			if (findTagText.isCorrect()&&findInd1Text.isCorrect()&&findInd2Text.isCorrect()&&findValueTagText.isCorrect()){
				command.setFieldname(findTagText.getText());
				command.setAInd1(findInd1Text.getText().charAt(0));
				command.setAInd2(findInd2Text.getText().charAt(0));
				command.setAValue(findValueTagText.getText());
				if (command.getAction()==GCommand.TYPE_UPDATE_TAG){
					if (replaceTagText.isCorrect()&&replaceInd1Text.isCorrect()&&replaceInd2Text.isCorrect()&&replaceValueTagText.isCorrect()){
						command.setBInd1(replaceInd1Text.getText().charAt(0));
						command.setBInd2(replaceInd2Text.getText().charAt(0));
						command.setBValue(replaceValueTagText.getText());
					} else {
						return false;
					}
				}
				return true;
			}
		} else if (command.getAction()==GCommand.TYPE_UPDATE_TAG008){
			if (type008Text.isCorrect()&&pos008Text.isCorrect()&&find008Text.isCorrect()&&replace008Text.isCorrect()){
				command.setTypeMat(type008Text.getText().charAt(0));
				// Position and length are parsed from their digit fields: type "a", position "35"
				// and length "5" store 'a', 35 and 5.
				command.setPosition(Integer.parseInt(pos008Text.getText()));
				command.setLength(Integer.parseInt(len008Text.getText()));
				command.setAValue(find008Text.getText());
				command.setBValue(replace008Text.getText());
				return true;
			}
		} else if (command.getAction()==GCommand.TYPE_UPDATE_FIXED){
			if (fixedFieldText.isCorrect()&&findFixedFieldText.isCorrect()&&replaceFixedText.isCorrect()){
				command.setFieldname(fixedFieldText.getText());
				command.setAValue(findFixedFieldText.getText());
				command.setBValue(replaceFixedText.getText());
				return true;
			}
		} else if (command.getAction()==GCommand.TYPE_UPDATE_VARIABLE){
			if (varFieldText.isCorrect()&&findVarFieldText.isCorrect()&&replaceVarFieldText.isCorrect()){
				command.setFieldname(varFieldText.getText());
				command.setAValue(findVarFieldText.getText());
				command.setBValue(replaceVarFieldText.getText());
				return true;
			}
		} 
		// Reached when the action matches none of the groups or when the matching group's check
		// fails.
		return false;
	}
	/**
	 * Toggles only the fields that initValue registered. Unlocking enables every one of them,
	 * including dependents that the listeners had disabled.
	 */
	private void lock(boolean locked){
		for (int i=0;i<operatingText.size();i++){
			((FilterText)operatingText.get(i)).getTextControl().setEnabled(!locked);
		}
	}
	@Override
	public void lock() {
		lock(true);
	}
	@Override
	public void unlock() {
		lock(false);
	}
	@Override
	public void layout() {
		// Recomputes the composite's position from the current shell size on each call, then
		// applies the theme colours and the font.
		Point size=getShell().getSize();
		// centre the composite in the area left by the surrounding bars
		int top=(size.y-25-39-15-(5+compositeHeight))/2;
		// With a shell of 800 by 600, top above is (600-25-39-15-291)/2 = 115 and left is 790/2 -
		// 215 = 180, so the block spans x 180 to 610.
		int left=((size.x-10)/2)-compositeWidth/2;
		FormData fd_composite=new FormData();
		fd_composite.top=    new FormAttachment(0,top);
		fd_composite.bottom= new FormAttachment(0,top+compositeHeight);
		fd_composite.left=   new FormAttachment(0,left);
		fd_composite.right=  new FormAttachment(0,left+compositeWidth);
		composite.setLayoutData(fd_composite);
		Control[] children=composite.getChildren();
		for (int i=0;i<children.length;i++){
			// Labels and separators take the base background, while Text controls keep the colours
			// set by the listeners and initEnable; every child gets the theme text font.
			if (!children[i].getClass().equals(Text.class)){
				children[i].setBackground(Config.getTheme().getBgBase());
			}
			children[i].setFont(Config.getTheme().getFontText());
		}
		composite.update();
	}
	private void setTextBackground(Text text,boolean correctness){
		// Only enabled fields show correctness: an incorrect one gets the alert background with
		// the normal foreground, and a disabled field gets the base background.
		if (text.isEnabled()){
			if (correctness) {
				text.setBackground(Config.getTheme().getBgText());
				text.setForeground(Config.getTheme().getColorTextNorm());
			} else {
				text.setBackground(Config.getTheme().getColorTextAlert());
				text.setForeground(Config.getTheme().getColorTextNorm());
			}
		} else {
			text.setBackground(Config.getTheme().getBgBase());
		}

	}
	

}
