/*
 * Exports changed MARC records from a DB2 database into ISO 2709 files, for a run started from the
 * command line. The constructor takes its connection settings and last-export time from config.cfg
 * when there are no arguments. With four or five arguments it takes them from the arguments and
 * first writes them back to that file. export queries base rows updated since that time and
 * rebuilds each record's leader, control fields and data fields from its tag rows. It sorts each
 * record into an update, delete or 's'-state list by its history action and hands the lists to
 * createMARC in batches. When all requested exports succeed, the start time of the latest export
 * replaces the stored time in config.cfg.
 */
package com.lm.common.recordmanager.iso2709;

import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.recordmanager.MarcTagDb;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.marc4j.MarcStreamWriter;
import org.marc4j.MarcWriter;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Leader;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class MarcExport {

	/**
	 * Connection settings and schema shared by export, readConfig and writeConfig; set either from
	 * config.cfg or from the command-line arguments.
	 */
	private String url;
	private String user;
	private String pass;
	private String tableSchema;
	/**
	 * Lower bound for BASE.UPDATED, kept in "yyyy-MM-dd HH:mm:ss" form because export passes it to
	 * Timestamp.valueOf.
	 */
	private String lastExport;
	/**
	 * Set by each export call just before its query, so it names that call's output files, and
	 * rows updated while the run goes on still meet the >= filter next time.
	 */
	private String startExportTimestamp;

	/**
	 * Values of exportMode: 1 exports bib records, 2 authority records, 3 both with authority
	 * first.
	 */
	private static int BIB_ONLY = 1;
	private static int AUTH_ONLY = 2;
	private static int BIB_AUTH = 3;
	private int exportMode = BIB_ONLY;

	/**
	 * debug mode <true = debug on, false = debug off >
	 */
	private boolean debug = true;

	/**
	 * Shared factory for every leader, record, field and subfield built here.
	 */
	private static MarcFactory fac = MarcFactory.newInstance();

	/**
	 * Tag of the extra data field that carries the bib base row's columns.
	 */
	private static final String DEFAULT_OPAC_EXTRATAG = "991";

	public static void main(String[] args) {
		new MarcExport(args);
	}

	/**
	 * With no arguments the settings come from readConfig, and help is printed when it returns
	 * false; with four or five arguments they come from args; any other count prints help.
	 */
	public MarcExport(String[] args) {
		System.out.println("Start Export...");
		switch (args.length) {
		case 0:
			System.out.println("Exporting...");
			if (readConfig()) {
				boolean exported = true;
				if (this.exportMode == AUTH_ONLY || this.exportMode == BIB_AUTH) {
					exported = export('a', "AUTH");
				}
				if (this.exportMode == BIB_ONLY || this.exportMode == BIB_AUTH) {
					exported = export('b', "BIB") && exported;
				}
				// Turns "yyyy-MM-dd HH:mm:ss" into the 14-digit form that readConfig parses back.
				// After a failed export, or none (an export mode other than 1-3), the last
				// timestamp stays, so the next run exports its records again.
				if (exported && startExportTimestamp != null && !writeConfig(startExportTimestamp.replaceAll("[- :]?", ""), false)) {
					debug("Unable to update config. Last timestamp is " + startExportTimestamp);
				}
			} else {
				printHelp();
			}
			break;
		case 4:
		case 5:
			System.out.println("Exporting...");
			url = args[0];
			user = args[1];
			pass = args[2];
			tableSchema = args[3];
			// Default start when no usable fifth argument is given; a fifth argument in neither
			// the 14-digit nor the dashed form is ignored and this default stays.
			lastExport = "1990-01-01 00:00:00";
			if (args.length == 5) {
				if (args[4].matches("\\d{14}")) {
					lastExport = args[4].substring(0, 4) + "-" + args[4].substring(4, 6) + "-" + args[4].substring(6, 8) + " " + args[4].substring(8, 10) + ":" + args[4].substring(10, 12)
							+ ":" + args[4].substring(12, 14);
				} else if (args[4].matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
					lastExport = args[4];
				}
			}
			// Replaces config.cfg with the argument settings before exporting, so a later run with
			// no arguments continues from here.
			writeConfig(lastExport.replaceAll("[- :]?", ""), true);
			// exportMode is not read on this path, so it keeps BIB_ONLY and only bib records are
			// exported.
			boolean exported = true;
			if (this.exportMode == AUTH_ONLY || this.exportMode == BIB_AUTH) {
				exported = export('a', "AUTH");
			}
			if (this.exportMode == BIB_ONLY || this.exportMode == BIB_AUTH) {
				exported = export('b', "BIB") && exported;
			}
			if (exported && !writeConfig(startExportTimestamp.replaceAll("[- :]?", ""), false)) {
				debug("Unable to update config. Last timestamp is " + startExportTimestamp);
			}
			break;
		default:
			printHelp();
			break;
		}
	}

	/**
	 * Returns true only when the query loop finishes and every createMARC call reports success;
	 * any exception is logged and gives false. rectype is the first letter of each output file
	 * name and selects the bib leader layout.
	 */
	public boolean export(char rectype, String tableRectype) {
		// Status code field id for the RECFIELDCODE join: 206 for bib, 105 for auth; any other
		// non-empty name keeps 206.
		int recfieldid = 206;
		int processed = 0;
		if (tableRectype.length() > 0) {
			if (tableRectype.equalsIgnoreCase("bib")) {
				recfieldid = 206;
			} else if (tableRectype.equalsIgnoreCase("auth")) {
				recfieldid = 105;
			}

			int currentId = 0;
			String actionCase = "";
			boolean written = true;
			PreparedStatement ps = null;
			try {
				Class.forName("com.ibm.db2.jcc.DB2Driver");

				Connection conn = DriverManager.getConnection(url, user, pass);
				// With auto-commit off, commits happen with each batch flush and once after the
				// loop.
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
				conn.setAutoCommit(false);

				Statement stmt = conn.createStatement();

				int checkpoint = 1;
				startExportTimestamp = this.getCurrentTimeStamp();

				// Joins each base row with its status description ('n/a' when no code matches) and
				// with the history row of the same id and revision, whose ACTION picks the output
				// list. Tables are named schema.<tableRectype>BASE and
				// schema.<tableRectype>UPDATEHIST.
				StringBuffer buffer = new StringBuffer("SELECT HIST.ACTION,BASE.*");
				buffer.append(",CASE WHEN RC.EN_DESC IS NULL THEN 'n/a' ELSE RC.EN_DESC END AS STATUS");
				buffer.append(" FROM " + tableSchema + "." + tableRectype + "BASE BASE ");
				buffer.append("LEFT JOIN " + tableSchema + ".RECFIELDCODE RC ");
				buffer.append("ON BASE." + tableRectype + "_STATUS = RC.CODE ");
				buffer.append("AND RC.FIELDID = " + recfieldid + " ");
				buffer.append("LEFT JOIN " + tableSchema + "." + tableRectype + "UPDATEHIST HIST ");
				buffer.append("ON BASE." + tableRectype + "ID = HIST." + tableRectype + "ID ");
				buffer.append("AND BASE.REVISION = HIST.REVISION ");
				// records changed since the last export
				buffer.append("WHERE BASE.UPDATED >= ? ");

				PreparedStatement changed = conn.prepareStatement(buffer.toString());
				changed.setTimestamp(1, java.sql.Timestamp.valueOf(lastExport));
				ResultSet rs = changed.executeQuery();

				// One list per output file: u for created, imported and other edited records, d
				// for d- or m-action records, s for edited records whose REC_STATE starts with
				// 's'.
				ArrayList<Record> ISO2709u = new ArrayList<Record>();
				ArrayList<Record> ISO2709d = new ArrayList<Record>();
				ArrayList<Record> ISO2709s = new ArrayList<Record>();

				buffer.delete(0, buffer.length());

				// Tag rows come back sorted by TAG and then ORDER, so fields are added to the
				// record in that order.
				String sql = "SELECT * FROM " + tableSchema + "." + tableRectype + "TAG WHERE " + tableRectype + "ID = ? ORDER BY TAG,ORDER";
				ps = conn.prepareStatement(sql);

				while (rs.next()) {
					processed++;
					ArrayList<Record> ISO2709;

					boolean deleteFlag = false;

					actionCase = rs.getString("ACTION");
					// No history row for the current revision (the left join gives null) counts as
					// a create.
					if (rs.getString("ACTION") == null) {
						actionCase = "c";
					}
					switch (actionCase.charAt(0)) {
					case 'e':
						// edited records in state 's' go to their own file, other edits are updates
						if (rs.getString("REC_STATE").charAt(0) == 's') {
							ISO2709 = ISO2709s;
							break;
						}
						//$FALL-THROUGH$
					case 'c':
					case 'i':
						ISO2709 = ISO2709u;
						break;
					case 'd':
					case 'm':
						deleteFlag = true;
						ISO2709 = ISO2709d;
						break;
					// Any other action skips the row without touching the lists or the checkpoint
					// count.
					default:
						continue;
					}

					// For bib records the implementation-defined leader bytes come from BIB_LVL,
					// TYPE_CTRL, ENCODE_LVL, CAT_FORM and LINK_REQ; authority records get blanks
					// except ENCODE_LVL.
					Leader leader = fac.newLeader();
					leader.setRecordStatus(rs.getString("REC_STATUS").charAt(0));
					leader.setTypeOfRecord(rs.getString("MAT_TYPE").charAt(0));
					leader.setCharCodingScheme(rs.getString("CHAR_CODING").charAt(0));
					if (rectype == 'b') {
						leader.setImplDefined1(new char[] { rs.getString("BIB_LVL").charAt(0), rs.getString("TYPE_CTRL").charAt(0) });
						leader.setImplDefined2(new char[] { rs.getString("ENCODE_LVL").charAt(0), rs.getString("CAT_FORM").charAt(0), rs.getString("LINK_REQ").charAt(0) });
					} else {
						leader.setImplDefined1(new char[] { ' ', ' ' });
						leader.setImplDefined2(new char[] { rs.getString("ENCODE_LVL").charAt(0), ' ', ' ' });
					}
					// Two indicators, two-character subfield codes (delimiter plus code) and entry
					// map 4500 (4-digit field length, 5-digit start position), matching the
					// 12-character directory entries counted below.
					leader.setIndicatorCount(2);
					leader.setSubfieldCodeLength(2);
					leader.setEntryMap(new char[] { '4', '5', '0', '0' });

					Record r = fac.newRecord();

					int id = rs.getInt(tableRectype + "ID");
					currentId = id;

					// Query all tags of the record
					ps.setInt(1, id);
					ResultSet rsTag = ps.executeQuery();

					// Running totals for the leader lengths; each control field adds its data plus
					// one terminator, and ctrlSumLength starts at 1 for one more byte of the
					// record.
					int ctrlCount = 0;
					int ctrlSumLength = 1;

					int dataCount = 0;
					int dataSumLength = 0;
					if (rsTag.next()) {
						do {
							// Rows with empty DATA add no field; a tag starting with "00" becomes
							// a control field, any other tag a data field.
							if (rsTag.getString("DATA").length() != 0) {
								if (rsTag.getString("TAG").indexOf("00") != 0) {
									dataCount++;
									int subfieldsDataLength = 0;
									MarcTagDb md = null;
									// POSITION holds text like "[a1,N]", with N read between the
									// first comma and the first ']'. The data is cut and the
									// position rebuilt when N exceeds 3584, or when POSITION has
									// no second '[' and N differs from DATA's length, e.g.
									// "[a1,10]" with 12 characters of data.
									int lengthLimit = 3584;
									String positionFull = rsTag.getString("POSITION");
									String data = rsTag.getString("DATA");
									int dataLength = data.length();
									String refinedPos = "[a1," + dataLength + "]";
									String positionTrim = positionFull.substring(positionFull.indexOf(",") + 1, positionFull.indexOf("]"));
									if (Integer.parseInt(positionTrim) > lengthLimit || (positionFull.indexOf("[", 1) == -1 && Integer.parseInt(positionTrim) != dataLength)) {
										// UTF8tool.getString is given the limit 3584, and the
										// position is rebuilt from the length of what it returns.
										data = UTF8tool.getString(data, lengthLimit);
										refinedPos = "[a1," + data.length() + "]";
										try {
											md = MarcTagDb.parse(rsTag.getString("TAG"), rsTag.getInt("ORDER"), rsTag.getString("IND1").charAt(0), rsTag.getString("IND2").charAt(0), refinedPos,
													data);
										} catch (StringIndexOutOfBoundsException e) {
											error("Position error while exporting rec#" + processed + ":" + actionCase + ":" + currentId + " tag:" + rsTag.getString("TAG"), e);
										}
									} else {
										try {
											md = MarcTagDb.parse(rsTag.getString("TAG"), rsTag.getInt("ORDER"), rsTag.getString("IND1").charAt(0), rsTag.getString("IND2").charAt(0),
													rsTag.getString("POSITION"), rsTag.getString("DATA"));
										} catch (StringIndexOutOfBoundsException e) {
											error("Position error while exporting rec#" + processed + ":" + actionCase + ":" + currentId + " tag:" + rsTag.getString("TAG"), e);
										}
									}
									DataField df = (DataField) md.getVariableField();
									for (Iterator<Subfield> subfields = df.getSubfields().iterator(); subfields.hasNext();) {
										Subfield subfield = subfields.next();
										subfieldsDataLength += subfield.getData().length();
									}
									r.addVariableField(df);
									// Length of one data field: two indicators, one field
									// terminator, two characters per subfield and the subfield
									// data; e.g. $a "abc" and $b "de" give 2+1+4+5 = 12.
									dataSumLength += 2 + 1 + 2 * df.getSubfields().size() + subfieldsDataLength;
								} else {
									String data = rsTag.getString("DATA");
									ctrlCount++;
									// E.g. a 10-character 001 adds 11.
									ctrlSumLength += data.length() + 1;
									r.addVariableField(fac.newControlField(rsTag.getString("TAG"), data));
								}
							}
						} while (rsTag.next());

						// Copy $z of 856 into a new $y when $y is missing
						List<VariableField> list = r.getVariableFields("856");
						if (list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {

								DataField du = (DataField) list.get(i);

								// MarcTagDb wraps the field here only to list its subfield codes.
								MarcTagDb mTemp = new MarcTagDb(du);

								// if $y missing and $u and $z exist
								if (mTemp.getSubfieldCodes().indexOf("y") == -1 && du.getSubfield('u') != null && du.getSubfield('z') != null) {
									// The field is removed, $z is replaced by a $y and a $z with
									// the same text, and the field is added again; only the new
									// $y's delimiter, code and text go into the length.
									r.removeVariableField(du);
									Subfield subfieldz = du.getSubfield('z');
									du.removeSubfield(subfieldz);
									du.addSubfield(fac.newSubfield('y', subfieldz.getData()));
									du.addSubfield(fac.newSubfield('z', subfieldz.getData()));
									r.addVariableField(du);
									dataSumLength += 2 + subfieldz.getData().length();
								}
							}
						}

						// Bib records get a 991 field built from the joined base row; each value
						// read here needs to be non-null, since its length() is summed below.
						if (rectype == 'b') {
							String bibstat = rs.getString("STATUS");
							String revision = rs.getString("REVISION");

							Calendar create = Calendar.getInstance(Locale.US);
							create.setTime(rs.getDate("CREATED"));
							Calendar update = Calendar.getInstance(Locale.US);
							update.setTime(rs.getDate("UPDATED"));
							SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String created = sf.format(create.getTime());
							String updated = sf.format(update.getTime());

							// A missing CAT_DATE is written as the text "null".
							String cat_dated = "";
							if (rs.getDate("CAT_DATE") == null) {
								cat_dated = "null";
							} else {
								Calendar cat_date = Calendar.getInstance(Locale.US);
								cat_date.setTime(rs.getDate("CAT_DATE"));
								SimpleDateFormat sfc = new SimpleDateFormat("yyyy-MM-dd");
								cat_dated = sfc.format(cat_date.getTime());
							}
							String branchid = rs.getString("BRANCHID");
							String rec_state = rs.getString("REC_STATE");
							String rec_status = rs.getString("REC_STATUS");
							String mat_type = rs.getString("MAT_TYPE");
							String bib_lvl = rs.getString("BIB_LVL");
							String type_ctrl = rs.getString("TYPE_CTRL");
							String char_coding = rs.getString("CHAR_CODING");
							String encode_lvl = rs.getString("ENCODE_LVL");
							String cat_form = rs.getString("CAT_FORM");
							String link_req = rs.getString("LINK_REQ");
							String type_mat = rs.getString("TYPE_MAT");
							String nat_cont = rs.getString("NAT_CONT");
							String country = rs.getString("COUNTRY");
							String lang = rs.getString("LANG");
							String year = rs.getString("YEAR");
							String edition = rs.getString("EDITION");
							String title = rs.getString("TITLE");
							String branch_list = rs.getString("BRANCH_LIST");
							String int_note = rs.getString("INT_NOTE");
							String note = rs.getString("NOTE");

							DataField df = generateDataFieldFromBIBBASE(DEFAULT_OPAC_EXTRATAG, bibstat, revision, created, updated, branchid, rec_state, cat_dated, rec_status, mat_type, bib_lvl, type_ctrl, char_coding, encode_lvl, cat_form, link_req, type_mat, nat_cont, country, lang, year,
									edition, title, branch_list, int_note, note);
							r.addVariableField(df);
							// Adds 25 plus the text lengths of all 25 subfields.
							dataSumLength += 25 + bibstat.length() + revision.length() + created.length() + updated.length() + branchid.length() + rec_state.length() + cat_dated.length() + rec_status.length() + mat_type.length()
									+ bib_lvl.length() + type_ctrl.length() + char_coding.length() + encode_lvl.length() + cat_form.length() + link_req.length() + type_mat.length() + nat_cont.length() + country.length() + lang.length() + year.length() + edition.length() + title.length()
									+ branch_list.length() + int_note.length() + note.length();
						}
					} else if (deleteFlag) {
						// A deleted record with no tag rows still gets a 001 control field holding
						// its numeric id.
						String data = String.valueOf(id);
						ctrlCount++;
						ctrlSumLength += data.length() + 1;
						r.addVariableField(fac.newControlField("001", data));
					}
					rsTag.close();

					// 24-byte leader, then one 12-byte directory entry per field and one directory
					// terminator; e.g. 1 control and 3 data fields give a base address of 24 + 49
					// = 73.
					int leaderLength = 24;
					int directoryLength = 12 * (ctrlCount + dataCount) + 1;

					leader.setBaseAddressOfData(leaderLength + directoryLength);
					leader.setRecordLength(leaderLength + directoryLength + ctrlSumLength + dataSumLength);
					r.setLeader(leader);
					ISO2709.add(r);

					// Every 50 kept rows the three lists are appended to their files, the
					// transaction is committed and the lists are cleared. File names are rectype,
					// the list letter and the start stamp's 14 digits.
					if (checkpoint % 50 == 0) {
						written &= createMARC(rectype + "u" + startExportTimestamp.replaceAll("[- :]?", ""), ISO2709u);
						written &= createMARC(rectype + "d" + startExportTimestamp.replaceAll("[- :]?", ""), ISO2709d);
						written &= createMARC(rectype + "s" + startExportTimestamp.replaceAll("[- :]?", ""), ISO2709s);
						conn.commit();
						ISO2709u.clear();
						ISO2709d.clear();
						ISO2709s.clear();
					}

					checkpoint++;
				}
				ps.close();
				rs.close();
				stmt.close();

				conn.commit();

				// Writes whatever remains after the last full batch; empty lists create no file.
				written &= createMARC(rectype + "u" + startExportTimestamp.replaceAll("[- :]?", ""), ISO2709u);
				written &= createMARC(rectype + "d" + startExportTimestamp.replaceAll("[- :]?", ""), ISO2709d);
				written &= createMARC(rectype + "s" + startExportTimestamp.replaceAll("[- :]?", ""), ISO2709s);
				System.out.println("Export " + tableRectype + " Finished!!");
				return written;
			} catch (ClassNotFoundException e) {
				error("db2jcc class not found.", e);
			} catch (SQLException e) {
				error("SQL Error while exporting rec#" + processed + ":" + actionCase + ":" + currentId, e);
			} catch (Exception e) {
				error("Unknown error while exporting rec#" + processed + ":" + actionCase + ":" + currentId, e);
			}
		} else {
			error("table record type is not specified.");
		}
		return false;
	}

	/**
	 * Builds a data field with blank indicators and one subfield per argument, coded a to y in
	 * parameter order, so callers must keep that argument order.
	 */
	public static DataField generateDataFieldFromBIBBASE(String tag, String bibstat, String revision, String created, String updated, String branchid, String rec_state, String cat_dated, String rec_status, String mat_type, String bib_lvl, String type_ctrl, String char_coding, String encode_lvl,
			String cat_form, String link_req, String type_mat, String nat_cont, String country, String lang, String year, String edition, String title, String branch_list, String int_note, String note) {
		DataField df = fac.newDataField(tag, ' ', ' ');
		df.addSubfield(fac.newSubfield('a', bibstat));
		df.addSubfield(fac.newSubfield('b', revision));
		df.addSubfield(fac.newSubfield('c', created));
		df.addSubfield(fac.newSubfield('d', updated));
		df.addSubfield(fac.newSubfield('e', branchid));
		df.addSubfield(fac.newSubfield('f', rec_state));
		df.addSubfield(fac.newSubfield('g', cat_dated));
		df.addSubfield(fac.newSubfield('h', rec_status));
		df.addSubfield(fac.newSubfield('i', mat_type));
		df.addSubfield(fac.newSubfield('j', bib_lvl));
		df.addSubfield(fac.newSubfield('k', type_ctrl));
		df.addSubfield(fac.newSubfield('l', char_coding));
		df.addSubfield(fac.newSubfield('m', encode_lvl));
		df.addSubfield(fac.newSubfield('n', cat_form));
		df.addSubfield(fac.newSubfield('o', link_req));
		df.addSubfield(fac.newSubfield('p', type_mat));
		df.addSubfield(fac.newSubfield('q', nat_cont));
		df.addSubfield(fac.newSubfield('r', country));
		df.addSubfield(fac.newSubfield('s', lang));
		df.addSubfield(fac.newSubfield('t', year));
		df.addSubfield(fac.newSubfield('u', edition));
		df.addSubfield(fac.newSubfield('v', title));
		df.addSubfield(fac.newSubfield('w', branch_list));
		df.addSubfield(fac.newSubfield('x', int_note));
		df.addSubfield(fac.newSubfield('y', note));

		return df;
	}

	/**
	 * Local time as "yyyy-MM-dd HH:mm:ss", zero-padded by prefixing zeros and keeping the last
	 * digits, e.g. month 3 becomes "003" and then "03".
	 */
	private String getCurrentTimeStamp() {
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTimeInMillis(System.currentTimeMillis());

		String year = "0000" + cal.get(Calendar.YEAR);
		String month = "00" + (cal.get(Calendar.MONTH) + 1);
		String day = "00" + cal.get(Calendar.DATE);
		String strDate = year.substring(year.length() - 4, year.length()) + "-" + month.substring(month.length() - 2, month.length()) + "-" + day.substring(day.length() - 2, day.length());

		String hour = "00" + cal.get(Calendar.HOUR_OF_DAY);
		String min = "00" + cal.get(Calendar.MINUTE);
		String sec = "00" + cal.get(Calendar.SECOND);
		String strTime = hour.substring(hour.length() - 2, hour.length()) + ":" + min.substring(min.length() - 2, min.length()) + ":" + sec.substring(sec.length() - 2, sec.length());

		return strDate + " " + strTime;
	}

	/**
	 * Appends the records in ISO 2709 form with UTF-8 data to ./marc/<name>, creating the
	 * directory and file when absent, so repeated calls with one name during an export add to the
	 * same file. An empty list returns true without touching disk; false comes when the directory
	 * or file cannot be created or writing throws.
	 */
	public static boolean createMARC(String filenameWithExtension, ArrayList<Record> ISO2709) {
		if (ISO2709.size() == 0) {
			return true;
		}

		File directory = new File("./marc");
		if (directory.exists() || directory.mkdirs()) {
			File file = new File(directory.getName() + "/" + filenameWithExtension);
			try {
				if (file.exists()) {
					FileOutputStream fout = new FileOutputStream(file, true);
					MarcWriter writer = new MarcStreamWriter(fout, "UTF8");
					for (int rec = 0; rec < ISO2709.size(); rec++) {
						writer.write(ISO2709.get(rec));
					}
					writer.close();
					fout.close();
				} else {
					if (file.createNewFile()) {
						FileOutputStream fout = new FileOutputStream(file);
						MarcWriter writer = new MarcStreamWriter(fout, "UTF8");
						for (int rec = 0; rec < ISO2709.size(); rec++) {
							writer.write(ISO2709.get(rec));
						}
						writer.close();
						fout.close();
					} else {
						return false;
					}
				}
				return true;
			} catch (FileNotFoundException e) {
				Logger.getLogger(MarcExport.class).error("Error while writing marc file.", e);
			} catch (NullPointerException e) {
				Logger.getLogger(MarcExport.class).error("Error while writing marc file.", e);
			} catch (IOException e) {
				Logger.getLogger(MarcExport.class).error("Error while writing marc file.", e);
			}
		}
		return false;
	}

	/**
	 * Reads config.cfg one byte per character and splits it on "\n" into url, user, password,
	 * schema and a 14-digit last-export time. A sixth line "DEBUG" keeps debug output on, any
	 * other sixth line turns it off, and a numeric one also sets the mode. With seven lines the
	 * mode comes from the seventh. A missing file is created with a template and gives false.
	 */
	private boolean readConfig() {
		try {
			File file = new File("./config.cfg");
			if (file.exists()) {
				StringBuffer data = new StringBuffer();

				FileInputStream fis = new FileInputStream(file);
				BufferedInputStream bis = new BufferedInputStream(fis);
				DataInputStream dis = new DataInputStream(bis);

				while (dis.available() != 0) {
					data.append((char) dis.read());
				}

				fis.close();
				bis.close();
				dis.close();

				if (data.length() > 0) {
					String[] token = data.toString().split("\n");
					// url
					// user
					// pass
					// tableSchema
					// lastExport
					// debug
					// exportMode
					if (token.length > 4) {
						url = token[0];
						user = token[1];
						pass = token[2];
						tableSchema = token[3];
						// The fifth line needs at least 14 characters; they are cut 4-2-2-2-2-2
						// into the dashed form export needs.
						lastExport = token[4].substring(0, 4) + "-" + token[4].substring(4, 6) + "-" + token[4].substring(6, 8) + " " + token[4].substring(8, 10) + ":" + token[4].substring(10, 12)
								+ ":" + token[4].substring(12, 14);
					}
					if (token.length == 6) {
						if (token[5].equalsIgnoreCase("DEBUG")) {
							debug = true;
						} else {
							debug = false;
						}
						if ((token.length == 6 && token[5].matches("\\d+"))) {
							this.exportMode = Integer.parseInt(token[5]);
						}
					} else if (token.length == 7) {
						if (token[6].matches("\\d+")) {
							this.exportMode = Integer.parseInt(token[6]);
						}
					}
					return true;
				} else {
					error("Incorrect file format.");
					return false;
				}
			} else {
				error("Config file not exist!!! please edit config.cfg");
				file.createNewFile();
				// The template shows the expected line order; the caller then prints help.
				FileOperator.writeToFile("jdbc:db2://IP:PORT/DB_NAME\nUsername\nPassword\nSchema\nLASTSYNC_YYYYmmddHHMMSS", file, false);
				return false;
			}
		} catch (FileNotFoundException e) {
			error("Config file not found.", e);
		} catch (IOException e) {
			error("Error occur while reading config file.", e);
		}
		return false;
	}

	/**
	 * Writes url, user, password, schema and the given 14-digit stamp as five lines, one byte per
	 * character (writeByte keeps the low 8 bits). forceCreate deletes the old file first;
	 * otherwise FileOutputStream truncates it anyway. Returns false only when an I/O exception is
	 * thrown.
	 */
	private boolean writeConfig(String lastExport, boolean forceCreate) {
		StringBuffer configData = new StringBuffer();
		configData.append(url);
		configData.append("\n" + user);
		configData.append("\n" + pass);
		configData.append("\n" + tableSchema);
		configData.append("\n" + lastExport);

		try {
			File file = new File("./config.cfg");
			if (forceCreate) {
				file.delete();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
			for (int i = 0; i < configData.length(); i++) {
				dos.writeByte(configData.charAt(i));
			}
			return true;
		} catch (FileNotFoundException e) {
			error("Config file not found.", e);
		} catch (IOException e) {
			error("Error occur while writing config file.", e);
		}
		return false;
	}

	private void printHelp() {
		System.out.println("Export marc from database using config file.");
		System.out.println("Use at least 4 Paramters to create config.");
		System.out.println("java -jar MarcExport.jar url user password tableSchema");
		System.out.println("No parameter to use last config");
		System.out.println("url\tdatabase url (jdbc:db2://203.0.113.111:23132/DBNAME)");
		System.out.println("user\tdatabase login");
		System.out.println("pass\tlogin password");
		System.out.println("tableSchema\tTABLE SCHEMA");
	}

	/**
	 * Prints only when debug is on; it starts true and readConfig may clear it.
	 */
	private void debug(String str) {
		if (debug) {
			System.out.println("DEBUG: " + str);
		}
	}

	private void error(String str) {
		System.out.println("ERR: " + str);
	}

	/**
	 * Prints the message, the exception message when present, and the full stack trace as one ERR
	 * block.
	 */
	private void error(String str, Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		StringBuffer sb = new StringBuffer();
		sb.append(str);
		sb.append("\n");
		if (e.getMessage() != null) {
			sb.append(e.getMessage());
			sb.append("\n");
		}
		sb.append(sw.toString());
		pw.close();
		try {
			sw.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		error(sb.toString());
	}

}
