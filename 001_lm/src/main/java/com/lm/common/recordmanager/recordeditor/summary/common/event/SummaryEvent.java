/*
 * Callback with a single behavior method; getInitialInstance returns an instance whose behavior
 * does nothing.
 */
package com.lm.common.recordmanager.recordeditor.summary.common.event;

public abstract class SummaryEvent {
	
	public abstract void behavior();
	
	public static SummaryEvent getInitialInstance() {
		return new SummaryEvent() {
			public void behavior() {
				
			}
		};
	}
}
