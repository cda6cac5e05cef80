/*
 * Wraps a PatronClassRecord as an eight-column master row keyed by the patron class id.
 * setAllField parses a string array into the record in column order: id, name, block length, max
 * loans, max reserves, max fine block, max overdue block, acqscore. getAllField renders the same
 * order back to strings. The typed getters and setters read and write the record directly, and
 * setPtnClassId also refreshes the key. clone returns an independent copy used as a before-image.
 */
package com.lm.management.admin.model;

import com.lm.LMSize;
import com.lm.common.dboperator.bean.PatronClassRecord;
import com.lm.common.lmoperator.text.StringOperator;

public class PatronClassRow extends AMasterRow {

	public PatronClassRow() {
		super();

		columnCount = LMSize.PATRONCLASS_COLUMN_COUNT;

		record = new PatronClassRecord();

	}

	/** *********** Common Interface of AMasterRow **************************** */

	@Override
	public void setAllField(String[] arg) {
		// An array shorter than columnCount is ignored silently, and the record and key stay
		// unchanged.
		if (arg.length < columnCount)
			return;

		((PatronClassRecord) record).setPtnClassId(Integer.parseInt(arg[0]));
		((PatronClassRecord) record).setName((arg[1]));
		((PatronClassRecord) record).setBlock_Length(Integer.parseInt(arg[2]));
		((PatronClassRecord) record).setMax_All_Loan(Integer.parseInt(arg[3]));
		((PatronClassRecord) record).setMax_Reserve(Integer.parseInt(arg[4]));
		((PatronClassRecord) record).setMax_Fine_Block(Double.parseDouble(arg[5]));
		((PatronClassRecord) record).setMax_Odue_Block(Integer.parseInt(arg[6]));
		((PatronClassRecord) record).setAcqscore(Integer.parseInt(arg[7]));

		// The key is the decimal id, so id 5 gives "5", matching what setPtnClassId and clone
		// produce.
		setKey(Integer.toString(((PatronClassRecord) record).getPtnClassId()));
	}

	@Override
	public String[] getAllField() {
		String[] temp = new String[columnCount];

		// Ints become text by concatenation, so 2 becomes "2". The fine limit at index 5 is
		// formatted by StringOperator instead.
		temp[0] = "" + ((PatronClassRecord) record).getPtnClassId();
		temp[1] = (((PatronClassRecord) record).getName());
		temp[2] = "" + ((PatronClassRecord) record).getBlock_Length();
		temp[3] = "" + ((PatronClassRecord) record).getMax_All_Loan();
		temp[4] = "" + ((PatronClassRecord) record).getMax_Reserve();
		temp[5] = StringOperator.toNormalDoubleString(((PatronClassRecord) record).getMax_Fine_Block());
		temp[6] = "" + ((PatronClassRecord) record).getMax_Odue_Block();
		temp[7] = "" + ((PatronClassRecord) record).getAcqscore();

		return temp;
	}

	/** ***************** some Data Interface ************************* */

	public int getPtnClassId() {
		return ((PatronClassRecord) record).getPtnClassId();
	}

	public void setPtnClassId(int ptnclassid) {
		((PatronClassRecord) record).setPtnClassId(ptnclassid);
		// Keeps the row key in step with the id, so findRow can locate the row after its id
		// changes.
		setKey(String.valueOf(ptnclassid));
	}

	public String getName() {
		return ((PatronClassRecord) record).getName();
	}

	public void setName(String name) {
		((PatronClassRecord) record).setName(name);
	}

	public int getBlock_Length() {
		return ((PatronClassRecord) record).getBlock_Length();
	}

	public void setBlock_Length(int block_length) {
		((PatronClassRecord) record).setBlock_Length(block_length);
	}

	public int getMax_All_Loan() {
		return ((PatronClassRecord) record).getMax_All_Loan();
	}

	public void setMax_All_Loan(int max_all_loan) {
		((PatronClassRecord) record).setMax_All_Loan(max_all_loan);
	}

	public int getMax_Reserve() {
		return ((PatronClassRecord) record).getMax_Reserve();
	}

	public void setMax_Reserve(int max_reserve) {
		((PatronClassRecord) record).setMax_Reserve(max_reserve);
	}

	public double getMax_Fine_Block() {
		return ((PatronClassRecord) record).getMax_Fine_Block();
	}

	public void setMax_Fine_Block(double max_fine_block) {
		((PatronClassRecord) record).setMax_Fine_Block(max_fine_block);
	}

	public int getMax_Odue_Block() {
		return ((PatronClassRecord) record).getMax_Odue_Block();
	}

	public void setMax_Odue_Block(int max_odue_block) {
		((PatronClassRecord) record).setMax_Odue_Block(max_odue_block);
	}

	public int getAcqscore() {
		return ((PatronClassRecord) record).getAcqscore();
	}

	public void setAcqscore(int acqscore) {
		((PatronClassRecord) record).setAcqscore(acqscore);
	}

	/** ************************ for Operator ******************************** */

	@Override
	public PatronClassRow clone() {
		PatronClassRow row = new PatronClassRow();

		// The copy owns a cloned record and takes the same key and pending-action code, so later
		// edits to this row do not reach it.
		row.setOrdinaryRecord(((PatronClassRecord) record).clone());
		row.setKey(Integer.toString(row.getPtnClassId()));
		row.setKindActionPerform(kindAction);

		return row;
	}

	@Override
	public PatronClassRecord getOrdinaryRecord() {
		return (PatronClassRecord) record;
	}

}
