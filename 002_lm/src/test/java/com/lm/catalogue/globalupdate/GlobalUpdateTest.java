package com.lm.catalogue.globalupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.catalogue.globalupdate.model.GInput;
import com.lm.catalogue.globalupdate.model.GUpdateObject;
import com.lm.catalogue.import_export.CatalogueFixture;
import com.lm.LmComponentContext;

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
 * Global update (job 41): records found are changed by commands through the screen's own steps
 * (commands page, preview, save), and the changes reach the records' tags.
 */
public class GlobalUpdateTest {

	/** The 500 fields of a record, as "ind1ind2|data". */
	private static List<String> notes(int bibId) throws Exception {
		List<String> notes = new ArrayList<String>();
		try (PreparedStatement ps = CatalogueFixture.db().prepareStatement(
				"SELECT IND1, IND2, DATA FROM LMINST.BIBTAG WHERE BIBID = ? AND TAG = '500' ORDER BY \"ORDER\"")) {
			ps.setInt(1, bibId);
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
		shell.dispose();
	}
}
