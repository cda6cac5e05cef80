package com.lm.serials.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The class is used to store the pattern used to check-in issues of a title. It
 * corresponds to a database row in table Checkin.
 */
public class CheckInRecord {
    /**
     * Constant used to specify that type of unit is basic.
     */
    public static final char TYPE_BASIC_UNIT = 'b';
    /**
     * Constant used to specify that type of unit is supplementary.
     */
    public static final char TYPE_SUPPLEMENTARY = 's';
    /**
     * Constant used to specify that type of unit is index.
     */
    public static final char TYPE_INDEX = 'i';
    /**
     * Constant used to specify the check in record is active.
     */
    public static final char STATUS_ACTIVE = 'a';
    /**
     * Constant used to specify the check in record is inactive.
     */
    public static final char STATUS_INACTIVE = 'o';
    /**
     * Constant used to specify the check in record is public.
     */
    public static final char PUBLIC = 'y';
    /**
     * Constant used to specify the check in record is not public.
     */
    public static final char NOT_PUBLIC = 'n';
    /**
     * Constant used to specify the holding record is updated.
     */
    public static final char UPDATED_HOLDING = 'y';
    /**
     * Constant used to specify the holding record is not updated
     */
    public static final char NOT_UPDATED_HOLDING = 'n';
    /**
     * Constant used to specify the pattern view used is basic.
     */
    public static final char MODE_BASIC = 'b';
    /**
     * Constant used to specify the pattern view used is advanced.
     */
    public static final char MODE_ADVANCED = 'a';
    /**
     * Constant used to specify that combine serial is yes.
     */
    public static final char COMBINE_YES = 'y';
    /**
     * Constant used to specify that combine serial is no.
     */
    public static final char COMBINE_NO = 'n';
    /**
     * Constant used to specify that combine serial is special edition.
     */
    public static final char COMBINE_SPECIAL = 's';
    /**
     * Constants array detailing the connotation of combine options
     */
    public static final String[] COMBINE_DISPLAY = { "n - no", "y - yes",
            "s - special edition" };

    private int chkinid = -1;

    /**
     * The blank default matches none of the TYPE_ constants.
     */
    private char unit_type = ' ';

    private int bibid = -1;

    private int holdid = -1;

    private String branchid = "";

    private int claimruleid = -1;

    /**
     * Defaults to the moment the record object is constructed.
     */
    private Date created = new Date();

    /**
     * The blank default matches neither STATUS_ACTIVE nor STATUS_INACTIVE.
     */
    private char status = ' ';

    private int issue_bind = 1;

    private int bind_delay = 0;

    private String marc_85x = "";

    // The id of a linking record. Since this record doesn't correspond to any
    // database entity, the number should be negative.
    private int link_sf8 = -1;

    // The id of the database linking record containing this record's source,
    // and of which this record is a permananent post-subscription link record.
    // This is never inserted into database. This field is added for easier
    // processing.
    private int perm_link_sf8 = -1;

    private int shiftday = 0;

    /**
     * public is a reserved word in Java, so the field is public_var while its accessors are
     * getPublic/setPublic. Defaults to NOT_PUBLIC.
     */
    private char public_var = 'n';

    /**
     * Defaults to NOT_UPDATED_HOLDING.
     */
    private char update_holdings = 'n';

    /**
     * Defaults to MODE_BASIC.
     */
    private char pattern_view = 'b';

    /**
     * Defaults to COMBINE_NO.
     */
    private char combine_option = 'n';

    public int getChkinid() {
        return chkinid;
    }

    public char getUnit_type() {
        return unit_type;
    }

    public int getBibid() {
        return bibid;
    }

    public int getHoldid() {
        return holdid;
    }

    public String getBranchid() {
        return branchid;
    }

    public int getClaimruleid() {
        return claimruleid;
    }

    /**
     * Returns the creation time as text, not as a Date. The pattern gives 24-hour "yyyy-MM-dd
     * HH:mm:ss" with US locale digits. A new formatter is built on every call because
     * SimpleDateFormat is not thread-safe. created must be non-null or this throws.
     */
    public String getCreated() {
        final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat date = new SimpleDateFormat(DATE_FORMAT_NOW,
                Locale.US);
        return date.format(created.getTime());
    }

    public char getStatus() {
        return status;
    }

    public int getIssue_bind() {
        return issue_bind;
    }

    public int getBind_delay() {
        return bind_delay;
    }

    public String getMarc_85x() {
        return marc_85x;
    }

    public int getLink_sf8() {
        return link_sf8;
    }

    public int getPerm_link_sf8() {
        return perm_link_sf8;
    }

    public int getShiftday() {
        return shiftday;
    }

    public char getPublic() {
        return public_var;
    }

    public char getUpdate_holdings() {
        return update_holdings;
    }

    public char getPattern_view() {
        return pattern_view;
    }

    public char getCombine_option() {
        return combine_option;
    }

    public void setChkinid(int chkinid) {
        this.chkinid = chkinid;
    }

    public void setUnit_type(char unit_type) {
        this.unit_type = unit_type;
    }

    public void setBibid(int bibid) {
        this.bibid = bibid;
    }

    public void setHoldid(int holdid) {
        this.holdid = holdid;
    }

    public void setBranchid(String branchid) {
        this.branchid = branchid;
    }

