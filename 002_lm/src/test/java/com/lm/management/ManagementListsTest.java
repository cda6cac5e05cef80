/*
 * Tests the management back-end classes the way their screens call them: code values of a record
 * field through DBConnector and the static FieldSettingList, the SQL FineReportImpl builds, system
 * validation, patron messages through DBConnectorForPatronCommn, and the acquisition method and
 * reason lists through AcquistionOperator. Each test first writes its own rows, mostly through
 * ManagementFixture, then reads the result back through the class under test, checking exact
 * values or, where other data may share the tables, only presence.
 */
package com.lm.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.circulation.common.model.PatronCommnRecord;
import com.lm.common.dboperator.AcquistionOperator;
import com.lm.common.dboperator.bean.ACQStateRecord;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.management.admin.patroncommn.impl.DBConnectorForPatronCommn;
import com.lm.management.finereport.impl.FineReportImpl;
import com.lm.management.setting.DBConnector;
import com.lm.management.setting.FieldSettingList;
import com.lm.management.setting.FieldSettingRecord;
import com.lm.management.setting.RecFieldList;
import com.lm.management.setting.RecFieldRecord;
import com.lm.management.validation.impl.SystemValidationAction;
import com.lm.management.validation.model.SystemValidationRecord;
import com.lm.common.db.DbConfig;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Code values of record fields, the fine report, record validation,
 * patron communications and the acquisition code lists, through the classes their screens call.
 */
