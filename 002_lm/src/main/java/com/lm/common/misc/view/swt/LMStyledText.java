/*
 * Wraps a StyledText and points the inherited control field at it. It keeps at most one modify,
 * verify-key and selection listener, because each add method removes the previously stored one
 * before registering the new one. addVerifyKeyListener filters keystrokes in two ways: characters
 * in an ignore set are rejected outright, and digit keys are accepted only if the text that would
 * result still matches a regex.
 */
package com.lm.common.misc.view.swt;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * <b>ชื่อคลาส : </b> LMStyledText<br>
 * 	 wrapping class ของ StyledText<br>
 * 	 ไว้จัดการ การเข้า keyValidate<br>
 */
public class LMStyledText extends ALMControl {
    /**
     * The wrapped widget, also exposed through the inherited control field.
     */
    protected StyledText styledText;
    /**
     * The regex that the whole text must match after a digit is typed. It is stored again on each
     * addVerifyKeyListener call.
     */
    protected String verifyREGEX;
    /**
     * A set of characters to reject, written as the inside of a regex character class.
     */
    protected String REGEXIgnoreCharacter;
    protected String tooltip;

    /**
     * These are single-listener slots. Each add method swaps out what is stored here.
     */
    protected ModifyListener mod = null;
    protected VerifyKeyListener ver = null;
    protected SelectionListener sel = null;

    public LMStyledText(Composite parent, int style) {
        styledText = new StyledText(parent, style);
        control = styledText;
    }

    public void addModifiedListener(ModifyListener mod) {

        // The old listener is removed first, so repeated calls replace the listener rather than
        // stacking several.
        if (this.mod != null) {
            styledText.removeModifyListener(this.mod);
        }
        styledText.addModifyListener(mod);
        this.mod = mod;
    }

    /**
     * Installs the keystroke filter and sets the widget tooltip to the given text. Any earlier
     * verify-key listener is removed, so only the latest rules apply.
     */
    public void addVerifyKeyListener(String verifyREGEX, String REGEXIgnoreCharacter, final boolean allowEmpty, String tooltip) {
        if (ver != null) {
            styledText.removeVerifyKeyListener(ver);
        }
        this.verifyREGEX = verifyREGEX;
        this.REGEXIgnoreCharacter = REGEXIgnoreCharacter;
        this.tooltip = tooltip;
        styledText.setToolTipText(tooltip);
        ver = new VerifyKeyListener() {

            public void verifyKey(VerifyEvent e) {

                // The ignore set is wrapped in brackets. For example "ab-" becomes "[ab-]", and
                // typing a, b or - is cancelled.
                if (REGEXIgnoreCharacter != null && REGEXIgnoreCharacter.length() > 0 && String.valueOf(e.character).matches("[" + REGEXIgnoreCharacter + "]")) {
                    e.doit = false;
                } else if (e.character != 0 && java.lang.Character.isDigit(e.keyCode)) //ตรวจสอบสำหรับ character ที่เป็น 0-9
                {
                    // Only keystrokes that carry a character and whose keyCode is a digit get
                    // here. Every other key is left allowed by this listener.
                    StyledText text = (StyledText) e.getSource();
                    String before = text.getText();
                    // This is the text as it would be after the key, with the widget's current
                    // selection (or caret) replaced by the typed character. "123" with 1..2 selected and
                    // 9 typed gives "193".
                    String after = before.substring(0, text.getSelection().x) + e.character + before.substring(text.getSelection().y, before.length());

                    // String.matches needs the whole text to match. With "\\d{0,3}", typing a
                    // fourth digit into "123" gives "1234" and is refused.
                    e.doit = after.matches(verifyREGEX);
                    if (after.length() == 0 && allowEmpty) {
                        e.doit = true;
                    }
                    // A refused key takes focus back and replaces the tooltip with the rejected
                    // text. The original tooltip stays replaced until addVerifyKeyListener is
                    // called again.
                    if (!e.doit) {
                        text.forceFocus();
                        text.setToolTipText("Do not allow : " + after);
                    }
                }
            }
        };

        styledText.addVerifyKeyListener(ver);
    }

    /**
     * @deprecated method ทีเคยใช้ แบบ Button
     */
    @Deprecated
    public void addSelectionListener(SelectionListener sel) {

        // The same replace-not-stack rule as the modify listener.
        if (this.sel != null) {
            styledText.removeSelectionListener(this.sel);
        }
        styledText.addSelectionListener(sel);
        this.sel = sel;
    }

    public void setEditable(boolean editable) {
        styledText.setEditable(editable);
    }

    public String getText() {
        return styledText.getText();
    }

    public void setText(String text) {
        styledText.setText(text);
    }

    public void append(String text) {
        styledText.append(text);
    }

    public void setTextLimit(int limit) {
        styledText.setTextLimit(limit);
    }

}
