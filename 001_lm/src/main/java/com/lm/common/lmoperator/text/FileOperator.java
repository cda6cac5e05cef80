package com.lm.common.lmoperator.text;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.model.StringTableInfo;
import com.lm.common.misc.model.StringTableItem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.marc4j.MarcStreamReader;
import org.marc4j.MarcStreamWriter;
import org.marc4j.marc.Record;

/**
 * Static helpers for CSV, Excel, plain-text and MARC input and output; every text path here uses
 * UTF-8.
 */
public class FileOperator {

	public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	private static final String END_OF_LINE = "\n";
	private static final String SEPARATER_COMMA = ",";

	public static final String XLS_FORMAT_TEXT = "text";
	public static final String XLS_FORMAT_NUMBER = "#,##0";
	public static final String XLS_FORMAT_DECIMAL = "#,##0.0";
	private static final String EXCEL_OLD_EXTENSION = ".+\\.xls";
	private static final String EXCEL_NEW_EXTENSION = ".+\\.xlsx";
	/**
	 * Returns the platform separator character twice, e.g. "//" on Unix.
	 */
	public static String getSeparator() {
		return "" + File.separatorChar + File.separatorChar;
	}

	/**
	 * Correct the file path e.g.: MARC/MARC.TXT --->./MARC/MARC.TXT
	 * 
	 * @param 
	 *            fileName
	 *                the file path 
	 * 
	 * @return the new file path
	 */
	public static String correctPath(String fileName) {

		// Only '/' counts as a separator. "MARC/MARC.TXT" splits into "MARC/" and "MARC.TXT", and
		// a bare "A.TXT" gives an empty directory part because lastIndexOf returns -1.
		String pathFromProduct = fileName.substring(0,fileName.lastIndexOf('/')+1);
		// Doubled slashes are collapsed only in the directory part, so "a//b/c" becomes "a/b/c".
		pathFromProduct = pathFromProduct.replaceAll("//", "/");
		
		String name = fileName.substring(fileName.lastIndexOf('/') + 1);

		// Relative paths gain a leading "./": "" becomes "./" and "MARC/" becomes "./MARC/". Paths
		// starting with '.' or '/' are kept as they are.
		if (pathFromProduct.length() == 0) {
			pathFromProduct = "./" +pathFromProduct;
		} else {
			if ((pathFromProduct.charAt(0) != '.')
					&& (pathFromProduct.charAt(0) != '/')) {
				pathFromProduct = "./" + pathFromProduct;
			}
		}
		
		// check if path is not found --> create new path
		File file = new File(pathFromProduct);
		// The directory is created on disk if it is missing. The result of mkdirs is ignored, so a
		// failure only shows up when the file is opened.
		file.mkdirs();
		

		// e.g. "MARC/MARC.TXT" returns "./MARC/MARC.TXT", and "A.TXT" returns "./A.TXT".
		return pathFromProduct + name;
	}

	/**
	 * Write content to a file. It will create or overwrite the file.
	 * 
	 * @param 
	 *            dataLine the content
	 * @param 
	 *            file the file need to write data into
	 * @param 
	 *            isAppendMode if is true then the data will append to file else it will create a new file.
	 * @return true if write successfully, false if write failed
	 */
	public static boolean writeToFile(String dataLine, File file,
			boolean isAppendMode) {
		return writeToFile(dataLine, file, isAppendMode, UTF8_CHARSET);
	}

