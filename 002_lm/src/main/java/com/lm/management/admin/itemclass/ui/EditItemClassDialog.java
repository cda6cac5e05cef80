/*
 * Shows a small modal window for renaming one item class, with a read-only ID box, an editable
 * name box, and OK and Cancel buttons. The caller builds the dialog and calls open, which creates
 * the widgets, fills both boxes, selects the whole name and runs the SWT event loop until the
 * window is disposed. OK or the Enter key stores the typed name in result and closes the window.
 * Cancel or the title-bar close leave result null, so open returns either the new name or null.
 */
package com.lm.management.admin.itemclass.ui;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * This class is a UI class using for edit description of ItemClass.
 * </p>
 * 
 */

public class EditItemClassDialog extends Dialog
{

    /**
     * Only the OK and Enter handlers set this to the typed name. open resets it to null on each
     * call, so a cancelled reopen returns null rather than an earlier name.
     */
    protected Object result;
    protected Shell shell;
    private Text txtID;
    private Text txtName;
    /* messages bundle */
    public ResourceBundle messages = ResourceBundle.getBundle(
            "com.lm.management.admin.itemclass.message.MessagesBundleEditItemClassDialog",
            new Locale(Config.getLanguage(),
                    Config.getCountry()));
    
    /**
     * The style only reaches the SWT Dialog base; createContents builds the shell with its own
     * fixed style bits.
     */
    public EditItemClassDialog(Shell parent, int style)
    {
        super(parent, style);
    }

    public EditItemClassDialog(Shell parent)
    {
        this(parent, SWT.NONE);
    }

    /**
     * Open the dialog.
     * 
     * @param ID for editing
     * @param Name for editing
     * @return the result
     */
    public Object open(String ID, String Name)
    {
        result = null;
        // The widgets must exist before their texts are set, so createContents runs first, and
        // each call builds a fresh shell.
        createContents();
        txtID.setText(ID);
        txtName.setText(Name);
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();        
        // Selecting the whole name means the first keystroke replaces the old name.
        txtName.setSelection(0,txtName.getText().length());        
        // This blocks the caller until close disposes the shell. When readAndDispatch finds no
        // event it returns false, and sleep then waits for the next one instead of spinning.
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    protected void createContents()
    {
        // APPLICATION_MODAL keeps the user out of other windows while renaming. The pixel offsets
        // below are laid out for the fixed 316 by 123 size.
        shell = new Shell(getParent(), SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL);
        shell.setLayout(new FormLayout());
        shell.setBackground(Config.getTheme().getBgBase());
        shell.setFont(Config.getTheme().getFontText());
        shell.setSize(316, 123);
        shell.setText(messages.getString("title"));

        txtName = new Text(shell, SWT.BORDER);
        FormData formDataName = new FormData();
        formDataName.right = new FormAttachment(100, -5);
        formDataName.bottom = new FormAttachment(0, 63);
        formDataName.top = new FormAttachment(0, 39);
        formDataName.left = new FormAttachment(0, 70);
        txtName.setLayoutData(formDataName);
        txtName.setFont(Config.getTheme().getFontText());

        txtID = new Text(shell, SWT.BORDER);
        FormData formDataId = new FormData();
        formDataId.bottom = new FormAttachment(0, 34);
        formDataId.top = new FormAttachment(0, 10);
        formDataId.right = new FormAttachment(0, 170);
        formDataId.left = new FormAttachment(0, 70);
        txtID.setLayoutData(formDataId);
        txtID.setBackground(Config.getTheme().getBgBase());
        txtID.setFont(Config.getTheme().getFontText());
        // The ID is shown for context only; disabling the box stops it from being changed, and
        // open returns nothing from it.
        txtID.setEnabled(false);
        
        Label idLabel = new Label(shell, SWT.NONE);
        FormData formDataIdLabel = new FormData();
        formDataIdLabel.bottom = new FormAttachment(0, 34);
        formDataIdLabel.top = new FormAttachment(0, 10);
        formDataIdLabel.right = new FormAttachment(0, 65);
        formDataIdLabel.left = new FormAttachment(0, 10);
        idLabel.setLayoutData(formDataIdLabel);
        idLabel.setBackground(Config.getTheme().getBgBase());
        idLabel.setFont(Config.getTheme().getFontText());
        idLabel.setText(messages.getString("idLabel"));

        Label nameLabel = new Label(shell, SWT.NONE);
        FormData formDataNameLabel = new FormData();
        // The top sits 5 below the ID label's bottom, which is at 34, and the bottom sits 29 below
        // that edge. So the label spans 39 to 63, matching the name box.
        formDataNameLabel.bottom = new FormAttachment(idLabel, 29, SWT.BOTTOM);
        formDataNameLabel.top = new FormAttachment(idLabel, 5, SWT.DEFAULT);
        formDataNameLabel.right = new FormAttachment(0, 65);
        formDataNameLabel.left = new FormAttachment(0, 10);
        nameLabel.setLayoutData(formDataNameLabel);
        nameLabel.setBackground(Config.getTheme().getBgBase());
        nameLabel.setFont(Config.getTheme().getFontText());
        nameLabel.setText(messages.getString("nameLabel"));

        final Button okButton = new Button(shell, SWT.FLAT);
        FormData formDataOk = new FormData();
        okButton.setLayoutData(formDataOk);
        okButton.setBackground(Config.getTheme().getBgBase());
        okButton.setFont(Config.getTheme().getFontBold());
        okButton.setText(messages.getString("okButton"));

        final Button cancelButton = new Button(shell, SWT.FLAT);
        // These attachments refer to cancelButton, so they can only be filled once it exists.
        // FormData is read at layout time, so attaching formDataOk earlier still works. OK ends 5
        // pixels left of Cancel and is 70 wide.
        formDataOk.top = new FormAttachment(cancelButton, -24, SWT.BOTTOM);
        formDataOk.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
        formDataOk.left = new FormAttachment(cancelButton, -75, SWT.LEFT);
        formDataOk.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
        FormData formDataCancel = new FormData();
        formDataCancel.top = new FormAttachment(100, -29);
        formDataCancel.bottom = new FormAttachment(100, -5);        
        // Cancel's right edge lines up with the name box's right edge and the button is 75 wide,
        // so both buttons sit under the right end of the name box.
        formDataCancel.left = new FormAttachment(txtName, -75, SWT.RIGHT);
        formDataCancel.right = new FormAttachment(txtName, 0, SWT.RIGHT);
        cancelButton.setLayoutData(formDataCancel);
        cancelButton.setFont(Config.getTheme().getFontBold());
        cancelButton.setBackground(Config.getTheme().getBgBase());
        cancelButton.setText(messages.getString("cancelButton"));
        
        // Applies the shared text-limit helper with 64 to the name box.
        TextAndStyledTextOperator.setTextLimit(txtName, 64);
        
        txtName.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent event)
            {
                // Enter on the main keyboard or the keypad acts like OK.
                if(event.keyCode==SWT.CR || event.keyCode==SWT.KEYPAD_CR)
                    {
                    // An empty name is refused and the dialog stays open. The check is exact, so a
                    // name of only spaces is accepted.
                    if (txtName.getText().equalsIgnoreCase(""))
                    {
                        return;
                    }
                    result = txtName.getText();
                    shell.close();
                }
            }
        });
        okButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if (txtName.getText().equalsIgnoreCase(""))
                {
                    return;
                }
                result = txtName.getText();
                shell.close();
            }
        });

        // Closing without setting result makes open return null, which ItemClassEditorImpl treats
        // as no change.
        cancelButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                shell.close();
            }
        });
    }
}
