/*
 * Modal editor for one ValueMapping taken from an ITableEditor. It shows the mapping's raw values
 * and mapped values in two side-by-side multi-line fields and writes them back on Save. edit
 * builds the shell, runs the event loop until the shell is closed, and reports whether a save
 * succeeded.
 */
package com.lm.catalogue.import_export.ui;

import com.lm.catalogue.import_export.common.ValueMapping;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.ITableEditor;
import com.lm.common.lmoperator.ITableEditorGUI;
import com.lm.common.misc.Messenger;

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
import org.eclipse.swt.widgets.Text;

public class ValueMappingEditDialog extends Dialog implements ITableEditorGUI
{
    private Text mapText;

    private Text rawText;

    protected ITableEditor editor;

    protected Shell shell;

    /**
     * Result of edit; true only after setValue has accepted the texts.
     */
    private boolean ok;

    public ValueMappingEditDialog(Shell parent)
    {
        super(parent, SWT.NONE);
    }

    @Override
    public boolean edit(ITableEditor editor)
    {
        // Reset first, so an editor holding another object type, or a window closed by its title
        // bar, returns false.
        ok = false;
        if (editor.getObject() instanceof ValueMapping)
        {
            this.editor = editor;
            // createContents needs this.editor, set just above; it returns false when editor is
            // null, and then no dialog opens.
            if (createContents())
            {
                shell.open();
                shell.layout();
                Display display = getParent().getDisplay();
                // Blocks the caller until the shell is disposed by Save, Cancel or the window
                // trim, so ok holds its final value when returned.
                while (!shell.isDisposed())
                {
                    if (!display.readAndDispatch())
                        display.sleep();
                }
            }
        }
        return ok;
    }

    protected boolean createContents()
    {
        if (editor == null)
            return false;
        final ValueMapping map = (ValueMapping) editor.getObject();
        // Application modal, so the rest of the application takes no input until this shell
        // closes.
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setLayout(new FormLayout());
        shell.setSize(400, 300);
        shell.setText("Key:" + editor.getKeyDisplay());

        Label rawLabel = new Label(shell, SWT.BORDER);
        FormData fd_rawLabel = new FormData();
        fd_rawLabel.left = new FormAttachment(0, 5);
        // Each label takes half the width, with a 4 pixel gap in the middle; the text fields below
        // align to these labels.
        fd_rawLabel.right = new FormAttachment(50, -2);
        fd_rawLabel.top = new FormAttachment(0, 7);
        fd_rawLabel.bottom = new FormAttachment(0, 29);
        rawLabel.setLayoutData(fd_rawLabel);
        rawLabel.setText("Raw value");

        Label mapLabel = new Label(shell, SWT.BORDER);
        FormData fd_mapLabel = new FormData();
        fd_mapLabel.bottom = new FormAttachment(rawLabel, 0, SWT.BOTTOM);
        fd_mapLabel.right = new FormAttachment(100, -5);
        fd_mapLabel.left = new FormAttachment(50, 2);
        fd_mapLabel.top = new FormAttachment(rawLabel, 0, SWT.TOP);
        mapLabel.setLayoutData(fd_mapLabel);
        mapLabel.setText("Map to");

        rawText = new Text(shell, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        FormData fd_rawText = new FormData();
        // Leaves 34 pixels at the bottom for the button row.
        fd_rawText.bottom = new FormAttachment(100, -34);
        fd_rawText.right = new FormAttachment(rawLabel, 0, SWT.RIGHT);
        fd_rawText.top = new FormAttachment(rawLabel, 5, SWT.BOTTOM);
        fd_rawText.left = new FormAttachment(rawLabel, 0, SWT.LEFT);
        rawText.setLayoutData(fd_rawText);

        mapText = new Text(shell, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        FormData fd_mapText = new FormData();
        fd_mapText.left = new FormAttachment(mapLabel, 0, SWT.LEFT);
        fd_mapText.right = new FormAttachment(100, -5);
        fd_mapText.top = new FormAttachment(mapLabel, 5, SWT.BOTTOM);
        fd_mapText.bottom = new FormAttachment(100, -34);
        mapText.setLayoutData(fd_mapText);

        Button cancelButton = new Button(shell, SWT.FLAT);
        cancelButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                ok = false;
                shell.close();
            }
        });
        FormData fd_cancelButton = new FormData();
        fd_cancelButton.top = new FormAttachment(100, -29);
        fd_cancelButton.bottom = new FormAttachment(100, -5);
        fd_cancelButton.left = new FormAttachment(100, -85);
        fd_cancelButton.right = new FormAttachment(100, -5);
        cancelButton.setLayoutData(fd_cancelButton);

        Button saveButton = new Button(shell, SWT.FLAT);
        saveButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Carriage returns are stripped, so text entered with CRLF line breaks reaches
                // setValue with plain newlines; the raw and mapped texts are passed together as
                // one pair.
                if (map.setValue(rawText.getText().replaceAll("\r", ""),
                        mapText.getText().replaceAll("\r", "")))
                {
                    ok = true;
                    shell.close();
                }
                else
                {
                    // On rejection the dialog stays open with the user's text so it can be
                    // corrected; ok stays false.
                    Messenger.error(shell, "Mapping incorrect.");
                }
            }
        });
        FormData fd_saveButton = new FormData();
        fd_saveButton.top = new FormAttachment(100, -29);
        fd_saveButton.bottom = new FormAttachment(100, -5);
        // 80 pixels wide, ending 5 pixels left of the cancel button.
        fd_saveButton.left = new FormAttachment(cancelButton, -85, SWT.LEFT);
        fd_saveButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
        saveButton.setLayoutData(fd_saveButton);

        saveButton.setText("&Save");
        cancelButton.setText("&Cancel");
        
        // Applied to the whole shell once every control exists, before the field texts are filled.
        ConfigGui.setControlProperties(shell);
        
        // The fields are filled from the mapping last; the true result lets edit open the shell.
        rawText.setText(map.getRawValues());
        mapText.setText(map.getMapValues());
        return true;
    }
}
