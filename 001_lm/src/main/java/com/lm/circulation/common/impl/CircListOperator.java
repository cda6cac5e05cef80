package com.lm.circulation.common.impl;

import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FinePaidTranRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.FineTranRecord;
import com.lm.circulation.common.model.ItemRecord;
import com.lm.circulation.common.model.ItemTitleRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * This class to hold the methods which are used to search operations on general lists.
 */
public class CircListOperator {

    private CircListOperator() {
    }

    /**
     * The function use for
     * search the ID for <code>elem</code>
     */
    public static int indexOfId(Object elem, List theList, int sequence) {
        // Dispatch compares the exact runtime class, so a subclass not listed here returns -1. A
        // null elem throws NullPointerException.
        Class T = elem.getClass();

        if ((T.equals(ItemRecord.class)) || (T.equals(ItemTitleRecord.class))) {
            // ItemTitleRecord is cast to ItemRecord and FineRecord to FineTranRecord, so each must
            // be assignable to that type.
            return indexOfItem(((ItemRecord) elem).getItemid(), theList, sequence);
        } else if (T.equals(CircTranRecord.class)) {
            return indexOfCircTran(((CircTranRecord) elem).getCircid(), theList, sequence);
        } else if (T.equals(CircDetailRecord.class)) {
            return indexOfCircDetail(((CircDetailRecord) elem).getCircid(), theList, sequence);
        } else if ((T.equals(FineTranRecord.class)) || (T.equals(FineRecord.class))) {
            return indexOfFineTran(((FineTranRecord) elem).getFineid(), theList, sequence);
        } else if (T.equals(FinePaidTranRecord.class)) {
            return indexOfFinePaid(((FinePaidTranRecord) elem).getFineid(), theList, sequence);
        } else {
            return -1;
        }

    }

    /**
     * The function use for
     * search the <code>id</code> from the <code>theList</code>
     */
    public static int indexOfItem(int id, List theList, int sequence) {
        // The search starts at index sequence and returns the first match at or after it, or -1 if
        // there is none. Pass the last found index plus one to find the next match. Every element
        // from sequence on must be an ItemRecord, or the cast throws ClassCastException. A
        // negative sequence throws from get.
        for (int i = sequence; i < theList.size(); i++) {
            ItemRecord theItem = (ItemRecord) theList.get(i);
            if (theItem.getItemid() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The function use for
     * search the <code>id</code> from the <code>theList</code>
     */
    public static int indexOfCircTran(int id, List theList, int sequence) {
        // Same contract as indexOfItem, for CircTranRecord elements matched on circid.
        for (int i = sequence; i < theList.size(); i++) {
            CircTranRecord theTran = (CircTranRecord) theList.get(i);
            if (theTran.getCircid() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The function use for
     * search the <code>id</code> from the <code>theList</code>
     */
    public static int indexOfCircDetail(int id, List theList, int sequence) {
        // Same contract as indexOfItem, for CircDetailRecord elements matched on circid.
        for (int i = sequence; i < theList.size(); i++) {
            CircDetailRecord theDetail = (CircDetailRecord) theList.get(i);
            if (theDetail.getCircid() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The function use for
     * search the <code>id</code> from the <code>theList</code>
     */
    public static int indexOfFineTran(int id, List theList, int sequence) {
        // Same contract as indexOfItem, for FineTranRecord elements matched on fineid.
        for (int i = sequence; i < theList.size(); i++) {
            FineTranRecord theFine = (FineTranRecord) theList.get(i);
            if (theFine.getFineid() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The function use for
     * search the <code>id</code> from the <code>theList</code>
     */
    public static int indexOfFinePaid(int id, List theList, int sequence) {
        // Same contract as indexOfItem, for FinePaidTranRecord elements matched on fineid.
        for (int i = sequence; i < theList.size(); i++) {
            FinePaidTranRecord thePaid = (FinePaidTranRecord) theList.get(i);
            if (thePaid.getFineid() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The function use for
     * search the <code>tranStatus</code> from the <code>theList</code>
     */
    public static List getCircTranList(char tranStatus, List theList, int sequence) {
        // Returns a new list of the matching records from sequence on, in list order. The list is
        // empty, never null, when nothing matches. The status comparison is case-sensitive.
        List kcircTranLists = new ArrayList();
        for (int i = sequence; i < theList.size(); i++) {
            CircTranRecord circTran = (CircTranRecord) theList.get(i);
            if (circTran.getStatus() == tranStatus) {
                kcircTranLists.add(circTran);
            }
        }
        return kcircTranLists;
    }

    /**
     * The function use for
     * search the <code>circid</code> from the <code>theList</code>
     */
    public static List getCircDetailList(int circid, List theList, int sequence) {
        // Same contract as getCircTranList, collecting CircDetailRecord elements by circid.
        List kcircDetails = new ArrayList();
        for (int i = sequence; i < theList.size(); i++) {
            CircDetailRecord details = (CircDetailRecord) theList.get(i);
            if (details.getCircid() == circid) {
                kcircDetails.add(details);
            }
        }
        return kcircDetails;
    }

    /**
     * The function use for
     * search the <code>fineid</code> from the <code>theList</code>
     */
    public static List getFinePaidList(int fineid, List theList, int sequence) {
        // Same contract as getCircTranList, collecting FinePaidTranRecord elements by fineid.
        List kfinePaid = new ArrayList();
        for (int i = sequence; i < theList.size(); i++) {
            FinePaidTranRecord finePaid = (FinePaidTranRecord) theList.get(i);
            if (finePaid.getFineid() == fineid) {
                kfinePaid.add(finePaid);
            }
        }
        return kfinePaid;
    }
}
