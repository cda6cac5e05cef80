/*
 * Controller of the global-update tab: it owns the GlobalUpdateComposite view and a GUpdateObject
 * that carries the record type, input range and found record ids between the input, command,
 * preview and statistic panels. The constructor builds the view, wires a search listener, then
 * shows the input panel. When a search finishes, the listener turns the result set into a list of
 * GInput entries on the GUpdateObject and asks the view to show them. Changing the record type or
 * input range marks the object as new and keeps the view in step.
 */
package com.lm.catalogue.globalupdate;

import com.lm.LmComponentContext;
import com.lm.catalogue.globalupdate.model.GInput;
import com.lm.catalogue.globalupdate.model.GUpdateObject;
import com.lm.catalogue.globalupdate.ui.GlobalUpdateComposite;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.impl.event.SearchListenerAdapter;
import com.lm.common.misc.RecordType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;

public class GlobalUpdate implements IGlobalUpdate {

    private GlobalUpdateComposite view;
    private boolean closed = false;
    private LmComponentContext context = null;
    /**
     * Loaded once when the class is first used, from the language and country in Config.
     */
    public static ResourceBundle messages = ResourceBundle.getBundle(
    		"com.lm.catalogue.globalupdate.message.MessagesBundle",
			new Locale(Config.getLanguage(), Config.getCountry()));
    private Composite parent;
    private GUpdateObject gObject;
    /**
     * Panel indexes passed to view.show.
     */
    public static final int VIEW_INPUT = 0;
    public static final int VIEW_COMMAND = 1;
    public static final int VIEW_PREVIEW = 2;
    public static final int VIEW_STATISTIC = 3;

    public GlobalUpdate(Composite parent, LmComponentContext context) {
        super();
        // the panels and GCommand read their labels through GlobalupdateMessages
        GlobalupdateMessages.initial();
        this.parent = parent;
        this.context = context;
        gObject = new GUpdateObject();
        // Caps of 50 previewed and 100 input records are set before the view is built.
        gObject.setPreviewMax(50);
        gObject.setInputMax(100);
        // Order matters: addAction and showSelectInput use view, which createContents creates.
        createContents();
        addAction();
        showSelectInput();
    }

    /**
     * @see com.lm.catalogue.globalupdate.IGlobalUpdate#show()
     */
    public void show() {
    	context.getParentTab().getParent().setSelection(context.getParentTab());
    	context.getParentTab().getParent().showSelection();
    }

    /**
     * @see com.lm.catalogue.globalupdate.IGlobalUpdate#close()
     */
    public int close() {
    	// Marks the component closed, disposes the tab unless it is already disposed, and returns
    	// 1.
    	closed = true;
    	if (closed) {
    		if (!context.getParentTab().isDisposed()) {
    			context.getParentTab().dispose();    			
    		}
			return 1;			
		} else {
			return -1;
		}
    }

    public boolean isClosed() {
    	return closed;
    }
    private void createContents() {
        view = new GlobalUpdateComposite(parent, this);
        context.getParentTab().setControl(view);
        // Takes effect only if gObject's current record type is not already 'b', since
        // changeRecordType ignores an unchanged type.
        changeRecordType('b');
    }

    private void addAction() {
        view.addGeneralSearchListenner(new SearchListenerAdapter() {

            public void searchBegin(IGeneralSearch currentGeneralSearch) {
                Logger.getLogger(this.getClass()).info("SEARCH BEGIN");
                Logger.getLogger(this.getClass()).info("EXPRESSION=>" + currentGeneralSearch.getSearchExpression());
            }

            public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage) {
                Logger.getLogger(this.getClass()).error(errorMessage);
            }

            public void searchDone(IGeneralSearch currentGeneralSearch) {
                Logger.getLogger(this.getClass()).info("Done");
                ResultSet rs = currentGeneralSearch.getResultSet();
                try {
                    // Earlier results are dropped before the new ones are read.
                    gObject.getListOfId().clear();
                    String prefixID = RecordType.getPrefixId(gObject.getRecordType());
                    List idList = new ArrayList();                    
                    List displayList = new ArrayList();
                    while (rs.next()) {
                        // The id column name is the record type's prefix followed by "ID"; ids
                        // already seen are skipped, so each id appears once.
                        Integer id = new Integer(rs.getInt(prefixID + "ID"));
                        if (idList.indexOf(id) == -1) {
                            idList.add(id);
                            // For 'p' records the label comes from NAME, otherwise from DISPLAY;
                            // idList and displayList grow together, so index i pairs an id with
                            // its label.
                            if(gObject.getRecordType() == 'p'){
                                displayList.add(rs.getString("NAME"));
                            }else{
                                displayList.add(rs.getString("DISPLAY"));
                            }
                            
                        } else {
                            Logger.getLogger(this.getClass()).debug("DUPLICATE:" + id + " " + rs.getString("DISPLAY"));
                        }
                    }
                    rs.close();
                    // Built after the result set is closed, in search order.
                    for (int i = 0; i < idList.size(); i++) {
                        int id = ((Integer) idList.get(i)).intValue();
                        String display = displayList.get(i).toString();
                        gObject.getListOfId().add(i, new GInput(id, display));
                    }
                    gObject.setUpdateNew(true);
                    view.showSearchedResult();
                } catch (SQLException e) {
                    Logger.getLogger(this.getClass()).error("Result set error from globalupdate result", e);
                } finally {
                    // Runs on success and on SQLException, so the statement is released either
                    // way.
                    DbConfig.getInstance().releaseStatement(rs);
                }

            }

        });
    }

    /**
     * @see com.lm.catalogue.globalupdate.IGlobalUpdate#showSelectInput()
     */
    public void showSelectInput() {
        view.show(VIEW_INPUT);
    }

    public void showSelectCommand() {
        view.show(VIEW_COMMAND);
    }

    public void showPreview() {
        view.show(VIEW_PREVIEW);        
    }

    public void showStatistic() {
        view.show(VIEW_STATISTIC);
    }

    public void changeRecordType(char recordtype) {
        // The same type does nothing; a new type clears the found ids and flags the object as new.
        if (recordtype != gObject.getRecordType()) {
            gObject.setRecordType(recordtype);
            gObject.setUpdateNew(true);
            gObject.getListOfId().clear();
            view.changeRecordType(recordtype);
        }
    }

    public void setInputRange(int rangeType) {
        if (!gObject.isInputRange(rangeType)) {
            gObject.setUpdateNew(true);
            gObject.setInputRange(rangeType);
            // Search is enabled for every range type except 3.
            view.enableSearch((rangeType != 3));
        }
    }

    public GUpdateObject getEssence() {
        return gObject;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.catalogue.globalupdate.IGlobalUpdate#isNotSaved()
     */
    public boolean isNotSaved() {
        return !gObject.isSaved();
    }

    public void updatePermission(Staff staff) {
    }

	public boolean checkDirty() {
		return false;
	}
}
