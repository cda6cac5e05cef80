/*
 * Displays the title, author, imprint and location of the editor's current bib record as read-only
 * text, beside a column of five action buttons. refreshBib fills the texts by joining MARC
 * subfield data, then recomputes button states from session permissions. Title, imprint and
 * location come from fixed tags; author comes from every 1XX tag defined for the record type.
 * setSummaryData stores the data, registers a listener that rechecks the buttons after each item
 * refresh, and then refreshes. The owner attaches actions through the five add-listener methods;
 * this composite only decides which buttons are enabled.
 */
package com.lm.common.recordmanager.recordeditor.summary;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.recordeditor.summary.common.data.SummaryData;
import com.lm.common.recordmanager.recordeditor.summary.common.event.RefreshEvent;
import com.lm.common.recordmanager.recordeditor.summary.message.SummaryMessage;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class BibSummaryComposite extends Composite {

	private ResourceBundle messages = SummaryMessage.getInstance();
	private StyledText locationValueLabel;
	private StyledText imprintValueLabel;
	private StyledText authorValueLabel;
	private StyledText titleValueLabel;
	private Label locationLabel;
	private Label imprintLabel;
	private Label authorLabel;
	private Label titleLabel;
	private Button editButton;
	private Button copyButton;
	private Button mergeButton;
	private Button printButton;
	private Button deleteButton;
	/**
	 * Stays null until setSummaryData runs. While it is null, refreshBib blanks the fields and
	 * every button stays disabled.
	 */
	private SummaryData summaryData;

	public BibSummaryComposite(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FormLayout());
		this.setBackground(Config.getTheme().getBgBase());
		createContents();
		addListener();

	}

	/**
	 * Lays out three columns: bold captions from x=5 to 100, value boxes from 100 to 105 pixels
	 * short of the right edge, and buttons in the last 100 pixels less a 5-pixel margin.
	 */
	private void createContents() {

		titleLabel = new Label(this, SWT.NULL);
		FormData formDataTitleLabel = new FormData();
		// Each caption is 34 pixels high (7 to 41). Each later caption attaches 7 and 41 pixels
		// below the bottom of the one above, so the author caption spans 48 to 82.
		formDataTitleLabel.bottom = new FormAttachment(0, 41);
		formDataTitleLabel.top = new FormAttachment(0, 7);
		formDataTitleLabel.right = new FormAttachment(0, 100);
		formDataTitleLabel.left = new FormAttachment(0, 5);
		titleLabel.setLayoutData(formDataTitleLabel);
		titleLabel.setBackground(Config.getTheme().getBgBase());
		titleLabel.setFont(Config.getTheme().getFontBold());
		titleLabel.setText(messages.getString("TextTitle"));

		authorLabel = new Label(this, SWT.NULL);
		FormData formDataAuthorLabel = new FormData();
		formDataAuthorLabel.bottom = new FormAttachment(titleLabel, 41,
				SWT.BOTTOM);
		formDataAuthorLabel.top = new FormAttachment(titleLabel, 7, SWT.BOTTOM);
		formDataAuthorLabel.right = new FormAttachment(0, 100);
		formDataAuthorLabel.left = new FormAttachment(0, 5);
		authorLabel.setBackground(Config.getTheme().getBgBase());
		authorLabel.setLayoutData(formDataAuthorLabel);
		authorLabel.setFont(Config.getTheme().getFontBold());
		authorLabel.setText(messages.getString("TextAuthor"));

		imprintLabel = new Label(this, SWT.NULL);
		imprintLabel.setBackground(Config.getTheme().getBgBase());
		FormData formDataImprintLabel = new FormData();
		formDataImprintLabel.bottom = new FormAttachment(authorLabel, 41,
				SWT.BOTTOM);
		formDataImprintLabel.top = new FormAttachment(authorLabel, 7,
				SWT.BOTTOM);
		formDataImprintLabel.right = new FormAttachment(0, 100);
		formDataImprintLabel.left = new FormAttachment(0, 5);
		imprintLabel.setLayoutData(formDataImprintLabel);
		imprintLabel.setFont(Config.getTheme().getFontBold());
		imprintLabel.setText(messages.getString("TextImprint"));

		locationLabel = new Label(this, SWT.NULL);
		locationLabel.setBackground(Config.getTheme().getBgBase());
		FormData formDataLocationLabel = new FormData();
		formDataLocationLabel.bottom = new FormAttachment(imprintLabel, 41,
				SWT.BOTTOM);
		formDataLocationLabel.top = new FormAttachment(imprintLabel, 7,
				SWT.BOTTOM);
		formDataLocationLabel.right = new FormAttachment(0, 100);
		formDataLocationLabel.left = new FormAttachment(0, 5);
		locationLabel.setLayoutData(formDataLocationLabel);
		locationLabel.setFont(Config.getTheme().getFontBold());
		locationLabel.setText(messages.getString("TextLocation"));

		// read-only value fields

		titleValueLabel = new StyledText(this, SWT.FLAT | SWT.BORDER
				| SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData formDataTitleValueLabel = new FormData();
		// Value boxes start at 5 instead of 7, so each is 36 pixels high. Their bottoms line up
		// with the captions: the title box spans 5 to 41 and the author box spans 46 to 82.
		formDataTitleValueLabel.bottom = new FormAttachment(0, 41);
		formDataTitleValueLabel.top = new FormAttachment(0, 5);
		formDataTitleValueLabel.right = new FormAttachment(100, -105);
		formDataTitleValueLabel.left = new FormAttachment(0, 100);
		titleValueLabel.setLayoutData(formDataTitleValueLabel);
		titleValueLabel.setBackground(Config.getTheme().getBgRowSelectable());
		titleValueLabel.setFont(Config.getTheme().getFontText());
		// Boxes are not editable, so their text changes only through refreshBib.
		titleValueLabel.setEditable(false);
		authorValueLabel = new StyledText(this, SWT.FLAT | SWT.BORDER
				| SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData formDataAuthorValueLabel = new FormData();
		formDataAuthorValueLabel.bottom = new FormAttachment(titleValueLabel,
				41, SWT.BOTTOM);
		formDataAuthorValueLabel.top = new FormAttachment(titleValueLabel, 5,
				SWT.BOTTOM);
		formDataAuthorValueLabel.right = new FormAttachment(100, -105);
		formDataAuthorValueLabel.left = new FormAttachment(0, 100);
		authorValueLabel.setLayoutData(formDataAuthorValueLabel);
		authorValueLabel.setBackground(Config.getTheme().getBgRowSelectable());
		authorValueLabel.setFont(Config.getTheme().getFontText());
		authorValueLabel.setEditable(false);
		imprintValueLabel = new StyledText(this, SWT.FLAT | SWT.BORDER
				| SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData formDataImprintValueLabel = new FormData();
		formDataImprintValueLabel.bottom = new FormAttachment(authorValueLabel,
				41, SWT.BOTTOM);
		formDataImprintValueLabel.top = new FormAttachment(authorValueLabel, 5,
				SWT.BOTTOM);
		formDataImprintValueLabel.right = new FormAttachment(100, -105);
		formDataImprintValueLabel.left = new FormAttachment(0, 100);
		imprintValueLabel.setLayoutData(formDataImprintValueLabel);
		imprintValueLabel
				.setBackground(Config.getTheme().getBgRowSelectable());
		imprintValueLabel.setFont(Config.getTheme().getFontText());
		imprintValueLabel.setEditable(false);
		locationValueLabel = new StyledText(this, SWT.FLAT | SWT.BORDER
				| SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData formDataLocationValueLabel = new FormData();
		formDataLocationValueLabel.bottom = new FormAttachment(
				imprintValueLabel, 41, SWT.BOTTOM);
		formDataLocationValueLabel.top = new FormAttachment(imprintValueLabel,
				5, SWT.BOTTOM);
		formDataLocationValueLabel.right = new FormAttachment(100, -105);
		formDataLocationValueLabel.left = new FormAttachment(0, 100);
		locationValueLabel.setLayoutData(formDataLocationValueLabel);
		locationValueLabel.setBackground(Config.getTheme()
				.getBgRowSelectable());
		locationValueLabel.setFont(Config.getTheme().getFontText());
		locationValueLabel.setEditable(false);

		// right side button

		copyButton = new Button(this, SWT.FLAT);
		FormData formDataBibCopyButton = new FormData();
		// Buttons are 24 pixels high. Copy spans 5 to 29. Each later button's top is 5 below the
		// previous bottom, because SWT.DEFAULT on a top edge attaches to that control's bottom.
		// Its own bottom is 29 below, so edit spans 34 to 58.
		formDataBibCopyButton.bottom = new FormAttachment(0, 29);
		formDataBibCopyButton.top = new FormAttachment(0, 5);
		formDataBibCopyButton.right = new FormAttachment(100, -5);
		formDataBibCopyButton.left = new FormAttachment(100, -100);
		copyButton.setLayoutData(formDataBibCopyButton);
		copyButton.setFont(Config.getTheme().getFontBold());
		copyButton.setText("&Copy");

		editButton = new Button(this, SWT.FLAT);
		FormData formDataBibEditButton = new FormData();
		formDataBibEditButton.bottom = new FormAttachment(copyButton, 29,
				SWT.BOTTOM);
		formDataBibEditButton.top = new FormAttachment(copyButton, 5, SWT.DEFAULT);
		formDataBibEditButton.right = new FormAttachment(100, -5);
		formDataBibEditButton.left = new FormAttachment(100, -100);
		editButton.setLayoutData(formDataBibEditButton);
		editButton.setFont(Config.getTheme().getFontBold());
		editButton.setText("&Edit");

		mergeButton = new Button(this, SWT.FLAT);
		FormData formDataBibMergeButton = new FormData();
		formDataBibMergeButton.bottom = new FormAttachment(editButton, 29,
				SWT.BOTTOM);
		formDataBibMergeButton.top = new FormAttachment(editButton, 5, SWT.DEFAULT);
		formDataBibMergeButton.right = new FormAttachment(100, -5);
		formDataBibMergeButton.left = new FormAttachment(100, -100);
		mergeButton.setLayoutData(formDataBibMergeButton);
		mergeButton.setFont(Config.getTheme().getFontBold());
		mergeButton.setText("&Merge");

		deleteButton = new Button(this, SWT.FLAT);
		FormData formDataBibDeleteButton = new FormData();
		formDataBibDeleteButton.bottom = new FormAttachment(mergeButton, 29,
				SWT.BOTTOM);
		formDataBibDeleteButton.top = new FormAttachment(mergeButton, 5,
				SWT.DEFAULT);
		formDataBibDeleteButton.right = new FormAttachment(100, -5);
		formDataBibDeleteButton.left = new FormAttachment(100, -100);
		deleteButton.setLayoutData(formDataBibDeleteButton);
		deleteButton.setFont(Config.getTheme().getFontBold());
		deleteButton.setText("&Delete");
		// Delete starts disabled; validateMainButton decides it later.
		deleteButton.setEnabled(false);

		printButton = new Button(this, SWT.FLAT);
		FormData formDataBibPrintButton = new FormData();
		formDataBibPrintButton.bottom = new FormAttachment(deleteButton, 29,
				SWT.BOTTOM);
		formDataBibPrintButton.top = new FormAttachment(deleteButton, 5,
				SWT.DEFAULT);
		formDataBibPrintButton.right = new FormAttachment(100, -5);
		formDataBibPrintButton.left = new FormAttachment(100, -100);
		printButton.setLayoutData(formDataBibPrintButton);
		printButton.setFont(Config.getTheme().getFontBold());
		printButton.setText("&Print");
		// Print stays hidden. validateMainButton may enable it but never makes it visible.
		printButton.setVisible(false);
	}

	private void addListener() {

	}

	/**
	 * Handlers are added, not replaced, so registering twice makes the button fire both.
	 */
	public void addBibEditButtonListener(SelectionAdapter s) {
		editButton.addSelectionListener(s);
	}

	public void addBibCopyButtonListener(SelectionAdapter s) {
		copyButton.addSelectionListener(s);
	}

	public void addBibMergeButtonListener(SelectionAdapter s) {
		mergeButton.addSelectionListener(s);
	}

	public void addBibPrintButtonListener(SelectionAdapter s) {
		printButton.addSelectionListener(s);
	}

	public void addBibDeleteButtonListener(SelectionAdapter s) {
		deleteButton.addSelectionListener(s);
	}

	/**
	 * Enables the buttons the session is permitted to use for the current
	 * record.
	 */
	private void validateMainButton() {

		
		// Every button is switched off first, so a button stays off unless a check below turns it
		// on. That includes null data and any status other than 1.
		copyButton.setEnabled(false);
		mergeButton.setEnabled(false);
		printButton.setEnabled(false);
		deleteButton.setEnabled(false);
		editButton.setEnabled(false);
		if (summaryData != null && summaryData.getStatus() == 1) {
		// Delete also needs an empty item list. For example, with permission 103 and two items
		// attached, it stays disabled. The item refresh listener reruns this check as the list
		// changes.
		if ((LmSession.hasPermission(103))
				&& summaryData.getItemList().size() == 0) {
			deleteButton.setEnabled(true);
		} 

		// Print, merge, copy and edit each depend only on their own permission code once the
		// status check passes.
		if ((LmSession.hasPermission(205))) {
			printButton.setEnabled(true);
		}
		if (LmSession.hasPermission(200)) {
			mergeButton.setEnabled(true);
		} 
		if (LmSession.hasPermission(100)) {

			copyButton.setEnabled(true);
		}
		if (LmSession.hasPermission(102)) {

			editButton.setEnabled(true);
		}
		}

	}

	public void setSummaryData(SummaryData data) {

		// The comparison is by reference. Passing the same object again skips listener
		// registration but still refreshes the fields.
		final boolean isNewData = this.summaryData != data;
		final SummaryData registeredData = data;
		this.summaryData = data;
		// Button state is recomputed after each item refresh, because the delete rule depends on
		// the item count. A listener is registered once per distinct data object and ignores
		// refreshes once this composite is disposed or shows other data. Data must not be null.
		if (isNewData) {
		summaryData.addRefreshItemListener(new RefreshEvent() {

			@Override
			public void refreshDone() {
				if (BibSummaryComposite.this.isDisposed()
						|| BibSummaryComposite.this.summaryData != registeredData)
					return;
			
				validateMainButton();
			}

		});
		}

		refreshBib();
	}

	public void refreshBib() {

		// Short-circuit order matters: the current record is read only after the null and status
		// checks pass. Any record type other than 'b' blanks all four fields.
		if (summaryData == null || summaryData.getStatus() != 1 ||  summaryData.getReContext().getCurrentRecord().getRecordType() != 'b') {
			titleValueLabel.setText("");
			authorValueLabel.setText("");
			imprintValueLabel.setText("");
			locationValueLabel.setText("");
		} else {

			// Every subfield of each matching field is joined, not only selected subfield codes. A
			// tag the record lacks yields an empty string, which clears that box.
			String[] titleTag = { "245" };
			String titleText = getSubfieldData(summaryData
					.getReContext().getCurrentRecord(), titleTag);

			// Author tags are not fixed. Every tag defined for the context's record type whose
			// first character is '1' is collected in definition order. For example, definitions
			// 100, 110 and 245 give 100 and 110, and all of their matches are joined into one
			// string.
			RecMarcTagRecord[] marc = SearchRecMarcTag.getInstance()
					.getRecMarcTagRecords(
							summaryData.getReContext().getRecType());

			ArrayList authorTags = new ArrayList();
			// collect the 1XX author tags
			for (int i = 0; i < marc.length; i++) {

				if (marc[i].getTag().charAt(0) == '1') {

					authorTags.add(marc[i].getTag());

				}

			}
			String[] authorTag = (String[]) authorTags
					.toArray(new String[authorTags.size()]);

			String authorText = getSubfieldData(summaryData
					.getReContext().getCurrentRecord(), authorTag);

			String[] imprintTag = { "260" };
			String imprintText = getSubfieldData(summaryData
					.getReContext().getCurrentRecord(), imprintTag);

			String[] locationTTag = { "852" };
			String locationText = getSubfieldData(summaryData
					.getReContext().getCurrentRecord(), locationTTag);

			titleValueLabel.setText(titleText.toString());

			authorValueLabel.setText(authorText.toString());

			imprintValueLabel.setText(imprintText.toString());

			locationValueLabel.setText(locationText.toString());

		}

		// Runs on both branches. It looks only at the data and its status, so with status 1 and a
		// non-bib record the fields are blank while permitted buttons are enabled.
		validateMainButton();
	}

	/**
	 * Joins the data of all subfields of the given data field tags with
	 * spaces.
	 */
	private String getSubfieldData(LMRecord lmRecord, String[] tag) {

		// One buffer is shared across all tags and fields, so the single-space separator also
		// falls between fields and between tags.
		StringBuffer data = new StringBuffer();

		// A record without a MARC field yields an empty string.
		if (lmRecord.getMarcField() == null){
			return data.toString();}

		// The array is walked once per requested tag, so the output follows tag order first and
		// record order within a tag.
		List variableFields = lmRecord.getMarcField().getRecord()
				.getVariableFields();
		VariableField[] variableField = (VariableField[]) variableFields
				.toArray(new VariableField[variableFields.size()]);

		for (int k = 0; k < tag.length; k++) {

			// Tags must be numeric text, since parseInt throws NumberFormatException otherwise.
			// Tags 000 to 009 are skipped; they parse to at most 9 and would not be DataFields for
			// the cast below.
			if (Integer.parseInt(tag[k]) <= 9)
				continue;

			for (int i = 0; i < variableField.length; i++) {

				if (!variableField[i].getTag().equals(tag[k]))
					continue;

				// Any matching field with a tag above 9 is treated as a DataField.
				List subfieldList = ((DataField) variableField[i])
						.getSubfields();
				Subfield[] subfields = (Subfield[]) subfieldList
						.toArray(new Subfield[subfieldList
								.size()]);

				for (int j = 0; j < subfields.length; j++) {

					// The first piece is added bare and later ones with a leading space. For
					// example, subfields a="Main title /" and c="by A. Writer" give "Main title /
					// by A. Writer".
					if (data.length() == 0)
						data.append(subfields[j].getData());
					else
						data.append(" " + subfields[j].getData());
				}

			}
		}

		return data.toString();

	}

}