public class ManagementListsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		ManagementFixture.start();
	}

	/**
	 * Reloads the field's code values into FieldSettingList and renders each as code=English
	 * description, e.g. "z=Zine", the form the assertions match.
	 */
	private static List<String> codes(int fieldId) {
		DBConnector.loadRecFieldCode(String.valueOf(fieldId));
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < FieldSettingList.count(); i++) {
			codes.add(FieldSettingList.get(i).getCode() + "=" + FieldSettingList.get(i).getEngDescription());
		}
		return codes;
	}

	@Test
	public void codeValuesOfAFieldAreAddedEditedAndDeleted() throws Exception {
		// the field list of item records, as the Code Values screen lists it
		DBConnector.loadRecField('i');
		// Stays -1 if no item field is named ITEM_CODE, which the assertion below catches; if
		// several matched, the last would win.
		int fieldId = -1;
		for (Object field : RecFieldList.list()) {
			if ("ITEM_CODE".equals(((RecFieldRecord) field).getRfName())) {
				fieldId = ((RecFieldRecord) field).getFieldID();
			}
		}
		assertTrue(fieldId > 0);

		FieldSettingRecord record = new FieldSettingRecord();
		record.setFieldID(fieldId);
		record.setCode("z");
		record.setEngDescription("Zine");
		record.setThaiDescription("Zine");
		DBConnector.addRecord(record);
		assertTrue(codes(fieldId).contains("z=Zine"));

		FieldSettingRecord edited = new FieldSettingRecord();
		edited.setFieldID(fieldId);
		edited.setCode("z");
		edited.setEngDescription("Small press magazine");
		edited.setThaiDescription("Zine");
		// The first record carries the new English description for the same field and code z; the
		// record as first added is passed alongside it.
		DBConnector.editRecord(edited, record);
		assertTrue(codes(fieldId).contains("z=Small press magazine"));

		DBConnector.deleteRecord(edited);
		// Searches the whole list for "z=" so the check holds whatever description the code last
		// had.
		assertFalse(codes(fieldId).toString().contains("z="));
	}

	@Test
	public void fineReportListsThePaymentsOfAPatronClass() throws Exception {
		// The fine has 30 charged and 10 still unpaid, and the payment below is 20 by staff 1, so
		// the report row is expected to show the payment amount 20.0 next to the unpaid 10.0.
		int ptn = ManagementFixture.patron(252, "Payer", "l");
		int fine = ManagementFixture.insert("INSERT INTO LMINST.FINETRAN (LOCID, PTNID, \"DATE\", CHARGE_TYPE, FINE, AMT, UNPAID)"
				+ " VALUES ('MAI001', ?, CURRENT_TIMESTAMP, 'o', 30, 30, 10)", ptn);
		ManagementFixture.update("INSERT INTO LMINST.FINEPAIDTRAN (FINEID, PAY_DATE, PAY_TYPE, AMT, STAFFID)"
				+ " VALUES (?, CURRENT_TIMESTAMP, 'c', 20, 1)", fine);

		// the report screen's Search: today, patron class 252, staff 1, branch MAI
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		FineReportImpl report = new FineReportImpl();
		report.setSqlDate(today, today);
		report.setSqlClass("252");
		report.setSqlStaff("1");
		report.setSqlBranch("MAI");
		report.fineQuery();
		List<String> rows = new ArrayList<String>();
		ResultSet rs = DbConfig.getInstance().retrieveResultSet(report.getSql());
		while (rs.next()) {
			rows.add(rs.getInt("FINEID") + " " + rs.getString("LNAME") + " " + rs.getDouble("AMT") + " " + rs.getDouble("UNPAID"));
		}
		DbConfig.getInstance().releaseStatement(rs);
		// The whole list is compared, so any other payment today for patron class 252, staff 1 and
		// branch MAI would fail the test.
		assertEquals("[" + fine + " Payer 20.0 10.0]", rows.toString());
	}

	@Test
	public void validationReportsTheRecordsWithFindings() throws Exception {
		// Only a non-empty finding list and summary are required, not a finding about this item.
		ManagementFixture.item(1, "MAI001", "No MARC fields");
		List<SystemValidationRecord> found = SystemValidationAction.startValidationRecord('b', -1);
		assertFalse(found.isEmpty());
		assertFalse(SystemValidationAction.summarizeValidation(found).isEmpty());
	}

	@Test
	public void patronMessagesAreListedMarkedReadAndReplied() throws Exception {
		// A unique last name keeps the name filter to this patron's two messages.
		String name = "Writer" + ManagementFixture.next();
		int ptn = ManagementFixture.patron(1, name, "e");
		int question = ManagementFixture.insert("INSERT INTO LMINST.PATRONCOMMN (PTNID, DATE_RECV, SUBJECT_RECV, MSG_RECV,"
				+ " MSG_TYPE, STATUS) VALUES (?, CURRENT_TIMESTAMP, 'Opening hours', 'Are you open on Sunday?', 'q', 'u')", ptn);
		ManagementFixture.insert("INSERT INTO LMINST.PATRONCOMMN (PTNID, DATE_RECV, SUBJECT_RECV, MSG_RECV, MSG_TYPE, STATUS)"
				+ " VALUES (?, CURRENT_TIMESTAMP, 'Copy', 'Pages 10-20 please', 'p', 'u')", ptn);

		// filter by name: the communications list and the photocopy list each show their own
		List<String[]> messages = DBConnectorForPatronCommn.loadDataForTableScreen('n', name, false);
		assertEquals(1, messages.size());
		assertEquals(String.valueOf(question), messages.get(0)[0]);
		assertTrue(messages.get(0)[5].startsWith("u"));
		// The false flag lists only the question and the true flag only the copy request, one row
		// each.
		assertEquals(1, DBConnectorForPatronCommn.loadDataForTableScreen('n', name, true).size());

		DBConnectorForPatronCommn.markOpenForRead(question);
		DBConnectorForPatronCommn.updateMsgComment(new String[] { String.valueOf(question), "1", "Re: Opening hours",
				"Yes, from 10 to 4.", "r" }, true);
		PatronCommnRecord replied = DBConnectorForPatronCommn.loadPatronCommnMsg(question);
		assertEquals('r', replied.getStatus());
		assertEquals("Yes, from 10 to 4.", replied.getMsgReply());
		assertEquals(1, DBConnectorForPatronCommn.loadDataForTableScreen('i', String.valueOf(ptn), false).size());
		// At least one, because replied messages of other patrons can share status r.
		assertTrue(DBConnectorForPatronCommn.loadDataForTableScreen('s', "r", false).size() >= 1);
	}

	/**
	 * Returns the first slot whose state is 'e', or null; with no empty slot the test fails on a
	 * NullPointerException when it reads the id.
	 */
	private static ACQStateRecord firstEmpty(String idColumn, String table) {
		for (ITableFiller row : AcquistionOperator.loadACQMethod(idColumn, table)) {
			if (((ACQStateRecord) row).getState() == 'e') {
				return (ACQStateRecord) row;
			}
		}
		return null;
	}

	/**
	 * Loads the list again on each lookup, so the row reflects the last committed update.
	 */
	private static ACQStateRecord row(String idColumn, String table, int id) {
		for (ITableFiller row : AcquistionOperator.loadACQMethod(idColumn, table)) {
			if (((ACQStateRecord) row).getAcqStateId() == id) {
				return (ACQStateRecord) row;
			}
		}
		return null;
	}

	@Test
	public void acquisitionCodeListsFillAndEmptyTheirSlots() throws Exception {
		// The same add-and-delete round runs on both lists, each given as its id column and table.
		for (String[] list : new String[][] { { "ACQMTHID", "ACQMETHOD" }, { "REASONID", "REASON" } }) {
			// Add: the editor fills an empty slot and keeps it deletable (state 'l')
			ACQStateRecord empty = firstEmpty(list[0], list[1]);
			ACQStateRecord added = new ACQStateRecord();
			added.setAcqStateId(empty.getAcqStateId());
			added.setEn_desc("Exchange");
			added.setTh_desc("Exchange");
			added.setState('l');
			// Each update gets the row as read and the row as wanted; commitOperation then commits
			// it before the list is read back.
			AcquistionOperator.updateACQState(empty, added, list[0], list[1]);
			AcquistionOperator.commitOperation();
			ACQStateRecord saved = row(list[0], list[1], empty.getAcqStateId());
			assertEquals("Exchange", saved.getEn_desc());
			assertEquals('l', saved.getState());

			// Delete: the slot is emptied again
			ACQStateRecord deleted = new ACQStateRecord();
			deleted.setAcqStateId(empty.getAcqStateId());
			deleted.setEn_desc("");
			deleted.setTh_desc("");
			deleted.setState('e');
			// Deleting passes the saved row as the old one and an emptied copy with state 'e',
			// returning the slot to what firstEmpty looks for.
			AcquistionOperator.updateACQState(saved, deleted, list[0], list[1]);
			AcquistionOperator.commitOperation();
			assertEquals('e', row(list[0], list[1], empty.getAcqStateId()).getState());
		}
	}
}
