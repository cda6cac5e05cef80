/*
 * Drives the template browser and editor models end to end with no real window. Screen implements
 * both view interfaces, records every message it is sent and answers yes. Opened keeps the
 * TemplateData that the browser passes to openEditor, so the test can hand it to the editor. Most
 * tests follow one order: give the browser the listener and record type 'b', copy or create a
 * template, give the editor the same listener and the captured data, name it, and save. The
 * results are then read back through TemplateOperator and head, and start must run first.
 */
package com.lm.catalogue.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lm.catalogue.import_export.CatalogueFixture;
import com.lm.catalogue.template.browser.TemplateBrowserModel;
import com.lm.catalogue.template.common.ITemplateBrowserView;
import com.lm.catalogue.template.common.ITemplateEditorView;
import com.lm.catalogue.template.common.TemplateOperator;
import com.lm.catalogue.template.common.data.TemplateData;
import com.lm.catalogue.template.common.data.TemplateDetailData;
import com.lm.catalogue.template.common.data.TemplateHeadData;
import com.lm.catalogue.template.common.event.TemplateAdapter;
import com.lm.catalogue.template.common.event.UpdateLayoutAdapter;
import com.lm.catalogue.template.common.subcomposite.impl.SingleSelectMultiCombo;
import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.catalogue.template.messagehandler.TemplateMessageHandler;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;
import org.marc4j.marc.ControlField;

/**
 * MARC templates through the template browser's and editor's models: a template is copied,
 * named and saved, is locked while being edited, is refused without its required fields, and is
 * deleted.
 */
public class TemplateTest {

	/** What the screens would show: the messages the models send, answered with "yes". */
	static class Screen implements ITemplateBrowserView, ITemplateEditorView {
		/**
		 * Every message text is kept in arrival order, and the tests only check that a text is
		 * contained, so repeats and order do not matter.
		 */
		final List<String> shown = new ArrayList<String>();

		/**
		 * Answering SWT.YES confirms every question, so saves and deletes go ahead; the anonymous
		 * subclasses below override only the String overload, so questions sent as a list are
		 * still answered yes.
		 */
		public int showMessage(int dialogType, List msg) {
			shown.addAll(msg);
			return SWT.YES;
		}

		public int showMessage(int dialogType, String msg) {
			shown.add(msg);
			return SWT.YES;
		}

		public Composite getComposite() {
			return null;
		}

		public void refresh() {
		}

		public void addUpdateParentLayout(UpdateLayoutAdapter adapter) {
		}

		public void refreshHead() {
		}

		public void refreshFixField() {
		}

		public void refresh008Field() {
		}

		public void refreshControlField() {
		}

		public void refreshMarcField() {
		}

		public void refreshNonMarcField() {
		}

		public int getHeight() {
			return 0;
		}
	}

	/** The template the browser hands to the editor. */
	static class Opened extends TemplateAdapter {
		/**
		 * Stays null until openEditor is called; tests reset it to null before editTemplate, so
		 * null afterwards shows that the browser did not open the editor.
		 */
		TemplateData template;

		public void openBrowser(char recordType) {
		}

		public void openEditor(TemplateData template) {
			this.template = template;
		}

		public int close() {
			return 0;
		}
	}

	/** The program's start with its module list (the template permissions read it). */
	@BeforeClass
	public static void start() throws Exception {
		CatalogueFixture.startGui();
	}

	/**
	 * Scans the heads of record type 'b' for an exact, case-sensitive name and returns the first
	 * match, or null when none exists, which the tests use to prove that a template was not saved
	 * or was deleted.
	 */
	private static TemplateHeadData head(String name) {
		for (Object h : TemplateOperator.getTemplateHead('b')) {
			if (name.equals(((TemplateHeadData) h).getName())) {
				return (TemplateHeadData) h;
			}
		}
		return null;
	}

