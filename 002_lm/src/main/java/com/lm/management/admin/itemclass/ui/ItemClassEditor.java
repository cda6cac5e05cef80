/*
 * Builds the item-class admin panel: a two-column table of class IDs and names above a row of
 * Edit, Delete, Save and Reset buttons. After creating and styling the widgets, it hands them, the
 * message bundle, the parent shell and a row style to an ItemClassEditorImpl. It then fills the
 * table through that object and routes every button click, row selection and double-click to it.
 * After construction, that object handles the data and the button states. Without permission 312
 * the whole panel is left disabled.
 */
package com.lm.management.admin.itemclass.ui;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.management.admin.itemclass.ItemClassEditorImpl;
import com.lm.management.admin.model.ItemClassSet;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * <p>
 * This is a UI class using for edit ItemClass 
 * </p>
 * 
 */

public class ItemClassEditor extends Composite
{
    
    /* messages bundle */
    public ResourceBundle messages;   
    
    private Table itemClassTable;
    /**
     * The buttons are created once here and shared by reference with the implementation object,
     * which enables and disables them later.
     */
    private final Button editButton;
    private final Button deleteButton;
    private final Button saveButton;
    private final Button resetButton;
    
    /* itemClass Instance */
    private ItemClassSet itemClassSet;
    
    /* Implementation */
    private ItemClassEditorImpl myImpl;
    
