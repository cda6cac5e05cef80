/*
 * Holds one library item's row as a mutable bean: identifiers, location and patron links, status
 * codes, circulation dates, usage counters, price and notes, each behind a plain getter and
 * setter. Three methods act on the whole record: set copies every field from another record into
 * this one, clone builds a new record with the same values, and emptyValue resets most fields to
 * blank defaults. set and clone handle the mutable date objects differently. set shares the
 * source's instances, while clone makes fresh copies of the checkout, checkin, due, recall,
 * overdue and inventory dates. Nothing here checks any value, so callers decide when to reset,
 * copy or fill a record.
 */
package com.lm.circulation.common.model;

import java.sql.Date;
import java.sql.Timestamp;

@SuppressWarnings("deprecation")
public class ItemRecord {

    private char rec_state;
    private int tot_renew;
    private int tot_chkout;
    private int ytdrenew;
    private int ytdchkout;
    private int intl_use;
    private int num_renew;
    private Timestamp chkout_date;
    private Timestamp chkin_date;
    private Date recall_date;
    private Timestamp due_date;
    private int course_ruleid;
    private char item_status;
    private String accession;
    private String call_num;
    private String volume;
    private int odue_lvl;
    private Date odue_date;
    private char circ_msg;
    private char opac_msg;
    /**
     * Stored under this name but read and written only through getBib_count and setBib_count,
     * which are also the names that set, clone and the subclass's toString use for it.
     */
    private int item_count;

    private int num_photo;
    private char item_code;
    private int copy_num;
    /**
     * Held as a double, so amounts such as 0.1 are binary floating-point approximations and sums
     * of prices may not come out exact.
     */
    private double price;
    private String barcode;
    private int revision;
    private String note;
    private String int_note;

    private Date inv_date;

    private int itemid;
    private Timestamp created;
    private Timestamp updated;
    private String locid;
    private int ptnid;
    private int itemclassid;

    private int bibid;
    private int staffid;
    private String rfid;

