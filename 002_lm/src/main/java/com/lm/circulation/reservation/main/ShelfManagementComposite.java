/*
 * Builds an SWT panel for reservation shelf tasks as four groups stacked top to bottom with
 * FormLayout, below a single search row: outstanding-reservation filters, clearing the reserve
 * shelf, viewing the reservation queue, and viewing reservations on available items. The
 * constructor creates every widget, fills both branch combos through prepareBranchCombo, then
 * wires the internal enable rules in registerDefaultEvent. The outstanding View, Clear and queue
 * View buttons start disabled, and each is enabled only while its combo is on an entry other than
 * index 0. Callers attach their own handlers to the five action buttons through the
 * add...SelectionListener methods. When those handlers fire, the getters read the choices: combo
 * ids come from data stored with setData under each entry's display text, and radio choices are
 * returned as numeric flags or codes.
 */
package com.lm.circulation.reservation.main;

import com.lm.circulation.reservation.common.ReservationMessages;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Panel widget that owns all the controls for the shelf screen. Callers read its state only
 * through the public getters and react to its buttons only through the listener hooks.
 */
public class ShelfManagementComposite extends Composite {
	/**
	 * The shell that contains the parent, taken once in the constructor.
	 */
	protected Shell shell;
	private Text queueNumFilterText;
	private Combo clearshelfBranchCombo;
	private Combo ost_BranchCombo;
	private Combo queueFilterCombo;
	private Button ost_viewButton;
	protected Button searchReservationButton;
	private Button queueAtLeastButton;
	private Button viewAvailableButton;
	protected Object result;
	private Button allInvalidRadio;
	private Button invalidRadio;
	private Button clearButton;

	private Button onShelfAnyRadio;
	private Button onShelfNoRadio;
	private Button onShelfYesRadio;
	private Button notWantedAnyRadio;
	private Button notWantedPassedRadio;
	private Button notWantedNotPassedRadio;
	private Button lastPickupAnyRadio;
	private Button lastPickupPassedRadio;
	private Button lastPickupNotPassedRadio;

	/**
	 * Pixel sizes shared by every group so that the columns line up. Labels run from x=5 to x=145,
	 * combos and the queue text field from x=150 to x=250, and right-hand buttons from 70 to 5
	 * pixels in from the group's right edge, which makes them 65 wide.
	 */
	private final int LEFT_LABEL_WIDTH = 140;
	private final int RIGHT_BUTTON_WIDTH = 65;
	private final int LOCATIONCOMBO_WIDTH = 100;

	/**
	 * These two lists are parallel: index i in both describes the same combo entry. Entry 0 is a
	 * placeholder with an empty id, and entry 1 is the all-branches entry with id "%".
	 */
	private ArrayList<String> branchid;
	private ArrayList<String> branchdesc;

