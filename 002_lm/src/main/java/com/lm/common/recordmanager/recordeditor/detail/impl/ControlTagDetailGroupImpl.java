/*
 * Edits a record's control tags in a two-column SWT table of tag and data, using the base class
 * for undo/redo and sorting. A new row starts as a "???" placeholder edited in place;
 * checkDataAfterEnterData removes it when the tag is the placeholder, invalid, a non-repeatable
 * repeat or not below 10, and after data entry sorts by tag and stores a snapshot. Double-clicking
 * opens the 008 field dialog for tag 008 and a generic dialog otherwise. Verify listeners keep
 * tags numeric and cut input to a per-column size limit.
 */
package com.lm.common.recordmanager.recordeditor.detail.impl;

import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.ControlField008Dialog;
import com.lm.common.recordmanager.recordeditor.IREView;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldComposite;
import com.lm.common.recordmanager.recordeditor.detail.InputDialogForREDetail;
import com.lm.common.validator.LMValidator;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TableItem;

public class ControlTagDetailGroupImpl extends ADetailGroupImplSuper
{
	/**
	 * Set through setAddButton before setToViewMode is called.
	 */
	private Button addButton;

	public ControlTagDetailGroupImpl(IREView detailView)
	{
		super(detailView);
	}

	@Override
	public void addButtonClick()
	{
		// Appends a placeholder row with group number 0, selects it and opens an editor over its
		// tag cell with the text selected, so typing replaces the placeholder.
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(new String[]{"???",""});
		item.setData(Integer.toString(0));

		table.setSelection(table.getItemCount() - 1);

		StyledText text = new StyledText(table, SWT.NONE);
		text.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
		text.setText("???");
		addListenerForTextBoxInTable(text, table.getItemCount() - 1, 0, "???");

		editor.setEditor(text, item, 0);
		text.setText(item.getText(0));
		text.selectAll();
		text.setFocus();
	}

	@Override
	public void delButtonClick()
	{
		// Needs a selection; the row that moves into the removed row's place is selected, and a
		// snapshot is stored so the delete can be undone.
		int index = table.getSelectionIndex();
		table.remove(index);
		if (table.getItemCount() > 0)
		{
			table.setSelection(index);
		}

		storeDataForUndoRedo();

		checkEnableButton();
	}
	
	@Override
	public void rowDoubleClick()
	{
		// Does nothing without a selection.
		if (table.getSelectionIndex() == -1)
			return;
		TableItem tableItem = table.getSelection()[0];
		String tag = tableItem.getText(0);
		String data = tableItem.getText(1);
		String oldData = data;

		// Tag 008 opens its own dialog only for record types b, a and h.
		if (tag.equals("008"))
		{
			// Open Read/Write 008 Dialog
			ControlField008Dialog cfDlg;
			String output;

			if(reView.getFromScreenRecordType() == 'b')
			{
				FixedFieldComposite fixedCom = reView.getFixedFieldComposite();
				String strTypeMat = fixedCom.getFixedFieldValue("TYPE_MAT");

				// For type b the dialog needs the first character of fixed field TYPE_MAT, so a
				// blank value stops here with a warning.
				if (strTypeMat == null || strTypeMat.trim().equals(""))
				{
					Messenger.warn(reView.getShell(), messages.getString("Error"), messages.getString("msgBoxRequireTypeMat"));
					return;
				}

				cfDlg = new ControlField008Dialog(reView.getShell(), data, 'b', strTypeMat.charAt(0));
				cfDlg.setShowPosition(false);
				output = cfDlg.open();

				// The selected row is read again after the dialog closes, before its data is
				// replaced.
				tableItem = table.getSelection()[0];
				tableItem.setText(1, output);

				// Only a full 40-character result passes its character at 24 to the view.
				if(output.length() == 40)
				{
					reView.syncBibNatContent(output.charAt(24));
				}
			}
			else if(reView.getFromScreenRecordType() == 'a')
			{
				cfDlg = new ControlField008Dialog(reView.getShell(), data, 'a', ' ');
				cfDlg.setShowPosition(false);
				output = cfDlg.open();

				tableItem = table.getSelection()[0];
				tableItem.setText(1, output);
			}
			else if(reView.getFromScreenRecordType() == 'h')
			{
				cfDlg = new ControlField008Dialog(reView.getShell(), data, 'h', ' ');
				cfDlg.setShowPosition(false);
				output = cfDlg.open();

				tableItem = table.getSelection()[0];
				tableItem.setText(1, output);
			}
			
	
			// A snapshot is stored only when the data changed.
			if (!oldData.equals(table.getSelection()[0].getText(1)))
			{
				storeDataForUndoRedo();
			}
		}
		else
		{
			// The generic dialog takes four fields with the tag at 0 and the data at 3, 1 and 2
			// staying empty; its output[3] becomes the new data and goes through the column-1
			// checks.
			String[] dataRow = new String[4];
			dataRow[0] = tableItem.getText(0);
			dataRow[2] = "";
			dataRow[1] = "";
			dataRow[3] = tableItem.getText(1);
			
			InputDialogForREDetail dlg = new InputDialogForREDetail(reView.getShell(), SWT.NONE, dataRow, InputDialogForREDetail.CONTROL_TAG, reView.getFromScreenRecordType());
			String[] output = dlg.open();

			TableItem item = table.getSelection()[0];
			item.setText(1, output[3]);
			this.checkDataAfterEnterData(table.getSelectionIndex(), 1, oldData);
		}
	}
	
