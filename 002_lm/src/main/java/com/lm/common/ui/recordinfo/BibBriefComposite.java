/*
 * Builds a compact read-only summary of one bibliographic record: the ID, the first author, the
 * title and the call number. The constructor looks the record up with three SQL queries, each made
 * by appending the ID to a fixed prefix, and fills empty strings for anything not found. It then
 * lays out labels and read-only fields with FormLayout, placing right edges from getWidth(). A
 * right-click opens a popup whose single item opens the record's OPAC preview page.
 */
package com.lm.common.ui.recordinfo;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * 단행서용 추출정보 UI
 */
public class BibBriefComposite extends Composite {
	private ResourceBundle messages; 
	private String bibID, title, author, bcallnum;
	/**
	 * Default panel width in pixels; getWidth() returns it and the layout offsets right edges from
	 * it, so the four-argument constructor must set it before createContents runs.
	 */
	private int width = 380;

	public BibBriefComposite(Composite parent, int style, String bibID) {
		super(parent, style);		
		this.bibID = bibID;
		createContents();
	}
	
	/**
	 * Width is assigned before createContents because the layout reads it; with width 500 the
	 * author and call number fields end at 488 instead of 368.
	 */
	public BibBriefComposite(Composite parent, int style, String bibID, int width) {
		super(parent, style);
		this.width = width;
		this.bibID = bibID;
		createContents();
	}
	
	/**
	 * The static prefixes are built once, at class initialisation, from Config.getSchema(). Each
	 * one ends with "BIBID = " or "ID = " so the numeric ID can be appended directly.
	 */
	private final static String titleSQL = 
			new StringBuilder("SELECT TITLE FROM ").append(Config.getSchema())
			.append(".BIBBASE WHERE BIBID = ").toString();
	/**
	 * Only rows with REC_TYPE 'b' are matched; the caller appends the ID and then " ORDER BY TAG
	 * ASC".
	 */
	private final static String authorSQL = 
			new StringBuilder("SELECT DISPLAY FROM ").append(Config.getSchema())
			.append(".IDXAUTHOR I JOIN ").append(Config.getSchema()).append(".COUNTAUTHOR C ")
			.append("ON I.VALUEID = C.VALUEID WHERE REC_TYPE = 'b' AND ID = ").toString();
	/**
	 * BIBBASE.CALL_NUM is used unless it is an empty string, in which case the display value from
	 * the joined call-number index is used. The left joins keep the row even when no index entry
	 * exists, and the value is then null.
	 */
	private final static String callnumSQL = 
			new StringBuilder("select case when bb.CALL_NUM = '' then cnt.display else bb.CALL_NUM end call_num")
			.append(" from ").append(Config.getSchema()).append(".BIBBASE bb left join ").append(Config.getSchema())
			.append(".IDXOTCALL idx on bb.BIBID = idx.ID AND idx.REC_TYPE = 'b' left join ").append(Config.getSchema())
			.append(".COUNTOTCALL cnt on idx.valueid = cnt.valueid where bb.BIBID = ").toString();
	
	private void createContents() {		
		setLayout(new FormLayout());
		messages = ResourceBundle.getBundle("com.lm.common.ui.recordinfo.message.MessagesBundle", //$NON-NLS-1$
                new Locale(Config.getLanguage(), Config.getCountry()));
		// get DB info
		if (bibID != null && !bibID.equals("0") && bibID.matches("\\d+")) { //$NON-NLS-1$
			// The queries run only for an all-digit ID other than "0"; null, "", "0" or
			// non-numeric input goes straight to the empty defaults below.
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				// get field - title
				String sql = new StringBuilder(titleSQL).append(this.bibID).toString();
				rs = db.retrieveResultSet(sql);
				// Each loop keeps the last row read, so with several rows the last one wins; for
				// authors, ordered by TAG ascending, that is the one with the highest TAG.
				while(rs.next()) {
					title = rs.getString("TITLE"); //$NON-NLS-1$
				}
				
				// release
				db.releaseStatement(rs);
				
				// get field - author
				sql = new StringBuilder(authorSQL).append(bibID).append(" ORDER BY TAG ASC").toString(); //$NON-NLS-1$
				rs = db.retrieveResultSet(sql);
				while(rs.next()) {
					author = rs.getString("DISPLAY");
				}
				
				// release
				db.releaseStatement(rs);
				// get field - callnum
				sql = new StringBuilder(callnumSQL).append(bibID).toString();
				rs = db.retrieveResultSet(sql);
				while (rs.next()) {
					bcallnum = rs.getString("CALL_NUM");
				}
				
			} catch(SQLException e) {
				// An SQL error is logged, and any queries not yet run are skipped; fields that
				// stay null are filled with "" below.
				Logger.getLogger(this.getClass()).error(e.getMessage(), e);
			} finally {
				// Releases the call-number result set; the earlier two were released inline before
				// rs was reassigned.
				db.releaseStatement(rs);
			}
			
		}

		// A missing title is treated as no record, so bibID is also cleared to "". The ID field
		// then shows blank, and the popup's digit check fails, so no OPAC page opens.
		if (title == null) {
			bibID = ""; //$NON-NLS-1$
			title = ""; //$NON-NLS-1$
			bcallnum = ""; //$NON-NLS-1$
		}
		if (author == null) {
			author = ""; //$NON-NLS-1$
		}
		// Reached when the title was found but the call-number query gave null or no row.
		if (bcallnum == null) {
			bcallnum = ""; //$NON-NLS-1$
		}

