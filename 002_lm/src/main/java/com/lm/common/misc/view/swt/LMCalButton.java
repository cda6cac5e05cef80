/*
 * Button whose label shows a date; clicking opens a calendar dialog and, on a non-empty result,
 * copies the picked date in and refreshes the label.
 */
package com.lm.common.misc.view.swt;

import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.dialog.LmCalendar;

import java.util.Date;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class LMCalButton extends LMButton {
	
	/**
	 * One mutable instance kept for life; setters copy the time into it, and getDate hands out
	 * this same object, so edits made through it skip updateText.
	 */
	private final Date date = new Date();
	
	public Date getDate() {
		return date;
	}

	public LMCalButton(Composite parent, int style, Image buttonImage, Date inDate) {
		super(parent, style, "", buttonImage);
		date.setTime(inDate.getTime());
		updateText();
		addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				LmCalendar cal = new LmCalendar(parent.getShell());
				cal.setDate(getDate());
				String returned = cal.open();
				if(returned!=null && returned.length()>0) {
					date.setTime(cal.getDate().getTime());
					updateText();
				}
			}
		});
	}
	private void updateText() {
		setText(DateOperator.toDateString(date));
	}
	
	public void setDate(Date date)
	{
		this.date.setTime(date.getTime());
		updateText();
	}

}
