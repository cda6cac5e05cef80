package com.lm.common.recordmanager;

import com.lm.ControlCenter;
import com.lm.LmTestEnvironment;
import com.lm.common.misc.Messenger;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Subfield;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Test data of the search and record editing tests: a fresh database with admin signed in, and
 * records made as the record editor makes them (a default template, the fields typed in,
 * RecordOperator.saveRecord).
 */
public final class RecordFixture {

	private RecordFixture() {
	}

	public static void start() throws Exception {
		LmTestEnvironment.start();
		if (LmSession.getAuthentication() == null) {
			LmSession.initial();
		}
		if (LmSession.getCurrentStaff() == null || LmSession.getCurrentStaff().getStaffId() != 1) {
			LmSession.getAuthentication().signinStaff("admin", "admin", false);
		}
	}

	/**
	 * For tests of screens: the program's own start (ControlCenter, with the colour theme the
	 * dialogs use) on a fresh database, admin signed in; messages close by themselves (LMCONFIG
	 * 90-92, read by Messenger.initial) as nobody answers them.
	 */
	public static void startGui() throws Exception {
		LmTestEnvironment.startDatabase();
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm")) {
			c.createStatement().executeUpdate("MERGE INTO LMINST.LMCONFIG (CONFIGID, EN_DESC, TH_DESC, VALUE) KEY (CONFIGID)"
					+ " VALUES (90, 'Messages close by themselves', 'Messages close by themselves', 'true')");
			c.createStatement().executeUpdate("UPDATE LMINST.LMCONFIG SET VALUE = '200' WHERE CONFIGID IN (91, 92)");
		}
		if (!ControlCenter.prepareConfiguration(0)) {
			throw new IllegalStateException("LM did not start");
		}
		Messenger.initial();
		LmSession.getAuthentication().signinStaff("admin", "admin", false);
	}

	/** A new record of the type from its default template (1 book, 2 authority, 3 holding, 4 item). */
	public static LMRecord fromTemplate(char type) {
		LMRecord record = LMRecordFactory.createLMRecord(type);
		LMRecordFactory.resetLMRecordSomeField(record);
		RecordOperator.loadRecordFromTemplate(record, new int[] { 2, 1, 3, 4 }["abhi".indexOf(type)]);
		return record;
	}

	/**
	 * Fills the first field of the tag the template gave (or a new one), as typed into the
	 * editor's template view: subfield codes and data alternate.
	 */
	public static void field(LMRecord record, String tag, char ind1, char ind2, String... codeAndData) {
		DataField field = (DataField) record.getMarcField().getRecord().getVariableField(tag);
		if (field == null) {
			record.getMarcField().addMarcDataTag(tag, new char[0], new String[0], ind1, ind2);
			List fields = record.getMarcField().getRecord().getVariableFields(tag);
			field = (DataField) fields.get(fields.size() - 1);
		}
		field.setIndicator1(ind1);
		field.setIndicator2(ind2);
		for (int i = 0; i < codeAndData.length; i += 2) {
			Subfield sf = field.getSubfield(codeAndData[i].charAt(0));
			if (sf == null) {
				field.addSubfield(MarcFactory.newInstance().newSubfield(codeAndData[i].charAt(0), codeAndData[i + 1]));
			} else {
				sf.setData(codeAndData[i + 1]);
			}
		}
	}

	/** Saves a new record as the editor does (template lines left empty are not kept); returns its id. */
	public static int save(LMRecord record) throws SQLException {
		if (record.getMarcField() != null) {
			for (Object f : new ArrayList(record.getMarcField().getRecord().getDataFields())) {
				DataField df = (DataField) f;
				for (Object sf : new ArrayList(df.getSubfields())) {
					if (((Subfield) sf).getData() == null || ((Subfield) sf).getData().length() == 0) {
						df.removeSubfield((Subfield) sf);
					}
				}
				if (df.getSubfields().isEmpty()) {
					record.getMarcField().getRecord().removeVariableField(df);
				}
			}
		}
		SaveReport report = RecordOperator.saveRecord(record, false, HeadingChangeOperator.CHANGE_FROM_CREATE);
		if (report.getStatus() != RecordOperator.STATE_SAVE_COMPLETE) {
			DbConfig.getInstance().rollback();
			throw new IllegalStateException("save failed: " + report.getStatus());
		}
		DbConfig.getInstance().commit();
		return record.getRecordId();
	}

	/** A book with a title (245 a) and, if given, an author (100 a) and subjects (650 a). */
	public static int book(String title, String author, String... subjects) throws SQLException {
		LMRecord bib = fromTemplate('b');
		field(bib, "245", '1', '0', "a", title);
		if (author != null) {
			field(bib, "100", '1', ' ', "a", author);
		}
		for (String subject : subjects) {
			bib.getMarcField().addMarcDataTag("650", new char[] { 'a' }, new String[] { subject }, ' ', '0');
		}
		return save(bib);
	}

	/** An item of a bibliographic record with a barcode. */
	public static int item(int bibId, String barcode) throws SQLException {
		LMRecord item = fromTemplate('i');
		item.getFixedField().setValue("BIBID", String.valueOf(bibId));
		item.getVarNonMARCField().setValue("BARCODE", barcode);
		item.getVarNonMARCField().setValue("CALL_NUM", "PZ7 .T4");
		return save(item);
	}

	/** The first column of the first row of a query, or null. */
	public static String value(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = DbConfig.getInstance().getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** Presses Enter every second, on the message box a window shows when it is done (a native dialog), until stopped. */
	public static Thread answerTheMessage(final Display display) {
		Thread answer = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
						Event key = new Event();
						key.type = type;
						key.character = SWT.CR;
						key.keyCode = SWT.CR;
						display.post(key);
					}
				}
			}
		};
		answer.setDaemon(true);
		answer.start();
		return answer;
	}

	/**
	 * Presses, every second until stopped, the button labelled with one of the answers on the native
	 * message boxes a window shows (GTK message dialogs; keys can't reach Yes, the box's focus stays
	 * on No). Found by label, so it doesn't depend on where the box stands or on the fonts.
	 */
	public static Thread pressOnTheMessage(final Display display, final String... answers) {
		Thread press = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					display.asyncExec(() -> {
						for (long box : nativeDialogs("GtkMessageDialog")) {
							press(box, Arrays.asList(answers));
						}
					});
				}
			}
		};
		press.setDaemon(true);
		press.start();
		return press;
	}

	/** The native dialogs of a GTK type (GtkMessageDialog, GtkFileChooserDialog) open now; on the UI thread. */
	public static List<Long> nativeDialogs(String type) {
		List<Long> dialogs = new ArrayList<Long>();
		long toplevels = GTK.gtk_window_list_toplevels();
		for (int i = 0; i < OS.g_list_length(toplevels); i++) {
			long window = OS.g_list_nth_data(toplevels, i);
			if (type.equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(window), false)) && GTK.gtk_widget_get_visible(window)) {
				dialogs.add(window);
			}
		}
		OS.g_list_free(toplevels);
		return dialogs;
	}

	private static void press(long widget, List<String> answers) {
		if (GTK.GTK_IS_BUTTON(widget)) {
			long[] label = new long[1];
			OS.g_object_get(widget, Converter.javaStringToCString("label"), label, 0);
			if (answers.contains(Converter.cCharPtrToJavaString(label[0], true))) {
				GTK.gtk_widget_activate(widget);
			}
		} else if (GTK.GTK_IS_CONTAINER(widget)) {
			long children = GTK3.gtk_container_get_children(widget);
			for (int i = 0; i < OS.g_list_length(children); i++) {
				press(OS.g_list_nth_data(children, i), answers);
			}
			OS.g_list_free(children);
		}
	}
}
