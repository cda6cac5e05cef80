/*
 * An EventObject that carries its source and an EventState telling which record-list action
 * occurred.
 */
package com.lm.common.recordlist.eventlistener;

import java.util.EventObject;

public class RecordListEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private EventState _eventState = null;

	public RecordListEvent(Object source, EventState state) {
		super(source);
		_eventState = state;
	}

	public EventState eventState() { return _eventState; }
}
