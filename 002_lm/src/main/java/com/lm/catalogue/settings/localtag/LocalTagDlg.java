/*
 * Shows a modal form for adding or editing one local tag: its tag code, Thai and English
 * descriptions, a repeatable flag, subfield codes, and two tabs that each hold an indicator's
 * default value and a table of allowed values. The edit constructor copies the chosen record into
 * oldRecord and fills the form from it, while the add constructor starts with empty fields and a
 * fixed record type. On Save, the form and both tables are checked and packed into record, then
 * written through LocalTagDBConnector. Save and Cancel report their outcome by leaving "true" or
 * "false" in the caller's resultStatus list and disposing the shell, which ends the event loop in
 * open().
 */
package com.lm.catalogue.settings.localtag;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.BasicTableEditingControlFactory;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Mode is fixed by which constructor is used, and open() must be called once to build and run the
 * form; the widget fields are only set after createContents runs.
 */
class LocalTagDlg extends Dialog {
    /**
     * These strings are what the caller finds in resultStatus: TRUE after a successful save, FALSE
     * after Cancel.
     */
    static final String FALSE = "false";
    static final String TRUE = "true";
    private String[] dataEdit;
    /**
     * Returned by open(); it is only set in the shellClosed listener, which copies dataEdit into
     * it.
     */
    private Object result;
    /**
     * The initial empty list is replaced by the caller's list in both constructors, so Save and
     * Cancel write into a list the caller still holds.
     */
    private ArrayList resultStatus = new ArrayList(0);
    private Shell shell;
    private ResourceBundle messages;
    /**
     * 'e' for edit and 'a' for add; it decides whether fields are filled from oldRecord, whether
     * the tag can be typed, and which database call Save makes.
     */
    private char mode;
    /**
     * In add mode this comes from the constructor argument and is what Save stores; in edit mode
     * it is taken from oldRecord, and Save uses oldRecord's type again.
     */
    private char recType;
    private String title;
    private Table tableInd;
    private TableColumn tableColumnValue;
    private TableColumn tableColumnEngDesc;
    private TableColumn tableColumnThaiDesc;
    private Table tableInd2;
    private TableColumn tableColumnValue2;
    private TableColumn tableColumnEngDesc2;
    private TableColumn tableColumnThaiDesc2;
    /**
     * Built up by Save from the form contents; its indicator lists are cleared at the start of
     * each Save attempt and refilled from the tables.
     */
    private LocalTagRecord record = new LocalTagRecord();
    /**
     * Holds the record as it was before editing; in edit mode it fills the form, supplies the
     * fixed tag and type on save, and is passed to editRecord with the new record.
     */
    private LocalTagRecord oldRecord = new LocalTagRecord();
    private Group groupInd;
    private Group groupInd2;

    /**
     * Edit-mode constructor; only the first element of getData is used, so the list must hold at
     * least one LocalTagRecord, or get(0) or the cast throws before the dialog exists.
     */
    LocalTagDlg(Shell parent, ArrayList getData, ResourceBundle messages, ArrayList resultStatus) {
        super(parent, SWT.APPLICATION_MODAL);

        oldRecord.setDefaultInd1(((LocalTagRecord) getData.get(0)).getDefaultInd1());
        oldRecord.setDefaultInd2(((LocalTagRecord) getData.get(0)).getDefaultInd2());
        oldRecord.setEngDesc(((LocalTagRecord) getData.get(0)).getEngDesc());
        oldRecord.setInd1EngDesc(((LocalTagRecord) getData.get(0)).getInd1EngDesc());
        oldRecord.setInd1ThaiDesc(((LocalTagRecord) getData.get(0)).getInd1ThaiDesc());
        oldRecord.setInd2EngDesc(((LocalTagRecord) getData.get(0)).getInd2EngDesc());
        oldRecord.setInd2ThaiDesc(((LocalTagRecord) getData.get(0)).getInd2ThaiDesc());
        oldRecord.setRecType(((LocalTagRecord) getData.get(0)).getRecType());
        oldRecord.setRepeatable(((LocalTagRecord) getData.get(0)).getRepeatable());
        oldRecord.setSubfields(((LocalTagRecord) getData.get(0)).getSubfields());
        oldRecord.setTag(((LocalTagRecord) getData.get(0)).getTag());
        oldRecord.setThaiDesc(((LocalTagRecord) getData.get(0)).getThaiDesc());
        oldRecord.setInd1List(((LocalTagRecord) getData.get(0)).getInd1List());
        oldRecord.setInd2List(((LocalTagRecord) getData.get(0)).getInd2List());

        // Edit mode is set after oldRecord is filled, and recType is read from the copied record
        // rather than passed in.
        mode = 'e';
        recType = oldRecord.getRecType();
        this.messages = messages;
        // The title key differs from the add constructor's, so the caption is the only place
        // besides the locked tag field where the two modes look different before Save.
        title = new String(this.messages.getString("EDIT_DLG_TITLE"));
        this.resultStatus = resultStatus;
    }

    /**
     * Add-mode constructor; oldRecord stays a blank LocalTagRecord, so nothing in the form is
     * prefilled and the tag stays editable.
     */
    public LocalTagDlg(Shell parent, ResourceBundle messages, ArrayList resultStatus, char recType) {
        super(parent, SWT.APPLICATION_MODAL);
        mode = 'a';
        this.messages = messages;
        title = new String(this.messages.getString("ADD_DLG_TITLE"));
        this.resultStatus = resultStatus;
        this.recType = recType;
    }

