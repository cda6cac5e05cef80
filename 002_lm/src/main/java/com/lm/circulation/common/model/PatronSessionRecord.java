/*
 * Holds the working data for the patron currently being served: the patron and class records, an
 * override object, and separate lists of circulation transactions, details, fines, reservations
 * and items. Callers change the lists either directly through getters that return the live list
 * objects, or through add and remove helpers. The helpers match entries by an id field (itemid,
 * circid or fineid) and update a matching entry in place rather than adding a duplicate.
 * Reservations are kept twice: raw records in the queue, and grouped display records that
 * refreshReservationList rebuilds from that queue.
 */
package com.lm.circulation.common.model;

import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.reservation.common.ReserveDisplayRecord;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.dboperator.bean.PatronClassRecord;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This is used for temp data of patron, which is used when each patron is serving.
 *
 */
public class PatronSessionRecord {
    /**
     * Created in the constructor and never reassigned, so callers fill the patron and class
     * records through the returned references.
     */
    private PatronRecord patronRecord = null;
    private PatronClassRecord patronClassRecord = null;

    // is ongoing transaction
    private ArrayList<CircTranRecord> CircTranRecordList = null;
    private ArrayList<CircDetailRecord> CircDetailRecordList = null;
    private ArrayList<FineRecord> fineRecordList = null;
    /**
     * Grouped display records, rebuilt from reservedQueues by refreshReservationList and returned
     * by getReservationRecordList.
     */
    private ArrayList<ReserveDisplayRecord> reserveDisplayList = null;

    //Session for all history both new and old
    private ArrayList<ItemTitleRecord> itemRecordList = null;

    /**
     * Untouched by clear, so whatever override state a caller sets stays on this object between
     * patrons unless changed.
     */
    private CircOverride circOverride = new CircOverride();

    /**
     * Kept apart from itemRecordList; the two-argument addItem and removeItem apply the same
     * itemid matching to any of these lists.
     */
    private ArrayList<ItemTitleRecord> checkedOutItems = null;
    private ArrayList<ItemTitleRecord> checkOutItems = null;
    private ArrayList<ItemTitleRecord> checkInItems = null;

    //Records that need to manage for serving patron.
    private ArrayList<ReserveRecord> reservedQueues = null;


    /**
     * Every list is created here and none is reassigned later, so the getters never return null
     * and clear needs no null checks.
     */
    public PatronSessionRecord() {
        patronRecord = new PatronRecord();
        patronClassRecord = new PatronClassRecord();

        CircTranRecordList = new ArrayList<>();
        CircDetailRecordList = new ArrayList<>();
        fineRecordList = new ArrayList<>();
        reserveDisplayList = new ArrayList<>();
        itemRecordList = new ArrayList<>();
        checkedOutItems = new ArrayList<>();
        checkOutItems = new ArrayList<>();
        checkInItems = new ArrayList<>();
        reservedQueues = new ArrayList<>();
    }

    public PatronRecord getPatronRecord() {
        return patronRecord;
    }

    public PatronClassRecord getPatronClassRecord() {
        return patronClassRecord;
    }

    /**
     * Returns the live list, so adding to it directly skips the 'c' and 'f' status handling that
     * addCirctran applies.
     */
    public ArrayList<CircTranRecord> getCircTranRecordList() {
        return CircTranRecordList;
    }

    public ArrayList<CircDetailRecord> getCircDetailRecordList() {
        return CircDetailRecordList;
    }

    public ArrayList<FineRecord> getFineRecordList() {
        return fineRecordList;
    }

    public ArrayList<ReserveDisplayRecord> getReservationRecordList() {
        return reserveDisplayList;
    }

    public ArrayList<ItemTitleRecord> getItemRecordList() {
        return itemRecordList;
    }

    public ArrayList<ItemTitleRecord> getCheckedOutItems() {
        return checkedOutItems;
    }

    public ArrayList<ItemTitleRecord> getCheckOutItems() {
        return checkOutItems;
    }

    public ArrayList<ItemTitleRecord> getCheckInItems() {
        return checkInItems;
    }

    public ArrayList<ReserveRecord> getReservedQueues() {
        return reservedQueues;
    }

    /**
     * Only the lists are emptied; patronRecord, patronClassRecord and circOverride keep their
     * objects and contents.
     */
    public void clear() {
        CircTranRecordList.clear();
        CircDetailRecordList.clear();
        fineRecordList.clear();
        reserveDisplayList.clear();
        itemRecordList.clear();
        checkedOutItems.clear();
        checkOutItems.clear();
        checkInItems.clear();
        reservedQueues.clear();
    }

    public CircOverride getCircOverride() {
        return circOverride;
    }

    public int addItem(ItemTitleRecord item) {
        return addItem(item, getItemRecordList());
    }

