package com.lm.serials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.ControlCenter;
import com.lm.LmTestEnvironment;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.serials.action.ActionPredict;
import com.lm.serials.checkin.ui.CreateCheckInRecordDialog;
import com.lm.serials.checkin.ui.SimpleComposite;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.IssueListSession;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Test data of the serial tests: a fresh database with the program's settings loaded as
 * ControlCenter loads them (the serial screens need the theme), admin signed in; serial titles
 * saved through the record code the record editor runs; check-in records made through the
 * screens' own dialogs; issues predicted as the Predict dialog does.
 */
final class SerialFixture {

	private SerialFixture() {
	}

	static void start() throws Exception {
		LmTestEnvironment.startDatabase();
		if (LmSession.getAuthentication() == null) {
			assertTrue(ControlCenter.prepareConfiguration(0));
		}
		if (LmSession.getCurrentStaff() == null || LmSession.getCurrentStaff().getStaffId() != 1) {
			assertEquals(1, LmSession.getAuthentication().signinStaff("admin", "admin", false));
		}
	}

	static Connection db() {
		return DbConfig.getInstance().getConnection();
	}

	/** A serial (bibliographic level s) with the title (and a uniform title, if given); returns its bibid. */
	static int serial(String title, String... uniformTitle) throws Exception {
		LMRecord rec = LMRecordFactory.createLMRecord('b');
		String[][] fixed = { { "BRANCHID", "MAI" }, { "REVISION", "1" }, { "REC_STATE", "n" }, { "BIB_STATUS", "m" },
				{ "REC_STATUS", "n" }, { "MAT_TYPE", "a" }, { "BIB_LVL", "s" }, { "TYPE_CTRL", " " }, { "CHAR_CODING", "a" },
				{ "ENCODE_LVL", " " }, { "CAT_FORM", "a" }, { "LINK_REQ", " " }, { "TYPE_MAT", "s" }, { "NAT_CONT", "" },
				{ "COUNTRY", "th" }, { "LANG", "eng" }, { "YEAR", "2024" }, { "EDITION", "" }, { "BRANCH_LIST", "" },
				{ "CREATED", "" }, { "UPDATED", "" } };
		for (String[] f : fixed) {
			rec.getFixedField().setValue(f[0], f[1]);
		}
		rec.getVarNonMARCField().setValue("INT_NOTE", "");
		rec.getVarNonMARCField().setValue("NOTE", "");
		rec.getMarcField().addMarcCtrlTag("008", "240101c20249999th mr p       0   a0eng d");
		for (String uniform : uniformTitle) {
			rec.getMarcField().addMarcDataTag("130", new char[] { 'a' }, new String[] { uniform }, '0', ' ');
		}
		rec.getMarcField().addMarcDataTag("245", new char[] { 'a' }, new String[] { title }, '0', '0');
		assertEquals(1, RecordOperator.saveRecord(rec, true, 'a').getStatus());
		DbConfig.getInstance().commit();
		return rec.getRecordId();
	}

