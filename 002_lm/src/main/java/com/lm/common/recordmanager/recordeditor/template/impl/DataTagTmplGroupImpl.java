/*
 * Edits the data-tag rows of a record template, where each table row holds tag|subfield, subfield
 * and data text, plus an optional read-only indicator Combo in column 3 and a "Cal" button in
 * column 4. Two parallel lists keep one TableEditor per table row, with null for rows without
 * these widgets, so a list index is always a row index. addRowOfData builds rows, getRowOfData
 * reads them back as five strings with "-1" for unused indicators, and clearData disposes
 * everything and resets the lists. After data is entered, checkDataAfterEnterData recomputes the
 * indicator and, for record type 'b', validates ISBN/ISSN, checks duplicates and pushes call
 * number, title, edition and year to the view.
 */
package com.lm.common.recordmanager.recordeditor.template.impl;

import com.lm.LM;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.authctrl.AuthorityControl;
import com.lm.common.recordmanager.recordeditor.IREView;
import com.lm.common.recordmanager.recordeditor.commonui.AskEditDupRecordDialog;
import com.lm.common.recordmanager.recordeditor.template.InputDialogForRETemplate;
import com.lm.common.validator.LMValidator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.TableItem;

/**
 * @category Record Template
 *  subclass of 'ATemplateGroupImplSuper'
*/
public class DataTagTmplGroupImpl extends ATemplateGroupImplSuper {

	/**
	 * One entry per table row in row order, null when the row has no indicator combo; it must grow
	 * in step with the table items and arrayEditorForButton, because every lookup uses the row
	 * index.
	 */
	private ArrayList<TableEditor> arrayEditorForCombo = new ArrayList<TableEditor>();

	/**
	 * Parallel to arrayEditorForCombo; each Cal button's listener finds its own row by scanning
	 * this list.
	 */
	private ArrayList<TableEditor> arrayEditorForButton = new ArrayList<TableEditor>();

	public DataTagTmplGroupImpl(final IREView templateView) {
		super(templateView);
	}

	/**
	 * Auto computes the value of the non-filing indicator combo of the given
	 * row: person fields get 1 when the data contains a comma, otherwise 0;
	 * other fields get the length of the matching non-filing pattern.
	 * @param rowIndex
	 */
	private void calculateAutoFillCombo(final int rowIndex) {
		// Rows without a combo have nothing to compute; a row index past the list size would throw
		// here.
		if (arrayEditorForCombo.get(rowIndex) == null) {
			return;
		}
		int index = rowIndex;
		// Only record types 'b' and 'a' are handled; for any other type the combo keeps its
		// current selection.
		if (reView.getFromScreenRecordType() == 'b'
				|| reView.getFromScreenRecordType() == 'a') {
			boolean found = false;
			if (reView.getFromScreenRecordType() == 'b') {
				for (int i = 0; i < LM.NF_tagPerson_Bib.length; i++) {
					if (table.getItem(index).getText(0).equals(
							LM.NF_tagPerson_Bib[i])) {
						// A comma in the data selects index 1, which shows "1" because person
						// combos list "0", "1", "3".
						if (table.getItem(index).getText(2).indexOf(",") > -1) {
							((Combo) arrayEditorForCombo.get(index).getEditor())
									.select(1);
						} else {
							((Combo) arrayEditorForCombo.get(index).getEditor())
									.select(0);// index for 0
						}
						found = true;
						break;
					}
				}
			} else {
				for (int i = 0; i < LM.NF_tagPerson_Auth.length; i++) {
					if (table.getItem(index).getText(0).equals(
							LM.NF_tagPerson_Auth[i])) {
						if (table.getItem(index).getText(2).indexOf(",") > -1) {
							((Combo) arrayEditorForCombo.get(index).getEditor())
									.select(1);
						} else {
							((Combo) arrayEditorForCombo.get(index).getEditor())
									.select(0);// index for 0
						}
						found = true;
						break;
					}
				}
			}
			if (!found) {
				// The selected index equals the pattern length, which matches the shown value on
				// combos holding 0 to 9; e.g. a pattern of length 4 selects "4".
				for (int i = 0; i < LM.NF_nonFillingPattern.length; i++) {
					if (table.getItem(index).getText(2).startsWith(
							LM.NF_nonFillingPattern[i])) {
						// the length of the pattern
						((Combo) arrayEditorForCombo.get(index).getEditor())
								.select(LM.NF_nonFillingPattern[i].length());
						found = true;
						break;
					}
				}
			}
			// No person tag and no matching pattern falls back to item 0.
			if (!found) {
				((Combo) arrayEditorForCombo.get(index).getEditor()).select(0);// index for 0
			}
		}
	}

