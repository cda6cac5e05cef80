/*
 * Collects a date by opening a calendar popup from a full-width button and showing the picked date
 * as the button's text, which is also the returned value. All listening is set up in
 * createContents, so addListener has nothing to add.
 */
package com.lm.common.misc.dialog.fieldselectdialog.impl;

import com.lm.common.config.Config;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.misc.dialog.fieldselectdialog.InputComposite;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DateComposite extends InputComposite {
	private Button	DateButton;
	/**
	 * Parent for the calendar popup. It is assigned after the super constructor returns and is
	 * read only when the button is clicked.
	 */
	private Shell	shell;

	public DateComposite(Shell shell, Composite parent, int style) {
		super(parent, style);
		this.shell = shell;
		setSubmitEnabled(false);
	}

	@Override
	protected void createContents() {

		DateButton = new Button(this, SWT.FLAT);

		DateButton.setFont(Config.getTheme().getFontBold());

		FormData formDataDateButton = new FormData();
		formDataDateButton.top = new FormAttachment(0,0);
		formDataDateButton.bottom = new FormAttachment(0,24);
		formDataDateButton.left = new FormAttachment(0,0);
		formDataDateButton.right = new FormAttachment(100,0);
		DateButton.setLayoutData(formDataDateButton);
		// Placeholder text shown until a date is picked.
		DateButton.setText("YYYY-MM-DD");
		
		DateButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The calendar is seeded with today's date. The button text is rebuilt from its
				// year, month and day once open() returns.
				LmCalendar calendar = new LmCalendar(shell);
				calendar.setType(4);
				Calendar toDay = new GregorianCalendar();
				calendar.setDate(toDay.getTime());
				calendar.open().toString();
				DateButton.setText(calendar.getYear() + "-"
						+ calendar.getMonth() + "-" + calendar.getDay());
				// Submit follows whether the button now has any text.
				if (DateButton.getText().equalsIgnoreCase(""))
					setSubmitEnabled(false);
				else
					setSubmitEnabled(true);
			}
		});
	}

	@Override
	protected void addListener() {
		
	}

	@Override
	public String getValue() {
		return DateButton.getText();
	}

	@Override
	public String getValueDesc() {
		// Constant placeholder; this input has no separate description.
		return "-";
	}

}
