/*
 * A panel that looks up one library item by a 14-digit barcode and shows its title, item fields
 * and inventory-check history. The constructor prepares the history query against INVITEM57 joined
 * with STAFF and builds lookup lists for record states and item statuses. It then calls
 * createContents, which builds the widgets, wires the listeners and resets to an empty state.
 * Typing a full barcode runs search, which fills the fields through setItemInfo and fills the
 * table from the query. The item found by the last search is kept in a field that both buttons
 * read.
 */
package com.lm.inventory.common;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.dialog.DialogMARCText;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMStyledText;
import com.lm.common.misc.view.swt.table.LMTable;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;
import com.lm.common.recordmetadata.CircItemStatusAbility;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.management.admin.model.ItemClassRow;
import com.swtdesigner.SWTResourceManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class Inv57ItemExploreComposite extends Composite {
	
	private DbParam db;
	/**
	 * Prepared once in the constructor and reused by every search, with the item id as its only
	 * parameter; it stays null if preparation failed.
	 */
	private PreparedStatement sqlInv; 
	/**
	 * The three recState lists run in parallel: index i in each refers to the same REC_STATE code
	 * entry.
	 */
	private ArrayList<String> recStateConditions;
	private ArrayList<String> recStateCodes;
	private ArrayList<Color> recStateColors;
	/**
	 * The three itemStatus lists run in parallel; setItemInfo finds a status's description by its
	 * index in itemStatusCodes.
	 */
	private ArrayList<String> itemStatusConditions;
	private ArrayList<String> itemStatusCodes;
	private ArrayList<Color> itemStatusColors;
	private LMStyledText barcodeText;
	private LMLabel searchLabel;
	private LMLabel timestampLabel;
	private LMStyledText bibidText;
	private LMStyledText titleText;
	private LMButton bibButton;
	private LMStyledText itemidText;
	private LMLabel itemclassLabel;
	private LMLabel volLabel;
	private LMLabel copyLabel;
	private LMButton itemButton;
	private LMStyledText barcodeItemText;
	private LMLabel createdLabel;
	private LMLabel recstateLabel;
	private LMLabel updatedLabel;
	private LMLabel priceItemText;
	private LMLabel itemstatusLabel;
	private LMLabel chkoutLabel;
	private LMLabel renewLabel;
	private LMTable table;
	/**
	 * Set by each search from the barcode lookup, and null when that lookup found nothing; the
	 * MARC and ITEM buttons act only on this value.
	 */
	private ItemTitleRecord item = null;
	private Display display;
	private final String EMPTY = "";
	private final String WAIT = "Searching...";
	private final String SEARCH = "Key 14-Digits";
	private final String ITEMCLASS = "Itemclass: ";
	private final String VOLUME = "Volume: ";
	private final String COPY = "Copy: ";
	private final String CREATED = "CREATED";
	private final String RECSTATE = "STATE";
	private final String UPDATED = "Last Update";
	private final String PRICE = "Bt ";
	private final String ITEM_STATUS = "ITEM_STATUS";
	private final String CHKOUT = "chkout: ";
	private final String RENEW = "renew: ";
	
	private Color black;
	private Color red;
	private Color yellow;
	private Color grey;
	private Color green;
	private final String invTable = "INVITEM57";

	public Inv57ItemExploreComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		db = DbConfig.getInstance();
		try {
			// The query returns one row per inventory check of the item, oldest first, with the
			// staff first name and shelf id for each.
			sqlInv = db.prepareStatement(
					  new StringBuilder("SELECT INV_DATE,INV.BARCODE,ST.FNAME STAFF,INV.SHELFID SHELF FROM ").append(Config.getSchema()).append(".").append(invTable).append(" INV ")
					 .append("JOIN ").append(Config.getSchema()).append(".STAFF ST ON INV.STAFFID = ST.STAFFID ")
					 .append("WHERE ITEMID = ? ORDER BY INV_DATE").toString());
		} catch (SQLException e) {
			// On failure the constructor returns here, before the colours, code lists and widgets
			// are created, so the panel stays empty.
			e.printStackTrace();
			return;
		}
		
		display = Display.getDefault();
		black  = display.getSystemColor(SWT.COLOR_BLACK);
		red    = display.getSystemColor(SWT.COLOR_RED);
		yellow = display.getSystemColor(SWT.COLOR_DARK_YELLOW);
		// Grey is the theme's base background colour, not a system colour, and marks record states
		// that are neither 'n' nor 'd'.
		grey   = Config.getTheme().getBgBase();
		green  = display.getSystemColor(SWT.COLOR_GREEN);
		
		RecFieldCodeRecord[] rcs;
		char code;
		recStateConditions = new ArrayList<String>();
		recStateCodes = new ArrayList<String>();
		recStateColors = new ArrayList<Color>();
		rcs = SearchRecField.getInstance().getRecFieldCodeList('i', "REC_STATE");
		// record state colours: 'n' green, 'd' red, anything else grey
		for (int i = 0; i < rcs.length; i++) {
			// Only the first character of each code decides its colour, so codes must be
			// non-empty.
			code = rcs[i].getCode().charAt(0);
			recStateConditions.add(rcs[i].getEngDesc());
			recStateCodes.add(rcs[i].getCode());
			if (code == 'n')
				recStateColors.add(green);
			else if (code == 'd')
				recStateColors.add(red);
			else 
				recStateColors.add(grey);
		}
		
		itemStatusConditions = new ArrayList<String>();
		itemStatusCodes = new ArrayList<String>();
		itemStatusColors = new ArrayList<Color>();
		rcs = SearchRecField.getInstance().getRecFieldCodeList('i', "ITEM_STATUS");
		for (int i = 0; i < rcs.length; i++) {
			code = rcs[i].getCode().charAt(0);
			itemStatusConditions.add(rcs[i].getEngDesc());
			itemStatusCodes.add(rcs[i].getCode());
			// The colour is green if the status is allowed at level 0, yellow if allowed only at
			// level 1, and red otherwise; the order of the two checks matters.
			if (CircItemStatusAbility.isAllowToOperate(code, 0))
				itemStatusColors.add(green);
			else if (CircItemStatusAbility.isAllowToOperate(code, 1))
				itemStatusColors.add(yellow);
			else
				itemStatusColors.add(red);
		}
		
		createContents();
	}

	protected void createContents() {
		final int idLabelRightOffset = 70;
		final int idTextRightOffset = 125;
		final int fieldRightOffset = 155;
		LMLabel barcodeLabel = new LMLabel(this,SWT.NONE,"Barcode :");
		barcodeLabel.onPosition(
				0, 7, 0, 7+22, 
				0, 5, 0, idLabelRightOffset);
		
		barcodeText = new LMStyledText(this,SWT.BORDER|SWT.SINGLE);
		barcodeText.attachDetailedRightOf(
				null, 0, 5, null, 0, 29,
				barcodeLabel, 0, 5, null, 100, -205);
		// The 14-character limit matches the exact 14-digit pattern the modify listener tests, so
		// the field cannot grow past a searchable barcode.
		barcodeText.setTextLimit(14);
		
		searchLabel = new LMLabel(this,SWT.NONE,"Press ENTER");
		searchLabel.attachRightOf(barcodeText, 2, 0, 5, 100);
		
		timestampLabel = new LMLabel(this,SWT.RIGHT,"...");
		timestampLabel.attachDetailedRightOf(
				searchLabel, 0, 0, searchLabel, 0, 0,
				searchLabel, 0, 5, null, 100, -5);
		
		LMLabel bibidLabel = new LMLabel(this,SWT.NONE,"Bibid");
		bibidLabel.attachDetailedBottomOf(
				barcodeLabel, 0, 10, barcodeLabel, 0, 34, 
				null, 0, 5, null, 0, idLabelRightOffset);
		
		bibidText = new LMStyledText(this,SWT.BORDER|SWT.READ_ONLY|SWT.SINGLE);
		bibidText.attachRightOf(bibidLabel, -2, 0, 5, idTextRightOffset);

		titleText = new LMStyledText(this,SWT.BORDER|SWT.READ_ONLY|SWT.SINGLE);
		titleText.attachDetailedRightOf(
				bibidText, 0, 0, bibidText, 0, 0,
				bibidText, 0, 5, null, 100, -110);
		
		bibButton = new LMButton(this,SWT.PUSH|SWT.FLAT,"MARC",null);
		bibButton.attachDetailedRightOf(
				titleText, 0, 0, titleText, 0, 0,
				titleText, 0, 5, null, 100, -5);

		LMLabel itemidLabel = new LMLabel(this,SWT.NONE,"Itemid");
		itemidLabel.attachDetailedBottomOf(
				bibidLabel, 0, 10, bibidLabel, 0, 34, 
				null, 0, 5, null, 0, idLabelRightOffset);

		itemidText = new LMStyledText(this,SWT.BORDER|SWT.READ_ONLY|SWT.SINGLE);
		itemidText.attachRightOf(itemidLabel, -2, 0, 5, idTextRightOffset);
		
		itemclassLabel = new LMLabel(this,SWT.BORDER,"Itemclass");
		itemclassLabel.attachRightOf(itemidText, 2, 0, 5, fieldRightOffset);

		volLabel = new LMLabel(this,SWT.BORDER,"Volume");
		volLabel.attachRightOf(itemclassLabel, 0, 0, 5, fieldRightOffset);

		copyLabel = new LMLabel(this,SWT.BORDER,"Copy");
		copyLabel.attachRightOf(volLabel, 0, 0, 5, fieldRightOffset);
		
		itemButton = new LMButton(this,SWT.PUSH|SWT.FLAT,"ITEM",null);
		itemButton.attachDetailedRightOf(
				copyLabel, 0, 0, copyLabel, 0, 0,
				null, 100, -105, null, 100, -5);
		
		LMLabel barcodeItemLabel = new LMLabel(this,SWT.NONE,"Barcode");
		barcodeItemLabel.attachDetailedBottomOf(
				itemidLabel, 0, 5, itemidLabel, 0, 29,
				null, 0, 5, null, 0, idLabelRightOffset);
		
		barcodeItemText = new LMStyledText(this,SWT.BORDER|SWT.READ_ONLY|SWT.SINGLE);
		barcodeItemText.attachRightOf(barcodeItemLabel, -2, 0, 5, idTextRightOffset);

		createdLabel = new LMLabel(this,SWT.BORDER,"Created");
		createdLabel.attachRightOf(barcodeItemText, 2, 0, 5, fieldRightOffset);

		recstateLabel = new LMLabel(this,SWT.BORDER,"State");
		recstateLabel.attachRightOf(createdLabel, 0, 0, 5, fieldRightOffset);

		updatedLabel = new LMLabel(this,SWT.BORDER,"Updated");
		updatedLabel.attachRightOf(recstateLabel, 2, 0, 5, fieldRightOffset);
		
		LMLabel priceItemLabel = new LMLabel(this,SWT.NONE,"Price");
		priceItemLabel.attachDetailedBottomOf(
				barcodeItemLabel, 0, 5, barcodeItemLabel, 0, 29,
				null, 0, 5, null, 0, idLabelRightOffset);
		
		priceItemText = new LMLabel(this,SWT.BORDER,"Bt 0.0");
		priceItemText.attachRightOf(priceItemLabel, 0, 0, 5, idTextRightOffset);

		itemstatusLabel = new LMLabel(this,SWT.BORDER,"ITEM_STATUS");
		itemstatusLabel.attachRightOf(priceItemText, 0, 0, 5, fieldRightOffset);
		
		chkoutLabel = new LMLabel(this,SWT.BORDER,"chkout : ");
		chkoutLabel.attachRightOf(itemstatusLabel, 0, 0, 5, fieldRightOffset);

		renewLabel = new LMLabel(this,SWT.BORDER,"renew : ");
		renewLabel.attachRightOf(chkoutLabel, 0, 0, 5, fieldRightOffset);
		
		table = new LMTable(this,SWT.SINGLE|SWT.BORDER|SWT.FULL_SELECTION);
		table.attachDetailedBottomOf(
				priceItemLabel, 0, 5, 
				null, 100, -5, null, 0, 5, null, 100, -5);
		// The four columns are in the same order as the four values search puts into each
		// StringTableItem.
		table.addColumn("INV_DATE", 150, SWT.NONE);
		table.addColumn("BARCODE", 150, SWT.NONE);
		table.addColumn("Found by", 100, SWT.NONE);
		table.addColumn("SHELF", 300, SWT.NONE);
		table.refreshTable();
		
		// setItemInfo writes the same English descriptions used here as conditions into these
		// labels, which lets the colour lists built in the constructor match the text shown.
		recstateLabel.addConditionalTextDisplay(recStateConditions, recStateColors, black);
		itemstatusLabel.addConditionalTextDisplay(itemStatusConditions, itemStatusColors, black);
		
		// The two state labels get their bold italic font only after the shared control properties
		// are applied.
		ConfigGui.setControlProperties(this);
		recstateLabel.setFont(SWTResourceManager.getFont("Arial", 11, SWT.BOLD|SWT.ITALIC));
		itemstatusLabel.setFont(SWTResourceManager.getFont("Arial", 11, SWT.BOLD|SWT.ITALIC));
		
		addEventsListener();
		// The form starts in the same cleared state it returns to after a failed or partial
		// barcode.
		reset();
	}
	
	private void reset() {
		// Passing -1 for bibid and itemid blanks those fields, and null timestamps bring back the
		// placeholder captions. The blank char codes show placeholders unless ' ' is itself a
		// defined code. Item class -1 shows "Itemclass: " unless the class set has a row "-1".
		setItemInfo(SEARCH,
				-1,EMPTY,-1,
				-1,EMPTY,0,EMPTY,
				null,' ',null,
				0,' ',0,0);
		// Clearing the table data and refreshing removes the previous item's inventory rows.
		table.setData(null);
		table.refreshTable();
	}
	
	private void setItemInfo(
			String search,
			int bibid,String title,
			int itemid,int itemclassid,String volume,int copynum,String barcodeitem,
			Timestamp created,char recstate,Timestamp updated,
			double price,char item_status,int chkout,int renew) {
		searchLabel.setText(search);
		// This shows the session's current system date at each fill, not any time taken from the
		// item.
		timestampLabel.setText(DateOperator.toTimeLocaleString(LmSession.getSystemDate()));
		if (bibid != -1)
			bibidText.setText(String.valueOf(bibid));
		else
			bibidText.setText(EMPTY);
		titleText.setText(title);
		
		if (itemid != -1)
			itemidText.setText(String.valueOf(itemid));
		else
			itemidText.setText(EMPTY);
		
		// Item classes are looked up by the id as a string; with no matching row the label shows
		// only the caption.
		ItemClassRow ics = CircSession.getItemClassSet().getRow(String.valueOf(itemclassid));
		if (ics != null)
			itemclassLabel.setText(ics.getIcName());
		else
			itemclassLabel.setText(ITEMCLASS);
		
		volLabel.setText(new StringBuilder(VOLUME).append(volume).toString());
		
		copyLabel.setText(new StringBuilder(COPY).append(copynum).toString());
		
		barcodeItemText.setText(barcodeitem);
		
		if (created == null)
			createdLabel.setText(CREATED);
		else
			createdLabel.setText(DateOperator.toDateLocaleString(created));
		
		// Record state is looked up per call through SearchRecField, while item status below uses
		// the lists cached in the constructor.
		RecFieldCodeRecord rc = SearchRecField.getInstance().getRecFieldCodeRecord('i',"REC_STATE",String.valueOf(recstate));
		if (rc != null)
			recstateLabel.setText(rc.getEngDesc());
		else
			recstateLabel.setText(RECSTATE);
		
		if (updated == null)
			updatedLabel.setText(UPDATED);
		else
			updatedLabel.setText(DateOperator.toDateLocaleString(updated));
		
		// The price is shown after the "Bt " prefix, formatted by StringOperator.toDecimalString
		// with its flag set to true.
		priceItemText.setText(new StringBuilder(PRICE).append(StringOperator.toDecimalString(price,true)).toString());
		
		// The char is turned into a one-character string so it can match the stored codes; a
		// status 'x' looks up "x", and -1 falls back to the caption.
		int item_statusIndex = itemStatusCodes.indexOf(String.valueOf(item_status));
		if (item_statusIndex != -1)
			itemstatusLabel.setText(itemStatusConditions.get(item_statusIndex));
		else
			itemstatusLabel.setText(ITEM_STATUS);
		
		chkoutLabel.setText(new StringBuilder(CHKOUT).append(chkout).toString());
		
		renewLabel.setText(new StringBuilder(RENEW).append(renew).toString());
	}
	
	private void addEventsListener() {
		// The listener fires on every edit, so a search runs only when the text is exactly 14
		// digits. For example, 13 digits, or 14 characters with a letter, clear the form instead.
		barcodeText.addModifiedListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				String barcode = barcodeText.getText();
				if (barcode.matches("\\d{14}")) {
					searchLabel.setText(WAIT);
					search(barcode);
				}
				else {
					searchLabel.setText(SEARCH);
					reset();
				}
			}
		});
		
		bibButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A bibid of -1 means the item has no linked bibliographic record, so nothing is
				// opened.
				if (item != null && item.getBibid() != -1) {
					LMRecord bib = null;
					bib = LMRecordFactory.createLMRecord('b');
					bib.setRecordId(item.getBibid());
					// The MARC text is shown only when loadRecord returns 1. The regex "\\$"
					// escapes the dollar sign, so each literal '$' in the record becomes '|'.
					if (RecordOperator.loadRecord(bib) == 1) 
						display(bib.getMarcField().getRecord().toString().replaceAll("\\$", "|"));
				}
			}
		});
		
		itemButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (item != null) { 
					RELiteOperator op = new RELiteOperator(getShell());
					// An empty RecordIdList is passed, so the viewer gets only this one item id.
					op.viewRecord('i', item.getItemid(), new RecordIdList());
				}
			}
		});
		
	}

	private void search(String barcode) {
		
		// retrieveItem returns null for an unknown barcode, which sends control to the "Not found"
		// branch.
		item = ModelDbConnector.retrieveItem(barcode);
		if (item != null) {
			setItemInfo(SEARCH,
					item.getBibid(),item.getTitle(),item.getItemid(),item.getItemclassid(),
					item.getVolume(),item.getCopy_num(),item.getBarcode(),
					item.getCreated(),item.getRec_state(),item.getUpdated(),
					item.getPrice(),item.getItem_status(),item.getTot_chkout(),item.getTot_renew());
			
			ArrayList<ITableFiller> data;
			StringTableItem tItem;
			ResultSet rs;
			try {
				data = new ArrayList<ITableFiller>();
				// Parameter 1 is the ITEMID placeholder, bound to the found item's id rather than
				// to the typed barcode.
				sqlInv.setInt(1,item.getItemid());
				rs = sqlInv.executeQuery();
				while (rs.next()) {
					tItem = new StringTableItem(4);
					// INV_DATE is read as a date, so only the day is shown, in the local date
					// format.
					tItem.setValue(0, DateOperator.toDateLocaleString(rs.getDate("INV_DATE")));
					tItem.setValue(1, rs.getString("BARCODE"));
					tItem.setValue(2, rs.getString("STAFF"));
					tItem.setValue(3, rs.getString("SHELF"));
					data.add(tItem);
				}
				
				// The table is replaced as a whole, so rows from an earlier search never mix with
				// this item's rows.
				table.setData(data);
				table.refreshTable();
				
			} catch (SQLException e) {
				e.printStackTrace();
				searchLabel.setText("Error!!!");
				// reset clears the item fields and the table, so a failed history query leaves no
				// partial data from this item on screen.
				reset();
				return;
			}
			searchLabel.setText(SEARCH);
		}
		else {
			// reset runs before the message is set, because reset itself writes the search prompt
			// into searchLabel and would otherwise overwrite "Not found".
			reset();
			searchLabel.setText("Not found");
		}
	}
	
	private void display(String text) {
		// The dialog is application-modal with a title bar, so the MARC view must be closed before
		// the panel can be used again.
		DialogMARCText dlg = new DialogMARCText(getShell(),SWT.APPLICATION_MODAL|SWT.TITLE);
		dlg.setWrap(true);
		dlg.setWidth(400);
		dlg.setHeight(600);
		// The location is passed as -1, -1, and the text is set before open, which blocks until
		// the dialog is dismissed.
		dlg.setLocation(-1, -1);
		dlg.setInput(text);
		dlg.open();
	}
	
}
