/*
 * Exercises the settings operators and connectors directly, not through their dialogs, and checks
 * the outcome in the database and in the MARC metadata lookup. A single book carrying a 653 $a
 * value is imported once for the class and shared by every test. The access point test relies on
 * that book: its index entry must be absent before the point is added and after it is removed. The
 * last test builds a SettingsView for a staff member who lacks one permission. A finally block
 * restores that permission so the shared session is left unchanged.
 */
package com.lm.catalogue.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lm.catalogue.import_export.CatalogueFixture;
import com.lm.catalogue.settings.localtag.LocalTagDBConnector;
import com.lm.catalogue.settings.localtag.LocalTagRecord;
import com.lm.catalogue.settings.substituteword.SubstituteWordDBConnector;
import com.lm.catalogue.settings.substituteword.SubstituteWordRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;

/**
 * Cataloguing settings, through the operators the settings dialogs save with: an access
 * point indexes the records already catalogued, a local tag becomes MARC metadata, a substitute
 * word gets its phrase.
 */
public class SettingsTest {
	/**
	 * Bib id of the book imported in start().
	 */
	private static int book;

	@BeforeClass
	public static void start() throws Exception {
		// The 653 $a value is a word unlikely to appear in any other record, so the index query
		// matches only this book.
		CatalogueFixture.start();
		Record r = CatalogueFixture.book("Settings book", "Setter, A", "2014");
		DataField note = MarcFactory.newInstance().newDataField("653", ' ', ' ');
		note.addSubfield(MarcFactory.newInstance().newSubfield('a', "Zanzibarprize"));
		r.addVariableField(note);
		book = CatalogueFixture.importBooks(r).get(0);
	}

