/*
 * Exercises FundManagementWorkFlow on fiscal years and funds. AcqFixture supplies a signed-in
 * database session, and most cases use a new branch from AcqFixture.seq(), so year limits and
 * duplicates from other cases do not interfere. Results are read back from the FUND,
 * FUNDUPDATEHIST and PO tables, or from the fund tree items.
 */
package com.lm.acquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.FiscalYearRecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.fund.FundManagementWorkFlow;
import com.lm.acquisition.fund.model.FundTreeItem;
import com.lm.acquisition.order.controller.OrderManagementWorkFlow;
import com.lm.common.db.DbConfig;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** Fiscal years and their funds, money moved between funds (FundManagementWorkFlow). */
public class FundManagementTest {

	@BeforeClass
	public static void start() throws Exception {
		AcqFixture.start();
	}

	@Test
	public void openYearWithFundsMovesMoneyBetweenFunds() throws Exception {
		// Two top funds of 60000 and 40000 in an opened year (status "o").
		int[] funds = AcqFixture.openYear("2026", 60000, 40000);
		assertEquals("o", AcqFixture.value("SELECT fy.STATUS FROM LMINST.FUND f JOIN LMINST.FISCAL_YEAR fy"
				+ " ON f.FISCALID = fy.FISCALID WHERE f.FUNDID = ?", funds[0]));
		assertEquals(60000, AcqFixture.number("SELECT REMAIN FROM LMINST.FUND WHERE FUNDID = ?", funds[0]), 0.001);

		// Moving 5000 lowers the source's amount and remain from 60000 to 55000 and raises the
		// target's remain from 40000 to 45000.
		new FundManagementWorkFlow().transferMoney(funds[0], funds[1], 5000, "reallocation");

		assertEquals(55000, AcqFixture.number("SELECT AMOUNT FROM LMINST.FUND WHERE FUNDID = ?", funds[0]), 0.001);
		assertEquals(55000, AcqFixture.number("SELECT REMAIN FROM LMINST.FUND WHERE FUNDID = ?", funds[0]), 0.001);
		assertEquals(45000, AcqFixture.number("SELECT REMAIN FROM LMINST.FUND WHERE FUNDID = ?", funds[1]), 0.001);
		// The history row for the source records the transfer as -5000, with action "m" and the
		// target fund id.
		assertEquals(-5000, AcqFixture.number("SELECT AMOUNT FROM LMINST.FUNDUPDATEHIST WHERE FUNDID = ? AND ACTION = 'm'"
				+ " AND TARGETID = ?", funds[0], funds[1]), 0.001);
	}

	/**
	 * The parent holds 1000. A child of 1200 is refused (null); a child of 400 leaves a remain of
	 * 600 and status "c". A further 600 uses up the rest, giving status "e".
	 */
	@Test
	public void childFundTakesFromItsParentsRemainOnly() {
		FundManagementWorkFlow flow = new FundManagementWorkFlow();
		FundTreeItem root = new FundTreeItem();
		FundTreeItem parent = flow.newFund(root, fund(-2, 1000, 1));
		parent.setFundId(-2);

		assertNull(flow.newFund(parent, fund(-3, 1200, 2)));
		assertNotNull(flow.newFund(parent, fund(-3, 400, 2)));
		assertEquals(600, parent.getRemain(), 0.001);
		assertEquals('c', parent.getStatus());
		assertNotNull(flow.newFund(parent, fund(-4, 600, 2)));
		assertEquals('e', parent.getStatus());
	}

	/**
	 * Returns a positive id for a new year, -3 for the same year again in the same branch, and -2
	 * once the branch already has two new years.
	 */
	@Test
	public void branchPreparesLimitedNewYearsAndNoSecondOfAYear() {
		FundManagementWorkFlow flow = new FundManagementWorkFlow();
		String branch = "B" + AcqFixture.seq();
		assertTrue(flow.newFiscalYear(year("2030", branch)) > 0);
		assertEquals(-3, flow.newFiscalYear(year("2030", branch)));
		assertTrue(flow.newFiscalYear(year("2031", branch)) > 0);
		// LMCONFIG 16: two new years a branch
		assertEquals(-2, flow.newFiscalYear(year("2032", branch)));
	}

