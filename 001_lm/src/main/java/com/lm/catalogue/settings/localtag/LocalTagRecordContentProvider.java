/*
 * Adds nothing to DisplayRecordContentProvider, so the local tag table gets its rows exactly as
 * the parent supplies them.
 */
package com.lm.catalogue.settings.localtag;

import com.lm.catalogue.settings.DisplayRecordContentProvider;

/**
 * Displaying contentProvider
 */
public class LocalTagRecordContentProvider extends DisplayRecordContentProvider {

	public LocalTagRecordContentProvider() {
		super();
	}

}
