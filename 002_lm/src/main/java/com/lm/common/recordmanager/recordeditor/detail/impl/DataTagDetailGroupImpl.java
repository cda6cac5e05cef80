/*
 * Backs an editable SWT table of MARC-style data fields, one row per field with tag, indicator 1,
 * indicator 2 and data columns, inside a record editor view (reView). Button handlers add, delete,
 * copy, move and sort rows. Cell edits are routed through checkDataAfterEnterData, which validates
 * the tag or indicators; for bibliographic records ('b') it also checks ISBN, ISSN and title for
 * duplicates, pushes some values back to the view and fills indicators. Most changes end with
 * storeDataForUndoRedo followed by checkEnableButton. Each row's item data holds a group number as
 * a String.
 */
package com.lm.common.recordmanager.recordeditor.detail.impl;

import com.lm.LM;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.lmoperator.text.MarcFieldOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.authctrl.AuthorityControl;
import com.lm.common.recordmanager.recordeditor.IREView;
import com.lm.common.recordmanager.recordeditor.commonui.AskEditDupRecordDialog;
import com.lm.common.recordmanager.recordeditor.detail.DataTagDetailGroup;
import com.lm.common.recordmanager.recordeditor.detail.InputDialogForREDetail;
import com.lm.common.recordmetadata.RecMarcIndRecord;
import com.lm.common.recordmetadata.SearchRecMarcInd;
import com.lm.common.validator.LMValidator;
import com.swtdesigner.SWTResourceManager;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

/**
 * Data tag detail group.
 */
public class DataTagDetailGroupImpl extends ADetailGroupImplSuper {

	/**
	 * The buttons are injected through the setters below. checkEnableButton and setToViewMode call
	 * methods on them, so the setters must run before either is used.
	 */
	private Button addButton;
	private Button downButton;
	private Button upButton;
	private Button sortButton;
	private Button copyButton;

	/**
	 * Sort direction for the next sortButtonClick. While false the group is sorted ascending and
	 * the flag flips to true, so the next click sorts descending.
	 */
	private boolean descSorting = false;

	public DataTagDetailGroupImpl(IREView detailView) {
		super(detailView);
	}

	@Override
	public void addButtonClick() {

		// Appends a placeholder row "???" and opens a tag editor on it. checkDataAfterEnterData
		// later checks the last row: if the tag is still "???" or is rejected, that row is
		// removed.
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(new String[] { "???", " ", " ", "" });
		// Group number "0" is stored as a String, because getGroupNumber parses the item data as a
		// String.
		item.setData("0");
		table.setSelection(table.getItemCount() - 1);
		StyledText text = new StyledText(table, SWT.NONE);
		text.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
		text.setText("???");
		addListenerForTextBoxInTable(text, table.getItemCount() - 1, DataTagDetailGroup.COLUMN_TAG, "???");
		editor.setEditor(text, item, 0);
		text.setText(item.getText(0));
		text.selectAll();
		text.setFocus();

	}

	@Override
	public void delButtonClick() {
		// Requires a selected row; the index is used directly with getItem.
		int index = table.getSelectionIndex();

		// On bibliographic records, deleting the only row whose tag starts with '1' resets 245
		// indicator 1 to "0". This mirrors the "1" that checkDataAfterEnterData sets when a 1xx
		// tag is added. Example: rows 100, 245, 650; deleting 100 leaves no 1xx row, so 245 gets
		// "0".
		if (reView.getFromScreenRecordType() == 'b'
				&& table.getItem(index).getText(DataTagDetailGroup.COLUMN_TAG).charAt(0) == '1') {
			boolean stillHas1xx = false;

			for (int i = 0; i < table.getItemCount(); i++) {
				if (i != index) {
					if (table.getItem(i).getText(DataTagDetailGroup.COLUMN_TAG).charAt(0) == '1') {
						stillHas1xx = true;
						break;
					}
				}
			}
			if (!stillHas1xx) {
				for (int i = 0; i < table.getItemCount(); i++) {
					TableItem tempItem = table.getItem(i);
					if (tempItem.getText(DataTagDetailGroup.COLUMN_TAG).equals("245")) {
						Messenger.info(reView.getShell(), messages.getString("Notice"),
								messages.getString("msgBoxAutoSetInd1") + " 245"
										+ messages.getString("to") + " \"0\"");
						tempItem.setText(DataTagDetailGroup.COLUMN_IND1, "0");
					}

				}
			}
		}

		// Reselects the same position, which now holds the row that followed the deleted one.
		table.remove(index);
		if (table.getItemCount() > 0) {
			table.setSelection(index);
		}
		storeDataForUndoRedo();

		checkEnableButton();
	}

