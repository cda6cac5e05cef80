package com.lm.circulation;

import com.lm.LmTestEnvironment;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.config.impl.ModuleFileReader;
import com.lm.common.config.impl.ThemeFileLoader;
import com.lm.common.db.DbConfig;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test data of the circulation tests: a fresh database with the shipped loan-rule setup, admin
 * signed in, and patrons and items made as the record editor stores them (base rows; record
 * creation through the editor belongs to the catalogue part).
 */
final class CirculationFixture {
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 10);

	private CirculationFixture() {
	}

	static void start() throws Exception {
		LmTestEnvironment.start();
		if (LmSession.getAuthentication() == null) {
			LmSession.initial();
		}
		if (LmSession.getCurrentStaff() == null || LmSession.getCurrentStaff().getStaffId() != 1) {
			LmSession.getAuthentication().signinStaff("admin", "admin", false);
		}
		PatronSession.startSession();
	}

	/** What ControlCenter loads besides the daemon's settings: the colour theme and the module list (online). */
	static void guiSettings() throws Exception {
		Field theme = Config.class.getDeclaredField("theme");
		theme.setAccessible(true);
		if (theme.get(null) == null) {
			ThemeFileLoader loader = new ThemeFileLoader("default");
			loader.initial();
			theme.set(null, loader);
		}
		Field module = Config.class.getDeclaredField("module");
		module.setAccessible(true);
		if (module.get(null) == null) {
			ModuleFileReader reader = ModuleFileReader.createInstance(true, Config.LMAPP);
			reader.initial();
			module.set(null, reader);
		}
	}

	static Connection db() {
		return DbConfig.getInstance().getConnection();
	}

	/** A patron of class 1 whose card is valid for a year; returns PTNID. */
	static int patron(String lastName) throws SQLException {
		String barcode = "P" + SEQ.incrementAndGet();
		try (PreparedStatement ps = db().prepareStatement("INSERT INTO LMINST.PATRON (PTNCLASSID, BARCODE, FNAME, LNAME,"
				+ " HOME_BRANCH, EXP_DATE, CREATED, UPDATED, EMAIL) VALUES (1, ?, 'Test', ?, 'MAI', ?, CURRENT_TIMESTAMP,"
				+ " CURRENT_TIMESTAMP, 'patron@localhost')", Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, barcode);
			ps.setString(2, lastName);
			ps.setDate(3, new Date(System.currentTimeMillis() + 365L * 86400000L));
			ps.executeUpdate();
			int ptnId = key(ps);
			db().commit();
			return ptnId;
		}
	}

	/** A title with one available item of class 1 at MAI001; returns ITEMID. */
	static int item(String title) throws SQLException {
		int bibId;
		try (PreparedStatement ps = db().prepareStatement("INSERT INTO LMINST.BIBBASE (BRANCHID, TITLE, CALL_NUM, CREATED,"
				+ " UPDATED, REC_STATE) VALUES ('MAI', ?, 'QA76 .T4', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'n')",
				Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, title);
			ps.executeUpdate();
			bibId = key(ps);
		}
		return itemOf(bibId);
	}

	/** One more available item of a title; returns ITEMID. */
	static int itemOf(int bibId) throws SQLException {
		int itemId;
		try (PreparedStatement ps = db().prepareStatement("INSERT INTO LMINST.ITEM (ITEMCLASSID, LOCID, BIBID, BARCODE,"
				+ " ACCESSION, PRICE, CREATED, UPDATED) VALUES (1, 'MAI001', ?, ?, ?, 250, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)",
				Statement.RETURN_GENERATED_KEYS)) {
			String barcode = String.valueOf(SEQ.incrementAndGet());
			ps.setInt(1, bibId);
			ps.setString(2, barcode);
			ps.setString(3, "A" + barcode);
			ps.executeUpdate();
			itemId = key(ps);
		}
		try (PreparedStatement ps = db().prepareStatement("INSERT INTO LMINST.BIBITEM (BIBID, ITEMID) VALUES (?, ?)")) {
			ps.setInt(1, bibId);
			ps.setInt(2, itemId);
			ps.executeUpdate();
		}
		db().commit();
		return itemId;
	}

	static String value(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = db().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	static void update(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = db().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
		db().commit();
	}

	private static int key(PreparedStatement ps) throws SQLException {
		try (ResultSet keys = ps.getGeneratedKeys()) {
			keys.next();
			return keys.getInt(1);
		}
	}
}
