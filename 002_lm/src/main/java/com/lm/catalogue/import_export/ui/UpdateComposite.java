/*
 * Builds the import panel: a record-type combo, a file-type label, a file path field with a browse
 * button, a switch button, an import button, and an options group holding a FieldMappingComposite
 * that shares this panel's ImportExportObject. Choosing a combo item writes the import type (the
 * item's first character) and a record type pair into that object. It also updates the file-type
 * label, tells the mapping composite to verify the new type, and enables the file path widgets
 * only for type '3'. The constructor ends by applying the first item's state by hand, and callers
 * attach the switch action through switchSelection.
 */
package com.lm.catalogue.import_export.ui;

import com.lm.catalogue.import_export.ImportExportController;
import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.RecordType;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class UpdateComposite extends Composite
{
    /**
     * Gets no listener here; its action comes from whatever switchSelection registers.
     */
    private Button switchButton;

    private Combo recordTypeCombo;

    /**
     * Shared with the FieldMappingComposite created in the constructor, so both read and write the
     * same import and record types.
     */
    private ImportExportObject object = new ImportExportObject();
    
    private Text filePathText;
    
    private Button updateButton;

    private ResourceBundle messages;

    public UpdateComposite(Composite parent)
    {
        super(parent, SWT.NONE);
        setLayout(new FormLayout());
        
        // Loaded before any widget is built, so the listeners and the closing label setup can look
        // up their texts.
        messages = ImportExportController.getMessages();
        
        switchButton = new Button(this, SWT.FLAT);
        FormData fd_switchButton = new FormData();
        fd_switchButton.top = new FormAttachment(0, 5);
        fd_switchButton.bottom = new FormAttachment(0, 29);
        // Left at the width minus 85 and right at minus 5, so the button is 80 pixels wide and
        // sits at the top right corner.
        fd_switchButton.left = new FormAttachment(100, -85);
        fd_switchButton.right = new FormAttachment(100, -5);
        switchButton.setLayoutData(fd_switchButton);

        Label recordTypeLabel = new Label(this, SWT.NONE);
        FormData fd_recordTypeLabel = new FormData();
        fd_recordTypeLabel.left = new FormAttachment(0, 5);
        fd_recordTypeLabel.right = new FormAttachment(0, 85);
        fd_recordTypeLabel.top = new FormAttachment(0, 7);
        fd_recordTypeLabel.bottom = new FormAttachment(0, 29);
        recordTypeLabel.setLayoutData(fd_recordTypeLabel);

        // Final because the combo listener rewrites its text on each selection.
        final Label fileTypeLabel = new Label(this, SWT.NONE);
        FormData fd_fileTypeLabel = new FormData();
        fd_fileTypeLabel.right = new FormAttachment(switchButton, -5, SWT.LEFT);
        fd_fileTypeLabel.top = new FormAttachment(0, 7);
        fd_fileTypeLabel.bottom = new FormAttachment(0, 29);
        // The label has a fixed left edge at 240 pixels and stretches to 5 pixels left of the
        // switch button; the combo fills the gap to its left.
        fd_fileTypeLabel.left = new FormAttachment(0, 240);
        fileTypeLabel.setLayoutData(fd_fileTypeLabel);

        final Button filePathBrowse = new Button(this, SWT.FLAT);
        FormData fd_filePathBrowse = new FormData();
        fd_filePathBrowse.top = new FormAttachment(recordTypeLabel, 5,
                SWT.BOTTOM);
        fd_filePathBrowse.bottom = new FormAttachment(recordTypeLabel, 29,
                SWT.BOTTOM);
        // On the row below the record type label, 30 pixels wide, ending 5 pixels left of the
        // switch button.
        fd_filePathBrowse.left = new FormAttachment(switchButton, -35, SWT.LEFT);
        fd_filePathBrowse.right = new FormAttachment(switchButton, -5, SWT.LEFT);
        filePathBrowse.setLayoutData(fd_filePathBrowse);

        final Label filePathLabel = new Label(this, SWT.NONE);
        FormData fd_nonmarcFilePathLabel = new FormData();
        fd_nonmarcFilePathLabel.top = new FormAttachment(recordTypeLabel, 7,
                SWT.BOTTOM);
        fd_nonmarcFilePathLabel.bottom = new FormAttachment(recordTypeLabel, 29,
                SWT.BOTTOM);
        fd_nonmarcFilePathLabel.left = new FormAttachment(0, 5);
        // The right edge matches the record type label, so both labels share one 80 pixel column.
        fd_nonmarcFilePathLabel.right = new FormAttachment(recordTypeLabel, 0,
                SWT.RIGHT);
        
        filePathLabel.setLayoutData(fd_nonmarcFilePathLabel);

        filePathText = new Text(this, SWT.BORDER);
        FormData fd_nonmarcFilePathText = new FormData();
        fd_nonmarcFilePathText.top = new FormAttachment(recordTypeLabel, 5,
                SWT.BOTTOM);
        fd_nonmarcFilePathText.bottom = new FormAttachment(recordTypeLabel, 29,
                SWT.BOTTOM);
        fd_nonmarcFilePathText.left = new FormAttachment(filePathLabel, 5,
                SWT.RIGHT);
        fd_nonmarcFilePathText.right = new FormAttachment(switchButton, -5,
                SWT.LEFT);
        
        filePathText.setLayoutData(fd_nonmarcFilePathText);

        updateButton = new Button(this, SWT.FLAT);
        // Replaces the right attachment set above, tying the switch button's right edge to the
        // import button's right edge instead of the form; both end 5 pixels from the right.
        fd_switchButton.right = new FormAttachment(updateButton, 0, SWT.RIGHT);
        FormData fd_updateButton = new FormData();
        // Bottom right corner: 120 pixels wide and 24 high, 5 pixels from the bottom and right
        // edges.
        fd_updateButton.top = new FormAttachment(100, -29);
        fd_updateButton.left = new FormAttachment(100, -125);
        fd_updateButton.bottom = new FormAttachment(100, -5);
        fd_updateButton.right = new FormAttachment(100, -5);
        updateButton.setLayoutData(fd_updateButton);

        Group optionsGroup = new Group(this, SWT.NONE);
        FormData fd_optionsGroup = new FormData();
        // Sized from the file path label rather than the panel edges: 732 pixels wide and reaching
        // 470 pixels below the label's bottom.
        fd_optionsGroup.bottom = new FormAttachment(filePathLabel, 470,
                SWT.BOTTOM);
        fd_optionsGroup.top = new FormAttachment(filePathLabel, 5, SWT.BOTTOM);
        fd_optionsGroup.right = new FormAttachment(filePathLabel, 732, SWT.LEFT);
        fd_optionsGroup.left = new FormAttachment(filePathLabel, 0, SWT.LEFT);
        optionsGroup.setLayoutData(fd_optionsGroup);
        optionsGroup.setLayout(new FormLayout());

        Group fieldMappingGroup = new Group(optionsGroup, SWT.NONE);
        FormData fd_fieldMappingGroup = new FormData();
        fd_fieldMappingGroup.bottom = new FormAttachment(0, 200);
        fd_fieldMappingGroup.top = new FormAttachment(0, 5);
        fd_fieldMappingGroup.right = new FormAttachment(100, -5);
        fd_fieldMappingGroup.left = new FormAttachment(0, 5);
        fieldMappingGroup.setLayoutData(fd_fieldMappingGroup);
        fieldMappingGroup.setLayout(new FormLayout());

        // Receives the same ImportExportObject, so mapping edits and type changes made in this
        // panel meet in one object.
        FieldMappingComposite fieldMappingComposite = new FieldMappingComposite(
                fieldMappingGroup, object);
        FormData fd_fieldMappingComposite = new FormData();

        fd_fieldMappingComposite.top = new FormAttachment(0, 5);
        fd_fieldMappingComposite.bottom = new FormAttachment(100, -5);
        fd_fieldMappingComposite.left = new FormAttachment(0, 5);
        fd_fieldMappingComposite.right = new FormAttachment(100, -5);

        fieldMappingComposite.setLayoutData(fd_fieldMappingComposite);

        recordTypeCombo = new Combo(this, SWT.NONE);
        FormData fd_recordTypeCombo = new FormData();
        fd_recordTypeCombo.left = new FormAttachment(recordTypeLabel, 5,
                SWT.RIGHT);
        fd_recordTypeCombo.right = new FormAttachment(fileTypeLabel, -5,
                SWT.LEFT);
        fd_recordTypeCombo.top = new FormAttachment(0, 5);
        fd_recordTypeCombo.bottom = new FormAttachment(0, 29);
        recordTypeCombo.setLayoutData(fd_recordTypeCombo);

        recordTypeCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {            
                // The import type is the first character of the item text, so an item "1-..."
                // gives '1'; the items are built below with that digit prefix.
                object.setImportType(recordTypeCombo.getText().charAt(0));
                // Each known type sets a record type pair and a label: '1' gives ('a',' '), '2'
                // gives ('b',' '), and '3' gives ('b','i') with the attached-file label. Any other
                // character keeps the previous record type and shows the unknown label.
                switch (object.getImportType())
                {
                    case '1':
                        object.setRecordType('a', ' ');
                        fileTypeLabel.setText(messages.getString("Text.ImportTypeMarcISO"));
                        break;

                    case '2':
                        object.setRecordType('b', ' ');
                        fileTypeLabel.setText(messages.getString("Text.ImportTypeMarcISO"));
                        break;

                    case '3':
                        object.setRecordType('b', 'i');
                        fileTypeLabel.setText(messages.getString("Text.ImportTypeAttachedP"));
                        break;
                    default:
                        fileTypeLabel.setText(messages.getString("Text.ImportTypeUnknown"));
                }
                // Called after the record type is set, so the mapping composite sees the updated
                // object.
                fieldMappingComposite.verifyRecordType(object
                        .getImportType());

                // Example: selecting the third item gives '3', so hasAttach is true and isZ3950 is
                // false; the path label, text and browse button are enabled and import stays
                // enabled. Type '4' would also disable the import button.
                boolean hasAttach = (object.getImportType() == '3');
                boolean isZ3950 = (object.getImportType() == '4');
                filePathLabel.setEnabled(hasAttach && (!isZ3950));
                
                filePathText.setEnabled(hasAttach && (!isZ3950));
                filePathBrowse.setEnabled(hasAttach && (!isZ3950));
                updateButton.setEnabled(!isZ3950);
            }
        });

        filePathBrowse.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                String path = filePathText.getText();
                FileDialog dialog = new FileDialog(getShell());
                // Preloads the dialog only when a path is already typed; FileDialog.open returns
                // null on cancel, and the field then keeps its text.
                if (path.length() > 0)
                    dialog.setFileName(filePathText.getText());
                path = dialog.open();
                if(path != null)
                    filePathText.setText(path);
            }
        });
        
        // Items carry the digit prefix that the combo listener reads back; the third item joins
        // two record type descriptions with "+".
        recordTypeCombo.add("1-" + RecordType.getDescription('a'));
        recordTypeCombo.add("2-" + RecordType.getDescription('b'));
        recordTypeCombo.add("3-" + RecordType.getDescription('i') + "+"
                + RecordType.getDescription('b'));
        
        // Programmatic selection does not fire widgetSelected in SWT, so the lines below repeat
        // what the listener does for item '1': record type ('a',' '), import type '1', mapping
        // verification, and disabled path widgets.
        recordTypeCombo.select(0);
        recordTypeCombo.setText(recordTypeCombo.getItem(0));
        // The record type is set before verifyRecordType runs, in the same order the listener
        // uses.
        object.setRecordType('a', ' ');
        object.setImportType(recordTypeCombo.getItem(0).charAt(0));
        fieldMappingComposite.verifyRecordType(object.getImportType());
        filePathLabel.setEnabled(false);
        filePathText.setEnabled(false);
        filePathBrowse.setEnabled(false);
        switchButton.setText("Swi&tch");
        recordTypeLabel.setText(CommonMessage.getString("Text.recordtype"));
        fileTypeLabel.setText(messages.getString("Text.ImportTypeMarcISO"));
        filePathLabel.setText(messages.getString("Text.ImportLabel.NonmarcFile"));
        filePathBrowse.setText("...");
        optionsGroup.setText(messages.getString("Text.ImportLabel.GroupOptions"));
        fieldMappingGroup.setText(messages.getString("Text.ImportLabel.Mapping"));
        updateButton.setText("&Import");
    }
    
    /**
     * Adds one more listener to the switch button; it can be called repeatedly, and every added
     * listener fires on each press.
     */
    public void switchSelection(SelectionListener listener)
    {
        switchButton.addSelectionListener(listener);
    }

    @Override
    public void dispose()
    {
        super.dispose();
    }

    /**
     * Empty override, so SWT's subclass check does not reject this Composite subclass.
     */
    @Override
    protected void checkSubclass()
    {
    }
}