	@Override
	protected void checkDataAfterEnterData(int rowIndex, int column, String oldTextData)
	{
		boolean notHasProblem = true;
		char recType = reView.getFromScreenRecordType();
		// Column 0 checks a newly typed tag and removes the row on failure; column 1 handles
		// entered data.
		if (table.getItemCount() <= 0)
			return;

		if (column == 0)
		{
			String tag = table.getItem(rowIndex).getText(0);
			// The untouched placeholder is dropped and the row above selected.
			if (tag.equals("???"))
			{
				table.remove(rowIndex);
				table.setSelection(rowIndex - 1);
				notHasProblem = false;
			}
			else if (LMValidator.isTagValid(tag, recType) == false)
			{
				Messenger.warn(reView.getShell(), messages.getString("Warning"), messages.getString("msgBoxTagIsNotValid"));
				// The last row is removed, as the tag being checked belongs to the row just
				// appended.
				table.remove(table.getItemCount() - 1);
				notHasProblem = false;
			}
			else
			{
				// A duplicate is a row with the same number at any index except the last; e.g.
				// rows 001, 005 and a new 005 match at index 1, and if 005 may not repeat the new
				// row is removed.
				if (Integer.parseInt(tag) < 10)
				{
					TableItem[] items = table.getItems();
					boolean tagDuplicateNow = false;
					for (int i = 0; i < items.length; i++)
					{
						if (Integer.parseInt(tag) == Integer.parseInt(items[i].getText(0)))
						{
							if (i != table.getItemCount() - 1)
							{
								tagDuplicateNow = true;
								break;
							}
						}
					}

					if (tagDuplicateNow)
					{
						if (!LMValidator.isTagRepeatable(tag, reView.getFromScreenRecordType()))
						{
							Messenger.error(reView.getShell(), messages.getString("Error"), messages.getString("msgBoxTagCannotRepeat"));
							table.remove(table.getItemCount() - 1);
							notHasProblem = false;
						}
					}
				}
				else
				{
					Messenger.warn(reView.getShell(), messages.getString("Warning"), messages.getString("msgBoxTagIsNotControlTag"));
					table.remove(table.getItemCount() - 1);
					notHasProblem = false;
				}
			}
		}
		else if(column == 1)
		{
			// For a type b record, tag 008 data longer than 24 characters passes its character at
			// 24 to the view.
			if(recType == 'b')
			{
				TableItem item = table.getItem(rowIndex);
				if(item.getText(0).equals("008") == true &&
						item.getText(column).length() > 24)
				{
					reView.syncBibNatContent(item.getText(column).charAt(24));
				}
			}
			
			if(notHasProblem)
			{
				// The edited row is re-sorted by numeric tag with its selection kept, then a
				// snapshot is stored.
				sortDataInTable(table, 0, false);
	
		
				// for undo/redo
				// --------------
				storeDataForUndoRedo();
	
				checkEnableButton();
				// ------------------------------------------------
			}
		}
	}

