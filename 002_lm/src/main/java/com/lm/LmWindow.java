/*
 * Builds and runs the top-level SWT window for one module. The window has a menu bar, a scrolling
 * left column of image labels (one per component in the context), and a tab folder where
 * components open as tabs. Each label follows a small state machine (disabled, normal, enter,
 * hold, down), and lastSelectedNavigation tracks the one label in the down state. show() either
 * builds and opens the shell, running a blocking event loop in open(), or brings back a shell that
 * is already open. Closing the window or leaving a dirty component asks whether to save, saves
 * through IssueListSession and releases the check-in lock. A full close then closes every
 * component and returns to the control center. Subclasses supply onOpen and update.
 */
package com.lm;

import com.lm.authentication.impl.AuthenticationController;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.ImageOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.MailToTeamDialog;
import com.lm.common.misc.dialog.recorddisplay.SystemSummaryDialog;
import com.lm.common.recordmanager.lock.RecordLockOperator;
import com.lm.serials.common.IssueListSession;
import com.lm.tools.configuration.Configuration;

import java.sql.SQLException;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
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
 * LmWindow is parent class for all window.<br>
 * Provided methods to operate Window in LM system.
 */
public abstract class LmWindow {

	/**
	 * opened is set only by open() and reset by createInstance. close becomes true on dispose or
	 * an accepted close, and the tab selection listener reads it to ignore events during shutdown.
	 */
	private boolean opened = false, close = false;
	/**
	 * Supplies the module id, title, component names and images, and holds the component instances
	 * by index.
	 */
	protected LmWindowContext context = null;
	// Include navigation and state of navigation.
	private Label[] navigation = null;
	/**
	 * Parallel to navigation; each entry is one of the STATE_ constants and is also the index into
	 * STATE_IMAGE.
	 */
	private int[] navigationState = null;
	/**
	 * Index of the label in STATE_DOWN, or -1 when none is selected; the close and switch handlers
	 * check this component for unsaved changes.
	 */
	private int lastSelectedNavigation = -1;
	// Main window.
	protected CTabFolder tabFolder = null;
	// STATE
	private final static int STATE_DISABLE = 0;
	/**
	 * The state values double as indexes into STATE_IMAGE, so they must stay 0 to 4 and in this
	 * order.
	 */
	private final static int STATE_NORMAL = 1;
	private final static int STATE_ENTER = 2;
	private final static int STATE_HOLD = 3;
	private final static int STATE_DOWN = 4;
	/**
	 * Image suffix passed to ImageOperator per state; HOLD and DOWN share an entry, so a pressed
	 * label already looks selected.
	 */
	private final static String[] STATE_IMAGE = { "No", "Nr", "Up", "Dn", "Dn" };
	// Shell container.
	protected Shell shell;
	// Menu
	private Menu menuLmQuickLink;
	// Color
	private Color bgBase = Config.getTheme().getBgBase();
	// Window size.
	protected int minWidth = 1024;
	/**
	 * Used both as the initial size for module 0 and as the shell's minimum size.
	 */
	protected int minHeight = 768;
	// Navigation size.
	private int navWidth = 80, navHeight = 80, navGap = 5;
	// Menu
	protected Menu menuBar = null, menuFile = null, menuHelp = null, menuDebug = null;
	/**
	 * Only created in online mode, so it stays null otherwise; initialInterfaceByPermission checks
	 * for that.
	 */
	private Menu menuSystem;

	/**
	 * Constructor to initial a LmWindow layout. LmWindow can be construct with
	 * LmWindowContext.
	 * 
	 * @param context
	 *            a LmWindowContext.
	 */
	protected LmWindow(LmWindowContext context) {
		// context must be set before createInstance, which reads the module id, title and
		// component list from it.
		this.context = context;
		createInstance();
	}

	/**
	 * Create instance LmWindow by content of the LmWindowContext.
	 */
	protected void createInstance() {
		// show() also calls createInstance to rebuild a disposed window, so opened is reset to
		// send it down the open() path again.
		opened = false;
		shell = new Shell(SWT.CLOSE | SWT.MIN | SWT.MAX);
		shell.setLayout(new FormLayout());
		// Module 0 gets the fixed minimum size; every other module starts maximized.
		if (context.getModuleId() != 0) {
			shell.setMaximized(true);
		} else {
			shell.setSize(minWidth, minHeight);
		}
		shell.setMinimumSize(minWidth, minHeight);
		shell.setText(context.getWindowTitle());
		shell.setBackground(bgBase);
		// Runs last because it attaches to the shell just configured and uses bgBase.
		createContents();
	}