    /**
     * Upserts by itemid: the first entry with the same itemid gets the new values copied in
     * through set, otherwise the item is appended. Returns the updated index, or -1 when the item
     * was appended or was null. Example: with items 7 and 9 listed, adding item 9 returns 1 and
     * leaves two entries; adding item 4 returns -1 and makes three.
     */
    public int addItem(ItemTitleRecord item, List<ItemTitleRecord> itemList) {
        int index = -1;
        if (item != null) {
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).getItemid() == item.getItemid()) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                itemList.add(item);
            } else {
                itemList.get(index).set(item);
            }
        }
        return index;
    }

    public void removeItem(ItemTitleRecord record) {
        removeItem(record, getItemRecordList());
    }

    /**
     * Removes only the first entry whose itemid matches; a null record or no match leaves the list
     * unchanged.
     */
    public void removeItem(ItemTitleRecord record, List<ItemTitleRecord> recordList) {
        if (record != null) {
            for (int i = 0; i < recordList.size(); i++) {
                if (recordList.get(i).getItemid() == record.getItemid()) {
                    recordList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Same upsert by circid as addItem, except that a transaction in status 'c' or 'f' is never
     * stored and any entry with its circid is removed instead. The returned index is still the
     * position found before that removal, so it can be non-negative even though the entry is now
     * gone.
     */
    public int addCirctran(CircTranRecord circtran) {
        int index = -1;
        if (circtran != null) {
            for (int i = 0; i < getCircTranRecordList().size(); i++) {
                if (getCircTranRecordList().get(i).getCircid() == circtran.getCircid()) {
                    index = i;
                    break;
                }
            }
            // transactions in status 'c' or 'f' are no longer kept in the session
            if (circtran.getStatus() == 'c' || circtran.getStatus() == 'f') {
                removeCirctran(circtran);
            } else {
                if (index == -1) {
                    getCircTranRecordList().add(circtran);
                } else {
                    getCircTranRecordList().get(index).set(circtran);
                }
            }
        }
        return index;
    }

    public void removeCirctran(CircTranRecord record) {
        if (record != null) {
            for (int i = 0; i < getCircTranRecordList().size(); i++) {
                if (getCircTranRecordList().get(i).getCircid() == record.getCircid()) {
                    getCircTranRecordList().remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Upserts by fineid like addItem, returning the updated index or -1 when appended or null.
     */
    public int addFineTran(FineRecord finetran) {
        int index = -1;
        if (finetran != null) {
            for (int i = 0; i < getFineRecordList().size(); i++) {
                if (getFineRecordList().get(i).getFineid() == finetran.getFineid()) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                getFineRecordList().add(finetran);
            } else {
                getFineRecordList().get(index).set(finetran);
            }
        }
        return index;
    }

    public void removeFineTran(FineRecord record) {
        if (record != null) {
            for (int i = 0; i < getFineRecordList().size(); i++) {
                if (getFineRecordList().get(i).getFineid() == record.getFineid()) {
                    getFineRecordList().remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Works on a copy, so reservedQueues itself is not changed. Each pass takes the first
     * remaining record, removes it from the copy, wraps it in a display record, then hands what is
     * left of the copy to addReserves. Each pass removes at least that first record, so the loop
     * ends.
     */
    public void refreshReservationList() {
        ArrayList<ReserveRecord> reserveQueues = new ArrayList<ReserveRecord>(getReservedQueues());
        getReservationRecordList().clear();
        while (reserveQueues.size() > 0) {
            ReserveRecord reserveRecord = reserveQueues.get(0);
            reserveQueues.remove(reserveRecord);
            ReserveDisplayRecord rdRecord = new ReserveDisplayRecord(reserveRecord);
            rdRecord.addReserves(reserveQueues);
            getReservationRecordList().add(rdRecord);
        }
    }

    /**
     * For every queued reservation with the same circid, copies in the new not-want-after time and
     * note, leaving index at the last match. Only when nothing matches is the record appended to
     * the queue and passed to each display record with that circid through addReserveRecord.
     * Returns -1 in that case.
     */
    public int editReserveRecord(ReserveRecord reserveRecord) {
        int index = -1;
        if (reserveRecord != null) {
            for (int i = 0; i < getReservedQueues().size(); i++) {
                if (getReservedQueues().get(i).getCircid() == reserveRecord.getCircid()) {
                    // setTime changes the stored date object in place rather than replacing it, so
                    // other references to that object see the new time.
                    getReservedQueues().get(i).getNot_want_after().setTime(reserveRecord.getNot_want_after().getTime());
                    getReservedQueues().get(i).setNote(reserveRecord.getNote());
                    index = i;
                }
            }
            if (index == -1) {
                getReservedQueues().add(reserveRecord);
                for (int i = 0; i < getReservationRecordList().size(); i++) {
                    if (getReservationRecordList().get(i).getCircid() == reserveRecord.getCircid()) {
                        getReservationRecordList().get(i).addReserveRecord(reserveRecord);
                    }
                }
            }
        }
        return index;
    }

    /**
     * Both loops walk backwards so a removal does not shift positions still to be visited; every
     * entry with the circid goes from both lists.
     */
    public void removeReserveRecord(int circid) {
        for (int i = getReservedQueues().size() - 1; i >= 0 && getReservedQueues().size() > 0; i--) {
            if (getReservedQueues().get(i).getCircid() == circid)
                getReservedQueues().remove(i);
        }
        for (int i = getReservationRecordList().size() - 1; i >= 0; i--) {
            if (getReservationRecordList().get(i).getCircid() == circid) {
                getReservationRecordList().remove(i);
            }
        }
    }

    public CircTranRecord getCircTranRecord(int circid) {
        CircTranRecord record = null;
        for (int i = 0; i < getCircTranRecordList().size(); i++) {
            if (getCircTranRecordList().get(i).getCircid() == circid) {
                record = getCircTranRecordList().get(i);
                break;
            }
        }
        return record;
    }

    /**
     * First transaction for this item whose ptnid is the session patron's and whose status is
     * anything but 'p'; null if none.
     */
    public CircTranRecord getCircTranOngoing(int itemid) {
        CircTranRecord record = null;
        for (int i = 0; i < getCircTranRecordList().size(); i++) {
            if (getCircTranRecordList().get(i).getItemid() == itemid
                    && getCircTranRecordList().get(i).getPtnid() == getPatronRecord().getPtnid()
                    && getCircTranRecordList().get(i).getStatus() != 'p') {
                record = getCircTranRecordList().get(i);
                break;
            }
        }
        return record;
    }

    /**
     * Like getCircTranOngoing but accepts only status 'o' or 'p', so a 'p' transaction is found
     * here and skipped there.
     */
    public CircTranRecord getCircTranCheckedOut(int itemid) {
        CircTranRecord record = null;
        for (int i = 0; i < getCircTranRecordList().size(); i++) {
            if (getCircTranRecordList().get(i).getItemid() == itemid
                    && getCircTranRecordList().get(i).getPtnid() == getPatronRecord().getPtnid()
                    && (getCircTranRecordList().get(i).getStatus() == 'o'
                    || getCircTranRecordList().get(i).getStatus() == 'p')) {
                record = getCircTranRecordList().get(i);
                break;
            }
        }
        return record;
    }

    /**
     * The list field is never null, so this always returns a new list, empty when no transaction
     * has the status.
     */
    public ArrayList<CircTranRecord> getCircTranRecords(char status) {
        ArrayList<CircTranRecord> list = null;
        if (getCircTranRecordList() != null) {
            list = new ArrayList<CircTranRecord>();
            for (int i = 0; i < getCircTranRecordList().size(); i++) {
                if (getCircTranRecordList().get(i).getStatus() == status) {
                    list.add(getCircTranRecordList().get(i));
                }
            }
        }
        return list;
    }

    /**
     * Follows the order of the fineid argument: each requested id adds the first fine with that
     * id, unknown ids are skipped, and an id given twice adds its record twice. Example: fines 3
     * and 5 in the session and a request of {5, 8, 3} give [fine 5, fine 3].
     */
    public ArrayList<FineRecord> getFineRecords(int[] fineid) {
        ArrayList<FineRecord> obj = new ArrayList<FineRecord>();
        int[] key = new int[getFineRecordList().size()];
        for (int i = 0; i < key.length; i++) {
            key[i] = getFineRecordList().get(i).getFineid();
        }

        for (int i = 0; i < fineid.length; i++) {
            for (int ilist = 0; ilist < getFineRecordList().size(); ilist++) {
                FineRecord record = getFineRecordList().get(ilist);
                if (record.getFineid() == fineid[i]) {
                    obj.add(record);
                    break;
                }
            }
        }
        return obj;
    }

    /**
     * A space as includeChargeType accepts any charge type; any other character must equal the
     * fine's type. Example: fines for circ 12 with types 'a' then 'b' give the 'a' fine for ' '
     * and the 'b' fine for 'b'; no match returns null.
     */
    public FineRecord getFineRecord(int circId, char includeChargeType) {
        for (int i = 0; i < fineRecordList.size(); i++) {
            FineRecord fine = fineRecordList.get(i);
            if (fine.getCircid() == circId) {
                if (includeChargeType == ' ') {
                    return fine;
                } else if (fine.getCharge_type() == includeChargeType) {
                    return fine;
                }
            }
        }
        return null;
    }

    //--------------------------------------------------------------------------
    // Static method
    //--------------------------------------------------------------------------

    public static ItemTitleRecord getItem(int itemid, List<ItemTitleRecord> list) {
        // Static so it can search any item list; returns the first entry with the itemid, or null.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getItemid() == itemid)
                return list.get(i);
        }
        return null;
    }

    public ItemTitleRecord getItem(int itemid) {
        return getItem(itemid, getItemRecordList());
    }

    public void removeItemIfNoRelated(ItemTitleRecord item) {
        // TODO implement code for remove item from session with check relation.
        Logger.getLogger(getClass()).debug("Implement code for remove item from session with check relation.");
    }
}