	/**
	 * Returns the first column of the first row, so the query must return at least one row, as a
	 * COUNT(*) does.
	 */
	private static int count(String sql) throws Exception {
		try (ResultSet rs = CatalogueFixture.db().createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** The progress the access point dialog shows while the records are indexed. */
	private static ArrayList<String> progress() {
		// A new list holding "0" on each call, so one operation's progress never carries into the
		// next.
		ArrayList<String> percent = new ArrayList<String>();
		percent.add("0");
		return percent;
	}

	@Test(timeout = 120000)
	public void aNewAccessPointIndexesTheRecordsAndItsRemovalUnindexesThem() throws Exception {
		// Counts subject index entries of this book for tag 653 whose display value starts with
		// the note word.
		String indexed = "SELECT COUNT(*) FROM LMINST.IDXSUBJECT X JOIN LMINST.COUNTSUBJECT V ON V.VALUEID = X.VALUEID"
				+ " WHERE X.ID = " + book + " AND X.REC_TYPE = 'b' AND X.TAG = '653' AND V.DISPLAY LIKE 'Zanzibarprize%'";
		// Zero before the add, so the 1 afterwards shows that adding the point indexed a record
		// that was already catalogued.
		assertEquals(0, count(indexed));
		AccesspointRecord point = new AccesspointRecord();
		point.setRecType('b');
		point.setSearchType('s');
		point.setTag("653");
		point.setSubfieldList("a");
		// The point indexes subfield a of tag 653 in bibliographic records under search type 's'.
		assertTrue(AccesspointOperator.addRecord(point, progress()));
		assertEquals(1, count(indexed));
		// the same search type and tag once more is refused
		assertFalse(AccesspointOperator.addRecord(point, progress()));

		// Deleting the same point must remove the index entry it created.
		assertTrue(AccesspointOperator.deleteRecord(point, progress()));
		assertEquals(0, count(indexed));
	}

	@Test(timeout = 120000)
	public void aLocalTagIsAddedAndRemovedButNotWhileRecordsUseIt() throws Exception {
		LocalTagDBConnector tags = new LocalTagDBConnector();
		LocalTagRecord tag = new LocalTagRecord();
		tag.setRecType('b');
		tag.setTag("599");
		tag.setRepeatable('y');
		tag.setEngDesc("Local note");
		tag.setThaiDesc("Local note");
		tag.setDefaultInd1(' ');
		tag.setDefaultInd2(' ');
		tag.setInd1EngDesc("");
		tag.setInd1ThaiDesc("");
		tag.setInd2EngDesc("");
		tag.setInd2ThaiDesc("");
		tag.setSubfields("xz");
		assertTrue(tags.addRecord(tag));
		// Once added, the tag is returned by the metadata lookup.
		assertNotNull(SearchRecMarcTag.getInstance().getRecMarcTagRecord('b', "599"));
		// one subfield row per letter typed
		assertEquals(2, count("SELECT COUNT(*) FROM LMINST.RECMARCSUBFIELD WHERE REC_TYPE = 'b' AND TAG = '599'"));
		// The two rows are exactly the letters x and z.
		assertEquals(2, count("SELECT COUNT(*) FROM LMINST.RECMARCSUBFIELD WHERE REC_TYPE = 'b' AND TAG = '599' AND SUBFIELD IN ('x', 'z')"));

		ArrayList<LocalTagRecord> selected = new ArrayList<LocalTagRecord>();
		selected.add(tag);
		assertTrue(tags.deleteRecord(selected));
		// After deletion the lookup returns null for the tag.
		assertNull(SearchRecMarcTag.getInstance().getRecMarcTagRecord('b', "599"));

		// 245 is a tag the catalogued record uses
		LocalTagRecord used = new LocalTagRecord();
		used.setRecType('b');
		used.setTag("245");
		selected.set(0, used);
		// deleteRecord is expected to throw with message "CantDelete". The assertTrue(false)
		// raises an AssertionError, which is not an Exception, so the catch cannot swallow a
		// missing throw.
		try {
			tags.deleteRecord(selected);
			assertTrue("a tag in use was deleted", false);
		} catch (Exception e) {
			assertEquals("CantDelete", e.getMessage());
		}
		// The refused delete leaves 245 in the metadata.
		assertNotNull(SearchRecMarcTag.getInstance().getRecMarcTagRecord('b', "245"));
	}

	@Test(timeout = 120000)
	public void aSubstituteWordGetsItsPhrase() throws Exception {
		SubstituteWordRecord word = new SubstituteWordRecord();
		word.setSubID('1');
		word.setPhrase("Chiang Mai University Library");
		// The edit is saved before loading, so the loaded list reflects it.
		new SubstituteWordDBConnector().editRecord(word);
		ArrayList<SubstituteWordRecord> words = new ArrayList<SubstituteWordRecord>();
		assertTrue(new SubstituteWordDBConnector().loadRecords(words));
		// The load is expected to return ten words, with the edited one at index 1.
		assertEquals(10, words.size());
		assertEquals("Chiang Mai University Library", words.get(1).getPhrase());
	}

	@Test(timeout = 60000)
	public void aListDeniedAfterAnotherDeniedListFallsBackToTheStart() throws Exception {
		CatalogueFixture.startGui();
		// The view reads its messages from this static field, so it is set from the configured
		// language and country before the view is built.
		SettingsController.messages = ResourceBundle.getBundle("com.lm.catalogue.settings.message.MessagesBundle",
				new Locale(Config.getLanguage(), Config.getCountry()));
		// a cataloguer without the local tag permission, last on local tags B, now choosing local tags A
		LmSession.getCurrentStaff().getPermList().remove(211);
		SettingsController.comboBoxChooserIndexPrev = SettingsView.LOCAL_TAG_B;
		SettingsController.comboBoxChooserIndex = SettingsView.LOCAL_TAG_A;
		Shell shell = new Shell(Display.getDefault());
		// the two "permission denied" messages: Enter closes each
		Thread answer = RecordFixture.answerTheMessage(Display.getDefault());
		try {
			new SettingsView(shell, SWT.NONE);
			// With both the previous and the chosen list denied, the chooser falls back to
			// ACCESS_POINT.
			assertEquals(SettingsView.ACCESS_POINT, SettingsController.comboBoxChooserIndex);
		} finally {
			answer.interrupt();
			shell.dispose();
			// Restores the removed permission in finally, so later tests keep it even if the
			// assertion fails.
			LmSession.getCurrentStaff().getPermList().add(211, 'A');
		}
	}
}
