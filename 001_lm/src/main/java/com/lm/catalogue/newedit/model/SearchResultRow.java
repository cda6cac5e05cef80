/*
 * Holds one search result row, either a single record id with count 1 or a value id standing for
 * count records.
 */
package com.lm.catalogue.newedit.model;

public class SearchResultRow {
  private int recordId;
  private int valueId;
  private int count;

  public SearchResultRow(int recordId, int valueId, int count) {
    this.recordId = recordId;
    this.valueId = valueId;
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  public int getRecordId() {
    return recordId;
  }

  public int getValueId() {
    return valueId;
  }

}
