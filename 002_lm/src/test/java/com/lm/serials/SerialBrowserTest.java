package com.lm.serials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.LmComponentContext;
import com.lm.LmTestEnvironment;
import com.lm.common.generalsearch.impl.view.IndexComposite;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.common.recordmanager.lmrecordviewer.summary.CheckinSummary;
import com.lm.common.recordmanager.lmrecordviewer.summary.SummaryTableItem;
import com.lm.serials.action.RelinkDialog;
import com.lm.serials.action.RelinkRecord;
import com.lm.serials.checkin.SerBrowserComposite;
import com.lm.serials.checkin.SerBrowserController;
import com.lm.serials.checkin.SerialsCheckin;
import com.lm.serials.checkin.ui.SerBrowserView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.marc4j.marc.DataField;
import org.marc4j.marc.VariableField;

/**
 * Serial title browser: the check-in browser finds a serial title by its title index,
 * the selected row gives its bibid to the summary, whose check-in list shows the title's check-in
 * record; then a title with a uniform title re-linked to a new title.
 */
public class SerialBrowserTest {

	@Test(timeout = 180000)
	public void titleFoundAndItsCheckinRecordsSummarised() throws Exception {
		SerialFixture.start();
		int bibid = SerialFixture.serial("Browsing Quarterly Review");
		int chkinid = SerialFixture.checkin(bibid, 'q', 4, null, 1, false);

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		// as SerialsCheckin builds its browser tab
		SerBrowserView view = new SerBrowserView(shell, SWT.NONE);
		SerBrowserController browser = new SerBrowserController(view.getCTabFolder());
		view.openBrowserTab(browser.getBrowser(), "Browser");
		shell.setSize(1000, 700);
		shell.open();
		// the opening events (the index list empties the value field) come before typing
		while (display.readAndDispatch()) {
		}

		SerBrowserComposite composite = (SerBrowserComposite) browser.getBrowser();
		indexText(composite.getGeneralSearch().getGeneralSearchComposite()).setText("browsing quarterly");
		SerialFixture.press(composite.getGeneralSearch().getGeneralSearchComposite(), "&Search");
		Table table = composite.getTable();
		long end = System.currentTimeMillis() + 30000;
		while (composite.getDataList().isEmpty() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertEquals(1, table.getItemCount());
		assertEquals("Browsing Quarterly Review", composite.getDataList().get(0).getValue(1));

		table.select(0);
		table.notifyListeners(SWT.Selection, null);
		assertTrue(composite.getSummaryButton().isEnabled());
		assertEquals(bibid, browser.getSelectedBibId());

		ArrayList<SummaryTableItem> checkins = new CheckinSummary().getdataTable(browser.getSelectedBibId());
		assertEquals(1, checkins.size());
		assertEquals(String.valueOf(chkinid), checkins.get(0).getValue(1));
		assertEquals("Active", checkins.get(0).getValue(3));
		assertEquals("Quarterly", checkins.get(0).getValue(4));

		reLinkingATitleWithAUniformTitleLeavesOneTitle(shell);
		shell.dispose();
		aRelinkThatFailsLeavesTheHoldingsWithTheOldTitle(bibid);
	}

	/**
	 * Re-link of a title with a uniform title (130) besides its title (245), a new title typed and
	 * OK pressed: the new record's only 245 is the new title.
	 */
	private static void reLinkingATitleWithAUniformTitleLeavesOneTitle(Shell shell) throws Exception {
		int bibid = SerialFixture.serial("Review of the Month", "Monthly review");
		final Display display = shell.getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = SerialFixture.shell(display, "Choose bibliographic(s) to link to a new title");
				SerialFixture.find(dialog, Text.class, null).setText("Review of the Week");
				SerialFixture.press(dialog, "&OK");
			}
		});
		// the style SerialsCheckin's Re-link button opens it with
		RelinkRecord relink = new RelinkDialog(shell, SWT.APPLICATION_MODAL | SWT.MIN, bibid).open();
		List<VariableField> titles = relink.getNewRecord().getMarcField().getRecord().getVariableFields("245");
		assertEquals(1, titles.size());
		assertEquals("Review of the Week", ((DataField) titles.get(0)).getSubfield('a').getData());
	}

	/**
	 * The check-in component's Re-link on the found title, the new title saved in the record
	 * editor, while another staff member's unsaved change holds the title's check-in record: the
	 * title keeps its holdings.
	 */
	private static void aRelinkThatFailsLeavesTheHoldingsWithTheOldTitle(int bibid) throws Exception {
		final Display display = Display.getDefault();
		Shell window = new Shell(display);
		window.setLayout(new FillLayout());
		CTabFolder folder = new CTabFolder(window, SWT.NONE);
		new SerialsCheckin(folder, new LmComponentContext(new CTabItem(folder, SWT.NONE)));
		window.setSize(1000, 700);
		window.open();
		while (display.readAndDispatch()) {
		}
		SerBrowserComposite composite = SerialFixture.find(window, SerBrowserComposite.class, null);
		indexText(composite.getGeneralSearch().getGeneralSearchComposite()).setText("browsing quarterly");
		SerialFixture.press(composite.getGeneralSearch().getGeneralSearchComposite(), "&Search");
		long end = System.currentTimeMillis() + 30000;
		while (composite.getDataList().isEmpty() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		composite.getTable().select(0);
		composite.getTable().notifyListeners(SWT.Selection, null);

		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = SerialFixture.shell(display, "Choose bibliographic(s) to link to a new title");
				SerialFixture.find(dialog, Text.class, null).setText("Browsing Quarterly Digest");
				display.asyncExec(new Runnable() {
					public void run() {
						// the record editor: Save (the validator's findings: Close&Save), then Close
						Shell editor = SerialFixture.shell(display, "Record Editor Lite Dialog");
						display.asyncExec(new Runnable() {
							public void run() {
								SerialFixture.press(SerialFixture.shell(display, "Summary validate result dialog"), "Close&&&Save");
							}
						});
						SerialFixture.press(editor, "&Save");
						SerialFixture.press(editor, "&Close");
					}
				});
				SerialFixture.press(dialog, "&OK");
			}
		});
		try (Connection other = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm")) {
			other.setAutoCommit(false);
			other.createStatement().executeUpdate("UPDATE LMINST.CHECKIN SET STATUS = STATUS WHERE BIBID = " + bibid);
			Thread ok = RecordFixture.pressOnTheMessage(display, "OK");
			SerialFixture.press(composite, "Re-link");
			ok.interrupt();
			other.rollback();
		}
		window.dispose();
		assertEquals("1", SerialFixture.value("SELECT COUNT(*) FROM LMINST.HOLDBASE WHERE BIBID = ?", bibid));
	}

	/** The value field of the index search. */
	private static Text indexText(Composite parent) {
		for (Control control : parent.getChildren()) {
			if (control instanceof IndexComposite) {
				for (Control child : ((Composite) control).getChildren()) {
					if (child instanceof Text) {
						return (Text) child;
					}
				}
			}
			if (control instanceof Composite) {
				Text text = indexText((Composite) control);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
