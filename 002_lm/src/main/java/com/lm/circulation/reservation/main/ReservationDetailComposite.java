/*
 * Shows one bibliographic record as a form: read-only title, author and call-number fields, an
 * item table, and three tabs listing reservations at bib, branch and item level. The constructor
 * only builds and lays out the widgets. A controller then fills them through the model with
 * setData, loads the reservation tabs with setReserveTabData, and switches buttons with
 * setButtonEnable and setButtonDisable. No clicks are handled here: each add...SelectionListener
 * method attaches the caller's listener to exactly one widget. Every button inside the item tab
 * starts disabled, and setButtonEnable turns buttons on from session permissions and whether an
 * item row is selected.
 */
package com.lm.circulation.reservation.main;

import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.reservation.common.ReservationMessages;
import com.lm.circulation.reservation.common.ReserveOnSpecifiedLevel;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.Permission;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.swtdesigner.SWTResourceManager;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ReservationDetailComposite extends Composite{
    private Table itemTable;
    private Text callText;
    private Text authorText;
    private Text titleText;
    private CTabFolder tabFolder;
    private TableColumn itemOrderColumn;
    private TableColumn barcodeTableColumn;
    private TableColumn locationTableColumn;
    private TableColumn dueDateTableColumn;
    private TableColumn holdCountTableColumn;
    protected Button backButton;
    private Button reserveBibButton;
    private Button reserveItemButton;
    private Button reserveBranchButton;
    private Button editItemButton;
    private Button viewItemButton;
    protected Shell shell;
    /**
     * Supplies the text-field values and item rows that setData reads. It is set once in the
     * constructor and never replaced.
     */
    private ReservationDetailCompositeModel m_model;
    private Button editButton;
    private Button viewButton;
    private FormData backButtonFormData;
    /**
     * Static, so every instance shares these permission sets. Only setButtonEnable reads them,
     * passing each to LmSession.hasPermission.
     */
    private static Permission editBib = new Permission(new int[]{102});
    private static Permission viewBib = new Permission(new int[]{101, 102});
    private static Permission editItem = new Permission(new int[]{112});
    private static Permission viewItem = new Permission(new int[]{111, 112});
    /**
     * Each of the three level panels is the control of the matching tab item below.
     * setReserveTabData reads each panel's getItemCount to rebuild its tab title.
     */
    private ReserveOnSpecifiedLevel biblevelReservationComposite;
    private ReserveOnSpecifiedLevel branchlevelReservationComposite;
    private ReserveOnSpecifiedLevel itemlevelReservationComposite;
    private CTabItem biblevelReservationTabItem;
    private CTabItem branchlevelReservationTabItem;
    private CTabItem itemlevelReservationTabItem;
	
	public ReservationDetailComposite(Composite parent, int style,ReservationDetailCompositeModel rdc_model) {
		super(parent, style);
		setLayout(new FormLayout());
		m_model=rdc_model;
		shell = parent.getShell();

		 // Controls are created in the order their FormAttachments need, because an attachment can
		 // only name a control that already exists. The edit button is built first since the view
		 // button, the back button and titleText attach to it. Attaching bottom to its own top
		 // plus 24 fixes the height at 24 px, and the same pattern recurs below. Left at -65 and
		 // right at -5 from the right edge make it 60 px wide.
		 editButton =new Button(this,SWT.FLAT);
		 FormData editButtonFormData=new FormData();
		 editButtonFormData.top =  new FormAttachment(0, 5);
		 editButtonFormData.bottom =  new FormAttachment(editButton, 24, SWT.TOP);
		 editButtonFormData.left =  new FormAttachment(100, 100, -65);
		 editButtonFormData.right =  new FormAttachment(100, 100, -5);
		 editButton.setLayoutData(editButtonFormData);
		 editButton.setFont(Config.getTheme().getFontBold());
		 editButton.setText("&Edit");

		 viewButton =new Button(this,SWT.FLAT);
		 FormData viewButtonFormData=new FormData();
		 // Copying the edit button's left and right gives view and back the same 60 px column.
		 // Each sits 5 px below the button above it.
		 viewButtonFormData.left =  new FormAttachment(editButton, 0, SWT.LEFT);
		 viewButtonFormData.right =  new FormAttachment(editButton, 0, SWT.RIGHT);
		 viewButtonFormData.top =  new FormAttachment(editButton, 5, SWT.BOTTOM);
		 viewButtonFormData.bottom =  new FormAttachment(viewButton, 24, SWT.TOP);
		 viewButton.setLayoutData(viewButtonFormData);
		 viewButton.setText("&View");

		 backButton =new Button(this,SWT.FLAT);
		 backButtonFormData=new FormData();
		 backButtonFormData.left =  new FormAttachment(editButton, 0, SWT.LEFT);
		 backButtonFormData.right =  new FormAttachment(editButton, 0, SWT.RIGHT);
		 backButtonFormData.top =  new FormAttachment(viewButton, 5, SWT.BOTTOM);
		 backButtonFormData.bottom =  new FormAttachment(backButton, 24, SWT.TOP);
		 backButton.setLayoutData(backButtonFormData);
		 backButton.setText("B&ack");
		 
		 Label titleLabel = new Label(this, SWT.NONE);
		FormData titleLabelFormData=new FormData();
		titleLabelFormData.bottom =  new FormAttachment(titleLabel, 24, SWT.TOP);
		titleLabelFormData.top =  new FormAttachment(0, 5);
		titleLabelFormData.left =  new FormAttachment(0, 5);
		titleLabel.setLayoutData(titleLabelFormData);		
		titleLabel.setText(CommonMessage.getString("Text.title") + " :");
		
		// Disabled, so the field is display only. Its right edge stops 10 px short of the edit
		// button's left edge, so the fields never run under the button column.
		titleText = new Text(this, SWT.BORDER);
		titleText.setEnabled(false);
		FormData titleTextFormData=new FormData();
		titleTextFormData.bottom =  new FormAttachment(titleLabel, 0, SWT.BOTTOM);
		titleTextFormData.top =  new FormAttachment(titleLabel, 0, SWT.TOP);
		titleTextFormData.left =  new FormAttachment(titleLabel, 35);
		titleTextFormData.right =  new FormAttachment(editButton, -10, SWT.LEFT); 
		titleText.setLayoutData(titleTextFormData);
		
		Label authorLabel = new Label(this, SWT.NONE);
		FormData authorLabelFormData=new FormData();
		authorLabelFormData.bottom =  new FormAttachment(authorLabel, 24, SWT.TOP);
		authorLabelFormData.top =  new FormAttachment(titleText, 5);
		authorLabelFormData.left =  new FormAttachment(titleLabel, 0, SWT.LEFT);
		authorLabel.setLayoutData(authorLabelFormData);		
		authorLabel.setText(CommonMessage.getString("Text.author") + " :");
		
		authorText = new Text(this, SWT.BORDER);
		FormData authorTextFormData=new FormData();
		authorTextFormData.bottom =  new FormAttachment(authorLabel, 0, SWT.BOTTOM);
		authorTextFormData.top =  new FormAttachment(authorLabel, 0, SWT.TOP);
		// Author and call-number fields copy titleText's left and right edges, so the three values
		// line up in one column whatever the label widths.
		authorTextFormData.right = new FormAttachment(titleText, 0, SWT.RIGHT);
		authorTextFormData.left =  new FormAttachment(titleText, 0, SWT.LEFT);
		authorText.setLayoutData(authorTextFormData);
		authorText.setEnabled(false);
				
		Label callLabel = new Label(this, SWT.NONE);
		FormData callLabelFormData=new FormData();
		callLabelFormData.top =  new FormAttachment(authorText, 5);
		callLabelFormData.bottom =  new FormAttachment(callLabel, 24, SWT.TOP);
		callLabelFormData.left =  new FormAttachment(authorLabel, 0, SWT.LEFT);
		callLabel.setLayoutData(callLabelFormData);		
		callLabel.setText(CommonMessage.getString("Text.callnum")+" :");
		
		callText = new Text(this, SWT.BORDER);
		FormData callTextFormData=new FormData();
		callTextFormData.top =  new FormAttachment(callLabel, 0, SWT.TOP);
		callTextFormData.bottom =  new FormAttachment(callLabel, 0, SWT.BOTTOM);
		callTextFormData.right = new FormAttachment(authorText, 0, SWT.RIGHT);
		callTextFormData.left =  new FormAttachment(authorText, 0, SWT.LEFT);
		callText.setLayoutData(callTextFormData);
		callText.setEnabled(false);

		// The tab folder takes all the space below the call-number field, inset 5 px from the
		// other three edges. The selected tab gets a vertical gradient between the two colours
		// across 100 percent of its height.
		tabFolder = new CTabFolder(this, SWT.FLAT | SWT.BORDER);
		tabFolder.setSimple(false);
		tabFolder.setSelectionBackground(new Color[]{SWTResourceManager.getColor(128, 255, 255),SWTResourceManager.getColor(0, 128, 255)}, new int [] {100},true);

		FormData cTabFolderFormData=new FormData();
		cTabFolderFormData.top =  new FormAttachment(callText, 5);
		cTabFolderFormData.left =  new FormAttachment(0, 5);
		cTabFolderFormData.right = new FormAttachment(100, 100, -5);
		cTabFolderFormData.bottom = new FormAttachment(100, 100, -5);
		tabFolder.setLayoutData(cTabFolderFormData);
		
		// Created first, so this tab has index 0. The later tabs take 1 (bib), 2 (branch) and 3
		// (item), which are the indices setTabFolder and getTabFolderSelect work with.
		CTabItem itemSummaryTabItem=new CTabItem(tabFolder,SWT.NONE);
		itemSummaryTabItem.setText(ReservationMessages.getString("Text.ItemSummary"));

		Composite itemSummaryComposite=new Composite(tabFolder,SWT.NONE);		
		itemSummaryComposite.setLayout(new FormLayout());
		itemSummaryTabItem.setControl(itemSummaryComposite);
		
		reserveBibButton =new Button(itemSummaryComposite,SWT.FLAT);
		 FormData reserveBibButtonFormData=new FormData();
		 // The reserve buttons share one row pinned to the bottom of the item tab, from -29 to -5
		 // (24 px high). Self-attachments give widths of 140, 160 and 140 px, and the buttons sit
		 // 5 px apart, left to right.
		 reserveBibButtonFormData.top =  new FormAttachment(100, 100, -29);
		 reserveBibButtonFormData.bottom =  new FormAttachment(100, 100, -5);
		 reserveBibButtonFormData.left =  new FormAttachment(0, 5);
		 reserveBibButtonFormData.right =  new FormAttachment(reserveBibButton, 140, SWT.LEFT);
		 reserveBibButton.setLayoutData(reserveBibButtonFormData);
		 reserveBibButton.setText("Hold &bib-level");
		 reserveBibButton.setEnabled(false);

		 reserveBranchButton =new Button(itemSummaryComposite,SWT.FLAT);
		 FormData reserveBranchButtonFormData=new FormData();
		 reserveBranchButtonFormData.top =  new FormAttachment(reserveBibButton, 0, SWT.TOP);
		 reserveBranchButtonFormData.bottom =  new FormAttachment(reserveBibButton, 0, SWT.BOTTOM);
		 reserveBranchButtonFormData.right =  new FormAttachment(reserveBranchButton, 160, SWT.LEFT);
		 reserveBranchButtonFormData.left =  new FormAttachment(reserveBibButton, 5);
		 reserveBranchButton.setLayoutData(reserveBranchButtonFormData);
		 reserveBranchButton.setText("Hold b&ranch-level");
		 reserveBranchButton.setEnabled(false);
		 
		 reserveItemButton =new Button(itemSummaryComposite,SWT.FLAT);
		 FormData reserveItemButtonFormData=new FormData();
		 reserveItemButtonFormData.top =  new FormAttachment(reserveBranchButton, 0, SWT.TOP);
		 reserveItemButtonFormData.bottom =  new FormAttachment(reserveBranchButton, 0, SWT.BOTTOM);
		 reserveItemButtonFormData.right =  new FormAttachment(reserveItemButton, 140, SWT.LEFT);
		 reserveItemButtonFormData.left =  new FormAttachment(reserveBranchButton, 5);
		 reserveItemButton.setLayoutData(reserveItemButtonFormData);
		 reserveItemButton.setText("Hold &item-level");
		 reserveItemButton.setEnabled(false);
		 
		 viewItemButton =new Button(itemSummaryComposite,SWT.FLAT);
		 FormData viewItemButtonFormData=new FormData();
		 // View is pinned bottom-right, 50 px wide (-55 to -5). Edit sits to its left, from 55 to
		 // 5 px before view's left edge, so it is also 50 px wide with a 5 px gap.
		 viewItemButtonFormData.right =  new FormAttachment(100, 100, -5);
		 viewItemButtonFormData.left =  new FormAttachment(100, 100, -55);
		 viewItemButtonFormData.top =  new FormAttachment(reserveBibButton, 0, SWT.TOP);
		 viewItemButtonFormData.bottom =  new FormAttachment(reserveBibButton, 0, SWT.BOTTOM);
		 viewItemButton.setLayoutData(viewItemButtonFormData);
		 viewItemButton.setText("Vie&w");
		 viewItemButton.setEnabled(false);

		 editItemButton =new Button(itemSummaryComposite,SWT.FLAT);
		 FormData editItemButtonFormData=new FormData();
		 editItemButtonFormData.top =  new FormAttachment(viewItemButton, 0, SWT.TOP);
		 editItemButtonFormData.bottom =  new FormAttachment(viewItemButton, 0, SWT.BOTTOM);
		 editItemButtonFormData.left =  new FormAttachment(viewItemButton, -55, SWT.LEFT);
		 editItemButtonFormData.right =  new FormAttachment(viewItemButton, -5, SWT.LEFT);
		 editItemButton.setLayoutData(editItemButtonFormData);
		 editItemButton.setText("Edi&t");
		 editItemButton.setEnabled(false);

		 itemTable =new Table(itemSummaryComposite,SWT.FULL_SELECTION | SWT.BORDER);
		 FormData itemTableFormData=new FormData();
		 itemTableFormData.top =  new FormAttachment(0, 5);
		 // The table fills the item tab from the top down to 5 px above the reserve-button row.
		 itemTableFormData.bottom =  new FormAttachment(reserveBibButton, -5, SWT.TOP);
		 itemTableFormData.right =  new FormAttachment(100, 100, -5);
		 itemTableFormData.left =  new FormAttachment(reserveBibButton, 0, SWT.LEFT);
		 itemTable.setLayoutData(itemTableFormData);
		 itemTable.setLinesVisible(true);
		 itemTable.setHeaderVisible(true);
		 // Columns are created in the order #, barcode, location, due date, reserve count.
		 // setTableData writes cell text by position in that same order, so the two must change
		 // together.
		 itemOrderColumn=new TableColumn(itemTable,SWT.NULL);
		 itemOrderColumn.setWidth(50);
		 itemOrderColumn.setText("#");
		 barcodeTableColumn=new TableColumn(itemTable,SWT.NULL);
		 barcodeTableColumn.setWidth(100);
		 barcodeTableColumn.setText(CommonMessage.getString("Text.barcode"));
		 locationTableColumn=new TableColumn(itemTable,SWT.NULL);
		 locationTableColumn.setWidth(100);
		 locationTableColumn.setText(CommonMessage.getString("Text.location"));
		 dueDateTableColumn=new TableColumn(itemTable,SWT.NULL);
		 dueDateTableColumn.setWidth(100);
		 dueDateTableColumn.setText(CirculationMessage.getCommonMessage("Text.duedate"));
		 holdCountTableColumn=new TableColumn(itemTable,SWT.NULL);
		 holdCountTableColumn.setWidth(100);
		 holdCountTableColumn.setText(ReservationMessages.getString("Text.ReserveCount"));

		// one tab per reservation level, titled with its reservation count
		this.biblevelReservationTabItem=new CTabItem(tabFolder,SWT.NONE);
		// Each reservation tab starts with a count of 0 in its title. setReserveTabData rewrites
		// the title with the panel's real count.
		this.biblevelReservationTabItem.setText("0 - " + ReservationMessages.getString("Text.Bib-Level Reservation"));
		biblevelReservationComposite=new ReserveOnSpecifiedLevel(tabFolder, 'b');
		biblevelReservationTabItem.setControl(biblevelReservationComposite);
		
		this.branchlevelReservationTabItem=new CTabItem(tabFolder,SWT.NONE);
		this.branchlevelReservationTabItem.setText("0 - " + ReservationMessages.getString("Text.Branch-Level Reservation"));
		branchlevelReservationComposite=new ReserveOnSpecifiedLevel(tabFolder, 'l');
		branchlevelReservationTabItem.setControl(branchlevelReservationComposite);

		this.itemlevelReservationTabItem=new CTabItem(tabFolder,SWT.NONE);
		this.itemlevelReservationTabItem.setText("0 - " + ReservationMessages.getString("Text.Item-Level Reservation"));
		itemlevelReservationComposite=new ReserveOnSpecifiedLevel(tabFolder, 'i');
		itemlevelReservationTabItem.setControl(itemlevelReservationComposite);
		
		ConfigGui.setControlProperties(this);
		
		// The item tab is shown first, even though later tabs were created after it.
		tabFolder.setSelection(itemSummaryTabItem);
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * An empty override, so SWT's subclass check does not block this Composite subclass.
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * The model's getUpperStatus runs before the three getTextboxInput reads. That array holds
	 * title, author and call number at indexes 0, 1 and 2. Rows go in next, then each column is
	 * packed to fit its content, which replaces the fixed widths set in the constructor.
	 */
	public void setData(){
		m_model.getUpperStatus();
		titleText.setText(m_model.getTextboxInput()[0]);
		authorText.setText(m_model.getTextboxInput()[1]);
		callText.setText(m_model.getTextboxInput()[2]);
		setTableData(m_model.bibSummaryTab());
		
		itemOrderColumn.pack();
		barcodeTableColumn.pack();
		locationTableColumn.pack();
		dueDateTableColumn.pack();
		holdCountTableColumn.pack();
	}
	
	/**
	 * Clears old rows and adds one row per record. Every element must be a BibInformationRecord,
	 * or the cast throws ClassCastException partway through, leaving the rows added so far. An
	 * empty list leaves the table empty. The first column is a 1-based counter, so two records
	 * give rows numbered "1" and "2".
	 */
	public void setTableData(List rsList){
		itemTable.removeAll();
		int index=0;
		int c;
        for(Iterator itr=rsList.iterator();itr.hasNext();){
            index++;
            BibInformationRecord bibInfomation=(BibInformationRecord) itr.next();
            TableItem item=new TableItem(itemTable,SWT.NULL);
            // c restarts at 0 for each row and advances once per cell, so the five setText calls
            // fill columns 0 to 4.
            c=0;
            item.setText(c++,String.valueOf(index));            
            item.setText(c++,bibInfomation.getBarcode());
            item.setText(c++,bibInfomation.getLocation());
            
            // A record with no due date shows "-". Otherwise the date is formatted through
            // DateOperator's locale formatting.
            if(bibInfomation.getDueDate()== null){
             	item.setText(c++,"-");
            }else{
             	item.setText(c++,DateOperator.toDateLocaleString(bibInfomation.getDueDate()));
            }
            item.setText(c++,String.valueOf(bibInfomation.getNum_Reserve()));       	 
        }
        itemTable.setRedraw(true);
		itemTable.redraw();

	}
	
	/**
	 * Bib and branch panels get bibid and itemid, and the branch panel also gets locId. The item
	 * panel gets itemid and 0. A value of -1 turns off the matching panel's button: bib and branch
	 * depend on bibid, and item-level depends on itemid.
	 */
	public void setReserveTabData(int bibid, int itemid, String locId){
		this.biblevelReservationComposite.initial(bibid,itemid);
		this.branchlevelReservationComposite.initial(bibid,itemid,locId);
		this.itemlevelReservationComposite.initial(itemid, 0);
		
		biblevelReservationComposite.enabledButton((bibid!=-1));
		branchlevelReservationComposite.enabledButton((bibid!=-1));
		itemlevelReservationComposite.enabledButton((itemid!=-1));
		
		// Titles become the count, " - ", then the label. For example, a bib panel holding 3
		// entries gives "3 - " followed by the bib-level label.
		biblevelReservationTabItem.setText(""+this.biblevelReservationComposite.getItemCount()+" - " + ReservationMessages.getString("Text.Bib-Level Reservation"));
		branchlevelReservationTabItem.setText(""+this.branchlevelReservationComposite.getItemCount()+" - " + ReservationMessages.getString("Text.Branch-Level Reservation"));
		itemlevelReservationTabItem.setText(""+this.itemlevelReservationComposite.getItemCount()+" - " + ReservationMessages.getString("Text.Item-Level Reservation"));
	}
		
	/**
	 * Edit and view depend only on session permissions. Bib-level reserve is always enabled.
	 * Branch and item reserve need a selected row (getSelectionIndex is -1 when none is). Item
	 * edit and view need both a selected row and their permission.
	 */
	public void setButtonEnable(){
		editButton.setEnabled(LmSession.hasPermission(editBib,false));
		viewButton.setEnabled(LmSession.hasPermission(viewBib,false));

        reserveBibButton.setEnabled(true);
        reserveBranchButton.setEnabled(itemTable.getSelectionIndex()!=-1);
		reserveItemButton.setEnabled(itemTable.getSelectionIndex()!=-1);
		editItemButton.setEnabled((itemTable.getSelectionIndex()!=-1)&& LmSession.hasPermission(editItem,false));
		viewItemButton.setEnabled((itemTable.getSelectionIndex()!=-1)&& LmSession.hasPermission(viewItem,false));
	}

	/**
	 * Turns off all seven buttons, whatever the selection or permissions.
	 */
	public void setButtonDisable(){
        editButton.setEnabled(false);
        viewButton.setEnabled(false);
		reserveBibButton.setEnabled(false);
		reserveBranchButton.setEnabled(false);
		reserveItemButton.setEnabled(false);
		editItemButton.setEnabled(false);
        viewItemButton.setEnabled(false);
 	}

	/**
	 * Returns -1 when no row is selected.
	 */
	public int getItemTableSelection(){
		return itemTable.getSelectionIndex();
	}
	/**
	 * The index must be an existing row, or SWT's Table.getItem throws IllegalArgumentException.
	 * Columns follow the constructor order, so column 1 is the barcode.
	 */
	public String getItemTableName(int index,int column){
		return itemTable.getItem(index).getText(column);
	}
    /**
     * Afterwards every button reflects the current row selection and permissions, as
     * setButtonEnable computes them.
     */
    public void setDeselection(){		
		setButtonDisable();
        setButtonEnable();
	}
    /**
     * Selecting this way does not send a selection event, so listeners added by
     * addItemTableSelectionListener are not told. Button states are not updated either until
     * setButtonEnable runs.
     */
    public void setItemSummarySelection(int index){
    	itemTable.select(index);
     }
    public int getItemSummarySelection(){
        return itemTable.getSelectionIndex();
    }

    /**
     * Takes an index in creation order: 0 item summary, 1 bib, 2 branch, 3 item.
     */
    public void setTabFolder(int i){
		tabFolder.setSelection(i);
	}

	public int getTabFolderSelect(){
		return tabFolder.getSelectionIndex();
	}
	

	/**
	 * Each add method attaches the caller's listener to one widget and keeps no reference to it.
	 * Enable state still comes from setButtonEnable and setButtonDisable, not from these methods.
	 */
	public void addEditButtonSelectionListener(SelectionListener e){
		editButton.addSelectionListener(e);
	}
	
	public void addViewButtonSelectionListener(SelectionListener e){
		viewButton.addSelectionListener(e);
	}

	public void addBackButtonSelectionListener(SelectionListener e){
		backButton.addSelectionListener(e);
	}

	public void addViewItemSumButtonSelectionListener(SelectionListener e){
		viewItemButton.addSelectionListener(e);
	}

	public void addEditItemSumButtonSelectionListener(SelectionListener e){
		editItemButton.addSelectionListener(e);
	}

	public void addTabFolderSelectionListener(SelectionListener e){
		tabFolder.addSelectionListener(e);
	}

	/**
	 * Fires when the user selects a row in the item table. A listener here can call
	 * setButtonEnable to match the buttons to the new selection.
	 */
	public void addItemTableSelectionListener(SelectionListener e){
		itemTable.addSelectionListener(e);
	}

	public void addBibReserveItemSummaryButtonSelectionListener(SelectionListener e){
		reserveBibButton.addSelectionListener(e);
	}

	public void addBranchReserveItemSummaryButtonSelectionListener(SelectionListener e){
		reserveBranchButton.addSelectionListener(e);
	}

	public void addItemReserveItemSummaryButtonSelectionListener(SelectionListener e){
		reserveItemButton.addSelectionListener(e);
	}

}
