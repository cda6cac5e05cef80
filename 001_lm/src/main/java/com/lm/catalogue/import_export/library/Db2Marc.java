/*
 * Builds marc4j Record objects for bibliographic and authority entries from a base row and a set
 * of per-tag rows in the configured schema. getBib and getAuth each fill a Leader from
 * single-character columns of the base row. They then turn each tag row into a control field (tags
 * starting "00") or a data field, and pass the record and leader to computeRecordLength, which
 * derives the base address and record length and attaches the leader. getBib copies its base row
 * into static BIBCOLUMN_ fields under a class lock, and addBibFixedField reads those same fields
 * to build one data field. getBib returns the partly built record on any exception, while getAuth
 * does so only on SQLException.
 */
package com.lm.catalogue.import_export.library;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.recordmanager.MarcTagDb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Leader;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;

/**
 * Database bibliographic data to MARC 21 Compact format generator using marc4j.<br/>
 * <br/>
 * The bibliographic database to MARC 21 Compact retriever
 * 
 */

public class Db2Marc {
	/**
	 * Generate MARC4j objects directly from database and return them to the
	 * calling program. If nothing is found or an error occurs, the record built
	 * so far is returned.
	 * 
	 * @param bibid
	 *            the bibid
	 * @return Record the Record(MARC4j) of the bibid
	 */
	public static Record getBib(int bibid) {
		DbParam db = DbConfig.getInstance();
		MarcFactory factory = MarcFactory.newInstance();
		Record bib = factory.newRecord();
		// The id is stored on the record itself, and addItem reads it back through getId() to find
		// linked items; getAuth sets no id on its record.
		bib.setId((long) bibid);
		Leader leader = factory.newLeader();
		ResultSet rsBase = null;
		ResultSet rsTag = null;
		if (Config.isDebug()) {
			Logger.getLogger(Db2Marc.class).debug("generate marc4j for b"+bibid);
		}

		try {
			rsBase = db
					.retrieveResultSet("SELECT "
							+ "BRANCHID," + "CREATED," + "UPDATED," + "REVISION," + "REC_STATE," + "BIB_STATUS," + "CAT_DATE," + "REC_STATUS," + "MAT_TYPE," + "BIB_LVL," + "TYPE_CTRL," + "CHAR_CODING," + "ENCODE_LVL," + "CAT_FORM," + "LINK_REQ," + "TYPE_MAT," + "NAT_CONT," + "COUNTRY,"
									+ "LANG," + "YEAR," + "EDITION," + "TITLE," + "BRANCH_LIST," + "INT_NOTE," + "NOTE"
									+ " FROM " + Config.getSchema() + ".BIBBASE WHERE \"BIBID\"=" + String.valueOf(bibid));

			// Only one BIBBASE row is read. If none exists, these leader positions keep marc4j
			// defaults and the static fields keep whatever values an earlier call stored.
			if (rsBase.next()) {

				// The class lock serialises writes to the shared static BIBCOLUMN_ fields across
				// concurrent getBib calls, so afterwards they hold the last row read by any call.
				synchronized (Db2Marc.class) {
				BIBCOLUMN_BRANCHID = rsBase.getString("BRANCHID");
				BIBCOLUMN_CREATED = DateOperator.timestamp(rsBase
						.getTimestamp("CREATED"), true);
				BIBCOLUMN_UPDATED = DateOperator.timestamp(rsBase
						.getTimestamp("UPDATED"), true);
				BIBCOLUMN_REVISION = rsBase.getString("REVISION");
				BIBCOLUMN_REC_STATE = rsBase.getString("REC_STATE");
				BIBCOLUMN_BIB_STATUS = rsBase.getString("BIB_STATUS");
				BIBCOLUMN_CAT_DATE = rsBase.getString("CAT_DATE");
				BIBCOLUMN_REC_STATUS = rsBase.getString("REC_STATUS");
				BIBCOLUMN_MAT_TYPE = rsBase.getString("MAT_TYPE");
				BIBCOLUMN_BIB_LVL = rsBase.getString("BIB_LVL");
				BIBCOLUMN_TYPE_CTRL = rsBase.getString("TYPE_CTRL");
				BIBCOLUMN_CHAR_CODING = rsBase.getString("CHAR_CODING");
				BIBCOLUMN_ENCODE_LVL = rsBase.getString("ENCODE_LVL");
				BIBCOLUMN_CAT_FORM = rsBase.getString("CAT_FORM");
				BIBCOLUMN_LINK_REQ = rsBase.getString("LINK_REQ");
				BIBCOLUMN_TYPE_MAT = rsBase.getString("TYPE_MAT");
				BIBCOLUMN_NAT_CONT = rsBase.getString("NAT_CONT");
				BIBCOLUMN_COUNTRY = rsBase.getString("COUNTRY");
				BIBCOLUMN_LANG = rsBase.getString("LANG");
				BIBCOLUMN_YEAR = rsBase.getString("YEAR");
				BIBCOLUMN_EDITION = rsBase.getString("EDITION");
				BIBCOLUMN_TITLE = rsBase.getString("TITLE");
				BIBCOLUMN_BRANCH_LIST = rsBase.getString("BRANCH_LIST");
				BIBCOLUMN_INT_NOTE = rsBase.getString("INT_NOTE");
				BIBCOLUMN_NOTE = rsBase.getString("NOTE");

				// setting up leader information
				if (BIBCOLUMN_REC_STATUS != null)
					leader.setRecordStatus(BIBCOLUMN_REC_STATUS.charAt(0));
				// Each leader position takes only the first character of its column. A null column
				// leaves the default, but an empty string makes charAt(0) throw, and the generic
				// catch below then returns a record without a leader.
				if (BIBCOLUMN_MAT_TYPE != null)
					leader.setTypeOfRecord(BIBCOLUMN_MAT_TYPE.charAt(0));
				// implDef1 fills the two leader positions after type of record (bibliographic
				// level, then type of control); a null column leaves a blank.
				char[] implDef1 = { ' ', ' ' };
				if (BIBCOLUMN_BIB_LVL != null)
					implDef1[0] = BIBCOLUMN_BIB_LVL.charAt(0);
				if (BIBCOLUMN_TYPE_CTRL != null)
					implDef1[1] = BIBCOLUMN_TYPE_CTRL.charAt(0);
				leader.setImplDefined1(implDef1);
				if (BIBCOLUMN_CHAR_CODING != null)
					leader.setCharCodingScheme(BIBCOLUMN_CHAR_CODING.charAt(0));
				// implDef2 fills the three positions starting at encoding level: ENCODE_LVL,
				// CAT_FORM and LINK_REQ, each defaulting to a blank.
				char[] implDef2 = { ' ', ' ', ' ' };
				if (BIBCOLUMN_ENCODE_LVL != null)
					implDef2[0] = BIBCOLUMN_ENCODE_LVL.charAt(0);
				if (BIBCOLUMN_CAT_FORM != null)
					implDef2[1] = BIBCOLUMN_CAT_FORM.charAt(0);
				if (BIBCOLUMN_LINK_REQ != null)
					implDef2[2] = BIBCOLUMN_LINK_REQ.charAt(0);
				leader.setImplDefined2(implDef2);
				}
			}
			// The base result set is released before the tag query runs; the finally block
			// releases it again.
			db.releaseStatement(rsBase);
			// setting up leader - static information

			leader.setIndicatorCount(2);
			// Indicator count 2, subfield code length 2 and entry map 4500 are the fixed MARC 21
			// values, and they are set whether or not a base row was found.
			leader.setSubfieldCodeLength(2);
			char[] entrymap = { '4', '5', '0', '0' };
			leader.setEntryMap(entrymap);

			// setting up datafield for bibliographic data extended info in
			// basefield
			rsTag = db
					.retrieveResultSet("SELECT * FROM " + Config.getSchema()
							+ ".BIBTAG WHERE \"BIBID\"=" + String.valueOf(bibid)
							+ " ORDER BY \"TAG\"");
			// Rows arrive sorted by TAG, so fields are appended to the record in tag order.
			while (rsTag.next()) {
					// Rows with empty DATA add no field. A TAG beginning with "00" becomes a
					// control field holding DATA unchanged, and every other tag goes through
					// MarcTagDb.parse.
					if (rsTag.getString("DATA").length() == 0)
						continue;
					else if (rsTag.getString("TAG").indexOf("00") == 0) {
						String data = rsTag.getString("DATA");
						

						bib.addVariableField(factory
								.newControlField(rsTag.getString("TAG"), data));
					}
					else {
						MarcTagDb md = null;
						// A first POSITION number above this limit sends the row to the fallback
						// below, where DATA is passed through UTF8tool.getString with this same
						// limit.
						int lengthLimit=3584;
						String positionFull = rsTag.getString("POSITION");//e.g. [a8,22][a30][a944,45][a989]
						String data = rsTag.getString("DATA");
						int dataLength=data.length();
						// refinedPos describes all of DATA as a single subfield a. positionTrim is
						// the text between the first comma and the first ']', so "[a19,2][a5,10]"
						// gives 2. A POSITION whose first segment has no comma yields text that
						// cannot be parsed, and the record ends through the generic catch.
						String refinedPos = "[a1,"+dataLength+"]";//we only want a clear position, so we recreate it
						// [a1,12] -> 12
						String positionTrim = positionFull.substring(positionFull.indexOf(",")+1,positionFull.indexOf("]"));
						// The stored POSITION is kept when its first number is at most 3584 and
						// either a second '[' exists (several segments) or that number equals
						// DATA's length. For example, "[a1,12]" with 12-char DATA is kept, while
						// the same POSITION with 15-char DATA goes to the fallback.
						if ( Integer.parseInt(positionTrim)<=lengthLimit
								&& (positionFull.indexOf("[", 1) != -1 || Integer.parseInt(positionTrim) == dataLength)){
						
							/*ordinary constructor
							 * e.g. 
							 * no null is allowed for p and d, e.g. p=<code>[a0,0]</code>, <code>d=''</code> 
							 * tag='021' | ord=8 | ind=  | p=[a19,2][a5,10] | d=EUR 14.50
							 * tag='645' | ord=9 | ind=  | p=[a5,5] | d=Dspa
							 * tag='994' | ord=7 | ind=  | p=[a11,13][a917,7] | d=200204271431
							 */ 
							md = MarcTagDb.parse(rsTag
									.getString("TAG"), rsTag.getInt("ORDER"),
									rsTag.getString("IND1").charAt(0), rsTag
											.getString("IND2").charAt(0),
									rsTag.getString("POSITION"), rsTag.getString("DATA"));
				
				} else {// a long field >3584, or a single position not matching the data length
					
					// Fallback: the original segment boundaries are dropped and the limited DATA
					// becomes one subfield a whose position is rebuilt from its length. If 20
					// chars come back, POSITION becomes "[a1,20]".
					data = UTF8tool.getString(data, lengthLimit);
					refinedPos = "[a1,"+data.length()+"]";
					md = MarcTagDb.parse(rsTag
							.getString("TAG"), rsTag.getInt("ORDER"),
							rsTag.getString("IND1").charAt(0), rsTag
									.getString("IND2").charAt(0),
									refinedPos, data);
	
				} 
								// Both branches assign md from MarcTagDb.parse, and its variable
								// field is appended here.
								bib.addVariableField(md.getVariableField());
					}
				}
				db.releaseStatement(rsTag);

			// A 907 field with blank indicators and subfield a holding the bibid is appended after
			// all tag rows, so its length is counted below.
			DataField df=factory.newDataField("907", ' ', ' ');
			df.addSubfield(factory.newSubfield('a', String.valueOf(bibid)));
			// Every field must already be in the record before computeRecordLength runs, because
			// it counts the fields present at call time to fill in the leader lengths.
			bib.addVariableField(df);
				// setting up the right length of the bib.
			computeRecordLength(bib, 'b', leader);
			return bib;
		} catch (SQLException e) {
			// On either exception the caller receives the record as built so far. A failure before
			// computeRecordLength means the record has no leader set by this method.
			Logger.getLogger(Db2Marc.class).error("Fail to generate marc4j for b"+bibid,e);
			return bib;
		} catch (Exception e) {
			Logger.getLogger(Db2Marc.class).error("Unknown error while exporting rec#"+bibid,e);
			return bib;
		} finally {
			// These releases also cover exits through the catch blocks; rsTag is still null if the
			// failure came before the tag query.
			db.releaseStatement(rsBase);
			db.releaseStatement(rsTag);
		}
	}

