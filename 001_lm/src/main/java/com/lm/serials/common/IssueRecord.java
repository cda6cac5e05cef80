package com.lm.serials.common;

import java.util.ArrayList;
import java.util.Date;

/**
 * Object for keep the Issue database record.
 * 
 */
public class IssueRecord
{
    /**
     * IDs, order and the sf8 link and sequence start at -1 until set; the copy counts start at 0.
     */
    private int                       issueid           = -1;
    private int                       chkinid           = -1;
    private char                      unit_type         = 'b';
    private int                       num_copy          = 0;
    private int                       num_received      = 0;
    private int                       order             = -1;
    private String                    marc_86x          = "";
    private String                    normEnum          = "";
    private String                    altEnum           = "";
    private String                    chrono            = "";
    private char                      show              = 'b';
    /**
     * The record keeps this one Date instance for its whole life. setExpected overwrites its time,
     * and getExpected returns the same instance, so changing the returned Date changes the record.
     */
    private Date                      expected          = new Date();
    private int                       link_sf8          = -1;
    private int                       seq_sf8           = -1;
    private String                    url               = "";
    /**
     * This list instance is never replaced. setIssuecopies and set refill it in place, so a
     * reference obtained from getIssuecopies stays attached to the record.
     */
    private ArrayList<IssueCopyRecord> issuecopies       = new ArrayList<IssueCopyRecord>();

    /**
     * Return a list of the associated IssueCopyRecord's.
     * 
     * @return
     */
    public ArrayList<IssueCopyRecord> getIssuecopies()
    {
        return issuecopies;
    }

    /**
     * Put a list of the associated IssueCopyRecord's.
     * 
     * @param issuecopies
     */
    public void setIssuecopies(ArrayList<IssueCopyRecord> issuecopies)
    {
        // Copies the elements into the held list instead of keeping the caller's list, so later
        // changes to that list do not reach this record. The IssueCopyRecord objects themselves
        // are shared, unlike in set, which clones each one. A null list throws
        // NullPointerException.
        this.issuecopies.clear();
        this.issuecopies.addAll(issuecopies);
    }

    /**
     * Return database record ID.
     * 
     * @return
     */
    public int getIssueid()
    {
        return issueid;
    }

    /**
     * Put database record ID.
     * 
     * @param issueid
     */
    public void setIssueid(int issueid)
    {
        this.issueid = issueid;
    }

    /**
     * Return the associated CheckInRecord's database record ID.
     * 
     * @return ID of CheckInRecord.
     */
    public int getChkinid()
    {
        return chkinid;
    }

    /**
     * Put the associated CheckInRecord's database record ID.
     * 
     * @param chkinid
     *            the CheckInRecord database record ID.
     */
    public void setChkinid(int chkinid)
    {
        this.chkinid = chkinid;
    }

    /**
     * Return associated number of issue copies.
     * 
     * @return
     */
    public int getNum_copy()
    {
        return num_copy;
    }

    /**
     * Put associated number of issue copies.
     * 
     * @param num_copy
     */
    public void setNum_copy(int num_copy)
    {
        this.num_copy = num_copy;
    }

    /**
     * Return associated number of issue received copies.
     * 
     * @return number copies of Received issue.
     */
    public int getNum_received()
    {
        return num_received;
    }

    /**
     * Put associated number of issue received copies.
     * 
     * @param num_received
     */
    public void setNum_received(int num_received)
    {
        this.num_received = num_received;
    }

    /**
     * Return order of issue.
     * 
     * @return
     */
    public int getOrder()
    {
        return order;
    }

    /**
     * Put order of issue.
     * 
     * @param order
     */
    public void setOrder(int order)
    {
        this.order = order;
    }

    /**
     * Return MARC field 86x of issue.
     * 
     * @return
     */
    public String getMarc_86x()
    {
        return marc_86x;
    }

    /**
     * Put MARC field 86x of issue.
     * 
     * @param marc_86x
     */
    public void setMarc_86x(String marc_86x)
    {
        this.marc_86x = marc_86x;
    }

    /**
     * Return normalized enumeration string of issue.
     * 
     * @return
     */
    public String getNormEnum()
    {
        return normEnum;
    }

    /**
     * Put normalized enumeration string of issue.
     * 
     * @param enum_norm
     */
    public void setNormEnum(String enum_norm)
    {
        this.normEnum = enum_norm;
    }

    /**
     * Return alt-enumeration string of issue.
     * 
     * @return
     */
    public String getAltEnum()
    {
        return altEnum;
    }

    /**
     * Put alt-enumeration string of issue.
     * 
     * @param altEnum
     */
    public void setAltEnum(String altEnum)
    {
        this.altEnum = altEnum;
    }

    /**
     * Return chronology string of issue.
     * 
     * @return
     */
    public String getChrono()
    {
        return chrono;
    }

    /**
     * Put chronology string of issue.
     * 
     * @param chrono
     */
    public void setChrono(String chrono)
    {
        this.chrono = chrono;
    }

    /**
     * Return expected date of issue.
     * 
     * @return
     */
    public Date getExpected()
    {
        return expected;
    }

