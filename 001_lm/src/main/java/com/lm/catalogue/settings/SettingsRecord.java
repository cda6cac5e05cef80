package com.lm.catalogue.settings;

/**
 * Base type for a working record in the settings, i.e. a record that can be
 * added, edited and deleted. Each type of record can extend this class.
 */
public class SettingsRecord {

}
