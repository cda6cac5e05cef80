package com.lm.management.setting;

import com.lm.catalogue.settings.DisplayRecordContentProvider;

/**
 * Content provider for System Setting table
 * 
 *
 */
public class SystemSettingRecordContentProvider extends DisplayRecordContentProvider {

}
