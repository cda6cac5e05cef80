/*
 * Puts a record-list browser into the context's parent tab and swaps it for an editor when the
 * browser reports an edit, then swaps back when the editor reports its own edit event. The browser
 * lives for the whole component; a new editor is made for every edit and disposed on return.
 * Closing asks for confirmation only while an editor is open, unlocking its record list before
 * tearing down the tab and the browser.
 */
package com.lm.common.recordlist;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;
import com.lm.common.recordlist.browser.RListBrowserComposite;
import com.lm.common.recordlist.editor.RListEditorComposite;
import com.lm.common.recordlist.eventlistener.RecordListEvent;
import com.lm.common.recordlist.eventlistener.RecordListEventsAdapter;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Record list component switching between the browser and editor composites.
 * 
 */
public class RecordListController implements LmComponent {
    private boolean closed = false;

    private Composite parent; 
    
    private LmComponentContext context = null;
    
    // Browser and editor composites
    private RListBrowserComposite recordListBrowser = null;
    /**
     * Null until the first edit, and afterwards may refer to a disposed editor, which is why close
     * checks isDisposed as well.
     */
    private RListEditorComposite recordListEditor = null;
    
    protected ResourceBundle appLang;

    /**
     * Creates control flow controller object.
     * 
     * @param parentInit
     *            Parent composite.
     * @param contextInit
     *            Context object.
     */
    public RecordListController(Composite parentInit, LmComponentContext contextInit) {
        context = contextInit;
        parent = parentInit;
        
            recordListBrowser = new RListBrowserComposite(parent, SWT.NONE);
            recordListBrowser.addRecordListBrowserListenner(new RecordListEventsAdapter(){
            	public void recordListEdited(RecordListEvent e) {
            		recordListBrowser.setVisible(false);
            		// Create and show editor
            		recordListEditor = new RListEditorComposite(parent, SWT.NONE);
            		recordListEditor.addRecordListBrowserListenner(new RecordListEventsAdapter(){
	                	// Disposes the editor and makes the browser the tab's control again,
	                	// refreshing it before it is shown.
	                	public void recordListEdited(RecordListEvent e) {
	                		if (!recordListEditor.isDisposed()) recordListEditor.dispose();

	                		recordListBrowser.setVisible(true);
	                		recordListBrowser.refresh();
	                		context.getParentTab().setControl(recordListBrowser);
	                	}
            		});
            		recordListEditor.getShell().redraw();
            		// Set editor as the control
            		context.getParentTab().setControl(recordListEditor);
            	}
            });
            // Open events from the browser are received but ignored.
            recordListBrowser.addRecordListBrowserListenner(new RecordListEventsAdapter(){
            	public void recordListOpened(RecordListEvent e) {
            		
            	}
            });
        
        context.getParentTab().setControl(recordListBrowser);
        
    } 
    
    public void show() {
    	context.getParentTab().getParent().setSelection(context.getParentTab());
    	context.getParentTab().getParent().showSelection();
    }
    
    /**
     * Returns -1 when the user declines to leave the editor, leaving everything open, and 1 once
     * the tab and browser are disposed.
     */
    public int close() {
	int closeconfirm = -1;
        // Set flag.
        closed = false;
        
        if (recordListEditor != null && !recordListEditor.isDisposed()) {
            appLang = ResourceBundle.getBundle(
            	"com.lm.common.recordlist.editor.message.MessagesBundle",
            		new Locale(Config.getLanguage(), Config.getCountry()));
        	
        	int response = Messenger.ask(context.getParentTab().getParent().getShell(), appLang.getString("RECLIST_EDITOR_MSG_EXIT"), appLang.getString("RECLIST_EDITOR_MSG4"));
            if (response == SWT.NO) return -1;
            
            // Runs before dispose, while the editor is still usable.
            recordListEditor.unLockCurrentRecordList();
            
            recordListEditor.dispose();
        
        }
        
        // Reached either without a live editor or after confirmation; the tab is disposed before
        // the browser, each guarded so a second close does not dispose either twice.
        closed = true;
        closeconfirm = 1;
     
        // Close tab
        if (!context.getParentTab().isDisposed()) context.getParentTab().dispose();
        if (!recordListBrowser.isDisposed()) recordListBrowser.dispose();
        
    	return closeconfirm;
    }
    
    public boolean isClosed() {
        return closed;
    }

    public void updatePermission(Staff staff) {
    }

    /**
     * Always reports no unsaved changes, whatever state the editor is in.
     */
    public boolean checkDirty() {
	return false;
    }
}
