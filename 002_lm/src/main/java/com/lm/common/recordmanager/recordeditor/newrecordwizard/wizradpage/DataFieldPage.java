/*
 * Shows one row per data field, with its tag, group, two indicator boxes and a data box, and
 * converts the edited rows back into records. createControl renders each field's subfield codes
 * and defaults into a single string of "|<code><value>" segments. getDataField parses that string
 * back into a concatenated value plus a position string of "[<code><start>,<end>]" entries. Both
 * methods walk data in the same order, so row i is record i, and createControl must run first
 * because it fills the widget arrays that getDataField reads. Key and mouse listeners speed entry
 * by moving focus on after one indicator character and by selecting a box's text when it is
 * clicked.
 */
package com.lm.common.recordmanager.recordeditor.newrecordwizard.wizradpage;

import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.newrecordwizard.NTRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DataFieldPage extends WizardPage {

	private List<NTRecord> data;

	private Label[] tagLbl;
	private Label[] groupLbl;
	private Text[] ind1Text;
	private Text[] ind2Text;
	private Text[] dataFieldText;
	
	private ResourceBundle message;
	
	/**
	 * Datafield manual
	 */
	public DataFieldPage(String pageName, List<NTRecord> data) {
		super(pageName);
		// The title is pageName without its last character.
		setTitle(pageName.substring(0, pageName.length() -1 ));

		message = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.newrecordwizard.message.MessagesBundleNewRecordWizard",
									   					   new Locale(Config.getLanguage(),Config.getCountry()) );
		
		this.data = data;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		
		// tagLbl holds one extra slot: index 0 is the Tag header and row i's label is tagLbl[i +
		// 1], while the other arrays, layout data included, use i directly.
		tagLbl = new Label[data.size() + 1];
		groupLbl = new Label[data.size()];
		ind1Text = new Text[data.size()];
		ind2Text = new Text[data.size()];
		dataFieldText = new Text[data.size()];
		
		final FormData[] formTagLbl = new FormData[data.size()];
		final FormData[] formGroupLbl = new FormData[data.size()];
		final FormData[] formInd1Text = new FormData[data.size()];
		final FormData[] formInd2Text = new FormData[data.size()];
		final FormData[] formFieldText = new FormData[data.size()];
		
		tagLbl[0] = new Label(container, SWT.NONE);      
		final FormData formlblTag = new FormData();
		formlblTag.top = new FormAttachment(0, 7);
		formlblTag.left= new FormAttachment(0, 5);
		tagLbl[0].setLayoutData(formlblTag);    
		
		tagLbl[0].setText(message.getString("Tag"));
		
		Label lblGroup = new Label(container, SWT.NONE);
		final FormData formlblGroup = new FormData();
		formlblGroup.top = new FormAttachment(0, 7);
		formlblGroup.left= new FormAttachment(tagLbl[0], 20);
		lblGroup.setLayoutData(formlblGroup);
		
		lblGroup.setText(message.getString("Group"));
		
		Label lblInd1 = new Label(container, SWT.NONE);
		final FormData formlblInd1 = new FormData();
		formlblInd1.top = new FormAttachment(0, 7);
		formlblInd1.left= new FormAttachment(lblGroup, 20);
		lblInd1.setLayoutData(formlblInd1);
		
		lblInd1.setText(message.getString("Indicator") + " 1");
		
		Label lblInd2 = new Label(container, SWT.NONE);
		final FormData formlblInd2 = new FormData();
		formlblInd2.top = new FormAttachment(0, 7);
		formlblInd2.left= new FormAttachment(lblInd1, 10);
		lblInd2.setLayoutData(formlblInd2);
		
		lblInd2.setText(message.getString("Indicator") + " 2");
		
		Label lblData = new Label(container, SWT.NONE);
		final FormData formlblData = new FormData();
		formlblData.top = new FormAttachment(0, 7);
		formlblData.left= new FormAttachment(lblInd2, 10);
		lblData.setLayoutData(formlblData);
		
		lblData.setText(message.getString("Data"));
		
		// These scratch values are shared across loop iterations; tmp and tmpDefault are reset for
		// each multi-code field before use.
		String tmp = null, tmp2 = null, tmpDefault = "";
		int indexData = 0;
		
		for(int i = 0; i < data.size(); i++) {
			// Copy of i for the listeners below, since anonymous classes can only capture
			// effectively final locals.
			final int current = i;
			
			tagLbl[i + 1] = new Label(container, SWT.NONE);      
			tagLbl[i + 1].setText(data.get(i).getTag());
			
			formTagLbl[i] = new FormData();
			// Row i is placed 7 pixels below the label of the previous row, or below the header
			// for the first row, and is 20 pixels tall.
			formTagLbl[i].top = new FormAttachment(tagLbl[i], 7, SWT.BOTTOM);
			formTagLbl[i].bottom = new FormAttachment(tagLbl[i], 27, SWT.BOTTOM);
			formTagLbl[i].left = new FormAttachment(0, 5);
			formTagLbl[i].right = new FormAttachment(0, 25);
			tagLbl[i + 1].setLayoutData(formTagLbl[i]);                   

			tagLbl[i + 1].setToolTipText(data.get(i).getEnDesc());
			
			groupLbl[i] = new Label(container, SWT.NONE);
			groupLbl[i].setText(String.valueOf(data.get(i).getGroup()));
			
			formGroupLbl[i] = new FormData();
			formGroupLbl[i].top = new FormAttachment(tagLbl[i + 1], 0, SWT.TOP);
			formGroupLbl[i].bottom = new FormAttachment(tagLbl[i + 1], 0, SWT.BOTTOM);
			formGroupLbl[i].left = new FormAttachment(tagLbl[0], 30, SWT.RIGHT);
			formGroupLbl[i].right = new FormAttachment(tagLbl[0], 35, SWT.RIGHT);
			groupLbl[i].setLayoutData(formGroupLbl[i]);                   

			ind1Text[i] = new Text(container, SWT.BORDER);
			
			formInd1Text[i] = new FormData();
			formInd1Text[i].top = new FormAttachment(tagLbl[i + 1], -2, SWT.TOP);
			formInd1Text[i].bottom = new FormAttachment(tagLbl[i + 1], -2, SWT.BOTTOM);
			formInd1Text[i].left = new FormAttachment(lblGroup, 20, SWT.RIGHT);
			formInd1Text[i].right = new FormAttachment(lblGroup, 50, SWT.RIGHT);
			ind1Text[i].setLayoutData(formInd1Text[i]);
			
			// The text is preselected so that typing replaces the default indicator.
			ind1Text[i].setText(String.valueOf(data.get(i).getInd1()));
			ind1Text[i].selectAll();
			ind1Text[i].addKeyListener(new KeyListener() {				
				public void keyReleased(KeyEvent arg0) {
					// Once the box holds exactly one character, focus moves to the second
					// indicator; the second indicator does the same toward the data box.
					String ind1 = ind1Text[current].getText();
					if(ind1.length() == 1){
						ind2Text[current].setFocus();
					}
				}
				
				public void keyPressed(KeyEvent arg0) {					
				}
			});
			
			ind1Text[i].addMouseListener(new MouseListener() {				
				public void mouseUp(MouseEvent arg0) {					
				}
				
				public void mouseDown(MouseEvent arg0) {
					// Clicking selects the whole indicator so the next keystroke overwrites it.
					ind1Text[current].selectAll();
				}
				
				public void mouseDoubleClick(MouseEvent arg0) {
				}
			});

			ind2Text[i] = new Text(container, SWT.BORDER);

			formInd2Text[i] = new FormData();
			formInd2Text[i].top = new FormAttachment(tagLbl[i + 1], -2, SWT.TOP);
			formInd2Text[i].bottom = new FormAttachment(tagLbl[i + 1], -2, SWT.BOTTOM);
			formInd2Text[i].left = new FormAttachment(lblInd1, 10, SWT.RIGHT);
			formInd2Text[i].right = new FormAttachment(lblInd1, 40, SWT.RIGHT);
			ind2Text[i].setLayoutData(formInd2Text[i]);
			
			ind2Text[i].setText(String.valueOf(data.get(i).getInd2()));
			ind2Text[i].selectAll();

			ind2Text[i].addKeyListener(new KeyListener() {				
				public void keyReleased(KeyEvent arg0) {
					String ind2 = ind2Text[current].getText();
					if(ind2.length() == 1){
						dataFieldText[current].setFocus();
					}				
				}
				
				public void keyPressed(KeyEvent arg0) {
				}
			});
			
			ind2Text[i].addMouseListener(new MouseListener() {				
				public void mouseUp(MouseEvent arg0) {					
				}
				
				public void mouseDown(MouseEvent arg0) {
					ind2Text[current].selectAll();
				}
				
				public void mouseDoubleClick(MouseEvent arg0) {
				}
			});

			dataFieldText[i] = new Text(container, SWT.BORDER);
			
			formFieldText[i] = new FormData();
			formFieldText[i].top = new FormAttachment(tagLbl[i + 1], -2, SWT.TOP);
			formFieldText[i].bottom = new FormAttachment(tagLbl[i + 1], -2, SWT.BOTTOM);
			formFieldText[i].left = new FormAttachment(lblInd2, 10, SWT.RIGHT);
			formFieldText[i].right = new FormAttachment(lblInd2, 150, SWT.RIGHT);
			dataFieldText[i].setLayoutData(formFieldText[i]);
						
			// For several subfield codes, the default is split on '|' and each piece is paired
			// with the code at the same index: codes "ab" with default "x|y" give "|ax|by". Once
			// no '|' is left, tmp stays the same, so later codes reuse the last piece: codes "abc"
			// with default "x" give "|ax|bx|cx".
			if(data.get(i).getSubfield().length() > 1){
				//Khoi tao tmp moi khi tang data
				tmp = data.get(i).getDeFault();
				tmpDefault = "";
								
				for(int j = 0; j < data.get(i).getSubfield().length(); j++){
					indexData = tmp.indexOf("|");
					
					if(indexData == -1){
						tmp2 = tmp;
					}else{
						tmp2 = tmp.substring(0, indexData);
					}
					
					tmpDefault += "|" + data.get(i).getSubfield().substring(j, j + 1) + tmp2;
					
					tmp = tmp.substring(indexData + 1);
				}
				
				dataFieldText[i].setText(tmpDefault);
			}else{
				// A single code gets one segment holding the whole default: code "a" with default
				// "x" gives "|ax".
				dataFieldText[i].setText("|" + data.get(i).getSubfield() + data.get(i).getDeFault());
			}
			
		}

		setControl(container);
	}

	/**
	 * get DataField
	 */
	public ArrayList<NTRecord> getDataField(){
		ArrayList<NTRecord> ntrs = new ArrayList<NTRecord>();
		NTRecord ntr;

		for(int i = 0; i < data.size(); i++){
			String dataTemp = dataFieldText[i].getText();			
			String value = "";
			String position = "";
			int pos = 1;

			// each "|<code><value>" segment becomes "[<code><start>,<end>]"
			while(dataTemp.length() > 1){
				position += "[";
				String tmp = dataTemp.substring(1, dataTemp.length());
				position += tmp.substring(0, 1) + pos + ",";

				if(tmp.indexOf("|") != -1){
					value += tmp.substring(1, tmp.indexOf("|"));
					
					// dataTemp keeps the next '|', so the next pass again skips one character
					// before reading the code.
					dataTemp = tmp.substring(tmp.indexOf("|"));
					
					pos += tmp.indexOf("|") - 2;
				}else{
					value += tmp.substring(1, tmp.length());
					
					pos += tmp.length() - 2;
					
					dataTemp = "";
				}

				position += pos + "]";

				pos = pos + 1;
			}
			
			ntr = new NTRecord();
			ntr.setTag(tagLbl[i + 1].getText());
			// Order is the row index, starting at 0.
			ntr.setOrder(i);
			// Only the first character of each indicator box is kept, so the box must not be
			// empty.
			ntr.setInd1(ind1Text[i].getText().charAt(0));
			ntr.setInd2(ind2Text[i].getText().charAt(0));
			ntr.setPosition(position);
			ntr.setDeFault(value);
			ntr.setMandatory(data.get(i).getMandatory());
			
			ntrs.add(ntr);
		}

		return ntrs;
	}

}
