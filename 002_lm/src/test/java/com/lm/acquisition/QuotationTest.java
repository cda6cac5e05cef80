/*
 * Runs the quotation workflow against the database prepared by AcqFixture and reads the resulting
 * rows back as strings through AcqFixture.value. Each test builds its own patron, requests and
 * vendors, and AcqFixture.seq keeps the titles distinct. A QuotationWorkflow opens a price request
 * for those ids, prices go in as PriceTableRecord lists built by the prices helper, and one
 * vendor's quotation is submitted. PriceComparator then ranks the vendors, cancelQuotation undoes
 * a price request, and QuotationPriceDialog edits a price. Commits come before the reads that
 * check committed state.
 */
package com.lm.acquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.acquisition.common.PriceComparator;
import com.lm.acquisition.common.PriceComparatorRecord;
import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.acquisition.request.common.QuotationPriceDialog;
import com.lm.acquisition.request.impl.QuotationWorkflow;
import com.lm.common.db.DbConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/** Quotation requests to vendors, their prices, comparing, cancelling (QuotationWorkflow, PriceComparator). */
public class QuotationTest {

	@BeforeClass
	public static void start() throws Exception {
		// JUnit runs this once, before the first test of the class, so the fixture calls in every
		// test come after it.
		AcqFixture.start();
	}

	@Test
	public void vendorsQuoteAndTheCheapestIsFound() throws Exception {
		int ptn = AcqFixture.patron("Quote");
		int req1 = AcqFixture.request("Networks " + AcqFixture.seq(), "", ptn);
		int req2 = AcqFixture.request("Databases " + AcqFixture.seq(), "", ptn);
		int cheap = AcqFixture.vendor("Cheap Books");
		int dear = AcqFixture.vendor("Dear Books");
		QuotationWorkflow flow = new QuotationWorkflow();

		// Both calendars are set to now. The returned price request id is what every later call
		// and query uses, so a non-positive value means nothing else in the test can hold.
		int priceReqId = flow.requestQuotation(new ArrayList<>(Arrays.asList(req1, req2)),
				new ArrayList<>(Arrays.asList(cheap, dear)), Calendar.getInstance(), Calendar.getInstance());
		DbConfig.getInstance().commit();
		assertTrue(priceReqId > 0);
		assertEquals("p", AcqFixture.value("SELECT STATUS FROM LMINST.REQUEST WHERE REQID = ?", req1));
		// AcqFixture.value returns text, so the default exchange rate of the new vendor row is
		// compared as "1.0".
		assertEquals("1.0", AcqFixture.value("SELECT EXCHANGERATE FROM LMINST.PRICEVENDOR WHERE PRICEREQID = ? AND VENID = ?", priceReqId, cheap));

		// Each call returns 0 in this test. The cheap vendor quotes 500 for both requests and the
		// dear vendor quotes 800.
		assertEquals(0, flow.insertQuotationItems(prices(priceReqId, cheap, 500, req1, req2)));
		assertEquals(0, flow.insertQuotationItems(prices(priceReqId, dear, 800, req1, req2)));
		// a vendor's second entry of an item replaces its first
		assertEquals(0, flow.insertQuotationItems(prices(priceReqId, cheap, 450, req1)));
		// Only the cheap vendor is submitted, so the status check below applies to that vendor
		// alone.
		flow.submitQuotation(priceReqId, cheap);
		DbConfig.getInstance().commit();
		// Three prices were entered for the cheap vendor but only two rows remain, which shows the
		// 450 replaced the first 500 for req1.
		assertEquals("2", AcqFixture.value("SELECT COUNT(*) FROM LMINST.PRICETABLE WHERE PRICEREQID = ? AND VENID = ?", priceReqId, cheap));
		assertEquals("s", AcqFixture.value("SELECT STATUS FROM LMINST.PRICEVENDOR WHERE PRICEREQID = ? AND VENID = ?", priceReqId, cheap));

		// Worked sums: cheap is 450 + 500 = 950 and dear is 800 + 800 = 1600, so the lowest column
		// belongs to cheap. The 0.001 delta allows for double arithmetic.
		PriceComparatorRecord compared = new PriceComparator(priceReqId).getData(0);
		int cheapest = compared.getColumnIndexOfLowestSumPrice();
		assertEquals(cheap, compared.getVendor(cheapest).getVenId());
		assertEquals(950, compared.getSumPrice(cheapest), 0.001);
	}

