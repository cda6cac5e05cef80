/*
 * Builds a read-only summary panel for one bibliographic record, identified by the id given to the
 * constructor. createContents runs four SQL queries for the ISSN, the title and the 260 and 310
 * tags, then turns the two tags into imprint and frequency strings through getImprint and
 * getFrequency. It then lays out four stacked label and text-field rows. Each label and the panel
 * itself get an OpacMenuListener, whose pop-up menu opens the record's OPAC preview.
 */
package com.lm.serials.checkin.ui;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmanager.MarcTagDb;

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
 * This class is use to create summary top composite.
 */
public class SummaryTopComposite extends Composite {
	
	/**
	 * Labels sit OFFSETLBL (15) below the row above while text fields sit OFFSET (10) below it, so
	 * each label starts 5 pixels lower than its field; labels span x 10 to 100 and fields run from
	 * 10 past the label to 10 from the right edge.
	 */
	private int OFFSET = 10;
	private int OFFSETLBL = 15;
	private int LBL_WIDTH = 100;

	private ResourceBundle messages;
	
	/**
	 * Used in every query and in the OPAC preview URL; the menu action does nothing unless it is
	 * positive.
	 */
	private int bibid;
	
	/**
	 * Filled by createContents; issn and title stay null if their query finds no row or fails,
	 * until defaulted to empty strings.
	 */
	private String issn;
	private String title;
	/**
	 * Position and data pairs keep only the last row returned for their tag.
	 */
	private String position260;
	private String data260;
	private String imprint;
	private String position310;
	private String data310;
	private String frequency;

	/**
	 * Constructor
	 * 
	 * @param parent parent
	 * @param style style
	 * @param bibId bibId
	 */
	public SummaryTopComposite(Composite parent,int style, int bibId) {
		super(parent, style);
		setLayout(new FormLayout());		
		// Must be assigned before createContents, which builds its SQL from it.
		this.bibid = bibId;
		createContents();
	}

