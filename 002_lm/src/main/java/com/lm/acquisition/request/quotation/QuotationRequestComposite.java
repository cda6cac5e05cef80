/*
 * Builds an SWT form for preparing a quotation request. It has an ID field, a checkable table of
 * requests, a checkable table of vendors, a start and end date pair with picker buttons, and
 * Submit and Cancel buttons. The constructor's mode argument picks the variant: 2 makes the form
 * read-only, 3 swaps the ID text for a combo of existing IDs and lets only one vendor stay
 * checked, and any other value leaves both tables multi-check with a right-click selection menu.
 * Both tables are virtual, so a caller passes record lists through the set…TableData methods and
 * then calls refresh with the row counts. The getChecked… methods map checked rows back to IDs by
 * their position in those same lists, and the two Calendar fields hold the chosen dates.
 */
package com.lm.acquisition.request.quotation;

import com.lm.acquisition.request.quotation.model.QuotationRequestRecord;
import com.lm.acquisition.request.quotation.model.QuotationVendorRecord;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.dialog.LmCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class QuotationRequestComposite extends Composite {
	/**
	 * Read only in the constructor and in createcontent: 2 is view mode, 3 is import mode, and any
	 * other value is the default editable layout.
	 */
	private int mode;
	private ResourceBundle messages;
	/**
	 * The ID text and the ID combo share identical bounds beside the ID label, and only one of
	 * them is visible at a time: the text by default, the combo only in import mode.
	 */
	protected Text quotationReqId_text;
	protected Combo quotationReqId_combo;
	protected Table table_req;
	protected Table table_vendor;
	protected Button btnSubmit;
	protected Button btnCancel;
	protected Text startdate_text;
    protected Text enddate_text;
    protected Button startdate_button;
    protected Button enddate_button;
    /**
     * Backing values for the two date fields. They must exist before createcontent runs, because
     * the date texts are filled from them there, and they are mutated in place by the pickers and
     * setters.
     */
    private Calendar startdate;
    private Calendar enddate;    
    /**
     * Row height in pixels shared by labels and text fields. For example, the ID text spans from
     * the label top minus 3 to the label top plus 20, so it is 23 pixels tall and sits 3 pixels
     * above its label.
     */
    private int text_height=23;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public QuotationRequestComposite(Composite parent, int style, int mode, ResourceBundle messages) {
		super(parent, style);
		this.mode = mode;
		this.messages = messages;
		
		setLayout(new FormLayout());
		
		// Both calendars start at the current time in the configured locale.
		startdate = GregorianCalendar.getInstance(Config.getLocale());
        enddate = GregorianCalendar.getInstance(Config.getLocale());
        
		// Widgets must be built before the mode setters below, which hide or reconfigure them.
		createcontent();
		
		// Mode 2 adds no right-click menus at all, mode 3 adds one only to the request table
		// because its vendor table becomes single-check, and every other mode adds one to both
		// tables.
		if (this.mode == 2) {
			setViewMode();
		} else {
			TableOperator.addTableRightClickSelectionMenu(table_req, null);
			if (this.mode == 3) {
				setImportMode();
			} else {
				TableOperator.addTableRightClickSelectionMenu(table_vendor, null);
			}
		}
	}
	
	private void createcontent() {
		Label lblQuotationReqId = new Label(this, SWT.NONE);
		FormData fd_lblQuotationReqId = new FormData();
		fd_lblQuotationReqId.top = new FormAttachment(0, 10);
		// Pinned to fixed pixel offsets from the top-left corner: 10 to 33 vertically and 10 to
		// 180 horizontally.
		fd_lblQuotationReqId.bottom = new FormAttachment(0, text_height+10);
		fd_lblQuotationReqId.left = new FormAttachment(0, 10);
		fd_lblQuotationReqId.right = new FormAttachment(0, 180);
		lblQuotationReqId.setLayoutData(fd_lblQuotationReqId);
		lblQuotationReqId.setText(messages.getString("Text.ID"));

		quotationReqId_text = new Text(this, SWT.BORDER);
		FormData fd_quotationReqId_text = new FormData();
		fd_quotationReqId_text.top = new FormAttachment(lblQuotationReqId, -3, SWT.TOP);
		fd_quotationReqId_text.bottom = new FormAttachment(lblQuotationReqId, text_height-3, SWT.TOP);
		fd_quotationReqId_text.left = new FormAttachment(lblQuotationReqId, 5, SWT.RIGHT);
		fd_quotationReqId_text.right = new FormAttachment(lblQuotationReqId, 120, SWT.RIGHT);
		quotationReqId_text.setLayoutData(fd_quotationReqId_text);
		// Read-only placeholder that shows "New" until setQuotationReqId writes a saved ID into
		// it.
		quotationReqId_text.setEditable(false);
		quotationReqId_text.setText("New");
		
		// Uses exactly the same attachments as the ID text and starts hidden; setImportMode and
		// setViewMode swap which of the two is shown.
		quotationReqId_combo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_quotationReqId_Combo = new FormData();
		fd_quotationReqId_Combo.top = new FormAttachment(lblQuotationReqId, -3, SWT.TOP);
		fd_quotationReqId_Combo.bottom = new FormAttachment(lblQuotationReqId, text_height-3, SWT.TOP);
		fd_quotationReqId_Combo.left = new FormAttachment(lblQuotationReqId, 5, SWT.RIGHT);
		fd_quotationReqId_Combo.right = new FormAttachment(lblQuotationReqId, 120, SWT.RIGHT);
		quotationReqId_combo.setLayoutData(fd_quotationReqId_Combo);
		quotationReqId_combo.setVisible(false);
		
		
		Group group_req = new Group(this, SWT.NONE);
		group_req.setLayout(new FormLayout());
		FormData fd_group_req = new FormData();
		// The request group spans 270 pixels below the ID label (offsets 10 to 280) and stretches
		// across the composite with a 10-pixel margin on each side.
		fd_group_req.top = new FormAttachment(lblQuotationReqId, 10, SWT.BOTTOM);
		fd_group_req.bottom = new FormAttachment(lblQuotationReqId, 280, SWT.BOTTOM);
		fd_group_req.left = new FormAttachment(0, 10);
		fd_group_req.right = new FormAttachment(100, -10);
		group_req.setLayoutData(fd_group_req);
		group_req.setText(messages.getString("Text.SelectRequest"));
		
		Group group_vendor = new Group(this, SWT.NONE);
		group_vendor.setLayout(new FormLayout());
		FormData fd_group_vendor = new FormData();
		// Sits 10 pixels under the request group, is 230 pixels tall, and borrows the request
		// group's left and right edges so the two groups line up.
		fd_group_vendor.top = new FormAttachment(group_req, 10, SWT.BOTTOM);
		fd_group_vendor.bottom = new FormAttachment(group_req, 240, SWT.BOTTOM);
		fd_group_vendor.left = new FormAttachment(group_req, 0, SWT.LEFT);
		fd_group_vendor.right = new FormAttachment(group_req, 0, SWT.RIGHT);
		group_vendor.setLayoutData(fd_group_vendor);
		group_vendor.setText(messages.getString("Text.SelectVendor"));
		
		Composite composite = new Composite(this, SWT.BORDER);
		composite.setLayout(new FormLayout());
		FormData fd_composite = new FormData();
		// The bottom panel takes whatever height remains, down to 5 pixels above the composite's
		// bottom edge.
		fd_composite.top = new FormAttachment(group_vendor, 10, SWT.BOTTOM);
		fd_composite.bottom = new FormAttachment(100, -5);
		fd_composite.left = new FormAttachment(group_vendor, 0, SWT.LEFT);
		fd_composite.right = new FormAttachment(group_vendor, 0, SWT.RIGHT);
		composite.setLayoutData(fd_composite);
		
		// VIRTUAL means rows get their content only when the table asks for it; CHECK gives each
		// row a checkbox, which the getChecked methods read back.
		table_req = new Table(group_req, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		FormData fd_table_req = new FormData();
		fd_table_req.top = new FormAttachment(0, 10);
		fd_table_req.bottom = new FormAttachment(100, -10);
		fd_table_req.left = new FormAttachment(0, 10);
		fd_table_req.right = new FormAttachment(100, -10);
		table_req.setLayoutData(fd_table_req);
		table_req.setHeaderVisible(true);
		table_req.setLinesVisible(true);
		
		// Narrow untitled column 0 sits under the row checkboxes; view mode shrinks it to zero
		// width.
		TableColumn tableReqCheckColumn = new TableColumn(table_req, SWT.NONE);
		tableReqCheckColumn.setWidth(30);
		
		// Column order matters because createcontent hides columns by index at its end, so
		// inserting a column here changes which ones get hidden.
		TableColumn tblclmnTitle = new TableColumn(table_req, SWT.NONE);
		tblclmnTitle.setWidth(200);
		tblclmnTitle.setText(messages.getString("TableHead.Title"));
		
		TableColumn tblclmnAuthor = new TableColumn(table_req, SWT.NONE);
		tblclmnAuthor.setWidth(170);
		tblclmnAuthor.setText(messages.getString("TableHead.Author"));
		
		TableColumn tblclmnIsbnIssn = new TableColumn(table_req, SWT.NONE);
		tblclmnIsbnIssn.setWidth(115);
		tblclmnIsbnIssn.setText(messages.getString("TableHead.ISN"));
		
		TableColumn tblclmnYear = new TableColumn(table_req, SWT.NONE);
		tblclmnYear.setWidth(55);
		tblclmnYear.setAlignment(SWT.CENTER);
		tblclmnYear.setText(messages.getString("TableHead.Year"));
		
		TableColumn tblclmnNoOfRequest = new TableColumn(table_req, SWT.NONE);
		tblclmnNoOfRequest.setWidth(105);
		tblclmnNoOfRequest.setAlignment(SWT.RIGHT);
		tblclmnNoOfRequest.setText(messages.getString("TableHead.NoOfRequest"));
		
		TableColumn tblclmnScore = new TableColumn(table_req, SWT.NONE);
		tblclmnScore.setWidth(60);
		tblclmnScore.setAlignment(SWT.RIGHT);
		tblclmnScore.setText(messages.getString("TableHead.Score"));
		
		TableColumn tblclmnPublisher = new TableColumn(table_req, SWT.NONE);
		tblclmnPublisher.setWidth(120);
		tblclmnPublisher.setText(messages.getString("TableHead.Publisher"));
		
		TableColumn tblclmnRequestBy = new TableColumn(table_req, SWT.NONE);
		tblclmnRequestBy.setWidth(120);
		tblclmnRequestBy.setText(messages.getString("TableHead.RequestBy"));
		
		TableColumn tblclmnResType = new TableColumn(table_req, SWT.NONE);
		tblclmnResType.setWidth(120);
		tblclmnResType.setText(messages.getString("TableHead.ResourceType"));
		
		TableColumn tblclmnFullPrice = new TableColumn(table_req, SWT.NONE);
		tblclmnFullPrice.setWidth(80);
		tblclmnFullPrice.setAlignment(SWT.RIGHT);
		tblclmnFullPrice.setText(messages.getString("TableHead.FullPrice"));
		
		TableColumn tblclmnDiscount = new TableColumn(table_req, SWT.NONE);
		tblclmnDiscount.setWidth(60);
		tblclmnDiscount.setAlignment(SWT.RIGHT);
		tblclmnDiscount.setText(messages.getString("TableHead.Discount"));
		
		TableColumn tblclmnNetPrice = new TableColumn(table_req, SWT.NONE);
		tblclmnNetPrice.setWidth(80);
		tblclmnNetPrice.setAlignment(SWT.RIGHT);
		tblclmnNetPrice.setText(messages.getString("TableHead.NetPrice"));
		
		
		
		// Mirrors the request table: same 10-pixel margins inside its group, virtual, with a
		// checkbox per row.
		table_vendor = new Table(group_vendor, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		FormData fd_table_vendor = new FormData();
		fd_table_vendor.top = new FormAttachment(0,10);
		fd_table_vendor.bottom = new FormAttachment(100,-10);
		fd_table_vendor.left = new FormAttachment(0,10);
		fd_table_vendor.right = new FormAttachment(100,-10);
		table_vendor.setLayoutData(fd_table_vendor);
		table_vendor.setHeaderVisible(true);
		table_vendor.setLinesVisible(true);
		
		TableColumn tableCheckColumn = new TableColumn(table_vendor, SWT.NONE);
		tableCheckColumn.setWidth(30);
		
		TableColumn tblclmnVenderName = new TableColumn(table_vendor, SWT.NONE);
		tblclmnVenderName.setWidth(250);
		tblclmnVenderName.setText(messages.getString("TableHead.VendorName"));
		
		TableColumn tblclmnTotalOrder = new TableColumn(table_vendor, SWT.NONE);
		tblclmnTotalOrder.setWidth(120);
		tblclmnTotalOrder.setAlignment(SWT.RIGHT);
		tblclmnTotalOrder.setText(messages.getString("TableHead.TotalOrder"));
		
		TableColumn tblclmnTotalPayment = new TableColumn(table_vendor, SWT.NONE);
		tblclmnTotalPayment.setWidth(100);
		tblclmnTotalPayment.setAlignment(SWT.RIGHT);
		tblclmnTotalPayment.setText(messages.getString("TableHead.TotalPayment"));
		
		TableColumn tblclmnNote = new TableColumn(table_vendor, SWT.NONE);
		tblclmnNote.setWidth(200);
        tblclmnNote.setText(messages.getString("TableHead.Note"));
        
        Label lblStart = new Label(composite, SWT.NONE);
        FormData fd_lblStart = new FormData();
        fd_lblStart.top = new FormAttachment(0,10);
        fd_lblStart.bottom = new FormAttachment(0, text_height+10);
        fd_lblStart.left = new FormAttachment(0,10);
        fd_lblStart.right = new FormAttachment(0, 80);
        lblStart.setLayoutData(fd_lblStart);
        lblStart.setText(messages.getString("Text.StartDate"));
        
        startdate_text = new Text(composite, SWT.BORDER);
        FormData fd_startdate_text = new FormData();
        fd_startdate_text.top = new FormAttachment(lblStart,-3, SWT.TOP);
        fd_startdate_text.bottom = new FormAttachment(lblStart,text_height-3, SWT.TOP);
        fd_startdate_text.left = new FormAttachment(lblStart,5, SWT.RIGHT);
        fd_startdate_text.right = new FormAttachment(lblStart,100, SWT.RIGHT);
        startdate_text.setLayoutData(fd_startdate_text);
        // Shows the calendar's current time formatted as a locale date.
        startdate_text.setText(DateOperator.toDateLocaleString(startdate.getTime()));
        
        startdate_button = new Button(composite, SWT.NONE);
        FormData fd_startdate_button = new FormData();
        fd_startdate_button.top = new FormAttachment(startdate_text,0, SWT.TOP);
        fd_startdate_button.bottom = new FormAttachment(startdate_text,0,SWT.BOTTOM);
        fd_startdate_button.left = new FormAttachment(startdate_text,6,SWT.RIGHT);
        fd_startdate_button.right = new FormAttachment(startdate_text,26,SWT.RIGHT);
        startdate_button.setLayoutData(fd_startdate_button);
        startdate_button.setText("..");
        // A null or empty result from open means nothing was picked, so the stored date and the
        // text stay unchanged; otherwise startdate is updated in place and the text is reformatted
        // from it.
        startdate_button.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                LmCalendar calendar = new LmCalendar(getShell());
                calendar.setUseLibClose(false);
                calendar.setLockFuture(false);
                calendar.setToday(CircSession.getSystemDate(), -1);
                calendar.setTimeEnable(false);
                String result = calendar.open();
                if (result != null && result.length() > 0){ 
                    startdate.setTime(calendar.getDate());
                    startdate_text.setText(DateOperator.toDateLocaleString(startdate.getTime()));
                }
            }
        });
        
        Label lblEnd = new Label(composite, SWT.NONE);
        FormData fd_lblEnd = new FormData();
        // The end row sits 10 pixels below the start label, and its text and button copy the start
        // row's horizontal edges so both rows align.
        fd_lblEnd.top = new FormAttachment(lblStart,10,SWT.BOTTOM);
        fd_lblEnd.bottom = new FormAttachment(lblStart, text_height+10, SWT.BOTTOM);
        fd_lblEnd.left = new FormAttachment(0,10);
        fd_lblEnd.right = new FormAttachment(0, 80);
        lblEnd.setLayoutData(fd_lblEnd);
        lblEnd.setText(messages.getString("Text.EndDate"));
        
        enddate_text = new Text(composite, SWT.BORDER);
        FormData fd_enddate_text = new FormData();
        fd_enddate_text.top = new FormAttachment(lblEnd,-3, SWT.TOP);
        fd_enddate_text.bottom = new FormAttachment(lblEnd,text_height-3, SWT.TOP);
        fd_enddate_text.left = new FormAttachment(startdate_text,0, SWT.LEFT);
        fd_enddate_text.right = new FormAttachment(startdate_text,0, SWT.RIGHT);
        enddate_text.setLayoutData(fd_enddate_text);
        enddate_text.setText(DateOperator.toDateLocaleString(enddate.getTime()));
       
        enddate_button = new Button(composite, SWT.NONE);
        FormData fd_enddate_button = new FormData();
        fd_enddate_button.top = new FormAttachment(enddate_text,0, SWT.TOP);
        fd_enddate_button.bottom = new FormAttachment(enddate_text,0,SWT.BOTTOM);
        fd_enddate_button.left = new FormAttachment(startdate_button,0, SWT.LEFT);
        fd_enddate_button.right = new FormAttachment(startdate_button,0, SWT.RIGHT);
        enddate_button.setLayoutData(fd_enddate_button);
        enddate_button.setText("..");
        // Same flow as the start-date picker, but it writes into enddate and enddate_text.
        enddate_button.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                LmCalendar calendar = new LmCalendar(getShell());
                calendar.setUseLibClose(false);
                calendar.setLockFuture(false);
                calendar.setToday(CircSession.getSystemDate(), -1);
                calendar.setTimeEnable(false);
                String result = calendar.open();
                if (result != null && result.length() > 0){ 
                	enddate.setTime(calendar.getDate());
                	enddate_text.setText(DateOperator.toDateLocaleString(enddate.getTime()));
                }
            }
		});

		// Cancel is anchored to the panel's bottom-right corner, and Submit sits 5 pixels to its
		// left on the same bottom edge; both take their natural size because only two edges are
		// attached.
		btnCancel = new Button(composite, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		fd_btnCancel.right = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Cancel");

		btnSubmit = new Button(composite, SWT.NONE);
		FormData fd_btnSubmit = new FormData();
		fd_btnSubmit.bottom = new FormAttachment(btnCancel, 0, SWT.BOTTOM);
		fd_btnSubmit.right = new FormAttachment(btnCancel, -5, SWT.LEFT);
		btnSubmit.setLayoutData(fd_btnSubmit);
		btnSubmit.setText("&Submit");
		
		// Hides columns by giving them width 0 and making them non-resizable, so the user cannot
		// drag them open. Outside import mode, every column from index 7 on (Publisher through Net
		// Price in creation order) is hidden. In import mode only indices 5 and 6 (request count
		// and Score) are hidden, so the price columns show.
		if (mode != 3) {
			for (int i = 7; i < table_req.getColumnCount(); i++) { 
				table_req.getColumn(i).setWidth(0);
				table_req.getColumn(i).setResizable(false);
			}
		} else {
			table_req.getColumn(5).setWidth(0);
			table_req.getColumn(5).setResizable(false);
			table_req.getColumn(6).setWidth(0);
			table_req.getColumn(6).setResizable(false);
		}

	}
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Import mode: the combo replaces the ID text, and the vendor table behaves like a radio
	 * group.
	 */
	private void setImportMode() {
		quotationReqId_text.setVisible(false);
		quotationReqId_combo.setVisible(true);
		
		table_vendor.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
            	// detail equals SWT.CHECK only when a checkbox is toggled, so plain row clicks are
            	// ignored. Every other row is then unchecked, which leaves at most one vendor
            	// checked; unchecking the current row leaves none.
            	if (event.detail == SWT.CHECK) {
            		for (int i = 0; i < table_vendor.getItemCount(); i++) {
            			if (table_vendor.getItem(i) != event.item ) {
            				table_vendor.getItem(i).setChecked(false);
            			}
            		}
            	}
            }
        });
	}
	
	/**
	 * View mode: the checkbox columns shrink to zero width, the date buttons and Submit are
	 * hidden, and the date texts become read-only, leaving the renamed Close button as the only
	 * action.
	 */
	private void setViewMode() {
		quotationReqId_text.setVisible(true);
		quotationReqId_combo.setVisible(false);
		
		table_req.getColumn(0).setWidth(0);
		table_req.getColumn(0).setResizable(false);
		table_vendor.getColumn(0).setWidth(0);
		table_vendor.getColumn(0).setResizable(false);
		startdate_button.setVisible(false);
		enddate_button.setVisible(false);
		btnSubmit.setVisible(false);
		startdate_text.setEditable(false);
		enddate_text.setEditable(false);
		
		btnCancel.setText("&Close");
	}
	
	/**
	 * Item 0 is "New" with data -1, then one item is added per ID, each keyed by its decimal
	 * string with the Integer as its data, and "New" is selected. The combo is never cleared, so
	 * calling this twice repeats "New" and every ID; a null list leaves only "New".
	 */
	public void setQuotationReqIdComboItems(ArrayList<Integer> pricereqid_list) {
		quotationReqId_combo.add("New");
		quotationReqId_combo.setData("New", -1);
		quotationReqId_combo.select(0);
		if (pricereqid_list != null) { 
			for (int i = 0; i < pricereqid_list.size(); i++) {
				quotationReqId_combo.add(String.valueOf(pricereqid_list.get(i)));
				quotationReqId_combo.setData(String.valueOf(pricereqid_list.get(i)), pricereqid_list.get(i));
			}
		}
	}
	
	/**
	 * Resetting each count to 0 before applying the new count drops the existing virtual items, so
	 * every row is requested again even when the count has not changed.
	 */
	public void refresh(int request_count, int vendor_count) {
		table_req.setItemCount(0);
		table_req.setItemCount(request_count);
		table_vendor.setItemCount(0);
		table_vendor.setItemCount(vendor_count);
	}
	
	/**
	 * Hands the list to TableOperator for the table's data callback. The row count is set
	 * separately by refresh, and getCheckedRequestId later reads row i back as records.get(i).
	 */
	public void setRequestTableData(ArrayList<QuotationRequestRecord> records) {
		TableOperator.addListenerSetData(table_req, records);
	}
	
	public void setVendorTableData(ArrayList<QuotationVendorRecord> records) {
		TableOperator.addListenerSetData(table_vendor, records);
	}
	
	public void addSubmitButtonSelectionListener(SelectionListener l) {
		btnSubmit.addSelectionListener(l);
	}
	
	public void addCancelButtonSelectionListener(SelectionListener l) {
		btnCancel.addSelectionListener(l);
	}
	
	public void addQuotationComboSelectionListener(SelectionListener l) {
		quotationReqId_combo.addSelectionListener(l);
	}
	
	/**
	 * Writes only the read-only text field; the combo is left as it is.
	 */
	public void setQuotationReqId(int priceReqId) {
		quotationReqId_text.setText(String.valueOf(priceReqId));
	}
	
	public int getSelectedQuotationReqId() {
		int pricereqid = -1;
		// Index 0 is "New" and index -1 means nothing is selected, and both return -1. Otherwise
		// the selected item's text is the key for the Integer stored by
		// setQuotationReqIdComboItems: with IDs [15, 22], selecting index 2 finds item "22" and
		// returns 22.
		if (quotationReqId_combo.getSelectionIndex() > 0) {
			pricereqid = (Integer) quotationReqId_combo.getData(quotationReqId_combo.getItem(quotationReqId_combo.getSelectionIndex()));
		}
		return pricereqid;
	}
	
	/**
	 * Copies the given time into the existing Calendar, so a Calendar handed out earlier by
	 * getStartDate sees the change, and then refreshes the text.
	 */
	public void setStartDate(Date startdate) {
		this.startdate.setTime(startdate);
		startdate_text.setText(DateOperator.toDateLocaleString(this.startdate.getTime()));
	}
	
	/**
	 * Returns the live Calendar, not a copy; changes made through it alter this composite's date
	 * but do not update the text field.
	 */
	public Calendar getStartDate() {
		return this.startdate;
	}
	
	/**
	 * Same in-place update as setStartDate, applied to the end date and its text.
	 */
	public void setEndDate(Date enddate) {
		this.enddate.setTime(enddate);
		enddate_text.setText(DateOperator.toDateLocaleString(this.enddate.getTime()));
	}
	
	public Calendar getEndDate() {
		return this.enddate;
	}
	
	/**
	 * Returns, in ascending order, the row positions of every checked request row; the result is
	 * empty if none are checked.
	 */
	public ArrayList<Integer> getCheckedRequestIndex(ArrayList<QuotationRequestRecord> records) {
		ArrayList<Integer> checked_index = new ArrayList<Integer>();
		for (int i = 0; i < table_req.getItemCount(); i++) {
			boolean checked = table_req.getItem(i).getChecked();
			if (checked) {
				checked_index.add(i);
			}
		}
		return checked_index;
	}
	
	/**
	 * Row i is taken to show records.get(i), so the list must be in the same order as the table
	 * and at least as long as its item count, or get throws IndexOutOfBoundsException.
	 */
	public ArrayList<Integer> getCheckedRequestId(ArrayList<QuotationRequestRecord> records) {
		ArrayList<Integer> checked_req = new ArrayList<Integer>();
		for (int i = 0; i < table_req.getItemCount(); i++) {
			boolean checked = table_req.getItem(i).getChecked();
			if (checked) {
				checked_req.add(records.get(i).getReqId());
			}
		}
		return checked_req;
	}
	
	/**
	 * Uses the same position-based mapping for vendors; in import mode the single-check listener
	 * keeps the result to at most one ID.
	 */
	public ArrayList<Integer> getCheckedVendorId(ArrayList<QuotationVendorRecord> records) {
		ArrayList<Integer> checked_vendor = new ArrayList<Integer>();
		for (int i = 0; i < table_vendor.getItemCount(); i++) {
			boolean checked = table_vendor.getItem(i).getChecked();
			if (checked) {
				checked_vendor.add(records.get(i).getVenId());
			}
		}
		
		return checked_vendor;
	}
}
