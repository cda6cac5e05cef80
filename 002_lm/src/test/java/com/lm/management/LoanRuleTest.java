package com.lm.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.common.db.DbConfig;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.management.admin.model.LoanRuleSet;
import com.lm.management.admin.model.RuleAssignSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loan rules are slots the editor fills, assignments (item class, patron class,
 * branch/location) pick the rule circulation lends by; up/down reorder them, delete closes the
 * gap, and a deleted rule's slot is emptied.
 */
public class LoanRuleTest {
	private static final int ITEM_CLASS = 240;

	@BeforeClass
	public static void setUp() throws Exception {
		ManagementFixture.start();
	}

	/** The loan rule editor's save: the slot's row with a name, a type and lengths. */
	private static void fillRule(int ruleId, String name, int days) {
		LoanRuleSet rules = CircSession.getLoanRuleSet();
		rules.refreshFromDB();
		String[] fields = rules.getRowAsStringList(String.valueOf(ruleId));
		fields[1] = name;
		fields[2] = "d";
		fields[3] = String.valueOf(days);
		fields[4] = String.valueOf(days);
		rules.updateRow(String.valueOf(ruleId), fields);
		rules.saveToDB();
	}

	private static int assignments() {
		RuleAssignSet set = CircSession.getRuleAssignSet();
		set.refreshFromDB();
		return set.getDataSet().length;
	}

	@Test
	public void laterAssignmentsWinAndWildcardsMatch() throws Exception {
		fillRule(240, "Short loan", 7);
		fillRule(241, "Reference", 1);
		assertEquals("Short loan", CircSession.getLoanRuleSet().getRow("240").getName());

		// the assigner's Add: item class 240 for every patron class at branch MAI, then patron
		// class 1 at location MAI001 to the other rule
		RuleAssignSet set = CircSession.getRuleAssignSet();
		int order = assignments() + 1;
		set.addRow(new String[] { String.valueOf(order), String.valueOf(ITEM_CLASS), "0", "MAI???", "240" });
		set.addRow(new String[] { String.valueOf(order + 1), String.valueOf(ITEM_CLASS), "1", "MAI001", "241" });
		set.saveToDB();
		assignments();

		assertEquals(241, LoanRuleManager.getRuleID(ITEM_CLASS, 1, "MAI001"));
		assertEquals(240, LoanRuleManager.getRuleID(ITEM_CLASS, 2, "MAI001"));
		assertEquals(240, LoanRuleManager.getRuleID(ITEM_CLASS, 1, "MAI002"));
		assertEquals(-1, LoanRuleManager.getRuleID(ITEM_CLASS, 1, "XYZ001"));
		assertEquals(7, LoanRuleManager.getRule(ITEM_CLASS, 2, "MAI001").getRegular_len());

		// Up on the second: the location assignment comes first and the branch-wide one wins
		DbConfig.getInstance().executeSP("CIRLOANR.UPDATEORDERRULEASSIGN",
				ManagementFixture.params(String.valueOf(order + 1), String.valueOf(order)));
		DbConfig.getInstance().commit();
		int count = assignments();
		assertEquals(240, LoanRuleManager.getRuleID(ITEM_CLASS, 1, "MAI001"));
		assertEquals("241", ManagementFixture.value("SELECT RULEID FROM LMINST.RULEASSIGN WHERE \"ORDER\" = ?", order));

		// Up on the first (the assigner enables it when the first row is also the last): nothing moves
		DbConfig.getInstance().executeSP("CIRLOANR.UPDATEORDERRULEASSIGN", ManagementFixture.params("1", "0"));
		DbConfig.getInstance().commit();
		assertEquals("1", ManagementFixture.value("SELECT MIN(\"ORDER\") FROM LMINST.RULEASSIGN"));

		// Delete it: the orders close up to 1..n again
		set.deleteRow(String.valueOf(order));
		set.saveToDB();
		assertEquals(count - 1, assignments());
		assertEquals(String.valueOf(count - 1), ManagementFixture.value("SELECT MAX(\"ORDER\") FROM LMINST.RULEASSIGN"));
		assertEquals("240", ManagementFixture.value("SELECT RULEID FROM LMINST.RULEASSIGN WHERE \"ORDER\" = ?", order));
		assertEquals(240, LoanRuleManager.getRuleID(ITEM_CLASS, 1, "MAI001"));
	}

	@Test
	public void deletingALoanRuleEmptiesItsSlot() throws Exception {
		fillRule(242, "Overnight", 1);
		DbConfig.getInstance().executeSP("CIRLOANR.DELETELOANRULE", ManagementFixture.params("242"));
		DbConfig.getInstance().commit();

		LoanRuleSet rules = CircSession.getLoanRuleSet();
		rules.refreshFromDB();
		assertNotNull(rules.getRow("242"));
		assertEquals("", rules.getRow("242").getName());
		assertEquals("0", ManagementFixture.value("SELECT REGULAR_LEN FROM LMINST.LOANRULE WHERE RULEID = 242"));
	}

	/** The editor opened again after grouped amounts were shown elsewhere (a fine history, a PO). */
	@Test
	public void aMaximumFineOfThousandsIsSavedAgain() throws Exception {
		fillRule(243, "Expensive", 14);
		LoanRuleSet rules = CircSession.getLoanRuleSet();
		String[] fields = rules.getRowAsStringList("243");
		fields[25] = "1500.00";
		rules.updateRow("243", fields);
		rules.saveToDB();
		StringOperator.toDecimalString(1500, true);
		fillRule(243, "Expensive", 21);
		assertEquals("21 1500.0", ManagementFixture.value("SELECT REGULAR_LEN || ' ' || MAX_FINE FROM LMINST.LOANRULE WHERE RULEID = 243"));
	}
}