	@Override
	public void rowDoubleClick() {

		if (table.getSelectionIndex() == -1) {
			return;
		}

		// Snapshot of the four columns, passed to the input dialog as its initial values.
		String[] dataRow = new String[4];

		TableItem item = table.getSelection()[0];
		for (int i = 0; i < 4; i++) {
			dataRow[i] = item.getText(i);
		}

		String tag = table.getSelection()[0].getText(0);

		// Tags linked to authority control get the authority dialog instead of the plain input
		// dialog. Its result replaces only the data column, and only when it is not blank. An undo
		// snapshot is stored either way.
		if (LMValidator.isTagLinkAuthority(tag, reView.getFromScreenRecordType())) {
			AuthorityControl authDialog = new AuthorityControl(
					AuthorityControl.RETURN_TYPE_DETAIL, reView.getFromScreenRecordType(), tag);

			authDialog.runAuthorityControlComposite();
			// The selection is read again after the dialog returns, rather than reusing the item
			// captured before it ran.
			item = table.getSelection()[0];
			if (!authDialog.getResultAfterRun().trim().equals("")) {
				item.setText(DataTagDetailGroup.COLUMN_DATA, authDialog.getResultAfterRun());
			}
			storeDataForUndoRedo();
		} else {

			// The dialog output is indexed by column. Column 0 (the tag) is never overwritten;
			// columns 1 onward are replaced.
			InputDialogForREDetail dlg = new InputDialogForREDetail(copyButton.getShell(),
					SWT.NONE, dataRow, InputDialogForREDetail.DATA_TAG, reView
							.getFromScreenRecordType());

			String[] output = dlg.open();
			if (table.getSelectionIndex() != -1) {
				item = table.getSelection()[0];
				String oldDataColumn = item.getText(DataTagDetailGroup.COLUMN_DATA);
				for (int i = 1; i < table.getColumnCount(); i++) {
					item.setText(i, output[i]);
				}
				// Only the data-column checks run here, with the previous data text as the old
				// value, even though the indicators may also have changed.
				checkDataAfterEnterData(table.getSelectionIndex(), DataTagDetailGroup.COLUMN_DATA, oldDataColumn);
			}
		}

	}

