/*
 * Sets up the Management tests and gives them JDBC helpers on the single connection DbConfig hands
 * out. start() brings up the test environment, signs in the admin staff account unless staff 1 is
 * already signed in, and loads the circulation session once; test classes call it from
 * @BeforeClass before using the other helpers. patron() and item() build rows through insert(),
 * and value() reads through column(); every helper commits right after its statement, so each
 * write or read ends its own transaction. next() supplies the unique numbers used for barcodes and
 * names.
 */
package com.lm.management;

import com.lm.LmTestEnvironment;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test data of the Management tests: a fresh database, admin signed in, and rows of their own
 * (patrons and items as the record editor stores them; records belong to the catalogue part).
 */
final class ManagementFixture {
	/**
	 * Seeded from the clock so numbers differ between runs started at different times: the last
	 * five digits of the milliseconds times ten, at most 999,990; milliseconds ending in 12345
	 * give 123450, and the first next() returns 123451.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 10);

	private ManagementFixture() {
	}

	static void start() throws Exception {
		LmTestEnvironment.start();
		// Signs in only when nobody is signed in or the signed-in staff is not id 1, so later test
		// classes reuse the admin session.
		if (LmSession.getCurrentStaff() == null || LmSession.getCurrentStaff().getStaffId() != 1) {
			LmSession.getAuthentication().signinStaff("admin", "admin", false);
		}
		// A null rule assignment set is taken as a session not yet loaded; once it is loaded, it
		// is not loaded again here.
		if (CircSession.getRuleAssignSet() == null) {
			CircSession.LoadSession();
		}
	}

	static Connection db() {
		return DbConfig.getInstance().getConnection();
	}

	static int next() {
		return SEQ.incrementAndGet();
	}

	/** A patron of a class whose card is valid for a year; returns PTNID. */
	static int patron(int ptnClassId, String lastName, String commPref) throws SQLException {
		return insert("INSERT INTO LMINST.PATRON (PTNCLASSID, BARCODE, FNAME, LNAME, HOME_BRANCH, EXP_DATE, CREATED,"
				+ " UPDATED, EMAIL, COMM_PREF) VALUES (?, ?, 'Test', ?, 'MAI', DATEADD('YEAR', 1, CURRENT_DATE),"
				+ " CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'patron@localhost', ?)", ptnClassId, "P" + next(), lastName, commPref);
	}

	/** A title with one item of a class at a location; returns ITEMID. */
	static int item(int itemClassId, String locId, String title) throws SQLException {
		// The branch is the first three characters of the location, so "MAI001" gives "MAI"; a
		// location shorter than three characters throws.
		int bibId = insert("INSERT INTO LMINST.BIBBASE (BRANCHID, TITLE, CALL_NUM, CREATED, UPDATED, REC_STATE)"
				+ " VALUES (?, ?, 'QA76 .M3', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'n')", locId.substring(0, 3), title);
		String barcode = String.valueOf(next());
		int itemId = insert("INSERT INTO LMINST.ITEM (ITEMCLASSID, LOCID, BIBID, BARCODE, ACCESSION, PRICE, CREATED,"
				+ " UPDATED) VALUES (?, ?, ?, ?, ?, 250, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)", itemClassId, locId, bibId,
				barcode, "A" + barcode);
		update("INSERT INTO LMINST.BIBITEM (BIBID, ITEMID) VALUES (?, ?)", bibId, itemId);
		return itemId;
	}

	static int insert(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = db().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			set(ps, params);
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				// With no generated key, next() is false and getInt throws, so nothing is
				// committed.
				keys.next();
				int key = keys.getInt(1);
				db().commit();
				return key;
			}
		}
	}

	static String value(String sql, Object... params) throws SQLException {
		List<String> values = column(sql, params);
		return values.isEmpty() ? null : values.get(0);
	}

	static List<String> column(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = db().prepareStatement(sql)) {
			set(ps, params);
			List<String> values = new ArrayList<String>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getString(1));
				}
			}
			db().commit();
			return values;
		}
	}

	static void update(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = db().prepareStatement(sql)) {
			set(ps, params);
			ps.executeUpdate();
		}
		db().commit();
	}

	/** The parameters of a stored procedure as the screens pass them. */
	static List<Object> params(Object... values) {
		return new ArrayList<Object>(Arrays.asList(values));
	}

	private static void set(PreparedStatement ps, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
	}
}
