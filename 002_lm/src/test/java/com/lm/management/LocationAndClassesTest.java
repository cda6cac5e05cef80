package com.lm.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lm.LMSize;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchSet;
import com.lm.management.admin.model.CircNoticeSet;
import com.lm.management.admin.model.ItemClassSet;
import com.lm.management.admin.model.LocationSet;
import com.lm.management.admin.model.PatronClassSet;
import com.lm.management.admin.model.ReturnBranchSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the Location, Notice, Patron and Item class tabs and the branch
 * parameters of the Admin & Settings tab save (the sets the tabs edit, saved as their Save and
 * Add buttons do) and what circulation reads back from its session.
 */
public class LocationAndClassesTest {

	@BeforeClass
	public static void setUp() throws Exception {
		ManagementFixture.start();
	}

	@Test
	public void branchLocationReturnMapAndParameters() throws Exception {
		String id = "b" + (ManagementFixture.next() % 90 + 10);
		// the branch dialog's result (id lower-cased), padded to the branch columns
		String[] branch = new String[LMSize.BRANCH_COLUMN_COUNT];
		System.arraycopy(new String[] { id, "Branch " + id, "Branch " + id, "1 Library Road", id + "@library.example",
				"y - adjust", "30", "n - exclude", "y - adjust", "n - exclude", "24", "n - not allowed" }, 0, branch, 0, 12);
		// the Location tab edits the session's branches and locations
		BranchSet branches = CircSession.getBranchSet();
		branches.addRow(branch);
		branches.saveToDB();
		branches.refreshFromDB();

		LocationSet locations = CircSession.getLocationSet();
		locations.addRow(new String[] { id + "001", "Stacks", "Stacks" });
		locations.saveToDB();
		locations.refreshFromDB();

		// returns of MAI items accepted at the new branch
		ReturnBranchSet returns = new ReturnBranchSet();
		returns.refreshFromDB();
		returns.addRow(new String[] { "MAI", id });
		returns.saveToDB();

		// Admin & Settings: branch parameter Shelf_Len (hours on the hold shelf) set to 48 in a
		// set of its own, then the session is loaded again
		BranchSet parameters = new BranchSet();
		parameters.refreshFromDB();
		String[] row = parameters.getRowAsStringList(id);
		row[10] = "48";
		parameters.updateRow(id, row);
		parameters.saveToDB();
		CircSession.LoadSession();
		BranchAndLocation.refresh();

		assertEquals("Branch " + id, CircSession.getBranchSet().getRow(id).getEn_Name());
		assertEquals(48, CircSession.getBranchSet().getRow(id).getShelf_Len());
		assertEquals(30, CircSession.getBranchSet().getRow(id).getONight_Grace());
		assertEquals('y', CircSession.getBranchSet().getRow(id).getDue_Expire());
		assertEquals("Stacks", CircSession.getLocationSet().getRow(id + "001").getEn_Name());
		assertNotNull(CircSession.getReturnBranchSet().getRow("MAI" + id));

		// the return map's untick deletes the pair
		returns.deleteRow("MAI" + id);
		returns.saveToDB();
		CircSession.getReturnBranchSet().refreshFromDB();
		assertNull(CircSession.getReturnBranchSet().getRow("MAI" + id));
	}

	@Test
	public void noticeMessages() throws Exception {
		int code = 700 + ManagementFixture.next() % 200;
		CircNoticeSet notices = new CircNoticeSet();
		notices.refreshFromDB();
		notices.addRow(new String[] { String.valueOf(code), "Second overdue", "Please return the item.", "Please return the item." });
		notices.saveToDB();

		notices.refreshFromDB();
		String[] row = notices.getRowAsStringList(String.valueOf(code));
		row[2] = "Please return the item this week.";
		notices.updateRow(String.valueOf(code), row);
		notices.saveToDB();

		CircSession.LoadSession();
		assertEquals("Please return the item this week.",
				CircSession.getCircNoticeSet().getRow(String.valueOf(code)).getEn_Msg());
	}

	@Test
	public void patronAndItemClassSlots() throws Exception {
		// the patron class editor: slot 250 gets a name and limits, Save writes it
		PatronClassSet patronClasses = new PatronClassSet();
		patronClasses.refreshFromDB();
		patronClasses.updateRow("250", new String[] { "250", "Visiting scholar", "7", "3", "2", "50", "2", "0" });
		patronClasses.saveToDB();

		ItemClassSet itemClasses = new ItemClassSet();
		itemClasses.refreshFromDB();
		itemClasses.updateRow("250", new String[] { "250", "Thesis" });
		itemClasses.saveToDB();

		CircSession.LoadSession();
		assertEquals("Visiting scholar", CircSession.getPatronClassSet().getRow("250").getName());
		assertEquals(3, CircSession.getPatronClassSet().getRow("250").getMax_All_Loan());
		assertEquals(2, CircSession.getPatronClassSet().getRow("250").getMax_Odue_Block());
		assertEquals(50.0, CircSession.getPatronClassSet().getRow("250").getMax_Fine_Block(), 0.001);
		assertEquals("Thesis", CircSession.getItemClassSet().getRow("250").getIcName());
	}
}
