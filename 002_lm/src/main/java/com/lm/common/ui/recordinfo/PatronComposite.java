/*
 * Shows one patron's record as a read-only form of labelled text boxes inside a composite. The
 * constructor keeps the patron ID and at once calls createContents. That method first runs one
 * query joining the patron, patron class and department tables and copies the columns into the
 * fields. It then lays out five rows of label and text pairs with FormLayout, each row hanging
 * from the label of the row above. Label captions come from a resource bundle chosen by the
 * language and country in Config. getWidth supplies the fixed width that the right-hand boxes are
 * pinned against.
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

public class PatronComposite extends Composite {
	private ResourceBundle messages;
	/**
	 * Patron key as given by the caller; it is parsed to a long for the query but shown in the ID
	 * box as the original string.
	 */
	private String ptnID;
	/**
	 * Holds the class NAME column; a null value here after the query is the signal that no record
	 * was loaded.
	 */
	private String ptnClass;
	private String fName;
	private String lName;
	private String univID;
	private String address;
	private String tel;
	private String email;
	private String dept;
	/**
	 * Expiry date kept as the string that getString returns for EXP_DATE, with no date formatting
	 * applied.
	 */
	private String exp;


	/**
	 * All widgets are built and the query is run inside the constructor, so the composite is
	 * complete when this returns; ptnID must be set before createContents because both the query
	 * and the ID box read it.
	 */
	public PatronComposite(Composite parent, int style, String ptnID) {
		super(parent, style);
		this.ptnID = ptnID;
		createContents();
	}

	private void createContents() {
		setLayout(new FormLayout());

		// A key missing from this bundle makes getString throw MissingResourceException while the
		// labels are being built.
		messages = ResourceBundle.getBundle("com.lm.common.ui.recordinfo.message.MessagesBundle",
				new Locale(Config.getLanguage(), Config.getCountry()));

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql;
		try {
			// Parsing ptnID with Long.parseLong means only a number is spliced into the SQL; a
			// value such as "12a" throws NumberFormatException before any query runs, leaving rs
			// null. The schema name from Config prefixes each of the three tables.
			sql = new StringBuilder("SELECT NAME,FNAME,LNAME,UNIVID,ADDRESS1,PHONE1,EMAIL,TH_NAME,EXP_DATE FROM ")
					.append(Config.getSchema()).append(".PATRON P JOIN ").append(Config.getSchema())
					.append(".PATRONCLASS C ").append("ON P.PTNCLASSID = C.PTNCLASSID JOIN ").append(Config.getSchema())
					.append(".DEPT D ON P.DEPT = D.DEPTCODE WHERE PTNID = ").append(Long.parseLong(ptnID)).toString();
			rs = db.retrieveResultSet(sql);
			// If the joins yield several rows, each one overwrites the fields, so the last row
			// read wins. Because the joins are inner joins, a patron whose class or department
			// code has no match returns no row, and every field stays null.
			while (rs.next()) {
				ptnClass = rs.getString("NAME");
				fName = rs.getString("FNAME");
				lName = rs.getString("LNAME");
				univID = rs.getString("UNIVID");
				address = rs.getString("ADDRESS1");
				tel = rs.getString("PHONE1");
				email = rs.getString("EMAIL");
				dept = rs.getString("TH_NAME");
				exp = rs.getString("EXP_DATE");
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(e.getClass(), e);
		} catch (NumberFormatException e) {
			Logger.getLogger(this.getClass()).error(e.getClass(), e);
		} finally {
			// Runs on success and on both caught failures, including the parse failure where rs
			// was never assigned.
			db.releaseStatement(rs);
		}
		// Reached with ptnClass null after no row, a logged SQL or parse error, or a null NAME;
		// every field is then blanked so the form shows empty boxes.
		if (ptnClass == null) {
			ptnClass = "";
			fName = "";
			lName = "";
			univID = "";
			address = "";
			tel = "";
			email = "";
			dept = "";
			exp = "";
		}

		// Row one holds ID and class. Labels sit 7 px from the top and their boxes 5 px, so each
		// label is 2 px lower than the box beside it; later rows repeat this with 12 and 10 px
		// gaps below the previous row's label.
		Label lbId = new Label(this, SWT.NONE);
		lbId.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbID = new FormData();
		fd_lbID.top = new FormAttachment(0, 7);
		fd_lbID.left = new FormAttachment(0, 5);
		fd_lbID.width = 60;
		lbId.setLayoutData(fd_lbID);
		lbId.setText(new StringBuilder(String.valueOf(messages.getString("PtnID"))).append(":").toString());

		Text txId = new Text(this, SWT.BORDER);
		FormData fd_txID = new FormData();
		fd_txID.top = new FormAttachment(0, 5);
		fd_txID.left = new FormAttachment(lbId, 5, SWT.RIGHT);
		fd_txID.width = 50;
		txId.setLayoutData(fd_txID);
		// Shows the caller's ptnID even when no record was found, since it is not cleared with the
		// other fields.
		txId.setText(String.valueOf(ptnID));
		txId.setEditable(false);

		Label lbClass = new Label(this, SWT.NONE);
		lbClass.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbClass = new FormData();
		fd_lbClass.top = new FormAttachment(0, 7);
		fd_lbClass.left = new FormAttachment(txId, 5, SWT.RIGHT);
		fd_lbClass.width = 65;
		lbClass.setLayoutData(fd_lbClass);
		lbClass.setText(new StringBuilder(String.valueOf(messages.getString("PtnClass"))).append(":").toString());

		Text txClass = new Text(this, SWT.BORDER);
		FormData fd_txClass = new FormData();
		fd_txClass.top = new FormAttachment(0, 5);
		fd_txClass.left = new FormAttachment(lbClass, 5, SWT.RIGHT);
		// The right edge is an absolute offset of getWidth() - 12 = 368 px from the left, not a
		// percentage, so the box ends there whatever size the composite is given; the other
		// right-hand boxes use the same attachment.
		fd_txClass.right = new FormAttachment(0, getWidth() - 12);
		txClass.setLayoutData(fd_txClass);
		txClass.setText(ptnClass);
		txClass.setEditable(false);

		// Row two holds name and university ID, placed under the ID label.
		Label lbName = new Label(this, SWT.NONE);
		lbName.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbName = new FormData();
		fd_lbName.top = new FormAttachment(lbId, 12);
		fd_lbName.left = new FormAttachment(0, 5);
		fd_lbName.width = 40;
		lbName.setLayoutData(fd_lbName);
		lbName.setText(new StringBuilder(String.valueOf(messages.getString("PtnName"))).append(":").toString());

		Text txName = new Text(this, SWT.BORDER);
		FormData fd_txName = new FormData();
		fd_txName.top = new FormAttachment(lbId, 10);
		fd_txName.left = new FormAttachment(lbName, 5);
		fd_txName.width = 120;
		txName.setLayoutData(fd_txName);
		// First and last name are joined with one space, e.g. "Ann" and "Lee" give "Ann Lee".
		txName.setText(new StringBuilder(String.valueOf(fName)).append(" ").append(lName).toString());
		txName.setEditable(false);

		Label lbUniv = new Label(this, SWT.NONE);
		lbUniv.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbUniv = new FormData();
		fd_lbUniv.top = new FormAttachment(lbId, 12);
		fd_lbUniv.left = new FormAttachment(txName, 5);
		fd_lbUniv.width = 70;
		lbUniv.setLayoutData(fd_lbUniv);
		lbUniv.setText(new StringBuilder(String.valueOf(messages.getString("UnivID"))).append(":").toString());

		Text txUniv = new Text(this, SWT.BORDER);
		FormData fd_txUniv = new FormData();
		fd_txUniv.top = new FormAttachment(lbId, 10);
		fd_txUniv.left = new FormAttachment(lbUniv, 5);
		fd_txUniv.right = new FormAttachment(0, getWidth() - 12);
		txUniv.setLayoutData(fd_txUniv);
		// These per-field guards cover a found row whose column is null, which the reset above
		// does not handle since it keys only on the class name.
		txUniv.setText(univID == null ? "" : univID);
		txUniv.setEditable(false);

		// Row three holds the address alone, stretched from its label to the common right edge.
		Label lbAdd = new Label(this, SWT.NONE);
		lbAdd.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbAdd = new FormData();
		fd_lbAdd.top = new FormAttachment(lbName, 12);
		fd_lbAdd.left = new FormAttachment(0, 5);
		fd_lbAdd.width = 40;
		lbAdd.setLayoutData(fd_lbAdd);
		lbAdd.setText(new StringBuilder(String.valueOf(messages.getString("Address"))).append(":").toString());

		Text txAdd = new Text(this, SWT.BORDER);
		FormData fd_txAdd = new FormData();
		fd_txAdd.top = new FormAttachment(lbName, 10);
		fd_txAdd.left = new FormAttachment(lbAdd, 5);
		fd_txAdd.right = new FormAttachment(0, getWidth() - 12);
		txAdd.setLayoutData(fd_txAdd);
		txAdd.setText(address == null ? "" : address);
		txAdd.setEditable(false);
		
		// Row four holds the telephone in a fixed 80 px box, then the e-mail filling the rest.
		Label lbTel = new Label(this, SWT.NONE);
		lbTel.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbTel = new FormData();
		fd_lbTel.top = new FormAttachment(lbAdd, 12);
		fd_lbTel.left = new FormAttachment(0, 5);
		fd_lbTel.width = 50;
		lbTel.setLayoutData(fd_lbTel);
		lbTel.setText(new StringBuilder(String.valueOf(messages.getString("Tel"))).append(":").toString());

		Text txTel = new Text(this, SWT.BORDER);
		FormData fd_txTel = new FormData();
		fd_txTel.top = new FormAttachment(lbAdd, 10);
		fd_txTel.left = new FormAttachment(lbTel, 5);
		fd_txTel.width = 80;
		txTel.setLayoutData(fd_txTel);
		txTel.setText(tel == null ? "" : tel);
		txTel.setEditable(false);

		Label lbEmail = new Label(this, SWT.NONE);
		lbEmail.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbEmail = new FormData();
		fd_lbEmail.top = new FormAttachment(lbAdd, 12);
		fd_lbEmail.left = new FormAttachment(txTel, 5);
		fd_lbEmail.width = 40;
		lbEmail.setLayoutData(fd_lbEmail);
		lbEmail.setText(new StringBuilder(String.valueOf(messages.getString("Email"))).append(":").toString());

		Text txEmail = new Text(this, SWT.BORDER);
		FormData fd_txEmail = new FormData();
		fd_txEmail.top = new FormAttachment(lbAdd, 10);
		fd_txEmail.left = new FormAttachment(lbEmail, 5);
		fd_txEmail.right = new FormAttachment(0, getWidth() - 12);
		txEmail.setLayoutData(fd_txEmail);
		txEmail.setText(email == null ? "" : email);
		txEmail.setEditable(false);

		// Row five holds department and expiry date; the department box shows the TH_NAME column
		// of the department table.
		Label lbDept = new Label(this, SWT.NONE);
		lbDept.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbDept = new FormData();
		fd_lbDept.top = new FormAttachment(lbTel, 12);
		fd_lbDept.left = new FormAttachment(0, 5);
		fd_lbDept.width = 50;
		lbDept.setLayoutData(fd_lbDept);
		lbDept.setText(new StringBuilder(String.valueOf(messages.getString("Department"))).append(":").toString());

		Text txDept = new Text(this, SWT.BORDER);
		FormData fd_txDept = new FormData();
		fd_txDept.top = new FormAttachment(lbTel, 10);
		fd_txDept.left = new FormAttachment(lbDept, 5);
		fd_txDept.width = 120;
		txDept.setLayoutData(fd_txDept);
		txDept.setText(dept);
		txDept.setEditable(false);

		Label lbExp = new Label(this, SWT.NONE);
		lbExp.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbExp = new FormData();
		fd_lbExp.top = new FormAttachment(lbTel, 12);
		fd_lbExp.left = new FormAttachment(txDept, 5);
		fd_lbExp.width = 60;
		lbExp.setLayoutData(fd_lbExp);
		lbExp.setText(new StringBuilder(String.valueOf(messages.getString("ExpDate"))).append(":").toString());

		Text txExp = new Text(this, SWT.BORDER);
		FormData fd_txExp = new FormData();
		fd_txExp.top = new FormAttachment(lbTel, 10);
		fd_txExp.left = new FormAttachment(lbExp, 5);
		fd_txExp.right = new FormAttachment(0, getWidth() - 12);
		txExp.setLayoutData(fd_txExp);
		txExp.setText(exp == null ? "" : exp);
		txExp.setEditable(false);
	}

	/**
	 * Fixed width in pixels; createContents uses it for the right-hand attachments, so changing it
	 * moves those box edges.
	 */
	public int getWidth() {
		return 380;
	}

	/**
	 * Fixed height in pixels; nothing in this class reads it.
	 */
	public int getHeight() {
		return 160;
	}
}
