package com.lm.acquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.acquisition.common.AcqDbConnector;
import com.lm.acquisition.common.FundOperator;
import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.ProcessInvoiceSession;
import com.lm.acquisition.common.ProcessInvoiceWorkflow;
import com.lm.acquisition.common.record.AcqOrderLocFundRecord;
import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.ProcessInvoiceReport;
import com.lm.acquisition.common.record.ReceiveInfo;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.order.controller.OrderManagementWorkFlow;
import com.lm.acquisition.order.ui.EditOrder;
import com.lm.acquisition.order.ui.FundChoose;
import com.lm.acquisition.order.ui.history.POHistoryDialog;
import com.lm.acquisition.summary.AcqSummaryComposite;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.tools.Screens;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A purchase order with an order line split over two funds (the location/fund
 * dialog's saving), its invoice processed, its copies received; deleting an ordered PO;
 * the fund summary of a year and its View Post.
 */
public class OrderTest {

	@BeforeClass
	public static void start() throws Exception {
		AcqFixture.start();
	}

	@Test
	public void orderSplitOverFundsIsReservedThenPaid() throws Exception {
		int[] funds = AcqFixture.openYear("2026", 10000, 10000);
		AcqPORecord po = newPO(AcqFixture.vendor("Split Books"), 1000, 2);
		assertEquals(1, OrderManagementWorkFlow.createNewPO(po));
		DbConfig.getInstance().commit();
		AcqOrderRecord order = po.getOrderRecord(0);
		assertTrue(order.getBibId() > 0);
		assertEquals("Ordered title", AcqFixture.value("SELECT TITLE FROM LMINST.BIBBASE WHERE BIBID = ?", order.getBibId()));

		AcqOrderLocRecord loc = new AcqOrderLocRecord();
		loc.setOrderId(order.getOrderId());
		loc.setReceive_Loc("MAI001");
		loc.setNum_Copy(2);
		loc.setStart_Date(new Date());
		loc.setEnd_Date(new Date());
		loc.addOrderLocFund(fund(funds[0], 1200));
		loc.addOrderLocFund(fund(funds[1], 800));
		assertTrue(OrderOperator.insertOrderLoc(loc) > 0);
		FundOperator.reserveFund(funds[0], 1200);
		FundOperator.reserveFund(funds[1], 800);
		DbConfig.getInstance().commit();
		assertEquals(1200, AcqFixture.number("SELECT RESERVE FROM LMINST.FUND WHERE FUNDID = ?", funds[0]), 0.001);
		assertEquals("u", AcqFixture.value("SELECT STATUS FROM LMINST.FUND WHERE FUNDID = ?", funds[0]));

		ordered(po);
		ProcessInvoiceSession session = new ProcessInvoiceSession(OrderOperator.loadPO(po.getPOId(), 5));
		session.setInvoiceNum("INV-" + AcqFixture.seq());
		assertEquals(2000, session.process(), 0.001);
		ProcessInvoiceReport report = new ProcessInvoiceWorkflow(session).payInvoice();
		DbConfig.getInstance().commit();

		assertEquals(1, report.getStatus());
		assertEquals(1200, AcqFixture.number("SELECT PAID FROM LMINST.FUND WHERE FUNDID = ?", funds[0]), 0.001);
		assertEquals(8800, AcqFixture.number("SELECT REMAIN FROM LMINST.FUND WHERE FUNDID = ?", funds[0]), 0.001);
		assertEquals(0, AcqFixture.number("SELECT RESERVE FROM LMINST.FUND WHERE FUNDID = ?", funds[1]), 0.001);
		assertEquals("p", AcqFixture.value("SELECT PO_STATUS FROM LMINST.PO WHERE POID = ?", po.getPOId()));
	}

	/** An exchange rate set while processing the invoice is the one the invoice is paid at. */
	@Test
	public void invoiceIsPaidAtTheExchangeRateSetForIt() throws Exception {
		AcqPORecord po = newPO(AcqFixture.vendor("Rate Books"), 100, 2);
		OrderManagementWorkFlow.createNewPO(po);
		AcqOrderLocRecord loc = new AcqOrderLocRecord();
		loc.setOrderId(po.getOrderRecord(0).getOrderId());
		loc.setReceive_Loc("MAI001");
		loc.setNum_Copy(2);
		loc.setStart_Date(new Date());
		loc.setEnd_Date(new Date());
		OrderOperator.insertOrderLoc(loc);
		ordered(po);
		ProcessInvoiceSession session = new ProcessInvoiceSession(OrderOperator.loadPO(po.getPOId(), 5));

		session.setExchangeRate(1.5);

		assertEquals(300, session.process(), 0.001);
		assertEquals(1.5, session.getProcessPO().getExchangeRate(), 0.001);
	}

	/** A currency's stored rate is read with its fraction, as its prices are converted at it. */
	@Test
	public void aCurrencyRateKeepsItsFraction() throws Exception {
		AcqFixture.update("INSERT INTO LMINST.CURRENCY_RATE (CURRENCYCODE, EXCHANGERATE, EN_DESC, TH_DESC) VALUES ('AUD', 23.5, 'Australian dollar', 'Australian dollar')");

		assertEquals(23.5, AcqDbConnector.getExchangeRate("AUD"), 0.001);
	}

	/**
	 * The receive dialog makes the copies of each location as items of the title
	 * (OrderOperator.receiveMonograph) and, when it closes, finishes the PO whose orders are all
	 * received (checkFinishPO) with their requests (the requests' history), which stays after a
	 * rollback of later work.
	 */
	@Test
	public void receivingMakesTheCopiesAndFinishesThePO() throws Exception {
		AcqPORecord po = newPO(AcqFixture.vendor("Receive Books"), 300, 2);
		OrderManagementWorkFlow.createNewPO(po);
		AcqOrderLocRecord loc = new AcqOrderLocRecord();
		loc.setOrderId(po.getOrderRecord(0).getOrderId());
		loc.setReceive_Loc("MAI001");
		loc.setNum_Copy(2);
		loc.setStart_Date(new Date());
		loc.setEnd_Date(new Date());
		OrderOperator.insertOrderLoc(loc);
		// paid by its invoice: PO and order pending delivery
		AcqFixture.update("UPDATE LMINST.PO SET PO_STATUS = 'p' WHERE POID = ?", po.getPOId());
		AcqFixture.update("UPDATE LMINST.\"ORDER\" SET STATUS = 'p' WHERE POID = ?", po.getPOId());
		AcqPORecord paid = OrderOperator.loadPO(po.getPOId(), 5);
		AcqOrderRecord order = paid.getOrderRecord(0);
		order.setNumPiece(order.calTotalPiece());

		assertEquals(2, OrderOperator.receiveMonograph(order, order.getOrderLoc(0), paid.getExchangeRate(), 0).size());
		assertEquals(1, OrderOperator.checkFinishPO(po.getPOId()));
		DbConfig.getInstance().rollback();

		assertEquals("2", AcqFixture.value("SELECT COUNT(*) FROM LMINST.ITEM WHERE BIBID = ? AND LOCID = 'MAI001' AND PRICE = 300", order.getBibId()));
		assertEquals("2", AcqFixture.value("SELECT COUNT(*) FROM LMINST.ORDERRECEIVE WHERE ORDERID = ?", order.getOrderId()));
		assertEquals("f", AcqFixture.value("SELECT STATUS FROM LMINST.\"ORDER\" WHERE ORDERID = ?", order.getOrderId()));
		assertEquals("f", AcqFixture.value("SELECT PO_STATUS FROM LMINST.PO WHERE POID = ?", po.getPOId()));
		// its request is finished: Request History lists it
		assertEquals("f", AcqFixture.value("SELECT STATUS FROM LMINST.REQUEST WHERE REQID = ?", order.getReqId()));
	}

	/** The received copies added to a record list (list 5, LMINST.RECLIST005). */
	@Test
	public void receivedCopiesAreAddedToARecordList() throws Exception {
		ArrayList<ReceiveInfo> received = new ArrayList<ReceiveInfo>();
		received.add(new ReceiveInfo('i', 501, ""));
		received.add(new ReceiveInfo('i', 502, ""));
		assertEquals(1, OrderOperator.addToList(received, "005"));
		DbConfig.getInstance().commit();
		assertEquals("2", AcqFixture.value("SELECT COUNT(*) FROM LMINST.RECLIST005 WHERE RECID IN (501, 502)"));
	}

	@Test
	public void deletingAnOrderedPOKeepsTheVendorsPassword() throws Exception {
		int vendor = AcqFixture.vendor("Password Books", "e");
		// as the vendor dialog stores a vendor's web password
		AcqFixture.run("SET ENCRYPTION PASSWORD = 'lm'");
		AcqFixture.run("UPDATE LMINST.VENDOR SET PASSWORD = ENCRYPT('secret'), ONGOING_ORDER = 1 WHERE VENID = " + vendor);
		String password = AcqFixture.value("SELECT PASSWORD FROM LMINST.VENDOR WHERE VENID = ?", vendor);
		AcqPORecord po = newPO(vendor, 500, 1);
		OrderManagementWorkFlow.createNewPO(po);
		ordered(po);

		assertEquals(1, OrderManagementWorkFlow.deletePO(OrderOperator.loadPO(po.getPOId(), 1), null));

		assertEquals("d", AcqFixture.value("SELECT PO_STATUS FROM LMINST.PO WHERE POID = ?", po.getPOId()));
		assertEquals("1", AcqFixture.value("SELECT CANCEL_ORDER FROM LMINST.VENDOR WHERE VENID = ?", vendor));
		assertEquals(password, AcqFixture.value("SELECT PASSWORD FROM LMINST.VENDOR WHERE VENID = ?", vendor));
		// the vendor is told of the cancelled order (msg 7), sent or kept to send again
		assertEquals("1", AcqFixture.value("SELECT COUNT(*) FROM LMINST.ACQNOTICE WHERE RECIPIENT_ID = ? AND RECIPIENT_TYPE = 'v'"
				+ " AND MSGCODE = 7", vendor));
	}

	/** AcqSummary lists the chosen year's funds as stored; View Post its POs with their funds. */
	@Test
	public void summaryShowsTheFundsOfTheYearAndItsPOs() throws Exception {
		String branch = "S" + AcqFixture.seq();
		int[] funds = AcqFixture.openYear("2027", branch, 60000, 40000);
		AcqPORecord po = newPO(AcqFixture.vendor("Summary Books"), 1100, 2);
		po.setPOYear("2027");
		po.setBranchID(branch);
		OrderManagementWorkFlow.createNewPO(po);
		AcqOrderLocRecord loc = new AcqOrderLocRecord();
		loc.setOrderId(po.getOrderRecord(0).getOrderId());
		loc.setReceive_Loc("MAI001");
		loc.setNum_Copy(2);
		loc.setStart_Date(new Date());
		loc.setEnd_Date(new Date());
		loc.addOrderLocFund(fund(funds[0], 2200));
		OrderOperator.insertOrderLoc(loc);
		FundOperator.reserveFund(funds[0], 2200);
		DbConfig.getInstance().commit();

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			AcqSummaryComposite summary = new AcqSummaryComposite(shell, SWT.NONE);
			Combo years = Screens.all(summary, Combo.class).get(0);
			years.select(years.indexOf("2027 - " + branch));
			years.notifyListeners(SWT.Selection, new Event());
			Table table = Screens.all(summary, Table.class).get(0);
			assertEquals(2, table.getItemCount());
			int row = table.getItem(0).getText(1).equals(String.valueOf(funds[0])) ? 0 : 1;
			assertEquals("Fund 1|60,000.00|2,200.00|0.00|60,000.00", String.join("|", table.getItem(row).getText(0),
					table.getItem(row).getText(2), table.getItem(row).getText(3), table.getItem(row).getText(4), table.getItem(row).getText(5)));

			final String[] post = new String[2];
			Screens.whenOpen(display, "Post", dialog -> {
				Table pos = Screens.all(dialog, Table.class).get(0);
				post[0] = pos.getItemCount() + " " + pos.getItem(0).getText(0);
				pos.select(0);
				pos.notifyListeners(SWT.Selection, new Event());
				Table fundTable = Screens.all(dialog, Table.class).get(1);
				post[1] = fundTable.getItem(0).getText(0) + " " + fundTable.getItem(0).getText(2);
				dialog.close();
			});
			Screens.click(Screens.button(summary, "View Post"));
			assertEquals("1 " + po.getPOId(), post[0]);
			assertEquals("Fund 1 2,200.00", post[1]);
		} finally {
			shell.dispose();
		}
	}

	/** The PO history's Save To writes each value quoted, so a price of 1,500.00 stays one CSV value. */
	@Test
	public void poHistorySavedToAFileKeepsAPriceWithItsCommaInOneValue() throws Exception {
		String branch = "H" + AcqFixture.seq();
		AcqPORecord po = newPO(AcqFixture.vendor("History Books"), 1500, 1);
		po.setBranchID(branch);
		OrderManagementWorkFlow.createNewPO(po);
		AcqFixture.update("UPDATE LMINST.PO SET PO_STATUS = 'f' WHERE POID = ?", po.getPOId());
		DbConfig.getInstance().commit();
		final String path = new File(System.getProperty("java.io.tmpdir"), "pohistory" + AcqFixture.seq()).getPath();
		final Display display = Display.getDefault();
		// the path typed into the native save dialog once it shows, then Enter
		Thread typing = new Thread(() -> {
			final boolean[] shows = new boolean[1];
			try {
				while (!shows[0]) {
					Thread.sleep(500);
					display.syncExec(() -> shows[0] = !RecordFixture.nativeDialogs("GtkFileChooserDialog").isEmpty());
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			for (char c : (path + "\r").toCharArray()) {
				for (int t : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					Event key = new Event();
					key.type = t;
					key.character = c;
					key.keyCode = c == '\r' ? SWT.CR : 0;
					display.post(key);
				}
			}
		});
		typing.start();
		Shell shell = new Shell(display);
		try {
			Screens.whenOpen(display, "History of Purchase Order", dialog -> {
				Screens.click(Screens.button(dialog, "&Save To"));
				dialog.close();
			});
			new POHistoryDialog(shell, branch, "2026").open();
		} finally {
			shell.dispose();
		}
		typing.join();
		// the save adds the filter's extension
		File file = new File(path + ".csv");
		file.deleteOnExit();
		String line = Files.readAllLines(file.toPath()).get(0);
		assertTrue(line, line.startsWith("\"" + po.getPOId() + "\",") && line.contains(",\"1\",\"1,500.00\","));
	}

	/** An order line edited in its PO and saved keeps its resource type. */
	@Test
	public void editedOrderKeepsItsResourceType() throws Exception {
		AcqPORecord po = newPO(AcqFixture.vendor("Journal Books"), 500, 1);
		po.getOrderRecord(0).setResType(2);
		OrderManagementWorkFlow.createNewPO(po);
		DbConfig.getInstance().commit();
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			Screens.whenOpen(display, "Edit Order", dialog -> Screens.click(Screens.button(dialog, "Save")));
			assertTrue(new EditOrder(shell, OrderOperator.loadPO(po.getPOId(), 5), 0, 2, false).open() != null);
		} finally {
			shell.dispose();
		}
		assertEquals("2", AcqFixture.value("SELECT RESTYPE FROM LMINST.\"ORDER\" WHERE POID = ?", po.getPOId()));
	}

	/** A fund share over what its fund may take is refused with the amount it may be exceeded by (LMCONFIG 19). */
	@Test
	public void fundShareOverItsFundIsRefusedWithTheAllowedExcess() throws Exception {
		int[] funds = AcqFixture.openYear("2026", 1000);
		LmConfig.save(19, "250");
		String[] message = new String[1];
		try {
			assertEquals(-1, chooseFund(funds[0], "1300", message).getFundId());
			assertTrue(message[0], message[0].startsWith("The fund would be overspent. It may be exceeded by at most 250.00 -- "));
		} finally {
			LmConfig.save(19, "0");
		}
	}

	/** A fund share leaving less than the warning level (LMCONFIG 20: 10 %) of its fund is taken with a warning naming the level. */
	@Test
	public void fundShareNearItsFundsFloorIsTakenWithTheWarningLevel() throws Exception {
		int[] funds = AcqFixture.openYear("2026", 1000);
		String[] message = new String[1];
		assertEquals(funds[0], chooseFund(funds[0], "950", message).getFundId());
		assertTrue(message[0], message[0].startsWith("This fund is nearly spent. Warning level (%): 10 -- "));
	}

	/**
	 * The fund dialog (Add fund) with the fund picked, the amount typed and OK pressed; message[0] gets
	 * the text of the message it shows, in the program's own auto-closing window (LMCONFIG 90),
	 * whose text can be read.
	 */
	private static AcqOrderLocFundRecord chooseFund(int fundId, final String amount, final String[] message) throws Exception {
		AcqFixture.update("MERGE INTO LMINST.LMCONFIG (CONFIGID, EN_DESC, TH_DESC, VALUE) KEY (CONFIGID)"
				+ " VALUES (90, 'Messages close by themselves', 'Messages close by themselves', 'true')");
		LmConfig.save(90, "true"); // reloads the settings
		Messenger.initial();
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			display.asyncExec(new Runnable() {
				public void run() {
					for (Shell dialog : display.getShells()) {
						if ("Fund Choose".equals(dialog.getText()) && dialog.isVisible()) {
							Screens.all(dialog, Combo.class).get(0).select(0);
							Screens.all(dialog, Text.class).get(0).setText(amount);
							display.asyncExec(new Runnable() {
								public void run() {
									for (Shell box : display.getShells()) {
										for (Text text : Screens.all(box, Text.class)) {
											// closed once its countdown shows, so no countdown update is left for a closed window
											if (text.getText().contains(" fund ") && text.getText().endsWith("s")) {
												message[0] = text.getText();
												text.notifyListeners(SWT.MouseDown, new Event());
												return;
											}
										}
									}
									display.asyncExec(this);
								}
							});
							Screens.click(Screens.button(dialog, "OK"));
							return;
						}
					}
					display.asyncExec(this);
				}
			});
			ArrayList<FundRecord> fundList = new ArrayList<FundRecord>();
			fundList.add(FundOperator.getFundRecord(fundId));
			return new FundChoose(shell, fundList).open(0);
		} finally {
			shell.dispose();
			LmConfig.save(90, "false");
			Messenger.initial();
		}
	}

	/** A manual PO of one new title for a vendor, as the manual order dialog builds it. */
	static AcqPORecord newPO(int vendor, double price, int copies) {
		AcqPORecord po = new AcqPORecord();
		po.setManualCreate();
		po.setVenId(vendor);
		po.setCurrencyType("THB");
		po.setExchangeRate(1);
		po.setOrder_By(1);
		po.setPOYear("2026");
		po.setBranchID("MAI");
		po.setDeliver(new Date());
		AcqOrderRecord order = new AcqOrderRecord(1);
		order.setBibId(-1);
		order.setResType(1);
		order.setFull_Price(price);
		order.setNet_Price(price);
		order.setTHB_Net(price);
		order.setTotalCopy(copies);
		order.setStatus('c');
		order.setNote("");
		order.getRequest().setManualRequest();
		order.getRequest().setTitle("Ordered title");
		order.getRequest().setAuthor("Author");
		order.getRequest().setIsn("");
		order.getRequest().setPublisher("Publisher");
		order.getRequest().setYear(2025);
		order.getRequest().setLastStaffId(1);
		po.addOrder(order);
		po.calPOPrice();
		return po;
	}

	/** The PO sent to its vendor: the statuses confirmOrder writes before it asks how to send. */
	static void ordered(AcqPORecord po) throws Exception {
		po.setPO_Status('o');
		OrderOperator.updatePO(po);
		for (int i = 0; i < po.countOrder(); i++) {
			po.getOrderRecord(i).setStatus('s');
			OrderOperator.updateOrder(po.getOrderRecord(i));
		}
		DbConfig.getInstance().commit();
	}

	private static AcqOrderLocFundRecord fund(int fundId, double amount) {
		AcqOrderLocFundRecord fund = new AcqOrderLocFundRecord();
		fund.setFundId(fundId);
		fund.setAmount(amount);
		return fund;
	}
}
