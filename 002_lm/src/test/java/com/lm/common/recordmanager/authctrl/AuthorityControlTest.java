/*
 * Checks the CATAUTH stored procedures, and one heading change, against authority records saved
 * through RecordFixture. setUp saves one record with a 100 heading, a 400 see-from tracing and a
 * 550. The first two tests read that record through its shared authId. Procedures are called
 * through DbConfig's DbParam with a list of inputs and a list of blank placeholders, which the
 * call overwrites with the procedure's outputs. The last test saves two further records, edits one
 * with RecordOperator and reads the stored tags back with SQL.
 */
package com.lm.common.recordmanager.authctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.common.recordmanager.RecordOperator;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.marc4j.marc.DataField;

/**
 * Authority control: the heading, kind of record and tracings of an authority record as
 * the authority control window and its detail dialog read them (CATAUTH).
 */
public class AuthorityControlTest {

	/**
	 * Id of the record saved in setUp; the first two tests pass it as the procedures' first input.
	 */
	private static int authId;

	@BeforeClass
	public static void setUp() throws Exception {
		RecordFixture.start();
		LMRecord auth = RecordFixture.fromTemplate('a');
		// Subfields a and d of the heading; the procedures return them joined by one space as
		// "Kangaroo, Kim 1950-".
		RecordFixture.field(auth, "100", '1', ' ', "a", "Kangaroo, Kim", "d", "1950-");
		RecordFixture.field(auth, "400", '1', ' ', "a", "Roo, Kim");
		// Codes and values come as parallel arrays, so subfield w holds "g" and subfield a holds
		// "Marsupial keepers", followed by two blank indicators.
		auth.getMarcField().addMarcDataTag("550", new char[] { 'w', 'a' }, new String[] { "g", "Marsupial keepers" }, ' ', ' ');
		authId = RecordFixture.save(auth);
	}

	@Test
	public void headingInfoGivesTheKindOfRecordTheHeadingAndItsTag() throws Exception {
		// Inputs in the procedure's order: the record id, then "author".
		List<Object> in = new ArrayList<Object>();
		in.add(authId);
		in.add("author");
		List<Object> out = new ArrayList<Object>();
		// Three placeholders, one for each output read below: a string whose index 9 is 'a', the
		// heading text and the heading's tag.
		out.add(" ");
		out.add(" ");
		out.add(" ");
		DbConfig.getInstance().executeSP("CATAUTH.HEADING_INFO", in, out);
		assertEquals('a', ((String) out.get(0)).charAt(9));
		assertEquals("Kangaroo, Kim 1950-", out.get(1));
		assertEquals("100", out.get(2));

		// called for a result set, the procedure gives its output parameters and no result set
		out.set(1, " ");
		assertNull(DbConfig.getInstance().getSPResult("CATAUTH.HEADING_INFO", in, out));
		assertEquals("Kangaroo, Kim 1950-", out.get(1));
	}

	@Test
	public void tracingsAndTheDetailDialogResultSets() throws Exception {
		DbParam db = DbConfig.getInstance();
		List<Object> in = new ArrayList<Object>();
		in.add(authId);
		in.add("author");
		// SEE_TRACING takes the same inputs and no output list; each row gives a code and a text,
		// and only the 400 yields a row ("r:Roo, Kim").
		ResultSet rs = db.getSPResult("CATAUTH.SEE_TRACING", in);
		List<String> tracings = new ArrayList<String>();
		while (rs.next()) {
			tracings.add(rs.getString(1) + ":" + rs.getString(2));
		}
		// The rows are copied into the list before the statement is released.
		db.releaseStatement(rs);
		assertEquals(List.of("r:Roo, Kim"), tracings);

		in = new ArrayList<Object>();
		in.add(authId);
		List<Object> out = new ArrayList<Object>();
		// Two-space placeholders; the first output is read at index 14, so it comes back at least
		// 15 characters long.
		out.add("  ");
		out.add("  ");
		out.add("  ");
		rs = db.getSPResult("CATAUTH.VIEW_AUTH_DETAIL", in, out);
		assertEquals("Kangaroo, Kim 1950-", out.get(1));
		assertEquals('a', ((String) out.get(0)).charAt(14));
		List<String> related = new ArrayList<String>();
		while (rs.next()) {
			related.add(rs.getString(1) + ":" + rs.getString(2));
		}
		// The first result set gives each tracing's tag and text, here the 400 before the 550.
		assertEquals(List.of("400:Roo, Kim", "550:Marsupial keepers"), related);
		// A second result set follows on the same statement; its first row holds the 550's text.
		assertTrue(db.hasMoreResult(rs));
		rs = db.getNextResultSet(rs);
		assertTrue(rs.next());
		assertEquals("Marsupial keepers", rs.getString(1));
		db.releaseStatement(rs);
	}

	@Test
	public void aChangedHeadingReachesTheSeeAlsoTracingOfRelatedAuthorities() throws Exception {
		// Burrow's 500 names Wombat's heading, so Burrow is the related record whose tracing the
		// edit must reach.
		LMRecord wombat = RecordFixture.fromTemplate('a');
		RecordFixture.field(wombat, "100", '1', ' ', "a", "Wombat, Wendy");
		int wombatId = RecordFixture.save(wombat);
		LMRecord burrow = RecordFixture.fromTemplate('a');
		RecordFixture.field(burrow, "100", '1', ' ', "a", "Burrow, Bob");
		RecordFixture.field(burrow, "500", '1', ' ', "a", "Wombat, Wendy");
		int burrowId = RecordFixture.save(burrow);

		// the heading of the first record is edited
		LMRecord original = LMRecordFactory.createLMRecord('a');
		original.setRecordId(wombatId);
		// loadRecord fills original by the id set just before; edited is a clone, so saveRecord
		// gets both the old and the new state.
		assertEquals(RecordOperator.STATE_LOAD_COMPLETE, RecordOperator.loadRecord(original));
		LMRecord edited = (LMRecord) original.clone();
		((DataField) edited.getMarcField().getRecord().getVariableField("100")).getSubfield('a').setData("Wombat, Wilma");
		assertEquals(RecordOperator.STATE_SAVE_COMPLETE,
				RecordOperator.saveRecord(original, edited, false, HeadingChangeOperator.CHANGE_FROM_EDIT).getStatus());
		// Committed before the tags are read back.
		DbConfig.getInstance().commit();

		// Burrow's 500 now carries the edited heading.
		assertEquals("Wombat, Wilma", RecordFixture.value("SELECT DATA FROM LMINST.AUTHTAG WHERE AUTHID = ? AND TAG = '500'", burrowId));
		// the heading stays the one record's: no authority record is made for it
		assertEquals("1", RecordFixture.value("SELECT COUNT(*) FROM LMINST.AUTHTAG WHERE TAG = '100' AND DATA = 'Wombat, Wilma'"));
	}
}
