/*
 * Modal SWT dialog that lists pending notice records in a virtual, checkable table and lets the
 * user send, print, view or delete them. The input list is shared: the same list object goes to
 * PendingNoticeAction in the constructor and to TableOperator for row data, and every handler
 * treats table row i as input.get(i). Send and delete first copy the table's check marks into each
 * NoticeRecord, act, and then call refresh, which runs action.show and resets the table's item
 * count to the list size. A collapsible quick-select panel above the table checks rows by rule,
 * and updateLayout moves the table's top edge whenever the panel's height changes.
 */
package com.lm.management.admin.pendingnotice.ui;

import com.lm.circulation.common.model.NoticeRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.pendingnotice.PendingNoticeAction;
import com.lm.management.admin.pendingnotice.PendingNoticeOption;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PendingNoticeDialog extends Dialog {
	private Table table;
	protected Object result;
	protected Shell shell;
	private ResourceBundle messages;
	/**
	 * Created once here and never replaced, so the references held by action and by the table's
	 * data listener always point at this same list; index i of the list is row i of the table.
	 */
	private ArrayList<NoticeRecord> input = new ArrayList<NoticeRecord>();
	private ExpandComposite comExQuickSelection;
	private PendingNoticeAction action;

	/**
	 * Create the dialog.
	 */
	public PendingNoticeDialog(Shell parent, int style, PendingNoticeOption option) {
		super(parent, style);
		// The action is built before any widget exists and receives the live input list, so
		// whatever it puts into that list is what the table later shows.
		action = new PendingNoticeAction(option, input);
		messages=ResourceBundle.getBundle("com.lm.management.admin.pendingnotice.message.MessagesBundlePendingNotice", Config.getLocale());
	}

	public PendingNoticeDialog(Shell parent, PendingNoticeOption option) {
		this(parent, SWT.NONE, option);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// The widgets must exist before the shell opens. The loop then blocks the caller until the
		// shell is disposed, for example by the Close button, and only then returns result.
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
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(807, 536);
		shell.setText(messages.getString("title"));
		
		// The panel starts expanded with height 60. Its bottom edge here, at 65, is that height
		// plus the 5-pixel top gap, the same sum updateLayout recomputes after each toggle.
		comExQuickSelection = new ExpandComposite(shell, SWT.BORDER, "Quick select", new Point(200,60), true);
		FormData fd_expandBar = new FormData();
		fd_expandBar.bottom = new FormAttachment(0, 65);
		fd_expandBar.right = new FormAttachment(100, -5);
		fd_expandBar.top = new FormAttachment(0, 5);
		fd_expandBar.left = new FormAttachment(0, 5);
		comExQuickSelection.setLayoutData(fd_expandBar);
		comExQuickSelection.setLayout(new FormLayout());
		
		// The quick-select buttons are 80 pixels wide and chained left to right with 5-pixel gaps,
		// each taking its top and bottom from the previous button; the All button's band from 25
		// to 49 sits under the 20-pixel title label.
		Button allSelect = new Button(comExQuickSelection, SWT.PUSH);
		FormData fd_allSelect = new FormData();
		fd_allSelect.bottom = new FormAttachment(0, 49);
		fd_allSelect.right = new FormAttachment(0, 85);
		fd_allSelect.top = new FormAttachment(0, 25);
		fd_allSelect.left = new FormAttachment(0, 5);
		allSelect.setLayoutData(fd_allSelect);
		allSelect.setText("All");
		
		Button clearSelect = new Button(comExQuickSelection, SWT.PUSH);
		FormData fd_clearSelect = new FormData();
		fd_clearSelect.bottom = new FormAttachment(allSelect, 0, SWT.BOTTOM);
		fd_clearSelect.right = new FormAttachment(allSelect, 85, SWT.RIGHT);
		fd_clearSelect.top = new FormAttachment(allSelect, 0, SWT.TOP);
		fd_clearSelect.left = new FormAttachment(allSelect, 5, SWT.RIGHT);
		clearSelect.setLayoutData(fd_clearSelect);
		clearSelect.setText("Clear");
		
		Button emailSelect = new Button(comExQuickSelection, SWT.PUSH);
		FormData fd_emailSelect = new FormData();
		fd_emailSelect.bottom = new FormAttachment(clearSelect, 0, SWT.BOTTOM);
		fd_emailSelect.right = new FormAttachment(clearSelect, 85, SWT.RIGHT);
		fd_emailSelect.top = new FormAttachment(clearSelect, 0, SWT.TOP);
		fd_emailSelect.left = new FormAttachment(clearSelect, 5, SWT.RIGHT);
		emailSelect.setLayoutData(fd_emailSelect);
		emailSelect.setText("Email");
		
		Button printSelect = new Button(comExQuickSelection, SWT.PUSH);
		FormData fd_printSelect = new FormData();
		fd_printSelect.bottom = new FormAttachment(emailSelect, 0, SWT.BOTTOM);
		fd_printSelect.right = new FormAttachment(emailSelect, 85, SWT.RIGHT);
		fd_printSelect.top = new FormAttachment(emailSelect, 0, SWT.TOP);
		fd_printSelect.left = new FormAttachment(emailSelect, 5, SWT.RIGHT);
		printSelect.setLayoutData(fd_printSelect);
		printSelect.setText("Print");
		
		Button notSentSelect = new Button(comExQuickSelection, SWT.PUSH);
		FormData fd_notSentSelect = new FormData();
		fd_notSentSelect.bottom = new FormAttachment(printSelect, 0, SWT.BOTTOM);
		fd_notSentSelect.right = new FormAttachment(printSelect, 85, SWT.RIGHT);
		fd_notSentSelect.top = new FormAttachment(printSelect, 0, SWT.TOP);
		fd_notSentSelect.left = new FormAttachment(printSelect, 5, SWT.RIGHT);
		notSentSelect.setLayoutData(fd_notSentSelect);
		notSentSelect.setText("Not sent");
		
		// CHECK gives each row its own check mark, which the actions read. VIRTUAL means rows are
		// filled on demand from input by the listener added near the end of this method.
		table = new Table(shell, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -34);
		fd_table.top = new FormAttachment(comExQuickSelection, 5, SWT.BOTTOM);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		int i = 0;
		TableSortColumn sort;
		
		TableColumn tcNoticeId = new TableColumn(table, SWT.NONE);
		tcNoticeId.setWidth(68);
		tcNoticeId.setText(messages.getString("noticeIdColumn"));
		
		TableColumn tcCreated = new TableColumn(table, SWT.NONE);
		tcCreated.setWidth(73);
		tcCreated.setText(messages.getString("createdColumn"));
		
		TableColumn tcLastSent = new TableColumn(table, SWT.NONE);
		tcLastSent.setWidth(76);
		tcLastSent.setText(messages.getString("lastSentColumn"));
		
		TableColumn tcNumSent = new TableColumn(table, SWT.NONE);
		tcNumSent.setWidth(100);
		tcNumSent.setText(messages.getString("sentColumn"));
		
		TableColumn tcPtnId = new TableColumn(table, SWT.NONE);
		tcPtnId.setWidth(81);
		tcPtnId.setText(messages.getString("ptnIdColumn"));
		
		TableColumn tcMsgCode = new TableColumn(table, SWT.NONE);
		tcMsgCode.setWidth(100);
		tcMsgCode.setText(messages.getString("msgCodeColumn"));
		
		TableColumn tcMethod = new TableColumn(table, SWT.NONE);
		tcMethod.setWidth(100);
		tcMethod.setText(messages.getString("methodColumn"));
		
		TableColumn tcType = new TableColumn(table, SWT.NONE);
		tcType.setWidth(100);
		tcType.setText(messages.getString("typeColumn"));
		
		TableColumn tcLastNote = new TableColumn(table, SWT.NONE);
		tcLastNote.setWidth(100);
		tcLastNote.setText(messages.getString("lastNoteColumn"));
			
		// Every column is given a fixed width. The loop runs only after all nine columns exist, so
		// none is missed.
		for(i=0;i<table.getColumnCount();i++){
			table.getColumn(i).setResizable(false);
		}
		
		// The bottom buttons are anchored from the right edge: Close takes the last 100 pixels,
		// and View, Print all selected and Send notice each attach 5 pixels left of the button
		// before them. Delete is anchored to the left edge but shares their top and bottom.
		Button closeButton = new Button(shell, SWT.NONE);
		FormData fd_closeButton = new FormData();
		fd_closeButton.top = new FormAttachment(100, -29);
		fd_closeButton.left = new FormAttachment(100, -105);
		fd_closeButton.bottom = new FormAttachment(100, -5);
		fd_closeButton.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");
		
		Button viewButton = new Button(shell, SWT.NONE);
		FormData fd_viewButton = new FormData();
		fd_viewButton.top = new FormAttachment(closeButton, 0, SWT.TOP);
		fd_viewButton.left = new FormAttachment(closeButton, -105, SWT.LEFT);
		fd_viewButton.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		fd_viewButton.right = new FormAttachment(closeButton, -5, SWT.LEFT);
		viewButton.setLayoutData(fd_viewButton);
		viewButton.setText("&View");
		
		Button ePrintButton = new Button(shell, SWT.NONE);
		FormData fd_ePrintButton = new FormData();
		fd_ePrintButton.top = new FormAttachment(viewButton, 0, SWT.TOP);
		fd_ePrintButton.left = new FormAttachment(viewButton, -105, SWT.LEFT);
		fd_ePrintButton.bottom = new FormAttachment(viewButton, 0, SWT.BOTTOM);
		fd_ePrintButton.right = new FormAttachment(viewButton, -5, SWT.LEFT);
		ePrintButton.setLayoutData(fd_ePrintButton);
		ePrintButton.setText("&Print all selected");
		
		Button sendButton = new Button(shell, SWT.NONE);
		FormData fd_sendButton = new FormData();
		fd_sendButton.bottom = new FormAttachment(ePrintButton, 0, SWT.BOTTOM);
		fd_sendButton.right = new FormAttachment(ePrintButton, -5, SWT.LEFT);
		fd_sendButton.top = new FormAttachment(ePrintButton, 0, SWT.TOP);
		fd_sendButton.left = new FormAttachment(ePrintButton, -85, SWT.LEFT);
		sendButton.setLayoutData(fd_sendButton);
		sendButton.setText("&Send notice");
		
		Button deleteButton = new Button(shell, SWT.NONE);
		FormData fd_deleteButton = new FormData();
		fd_deleteButton.bottom = new FormAttachment(ePrintButton, 0, SWT.BOTTOM);
		fd_deleteButton.right = new FormAttachment(0, 85);
		fd_deleteButton.top = new FormAttachment(ePrintButton, 0, SWT.TOP);
		fd_deleteButton.left = new FormAttachment(0, 5);
		deleteButton.setLayoutData(fd_deleteButton);
		deleteButton.setText("&Delete");
		
		allSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < table.getItemCount(); i++)
					table.getItem(i).setChecked(true);
			}
		});
		
		clearSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < table.getItemCount(); i++)
					table.getItem(i).setChecked(false);
			}
		});
		
		// Checks rows whose record method is 'e' and unchecks every other row, so earlier marks
		// are replaced rather than added to.
		emailSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < table.getItemCount(); i++)
					table.getItem(i).setChecked(input.get(i).getMethod() == 'e');
			}
		});
		
		// The complement of the email rule: any method other than 'e', including an unexpected
		// value, counts as print here.
		printSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < table.getItemCount(); i++)
					table.getItem(i).setChecked(input.get(i).getMethod() != 'e');
			}
		});
		
		// Checks only records whose send count is zero and clears the check on all the rest.
		notSentSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < table.getItemCount(); i++)
					table.getItem(i).setChecked(input.get(i).getNumSent() == 0);
			}
		});
		
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		viewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewSelected();
			}
		});
		
		// Passes true so sendNotices forces printing; the Send notice button below runs the same
		// flow with false.
		ePrintButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sendNotices(true);
			}
		});
		
		sendButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sendNotices(false);
			}
		});
		
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteNotices();
			}
		});
		
		// View acts on the highlighted row, not on the check marks, so it is enabled only while at
		// least one row is selected. It starts disabled just below because nothing is selected
		// yet.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewButton.setEnabled(table.getSelectionCount() > 0);
			}
		});
		viewButton.setEnabled(false);
			
		// The created column is passed as the initial sort column. The setColumnText and
		// setColumnDigit calls choose text or numeric comparison for each column.
		sort = TableSortColumn.prepareSortTable(table, tcCreated);
		sort.setColumnText(tcCreated);
		sort.setColumnText(tcLastSent);
		sort.setColumnDigit(tcNumSent);
		sort.setColumnDigit(tcPtnId);
		sort.setColumnDigit(tcMsgCode);
		sort.setColumnText(tcMethod);
		sort.setColumnText(tcType);
		sort.setColumnText(tcLastNote);
		
		// These listeners need both the table and input, so they come after the columns are built;
		// refresh then sets the first row count.
		TableOperator.addListenerSetData(table, input);
		TableOperator.addTableRightClickSelectionMenu(table, null);
		
		refresh();
	}
	
	/**
	 * Copies each row's check mark into its record first, because the action works on the records
	 * and not on the table; refresh afterwards reloads the list and the table. Example: with three
	 * rows and only the second checked, only input.get(1) is marked checked when sendNotice runs.
	 */
	private void sendNotices(boolean forcePrint) {
		for (int i = 0; i < table.getItemCount(); i++)
			input.get(i).setChecked(table.getItem(i).getChecked());
		action.sendNotice(forcePrint);
		refresh();
	}

	/**
	 * The confirm flag makes the question appear at most once, on the first checked row. Any
	 * answer other than yes returns before anything is deleted, and if no row is checked nothing
	 * is asked and nothing is deleted.
	 */
	private void deleteNotices() {
		boolean confirm = false;
		for (int i = 0; i < table.getItemCount(); i++) {
			input.get(i).setChecked(table.getItem(i).getChecked());
			// ask only once, at the first checked notice
			if (!confirm && input.get(i).isChecked()) {
				if (Messenger.ask(shell, messages.getString("Asking"), messages.getString("msgBoxConfirmToDelete")) != SWT.YES)
					return;
				confirm = true;
			}
		}
		DbParam db = DbConfig.getInstance();
		try {
			// For each checked record the detail rows are deleted before the notice row. A single
			// commit follows the whole loop, so an SQLException part way through rolls back every
			// delete of this call, and the error is logged and shown to the user.
			for (int i = 0; i < input.size(); i++) {
				if (input.get(i).isChecked()) {
					db.updateRecord("DELETE FROM " + Config.getSchema()
							+ ".NOTICEDETAIL WHERE "
							+ "NOTICEID = " + input.get(i).getNoticeId());
					db.updateRecord("DELETE FROM " + Config.getSchema()
							+ ".NOTICE WHERE "
							+ "NOTICEID = " + input.get(i).getNoticeId());
				}
			}
			db.commit();
		} catch (SQLException e) {
			String msg = "SQLException on DELETE from NOTICE";
			Logger.getLogger(getClass()).error(msg, e);
			Messenger.error(shell, msg);
			db.rollback();
		}
		// Runs after both commit and rollback, so the table shows what is actually stored.
		refresh();
	}

	/**
	 * Uses the highlighted row index, which is -1 when no row is selected, and opens the detail
	 * dialog for the matching record.
	 */
	private void viewSelected() {
		int index = table.getSelectionIndex();
		if (index < 0)
			return;
		NoticeRecord notice = input.get(index);
		DetailNoticeMessageDialog dialog = new DetailNoticeMessageDialog(shell);
		dialog.open(notice);
	}
	
	/**
	 * Setting the count to zero first drops the virtual table's existing items, so the rows are
	 * requested again from input instead of showing old cached text.
	 */
	private void refresh() {
		action.show();
		table.setItemCount(0);
		table.setItemCount(input.size());
	}
	
	/**
	 * Reattaches the panel's bottom edge at an absolute offset equal to its current height plus 5,
	 * measured from the top. Example: a collapsed height of 20 gives a bottom of 25, and an
	 * expanded height of 60 gives 65. The table's top is then reattached below the panel and the
	 * shell is laid out again.
	 */
	private void updateLayout() {
		FormData fdCom = (FormData)comExQuickSelection.getLayoutData();
		fdCom.bottom.numerator = 0;
		fdCom.bottom.offset = comExQuickSelection.getSize().y + 5;
		
		FormData fdTable = (FormData)table.getLayoutData();
		fdTable.top = new FormAttachment(comExQuickSelection, 5, SWT.BOTTOM);
		shell.layout();
	}

	/**
	 * Panel that collapses to its title label when the label is clicked.
	 */
	class ExpandComposite extends Composite {
		/**
		 * ex records whether the panel is currently expanded. sz is the expanded size, and only
		 * its height is used when the panel reopens.
		 */
		private boolean ex;
		private Point sz;
		
		public ExpandComposite(Composite parent, int style, String text, Point size, boolean expanded) {
			super(parent, style);
			ex = expanded;
			sz = size;
			setLayout(new FormLayout());

			// The 20-pixel title label is the only part still visible when the panel is collapsed,
			// and it is also the click target that toggles the panel.
			Label label = new Label(this, SWT.BORDER);
			FormData fd_label = new FormData();
			fd_label.bottom = new FormAttachment(0, 20);
			fd_label.right = new FormAttachment(100, 0);
			fd_label.top = new FormAttachment(0, 0);
			fd_label.left = new FormAttachment(0, 0);
			label.setLayoutData(fd_label);
			label.setText(" " + text);

			label.addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseEnter(MouseEvent e) {
					// The cursor is set on the whole shell, so mouseExit has to restore the arrow.
					shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
				}
				@Override
				public void mouseExit(MouseEvent e) {
					shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
				}				
			});

			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					// Toggles between the label's 20-pixel height and the stored expanded height
					// while keeping the current width, then updateLayout makes the table follow.
					Point current = getSize();
					if (ex) {
						current.y = 20;
						ex = false;
					}
					else {
						current.y = sz.y;
						ex = true;
					}
					setSize(current);
					updateLayout();
				}				
			});
		}
	}

}
