/*
 * Shows the bindings now in process in a sortable virtual table, with a right-click menu to check
 * them in, edit contact details, claim or cancel them, and Print and Refresh buttons. The list
 * inProcessRecords holds the rows: createContents hands it to the sort helper and the row-filling
 * listener, and refresh refills that same list from BindingWorkflow. Menu actions and the hover
 * tooltip index the list by table row, pass the chosen records to a dialog or to BindingWorkflow,
 * and then refresh. The popup menu is rebuilt on each right-click, so its enabled items follow the
 * current selection.
 */
package com.lm.serials.bindery.ui;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.report.ReportBuilder;
import com.lm.serials.bindery.impl.BindingWorkflow;
import com.lm.serials.common.BindInProcessRecord;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The Class InProcessComposite.
 */
public class InProcessComposite extends Composite {

	/** The parent. */
	private Composite parent;
	
	/** The table. */
	private Table table;
	
	/** The in process records. */
	private ArrayList<BindInProcessRecord> inProcessRecords;
	
	/** The messages. */
	private ResourceBundle messages = 
			ResourceBundle.getBundle(
					"com.lm.serials.bindery.message.MessageBindingResources", 
					new Locale(Config.getLanguage(),Config.getCountry()));
	
	/**
	 * Instantiates a new in process composite.
	 *
	 * @param parent the parent
	 */
	public InProcessComposite(Composite parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Instantiates a new in process composite.
	 *
	 * @param parent the parent
	 * @param style the style
	 */
	public InProcessComposite(Composite parent, int style) {
		super(parent, style);
		// The parent is kept so the popup menu and the Edit and Claim dialogs can be attached to
		// its shell.
		this.parent=parent;
		// The list must exist before createContents runs, because createContents passes this
		// reference to the sorter and the SetData listener and then calls refresh.
		inProcessRecords=new ArrayList<BindInProcessRecord>();
		createContents();
	}

	/**
	 * Context menu listener for the table.
	 */
	Listener menuListener = new Listener() {
		// Holds the previous popup so it can be disposed when the next one is built; a Menu
		// parented on the shell would otherwise stay alive until the shell closes.
		private Menu lastMenu;
		public void handleEvent(Event event) {
			// With no row selected, no menu is shown at all.
			int selection = table.getSelectionCount();
			if (selection > 0) {
				// Collects each distinct status among the selected records; selecting three rows
				// with statuses b, b and x gives ["b", "x"], which later enables Cancel.
				ArrayList<String> contain_status = new ArrayList<String>();
				for (int i = 0; i < table.getSelectionCount(); i++) {
					BindInProcessRecord record = inProcessRecords.get(table.getSelectionIndices()[i]);
					String status = String.valueOf(record.getStatus());
					if (contain_status.indexOf(status) == -1) {
						contain_status.add(status);
					}
				}
				if (lastMenu != null && !lastMenu.isDisposed()) lastMenu.dispose();
				Menu menu = lastMenu = new Menu(parent.getShell(), SWT.POP_UP);
				MenuItem menuCheckin = new MenuItem(menu, SWT.POP_UP);
				menuCheckin.setText(messages.getString("Menu.Checkin"));
				menuCheckin.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						BindingWorkflow workflow=new BindingWorkflow();
						// Each selected record is checked in one at a time. Cancelling any dialog
						// stops the loop at once; records earlier in the selection have already
						// gone to the workflow, so the table is still refreshed.
						for (int i = 0; i < table.getSelectionIndices().length;i++) {
							BindInProcessRecord record=inProcessRecords.get(table.getSelectionIndices()[i]);
							// Records with treatment 'b' go through the bound check-in, which
							// first asks for parameter flags; any other treatment only asks for an
							// item status.
							if (record.getTreatment() =='b'){
								
								CheckinBoundParamDialog paramDialog=new CheckinBoundParamDialog(
										getShell(),
										messages.getString("dlg.CheckinBoundTitle"));
								int paramFlag=paramDialog.open();
								// A return of -1 means the parameter dialog was cancelled, so the
								// loop ends before this record is checked in.
								if (paramFlag==-1) break;
								String itemStatus="-";
								// With bit 1 set and bit 2 clear the status is fixed at "-" and no
								// status dialog appears; for example, flag 1 gives 1&1=1 and
								// 1&2=0, while flag 3 gives 3&2=2 and opens the dialog.
								if (((paramFlag&1)==1) && ((paramFlag&2)!=2)){
									itemStatus="-";
								} else {
									ItemStatusSelectionDialog itemStatusDialog=new ItemStatusSelectionDialog(
											getShell(),
											messages.getString("dlg.CheckinBoundTitle"));
									itemStatus=itemStatusDialog.open();
									if (itemStatus==null) break;
								}
								// Only the first character of the chosen status string is passed
								// to the workflow.
								workflow.checkinBound(getShell(), record, paramFlag,itemStatus.charAt(0));
							} else {
								String itemStatus="-";
								ItemStatusSelectionDialog itemStatusDialog=new ItemStatusSelectionDialog(
										getShell(),
										messages.getString("dlg.CheckinTreatmentTitle"));
								itemStatus=itemStatusDialog.open();
								if (itemStatus==null) break;
								workflow.checkinTreatment(getShell(), record,itemStatus.charAt(0));
							}
						}
						refresh();
					}
				});
				MenuItem menuEdit = new MenuItem(menu, SWT.POP_UP);
				menuEdit.setText(messages.getString("Menu.Edit"));
				menuEdit.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						BindingContactInfoDialog dialog=new BindingContactInfoDialog(
								parent.getShell());
						// Edit acts only on the first selected row, even when several rows are
						// selected, and the table is refreshed only when the dialog reports a
						// change.
						if (dialog.open(inProcessRecords.get(table.getSelectionIndices()[0]))) {
							refresh();
						};
						
					}
				});
				MenuItem menuClaim = new MenuItem(menu, SWT.POP_UP);
				menuClaim.setText(messages.getString("Menu.Claim"));
				menuClaim.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						ClaimBindingDialog dialog=new ClaimBindingDialog(parent.getShell());
						// Claim, like Edit, uses only the first selected row.
						if (dialog.open(inProcessRecords.get(table.getSelectionIndices()[0]))) {
							refresh();
						};
					}
				});

				MenuItem menuCancel = new MenuItem(menu, SWT.POP_UP);
				menuCancel.setText(messages.getString("Menu.Cancel"));
				menuCancel.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						ArrayList<BindInProcessRecord> selectedRecs=new ArrayList<BindInProcessRecord>();
						
						// One item status is asked for once and applied to every selected record;
						// cancelling this dialog returns before any record is touched.
						ItemStatusSelectionDialog dialog=new ItemStatusSelectionDialog(getShell(),
								messages.getString("dlg.CancelBinding"));
						String returnStatus=dialog.open();
						if (returnStatus==null) return;
						char itemStatus=returnStatus.charAt(0);
						
						for (int i = 0; i < table.getSelectionCount();i++) {
							selectedRecs.add(inProcessRecords.get(table.getSelectionIndices()[i]));
						}
						BindingWorkflow workflow=new BindingWorkflow();
						// cancelBinding's return value is compared with the number of records
						// sent; any shortfall shows one error message, and the refresh still runs
						// so the records that were cancelled disappear.
						if (workflow.cancelBinding(selectedRecs, itemStatus)!=selectedRecs.size()){
							Messenger.error(getShell(), 
									messages.getString("dlg.CancelBindingErrorTitle"), 
									messages.getString("dlg.CancelBindingErrorMsg"));
						}
						refresh();
					}
				});

				// checking permissions
				if (LmSession.hasPermission(516)) {
					// Without the permission, Claim stays in the menu but is greyed out.
					menuClaim.setEnabled(true);
				} else {
					menuClaim.setEnabled(false);
				}
				
				// Cancel is enabled when at least one selected record has status "b"; the other
				// selected records are still passed to cancelBinding along with it.
				if (contain_status.contains("b")) {
					menuCancel.setEnabled(true);
				} else {
					menuCancel.setEnabled(false);
				}
				
				// MenuDetect reports display coordinates, so the popup opens where the click
				// happened.
				menu.setLocation(event.x, event.y);
				menu.setVisible(true);
			}
		}
	};


	/**
	 * Create contents of the composite.
	 * @wbp.parser.entryPoint
	 */
	protected void createContents() {
		setLayout(new FormLayout());

		// VIRTUAL means rows are filled on demand by the SetData listener; MULTI lets check-in and
		// cancel act on several rows at once.
		table = new Table(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 20);
		fd_table.left = new FormAttachment(0, 10);
		// The bottom edge stops 55 pixels above the composite's bottom, leaving room for the
		// button row.
		fd_table.bottom = new FormAttachment(100, -55);
		fd_table.right = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		table.setLayout(new FormLayout());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn COLUMN_ID = new TableColumn(table, SWT.NONE);
		COLUMN_ID.setText(messages.getString("Table.Bibid"));
		COLUMN_ID.setWidth(80);
		
		TableColumn COLUMN_TITLE = new TableColumn(table, SWT.NONE);
		COLUMN_TITLE.setText(messages.getString("Table.Title"));
		COLUMN_TITLE.setWidth(150);

		
		TableColumn COLUMN_NUMCOPY = new TableColumn(table, SWT.NONE);
		COLUMN_NUMCOPY.setText(messages.getString("Table.NumCopy"));
		COLUMN_NUMCOPY.setWidth(100);

		TableColumn COLUMN_VOLUME = new TableColumn(table, SWT.NONE);
		COLUMN_VOLUME.setText(messages.getString("Table.Enum"));
		COLUMN_VOLUME.setWidth(190);

		TableColumn COLUMN_SHIP = new TableColumn(table, SWT.NONE);
		COLUMN_SHIP.setText(messages.getString("Table.ShippedDate"));
		COLUMN_SHIP.setWidth(80);

		TableColumn COLUMN_EXPECT = new TableColumn(table, SWT.NONE);
		COLUMN_EXPECT.setText(messages.getString("Table.ExpectedDate"));
		COLUMN_EXPECT.setWidth(80);

		TableColumn COLUMN_STATUS = new TableColumn(table, SWT.NONE);
		COLUMN_STATUS.setText(messages.getString("Table.Status"));
		COLUMN_STATUS.setWidth(100);

		TableColumn COLUMN_LASTCLAIM = new TableColumn(table, SWT.NONE);
		COLUMN_LASTCLAIM.setText(messages.getString("Table.LastClaimDate"));
		COLUMN_LASTCLAIM.setWidth(80);

		// The sort helper receives the same record list and the shipped-date column as its
		// starting sort column.
		TableSortColumn sorter = TableSortColumn.prepareSortTableReorderData(
				table, COLUMN_SHIP, inProcessRecords, false);

		sorter.setColumnText(COLUMN_ID);
		sorter.setColumnText(COLUMN_TITLE);
		sorter.setColumnText(COLUMN_NUMCOPY);
		sorter.setColumnText(COLUMN_VOLUME);
		sorter.setColumnText(COLUMN_SHIP);
		sorter.setColumnText(COLUMN_EXPECT);
		sorter.setColumnText(COLUMN_STATUS);
		sorter.setColumnText(COLUMN_LASTCLAIM);

		// The SetData listener fills each virtual row from inProcessRecords at that row's index.
		TableOperator.addListenerSetData(table, inProcessRecords);

		table.addListener(SWT.MenuDetect, menuListener);

		Button btPrint = new Button(this, SWT.FLAT);
		FormData fd_btPrint = new FormData();
		// The Print button sits 10 pixels under the table and is 100 pixels wide; Refresh is
		// placed to its right with the same width.
		fd_btPrint.top = new FormAttachment(table, 10);
		fd_btPrint.left = new FormAttachment(0, 10);
		fd_btPrint.right = new FormAttachment(0, 110);
		btPrint.setLayoutData(fd_btPrint);
		btPrint.setFont(Config.getTheme().getFontBold());
		btPrint.setText("&Print");

		Button btRefresh = new Button(this, SWT.FLAT);
		FormData fd_btRefresh = new FormData();
		fd_btRefresh.top = new FormAttachment(btPrint, 0, SWT.TOP);
		fd_btRefresh.left = new FormAttachment(btPrint, 10, SWT.RIGHT);
		fd_btRefresh.right = new FormAttachment(btPrint, 110, SWT.RIGHT);
		btRefresh.setLayoutData(fd_btRefresh);
		btRefresh.setFont(Config.getTheme().getFontBold());
		btRefresh.setText("&Refresh");

		btPrint.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ReportBuilder builder=new ReportBuilder();
				// The template path is relative to the process's working directory.
				builder.setJasperFile("./reporttemplate/serials/outstandingBind.jrxml");
				builder.setTemplateParam("PRINT_BY", LmSession.getCurrentStaff().getFullName());
				// The report is generated from the table's contents, with the current staff
				// member's full name as PRINT_BY.
				builder.generateJPReport(table);
				builder.showReportDlg(getShell());
				
			};
		});
		
		btRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refresh();
			};
		});

		addMouseMoveListener();
		
		// The first load happens here, so the table is populated as soon as the composite is
		// built.
		refresh();
	}

	/**
	 * Adds the mouse move listener.
	 */
	private void addMouseMoveListener() {
		table.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				// The y of the returned point is used as a row index; when it falls outside 0 to
				// item count minus 1, the tip text stays empty and the tooltip is cleared.
				Point p = TableOperator.getPosition(table, e);
				StringBuffer tipText = new StringBuffer();
				if (p.y >= 0 && p.y < table.getItemCount()) {
					BindInProcessRecord  bind = inProcessRecords.get(p.y);
					tipText.append("Title: " + bind.getTitle() +
							" (" + bind.getEnum_chrono() + ")");
					tipText.append("\n" + bind.getValue(6)+ " " + bind.getNum_copy()+ " copy");
					tipText.append("\nShipped: " + DateOperator.toDateLocaleString(bind.getShipTimestamp())
							+ "\t\tExpected: " + DateOperator.toDateLocaleString(bind.getExpectTimestamp()));
					tipText.append("\nNote: ");
					if (bind.getNote().length() == 0)
						tipText.append("-");
					else
						tipText.append(bind.getNote());
					
				}
				table.setToolTipText(tipText.toString());
			}
		});
	}

	/**
	 * Refresh.
	 */
	private void refresh() {
		// The list is cleared and refilled in place rather than replaced, so the sorter and the
		// SetData listener keep reading the current data.
		inProcessRecords.clear();
		BindingWorkflow.retrieveBindInProcess(inProcessRecords);
		// Dropping the count to zero first discards the cached virtual items, so every row fires
		// SetData again and shows the new records instead of stale text.
		table.setItemCount(0);
		table.setItemCount(inProcessRecords.size());
	}
}