	 /**
     * Create summary top composite.
     */
	private void createContents() {	
		// Labels are read from this bundle with the keys ISSN, Title, Publisher and Frequency; a
		// missing key makes ResourceBundle.getString throw.
		messages = ResourceBundle.getBundle("com.lm.serials.checkin.message.MessageCheckinResources", new Locale(Config.getLanguage(), Config.getCountry()));
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		try{
			// The grouping yields one row per distinct ISSN of the record, but only the first row
			// is read, and with no ORDER BY which ISSN shows is up to the database.
			String sql = "SELECT CI.VALUE AS ISSN FROM "+Config.getSchema()+
				 ".COUNTISN CI LEFT JOIN "+Config.getSchema()+
				 ".IDXISN ISN ON CI.VALUEID=ISN.VALUEID LEFT JOIN "+Config.getSchema()+
				 ".BIBBASE B ON ISN.BIBID=B.BIBID WHERE B.BIBID = "+bibid +" group by b.BIBID,CI.VALUE";
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				issn = rs.getString("ISSN");
			}	
		}catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		}
		finally {
			// Each query releases its statement in finally before rs is reused by the next query.
			db.releaseStatement(rs);
		}
		
		try {
			String sql = "SELECT TITLE FROM "+Config.getSchema()+
			".BIBBASE WHERE BIBID="+bibid;
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				title = rs.getString("TITLE");
			}		
		}catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		}
		finally {
			db.releaseStatement(rs);
		}
		
		try {
			String sql = "SELECT POSITION,DATA FROM "+Config.getSchema()+
			".BIBTAG WHERE "+ "BIBID ="+bibid + " AND TAG='260'";
			rs = db.retrieveResultSet(sql);
			// Overwrites on every row, so with several 260 tags only the last one reaches
			// getImprint.
			while (rs.next()) {
				position260 = rs.getString("POSITION");
				data260 = rs.getString("DATA");
			}
		}catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		}
		finally {
			db.releaseStatement(rs);
		}
		// Yields an empty string when no 260 row was found, since getImprint needs both values
		// non-null.
		imprint = getImprint(position260,data260);
		
		try {
			String sql = "SELECT POSITION,DATA FROM "+Config.getSchema()+
			".BIBTAG WHERE "+ "BIBID ="+bibid + " AND TAG='310'";
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				position310 = rs.getString("POSITION");
				data310 = rs.getString("DATA");
			}
		}catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		}
		finally {
			db.releaseStatement(rs);
		}
		frequency = getFrequency(position310,data310);
		
		// imprint and frequency are already non-null from the helpers; title and issn need
		// defaults because SWT's Text.setText rejects null.
		if(title == null){
			title = "";
		}
		if (issn == null){
			issn = "";
		}
		
		Label lblIssn = new Label(this,SWT.NONE);
		lblIssn.setBackground(Config.getTheme().getBgBase());
		FormData form_issn = new FormData();
		form_issn.top = new FormAttachment(0,OFFSETLBL);
		form_issn.left = new FormAttachment(0,OFFSET);
		form_issn.right = new FormAttachment(0,LBL_WIDTH);
		lblIssn.setLayoutData(form_issn);
		lblIssn.setText(messages.getString("ISSN"));
		Text txtIssn = new Text(this,SWT.BORDER);
		FormData fd_txtIssn = new FormData();
		fd_txtIssn.top = new FormAttachment(0, OFFSET);
		fd_txtIssn.left = new FormAttachment(lblIssn, OFFSET, SWT.RIGHT);
		fd_txtIssn.right = new FormAttachment(100, -OFFSET);
		txtIssn.setLayoutData(fd_txtIssn);
		txtIssn.setText(issn);
		txtIssn.setEditable(false);
		
		Label lblTitle = new Label(this,SWT.NONE);
		lblTitle.setBackground(Config.getTheme().getBgBase());
		FormData form_title = new FormData();
		// Rows chain to the previous label, not its text field: this label starts 15 and its field
		// 10 below lblIssn's bottom.
		form_title.top = new FormAttachment(lblIssn,OFFSETLBL);
		form_title.left = new FormAttachment(0,OFFSET);
		form_title.right = new FormAttachment(0,LBL_WIDTH);
		lblTitle.setLayoutData(form_title);
		lblTitle.setText(messages.getString("Title"));
		Text txtTitle = new Text(this,SWT.BORDER);
		FormData fd_txtTitle = new FormData();
		fd_txtTitle.top = new FormAttachment(lblIssn, OFFSET);
		fd_txtTitle.left = new FormAttachment(lblTitle, OFFSET, SWT.RIGHT);
		fd_txtTitle.right = new FormAttachment(100, -OFFSET);
		txtTitle.setLayoutData(fd_txtTitle);
		txtTitle.setText(title);
		txtTitle.setEditable(false);
		
		Label lblImprint = new Label(this,SWT.NONE);
		lblImprint.setBackground(Config.getTheme().getBgBase());
		FormData form_publisher = new FormData();
		form_publisher.top = new FormAttachment(lblTitle,OFFSETLBL);
		form_publisher.left = new FormAttachment(0,OFFSET);
		form_publisher.right = new FormAttachment(0,LBL_WIDTH);
		lblImprint.setLayoutData(form_publisher);
		lblImprint.setText(messages.getString("Publisher"));
		Text txtImprint = new Text(this,SWT.BORDER);
		FormData fd_txtImprint = new FormData();
		fd_txtImprint.top = new FormAttachment(lblTitle, OFFSET);
		fd_txtImprint.left = new FormAttachment(lblImprint, OFFSET, SWT.RIGHT);
		fd_txtImprint.right = new FormAttachment(100, -OFFSET);
		txtImprint.setLayoutData(fd_txtImprint);
		txtImprint.setText(imprint);
		txtImprint.setEditable(false);
		
		Label lblFrequency = new Label(this,SWT.NONE);
		lblFrequency.setBackground(Config.getTheme().getBgBase());
		FormData form_frequency = new FormData();
		form_frequency.top = new FormAttachment(lblImprint,OFFSETLBL);
		form_frequency.left = new FormAttachment(0,OFFSET);
		form_frequency.right = new FormAttachment(0,LBL_WIDTH);
		lblFrequency.setLayoutData(form_frequency);
		lblFrequency.setText(messages.getString("Frequency"));
		Text txtFrequency = new Text(this,SWT.BORDER);
		FormData fd_txtFrequency = new FormData();
		fd_txtFrequency.top = new FormAttachment(lblImprint, OFFSET);
		fd_txtFrequency.left = new FormAttachment(lblFrequency, OFFSET, SWT.RIGHT);
		fd_txtFrequency.right = new FormAttachment(100, -OFFSET);
		txtFrequency.setLayoutData(fd_txtFrequency);
		txtFrequency.setText(frequency);
		txtFrequency.setEditable(false);	
		
		// Each control gets its own listener instance, each holding a separate menu and
		// registering its own dispose listener on this panel.
		lblFrequency.addListener(SWT.MenuDetect,new OpacMenuListener(this));
		lblIssn.addListener(SWT.MenuDetect,new OpacMenuListener(this));
		lblImprint.addListener(SWT.MenuDetect,new OpacMenuListener(this));
		lblTitle.addListener(SWT.MenuDetect,new OpacMenuListener(this));
		addListener(SWT.MenuDetect,new OpacMenuListener(this));
	}
	
	/**
	 * Return imprint value of tag 260.
	 * 
	 * @param position tag position
	 * @param data tag data
	 * @return String value
	 */
	private String getImprint (String position,String data) {
		// Stays empty when either input is null or parsing throws.
		String tag260 = "";
		if (position != null && data != null) {
			MarcTagDb marc;
			try {
				// Parsed as tag 260 with blank indicators; the text is taken across every subfield
				// code the parsed tag reports.
				marc = MarcTagDb.parse("260", 0, ' ', ' ', position, data);
				tag260 =  marc.getDataExtendSpace(marc.getSubfieldCodes(), -1, ' ');
			} catch (Exception e) {
				Logger.getLogger(getClass()).error("Error occur while parsing tag.", e);
			}
		}
		return tag260;
	}
	
	/**
	 * Return frequency value of tag 310.
	 * 
	 * @param position tag position
	 * @param data tag data
	 * @return String value
	 */	
	private String getFrequency (String position,String data){
		String tag310 = "";
		if (position != null && data != null) {
			MarcTagDb marc;
			try {
				marc = MarcTagDb.parse("310", 0, ' ', ' ', position, data);
				// Unlike the 260 case, the whole tag data is used rather than a
				// subfield-by-subfield read.
				tag310 =  marc.getData();
			} catch (Exception e) {
				Logger.getLogger(getClass()).error("Error occur while parsing tag.", e);
			}
		}
		return tag310;
	}
	
	/**
	 * This class is use to load OPAC menu item.
	 */
	class OpacMenuListener implements Listener {
		/**
		 * Every instance in this class is created with the panel itself as parent.
		 */
		Control parent;
		Menu menu;

		/**
		 * Constructor
		 * 
		 * @param parent parent
		 */
		public OpacMenuListener(Control parent) {
			this.parent = parent;
			// The menu belongs to the shell, so without this it would outlive the panel; disposing
			// the panel frees the last menu this listener made.
			parent.addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event event) {
					if (menu != null && !menu.isDisposed()) {
						menu.dispose();
					}
				}
			});
		}

		public void handleEvent(Event event) {
			// A new pop-up menu is created on every MenuDetect event, replacing the previous one, and
			// positioned at the event's screen coordinates.
			if (menu != null && !menu.isDisposed()) {
				menu.dispose();
			}
			menu = new Menu(parent.getShell(), SWT.POP_UP);
			MenuItem edit = new MenuItem(menu, SWT.PUSH);
			edit.setText("OPAC View");
			edit.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					// Skips the action when no valid record id was given, e.g. 0.
					if(bibid > 0){
						// The record id is appended directly to the configured preview path, so id
						// 42 gives that path followed by 42.
						String url = Config.getOptionOpac().getPathPreview() + bibid;					
						try {
							// Asks the Windows url.dll handler via rundll32 to open the URL with
							// the default program; a failure is only printed to the console.
							Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
						} catch (IOException e1) {
							System.out.println("Can not open URL");
							e1.printStackTrace();
						}
					}
				}				
			});	
			// MenuDetect events carry display coordinates, which is what Menu.setLocation expects.
			menu.setLocation(event.x, event.y);
			menu.setVisible(true);
		}
	}
}
