/*
 * Builds the authority search and selection panel: a record summary list, an embedded general
 * search widget, an index combo with a search field, and a result table with View Detail and
 * Select buttons. When a general search finishes, or the Search button is pressed, searchAuthority
 * copies the search's current result set into the table. Clicking a row runs
 * selectResultTableEventMethod, which queries the database and two stored procedures to fill the
 * summary and sets myestablished from the record type. selectButtonMethod then checks
 * myestablished against the unestablished flag given by the caller, reads the chosen authority's
 * 1XX heading, stores authID and authString and closes the shell, where a caller such as
 * AuthorityControl reads those public fields. Because myestablished changes only when a row is
 * clicked, Select relies on that selection event having run first.
 */
package com.lm.common.recordmanager.authctrl;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.lmoperator.text.MarcFieldOperator;
import com.lm.common.misc.Messenger;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Composite that owns the whole authority control UI; its public authID and authString fields stay
 * at -1 and null until selectButtonMethod accepts a row.
 */
public class AuthorityControlComp extends Composite {

	/*
	 * String variable to make value of selecting the result table parse to 
	 * other class.
	 */
	public String authString;
	
	/*
	 * This variable hold the authority ID of authority which has been selected.
	 */
	public int authID = -1;
	
	/*
	 * Table component for showing the result of authority search.
	 */
	private Table resultTable;
	
	/*
	 * Text component for filled the value of the searched authority.
	 *  
	 */
	private Text searchText;
	
	/*
	 * Combo component for inserting the index of authority.
	 */
	private Combo indexCombo;
	
	/*
	 * List component for displaying the summarized of the authority, which has
	 * selected in the result table.
	 */
	private List recSummary;

	/**
	 * Embedded search widget whose result set fills the table and whose search expression supplies
	 * the index type used when a row is summarised.
	 */
	private IGeneralSearch generalSearch;
	
	/*
	 * Variable for keeping status of an unestablished authority.
	 */
	private boolean unestablished;

	/*
	 * Variabel for keep status of my establish
	 */
	private boolean myestablished;
	
	/**
	 * Resource bundle for the UI texts.
	 */
	private ResourceBundle myLang;
	
