/*
 * Builds a read-only SWT panel describing one fine, identified by the number passed to the
 * constructor. The constructor calls createContents once. It loads localized labels, then reads
 * the fine's item, circulation, charge type, bib and due date from both the current and the old
 * fine tables. Only for an overdue charge does it also look up the check-in date. Null results
 * become empty strings before any widget is filled, and getWidth supplies the fixed width that
 * pins the right edge of the wide fields.
 */
package com.lm.common.ui.recordinfo;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.management.finereport.impl.FineType;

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
 * 罚款
 * 
 */
public class FineInfoComposite extends Composite {

	/**
	 * Loaded in createContents from Config's language and country; a key absent from the bundle
	 * makes getString throw MissingResourceException while the panel is being built.
	 */
	private ResourceBundle messages;// 语言配置文件

	// 罚款ID
	private int fineID;
	// item ID
	private String itemId;
	// circ ID
	private String circId;
	// bib ID
	private String bibId;
	// 应还日期
	private String due;
	// 归还时间
	private String checkIn;
	// 罚款类型
	private String type;

	/**
	 * fineID must be stored before createContents, because both queries and the ID field read it.
	 */
	public FineInfoComposite(Composite parent, int style, int fineID) {
		super(parent, style);
		this.fineID = fineID;
		createContents();
	}

	private void createContents() {
		this.setLayout(new FormLayout());

		// 国际化配置
		messages = ResourceBundle.getBundle(
				"com.lm.common.ui.recordinfo.message.MessagesBundle",
				new Locale(Config.getLanguage(), Config.getCountry()));
		// Each row's CHARGE_TYPE passes through ChargeType, and the overdue test below compares
		// against that converted value rather than the raw column.
		FineType ft = new FineType();

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			StringBuilder sql = new StringBuilder();
			// The same join runs against FINETRAN/CIRCTRAN and OLDFINETRAN/OLDCIRCTRAN, merged by
			// UNION, so the fine is found in either set of tables. The LEFT JOINs keep the fine
			// row even when its item, bib or circulation record is absent, leaving those columns
			// null.
			sql.append("SELECT F.ITEMID,F.CIRCID,F.CHARGE_TYPE,B.BIBID,C.DUE FROM ");
			sql.append(Config.getSchema());
			sql.append(".FINETRAN F LEFT JOIN ");
			sql.append(Config.getSchema());
			sql.append(".ITEM I ON F.ITEMID = I.ITEMID LEFT JOIN ");
			sql.append(Config.getSchema());
			sql.append(".BIBBASE B ON I.BIBID = B.BIBID LEFT JOIN ");
			sql.append(Config.getSchema());
			sql.append(".CIRCTRAN C ON F.CIRCID = C.CIRCID WHERE FINEID = ");
			sql.append(fineID);
			sql.append(" UNION SELECT F.ITEMID,F.CIRCID,F.CHARGE_TYPE,B.BIBID,C.DUE FROM ");
			sql.append(Config.getSchema());
			sql.append(".OLDFINETRAN F LEFT JOIN ");
			sql.append(Config.getSchema());
			sql.append(".ITEM I ON F.ITEMID = I.ITEMID LEFT JOIN ");
			sql.append(Config.getSchema());
			sql.append(".BIBBASE B ON I.BIBID = B.BIBID LEFT JOIN ");
			sql.append(Config.getSchema());
			sql.append(".OLDCIRCTRAN C ON F.CIRCID = C.CIRCID WHERE FINEID = ");
			sql.append(fineID);
			rs = db.retrieveResultSet(sql.toString());
			// Each row overwrites the fields, so if the UNION returns more than one row the last
			// one read wins; with no rows every field stays null.
			while (rs.next()) {
				itemId = rs.getString("ITEMID");
				circId = rs.getString("CIRCID");
				type = ft.ChargeType(rs.getString("CHARGE_TYPE"));
				bibId = rs.getString("BIBID");
				due = rs.getString("DUE");
			}

		} catch (SQLException e) {
			// A query failure is only logged; the panel is still built, with the blanking below
			// filling the missing values.
			Logger.getLogger(getClass()).error(
					e.getMessage(), e);
		} finally {
			// Runs on success and failure alike, so the statement behind rs is released before the
			// second query reuses the variable.
			db.releaseStatement(rs);
		}
		// Blanks missing values so the setText calls and the equals test below get non-null
		// strings. itemId and circId are not blanked, so their getters can return null.
		if (bibId == null) {
			bibId = "";
		}
		if (due == null) {
			due = "";
		}
		if (checkIn == null) {
			checkIn = "";
		}
		if (type == null) {
			type = "";
		}
		// type is never null here because of the blanking above. Any type other than "overdue",
		// including the empty string left by a failed lookup, takes the else branch.
		if (type.equals("overdue")) {
			// 查询归还日期
			try {
				StringBuilder sql = new StringBuilder();
				// Looks for CIRCDETAIL rows with CIRC_TYPE 'i' for this circulation, merged with
				// OLDCIRCDETAIL. The last row read sets checkIn; if there is none, it keeps the
				// empty string set above.
				sql.append("SELECT DATE FROM ");
				sql.append(Config.getSchema());
				sql.append(".CIRCDETAIL WHERE CIRCID = ");
				sql.append(circId);
				sql.append(" AND CIRC_TYPE = 'i'");
				sql.append(" UNION SELECT DATE FROM ");
				sql.append(Config.getSchema());
				sql.append(".OLDCIRCDETAIL WHERE CIRCID = ");
				sql.append(circId);
				sql.append(" AND CIRC_TYPE = 'i'");
				rs = db.retrieveResultSet(sql.toString());
				while (rs.next()) {
					checkIn = rs.getString("DATE");
				}

			} catch (SQLException e) {
				Logger.getLogger(getClass()).error(
						e.getMessage(), e);
			} finally {
				db.releaseStatement(rs);
			}
		} else {
			// Non-overdue fines show empty due and check-in fields even when the first query
			// returned a due date.
			due = "";
			checkIn = "";
		}

