/*
 * Gives static, read-only lookups over template headers in the TEMPLATE table and their field rows
 * in TEMPLATEDETAIL, both in the schema named by Config.getSchema(). Every public lookup reloads a
 * whole table through getAllTemplateRecords or getAllTmplDetailRecords, filters the rows in memory
 * into an array sized for all rows, then trims it with fitArraySize; nothing is cached, so each
 * call runs fresh queries. The single-value getters call a method on the result of
 * getTemplateRecord or getTmplDetailRecord, so they need a matching row, because a null result is
 * dereferenced. main shows the expected order: Config.initial first, then queries.
 */
package com.lm.common.templatemanager;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class TemplateManager {

	/**
	 * The private constructor blocks instantiation; all access goes through static methods.
	 */
	private TemplateManager() {
	}

	/**
	 * Copies the first amount entries into a new array whose element type is taken from the data,
	 * so the caller's cast to TemplateRecord[] or TemplateDetailRecord[] succeeds. With amount 0
	 * the type comes from the array class itself: TemplateRecord[] gives an empty
	 * TemplateRecord[], and any other array gives an empty TemplateDetailRecord[]. Example: a
	 * five-slot array with two matches and amount 2 yields a two-element array. amount must not
	 * exceed records.length.
	 */
	private static Object[] fitArraySize(Object[] records, int amount) {
		if (amount == 0) {
			if (records.getClass() == TemplateRecord[].class)
				return new TemplateRecord[0];
			else
				return new TemplateDetailRecord[0];
		} else {
			Object[] outputs = null;
			if (records[0].getClass() == TemplateRecord.class)
				outputs = new TemplateRecord[amount];
			else if (records[0].getClass() == TemplateDetailRecord.class)
				outputs = new TemplateDetailRecord[amount];

			for (int i = 0; i < amount; i++) {
				outputs[i] = records[i];
			}
			return outputs;
		}
	}

	public static TemplateRecord[] getAllTemplateRecords() {
		DbParam db = DbConfig.getInstance();

		// query number of records
		ResultSet rs = null;
		try {
			// The array is sized from this COUNT and grows if the SELECT below returns more rows;
			// fewer rows leave null slots.
			rs = db.retrieveResultSet("SELECT COUNT(TMPLID) FROM "
					+ Config.getSchema() + "." + "TEMPLATE");
			// A COUNT query returns exactly one row, so next() is called without checking its
			// result.
			rs.next();
			int count = rs.getInt(1);
			// The count statement is released before rs is reused for the SELECT; the finally
			// block releases whichever statement rs holds last.
			db.releaseStatement(rs);

			TemplateRecord[] tmpRecords = new TemplateRecord[count];

			// query each record into array
			rs = db.retrieveResultSet("SELECT * FROM " + Config.getSchema()
					+ "." + "TEMPLATE");
			int i = 0;
			while (rs.next()) {
				if (i == tmpRecords.length)
					tmpRecords = Arrays.copyOf(tmpRecords, i + 1);
				tmpRecords[i] = new TemplateRecord();
				tmpRecords[i].setTmplId(rs.getInt("TMPLID"));
				tmpRecords[i].setStaffId(rs.getInt("STAFFID"));
				// Only the first character of the REC_TYPE, TYPE_MAT and SHARABLE columns is kept.
				tmpRecords[i].setRecType(rs.getString("REC_TYPE").charAt(0));
				tmpRecords[i].setTypeMat(rs.getString("TYPE_MAT").charAt(0));
				tmpRecords[i].setUpdatedTimestamp(rs.getTimestamp("UPDATED"));
				tmpRecords[i].setTmplName(rs.getString("TMPLNAME"));
				tmpRecords[i].setEnDesc(rs.getString("EN_DESC"));
				tmpRecords[i].setThDesc(rs.getString("TH_DESC"));
				tmpRecords[i].setSharable(rs.getString("SHARABLE").charAt(0));
				i++;
			}

			return tmpRecords;
		} catch (SQLException e) {
			// A failure is logged only at debug level, and an empty array is returned.
			Logger.getLogger(TemplateManager.class).debug(
					"Get all template record is fail", e);
			return new TemplateRecord[0];
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Scans the freshly loaded rows and returns the first whose id matches, or null if none does.
	 */
	public static TemplateRecord getTemplateRecord(int tmpId) {
		TemplateRecord[] records = getAllTemplateRecords();

		for (int i = 0; i < records.length; i++) {
			if (records[i].getTmplId() == tmpId)
				return records[i];
		}

		return null;
	}

	/**
	 * Use candidate key to retrieve Template Record
	 */
	public static TemplateRecord getTemplateRecord(int staffId, char recType,
			String tmplName) {
		// A match needs all three values; tmplName is compared case-sensitively with equals, so a
		// null tmplName never matches and the method returns null.
		TemplateRecord[] records = getAllTemplateRecords();
		for (int i = 0; i < records.length; i++) {
			if (records[i].getStaffId() == staffId
					&& records[i].getRecType() == recType
					&& records[i].getTmplName().equals(tmplName))
				return records[i];
		}

		return null;

	}

	public static TemplateRecord[] getShareTemplateRecords() {
		TemplateRecord[] records = getAllTemplateRecords();
		TemplateRecord[] outputs = new TemplateRecord[records.length];

		int amount = 0;
		for (int i = 0; i < records.length; i++) {

			// Only a lowercase 'y' counts as shared; 'Y' or any other value is excluded.
			if (records[i].getSharable() == 'y') {
				outputs[amount] = records[i];
				amount++;
			}
		}

		return (TemplateRecord[]) fitArraySize(outputs, amount);

	}

	/**
	 * Returns the given staff member's templates of one record type, in the order the unordered
	 * SELECT returned them.
	 */
	public static TemplateRecord[] getTemplateRecords(int staffId, char recType) {

		TemplateRecord[] records = getAllTemplateRecords();
		TemplateRecord[] outputs = new TemplateRecord[records.length];

		// perform comparison
		int amount = 0;
		for (int i = 0; i < records.length; i++) {
			if (records[i].getStaffId() == staffId
					&& records[i].getRecType() == recType) {
				outputs[amount] = records[i];
				amount++;
			}
		}

		return (TemplateRecord[]) fitArraySize(outputs, amount);
	}

	/**
	 * Like the two-key version, but the material type must also match.
	 */
	public static TemplateRecord[] getTemplateRecords(int staffId,
			char recType, char typeMat) {

		TemplateRecord[] records = getAllTemplateRecords();
		TemplateRecord[] outputs = new TemplateRecord[records.length];

		// perform comparison
		int amount = 0;
		for (int i = 0; i < records.length; i++) {
			if (records[i].getStaffId() == staffId
					&& records[i].getRecType() == recType
					&& records[i].getTypeMat() == typeMat) {
				outputs[amount] = records[i];
				amount++;
			}
		}
		return (TemplateRecord[]) fitArraySize(outputs, amount);
	}

	public static TemplateRecord[] getTemplatesIncludeShareFromOther(
			int staffId, char recType) {
		TemplateRecord[] records = getAllTemplateRecords();
		TemplateRecord[] outputs = new TemplateRecord[records.length];

		// perform comparison
		int amount = 0;
		for (int i = 0; i < records.length; i++) {

			// Takes the staff member's own templates plus templates any staff member marked
			// shared, all of the given record type. Each row is tested once, so an own template
			// that is also shared appears once, not twice.
			if ((records[i].getStaffId() == staffId || records[i].getSharable() == 'y')
					&& records[i].getRecType() == recType) {
				outputs[amount] = records[i];
				amount++;
			}

		}

		return (TemplateRecord[]) fitArraySize(outputs, amount);
	}

	public static TemplateRecord[] getTemplatesIncludeShareFromOther(
			int staffId, char recType, char typeMat) {
		TemplateRecord[] records = getAllTemplateRecords();
		TemplateRecord[] outputs = new TemplateRecord[records.length];

		// perform comparison
		int amount = 0;
		for (int i = 0; i < records.length; i++) {

			// Same rule as the two-key version, with the material type also required to match.
			if ((records[i].getStaffId() == staffId || records[i].getSharable() == 'y')
					&& records[i].getRecType() == recType
					&& records[i].getTypeMat() == typeMat) {
				outputs[amount] = records[i];
				amount++;
			}

		}

		return (TemplateRecord[]) fitArraySize(outputs, amount);
	}

	/**
	 * This getter and the ones after it each reload the whole TEMPLATE table and read one field of
	 * the match, so an unknown id throws NullPointerException.
	 */
	public static int getStaffId(int tmpId) {
		return TemplateManager.getTemplateRecord(tmpId).getStaffId();
	}

	public static char getRecType(int tmpId) {
		return TemplateManager.getTemplateRecord(tmpId).getRecType();
	}

	public static char getTypeMat(int tmpId) {
		return TemplateManager.getTemplateRecord(tmpId).getTypeMat();
	}

	public static Timestamp getUpdatedTimestamp(int tmpId) {
		return TemplateManager.getTemplateRecord(tmpId).getUpdatedTimestamp();
	}

	public static String getTmplName(int tmpId) {
		return TemplateManager.getTemplateRecord(tmpId).getTmplName();
	}

	/**
	 * Always returns the English description, whatever the configured language;
	 * TemplateRecord.getDefaultDesc is the language-aware variant.
	 */
	public static String getDescription(int tmpId) {
		return TemplateManager.getTemplateRecord(tmpId).getEnDesc();
	}

	/**
	 * True only when the stored code is lowercase 'y'.
	 */
	public static boolean isSharable(int tmpId) {
		return (TemplateManager.getTemplateRecord(tmpId).getSharable() == 'y') ? true
				: false;
	}

	/**
	 * The getters from here on resolve the template by staff id, record type and name, so all
	 * three must match an existing row.
	 */
	public static char getTypeMat(int staffId, char recType, String tmplName) {
		return TemplateManager.getTemplateRecord(staffId, recType, tmplName)
				.getTypeMat();

	}

	public static Timestamp getUpdatedTimestamp(int staffId, char recType,
			String tmplName) {
		return TemplateManager.getTemplateRecord(staffId, recType, tmplName)
				.getUpdatedTimestamp();
	}

	public static String getDescription(int staffId, char recType,
			String tmplName) {
		return TemplateManager.getTemplateRecord(staffId, recType, tmplName)
				.getEnDesc();
	}

	public static boolean isSharable(int staffId, char recType, String tmplName) {
		return (TemplateManager.getTemplateRecord(staffId, recType, tmplName)
				.getSharable() == 'y') ? true : false;
	}

	/**
	 * Maps the staff/type/name key to the numeric id that the id-based lookups use.
	 */
	public static int getTemplIdFromCandidateKey(int staffId, char recType,
			String tmplName) {
		return TemplateManager.getTemplateRecord(staffId, recType, tmplName)
				.getTmplId();
	}

	/**
	 * ORDER and GROUP are quoted because they are SQL reserved words. The ORDER BY sorts rows by
	 * field type, then order, then group, and every filter below keeps that order. It uses the
	 * same count, grow and release pattern as getAllTemplateRecords, including an empty array on
	 * SQLException.
	 */
	private static TemplateDetailRecord[] getAllTmplDetailRecords() {
		DbParam db = DbConfig.getInstance();

		// query number of rows
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet("SELECT COUNT(\"TMPLID\") FROM "
					+ Config.getSchema() + "." + "TEMPLATEDETAIL");
			rs.next();
			int count = rs.getInt(1);
			db.releaseStatement(rs);

			// query each record into array

			TemplateDetailRecord[] tmpDetailRecords = new TemplateDetailRecord[count];

			rs = db.retrieveResultSet("SELECT * FROM " + Config.getSchema()
					+ "."
					+ "TEMPLATEDETAIL ORDER BY \"FIELD_TYPE\", \"ORDER\", \"GROUP\"");
			int i = 0;
			while (rs.next()) {
				if (i == tmpDetailRecords.length)
					tmpDetailRecords = Arrays.copyOf(tmpDetailRecords, i + 1);
				tmpDetailRecords[i] = new TemplateDetailRecord();
				tmpDetailRecords[i].setTmplId(rs.getInt("TMPLID"));
				tmpDetailRecords[i].setFieldId(rs.getInt("FIELDID"));
				tmpDetailRecords[i].setRecMarcId(rs.getInt("RECMARCID"));
				tmpDetailRecords[i].setFieldType(rs.getString("FIELD_TYPE").charAt(0));
				tmpDetailRecords[i].setOrder(rs.getInt("ORDER"));
				tmpDetailRecords[i].setGroup(rs.getInt("GROUP"));
				tmpDetailRecords[i].setIndicator1(rs.getString("IND1").charAt(0));
				tmpDetailRecords[i].setIndicator2(rs.getString("IND2").charAt(0));
				// DEFAULT may be SQL NULL, in which case the default value stays null; the other
				// text columns are reduced to their first character.
				tmpDetailRecords[i].setDefaultValue(rs.getString("DEFAULT"));
				tmpDetailRecords[i].setMandatory(rs.getString("MANDATORY").charAt(0));
				i++;
			}
			db.releaseStatement(rs);
			return tmpDetailRecords;

		} catch (SQLException e) {
			Logger.getLogger(TemplateManager.class).debug(
					"Get template record is fail", e);
			return new TemplateDetailRecord[0];
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Returns every detail row of one template in the loader's field type, order, group sort; an
	 * unknown id gives an empty array.
	 */
	public static TemplateDetailRecord[] getTmplDetailRecords(int tmplId) {
		TemplateDetailRecord[] records = getAllTmplDetailRecords();
		TemplateDetailRecord[] outputs = new TemplateDetailRecord[records.length];

		// perform comparison
		int amount = 0;
		for (int i = 0; i < records.length; i++) {
			if (records[i].getTmplId() == tmplId) {
				outputs[amount] = records[i];
				amount++;
			}
		}
		return (TemplateDetailRecord[]) fitArraySize(outputs, amount);
	}

	public static TemplateDetailRecord[] getTmplDetailRecords(int staffId,
			char recType, String tmplName) {
		// Resolves the candidate key first, so a key with no template throws NullPointerException
		// before any detail rows load.
		int tmplId = TemplateManager.getTemplateRecord(staffId, recType,
				tmplName).getTmplId();
		return getTmplDetailRecords(tmplId);
	}

	/**
	 * Keeps only rows of type 'f'; the next three methods do the same for 'c' or 'p', 'd' and 'v'.
	 */
	public static TemplateDetailRecord[] getTmplDetailForFixedZone(int tmplId) {
		TemplateDetailRecord[] records = getAllTmplDetailRecords();
		TemplateDetailRecord[] outputs = new TemplateDetailRecord[records.length];

		// perform comparison
		int amount = 0;
		for (int i = 0; i < records.length; i++) {
			if (records[i].getTmplId() == tmplId
					&& records[i].getFieldType() == 'f') {
				outputs[amount] = records[i];
				amount++;
			}
		}
		return (TemplateDetailRecord[]) fitArraySize(outputs, amount);
	}

	public static TemplateDetailRecord[] getTmplDetailForControlZone(int tmplId) {
		TemplateDetailRecord[] records = getAllTmplDetailRecords();
		TemplateDetailRecord[] outputs = new TemplateDetailRecord[records.length];

		// perform comparison
		int amount = 0;
		for (int i = 0; i < records.length; i++) {
			if (records[i].getTmplId() == tmplId
					&& (records[i].getFieldType() == 'c' || records[i].getFieldType() == 'p')) {
				outputs[amount] = records[i];
				amount++;
			}
		}
		return (TemplateDetailRecord[]) fitArraySize(outputs, amount);
	}

	public static TemplateDetailRecord[] getTmplDetailForDataZone(int tmplId) {
		TemplateDetailRecord[] records = getAllTmplDetailRecords();
		TemplateDetailRecord[] outputs = new TemplateDetailRecord[records.length];

		// perform comparison
		int amount = 0;
		for (int i = 0; i < records.length; i++) {
			if (records[i].getTmplId() == tmplId
					&& records[i].getFieldType() == 'd') {
				outputs[amount] = records[i];
				amount++;
			}
		}
		return (TemplateDetailRecord[]) fitArraySize(outputs, amount);
	}

	public static TemplateDetailRecord[] getTmplDetailForVariableZone(
			int tmplId) {
		TemplateDetailRecord[] records = getAllTmplDetailRecords();
		TemplateDetailRecord[] outputs = new TemplateDetailRecord[records.length];

		// perform comparison
		int amount = 0;
		for (int i = 0; i < records.length; i++) {
			if (records[i].getTmplId() == tmplId
					&& records[i].getFieldType() == 'v') {
				outputs[amount] = records[i];
				amount++;
			}
		}
		return (TemplateDetailRecord[]) fitArraySize(outputs, amount);
	}

	public static TemplateDetailRecord getTmplDetailRecord(int tmplId,
			char fieldType, int fieldIdOrRecMarcId) {
		// this method look for RecMarcId in case of datafield and controlfield
		// else look for Fieldid

		TemplateDetailRecord[] records = getAllTmplDetailRecords();

		// Field types 'f' and 'v' are keyed by fieldId, and every other type by recMarcId.
		// Example: (7, 'v', 12) matches fieldId 12, while (7, 'd', 12) matches recMarcId 12. The
		// first match in sorted order is returned, or null if none.
		if (fieldType == 'f' || fieldType == 'v')// use key: tmplid, fieldtype,
													// fieldid
			for (int i = 0; i < records.length; i++) {
				if (records[i].getTmplId() == tmplId
						&& records[i].getFieldType() == fieldType
						&& records[i].getFieldId() == fieldIdOrRecMarcId)
					return records[i];
			}
		else
			// use key: tmplid, fieldtype, recmarcid
			for (int i = 0; i < records.length; i++) {
				if (records[i].getTmplId() == tmplId
						&& records[i].getFieldType() == fieldType
						&& records[i].getRecMarcId() == fieldIdOrRecMarcId)
					return records[i];
			}
		return null;

	}

	/**
	 * These getters read one field of getTmplDetailRecord's result and need a matching row, since
	 * null is dereferenced.
	 */
	public static int getOrderFromDetail(int tmplId, char fieldType,
			int fieldIdOrRecMarcId) {
		return getTmplDetailRecord(tmplId, fieldType, fieldIdOrRecMarcId)
				.getOrder();
	}

	public static int getGroupFromDetail(int tmplId, char fieldType,
			int fieldIdOrRecMarcId) {
		return getTmplDetailRecord(tmplId, fieldType, fieldIdOrRecMarcId)
				.getGroup();
	}

	/**
	 * The char indicator is widened to int, so the caller gets its character code: indicator '1'
	 * comes back as 49, and a blank ' ' as 32.
	 */
	public static int getInd1FromDetail(int tmplId, char fieldType,
			int fieldIdOrRecMarcId) {
		return getTmplDetailRecord(tmplId, fieldType, fieldIdOrRecMarcId)
				.getIndicator1();
	}

	public static int getInd2FromDetail(int tmplId, char fieldType,
			int fieldIdOrRecMarcId) {
		return getTmplDetailRecord(tmplId, fieldType, fieldIdOrRecMarcId)
				.getIndicator2();
	}

	public static String getDefaultFromDetail(int tmplId, char fieldType,
			int fieldIdOrRecMarcId) {
		return getTmplDetailRecord(tmplId, fieldType, fieldIdOrRecMarcId)
				.getDefaultValue();
	}

	public static char getMandatoryCodeFromDetail(int tmplId, char fieldType,
			int fieldIdOrRecMarcId) {
		return getTmplDetailRecord(tmplId, fieldType, fieldIdOrRecMarcId)
				.getMandatory();
	}

	/**
	 * A manual check: it initialises Config, prints every template as " : "-separated fields, then
	 * prints two isSharable results.
	 */
	public static void main(String args[]) {
		try {
			Config.initial('a');
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("out");
		
		TemplateRecord[] records = TemplateManager.getAllTemplateRecords();
		
		for(int i=0;i<records.length;i++){
			System.out.println(records[i].getTmplId()+" : "+records[i].getStaffId()+" : "+records[i].getRecType()+" : "+records[i].getTypeMat()+" : "
					 +records[i].getUpdatedTimestamp()+" : "+records[i].getTmplName()+" : "+records[i].getEnDesc()+" : "+records[i].getSharable());
		}
		
		// The empty string forces string concatenation of the two booleans, which print with no
		// separator, for example "truefalse".
		System.out.println(TemplateManager.isSharable(82)+ "" +isSharable(78));
	}
}
