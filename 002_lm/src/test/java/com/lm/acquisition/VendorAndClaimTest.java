/*
 * Covers vendor record states and the claim path for late orders. Rows are built through
 * AcqFixture and OrderTest.newPO and checked by reading LMINST tables as strings. The vendor tests
 * call VendorManagementModel directly. The claim tests go through ClaimWorkflow, then
 * ListClaimDialog opened on an SWT shell with Screens reading its table, then the Claim.jrxml
 * report filled by JasperReports. An order has to exist before it can be claimed: createNewPO,
 * then OrderTest.ordered, then refreshClaim and generateClaim.
 */
package com.lm.acquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.acquisition.claim.ClaimWorkflow;
import com.lm.acquisition.claim.ui.ListClaimDialog;
import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.order.controller.OrderManagementWorkFlow;
import com.lm.acquisition.vendor.management.model.VendorManagementModel;
import com.lm.common.db.DbConfig;
import com.lm.serials.common.ClaimVendorRecord;
import com.lm.tools.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.BeforeClass;
import org.junit.Test;

/** Suppressing and deleting vendors (VendorManagementModel); claiming a late order (ClaimWorkflow) and its letter. */
public class VendorAndClaimTest {

	@BeforeClass
	public static void start() throws Exception {
		AcqFixture.start();
	}

	@Test
	public void vendorIsSuppressedActivatedAndDeletedUnlessItHasOpenOrders() throws Exception {
		VendorManagementModel model = new VendorManagementModel();
		int idle = AcqFixture.vendor("Idle Books");
		int busy = AcqFixture.vendor("Busy Books");
		// Only the busy vendor gets a PO, and it is committed before the model acts on either
		// vendor.
		OrderManagementWorkFlow.createNewPO(OrderTest.newPO(busy, 100, 1));
		DbConfig.getInstance().commit();

		// Two toggles from n go to s and back to n, so the vendor is left active again before the
		// delete.
		model.toggleRecState(idle);
		assertEquals("s", AcqFixture.value("SELECT REC_STATE FROM LMINST.VENDOR WHERE VENID = ?", idle));
		model.toggleRecState(idle);
		assertEquals("n", AcqFixture.value("SELECT REC_STATE FROM LMINST.VENDOR WHERE VENID = ?", idle));

		// LMCONFIG 22 = 0: a deleted vendor is flagged, one with a PO in progress is kept
		assertEquals(1, model.deleteVendor(idle));
		assertEquals("d", AcqFixture.value("SELECT REC_STATE FROM LMINST.VENDOR WHERE VENID = ?", idle));
		// -1 means the delete was refused, and the busy vendor's state stays n.
		assertEquals(-1, model.deleteVendor(busy));
		assertEquals("n", AcqFixture.value("SELECT REC_STATE FROM LMINST.VENDOR WHERE VENID = ?", busy));
	}

	@Test
	public void toggleLeavesAVendorInAnotherStateAsItIs() throws Exception {
		int venId = AcqFixture.vendor("Listed Books");
		// The state is set to t directly. Toggling must leave it alone, because only n and s are
		// swapped.
		AcqFixture.update("UPDATE LMINST.VENDOR SET REC_STATE = 't' WHERE VENID = ?", venId);
		new VendorManagementModel().toggleRecState(venId);
		assertEquals("t", AcqFixture.value("SELECT REC_STATE FROM LMINST.VENDOR WHERE VENID = ?", venId));
	}

	@Test
	public void lateOrderIsClaimedFromItsVendor() throws Exception {
		int vendor = AcqFixture.vendor("Late Books");
		AcqPORecord po = OrderTest.newPO(vendor, 300, 1);
		// Thirty days back is 30 × 86,400,000 = 2,592,000,000 ms. That exceeds the int range, so
		// the L suffixes keep the product in long arithmetic.
		po.setDeliver(new Date(System.currentTimeMillis() - 30L * 86400000L));
		po.setClaimRuleId(2);
		OrderManagementWorkFlow.createNewPO(po);
		// The PO is moved on by OrderTest.ordered before any claim step. The order id is read only
		// after that.
		OrderTest.ordered(po);
		int orderId = po.getOrderRecord(0).getOrderId();

		ClaimWorkflow claims = new ClaimWorkflow();
		// The refresh queues the late order, and the two generate calls with v and then t follow.
		// Afterwards the PO and the order both read l, a claim row names the vendor, and the
		// vendor's NUM_CLAIM is 1.
		claims.refreshClaim('n', 1);
		claims.generateClaim('v');
		claims.generateClaim('t');

		assertEquals("l", AcqFixture.value("SELECT PO_STATUS FROM LMINST.PO WHERE POID = ?", po.getPOId()));
		assertEquals("l", AcqFixture.value("SELECT STATUS FROM LMINST.\"ORDER\" WHERE ORDERID = ?", orderId));
		// The claim id comes back as text and is turned into an Integer for the next query's
		// parameter.
		String claimId = AcqFixture.value("SELECT CLAIMID FROM LMINST.CLAIMISSUE WHERE ORDERID = ?", orderId);
		assertEquals(String.valueOf(vendor), AcqFixture.value("SELECT VENID FROM LMINST.CLAIM WHERE CLAIMID = ?", Integer.valueOf(claimId)));
		assertEquals("1", AcqFixture.value("SELECT NUM_CLAIM FROM LMINST.VENDOR WHERE VENID = ?", vendor));
		// a second refresh queues the order no second time
		claims.refreshClaim('n', 1);
		// One CLAIMISSUE row after the second refresh shows the order was queued only once.
		assertEquals("1", AcqFixture.value("SELECT COUNT(*) FROM LMINST.CLAIMISSUE WHERE ORDERID = ?", orderId));
	}

