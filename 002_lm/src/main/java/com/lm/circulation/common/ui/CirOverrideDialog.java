/*
 * Shows one line per circulation error held in a CircOverride and blocks in open until Continue or
 * Cancel is pressed. Each error the code marks as overridable also gets an Override check box. The
 * constructor splits the object's code, check and right strings into parallel one-character arrays
 * and counts the overridable errors already checked. Check box changes keep that count current,
 * and Continue is enabled only while every overridable error is checked. Continue then writes '1'
 * into the check string for each overridable position and stores it on the caller's CircOverride;
 * Cancel leaves that object alone.
 */
package com.lm.circulation.common.ui;

import com.lm.circulation.common.code.CircOverride;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CirOverrideDialog extends Dialog {

    protected boolean result;
    protected Shell shell;
    /**
     * Parallel arrays of one-character strings, where index i is the i-th error: its code, its
     * check flag at construction, the check flag to write back, and in getButton whether it may be
     * overridden ('1').
     */
    String[] errCode;
    String[] oldOverride;
    String[] nowOverride;

    String[] getButton;

    /**
     * Replaced in the constructor by the caller's object, so Continue changes the caller's
     * CircOverride.
     */
    CircOverride override = new CircOverride();
    /**
     * numButtonE counts the check boxes created; oldClick starts as the number of those already
     * checked and then tracks the running count of checked boxes.
     */
    int numButtonE;
    int oldClick;
    int nowClick;
    int afterClick;

    /**
     * Create the dialog.
     *
     * @param parent
     * @param style
     * @param overrideCode
     */
    public CirOverrideDialog(Shell parent, int style, CircOverride overrideCode) {
        super(parent, style);
        setText("Override Dialog");
        // The code string's length sets the number of rows; the check and right strings need at
        // least that many characters or charAt throws.
        int num = overrideCode.getOverrideCode().length();
        errCode = new String[num];
        oldOverride = new String[num];
        nowOverride = new String[num];
        getButton = new String[num];
        override = overrideCode;
        for (int i = 0; i < num; i++) {
            errCode[i] = String.valueOf(overrideCode.getOverrideCode().charAt(i));
            oldOverride[i] = String.valueOf(overrideCode.getOverrideCheck().charAt(i));
            nowOverride[i] = String.valueOf(overrideCode.getOverrideCheck().charAt(i));
            getButton[i] = String.valueOf(overrideCode.getOverrideRight().charAt(i));
        }
        oldClick = getNumClick(oldOverride, getButton);
    }

    /**
     * Counts positions that are both checked and overridable. Example: check '101' with right
     * '111' gives 2, with right '100' gives 1.
     */
    private int getNumClick(String[] overrideValue, String[] enbButton) {
        int numButton = 0;
        for (int i = 0; i < getButton.length; i++) {
            if (overrideValue[i].equals("1") && enbButton[i].equals("1"))
                numButton++;
        }

        return numButton;
    }

    /**
     * Open the dialog.
     *
     * @return the result
     */
    public boolean open() {
        // Runs the SWT event loop until the shell is disposed; result is false unless Continue set
        // it, including when the window is closed from its title bar.
        createContents();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    private void createContents() {
        shell = new Shell(getParent(), getStyle());
        shell.setSize(450, 100);
        // y grows by 20 per row, but shell.pack at the end sets the final size from the layout.
        int y = 100;
        shell.setText("GetValue");
        FormLayout formLayout = new FormLayout();
        formLayout.spacing = 5;
        formLayout.marginWidth = 5;
        formLayout.marginHeight = 5;
        shell.setLayout(formLayout);

        final Button continueButton = new Button(shell, SWT.NONE);
        continueButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Every overridable position that was unchecked at construction becomes '1', and
                // positions that are not overridable keep their old flag. The boxes themselves are
                // not read, which matches their state because this button is enabled only while
                // all of them are checked.
                for (int i = 0; i < getButton.length; i++) {
                    if (getButton[i].equals("1") && oldOverride[i].equals("0")) {
                        nowOverride[i] = "1";
                    }
                }
                StringBuffer nowOverrideCode = new StringBuffer(setStringBuffer(nowOverride));
                override.setOverrideCheck(nowOverrideCode);
                result = true;
                shell.close();

            }

            private StringBuffer setStringBuffer(String[] stringArray) {
                StringBuffer getString = new StringBuffer();
                for (int i = 0; i < stringArray.length; i++)
                    getString.append(stringArray[i]);
                return getString;
            }
        });
        FormData buttonContinue = new FormData();
        // Rows sit 25 pixels apart starting at 5, so the buttons go just below the last row; three
        // errors put them at 80.
        buttonContinue.top = new FormAttachment(0, 5 + 5 * (errCode.length) + 20 * (errCode.length));
        buttonContinue.left = new FormAttachment(0, 5);
        continueButton.setLayoutData(buttonContinue);
        continueButton.setEnabled(false);
        continueButton.setText("Continue");

        Button[] itemChk = new Button[errCode.length];
        for (int i = 0; i < errCode.length; i++) {
            final Label itemTitle = new Label(shell, SWT.NONE);
            FormData labelTitle = new FormData();
            labelTitle.height = 20;
            labelTitle.top = new FormAttachment(0, 5 + 5 * i + 20 * i);
            labelTitle.left = new FormAttachment(0, 5);
            itemTitle.setLayoutData(labelTitle);
            itemTitle.setText(CircOverride.getOverrideDescription(errCode[i].charAt(0)));
            y += 20;
            shell.setSize(450, y);
            // Errors that are not overridable get only a label, and their itemChk slot stays null.
            if (getButton[i].equals("1")) {
                itemChk[i] = new Button(shell, SWT.CHECK);
                FormData buttonChk = new FormData();
                buttonChk.height = 20;
                buttonChk.width = 80;
                buttonChk.top = new FormAttachment(0, 5 + 5 * i + 20 * i);
                buttonChk.left = new FormAttachment(itemTitle, 5);
                itemChk[i].setLayoutData(buttonChk);
                itemChk[i].setText("Override");
                if (oldOverride[i].equals("1"))
                    itemChk[i].setSelection(true);
                else
                    itemChk[i].setSelection(false);
                numButtonE++;

                // continue is only enabled once every overridable error is checked
                itemChk[i].addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        Button checkBox = (Button) e.getSource();
                        afterClick = checkClick(checkBox.getSelection());
                        if (afterClick == numButtonE && numButtonE > 0)
                            continueButton.setEnabled(true);

                        else
                            continueButton.setEnabled(false);
                    }
                });

            }
        }
        // With no overridable errors numButtonE is 0, so Continue stays disabled and Cancel is the
        // only way to leave with a result.
        if (oldClick == numButtonE && numButtonE > 0)
            continueButton.setEnabled(true);
        else
            continueButton.setEnabled(false);
        // Cancel closes without touching the CircOverride, so open returns false.
        final Button cancelButton = new Button(shell, SWT.NONE);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                result = false;
                shell.close();
            }
        });
        FormData buttonCancel = new FormData();
        buttonCancel.top = new FormAttachment(0, 5 + 5 * (errCode.length) + 20 * (errCode.length));
        buttonCancel.left = new FormAttachment(0, 90);
        cancelButton.setLayoutData(buttonCancel);
        cancelButton.setText("Cancel");

        shell.pack();

    }

    /**
     * The parameter hides the nowClick field: a newly checked box adds one to oldClick, an
     * unchecked one subtracts one, and the new count is returned.
     */
    private int checkClick(boolean nowClick) {

        if (nowClick == true)
            oldClick++;
        if (nowClick == false)
            oldClick--;
        return oldClick;
    }
}
