/*
 * Shows a modal window where the user picks one of ten item status codes from a read-only list,
 * and returns the chosen code as a char. The constructor fetches the display text for each code
 * from ItemStatusOperator. open then builds the widgets, centres the shell over its parent and
 * runs the event loop until the shell is disposed. Each list entry is stored under its own text
 * with setData, so the OK handler turns the visible choice back into its code; Cancel or closing
 * the window leaves a blank.
 */
package com.lm.circulation.admin.available.ui;

import com.lm.common.config.Config;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.lmoperator.view.DialogOperator;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * ItemStatusAvailableDialog is a dialog that lets the user choose an item status.
 * 
 * 
 */
public class ItemStatusAvailableDialog extends Dialog {

  /**
   * Status code that open hands back; a blank means no choice was confirmed, which is what a
   * caller gets after Cancel or after closing the window from its title bar.
   */
  protected char result = ' ';

  protected Shell shell;

  private Label txt, statuslabel;

  private Combo statuscombo;

  private Button ok, cancel;

  private ResourceBundle messages =
      ResourceBundle.getBundle("com.lm.circulation.admin.message.MessagesBundleAdminCirculation",
          new Locale(Config.getLanguage(), Config.getCountry()));

  /**
   * Display texts for the status codes, filled once in the constructor and used both as list
   * entries and as the keys that map each entry back to its code.
   */
  private String txtA, txtB, txtC, txtD, txtG, txtH, txtI, txtJ, txtN, txtU;

  private char status;

  public ItemStatusAvailableDialog(Shell parent) {
    super(parent, SWT.NONE);

    status = ' ';
    txtA = ItemStatusOperator.getItemStatusValue('a');
    txtB = ItemStatusOperator.getItemStatusValue('b');
    txtC = ItemStatusOperator.getItemStatusValue('c');
    txtD = ItemStatusOperator.getItemStatusValue('d');
    txtG = ItemStatusOperator.getItemStatusValue('g');
    txtH = ItemStatusOperator.getItemStatusValue('h');
    txtI = ItemStatusOperator.getItemStatusValue('i');
    txtJ = ItemStatusOperator.getItemStatusValue('j');
    txtN = ItemStatusOperator.getItemStatusValue('n');
    txtU = ItemStatusOperator.getItemStatusValue('u');
    setText("Item Status");
  }

  /**
   * Open the dialog.
   * 
   * @return the result
   */
  public char open() {
    // createContents must run first because it creates the shell that centring and opening use;
    // the loop below blocks until OK or Cancel disposes the shell, and only then is result read.
    createContents();
    // --- allows to center the dialog at the center of the parent.
    DialogOperator.placeDialogInCenter(getParent(), shell);
    shell.open();
    shell.layout();
    Display display = getParent().getDisplay();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    return result;
  }

