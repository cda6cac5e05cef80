/*
 * Lets the user pick one entry from a scrollable list filled by setItems with parallel value and
 * description arrays. The showType passed to the constructor picks the row text: values,
 * descriptions, or both joined. getValue and getValueDesc both map the selected row index back
 * into those arrays, so rows and array entries must line up. setItems needs listE, so it has to
 * run after createContents.
 */
package com.lm.common.misc.dialog.fieldselectdialog.impl;

import com.lm.common.config.Config;
import com.lm.common.misc.dialog.fieldselectdialog.InputComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class ListComposite extends InputComposite {
	/**
	 * These three constants match the literal cases 0, 1 and 2 in setItems. Any other showType
	 * leaves the list empty.
	 */
	public static int SHOW_ITEMS = 0;
	public static int SHOW_DESC = 1;
	public static int SHOW_ITEMS_AND_DESC = 2;
	private int showType = SHOW_ITEMS;

	private List	listE;
	private String[] value;
	private String[] description;

	public ListComposite(Composite parent, int style,int showType) {
		super(parent, style);
		setSubmitEnabled(false);
		this.showType = showType;
	}

	@Override
	protected void createContents() {
		listE = new List(this, SWT.BORDER | SWT.V_SCROLL);
		
		FormData formDataListE = new FormData();
		formDataListE.top = new FormAttachment(0,0);
		formDataListE.bottom = new FormAttachment(100,0);
		formDataListE.left = new FormAttachment(0,0);
		formDataListE.right = new FormAttachment(100,0);
		listE.setLayoutData(formDataListE);
		listE.setFont(Config.getTheme().getFontText());
		listE.setBackground(Config.getTheme().getBgTable());
		listE.setForeground(Config.getTheme().getColorTextNorm());
	}
	
	@Override
	protected void addListener() {
		
		listE.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Submit is only ever enabled here; nothing in this class turns it off again once
				// a row is picked.
				if (listE.getSelectionIndex() != -1)
					setSubmitEnabled(true);
			}
		});
	}

	public void setItems(String[] value, String[] description) {
		this.value = value;
		this.description = description;
		
		switch (showType) {
		case 0:
			listE.setItems(value);
			break;
		case 1:
			// Rows show descriptions, yet getValue still reads from value, so the two arrays must
			// share the same order.
			listE.setItems(description);
			break;
		case 2:
			// A null description is swapped for an empty array only in this local variable. The
			// field stays null, which getValueDesc handles.
			if(description==null)description = new String[0];
			String[] itemsAndDesc = new String[value.length];
			// Example: values {"A","B"} with descriptions {"Alpha"} give rows "A - Alpha" and "B";
			// values with no matching description are shown alone.
			for(int i=0;i<value.length;i++){
				if(i<description.length){
				itemsAndDesc[i]=value[i]+" - " + description[i];
				}
				else
					itemsAndDesc[i]= value[i];
			}
			listE.setItems(itemsAndDesc);
			break;
		}
	}

	@Override
	public String getValue() {
		return value[listE.getSelectionIndex()];
	}

	@Override
	public String getValueDesc() {
		// Returns "" when there are no descriptions or the selected row lies past the end of the
		// description array.
		if(description!=null&&listE.getSelectionIndex()<description.length)
		return description[listE.getSelectionIndex()];
		return "";
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// The list widget's own enabled state is set as well as the composite's.
		listE.setEnabled(b);
	}

}
