package com.lm.common.misc.dialog;

import com.lm.circulation.common.impl.LibOpen;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.widgets.Shell;

/**
 * Calendar dialog that can lock dates after or before today, block days the library is closed, and
 * block dates given in a list.
 */
public class LmCalendar extends pCalendar {

	private ArrayList closeList = null;
	/**
	 * Starts at the session system date, and setToday can move it.
	 */
	private Calendar today = Calendar.getInstance(Locale.US);
	private boolean lockFuture = false;
	private boolean lockPast = false;
	
	// use when calendar needs to close the days the library is not open
	private boolean useLibClose = false;
	
	public LmCalendar(Shell parent){
		super(parent);
		Date date = LmSession.getSystemDate();
		today.setTime(date);
		calendar.setTime(date);
		lockFuture = false;
		lockPast = false;
	}
	
	/**
	 * this method sets the close dates for the day close function of the base class and sets use day close
	 * the @param list would transfer the data set to the local variable
	 */
	public void setCloseDate(ArrayList list) {
		if (list != null) {
			// The list is copied, so later changes to the caller's list have no effect. A null
			// list keeps the previous one.
			closeList = (ArrayList) list.clone();
			setDayCloseType(8);
			// Day closing stays off when the list is empty and useLibClose is false.
			setUseDayClose(useLibClose || ((closeList != null) && (closeList.size()>0)));
		}
	}
	
	public void setUseLibClose(boolean useLibClose) {
		this.useLibClose = useLibClose;
		setDayCloseType(16);
		setUseDayClose(useLibClose || ((closeList != null) && (closeList.size()>0)));
	}
	
	/**
	 * Checks run in order, and the first one that applies closes the date: lock future, lock past,
	 * library hours, then the close list.
	 */
	protected boolean isOpen(Calendar calDate) {
		boolean isOpen = true;

		// if lock future or past is set, restrict dates after or before today
		if(isLockFuture() && calDate.getTimeInMillis()-5000 > today.getTimeInMillis()){
			isOpen = false;
		}else if(isLockPast() && calDate.getTimeInMillis() < today.getTimeInMillis()){
			isOpen = false;
		}
		
		else if(useLibClose && !LibOpen.isOpen(Config.getLocation(), calDate.getTime())){
			isOpen = false;
		}
		
		else if(closeList != null && closeList.size()>0){
			Calendar inDateCalendar = Calendar.getInstance(Locale.US);
			Calendar closeCalendar  = Calendar.getInstance(Locale.US);
			inDateCalendar.setTime(calDate.getTime());
			final int DATE  = Calendar.DATE;
			final int MONTH = Calendar.MONTH;
			Date tempDate=null;
			
			// single date check
			if(closeList!=null && closeList.size()>0){
				for(int i=0; i<closeList.size(); i++){
					if(closeList.get(i)!=null){
						tempDate = (Date)closeList.get(i);
						closeCalendar.setTime(tempDate);
						// Only day and month are compared, so a listed date closes that day in
						// every year. Null entries are skipped.
						if(inDateCalendar.get(DATE)==closeCalendar.get(DATE) && inDateCalendar.get(MONTH)==closeCalendar.get(MONTH)){
							isOpen = false;
							break;
						}
					}
				}
			}
		}
		return(isOpen);
	}

	//overridden
	protected void controlNavigation() {
		// disable next and previous buttons
		if (isLockFuture() || isLockPast()) {			
			// Works on a copy that is shifted one year or month and then shifted back. A button is
			// disabled when the shifted date would cross today; a month counts from its last day
			// (previous) or its first day (next).
			Calendar compareDate = (Calendar) calendar.clone();
			if(isLockPast()){
				compareDate.add(Calendar.YEAR, -1);
				btnPreviousYear.setEnabled(!compareDate.before(today));
				compareDate.add(Calendar.YEAR, 1);
				compareDate.add(Calendar.MONTH, -1);
				compareDate.set(Calendar.DATE, compareDate.getActualMaximum(Calendar.DATE));
				btnPreviousMonth.setEnabled(!compareDate.before(today));
				compareDate.add(Calendar.MONTH, 1);
				compareDate.set(Calendar.DATE, calendar.get(Calendar.DATE));
			}
			
			if(isLockFuture()){
				compareDate.add(Calendar.MONTH, 1);
				compareDate.set(Calendar.DATE, 1);
				btnNextMonth.setEnabled(!compareDate.after(today));
				compareDate.add(Calendar.MONTH, -1);
				compareDate.set(Calendar.DATE, calendar.get(Calendar.DATE));
				compareDate.add(Calendar.YEAR, 1);
				btnNextYear.setEnabled(!compareDate.after(today));
			}
			
			compareDate = null;
		}
	}
	
