/*
 * Shows a modal window with a tree of circulation statistics built from a list of tree fillers
 * passed in by the caller. The window title and the column set depend on the statistic type and
 * transaction type in the config record. Building the tree is handed to a TreeManager over a
 * virtual tree, and open() blocks in its own event loop until the shell is disposed, then returns
 * the same list it was given.
 */
package com.lm.circulation.statreport.ui;

import com.lm.circulation.statreport.model.CircStatisticConfigRecord;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.ITreeFiller;
import com.lm.common.lmoperator.view.TreeManager;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class CirculationStatisticDialog extends Dialog {
    private Tree tree;
    /**
     * Set from the constructor's input; open() returns this list as is, and createContents hands
     * it to the TreeManager and uses its size as the tree's item count.
     */
    protected ArrayList<ITreeFiller> result;
    protected Shell shell;
    protected ResourceBundle messages;

    private CircStatisticConfigRecord config;
    /**
     * Create the dialog.
     * @param parent
     * @param style
     * @param input
     * @param messages
     * @param config
     */
    public CirculationStatisticDialog(Shell parent, int style,
            ArrayList<ITreeFiller> input, ResourceBundle messages, CircStatisticConfigRecord config) {
        super(parent, style);
        result = input;
        this.messages = messages;
        this.config = config;
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public ArrayList<ITreeFiller> open() {
        // The shell is only created here, so open() must be called before anything touches shell
        // or tree.
        createContents();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Runs a local SWT event loop so the call blocks until the user closes the dialog; sleep()
        // waits for the next event when the queue is empty.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    protected void createContents() {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setLayout(new FormLayout());
        shell.setSize( 600, 500);
        // replaceAll takes a regex, so "\\?" matches each literal '?' in the title text and
        // replaces it with the text under the key "Type." plus the statistic type.
        shell.setText( messages.getString( "Dialog.title").replaceAll( "\\?",
                messages.getString( "Type." + config.getStatisticType() )) );

        tree = new Tree(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);

        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        FormData fd_tree = new FormData();
        fd_tree.bottom = new FormAttachment(100, -5);
        fd_tree.right = new FormAttachment(100, -5);
        fd_tree.top = new FormAttachment(0, 5);
        fd_tree.left = new FormAttachment(0, 5);
        tree.setLayoutData(fd_tree);

        TreeColumn tcKey = new TreeColumn(tree, SWT.NONE);
        tcKey.setWidth( 250 );
        tcKey.setText( messages.getString( "Dialog.COLKEY") );
        // Columns by transaction type: 'c' gives key + complete; 'a' gives key + incomplete +
        // complete; any other value gives key + incomplete.
        if (config.getTransactionType() == 'c') {
            TreeColumn tcComplete = new TreeColumn(tree, SWT.NONE);
            tcComplete.setWidth( 100 );
            tcComplete.setText( messages.getString( "Dialog.COLCOMPLETE") );
        } else {
            TreeColumn tcIncomplete = new TreeColumn(tree, SWT.NONE);
            tcIncomplete.setWidth( 100 );
            tcIncomplete.setText( messages.getString( "Dialog.COLINCOMPLETE") );
        }
        if (config.getTransactionType() == 'a') {
            TreeColumn tcComplete = new TreeColumn(tree, SWT.NONE);
            tcComplete.setWidth( 100 );
            tcComplete.setText( messages.getString( "Dialog.COLCOMPLETE") );
        }
        TreeManager treeMan = new TreeManager( tree );
        treeMan.setInputArray( result );
        treeMan.addListener( 0 );
        ConfigGui.setControlProperties( shell );
        // On an SWT.VIRTUAL tree, the item count is what makes SWT create the top-level rows, and
        // the widget asks for their data only as they are shown; it is set last, after the
        // TreeManager has been given the input and its listener.
        tree.setItemCount(result.size());
    }
}