	@Override
	protected void addMoreTextListener(StyledText text, final int rowIndex, final int columnIndex)
	{
		text.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent event)
			{
				// Tag cells accept only digits and control characters; any other character rejects
				// the whole insertion.
				if (columnIndex == 0)
				{
					String temp = event.text;
					for (int i = 0; i < temp.length(); i++)
					{
						if (!Character.isDigit(event.text.charAt(i)) && !Character.isISOControl(event.text.charAt(i)))
						{
							event.doit = false;
							return;
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void addCheckInputLimitSize(final StyledText text, final int rowIndex, final int columnIndex)
	{
		int textLimitSize;
		int textLimitSizeTemp;

		char recType = reView.getFromScreenRecordType();
		// Data cells allow 3584 for each record type; tag cells allow 3, and 008 data allows 32
		// for type h and 40 otherwise.
		textLimitSizeTemp = 3584;

		if (recType == 'b')
		{
			textLimitSizeTemp = 3584;
		}
		else if(recType == 'a')
		{
			textLimitSizeTemp = 3584;
		}
		else if(recType == 'h')
		{
			textLimitSizeTemp = 3584;
		}

		if (columnIndex == 0)
		{
			textLimitSize = 3;
		}
		else
		{
			if (table.getItem(rowIndex).getText(0).equals("008"))
			{
				if (recType == 'h')
				{
					textLimitSize = 32;
				}
				else
				{
					textLimitSize = 40;
				}
			}
			else
			{
				textLimitSize = textLimitSizeTemp;
			}
		}

		text.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent event)
			{
				// When the text after insertion, less the selected text it replaces, exceeds the
				// limit as UTF8tool measures it, the insertion is cut to the room left; e.g. limit
				// 3, text "00", nothing selected, inserting "12" leaves room for 1.
				if (UTF8tool.getEncodedLength(text.getText() + event.text) - UTF8tool.getEncodedLength(text.getSelectionText()) > textLimitSize)
				{
					event.text = UTF8tool.getString(event.text, textLimitSize - (UTF8tool.getEncodedLength(text.getText()) - UTF8tool.getEncodedLength(text.getSelectionText())));
				}
			}
		});
	}

	@Override
	public void setToViewMode()
	{
		super.setToViewMode();
		// View mode also disables adding rows.
		addButton.setEnabled(false);
	}

	public void setAddButton(Button addButton)
	{
		this.addButton = addButton;
	}
	
	public void addRowOfData(String[] arraySizeTwo, int groupNumberFromTemplate)
	{
		// Data is stored as a string because getGroupNumber casts it back to String.
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(0, arraySizeTwo[0]);
		item.setText(1, arraySizeTwo[1]);
		item.setData(groupNumberFromTemplate + "");
	}
	
	public String[] getRowOfData(int index)
	{
		TableItem item = table.getItem(index);
		// Copies each column's text into a new array.
		String[] output = new String[table.getColumnCount()];
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			output[i] = item.getText(i);
		}

		return output;
	}
	
	public int getGroupNumber(int rowIndex)
	{
		TableItem item = table.getItem(rowIndex);
		// A row without data reports -1; otherwise the stored string is parsed as an int.
		if(item.getData() == null)
		{
			return -1;
		}
		
		return Integer.parseInt((String)item.getData());
	}
}
