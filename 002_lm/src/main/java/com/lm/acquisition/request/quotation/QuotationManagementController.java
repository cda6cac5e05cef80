/*
 * Builds a quotation management screen: it creates the view so it fills its parent, attaches a
 * handler to each button, table event and context-menu item, and loads the rows. The handlers
 * share one list of management rows and one selected index. The same list object is given to the
 * view once and then refilled in place, so the virtual table always reads the current rows. Every
 * handler that opens a dialog or cancels reads records.get(selectedIndex), and the buttons that
 * trigger them are disabled whenever the selection is reset. Import reads a CSV file of request
 * lines and opens a request dialog with them.
 */
package com.lm.acquisition.request.quotation;

import au.com.bytecode.opencsv.bean.CsvToBean;
import au.com.bytecode.opencsv.bean.HeaderColumnNameTranslateMappingStrategy;

import com.lm.acquisition.request.common.QuotationPriceDialog;
import com.lm.acquisition.request.impl.QuotationWorkflow;
import com.lm.acquisition.request.quotation.model.QuotationManagementModel;
import com.lm.acquisition.request.quotation.model.QuotationManagementRecord;
import com.lm.acquisition.request.quotation.model.QuotationRequestRecord;
import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;

public class QuotationManagementController
{
	private QuotationManagementView quotationManagementView;
	private QuotationManagementModel model;
	
	/**
	 * The view receives this exact list object in the constructor, so reloads must clear and
	 * refill it rather than assign a new list.
	 */
	private ArrayList<QuotationManagementRecord> records = new ArrayList<>();
	
	private ResourceBundle messages;
	
	/**
	 * -1 means no row is selected; it is set by single and double clicks on the table and reset by
	 * refreshTableData.
	 */
	private int selectedIndex = -1;
	
