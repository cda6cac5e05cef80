/*
 * Lets the user pick a date range, either from a preset combo (today, yesterday, last month, month
 * to date, year to date) or through two calendar pickers, and exposes it through getFromDate and
 * getToDate. Both bounds live in two Calendar fields shared by the constructor, the three
 * selection listeners and the getters. Every path that changes them goes through setTime, so the
 * start stays at 00:00:00.000 of its day and the end at 23:59:59.999. The read-only text fields
 * only mirror the calendars, so whichever listener changes a calendar must also refresh its text.
 */
package com.lm.common.misc.wizardpage;

import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DateRangePage extends WizardPage {
	/**
	 * Start of the range, always normalised to the first millisecond of its day.
	 */
	private Calendar fromCalendar;
	private Calendar toCalendar;

	/**
	 * True when the caller passed either bound, which makes the combo open on "Custom" rather than
	 * "Today".
	 */
	private boolean customInput;

	public DateRangePage(String pagename, String titlePage, String description, Date fromDate, Date toDate) {
		super(pagename, titlePage, null);
		setDescription(description);

		// A missing bound falls back to the session's system date, so with both dates null the
		// range is that single day.
		Date current = LmSession.getSystemDate();
		fromCalendar = Calendar.getInstance(Locale.US);
		toCalendar = Calendar.getInstance(Locale.US);

		if (fromDate != null)
			fromCalendar.setTime(fromDate);
		else
			fromCalendar.setTime(current);

		if (toDate != null)
			toCalendar.setTime(toDate);
		else
			toCalendar.setTime(current);

		setTime(fromCalendar, false);
		setTime(toCalendar, true);

		customInput = (fromDate != null || toDate != null);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new FormLayout());

		// All three rows use the same DialogOperator offset calls. The only thing that differs
		// between the rows is the object count, which is reset here and bumped between rows, so
		// the reset and each addObjectCount call must stay in this order.
		DialogOperator.resetObjectCount();

		Label labDateRange = new Label(container, SWT.NONE);
		FormData fd_labDateRange = new FormData();
		fd_labDateRange.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		fd_labDateRange.top = new FormAttachment(0, DialogOperator.getLabelTop());
		fd_labDateRange.left = new FormAttachment(0, 5);
		labDateRange.setLayoutData(fd_labDateRange);

		final Combo cbDateRange = new Combo(container, SWT.READ_ONLY);
		FormData fd_cbDateRange = new FormData();
		fd_cbDateRange.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
		fd_cbDateRange.top = new FormAttachment(0, DialogOperator.getTextTop());
		fd_cbDateRange.right = new FormAttachment(100, -5);
		fd_cbDateRange.left = new FormAttachment(labDateRange, 5, SWT.RIGHT);
		cbDateRange.setLayoutData(fd_cbDateRange);

		DialogOperator.addObjectCount();

		Label labFromDate = new Label(container, SWT.NONE);
		FormData fd_labFromDate = new FormData();
		fd_labFromDate.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		fd_labFromDate.top = new FormAttachment(0, DialogOperator.getLabelTop());
		fd_labFromDate.left = new FormAttachment(0, 5);
		// Ends at the right edge of the top label, so the labels share one column and the text
		// fields beside them line up.
		fd_labFromDate.right = new FormAttachment(labDateRange, 0, SWT.RIGHT);
		labFromDate.setLayoutData(fd_labFromDate);

		// from date (display only)
		final Text txtFromDate = new Text(container, SWT.READ_ONLY | SWT.BORDER);
		FormData fd_txtFromDate = new FormData();
		fd_txtFromDate.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
		fd_txtFromDate.top = new FormAttachment(0, DialogOperator.getTextTop());
		// Stops 55 pixels from the right edge, leaving room for the button placed between -50 and
		// -5.
		fd_txtFromDate.right = new FormAttachment(100, -55);
		fd_txtFromDate.left = new FormAttachment(labDateRange, 5, SWT.RIGHT);
		txtFromDate.setLayoutData(fd_txtFromDate);

		Button btnFromDate = new Button(container, SWT.FLAT);
		FormData fd_btnFromDate = new FormData();
		fd_btnFromDate.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
		fd_btnFromDate.top = new FormAttachment(0, DialogOperator.getTextTop());
		fd_btnFromDate.right = new FormAttachment(100, -5);
		fd_btnFromDate.left = new FormAttachment(100, -50);
		btnFromDate.setLayoutData(fd_btnFromDate);

		DialogOperator.addObjectCount();

		Label labToDate = new Label(container, SWT.NONE);
		FormData fd_labToDate = new FormData();
		fd_labToDate.bottom = new FormAttachment(0, DialogOperator.getLabelBottom());
		fd_labToDate.top = new FormAttachment(0, DialogOperator.getLabelTop());
		fd_labToDate.left = new FormAttachment(0, 5);
		fd_labToDate.right = new FormAttachment(labDateRange, 0, SWT.RIGHT);
		labToDate.setLayoutData(fd_labToDate);

		// to date (display only)
		final Text txtToDate = new Text(container, SWT.READ_ONLY | SWT.BORDER);
		FormData fd_txtToDate = new FormData();
		fd_txtToDate.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
		fd_txtToDate.top = new FormAttachment(0, DialogOperator.getTextTop());
		fd_txtToDate.right = new FormAttachment(100, -55);
		fd_txtToDate.left = new FormAttachment(labDateRange, 5, SWT.RIGHT);
		txtToDate.setLayoutData(fd_txtToDate);

		Button btnToDate = new Button(container, SWT.FLAT);
		FormData fd_btnToDate = new FormData();
		fd_btnToDate.bottom = new FormAttachment(0, DialogOperator.getTextBottom());
		fd_btnToDate.top = new FormAttachment(0, DialogOperator.getTextTop());
		fd_btnToDate.right = new FormAttachment(100, -5);
		fd_btnToDate.left = new FormAttachment(100, -50);
		btnToDate.setLayoutData(fd_btnToDate);

		// add action to buttons
		btnFromDate.addSelectionListener(new SelectionAdapter() {
			// Opens the calendar and tries the picked day as the new start; the range changes only
			// when that start does not fall after the end.
			public void widgetSelected(SelectionEvent e) {
				LmCalendar cd = new LmCalendar(getShell());
				cd.setUseLibClose(true);
				cd.setType(2);
				cd.setDate_separator("-");

				String date = cd.open();

				// An empty string from open() leaves the range as it was.
				if (date.length() != 0) {
					// The clone is tested first, so a rejected date never touches fromCalendar.
					Calendar tempFromCalendar = (Calendar) fromCalendar.clone();
					tempFromCalendar.setTime(cd.getDate());
					// Normalising before the comparison lets a start on the same day as the end
					// pass, because 00:00 on that day is not after 23:59:59.999.
					setTime(tempFromCalendar, false);

					if (tempFromCalendar.after(toCalendar)) {
						Messenger.warn(getShell(), CommonMessage.getString("DateTime.datecomeafter") + "\""
								+ CommonMessage.getString("DateTime.to") + "\"");
					} else {
						fromCalendar.setTime(tempFromCalendar.getTime());

						txtFromDate.setText(CommonMessage.getString("DateTime.from") + " "
								+ DateOperator.toDateTimeLocaleString(fromCalendar.getTime()));

						// A hand-picked bound no longer matches any preset, so the combo is
						// switched to "Custom".
						cbDateRange.setText("Custom");
					}
				}
			}
		});

		btnToDate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LmCalendar cd = new LmCalendar(getShell());
				cd.setUseLibClose(true);
				cd.setType(2);
				cd.setDate_separator("-");

				String date = cd.open();

				if (date.length() != 0) {
					Calendar tempToCalendar = (Calendar) toCalendar.clone();
					tempToCalendar.setTime(cd.getDate());
					setTime(tempToCalendar, true);

					// This mirrors the start check: the picked day is moved to 23:59:59.999 before
					// comparing, so an end on the start's own day is accepted.
					if (tempToCalendar.before(fromCalendar)) {
						Messenger.warn(getShell(), CommonMessage.getString("DateTime.datecomebefore") + "\""
								+ CommonMessage.getString("DateTime.from") + "\"");
					} else {
						toCalendar.setTime(tempToCalendar.getTime());

						txtToDate.setText(CommonMessage.getString("DateTime.to") + " "
								+ DateOperator.toDateTimeLocaleString(toCalendar.getTime()));

						cbDateRange.setText("Custom");
					}
				}
			}
		});

		// Recomputes both bounds from the system date for the chosen preset. "Custom" matches no
		// branch, so it keeps the current bounds and only rewrites the text fields.
		cbDateRange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Date today = LmSession.getSystemDate();

				if (cbDateRange.getText().equals("Today")) {
					fromCalendar.setTime(today);
					toCalendar.setTime(fromCalendar.getTime()); // from
																// date=to
																// date
				} else if (cbDateRange.getText().equals("Yesterday")) {
					fromCalendar.setTime(today);
					fromCalendar.add(Calendar.DAY_OF_YEAR, -1);
					toCalendar.setTime(fromCalendar.getTime()); // from
																// date=to
																// date
				} else if (cbDateRange.getText().equals("Last month")) {
					// With a system date of 15 March, the start becomes 1 February and the end the
					// last day of February (28 or 29, from getActualMaximum after the month step).
					fromCalendar.setTime(today);
					fromCalendar.add(Calendar.MONTH, -1);
					fromCalendar.set(Calendar.DAY_OF_MONTH, 1);
					toCalendar.setTime(today);
					toCalendar.add(Calendar.MONTH, -1);
					toCalendar.set(Calendar.DAY_OF_MONTH, toCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				} else if (cbDateRange.getText().equals("Month-to-Date")) {
					fromCalendar.setTime(today);
					fromCalendar.set(Calendar.DAY_OF_MONTH, 1);
					toCalendar.setTime(today);
				} else if (cbDateRange.getText().equals("Year-to-date")) {
					fromCalendar.setTime(today);
					// Day 1 of the year gives 1 January of the system date's year as the start.
					fromCalendar.set(Calendar.DAY_OF_YEAR, 1);
					toCalendar.setTime(today);
				}

				// The presets set the calendars from the raw system date, which carries a time of
				// day, so both bounds are normalised here before they are displayed.
				setTime(fromCalendar, false);
				setTime(toCalendar, true);

				txtFromDate.setText(CommonMessage.getString("DateTime.from") + " "
						+ DateOperator.toDateTimeLocaleString(fromCalendar.getTime()));
				txtToDate.setText(CommonMessage.getString("DateTime.to") + " "
						+ DateOperator.toDateTimeLocaleString(toCalendar.getTime()));
			}
		});

		// populate data
		cbDateRange.add("Today");
		cbDateRange.add("Yesterday");
		cbDateRange.add("Last month");
		cbDateRange.add("Month-to-Date");
		cbDateRange.add("Year-to-date");
		cbDateRange.add("Custom");

		// Index 5 is "Custom", the last item added. Index 0 is "Today", which matches the
		// constructor's default of the system date for both bounds.
		if (customInput)
			cbDateRange.select(5);
		else
			cbDateRange.select(0);

		btnFromDate.setText("...");
		// The text fields are filled here directly from the calendars, not through the combo
		// listener.
		txtFromDate.setText(
				CommonMessage.getString("DateTime.from") + " " + DateOperator.toDateTimeLocaleString(fromCalendar.getTime()));

		btnToDate.setText("...");
		txtToDate.setText(CommonMessage.getString("DateTime.to") + " " + DateOperator.toDateTimeLocaleString(toCalendar.getTime()));

		setControl(container);
	}

	/**
	 * Returns the start of the range as a new Date at 00:00:00.000.
	 */
	public Date getFromDate() {
		return fromCalendar.getTime();
	}

	public Date getToDate() {
		return toCalendar.getTime();
	}

	// moves the calendar to the start or the end of its day
	private void setTime(Calendar calendar, boolean endDay) {
		// Only the time fields are set, and the year, month and day stay. For example, 10 May
		// 14:30 becomes 10 May 23:59:59.999 when endDay is true.
		if (endDay) {
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
		} else {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}
	}
}
