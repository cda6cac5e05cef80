/*
 * Builds a tab panel that lists course reserves in a table, with buttons to add, edit, delete,
 * print and show the items of a course. Rows are loaded once by DBConnector.loadCourseReserve into
 * courseData and written into the table by CourseReserveComLogic.writeTable('c', ...); after any
 * change the handlers call CourseReserveComLogic.refreshData instead. A click on a row stores its
 * index in selected and enables the row buttons; the edit, delete and show handlers then read the
 * course id from hidden column 6 of that row. Add, edit and delete need permission 316, show needs
 * 315.
 */
package com.lm.circulation.coursereserve.ui;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.circulation.common.impl.SortColumnTable;
import com.lm.circulation.coursereserve.impl.CourseReserveComLogic;
import com.lm.circulation.coursereserve.impl.DBConnector;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;
import com.lm.common.report.ReportBuilder;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CourseReserveComposite extends Composite implements LmComponent {
	/**
	 * The table and four of the buttons are static, so every new instance replaces the widgets an
	 * earlier instance stored here.
	 */
	public static Table table;
	public static TableItem[] tableItem;
	public static Button addBtn;
	public static Button editBtn;
	public static Button deleteBtn;
	public static Button showBtn;
	/**
	 * Kept as an instance field, unlike the other buttons; it starts enabled and is disabled only
	 * when the table loads empty.
	 */
	private Button printBtn;
	
	protected String note;
	protected int value;

	/**
	 * Filled once in createContents; the shown handlers never read it again.
	 */
	private ArrayList courseData = new ArrayList();
	/**
	 * Index of the row last clicked in the table, as returned by getSelectionIndex; edit, delete
	 * and show all read their row from it.
	 */
	private int selected;

	private boolean closed = false;
	private LmComponentContext context;
	private Shell shell;

	/**
	 * Sets this composite as the parent tab's control before building the widgets, and caches the
	 * shell for the print report dialog.
	 */
	public CourseReserveComposite(final Composite parent,
			final LmComponentContext context) {
		super(parent, SWT.NONE);
		this.context = context;
		context.getParentTab().setControl(this);
		this.shell = this.getShell();
		createContents();
	}

	protected void createContents() {
		// Runs before any CourseReserveComLogic.messages lookup in this method.
		CourseReserveComLogic.setEnvironment();
		final FormLayout formLayout = new FormLayout();
		formLayout.spacing = 5;
		formLayout.marginWidth = 5;
		formLayout.marginHeight = 5;
		this.setLayout(formLayout);

		// Bottom buttons are 24 pixels high (from -29 to -5 off the bottom edge) and 100 wide,
		// placed at left offsets 5, 110, 215 and 320, leaving a 5-pixel gap between them.
		CourseReserveComposite.addBtn = new Button(this, SWT.FLAT);
		final FormData fd_btnAdd = new FormData();
		fd_btnAdd.bottom = new FormAttachment(100, -5);
		fd_btnAdd.right = new FormAttachment(0, 105);
		fd_btnAdd.top = new FormAttachment(100, -29);
		fd_btnAdd.left = new FormAttachment(0, 5);
		CourseReserveComposite.addBtn.setLayoutData(fd_btnAdd);
		CourseReserveComposite.addBtn.setText("&Add");

		CourseReserveComposite.editBtn = new Button(this, SWT.FLAT);
		// Edit, delete and show start disabled because they act on a selected row; the table
		// listener enables them.
		CourseReserveComposite.editBtn.setEnabled(false);
		final FormData fd_btnEdit = new FormData();
		fd_btnEdit.bottom = new FormAttachment(100, -5);
		fd_btnEdit.top = new FormAttachment(100, -29);
		fd_btnEdit.right = new FormAttachment(0, 210);
		fd_btnEdit.left = new FormAttachment(0, 110);
		CourseReserveComposite.editBtn.setLayoutData(fd_btnEdit);
		CourseReserveComposite.editBtn.setText("&Edit");

		CourseReserveComposite.deleteBtn = new Button(this, SWT.FLAT);
		CourseReserveComposite.deleteBtn.setEnabled(false);
		final FormData fd_btnDelete = new FormData();
		fd_btnDelete.bottom = new FormAttachment(100, -5);
		fd_btnDelete.right = new FormAttachment(0, 315);
		fd_btnDelete.top = new FormAttachment(100, -29);
		fd_btnDelete.left = new FormAttachment(0, 215);
		CourseReserveComposite.deleteBtn.setLayoutData(fd_btnDelete);
		CourseReserveComposite.deleteBtn.setText("&Delete");

		this.printBtn = new Button(this, SWT.FLAT);
		final FormData fd_printBtn = new FormData();
		// Print takes its top and bottom from the delete button, so it stays in the same row if
		// that button moves.
		fd_printBtn.bottom = new FormAttachment(
				CourseReserveComposite.deleteBtn, 0, SWT.BOTTOM);
		fd_printBtn.right = new FormAttachment(0, 420);
		fd_printBtn.top = new FormAttachment(CourseReserveComposite.deleteBtn,
				0, SWT.TOP);
		fd_printBtn.left = new FormAttachment(0, 320);
		this.printBtn.setLayoutData(fd_printBtn);
		this.printBtn.setText("&Print");

		CourseReserveComposite.showBtn = new Button(this, SWT.FLAT);
		CourseReserveComposite.showBtn.setEnabled(false);
		final FormData fd_showBtn = new FormData();
		fd_showBtn.top = new FormAttachment(100, -29);
		fd_showBtn.bottom = new FormAttachment(100, -5);
		// Show Items is anchored to the right edge instead of following the left-hand row.
		fd_showBtn.right = new FormAttachment(100, -5);
		fd_showBtn.left = new FormAttachment(100, -105);
		CourseReserveComposite.showBtn.setLayoutData(fd_showBtn);
		CourseReserveComposite.showBtn.setText("&Show Items");

		CourseReserveComposite.table = new Table(this, SWT.FULL_SELECTION
				| SWT.BORDER);
		final FormData fd_table = new FormData();
		fd_table.left = new FormAttachment(0, 5);
		// The table's bottom attaches to the top of the delete button, so it fills all space above
		// the button row.
		fd_table.bottom = new FormAttachment(CourseReserveComposite.deleteBtn,
				0, SWT.TOP);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		CourseReserveComposite.table.setLinesVisible(true);
		CourseReserveComposite.table.setHeaderVisible(true);

		final TableColumn codeTable = new TableColumn(
				CourseReserveComposite.table, SWT.NONE);
		codeTable.setWidth(120);
		codeTable.setText(CourseReserveComLogic.messages
				.getString("COURSE_RESERVE_CODE"));

		final TableColumn courseTable = new TableColumn(
				CourseReserveComposite.table, SWT.NONE);
		courseTable.setWidth(205);
		courseTable.setText(CourseReserveComLogic.messages
				.getString("COURSE_RESERVE_COURSE"));

		final TableColumn semesterTable = new TableColumn(
				CourseReserveComposite.table, SWT.NONE);
		semesterTable.setWidth(120);
		semesterTable.setText(CourseReserveComLogic.messages
				.getString("COURSE_RESERVE_SEMESTER"));

		final TableColumn termTable = new TableColumn(
				CourseReserveComposite.table, SWT.NONE);
		termTable.setWidth(118);
		termTable.setText(CourseReserveComLogic.messages
				.getString("COURSE_RESERVE_YEAR"));

		final TableColumn lecturerTable = new TableColumn(
				CourseReserveComposite.table, SWT.NONE);
		lecturerTable.setWidth(185);
		lecturerTable.setText(CourseReserveComLogic.messages
				.getString("COURSE_RESERVE_INSTRUCTOR"));

		final TableColumn numItemTable = new TableColumn(
				CourseReserveComposite.table, SWT.NONE);
		numItemTable.setWidth(100);
		numItemTable.setText(CourseReserveComLogic.messages
				.getString("COURSE_RESERVE_RESERVE"));

		// hidden course id column
		final TableColumn course_idTable = new TableColumn(
				CourseReserveComposite.table, SWT.NONE);
		course_idTable.setWidth(0);

		// hidden status column
		final TableColumn statusTable = new TableColumn(
				CourseReserveComposite.table, SWT.NONE);
		statusTable.setWidth(0);

		// hidden note column
		final TableColumn noteTable = new TableColumn(
				CourseReserveComposite.table, SWT.NONE);
		noteTable.setWidth(0);
		DBConnector.loadCourseReserve(this.courseData);
		CourseReserveComLogic.writeTable('c', this.courseData);
		// Print is disabled only here and in the add handler; the delete handler never turns it
		// off.
		if (CourseReserveComposite.table.getItemCount() == 0)
			this.printBtn.setEnabled(false);

		ConfigGui.setControlProperties(this);

		this.addBtn
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						// check privilege
						if (LmSession.hasPermission(316)) {
							final AddCourseDlg dlg = new AddCourseDlg(
									CourseReserveComposite.this.getShell(),
									SWT.NONE);
							dlg.open();
							if (AddCourseDlg.isChange) {
								CourseReserveComLogic.refreshData();
								CourseReserveComposite.this.printBtn
										.setEnabled(CourseReserveComposite.table
												.getItemCount() > 0);
							}
						} else {
							Messenger.error(CourseReserveComposite.this
									.getShell(), CourseReserveComLogic.messages
									.getString("MSG_ERROR"),
									CourseReserveComLogic.messages
											.getString("MSG_PERMISSON"));
						}
					}
				});

		CourseReserveComposite.editBtn
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {

						// Nine slots match the nine columns created above, six visible and three
						// hidden, so the copy loop fills each slot exactly once.
						String[] data = new String[9];
						final ArrayList itemCourseData = new ArrayList();
						// The course id is parsed from the selected row before the permission
						// check, so a non-numeric hidden id throws a NumberFormatException even
						// for users without permission.
						final int courseId = Integer
								.parseInt(CourseReserveComposite.table.getItem(
										CourseReserveComposite.this.selected)
										.getText(6));
						// check privilege
						if (LmSession.hasPermission(316)) {
							for (int i = 0; i < CourseReserveComposite.table
									.getColumnCount(); i++) {
								data[i] = CourseReserveComposite.table.getItem(
										CourseReserveComposite.this.selected)
										.getText(i);
							}
							// Items of the course are loaded before the dialog opens and handed to
							// it along with the copied row.
							DBConnector.loadCourseItem(courseId,
									itemCourseData);
							final CourseEditorDlg dlg = new CourseEditorDlg(
									CourseReserveComposite.this.getShell(),
									SWT.NONE, data, itemCourseData, courseId);
							data = (String[]) dlg.open();
							if (CourseEditorDlg.isChange)
								CourseReserveComLogic.refreshData();
						} else {
							Messenger.error(CourseReserveComposite.this
									.getShell(), CourseReserveComLogic.messages
									.getString("MSG_ERROR"),
									CourseReserveComLogic.messages
											.getString("MSG_PERMISSON"));

						}
					}
				});

		CourseReserveComposite.deleteBtn
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						final ArrayList courseItemId = new ArrayList();
						final ArrayList courseItemDataRecord = new ArrayList();
						// check privilege
						if (LmSession.hasPermission(316)) {
							// Asks for confirmation; anything other than SWT.YES skips the delete
							// but still clears the table selection below.
							final int response = Messenger
									.ask(
											CourseReserveComposite.this
													.getShell(),
											CourseReserveComLogic.messages
													.getString("MSG_DELETE_HEAD"),
											CourseReserveComLogic.messages
													.getString("MSG_DELETE"));
							if (response == SWT.YES) {
								int course_items_num = 0;
								int courseId = 0;
								// Column 5 holds the number of reserved items; for a course with,
								// say, 3 items the item ids and records are fetched first and
								// passed to deleteCourseReserve, while a course with 0 items uses
								// the single-argument overload.
								course_items_num = Integer
										.parseInt(CourseReserveComposite.table
												.getItem(
														CourseReserveComposite.this.selected)
												.getText(5));
								courseId = Integer
										.parseInt(CourseReserveComposite.table
												.getItem(
														CourseReserveComposite.this.selected)
												.getText(6));
								if (course_items_num > 0) {
									DBConnector.getCourseItemId(courseId,
											courseItemId, courseItemDataRecord);
									DBConnector.deleteCourseReserve(courseId,
											courseItemId, courseItemDataRecord);
								} else {
									DBConnector.deleteCourseReserve(courseId);
								}
								CourseReserveComLogic.refreshData();
								Messenger
										.info(
												CourseReserveComposite.this
														.getShell(),
												CourseReserveComLogic.messages
														.getString("MSG_DELETE_HEAD"),
												CourseReserveComLogic.messages
														.getString("MSG_DELETE1"));
							}
							// Runs on both answers of the confirmation, so no row stays
							// highlighted after the dialog closes.
							CourseReserveComposite.table.deselectAll();
						} else
							Messenger.error(CourseReserveComposite.this
									.getShell(), CourseReserveComLogic.messages
									.getString("MSG_ERROR"),
									CourseReserveComLogic.messages
											.getString("MSG_PERMISSON"));

					}
				});

		this.printBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {

				// must ensure that the table has data !
				if (CourseReserveComposite.table.getItemCount() == 0) {
					return; // table is empty
				}
				final ReportBuilder rptBuilder = new ReportBuilder();
				// The report template path is relative to the process working directory.
				rptBuilder.setJasperFile("./reporttemplate/circulation/"
						+ "CourseReserveList.jrxml");
				// The report is generated straight from the table widget's current rows, so any
				// sort order chosen by the user carries over.
				rptBuilder.generateJPReport(CourseReserveComposite.table);
				rptBuilder.showReportDlg(CourseReserveComposite.this.shell);

			}
		});

		CourseReserveComposite.showBtn
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						// view all items in the course
						final ArrayList itemCourseData = new ArrayList();
						final int courseId = Integer
								.parseInt(CourseReserveComposite.table.getItem(
										CourseReserveComposite.this.selected)
										.getText(6));
						// The code comes from the table's current selection, while the id comes
						// from the stored index; both refer to the same row only while the last
						// clicked row is still selected.
						final String courseCode = CourseReserveComposite.table
								.getSelection()[0].getText(0);

						// check privilege
						if (LmSession.hasPermission(315)) {
							DBConnector.loadCourseItemData(courseId,
									itemCourseData);
							final CourseReserveItemsDlg dlg = new CourseReserveItemsDlg(
									CourseReserveComposite.this.getShell(),
									SWT.NONE, itemCourseData, courseId,
									courseCode);
							dlg.open();
							// Refreshes after the items dialog closes whether or not anything
							// changed in it.
							CourseReserveComLogic.refreshData();

						} else {
							Messenger.error(CourseReserveComposite.this
									.getShell(), CourseReserveComLogic.messages
									.getString("MSG_ERROR"),
									CourseReserveComLogic.messages
											.getString("MSG_PERMISSON"));
						}
					}
				});

		CourseReserveComposite.table
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						// Stores the row index for the other handlers; getSelectionIndex returns
						// -1 if nothing is selected.
						CourseReserveComposite.this.selected = CourseReserveComposite.table
								.getSelectionIndex();
						CourseReserveComposite.deleteBtn.setEnabled(true);
						CourseReserveComposite.editBtn.setEnabled(true);
						CourseReserveComposite.addBtn.setEnabled(true);
						// Show Items is enabled only when the item count in column 5 is non-zero:
						// a row reading "0" disables it, a row reading "3" enables it.
						if (Integer
								.parseInt(CourseReserveComposite.table.getItem(
										CourseReserveComposite.this.selected)
										.getText(5)) == 0)
							CourseReserveComposite.showBtn.setEnabled(false);
						else
							CourseReserveComposite.showBtn.setEnabled(true);
					}
				});
		codeTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Each visible header sorts by its own column index, 0 to 5, passing 6 as the
				// second argument; the three hidden columns have no sort listener.
				SortColumnTable.setSortColumn(0, 6,
						CourseReserveComposite.table);
			}
		});

		courseTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				SortColumnTable.setSortColumn(1, 6,
						CourseReserveComposite.table);
			}
		});

		semesterTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				SortColumnTable.setSortColumn(2, 6,
						CourseReserveComposite.table);
			}
		});
		termTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				SortColumnTable.setSortColumn(3, 6,
						CourseReserveComposite.table);
			}
		});
		lecturerTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				SortColumnTable.setSortColumn(4, 6,
						CourseReserveComposite.table);
			}
		});

		numItemTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				SortColumnTable.setSortColumn(5, 6,
						CourseReserveComposite.table);
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * use this method to show/maximize the component within the workbench
	 */
	public void show() {
		// Selects the parent tab inside its folder and scrolls the folder so that tab is visible.
		this.context.getParentTab().getParent().setSelection(
				this.context.getParentTab());
		this.context.getParentTab().getParent().showSelection();
	}

	/**
	 * 
	 * use this method to close and cleanup
	 */

	public int close() {
		// Marks the component closed and disposes the parent tab unless it is already disposed;
		// with closed set just before the test, the call returns 1.
		this.closed = true;
		// cleanup

		if (this.closed) {
			if (!this.context.getParentTab().isDisposed())
				this.context.getParentTab().dispose();
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 
	 * return true if this component is closed, false if not
	 */
	public boolean isClosed() {
		return this.closed;
	}

	public boolean checkDirty() {
		// Reports no unsaved changes, so callers checking before closing are never told of pending
		// edits.
		return false;
	}

	/**
	 * Left empty; each button handler checks LmSession.hasPermission at the moment it is clicked
	 * instead.
	 */
	public void updatePermission(final Staff staff) {

	}

}
