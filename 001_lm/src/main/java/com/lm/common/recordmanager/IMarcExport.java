package com.lm.common.recordmanager;

import org.marc4j.marc.Record;

/**
 * Lifecycle is openFile, then any number of writeRecord calls, then closeFile. isClose() tells
 * whether a write can succeed now. In AFWriterISO2709, a write on a closed writer returns false
 * rather than throwing.
 */
public interface IMarcExport {
	/**
	 * Creating a file and open it.
	 * This methode will create a file with the given name and open it to start writing the records.
	 * If the file with the same name already exits the newly added record will append in the file.
	 *
	 * @return
	 * 		True if the file is creating successfully.
	 * 		False otherwise.
	 */
	public boolean openFile();

	/**
	 * Closing the file so no more records are written to it.
	 *
	 * @return
	 * 		True if close successful.
	 * 		False otherwise.
	 */
	public boolean closeFile();

	/**
	 * Checking for the status of this writer. If this writer does not have reference to
	 * the writing file. It can not write a record.
	 *
	 * @return
	 * 		True if this writer does not have or pointing to a writing file.
	 * 		False otherwise.
	 */
	public boolean isClose();

	/**
	 * This method will add a MARC4J record into this ISO2709 file
	 * the record will append at the end of the file.
	 *
	 * @param marcRecord
	 * 		Marc record is to write into the file
	 * @return
	 * 		True if writting marc record in to stream is success.
	 * 		False otherwise.
	 */
	public boolean writeRecord(Record marcRecord);

}
