/*
 * A modal text-entry dialog for editing one template value. The constructor stores the starting
 * text both as the initial content and as the default result. open builds a new shell, runs its
 * own event loop until that shell is disposed, then returns result. OK replaces result with the
 * edited text before disposing the shell, while Cancel or closing the window disposes it without
 * touching result. In those two cases the caller gets the original string back.
 */
package com.lm.common.recordmanager.recordeditor.template;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class InputDialogForRETemplate extends Dialog {

    /**
     * Holds a String: either the constructor's text or the text box's content at the moment OK is
     * pressed.
     */
    protected Object result;
    protected Shell shell;
    private StyledText textBox;
    /**
     * The text shown when the contents are built.
     */
    String data;
    ResourceBundle  messages;
    /**
     * Create the dialog.
     * @param parent
     * @param style
     * @param currentData initial text, also returned if the dialog is cancelled
     */
    public InputDialogForRETemplate(Shell parent, int style, String currentData) {
        super(parent, style);
        data = currentData;
        result = currentData;
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public Object open() {
        // Each call creates a fresh shell and text box, so the dialog can be reopened once the
        // previous shell has been disposed.
        createContents();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // This nested loop blocks the caller until OK, Cancel or the window's close button
        // disposes the shell.
        while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                        display.sleep();
                }
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    protected void createContents() {
        // APPLICATION_MODAL keeps other windows of the application from taking input while the
        // dialog is open.
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        messages = ResourceBundle.getBundle(
                "com.lm.common.recordmanager.recordeditor."+
                "message."+"MessagesBundleREView", new Locale(Config.getLanguage(), Config.getCountry()));
        shell.setLayout(new FormLayout());
        // With the window at 374x286 and the text box ending 225 pixels from the top, the 30-pixel
        // strip at the bottom edge is left for the buttons.
        shell.setSize(374, 286);
        shell.setText(messages.getString("InputDialogTitle"));

        textBox = new StyledText(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        FormData fd_textBox = new FormData();
        fd_textBox.bottom = new FormAttachment(0, 225);
        fd_textBox.right = new FormAttachment(100, -5);
        fd_textBox.top = new FormAttachment(0, 5);
        fd_textBox.left = new FormAttachment(0, 5);
        textBox.setLayoutData(fd_textBox);

        Button cancelButton = new Button(shell, SWT.FLAT);
        cancelButton.setText("&Cancel");
        cancelButton.setFont(Config.getTheme().getFontBold());
        FormData fd_cancelButton = new FormData();
        fd_cancelButton.bottom = new FormAttachment(100, -5);
        // Cancel spans from 69 to 5 pixels short of the right edge, making it 64 pixels wide and
        // aligned with the text box's right side.
        fd_cancelButton.right = new FormAttachment(textBox, 0, SWT.RIGHT);
        fd_cancelButton.top = new FormAttachment(100, -30);
        fd_cancelButton.left = new FormAttachment(100, -69);
        cancelButton.setLayoutData(fd_cancelButton);

        Button okButton = new Button(shell, SWT.FLAT);
        okButton.setText("&OK");
        okButton.setFont(Config.getTheme().getFontBold());
        FormData fd_okButton = new FormData();
        fd_okButton.bottom =  new FormAttachment(cancelButton, 0, SWT.BOTTOM);
        // OK sits 5 pixels left of Cancel and is 65 pixels wide (from -70 to -5 relative to
        // Cancel's left edge), sharing Cancel's top and bottom.
        fd_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
        fd_okButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
        fd_okButton.left = new FormAttachment(cancelButton, -70, SWT.LEFT);
        okButton.setLayoutData(fd_okButton);
        textBox.setText(data);
        
        okButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                        // The text must be read before dispose, because the text box is destroyed
                        // along with the shell.
                        result = textBox.getText();
                        shell.dispose();
                }
        });
        
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                    shell.dispose();
            }
        });
    }
}
