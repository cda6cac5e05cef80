/*
 * Builds the loan-rule list screen: a bordered two-column table fills the composite above a bottom
 * row of Add, Copy, Edit, Delete and Print buttons, with most captions taken from a
 * locale-specific resource bundle. After creating the widgets, the constructor passes each of
 * them, the bundle, the parent's shell and the style to a LoanRuleListImpl. It then calls that
 * object's showTable and routes every button, selection and double-click event to the matching
 * impl method. All five buttons start disabled, and nothing in this class enables them. The table
 * and buttons are state shared with the impl, which holds the references.
 */
package com.lm.management.admin.loanrule.ui;

import com.lm.common.config.Config;
import com.lm.management.admin.loanrule.LoanRuleListImpl;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class LoanRuleListComposite extends Composite {
	/**
	 * Created only at the end of the constructor, after every widget it is given exists.
	 */
	private LoanRuleListImpl myImpl;

	private Table loanRuleTable;
	private Button editButton;
	private Button deleteButton;
	private Button copyButton;
	/**
	 * Besides the captions, the double-click handler compares row text against this bundle's
	 * "emptyMessage" string.
	 */
	public ResourceBundle messages;

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public LoanRuleListComposite(Composite parent, int style) {
		super(parent, style);
		
		this.setSize(825, 615);
		// The locale comes from the configured language and country; ResourceBundle.getBundle
		// throws MissingResourceException if no bundle can be found for the name.
		messages = ResourceBundle.getBundle("com.lm.management.admin.loanrule.message.MessagesBundleLoanRuleList",new Locale(Config.getLanguage(),Config.getCountry()));

		loanRuleTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		FormData loanRuleTableData = new FormData();
		// The table keeps a 5 px margin on three sides and stops 35 px above the bottom. That
		// leaves room for the button row, which spans from 29 px to 5 px above the bottom, so each
		// button is 24 px tall.
		loanRuleTableData.bottom = new FormAttachment(100, -35);
		loanRuleTableData.top = new FormAttachment(0, 5);
		loanRuleTableData.right = new FormAttachment(100, -5);
		loanRuleTableData.left = new FormAttachment(0, 5);
		loanRuleTable.setLayoutData(loanRuleTableData);
		loanRuleTable.setFont(Config.getTheme().getFontText());

		editButton = new Button(this, SWT.FLAT);
		FormData editButtonData = new FormData();
		editButtonData.bottom = new FormAttachment(100, -5);
		editButtonData.top = new FormAttachment(100, -29);
		// Absolute x positions give the left-to-right order Add (5..65), Copy (70..130), Edit
		// (135..195), each 60 px wide with 5 px gaps.
		editButtonData.right = new FormAttachment(0, 195);
		editButtonData.left = new FormAttachment(0, 135);
		editButton.setLayoutData(editButtonData);
		editButton.setEnabled(false);

		deleteButton = new Button(this, SWT.FLAT);
		FormData deleteButtonData = new FormData();
		deleteButtonData.bottom = new FormAttachment(100, -5);
		deleteButtonData.top = new FormAttachment(100, -29);
		// Delete is chained to Edit's right edge, so it sits at 200..260 and moves with Edit if
		// Edit is repositioned.
		deleteButtonData.right = new FormAttachment(editButton, 65, SWT.RIGHT);
		deleteButtonData.left = new FormAttachment(editButton, 5, SWT.RIGHT);
		deleteButton.setLayoutData(deleteButtonData);

		copyButton = new Button(this, SWT.FLAT);
		FormData copyButtonData = new FormData();
		copyButtonData.bottom = new FormAttachment(100, -5);
		copyButtonData.top = new FormAttachment(100, -29);
		copyButtonData.right = new FormAttachment(0, 130);
		copyButtonData.left = new FormAttachment(0, 70);
		copyButton.setLayoutData(copyButtonData);
		loanRuleTable.setLinesVisible(true);
		loanRuleTable.setHeaderVisible(true);

		TableColumn col1 = new TableColumn(loanRuleTable, SWT.LEFT);
		col1.setText(messages.getString("col1"));
		col1.setWidth(120);

		TableColumn col2 = new TableColumn(loanRuleTable, SWT.LEFT);
		col2.setText(messages.getString("col2"));
		col2.setWidth(318);

		editButton.setFont(SWTResourceManager.getFont("",10, SWT.BOLD));
		editButton.setText(messages.getString("editButton"));

		deleteButton.setBackground(Config.getTheme().getBgBase());
		deleteButton.setFont(Config.getTheme().getFontBold());
		deleteButton.setText(messages.getString("deleteButton"));
		deleteButton.setEnabled(false);
		
		copyButton.setEnabled(false);
		copyButton.setFont(SWTResourceManager.getFont("",10, SWT.BOLD));
		copyButton.setText(messages.getString("copyButton"));
		
		Button addButton = new Button(this, SWT.FLAT);
		FormData addButtonData = new FormData();
		addButtonData.bottom = new FormAttachment(100, -5);
		addButtonData.top = new FormAttachment(100, -29);
		addButtonData.right = new FormAttachment(loanRuleTable, 60, SWT.LEFT);
		addButtonData.left = new FormAttachment(loanRuleTable, 0, SWT.LEFT);
		addButton.setLayoutData(addButtonData);
		addButton.setFont(Config.getTheme().getFontBold());
		// Add and Print use literal captions rather than the bundle, so they stay in English
		// whatever the locale; the ampersand marks the mnemonic letter.
		addButton.setText("&Add");
		addButton.setEnabled(false);
		
        Button printButton = new Button(this, SWT.FLAT);
        printButton.setEnabled(false);
        FormData fd_printButton = new FormData();
        // Print is chained to Delete: same bottom, 24 px tall, starting 5 px past Delete's right
        // edge (265..325 with the current numbers).
        fd_printButton.bottom = new FormAttachment(deleteButton, 0, SWT.BOTTOM);
        fd_printButton.top = new FormAttachment(deleteButton, -24, SWT.BOTTOM);
        fd_printButton.right = new FormAttachment(deleteButton, 65, SWT.RIGHT);
        fd_printButton.left = new FormAttachment(deleteButton, 5, SWT.RIGHT);
        printButton.setLayoutData(fd_printButton);
        printButton.setFont(Config.getTheme().getFontBold());
        printButton.setText("&Print");
        
		setFont(Config.getTheme().getFontText());
        setBackground(Config.getTheme().getBgBase());
        // FormLayout reads each child's FormData when layout runs, so installing it after the
        // children were configured still places them as described above.
        setLayout(new FormLayout());
		
	    //Launch commandListeners and class
	    myImpl = new LoanRuleListImpl();
	    // The impl receives every widget, the bundle, the parent's shell and this composite's
	    // style before showTable is called.
	    myImpl.setResourceBundleInstance(messages);
	    myImpl.setAddButtonInstance(addButton);
	    myImpl.setCopyButtonInstance(copyButton);
	    myImpl.setEditButtonInstance(editButton);
	    myImpl.setDeleteButtonInstance(deleteButton);
	    myImpl.setPrintButtonInstance(printButton);
	    myImpl.setLoanRuleTableInstance(loanRuleTable);
	    myImpl.setShellInstance(parent.getShell());
	    myImpl.setStyleInstance(style);
	    myImpl.showTable();
	    
	    printButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		myImpl.printButtonClick();
	    	}
	    });
	    
	    editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.editButtonClick();
			}
		});
	    
	    
	    deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.deleteButtonClick();
			}
		});
	    
	    // Single-click selection is forwarded to tableSelect; since all buttons start disabled,
	    // any enabling that follows a selection has to happen there.
	    loanRuleTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.tableSelect();
			}
		});
	    
	    loanRuleTable.addMouseListener(new MouseAdapter() {
	    	
            public void mouseDoubleClick(MouseEvent e) 
            {
            	// Double-click opens the editor only if some row is selected, which also guards
            	// the [0] index. It also requires that the row's second column differs from the
            	// bundle's emptyMessage text, so a row showing that text is never edited.
            	if(loanRuleTable.getSelectionCount() > 0 && !loanRuleTable.getSelection()[0].getText(1).equals(messages.getString("emptyMessage"))){
            		myImpl.editButtonClick();
            	}
            } 
	    });
	    
	    copyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.copyButtonClick();
			}
		});
	    
	    addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.addButtonClick();
			}
		});
	    
	}
	
	/**
	 * Only delegates to Composite; the impl and the bundle get no extra cleanup here.
	 */
	public void dispose() {
		super.dispose();
	}

}
