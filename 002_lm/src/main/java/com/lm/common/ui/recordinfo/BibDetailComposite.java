/*
 * Builds a read-only detail panel for one bibliographic record, showing the ID, author, title,
 * year, edition and call number, as in the usage example on the class. One BIBBASE query fills
 * title, year, edition and call number, and a second query fills the author. Each query has its
 * own try block, so a failure in the first does not stop the second. The results are laid out as
 * label/field pairs in four rows with FormLayout, at a fixed width of 380 and a height of 130.
 */
package com.lm.common.ui.recordinfo;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
*
* <pre class="brush: java">BibDetailComposite dc = new BibDetailComposite(parent, SWT.NONE, bibid);</pre>
*/
public class BibDetailComposite extends Composite {
	private ResourceBundle messages; 
	/**
	 * All values start as null; the null checks and defaults below rely on this when the queries
	 * are skipped or return nothing.
	 */
	private String bibID = null, title = null, year = null;
	private String edition = null, author = null, callnum = null;
	
	public BibDetailComposite(Composite parent, int style, String bibID) {
		super(parent, style);
		this.bibID = bibID;
		createContents();
	}

	private void createContents() {
		setLayout(new FormLayout());
		messages = ResourceBundle.getBundle("com.lm.common.ui.recordinfo.message.MessagesBundle", //$NON-NLS-1$
                new Locale(Config.getLanguage(), Config.getCountry()));

		// get DB info
		if (bibID != null && bibID.length() > 0 && bibID.matches("\\d+")) {
			// Runs for any non-empty all-digit ID; unlike the brief panel, "0" is queried too.
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				// get field - title, year, edition, callnum
				String sql = new StringBuilder("SELECT TITLE,YEAR,EDITION,CALL_NUM FROM ").append(Config.getSchema()) //$NON-NLS-1$
						.append(".BIBBASE WHERE BIBID = ").append(bibID).toString(); //$NON-NLS-1$
				rs = db.retrieveResultSet(sql);
				// Only the last row read is kept, so if several rows share the ID the last one
				// wins.
				while(rs.next()) {
					title = rs.getString("TITLE"); //$NON-NLS-1$
					year = rs.getString("YEAR"); //$NON-NLS-1$
					edition = rs.getString("EDITION"); //$NON-NLS-1$
					callnum = rs.getString("CALL_NUM"); //$NON-NLS-1$
				}
			} catch(SQLException e) {
				// The error is logged; fields left null get empty text, either through the title
				// check or the null guards at each setText.
				Logger.getLogger(this.getClass()).error(e.getMessage(), e);
			} finally {
				db.releaseStatement(rs);
			}
			
			// get field - author
			try {
				// A separate try lets the author lookup run even when the first query failed; rs
				// is reused after release.
				String sql = new StringBuilder("SELECT DISPLAY FROM ").append(Config.getSchema()) //$NON-NLS-1$
						.append(".IDXAUTHOR I JOIN ").append(Config.getSchema()).append(".COUNTAUTHOR C ") //$NON-NLS-1$ //$NON-NLS-2$
						.append("ON I.VALUEID = C.VALUEID WHERE ID = ").append(bibID).append(" AND REC_TYPE = 'b'").append(" ORDER BY TAG ASC").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				rs = db.retrieveResultSet(sql);
				while(rs.next()) {
					// Rows come ordered by TAG ascending and each overwrites the previous one, so
					// the author with the highest TAG is shown.
					author = rs.getString("DISPLAY"); //$NON-NLS-1$
				}
			} catch(SQLException e) {
				Logger.getLogger(this.getClass()).error(e.getMessage(), e);
			} finally {
				db.releaseStatement(rs);
			}
		}

		// With no title, everything is blanked, including an author the second query may have
		// found. bibID is left as given, so the ID field still shows it.
		if (title == null) {
			title = ""; //$NON-NLS-1$
			year = ""; //$NON-NLS-1$
			edition = ""; //$NON-NLS-1$
			author = ""; //$NON-NLS-1$
			callnum = ""; //$NON-NLS-1$
		}

		Label lbId = new Label(this, SWT.NONE);
		lbId.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbID = new FormData();
		fd_lbID.top = new FormAttachment(0, 7);
		fd_lbID.left = new FormAttachment(0,5);
		fd_lbID.width = 100;
		lbId.setLayoutData(fd_lbID);
		lbId.setText(new StringBuilder(messages.getString("BibID")).append(":").toString()); //$NON-NLS-1$

		// A bordered field made read-only through setEditable(false) below, rather than the
		// SWT.READ_ONLY style.
		Text txId = new Text(this, SWT.BORDER);
		FormData fd_txID = new FormData();
		fd_txID.top = new FormAttachment(0,5);
		fd_txID.left = new FormAttachment(lbId, 5, SWT.RIGHT);
		fd_txID.width = 50;
		txId.setLayoutData(fd_txID);
		// String.valueOf shows a null bibID as the text "null".
		txId.setText(String.valueOf(bibID));
		txId.setEditable(false);
		
