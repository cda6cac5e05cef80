/*
 * Builds a circulation lookup panel. A combo chooses item, patron or "Last 20 checked out"; a
 * search bar finds records; a virtual table lists their id and display text; two detail composites
 * show the selected record. The recordType field is state shared by the combo handler, the search
 * callback and refresh(). It decides which result columns fill the table and which field order the
 * detail view uses. Every child must exist before changeRecordType runs, because that method
 * forwards the type to the search and to both detail composites.
 */
package com.lm.circulation.info.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.RecordType;
import com.lm.common.misc.model.StringTableItem;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ItemInfoComposite extends Composite
{
    private CircItemDetailComposite circItemDetailComposite;
    private CircNonmarcRecordComposite nonMarcRecordComposite;
    private IGeneralSearch generalSearch;
    private Combo typeCombo;
    /**
     * Holds only 'i' or 'p' once changeRecordType has run, since every other character is replaced
     * by 'i'.
     */
    private char recordType;
    /**
     * Percentage of this composite's height at which the record composite ends: FormAttachment(60,
     * 0) puts its bottom at 60% of the height, and the circulation detail composite fills the
     * rest.
     */
    private int upperPartBottom = 60;
    private Table table;
    /**
     * Backing rows for the virtual table, rebuilt by prepareResultTable; each holds the record id
     * at index 0 and display text at index 1.
     */
    private ArrayList<StringTableItem> tableData = new ArrayList<StringTableItem>();

    public ItemInfoComposite(Composite parent)
    {
        super (parent, SWT.NONE);
        this.setLayout(new FormLayout());
        // create record type selector: item, patron or last 20 checked out
        Label typeLabel = new Label(this, SWT.NONE);
        FormData formTypeLabel = new FormData();
        formTypeLabel.top = new FormAttachment(0, 12);
        formTypeLabel.bottom = new FormAttachment(0, 34);
        formTypeLabel.left = new FormAttachment(0, 5);
        formTypeLabel.right = new FormAttachment(0, 90);
        typeLabel.setLayoutData(formTypeLabel);
        typeLabel.setText(CommonMessage.getString("Text.recordtype"));

        
        typeCombo = new Combo(this, SWT.NONE);
        typeCombo.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                // The first character of the chosen entry is used as the record type; the third
                // entry starts with 'L', so it takes the "last 20" branch of changeRecordType.
                changeRecordType(typeCombo.getText().charAt(0));
            }
        });
        FormData formTypeCombo = new FormData();
        formTypeCombo.top = new FormAttachment(0, 10);
        formTypeCombo.bottom = new FormAttachment(0, 34);
        formTypeCombo.left = new FormAttachment(typeLabel, 5, SWT.RIGHT);
        // Both offsets are measured from the label's right edge, so the combo is 80 pixels wide
        // (85 minus 5).
        formTypeCombo.right = new FormAttachment(typeLabel, 85, SWT.RIGHT);
        typeCombo.setLayoutData(formTypeCombo);
        typeCombo.add(RecordType.getDescriptionFull('i'));
        typeCombo.add(RecordType.getDescriptionFull('p'));
        typeCombo.add("Last 20 checked out");

        // create search bar
        Composite searchHolder = new Composite(this, SWT.NONE);
        FormData fd_searchHolder = new FormData();
        fd_searchHolder.left = new FormAttachment(typeCombo, 5, SWT.RIGHT);
        fd_searchHolder.right = new FormAttachment(100, -5);
        fd_searchHolder.top = new FormAttachment(0, 5);
        fd_searchHolder.bottom = new FormAttachment(0, 35);
        searchHolder.setLayoutData(fd_searchHolder);
        searchHolder.setLayout(new FormLayout());
        
        // The search fields come from the XML resource at this classpath location, and the search
        // widget is built inside searchHolder so it can stretch to the holder's full size.
        generalSearch = GeneralSearch.createGeneralSearch(searchHolder, SWT.NONE, "com/lm/circulation/info/gen_config.xml");
        generalSearch.setResultMode("NORMAL");
        FormData form = new FormData();
        form.top = new FormAttachment(0, 0);
        form.bottom = new FormAttachment(100, 0);
        form.left = new FormAttachment(0, 0);
        form.right = new FormAttachment(100, 0);
        generalSearch.getGeneralSearchComposite().setLayoutData(form);

        // display search result
        final int TABLE_RIGHT = 300;
        // SWT.VIRTUAL means rows are created lazily and filled on demand; prepareResultTable only
        // sets the item count and leaves the contents to the SetData listener.
        table = new Table(this, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
        
        FormData fd_table = new FormData();
        fd_table.top = new FormAttachment(searchHolder, 5);
        fd_table.bottom = new FormAttachment(100, -5);
        fd_table.left = new FormAttachment(0, 5);
        fd_table.right = new FormAttachment(0, TABLE_RIGHT);
        table.setLayoutData(fd_table);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        TableColumn tc_id = new TableColumn(table, SWT.NONE);
        tc_id.setWidth(80);
        tc_id.setText("ID");
        TableColumn tc_display = new TableColumn(table, SWT.NONE);
        tc_display.setWidth(200);
        tc_display.setText("DISPLAY");
        table.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if( table.getSelectionIndex() != - 1)
                { // if ItemInfoComposite.this.table has something selected
                    // Column 0 holds the id copied from the result's id column; it must parse as a
                    // decimal int before it is passed to refresh.
                    refresh(Integer.parseInt(table.getItem( table.getSelectionIndex()).getText(0)));                    
                }
            }            
        });

        // virtual table rows are filled from tableData
        TableOperator.addListenerSetData(table, tableData);
        nonMarcRecordComposite = new CircNonmarcRecordComposite(this);
        FormData fd_itemRecordComposite = new FormData();
        fd_itemRecordComposite.top = new FormAttachment(searchHolder, 5, SWT.BOTTOM);
        // The record composite spans from just below the search bar down to upperPartBottom
        // percent of the height.
        fd_itemRecordComposite.bottom = new FormAttachment(upperPartBottom, 0);
        fd_itemRecordComposite.left = new FormAttachment(0, TABLE_RIGHT + 5);
        fd_itemRecordComposite.right = new FormAttachment(100, -5);
        nonMarcRecordComposite.setLayoutData(fd_itemRecordComposite);
        nonMarcRecordComposite.setLayout(new FormLayout());
                

        
            // put itemCircTranComposite
            circItemDetailComposite = new CircItemDetailComposite(this);
            FormData fd_itemCircTranComposite = new FormData();
            // Stacked under the record composite, so the two detail views share the column right
            // of the table.
            fd_itemCircTranComposite.top = new FormAttachment(nonMarcRecordComposite, 5, SWT.BOTTOM);
            fd_itemCircTranComposite.bottom = new FormAttachment(100, -5);
            fd_itemCircTranComposite.left = new FormAttachment(0, TABLE_RIGHT + 5);
            fd_itemCircTranComposite.right = new FormAttachment(100, -5);
            circItemDetailComposite.setLayoutData(fd_itemCircTranComposite);
            circItemDetailComposite.setLayout(new FormLayout());
        ConfigGui.setControlProperties(this);
        // simulate combobox selection
        typeCombo.select(0);
        this.changeRecordType(typeCombo.getText().charAt(0));
        
        generalSearch.addSearchListener(new ISearchListener()
        {           
            @Override
            public void searchBegin(IGeneralSearch currentGeneralSearch)
            {
                Logger.getLogger(getClass()).info("SEARCH BEGIN");
                Logger.getLogger(getClass()).info("EXPRESSION=>"+ currentGeneralSearch.getSearchExpression());
            }
            
            @Override
            public void searchDone(IGeneralSearch currentGeneralSearch)
            {
                Logger.getLogger(getClass()).info("SEARCH DONE");
                // sync table
                String id = null;
                ResultSet rs = currentGeneralSearch.getResultSet();
                // recordType is always 'i' or 'p' at this point, so exactly one branch runs; each
                // passes the column names that the configured search returns for that type.
                if(getRecordType() == 'i')
                {
                    prepareResultTable(rs, "ITEMID", "DISPLAY");
                }
                else if(getRecordType() == 'p')
                {
                    prepareResultTable(rs, "PTNID", "NAME");
                }
                // Selects the first result and loads it at once. An empty result leaves id null,
                // so the detail composites keep showing the previous record.
                if( table.getItemCount() > 0)
                { // if ItemInfoComposite.this.table has something
                    table.select( 0);
                    id = table.getItem( 0).getText(0);
                }
                if( id != null)
                {
                    refresh(Integer.parseInt(id));                    
                }
                // The statement is released only after prepareResultTable has copied every row
                // into tableData, because the virtual table never reads the ResultSet itself.
                DbParam db = DbConfig.getInstance();
                db.releaseStatement(rs);                                    
            }
            
            @Override
            public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage)
            {
                Logger.getLogger(getClass()).error(errorMessage);               
            }
        });
    }
    
    /*
     * We need following info from result set
     * Item: ItemId and Display from DB
     * Patron: PatronId and Name from DB
     */
    protected void prepareResultTable(ResultSet rs, String idColumn, String displayColumn)
    {
        // Cleared first so rows from an earlier search never remain. If an SQLException interrupts
        // the loop, the rows read so far are still shown.
        tableData.clear();
        try
        {
            ResultSetMetaData rsmd = rs.getMetaData();
            // JDBC column indexes are 1-based, hence i+1; the labels are only printed to standard
            // output.
            for(int i = 0; i < rsmd.getColumnCount(); i++)
            {
                System.out.println(rsmd.getColumnLabel(i+1));
            }
            
            while(rs.next())
            {
                // Two cells: index 0 is the id, index 1 the display text, matching the table's ID
                // and DISPLAY columns.
                StringTableItem item = new StringTableItem(2);
                item.setValue(0, rs.getString(idColumn));
                item.setValue(1, rs.getString(displayColumn));
                tableData.add(item);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        // Resetting the count to 0 before setting the real size makes the virtual table drop
        // cached rows, so SetData fires again even when the new result has the same row count as
        // the old one.
        table.setItemCount(0);
        table.setItemCount(tableData.size());
    }
    
    @Override
    protected void checkSubclass()
    {
        // Disable the check that prevents subclassing of SWT components
    }

    private void changeRecordType(char recordType)
    {
        this.recordType = recordType;
        
        if(recordType == 'i' || recordType == 'p')
        {
            generalSearch.getGeneralSearchComposite().setEnabled(true);
            generalSearch.changeRecordType(recordType);
            nonMarcRecordComposite.changeRecordType(recordType);
            circItemDetailComposite.changeRecordType(recordType);
        }
        else
        {
            // "Last 20" rows are item transactions, so the stored type becomes 'i'. searchDone and
            // refresh then treat a selected row as an item, while the search bar stays disabled.
            this.recordType = 'i';
            generalSearch.getGeneralSearchComposite().setEnabled(false);
            nonMarcRecordComposite.changeRecordType(this.recordType);
            circItemDetailComposite.changeRecordType(this.recordType);
            // latest 20 of today's checkouts (current and archived transactions)
            String sql = "WITH TODAY_CHKOUT AS ("
                            + "SELECT CD.CIRCID,CD.DATE,CD.STAFFID"
                            + ",CD.BRANCHID,CT.ITEMID,CT.PTNID"
                            + ",CT.RULEID,CT.STATUS"
                            + " FROM "+Config.getSchema()+".CIRCDETAIL CD JOIN "
                            + Config.getSchema()+".CIRCTRAN CT ON CD.CIRCID = CT.CIRCID "
                            + "WHERE DATE(CD.DATE) = CURRENT_DATE AND CD.CIRC_TYPE = 'o'"
                            + " UNION "
                            + " SELECT OCD.CIRCID,OCD.DATE,OCD.STAFFID"
                            + ",OCD.BRANCHID,OCT.ITEMID,OCT.PTNID"
                            + ",OCT.RULEID,OCT.STATUS"
                            + " FROM "+Config.getSchema()+".OLDCIRCDETAIL OCD JOIN "
                            + Config.getSchema()+".OLDCIRCTRAN OCT ON OCD.CIRCID = OCT.CIRCID "
                            + "WHERE DATE(OCD.DATE) = CURRENT_DATE AND OCD.CIRC_TYPE = 'o')"
                            + " SELECT TC.*,IT.ITEM_STATUS,BB.TITLE || ' ' || IT.VOLUME AS DISPLAY"
                                    + " FROM TODAY_CHKOUT TC"
                                    + " LEFT JOIN "+Config.getSchema()+".ITEM IT ON "
                                    + "TC.ITEMID = IT.ITEMID"
                                    + " LEFT JOIN "+Config.getSchema()+".BIBBASE BB ON "
                                    + "IT.BIBID = BB.BIBID"
                                    + " ORDER BY TC.DATE DESC"
                                    + " FETCH FIRST 20 ROWS ONLY";
            // execute query
            ResultSet rs = null;
            DbParam db = DbConfig.getInstance();
            try
            {
                // The query aliases its label column as DISPLAY and returns ITEMID, which are the
                // names prepareResultTable reads here.
                rs = db.retrieveResultSet(sql);
                prepareResultTable(rs, "ITEMID", "DISPLAY");
            }
            catch (SQLException e)
            {
                Logger.getLogger(getClass()).error("Cannot load last 20 checked out transaction", e);
            }
            finally
            {
                // Runs whether the query or the table fill succeeded or failed, so the statement
                // is given back in every case.
                db.releaseStatement(rs);                
            }
        }

    }

    /**
     * Field order passed to rearrangeField when the loaded record is an item.
     */
    private final String itemFields[] = { 
            "LOCID", "TITLE", "VOLUME", "ITEMID", 
            "BIBID", "ITEMCLASSID", "ITEM_CODE", "ITEM_STATUS",
            "COURSE_RULEID", "PTNID", "DUE_DATE", "CHKOUT_DATE",
            "CHKIN_DATE", "INV_DATE", "ODUE_DATE", "BARCODE",
            "ACCESSION", "CALL_NUM", "REC_STATE", "PRICE",
            "INT_NOTE", "NOTE"};
    
    /**
     * Field order passed to rearrangeField when the loaded record is a patron.
     */
    private final String patronFields[] = {
            "TITLE", "FNAME", "LNAME", "PTNID",
            "EXP_DATE", "CUR_CHKOUT", "OWED", "PTNCLASSID",
            "PTNGROUP", "PTN_CODE", "PTN_CODE2", "EMAIL",
            "PHONE1", "ADDRESS1", "HOME_BRANCH", "REC_STATE",
            "INT_NOTE", "NOTE"
    };
    /*
     * Loads the record into both detail composites, arranging the record
     * fields according to the current record type.
     */
    public void refresh(int recordId)
    {
        nonMarcRecordComposite.load(recordId);
        // Any type other than 'p' uses the item layout. The fields are rearranged after load and
        // before refresh, so the refreshed view already shows the new order.
        if(recordType == 'p')
        {
            nonMarcRecordComposite.rearrangeField(patronFields);            
        }
        else
        {
            nonMarcRecordComposite.rearrangeField(itemFields);
        }
        nonMarcRecordComposite.refresh();
        // The circulation detail composite gets the same id; it was told the current record type
        // in changeRecordType, not here.
        circItemDetailComposite.load(recordId);
        circItemDetailComposite.refresh();
    }
    
    /**
     * Gives the anonymous search listener the current type, which it checks to choose the result
     * columns.
     */
    private char getRecordType()
    {
        return recordType;
    }
}
