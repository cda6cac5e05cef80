/*
 * Reservation panel at the 'b' level, built on ReserveOnSpecifiedLevel. A single SummaryEvent is
 * fired on every title refresh, and refreshTitle then runs the inherited preRefresh.
 */
package com.lm.common.recordmanager.recordeditor.summary.attachment;

import com.lm.circulation.reservation.common.ReserveOnSpecifiedLevel;
import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.summary.common.data.SummaryData;
import com.lm.common.recordmanager.recordeditor.summary.common.event.SummaryEvent;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class BibLevelAT extends ReserveOnSpecifiedLevel {
	
	/**
	 * Holds one listener; addRefreshTitleListener replaces it rather than adding another.
	 */
	private SummaryEvent refreshTitleEvent = SummaryEvent.getInitialInstance();
	
	public BibLevelAT(Composite parent, int style) {
		super(parent, 'b');
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		createContents();
		addListener();
	}
	
	private void createContents() {
	}
	
	private void addListener() {
	}
	
	public void addRefreshTitleListener(SummaryEvent se) {
		// Fires the new listener at once, so the title reflects the current state without waiting
		// for the next refresh.
		refreshTitleEvent = se;
		refreshTitle();
	}
	
	public void refreshTitle() {
		refreshTitleEvent.behavior();
		preRefresh();
	}
	
	/**
	 * Triggers a title refresh; the data argument is not read here.
	 */
	public void setSummaryData(SummaryData data) {
		refreshTitle();
	}
	
	public int getCountOfItems() {
		// The count is the size of the inherited context's input list.
		return context.getInput().size();
	}
}
