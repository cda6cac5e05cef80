/*
 * Shows a modal dialog that asks for one value per comma-separated input type and hands the values
 * back to the caller through getParam and isCheck. open() builds the widgets, creates the calendar
 * used by the date buttons, then runs the event loop until the shell is disposed, so it blocks the
 * caller. Fields typed d are read-only and filled from a date picker. OK stores every field's text
 * and closes only when none is empty, leaving check true.
 */
package com.lm.catalogue.report;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;

import java.util.Calendar;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SetParameterDialog extends Dialog {
    private Shell shell;
    private Calendar cal;
    private String[] param;
    private boolean check = false;
    
    public SetParameterDialog(Shell parent) {
        super(parent, SWT.NONE);
    }

    public SetParameterDialog(Shell parent, int style) {
        super(parent, style);
    }

    public void open(String input, String inParam) {
        createContents(input,inParam);
        // The calendar is created after the widgets but before the loop runs, and the date buttons
        // only read it when clicked, so it is always set by then.
        cal = Calendar.getInstance(Locale.US);
        DialogOperator.setCenterOnDisplay(shell);
        shell.open();
        shell.layout();

        Display display = getParent().getDisplay();

        // The loop returns once OK or Cancel closes the shell.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    protected void createContents(String input, String inParam) {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

        shell.setText("Set Parameter");
        shell.setLayout(new FormLayout());
        shell.setBackground(Config.getTheme().getBgBase());
        shell.setSize(300, 200);
        shell.setFont(Config.getTheme().getFontText());
        
        // Labels come from inParam and fields from input, so the two lists are expected to have
        // the same count.
        String[] param = inParam.split(",");
        String[] inType = input.split(",");
        Label[] lb = new Label[param.length];
        final Text[] text = new Text[inType.length];
        final Button[] bt = new Button[inType.length];
        FormData[] fd_label = new FormData[param.length];
        FormData[] fd_text = new FormData[inType.length];
        FormData[] fd_bt = new FormData[inType.length];
        
        // Labels are laid out two per row, left half then right half, moving down 50 after each
        // pair: label 0 at top 10, label 1 at top 10 on the right, label 2 at top 60.
        int x = 10;
        boolean odd = true;
        for(int i = 0 ; i < param.length ; i++) {
            lb[i] = new Label(shell,SWT.NONE);
            lb[i].setBackground(Config.getTheme().getBgBase());
            fd_label[i] = new FormData();
            fd_label[i].top = new FormAttachment(0, x);
            if(odd){
                odd = false;
                fd_label[i].left = new FormAttachment(0, 20);
            } else if(!odd){
                odd = true;
                fd_label[i].left = new FormAttachment(50, 20);
                x += 50;
            }                
            lb[i].setLayoutData(fd_label[i]);
            lb[i].setText(param[i]);
        }
        
        // Fields start 22 below their labels and follow the same two-per-row pattern, so field 2
        // sits at top 82.
        x = 32;
        odd = true;
        for(int i=0; i < inType.length; i++) {
            text[i] = new Text(shell,SWT.BORDER);            
            fd_text[i] = new FormData();
            fd_text[i].top = new FormAttachment(0, x);
            if(odd){
                fd_text[i].left = new FormAttachment(0, 20);
            } else if(!odd){
                fd_text[i].left = new FormAttachment(50, 20);
            }
            text[i].setLayoutData(fd_text[i]);
            
            bt[i] = new Button(shell, SWT.PUSH);
            bt[i].setFont(Config.getTheme().getFontBold());
            if(inType[i].equals("d")){
                text[i].setEditable(false);
                fd_bt[i] = new FormData();
                fd_bt[i].top = new FormAttachment(0, x-2);
                if(odd){
                    fd_bt[i].left = new FormAttachment(0, 100);
                } else if(!odd){
                    fd_bt[i].left = new FormAttachment(50, 100);
                }
                bt[i].setLayoutData(fd_bt[i]);
                bt[i].setText("...");                
            } else {
                // A button is created for every field so bt lines up with text; buttons for types
                // other than d are hidden.
                bt[i].setVisible(false);
            }

            if(odd){
                odd = false;
            } else if(!odd){
                odd = true;
                x += 50;
            }            
        }    
        
        final Button ok = new Button(shell, SWT.FLAT);
        ok.setFont(Config.getTheme().getFontBold());
        FormData fd_ok = new FormData();
        fd_ok.bottom = new FormAttachment(100, -5);
        fd_ok.right = new FormAttachment(50, -5);
        fd_ok.width = 100;
        ok.setLayoutData(fd_ok);
        ok.setText("&OK");

        Button cancel = new Button(shell, SWT.FLAT);
        cancel.setFont(Config.getTheme().getFontBold());
        FormData fd_cancel = new FormData();
        fd_cancel.bottom = new FormAttachment(100, -5);
        fd_cancel.left = new FormAttachment(50, 5);
        fd_cancel.width = 100;
        cancel.setLayoutData(fd_cancel);
        cancel.setText("&Cancel");
        
        for(int i=0 ; i < bt.length ; i++){
            final int num = i; 
            bt[i].addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    LmCalendar lmcal = new LmCalendar(shell);
                    // The picker opens on the last chosen date and, on a non-empty result, writes
                    // it into its field and updates the shared calendar for the next pick.
                    lmcal.setType(4);
                    lmcal.setDate_separator("-");
                    lmcal.setToday(cal.getTime(), 0);
                    String result = lmcal.open();
                    if (result != null && result.length() > 0){
                        text[num].setText(result);
                        cal.setTime(lmcal.getDate());
                    }
                }
            });
        }
        
        ok.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String[] para = new String[text.length];
                // check starts true and any empty field clears it, so it ends true only when all
                // fields are filled.
                setCheck(true);
                for(int i = 0 ; i < text.length ; i++){
                    para[i] = text[i].getText();
                    setParam(para);
                    if(text[i].getText().equals(""))
                        setCheck(false);
                }
                if(isCheck()){
                    shell.close();
                } else {
                    Messenger.error(shell, "lm.catalogue", "Please insert all parameters.");
                }
            }
        });
        
        cancel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Cancel closes without setting check, so it keeps its earlier value, false unless
                // OK succeeded before.
                shell.close();
            }
        });
        
    }

    protected String getStrDate() {
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based, so
        // month index 2 prints as 3.
        return  cal.get(1) + "-" +  (cal.get(2)+1) + "-" + cal.get(5);
    }
    
    public String[] getParam() {
        return param;
    }

    public void setParam(String[] param) {
        this.param = param;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
