package com.lm.catalogue.globalupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.catalogue.globalupdate.model.GInput;
import com.lm.catalogue.globalupdate.model.GUpdateObject;
import com.lm.catalogue.import_export.CatalogueFixture;
import com.lm.LmComponentContext;
import com.lm.LmTestEnvironment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Global update: records found (or only those ticked) are changed by commands through the
 * screen's own steps (commands page, preview, save), and the changes reach the records' tags.
 */
public class GlobalUpdateTest {

	/** The 500 fields of a record, as "ind1ind2|data". */
	private static List<String> notes(int bibId) throws Exception {
		return fields(bibId, "500");
	}

	/** The fields of a tag of a record, as "ind1ind2|data". */
	private static List<String> fields(int bibId, String tag) throws Exception {
		List<String> notes = new ArrayList<String>();
		try (PreparedStatement ps = CatalogueFixture.db().prepareStatement(
				"SELECT IND1, IND2, DATA FROM LMINST.BIBTAG WHERE BIBID = ? AND TAG = ? ORDER BY \"ORDER\"")) {
			ps.setInt(1, bibId);
			ps.setString(2, tag);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					notes.add(rs.getString(1) + rs.getString(2) + "|" + rs.getString(3));
				}
			}
		}
		return notes;
	}

	/** What a search puts in the screen: the records found, none of them prepared yet. */
	private static void found(GUpdateObject essence, List<Integer> books) throws Exception {
		essence.getListOfId().clear();
		for (int i = 0; i < books.size(); i++) {
			essence.getListOfId().add(new GInput(books.get(i), CatalogueFixture.title(books.get(i))));
		}
		essence.setUpdateNew(true);
	}

	/** A command as the wizard makes it; a subject (650) has the indicators _0. */
	private static GCommand command(int action, String tag, String a, String b) {
		GCommand command = GCommand.createCommand();
		command.setAction(action);
		command.setFieldname(tag);
		command.setAValue(a);
		command.setBValue(b);
		if (tag.equals("650")) {
			command.setAInd2('0');
			command.setBInd2('0');
		}
		return command;
	}

	/** The commands page, the preview (Prepare) and the save, as the arrows of the screen run them. */
	private static void run(GlobalUpdate update, GCommand command) {
		GUpdateObject essence = update.getEssence();
		update.showSelectCommand();
		essence.getListOfCommand().clear();
		essence.getListOfCommand().add(command);
		essence.setUpdateNew(true);
		update.showPreview();
		assertTrue("the preview found the changes", essence.isProcessed());
		assertFalse(essence.isSaved());
		update.showStatistic();
		assertTrue(essence.isSaved());
	}

	@Test(timeout = 240000)
	public void commandsChangeTheRecordsFound() throws Exception {
		CatalogueFixture.startGui();
		List<Integer> books = CatalogueFixture.importBooks(CatalogueFixture.book("Global one", "Writer, A", "2001"),
				CatalogueFixture.book("Global two", "Writer, B", "2002"));
		List<Integer> other = CatalogueFixture.importBooks(CatalogueFixture.book("Not found", "Writer, C", "2003"));

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		CTabFolder folder = new CTabFolder(shell, SWT.NONE);
		CTabItem tab = new CTabItem(folder, SWT.NONE);
		GlobalUpdate update = new GlobalUpdate(folder, new LmComponentContext(tab));
		folder.setSelection(tab);
		shell.setSize(1000, 700);
		shell.open();

		// insert a note into every record found
		found(update.getEssence(), books);
		GCommand insert = GCommand.createCommand();
		insert.setAction(GCommand.TYPE_INSERT_TAG);
		insert.setFieldname("500");
		insert.setAValue("|aChecked by global update");
		run(update, insert);
		for (int id : books) {
			assertEquals("  |Checked by global update", notes(id).toString().replace("[", "").replace("]", ""));
		}
		assertTrue("a record not found is left alone", notes(other.get(0)).isEmpty());

		// a new search, then the note is deleted again
		found(update.getEssence(), books);
		GCommand delete = GCommand.createCommand();
		delete.setAction(GCommand.TYPE_DELETE_TAG);
		delete.setFieldname("500");
		delete.setAValue("|aChecked by global update");
		run(update, delete);
		for (int id : books) {
			assertTrue(notes(id).toString(), notes(id).isEmpty());
		}

		// a subject and a note in both, then a delete and a change of the first, the only one ticked
		GUpdateObject essence = update.getEssence();
		found(essence, books);
		run(update, command(GCommand.TYPE_INSERT_TAG, "650", "|aOcean currents", null));
		found(essence, books);
		run(update, command(GCommand.TYPE_INSERT_TAG, "500", "|aTo be checked", null));
		essence.setInputRange(IGlobalUpdate.INPUT_SOME);
		found(essence, books);
		essence.getListOfId().get(0).setSelected(true);
		run(update, command(GCommand.TYPE_DELETE_TAG, "500", "|aTo be checked", null));
		found(essence, books);
		essence.getListOfId().get(0).setSelected(true);
		run(update, command(GCommand.TYPE_UPDATE_TAG, "650", "|aOcean currents", "|aOcean circulation"));
		assertEquals("[]", notes(books.get(0)).toString());
		assertEquals("[ 0|Ocean circulation]", fields(books.get(0), "650").toString());
		assertEquals("[  |To be checked]", notes(books.get(1)).toString());
		assertEquals("[ 0|Ocean currents]", fields(books.get(1), "650").toString());
		// the new heading's authority record is made once
		assertEquals(1, LmTestEnvironment.count("SELECT COUNT(*) FROM LMINST.AUTHTAG WHERE DATA LIKE '%Ocean circulation%'"));
		// with its own "create" history
		assertEquals(1, LmTestEnvironment.count("SELECT COUNT(*) FROM LMINST.AUTHUPDATEHIST H JOIN LMINST.AUTHTAG T"
				+ " ON T.AUTHID = H.AUTHID WHERE H.ACTION = 'c' AND T.DATA LIKE '%Ocean circulation%'"));
		shell.dispose();
	}
}