    /**
     * Put expected date of issue.
     * 
     * @param date
     */
    public void setExpected(Date date)
    {
        // Only the time value is copied, so the caller may keep changing its own Date afterwards.
        // A null date throws NullPointerException.
        expected.setTime(date.getTime());
    }

    /**
     * Return link_sf8 of the issue.
     * 
     * @return link between 853/863.
     */
    public int getLink_sf8()
    {
        return link_sf8;
    }

    /**
     * Put link_sf8 of the issue.
     * 
     * @param link_sf8
     */
    public void setLink_sf8(int link_sf8)
    {
        this.link_sf8 = link_sf8;
    }

    /**
     * Return seq_sf8 of the issue.
     * 
     * @return sequence number of issue.
     */
    public int getSeq_sf8()
    {
        return seq_sf8;
    }

    /**
     * Put seq_sf8 of the issue.
     * 
     * @param seq_sf8
     */
    public void setSeq_sf8(int seq_sf8)
    {
        this.seq_sf8 = seq_sf8;
    }

    /**
     * Return unit type of the issue.
     * 
     * @return The character that specific unit.
     */
    public char getUnit_type()
    {
        return unit_type;
    }

    /**
     * Put unit type of the issue.
     * 
     * @param unit_type
     */
    public void setUnit_type(char unit_type)
    {
        this.unit_type = unit_type;
    }

    /**
     * Return show status of the issue.
     * 
     * @return status item character.
     */
    public char getShow()
    {
        return show;
    }

    /**
     * Put show status of the issue.
     * 
     * @param show
     */
    public void setShow(char show)
    {
        this.show = show;
    }

    /**
     * Return url string of the issue.
     * 
     * @return
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Put url string of the issue.
     * 
     * @param url
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Makes this record a copy of the given one. The expected date is copied by value and each
     * issue copy is cloned, so the two records share no mutable state.
     */
    public void set(IssueRecord issueRecord)
    {
        this.setIssueid(issueRecord.issueid);
        this.setChkinid(issueRecord.chkinid);
        this.setUnit_type(issueRecord.unit_type);
        this.setNum_copy(issueRecord.num_copy);
        this.setNum_received(issueRecord.num_received);
        this.setOrder(issueRecord.order);
        this.setMarc_86x(issueRecord.marc_86x);
        this.setNormEnum(issueRecord.normEnum);
        this.setAltEnum(issueRecord.altEnum);
        this.setChrono(issueRecord.chrono);
        this.setShow(issueRecord.show);
        this.setExpected(issueRecord.expected);
        this.setLink_sf8(issueRecord.link_sf8);
        this.setSeq_sf8(issueRecord.seq_sf8);
        this.setUrl(issueRecord.url);
        // Cleared first so copies from the earlier state are not kept alongside the new ones.
        issuecopies.clear();
        for (int i = 0; i < issueRecord.issuecopies.size(); i++)
        {
            issuecopies.add(issueRecord.issuecopies.get(i).clone());
        }
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();

        result.append("[");
        result.append("ChkinId\tIssueId\tUnitType\t#Copy\tEnum\tAltEnum\tChrono\tExpected\t86x");
        result.append("\n" + chkinid + "\t\t" + issueid + "\t" + unit_type + "\t\t" + num_copy + "\t");
        result.append("'" + normEnum + "'\t'" + altEnum + "'\t'" + chrono + "'\n");
        result.append("" + expected + "\t" + marc_86x);
        result.append("\n---\t" + issuecopies);
        result.append("]");

        return result.toString();
    }

    /**
     * Builds the copy through set rather than Object.clone, so no Cloneable is needed and the copy
     * gets its own Date and its own cloned issue copies.
     */
    @Override
    protected IssueRecord clone()
    {
        IssueRecord issueRecord = new IssueRecord();

        issueRecord.set(this);

        return issueRecord;
    }

    /**
     * Equality covers every field except issueid and chkinid, so two records with the same content
     * but different database IDs compare equal. Issue copies must match pairwise in list order.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        else if (obj instanceof IssueRecord)
        {
            IssueRecord out = (IssueRecord) obj;
            if (!altEnum.equals(out.altEnum))
                return false;
            if (!chrono.equals(out.chrono))
                return false;
            if (!expected.equals(out.expected))
                return false;
            if (link_sf8 != out.link_sf8)
                return false;
            if (!marc_86x.equals(out.marc_86x))
                return false;
            if (!normEnum.equals(out.normEnum))
                return false;
            if (num_copy != out.num_copy)
                return false;
            if (num_received != out.num_received)
                return false;
            if (order != out.order)
                return false;
            if (seq_sf8 != out.seq_sf8)
                return false;
            if (show != out.show)
                return false;
            if (unit_type != out.unit_type)
                return false;
            if (!url.equals(out.url))
                return false;

            // Sizes are compared first so the index loop below cannot run past the end of the
            // other list.
            if (issuecopies.size() != out.issuecopies.size())
                return false;

            for (int i = 0; i < issuecopies.size(); i++)
            {
                if (!issuecopies.get(i).equals(out.getIssuecopies().get(i)))
                    return false;
            }

            return true;
        }
        return false;
    }
}
