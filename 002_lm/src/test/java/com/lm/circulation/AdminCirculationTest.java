package com.lm.circulation;

import static org.junit.Assert.assertEquals;

import com.lm.LmComponentContext;
import com.lm.circulation.admin.AdminCirculationComp;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.tools.Screens;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 67: admin runs "Archive old transactions" of Admin Circulation (its permission is declared and given to admin). */
public class AdminCirculationTest {

	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
		CirculationFixture.guiSettings();
	}

	@Test
	public void adminOpensTheArchiveTask() throws Exception {
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		CTabFolder folder = new CTabFolder(shell, SWT.NONE);
		new AdminCirculationComp(folder, new LmComponentContext(new CTabItem(folder, SWT.NONE)));
		List tasks = Screens.all(shell, List.class).get(0);
		tasks.setSelection(tasks.indexOf(AdminCirculationComp.TASK_OLD_TO_ARCHIVE));

		final String[] opened = { null };
		display.asyncExec(() -> {
			for (Shell open : display.getShells()) {
				if ("Move Data to Archive".equals(open.getText())) {
					opened[0] = open.getText();
					open.close();
				}
			}
		});
		// without the permission a message box says so: Enter closes it
		Thread answer = RecordFixture.answerTheMessage(display);
		try {
			Screens.click(Screens.button(shell, "&Select"));
		} finally {
			answer.interrupt();
			shell.dispose();
		}
		assertEquals("Move Data to Archive", opened[0]);
	}
}
