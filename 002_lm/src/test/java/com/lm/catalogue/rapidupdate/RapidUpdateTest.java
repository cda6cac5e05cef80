package com.lm.catalogue.rapidupdate;

import static org.junit.Assert.assertEquals;

import com.lm.LmComponentContext;
import com.lm.LmTestEnvironment;
import com.lm.catalogue.import_export.CatalogueFixture;
import com.lm.common.db.DbConfig;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.tools.Screens;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

/**
 * Rapid update: the records a search finds get the new value of a field chosen with Add,
 * when Update is confirmed; a record not found, or whose update history can't be written, keeps
 * its value.
 */
public class RapidUpdateTest {

	private static String bibLevel(int bibId) throws Exception {
		try (PreparedStatement ps = CatalogueFixture.db().prepareStatement("SELECT BIB_LVL, REVISION FROM LMINST.BIBBASE WHERE BIBID = ?")) {
			ps.setInt(1, bibId);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getString(1) + rs.getInt(2);
			}
		}
	}

	private static void select(List list, String item) {
		list.setSelection(list.indexOf(item));
		list.notifyListeners(SWT.Selection, new Event());
	}

	@Test(timeout = 240000)
	public void theRecordsFoundGetTheNewValue() throws Exception {
		CatalogueFixture.startGui();
		int found = CatalogueFixture.importBooks(CatalogueFixture.book("Rapid level book", "Quick, A", "2015")).get(0);
		int other = CatalogueFixture.importBooks(CatalogueFixture.book("Slow level book", "Quick, B", "2016")).get(0);
		assertEquals("a1", bibLevel(found));

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		CTabFolder folder = new CTabFolder(shell, SWT.NONE);
		CTabItem tab = new CTabItem(folder, SWT.NONE);
		new RapidUpdateCatalogue(folder, new LmComponentContext(tab));
		folder.setSelection(tab);
		shell.setBounds(0, 0, 620, 460);
		shell.open();

		CCombo recordType = Screens.all(shell, CCombo.class).get(0);
		recordType.select(recordType.indexOf("Bibliographic"));
		recordType.notifyListeners(SWT.Modify, new Event());

		// Add: fixed field BIB_LVL, value m, OK (the dialog runs its own loop)
		display.asyncExec(() -> {
			Shell dialog = null;
			for (Shell open : display.getShells()) {
				if (!Screens.all(open, List.class).isEmpty()) {
					dialog = open;
				}
			}
			java.util.List<List> lists = Screens.all(dialog, List.class);
			select(lists.get(0), "Fix Field");
			select(lists.get(1), "BIB_LVL");
			// the values of the field chosen
			List value = Screens.all(dialog, List.class).get(2);
			for (int i = 0; i < value.getItemCount(); i++) {
				if (value.getItem(i).startsWith("m")) {
					value.setSelection(i);
					value.notifyListeners(SWT.Selection, new Event());
				}
			}
			Screens.click(Screens.button(dialog, "OK"));
		});
		Screens.click(Screens.button(shell, "&Add"));

		// search by title, Update; Yes on the question, then OK on the result (native message boxes)
		for (Text text : Screens.all(shell, Text.class)) {
			if (text.getEditable() && text.isVisible() && text.getParent() != recordType) {
				text.setText("Rapid level");
				break;
			}
		}
		Thread answer = RecordFixture.pressOnTheMessage(display, "Yes", "OK");
		Screens.click(Screens.button(shell, "&Update"));
		Screens.waitFor(display, () -> {
			try {
				return bibLevel(found).startsWith("m");
			} catch (Exception e) {
				return false;
			}
		});
		answer.interrupt();
		assertEquals("m2", bibLevel(found));
		assertEquals("a1", bibLevel(other));

		// again, with a second record found, when the update history can't be written: both are
		// reported Fail and keep their values, also after the next commit on the shared connection
		int again = CatalogueFixture.importBooks(CatalogueFixture.book("Rapid level again", "Quick, C", "2017")).get(0);
		execute("ALTER TABLE LMINST.BIBUPDATEHIST RENAME TO BIBUPDATEHIST_GONE");
		answer = RecordFixture.pressOnTheMessage(display, "Yes", "OK");
		try {
			Screens.click(Screens.button(shell, "&Update"));
			Screens.waitFor(display, () -> Screens.all(shell, Tree.class).stream().anyMatch(t -> t.getItemCount() == 3));
		} finally {
			answer.interrupt();
			execute("ALTER TABLE LMINST.BIBUPDATEHIST_GONE RENAME TO BIBUPDATEHIST");
		}
		DbConfig.getInstance().commit();
		assertEquals("m2", bibLevel(found));
		assertEquals("a1", bibLevel(again));
		shell.dispose();
	}

	private static void execute(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}
}
