/*
 * Holds one patron class: an id, a name, six int limits and counts, and one double. The
 * constructor calls clear, so a new record starts with zeros and an empty name rather than null.
 * set copies all eight fields from another record, and clone is a new record filled by set.
 */
package com.lm.common.dboperator.bean;

public class PatronClassRecord {
	private int ptnclassid;
	private String name;
	private int block_length;
	private int max_all_loan;
	private int max_reserve;
	private double max_fine_block;
	private int max_odue_block;
	private int acqscore;

	public PatronClassRecord() {
		clear();
	}

	public int getPtnClassId() {
		return this.ptnclassid;
	}

	public void setPtnClassId(int ptnclassid) {
		this.ptnclassid = ptnclassid;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBlock_Length() {
		return this.block_length;
	}

	public void setBlock_Length(int block_length) {
		this.block_length = block_length;
	}

	public int getMax_All_Loan() {
		return this.max_all_loan;
	}

	public void setMax_All_Loan(int max_all_loan) {
		this.max_all_loan = max_all_loan;
	}

	public int getMax_Reserve() {
		return this.max_reserve;
	}

	public void setMax_Reserve(int max_reserve) {
		this.max_reserve = max_reserve;
	}

	public double getMax_Fine_Block() {
		return this.max_fine_block;
	}

	public void setMax_Fine_Block(double max_fine_block) {
		this.max_fine_block = max_fine_block;
	}

	public int getMax_Odue_Block() {
		return this.max_odue_block;
	}

	public void setMax_Odue_Block(int max_odue_block) {
		this.max_odue_block = max_odue_block;
	}

	/**
	 * Reads the source's private fields directly, which Java allows inside the same class. A null
	 * argument throws NullPointerException, and the name reference is shared rather than copied.
	 */
	public void set(PatronClassRecord ptnClassRecord) {
		setBlock_Length(ptnClassRecord.block_length);
		setMax_All_Loan(ptnClassRecord.max_all_loan);
		setMax_Fine_Block(ptnClassRecord.max_fine_block);
		setMax_Odue_Block(ptnClassRecord.max_odue_block);
		setMax_Reserve(ptnClassRecord.max_reserve);
		setName(ptnClassRecord.name);
		setPtnClassId(ptnClassRecord.ptnclassid);
		setAcqscore(ptnClassRecord.acqscore);
	}

	public PatronClassRecord clone() {
		PatronClassRecord newRecord = new PatronClassRecord();
		newRecord.set(this);
		return newRecord;
	}

	/**
	 * Resets every field, so a record reused after clear keeps no values from before.
	 */
	public void clear() {
		setBlock_Length(0);
		setMax_All_Loan(0);
		setMax_Fine_Block(0);
		setMax_Odue_Block(0);
		setMax_Reserve(0);
		setName("");
		setPtnClassId(0);
		setAcqscore(0);
	}

	public int getAcqscore() {
		return acqscore;
	}

	public void setAcqscore(int acqscore) {
		this.acqscore = acqscore;
	}
}