		Label lbId = new Label(this, SWT.NONE);
		lbId.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbID = new FormData();
		fd_lbID.top = new FormAttachment(0, 7);
		fd_lbID.left = new FormAttachment(0,5);
		fd_lbID.width = 100;
		lbId.setLayoutData(fd_lbID);
		lbId.setText(new StringBuilder(messages.getString("BibID")).append(":").toString()); //$NON-NLS-1$

		Text txId = new Text(this, SWT.READ_ONLY | SWT.BORDER);
		FormData fd_txID = new FormData();
		fd_txID.top = new FormAttachment(0,5);
		// The first row is chained left to right: each control attaches 5px to the right of the
		// previous one.
		fd_txID.left = new FormAttachment(lbId, 5, SWT.RIGHT);
		fd_txID.width = 50;
		txId.setLayoutData(fd_txID);
		txId.setText(String.valueOf(bibID));		
		
		Label lbAuth = new Label(this, SWT.NONE);
		lbAuth.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbAuth = new FormData();
		fd_lbAuth.top = new FormAttachment(0, 7);
		fd_lbAuth.left = new FormAttachment(txId, 5, SWT.RIGHT);
		fd_lbAuth.width = 40;
		lbAuth.setLayoutData(fd_lbAuth);
		lbAuth.setText(new StringBuilder(messages.getString("Author")).append(":").toString()); //$NON-NLS-1$
		
		Text txAuth = new Text(this, SWT.READ_ONLY | SWT.BORDER);
		FormData fd_txAuth = new FormData();
		fd_txAuth.top = new FormAttachment(0,5);
		fd_txAuth.left = new FormAttachment(lbAuth, 5, SWT.RIGHT);
		// The right edge is fixed relative to the panel width: at width 380 it sits at 368.
		fd_txAuth.right = new FormAttachment(0, getWidth() - 12);
		txAuth.setLayoutData(fd_txAuth);
		txAuth.setText(author);
		
		Label lbTitle = new Label(this, SWT.NONE);
		lbTitle.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbTitle = new FormData();
		fd_lbTitle.top = new FormAttachment(lbId, 12);
		fd_lbTitle.left = new FormAttachment(0,5);
		fd_lbTitle.width = 40;
		lbTitle.setLayoutData(fd_lbTitle);
		lbTitle.setText(new StringBuilder(messages.getString("Title")).append(":").toString()); //$NON-NLS-1$
		
		Text txTitle = new Text(this, SWT.READ_ONLY | SWT.BORDER);
		FormData fd_txTitle = new FormData();
		fd_txTitle.top = new FormAttachment(lbId, 10);
		fd_txTitle.left = new FormAttachment(lbTitle, 5);
		// The title ends at width-92 (288 at 380), leaving a 5px gap before the call-number field,
		// which spans width-87 to width-12 (293 to 368) and is top-aligned with the title.
		fd_txTitle.right = new FormAttachment(0, getWidth() - 92);
		txTitle.setLayoutData(fd_txTitle);
		txTitle.setText(title);
		
		Text txCallnum = new Text(this, SWT.READ_ONLY | SWT.BORDER);
		FormData fd_txCallnum = new FormData();
		fd_txCallnum.top = new FormAttachment(txTitle, 0, SWT.TOP);
		fd_txCallnum.left = new FormAttachment(0, getWidth() - 87);
		fd_txCallnum.right = new FormAttachment(0, getWidth() - 12);
		txCallnum.setLayoutData(fd_txCallnum);
		txCallnum.setText(bcallnum);
		
		// The listener receives this composite so that the popup is parented to its shell and
		// disposed along with it.
		this.addListener(SWT.MenuDetect, new OpacMenuListener (this));


	}
	
	public int getWidth() {
		return width;
	}

	/**
	 * Height is fixed at 85 whatever the width.
	 */
	public int getHeight() {
		return 85;
	}
	
	public String getBibid() {
		return bibID;
	}
	
	/**
	 * Rebuilds the popup on every MenuDetect event; the dispose hook frees the last menu when the
	 * composite goes away.
	 */
	class OpacMenuListener implements Listener {
		
		Control parent;
		Menu menu;
		
		public OpacMenuListener(Control parent) {
			this.parent = parent;
			parent.addListener(SWT.Dispose, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (menu != null && !menu.isDisposed()) {
						menu.dispose();
					}
				}
			});
		}
		
		@Override
		public void handleEvent(Event event) {
			// create poupmenu
			if (menu != null && !menu.isDisposed()) {
				// The previous menu is disposed first, so repeated right-clicks do not pile up
				// menus on the shell.
				menu.dispose();
			}
			menu = new Menu(parent.getShell(), SWT.POP_UP);
			
			MenuItem edit = new MenuItem(menu, SWT.PUSH);
			edit.setText("OPAC View");			
			edit.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (BibBriefComposite.this.bibID.matches("\\d+")) {
						// URL = configured preview path + bibID; String.valueOf turns a null path
						// into the text "null".
						String url = new StringBuilder(String.valueOf(Config.getOptionOpac().getPathPreview()))
								.append(BibBriefComposite.this.bibID).toString();
						
						try {
							// rundll32 url.dll,FileProtocolHandler hands the URL to the Windows
							// default handler, so this works only on Windows.
							Runtime.getRuntime().exec(new StringBuilder("rundll32 url.dll,FileProtocolHandler ").append(url).toString());
						} catch (IOException e1) {
							System.out.println("Can not open URL");
							e1.printStackTrace();
						}
					}
				}
			});
			// MenuDetect reports display coordinates, which Menu.setLocation expects.
			menu.setLocation(event.x, event.y);
			menu.setVisible(true);						
		}
	}
}
