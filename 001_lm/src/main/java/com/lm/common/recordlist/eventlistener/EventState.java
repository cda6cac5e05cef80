/*
 * Names the kind of a record-list event by a string. The two constants are shared instances, and
 * toString returns the stored name.
 */
package com.lm.common.recordlist.eventlistener;

public class EventState {
	public final static EventState OPEN_RECORDLIST =
		new EventState("OPEN_RECORDLIST");
	public final static EventState EDIT_RECORDLIST =
		new EventState("EDIT_RECORDLIST");

	private String _eventState = "";

	public String toString() {
		return _eventState;
	}

	public void setEventState(String eventState) {
		_eventState = eventState;
	}

	/**
	 * Returns a boolean: true when both names are equal strings, not an ordering.
	 */
	public boolean compareTo(EventState anotherObj) {
		if (_eventState.compareTo(anotherObj.toString()) == 0)
			return true;
		return false;
	}

	public EventState(String eventState) {
		_eventState = eventState;
	}
}
