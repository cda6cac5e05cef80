/*
 * Modal dialog that embeds a GeneralSearch panel built from a search configuration path and lists
 * its MARC records in a virtual check table with number, author and title columns. A search-begin
 * event clears the row list, and a search-done event refills it from the result vector and resets
 * the table's item count so the rows reload. Import copies the records of checked rows into the
 * output list, which open returns after the shell closes. Double-clicking a row shows that
 * record's raw MARC.
 */
package com.lm.catalogue.import_export.ui;

import com.lm.catalogue.import_export.ImportExportController;
import com.lm.common.config.Config;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.generalsearch.impl.event.SearchListenerAdapter;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.recordmanager.MarcTagDb;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.marc4j.marc.Record;

public class Z3950SearchResultDialog extends Dialog
{
    protected Shell shell;

    private IGeneralSearch generalSearch;

    private Table table;

    private Button okButton;

    private Button cancelButton;

    /**
     * Table rows in display order; after refreshTable, SItem index i matches table item i.
     */
    private ArrayList<SItem> input;

    /**
     * Created empty in createContents and filled only by Import, so open returns an empty list
     * after Cancel or after the window is closed.
     */
    private ArrayList<Record> output;

    private String searchConfigPath;

    /**
     * @wbp.parser.constructor
     */
    public Z3950SearchResultDialog(Shell parent, String searchConfigPath)
    {
        super(parent, SWT.NONE);
        this.searchConfigPath = searchConfigPath;
    }

