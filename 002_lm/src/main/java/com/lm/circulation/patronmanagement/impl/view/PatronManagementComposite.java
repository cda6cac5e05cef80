/*
 * Builds an SWT patron-management view: a bordered tab folder whose first tab, "Browser", holds an
 * empty search area above a strip of action buttons. The constructor builds the widget tree
 * top-down and sets FormData attachments so the search area stretches with the window while the
 * buttons keep fixed sizes. Some buttons are placed relative to buttons created after them, so
 * their FormData is created early and completed later, which makes the creation order matter.
 * Callers reach the folder through getTabFolder and add numbered editor tabs with createTab, which
 * shares a static counter across all instances.
 */
package com.lm.circulation.patronmanagement.impl.view;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Patron management view: a tab folder whose browser tab holds the search
 * area and the action buttons.
 */
public class PatronManagementComposite extends Composite {

    // Components
    protected Button newButton;
    /**
     * The action buttons and containers are protected so subclasses can reach them; this class
     * sets only their look and placement.
     */
    protected Button editButton;
    protected Button viewButton;
    protected Button deleteButton;
    protected Button printButton;
    protected Button previousButton;
    protected Button nextButton;
    protected Button copyButton;
    protected Button mergeButton;
    /**
     * The folder fills this composite and holds the Browser tab plus every tab later added by
     * createTab.
     */
    protected CTabFolder tab;

    protected CTabItem tab1;
    protected Composite menuComposite;
    /**
     * Left empty here; its FillLayout makes whatever child is added later fill the whole search
     * area.
     */
    protected Composite ptnSearchComp;
    /**
     * Static, so it is shared by every instance of this view; tab numbers keep rising across views
     * and are never reset or reused.
     */
    private static int countTab = 1;

