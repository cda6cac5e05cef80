/*
 * A modal SWT dialog in which the user ticks Z39.50 servers and types up to three search terms,
 * each with an index type, with AND/OR operators between the rows; it returns an ISearchExpression
 * built from them. The constructor builds every widget and fills the combos and server table from
 * gsConfig for recType. open then blocks until the shell is disposed and returns result. OK keeps
 * result only if getExpression returns non-null, while Cancel or the close box leave it null.
 * setSearchExpression can refill the widgets from an existing expression, relying on the same
 * positional link between combo items, table rows and the config arrays.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.config.Config;
import com.lm.common.generalsearch.IAdvancedCriteria;
import com.lm.common.generalsearch.IGeneralSearchConfig;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.data.IndexType;
import com.lm.common.generalsearch.data.Z3950Server;
import com.lm.common.generalsearch.impl.common.AdvancedCriteria;
import com.lm.common.generalsearch.impl.common.SearchExpression;
import com.lm.common.misc.Messenger;
import com.swtdesigner.SWTResourceManager;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class Z3950SearchDialog extends Dialog {
	protected Combo operatorCombo2;
	protected Combo operatorCombo1;
	protected Combo indexTypeCombo3;
	protected Combo indexTypeCombo2;
	protected Combo indexTypeCombo1;
	protected Text searchText3;
	protected Text searchText2;
	protected Text searchText1;
	/**
	 * Check-style table with one row per configured server; row z stands for serverIDList[z] and
	 * serverList[z], so rows must never be reordered or filtered independently of those arrays.
	 */
	protected Table z39Table;
	
	/**
	 * Stays null unless OK produced a valid expression; open returns whatever this holds when the
	 * shell is disposed.
	 */
	protected Object result; //Search Expression
	protected Shell shell;
	protected Group serverGroup;
	protected TableColumn serverNameColumn;
	protected Group searchGroup;
	protected Button okButton;
	protected Button cancelButton;
	
	/**
	 * Arrays over the numbered widgets so rows can be handled by index: row i uses
	 * indexTypeCombo[i] and searchText[i], and operatorCombo[i-1] is the operator shown above row
	 * i.
	 */
	protected Combo 	indexTypeCombo[];
	protected Text  	searchText[];	
	protected Combo 	operatorCombo[];
	protected IGeneralSearchConfig	gsConfig;
	/**
	 * Parallel to the item lists of every index type combo, so item t in any combo is
	 * availableIndexType[t]; stays null when the config offers no index types.
	 */
	protected IndexType availableIndexType[];
	/**
	 * Server IDs in table row order, used to map a checked row back to its ID and back again.
	 */
	protected int serverIDList[];
	protected Z3950Server serverList[];
	
	/**
	 * Record type passed to every gsConfig lookup and to each expression and criterion created
	 * here.
	 */
	protected char recType;
	private ResourceBundle appLang;
	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public Z3950SearchDialog(Shell parent, int style, IGeneralSearchConfig gsConfig, char recType, ResourceBundle lang) {
		super(parent, style);
		this.gsConfig = gsConfig;
		this.recType = recType;
		this.appLang = lang;
		// Runs after the fields are set because the setup methods read gsConfig and recType and
		// the captions read appLang; once it returns all widgets exist, so setSearchExpression can
		// be called before open.
		createContents();
	}

	/**
	 * Open the dialog
	 * @return the result
	 */
	public Object open() {
		// Runs a nested event loop that returns only after OK, Cancel or the close box has
		// disposed the shell.
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// up; without SWT.RESIZE the size set below stays fixed.
		shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL );		
		shell.addShellListener(new ShellAdapter() {
			// The close box discards any result in the same way as Cancel.
			public void shellClosed(ShellEvent e) {
				result = null;
				shell.dispose();
			}
		});
		shell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(665, 279);
		shell.setText(appLang.getString("Z39_DIALOG_TITLE"));
		
		//Server Group		

		serverGroup = new Group(shell, SWT.NONE);
		serverGroup.setText(appLang.getString("Z39_DIALOG_LIBRARYLIST"));		
		serverGroup.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		serverGroup.setBackground(Config.getTheme().getBgBase());
		
		final FormData serverGroupData = new FormData();
		serverGroupData.bottom = new FormAttachment(100, -5);
		// Server list is a fixed 5 to 215 pixel column; the search group attaches to its right
		// edge plus 5, so widening this column narrows the search area.
		serverGroupData.right = new FormAttachment(0, 215);
		serverGroupData.top = new FormAttachment(0, 5);
		serverGroupData.left = new FormAttachment(0, 5);
		serverGroup.setLayoutData(serverGroupData);
		serverGroup.setLayout(new FormLayout());

		z39Table = new Table(serverGroup, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.CHECK );
		z39Table.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		final FormData tableData = new FormData();
		tableData.bottom = new FormAttachment(100, -5);
		tableData.right = new FormAttachment(100, -5);
		tableData.top = new FormAttachment(0, 5);
		tableData.left = new FormAttachment(0, 5);
		z39Table.setLayoutData(tableData);
		z39Table.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		z39Table.setLinesVisible(true);
		z39Table.setHeaderVisible(true);

		serverNameColumn = new TableColumn(z39Table, SWT.NONE);
		serverNameColumn.setWidth(185);
		serverNameColumn.setText(appLang.getString("Z39_DIALOG_LIBRARY"));
		
		//Search Group
		searchGroup = new Group(shell, SWT.NONE);
		searchGroup.setText(appLang.getString("Z39_DIALOG_SEARCHGROUP"));
		searchGroup.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		searchGroup.setBackground(Config.getTheme().getBgBase());
		
		final FormData searchGroupData = new FormData();
		searchGroupData.bottom = new FormAttachment(100, -5);
		searchGroupData.right = new FormAttachment(100, -5);
		searchGroupData.top = new FormAttachment(0, 5);
		searchGroupData.left = new FormAttachment(serverGroup, 5, SWT.RIGHT);
		searchGroup.setLayoutData(searchGroupData);
		searchGroup.setLayout(new FormLayout());

		// Rows are placed at absolute offsets: row one at y 22 to 46, row two at 70 to about 94,
		// row three at 119 to 143, with each operator combo in the gap above the row it joins, at
		// x 350 to 410.
		indexTypeCombo1 = new Combo(searchGroup, SWT.READ_ONLY);
		indexTypeCombo1.setForeground(SWTResourceManager.getColor(0, 0, 0));
		indexTypeCombo1.setBackground(SWTResourceManager.getColor(255, 255, 255));
		indexTypeCombo1.setFont(Config.getTheme().getFontText());
		final FormData indexTypeCombo1Data = new FormData();
		indexTypeCombo1Data.bottom = new FormAttachment(0, 46);
		indexTypeCombo1Data.height = 24;
		indexTypeCombo1Data.right = new FormAttachment(0, 125);
		indexTypeCombo1Data.top = new FormAttachment(0, 22);
		indexTypeCombo1Data.left = new FormAttachment(0, 20);
		indexTypeCombo1.setLayoutData(indexTypeCombo1Data);

		searchText1 = new Text(searchGroup, SWT.BORDER);
		searchText1.setForeground(SWTResourceManager.getColor(0, 0, 0));
		searchText1.setBackground(SWTResourceManager.getColor(255, 255, 255));
		searchText1.setFont(Config.getTheme().getFontText());
		final FormData searchText1Data = new FormData();
		searchText1Data.top = new FormAttachment(0, 22);
		searchText1Data.left = new FormAttachment(0, 130);
		searchText1Data.bottom = new FormAttachment(0, 46);
		searchText1Data.height = 24;
		searchText1Data.right = new FormAttachment(0, 330);
		searchText1.setLayoutData(searchText1Data);

		operatorCombo1 = new Combo(searchGroup, SWT.READ_ONLY);
		operatorCombo1.setForeground(SWTResourceManager.getColor(0, 0, 0));
		operatorCombo1.setBackground(SWTResourceManager.getColor(255, 255, 255));
		operatorCombo1.setFont(Config.getTheme().getFontText());
		final FormData operatorCombo1Data = new FormData();
		operatorCombo1Data.top = new FormAttachment(0, 46);
		operatorCombo1Data.left = new FormAttachment(0, 350);
		operatorCombo1Data.height = 24;
		operatorCombo1Data.bottom = new FormAttachment(0, 70);
		operatorCombo1Data.right = new FormAttachment(0, 410);
		operatorCombo1.setLayoutData(operatorCombo1Data);

		indexTypeCombo2 = new Combo(searchGroup, SWT.READ_ONLY);
		indexTypeCombo2.setForeground(SWTResourceManager.getColor(0, 0, 0));
		indexTypeCombo2.setBackground(SWTResourceManager.getColor(255, 255, 255));
		indexTypeCombo2.setFont(Config.getTheme().getFontText());
		final FormData indexTypeCombo2Data = new FormData();
		indexTypeCombo2Data.top = new FormAttachment(0, 70);
		indexTypeCombo2Data.left = new FormAttachment(0, 20);
		indexTypeCombo2Data.height = 24;
		indexTypeCombo2Data.bottom = new FormAttachment(0, 94);
		indexTypeCombo2Data.right = new FormAttachment(0, 125);
		indexTypeCombo2.setLayoutData(indexTypeCombo2Data);

		searchText2 = new Text(searchGroup, SWT.BORDER);
		searchText2.setForeground(SWTResourceManager.getColor(0, 0, 0));
		searchText2.setBackground(SWTResourceManager.getColor(255, 255, 255));
		searchText2.setFont(Config.getTheme().getFontText());
		final FormData searchText2Data = new FormData();
		searchText2Data.top = new FormAttachment(0, 70);
		searchText2Data.left = new FormAttachment(0, 130);
		searchText2Data.height = 24;
		searchText2Data.bottom = new FormAttachment(0, 95);
		searchText2Data.right = new FormAttachment(0, 330);
		searchText2.setLayoutData(searchText2Data);

		operatorCombo2 = new Combo(searchGroup, SWT.READ_ONLY);
		operatorCombo2.setForeground(SWTResourceManager.getColor(0, 0, 0));
		operatorCombo2.setBackground(SWTResourceManager.getColor(255, 255, 255));
		operatorCombo2.setFont(Config.getTheme().getFontText());
		final FormData operatorCombo2Data = new FormData();
		operatorCombo2Data.top = new FormAttachment(0, 95);
		operatorCombo2Data.left = new FormAttachment(0, 350);
		operatorCombo2Data.height = 24;
		operatorCombo2Data.bottom = new FormAttachment(0, 119);
		operatorCombo2Data.right = new FormAttachment(0, 410);
		operatorCombo2.setLayoutData(operatorCombo2Data);

		indexTypeCombo3 = new Combo(searchGroup, SWT.READ_ONLY);
		indexTypeCombo3.setForeground(SWTResourceManager.getColor(0, 0, 0));
		indexTypeCombo3.setBackground(SWTResourceManager.getColor(255, 255, 255));
		indexTypeCombo3.setFont(Config.getTheme().getFontText());
		final FormData indexTypeCombo3Data = new FormData();
		indexTypeCombo3Data.top = new FormAttachment(0, 119);
		indexTypeCombo3Data.left = new FormAttachment(0, 20);
		indexTypeCombo3Data.height = 24;
		indexTypeCombo3Data.bottom = new FormAttachment(0, 143);
		indexTypeCombo3Data.right = new FormAttachment(0, 125);
		indexTypeCombo3.setLayoutData(indexTypeCombo3Data);

		searchText3 = new Text(searchGroup, SWT.BORDER);
		searchText3.setForeground(SWTResourceManager.getColor(0, 0, 0));
		searchText3.setBackground(SWTResourceManager.getColor(255, 255, 255));
		searchText3.setFont(Config.getTheme().getFontText());
		final FormData searchText3Data = new FormData();
		searchText3Data.top = new FormAttachment(0, 119);
		searchText3Data.left = new FormAttachment(0, 130);
		searchText3Data.height = 24;
		searchText3Data.bottom = new FormAttachment(0, 143);
		searchText3Data.right = new FormAttachment(0, 330);
		searchText3.setLayoutData(searchText3Data);

		okButton = new Button(searchGroup, SWT.FLAT);
		okButton.setSelection(true);
		okButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		okButton.setBackground(Config.getTheme().getBgBase());
		okButton.setFont(Config.getTheme().getFontBold());
		final FormData okButtonData = new FormData();
		okButtonData.bottom = new FormAttachment(0, 215);
		okButtonData.right = new FormAttachment(0, 315);
		okButtonData.top = new FormAttachment(0, 190);
		okButtonData.left = new FormAttachment(0, 220);
		okButton.setLayoutData(okButtonData);
		okButton.setText("&OK");

		cancelButton = new Button(searchGroup, SWT.FLAT);
		cancelButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		cancelButton.setBackground(Config.getTheme().getBgBase());
		cancelButton.setFont(Config.getTheme().getFontBold());
		final FormData cancelButtonData = new FormData();
		// Cancel shares OK's top and bottom and stretches right to line up with the right edge of
		// operatorCombo2.
		cancelButtonData.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		cancelButtonData.right = new FormAttachment(operatorCombo2, 0, SWT.RIGHT);
		cancelButtonData.top = new FormAttachment(okButton, 0, SWT.TOP);
		cancelButtonData.left = new FormAttachment(okButton, 5, SWT.RIGHT);
		cancelButton.setLayoutData(cancelButtonData);
		cancelButton.setText("C&ancel");
		
		// The arrays must be filled before setupCombo runs, because it iterates over them.
		indexTypeCombo = new Combo[3];
		indexTypeCombo[0] = indexTypeCombo1;
		indexTypeCombo[1] = indexTypeCombo2;
		indexTypeCombo[2] = indexTypeCombo3;
		
		operatorCombo = new Combo[2];
		operatorCombo[0] = operatorCombo1;
		operatorCombo[1] = operatorCombo2;
		
		searchText = new Text[3];
		searchText[0] = searchText1;
		searchText[1] = searchText2;
		searchText[2] = searchText3;
		
		// Add information for combo
		setupCombo();
		setupServerList();
		setListener();
	}
	
	private void setupCombo() {
		// Index type names for recType come from the config; each is then resolved to an IndexType
		// whose caption is shown.
		String availableIndexTypeString[] = gsConfig.getAvailableZ3950IndexType(recType);
		// Returning here leaves the index combos and also the operator combos empty, and
		// availableIndexType null, so getExpression finds no search type and operators read as
		// empty text.
		if ( availableIndexTypeString == null || availableIndexTypeString.length == 0 )
			return;
		availableIndexType = new IndexType[availableIndexTypeString.length];
		for ( int eachIndexType = 0 ; eachIndexType < indexTypeCombo.length ; eachIndexType++ ) {
			indexTypeCombo[eachIndexType].removeAll(); 
		}		
		
		// Each caption is appended to all three combos in the same order, so for names a and b
		// every combo gets items 0 and 1 matching availableIndexType[0] and [1].
		for ( int i = 0 ; i < availableIndexTypeString.length ; i++ ) {
			availableIndexType[i] = gsConfig.getZ3950IndexTypeData(recType, availableIndexTypeString[i]);
			for ( int eachIndexType = 0 ; eachIndexType < indexTypeCombo.length ; eachIndexType++ ) {
				indexTypeCombo[eachIndexType].add(availableIndexType[i].getCaption()); 
			}			
		}
		// Every row defaults to the first index type.
		for ( int eachIndexType = 0 ; eachIndexType < indexTypeCombo.length ; eachIndexType++ ) {
			indexTypeCombo[eachIndexType].select(0); 
		}
		
		for ( int i = 0 ; i < operatorCombo.length ; i++ ) {
			operatorCombo[i].removeAll();
			// Operators are the literal strings AND and OR, with AND preselected; the chosen text
			// is copied verbatim into advanced criteria.
			operatorCombo[i].add("AND");
			operatorCombo[i].add("OR");
			operatorCombo[i].select(0);
		}		
	}
	
	private void setupServerList() {		
		// With no server IDs the table stays empty and serverList stays null.
		serverIDList = gsConfig.getAvailableZ3950ServerID(recType);		
		if ( serverIDList == null || serverIDList.length == 0 )
			return;
		
		serverList = new Z3950Server[serverIDList.length];
		z39Table.removeAll();
		for ( int i = 0 ; i < serverIDList.length ; i++ ) {
			Z3950Server server = gsConfig.getZ3950ServerData(recType, serverIDList[i]);
			TableItem item = new TableItem(z39Table, SWT.NONE);
			// String concatenation turns a null name into the text null rather than passing null
			// to setText.
			item.setText(0, ""+server.getName() );
			serverList[i] = server;		
		}
	}
	
	private void setListener() {
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null expression means no server ticked or no term typed; the dialog then stays
				// open with an error and result null.
				result = getExpression();		
				
				if ( result == null )
					Messenger.showCustom(shell, SWT.ICON_ERROR | SWT.OK, "Error", "Incorrect Search Configuration.");
				else 
					shell.dispose();
				
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel clears any result and closes.
				result = null;
				shell.dispose();				
			}
		});
	}
	
	/**
	 * Builds a fresh expression on every call from the current widget state; nothing here is
	 * cached between calls.
	 */
	protected ISearchExpression getExpression() {		
		SearchExpression expr = SearchExpression.createSearchExpression(recType);
		expr.setStrategy("Z3950");
		// Starts from an empty ID list so the expression holds only the servers ticked below.
		expr.setZ3950ServerIDList(new int[0]);
		
		//Get Server List
		for ( int z = 0 ; z < z39Table.getItemCount() ; z++ ) {
			TableItem item = z39Table.getItem(z);
			if ( item.getChecked() ) {
				// Row index z maps straight to serverIDList[z], which holds because
				// setupServerList adds one row per ID in order.
				expr.addZ3950ServerID(serverIDList[z]);
			}
		}
		
		boolean successSetSearchValue = false;
		boolean mainExpression = true;
		// The first non-empty row becomes the main term and each later non-empty row an advanced
		// criterion. Example: row one empty, rows two and three filled gives row two as the main
		// term and row three as a criterion with operatorCombo[1]'s text, while operatorCombo[0]
		// is ignored.
		for ( int i = 0 ; i < searchText.length ; i++ ) {
			String searchType = null;
			// Matches the combo text to a caption ignoring case, stopping at the first hit; with
			// no match searchType stays null and is stored as is.
			for ( int t = 0 ; availableIndexType != null && t < availableIndexType.length && searchType == null ; t++ ) {					
				if ( availableIndexType[t].getCaption().equalsIgnoreCase(indexTypeCombo[i].getText()) ) {					
					searchType = availableIndexType[t].getName();
				}
			}
			String searchValue = searchText[i].getText();
			// Text is not trimmed, so a row holding only spaces still counts as a term.
			if ( searchValue != null && searchValue.length() > 0 ) {
				if ( mainExpression ) {
					expr.setZ3950IndexType(searchType);
					expr.setValueSearch(searchValue);
					mainExpression = false;
					successSetSearchValue = true;
				}
				else {
					AdvancedCriteria adv = AdvancedCriteria.createAdvancedCriteria(recType);
					adv.setOperator(operatorCombo[i-1].getText());
					// Criteria always use the fixed record type z and the equals condition.
					adv.setSearchInRecType('z');
					adv.setSearchField(searchType);
					adv.setCondition("=");
					adv.setValue1(searchValue);
					
					expr.addAdvancedCriteria(adv);
				}
			}
		}
		
		// Returns null unless at least one server is ticked and at least one row supplied a term.
		if ( expr.getZ3950ServerIDList() == null || expr.getZ3950ServerIDList().length == 0 || !successSetSearchValue )
			return null;
		else {
			return expr;
		}		
	}
	
	/**
	 * Clears every tick first, then returns false with nothing ticked if the expression has no
	 * server list.
	 */
	public boolean setSearchExpression(ISearchExpression expr) {
		int serverList[] = expr.getZ3950ServerIDList();
		for ( int i = 0 ; i < z39Table.getItemCount() ; i++ ) {
			z39Table.getItem(i).setChecked(false);
		}
		if ( serverList == null )
			return false;
		
		for ( int i = 0 ; i < serverList.length ; i++ ) {
			int found = -1;
			// Linear search for the table row holding this ID; an ID that is not configured leaves
			// found at -1 and is skipped. Example: list 5, 9 with serverIDList 9, 5 ticks rows 1
			// and 0.
			for ( int z = 0 ; z < serverIDList.length && found == -1 ; z++ ) {
				if ( serverIDList[z] == serverList[i] )
					found = z;
			}
			
			if ( found > -1 ) {
				TableItem item = z39Table.getItem(found);
				item.setChecked(true);
			}
		}
		
		boolean found = false;
		String indexType = expr.getZ3950IndexType();
		// Unlike getExpression this matches the index type name exactly, not the caption; on no
		// match the ticks set above remain but the method returns false with row one unchanged.
		for ( int idType = 0 ; idType < availableIndexType.length && !found ; idType++ ) {
			if ( availableIndexType[idType].getName().equals(indexType) ) {
				indexTypeCombo[0].select(idType);
				searchText[0].setText(expr.getSearchValue());				
				found = true;
			}
		}
		
		if ( !found ) {
			System.err.println("Error set Z39.50 search expression.");
			return false;
		}
		else {			
			List advList = expr.getAdvancedCriteriaList();
			if ( advList != null && advList.size() > 0 ) {				
				// each advanced criterion fills the next row, which has an operator combo before it
				int maxAdv = Math.min(advList.size(),operatorCombo.length);
				for ( int i = 0 ; i < maxAdv ; i++ ) {
					IAdvancedCriteria adv = (IAdvancedCriteria)advList.get(i);
					boolean foundIndexType = false;
					String field = adv.getSearchField();
					for ( int idType = 0 ; idType < availableIndexType.length && !foundIndexType ; idType++ ) {
						// If the field matches no index type the row keeps its current selection,
						// but its text and operator are still set.
						if ( field.equals(availableIndexType[idType].getName()) ) {
							indexTypeCombo[i+1].select(idType);
							foundIndexType = true;
						}
					}
					
					searchText[i+1].setText(adv.getSearchValue1());
					operatorCombo[i].setText(adv.getSearchOperator());
				}
				
				
			}
			
			
			// found is always true on this branch, so this returns true.
			return found;
		}
	}
	
	
	
	
}
