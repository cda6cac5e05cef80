package com.lm.serials.checkin.ui;

import com.lm.common.config.Config;
import com.lm.serials.common.ui.CommonSearch;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Component for search and select copy button.
 */
public class SerialCopySearch extends CommonSearch {
	
	private Button actionBtn;
	
	/**
	 * These stay 0 and 'b' if the shell closes without the action button.
	 */
	private int recordId = 0;
	private char unitType = 'b';

	/**
	 * Constructor
	 * 
	 * @param parent parent
	 * @param style style
	 * @param text text
	 * @param recType recType
	 */
	public SerialCopySearch(Composite parent, int style, String text,char recType) {
		super(recType, parent,style, text);
	}

	@Override
	public void addContents() {		
		setLayout(new FormLayout());
		// actionBtn exists only after addContents runs, so setActionButtonText and enableAction
		// must not be called before it.
		actionBtn = new Button(this,SWT.FLAT);
		FormData formData_actionBtn = new FormData();
		formData_actionBtn.top = new FormAttachment(0,369);
		formData_actionBtn.bottom = new FormAttachment(0,393);
		formData_actionBtn.right = new FormAttachment(0,110);
		formData_actionBtn.left = new FormAttachment(0,10);
		actionBtn.setFont(Config.getTheme().getFontBold());
		actionBtn.setLayoutData(formData_actionBtn);
		addListener();
	}

    /**
     * Add listener to components.
     */
	private void addListener() {
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// This only enables the button; it is disabled again only through
				// verifySelection(false).
				if(table.getSelectionCount()>0){
					enableAction(true);
				}
			}
		});		
		actionBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Integer.parseInt throws NumberFormatException if the check-in id column is not
				// numeric, and charAt(0) throws if the unit type is empty; either way the shell
				// stays open.
				recordId = Integer.parseInt(itemSelect[CHKIN_COLUMN_CHKINID]);
				unitType = itemSelect[CHKIN_COLUMN_UNIT_TYPE].charAt(0);
				// Closing the shell ends the dialog, so callers read getRecordId and getUnitType
				// after it returns.
				getShell().close();
			}
		});
	}

	/**
	 * Set text of action button.
	 * 
	 * @param text text
	 */
	public void setActionButtonText(String text) {
		actionBtn.setText(text);		
	}

	@Override
	public void handleSelect() {
		/* nothing to do on select */
	}
	
	@Override
	public void verifySelection(boolean selection){
		if (selection) {
			enableAction(true);
		}
		if (!selection) {
			enableAction(false);
		}
	}

	@Override
	protected void enableAction(boolean activate) {
		actionBtn.setEnabled(activate);
	}
	
	 /**
     * Returns the recordId.
     *
     * @return int
     */
	public int getRecordId() {
		return recordId;
	}
	
	 /**
     * Returns the unitType.
     *
     *  @return char
     */
	public char getUnitType(){
		return unitType;
	}
}
