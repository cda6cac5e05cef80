/*
 * Shows the bibs and requests found as duplicates of one request and returns the user's decision.
 * The constructor merges both lists into resourceList, and createContents binds that list to a
 * virtual table whose data listener fills the rows. Selecting a row enables View and Merge
 * according to the row's type. View opens the bib or request without closing the dialog, while
 * Approve, Deny and Merge store a result and close the shell. open blocks in an event loop until
 * then and returns that result.
 */
package com.lm.acquisition.request.common;

import com.lm.acquisition.common.RequestOperator;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ResourceDuplicationDialog extends Dialog {

	/**
	 * Result codes returned by open; the Close button leaves result at CLOSE, while Merge returns
	 * the selected request's id in place of one of these codes.
	 */
	public static final int APPROVE = 1;
	public static final int DENY = 2;
	public static final int CLOSE = 0;
	
	protected int result = CLOSE;
	protected Shell shell;
	
	private Table table;
	private Button btnView;
	private Button btnClose;
	private Button btnApprove;
	private Button btnDeny;
	
	/**
	 * Row model in table order; it is never empty, because the constructor adds a placeholder row
	 * when both input lists are empty.
	 */
	private ArrayList<ResourceRecord> resourceList;
	
	private TableColumn tcBibid;
	private TableColumn tcTitle;
	private TableColumn tcResourceType;
	private TableColumn tcStatus;
	private TableColumn tcCreated;
	private Button btnMerge;
	private TableColumn tcYear;
	
	/**
	 * Create the dialog listing the duplicated bibs and requests.
	 * @param parent
	 * @param bibId the bib id, or -1 if none
	 * @param reqId the request id
	 * @param bibList the duplicated bibs
	 * @param requestList the duplicated requests
	 */
	public ResourceDuplicationDialog(Shell parent, int bibId, int reqId, ArrayList<AcqOrderRecord> bibList, ArrayList<AcqOrderRecord> requestList) {
		super(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		
		// For example, reqId 42 with bibId 7 gives the title 'Duplicated Resource(s) for r42, b7',
		// and a bibId of -1 leaves the bib part off.
		String text = "Duplicated Resource(s) for r" + reqId;
		
		if (bibId != -1) {
			text += ", b" + bibId;
		}
		
		setText(text);
		
		resourceList = new ArrayList<ResourceRecord>();
		
		// Bibs come first, and this list order is the table row order.
		for (int i = 0; i < bibList.size(); i++) {
			resourceList.add(new ResourceRecord(bibList.get(i), ResourceRecord.TYPE_BIB));
		}
		
		for (int i = 0; i < requestList.size(); i++) {
			resourceList.add(new ResourceRecord(requestList.get(i), ResourceRecord.TYPE_REQUEST));
		}
		
		// Placeholder row when nothing is duplicated
		if (resourceList.size() == 0) {
			// A null record. Row selection keeps View and Merge disabled for it.
			resourceList.add(new ResourceRecord(null, ResourceRecord.TYPE_NONE));
		}
	}
	
	/**
	 * Open the dialog.
	 * @return the result
	 */
	public int open() {
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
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
		shell = new Shell(getParent(), getStyle());
		shell.setSize(700, 400);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		btnClose = new Button(shell, SWT.FLAT);
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		FormData fd_btnClose = new FormData();
		// The buttons share a 24-pixel strip 5 pixels above the bottom edge: Approve, Deny and
		// Merge run left to right, and View sits just left of Close at the right.
		fd_btnClose.top = new FormAttachment(100, -29);
		fd_btnClose.bottom = new FormAttachment(100, -5);
		fd_btnClose.right = new FormAttachment(100, -5);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("&Close");
		
		btnView = new Button(shell, SWT.FLAT);
		btnView.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex returns -1 when no row is selected, and then nothing opens.
				int index = table.getSelectionIndex();
				
				if (index != -1) {
					ResourceRecord record = resourceList.get(index);
					
					// View is enabled only for bib and request rows, so the else branch handles
					// requests only.
					if (record.getType() == ResourceRecord.TYPE_BIB) {
						RecordIdList recordIdList = new RecordIdList();
						RELiteOperator relite = new RELiteOperator(getParent());
						recordIdList.addRecordId(record.getBibId());
						relite.viewRecord('b', record.getBibId(), recordIdList);
					} else { // is REQUEST
						RequestEditor requestEditor = new RequestEditor(shell);
						// The request is loaded by id into a fresh record before the editor opens
						// over this dialog's shell, which stays open behind it.
						AcqRequestRecord request = new AcqRequestRecord();
						request.setReqId(record.getReqId());
						RequestOperator.loadRequestRecord(request);
						requestEditor.open(2, request);
						
					}
				}
			}
		});
		FormData fd_btnView = new FormData();
		fd_btnView.top = new FormAttachment(100, -29);
		fd_btnView.bottom = new FormAttachment(btnClose, 0, SWT.BOTTOM);
		fd_btnView.right = new FormAttachment(btnClose, -5);
		btnView.setLayoutData(fd_btnView);
		btnView.setText("&View");
		
		btnApprove = new Button(shell, SWT.FLAT);
		btnApprove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = APPROVE;
				shell.close();
			}
		});
		FormData fd_btnApprove = new FormData();
		fd_btnApprove.top = new FormAttachment(100, -29);
		fd_btnApprove.bottom = new FormAttachment(btnClose, 0, SWT.BOTTOM);
		fd_btnApprove.left = new FormAttachment(0, 5);
		btnApprove.setLayoutData(fd_btnApprove);
		btnApprove.setText("&Approve");
		
		btnDeny = new Button(shell, SWT.FLAT);
		btnDeny.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = DENY;
				shell.close();
			}
		});
		FormData fd_btnDeny = new FormData();
		fd_btnDeny.top = new FormAttachment(100, -29);
		fd_btnDeny.bottom = new FormAttachment(btnClose, 0, SWT.BOTTOM);
		fd_btnDeny.left = new FormAttachment(btnApprove, 5);
		btnDeny.setLayoutData(fd_btnDeny);
		btnDeny.setText("&Deny");
		
		btnMerge = new Button(shell, SWT.FLAT);
		btnMerge.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// There is no -1 check here because Merge is enabled only while a request row is
				// selected, so the index always points at a request.
				ResourceRecord record = resourceList.get(table.getSelectionIndex());
				result = record.getReqId();
				shell.close();
			}
		});
		FormData fd_btnMerge = new FormData();
		fd_btnMerge.top = new FormAttachment(btnDeny, 0, SWT.TOP);
		fd_btnMerge.bottom = new FormAttachment(btnDeny, 0, SWT.BOTTOM);
		fd_btnMerge.left = new FormAttachment(btnDeny, 5, SWT.RIGHT);
		btnMerge.setLayoutData(fd_btnMerge);
		btnMerge.setText("&Merge");
		
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = table.getSelectionIndex();
				
				if (index != -1) {
					// The placeholder row disables View, a bib row enables only View, and a
					// request row enables both View and Merge.
					btnView.setEnabled(resourceList.get(index).getType() != ResourceRecord.TYPE_NONE);
					btnMerge.setEnabled(resourceList.get(index).getType() == ResourceRecord.TYPE_REQUEST);
				} else {
					btnView.setEnabled(false);
					btnMerge.setEnabled(false);
				}
			}
		});
		FormData fd_table = new FormData();
		// The table fills the area above the button strip, keeping a 5-pixel margin on every side.
		fd_table.bottom = new FormAttachment(btnClose, -5, SWT.TOP);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		tcBibid = new TableColumn(table, SWT.NONE);
		tcBibid.setWidth(70);
		tcBibid.setText("ID");
		
		tcResourceType = new TableColumn(table, SWT.NONE);
		tcResourceType.setWidth(100);
		tcResourceType.setText("Resource Type");
		
		tcTitle = new TableColumn(table, SWT.NONE);
		tcTitle.setWidth(200);
		tcTitle.setText("Title");
		
		tcYear = new TableColumn(table, SWT.NONE);
		tcYear.setWidth(100);
		tcYear.setText("Year");
		
		tcStatus = new TableColumn(table, SWT.NONE);
		tcStatus.setWidth(100);
		tcStatus.setText("Status");
		
		tcCreated = new TableColumn(table, SWT.NONE);
		tcCreated.setWidth(100);
		tcCreated.setText("Created");
		
		// Both start disabled because no row is selected yet; the table's selection listener is
		// the only place that enables them.
		btnMerge.setEnabled(false);
		btnView.setEnabled(false);
		
		TableOperator.addListenerSetData(table, resourceList);
		ConfigGui.setControlProperties(shell);
		refreshTable();
	}
	
	/**
	 * Zeroing the item count before setting it to the list size makes the virtual table drop
	 * cached rows and request every row again from the data listener.
	 */
	private void refreshTable() {
		table.setItemCount(0);
		table.setItemCount(resourceList.size());
	}
}
