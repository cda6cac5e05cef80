/*
 * Thin wrapper around an SWT Text that points the inherited control field at it. It keeps at most
 * one modify listener and one selection listener, because each add method removes the previously
 * stored listener before adding the new one. Text access and limits pass straight through to the
 * widget.
 */
package com.lm.common.misc.view.swt;

import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * <b>ชื่อคลาส : </b> LMText<br>
 * 	 wrapping class ของ Text<br>
 */
public class LMText extends ALMControl {
    protected Text text;
    protected String verifyREGEX;
    protected String REGEXIgnoreCharacter;
    protected String tooltip;

    protected ModifyListener mod = null;
    protected VerifyKeyListener ver = null;
    protected SelectionListener sel = null;

    public LMText(Composite parent, int style) {
        text = new Text(parent, style);
        control = text;
    }

    public void addModifiedListener(ModifyListener mod) {

        // Removing the stored listener first means repeated calls replace the listener instead of
        // adding a second one.
        if (this.mod != null) {
            text.removeModifyListener(this.mod);
        }
        text.addModifyListener(mod);
        // Remembered so that the next call can remove it.
        this.mod = mod;

    }

    public void addSelectionListener(SelectionListener sel) {

        // The same single-slot rule as for modify listeners.
        if (this.sel != null) {
            text.removeSelectionListener(this.sel);
        }
        text.addSelectionListener(sel);
        this.sel = sel;
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    public String getText() {
        return text.getText();
    }

    public void setText(String string) {
        text.setText(string);
    }

    public void append(String string) {
        text.append(string);
    }

    public void setTextLimit(int limit) {
        text.setTextLimit(limit);
    }

}
