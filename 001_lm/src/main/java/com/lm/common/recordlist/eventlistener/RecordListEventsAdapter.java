package com.lm.common.recordlist.eventlistener;

/** Default empty implementation of {@link RecordListListener}.
 *
 */
public class RecordListEventsAdapter extends RecordListListener {
	/**
	 * No-op handlers, so subclasses override only the events they need.
	 */
	public void recordListOpened(RecordListEvent e) {}
	public void recordListEdited(RecordListEvent e) {}
}
