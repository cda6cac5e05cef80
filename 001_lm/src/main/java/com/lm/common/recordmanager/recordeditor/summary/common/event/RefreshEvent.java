/*
 * Callback that SummaryData runs after reloading its items; getInitialInstance returns a listener
 * that does nothing.
 */
package com.lm.common.recordmanager.recordeditor.summary.common.event;

public abstract class RefreshEvent {
	
	public abstract void refreshDone();
	
	public static RefreshEvent getInitialInstance() {
		return new RefreshEvent() {
			public void refreshDone() {
				
			}
		};
	}
}
