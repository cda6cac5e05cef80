/*
 * A modal SWT dialog that shows a purchase order's summary in a top group, the funds it takes from
 * in a middle table and its order lines in a lower table, with a Print button in the bottom-right
 * corner. open builds every widget through createContents, then calls load with the given status
 * character, opens the shell and blocks in an event loop until the shell is disposed. Only after
 * that does open return the result field to its caller.
 */
package com.lm.acquisition.summary;

import com.lm.acquisition.common.ui.POInfoComposite;
import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The Class POInfoDialog.
 */
public class POInfoDialog extends Dialog {

	/** The result. */
	protected Object result;
	
	/** The shl post. */
	protected Shell shlPost;
	
	/** The table fund. */
	private Table tableFund;
	
	/** The table order. */
	private Table tableOrder;
	
	/** The btnprint. */
	private Button btnprint;
	
	/** The tbclmn fundname. */
	private TableColumn tblclmnFundname;
	
	/** The tbclmn fundid. */
	private TableColumn tblclmnFundid;
	
	/** The tbclmn amount. */
	private TableColumn tblclmnAmount;
	
	/** The tbclmn title. */
	private TableColumn tblclmnTitle;
	
	/** The tbclmn orderid. */
	private TableColumn tblclmnOrderid;
	
	/** The tbclmn resourcetype. */
	private TableColumn tblclmnResourcetype;
	
	/** The tbclmn netprice. */
	private TableColumn tblclmnNetprice;
	
	/** The tbclmn total. */
	private TableColumn tblclmnTotal;
	
	/** The tbclmn note. */
	private TableColumn tblclmnNote;
	
	/** The tbclmn copy. */
	private TableColumn tblclmnCopy;
	
	/** The po composite. */
	private POInfoComposite poComposite;
	
	/**
	 * Instantiates a new PO info dialog.
	 *
	 * @param parent the parent
	 * @param style the style
	 */
	public POInfoDialog(Shell parent, int style) {
		// Dialog keeps the caller's style, and createContents passes it on as the shell's style.
		// This title is held by the Dialog, while the shell it builds shows its own text.
		super(parent, style);
		setText("Print Post");
	}

