/*
 * Extends the browser panel with listener notification. After construction it registers itself as
 * the panel's browser, so each table refresh calls occurOpeningRecordList. The open and edit
 * methods set the shared event state and then fire it. Each registered listener receives
 * recordListOpened or recordListEdited according to that state. These methods all synchronize on
 * the composite, so a state change and its firing do not interleave across threads.
 */
package com.lm.common.recordlist.browser;

import com.lm.common.recordlist.eventlistener.EventState;
import com.lm.common.recordlist.eventlistener.RecordListEvent;
import com.lm.common.recordlist.eventlistener.RecordListListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import org.eclipse.swt.widgets.Composite;

public class RListBrowserComposite extends MainComposite implements PreferenceChangeListener {
	private EventState _eventState;
	/**
	 * Raw list of RecordListListener objects. It is set only after the super constructor finishes,
	 * whose first table load fires nothing because no browser is registered yet.
	 */
	private List _listeners = new ArrayList();
	
	public RListBrowserComposite(Composite parent, int style) {
		super(parent, style);
		_eventState = new EventState("");
		initialize();
	}
	
	public void refresh() {
		mainCompLogic.refresh();
	}
	
	public void initialize() {
		// Registering after the super constructor is what turns on open events for later
		// refreshes.
		setRecordListBrowser(this);
		this.getShell().redraw();
	}
	
	public synchronized void occurOpeningRecordList() {
		_eventState.setEventState(EventState.OPEN_RECORDLIST.toString());
		_fireEventState();
	}
	
	public synchronized void occurEditingRecordList() {
		_eventState.setEventState(EventState.EDIT_RECORDLIST.toString());
		_fireEventState();
	}
	
	/**
	 * Builds one event object that all listeners share, calling them in the order they were added.
	 */
	private synchronized void _fireEventState() {
		RecordListEvent eventObj = new RecordListEvent(this, _eventState);
		Iterator listeners = _listeners.iterator();
		while (listeners.hasNext()) {
			if(_eventState.compareTo(EventState.EDIT_RECORDLIST))
				((RecordListListener)listeners.next()).recordListEdited(eventObj);
			else if(_eventState.compareTo(EventState.OPEN_RECORDLIST))
				((RecordListListener)listeners.next()).recordListOpened(eventObj);
		}
	}
	
	public synchronized void addRecordListBrowserListenner(RecordListListener listenerObj) {
		_listeners.add(listenerObj);
	}
	
	public synchronized void removeRecordListBrowserListenner(RecordListListener listenerObj) {
		_listeners.remove(listenerObj);
	}

	@Override
	public void preferenceChange(PreferenceChangeEvent arg0) {
		
	}
}
