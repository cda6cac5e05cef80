/*
 * Turns AccesspointRecord fields into table cell text, choosing the field by column index.
 */
package com.lm.catalogue.settings.accesspoint;

import com.lm.catalogue.settings.DisplayRecordLabelProvider;
import com.lm.common.dboperator.bean.AccesspointRecord;

public class AccessPointRecordLabelProvider extends DisplayRecordLabelProvider {

  public String getColumnText(Object element, int columnIndex) {
    AccesspointRecord record = (AccesspointRecord) element;
    // Columns 1 to 3 hold search type, tag and subfield list, while column 0 and any other index
    // get empty text.
    switch (columnIndex) {
    case 1:
      return record.getSearchType() + "";
    case 2:
      return record.getTag() + "";
    case 3:
      return record.getSubfieldList() + "";
    }
    return "";
  }

}