	/**
	 * Open.
	 *
	 * @param PO_status the PO_status
	 * @return the object
	 */
	public Object open(char PO_status) {
		// The order matters: the shell and both tables must exist before load runs, and the shell
		// is opened last so it appears with its contents already in place.
		createContents();
		
		load(PO_status);
		
		shlPost.open();
		shlPost.layout();
		Display display = getParent().getDisplay();
		// The loop keeps dispatching UI events and sleeps when none are queued, so open does not
		// return until the shell is disposed, for example by its close box. The caller therefore
		// waits as it would for a modal dialog.
		while (!shlPost.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Creates the contents.
	 */
	private void createContents() {
		shlPost = new Shell(getParent(), getStyle());
		shlPost.setSize(650, 600);
		shlPost.setText("Post");
		shlPost.setLayout(new FormLayout());
		
		// These percentages of the shell's height split it into three bands. The info group runs
		// from the top to 30%, the fund label and table from 30% to 50%, and the order label and
		// table from 50% to the bottom. With the 600 px shell, and ignoring the window frame, the
		// bands break near 180 px and 300 px.
		int [] layoutPercent = {30, 50, 100};
		
		Group grpPurchaseOrderInfo = new Group(shlPost, SWT.NONE);
		grpPurchaseOrderInfo.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpPurchaseOrderInfo = new FormData();
		fd_grpPurchaseOrderInfo.top = new FormAttachment(0, 5);
		fd_grpPurchaseOrderInfo.bottom = new FormAttachment(layoutPercent[0], 0);
		fd_grpPurchaseOrderInfo.left = new FormAttachment(0, 5);
		fd_grpPurchaseOrderInfo.right = new FormAttachment(100, -5);
		grpPurchaseOrderInfo.setLayoutData(fd_grpPurchaseOrderInfo);
		
		Label lblFund = new Label(shlPost, SWT.NONE);
		FormData fd_lblFund = new FormData();
		fd_lblFund.left = new FormAttachment(0, 5);
		fd_lblFund.right = new FormAttachment(0, 91);
		// Each label sits 7 to 29 px below its band line and its table starts at 34 px. This
		// leaves a 22 px label row and a 5 px gap above the table, and the order label and table
		// use the same offsets at 50%.
		fd_lblFund.top = new FormAttachment(layoutPercent[0], 7);
		fd_lblFund.bottom = new FormAttachment(layoutPercent[0], 29);
		lblFund.setLayoutData(fd_lblFund);
		
		
		tableFund = new Table(shlPost, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_tableFund = new FormData();
		fd_tableFund.top = new FormAttachment(layoutPercent[0], 34);
		fd_tableFund.bottom = new FormAttachment(layoutPercent[1], 0);
		fd_tableFund.left = new FormAttachment(0, 5);
		fd_tableFund.right = new FormAttachment(100, -5);
		tableFund.setLayoutData(fd_tableFund);
		tableFund.setHeaderVisible(true);
		tableFund.setLinesVisible(true);
		
		tblclmnFundname = new TableColumn(tableFund, SWT.NONE);
		tblclmnFundname.setWidth(150);
		tblclmnFundname.setText("FundName");
		
		tblclmnFundid = new TableColumn(tableFund, SWT.NONE);
		// A width of zero keeps the fund id in each row's text without showing it to the user.
		tblclmnFundid.setWidth(0);
		tblclmnFundid.setText("FundId");
		
		tblclmnAmount = new TableColumn(tableFund, SWT.NONE);
		tblclmnAmount.setWidth(100);
		tblclmnAmount.setText("Amount (THB)");
		
		Label lblOrder = new Label(shlPost, SWT.NONE);
		FormData fd_lblOrder = new FormData();
		fd_lblOrder.top = new FormAttachment(layoutPercent[1], 7);
		fd_lblOrder.bottom = new FormAttachment(layoutPercent[1], 29);
		fd_lblOrder.left = new FormAttachment(0, 5);
		fd_lblOrder.right = new FormAttachment(100, -5);
		lblOrder.setLayoutData(fd_lblOrder);
		
		tableOrder = new Table(shlPost, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_tableOrder = new FormData();
		fd_tableOrder.top = new FormAttachment(layoutPercent[1], 34);
		// Ending 34 px above the bottom leaves the 24 px button row plus 5 px margins on either
		// side of it.
		fd_tableOrder.bottom = new FormAttachment(layoutPercent[2], -34);
		fd_tableOrder.left = new FormAttachment(0, 5);
		fd_tableOrder.right = new FormAttachment(100, -5);
		tableOrder.setLayoutData(fd_tableOrder);
		tableOrder.setHeaderVisible(true);
		tableOrder.setLinesVisible(true);
		
		tblclmnTitle = new TableColumn(tableOrder, SWT.NONE);
		tblclmnTitle.setWidth(150);
		tblclmnTitle.setText("Title");
		
		tblclmnOrderid = new TableColumn(tableOrder, SWT.NONE);
		tblclmnOrderid.setText("OrderId");
		
		tblclmnResourcetype = new TableColumn(tableOrder, SWT.NONE);
		tblclmnResourcetype.setWidth(100);
		tblclmnResourcetype.setText("ResourceType");
		
		tblclmnNetprice = new TableColumn(tableOrder, SWT.NONE);
		tblclmnNetprice.setWidth(100);
		tblclmnNetprice.setText("NetPrice (THB)");
		
		tblclmnCopy = new TableColumn(tableOrder, SWT.NONE);
		tblclmnCopy.setWidth(60);
		tblclmnCopy.setText("# copy");
		
		tblclmnTotal = new TableColumn(tableOrder, SWT.NONE);
		tblclmnTotal.setWidth(100);
		tblclmnTotal.setText("Total (THB)");
		
		tblclmnNote = new TableColumn(tableOrder, SWT.NONE);
		tblclmnNote.setWidth(110);
		tblclmnNote.setText("Note");
		
		btnprint = new Button(shlPost, SWT.NONE);
		FormData fd_btnprint = new FormData();
		// The button is attached only to the right and bottom edges, so it stays 80 by 24 px in
		// the bottom-right corner when the shell is resized.
		fd_btnprint.top = new FormAttachment(100, -29);
		fd_btnprint.bottom = new FormAttachment(100, -5);
		fd_btnprint.left = new FormAttachment(100, -85);
		fd_btnprint.right = new FormAttachment(100, -5);
		btnprint.setLayoutData(fd_btnprint);
		
		
		// The group uses a horizontal FillLayout, so this composite, as its only child, fills the
		// whole group.
		poComposite = new POInfoComposite(grpPurchaseOrderInfo, SWT.NONE);
		
		grpPurchaseOrderInfo.setText("Purchase Order Info.");
		
		lblFund.setText("Fund");
		
		
		lblOrder.setText("Order");
		
		btnprint.setText("&Print");
		
		poComposite.setTextACQMethod("Method");
		poComposite.setTextNumCopy("5");
		poComposite.setTextPOId("100001");
		poComposite.setTextNumTitle("5");
		
		
		
		
		/**
		 * control properties
		 */
		ConfigGui.setControlProperties(shlPost);
		
		ConfigGui.setControlProperties(tableOrder);
		
		
		
		
	}
	
	/**
	 * Load.
	 *
	 * @param PO_status the PO_status
	 */
	private void load(char PO_status) {
		
	}
	
}