	// bibliographic field : BIB_STATUS, REVISION, CREATED, UPDATED, BRANCHID,
	// REC_STATE, CAT_DATE, REC_STATUS, MAT_TYPE, BIB_LVL, TYPE_CTRL,
	// CHAR_CODING, ENCODE_LVL, CAT_FORM, LINK_REQ, TYPE_MAT, NAT_CONT, COUNTRY,
	// LANG, YEAR, EDITION, TITLE, BRANCH_LIST, INT_NOTE, NOTE
	private static String BIBCOLUMN_BRANCHID = "";

	/**
	 * Like every BIBCOLUMN_ field, this starts as an empty string, is shared by all threads, and
	 * is written only inside getBib's class lock.
	 */
	private static String BIBCOLUMN_CREATED = "";

	private static String BIBCOLUMN_UPDATED = "";

	private static String BIBCOLUMN_REVISION = "";

	private static String BIBCOLUMN_REC_STATE = "";

	private static String BIBCOLUMN_BIB_STATUS = "";

	private static String BIBCOLUMN_CAT_DATE = "";

	private static String BIBCOLUMN_REC_STATUS = "";

	private static String BIBCOLUMN_MAT_TYPE = "";

	private static String BIBCOLUMN_BIB_LVL = "";

	private static String BIBCOLUMN_TYPE_CTRL = "";

