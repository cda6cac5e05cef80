/*
 * Decides which override codes a verification raises for a circulation record and whether they
 * pass. verifyPatron and verifyItem tag the record type and call verify, which runs PatronVerify
 * or ItemVerify. For each character of the focus string, verify builds a permission flag and a
 * previously-overridden flag, then marks the focused codes that the check reported. Offline it
 * returns that override as a string; online it calls checkOverride, which accepts without asking
 * in mode 2 or else shows a CirOverrideDialog, and on acceptance sets each code on the old and new
 * override objects. Results: null, "@", "#", " " when passed, or the code string when refused.
 */
package com.lm.circulation.common.impl;

import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.ui.CirOverrideDialog;
import com.lm.common.config.Config;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * 此类处理覆盖和验证代码。
 * 它检查CirculationRecord，确定是否有任何
 * 警告，并允许用户覆盖。如果不在线，
 * 则返回OverrideCode。
 */
public class CirculationVerification
{
    
    /**
     * 需要时询问用户是否覆盖，确认后设置覆盖代码。
     */
    public static boolean checkOverride(
            CirculationRecord circulationRecord,
            char recordType,
            CircOverride oldOverride,
            CircOverride newOverride,
            CircOverride overrideCode,
            Shell dialogParent)
    {
        // Copies the characters of the code string one by one; each one is later set on the old
        // and new overrides.
        char[] code = new char[overrideCode.getOverrideCode().length()];
        for (int i = 0; i < overrideCode.getOverrideCode().length(); i++)
        {
            code[i] = overrideCode.getOverrideCode().charAt(i);
        }
        
        // When the record's mode is 2, every code is accepted without any dialog.
        if (circulationRecord.getMode() == 2)
        {
            for (int i = 0; i < code.length; i++)
            {
                // Either override object may be null; a null one is skipped and the other is still
                // updated.
                if (newOverride != null) {
                    newOverride.set(code[i], true);
                }
                if (oldOverride != null)
                {
                    oldOverride.set(code[i], true);
                }
            }
            return true;
        }
        else if (dialogParent != null)
        {
            // Reached only when the mode is not 2 and a parent shell exists; with no shell,
            // nothing is shown and false is returned.
            CirOverrideDialog dialog =
                new CirOverrideDialog(dialogParent, 
                        SWT.TITLE | SWT.CLOSE, overrideCode);
            // When open reports true, the codes are set exactly as in the mode-2 branch.
            if (dialog.open())
            {
                for (int i = 0; i < code.length; i++)
                {
                    if (newOverride != null)
                    {
                        newOverride.set(code[i], true);
                    }
                    if (oldOverride != null)
                    {
                        oldOverride.set(code[i], true);
                    }
                }
                return true;
            }
        }
        
        // Reached when the dialog was refused, or when there was no shell to show it on.
        return false;
    }
    
    /**
     * 
     * @param circulationRecord
     * @param oldOverride
     * @param newOverride
     * @param overrideFocus
     * @param parent
     * @param staff
     * @param isOnline
     * @return Override Code
     */
    public static String verifyPatron(
            CirculationRecord circulationRecord,
            CircOverride oldOverride,
            CircOverride newOverride,
            String overrideFocus,
            Shell parent, 
            Staff staff,
            boolean isOnline)
    {
        // The 'p' tag selects the patron branch in verify, which needs only a patron on the
        // record.
        return verify(circulationRecord,
                'p',
                oldOverride,
                newOverride,
                overrideFocus,
                parent, 
                staff, 
                isOnline);
    }
    
    /**
     * 
     * @param circulationRecord
     * @param oldOverride
     * @param newOverride
     * @param overrideFocus
     * @param parent
     * @param staff
     * @param isOnline
     * @return Override Code
     */
    public static String verifyItem(
            CirculationRecord circulationRecord,
            CircOverride oldOverride,
            CircOverride newOverride,
            String overrideFocus,
            Shell parent,
            Staff staff,
            boolean isOnline)
    {
        // The 'i' tag selects the item branch in verify, which needs both an item and a patron on
        // the record.
        return verify(circulationRecord,
                'i',
                oldOverride,
                newOverride,
                overrideFocus,
                parent, 
                staff, 
                isOnline);
    }
    
