/*
 * Hosts the circulation notice screen as an application component. The constructor puts itself in
 * as the control of the context's parent tab, then builds a fixed-size CTabFolder with one
 * "Notice" item whose content is a MainNoticeTab. show and close act on that parent tab, either
 * selecting it in its own folder or disposing it, and isClosed reports the flag that close sets.
 * The component has no dirty state and ignores permission updates.
 */
package com.lm.circulation.circnotice.ui;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.circulation.circnotice.notice.ui.MainNoticeTab;
import com.lm.common.config.Config;
import com.lm.common.dboperator.bean.Staff;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class CircNoticeTab extends Composite implements LmComponent
{
    /**
     * Same bundle as MainNoticeTab; here it only supplies the "Notice" tab label.
     */
    ResourceBundle messages;
    /**
     * Set by close and never cleared, so isClosed stays true after the first close.
     */
    private boolean closed=false;
    private LmComponentContext context;
    public CircNoticeTab(Composite parent,LmComponentContext context)
    {
        super(parent, SWT.NONE);
        this.context=context;
        // Registers this composite with the tab before any children are built; context and its
        // parent tab must be non-null or this line throws.
        this.context.getParentTab().setControl(this);
        setBackground(Config.getTheme().getBgBase());
        setLayout(new FormLayout());
        messages =ResourceBundle.getBundle("com.lm.circulation.circnotice.notice.message.CircNoticeMessages",new Locale(Config.getLanguage(),Config.getCountry()));
        
        CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT|SWT.BORDER);
        FormData formData_tabFolder = new FormData();
        // All four attachments use offset 0%, so the folder keeps a fixed area from 5 to 896
        // across and 5 to 659 down and does not follow the window size.
        formData_tabFolder.bottom = new FormAttachment(0, 659);
        formData_tabFolder.top = new FormAttachment(0, 5);
        formData_tabFolder.right = new FormAttachment(0, 896);
        formData_tabFolder.left = new FormAttachment(0, 5);
        tabFolder.setLayoutData(formData_tabFolder);
        
        // A single colour with one 100% stop paints the selected tab in a solid fill, and true
        // makes the gradient vertical.
        tabFolder.setSelectionBackground(Config.getTheme().getColorTabGradient(1), new int[]{100}, true);
        tabFolder.setForeground(Config.getTheme().getColorTextNorm());
        tabFolder.setBackground(Config.getTheme().getBgBase());
        CTabItem noticeTabItem=new CTabItem(tabFolder,SWT.NONE);
        noticeTabItem.setText(messages.getString("Notice"));
        noticeTabItem.setFont(Config.getTheme().getFontText());
        
        MainNoticeTab noticeTab=new MainNoticeTab(tabFolder, SWT.NONE);
        noticeTabItem.setControl(noticeTab);
        
        // Selects index 0, the only item, so the notice panel shows at once.
        tabFolder.setSelection(0);
        
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
    }
    
    protected void checkSubclass()
    {
        // 禁用子类检查。
    }

    @Override
    public void show()
    {
        // getParent of the parent tab is the folder that holds it; the tab is selected first, and
        // showSelection then scrolls the folder so the tab is visible.
        context.getParentTab().getParent().setSelection(context.getParentTab());
        context.getParentTab().getParent().showSelection();
    }

    @Override
    public int close()
    {
        // Because the flag is set just before the test, the branch below always runs: the tab is
        // disposed if it still exists, and 1 is returned.
        closed=true;
        if(closed)
        {
            // Skips the dispose when the tab is already disposed, so a repeated close still
            // returns 1.
            if(context.getParentTab().isDisposed()==false)
                context.getParentTab().dispose();
            return 1;
        }
        return 0;
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public boolean checkDirty()
    {
        // Reports no unsaved changes in any state.
        return false;
    }

    @Override
    public void updatePermission(Staff staff)
    {
    }
}
