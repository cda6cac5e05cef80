/*
 * Writes every holding in HOLDBASE to one MARC file, each with an added 999 field whose $a holds
 * the record's BIBID fixed-field value. All HOLDID values are gathered first, then each is loaded
 * into a single reused holding record and its MARC form is written with marc4j. Any exception in
 * either phase is logged at debug level and gives false.
 */
package com.lm.catalogue.import_export.holdings;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;

import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.marc4j.MarcStreamWriter;
import org.marc4j.marc.Record;

/**
 * Export serials in holding file
 */
public class ExportSerial {

	public ExportSerial() {
	}

	/**
	 * Export MARC records that contain a 999 field which links to the Bibliographic database by its value
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public boolean exportSerial(String file) throws Exception{
		LMRecord record = LMRecordFactory.createLMRecord('h');
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		RecordOperator.initial();
		
		DbParam dbms = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = dbms.retrieveResultSet("SELECT HOLDID FROM " + Config.getSchema() + ".HOLDBASE");
			while (rs.next()) {
				ids.add(rs.getInt("HOLDID"));
			}
		} catch (Exception ex) {
			Logger.getLogger(getClass()).debug("Exception and can't export serial", ex);
			return false;
		} finally {
			dbms.releaseStatement(rs);
		}

		FileOutputStream fout = null;
		try {
			// A failure while writing returns false, and the file may keep the records written up
			// to that point.
			fout = new FileOutputStream(file);
			MarcStreamWriter writer = new MarcStreamWriter(fout, "UTF8");
			for (int i = 0; i < ids.size(); i++) {
				record.setRecordId(ids.get(i));
				RecordOperator.loadRecord(record);
				record.getMarcField().addMarcDataTag("999", new char[] { 'a' },
						new String[] { record.getFixedField().getValue(
								"BIBID") }, ' ', ' ');
				Record marcRec = record.getMarcField().getRecord();
				writer.write(marcRec);
			}
			writer.close();
			fout.close();
		} catch (Exception ex) {
			Logger.getLogger(getClass()).debug("Exceoption in writting file export serial", ex);
			return false;
		} finally {
			// Closes the stream again on every path, including after the close inside the try;
			// closing a FileOutputStream a second time has no effect.
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
					Logger.getLogger(getClass()).debug("Exception closing export serial file", e);
				}
			}
		}
		return true;
	}
}
