package com.lm.common.recordlist.eventlistener;

/**
 * Listener for record lists being opened or edited.
 *
 */
public abstract class RecordListListener {

	/** When an open-record-list-event has been received.
	 *
	 */
	public abstract void recordListOpened(RecordListEvent e);

	/** When a record list was edited.
	 *
	 */
	public abstract void recordListEdited(RecordListEvent e);
}
