/*
 * Holds one vendor's contact details and the claim issues tied to that vendor, plus fixed label
 * strings in two languages. The constructor sets venid to -1, lang to 'e' and every text field to
 * an empty string, so equals can call String.equals on them as long as no setter is given null.
 * set copies every field and refills the issue list in place. clone builds a fresh record through
 * set, so the copy gets its own list but holds the same ClaimIssueRecord objects.
 */
package com.lm.serials.common;

import java.util.ArrayList;

/**
 * The Vendor Information details the information for all the vendors that are in
 * the selected claims.
 *
 */
public class ClaimVendorRecord {
    /**
     * Seven labels in display order; th_text also has seven entries, so a caller can index either
     * array with the same position.
     */
    public static final String[] en_text =
    {
        "Vendor: ",
        "To: ",
        "Address: ",
        "Phone: ",
        "Fax: ",
        "Email: ",
        "Note: "
    };
    public static final String[] th_text={"ผู้ขาย: ","ถึง: ","ที่อยู่: ","โทรศัพท์: ","โทรสาร: ","อีเมล์: ","บันทึก: "};
	
    private int venid;
    private char lang;
    private String name;
    private String contact;
    private String address;
    private String phone;
    private String fax;
    private String email;
    private String note;
    /**
     * Created once in the constructor and never replaced; setIssues and set change its contents in
     * place, so a list obtained from getIssues stays live.
     */
    private ArrayList<ClaimIssueRecord> issues;

    public ClaimVendorRecord()
    {
        venid = -1;
        lang = 'e';
        name = "";
        contact = "";
        address = "";
        phone = "";
        fax = "";
        email = "";
        note = "";
        issues = new ArrayList<ClaimIssueRecord>();
    }

    public int getVenid()
    {
        return venid;
    }

    public void setVenid(int venid)
    {
        this.venid = venid;
    }

    public char getLang()
    {
        return lang;
    }

    public void setLang(char lang)
    {
        this.lang = lang;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String venName)
    {
        this.name = venName;
    }

    public String getContact()
    {
        return contact;
    }

    public void setContact(String contact)
    {
        this.contact = contact;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getFax()
    {
        return fax;
    }

    public void setFax(String fax)
    {
        this.fax = fax;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public ArrayList<ClaimIssueRecord> getIssues()
    {
        return issues;
    }

    /**
     * Copies the elements into the existing list instead of keeping the argument, so later changes
     * to the caller's list do not reach this record. Passing this record's own list empties it,
     * because clear runs before addAll reads it.
     */
    public void setIssues(ArrayList<ClaimIssueRecord> issues)
    {
        this.issues.clear();
        this.issues.addAll(issues);
    }

    public void addIssues(ClaimIssueRecord issue)
    {
        this.issues.add(issue);
    }

    /**
     * Copies all ten fields from the given record; a null argument throws NullPointerException on
     * the first field read.
     */
    public void set(ClaimVendorRecord claimVendorRecord)
    {
        setVenid(claimVendorRecord.venid);
        setLang(claimVendorRecord.lang);
        setName(claimVendorRecord.name);
        setContact(claimVendorRecord.contact);
        setAddress(claimVendorRecord.address);
        setPhone(claimVendorRecord.phone);
        setFax(claimVendorRecord.fax);
        setEmail(claimVendorRecord.email);
        setNote(claimVendorRecord.note);
        setIssues(claimVendorRecord.issues);
    }

    @Override
    public String toString()
    {
        return "VenID: "+getVenid()
               +", Lang: "+getLang()
               +", Name: "+getName()
               +", Contact_Name: "+getContact()
               +", Address: "+getAddress()
               +", Phone: "+getPhone()
               +", Fax: "+getFax()
               +", Email: "+getEmail()
               +", Note: "+getNote();

    }

    public ClaimVendorRecord clone()
    {
        ClaimVendorRecord newClaimVendorRecord = new ClaimVendorRecord();
        newClaimVendorRecord.set(this);
        return newClaimVendorRecord;
    }

	/**
	 * Compares every field, including the issue list element by element through ArrayList.equals,
	 * although toString leaves the issues out.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		if(obj instanceof ClaimVendorRecord){
			ClaimVendorRecord out = (ClaimVendorRecord)obj;
			if(this.venid != out.venid){
				return false;
			}
			if(this.lang != out.lang){
				return false;
			}

			if(!this.name.equals(out.name)){
				return false;
			}
			if(!this.contact.equals(out.contact)){
				return false;
			}
			if(!this.address.equals(out.address)){
				return false;
			}
			if(!this.phone.equals(out.phone)){
				return false;
			}

			if(!this.fax.equals(out.fax)){
				return false;
			}
			if(!this.email.equals(out.email)){
				return false;
			}
			if(!this.note.equals(out.note)){
				return false;
			}
			if(!this.issues.equals(out.issues)){
				return false;
			}
			return true;
		}
		return false;
	}
    
    
}
