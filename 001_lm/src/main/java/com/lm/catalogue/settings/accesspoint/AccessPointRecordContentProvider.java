/*
 * Reuses the shared settings content provider unchanged for access point tables.
 */
package com.lm.catalogue.settings.accesspoint;

import com.lm.catalogue.settings.DisplayRecordContentProvider;

public class AccessPointRecordContentProvider extends
		DisplayRecordContentProvider {
}
