/*
 * Builds the record-list browser's command bar: an editable filter combo and a single row of
 * buttons laid out with FormLayout inside one inner composite. After creating the widgets, the
 * constructor hands itself to a new CmdBarCompLogic and then loads localized text, so every widget
 * exists before either step runs. The browser and the main composite logic are attached afterwards
 * through the two setters; the browser goes to the logic object, and the main logic is kept in a
 * field here.
 */
package com.lm.common.recordlist.browser;

import com.lm.common.config.Config;
import com.lm.common.recordlist.RecordListManager;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CmdBarComp extends Composite {
	protected Button refreshButton;
	protected Button createButton;
	protected CmdBarCompLogic cmdBarCompLogic;
	protected MainCompositeLogic mainCompLogic;
	/**
	 * The inner composite spans the full bar except for a 5-pixel right margin. Every control is
	 * placed inside it.
	 */
	protected Composite operatorComp;
	protected Combo filterCombo;
	protected Button editButton;
	protected Button copyButton;
	protected Button emptyButton;
	protected Button printButton;
	protected Button sentEmailButton;
	protected Button autoGenButton;
	
	protected ResourceBundle appLang;
	private RecordListManager recordListManager;	

	public CmdBarComp(Composite parent, int style) {
		super (parent, style);
		recordListManager = RecordListManager.getInstance();
		setBackground(Config.getTheme().getBgBase());
		setLayout(new FormLayout());
		operatorComp = new Composite(this, SWT.NONE);
		operatorComp.setLayout(new FormLayout());
		operatorComp.setBackground(Config.getTheme().getBgBase());
		FormData formData_operatorComp = new FormData();
		formData_operatorComp.right = new FormAttachment(100, -5);
		formData_operatorComp.bottom = new FormAttachment(100, 0);
		formData_operatorComp.top = new FormAttachment(0, 0);
		formData_operatorComp.left = new FormAttachment(0, 0);
		operatorComp.setLayoutData(formData_operatorComp);
		// Starts with the resource key as its text, which initializeLanguage and
		// setComponentsLanguage replace with the localized string at the end of the constructor.
		filterLabel = new Label(operatorComp, SWT.NONE);
		filterLabel.setFont(Config.getTheme().getFontText()); 
		FormData formData_filterLabel = new FormData();
		formData_filterLabel.bottom = new FormAttachment(0, 26);
		formData_filterLabel.top = new FormAttachment(0, 6);
		formData_filterLabel.right = new FormAttachment(0, 40);
		formData_filterLabel.left = new FormAttachment(0, 3);
		filterLabel.setLayoutData(formData_filterLabel);
		filterLabel.setBackground(Config.getTheme().getBgBase());
		filterLabel.setText("RECLIST_BROWSER_FILTER");
		filterCombo = new Combo(operatorComp, SWT.NONE);
		filterCombo.setItems(new String[] {"All", "Used", "Empty"});
		// Index 1 makes "Used" the initial filter.
		filterCombo.select(1);
		FormData formData_filterCombo = new FormData();
		formData_filterCombo.bottom = new FormAttachment(0, 27);
		formData_filterCombo.top = new FormAttachment(0, 3);
		formData_filterCombo.right = new FormAttachment(0, 130);
		formData_filterCombo.left = new FormAttachment(0, 44);
		filterCombo.setLayoutData(formData_filterCombo);
		filterCombo.setFont(Config.getTheme().getFontText());
		filterCombo.setVisibleItemCount(7);
		createButton = new Button(operatorComp, SWT.FLAT);
		createButton.setFont(Config.getTheme().getFontBold());
		// The buttons are 84 pixels wide with a 4-pixel gap, starting at x=134: 134–218, 222–306,
		// and so on up to 662–746. Because both left and right are attached, the width hint of 30
		// does not set their size.
		FormData formData_createButton = new FormData();
		formData_createButton.right = new FormAttachment(0, 218);
		formData_createButton.width = 30;
		formData_createButton.top = new FormAttachment(0, 3);
		formData_createButton.left = new FormAttachment(0, 134);
		formData_createButton.bottom = new FormAttachment(0, 27);
		createButton.setLayoutData(formData_createButton);
		createButton.setText("&Create");
		editButton = new Button(operatorComp, SWT.FLAT);
		editButton.setFont(Config.getTheme().getFontBold());
		FormData formData_editButton = new FormData();
		formData_editButton.width = 30;
		formData_editButton.bottom = new FormAttachment(0, 27);
		formData_editButton.top = new FormAttachment(0, 3);
		formData_editButton.right = new FormAttachment(0, 306);
		formData_editButton.left = new FormAttachment(0, 222);
		editButton.setLayoutData(formData_editButton);
		editButton.setText("&Edit");
		copyButton = new Button(operatorComp, SWT.FLAT);
		copyButton.setFont(Config.getTheme().getFontBold());
		FormData formData_copyButton = new FormData();
		formData_copyButton.width = 30;
		formData_copyButton.bottom = new FormAttachment(0, 27);
		formData_copyButton.top = new FormAttachment(0, 3);
		formData_copyButton.right = new FormAttachment(0, 394);
		formData_copyButton.left = new FormAttachment(0, 310);
		copyButton.setLayoutData(formData_copyButton);
		copyButton.setText("Co&py");
		emptyButton = new Button(operatorComp, SWT.FLAT);
		emptyButton.setFont(Config.getTheme().getFontBold());
		FormData formData_emptyButton = new FormData();
		formData_emptyButton.width = 30;
		formData_emptyButton.bottom = new FormAttachment(0, 27);
		formData_emptyButton.top = new FormAttachment(0, 3);
		formData_emptyButton.right = new FormAttachment(0, 482);
		formData_emptyButton.left = new FormAttachment(0, 398);
		emptyButton.setLayoutData(formData_emptyButton);
		emptyButton.setText("E&mpty");
		printButton = new Button(operatorComp, SWT.FLAT);
		printButton.setFont(Config.getTheme().getFontBold());
		FormData formData_printButton = new FormData();
		formData_printButton.width = 30;
		formData_printButton.bottom = new FormAttachment(0, 27);
		formData_printButton.top = new FormAttachment(0, 3);
		formData_printButton.right = new FormAttachment(0, 570);
		formData_printButton.left = new FormAttachment(0, 486);
		printButton.setLayoutData(formData_printButton);
		printButton.setText("&Print");
		refreshButton = new Button(operatorComp, SWT.FLAT);
		refreshButton.setFont(Config.getTheme().getFontBold());
		FormData formData_refreshButton = new FormData();
		formData_refreshButton.right = new FormAttachment(0, 658);
		formData_refreshButton.width = 30;
		formData_refreshButton.top = new FormAttachment(0, 3);
		formData_refreshButton.left = new FormAttachment(0, 574);
		formData_refreshButton.bottom = new FormAttachment(0, 27);
		refreshButton.setLayoutData(formData_refreshButton);
		refreshButton.setText("&Refresh");
		sentEmailButton = new Button(operatorComp, SWT.FLAT);
		sentEmailButton.setFont(Config.getTheme().getFontBold());
		FormData frm_sentEmail = new FormData();
		frm_sentEmail.bottom = new FormAttachment(0, 27);
		frm_sentEmail.right = new FormAttachment(0, 746);
		frm_sentEmail.top = new FormAttachment(0, 3);
		frm_sentEmail.left = new FormAttachment(0, 662);
		sentEmailButton.setLayoutData(frm_sentEmail);
		sentEmailButton.setText("E-mai&l");
		
		autoGenButton = new Button(operatorComp, SWT.FLAT);
		autoGenButton.setFont(Config.getTheme().getFontBold());
		FormData frm_autoGen = new FormData();
		frm_autoGen.bottom = new FormAttachment(0, 27);
		// This last button starts at x=750 and stretches to 5 pixels short of the right edge, so
		// it takes up whatever width remains.
		frm_autoGen.right = new FormAttachment(100, -5);
		frm_autoGen.top = new FormAttachment(0, 3);
		frm_autoGen.left = new FormAttachment(0, 750);
		autoGenButton.setLayoutData(frm_autoGen);
		autoGenButton.setText("Generate Field");
		// Starts disabled here, so it stays unusable until other code enables it.
		autoGenButton.setEnabled(false);
		
		// Created after every widget, so the logic object receives a fully built bar.
		cmdBarCompLogic = new CmdBarCompLogic(this);
		initializeLanguage();
		setComponentsLanguage();
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
	}
	
	protected void setMainCompositeLogic(MainCompositeLogic mainCompLogic)
	{
		this.mainCompLogic = mainCompLogic;
	}
	
	protected void setRecordListBrowser(RListBrowserComposite browser)
	{
		cmdBarCompLogic.setRecordListBrowser(browser);
	}
	
	/**
	 * This initializer runs before the constructor body, so the key string is in place until
	 * initializeLanguage overwrites it with the translation.
	 */
	private String RECLIST_BROWSER_FILTER = "RECLIST_BROWSER_FILTER";
	private Label filterLabel;
	
	/**
	 * Loads the bundle through recordListManager, which is why that field is assigned first in the
	 * constructor. getString throws MissingResourceException if the key is absent.
	 */
	private void initializeLanguage() {
		appLang = recordListManager.getEnvLanguage("com.lm.common.recordlist.browser.message.MessagesBundle");
		RECLIST_BROWSER_FILTER = appLang.getString("RECLIST_BROWSER_FILTER");
	}
	
	/**
	 * Must run after initializeLanguage, or the label keeps the raw key text.
	 */
	private void setComponentsLanguage() {
		filterLabel.setText(RECLIST_BROWSER_FILTER);
	}
}
