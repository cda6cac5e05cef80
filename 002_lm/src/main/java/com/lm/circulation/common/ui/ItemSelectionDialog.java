/*
 * Lets the user pick one item when an item search returns several rows. The constructor copies the
 * result set into display records. createExtend builds a virtual table over that list only when it
 * holds two or more rows, and doBeforeOpen either answers at once or sizes the table. Table row
 * indexes map one to one onto list indexes, which the OK handler and the context menu rely on. The
 * chosen item id ends up in result, and escape tells whether the user cancelled.
 */
package com.lm.circulation.common.ui;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.DialogSimple;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;
import com.lm.common.recordmanager.recordeditor.summary.common.BibItemOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * dialog window for selection when there're more than 1 item.
 */
public class ItemSelectionDialog extends DialogSimple {

    /**
     * Rows are kept in result-set order. The list is set to null when reading the result set
     * fails, and createExtend and doBeforeOpen treat null like an empty list.
     */
    private ArrayList<ItemDisplayRecord> list = new ArrayList<ItemDisplayRecord>();
    private Table table;
    /**
     * Holds the pop-up currently shown, so that the previous one can be disposed before a new one
     * is built on each menu request.
     */
    private Menu contextMenu;

    /**
     * Constructor of ItemSelectionDialog.
     * @param parent parent shell.
     * @param rs search result set.
     */
    public ItemSelectionDialog(Shell parent, ResultSet rs) {

        super(parent);

        try {

            // Columns are read by position: 1 is the item id, 3 the bib id, 4 the title, 5 the
            // barcode and 10 the status code. The argument order differs from the column order, so
            // changing the query's select list means changing these indexes.
            while (rs.next()) {

                list.add(new ItemDisplayRecord(rs.getString(1), // itemid
                        rs.getString(4), // title
                        rs.getString(3), // bibid
                        rs.getString(5), // barcode
                        rs.getString(10))); // item status code
            }

            // The result set is closed here on success and in the handler on failure, so it is
            // closed on either path through the constructor.
            rs.close();

        } catch (SQLException e) {

            // Rows already read are dropped, so a partial read behaves like no result at all.
            list = null;
            try {
                rs.close();
            } catch (SQLException e1) {
                Logger.getLogger(this.getClass()).warn("Cannot close result set", e1);
            }

        }
    }

    @Override
    protected void createExtend() {

        // With zero or one row no widgets are built and table stays null. doBeforeOpen uses the
        // same thresholds, so it touches table only in the case where it is created here.
        if ((list == null) || (list.size() <= 1)) {

            return; // when there is no record or only 1, return.

        } else {

            filledArea.setLayout(new FormLayout());

            // With VIRTUAL, rows are filled on demand through the listener that
            // TableOperator.addListenerSetData adds, and the row count is set later in
            // doBeforeOpen. SINGLE makes getSelectionIndex identify the one chosen row for the OK
            // handler and the menu.
            table = new Table(filledArea,
                    SWT.SINGLE | SWT.FULL_SELECTION | SWT.VIRTUAL);

            table.setHeaderVisible(true);
            table.setLinesVisible(true);

            FormData fd_table = new FormData();
            fd_table.top = new FormAttachment(0, 5);
            fd_table.left = new FormAttachment(0, 5);
            fd_table.bottom = new FormAttachment(100, -5);
            fd_table.right = new FormAttachment(100, -5);
            table.setLayoutData(fd_table);

            // add column.
            TableColumn index = new TableColumn(table, SWT.NONE);
            // Five columns are created here, one more than ItemDisplayRecord.getMaxColumn reports;
            // that class's value index 0 is the title.
            index.setWidth(50);
            index.setText("#");

            TableColumn title = new TableColumn(table, SWT.NONE);
            title.setWidth(250);
            title.setText("TITLE");

            TableColumn callnum = new TableColumn(table, SWT.NONE);
            callnum.setWidth(150);
            callnum.setText("BIB/ITEMID");

            TableColumn barcode = new TableColumn(table, SWT.NONE);
            barcode.setWidth(150);
            barcode.setText("Barcode");

            TableColumn status = new TableColumn(table, SWT.NONE);
            status.setWidth(100);
            status.setText("Status");

            // set dialog parameters.
            setWidth(700);
            setHeight(500);

            // disable OK button.
            okButton.setEnabled(false);

            // add selection listener for table.
            table.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {

                    // OK is enabled only while a row is selected, so the OK handler normally sees
                    // a valid index.
                    okButton.setEnabled((table.getSelectionCount() > 0)
                            ? true : false);
                }
            });

