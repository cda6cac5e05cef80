/*
 * Builds and shows a modal preview of one catalogue record, laid out like a public catalogue
 * entry. createContents reads MARC tag data through MarcTagDb, looks up code descriptions, call
 * number and item rows with SQL through DbConfig, then stacks caption/value rows under the title
 * and adds a TabFolder with Holdings and Description tabs. Each header row is anchored to the
 * separator label before it, so the fields index, des and start carry layout state from one
 * section to the next. open must be the entry point: it builds everything, shows the shell and
 * runs the event loop until the window is closed.
 */
package com.lm.common.recordmanager.recordeditor.commonui;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.MarcTagDb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class OPACPreviewDialog extends Dialog {
	
	/**
	 * Resource bundle for captions and the window title, loaded in createContents from Config's
	 * language and country, so open must run before any caption lookup.
	 */
	private ResourceBundle messages;
	/**
	 * createContents replaces this with a modal child of the parent shell, and that new shell is
	 * the one open shows and waits on.
	 */
	private Shell shell = new Shell();
	/**
	 * Set in open from the parent's display, which happens only after createContents has returned.
	 */
	private Display display;
	/**
	 * Next free slot in the separator array, shared by header and description sections; each
	 * section that is shown takes one slot and increments it, so at most 7 header plus 5
	 * description slots are used out of 15.
	 */
	private int index = 0;
	/**
	 * One slot per description section, in order: note, physical, bibliography, ISBN, ISSN; each
	 * holds the separator slot that section used, and the tab listener skips slots still holding
	 * 0.
	 */
	private int des[] = new int[5];
	/**
	 * Turns true once any description row is placed, so later description rows attach under the
	 * previous separator instead of the top of the tab area.
	 */
	private boolean start = false;
	
	/**
	 * Only passes parent and style to the SWT Dialog; no widgets exist until open is called.
	 */
	public OPACPreviewDialog (Shell parent, int style) {
		super (parent, style);
	}
	
	/**
	 * Blocks the caller: the method returns only after the user closes the preview shell.
	 */
	public void open (LMRecord record) {
		createContents(record);
		shell.open ();
		shell.layout();
		display = getParent().getDisplay ();
		// Standard SWT loop: dispatch pending events and sleep when none are queued, ending once
		// the shell is disposed.
		while (!shell.isDisposed ()) {
			if (!display.readAndDispatch ()) display.sleep ();
		}
	}
	
	protected void createContents(LMRecord record){
		
		// The bundle locale comes from Config, so captions follow the application's configured
		// language rather than the JVM default.
		messages = ResourceBundle.getBundle(
				"com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView",
				new Locale(Config.getLanguage(), Config.getCountry()));
		
		// Application-modal with title and close button, so the record editor behind it is blocked
		// until this window closes.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
		shell.setText(messages.getString("OPAC.Preview"));
		shell.setLayout(new FormLayout());
		shell.setBackground(new Color (display, 255, 255, 255));
		shell.setFont(Config.getTheme().getFontText());
		// Base size; the height is grown later by 10 pixels per holding item.
		shell.setSize(760, 560);
		
		// Both fixed-field codes feed the description lookup below; their descriptions decide
		// whether the Format and Language rows appear.
		String bibStatus = record.getFixedField().getValue("BIB_STATUS");
		String langCode = record.getFixedField().getValue("LANG");
		String format = "";
		String lang = "";
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		// A single query fetches both descriptions: rows with FIELDID 206 match the bib status
		// code, rows with 219 match the language code, and the loop sorts each row by its FIELDID.
		// When no row matches, format or lang stays empty and that section is skipped.
		try{
			String sql = "SELECT FIELDID, EN_DESC FROM " + Config.getSchema() + ".RECFIELDCODE " 
						+ "WHERE (FIELDID = 206 AND " 
						+ "CODE = '" + escapeSql(bibStatus) + "') " 
						+ "OR (FIELDID = 219 AND " 
						+ "CODE = '" + escapeSql(langCode) + "')"; 
			// Codes go through escapeSql first, so a quote inside a code cannot end the SQL string
			// literal early.
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				String id = rs.getString("FIELDID");
				if(id.equals("206")){
					format = rs.getString("EN_DESC");
				}
				if(id.equals("219")){
					lang = rs.getString("EN_DESC");
				}
			}
		}catch(SQLException e){
			Logger.getLogger(this.getClass()).error(e.getMessage(), e);
		}finally{
			// Runs on both success and failure paths so the statement behind rs is handed back to
			// DbParam.
			db.releaseStatement(rs);
		}
		
		// Shared font descriptions; a new Font is created from one of these for each widget that
		// needs it.
		FontData fontTitle = new FontData("Arial", 16, SWT.BOLD);
		FontData fontSmall = new FontData("Arial", 10, SWT.NORMAL);
		FontData fontSmallBold = new FontData("Arial", 10, SWT.BOLD);
		FontData fontMedium = new FontData("Arial", 12, SWT.NORMAL);
		
		// -- Title --------------------------------
		
		final Text txTitle = new Text (shell, SWT.WRAP);
		// The title is a wrapping Text stretched between 15 px from the left and 10 px from the
		// right edge, so long titles flow onto several lines.
		txTitle.setBackground(new Color(display, 255, 255, 255));
		FormData fd_txTitle = new FormData();
		fd_txTitle.top = new FormAttachment(0, 10);
		fd_txTitle.left = new FormAttachment(0, 15);
		fd_txTitle.right = new FormAttachment(100, -10);
		txTitle.setLayoutData(fd_txTitle);
		txTitle.setFont(new Font(display, fontTitle));
		
		// Title text joins subfields a, b and n of tag 245.
		String title = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"245","abn");
		txTitle.setText(title);	
		
		// Separator labels for every section in both the header and the Description tab; a
		// section's rows attach to lbLine[index-1], the separator of the last section shown.
		final Label lbLine[] = new Label[15];
		FormData fd_lbLine[] = new FormData[15];
		
		// -- Main Entry ---------------------------
		
		String main = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"100","abcd");
		
		// Main entry comes from tag 100 subfields a–d; the row is skipped entirely when that text
		// is empty, so no caption or separator appears.
		if(!main.equals("")){
			
			final Label lbMain = new Label (shell, SWT.NULL);
			lbMain.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbMain = new FormData();
			// Main entry is always first when present, so it attaches 20 px below the title;
			// caption sits at x=15 and value at x=100 on the same top edge.
			fd_lbMain.top = new FormAttachment(txTitle, 20);
			fd_lbMain.left = new FormAttachment(0, 15);
			lbMain.setLayoutData(fd_lbMain);
			lbMain.setFont(new Font(display, fontSmall));
			lbMain.setText(messages.getString("OPAC.Main"));
		
			final Label lbMainVal = new Label (shell, SWT.NULL);
			lbMainVal.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbMainVal = new FormData();
			fd_lbMainVal.top = new FormAttachment(txTitle, 20);
			fd_lbMainVal.left = new FormAttachment(0, 100);
			lbMainVal.setLayoutData(fd_lbMainVal);
			lbMainVal.setFont(new Font(display, fontSmall));
			lbMainVal.setText(main);
			
			// The separator sits directly under the caption label; the next section attaches to it
			// through lbLine[index-1].
			lbLine[index] = new Label(shell, SWT.NULL);
			lbLine[index].setBackground(new Color(display, 255, 255, 255));
			lbLine[index].setForeground(new Color(display, 220, 220, 220));
			fd_lbLine[index] = new FormData();
			fd_lbLine[index].top = new FormAttachment(lbMain, 0);
			fd_lbLine[index].left = new FormAttachment(0, 15);
			lbLine[index].setLayoutData(fd_lbLine[index]);
			lbLine[index].setFont(new Font(display, fontSmall));
			lbLine[index].setText("-----------------------------------------------------------------------------");
			index++;
		}
		
		// -- Other Authors ------------------------
		
		String oth = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"700","abcd");
		
		// Fallback chain 700 → 710 → 711: the first tag with text wins, so only one kind of added
		// entry is ever shown.
		if(oth.equals("")){
			oth = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"710","ab");
		}
		if(oth.equals("")){
			oth = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"711","ab");
		}
		
		if(!oth.equals("")){
		
			final Label lbOth = new Label (shell, SWT.NULL);
			lbOth.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbOth = new FormData();
			
			// Anchor rule used by every header section: below the last separator if any section
			// was shown, else 20 px below the title. Example: main entry shown leaves index 1, so
			// this row attaches to lbLine[0].
			if(index>0){
				fd_lbOth.top = new FormAttachment(lbLine[index-1], 0);
			}else{
				fd_lbOth.top = new FormAttachment(txTitle, 20);
			}
			
			fd_lbOth.left = new FormAttachment(0, 15);
			lbOth.setLayoutData(fd_lbOth);
			lbOth.setFont(new Font(display, fontSmall));
			lbOth.setText(messages.getString("OPAC.Other"));
			
			final Label lbOthVal = new Label (shell, SWT.NULL);
			lbOthVal.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbOthVal = new FormData();
			
			if(index>0){
				fd_lbOthVal.top = new FormAttachment(lbLine[index-1], 0);
			}else{
				fd_lbOthVal.top = new FormAttachment(txTitle, 20);
			}
			
			fd_lbOthVal.left = new FormAttachment(0, 100);
			lbOthVal.setLayoutData(fd_lbOthVal);
			lbOthVal.setFont(new Font(display, fontSmall));
			lbOthVal.setText(oth);
			
			lbLine[index] = new Label(shell, SWT.NULL);
			lbLine[index].setBackground(new Color(display, 255, 255, 255));
			lbLine[index].setForeground(new Color(display, 220, 220, 220));
			fd_lbLine[index] = new FormData();
			fd_lbLine[index].top = new FormAttachment(lbOth, 0);
			fd_lbLine[index].left = new FormAttachment(0, 15);
			lbLine[index].setLayoutData(fd_lbLine[index]);
			lbLine[index].setFont(new Font(display, fontSmall));
			lbLine[index].setText("-----------------------------------------------------------------------------");
			index++;
		}
		
		// -- Format -------------------------------

		if(!format.equals("")){
			
			// Format text is the description found for the bib status code in the first query.
			final Label lbFor = new Label (shell, SWT.NULL);
			lbFor.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbFor = new FormData();
			if(index>0){
				fd_lbFor.top = new FormAttachment(lbLine[index-1], 0);
			}else{
				fd_lbFor.top = new FormAttachment(txTitle, 20);
			}
			fd_lbFor.left = new FormAttachment(0, 15);
			lbFor.setLayoutData(fd_lbFor);		
			lbFor.setFont(new Font(display, fontSmall));
			lbFor.setText(messages.getString("OPAC.Format"));
			
			final Label lbForVal = new Label (shell, SWT.NULL);
			lbForVal.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbForVal = new FormData();
			if(index>0){
				fd_lbForVal.top = new FormAttachment(lbLine[index-1], 0);
			}else{
				fd_lbForVal.top = new FormAttachment(txTitle, 20);
			}
			fd_lbForVal.left = new FormAttachment(0, 100);
			lbForVal.setLayoutData(fd_lbForVal);
			// The format value is the only header value drawn in the bold font.
			lbForVal.setFont(new Font(display, fontSmallBold));
			lbForVal.setText(format);
			
			lbLine[index] = new Label(shell, SWT.NULL);
			lbLine[index].setBackground(new Color(display, 255, 255, 255));
			lbLine[index].setForeground(new Color(display, 220, 220, 220));
			fd_lbLine[index] = new FormData();
			fd_lbLine[index].top = new FormAttachment(lbFor, 0);
			fd_lbLine[index].left = new FormAttachment(0, 15);
			lbLine[index].setLayoutData(fd_lbLine[index]);
			lbLine[index].setFont(new Font(display, fontSmall));
			lbLine[index].setText("-----------------------------------------------------------------------------");
			index++;
		}
		
		// -- Language -----------------------------
		
		if(!lang.equals("")){
			
			// Language text is the description found for the LANG code in the first query.
			final Label lbLang = new Label (shell, SWT.NULL);
			lbLang.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbLang = new FormData();
			// Same anchor rule as the earlier sections, written as a conditional expression.
			fd_lbLang.top = index>0 ? new FormAttachment(lbLine[index-1], 0) : new FormAttachment(txTitle, 20);
			fd_lbLang.left = new FormAttachment(0, 15);
			lbLang.setLayoutData(fd_lbLang);
			lbLang.setFont(new Font(display, fontSmall));
			lbLang.setText(messages.getString("OPAC.Language"));
			
			final Label lbLangVal = new Label (shell, SWT.NULL);
			lbLangVal.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbLangVal = new FormData();
			fd_lbLangVal.top = index>0 ? new FormAttachment(lbLine[index-1], 0) : new FormAttachment(txTitle, 20);
			fd_lbLangVal.left = new FormAttachment(0, 100);
			lbLangVal.setLayoutData(fd_lbLangVal);
			lbLangVal.setFont(new Font(display, fontSmall));
			lbLangVal.setText(lang);
			
			lbLine[index] = new Label(shell, SWT.NULL);
			lbLine[index].setBackground(new Color(display, 255, 255, 255));
			lbLine[index].setForeground(new Color(display, 220, 220, 220));
			fd_lbLine[index] = new FormData();
			fd_lbLine[index].top = new FormAttachment(lbLang, 0);
			fd_lbLine[index].left = new FormAttachment(0, 15);
			lbLine[index].setLayoutData(fd_lbLine[index]);
			lbLine[index].setFont(new Font(display, fontSmall));
			lbLine[index].setText("-----------------------------------------------------------------------------");
			index++;
		}
		
		// -- Publisher Statement ------------------
		
		String pub = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"260","abc");
		
		// Publication row joins subfields a, b and c of tag 260.
		if(!pub.equals("")){
			
			final Label lbPub = new Label (shell, SWT.NULL);
			lbPub.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbPub = new FormData();
			fd_lbPub.top = index>0 ? new FormAttachment(lbLine[index-1], 0) : new FormAttachment(txTitle, 20);
			fd_lbPub.left = new FormAttachment(0, 15);
			lbPub.setLayoutData(fd_lbPub);
			lbPub.setFont(new Font(display, fontSmall));
			lbPub.setText(messages.getString("OPAC.Published"));
			
			final Label lbPubVal = new Label (shell, SWT.NULL);
			lbPubVal.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbPubVal = new FormData();
			fd_lbPubVal.top = index>0 ? new FormAttachment(lbLine[index-1], 0) : new FormAttachment(txTitle, 20);
			fd_lbPubVal.left = new FormAttachment(0, 100);
			lbPubVal.setLayoutData(fd_lbPubVal);
			lbPubVal.setFont(new Font(display, fontSmall));
			lbPubVal.setText(pub);
			
			lbLine[index] = new Label(shell, SWT.NULL);
			lbLine[index].setBackground(new Color(display, 255, 255, 255));
			lbLine[index].setForeground(new Color(display, 220, 220, 220));
			fd_lbLine[index] = new FormData();
			fd_lbLine[index].top = new FormAttachment(lbPub, 0);
			fd_lbLine[index].left = new FormAttachment(0, 15);
			lbLine[index].setLayoutData(fd_lbLine[index]);
			lbLine[index].setFont(new Font(display, fontSmall));
			lbLine[index].setText("-----------------------------------------------------------------------------");
			index++;
		}
		
		// -- Series Added Entry -------------------
		
		String series = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"440","apv");
		
		// Series row joins subfields a, p and v of tag 440.
		if(!series.equals("")){
			
			final Label lbSer = new Label (shell, SWT.NULL);
			lbSer.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbSer = new FormData();
			fd_lbSer.top = index>0 ? new FormAttachment(lbLine[index-1], 0) : new FormAttachment(txTitle, 20);
			fd_lbSer.left = new FormAttachment(0, 15);
			lbSer.setLayoutData(fd_lbSer);
			lbSer.setFont(new Font(display, fontSmall));
			lbSer.setText(messages.getString("OPAC.Series"));
			
			final Label lbSerVal = new Label (shell, SWT.NULL);
			lbSerVal.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbSerVal = new FormData();
			fd_lbSerVal.top = index>0 ? new FormAttachment(lbLine[index-1], 0) : new FormAttachment(txTitle, 20);
			fd_lbSerVal.left = new FormAttachment(0, 100);
			lbSerVal.setLayoutData(fd_lbSerVal);
			lbSerVal.setFont(new Font(display, fontSmall));
			lbSerVal.setText(series);
			
			lbLine[index] = new Label(shell, SWT.NULL);
			lbLine[index].setBackground(new Color(display, 255, 255, 255));
			lbLine[index].setForeground(new Color(display, 220, 220, 220));
			fd_lbLine[index] = new FormData();
			fd_lbLine[index].top = new FormAttachment(lbSer, 0);
			fd_lbLine[index].left = new FormAttachment(0, 15);
			lbLine[index].setLayoutData(fd_lbLine[index]);
			lbLine[index].setFont(new Font(display, fontSmall));
			lbLine[index].setText("-----------------------------------------------------------------------------");
			index++;
		}
		
		// -- Subject Added Entries ----------------
		
		String subject = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"600","a");
		// Subject fallback chain 600, 610, 611, 630, 650 (subfield a only); the first non-empty
		// tag is shown and the rest are ignored.
		if(subject.equals("")){
			subject = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"610","a");
		}
		if(subject.equals("")){
			subject = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"611","a");
		}
		if(subject.equals("")){
			subject = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"630","a");
		}
		if(subject.equals("")){
			subject = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"650","a");
		}
		
		if(!subject.equals("")){
			
			final Label lbSub = new Label (shell, SWT.NULL);
			lbSub.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbSub = new FormData();
			fd_lbSub.top = index>0 ? new FormAttachment(lbLine[index-1], 0) : new FormAttachment(txTitle, 20);
			fd_lbSub.left = new FormAttachment(0, 15);
			lbSub.setLayoutData(fd_lbSub);
			lbSub.setFont(new Font(display, fontSmall));
			lbSub.setText(messages.getString("OPAC.Subject"));
			
			final Label lbSubVal = new Label (shell, SWT.NULL);
			lbSubVal.setBackground(new Color(display, 255, 255, 255));
			FormData fd_lbSubVal = new FormData();
			fd_lbSubVal.top = index>0 ? new FormAttachment(lbLine[index-1], 0) : new FormAttachment(txTitle, 20);
			fd_lbSubVal.left = new FormAttachment(0, 100);
			lbSubVal.setLayoutData(fd_lbSubVal);
			lbSubVal.setFont(new Font(display, fontSmall));
			lbSubVal.setText(subject);
			
			lbLine[index] = new Label(shell, SWT.NULL);
			lbLine[index].setBackground(new Color(display, 255, 255, 255));
			lbLine[index].setForeground(new Color(display, 220, 220, 220));
			fd_lbLine[index] = new FormData();
			fd_lbLine[index].top = new FormAttachment(lbSub, 0);
			fd_lbLine[index].left = new FormAttachment(0, 15);
			lbLine[index].setLayoutData(fd_lbLine[index]);
			lbLine[index].setFont(new Font(display, fontSmall));
			lbLine[index].setText("-----------------------------------------------------------------------------");
			index++;
		}
		
		// -- Holdings Information -----------------
		
		String callNum = "";
		// Stays "" when the count query returns no row or fails.
		String num = "";
		try{
			// The record id is concatenated without quotes, so it is used as a numeric BIBID; if
			// several rows match, the last one read wins.
			String sql = "SELECT CALL_NUM FROM " + Config.getSchema() + ".BIBBASE " 
						+ "WHERE BIBID = " + record.getRecordId();
					
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				callNum = rs.getString("CALL_NUM");
			}
			
			// The first result set is released here because rs is reused for the count query.
			db.releaseStatement(rs);
			
			// Item count for this record, read back as text through the NUM alias.
			sql = "SELECT COUNT(ITEMID) AS NUM FROM " + Config.getSchema() + ".ITEM " 
				+ "WHERE BIBID = " + record.getRecordId();
			
			rs = db.retrieveResultSet(sql);
			
			while(rs.next()){
				num = rs.getString("NUM");
			}
			
		}catch(SQLException e){
			Logger.getLogger(this.getClass()).error(e.getMessage(), e);
		}finally{
			db.releaseStatement(rs);
		}
		
		// itemCount sizes every per-item array and the window height. Example: 3 items gives 560 +
		// 3*10 = 590 pixels.
		int itemCount = Integer.parseInt(num);
		shell.setSize(760, 560+itemCount*10);
		
		int count = 0;
		// Parallel arrays indexed by an item's position in the ordered item query below.
		String locid [] = new String[itemCount];
		String status [] = new String[itemCount];
		String copy [] = new String[itemCount];
		String location [] = new String[itemCount];
		String item_sta [] = new String[itemCount];
		
		// With no items all item queries are skipped and the Holdings tab stays empty.
		if(itemCount>0){
			try{
				// Ordering by LOCID then COPY_NUM puts items of the same location next to each
				// other, which the holdings layout needs to print a location heading only when the
				// location changes.
				String sql1 = "SELECT LOCID, ITEM_STATUS, COPY_NUM FROM " + Config.getSchema() + ".ITEM " 
						+ "WHERE BIBID = " + record.getRecordId()
						+ " ORDER BY LOCID ASC, COPY_NUM ASC";
					
				rs = db.retrieveResultSet(sql1);
				
				while(rs.next()){
					locid [count] = rs.getString("LOCID");
					status [count] = rs.getString("ITEM_STATUS");
					copy [count] = rs.getString("COPY_NUM");
					count++;
				}

				// Two lookups per item: the location's name and the description of its status code
				// under FIELDID 411. When either finds no row, that entry stays null.
				for(int i = 0 ; i < itemCount ; i++){
					String sql2 = "SELECT EN_NAME FROM " + Config.getSchema() + ".LOCATION " 
							+ "WHERE LOCID = '" + escapeSql(locid[i]) + "'";
						
					rs = db.retrieveResultSet(sql2);
					
					while(rs.next()){
						location [i] = rs.getString("EN_NAME");
					}
					
					String sql3 = "SELECT EN_DESC FROM " + Config.getSchema() + ".RECFIELDCODE " 
							+ "WHERE FIELDID = 411 AND "
					 		+ "CODE = '" + escapeSql(status[i]) + "'";
				
					rs = db.retrieveResultSet(sql3);
				
					while(rs.next()){
						item_sta [i] = rs.getString("EN_DESC");
					}
				}
			}catch(SQLException e){
				Logger.getLogger(this.getClass()).error(e.getMessage(), e);
			}finally{
				db.releaseStatement(rs);
			}
		}
		
		// The tab folder fills the width and the rest of the height, starting 10 px below the last
		// header separator, or 20 px below the title when no header row was shown.
		TabFolder tab = new TabFolder(shell, SWT.BORDER | SWT.V_SCROLL);
		FormData fd_tab = new FormData();
		fd_tab.top = index>0 ? new FormAttachment(lbLine[index-1], 10) : new FormAttachment(txTitle, 20);
		fd_tab.left = new FormAttachment(0, 0);
		fd_tab.right = new FormAttachment(100, 0);
		fd_tab.bottom = new FormAttachment(100, 0);
		tab.setLayoutData(fd_tab);
		tab.setLayout(new FormLayout());
		
		final TabItem tabHold = new TabItem(tab, 512);
		// Description tab; its labels are made children of the folder and are shown or hidden by
		// the listener below.
		final TabItem tabDes = new TabItem(tab, SWT.NULL);
		
		tabHold.setText("Holdings");
		tabDes.setText("Description");
		
		// Holdings starts selected, which is why every description label below is created hidden.
		tab.setSelection(0);
		
		// Holding labels are children of the folder itself, not of a TabItem control, so the
		// listener switches them by visibility.
		final Label[] lbLoc = new Label[itemCount];
		final Label[] lbCall = new Label[itemCount];
		final Label[] lbCopy = new Label[itemCount];
		final Label[] lbSta = new Label[itemCount];
		final FormData[] fd_lbLoc = new FormData[itemCount];
		final FormData[] fd_lbCall = new FormData[itemCount];
		final FormData[] fd_lbCopy = new FormData[itemCount];
		final FormData[] fd_lbSta = new FormData[itemCount];
		// True while the current item is the first of its location group, so its copy and status
		// rows attach under the call number instead of the previous item.
		boolean newLoc = true;
				
		// Example with locations [A, A, B]: i=0 gets heading A and call number; i=1 matches A, so
		// only copy and status, stacked under item 0; i=2 differs and gets heading B 20 px under
		// item 1's copy row. Location and call labels exist for every item, even when left blank,
		// so the listener never meets a null entry.
		for(int i = 0 ; i < itemCount ; i++){
			
			lbLoc[i] = new Label(tab, SWT.NULL);
			lbCall[i] = new Label(tab, SWT.NULL);
			
			if(i == 0){
				fd_lbLoc[i] = new FormData();
				fd_lbLoc[i].top = new FormAttachment(0, 20);
				fd_lbLoc[i].left = new FormAttachment(0, 15);
				lbLoc[i].setLayoutData(fd_lbLoc[i]);
				lbLoc[i].setFont(new Font(display, fontMedium));
				lbLoc[i].setText(location[i] );
				
				fd_lbCall[i] = new FormData();
				fd_lbCall[i].top = new FormAttachment(lbLoc[i], 5);
				fd_lbCall[i].left = new FormAttachment(0, 15);
				lbCall[i].setLayoutData(fd_lbCall[i]);
				lbCall[i].setFont(new Font(display, fontSmall));
				// The call number comes from the single BIBBASE row, so every location group shows
				// the same value.
				lbCall[i].setText(messages.getString("OPAC.CallNum") + "\t" +  callNum);
				
				newLoc = true;
				
			}else if(!location[i].equals(location[i-1])){
				fd_lbLoc[i] = new FormData();
				// A new location group starts 20 px below the copy row of the last item of the
				// previous group.
				fd_lbLoc[i].top = new FormAttachment(lbCopy[i-1], 20);
				fd_lbLoc[i].left = new FormAttachment(0, 15);
				lbLoc[i].setLayoutData(fd_lbLoc[i]);
				lbLoc[i].setFont(new Font(display, fontMedium));
				lbLoc[i].setText(location[i] );
				
				fd_lbCall[i] = new FormData();
				fd_lbCall[i].top = new FormAttachment(lbLoc[i], 5);
				fd_lbCall[i].left = new FormAttachment(0, 15);
				lbCall[i].setLayoutData(fd_lbCall[i]);
				lbCall[i].setFont(new Font(display, fontSmall));
				lbCall[i].setText(messages.getString("OPAC.CallNum") + "\t" +  callNum);
				
				newLoc = true;
			}
			
			lbCopy[i] = new Label(tab, SWT.NULL);
			
			fd_lbCopy[i] = new FormData();
			if(newLoc){
				// Copy and status rows share one top edge; status is offset to x=100 so the two
				// sit side by side.
				fd_lbCopy[i].top = new FormAttachment(lbCall[i], 5);
			}else{
				fd_lbCopy[i].top = new FormAttachment(lbCopy[i-1], 5);
			}
			fd_lbCopy[i].left = new FormAttachment(0, 15);
			lbCopy[i].setLayoutData(fd_lbCopy[i]);
			lbCopy[i].setFont(new Font(display, fontSmall));
			// The copy number is appended straight after the caption text.
			lbCopy[i].setText(messages.getString("OPAC.Copy") + copy[i]);

			lbSta[i] = new Label(tab, SWT.NULL);
			
			fd_lbSta[i] = new FormData();
			if(newLoc){
				fd_lbSta[i].top = new FormAttachment(lbCall[i], 5);
			}else{
				fd_lbSta[i].top = new FormAttachment(lbSta[i-1], 5);
			}
			fd_lbSta[i].left = new FormAttachment(0, 100);
			lbSta[i].setLayoutData(fd_lbSta[i]);
			lbSta[i].setFont(new Font(display, fontSmall));
			lbSta[i].setText("• " + item_sta[i]);
			
			// Only the first item of a group attaches to the call number; later items in it stack
			// on the previous row.
			if(newLoc){
				newLoc = false;
			}
		}
		
		// -- Descriptions -------------------------
		// -- Item ---------------------------------
		
		final Label lbItem = new Label (tab, SWT.NULL);
		// All description labels are created even when their section has no text, so the listener
		// can toggle them without null checks.
		final Label lbItemVal = new Label (tab, SWT.NULL);
		
		final Label lbPhy = new Label (tab, SWT.NULL);
		final Label lbPhyVal = new Label (tab, SWT.NULL);
		
		final Label lbBib = new Label (tab, SWT.NULL);
		final Label lbBibVal = new Label (tab, SWT.NULL);
		
		final Label lbISBN  = new Label (tab, SWT.NULL);
		final Label lbISBNVal  = new Label (tab, SWT.NULL);
		
		final Label lbISSN  = new Label (tab, SWT.NULL);
		final Label lbISSNVal  = new Label (tab, SWT.NULL);
		
		String item = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"500","a");
		
		// Note row from tag 500 subfield a; description captions sit at x=15 and values at x=150.
		if(!item.equals("")){
			
			FormData fd_lbItem = new FormData();
			// The first description row shown always sits 20 px from the top of the tab area.
			fd_lbItem.top = new FormAttachment(0, 20);
			fd_lbItem.left = new FormAttachment(0, 15);
			lbItem.setLayoutData(fd_lbItem);
			lbItem.setFont(new Font(display, fontSmall));
			lbItem.setText(messages.getString("OPAC.Item"));
			// Hidden at creation because the Holdings tab is selected first; the listener reveals
			// it.
			lbItem.setVisible(false);
			
			FormData fd_lbItemVal = new FormData();
			fd_lbItemVal.top = new FormAttachment(0, 20);
			fd_lbItemVal.left = new FormAttachment(0, 150);
			lbItemVal.setLayoutData(fd_lbItemVal);
			lbItemVal.setFont(new Font(display, fontSmall));
			lbItemVal.setText(item);
			lbItemVal.setVisible(false);
			
			lbLine[index] = new Label(tab, SWT.NULL);
			fd_lbLine[index] = new FormData();
			fd_lbLine[index].top = new FormAttachment(lbItem, 0);
			fd_lbLine[index].left = new FormAttachment(0, 15);
			lbLine[index].setLayoutData(fd_lbLine[index]);
			lbLine[index].setFont(new Font(display, fontSmall));
			lbLine[index].setText("-----------------------------------------------------------------------------");
			lbLine[index].setVisible(false);
			// Records this section's separator slot for the listener's loop over des.
			des[0] = index;
			index++;
			// From here on, later description rows attach under this section's separator.
			start = true;
		}
		
		// -- Physical Description -----------------
		
		String phy = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"300","abcdefg");
		
		// Physical description joins subfields a through g of tag 300.
		if(!phy.equals("")){
			
			FormData fd_lbPhy = new FormData();
			// Attaches under the previous description separator only if an earlier description row
			// exists, else at the tab area's top.
			if(start){
				fd_lbPhy.top = new FormAttachment(lbLine[index-1], 0);
			}else{
				fd_lbPhy.top = new FormAttachment(0, 20);
			}
			fd_lbPhy.left = new FormAttachment(0, 15);
			lbPhy.setLayoutData(fd_lbPhy);
			lbPhy.setFont(new Font(display, fontSmall));
			lbPhy.setText(messages.getString("OPAC.Physical"));
			lbPhy.setVisible(false);
			
			FormData fd_lbPhyVal = new FormData();
			if(start){
				fd_lbPhyVal.top = new FormAttachment(lbLine[index-1], 0);
			}else{
				fd_lbPhyVal.top = new FormAttachment(0, 20);
			}
			fd_lbPhyVal.left = new FormAttachment(0, 150);
			lbPhyVal.setLayoutData(fd_lbPhyVal);
			lbPhyVal.setFont(new Font(display, fontSmall));
			lbPhyVal.setText(phy);
			lbPhyVal.setVisible(false);
			
			lbLine[index] = new Label(tab, SWT.NULL);
			fd_lbLine[index] = new FormData();
			fd_lbLine[index].top = new FormAttachment(lbPhy, 0);
			fd_lbLine[index].left = new FormAttachment(0, 15);
			lbLine[index].setLayoutData(fd_lbLine[index]);
			lbLine[index].setFont(new Font(display, fontSmall));
			lbLine[index].setText("-----------------------------------------------------------------------------");
			lbLine[index].setVisible(false);
			des[1] = index;
			index++;
			start = true;
		}

		// -- Bibliography -------------------------
		
		String bib = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"504","a");
		
		// Bibliography row from tag 504 subfield a.
		if(!bib.equals("")){
			
			FormData fd_lbBib = new FormData();
			if(start){
				fd_lbBib.top = new FormAttachment(lbLine[index-1], 0);
			}else{
				fd_lbBib.top = new FormAttachment(0, 20);
			}
			fd_lbBib.left = new FormAttachment(0, 15);
			lbBib.setLayoutData(fd_lbBib);
			lbBib.setFont(new Font(display, fontSmall));
			lbBib.setText(messages.getString("OPAC.Bib"));
			lbBib.setVisible(false);
			
			FormData fd_lbBibVal = new FormData();
			if(start){
				fd_lbBibVal.top = new FormAttachment(lbLine[index-1], 0);
			}else{
				fd_lbBibVal.top = new FormAttachment(0, 20);
			}
			fd_lbBibVal.left = new FormAttachment(0, 150);
			lbBibVal.setLayoutData(fd_lbBibVal);
			lbBibVal.setFont(new Font(display, fontSmall));
			lbBibVal.setText(bib);
			lbBibVal.setVisible(false);
			
			lbLine[index] = new Label(tab, SWT.NULL);
			fd_lbLine[index] = new FormData();
			fd_lbLine[index].top = new FormAttachment(lbBib, 0);
			fd_lbLine[index].left = new FormAttachment(0, 15);
			lbLine[index].setLayoutData(fd_lbLine[index]);
			lbLine[index].setFont(new Font(display, fontSmall));
			lbLine[index].setText("-----------------------------------------------------------------------------");
			lbLine[index].setVisible(false);
			des[2] = index;
			index++;
			start = true;
		}
		
		// -- ISBN ---------------------------------
		
		String isbn = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"020","a");
		
		// ISBN row from tag 020 subfield a.
		if(!isbn.equals("")){
			
			FormData fd_lbISBN = new FormData();
			if(start){
				fd_lbISBN.top = new FormAttachment(lbLine[index-1], 0);
			}else{
				fd_lbISBN.top = new FormAttachment(0, 20);
			}
			fd_lbISBN.left = new FormAttachment(0, 15);
			lbISBN.setLayoutData(fd_lbISBN);
			lbISBN.setFont(new Font(display, fontSmall));
			lbISBN.setText(messages.getString("OPAC.ISBN"));
			lbISBN.setVisible(false);
			
			FormData fd_lbISBNVal = new FormData();
			if(start){
				fd_lbISBNVal.top = new FormAttachment(lbLine[index-1], 0);
			}else{
				fd_lbISBNVal.top = new FormAttachment(0, 20);
			}
			fd_lbISBNVal.left = new FormAttachment(0, 150);
			lbISBNVal.setLayoutData(fd_lbISBNVal);
			lbISBNVal.setFont(new Font(display, fontSmall));
			lbISBNVal.setText(isbn);
			lbISBNVal.setVisible(false);
			
			lbLine[index] = new Label(tab, SWT.NULL);
			fd_lbLine[index] = new FormData();
			fd_lbLine[index].top = new FormAttachment(lbISBN, 0);
			fd_lbLine[index].left = new FormAttachment(0, 15);
			lbLine[index].setLayoutData(fd_lbLine[index]);
			lbLine[index].setFont(new Font(display, fontSmall));
			lbLine[index].setText("-----------------------------------------------------------------------------");
			lbLine[index].setVisible(false);
			des[3] = index;
			index++;
			start = true;
		}
		
		// -- ISSN ---------------------------------
		
		String issn = MarcTagDb.getDataFromTagAndSubfields(record.getMarcField().getRecord(),"022","a");
		
		// ISSN row from tag 022 subfield a.
		if(!issn.equals("")){
			
			FormData fd_lbISSN = new FormData();
			if(start){
				fd_lbISSN.top = new FormAttachment(lbLine[index-1], 0);
			}else{
				fd_lbISSN.top = new FormAttachment(0, 20);
			}
			fd_lbISSN.left = new FormAttachment(0, 15);
			lbISSN.setLayoutData(fd_lbISSN);
			lbISSN.setFont(new Font(display, fontSmall));
			lbISSN.setText(messages.getString("OPAC.ISBN"));
			lbISSN.setVisible(false);
			
			FormData fd_lbISSNVal = new FormData();
			if(start){
				fd_lbISSNVal.top = new FormAttachment(lbLine[index-1], 0);
			}else{
				fd_lbISSNVal.top = new FormAttachment(0, 20);
			}
			fd_lbISSNVal.left = new FormAttachment(0, 150);
			lbISSNVal.setLayoutData(fd_lbISSNVal);
			lbISSNVal.setFont(new Font(display, fontSmall));
			lbISSNVal.setText(issn);
			lbISSNVal.setVisible(false);
			
			lbLine[index] = new Label(tab, SWT.NULL);
			fd_lbLine[index] = new FormData();
			fd_lbLine[index].top = new FormAttachment(lbISSN, 0);
			fd_lbLine[index].left = new FormAttachment(0, 15);
			lbLine[index].setLayoutData(fd_lbLine[index]);
			lbLine[index].setFont(new Font(display, fontSmall));
			lbLine[index].setText("-----------------------------------------------------------------------------");
			lbLine[index].setVisible(false);
			des[4] = index;
			index++;
			start = true;
		}
		
		// Swaps which label set is visible when the user changes tab: index 0 is Holdings, index 1
		// is Description; each branch returns after it finishes.
		tab.addSelectionListener(new SelectionAdapter() { 
            public void widgetSelected(SelectionEvent e) { 
            	if(tab.getSelectionIndex()==0){
            	
            		// Description labels are hidden whether or not their section had text.
            		lbItem.setVisible(false);
            		lbItemVal.setVisible(false);
            		lbPhy.setVisible(false);
            		lbPhyVal.setVisible(false);
            		lbBib.setVisible(false);
            		lbBibVal.setVisible(false);
            		lbISBN.setVisible(false);
            		lbISBNVal.setVisible(false);
            		lbISSN.setVisible(false);
            		lbISSNVal.setVisible(false);
            		
            		// Entries of des still at 0 are treated as unset and skipped.
            		for(int i = 0 ; i < des.length ; i++){
            			if(des[i]!=0){
            				lbLine[des[i]].setVisible(false);
            			}
            		}
            		
            		// Shows every per-item label, including the blank heading and call labels of
            		// items that continue a group.
            		for(int i = 0 ; i < itemCount ; i++){
            			lbLoc[i].setVisible(true);
            			lbCall[i].setVisible(true);
            			lbCopy[i].setVisible(true);
            			lbSta[i].setVisible(true);
            		}
            		return;
            	}
            	
            	if(tab.getSelectionIndex()==1){
	            	
	        		// Holding rows are hidden first so they do not overlap the description rows
	        		// drawn in the same area.
	        		for(int i = 0 ; i < itemCount ; i++){
	        			lbLoc[i].setVisible(false);
	        			lbCall[i].setVisible(false);
	        			lbCopy[i].setVisible(false);
	        			lbSta[i].setVisible(false);
	        		}
	        		
	        		for(int i = 0 ; i < des.length ; i++){
            			if(des[i]!=0){
            				lbLine[des[i]].setVisible(false);
            			}
            		}
	        		
	        		// Description labels with no text are shown too, but being empty they draw
	        		// nothing.
	        		lbItem.setVisible(true);
            		lbItemVal.setVisible(true);
            		lbPhy.setVisible(true);
            		lbPhyVal.setVisible(true);
            		lbBib.setVisible(true);
            		lbBibVal.setVisible(true);
            		lbISBN.setVisible(true);
            		lbISBNVal.setVisible(true);
            		lbISSN.setVisible(true);
            		lbISSNVal.setVisible(true);
	        		return;
            	}
            }
		});
	}
	
	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value){
		// null passes through unchanged, so string concatenation would then insert the text null;
		// otherwise each quote is doubled, for example a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}
}
