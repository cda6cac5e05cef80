package com.lm.circulation.common.model;

/**
 * One line of a notice: the ids of the circulation transaction, item and fine, plus the records
 * themselves. The ids and the records are set independently of each other, and nothing here keeps
 * circId, itemId or fineId in step with the attached records.
 */
public class NoticeDetailRecord {

    private int noticeId;
    private int circId;
    private int itemId;
    private int fineId;
    /**
     * Any of these record references may be null. The getters return them exactly as they were
     * last set, without loading anything.
     */
    private CircTranRecord circRecord;
    private ReserveQRecord reserveRecord;
    private ItemTitleRecord itemRecord;
    private FineTranRecord fineRecord;

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public int getCircId() {
        return circId;
    }

    public void setCircId(int circId) {
        this.circId = circId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getFineId() {
        return fineId;
    }

    public void setFineId(int fineId) {
        this.fineId = fineId;
    }

    /**
     * Returns the itemRecord.
     * @return ItemTitleRecord
     */
    public ItemTitleRecord getItemRecord() {
        return itemRecord;
    }

    /**
     * Sets the itemRecord.
     * @param itemRecord The itemRecord to set
     */
    public void setItemRecord(ItemTitleRecord itemRecord) {
        this.itemRecord = itemRecord;
    }

    /**
     * returns the fineRecord.
     * @return FineTranRecord
     */
    public FineTranRecord getFineRecord() {
        return fineRecord;
    }

    /**
     * Sets the fineRecord.
     * @param fineRecord The fineRecord to set
     */
    public void setFineRecord(FineTranRecord fineRecord) {
        this.fineRecord = fineRecord;
    }

    /**
     * returns the circRecord.
     * @return CircTranRecord
     */
    public CircTranRecord getCircRecord() {
        return circRecord;
    }

    /**
     * returns the reserveRecord.
     * @return ReserveQRecord
     */
    public ReserveQRecord getReserveRecord() {
        return reserveRecord;
    }

    /**
     * Sets the circRecord.
     * @param circRecord The circRecord to set
     */
    public void setCircRecord(CircTranRecord circRecord) {
        this.circRecord = circRecord;
    }

    /**
     * Sets the reserveRecord.
     * @param reserveRecord The reserveRecord to set
     */
    public void setReserveRecord(ReserveQRecord reserveRecord) {
        this.reserveRecord = reserveRecord;
    }

}
