/*
 * Builds the serials browser inside its parent, registering a bib browser and an item browser, and
 * wires table selection, table double-click and the print button. A selection stores the chosen
 * row and, for bib rows, its bibid, then turns the summary and relink buttons on or off and
 * refreshes the info panel. A double-click on a bib row either sets the check flag or clears the
 * table and browses a second level. An owner reads getSelectedBibId and getCheckOpenSummary from
 * listeners it adds after these.
 */
package com.lm.serials.checkin;

import com.lm.common.recordmanager.recordbrowser.BrowserTableItem;
import com.lm.common.recordmanager.recordbrowser.model.RecordIdList;
import com.lm.common.recordmanager.recordbrowser.print.BrowserPrint;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class SerBrowserController
{
	private SerBrowserComposite	browser;
	private Table				table;
	/**
	 * Row from getDataList at the most recently selected table index.
	 */
	private BrowserTableItem	sumRecord;
	/**
	 * Bibid kept as text; it is written by selection and double-click only when the current record
	 * type is 'b'.
	 */
	private String				bibid;
	private Button				printButton;
	private Button				summaryButton;
	private Button				relinkButton;
	/**
	 * True only after a double-clicked bib row has value 2 equal to "1"; every double-click first
	 * resets it to false.
	 */
	private boolean				check;

	public SerBrowserController(Composite parent)
	{
		ArrayList<IBrowser> register = new ArrayList<IBrowser>();
		register.add(new BibBrowser());
		register.add(new ItemBrowser());

		this.browser = new SerBrowserComposite(parent, SWT.NONE, register);
		// Attachments at 0 and 100 percent stretch the browser to all four edges of the parent.
		FormData fd_browser = new FormData();
		fd_browser.top = new FormAttachment(0, 0);
		fd_browser.bottom = new FormAttachment(100, 0);
		fd_browser.left = new FormAttachment(0, 0);
		fd_browser.right = new FormAttachment(100, 0);
		this.browser.setLayoutData(fd_browser);

		this.printButton = this.browser.getPrintButton();
		this.relinkButton = this.browser.getRelinkButton();
		this.summaryButton = this.browser.getSummaryButton();
		this.table = this.browser.getTable();

		this.table.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				int selected = table.getSelectionIndex();
				// Table rows and getDataList share one order, so the selection index picks the
				// matching row.
				sumRecord = SerBrowserController.this.browser.getDataList().get(selected);
				System.out.println(sumRecord.toString());
				// RECORDLIST and Z3950 searches disable previous/next by passing -1; other
				// strategies enable them from the selected row.
				if(browser.getISearchExpression().getStrategy().trim().equals("RECORDLIST") || browser.getISearchExpression().getStrategy().trim().equals("Z3950"))
					browser.setEnablePreviousNext(-1);
				else
				{
					browser.setEnablePreviousNext(selected);
					browser.addListenerPreviousNextBtn(sumRecord);
				}
					
				if (browser.getCurrentRecordType() == 'b')
				{
					bibid = sumRecord.getValue(3);
					// Needs all digits and not "0": "123" enables both buttons and shows info for
					// 123, while "" or "0" disables them and shows info "0".
					if (bibid.matches("\\d+") && !bibid.equals("0"))
					{
						summaryButton.setEnabled(true);
						relinkButton.setEnabled(true);
						browser.setSelectedId(Integer.parseInt(bibid));
						browser.createInfoComposite(bibid);
					}
					else
					{
						summaryButton.setEnabled(false);
						relinkButton.setEnabled(false);
						browser.createInfoComposite("0");
					}
				}
				else if (browser.getCurrentRecordType() == 'i')
					browser.createInfoComposite(sumRecord.getValue(5));
				else
					browser.createInfoComposite("0");

			}
		});

		this.table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				// The info panel is reset to "0" before any double-click handling.
				browser.createInfoComposite("0");
				check = false;
				if(browser.getCurrentRecordType() == 'b')
				{
					BrowserTableItem browRecord;
					int doubleSelected = table.getSelectionIndex();
					
					// getSelectionIndex returns -1 when no row is selected; nothing else happens
					// then.
					if (doubleSelected != -1)
					{
						browRecord = browser.getDataList().get(doubleSelected);
						bibid = browRecord.getValue(3);
						// Empty value 2 only prints a message, "1" sets check so the owner can
						// open the summary, and any other value drills down using value 4.
						if (browRecord.getValue(2) == null || browRecord.getValue(2).equals(""))
							System.out.println("Can not found any entry");
						else if (browRecord.getValue(2).equals("1"))
							check = true;
						else
						{
							check = false;
							table.removeAll();
							browser.browseLevel2(browRecord.getValue(4));
						}
					}
				}
			}
		});

		this.printButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The printout gets one record ID per row of the current data list.
				BrowserPrint bp = new BrowserPrint(browser.getTable(), browser.getCurrentRecordType(), browser.getISearchExpression(),
						getRecordList(browser.getCurrentRecordType(), browser.getDataList()));
				bp.print();
			}
		});

	}

	/**
	 * Listeners added here run after the constructor's own double-click listener, so check is
	 * already set when they read it.
	 */
	public void addTableDoubleClickListener(MouseListener l)
	{
		this.table.addMouseListener(l);
	}

	public void addSummaryButtonSelectionListener(SelectionListener l)
	{
		this.summaryButton.addSelectionListener(l);
	}

	public void addRelinkButtonSelectionListener(SelectionListener l)
	{
		this.relinkButton.addSelectionListener(l);
	}

	/**
	 * Builds one ID per row in list order. For 'i' rows it uses value 5, or -1 when that value is
	 * empty. For 'b' rows it uses value 3, or else the pair of values 4 and 2. Any other type
	 * gives an empty list.
	 */
	private RecordIdList getRecordList(char rectype, ArrayList<BrowserTableItem> dataList)
	{
		RecordIdList recordidList = new RecordIdList();

		for (int i = 0; i < dataList.size(); i++)
		{
			if (rectype == 'i')
			{
				if (!dataList.get(i).getValue(5).equals(""))
					recordidList.addRecordId(Integer.parseInt(dataList.get(i).getValue(5)));
				else
					recordidList.addRecordId(-1);

			}
			else if (rectype == 'b')
			{
				if (!dataList.get(i).getValue(3).equals(""))
					recordidList.addRecordId(Integer.parseInt(dataList.get(i).getValue(3)));
				else
					recordidList.addRecordId(Integer.parseInt(dataList.get(i).getValue(4)), Integer.parseInt(dataList.get(i).getValue(2)));
			}
		}
		return recordidList;
	}

	/**
	 * Valid only after a numeric bibid was stored; Integer.parseInt throws on null or non-numeric
	 * text.
	 */
	public int getSelectedBibId()
	{
		return Integer.parseInt(this.bibid);
	}

	public boolean getCheckOpenSummary()
	{
		return this.check;
	}

	public Composite getBrowser()
	{
		return this.browser;
	}
}