		// Lays out two rows: fine ID and charge type on top, due and check-in dates below. Each
		// label sits 2 pixels lower than its field (7 vs 5, 12 vs 10) so the texts line up.
		Label lbId = new Label(this, SWT.NONE);
		lbId.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbID = new FormData();
		fd_lbID.top = new FormAttachment(0, 7);
		fd_lbID.left = new FormAttachment(0, 5);
		fd_lbID.width = 70;
		lbId.setLayoutData(fd_lbID);
		lbId.setText(messages.getString("FineID") + ":");

		Text txId = new Text(this, SWT.BORDER);
		FormData fd_txID = new FormData();
		fd_txID.top = new FormAttachment(0, 5);
		fd_txID.left = new FormAttachment(lbId, 5, SWT.RIGHT);
		fd_txID.width = 50;
		txId.setLayoutData(fd_txID);
		txId.setText(String.valueOf(fineID));
		txId.setEditable(false);

		Label lbType = new Label(this, SWT.NONE);
		lbType.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbType = new FormData();
		fd_lbType.top = new FormAttachment(0, 7);
		fd_lbType.left = new FormAttachment(txId, 5, SWT.RIGHT);
		fd_lbType.width = 80;
		lbType.setLayoutData(fd_lbType);
		lbType.setText(messages.getString("ChargeType") + ":");

		Text txType = new Text(this, SWT.BORDER);
		FormData fd_txType = new FormData();
		fd_txType.top = new FormAttachment(0, 5);
		fd_txType.left = new FormAttachment(lbType, 5, SWT.RIGHT);
		// The right edge is fixed at getWidth() - 12, that is 380 - 12 = 368 pixels from the left,
		// so the type field fills whatever space its left neighbours leave.
		fd_txType.right = new FormAttachment(0, getWidth() - 12);
		txType.setLayoutData(fd_txType);
		txType.setText(type);
		txType.setEditable(false);

		Label lbDue = new Label(this, SWT.NONE);
		lbDue.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbDue = new FormData();
		fd_lbDue.top = new FormAttachment(lbType, 12);
		fd_lbDue.left = new FormAttachment(0, 5);
		fd_lbDue.width = 53;
		lbDue.setLayoutData(fd_lbDue);
		lbDue.setText(messages.getString("Due") + ":");

		Text txDue = new Text(this, SWT.BORDER);
		FormData fd_txDue = new FormData();
		fd_txDue.top = new FormAttachment(lbType, 10);
		fd_txDue.left = new FormAttachment(lbDue, 5);
		fd_txDue.width = 100;
		txDue.setLayoutData(fd_txDue);
		txDue.setText(due);
		txDue.setEditable(false);

		Label lbChkIn = new Label(this, SWT.NONE);
		lbChkIn.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbChkIn = new FormData();
		fd_lbChkIn.top = new FormAttachment(lbType, 12);
		fd_lbChkIn.left = new FormAttachment(txDue, 5);
		fd_lbChkIn.width = 70;
		lbChkIn.setLayoutData(fd_lbChkIn);
		lbChkIn.setText(messages.getString("ChkInDate") + ":");

		Text txChkIn = new Text(this, SWT.BORDER);
		FormData fd_txChkIn = new FormData();
		fd_txChkIn.top = new FormAttachment(lbType, 10);
		fd_txChkIn.left = new FormAttachment(lbChkIn, 5);
		fd_txChkIn.right = new FormAttachment(0, getWidth() - 12);
		txChkIn.setLayoutData(fd_txChkIn);
		txChkIn.setText(checkIn);
		txChkIn.setEditable(false);
	}

	// 返回组件的宽度
	public int getWidth() {
		// A constant, not the widget's actual size; createContents uses it to place the right
		// edges of the type and check-in fields.
		return 380;
	}

	// 返回组件的高度
	public int getHeight() {
		return 85;
	}

	/**
	 * Returns the value from the last fine row read, or null when no row was found or the query
	 * failed.
	 */
	public String getItemId() {
		return itemId;
	}

	public String getCircId() {
		return circId;
	}

	/**
	 * Unlike the other getters, this returns the empty string rather than null when nothing was
	 * found, because of the blanking in createContents.
	 */
	public String getBibId() {
		return bibId;
	}
}
