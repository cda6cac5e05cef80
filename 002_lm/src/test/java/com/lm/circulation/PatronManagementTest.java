package com.lm.circulation;

import static org.junit.Assert.assertTrue;

import com.lm.circulation.patronmanagement.PatronManagementLogic;
import com.lm.common.config.Config;
import com.lm.common.config.impl.ModuleFileReader;

import java.lang.reflect.Field;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 50: a patron who owes nothing and has nothing on loan or on hold is deleted. */
public class PatronManagementTest {

	/** The settings as the daemon loads them, plus the module list ControlCenter loads (online: permissions are checked). */
	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
		Field field = Config.class.getDeclaredField("module");
		field.setAccessible(true);
		if (field.get(null) == null) {
			ModuleFileReader module = ModuleFileReader.createInstance(true, Config.LMAPP);
			module.initial();
			field.set(null, module);
		}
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
