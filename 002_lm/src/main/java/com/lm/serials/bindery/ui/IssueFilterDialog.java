/*
 * Modal dialog that lets the user pick one of four issue filters and, for the received-for filter,
 * a number of days. open builds the shell, blocks in the event loop until the shell is disposed,
 * and then returns result. That is null after Cancel or closing the window; otherwise it is a list
 * whose first element is the filter code and, only for FILTER_RECIEVED_FOR, a second element
 * holding the days. The combo maps each localized label back to its position, which matches the
 * FILTER_ constants, and verifyElement keeps OK disabled while the days entry is invalid.
 */
package com.lm.serials.bindery.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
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

/**
 * The Class IssueFilterDialog.
 */
public class IssueFilterDialog extends Dialog {

	/** The Constant NONE. */
	public static final int FILTER_NONE = 0;
	
	/** The Constant LEVEL-COMPLETE. */
	public static final int FILTER_LEVEL_COMPLETE = 1;
	
	/** The Constant RECEIVED-FOR. */
	public static final int FILTER_RECIEVED_FOR = 2;
	
	/** The Constant INDEX-RECEIVED. */
	public static final int FILTER_INDEX_RECIEVED = 3;


	/** The result. */
	protected ArrayList<Integer> result=null;

	/** The shell. */
	protected Shell shell;

	/** The filter combo. */
	private Combo  filterCombo;
	
	/**
	 * Number of days, shown only while the received-for filter is selected; it starts at 30.
	 */
	private Text	daysText;
	
	/**
	 * Unit label beside the days field; it is shown and hidden together with it.
	 */
	private Label daysLabel;

	/** The ok button. */
	private Button okButton;

	/** The cancel button. */
	private Button cancelButton;

	/** The filter message keys. */
	private String[] filters = {
			"Combo.None", 
			"Combo.LevelComplete",
			"Combo.ReceivedFor",
			"Combo.IndexRecieved"
			};

	/** The messages. */
	private ResourceBundle messages = 
			ResourceBundle.getBundle(
					"com.lm.serials.bindery.message.MessageBindingResources", 
					new Locale(Config.getLanguage(),Config.getCountry()));

