/*
 * Shows one item or patron record as a virtual table of field, value and description rows. load
 * queries the record id and turns each column of the first result row into a NonMarcFieldDisplay
 * kept in list. rearrangeField can reorder or filter list, and refresh redisplays it. The record
 * type set by changeRecordType chooses the query and is read by every row as it builds its text.
 * For item records it also enables an OPAC popup on the BIBID field.
 */
package com.lm.circulation.info.ui;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class CircNonmarcRecordComposite extends Composite {
	private Table table;
	/**
	 * These are the row models behind the virtual table. load and rearrangeField replace them, and
	 * they appear on screen only after refresh.
	 */
	private ArrayList<NonMarcFieldDisplay> list = new ArrayList<NonMarcFieldDisplay>();
	private char recordType;

	/**
	 * Create the composite.
	 * @param parent
	 */
	public CircNonmarcRecordComposite(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn tcNumber = new TableColumn(table, SWT.NONE);
		tcNumber.setWidth(50);
		tcNumber.setText("#");
		
		TableColumn tcField = new TableColumn(table, SWT.NONE);
		tcField.setWidth(200);
		tcField.setText("Field");
		
		TableColumn tcValue = new TableColumn(table, SWT.NONE);
		tcValue.setWidth(200);
		tcValue.setText("Value");

		TableColumn tcDescription = new TableColumn(table, SWT.NONE);
		tcDescription.setWidth(250);
		tcDescription.setText("Description");
		
		// An SWT.VIRTUAL table fills its items on demand, and the listener registered here is
		// given list as its row source.
		TableOperator.addListenerSetData(table, list);
		table.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				int selectedIndex = table.getSelectionIndex();
				// The popup opens only for item records when a row is selected. It is still shown
				// for a row that is not BIBID, but then it has no entries.
				if (recordType == 'i' && selectedIndex != -1) {
					Menu menu = new Menu(table.getShell(), SWT.POP_UP);
					if (list.get(selectedIndex).getRfName().equals("BIBID")){
						String bibid = list.get(selectedIndex).getValue(1);
						createMenuOPAC(menu, bibid);
					}
					
					menu.setLocation(event.x, event.y);
					menu.setVisible(true);
				}
			}
		});
		
	}
	
	//create Menu OPAC
	private MenuItem createMenuOPAC(Menu menu, final String bibid){
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText("OPAC");
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The configured preview path followed by the bib id forms the URL, which is
				// opened through the Windows rundll32 URL handler. A failure to launch is only
				// logged.
				String url = Config.getOptionOpac().getPathPreview()+bibid;
				try {
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+url);
				} catch (IOException e1) {
					Logger.getLogger(CircNonmarcRecordComposite.class).error("Can not open URL", e1);
				}

					
			}
		});
		return item;
	}
	@Override
	public void dispose() {
		super.dispose();
	}	

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public void changeRecordType(char recordType){
		this.recordType = recordType;
	}
	
	/**
	 * Only types 'i' and 'p' have a query, so any other type leaves list empty. Only the first
	 * matching row is read, and the caller must call refresh to display it.
	 */
	public void load(int id){
		list.clear();
		String queryString = null;
		String where = null;
		if(recordType=='i'){
			queryString =  ModelDbConnector.getQueryStringItemTitle();
			where = " WHERE ITEM.ITEMID = ";
		}else if (recordType=='p'){
			queryString =  ModelDbConnector.getQueryStringPatron();
			where = " WHERE PATRON.PTNID = ";
		}
		
		if (queryString!=null){
			//execute query
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				// The int id is appended as a literal, giving for example " WHERE ITEM.ITEMID =
				// 42".
				rs = db.retrieveResultSet(queryString + where+ id);
				if (rs.next()){
					ResultSetMetaData rsmd = rs.getMetaData();
					// JDBC columns start at 1, hence i+1. Each column label becomes the field name
					// of one row.
					for (int i=0;i<rsmd.getColumnCount();i++) {
						list.add(new NonMarcFieldDisplay(
								rsmd.getColumnLabel(i+1), rs.getString(i+1)));
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass()).error(
						"Cannot retrieve resultset."
						, e);
			} finally{
				// This release runs even after an SQLException, and list keeps any rows added
				// before the failure.
				db.releaseStatement(rs);
			}
		}
	}

	public void refresh() {
		// Setting the count to zero first makes the virtual table drop its cached rows, so a
		// reload of the same size still repaints.
		table.setItemCount(0);
		table.setItemCount(list.size());
	}

	/**
	 * Each row reads the enclosing composite's recordType on every call, so a type change alters
	 * the descriptions of rows that are already loaded.
	 */
	class NonMarcFieldDisplay implements ITableFiller{
		private String rfName;
		private String value;
		
		public NonMarcFieldDisplay(String rfName, String value) {
			super();
			this.rfName = rfName;
			this.value = value;
		}


		@Override
		public Color getBackground(int column) {
			return Config.getTheme().getBgRowPlain();		
		}

		@Override
		public Color[] getBackgrounds() {
			return null;
		}

		@Override
		public int getMaxColumn() {
			return 3;
		}

		@Override
		public boolean isChecked() {
			return false;
		}

		@Override
		public void setChecked(boolean val) {
			
		}

		@Override
		public String getValue(int column) {
			// Column 0 inserts the name after the opening bracket of "[] - " and appends the
			// field's default description when it is known. For example, BIBID gives "[BIBID] - "
			// followed by that description.
			switch (column){
				case 0:
					StringBuffer buffer = new StringBuffer("[] - ");
					buffer.insert(1, getString(rfName));
					RecFieldRecord rf = SearchRecField.getInstance().getRecFieldRecord(recordType, getString(rfName));
					if (rf!=null) buffer.append(rf.getDefaultDesc());
					return buffer.toString();
				case 1:
					return getString(value);
				case 2:
					return SearchRecField.getInstance()
								.getRecFieldCodeEngDesc(recordType, getString(rfName), 
											getString(value));
			}
			
			return "";
		}
		
		/**
		 * Null becomes empty text. A timestamp with fractional seconds, of the form yyyy-MM-dd
		 * HH:mm:ss.fff, is cut at the dot, and the pattern guarantees that the dot is present.
		 */
		private String getString(String str){
			if (str==null) return "";
			else if (str.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d*")) {
				str = str.substring(0,str.indexOf("."));
			}
			return str;
		}
		
		
		public String getRfName() {
			return rfName;
		}
	}
	
	/**
	 * Keeps only the fields named in rfNames, in that order, and drops the rest. Each match is
	 * removed from list, so a repeated name takes the next field of that name or nothing. The
	 * table needs refresh afterwards.
	 */
	public void rearrangeField(String[] rfNames){
		ArrayList<NonMarcFieldDisplay> rearrangedFields = new ArrayList<NonMarcFieldDisplay>();
		
		for(int i=0;i<rfNames.length;i++){
			NonMarcFieldDisplay found = null;
			for(int j=0;j<list.size();j++){
				if(list.get(j).getRfName().equals(rfNames[i])){
					found = list.get(j);
					list.remove(j);
					break;
				}
			}
			if(found!=null){
				rearrangedFields.add(found);
			}
		}
		
		
		list.clear();
		list.addAll(rearrangedFields);
		
	}
}
