/*
 * Builds and runs the launcher window: a menu bar plus a scrolled row of image labels, one for
 * each installed module in the LmContext, that open modules through ControlCenter. The constructor
 * builds the shell through createInstance and createContents, and show() then either brings an
 * opened shell forward or runs open(), which blocks in the SWT event loop until the shell is
 * disposed. The parallel arrays navigation and navigationState are indexed by module id;
 * changeNavigationState is the only place that moves a button between the DISABLE, NORMAL and
 * ENTER states and reloads its image. initialNav sets each button's first usable state from
 * session permissions after the labels exist.
 */
package com.lm;

import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.ImageOperator;
import com.lm.common.misc.DialogSimpleText;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.Reindexing;
import com.lm.inventory.InventoryResult;
import com.lm.inventory.v1.InventoryCheckingComposite;
import com.lm.inventory.v1.InventoryCheckingController;
import com.lm.tools.configuration.Configuration;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Main launcher window with the module navigation buttons.
 */
public class LmApp {

  /**
   * Set true by open() and reset by createInstance(), so show() can tell a shell whose event loop
   * is already running from a fresh one.
   */
  protected boolean opened = false;
  protected LmContext context = null;

  public Shell shell = null;

  /**
   * Entries for modules that are not installed stay null, and their navigationState entry stays 0,
   * which equals STATE_DISABLE, so key and mouse handling skip them.
   */
  protected Label[] navigation = null;
  protected int[] navigationState = null;

  /**
   * Each state constant is an index into STATE_IMAGE, whose entry is passed to
   * ImageOperator.loadNavigationMenu as the image variant.
   */
  protected static final int STATE_DISABLE = 0;
  protected static final int STATE_NORMAL = 1;
  protected static final int STATE_ENTER = 2;

  protected static final String[] STATE_IMAGE =
    {
      "No",
      "Nr",
      "Up",
      "Dn",
      "Dn" };

  /**
   * Horizontal steps are computed from navHeight and the bottom edge from navWidth; both are 80,
   * so each button occupies an 80x80 cell with a 5 pixel gap.
   */
  protected int navWidth = 80;
  protected int navHeight = 80;
  protected int navGap = 5;

  /**
   * Read again in show() and createContents() so a rebuilt shell uses the current theme.
   */
  protected Color bgBase = Config.getTheme().getBgBase();

  /**
   * LmContext joins these two buffers with the build version to form the online window title.
   */
  public static final StringBuffer titleVersion = new StringBuffer("LM v ");
  
  public static final StringBuffer buildNumber = new StringBuffer("Marshmallow Build: 20200302)");

  /**
   * Creates the main window for the given context.
   */
  protected LmApp(LmContext context) throws Exception {
    // The context must be set before createInstance, which reads the title and the module count
    // from it.
    this.context = context;
    createInstance();
  }

  /**
   * Show up this window in foreground.
   */
  public void show() {
    this.bgBase = Config.getTheme().getBgBase();
    // A null or disposed shell is rebuilt and show() is called again; the new shell is available,
    // so the recursion goes only one level deep.
    if (isAvailable()) {
      if (this.opened) {
        if (!this.shell.isVisible())
          this.shell.setVisible(true);
        this.shell.forceActive();
      } else {
        // Not yet opened, so this call blocks in the event loop until the shell is disposed.
        open();
      }
    } else {
      createInstance();
      this.show();
    }
  }

