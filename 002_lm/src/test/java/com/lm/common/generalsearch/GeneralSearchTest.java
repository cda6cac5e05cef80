/*
 * Runs catalogue searches through IGeneralSearch, built from the browser's search config, against
 * records that RecordFixture saves. The search and rows helpers use a fresh search object for each
 * expression. They turn each result row into a pipe-joined string of the asked-for columns. They
 * also check that the search's record count matches the rows read. Later tests call the paging,
 * value-id and record-id searches on a search object directly. The last two lay out the browser
 * view and open the Z39.50 dialog under SWT.
 */
package com.lm.common.generalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lm.catalogue.newedit.BrowserView;
import com.lm.catalogue.newedit.model.RBModel;
import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.db.DbConfig;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.generalsearch.impl.GeneralSearchConfig;
import com.lm.common.generalsearch.impl.common.SearchExpression;
import com.lm.common.generalsearch.impl.view.Z3950Controller;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.tools.Screens;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The general search of the catalogue browser (its config, GNSEARCH over the index tables
 * the saved records wrote): index search in both modes, the records of one index value, previous
 * and next pages, no hit; searches of items and by record id; the browser laid out for picking a
 * record.
 */
public class GeneralSearchTest {

	/**
	 * A classpath path; every search object in these tests is created from this config.
	 */
	private static final String CONFIG = "com/lm/catalogue/newedit/gen_config.xml";

	@BeforeClass
	public static void setUp() throws Exception {
		// Starts the record fixture once; the records each test saves stay for the later tests.
		RecordFixture.start();
	}

	/** Runs an expression as the browser does (normalized by the search controller); the rows' columns. */
	private static List<String> search(String mode, String expression, String... columns) throws SQLException {
		// A new search object for each call, so no mode or expression carries over from one search
		// to the next.
		IGeneralSearch gs = GeneralSearch.createGeneralSearch(CONFIG);
		// "NORMAL" lists records; "BROWSE" lists index values with the count of records under
		// each, as the rows below show.
		gs.setResultMode(mode);
		gs.setSearchExpression(SearchExpression.createSearchExpression(expression));
		// searchSimple runs the expression that was set; rows reads and releases the result.
		return rows(gs, gs.searchSimple(), columns);
	}

