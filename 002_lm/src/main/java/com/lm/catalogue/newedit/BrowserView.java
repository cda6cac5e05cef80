/*
 * Builds an SWT panel for browsing catalogue records. The panel has a read-only record-type combo
 * with a row of action buttons, a group of caption and value labels, a general search widget, a
 * result table, and paging buttons along the bottom. The view handles no events itself: outside
 * code attaches behaviour through the add...SelectionListener and addGeneralSearchListenner
 * methods, and switches buttons with the set...Enable methods. The setTableItemBib,
 * setTableItemAuth and setTableItemItem methods fill the table from an RBContext, rebuilding the
 * columns when the column count differs. formData rearranges the screen according to the
 * statusOpen mode, which must be set beforehand through setStatusOpen or setstatusOpen_itemid.
 */
package com.lm.catalogue.newedit;

import com.lm.catalogue.newedit.model.RBContext;
import com.lm.catalogue.newedit.model.RBModel;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class BrowserView  extends Composite {
	
	private Button backSearchButton;
	/**
	 * Holds the context most recently passed to one of the setTableItem methods; the table fill
	 * methods overwrite it on every call.
	 */
	RBContext paramObj;
	private Button deleteButton_1;
	private Group briefDetailGroup;
	private Button printButton;
	/**
	 * The four value labels (imLabel, tiLabel, authLabel, recIdLabel) sit to the right of the four
	 * caption labels (imprintLabel, titleLabel, authorLabel, recordIdLabel), one pair per row in
	 * briefDetailGroup.
	 */
	private CLabel imLabel;
	private CLabel tiLabel;
	private CLabel authLabel;
	private CLabel recIdLabel;
	private CLabel imprintLabel;
	private CLabel titleLabel;
	private CLabel authorLabel;
	private CLabel recordIdLabel;
	private Button deleteButton;
	private Button editButton;
	private Button viewButton;
	private Button newButton;
	private Button nextButton;
	private Button previousButton;
	private Button mergeButton;
	private Button copyButton;
	private RBModel m_modelRecordBrowser;
	
	/**
	 * Holds only the rows created by the latest table fill, while the table itself keeps every row
	 * added since the last clearTableItem.
	 */
	private TableItem[] tableItem;
	
	/**
	 * Stored and returned through getButtonSelect and setButtonSelect only; nothing else in this
	 * class reads it.
	 */
	private int buttonSelect = 0;
	private Combo rectypeCombo;
	/**
	 * Mode string read by formData: "rbm" and "copyItem" pick special layouts, and anything else,
	 * including the initial empty string, picks the full layout. It must not be null, because
	 * formData calls equals on it.
	 */
	private String statusOpen = "";
	public Table table;
	private IGeneralSearch generalSearch;
	
	/**
	 * Field initializers run after super() but before the rest of the constructor body, so the
	 * bundle already exists when createcontent reads its keys. getString throws
	 * MissingResourceException if a key is absent for the configured locale.
	 */
	public ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.catalogue.newedit.message.RBMessage", new Locale(Config
					.getLanguage(), Config.getCountry())); 
	
	
	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public BrowserView(Composite parent, int style, RBModel m_model) {
		super(parent, style);
		// The model must be stored before createcontent, because createcontent writes the record
		// ID, action event and event into it.
		m_modelRecordBrowser = m_model;
		buttonSelect = getButtonSelect();
		// ConfigGui.setControlProperties runs last, so it sees the complete widget tree that
		// createcontent built.
		createcontent();
		ConfigGui.setControlProperties(this);
	}
	
	/*
	 * formData: set formdata for view in manage record
	 */
	public void formData(){
		// statusOpen is read through its getter here, so the value given to setStatusOpen or
		// setstatusOpen_itemid before this call decides which branch runs.
		statusOpen = getstatusOpen();
		// "rbm" hides every action button and the detail group, then gives the group a top and
		// bottom both attached at 5 px, so it takes no vertical space.
		if (statusOpen.equals("rbm"))
		{
			newButton.setVisible(false);
			editButton.setVisible(false);
			viewButton.setVisible(false);
			previousButton.setVisible(false);
			nextButton.setVisible(false);
			printButton.setVisible(false);
			deleteButton.setVisible(false);
			copyButton.setVisible(false);
			mergeButton.setVisible(false);
			briefDetailGroup.setVisible(false);
			
			// briefDetailGroup
			FormData briefDetailGroup_form = new FormData();
			// With top and bottom both at 5 px from the top edge, the group's height is zero.
			briefDetailGroup_form.bottom = new FormAttachment(0, 5);
			briefDetailGroup_form.top = new FormAttachment(0, 5);
			briefDetailGroup_form.right = new FormAttachment(100, -5);
			briefDetailGroup_form.left = new FormAttachment(0, 5);
			briefDetailGroup.setLayoutData(briefDetailGroup_form);
			briefDetailGroup.setText(messages.getString("Briefdetail"));
			briefDetailGroup.setBackground(SWTResourceManager.getColor(208,
					208, 208));
			briefDetailGroup.setFont(SWTResourceManager.getFont(
					"Microsoft Sans Serif", 10, SWT.NORMAL));
			briefDetailGroup.setLayout(new FormLayout());
		}
		else if (statusOpen.equals("copyItem"))
		{
			clearTableItem();
			newButton.setVisible(false);
			editButton.setVisible(false);
			viewButton.setVisible(false);
			previousButton.setVisible(false);
			nextButton.setVisible(false);
			printButton.setVisible(false);
			deleteButton.setVisible(false);
			copyButton.setVisible(false);
			mergeButton.setVisible(false);
			briefDetailGroup.setVisible(true);
			// briefDetailGroup
			FormData briefDetailGroup_form = new FormData();
			briefDetailGroup_form.bottom = new FormAttachment(0, 145);
			briefDetailGroup_form.top = new FormAttachment(0, 5);
			briefDetailGroup_form.right = new FormAttachment(100, -5);
			briefDetailGroup_form.left = new FormAttachment(0, 5);
			briefDetailGroup.setLayoutData(briefDetailGroup_form);
			briefDetailGroup.setText(messages.getString("Briefdetail"));
			briefDetailGroup.setBackground(SWTResourceManager.getColor(208,
					208, 208));
			briefDetailGroup.setFont(SWTResourceManager.getFont(
					"Microsoft Sans Serif", 10, SWT.NORMAL));
			briefDetailGroup.setLayout(new FormLayout());
		}
		else
		{
			newButton.setVisible(true);
			editButton.setVisible(true);
			viewButton.setVisible(true);
			previousButton.setVisible(true);
			nextButton.setVisible(true);
			printButton.setVisible(true);
			deleteButton.setVisible(true);
			copyButton.setVisible(true);
			mergeButton.setVisible(true);
			briefDetailGroup.setVisible(true);
			// briefDetailGroup
			FormData briefDetailGroup_form = new FormData();
			// The group spans from 10 to 140 px below the bottom of the
			// panel of the record type combo, so it is 130 px tall.
			briefDetailGroup_form.bottom = new FormAttachment(rectypeCombo.getParent(), 140, SWT.BOTTOM);
			briefDetailGroup_form.top = new FormAttachment(rectypeCombo.getParent(), 10, SWT.BOTTOM);
			briefDetailGroup_form.right = new FormAttachment(100, -5);
			briefDetailGroup_form.left = new FormAttachment(0, 4);
			briefDetailGroup.setLayoutData(briefDetailGroup_form);
			briefDetailGroup.setText(messages.getString("Briefdetail"));
			briefDetailGroup.setBackground(SWTResourceManager.getColor(208,
					208, 208));
			briefDetailGroup.setFont(SWTResourceManager.getFont(
					"Microsoft Sans Serif", 10, SWT.NORMAL));
			briefDetailGroup.setLayout(new FormLayout());
		}
		// New FormData objects take effect only on the next layout pass, so this call is needed
		// for the new positions and visibility to show at once.
		this.layout();
	}
	
	/**
	 * Fills the table with bibliographic rows in three columns: number, display text and entries.
	 * Rows are appended after any existing ones, so call clearTableItem first to get a fresh list.
	 * The row, display and entries arrays must each hold at least getRowCount elements, or the
	 * loop throws ArrayIndexOutOfBoundsException.
	 */
	public void setTableItemBib(RBContext paramObj)
	{
		/*
		 * 1. row 2. display 3. entries	
		 */
		this.paramObj = paramObj;
		int maxBibColumn = 3;
		
		TableColumn stateTableColumn;
		TableColumn titleTableColumn;
		TableColumn entriesTableColumn;
		
		// Columns are rebuilt only when the count differs from three. When switching from the
		// four-column item layout, all four are disposed and three new ones are created. When the
		// count is already three, the existing columns are reused.
		if (table.getColumnCount() != maxBibColumn)
		{
			// Disposing from the last index down keeps the remaining indices valid while columns
			// are removed.
			for (int i=table.getColumnCount()-1 ; i >= 0 ; i--)
				table.getColumn(i).dispose();
			stateTableColumn = new TableColumn(table, SWT.NONE);
			titleTableColumn = new TableColumn(table, SWT.NONE);
			entriesTableColumn = new TableColumn(table, SWT.NONE);
		}else
		{
			stateTableColumn = table.getColumn(0);
			titleTableColumn = table.getColumn(1);
			entriesTableColumn = table.getColumn(2);
		}
		// Text and widths are set in both branches, so a reused column also moves from the
		// start-up widths (572 and 117) to 642 and 100.
		stateTableColumn.setText(messages.getString("No"));
		stateTableColumn.setWidth(44);
		titleTableColumn.setText(messages.getString("Display"));
		titleTableColumn.setWidth(642);
		entriesTableColumn.setText(messages.getString("Entries"));
		entriesTableColumn.setWidth(100);
		
		// With a row count of 0 the array is empty, the loop does not run, and the table keeps
		// whatever rows it already held.
		tableItem = new TableItem[paramObj.getRowCount()];
		for (int i=0 ; i<paramObj.getRowCount() ; i++)
		{
			tableItem[i] = new TableItem(table, SWT.NONE);
			tableItem[i].setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
			tableItem[i].setText(0, paramObj.getRow()[i]);
			tableItem[i].setText(1, paramObj.getDisplay()[i]);
			tableItem[i].setText(2, paramObj.getEntries()[i]);
		}	
	}
	
	/**
	 * Same steps as setTableItemBib for authority rows: the three columns get the same headers and
	 * widths, and the same array length rule applies to the row, display and entries arrays.
	 */
	public void setTableItemAuth(RBContext paramObj)
	{
		/*
		 * 1. row 2. display 3. entries	
		 */
		this.paramObj = paramObj;
		int maxAuthColumn = 3;
		TableColumn stateTableColumn;
		TableColumn titleTableColumn;
		TableColumn entriesTableColumn;
		
		// The three columns are reused only when exactly three exist; otherwise every column is
		// disposed, from the last down, and three are recreated.
		if (table.getColumnCount() != maxAuthColumn)
		{
			for (int i=table.getColumnCount()-1 ; i >= 0 ; i--)
				table.getColumn(i).dispose();
			stateTableColumn = new TableColumn(table, SWT.NONE);
			titleTableColumn = new TableColumn(table, SWT.NONE);
			entriesTableColumn = new TableColumn(table, SWT.NONE);
		}else
		{
			stateTableColumn = table.getColumn(0);
			titleTableColumn = table.getColumn(1);
			entriesTableColumn = table.getColumn(2);
		}
		stateTableColumn.setText(messages.getString("No"));
		stateTableColumn.setWidth(44);
		titleTableColumn.setText(messages.getString("Display"));
		titleTableColumn.setWidth(642);	
		entriesTableColumn.setText(messages.getString("Entries"));
		entriesTableColumn.setWidth(100);
		
		tableItem = new TableItem[paramObj.getRowCount()];
		for (int i=0 ; i < paramObj.getRowCount() ; i++)
		{
			tableItem[i] = new TableItem(table, SWT.NONE);
			tableItem[i].setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
			tableItem[i].setText(0, paramObj.getRow()[i]);
			tableItem[i].setText(1, paramObj.getDisplay()[i]);
			tableItem[i].setText(2, paramObj.getEntries()[i]);
		}
	}
	
	/**
	 * Fills the table with item rows in four columns: number, display, barcode and location. The
	 * barcode and location arrays come from the context, and like the others each must hold at
	 * least getRowCount elements.
	 */
	public void setTableItemItem(RBContext paramObj)
	{
		/*
		 * 1. row 2. display 3. barcode 4. location
		 */
		this.paramObj = paramObj;
		int maxItemColumn = 4;
		// Headers and widths are set only when the columns are rebuilt. With four columns already
		// present, the existing headers stay as they are and only new rows are added.
		if (table.getColumnCount() != maxItemColumn)
		{
			for (int i=table.getColumnCount()-1 ; i >= 0 ; i--)
				table.getColumn(i).dispose();
			TableColumn stateTableColumn = new TableColumn(table, SWT.NONE);
			stateTableColumn.setText(messages.getString("No"));
			stateTableColumn.setWidth(44);
			TableColumn titleTableColumn = new TableColumn(table, SWT.NONE);
			TableColumn barCodeTableColumn = new TableColumn(table, SWT.NONE);
			TableColumn itemTypeTableColumn = new TableColumn(table, SWT.NONE);
			titleTableColumn.setText(messages.getString("Display"));
			titleTableColumn.setWidth(642);
			barCodeTableColumn.setText(messages.getString("Barcode"));
			barCodeTableColumn.setWidth(90);
			itemTypeTableColumn.setText(messages.getString("Location"));
			itemTypeTableColumn.setWidth(90);
		}
		
		tableItem = new TableItem[paramObj.getRowCount()];
		for (int i=0 ; i<paramObj.getRowCount() ; i++)
		{
			tableItem[i] = new TableItem(table, SWT.NONE);
			tableItem[i].setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
			tableItem[i].setText(0, paramObj.getRow()[i]);
			tableItem[i].setText(1, paramObj.getDisplay()[i]);
			tableItem[i].setText(2, paramObj.getBarcode()[i]);
			tableItem[i].setText(3, paramObj.getLocation()[i]);
		}	
	}
	
	/**
	 * Removes every row but keeps the columns, so the next fill can reuse them.
	 */
	public void clearTableItem()
	{
		table.removeAll();
	}
	
	public String getStatusOpen() {
		return statusOpen;
	}
	
	public void setStatusOpen(String statusOpen) {
		this.statusOpen = statusOpen;
	}
	
	/**
	 * The ...HeadVisible setters toggle the caption labels on the left of the detail group. The
	 * setters without "Head" act on the value labels to their right.
	 */
	public void setRecordIdLabelHeadVisible(boolean action){
		recordIdLabel.setVisible(action);
	}
	
	public void setAuthorLabelHeadVisible(boolean action){
		authorLabel.setVisible(action);
	}
	
	public void setTitleLabelHeadVisible(boolean action){
		titleLabel.setVisible(action);
	}
	
	public void setImprintLabelHeadVisible(boolean action){
		imprintLabel.setVisible(action);
	}
	
	/**
	 * The value-label setters pass text straight to the CLabel. CLabel.setText takes null and
	 * shows an empty label.
	 */
	public void setAuthorLabelText(String text){
		authLabel.setText(text);
	}
	
	public String getAuthorLabelText(){
		return authLabel.getText();
	}
	
	public void setAuthorLabelVisible(boolean action){
		authLabel.setVisible(action);
	}
	
	public void setTitleLabelText(String text){
		tiLabel.setText(text);
	}
	
	public String getTitleLabelText(){
		return tiLabel.getText();
	}
	
	public void setTitleLabelVisible(boolean action){
		tiLabel.setVisible(action);
	}
	
	public void setImLabelText(String text){
		imLabel.setText(text);
	}
	
	public String getImLabelText(){
		return imLabel.getText();
	}
	
	public void setImLabelVisible(boolean action){
		imLabel.setVisible(action);
	}
	
	public void setRecIdLabelText(String text){
		recIdLabel.setText(text);
	}
	
	public String getRecIdLabelText(){
		return recIdLabel.getText();
	}
	
	public void setRecIdLabelVisible(boolean action){
		recIdLabel.setVisible(action);
	}
	
	/**
	 * Compares the whole lowercased combo text: "Bibliographic" gives 'b' and "Authority" gives
	 * 'a'. Any other text, including "Item" and an empty string, falls through to 'i'.
	 */
	public char getRecordTypeFromCombo() {
		String fullRecType = rectypeCombo.getText().toLowerCase();
		if (fullRecType.equals("bibliographic"))
			return 'b';
		else if (fullRecType.equals("authority"))
			return 'a';
		else
			return 'i';
	}
	
	/**
	 * The listener fires when the user picks another record type. Programmatic select calls such
	 * as the one in createcontent do not raise selection events.
	 */
	public void addRectypeComboSelectionListener(SelectionListener e){
		rectypeCombo.addSelectionListener(e);
	}
	
	public IGeneralSearch getGeneralSearch(){
		return generalSearch;
	}
	
	/**
	 * Registers directly on the GeneralSearch built in createcontent, so it must not be called
	 * before the constructor has finished.
	 */
	public void addGeneralSearchListenner(ISearchListener e){
		generalSearch.addSearchListener(e);
	}
	
	public Table getTable(){
		return table;
	}
	
	public void setEditButtonEnable(boolean action)
	{
		editButton.setEnabled(action);
	}
	public void addEditButtonSelectionListener(SelectionListener e)
	{
		editButton.addSelectionListener(e);
	}
	
	public void setViewButtonEnable(boolean action)
	{
		viewButton.setEnabled(action);
	}
	public void addViewButtonSelectionListener(SelectionListener e)
	{
		viewButton.addSelectionListener(e);
	}
	
	public void setDeleteButtonEnable(boolean action)
	{
		deleteButton.setEnabled(action);
	}
	public void addDeleteButtonSelectionListener(SelectionListener e)
	{
		deleteButton.addSelectionListener(e);
	}
	
	public void setPrintButtonEnable(boolean action)
	{
		printButton.setEnabled(action);
	}
	public void addPrintButtonSelectionListener(SelectionListener e)
	{
		printButton.addSelectionListener(e);
	}
	
	public void setNewButtonEnable(boolean action)
	{
		newButton.setEnabled(action);
	}
	public void addNewButtonSelectionListener(SelectionListener e)
	{
		newButton.addSelectionListener(e);
	}
	
	public void setCopyButtonEnable(boolean action)
	{
		copyButton.setEnabled(action);
	}
	public void addCopyButtonSelectionListener(SelectionListener e)
	{
		copyButton.addSelectionListener(e);
	}
	
	public void setMergeButtonEnable(boolean action)
	{
		mergeButton.setEnabled(action);
	}
	public void addMergeButtonSelectionListener(SelectionListener e)
	{
		mergeButton.addSelectionListener(e);
	}
	
	public void setPreviousButtonEnable(boolean action)
	{
		previousButton.setEnabled(action);
	}
	public void addPreviousButtonSelectionListener(SelectionListener e)
	{
		previousButton.addSelectionListener(e);
	}
	
	public void setNextButtonEnable(boolean action)
	{
		nextButton.setEnabled(action);
	}
	public void addNextButtonSelectionListener(SelectionListener e)
	{
		nextButton.addSelectionListener(e);
	}
	
	public void setBackSearchButtonEnable(boolean action)
	{
		backSearchButton.setEnabled(action);
	}
	public void addBackSearchButtonSelectionListener(SelectionListener e)
	{
		backSearchButton.addSelectionListener(e);
	}
	
	/**
	 * Returns the value last given to setButtonSelect, or 0 if it has never been set.
	 */
	public int getButtonSelect() {
		return buttonSelect;
	}
	
	public RBModel getRecordBrowserModel() {
		return m_modelRecordBrowser;
	}
	
	public void setButtonSelect(int buttonSelect) {
		this.buttonSelect = buttonSelect;
	}
	
	/**
	 * Returns the same field as getStatusOpen.
	 */
	public String getstatusOpen() {
		return statusOpen;
	}
	
	/**
	 * Despite its name, this writes the same statusOpen field as setStatusOpen, so either setter
	 * chooses the formData mode.
	 */
	public void setstatusOpen_itemid(String statusOpen) {
		this.statusOpen = statusOpen;
	}
	
	/**
	 * Takes the first character of the lowercased combo text: "Bibliographic" gives 'b',
	 * "Authority" gives 'a' and "Item" gives 'i'. An empty combo text would make charAt(0) throw
	 * StringIndexOutOfBoundsException. The combo is read-only and index 0 is selected at creation,
	 * so at that point it always has text.
	 */
	public char getRecType() {
		return rectypeCombo.getText().toLowerCase().charAt(0);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Builds the whole widget tree in layout order: the control panel with the combo and action
	 * buttons, the detail group, the search area with its widget, the result table, and then the
	 * bottom button row. Several widgets attach to ones created earlier, so a widget cannot be
	 * moved ahead of the widget it attaches to.
	 */
	private void createcontent() {
		setLayout(new FormLayout());

		Composite controlPanel = new Composite(this, SWT.NONE);
		controlPanel.setLayout(new FormLayout());
		FormData controlPanel_form = new FormData();
		// The control panel takes the band from 5 to 40 px below the top and stretches to 5 px
		// from the right edge.
		controlPanel_form.bottom = new FormAttachment(0, 40);
		controlPanel_form.right = new FormAttachment(100, -5);
		controlPanel_form.top = new FormAttachment(0, 5);
		controlPanel_form.left = new FormAttachment(0, 5);
		controlPanel.setLayoutData(controlPanel_form);

		rectypeCombo = new Combo(controlPanel, SWT.READ_ONLY);
		// The item texts must stay in English spelling, because getRecordTypeFromCombo and
		// getRecType derive the type letter from this text.
		rectypeCombo.setItems(new String[] { "Bibliographic", "Authority",
				"Item" });
		FormData rectypeCombo_form = new FormData();
		rectypeCombo_form.bottom = new FormAttachment(0, 30);
		rectypeCombo_form.top = new FormAttachment(0, 6);
		rectypeCombo_form.right = new FormAttachment(0, 245);
		rectypeCombo_form.left = new FormAttachment(0, 100);
		rectypeCombo.setLayoutData(rectypeCombo_form);
		// Selecting index 0 makes the initial type 'b'. chkPermissionNewRecord, called below,
		// relies on this when it reads the combo.
		rectypeCombo.select(0);
		rectypeCombo.setData("Bibliographic", "b");
		rectypeCombo.setData("Item", "i");
		rectypeCombo.setData("Authority", "a");
		
		newButton = new Button(controlPanel, SWT.FLAT);
		FormData newButton_form = new FormData();
		// Each action button is aligned to the top of the control before it, so
		// the whole row stays level with the combo. Each button is 51 px wide with a 10 px gap,
		// for example 259 to 310, then 320 to 371.
		newButton_form.bottom = new FormAttachment(rectypeCombo, 27, SWT.TOP);
		newButton_form.top = new FormAttachment(rectypeCombo, 0, SWT.TOP);
		newButton_form.right = new FormAttachment(0, 310);
		newButton_form.left = new FormAttachment(0, 259);
		newButton.setLayoutData(newButton_form);
		newButton.setToolTipText("New record");
		newButton.setText("Ne&w");
	
		//Set permission.
		boolean chkPass = chkPermissionNewRecord();
		if(chkPass) {
			newButton.setEnabled(true);
		} else {
			newButton.setEnabled(false);
		} 

		// View, Edit, Delete, Copy and Merge start disabled, and only the set...Enable methods
		// turn them on.
		viewButton = new Button(controlPanel, SWT.FLAT);
		FormData viewButton_form = new FormData();
		viewButton_form.bottom = new FormAttachment(newButton, 27, SWT.TOP);
		viewButton_form.top = new FormAttachment(newButton, 0, SWT.TOP);
		viewButton_form.right = new FormAttachment(0, 371);
		viewButton_form.left = new FormAttachment(0, 320);
		viewButton.setLayoutData(viewButton_form);
		viewButton.setToolTipText("View record");
		viewButton.setEnabled(false);
		viewButton.setText("&View");

		editButton = new Button(controlPanel, SWT.FLAT);
		FormData editButton_form = new FormData();
		editButton_form.bottom = new FormAttachment(viewButton, 27, SWT.TOP);
		editButton_form.top = new FormAttachment(viewButton, 0, SWT.TOP);
		editButton_form.right = new FormAttachment(0, 431);
		editButton_form.left = new FormAttachment(0, 380);
		editButton.setLayoutData(editButton_form);
		editButton.setToolTipText("Edit record");
		editButton.setEnabled(false);
		editButton.setText("Edi&t");

		deleteButton = new Button(controlPanel, SWT.FLAT);
		FormData deleteButton_form = new FormData();
		deleteButton_form.bottom = new FormAttachment(editButton, 27, SWT.TOP);
		deleteButton_form.top = new FormAttachment(editButton, 0, SWT.TOP);
		deleteButton_form.right = new FormAttachment(0, 491);
		deleteButton_form.left = new FormAttachment(0, 440);
		deleteButton.setLayoutData(deleteButton_form);
		deleteButton.setToolTipText("Delete record");
		deleteButton.setEnabled(false);
		deleteButton.setText("De&lete");

		copyButton = new Button(controlPanel, SWT.FLAT);
		FormData copyButton_form = new FormData();
		copyButton_form.bottom = new FormAttachment(deleteButton, 27, SWT.TOP);
		copyButton_form.top = new FormAttachment(deleteButton, 0, SWT.TOP);
		copyButton_form.right = new FormAttachment(0, 551);
		copyButton_form.left = new FormAttachment(0, 500);
		copyButton.setLayoutData(copyButton_form);
		copyButton.setToolTipText("Copy record");
		copyButton.setEnabled(false);
		copyButton.setText("Cop&y");

		mergeButton = new Button(controlPanel, SWT.FLAT);
		FormData mergeButton_form = new FormData();
		mergeButton_form.bottom = new FormAttachment(copyButton, 27, SWT.TOP);
		mergeButton_form.top = new FormAttachment(copyButton, 0, SWT.TOP);
		mergeButton_form.right = new FormAttachment(0, 611);
		mergeButton_form.left = new FormAttachment(0, 560);
		mergeButton.setLayoutData(mergeButton_form);
		mergeButton.setToolTipText("Merge record");
		mergeButton.setEnabled(false);
		mergeButton.setText("&Merge");
		
		// The caption sits from 5 to 95 px, left of the combo that starts at 100 px, and shares
		// the combo's top edge.
		Label recordTypeLabel = new Label(controlPanel, SWT.NONE);
		FormData recordTypeLabel_form = new FormData();
		recordTypeLabel_form.left = new FormAttachment(0, 5);
		recordTypeLabel_form.bottom = new FormAttachment(rectypeCombo, 25, SWT.TOP);
		recordTypeLabel_form.top = new FormAttachment(rectypeCombo, 0, SWT.TOP);
		recordTypeLabel_form.right = new FormAttachment(0, 95);
		recordTypeLabel.setLayoutData(recordTypeLabel_form);
		recordTypeLabel.setText(messages.getString("RecordTypeLabel"));
		
		// The group is assigned to briefDetailGroup and to the local contentHolder at once. Its
		// first placement is 45 to 210 px from the top, until formData replaces its layout data.
		Composite contentHolder = briefDetailGroup = new Group(this, SWT.NONE);
		contentHolder.setLayout(new FormLayout());
		FormData contentHolder_form = new FormData();
		contentHolder_form.bottom = new FormAttachment(0, 210);
		contentHolder_form.right = new FormAttachment(100, -5);
		contentHolder_form.top = new FormAttachment(0, 45);
		contentHolder_form.left = new FormAttachment(0, 5);
		contentHolder.setLayoutData(contentHolder_form);

		Composite searchHolder = new Composite(this, SWT.NONE);
		searchHolder.setLayout(new FormLayout());
		FormData searchHolder_form = new FormData();
		// The search area is fixed at 5 to 843 px wide and 226 to 265 px from the top. Its layout
		// data is applied further down, but before the first layout pass, so the late assignment
		// has no visible effect.
		searchHolder_form.right = new FormAttachment(0, 843);
		searchHolder_form.bottom = new FormAttachment(0, 265);
		searchHolder_form.top = new FormAttachment(0, 226);
		searchHolder_form.left = new FormAttachment(0, 5);
		
		// The model is reset to record ID 0 with the "RB" action event and the "Search" event
		// before the search widget is created.
		m_modelRecordBrowser.setRecordID(0);
		m_modelRecordBrowser.setActionEvent("RB");
		m_modelRecordBrowser.setEvent("Search");
		// The search widget is built inside searchHolder from the XML configuration on the
		// classpath, and it returns results in "BROWSE" mode.
		generalSearch = GeneralSearch.createGeneralSearch(
				searchHolder, SWT.NONE, "com/lm/catalogue/newedit/gen_config.xml");
		generalSearch.setResultMode("BROWSE");

		// Caption rows are each 25 px tall with 5 px gaps, each attached below the previous one:
		// 15 to 40, 45 to 70, 75 to 100 and 105 to 130, all spanning 15 to 115 px horizontally.
		recordIdLabel = new CLabel(contentHolder, SWT.NONE);
		FormData recordIdLabel_form = new FormData();
		recordIdLabel_form.bottom = new FormAttachment(0, 40);
		recordIdLabel_form.top = new FormAttachment(0, 15);
		recordIdLabel_form.right = new FormAttachment(0, 115);
		recordIdLabel_form.left = new FormAttachment(0, 15);
		recordIdLabel.setLayoutData(recordIdLabel_form);
		recordIdLabel.setText(messages.getString("RecordId"));

		authorLabel = new CLabel(contentHolder, SWT.NONE);
		FormData authorLabel_form = new FormData();
		authorLabel_form.bottom = new FormAttachment(recordIdLabel, 30, SWT.BOTTOM);
		authorLabel_form.top = new FormAttachment(recordIdLabel, 5, SWT.BOTTOM);
		authorLabel_form.right = new FormAttachment(recordIdLabel, 0, SWT.RIGHT);
		authorLabel_form.left = new FormAttachment(recordIdLabel, 0, SWT.LEFT);
		authorLabel.setLayoutData(authorLabel_form);
		authorLabel.setText(messages.getString("Detail"));

		titleLabel = new CLabel(contentHolder, SWT.NONE);
		FormData titleLabel_form = new FormData();
		titleLabel_form.bottom = new FormAttachment(authorLabel, 30, SWT.BOTTOM);
		titleLabel_form.top = new FormAttachment(authorLabel, 5, SWT.BOTTOM);
		titleLabel_form.right = new FormAttachment(authorLabel, 0, SWT.RIGHT);
		titleLabel_form.left = new FormAttachment(authorLabel, 0, SWT.LEFT);
		titleLabel.setLayoutData(titleLabel_form);
		titleLabel.setText(messages.getString("Title"));

		imprintLabel = new CLabel(contentHolder, SWT.NONE);
		FormData imprintLabel_form = new FormData();
		imprintLabel_form.bottom = new FormAttachment(titleLabel, 30, SWT.BOTTOM);
		imprintLabel_form.top = new FormAttachment(titleLabel, 5, SWT.BOTTOM);
		imprintLabel_form.right = new FormAttachment(titleLabel, 0, SWT.RIGHT);
		imprintLabel_form.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		imprintLabel.setLayoutData(imprintLabel_form);
		imprintLabel.setText(messages.getString("Imprint"));

		// Each value label starts at 135 px and is 497 px wide, ending at 632. For example,
		// authLabel's right edge is recIdLabel's left edge (135) plus 497, which gives 632.
		recIdLabel = new CLabel(contentHolder, SWT.NONE);
		FormData recIdLabel_form = new FormData();
		recIdLabel_form.bottom = new FormAttachment(recordIdLabel, 25, SWT.TOP);
		recIdLabel_form.top = new FormAttachment(recordIdLabel, 0, SWT.TOP);
		recIdLabel_form.right = new FormAttachment(0, 632);
		recIdLabel_form.left = new FormAttachment(0, 135);
		recIdLabel.setLayoutData(recIdLabel_form);

		authLabel = new CLabel(contentHolder, SWT.NONE);
		FormData authLabel_form = new FormData();
		// authLabel and imLabel attach to the bottom of their caption labels with a top offset of
		// -25, so each one matches its caption's row height of 25 px.
		authLabel_form.bottom = new FormAttachment(authorLabel, 0, SWT.BOTTOM);
		authLabel_form.top = new FormAttachment(authorLabel, -25, SWT.BOTTOM);
		authLabel_form.right = new FormAttachment(recIdLabel, 497, SWT.LEFT);
		authLabel_form.left = new FormAttachment(recIdLabel, 0, SWT.LEFT);
		authLabel.setLayoutData(authLabel_form);

		tiLabel = new CLabel(contentHolder, SWT.NONE);
		FormData tiLabel_form = new FormData();
		tiLabel_form.bottom = new FormAttachment(authLabel, 30, SWT.BOTTOM);
		tiLabel_form.top = new FormAttachment(authLabel, 5, SWT.BOTTOM);
		tiLabel_form.right = new FormAttachment(authLabel, 497, SWT.LEFT);
		tiLabel_form.left = new FormAttachment(authLabel, 0, SWT.LEFT);
		tiLabel.setLayoutData(tiLabel_form);

		imLabel = new CLabel(contentHolder, SWT.NONE);
		FormData imLabel_form = new FormData();
		imLabel_form.bottom = new FormAttachment(imprintLabel, 0, SWT.BOTTOM);
		imLabel_form.top = new FormAttachment(imprintLabel, -25, SWT.BOTTOM);
		imLabel_form.right = new FormAttachment(tiLabel, 497, SWT.LEFT);
		imLabel_form.left = new FormAttachment(tiLabel, 0, SWT.LEFT);
		imLabel.setLayoutData(imLabel_form);
		searchHolder.setLayoutData(searchHolder_form);
		
		// The result area starts 5 px below the search area, shares its left edge, and reaches to
		// 50 px above the bottom. This leaves room for the bottom button row.
		Composite resultHolder = new Composite(this, SWT.NONE);
		resultHolder.setLayout(new FormLayout());
		FormData resultHolder_form = new FormData();
		resultHolder_form.top = new FormAttachment(searchHolder, 5, SWT.BOTTOM);
		resultHolder_form.right = new FormAttachment(100, -5);
		resultHolder_form.bottom = new FormAttachment(100, -50);
		resultHolder_form.left = new FormAttachment(searchHolder, 0, SWT.LEFT);
		resultHolder.setLayoutData(resultHolder_form);
		
		table = new Table(resultHolder, SWT.BORDER | SWT.FULL_SELECTION);
		FormData formData_t = new FormData();
		formData_t.top = new FormAttachment(0, 5);
		formData_t.right = new FormAttachment(100, -5);
		formData_t.left = new FormAttachment(0, 5);
		formData_t.bottom = new FormAttachment(100, -5);
		table.setLayoutData(formData_t);
		table.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// These start-up columns (44, 572 and 117 px) are resized or replaced by the first
		// setTableItem call.
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(44);
		tableColumn.setText(messages.getString("No"));

		TableColumn titleTableColumn = new TableColumn(table, SWT.NONE);
		titleTableColumn.setWidth(572);
		titleTableColumn.setText(messages.getString("Display"));

		TableColumn entriesTableColumn = new TableColumn(table, SWT.NONE);
		entriesTableColumn.setWidth(117);
		entriesTableColumn.setText(messages.getString("Entries"));
		
		// The bottom row sits 5 to 30 px above the panel's bottom edge. Summary spans from the
		// result area's left edge (5 px) to 90 px, Previous spans 100 to 173, and Next spans 185
		// to 250. Print is 75 px wide and kept 5 px from the right edge.
		previousButton = new Button(this, SWT.FLAT);
		FormData previousButton_form = new FormData();
		previousButton_form.bottom = new FormAttachment(100, -5);
		previousButton_form.right = new FormAttachment(0, 173);
		previousButton_form.top = new FormAttachment(100, -30);
		previousButton_form.left = new FormAttachment(0, 100);
		previousButton.setLayoutData(previousButton_form);
		previousButton.setEnabled(false);
		previousButton.setText("Previo&us");
		
		nextButton = new Button(this, SWT.FLAT);
		FormData nextButton_form = new FormData();
		nextButton_form.left = new FormAttachment(0, 185);
		nextButton_form.right = new FormAttachment(0, 250);
		nextButton_form.bottom = new FormAttachment(previousButton, 0, SWT.BOTTOM);
		nextButton_form.top = new FormAttachment(previousButton, -25, SWT.BOTTOM);
		nextButton.setLayoutData(nextButton_form);
		nextButton.setEnabled(false);
		nextButton.setText("Ne&xt");

		printButton = new Button(this, SWT.FLAT);
		FormData printButton_form = new FormData();
		printButton_form.bottom = new FormAttachment(nextButton, 25, SWT.TOP);
		printButton_form.right = new FormAttachment(100, -5);
		printButton_form.top = new FormAttachment(nextButton, 0, SWT.TOP);
		printButton_form.left = new FormAttachment(100, -80);
		printButton.setLayoutData(printButton_form);
		printButton.setEnabled(false);
		printButton.setText("Pri&nt");
		
		backSearchButton = new Button(this, SWT.FLAT);
		FormData fd_backSearchButton = new FormData();
		fd_backSearchButton.right = new FormAttachment(0,90);
		fd_backSearchButton.bottom = new FormAttachment(previousButton, 25, SWT.TOP);
		fd_backSearchButton.top = new FormAttachment(previousButton, 0, SWT.TOP);
		fd_backSearchButton.left = new FormAttachment(resultHolder, 0, SWT.LEFT);
		backSearchButton.setLayoutData(fd_backSearchButton);
		backSearchButton.setEnabled(false);
		backSearchButton.setText("&Summary");
	}
	
	/**
	 * Returns true when the session holds permission code 100 for type 'b', 105 for 'a', or 110
	 * for 'i'. The result depends on the combo's selection at call time, and it is false if the
	 * session lacks the code for that type.
	 */
	public boolean chkPermissionNewRecord() {
		boolean chkPass = false;
        if(getRecType() == 'b' && LmSession.hasPermission(100)) {
                chkPass = true;
        } else if(getRecType() == 'a' && LmSession.hasPermission(105)) {
                chkPass = true;
        } else if(getRecType() == 'i' && LmSession.hasPermission(110)) {
                chkPass = true;
        }
        
        return chkPass;
	}
}
