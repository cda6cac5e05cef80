/*
 * Shows a modal checklist of a heading's subfields, one check box per code with its data, and
 * turns the checked boxes into a heading string. The caller passes parallel arrays of codes and
 * data. open builds the window and blocks in an SWT event loop until the shell closes, after which
 * heading_data holds the outcome. Select joins the checked boxes' texts and drops the first code
 * marker, Cancel clears heading_data, and the first subfield coded 'a' is checked and cannot be
 * unchecked.
 */
package com.lm.common.recordmanager.authctrl;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Create a dialog for selecting the data of heading subfields.
 */

public class SelectSubfieldDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * Outcome of the dialog: empty after Cancel or when nothing is checked, otherwise the joined
	 * subfields without the leading bar and code.
	 */
	protected String heading_data="";
	private char[] subfield;
	private String[] subfieldData;
	private Button[] button;
    private FormData[] formData1;
    private ResourceBundle myLang;

	public SelectSubfieldDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Both arrays must be non-null and subfieldData at least as long as mysubfield, because
	 * showSubfield indexes both with the same i.
	 */
	public SelectSubfieldDialog(Shell parent, char[] mysubfield, String[] mysubfieldData){
		this(parent,SWT.NONE);
		subfield = mysubfield;
		subfieldData = mysubfieldData;
	}
	
	//this method open the dialog
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())	display.sleep();
		}
		return result;
	}
	
    //create the dialog
	protected void createContents() {
		
		// Loaded before any widget is built because the shell title and the group label come from
		// this bundle.
		myLang = ResourceBundle.getBundle("com.lm.common.recordmanager.authctrl.message.AuthorityControlCompLang",
                                           new Locale(Config.getLanguage(),Config.getCountry()));
		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(500, 375);
		shell.setText(myLang.getString("selectSubfieldDialog"));
		
		Button selectButton = new Button(shell, SWT.FLAT);
		selectButton.setText("&Select");
		
		selectButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				
				// Boxes are read in array order, so the joined text keeps the caller's subfield
				// order; e.g. checked |aSmith and |d1900 give |aSmith|d1900.
				for(int i=0; i<subfield.length; i++){
					if(button[i].getSelection()){
						heading_data = heading_data + button[i].getText();
					}
				}
				//drop the leading "|" and subfield code
				if(heading_data.length() >= 2){
					// Removes only the first bar and code, so the example becomes Smith|d1900;
					// with no box checked the empty string is left unchanged.
					heading_data=heading_data.substring(2);
				}
				shell.close();
			}
		});
		
		FormData fd_selectButton = new FormData();
		fd_selectButton.top = new FormAttachment(100, -30);
		fd_selectButton.bottom = new FormAttachment(100, -5);
		fd_selectButton.right = new FormAttachment(0, 235);
		fd_selectButton.left = new FormAttachment(0, 155);
		selectButton.setLayoutData(fd_selectButton);
		
		Button cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setText("&Cancel");
		
		cancelButton.addSelectionListener(
				new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
				
						heading_data="";
						shell.close();
					}
				});
		FormData fd_cancelButton = new FormData();
		// Cancel sits just right of Select and takes Select's top and bottom, so both buttons keep
		// the same height.
		fd_cancelButton.top = new FormAttachment(selectButton, 0, SWT.TOP);
		fd_cancelButton.left = new FormAttachment(0, 240);
		fd_cancelButton.bottom = new FormAttachment(selectButton, 0, SWT.BOTTOM);
		fd_cancelButton.right = new FormAttachment(0, 315);
		cancelButton.setLayoutData(fd_cancelButton);
		
		showSubfield();
		
		ConfigGui.setControlProperties(shell);
	}
	
	private void showSubfield(){

		Group selectSubfieldsGroup = new Group(shell, SWT.NONE);
		selectSubfieldsGroup.setText(myLang.getString("selectSubfieldGroup"));
		FormData fd_selectSubfieldsGroup = new FormData();
		fd_selectSubfieldsGroup.bottom = new FormAttachment(100, -35);
		fd_selectSubfieldsGroup.right = new FormAttachment(100, -5);
		fd_selectSubfieldsGroup.top = new FormAttachment(0, 5);
		fd_selectSubfieldsGroup.left = new FormAttachment(0, 5);
		selectSubfieldsGroup.setLayoutData(fd_selectSubfieldsGroup);
		selectSubfieldsGroup.setLayout(new FormLayout());

		button = new Button[subfield.length];         //initialize button array for data_subfield with the size
		formData1 = new FormData[subfield.length];		//initialize formData array for data_subfield with the size
		
		// j moves each row 20 pixels down: row 0 spans y 5 to 25 and row 2 spans 45 to 65, so rows
		// touch without overlapping.
		for(int i=0, j=0;i<subfield.length;i++, j+=20){     //use a for loop to draw the button
			button[i] = new Button(selectSubfieldsGroup, SWT.CHECK);
			button[i].setBackground(Config.getTheme().getBgBase());
			formData1[i] = new FormData();
			formData1[i].bottom = new FormAttachment(0, 25+j);
			formData1[i].right = new FormAttachment(0, 375);
			formData1[i].top = new FormAttachment(0, 5+j);
			formData1[i].left = new FormAttachment(0, 15);
			button[i].setLayoutData(formData1[i]);
			button[i].setText("|"+subfield[i]+subfieldData[i]);
		}
		
		//Make subfield a selected and keep it selected
		for(int i=0; i<subfield.length; i++){
			// Only the first 'a' is pinned because of the break; its listener re-checks the box
			// after every click, so Select always includes it.
			if(subfield[i]=='a'){
				button[i].setSelection(true);
				final int tmp_i=i;
				button[i].addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						button[tmp_i].setSelection(true);
					}
				});
				break;
			}
		}
	}
}
