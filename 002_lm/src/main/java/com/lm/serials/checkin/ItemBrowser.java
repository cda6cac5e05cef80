/*
 * Supplies the item-record version of the IBrowser contract: a combo title, the record type code
 * 'i', an information panel and the columns of a results table. The information panel puts a brief
 * bibliographic record beside the item record, using the bib id the item panel reports, so the
 * item panel has to be built first. The table gets four fixed-width columns, matching the count
 * getTableColoumnCount returns.
 */
package com.lm.serials.checkin;

import com.lm.common.config.Config;
import com.lm.common.ui.recordinfo.BibBriefComposite;
import com.lm.common.ui.recordinfo.ItemComposite;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ItemBrowser implements IBrowser
{
	private Composite infocomposite;
	/**
	 * Set only when browserInfocomposite runs, from the item panel.
	 */
	private String bibid;
	/**
	 * Loaded at construction for the configured language and country.
	 */
	public ResourceBundle messages = java.util.ResourceBundle.getBundle("com.lm.catalogue.newedit.message.RBMessage",
	new Locale(Config.getLanguage(), Config.getCountry()));

	public ItemBrowser()
	{
	}

	/**
	 * @see com.lm.serials.checkin.IBrowser#getTitleCombo()
	 */
	@Override
	public String getTitleCombo()
	{
		return "Item";
	}

	/**
	 * @see com.lm.serials.checkin.IBrowser#getRecordType()
	 */
	@Override
	public char getRecordType()
	{
		return 'i';
	}



	/**
	 * @see com.lm.serials.checkin.IBrowser#browserInfocomposite(Composite, String)
	 */
	@Override
	public Composite browserInfocomposite(Composite parent, String recordid)
	{
		infocomposite = new Composite(parent, SWT.NONE);
		FormLayout infocompositeLayout = new FormLayout();
		infocomposite.setLayout(infocompositeLayout);
		FormData formInfocomposite = new FormData();
		// The panel spans from 50 to 120 pixels below the parent's top edge and sits 5 pixels in
		// from each side.
		formInfocomposite.bottom = new FormAttachment(0, 120);
		formInfocomposite.right = new FormAttachment(100, -5);
		formInfocomposite.top = new FormAttachment(0, 50);
		formInfocomposite.left = new FormAttachment(0, 5);
		infocomposite.setLayoutData(formInfocomposite);
		infocomposite.setBackground(Config.getTheme().getBgBase());

		ItemComposite iteminfocomposite = new ItemComposite(infocomposite, SWT.BORDER, recordid, 450);
		// The bib id is read from the item panel before the bib panel is created, since it is
		// passed to that panel.
		this.bibid = iteminfocomposite.getBibId();

		BibBriefComposite bibinfocomposite = new BibBriefComposite(infocomposite, SWT.BORDER, this.bibid, 450);
		bibinfocomposite.setLayout(new FormLayout());
		FormData formBibInfocomposite = new FormData();
		formBibInfocomposite.bottom = new FormAttachment(100, 0);
		// The bib panel fills the left half and the item panel the right half, split at 50
		// percent.
		formBibInfocomposite.right = new FormAttachment(50, 0);
		formBibInfocomposite.top = new FormAttachment(0, 0);
		formBibInfocomposite.left = new FormAttachment(0, 0);
		bibinfocomposite.setLayoutData(formBibInfocomposite);
		bibinfocomposite.setBackground(Config.getTheme().getBgBase());

		iteminfocomposite.setLayout(new FormLayout());
		FormData formItemInfocomposite = new FormData();
		formItemInfocomposite.bottom = new FormAttachment(100, 0);
		formItemInfocomposite.right = new FormAttachment(100, 0);
		formItemInfocomposite.top = new FormAttachment(0, 0);
		formItemInfocomposite.left = new FormAttachment(50, 0);
		iteminfocomposite.setLayoutData(formItemInfocomposite);
		iteminfocomposite.setBackground(Config.getTheme().getBgBase());

		// Laying out the parent makes the new panel appear at once.
		parent.layout();
		return infocomposite;
	}

	/**
	 * @see com.lm.serials.checkin.IBrowser#createTableColumn(Table)
	 */
	@Override
	public void createTableColumn(final Table table)
	{
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(45);
		tableColumn.setText("#");

		TableColumn titleTableColumn = new TableColumn(table, SWT.NONE);
		titleTableColumn.setWidth(650);
		titleTableColumn.setText("Display");

		TableColumn barcodeTableColumn = new TableColumn(table, SWT.NONE);
		barcodeTableColumn.setWidth(90);
		barcodeTableColumn.setText("Barcode");

		TableColumn locationTableColumn = new TableColumn(table, SWT.NONE);
		locationTableColumn.setWidth(90);
		locationTableColumn.setText("Location");
	}

    /**
	 * @see com.lm.serials.checkin.IBrowser#getTableColoumnCount()
	 */
    @Override
    public int getTableColoumnCount()
    {
	// Must equal the number of columns createTableColumn adds.
	return 4;
    }
}
