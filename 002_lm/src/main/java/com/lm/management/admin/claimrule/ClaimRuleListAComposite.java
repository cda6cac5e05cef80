/*
 * Shows claim rules in a seven-column SWT table and lets the user edit or reset the selected one.
 * loadDataList fetches the rows from ClaimRuleOperator and createColumn defines the headers.
 * deleteRecord and openEditor both use the table's selection index as an index into getDataList(),
 * so table rows and the data list must stay in the same order.
 */
package com.lm.management.admin.claimrule;

import com.lm.common.dboperator.ClaimRuleOperator;
import com.lm.common.dboperator.bean.ClaimRuleRecord;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.abstractlisteditor.ATableListComposite;

import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class ClaimRuleListAComposite  extends ATableListComposite{
	/**
	 * Static and shared by every instance; passed unchanged to the superclass constructor.
	 */
	private static int emptyColumn = 1;
	
	public ClaimRuleListAComposite(Composite parent, int style) {
		super(parent, style, emptyColumn);
		this.setVisible(true);
	}
	
	@Override
	protected ArrayList<ITableFiller> loadDataList() {
		return ClaimRuleOperator.loadClaimRule();
	}
	
	@Override
	protected void createColumn() {
		// The ID column must stay first, because deleteRecord reads the rule ID from cell 0 of the
		// selected row.
		TableColumn tblclmnClaimid = new TableColumn(table, SWT.NONE);
		tblclmnClaimid.setWidth(100);
		tblclmnClaimid.setText("ClaimId");		

		TableColumn tblclmnName = new TableColumn(table, SWT.NONE);
		tblclmnName.setWidth(100);
		tblclmnName.setText("Name");

		TableColumn tblclmnFirstclaim = new TableColumn(table, SWT.NONE);
		tblclmnFirstclaim.setWidth(100);
		tblclmnFirstclaim.setText("First_Claim");

		TableColumn tblclmnRepeatclaim = new TableColumn(table, SWT.NONE);
		tblclmnRepeatclaim.setWidth(100);
		tblclmnRepeatclaim.setText("Repeat_Claim");

		TableColumn tblclmnMaxclaim = new TableColumn(table, SWT.NONE);
		tblclmnMaxclaim.setWidth(100);
		tblclmnMaxclaim.setText("Max_Claim");

		TableColumn tblclmnAutoclaim = new TableColumn(table, SWT.NONE);
		tblclmnAutoclaim.setWidth(100);
		tblclmnAutoclaim.setText("Auto_Claim");
		
		TableColumn tblclmnLevel = new TableColumn(table, SWT.NONE);
		tblclmnLevel.setWidth(100);
		tblclmnLevel.setText("Level");
		
	}

	@Override
	protected void deleteRecord() {
		ArrayList<ITableFiller> dataList = getDataList();
		int index = table.getSelectionIndex();
		// The ID comes from the table text and the old record from the data list at the same
		// index. With nothing selected, SWT returns index -1 and an empty selection array, so
		// these lines throw.
		int claimruleid=Integer.valueOf(table.getSelection()[0].getText(0));
		ClaimRuleRecord newRecord = new ClaimRuleRecord();
		ClaimRuleRecord oldRecord = new ClaimRuleRecord();
		oldRecord=(ClaimRuleRecord)dataList.get(index);
		// Deleting resets the rule to default values instead of removing the row
		newRecord.setClaimruleid(claimruleid);
		// The defaults sit at the low end of what checkValue in the editor accepts: first 0,
		// repeat 1, max 1, level 't'.
		newRecord.setName("");
		newRecord.setFirst_claim(0);
        newRecord.setRepeat_claim(1);
        newRecord.setMax_claim(1);
        newRecord.setAuto_claim('n');
        newRecord.setLevel('t');
        newRecord.setEn_first_text("");
        newRecord.setTh_first_text("");
        newRecord.setEn_repeat_text("");
        newRecord.setTh_repeat_text("");
		try {
			ClaimRuleOperator.updateRecord(oldRecord, newRecord);
			ClaimRuleOperator.commitOperation();
		} catch (SQLException e) {
			// On failure the error is printed and reported to the user, and no commit runs.
			e.printStackTrace();
			Messenger.error(getShell(), "Resetting the claim rule failed: " + e.getMessage());
		}
	}

	@Override
	protected void openEditor() {
		// Both modes pass the selected row; in add mode the dialog copies only its ID into the
		// form.
		int index = table.getSelectionIndex();
		ClaimRuleEditorADialog dlg = new ClaimRuleEditorADialog(getParent()
				.getShell(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		if(mode.equals("add")){
			dlg.open(true, getDataList().get(index));
		}else{
			dlg.open(false, getDataList().get(index));
		}
	}
}
