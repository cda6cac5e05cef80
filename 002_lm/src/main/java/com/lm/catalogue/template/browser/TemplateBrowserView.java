/*
 * Shows the template header records of one record type in a lazily filled SWT table, with a record
 * type combo above it and a row of action buttons below. Every user action goes to the
 * TemplateBrowserModel together with this view, and the model's state comes back through
 * refresh(). refresh() rebuilds the columns for the current record type, resets the virtual item
 * count and applies the default sort. The SetData listener then fills each row from
 * model.getTemplateHeads() at the same index. Both row filling and the edit and delete permission
 * checks assume the table row index matches the position in that list.
 */
package com.lm.catalogue.template.browser;

import com.lm.catalogue.template.common.ITemplateBrowserView;
import com.lm.catalogue.template.common.TemplatePermission;
import com.lm.catalogue.template.common.TypeMatParam;
import com.lm.catalogue.template.common.data.TemplateHeadData;
import com.lm.catalogue.template.editor.dialog.NewDialog;
import com.lm.catalogue.template.messagehandler.TemplateMessageHandler;
import com.lm.common.config.Config;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.RecordType;
import com.lm.common.report.ReportBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 
 * View for browsing the template table
 */
public class TemplateBrowserView extends Composite implements
		ITemplateBrowserView {

	/**
	 * Source of the template head list and the current record type; the constructor registers this
	 * view with it.
	 */
	private TemplateBrowserModel model;

	/**
	 * Supplies the label, column header and status texts; button captions and Yes/No are literal
	 * strings instead.
	 */
	private ResourceBundle messages = TemplateMessageHandler.
			browser().getResourceBundle();
	
	/**
	 * Read-only list of RecordType descriptions; its text is mapped back to a record type both on
	 * selection and when printing.
	 */
	private Combo recordTypeCombo;
	
	/**
	 * Created with SWT.VIRTUAL, so rows start empty and get their text only in the SetData
	 * listener.
	 */
	private Table table;
	/**
	 * Replaced on every column rebuild, so refresh() can sort only after refreshTableColumn has
	 * run.
	 */
	private TableSortColumn tableSortColumn;
	/**
	 * Column fields are reassigned on each rebuild; this one is created only in the record type
	 * 'b' layout.
	 */
	private TableColumn typeMatTableColumn;
    private TableColumn idTableColumn;
	private TableColumn staffIDTableColumn;
	private TableColumn lastUpdateTableColumn;
	private TableColumn valueDescriptionTableColumn;
	private TableColumn descTableColumn;
	private TableColumn shareAbleTableColumn;
	private TableColumn lockedTableColumn;
	
	/**
	 * Copy, edit, view and delete start disabled and are switched by verifyButtonCommand according
	 * to selection and permissions.
	 */
	private Button copyButton;
	private Button newButton;
	private Button editButton;
	private Button viewButton;
	private Button deleteButton;
	private Button printButton;
	private Button closeButton;

	/**
	 * The model is stored and this view registered before any widget exists; refresh() touches the
	 * table and combo, so it can work only once this constructor has finished.
	 */
	public TemplateBrowserView(Composite parent, TemplateBrowserModel model) {
		super(parent, SWT.NONE);
		
		this.model = model;
		this.model.addView(this);
		createContents();
		addListener();
	}

	private void createContents() {
		
		// Shared height for the top row and the button row, for example combo from y=5 to 29,
		// buttons from 29 above the bottom edge to 5 above it (24 px tall).
		final int controlComboHeight = 29;

		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		
		Label recordTypeLabel = new Label(this, SWT.NONE);
		FormData formDataRecordTypeLabel = new FormData();
		formDataRecordTypeLabel.top = new FormAttachment(0, 7);
		formDataRecordTypeLabel.bottom = new FormAttachment(0, controlComboHeight);
		formDataRecordTypeLabel.left = new FormAttachment(0, 5);
		recordTypeLabel.setLayoutData(formDataRecordTypeLabel);
		recordTypeLabel.setBackground(Config.getTheme().getBgBase());
        recordTypeLabel.setFont(Config.getTheme().getFontText());
        recordTypeLabel.setText(messages.getString("LabelRecordType"));

        recordTypeCombo = new Combo(this, SWT.READ_ONLY);
		FormData formDataRecordTypeCombo = new FormData();
		formDataRecordTypeCombo.top = new FormAttachment(0, 5);
		formDataRecordTypeCombo.bottom = new FormAttachment(0, controlComboHeight);
		// Attached 5 px right of the label and 5 px from the right edge, so the combo stretches
		// with the view's width.
		formDataRecordTypeCombo.left = new FormAttachment(recordTypeLabel, 5, SWT.RIGHT);
		formDataRecordTypeCombo.right = new FormAttachment(100, -5);
		recordTypeCombo.setLayoutData(formDataRecordTypeCombo);
        recordTypeCombo.setFont(Config.getTheme().getFontText());
        recordTypeCombo.setItems(RecordType.getDescriptionArray());
        recordTypeCombo.setVisibleItemCount(20);
        // Only an initial choice; refresh() reselects the entry matching the model's record type.
        recordTypeCombo.select(0);
		
        
        table = new Table(this, SWT.BORDER
		        | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData formDataBrowserTable = new FormData();
		formDataBrowserTable.top = new FormAttachment(recordTypeLabel, 5, SWT.BOTTOM);
		// Ends 34 px above the bottom (29 + 5), which leaves a 5 px gap above the button row.
		formDataBrowserTable.bottom = new FormAttachment(100, -controlComboHeight - 5);
		formDataBrowserTable.left = new FormAttachment(0, 0 + 5);
		formDataBrowserTable.right = new FormAttachment(100, -5);
		table.setLayoutData(formDataBrowserTable);
        table.setForeground(Config.getTheme().getColorTextNorm());
        table.setBackground(Config.getTheme().getBgTable());
        table.setFont(Config.getTheme().getFontText());
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
		
        // With left at 5 and right at 100, the copy button is 95 px wide; each following button
        // starts 5 px past its neighbour and ends 100 px past it, so it is also 95 px.
        final int controlButtonWidth = 100;
		
		copyButton = new Button(this, SWT.FLAT);
		FormData formDataCopyButton = new FormData();
		formDataCopyButton.top = new FormAttachment(100, -controlComboHeight);
		formDataCopyButton.bottom = new FormAttachment(100, -5);
		formDataCopyButton.left = new FormAttachment(0, 5);
		formDataCopyButton.right = new FormAttachment(0, controlButtonWidth);
		copyButton.setLayoutData(formDataCopyButton);

        copyButton.setForeground(Config.getTheme().getColorTextNorm());
        copyButton.setBackground(Config.getTheme().getBgTable());
        copyButton.setFont(Config.getTheme().getFontBold());
        // The ampersand marks the following letter as the keyboard mnemonic, as with the other
        // button captions.
        copyButton.setText("&Copy");
        copyButton.setEnabled(false);		
		
		newButton = new Button(this, SWT.FLAT);
		FormData formDataNewButton = new FormData();
		formDataNewButton.top = new FormAttachment(100, -controlComboHeight);
		formDataNewButton.bottom = new FormAttachment(100, -5);
		formDataNewButton.left = new FormAttachment(copyButton, 5, SWT.RIGHT);
		formDataNewButton.right = new FormAttachment(copyButton, 100, SWT.RIGHT);
		newButton.setLayoutData(formDataNewButton);

		newButton.setForeground(Config.getTheme().getColorTextNorm());
		newButton.setBackground(Config.getTheme().getBgTable());
		newButton.setFont(Config.getTheme().getFontBold());
		// Left enabled here; verifyButtonCommand sets it from TemplatePermission.canNewTemplate
		// only.
		newButton.setText("&New");
				
		editButton = new Button(this, SWT.FLAT);
		FormData formDataEditButton = new FormData();
		formDataEditButton.top = new FormAttachment(100, -controlComboHeight);
		formDataEditButton.bottom = new FormAttachment(100, -5);
		formDataEditButton.left = new FormAttachment(newButton, 5, SWT.RIGHT);
		formDataEditButton.right = new FormAttachment(newButton, 100, SWT.RIGHT);
		editButton.setLayoutData(formDataEditButton);

        editButton.setForeground(Config.getTheme().getColorTextNorm());
        editButton.setBackground(Config.getTheme().getBgTable());
        editButton.setFont(Config.getTheme().getFontBold());
        editButton.setText("&Edit");
        editButton.setEnabled(false);		

		viewButton = new Button(this, SWT.FLAT);
		FormData formDataViewButton = new FormData();
		formDataViewButton.top = new FormAttachment(100, -controlComboHeight);
		formDataViewButton.bottom = new FormAttachment(100, -5);
		formDataViewButton.left = new FormAttachment(editButton, 5, SWT.RIGHT);
		formDataViewButton.right = new FormAttachment(editButton, 100, SWT.RIGHT);
		viewButton.setLayoutData(formDataViewButton);
	
        viewButton.setForeground(Config.getTheme().getColorTextNorm());
        viewButton.setBackground(Config.getTheme().getBgTable());
        viewButton.setFont(Config.getTheme().getFontBold());
        viewButton.setText("&View");
        viewButton.setEnabled(false);		
	
		deleteButton = new Button(this, SWT.FLAT);
		FormData formDataDeleteButton = new FormData();
		formDataDeleteButton.top = new FormAttachment(100, -controlComboHeight);
		formDataDeleteButton.bottom = new FormAttachment(100, -5);
		formDataDeleteButton.left = new FormAttachment(viewButton, 5, SWT.RIGHT);
		formDataDeleteButton.right = new FormAttachment(viewButton, 100, SWT.RIGHT);
		deleteButton.setLayoutData(formDataDeleteButton);

        deleteButton.setForeground(Config.getTheme().getColorTextNorm());
        deleteButton.setBackground(Config.getTheme().getBgTable());
        deleteButton.setFont(Config.getTheme().getFontBold());
        deleteButton.setText("&Delete");
        deleteButton.setEnabled(false);		

        printButton = new Button(this, SWT.FLAT);
		FormData formDataPrintButton = new FormData();
		formDataPrintButton.top = new FormAttachment(100, -controlComboHeight);
		formDataPrintButton.bottom = new FormAttachment(100, -5);
		formDataPrintButton.left = new FormAttachment(deleteButton, 5, SWT.RIGHT);
		formDataPrintButton.right = new FormAttachment(deleteButton, 100, SWT.RIGHT);
		printButton.setLayoutData(formDataPrintButton);

        printButton.setForeground(Config.getTheme().getColorTextNorm());
        printButton.setBackground(Config.getTheme().getBgTable());
        printButton.setFont(Config.getTheme().getFontBold());
        // Starts enabled; refresh() then enables it only when the table has rows.
        printButton.setText("&Print");
        
        closeButton = new Button(this, SWT.FLAT);
		FormData formDataCloseButton = new FormData();
		formDataCloseButton.top = new FormAttachment(100, -controlComboHeight);
		formDataCloseButton.bottom = new FormAttachment(100, -5);
		// Anchored to the right edge (width-100 to width-5) rather than chained to the print
		// button.
		formDataCloseButton.left = new FormAttachment(100, -controlButtonWidth);
		formDataCloseButton.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(formDataCloseButton);

        closeButton.setForeground(Config.getTheme().getColorTextNorm());
        closeButton.setBackground(Config.getTheme().getBgTable());
        closeButton.setFont(Config.getTheme().getFontBold());
        closeButton.setText("&Close");
        
	}

	private void addListener() {
		// Any change of row selection re-evaluates which buttons may be used.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				verifyButtonCommand();
			}
		});
		
		recordTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			   // The combo text is turned back into a record type via RecordType.getRecordType and
			   // handed to the model with this view.
			   model.setRecordType(
					   RecordType.getRecordType(recordTypeCombo.getText()), TemplateBrowserView.this);
			}
		});
		
		copyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The template ID is parsed from column 0, which is the ID column in both layouts;
				// getItem(-1) throws in SWT, so this relies on the button being disabled while
				// nothing is selected.
				model.copyTemplate(Integer.parseInt(table.getItem(table.getSelectionIndex()).getText(0)), TemplateBrowserView.this);
			}
		});
		
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The record type and type mat are read from the dialog after open() returns and
				// passed to the model; unlike the other actions, no view is passed.
				NewDialog dlg = new NewDialog(TemplateBrowserView.this.getShell());
				dlg.open();
				model.newTemplate(dlg.getRecordType(), dlg.getTypeMate());
			}
		});
		
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same ID lookup as copy, from column 0 of the selected row; enabled only when
				// canEditTemplate accepts that row's data.
				model.editTemplate(Integer.parseInt(table.getItem(table.getSelectionIndex()).getText(0)), TemplateBrowserView.this);
			}
		});
		
		viewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same ID lookup from column 0; enabled only when a row is selected and
				// canViewTemplate holds.
				model.viewTemplate(
						Integer.parseInt( table.getItem(table.getSelectionIndex()).getText(0)), 
						TemplateBrowserView.this);
			}
		});
		
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same ID lookup; enabled only when canDeleteTemplate accepts the selected row's
				// data.
				model.deleteTemplate(Integer.parseInt(table.getItem(table.getSelectionIndex()).getText(0)), TemplateBrowserView.this);
			}
		});
		
		printButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
		        // Builds a Jasper report from the given jrxml file, fed with the current table
		        // contents and two parameters taken from the combo.
		        ReportBuilder rptBuilder = new ReportBuilder();
		        
		        rptBuilder.setJasperFile(
		        		"./reporttemplate/catalogue/TempEditorListForRE.jrxml");

		        // Concatenating with the empty string turns the record type value into its String
		        // form for the report parameter.
		        rptBuilder.setTemplateParam("RecordType", RecordType.getRecordType(recordTypeCombo.getText()) + "");
		        rptBuilder.setTemplateParam("RecordTypeName", recordTypeCombo.getText() + "");
                
		        rptBuilder.generateJPReport(table);
		        // The report dialog is parented to this view's shell.
		        rptBuilder.showReportDlg(getShell());
			}
		});

		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing is left entirely to the model.
				model.close();
			}
		});

		// dynamic description in the Table changes at run-time.
		table.addListener(SWT.SetData, new Listener() {
			// Runs once per virtual row when SWT needs its text. The item's table index selects
			// the TemplateHeadData in the model list. Column positions must follow the order
			// refreshTableColumn created.
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				int index = table.indexOf(item);
				TemplateHeadData data = (TemplateHeadData) model.getTemplateHeads().get(index);
				// Record type 'b' uses eight columns with the type mat description at index 3;
				// every other type uses seven, with staff at index 3.
				if( data.getRecordType() == 'b' ){
	                item.setText(0, new String(data.getId()+""));
	                item.setText(1, new String(data.getName()));
	                item.setText(2, new String(data.getEnDesc()));
	                item.setText(3, new String(TypeMatParam.getDescription(data.getTypeMat())));
	                item.setText(4, new String(StaffOperator.getStaffName(data.getStaffID())));
	                // Only the exact character 'y' shows "Yes"; any other value, an uppercase 'Y'
	                // included, shows "No".
	                if(data.getShareable() == 'y' )
	                	item.setText(5, "Yes");
	                else
	                	item.setText(5, "No");
	                
	                // A locked value of 'y' shows the TextBusy message, any other value TextNone.
	                if( data.getLocked() == 'y'){ 
	                  item.setText(6, messages.getString("TextBusy"));}
	                else{ 
	                   item.setText(6, messages.getString("TextNone"));}
	                
	                item.setText(7, new String(DateOperator.getDisplayDateTime(data.getLastUpdate())));
				}else{
					item.setText(0, new String(data.getId()+""));
	                item.setText(1, new String(data.getName()));
	                item.setText(2, new String(data.getEnDesc()));
	                // Staff ID is turned into a name through StaffOperator for every row that is
	                // displayed.
	                item.setText(3, new String(StaffOperator.getStaffName(data.getStaffID())));
	                if(data.getShareable() == 'y' )
	                	item.setText(4, "Yes");
	                else
	                	item.setText(4, "No");
	                
	                if( data.getLocked() == 'y'){ 
	                  item.setText(5, messages.getString("TextBusy"));}
	                else{ 
	                   item.setText(5, messages.getString("TextNone"));}
	                
	                item.setText(6, new String(DateOperator.getDisplayDateTime(data.getLastUpdate())));
	                
				}
			}
		});

	}

	
	/**
	 * Gives interface users the SWT composite, which is this view itself.
	 */
	public Composite getComposite() {
		return this;
	}

	/**
	 * refresh View
	 * 
	 */
	public void refresh() {
		// The wait cursor and hiding the view cover the whole rebuild, so the user does not see
		// columns and rows changing step by step.
		getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));

		this.setVisible(false);
		
		// Brings the combo in line with the model's record type in case the model changed it
		// without a combo selection.
		recordTypeCombo.select(RecordType.getIndex(model.getRecordType()));
		
		// Columns are rebuilt before rows because the SetData listener writes by column index for
		// the current record type.
		refreshTableColumn();
		refreshTableItem();

		// Sorting uses the TableSortColumn just created by refreshTableColumn.
		tableSortColumn.sortDefault(); // sort default

		// The rebuild clears items, so the selection is usually gone and the selection-dependent
		// buttons get disabled again.
		verifyButtonCommand();
		
		this.setVisible(true);
		
		getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
		
		// Printing needs at least one row; with zero template heads the print button is disabled.
		if(table.getItemCount()>0)
			printButton.setEnabled(true);
		else
			printButton.setEnabled(false);
	}

	/**
	 * Dropping to zero first discards all existing virtual items, so every row up to the new list
	 * size asks SetData again for fresh text.
	 */
	private void refreshTableItem() {
		table.setItemCount(0);
		table.setItemCount(model.getTemplateHeads().size());
	}
	
	
	/**
	 * Clears items and columns, then creates the column set for the model's record type and
	 * attaches a new sort helper to it.
	 */
	private void refreshTableColumn() {
		
		table.setItemCount(0);
		table.removeAll();
		// Disposes the last column on each pass and re-reads getColumns() until none remain.
		while (table.getColumns().length > 0)
			table.getColumns()[table.getColumns().length - 1].dispose();

		// Record type 'b' gets the extra type mat column at index 3; the branches differ only in
		// that column and in the status width.
		if( model.getRecordType() == 'b' ) {

			idTableColumn = new TableColumn(this.table, SWT.NONE);
			idTableColumn.setWidth(80);
			idTableColumn.setText(messages.getString("TableColumnID"));
			
			valueDescriptionTableColumn = new TableColumn(this.table, SWT.NONE);
			valueDescriptionTableColumn.setWidth(110);
			valueDescriptionTableColumn.setText(messages.getString("TableColumnName"));
			
			descTableColumn = new TableColumn(this.table, SWT.NONE);
			descTableColumn.setWidth(200);
			descTableColumn.setText(messages.getString("TableColumnDescription"));
			
			typeMatTableColumn = new TableColumn(this.table, SWT.NONE);
			typeMatTableColumn.setWidth(120);
			typeMatTableColumn.setText(messages.getString("TableColumnTypeMat"));
				
			staffIDTableColumn = new TableColumn(this.table, SWT.NONE);
			staffIDTableColumn.setWidth(120);
			staffIDTableColumn.setText(messages.getString("TableColumnStaffID"));
			
			shareAbleTableColumn = new TableColumn(this.table, SWT.NONE);
			shareAbleTableColumn.setWidth(95);
			shareAbleTableColumn.setText(messages.getString("TableColumnShareable"));
			
			lockedTableColumn = new TableColumn(this.table, SWT.NONE);
			// Created with width 0 in this layout, so the status text it holds is not visible
			// unless the user widens it.
			lockedTableColumn.setWidth(0);
			lockedTableColumn.setText(messages.getString("TableColumnStatus"));

			lastUpdateTableColumn = new TableColumn(this.table, SWT.NONE);
			lastUpdateTableColumn.setWidth(90);
			lastUpdateTableColumn.setText(messages.getString("TableColumnLastUpdate"));

			
		}else{
			
			idTableColumn = new TableColumn(this.table, SWT.NONE);
			idTableColumn.setWidth(80);
			idTableColumn.setText(messages.getString("TableColumnID"));
			
			valueDescriptionTableColumn = new TableColumn(this.table, SWT.NONE);
			valueDescriptionTableColumn.setWidth(110);
			valueDescriptionTableColumn.setText(messages.getString("TableColumnName"));
			
			descTableColumn = new TableColumn(this.table, SWT.NONE);
			descTableColumn.setWidth(200);
			descTableColumn.setText(messages.getString("TableColumnDescription"));
							
			staffIDTableColumn = new TableColumn(this.table, SWT.NONE);
			staffIDTableColumn.setWidth(120);
			staffIDTableColumn.setText(messages.getString("TableColumnStaffID"));
			
			shareAbleTableColumn = new TableColumn(this.table, SWT.NONE);
			shareAbleTableColumn.setWidth(95);
			shareAbleTableColumn.setText(messages.getString("TableColumnShareable"));
			
			lockedTableColumn = new TableColumn(this.table, SWT.NONE);
			lockedTableColumn.setWidth(80);
			lockedTableColumn.setText(messages.getString("TableColumnStatus"));

			lastUpdateTableColumn = new TableColumn(this.table, SWT.NONE);
			lastUpdateTableColumn.setWidth(90);
			lastUpdateTableColumn.setText(messages.getString("TableColumnLastUpdate"));
			
		}

		// The sort helper is built over the new columns and the model's template head list, with
		// column 0 as the default.
		tableSortColumn = 
			TableSortColumn.prepareSortTable(this.table, 0, model.getTemplateHeads());
		tableSortColumn.setColumnDigit(0);
	}


	/**
	 * Derives button enablement from the selection and from TemplatePermission. New depends on
	 * permission only. Copy, view, edit and delete need a selected row. Edit and delete also pass
	 * that row's data, looked up by selection index, to the permission check.
	 */
	private void verifyButtonCommand() {
		
		if( TemplatePermission.canNewTemplate() ) newButton.setEnabled( true);
		else  newButton.setEnabled( false);

		// With no selection, all four row actions are disabled whatever the permissions, which
		// keeps the getItem calls in the listeners from receiving -1.
		if( table.getSelectionIndex() == -1 ){ 
			copyButton.setEnabled( false);
			editButton.setEnabled( false);
			viewButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}else{
			if( TemplatePermission.canCopyTemplate() ) copyButton.setEnabled( true);
			else  copyButton.setEnabled( false);

			if( TemplatePermission.canViewTemplate() ) viewButton.setEnabled( true);
			else   viewButton.setEnabled( false);

			if( TemplatePermission.canEditTemplate(
					(TemplateHeadData)model.getTemplateHeads().get(table.getSelectionIndex()) ) 
					) editButton.setEnabled( true);
			else editButton.setEnabled( false);
			
					
			if( TemplatePermission.canDeleteTemplate
			 (  (TemplateHeadData)model.getTemplateHeads().get(table.getSelectionIndex()) ) ) 
			
						deleteButton.setEnabled( true);
			else         deleteButton.setEnabled( false);
		}
	}
	
	
	/**
	 * Wraps a single message into a one-element list and delegates to the list form.
	 */
	public int showMessage(int mode, String message) {

		return showMessage(mode, Arrays.asList(new String[] { new String(
				message) }));
	}

	/**
	 * Joins the messages with the platform line separator, for example ["A","B"] becomes "A",
	 * newline, "B", and shows them under a fixed title.
	 */
	public int showMessage(int mode, List messages) {

		StringBuffer message = new StringBuffer();

		for (int i = 0; i < messages.size(); i++) {
			if (i > 0)
				message.append(System.getProperty("line.separator"));

			message.append(messages.get(i));
		}
		
        String title = "Template Manager";

		// Mode 201 shows info, 202 ask, 203 ask with cancel, 204 warn and 205 error, each
		// returning the Messenger result. Any other mode shows nothing and returns -1.
		if (mode == 201)
			return Messenger.info(this.getShell(), title,
					message.toString());
		
		if (mode == 202)
			return Messenger.ask(this.getShell(), title,
					message.toString());
		if (mode == 203)
			return Messenger.askWithCancel(this.getShell(), title,
					message.toString());
		
		
		if (mode == 205)
			return Messenger.error(this.getShell(), title,
					message.toString());
		if (mode == 204)
			return Messenger.warn(this.getShell(), title,
					message.toString());
		return -1;
	}
}