	public QuotationManagementController(Composite parent)
	{
		model = new  QuotationManagementModel();
		messages = ResourceBundle.getBundle(
				"com.lm.acquisition.request.quotation.message.QuotationRequest",
				new Locale(Config.getLanguage(),Config.getCountry()));
		
		quotationManagementView = new QuotationManagementView(parent, SWT.NONE,messages);
		// Attaching all four edges at 0% and 100% with no offset makes the view fill the parent,
		// which must use a FormLayout for this FormData to apply.
		FormData fd_quotationView = new FormData();
		fd_quotationView.top = new FormAttachment(0, 0);
		fd_quotationView.bottom = new FormAttachment(100, 0);
		fd_quotationView.left = new FormAttachment(0, 0);
		fd_quotationView.right = new FormAttachment(100, 0);

		quotationManagementView.setLayoutData(fd_quotationView);
		

		quotationManagementView.addBtnComparePriceListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) 
			{
				// selectedIndex is valid here because Compare is enabled only after a row with at
				// least one submitted vendor was selected.
				ComparePriceDialog dialog = new ComparePriceDialog(quotationManagementView.getShell(),
						records.get(selectedIndex).getPriceReqId());
				
				int error = dialog.open();
				// A return of 0 from the dialog is treated as success and reloads the rows; any
				// other value leaves the table as it is.
				if (error==0)
				{
					refreshTableData();
				}
				
			}
		});
		
		quotationManagementView.addBtnViewListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) 
			{
				QuotationRequestDialog dialog = new QuotationRequestDialog(quotationManagementView.getShell(),
						quotationManagementView.getStyle(),
						records.get(selectedIndex).getPriceReqId());
				
				dialog.open();
			}
		});
		
		quotationManagementView.addBtnCancelListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) 
			{
				QuotationManagementRecord record = records.get(selectedIndex);
				
				String title = messages.getString("CancelQuotation.Ask");
				String message = String.format(messages.getString("CancelQuotation.Ask.Confirm"), 
						record.getPriceReqId());
				
				int answer = Messenger.ask(
						quotationManagementView.getShell(), 
						title, message);
				
				// Any answer other than YES leaves the quotation untouched.
				if (answer == SWT.YES)
				{
					QuotationWorkflow workflow = new QuotationWorkflow();
					int row = workflow.cancelQuotation(record.getPriceReqId());
					
					// cancelQuotation returns a row count; 0 means nothing was cancelled, so an
					// error is shown and the table is not reloaded.
					if (row==0)
					{
						String error_title = messages.getString("CancelQuotation.Error");
						String error_message = String.format(messages.getString("CancelQuotation.Error.ErrorOccur"),
								record.getPriceReqId());
						Messenger.error(quotationManagementView.getShell(), 
								error_title, error_message);
					}
					else
					{
						String complete_title = messages.getString("CancelQuotation.Complete");
						String complete_message = String.format(messages.getString("CancelQuotation.Complete.Detail"),
								record.getPriceReqId());
						
						
						Messenger.info(quotationManagementView.getShell(), 
								complete_title, complete_message);
						refreshTableData();
					}
				}
			}
		});
		
		quotationManagementView.addBtnRefreshListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) 
			{
				refreshTableData();
				
			}
		});
		

		quotationManagementView.addBtnImportListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) 
			{
				openImportDialog();
				
			}
		});
		
		
		quotationManagementView.addTableSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) {
			
				// SWT returns -1 when no row is selected.
				int selected = ((Table)e.getSource()).getSelectionIndex();
				
				selectedIndex = selected;
				if (selected>=0)
				{
					// For example, a row with 2 submitted vendors gives 1|4|2 = 7 and enables all
					// three buttons; a row with 0 gives 5 and leaves Compare disabled.
					int buttons = QuotationManagementView.VIEW_BUTTON |
							QuotationManagementView.CANCEL_BUTTON;
					QuotationManagementRecord rec = records.get(selected);
					if (rec.getNoOfSubmittedVendor()>0)
					{
						buttons|=QuotationManagementView.COMPARE_BUTTON;
					}
					quotationManagementView.setButtonsEnabled(buttons);
				}
				else
				{
					quotationManagementView.setButtonsEnabled(QuotationManagementView.NO_BUTTON);
				}
			}
		});
		
		quotationManagementView.addTableMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseDoubleClick(MouseEvent e) 
			{
				int selected = ((Table)e.getSource()).getSelectionIndex();
				
				selectedIndex = selected;
				
				// A double-click with no row selected stores -1 and opens nothing.
				if (selected < 0)
				{
					return;
				}
				
				QuotationRequestDialog dialog = new QuotationRequestDialog(quotationManagementView.getShell(),
						quotationManagementView.getStyle(),
						records.get(selectedIndex).getPriceReqId());
				
				dialog.open();
				
			}
		});
		
		quotationManagementView.addTableHiddenMenu(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				// This menu is reachable without the button gating, so it checks the selection
				// itself.
				if (selectedIndex!=-1)
				{
					QuotationPriceDialog dialog = new QuotationPriceDialog(quotationManagementView.getShell(),
							records.get(selectedIndex).getPriceReqId());
					dialog.open();
				}
				
			}
		});
		
		// The data listener is installed on the shared list before the first refresh sets the item
		// count.
		quotationManagementView.setTableData(records);
		refreshTableData();
	}

	private void openImportDialog()
	{
		String path="";
		
		FileDialog file_dialog = new FileDialog(quotationManagementView.getShell());
		// open returns null when the user cancels the dialog.
		path = file_dialog.open();
		
		if (path==null)
		{
			return;
		}
		
		// This local list of imported request lines hides the records field.
		ArrayList<QuotationRequestRecord> records = getRequestFromCSV(path);
		// null from a read failure and an empty file both skip the dialog.
		if (records!=null && records.size()>0)
		{

			QuotationRequestDialog dialog = new QuotationRequestDialog(
					quotationManagementView.getShell(),records);
			int error = dialog.open();
			if (error==0)
			{
				refreshTableData();
			}
		}
	}
	

	private ArrayList<QuotationRequestRecord> getRequestFromCSV(String filename)
	{
		// The first character is read; if it is U+FEFF the BOM is consumed and discarded,
		// otherwise the file is reopened so that character is not lost from the first header.
		int UTF8_BOM_code = 0xFEFF;
		InputStreamReader sr = null;
		
		try
		{
			int dummy;
			sr = new InputStreamReader(new FileInputStream(filename), "UTF-8");
			
			//Check that file UTF8 BOM.
			dummy = 0;
			try
			{
				dummy = sr.read();
				
				if (dummy!=UTF8_BOM_code)
				{
					sr.close();
					sr = new InputStreamReader(new FileInputStream(filename),"UTF-8");
				}
			}
			catch (IOException e)
			{
				Logger.getLogger(getClass()).error("Error opening file.",e);
				closeQuietly(sr);
				return null;
			}
			
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.getLogger(getClass()).error("Unsupport encoding.",e);
			return null;
		}
		catch (FileNotFoundException e)
		{
			Logger.getLogger(getClass()).error(
					"File not found at: "+filename,
					e);
			return null;
		}
		// Keys are the exact CSV header texts and values are the QuotationRequestRecord property
		// names they fill.
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("Title", "title");
		map.put("Author", "author");
		map.put("ISN", "isbn");
		map.put("Year", "year");
		map.put("Publisher", "publisher");
		map.put("Request by", "requestBy");
		map.put("Resource type", "resType");
		map.put("Full price", "fullPrice");
		map.put("Discount (percent)", "discount");
		map.put("Net price", "netPrice");
		
		
		HeaderColumnNameTranslateMappingStrategy<QuotationRequestRecord> strat = 
				new HeaderColumnNameTranslateMappingStrategy<>();
		strat.setType(QuotationRequestRecord.class);
		strat.setColumnMapping(map);
		
		CsvToBean<QuotationRequestRecord> csv = new CsvToBean<>();
		ArrayList<QuotationRequestRecord> records;
		// The reader is closed in finally whether parse returns or throws; an exception from parse
		// still propagates to the caller.
		try
		{
			records = (ArrayList<QuotationRequestRecord>) csv.parse(strat, sr);
		}
		finally
		{
			closeQuietly(sr);
		}
		
		return records;
		
	}
	
	/**
	 * A failure to close is logged and swallowed, so callers continue normally.
	 */
	private void closeQuietly(InputStreamReader reader)
	{
		try
		{
			reader.close();
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error("Error closing file.",e);
		}
	}
	

	public QuotationManagementView getQuotationView()
	{
		return quotationManagementView;
	}
	
	/**
	 * The list contents are replaced in place so the view's reference stays valid.
	 */
	public void retrieveData()
	{
		ArrayList<QuotationManagementRecord> temps = 
				model.getQuotationManagementRecords();
		records.clear();
		records.addAll(temps);
	}
	
	/**
	 * After reloading, view.refresh resets the item count and disables the selection buttons,
	 * which matches selectedIndex being -1.
	 */
	public void refreshTableData()
	{
		records.clear();
		selectedIndex = -1;
		retrieveData();
		quotationManagementView.refresh(records);
	}
	
	
}