    /**
     * Blocks in the event loop until the shell is disposed, then returns the records chosen with
     * Import.
     */
    public ArrayList<Record> open()
    {
        createContents();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch()) display.sleep();
        }
        return output;
    }

    /**
     * Create contents of the dialog
     */
    protected void createContents()
    {
        ResourceBundle messages = ImportExportController.getMessages();
        
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setSize(700, 450);
        shell.setLayout(new FormLayout());
        shell.setText(messages.getString("Z39SearchDialog"));

        // generalSearch exists only from this point on, so addSearchListener works only after
        // createContents has run.
        generalSearch = GeneralSearch.createGeneralSearch(shell, SWT.NONE, searchConfigPath);
        generalSearch.setResultMode("NORMAL");
        Composite gsComposite = generalSearch.getGeneralSearchComposite();
        FormData fd_gsComposite = new FormData();
        fd_gsComposite.top = new FormAttachment(shell, 5, SWT.BOTTOM);
        fd_gsComposite.left = new FormAttachment(0, 5);
        fd_gsComposite.bottom = new FormAttachment(shell, 39, SWT.BOTTOM);
        fd_gsComposite.right = new FormAttachment(100, -5);
        gsComposite.setLayoutData(fd_gsComposite);

        // CHECK gives each row the check box that Import reads; VIRTUAL means rows are created and
        // filled on demand from input.
        table = new Table(shell, SWT.CHECK | SWT.FULL_SELECTION | SWT.VIRTUAL
                | SWT.MULTI | SWT.BORDER);
        FormData fd_table = new FormData();
        fd_table.bottom = new FormAttachment(100, -34);
        fd_table.right = new FormAttachment(100, -5);
        fd_table.top = new FormAttachment(gsComposite, 5, SWT.BOTTOM);
        fd_table.left = new FormAttachment(gsComposite, 0, SWT.LEFT);
        table.setLayoutData(fd_table);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        cancelButton = new Button(shell, SWT.FLAT);
        FormData fd_cancelButton = new FormData();
        fd_cancelButton.top = new FormAttachment(table, 5, SWT.BOTTOM);
        fd_cancelButton.bottom = new FormAttachment(100, -5);
        fd_cancelButton.right = new FormAttachment(100, -5);
        fd_cancelButton.left = new FormAttachment(100, -85);
        cancelButton.setLayoutData(fd_cancelButton);

        okButton = new Button(shell, SWT.FLAT);
        FormData fd_okButton = new FormData();
        fd_okButton.top = new FormAttachment(table, 5, SWT.BOTTOM);
        fd_okButton.bottom = new FormAttachment(100, -5);
        fd_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
        fd_okButton.left = new FormAttachment(cancelButton, -85, SWT.LEFT);
        okButton.setLayoutData(fd_okButton);

        // New lists on each call, so a reopened dialog starts with no rows and no output.
        input = new ArrayList<SItem>();
        output = new ArrayList<Record>();

        // Set Properties
        shell.setText(messages.getString("Z39SearchDialog"));
        addTableColumn(SWT.NONE, "#", 50);
        addTableColumn(SWT.NONE, "AUTHOR", 250);
        addTableColumn(SWT.NONE, "TITLE", 380);
        cancelButton.setText("&Cancel");
        okButton.setText("&Import");

        // Assign actions
        TableOperator.addListenerSetData(table, input);
        TableOperator.addTableRightClickSelectionMenu(table, null);
        addListener();
    }

    private void addTableColumn(int columnStyle, String columnDisplay,
            int columnWidth)
    {
        TableColumn column = new TableColumn(table, columnStyle);
        column.setText(columnDisplay);
        column.setWidth(columnWidth);
    }

    public void refreshTable()
    {
        // Setting the count to zero first drops every cached virtual item, so rows at reused
        // indexes request their data again instead of showing the previous search.
        table.setItemCount(0);
        table.setItemCount(input.size());
    }

    /**
     * Lets callers add listeners alongside the ones added in addListener; generalSearch must
     * already exist.
     */
    public void addSearchListener(ISearchListener searchListener)
    {
        generalSearch.addSearchListener(searchListener);
    }

    private void addListener()
    {
        // Double Click
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDoubleClick(MouseEvent e)
            {
                // getSelectionIndex returns -1 when no row is selected; otherwise the first
                // selected row's record is shown.
                int i = table.getSelectionIndex();
                if (i != -1)
                    new ShowRawMarcDialog(shell,
                            input.get(i).getMarc()).open();
            }
        });
        
        generalSearch.addSearchListener(new SearchListenerAdapter()
        {
            @Override
            public void searchBegin(IGeneralSearch currentGeneralSearch)
            {
                // Reset table.
                input.clear();
            }

            @Override
            public void searchDone(IGeneralSearch cSearch)
            {
                // A raw list whose elements are cast to MARC Records; a null or empty result
                // leaves input empty, and refreshTable then clears the table.
                List result = cSearch.getResultVector();
                if (result != null && result.size() > 0)
                {
                    for (int i = 0; i < result.size(); i++)
                    {
                        // Row numbers start at 1, so a result of three records gives rows 1, 2 and
                        // 3.
                        input
                                .add(new SItem(i+1, (Record) result
                                        .get(i)));
                    }
                }
                refreshTable();
            }
        });
    
        okButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Walks the rows by index and reads each table item's check state, so output keeps
                // table order.
                for (int i = 0; i < input.size(); i++)
                {
                    if (table.getItem(i).getChecked())
                    {
                        output.add(input.get(i).getMarc());
                    }
                }
                shell.close();
            }
        });
        cancelButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                shell.close();
            }
        });       
    }

    // An SItem represents a line in the table
    class SItem implements ITableFiller
    {
        /**
         * Display number shown in the first column, starting at 1.
         */
        int num;
        Record marc;

        public SItem(int num, Record marc)
        {
            this.num = num;
            this.marc = marc;
        }

        @Override
        public Color getBackground(int row)
        {
            // Every row gets the theme's plain row colour, whatever its index.
            return Config.getTheme().getBgRowPlain();
        }

        @Override
        public Color[] getBackgrounds() 
        {
            return null;
        }

        @Override
        public int getMaxColumn()
        {
            // Follows the table's columns, giving three with the columns added in createContents.
            return table.getColumnCount();
        }

        @Override
        public String getValue(int column)
        {
            // Column 0 gives the number, column 1 the data of tag 100, and column 2 the data of
            // tag 245; any other column, or a null record, gives "None".
            if (column == 0) return String.valueOf(num);
            if (column == 1 && marc != null) {
                MarcTagDb author = new MarcTagDb(marc.getVariableField("100"));
                return author.getData();
            }
            if (column == 2 && marc != null) {
                MarcTagDb title = new MarcTagDb(marc.getVariableField("245"));
                return title.getData();
            }
            return "None";
        }

        @Override
        public boolean isChecked()
        {
            // Check state lives only in the table items, so this always reports false and
            // setChecked ignores its argument.
            return false;
        }

        @Override
        public void setChecked(boolean isChecked)
        {
        }

        public Record getMarc()
        {
            return marc;
        }
    }
}
