/*
 * Holds one index value (its id, normalized value, display text and count) with the records linked
 * to it, and appends SQL statements for that value to a file instead of running them.
 * writeSQL_COUNT writes at most one statement for the count table. writeSQL_IDX writes one insert
 * per linked record into the index table chosen by the search type. addIDX fills the link list and
 * clear empties it, so one object can be reused for the next value.
 */
package com.lm.tools.datacorrection.model;

import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.recordmanager.IndexOperator;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class IDXCountRecord {
	
	/**
	 * 0 marks a value not yet in the database; any other id, including this default -1, is treated
	 * as existing by writeSQL_COUNT.
	 */
	protected int valueid = -1;
	protected String value = "";
	protected String display = "";
	protected int count = 0;
	/**
	 * The size of this list replaces count each time writeSQL_COUNT runs.
	 */
	protected ArrayList<IDXIndexRecord> indexRecords = new ArrayList<IDXIndexRecord>();
	
	
	public IDXCountRecord() {
	}
	
	/**
	 * @param recordType Khóa (a, b)
	 * @param id Khóa
	 * @param tag Tag của vị trí liên kết
	 * */
	public void addIDX(char recordType, int id, String tag){
		indexRecords.add(new IDXIndexRecord(recordType, id, tag));
	}
	
	/**
	 * Ghi vào file lệnh SQL ở COUNT TABLE.
	 * */
	public void writeSQL_COUNT(char searchType, File file){
		String sql = "";
		// Any count given to a constructor or setter is overwritten here.
		count = indexRecords.size();
		try{
			// For example, valueid 5 with type 't' builds an INSERT but returns before writing it.
			// With type 'w' and links it returns, and with type 'w' and no links it writes the
			// DELETE. valueid 0 writes an INSERT without VALUEID; for 'w' that INSERT fills only
			// VALUE.
			if(valueid != 0){
				if(searchType == 'w'){
					if(this.indexRecords.size() != 0)
						return;
					sql = "DELETE FROM LMINST.COUNTWORD WHERE VALUEID = " + valueid + ";";
				} else {
					sql = "INSERT INTO LMINST." +
							AccesspointOperator.getCountTable('b', searchType) +
							"(VALUEID, VALUE, DISPLAY, COUNT) VALUES(" +
							valueid + ", '" + 
							value.replaceAll("'", "''") + "', '" + 
							display.replaceAll("'", "''") + "', " + 
							count + ");";
				}
				// existing values are not written to the file, except a 'w' delete
				if(searchType != 'w')
					return;
			} else{
				if(searchType == 'w'){
					sql = "INSERT INTO LMINST.COUNTWORD(VALUE) VALUES('" + value.replaceAll("'", "''") + "');";
				} else {
					sql = "INSERT INTO LMINST." +
							AccesspointOperator.getCountTable('b', searchType) +
							"(VALUE, DISPLAY, COUNT) VALUES('" + 
							value.replaceAll("'", "''") + "', '" + 
							display.replaceAll("'", "''") + "', " + 
							count + ");";
				}
			}
		} catch(IllegalArgumentException e){
			Logger.getLogger(getClass()).error("Exception while try to replace something." + value, e);
		}
		
		// sql stays empty when the exception above fires before the assignment, and then nothing
		// is written.
		if(sql.length() > 0){
			FileOperator.writeToFile(sql + "\n", file, true);
		}
	}
	
	/**
	 * Writes one INSERT per linked record, so an empty list writes nothing. The 'i', 't' and 'w'
	 * tables take BIBID and no REC_TYPE, and ids and tags are written as quoted strings.
	 */
	public void writeSQL_IDX(char searchType, File file){
		String sql = "";
		for(int i = 0; i < indexRecords.size(); i++){
			IDXIndexRecord idx = indexRecords.get(i);
			switch(searchType){
				case 'a':
					sql = "INSERT INTO LMINST.IDXAUTHOR(VALUEID, ID, TAG, REC_TYPE) VALUES(" +
							valueid + ", '" +
							idx.getId() + "', '" +
							idx.getTag() + "', '" +
							idx.getRecordType() +"');";
					break;
				case 'd':
					sql = "INSERT INTO LMINST.IDXDDCALL(VALUEID, ID, TAG, REC_TYPE) VALUES(" +
							valueid + ", '" +
							idx.getId() + "', '" +
							idx.getTag() + "', '" +
							idx.getRecordType() +"');";
					break;
				case 'i':
					sql = "INSERT INTO LMINST.IDXISN(VALUEID, BIBID, TAG) VALUES(" +
							valueid + ", '" +
							idx.getId() + "', '" +
							idx.getTag() +"');";
					break;
				case 'l':
					sql = "INSERT INTO LMINST.IDXLCCALL(VALUEID, ID, TAG, REC_TYPE) VALUES(" +
							valueid + ", '" +
							idx.getId() + "', '" +
							idx.getTag() + "', '" +
							idx.getRecordType() +"');";
					break;
				case 'n':
					sql = "INSERT INTO LMINST.IDXNLMCALL(VALUEID, ID, TAG, REC_TYPE) VALUES(" +
							valueid + ", '" +
							idx.getId() + "', '" +
							idx.getTag() + "', '" +
							idx.getRecordType() +"');";
					break;
				case 'o':
					sql = "INSERT INTO LMINST.IDXOTCALL(VALUEID, ID, TAG, REC_TYPE) VALUES(" +
							valueid + ", '" +
							idx.getId() + "', '" +
							idx.getTag() + "', '" +
							idx.getRecordType() +"');";
					break;
				case 's':
					sql = "INSERT INTO LMINST.IDXSUBJECT(VALUEID, ID, TAG, REC_TYPE) VALUES(" +
							valueid + ", '" +
							idx.getId() + "', '" +
							idx.getTag() + "', '" +
							idx.getRecordType() +"');";
					break;
				case 't':
					sql = "INSERT INTO LMINST.IDXTITLE(VALUEID, BIBID, TAG) VALUES(" +
							valueid + ", '" +
							idx.getId() + "', '" +
							idx.getTag() +"');";
					break;
				case 'w':
					sql = "INSERT INTO LMINST.IDXWORD(VALUEID, BIBID, TAG) VALUES(" +
							valueid + ", '" +
							idx.getId() + "', '" +
							idx.getTag() +"');";
					break;
			}
			// For a search type with no case, sql is never set and stays empty, so no line is
			// written.
			if(sql.length() > 0){
				FileOperator.writeToFile(sql + "\n", file, true);
			}
		}
		
	}
	
	/**
	 * this() does nothing beyond the field initializers.
	 */
	public IDXCountRecord(int valueid, String value, String display, int count) {
		this();
		this.valueid = valueid;
		this.display = display;
		this.value = value;
		this.count = count;
	}
	
	/**
	 * display is first passed as the value and then replaced. Display becomes the text cut to
	 * correctLength(searchType), and value becomes that cut text normalized for the same search
	 * type.
	 */
	private IDXCountRecord(char searchType, int valueid, String display, int count) {
		this(valueid, display, display, count);
		this.value = IndexOperator.normalize(UTF8tool.getString(display, IndexOperator.correctLength(searchType)), searchType);
		this.display = UTF8tool.getString(display, IndexOperator.correctLength(searchType));
	}

	public int getValueid() {
		return valueid;
	}

	public void setValueid(int valueid) {
		this.valueid = valueid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String valueStr) {
		this.value = valueStr;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public void clear(){
		indexRecords.clear();
	}
	
	/**
	 * Each linked record prints only its id, so two links give a list such as "[12, 40]".
	 */
	public String getIdList(){
		return indexRecords.toString();
	}
}
