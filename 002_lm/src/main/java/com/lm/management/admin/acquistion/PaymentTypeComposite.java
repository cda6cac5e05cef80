/*
 * Lists the payment-type codes from the PAYMENT_TYPE table, keyed by PAYTYPEID, and lets the user
 * edit or retire the selected row. Deleting overwrites a row in state 'l' with empty descriptions
 * and state 'e' and commits, rather than removing it. Editing opens AcquisitionEditorADialog
 * pointed at the same table and id column, so its save lands in PAYMENT_TYPE.
 */
package com.lm.management.admin.acquistion;

import com.lm.common.dboperator.AcquistionOperator;
import com.lm.common.dboperator.bean.ACQStateRecord;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.abstractlisteditor.ATableListComposite;

import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class PaymentTypeComposite extends ATableListComposite 
{
	private static int emptyColumn = 1;
	
	protected PaymentTypeComposite(Composite parent, int style) {
		super(parent, style, emptyColumn);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lm.common.misc.view.abstractlisteditor.ATableListComposite#loadDataList()
	 */
	@Override
	protected ArrayList<ITableFiller> loadDataList() {
		return AcquistionOperator.loadACQMethod("PAYTYPEID","PAYMENT_TYPE");
	}

	@Override
	protected void createColumn() {
		TableColumn tblCondcode = new TableColumn(table, SWT.NONE);
		tblCondcode.setWidth(80);
		tblCondcode.setText("PayTypeId");
		
		TableColumn tblEn_Desc = new TableColumn(table, SWT.NONE);
		tblEn_Desc.setWidth(200);
		tblEn_Desc.setText("En_Description");
		
		TableColumn tblTh_Desc = new TableColumn(table, SWT.NONE);
		tblTh_Desc.setWidth(200);
		tblTh_Desc.setText("Th_Description");
		
        TableColumn tblEditable = new TableColumn(table, SWT.NONE);
        tblEditable.setWidth(80);
        tblEditable.setText("State");
      
	}
	@Override
	protected void deleteRecord()
	{
		ArrayList<ITableFiller> dataList = getDataList();
		int index = table.getSelectionIndex();
		// The id is parsed from the first cell of the selected row, so a row must be selected and
		// that cell must hold a number.
		int acqmthid = Integer.valueOf(table.getSelection()[0].getText(0));
		ACQStateRecord newRecord=new ACQStateRecord();
		ACQStateRecord oldRecord=new ACQStateRecord();
		// The cast assumes table rows follow the order of getDataList.
		oldRecord=(ACQStateRecord) dataList.get(index);
		// Rows in any state other than 'l', such as 's', are refused with an error and not
		// changed.
		if(oldRecord.getState()!='l')
		{
			Messenger.error(this.getShell(), "Cannot delete this code");
			return;
		}
		newRecord.setAcqStateId(acqmthid);
		newRecord.setEn_desc("");
		newRecord.setTh_desc("");
		newRecord.setState('e');
		
		try 
		{
			// The commit is reached only after a successful update.
			AcquistionOperator.updateACQState(oldRecord,newRecord, "PAYTYPEID","PAYMENT_TYPE");
			AcquistionOperator.commitOperation();
		} 
		catch (SQLException e) 
		{
			// A failed update is printed and reported to the user.
			e.printStackTrace();
			Messenger.error(this.getShell(), "Cannot delete this code: " + e.getMessage());
		}
		
	}
	@Override
	protected void openEditor() 
	{
		int index = table.getSelectionIndex();
		AcquisitionEditorADialog dlg = new AcquisitionEditorADialog(getParent().getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,"PAYTYPEID","PAYMENT_TYPE");
		// Both branches pass the selected record; the flag decides whether the dialog fills the
		// description fields.
		if (mode.equals("add")) 
		{			
			dlg.open(true, getDataList().get(index));
		} 
		else 
		{
			dlg.open(false, getDataList().get(index));
		}
	}
	

}