    public int getItemid() {
        return itemid;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public int getItemclassid() {
        return itemclassid;
    }

    public void setItemclassid(int itemclassid) {
        this.itemclassid = itemclassid;
    }

    public String getLocid() {
        return locid;
    }

    public void setLocid(String locid) {
        this.locid = locid;
    }

    public int getPtnid() {
        return ptnid;
    }

    public void setPtnid(int ptnid) {
        this.ptnid = ptnid;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public char getRec_state() {
        return rec_state;
    }

    public void setRec_state(char rec_state) {
        this.rec_state = rec_state;
    }

    public char getItem_status() {
        return item_status;
    }

    public void setItem_status(char item_status) {
        this.item_status = item_status;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCall_num() {
        return call_num;
    }

    public void setCall_num(String call_num) {
        this.call_num = call_num;
    }

    public int getCopy_num() {
        return copy_num;
    }

    public void setCopy_num(int copy_num) {
        this.copy_num = copy_num;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public char getCirc_msg() {
        return circ_msg;
    }

    public void setCirc_msg(char circ_msg) {
        this.circ_msg = circ_msg;
    }

    public char getOpac_msg() {
        return opac_msg;
    }

    public void setOpac_msg(char opac_msg) {
        this.opac_msg = opac_msg;
    }

    /**
     * The accessor names are spelled ChkOut and ChkIn with capitals while the fields are
     * chkout_date and chkin_date, so callers and the copy methods below must use these exact
     * names.
     */
    public Timestamp getChkOut_date() {
        return this.chkout_date;
    }

    public void setChkOut_date(Timestamp chkout_date) {
        this.chkout_date = chkout_date;
    }

    public Timestamp getChkIn_date() {
        return this.chkin_date;
    }

    public void setChkIn_date(Timestamp chkin_date) {
        this.chkin_date = chkin_date;
    }

    public Timestamp getDue_date() {
        return due_date;
    }

    public void setDue_date(Timestamp due_date) {
        this.due_date = due_date;
    }

    public Date getRecall_date() {
        return recall_date;
    }

    public void setRecall_date(Date recall_date) {
        this.recall_date = recall_date;
    }

    public Date getOdue_date() {
        return odue_date;
    }

    public void setOdue_date(Date odue_date) {
        this.odue_date = odue_date;
    }

    public int getOdue_lvl() {
        return odue_lvl;
    }

    public void setOdue_lvl(int odue_lvl) {
        this.odue_lvl = odue_lvl;
    }

    public Date getInv_date() {
        return inv_date;
    }

    public void setInv_date(Date inv_date) {
        this.inv_date = inv_date;
    }

    public int getNum_renew() {
        return num_renew;
    }

    public void setNum_renew(int num_renew) {
        this.num_renew = num_renew;
    }

    public int getIntl_use() {
        return intl_use;
    }

    public void setIntl_use(int intl_use) {
        this.intl_use = intl_use;
    }

    public int getYtdchkout() {
        return ytdchkout;
    }

    public void setYtdchkout(int ytdchkout) {
        this.ytdchkout = ytdchkout;
    }

    public int getYtdrenew() {
        return ytdrenew;
    }

    public void setYtdrenew(int ytdrenew) {
        this.ytdrenew = ytdrenew;
    }

    public int getTot_chkout() {
        return tot_chkout;
    }

    public void setTot_chkout(int tot_chkout) {
        this.tot_chkout = tot_chkout;
    }

    public int getTot_renew() {
        return tot_renew;
    }

    public void setTot_renew(int tot_renew) {
        this.tot_renew = tot_renew;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getInt_note() {
        return this.int_note;
    }

    public void setInt_note(String int_note) {
        this.int_note = int_note;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public char getItem_code() {
        return item_code;
    }

    public void setItem_code(char item_code) {
        this.item_code = item_code;
    }

    public String getAccession() {
        return accession;
    }

    public void setAccession(String accession) {
        this.accession = accession;
    }

    public int getCourse_ruleid() {
        return course_ruleid;
    }

    public void setCourse_ruleid(int course_ruleid) {
        this.course_ruleid = course_ruleid;
    }

    public int getNum_photo() {
        return num_photo;
    }

    public void setNum_photo(int num_photo) {
        this.num_photo = num_photo;
    }

    /**
     * returns the bib_count.
     * @return int
     */
    public int getBib_count() {
        return item_count;
    }

    /**
     * returns the bibid.
     * @return int
     */
    public int getBibid() {
        return bibid;
    }

    /**
     * returns the rfid.
     * @return String
     */
    public String getRfid() {
        return rfid;
    }

    /**
     * returns the staffid.
     * @return int
     */
    public int getStaffid() {
        return staffid;
    }

    /**
     * Sets the bib_count.
     * @param bib_count The bib_count to set
     */
    public void setBib_count(int bib_count) {
        this.item_count = bib_count;
    }

    /**
     * Sets the bibid.
     * @param bibid The bibid to set
     */
    public void setBibid(int bibid) {
        this.bibid = bibid;
    }

    /**
     * Sets the rfid.
     * @param rfid The rfid to set
     */
    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    /**
     * Sets the staffid.
     * @param staffid The staffid to set
     */
    public void setStaffid(int staffid) {
        this.staffid = staffid;
    }

    /*
     * Set an item's all information to current item
     */
    public void set(ItemRecord itemS) {
        // A null source copies nothing and does not throw, so this record keeps whatever values it
        // already had.
        if (itemS != null) {
            // Every field is copied, including bibid, staffid, rfid and the lifetime counters that
            // emptyValue leaves alone. Objects are assigned by reference, not duplicated.
            setItemid(itemS.getItemid());
            setItemclassid(itemS.getItemclassid());
            setLocid(itemS.getLocid());
            setPtnid(itemS.getPtnid());
            setBibid(itemS.getBibid());
            setStaffid(itemS.getStaffid());
            setBib_count(itemS.getBib_count());

            setCreated(itemS.getCreated());
            setUpdated(itemS.getUpdated());
            setRevision(itemS.getRevision());
            setRec_state(itemS.getRec_state());

            setItem_status(itemS.getItem_status());
            setItem_code(itemS.getItem_code());

            setCopy_num(itemS.getCopy_num());
            setPrice(itemS.getPrice());
            setCourse_ruleid(itemS.getCourse_ruleid());

            setCirc_msg(itemS.getCirc_msg());
            setOpac_msg(itemS.getOpac_msg());

            // After this the date objects are shared with the source. Timestamp and Date are
            // mutable, so changing one of them in place, for example with setTime, changes it for
            // both records. Use clone when independent dates are needed.
            setChkOut_date(itemS.getChkOut_date());
            setChkIn_date(itemS.getChkIn_date());
            setDue_date(itemS.getDue_date());

            setRecall_date(itemS.getRecall_date());
            setOdue_date(itemS.getOdue_date());
            setOdue_lvl(itemS.getOdue_lvl());

            setInv_date(itemS.getInv_date());
            setNum_renew(itemS.getNum_renew());
            setIntl_use(itemS.getIntl_use());
            setNum_photo(itemS.getNum_photo());

            setYtdchkout(itemS.getYtdchkout());
            setYtdrenew(itemS.getYtdrenew());
            setTot_chkout(itemS.getTot_chkout());
            setTot_renew(itemS.getTot_renew());

            setRfid(itemS.getRfid());
            setBarcode(itemS.getBarcode());
            setAccession(itemS.getAccession());
            setCall_num(itemS.getCall_num());
            setVolume(itemS.getVolume());
            setInt_note(itemS.getInt_note());
            setNote(itemS.getNote());
        }
    }

    /**
     * A fresh ItemRecord is filled field by field instead of through Object.clone, so the result
     * is always exactly an ItemRecord even when this runs on a subclass. ItemTitleRecord.clone
     * copies this result into its own instance for that reason.
     */
    public Object clone() {
        ItemRecord item = new ItemRecord();
        item.setItemid(this.getItemid());
        item.setItemclassid(this.getItemclassid());
        item.setLocid(this.getLocid());
        item.setPtnid(this.getPtnid());
        item.setBibid(this.getBibid());
        item.setStaffid(this.getStaffid());
        item.setBib_count(this.getBib_count());

        // created and updated are handed over as the same Timestamp instances, unlike the six
        // dates below, so changing one of these objects in place affects both records.
        item.setCreated(this.getCreated());
        item.setUpdated(this.getUpdated());
        item.setRevision(this.getRevision());
        item.setRec_state(this.getRec_state());

        item.setItem_status(this.getItem_status());
        item.setItem_code(this.getItem_code());

        item.setCopy_num(this.getCopy_num());
        item.setPrice(this.getPrice());
        item.setCourse_ruleid(this.getCourse_ruleid());

        item.setCirc_msg(this.getCirc_msg());
        item.setOpac_msg(this.getOpac_msg());

        // Each of these dates is rebuilt from its millisecond value when present, so the copy can
        // be changed in place without touching this record. For example, a due date of 1,000 ms
        // becomes a new Timestamp of 1,000 ms. A null date is simply not set and keeps the new
        // object's default of null.
        if (this.getChkOut_date() != null)
            item.setChkOut_date(new Timestamp(this.getChkOut_date().getTime()));
        if (this.getChkIn_date() != null)
            item.setChkIn_date(new Timestamp(this.getChkIn_date().getTime()));
        if (this.getDue_date() != null)
            item.setDue_date(new Timestamp(this.getDue_date().getTime()));

        if (this.getRecall_date() != null)
            item.setRecall_date(new Date(this.getRecall_date().getTime()));
        if (this.getOdue_date() != null)
            item.setOdue_date(new Date(this.getOdue_date().getTime()));
        item.setOdue_lvl(this.getOdue_lvl());

        if (this.getInv_date() != null)
            item.setInv_date(new Date(this.getInv_date().getTime()));

        item.setNum_renew(this.getNum_renew());
        item.setIntl_use(this.getIntl_use());
        item.setNum_photo(this.getNum_photo());

        item.setYtdchkout(this.getYtdchkout());
        item.setYtdrenew(this.getYtdrenew());
        item.setTot_chkout(this.getTot_chkout());
        item.setTot_renew(this.getTot_renew());

        item.setRfid(this.getRfid());
        item.setBarcode(this.getBarcode());
        item.setAccession(this.getAccession());
        item.setCall_num(this.getCall_num());
        item.setVolume(this.getVolume());
        item.setInt_note(this.getInt_note());
        item.setNote(this.getNote());

        return item;
    }

    /*
     * Set default value
     */
    public void emptyValue() {
        // The record is marked as having no item by using -1 for the id, while the other numeric
        // ids get 0. bibid, staffid, the bib count, rfid, tot_chkout and tot_renew are not
        // touched, so their earlier values survive a reset.
        this.setItemid(-1);
        this.setItemclassid(0);
        // Text fields are reset to empty strings, while the dates and created/updated go to null,
        // so readers of a reset record see "" for text but must still handle null dates.
        this.setLocid("");
        this.setPtnid(0);

        this.setCreated(null);
        this.setUpdated(null);
        this.setRevision(0);
        // Status and message codes are char values and use a single space as their blank, since a
        // char cannot hold null.
        this.setRec_state(' ');

        this.setItem_status(' ');
        this.setItem_code(' ');

        this.setBarcode("");
        this.setCall_num("");
        this.setAccession("");

        this.setCopy_num(0);
        this.setPrice(0.0);
        // course_ruleid resets to -1 rather than 0, the same marker itemid uses.
        this.setCourse_ruleid(-1);

        this.setCirc_msg(' ');
        this.setOpac_msg(' ');

        // With the due date cleared, ItemTitleRecord.getBackground treats the row as not overdue,
        // and getValue column 3 takes its checkout–checkin range branch.
        this.setChkOut_date(null);
        this.setChkIn_date(null);
        this.setDue_date(null);

        this.setRecall_date(null);
        this.setOdue_date(null);
        this.setOdue_lvl(0);

        this.setInv_date(null);
        this.setNum_renew(0);
        this.setIntl_use(0);
        this.setNum_photo(0);

        this.setYtdchkout(0);
        this.setYtdrenew(0);

        this.setVolume("");
        this.setInt_note("");
        this.setNote("");
    }

}