	private static String BIBCOLUMN_CHAR_CODING = "";

	private static String BIBCOLUMN_ENCODE_LVL = "";

	private static String BIBCOLUMN_CAT_FORM = "";

	private static String BIBCOLUMN_LINK_REQ = "";

	private static String BIBCOLUMN_TYPE_MAT = "";

	private static String BIBCOLUMN_NAT_CONT = "";

	private static String BIBCOLUMN_COUNTRY = "";

	private static String BIBCOLUMN_LANG = "";

	private static String BIBCOLUMN_YEAR = "";

	private static String BIBCOLUMN_EDITION = "";

	private static String BIBCOLUMN_TITLE = "";

	private static String BIBCOLUMN_BRANCH_LIST = "";

	private static String BIBCOLUMN_INT_NOTE = "";

	private static String BIBCOLUMN_NOTE = "";

	/**
	 * Builds one data field under targetTag with blank indicators and 25 subfields, a to y, one
	 * per BIBBASE column in the order listed above. Because the values come from the static
	 * fields, the field reflects the last row stored by getBib, and they are read here without
	 * taking the class lock.
	 */
	private static void addBibFixedField(String targetTag, MarcFactory factory,
			Record bib) {
		DataField df = factory.newDataField(targetTag, ' ', ' ');
		df.addSubfield(factory.newSubfield('a', BIBCOLUMN_BIB_STATUS));
		df.addSubfield(factory.newSubfield('b', BIBCOLUMN_REVISION));
		df.addSubfield(factory.newSubfield('c', BIBCOLUMN_CREATED));
		df.addSubfield(factory.newSubfield('d', BIBCOLUMN_UPDATED));
		df.addSubfield(factory.newSubfield('e', BIBCOLUMN_BRANCHID));
		df.addSubfield(factory.newSubfield('f', BIBCOLUMN_REC_STATE));
		df.addSubfield(factory.newSubfield('g', BIBCOLUMN_CAT_DATE));
		df.addSubfield(factory.newSubfield('h', BIBCOLUMN_REC_STATUS));
		df.addSubfield(factory.newSubfield('i', BIBCOLUMN_MAT_TYPE));
		df.addSubfield(factory.newSubfield('j', BIBCOLUMN_BIB_LVL));
		df.addSubfield(factory.newSubfield('k', BIBCOLUMN_TYPE_CTRL));
		df.addSubfield(factory.newSubfield('l', BIBCOLUMN_CHAR_CODING));
		df.addSubfield(factory.newSubfield('m', BIBCOLUMN_ENCODE_LVL));
		df.addSubfield(factory.newSubfield('n', BIBCOLUMN_CAT_FORM));
		df.addSubfield(factory.newSubfield('o', BIBCOLUMN_LINK_REQ));
		df.addSubfield(factory.newSubfield('p', BIBCOLUMN_TYPE_MAT));
		df.addSubfield(factory.newSubfield('q', BIBCOLUMN_NAT_CONT));
		df.addSubfield(factory.newSubfield('r', BIBCOLUMN_COUNTRY));
		df.addSubfield(factory.newSubfield('s', BIBCOLUMN_LANG));
		df.addSubfield(factory.newSubfield('t', BIBCOLUMN_YEAR));
		df.addSubfield(factory.newSubfield('u', BIBCOLUMN_EDITION));
		df.addSubfield(factory.newSubfield('v', BIBCOLUMN_TITLE));
		df.addSubfield(factory.newSubfield('w', BIBCOLUMN_BRANCH_LIST));
		df.addSubfield(factory.newSubfield('x', BIBCOLUMN_INT_NOTE));
		df.addSubfield(factory.newSubfield('y', BIBCOLUMN_NOTE));
		bib.addVariableField(df);
	}


