/*
 * SWT window that exports every bibliographic record whose REC_STATE is not s or d and whose
 * UPDATED time is before the current time, in pages of 100000 ids. Refresh starts a PreviewThread
 * that counts those records and sets maxrecord and maxpage. Save as then starts a ProcessThread
 * that reads the ids page by page with LIMIT and OFFSET, logs each page to a .txt file and passes
 * the ids to BibExport for an ISO2709 .mrc file. Both threads share the page counters, the
 * prepared statement and the thread fields with the window. They post all progress text through
 * display.asyncExec, since only the UI thread may change widgets.
 */
package com.lm.tools.marc;

import com.lm.catalogue.import_export.library.BibExport;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMStyledText;
import com.lm.common.recordmanager.RecordOperator;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class MARCExporting
{

	protected Shell		shell;
	private DbParam		db;

	private LMStyledText	infoText;
	private Thread			previewThread	= null;
	private Thread			processThread	= null;

	private String			path;
	private LMStyledText	fileText;
	private Display		display;

	/**
	 * Rows per page, used both as the LIMIT and as the OFFSET step.
	 */
	private final int	pagesize		= 100000;
	/**
	 * maxpage is set only by the preview, so before any preview finishes it is 0 and an export
	 * loops over no pages. currentrow is the OFFSET of the next page.
	 */
	private int			maxrecord		= 0;
	private int			maxpage			= 0;
	private int			currentrow		= 0;

	private final String	sqlCountAllByID			= "SELECT count(bb.bibid) bibid from "+Config.getSchema()+".bibbase bb where bb.REC_STATE NOT IN ('s','d') AND bb.UPDATED < CURRENT TIMESTAMP";
	/**
	 * The parameters are LIMIT then OFFSET. Ordering by bibid gives every page the same row order,
	 * so pages line up between queries.
	 */
	private final String	queryAllAvailable	= "SELECT distinct(bb.bibid) bibid from "+Config.getSchema()+".bibbase bb where bb.REC_STATE NOT IN ('s','d') AND bb.UPDATED < CURRENT TIMESTAMP order by bb.bibid LIMIT ? OFFSET ?";
	private PreparedStatement	pps;

	public static void main(String[] args)
	{
		try
		{
			// Config must be initialised before the window object is built, because the SQL field
			// initialisers call Config.getSchema().
			Config.initial('a');
			RecordOperator.initial();
			StringOperator.initial();
			DateOperator.initial();
			MARCExporting window = new MARCExporting();
			window.open();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public MARCExporting()
	{
		db = DbConfig.getInstance();
		
		try
		{
			// Prepared once here. If this fails, the error is only printed and ProcessThread
			// prepares the statement again.
			pps = db.prepareStatement(queryAllAvailable);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open()
	{
		display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		// SWT event loop: it dispatches pending events and sleeps when none are queued, until the
		// window is closed.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents()
	{
		shell = new Shell();
		shell.setSize(600, 600);
		shell.setText("SWT Application");
		shell.setLayout(new FormLayout());
		DialogOperator.setCenterOnDisplay(shell);

		LMLabel fileLabel = new LMLabel(shell, SWT.NONE, "File initial: ");
		fileLabel.onPosition(0, 7, 0, 29, 0, 5, 0, 85);

		fileText = new LMStyledText(shell, SWT.BORDER | SWT.READ_ONLY);
		fileText.attachRightOf(fileLabel, -2, 0, 5, 305);

		final LMButton fileButton = new LMButton(shell, SWT.FLAT, "Save as", null);
		fileButton.attachRightOf(fileText, 0, 0, 5, 85);

		final LMButton refreshButton = new LMButton(shell, SWT.FLAT, "Refresh", null);
		refreshButton.onPosition(0, 5, 0, 29, 100, -85, 100, -5);

		infoText = new LMStyledText(shell, SWT.BORDER | SWT.READ_ONLY);
		infoText.attachDetailedBottomOf(fileLabel, 0, 5, null, 100, -5, null, 0, 5, null, 100, -5);

		fileButton.setEnabled(false);

		refreshButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				StringBuffer buff = new StringBuffer();
				// A running preview or export is interrupted before a new count starts. Each
				// thread looks at its flag only after its query returns.
				if (previewThread != null)
				{
					previewThread.interrupt();
					buff.append("Preview interrupted at " + DateOperator.toDateTimeLocaleString(new Date()) + "\n");
				}
				if (processThread != null)
				{
					processThread.interrupt();
					buff.append("Process interrupted at " + DateOperator.toDateTimeLocaleString(new Date()) + "\n");

				}
				buff.append("Search Begin " + DateOperator.toDateTimeLocaleString(new Date()) + "\n");
				infoText.setText(infoText.getText() + buff.toString());

				previewThread = new PreviewThread(infoText);
				previewThread.start();

				// Save as becomes available only once Refresh has been pressed, since the page
				// count comes from the preview.
				fileButton.setEnabled(true);
			}
		});

		fileButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Refuses to start while either thread field is non-null. Each thread clears its
				// own field when it ends.
				if (previewThread != null || processThread != null)
				{
					infoText.setText(infoText.getText() + "Search or export still running\n");
					return;
				}
				FileDialog dlg = new FileDialog(shell, SWT.SAVE);

				dlg.setFilterExtensions(new String[] { "*.mrc", "*.txt" });
				dlg.setFilterNames(new String[] { "ISO2709", "Text file" });
				dlg.setFilterPath("D:\\");
				
				path = dlg.open();
				if (path != null)
				{
					fileText.setText(path);

					// The button is disabled and re-enabled around the start, so it ends up
					// enabled. Repeated clicks during an export are stopped by the check above
					// instead.
					fileButton.setEnabled(false);

					processThread = new ProcessThread(infoText, path);
					processThread.start();

					fileButton.setEnabled(true);
				}
				else
				{
					infoText.setText(infoText.getText() + "Cancel save\n");
				}
			}
		});
	}

	class ProcessThread extends Thread
	{
		private volatile boolean	interrupt	= false;
		private LMStyledText	infoText;
		private String			path;

		public ProcessThread(LMStyledText infoText, String path)
		{
			this.infoText = infoText;
			this.path = path;
		}

		@Override
		public void run()
		{

			ResultSet rs = null;
			BibExport operator = new BibExport();
			File file;
			try
			{
				Vector<Integer> bibidInt = new Vector<Integer>();
				Vector<String> bibidStr = new Vector<String>();
				String writeToFile = "";
				
				if (pps == null)
				{
					pps = db.prepareStatement(queryAllAvailable);
				}
				currentrow = 0;
				// For example, 250000 records give maxpage 3, read at offsets 0, 100000 and
				// 200000, and the last page holds 50000 ids.
				for (int i = 0; i < maxpage; i++)
				{
					final int currentPage = i + 1;
					bibidInt.clear();
					bibidStr.clear();

					pps.setInt(1, pagesize);
					pps.setInt(2, currentrow);

					display.asyncExec(new Runnable()
					{
						public void run()
						{
							infoText.setText(infoText.getText() + "Query page " + currentPage + "\n");
						}
					});

					rs = pps.executeQuery();

					if (interrupt)
					{
						processThread = null;
						return;
					}
					
					while (rs.next())
					{
						// Each bibid is kept both as an int, for the text log, and as a string,
						// for BibExport.
						bibidInt.add(rs.getInt(1));
						bibidStr.add(rs.getString(1));
					}
					// The output name carries the row range. For example, path out.mrc on the
					// first full page gives out.mrc_0 to 99999, and .txt and .mrc are added below.
					writeToFile = path + "_" + currentrow + " to " + (currentrow + bibidInt.size() - 1);
					
					file = new File(writeToFile + ".txt");

					display.asyncExec(new Runnable()
					{
						public void run()
						{
							infoText.setText(infoText.getText() + "Writing " + currentrow + " to " + (currentrow + 100000 - 1) + "\n");
						}
					});

					// Writes a page header and the bracketed id list to the .txt file, then
					// exports the same ids as UTF8 ISO2709 records to the .mrc file.
					FileOperator.writeToFile("--- page " + (i + 1) + " ---\n" + bibidInt.toString() + "\n", file, true);
					operator.exportISO2709(writeToFile + ".mrc", bibidStr, "UTF8");
					// The offset advances by a full page size, not by the number of rows read.
					currentrow += pagesize;
				}

			}
			catch (SQLException e1)
			{
				Logger.getLogger(getClass()).error(queryAllAvailable, e1);
			}
			finally
			{
				// Runs on completion, on interrupt return and on SQL failure, so the result set is
				// handed back to DbParam in each case.
				db.releaseStatement(rs);

				display.asyncExec(new Runnable()
				{
					public void run()
					{
						infoText.setText(infoText.getText() + "releaseStatement\n");
					}
				});
			}

			// Clearing the field lets Save as start another export.
			processThread = null;
		}

		@Override
		public void interrupt()
		{
			super.interrupt();
			// Sets a volatile flag that run checks after each query, since run never tests the
			// thread's own interrupt status.
			interrupt = true;
		}
	}

	class PreviewThread extends Thread
	{
		private volatile boolean	interrupt	= false;
		private LMStyledText	infoText;

		public PreviewThread(LMStyledText infoText)
		{
			this.infoText = infoText;
		}

		@Override
		public void run()
		{

			ResultSet rs = null;
			try
			{
				rs = db.retrieveResultSet(sqlCountAllByID);

				if (interrupt)
				{
					previewThread = null;
					return;
				}

				final StringBuffer result = new StringBuffer();
				result.append("Search Done " + DateOperator.toDateTimeLocaleString(new Date()) + "\n");

				if (rs.next())
				{
					maxrecord = rs.getInt(1);
					// Rounds up: 250000 records give 2.5 and so 3 pages, and 0 records give 0
					// pages.
					maxpage = (int) Math.ceil(maxrecord / 100000.0);
					currentrow = 0;
				}
				else
				{
					maxrecord = 0;
					maxpage = 0;
					currentrow = 0;
				}

				result.append("Found " + maxrecord + " bibliographic(s)\n");
				result.append("= " + maxpage + " page(s) : page size " + pagesize + "\n");

				display.asyncExec(new Runnable()
				{
					public void run()
					{
						infoText.setText(infoText.getText() + result.toString());
					}
				});
			}
			catch (SQLException e1)
			{
				Logger.getLogger(getClass()).error(sqlCountAllByID, e1);
			}
			finally
			{
				db.releaseStatement(rs);

				display.asyncExec(new Runnable()
				{
					public void run()
					{
						infoText.setText(infoText.getText() + "releaseStatement\n");
					}
				});
			}

			// Clearing the field lets Save as proceed and tells a later Refresh that no preview is
			// running.
			previewThread = null;
		}

		@Override
		public void interrupt()
		{
			super.interrupt();
			interrupt = true;
		}
	}
}
