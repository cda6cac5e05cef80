/*
 * Shows the CALLGROUP rows (group id, call-number range, description) in a virtual SWT table and
 * lets the user edit, blank or regroup them. createContents builds the shell, fills the shared
 * list from getList and registers a data listener that draws table rows from that list by index.
 * The right-click menu either opens ScatTableFormDialog for the selected entry or blanks it with
 * an update statement. After either action the list is reloaded and refreshTable resets the item
 * count so the rows are drawn again. The Regroup button runs UpdateCallNumber for 'b' and then 'i'
 * and reports the counts of each run.
 */
package com.lm.management.admin.adminsettings.task.scattable;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.savespecific.UpdateCallNumber;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Dialog for setting callgroup for Call number
 */
@SuppressWarnings("unchecked")
public class ScatTableDialog extends Dialog {
	private Shell shell;
	private Table tbl; 
	/**
	 * Rows shown in tbl, where list index i is table row i. Each change is followed by clearing
	 * and refilling this same list object in query order.
	 */
	private ArrayList<ITableFiller> list = new ArrayList<ITableFiller>();
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.management.admin.adminsettings.task.scattable.message.MessagesScatTable",
			new Locale(Config.getLanguage(), Config.getCountry()));
	
	public ScatTableDialog(Shell parent) {
		super(parent,SWT.NONE);
	}

	public ScatTableDialog(Shell parent, int style) {
		super(parent, style);
	}	
	
	/**
	 * createContents must run first, since it creates the shell used below.
	 */
	public void open() {		
		createContents();
				
		DialogOperator.setCenterOnDisplay(shell);												
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Dispatches events and sleeps when idle until the shell is disposed, so open does not
        // return before the dialog closes.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }		
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Call Number Range");
		shell.setLayout(new FormLayout());		
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(800, 600);
		shell.setFont(Config.getTheme().getFontText());
		
		// VIRTUAL means items are filled on demand through the data listener added below. SINGLE
		// limits the selection to one row, so getSelectionIndex names one entry.
		tbl = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.VIRTUAL);
		FormData fd_intable = new FormData();								    
		fd_intable.top = new FormAttachment(0, 5);								
		fd_intable.left = new FormAttachment(0, 5);											
		fd_intable.right = new FormAttachment(100, -5);											
		// The bottom offset of 34 leaves room for the buttons, which sit between 29 and 5 pixels
		// above the bottom edge.
		fd_intable.bottom = new FormAttachment(100, -34);										
		tbl.setLayoutData(fd_intable);
		
		tbl.setLinesVisible(true);
		tbl.setHeaderVisible(true);
		
		TableColumn colCallGrp = new TableColumn(tbl, SWT.NONE);
		colCallGrp.setWidth(50);
		colCallGrp.setText("#");

		TableColumn colCallFrom = new TableColumn(tbl, SWT.NONE);
		colCallFrom.setWidth(150);
		colCallFrom.setText("Call From");

		TableColumn colCallTo = new TableColumn(tbl, SWT.NONE);
		colCallTo.setWidth(150);
		colCallTo.setText("Call To");
		
		TableColumn colDescription = new TableColumn(tbl, SWT.NONE);
		colDescription.setWidth(400);
		colDescription.setText("Description");	
		
		list.addAll(getList());
		// The listener keeps this list object. Later reloads therefore clear and refill it in
		// place instead of assigning a new list.
		TableOperator.addListenerSetData(tbl, list);
		TableOperator.addTableRightClickSelectionMenu(tbl,null);
		
		refreshTable(tbl,list.size());
				
		// Builds a fresh popup menu with Edit and Delete on every menu-detect event and shows it
		// at the event position.
		tbl.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
			        
				Menu menu = new Menu(tbl.getShell(), SWT.POP_UP);
				
				MenuItem edit = new MenuItem(menu, SWT.PUSH);
				edit.setText("Edit this entry");
				edit.addSelectionListener(new SelectionAdapter() {
	        		@Override
	        		public void widgetSelected(SelectionEvent e) {
	        			// The selected row index is used directly as the list index.
	        			int selected = tbl.getSelectionIndex();
	        			ScatTableImpl editEntry = (ScatTableImpl) list.get(selected);
	        			ScatTableFormDialog dlg = new ScatTableFormDialog(shell, SWT.NONE, editEntry);
	        			dlg.open();
	        			// Once the form dialog's open returns, the list is reloaded from the
	        			// database and the table redrawn, so any saved change appears.
	        			tbl.removeAll();
	        			list.clear();
	        			list.addAll(getList());
	        			refreshTable(tbl,list.size());
	           		}
	        	});
				MenuItem delete = new MenuItem(menu, SWT.PUSH);
				delete.setText("Delete this entry");
				delete.addSelectionListener(new SelectionAdapter() {
	        		@Override
	        		public void widgetSelected(SelectionEvent e) {
	        			int selected = tbl.getSelectionIndex();
	        			ScatTableImpl deleteEntry = (ScatTableImpl) list.get(selected);
	        			// An entry with an empty call-from, call-to or description counts as
	        			// already blank, so Delete does nothing for it.
	        			if (deleteEntry.getcallFrom().equals("")||deleteEntry.getcallTo().equals("")||deleteEntry.getDescription().equals(""))
	        				return;
	        			int chkConfirm = Messenger.ask(shell, "Confirm", "Delete this item?");
	        			if (chkConfirm == SWT.YES){		        				
		        				try {
		        					DbParam db = DbConfig.getInstance();
									// Passes the group id and empty strings for the other five
									// arguments, so the group keeps its id but its values are
									// emptied.
									String sql = ScatTableImpl.getUpdateSql(
											deleteEntry.getcallGrpId(),
											"",
											"",
											"",
											"", 
											"");
									db.updateRecord(sql);
									db.commit();
								} catch (SQLException e1) {
									// A failed update is only printed. The table is still reloaded
									// below, so it shows what the database holds.
									e1.printStackTrace();
								}
	        					tbl.removeAll();
	        					list.clear();
	        					list.addAll(getList());
	        					refreshTable(tbl,list.size());
	        			}
	           		}
	        	});
		        menu.setLocation(event.x, event.y);
		        menu.setVisible(true);
		      };
		});	
			
			Button btnClose = new Button(shell, SWT.NONE);
			btnClose.addSelectionListener(new SelectionAdapter() {
        		@Override
        		public void widgetSelected(SelectionEvent e) {
        			shell.close();
        			return;
           		}
        	});
				
				FormData formbtnClose = new FormData();
				// Close is anchored 29 to 5 px from the bottom and 70 to 5 px from the right edge,
				// giving a 65 by 24 px button.
				formbtnClose.top = new FormAttachment(100, -29);
				formbtnClose.bottom = new FormAttachment(100, -5);
				formbtnClose.left = new FormAttachment(100, -70);
				formbtnClose.right = new FormAttachment(100, -5);
				btnClose.setLayoutData(formbtnClose);
				btnClose.setText("&Close");
				Button btnReindex = new Button(shell, SWT.NONE);
				btnReindex.addSelectionListener(new SelectionAdapter() {
	        		@Override
	        		public void widgetSelected(SelectionEvent e) {
	        			// Regrouping runs only after the user answers yes to the warning.
	        			int check=Messenger.ask(shell,"",messages.getString("WarnReindex"));
	        			if(check==SWT.YES){
	        				UpdateCallNumber reindex = new UpdateCallNumber();
	        				// The same UpdateCallNumber object runs for 'b' and then for 'i'. Each
	        				// run's finish, no-group and no-call counts are read before the next
	        				// run starts, and both sets are shown under [Bib] and [Item].
	        				reindex.reGroupCallNum('b');
	        				int BibFinish = reindex.getFinish();
	        				int BibNoGrp = reindex.getNoGrp();
	        				int BibNoCall = reindex.getNoCall();
	        				reindex.reGroupCallNum('i');
	        				int ItemFinish = reindex.getFinish();
	        				int ItemNoGrp = reindex.getNoGrp();
	        				int ItemNoCall = reindex.getNoCall();
	        				Messenger.info(shell,"management.admin",messages.getString("RegroupSuccess") + "\n[Bib] "
	        						+ messages.getString("Finish") + " " + BibFinish + " / " + messages.getString("NoGroup") + " " + BibNoGrp + " / "
	        						+ messages.getString("NoCall") + " " + BibNoCall + "\n[Item] "
	        						+ messages.getString("Finish") + " " + ItemFinish + " / " + messages.getString("NoGroup") + " " + ItemNoGrp + " / "
	        						+ messages.getString("NoCall")+ " " + ItemNoCall);
	        			}
	           		}
	        	});	
			
				FormData formbtnReindex = new FormData();
				formbtnReindex.top = new FormAttachment(100, -29);
				formbtnReindex.bottom = new FormAttachment(100, -5);
				// Attached 70 to 5 px left of Close's left edge, so Regroup is also 65 px wide and
				// sits just beside Close.
				formbtnReindex.left = new FormAttachment(btnClose, -70, SWT.LEFT);
				formbtnReindex.right = new FormAttachment(btnClose, -5, SWT.LEFT);
				btnReindex.setLayoutData(formbtnReindex);
				btnReindex.setText("&Regroup");
				Label txtLabel = new Label(shell, SWT.NONE);
				FormData formTxt = new FormData();
				formTxt.top = new FormAttachment(100, -22);
				formTxt.bottom = new FormAttachment(100, -7);
				formTxt.left = new FormAttachment(0, 7);
				formTxt.right = new FormAttachment(0, 300);
				txtLabel.setLayoutData(formTxt);
				txtLabel.setBackground(Config.getTheme().getBgBase());
				txtLabel.setText(messages.getString("TextGuide"));
				}
	
	public void refreshTable(Table table,int itemcount){
		// Setting the count to zero first and then to the real count makes the virtual table drop
		// its items and request every row again through SetData, even when the count is unchanged.
		table.setItemCount(0);
		table.setItemCount(itemcount);
	}
	
	public ArrayList<ITableFiller> getList(){
		ArrayList<ITableFiller> listTmp = new ArrayList<ITableFiller>();
		ResultSet rs = null;
		DbParam db = DbConfig.getInstance();
		// Ordering by CALLGRPID fixes the list order that row indexes depend on.
		try{
			rs = db.retrieveResultSet("SELECT CALLGRPID,CALL_FROM,CALL_TO,DESCRIPTION FROM "+Config.getSchema()+".CALLGROUP ORDER BY CALLGRPID");
				
			while(rs.next()){
				ScatTableImpl info = new ScatTableImpl();
				info.setcallFrom(rs.getString("CALL_FROM"));
				info.setcallTo(rs.getString("CALL_TO"));
				info.setDescription(rs.getString("DESCRIPTION"));
				info.setcallGrpId(rs.getInt("CALLGRPID"));
				listTmp.add(info);
			}
					
			return listTmp;
				
		} catch(SQLException e){
			Logger.getLogger(this.getClass()).error("An error occur.", e);
		} finally {
			// Releases the statement behind the result set on both paths. rs is still null if
			// retrieveResultSet threw.
			db.releaseStatement(rs);
		}
		return listTmp;
	}
}
