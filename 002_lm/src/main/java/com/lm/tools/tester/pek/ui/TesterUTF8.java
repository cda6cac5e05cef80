/*
 * A small SWT panel with one text field and a Process button, used to check UTF8tool against typed
 * input. Pressing the button writes the entered string to the shared console twice: first with its
 * character count, then with the length from UTF8tool.getEncodedLength and the result of
 * UTF8tool.getString for a fixed length of 16. The button is laid out to the right of the text
 * field, at the same height.
 */
package com.lm.tools.tester.pek.ui;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.UTF8tool;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TesterUTF8 extends Composite {
    
    /**
     * Output target supplied by the caller; the button handler only appends to it and never clears
     * it.
     */
    private TesterConsole console;

    /*SWT controls and fields*/
    private Text text;
    
    /**
     * Create the composite.
     * @param parent
     * @param console 
     */
    public TesterUTF8(Composite parent, TesterConsole console) {
        super(parent, SWT.NONE);
        
        this.console = console;
        
        createContents();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Create contents of the composite.
     */
    protected void createContents() {
        this.setLayout(new FormLayout());
        
        text = new Text(this, SWT.BORDER);
        FormData fd_text = new FormData();
        fd_text.bottom = new FormAttachment(0, 30);
        // The right edge stops 86 pixels short of the composite's edge, which leaves room for the
        // Process button attached to the field's right side below.
        fd_text.right = new FormAttachment(100, -86);
        fd_text.top = new FormAttachment(0, 5);
        fd_text.left = new FormAttachment(0, 5);
        text.setLayoutData(fd_text);
        
        Button btnProcess = new Button(this, SWT.FLAT);
        btnProcess.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String str = text.getText();
                // Empty input writes nothing, so pressing Process on a blank field has no effect.
                if (str.length() > 0) {
                    console.appendln("[Normal-Length"+str.length()+"] '"+str+"'");
                    console.append("[UTF8Enc-Length"+UTF8tool.getEncodedLength(str)+"]");
                    // Appended right after the unterminated line above, so both values share one
                    // console line.
                    console.appendln(" '"+UTF8tool.getString(str, 16)+"' (Fixed-length 16)");
                }
            }
        });
        FormData fd_btnProcess = new FormData();
        fd_btnProcess.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
        fd_btnProcess.right = new FormAttachment(100, -5);
        fd_btnProcess.top = new FormAttachment(text, 0, SWT.TOP);
        fd_btnProcess.left = new FormAttachment(text, 5, SWT.RIGHT);
        btnProcess.setLayoutData(fd_btnProcess);
        btnProcess.setText("Process");
        
        //Set control configs
        ConfigGui.setControlProperties(this);
        ConfigGui.setControlProperties(text);
        ConfigGui.setControlProperties(btnProcess);
    }

}
