package com.lm.acquisition;

import com.lm.LmTestEnvironment;
import com.lm.acquisition.common.AcqSession;
import com.lm.acquisition.common.VendorOperator;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.FiscalYearRecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.fund.FundManagementWorkFlow;
import com.lm.acquisition.fund.model.FundTreeItem;
import com.lm.acquisition.request.RequestWorkflow;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.config.impl.ThemeFileLoader;
import com.lm.common.db.DbConfig;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test data of the acquisition tests: a fresh database, admin signed in, the acquisition session
 * loaded; fiscal years, funds and requests made through the workflows the screens call; patrons
 * and vendors as base rows (the patron editor belongs to circulation, the vendor dialog writes
 * the same row).
 */
final class AcqFixture {
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 10);

	private AcqFixture() {
	}

	/**
	 * The settings are loaded as the daemon loads them, plus the colour theme the screens load
	 * (the invoice rows colour themselves from it).
	 */
	static void start() throws Exception {
		LmTestEnvironment.start();
		Field field = Config.class.getDeclaredField("theme");
		field.setAccessible(true);
		if (field.get(null) == null) {
			ThemeFileLoader theme = new ThemeFileLoader("default");
			theme.initial();
			field.set(null, theme);
		}
		if (LmSession.getAuthentication() == null) {
			LmSession.initial();
		}
		if (LmSession.getCurrentStaff() == null || LmSession.getCurrentStaff().getStaffId() != 1) {
			LmSession.getAuthentication().signinStaff("admin", "admin", false);
		}
		AcqSession.initial();
	}

	static Connection db() {
		return DbConfig.getInstance().getConnection();
	}

	static int seq() {
		return SEQ.incrementAndGet();
	}

	/** A patron of class 1 who prefers letters; returns PTNID. */
	static int patron(String lastName) throws SQLException {
		return key("INSERT INTO LMINST.PATRON (PTNCLASSID, BARCODE, FNAME, LNAME, HOME_BRANCH, CREATED, UPDATED)"
				+ " VALUES (1, ?, 'Test', ?, 'MAI', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)", "P" + seq(), lastName);
	}

	/** A vendor paid in THB who is sent printed letters; returns VENID (the vendor cache is reloaded). */
	static int vendor(String name) throws SQLException {
		return vendor(name, "l");
	}

	/** A vendor as the vendor dialog stores one, contacted by commPref (e e-mail, l letter). */
	static int vendor(String name, String commPref) throws SQLException {
		int venId = key("INSERT INTO LMINST.VENDOR (CREATED, UPDATED, REVISION, REC_STATE, COMM_PREF, VENDOR_TYPE,"
				+ " COUNTRY, DELIVER_LEN, CURRENCYTYPE, LANG, NAME, EMAIL, CONTACT_NAME, ACCT_NUM, TAX_NUMBER, ADDRESS1,"
				+ " ADDRESS2, PHONE1, PHONE2, FAX, URL, INT_NOTE, NOTE) VALUES (CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1,"
				+ " 'n', ?, 'b', 'th', 30, 'THB', 'e', ?, 'vendor@localhost', 'Sales', '', '', '', '', '', '', '', '', '',"
				+ " '')", commPref, name);
		VendorOperator.initial();
		return venId;
	}

	/**
	 * An open fiscal year with one top fund per amount, made as the fund window does (new year,
	 * funds added to the tree, saved with a note, year opened), for a branch of its own (a branch
	 * opens one year at a time); returns the fund ids.
	 */
	static int[] openYear(String year, double... amounts) throws SQLException {
		return openYear(year, "B" + seq(), amounts);
	}

	static int[] openYear(String year, String branchId, double... amounts) throws SQLException {
		FundManagementWorkFlow flow = new FundManagementWorkFlow();
		FiscalYearRecord fiscal = new FiscalYearRecord();
		fiscal.setYear(year);
		fiscal.setBranchId(branchId);
		fiscal.setStartDate(new Date());
		fiscal.setEndDate(new Date(System.currentTimeMillis() + 364L * 86400000L));
		int fiscalId = flow.editFiscalYear(fiscal, -1);
		FundTreeItem root = new FundTreeItem();
		for (int i = 0; i < amounts.length; i++) {
			FundRecord fund = new FundRecord();
			fund.setName("Fund " + (i + 1));
			fund.setAmount(amounts[i]);
			fund.setFundId(-2 - i);
			fund.setParentFund(-1);
			fund.setFiscalId(fiscalId);
			fund.setLevel(1);
			flow.newFund(root, fund);
		}
		flow.saveFund(root, -1, "budget " + year);
		flow.openFiscalYear(fiscalId);
		int[] ids = new int[amounts.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = Integer.parseInt(value("SELECT FUNDID FROM LMINST.FUND WHERE FISCALID = ? AND NAME = ?", fiscalId, "Fund " + (i + 1)));
		}
		return ids;
	}

	/** A librarian's request of a title for one patron, through the request workflow; returns REQID. */
	static int request(String title, String isn, int ptnId) throws SQLException {
		AcqRequestRecord request = new AcqRequestRecord();
		request.setTitle(title);
		request.setAuthor("Author " + title);
		request.setIsn(isn);
		request.setPublisher("Publisher");
		request.setYear(2024);
		request.setBibId(-1);
		request.setResId(1);
		request.addPatronRequest(-1, ptnId, 1, null, 'n', 'n', "MAI");
		int reqId = new RequestWorkflow(null).newrequest(request);
		DbConfig.getInstance().commit();
		return reqId;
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

	static double number(String sql, Object... params) throws SQLException {
		return Double.parseDouble(value(sql, params));
	}

	/** SQL run as the program runs it (DbParam), for statements only the DB2 driver reads. */
	static void run(String sql) throws SQLException {
		DbConfig.getInstance().updateRecord(sql);
		DbConfig.getInstance().commit();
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

	private static int key(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = db().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				keys.next();
				int id = keys.getInt(1);
				db().commit();
				return id;
			}
		}
	}
}
