package com.lm.circulation;

import static org.junit.Assert.assertTrue;

import com.lm.circulation.patronmanagement.PatronManagementLogic;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 50: a patron who owes nothing and has nothing on loan or on hold is deleted. */
public class PatronManagementTest {

	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
		CirculationFixture.guiSettings();
	}

	@Test
	public void aPatronWithNothingOutstandingIsDeleted() throws Exception {
		int ptn = CirculationFixture.patron("Leaving");
		Shell shell = new Shell(Display.getDefault());
		try {
			assertTrue(new PatronManagementLogic().deletePatron(ptn, shell));
		} finally {
			shell.dispose();
		}
		String state = CirculationFixture.value("SELECT REC_STATE FROM LMINST.PATRON WHERE PTNID = ?", ptn);
		assertTrue("patron left as " + state, state == null || "d".equals(state));
	}
}