    /**
     * Constructor
     */
    public ItemClassEditor( Composite parent, int style ) 
    {
        super( parent, style );
        setSize(825, 615);
        
        itemClassSet = new ItemClassSet();
        itemClassSet.refreshFromDB();

        // The bundle is chosen from the configured language and country. The implementation also
        // reads its emptyMessage key to mark unnamed rows, so the bundle needs that key as well as
        // the labels used here.
        messages = ResourceBundle.getBundle("com.lm.management.admin.itemclass.message.MessagesBundleItemClassEditor",
                new Locale(Config.getLanguage(),Config.getCountry()));

        itemClassTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        FormData formDataItemClassTable = new FormData();
        // The table keeps 5 pixels on the top, left and right and stops 35 above the bottom. That
        // leaves room for the button row, which runs from 29 to 5 pixels above the bottom.
        formDataItemClassTable.bottom = new FormAttachment(100, -35);
        formDataItemClassTable.top = new FormAttachment(0, 5);
        formDataItemClassTable.right = new FormAttachment(100, -5);
        formDataItemClassTable.left = new FormAttachment(0, 5);
        itemClassTable.setLayoutData(formDataItemClassTable);
        itemClassTable.setFont(Config.getTheme().getFontText());

        editButton = new Button(this, SWT.FLAT);
        FormData formDataEdit = new FormData();
        formDataEdit.right = new FormAttachment(0, 65);
        formDataEdit.bottom = new FormAttachment(100, -5);
        formDataEdit.top = new FormAttachment(100, -29);
        formDataEdit.left = new FormAttachment(0, 5);
        editButton.setLayoutData(formDataEdit);
        // Edit and Delete start disabled because they act on the selected row, and no row is
        // selected yet.
        editButton.setEnabled(false);

        deleteButton = new Button(this, SWT.FLAT);
        FormData formDataDelete = new FormData();
        formDataDelete.bottom = new FormAttachment(100, -5);
        formDataDelete.top = new FormAttachment(100, -29);
        // Delete is placed from Edit's right edge at 65: its left is 65 + 5 = 70 and its right 65
        // + 65 = 130, the same 60-pixel width as Edit.
        formDataDelete.right = new FormAttachment(editButton, 65, SWT.RIGHT);
        formDataDelete.left = new FormAttachment(editButton, 5, SWT.DEFAULT);
        deleteButton.setLayoutData(formDataDelete);

        resetButton = new Button(this, SWT.FLAT);
        // Save and Reset start disabled; checkButtonEnable turns them on once an edit or delete
        // sets the change flag.
        resetButton.setEnabled(false);
        FormData formDataReset = new FormData();
        formDataReset.bottom = new FormAttachment(100, -5);
        formDataReset.top = new FormAttachment(100, -29);
        // Reset spans 65 to 5 pixels from the right edge and Save spans 130 to 70, mirroring the
        // 5-pixel gaps on the left.
        formDataReset.right = new FormAttachment(100, -5);
        formDataReset.left = new FormAttachment(100, -65);
        resetButton.setLayoutData(formDataReset);

        saveButton = new Button(this, SWT.FLAT);
        FormData formDataSave = new FormData();
        formDataSave.right = new FormAttachment(100, -70);
        formDataSave.bottom = new FormAttachment(100, -5);
        formDataSave.top = new FormAttachment(100, -29);
        formDataSave.left = new FormAttachment(100, -130);
        saveButton.setLayoutData(formDataSave);

        itemClassTable.setLinesVisible(true);
        itemClassTable.setHeaderVisible(true);
        editButton.setBackground(Config.getTheme().getBgBase());
        editButton.setFont(Config.getTheme().getFontBold());
        editButton.setText(messages.getString("editButton"));
        
        deleteButton.setBackground(Config.getTheme().getBgBase());
        deleteButton.setFont(Config.getTheme().getFontBold());
        deleteButton.setText(messages.getString("deleteButton"));
        deleteButton.setEnabled(false);

        resetButton.setBackground(Config.getTheme().getBgBase());
        resetButton.setFont(Config.getTheme().getFontBold());
        resetButton.setText(messages.getString("resetButton"));

        saveButton.setBackground(Config.getTheme().getBgBase());
        saveButton.setFont(Config.getTheme().getFontBold());
        saveButton.setText(messages.getString("saveButton"));
        saveButton.setEnabled(false);

        // Column 0 holds the ID and column 1 the name. The implementation reads the texts by these
        // indexes, so both columns must keep this order.
        TableColumn col1 = new TableColumn(itemClassTable, SWT.LEFT);
        col1.setText(messages.getString("col1"));
        col1.setWidth(120);

        TableColumn col2 = new TableColumn(itemClassTable, SWT.LEFT);
        col2.setText(messages.getString("col2"));
        col2.setWidth(318);

        setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
        setBackground(Config.getTheme().getBgBase());
        // The FormLayout can be set after the children get their FormData because layout data is
        // only read when layout runs.
        setLayout(new FormLayout());
       
        // All setters must run before showItemClassTable, which uses the table, the style and the
        // bundle. The button setters must also come before any click, since the handlers enable
        // and disable the buttons through them.
        myImpl = new ItemClassEditorImpl();
        myImpl.setEditButtonInstance(editButton);
        myImpl.setDeleteButtonInstance(deleteButton);
        myImpl.setResetButtonInstance(resetButton);
        myImpl.setSaveButtonInstance(saveButton);
        myImpl.setTableInstance(itemClassTable);
        myImpl.setResourceBundleInstance(messages);
        myImpl.setShell(parent.getShell());
        myImpl.setStyle(SWT.NONE);
        
        // Clears the table, reloads the class set from the database and adds 255 rows, one per ID
        // from 1 to 255.
        myImpl.showItemClassTable();
        
        editButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                myImpl.editButtonClick();
            }
        });
        itemClassTable.addMouseListener(new MouseAdapter(){
            public void mouseDoubleClick(MouseEvent e)
            {
                // A double-click opens the editor only when a row is selected and the session
                // holds permission 312.
                if(itemClassTable.getSelectionIndex() > -1 && LmSession.hasPermission(312))
                    myImpl.editButtonClick();
            }
        });
        deleteButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                myImpl.deleteButtonClick();
            }
        });
        saveButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                myImpl.saveButtonClick();
            }
        });
        resetButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                myImpl.resetButtonClick();
            }
        });        
        // Selecting a row updates the buttons: Delete stays off for a row showing the empty
        // marker, and Save and Reset follow the change flag.
        itemClassTable.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
               myImpl.checkButtonEnable(); 
            }
        });

        // This runs after the listeners are added and the table is filled. So a user without
        // permission 312 still sees the rows but cannot select them or click any button.
        if(!LmSession.hasPermission(312))	
        {
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            saveButton.setEnabled(false);
            resetButton.setEnabled(false);
            itemClassTable.setEnabled(false);
        }
    }

    @Override
    public void dispose() 
    {
        super.dispose();
    }
    protected void checkSubclass() 
    {
    }
}
