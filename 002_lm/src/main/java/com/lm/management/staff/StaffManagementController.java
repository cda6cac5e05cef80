/*
 * Drives the staff management screen, which has a staff panel (staff table plus the permission
 * table for the chosen staff) and a group panel (group table plus a permission table). The panels
 * share one set of buttons. addAction wires the listeners. Each handler records which panel
 * (viewOpened) and which table (tableFocused) was used last. The button handlers branch on those
 * two fields to pick the staff, group or permission routine. Each routine calls StaffOperator,
 * StaffGroupOperator or PermissionOperator, then commit() or rollback() on the DbConfig
 * connection, reports through Messenger and patches the visible table row in place. refresh()
 * reloads only the panel that viewOpened selects and ends by resetting the buttons.
 */
package com.lm.management.staff;

import com.lm.ControlCenter;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.PermissionOperator;
import com.lm.common.dboperator.StaffGroupOperator;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.Permission;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.dboperator.bean.StaffGroup;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;

import java.sql.SQLException;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class StaffManagementController
{
    /**
     * The composite that every handler reads its tables and buttons from; it is set once in the
     * constructor.
     */
    private StaffManagementComposite    view                = null;

    /**
     * Staff resource bundle that supplies the dialog titles and the complete, incomplete and
     * no-change words joined into the result messages.
     */
    private ResourceBundle              messages            = null;

    /**
     * Scratch staff record. saveStaff, viewStaff and refreshStaffPermission each replace it with a
     * fresh instance before loading into it. saveStaff then overwrites it with the dialog result,
     * which may be null.
     */
    private Staff                       tempStaff           = null;
    // 0 - staff; 1 - group/permission
    private int                         viewOpened          = 0;
    // indexed by viewOpened: 0 - table staff; 1 - table permission of staff;
    // 2 - table group; 3 - table permission of group
    private int[]                       tableFocused        = new int[] { -1, -1 };
    /**
     * Holds the last error text built by the delete, add and edit routines just before it is
     * passed to Messenger.error. It carries no state between calls.
     */
    String                              message;

    /**
     * The view must already hold its tables and buttons, since addAction and refresh read them
     * straight away.
     */
    public StaffManagementController( StaffManagementComposite view )
    {
        // A non-null scratch record exists before any handler can fire.
        tempStaff = Staff.createInstance();
        this.view = view;
        messages = CommonMessage.getStaffMessages();
        // Listeners are attached before the first refresh, so the later table fills and selections
        // happen on fully wired tables.
        addAction();
        // load the group panel first, then the staff panel which stays shown
        viewOpened = 1;
        // With viewOpened set to 1, refresh fills the group and group-permission tables and sets
        // tableFocused[1] to 2. Its closing updateButtonStatus call shows the related panel for a
        // moment.
        refresh();
        viewOpened = 0;
        // The second refresh fills the staff side and sets tableFocused[0] to 0. It also calls
        // showStaff, which is why the order of the two calls decides the visible panel.
        refresh();
        // initial status of buttons
        view.getButton( StaffManagement.BUTTON_REFRESH ).setEnabled( true );
        view.getButton( StaffManagement.BUTTON_VIEW ).setEnabled( false );
        view.getButton( StaffManagement.BUTTON_ADD ).setEnabled( true );
        view.getButton( StaffManagement.BUTTON_EDIT ).setEnabled( false );
        view.getButton( StaffManagement.BUTTON_DELETE ).setEnabled( false );
        view.getButton( StaffManagement.BUTTON_SAVE ).setEnabled( false );
        view.getButton( StaffManagement.BUTTON_CUSTOMIZE ).setEnabled( true );
    }

    /**
     * SWT calls a widget's listeners in the order they were added. The first staff-table selection
     * listener therefore sets viewOpened to 0 and tableFocused[0] to 0 before the later one calls
     * refreshStaffPermission, which requires both values.
     */
    private void addAction()
    {
        // Staff table
        view.getTableStaff().addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                viewOpened = 0;
                // 0 marks the staff table as focused. updateButtonStatus enables Edit, Delete and
                // View in this panel only for that focus.
                tableFocused[ viewOpened ] = 0;
                updateButtonStatus();
            }
        } );

        // Permission table of staff panel
        view.getTablePermission().addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                viewOpened = 0;
                // 1 marks the staff panel's permission table. Edit, Delete and View turn off,
                // while Save stays on as long as a staff row remains selected.
                tableFocused[ viewOpened ] = 1;
                updateButtonStatus();
            }
        } );

        // Action on table permission of staff
        view.getTablePermission().addMouseListener( new MouseAdapter() {
            public void mouseUp( MouseEvent e )
            {
                // Only mouse button 1 is handled; other buttons leave the check state and scope
                // text alone.
                if (e.button == 1)
                {
                    Table table = view.getTablePermission();
                    // The returned point is used with y as the row index and x as the column
                    // index. A value of -1 in either means the click did not land on a row or a
                    // column.
                    Point position = TableOperator.getPosition( table, e );
                    if (position.y > -1)
                    {
                        // The row is wrapped in a one-element array because Table.setSelection
                        // takes an array. The row is reselected even when the column lookup gave
                        // -1.
                        TableItem[] item = { table.getItem( position.y ) };
                        if (position.x > -1)
                        {                            
                            // The check state is read once, before any change here. Every branch
                            // below decides from this earlier value.
                            boolean checked = item[ 0 ].getChecked();
                            // Column 2 holds the scope text. Clicking it flips "All" (any case) to
                            // "Home"; any other text, including "-", becomes "All". An unchecked
                            // row is also checked, so a chosen scope always belongs to a checked
                            // row.
                            if (position.x == 2)
                            {
                                if (item[ 0 ].getText( 2 )
                                        .equalsIgnoreCase( "All" ))
                                {
                                    item[ 0 ].setText( 2, "Home" );
                                }
                                else
                                {
                                    item[ 0 ].setText( 2, "All" );
                                }
                                if (!checked)
                                {
                                    item[ 0 ].setChecked( true );
                                }
                            }
                            else if (e.x >= 3 && e.x <= 13)
                            {
                                // For a click at pixel x 3 through 13 outside the scope column,
                                // this code does not toggle the check. A row that is checked but
                                // still shows scope "-" gets "All".
                                if (checked)
                                {
                                    // set default scope when user forget to select
                                    if (item[ 0 ].getText( 2 ).equals( "-" ))
                                    {
                                        item[ 0 ].setText( 2, "All" );
                                    }
                                }
                            }
                            else
                            {
                                // A click anywhere else in the row toggles the check. Because
                                // checked is the earlier value, !checked means the row has just
                                // become checked, so only newly checked rows get the default
                                // scope.
                                item[ 0 ].setChecked( !checked );
                                // set default scope when user forget to select
                                if (!checked)
                                {
                                    if (item[ 0 ].getText( 2 ).equals( "-" ))
                                    {
                                        item[ 0 ].setText( 2, "All" );
                                    }
                                }
                            }
                        }
                        table.setSelection( item );
                    }
                }
            }
        } );

        // Pop-up menu for table permission of staff
        view.getTablePermission().addListener( SWT.MenuDetect, new Listener() {
            // Keeps the menu built for the previous right-click so it can be disposed first.
            // Without this, each MenuDetect event would leave another Menu alive on the shell.
            private Menu popup = null;

            public void handleEvent( Event event )
            {
                Table table = view.getTablePermission();
                if (popup != null && !popup.isDisposed())
                {
                    popup.dispose();
                }
                // A new menu is built on every right-click, so the three actions always close over
                // the current permission table.
                Menu menu = new Menu( table.getShell(), SWT.POP_UP );
                popup = menu;
                MenuItem item = new MenuItem( menu, SWT.PUSH );
                item.setText( CommonMessage.getString( "MENU_SELECT_ALL" ) );
                item.addSelectionListener( new SelectionAdapter() {
                    public void widgetSelected( SelectionEvent e )
                    {
                        // Rows that the bulk change leaves checked may still show scope "-".
                        // correctScope gives them "All", just as a single click does.
                        TableOperator.setAllTableItemSelection( table, null, false, true, false );
                        correctScope();
                    }
                } );
                item = new MenuItem( menu, SWT.PUSH );
                item.setText( CommonMessage.getString( "MENU_DESELECT_ALL" ) );
                item.addSelectionListener( new SelectionAdapter() {
                    public void widgetSelected( SelectionEvent e )
                    {
                        // Deselect needs no scope fix, because correctScope only touches checked
                        // rows.
                        TableOperator.setAllTableItemSelection( table, null, false, false, false );
                    }
                } );
                item = new MenuItem( menu, SWT.PUSH );
                item.setText( CommonMessage.getString( "MENU_INVERT_ALL" ) );
                item.addSelectionListener( new SelectionAdapter() {
                    public void widgetSelected( SelectionEvent e )
                    {
                        // Invert can check rows that were unchecked and still show "-", so the
                        // scope is corrected the same way as after Select All.
                        TableOperator.setAllTableItemSelection( table, null, false, true, true );
                        correctScope();
                    }
                } );
                // MenuDetect reports display coordinates, which Menu.setLocation expects, so the
                // menu opens at the pointer.
                menu.setLocation( event.x, event.y );
                menu.setVisible( true );
            }
        } );

        // Group table of group panel
        view.getTableGroupCustom().addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                viewOpened = 1;
                // 2 marks the group table as focused. Delete works in the group panel only with
                // this focus.
                tableFocused[ viewOpened ] = 2;
                updateButtonStatus();
            }
        } );

        // Permission table of group panel
        view.getTablePermissionCustom().addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                viewOpened = 1;
                // 3 sends the Edit button to editPermission and the View button to viewPermission
                // instead of the group routines.
                tableFocused[ viewOpened ] = 3;
                updateButtonStatus();
            }
        } );
        // Refresh permission table when click on one staff in staff table
        view.getTableStaff().addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // A staff row's permissions are reloaded only while a row is selected; an empty
                // selection keeps the permission table as it was.
                if (view.getTableStaff().getSelectionCount() > 0)
                {
                    refreshStaffPermission();
                }
            }
        } );

        // Action for Add button
        view.getButton( StaffManagement.BUTTON_ADD ).addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // The same button adds a staff or a group depending on the open panel.
                // updateButtonStatus relabels it to match.
                if (viewOpened == 0)
                {
                    addStaff();
                }
                else if (viewOpened == 1)
                {
                    addGroup();
                }
            }
        } );

        // Action for Edit button
        view.getButton( StaffManagement.BUTTON_EDIT ).addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // In the staff panel, Edit is enabled only when the staff table has focus, so
                // editStaff always finds a staff row.
                if (viewOpened == 0)
                {
                    editStaff();
                }
                else if (viewOpened == 1)
                {
                    // In the group panel, the focused table picks whether a group or a permission
                    // is edited. Any other focus value does nothing.
                    if (tableFocused[ viewOpened ] == 2)
                    {
                        editGroup();
                    }
                    else if (tableFocused[ viewOpened ] == 3)
                    {
                        editPermission();
                    }
                }
            }
        } );

        // Action for Delete button
        view.getButton( StaffManagement.BUTTON_DELETE ).addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Only a staff row or a group row can be deleted. Permission-table focus makes the
                // click do nothing, and updateButtonStatus also disables Delete for it.
                if (viewOpened == 0)
                {
                    if (tableFocused[ viewOpened ] == 0)
                    {
                        deleteStaff();
                    }
                }
                else if (viewOpened == 1)
                {
                    if (tableFocused[ viewOpened ] == 2)
                    {
                        deleteGroup();
                    }
                }
            }
        } );

        // Action for View button
        view.getButton( StaffManagement.BUTTON_VIEW ).addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // A focus other than 0 in the staff panel goes to viewStaffPermission. A focus
                // other than 2 in the group panel goes to viewPermission.
                if (viewOpened == 0)
                {
                    if (tableFocused[ viewOpened ] == 0)
                    {
                        viewStaff();
                    }
                    else
                    {
                        viewStaffPermission();
                    }
                }
                else if (viewOpened == 1)
                {
                    if (tableFocused[ viewOpened ] == 2)
                    {
                        viewGroup();
                    }
                    else
                    {
                        viewPermission();
                    }
                }
            }
        } );

        // Action for Save button
        view.getButton( StaffManagement.BUTTON_SAVE ).addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // saveStaffPermission itself checks that the staff panel is open.
                saveStaffPermission();
            }
        } );

        // Action for Refresh button
        view.getButton( StaffManagement.BUTTON_REFRESH ).addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Reloads only the panel viewOpened selects; the hidden panel keeps its last
                // contents.
                refresh();
            }
        } );

        // Action for Expand button
        view.getButton( StaffManagement.BUTTON_CUSTOMIZE ).addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // XOR with 1 flips the panel: 0 ^ 1 = 1 and 1 ^ 1 = 0. No data is reloaded, so
                // each panel keeps its own tableFocused entry.
                viewOpened ^= 1;
                updateButtonStatus();
            }
        } );
    }

    /**
     * Sets the buttons and shows the panel chosen by viewOpened. The Add button's label follows the
     * panel. In the staff panel, Edit, Delete and View need a staff selection and staff-table
     * focus, while Save needs only a staff selection.
     */
    private void updateButtonStatus()
    {
        boolean focusStaff;
        boolean focusGroup;
        // Starts false, so any viewOpened value other than 0 or 1 leaves every button untouched.
        boolean selected = false;
        switch (viewOpened)
        {
            case 0:
                // Focus 1 (the permission table) still allows Save, because Save works on the
                // selected staff row, not on the focused table.
                focusStaff = tableFocused[ viewOpened ] == 0;
                selected = view.getTableStaff().getSelectionCount() > 0;
                view.getButton( StaffManagement.BUTTON_ADD ).setText( "&Add Staff" );
                view.getButton( StaffManagement.BUTTON_EDIT ).setEnabled( selected && focusStaff );
                view.getButton( StaffManagement.BUTTON_DELETE ).setEnabled( selected && focusStaff );
                view.getButton( StaffManagement.BUTTON_VIEW ).setEnabled( selected && focusStaff );
                view.getButton( StaffManagement.BUTTON_SAVE ).setEnabled( selected );
                view.showStaff();
                break;
            case 1:
                // Any focus other than 2 counts as the permission table. The constructor's refresh
                // sets 2 first, so -1 is not seen here after construction.
                focusGroup = tableFocused[ viewOpened ] == 2;
                if (focusGroup)
                {
                    selected = view.getTableGroupCustom().getSelectionCount() > 0;
                }
                else
                {
                    selected = view.getTablePermissionCustom()
                            .getSelectionCount() > 0;
                }
                view.getButton( StaffManagement.BUTTON_ADD ).setText( "&Add Group" );
                // Edit and View work for both groups and permissions, so they need only a
                // selection in whichever table is focused.
                view.getButton( StaffManagement.BUTTON_EDIT ).setEnabled( selected );
                view.getButton( StaffManagement.BUTTON_DELETE ).setEnabled( selected && focusGroup );
                view.getButton( StaffManagement.BUTTON_VIEW ).setEnabled( selected );
                // Save only writes staff permissions, so it stays off whenever the group panel is
                // shown.
                view.getButton( StaffManagement.BUTTON_SAVE ).setEnabled( false );
                view.showRelated();
                break;
        }
    }

    private void addStaff()
    {
        saveStaff( false );
    }

    private void editStaff()
    {
        saveStaff( true );
    }

    /**
     * status means: 1 opens the dialog, -2 blocks editing a protected staff record, and any other
     * value (such as a failed load) reports that the staff could not be loaded. existingStaff
     * chooses between editing the selected row and adding a new record.
     */
    private void saveStaff( boolean existingStaff )
    {
        TableItem item = null;
        int status = -1;
        String titleAction = "";
        // create a new instance and replace in order to prevent undo operation while loading permission
        tempStaff = Staff.createInstance();
        if (existingStaff)
        {
            // The first selected row is used. Edit is enabled only with a staff selection, so
            // index 0 exists.
            item = view.getTableStaff().getSelection()[ 0 ];
            // Column 0 holds the id as decimal text, written by addItem through String.valueOf.
            int id = Integer.parseInt( item.getText( 0 ) );
            // staff with id 1 or lower can only be edited by that staff itself
            if (id > 1)
            {
                tempStaff.setStaffId( id );
                status = StaffOperator.loadStaff( tempStaff );
                titleAction = messages.getString( "TITLE_EDIT" );
            }
            else if (LmSession.getCurrentStaff().getStaffId() != id)
            {
                // With ids 0 and 1 guarded, a session staff with id 3 trying to edit id 1 gets
                // status -2 and the staff-admin error. Staff 1 editing id 1 loads normally.
                status = -2;
            }
            else
            {
                tempStaff.setStaffId( id );
                status = StaffOperator.loadStaff( tempStaff );
                titleAction = messages.getString( "TITLE_EDIT" );
            }

        }
        else
        {
            // Id -1 marks a record that has no row yet. status is set to 1 by hand because there
            // is nothing to load.
            tempStaff.setStaffId( -1 );
            status = 1;
            titleAction = messages.getString( "TITLE_ADD" );
        }
        // Only an exact 1 from loadStaff opens the dialog; a 0 from loadStaff goes to the
        // not-loaded error.
        if (status == 1)
        {
            StaffDialog dialog = new StaffDialog( view.getParent()
                    .getShell(), messages );
            dialog.setEditable( true );
            dialog.setStaff( tempStaff );
            // The dialog returns the edited record, or null when closed without saving. On null
            // nothing is written and no message appears.
            tempStaff = dialog.open();
            if (tempStaff != null)
            {
                status = StaffOperator.saveStaff( tempStaff );
                // commit runs only after saveStaff returns 1. If commit throws, it has already
                // rolled back and returns false, so control falls to the rollback and warning
                // below.
                if (status == 1 && commit())
                {
                    Messenger.showCustom( view.getParent()
                            .getShell(),
                            SWT.ICON_INFORMATION
                                    | SWT.OK,
                            messages.getString( "WORD_OPERATION" ),
                            titleAction + messages.getString( "TITLE_STAFF" )
                                    + messages.getString( "WORD_COMPLETE" ) );
                    if (existingStaff)
                    {
                        // Only the honorific and name columns change; the id column stays as it
                        // was.
                        item.setText( 1, tempStaff.getHonorific() );
                        item.setText( 2, tempStaff.getFullName() );
                        // if edit itself (control) => change SessionObject
                        ControlCenter.changeStaffInfo( tempStaff );
                    }
                    else
                    {
                        // The new row takes its id from tempStaff as it stands after saveStaff. It
                        // is appended at the end, not sorted.
                        addItem( view.getTableStaff(),
                                String.valueOf( tempStaff.getStaffId() ),
                                tempStaff.getHonorific(),
                                tempStaff.getFullName() );
                    }
                }
                else
                {
                    // Reached when saveStaff gives anything but 1 or when commit fails. A second
                    // rollback after a failed commit does no harm to the outcome.
                    rollback();
                    Messenger.warn( view.getParent()
                            .getShell(),
                            messages.getString( "WORD_OPERATION" ),
                            titleAction + messages.getString( "TITLE_STAFF" )
                                    + messages.getString( "WORD_INCOMPLETE" ) );
                }
            }
        }
        else if (status == -2)
        {
            Messenger.error( view.getShell(),
                    messages.getString( "MESSAGE_STAFFADMIN" ) );
        }
        else
        {
            Messenger.error( view.getShell(),
                    messages.getString( "MESSAGE_STAFFNOTLOAD" ) );
        }
    }

    private void viewStaff()
    {
        // View is enabled only with a staff selection and staff-table focus, so a selected row
        // exists.
        TableItem item = view.getTableStaff().getSelection()[ 0 ];
        int id = Integer.parseInt( item.getText( 0 ) );
        tempStaff = Staff.createInstance();
        tempStaff.setStaffId( id );
        // Any positive load status is accepted here, unlike saveStaff, which needs exactly 1.
        if (StaffOperator.loadStaff( tempStaff ) > 0)
        {
            StaffDialog staffDialog = new StaffDialog( view.getParent()
                    .getShell(), messages );
            staffDialog.setStaff( tempStaff );
            staffDialog.setEditable( false );
            // The dialog is read-only, so its return value is ignored.
            staffDialog.open();
        }
        else
        {
            Messenger.error( view.getShell(),
                    messages.getString( "MESSAGE_STAFFNOTLOAD" ) );
        }
    }

    private void deleteStaff()
    {
        TableItem item = view.getTableStaff().getSelection()[ 0 ];
        int id = Integer.parseInt( item.getText( 0 ) );
        // Nothing is deleted unless the user answers Yes in the warning box.
        int answer = Messenger.showCustom( view.getParent()
                .getShell(),
                SWT.YES | SWT.NO | SWT.ICON_WARNING,
                messages.getString( "TITLE_DELETE" )
                        + messages.getString( "TITLE_STAFF" ),
                messages.getString( "WORD_DELETE" ) );
        if (answer == SWT.YES)
        {
            // A Staff object is built only to carry the id; deleteStaff receives the same id that
            // was parsed from column 0.
            Staff staff = Staff.createInstance();
            staff.setStaffId( id );
            int status = StaffOperator.deleteStaff( staff.getStaffId() );
            if (status == 1 && commit())
            {
                Messenger.showCustom( view.getParent()
                        .getShell(),
                        SWT.ICON_INFORMATION
                                | SWT.OK,
                        messages.getString( "WORD_OPERATION" ),
                        messages.getString( "TITLE_DELETE" )
                                + messages.getString( "TITLE_STAFF" )
                                + messages.getString( "WORD_COMPLETE" ) );
                // Disposing the item removes the row from the table without reloading the list.
                item.dispose();
            }
            else if (status == 0)
            {
                if (Config.isDebug())
                {
                    // In debug mode the code is prefixed, so for status 0 the text reads "[F80427]
                    // - " followed by the looked-up message.
                    message = "[F80427] - " + CommonMessage.getMessage( "F80427" );
                }
                else
                    message = CommonMessage.getMessage( "F80427" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
                Messenger.warn( view.getParent()
                        .getShell(),
                        messages.getString( "WORD_OPERATION" ),
                        messages.getString( "TITLE_DELETE" )
                                + messages.getString( "TITLE_STAFF" )
                                + messages.getString( "WORD_INCOMPLETE" ) );
            }
            else if (status == -1)
            {
                if (Config.isDebug())
                {
                    message = "[F80422] - " + CommonMessage.getMessage( "F80422" );
                }
                else
                    message = CommonMessage.getMessage( "F80422" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
            }
            else if (status == -4)
            {
                if (Config.isDebug())
                {
                    message = "[F80428] - " + CommonMessage.getMessage( "F80428" );
                }
                else
                    message = CommonMessage.getMessage( "F80428" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
            }
            else if (status == -2)
            {
                if (Config.isDebug())
                {
                    message = "[F80406] - " + CommonMessage.getMessage( "F80406" );
                }
                else
                    message = CommonMessage.getMessage( "F80406" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
            }
            else if (status == -3)
            {
                if (Config.isDebug())
                {
                    message = "[F80402] - " + CommonMessage.getMessage( "F80402" );
                }
                else
                    message = CommonMessage.getMessage( "F80402" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
            }
            else
            {
                rollback();
            }
        }
    }

    /**
     * Does nothing unless the staff panel is open. It replaces the selected staff's permissions
     * with the checked rows of the permission table.
     */
    private void saveStaffPermission()
    {
        if (viewOpened == 0)
        {
            Table tableS = view.getTableStaff();
            Table tableP = view.getTablePermission();
            // Save is enabled only while a staff row is selected (see updateButtonStatus), and the
            // [0] index below relies on that.
            if (tableS.getItemCount() > 0)
            {
                int id = Integer.parseInt( tableS.getSelection()[ 0 ].getText( 0 ) );
                Permission permissions = new Permission();
                TableItem[] items = tableP.getItems();
                // Unchecked rows are left out, so they are not part of the new permission set.
                for (int i = 0; i < items.length; i++)
                {
                    if (items[ i ].getChecked())
                    {
                        // Each entry pairs the permission id from column 0 with the first letter
                        // of the scope in column 2. For example, "All" gives 'A' and "Home" gives
                        // 'H'. A checked row needs non-empty scope text, which the click and menu
                        // handlers keep by replacing "-" only on checked rows.
                        permissions.add( Integer.parseInt( items[ i ].getText( 0 ) ), items[ i ].getText( 2 ).charAt( 0 ) );
                    }
                }
                // Status 1 means the rows were changed, 0 means they matched what was stored, and
                // any other value is a failure.
                int status = PermissionOperator.updatePermission( permissions, id );
                if (status == 1 && commit())
                {
                    // if edit itself (control) => change SessionObject
                    ControlCenter.changeStaffPerm( id, permissions );
                    Messenger.info( view.getParent().getShell(),
                            messages.getString( "WORD_OPERATION" ),
                            messages.getString( "TITLE_UPDATE" )
                                    + messages.getString( "DSP_TITLE" )
                                    + messages.getString( "WORD_COMPLETE" ) );
                }
                // there is no change in setting
                else if (status == 0)
                {
                    // Even with no change, the open transaction is rolled back before the user is
                    // told.
                    rollback();
                    Messenger.info( view.getParent().getShell(),
                            messages.getString( "WORD_OPERATION" ),
                            messages.getString( "TITLE_UPDATE" ) + messages.getString( "DSP_TITLE" ) + messages.getString( "WORD_NOCHANGE" ) );
                }
                else
                {
                    rollback();
                    Messenger.info( view.getParent().getShell(),
                            messages.getString( "WORD_OPERATION" ),
                            messages.getString( "TITLE_UPDATE" ) + messages.getString( "DSP_TITLE" ) + messages.getString( "WORD_INCOMPLETE" ) );
                }
            }
        }
    }

    private void viewStaffPermission()
    {
        // do nothing
    }

    /**
     * The dialog returns the typed group name, or null when cancelled, in which case nothing is
     * written.
     */
    private void addGroup()
    {
        StaffGroupDialog dialog = new StaffGroupDialog( view.getParent()
                .getShell(), messages, StaffManagement.BUTTON_ADD );
        String name = dialog.open();
        if (name != null)
        {
            StaffGroup staffGroup = new StaffGroup();
            // -1 is passed as the id of the single new entry at index 0 of the StaffGroup.
            staffGroup.add( -1, name );
            int status = StaffGroupOperator.newGroup( staffGroup );
            // Any positive status counts as success here, unlike editGroup and deleteGroup, which
            // need exactly 1.
            if (status > 0 && commit())
            {
                Messenger.info( view.getParent().getShell(), "management.staff", "[S80520] - " + CommonMessage.getMessage( "S80520" ) );
                // The group cache is reloaded after the insert is committed, and a second commit
                // follows. That commit's result is ignored, so the success message appears even if
                // it fails.
                StaffGroupOperator.reload();
                commit();
                Messenger.info( view.getParent()
                        .getShell(),
                        messages.getString( "WORD_OPERATION" ),
                        messages.getString( "TITLE_ADD" )
                                + messages.getString( "DSG_TITLE" )
                                + messages.getString( "WORD_COMPLETE" ) );
                // The row takes its id from index 0 of staffGroup after newGroup. Column 3 is null
                // because group rows have only id and name.
                addItem( view.getTableGroupCustom(),
                        String.valueOf( staffGroup.getId( 0 ) ),
                        staffGroup.getDescription( 0 ),
                        null );
            }
            else if (status == 0)
            {
                if (Config.isDebug())
                {
                    message = "[F80520] - " + CommonMessage.getMessage( "F80520" );
                }
                else
                    message = CommonMessage.getMessage( "F80520" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
                Messenger.warn( view.getParent()
                        .getShell(),
                        messages.getString( "WORD_OPERATION" ),
                        messages.getString( "TITLE_ADD" )
                                + messages.getString( "DSG_TITLE" )
                                + messages.getString( "WORD_INCOMPLETE" ) );
            }
            else if (status == -1)
            {
                if (Config.isDebug())
                {
                    message = "[F80523] - " + CommonMessage.getMessage( "F80523" );
                }
                else
                    message = CommonMessage.getMessage( "F80523" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
            }
            else if (status == -3)
            {
                if (Config.isDebug())
                {
                    message = "[F80503] - " + CommonMessage.getMessage( "F80503" );
                }
                else
                    message = CommonMessage.getMessage( "F80503" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
            }
            else if (status == -2)
            {
                if (Config.isDebug())
                {
                    message = "[F80504] - " + CommonMessage.getMessage( "F80504" );
                }
                else
                    message = CommonMessage.getMessage( "F80504" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
            }
            else
            {
                rollback();
            }
        }
    }

    private void editGroup()
    {
        StaffGroupDialog dialog = new StaffGroupDialog( view.getParent()
                .getShell(), messages, StaffManagement.BUTTON_EDIT );
        // The id and current name come from the selected group row's columns 0 and 1 and prefill
        // the dialog.
        TableItem item = view.getTableGroupCustom().getSelection()[ 0 ];
        int id = Integer.parseInt( item.getText( 0 ) );
        String name = view.getTableGroupCustom().getSelection()[ 0 ].getText( 1 );
        dialog.setInput( id, name );
        name = dialog.open();
        if (name != null)
        {
            // Only the name is sent; the id shown in the row stays the same.
            int status = StaffGroupOperator.editGroup( id, name );
            if (status == 1 && commit())
            {
                Messenger.info( view.getParent().getShell(), "management.staff", "[S80521] - " + CommonMessage.getMessage( "S80521" ) );
                StaffGroupOperator.reload();
                // As in addGroup, this second commit's result is ignored.
                commit();
                Messenger.info( view.getParent()
                        .getShell(),
                        messages.getString( "WORD_OPERATION" ),
                        messages.getString( "TITLE_EDIT" )
                                + messages.getString( "DSG_TITLE" )
                                + messages.getString( "WORD_COMPLETE" ) );
                // Only the name column is updated; the list is not reloaded.
                item.setText( 1, name );
            }
            else if (status == 0)
            {
                if (Config.isDebug())
                {
                    message = "[F80521] - " + CommonMessage.getMessage( "F80521" );
                }
                else
                    message = CommonMessage.getMessage( "F80521" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
                Messenger.warn( view.getParent()
                        .getShell(),
                        messages.getString( "WORD_OPERATION" ),
                        messages.getString( "TITLE_EDIT" )
                                + messages.getString( "DSG_TITLE" )
                                + messages.getString( "WORD_INCOMPLETE" ) );
            }
            else if (status == -3)
            {
                if (Config.isDebug())
                {
                    message = "[F80502] - " + CommonMessage.getMessage( "F80502" );
                }
                else
                    message = CommonMessage.getMessage( "F80502" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
            }
            else if (status == -1)
            {
                if (Config.isDebug())
                {
                    message = "[F80505] - " + CommonMessage.getMessage( "F80505" );
                }
                else
                    message = CommonMessage.getMessage( "F80505" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
            }
            else
            {
                rollback();
            }
        }
    }

    private void deleteGroup()
    {
        // Delete is enabled only with a group selection and group focus, so a selected row exists.
        TableItem item = view.getTableGroupCustom().getSelection()[ 0 ];
        int id = Integer.parseInt( item.getText( 0 ) );
        int answer = Messenger.showCustom( view.getParent()
                .getShell(),
                SWT.YES | SWT.NO | SWT.ICON_WARNING,
                messages.getString( "TITLE_DELETE" )
                        + messages.getString( "DSG_TITLE" ),
                messages.getString( "WORD_DELETE" ) );
        if (answer == SWT.YES)
        {
            // Only the id is needed; the row is removed from the table only on status 1 after a
            // commit.
            int status = StaffGroupOperator.deleteGroup( id );
            if (status == 1 && commit())
            {
                Messenger.info( view.getParent().getShell(), "management.staff", "[S80522] - " + CommonMessage.getMessage( "S80522" ) );
                StaffGroupOperator.reload();
                commit();
                Messenger.info( view.getParent()
                        .getShell(),
                        messages.getString( "WORD_OPERATION" ),
                        messages.getString( "TITLE_DELETE" )
                                + messages.getString( "DSG_TITLE" )
                                + messages.getString( "WORD_COMPLETE" ) );
                item.dispose();
            }
            else if (status == 0)
            {
                rollback();
                Messenger.warn( view.getParent()
                        .getShell(),
                        messages.getString( "WORD_OPERATION" ),
                        messages.getString( "TITLE_DELETE" )
                                + messages.getString( "DSG_TITLE" )
                                + messages.getString( "WORD_INCOMPLETE" ) );
            }
            else if (status == -4)
            {
                if (Config.isDebug())
                {
                    message = "[F80525] - " + CommonMessage.getMessage( "F80525" );
                }
                else
                    message = CommonMessage.getMessage( "F80525" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
            }
            else if (status == -3)
            {
                if (Config.isDebug())
                {
                    message = "[F80502] - " + CommonMessage.getMessage( "F80502" );
                }
                else
                    message = CommonMessage.getMessage( "F80502" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
            }
            else if (status == -1)
            {
                if (Config.isDebug())
                {
                    message = "[F80506] - " + CommonMessage.getMessage( "F80506" );
                }
                else
                    message = CommonMessage.getMessage( "F80506" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );
                rollback();
            }
            else
            {
                rollback();
            }
        }
    }

    /**
     * Guarded by the selection count, so a click with nothing selected opens no dialog.
     */
    private void viewGroup()
    {
        Table table = view.getTableGroupCustom();
        if (table.getSelectionCount() > 0)
        {
            StaffGroupDialog dialog = new StaffGroupDialog( view.getParent()
                    .getShell(), messages, StaffManagement.BUTTON_VIEW );
            TableItem item = table.getSelection()[ 0 ];
            dialog.setInput( Integer.parseInt( item.getText( 0 ) ),
                    item.getText( 1 ) );
            dialog.open();
        }
    }

    /**
     * Renames a permission chosen in the group panel's permission table. If the change succeeds,
     * the same row in the staff panel's permission table is renamed too.
     */
    private void editPermission()
    {
        StaffPermissionDialog dialog = new StaffPermissionDialog( view.getParent()
                .getShell(), messages, StaffManagement.BUTTON_EDIT );
        TableItem item = view.getTablePermissionCustom().getSelection()[ 0 ];
        int id = Integer.parseInt( item.getText( 0 ) );
        // The name is taken from the same selected row as the id, column 1.
        String name = view.getTablePermissionCustom().getSelection()[ 0 ].getText( 1 );
        dialog.setInput( id, name );
        name = dialog.open();
        if (name != null)
        {
            int status = PermissionOperator.editPermission( id, name );
            if (status == 1 && commit())
            {
                Messenger.info( view.getParent().getShell(), "management.staff", "[S80620] - " + CommonMessage.getMessage( "S80620" ) );
                // A failed cache reload only shows an error. The commit and the success message
                // below still follow.
                if (PermissionOperator.reload() == -1)
                {
                    if (Config.isDebug())
                    {
                        message = "[F80601] - " + CommonMessage.getMessage( "F80601" );
                    }
                    else
                        message = CommonMessage.getMessage( "F80601" );
                    Messenger.error( view.getParent().getShell(), "management.staff", message );
                }
                commit();
                Messenger.info( view.getParent()
                        .getShell(),
                        messages.getString( "WORD_OPERATION" ),
                        messages.getString( "TITLE_EDIT" )
                                + messages.getString( "DSP_TITLE" )
                                + messages.getString( "WORD_COMPLETE" ) );
                item.setText( 1, name );
                // The staff panel's permission table is updated only when both permission tables
                // have the same row count. The selected index is then taken to mean the same row
                // in both: with 12 rows each and index 4 selected, row 4 of the staff panel table
                // gets the new name.
                if (view.getTablePermission()
                        .getItemCount() == view.getTablePermissionCustom()
                        .getItemCount())
                {
                    TableItem item2 = view.getTablePermission()
                            .getItem( view.getTablePermissionCustom().getSelectionIndex() );
                    item2.setText( 1, name );
                }
            }
            // there is no change in setting
            else if (status == 0)
            {
               // Status 0 shows both a coded error and the no-change notice, after rolling back.
               if(Config.isDebug())
               {
                   message = "[F80620] - " + CommonMessage.getMessage( "F80620" );
               }
               else
                   message = CommonMessage.getMessage( "F80620" );
                Messenger.error( view.getParent().getShell(), "management.staff", message );             
                rollback();
               
                Messenger.info( view.getParent()
                        .getShell(),
                        messages.getString( "WORD_OPERATION" ),
                        messages.getString( "TITLE_EDIT" )
                                + messages.getString( "DSP_TITLE" )
                                + messages.getString( "WORD_NOCHANGE" ) );
            }
            else
            {
                rollback();
                Messenger.info( view.getParent()
                        .getShell(),
                        messages.getString( "WORD_OPERATION" ),
                        messages.getString( "TITLE_EDIT" )
                                + messages.getString( "DSP_TITLE" )
                                + messages.getString( "WORD_INCOMPLETE" ) );
            }
        }
    }

    private void viewPermission()
    {
        // Read-only view of a permission entry; it does nothing when no row is selected.
        Table table = view.getTablePermissionCustom();
        if (table.getSelectionCount() > 0)
        {
            StaffPermissionDialog dialog = new StaffPermissionDialog( view.getParent()
                    .getShell(), messages, StaffManagement.BUTTON_VIEW );
            TableItem item = table.getSelection()[ 0 ];
            dialog.setInput( Integer.parseInt( item.getText( 0 ) ),
                    item.getText( 1 ) );
            dialog.open();
        }
    }

    /**
     * Package-private, so it can also be called from outside this class in the same package. It
     * reloads the panel viewOpened selects and resets that panel's focus to its main table.
     */
    void refresh()
    {
        if (viewOpened == 0)
        {
            // The focus goes back to the staff table, so Edit, Delete and View again act on staff.
            tableFocused[ viewOpened ] = 0;
            Staff[] staffs = StaffOperator.getAllStaff();
            // commit is called right after the read, and its result is ignored; a failure here
            // only rolls back.
            commit();
            // A null list leaves the existing rows in place instead of clearing the table.
            if (staffs != null)
            {
                Table table = view.getTableStaff();
                table.removeAll();
                for (int i = 0; i < staffs.length; i++)
                {
                    addItem( table,
                            String.valueOf( staffs[ i ].getStaffId() ),
                            staffs[ i ].getHonorific(),
                            staffs[ i ].getFullName() );
                }
                // No row is selected after the reload, so Edit, Delete, View and Save turn off in
                // updateButtonStatus.
                table.deselectAll();
            }
            Permission permissions = PermissionOperator.getAll();
            if (permissions != null)
            {
                Table table = view.getTablePermission();
                table.removeAll();
                TableOperator.setItems( table, permissions );
                // The same call as the Deselect All menu item, so no permission appears checked
                // until a staff row is chosen and refreshStaffPermission fills the table.
                TableOperator.setAllTableItemSelection( table, null, false, false, false );
            }
        }
        else if (viewOpened == 1)
        {
            // The focus goes back to the group table, so Delete is allowed again once a group is
            // selected.
            tableFocused[ viewOpened ] = 2;
            StaffGroup staffGroup = StaffGroupOperator.getAll();
            if (staffGroup != null)
            {
                Table table = view.getTableGroupCustom();
                table.removeAll();
                for (int i = 0; i < staffGroup.size(); i++)
                {
                    addItem( table,
                            String.valueOf( staffGroup.getId( i ) ),
                            staffGroup.getDescription( i ),
                            null );
                }
                table.deselectAll();
            }
            Permission permissions = PermissionOperator.getAll();
            if (permissions != null)
            {
                Table table = view.getTablePermissionCustom();
                table.removeAll();
                // Unlike the staff panel, this table's items are set without the follow-up call
                // made in the staff branch.
                TableOperator.setItems( table, permissions );
            }
        }
        // The buttons and the visible panel follow the reload. This is also how the constructor
        // ends up showing the staff panel.
        updateButtonStatus();
    }

    private void refreshStaffPermission()
    {
        // available when staff table is focus
        if (viewOpened == 0 && tableFocused[ 0 ] == 0)
        {
            Table tableS = view.getTableStaff();
            Table tableP = view.getTablePermission();
            if (tableS.getItemCount() > 0)
            {
                // A selected row must exist. The selection listener calls this only when the
                // selection count is above zero.
                int id = Integer.parseInt( tableS.getSelection()[ 0 ].getText( 0 ) );
                tempStaff = Staff.createInstance();
                tempStaff.setStaffId( id );
                // Only an exact 1 from loadStaff updates the permission table; otherwise it keeps
                // the previous staff's rows.
                if (StaffOperator.loadStaff( tempStaff ) == 1)
                {
                    TableOperator.setItems( tableP, tempStaff.getPermList() );
                }
            }
        }
    }

    /**
     * Gives every checked row whose scope is still "-" the default "All". It is used after the
     * bulk menu actions, which do not set scope themselves. Unchecked rows are left alone.
     */
    private void correctScope()
    {
        Table table = view.getTablePermission();
        for (int i = 0; i < table.getItemCount(); i++)
        {
            if (table.getItem( i ).getChecked())
            { // correct text on permission scope
                if (table.getItem( i ).getText( 2 )
                        .equals( "-" ))
                {
                    table.getItem( i ).setText( 2, "All" );
                }
            }
        }
    }

    /**
     * Appends a row to a table that has at least two columns; otherwise it does nothing. A null
     * column value leaves that cell empty.
     */
    private void addItem( Table table, String column1, String column2, String column3 )
    {
        if (table != null && table.getColumnCount() >= 2)
        {
            TableItem item = new TableItem( table, SWT.NONE );
            if (column1 != null)
            {
                item.setText( 0, column1 );
            }
            if (column2 != null)
            {
                item.setText( 1, column2 );
            }
            if (column3 != null)
            {
                // Group rows pass null here, so column 2 is only written for tables that carry a
                // third value.
                item.setText( 2, column3 );
            }
            // The stripe colour is chosen from the row count after this row is added, so the first
            // row uses 1 and the third uses 3.
            item.setBackground( Config.getTheme()
                    .getBgRowStrip( table.getItemCount() ) );
        }
    }

    /**
     * Undoes every uncommitted change on the connection DbConfig.getInstance() returns, whichever
     * operator made it.
     */
    private void rollback()
    {
        DbConfig.getInstance().rollback();
    }

    /**
     * Returns true when the commit succeeds. An SQLException is swallowed after a rollback and
     * reported only as false, which sends callers that test "status == 1 && commit()" to their
     * failure branch.
     */
    private boolean commit()
    {
        try
        {
            DbConfig.getInstance().commit();
            return true;
        }
        catch (SQLException e)
        {
            rollback();
            return false;
        }

    }
}
