/*
 * Item search panel for long-term loans that adds Check Out and Check In buttons below the search
 * results and sends their actions to a LongTermImpl. addContents builds the buttons, hands the
 * impl the inherited itemSelect, table and generalSearch plus both buttons, then attaches the
 * click listeners. verifySelection reruns both enable checks for the current selection.
 */
package com.lm.management.admin.adminsettings.task.longterm;

import com.lm.circulation.common.ui.CommonSearch;
import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class LongTermSearch extends CommonSearch {

    private Button longOutButton;
    private Button longInButton;
    private LongTermImpl myImpl;

    public LongTermSearch(Composite parent, int style) {
        super('i', parent, style);
    }

    public void addContents() {
        // Both buttons sit on one strip from 30 to 5 pixels above the bottom edge; Check Out spans
        // x 5 to 105 and Check In spans x 110 to 210. Both start disabled until verifySelection
        // enables them.
        longOutButton = new Button(this, SWT.FLAT);
        FormData fd_longOutButton = new FormData();
        fd_longOutButton.top = new FormAttachment(100, -30);
        fd_longOutButton.bottom = new FormAttachment(100, -5);
        fd_longOutButton.left = new FormAttachment(0, 5);
        fd_longOutButton.right = new FormAttachment(0, 105);
        longOutButton.setLayoutData(fd_longOutButton);
        longOutButton.setBackground(Config.getTheme().getBgBase());
        longOutButton.setFont(Config.getTheme().getFontBold());
        longOutButton.setText("&Check Out");
        longOutButton.setEnabled(false);

        longInButton = new Button(this, SWT.FLAT);
        FormData fd_longInButton = new FormData();
        fd_longInButton.top = new FormAttachment(100, -30);
        fd_longInButton.bottom = new FormAttachment(100, -5);
        fd_longInButton.left = new FormAttachment(0, 110);
        fd_longInButton.right = new FormAttachment(0, 210);
        longInButton.setLayoutData(fd_longInButton);
        longInButton.setBackground(Config.getTheme().getBgBase());
        longInButton.setFont(Config.getTheme().getFontBold());
        longInButton.setText("&Check In");
        longInButton.setEnabled(false);

        // The inherited fields must already be set when addContents runs, because the impl stores
        // these references in its own fields and does not read them again later.
        myImpl = new LongTermImpl(parent.getShell());
        myImpl.setItemSelect(itemSelect);
        myImpl.setTableInstance(table);
        myImpl.setLongOutButtonInstance(longOutButton);
        myImpl.setLongInButtonInstance(longInButton);
        myImpl.setGeneralSearchInstance(generalSearch);

        longOutButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                myImpl.longOutButtonClick();
            }
        });

        longInButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                myImpl.longInButtonClick();
            }
        });
    }

    public void handleSelect() {
    }

    protected void enableAction(boolean enabled) {
    }

    /**
     * The argument is ignored, and both buttons are re-evaluated from the database on each call.
     */
    public void verifySelection(boolean b) {
        myImpl.checkEnableLongOutButton();
        myImpl.checkEnableLongInButton();
    }
}