    public void setClaimruleid(int claimruleid) {
        this.claimruleid = claimruleid;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setStatus(char status) {
        this.status = status;
    }

    public void setIssue_bind(int issue_bind) {
        this.issue_bind = issue_bind;
    }

    public void setBind_delay(int bind_delay) {
        this.bind_delay = bind_delay;
    }

    public void setMarc_85x(String marc_85x) {
        this.marc_85x = marc_85x;
    }

    public void setLink_sf8(int link_sf8) {
        this.link_sf8 = link_sf8;
    }

    public void setPerm_link_sf8(int perm_link_sf8) {
        this.perm_link_sf8 = perm_link_sf8;
    }

    public void setShiftday(int shiftday) {
        this.shiftday = shiftday;
    }

    public void setPublic(char public_code) {
        this.public_var = public_code;
    }

    public void setUpdate_holdings(char update_holdings) {
        this.update_holdings = update_holdings;
    }

    public void setPattern_view(char pattern_view) {
        this.pattern_view = pattern_view;
    }

    public void setCombine_option(char combine_option) {
        this.combine_option = combine_option;
    }

    /**
     * Any other character returns "", including the blank default status.
     */
    public static String getCheckinStatusValue(char status) {
        if (status == STATUS_ACTIVE) {
            return "Active";
        } else if (status == STATUS_INACTIVE) {
            return "Deactive";
        }

        return "";
    }

    /**
     * Set all the properties of the current record as the properties of the
     * parameter.
     * 
     * @param checkInRecord
     *            The parameter.
     */
    public void set(CheckInRecord checkInRecord) {
        // Fields are copied by reference, so the created Date is shared with the source. Changing
        // that Date object later changes both records.
        setChkinid(checkInRecord.chkinid);
        setUnit_type(checkInRecord.unit_type);
        setBibid(checkInRecord.bibid);
        setHoldid(checkInRecord.holdid);
        setBranchid(checkInRecord.branchid);
        setClaimruleid(checkInRecord.claimruleid);
        setCreated(checkInRecord.created);
        setStatus(checkInRecord.status);
        setIssue_bind(checkInRecord.issue_bind);
        setBind_delay(checkInRecord.bind_delay);
        setMarc_85x(checkInRecord.marc_85x);
        setLink_sf8(checkInRecord.link_sf8);
        setPerm_link_sf8(checkInRecord.perm_link_sf8);
        setShiftday(checkInRecord.shiftday);
        setPublic(checkInRecord.public_var);
        setUpdate_holdings(checkInRecord.update_holdings);
        setPattern_view(checkInRecord.pattern_view);
        setCombine_option(checkInRecord.combine_option);
    }

    /**
     * Goes through getCreated(), so the date appears formatted, and a null created throws here
     * too.
     */
    public String toString() {
        return new StringBuilder("ChkInId:").append(this.getChkinid())
                .append(", Unit_Type:").append(this.getUnit_type())
                .append(", BibId:").append(this.getBibid()).append(",HoldId:")
                .append(this.getHoldid()).append(", BranchId:")
                .append(this.getBranchid()).append(", ClaimRuleId:")
                .append(this.getClaimruleid()).append(", Created:")
                .append(this.getCreated()).append(", Status:")
                .append(this.getStatus()).append(", Issue_Bind:")
                .append(this.getIssue_bind()).append(", Bind_Delay:")
                .append(this.getBind_delay()).append(", Marc_85X:")
                .append(this.getMarc_85x()).append(", Link_SF8:")
                .append(this.getLink_sf8()).append(", Perm_Link_SF8:")
                .append(this.getPerm_link_sf8()).append(", ShiftDay:")
                .append(this.getShiftday()).append(", Public:")
                .append(this.getPublic()).append(", Update_Holdings:")
                .append(this.getUpdate_holdings()).append(", Pattern_View:")
                .append(this.getPattern_view()).append(", Combine_Option:")
                .append(this.getCombine_option()).toString();
    }

    /**
     * Built through set() rather than super.clone(), so the copy shares the source's created Date.
     */
    public CheckInRecord clone() {
        CheckInRecord newCheckInRecord = new CheckInRecord();
        newCheckInRecord.set(this);

        return newCheckInRecord;
    }

    /**
     * Two records are equal when every field but chkinid matches, so a stored row and an unsaved
     * copy of it compare equal. branchid, created and marc_85x are dereferenced on this side and
     * must not be null. There is no matching hashCode override.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof CheckInRecord) {
            CheckInRecord out = (CheckInRecord) obj;
            if (bibid != out.bibid) {
                return false;
            }
            if (bind_delay != out.bind_delay) {
                return false;
            }
            if (!branchid.equals(out.branchid)) {
                return false;
            }
            if (claimruleid != out.claimruleid) {
                return false;
            }
            if (!created.equals(out.created)) {
                return false;
            }
            if (holdid != out.holdid) {
                return false;
            }
            if (issue_bind != out.issue_bind) {
                return false;
            }
            if (link_sf8 != out.link_sf8) {
                return false;
            }
            if (!marc_85x.equals(out.marc_85x)) {
                return false;
            }
            if (pattern_view != out.pattern_view) {
                return false;
            }
            if (perm_link_sf8 != out.perm_link_sf8) {
                return false;
            }
            if (public_var != out.public_var) {
                return false;
            }
            if (shiftday != out.shiftday) {
                return false;
            }
            if (status != out.status) {
                return false;
            }
            if (unit_type != out.unit_type) {
                return false;
            }
            if (update_holdings != out.update_holdings) {
                return false;
            }
            if (combine_option != out.combine_option) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }
}
