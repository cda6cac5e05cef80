/*
 * Builds the control strip for the global update screen: a record-type combo, all/some input-range
 * radio buttons, a Prepare button, and previous/next arrows that step through four views (0 input,
 * 1 command, 2 preview, 3 statistic). Each arrow changes currentView and calls doAction, which
 * runs the matching GlobalUpdatePanelAction method and then enables or disables controls for that
 * view. Stepping forward from view 2 happens only when action.isNotSaved() is true and the user
 * answers YES; otherwise an info message appears and the view stays. The combo reports a record
 * type to the action only when the chosen code differs from the last one reported.
 */
package com.lm.catalogue.globalupdate.ui;

import com.lm.catalogue.globalupdate.GlobalUpdatePanelAction;
import com.lm.catalogue.globalupdate.GlobalupdateMessages;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.RecordType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class GlobalUpdatePanel extends Composite {

	private Label viewLabel;
	private Label typeLabel;
	private Combo typeCombo;
	private Button buttonNext;
	private Button buttonPrev;
	/**
	 * Step index from 0 to 3; it stays in range because Prev is disabled at 0 and Next is disabled
	 * at 3.
	 */
	private int currentView = 0;
	/**
	 * Starts as a blank so that the first user pick of any record type counts as a change and
	 * reaches changeRecordType.
	 */
	private char currentRecordType = ' ';
	private Button radioAllInput;
	private Button radioSomeInput;
	private Button buttonPreview;

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @param action
	 */
	public GlobalUpdatePanel(final Composite parent,
	        final GlobalUpdatePanelAction action) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());

		final Color background = Config.getTheme().getBgBase();
		final Color normFontColor = Config.getTheme().getColorTextNorm();
		final Color normFontBackground = Config.getTheme().getBgText();
		final Font fontNorm = Config.getTheme().getFontText();
		this.setBackground(background);

		final FormAttachment attachTop = new FormAttachment(0, 5);
		// Labels are attached 2 pixels lower than the combo and buttons (7 against 5).
		final FormAttachment attachLabelTop = new FormAttachment(0, 7);
		final FormAttachment attachBottom = new FormAttachment(100, -5);

		// Record type label
		typeLabel = new Label(this, SWT.NONE);
		final FormData formTypeLabel = new FormData();
		formTypeLabel.top = attachLabelTop;
		formTypeLabel.bottom = attachBottom;
		formTypeLabel.left = new FormAttachment(0, 5);
		formTypeLabel.right = new FormAttachment(0, 90);
		typeLabel.setLayoutData(formTypeLabel);

		// Type combo
		typeCombo = new Combo(this, SWT.NONE);
		typeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// The item's display text is the key under which addRecordType stored the
				// one-character code, so charAt(0) gives the record type letter.
				final char selected = typeCombo.getData(
				        typeCombo.getItem(typeCombo.getSelectionIndex()))
				        .toString().charAt(0);
				// Re-selecting the same type does nothing, so changeRecordType runs only on a real
				// change.
				if (selected != currentRecordType) {
					currentRecordType = selected;
					action.changeRecordType(currentRecordType);
				}
			}
		});

		typeCombo.setBackground(normFontBackground);
		typeCombo.setForeground(normFontColor);
		typeCombo.setFont(fontNorm);

		final FormData formTypeCombo = new FormData();
		formTypeCombo.top = attachTop;
		formTypeCombo.bottom = attachBottom;
		formTypeCombo.left = new FormAttachment(typeLabel, 5, SWT.RIGHT);
		formTypeCombo.right = new FormAttachment(typeLabel, 155, SWT.RIGHT);
		typeCombo.setLayoutData(formTypeCombo);

		// Next button
		buttonNext = new Button(this, SWT.FLAT | SWT.ARROW | SWT.RIGHT);
		buttonNext.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {

				// At view 2 (preview), moving on is guarded by the save question below.
				if (currentView == 2) {
					if (action.isNotSaved()) {
						int answer = Messenger.ask(parent.getShell(),
						        GlobalupdateMessages.getString("GLOBALUPDATE"),
						        GlobalupdateMessages.getString("MESSAGE_ASKSAVE"));
						// Any answer other than YES leaves currentView at 2 and calls nothing.
						switch (answer) {
						case SWT.YES:
							currentView++;
							doAction(currentView, action);
							break;
						}

					} else {
						Messenger.info(parent.getShell(),
						        GlobalupdateMessages.getString("GLOBALUPDATE"),
						        GlobalupdateMessages
						                .getString("MESSAGE_PREPAREREQUIRED"));
					}
				} else {
					// Views 0 and 1 advance directly; view 3 never gets here because Next is
					// disabled there.
					currentView++;
					doAction(currentView, action);
				}
			}
		});

		final FormData formNext = new FormData();
		formNext.top = attachTop;
		formNext.bottom = attachBottom;
		formNext.left = new FormAttachment(100, -29);
		formNext.right = new FormAttachment(100, -5);
		buttonNext.setLayoutData(formNext);

		// View label
		viewLabel = new Label(this, SWT.CENTER);
		final FormData formViewLabel = new FormData();
		formViewLabel.top = attachLabelTop;
		formViewLabel.bottom = attachBottom;
		// The view label is 135 pixels wide and sits left of Next; Prev and Prepare chain further
		// left, so the whole group stays pinned to the right edge.
		formViewLabel.left = new FormAttachment(buttonNext, -140, SWT.LEFT);
		formViewLabel.right = new FormAttachment(buttonNext, -5, SWT.LEFT);
		viewLabel.setLayoutData(formViewLabel);
		viewLabel.setText(getViewTitle(0));

		// prev button
		buttonPrev = new Button(this, SWT.FLAT | SWT.ARROW | SWT.LEFT);
		buttonPrev.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Prev is disabled at view 0, so currentView cannot go below 0.
				currentView--;
				doAction(currentView, action);
			}
		});
		final FormData formPrev = new FormData();
		formPrev.top = attachTop;
		formPrev.bottom = attachBottom;
		formPrev.left = new FormAttachment(viewLabel, -29, SWT.LEFT);
		formPrev.right = new FormAttachment(viewLabel, -5, SWT.LEFT);
		buttonPrev.setLayoutData(formPrev);

		this.setBackground(Config.getTheme().getBgBase());

		typeLabel.setBackground(Config.getTheme().getBgBase());
		viewLabel.setBackground(Config.getTheme().getBgBase());
		typeLabel.setForeground(Config.getTheme().getColorTextNorm());
		viewLabel.setForeground(Config.getTheme().getColorTextNorm());

		typeLabel.setFont(fontNorm);
		viewLabel.setFont(fontNorm);
		typeLabel.setText(CommonMessage.getString("Text.recordtype"));
		// Only codes with a non-null description are added, so the combo can hold fewer than four
		// items.
		addRecordType('a');
		addRecordType('b');
		addRecordType('i');
		addRecordType('p');
		// SWT does not send a selection event for a programmatic select, so currentRecordType
		// stays blank and changeRecordType is not called here.
		typeCombo.select(1);

		buttonPreview = new Button(this, SWT.FLAT);
		buttonPreview.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				action.showPreview();
			}
		});
		FormData fd_buttonPreview = new FormData();
		fd_buttonPreview.top = attachTop;
		fd_buttonPreview.bottom = attachBottom;
		fd_buttonPreview.left = new FormAttachment(buttonPrev, -90, SWT.LEFT);
		fd_buttonPreview.right = new FormAttachment(buttonPrev, -5, SWT.LEFT);
		buttonPreview.setLayoutData(fd_buttonPreview);
		// The ampersand marks P as the keyboard mnemonic.
		buttonPreview.setText("&Prepare");
		currentView = 0;
		// These settings match what doAction gives for view 0: Prev and Prepare are off and Next
		// is on.
		buttonPrev.setEnabled(false);
		buttonPreview.setEnabled(false);

		Label labeInput = new Label(this, SWT.NONE);
		FormData form_labeInput = new FormData();
		form_labeInput.bottom = attachBottom;
		form_labeInput.top = new FormAttachment(typeCombo, 2, SWT.TOP);
		form_labeInput.right = new FormAttachment(typeCombo, 105, SWT.RIGHT);
		form_labeInput.left = new FormAttachment(typeCombo, 5, SWT.RIGHT);
		labeInput.setLayoutData(form_labeInput);
		labeInput.setText(GlobalupdateMessages.getString("COMMAND_INPUTRANGE"));

		radioAllInput = new Button(this, SWT.RADIO);
		radioAllInput.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Range type 1 means all input and 2 means a selected subset; the value goes to
				// the action unchanged.
				selectInputRange(1, action);
			}
		});
		FormData form_radioAllInput = new FormData();
		form_radioAllInput.bottom = attachBottom;
		form_radioAllInput.top = new FormAttachment(labeInput, 2, SWT.TOP);
		form_radioAllInput.right = new FormAttachment(labeInput, 125, SWT.RIGHT);
		form_radioAllInput.left = new FormAttachment(labeInput, 5, SWT.RIGHT);
		radioAllInput.setLayoutData(form_radioAllInput);
		radioAllInput.setText(GlobalupdateMessages.getString("COMMAND_INPUTALL"));

		radioSomeInput = new Button(this, SWT.RADIO);
		radioSomeInput.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				selectInputRange(2, action);
			}
		});
		FormData form_radioSomeInput = new FormData();
		form_radioSomeInput.bottom = attachBottom;
		form_radioSomeInput.top =
		        new FormAttachment(radioAllInput, 2, SWT.TOP);
		form_radioSomeInput.right =
		        new FormAttachment(radioAllInput, 125, SWT.RIGHT);
		form_radioSomeInput.left =
		        new FormAttachment(radioAllInput, 5, SWT.RIGHT);
		radioSomeInput.setLayoutData(form_radioSomeInput);
		radioSomeInput
		        .setText(GlobalupdateMessages.getString("COMMAND_INPUTSOME"));

		ConfigGui.setControlProperties(this.getChildren());
		// Set after the shared properties are applied; as a programmatic change it does not fire
		// the listener, so setInputRange is not called at construction.
		radioAllInput.setSelection(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Maps a view index to its title; any index outside 0 to 3 gives an empty string.
	 */
	private String getViewTitle(final int view) {
		switch (view) {
		case 0:
			return GlobalupdateMessages.getString("VIEW_INPUT");
		case 1:
			return GlobalupdateMessages.getString("VIEW_COMMAND");
		case 2:
			return GlobalupdateMessages.getString("VIEW_PREVIEW");
		case 3:
			return GlobalupdateMessages.getString("VIEW_STATISTIC");
		default:
			return "";
		}
	}

	/**
	 * Adds the description as the visible item and stores the code as a string under that same
	 * text, which the combo listener reads back. Two codes with the same description would share
	 * one data key.
	 */
	private void addRecordType(final char recordtype) {
		final String item = RecordType.getDescription(recordtype);
		if (item != null) {
			typeCombo.add(item);
			typeCombo.setData(item, String.valueOf(recordtype));
		}
	}

	/**
	 * The switch reads the field currentView while the label and enabling use the view argument;
	 * every caller passes currentView, so the two agree.
	 */
	private void doAction(final int view, final GlobalUpdatePanelAction action) {
		switch (currentView) {
		case 0:
			action.showSelectInput();
			break;
		case 1:
			action.showSelectCommand();
			break;
		case 2:
			action.showPreview();
			break;
		case 3:
			action.showStatistic();
			break;
		default:
			break;
		}

		viewLabel.setText(getViewTitle(view));
		// Example: for view 2, the combo and radios are disabled, Next and Prev are enabled, and
		// Prepare is enabled; for view 3, Next and Prepare turn off.
		typeCombo.setEnabled(view == 0);
		radioAllInput.setEnabled(view == 0);
		radioSomeInput.setEnabled(view == 0);
		buttonNext.setEnabled(view != 3);
		buttonPrev.setEnabled(view != 0);
		buttonPreview.setEnabled(view == 2);
	}

	/**
	 * Passes 1 or 2 straight through to the action and keeps no range state in the panel.
	 */
	private void selectInputRange(int rangeType,
	        GlobalUpdatePanelAction action) {
		action.setInputRange(rangeType);
	}

}
