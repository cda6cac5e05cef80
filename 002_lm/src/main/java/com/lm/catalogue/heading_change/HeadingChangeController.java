/*
 * Hosts the heading-change screen in a tab supplied by the component context and manages its
 * lifecycle. The constructor loads a locale-specific message bundle into a static field, builds
 * the view and places it in the parent tab. The dialog reads that bundle through getMessages, so a
 * controller must be constructed before it is used. show brings the tab forward, and close
 * disposes the view and then the tab.
 */
package com.lm.catalogue.heading_change;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.dboperator.bean.Staff;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Composite;

public class HeadingChangeController implements LmComponent
{
    private boolean closed              = false;
    private LmComponentContext context  = null;
    private HeadingChangeView view      = null;
    
    /**
     * Shared by every instance and replaced on each construction; it stays null until the first
     * controller is built.
     */
    static ResourceBundle  messages;
    
    public HeadingChangeController( Composite parent, LmComponentContext context )
    {
        this.context = context;
        // The locale comes from the configured language and country, and it must be loaded before
        // the view is created so that widgets built during construction can read it.
        messages = ResourceBundle.getBundle( "com.lm.catalogue.heading_change.message.MessagesBundle",  //$NON-NLS-1$
                                                new Locale( Config.getLanguage(), Config.getCountry() ) );
        view = new HeadingChangeView( parent, this );
        
        this.context.getParentTab().setControl( view );
    }

    public static ResourceBundle getMessages()
    {
        return messages;
    }
    
    /*
     * (non-Javadoc)
     * @see com.lm.LmComponent#show()
     */
    public void show()
    {
        // Selects this tab in its enclosing folder, and the next line scrolls the folder so the
        // tab is visible.
        context.getParentTab().getParent().setSelection( context.getParentTab() );
        context.getParentTab().getParent().showSelection();
    }

    /*
     * (non-Javadoc)
     * @see com.lm.LmComponent#close()
     */
    public int close()
    {
        // Close
        closed = true;
        // closed was set just above, so the view and tab are always disposed here.
        if ( closed )
        {
            // Dispose all objects
            view.dispose();
            // The tab can already be gone, for example when the folder was disposed first, so it
            // is disposed only if it still exists.
            if ( !context.getParentTab().isDisposed() )
            {
                context.getParentTab().dispose();
            }
        }
        return 1;
    }

    public boolean isClosed()
    {
        return closed;
    }
    
    public void updatePermission( Staff staff )
    {
    }

    public boolean checkDirty()
    {
        // Always reports no unsaved changes, so callers never need to ask before closing.
        return false;
    }
}