	/**
	 * Write table data to a file. It will create or overwrite the file
	 * 
	 * @param 
	 *            tableData the table data
	 * @param 
	 *            file file the file need to write data into
	 * @param 
	 *            columnHeader is the column header
	 * @param 
	 *            isAppendMode if is true then the data will append to file else it will create a new file.
	 * @return true if write successfully, false if write failed
	 */
	public static boolean writeToFile(List<ITableFiller> tableData,
			String[] columnHeader, File file, boolean isAppendMode) {
		// Every header and data value is written as "value" and joined by commas, one line per
		// row. A header {id, name} gives "id","name" followed by \n.
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(new FileOutputStream(
					file, isAppendMode));

			StringBuffer strBuffer = new StringBuffer();

			// A null or empty header array writes no header line.
			if ((columnHeader != null) && (columnHeader.length > 0)) {
				for (int i = 0; i < columnHeader.length; i++) {
					strBuffer.append("\"" + columnHeader[i] + "\""
							+ SEPARATER_COMMA);
				}

				// Drops the trailing comma before ending the line.
				if (strBuffer.length() > 0) {
					strBuffer.delete(strBuffer.length() - 1,
							strBuffer.length());
					strBuffer.append(END_OF_LINE);
				}

				dos.write(strBuffer.toString().getBytes(UTF8_CHARSET));
			}

			for (int i = 0; i < tableData.size(); i++) {
				ITableFiller line = tableData.get(i);

				// The buffer is shared with the header, so it is cleared before each row.
				strBuffer.delete(0, strBuffer.length());

				// A null value is written as the text null, because of string concatenation.
				for (int j = 0; j < line.getMaxColumn(); j++) {
					strBuffer.append("\"" + line.getValue(j) + "\""
							+ SEPARATER_COMMA);
				}

				// A row with zero columns leaves the buffer empty and writes no line at all, not
				// even a blank one.
				if (strBuffer.length() > 0) {
					strBuffer.delete(strBuffer.length() - 1,
							strBuffer.length());
					strBuffer.append(END_OF_LINE);
				}

				dos.write(strBuffer.toString().getBytes(UTF8_CHARSET));
			}
			dos.close();
		} catch (FileNotFoundException ex) {
			Logger.getLogger(FileOperator.class).error(
					"Cannot write to file : " + file.getAbsolutePath(), ex);
			return false;
		} catch (NullPointerException ex) {
			Logger.getLogger(FileOperator.class).error(
					"Cannot write to file : " + file.getAbsolutePath(), ex);
			return false;
		} catch (IOException ex) {
			Logger.getLogger(FileOperator.class).error(
					"Cannot write to file : " + file.getAbsolutePath(), ex);
			return false;
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ex) {
				}
			}
		}
		return true;
	}

	/**
	 * Write table data to an Excel file (.xls or .xlsx); other file names are written as CSV.
	 * @param 
	 *            tableData the table data
	 * @param 
	 *            file file the file need to write data into
	 * @param 
	 *            columnHeader is the column header
	 * @param 
	 *            dataColumnFormats the data format of each column
	 * @param 
	 *            isAppendMode if is true then CSV data will append to file; an Excel file is always created anew.
	 * @return true if write successfully, false if write failed
	 */
	public static boolean writeToExcel(List<ITableFiller> tableData,
			String[] columnHeader, String[] dataColumnFormats, File file,
			boolean isAppendMode) {
		Workbook wb = null;
		FileOutputStream out = null;
		try {
			// The regex must match the whole file name and is case sensitive, so "a.XLSX" falls
			// through to CSV, and so does a name that is only ".xlsx".
			if(file.getName().matches(EXCEL_NEW_EXTENSION)) {
				wb = new XSSFWorkbook();
			} else if(file.getName().matches(EXCEL_OLD_EXTENSION)) {				
				wb = new HSSFWorkbook();
			} else {
				// The CSV path ignores dataColumnFormats.
				return writeToFile(tableData, columnHeader, file, isAppendMode);
			}
			CreationHelper createHelper = wb.getCreationHelper();
			Sheet sheet = wb.createSheet();

			Row row = null;
			Cell cell = null;

			// style for title
			CellStyle styleHeader = wb.createCellStyle();
			CellStyle styleNormal = wb.createCellStyle();
			DataFormat dataFormat = wb.createDataFormat();

			Font fontHeader = wb.createFont();
			Font fontNormal = wb.createFont();

			fontHeader.setFontHeightInPoints((short) 12);
			fontHeader.setColor(IndexedColors.BLACK.getIndex());
			fontHeader.setBoldweight(Font.BOLDWEIGHT_BOLD);

			fontNormal.setFontHeightInPoints((short) 10);
			fontNormal.setColor(IndexedColors.BLACK.getIndex());
			fontNormal.setBoldweight(Font.BOLDWEIGHT_NORMAL);

			styleHeader.setFont(fontHeader);
			styleHeader.setDataFormat(dataFormat.getFormat(XLS_FORMAT_TEXT));
			styleHeader.setBorderTop(CellStyle.BORDER_THIN);
			styleHeader.setBorderBottom(CellStyle.BORDER_THIN);
			styleHeader.setBorderLeft(CellStyle.BORDER_THIN);
			styleHeader.setBorderRight(CellStyle.BORDER_THIN);

			styleNormal.setFont(fontNormal);
			styleNormal.setDataFormat(dataFormat.getFormat(XLS_FORMAT_TEXT));
			
			
			// style for data
			CellStyle[] dataStyles = null;
			// The number of styles comes from the first of these that is present: the formats, the
			// header, or the first row's column count.
			if ((dataColumnFormats != null) && (dataColumnFormats.length > 0)) {
				dataStyles = new CellStyle[dataColumnFormats.length];
			} else if ((columnHeader != null) && (columnHeader.length > 0)) {
				dataStyles = new CellStyle[columnHeader.length];
			} else if (tableData.size() > 0) {
				dataStyles = new CellStyle[tableData.get(0).getMaxColumn()];
			}
			
			// With no formats, no header and no rows, nothing is written and the file is left
			// untouched.
			if (dataStyles == null) return false;
			
			for (int i = 0; i < dataStyles.length; i++) {
				dataStyles[i] = wb.createCellStyle();
				dataStyles[i].setFont(fontNormal);
				
				if ((dataColumnFormats != null) && (dataColumnFormats.length > 0)) {
					
					// The format for column i comes from dataColumnFormats[i], and getFormat
					// registers the string in the workbook's format table.
					dataStyles[i].setDataFormat(dataFormat.getFormat(dataColumnFormats[i])
							 		);
				} else { // if do not have dataColumnFormats => take default style 
					// Without formats, every column shares the text-format styleNormal and the
					// style created above is discarded.
					dataStyles[i] = styleNormal;
				}
				
				
			}

			// write header
			int headerRowOffset = 0;
			// When a header is written, data starts at row 1; otherwise it starts at row 0.
			if ((columnHeader != null) && (columnHeader.length > 0)) {
				row = sheet.createRow(headerRowOffset++);

				for (int column = 0; column < columnHeader.length; column++) {
					cell = row.createCell(column);
					cell.setCellStyle(styleHeader);
					cell.setCellValue(createHelper
							.createRichTextString(columnHeader[column]));
				}
			}

			// write data
			for (int dataRow = 0; dataRow < tableData.size(); dataRow++) {
				row = sheet.createRow(dataRow + headerRowOffset);

				ITableFiller item = tableData.get(dataRow);
				for (int column = 0; column < item.getMaxColumn(); column++) {
					cell = row.createCell(column);
					cell.setCellStyle(column < dataStyles.length ? dataStyles[column] : styleNormal);
					// Values are always stored as rich text, even in columns styled with a number
					// format.
					cell.setCellValue(createHelper.createRichTextString(item
							.getValue(column)));
				}
			}

			// set auto size column
			for (int column = 0; (columnHeader != null)
					&& (column < columnHeader.length); column++) {
				// Only header columns are auto-sized; without a header, no column is.
				sheet.autoSizeColumn(column);
			}

			out = new FileOutputStream(file.getAbsolutePath(),
					false);
			wb.write(out);
			out.close();
		} catch (FileNotFoundException ex) {
			Logger.getLogger(FileOperator.class).error(
					"Cannot write to file : " + file.getAbsolutePath(), ex);
			return false;
		} catch (NullPointerException ex) {
			Logger.getLogger(FileOperator.class).error(
					"Cannot write to file : " + file.getAbsolutePath(), ex);
			return false;
		} catch (IOException ex) {
			Logger.getLogger(FileOperator.class).error(
					"Cannot write to file : " + file.getAbsolutePath(), ex);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
			if (wb != null) {
				try {
					wb.close();
				} catch (IOException ex) {
				}
			}
		}
		return true;
	}

	/**
	 * Read the table data of all sheets of an Excel file.
	 * The first sheet is the first element in the return array
	 * @param 
	 *            file the file need to be read
	 * @return StringTableInfo[] the table content read from the file
	 */
	public static StringTableInfo[] readFromExcel(File file) {

		// Returns one entry per sheet in workbook order and never null. On a read failure it logs
		// the error and returns the sheets finished so far, possibly none.
		ArrayList<StringTableInfo> table = new ArrayList<StringTableInfo>();
		Workbook workbook = null;
		try {
			// WorkbookFactory tells .xls from .xlsx by the file content, not by its name.
			workbook = WorkbookFactory.create(file); 
			Logger.getLogger(FileOperator.class).debug("Workbook has " + workbook.getNumberOfSheets() + " Sheets : ");
			
			// process all sheet
			for (int sheetNum = 0; sheetNum < workbook.getNumberOfSheets(); sheetNum++) {
				StringTableInfo tableData = new StringTableInfo();
				Sheet sheet = workbook.getSheetAt(sheetNum);
				
				// process all rows
				Iterator<Row> rowIterator = sheet.rowIterator();
				// rowIterator only yields rows that physically exist, so blank rows are skipped
				// and the rows after them move up.
				while (rowIterator.hasNext()) {
					Row row = rowIterator.next();
					Logger.getLogger(FileOperator.class).debug("Row has " + row.getLastCellNum() + " cells");
					// getLastCellNum is one past the last cell index, so a row ending in column C
					// gives 3. It is -1 for a row with no cells, and then the column loop does not
					// run.
					StringTableItem item = new StringTableItem(row.getLastCellNum());
					
					// process all column (or cell in row)
					for (int colNum = 0; colNum < row.getLastCellNum(); colNum++) {
						Cell cell = row.getCell(colNum);
						// Gaps inside a row become "".
						if (cell != null) {
							if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
								// Numeric cells are cast to int, dropping the fraction: 3.7 reads
								// as "3", and a date cell gives its serial day number. Values
								// outside the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
								item.setValue(colNum, String.valueOf((int) cell.getNumericCellValue()));
							} else {
								item.setValue(colNum, cell.toString());
							}
						} else {
							item.setValue(colNum, "");
						}
					} //end for column / cell
					tableData.tableAddItem(item);
					Logger.getLogger(FileOperator.class).debug("Read row = " + item.toString());
				} //end for row
				table.add(tableData);
			} //end for sheet
			workbook.close();
		} catch (EncryptedDocumentException e) {
			Logger.getLogger(FileOperator.class).error("read from excel " + file.getAbsolutePath(), e);
		} catch (InvalidFormatException e) {
			Logger.getLogger(FileOperator.class).error("read from excel " + file.getAbsolutePath(), e);
		} catch (IOException e) {
			Logger.getLogger(FileOperator.class).error("read from excel " + file.getAbsolutePath(), e);
		} finally {
			if (workbook != null) {
				try {
					workbook.close();
				} catch (IOException e) {
				}
			}
		}
		return table.toArray(new StringTableInfo[table.size()]);
	}

	private static boolean writeToFile(String dataLine, File file,
			boolean isAppendMode, Charset charset) {
		boolean success = true;
		DataOutputStream dos = null;
		try {
			if (isAppendMode) {
				dos = new DataOutputStream(new FileOutputStream(file, true));
			} else {
				dos = new DataOutputStream(new FileOutputStream(file));
			}
			dos.write(dataLine.getBytes(charset));
			dos.close();
		} catch (FileNotFoundException ex) {
			Logger.getLogger(FileOperator.class).error(
					"Cannot write to file : " + file.getAbsolutePath(), ex);
			return false;
		} catch (NullPointerException ex) {
			Logger.getLogger(FileOperator.class).error(
					"Cannot write to file : " + file.getAbsolutePath(), ex);
			return false;
		} catch (IOException ex) {
			Logger.getLogger(FileOperator.class).error(
					"Cannot write to file : " + file.getAbsolutePath(), ex);
			return false;
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ex) {
				}
			}
		}
		return success;
	}

	public static StringCollection read(String filename) {

		StringCollection collection = new StringCollection();

		String fileContent = readFromFile(new File(filename));

		// null means the file could not be read. An empty file gives an empty collection without
		// calling loadFromFile.
		if (fileContent == null)
			return null;
		if (fileContent.length() > 0) {
			collection.loadFromFile(fileContent);
		}

		return collection;
	}

	/**
	 * FileNotFoundException is an IOException, so a missing file also returns null, logged only at
	 * debug level.
	 */
	public static String readFromFile(File file) {
		try {
			return readFromFile(new java.io.FileInputStream(file), UTF8_CHARSET);
		} catch (IOException io) {
			Logger.getLogger(FileOperator.class).debug(
					"I/O error occurred:\nFilename = '" + file.getName() + "'");
		}
		return null;
	}

	/**
	 * Any Throwable during reading returns null rather than partial text.
	 */
	private static String readFromFile(FileInputStream fileInputStream,
			Charset charset) {
		StringBuffer data = new StringBuffer(0);
		InputStreamReader ireader = new InputStreamReader(fileInputStream,
				charset);
		BufferedReader breader = new BufferedReader(ireader);

		try {
			char character = ' ';

			while (breader.ready()) {
				character = (char) breader.read();
				data.append(character);
			}
			fileInputStream.close();
			ireader.close();
			breader.close();
		} catch (EOFException eof) {
			Logger.getLogger(FileOperator.class).debug(
					">> End of file.", eof);
		} catch (Throwable anything) {
			Logger.getLogger(FileOperator.class).debug(
					"Abnormal exception caught !!!", anything);
			return null;
		} finally {
			if (breader != null)
				try {
					breader.close();
				} catch (IOException e) {
				}
		}
		return data.toString();

	}
	//read marc file, retun a MarcStreamReader object
	public static MarcStreamReader readMARCFromFile(String filePath,String charEncoding){
		FileInputStream inp = null;
		try {
			inp = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {			
			Logger.getLogger(FileOperator.class).error("Cannot read " + filePath);
			return null;
		}
		// The stream stays open for the returned reader, and the caller must close it. null is
		// returned only when the file cannot be opened.
		MarcStreamReader reader = new MarcStreamReader(inp,charEncoding);
		return reader;
	}
	public static MarcStreamReader readMarcFromRaw(String rawmarc, String encoding){
		try {
			// The same encoding is used to turn rawmarc into bytes and for the reader to decode
			// them. null is returned when Java does not support the encoding name.
			return new MarcStreamReader(new ByteArrayInputStream(rawmarc.getBytes(encoding)),encoding);
        } catch (UnsupportedEncodingException e) {
            Logger.getLogger(FileOperator.class).error("Invalid encoding " + encoding);
            return null;
        }
	}
	/**
	 * Convert from marc4j's Record type to the marc string ISO 2709
	 * @param 
	 *       encoding encoding type MarcImplementation.UNICODE_ENCODING for example
	 * @return the marc string ISO 2709
	 */
	public static String toISO2709(Record record, String encoding){
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		MarcStreamWriter writer = new MarcStreamWriter(os, encoding);
		writer.write(record);
		String newString = null;
		try {
			// The written bytes are decoded with the writer's encoding. null is returned if the
			// encoding name is unsupported.
			newString = new String(os.toByteArray(), encoding);
        } catch (UnsupportedEncodingException e) {
        	newString = null;
            Logger.getLogger(FileOperator.class).error("Invalid encoding " + encoding);
            
        }
		return newString;
        
	}
}
