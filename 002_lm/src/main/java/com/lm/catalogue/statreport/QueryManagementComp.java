/*
 * Provides a tab that lists saved statistics queries and lets the user add, edit, run or delete
 * them. The constructor places the component in its parent tab and builds the widgets. LoadQuery
 * fills the four-column table from a stored procedure, with the query id in column 0, which edit,
 * run and delete read from the selected row. Edit, run and delete stay disabled until a row is
 * selected. A closed dialog, a successful delete or a declined run reloads or clears the table and
 * disables them again. Each dialog is a modal shell driven by a nested event loop, so its button
 * handler returns only after the dialog is disposed.
 */
package com.lm.catalogue.statreport;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class for query management
 */
public class QueryManagementComp extends Composite implements LmComponent
{

	private ResourceBundle myLang; // ResourceBundle for multilanguage
	private Table table;
	/**
	 * Shared database handle from DbConfig, set in createContent and used by LoadQuery and the
	 * delete handler.
	 */
	protected DbParam db2Conn;
	/**
	 * Supplies the parent tab this component fills; show and close act on that tab.
	 */
	private LmComponentContext context = null;
	/**
	 * Set only by close and reported by isClosed.
	 */
	private boolean closed = false;

	public QueryManagementComp(Composite parent, LmComponentContext context)
	{
		super(parent, SWT.NONE);
		this.context = context;
		// Registers this composite as the tab's control before any child widgets exist, so the
		// content is built inside a control already placed in the tab.
		this.context.getParentTab().setControl(this);
		createContent();

	}

	private void createContent()
	{
		FormLayout thisLayout = new FormLayout();
		this.setLayout(thisLayout);

		// The bundle and database handle are loaded first because every label below and the
		// closing LoadQuery call depend on them. A missing key throws MissingResourceException.
		myLang = ResourceBundle.getBundle("com.lm.catalogue.statreport.message.StatReportLang", new Locale(Config.getLanguage(), Config.getCountry()));
		db2Conn = DbConfig.getInstance();

		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackground(Config.getTheme().getBgBase());
		FormData compositeLData = new FormData();
		// Stops 57 pixels above the bottom; the action group attaches its top to this composite
		// and fills that strip.
		compositeLData.bottom = new FormAttachment(100, -57);
		compositeLData.right = new FormAttachment(100, 0);
		compositeLData.top = new FormAttachment(0, 0);
		compositeLData.left = new FormAttachment(0, 0);
		composite.setLayoutData(compositeLData);
		FormLayout compositeLayout = new FormLayout();
		composite.setLayout(compositeLayout);

		Group queryTableGroup = new Group(composite, SWT.NONE);
		queryTableGroup.setText(myLang.getString("queryTableGroupText"));
		FormData queryTableGroupLData = new FormData();
		queryTableGroupLData.bottom = new FormAttachment(100, -5);
		queryTableGroupLData.right = new FormAttachment(100, -5);
		queryTableGroupLData.top = new FormAttachment(0, 5);
		queryTableGroupLData.left = new FormAttachment(0, 5);
		queryTableGroup.setLayoutData(queryTableGroupLData);
		queryTableGroup.setLayout(new FormLayout());

		// FULL_SELECTION highlights the whole row. The columns follow LoadQuery's order: id, name,
		// updated time and the FNAME value.
		table = new Table(queryTableGroup, SWT.FULL_SELECTION);
		FormData tableLData = new FormData();
		tableLData.bottom = new FormAttachment(100, -5);
		tableLData.right = new FormAttachment(100, -5);
		tableLData.top = new FormAttachment(0, 5);
		tableLData.left = new FormAttachment(0, 5);
		table.setLayoutData(tableLData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn tableCol1 = new TableColumn(table, SWT.LEFT);
		tableCol1.setText(myLang.getString("tableCol1Text"));
		System.out.println(table.getSize());
		tableCol1.setWidth(225);

		TableColumn tableCol2 = new TableColumn(table, SWT.LEFT);
		tableCol2.setText(myLang.getString("tableCol2Text"));
		tableCol2.setWidth(225);

		TableColumn tableCol3 = new TableColumn(table, SWT.LEFT);
		tableCol3.setText(myLang.getString("tableCol3Text"));
		tableCol3.setWidth(225);

		TableColumn tableCol4 = new TableColumn(table, SWT.LEFT);
		tableCol4.setText(myLang.getString("tableCol4Text"));
		tableCol4.setWidth(225);

		Group queryActionGroup = new Group(this, SWT.NONE);
		queryActionGroup.setText(myLang.getString("queryActionGroupText"));
		FormData queryActionGroupLData = new FormData();
		queryActionGroupLData.bottom = new FormAttachment(100, -5);
		queryActionGroupLData.right = new FormAttachment(100, -5);
		queryActionGroupLData.top = new FormAttachment(composite, 0, SWT.DEFAULT);
		queryActionGroupLData.left = new FormAttachment(0, 5);
		queryActionGroup.setLayoutData(queryActionGroupLData);
		FormLayout queryActionGroupLayout = new FormLayout();
		queryActionGroup.setLayout(queryActionGroupLayout);

		final Button addButton = new Button(queryActionGroup, SWT.FLAT);
		final Button editButton = new Button(queryActionGroup, SWT.FLAT);
		final Button runButton = new Button(queryActionGroup, SWT.FLAT);
		final Button deleteButton = new Button(queryActionGroup, SWT.FLAT);

		// Add needs permission 223 and, unlike the other three buttons, can be enabled from the
		// start.
		addButton.setEnabled(LmSession.hasPermission(223));
		addButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// ==== begin coding for showing shell ====
				final Display display = Display.getDefault();
				// The shell is application-modal, so the main window ignores input until this
				// editor shell is disposed.
				final Shell editQuery = new Shell(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
				// Closing the editor reloads the list. removeAll drops the selection, so the
				// row-dependent buttons are disabled to match.
				editQuery.addListener(SWT.Close, new Listener()
				{
					public void handleEvent(Event event)
					{
						LoadQuery(table);
						editButton.setEnabled(false);
						deleteButton.setEnabled(false);
						runButton.setEnabled(false);
					}
				});
				editQuery.setLayout(new FormLayout());
				editQuery.setSize(950, 500);
				DialogOperator.setCenterOnDisplay(editQuery);
				editQuery.setText(myLang.getString("shell1Text"));
				ConfigGui.setControlProperties(editQuery);
				// The shell is opened before its editor child is added, so the layout() call below
				// is needed to size and place the child.
				editQuery.open();
				// open window for input menu

				final QueryEditorComp statReportComp = new QueryEditorComp(editQuery, SWT.NONE, "-1");
				FormData statReportCompLData = new FormData();
				statReportCompLData.height = 615;
				statReportCompLData.width = 825;
				statReportCompLData.bottom = new FormAttachment(100, -5);
				statReportCompLData.top = new FormAttachment(0, 5);
				statReportCompLData.right = new FormAttachment(100, -5);
				statReportCompLData.left = new FormAttachment(0, 5);
				statReportComp.setLayoutData(statReportCompLData);
				statReportComp.setLayout(new FormLayout());
				editQuery.layout();
				// This nested event loop keeps widgetSelected from returning until the editor
				// shell is disposed, which keeps this handler's locals alive for the dialog.
				while (!editQuery.isDisposed())
				{
					if (!display.readAndDispatch())
					{
						display.sleep();
					}
				}

			}
		});