	@Override
	public void rowDoubleClick() {
		// Nothing to edit when no row is selected.
		if (table.getSelectionIndex() == -1) {
			return;
		}
		// The tag is the first three characters of column 0, e.g. "245|a" gives "245"; shorter
		// text would throw.
		String tag = table.getSelection()[0].getText(0).substring(0, 3);
		// Authority-linked tags take their data from the AuthorityControl dialog; a blank result
		// leaves column 2 unchanged, and this branch does not run checkDataAfterEnterData.
		if (LMValidator.isTagLinkAuthority(tag, reView
				.getFromScreenRecordType())) {
			AuthorityControl authDialog = new AuthorityControl(
					AuthorityControl.RETURN_TYPE_DETAIL, reView
							.getFromScreenRecordType(), tag);
			authDialog.runAuthorityControlComposite();
			String result = authDialog.getResultAfterRun();
			if (!result.trim().equals("")) {
				table.getSelection()[0].setText(2, authDialog
						.getResultAfterRun());
			}

		} else {
			String oldData = table.getSelection()[0].getText(2);

			final InputDialogForRETemplate dlg = new InputDialogForRETemplate(
					table.getShell(), SWT.NONE, oldData);
			// The input dialog's result is written straight into column 2 before the checks run on
			// that row.
			table.getSelection()[0].setText(2, (String) (dlg.open()));
			checkDataAfterEnterData(table.getSelectionIndex(), 2, oldData);

		}
	}

	/**
	 * add more return listener, if want to call checkData() method by pressing Enter key
	 * @param text
	 *            StyledText
	 * @param rowIndex
	 *            the row number in the table
	 * @param columnIndex
	 *            the column number in the table
	 */
	@Override
	protected void addMoreTextListener(final StyledText text, final int rowIndex,
			final int columnIndex) {
	}

	/**
	 * limits the data input length
	 */
	@Override
	protected void addCheckInputLimitSize(StyledText text, int row, int column) {
		// Every editable cell of this group is limited to 3584 characters, whatever its row or
		// column.
		TextAndStyledTextOperator.setTextLimit(text, 3584);
	}

	/**
	 * Set All type of the needed text cannot be set/ changed.
	 */
	@Override
	public void setToViewMode() {
		// The parent's view-mode handling runs first, then the combos and buttons are disabled.
		super.setToViewMode();
		for (int i = 0; i < arrayEditorForCombo.size(); i++) {
			// Only the combo entry is tested because both lists are filled in pairs, so a button
			// exists wherever a combo does.
			if (arrayEditorForCombo.get(i) != null) {
				((Combo) arrayEditorForCombo.get(i)
						.getEditor()).setEnabled(false);
				((Button) arrayEditorForButton.get(i)
						.getEditor()).setEnabled(false);
			}

		}
	}

