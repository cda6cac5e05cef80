package com.lm.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.LoginHistoryOperator;
import com.lm.common.dboperator.PermissionOperator;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.LoginHistoryRecord;
import com.lm.common.dboperator.bean.Permission;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.view.StaffInformationComposite;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.tools.Screens;

import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A staff account made and given permissions as the staff management screen saves
 * them, its sign-in, and the login history that lists it.
 */
public class StaffAndLoginHistoryTest {

	@BeforeClass
	public static void setUp() throws Exception {
		ManagementFixture.start();
	}

	@Test
	public void newStaffSignsInWithTheGrantedPermissionsAndIsInTheHistory() throws Exception {
		String login = "jane" + ManagementFixture.next();
		// the staff dialog's result, saved by StaffOperator.saveStaff (id -1: a new account)
		Staff staff = Staff.createInstance();
		staff.setStaffId(-1);
		staff.setLogin(login);
		staff.setPasswordWithSha1("secret");
		staff.setStaffName("Jane");
		staff.setStaffLastname(login);
		staff.setHonorific("Ms.");
		staff.setLocationId("MAI001");
		staff.setGroupId(1);
		staff.setLanguage('e');
		staff.setPermList(new Permission());
		assertEquals(1, StaffOperator.saveStaff(staff));
		assertTrue(DbConfig.getInstance().commit());
		int id = staff.getStaffId();

		// the permission table's Save: circulation (227) everywhere, nothing else
		Permission permissions = new Permission();
		permissions.add(227, 'A');
		assertEquals(1, PermissionOperator.updatePermission(permissions, id));
		assertTrue(DbConfig.getInstance().commit());

		Staff signedIn = Staff.createInstance();
		assertEquals(1, LoginHistoryOperator.authenticate(signedIn, login, "secret", false));
		assertEquals(id, signedIn.getStaffId());
		assertTrue(signedIn.getPermList().contains(227, true));
		assertFalse(signedIn.getPermList().contains(24, true));
		assertEquals(-1, LoginHistoryOperator.authenticate(Staff.createInstance(), login, "wrong", false));

		List<LoginHistoryRecord> today = LoginHistoryOperator.searchLoginHistory(null, new Date(), new Date(), 5000);
		boolean listed = false;
		for (LoginHistoryRecord record : today) {
			listed |= login.equals(record.getValue(2)) && "Jane".equals(record.getValue(1));
		}
		assertTrue(listed);
	}

	/** Answers the next password dialog with password twice and OK, or with Cancel when it is null. */
	private static void answerPassword(final Display display, final String password) {
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell open : display.getShells()) {
					List<Text> texts = Screens.all(open, Text.class);
					if (open.isVisible() && texts.size() == 2 && (texts.get(0).getStyle() & SWT.PASSWORD) != 0) {
						if (password == null) {
							Screens.click(Screens.button(open, "&Cancel"));
						} else {
							// typed: the fields take one character at a time
							for (char c : password.toCharArray()) {
								texts.get(0).append(String.valueOf(c));
								texts.get(1).append(String.valueOf(c));
							}
							Screens.click(Screens.button(open, "&OK"));
						}
						return;
					}
				}
				display.asyncExec(this);
			}
		});
	}

	/** In the staff dialog of a new account, Cancel on a second Set password keeps the first. */
	@Test
	public void cancellingASecondSetPasswordKeepsTheFirst() throws Exception {
		RecordFixture.startGui();
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			Staff staff = Staff.createInstance();
			staff.setStaffId(-1);
			staff.setLogin("joe" + ManagementFixture.next());
			StaffInformationComposite form = new StaffInformationComposite(shell, SWT.NONE);
			form.setEditable(true);
			form.show(staff);
			answerPassword(display, "secret");
			Screens.click(Screens.button(form, "&Set password"));
			answerPassword(display, null);
			Screens.click(Screens.button(form, "&Set password"));

			Staff set = Staff.createInstance();
			set.setPasswordWithSha1("secret");
			assertEquals(set.getPassword(), form.getStaff().getPassword());
		} finally {
			shell.dispose();
		}
	}
}
