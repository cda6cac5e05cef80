/*
 * Integer codes for a row's pending change; ACTION_EDIT has the same value as ACTION_UPDATE.
 */
package com.lm.management.admin.model;

public class ActionPerformMarker {

    public static final int NO_ACTION = 0;
    public static final int ACTION_ADD = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_UPDATE = 3;
    public static final int ACTION_EDIT = ACTION_UPDATE;
}
