/*
 * Shows a small modal window with one text field prefilled with a given string, and returns a
 * string once the user closes it. open builds the shell, centres it on the parent and runs the
 * event loop until the shell is disposed. The key listener decides the result: Enter or keypad
 * Enter stores the field's text in input and closes the window. Escape closes it without touching
 * input, so open then returns the original string.
 */
package com.lm.catalogue.newedit.print.impl;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BarcodeTableEditDialog extends Dialog {

    private String title;
    private Text text;
    /**
     * Holds the starting text and, once Enter is pressed, the edited text; open returns whichever
     * it holds when the shell is gone.
     */
    protected String input;
    protected Shell shell;

    /**
     * Create the dialog.
     * @param parent
     * @param title
     * @param input
     */
    public BarcodeTableEditDialog(Shell parent, String title, String input) {
        super(parent, SWT.NONE);
        this.title = title;
        this.input = input;
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public String open() {
        createContents();

        //place dialog in center of parent
        DialogOperator.placeDialogInCenter(getParent(), shell);

        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Blocks the caller by dispatching events until the shell is disposed, which happens when
        // either key closes it or the window is closed from its title bar.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return input;
    }

    /**
     * Create contents of the dialog.
     */
    protected void createContents() {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setLayout(new FormLayout());
        shell.setSize(285, 133);
        shell.setText(title);

        text = new Text(shell, SWT.BORDER);
        FormData fd_text = new FormData();
        fd_text.bottom = new FormAttachment(100, -5);
        fd_text.right = new FormAttachment(100, -5);
        fd_text.top = new FormAttachment(0, 5);
        fd_text.left = new FormAttachment(0, 5);
        text.setLayoutData(fd_text);
        text.setText(input);
        ConfigGui.setControlProperties(shell);
        text.addKeyListener(new CustomKeyAdapter());
    }

    class CustomKeyAdapter extends KeyAdapter {

        public void keyReleased(KeyEvent e) {
            // Closing here leaves input unchanged.
            if (e.keyCode == SWT.ESC) {
                shell.close();
            } else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                // The text is read before close, because closing the shell disposes the field with
                // it.
                input = text.getText();
                shell.close();
            }
        }
    };
}
