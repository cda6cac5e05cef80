/*
 * Collects and checks the values typed into the patron class edit form. The setters hand in the
 * form's text widgets, the shell and the message bundle. okButtonPress then reads seven fields,
 * name first and acquisition score last, and returns them in that order. If any field is blank it
 * shows a warning and returns null instead. Every text widget setter must be called before
 * okButtonPress, since it reads each widget; the bundle is read only when the warning is shown.
 */
package com.lm.management.admin.patron.patronclass;

import com.lm.common.misc.Messenger;
import com.lm.management.admin.model.PatronClassSet;

import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditPatronClassDialogImpl {

    private PatronClassSet patronClassSet = new PatronClassSet();

    // All variables below are initialized by their SETter.
    private Text txtAcqScore;
    private Text txtMaxOdueBlock;
    private Text txtMaxFineBlock;
    private Text txtMaxHold;
    private Text txtMaxAllLoan;
    private Text txtBlockLength;
    private Text txtID;
    private Text txtName;
    public ResourceBundle messages;
    private Shell shell;


    /**
     * Replaces the set created when this object was constructed.
     */
    public void setPatronClassSetInstance(PatronClassSet patronClassSet) {
        this.patronClassSet = patronClassSet;
    }

    public void setTextIDInstance(Text txtID) {
        this.txtID = txtID;
    }
    public void setTextNameInstance(Text txtName) {
        this.txtName = txtName;
    }
    public void setTextBlockLengthInstance(Text txtBlockLength) {
        this.txtBlockLength = txtBlockLength;
    }
    public void setTextMaxAllLoanInstance(Text txtMaxAllLoan) {
        this.txtMaxAllLoan = txtMaxAllLoan;
    }
    public void setTextMaxHoldInstance(Text txtMaxHold) {
        this.txtMaxHold = txtMaxHold;
    }
    public void setTextMaxFineBlockInstance(Text txtMaxFineBlock) {
        this.txtMaxFineBlock = txtMaxFineBlock;
    }
    public void setTextMaxOdueBlockInstance(Text txtMaxOdueBlock) {
        this.txtMaxOdueBlock = txtMaxOdueBlock;
    }
    public void setTextAcqScoreInstance(Text txtAcqScore) {
        this.txtAcqScore = txtAcqScore;
    }
    public void setShell(Shell shell) {
        this.shell = shell;
    }

    public void setResourceBundleInstance(ResourceBundle resource) {
        this.messages = resource;
    }



    /**
     * Collects the trimmed field values; warns and returns null if any of them is empty.
     */
    public String[] okButtonPress() {
        // Seven slots, one per editable column; the ID field is not read, so index 0 holds the
        // name.
        String[] results = new String[7];

        results[0] = txtName.getText().trim();
        results[1] = txtBlockLength.getText().trim();
        results[2] = txtMaxAllLoan.getText().trim();
        results[3] = txtMaxHold.getText().trim();
        results[4] = txtMaxFineBlock.getText().trim();
        results[5] = txtMaxOdueBlock.getText().trim();
        results[6] = txtAcqScore.getText().trim();

        // validate each column
        for (int i = 0; i < results.length; i++) {
            // Values were trimmed first, so a field of only spaces counts as empty: "  " becomes
            // "" and fails here. The first empty field ends the check, so one warning is shown at
            // most.
            if (results[i].equals("")) {
                Messenger.warn(shell, messages.getString("messageBoxOKWarningTitle"),
                        messages.getString("messageBoxOKWarning"));
                // Null tells the caller that input was rejected and the dialog should not close
                // with results.
                return null;
            }
        }

        // everything is OK
        return results;
    }

}
