package com.lm.serials.common;

import java.util.Date;
import java.util.Objects;

/**
 * The class is used to store a claim event. It corresponds to a database row in
 * table ClaimEvent.
 */
public class ClaimEventRecord {
    /**
     * Constant used to specify that type of claim is "new".
     */
    public static final char TYPE_NEW = 'n';
    /**
     * Constant used to specify that type of claim is "email".
     */
    public static final char TYPE_EMAIL = 'e';
    /**
     * Constant used to specify that type of claim is "print".
     */
    public static final char TYPE_PRINT = 'p';
    /**
     * Constant used to specify that type of claim is "reply".
     */
    public static final char TYPE_REPLY = 'r';
    /**
     * Constant used to specify that type of claim is "complete".
     */
    public static final char TYPE_COMPLETE = 'f';
    /**
     * Constant used to specify that type of claim is "cancel".
     */
    public static final char TYPE_CANCEL = 'c';

    private int claimid = -1;
    private Date date = new Date();
    /**
     * With the -1 default, setting names on a fresh record yields "System" and " ".
     */
    private int staffid = -1;
    private char type = ' ';
    private String info = "";
    private String stafffname = "";
    private String stafflname = "";

    public int getClaimid() {
        return claimid;
    }

    public void setClaimid(int claimid) {
        this.claimid = claimid;
    }

    /**
     * Returns the stored Date object itself, so changes to it alter this record.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getStaffid() {
        return staffid;
    }

    public void setStaffid(int staffid) {
        this.staffid = staffid;
    }

    public String getStafffname() {
        return stafffname;
    }

    /**
     * While staffid is -1, the argument is ignored and "System" is stored. setStaffid must
     * therefore run before this setter.
     */
    public void setStafffname(String stafffname) {
        if (staffid == -1) {
            this.stafffname = "System";
        } else {
            this.stafffname = stafffname;
        }
    }

    public String getStafflname() {
        return stafflname;
    }

    /**
     * While staffid is -1, the argument is ignored and a single space is stored. setStaffid must
     * run first.
     */
    public void setStafflname(String stafflname) {
        if (staffid == -1) {
            this.stafflname = " ";
        } else {
            this.stafflname = stafflname;
        }
    }

    public char getType() {
        return type;
    }

    public void setType(char type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Set all the properties of the current record as the properties of the
     * parameter.
     * 
     * @param claimEventRecord
     *            The parameter.
     */
    public void set(ClaimEventRecord claimEventRecord) {
        // Order matters: staffid is copied before the names so that their -1 check sees the
        // source's staff id. The Date is shared, not duplicated.
        setClaimid(claimEventRecord.claimid);
        setDate(claimEventRecord.date);
        setStaffid(claimEventRecord.staffid);
        setStafffname(claimEventRecord.stafffname);
        setStafflname(claimEventRecord.stafflname);
        setType(claimEventRecord.type);
        setInfo(claimEventRecord.info);
    }

    public String toString() {
        return new StringBuilder("ClaimID: ").append(this.getClaimid())
                .append(", Date: ").append(this.getDate())
                .append(", StaffID: ").append(this.getStaffid())
                .append(", StaffFName: ").append(this.getStafffname())
                .append(", StaffLNFame: ").append(this.getStafflname())
                .append(", Type: ").append(this.getType()).append(", Info: ")
                .append(this.getInfo()).toString();
    }

    public ClaimEventRecord clone() {
        ClaimEventRecord newClaimEventRecord = new ClaimEventRecord();
        newClaimEventRecord.set(this);

        return newClaimEventRecord;
    }

    /**
     * date and info must be non-null on this side. The staff names go through Objects.equals and
     * may be null.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof ClaimEventRecord) {
            ClaimEventRecord out = (ClaimEventRecord) obj;
            if (claimid != out.claimid) {
                return false;
            }
            if (!date.equals(out.date)) {
                return false;
            }
            if (staffid != out.staffid) {
                return false;
            }
            if (!Objects.equals(stafffname, out.stafffname)) {
                return false;
            }
            if (!Objects.equals(stafflname, out.stafflname)) {
                return false;
            }
            if (type != out.type) {
                return false;
            }
            if (!info.equals(out.info)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
}
