/*
 * Modal window that hosts the unlocatable-item search panel and returns the id of the item the
 * user confirmed, or -1. open builds the shell with the panel stretched across it, centres it on
 * the parent and runs the event loop until the shell is disposed. A close listener copies the
 * panel's item id into result. The value is therefore captured whether the panel closed the shell
 * after a confirmation or the user closed it from the title bar.
 */
package com.lm.circulation.admin.unlocatable.ui;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * ItemUnlocatableDialog is a dialog that is used to select an item to mark unlocatable.
 * 
 * 
 */
public class ItemUnlocatableDialog extends Dialog {

  /**
   * Stays -1 when no item was confirmed, because the panel's getItemID starts at -1.
   */
  protected int result = -1;

  protected Shell shell;

  private ItemUnlocatableComp composite;

  // ---------------------------------------------------------
  // Le bundle de ressource par defaut.

  private ResourceBundle messages =
      ResourceBundle.getBundle("com.lm.circulation.admin.message.MessagesBundleAdminCirculation",
          new Locale(Config.getLanguage(), Config.getCountry()));

  // ---------------------------------------------------------

  public ItemUnlocatableDialog(Shell parent, int style) {
    super(parent, style);
    // This shell is replaced in createContents before open uses it.
    shell = parent.getShell();
  }

  /**
   * Open the dialog.
   * 
   * @return the result
   */
  public int open() {
    // The shell must exist before centring and opening; by the time the loop sees the shell
    // disposed, the close listener has already set result.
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

    shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
    shell.setText(messages.getString("task_unlocatable"));

    // ---------------------------------------------------------------------------
    // Composite de base
    // ---------------------------------------------------------------------------

    shell.setLayout(new FormLayout());
    shell.setBackground(Config.getTheme().getBgBase());
    shell.setSize(800, 450);
    shell.setFont(Config.getTheme().getFontText());

    composite = new ItemUnlocatableComp(shell);

    FormData compform = new FormData();
    // Attaching all four edges at offset 0 makes the panel fill the whole shell and resize with
    // it.
    compform.top = new FormAttachment(0, 0);
    compform.bottom = new FormAttachment(100, 0);
    compform.left = new FormAttachment(0, 0);
    compform.right = new FormAttachment(100, 0);
    composite.setLayoutData(compform);

    shell.addShellListener(new ShellAdapter() {
      public void shellClosed(ShellEvent e) {
        // shellClosed runs before the shell is disposed, while the panel can still be queried, so
        // the id is read here and not after the loop.
        result = composite.getItemID();
      }
    });

  }

}
