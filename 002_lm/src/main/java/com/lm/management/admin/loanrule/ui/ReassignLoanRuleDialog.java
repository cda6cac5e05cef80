/*
 * Modal dialog asking which other loan rule of the same type should replace one being removed.
 * Each public open overload first calls createContents, then writes a usage message from the
 * counts it receives into causeLabel. Next it fills a read-only combo with "id - name" for every
 * loaded rule that has the given type, a non-empty name and an id other than removeID. Finally it
 * runs the private event loop. The caller gets the chosen rule id as text, or "-1" on Cancel or
 * any other way the shell is closed.
 */
package com.lm.management.admin.loanrule.ui;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.model.LoanRuleRow;
import com.lm.management.admin.model.LoanRuleSet;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ReassignLoanRuleDialog extends Dialog {
	
	private Combo loanRuleCombo;
	private Text txtloanRuleName;
	private Label causeLabel;
	
	/**
	 * Null until Reassign or Cancel sets it, or until the dispose listener defaults it.
	 */
	protected Object result;
	protected Shell shell;
	/**
	 * Loaded in createContents rather than the constructor, so it is null until one of the open
	 * overloads has run.
	 */
	private ResourceBundle messages;
	
	public ReassignLoanRuleDialog(Shell parent) {
	      this(parent, SWT.NONE);
	}
	
	public ReassignLoanRuleDialog(Shell parent, int style) {
	      super(parent, style);
	}
	
	/**
	 * Private so callers must go through an overload that builds and fills the widgets first; it
	 * returns only after the shell is disposed.
	 */
	private Object open() {
	    shell.open();
	    shell.layout();
	    Display display = getParent().getDisplay();
	    while (!shell.isDisposed()) {
	    	if (!display.readAndDispatch()) {
	    		display.sleep();
	    	}
	    }
	    return result;
	}
	
	/**
	 * With amountOngoing 3 and amountPending 1, the label reads isinusedby, "3", isinusedby2, "1",
	 * isinusedby3 concatenated with no added spacing.
	 */
	public Object open(int removeID, char loanruleType, int amountOngoing, int amountPending) {
		createContents();
		causeLabel.setText(messages.getString("isinusedby") + amountOngoing + messages.getString("isinusedby2")
				+ amountPending + messages.getString("isinusedby3"));
		
		LoanRuleSet loanSet = new LoanRuleSet();
		loanSet.refreshFromDB();
		LoanRuleRow[] records = loanSet.getDataSet();
		
		for(int i = 0; i < records.length; i++){
			// Each database rule is offered only if its type char matches, its name is non-empty
			// and its id is not the one being removed. If no rule passes, the combo is empty and
			// Reassign can only show the error, so the only way out is Cancel or close, giving
			// "-1".
			if(records[i].getType() == loanruleType && !records[i].getName().equalsIgnoreCase("")&& records[i].getRuleid() != removeID){
				loanRuleCombo.add(records[i].getRuleid() + " - " + records[i].getName());
			}
		}
		
		return open();
	}
	
	/**
	 * Same filtering as the other overload, but the message reports a single assignment count
	 * instead of ongoing and pending counts.
	 */
	public Object open(int removeID, char loanruleType, int amountRuleAssignUsing) {
		createContents();
		causeLabel.setText(messages.getString("isassignedto") + amountRuleAssignUsing + messages.getString("isassignedto2"));
		
		LoanRuleSet loanSet = new LoanRuleSet();
		loanSet.refreshFromDB();
		LoanRuleRow[] records = loanSet.getDataSet();
		for(int i = 0; i < records.length; i++){
			if(records[i].getType() == loanruleType && !records[i].getName().equalsIgnoreCase("") && records[i].getRuleid() != removeID){
				loanRuleCombo.add(records[i].getRuleid() + " - " + records[i].getName());
			}
		}
		
		return open();
	}
	
	protected void createContents() {
		// Reloaded on every createContents call, so each open picks up the current configured
		// locale.
		messages = ResourceBundle.getBundle("com.lm.management.admin.loanrule.message.MessagesBundleReassignLoanRuleDialog",new Locale(Config.getLanguage(),Config.getCountry()));
		
	    shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	    // The listener runs however the shell goes away, including the title-bar close. It fills
	    // in "-1" only if Reassign or Cancel has not already stored a value.
	    shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(result == null)
					result = "-1";
			}
		});
	    shell.setLayout(new FormLayout());
	    shell.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
	    shell.setBackground(Config.getTheme().getBgBase());
	    // The size is fixed, and the widgets below are placed for this size.
	    shell.setSize(810, 133);
	    shell.setText(messages.getString("title"));
	    
	    Label loanRuleLabel = new Label(shell, SWT.NONE);
	    FormData loanRuleLabelData = new FormData();
	    loanRuleLabelData.bottom = new FormAttachment(0, 35);
	    loanRuleLabelData.top = new FormAttachment(0, 10);
	    loanRuleLabelData.right = new FormAttachment(0, 74);
	    loanRuleLabelData.left = new FormAttachment(0, 10);
	    loanRuleLabel.setLayoutData(loanRuleLabelData);
	    loanRuleLabel.setFont(Config.getTheme().getFontText());
	    loanRuleLabel.setBackground(Config.getTheme().getBgBase());
	    loanRuleLabel.setText(messages.getString("loanRuleLabel"));
	    
	    Label reassignToLabel = new Label(shell, SWT.NONE);
	    FormData reassignToLabelData = new FormData();
	    // The "reassign to" label sits on a second row 5 px below the first label and shares its
	    // left edge.
	    reassignToLabelData.bottom = new FormAttachment(loanRuleLabel, 35, SWT.BOTTOM);
	    reassignToLabelData.top = new FormAttachment(loanRuleLabel, 5, SWT.BOTTOM);
	    reassignToLabelData.right = new FormAttachment(loanRuleLabel, 246, SWT.LEFT);
	    reassignToLabelData.left = new FormAttachment(loanRuleLabel, 0, SWT.LEFT);
	    reassignToLabel.setLayoutData(reassignToLabelData);
	    reassignToLabel.setFont(Config.getTheme().getFontText());
	    reassignToLabel.setBackground(Config.getTheme().getBgBase());
	    reassignToLabel.setText(messages.getString("reassignToLabel"));
	    
	    txtloanRuleName = new Text(shell, SWT.BORDER);
	    FormData txtloanRuleNameData = new FormData();
	    txtloanRuleNameData.bottom = new FormAttachment(loanRuleLabel, 25, SWT.TOP);
	    txtloanRuleNameData.top = new FormAttachment(loanRuleLabel, 0, SWT.TOP);
	    txtloanRuleNameData.right = new FormAttachment(loanRuleLabel, 235, SWT.RIGHT);
	    txtloanRuleNameData.left = new FormAttachment(loanRuleLabel, 5, SWT.RIGHT);
	    txtloanRuleName.setLayoutData(txtloanRuleNameData);
	    txtloanRuleName.setEnabled(false);
	    txtloanRuleName.setBackground(Config.getTheme().getBgBase());
	    txtloanRuleName.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
	    
	    Button reassignButton = new Button(shell, SWT.FLAT);
	    reassignButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		// The combo is read-only, so empty text means nothing was chosen. The error is
	    		// shown and the dialog stays open.
	    		if(loanRuleCombo.getText().equalsIgnoreCase(""))
	    			Messenger.showCustom(shell,SWT.ICON_ERROR, messages.getString("missingReassignTitle"), messages.getString("missingReassign"));
	    		else {
	    			// Keeps the id before the first " - ", e.g. "15 - Standard" gives "15", and
	    			// returns it as a String, not a number.
	    			result = loanRuleCombo.getText().split(" - ")[0];
		    		shell.close();
		    	}
	    	}
	    });
	    FormData reassignButtonData = new FormData();
	    reassignButtonData.bottom = new FormAttachment(100, -10);
	    reassignButtonData.top = new FormAttachment(100, -34);
	    reassignButtonData.right = new FormAttachment(reassignToLabel, 169, SWT.LEFT);
	    reassignButtonData.left = new FormAttachment(reassignToLabel, 0, SWT.LEFT);
	    reassignButton.setLayoutData(reassignButtonData);
	    reassignButton.setFont(Config.getTheme().getFontBold());
	    reassignButton.setText(messages.getString("reassignButton"));
	    
	    Button cancelButton = new Button(shell, SWT.FLAT);
	    FormData cancelButtonData = new FormData();
	    cancelButtonData.bottom = new FormAttachment(100, -10);
	    // Tied to Reassign's bottom edge minus 24 px, so Cancel shares the button row and height
	    // while being pinned 10 px from the right side.
	    cancelButtonData.top = new FormAttachment(reassignButton, -24, SWT.BOTTOM);
	    cancelButtonData.right = new FormAttachment(100,-10);
	    cancelButtonData.left = new FormAttachment(100,-145);
	    cancelButton.setLayoutData(cancelButtonData);
	    cancelButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		result = "-1";
	    		shell.close();
	    	}
	    });
	    cancelButton.setFont(Config.getTheme().getFontBold());
	    cancelButton.setText(messages.getString("cancelButton"));
	    
	    // Created after the Reassign listener that reads it, which works because the listener
	    // reads the field only when clicked.
	    loanRuleCombo = new Combo(shell, SWT.READ_ONLY);
	    FormData loanRuleComboData = new FormData();
	    loanRuleComboData.bottom = new FormAttachment(reassignToLabel, 0, SWT.BOTTOM);
	    loanRuleComboData.top = new FormAttachment(reassignToLabel, 0, SWT.TOP);
	    loanRuleComboData.right = new FormAttachment(reassignToLabel, 277, SWT.RIGHT);
	    loanRuleComboData.left = new FormAttachment(reassignToLabel, 5, SWT.RIGHT);
	    loanRuleCombo.setLayoutData(loanRuleComboData);
	    
	    causeLabel = new Label(shell, SWT.NONE);
	    causeLabel.setFont(Config.getTheme().getFontText());
	    FormData causeLabelData = new FormData();
	    causeLabelData.bottom = new FormAttachment(txtloanRuleName, 25, SWT.TOP);
	    causeLabelData.top = new FormAttachment(txtloanRuleName, 0, SWT.TOP);
	    causeLabelData.right = new FormAttachment(100, -5);
	    causeLabelData.left = new FormAttachment(txtloanRuleName, 5, SWT.RIGHT);
	    causeLabel.setLayoutData(causeLabelData);
	    causeLabel.setBackground(Config.getTheme().getBgBase());
	    // Placeholder text; both open overloads replace it right after createContents returns.
	    causeLabel.setText("cause");
	}
}