	/**
	 * A refused save leaves the record's fiscal id at -1, so after the year is corrected the same
	 * record is created as a new year.
	 */
	@Test
	public void refusedNewYearStaysNewSoTheCorrectedYearIsCreated() {
		FundManagementWorkFlow flow = new FundManagementWorkFlow();
		String branch = "B" + AcqFixture.seq();
		assertTrue(flow.editFiscalYear(year("2040", branch), -1) > 0);
		FiscalYearRecord again = year("2040", branch);
		assertEquals(-3, flow.editFiscalYear(again, -1));
		assertEquals(-1, again.getFiscalId());
		again.setYear("2041");
		assertTrue(flow.editFiscalYear(again, -1) > 0);
	}

	/**
	 * A PO with acquisition method 4 and status "p" in the branch's old year. Opening the branch's
	 * next year returns 0 and adds another PO for the branch that carries the new year.
	 */
	@Test
	public void openingAYearRenewsStandingOrdersIntoThatYear() throws Exception {
		String branch = "B" + AcqFixture.seq();
		AcqPORecord po = OrderTest.newPO(AcqFixture.vendor("Standing Books"), 500, 1);
		po.setPOYear("2050");
		po.setBranchID(branch);
		po.setAcqMthId(4);
		OrderManagementWorkFlow.createNewPO(po);
		DbConfig.getInstance().commit();
		AcqFixture.update("UPDATE LMINST.PO SET PO_STATUS = 'p' WHERE POID = ?", po.getPOId());
		FundManagementWorkFlow flow = new FundManagementWorkFlow();
		int fiscalId = flow.editFiscalYear(year("2051", branch), -1);

		assertEquals(0, flow.openFiscalYear(fiscalId));
		assertEquals("2051", AcqFixture.value("SELECT POYEAR FROM LMINST.PO WHERE BRANCHID = ? AND POID <> ?", branch, po.getPOId()));
	}

	/**
	 * Two years of one branch are opened. Closing the first with method 2 returns 0 and leaves its
	 * fund's remain at 1000, because nothing was ordered from it.
	 */
	@Test
	public void closingAYearCanRemoveItsOrdersFromTheFunds() throws Exception {
		String branch = "B" + AcqFixture.seq();
		int[] funds = AcqFixture.openYear("2060", branch, 1000);
		AcqFixture.openYear("2061", branch, 500);
		int fiscalId = Integer.parseInt(AcqFixture.value("SELECT FISCALID FROM LMINST.FUND WHERE FUNDID = ?", funds[0]));

		assertEquals(0, new FundManagementWorkFlow().transferAllByMethod(fiscalId, -1, 2, "close"));
		assertEquals(1000, AcqFixture.number("SELECT REMAIN FROM LMINST.FUND WHERE FUNDID = ?", funds[0]), 0.001);
	}

	/**
	 * Only id, name, amount and level are set; parent and fiscal year stay at their defaults.
	 */
	private static FundRecord fund(int id, double amount, int level) {
		FundRecord fund = new FundRecord();
		fund.setFundId(id);
		fund.setName("Fund " + id);
		fund.setAmount(amount);
		fund.setLevel(level);
		return fund;
	}

	private static FiscalYearRecord year(String year, String branch) {
		FiscalYearRecord fiscal = new FiscalYearRecord();
		fiscal.setYear(year);
		fiscal.setBranchId(branch);
		fiscal.setStartDate(new Date());
		// The start and end dates are both the current time.
		fiscal.setEndDate(new Date());
		return fiscal;
	}
}
