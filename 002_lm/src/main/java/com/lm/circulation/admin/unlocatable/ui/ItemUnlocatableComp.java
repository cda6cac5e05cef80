/*
 * Search panel that lets the user find an item and, after a yes/no confirmation, records that
 * item's id and closes the window holding the panel. CommonSearch supplies the search and
 * selection handling and calls back into addContents, verifySelection and enableAction. This panel
 * adds the Unlocated button and its confirm step. getItemID stays -1 unless the user confirms.
 */
package com.lm.circulation.admin.unlocatable.ui;

import com.lm.circulation.common.ui.CommonSearch;
import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The class <b>ItemUnlocatableComp</b> provides basic search tools to search for an item to mark unlocatable.
 * 
 * 
 */
public class ItemUnlocatableComp extends CommonSearch {

  private Button unlocatedButton;

  /**
   * Id of the confirmed item, -1 until the user answers yes; the owning dialog reads it when its
   * shell closes.
   */
  private int itemid;

  private int chkConfirm;

  // ---------------------------------------------------------
  // Le bundle de ressource par defaut.

  private ResourceBundle messages =
      ResourceBundle.getBundle("com.lm.circulation.admin.message.MessagesBundleAdminCirculation",
          new Locale(Config.getLanguage(), Config.getCountry()));

  // ---------------------------------------------------------

  public ItemUnlocatableComp(Composite parent) {
    super('i', parent, SWT.NONE);
    itemid = -1;
  }

  /**
   * The empty override lifts SWT's subclassing check so this Composite subclass can be
   * instantiated.
   */
  protected void checkSubclass() {
  }

  @Override
  public void addContents() {

    setLayout(new FormLayout());

    // ---------------------------------------------------------------------------
    // unlocatedButton
    // ---------------------------------------------------------------------------
    unlocatedButton = new Button(this, SWT.PUSH);
    FormData unlocatedform = new FormData();
    unlocatedform.top = new FormAttachment(0, 369);
    unlocatedform.bottom = new FormAttachment(0, 393);
    unlocatedform.left = new FormAttachment(0, 10);
    unlocatedform.right = new FormAttachment(0, 110);
    unlocatedButton.setLayoutData(unlocatedform);
    unlocatedButton.setBackground(Config.getTheme().getBgBase());
    unlocatedButton.setFont(Config.getTheme().getFontBold());
    unlocatedButton.setText("&Unlocated");
    // Starts disabled; verifySelection and enableAction turn it on once the search side reports a
    // usable selection.
    unlocatedButton.setEnabled(false);

    unlocatedButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Nothing happens without a selected row. The first column of that row is parsed as the
        // item id, so "42" gives itemid 42; a non-numeric value throws NumberFormatException
        // before the shell closes.
        if (itemSelect != null) {
          chkConfirm =
              Messenger.ask(ItemUnlocatableComp.this.getShell(),
                  messages.getString("askUnlocatableTitle"), messages.getString("askUnlocatable"),
                  false);
          if (chkConfirm == SWT.YES) {
            itemid = Integer.parseInt(itemSelect[0]);
            // itemid is set before closing because the close is what lets the owner read
            // getItemID.
            getShell().close();
          }
        }
      }
    });
  }

  @Override
  public void handleSelect() {
  }

  @Override
  public void verifySelection(boolean b) {
    unlocatedButton.setEnabled(b);
  }

  @Override
  protected void enableAction(boolean enabled) {
    unlocatedButton.setEnabled(enabled);
  }

  public int getItemID() {
    return itemid;
  }

}
