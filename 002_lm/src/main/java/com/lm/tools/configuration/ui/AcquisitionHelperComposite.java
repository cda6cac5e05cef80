/*
 * Shows acquisition rows as a chain of virtual tables where picking a row in one table reloads the
 * next: vendor, then PO, then order, then order location, then fund line, then fund. Each table
 * gets its rows from the list of its own RecordWithColumn, bound once in the constructor through
 * TableOperator. Each loader reads a key from a cell of the selected row, reloads the next record
 * source with it, resets that table's item count and empties every table further down the chain.
 * refresh empties all six tables and fills only the PO, vendor and fund lists, each reloaded with
 * -1.
 */
package com.lm.tools.configuration.ui;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.tools.configuration.ITabLoad;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class AcquisitionHelperComposite extends Composite implements ITabLoad {

    private Table poTable;
    private Table orderTable;
    private Table orderlocTable;
    private Table orderlocfundTable;

    /**
     * One record source per table; each gets a SELECT with a ? placed before its ORDER BY, plus a
     * column name such as VENID for the PO query.
     */
    private RecordWithColumn poRecords;
    private RecordWithColumn orderRecords;
    private RecordWithColumn orderlocRecords;
    private RecordWithColumn orderlocfundRecords;

    private Composite vendorComposite;
    private Table vendorTable;
    private RecordWithColumn vendorRecords;

    private Composite fundComposite;
    private Table fundTable;
    private RecordWithColumn fundRecords;

    public AcquisitionHelperComposite(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FormLayout());
        poRecords = new RecordWithColumn("SELECT * FROM " + Config.getSchema() + ".PO ? "
                + "ORDER BY BRANCHID,POYEAR", "VENID");
        orderRecords = new RecordWithColumn("SELECT * FROM " + Config.getSchema() + ".ORDER ? "
                + "ORDER BY ORDERID", "POID");
        orderlocRecords = new RecordWithColumn("SELECT * FROM " + Config.getSchema() + ".ORDERLOC ? "
                + "ORDER BY RECEIVE_LOC", "ORDERID");
        orderlocfundRecords = new RecordWithColumn("SELECT * FROM " + Config.getSchema() + ".ORDERLOC_FUND ? "
                + "ORDER BY FUNDID", "ORDERLOCID");
        vendorRecords = new RecordWithColumn("SELECT * FROM " + Config.getSchema() + ".VENDOR ? "
                + "ORDER BY VENID", "VENID");
        fundRecords = new RecordWithColumn("SELECT * FROM " + Config.getSchema() + ".FUND ? "
                + "ORDER BY FUNDID", "FUNDID");

        poTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
        // Each selection listener moves one step down the chain; the vendor table in the Vendor
        // tab is where the chain starts.
        poTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                loadOrder();
            }
        });
        // The chained tables stack down the composite, ending at 25%, 50% and 75% of its height,
        // each starting 5 pixels under the one above.
        FormData fd_poTable = new FormData();
        fd_poTable.top = new FormAttachment(0, 5);
        fd_poTable.bottom = new FormAttachment(25, 0);
        fd_poTable.left = new FormAttachment(0, 5);
        fd_poTable.right = new FormAttachment(100, -5);
        poTable.setLayoutData(fd_poTable);
        poTable.setHeaderVisible(true);
        poTable.setLinesVisible(true);

        orderTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
        orderTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                loadOrderLoc();
            }
        });
        FormData fd_orderTable = new FormData();
        fd_orderTable.top = new FormAttachment(poTable, 5);
        fd_orderTable.bottom = new FormAttachment(50, 0);
        fd_orderTable.left = new FormAttachment(0, 5);
        fd_orderTable.right = new FormAttachment(100, -5);
        orderTable.setLayoutData(fd_orderTable);
        orderTable.setHeaderVisible(true);
        orderTable.setLinesVisible(true);

        orderlocTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
        orderlocTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                loadOrderLocFund();
            }
        });
        FormData fd_orderlocTable = new FormData();
        fd_orderlocTable.top = new FormAttachment(orderTable, 5);
        fd_orderlocTable.bottom = new FormAttachment(75, 0);
        fd_orderlocTable.left = new FormAttachment(0, 5);
        fd_orderlocTable.right = new FormAttachment(100, -5);
        orderlocTable.setLayoutData(fd_orderlocTable);
        orderlocTable.setHeaderVisible(true);
        orderlocTable.setLinesVisible(true);

        orderlocfundTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
        orderlocfundTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                loadFund();
            }
        });
        FormData fd_orderlocfundTable = new FormData();
        fd_orderlocfundTable.top = new FormAttachment(orderlocTable, 5);
        fd_orderlocfundTable.bottom = new FormAttachment(100, -5);
        fd_orderlocfundTable.left = new FormAttachment(0, 5);
        // The fund-line table takes the left 30% of the bottom row; the tab folder is attached 5
        // pixels to its right and fills the rest.
        fd_orderlocfundTable.right = new FormAttachment(30, 0);
        orderlocfundTable.setLayoutData(fd_orderlocfundTable);
        orderlocfundTable.setHeaderVisible(true);
        orderlocfundTable.setLinesVisible(true);

        TabFolder tabFolder = new TabFolder(this, SWT.NONE);
        tabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            }
        });
        FormData fd_tabFolder = new FormData();
        fd_tabFolder.top = new FormAttachment(orderlocTable, 5);
        fd_tabFolder.bottom = new FormAttachment(100, -5);
        fd_tabFolder.left = new FormAttachment(orderlocfundTable, 5);
        fd_tabFolder.right = new FormAttachment(100, -5);
        tabFolder.setLayoutData(fd_tabFolder);

        TabItem tbtmFund = new TabItem(tabFolder, SWT.NONE);
        tbtmFund.setText("Fund");

        TabItem tbtmVendor = new TabItem(tabFolder, SWT.NONE);
        tbtmVendor.setText("Vendor");
        
        // Vendor is shown first because vendor selection starts the chain; the Fund tab is filled
        // by refresh or by a fund-line selection.
        tabFolder.setSelection(tbtmVendor);
        
        fundComposite = new Composite(tabFolder, SWT.NONE);
        tbtmFund.setControl(fundComposite);
        fundComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
        
        fundTable = new Table(fundComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
        fundTable.setHeaderVisible(true);
        fundTable.setLinesVisible(true);

        vendorComposite = new Composite(tabFolder, SWT.NONE);
        tbtmVendor.setControl(vendorComposite);
        vendorComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
        
        vendorTable = new Table(vendorComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
        vendorTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                loadPO();
            }
        });
        vendorTable.setHeaderVisible(true);
        vendorTable.setLinesVisible(true);

        createTableColumn(poRecords, poTable);
        createTableColumn(orderRecords, orderTable);
        createTableColumn(orderlocRecords, orderlocTable);
        createTableColumn(orderlocfundRecords, orderlocfundTable);
        createTableColumn(fundRecords, fundTable);
        createTableColumn(vendorRecords, vendorTable);
        // Each virtual table is bound to the list its source returns here; the loaders below only
        // change item counts, and SWT asks for row data as new items are shown.
        TableOperator.addListenerSetData(poTable, poRecords.getDataList());
        TableOperator.addListenerSetData(orderTable, orderRecords.getDataList());
        TableOperator.addListenerSetData(orderlocTable, orderlocRecords.getDataList());
        TableOperator.addListenerSetData(orderlocfundTable, orderlocfundRecords.getDataList());
        TableOperator.addListenerSetData(fundTable, fundRecords.getDataList());
        TableOperator.addListenerSetData(vendorTable, vendorRecords.getDataList());
    }

    private void createTableColumn(RecordWithColumn specific, Table table) {
        // A failed probe leaves no columns; the table then stays empty, as reload keeps it.
        if (specific.getcolumns() == null) {
            return;
        }
        // Columns follow the source's order, so cell index i in the loaders is column i of the
        // query; CREATED and UPDATED get width 0, hidden but still present, so indexes don't
        // shift.
        for (int i = 0; i < specific.getcolumns().length; i++) {
            TableColumn ti = new TableColumn(table, SWT.NONE);
            String columnName = specific.getcolumns()[i];
            if (columnName.equals("CREATED") || columnName.equals("UPDATED")) {
                ti.setWidth(0);
            }
            else {
                ti.setWidth(100);
            }
            ti.setText(columnName);
        }
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    @Override
    public void refresh() {
        // Setting each count to 0 first throws away the items already built, so rows are asked for
        // again after the reloads.
        poTable.setItemCount(0);
        orderTable.setItemCount(0);
        orderlocTable.setItemCount(0);
        orderlocfundTable.setItemCount(0);
        vendorTable.setItemCount(0);
        fundTable.setItemCount(0);
        // The order, location and fund-line tables stay empty until a selection fills them.
        poRecords.reload(-1);
        poTable.setItemCount(poRecords.getDataList().size());
        vendorRecords.reload(-1);
        vendorTable.setItemCount(vendorRecords.getDataList().size());
        fundRecords.reload(-1);
        fundTable.setItemCount(fundRecords.getDataList().size());
    }

    private void loadOrder() {
        int index = poTable.getSelectionIndex();
        // getSelectionIndex returns -1 when nothing is selected, so the reload is skipped.
        if (index != -1) {
            orderTable.setItemCount(0);
            // The first cell of the PO row must parse as an int, or parseInt throws
            // NumberFormatException out of the listener; for example, "42" reloads the orders with
            // 42.
            orderRecords.reload(Integer.parseInt(poTable.getItem(index).getText(0)));
            orderTable.setItemCount(orderRecords.getDataList().size());
            // The rows below belonged to the previous order selection, so both tables are emptied.
            orderlocTable.setItemCount(0);
            orderlocfundTable.setItemCount(0);
        }
    }

    /**
     * These are the same steps one level down: the key comes from the order row's first cell, and
     * only the fund-line table below is emptied.
     */
    private void loadOrderLoc() {
        int index = orderTable.getSelectionIndex();
        if (index != -1) {
            orderlocTable.setItemCount(0);
            orderlocRecords.reload(Integer.parseInt(orderTable.getItem(index).getText(0)));
            orderlocTable.setItemCount(orderlocRecords.getDataList().size());
            orderlocfundTable.setItemCount(0);
        }
    }

    /**
     * This is the last chained table, so nothing below it is emptied, and the Fund tab keeps its
     * rows.
     */
    private void loadOrderLocFund() {
        int index = orderlocTable.getSelectionIndex();
        if (index != -1) {
            orderlocfundTable.setItemCount(0);
            orderlocfundRecords.reload(Integer.parseInt(orderlocTable.getItem(index).getText(0)));
            orderlocfundTable.setItemCount(orderlocfundRecords.getDataList().size());
        }
    }

    /**
     * The chain starts here: a vendor row's first cell becomes the PO key, and all three tables
     * under PO are emptied.
     */
    private void loadPO() {
        int index = vendorTable.getSelectionIndex();
        if (index != -1) {
            poTable.setItemCount(0);
            poRecords.reload(Integer.parseInt(vendorTable.getItem(index).getText(0)));
            poTable.setItemCount(poRecords.getDataList().size());
            orderTable.setItemCount(0);
            orderlocTable.setItemCount(0);
            orderlocfundTable.setItemCount(0);
        }
    }

    private void loadFund() {
        int index = orderlocfundTable.getSelectionIndex();
        if (index != -1) {
            fundTable.setItemCount(0);
            // This takes the second cell of the fund-line row, not the first as the other loaders
            // do; the fund list is replaced, but the Fund tab is not brought to the front.
            fundRecords.reload(Integer.parseInt(orderlocfundTable.getItem(index).getText(1)));
            fundTable.setItemCount(fundRecords.getDataList().size());
        }
    }

    public boolean save() {
        // Nothing to save: the tables only show the rows.
        return true;
    }

    @Override
    public void focusDefault() {
        // No focus.
    }
}
