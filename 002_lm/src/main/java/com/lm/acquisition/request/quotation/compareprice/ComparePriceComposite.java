/*
 * Lays out a price comparison grid for a PriceComparatorRecord with three bands. A 30 px header
 * holds Title and one vendor name per column, a scrolled middle list holds one
 * ComparePriceItemComposite per record row, and a 60 px footer shows each vendor's total and
 * delivery length. The record is shared with every row. Rows write the user's choices into it and
 * call refresh, which re-syncs every row's buttons and rewrites the per-vendor totals from
 * getSumSelected. selectEachItem and selectTotal let the record change the selection and then
 * refresh in the same way.
 */
package com.lm.acquisition.request.quotation.compareprice;

import com.lm.acquisition.common.PriceComparatorRecord;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.StringOperator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ComparePriceComposite extends Composite {

	/**
	 * Shared with every row: rows write selections into it and refresh reads sums back from it.
	 */
	private PriceComparatorRecord prices;
	private Composite compList;
	/**
	 * Overwritten in the constructor with titleWidth plus one vendorWidth per vendor column.
	 */
	private int estimateWidth = 300;
	private int titleWidth = 350;
	private int vendorWidth = 120;
	/**
	 * Set in createList to row count times rowHeight; used for the scroll minimum and for
	 * getEstimateSize.
	 */
	private int listHeight = 100;
	/**
	 * One total label per vendor column, added in column order, so list index col matches record
	 * column col in refresh.
	 */
	private ArrayList<Label> summaryPrices = new ArrayList<Label>();
	private ArrayList<ComparePriceItemComposite> rows =  new ArrayList<ComparePriceItemComposite>();

	/**
	 * Create the composite.
	 */
	public ComparePriceComposite(Composite parent, int style, PriceComparatorRecord prices) {
		super(parent, style);
		setLayout(new FormLayout());
		this.prices = prices;
		// For example, 3 vendor columns give 350 + 120 × 3 = 710 px, the minimum width of the
		// scrolled content.
		estimateWidth = titleWidth + vendorWidth * prices.getColumnCount();
		// The header and totals bands must exist before createList runs, because it adds
		// per-vendor labels to both.
		compTitle = new Composite(this, SWT.NONE);
		compTitle.setLayout(new FormLayout());
		FormData fd_compTitle = new FormData();
		fd_compTitle.bottom = new FormAttachment(0, 30);
		fd_compTitle.top = new FormAttachment(0);
		fd_compTitle.left = new FormAttachment(0);
		fd_compTitle.right = new FormAttachment(100, 0);
		compTitle.setLayoutData(fd_compTitle);

		Label lblTitle = new Label(compTitle, SWT.NONE);
		FormData fd_lblTitle = new FormData();
		fd_lblTitle.top = new FormAttachment(0, 7);
		fd_lblTitle.left = new FormAttachment(0, 5);
		fd_lblTitle.right = new FormAttachment(0, 5 + titleWidth);
		lblTitle.setLayoutData(fd_lblTitle);
		lblTitle.setText("Title");

		compTotalPrice = new Composite(this, SWT.NONE);
		compTotalPrice.setLayout(new FormLayout());
		FormData fd_compTotalPrice = new FormData();
		// The totals band is the bottom 60 px, with the Total line at 7 px and the Deliver Length
		// line at 34 px.
		fd_compTotalPrice.top = new FormAttachment(100, -60);
		fd_compTotalPrice.left = new FormAttachment(compTitle, 0, SWT.LEFT);
		fd_compTotalPrice.right = new FormAttachment(compTitle, 0, SWT.RIGHT);
		fd_compTotalPrice.bottom = new FormAttachment(100);
		compTotalPrice.setLayoutData(fd_compTotalPrice);

		ScrolledComposite scrolledCompListPrice = new ScrolledComposite(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData fd_scrolledComposite = new FormData();
		// The scrolled list fills the gap between the header band's bottom and the totals band's
		// top.
		fd_scrolledComposite.bottom = new FormAttachment(compTotalPrice, 0);
		Label lblTotal = new Label(compTotalPrice, SWT.NONE);
		FormData fd_lblTotal = new FormData();
		fd_lblTotal.top = new FormAttachment(0, 7);
		fd_lblTotal.left = new FormAttachment(0, 5);
		fd_lblTotal.right = new FormAttachment(0, 5 + titleWidth);
		lblTotal.setLayoutData(fd_lblTotal);
		lblTotal.setText("Total");
		Label lblDeliverLen = new Label(compTotalPrice, SWT.NONE);
		FormData fd_lblDeliverLen = new FormData();
		fd_lblDeliverLen.top = new FormAttachment(0, 34);
		fd_lblDeliverLen.left = new FormAttachment(0, 5);
		fd_lblDeliverLen.right = new FormAttachment(0, 5 + titleWidth);
		lblDeliverLen.setLayoutData(fd_lblDeliverLen);
		lblDeliverLen.setText("Deliver Length");

		fd_scrolledComposite.top = new FormAttachment(compTitle, 0);
		fd_scrolledComposite.right = new FormAttachment(compTitle, 0, SWT.RIGHT);
		fd_scrolledComposite.left = new FormAttachment(0);
		scrolledCompListPrice.setLayoutData(fd_scrolledComposite);
		// With both expand flags on and the minimum size set below, scroll bars appear only when
		// the viewport is smaller than estimateWidth by listHeight.
		scrolledCompListPrice.setExpandHorizontal(true);
		scrolledCompListPrice.setExpandVertical(true);

		compList = new Composite(scrolledCompListPrice, SWT.NONE);
		compList.setLayout(new FormLayout());
		scrolledCompListPrice.setContent(compList);
		// Must run before setMinSize, since it computes listHeight.
		createList();
		scrolledCompListPrice.setMinSize(estimateWidth, listHeight);
		ConfigGui.setControlProperties(compTitle);
		ConfigGui.setControlProperties(compTotalPrice);
		// Replaces the totals written in createList with sums of the selected cells and syncs
		// every row's buttons to the record.
		refresh();
	}
	/**
	 * Height of each row strip; also the top offset of the per-vendor delivery length labels in
	 * the totals band.
	 */
	private final int rowHeight = 34;
	private int fixedHeight = 100;
	private Composite compTitle;
	private Composite compTotalPrice;
	
	/**
	 * Creates one row composite per record row, stacked in fixed strips, then for each vendor
	 * column a header name, a total label and a delivery length label.
	 */
	private void createList() {
		int topOffset = 0;
		for (int row = 0; row < prices.getRowCount(); row++) {
			ComparePriceItemComposite comp = new ComparePriceItemComposite(compList, SWT.NONE, prices, row, this);
			FormData fd_comp = new FormData();
			// Row r spans r × 34 to (r + 1) × 34, e.g. row 2 covers 68 to 102 px.
			fd_comp.top = new FormAttachment(0, topOffset);
			topOffset += rowHeight;
			fd_comp.bottom = new FormAttachment(0, topOffset);
			fd_comp.left = new FormAttachment(0, 0);
			fd_comp.right = new FormAttachment(100, 0);
			comp.setLayoutData(fd_comp);
			rows.add(comp);
		}
		listHeight = prices.getRowCount() * rowHeight;
		// Only an initial size; the scrolled composite resizes its content from the expand flags
		// and the minimum size.
		compList.setSize(estimateWidth, fixedHeight);
		// Columns start at 360 px, the same offset the rows use for their radio buttons, so
		// header, cells and totals line up.
		int leftOffset = 5 + titleWidth + 5;
		for (int col = 0; col < prices.getColumnCount(); col++) {
			Label lblDeliverLen = new Label(compTotalPrice, SWT.NONE);
			FormData fd_lblDeliverLen = new FormData();
			fd_lblDeliverLen.top = new FormAttachment(0, rowHeight);
			fd_lblDeliverLen.left = new FormAttachment(0, leftOffset);
			Label lblVendor = new Label(compTitle, SWT.NONE);
			FormData fd_lblVendor = new FormData();
			fd_lblVendor.top = new FormAttachment(0, 7);
			fd_lblVendor.left = new FormAttachment(0, leftOffset);
			Label lblSummaryPrice = new Label(compTotalPrice, SWT.NONE);
			FormData fd_lblSummaryPrice = new FormData();
			fd_lblSummaryPrice.top = new FormAttachment(0, 7);
			fd_lblSummaryPrice.left = new FormAttachment(0, leftOffset);
			// Each column is 120 px and its labels stop 10 px short of the next one, e.g. column 0
			// spans 360 to 470 and column 1 spans 480 to 590.
			leftOffset += vendorWidth;
			fd_lblDeliverLen.right = new FormAttachment(0, leftOffset - 10);
			lblDeliverLen.setLayoutData(fd_lblDeliverLen);
			fd_lblVendor.right = new FormAttachment(0, leftOffset - 10);
			lblVendor.setLayoutData(fd_lblVendor);
			fd_lblSummaryPrice.right = new FormAttachment(0, leftOffset - 10);
			lblSummaryPrice.setLayoutData(fd_lblSummaryPrice);
			lblDeliverLen.setText(String.valueOf(prices.getVendor(col).getDeliverLen() + " Days"));
			lblVendor.setText(prices.getVendor(col).getName());
			// Starts from getSumPrice; the refresh at the end of the constructor replaces it with
			// the sum of the selected cells.
			lblSummaryPrice.setText(StringOperator.toDecimalString(prices.getSumPrice(col),true));
			summaryPrices.add(lblSummaryPrice);
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public Point getEstimateSize() {

		// The 30 px header band and 60 px totals band plus the rows, e.g. 5 rows give 90 + 170 = 260.
		return new Point(estimateWidth, 30 + 60 + listHeight);
	}

	/**
	 * Lets the record pick a cell per row, then refresh copies the new choice into every row and
	 * total.
	 */
	public void selectEachItem() {
		prices.selectCheapestPriceEach();
		refresh();
	}

	public void selectTotal() {
		prices.selectCheapestTotal();
		refresh();
	}
	
	/**
	 * Called by rows after each user change and by the select methods; it syncs the rows first,
	 * then the per-column totals.
	 */
	public void refresh() {
		for (int row = 0; row < rows.size(); row++) {
			rows.get(row).reSelect();
		}
		for (int col = 0; col < summaryPrices.size(); col++) {
			summaryPrices.get(col).setText(StringOperator.toDecimalString(prices.getSumSelected(col),true));
		}
	}
}
