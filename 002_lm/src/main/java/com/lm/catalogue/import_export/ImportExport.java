/*
 * Acts as the tab component for catalogue import and export. The constructor creates a shared
 * ImportExportObject, builds the composite view around it, installs it in the parent tab, attaches
 * an ImportExportController that wires the view's buttons, and opens on the import view. The class
 * also defines constants for view selection, import record types and duplicate handling. close
 * disposes the tab if it still exists, and show brings the tab forward.
 */
package com.lm.catalogue.import_export;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.catalogue.import_export.ui.ImportExportComposite;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Composite;

/**
 * Import-Export-Update Controller.
 */
public class ImportExport implements LmComponent
{
    private ImportExportComposite view;
    private ImportExportObject object;
    private boolean closed = false;
    private LmComponentContext context = null;

    /**
     * Loaded once when the class is initialised, using the locale configured at that moment.
     */
    public static ResourceBundle messages = ResourceBundle.getBundle( "com.lm.catalogue.globalupdate.message.MessagesBundle", //$NON-NLS-1$
        new Locale( Config.getLanguage(), Config.getCountry() ) );

    private Composite parent;

    /* these constants are used by the controller to switch between them */
    public final static int VIEW_IMPORT = 0;
    /**
     * Passed to view.show to choose which panel is visible; the controller switches between
     * VIEW_IMPORT and VIEW_EXPORT.
     */
    public final static int VIEW_EXPORT = 1;
    public final static int VIEW_UPDATE = 2;

    /* controls for import action */
    public final static char IMPORTTYPE_AUTHORITY = '1';
    public final static char IMPORTTYPE_BIBLIOGRAPHIC = '2';
    public final static char IMPORTTYPE_ITEM = '3';
    public final static char IMPORTTYPE_Z3950BIB = '4';

    /* duplication-control-indicator */
    public final static int DUP_REPLACE_NONE = 0;
    /**
     * Values for how duplicate records are treated on import: 0 none, 1 replace, 2 merge.
     */
    public final static int DUP_REPLACE_REPLACE = 1;
    public final static int DUP_REPLACE_MERGE = 2;

    /**
     * Constructor.
     */
    public ImportExport( Composite parent, LmComponentContext context )
    {
        this.parent = parent;
        this.context = context;
        // The same object is given to the view and to the controller, so values the user enters in
        // the view are the ones the workflows read.
        object = new ImportExportObject();
        createContents();
        // Must come after createContents because the controller attaches its listeners to the
        // view; no reference is kept because the listeners hold it.
        new ImportExportController( view, object );
        view.show( ImportExport.VIEW_IMPORT );

    }

    /* (non-Javadoc)
     * @see com.lm.LmComponent#close()
     */
    public int close()
    {
        // Close
        closed = true;
        // closed was just set, so this branch is always taken and close returns 1.
        if ( closed )
        {
            // Dispose all objects
            if ( !context.getParentTab().isDisposed() )
            {
                context.getParentTab().dispose();
            }
            return 1;
        }
        return -1;
    }

    /* (non-Javadoc)
     * @see com.lm.LmComponent#isClosed()
     */
    public boolean isClosed()
    {
        return closed;
    }

    /* (non-Javadoc)
     * @see com.lm.LmComponent#show()
     */
    public void show()
    {
        context.getParentTab().getParent().setSelection( context.getParentTab() );
        context.getParentTab().getParent().showSelection();
    }

    private void createContents()
    {
        view = new ImportExportComposite( parent, object );
        // Configuration is applied before the view is placed in the tab.
        ConfigGui.setControlProperties( view );
        context.getParentTab().setControl( view );
    }

    public void updatePermission( Staff staff )
    {
    }

    public boolean checkDirty()
    {
        return false;
    }
}
