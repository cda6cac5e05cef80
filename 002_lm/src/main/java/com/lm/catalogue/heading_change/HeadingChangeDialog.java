/*
 * Shows heading-change records in a modal, checkable table and lets the user print the rows they
 * tick. The caller passes a list of records, open builds the widgets, fills one row per record,
 * centres the dialog on its parent and runs a local event loop until the shell is disposed. A
 * custom paint listener measures and draws each cell's text itself. Print counts the ticked rows
 * and hands the table to a report builder, and it warns through the controller's message bundle
 * when nothing is ticked.
 */
package com.lm.catalogue.heading_change;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.report.ReportBuilder;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class HeadingChangeDialog extends Dialog
{
    protected Object result;
    public ResourceBundle messages;
    protected Shell shell;
    private Button btnPrint;
    private Button btnClose;
    private Table table;
    /**
     * Filled by the list constructor; each element is cast to HeadingChangeRecord when the table
     * is filled, so any other type fails there.
     */
    private ArrayList data = new ArrayList(0);

    /*
     * (non-Javadoc) Create the dialog.
     * @param parent
     * @param style
     */
    public HeadingChangeDialog( Shell parent, int style )
    {
        super( parent, style );
    }

    /**
     * Construct a dialog and assign its parent shell
     * 
     * @param parent
     * @param data
     */
    public HeadingChangeDialog( Shell parent, ArrayList data )
    {
        // Delegates with no extra style, so the dialog's own shell style is set in createContents.
        this( parent, SWT.NONE );
        this.data = data;
    }

    /*
     * (non-Javadoc) Open the dialog.
     * @return result
     */
    public Object open()
    {
        createContents();

        // Centring happens after createContents because the shell does not exist before it.
        DialogOperator.placeDialogInCenter( this.getParent(), shell );
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Blocks the caller until the shell is disposed, by Close or the window trim, while still
        // dispatching UI events.
        while ( !shell.isDisposed() )
        {
            if ( !display.readAndDispatch() )
            {
                display.sleep();
            }
        }
        // The fields above never assign result, so the value returned is whatever result already
        // holds.
        return result;
    }

    /*
     * (non-Javadoc) Create contents of the dialog.
     */
    private void createContents()
    {
        // Requires a HeadingChangeController to have been constructed first; otherwise messages is
        // null and Print fails when it reads a warning text.
        messages = HeadingChangeController.getMessages();
        shell = new Shell( getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
        shell.setLayout( new FormLayout() );
        shell.setSize( 950, 600 );
        shell.setText( "Heading Change Report" );

        // CHECK puts a tick box in the first column; those ticks select the rows that Print uses.
        table = new Table( shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.MULTI );
        FormData fd_Table = new FormData();
        // Leaves 60 pixels under the table for the button row, which is 24 pixels high and sits 5
        // pixels above the bottom edge.
        fd_Table.bottom = new FormAttachment( 100, -60 );
        fd_Table.right = new FormAttachment( 100, -5 );
        fd_Table.top = new FormAttachment( 0, 5 );
        fd_Table.left = new FormAttachment( 0, 5 );
        table.setLayoutData( fd_Table );

        // Holds only the tick box; its text is set to an empty string for every row.
        TableColumn colCheck = new TableColumn( table, SWT.NONE );
        colCheck.setWidth( 20 );

        TableColumn colNumber = new TableColumn( table, SWT.NONE );
        colNumber.setWidth( 20 );

        TableColumn colType = new TableColumn( table, SWT.NONE );
        colType.setWidth( 80 );

        TableColumn colEntry = new TableColumn( table, SWT.NONE );
        colEntry.setWidth( 390 );

        TableColumn colCatDate = new TableColumn( table, SWT.NONE );
        colCatDate.setWidth( 80 );

        TableColumn colFunction = new TableColumn( table, SWT.NONE );
        colFunction.setWidth( 80 );

        TableColumn colStaff = new TableColumn( table, SWT.NONE );
        colStaff.setWidth( 150 );

        TableColumn colEntryDate = new TableColumn( table, SWT.NONE );
        colEntryDate.setWidth( 80 );

        btnClose = new Button( shell, SWT.FLAT );
        FormData fd_btnClose = new FormData();
        fd_btnClose.bottom = new FormAttachment( 100, -5 );
        fd_btnClose.right = new FormAttachment( 100, -5 );
        fd_btnClose.top = new FormAttachment( 100, -29 );
        // With offsets of -105 and -5, Close is 100 pixels wide and flush right with a 5-pixel
        // margin.
        fd_btnClose.left = new FormAttachment( 100, -105 );
        btnClose.setLayoutData( fd_btnClose );

        btnPrint = new Button( shell, SWT.FLAT );
        FormData fd_btnPrint = new FormData();
        fd_btnPrint.bottom = new FormAttachment( 100, -5 );
        fd_btnPrint.right = new FormAttachment( 100, -110 );
        fd_btnPrint.top = new FormAttachment( 100, -29 );
        // Print spans -210 to -110, so it is also 100 pixels wide and sits 5 pixels to the left of
        // Close.
        fd_btnPrint.left = new FormAttachment( 100, -210 );
        btnPrint.setLayoutData( fd_btnPrint );

        // Add right click menu
        TableOperator.addTableRightClickSelectionMenu( table, null );

        // Owner-draws cell text. EraseItem removes FOREGROUND so the default text is not drawn,
        // and PaintItem then draws the text transparently in its place.
        Listener paintListener = new Listener()
        {
            public void handleEvent( Event event )
            {
                switch ( event.type )
                {
                    case SWT.MeasureItem :
                        {
                            TableItem item = ( TableItem ) event.item;
                            String text = item.getText( event.index );
                            Point size = event.gc.textExtent( text );
                            // The cell width is set to the exact text width, and the row height
                            // only grows, never shrinks, to fit the tallest text.
                            event.width = size.x;
                            event.height = Math.max( event.height, size.y );
                            break;
                        }
                    case SWT.PaintItem :
                        {
                            TableItem item = ( TableItem ) event.item;
                            String text = item.getText( event.index );
                            Point size = event.gc.textExtent( text );
                            // Centres text vertically only in column 0, the tick column. If a row
                            // is 20 pixels high and the text is 14, the offset is 3; other columns
                            // draw at the top of the cell.
                            int offset2 = event.index == 0 ? Math.max( 0, ( event.height - size.y ) / 2 ) : 0;
                            event.gc.drawText( text, event.x, event.y + offset2, true );
                            break;
                        }
                    case SWT.EraseItem :
                        {
                            event.detail &= ~SWT.FOREGROUND;
                            break;
                        }
                }
            }
        };
        table.addListener( SWT.MeasureItem, paintListener );
        table.addListener( SWT.PaintItem, paintListener );
        table.addListener( SWT.EraseItem, paintListener );

        table.setLinesVisible( true );
        table.setHeaderVisible( true );

        colCatDate.setText( "CAT Date" );

        colEntry.setText( "Entry" );

        colEntryDate.setText( "Entry Date" );

        colFunction.setText( "Module" );

        colNumber.setText( "#" );

        colStaff.setText( "Staff" );

        colType.setText( "Type" );

        btnClose.setText( "&Close" );

        btnPrint.setText( "&Print" );

        // add result to table
        for (int i = 0; i < data.size(); i++)
        {
        	HeadingChangeRecord record = (HeadingChangeRecord)data.get( i );
        	TableItem row = new TableItem( table, SWT.NONE );
        	row.setText( 0, "" );
        	// Shows a 1-based sequence number, so the first record shows "1".
        	row.setText( 1, ""+(i + 1) );
        	row.setText( 2, record.getType() );
        	row.setText( 3, record.getEntry() );
        	// Only the catalogue date is null-checked; the other getters must return non-null
        	// text.
        	row.setText( 4, record.getCatDate() == null ? "" : record.getCatDate() ); // not catalogued yet
        	row.setText( 5, record.getModule() );
        	row.setText( 6, record.getStaff() );
        	row.setText( 7, record.getEntryDate() );
        }
        
        defaultProperties();
        addListener();
        // Runs last so the shared configuration is applied to every widget created above.
        ConfigGui.setControlProperties( shell );
    } // End createContents()

    /**
     * Has no body, so it sets no default properties.
     */
    private void defaultProperties()
    {
    }

    private void addListener()
    {
        btnClose.addSelectionListener( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                // Closing the shell ends the event loop in open, which then returns.
                shell.close();
            }
        } );

        btnPrint.addSelectionListener( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
            	// Counts ticked rows only to detect the case where none are ticked; the report
            	// builder reads the ticked rows from the table itself.
            	int count = 0;
            	for(int i = 0; i < table.getItemCount(); i++)
            	{
            		if(table.getItem( i ).getChecked())
            		{
            			count++;
            		}
            	}
            	if(count == 0)
            	{
            		Messenger.warn( shell, messages.getString( "WARN_TITLE" ), messages.getString( "NO_ENTRY_SELECTED" ) );
            		return;
            	}
            		
                ReportBuilder rptBuilder = new ReportBuilder();
                rptBuilder.setJasperFile( "./reporttemplate/catalogue/HeadingChange.jrxml" );
                rptBuilder.generateJPReportFromCheckTable( table );
                // The report dialog gets a new top-level Shell rather than this dialog's shell.
                rptBuilder.showReportDlg( new Shell() );
            }
        } );
    }
}
