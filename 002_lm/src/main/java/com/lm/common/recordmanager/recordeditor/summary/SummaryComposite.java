/*
 * Builds a record summary panel: a bold record-id label, a brief bib summary, an attachment tab
 * folder, and a bottom row with Previous, a page counter, Next and Close. The constructor lays out
 * the widgets first, then calls loadRecord, which creates a SummaryData, hands it to the bib
 * summary and the tab folder, hooks a refresh callback and starts refreshItems. When that callback
 * fires, it updates the labels unless loading failed, then sets which navigation buttons are
 * enabled. Outside code attaches behaviour only through the add*Listener methods, which forward to
 * these buttons or to the bib summary.
 */
package com.lm.common.recordmanager.recordeditor.summary;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.recordeditor.REContext;
import com.lm.common.recordmanager.recordeditor.summary.common.data.SummaryData;
import com.lm.common.recordmanager.recordeditor.summary.common.event.RefreshEvent;
import com.lm.common.recordmanager.recordeditor.summary.message.SummaryMessage;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class SummaryComposite extends Composite {
	/**
	 * Supplies the "TextDeleted" and "MSGError" texts used below.
	 */
	private ResourceBundle messages = SummaryMessage.getInstance();
	
	private Label bibIdLabel;
	private BibSummaryComposite bibBriefSummaryComposite;
	private CLabel pageLabel;
	private Button previousButton;
	private Button nextButton;
	private Button closeButton;
	private AttachTabFolder attachTabFolder;
	
	/**
	 * Replaced on each loadRecord; refreshSummary and validateButton read it, so they must not run
	 * before loadRecord has set it.
	 */
	SummaryData summaryData;
	
	public SummaryComposite(Composite parent, int style, REContext reContext) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		createContents();
		addListener();
		// Runs last because loadRecord calls setSummaryData on children that createContents
		// builds.
		loadRecord(reContext);
	}
	
	private void createContents() {
		bibIdLabel = new Label(this, SWT.NONE);
		FormData formDataBibIdLabel = new FormData();
		// Label spans 5 to 25 px from the top and 5 to 200 px from the left.
		formDataBibIdLabel.bottom = new FormAttachment(0, 25);
		formDataBibIdLabel.top = new FormAttachment(0, 5);
		formDataBibIdLabel.right = new FormAttachment(0, 200);
		formDataBibIdLabel.left = new FormAttachment(0, 5);
		bibIdLabel.setLayoutData(formDataBibIdLabel);
		bibIdLabel.setBackground(Config.getTheme().getBgBase());
		bibIdLabel.setFont(Config.getTheme().getFontBold());
		
		bibBriefSummaryComposite = new BibSummaryComposite(this, SWT.BORDER);
		FormData formDataBibBrief = new FormData();
		// Top sits 5 px and bottom 177 px below the id label's bottom edge, giving a fixed height
		// of 172 px.
		formDataBibBrief.bottom = new FormAttachment(bibIdLabel, 177, SWT.BOTTOM);
		formDataBibBrief.top = new FormAttachment(bibIdLabel, 5, SWT.BOTTOM);
		formDataBibBrief.right = new FormAttachment(100, -5);
		formDataBibBrief.left = new FormAttachment(0, 5);
		bibBriefSummaryComposite.setLayoutData(formDataBibBrief);
		bibBriefSummaryComposite.setBackground(Config.getTheme().getBgBase());
		
		attachTabFolder = new AttachTabFolder(this, SWT.BORDER | SWT.FLAT);
		FormData formDataAttachTabFolder = new FormData();
		// Stops 34 px above the bottom, leaving a 5 px gap above the button row, which spans 29 to
		// 5 px from the bottom (24 px tall).
		formDataAttachTabFolder.bottom = new FormAttachment(100, -34);
		formDataAttachTabFolder.top = new FormAttachment(bibBriefSummaryComposite, 5, SWT.BOTTOM);
		formDataAttachTabFolder.right = new FormAttachment(100, -5);
		formDataAttachTabFolder.left = new FormAttachment(0, 5);
		attachTabFolder.setLayoutData(formDataAttachTabFolder);
		attachTabFolder.setSimple(false);
		attachTabFolder.setFont(Config.getTheme().getFontText());
		
		previousButton = new Button(this, SWT.FLAT);
		FormData formDataPreviousButton = new FormData();
		formDataPreviousButton.top = new FormAttachment(100, -29);
		formDataPreviousButton.bottom = new FormAttachment(100, -5);
		formDataPreviousButton.right = new FormAttachment(0, 100);
		formDataPreviousButton.left = new FormAttachment(0, 5);
		previousButton.setLayoutData(formDataPreviousButton);
		previousButton.setFont(Config.getTheme().getFontBold());
		// The '&' marks the following letter as the keyboard mnemonic; the same applies to Next
		// and Close.
		previousButton.setText("Previo&us");
		
		pageLabel = new CLabel(this, SWT.SHADOW_IN);
		FormData formDataPageLabel = new FormData();
		formDataPageLabel.top = new FormAttachment(100, -29);
		formDataPageLabel.bottom = new FormAttachment(100, -5);
		// Starts 5 px and ends 80 px right of Previous, so the counter is 75 px wide; Next follows
		// the same pattern and is 95 px wide.
		formDataPageLabel.right = new FormAttachment(previousButton, 80, SWT.RIGHT);
		formDataPageLabel.left = new FormAttachment(previousButton, 5, SWT.RIGHT);
		pageLabel.setLayoutData(formDataPageLabel);
		pageLabel.setBackground(Config.getTheme().getBgText());
		pageLabel.setFont(Config.getTheme().getFontText());
		pageLabel.setAlignment(SWT.CENTER);
		
		nextButton = new Button(this, SWT.FLAT);
		FormData formDataNextButton = new FormData();
		formDataNextButton.top = new FormAttachment(100, -29);
		formDataNextButton.bottom = new FormAttachment(100, -5);
		formDataNextButton.right = new FormAttachment(pageLabel, 100, SWT.RIGHT);
		formDataNextButton.left = new FormAttachment(pageLabel, 5, SWT.RIGHT);
		nextButton.setLayoutData(formDataNextButton);
		nextButton.setFont(Config.getTheme().getFontBold());
		nextButton.setText("Ne&xt");
		
		closeButton = new Button(this, SWT.FLAT);
		FormData formDataCloseButton = new FormData();
		formDataCloseButton.top = new FormAttachment(100, -29);
		formDataCloseButton.bottom = new FormAttachment(100, -5);
		formDataCloseButton.right = new FormAttachment(100, -5);
		// Anchored to the right edge, so Close stays 95 px wide as the panel resizes.
		formDataCloseButton.left = new FormAttachment(100, -100);
		closeButton.setLayoutData(formDataCloseButton);
		closeButton.setFont(Config.getTheme().getFontBold());
		closeButton.setText("Clo&se");
	}
	
	private void addListener() {
	}
	
	/**
	 * Each bib button hook below delegates to the brief summary, which owns those buttons.
	 */
	public void addBibEditButtonListener(SelectionAdapter s) {
		bibBriefSummaryComposite.addBibEditButtonListener(s);
	}
	
	public void addBibCopyButtonListener(SelectionAdapter s) {
		bibBriefSummaryComposite.addBibCopyButtonListener(s);
	}
	
	public void addBibMergeButtonListener(SelectionAdapter s) {
		bibBriefSummaryComposite.addBibMergeButtonListener(s);
	}
	
	public void addBibPrintButtonListener(SelectionAdapter s) {
		bibBriefSummaryComposite.addBibPrintButtonListener(s);
	}
	
	public void addBibDeleteButtonListener(SelectionAdapter s) {
		bibBriefSummaryComposite.addBibDeleteButtonListener(s);
	}
	
	public void addPreviousRecordListener(SelectionAdapter s) {
		previousButton.addSelectionListener(s);
	}
	
	public void addNextRecordListener(SelectionAdapter s) {
		nextButton.addSelectionListener(s);
	}
	
	public void addCloseListener(SelectionAdapter s) {
		closeButton.addSelectionListener(s);
	}
	
	/**
	 * Writes the id label and page counter from summaryData; for any status other than 1 or -1,
	 * the id label keeps its previous text.
	 */
	public void refreshSummary() {
		
		// status 1: normal record, -1: deleted record
		if (summaryData.getStatus() == 1) {
			// A record id of 1024 shows as "b1024"; the deleted case adds a space and the
			// localized deleted text.
			bibIdLabel.setText("b" + summaryData.getReContext().getCurrentRecord().getRecordId());
		} else if (summaryData.getStatus() == -1) {
			bibIdLabel.setText("b" + summaryData.getReContext().getCurrentRecord().getRecordId() + " " + messages.getString("TextDeleted"));
		}
		// The current index is zero-based, so index 0 in a list of 12 shows "1 of 12".
		pageLabel.setText((summaryData.getReContext().getRecordIdList().getCurrentUserIndex() + 1) + " of "
				+ summaryData.getReContext().getRecordIdList().size());
	}
	
	public void loadRecord(final REContext reContext) {
		summaryData = new SummaryData(reContext);
		bibBriefSummaryComposite.setSummaryData(summaryData);
		attachTabFolder.setSummaryData(summaryData);
		
		// The callback reads the summaryData field and the final reContext parameter. It is
		// registered before refreshItems is called, because a refresh that finished during that
		// call would otherwise go unseen.
		summaryData.addRefreshItemListener(new RefreshEvent() {
			public void refreshDone() {
				// status -2: record could not be loaded
				if(summaryData.getStatus() == -2) {
					// The load-failure warning appears only when the expected view is 's'; in
					// other views, the failure is silent and the labels are left untouched.
					if(reContext.getExpectedView() == 's') {
						Messenger.warn(getShell(), messages.getString("MSGError"));
					}					
				} else {
					refreshSummary();
				}
				validateButton();
			}
		});
		summaryData.refreshItems();
		// Display.getCurrent() gives a display only on the UI thread, so loadRecord must be called
		// from that thread.
		getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
	}
	
	/**
	 * Disables both navigation buttons, then enables them only for status 1 or -1, so status -2 or
	 * any other value leaves them disabled; Close is never affected.
	 */
	private void validateButton(){
		nextButton.setEnabled(false);
		previousButton.setEnabled(false);
		
		if(summaryData.getStatus() == 1 || summaryData.getStatus() == -1) {
			nextButton.setEnabled(true);
			previousButton.setEnabled(true);
		}
	}
}
