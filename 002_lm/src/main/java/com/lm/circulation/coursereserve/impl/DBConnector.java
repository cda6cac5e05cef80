package com.lm.circulation.coursereserve.impl;

import com.lm.circulation.common.model.CourseItemRecord;
import com.lm.circulation.coursereserve.ui.CourseReserveComposite;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.LoanRuleRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Static helpers that build SQL text against the tables under Config.getSchema() and run it
 * through the DbParam from DbConfig.getInstance(). String values pass through escape and numeric
 * ones through Integer.parseInt before being concatenated in. Most methods catch their own
 * exceptions and report failure as false, 0, null or an empty list rather than throwing.
 */
public class DBConnector {

	/**
	 * Doubles single quotes so a value can be placed inside a quoted SQL literal.
	 */
	private static String escape(String value) {
		// A value like O'Brien becomes O''Brien so it stays inside one literal. Null comes back as
		// null, and Java string concatenation then writes the four letters null between the
		// quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Function : Load all course data from Course table.
	 */
	public static boolean loadCourseReserve(ArrayList<CourseReserveRecord> courseData) {

		boolean isPassed = true;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		// The UI table is emptied before the query runs, so it stays empty if loading fails.
		CourseReserveComposite.table.removeAll();
		try {
			/*
			 * Retrieve courses details and number of course item included.
			 */
			rs = db
					.retrieveResultSet("SELECT c.courseid, c.code, c.name, c.semester, c.year, c.status, c.lecturer, c.note, count(itemid) AS itemcount "
							+ "FROM "
							+ Config.getSchema()
							+ ".course c "
							+ "LEFT JOIN "
							+ Config.getSchema()
							+ ".courseitem i "
							+ "ON c.courseid = i.courseid "
							+ "GROUP BY c.courseid, c.code, c.name, c.semester, c.year, c.status, c.lecturer, c.note");
			while (rs.next()) {
				CourseReserveRecord record = new CourseReserveRecord();
				record.setCode(rs.getString("CODE"));
				record.setName(rs.getString("NAME"));
				record.setSemester(rs.getInt("SEMESTER"));
				record.setYear(rs.getInt("YEAR"));
				record.setLecturer(rs.getString("LECTURER"));
				// count(itemid) skips the nulls that the LEFT JOIN produces, so a course with no
				// items is still listed, with itemcount 0.
				record.setItemCount(rs.getInt("ITEMCOUNT"));
				record.setCourseid(rs.getInt("COURSEID"));
				// A null or empty STATUS throws here. The catch then returns false, and rows
				// already added stay in courseData.
				record.setStatus(rs.getString("STATUS").charAt(0));
				record.setNote(rs.getString("NOTE"));
				courseData.add(record);
			}

			return isPassed;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);
			isPassed = false;
			return isPassed;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Function : Insert Course data into Course table.
	 * 
	 * @param courseData
	 *            : Value of every fields inside course reserve unit.
	 */
	public static boolean setCourseReserve(String[] courseData) {

		// Array order is code, name, semester, year, lecturer, note, status. Index 6 is written to
		// STATUS ahead of indexes 4 and 5, matching the column list.
		boolean isPassed = true;

		try {
			DbParam db1DbParam = DbConfig.getInstance();
			// A non-numeric semester or year throws while the text is being built, so no SQL runs
			// and false is returned.
			db1DbParam.updateRecord("INSERT INTO "
					+ Config.getSchema()
					+ ".COURSE (\"CODE\",\"NAME\",\"SEMESTER\",\"YEAR\",\"STATUS\",\"LECTURER\",\"NOTE\") "
					+ "VALUES('" + escape(courseData[0]) + "','" + escape(courseData[1])
					+ "'," + Integer.parseInt(courseData[2]) + ","
					+ Integer.parseInt(courseData[3]) + ",'" + escape(courseData[6])
					+ "','" + escape(courseData[4]) + "','" + escape(courseData[5]) + "')");
			// Changes are committed explicitly after updateRecord.
			db1DbParam.commit();

		} catch (SQLException e) {
			isPassed = false;
			e.printStackTrace();
		} catch (Exception e) {
			isPassed = false;
			e.printStackTrace();
		}
		return isPassed;

	}

	/**
	 * Function : Update data of a particular course reserve record.
	 * 
	 * @param corseData
	 *            : Value of every fields inside course reserve unit.
	 * @param courseId
	 *            : Unique number of reference to an existing course reserve.
	 */
	public static boolean updateCourseReserve(String[] corseData, int courseId) {
		// Uses the same array layout as setCourseReserve. The row is chosen only by courseId.
		boolean isPassed = true;

		try {
			DbParam db1DbParam = DbConfig.getInstance();
			db1DbParam.updateRecord("UPDATE " + Config.getSchema()
					+ ".COURSE SET \"CODE\" = '" + escape(corseData[0])
					+ "', \"NAME\" = '" + escape(corseData[1]) + "'," + "\"SEMESTER\" = "
					+ Integer.parseInt(corseData[2]) + ", \"YEAR\" ="
					+ Integer.parseInt(corseData[3]) + "," + "\"STATUS\" = '"
					+ escape(corseData[6]) + "',\"LECTURER\" = '" + escape(corseData[4])
					+ "',\"NOTE\" = '" + escape(corseData[5]) + "' "
					+ "WHERE \"COURSEID\" = " + courseId);
			db1DbParam.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			isPassed = false;
		}
		return isPassed;
	}

	/**
	 * Function : Load all item data of a particular course.
	 * 
	 * @param courseId
	 *            : Unique number of reference to an existing course reserve.
	 */
	public static boolean loadCourseItem(int courseId, ArrayList<CourseReserveItemRecord> itemCourseData) {
		boolean isPassed = true;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			/*
			 * Retrieve item details of the items inside the course.
			 */
			rs = db.retrieveResultSet("SELECT t.itemid, b.title, i.call_num, i.barcode, c.begin, c.end, s.name, s.semester,s.year FROM "
					+ Config.getSchema()
					+ ".bibitem t INNER JOIN  "
					+ Config.getSchema()
					+ ".bibbase b ON t.bibid = b.bibid INNER JOIN "
					+ Config.getSchema()
					+ ".item i ON t.itemid = i.itemid INNER JOIN  "
					+ Config.getSchema()
					+ ".courseitem c ON t.itemid = c.itemid INNER JOIN  "
					+ Config.getSchema()
					+ ".course s ON c.courseid = s.courseid where c.courseid ="
					+ courseId + " " + "ORDER BY c.itemid");


			while (rs.next()) {
				CourseReserveItemRecord record = new CourseReserveItemRecord();
				record.setItemid(rs.getInt("ITEMID"));
				record.setTitle(rs.getString("TITLE"));
				record.setCallNum(rs.getString("CALL_NUM"));
				record.setBegin(rs.getDate("BEGIN"));
				record.setEnd(rs.getDate("END"));
				record.setBarcode(rs.getString("BARCODE"));
				itemCourseData.add(record);
			}

			return isPassed;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);
			isPassed = false;
			return isPassed;
		} finally {
			db.releaseStatement(rs);
		}

	}

