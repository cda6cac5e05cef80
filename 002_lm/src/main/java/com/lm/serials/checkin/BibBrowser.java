/*
 * Supplies the bibliographic variant of the checkin browser: a fixed combo title, record type 'b',
 * a three-column result table and an info strip showing a brief bib display. The strip is added to
 * the search composite and relaid out at once, and it is returned even when there is nothing to
 * show. The count that getTableColoumnCount returns agrees with the three columns that
 * createTableColumn adds.
 */
package com.lm.serials.checkin;

import com.lm.common.config.Config;
import com.lm.common.ui.recordinfo.BibBriefComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This class represents a BibBrowser interface for Checkin browser
 */

public class BibBrowser implements IBrowser {

	/**
	 * @return Returns the string "Bibliographic".
	 */
	public String getTitleCombo() {
		return "Bibliographic";
	}
	/**
	 * @return Returns the record type.
	 */
	public char getRecordType() {
		return 'b';
	}
	
	 // Returns composite which displays bib information for a specific bib record
	 public Composite browserInfocomposite(Composite searchComposite, String text) {
		 Composite infocomposite = new Composite(searchComposite, SWT.NONE);
		 FormLayout formLayout = new FormLayout();
		 infocomposite.setLayout(formLayout);

		 FormData formInfocomposite = new FormData();
		 // Top at 50 and bottom at 120 pixels from the parent's top give a fixed 70-pixel-high
		 // strip, inset 5 pixels on the left and the right.
		 formInfocomposite.bottom = new FormAttachment(0, 120);
		 formInfocomposite.right = new FormAttachment(100, -5);
		 formInfocomposite.top = new FormAttachment(0, 50);
		 formInfocomposite.left = new FormAttachment(0, 5);
		 infocomposite.setLayoutData(formInfocomposite);
		 infocomposite.setBackground(Config.getTheme().getBgBase());
		 // With null text the strip stays blank but is still laid out and returned.
		 if ( text != null) {
			 BibBriefComposite bibinfocomposite = new BibBriefComposite(infocomposite, SWT.BORDER, text, 450);
			 FormLayout formLayout_1 = new FormLayout();
			 bibinfocomposite.setLayout(formLayout_1);

			 FormData formBibInfocomposite = new FormData();
			 formBibInfocomposite.bottom = new FormAttachment(100, 0);
			 // The brief display fills the strip's full height but only its left half.
			 formBibInfocomposite.right = new FormAttachment(50, 0);
			 formBibInfocomposite.top = new FormAttachment(0, 0);
			 formBibInfocomposite.left = new FormAttachment(0, 0);
			 bibinfocomposite.setLayoutData(formBibInfocomposite);
			 bibinfocomposite.setBackground(Config.getTheme().getBgBase());
		 }
		 // Lays out the parent again so the new strip's attachments take effect right away.
		 searchComposite.layout();
		 return infocomposite;
	 }

	// Creates table column for the browser
	 public void createTableColumn(Table table) {
		 TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		 // The three widths, 45 + 575 + 120, add up to 740 pixels.
		 tableColumn.setWidth(45);
		 tableColumn.setText("#");

		 TableColumn titleTableColumn = new TableColumn(table, SWT.NONE);
		 titleTableColumn.setWidth(575);
		 titleTableColumn.setText("Display");

		 TableColumn entriesTableColumn = new TableColumn(table, SWT.NONE);
		 entriesTableColumn.setWidth(120);
		 entriesTableColumn.setText("# of Entries");
	 }
	 
	/**
	 * @return Number of Columns in Table, 3 for BibBrowser.
	 */
	 public int getTableColoumnCount() {
		 // This has to match the three columns that createTableColumn adds.
		 return 3;
	 }
}
