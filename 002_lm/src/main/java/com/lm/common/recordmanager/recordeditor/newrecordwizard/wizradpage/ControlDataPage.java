/*
 * Builds a wizard page with one row per control record, showing the record's tag as a label beside
 * a text box prefilled with its default, and reads the edited rows back as new records.
 * createControl must run before getControlData, because it fills the label and text arrays that
 * getControlData indexes. Both methods walk ntRecords in the same order, so row i maps to record
 * i. Header texts come from the wizard message bundle for the configured language and country.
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

public class ControlDataPage extends WizardPage {

	/**
	 * Text boxes for the rows, indexed from 0; box i belongs to the label lblTag[i + 1].
	 */
	private Text[] textTag;
	private Label[] lblTag;
	private int numTag = 0;
	private ArrayList<NTRecord> ntRecords;
	private ResourceBundle message;
	
	public ControlDataPage(String pageName, ArrayList<NTRecord> ntRecords) {
		super(pageName);
		setTitle(pageName);
		setDescription("Control Field");
		
		message = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.newrecordwizard.message.MessagesBundleNewRecordWizard",
									   						new Locale(Config.getLanguage(),Config.getCountry()) );
		
		this.ntRecords = ntRecords;
	}

	@Override
	public void createControl(final Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());		
		
		// Sizes the arrays from the record list; an empty list leaves only the two header labels.
		numTag = ntRecords.size();

		// index 0 is the header label, tag labels start at 1
		lblTag = new Label[numTag + 1];
		
		this.textTag = new Text[numTag];
		
		final FormData[] formLbl = new FormData[numTag + 1];
		final FormData[] formText = new FormData[numTag + 1];
		
		lblTag[0] = new Label(container, SWT.NONE);
		
		formLbl[0] = new FormData();
		formLbl[0].left = new FormAttachment(0, 5);
		formLbl[0].right = new FormAttachment(0, 25);
		formLbl[0].top = new FormAttachment(0, 7);
		formLbl[0].bottom = new FormAttachment(0, 27);
		lblTag[0].setLayoutData(formLbl[0]);
		
		lblTag[0].setText(message.getString("Tag"));
		
		Label lblData = new Label(container, SWT.NONE);
		
		formText[0] = new FormData();
		// The Data header sits 20 to 50 pixels right of the Tag header, and every text box below
		// aligns its left edge with it.
		formText[0].left = new FormAttachment(lblTag[0], 20, SWT.RIGHT);
		formText[0].right = new FormAttachment(lblTag[0], 50, SWT.RIGHT);
		formText[0].top = new FormAttachment(lblTag[0], 0, SWT.TOP);
		formText[0].bottom = new FormAttachment(lblTag[0], 0, SWT.BOTTOM);
		lblData.setLayoutData(formText[0]);
		
		lblData.setText(message.getString("Data"));
		
		for(int i = 0; i < ntRecords.size(); i++){			
			lblTag[i + 1] = new Label(container, SWT.NONE);

			formLbl[i + 1] = new FormData();
			formLbl[i + 1].left = new FormAttachment(lblTag[0], 0, SWT.LEFT);
			formLbl[i + 1].right = new FormAttachment(lblTag[0], 0, SWT.RIGHT);
			// Each row hangs off the row above (lblTag[i]), 7 pixels below it and 20 pixels tall,
			// so rows stack in list order.
			formLbl[i + 1].top = new FormAttachment(lblTag[i], 7, SWT.BOTTOM);
			formLbl[i + 1].bottom = new FormAttachment(lblTag[i], 27, SWT.BOTTOM);
			lblTag[i + 1].setLayoutData(formLbl[i + 1]);

			lblTag[i + 1].setText(ntRecords.get(i).getTag());

			textTag[i] = new Text(container, SWT.BORDER);

			formText[i + 1] = new FormData();
			formText[i + 1].left = new FormAttachment(lblData, 0, SWT.LEFT);
			formText[i + 1].right = new FormAttachment(lblData, 150, SWT.LEFT);
			// The box follows its label's top and bottom moved up 2 pixels and is 150 pixels wide,
			// measured from the Data header's left edge.
			formText[i + 1].top = new FormAttachment(lblTag[i + 1], -2, SWT.TOP);
			formText[i + 1].bottom = new FormAttachment(lblTag[i + 1], -2, SWT.BOTTOM);
			textTag[i].setLayoutData(formText[i + 1]);
			
			textTag[i].setText(ntRecords.get(i).getDeFault());
		}

		setControl(container);
	}
	
	public ArrayList<NTRecord> getControlData(){
		ArrayList<NTRecord> result = new ArrayList<NTRecord>();
		
		for(int i = 0; i < ntRecords.size(); i++){
			// Builds a fresh record rather than changing the input one: the tag comes from the
			// label, the default from the user's text, and the mandatory flag from the source
			// record at the same index.
			NTRecord ntr = new NTRecord();
			ntr.setTag(lblTag[i + 1].getText());
			ntr.setDeFault(textTag[i].getText());
			ntr.setMandatory(ntRecords.get(i).getMandatory());
			
			result.add(ntr);
		}
		
		return result;
	}

}
