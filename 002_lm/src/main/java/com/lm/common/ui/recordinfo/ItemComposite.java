/*
 * Builds a read-only SWT panel for one library item, given its ID as a string. Either constructor
 * calls createContents, which loads localized labels and reads the item's class name, location
 * name, barcode and bib ID in one joined query. It then substitutes defaults when no class name
 * comes back and lays out two rows of label/field pairs. The width defaults to 380 or is passed
 * in, and it fixes where the right-hand fields end.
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
 * Item
 * 
 */
public class ItemComposite extends Composite {

	private ResourceBundle messages;// 语言配置文件

	// item ID
	private String itemID;
	// item 类型
	private String itemClass;
	// 所在位置
	private String loc;
	// 条形码
	private String barcode;
	// bibio ID
	private String bibId;

	/**
	 * Field initializers run before the constructor body, so createContents already sees 380 when
	 * the three-argument constructor is used.
	 */
	private int width = 380;

	public ItemComposite(Composite parent, int style, String itemID) {
		super(parent, style);
		this.itemID = itemID;
		createContents();
	}

	public ItemComposite(Composite parent, int style, String itemID, int width) {
		super(parent, style);
		// Assigned before createContents, because the layout reads getWidth() to place the right
		// edges.
		this.width = width;
		this.itemID = itemID;
		createContents();
	}

	private void createContents() {
		this.setLayout(new FormLayout());

		// 国际化配置
		messages = ResourceBundle.getBundle(
				"com.lm.common.ui.recordinfo.message.MessagesBundle",
				new Locale(Config.getLanguage(), Config.getCountry()));

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			// itemID is placed into the SQL text, so only numeric IDs are allowed
			if (itemID == null || !itemID.trim().matches("\\d+")) {
				// An invalid ID takes the same logging path as a query error, leaving every field
				// null for the fallback below.
				throw new SQLException("Invalid item ID: " + itemID);
			}
			StringBuilder sql = new StringBuilder();
			// The LEFT JOINs keep the item row even when its class or location is missing, which
			// then reads as a null ICNAME or EN_NAME. If several rows come back, the loop keeps
			// the last one.
			sql.append("SELECT S.ICNAME,L.EN_NAME,I.BARCODE,I.BIBID FROM ");
			sql.append(Config.getSchema());
			sql.append(".ITEM I LEFT JOIN ");
			sql.append(Config.getSchema());
			sql.append(".ITEMCLASS S ON I.ITEMCLASSID = S.ITEMCLASSID LEFT JOIN ");
			sql.append(Config.getSchema());
			sql.append(".LOCATION L ON I.LOCID = L.LOCID WHERE I.ITEMID = ");
			sql.append(itemID);
			rs = db.retrieveResultSet(sql.toString());
			while (rs.next()) {
				itemClass = rs.getString("ICNAME");
				loc = rs.getString("EN_NAME");
				barcode = rs.getString("BARCODE");
				bibId = rs.getString("BIBID");
			}

		} catch (SQLException e) {
			Logger.getLogger(getClass()).error(
					e.getMessage(), e);
		} finally {
			db.releaseStatement(rs);
		}
		// A null class name counts as no item: the shown ID is blanked and bibId becomes "-1", so
		// getBibId tells callers no record was used. This also fires when the item exists but its
		// class join found nothing.
		if(itemClass == null){
			this.itemID = "";
			this.bibId = "-1";
			this.itemClass = "";
			this.loc = "";
			this.barcode = "";
		}
		// Location is blanked on its own because its join can miss while the class is present.
		if(loc == null){
			this.loc = "";
		}
		// Each label sits 2 pixels below its field (7 vs 5, 12 vs 10) so the texts line up; the
		// second row attaches under lbId.
		Label lbId = new Label(this, SWT.NONE);
		lbId.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbID = new FormData();
		fd_lbID.top = new FormAttachment(0, 7);
		fd_lbID.left = new FormAttachment(0, 5);
		fd_lbID.width = 70;
		lbId.setLayoutData(fd_lbID);
		lbId.setText(messages.getString("ItemID") + ":");

		Text txId = new Text(this, SWT.BORDER);
		FormData fd_txID = new FormData();
		fd_txID.top = new FormAttachment(0, 5);
		fd_txID.left = new FormAttachment(lbId, 5, SWT.RIGHT);
		fd_txID.width = 50;
		txId.setLayoutData(fd_txID);
		txId.setText(String.valueOf(itemID));
		txId.setEditable(false);

		Label lbClass = new Label(this, SWT.NONE);
		lbClass.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbClass = new FormData();
		fd_lbClass.top = new FormAttachment(0, 7);
		fd_lbClass.left = new FormAttachment(txId, 5, SWT.RIGHT);
		fd_lbClass.width = 60;
		lbClass.setLayoutData(fd_lbClass);
		lbClass.setText(messages.getString("ItemClass") + ":");

		Text txClass = new Text(this, SWT.BORDER);
		FormData fd_txClass = new FormData();
		fd_txClass.top = new FormAttachment(0, 5);
		fd_txClass.left = new FormAttachment(lbClass, 5, SWT.RIGHT);
		// With the default width the class field ends at 380 - 12 = 368 pixels; passing a width of
		// 500 moves that edge to 488.
		fd_txClass.right = new FormAttachment(0, getWidth() - 12);
		txClass.setLayoutData(fd_txClass);
		txClass.setText(itemClass);
		txClass.setEditable(false);

		Label lbBar = new Label(this, SWT.NONE);
		lbBar.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbBar = new FormData();
		fd_lbBar.top = new FormAttachment(lbId, 12);
		fd_lbBar.left = new FormAttachment(0, 5);
		fd_lbBar.width = 50;
		lbBar.setLayoutData(fd_lbBar);
		lbBar.setText(messages.getString("Barcode") + ":");

		Text txBar = new Text(this, SWT.BORDER);
		FormData fd_txBar = new FormData();
		fd_txBar.top = new FormAttachment(lbId, 10);
		fd_txBar.left = new FormAttachment(lbBar, 5);
		fd_txBar.width = 100;
		txBar.setLayoutData(fd_txBar);
		txBar.setText(barcode);
		txBar.setEditable(false);

		Label lbLoc = new Label(this, SWT.NONE);
		lbLoc.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbLoc = new FormData();
		fd_lbLoc.top = new FormAttachment(lbId, 12);
		fd_lbLoc.left = new FormAttachment(txBar, 5);
		fd_lbLoc.width = 50;
		lbLoc.setLayoutData(fd_lbLoc);
		lbLoc.setText(messages.getString("Location") + ":");

		Text txLoc = new Text(this, SWT.BORDER);
		FormData fd_txLoc = new FormData();
		fd_txLoc.top = new FormAttachment(lbId, 10);
		fd_txLoc.left = new FormAttachment(lbLoc, 5);
		fd_txLoc.right = new FormAttachment(0, getWidth() - 12);
		txLoc.setLayoutData(fd_txLoc);
		txLoc.setText(loc);
		txLoc.setEditable(false);
	}

	// 返回组件的宽度
	public int getWidth() {
		// Returns the width given to the constructor, or 380, not the widget's actual size.
		return this.width;
	}

	// 返回组件的高度
	public int getHeight() {
		return 85;
	}

	public String getBibId() {
		// Returns "-1" after a failed or empty lookup; otherwise it returns the BIBID of the last
		// row read, which can be null if that column was null.
		return bibId;
	}
}
