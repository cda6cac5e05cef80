/*
 * Builds a small modal form, then blocks in open() until the shell is disposed. Pressing Save runs
 * save(), which checks the required inputs. It then calls createTempRecord to store the
 * bibliographic record and then the item through RecordOperator without committing, and only after
 * that asks DatabaseCommit to finish the work. The location and item class arrays are filled while
 * the form is built and stay index-aligned with their combos, so a combo's selection index picks
 * the row whose id is saved. result changes only on a successful save, so closing the window by
 * its title bar returns -1.
 */
package com.lm.circulation.checkout.ui;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.common.config.Config;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.SaveReport;
import com.lm.management.admin.model.ItemClassRow;
import com.lm.management.admin.model.LocationRow;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.marc4j.marc.MarcFactory;

/**
 * Creates a temporary record for an item that has no record yet, so that it can be checked out
 * at once: a brief bibliographic record (245 title only) and one item attached to it, both with
 * REC_STATE 't'. Checking such an item in again warns that it is temporary
 * (MainCircAction.getCheckInTempState). open() returns the new item id, or -1 when nothing was
 * saved.
 */
public class NewTempRecordDialog extends Dialog {

	/** state of the records made here */
	private static final String TEMP_STATE = "t";

	protected int result = -1;
	protected Shell shell;
	private Text titleText;
	private Text barcodeText;
	private Text callnumText;
	private Combo locationCombo;
	private Combo itemClassCombo;
	/**
	 * Kept from createContents so that save() can map a combo index back to its row: entry i of
	 * locationCombo comes from locations[i], and likewise for itemClasses.
	 */
	private LocationRow[] locations;
	private ItemClassRow[] itemClasses;

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public NewTempRecordDialog(Shell parent) {
		super(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * @return the id of the new item, -1 if none was saved
	 */
	public int open() {
		// The shell must exist before it can be centred and opened, so createContents runs first.
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		shell.setSize(420, 230);
		shell.setText("New Temporary Record");

		titleText = new Text(shell, SWT.BORDER);
		// Rows sit 30 pixels apart starting at top 10, which leaves room below the last row at 130
		// for the buttons anchored to the bottom edge.
		addRow(CommonMessage.getString("Text.title"), titleText, 10);
		barcodeText = new Text(shell, SWT.BORDER);
		addRow(CommonMessage.getString("Text.barcode"), barcodeText, 40);
		callnumText = new Text(shell, SWT.BORDER);
		addRow(CommonMessage.getString("Text.callnum"), callnumText, 70);

		locationCombo = new Combo(shell, SWT.READ_ONLY);
		addRow(CommonMessage.getString("Text.location"), locationCombo, 100);
		// The location matching Config.getLocation() is preselected. If none matches, nothing is
		// selected and save() refuses until the user picks one.
		locations = CircSession.getLocationSet().getDataSet();
		for (int i = 0; i < locations.length; i++) {
			locationCombo.add(locations[i].getLocId() + " - " + locations[i].getEn_Name());
			if (locations[i].getLocId().equals(Config.getLocation())) {
				locationCombo.select(i);
			}
		}

		itemClassCombo = new Combo(shell, SWT.READ_ONLY);
		addRow(CommonMessage.getString("Text.class"), itemClassCombo, 130);
		itemClasses = CircSession.getItemClassSet().getDataSet();
		for (int i = 0; i < itemClasses.length; i++) {
			itemClassCombo.add(itemClasses[i].getIcName());
		}
		// Item classes have no preferred entry, so the first is selected when any exist. An empty
		// set leaves the combo unselected, which blocks saving.
		if (itemClasses.length > 0) {
			itemClassCombo.select(0);
		}

		Button cancelButton = new Button(shell, SWT.FLAT);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(100, -10);
		fd_cancelButton.top = new FormAttachment(100, -34);
		fd_cancelButton.right = new FormAttachment(100, -10);
		fd_cancelButton.left = new FormAttachment(100, -110);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setFont(Config.getTheme().getFontBold());
		cancelButton.setText("&Cancel");
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing here leaves result at -1, which tells the caller that nothing was saved.
				result = -1;
				shell.close();
			}
		});