	/**
	 * Add the item information from the database to the Record of the
	 * bibliographic section. The items are linked to the bibliographic record
	 * through the BIBITEM table. Field definition (according to the ITEM table):
	 * ItemID,ItemClassID,PTNID,BibID,STAFFID,BIB_COUNT,Created,
	 * Updated,Revision,COPY_NUM, PRICE,COURSE_RULEID,CIRC_MSG,OPAC_MSG,CHKOUT_DATE,
	 * CHKIN_DATE,DUE_DATE,RECALL_DATE,ODUE_DATE,ODUE_LVL,INV_DATE,NUM_RENEW,
	 * INTL_USE,NUM_PHOTO,YTDCHKOUT,YTDRENEW,TOT_CHKOUT,TOT_RENEW,RFID,BARCODE,
	 * ACCESSION,CALL_NUM,VOLUME,INT_NOTE,NOTE,REC_STATE,LOCID,ITEM_CODE,ITEM_STATUS
	 * 
	 * @param db
	 *            the DbParam object of the database
	 * @param target
	 *            the target data tag which will be used for the data
	 * @param bib
	 *            Record format of MARC4j
	 * @return int length of field of data
	 * @throws SQLException
	 */
	@Deprecated
	private static int addItem(DbParam db, String target, Record bib)
			throws SQLException {
		// sflength is the return value and grows by one amount per item; it stays 0 when no item
		// is linked.
		int sflength = 0;
		MarcFactory fac = MarcFactory.newInstance();
		// format of the date information
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Items are found through BIBITEM using bib.getId(), so the record must carry its id, as
		// getBib sets it. Ordering by ITEMID fixes the order in which item fields are appended.
		ResultSet rs = db.retrieveResultSet("SELECT * FROM " + Config.getSchema() + ".ITEM "
				+ "WHERE ITEMID IN (SELECT ITEMID FROM " + Config.getSchema() + ".BIBITEM "
				+ "WHERE \"BIBID\"=" + String.valueOf(bib.getId()) + ") ORDER BY \"ITEMID\"");
		// The if/do-while pair adds nothing when the query returns no rows, and otherwise visits
		// every row once.
		if (rs.next()) {

			do {
				StringBuffer itemid = new StringBuffer();
				// Subfield a joins ITEMID and LOCID with no separator, so "12" and "7" give "127",
				// and StringBuffer.append writes "null" for a null column. Subfields b and c join
				// ITEMCLASSID with REC_STATE and PTNID with ITEM_STATUS the same way.
				itemid.append(rs.getString("ITEMID"));
				itemid.append(rs.getString("LOCID"));
				StringBuffer itemclassid = new StringBuffer();
				itemclassid.append(rs.getString("ITEMCLASSID"));
				itemclassid.append(rs.getString("REC_STATE"));
				StringBuffer ptnid = new StringBuffer();
				ptnid.append(rs.getString("PTNID"));
				ptnid.append(rs.getString("ITEM_STATUS"));
				String bibid = rs.getString("BIBID");

				String staffid = rs.getString("STAFFID");
				String bib_count = rs.getString("BIB_COUNT");
				// CREATED and UPDATED are formatted as yyyy-MM-dd HH:mm:ss. Unlike the dates below
				// they have no null check, so a null value makes Calendar.setTime throw.
				Calendar create2 = Calendar.getInstance(Locale.US);
				create2.setTime(rs.getDate("CREATED"));
				Calendar update2 = Calendar.getInstance(Locale.US);
				update2.setTime(rs.getDate("UPDATED"));
				String created2 = sf.format(create2.getTime());
				String updated2 = sf.format(update2.getTime());
				String revision2 = rs.getString("REVISION");
				String copy_num = rs.getString("COPY_NUM");
				String price = rs.getString("PRICE");
				String course_ruleid = rs.getString("COURSE_RULEID");
				String circ_msg = rs.getString("CIRC_MSG");
				String opac_msg = rs.getString("OPAC_MSG");

				// A null date becomes the literal text "null" instead of an empty value, so each
				// of these subfields always gets some value.
				String chkout_date = "", chkin_date = "", due_date = "", recall_date = "", odue_date = "";
				if (rs.getDate("CHKOUT_DATE") == null)
					chkout_date = "null";
				else {
					Calendar chkout_dated2 = Calendar.getInstance(Locale.US);
					chkout_dated2.setTime(rs.getDate("CHKOUT_DATE"));
					chkout_date = sf.format(chkout_dated2.getTime());
				}
				if (rs.getDate("CHKIN_DATE") == null)
					chkin_date = "null";
				else {
					Calendar chkin_dated2 = Calendar.getInstance(Locale.US);
					chkin_dated2.setTime(rs.getDate("CHKIN_DATE"));
					chkin_date = sf.format(chkin_dated2.getTime());
				}
				if (rs.getDate("DUE_DATE") == null)
					due_date = "null";
				else {
					Calendar due_dated2 = Calendar.getInstance(Locale.US);
					due_dated2.setTime(rs.getDate("DUE_DATE"));
					due_date = sf.format(due_dated2.getTime());
				}
				if (rs.getDate("RECALL_DATE") == null)
					recall_date = "null";
				else {
					Calendar recall_dated2 = Calendar.getInstance(Locale.US);
					recall_dated2.setTime(rs.getDate("RECALL_DATE"));
					recall_date = sf.format(recall_dated2.getTime());
				}
				if (rs.getDate("ODUE_DATE") == null)
					odue_date = "null";
				else {
					Calendar odue_dated2 = Calendar.getInstance(Locale.US);
					odue_dated2.setTime(rs.getDate("ODUE_DATE"));
					odue_date = sf.format(odue_dated2.getTime());
				}
				String odue_lvl = rs.getString("ODUE_LVL");
				String inv_date = "";
				if (rs.getDate("INV_DATE") == null)
					inv_date = "null";
				else {
					Calendar inv_dated2 = Calendar.getInstance(Locale.US);
					inv_dated2.setTime(rs.getDate("INV_DATE"));
					inv_date = sf.format(inv_dated2.getTime());
				}
				String num_renew = rs.getString("NUM_RENEW");
				String intl_use = rs.getString("INTL_USE");
				String num_photo = rs.getString("NUM_PHOTO");
				String ytdchkout = rs.getString("YTDCHKOUT");

				String ytdrenew = rs.getString("YTDRENEW");

				String tot_chkout = rs.getString("TOT_CHKOUT");

				String tot_renew = rs.getString("TOT_RENEW");

				String rfid = rs.getString("RFID");

				String barcode = rs.getString("BARCODE");
				String accession = rs.getString("ACCESSION");
				String call_num = rs.getString("CALL_NUM");
				String volume = rs.getString("VOLUME");
				String int_note2 = rs.getString("INT_NOTE");
				String note2 = rs.getString("NOTE");

				String item_code = rs.getString("ITEM_CODE");

				// One field is added per item under target, with blank indicators and 36 subfields
				// coded a to z and then 0 to 9.
				DataField df = fac.newDataField(target, ' ', ' ');
				df.addSubfield(fac.newSubfield('a', itemid.toString()));
				df.addSubfield(fac.newSubfield('b', itemclassid.toString()));
				df.addSubfield(fac.newSubfield('c', ptnid.toString()));
				df.addSubfield(fac.newSubfield('d', bibid));
				df.addSubfield(fac.newSubfield('e', staffid));

				df.addSubfield(fac.newSubfield('f', bib_count));
				df.addSubfield(fac.newSubfield('g', created2));
				df.addSubfield(fac.newSubfield('h', updated2));
				df.addSubfield(fac.newSubfield('i', revision2));
				df.addSubfield(fac.newSubfield('j', copy_num));
				df.addSubfield(fac.newSubfield('k', price));
				df.addSubfield(fac.newSubfield('l', course_ruleid));
				df.addSubfield(fac.newSubfield('m', circ_msg));
				df.addSubfield(fac.newSubfield('n', opac_msg));
				df.addSubfield(fac.newSubfield('o', chkout_date));
				df.addSubfield(fac.newSubfield('p', chkin_date));
				df.addSubfield(fac.newSubfield('q', due_date));
				df.addSubfield(fac.newSubfield('r', recall_date));
				df.addSubfield(fac.newSubfield('s', odue_date));
				df.addSubfield(fac.newSubfield('t', odue_lvl));
				df.addSubfield(fac.newSubfield('u', inv_date));
				df.addSubfield(fac.newSubfield('v', num_renew));
				df.addSubfield(fac.newSubfield('w', intl_use));
				df.addSubfield(fac.newSubfield('x', num_photo));
				df.addSubfield(fac.newSubfield('y', ytdchkout));
				df.addSubfield(fac.newSubfield('z', ytdrenew));
				df.addSubfield(fac.newSubfield('0', tot_chkout));
				df.addSubfield(fac.newSubfield('1', tot_renew));
				df.addSubfield(fac.newSubfield('2', rfid));
				df.addSubfield(fac.newSubfield('3', barcode));
				df.addSubfield(fac.newSubfield('4', accession));
				df.addSubfield(fac.newSubfield('5', call_num));
				df.addSubfield(fac.newSubfield('6', volume));
				df.addSubfield(fac.newSubfield('7', int_note2));
				df.addSubfield(fac.newSubfield('8', note2));
				df.addSubfield(fac.newSubfield('9', item_code));

				bib.addVariableField(df);
				// 12 * 3 = 36 matches the number of subfields added above and is added to the
				// value lengths. A null string column makes length() throw here.
				sflength = sflength + 12* 3+ itemid.toString().length()
						+ itemclassid.toString().length()
						+ ptnid.toString().length() + bibid.length()
						+ staffid.length() + bib_count.length()
						+ created2.length() + updated2.length()
						+ revision2.length() + copy_num.length()
						+ price.length() + course_ruleid.length()
						+ circ_msg.length() + opac_msg.length()
						+ chkout_date.length() + chkin_date.length()
						+ chkin_date.length() + due_date.length()
						+ recall_date.length() + odue_date.length()
						+ odue_lvl.length() + inv_date.length()
						+ num_renew.length() + intl_use.length()
						+ num_photo.length() + ytdchkout.length()
						+ ytdrenew.length() + tot_chkout.length()
						+ tot_renew.length() + rfid.length() + barcode.length()
						+ accession.length() + call_num.length()
						+ volume.length() + int_note2.length()
						+ note2.length() + item_code.length();
				itemid.delete(0, itemid.length());
				itemclassid.delete(0, itemclassid.length());
			} while (rs.next());

		}
		db.releaseStatement(rs);
		return sflength;
	}