	/** The claims' list (Vendor reply, Cancel claim) shows each claim issue with its vendor. */
	@Test
	public void claimListShowsTheVendorOfTheOrder() throws Exception {
		int vendor = AcqFixture.vendor("Claimed Agency");
		AcqPORecord po = OrderTest.newPO(vendor, 100, 1);
		OrderManagementWorkFlow.createNewPO(po);
		DbConfig.getInstance().commit();
		// The issue, claim and claim issue rows are inserted directly. MAX of each id column picks
		// up the row just added.
		AcqFixture.update("INSERT INTO LMINST.ISSUE (CHKINID, UNIT_TYPE, ENUM, CHRONO) VALUES (1, 'b', 'v.1', '2024')");
		String issueId = AcqFixture.value("SELECT MAX(ISSUEID) FROM LMINST.ISSUE");
		AcqFixture.update("INSERT INTO LMINST.CLAIM (VENID, BRANCHID, LEVEL) VALUES (?, 'MAI', 't')", vendor);
		int claimId = Integer.parseInt(AcqFixture.value("SELECT MAX(CLAIMID) FROM LMINST.CLAIM"));
		AcqFixture.update("INSERT INTO LMINST.CLAIMISSUE (CLAIMID, VENID, ISSUEID, ORDERID, STATUS) VALUES (?, ?, ?, ?, 'n')",
				claimId, vendor, Integer.valueOf(issueId), po.getOrderRecord(0).getOrderId());

		final Display display = Display.getDefault();
		final List<String> rows = new ArrayList<String>();
		// The handler reads columns 1 and 3 of the dialog's first table, joined by a space, then
		// presses &Cancel so that open can return.
		Screens.whenOpen(display, "List of claims", dialog -> {
			for (TableItem item : Screens.all(dialog, Table.class).get(0).getItems()) {
				rows.add(item.getText(1) + " " + item.getText(3));
			}
			Screens.click(Screens.button(dialog, "&Cancel"));
		});
		Shell shell = new Shell(display);
		// Only the single claim id is passed, so exactly one row is expected.
		new ListClaimDialog(shell).open(new ArrayList<Integer>(Arrays.asList(claimId)), ListClaimDialog.MODE_REPLY);
		shell.dispose();

		assertEquals(Arrays.asList("v.1 Claimed Agency"), rows);
	}

	/** The claim letter prints the vendor's phone, fax and e-mail as PrintClaim gives them, label included. */
	@Test
	public void claimLetterPrintsEachLabelOnce() throws Exception {
		// Each parameter already carries its label from ClaimVendorRecord.en_text. If the template
		// added a label of its own, the text would show it twice.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("PHONE", ClaimVendorRecord.en_text[3] + "02-111");
		param.put("FAX", ClaimVendorRecord.en_text[4] + "02-112");
		param.put("EMAIL", ClaimVendorRecord.en_text[5] + "sales@localhost");
		// The text starts with a newline and every element is followed by one, so the check below
		// matches whole lines only.
		StringBuilder text = new StringBuilder("\n");
		// The template path is relative to the working directory. An empty data source with zero
		// records is used, and only the first page's text elements are collected.
		for (JRPrintElement element : JasperFillManager.fillReport(JasperCompileManager.compileReport("./reporttemplate/acquisition/Claim.jrxml"),
				param, new JREmptyDataSource(0)).getPages().get(0).getElements()) {
			if (element instanceof JRPrintText) {
				text.append(((JRPrintText) element).getFullText()).append('\n');
			}
		}
		// The collected text is the failure message, so a mismatch shows everything the page
		// printed.
		assertTrue(text.toString(), text.toString().contains("\nPhone: 02-111\nFax: 02-112\nEmail: sales@localhost\n"));
	}
}