            // add context menu.
            table.addMenuDetectListener(new MenuDetectListener() {

                @Override
                public void menuDetected(MenuDetectEvent e) {
                    // The menu is built for the selected row, not the row under the pointer. With
                    // no selection, no menu appears.
                    final int index = table.getSelectionIndex();

                    if (index != -1) {

                        // Only one pop-up exists at a time: the old one is disposed before the new
                        // one replaces it in contextMenu.
                        if (contextMenu != null && !contextMenu.isDisposed()) {
                            contextMenu.dispose();
                        }
                        Menu menu = new Menu(shell, SWT.POP_UP);
                        contextMenu = menu;
                        // Both ids must be decimal integer strings, because Integer.parseInt
                        // throws NumberFormatException otherwise and this handler does not catch
                        // it.
                        final int itemId = Integer.parseInt(list.get(index).getItemid());
                        final int bibId = Integer.parseInt(list.get(index).getBibid());
                        final RELiteOperator recordViewer = new RELiteOperator(
                                shell);
                        // Both menu entries share one id list, and it grows across clicks: each
                        // click appends its id, then passes the whole list to the viewer.
                        final RecordIdList recordIdList = new RecordIdList();

                        // add bib view menu item.
                        MenuItem menuItemB = new MenuItem(menu, SWT.PUSH);
                        menuItemB.setText("View Bib (" + bibId + ")");

                        menuItemB.addSelectionListener(
                                new SelectionAdapter() {
                                    @Override
                                    public void widgetSelected(
                                            SelectionEvent e) {

                                        recordIdList.addRecordId(bibId);
                                        recordViewer
                                                .viewRecord('b', bibId, recordIdList);
                                    }
                                });

                        // add item view menu item. its text is extended with
                        // the item's details when the item is loaded below.
                        MenuItem menuItemI = new MenuItem(menu, SWT.PUSH);
                        menuItemI.setText("--View Item (" + itemId + ")");

                        menuItemI.addSelectionListener(
                                new SelectionAdapter() {
                                    @Override
                                    public void widgetSelected(
                                            SelectionEvent e) {
                                        recordIdList.addRecordId(itemId);
                                        recordViewer.viewRecord('i', itemId,
                                                recordIdList);
                                    }
                                });

                        // load all other items from this bib.
                        try {

                            // Fetches every item record attached to the bib. The selected item is
                            // matched by record id so that its own entry gains its CREATED,
                            // COPY_NUM and PRICE values, while each sibling item gets a disabled
                            // entry that only shows information.
                            List<LMRecord> lmItemRecord = BibItemOperator.getItem(bibId);

                            for (int i = 0; i < lmItemRecord.size(); i++) {

                                LMRecord item = lmItemRecord.get(i);

                                if (item.getRecordId() != itemId) {

                                    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
                                    menuItem.setText("--Other Item ("
                                            + item.getRecordId() + ") created:"
                                            + item.getFixedField().getValue(
                                                    "CREATED") + " copy:"
                                            + item.getFixedField().getValue(
                                                    "COPY_NUM") + " price:"
                                            + item.getFixedField().getValue(
                                                    "PRICE"));
                                    menuItem.setEnabled(false); // disable all other
                                    // items.

                                } else {
                                    // modify menu item only when item for this
                                    // record
                                    // is itself.
                                    menuItemI.setText("--View Item (" + itemId
                                            + ") created:"
                                            + item.getFixedField().getValue(
                                                    "CREATED") + " copy:"
                                            + item.getFixedField().getValue(
                                                    "COPY_NUM") + " price:"
                                            + item.getFixedField().getValue(
                                                    "PRICE"));

                                }
                            }
                        } catch (SQLException e1) {
                            // If the lookup fails, the menu still shows the two view entries with
                            // their short labels.
                            Logger.getLogger(this.getClass()).warn("Cannot load items from bib", e1);
                        }
                        menu.setLocation(e.x, e.y);
                        menu.setVisible(true);
                    }
                }
            });

