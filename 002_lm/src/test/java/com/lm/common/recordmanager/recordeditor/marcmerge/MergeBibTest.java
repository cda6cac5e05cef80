package com.lm.common.recordmanager.recordeditor.marcmerge;

import static org.junit.Assert.assertEquals;

import com.lm.common.db.DbConfig;
import com.lm.common.recordmanager.RecordFixture;

import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Merging a duplicate bibliographic record into another (MergeBib, after the user has
 * picked the duplicate and said yes): the kept fields are chosen in the tag dialog (OK keeps the
 * primary's), the duplicate's items move over, the duplicate is deleted and the merge is filed in
 * its editing history.
 */
public class MergeBibTest {

	@Test(timeout = 120000)
	public void duplicateIsMergedIntoThePrimaryWithItsItems() throws Exception {
		RecordFixture.startGui();
		int primary = RecordFixture.book("Echidna days", "Smith, Ann");
		int duplicate = RecordFixture.book("Echidna days", "Smith, A.");
		int item = RecordFixture.item(duplicate, "3000222");

		final Display display = Display.getDefault();
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Select required tag".equals(shell.getText()) && shell.isVisible()) {
						for (Control c : shell.getChildren()) {
							if (c instanceof Button && "&OK".equals(((Button) c).getText())) {
								c.notifyListeners(SWT.Selection, null);
								return;
							}
						}
					}
				}
				display.timerExec(300, this);
			}
		});
		// the step the summary's and the browser's Merge run once the user has confirmed
		Method merge = MergeBib.class.getDeclaredMethod("mergeBibbase", int.class, int.class);
		merge.setAccessible(true);
		assertEquals(1, merge.invoke(new MergeBib(new Shell(display)), primary, duplicate));
		DbConfig.getInstance().commit();

		assertEquals("d", RecordFixture.value("SELECT REC_STATE FROM LMINST.BIBBASE WHERE BIBID = ?", duplicate));
		assertEquals("n", RecordFixture.value("SELECT REC_STATE FROM LMINST.BIBBASE WHERE BIBID = ?", primary));
		assertEquals(String.valueOf(primary), RecordFixture.value("SELECT BIBID FROM LMINST.ITEM WHERE ITEMID = ?", item));
		assertEquals(String.valueOf(primary), RecordFixture.value("SELECT BIBID FROM LMINST.BIBITEM WHERE ITEMID = ?", item));
		assertEquals(String.valueOf(primary),
				RecordFixture.value("SELECT TARGETID FROM LMINST.BIBUPDATEHIST WHERE BIBID = ? AND ACTION = 'm'", duplicate));
		assertEquals("Smith, Ann", RecordFixture.value("SELECT DATA FROM LMINST.BIBTAG WHERE BIBID = ? AND TAG = '100'", primary));
	}
}