	@Override
	protected void checkDataAfterEnterData(int rowSelectIndex, int column, String oldTextData) {

		char recType = reView.getFromScreenRecordType();

		// An empty table needs no checks.
		if (table.getItemCount() == 0) {
			return;
		}

		// Tag edits come only from addButtonClick rows, so this branch checks the last row, not
		// rowSelectIndex. A rejected tag removes that row. Rejections are: placeholder left
		// unchanged, invalid for the record type, a number below 10, or a non-repeatable
		// duplicate. Example: "008" parses to 8, which is below 10, so the row is dropped with the
		// not-a-data-tag warning.
		if (column == DataTagDetailGroup.COLUMN_TAG) {
			boolean tagOK = true;
			String tag = table.getItem(table.getItemCount() - 1).getText(0).trim();

			if (tag.equals("???")) {
				table.remove(table.getItemCount() - 1);
				tagOK = false;
			} else if (!LMValidator.isTagValid(tag, recType)) {
				Messenger.warn(reView.getShell(), messages.getString("Warning"), messages
						.getString("msgBoxTagIsNotValid"));
				table.remove(table.getItemCount() - 1);
				tagOK = false;
			} else if (!(Integer.parseInt(tag) >= 10)) {
				Messenger.warn(reView.getShell(), messages.getString("Warning"), messages
						.getString("msgBoxTagIsNotDataTag"));
				table.remove(table.getItemCount() - 1);
				tagOK = false;
			} else {

				TableItem[] items = table.getItems();
				boolean tagDuplicateNow = false;

				// The loop stops before the last row so the new row does not match itself.
				for (int i = 0; i < items.length - 1; i++) {
					if (tag.equals(items[i].getText(0))) {
						tagDuplicateNow = true;
						break;
					}
				}

				if (tagDuplicateNow) {
					if (!LMValidator.isTagRepeatable(tag, reView.getFromScreenRecordType())) {
						Messenger.warn(reView.getShell(), messages.getString("Error"),
								messages.getString("msgBoxTagCannotRepeat"));
						table.remove(table.getItemCount() - 1);
						tagOK = false;
					}
				}

			}

			if (tagOK) {
				// Keeps 245 indicator 1 consistent with the presence of a 1xx field on
				// bibliographic records. Adding a 1xx tag sets the first 245 whose indicator 1 is
				// not "1" to "1". Adding 245 sets its own indicator 1 to "1" if any 1xx row
				// exists, otherwise to "0".
				if (reView.getFromScreenRecordType() == 'b') {
					if (tag.charAt(0) == '1') {
						for (int i = 0; i < table.getItemCount(); i++) {
							TableItem tItem = table.getItem(i);
							if (tItem.getText(DataTagDetailGroup.COLUMN_TAG).equals("245")) {
								if (!tItem.getText(DataTagDetailGroup.COLUMN_IND1).equals("1")) {
									Messenger
											.info(reView.getShell(), messages
													.getString("Notice"),
													messages.getString("msgBoxAutoSetInd1")
															+ " 245" + messages.getString("to")
															+ " \"1\"");
									tItem.setText(DataTagDetailGroup.COLUMN_IND1, "1");
									break;
								}
							}
						}

					} else if (tag.equals("245")) {
						boolean found1xx = false;
						for (int i = 0; i < table.getItemCount(); i++) {
							TableItem tItem = table.getItem(i);
							if (tItem.getText(DataTagDetailGroup.COLUMN_TAG).charAt(0) == '1') {
								found1xx = true;
								break;
							}
						}

						TableItem currentItem = table.getItem(table.getItemCount() - 1);
						if (found1xx) {
							currentItem.setText(DataTagDetailGroup.COLUMN_IND1, "1");
						} else {
							currentItem.setText(DataTagDetailGroup.COLUMN_IND1, "0");
						}

					}

				}

				storeDataForUndoRedo();

			}

			// Runs even when the new row was removed, so the button state follows the shrunk
			// table.
			checkEnableButton();

		} else if (column == DataTagDetailGroup.COLUMN_IND1) {
			String tag = table.getItem(rowSelectIndex).getText(0);

			// An empty indicator is validated as '#'.
			char ind;
			if (table.getItem(rowSelectIndex).getText(1) != null
					&& !table.getItem(rowSelectIndex).getText(1).equals("")) {
				ind = table.getItem(rowSelectIndex).getText(1).charAt(0);
			} else {
				ind = '#';
			}
			if (!LMValidator.isIndicator1Valid(ind, tag, reView.getFromScreenRecordType())) {
				Messenger.warn(reView.getShell(), messages.getString("Error"), messages
						.getString("msgBoxInvalidInd1"));

				// The row is selected first so that getSelection()[0] is that row. Its cell is
				// then restored to the old text, and no undo snapshot is taken.
				table.setSelection(rowSelectIndex);
				table.getSelection()[0].setText(column, oldTextData);

			} else {
				storeDataForUndoRedo();

				checkEnableButton();
			}

		} else if (column == DataTagDetailGroup.COLUMN_IND2) {
			String tag = table.getItem(rowSelectIndex).getText(0);
			// Same rule as indicator 1, applied to column 2 with the indicator 2 validator.
			char ind;
			if (table.getItem(rowSelectIndex).getText(2) != null
					&& !table.getItem(rowSelectIndex).getText(2).equals("")) {
				ind = table.getItem(rowSelectIndex).getText(2).charAt(0);
			} else {
				ind = '#';
			}
			if (!LMValidator.isIndicator2Valid(ind, tag, reView.getFromScreenRecordType())) {
				Messenger.warn(reView.getShell(), messages.getString("Error"), messages
						.getString("msgBoxInvalidInd2"));

				table.setSelection(rowSelectIndex);
				table.getSelection()[0].setText(column, oldTextData);

			} else {
				storeDataForUndoRedo();

				checkEnableButton();
			}

		} else if (column == DataTagDetailGroup.COLUMN_DATA) {

			// Set to false only for an invalid ISBN or ISSN. The entered text stays in the cell,
			// but the table is not re-sorted and no undo snapshot is stored.
			boolean notHasProblem = true;

			TableItem item = table.getItem(rowSelectIndex);
			String tTag = item.getText(DataTagDetailGroup.COLUMN_TAG).trim();
			String tData = item.getText(DataTagDetailGroup.COLUMN_DATA).trim();

			// Field-specific checks and syncing run only for non-empty data on bibliographic
			// records.
			if (reView.getFromScreenRecordType() == 'b' && !tData.equals("")) {

				if (tTag.equals("020")) {
					String sfAdata = MarcFieldOperator.getSubfieldDataFromREDetailPattern(tData,
							'a');

					if (!LMValidator.isBibISBNCorrect(sfAdata)) {
						Messenger.error(reView.getShell(), messages.getString("Error"), messages
								.getString("msgBoxInvalidISBN"));

						table.setSelection(rowSelectIndex);

						notHasProblem = false;

					} else {

						// In operation mode 1 the on-screen record id is passed along with the
						// ISBN; other modes check the ISBN alone.
						int[] bibIdDupList;

						// operation mode 1: editing an existing record
						if (reView.getFromScreenOperationMode() == 1) {
							bibIdDupList = LMValidator.checkBibISBNDup(sfAdata, reView
									.getFromScreenRecordId());
						} else {
							bibIdDupList = LMValidator.checkBibISBNDup(sfAdata);
						}
						if (bibIdDupList.length > 0) {
							LMRecord currentRec = reView.getLMRecordDataFromScreen();
							AskEditDupRecordDialog askOpenDupRecord = new AskEditDupRecordDialog(
									reView.getShell());
							int[] ans = askOpenDupRecord.open(1, currentRec, bibIdDupList);

							// Dialog answer codes. -4 cancels and closes the record and leaves
							// this method. -1 disposes the focused cell editor and continues. -2
							// copies record ans[1]'s values into the current record and continues.
							// Any other value closes and opens record ans[1] for editing and
							// leaves. The first argument of open is 1 here, 2 for ISSN and 0 for
							// title.
							if (ans[0] == -4) {
								reView.cancelAndCloseRecord();
								return;
							} else if (ans[0] == -1) {

								focusTextWidget.dispose();

							} else if (ans[0] == -2) {
								reView.copyRecordValueToCurrentRecord(ans[1], reView
										.getLMRecordDataFromScreen());
							} else {
								reView.closeAndOpenEditSpecificRecord(ans[1], 'b');
								focusTextWidget.dispose();
								return;
							}

						}

					}

				} else if (tTag.equals("022")) {

					// Same flow as 020, using the ISSN validators and dialog kind 2.
					String sfAdata = MarcFieldOperator.getSubfieldDataFromREDetailPattern(tData,
							'a');

					if (!LMValidator.isBibISSNCorrect(sfAdata)) {
						Messenger.error(reView.getShell(), messages.getString("Error"), messages
								.getString("msgBoxInvalidISSN"));

						table.setSelection(rowSelectIndex);

						notHasProblem = false;

					} else {

						int[] bibIdDupList;

						if (reView.getFromScreenOperationMode() == 1) {
							bibIdDupList = LMValidator.checkBibISSNDup(sfAdata, reView
									.getFromScreenRecordId());
						} else {
							bibIdDupList = LMValidator.checkBibISSNDup(sfAdata);
						}
						if (bibIdDupList.length > 0) {
							LMRecord currentRec = reView.getLMRecordDataFromScreen();
							AskEditDupRecordDialog askOpenDupRecord = new AskEditDupRecordDialog(
									reView.getShell());
							int[] ans = askOpenDupRecord.open(2, currentRec, bibIdDupList);

							if (ans[0] == -4) {
								reView.cancelAndCloseRecord();
								return;
							} else if (ans[0] == -1) {

								focusTextWidget.dispose();

							} else if (ans[0] == -2) {
								reView.copyRecordValueToCurrentRecord(ans[1], reView
										.getLMRecordDataFromScreen());
							} else {
								reView.closeAndOpenEditSpecificRecord(ans[1], 'b');
								focusTextWidget.dispose();
								return;
							}

						}

					}

				} else if (tTag.equals("050")) {

					String sfAdata = MarcFieldOperator.getSubfieldDataFromREDetailPattern(tData,
							'a');
					// A duplicate LC call number only warns; it does not set notHasProblem, so the
					// edit is still kept, sorted and stored.
					boolean notDup = false;

					if (reView.getFromScreenOperationMode() == 1) {
						notDup = LMValidator.isLCCALLNotDup(sfAdata, reView
								.getFromScreenRecordId());
					} else {
						notDup = LMValidator.isLCCALLNotDup(sfAdata);
					}

					if (!notDup) {
						Messenger.warn(reView.getShell(), messages.getString("Warning"), messages
								.getString("msgBoxDupLCCall"));
					}
					String dataSubA = MarcFieldOperator.getSubfieldDataFromREDetailPattern(tData,
							'a');
					String dataSubB = MarcFieldOperator.getSubfieldDataFromREDetailPattern(tData,
							'b');
					// The space is added only when $b exists, so no trailing space appears.
					// Example: $a "QA76" and $b "J38" give "QA76 J38", passed through
					// UTF8tool.getString with a limit of 64.
					if (!dataSubB.equals("")) {
						dataSubB = " " + dataSubB;
					}

					reView.syncBibCALLNUM(UTF8tool.getString(dataSubA + dataSubB, 64));

				} else if (tTag.equals("245")) {

					String dataSubfieldA = MarcFieldOperator.getSubfieldDataFromREDetailPattern(
							tData, 'a');

					int lengthOfNonFilling = 0;

					// The first pattern in LM.NF_nonFillingPattern that prefixes $a gives the
					// non-filling length. A four-character match gives "4"; no match gives "0".
					for (int i = 0; i < LM.NF_nonFillingPattern.length; i++) {

						if (dataSubfieldA.startsWith(LM.NF_nonFillingPattern[i])) {
							lengthOfNonFilling = LM.NF_nonFillingPattern[i].length();
							break;
						}

					}
					boolean itIsInd1 = false;
					// The indicator that receives the count depends on whether "245" is the first
					// three characters of an entry in NF_tagNonFillingInd1_Bib; otherwise
					// indicator 2 is used.
					for (int j = 0; j < LM.NF_tagNonFillingInd1_Bib.length; j++) {
						if (tTag.equals(LM.NF_tagNonFillingInd1_Bib[j].substring(0, 3))) {
							itIsInd1 = true;
							break;
						}
					}
					if (itIsInd1) {
						item.setText(DataTagDetailGroup.COLUMN_IND1, lengthOfNonFilling + "");

					} else {
						item.setText(DataTagDetailGroup.COLUMN_IND2, lengthOfNonFilling + "");

					}

					// The first 245 access point with search type 't' supplies the subfields
					// compared for duplicate titles. When there is none, "ab" is used.
					AccesspointRecord[] acps = AccesspointOperator.getAccesspoint('b', "245");

					String sfList4Concat = "ab";

					for (int i = 0; i < acps.length; i++) {
						if (acps[i].getSearchType() == 't') {
							sfList4Concat = acps[i].getSubfieldList();
							break;
						}

					}

					String dataSubA = MarcFieldOperator.getSubfieldDataFromREDetailPattern(tData,
							'a');
					String dataSubB = MarcFieldOperator.getSubfieldDataFromREDetailPattern(tData,
							'b');
					String dataSubC = MarcFieldOperator.getSubfieldDataFromREDetailPattern(tData,
							'c');

					// The synced title is $a $b $c joined with single spaces and limited through
					// UTF8tool.getString to 512.
					if (!dataSubB.equals("")) {
						dataSubB = " " + dataSubB;
					}
					if (!dataSubC.equals("")) {
						dataSubC = " " + dataSubC;
					}

					reView.syncBibTitle(UTF8tool.getString(dataSubA + dataSubB + dataSubC, 512));

					StringBuffer compareTitleBF = new StringBuffer();

					// The comparison title joins the configured subfields with no separator and is
					// trimmed. An empty result skips the duplicate-title check.
					for (int i = 0; i < sfList4Concat.length(); i++) {

						compareTitleBF
								.append(MarcFieldOperator.getSubfieldDataFromREDetailPattern(tData,
										sfList4Concat.charAt(i)));

					}

					String compareTitle = compareTitleBF.toString().trim();

					if (compareTitle.length() > 0) {
						int[] bibIdDupList;

						if (reView.getFromScreenOperationMode() == 1) {
							bibIdDupList = LMValidator.checkBibTitleDup(compareTitle, reView
									.getFromScreenRecordId());
						} else {
							bibIdDupList = LMValidator.checkBibTitleDup(compareTitle);
						}

						if (bibIdDupList.length > 0) {
							LMRecord currentRec = reView.getLMRecordDataFromScreen();
							AskEditDupRecordDialog askOpenDupRecord = new AskEditDupRecordDialog(
									reView.getShell());
							int[] ans = askOpenDupRecord.open(0, currentRec, bibIdDupList);

							if (ans[0] == -4) {
								reView.cancelAndCloseRecord();
								return;
							} else if (ans[0] == -1) {

								focusTextWidget.dispose();
							} else if (ans[0] == -2) {
								reView.copyRecordValueToCurrentRecord(ans[1], reView
										.getLMRecordDataFromScreen());
							} else {
								reView.closeAndOpenEditSpecificRecord(ans[1], 'b');
								focusTextWidget.dispose();
								return;
							}

						}
					}

				} else if (tTag.equals("250")) {

					String edition = MarcFieldOperator.getSubfieldDataFromREDetailPattern(tData,
							'a');
					// The edition is synced even when $a is empty.
					reView.syncBibEdition(edition);

				} else if (tTag.equals("260")) {
					String yearString = MarcFieldOperator.getSubfieldDataFromREDetailPattern(
							tData, 'c');
					// The year from 260 $c is synced only when present.
					if (!yearString.equals("")) {
						reView.syncBibYear(yearString);
					}

				}

			}

			// Runs for both bibliographic and authority records, after any 245 handling above,
			// using the lists that match the record type.
			if (recType == 'b' || recType == 'a') {
				String[] NF_tagPerson = LM.NF_tagPerson_Bib;
				String[] NF_tagNonFillingInd1 = LM.NF_tagNonFillingInd1_Bib;
				if (recType == 'a') {
					NF_tagPerson = LM.NF_tagPerson_Auth;
					NF_tagNonFillingInd1 = LM.NF_tagNonFillingInd1_Auth;
				}

				String valueToPut = "0";

				boolean currentRowIsTagPerson = false;

				// Each entry's first three characters give a tag and its fifth character the
				// subfield to inspect. The value becomes "1" only when the first comma is neither
				// the first nor the last character. Examples: "Smith, John" has its comma at 5 of
				// length 11, so "1". "Smith" gives "0", and so does "Smith,".
				for (int i = 0; i < NF_tagPerson.length; i++) {
					String compareTag = NF_tagPerson[i].substring(0, 3);
					char compareSubfield = NF_tagPerson[i].substring(4, 5).charAt(0);
					if (tTag.equals(compareTag)) {
						currentRowIsTagPerson = true;
						String dataToCompare = MarcFieldOperator.getSubfieldDataFromREDetailPattern(
								tData, compareSubfield);
						int indexOfComma = dataToCompare.indexOf(",");
						if (!(indexOfComma == -1 || indexOfComma == dataToCompare.length() - 1 || indexOfComma == 0)) {
							valueToPut = "1";
						}

						break;
					}
				}

				// As with 245, the non-filling list decides whether the value goes to indicator 1
				// or indicator 2.
				if (currentRowIsTagPerson) {

					boolean itIsInd1 = false;
					for (int j = 0; j < NF_tagNonFillingInd1.length; j++) {
						if (tTag.equals(NF_tagNonFillingInd1[j].substring(0, 3))) {
							itIsInd1 = true;
							break;
						}
					}
					if (itIsInd1) {
						item.setText(DataTagDetailGroup.COLUMN_IND1, valueToPut);
					} else {
						item.setText(DataTagDetailGroup.COLUMN_IND2, valueToPut);
					}
				}

			}

			if (notHasProblem) {

				// The table is re-sorted on column 0 only when the edit was accepted, then stored
				// for undo.
				sortDataInTable(table, 0, false);

				storeDataForUndoRedo();

				checkEnableButton();
			}

		}

	}

