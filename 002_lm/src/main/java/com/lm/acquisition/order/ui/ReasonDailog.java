/*
 * Lets the user pick one reason code from a table and returns its id, or -1 when nothing is
 * chosen. createContents builds the table and buttons, registers the button handlers, fills
 * reasonList from AcqCodes and then sizes the virtual table to that list. The SetData listener and
 * the Select handler both read rows of that same reasonList by index. open blocks in an event loop
 * until the shell is disposed and then returns result.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.AcqCodes;
import com.lm.acquisition.common.record.ReasonRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ReasonDailog extends Dialog
{
	private ResourceBundle messages = ResourceBundle.getBundle ("com.lm.acquisition.order.message.OrderResourceBundle", new Locale(Config.getLanguage(), Config.getCountry()));
	/**
	 * -1 means no reason was picked; it changes only when Select runs with a row selected, so
	 * closing the shell any other way also yields -1.
	 */
	protected int result = -1;
	protected Shell shell;
	private ArrayList<ReasonRecord> reasonList;
	private Table table;
	private Button btnSelect;
	private Button btnCancel;


	/**
	 * Create the dialog.
	 * @param parent
	 */
	public ReasonDailog(Shell parent)
	{
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
		setText("Reason Choose");
		reasonList = new ArrayList<ReasonRecord>();
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public int open()
	{
		createContents();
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
	private void createContents()
	{
		shell = new Shell(getParent(), getStyle());
		shell.setSize(530, 340);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
	
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new FormLayout());
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 5);
		fd_composite.left = new FormAttachment(0, 5);
		fd_composite.bottom = new FormAttachment(100, -5);
		fd_composite.right = new FormAttachment(100, -5);
		composite.setLayoutData(fd_composite);
		
		// VIRTUAL means row text is supplied on demand from reasonList, so the table shows nothing
		// until resetTable sets the item count.
		table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		// Leaves 34 px under the table for the row of buttons.
		fd_table.bottom = new FormAttachment(100, -34);
		fd_table.right = new FormAttachment(100, 0);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tblclmnReasonid = new TableColumn(table, SWT.NONE);
		tblclmnReasonid.setWidth(100);
		tblclmnReasonid.setText(messages.getString("Table.Reason"));
		
		TableColumn tblclmnEndesc = new TableColumn(table, SWT.NONE);
		tblclmnEndesc.setWidth(100);
		tblclmnEndesc.setText(messages.getString("Table.EnDesc"));
		
		TableColumn tblclmnThdesc = new TableColumn(table, SWT.NONE);
		tblclmnThdesc.setWidth(100);
		tblclmnThdesc.setText(messages.getString("Table.ThDesc"));
		
		
		btnCancel = new Button(composite, SWT.FLAT);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		fd_btnCancel.top = new FormAttachment(table, 5, SWT.BOTTOM);
		fd_btnCancel.right = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Cancel");
		
		btnSelect = new Button(composite, SWT.FLAT);
		FormData fd_btnSelect = new FormData();
		fd_btnSelect.bottom = new FormAttachment(100, -5);
		// Select sits 5 px to the left of Cancel, and both sit 5 px above the bottom.
		fd_btnSelect.right = new FormAttachment(btnCancel, -5, SWT.LEFT);
		btnSelect.setLayoutData(fd_btnSelect);
		btnSelect.setText("&Select");
		
		TableOperator.addListenerSetData(table, reasonList);
		
		regisEvent();
		loadReasonList();
		// Must follow loadReasonList, because the item count is taken from reasonList's size,
		// which is zero before loading.
		resetTable();
		
		ConfigGui.setControlProperties(shell);
	}
	
	private void regisEvent()
	{
		btnSelect.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// A click with no row selected does nothing and keeps the dialog open.
				if(table.getSelectionIndex() != -1)
				{
					// A row index maps straight to a reasonList index, because rows are filled
					// from that list in order.
					result = reasonList.get(table.getSelectionIndex()).getReasonId();
					shell.close();
				}
			}
		});
		btnCancel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				result = -1;
				shell.close();
			}
		});
	}
	
	private void resetTable()
	{
		// Setting the count to 0 first drops any cached rows, so a later call redraws from the
		// current list.
		table.setItemCount(0);
		table.setItemCount(reasonList.size());
	}
	
	private void loadReasonList()
	{
		ArrayList<ReasonRecord> reasonList2 = AcqCodes.getReasonList();
		
		// Reasons are taken up to the first one without an English description
		for(int i=0 ; i<reasonList2.size() ; i++)
		{
			// For example, reasons A and B, then X with an empty English description, then C give
			// a list of A and B; C is never reached.
			if(reasonList2.get(i).getEn_desc().equals(""))
				break;
			
			reasonList.add(reasonList2.get(i));
		}
	}
}