	private static List<String> rows(IGeneralSearch gs, ResultSet rs, String... columns) throws SQLException {
		assertNotNull(rs);
		List<String> rows = new ArrayList<String>();
		try {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (String c : columns) {
					// Columns are joined with "|", e.g. DISPLAY, BIBID and TITLE give "The quokka
					// handbook|42|The quokka handbook" for record 42.
					row.append(row.length() == 0 ? "" : "|").append(rs.getString(c));
				}
				rows.add(row.toString());
			}
		} finally {
			// Released in finally, so a failed read still frees the statement.
			DbConfig.getInstance().releaseStatement(rs);
		}
		// Checked after all rows are read: the count the search reports must equal the rows it
		// returned, including zero.
		assertEquals(rows.size(), gs.getRecordCount());
		return rows;
	}

	@Test
	public void savedRecordIsFoundByTitleAuthorSubjectAndKeyword() throws Exception {
		int bib = RecordFixture.book("The quokka handbook", "Marsupial, Mia", "Quokkas");

		// ANY with two words finds the title whatever the order of the words.
		assertEquals(List.of("The quokka handbook|" + bib + "|The quokka handbook"),
				search("NORMAL", "b:INDEX:TITLE:ANY:handbook quokka", "DISPLAY", "BIBID", "TITLE"));
		assertEquals(List.of("Marsupial, Mia|" + bib), search("NORMAL", "b:INDEX:AUTHOR:EXACT:marsupial", "DISPLAY", "BIBID"));
		// In BROWSE the ENTRY column is 1, as the subject has one record, and BIBID is that
		// record.
		assertEquals(List.of("Quokkas|1|" + bib), search("BROWSE", "b:INDEX:SUBJECT:EXACT:quokkas", "DISPLAY", "ENTRY", "BIBID"));
		assertEquals(List.of(String.valueOf(bib)), search("NORMAL", "b:INDEX:KEYWORD:ANY:quokka marsupial", "BIBID"));
		// a word the record lacks, and a word excluded
		assertEquals(List.of(), search("NORMAL", "b:INDEX:KEYWORD:ANY:quokka wombat", "BIBID"));
		// A word with a leading minus excludes records that have it.
		assertEquals(List.of(), search("NORMAL", "b:INDEX:TITLE:ANY:quokka -handbook", "BIBID"));
	}

	@Test
	public void aWildcardAfterAnUnderscoreStillMatches() throws Exception {
		int bib = RecordFixture.book("The snake_case primer", null);
		// Underscore is a wildcard character in SQL LIKE; the * after it must still find the
		// keyword "snake_case" of the saved title.
		assertEquals(List.of(String.valueOf(bib)), search("NORMAL", "b:INDEX:KEYWORD:ANY:snake_*", "BIBID"));
	}

	@Test
	public void noHitGivesNoRowAndTheStatusTheBrowserShows() throws Exception {
		IGeneralSearch gs = GeneralSearch.createGeneralSearch(CONFIG);
		gs.setResultMode("NORMAL");
		gs.setSearchExpression(SearchExpression.createSearchExpression("b:INDEX:TITLE:ANY:xylophonist"));
		// No hit gives an empty list.
		assertEquals(List.of(), rows(gs, gs.searchSimple(), "BIBID"));
		assertEquals(0, gs.getRecordCount());
		// The status message is the text the browser shows for no hit.
		assertEquals("No matching records found.", gs.getSearchStatusMessage());
	}

	@Test
	public void browseGroupsRecordsOfOneValueAndOpensTheGroup() throws Exception {
		int first = RecordFixture.book("Wombat burrows", "Burrower, Bea");
		int second = RecordFixture.book("Wombat diet", "Burrower, Bea");

		// the author index from the value on: the value first, with its two records
		List<String> browse = search("BROWSE", "b:INDEX:AUTHOR:EXACT:burrower bea", "DISPLAY", "ENTRY", "BIBID", "VALUEID");
		String[] group = browse.get(0).split("\\|");
		// With two records under the value, ENTRY is 2 and BIBID is 0. The value must be the first
		// row, as the browse starts at it.
		assertEquals("Burrower, Bea|2|0", group[0] + "|" + group[1] + "|" + group[2]);

		IGeneralSearch gs = GeneralSearch.createGeneralSearch(CONFIG);
		gs.setResultMode("BROWSE");
		// The value id taken from that row opens the group with the same expression.
		gs.searchBrowseByValueID('b', SearchExpression.createSearchExpression("b:INDEX:AUTHOR:EXACT:burrower bea"),
				Integer.parseInt(group[3]));
		// The group's records come back one row each, in title order, each with ENTRY 1 and its
		// own id.
		assertEquals(List.of("Wombat burrows|1|" + first, "Wombat diet|1|" + second), rows(gs, gs.getResultSet(), "DISPLAY", "ENTRY", "BIBID"));
	}

	/**
	 * The record editor's and the record browser's id lists after a browse: a group whose records
	 * can't be read (here GNSEARCH refuses the group's search, which has no expression) ends the
	 * list like its last record.
	 */
	@Test
	public void aGroupWhoseRecordsCannotBeReadEndsTheIdList() throws Exception {
		int book = RecordFixture.book("Wombat tracks", null);
		RecordIdList ids = new RecordIdList();
		// One record id, then a group added with two arguments.
		ids.addRecordId(book);
		ids.addRecordId(1, 2);

		// Position 1 is the group; as its records can't be read, it yields -1.
		assertEquals(-1, ids.getRecordId(1));
		// Ends the list: there is no next id after the unreadable group, and next gives -1.
		assertFalse(ids.hasNextRecordId());
		assertEquals(-1, ids.getNextRecordId());

		// The record browser has its own RecordIdList class, which must behave the same.
		com.lm.common.recordmanager.recordbrowser.model.RecordIdList browsed = new com.lm.common.recordmanager.recordbrowser.model.RecordIdList();
		browsed.addRecordId(book);
		browsed.addRecordId(1, 2);

		assertEquals(-1, browsed.getRecordId(1));
		assertFalse(browsed.hasNextRecordId());
		assertEquals(-1, browsed.getNextRecordId());
	}

	@Test
	public void previousAndNextPagesOfAnIndexStopAtItsEnds() throws Exception {
		// The two titles are saved so they sort last in the title index.
		RecordFixture.book("Zzyzx road", null);
		RecordFixture.book("Zzyzzyva beetles", null);

		IGeneralSearch gs = GeneralSearch.createGeneralSearch(CONFIG);
		gs.setResultMode("BROWSE");
		gs.searchPreviousNextByIndex('b', IGeneralSearch.SEARCH_NEXT, "TITLE", "Zzyzx road");
		// Next from "Zzyzx road" gives the one title after it.
		assertEquals(List.of("Zzyzzyva beetles"), rows(gs, gs.getResultSet(), "DISPLAY"));
		gs.searchPreviousNextByIndex('b', IGeneralSearch.SEARCH_NEXT, "TITLE", "Zzyzzyva beetles");
		// Next from the last title gives an empty page.
		assertEquals(List.of(), rows(gs, gs.getResultSet(), "DISPLAY"));
		gs.searchPreviousNextByIndex('b', IGeneralSearch.SEARCH_PREVIOUS, "TITLE", "Zzyzzyva beetles");
		List<String> before = rows(gs, gs.getResultSet(), "DISPLAY");
		// Previous gives the titles before the start value, ending with the nearest one, and never
		// the start value itself.
		assertEquals("Zzyzx road", before.get(before.size() - 1));
		assertTrue(before.indexOf("Zzyzzyva beetles") < 0);
	}

	@Test
	public void previousAndNextByRecordId() throws Exception {
		int a = RecordFixture.book("Record id page one", null);
		int b = RecordFixture.book("Record id page two", null);

		IGeneralSearch gs = GeneralSearch.createGeneralSearch(CONFIG);
		gs.setResultMode("NORMAL");
		// Next from record a gives record b first, as b was saved after it.
		gs.searchPreviousNextByRecordID('b', IGeneralSearch.SEARCH_NEXT, a);
		assertEquals(String.valueOf(b), rows(gs, gs.getResultSet(), "BIBID").get(0));
		gs.searchPreviousNextByRecordID('b', IGeneralSearch.SEARCH_PREVIOUS, 1);
		// No record precedes id 1, so previous gives an empty page.
		assertEquals(List.of(), rows(gs, gs.getResultSet(), "BIBID"));
	}

	@Test
	public void itemsByBarcodeAndRecordsByIdAndRange() throws Exception {
		int bib = RecordFixture.book("Numbat field guide", null);
		int item = RecordFixture.item(bib, "39000000000042");

		// A barcode search of items returns the item with its record, title, location and status;
		// MAI001 and "a" are the fixture's item location and status.
		assertEquals(List.of(item + "|" + bib + "|Numbat field guide|39000000000042|MAI001|a"),
				search("NORMAL", "i:INDEX:BARCODE:EXACT:39000000000042", "ITEMID", "BIBID", "TITLE", "BARCODE", "LOCATION", "STATUS"));
		// An item search by title gives the items of the matching records.
		assertEquals(List.of(String.valueOf(item)), search("NORMAL", "i:INDEX:TITLE:ANY:numbat", "ITEMID"));
		// RECORDID finds just that record; in BROWSE it shows as a value with one entry.
		assertEquals(List.of("Numbat field guide|1|" + bib), search("BROWSE", "b:RECORDID:" + bib, "DISPLAY", "ENTRY", "BIBID"));
		// A range from the id to the same id gives only that record.
		assertEquals(List.of(String.valueOf(bib)), search("NORMAL", "b:RANGE:" + bib + ":" + bib, "BIBID"));
	}

	@Test
	public void aZ3950ExpressionIsTakenAsGiven() throws Exception {
		// an expression of the Z39.50 strategy, to the target of Z39CONNECTION
		String server = RecordFixture.value("SELECT MIN(ID) FROM LMINST.Z39CONNECTION WHERE ACTIVE = 'y'");
		String expression = "b:Z3950:" + server + ":Z3950TITLE:numbat";
		IGeneralSearch gs = GeneralSearch.createGeneralSearch(CONFIG);
		gs.setSearchExpression(SearchExpression.createSearchExpression(expression));
		// The expression round-trips unchanged through its string form; no index normalization is
		// applied.
		assertEquals(expression, String.valueOf(gs.getSearchExpression()));
	}

	@Test
	public void theBrowserIsLaidOutForPickingARecordAndBack() throws Exception {
		RecordFixture.startGui();
		Shell shell = new Shell(Display.getDefault());
		try {
			shell.setSize(1024, 745);
			// Sized to the shell's client area so the layout has room.
			BrowserView view = new BrowserView(shell, SWT.NONE, new RBModel());
			view.setBounds(shell.getClientArea());
			// picking a record: no action buttons and no brief detail
			view.setStatusOpen("rbm");
			// formData lays the view out again for the mode just set.
			view.formData();
			// The first Group in the view is the brief detail box.
			Group briefDetail = Screens.all(view, Group.class).get(0);
			assertFalse(Screens.button(view, "De&lete").getVisible());
			assertFalse(briefDetail.getVisible());
			// the browser again: the brief detail below the row of the record type and the buttons
			view.setStatusOpen("");
			view.formData();
			assertTrue(Screens.button(view, "De&lete").getVisible());
			assertTrue(briefDetail.getVisible());
			// The brief detail starts 50 pixels down, below the record type row and the buttons.
			assertEquals(50, briefDetail.getBounds().y);
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void theZ3950DialogOpensInTheLanguageGivenBeforeItsButtonWasMade() throws Exception {
		RecordFixture.startGui();
		Shell shell = new Shell(Display.getDefault());
		try {
			Z3950Controller z3950 = new Z3950Controller('b', new GeneralSearchConfig(CONFIG));
			// Set before createSearchComposite, which makes the button; the dialog must still open
			// in this language.
			z3950.setLanguage(ResourceBundle.getBundle("com.lm.common.generalsearch.message.message"));
			Composite button = z3950.createSearchComposite(shell, SWT.NONE);
			// A one-element array, so the handler can store the title it sees.
			final String[] opened = new String[1];
			// The handler closes the dialog, so the click below returns instead of waiting on it.
			Screens.whenOpen(shell.getDisplay(), "Z39.50 servers", dialog -> {
				opened[0] = dialog.getText();
				dialog.close();
			});
			Screens.click(Screens.button(button, "Z39.50 search parameters..."));
			assertEquals("Z39.50 servers", opened[0]);
		} finally {
			shell.dispose();
		}
	}
}