	/**
	 * A check-in record of the bib made as the summary's New button does: the holdings record is
	 * created (Create Checkin Record dialog), then the basic unit's caption and frequency pattern
	 * is entered in the simple view (v./no., issues per volume, (year)/(month), frequency, an
	 * optional published-on code and issues per bound volume) and saved with OK. Returns the new
	 * CHKINID.
	 */
	static int checkin(final int bibid, final char frequency, final int perVolume, final String published,
			final int issuesPerBinding, final boolean updateHoldings) throws Exception {
		final Display display = Display.getDefault();
		final Shell parent = new Shell(display);
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = shell(display, "Create Checkin Record");
				display.asyncExec(new Runnable() {
					public void run() {
						Shell pattern = shell(display, "Define Check In caption and frequency pattern dialog");
						SimpleComposite simple = visibleSimple(pattern);
						simple.txEnum1.setText("v.");
						simple.txEnum2.setText("no.");
						simple.spPie.setSelection(perVolume);
						simple.txChro1.setText("(year)");
						simple.txChro2.setText("(month)");
						for (int i = 0; i < simple.cbFreq.getItemCount(); i++) {
							if (simple.cbFreq.getItem(i).charAt(0) == frequency) {
								simple.cbFreq.select(i);
							}
						}
						if (published != null) {
							simple.txPrev.setText(published);
						}
						simple.spBind.setSelection(issuesPerBinding);
						simple.btUpdate.setSelection(updateHoldings);
						press(pattern, "&OK");
					}
				});
				press(dialog, "&Continue");
			}
		});
		new CreateCheckInRecordDialog(parent, SWT.NONE).open(bibid);
		parent.dispose();
		return Integer.parseInt(value("SELECT MAX(CHKINID) FROM LMINST.CHECKIN WHERE BIBID = ?", bibid));
	}

	/**
	 * Predicts issues from the first one, as the Predict dialog does (its start issue from the
	 * check-in record's pattern), and saves the issue list. orderid -1: copies entered by hand.
	 */
	static void predict(int chkinid, int count, int copies, int orderid, int year, int month, int day, String... enumeration)
			throws Exception {
		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		CheckInRecord checkin = IssueListSession.getIssueListRecord().getCheckInRecord();
		HoldingsIssue start = HoldingsIssue.createHoldingsIssue(IssuePattern.parseIssuePatternFromString(checkin.getMarc_85x()));
		Calendar published = Calendar.getInstance(Locale.US);
		published.clear();
		published.set(year, month - 1, day);
		assertTrue(new ActionPredict(checkin, orderid, count, copies, start, published, 0, enumeration, new String[0]).doit());
		assertTrue(IssueListSession.saveRevision());
	}

	/** Presses the button with the text (selection listeners run as on a click). */
	static void press(Composite parent, String text) {
		Button button = find(parent, Button.class, text);
		button.notifyListeners(SWT.Selection, null);
	}

	/** Presses Enter in a moment, e.g. on the OK of the message box a step opens. */
	static void pressEnterLater(final Display display) {
		display.timerExec(1500, new Runnable() {
			public void run() {
				for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					Event key = new Event();
					key.type = type;
					key.character = SWT.CR;
					key.keyCode = SWT.CR;
					display.post(key);
				}
			}
		});
	}

	static Shell shell(Display display, String title) {
		for (Shell shell : display.getShells()) {
			if (!shell.isDisposed() && title.equals(shell.getText())) {
				return shell;
			}
			for (Shell child : shell.getShells()) {
				if (!child.isDisposed() && title.equals(child.getText())) {
					return child;
				}
			}
		}
		throw new AssertionError("no window " + title);
	}

	private static SimpleComposite visibleSimple(Composite parent) {
		for (Control control : parent.getChildren()) {
			if (control instanceof SimpleComposite && control.getVisible()) {
				return (SimpleComposite) control;
			}
			if (control instanceof Composite) {
				SimpleComposite found = visibleSimple((Composite) control);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		List<Composite> todo = new ArrayList<Composite>();
		todo.add(parent);
		while (!todo.isEmpty()) {
			for (Control control : todo.remove(0).getChildren()) {
				if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText()))) {
					return type.cast(control);
				}
				if (control instanceof Composite) {
					todo.add((Composite) control);
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}

	static String value(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = db().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	static List<String> column(String sql, Object... args) throws SQLException {
		List<String> values = new ArrayList<String>();
		try (PreparedStatement ps = db().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getString(1));
				}
			}
		}
		return values;
	}

	/** Runs an update, commits it and returns the number of rows it changed. */
	static int update(String sql, Object... args) throws SQLException {
		int rows;
		try (PreparedStatement ps = db().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			rows = ps.executeUpdate();
		}
		db().commit();
		return rows;
	}

	/** Runs an insert and returns the generated key. */
	static int key(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = db().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				rs.next();
				int id = rs.getInt(1);
				db().commit();
				return id;
			}
		}
	}
}
