/*
 * Decides whether the current session user may view, create, copy, edit or delete templates, using
 * three permission codes checked through LmSession.hasPermission. Create and copy need code 152 or
 * 150. Edit and delete also need the template's LOCKED flag to be 'n'.
 */
package com.lm.catalogue.template.common;

import com.lm.catalogue.template.common.data.TemplateHeadData;
import com.lm.common.config.LmSession;

/**
 * This object store the perrmission of user to current module
 */
public class TemplatePermission {
    public static boolean checkPermissionView() {
        if (LmSession.hasPermission(151))
            return true;
        else
            return false;
    }

    public static boolean checkPermissionModify() {
        if (LmSession.hasPermission(150))
            return true;
        else
            return false;
    }

    public static boolean checkPermissionControl() {
        if (LmSession.hasPermission(152))
            return true;
        else
            return false;
    }

    public static boolean canNewTemplate() {
        if (checkPermissionControl() || checkPermissionModify())
            return true;
        return false;
    }

    public static boolean canViewTemplate() {
        if (checkPermissionView())
            return true;
        return false;
    }

    public static boolean canEditTemplate(TemplateHeadData data) {
        if (data.getLocked() == 'n') {
            // && binds tighter than ||, so this reads as code 152, or code 150 together with the
            // template's staff id matching the current staff's. For example, an unlocked template
            // owned by another staff member, with only code 150 held, gives false.
            if (checkPermissionControl() || checkPermissionModify() && (checkPermissionModify() && data.getStaffID() == LmSession.getCurrentStaff().getStaffId()))
                return true;
        }
        return false;
    }

    public static boolean canCopyTemplate() {
        if (checkPermissionControl() || checkPermissionModify())
            return true;
        return false;
    }

    public static boolean canDeleteTemplate(TemplateHeadData data) {
        if (data.getLocked() == 'n') {
            if (checkPermissionControl() || checkPermissionModify() && (checkPermissionModify() && data.getStaffID() == LmSession.getCurrentStaff().getStaffId()))
                return true;
        }
        return false;
    }
}