	/**
	 * Open LmWindow.
	 * 
	 * @return module id of the window context.
	 */
	private int open() {
		// open() blocks in the event loop until the shell is disposed. opened is set first so
		// isOpened() is already true during onOpen and while the loop runs.
		opened = true;
		Display display = Display.getDefault();
		DialogOperator.setCenterOnDisplay(shell);
		onOpen();
		shell.open();
		shell.layout();
		shell.forceActive();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Reached only after the shell is disposed; show() ignores this return value.
		return context.getModuleId();
	}

	/**
	 * Event, when LmWindow is open.
	 */
	public abstract void onOpen();

	/**
	 * Update information is show, when content is change.
	 */
	public abstract void update();

	/**
	 * Display LmComponent.
	 * 
	 * @param index
	 *            index of LmComponent.
	 */
	public void openComponent(int index) {
	}

	/**
	 * Composite for all component in this LmWindow.
	 */
	private void createContents() {
		menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);
		shell.addShellListener(new ShellListener() {

			public void shellActivated(ShellEvent event) {

			}

			// Registered before the ShellAdapter further down, so it runs first. It prompts only
			// when a selected component is dirty, and a cancel sets doit false, which the later
			// listener honours by returning early.
			public void shellClosed(ShellEvent event) {
				if (lastSelectedNavigation != -1 && getComponent(lastSelectedNavigation).checkDirty()) {

					int msg = Messenger.askWithCancel(shell, "com.lm.LmWindow", "Do you want to save?");
					// YES saves the revision and NO skips saving; both then release the check-in
					// lock. CANCEL vetoes the close, and any other answer lets the close go on
					// without saving or unlocking.
					if (msg != SWT.YES && msg != SWT.NO) {
						if (msg == SWT.CANCEL) {
							event.doit = false;
							close = false;
							return;
						}
					} else {
						if (msg == SWT.YES) {
							IssueListSession.saveRevision();
						}
						// The check-in lock is keyed by the check-in id with type 'c'. It is
						// released only if currently held, and the unlock result is printed.
						int checkinID = IssueListSession.getIssueListRecord().getCheckInRecord().getChkinid();
						if (RecordLockOperator.isRecordLock(checkinID, 'c')) {
							System.out.println("Unlock checkin " + checkinID + " : " + RecordLockOperator.unlockRecord(checkinID, 'c'));
						}
					}
				}
			}

			public void shellDeactivated(ShellEvent event) {

			}

			public void shellDeiconified(ShellEvent event) {

			}

			public void shellIconified(ShellEvent event) {

			}
		});
		MenuItem mainMenuFile = new MenuItem(menuBar, SWT.CASCADE);
		mainMenuFile.setText("File");
		menuFile = new Menu(mainMenuFile);
		mainMenuFile.setMenu(menuFile);
		MenuItem subFileExit = new MenuItem(menuFile, SWT.NONE);
		subFileExit.setText("Exit");
		subFileExit.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		// The LM quick-link, System and Help menus exist only in online mode.
		if (Config.getModule().isOnline()) {
			MenuItem mainLmQuickLink = new MenuItem(menuBar, SWT.CASCADE);
			mainLmQuickLink.setText("LM");
			menuLmQuickLink = new Menu(mainLmQuickLink);
			mainLmQuickLink.setMenu(menuLmQuickLink);
			MenuItem subLmControlCenter = new MenuItem(menuLmQuickLink, SWT.PUSH);
			subLmControlCenter.setText("Control Center");
			subLmControlCenter.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					ControlCenter.callMain();
				}
			});
			// Captured so the listeners below can minimize this module before calling the chosen
			// one.
			final int currentMID = context.getModuleId();
			for (int i = 0; i < Config.getModule().getApplicationSize(); i++) {
				// Modules whose first component entry is "X" get no item. Menu positions therefore
				// follow insertion order (Control Center at 0), not module indexes, and
				// initialInterfaceByPermission enables items by that position.
				if (!Config.getModule().getComponents(i)[0].equals("X")) {
					final int mId = i;
					MenuItem subLmQuickLink = new MenuItem(menuLmQuickLink, SWT.PUSH);
					subLmQuickLink.setText(Config.getModule().getModuleName(i));
					subLmQuickLink.addSelectionListener(new SelectionAdapter() {

						public void widgetSelected(SelectionEvent e) {
							if (lastSelectedNavigation != -1 && getComponent(lastSelectedNavigation).checkDirty()) {

								// Uses the same save flow as closing, but only YES or NO goes on
								// to switch modules; any other answer stays in this module.
								int msg = Messenger.askWithCancel(shell, "Do you want to save?", "Do you want to save?");
								if (msg != SWT.YES && msg != SWT.NO) {

								} else {
									if (msg == SWT.YES) {
										IssueListSession.saveRevision();
									}
									int checkinID = IssueListSession.getIssueListRecord().getCheckInRecord().getChkinid();
									if (RecordLockOperator.isRecordLock(checkinID, 'c')) {
										System.out.println("Unlock checkin " + checkinID + " : " + RecordLockOperator.unlockRecord(checkinID, 'c'));
									}
									ControlCenter.minimizeModule(currentMID);
									ControlCenter.callModule(mId);
								}
							} else {
								ControlCenter.minimizeModule(currentMID);
								ControlCenter.callModule(mId);
							}
						}
					});
				}
			}
			MenuItem mainMenuSystem = new MenuItem(menuBar, SWT.CASCADE);
			mainMenuSystem.setText("System");
			menuSystem = new Menu(mainMenuSystem);
			mainMenuSystem.setMenu(menuSystem);
			MenuItem subHelpSystemInfo = new MenuItem(menuSystem, SWT.NONE);
			subHelpSystemInfo.setText("System Information");
			subHelpSystemInfo.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					// The dialog gets a child shell of this window.
					SystemSummaryDialog dlg = new SystemSummaryDialog(new Shell(shell));
					dlg.open();
				}
			});
			MenuItem mainMenuHelp = new MenuItem(menuBar, SWT.CASCADE);
			mainMenuHelp.setText("Help");
			menuHelp = new Menu(mainMenuHelp);
			mainMenuHelp.setMenu(menuHelp);
			MenuItem subHelpReport = new MenuItem(menuHelp, SWT.NONE);
			subHelpReport.setText("Report Bug or Enhancement...");
			// Listeners
			subHelpReport.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					MailToTeamDialog dialog = new MailToTeamDialog(shell, SWT.APPLICATION_MODAL, LmConfig.getValue(6), "support@mail.example", "Report Bug or Enhancement");
					// The thank-you message is shown only when the dialog returns YES.
					if (dialog.open() == SWT.YES) {
						Messenger.info(shell, "Thanks for advice.");
					}
				}
			});
		}
		// Tools appears in debug mode whether or not the module is online.
		if (Config.isDebug()) {
			final MenuItem mainMenuTools = new MenuItem(menuBar, SWT.CASCADE);
			mainMenuTools.setText("&Tools");
			final Menu menuTools = new Menu(mainMenuTools);
			mainMenuTools.setMenu(menuTools);
			// Option Menu.
			MenuItem subToolsOption = new MenuItem(menuTools, SWT.NONE);
			subToolsOption.setText("&Option...");
			subToolsOption.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					Configuration config = new Configuration(shell);
					config.open();
				}
			});
		}
		// Debug requires both online and debug mode.
		if (Config.getModule().isOnline() && Config.isDebug()) {
			MenuItem mainMenuDebug = new MenuItem(menuBar, SWT.CASCADE);
			mainMenuDebug.setText("Debug");
			menuDebug = new Menu(mainMenuDebug);
			mainMenuDebug.setMenu(menuDebug);
			MenuItem subDebugClearLock = new MenuItem(menuDebug, SWT.NONE);
			subDebugClearLock.setText("Clear lock");
			subDebugClearLock.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					if (Messenger.showCustom(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Debugging", "Do you want to clear locking?") == SWT.YES) {
						try {
							// An SQLException from clearing locks is turned into a user-facing
							// error message.
							ControlCenter.clearLock();
						} catch (SQLException ex) {
							Messenger.error(shell, CommonMessage.getMessageSQLException(ex.getMessage()));
						}
					}
				}
			});
		}
		// ScrolledComposite
		ScrolledComposite scrollable = new ScrolledComposite(shell, SWT.BORDER | SWT.V_SCROLL);
		// Vertical bars always show so the column width stays fixed whatever the number of labels.
		scrollable.setAlwaysShowScrollBars(true);
		FormData form_scrollable = new FormData();
		form_scrollable.left = new FormAttachment(0, 5);
		form_scrollable.bottom = new FormAttachment(100, -5);
		// Right edge sits navWidth + 2*navGap + 25 = 80 + 5 + 5 + 25 = 115 px from the left side,
		// which leaves room beside the label for the scroll bar.
		form_scrollable.right = new FormAttachment(0, navWidth + navGap + navGap + 25);
		form_scrollable.top = new FormAttachment(0, 5);
		scrollable.setLayoutData(form_scrollable);
		// Panel
		Composite panel = new Composite(scrollable, SWT.NONE);
		// panel is the scrolled content; its size is set by hand after the labels are built.
		panel.setLocation(0, 0);
		panel.setLayout(new FormLayout());
		// CTabFolder
		tabFolder = new CTabFolder(shell, SWT.FLAT | SWT.BORDER | SWT.SINGLE);
		// Only the selected tab shows its image and close button.
		tabFolder.setUnselectedImageVisible(false);
		tabFolder.setUnselectedCloseVisible(false);
		FormData form_tabFolder = new FormData();
		form_tabFolder.right = new FormAttachment(100, -5);
		// The tab folder starts 5 px right of the navigation column and is top-aligned with it.
		form_tabFolder.left = new FormAttachment(scrollable, 5, SWT.RIGHT);
		form_tabFolder.bottom = new FormAttachment(100, -5);
		form_tabFolder.top = new FormAttachment(scrollable, 0, SWT.TOP);
		tabFolder.setLayoutData(form_tabFolder);
		// Navigation
		navigation = new Label[context.getSize()];
		// One state per label, the same length as navigation.
		navigationState = new int[context.getSize()];
		for (int i = 0; i < context.getSize(); i++) {
			// Control
			navigation[i] = new Label(panel, SWT.NONE);
			// Every label starts disabled; initialInterfaceByPermission after the loop enables the
			// permitted ones.
			navigationState[i] = STATE_DISABLE;
			// Layout
			FormData form_navigation = new FormData();
			// Label i spans top navGap + 85*i to bottom 85*(i+1); for i = 1 that is 90 to 170, an
			// 80 px square from x = 5 to 85.
			form_navigation.bottom = new FormAttachment(0, (navHeight + navGap) * (i + 1));
			form_navigation.right = new FormAttachment(0, navWidth + navGap);
			form_navigation.top = new FormAttachment(0, navGap + (navHeight + navGap) * i);
			form_navigation.left = new FormAttachment(0, navGap);
			navigation[i].setLayoutData(form_navigation);
			// Attribute
			navigation[i].setBackground(bgBase);
			navigation[i].setText(context.getComponentName(i));
			navigation[i].setToolTipText(context.getComponentName(i));
			navigation[i].setImage(ImageOperator.loadNavigationMenu(context.getComponentImageName(i), STATE_IMAGE[STATE_DISABLE]));
			// A final copy of the loop index for the listeners.
			final int buttonIndex = i;
			// A single-component module gets no mouse listeners; show() opens its component
			// directly instead.
			if (context.getSize() > 1) {
				navigation[i].addMouseTrackListener(new MouseTrackAdapter() {

					public void mouseEnter(MouseEvent e) {
						// Hover moves only between NORMAL and ENTER, so disabled and selected
						// labels do not react.
						changeNavigationState(buttonIndex, STATE_NORMAL, STATE_ENTER, false);
					}

					public void mouseExit(MouseEvent e) {
						changeNavigationState(buttonIndex, STATE_ENTER, STATE_NORMAL, false);
					}
				});
				navigation[i].addMouseListener(new MouseAdapter() {

					public void mouseDown(MouseEvent e) {
						// A press moves ENTER to HOLD. mouseUp acts only from HOLD, so a release
						// counts only if the press started on this label.
						changeNavigationState(buttonIndex, STATE_ENTER, STATE_HOLD, false);
					}

					public void mouseUp(MouseEvent e) {
						// The previous selection is kept so it can be selected again if the new
						// component fails to open.
						final int tempolaryIndex = lastSelectedNavigation;
						if (lastSelectedNavigation == -1 || (lastSelectedNavigation != -1 && !getComponent(lastSelectedNavigation).checkDirty())) {
							// HOLD to DOWN also demotes the old DOWN label. If showComponent
							// fails, the old label is made DOWN again. For example, with 0
							// selected and 2 failing, 0 ends DOWN and 2 ends NORMAL; with no
							// previous selection, the -1 index clears the selection.
							if (changeNavigationState(buttonIndex, STATE_HOLD, STATE_DOWN, false)) {
								if (!showComponent(buttonIndex)) {
									changeNavigationState(tempolaryIndex, STATE_NORMAL, STATE_DOWN, false);
								}
							}
						} else if (getComponent(lastSelectedNavigation).checkDirty() && buttonIndex != lastSelectedNavigation) {

							int msg = Messenger.askWithCancel(shell, "Do you want to save?", "Do you want to save?");
							// On CANCEL the clicked label drops from HOLD back to NORMAL; the
							// previous component stays shown.
							if (msg != SWT.YES && msg != SWT.NO) {
								if (msg == SWT.CANCEL) {
									changeNavigationState(buttonIndex, STATE_HOLD, STATE_NORMAL, false);
									changeNavigationState(lastSelectedNavigation, STATE_HOLD, STATE_DOWN, false);
								}
							} else {
								if (msg == SWT.YES) {
									IssueListSession.saveRevision();
								}
								int checkinID = IssueListSession.getIssueListRecord().getCheckInRecord().getChkinid();
								if (RecordLockOperator.isRecordLock(checkinID, 'c')) {
									System.out.println("Unlock checkin " + checkinID + " : " + RecordLockOperator.unlockRecord(checkinID, 'c'));
								}
								// After saving or discarding, this follows the same path as a
								// click on a clean component.
								if (changeNavigationState(buttonIndex, STATE_HOLD, STATE_DOWN, false)) {
									if (!showComponent(buttonIndex)) {
										changeNavigationState(tempolaryIndex, STATE_NORMAL, STATE_DOWN, false);
									}
								}
							}

						}
					}
				});
			}
		}
		// Applied once all labels exist, so each permitted label moves from DISABLE to NORMAL.
		initialInterfaceByPermission();
		// panel
		panel.setBackground(bgBase);
		// ScrolledComposite does not size its content, so the panel gets 106 px by navGap + 85*n;
		// three components give 260 px.
		panel.setSize(106, navGap + (navHeight + navGap) * context.getSize());
		// scrollable
		scrollable.setBackground(bgBase);
		scrollable.setContent(panel);
		// tabFolder
		ConfigGui.setCTabFolderOption(tabFolder, SWT.NONE);
		this.tabFolder.setFont(Config.getTheme().getFontHeader());
		shell.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent event) {
				// Marks the window gone so isClosed() reports true after dispose, however the
				// shell was destroyed.
				close = true;
			}
		});
		shell.addShellListener(new ShellAdapter() {

			public void shellClosed(ShellEvent e) {
				// Honours a veto already set by the first shell listener.
				if (!e.doit) {
					return;
				}
				int answer = SWT.YES;
				// Confirmation is skipped when close is already true, as when close() is called
				// from code.
				if (!close) {
					answer = Messenger.showCustom(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, CommonMessage.getString("Title.Close"), CommonMessage.getString("MESSAGE_CLOSE"));
				}
				if (answer == SWT.YES) {
					close = true;
					e.doit = true;
					// Close all components of module.
					for (int i = 0; i < context.getSize(); i++) {
						LmComponent component = context.getComponent(i);
						if (component != null && !component.isClosed()) {
							close &= (component.close() == 1);
						}
						if (!close) {
							e.doit = false;
							break;
						}
					}
				} else {
					close = false;
					e.doit = false;
				}
				if (close) {
					// Only a fully accepted close returns control to the control center.
					ControlCenter.callMain();
				}
			}
		});
		shell.addHelpListener(new HelpListener() {

			public void helpRequested(HelpEvent event) {

			}
		});
		tabFolder.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (!close) {
					// Maps the tab text to a label index through the module's component name list.
					// A missing name yields -1, which clears the current selection.
					int navigationIndex = Arrays.asList(Config.getModule().getComponents(context.getModuleId())).indexOf(((CTabItem) e.item).getText());
					changeNavigationState(navigationIndex, STATE_NORMAL, STATE_DOWN, false);
				}
			}
		});
		tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {

			public void close(CTabFolderEvent e) {
				// The tab text is mapped back to the component index, and the component's close()
				// must return 1 to let the tab go. Disposing the tab then resets its label through
				// the listener added in showComponent.
				int index = Config.getModule().indexOf(context.getModuleId(), ((CTabItem) e.item).getText());
				if (context.getComponent(index).close() == 1) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}

			public void showList(CTabFolderEvent e) {
				// Suppresses the tab folder's overflow list.
				e.doit = false;
			}
		});
	}

	/**
	 * Close window.
	 */
	public boolean close() {
		// Set before shell.close() so the ShellAdapter skips the confirmation. The return value is
		// false if a listener vetoed: a cancelled save or a component refusing to close.
		close = true;
		shell.close();
		return close;
	}

	/**
	 * Return state of window.
	 * 
	 * @return true if window has been opened.
	 */
	public boolean isOpened() {
		return opened;
	}

	/**
	 * Return state of window.
	 * 
	 * @return true if window close and disposed.
	 */
	public boolean isClosed() {
		return close;
	}

	/**
	 * Show window.
	 */
	public void show() {
		// Re-reads the theme colour; it only affects controls built later by createInstance.
		bgBase = Config.getTheme().getBgBase();
		// A null or disposed shell is rebuilt and show() runs again; the rebuilt shell is
		// available, so this recursion ends after one level.
		if (isAvailable()) {
			// Initial menu.
			initialInterfaceByPermission();
			String staffName = "";
			Staff staff = LmSession.getCurrentStaff();
			// staffId -1 means no staff member; otherwise the title gets the full name and the
			// first three characters of the location id, which must be at least three long.
			if (staff.getStaffId() != -1) {
				staffName = " (" + staff.getFullName() + ":" + staff.getLocationId().substring(0, 3) + ")";
			}
			shell.setText(context.getWindowTitle() + staffName);
			// Show first component of module, if module has only one component.
			if (isOpened()) {
				updateStaffRelatedContent();
				if (!shell.getVisible()) {
					shell.setVisible(true);
				}
				shell.forceActive();
			} else {
				// A single-component module opens component 0 before the window first appears.
				if (context.getSize() == 1) {
					showComponent(0);
					updateStaffRelatedContent();
				}
				open();
			}
		} else {
			createInstance();
			show();
		}
	}

	/**
	 * Show component by index
	 * 
	 * @param componentIndex
	 *            index of component
	 */
	private boolean showComponent(final int componentIndex) {
		// A wait cursor covers component creation, which may be slow.
		shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
		LmComponent component = context.getComponent(componentIndex);
		// An existing, unclosed component is reused. Otherwise a new tab is added and the context
		// creates the component in it.
		if ((component == null) || ((component != null) && component.isClosed())) {
			CTabItem tab = new CTabItem(tabFolder, SWT.NONE);
			component = context.createComponent(componentIndex, tab);
			final int index = componentIndex;
			// When the tab is disposed, whether closed by the user or removed after a failed
			// creation, the label goes from DOWN back to NORMAL.
			tab.addDisposeListener(new DisposeListener() {

				public void widgetDisposed(DisposeEvent e) {
					changeNavigationState(index, STATE_DOWN, STATE_NORMAL, false);
				}
			});
		}
		shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
		if (component == null) {
			// The last tab is the one just added, so a failed creation removes only that tab
			// before reporting the error.
			tabFolder.getItem(tabFolder.getItemCount() - 1).dispose();
			String message = "An error occurs while create component";
			Messenger.error(shell, message);
			return false;
		} else {
			// Reached for both reused and new components.
			component.show();
			return true;
		}
	}

	/**
	 * To check window is available to show or update,
	 * 
	 * @return true if not null or disposed.
	 */
	private boolean isAvailable() {
		// Used by show, updateStaffRelatedContent and minimize before they touch the shell.
		if (shell == null) {
			return false;
		}
		// To check whether shell is disposed or not.
		if (shell.isDisposed()) {
			return false;
		}
		return true;
	}

	/**
	 * Change state of navigation.
	 * 
	 * @param previousState
	 *            previous state of navigation.
	 * @param preferredState
	 *            it will be changed if previousState equal current state.
	 * @return true if the state was changed.
	 */
	private boolean changeNavigationState(int indexOfNavigation, int previousState, int preferredState, boolean bypass) {
		// Index -1 means deselect: the current DOWN label is forced to NORMAL through bypass, and
		// the call reports no change.
		if (indexOfNavigation == -1) {
			if (lastSelectedNavigation > -1) {
				changeNavigationState(lastSelectedNavigation, STATE_DOWN, STATE_NORMAL, true);
			}
			return false;
		}
		// bypass skips the state check; otherwise the change happens only when the label is in
		// previousState.
		if (bypass || navigationState[indexOfNavigation] == previousState) {
			// Moving a label to DOWN first demotes the previous DOWN label and records the new
			// index, so only one label is tracked as selected.
			if (preferredState == STATE_DOWN) {
				if (lastSelectedNavigation >= 0) {
					// The demoted label is redrawn at once.
					if (changeNavigationState(lastSelectedNavigation, STATE_DOWN, STATE_NORMAL, false))
						navigation[lastSelectedNavigation].update();
				}
				lastSelectedNavigation = indexOfNavigation;
			}
			navigationState[indexOfNavigation] = preferredState;
			navigation[indexOfNavigation].setImage(ImageOperator.loadNavigationMenu(context.getComponentImageName(indexOfNavigation), STATE_IMAGE[preferredState]));
			return true;
		}
		return false;
	}

	/**
	 * Called at build time and on every show(). Quick-link item 0 is left alone, and item i is
	 * enabled by the permission at i-1. In offline mode every label is enabled; otherwise labels
	 * follow the module and component permission. Only DISABLE and NORMAL are swapped, so a
	 * selected label keeps DOWN unless permission is lost.
	 */
	public void initialInterfaceByPermission() {
		if (menuLmQuickLink != null) {
			MenuItem[] menuLms = menuLmQuickLink.getItems();
			for (int i = 1; i < menuLms.length; i++) {
				if (LmSession.hasPermission(LM.PERM_MAIN_CONTAINING[i - 1], false)) {
					menuLms[i].setEnabled(true);
				} else {
					menuLms[i].setEnabled(false);
				}
			}
		}
		if (menuSystem != null) {
			// The System menu's enabled state follows hasPermission(0).
			menuSystem.setEnabled(LmSession.hasPermission(0));
		}
		for (int i = 0; i < context.getSize(); i++) {
			if (Config.getModule().isOnline() && !LmSession.hasPermission(LM.PERM_MODULE[context.getModuleId()][context.getComponentId(i)], false)) {
				if (navigationState[i] != STATE_DISABLE) {
					navigationState[i] = STATE_DISABLE;
					navigation[i].setImage(ImageOperator.loadNavigationMenu(context.getComponentImageName(i), STATE_IMAGE[STATE_DISABLE]));
				}
			} else {
				if (navigationState[i] == STATE_DISABLE) {
					navigationState[i] = STATE_NORMAL;
					navigation[i].setImage(ImageOperator.loadNavigationMenu(context.getComponentImageName(i), STATE_IMAGE[STATE_NORMAL]));
				}
			}
		}
	}

	/**
	 * For module 0, component 0 is cast to AuthenticationController, so it must be one. Other
	 * modules pass the current staff to every created component, including closed ones.
	 */
	public void updateStaffRelatedContent() {
		if ((context.getModuleId() == 0) && isAvailable()) {
			LmComponent component = context.getComponent(0);
			if ((component != null) && !component.isClosed()) {
				AuthenticationController authentication = (AuthenticationController) component;
				authentication.updateContent();
			}
		} else if (isAvailable()) {
			Staff staff = LmSession.getCurrentStaff();
			for (int i = 0; i < context.getSize(); i++) {
				LmComponent component = context.getComponent(i);
				if (component != null)
					component.updatePermission(staff);
			}

		}
	}

	/**
	 * Get component in the lm window by index.
	 * 
	 * @param index
	 * @return lm component in index.
	 */
	protected LmComponent getComponent(int index) {
		// Index into the context's component list; the entry may be null if the component has not
		// been created.
		return this.context.getComponent(index);
	}

	/**
	 * Get size of component in the lm window.
	 * 
	 * @return length of component array.
	 */
	protected int getSize() {
		// Number of components and navigation labels in this window.
		return this.context.getSize();
	}

	/**
	 * Hides the shell rather than iconifying it; a later show() makes it visible again through the
	 * opened branch.
	 */
	public void minimize() {
		if (isAvailable() && isOpened()) {
			shell.setVisible(false);
		}
	}
}