		Button saveButton = new Button(shell, SWT.FLAT);
		FormData fd_saveButton = new FormData();
		// Save shares Cancel's top and bottom and ends 5 pixels left of it; the two offsets make
		// it 100 pixels wide.
		fd_saveButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		fd_saveButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		fd_saveButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		fd_saveButton.left = new FormAttachment(cancelButton, -105, SWT.LEFT);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setFont(Config.getTheme().getFontBold());
		saveButton.setText("&Save");
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				save();
			}
		});
		// Pressing Enter in a text field triggers Save.
		shell.setDefaultButton(saveButton);
	}

	/**
	 * A label at the left and the given control beside it, both on row <code>top</code>.
	 */
	private void addRow(String text, org.eclipse.swt.widgets.Control control, int top) {
		Label label = new Label(shell, SWT.NONE);
		label.setBackground(Config.getTheme().getBgBase());
		label.setText(text);
		FormData fd_label = new FormData();
		// The 3 pixel offset lowers the label so its text lines up with the taller control beside
		// it.
		fd_label.top = new FormAttachment(0, top + 3);
		fd_label.left = new FormAttachment(0, 10);
		fd_label.right = new FormAttachment(0, 100);
		label.setLayoutData(fd_label);

		FormData fd_control = new FormData();
		fd_control.top = new FormAttachment(0, top);
		fd_control.left = new FormAttachment(0, 105);
		fd_control.right = new FormAttachment(100, -10);
		control.setLayoutData(fd_control);
	}

	/**
	 * Saves the two records and closes the dialog with the new item id; on a missing value or a
	 * failed save the user is told and the dialog stays open.
	 */
	private void save() {
		String title = titleText.getText().trim();
		// Barcode and call number may be empty; only the title, a location and an item class are
		// required.
		if (title.length() == 0 || locationCombo.getSelectionIndex() == -1
				|| itemClassCombo.getSelectionIndex() == -1) {
			Messenger.warn(shell, CommonMessage.getString("WORD_PLEASEFILLIN") + " "
					+ CommonMessage.getString("Text.title") + ", "
					+ CommonMessage.getString("Text.location") + ", "
					+ CommonMessage.getString("Text.class"));
			return;
		}
		// Both arrays are indexed with the combo selection, which relies on their entries lining
		// up with the combo items.
		int itemid = createTempRecord(title, barcodeText.getText().trim(), callnumText.getText().trim(),
				locations[locationCombo.getSelectionIndex()].getLocId(),
				itemClasses[itemClassCombo.getSelectionIndex()].getItemClassId());
		// Because of &&, the commit is attempted only when both records were written. If
		// createTempRecord returned -1, finish(true, true) is skipped and the else branch runs.
		if (itemid > 0 && DatabaseCommit.finish(true, true)) {
			result = itemid;
			shell.close();
		} else {
			// Reached when a save failed and also when the commit call returned false. Either way,
			// finish is called with both flags false and the dialog stays open with its inputs, so
			// the user can try again.
			DatabaseCommit.finish(false, false);
			Messenger.error(shell, CommonMessage.getString("Title.Error"),
					CommonMessage.getString("Error.SaveInComplete"));
		}
	}

	/**
	 * Writes the temporary bibliographic record and its item, without commit.
	 * @return the new item id, -1 on failure
	 */
	private int createTempRecord(String title, String barcode, String callnum, String locid, int itemclassid) {
		// The fixed fields and the leader are set before the save. The record holds a single 245
		// field with both indicators '0' and subfield a carrying the trimmed title.
		LMRecord bib = LMRecordFactory.createLMRecord('b');
		LMRecordFactory.resetLMRecordSomeField(bib);
		bib.getFixedField().setValue("BRANCHID", Config.getBranch());
		bib.getFixedField().setValue("REC_STATE", TEMP_STATE);
		bib.getFixedField().setValue("REC_STATUS", "n");
		bib.getFixedField().setValue("MAT_TYPE", "a");
		bib.getFixedField().setValue("BIB_LVL", "m");
		bib.getFixedField().setValue("TYPE_MAT", "a");
		bib.getFixedField().setValue("CHAR_CODING", "a");
		bib.getFixedField().setValue("ENCODE_LVL", "7");
		bib.getMarcField().setLeader(MarcFactory.newInstance().newLeader("*****nam a22*****7  4500"));
		bib.getMarcField().addMarcDataTag("245", new char[] { 'a' }, new String[] { title }, '0', '0');
		// The bib is saved first because the item below reads its record id for BIBID.
		SaveReport report = RecordOperator.saveRecord(bib, true, HeadingChangeOperator.CHANGE_FROM_CREATE);
		if (!report.isSaved()) {
			Logger.getLogger(getClass()).error("Cannot save temporary bib record: " + report.getStatus());
			return -1;
		}

		LMRecord item = LMRecordFactory.createLMRecord('i');
		LMRecordFactory.resetLMRecordSomeField(item);
		item.getFixedField().setValue("REC_STATE", TEMP_STATE);
		item.getFixedField().setValue("BIBID", String.valueOf(bib.getRecordId()));
		item.getFixedField().setValue("LOCID", locid);
		item.getFixedField().setValue("ITEMCLASSID", String.valueOf(itemclassid));
		// an empty barcode keeps the one generated by resetLMRecordSomeField
		if (barcode.length() > 0) {
			item.getVarNonMARCField().setValue("BARCODE", barcode);
		}
		// Unlike the barcode, the call number is written even when it is empty.
		item.getVarNonMARCField().setValue("CALL_NUM", callnum);
		report = RecordOperator.saveRecord(item, true, HeadingChangeOperator.CHANGE_FROM_CREATE);
		// If the item fails after the bib was saved, -1 still goes back to save(), which then
		// skips the commit.
		if (!report.isSaved()) {
			Logger.getLogger(getClass()).error("Cannot save temporary item record: " + report.getStatus());
			return -1;
		}
		// This item id becomes result in save() and is what open() hands back to the caller.
		return item.getRecordId();
	}
}