	@Test
	public void cancelledQuotationReturnsItsRequests() throws Exception {
		int req = AcqFixture.request("Graphics " + AcqFixture.seq(), "", AcqFixture.patron("Cancel"));
		int vendor = AcqFixture.vendor("Any Books");
		QuotationWorkflow flow = new QuotationWorkflow();
		int priceReqId = flow.requestQuotation(new ArrayList<>(Arrays.asList(req)), new ArrayList<>(Arrays.asList(vendor)),
				Calendar.getInstance(), Calendar.getInstance());
		// Prices are stored before the cancel so the zero PRICETABLE count below shows that
		// cancelling removed them.
		flow.insertQuotationItems(prices(priceReqId, vendor, 300, req));

		// A positive return means the cancel went through. After it the request is back at status
		// n and neither the price rows nor the price request remain.
		assertTrue(flow.cancelQuotation(priceReqId) > 0);

		assertEquals("n", AcqFixture.value("SELECT STATUS FROM LMINST.REQUEST WHERE REQID = ?", req));
		assertEquals("0", AcqFixture.value("SELECT COUNT(*) FROM LMINST.PRICETABLE WHERE PRICEREQID = ?", priceReqId));
		assertEquals("0", AcqFixture.value("SELECT COUNT(*) FROM LMINST.PRICEREQUEST WHERE PRICEREQID = ?", priceReqId));
	}

	@Test
	public void editedPriceOfASecondQuotationKeepsTheFirstOnes() throws Exception {
		int req = AcqFixture.request("Compilers " + AcqFixture.seq(), "", AcqFixture.patron("Twice"));
		int vendor = AcqFixture.vendor("Twice Books");
		ArrayList<Integer> reqs = new ArrayList<>(Arrays.asList(req));
		ArrayList<Integer> vendors = new ArrayList<>(Arrays.asList(vendor));
		QuotationWorkflow flow = new QuotationWorkflow();
		int first = flow.requestQuotation(reqs, vendors, Calendar.getInstance(), Calendar.getInstance());
		flow.insertQuotationItems(prices(first, vendor, 300, req));
		// A second quotation is opened for the same request and vendor while the first still holds
		// its 300.
		int second = flow.requestQuotation(reqs, vendors, Calendar.getInstance(), Calendar.getInstance());
		DbConfig.getInstance().commit();

		// the Edit Price dialog stores the second quotation's price
		Method update = QuotationPriceDialog.class.getDeclaredMethod("update", int.class, PriceTableRecord.class);
		// update is not public, so it is reached by reflection. The dialog gets a shell on the
		// default display as its parent, plus the second price request id.
		update.setAccessible(true);
		update.invoke(new QuotationPriceDialog(new Shell(Display.getDefault()), second), req, prices(second, vendor, 700, req).get(0));
		// Each query filters on one price request id and so reads a single row. The first
		// quotation's price must stay 300 after the edit.
		assertEquals("300.0", AcqFixture.value("SELECT NET_PRICE FROM LMINST.PRICETABLE WHERE PRICEREQID = ?", first));
		assertEquals("700.0", AcqFixture.value("SELECT NET_PRICE FROM LMINST.PRICETABLE WHERE PRICEREQID = ?", second));
	}

	/**
	 * Returns one record per request id, with full and net price both set to price, resType 1 and
	 * an empty note. An empty reqIds array gives an empty list.
	 */
	private static ArrayList<PriceTableRecord> prices(int priceReqId, int venId, double price, int... reqIds) {
		ArrayList<PriceTableRecord> list = new ArrayList<>();
		for (int reqId : reqIds) {
			PriceTableRecord rec = new PriceTableRecord();
			rec.setPriceReqId(priceReqId);
			rec.setReqId(reqId);
			rec.setVenId(venId);
			rec.setResType(1);
			rec.setFull_price(price);
			rec.setNet_price(price);
			rec.setNote("");
			list.add(rec);
		}
		return list;
	}
}