            // add select button listener.
            addOkSelect(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {

                    int selected = table.getSelectionIndex();
                    // escape is cleared even when no row is selected; in that case the shell is
                    // not closed.
                    escape = false;
                    if (selected != -1) {

                        // Only the item id is returned, as the string read from result-set column
                        // 1.
                        result = list.get(selected).getItemid();
                        shell.close();
                    }
                }

            });

            // add cancel button listener.
            addCancelSelect(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {

                    escape = true; // escape is true
                    shell.close();

                }

            });

            // add listener and set data.
            TableOperator.addListenerSetData(table, list);

            // set properties.
            ConfigGui.setControlProperties(table);

        }
    }

    /**
     * Decides whether the table is needed. It returns false for no rows or one row, and true only
     * when createExtend has built the table and the count has been set here.
     */
    @Override
    protected boolean doBeforeOpen() {

        // when list is empty, there is nothing to select.
        if ((list == null) || (list.size() == 0)) {

            return false;

        } else if (list.size() == 1) {

            // when only 1 item, directly return result.
            result = list.get(0).getItemid();
            // A single row is answered directly without showing a choice. It returns false just as
            // for an empty list; the two cases differ only in whether result was set.
            return false;

        } else {

            // when there are >1 items, set the row count of the virtual table.
            table.setItemCount(list.size());
            // Setting the item count just before this return is what gives the virtual table its
            // rows to request.
            return true;
        }
    }

    /**
     * One table row. It keeps the raw ids for the OK handler and the context menu and supplies
     * cell text through the ITableFiller calls.
     */
    class ItemDisplayRecord implements ITableFiller {

        private String itemid;
        private String title;
        private String bibid;
        private String barcode;
        private String status;

        public ItemDisplayRecord(String itemid, String title,
                                 String bibid, String barcode, String status) {
            this.itemid = itemid;
            this.title = title;
            this.bibid = bibid;
            this.barcode = barcode;
            // Only the first character of the status code is looked up, and the readable value is
            // stored. An empty status string makes charAt throw StringIndexOutOfBoundsException
            // inside the constructor's loop.
            this.status = ItemStatusOperator.getItemStatusValue(status.charAt(0));
        }

        @Override
        public Color getBackground(int row) {
            // Every row gets the same plain background whatever the row number. getBackgrounds
            // returns null, so no per-column colours are given.
            return Config.getTheme().getBgRowPlain();
        }

        @Override
        public Color[] getBackgrounds() {
            return null;
        }

        @Override
        public int getMaxColumn() {
            // Matches the four indexes that getValue handles; any other index yields an empty
            // string.
            return 4;
        }

        @Override
        public String getValue(int column) {

            switch (column) {
                case 0:
                    return getString(title);

                case 1:
                    // Joined as bib then item, so bib 12 with item 345 shows as "12/345".
                    return getString(bibid + "/" + itemid);

                case 2:
                    return getString(barcode);

                case 3:
                    return getString(status);

                default:
                    return "";

            }

        }

        @Override
        public boolean isChecked() {
            return false;
        }

        /**
         * Maps null to an empty string so that cells never receive null.
         */
        private String getString(String str) {
            if (str != null) {
                return str;
            } else {
                return "";
            }
        }

        /**
         * Rows carry no check state: isChecked always returns false and this setter does nothing.
         */
        @Override
        public void setChecked(boolean isChecked) {
        }

        public String getItemid() {
            return this.itemid;
        }

        public String getBibid() {
            return this.bibid;
        }

        @Override
        public String toString() {
            // Joins the item id and the four cell texts with single spaces.
            return itemid + " " + getValue(0) + " " + getValue(1) + " "
                    + getValue(2) + " " + getValue(3);
        }
    }
}