	/**
	 * Builds an authority record in the same order as getBib, with these differences: leader
	 * values go into locals instead of static fields, no record id is set, POSITION is decoded
	 * here instead of by MarcTagDb, and no 907 field is added.
	 */
	public static Record getAuth(int authid) {
		DbParam db = DbConfig.getInstance();
		MarcFactory factory = MarcFactory.newInstance();
		Record auth = factory.newRecord();
		Leader leader = factory.newLeader();
		ResultSet rsBase = null;
		ResultSet rsTag = null;
		if (Config.isDebug()) {
			Logger.getLogger(Db2Marc.class).debug("generate marc4j for a"+authid);
		}

		try {
			rsBase = db.retrieveResultSet("SELECT * FROM " + Config.getSchema()
					+ ".AUTHBASE WHERE \"AUTHID\"=" + String.valueOf(authid));

			// Only REC_STATUS, MAT_TYPE, CHAR_CODING and ENCODE_LVL reach the leader. Both
			// implementation-defined parts stay blank except for the encoding level.
			if (rsBase.next()) {
				// setting up leader information
				String recStatus = rsBase.getString("REC_STATUS");
				if (recStatus != null)
					leader.setRecordStatus(recStatus.charAt(0));
				String matType = rsBase.getString("MAT_TYPE");
				if (matType != null)
					leader.setTypeOfRecord(matType.charAt(0));
				char[] implDef1 = { ' ', ' ' };
				leader.setImplDefined1(implDef1);

				String charCoding = rsBase.getString("CHAR_CODING");
				if (charCoding != null)
					leader.setCharCodingScheme(charCoding.charAt(0));
				char[] implDef2 = { ' ', ' ', ' ' };
				String encLvl = rsBase.getString("ENCODE_LVL");
				if (encLvl != null)
					implDef2[0] = encLvl.charAt(0); // char at 0
				leader.setImplDefined2(implDef2);
			}

			db.releaseStatement(rsBase);
			// These are the same fixed leader values getBib uses, set whether or not an AUTHBASE
			// row was found.
			leader.setIndicatorCount(2);
			leader.setSubfieldCodeLength(2);
			char[] entrymap = { '4', '5', '0', '0' };
			leader.setEntryMap(entrymap);
			// setting up datafield for authtag table
			rsTag = db
					.retrieveResultSet("SELECT * FROM " + Config.getSchema()
							+ ".AUTHTAG WHERE \"AUTHID\"=" + String.valueOf(authid)
							+ " ORDER BY \"TAG\"");
			String sfcode = "", datafield = "";
			// REGEX finds each ",<digits>]" that closes a segment and REGEX1 each
			// "[<code><digits>," that opens one; the two matchers advance together, one pair per
			// segment.
			String REGEX = ",\\d+\\]", REGEX1 = "\\[.\\d+,";
			Pattern pattern = Pattern.compile(REGEX), pattern1 = Pattern
					.compile(REGEX1);
			Matcher matcher = null, matcher1 = null;
			while (rsTag.next()) {
				// start and stop restart at 0 for every row, so the offsets are relative to this
				// row's DATA.
				int stop = 0, start = 0;
				String tag = rsTag.getString("TAG"), position = rsTag
						.getString("POSITION"), data = rsTag.getString("DATA");
				if (tag != null) { // rows without a tag are skipped
					// substring(0, 2) throws for a one-character TAG. Only SQLException is caught
					// in this method, so this and the parsing errors below reach the caller after
					// finally runs.
					if (rsTag.getString("TAG").substring(0, 2).equals("00")) {
						ControlField cf = factory.newControlField(tag, data);
						auth.addVariableField(cf);
					} else {
						// use regular expression for parsing data from
						// database into marc4j Record format
						String ind1 = rsTag.getString("IND1"), ind2 = rsTag
								.getString("IND2");
						// IND1 and IND2 must be non-empty, because their first character becomes
						// the indicator.
						DataField df = factory.newDataField(tag, ind1
								.charAt(0), ind2.charAt(0));
						matcher = pattern.matcher(position);
						matcher1 = pattern1.matcher(position);
						// Trace for POSITION "[a0,5][b5,12]" with 12-char DATA: the first pair
						// gives stop 5 and code a, so subfield a is DATA[0,5); the next gives stop
						// 12 and code b, so subfield b is DATA[5,12). The number before the comma
						// is never read, since each subfield starts where the previous one ended.
						// A stop beyond DATA's length or below start makes substring throw.
						while (matcher.find() && matcher1.find()) {
							stop = Integer.parseInt(position.substring(matcher
									.start() + 1, matcher.end() - 1));
							// the sub-field code is name
							sfcode = position.substring(matcher1.start() + 1,
									matcher1.start() + 2);
							datafield = data.substring(start, stop);
							start = stop;
							// the data field code is value
							Subfield sf = factory.newSubfield(sfcode
									.charAt(0), datafield);
							df.addSubfield(sf);
						}
						// A POSITION with no matching segments still adds the data field, but with
						// no subfields.
						auth.addVariableField(df);
					}
				}
			}
			db.releaseStatement(rsTag);
			computeRecordLength(auth, 'a', leader);
			return auth;
		} catch (SQLException e) {
			// Only SQL errors end here. The record returned has no leader when the failure comes
			// before computeRecordLength.
			Logger.getLogger(Db2Marc.class).error("Error while generate Authority marc4j for a"+authid,e);
			return auth;
		} finally {
			db.releaseStatement(rsBase);
			db.releaseStatement(rsTag);
			}
	}