	public ShelfManagementComposite(Composite parent, int style) {
		super(parent, style);
		shell = parent.getShell();
		this.setLayout(new FormLayout());

		// The label fills the top row from 5 pixels in up to 77 pixels from the right edge, which
		// is where the Search button begins.
		Label searchReservationLabel = new Label(this, SWT.NONE);
		FormData fd_searchReservationLabel = new FormData();
		fd_searchReservationLabel.top = new FormAttachment(0, 7);
		fd_searchReservationLabel.bottom = new FormAttachment(0, 29);
		fd_searchReservationLabel.left = new FormAttachment(0, 5);
		fd_searchReservationLabel.right = new FormAttachment(100, -77);
		searchReservationLabel.setLayoutData(fd_searchReservationLabel);
		searchReservationLabel.setText(ReservationMessages.getString("Retrieve record for reservation"));

		searchReservationButton = new Button(this, SWT.FLAT);
		FormData fd_searchReservationButton = new FormData();
		fd_searchReservationButton.top = new FormAttachment(0, 5);
		fd_searchReservationButton.bottom = new FormAttachment(0, 29);
		fd_searchReservationButton.left = new FormAttachment(100, -77);
		fd_searchReservationButton.right = new FormAttachment(100, -12);
		searchReservationButton.setLayoutData(fd_searchReservationButton);
		searchReservationButton.setText("&Search");

		// Each group attaches its top 5 pixels below the control above it and sets no bottom
		// attachment, so its height comes from its contents.
		Group outstandingGroup = new Group(this, SWT.NONE);
		FormData fd_outstandingGroup = new FormData();
		fd_outstandingGroup.top = new FormAttachment(searchReservationButton, 5, SWT.BOTTOM);
		fd_outstandingGroup.left = new FormAttachment(0, 5);
		fd_outstandingGroup.right = new FormAttachment(100, -5);
		outstandingGroup.setLayoutData(fd_outstandingGroup);
		outstandingGroup.setLayout(new FormLayout());

		Label ost_BranchLabel = new Label(outstandingGroup, SWT.NONE);
		FormData fd_ost_BranchLabel = new FormData();
		fd_ost_BranchLabel.top = new FormAttachment(0, 7);
		fd_ost_BranchLabel.bottom = new FormAttachment(0, 29);
		fd_ost_BranchLabel.left = new FormAttachment(0, 5);
		fd_ost_BranchLabel.right = new FormAttachment(0, LEFT_LABEL_WIDTH + 5);
		ost_BranchLabel.setLayoutData(fd_ost_BranchLabel);

		// A read-only combo lets the user pick only from the branch list, so getText always
		// matches a key stored by setData in prepareBranchCombo.
		ost_BranchCombo = new Combo(outstandingGroup, SWT.READ_ONLY);
		FormData fd_ost_BranchCombo = new FormData();
		// The combo takes the label's top and bottom so the two stay on one row. It starts 5
		// pixels right of the label and is LOCATIONCOMBO_WIDTH (100) pixels wide.
		fd_ost_BranchCombo.top = new FormAttachment(ost_BranchLabel, 0, SWT.TOP);
		fd_ost_BranchCombo.bottom = new FormAttachment(ost_BranchLabel, 0, SWT.BOTTOM);
		fd_ost_BranchCombo.left = new FormAttachment(ost_BranchLabel, 5, SWT.RIGHT);
		fd_ost_BranchCombo.right = new FormAttachment(ost_BranchLabel, 5 + LOCATIONCOMBO_WIDTH, SWT.RIGHT);
		ost_BranchCombo.setLayoutData(fd_ost_BranchCombo);

		ost_viewButton = new Button(outstandingGroup, SWT.FLAT);
		FormData fd_ost_viewButton = new FormData();
		fd_ost_viewButton.top = new FormAttachment(ost_BranchCombo, 0, SWT.TOP);
		fd_ost_viewButton.bottom = new FormAttachment(ost_BranchCombo, 0, SWT.BOTTOM);
		fd_ost_viewButton.left = new FormAttachment(100, -RIGHT_BUTTON_WIDTH - 5);
		fd_ost_viewButton.right = new FormAttachment(100, -5);
		ost_viewButton.setLayoutData(fd_ost_viewButton);

		Label ost_notWantedLabel = new Label(outstandingGroup, SWT.NONE);
		FormData fd_ost_notWantedLabel = new FormData();
		// Each following row starts 7 pixels below the previous one and is 22 pixels tall (offsets
		// 7 to 29), matching the first row's label.
		fd_ost_notWantedLabel.top = new FormAttachment(ost_viewButton, 7, SWT.BOTTOM);
		fd_ost_notWantedLabel.bottom = new FormAttachment(ost_viewButton, 29, SWT.BOTTOM);
		fd_ost_notWantedLabel.left = new FormAttachment(ost_BranchLabel, 0, SWT.LEFT);
		fd_ost_notWantedLabel.right = new FormAttachment(0, LEFT_LABEL_WIDTH + 5);
		ost_notWantedLabel.setLayoutData(fd_ost_notWantedLabel);

		// Radio widths used by all three filter rows: 60, 80 and 100 pixels with 5-pixel gaps.
		// Within a row they span 0–60, 65–145 and 150–250, so the three rows line up as columns.
		int firstRadio = 60;
		int secondRadio = 80;
		int thirdRadio = 100;
		// Each row of radios gets its own Composite parent because SWT makes radio buttons with
		// the same parent mutually exclusive. Putting all nine radios in outstandingGroup would
		// let only one of them be selected.
		Composite notWantedSubGroup = new Composite(outstandingGroup, SWT.NONE);
		FormData fd_notWantedSubGroup = new FormData();
		fd_notWantedSubGroup.top = new FormAttachment(ost_notWantedLabel, 0, SWT.TOP);
		fd_notWantedSubGroup.bottom = new FormAttachment(ost_notWantedLabel, 0, SWT.BOTTOM);
		fd_notWantedSubGroup.left = new FormAttachment(ost_notWantedLabel, 5, SWT.RIGHT);
		// The right edge stops 70 pixels short of the group edge, which keeps the row clear of the
		// right-hand button column.
		fd_notWantedSubGroup.right = new FormAttachment(100, -70);
		notWantedSubGroup.setLayoutData(fd_notWantedSubGroup);
		notWantedSubGroup.setLayout(new FormLayout());

		// The three radios fill the sub-composite's full height and are chained left to right,
		// each attached to the right side of the one before it.
		notWantedAnyRadio = new Button(notWantedSubGroup, SWT.RADIO);
		FormData fd_notWantedAnyRadio = new FormData();
		fd_notWantedAnyRadio.top = new FormAttachment(0, 0);
		fd_notWantedAnyRadio.bottom = new FormAttachment(100, 0);
		fd_notWantedAnyRadio.left = new FormAttachment(0, 0);
		fd_notWantedAnyRadio.right = new FormAttachment(0, firstRadio);
		notWantedAnyRadio.setLayoutData(fd_notWantedAnyRadio);

		notWantedPassedRadio = new Button(notWantedSubGroup, SWT.RADIO);
		FormData fd_notWantedPassedRadio = new FormData();
		fd_notWantedPassedRadio.top = new FormAttachment(0, 0);
		fd_notWantedPassedRadio.bottom = new FormAttachment(100, 0);
		fd_notWantedPassedRadio.left = new FormAttachment(notWantedAnyRadio, 5, SWT.RIGHT);
		fd_notWantedPassedRadio.right = new FormAttachment(notWantedAnyRadio, 5 + secondRadio, SWT.RIGHT);
		notWantedPassedRadio.setLayoutData(fd_notWantedPassedRadio);

		notWantedNotPassedRadio = new Button(notWantedSubGroup, SWT.RADIO);
		FormData fd_notWantedNotPassedRadio = new FormData();
		fd_notWantedNotPassedRadio.top = new FormAttachment(0, 0);
		fd_notWantedNotPassedRadio.bottom = new FormAttachment(100, 0);
		fd_notWantedNotPassedRadio.left = new FormAttachment(notWantedPassedRadio, 5, SWT.RIGHT);
		fd_notWantedNotPassedRadio.right = new FormAttachment(notWantedPassedRadio, 5 + thirdRadio, SWT.RIGHT);
		notWantedNotPassedRadio.setLayoutData(fd_notWantedNotPassedRadio);

		Label ost_lastPickupLabel = new Label(outstandingGroup, SWT.NONE);
		FormData fd_lastPickupLabel = new FormData();
		fd_lastPickupLabel.top = new FormAttachment(ost_notWantedLabel, 7, SWT.BOTTOM);
		fd_lastPickupLabel.bottom = new FormAttachment(ost_notWantedLabel, 29, SWT.BOTTOM);
		fd_lastPickupLabel.left = new FormAttachment(ost_notWantedLabel, 0, SWT.LEFT);
		fd_lastPickupLabel.right = new FormAttachment(ost_notWantedLabel, 0, SWT.RIGHT);
		ost_lastPickupLabel.setLayoutData(fd_lastPickupLabel);

		Composite lastPickupSubGroup = new Composite(outstandingGroup, SWT.NONE);
		FormData fd_lastPickupSubGroup = new FormData();
		fd_lastPickupSubGroup.top = new FormAttachment(ost_lastPickupLabel, 0, SWT.TOP);
		fd_lastPickupSubGroup.bottom = new FormAttachment(ost_lastPickupLabel, 0, SWT.BOTTOM);
		fd_lastPickupSubGroup.left = new FormAttachment(ost_lastPickupLabel, 5, SWT.RIGHT);
		fd_lastPickupSubGroup.right = new FormAttachment(100, -70);
		lastPickupSubGroup.setLayoutData(fd_lastPickupSubGroup);
		lastPickupSubGroup.setLayout(new FormLayout());

		lastPickupAnyRadio = new Button(lastPickupSubGroup, SWT.RADIO);
		FormData fd_lastPickupAnyRadio = new FormData();
		fd_lastPickupAnyRadio.top = new FormAttachment(0, 0);
		fd_lastPickupAnyRadio.bottom = new FormAttachment(100, 0);
		fd_lastPickupAnyRadio.left = new FormAttachment(0, 0);
		fd_lastPickupAnyRadio.right = new FormAttachment(0, firstRadio);
		lastPickupAnyRadio.setLayoutData(fd_lastPickupAnyRadio);

		lastPickupPassedRadio = new Button(lastPickupSubGroup, SWT.RADIO);
		FormData fd_lastPickupPassedRadio = new FormData();
		fd_lastPickupPassedRadio.top = new FormAttachment(0, 0);
		fd_lastPickupPassedRadio.bottom = new FormAttachment(100, 0);
		fd_lastPickupPassedRadio.left = new FormAttachment(lastPickupAnyRadio, 5, SWT.RIGHT);
		fd_lastPickupPassedRadio.right = new FormAttachment(lastPickupAnyRadio, 5 + secondRadio, SWT.RIGHT);
		lastPickupPassedRadio.setLayoutData(fd_lastPickupPassedRadio);

		lastPickupNotPassedRadio = new Button(lastPickupSubGroup, SWT.RADIO);
		FormData fd_lastPickupNotPassedRadio = new FormData();
		fd_lastPickupNotPassedRadio.top = new FormAttachment(0, 0);
		fd_lastPickupNotPassedRadio.bottom = new FormAttachment(100, 0);
		fd_lastPickupNotPassedRadio.left = new FormAttachment(lastPickupPassedRadio, 5, SWT.RIGHT);
		fd_lastPickupNotPassedRadio.right = new FormAttachment(lastPickupPassedRadio, 5 + thirdRadio, SWT.RIGHT);
		lastPickupNotPassedRadio.setLayoutData(fd_lastPickupNotPassedRadio);

		Label ost_onShelfLabel = new Label(outstandingGroup, SWT.NONE);
		FormData fd_onShelfLabel = new FormData();
		fd_onShelfLabel.top = new FormAttachment(ost_lastPickupLabel, 7, SWT.BOTTOM);
		fd_onShelfLabel.bottom = new FormAttachment(ost_lastPickupLabel, 29, SWT.BOTTOM);
		fd_onShelfLabel.left = new FormAttachment(ost_lastPickupLabel, 0, SWT.LEFT);
		fd_onShelfLabel.right = new FormAttachment(ost_lastPickupLabel, 0, SWT.RIGHT);
		ost_onShelfLabel.setLayoutData(fd_onShelfLabel);

		Composite onShelfSubGroup = new Composite(outstandingGroup, SWT.NONE);
		FormData fd_onShelfSubGroup = new FormData();
		fd_onShelfSubGroup.top = new FormAttachment(ost_onShelfLabel, 0, SWT.TOP);
		fd_onShelfSubGroup.bottom = new FormAttachment(ost_onShelfLabel, 0, SWT.BOTTOM);
		fd_onShelfSubGroup.left = new FormAttachment(ost_onShelfLabel, 5, SWT.RIGHT);
		fd_onShelfSubGroup.right = new FormAttachment(100, -70);
		onShelfSubGroup.setLayoutData(fd_onShelfSubGroup);
		onShelfSubGroup.setLayout(new FormLayout());

		onShelfAnyRadio = new Button(onShelfSubGroup, SWT.RADIO);
		FormData fd_onShelfAnyRadio = new FormData();
		fd_onShelfAnyRadio.top = new FormAttachment(0, 0);
		fd_onShelfAnyRadio.bottom = new FormAttachment(100, 0);
		fd_onShelfAnyRadio.left = new FormAttachment(0, 0);
		fd_onShelfAnyRadio.right = new FormAttachment(0, firstRadio);
		onShelfAnyRadio.setLayoutData(fd_onShelfAnyRadio);

		onShelfNoRadio = new Button(onShelfSubGroup, SWT.RADIO);
		FormData fd_onShelfNoRadio = new FormData();
		fd_onShelfNoRadio.top = new FormAttachment(0, 0);
		fd_onShelfNoRadio.bottom = new FormAttachment(100, 0);
		fd_onShelfNoRadio.left = new FormAttachment(onShelfAnyRadio, 5, SWT.RIGHT);
		fd_onShelfNoRadio.right = new FormAttachment(onShelfAnyRadio, 5 + secondRadio, SWT.RIGHT);
		onShelfNoRadio.setLayoutData(fd_onShelfNoRadio);

		onShelfYesRadio = new Button(onShelfSubGroup, SWT.RADIO);
		FormData fd_onShelfYesRadio = new FormData();
		fd_onShelfYesRadio.top = new FormAttachment(0, 0);
		fd_onShelfYesRadio.bottom = new FormAttachment(100, 0);
		fd_onShelfYesRadio.left = new FormAttachment(onShelfNoRadio, 5, SWT.RIGHT);
		fd_onShelfYesRadio.right = new FormAttachment(onShelfNoRadio, 5 + thirdRadio, SWT.RIGHT);
		onShelfYesRadio.setLayoutData(fd_onShelfYesRadio);

		// Texts are set after layout. Labels come from the message bundles, while button captions
		// use '&' to mark the mnemonic letter.
		outstandingGroup.setText(ReservationMessages.getString("View outstanding reservations"));
		ost_BranchLabel.setText(CommonMessage.getString("Text.branch") + " :");
		ost_notWantedLabel.setText(ReservationMessages.getString("Not wanted after date :"));

		ost_viewButton.setText("&View");
		notWantedAnyRadio.setText(ReservationMessages.getString("Date any"));
		notWantedPassedRadio.setText(ReservationMessages.getString("Date passed"));
		notWantedNotPassedRadio.setText(ReservationMessages.getString("Date not yet passed"));

		ost_lastPickupLabel.setText(ReservationMessages.getString("Last pickup date :"));
		lastPickupAnyRadio.setText(ReservationMessages.getString("Date any"));
		lastPickupPassedRadio.setText(ReservationMessages.getString("Date passed"));
		lastPickupNotPassedRadio.setText(ReservationMessages.getString("Date not yet passed"));

		ost_onShelfLabel.setText(ReservationMessages.getString("On shelf :"));
		onShelfAnyRadio.setText(ReservationMessages.getString("On shelf any"));
		onShelfNoRadio.setText(ReservationMessages.getString("On shelf no"));
		onShelfYesRadio.setText(ReservationMessages.getString("On shelf yes"));

		// View stays disabled until a real branch is chosen (see registerDefaultEvent). Each
		// filter row defaults to its "any" choice, which makes getOutstandingFlag return 4 + 32 +
		// 64 = 100 until the user changes something.
		ost_viewButton.setEnabled(false);
		notWantedAnyRadio.setSelection(true);
		lastPickupAnyRadio.setSelection(true);
		onShelfAnyRadio.setSelection(true);

		Group clearshelfGroup = new Group(this, SWT.NONE);
		clearshelfGroup.setLayout(new FormLayout());
		FormData fd_clearshelfGroup = new FormData();
		fd_clearshelfGroup.left = new FormAttachment(0, 5);
		fd_clearshelfGroup.right = new FormAttachment(100, -5);
		fd_clearshelfGroup.top = new FormAttachment(outstandingGroup, 5, SWT.BOTTOM);
		clearshelfGroup.setLayoutData(fd_clearshelfGroup);

		Label clearshelfBranchLabel = new Label(clearshelfGroup, SWT.NONE);
		FormData fd_clearshelfBranchLabel = new FormData();
		fd_clearshelfBranchLabel.top = new FormAttachment(0, 7);
		fd_clearshelfBranchLabel.bottom = new FormAttachment(0, 29);
		fd_clearshelfBranchLabel.left = new FormAttachment(0, 5);
		fd_clearshelfBranchLabel.right = new FormAttachment(0, LEFT_LABEL_WIDTH + 5);
		clearshelfBranchLabel.setLayoutData(fd_clearshelfBranchLabel);

		clearshelfBranchCombo = new Combo(clearshelfGroup, SWT.READ_ONLY);
		FormData fd_clearshelfBranchCombo = new FormData();
		fd_clearshelfBranchCombo.top = new FormAttachment(clearshelfBranchLabel, 0, SWT.TOP);
		fd_clearshelfBranchCombo.bottom = new FormAttachment(clearshelfBranchLabel, 0, SWT.BOTTOM);
		fd_clearshelfBranchCombo.left = new FormAttachment(clearshelfBranchLabel, 5, SWT.RIGHT);
		fd_clearshelfBranchCombo.right = new FormAttachment(clearshelfBranchLabel, 5 + LOCATIONCOMBO_WIDTH, SWT.RIGHT);
		clearshelfBranchCombo.setLayoutData(fd_clearshelfBranchCombo);

		clearButton = new Button(clearshelfGroup, SWT.FLAT);
		FormData fd_clearButton = new FormData();
		fd_clearButton.top = new FormAttachment(clearshelfBranchCombo, 0, SWT.TOP);
		fd_clearButton.bottom = new FormAttachment(clearshelfBranchCombo, 0, SWT.BOTTOM);
		fd_clearButton.left = new FormAttachment(100, -RIGHT_BUTTON_WIDTH - 5);
		fd_clearButton.right = new FormAttachment(100, -5);
		clearButton.setLayoutData(fd_clearButton);

		Label clearFromLabel = new Label(clearshelfGroup, SWT.NONE);
		FormData fd_clearFromLabel = new FormData();
		fd_clearFromLabel.top = new FormAttachment(clearshelfBranchLabel, 7, SWT.BOTTOM);
		fd_clearFromLabel.bottom = new FormAttachment(clearshelfBranchLabel, 29, SWT.BOTTOM);
		fd_clearFromLabel.left = new FormAttachment(clearshelfBranchLabel, 0, SWT.LEFT);
		fd_clearFromLabel.right = new FormAttachment(clearshelfBranchLabel, 0, SWT.RIGHT);
		clearFromLabel.setLayoutData(fd_clearFromLabel);

		// The clear-shelf radios are wider, at 100 and 150 pixels, so their longer texts fit. They
		// share one parent, so only one can be selected.
		int firstRadio1 = 100;
		int secondRadio1 = 150;
		Composite clearFromSubGroup = new Composite(clearshelfGroup, SWT.NONE);
		FormData fd_clearFromSubGroup = new FormData();
		fd_clearFromSubGroup.top = new FormAttachment(clearFromLabel, 0, SWT.TOP);
		fd_clearFromSubGroup.bottom = new FormAttachment(clearFromLabel, 0, SWT.BOTTOM);
		fd_clearFromSubGroup.left = new FormAttachment(clearFromLabel, 5, SWT.RIGHT);
		fd_clearFromSubGroup.right = new FormAttachment(100, -70);
		clearFromSubGroup.setLayoutData(fd_clearFromSubGroup);
		clearFromSubGroup.setLayout(new FormLayout());

		allInvalidRadio = new Button(clearFromSubGroup, SWT.RADIO);
		FormData fd_allInvalidRadio = new FormData();
		fd_allInvalidRadio.top = new FormAttachment(0, 0);
		fd_allInvalidRadio.bottom = new FormAttachment(100, 0);
		fd_allInvalidRadio.left = new FormAttachment(0, 0);
		fd_allInvalidRadio.right = new FormAttachment(0, firstRadio1);
		allInvalidRadio.setLayoutData(fd_allInvalidRadio);

		invalidRadio = new Button(clearFromSubGroup, SWT.RADIO);
		FormData invalidRadioFormData = new FormData();
		invalidRadioFormData.top = new FormAttachment(0, 0);
		invalidRadioFormData.bottom = new FormAttachment(100, 0);
		invalidRadioFormData.left = new FormAttachment(allInvalidRadio, 5, SWT.RIGHT);
		invalidRadioFormData.right = new FormAttachment(allInvalidRadio, 5 + secondRadio1, SWT.RIGHT);
		invalidRadio.setLayoutData(invalidRadioFormData);

		clearshelfGroup.setText(ReservationMessages.getString("Text.ClearReserveShelf"));
		clearshelfBranchLabel.setText(CommonMessage.getString("Text.branch") + " :");
		clearButton.setText("&Clear");
		clearFromLabel.setText(ReservationMessages.getString("Text.ClearFrom"));
		allInvalidRadio.setText(ReservationMessages.getString("Radio.AllInvalid"));
		invalidRadio.setText(ReservationMessages.getString("Last Pickup is expired"));

		// Clear stays disabled until a branch other than the placeholder is picked. Defaulting to
		// allInvalidRadio makes getClearshelfFlag return 30 until the user changes it.
		clearButton.setEnabled(false);
		allInvalidRadio.setSelection(true);

		Group viewAtLeastGroup = new Group(this, SWT.NONE);
		FormData fd_viewAtLeastGroup = new FormData();
		fd_viewAtLeastGroup.top = new FormAttachment(clearshelfGroup, 5, SWT.BOTTOM);
		fd_viewAtLeastGroup.left = new FormAttachment(0, 5);
		fd_viewAtLeastGroup.right = new FormAttachment(100, -5);
		viewAtLeastGroup.setLayoutData(fd_viewAtLeastGroup);
		viewAtLeastGroup.setLayout(new FormLayout());

		Label numberOfQueueLabel = new Label(viewAtLeastGroup, SWT.NONE);
		FormData fd_numberOfQueueLabel = new FormData();
		fd_numberOfQueueLabel.top = new FormAttachment(0, 7);
		fd_numberOfQueueLabel.bottom = new FormAttachment(0, 29);
		fd_numberOfQueueLabel.left = new FormAttachment(0, 5);
		fd_numberOfQueueLabel.right = new FormAttachment(0, LEFT_LABEL_WIDTH + 5);
		numberOfQueueLabel.setLayoutData(fd_numberOfQueueLabel);

		queueNumFilterText = new Text(viewAtLeastGroup, SWT.BORDER);
		FormData fd_queueNumFilterText = new FormData();
		fd_queueNumFilterText.top = new FormAttachment(0, 5);
		fd_queueNumFilterText.bottom = new FormAttachment(0, 29);
		fd_queueNumFilterText.left = new FormAttachment(numberOfQueueLabel, 5, SWT.RIGHT);
		fd_queueNumFilterText.right = new FormAttachment(numberOfQueueLabel, 5 + LOCATIONCOMBO_WIDTH, SWT.RIGHT);
		queueNumFilterText.setLayoutData(fd_queueNumFilterText);
		// Accepts an edit only when the resulting text, as computed by
		// StringOperator.getTextVerify from the current text and the event, is all digits or
		// empty. For example, typing "a" into "3" is rejected, while deleting the last digit is
		// allowed. The field can therefore hold "" even though getNumQueue parses it as an int.
		queueNumFilterText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				String text = StringOperator.getTextVerify(queueNumFilterText.getText(), e);
				if (text.matches("\\d+") || text.length() == 0)
					e.doit = true;
				else
					e.doit = false;
			}
		});

		// The queue View button sits on the same row as the number field and aligns with the other
		// groups' right-hand buttons.
		queueAtLeastButton = new Button(viewAtLeastGroup, SWT.FLAT);
		FormData fd_queueAtLeastButton = new FormData();
		fd_queueAtLeastButton.top = new FormAttachment(queueNumFilterText, 0, SWT.TOP);
		fd_queueAtLeastButton.bottom = new FormAttachment(queueNumFilterText, 0, SWT.BOTTOM);
		fd_queueAtLeastButton.left = new FormAttachment(100, -RIGHT_BUTTON_WIDTH - 5);
		fd_queueAtLeastButton.right = new FormAttachment(100, -5);
		queueAtLeastButton.setLayoutData(fd_queueAtLeastButton);

		Label levelReserveLabel = new Label(viewAtLeastGroup, SWT.NONE);
		FormData fd_levelReserveLabel = new FormData();
		fd_levelReserveLabel.top = new FormAttachment(numberOfQueueLabel, 7, SWT.BOTTOM);
		fd_levelReserveLabel.bottom = new FormAttachment(numberOfQueueLabel, 29, SWT.BOTTOM);
		fd_levelReserveLabel.left = new FormAttachment(numberOfQueueLabel, 0, SWT.LEFT);
		fd_levelReserveLabel.right = new FormAttachment(numberOfQueueLabel, 0, SWT.RIGHT);
		levelReserveLabel.setLayoutData(fd_levelReserveLabel);

		// The level combo sits one row under the number field, with the same left and right edges.
		queueFilterCombo = new Combo(viewAtLeastGroup, SWT.READ_ONLY);
		FormData queueFilterComboFormData = new FormData();
		queueFilterComboFormData.top = new FormAttachment(queueNumFilterText, 5, SWT.BOTTOM);
		queueFilterComboFormData.bottom = new FormAttachment(queueNumFilterText, 29, SWT.BOTTOM);
		queueFilterComboFormData.left = new FormAttachment(queueNumFilterText, 0, SWT.LEFT);
		queueFilterComboFormData.right = new FormAttachment(queueNumFilterText, 0, SWT.RIGHT);
		queueFilterCombo.setLayoutData(queueFilterComboFormData);

		// Index 0 is a placeholder that has no data attached. Each level entry gets a one-letter
		// code keyed by its display text: 'i' for item, 'b' for bib and 'l' for branch level.
		// getStringViewQueueCombo reads this code.
		queueFilterCombo.add("--" + ReservationMessages.getString("Text.Level") + "--");
		queueFilterCombo.add(ReservationMessages.getString("Text.Item-Level Reservation"));
		queueFilterCombo.add(ReservationMessages.getString("Text.Bib-Level Reservation"));
		queueFilterCombo.add(ReservationMessages.getString("Text.Branch-Level Reservation"));
		queueFilterCombo.setData(ReservationMessages.getString("Text.Item-Level Reservation"), String.valueOf('i'));
		queueFilterCombo.setData(ReservationMessages.getString("Text.Bib-Level Reservation"), String.valueOf('b'));
		queueFilterCombo.setData(ReservationMessages.getString("Text.Branch-Level Reservation"), String.valueOf('l'));

		viewAtLeastGroup.setText(ReservationMessages.getString("View queue of reservations"));
		numberOfQueueLabel.setText(ReservationMessages.getString("Number of queue :"));
		// The count starts at "0", so getNumQueue returns 0 unless the user types another number.
		queueNumFilterText.setText("0");
		queueAtLeastButton.setText("V&iew");
		levelReserveLabel.setText(ReservationMessages.getString("Level of reservation :"));
		// On a read-only combo, setting the text to the placeholder string selects that entry.
		// Index 0 is therefore the starting selection, and the queue View button stays disabled
		// until a real level is picked.
		queueFilterCombo.setText("--" + ReservationMessages.getString("Text.Level") + "--");

		queueAtLeastButton.setEnabled(false);

		Group viewAvailableGroup = new Group(this, SWT.NONE);
		FormData fd_viewAvailableGroup = new FormData();
		fd_viewAvailableGroup.top = new FormAttachment(viewAtLeastGroup, 5, SWT.BOTTOM);
		fd_viewAvailableGroup.left = new FormAttachment(0, 5);
		fd_viewAvailableGroup.right = new FormAttachment(100, -5);
		viewAvailableGroup.setLayoutData(fd_viewAvailableGroup);
		viewAvailableGroup.setLayout(new FormLayout());
		viewAvailableGroup.setText(ReservationMessages.getString("View reservations on available item"));

		Label viewAvailableLabel = new Label(viewAvailableGroup, SWT.NONE);
		FormData fd_viewAvailableLabel = new FormData();
		fd_viewAvailableLabel.top = new FormAttachment(0, 7);
		fd_viewAvailableLabel.bottom = new FormAttachment(0, 29);
		fd_viewAvailableLabel.left = new FormAttachment(0, 5);
		// This label is wider than the others (x=5 to x=305) because no control sits beside it
		// before the button.
		fd_viewAvailableLabel.right = new FormAttachment(0, LEFT_LABEL_WIDTH + 160);
		viewAvailableLabel.setLayoutData(fd_viewAvailableLabel);
		viewAvailableLabel.setText(ReservationMessages.getString("View reservations on available item"));

		viewAvailableButton = new Button(viewAvailableGroup, SWT.FLAT);
		FormData fd_viewAvailableButton = new FormData();
		fd_viewAvailableButton.top = new FormAttachment(0, 5);
		fd_viewAvailableButton.bottom = new FormAttachment(0, 29);
		fd_viewAvailableButton.left = new FormAttachment(100, -RIGHT_BUTTON_WIDTH - 5);
		fd_viewAvailableButton.right = new FormAttachment(100, -5);
		viewAvailableButton.setLayoutData(fd_viewAvailableButton);
		viewAvailableButton.setText("Vi&ew");
		// Fills the branch combos before the default listeners are registered.
		// ConfigGui.setControlProperties is applied last, once every child control exists.
		prepareBranchCombo();
		registerDefaultEvent();
		ConfigGui.setControlProperties(this);
	}

	/**
	 * Delegates straight to Composite.dispose, which also disposes every child created in the
	 * constructor.
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * SWT calls checkSubclass to block subclassing of its widgets. Overriding it with an empty
	 * body is what allows this class to extend Composite.
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Encodes the three radio rows as one bit mask, taking one bit from each row. "Not wanted"
	 * adds 1 for not passed, 2 for passed and 4 for any. "Last pickup" adds 8, 16 or 32 in the
	 * same order. "On shelf" adds 64 for any, 128 for no and 256 for yes. For example, passed (2),
	 * last pickup any (32) and on shelf yes (256) gives 290.
	 */
	public int getOutstandingFlag() {
		int flag = 0;
		if (notWantedNotPassedRadio.getSelection())
			flag++;
		else if (notWantedPassedRadio.getSelection())
			flag += 2;
		else
			flag += 4;
		// The last-pickup row is tested in the same not-passed, passed, else order. Its "any"
		// choice is the fallback, worth 32.
		if (lastPickupNotPassedRadio.getSelection())
			flag += 8;
		else if (lastPickupPassedRadio.getSelection())
			flag += 16;
		else
			flag += 32;
		// This row tests "any" first, unlike the two above. Its fallback, worth 256, is "yes".
		if (onShelfAnyRadio.getSelection())
			flag += 64;
		else if (onShelfNoRadio.getSelection())
			flag += 128;
		else
			flag += 256;
		return flag;
	}

	/**
	 * Looks up the id stored under the visible text of the selected entry. The placeholder yields
	 * "" and the all-branches entry yields "%". If two branches share a description, the later
	 * setData call has replaced the earlier id under that key.
	 */
	public String getOutstandingBranchid() {
		return ost_BranchCombo.getData(ost_BranchCombo.getText()).toString();
	}

	/**
	 * Works the same way as getOutstandingBranchid, but for the clear-shelf combo, which holds
	 * identical entries.
	 */
	public String getClearshelfBranchid() {
		return clearshelfBranchCombo.getData(clearshelfBranchCombo.getText()).toString();
	}

	/**
	 * Returns 30 when the all-invalid radio is selected, otherwise 5. These are the only two
	 * values it produces, because the group has just these two radios.
	 */
	public int getClearshelfFlag() {
		if (allInvalidRadio.getSelection())
			return 30;
		else
			return 5;
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the field is empty, which the verify
	 * listener permits. It also throws for digit strings above Integer.MAX_VALUE.
	 */
	public int getNumQueue() {
		return Integer.parseInt(queueNumFilterText.getText());
	}

	/**
	 * Returns the first character of the stored code ('i', 'b' or 'l'). This needs a level entry
	 * to be selected, because the placeholder has no data. The queue View button is enabled only
	 * in that state.
	 */
	public char getStringViewQueueCombo() {
		return queueFilterCombo.getData(queueFilterCombo.getText()).toString().charAt(0);
	}

	/**
	 * Lets callers override the enable state that registerDefaultEvent manages from the level
	 * combo.
	 */
	public void setViewQueueButtonEnable(boolean enable) {
		queueAtLeastButton.setEnabled(enable);
	}

	/**
	 * Rebuilds the parallel id and description lists, then adds the same entries to both branch
	 * combos. The first two entries are always the placeholder (id "") and all branches (id "%").
	 */
	public void prepareBranchCombo() {
		branchid = new ArrayList<String>();
		branchdesc = new ArrayList<String>();
		branchid.add("");
		branchdesc.add(ReservationMessages.getString("Combo.branch"));
		branchid.add("%");
		branchdesc.add(ReservationMessages.getString("Combo.AllBranch"));
		// The loop starts at index 1, so the first row of the branch data set is never added. For
		// each remaining row, the English name is shown when the configured locale is Locale.US,
		// and getTh_Name is used for any other locale.
		BranchRow[] branch = BranchAndLocation.getBranchSet().getDataSet();
		for (int i = 1; i < branch.length; i++) {
			branchid.add(branch[i].getBranchId());
			if (Config.getLocale().equals(Locale.US)) {
				branchdesc.add(branch[i].getEn_Name());
			}
			else {
				branchdesc.add(branch[i].getTh_Name());
			}
		}
		// Each description becomes both an item and a data key that maps to its id in both combos.
		// This is the mapping the branch-id getters read back.
		for (int i = 0; i < branchid.size(); i++) {
			String desc = branchdesc.get(i);
			String id = branchid.get(i);
			ost_BranchCombo.add(desc);
			ost_BranchCombo.setData(desc, id);
			clearshelfBranchCombo.add(desc);
			clearshelfBranchCombo.setData(desc, id);
		}
		// Selecting index 0 programmatically does not fire the combos' selection listeners, so
		// View and Clear keep their disabled state.
		ost_BranchCombo.select(0);
		clearshelfBranchCombo.select(0);
	}

	/**
	 * These hooks only add listeners and never remove them, so calling one twice makes the handler
	 * run twice per click. The internal enable rules stay separate in registerDefaultEvent.
	 */
	public void addClearSelectionListener(SelectionListener e) {
		clearButton.addSelectionListener(e);
	}
	public void addViewQueueSelectionListener(SelectionListener e) {
		queueAtLeastButton.addSelectionListener(e);
	}
	public void addViewOutStandSelectionListener(SelectionListener e) {
		ost_viewButton.addSelectionListener(e);
	}
	public void addViewAvailableSelectionListener(SelectionListener e) {
		viewAvailableButton.addSelectionListener(e);
	}

	public void addSearchSelectionListener(SelectionListener e) {
		searchReservationButton.addSelectionListener(e);
	}

	/**
	 * Enables each action button only while its combo is away from index 0. Choosing the
	 * placeholder again disables the button, so a click never reaches a handler with the
	 * placeholder's empty id or missing level code.
	 */
	private void registerDefaultEvent() {

		// Clear is enabled for any real branch and also for the all-branches entry at index 1.
		clearshelfBranchCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clearButton.setEnabled(clearshelfBranchCombo.getSelectionIndex() != 0);
			}
		});
		// The outstanding View button follows the same rule, driven by its own branch combo.
		ost_BranchCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ost_viewButton.setEnabled(ost_BranchCombo.getSelectionIndex() != 0);
			}
		});

		// The queue View button is enabled only for one of the three levels. Once enabled,
		// getStringViewQueueCombo always finds a stored code.
		queueFilterCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				queueAtLeastButton.setEnabled(queueFilterCombo.getSelectionIndex() != 0);
			}
		});
	}

}