		FormData addButtonLData = new FormData();
		// The buttons sit in one 25-pixel row: add from 5 to 100, edit to 210, delete to 315, run
		// from 320 to 420 and the hidden close from 425 to 525.
		addButtonLData.bottom = new FormAttachment(0, 30);
		addButtonLData.right = new FormAttachment(0, 100);
		addButtonLData.top = new FormAttachment(0, 5);
		addButtonLData.left = new FormAttachment(0, 5);
		addButton.setLayoutData(addButtonLData);
		addButton.setText(myLang.getString("addButtonText"));

		// ==== button close ====
		final Button closeButton = new Button(queryActionGroup, SWT.FLAT);
		// The button is hidden but still serves as the bottom anchor for run and delete. Selecting
		// it would close the whole shell hosting this tab.
		closeButton.setVisible(false);
		closeButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Shell parentShell = getShell();
				parentShell.close();
			}
		});

		FormData closeButtonLData = new FormData();
		closeButtonLData.bottom = new FormAttachment(addButton, 0, SWT.BOTTOM);
		closeButtonLData.right = new FormAttachment(0, 525);
		closeButtonLData.top = new FormAttachment(addButton, 0, SWT.TOP);
		closeButtonLData.left = new FormAttachment(0, 425);
		closeButton.setLayoutData(closeButtonLData);
		closeButton.setText(myLang.getString("closeButtonText"));

		// === new button edit ===
		editButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Without a selection the handler only prints to the console. With one, the editor
				// receives the id from column 0 of the first selected row.
				if (table.getSelectionIndex() != -1)
				{
					final TableItem[] Item = table.getSelection();
					final Display display = Display.getDefault();
					final Shell editQuery = new Shell(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
					editQuery.addListener(SWT.Close, new Listener()
					{
						public void handleEvent(Event event)
						{
							LoadQuery(table);
							editButton.setEnabled(false);
							deleteButton.setEnabled(false);
							runButton.setEnabled(false);
						}
					});
					editQuery.setLayout(new FormLayout());
					editQuery.setSize(950, 500);
					DialogOperator.setCenterOnDisplay(editQuery);
					editQuery.setText(myLang.getString("shell2Text"));
					ConfigGui.setControlProperties(editQuery);
					editQuery.open();
					// open window for input menu

					final QueryEditorComp statReportComp = new QueryEditorComp(editQuery, SWT.NONE, Item[0].getText(0));
					FormData statReportCompLData = new FormData();
					statReportCompLData.height = 615;
					statReportCompLData.width = 825;
					statReportCompLData.bottom = new FormAttachment(100, -5);
					statReportCompLData.top = new FormAttachment(0, 5);
					statReportCompLData.right = new FormAttachment(100, -5);
					statReportCompLData.left = new FormAttachment(0, 5);
					statReportComp.setLayoutData(statReportCompLData);
					statReportComp.setLayout(new FormLayout());
					editQuery.layout();
					while (!editQuery.isDisposed())
					{
						if (!display.readAndDispatch())
						{
							display.sleep();
						}
					}
				} else
				{
					System.out.println("Please select query");
				}
			}
		});

		FormData editButtonLData = new FormData();
		editButtonLData.bottom = new FormAttachment(addButton, 0, SWT.BOTTOM);
		editButtonLData.right = new FormAttachment(0, 210);
		editButtonLData.top = new FormAttachment(addButton, 0, SWT.TOP);
		editButtonLData.left = new FormAttachment(addButton, 5, SWT.DEFAULT);
		editButton.setLayoutData(editButtonLData);
		editButton.setText(myLang.getString("editButtonText"));

		// ==end new button edit ==

		// new button run
		runButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (table.getSelectionIndex() != -1)
				{
					final TableItem[] Item = table.getSelection();
					final Display display = Display.getDefault();// ---display
					// The shell is created before the confirmation so both branches can reach it;
					// the decline branch disposes it unused.
					final Shell executeShell = new Shell(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
					// Asks a YES/NO question naming the query id. Any result other than SWT.YES
					// takes the decline branch.
					int dialogOperation = Messenger.showCustom(
							null,
							SWT.YES | SWT.NO | SWT.ICON_QUESTION,
							myLang.getString("dialogQuestionRunText1"),
							myLang.getString("dialogQuestionRunText") + " " + Item[0].getText(0) + "?");
					if (dialogOperation == SWT.YES)
					{

						// Here the child is built before the shell opens, unlike in the editor
						// dialogs.
						final ReportViewComp reportViewComp = new ReportViewComp(executeShell, SWT.NONE, Item[0].getText(0));
						FormData reportViewData = new FormData();
						reportViewData.height = 615;
						reportViewData.width = 825;
						reportViewData.bottom = new FormAttachment(100, -5);
						reportViewData.top = new FormAttachment(0, 5);
						reportViewData.right = new FormAttachment(100, -5);
						reportViewData.left = new FormAttachment(0, 5);
						reportViewComp.setLayoutData(reportViewData);
						reportViewComp.setLayout(new FormLayout());

						executeShell.addListener(SWT.Close, new Listener()
						{
							public void handleEvent(Event event)
							{
								System.out.println("test");
								LoadQuery(table);
								editButton.setEnabled(false);
								deleteButton.setEnabled(false);
								runButton.setEnabled(false);
							}
						});

						executeShell.setLayout(new FormLayout());
						executeShell.setSize(950, 700);
						DialogOperator.setCenterOnDisplay(executeShell);
						executeShell.setText(myLang.getString("shellReportViewText"));
						ConfigGui.setControlProperties(executeShell);
						executeShell.open();
						executeShell.layout();
						while (!executeShell.isDisposed())
						{
							if (!display.readAndDispatch())
							{
								display.sleep();

							}

						}

					} else
					{
						// On decline, the unused shell is freed, the selection is cleared so the
						// disabled buttons match it, and the main window is reactivated.
						executeShell.dispose();
						table.deselectAll();
						editButton.setEnabled(false);
						deleteButton.setEnabled(false);
						runButton.setEnabled(false);
						getShell().forceActive();
					}

				}
			}

		});

		FormData runButtonLData = new FormData();
		runButtonLData.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		runButtonLData.right = new FormAttachment(0, 420);
		runButtonLData.left = new FormAttachment(0, 320);
		runButtonLData.top = new FormAttachment(0, 5);
		runButton.setLayoutData(runButtonLData);
		runButton.setText(myLang.getString("runButtonText"));

		// new button delete
		deleteButton.addSelectionListener(new SelectionAdapter()
		{
			// Reads the first selected row without checking for one. The button is enabled only by
			// the table's selection listener, and every path that clears the selection disables it
			// again.
			public void widgetSelected(SelectionEvent arg0)
			{
				int style = SWT.YES | SWT.NO | SWT.ICON_QUESTION;
				TableItem[] Item = table.getSelection();
				int dialogOperation = Messenger.showCustom(null, style, myLang.getString("dialogQuestionDeleteText1"), myLang.getString("dialogQuestionDeleteText") + " " + Item[0].getText() + "?");
				if (dialogOperation == SWT.YES)
				{
					// getText() returns column 0, the CATSTATID value, which is appended directly
					// into the WHERE clause; the schema name comes from Config.
					String sql = "DELETE FROM " + Config.getSchema() + ".CATSTAT CATSTAT" + " WHERE CATSTAT.CATSTATID = " + Item[0].getText();
					try
					{
						db2Conn.updateRecord(sql);
						// The update is committed before the success message. If either call
						// throws SQLException, the list is not reloaded and the row stays
						// selected.
						db2Conn.commit();
						Messenger.info(getShell(), CommonMessage.getString("Info.DeleteComplete"));
						LoadQuery(table);
						editButton.setEnabled(false);
						deleteButton.setEnabled(false);
						runButton.setEnabled(false);
					} catch (SQLException sqle)
					{
						Logger.getLogger(getClass()).error(CommonMessage.getMessageSQLException(sql), sqle);
						Messenger.error(getShell(), CommonMessage.getString("Error.DeleteInComplete"));

					}
				} else
				{
					table.deselectAll();
					editButton.setEnabled(false);
					deleteButton.setEnabled(false);
					runButton.setEnabled(false);
					getShell().forceActive();
				}
				// Runs in both branches, returning focus to this component after the question
				// dialog.
				setFocus();

			}
		});

		FormData deleteButtonLData = new FormData();
		deleteButtonLData.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		deleteButtonLData.right = new FormAttachment(0, 315);
		deleteButtonLData.top = new FormAttachment(editButton, 0, SWT.TOP);
		deleteButtonLData.left = new FormAttachment(editButton, 5, SWT.DEFAULT);
		deleteButton.setLayoutData(deleteButtonLData);
		deleteButton.setText(myLang.getString("deleteButtonText"));

		// ==== initial ====
		editButton.setEnabled(false);
		deleteButton.setEnabled(false);
		runButton.setEnabled(false);
		// new table listener
		table.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				editButton.setEnabled(LmSession.hasPermission(223));
				deleteButton.setEnabled(LmSession.hasPermission(223));
				runButton.setEnabled(LmSession.hasPermission(222));
			}
		});

		// The initial fill happens after all listeners exist, and ConfigGui styling is applied
		// after every child widget has been created.
		LoadQuery(table);
		ConfigGui.setControlProperties(this);
		// ===end building a window===
	}

	// == load data into table ==
	public void LoadQuery(Table table)
	{
		// Clears the existing rows first so each reload replaces the list instead of appending to
		// it; any selection is lost with them.
		table.removeAll();
		try
		{
			// Rows appear in the order the stored procedure returns them.
			ResultSet rs = db2Conn.getSPResult("CATSTAT.GET_CATSTAT");
			try
			{
				while (rs.next())
				{
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(new String[] { rs.getString("CATSTATID"), rs.getString("CSNAME"), rs.getString("UPDATED"),rs.getString("FNAME") });
				}
			} finally
			{
				// Released in finally so the statement is freed even when reading a row throws.
				db2Conn.releaseStatement(rs);
			}
		} catch (SQLException sqle)
		{
			// On error the exception is only printed, and the table keeps whatever rows were read
			// before the failure, possibly none.
			sqle.printStackTrace();
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void show()
	{
		// Brings this component's tab to the front of its folder and scrolls it into view.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	@Override
	public int close()
	{
		// Marks the component closed before disposing it. The tab is disposed only if nothing has
		// disposed it already, and the method always returns 1.
		closed = true;
		this.dispose();
		if (!context.getParentTab().isDisposed())
		{
			context.getParentTab().dispose();
		}

		return 1;
	}

	@Override
	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * Does nothing, because permissions are read only when the buttons are built and on each table
	 * selection.
	 */
	@Override
	public void updatePermission(Staff staff)
	{

	}

	/**
	 * Always reports no unsaved changes.
	 */
	@Override
	public boolean checkDirty()
	{
		return false;
	}
}
