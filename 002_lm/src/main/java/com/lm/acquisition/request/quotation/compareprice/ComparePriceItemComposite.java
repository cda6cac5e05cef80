/*
 * Draws one row of the comparison grid. A check box shows the title and includes or excludes the
 * row, and one radio button per vendor column shows that vendor's net price times its exchange
 * rate, or n/a when the cell has no data. Every change is written into the shared record and
 * followed by main.refresh, which calls reSelect on all rows to pull their state back from the
 * record.
 */
package com.lm.acquisition.request.quotation.compareprice;

import com.lm.acquisition.common.PriceComparatorRecord;
import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.StringOperator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComparePriceItemComposite extends Composite {

	private ArrayList<Button> radioButtons = new ArrayList<Button>();
	private Color color;
	private int titleWidth = 350;
	private int radioWidth = 120;
	private Button btnTitle;
	private PriceComparatorRecord price;
	private int row;

	/**
	 * Create the composite.
	 */
	public ComparePriceItemComposite(Composite parent, int style, PriceComparatorRecord price, int row, ComparePriceComposite main) {
		super(parent, style);
		setLayout(new FormLayout());
		
		// Rows alternate colours by parity: even rows use the table background and odd rows the
		// selectable-row colour, so rows 0 and 2 match.
		if (row%2 ==0) {
			color = Config.getTheme().getBgTable();
		}else {
			color = Config.getTheme().getBgRowSelectable();
		}
		this.price = price;
		this.row = row;
		
		btnTitle = new Button(this, SWT.CHECK);
		btnTitle.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The record holds whether the row is included; only cells with data are enabled
				// or disabled here, while empty cells stay disabled through reSelect.
				boolean selected = btnTitle.getSelection();
				price.setSelectionRow(row,selected);
				for (int col = 0; col < radioButtons.size();col++) {
					if (price.getRequestRowData(row,col) != null) {
						radioButtons.get(col).setEnabled(selected);
					}
				}
				// Refreshing the parent recomputes the totals and re-syncs every row from the
				// record.
				main.refresh();
			}
		});
		FormData fd_btnTitle = new FormData();
		fd_btnTitle.top = new FormAttachment(0, 5);
		fd_btnTitle.left = new FormAttachment(0, 5);
		fd_btnTitle.right = new FormAttachment(0, 5 + titleWidth);
		btnTitle.setLayoutData(fd_btnTitle);
		btnTitle.setText(price.getRequestRowHead(row).getTitle());
		int leftOffset = 5 + titleWidth + 5;
		for (int radioIndex = 0; radioIndex < price.getColumnCount(); radioIndex++) {
			// A final copy, so each listener keeps its own column index.
			final int col = radioIndex;
			PriceTableRecord priceTableRecord = price.getRequestRowData(row,radioIndex);
			String netPriceStr = "n/a";
			if (priceTableRecord != null) {
				// Converts the net price by the vendor's exchange rate before formatting, e.g. 100
				// at rate 1.5 shows 150.
				double netPrice = priceTableRecord.getNet_price() * price.getVendor(radioIndex).getExchangeRate();
				netPriceStr = StringOperator.toDecimalString(netPrice,true);
			}
			Button btnVendorPrice = new Button(this, SWT.RADIO);
			FormData fd_btnVendorPrice = new FormData();
			fd_btnVendorPrice.top = new FormAttachment(btnTitle, 0, SWT.TOP);
			fd_btnVendorPrice.left = new FormAttachment(0, leftOffset);
			leftOffset += radioWidth;
			// Each radio takes 115 px of its 120 px column, starting at 360 px like the parent's
			// header labels.
			fd_btnVendorPrice.right = new FormAttachment(0, leftOffset - 5);
			btnVendorPrice.setLayoutData(fd_btnVendorPrice);
			btnVendorPrice.setText(netPriceStr);
			btnVendorPrice.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// SWT fires a selection event on the radio being cleared as well as on the one
					// chosen; returning on the cleared one records only the new cell.
					if (!((Button) e.widget).getSelection()) {
						return;
					}
					price.setSelectionCell(row, col);
					main.refresh();
				}
			});
			radioButtons.add(btnVendorPrice);
		}
		setBackground(color);
		
		// Each child is given the band colour too, so the whole strip shows the row colour.
		Control[] children = getChildren();
		for (int i = 0; i< children.length;i++) {
			children[i].setBackground(color);
		}
	}
	
	public void reSelect() {
		// Pulls state from the record: the check box, then the radio selection for cells with
		// data. Cells without data are disabled, so n/a buttons are disabled from the start,
		// because the parent calls refresh after building all rows.
		btnTitle.setSelection(price.getSelectionRow(row));
		for (int col = 0; col < radioButtons.size();col++) {
			if (price.getRequestRowData(row,col) != null) {
				radioButtons.get(col).setSelection(price.getSelectionCell(row,col));
			}else {
				radioButtons.get(col).setEnabled(false);
			}
		}
	}
}
