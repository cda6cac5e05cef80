/*
 * Supplies the editable value of an AccesspointRecord for a JFace table column, chosen by the
 * column's property name and returned as text.
 */
package com.lm.catalogue.settings.accesspoint;

import com.lm.catalogue.settings.DisplayRecordCellModifier;
import com.lm.common.dboperator.bean.AccesspointRecord;

import org.eclipse.jface.viewers.Viewer;

public class AccessPointRecordCellModifier extends DisplayRecordCellModifier {

  public AccessPointRecordCellModifier(Viewer viewer) {
    super(viewer);
  }

  public Object getValue(Object element, String property) {
    AccesspointRecord record = (AccesspointRecord) element;

    // Property names must match the viewer's column properties exactly, and any other name yields
    // null.
    if ("Search Type".equals(property)) {
      return record.getSearchType() + "";
    } else if ("Tag".equals(property)) {
      return record.getTag() + "";
    } else if ("Subfield List".equals(property)) {
      return record.getSubfieldList() + "";
    }
    return null;
  }

}