	@Test(timeout = 120000)
	public void aCopiedTemplateIsSavedLockedAndDeleted() throws Exception {
		Screen screen = new Screen();
		Opened opened = new Opened();
		TemplateBrowserModel browser = new TemplateBrowserModel();
		browser.setTemplateListener(opened);
		browser.setRecordType('b', screen);
		// The database must already hold a template named "Book"; otherwise head returns null and
		// getId throws.
		int book = head("Book").getId();

		browser.copyTemplate(book, screen);
		TemplateEditorModel editor = new TemplateEditorModel();
		editor.setTemplateListener(opened);
		editor.setTemplateData(opened.template);
		editor.setTemplateName("Thesis");
		assertTrue(editor.save(screen));
		assertTrue(screen.shown.contains(TemplateMessageHandler.editor().getMessage(316)));

		TemplateHeadData saved = head("Thesis");
		assertNotNull(saved);
		// The copy must carry exactly as many MARC fields as the Book template it came from.
		assertEquals(TemplateOperator.loadTemplate(book).getMarcFields().size(),
				TemplateOperator.loadTemplate(saved.getId()).getMarcFields().size());

		// saved, it stays locked for its editor: nobody else edits it
		opened.template = null;
		browser.editTemplate(saved.getId(), screen);
		// Still null means openEditor was never called for the saved template.
		assertEquals(null, opened.template);
		assertTrue(screen.shown.contains(TemplateMessageHandler.editor().getMessage(317)));

		// The editor that saved the template is never closed here, so its lock is released by hand
		// before the delete.
		TemplateOperator.lockTemplate(saved.getId(), false);
		browser.deleteTemplate(saved.getId(), screen);
		assertEquals(null, head("Thesis"));
	}

	@Test(timeout = 120000)
	public void aBookTemplateWithoutNameOr245IsNotSaved() throws Exception {
		Screen screen = new Screen();
		Opened opened = new Opened();
		TemplateBrowserModel browser = new TemplateBrowserModel();
		browser.setTemplateListener(opened);
		// Creates a new template that is given no name and no fields before the save below.
		browser.newTemplate('b', 'b');
		TemplateEditorModel editor = new TemplateEditorModel();
		editor.setTemplateListener(opened);
		editor.setTemplateData(opened.template);
		// Both messages must be present after this one save, so the editor reports each missing
		// requirement rather than stopping at the first.
		assertFalse(editor.save(screen));
		assertTrue(screen.shown.contains(TemplateMessageHandler.editor().getMessage(907)));
		assertTrue(screen.shown.contains(TemplateMessageHandler.editor().getMessage(908)));
	}

	@Test(timeout = 120000)
	public void a008PositionWithoutDefaultKeepsTheFieldItsLength() throws Exception {
		Screen screen = new Screen();
		Opened opened = new Opened();
		TemplateBrowserModel browser = new TemplateBrowserModel();
		browser.setTemplateListener(opened);
		browser.setRecordType('b', screen);
		browser.copyTemplate(head("Book").getId(), screen);
		TemplateEditorModel editor = new TemplateEditorModel();
		editor.setTemplateListener(opened);
		editor.setTemplateData(opened.template);
		editor.setTemplateName("NoDate");
		// 008/07-10 (Date 1) removed and added again, without a default
		for (int i = 0; i < editor.sizeOf008Field(); i++) {
			if (editor.get008Field(i).getRecordMarcId() == 2002) {
				editor.remove008Field(i);
			}
		}
		// Adds the same position back with an empty default and the flag false.
		editor.add008Field(2002, "", false);
		assertTrue(editor.save(screen));

		LMRecord record = LMRecordFactory.createLMRecord('b');
		LMRecordFactory.resetLMRecordSomeField(record);
		RecordOperator.loadRecordFromTemplate(record, head("NoDate").getId());
		String f008 = ((ControlField) record.getMarcField().getRecord().getVariableField("008")).getData();
		// A length of 40 shows that the empty default did not shorten the 008 field.
		assertEquals(40, f008.length());
		// Positions 11 through 17 must still read as asserted, so the empty default left the
		// following positions where they were instead of shifting them left.
		assertEquals("    th ", f008.substring(11, 18));
	}

