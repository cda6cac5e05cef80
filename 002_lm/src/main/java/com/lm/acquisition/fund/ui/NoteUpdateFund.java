/*
 * Asks the user for a note while showing the funds under a given FundTreeItem whose flag is 1, 2
 * or 4. createContents lays out the tree, the note field and two buttons. fillerTreeItem then
 * walks the item's children recursively, creating a TreeItem for each matching fund and storing it
 * in treeItemName by fund id, and fillTreeRowData fills that row's four columns from the same map.
 * open() blocks until the shell is disposed and returns the note text after Update, or null after
 * Cancel.
 */
package com.lm.acquisition.fund.ui;

import com.lm.acquisition.fund.model.FundTreeItem;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.StringOperator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class NoteUpdateFund extends Dialog {

	protected String result;
	protected Shell shlNote;
	private Text txtNote;
	private FundTreeItem fundtree;
	/**
	 * Maps a fund id, as a string, to its row; a child row is created under its parent's row found
	 * through this map, and a repeated id replaces the earlier entry.
	 */
	private Map<String, TreeItem> treeItemName = new HashMap<String, TreeItem>();
	private Tree trUpdateFund;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param fundtree
	 */
	public NoteUpdateFund(Shell parent, FundTreeItem fundtree) {
		super(parent);
		this.fundtree = fundtree;
		setText("Note");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public String open() {
		createContents();
		shlNote.open();
		shlNote.layout();
		Display display = getParent().getDisplay();
		while (!shlNote.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return this.result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {

		// Labels and column headers come from this bundle in the configured language and country;
		// a missing key throws MissingResourceException while the dialog is being built.
		ResourceBundle messages = ResourceBundle.getBundle("com.lm.acquisition.fund.message.AcquisitionFundResources",
				new Locale(Config.getLanguage(), Config.getCountry()));

		shlNote = new Shell(getParent(), SWT.BORDER | SWT.TITLE);
		shlNote.setSize(450, 300);
		shlNote.setText(getText());
		shlNote.setLayout(new FormLayout());

		Label lblFundRecordTo = new Label(shlNote, SWT.NONE);
		FormData fd_lblFundRecordTo = new FormData();
		fd_lblFundRecordTo.top = new FormAttachment(0, 7);
		fd_lblFundRecordTo.left = new FormAttachment(0, 5);
		lblFundRecordTo.setLayoutData(fd_lblFundRecordTo);
		lblFundRecordTo.setText(messages.getString("Label.FundUpdated"));

		trUpdateFund = new Tree(shlNote, SWT.BORDER);
		trUpdateFund.setHeaderVisible(true);
		FormData fd_trUpdateFund = new FormData();
		fd_trUpdateFund.left = new FormAttachment(lblFundRecordTo, 0, SWT.LEFT);
		// The tree's bottom is pinned 120 pixels below the label's bottom, which gives the tree a
		// fixed height.
		fd_trUpdateFund.bottom = new FormAttachment(lblFundRecordTo, 120, SWT.BOTTOM);
		fd_trUpdateFund.top = new FormAttachment(lblFundRecordTo, 5);
		fd_trUpdateFund.right = new FormAttachment(100, -5);
		trUpdateFund.setLayoutData(fd_trUpdateFund);

		TreeColumn trclmnName = new TreeColumn(trUpdateFund, SWT.NONE);
		trclmnName.setWidth(200);
		trclmnName.setText(messages.getString("TableHead.Fund.Name"));

		TreeColumn trclmnAmount = new TreeColumn(trUpdateFund, SWT.RIGHT);
		trclmnAmount.setWidth(75);
		trclmnAmount.setText(messages.getString("TableHead.Fund.Amount"));

		Label lblNote = new Label(shlNote, SWT.NONE);
		FormData fd_lblNote = new FormData();
		// This layout data is finished and applied only after the remaining columns are added;
		// FormData is read when the shell lays out, so splitting the setup this way has no effect
		// on the result.
		fd_lblNote.top = new FormAttachment(trUpdateFund, 7);

		TreeColumn trclmnRemain = new TreeColumn(trUpdateFund, SWT.RIGHT);
		trclmnRemain.setWidth(75);
		trclmnRemain.setText(messages.getString("TableHead.Fund.Remain"));

		TreeColumn trclmnDisplay = new TreeColumn(trUpdateFund, SWT.RIGHT);
		trclmnDisplay.setWidth(75);
		trclmnDisplay.setText(messages.getString("TableHead.Fund.Display"));

		fd_lblNote.left = new FormAttachment(lblFundRecordTo, 0, SWT.LEFT);
		lblNote.setLayoutData(fd_lblNote);
		lblNote.setText(messages.getString("Label.Note"));

		txtNote = new Text(shlNote, SWT.BORDER);
		FormData fd_txtNote = new FormData();
		fd_txtNote.left = new FormAttachment(lblFundRecordTo, 0, SWT.LEFT);
		fd_txtNote.right = new FormAttachment(100, -5);
		fd_txtNote.top = new FormAttachment(lblNote, 5);
		txtNote.setLayoutData(fd_txtNote);

		Button btnUpdate = new Button(shlNote, SWT.NONE);
		FormData fd_btnUpdate = new FormData();
		fd_btnUpdate.bottom = new FormAttachment(100, -5);
		// The Update button's right edge sits at the middle of the shell and Cancel starts 5
		// pixels to its right, so the pair straddles the centre.
		fd_btnUpdate.right = new FormAttachment(50, 0);
		btnUpdate.setLayoutData(fd_btnUpdate);
		btnUpdate.setText("Update");

		// Set only now because it attaches to btnUpdate, which must exist first; the note field
		// stretches down to 5 pixels above the buttons.
		fd_txtNote.bottom = new FormAttachment(btnUpdate, -5, SWT.TOP);

		Button btnCancel = new Button(shlNote, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(btnUpdate, 0, SWT.BOTTOM);
		fd_btnCancel.left = new FormAttachment(btnUpdate, 5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		btnUpdate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty note comes back as an empty string, which callers can tell apart from
				// the null that Cancel gives.
				result = txtNote.getText();
				shlNote.close();
			}
		});

		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = null;

				shlNote.close();

			}
		});

		// Called last, once the tree and its columns exist, so every row can be filled in all four
		// columns.
		fillerTreeItem(fundtree);

	}

	private void fillerTreeItem(FundTreeItem fundTreeItem) {

		// Children whose flag is not 1, 2 or 4 are skipped along with their whole subtree.
		for (int i = 0; i < fundTreeItem.getChildren().size(); i++) {

			if (fundTreeItem.getChildren().get(i).getFlag() == 4
					|| fundTreeItem.getChildren().get(i).getFlag() == 1
					|| fundTreeItem.getChildren().get(i).getFlag() == 2) {

				String name = String.valueOf(fundTreeItem.getChildren().get(i).getFundId());

				// A parent id of -1 places the row at the top level. Otherwise the parent's row
				// must already be in treeItemName, which holds when the parent is itself a
				// matching item reached earlier in this walk.
				if (fundTreeItem.getChildren().get(i).getParentFund() == -1) {
					// Inserting at index 0 puts each new row first, so siblings show in reverse
					// order: children A, B, C appear as C, B, A.
					treeItemName.put(name, new TreeItem(trUpdateFund, SWT.NONE, 0));
				} else {

					String parentName = String.valueOf(
							fundTreeItem.getChildren().get(i).getParentFund());
					treeItemName.put(name, new TreeItem(treeItemName.get(parentName), SWT.NONE, 0));

				}

				fillTreeRowData(fundTreeItem.getChildren().get(i));

				if (fundTreeItem.getChildren().get(i).getChildren().size() > 0) {
					fillerTreeItem(fundTreeItem.getChildren().get(i));
				}

				// Expands only after the recursion, so the row already holds its child rows.
				treeItemName.get(name).setExpanded(true);

			}
		}
	}

	/**
	 * Looks the row up by fund id, so it must be called after the row is put into treeItemName.
	 * Columns 0 to 3 get name, amount, remain and display, with the numbers formatted by
	 * StringOperator.
	 */
	private void fillTreeRowData(FundTreeItem fundRecord) {

		String name = String.valueOf(fundRecord.getFundId());

		treeItemName.get(name).setText(0, fundRecord.getName());

		treeItemName.get(name).setText(1,
				StringOperator.toDecimalString(fundRecord.getAmount(), true));

		treeItemName.get(name).setText(2,
				StringOperator.toDecimalString(fundRecord.getRemain(), true));

		treeItemName.get(name).setText(3,
				StringOperator.toDecimalString(fundRecord.getDisplay(), true));

	}

}
