/*
 * Shows a modal SWT dialog that compares vendor quotations for one price request. open loads a
 * PriceComparator for the request id, builds the widgets from it, then runs the event loop until
 * the shell is disposed. The resource type combo maps each shown description to an index in the
 * comparator, and choosing one disposes and rebuilds the ComparePriceComposite inside the scrolled
 * area. Exchange rate edits are written to the PRICEVENDOR table, the comparator is reloaded and
 * the view redrawn. Summary opens a summary dialog per vendor and can then raise a new quotation
 * request for the unselected items.
 */
package com.lm.acquisition.request.quotation;

import com.lm.acquisition.common.PriceComparator;
import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.acquisition.common.record.PriceVendorRecord;
import com.lm.acquisition.request.common.ExchangeRateDialog;
import com.lm.acquisition.request.model.PriceRequestModel;
import com.lm.acquisition.request.quotation.compareprice.ComparePriceComposite;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ComparePriceDialog extends Dialog {

	protected int result;
	protected Shell shell;
	private int priceReqId;
	private Combo cmbResourceType;
	/**
	 * Loaded by load before any widget exists; it is replaced after exchange rates are saved, so
	 * every read goes through this field.
	 */
	private PriceComparator prices;
	private ResourceBundle messages;
	
	private Color bgBase = Config.getTheme().getBgBase();
	private Combo cmbLowest;
	private Button btnSetExchangeRate;
	private Button btnCancel;
	private Button btnSummary;
	private ScrolledComposite scrolledComposite;
	private ComparePriceComposite compComparePrice;
	/**
	 * Index into prices of the resource type shown, taken from the combo data in
	 * redrawComparePrice.
	 */
	private Integer indexResource;

	/**
	 * Fixed shell size; drawComparePrice derives a minimum content width of 790 (800 - 10) and a
	 * content height of 450 (600 - 150) from these two values.
	 */
	private int estimateWidth = 800;
	private int estimateHeight = 600;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param priceReqId
	 */
	public ComparePriceDialog(Shell parent, int priceReqId) {
		// This style is kept by Dialog and is passed on through getStyle() when the Summary button
		// opens a QuotationRequestDialog.
		super(parent, SWT.CLOSE | SWT.APPLICATION_MODAL);
		setText("SWT Dialog");
		this.priceReqId = priceReqId;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public int open() {
		// prices must be loaded before createContents, which reads it to fill the resource type
		// combo. Prices that cannot be read leave the dialog unopened.
		try {
			load();
		} catch (IllegalStateException e) {
			Messenger.error(getParent(), "Cannot load prices.");
			return result;
		}
		createContents();
		// Centering happens before shell.open so the dialog first appears at its final position.
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks here until the shell is disposed, which happens when Cancel or a completed
		// Summary calls shell.close.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// The bundle follows the configured language and country; a missing key makes getString
		// throw MissingResourceException.
		messages = ResourceBundle.getBundle("com.lm.acquisition.request.quotation.message.QuotationRequest",
		new Locale(Config.getLanguage(), Config.getCountry()));
		// Only SWT.TITLE is given, so the shell has no close box of its own and is closed through
		// the Cancel and Summary buttons.
		shell = new Shell(getParent(), SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
			
			}
		});
		shell.setText("Compare Quotation");
		shell.setLayout(new FormLayout());
		
		shell.setBackground(bgBase);
		
		Label lblChooseLowestPrice = new Label(shell, SWT.NONE);
		FormData fd_lblChooseLowestPrice = new FormData();
		lblChooseLowestPrice.setLayoutData(fd_lblChooseLowestPrice);
		lblChooseLowestPrice.setText(messages.getString("ComparePrice.Label.ChooseLowestPrice"));
		lblChooseLowestPrice.setBackground(bgBase);
		
		cmbLowest = new Combo(shell, SWT.READ_ONLY);
		
		cmbLowest.setItems(new String[] {"Each item", "Total Price"});
		FormData fd_cmbLowest = new FormData();
		fd_cmbLowest.top = new FormAttachment(lblChooseLowestPrice, -1, SWT.TOP);
		fd_cmbLowest.left = new FormAttachment(lblChooseLowestPrice, 5, SWT.RIGHT);
		cmbLowest.setLayoutData(fd_cmbLowest);
		cmbLowest.select(0);
		cmbLowest.setBackground(bgBase);
		
		btnSetExchangeRate = new Button(shell, SWT.NONE);
		// The label's top follows the exchange rate button, and cmbLowest hangs off the label, so
		// the whole lowest-price row lines up with that button.
		fd_lblChooseLowestPrice.top = new FormAttachment(btnSetExchangeRate, 2, SWT.TOP);
		FormData fd_btnSetExchangeRate = new FormData();
		
		btnSetExchangeRate.setLayoutData(fd_btnSetExchangeRate);
		btnSetExchangeRate.setText("Set Exchange Rate");
		btnSetExchangeRate.setBackground(bgBase);
		
		btnCancel = new Button(shell, SWT.NONE);
		// The exchange rate button sits 5 pixels above Cancel and shares its right edge.
		fd_btnSetExchangeRate.bottom = new FormAttachment(btnCancel, -5, SWT.TOP);
		fd_btnSetExchangeRate.right = new FormAttachment(btnCancel, 0, SWT.RIGHT);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		fd_btnCancel.right = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		btnCancel.setBackground(bgBase);
		
		btnSummary = new Button(shell, SWT.NONE);
		FormData fd_btnSummary = new FormData();
		fd_btnSummary.bottom = new FormAttachment(100, -5);
		fd_btnSummary.right = new FormAttachment(btnCancel, -5);
		btnSummary.setLayoutData(fd_btnSummary);
		btnSummary.setText("Summary");
		btnSummary.setBackground(bgBase);
		
		Label lblResourceType = new Label(shell, SWT.NONE);
		// Keeps the lowest-price label in the same left column as the resource type label.
		fd_lblChooseLowestPrice.left = new FormAttachment(lblResourceType, 0, SWT.LEFT);
		FormData fd_lblResourceType = new FormData();
		fd_lblResourceType.top = new FormAttachment(0, 7);
		fd_lblResourceType.left = new FormAttachment(0, 5);
		lblResourceType.setLayoutData(fd_lblResourceType);
		lblResourceType.setText(messages.getString("ComparePrice.Label.ResourceType"));
		lblResourceType.setBackground(bgBase);
		
		cmbResourceType = new Combo(shell, SWT.READ_ONLY);
		FormData fd_cmbResourceType = new FormData();
		fd_cmbResourceType.top = new FormAttachment(0, 5);
		fd_cmbResourceType.left = new FormAttachment(lblResourceType, 6);
		cmbResourceType.setLayoutData(fd_cmbResourceType);
		cmbResourceType.setBackground(bgBase);
		
		scrolledComposite = new ScrolledComposite(shell, SWT.V_SCROLL | SWT.H_SCROLL);
		FormData fd_scrolledComposite = new FormData();
		// The scrolled area stretches from below the resource type combo down to 7 pixels above
		// the lowest-price row.
		fd_scrolledComposite.bottom = new FormAttachment(lblChooseLowestPrice, -7);
		fd_scrolledComposite.right = new FormAttachment(100, -5);
		fd_scrolledComposite.top = new FormAttachment(cmbResourceType, 5, SWT.BOTTOM);
		fd_scrolledComposite.left = new FormAttachment(0, 5);
		scrolledComposite.setLayoutData(fd_scrolledComposite);
		scrolledComposite.setBackground(bgBase);
		
		// The combo has to be filled first, because redrawComparePrice later reads its data. With
		// no resource types no composite is drawn, compComparePrice stays null and the combo
		// listeners return early.
		prepareResourceTypeCombo();
		
		if (prices.getResourceTypeCount() > 0)	{
			drawComparePrice(0);
		}
		
		shell.setSize(estimateWidth, estimateHeight);
		
		addListener();
	}

	private void load() {
		prices = new PriceComparator(priceReqId);
	}

	private void redrawComparePrice() {
		if (compComparePrice == null) {
			return;
		}
		// The combo data is keyed by the shown description and holds the Integer index stored in
		// prepareResourceTypeCombo; for example the third entry gives 2 and redraws
		// prices.getData(2).
		indexResource = Integer.valueOf(cmbResourceType.getData(cmbResourceType.getText()).toString());
		// The old composite is disposed before the new one is built, or it would stay as a second
		// child of the scrolled area.
		compComparePrice.dispose();
		drawComparePrice(indexResource);
	}

	private void drawComparePrice(int index) {
		compComparePrice = new ComparePriceComposite(scrolledComposite, SWT.NONE, prices.getData(index));
		Point size = compComparePrice.getEstimateSize();
		// Example: an estimated width of 600 becomes 790 and fills the shell, while 1200 stays
		// 1200 and scrolls horizontally. The height is always forced to 450.
		int estx = Math.max(size.x, estimateWidth - 10);
		size.x = estx;
		size.y = estimateHeight - 150;
		compComparePrice.setSize(size);
		scrolledComposite.setContent(compComparePrice);
	}

	private void addListener() {
		cmbResourceType.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				redrawComparePrice();
			}
		});
		
		cmbLowest.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if (compComparePrice == null) {
					return;
				}
				// The item text is "Each item", so the case-insensitive match is what lets this
				// branch run; "Total Price" takes the other branch.
				if (cmbLowest.getText().equalsIgnoreCase("Each Item")) {
					compComparePrice.selectEachItem();
				}
				else	{
					compComparePrice.selectTotal();
				}
			}
		});
		
		btnCancel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		btnSetExchangeRate.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				ExchangeRateDialog dialog = new ExchangeRateDialog(shell);
				// A null result from the exchange rate dialog makes updateExchangeRate do nothing,
				// and the redraw then shows the same prices again.
				updateExchangeRate(dialog.open(prices.getPriceVendors()));
				redrawComparePrice();
			}
		});
		
		btnSummary.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
			
				// Becomes -1 when any vendor summary dialog returns 0, which keeps this dialog
				// open and skips the unselected-item handling.
				int res = 0;
				Map<Integer, ArrayList<PriceTableRecord>> summary = prices.getSummary();
				
				for (Integer venId: summary.keySet())	{
					// Key -1 holds the unselected items, handled separately below
					if (venId != -1) {
						ArrayList<PriceTableRecord> priceTable = summary.get(venId);
						if (priceTable.size() > 0) {
							ComparePriceSummaryDialog dialog = new ComparePriceSummaryDialog(shell, priceReqId, priceTable, venId);
							if (dialog.open() == 0) {
								res = -1;
							}
						}
					}
				}
				if (res != -1)	{
					// handle unselected products, open quotation request dialog for them
					PriceRequestModel priceReqModel = new PriceRequestModel();
					ArrayList<Integer> unSelectReqIds = new ArrayList<Integer>();
					// Collects the request ids of the items under key -1, so they can be rolled
					// back and offered for a new quotation request.
					for (int i = 0; i < summary.get(-1).size(); i++)	{
						unSelectReqIds.add(summary.get(-1).get(i).getReqId());
					}
					if (unSelectReqIds.size() > 0)	{
						priceReqModel.rollBackPriceRequest(unSelectReqIds);
						int response = Messenger.ask(shell, messages.getString("ComparePrice.Ask.CreateRequest")); 
						if (response == SWT.YES)	{
							QuotationRequestDialog dlg = new QuotationRequestDialog(shell, getStyle(), unSelectReqIds); 
							dlg.open();
						}
					}
					// Reached whenever no summary dialog returned 0, even when there were no
					// unselected items.
					shell.close();
				}
			}
		});
	}

	private void prepareResourceTypeCombo() {
		for (int i = 0; i < prices.getResourceTypeCount(); i++)	{
			int resourceCode = prices.getResourceType(i);
			String desc = "";
			// Only the exact US locale gets the English description; every other locale shows the
			// Thai one.
			if (Config.getLocale().equals(Locale.US)) {
				desc = ResourceTypeOperator.getEn_desc(resourceCode);
			}
			else {
				desc = ResourceTypeOperator.getTh_desc(resourceCode);
			}
			cmbResourceType.add(desc);
			// Data is keyed by description text, so two resource types with the same description
			// leave the key pointing at the later index.
			cmbResourceType.setData(desc, i);
		}
		// Selecting programmatically fires no selection event; the first resource type is drawn
		// directly by createContents instead.
		cmbResourceType.select(0);
	
	}
	
	/**
	 * @param currencyList the edited exchange rates to store
	 */
	private void updateExchangeRate(ArrayList<PriceVendorRecord> currencyList) {
		
		if (currencyList != null) {
			// Commit and rollback act on the DbParam from DbConfig.getInstance(), which
			// updatePriceVendor also uses for each of its updates.
			DbParam db = DbConfig.getInstance();
			try {
				for (int i =0; i< currencyList.size(); i++)	{
					updatePriceVendor(currencyList.get(i));
				}
				// Reloading before the commit refreshes prices so the redraw after this call shows
				// the new rates, and a failing reload rolls the whole batch back too.
				load(); //From DB
				db.commit();
			} catch (SQLException | IllegalStateException e1) {
				// Any failed row or reload rolls back all rows updated in this batch.
				db.rollback();
				Logger.getLogger(getClass()).error("Cannot load currency for edit.", e1);
				Messenger.error(shell, "Cannot update exchange rate(s).");
			}
			
		}
	}
	
	private void updatePriceVendor(PriceVendorRecord priceVen) throws SQLException	{
		DbParam db = DbConfig.getInstance();
		String sql = "";
		// Builds one UPDATE per vendor row, matched by price request id and vendor id, that sets
		// the edited exchange rate.
		sql = new StringBuilder()
		.append("UPDATE ").append(Config.getSchema()).append(".PRICEVENDOR SET EXCHANGERATE = ").append(StringOperator.toDecimalString(priceVen.getExchangeRate(), false))
		.append(" WHERE PRICEREQID = ").append(priceVen.getPriceReqId()).append(" AND VENID = ").append(priceVen.getVenId()).toString();
		
		db.updateRecord(sql);
	}

}
