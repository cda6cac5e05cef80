package com.lm.circulation.checkout.ui;

import com.lm.circulation.common.ui.CommonSearch;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A search area that extends CommonSearch and provides user functions of 
 * buttons for this search area.
 *
 */
public class CheckOutItemSearch extends CommonSearch {
	private Button newTempBtn;
	private Button checkoutBtn;
	// -1: nothing chosen
	private int recordId = -1; 

    /**
     * Constructs this CheckOutItemSearch object. 
     * @param parent Composite instance. 
     * @param style Style of Composite.
     * @param tableLabel label of search table.
     */
    public CheckOutItemSearch(
        Composite parent,
        int style,
        String tableLabel) {
        super('i', parent, style, tableLabel, 0);
    }
    /**
     * @see com.lm.circulation.common.ui.CommonSearch#addContents()
     */
    public void addContents() {
		setLayout(new FormLayout());

		// Positions are fixed pixel offsets from the top-left of this composite: both buttons span
		// y 369 to 393.
		checkoutBtn = new Button(this, SWT.FLAT);

		FormData formData_checkoutBtn = new FormData(); 
		formData_checkoutBtn.top = new FormAttachment(0, 369);
		formData_checkoutBtn.bottom = new FormAttachment(0, 393);
		formData_checkoutBtn.right = new FormAttachment(0, 110);
		formData_checkoutBtn.left = new FormAttachment(0, 10);
		checkoutBtn.setFont(Config.getTheme().getFontBold());
		checkoutBtn.setLayoutData(formData_checkoutBtn);
		checkoutBtn.setText("Chec&k out");

		newTempBtn = new Button(this, SWT.FLAT);

		FormData formData_newTempBtn = new FormData(); 
		formData_newTempBtn.top = new FormAttachment(0, 369);
		formData_newTempBtn.bottom = new FormAttachment(0, 393);
		formData_newTempBtn.right = new FormAttachment(checkoutBtn, 100, SWT.RIGHT);
		formData_newTempBtn.left = new FormAttachment(checkoutBtn, 5, SWT.RIGHT);
		newTempBtn.setFont(Config.getTheme().getFontBold());
		newTempBtn.setLayoutData(formData_newTempBtn);
		newTempBtn.setText("&New Record");
		
		// The button is still created and placed without this permission, so the layout stays the
		// same, but it cannot be pressed.
		if(!LmSession.hasPermission(110))
			newTempBtn.setEnabled(false);
		addListener();
    }
    
    private void addListener(){
    	checkoutBtn.addSelectionListener(new SelectionAdapter(){
    		public void widgetSelected(SelectionEvent e) {
    			// Reads the item id of the selected row from the base class selection. It must be
    			// numeric or parseInt throws.
    			recordId = Integer.parseInt(itemSelect[ITEM_COLUMN_ITEMID]);
    			// Closing the shell ends the search; the caller then reads getRecordId.
    			getShell().close();
    		}
    	});
 
    	newTempBtn.addSelectionListener(new SelectionAdapter(){
    		public void widgetSelected(SelectionEvent e) {
    			// Reset to 0 before the dialog opens; it then holds whatever the dialog returns,
    			// and the search closes either way.
    			recordId = 0;
    			NewTempRecordDialog dialog =
    				new NewTempRecordDialog(getShell());
    			recordId = dialog.open();
    			getShell().close();
    		}
    	});
    }
    /**
     * Need nothing when user selects a row in the Table.
     */
    public void handleSelect() {
    }
    /**
     * @see com.lm.circulation.common.ui.CommonSearch#verifySelection(boolean)
     */
    public void verifySelection(boolean enable) {
          // Check out is enabled only while a valid row is selected, so recordId is read from a
          // real selection.
          checkoutBtn.setEnabled(enable);
    }
    /**
     * @see com.lm.circulation.common.ui.CommonSearch#enableAction(boolean)
     */
    protected void enableAction(boolean enable) {
		checkoutBtn.setEnabled(enable);
    }
    /**
     * recordId decides if the check out routine continues or not. 
     * It holds the id of the selected item, the value returned by the 
     * new record dialog, or -1 if the user chose nothing.
     */
   public int getRecordId(){
        return recordId;
    }
}
