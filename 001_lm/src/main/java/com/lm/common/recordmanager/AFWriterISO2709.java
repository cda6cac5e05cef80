package com.lm.common.recordmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.marc4j.MarcStreamWriter;
import org.marc4j.MarcWriter;
import org.marc4j.marc.Record;

/**
 * A class to write MARC rec in to the ISO2709 file format.
 * This class require a directory path and a base file name.
 * The full path of the file is a combination of the directory path + base file name + .mrc
 * For example if the base file name is JSMARC and directory path is C:/data
 * The full path of the file is C:/data/JSMARC.mrc
 *
 */
public abstract class AFWriterISO2709 implements IMarcExport{
	//The file out put stream
	private FileOutputStream fout = null;
	private String filename ;
	private MarcWriter writer = null;
	private String filepath ;
	private boolean closed = true;

	/**
	 * Constructor a writer with the given name (which contains directory path)
	 * This method is used when user provides the entire file name.
	 * This method will parse the given name into directory path and file name
	 *
	 * @param filename
	 * 		Entire file name targetted
	 */
	protected AFWriterISO2709(String filename){
		// Splits on the last name separator of the system. "C:\data\JSMARC" gives path "C:\data"
		// and name "JSMARC". With no separator, i is -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int i = 	filename.lastIndexOf(File.separatorChar);
		filepath = filename.substring(0, i);
		this.filename = filename.substring(i+1);
		// The result of openFile is not kept. A failed open leaves the writer closed, so later
		// writes return false.
		this.openFile();
	}

	/**
	 * Constructor a writer with the given file name and directory path
	 * This method is used when user provides the file name and directory path separately.
	 *
	 * @param filepath
	 * 		Path of the directory use to hold the file
	 * @param filename
	 * 		File name to store the MARC records.
	 */
	protected AFWriterISO2709(String filepath ,String filename){
		this.filename = filename;
		this.filepath = filepath;
		this.openFile();
	}
	/**
	 * This method will open the file to write the records.
	 * If the file does not exist, it will be created.
	 * If the file exists it will be open and append an new records to the end of the file.
	 * (non-Javadoc)
	 * @see com.lm.common.recordmanager.IMarcExport#openFile()
	 */
	public boolean openFile(){
		boolean ret = false;
		// If already open, returns true and keeps the current stream and writer.
		if(this.isClose()){
			File fc = new File(filepath);
			// If the directory neither exists nor can be created, ret stays false.
			if(fc.exists() || fc.mkdirs()){
				// ".mrc" is always appended, so a base name already ending in ".mrc" gets it
				// twice.
				File f = new File(filepath+"/"+filename+".mrc");
				try{
					if(f.exists()){
						// An existing file is opened in append mode, so new records follow the
						// earlier ones.
						fout = new FileOutputStream(f,true);
						writer = new MarcStreamWriter(fout,"UTF8");
					}else{
						// createNewFile returns false if the file appeared since the exists()
						// check; the method then reports failure.
						if(f.createNewFile()){
							fout = new FileOutputStream(f);
							writer = new MarcStreamWriter(fout,"UTF8");
						}else
							return false;
					}
					closed = false;
					ret = true;
				}catch(Exception e){
					Logger.getLogger(this.getClass()).debug("Can't open file pleast chcek this class",e);
					// Releases whatever was opened before the failure and leaves the writer marked
					// closed.
					if(writer != null)
						writer.close();
					try{
						if(fout != null)
							fout.close();
					}catch(Exception e2){
						Logger.getLogger(this.getClass()).debug("Can't close file pleast chcek this class",e2);
					}
					closed = true;
					ret = false;
				}
			}
		}else
			ret = true;
		return ret;
	}//end of open file method

	/**
	 * This method will close the writer and the underlying file stream.
	 * (non-Javadoc)
	 * @see com.lm.common.recordmanager.IMarcExport#closeFile()
	 */
	public boolean closeFile(){
		boolean ret = false ;
		// Call only after a successful openFile, since that is where writer and fout are set. If
		// closing the stream throws, closed stays false.
		writer.close();
		try{
			fout.close();
			closed = true;
			ret = true;
		}catch(IOException e){
			Logger.getLogger(this.getClass()).debug("Can't close file pleast chcek this class",e);
			ret = false;
		}

		return ret ;
	}

	/**
	 * Checking for the status of this writer. If this writter does not have reference to
	 * the writting file. It can not write a record.
	 *
	 * @return
	 * 		True if this writter does not have or pointing to a writting file.
	 * 		False otherwise.
	 */
	public boolean isClose(){
		return closed;
	}

	/**
	 * This method will add a MARC4J record into this ISO2709 file
	 * (non-Javadoc)
	 * @see com.lm.common.recordmanager.IMarcExport#writeRecord(org.marc4j.marc.Record)
	 */
	public boolean writeRecord(Record marcRecord){
		boolean ret = false ;
		// When closed, nothing is written and false is returned.
		if(!closed){
			writer.write(marcRecord);
			ret = true;
		}
		return ret;
	}


	/**
	 * This method will add an array of Marc4J record into this ISO2709 file.
	 *
	 * @param marcRecord
	 * 		Marc records are to write into the file
	 * @return
	 * 		True if writting marc record in to stream is success.
	 * 		False otherwise.
	 */
	public boolean writeRecord(ArrayList<Record> marcRecord){
		// Writes the records in list order. If one write throws, the records written before it
		// stay in the stream.
		boolean ret = false ;
		if(!closed){
			for(int i = 0 ; i<marcRecord.size();i++)
				writer.write(marcRecord.get(i));
			ret= true;
		}
		return ret;
	}
}
