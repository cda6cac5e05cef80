/*
 * Builds the union catalogue management screen: a tab folder with a rule tab and a settings tab,
 * placed inside the component's parent tab. The constructor creates both composites, selects the
 * first tab and installs the folder as the parent tab's control. The host then calls show() to
 * bring that tab forward and close() to dispose it. checkDirty() always reports false and
 * updatePermission() does nothing.
 */
package com.lm.management.unioncatalogue;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.view.swt.LMTabFolder;
import com.lm.unioncatalogue.UCRuleComposite;
import com.lm.unioncatalogue.UCSettingsComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class UCManagementComponent implements LmComponent {

    /**
     * Set only by close() and reported by isClosed().
     */
    private boolean closed=false;

    private Composite parent;
    private LmComponentContext context;
    /**
     * Held in a field so close() can dispose it later.
     */
    private UCRuleComposite ucRuleComposite =null;
    private UCSettingsComposite ucSettingsComposite =null;

    @Override
    public void updatePermission(Staff staff) {
    }

    @Override
    public boolean checkDirty() {
        return false;
    }	

    public  UCManagementComponent(Composite parentInit, LmComponentContext contextInit) {

        context=contextInit;
        parent=parentInit;

        //>> create tab folder
        LMTabFolder tabFolder = new LMTabFolder(parent, SWT.NONE, true);

        //>> add each component into tab folder
        ucRuleComposite = new UCRuleComposite(tabFolder.getComposite());
        tabFolder.createTab("UC Rule", SWT.NONE, ucRuleComposite);

        ucSettingsComposite = new UCSettingsComposite(tabFolder.getComposite());
        tabFolder.createTab("UC Settings", SWT.NONE, ucSettingsComposite);

        // Index 0 is the rule tab, because tabs take their index from creation order.
        tabFolder.select(0);

        //>> set parent tab to layout under
        context.getParentTab().setControl(tabFolder.getComposite());	   

    }

    @Override
    public void show()
    {
        // Selects the parent tab within its own folder and then scrolls that folder so the tab is
        // visible.
        context.getParentTab().getParent().setSelection(context.getParentTab());
        context.getParentTab().getParent().showSelection();
    }

    @Override
    public int close() {
        int closeconfirm=0;
        // The component is marked closed before anything is disposed, and the method always
        // returns 1.
        closed=true;
        closeconfirm=1;
        //>> close each tab
        if(!context.getParentTab().isDisposed())
        {
            // Skipped when the parent tab has already been disposed, for example by an earlier
            // close().
            context.getParentTab().dispose();
        }

        if(!ucRuleComposite.isDisposed()){
            ucRuleComposite.dispose();
        }
        
        return closeconfirm;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }	

}