    /**
     * Must run on the UI thread, because widget constructors and Display.getCurrent() both need
     * it, and Display.getCurrent() returns null on any other thread.
     */
    public PatronManagementComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new FormLayout());
        setBackground(Config.getTheme().getBgBase());
        {
            tab = new CTabFolder(this, SWT.BORDER | SWT.FLAT);
            // Non-simple mode gives the tabs the curved CTabFolder shape instead of plain
            // rectangles.
            tab.setSimple(false);
            ConfigGui.setCTabFolderOption(tab, 1);
            tab.setBackground(Config.getTheme().getBgBase());
            {
                FormData fd_tab = new FormData();
                // A percentage of 100 with a negative offset pins an edge 5 px inside the far
                // side, so together with the 0 and 5 attachments the folder keeps a 5 px margin on
                // all sides and resizes with the parent.
                fd_tab.bottom = new FormAttachment(100, -5);
                fd_tab.right = new FormAttachment(100, -5);
                fd_tab.top = new FormAttachment(0, 5);
                fd_tab.left = new FormAttachment(0, 5);
                tab.setLayoutData(fd_tab);
            }
            {
                tab1 = new CTabItem(tab, SWT.NONE);
                tab1.setText("Browser");
                {
                    Composite main = new Composite(tab, SWT.NONE);
                    main.setBackground(Config.getTheme().getBgBase());
                    main.setLayout(new FormLayout());
                    // A tab item only shows a control whose parent is the folder, which is why
                    // main is created with tab as its parent and not tab1.
                    tab1.setControl(main);
                    // Selecting the Browser tab makes it visible on first display; without a
                    // selection the folder could show no tab content.
                    tab.setSelection(tab1);
                    {
                        ptnSearchComp = new Composite(main, SWT.NONE);
                        ptnSearchComp.setLayout(new FillLayout());
                        ptnSearchComp.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                        ptnSearchComp.setBackground(Config.getTheme().getBgBase());
                        ptnSearchComp.setFont(Config.getTheme().getFontText());
                        {
                            FormData fd_ptnSearchComp = new FormData();
                            // Stopping 45 px above the bottom leaves room for the button strip.
                            // For a main area 400 px tall, the search area spans 5 to 355.
                            fd_ptnSearchComp.bottom = new FormAttachment(100, -45);
                            fd_ptnSearchComp.right = new FormAttachment(100, -5);
                            fd_ptnSearchComp.top = new FormAttachment(0, 5);
                            fd_ptnSearchComp.left = new FormAttachment(0, 5);
                            ptnSearchComp.setLayoutData(fd_ptnSearchComp);
                        }
                    }
                    {
                        menuComposite = new Composite(main, SWT.NONE);
                        menuComposite.setBackground(Config.getTheme().getBgBase());
                        {
                            FormData fd_menuComposite = new FormData();
                            fd_menuComposite.bottom = new FormAttachment(100, -5);
                            fd_menuComposite.right = new FormAttachment(100, -5);
                            // Attaching the top to the search area's bottom edge plus 5 makes the
                            // strip follow the search area. With the 400 px example it spans 360
                            // to 395, so the strip is always 35 px tall whatever the window size.
                            fd_menuComposite.top = new FormAttachment(ptnSearchComp, 5, SWT.BOTTOM);
                            fd_menuComposite.left = new FormAttachment(0, 5);
                            menuComposite.setLayoutData(fd_menuComposite);
                        }
                        {
                            menuComposite.setLayout(new FormLayout());
                        }
                        {
                            // The row is laid out left to right as Copy, New, Edit, View, Delete,
                            // Print, Merge, with Previous and Next pinned to the right edge.
                            newButton = new Button(menuComposite, SWT.FLAT);
                            newButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                            newButton.setBackground(Config.getTheme().getBgBase());
                            newButton.setFont(Config.getTheme().getFontBold());
                            {
                                FormData fd_newButton = new FormData();
                                // Only a height is set here because New is placed relative to
                                // Copy, which does not exist yet; its attachments are added to
                                // this same FormData object once copyButton is created.
                                fd_newButton.height = 24;
                                newButton.setLayoutData(fd_newButton);
                            }
                            // An ampersand marks the mnemonic letter, so "&New" shows N underlined
                            // and can be triggered with it.
                            newButton.setText("&New");
                        }
                        {
                            editButton = new Button(menuComposite, SWT.FLAT);
                            editButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                            editButton.setBackground(Config.getTheme().getBgBase());
                            editButton.setFont(Config.getTheme().getFontBold());
                            {
                                FormData fd_editButton = new FormData();
                                // Each middle button hangs off the right edge of the previous one:
                                // left is the neighbour's right plus 5 and right is the
                                // neighbour's right plus 75, giving a 70 px button with a 5 px
                                // gap. Top and bottom copy the neighbour, so every button in the
                                // chain shares Copy's vertical span.
                                fd_editButton.right = new FormAttachment(newButton, 75, SWT.RIGHT);
                                fd_editButton.bottom = new FormAttachment(newButton, 0, SWT.BOTTOM);
                                fd_editButton.top = new FormAttachment(newButton, 0, SWT.TOP);
                                fd_editButton.left = new FormAttachment(newButton, 5, SWT.RIGHT);
                                fd_editButton.height = 24;
                                editButton.setLayoutData(fd_editButton);
                            }
                            editButton.setText("&Edit");
                        }
                        {
                            viewButton = new Button(menuComposite, SWT.FLAT);
                            viewButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                            viewButton.setBackground(Config.getTheme().getBgBase());
                            viewButton.setFont(Config.getTheme().getFontBold());
                            {
                                FormData fd_viewButton = new FormData();
                                fd_viewButton.bottom = new FormAttachment(editButton, 0, SWT.BOTTOM);
                                fd_viewButton.top = new FormAttachment(editButton, 0, SWT.TOP);
                                fd_viewButton.right = new FormAttachment(editButton, 75, SWT.RIGHT);
                                fd_viewButton.left = new FormAttachment(editButton, 5, SWT.RIGHT);
                                fd_viewButton.height = 24;
                                viewButton.setLayoutData(fd_viewButton);
                            }
                            viewButton.setText("&View");
                        }
                        {
                            deleteButton = new Button(menuComposite, SWT.FLAT);
                            deleteButton.setBackground(Config.getTheme().getBgBase());
                            deleteButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                            deleteButton.setFont(Config.getTheme().getFontBold());
                            {
                                FormData fd_deleteButton = new FormData();
                                fd_deleteButton.bottom = new FormAttachment(viewButton, 0, SWT.BOTTOM);
                                fd_deleteButton.top = new FormAttachment(viewButton, 0, SWT.TOP);
                                fd_deleteButton.right = new FormAttachment(viewButton, 75, SWT.RIGHT);
                                fd_deleteButton.left = new FormAttachment(viewButton, 5, SWT.RIGHT);
                                fd_deleteButton.height = 24;
                                deleteButton.setLayoutData(fd_deleteButton);
                            }
                            deleteButton.setText("&Delete");
                        }
                        {
                            printButton = new Button(menuComposite, SWT.FLAT);
                            printButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                            printButton.setBackground(Config.getTheme().getBgBase());
                            printButton.setFont(Config.getTheme().getFontBold());
                            {
                                FormData fd_printButton = new FormData();
                                fd_printButton.bottom = new FormAttachment(deleteButton, 0, SWT.BOTTOM);
                                fd_printButton.top = new FormAttachment(deleteButton, 0, SWT.TOP);
                                fd_printButton.right = new FormAttachment(deleteButton, 75, SWT.RIGHT);
                                fd_printButton.left = new FormAttachment(deleteButton, 5, SWT.RIGHT);
                                fd_printButton.height = 24;
                                printButton.setLayoutData(fd_printButton);
                            }
                            printButton.setText("&Print");
                        }
                        {
                            // Previous is placed relative to Next and Merge, which come later, so
                            // only its height is set now and its attachments are added when those
                            // buttons exist.
                            previousButton = new Button(menuComposite, SWT.FLAT);
                            previousButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                            previousButton.setBackground(Config.getTheme().getBgBase());
                            previousButton.setFont(Config.getTheme().getFontBold());
                            {
                                FormData fd_previousButton = new FormData();
                                fd_previousButton.height = 24;
                                previousButton.setLayoutData(fd_previousButton);
                            }
                            previousButton.setText("Pre&vious");
                        }
                        {
                            nextButton = new Button(menuComposite, SWT.FLAT);
                            // place the previous button just left of the next button
                            {
                                // The cast works because the FormData set for previousButton above
                                // is the object returned here; changing its fields moves the
                                // button without another setLayoutData call.
                                FormData fd_previousButton = (FormData) previousButton.getLayoutData();
                                // These offsets put Previous 70 px wide, ending 5 px to the left
                                // of Next.
                                fd_previousButton.left = new FormAttachment(nextButton, -75, SWT.LEFT);
                                fd_previousButton.right = new FormAttachment(nextButton, -5, SWT.LEFT);
                            }
                            nextButton.setBackground(Config.getTheme().getBgBase());
                            nextButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                            nextButton.setFont(Config.getTheme().getFontBold());
                            {
                                FormData fd_nextButton = new FormData();
                                // Next is pinned to the right edge, from 75 px to 5 px inside it,
                                // so it and Previous stay right-aligned when the strip widens.
                                fd_nextButton.left = new FormAttachment(100, -75);
                                fd_nextButton.right = new FormAttachment(100, -5);
                                // Next takes its vertical span from Previous's top: with
                                // Previous's top at 5, Next spans 5 to 29.
                                fd_nextButton.bottom = new FormAttachment(previousButton, 24, SWT.TOP);
                                fd_nextButton.top = new FormAttachment(previousButton, 0, SWT.TOP);
                                fd_nextButton.height = 24;
                                nextButton.setLayoutData(fd_nextButton);
                            }
                            nextButton.setText("Ne&xt");
                        }
                        {
                            copyButton = new Button(menuComposite, SWT.FLAT);
                            // the new button follows the copy button, which is the first in the row
                            {
                                // Now that copyButton exists, New's earlier FormData gets its
                                // attachments. This places New from 80 to 150 px and, through the
                                // chain, Edit at 155–225, View at 230–300, Delete at 305–375 and
                                // Print at 380–450.
                                FormData fd_newButton = (FormData) newButton.getLayoutData();

                                fd_newButton.right = new FormAttachment(copyButton, 75, SWT.RIGHT);
                                fd_newButton.bottom = new FormAttachment(copyButton, 0, SWT.BOTTOM);
                                fd_newButton.top = new FormAttachment(copyButton, 0, SWT.TOP);
                                fd_newButton.left = new FormAttachment(copyButton, 5, SWT.RIGHT);
                            }
                            {
                                FormData fd_copyButton = new FormData();
                                // Copy is the row's only absolute anchor: 5 to 75 px across and 5
                                // to 30 px down, so the left-hand buttons span 25 px vertically
                                // inside the 35 px strip.
                                fd_copyButton.right = new FormAttachment(0, 75);
                                fd_copyButton.top = new FormAttachment(0, 5);
                                fd_copyButton.bottom = new FormAttachment(0, 30);
                                fd_copyButton.left = new FormAttachment(0, 5);
                                copyButton.setLayoutData(fd_copyButton);
                            }
                            // Unlike the other buttons, Copy and Merge get no foreground colour or
                            // height hint. Their vertical size comes from their attachments alone.
                            copyButton.setText("Cop&y");
                            copyButton.setBackground(Config.getTheme().getBgBase());
                            copyButton.setFont(Config.getTheme().getFontBold());

                        }
                        {
                            mergeButton = new Button(menuComposite, SWT.FLAT);

                            // align the previous button vertically with the merge button
                            {
                                FormData fd_previousButton = (FormData) previousButton.getLayoutData();
                                // Tying Previous to Merge's top, which matches Copy's top, puts
                                // the right-hand pair on the same line as the left-hand row: 5 to
                                // 29, one pixel shorter than the 5 to 30 span of the others.
                                fd_previousButton.bottom = new FormAttachment(mergeButton, 24, SWT.TOP);
                                fd_previousButton.top = new FormAttachment(mergeButton, 0, SWT.TOP);
                            }
                            {
                                FormData fd_mergeButton = new FormData();
                                // Merge continues the chain after Print, at 455 to 525 px. If the
                                // strip is narrower than about 680 px, it overlaps the right-hand
                                // Previous and Next pair.
                                fd_mergeButton.right = new FormAttachment(printButton, 75, SWT.RIGHT);
                                fd_mergeButton.bottom = new FormAttachment(printButton, 0, SWT.BOTTOM);
                                fd_mergeButton.top = new FormAttachment(printButton, 0, SWT.TOP);
                                fd_mergeButton.left = new FormAttachment(printButton, 5, SWT.RIGHT);
                                mergeButton.setLayoutData(fd_mergeButton);
                            }
                            mergeButton.setText("&Merge");
                            mergeButton.setBackground(Config.getTheme().getBgBase());
                            mergeButton.setFont(Config.getTheme().getFontBold());
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns the live folder, not a copy, so callers can add, select or dispose tabs directly.
     */
    public CTabFolder getTabFolder() {
        return tab;
    }

    // create new tab
    public CTabItem createTab(Composite composite) {

        // The composite must have been created with the folder from getTabFolder as its parent,
        // because CTabItem.setControl rejects a control whose parent is a different widget.
        CTabItem temp = new CTabItem(tab, SWT.NONE);
        temp.setControl(composite);
        // The counter is read and then incremented, so the first call on any instance yields
        // "[1]-Editor", the next "[2]-Editor", and so on. The new tab is not selected here, so the
        // Browser tab stays in front until a caller changes the selection.
        temp.setText("[" + (countTab++) + "]-Editor");
        return temp;
    }
}