	/**
	 * Constructor of Aoutority control class.
	 * @param parent	Parent of the composite to create the authority control 
	 * 					UI component.
	 * @param style		Style of the composite.
	 * @param unestablished		Variabel for keep status of unestablished authority.
	 */
	public AuthorityControlComp(Composite parent, int style, int returnType, boolean unestablished) {
		super(parent, style);
		// Kept so selectButtonMethod can compare it with the record type of the clicked row;
		// returnType, by contrast, is captured by the Select listener instead of being stored.
		this.unestablished = unestablished;
		
		setLayout(new FormLayout());
		
		// Same bundle and locale as AuthorityControl uses, so all texts of the dialog come from
		// one message set.
		myLang = ResourceBundle.getBundle("com.lm.common.recordmanager.authctrl.message.AuthorityControlCompLang", 
										new Locale(Config.getLanguage(), 
													Config.getCountry()));
		
		Group authorityControlGroup = new Group(this, SWT.NONE);
		authorityControlGroup.setLayout(new FormLayout());
		// Gives the general search container a fill of the search group with 5 pixel margins on
		// every side.
		FormData generalSearchContainerFormData = new FormData();
		generalSearchContainerFormData.bottom = new FormAttachment(100, -5);
		generalSearchContainerFormData.top = new FormAttachment(0, 5);
		generalSearchContainerFormData.right = new FormAttachment(100, -5);
		generalSearchContainerFormData.left = new FormAttachment(0, 5);
		FormData groupFormData = new FormData();
		groupFormData.bottom = new FormAttachment(100, -5);
		groupFormData.right = new FormAttachment(100, -5);
		groupFormData.top = new FormAttachment(0, 5);
		groupFormData.left = new FormAttachment(0, 5);
		authorityControlGroup.setLayoutData(groupFormData);
		authorityControlGroup.setText(myLang.getString("authorityControlGroup"));
		
		Group recordSummaryGroup = new Group(authorityControlGroup, SWT.NONE);
		recordSummaryGroup.setLayout(new FormLayout());
		FormData recordSummaryFormData = new FormData();
		// The summary group has a fixed height, from 5 to 155 pixels below the top of the outer
		// group; the groups below are attached to its bottom edge.
		recordSummaryFormData.bottom = new FormAttachment(0, 155);
		recordSummaryFormData.top = new FormAttachment(0, 5);
		recordSummaryFormData.right = new FormAttachment(100, -5);
		recordSummaryFormData.left = new FormAttachment(0, 5);
		recordSummaryGroup.setLayoutData(recordSummaryFormData);
		recordSummaryGroup.setText(myLang.getString("recordSummaryGroup"));
		recordSummaryGroup.setBackground(SWTResourceManager.getColor(208, 208, 208));
		
		recSummary = new List(recordSummaryGroup, SWT.V_SCROLL);
		recSummary.setEnabled(true);
		FormData recSummaryFormData = new FormData();
		recSummaryFormData.bottom = new FormAttachment(100, -5);
		recSummaryFormData.right = new FormAttachment(100, -5);
		recSummaryFormData.top = new FormAttachment(0, 5);
		recSummaryFormData.left = new FormAttachment(0, 5);
		recSummary.setLayoutData(recSummaryFormData);
		
		Group searchGroup = new Group(authorityControlGroup, SWT.NONE);
		searchGroup.setText("Search");
		FormData searchGroupFormData = new FormData();
		// The search group starts 5 pixels under the summary group and ends at a fixed 230 pixels
		// from the top, leaving the rest of the height to the results group.
		searchGroupFormData.bottom = new FormAttachment(0, 230);
		searchGroupFormData.right = new FormAttachment(100, -5);
		searchGroupFormData.top = new FormAttachment(recordSummaryGroup, 5, SWT.BOTTOM);
		searchGroupFormData.left = new FormAttachment(recordSummaryGroup, 0, SWT.LEFT);
		searchGroup.setLayoutData(searchGroupFormData);
		searchGroup.setLayout(new FormLayout());
		
		/* general search */
		Composite generalSearchContainer = new Composite(searchGroup, SWT.NONE);
		FormData gsFormData = new FormData();
		gsFormData.bottom = new FormAttachment(0, 0);
		gsFormData.right = new FormAttachment(100, 0);
		gsFormData.top = new FormAttachment(0, 0);
		gsFormData.left = new FormAttachment(100, 0);
		generalSearchContainer.setLayoutData(generalSearchContainerFormData);
		generalSearchContainer.setLayout(new FillLayout());
		
		// The search widget is built from the given XML configuration on the classpath and shows
		// its results in BROWSE mode; its result set is read later by searchAuthority.
		this.generalSearch = GeneralSearch.createGeneralSearch(generalSearchContainer, 
															   SWT.NONE, 
															   "com/lm/common/recordmanager/authctrl/authority_search_conf.xml");
		this.generalSearch.setResultMode("BROWSE");
		
		Label indexLabel = new Label(searchGroup, SWT.NONE);
		FormData indexLabelFormData = new FormData();
		indexLabelFormData.bottom = new FormAttachment(0, 30);
		indexLabelFormData.right = new FormAttachment(0, 35);
		indexLabelFormData.top = new FormAttachment(0, 5);
		indexLabelFormData.left = new FormAttachment(0, 5);
		indexLabel.setLayoutData(indexLabelFormData);
		indexLabel.setText("Index");
		
		this.indexCombo = new Combo(searchGroup, SWT.READ_ONLY);
		FormData indexComboFormData = new FormData();
		indexComboFormData.bottom = new FormAttachment(indexLabel, 0, SWT.BOTTOM);
		indexComboFormData.right = new FormAttachment(0, 150);
		indexComboFormData.top = new FormAttachment(indexLabel, 0, SWT.TOP);
		indexComboFormData.left = new FormAttachment(indexLabel, 0, SWT.RIGHT);
		indexCombo.setLayoutData(indexComboFormData);
		indexCombo.add("Name");
		indexCombo.add("Subject");
		// Name is preselected so the read-only combo never shows an empty value.
		indexCombo.setText("Name");
		
		this.searchText = new Text(searchGroup, SWT.BORDER);
		FormData searchTextFormData = new FormData();
		searchTextFormData.bottom = new FormAttachment(indexCombo, 0, SWT.BOTTOM);
		searchTextFormData.right = new FormAttachment(100, -128);
		searchTextFormData.top = new FormAttachment(indexCombo, 0, SWT.TOP);
		searchTextFormData.left = new FormAttachment(indexCombo, 5, SWT.RIGHT);
		searchText.setLayoutData(searchTextFormData);		
		
		Button searchButton = new Button(searchGroup, SWT.NONE);
		// Refills the table from whatever result set the general search currently holds; the typed
		// text is passed along but searchAuthority does not use it. A failed commit afterwards is
		// only logged, so the table still shows the rows.
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				searchAuthority(searchText.getText(), resultTable);
				try {
					DbConfig.getInstance().commit();
				} catch (SQLException sqle) {
					Logger.getLogger(getClass()).error("Cannot commit after general search is done", sqle);
				}
			}
		});
		FormData searchButtonFormData = new FormData();
		searchButtonFormData.bottom = new FormAttachment(searchText, 0, SWT.BOTTOM);
		searchButtonFormData.right = new FormAttachment(100, -5);
		searchButtonFormData.top = new FormAttachment(searchText, 0, SWT.TOP);
		searchButtonFormData.left = new FormAttachment(searchText, 5, SWT.RIGHT);
		searchButton.setLayoutData(searchButtonFormData);
		searchButton.setText("Search");
		
		Group resultsGroup = new Group(authorityControlGroup, SWT.NONE);
		resultsGroup.setText(myLang.getString("resultsGroup"));
		FormData resultsGroupFormData = new FormData();
		resultsGroupFormData.bottom = new FormAttachment(100, -5);
		resultsGroupFormData.right = new FormAttachment(100, -5);
		resultsGroupFormData.top = new FormAttachment(searchGroup, 5, SWT.BOTTOM);
		resultsGroupFormData.left = new FormAttachment(searchGroup, 0, SWT.LEFT);
		resultsGroup.setLayoutData(resultsGroupFormData);
		resultsGroup.setLayout(new FormLayout());
		
		// FULL_SELECTION lets a click anywhere in a row select it, which the summary and the two
		// buttons rely on through getSelectionIndex.
		this.resultTable = new Table(resultsGroup, SWT.FULL_SELECTION | SWT.BORDER);
		this.resultTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				selectResultTableEventMethod();
			}
		});
		
		FormData resultTableFormData = new FormData();
		// Ends 35 pixels above the group bottom, leaving room for the View Detail and Select
		// buttons placed in that strip.
		resultTableFormData.bottom = new FormAttachment(100, -35);
		resultTableFormData.right = new FormAttachment(100, -5);
		resultTableFormData.top = new FormAttachment(0, 5);
		resultTableFormData.left = new FormAttachment(0, 5);
		this.resultTable.setLayoutData(resultTableFormData);
		
		this.resultTable.setLinesVisible(true);
		this.resultTable.setHeaderVisible(true);
		
		initTable(this.resultTable);
		
		Button selectButton = new Button(resultsGroup, SWT.FLAT);
		selectButton.setText("S&elect");
		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// returnType comes from the constructor parameter; RETURN_TYPE_TEMPLATE takes the
				// first subfield directly, any other value opens the subfield dialog.
				selectButtonMethod(returnType);
			}
		});
		FormData selectButtonFormData = new FormData();
		// The Select button is pinned to the bottom right corner, 25 pixels high and 93 pixels
		// wide.
		selectButtonFormData.top = new FormAttachment(100, -30);
		selectButtonFormData.left = new FormAttachment(100, -98);
		selectButtonFormData.bottom = new FormAttachment(100, -5);
		selectButtonFormData.right = new FormAttachment(100, -5);
		selectButton.setLayoutData(selectButtonFormData);
		
		Button viewDetailButton = new Button(resultsGroup, SWT.FLAT);
		viewDetailButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// The first column holds the AUTHID text, which is parsed into the ID passed to
				// the detail dialog; without a selected row a warning is shown instead.
				TableItem[] items = resultTable.getItems();
				if(resultTable.getSelectionIndex() >= 0) {
					viewDetailButtonMethod(Integer.parseInt(items[resultTable.getSelectionIndex()].
																		getText(0)));
				} else {
					Messenger.warn(null, myLang.getString("dialogWarning"),
										myLang.getString("dialogMessage"));
				}			
			}
		});
		FormData viewDetailFormData = new FormData();
		// View Detail sits 5 pixels left of Select, 101 pixels wide, and shares its top and
		// bottom.
		viewDetailFormData.left = new FormAttachment(selectButton, -106, SWT.LEFT);
		viewDetailFormData.bottom = new FormAttachment(selectButton, 0, SWT.BOTTOM);
		viewDetailFormData.top = new FormAttachment(selectButton, 0, SWT.TOP);
		viewDetailFormData.right = new FormAttachment(selectButton, -5, SWT.LEFT);
		viewDetailButton.setLayoutData(viewDetailFormData);
		viewDetailButton.setText("&View Detail");
		
		/*
		 * Event from general search.
		 */
		this.generalSearch.addSearchListener(new ISearchListener() {

			@Override
			public void searchBegin(IGeneralSearch currentGeneralSearch) {
				Logger.getLogger(getClass()).debug("SEARCH BEGIN=>" + 
													currentGeneralSearch.getSearchExpression());
			}

			@Override
			public void searchDone(IGeneralSearch currentGeneralSearch) {
				// A finished general search refills the table, so the results appear without
				// pressing the Search button.
				searchAuthority(searchText.getText(), resultTable);
			}

			@Override
			public void searchError(IGeneralSearch currentGeneralSearch,
					String errorMessage) {
				// On an error the table is left as it was and only a debug line is logged.
				Logger.getLogger(getClass()).debug("Search result is none, because of stop searching.");
			}
			
		});
		
		// Called last, once every child control of this composite exists.
		ConfigGui.setControlProperties(this);
	}

	/**
	 * Initializing table for searching authority.
	 * @param table		Table object.
	 */
	private void initTable(Table table) {
		// Five columns are created but searchAuthority fills only the first three (AUTHID, display
		// text, entry); columns four and five have width 0 and cannot be resized, so they stay
		// hidden.
		TableColumn column1 = new TableColumn(table, SWT.CENTER);
		column1.setResizable(false);
		column1.setText(myLang.getString("initTableColumn1"));
		column1.setWidth(87);
		
		TableColumn column2 = new TableColumn(table, SWT.CENTER);
		column2.setResizable(false);
		column2.setText(myLang.getString("initTableColumn2"));
		column2.setWidth(688);
		
		TableColumn column3 = new TableColumn(table, SWT.CENTER);
		column3.setResizable(false);
		column3.setText(myLang.getString("initTableColumn3"));
		column3.setWidth(113);
		
		TableColumn column4 = new TableColumn(table, SWT.CENTER);
		column4.setResizable(false);
		column4.setWidth(0);
		
		TableColumn column5 = new TableColumn(table, SWT.CENTER);
		column5.setResizable(false);
		column5.setWidth(0);
	}

	/**
	 * Fills the table with the result set of the general search. 
	 * @param text	Searched text (not used).
	 * @param table	Table representation of the result.
	 */
	private void searchAuthority(String text, 
						 Table table) {
		// Reads the rows of the search that just ran; the text parameter plays no part in the
		// result.
		ResultSet rs = this.generalSearch.getResultSet();
		try {
			// Clearing first makes the table show only the latest result set, and an empty result
			// set leaves it empty.
			table.removeAll();
			while (rs.next()) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(new String [] {
											rs.getString("AUTHID").trim(),
											rs.getString("DISPLAY").trim(),
											rs.getString("ENTRY").trim()
											});
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Result set error from globalupdate result", e);
		} finally {
			// The statement behind the result set is released even when reading a row fails, so
			// rows added before the failure stay in the table.
			DbConfig.getInstance().releaseStatement(rs);
		}
	}
	
	/**
	 * Takes over the selected authority according to the return type and closes the shell.
	 * @param returnType	Return type, see AuthorityControl.RETURN_TYPE_TEMPLATE.
	 */
	private void selectButtonMethod(int returnType) {
		// A row is accepted only when the two flags differ: the caller wants an established
		// heading and the row is established, or the caller wants an unestablished one and the row
		// is not. For example, AuthorityControl with record type 'a' and tag "400" passes
		// unestablished true, so only rows whose summary set myestablished to false can be taken.
		if(resultTable.getSelectionIndex() >= 0 && ((unestablished == false && myestablished == true) || 
				(unestablished == true && myestablished == false))) {
			DbParam dbms = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				// Looks up the heading field (tag starting with 1) of the selected AUTHID; only
				// the first row returned is used.
				rs = dbms.retrieveResultSet("SELECT A.\"POSITION\",A.\"DATA\" FROM " + Config.getSchema() + 
										".AUTHTAG AS A " + 
										"WHERE A.\"TAG\" LIKE '1%' AND A.\"AUTHID\" = " +
										resultTable.getSelection()[0].getText(0).trim());
		
				String position = null;
				String data = null;
				if(rs.next()) {
					position = rs.getString("POSITION");
					data = rs.getString("DATA");
				}
				// The POSITION column yields the subfield codes, and the matching DATA is split
				// into one string per subfield in the same order.
				char[] subfield = MarcFieldOperator.decodeSubfieldFromPositionColumn(position);
				String[] subfieldData = MarcFieldOperator.getDataInEachSubfield(position, data);
				
				if(returnType == AuthorityControl.RETURN_TYPE_TEMPLATE) {
					
					authID = Integer.parseInt(resultTable.getItem(resultTable.getSelectionIndex()).getText(0));
					// The template return type takes only the first subfield's data as the
					// authority string.
					authString = subfieldData[0];
					// Closing the shell lets AuthorityControl's shell listener copy authID and
					// authString, which it does only when authID is greater than 0.
					getShell().close();
					
					
				} else {
					Shell shell = getShell();
					SelectSubfieldDialog selectSubfieldDialog = new SelectSubfieldDialog(shell, subfield, subfieldData);
					selectSubfieldDialog.open();
					
					// If the dialog returns no heading data, nothing is taken over and the shell
					// stays open for another choice.
					if(selectSubfieldDialog.heading_data.length() > 0) {
						authID = Integer.parseInt(resultTable.getItem(resultTable.getSelectionIndex()).getText(0));
						authString = selectSubfieldDialog.heading_data;
						getShell().close();
					}
				}
			} catch (SQLException sqle) {
				Logger.getLogger(getClass()).debug(sqle.getMessage(), sqle);
			} finally {
				dbms.releaseStatement(rs);
			}
		} else if(resultTable.getSelectionIndex() >= 0 && ((unestablished == true && myestablished == true))) {
			Messenger.warn(null, myLang.getString("dialogMessage3"),
								 myLang.getString("dialogMessage3"));
		} else if(resultTable.getSelectionIndex() >= 0 && ((unestablished == false && myestablished == false))) {
			Messenger.warn(null, myLang.getString("dialogMessage2"),
								 myLang.getString("dialogMessage2"));
		} else if(resultTable.getSelectionIndex() < 0) {
			Messenger.warn(null, myLang.getString("dialogWarning"),
								 myLang.getString("dialogMessage"));
		}
	}
	
	/**
	 * To open the "View detail authority" dialog.
	 * @param authID	Authority ID.
	 */
	private void viewDetailButtonMethod(int authID) {
		// The detail dialog is opened on this composite's shell and loads the authority by the
		// given ID.
		Shell shell = getShell();
		ViewAuthDetailDialog viewAuthDetailDialog = new ViewAuthDetailDialog(shell);
		viewAuthDetailDialog.open(authID);
	}
	
	/**
	 * Shows the summary of the authority selected in the result table.
	 */
	private void selectResultTableEventMethod() {
		
		// Cleared first so the summary always describes only the row just clicked.
		this.recSummary.removeAll();
		TableItem[] items = this.resultTable.getItems();
		System.out.println(items[this.resultTable.getSelectionIndex()].getText(0));
		
		DbParam dbms = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			
			ArrayList inp = new ArrayList();
			ArrayList outp = new ArrayList();
		
			// The first column of the selected row is the AUTHID; it is the first input of both
			// stored procedure calls below.
			int recordId = Integer.parseInt(items[this.resultTable.getSelectionIndex()].getText(0));
			inp.add(new Integer(recordId));
			String indexType = this.generalSearch.getSearchExpression().getIndexType();
			// When the search expression carries no index type, a record that appears in IDXAUTHOR
			// is treated as AUTHOR and any other as SUBJECT.
			if (indexType == null) {
				rs = dbms.retrieveResultSet("SELECT COUNT(*) FROM " + Config.getSchema() + 
											".IDXAUTHOR WHERE ID = " + recordId);
				rs.next();
				if (rs.getInt(1) > 0) {
					indexType = "AUTHOR";
				} else {
					indexType = "SUBJECT";
				}
				dbms.releaseStatement(rs);
			} 
			// Lower-cased before use, so AUTHOR is passed as "author".
			inp.add(indexType.toLowerCase());
			// Three placeholder outputs for HEADING_INFO: index 0 holds the record data read for
			// its type, index 1 the heading text and index 2 the tag.
			outp.add(" ");
			outp.add(" ");
			outp.add(" ");
			
			dbms.executeSP("CATAUTH.HEADING_INFO", inp, outp);
		
			// The character at index 9 of the first output decides the type: 'a' is established,
			// 'c' a traced reference, anything else unknown; myestablished set here is what
			// selectButtonMethod checks.
			char rectype = ((String)outp.get(0)).charAt(9);
			if(rectype == 'a'){
				recSummary.add("Record Type: Established");
				myestablished = true;
			} else if(rectype == 'c') {
				this.recSummary.add("Record Type: Traced Reference");
				myestablished = false;
			} else {
				this.recSummary.add("Record Type: Unknown");
				myestablished = false;
			}
		
			String tag = (String)outp.get(2);
			String heading = (String)outp.get(1);
			
			// Only tags 100, 110, 111, 130, 148, 150, 151 and 155 get a Heading line; any other
			// tag adds none, but the MARC line below is still added.
			if(tag.equals("100")){
				this.recSummary.add("Heading: 100 - " + heading + " - Personal Name (NR)");
			} else if(tag.equals("110")){
				this.recSummary.add("Heading: 110 - " + heading + " - Corporate Name (NR)");
			} else if(tag.equals("111")){
				this.recSummary.add("Heading: 111 - " + heading + " - Meeting Name (NR)");
			} else if(tag.equals("130")){
				this.recSummary.add("Heading: 130 - " + heading + " - Uniform Title (NR)");
			} else if(tag.equals("148")){
				this.recSummary.add("Heading: 148 - " + heading + " - Chronological Term (NR)");
			} else if(tag.equals("150")){
				this.recSummary.add("Heading: 150 - " + heading + " - Topical Term (NR)");
			} else if(tag.equals("151")){
				this.recSummary.add("Heading: 151 - " + heading + " - Geographic Name (NR)");
			} else if(tag.equals("155")){
				this.recSummary.add("Heading: 155 - " + heading + " - Genre/Form Term (NR)");
			}
			
			// Same heading query as selectButtonMethod; only the first matching row is used.
			rs = dbms.retrieveResultSet("SELECT A.\"POSITION\",A.\"DATA\" FROM " + Config.getSchema() + 
					".AUTHTAG AS A " + 
					"WHERE A.\"TAG\" LIKE '1%' AND A.\"AUTHID\" = " +
					this.resultTable.getSelection()[0].getText(0).trim());
			String position = null;
			String data = null;
			
			if(rs.next()) {
				position = rs.getString("POSITION");
				data = rs.getString("DATA");
			}
			dbms.releaseStatement(rs);
			
			char[] subfield = MarcFieldOperator.decodeSubfieldFromPositionColumn(position);
			String[] subfieldData = MarcFieldOperator.getDataInEachSubfield(position, data); 
			
			String heading_marc = "";
			// Each subfield is written as "$", its code and its data; codes a and d with data
			// "Smith" and "1900-" give "$aSmith$d1900-".
			for(int i=0; i<subfield.length; i++) {
				heading_marc = heading_marc + "$" + subfield[i] + subfieldData[i];
			}
			this.recSummary.add("Heading Marc Display: " + tag + " - " + heading_marc);
			
			ArrayList seeInp = new ArrayList();
			seeInp.add(new Integer(Integer.parseInt(items[this.resultTable.getSelectionIndex()].getText(0))));
			seeInp.add(indexType.toLowerCase());
			
			// Each tracing row is labelled by the first character of column 1: r for see from, n
			// for see also, g for narrower and h for broader terms; rows with other codes are
			// skipped.
			rs = dbms.getSPResult("CATAUTH.SEE_TRACING", seeInp);
			while(rs.next()){
				if(rs.getString(1).charAt(0) == 'r') {
					this.recSummary.add("See from: " + rs.getString(2));
				} else if(rs.getString(1).charAt(0) == 'n') {
					this.recSummary.add("See also: " + rs.getString(2));
				} else if(rs.getString(1).charAt(0) == 'g') {
					this.recSummary.add("See also the narrower term: " + rs.getString(2));
				} else if(rs.getString(1).charAt(0) == 'h') {
					this.recSummary.add("See also the broader term: " + rs.getString(2));
				}
			}
		} catch (SQLException sqle) {
			Logger.getLogger(getClass()).error("An error occur.", sqle);
		} finally {
			// Releases the last result set; the earlier ones are released inline right after they
			// are read.
			dbms.releaseStatement(rs);
		}
	}

	@Override
	public void dispose() {
		// Adds nothing to the SWT disposal; child widgets are disposed along with this composite.
		super.dispose();
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}	
	
}
