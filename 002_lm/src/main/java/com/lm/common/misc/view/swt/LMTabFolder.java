/*
 * Wraps an SWT CTabFolder with minimize and maximize buttons shown. Its look comes from twoD and
 * from ConfigGui.setCTabFolderOption. Tabs are added with createTab and then selected or observed
 * by index through the folder.
 */
package com.lm.common.misc.view.swt;

import com.lm.common.config.ConfigGui;

import java.util.ArrayList;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class LMTabFolder extends ALMControl {

    protected CTabFolder tabfolder;
    protected ArrayList<CTabItem> tabitems;

    public LMTabFolder(Composite parent, int style, boolean twoD) {
        tabfolder = new CTabFolder(parent, style);
        control = tabfolder;

        // With true, SWT draws plain square tabs; with false, it draws curved ones.
        tabfolder.setSimple(twoD);
        tabfolder.setMinimizeVisible(true);
        tabfolder.setMaximizeVisible(true);

        tabitems = new ArrayList<CTabItem>();

        ConfigGui.setCTabFolderOption(tabfolder, 0);

    }

    public CTabItem createTab(String tabName, int styleChild, Composite comp) {

        // Each new item is appended after the existing tabs. SWT rejects setControl unless comp's
        // parent is this folder, so build comp on getComposite().
        CTabItem tabitem = new CTabItem(tabfolder, styleChild);
        tabitem.setText(tabName);
        tabitem.setControl(comp);

        return tabitem;
    }

    /**
     * Returns the folder itself, which is the parent that tab contents must be created on.
     */
    public Composite getComposite() {
        return tabfolder;
    }

    /**
     * The index is zero-based in creation order.
     */
    public void select(int tab) {
        tabfolder.setSelection(tab);
    }

    public void addSelectionListener(SelectionListener listener) {
        tabfolder.addSelectionListener(listener);
    }

    public int getSelectionIndex() {
        return tabfolder.getSelectionIndex();
    }

}
