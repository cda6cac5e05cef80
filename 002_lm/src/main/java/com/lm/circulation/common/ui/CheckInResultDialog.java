/*
 * Collects the outcomes of one check-in as rows and shows them in a modal table, but only when
 * there is more to report than the check-in itself. The constructor always adds the check-in row
 * first, and the add methods append pickup, cancel, transit and hold rows in call order.
 * doBeforeOpen binds the list to a virtual table whose cells come from each CheckInResultRecord.
 * Rows are coloured by kind, and patron cells are blank for rows that carry a location instead of
 * a patron.
 */
package com.lm.circulation.common.ui;

import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.DialogSimple;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Shows the results of a check in, such as pickups, cancellations and transits.
 */
public class CheckInResultDialog extends DialogSimple {
    /**
     * Row kinds stored in each CheckInResultRecord; they choose the action text and the background
     * colour.
     */
    private static final int CHECKIN = 0;
    private static final int PICKUP = 1;
    private static final int CANCEL = 2;
    private static final int TRANSIT = 3;
    private static final int TRANSIT_RESERVED = 4;

    private Table table;

    /**
     * Rows in display order; index 0 is always the check-in row added by the constructor.
     */
    private ArrayList<CheckInResultRecord> list = new ArrayList<CheckInResultRecord>();

    /**
     * @wbp.parser.constructor
     */
    public CheckInResultDialog(Shell parent, PatronRecord checkedinPatron, Timestamp checkinTime) {
        super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
        list.add(new CheckInResultRecord(checkedinPatron, checkinTime, CHECKIN));
    }

    @Override
    protected void createExtend() {
        table = new Table(filledArea, SWT.VIRTUAL | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        TableColumn idColumn = new TableColumn(table, SWT.NONE);
        idColumn.setWidth(50);
        idColumn.setText("#");
        TableColumn univIdColumn = new TableColumn(table, SWT.NONE);
        univIdColumn.setWidth(70);
        univIdColumn.setText("ID");
        TableColumn patronFnameColumn = new TableColumn(table, SWT.NONE);
        patronFnameColumn.setWidth(100);
        patronFnameColumn.setText("First name");
        TableColumn patronLnameColumn = new TableColumn(table, SWT.NONE);
        patronLnameColumn.setWidth(100);
        patronLnameColumn.setText("Last name");
        TableColumn modeColumn = new TableColumn(table, SWT.NONE);
        modeColumn.setWidth(150);
        modeColumn.setText("Action");
        TableColumn timeColumn = new TableColumn(table, SWT.NONE);
        timeColumn.setWidth(150);
        timeColumn.setText("Date/Time");
        ConfigGui.setControlProperties(table);
    }

    public void addPickup(PatronRecord pickupPatron, Timestamp pickupTime) {
        list.add(new CheckInResultRecord(pickupPatron, pickupTime, PICKUP));
    }

    public void addPickupCancel(PatronRecord cancelPatron) {
        list.add(new CheckInResultRecord(cancelPatron, null, CANCEL));
    }

    /**
     * Transit and hold rows carry a location and no patron, so their ID and name cells are blank.
     */
    public void addTransit(String transitLocation) {
        list.add(new CheckInResultRecord(transitLocation, null, TRANSIT));
    }

    public void addReservedAt(String transitLocation) {
        list.add(new CheckInResultRecord(transitLocation, null, TRANSIT_RESERVED));
    }

    @Override
    protected boolean doBeforeOpen() {
        // nothing to show beyond the check in itself
        if (list.size() <= 1)
            return false;
        // The table is virtual, so its cells are taken from list on demand once setItemCount below
        // gives the row count.
        TableOperator.addListenerSetData(table, list);
        // Only the cancel button stays, relabelled Close with & marking its mnemonic, and it just
        // closes the shell.
        okButton.setVisible(false);
        cancelButton.setText("&Close");
        addCancelSelect(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });
        setWidth(650);
        setHeight(250);
        setLocation(-1, -1);
        table.setItemCount(list.size());
        return true;
    }

    class CheckInResultRecord implements ITableFiller {
        private int mode;
        private PatronRecord patronRecord;
        private String transitLocation;
        private Timestamp time;

        public CheckInResultRecord(PatronRecord patronRecord, Timestamp time, int mode) {
            this.mode = mode;
            this.patronRecord = patronRecord;
            this.transitLocation = null;
            this.time = time;
        }

        public CheckInResultRecord(String transitLocation, Timestamp time, int mode) {
            this.mode = mode;
            this.patronRecord = null;
            this.transitLocation = transitLocation;
            this.time = time;
        }

        /**
         * Rows are never checkable; both check methods return fixed results.
         */
        @Override
        public void setChecked(boolean checked) {
        }

        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public Color getBackground(int row) {
            // The row index is ignored: pickup rows use the selectable colour, cancel rows the
            // alert colour, and every other kind the plain colour.
            if (mode == PICKUP)
                return Config.getTheme().getBgRowSelectable();
            else if (mode == CANCEL)
                return Config.getTheme().getBgRowAlert();
            else
                return Config.getTheme().getBgRowPlain();
        }

        @Override
        public Color[] getBackgrounds() {
            return null;
        }

        @Override
        public int getMaxColumn() {
            return 5;
        }

        @Override
        public String getValue(int column) {
            // Columns 0 to 4 give ID, first name, last name, action and time, and getMaxColumn
            // reports 5.
            switch (column) {
                case 0:
                    if (patronRecord == null)
                        return "";
                    return patronRecord.getUnivid();
                case 1:
                    if (patronRecord == null)
                        return "";
                    return patronRecord.getFname();
                case 2:
                    if (patronRecord == null)
                        return "";
                    return patronRecord.getLname();
                case 3:
                    // Example: a pickup row with a null patron reads 'No pickup', a transit row to
                    // location L reads 'Transit to L', and a null location gives 'check info' for
                    // both transit and hold rows.
                    if (mode == CHECKIN)
                        return "Check in";
                    else if (mode == PICKUP) {
                        if (patronRecord == null)
                            return "No pickup";
                        else
                            return "New Pickup";
                    } else if (mode == CANCEL)
                        return "Cancel";

                    else if (mode == TRANSIT)
                        if (transitLocation == null)
                            return "check info";
                        else
                            return "Transit to " + transitLocation;
                    else if (mode == TRANSIT_RESERVED) {
                        if (transitLocation == null)
                            return "check info";
                        else
                            return "Hold at " + transitLocation;
                    }

                    return "";
                case 4:
                    // Cancel, transit and hold rows are built with a null time, so they always
                    // show '-' here.
                    if (time == null)
                        return "-";
                    else

                        return DateOperator.toDateTimeLocaleString(time);
                default:
                    return "";
            }
        }
    }
}