  /**
   * Create the dialog contents.
   */
  private void createContents() {

    // APPLICATION_MODAL blocks input to the application's other windows while the choice is made;
    // the pixel offsets below are set for this fixed 320 by 150 size.
    shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
    shell.setLayout(new FormLayout());
    shell.setSize(320, 150);
    shell.setText(getText());

    // Label on top
    txt = new Label(shell, SWT.CENTER);
    txt.setBackground(Config.getTheme().getBgBase());
    FormData txtform = new FormData();
    txtform.left = new FormAttachment(0, 5);
    txtform.bottom = new FormAttachment(0, 29);
    txtform.top = new FormAttachment(0, 7);
    txtform.right = new FormAttachment(100, -5);
    txt.setLayoutData(txtform);
    txt.setFont(Config.getTheme().getFontText());
    txt.setBackground(Config.getTheme().getBgBase());
    txt.setText(messages.getString("txtSelectItem"));

    // itemStatus label
    statuslabel = new Label(shell, SWT.LEFT);
    statuslabel.setBackground(Config.getTheme().getBgBase());
    FormData statuslabelform = new FormData();
    // The label hangs off the bottom of the heading, with its right edge 15 pixels left of centre;
    // the list starts 5 pixels past that edge and ends 100 pixels past it, so the list is 95
    // pixels wide.
    statuslabelform.top = new FormAttachment(txt, 7);
    statuslabelform.bottom = new FormAttachment(txt, 50);
    statuslabelform.right = new FormAttachment(50, -15);
    statuslabelform.left = new FormAttachment(50, -80);
    statuslabel.setLayoutData(statuslabelform);
    statuslabel.setFont(Config.getTheme().getFontText());
    statuslabel.setBackground(Config.getTheme().getBgBase());
    statuslabel.setText(messages.getString("itemStatus"));

    // Combo
    statuscombo = new Combo(shell, SWT.READ_ONLY);
    FormData formDataStatusCombo = new FormData();
    formDataStatusCombo.bottom = new FormAttachment(txt, 29);
    formDataStatusCombo.top = new FormAttachment(txt, 5);
    formDataStatusCombo.right = new FormAttachment(statuslabel, 100, SWT.RIGHT);
    formDataStatusCombo.left = new FormAttachment(statuslabel, 5, SWT.RIGHT);
    statuscombo.setLayoutData(formDataStatusCombo);
    statuscombo.setFont(Config.getTheme().getFontText());
    statuscombo.setBackground(Config.getTheme().getBgTable());
    statuscombo.setVisibleItemCount(20);

    // Texts must be distinct: if two codes shared a text, the later setData would overwrite the
    // earlier one, and both entries would return the later code.
    statuscombo.add(txtA);
    statuscombo.setData(txtA, new Character('a'));
    statuscombo.add(txtB);
    statuscombo.setData(txtB, new Character('b'));
    statuscombo.add(txtC);
    statuscombo.setData(txtC, new Character('c'));
    statuscombo.add(txtD);
    statuscombo.setData(txtD, new Character('d'));
    statuscombo.add(txtG);
    statuscombo.setData(txtG, new Character('g'));
    statuscombo.add(txtH);
    statuscombo.setData(txtH, new Character('h'));
    statuscombo.add(txtI);
    statuscombo.setData(txtI, new Character('i'));
    statuscombo.add(txtJ);
    statuscombo.setData(txtJ, new Character('j'));
    statuscombo.add(txtN);
    statuscombo.setData(txtN, new Character('n'));
    statuscombo.add(txtU);
    statuscombo.setData(txtU, new Character('u'));

    // Preselecting the first entry gives the OK lookup a text to find even if the user never opens
    // the list.
    statuscombo.select(0);

    // ---------------------------------------------------------------------------
    // ok
    // ---------------------------------------------------------------------------
    ok = new Button(shell, SWT.PUSH);
    FormData okform = new FormData();
    okform.top = new FormAttachment(statuslabel, 26);
    okform.bottom = new FormAttachment(100, -10);
    // OK spans from 77 to 7 pixels left of centre and Cancel from 7 to 77 pixels right of it,
    // leaving a 14-pixel gap that keeps the pair centred.
    okform.left = new FormAttachment(50, -77);
    okform.right = new FormAttachment(50, -7);
    ok.setLayoutData(okform);
    ok.setBackground(Config.getTheme().getBgBase());
    ok.setFont(Config.getTheme().getFontBold());
    ok.setText("&OK");
    ok.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // The visible text is the key for reading back the Character stored with it; choosing the
        // entry added for 'c' sets result to 'c'. result is set before close because closing ends
        // the loop in open that returns it.
        result = ((Character) statuscombo.getData(statuscombo.getText())).charValue();
        shell.close();
      }
    });

    // ---------------------------------------------------------------------------
    // cancel
    // ---------------------------------------------------------------------------
    cancel = new Button(shell, SWT.PUSH);
    FormData cancelform = new FormData();
    cancelform.top = new FormAttachment(statuslabel, 26);
    cancelform.bottom = new FormAttachment(100, -10);
    cancelform.left = new FormAttachment(50, 7);
    cancelform.right = new FormAttachment(50, 77);
    cancel.setLayoutData(cancelform);
    cancel.setBackground(Config.getTheme().getBgBase());
    cancel.setFont(Config.getTheme().getFontBold());
    cancel.setText("&Cancel");
    cancel.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Resetting to blank keeps a cancel distinct from every status code in the list.
        result = ' ';
        shell.close();
      }
    });

  }

}