    /**
     * 
     * @param circulationRecord
     * @param typeOfRecord
     * @param oldOverride
     * @param newOverride
     * @param overrideFocus
     * @param parent
     * @param staff
     * @param isOnline
     * @return Override Code
     */
    private static String verify(CirculationRecord circulationRecord,
            char typeOfRecord,
            CircOverride oldOverride,
            CircOverride newOverride,
            String overrideFocus,
            Shell parent, 
            Staff staff,
            boolean isOnline)
    {
        // A null focus string returns null without running any verification.
        if (overrideFocus != null)
        {
            char recState = ' ';
            CircOverride checked = null;
            StringBuffer overrideRight = new StringBuffer();
            StringBuffer overrideCheck = new StringBuffer();
            char recordType;
            
            if (typeOfRecord == 'i')
            {
                recordType = 'i';
                if (circulationRecord.getItem() == null
                    || circulationRecord.getPatron() == null)
                    return null;
                ItemVerify iVerify = new ItemVerify(circulationRecord);
                checked = iVerify.verify();
                
                if (checked != null)
                {
                    // When the item check reports '@', "@" is returned at once, and no permission,
                    // state or dialog handling takes place.
                    if (checked.hasCode('@'))
                        return String.valueOf('@');
                    // The record state is read only when the check returned a result; otherwise it
                    // stays ' ' and the null test below returns null.
                    recState = circulationRecord.getItem().getRec_state();
                }
            }
            else
            {
                recordType = 'p';
                if (circulationRecord.getPatron() == null) return null;
                PatronVerify pVerify = 
                    new PatronVerify(circulationRecord);
                checked = pVerify.verify();
                if (checked != null)
                {
                    recState = circulationRecord.getPatron().getRec_state();
                }
            }
            
            // No check result means there is nothing to override, so null is returned for both
            // record types.
            if (checked == null) return null;

            // State 's' or 'd' skips all override handling and returns "#".
            if (recState != 's'
                    && recState != 'd')
            {
                // Each buffer gets one char per focus code. Example: focus "ab", staff holds
                // permission for a but not b, and the old override has b, so overrideRight is "10"
                // and overrideCheck is "01".
                for (int i = 0; i < overrideFocus.length(); i++)
                {
                    int permid =
                        CircOverride.getPermission(overrideFocus.charAt(i));
                    // A null staff counts as having no permission for any code.
                    if (staff != null && staff.checkPermission(permid))
                    {
                        overrideRight.append(1);
                    }
                    else
                    {
                        overrideRight.append(0);
                    }
                    
                    if (oldOverride != null
                            && oldOverride.hasCode(overrideFocus.charAt(i)))
                    { 
                        overrideCheck.append(1); 
                    }
                    else
                    {
                        overrideCheck.append(0);
                    }
                }
                
                CircOverride getOverride = new CircOverride();
                getOverride.setOverrideRight(overrideRight);
                getOverride.setOverrideCheck(overrideCheck);
                
                // Becomes true if at least one focused code was reported; only then can the online
                // path ask for an override.
                boolean checkOverrride = false;
                for (int i = 0; i < overrideFocus.length(); i++)
                {
                    // Mark every focused code that the check reported.
                    if (checked.hasCode(overrideFocus.charAt(i)))
                    {
                        getOverride.set(overrideFocus.charAt(i), true);
                        checkOverrride = true;
                    }
                }

                // Offline, the override is returned through toString without asking anyone,
                // whereas the refused online case below uses getOverrideCode.
                if (!isOnline)
                {
                    return getOverride.toString();
                }
                else if (checkOverrride
                        && (staff == null
                                || !checkOverride(
                                        circulationRecord,
                                        recordType,
                                        oldOverride,
                                        newOverride,
                                        getOverride,
                                        parent)))
                {
                    // Reached when a focused code was reported and either staff is null, which
                    // short-circuits so no dialog is shown, or checkOverride declined; the set
                    // codes are returned.
                    checkOverrride = false;
                    return getOverride.getOverrideCode();
                }
                // " " means either that no focused code was reported or that the override was
                // accepted.
                return String.valueOf(' ');
            }
            else
                return String.valueOf('#');
        }
        return null;
    }
    
    /**
     * 返回该项是否属于当前分馆。
     *
     * @param item 要检查的项。
     * @return true 如果该项属于当前分馆。
     */
    public static boolean isValidCheckoutBranch(ItemTitleRecord item)
    {
        // Compares the first three characters of locid with the configured branch, for example
        // "ABC12" against "ABC" gives true. A locid shorter than three characters makes substring
        // throw.
        if (item.getLocid().substring(0, 3).equals(Config.getBranch()))
        {
            return true;
        }
        return false;
    }

}
