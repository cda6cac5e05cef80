/*
 * Adds an event state and a listener list to the editor screen, and announces record list open and
 * edit events to each registered RecordListListener. The two occur methods set the shared state
 * and then fire one event object to each listener through the callback that matches the state.
 */
package com.lm.common.recordlist.editor;

import com.lm.common.recordlist.eventlistener.EventState;
import com.lm.common.recordlist.eventlistener.RecordListEvent;
import com.lm.common.recordlist.eventlistener.RecordListListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import org.eclipse.swt.widgets.Composite;

/**
 * Record list editor composite that notifies registered listeners
 * when a record list is opened or edited.
 */
public class RListEditorComposite extends MainComposite implements PreferenceChangeListener {

	private EventState _eventState;
	private List _listeners = new ArrayList();

	public RListEditorComposite(Composite parent, int style) 
	{
		super(parent, style);

		initialize();
	}
	
	public void initialize() 
	{
		// The state starts as an empty string until one of the occur methods sets it.
		_eventState = new EventState("");

        // Runs after the superclass constructor, so the logic object already exists to receive
        // this editor.
        setRecordListEditor(this);
	}
	
	private synchronized void _fireEventState() {
		RecordListEvent eventObj = new RecordListEvent(this, _eventState);

		for (Iterator listeners = _listeners.iterator(); listeners.hasNext();) {
			// The state is checked for each listener: EDIT calls recordListEdited, and OPEN calls
			// recordListOpened.
			if (_eventState.compareTo(EventState.EDIT_RECORDLIST)) {
				((RecordListListener) listeners.next()).recordListEdited(eventObj);
			}
			else if (_eventState.compareTo(EventState.OPEN_RECORDLIST)) {
				((RecordListListener) listeners.next()).recordListOpened(eventObj);
			}
			
		}
	}

	public synchronized void occurOpeningRecordList() {
	    _eventState.setEventState(EventState.OPEN_RECORDLIST.toString());
	    _fireEventState();
	}
	
	public synchronized void occurEditingRecordList() {
	    _eventState.setEventState(EventState.EDIT_RECORDLIST.toString());
	    _fireEventState();
	}

	public synchronized void addRecordListBrowserListenner(
			RecordListListener listenerObj) {
		_listeners.add(listenerObj);		
	}

	public synchronized void removeRecordListBrowserListenner(
			RecordListListener listenerObj) {
		_listeners.remove(listenerObj);
	}

	@Override
	public void preferenceChange(PreferenceChangeEvent event) {
	}
	
	
}
