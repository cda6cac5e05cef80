/*
 * Shows a read-only panel of three IDs: the bib ID on the top row, with the hold ID and check-in
 * ID side by side beneath it. The constructor turns the int IDs into strings and builds the
 * widgets at once, with no database access. Labels come from the same localized bundle as the
 * other record panels, chosen by Config's language and country.
 */
package com.lm.common.ui.recordinfo;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class HoldingComposite extends Composite {
	private ResourceBundle messages;// 语言配置文件
	private String bibID;
	private String holdID;
	private String chkinID;

	public HoldingComposite(Composite parent, int style, int bibID, int holdID,
			int chkinID) {
		super(parent, style);
		// The ints are stored as decimal strings, e.g. 1234 becomes "1234", because Text.setText
		// takes a String.
		this.bibID = String.valueOf(bibID);
		this.holdID = String.valueOf(holdID);
		this.chkinID = String.valueOf(chkinID);
		createContents();
	}

	private void createContents() {
		this.setLayout(new FormLayout());
		// 国际化配置
		messages = ResourceBundle.getBundle(
				"com.lm.common.ui.recordinfo.message.MessagesBundle",
				new Locale(Config.getLanguage(), Config.getCountry()));
		
		Label lbBib = new Label(this, SWT.NONE);
		lbBib.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbBib = new FormData();
		fd_lbBib.top = new FormAttachment(0, 10);
		fd_lbBib.left = new FormAttachment(0, 10);
		fd_lbBib.width = 90;
		lbBib.setLayoutData(fd_lbBib);
		lbBib.setText(messages.getString("BibID") + ":");
		
		Text txBib = new Text(this, SWT.BORDER);
		FormData fd_txBib = new FormData();
		fd_txBib.top = new FormAttachment(0, 10);
		fd_txBib.left = new FormAttachment(lbBib, 10);
		fd_txBib.width = 80;
		txBib.setLayoutData(fd_txBib);
		txBib.setText(bibID);
		txBib.setEditable(false);
		
		Label lbHold = new Label(this, SWT.NONE);
		lbHold.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbHold = new FormData();
		// The second row hangs 10 pixels below lbBib, and both of its label/field pairs share that
		// top attachment.
		fd_lbHold.top = new FormAttachment(lbBib, 10);
		fd_lbHold.left = new FormAttachment(0, 10);
		fd_lbHold.width = 90;
		lbHold.setLayoutData(fd_lbHold);
		lbHold.setText(messages.getString("HoldID") + ":");
		
		Text txHold = new Text(this, SWT.BORDER);
		FormData fd_txHold = new FormData();
		fd_txHold.top = new FormAttachment(lbBib, 10);
		fd_txHold.left = new FormAttachment(lbHold, 10);
		fd_txHold.width = 80;
		txHold.setLayoutData(fd_txHold);
		txHold.setText(holdID);
		txHold.setEditable(false);
		
		Label lbChk = new Label(this, SWT.NONE);
		lbChk.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbChk = new FormData();
		fd_lbChk.top = new FormAttachment(lbBib, 10);
		fd_lbChk.left = new FormAttachment(txHold, 20);
		fd_lbChk.width = 80;
		lbChk.setLayoutData(fd_lbChk);
		lbChk.setText(messages.getString("ChkinID") + ":");
		
		Text txChk = new Text(this, SWT.BORDER);
		FormData fd_txChk = new FormData();
		fd_txChk.top = new FormAttachment(lbBib, 10);
		fd_txChk.left = new FormAttachment(lbChk, 10);
		fd_txChk.width = 80;
		txChk.setLayoutData(fd_txChk);
		// A check-in ID of 0 is shown as a dash: constructing with chkinID 0 gives the string "0",
		// which is replaced by "-". Any other value is shown as is.
		if(chkinID.equals("0")){
			chkinID = "-";
		}
		txChk.setText(chkinID);
		txChk.setEditable(false);
	}
}
