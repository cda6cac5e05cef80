/*
 * Shows a modal confirm dialog for one circulation override and returns whether the user chose
 * Override. The constructor only stores the record type. open stores the code and the ID, builds
 * the shell through createContents, then runs its own event loop until the shell is disposed, and
 * returns result. The Override button sets result to true before it closes the shell; Cancel and
 * the title-bar close leave result false. The record type decides whether the ID row is labelled
 * as a barcode ('i') or as a patron (any other value), and the type row shows the description of
 * the code.
 */
package com.lm.circulation.common.impl;

import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.code.CircOverride;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.DialogOperator;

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

/**
 * 这个类显示Circulation override对话框，让用户确认是否覆盖。
 */
public class CircOverrideDialog extends Dialog
{
    /**
     * Starts false, and only the Override button sets it, so Cancel or the window's close box
     * yield false.
     */
    protected boolean result = false;
    /**
     * Assigned anew by createContents on each open; it is null until then.
     */
    protected Shell shell;
    
    /**
     * Turned into readable text by CircOverride.getOverrideDescription in the type row.
     */
    private char overrideCode;
    private String objectID;
    /**
     * Only 'i' selects the barcode label; 'p' or any other char gives the patron label.
     */
    private char recordType;
    
    /**
     * @wbp.parser.constructor
     */
    public CircOverrideDialog(Shell parent, char recordType)
    {
        super(parent, SWT.NONE);
        this.recordType = recordType;

    }
    
    /**
     * 打开对话框
     * @param overrideCode - 代码
     * @param objectID - Patron 或 Barcode.
     * @return “true”（如果被覆盖）。
     */
    public boolean open(char overrideCode,  String objectID)
    {
        // A null ID becomes "", because Label.setText throws IllegalArgumentException on null.
        if(objectID!=null)
            this.objectID=objectID;
        else
            this.objectID="";
        this.overrideCode=overrideCode;
        // Must run before shell.open, since createContents is what assigns shell.
        createContents();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Blocks the caller until a button or the close box disposes the shell. When
        // readAndDispatch finds no event, sleep waits for the next one. Must be called on the
        // display's UI thread.
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch()) display.sleep();
        }
        return result;
    }
    
    protected void createContents()
    {
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // open.
        shell = new Shell(getParent(), SWT.DIALOG_TRIM
                | SWT.APPLICATION_MODAL);
        shell.setLayout(new FormLayout());
        // Fixed size of 372 by 119 pixels, with no computed packing.
        shell.setSize(372, 119);
        // Title is the override-dialog title, a space, and the common info title.
        shell.setText(CirculationMessage.
                getOverrideMessage("OverrideDialogTitle")+" "+
                CommonMessage.
                    getString("Title.Info"));
        
        Label idLabel = new Label(shell, SWT.NONE);
        FormData fd_idLabel = new FormData();
        fd_idLabel.right = new FormAttachment(0, 80);
        fd_idLabel.bottom = new FormAttachment(0, 29);
        fd_idLabel.top = new FormAttachment(0, 5);
        fd_idLabel.left = new FormAttachment(0, 6);
        idLabel.setLayoutData(fd_idLabel);
        // Placeholder text that is replaced near the end by the localized barcode or patron label.
        idLabel.setText("Id");
        
        Label idText = new Label(shell, SWT.NONE);
        FormData fd_idText = new FormData();
        // The value label shares idLabel's top and bottom, starts 5px to its right and stretches
        // to 5px from the shell's right edge.
        fd_idText.bottom = new FormAttachment(idLabel, 0, SWT.BOTTOM);
        fd_idText.right = new FormAttachment(100, -5);
        fd_idText.top = new FormAttachment(idLabel, 0, SWT.TOP);
        fd_idText.left = new FormAttachment(idLabel, 5, SWT.RIGHT);
        idText.setLayoutData(fd_idText);
        
        Label typeLabel = new Label(shell, SWT.NONE);
        FormData fd_typeLabel = new FormData();
        // The type row runs from 6px to 29px below idLabel's bottom, so it is 23px tall and lines
        // up with idLabel's left and right edges.
        fd_typeLabel.bottom = new FormAttachment(idLabel, 29, SWT.BOTTOM);
        fd_typeLabel.right = new FormAttachment(idLabel, 0, SWT.RIGHT);
        fd_typeLabel.top = new FormAttachment(idLabel, 6, SWT.BOTTOM);
        fd_typeLabel.left = new FormAttachment(idLabel, 0, SWT.LEFT);
        typeLabel.setLayoutData(fd_typeLabel);
        typeLabel.setText("Type");
        
        Label typeText = new Label(shell, SWT.NONE);
        FormData fd_typeText = new FormData();
        fd_typeText.bottom = new FormAttachment(typeLabel, 0, SWT.BOTTOM);
        fd_typeText.right = new FormAttachment(idText, 0, SWT.RIGHT);
        fd_typeText.top = new FormAttachment(idText, 5, SWT.BOTTOM);
        fd_typeText.left = new FormAttachment(typeLabel, 5, SWT.RIGHT);
        typeText.setLayoutData(fd_typeText);
        
        Button cancelButton = new Button(shell, SWT.FLAT);
        cancelButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                shell.close();
            }
        });
        FormData fd_cancelButton = new FormData();
        // Cancel occupies the band from 29px to 5px above the shell's bottom. It is 65px wide and
        // its right edge lines up with typeText.
        fd_cancelButton.top = new FormAttachment(100, -29);
        fd_cancelButton.bottom = new FormAttachment(100, -5);
        fd_cancelButton.left = new FormAttachment(typeText, -65, SWT.RIGHT);
        fd_cancelButton.right = new FormAttachment(typeText, 0, SWT.RIGHT);
        cancelButton.setLayoutData(fd_cancelButton);
        cancelButton.setText("&Cancel");
        
        Button overrideAndContinueButton = new Button(shell, SWT.FLAT);
        overrideAndContinueButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                result = true;
                shell.close();
            }
        });
        FormData fd_overrideAndContinueButton = new FormData();
        fd_overrideAndContinueButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
        // Override spans from 175px to 5px left of Cancel, so it is 170px wide with a 5px gap.
        fd_overrideAndContinueButton.left = new FormAttachment(cancelButton, -175, SWT.LEFT);
        fd_overrideAndContinueButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
        fd_overrideAndContinueButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
        overrideAndContinueButton.setLayoutData(fd_overrideAndContinueButton);
        // Puts Override before Cancel in the sibling order, which SWT also uses as the default tab
        // order.
        overrideAndContinueButton.moveAbove(cancelButton);
        overrideAndContinueButton.setText("&Override");
        
        // Values are set only after all widgets exist, from the fields that open stored.
        idText.setText(objectID);
        typeText.setText(CircOverride.
                getOverrideDescription(overrideCode));
        if (recordType == 'i')
        {
            idLabel.setText(CommonMessage.
                    getString("Text.barcode"));
        }
        else
        {
            idLabel.setText(CommonMessage.
                    getString("Text.patron"));
        }

        typeLabel.setText(CommonMessage.
                getString("Text.type"));
        
        // Shared styling is applied to the shell and then to its direct children, which here are
        // all of the labels and buttons.
        ConfigGui.setControlProperties(shell);
        ConfigGui.setControlProperties(shell.getChildren());
        // Runs after setSize, so centring over the parent uses the final 372 by 119 size.
        DialogOperator.placeDialogInCenter(getParent(), shell);
    }
}