		Label lbAuth = new Label(this, SWT.NONE);
		lbAuth.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbAuth = new FormData();
		fd_lbAuth.top = new FormAttachment(0, 7);
		fd_lbAuth.left = new FormAttachment(txId, 5, SWT.RIGHT);
		fd_lbAuth.width = 40;
		lbAuth.setLayoutData(fd_lbAuth);
		lbAuth.setText(new StringBuilder(messages.getString("Author")).append(":").toString()); //$NON-NLS-1$
		
		Text txAuth = new Text(this, SWT.BORDER);
		FormData fd_txAuth = new FormData();
		fd_txAuth.top = new FormAttachment(0,5);
		fd_txAuth.left = new FormAttachment(lbAuth, 5, SWT.RIGHT);
		// The right edge sits at getWidth()-12 = 368; the title, edition and call-number fields
		// end at the same place.
		fd_txAuth.right = new FormAttachment(0, getWidth() - 12);
		txAuth.setLayoutData(fd_txAuth);
		// These guards matter when a title was found but other columns came back null, because the
		// title check then does not fill them.
		txAuth.setText(author == null ? "" : author); //$NON-NLS-1$
		txAuth.setEditable(false);
		
		Label lbTitle = new Label(this, SWT.NONE);
		lbTitle.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbTitle = new FormData();
		fd_lbTitle.top = new FormAttachment(lbId, 12);
		fd_lbTitle.left = new FormAttachment(0,5);
		fd_lbTitle.width = 40;
		lbTitle.setLayoutData(fd_lbTitle);
		lbTitle.setText(new StringBuilder(messages.getString("Title")).append(":").toString()); //$NON-NLS-1$
		
		Text txTitle = new Text(this, SWT.BORDER);
		FormData fd_txTitle = new FormData();
		fd_txTitle.top = new FormAttachment(lbId, 10);
		fd_txTitle.left = new FormAttachment(lbTitle, 5);
		fd_txTitle.right = new FormAttachment(0, getWidth() - 12);
		txTitle.setLayoutData(fd_txTitle);
		txTitle.setText(title);
		txTitle.setEditable(false);
		
		Label lbYear = new Label(this, SWT.NONE);
		lbYear.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbYear = new FormData();
		// Each row attaches to the previous row's label: labels are placed 12px below it and
		// fields 10px below, so the text sits slightly lower than its field's border.
		fd_lbYear.top = new FormAttachment(lbTitle, 12);
		fd_lbYear.left = new FormAttachment(0,5);
		fd_lbYear.width = 40;
		lbYear.setLayoutData(fd_lbYear);
		lbYear.setText(new StringBuilder(messages.getString("Year")).append(":").toString()); //$NON-NLS-1$
		
		Text txYear = new Text(this, SWT.BORDER);
		FormData fd_txYear = new FormData();
		fd_txYear.top = new FormAttachment(lbTitle, 10);
		fd_txYear.left = new FormAttachment(lbYear, 5);
		fd_txYear.width = 40;
		txYear.setLayoutData(fd_txYear);
		txYear.setText(year == null ? "" : year); //$NON-NLS-1$
		txYear.setEditable(false);
		
		Label lbEdit = new Label(this, SWT.NONE);
		lbEdit.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbEdit = new FormData();
		fd_lbEdit.top = new FormAttachment(lbTitle, 12);
		// The edition label follows the 40px year field on the same row.
		fd_lbEdit.left = new FormAttachment(txYear, 5);
		fd_lbEdit.width = 50;
		lbEdit.setLayoutData(fd_lbEdit);
		lbEdit.setText(new StringBuilder(messages.getString("Edition")).append(":").toString()); //$NON-NLS-1$
		
		Text txEdit = new Text(this, SWT.BORDER);
		FormData fd_txEdit = new FormData();
		fd_txEdit.top = new FormAttachment(lbTitle, 10);
		fd_txEdit.left = new FormAttachment(lbEdit, 5);
		fd_txEdit.right = new FormAttachment(0, getWidth() - 12);
		txEdit.setLayoutData(fd_txEdit);
		txEdit.setText(edition == null ? "" : edition); //$NON-NLS-1$
		txEdit.setEditable(false);
		
		Label lbCall = new Label(this, SWT.NONE);
		lbCall.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbCall = new FormData();
		fd_lbCall.top = new FormAttachment(lbYear, 12);
		fd_lbCall.left = new FormAttachment(0, 5);
		fd_lbCall.width = 70;
		lbCall.setLayoutData(fd_lbCall);
		lbCall.setText(new StringBuilder(messages.getString("CallNum")).append(":").toString()); //$NON-NLS-1$
		
		Text txCall = new Text(this, SWT.BORDER);
		FormData fd_txCall = new FormData();
		fd_txCall.top = new FormAttachment(lbYear, 10);
		fd_txCall.left = new FormAttachment(lbCall, 5);
		fd_txCall.right = new FormAttachment(0, getWidth() - 12);
		txCall.setLayoutData(fd_txCall);
		txCall.setText(callnum == null ? "" : callnum); //$NON-NLS-1$
		txCall.setEditable(false);
	}

	/**
	 * The width is fixed at 380; there is no width constructor here, unlike the brief panel.
	 */
	public int getWidth() {
		return 380;
	}

	/**
	 * Fixed height of 130, enough for the four rows.
	 */
	public int getHeight() {
		return 130;
	}
}