	/**
	 * rearange the table's component in order that the data can be put into the
	 * table in different data type, but NOT only string type.
	 * @param arraySizeFive
	 * 			[0]tag|subfield.[1]subfield.[2]data.[3]ind1.[4]ind2
	 */
	public void addRowOfData(String[] arraySizeFive) {
		// The item is appended at the end, so the editors added to the ends of both lists stay
		// aligned with it.
		TableItem item = new TableItem(table, SWT.NONE);
		// Only the first three values become plain text; the indicators go into the combo, if any.
		for (int i = 0; i < 3; i++) {
			item.setText(i, arraySizeFive[i].trim());
		}

		// add [Cal] Button Then
		String tagSubfield = arraySizeFive[0].trim();
		// A row gets a combo only when its trimmed tag|subfield is in the person, title or
		// added-entry list for 'b', or the person or title list for 'a'.
		boolean specialCase = false;
		if (reView.getFromScreenRecordType() == 'b') {
			for (int i = 0; i < LM.NF_tagPerson_Bib.length; i++) {
				if (tagSubfield.equals(LM.NF_tagPerson_Bib[i])) {
					specialCase = true;
				}
			}
			if (!specialCase) {
				for (int i = 0; i < LM.NF_tagTitle_Bib.length; i++) {
					if (tagSubfield.equals(LM.NF_tagTitle_Bib[i])) {
						specialCase = true;
					}
				}
			}
			if (!specialCase) {
				for (int i = 0; i < LM.NF_tagAddedEntry_Bib.length; i++) {
					if (tagSubfield.equals(LM.NF_tagAddedEntry_Bib[i])) {
						specialCase = true;
					}
				}
			}
		} else if (reView.getFromScreenRecordType() == 'a') {
			for (int i = 0; i < LM.NF_tagPerson_Auth.length; i++) {
				if (tagSubfield.equals(LM.NF_tagPerson_Auth[i])) {
					specialCase = true;
				}
			}
			if (!specialCase) {
				for (int i = 0; i < LM.NF_tagTitle_Auth.length; i++) {
					if (tagSubfield.equals(LM.NF_tagTitle_Auth[i])) {
						specialCase = true;
					}
				}
			}
		}
		if (specialCase) {
			// Items depend on the list matched: person tags get "0", "1", "3"; 'b' title tags get
			// "0" to "9"; other 'b' tags get "0", "1"; other 'a' tags get "0" to "9".
			final Combo combo = new Combo(table, SWT.READ_ONLY);
			if (reView.getFromScreenRecordType() == 'b') {
				for (int i = 0; i < LM.NF_tagPerson_Bib.length; i++) {
					if (tagSubfield.equals(LM.NF_tagPerson_Bib[i])) {
						combo.add("0");
						combo.add("1");
						combo.add("3");
					}
				}
				// An empty combo here means the tag was not a person tag, so the title list is
				// tried next.
				if (combo.getItemCount() == 0) {
					for (int i = 0; i < LM.NF_tagTitle_Bib.length; i++) {
						if (tagSubfield.equals(LM.NF_tagTitle_Bib[i])) {
							for (int j = 0; j <= 9; j++) {
								combo.add(j + "");
							}
						}
					}
				}
				// Still empty means the tag came from the added-entry list.
				if (combo.getItemCount() == 0) {
					combo.add("0");
					combo.add("1");
				}
			} else if (reView.getFromScreenRecordType() == 'a') {
				for (int i = 0; i < LM.NF_tagPerson_Auth.length; i++) {
					if (tagSubfield.equals(LM.NF_tagPerson_Auth[i])) {
						combo.add("0");
						combo.add("1");
						combo.add("3");
					}
				}
				if (combo.getItemCount() == 0) {
					for (int j = 0; j <= 9; j++) {
						combo.add(j + "");
					}
				}
			}

			// ///////////////////////////////////////
			//
			// which to set in the combo using ind1 or ind2 at "arraySizeFive[]"
			//
			// ///////////////////////////////////////
			int indiPosition = 1;

			if (reView.getFromScreenRecordType() == 'b') {
				for (int i = 0; i < LM.NF_tagNonFillingInd2_Bib.length; i++) {
					if (LM.NF_tagNonFillingInd2_Bib[i]
							.equals(arraySizeFive[0])) {
						indiPosition = 2;
					}
				}
			} else if (reView.getFromScreenRecordType() == 'a') {
				for (int i = 0; i < LM.NF_tagNonFillingInd2_Auth.length; i++) {
					if (LM.NF_tagNonFillingInd2_Auth[i]
							.equals(arraySizeFive[0])) {
						indiPosition = 2;
					}
				}
			}
			// sets the text
			if (indiPosition == 1) {
				// A read-only SWT Combo ignores setText for a value not in its list, so e.g. ind1
				// "4" on a "0","1","3" combo leaves it blank.
				combo.setText(arraySizeFive[3]);
			} else {
				combo.setText(arraySizeFive[4]);
			}

			// sets the editor of combo
			TableEditor editor = new TableEditor(table);
			editor.horizontalAlignment = SWT.LEFT;
			editor.grabHorizontal = true;
			editor.minimumWidth = 50;
			editor.setEditor(combo, item, 3);
			arrayEditorForCombo.add(editor);

			// /////////////
			// Add button
			// /////////////
			final Button button = new Button(table, SWT.NONE);
			button.setText("Cal");

			// The row is located at click time by comparing the event source with each stored
			// button and skipping null rows, then that row is recomputed.
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent event) {
					int index = 0;
					while (index < arrayEditorForButton.size()) {
						if (arrayEditorForButton.get(index) == null) {
							index++;
							continue;
						} else if ((Button) event.getSource() == (Button) arrayEditorForButton
								.get(index).getEditor()) {

							break;
						}
						index++;

					}
					calculateAutoFillCombo(index);
				}
			});
			editor = new TableEditor(table);
			editor.horizontalAlignment = SWT.LEFT;
			editor.grabHorizontal = true;
			editor.minimumWidth = 50;
			// Places the button over column 4 of the same item.
			editor.setEditor(button, item, 4);
			arrayEditorForButton.add(editor);
		} else {
			// Null placeholders keep both lists aligned with table rows that have no indicator
			// widgets.
			arrayEditorForCombo.add(null);
			arrayEditorForButton.add(null);
		}
	}

	/**
	 * Reforms the data of the DataTemplate into the format which can save to
	 * DataBase. <br/>
	 * <br/>
	 * @return String[]
	 */
	public String[] getRowOfData(int rowIndex) {
		TableItem item = table.getItem(rowIndex);

		// Layout: [0] tag|subfield, [1] subfield, [2] data, [3] ind1, [4] ind2, with "-1" where an
		// indicator is not used.
		String[] output = new String[5];
		// output = arraySizeFive[0].tag|subfield.[1]subfield.[2]data
		for (int i = 0; i < 3; i++) {
			output[i] = item.getText(i);
		}
		// Rows without a combo have no indicators, so both are "-1".
		if (arrayEditorForCombo.get(rowIndex) == null) {
			output[3] = "-1";
			output[4] = "-1";
		} else {
			String temp = ((Combo) arrayEditorForCombo.get(rowIndex).getEditor())
					.getText().trim();
			// Chooses ind1 or ind2 for the combo value by the same NonFillingInd2 rule used in
			// addRowOfData.
			int indiToEnter = 1;
			if (reView.getFromScreenRecordType() == 'b') {
				for (int i = 0; i < LM.NF_tagNonFillingInd2_Bib.length; i++) {
					if (LM.NF_tagNonFillingInd2_Bib[i].equals(output[0])) {
						indiToEnter = 2;
					}
				}
			} else if (reView.getFromScreenRecordType() == 'a') {
				for (int i = 0; i < LM.NF_tagNonFillingInd2_Auth.length; i++) {
					if (LM.NF_tagNonFillingInd2_Auth[i].equals(output[0])) {
						indiToEnter = 2;
					}
				}
			} else {
				output[3] = "-1";
				output[4] = "-1";
			}
			if (indiToEnter == 1) {
				output[3] = temp;
				output[4] = "-1";
			} else {
				output[3] = "-1";
				output[4] = temp;
			}
			// ----------------------------------End of output[3] / output[4]
			if (reView.getFromScreenRecordType() == 'b'
					&& output[0].equals("245|a")) {
				// For 'b' 245|a, ind1 is overridden: "1" if any row whose tag starts with '1' has
				// non-empty data, otherwise "0"; e.g. a filled 100|a row makes it "1".
				boolean found1xx = false;
				// The scan stops at the first matching row.
				for (int i = 0; i < table.getItemCount() && !found1xx; i++) {
					TableItem tempItem = table.getItem(i);
					if (tempItem.getText(0).charAt(0) == '1'
							&& !tempItem.getText(2).equals("")) {
						found1xx = true;
					}
				}
				if (found1xx) {
					output[3] = "1";
				} else {
					output[3] = "0";
				}
			}
		}
		return output;
	}

	/**
	 * To clear all data and UI components
	 */
	public void clearData() {
		// Widgets and editors exist only for non-null rows; each widget is disposed along with its
		// editor.
		for (int i = 0; i < arrayEditorForButton.size(); i++) {
			if (arrayEditorForButton.get(i) != null) {
				((Button) arrayEditorForButton.get(i).getEditor()).dispose();
				arrayEditorForButton.get(i).dispose();
				((Combo) arrayEditorForCombo.get(i).getEditor()).dispose();
				arrayEditorForCombo.get(i).dispose();
			}
		}
		table.removeAll();
		// Fresh lists make the next addRowOfData start again at index 0, matching the emptied
		// table.
		arrayEditorForButton = new ArrayList<TableEditor>();
		arrayEditorForCombo = new ArrayList<TableEditor>();
	}

	@Override
	protected void checkDataAfterEnterData(final int rowIndex,
			final int columnIndex, final String oldTextData) {

		TableItem item = table.getItem(rowIndex);
		// The indicator is recomputed for every edited row, before the record-type checks.
		calculateAutoFillCombo(rowIndex);

		// bibliographic records only
		if (reView.getFromScreenRecordType() == 'b') {
			String tagNSub = item.getText(0);
			// sfData is trimmed, while the validators below receive the untrimmed text.
			String sfData = item.getText(2).trim();
			if (item.getText(0).equals("020|a")
					&& !item.getText(2).trim().equals("")) {// isbn field checking
				// An invalid ISBN shows an error and reselects the row, and the duplicate check is
				// skipped.
				if (!LMValidator.isBibISBNCorrect(item.getText(2))) {
					Messenger.error(reView.getShell(), messages
							.getString("Error"), messages
							.getString("msgBoxInvalidISBN"));
					table.setSelection(rowIndex);
				} else {
					/* If this value is duplicate with another existed data */
					int[] bibIdDupList;
					// In operation mode 1 the current record id is passed along, as the 050 branch
					// does under the name skipBibId.
					if (reView.getFromScreenOperationMode() == 1) {
						bibIdDupList = LMValidator.checkBibISBNDup(item
								.getText(2), reView.getFromScreenRecordId());
					} else {
						bibIdDupList = LMValidator.checkBibISBNDup(item
								.getText(2));
					}
					// Dialog answer ans[0]: -4 cancels and closes the record, -1 keeps it, -2
					// copies record ans[1] into it, and any other value opens record ans[1] for
					// editing.
					if (bibIdDupList.length > 0) {
						LMRecord currentRec = reView
								.getLMRecordDataFromScreen();
						// alertBox to ask
						AskEditDupRecordDialog askOpenDupRecord = new AskEditDupRecordDialog(
								reView.getShell());
						// The first argument selects the kind of duplicate: 1 here for ISBN, 2 for
						// ISSN and 0 for title.
						int[] ans = askOpenDupRecord.open(1, currentRec,
								bibIdDupList);
						if (ans[0] == -4) {
							reView.cancelAndCloseRecord();
							return;
						} else if (ans[0] == -1) {
							// keep current record, do nothing
							focusTextWidget.dispose();
						} else if (ans[0] != -2) {
							// open recordId's record for editing
							reView.closeAndOpenEditSpecificRecord(ans[1],
									'b');
							// The focused text widget is disposed before the record is left.
							focusTextWidget.dispose();
							return;
						} else {
							// COPY VALUE of anotherRecordId TO current record
							reView.copyRecordValueToCurrentRecord(ans[1],
								reView.getLMRecordDataFromScreen());
						}
					}
				}
			} else if (item.getText(0).equals("022|a")
					&& !item.getText(2).trim().equals("")) {// issn field checking
				// Same flow as the ISBN branch, using the ISSN validator and duplicate kind 2.
				if (!LMValidator.isBibISSNCorrect(item.getText(2))) {
					Messenger.error(reView.getShell(), messages
							.getString("Error"), messages
							.getString("msgBoxInvalidISSN"));
					table.setSelection(rowIndex);
				} else {
					/* If this value is duplicate with another existed data */
					int[] bibIdDupList;
					if (reView.getFromScreenOperationMode() == 1) {
						bibIdDupList = LMValidator.checkBibISSNDup(item
								.getText(2), reView.getFromScreenRecordId());
					} else {
						bibIdDupList = LMValidator.checkBibISSNDup(item
								.getText(2));
					}
					if (bibIdDupList.length > 0) {
						LMRecord currentRec = reView
								.getLMRecordDataFromScreen();
						// alertBox to ask
						AskEditDupRecordDialog askOpenDupRecord = new AskEditDupRecordDialog(
								reView.getShell());
						int[] ans = askOpenDupRecord.open(2, currentRec,
								bibIdDupList);
						if (ans[0] == -4) {
							reView.cancelAndCloseRecord();
							return;
						} else if (ans[0] == -1) {
							// keep current record, do nothing
							focusTextWidget.dispose();
						} else if (ans[0] != -2) {
							// open recordId's record for editing
							reView.closeAndOpenEditSpecificRecord(ans[1],
									'b');
							focusTextWidget.dispose();
							return;
						} else {
							// COPY VALUE of anotherRecordId TO current record
							reView.copyRecordValueToCurrentRecord(ans[1],
								reView.getLMRecordDataFromScreen());
						}
					}
				}
			} else if (item.getText(0).equals("050|a")
					|| item.getText(0).equals("050|b")) {// lc call checking
				/* If this value is duplicate with another existed data */
				int skipBibId = reView.getFromScreenRecordId();
				// Outside operation mode 1 no record id is given, as -1.
				if (reView.getFromScreenOperationMode() != 1) {
					skipBibId = -1;
				}
				// Only 050|a with non-empty data is checked for duplicates, and a duplicate only
				// produces a warning.
				if (item.getText(0).equals("050|a") && !sfData.equals("")
						&& !LMValidator
						.isLCCALLNotDup(item.getText(2), skipBibId)) {
					Messenger.warn(reView.getShell(), messages
							.getString("Warning"), messages
							.getString("msgBoxDupLCCall"));
				}
				/**
				 * Synchronize the call number from 050|a and 050|b.
				 * <blockquote><pre>
			         050|a \
			                      callNumberToSave
			         050|b /
				 * </pre></blockquote>
				 */
				if (tagNSub.equals("050|a") || tagNSub.equals("050|b")) {
					// The whole table is rescanned so both parts reflect the latest values; e.g.
					// "QA76" and "C3" give "QA76 C3", and an empty 050|b adds no space.
					String dataSubA = "";
					String dataSubB = "";
					for (int i = 0; i < table.getItemCount(); i++) {
						TableItem tempItem = table.getItem(i);
						String tempTagNSub = tempItem.getText(0);
						if (tempTagNSub.equals("050|a")) {
							dataSubA = tempItem.getText(2);
						} else if (tempTagNSub.equals("050|b")) {
							dataSubB = tempItem.getText(2);
						}
					}
					if (!dataSubB.equals("")) {
						dataSubB = " " + dataSubB;
					}
					// The joined call number is passed through UTF8tool.getString with 64 before
					// being synced to the view.
					reView.syncBibCALLNUM(UTF8tool.getString(dataSubA + dataSubB,
							64));
					// This branch always ends here.
					return;
				}
			} else if (tagNSub.startsWith("245")) {
				if (tagNSub.equals("245|a") || tagNSub.equals("245|b")
						|| tagNSub.equals("245|c")) {
					// Same joining as the call number, e.g. "A", "B", "C" give "A B C", passed
					// through UTF8tool.getString with 512.
					String data245a = "";
					String data245b = "";
					String data245c = "";
					for (int i = 0; i < table.getItemCount(); i++) {
						TableItem tempItem = table.getItem(i);
						String tempTagNSub = tempItem.getText(0);
						if (tempTagNSub.equals("245|a")) {
							data245a = tempItem.getText(2);
						} else if (tempTagNSub.equals("245|b")) {
							data245b = tempItem.getText(2);
						} else if (tempTagNSub.equals("245|c")) {
							data245c = tempItem.getText(2);
						}
					}
					if (!data245b.equals("")) {
						data245b = " " + data245b;
					}
					if (!data245c.equals("")) {
						data245c = " " + data245c;
					}
					reView.syncBibTitle(UTF8tool.getString(data245a + data245b
							+ data245c, 512));
				}
				/**
				 * field 245 subfields checking
				 */
				DbParam db = DbConfig.getInstance();
				ResultSet rs = null;
				String sfList4Concat; // subfield code list of 245 of Table
										// AccessPoint
				try {
					rs = db
							.retrieveResultSet("SELECT SUBFIELD_LIST FROM"
									+ " " + Config.getSchema()
									+ ".ACCESSPOINT"
									+ " WHERE SEARCH_TYPE = 't' AND TAG = '245'");

					rs.next(); // only one
					// subfield list. ex: ab
					sfList4Concat = rs.getString("SUBFIELD_LIST");
				} catch (SQLException e) {
					String msg = "SQLException on accessing to "
							+ "ACCESSPOINT table, "
							+ "+for getting subfield_list to concat for "
							+ "checking dup title. "
							+ "@DataTagTmplGroupImpl.checkDataAfterEnterData()";
					Logger.getLogger(DataTagTmplGroupImpl.class).error(msg, e);
					// If the query fails, subfields "ab" are used.
					sfList4Concat = "ab";
				} finally {
					// Runs in finally so the statement is released on both paths.
					db.releaseStatement(rs);
				}

				/**
				 * The title to compare is concatenated from the 245
				 * subfields in the order of the 'subfield list' of the
				 * Access-point table, e.g.
				 * 		ab
				 */
				char subfieldCode = tagNSub.substring(4, 5).charAt(0);
				// If subfieldCode is in the subfield list
				if (sfList4Concat.indexOf(subfieldCode) != -1
						&& !sfData.equals("")) {
					StringBuffer compareTitleBF = new StringBuffer();
					// Subfields are taken in list order, using the first table row for each, and
					// are joined without a separator; e.g. list "ab" with "Title" and "Sub" gives
					// "TitleSub".
					for (int sfIndex = 0; sfIndex < sfList4Concat.length(); sfIndex++) {
						// find the subfield code from target
						for (int i = 0; i < table.getItemCount(); i++) {
							TableItem tempItem = table.getItem(i);
							String tempTagNSub = tempItem.getText(0);

							String tempTag = tempTagNSub.substring(0, 3);
							String tempSF = tempTagNSub.substring(4, 5);

							if (tempTag.equals("245")
									&& tempSF.charAt(0) == sfList4Concat
											.charAt(sfIndex)) {
								compareTitleBF.append(tempItem.getText(2)
										.trim());
								break;
							}
						}
					}
					String compareTitle = compareTitleBF.toString().trim();
					if (compareTitle.length() > 0) {
						// check title duplication
						int[] bibIdDupList;
						// The record id is passed only in operation mode 1, as in the ISBN check.
						if (reView.getFromScreenOperationMode() == 1) {
							bibIdDupList = LMValidator.checkBibTitleDup(
									compareTitle, reView
											.getFromScreenRecordId());
						} else {
							bibIdDupList = LMValidator.checkBibTitleDup(
									compareTitle);
						}
						if (bibIdDupList.length > 0) {
							LMRecord currentRec = reView
									.getLMRecordDataFromScreen();
							// alertBox to ask
							AskEditDupRecordDialog askOpenDupRecord = new AskEditDupRecordDialog(
									reView.getShell());
							int[] ans = askOpenDupRecord.open(0, currentRec,
									bibIdDupList);
							// Unlike the ISBN and ISSN branches, every answer here returns at
							// once.
							if (ans[0] == -4) {
								reView.cancelAndCloseRecord();
								return;
							} else if (ans[0] == -1) {
								// keep current record, do nothing
								focusTextWidget.dispose();
								return;
							} else if (ans[0] == -2) {
								// COPY VALUE of anotherRecordId TO current
								// record
								reView.copyRecordValueToCurrentRecord(ans[1],
									reView.getLMRecordDataFromScreen());
								return;
							} else {
								// open recordId's record for editing
								reView.closeAndOpenEditSpecificRecord(ans[1],
										'b');
								focusTextWidget.dispose();
								return;
							}
						}
					}
					// Any listed 245 subfield returns here, whether or not a duplicate was found.
					return;
				}
			} else if (tagNSub.equals("250|a")) {
				// The trimmed 250|a data is synced to the view as the edition.
				reView.syncBibEdition(sfData);

			} else if (item.getText(0).equals("260|c")) {
				// The trimmed 260|c data is synced to the view as the year.
				reView.syncBibYear(sfData);
			}
		}
	}

}
