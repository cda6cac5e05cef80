/*
 * These are the operations a settings store implements to load, add, edit and delete
 * SettingsRecord entries, and each may throw any Exception.
 */
package com.lm.catalogue.settings;

import java.util.ArrayList;

public interface SettingsDBConnector {

  public boolean loadRecords(ArrayList input) throws Exception;

  public boolean addRecord(SettingsRecord record) throws Exception;

  public void editRecord(SettingsRecord record) throws Exception;

  public boolean deleteRecord(ArrayList records) throws Exception;

}
