/*
 * Shows a modal dialog that lists the templates a staff member may use for one record type,
 * optionally narrowed to one material type, and returns the choice as an int. open builds the
 * widgets and rows through createContents, places the shell and then runs the SWT event loop until
 * a button closes it, so the call blocks. Each button listener writes result before closing, and
 * open returns that field afterwards. Owner names come from one staff-table query per template,
 * and material-type labels come from the record metadata codes.
 */
package com.lm.common.recordmanager.recordeditor.templateselector;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.DbNaming;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.templatemanager.TemplateManager;
import com.lm.common.templatemanager.TemplateRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TemplateSelectorDialog extends Dialog {


	private Composite composite;

	public Button cancelButton;

	public Button withoutTmplButton ;

	public Button selectButton ;

	// return value
	// -1 : do not use template
	// -2 : cancel
	// >0 : template id
	public int result = -2 ;


	public Table table ;

	protected Shell shell ;

	/**
	 * Loaded from the language and country in Config when the dialog object is built.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.common.recordmanager.recordeditor.templateselector.message.MessagesBundleTemplateSelectorDialog"
			,new Locale(Config.getLanguage(),Config.getCountry()) ) ;


	public TemplateSelectorDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * '?' means no material-type filter, so every template of the record type is listed.
	 */
	public int open(char recType) {
		return open(recType,'?') ;

	}

	public int open (char recType ,char typeMat) {
		createContents(recType, typeMat) ;
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks here, dispatching events, until a listener closes the shell. If nothing set
		// result, the default -2 is returned.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		return result ;
	}

	/**
	 * Widgets sit at fixed pixel offsets in a FormLayout: the label row at the top, the table from
	 * 40 to 398 and the buttons from 410 to 440.
	 */
	protected void createContents(char recType ,char typeMat) {
		shell = new Shell(getParent(), SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(711, 485);
		shell.setText(messages.getString("TemplateSelector"));
		shell.setLocation (150, 80);

		composite = new Composite(shell, SWT.NONE);
		FormData fd_composite = new FormData();
		fd_composite.bottom = new FormAttachment(100, -5);
		fd_composite.right = new FormAttachment(100, -5);
		fd_composite.top = new FormAttachment(0, 5);
		fd_composite.left = new FormAttachment(0, 5);
		composite.setLayoutData(fd_composite);
		composite.setLayout(new FormLayout());

		CLabel recordTypeLabel = new CLabel (composite, SWT.NONE);
		FormData formData01 = new FormData ();
		formData01.bottom = new FormAttachment (0, 30);
		formData01.right = new FormAttachment (0, 330);
		formData01.top = new FormAttachment (0, 5);
		formData01.left = new FormAttachment (0, 225);
		recordTypeLabel.setLayoutData (formData01);
		recordTypeLabel.setText(messages.getString("Recordtype"));

		table = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 40);
		fd_table.bottom = new FormAttachment(0, 398);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn nameTableColumn = new TableColumn(table, SWT.NONE);
		nameTableColumn.setWidth(112);
		nameTableColumn.setText(messages.getString("TemplateName"));

		TableColumn descriptionTableColumn = new TableColumn(table, SWT.NONE);
		descriptionTableColumn.setWidth(282);
		descriptionTableColumn.setText(messages.getString("Description"));

		TableColumn typeMatTableColumn = new TableColumn(table, SWT.NONE);
		// Width 0 hides the material-type column, so it shows only for bibliographic records
		// ('b').
		typeMatTableColumn.setWidth(0);
		if(recType == 'b') typeMatTableColumn.setWidth(100);
		typeMatTableColumn.setText(messages.getString("typeMatCol")) ;

		TableColumn ownerTableColumn = new TableColumn(table, SWT.NONE);
		ownerTableColumn.setWidth(100);
		ownerTableColumn.setText(messages.getString("Owner"));

		TableColumn lastModifiedTableColumn = new TableColumn(table, SWT.NONE);
		lastModifiedTableColumn.setWidth(132);
		lastModifiedTableColumn.setText(messages.getString("LastModified"));

		selectButton = new Button(composite,SWT.FLAT);
		FormData fd_btnSelect = new FormData();
		fd_btnSelect.left = new FormAttachment(0, 130);
		fd_btnSelect.bottom = new FormAttachment(0, 440);
		fd_btnSelect.right = new FormAttachment(0, 200);
		fd_btnSelect.top = new FormAttachment(0, 410);
		selectButton.setLayoutData(fd_btnSelect);
		selectButton.setText("&Select");

		withoutTmplButton = new Button(composite, SWT.FLAT);
		FormData fd_btnWithouttmplButton = new FormData();
		fd_btnWithouttmplButton.top = new FormAttachment (0, 410);
		fd_btnWithouttmplButton.right = new FormAttachment (0, 430);
		fd_btnWithouttmplButton.bottom = new FormAttachment (0, 440);
		fd_btnWithouttmplButton.left = new FormAttachment(0, 250);
		withoutTmplButton.setLayoutData(fd_btnWithouttmplButton);
		withoutTmplButton.setText("Continue &without template");

		cancelButton = new Button(composite, SWT.FLAT);
		FormData fd_btnCancelButton = new FormData();
		fd_btnCancelButton.left = new FormAttachment(0, 495);
		fd_btnCancelButton.bottom = new FormAttachment(0, 440);
		fd_btnCancelButton.top = new FormAttachment(0, 410);
		fd_btnCancelButton.right = new FormAttachment(0, 565);
		cancelButton.setLayoutData(fd_btnCancelButton);
		cancelButton.setText("&Cancel");

		CLabel lblRecTypeData = new CLabel(composite, SWT.BORDER);
		FormData fd_lblRecTypeData  = new FormData ();
		fd_lblRecTypeData.right = new FormAttachment (0, 535);
		fd_lblRecTypeData.bottom = new FormAttachment (recordTypeLabel, 0, SWT.BOTTOM);
		fd_lblRecTypeData.top = new FormAttachment (0, 5);
		// Sits 5 pixels right of the record type label and shares its bottom edge.
		fd_lblRecTypeData.left = new FormAttachment (recordTypeLabel, 5, SWT.RIGHT);
		lblRecTypeData.setLayoutData (fd_lblRecTypeData);

		if (recType == 'b')
			lblRecTypeData.setText ("BIBLIOGRAPHIC_RECORD");
		else if (recType == 'a')
			lblRecTypeData.setText ("AUTHORITY_RECORD");
		else if (recType == 'i')
			lblRecTypeData.setText ("ITEM_RECORD");
		else if (recType == 'p')
			lblRecTypeData.setText ("PATRON_RECORD");
		else if (recType == 'h')
			lblRecTypeData.setText ("HOLDING_RECORD");
		else
			lblRecTypeData.setText ("NOT SUPPORT YET");

		TemplateRecord[] tmplRecords = null ;

		// Both calls include templates shared by other staff, and the second also filters by
		// typeMat.
		if(typeMat == '?')
			tmplRecords = TemplateManager.getTemplatesIncludeShareFromOther(LmSession.getCurrentStaff().getStaffId(),recType);
		else
			tmplRecords = TemplateManager.getTemplatesIncludeShareFromOther(LmSession.getCurrentStaff().getStaffId(),recType ,typeMat);

		for (int i=0; i < tmplRecords.length; i++) {
			DbParam db = DbConfig.getInstance();
			// Starts as the bare staff id, e.g. "12", which stays if the name query fails.
			String owner = tmplRecords[i].getStaffId()+"";
			ResultSet rs = null;
			try {
				// Builds text such as "12 - first last" from the staff table. The staff id is
				// joined straight into the SQL text.
				rs = db.retrieveResultSet("SELECT RTRIM(CHAR(STAFFID))||' - '||FNAME||' '||LNAME FROM "
						+ Config.getSchema() + "." + DbNaming.getTABLE_STAFF()
						+ " WHERE STAFFID = " + tmplRecords[i].getStaffId() );
				rs.next();
				owner = rs.getString(1);
			} catch (SQLException e) {
				Logger.getLogger(TemplateSelectorDialog.class)
					.error("SQLException on retrieve staff name for display in template selector",e);
				// Appended to the id with no separator, giving e.g. "12CAN'T RETRIEVE STAFF NAME".
				owner += "CAN'T RETRIEVE STAFF NAME";
			} finally {
				// Releases the statement whether the query succeeded or failed.
				db.releaseStatement(rs);
			}
			String typeMatDisplay = tmplRecords[i].getTypeMat() + "" ;
			// Material-type codes are always looked up under the bibliographic type 'b', whatever
			// recType is. A code "a" becomes "a - " plus the description, Thai when the language
			// is "th" and English otherwise. It stays just "a" when no code record is found.
			RecFieldCodeRecord codeRecord = SearchRecField.getInstance()
					.getRecFieldCodeRecord('b', "TYPE_MAT",tmplRecords[i].getTypeMat()+"");
			if (codeRecord != null) {
				String tempDesc = codeRecord.getEngDesc() ;
				if (Config.getLanguage().equalsIgnoreCase("th"))
					tempDesc = codeRecord.getThaiDesc() ;
				typeMatDisplay += " - " + tempDesc;
			}
			TableItem tableItem = new TableItem (table, SWT.NONE);
			// Cell order matches the five columns created above. The first cell joins id and name
			// so the select listener can read the id back.
			String[] strs = { tmplRecords[i].getTmplId() + " - " + tmplRecords[i].getTmplName(),
						tmplRecords[i].getDefaultDesc(),
						typeMatDisplay,
						owner,
						tmplRecords[i].getUpdatedTimestamp().toString()
						};
			tableItem.setText(strs);
		}

		// With no rows, Select is disabled, so its listener never reads an empty selection.
		// Otherwise the first row starts selected.
		if(tmplRecords.length == 0) selectButton.setEnabled(false) ;
		else table.setSelection(0);

		selectButton.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				// Parses the text before the first " - " in the first cell, e.g. "15 - Book" gives
				// 15. A non-numeric prefix would throw NumberFormatException.
				result = Integer.parseInt(table.getSelection()[0].getText(0).split(" - ")[0]);
				shell.close();
			}
		});

		withoutTmplButton.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				result = -1;
				shell.close();
			}
		});

		cancelButton.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				result = -2;
				shell.close();
			}
		});

		// Runs once every widget exists. The label background set next is applied after it.
		ConfigGui.setControlProperties(shell) ;
		lblRecTypeData.setBackground(Config.getTheme().getBgTextInfo());
	}
}