	@Override
	protected void addMoreTextListener(final StyledText text, final int rowIndex,
			final int columnIndex) {
		// Subfield highlighting is redrawn after each key release.
		text.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				CommonMethodForREDetail.highlightSubfield(text);
			}
		});

		text.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent event) {
				// Any inserted text holding a character that is neither a digit nor a control
				// character is rejected as a whole. Example: pasting "24a" inserts nothing.
				if (columnIndex == DataTagDetailGroup.COLUMN_TAG) {

					String temp = event.text;

					for (int i = 0; i < temp.length(); i++) {
						if (!(Character.isDigit(event.text.charAt(i)) || Character
								.isISOControl(event.text.charAt(i)))) {
							event.doit = false;
							return;
						}
					}

				} else if (columnIndex == DataTagDetailGroup.COLUMN_IND1 || columnIndex == DataTagDetailGroup.COLUMN_IND2) {
					// Only an insertion that is exactly "#" is turned into a space.
					if (event.text.equals("#")) {
						event.text = " ";
					}
				}

			}

		});

		if (columnIndex == DataTagDetailGroup.COLUMN_IND1 || columnIndex == DataTagDetailGroup.COLUMN_IND2) {
			// The popup menu is rebuilt on every menu request from the indicator definitions for
			// the current record type, the row's tag and the indicator number. A '#' value is
			// shown and inserted as a space.
			text.addMenuDetectListener(new MenuDetectListener() {

				public void menuDetected(MenuDetectEvent e) {
					Menu menu = new Menu(text.getShell(), SWT.POP_UP);
					String tag = table.getItem(rowIndex).getText(DataTagDetailGroup.COLUMN_TAG);
					char recType = reView.getFromScreenRecordType();
					char indexIndicator = '1';
					if (columnIndex == DataTagDetailGroup.COLUMN_IND2) {
						indexIndicator = '2';
					}
					RecMarcIndRecord[] recMarcInds = SearchRecMarcInd.getInstance()
							.getRecMarcIndRecords(recType, tag, indexIndicator);

					for (int i = 0; i < recMarcInds.length; i++) {
						MenuItem item = new MenuItem(menu, SWT.PUSH);
						final String indiValue = new StringBuilder()
								.append(recMarcInds[i].getValue() == '#' ? ' '
										: recMarcInds[i].getValue()).toString();
						item.setText(indiValue + " - " + recMarcInds[i].getDefaultDesc());

						item.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								// Clearing first makes the single-character field hold only the
								// chosen value. The caret is then placed after it.
								text.setText("");
								text.setText(indiValue);
								text.setSelection(1);
							}
						});
					}

					menu.setLocation(e.x, e.y);
					menu.setVisible(true);
				}

			});

		} else if (columnIndex == DataTagDetailGroup.COLUMN_DATA) {
			// A data cell gets the call-number right-click menu when its tag matches a
			// bibliographic access point of search type d, l, n or o.
			String tag = table.getItem(rowIndex).getText(DataTagDetailGroup.COLUMN_TAG);
			reView.getFromScreenRecordType();

			List apList = AccesspointOperator.getAccesspoint('b');
			for (int i = 0; i < apList.size(); i++) {
				AccesspointRecord apRecord = (AccesspointRecord) apList.get(i);

				if (apRecord.getSearchType() == 'd' || apRecord.getSearchType() == 'l'
						|| apRecord.getSearchType() == 'n' || apRecord.getSearchType() == 'o') {
					if (apRecord.getTag().equals(tag)) {
						addRightClickForCallNumField(text, true);
						break;
					}
				}
			}

		}

	}

	@Override
	protected void addCheckInputLimitSize(StyledText text, int rowIndex, int columnIndex) {

		char recType = reView.getFromScreenRecordType();
		// Data cells are limited to 3584 for all three record types listed and for any other type.
		// Tags are limited to 3 and indicators to 1.
		int textLimitSizeTemp = 3584;
		if (recType == 'b') {
			textLimitSizeTemp = 3584;
		} else if (recType == 'a') {
			textLimitSizeTemp = 3584;
		} else if (recType == 'h') {
			textLimitSizeTemp = 3584;
		}

		int textLimitSize;
		if (columnIndex == DataTagDetailGroup.COLUMN_TAG) {
			textLimitSize = 3;
		} else if (columnIndex == DataTagDetailGroup.COLUMN_IND1 || columnIndex == DataTagDetailGroup.COLUMN_IND2) {
			textLimitSize = 1;
		} else {
			textLimitSize = textLimitSizeTemp;
		}

		TextAndStyledTextOperator.setTextLimit(text, textLimitSize);

	}

	@Override
	protected StyledText createTextOnCellTable(int rowIndex, int column) {
		StyledText text = super.createTextOnCellTable(rowIndex, column);
		// A null result from the superclass means no editor was created. Otherwise the initial
		// text is highlighted at once, not only after the first key release.
		if (text == null) {
			return null;
		}
		CommonMethodForREDetail.highlightSubfield(text);
		return text;
	}

	@Override
	public void setToViewMode() {
		// Disables the extra buttons on top of what the superclass disables. All five setters must
		// have been called.
		super.setToViewMode();
		addButton.setEnabled(false);
		copyButton.setEnabled(false);
		downButton.setEnabled(false);
		sortButton.setEnabled(false);
		upButton.setEnabled(false);
	}

	public void setAddButton(Button addButton) {
		this.addButton = addButton;
	}

	public void setCopyButton(Button copyButton) {
		this.copyButton = copyButton;
	}

	public void setDownButton(Button downButton) {
		this.downButton = downButton;
	}

	public void setSortButton(Button sortButton) {
		this.sortButton = sortButton;
	}

	public void setUpButton(Button upButton) {
		this.upButton = upButton;
	}

	public void upButtonClick() {
		// Swaps the selected row with the one above in a snapshot array, and refreshTableData
		// writes the array back. It needs a selection index of at least 1. checkEnableButton
		// enables this only when the row above has the same tag, so rows move only within one tag
		// group.
		TableItem[] items = table.getItems();
		int moveIndex = table.getSelectionIndex();

		TableItem temp = items[moveIndex];
		items[moveIndex] = items[moveIndex - 1];
		items[moveIndex - 1] = temp;
		refreshTableData(table, items);
		table.setSelection(moveIndex - 1);

		storeDataForUndoRedo();
		checkEnableButton();

	}

	public void downButtonClick() {
		// Mirror of upButtonClick. It needs a row below, which checkEnableButton allows only when
		// that row has the same tag.
		TableItem[] items = table.getItems();
		int moveIndex = table.getSelectionIndex();

		TableItem temp = items[moveIndex];
		items[moveIndex] = items[moveIndex + 1];
		items[moveIndex + 1] = temp;
		refreshTableData(table, items);
		table.setSelection(moveIndex + 1);

		storeDataForUndoRedo();
		checkEnableButton();

	}

	public void sortButtonClick() {
		// Sorts the rows sharing the selected row's tag by the text of their last column,
		// alternating ascending and descending. The other rows are left alone. A tag with a single
		// row returns without flipping descSorting.
		if (table.getSelectionCount() == 0) {
			return;
		}

		TableItem currentSelectItem = table.getSelection()[0];

		String tag = currentSelectItem.getText(0);
		// number one cell more to catch data value in cell that hold a record.
		String[] currentSelectItemStrs = new String[table.getColumnCount() + 1];
		for (int i = 0; i < table.getColumnCount(); i++) {
			currentSelectItemStrs[i] = currentSelectItem.getText(i);
		}
		// store the row's data value in the extra last cell
		currentSelectItemStrs[table.getColumnCount()] = (String) currentSelectItem.getData();

		TableItem[] items = table.getItems();
		int size = 0;
		for (int i = 0; i < items.length; i++) {
			if (tag.equals(items[i].getText(0))) {
				size++;
			}
		}

		if (size == 1) {
			return;
		}

		String[] dataSorts = new String[size];
		TableItem[] sortItems = new TableItem[size];
		String[][] dataTemp = new String[size][table.getColumnCount()];
		int[] indexToRemove = new int[size];
		Object[] dataGroup = new Object[size];
		boolean[] used = new boolean[size];

		// indexToRemove is filled in table order, so all rows of the group can be removed with one
		// call.
		for (int i = 0, j = 0; i < items.length; i++) {
			if (tag.equals(items[i].getText(0))) {
				for (int z = 0; z < table.getColumnCount(); z++) {
					dataTemp[j][z] = items[i].getText(z);

				}
				dataSorts[j] = dataTemp[j][table.getColumnCount() - 1];

				indexToRemove[j] = i;
				dataGroup[j] = items[i].getData();

				j++;
			}
		}

		// Arrays.sort uses String natural ordering, which is case-sensitive. Example: data "b",
		// "a", "c" becomes a, b, c on the first click and c, b, a on the next.
		Arrays.sort(dataSorts);
		table.remove(indexToRemove);

		if (descSorting) {

			String[] tempKub = new String[size];
			for (int i = 0; i < size; i++) {
				tempKub[i] = dataSorts[(size - 1) - i];
			}

			dataSorts = tempKub;

			descSorting = false;

		} else {

			descSorting = true;
		}

		// Each sorted string is matched to the first unused original row with that text. Rows with
		// equal data therefore keep their relative order, and each keeps its own group data. The
		// rebuilt rows are appended at the end of the table.
		for (int i = 0; i < dataSorts.length; i++) {
			for (int j = 0; j < dataSorts.length; j++) {

				if (!used[j] && dataTemp[j][table.getColumnCount() - 1].equals(dataSorts[i])) {
					used[j] = true;
					sortItems[i] = new TableItem(table, SWT.NONE);
					sortItems[i].setData(dataGroup[j]);
					for (int z = 0; z < table.getColumnCount(); z++) {
						sortItems[i].setText(z, dataTemp[j][z]);

					}
					break;
				}
			}

		}

		// Reselects the row equal in every column and in item data to the row selected before
		// sorting. Data is compared through string concatenation, so null matches null. If several
		// rows match, the last one wins.
		table.setSelection(0);
		for (int i = 0; i < table.getItemCount(); i++) {
			boolean allEqual = true;

			for (int j = 0; j < table.getColumnCount(); j++) {
				if (!table.getItem(i).getText(j).equals(currentSelectItemStrs[j])) {
					allEqual = false;
					break;
				} else {
					if (j == table.getColumnCount() - 1 && allEqual) {
						if (!(table.getItem(i).getData() + "").equals(currentSelectItemStrs[j + 1] + "")) {
							allEqual = false;
							break;

						}

					}
				}
			}

			if (allEqual) {
				table.setSelection(i);
			}
		}

		// sortDataInTable on column 0 follows, because the rebuilt group was appended after all
		// other rows.
		sortDataInTable(table, 0, false);

		storeDataForUndoRedo();

		checkEnableButton();

	}

	public void copyButtonClick() {
		// Requires a selection. The copy gets the four column texts but no item data, so
		// getGroupNumber returns -1 for it.
		TableItem temp = table.getSelection()[0];

		TableItem addItem = new TableItem(table, SWT.NONE);

		for (int i = 0; i < 4; i++) {
			addItem.setText(i, temp.getText(i));
		}

		storeDataForUndoRedo();

		checkEnableButton();

	}

	@Override
	public void checkEnableButton() {
		super.checkEnableButton();
		// Tags are compared as parsed integers. The sort button is enabled when another row has
		// the same tag. Down and up are enabled only when the neighbouring row in that direction
		// has the same tag. Example: rows 650, 650, 700 with index 0 selected enable sort and down
		// but not up.
		int selectIndex = table.getSelectionIndex();

		if (selectIndex != -1) {

			copyButton.setEnabled(true);

			TableItem[] items = table.getItems();
			int moveIndex = table.getSelectionIndex();

			int tag = Integer.parseInt(items[moveIndex].getText(0));

			boolean tagDuplicateNow = false;

			for (int i = 0; i < items.length; i++) {
				if (tag == Integer.parseInt(items[i].getText(0))) {
					if (i != moveIndex) {
						tagDuplicateNow = true;

					}
				}
			}

			if (tagDuplicateNow) {
				sortButton.setEnabled(true);
			} else {
				sortButton.setEnabled(false);
			}

			if (selectIndex != table.getItemCount() - 1) {
				if (tagDuplicateNow) {
					if (Integer.parseInt(items[moveIndex + 1].getText(0)) == tag) {
						downButton.setEnabled(true);
					} else {
						downButton.setEnabled(false);
					}
				} else {
					downButton.setEnabled(false);
				}
			} else {
				downButton.setEnabled(false);

			}

			if (selectIndex != 0) {
				if (tagDuplicateNow) {
					if (Integer.parseInt(items[moveIndex - 1].getText(0)) == tag) {
						upButton.setEnabled(true);
					} else {
						upButton.setEnabled(false);
					}
				} else {
					upButton.setEnabled(false);
				}
			} else {
				upButton.setEnabled(false);

			}

		} else {
			copyButton.setEnabled(false);
			upButton.setEnabled(false);
			downButton.setEnabled(false);

		}
	}

	public void addRowOfData(String[] arraySizeFour, int groupNumberFromTemplate) {
		// The array needs at least as many entries as the table has columns. The group number is
		// stored as a String for getGroupNumber.
		TableItem item = new TableItem(table, SWT.NONE);
		for (int i = 0; i < table.getColumnCount(); i++) {
			item.setText(i, arraySizeFour[i]);
		}

		item.setData(groupNumberFromTemplate + "");

	}

	public String[] getRowOfData(int index) {
		// Returns the column texts of one row, in column order.
		TableItem item = table.getItem(index);
		String[] output = new String[table.getColumnCount()];
		for (int i = 0; i < table.getColumnCount(); i++) {
			output[i] = item.getText(i);
		}
		return output;
	}

	public int getGroupNumber(int rowIndex) {

		TableItem item = table.getItem(rowIndex);

		// -1 marks a row without group data, such as one made by copyButtonClick. Otherwise the
		// stored String is parsed.
		if (item.getData() == null) {
			return -1;
		}

		return Integer.parseInt((String) item.getData());

	}

}