	/**
	 * Function : Load item and course data of a particular course.
	 * 
	 * @param courseId
	 *            : Unique number of reference to an existing course reserve.
	 */
	public static boolean loadCourseItemData(int courseId, ArrayList<CourseReserveItemDataRecord> itemCourseData) {
		// Produces one row per item in the course, with the course name, semester and year
		// repeated on every row.
		boolean isPassed = true;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			/*
			 * Retrieve item details of the items inside the course.
			 */

			rs = db.retrieveResultSet("SELECT t.itemid, b.title, i.call_num, i.barcode, c.begin, c.end, s.name, s.semester,s.year FROM "
					+ Config.getSchema()
					+ ".bibitem t INNER JOIN  "
					+ Config.getSchema()
					+ ".bibbase b ON t.bibid = b.bibid INNER JOIN "
					+ Config.getSchema()
					+ ".item i ON t.itemid = i.itemid INNER JOIN  "
					+ Config.getSchema()
					+ ".courseitem c ON t.itemid = c.itemid INNER JOIN  "
					+ Config.getSchema()
					+ ".course s ON c.courseid = s.courseid where c.courseid ="
					+ courseId + " " + "ORDER BY c.itemid");

			while (rs.next()) {
				CourseReserveItemDataRecord record = new CourseReserveItemDataRecord();
				record.itemCourseRecord.setBarcode(rs.getString("BARCODE"));
				record.itemCourseRecord.setTitle(rs.getString("TITLE"));
				record.itemCourseRecord.setCallNum(rs.getString("CALL_NUM"));
				record.courseRecord.setName(rs.getString("NAME"));
				record.courseRecord.setSemester(rs.getInt("SEMESTER"));
				record.courseRecord.setYear(rs.getInt("YEAR"));
				record.itemCourseRecord.setBegin(rs.getDate("BEGIN"));
				record.itemCourseRecord.setEnd(rs.getDate("END"));
				record.itemCourseRecord.setItemid(rs.getInt("ITEMID"));
				itemCourseData.add(record);
			}

			return isPassed;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);
			isPassed = false;
			return isPassed;
		} finally {
			db.releaseStatement(rs);
		}
	}


	/**
     * retrieve courseitem by courseid and itemid (itemid -1 matches any item).
     * 
     * @param itemId
     * @param courseId
     */
    public static CourseItemRecord getCourseItem(int itemId, int courseId) {
    	// When several rows match, the last one read wins. With itemId -1 and no ORDER BY, which
    	// row that is depends on the database. Returns null when nothing matches or on
    	// SQLException.
    	CourseReserveItemRecord record = null;
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            String sql = "SELECT ITEMID,BEGIN,END FROM " + Config.getSchema() + ".COURSEITEM "
            		+ "WHERE COURSEID = " + courseId;
            if (itemId != -1) {
                sql += " AND ITEMID = " + itemId;
            }
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                record = new CourseReserveItemRecord();
                record.setItemid(rs.getInt("ITEMID"));
                record.setBegin(rs.getDate("BEGIN"));
                record.setEnd(rs.getDate("END"));
            }
            
        } catch (SQLException e) {
            Logger.getLogger(DBConnector.class).error("Cannot retrieve course item by courseid : " + courseId, e);
            record = null;
        } finally {
            db.releaseStatement(rs);
        }
        return record;
    }
    
    /**
     * retrieve all courseitems by courseid.
     * 
     * @param courseId
     */
    public static ArrayList<CourseItemRecord> getCourseItems(int courseId) {
    	ArrayList<CourseItemRecord> records = new ArrayList<CourseItemRecord>();
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            String sql = "SELECT ITEMID,BEGIN,END FROM " + Config.getSchema() + ".COURSEITEM "
            		+ "WHERE COURSEID = " + courseId;
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                CourseReserveItemRecord record = new CourseReserveItemRecord();
                record.setItemid(rs.getInt("ITEMID"));
                record.setBegin(rs.getDate("BEGIN"));
                record.setEnd(rs.getDate("END"));
                records.add(record);
            }
            
        } catch (SQLException e) {
            Logger.getLogger(DBConnector.class).error("Cannot retrieve course item by courseid : " + courseId, e);
            // On failure the caller gets an empty list, never a partial one.
            records.clear();
        } finally {
            db.releaseStatement(rs);
        }
        return records;
    }
    
	/**
	 * Function : Retrieve item unique ID from Course Item table.
	 * 
	 * @param courseId
	 *            : Unique number of reference to an existing course reserve.
	 * @param courseItemId
	 *            : Items belonging to the other courses.
	 * @param couseItemId1
	 *            : Items belonging to this course.
	 */
	public static void getCourseItemId(int courseId, ArrayList<CourseItemRecord> courseItemId, ArrayList<CourseReserveItemRecord> couseItemId1) {

		// The first list receives items reserved in any other course and the second the items of
		// this course. An item in both shows up in both lists. On error both may be partly filled,
		// and nothing is reported to the caller.
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {

			rs = db.retrieveResultSet("SELECT \"ITEMID\",\"END\" FROM "
					+ Config.getSchema() + ".COURSEITEM " + "WHERE \"COURSEID\" !="
					+ courseId);
			while (rs.next()) {
				CourseReserveItemRecord record = new CourseReserveItemRecord();
				record.setItemid(rs.getInt("ITEMID"));
				record.setEnd(rs.getDate("END"));
				courseItemId.add(record);
			}
			// The first statement is released before rs is reused. The finally block releases only
			// the second one.
			db.releaseStatement(rs);

			rs = db.retrieveResultSet("SELECT \"ITEMID\",\"END\" FROM "
					+ Config.getSchema() + ".COURSEITEM " + "WHERE \"COURSEID\" = "
					+ courseId);
			while (rs.next()) {
				CourseReserveItemRecord record = new CourseReserveItemRecord();
				record.setItemid(rs.getInt("ITEMID"));
				record.setEnd(rs.getDate("END"));
				couseItemId1.add(record);
				
			}
			return;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);

			return;
		} finally {
			db.releaseStatement(rs);
		}

	}
	
	
	/**
	 * Function : Delete a course from CourseReserve table.
	 * 
	 * @param courseId
	 *            : Unique number of reference to an existing course reserve.
	 */
	public static boolean deleteCourseReserve(int courseId) {
		boolean isPassed = true;

		try {

			DbParam db1DbParam = DbConfig.getInstance();
			db1DbParam.updateRecord("DELETE FROM " + Config.getSchema()
					+ ".COURSE WHERE \"COURSEID\" = " + courseId);
			db1DbParam.commit();
		} catch (Exception ex) {
			isPassed = false;
			ex.printStackTrace();

		}

		return isPassed;
	}

	/**
	 * Function : 1) Check unique only existed itemId inside database. 2) Delete a
	 * course and item from CourseReserve table and update item info inside Item
	 * table .
	 * 
	 * @param courseId
	 *            : Unique number of reference to an existing course reserve.
	 * @param courseItemId1
	 *            : Items belonging to the other courses.
	 * @param courseItemId2
	 *            : Items belonging to this course.
	 */
	public static boolean deleteCourseReserve(int courseId, ArrayList<CourseReserveItemRecord> courseItemId1, ArrayList<CourseReserveItemRecord> courseItemId2) {
		boolean isPassed = true;
		// Despite its name, dupItem collects items of this course that no other course holds. Only
		// those have their course rule reset.
		ArrayList<String> dupItem = new ArrayList<String>();
		boolean dup = false;
		String parm1 = "(";

		for (int j = 0; j < courseItemId2.size(); j++) {
			CourseReserveItemRecord record1 = courseItemId2.get(j);
			parm1 += (record1.getItemid()) + ",";
		}
		parm1 = parm1.substring(0, parm1.length() - 1) + ")";

		try {
			/*
			 * Checking duplicate entries inside item table.
			 */
			String value1 = null, value2 = null;
			for (int i = 0; i < courseItemId2.size(); i++) {
				CourseReserveItemRecord record = courseItemId2.get(i);
				// Ids are compared as decimal strings, which gives the same result as comparing
				// the ints.
				value1 = Integer.toString(record.getItemid());
				dup = false;

				for (int j = 0; j < courseItemId1.size(); j++) {
					 record = courseItemId1.get(j);
					value2 = Integer.toString(record.getItemid());
					if (value1.equals(value2)) {
						dup = true;
						break;
					}
				}

				if (!dup) {
					dupItem.add(value1);
				}
			}

			String parm2 = "(";

			for (int j = 0; j < dupItem.size(); j++) {
				parm2 += dupItem.get(j) + ",";
			}
			parm2 = parm2.substring(0, parm2.length() - 1) + ")";

			DbParam db1DbParam = DbConfig.getInstance();
			// An empty dupItem leaves parm2 as ")", so the UPDATE is guarded. Items still used by
			// another course keep their COURSE_RULEID.
			if (dupItem.size() > 0) {
				db1DbParam.updateRecord("UPDATE " + Config.getSchema()
						+ ".ITEM SET \"COURSE_RULEID\" = -1 "
						+ "WHERE \"ITEMID\" IN " + parm2);
			}

			/*
			 * Delete all item included inside course reserved item table and name of
			 * course as well as the course code from the particular course reserve .
			 */
			db1DbParam.updateRecord("DELETE FROM " + Config.getSchema()
					+ ".COURSEITEM WHERE \"COURSEID\" =" + courseId);
			db1DbParam.updateRecord("DELETE FROM " + Config.getSchema()
					+ ".COURSE WHERE \"COURSEID\" = " + courseId);
			db1DbParam.commit();
			return isPassed;

		} catch (Exception e) {
			e.printStackTrace();
			isPassed = false;
		}

		return isPassed;
	}

	/**
	 * Function : 1) Check unique only existed itemId inside database. 2) Delete
	 * items from CourseReserve table and update item info inside Item table .
	 * 
	 * @param courseId
	 *            : Unique number of reference to an existing course reserve.
	 * @param courseItemId
	 *            : Unique number reference to a particular item existence in one or
	 *            more course.
	 */
	public static boolean deleteCourseReserve(int courseId,
			ArrayList<String> courseItemId) {

		boolean isPassed = true;
		boolean dup = false;
		ArrayList<String> dupItem = new ArrayList<String>();
		ArrayList<CourseItemRecord> itemId = new ArrayList<CourseItemRecord>();
		ArrayList<CourseReserveItemRecord> itemCourseId = new ArrayList<CourseReserveItemRecord>();
		// Loads the items held by other courses first, so the loop below can tell which items lose
		// their last course.
		getCourseItemId(courseId, itemId, itemCourseId);

		try {
			String parm1 = "(";
			for (int j = 0; j < courseItemId.size(); j++) {
				// parseInt normalises each id, so "007" becomes 7 in the IN list. A non-numeric
				// entry throws here, before any SQL runs.
				parm1 += Integer.parseInt(courseItemId.get(j)) + ",";
			}
			parm1 = parm1.substring(0, parm1.length() - 1) + ")";

			/*
			 * Checking duplicate entries inside item table.
			 */
			String value1 = null, value2 = null;
			for (int i = 0; i < courseItemId.size(); i++) {
				value1 = courseItemId.get(i).toString();
				dup = false;

				for (int j = 0; j < itemId.size(); j++) {
					// The cast holds because getCourseItemId fills this list with
					// CourseReserveItemRecord objects.
					CourseReserveItemRecord record = (CourseReserveItemRecord) itemId
							.get(j);
					value2 = Integer.toString(record.getItemid());

					// The raw input string is compared with the canonical form of the id. For
					// example, "7" matches item 7 but "007" does not.
					if (value1.equals(value2)) {
						dup = true;
						break;
					}
				}

				if (!dup) {
					// Ids pass through parseInt so the IN list holds plain decimal numbers.
					dupItem.add(Integer.toString(Integer.parseInt(value1)));
				}
			}

			String parm2 = "(";

			for (int j = 0; j < dupItem.size(); j++) {
				parm2 += dupItem.get(j) + ",";
			}
			parm2 = parm2.substring(0, parm2.length() - 1) + ")";

			DbParam db1DbParam = DbConfig.getInstance();
			if (dupItem.size() > 0) {
				db1DbParam.updateRecord("UPDATE " + Config.getSchema()
						+ ".ITEM SET \"COURSE_RULEID\" = -1 "
						+ "WHERE \"ITEMID\" IN " + parm2);
			}

			/*
			 * Delete all items from the particular course inside course reserved item
			 * table.
			 */
			db1DbParam.updateRecord("DELETE FROM " + Config.getSchema()
					+ ".COURSEITEM WHERE \"COURSEID\" =" + courseId + " "
					+ "AND \"ITEMID\" IN " + parm1);
			db1DbParam.commit();
			return isPassed;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);
			isPassed = false;
		}

		return isPassed;
	}

	/**
	 * Function : Get the course rule id from item table.
	 * 
	 * @param itemId
	 *            : Unique number reference to a particular item existence in one or
	 *            more course.
	 */
	public static int getCourseRuleId(int itemId) {

		// Returns 0 when the item row is missing or the query fails. If several rows came back,
		// the last one read would win.
		int courseRuleId = 0;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {

			rs = db.retrieveResultSet("SELECT \"COURSE_RULEID\" FROM "
					+ Config.getSchema() + ".ITEM " + "WHERE \"ITEMID\" ="
					+ itemId);
			while (rs.next()) {
				courseRuleId = rs.getInt("COURSE_RULEID");
			}
			return courseRuleId;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);

			return courseRuleId;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Function : Add a new item to a course list.
	 * 
	 * @param data
	 *            : Value of every fields of the course item.
	 */
	public static boolean addCourseItem(String[] data) {

		// Layout used here: 0 item id, 3 begin, 4 end, 6 loan rule id, 7 course id.
		boolean isPassed = true;

		try {
			DbParam db1DbParam = DbConfig.getInstance();
			// The item's COURSE_RULEID is set before the COURSEITEM row is added. Both statements
			// are committed together.
			db1DbParam.updateRecord("UPDATE " + Config.getSchema()
					+ ".ITEM SET \"COURSE_RULEID\" = " + Integer.parseInt(data[6]) + " "
					+ "WHERE \"ITEMID\" =" + Integer.parseInt(data[0]));
			// Positional VALUES relies on COURSEITEM's column order being course id, item id,
			// begin, end.
			db1DbParam.updateRecord("INSERT INTO " + Config.getSchema()
					+ ".COURSEITEM VALUES(" + Integer.parseInt(data[7]) + "," + Integer.parseInt(data[0]) + ",'"
					+ escape(data[3]) + "','" + escape(data[4]) + "')");
			db1DbParam.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			isPassed = false;
		}

		return isPassed;
	}

	/**
	 * Function : Delete an item from a particular course.
	 * 
	 * @param itemId
	 *            : Unique number reference to a particular item existence in one or
	 *            more course.
	 * @param courseId
	 *            : Unique number of reference to an existing course reserve.
	 */
	public static boolean deleteItem(int itemId, int courseId) {
		// Resets COURSE_RULEID to -1 only when no other course still holds the item, then removes
		// this course's link.
		boolean isPassed = true;
		boolean dup = false;

		ArrayList<CourseItemRecord> courseItemId1 = new ArrayList<CourseItemRecord>();
		ArrayList<CourseReserveItemRecord> courseItemId2 = new ArrayList<CourseReserveItemRecord>();

		getCourseItemId(courseId, courseItemId1, courseItemId2);

		for (int j = 0; j < courseItemId1.size(); j++) {
			// The cast holds because getCourseItemId adds CourseReserveItemRecord objects.
			CourseReserveItemRecord record = (CourseReserveItemRecord) courseItemId1.get(j);
			if (itemId == record.getItemid()) {
				dup = true;
			}
		}

		try {
			DbParam db1DbParam = DbConfig.getInstance();

			if (!dup) {
				db1DbParam.updateRecord("UPDATE " + Config.getSchema()
						+ ".ITEM SET \"COURSE_RULEID\" =-1 "
						+ "WHERE \"ITEMID\" =" + itemId);
			}

			db1DbParam.updateRecord("DELETE FROM " + Config.getSchema()
					+ ".COURSEITEM WHERE \"COURSEID\" =" + courseId + " "
					+ "AND \"ITEMID\" =" + itemId);
			db1DbParam.commit();
		} catch (Exception ex) {
			isPassed = false;
			ex.printStackTrace();
		}
		return isPassed;
	}

	/**
	 * Function : Update course item.
	 * 
	 * @param data
	 *            : Value of every fields of the course item.
	 */
	public static boolean updateCourseItem(String[] data) {

		// Uses the same array layout as addCourseItem: 0 item id, 3 begin, 4 end, 6 rule id, 7
		// course id.
		boolean isPassed = true;

		try {
			DbParam db1DbParam = DbConfig.getInstance();

			db1DbParam.updateRecord("UPDATE " + Config.getSchema()
					+ ".ITEM SET \"COURSE_RULEID\" = " + Integer.parseInt(data[6]) + " "
					+ "WHERE \"ITEMID\" =" + Integer.parseInt(data[0]));
			db1DbParam.updateRecord("UPDATE " + Config.getSchema()
					+ ".COURSEITEM SET \"BEGIN\" ='" + escape(data[3]) + "', "
					+ "\"END\" = '" + escape(data[4]) + "'" + "WHERE \"COURSEID\" = "
					+ Integer.parseInt(data[7]) + " AND \"ITEMID\" = "
					+ Integer.parseInt(data[0]));
			db1DbParam.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			isPassed = false;
		}
		return isPassed;
	}

	/**
	 * Function : Load all loan rule data from LoanRule table.
	 * 
	 */
	public static boolean getLoanRuleRecord(ArrayList<LoanRuleRecord> loanRuleRecord) {
		// Rules with an empty NAME are left out. Results are ordered by RULEID. A null or empty
		// TYPE throws at charAt and the method returns false.
		boolean isPassed = true;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			/*
			 * Retrieve loan rule details.
			 */
			rs = db.retrieveResultSet("SELECT \"RULEID\",\"TYPE\",\"NAME\" FROM "
					+ Config.getSchema()
					+ ".LOANRULE "
					+ "WHERE \"NAME\" <>'' ORDER BY \"RULEID\"");
			while (rs.next()) {
				LoanRuleRecord record = new LoanRuleRecord();
				record.setRuleid(rs.getInt("RULEID"));
				record.setType(rs.getString("TYPE").charAt(0));
				record.setName(rs.getString("NAME"));
				loanRuleRecord.add(record);
			}
			return isPassed;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);
			isPassed = false;
			return isPassed;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Function : Load loan rule data from LoanRule table.
	 * 
	 * @param itemId
	 *            : Unique number reference to a particular item existence in one or
	 *            more course.
	 * @param loanRuleData
	 *            : Data retrieve from loan rule table of database.
	 */
	public static boolean getLoanRule(int itemId, ArrayList<LoanRuleRecord> loanRuleData) {
		// Returns the rule whose RULEID equals the item's COURSE_RULEID. An item reset to -1
		// yields no row unless LOANRULE has a rule with that id.
		boolean isPassed = true;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			/*
			 * Retrieve loan rule details.
			 */
			rs = db.retrieveResultSet("SELECT \"RULEID\",\"NAME\" FROM "
					+ Config.getSchema()
					+ ".LOANRULE "
					+ "WHERE \"RULEID\" IN (SELECT \"COURSE_RULEID\" FROM "
					+ Config.getSchema() + ".ITEM WHERE \"ITEMID\" =" + itemId
					+ ")");
			while (rs.next()) {
				LoanRuleRecord record = new LoanRuleRecord();
				record.setRuleid(rs.getInt("RULEID"));
				record.setName(rs.getString("NAME"));
				loanRuleData.add(record);
			}
			return isPassed;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);
			isPassed = false;
			return isPassed;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Function : Load course reserve data from Course table.
	 * 
	 * @param itemId
	 *            : Unique number reference to a particular item existence in one or
	 *            more course.
	 * @param CourseRecord
	 *            : Data retrieve from course table of database.
	 */
	public static boolean getCourseReserveRecord(int itemId, ArrayList<CourseReserveRecord> CourseRecord) {
		// Lists every course whose COURSEITEM rows include itemId. STATUS and NOTE are not loaded.
		boolean isPassed = true;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			/*
			 * Retrieve course reserve details.
			 */
			rs = db.retrieveResultSet("SELECT \"CODE\",\"NAME\",\"SEMESTER\",\"YEAR\",\"LECTURER\",\"COURSEID\" FROM "
					+ Config.getSchema()
					+ ".COURSE WHERE \"COURSEID\" IN(SELECT \"COURSEID\" FROM "
					+ Config.getSchema()
					+ ".COURSEITEM WHERE \"ITEMID\" = "
					+ itemId + ")");
			while (rs.next()) {
				CourseReserveRecord record = new CourseReserveRecord();
				record.setCode(rs.getString("CODE"));
				record.setName(rs.getString("NAME"));
				record.setSemester(rs.getInt("SEMESTER"));
				record.setYear(rs.getInt("YEAR"));
				record.setLecturer(rs.getString("LECTURER"));
				record.setCourseid(rs.getInt("COURSEID"));
				CourseRecord.add(record);
			}
			return isPassed;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);
			isPassed = false;
			return isPassed;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Function : Load end dates of the course items from Course Item table.
	 * 
	 * @param courseId
	 *            : Unique number of reference to an existing course reserve.
	 * @param endDate
	 *            : End date of the existing course.
	 */
	public static boolean getEndDate(int courseId,
			ArrayList<CourseReserveItemRecord> endDate) {
		// Only the END date is set on each record. Item id and BEGIN are left at their defaults.
		boolean isPassed = true;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			/*
			 * Retrieve the end date details of the course reserve.
			 */
			rs = db.retrieveResultSet("SELECT \"END\" FROM " + Config.getSchema()
					+ ".COURSEITEM " + "WHERE \"COURSEID\"=" + courseId);
			while (rs.next()) {
				CourseReserveItemRecord record = new CourseReserveItemRecord();
				record.setEnd(rs.getDate("END"));
				endDate.add(record);
			}
			return isPassed;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);
			isPassed = false;
			return isPassed;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Function : Get item count inside course reserve table according to the item
	 * id.
	 * 
	 * @param itemId
	 *            : Unique number reference to a particular item existence in one or
	 *            more course.
	 * 
	 */
	public static int getItemCount(int itemId) {

		// COUNT always returns exactly one row, so an item in no course gives 0. The result is
		// also 0 on error.
		int itemCount = 0;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {

			rs = db.retrieveResultSet("SELECT COUNT(\"ITEMID\") AS ITEMCOUNT FROM "
					+ Config.getSchema()
					+ ".COURSEITEM "
					+ "WHERE \"ITEMID\" =" + itemId);
			while (rs.next()) {
				itemCount = rs.getInt("ITEMCOUNT");
			}
			return itemCount;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);
			return itemCount;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Function : Load duplicated course data from Course table.
	 * 
	 * @param data
	 *            : Value of every fields inside course reserve unit.
	 * @param courseID
	 *            : Unique number of reference to an existing course reserve.
	 * @param courseData
	 *            : Course data retrieved from course table.
	 */
	public static boolean getDupCourseData(String[] data, int courseID,
			ArrayList<CourseReserveRecord> courseData) {

		// Finds other courses with the same code, semester and year. The course being edited,
		// courseID, is excluded so it does not match itself. Array layout here is 0 code, 1
		// semester, 2 year, which differs from setCourseReserve.
		boolean dup = false;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {

			rs = db.retrieveResultSet("SELECT \"NAME\", \"LECTURER\", \"STATUS\", \"NOTE\" "
					+ "FROM " + Config.getSchema()
					+ ".COURSE "
					+ "WHERE CODE = '"
					+ escape(data[0])
					+ "' AND "
					+ "\"SEMESTER\" = "
					+ Integer.parseInt(data[1])
					+ " "
					+ "AND \"YEAR\" = "
					+ Integer.parseInt(data[2])
					+ " "
					+ "AND \"COURSEID\" != " + courseID);

			while (rs.next()) {
				CourseReserveRecord record = new CourseReserveRecord();
				record.setName(rs.getString("NAME"));
				record.setLecturer(rs.getString("LECTURER"));
				record.setStatus(rs.getString("STATUS").charAt(0));
				record.setNote(rs.getString("NOTE"));
				courseData.add(record);
				// dup becomes true once at least one row is read. If a later row fails, true can
				// still be returned from the catch.
				dup = true;
			}

			return dup;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);
			return dup;
		} finally {
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Function : Load duplicated course data from Course table.
	 * 
	 * @param data
	 *            : Value of every fields inside course reserve unit.
	 * @param courseData
	 *            : Course data retrieved from course table.
	 */
	public static boolean getDupCourseData(String[] data, ArrayList<CourseReserveRecord> courseData) {

		// Same check without excluding any course, for a course not yet stored. Uses the same 0
		// code, 1 semester, 2 year layout.
		boolean dup = false;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {

			rs = db.retrieveResultSet("SELECT \"NAME\", \"LECTURER\", \"STATUS\", \"NOTE\" "
					+ "FROM " + Config.getSchema()
					+ ".COURSE "
					+ "WHERE CODE = '"
					+ escape(data[0])
					+ "' AND "
					+ "\"SEMESTER\" = "
					+ Integer.parseInt(data[1])
					+ " "
					+ "AND \"YEAR\" = "
					+ Integer.parseInt(data[2]));

			while (rs.next()) {
				CourseReserveRecord record = new CourseReserveRecord();
				record.setName(rs.getString("NAME"));
				record.setLecturer(rs.getString("LECTURER"));
				record.setStatus(rs.getString("STATUS").charAt(0));
				record.setNote(rs.getString("NOTE"));
				courseData.add(record);
				dup = true;
			}

			return dup;

		} catch (Exception e) {
			Logger.getLogger(DBConnector.class).error("An error occur.", e);
			return dup;
		} finally {
			db.releaseStatement(rs);
		}
	}

}
