/*
 * Backs a dialog that edits one copy row made of three values: barcode, copy count and location.
 * The dialog's widgets and shell are injected through the setters before use. loadRelatedDataToUI
 * then fills the location combo from the LOCATION table and shows the row. okButtonClick reads the
 * edited values back in the same index order.
 */
package com.lm.common.recordmanager.recordeditor.summary.common.dialog.impl;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class EditRowOfCopyItemDialogImpl {
	
	private Text txtBarcode;
	private Spinner spinCopyNum;
	private Combo comboLocation;
	private Shell shell;
	
	public EditRowOfCopyItemDialogImpl() {

	}

	/**
	 * Returns the barcode, the spinner value as decimal text and the location text at indices 0, 1
	 * and 2, the same layout loadRelatedDataToUI reads.
	 */
	public String[] okButtonClick() {
		String[] strResult = new String[3];
		strResult[0] = txtBarcode.getText();
		strResult[1] = spinCopyNum.getSelection()+"";
		strResult[2] = comboLocation.getText();			
		return strResult;
	}
	
	public void loadRelatedDataToUI(String []strList) {	
		DbParam dbConnection = DbConfig.getInstance();
		ResultSet rs = null; 
		String columnName = "EN_NAME";
		// The name column is TH_NAME only when the configured language is exactly "th"; every
		// other language uses EN_NAME.
		if (Config.getLanguage().equals("th"))
			columnName = "TH_NAME";
		try {
			// Each row yields one combo entry of the form "LOCID - name", so location id L1 named
			// Main becomes "L1 - Main".
			rs = dbConnection.retrieveResultSet("SELECT \"LOCID\" || ' - ' || \""+columnName+"\" AS FULL_LOCATION FROM "+Config.getSchema()+".LOCATION");
			while (rs.next()) { 
				comboLocation.add(rs.getString("FULL_LOCATION"));
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(e.getMessage(), e);
		} finally {
			// Runs on success and after a logged SQLException, so the statement behind rs is
			// always handed back.
			dbConnection.releaseStatement(rs);
		}		
		
		txtBarcode.setText(strList[0]);
		comboLocation.setText(strList[2]);

		try {
			// strList[1] must be integer text such as "3"; anything else is logged and closes the
			// dialog shell.
			spinCopyNum.setSelection(Integer.parseInt(strList[1]));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Logger.getLogger(this.getClass()).error("This NumberFormatException should never occur",e);
			shell.close();
		}		
	}

	public void setComboLocation(Combo comboLocation) {
		this.comboLocation = comboLocation;
	}

	public void setTxtBarcode(Text txtBarcode) {
		this.txtBarcode = txtBarcode;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	public void setSpinCopyNum(Spinner spinCopyNum) {
		this.spinCopyNum = spinCopyNum;
	}
}