	/**
	 * compute the leader lengths of the record and attach the leader to it
	 * 
	 * @param record
	 *            the Record(Marc4j) of bibliographic information
	 * @param recordType
	 *            the record type, e.g. b or a
	 * @param leader
	 *            the leader to complete
	 */
	private static void computeRecordLength(Record record, char recordType, Leader leader) {
		// complete the leader related information
		int cfCount = 0, dfCount = 0, sfCount = 0, cfDataLength = 0, sfDataLength = 0;
		// Lengths are String.length() values, so each Java char counts as one character.
		for (Object ctrlF : record.getControlFields()) {
			ControlField cf = (ControlField) ctrlF;
			cfCount++;
			cfDataLength += cf.getData().length();
		}
		// Counts data fields, plus the subfields and subfield data lengths across all of them.
		for (Object dataF : record.getDataFields()) {
			DataField df = (DataField) dataF;
			dfCount++;
			for (Object subF : df.getSubfields()) {
				Subfield sf = (Subfield) subF;
				sfCount++;
				sfDataLength += sf.getData().length();
			}
		}
		// 24 is the MARC leader length. The directory takes 12 characters per field (3 for the
		// tag, 4 for the length, 5 for the start position) plus one terminator.
		final int ledlength = 24;
		final int dirlength = 12 * (cfCount + dfCount) + 1;
		// cflength adds one terminator per control field plus one more counted once per record.
		// dflength adds 3 per data field (two indicators and a terminator) and 2 per subfield
		// (delimiter and code).
		int cflength = cfCount + cfDataLength+ 1;
		int dflength = dfCount * 3 + sfCount * 2 + sfDataLength;
		// Example: one 10-char control field and one data field with subfields of 3 and 4 chars
		// give dirlength 12*2+1=25, cflength 1+10+1=12 and dflength 3+2*2+7=14. The base address
		// is then 24+25=49 and the record length 24+25+12+14=75.
		int baseAddr = ledlength + dirlength;
		int reclength = ledlength + dirlength + cflength + dflength;
		leader.setBaseAddressOfData(baseAddr);
		leader.setRecordLength(reclength);
		// The type character ('b' from getBib, 'a' from getAuth) is stored as the record type, and
		// this is the only place either builder attaches the leader.
		record.setType(String.valueOf(recordType));// b, a, etc
		record.setLeader(leader);
	}
}
