/*
 * Supplies import records one at a time, either from a given list of MARC records or from files
 * named in the options. File input is a MARC file when the main record type is MARC and a non-MARC
 * file otherwise. In file mode, callers run readRecord first and then loop hasNext/getNext. The
 * attachment methods draw from the same non-MARC reader, so main and attached records share one
 * read position. Each record is wrapped in an LMImportRecord with main or attached mappings taken
 * from the options.
 */
package com.lm.catalogue.import_export.common;

import com.lm.catalogue.import_export.LMImportRecord;
import com.lm.catalogue.import_export.importFile.NonMarcFileReader;
import com.lm.catalogue.import_export.importFile.NonMarcImportRecord;
import com.lm.catalogue.import_export.pfile.PFileReader;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.recordmanager.RecordOperator;

import java.util.ArrayList;

import org.marc4j.MarcReader;
import org.marc4j.marc.Record;

public class ImportSource {
	private ImportExportObject options;
	private MarcReader reader = null;
	private NonMarcFileReader pFileReader = null;
	private ArrayList<Record> inputList;
	/**
	 * In list mode this is the index of the next record, starting at 0; readRecord sets it to -1
	 * in file mode.
	 */
	private int count;
	private boolean zImport;
	private boolean flagMainMarc=false;

	private ImportSource(ArrayList<Record> ZSearched,
			ImportExportObject options, boolean zImport) {
		// Only list mode copies the given records; file mode passes null, which is never read.
		if (zImport)
			inputList = new ArrayList<Record>(ZSearched);
		else
			inputList = new ArrayList<Record>();
		this.options = options;
		this.zImport = zImport;
		// Fixed here; decides whether file mode reads through the MARC reader or the non-MARC
		// reader.
		this.flagMainMarc = RecordOperator.isMarcRecord(options.getMainRecordType());
	}

	public ImportSource(ImportExportObject options) {
		this(null, options, false);
	}

	public ImportSource(ArrayList<Record> ZSearched, ImportExportObject options) {
		this(ZSearched, options, true);
	}

	public boolean readRecord() {
		if (!zImport) {
			// Each call drops the current MARC reader and builds new readers.
			count = -1;
			reader = null;
			if(flagMainMarc)
				reader = FileOperator.readMARCFromFile(options.getMarcFilePath(), options
					.getCharEncoding());
 
			// Opened even when the main type is MARC, so attachments can still be read.
			if (this.options.getNonmarcFilePath() != null) {
				pFileReader = new PFileReader(options.getNonmarcFilePath(),
						options.getMainRecordType(), options.getAttachedRecordType());
			}

		}

		return true;
	}

	public boolean hasNext() {
		if (zImport) {
			// For a list of 3, count values 0 to 2 give true and 3 gives false.
			if (count < inputList.size())
				return true;
		} else {

			if (flagMainMarc&&reader != null) {
				return reader.hasNext();
			}
			if ((!flagMainMarc)&&pFileReader != null ) {
				return pFileReader.hasNext();
			}

		}

		return false;
	}

	public LMImportRecord getNext() {
		if (zImport) {
			// A main record has no parent, so its main id is -1.
			return new LMImportRecord(inputList.get(count++), null, -1,options
					.getMainRecordType(),options.getMainFixedFieldMapping(),options.getMainVarFieldMapping(),
					options.getValueMapping());
		} else {
			if (flagMainMarc) {
				if (reader != null) {
					count++;
					return (new LMImportRecord(reader.next(), null,  -1,options
							.getMainRecordType(),options.getMainFixedFieldMapping(),options.getMainVarFieldMapping(),options
							.getValueMapping()));
				}
			} else {
				if (pFileReader != null) {
					count++;
					return new LMImportRecord(null, pFileReader.next(), -1,options
							.getMainRecordType(),options.getMainFixedFieldMapping(),options.getMainVarFieldMapping(),options
							.getValueMapping());
				}
			}
		}

		// Reached when the reader for the chosen type is absent.
		return null;
	}

	public boolean hasNextAttachment() {
		if (pFileReader != null) {
			return pFileReader.hasNext();
		}

		return false;
	}

	public LMImportRecord getNextAttachment(int mainId) {
		if (pFileReader != null) {
			NonMarcImportRecord pFile = pFileReader.next();
			if(pFile!=null)
				
				if(pFile.getRecType()=='b')
					return new LMImportRecord(null, pFile, -1,options
							.getMainRecordType(),options.getMainFixedFieldMapping(),options.getMainVarFieldMapping(),options
							.getValueMapping());
				else
					return new LMImportRecord(null, pFile, mainId,options
							.getAttachedRecordType(),options.getAttachedFixedFieldMapping(),options.getAttachedVarFieldMapping(),options
							.getValueMapping());
			else
				return null;
		}

		return null;
	}
}
