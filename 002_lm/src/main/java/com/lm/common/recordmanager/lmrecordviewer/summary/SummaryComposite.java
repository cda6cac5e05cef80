/*
 * Hosts a record type combo and, for the chosen type, a summary table and button bar supplied by
 * one of the registered ISummary objects. Each summary is keyed by its getRecordType character.
 * Picking a combo entry looks that summary up, rebuilds the table columns and rows, recreates the
 * buttons and sets their enabled state. Selecting a table row copies its values into the shared
 * record object that the buttons read. The table, row list, current type, current summary and
 * bibid are static, so refresh() can reload rows without an instance, and each new composite
 * overwrites bibid for all of them.
 */
package com.lm.common.recordmanager.lmrecordviewer.summary;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.view.ButtonComposite;
import com.lm.serials.checkin.CheckinLoader;
import com.lm.serials.checkin.ui.CreateCheckInDialog;
import com.lm.serials.common.CheckInRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class SummaryComposite extends Composite {

	/**
	 * Maps record type character to summary; a later summary with the same type replaces an
	 * earlier one.
	 */
	private Map<Character , ISummary> map;
	/**
	 * Summary for the current combo choice; null for the placeholder entry or for a type the map
	 * does not hold.
	 */
	private static ISummary eventRegister=null;
	private Label recordTypeLabel;
	private Combo recordTypeCombo;
	private static Table table;

	/**
	 * As a static char it starts as the zero character, not the blank placeholder, until the combo
	 * is first used.
	 */
	private static char  currentRecordType;
	
	/**
	 * Copy of the selected row's values, handed to the button bar; it is cleared on every type
	 * change, so the buttons see an empty record until a row is picked.
	 */
	private final SummaryTableItem record = new SummaryTableItem();	
	private final static char nonSelectedRecordType = ' ';
	/**
	 * Rows behind the table; a table row index is used directly as an index into this list.
	 */
	private static ArrayList<SummaryTableItem> dataList = new ArrayList<SummaryTableItem>();
	private ArrayList<ISummary> register = new ArrayList<ISummary>();

	private CheckinLoader loadviewer;
	private ButtonComposite buttoncomposite;
	/**
	 * Static, so it is shared by every SummaryComposite and replaced by each constructor call.
	 */
	private static int bibid;
	
	private ResourceBundle message = ResourceBundle
	.getBundle(
			"com.lm.common.recordmanager.lmrecordviewer.summary.message.MessagesBundle",
			new Locale(Config.getLanguage(), Config
					.getCountry()));
	
	public SummaryComposite(Composite parent, int style,CheckinLoader viewer,ArrayList<ISummary> eventsRegister,int bibId) {
		super(parent, style);
		loadviewer=viewer;
		bibid=bibId;
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		
		// Copies the caller's list, so later changes to that list do not alter the combo or the
		// map.
		register.addAll(eventsRegister);
		
		map = new HashMap<Character, ISummary>();  
		
		for (int i=0;i<register.size();i++){
			map.put(new Character(register.get(i).getRecordType()), register.get(i));
		}
		
		// The widgets must exist before the listener and the combo entries are attached to them.
		createContents();
		addListener();
		initialAttachRecordCombo();
	}

	private void createContents(){
		recordTypeLabel = new Label(this, SWT.RIGHT);
		recordTypeLabel.setBackground(Config.getTheme().getBgBase());

		FormData formDataRecordTypeLabel = new FormData();
		formDataRecordTypeLabel.bottom = new FormAttachment(0, 29);
		formDataRecordTypeLabel.top = new FormAttachment(0, 7);
		formDataRecordTypeLabel.right = new FormAttachment(0, 95);
		formDataRecordTypeLabel.left = new FormAttachment(0, 5);
		recordTypeLabel.setLayoutData(formDataRecordTypeLabel);
		recordTypeLabel.setFont(Config.getTheme().getFontText());
		recordTypeLabel.setBackground(Config.getTheme().getBgBase());
		recordTypeLabel.setText(message.getString("RecordType"));

		recordTypeCombo = new Combo(this, SWT.READ_ONLY);
	
		FormData formDataRecordTypeCombo = new FormData();
		formDataRecordTypeCombo.bottom = new FormAttachment(0, 29);
		formDataRecordTypeCombo.top = new FormAttachment(0, 5);
		// The combo sits 5 pixels right of the label and is 165 pixels wide (170 minus 5).
		formDataRecordTypeCombo.right = new FormAttachment(recordTypeLabel,
				170,SWT.RIGHT);
		formDataRecordTypeCombo.left = new FormAttachment(recordTypeLabel,
				5, SWT.RIGHT);
		recordTypeCombo.setLayoutData(formDataRecordTypeCombo);
		recordTypeCombo.setFont(Config.getTheme().getFontText());
		recordTypeCombo.setBackground(Config.getTheme().getBgTable());
		recordTypeCombo.setVisibleItemCount(20);

	}

	private void initialAttachRecordCombo() {
		String defalutvalue="Select Record Type";
		recordTypeCombo.add(defalutvalue);
		// Each entry's text is its data key and its record type the value; the placeholder maps to
		// the blank type, which the refresh methods treat as nothing selected.
		recordTypeCombo.setData(defalutvalue, new Character(nonSelectedRecordType));
		
		for (int i=0;i<register.size();i++){
			
			recordTypeCombo.add(register.get(i).getTitleCombo());
			// The char is boxed to a Character so the listener's cast works; two summaries with
			// the same title share one key, and the later type wins.
			recordTypeCombo.setData(register.get(i).getTitleCombo(), register.get(i).getRecordType());
		}
		
		// Starts on the placeholder; select does not fire the selection listener, so no table is
		// built yet.
		recordTypeCombo.select(0);
	}

	private void addListener() {
		recordTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// Looks up the type from the entry's text, for example choosing "Item" yields 'i'
				// and then the item summary.
				currentRecordType = (Character)recordTypeCombo.getData(recordTypeCombo.getText());
				
				eventRegister=map.get(currentRecordType); 
				// Order matters: the record is cleared, the table is rebuilt so createButton
				// receives the new table, then the buttons are built and set from the now empty
				// record.
				record.clear();
				refreshTableColumn();
				createButton();
				refreshButton();
			}
		});
	}

	private void refreshTableColumn(){
		// The old table is disposed even when the placeholder is chosen, which leaves no table on
		// screen.
		if(table != null && !table.isDisposed()){
			table.dispose();
			}
	
		if(currentRecordType != nonSelectedRecordType){
			// VIRTUAL means SWT asks for each row's content when it is shown instead of creating
			// every item up front.
			table=new Table(this,SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);
			FormData formDataTable = new FormData();
			formDataTable.bottom = new FormAttachment(100, -5);
			// Starts 63 pixels down, below the combo and the button bar.
			formDataTable.top = new FormAttachment(0, 63);
			formDataTable.right = new FormAttachment(100,-5);
			formDataTable.left = new FormAttachment(0,5);
			table.setLayoutData(formDataTable);
			table.setForeground(Config.getTheme().getColorTextNorm());
			table.setBackground(Config.getTheme().getBgTable());
			table.setFont(Config.getTheme().getFontText());
			table.setLinesVisible(true);
			table.setHeaderVisible(true);
			
			table.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					record.clear();
					// The selected index is used directly on dataList, and every value of that row
					// is copied into record before the buttons are updated.
					int selected=table.getSelectionIndex();
					SummaryTableItem sumRecord=dataList.get(selected);
					for(int i=0;i<sumRecord.getMaxColumn();i++){
						record.addData(sumRecord.getValue(i));
					}
					refreshButton();
				}
			});
			
			
			table.addListener (SWT.MenuDetect, new Listener () {
				public void handleEvent (Event event) {
					// Only check-in records offer a context menu to change the pattern
					if(currentRecordType == 'c'){
						
						int selected=table.getSelectionIndex();										// get selection from table summary
						// A right click with no row selected shows no menu.
						if(selected<0){
							return;
						}
						SummaryTableItem sumRecord=dataList.get(selected);								// refer to dataList ArrayList and call it
						// Column 1 holds the check-in id, which is used to fetch up to three
						// check-in records; a menu item is added only for each one found.
						int chkinid=Integer.parseInt(sumRecord.getValue(1));						// get checkin id					
						CheckInRecord chkrecBas=ModelDbConnector.retrieveCheckIn(chkinid,'b');			// basic check-in record
						CheckInRecord chkrecSup=ModelDbConnector.retrieveCheckIn(chkinid,'s');			// supplement check-in record
						CheckInRecord chkrecInd=ModelDbConnector.retrieveCheckIn(chkinid,'i');			// index check-in record
						
						// If none of the three records exist, an empty menu is still shown.
						Menu menu = new Menu(table.getShell(),SWT.POP_UP);							// call menu in screen
						
						String txtmenu = "";
						
						/**************************** Basic Record ***************************/
						if(chkrecBas!=null){														// if found record Basic if will lead to change pattern
							
							MenuItem basic = new MenuItem(menu, SWT.PUSH);
							// A link value of -1 is labelled Temporary and any other value
							// Permanent.
							txtmenu = getMenu(chkrecBas.getPerm_link_sf8());
							
							basic.setText("Basic: "+txtmenu+" change pattern");
							basic.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									int check = -1;
									
									// The dialog opens with 1 when the link value is -1 and 2
									// otherwise, matching the label; a result above -1 reloads the
									// table.
									CreateCheckInDialog checkin = new CreateCheckInDialog(getShell());
									
									//Basic
									if(chkrecBas.getPerm_link_sf8()==-1){
										check = checkin.open(chkinid,'b',1);
									}else{
										check = checkin.open(chkinid,'b',2);
									}
									if(check>-1){
										refresh();			// refresh page
									}
								}
							});
						}
						/**************************** Supplement Record ***************************/
						if(chkrecSup!=null){						
							
							MenuItem supplement = new MenuItem(menu, SWT.PUSH);
							txtmenu = getMenu(chkrecSup.getPerm_link_sf8());
							
							// Same labelling and dialog flow as the Basic item, with type 's'.
							supplement.setText("Supplement :"+txtmenu+" change pattern");
							supplement.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									int check = -1;
									
									CreateCheckInDialog checkin = new CreateCheckInDialog(getShell());
									
									//Supplement
									if(chkrecSup.getPerm_link_sf8()==-1){
										check = checkin.open(chkinid,'s',1);
									}else{
										check = checkin.open(chkinid,'s',2);
									}
									if(check>-1){
										refresh();			// refresh page
									}
								}
							});
						}
						/**************************** Index Record ***************************/
						if(chkrecInd!=null){
							
							MenuItem index = new MenuItem(menu, SWT.PUSH);
							txtmenu = getMenu(chkrecInd.getPerm_link_sf8());
							
							// Same labelling and dialog flow as the Basic item, with type 'i'.
							index.setText("Index: "+txtmenu+" change pattern");
							index.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									int check = -1;
									
									CreateCheckInDialog checkin = new CreateCheckInDialog(getShell());
									
									//Index
									if(chkrecInd.getPerm_link_sf8()==-1){
										check = checkin.open(chkinid,'i',1);
									}else{
										check = checkin.open(chkinid,'i',2);
									}
									if(check>-1){
										refresh();			// refresh page
									}
								}
							});
						}
						// MenuDetect reports x and y in display coordinates, which is what the
						// menu location expects.
						menu.setLocation (event.x, event.y);		// position of menu
						menu.setVisible (true);						// show menu on event of mouse click
					}
				}
			});
			
			// Columns must exist before rows are loaded; layout then places the new table.
			eventRegister.createTableColumn(table);
			refreshTableItem();
			layout();
			table.redraw();
		}
	}

	private void refreshTableItem() {
		if(currentRecordType != nonSelectedRecordType){
			// Clears both the table and the list, reloads rows for the static bibid, then sets the
			// item count so the virtual table asks for that many rows; an empty result leaves an
			// empty table.
			table.removeAll();
			dataList.clear();
			dataList.addAll(eventRegister.getdataTable(bibid));
			TableOperator.addListenerSetData(table, dataList);
			table.setItemCount(dataList.size());
		}
	}
	
	private void createButton() {
		// The old bar is disposed first; for the placeholder type nothing is rebuilt, and the
		// field keeps the disposed bar.
		if (buttoncomposite != null && !buttoncomposite.isDisposed()) {
			buttoncomposite.dispose();
		}
		if (currentRecordType != nonSelectedRecordType) {
			// Passes the shared record, so later row selections reach the button handlers without
			// rebuilding them.
			buttoncomposite=eventRegister.createButton(this, record, table,loadviewer,currentRecordType,bibid);
		}
	}
	
	private void refreshButton(){
		if (currentRecordType != nonSelectedRecordType) {
			eventRegister.refreshButton(record);
		}
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public static void refresh(){
		// Expects a table and summary already set by a combo choice; unlike refreshTableItem it
		// creates plain TableItems and sets six columns by index, and values a row lacks come back
		// as empty strings.
		table.removeAll();  										// delete all data on current page
		
		dataList.clear();											// delete all collect of element on ArrayList
		dataList.addAll(eventRegister.getdataTable(bibid));			// add new data that get from edit
		
		for (int i = 0; i < dataList.size(); i++){
			TableItem item = new TableItem(table, SWT.NONE);
			
			item.setText(0, dataList.get(i).getValue(0));
			item.setText(1, dataList.get(i).getValue(1));
			item.setText(2, dataList.get(i).getValue(2));
			item.setText(3, dataList.get(i).getValue(3));
			item.setText(4, dataList.get(i).getValue(4));
			item.setText(5, dataList.get(i).getValue(5));
		}
	}
	
	/**
	 * Returns Temporary for -1 and Permanent for any other value, so 0 gives Permanent.
	 */
	public String getMenu(int permanent){
		String menu="";
		if(permanent==-1){
			menu = "Temporary";
		}else{
			menu = "Permanent";
		}
		return menu;
	}
	
}