	/** The Add 008 dialog's code lists, for a position with no codes: an empty default, as a position without one has. */
	@Test
	public void a008PositionWithNoCodesGivesAnEmptyDefault() {
		// The combo is a real SWT widget, so it needs a Display; the shell is disposed in finally
		// so that a failed assertion does not leave it open.
		Shell shell = new Shell(Display.getDefault());
		try {
			assertEquals("", new SingleSelectMultiCombo(shell, 2, new String[0], new String[0]).getDefaultValue());
		} finally {
			shell.dispose();
		}
	}

	@Test(timeout = 120000)
	public void aFailedSaveIsNotKeptWhenTheEditorClosesWithoutSaving() throws Exception {
		Screen screen = new Screen();
		Opened opened = new Opened();
		TemplateBrowserModel browser = new TemplateBrowserModel();
		browser.setTemplateListener(opened);
		browser.setRecordType('b', screen);
		browser.copyTemplate(head("Book").getId(), screen);
		TemplateEditorModel editor = new TemplateEditorModel();
		editor.setTemplateListener(opened);
		editor.setTemplateData(opened.template);
		editor.setTemplateName("Draft");
		assertTrue(editor.save(screen));
		int draft = head("Draft").getId();
		int fields = TemplateOperator.loadTemplate(draft).getMarcFields().size();

		// renamed, and the last data field given a default longer than the database holds
		editor.setTemplateName("Draft renamed");
		// The last field's id and indicators are kept so that it can be re-added with only its
		// default changed.
		TemplateDetailData last = editor.getMarcField(editor.sizeOfMarcField() - 1);
		editor.removeMarcField(editor.sizeOfMarcField() - 1);
		// String.repeat needs Java 11 or later; 1001 characters is the default that makes the save
		// below fail.
		editor.addMarcField(last.getRecordMarcId(), last.getIndicator1(), last.getIndicator2(), "x".repeat(1001), false);
		assertFalse(editor.save(screen));
		// closed, the question to save answered "no"
		assertTrue(editor.close(new Screen() {
			public int showMessage(int dialogType, String msg) {
				return SWT.NO;
			}
		}));

		assertNotNull(head("Draft"));
		assertEquals(null, head("Draft renamed"));
		// The failed save left neither the new name nor the changed field: the template keeps its
		// old name and field count.
		assertEquals(fields, TemplateOperator.loadTemplate(draft).getMarcFields().size());
	}

	@Test(timeout = 120000)
	public void aDeclinedDeleteLeavesTheTemplateUnlocked() throws Exception {
		Screen screen = new Screen();
		Opened opened = new Opened();
		TemplateBrowserModel browser = new TemplateBrowserModel();
		browser.setTemplateListener(opened);
		browser.setRecordType('b', screen);
		browser.copyTemplate(head("Book").getId(), screen);
		TemplateEditorModel editor = new TemplateEditorModel();
		editor.setTemplateListener(opened);
		editor.setTemplateData(opened.template);
		editor.setTemplateName("Kept");
		assertTrue(editor.save(screen));
		int kept = head("Kept").getId();
		// Releases the lock left by the save, so that a later editTemplate can open the template
		// if the delete leaves it unlocked.
		TemplateOperator.lockTemplate(kept, false);

		// the delete question is answered "no"
		browser.deleteTemplate(kept, new Screen() {
			public int showMessage(int dialogType, String msg) {
				// Only QUESTION_YES_NO is answered SWT.NO; every other message falls back to
				// Screen, which records it and answers yes.
				return dialogType == Template.QUESTION_YES_NO ? SWT.NO : super.showMessage(dialogType, msg);
			}
		});
		opened.template = null;
		browser.editTemplate(kept, screen);
		// The editor opening shows that the declined delete left no lock behind.
		assertNotNull(opened.template);
	}
}
