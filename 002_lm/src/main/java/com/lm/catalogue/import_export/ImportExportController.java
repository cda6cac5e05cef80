/*
 * Connects the import/export view to the import workflows through listeners. The panel-switch
 * buttons toggle between the import and export views. The remove-tag button edits a
 * comma-separated tag list in a dialog. The two import buttons set the retrieve-from-Z flag on the
 * shared object, check the tag fields and then run either the file workflow, which is created
 * once, or a new Z39.50 workflow. Message bundles are loaded lazily into static fields and cached.
 */
package com.lm.catalogue.import_export;

import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.catalogue.import_export.common.ImportFromZWorkflow;
import com.lm.catalogue.import_export.common.ImportWorkflow;
import com.lm.catalogue.import_export.ui.ImportExportComposite;
import com.lm.common.config.Config;
import com.lm.common.misc.DialogSimpleText;
import com.lm.common.misc.Messenger;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Controller for Import-Export.
 */
public class ImportExportController
{
    private ImportExportComposite view;
    private ImportExportObject object;
    /**
     * Created once in the constructor and reused by every file import.
     */
    private ImportWorkflow workflow;

    private static ResourceBundle messages;
    private static ResourceBundle errorMessages;
    
    /* default remove tag */
    private static String defaultRemoveTag = "991,992,998";
    
    /**
     * Constructor.
     */
    public ImportExportController( ImportExportComposite view, ImportExportObject object )
    {
        this.view = view;
        this.object = object;
        this.workflow = new ImportWorkflow( view.getShell(), object );
        addListener();
    }

    private void addListener()
    {
        view.getImportView().switchSelection( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                view.show( ImportExport.VIEW_EXPORT );
            }
        } );

        view.getExportView().switchSelection( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                view.show( ImportExport.VIEW_IMPORT );
            }
        } );

        view.getImportView().removingTagSelection( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                DialogSimpleText dialog = new DialogSimpleText( view.getShell(), SWT.APPLICATION_MODAL|SWT.TITLE );
                dialog.setInput(defaultRemoveTag);
                
                // A non-empty stored list replaces the default as the dialog's starting text.
                if ( object.getRemoveTag() != null && object.getRemoveTag().length() > 0 ) 
                    dialog.setInput( object.getRemoveTag() );
                
                dialog.setWidth( 400 );
                dialog.setHeight( 200 );
                dialog.setTitle( "Enter tags to be removed. Example: 100,221,557");
                
                String removeTag = dialog.open();

                // Accepts only three-digit tags separated by commas, so "100,221" is stored while
                // "100, 221", "1000" or an empty string are rejected. A cancelled dialog returns
                // null, and both cases keep the previous value.
                if ( removeTag != null && removeTag.matches( "\\d{3}(,\\d{3})*"  )  )
                    object.setRemoveTag( removeTag );
            }
        } );

        view.getImportView().importSelection( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                /* clean the flag */
                object.setFlagRetrieveFromZ( false );

                if ( view.getImportView().tagValueCorrect() )
                {
                    // The file path is copied into the object only after the tag fields pass
                    // validation, and before the workflow reads it.
                    view.getImportView().fillFilePath();
                    workflow.doit();
                }
                else
                {
                    Messenger.error( view.getShell(), "Item-Tag or Id-Tag not correct." );
                }
            }
        } );

        /* Import from Z39_50 uses its own workflow */
        view.getImportView().importFromZSelection( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                object.setFlagRetrieveFromZ( true );

                if ( view.getImportView().tagValueCorrect() )
                {
                    view.getImportView().fillFilePath();
                    // Unlike the file import, this workflow is built fresh on every click.
                    ImportFromZWorkflow z = new ImportFromZWorkflow( view.getShell(), object );
                    z.doit();
                    // Shown after doit returns, whatever that call did.
                    Messenger.info( view.getShell(), "The records chosen were imported from Z39.50." );
                }
                else
                    Messenger.error( view.getShell(), "Item-Tag or Id-Tag not correct." );
            }
        } );
        
        /* Advance mode of Import: no action */
        view.getImportView().toAdvanceSelection( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            { 

            }    
        } );

    }

    public static ResourceBundle getErrorMessages()
    {
        // Loaded on the first call and cached, so later changes to the configured locale are not
        // picked up.
        if ( errorMessages == null )
        {
            errorMessages = ResourceBundle.getBundle(
                "com.lm.catalogue.import_export.ui.message.ErrorMessages",
                new Locale( Config.getLanguage(), Config.getCountry() ) );
        }
        return errorMessages;
    }
    
    public static ResourceBundle getMessages()
    {
        if ( messages == null )
        {
            // Uses its own bundle, separate from the one loaded in ImportExport, and caches it the
            // same way.
            messages = ResourceBundle.getBundle(
                "com.lm.catalogue.import_export.ui.message.MessagesBundle",
                new Locale( Config.getLanguage(), Config.getCountry() ) );
        }
        return messages;
    }
}