    /**
     * Builds the widgets, centres the shell over the parent, then runs a local event loop and
     * blocks the caller until the shell is disposed by Save, Cancel or a close.
     */
    Object open() {
        createContents();
        DialogOperator.placeDialogInCenter(getParent(), shell);
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Dispatches events until the shell is gone; display.sleep() waits for the next event when
        // the queue is empty instead of spinning.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        return result;
    }

    /**
     * Lays out every widget with FormLayout attachments in pixels and wires all handlers; the Save
     * handler reads the Text and Button widgets through the final locals declared here, so it only
     * works inside this method's closures.
     */
    protected void createContents() {
        shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE);

        // SET THEME
        shell.setBackground(Config.getTheme().getBgBase());

        shell.setLayout(new FormLayout());
        // The fixed 441-pixel width matches the field columns below, which run from x=190 to
        // x=430.
        shell.setSize(441, 600);
        shell.setText(title);

        // Runs only when the shell is asked to close, as from the title bar; Save and Cancel call
        // dispose() directly.
        shell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent event) {
                result = dataEdit;
            }
        });

        // Restarts DialogOperator's object counter before the first row; each row below reads its
        // top and bottom from DialogOperator and then calls addObjectCount, so rows appear in the
        // order they are created here.
        DialogOperator.resetObjectCount();

        //---- Label Tag
        final Label labelTag = new Label(shell, SWT.NONE);
        FormData labelTag_fd = new FormData();
        labelTag_fd.left = new FormAttachment(0, 5);
        // The label spans x=5 to x=100, narrower than the other labels, which end at x=180.
        labelTag_fd.right = new FormAttachment(0, 100);
        labelTag_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
        labelTag_fd.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
        labelTag.setLayoutData(labelTag_fd);

        // SET THEME
        labelTag.setBackground(Config.getTheme().getBgBase());
        labelTag.setFont(Config.getTheme().getFontText());
        labelTag.setText(messages.getString("TAG"));

        //---- Text Tag
        final Text textTag = new Text(shell, SWT.BORDER);

        // SET THEME
        textTag.setFont(Config.getTheme().getFontText());

        FormData textTag_fd = new FormData();
        textTag_fd.left = new FormAttachment(0, 190);
        textTag_fd.right = new FormAttachment(0, 430);
        textTag_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
        textTag_fd.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
        textTag.setLayoutData(textTag_fd);
        // A tag is at most three characters; checkValid later tests those characters for a '9'.
        textTag.setTextLimit(3);
        // In edit mode the tag is shown but locked, because Save takes the tag from oldRecord
        // instead of this field.
        if (mode == 'e') {
            textTag.setText(oldRecord.getTag());
            textTag.setEditable(false);
        }
        DialogOperator.addObjectCount();

        //---- label Thai Desc
        final Label labelThaiDesc = new Label(shell, SWT.NONE);
        FormData labelThaiDesc_fd = new FormData();
        labelThaiDesc_fd.left = new FormAttachment(0, 5);
        labelThaiDesc_fd.right = new FormAttachment(0, 180);
        labelThaiDesc_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
        labelThaiDesc_fd.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
        labelThaiDesc.setLayoutData(labelThaiDesc_fd);

        // SET THEME
        labelThaiDesc.setBackground(Config.getTheme().getBgBase());
        labelThaiDesc.setFont(Config.getTheme().getFontText());

        labelThaiDesc.setText(messages.getString("THAI_DESCRIPTION"));

        //---- Text Thai Desc
        final Text textThaiDesc = new Text(shell, SWT.BORDER);

        // SET THEME
        textThaiDesc.setFont(Config.getTheme().getFontText());

        FormData textThaiDesc_fd = new FormData();
        textThaiDesc_fd.left = new FormAttachment(0, 190);
        textThaiDesc_fd.right = new FormAttachment(0, 430);
        textThaiDesc_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
        textThaiDesc_fd.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
        textThaiDesc.setLayoutData(textThaiDesc_fd);
        // The Thai description is capped at 32 characters and the English one at 64.
        textThaiDesc.setTextLimit(32);
        if (mode == 'e') {
            textThaiDesc.setText(oldRecord.getThaiDesc());
        }


        DialogOperator.addObjectCount();
        //---- Label English Desc
        final Label labelEngDesc = new Label(shell, SWT.NONE);
        FormData labelEngDesc_fd = new FormData();
        labelEngDesc_fd.left = new FormAttachment(0, 5);
        labelEngDesc_fd.right = new FormAttachment(0, 180);
        labelEngDesc_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
        labelEngDesc_fd.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
        labelEngDesc.setLayoutData(labelEngDesc_fd);

        // SET THEME
        labelEngDesc.setBackground(Config.getTheme().getBgBase());
        labelEngDesc.setFont(Config.getTheme().getFontText());

        labelEngDesc.setText(messages.getString("ENG_DESCRIPTION"));

        //---- Text English Desc
        final Text textEngDesc = new Text(shell, SWT.BORDER);

        // SET THEME
        textEngDesc.setFont(Config.getTheme().getFontText());

        FormData textEngDesc_fd = new FormData();
        textEngDesc_fd.left = new FormAttachment(0, 190);
        textEngDesc_fd.right = new FormAttachment(0, 430);
        textEngDesc_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
        textEngDesc_fd.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
        textEngDesc.setLayoutData(textEngDesc_fd);
        textEngDesc.setTextLimit(64);
        if (mode == 'e') {
            textEngDesc.setText(oldRecord.getEngDesc());
        }

        DialogOperator.addObjectCount();
        //---- Label Repeatable
        final Label labelRepeat = new Label(shell, SWT.NONE);
        FormData labelRepeat_fd = new FormData();
        labelRepeat_fd.left = new FormAttachment(0, 5);
        labelRepeat_fd.right = new FormAttachment(0, 180);
        labelRepeat_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
        labelRepeat_fd.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
        labelRepeat.setLayoutData(labelRepeat_fd);

        // SET THEME
        labelRepeat.setBackground(Config.getTheme().getBgBase());
        labelRepeat.setFont(Config.getTheme().getFontText());

        labelRepeat.setText(messages.getString("REPEATABLE"));

        //---- Check Repeatable
        final Button checkRepeatable = new Button(shell, SWT.CHECK);
        FormData checkRepeable_fd = new FormData();
        checkRepeable_fd.left = new FormAttachment(0, 190);
        checkRepeable_fd.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
        checkRepeable_fd.right = new FormAttachment(0, 430);
        checkRepeable_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
        checkRepeatable.setLayoutData(checkRepeable_fd);

        // SET THEME
        checkRepeatable.setBackground(Config.getTheme().getBgBase());

        // Only 'y' ticks the box; any other stored value leaves it clear, and Save always writes
        // back either 'y' or 'n'.
        if (mode == 'e') {
            if (oldRecord.getRepeatable() == 'y') {
                checkRepeatable.setSelection(true);
            }
        }

        DialogOperator.addObjectCount();

        //---- Subfileds
        final Label labelSubfields = new Label(shell, SWT.NONE);
        FormData labelSubfields_fd = new FormData();
        labelSubfields_fd.left = new FormAttachment(0, 5);
        labelSubfields_fd.right = new FormAttachment(0, 180);
        labelSubfields_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
        labelSubfields_fd.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
        labelSubfields.setLayoutData(labelSubfields_fd);

        // SET THEME
        labelSubfields.setBackground(Config.getTheme().getBgBase());
        labelSubfields.setFont(Config.getTheme().getFontText());

        labelSubfields.setText(messages.getString("SUBFIELDS"));

        final Text textSubfields = new Text(shell, SWT.BORDER);

        // SET THEME
        textSubfields.setFont(Config.getTheme().getFontText());

        FormData textSubfields_fd = new FormData();
        textSubfields_fd.left = new FormAttachment(0, 190);
        textSubfields_fd.right = new FormAttachment(0, 430);
        textSubfields_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
        textSubfields_fd.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
        textSubfields.setLayoutData(textSubfields_fd);
        // Subfield codes are capped at 32 characters; in edit mode the stored value is shown
        // trimmed.
        textSubfields.setTextLimit(32);
        if (mode == 'e') {
            textSubfields.setText("" + oldRecord.getSubfields().trim());
        }
        DialogOperator.addObjectCount();

        //---- Tab Indicator
        final CTabFolder tabFolder = new CTabFolder(shell, SWT.FLAT | SWT.BORDER);
        FormData fd_tabFolder = new FormData();
        // The folder fills the shell from the current row down to 60 pixels above the bottom,
        // leaving room for the Save and Cancel buttons attached 20 pixels from the bottom.
        fd_tabFolder.bottom = new FormAttachment(100, -60);
        fd_tabFolder.top = new FormAttachment(0, DialogOperator.getTextTop());
        fd_tabFolder.right = new FormAttachment(100, -5);
        fd_tabFolder.left = new FormAttachment(0, 5);
        tabFolder.setLayoutData(fd_tabFolder);
        tabFolder.setSimple(false);

        // SET THEME
        tabFolder.setBackground(Config.getTheme().getBgBase());
        tabFolder.setFont(Config.getTheme().getFontText());

        ConfigGui.setCTabFolderOption(tabFolder, 1);

        final Composite compInd1 = new Composite(tabFolder, SWT.NONE);
        FormData fd_compInd1 = new FormData();
        fd_compInd1.bottom = new FormAttachment(100, -5);
        fd_compInd1.top = new FormAttachment(0, 5);
        fd_compInd1.right = new FormAttachment(100, -5);
        fd_compInd1.left = new FormAttachment(0, 5);
        compInd1.setLayoutData(fd_compInd1);
        compInd1.setLayout(new FormLayout());

        // SET THEME
        compInd1.setBackground(Config.getTheme().getBgBase());

        final Composite compInd2 = new Composite(tabFolder, SWT.NONE);
        FormData fd_compInd2 = new FormData();
        fd_compInd2.bottom = new FormAttachment(100, -5);
        fd_compInd2.top = new FormAttachment(0, 5);
        fd_compInd2.right = new FormAttachment(100, -5);
        fd_compInd2.left = new FormAttachment(0, 5);
        compInd2.setLayoutData(fd_compInd2);
        compInd2.setLayout(new FormLayout());

        // SET THEME
        compInd2.setBackground(Config.getTheme().getBgBase());

        final CTabItem tabInd1 = new CTabItem(tabFolder, SWT.NONE);
        tabInd1.setText(messages.getString("IND1"));
        tabInd1.setControl(compInd1);

        final CTabItem tabInd2 = new CTabItem(tabFolder, SWT.NONE);
        tabInd2.setText(messages.getString("IND2"));
        tabInd2.setControl(compInd2);

        // Indicator 1's tab is shown first.
        tabFolder.setSelection(tabInd1);

        // The counter is reset again so the rows inside each tab start at the top of that tab
        // rather than below the fields above it.
        DialogOperator.resetObjectCount();


        //---- Label Default Ind 1
        final Label labelInd1 = new Label(compInd1, SWT.NONE);
        FormData labelInd1_fd = new FormData();
        labelInd1_fd.left = new FormAttachment(0, 5);
        labelInd1_fd.right = new FormAttachment(0, 180);
        labelInd1_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
        labelInd1_fd.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
        labelInd1.setLayoutData(labelInd1_fd);

        // SET THEME
        labelInd1.setBackground(Config.getTheme().getBgBase());
        labelInd1.setFont(Config.getTheme().getFontText());

        labelInd1.setText(messages.getString("IND1_DEFAULT"));

        //---- Text Default Ind 1
        final Text textInd1 = new Text(compInd1, SWT.BORDER);

        // SET THEME
        textInd1.setFont(Config.getTheme().getFontText());

        FormData textInd1_fd = new FormData();
        textInd1_fd.left = new FormAttachment(0, 190);
        textInd1_fd.right = new FormAttachment(100, -5);
        textInd1_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
        textInd1_fd.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
        textInd1.setLayoutData(textInd1_fd);
        // A default indicator is one character; Save compares its first character with each value
        // in the matching table.
        textInd1.setTextLimit(1);
        if (mode == 'e') {
            // The stored default is turned into a string by concatenation so a single character
            // can be shown.
            textInd1.setText("" + oldRecord.getDefaultInd1());
        }

        DialogOperator.addObjectCount();


        //---- Group Indicator
        groupInd = new Group(compInd1, SWT.NONE);
        FormData groupInd_fd = new FormData();
        groupInd_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
        groupInd_fd.bottom = new FormAttachment(100, -5);
        groupInd_fd.left = new FormAttachment(0, 5);
        groupInd_fd.right = new FormAttachment(100, -5);
        groupInd.setLayoutData(groupInd_fd);
        groupInd.setLayout(new FormLayout());
        groupInd.setText(messages.getString("IND_GROUP1"));

        // SET THEME
        groupInd.setBackground(Config.getTheme().getBgBase());

        //---- Table Indicator
        tableInd = new Table(groupInd, SWT.BORDER | SWT.FULL_SELECTION);
        FormData tableInd_fd = new FormData();
        // The table stops 35 pixels above the group's bottom so the Add and Remove buttons
        // attached 5 pixels from the bottom have room.
        tableInd_fd.bottom = new FormAttachment(100, -35);
        tableInd_fd.right = new FormAttachment(100, -5);
        tableInd_fd.top = new FormAttachment(0, 5);
        tableInd_fd.left = new FormAttachment(0, 5);
        tableInd.setLayoutData(tableInd_fd);

        tableInd.setLinesVisible(true);
        tableInd.setHeaderVisible(true);

        //---- Column
        tableColumnValue = new TableColumn(tableInd, SWT.NONE);
        tableColumnThaiDesc = new TableColumn(tableInd, SWT.NONE);
        tableColumnEngDesc = new TableColumn(tableInd, SWT.NONE);

        tableColumnValue.setWidth(50);
        tableColumnThaiDesc.setWidth(130);
        tableColumnEngDesc.setWidth(130);

        tableColumnValue.setText(messages.getString("IND_VALUE"));
        tableColumnThaiDesc.setText(messages.getString("IND_THAI_DESC"));
        tableColumnEngDesc.setText(messages.getString("IND_ENG_DESC"));

        // In edit mode one row is made per stored indicator 1 entry, in list order; each value is
        // concatenated with "" to get a string.
        if (mode == 'e') {
            TableItem item[] = new TableItem[oldRecord.getInd1List().size()];

            for (int i = 0; i < oldRecord.getInd1List().size(); i++) {
                item[i] = new TableItem(tableInd, SWT.NONE);
                item[i].setText(0, "" + ((LocalTagIndicator) oldRecord.getInd1List().get(i)).getValue());
                item[i].setText(1, "" + ((LocalTagIndicator) oldRecord.getInd1List().get(i)).getThaiDesc());
                item[i].setText(2, "" + ((LocalTagIndicator) oldRecord.getInd1List().get(i)).getEngDesc());
            }


        }


        // These column numbers are passed with a BasicTableEditingControlFactory to
        // TableOperator.addTableEditing, which sets up editing of the cells in this table.
        int[] tableRow1 = new int[]{1, 2, 3};
        TableOperator.addTableEditing(tableInd, tableRow1, new BasicTableEditingControlFactory());

        // On any mouse move over indicator 1's table, every row of both tables is reset to the
        // selectable-row background.
        tableInd.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                for (int i = 0; i < tableInd.getItemCount(); i++) {
                    tableInd.getItem(i).setBackground(Config.getTheme().getBgRowSelectable());

                }
                for (int i = 0; i < tableInd2.getItemCount(); i++) {
                    tableInd2.getItem(i).setBackground(Config.getTheme().getBgRowSelectable());

                }
            }
        });


        //---- Button Add
        final Button btnAdd1 = new Button(groupInd, SWT.FLAT);
        FormData fd_btnAdd1 = new FormData();
        fd_btnAdd1.width = 70;
        fd_btnAdd1.bottom = new FormAttachment(100, -5);
        // Add ends 80 pixels from the right and is 70 wide, so it sits 10 pixels left of Remove,
        // which ends 5 pixels from the right.
        fd_btnAdd1.right = new FormAttachment(100, -80);
        btnAdd1.setLayoutData(fd_btnAdd1);
        btnAdd1.setFont(Config.getTheme().getFontBold());
        
        btnAdd1.setText("&Add");
        // Appends a placeholder row with a blank value and "Th"/"En" descriptions; the blank value
        // is a single space, which passes Save's one-character check.
        btnAdd1.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TableItem item = new TableItem(tableInd, SWT.NONE);
                item.setText(0, " ");
                item.setText(1, "Th"); // column 1 is the Thai description, 2 the English one
                item.setText(2, "En");

                LocalTagIndicator ind = new LocalTagIndicator();
                ind.setEngDesc("En");
                ind.setPosition('1');
                ind.setRecType(record.getRecType());
                ind.setTag(record.getTag());
                ind.setThaiDesc("Th");
                ind.setValue(' ');

                // This entry is dropped when Save clears record's indicator lists; what gets saved
                // is rebuilt from the table rows.
                record.addInd1(ind);

                item.setBackground(Config.getTheme().getBgRowSelectable());


            }
        });


        //---- Button Del
        final Button btnDel1 = new Button(groupInd, SWT.FLAT);
        FormData fd_btnDel1 = new FormData();
        fd_btnDel1.width = 70;
        fd_btnDel1.bottom = new FormAttachment(100, -5);
        fd_btnDel1.right = new FormAttachment(100, -5);
        btnDel1.setLayoutData(fd_btnDel1);
        btnDel1.setFont(Config.getTheme().getFontBold());
        btnDel1.setText("&Remove");
        // Removes only the selected table row, then selects a neighbour; size is counted before
        // removal.
        btnDel1.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // With four rows, removing row 1 gives 1 < 3, so row 1, the old row 2, is
                // selected; removing row 3 gives 3 < 3 false, so row 2 is selected; removing row 0
                // leaves no selection.
                int selectIndex = tableInd.getSelectionIndex();
                int size = tableInd.getItemCount();
                if (selectIndex != -1) {
                    tableInd.remove(tableInd.getSelectionIndex());
                    if (selectIndex > 0) {
                        if (selectIndex < size - 1) {
                            tableInd.select(selectIndex);
                        } else {
                            tableInd.select(selectIndex - 1);
                        }
                    }
                }
            }
        });


        //---- Ind 2

        DialogOperator.resetObjectCount();


        //---- Label Default Ind 2
        final Label labelInd2 = new Label(compInd2, SWT.NONE);
        // The indicator 2 tab repeats indicator 1's layout inside compInd2, after the counter is
        // reset for it.
        FormData labelInd2_fd = new FormData();
        labelInd2_fd.left = new FormAttachment(0, 5);
        labelInd2_fd.right = new FormAttachment(0, 180);
        labelInd2_fd.top = new FormAttachment(0, DialogOperator.getLabelTop());
        labelInd2_fd.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
        labelInd2.setLayoutData(labelInd2_fd);

        // SET THEME
        labelInd2.setBackground(Config.getTheme().getBgBase());
        labelInd2.setFont(Config.getTheme().getFontText());

        labelInd2.setText(messages.getString("IND2_DEFAULT"));

        //---- Text Default Ind 2
        final Text textInd2 = new Text(compInd2, SWT.BORDER);

        // SET THEME
        textInd2.setFont(Config.getTheme().getFontText());

        FormData textInd2_fd = new FormData();
        textInd2_fd.left = new FormAttachment(0, 190);
        textInd2_fd.right = new FormAttachment(100, -5);
        textInd2_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
        textInd2_fd.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
        textInd2.setLayoutData(textInd2_fd);
        // As with indicator 1, the default is one character and is matched against the values in
        // indicator 2's table on save.
        textInd2.setTextLimit(1);
        if (mode == 'e') {
            textInd2.setText("" + oldRecord.getDefaultInd2());
        }

        DialogOperator.addObjectCount();


        //---- Group Indicator
        groupInd2 = new Group(compInd2, SWT.NONE);
        FormData groupInd2_fd = new FormData();
        groupInd2_fd.top = new FormAttachment(0, DialogOperator.getTextTop());
        groupInd2_fd.bottom = new FormAttachment(100, -5);
        groupInd2_fd.left = new FormAttachment(0, 5);
        groupInd2_fd.right = new FormAttachment(100, -5);
        groupInd2.setLayoutData(groupInd2_fd);
        groupInd2.setLayout(new FormLayout());
        groupInd2.setText(messages.getString("IND_GROUP2"));

        // SET THEME
        groupInd2.setBackground(Config.getTheme().getBgBase());

        //---- Table Indicator
        tableInd2 = new Table(groupInd2, SWT.BORDER | SWT.FULL_SELECTION);
        FormData tableInd2_fd = new FormData();
        tableInd2_fd.bottom = new FormAttachment(100, -35);
        tableInd2_fd.right = new FormAttachment(100, -5);
        tableInd2_fd.top = new FormAttachment(0, 5);
        tableInd2_fd.left = new FormAttachment(0, 5);
        tableInd2.setLayoutData(tableInd2_fd);

        tableInd2.setLinesVisible(true);
        tableInd2.setHeaderVisible(true);

        //---- Column
        tableColumnValue2 = new TableColumn(tableInd2, SWT.NONE);
        tableColumnThaiDesc2 = new TableColumn(tableInd2, SWT.NONE);
        tableColumnEngDesc2 = new TableColumn(tableInd2, SWT.NONE);

        tableColumnValue2.setWidth(50);
        tableColumnThaiDesc2.setWidth(130);
        tableColumnEngDesc2.setWidth(130);

        tableColumnValue2.setText(messages.getString("IND_VALUE"));
        tableColumnThaiDesc2.setText(messages.getString("IND_THAI_DESC"));
        tableColumnEngDesc2.setText(messages.getString("IND_ENG_DESC"));

        // In edit mode one row is made per stored indicator 2 entry, filled the same way as
        // indicator 1's table.
        if (mode == 'e') {
            TableItem item[] = new TableItem[oldRecord.getInd2List().size()];

            for (int i = 0; i < oldRecord.getInd2List().size(); i++) {
                item[i] = new TableItem(tableInd2, SWT.NONE);
                item[i].setText(0, "" + ((LocalTagIndicator) oldRecord.getInd2List().get(i)).getValue());
                item[i].setText(1, "" + ((LocalTagIndicator) oldRecord.getInd2List().get(i)).getThaiDesc());
                item[i].setText(2, "" + ((LocalTagIndicator) oldRecord.getInd2List().get(i)).getEngDesc());
            }
        }

        // Passed to TableOperator.addTableEditing with a new factory, as for indicator 1's table,
        // but with four column numbers instead of three.
        int[] tableRow2 = new int[]{1, 2, 3, 4};
        TableOperator.addTableEditing(tableInd2, tableRow2, new BasicTableEditingControlFactory());

        // Unlike indicator 1's listener, this resets only indicator 2's rows.
        tableInd2.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                for (int i = 0; i < tableInd2.getItemCount(); i++) {
                    tableInd2.getItem(i).setBackground(Config.getTheme().getBgRowSelectable());
                }
            }
        });


        //---- Button Add
        final Button btnAdd2 = new Button(groupInd2, SWT.FLAT);
        FormData fd_btnAdd2 = new FormData();
        fd_btnAdd2.width = 70;
        fd_btnAdd2.bottom = new FormAttachment(100, -5);
        fd_btnAdd2.right = new FormAttachment(100, -80);
        btnAdd2.setLayoutData(fd_btnAdd2);
        btnAdd2.setFont(Config.getTheme().getFontBold());
        btnAdd2.setText("&Add");
        // Appends a placeholder row to indicator 2's table; the entry added to record with
        // position '2' is also dropped when Save clears the lists.
        btnAdd2.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TableItem item = new TableItem(tableInd2, SWT.NONE);
                item.setText(0, " ");
                item.setText(1, "Th"); // column 1 is the Thai description, 2 the English one
                item.setText(2, "En");

                LocalTagIndicator ind = new LocalTagIndicator();
                ind.setEngDesc("En");
                ind.setPosition('2');
                ind.setRecType(record.getRecType());
                ind.setTag(record.getTag());
                ind.setThaiDesc("Th");
                ind.setValue(' ');

                record.addInd2(ind);

                item.setBackground(Config.getTheme().getBgRowSelectable());


            }
        });


        //---- Button Del
        final Button btnDel2 = new Button(groupInd2, SWT.FLAT);
        FormData fd_btnDel2 = new FormData();
        fd_btnDel2.width = 70;
        fd_btnDel2.bottom = new FormAttachment(100, -5);
        fd_btnDel2.right = new FormAttachment(100, -5);
        btnDel2.setLayoutData(fd_btnDel2);
        btnDel2.setFont(Config.getTheme().getFontBold());
        btnDel2.setText("&Remove");
        // Same remove-and-reselect logic as indicator 1's Remove button, applied to indicator 2's
        // table.
        btnDel2.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int selectIndex = tableInd2.getSelectionIndex();
                int size = tableInd2.getItemCount();
                if (selectIndex != -1) {
                    tableInd2.remove(tableInd2.getSelectionIndex());
                    if (selectIndex > 0) {
                        if (selectIndex < size - 1) {
                            tableInd2.select(selectIndex);
                        } else {
                            tableInd2.select(selectIndex - 1);
                        }
                    }
                }
            }
        });


        //---- Button Save
        final Button saveButton = new Button(shell, SWT.FLAT);
        saveButton.setFont(Config.getTheme().getFontBold());
        saveButton.setText("&Save");
        // Save spans x=130 to x=200 and Cancel x=210 to x=280, both 20 pixels above the bottom,
        // under the tab folder.
        FormData leftButtonFormData = new FormData();
        leftButtonFormData.left = new FormAttachment(0, 130);
        leftButtonFormData.right = new FormAttachment(0, 200);
        leftButtonFormData.bottom = new FormAttachment(100, -20);
        saveButton.setLayoutData(leftButtonFormData);

        //---- Button Cancel
        final Button cancelButton = new Button(shell, SWT.FLAT);
        cancelButton.setFont(Config.getTheme().getFontBold());
        cancelButton.setText("&Cancel");
        FormData rightButtonFormData = new FormData();
        rightButtonFormData.left = new FormAttachment(0, 210);
        rightButtonFormData.right = new FormAttachment(0, 280);
        rightButtonFormData.bottom = new FormAttachment(100, -20);
        cancelButton.setLayoutData(rightButtonFormData);

        // Validates the form in a fixed order and stops at the first failure with an error box,
        // leaving the dialog open. The order is: both defaults, subfields, indicator 1 rows,
        // indicator 2 rows, defaults found in the tables, the tag check in add mode, then the
        // database write.
        saveButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String ind1 = "";
                String ind2 = "";

                // Both lists are emptied first so an earlier failed attempt, or entries from the
                // Add buttons, do not pile up; the lists are rebuilt only from the current table
                // rows.
                record.getInd1List().clear();
                record.getInd2List().clear();

                // In edit mode the type and tag come from oldRecord; in add mode the tag is what
                // the user typed.
                if (mode == 'e') {
                    record.setRecType(oldRecord.getRecType());
                    record.setTag(oldRecord.getTag());

                }
                else {
                    record.setRecType(recType);
                    record.setTag(textTag.getText());

                }


                record.setEngDesc(textEngDesc.getText());
                record.setThaiDesc(textThaiDesc.getText());
                // Both default indicator fields must hold a character; if either is empty, the
                // error at the end of this handler is shown and nothing else is checked.
                if (textInd1.getText().length() != 0 && textInd2.getText().length() != 0) {
                    record.setDefaultInd1(textInd1.getText().charAt(0));
                    record.setDefaultInd2(textInd2.getText().charAt(0));

                    // Repeatable is stored as 'y' or 'n' from the checkbox.
                    if (checkRepeatable.getSelection()) {
                        record.setRepeatable('y');
                    }
                    else {
                        record.setRepeatable('n');
                    }

                    // Subfields that are empty or only spaces are rejected.
                    if (textSubfields.getText().trim().length() == 0) {
                        Messenger.showCustom(null, SWT.OK | SWT.ICON_ERROR, messages.getString("TITLE_MSG_ERROR"),
                                "Enter the subfield codes.");

                        return;
                    }
                    // The duplicate check runs on the untrimmed text, while the value stored just
                    // below is trimmed.
                    if (StringOperator.hasDupChar(textSubfields.getText())) {
                        Messenger.showCustom(null, SWT.OK | SWT.ICON_ERROR, messages.getString("TITLE_MSG_ERROR"),
                                "A subfield code is given twice.");

                        return;
                    }
                    record.setSubfields(textSubfields.getText().trim());

                    // Each flag turns true only if the matching default indicator equals one of
                    // the values in its table.
                    boolean foundInd1 = false;
                    boolean foundInd2 = false;
                    // Every row of indicator 1 must have exactly one value character and non-empty
                    // Thai and English descriptions; the first bad row stops the save.
                    for (int i = 0; i < tableInd.getItemCount(); i++) {
                        if (tableInd.getItem(i).getText(0).length() != 1 || tableInd.getItem(i).getText(1).length() == 0
                                || tableInd.getItem(i).getText(2).length() == 0) {
                            Messenger.showCustom(null, SWT.OK | SWT.ICON_ERROR, messages.getString("TITLE_MSG_ERROR"),
                                    "A row of indicator 1 is incomplete (an indicator is one character)." + "\n" +
                                    "Fill it in, or take it out with Remove.");
                            return;
                        }

                        // ind1 gathers the values seen so far, so with rows "a", "b", "a", ind1 is
                        // "ab" when the third row is checked, indexOf("a") is 0, and the duplicate
                        // error is shown.
                        if (ind1.indexOf(tableInd.getItem(i).getText(0)) > -1) {
                            Messenger.showCustom(null, SWT.OK | SWT.ICON_ERROR, messages.getString("TITLE_MSG_ERROR"),
                                    "A value of indicator 1 is listed twice.");
                            return;
                        }

                        ind1 += tableInd.getItem(i).getText(0);

                        LocalTagIndicator ind = new LocalTagIndicator();
                        ind.setEngDesc(tableInd.getItem(i).getText(2));
                        ind.setPosition('1');
                        ind.setRecType(record.getRecType());
                        ind.setTag(record.getTag());
                        ind.setThaiDesc(tableInd.getItem(i).getText(1));
                        // The one-character check above makes charAt(0) the whole value.
                        ind.setValue(tableInd.getItem(i).getText(0).charAt(0));
                        record.addInd1(ind);

                        // When the default matches this row, the row's descriptions become the
                        // record's indicator 1 descriptions; values are unique, so at most one row
                        // matches.
                        if (record.getDefaultInd1() == ind.getValue()) {
                            foundInd1 = true;
                            record.setInd1ThaiDesc(ind.getThaiDesc());
                            record.setInd1EngDesc(ind.getEngDesc());
                        }


                    }


                    // Indicator 2's rows get the same checks, duplicate test and default match as
                    // indicator 1's, using ind2 as the list of values seen.
                    for (int i = 0; i < tableInd2.getItemCount(); i++) {
                        if (tableInd2.getItem(i).getText(0).length() != 1 || tableInd2.getItem(i).getText(1).length() == 0
                                || tableInd2.getItem(i).getText(2).length() == 0) {
                            Messenger.showCustom(null, SWT.OK | SWT.ICON_ERROR, messages.getString("TITLE_MSG_ERROR"),
                                    "A row of indicator 2 is incomplete (an indicator is one character)." + "\n" +
                                    "Fill it in, or take it out with Remove.");
                            return;
                        }

                        if (ind2.indexOf(tableInd2.getItem(i).getText(0)) > -1) {
                            Messenger.showCustom(null, SWT.OK | SWT.ICON_ERROR, messages.getString("TITLE_MSG_ERROR"),
                                    "A value of indicator 2 is listed twice.");
                            return;
                        }

                        ind2 += tableInd2.getItem(i).getText(0);

                        LocalTagIndicator ind = new LocalTagIndicator();
                        ind.setEngDesc(tableInd2.getItem(i).getText(2));
                        ind.setPosition('2');
                        ind.setRecType(record.getRecType());
                        ind.setTag(record.getTag());
                        ind.setThaiDesc(tableInd2.getItem(i).getText(1));
                        ind.setValue(tableInd2.getItem(i).getText(0).charAt(0));
                        record.addInd2(ind);

                        if (record.getDefaultInd2() == ind.getValue()) {
                            foundInd2 = true;
                            record.setInd2ThaiDesc(ind.getThaiDesc());
                            record.setInd2EngDesc(ind.getEngDesc());
                        }
                    }

                    // Each default must match a listed value; an empty table can never match, so
                    // each indicator needs at least one row.
                    if (foundInd1 && foundInd2) {
                        LocalTagDBConnector db = new LocalTagDBConnector();
                        // Edit replaces the old record through editRecord(record, oldRecord); add
                        // first checks the tag with checkValid and then calls addRecord.
                        if (mode == 'e') {
                            try {
                                // A false result and a thrown exception both show the edit error
                                // and keep the dialog open; the first uses the shell as parent,
                                // the second passes null.
                                if (!db.editRecord(record, oldRecord)) {

                                    Messenger.error(shell, messages.getString("TITLE_MSG_ERROR"),
                                            messages.getString("MSG_ERROR_EDIT"));
                                    return;
                                }
                            } catch (Exception e1) {
                                Messenger.showCustom(null, SWT.OK | SWT.ICON_ERROR, messages.getString("TITLE_MSG_ERROR"),
                                        messages.getString("MSG_ERROR_EDIT"));
                                return;
                            }
                        }
                        else {
                            // The tag is checked only in add mode, because an edited tag cannot
                            // change.
                            if (checkValid(textTag.getText())) {
                                try {
                                    if (!db.addRecord(record)) {

                                        Messenger.error(shell, messages.getString("TITLE_MSG_ERROR"),
                                                messages.getString("MSG_ERROR_ADD"));
                                        return;
                                    }
                                } catch (Exception e1) {
                                    // The exception object is compared with the string
                                    // "AddDuplicated" to pick between the duplicate-tag message
                                    // and the general add error; either way the dialog stays open.
                                    if (e1.equals("AddDuplicated")) {
                                        Messenger.showCustom(null, SWT.OK | SWT.ICON_ERROR, messages.getString("TITLE_MSG_ERROR"),
                                                messages.getString("MSG_ERROR_ADD_DUP"));
                                    }
                                    else {
                                        Messenger.showCustom(null, SWT.OK | SWT.ICON_ERROR, messages.getString("TITLE_MSG_ERROR"),
                                                messages.getString("MSG_ERROR_ADD"));
                                    }
                                    return;
                                }
                            }
                            else {
                                // A tag refused by checkValid shows the cannot-add message and
                                // nothing is written.
                                Messenger.showCustom(null, SWT.OK | SWT.ICON_ERROR, messages.getString("TITLE_MSG_ERROR"),
                                        messages.getString("MSG_ERROR_CANT_ADD"));
                                return;
                            }

                        }

                        // The list is cleared before TRUE is added, so the caller finds exactly
                        // one entry.
                        resultStatus.clear();
                        resultStatus.add(TRUE);

                        // Disposing the shell ends the loop in open(), which then returns to the
                        // caller.
                        shell.dispose();
                    }
                    else {
                        // Reached when all rows are valid but a default value is missing from its
                        // table.
                        Messenger.showCustom(null, SWT.OK | SWT.ICON_ERROR, messages.getString("TITLE_MSG_ERROR"),
                                "Each default indicator must be one of the values listed for it.");
                        return;
                    }
                }
                else {
                    // Reached when either default indicator field is empty.
                    Messenger.showCustom(null, SWT.OK | SWT.ICON_ERROR, messages.getString("TITLE_MSG_ERROR"),
                            "Enter a default value for both indicators.");

                    return;
                }
            }
        });

        // Cancel writes nothing to the database; it leaves only FALSE in resultStatus and closes
        // the form.
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                resultStatus.clear();
                resultStatus.add(FALSE);
                shell.dispose();
            }
        });

    }

    /**
     * Decides whether a typed tag can be added: "490" is refused, and any other tag must contain a
     * '9' among its characters.
     */
    private boolean checkValid(String text) {
        // The match is exact, so "490" is refused but " 490" is not, and it is refused even though
        // it contains a '9'.
        if (text.equals("490")) {
            System.out.println("490 is a standard tag, can not use as local tag");
            return false;
        }

        // tags shorter than three characters: only the characters present are checked
        if (text.length() < 3) {
            // For example "59" gives true, while "5" and an empty tag give false.
            return text.indexOf('9') > -1;
        }

        // Only the first three characters are looked at, and the text limit keeps typed tags at
        // three; "905" and "129" pass, while "123" fails.
        if (!(text.charAt(0) == '9' || text.charAt(1) == '9' || text.charAt(2) == '9')) {
            // a local tag must contain at least one '9'
            return false;
        }
        else return true;


    }

}
