/*
 * Backs the multi-copy dialog, which prepares a table of new copies of one existing item and then
 * saves them as item records. The widgets arrive through setters and must all be set before the
 * click handlers run. loadRelatedDataToScreen reads the source item's location and copy number and
 * fills in the defaults. Generate appends rows with consecutive barcodes checked against the
 * database and the table, while Edit and Remove change single rows. Create loads the source item
 * record and saves one clone per row. Row cells hold barcode, copy number and "LOCID - name" in
 * columns 0 to 2.
 */
package com.lm.common.recordmanager.recordeditor.summary.common.dialog.impl;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.summary.common.dialog.EditRowOfCopyItemDialog;
import com.lm.common.validator.LMValidator;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CopyMultiItemDialogImpl {
    private Text txtBarcodeDefault;
    private Spinner spinCopyNum;
    private Combo comboLocation;
    private Table table;
    private Button generateButton;
    private Button createButton;
    private Button editButton;
	private Button removeButton;
    private Spinner spinNumberToGen;

    private int bibId;
    private int itemId;
    /**
     * One more than the source item's COPY_NUM, or 0 if the item row was not found.
     */
    private int defaultCopyNumber;
    /**
     * The location id of the source item, or null if the item row was not found.
     */
    private String copyLocId;
    
    private ResourceBundle messages;
    private Shell shell;
    private DbParam dbConnection = DbConfig.getInstance();
    /**
     * Keeps the last statement built so that SQL errors can be logged with it.
     */
    private String sql;
    /**
     * The start barcode used by generateButtonClick when the start field is empty.
     */
    private BigInteger intBarcodeDefault = new BigInteger("10000000000001");
    /**
     * Width of the start barcode: generated barcodes keep its leading zeros.
     */
    private int barcodeWidth;

    public void setCreateButton(Button button) {
        this.createButton = button;
    }
    
    public void setShell(Shell shell) {
        this.shell = shell;
    }        
    
    public void setResourceBundle(ResourceBundle rb) {
        this.messages = rb;
    }

    public void setTableInstance(Table tb) {
        this.table = tb;
    }

    public void setComboLocation(Combo comboLocation) {
        this.comboLocation = comboLocation;
    }

    public void setEditButton(Button editButton) {
        this.editButton = editButton;
    }

    public void setTxtBarcodeDefault(Text txtBarcodeDefault) {
        this.txtBarcodeDefault = txtBarcodeDefault;
    }
    
    public void setSpinCopyNumber(Spinner spinCopyNum) {
        this.spinCopyNum = spinCopyNum;
    }

    public void setSpinNumberToGen(Spinner spinNumberToGen) {
        this.spinNumberToGen = spinNumberToGen;
    }
    
    public void setGenerateButton(Button generateButton) {
        this.generateButton = generateButton;
    }

    private void fillComboLocation() {
        String columnName = "EN_NAME";
        // Location names come from TH_NAME when the language is "th" and from EN_NAME otherwise.
        if (Config.getLanguage().equals("th")) {
            columnName = "TH_NAME";
        }
        // Each entry reads "LOCID - name", and other methods split on " - " to get the id back.
        sql = new StringBuilder("SELECT \"LOCID\" || ' - ' || \"").append(columnName).append("\"").append(" AS FULL_LOCATION").append(" FROM ").append(Config.getSchema()).append(".LOCATION").toString();
        ResultSet rs = null;
        try {
            rs = dbConnection.retrieveResultSet(sql);
            while (rs.next()) {
                comboLocation.add(rs.getString("FULL_LOCATION"));
            }
        } catch (SQLException e) {
            // On an SQL error the combo keeps whatever rows were added before it; the finally
            // block releases the statement either way.
            Logger.getLogger(getClass()).error(new StringBuilder(String.valueOf(CommonMessage.getMessageException())).append("\nsql").append(sql).toString(), e);
        } finally {
            dbConnection.releaseStatement(rs);
        }
    }
    
    public String genNewBarcode() {
        return LMRecordFactory.genNewItemBarcode();
    }

    /**
     * Needs the barcode field, the copy spinner and the location combo to be set first. For
     * example, a source item with COPY_NUM 2 gives a default copy number of 3.
     */
    public void loadRelatedDataToScreen(int bibId, int itemId) {
        this.bibId = bibId;
        this.itemId = itemId;
   
        ResultSet rs = null;
        try {
            sql = new StringBuilder("SELECT \"LOCID\",\"COPY_NUM\" FROM ").append(Config.getSchema()).append(".ITEM WHERE \"ITEMID\" = ").append(itemId).toString();
            rs = dbConnection.retrieveResultSet(sql);
            if (rs.next()) {
                copyLocId = rs.getString("LOCID");
                defaultCopyNumber = rs.getInt("COPY_NUM") + 1;
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error(new StringBuilder(String.valueOf(CommonMessage.getMessageException())).append("\nsql").append(sql).toString(), e);
        } finally {
            dbConnection.releaseStatement(rs);
        }
        
        txtBarcodeDefault.setText(genNewBarcode());
        spinCopyNum.setSelection(defaultCopyNumber);
        fillComboLocation();
        // Selects the entry whose id part equals the source location. If none matches, the combo
        // text is left as it was.
        for (int i = 0; i < comboLocation.getItemCount(); i++) {
            if (comboLocation.getItem(i).split(" - ")[0].equals(copyLocId)) {
                comboLocation.setText(comboLocation.getItem(i));
                break;
            }
        }
    }

    /**
     * Starts from a newly generated barcode and adds one until its padded text matches no row's
     * barcode. For example, if the table holds 500 and 501, it returns 502. It compares only
     * against the table rows.
     */
    private BigInteger findUnconflictBarcode() {
        BigInteger tempInteger = new BigInteger(this.genNewBarcode());
        boolean stillConflict = true;
        while (stillConflict) {
            stillConflict = false;
            for (int i = 0; i < table.getItemCount(); i++) {
                if (barcodeText(tempInteger).equals(table.getItem(i).getText(0))) {
                    tempInteger = tempInteger.add(BigInteger.ONE);
                    stillConflict = true;
                    break;
                }
            }
        }
        return tempInteger;
    }

    /**
     * Pads to barcodeWidth so that generated text has the same width as the typed start barcode
     * and compares equal to row cells built the same way.
     */
    private String barcodeText(BigInteger barcode) {
        return StringOperator.fillNumberZero(barcode.toString(), barcodeWidth);
    }

    public void generateButtonClick() {
        // An empty start field triggers a warning, and generation then starts from
        // intBarcodeDefault.
        if (txtBarcodeDefault.getText().equalsIgnoreCase("")) {
            Messenger.info(shell, messages.getString("MSGWarning"), messages.getString("CopyMultiAttachedRecord.msgBoxBarcodeMissing"));
            txtBarcodeDefault.setText(intBarcodeDefault.toString());
        }
        String[] rowTableData = new String[3];
        BigInteger tempInteger = new BigInteger(txtBarcodeDefault.getText());
        // The width is taken from the start text as typed, so "000123" gives width 6 and the next
        // barcode is "000124".
        barcodeWidth = txtBarcodeDefault.getText().length();

        // Each pass first checks the candidate against the database and then against the table. On
        // any duplicate it warns and replaces the candidate with findUnconflictBarcode.
        for (int i = 0; i < spinNumberToGen.getSelection(); i++) {
            if(LMValidator.isBarcodeNotDup(barcodeText(tempInteger))) {
                for (int j = 0; j < table.getItemCount(); j++) {
                    if(table.getItem(j).getText(0).equals(barcodeText(tempInteger))) {
                        Messenger.warn(shell, messages.getString("MSGWarning"), messages.getString("CopyMultiAttachedRecord.msgBoxBarcodeIsDupInPrepareList"));
                        tempInteger = this.findUnconflictBarcode();                        
                    }
                }
            }
            else {
                Messenger.warn(shell, messages.getString("MSGWarning"), messages.getString("CopyMultiAttachedRecord.msgBoxBarcodeIsDupInDB"));
                tempInteger = this.findUnconflictBarcode();
            }
            // Generate Table Item
            TableItem rowTable = new TableItem(table, SWT.NONE);
            rowTableData[0] = barcodeText(tempInteger);
            // Copy numbers count up from the spinner, so a start of 3 and three rows give 3, 4 and
            // 5.
            rowTableData[1] = new StringBuilder().append(spinCopyNum.getSelection() + i).toString();

            if(!comboLocation.getText().equalsIgnoreCase("")) {
                rowTableData[2] = comboLocation.getText();
            }
            else {
                // With no location chosen, the row keeps the source location id followed by a
                // warning suffix.
                rowTableData[2] = new StringBuilder(String.valueOf(copyLocId)).append(" - Wrong LocID Data (Warning)").toString();
            }
            rowTable.setText(rowTableData);
            tempInteger = tempInteger.add(BigInteger.ONE);
        }
        // Advancing the start field and the spinner lets a second Generate click continue the
        // sequence. For example, rows 000123 to 000125 leave 000126 in the field and move the
        // spinner from 3 to 6.
        txtBarcodeDefault.setText(barcodeText(tempInteger));
        spinCopyNum.setSelection(spinCopyNum.getSelection() + spinNumberToGen.getSelection());
        table.setSelection(table.getItemCount() - 1);
        
        this.checkEnableButton();
    }

    /**
     * Edit and Remove are enabled only while a row is selected, and Create only while the table
     * has rows.
     */
    private void checkEnableButton()    {
        // Enable/Disable Edit/Remove Button
        if(table.getSelectionIndex() > -1) {
            editButton.setEnabled(true);
            removeButton.setEnabled(true);
        }
        else {
            editButton.setEnabled(false);
            removeButton.setEnabled(false);
        }
        // Enable/Disable Create Button
        if(table.getItemCount() > 0) {
            createButton.setEnabled(true);
        }
        else {
            createButton.setEnabled(false);
        }        
    }
    /**
     * Requires a selected row, because getSelection()[0] is read. The edit dialog blocks until it
     * is closed, and a null result means it was cancelled.
     */
    public void editButtonClick() {
        String[] strList = new String[3];
        strList[0] = table.getSelection()[0].getText(0);
        strList[1] = table.getSelection()[0].getText(1);
        strList[2] = table.getSelection()[0].getText(2);

        EditRowOfCopyItemDialog editDialog = new EditRowOfCopyItemDialog(shell,SWT.NONE);
        String[] rowTableData = new String[3];
        rowTableData = (String[]) editDialog.open(strList);
        
        if (rowTableData != null) {
            // The index is taken before the row is removed so the edited row can be reinserted at
            // the same place.
            int currentSelect = table.getSelectionIndex();
            // If the edited barcode already exists in the database or in another row, an error is
            // shown and the old barcode is restored. The other edited cells are kept.
            if(LMValidator.isBarcodeNotDup(rowTableData[0])) {
                for (int i = 0; i < table.getItemCount(); i++) {
                    if ((i != table.getSelectionIndex())&&(table.getItem(i).getText(0).equalsIgnoreCase(rowTableData[0])) ) {
                        Messenger.error(shell, messages.getString("TitleBarcodeDuplicate"), messages.getString("MSGBarcodeDuplicate"));
                        rowTableData[0] = table.getSelection()[0].getText(0);
                    }
                }
            }
            else {
                Messenger.error(shell, messages.getString("TitleBarcodeDuplicate"), messages.getString("MSGBarcodeDuplicate"));
                rowTableData[0] = table.getSelection()[0].getText(0);
            }
            
            table.remove(currentSelect);
            TableItem rowTable = new TableItem(table, SWT.NONE, currentSelect);
            rowTable.setText(rowTableData);
            table.setSelection(currentSelect);
        }
    }

    public void createButtonClick() {
        // Uses the 'i' record type with the source item id; the record loaded here is the master
        // that every new copy is cloned from.
        LMRecord lmRecord = LMRecordFactory.createLMRecord('i');
        lmRecord.setRecordId(itemId);
        int statusLoad = RecordOperator.loadRecord(lmRecord);
        int userDecide = SWT.RETRY;
        // Reload the master record while loading fails and the user chooses OK
        do {
            statusLoad = RecordOperator.loadRecord(lmRecord);
            if(statusLoad != 1){
                Logger.getLogger(CopyMultiItemDialogImpl.class).error("Error on read master item record for copy");
                userDecide = Messenger.errorWithCancel(shell, messages.getString("CopyMultiAttachedRecord.Error"), messages.getString("CopyMultiAttachedRecord.msgBoxErrorLoadMasterRecord"));
            }
        }
        while(userDecide == SWT.OK && statusLoad != 1 );
        if(statusLoad != 1)
            return;

        // Fields are reset once on the master, and then each row clones it, so every save starts
        // from the same values.
        LMRecordFactory.resetLMRecordSomeField(lmRecord);
        int saveStatusArray[] = new int[table.getItemCount()];
        boolean saveHasProblem = false;

        for (int i = 0; i < table.getItemCount(); i++) {
            LMRecord tempRecord = (LMRecord) lmRecord.clone();
            TableItem item = table.getItem(i);

            FixedField ff = tempRecord.getFixedField();
            // the row shows "LOCID - name"; the item keeps the location id
            ff.setValue("LOCID", item.getText(2).split(" - ")[0]);
            ff.setValue("BIBID", Integer.toString(bibId));
            ff.setValue("COPY_NUM", item.getText(1));
            tempRecord.setFixedField(ff);

            VarNonMARCField vf = tempRecord.getVarNonMARCField();
            vf.setValue("BARCODE", item.getText(0));
            tempRecord.setVarNonMARCField(vf);

            // Status 1 means saved, and only saved records get a revision history entry, which
            // commits the copy as the editor's save does. A failure does not stop the loop, so
            // later rows are still saved.
            saveStatusArray[i] = RecordOperator.saveRecord(tempRecord, false, HeadingChangeOperator.CHANGE_FROM_CREATE).getStatus();

            if (saveStatusArray[i] != 1) {
                saveHasProblem = true;
            }
            else {
                HistoryOperator historyOperator = new HistoryOperator();
                historyOperator.insertRevisionHistory(tempRecord.getRecordType(), tempRecord.getRecordId(), LmSession.getCurrentStaff().getStaffId(), 'c', 0, true);
            }
        }
        // Lists the barcodes of the failed rows joined by ", ". For example, failures in rows 2
        // and 4 give "<msg><barcode2>, <barcode4>". Rows that saved stay saved, and the completion
        // message is skipped.
        if(saveHasProblem) {
            StringBuffer tempMessage = new StringBuffer(messages.getString("CopyMultiAttachedRecord.msgBoxSaveHasProblem"));
            boolean firstTime = true;
            for (int i = 0; i < saveStatusArray.length; i++) {
                if(saveStatusArray[i] != 1) {
                    if(!firstTime)
                        tempMessage.append(", ");
                    tempMessage.append(table.getItem(i).getText(0));
                    firstTime = false;
                }
            }
            Messenger.error(shell, messages.getString("CopyMultiAttachedRecord.Error"), tempMessage.toString());
            return;
        }
        Messenger.info(shell, messages.getString("CopyMultiAttachedRecord.Complete"), messages.getString("CopyMultiAttachedRecord.msgBoxCopyMultiComplete"));
    }
    
    /**
     * Keeps the first 10 characters, then appends "-", characters 11 to 12, ".", characters 14 to
     * 15, "." and everything from character 17, followed by "0". The literal text "null" is
     * returned unchanged. Input shorter than 17 characters makes substring throw.
     */
    public String stringDateTime2Timestamp(String dateTime) {
        System.out.println(new StringBuilder("a : ").append(dateTime).toString());
        if(dateTime.equalsIgnoreCase("null")) {
            return dateTime;
        }
        return new StringBuilder(dateTime.substring(0, 10)).append("-").append(dateTime.substring(11, 13)).append(".").append(dateTime.substring(14, 16)).append(".").append(dateTime.substring(17, dateTime.length())).append("0").toString();
    }
    
	public void setRemoveButton(Button removeButton) {
		this.removeButton = removeButton;
	}

	/**
	 * After a removal the row now at the same index is selected, or the previous row if the last
	 * row was removed. The buttons and the default copy number are then refreshed.
	 */
	public void removeButtonClick() {
		int selectIndex = table.getSelectionIndex();
		if(selectIndex == -1)
			return;
		table.remove(selectIndex);
		if(table.getItemCount() > selectIndex)
			table.setSelection(selectIndex);
		else if(table.getItemCount() > 0)
			table.setSelection(selectIndex-1);
		this.checkEnableButton();
		this.refreshDefaultCopyNum();
	}

	/**
	 * Sets the copy spinner to the next free number at the chosen location, taking the larger of
	 * the database value and the table's value.
	 */
	public void refreshDefaultCopyNum() {
		String selectedLocId = this.comboLocation.getText().split(" - ")[0];
		DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        int copyNum = 1;
        try{
            // Returns 1 when the bib has no item at this location, otherwise MAX(COPY_NUM) + 1.
            rs = db.retrieveResultSet("SELECT CASE COUNT(*) WHEN 0 THEN 1 ELSE MAX(COPY_NUM) + 1 END FROM " + Config.getSchema() + ".ITEM" +" WHERE BIBID = " + bibId + " AND LOCID = '" + this.comboLocation.getText().split(" - ")[0] + "'");
            if (rs.next()) {
                copyNum = rs.getInt(1);
            }        	
        }
        catch (SQLException e) {
            // On an SQL error copyNum stays at 1 and the message is shown to the user as well as
            // logged.
            String msg = "SQLException on try get MAX(COPY_NUM) + 1 @CopyMultiItemDialog.comboLocationSelect()";
            Logger.getLogger(this.getClass()).error(msg,e);
            Messenger.error(shell, msg);
        }            
        finally {
            db.releaseStatement(rs);
        }
        
        // Starts at -1, so with no matching rows it becomes 0 after the increment and the database
        // value wins. For example, a database value of 5 and table rows 5 and 6 give 7.
        int maxCopyNumFromPreparingList = -1;	
        for(int i = 0; i < table.getItemCount(); i++) {
        	TableItem tbItem = table.getItem(i);
        	if(tbItem.getText(2).split(" - ")[0].equals(selectedLocId)) {
        		int tempCopyNum = Integer.parseInt(tbItem.getText(1).trim());
        		if(maxCopyNumFromPreparingList < tempCopyNum)
        			maxCopyNumFromPreparingList = tempCopyNum;
        	}        			
        }
        maxCopyNumFromPreparingList++;
        if(maxCopyNumFromPreparingList > copyNum)
        	copyNum = maxCopyNumFromPreparingList;
        this.spinCopyNum.setSelection(copyNum);
	}
    
 
}