	/**
	 * The index is zero-based, so the day number is i+1. If the chosen day is disabled, the search
	 * goes downward under lock future and upward under lock past, then downward and upward in
	 * general.
	 */
	protected void controlButton(int selectedIndex) {
		int i=selectedIndex;
		
		// if it is opened, automatically choose the date by setting it to selection = true
		if (button[i].isEnabled()) {
			button[i].setSelection(true); //continue
			setSelected(true, i+1);
		}else{ // else find the nearest closest enabled date . search up to lower first before upper
			// search lower date nearest the closest
			//try lower/find
			if(!isSelected() && isLockFuture()){
				for (i=selectedIndex; i>=0; i--)
				{
					if (button[i].isEnabled())
					{
						button[i].setSelection(true);//i.e. click it
						setSelected(true, i+1);
						break;
					}					
				}
			}
			
			//try upper
			if(!isSelected() && isLockPast()){
				// getMaxDay bounds the search so it never runs past the last day of the month.
				for (i=selectedIndex; i<getMaxDay(); i++)
				{
					if (button[i].isEnabled())
					{
						button[i].setSelection(true);
						setSelected(true, i+1);
						break;
					}					
				}
			}
			
			if(!isSelected()){
				// find closest lower
				for (i=selectedIndex; i>=0; i--){
					if (button[i].isEnabled())
					{
						button[i].setSelection(true);//i.e. click it
						setSelected(true, i+1);
						break;
					}
				}
				
				// find upper
				if(!isSelected()){
					for (i=selectedIndex; i<getMaxDay(); i++)
					{
						if (button[i].isEnabled())
						{
							button[i].setSelection(true);
							setSelected(true, i+1);
							break;
						}
					}
				}
			}
		}
	}
	
	
	public boolean isLockFuture() {
		return lockFuture;
	}
	public boolean isLockPast() {
		return lockPast;
	}
	
	/**
	 * sets the flag to lock future calendar dates from the system date
	 * @param lockFuture the value to be set
	 */
	public void setLockFuture(boolean lockFuture) {
		this.lockFuture = lockFuture;
		// Locking turns day closing on so that isOpen is used. Clearing the lock does not turn it
		// off.
		if(isLockFuture()){
			setUseDayClose(true);
		}
	}
	/**
	 * sets the flag to lock past calendar dates from the system date
	 * @param lockPast the value to be set
	 */
	public void setLockPast(boolean lockPast) {
		this.lockPast = lockPast;
		if(isLockPast()){
			setUseDayClose(true);
		}
	}
	
	
	/**
	 * gets the today date and adds a day value ,shiftday, then it pushes the new date to the main setting function
	 * @param today the day to be used as current date
	 * @param shiftday a value to be added to the date. adds one day if shiftday=1 while subtracts one day if shiftday=-1
	 */
	public void setToday(Date today, int shiftday) {
		this.today.setTime(today);
		// A shiftday of -1 gives yesterday. setDate also moves the calendar to that date.
		if (shiftday != 0) this.today.add(Calendar.DAY_OF_YEAR,shiftday);
		setDate(this.today.getTime());
	}

	/**
	 * accepts a date value and pushes it to the main setting function
	 * clones the today object to be updated by the value of the @param selected date
	 * @param selected the date to update today object
	 */
	public void setSelection(Date selected) {
		// A null selection leaves the calendar unchanged.
		Calendar selectedCal = (Calendar) today.clone();
		if (selected != null)
		{
			selectedCal.setTime(selected);
			setSpecifiedSelection(selectedCal);
		}
	}

}
