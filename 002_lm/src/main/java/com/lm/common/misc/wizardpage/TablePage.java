/*
 * Wizard page that lists codes and their descriptions in a two-column table and reports which rows
 * the user picked. The min and max counts choose the mode: a checkbox table when more than one row
 * may be picked or none is required, otherwise a single-selection table. Subclasses such as
 * LocationPage fill codes and codeDescriptions in their constructors. createControl must run
 * before any getter, because it builds the table, fills it in list order and marks the rows found
 * in selectedCodes. getNextPage then refuses to leave with nothing checked when a minimum is set.
 */
package com.lm.common.misc.wizardpage;

import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TablePage extends WizardPage {
	protected Table table;

	protected ArrayList<String> codes;

	protected ArrayList<String> codeDescriptions;

	protected ArrayList<String> selectedCodes;

	protected int minSelected;

	protected int maxSelected;
	
	protected boolean useCheckedTable = false;

	/**
	 * Lets the first getNextPage call pass without checking; getPreviousPage sets it again.
	 */
	protected boolean firstVisit = true;

	public TablePage(String pagename, String title, String description,
			ArrayList<String> codes, ArrayList<String> codeDescriptions,
			ArrayList<String> selectedCodes, int minSelected, int maxSelected) {
		super(pagename, title, null);
		this.setDescription(description);
		this.minSelected = minSelected;
		this.maxSelected = maxSelected;
		// For example, min 1 and max 1 give a single-selection table, while min 0 and max 1 give a
		// checkbox table.
		this.useCheckedTable = maxSelected > 1 
			|| minSelected == 0 ? true : false;
		if (codes != null)
			this.codes = new ArrayList<String>(codes);
		else
			this.codes = new ArrayList<String>();
		if (codeDescriptions != null)
			this.codeDescriptions = new ArrayList<String>(codeDescriptions);
		else
			this.codeDescriptions = new ArrayList<String>();
		if (selectedCodes != null)
			this.selectedCodes = new ArrayList<String>(selectedCodes);
		else
			this.selectedCodes = new ArrayList<String>();
	}

	@Override
	public IWizardPage getNextPage() {
		// Only a checkbox page with a minimum is checked, and only after its first call. One
		// checked row is enough to move on; otherwise an error message is shown and null keeps the
		// wizard on this page.
		if(!firstVisit && useCheckedTable && minSelected > 0) {
			for(int i=0;i<table.getItemCount();i++) {
				if(table.getItem(i).getChecked() == true) {
					return super.getNextPage();
				}
			}
			Messenger.error(this.getShell(), CommonMessage.getString("Text.pleasecheck"));
			return null;
		} else {
			firstVisit = false;
			return super.getNextPage();
		}
	}

	@Override
	public IWizardPage getPreviousPage() {
		firstVisit = true;
		return super.getPreviousPage();
	}
	
	/**
	 * Create contents of the wizard page.
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());

		if(maxSelected <= 1 && !useCheckedTable)
			table = new Table(container, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		else {
			table = new Table(container, SWT.CHECK | SWT.BORDER
					| SWT.VIRTUAL);
			TableOperator.addTableRightClickSelectionMenu(table, null);
		}
		table.setHeaderVisible(true);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);

		TableColumn codeCol = new TableColumn(table, SWT.NONE);
		codeCol.setWidth(100);
		codeCol.setText(CommonMessage.getString("Text.code"));

		TableColumn descriptionCol = new TableColumn(table, SWT.NONE);
		descriptionCol.setWidth(500);
		descriptionCol.setText(CommonMessage.getString("Text.description"));
		
		boolean selected = false;
		for (int i = 0; i < codes.size(); i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, codes.get(i));
			item.setText(1, codeDescriptions.get(i));
			// In checkbox mode every row matching selectedCodes is checked, but in single mode
			// only the first match is selected. With no match, a single table falls back to row 0
			// if it has rows.
			if (selectedCodes.indexOf(codes.get(i)) != -1) {
				if (useCheckedTable)
					item.setChecked(true);
				else if (!selected) {
					table.select(i);
					selected = true;
				}
			}
		}
		if (!useCheckedTable && !selected)
			if(table.getItemCount() > 0)
				table.select(0);
		setControl(container);
	}

	/**
	 * Returns the leading character of the first checked or selected row's code, or ' ' when there
	 * is none.
	 */
	public char getCharCode() {
		TableItem[] items = table.getItems();
		for(int i = 0; i<items.length; i++ ) {
			if (useCheckedTable) {
				if (items[i].getChecked()) {
					return items[i].getText(0).charAt(0);
				}
			} else {
				if (table.isSelected(i))
					return items[i].getText(0).charAt(0);
			}
		}
		return ' ';
	}

	public String getStringCode() {
		TableItem[] items = table.getItems();
		for(int i = 0; i<items.length; i++ ) {
			if (useCheckedTable) {
				if (items[i].getChecked()) {
					return items[i].getText(0);
				}
			} else {
				if (table.isSelected(i))
					return items[i].getText(0);
			}
		}
		return "";
	}

	public String getSelectionCharSequence() {
		StringBuffer codes = new StringBuffer();
		TableItem[] items = table.getItems();
		// The cap compares the buffer's character count with maxSelected, so it limits items only
		// when codes are one character long; e.g. max 2 with "i" and "p" checked gives "ip".
		for(int i = 0; i < items.length && codes.length() < maxSelected; i++) {
			if (useCheckedTable) {
				if(items[i].getChecked()) {
					codes.append(items[i].getText(0));
				}
			} else {
				if(table.isSelected(i)) {
					codes.append(items[i].getText(0));
					break;
				}
			}
		}
		return codes.toString();
	}

	public ArrayList<String> getSelectionString() {
		TableItem[] items = table.getItems();
		ArrayList<String> arrayList = new ArrayList<String>();
		// Here the cap counts items, so at most maxSelected codes are returned in row order.
		// Single mode returns at most the first selected row.
		for(int i = 0; i < items.length && arrayList.size() < maxSelected; i++) {
			if (useCheckedTable) {
				if(items[i].getChecked()) {
					arrayList.add(items[i].getText(0));
				}
			} else {
				if(table.isSelected(i)) {
					arrayList.add(items[i].getText(0));
					break;
				}
			}
		}
		return arrayList;
	}
}