	/**
	 * Instantiates a new issue filter dialog.
	 *
	 * @param parent the parent shell
	 */
	public IssueFilterDialog(Shell parent) {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		super(parent, SWT.APPLICATION_MODAL | SWT.CLOSE);
		setText("Binding Filter");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public ArrayList<Integer> open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// open does not return until OK or Cancel closes the shell or the user closes the window.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// result is still null unless OK succeeded, because the only path that closes the shell
		// with a value is the OK handler.
		return this.result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		// The shell has a fixed size of 400 by 120 pixels, and every control is laid out inside it
		// by FormLayout.
		shell.setSize(400, 120);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		ConfigGui.setControlProperties(shell);

		Color bg = Config.getTheme().getBgBase();
		Font font = Config.getTheme().getFontText();
		
		Label filterLabel = new Label(shell, SWT.None);
		filterLabel.setBackground(bg);
		filterLabel.setFont(font);
		FormData fd_filterLabel = new FormData();
		fd_filterLabel.top = new FormAttachment(0,20);
		fd_filterLabel.bottom = new FormAttachment(0,40);
		fd_filterLabel.left = new FormAttachment(0,10);
		fd_filterLabel.right = new FormAttachment(0,70);
		filterLabel.setLayoutData(fd_filterLabel);
		filterLabel.setText(messages.getString("Filter"));

		filterCombo = new Combo(shell, SWT.READ_ONLY);
		filterCombo.setFont(font);
		FormData fd_filterCombo = new FormData();
		fd_filterCombo.top = new FormAttachment(filterLabel, -3, SWT.TOP);
		fd_filterCombo.bottom = new FormAttachment(filterLabel, -3, SWT.BOTTOM);
		fd_filterCombo.left = new FormAttachment(filterLabel,5,  SWT.RIGHT);
		fd_filterCombo.right = new FormAttachment(filterLabel,205,  SWT.RIGHT);
		filterCombo.setLayoutData(fd_filterCombo);
		// Each label is stored as a data key whose value is its position, so getData(getText())
		// later turns the shown text back into 0 to 3, matching the FILTER_ constants; this relies
		// on the filters array keeping the constants' order.
		for (int i = 0; i < filters.length;i++){
			filterCombo.add(messages.getString(filters[i]));
			filterCombo.setData(messages.getString(filters[i]),i);
		}
		// None is selected first, so the days field starts hidden and OK starts enabled.
		filterCombo.select(0);
		filterCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Switching filters toggles the days field and re-validates OK.
				if ((Integer)filterCombo.getData(filterCombo.getText())==FILTER_RECIEVED_FOR){
					daysText.setVisible(true);
					daysLabel.setVisible(true);
				} else {
					daysText.setVisible(false);
					daysLabel.setVisible(false);
				}
				
				verifyElement();
			}
		});

		daysText=new Text(shell, SWT.BORDER);
		daysText.setFont(font);
		FormData fd_daysText = new FormData();
		fd_daysText.top = new FormAttachment(filterLabel, 0, SWT.TOP);
		fd_daysText.bottom = new FormAttachment(filterLabel, 0, SWT.BOTTOM);
		fd_daysText.left = new FormAttachment(filterCombo,10,  SWT.RIGHT);
		fd_daysText.right = new FormAttachment(filterCombo,60,  SWT.RIGHT);
		daysText.setLayoutData(fd_daysText);
		// The default text is set before the modify listener is added, so setup does not trigger
		// verifyElement.
		daysText.setText("30");
		daysText.setVisible(false);
	
		daysText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				verifyElement();
			}
		});

		daysLabel = new Label(shell, SWT.None);
		daysLabel.setBackground(bg);
		daysLabel.setFont(font);
		FormData fd_daysLabel = new FormData();
		fd_daysLabel.top = new FormAttachment(filterLabel, 0, SWT.TOP);
		fd_daysLabel.bottom = new FormAttachment(filterLabel, 0, SWT.BOTTOM);
		fd_daysLabel.left = new FormAttachment(daysText,10,  SWT.RIGHT);
		fd_daysLabel.right = new FormAttachment(daysText,50,  SWT.RIGHT);
		daysLabel.setLayoutData(fd_daysLabel);
		daysLabel.setText(messages.getString("Days"));
		daysLabel.setVisible(false);
		
		okButton = new Button(shell, SWT.FLAT);
		FormData fd_okButton = new FormData();
		fd_okButton.top = new FormAttachment(100,-30);
		fd_okButton.bottom = new FormAttachment(100, -10);
		fd_okButton.left = new FormAttachment(50,0);
		fd_okButton.right = new FormAttachment(50,60);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("&OK");

		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A fresh list is built on each OK press, so an earlier failed attempt leaves
				// nothing behind.
				result=new ArrayList<Integer>();
				result.add(((Integer)filterCombo.getData(filterCombo.getText())).intValue());
				if ((Integer)filterCombo.getData(filterCombo.getText())==
						FILTER_RECIEVED_FOR){
					try{
						// If the days text does not parse, result is reset to null and the handler
						// returns without closing, so the dialog stays open.
						result.add(Integer.valueOf(daysText.getText()));
					} catch (NumberFormatException ex){
						result = null;
						return;
					}
				}
				shell.close();
			};
		});

		cancelButton = new Button(shell, SWT.FLAT);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(okButton, 0, SWT.TOP);
		fd_cancelButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		fd_cancelButton.left = new FormAttachment(okButton,10,  SWT.RIGHT);
		fd_cancelButton.right = new FormAttachment(okButton,70,  SWT.RIGHT);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");

		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel closes without touching result, so open returns null.
				shell.close();
			};
		});
	}

	/**
	 * Enables the OK button only when the selected filter's input is valid.
	 */
	private void verifyElement() {
		// With the received-for filter, "30" enables OK, "-1" disables it, and "" or "ab" disable
		// it through NumberFormatException.
		if (((Integer)filterCombo.getData(filterCombo.getText()))==FILTER_RECIEVED_FOR){
			try {
				if (Integer.valueOf(daysText.getText())>=0){
					okButton.setEnabled(true);
				} else {
					okButton.setEnabled(false);
				}
			} catch (NumberFormatException e){
				okButton.setEnabled(false);
			}					
		} else {
			// The other filters take no extra input, so OK is always available for them.
			okButton.setEnabled(true);
		}
	}
}