  private void createInstance() {
    this.opened = false;
    // Only close and minimise trim, so the window cannot be resized or maximised.
    this.shell = new Shell(SWT.CLOSE | SWT.MIN);

    // Ctrl+digit opens the module with that position
    this.shell.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        // The mask must equal CTRL exactly, so Ctrl+Shift+digit is ignored.
        if (e.stateMask == SWT.CTRL && String.valueOf(e.character).matches("\\d")) {
          // Digits map to zero-based module ids: Ctrl+3 gives 2, and Ctrl+0 gives -1, which the
          // range check rejects. Ids count uninstalled modules as well, so they can differ from a
          // button's visual position.
          int key = (e.character - '1');
          if (key >= 0 && key < navigationState.length) {
            if (navigationState[key] != STATE_DISABLE)
              ControlCenter.callModule(key);
          }
        }
      }
    });

    this.shell.setLayout(new FormLayout());
    this.shell.setText(this.context.getApplicationTitle());
    this.shell.setBackground(this.bgBase);
    // Runs after the FormLayout is set because the contents attach FormData to the shell.
    createContents();
  }

  /**
   * Determine this window status in existance
   */
  protected boolean isAvailable() {
    if (shell == null)
      return false;
    if (this.shell.isDisposed())
      return false;
    return true;
  }

  /**
   * Nested loops, such as the one in the inventory handler, share the same default Display.
   */
  private void open() {
    this.opened = true;

    Display display = Display.getDefault();
    this.shell.setLocation(100, 100);
    this.shell.open();
    this.shell.layout();
    // Set up the event loop.
    while (!this.shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        // If no more entries in event queue
        display.sleep();
      }
    }
  }

  /**
   * Create content for a window.
   */
  protected void createContents() {
    this.bgBase = Config.getTheme().getBgBase();
    MenuItem menuFileItem, menuFileItemExit;
    MenuItem menuFileItemSignOut, menuFileItemBkt;

    Menu menuFile;
    Menu menu = new Menu(shell, SWT.BAR);
    shell.setMenuBar(menu);

    // Main menu
    menuFileItem = new MenuItem(menu, SWT.CASCADE);
    // In debug mode the first menu is titled Debug instead of Main, and the Tools and Help menus
    // are added further down.
    if (Config.isDebug())
      menuFileItem.setText("&Debug");
    else
      menuFileItem.setText("&Main");
    menuFile = new Menu(menuFileItem);
    menuFileItem.setMenu(menuFile);
    
    // Sub menu
    if (com.lm.common.config.Config.getModule().isOnline() && com.lm.common.config.Config.isDebug()) {

      Staff[] staffs = com.lm.common.dboperator.StaffOperator.getAllStaff();
      for (int i = 0; i < staffs.length; i++) {
        // Each quick item passes the staff id as the login and a null password.
        addQuickLogin(menuFile, "Quick " + staffs[i].getLogin() + " (" + staffs[i].getStaffId() + ")",
          String.valueOf(staffs[i].getStaffId()), null);
      }

      menuFileItemSignOut = new MenuItem(menuFile, SWT.NONE);
      menuFileItemSignOut.setText("Sign &out");

      menuFileItemSignOut.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          if (ControlCenter.signOutStaff())
            Logger.getLogger(LmApp.class).debug("SignedOut");
        }
      });

      // Start offline
      menuFileItemBkt = new MenuItem(menuFile, SWT.CHECK);
      // The check mark starts from the current branch; each click flips both branch and location
      // between the bkt and mai pairs.
      menuFileItemBkt.setText("Bkt Enable");
      menuFileItemBkt.setSelection(Config.getBranch().equals("bkt"));
      menuFileItemBkt.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          if (Config.getBranch().equals("bkt")) {
            Logger.getLogger(LmApp.class).debug("Switch to MAI");
            Config.setBranch("mai");
            Config.setLocation("maicir");
          } else {
            Logger.getLogger(LmApp.class).debug("Switch to BKT");
            Config.setBranch("bkt");
            Config.setLocation("bktcir");
          }
        }
      });
      // End offline

    }
    
    menuFileItemExit = new MenuItem(menuFile, SWT.NONE);
    menuFileItemExit.setText("E&xit");
    menuFileItemExit.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // close() fires the shellClosed listener added below in online mode, which can veto the
        // close.
        shell.close();
      }
    });

    // Tool menu

    // Tools/Utility
    if (Config.isDebug()) {
      MenuItem menuToolsItem = new MenuItem(menu, SWT.CASCADE);
      menuToolsItem.setText("&Tools");
      Menu menuTools = new Menu(menuToolsItem);
      menuToolsItem.setMenu(menuTools);

      // Tools/Utility/Configuration
      MenuItem menuToolsItemOption = new MenuItem(menuTools, SWT.NONE);
      menuToolsItemOption.setText("&Option...");
      menuToolsItemOption.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          Configuration config = new Configuration(shell);
          config.open();
        }
      });
      // Tools/Utility/Inventory
      MenuItem menuToolsInventory = new MenuItem(menuTools, SWT.NONE);
      menuToolsInventory.setText("&Inventory");
      menuToolsInventory.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {

          // A child of the main shell; its own event loop below keeps this handler from returning
          // until it is disposed.
          Shell newShell = new Shell(shell, SWT.CLOSE);
          newShell.setLayout(new FillLayout());
          newShell.setSize(1000, 800);
          
          InventoryResult result = new InventoryResult();
          InventoryCheckingComposite view = new InventoryCheckingComposite(newShell, result);
          // The controller is created for the view and no reference to it is kept here.
          new InventoryCheckingController(view);
          
          Display display = Display.getDefault();
          newShell.setLocation(100, 100);
          newShell.open();
          newShell.layout();
          // Set up the event loop.
          while (!newShell.isDisposed()) {
            if (!display.readAndDispatch()) {
              // If no more entries in event queue
              display.sleep();
            }
          }
          
        }
      });

      // Tools/Utility/Re Index
      MenuItem menuToolsReindex = new MenuItem(menuTools, SWT.NONE);
      menuToolsReindex.setText("Re-&Index...");
      menuToolsReindex.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          DialogSimpleText dialogText = new DialogSimpleText(shell, SWT.NONE);
          dialogText.setWidth(100);
          dialogText.setHeight(30);
          dialogText.setInput("Enter bibid");
          String id = dialogText.open();
          // Accepts a single bib id or a comma separated list of ids
          Reindexing reindexing = new Reindexing('b');
          if (id.matches("\\d+")) {
            Logger.getLogger(this.getClass()).debug("Reindex(" + id + ") : " + reindexing.reindex(Integer.parseInt(id)));
            com.lm.circulation.common.impl.DatabaseCommit.finish(true, false);
          } else if (id.replaceAll("\r", "").replaceAll("\n", "").matches("\\d+(,\\d+)+")) {
            String[] ids = id.replaceAll("\r", "").replaceAll("\n", "").split(",");
            for (int i = 0; i < ids.length; i++) {
              int intId = Integer.parseInt(ids[i]);
              Logger.getLogger(this.getClass()).debug("Reindex(" + intId + ") : " + reindexing.reindex(intId));
              com.lm.circulation.common.impl.DatabaseCommit.finish(true, false);
            }
          }
        }
      });

    }

    // Help menu
    if (Config.isDebug()) {
      MenuItem menuHelpItem = new MenuItem(menu, SWT.CASCADE);
      menuHelpItem.setText("Help");
      Menu menuHelp = new Menu(menuHelpItem);
      menuHelpItem.setMenu(menuHelp);
      
      MenuItem menuHelpMarcItem = new MenuItem(menuHelp, SWT.NONE);
      menuHelpMarcItem.setText("Help MARC");
      menuHelpMarcItem.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          ControlCenter.callHelper();
        }
      });
      // The shell's help request, usually F1, opens the same helper as the Help MARC item.
      shell.addHelpListener(new HelpListener() {

        public void helpRequested(HelpEvent arg0) {
          ControlCenter.callHelper();
        }

      });
    }

    // Fills the shell, leaving a 5 pixel margin on each side.
    ScrolledComposite scrollable = new ScrolledComposite(shell, SWT.BORDER);
    FormData form_scrollable = new FormData();
    form_scrollable.left = new FormAttachment(0, 5);
    form_scrollable.right = new FormAttachment(100, -5);
    form_scrollable.bottom = new FormAttachment(100, -5);
    form_scrollable.top = new FormAttachment(0, 5);

    scrollable.setLayoutData(form_scrollable);

    // The panel gets an explicit size below because the scrolled composite shows its content at
    // that size.
    Composite panel = new Composite(scrollable, SWT.NONE);
    panel.setLocation(0, 0);
    panel.setLayout(new FormLayout());

    // Navigation init
    int rightMost = 0;
    // Arrays span every module; notInstalled counts the skipped ones so installed buttons pack to
    // the left. Example: with module 1 missing, module 2 takes slot 1, left 5+85=90, right 170.
    this.navigation = new Label[this.context.getSize()];
    this.navigationState = new int[this.context.getSize()];
    int notInstalled = 0;
    for (int i = 0; i < this.context.getSize(); i++) {
      if (!this.context.isInstalled(i))
        notInstalled++;
      else {
        this.navigation[i] = new Label(panel, SWT.NONE);
        // Every button starts disabled; initialNav enables it once all labels exist.
        this.navigationState[i] = STATE_DISABLE;

        // Ends as the right edge of the last installed button, for example 510 with six installed.
        rightMost = (this.navHeight + this.navGap) * (i - notInstalled + 1);
        FormData form_navigation = new FormData();
        form_navigation.right = new FormAttachment(0, rightMost);
        form_navigation.bottom = new FormAttachment(0, this.navWidth + this.navGap);
        form_navigation.left = new FormAttachment(0, this.navGap + (this.navHeight + this.navGap) * (i - notInstalled));
        form_navigation.top = new FormAttachment(0, this.navGap);

        this.navigation[i].setLayoutData(form_navigation);
        this.navigation[i].setBackground(this.bgBase);

        // Caption
        this.navigation[i].setText(this.context.getWindowName(i));
        
        // Tooltip
        this.navigation[i].setToolTipText(this.context.getWindowName(i));

        this.navigation[i].setImage(ImageOperator.loadNavigationMenu(this.context.getWindowImageName(i), STATE_IMAGE[STATE_DISABLE]));

        // Copied into a final local so the listeners can capture it.
        final int buttonIndex = i;
        this.navigation[i].addMouseTrackListener(new MouseTrackAdapter() {

          public void mouseEnter(MouseEvent e) {
            // Hover only moves between NORMAL and ENTER, so disabled buttons never react.
            changeNavigationState(buttonIndex, STATE_NORMAL, STATE_ENTER, false);
          }

          public void mouseExit(MouseEvent e) {
            changeNavigationState(buttonIndex, STATE_ENTER, STATE_NORMAL, false);
          }
        });
        this.navigation[i].addMouseListener(new MouseAdapter() {
          public void mouseDown(MouseEvent e) {
            // A click acts only on a hovered, enabled button: it returns the button to NORMAL and
            // opens the module.
            if (changeNavigationState(buttonIndex, STATE_ENTER, STATE_NORMAL, false))
              ControlCenter.callModule(buttonIndex);
          }
        });
      }
    }

    // Width leaves 27 pixels past the last button with a 150 minimum; six installed modules give
    // 537.
    this.shell.setSize(Math.max(rightMost + 27, 150), 150);
    initialNav();

    int panelBorder = 20;

    panel.setBackground(this.bgBase);
    // Width is computed from the full module count, including uninstalled modules: with six
    // modules, 5+85*6+20 = 535.
    panel.setSize(this.navGap + (this.navWidth + this.navGap) * this.context.getSize() + panelBorder, 90);

    scrollable.setBackground(this.bgBase);
    scrollable.setContent(panel);

    if (Config.getModule().isOnline()) {

      // Any disposal of the online window forces a sign-out.
      this.shell.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent arg0) {
          ControlCenter.forceSignOut();
        }
      });

      this.shell.addShellListener(new ShellAdapter() {
        public void shellClosed(ShellEvent e) {
            // With no used session slot the close goes ahead without a prompt.
            if (LmSession.getAuthentication().getUsedSlot() > 0) {
              int answer = Messenger.showCustom(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, CommonMessage
                .getString("Title.Close"), CommonMessage.getString("MESSAGE_CLOSEALL"));
              if (answer == SWT.YES) {
                // The close proceeds only if closeAll succeeds, but services are stopped either
                // way once the user answers yes.
                e.doit = ControlCenter.closeAll();
                ControlCenter.stopServices();
              } else
                e.doit = false;
            }
        }
      });

    }

  }

  /**
   * Navigation state management
   * 
   * @param indexOfNavigation index of the navigation button
   * @param previousState state the button must currently have
   * @param preferredState state to switch to
   * @param bypass switch regardless of the current state
   * @return <code>true</code> if the state was changed
   */
  protected boolean changeNavigationState(int indexOfNavigation, int previousState, int preferredState, boolean bypass) {
    // Without bypass the change is a compare-and-set on the expected state; initialNav uses bypass
    // to set the state unconditionally.
    if (this.navigationState[indexOfNavigation] != previousState && bypass == false)
      return false;
    this.navigationState[indexOfNavigation] = preferredState;
    // The image is reloaded on every successful change, even when the new state equals the old
    // one.
    this.navigation[indexOfNavigation].setImage(ImageOperator.loadNavigationMenu(
      this.context.getWindowImageName(indexOfNavigation), STATE_IMAGE[preferredState]));
    return true;
  }

  /**
   * Initial navigation
   */
  protected void initialNav() {
    // Returns silently if the shell is missing or disposed.
    if (isAvailable()) {
      for (int i = 0; i < this.navigation.length; i++) {
        // Uninstalled modules are skipped because their labels are null. Online, a module lacking
        // the matching LM.PERM_MAIN_CONTAINING entry stays disabled; offline, every installed
        // module becomes NORMAL.
        if (this.context.isInstalled(i))
          if (com.lm.common.config.Config.getModule().isOnline() && !LmSession.hasPermission(LM.PERM_MAIN_CONTAINING[i], false))
            changeNavigationState(i, STATE_DISABLE, STATE_DISABLE, true);
          else
            changeNavigationState(i, STATE_DISABLE, STATE_NORMAL, true);
      }
    }
  }

  /**
   * Adds a menu item that signs in the given staff.
   */
  protected void addQuickLogin(Menu parent, String menuTitle, final String login, final String password) {
    MenuItem quickLogin = new MenuItem(parent, SWT.NONE);
    quickLogin.setText(menuTitle);
    quickLogin.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // A failed sign-in is shown as an error, since the staff is assumed to be signed in
        // already.
        if (!ControlCenter.signInStaff(login, password))
          Messenger.error(shell, "com.lm", "This staff is currently signed in.");
      }
    });
  }

}
