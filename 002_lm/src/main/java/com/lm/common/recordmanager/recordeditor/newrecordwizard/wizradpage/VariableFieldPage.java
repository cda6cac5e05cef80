/*
 * Shows one row per variable field: a label with the field name, with its English description as a
 * tooltip, beside a text box prefilled with the default. It returns the edited values as new
 * records. createControl must run before getVariableField, because it fills the label and text
 * arrays that getVariableField indexes. Both methods follow ntRecords order, so row i is record i.
 */
package com.lm.common.recordmanager.recordeditor.newrecordwizard.wizradpage;

import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.newrecordwizard.NTRecord;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VariableFieldPage extends WizardPage {
	
	private ArrayList<NTRecord> ntRecords;
	
	private Label[] lblFieldName;
	private Text[] dataText;
	private ResourceBundle message;
	
	public VariableFieldPage(String pageName, ArrayList<NTRecord> ntRecords) {
		super(pageName);
		setTitle(pageName);
		
		message = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.newrecordwizard.message.MessagesBundleNewRecordWizard",
		   			  new Locale(Config.getLanguage(),Config.getCountry()) );
		
		this.ntRecords = ntRecords;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		
		// Index 0 is the Field Name header, so row i's label lives at i + 1, while its text box
		// and layout data use i.
		lblFieldName = new Label[ntRecords.size() + 1]; //[1 - n]
		dataText = new Text[ntRecords.size()]; //[0 - n - 1]
		
		final FormData[] formLbl = new FormData[ntRecords.size()];
		final FormData[] formText = new FormData[ntRecords.size()];
		
		lblFieldName[0] = new Label(container, SWT.NONE);
		final FormData formlblFirst = new FormData();
		formlblFirst.top = new FormAttachment(0, 7);
		formlblFirst.bottom = new FormAttachment(0, 27);
		formlblFirst.left= new FormAttachment(0, 5);
		// The header is fixed at 80 pixels wide, which also fixes where the Data column starts.
		formlblFirst.right = new FormAttachment(0, 85);
		lblFieldName[0].setLayoutData(formlblFirst);
		
		lblFieldName[0].setText(message.getString("FieldName"));
		
		Label lblDateText = new Label(container, SWT.NONE);
		final FormData formLblData = new FormData();
		formLblData.top = new FormAttachment(lblFieldName[0], 0, SWT.TOP);
		formLblData.bottom = new FormAttachment(lblFieldName[0], 0, SWT.BOTTOM);
		formLblData.left = new FormAttachment(lblFieldName[0], 10, SWT.RIGHT);
		formLblData.right = new FormAttachment(lblFieldName[0], 60, SWT.RIGHT);
		lblDateText.setLayoutData(formLblData);
		
		lblDateText.setText(message.getString("Data"));
		
		for(int i = 0; i < ntRecords.size(); i++){
			lblFieldName[i + 1] = new Label(container, SWT.NONE);
			formLbl[i] = new FormData();
			// Each row label sits 7 pixels under the previous one and is 20 pixels tall; with no
			// right attachment, its width follows its text.
			formLbl[i].top = new FormAttachment(lblFieldName[i], 7, SWT.BOTTOM);
			formLbl[i].bottom = new FormAttachment(lblFieldName[i], 27, SWT.BOTTOM);
			formLbl[i].left = new FormAttachment(0, 5);
			lblFieldName[i + 1].setLayoutData(formLbl[i]);		
			
			lblFieldName[i + 1].setText(ntRecords.get(i).getRFName());
			lblFieldName[i + 1].setToolTipText(ntRecords.get(i).getEnDesc());

			dataText[i] = new Text(container, SWT.BORDER);
			
			formText[i] = new FormData();
			// Boxes line up with the Data header's left edge, are 150 pixels wide and sit 2 pixels
			// higher than their label.
			formText[i].top = new FormAttachment(lblFieldName[i + 1], -2, SWT.TOP);
			formText[i].bottom = new FormAttachment(lblFieldName[i + 1], -2, SWT.BOTTOM);
			formText[i].left = new FormAttachment(lblDateText, 0, SWT.LEFT);
			formText[i].right = new FormAttachment(lblDateText, 150, SWT.LEFT);
			dataText[i].setLayoutData(formText[i]);		
			
			
			
			dataText[i].setText(ntRecords.get(i).getDeFault());
		}

		setControl(container);
	}
	
	public ArrayList<NTRecord> getVariableField(){
		ArrayList<NTRecord> results = new ArrayList<NTRecord>();
		
		for(int i = 0; i < ntRecords.size(); i++){
			// Builds a new record from the label's field name and the box text, copying only the
			// mandatory flag from the source record at the same index.
			NTRecord ntr = new NTRecord();			
			ntr.setRFName(lblFieldName[i + 1].getText());
			ntr.setDeFault(dataText[i].getText());	
			ntr.setMandatory(ntRecords.get(i).getMandatory());		
			
			results.add(ntr);
		}
		
		return results;
	}
}
