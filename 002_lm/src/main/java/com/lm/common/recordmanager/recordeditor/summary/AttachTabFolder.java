/*
 * Builds a tab folder whose first tab shows the summary attachment and whose other three show
 * item, branch and bib level hold attachments. Choosing a record in the summary drives the hold
 * tabs. The summary's item-select event passes the chosen item's id and location, or fallback
 * values when no item is chosen, to each hold attachment, then asks each to retitle its tab with
 * its current count. Switching tabs enables buttons on the tab being shown. setSummaryData must
 * run before any item is selected, because the select handler reads the original record through
 * the stored data.
 */
package com.lm.common.recordmanager.recordeditor.summary;

import com.lm.common.config.Config;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.recordeditor.summary.attachment.BibLevelAT;
import com.lm.common.recordmanager.recordeditor.summary.attachment.BranchLevelAT;
import com.lm.common.recordmanager.recordeditor.summary.attachment.ItemLevelAT;
import com.lm.common.recordmanager.recordeditor.summary.attachment.SummaryAT;
import com.lm.common.recordmanager.recordeditor.summary.common.data.SummaryData;
import com.lm.common.recordmanager.recordeditor.summary.common.event.SummaryEvent;
import com.lm.common.recordmanager.recordeditor.summary.message.SummaryMessage;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Tab folder holding the summary tab and the item, branch and bib level hold
 * tabs.
 */
public class AttachTabFolder extends CTabFolder {

	private ResourceBundle messages = SummaryMessage.getInstance();
	private SummaryData summaryData;
	private SummaryAT summaryAttachment;
	private ItemLevelAT itemLevelHoldAttachment;
	private BranchLevelAT branchLevelHoldAttachment;
	private BibLevelAT bibLevelHoldAttachment;

	/**
	 * Constructor for attachTabFolder
	 */
	public AttachTabFolder(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FormLayout());
		// Colors the selected tab with the theme's tab gradient, drawn vertically, with the last
		// stop at 100 percent.
		this.setSelectionBackground(Config.getTheme().getColorTabGradient(1),
		        new int[] { 100 }, true);
		this.setBackground(Config.getTheme().getBgBase());
		createContents();
		// Index 0 is the summary tab, the first CTabItem created in createContents, so the folder
		// opens on it.
		this.setSelection(0);
	}

	/**
	 * Creation order sets the tab order: summary, item, branch, bib. Each attachment is a child of
	 * this folder and is bound to its tab with setControl.
	 */
	private void createContents() {
		summaryAttachment = new SummaryAT(this, SWT.NULL);
		final CTabItem summaryTabItem = new CTabItem(this, SWT.NULL);
		summaryTabItem.setText(messages.getString("TitleSummary"));
		summaryTabItem.setControl(summaryAttachment);
		itemLevelHoldAttachment = new ItemLevelAT(this, SWT.NULL);
		final CTabItem itemTabItem = new CTabItem(this, SWT.NULL);
		itemTabItem.setControl(itemLevelHoldAttachment);
		// The tab text is rebuilt as the count, a space and the localized title. For example, a
		// count of 3 gives "3 " followed by the item-level title. Branch and bib follow the same
		// pattern.
		itemLevelHoldAttachment.addRefreshTitleListener(new SummaryEvent() {
			@Override
			public void behavior() {
				itemTabItem.setText(itemLevelHoldAttachment.getCountOfItems()
				        + " " + messages.getString("TitleItemLevelHolds"));
			}

		});

		branchLevelHoldAttachment = new BranchLevelAT(this, SWT.NULL);
		final CTabItem branchTabItem = new CTabItem(this, SWT.NULL);
		branchTabItem.setControl(branchLevelHoldAttachment);
		branchLevelHoldAttachment.addRefreshTitleListener(new SummaryEvent() {
			@Override
			public void behavior() {
				branchTabItem.setText(branchLevelHoldAttachment
				        .getCountOfItems()
				        + " "
				        + messages.getString("TitleBranchLevelHolds"));
			}

		});
		bibLevelHoldAttachment = new BibLevelAT(this, SWT.NULL);
		final CTabItem bibTabItem = new CTabItem(this, SWT.NULL);
		bibTabItem.setControl(bibLevelHoldAttachment);
		bibLevelHoldAttachment.addRefreshTitleListener(new SummaryEvent() {

			@Override
			public void behavior() {
				bibTabItem.setText(bibLevelHoldAttachment.getCountOfItems()
				        + " " + messages.getString("TitleBibLevelHolds"));

			}
		});

		SummaryEvent itemSelected = new SummaryEvent() {
			@Override
			public void behavior() {
				// Zero and the empty string remain the item id and location passed to the branch
				// and bib attachments when no item record is selected.
				int selectedItemid = 0;
				String locId = "";
				LMRecord itemrecord = summaryAttachment.getSelectionRecord();

				// Only a record of type 'i' counts as an item. Anything else, or no selection,
				// gives the item attachment an id of -1 and an empty location.
				if (itemrecord != null && itemrecord.getRecordType() == 'i') {
					selectedItemid = itemrecord.getRecordId();
					locId = itemrecord.getFixedField().getValue("LOCID");
					itemLevelHoldAttachment.initial(selectedItemid, 0, locId);

				} else {
					itemLevelHoldAttachment.initial(-1, 0, "");
				}

				// Branch and bib holds are keyed by the context's original record plus the
				// selected item, so they are reloaded even when no item is chosen.
				branchLevelHoldAttachment.initial(summaryData.getReContext()
						.getOriginalRecord().getRecordId(), selectedItemid,
						locId);

				bibLevelHoldAttachment
						.initial(summaryData.getReContext()
								.getOriginalRecord().getRecordId(),
								selectedItemid, locId);
				// Titles are refreshed after every initial call, so each tab shows the count for
				// the new selection.
				bibLevelHoldAttachment.refreshTitle();
				branchLevelHoldAttachment.refreshTitle();
				itemLevelHoldAttachment.refreshTitle();

			}

		};

		summaryAttachment.setItemSelectEvent(itemSelected);
		this.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Selecting the bib or branch tab enables and retitles that tab. Selecting the
				// summary tab changes nothing here.
				if (getSelection().equals(bibTabItem)) {
					bibLevelHoldAttachment.enabledButton(true);
					bibLevelHoldAttachment.refreshTitle();
				} else if (getSelection().equals(branchTabItem)) {
					branchLevelHoldAttachment.enabledButton(true);
					branchLevelHoldAttachment.refreshTitle();

				} else if (getSelection().equals(itemTabItem)) {
					// The item tab applies the same item-type test as the select handler, so its
					// buttons stay disabled unless an item record is selected. Its title is not
					// refreshed here.
					LMRecord itemrecord = summaryAttachment.getSelectionRecord();
					if (itemrecord != null && itemrecord.getRecordType() == 'i') {
						itemLevelHoldAttachment.enabledButton(true);
					} else {
						itemLevelHoldAttachment.enabledButton(false);
					}

				}

			}
		});

	}

	/**
	 * Stores the data for the select handler and hands it to the summary, item and bib
	 * attachments.
	 */
	public void setSummaryData(SummaryData data) {
		this.summaryData = data;
		summaryAttachment.setSummaryData(summaryData);
		itemLevelHoldAttachment.setSummaryData(summaryData);
		bibLevelHoldAttachment.setSummaryData(summaryData);
	}
}
