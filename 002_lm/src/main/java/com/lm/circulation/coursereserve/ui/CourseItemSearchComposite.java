package com.lm.circulation.coursereserve.ui;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.ui.CommonSearch;
import com.lm.circulation.coursereserve.impl.CourseReserveComLogic;
import com.lm.circulation.coursereserve.impl.CourseReserveItemRecord;
import com.lm.circulation.coursereserve.impl.DBConnector;
import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Item search panel with an extra Reserve button. The button checks the selected row, blocks
 * duplicates in the course, then opens either the rule-parameter dialog or the multi-reserve
 * dialog.
 */
public class CourseItemSearchComposite extends CommonSearch {
	/**
	 * The item row selected for reserving.
	 **/
	public static String[] item;
	private Shell shell;
	private int courseRuleId;

	/**
	 * Create the composite
	 * 
	 * @param style
	 *            the composite style
	 */
	public CourseItemSearchComposite(char recordType, Composite parent,
			int style) {
		super('i', parent, style);
		shell = parent.getShell();
	}

	/**
	 * Method declared public only to override from parent.
	 */
	@Override
	public void addContents() {
		//
		// adding extra buttons
		//
		final Button btnReserve = new Button(this, SWT.FLAT);
		final FormData fd_btnReserve = new FormData();
		fd_btnReserve.bottom = new FormAttachment(0, 393);
		fd_btnReserve.top = new FormAttachment(0, 369);
		fd_btnReserve.right = new FormAttachment(0, 110);
		fd_btnReserve.left = new FormAttachment(0, 10);
		btnReserve.setLayoutData(fd_btnReserve);
		btnReserve.setText("&Reserve");
		//
		// add listener
		//
		btnReserve.addSelectionListener(new SelectionAdapter() {
			/** {@inheritDoc} */
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// item is static, so the dialogs opened below can read this row through
				// CourseItemSearchComposite.item. Index 0 is parsed as the item id, and index 10
				// holds the status code.
				item = CourseItemSearchComposite.this.itemSelect;
				boolean dupItem = false;
				ArrayList courseId = new ArrayList();
				ArrayList courseItemDataRecord = new ArrayList();
				Date toDayDate = CircSession.getSystemDate();

				// Checked first, so the status at index 10 is compared only once a row has been
				// selected.
				if (CourseItemSearchComposite.item[1] == null) { // nothing selected

					Messenger.info(CourseItemSearchComposite.this.shell, CourseReserveComLogic.messages.getString("MSG_ERROR"),
							CourseReserveComLogic.messages
									.getString("MSG_SELECT_DATA"));
					return;

				}
				else if (CourseItemSearchComposite.item[10].equals("l")) { // status that can never be reserved

					// Status "l" ends the action with a message and no prompt.
					Messenger.info(CourseItemSearchComposite.this.shell, CourseReserveComLogic.messages.getString("MSG_ERROR"),
							CourseReserveComLogic.messages
									.getString("MSG_CANNOT_RESERVE_STATUS"));
					return;

				}
				else if (CourseItemSearchComposite.item[10].equals("m") || // status needing confirmation
					CourseItemSearchComposite.item[10].equals("n") || 
					CourseItemSearchComposite.item[10].equals("p") || 
					CourseItemSearchComposite.item[10].equals("u") ) {
						//
						// Ask the user whether to reserve an item with this status
						//
						String strMsg1 = CourseReserveComLogic.messages.getString("MSG_SHOW_STATUS");
						String strMsg2 = CourseReserveComLogic.messages.getString("MSG_SHOW_STATUS1");
						// Each confirmable status puts its own label between the two message
						// parts, giving "MSG_SHOW_STATUS label, MSG_SHOW_STATUS1". Status "u"
						// falls through to the last branch.
						if (CourseItemSearchComposite.item[10].equals("m")) {
							strMsg1 += " " + CourseReserveComLogic.messages.getString("Missing") + ", " +
									strMsg2;
						}
						else if (CourseItemSearchComposite.item[10].equals("n")) {
							strMsg1 += " " + CourseReserveComLogic.messages.getString("NON_Cir") + ", " +
									strMsg2;
						}
						else if (CourseItemSearchComposite.item[10].equals("p")) {
							strMsg1 += " " + CourseReserveComLogic.messages.getString("Being_repair") + ", " +
									strMsg2;
						}
						else {
							strMsg1 += " " + CourseReserveComLogic.messages.getString("Lib_use") + ", " +
									strMsg2;
						}
						int response = Messenger.ask(CourseItemSearchComposite.this.shell, CourseReserveComLogic.messages.getString("MSG_ERROR"),
							strMsg1);
						// Any answer other than YES returns without reserving anything.
						if (response == SWT.YES) {
							// user choose yes, allow to reserve
							//
							// is there has item reserved into a same course ?
							//			
							DBConnector.getCourseItemId(ItemSearchDlg.courseId, courseId, courseItemDataRecord);
							for (int i=0; i<courseItemDataRecord.size(); i++) {
								CourseReserveItemRecord record = (CourseReserveItemRecord)courseItemDataRecord.get(i);
								// A record blocks the item only if it has the same id and its end
								// date is still after today, so past reservations of the same item
								// do not count. Both operands of & are evaluated for every record.
								if (record.getItemid() == Integer.parseInt(CourseItemSearchComposite.item[0]) & 
										toDayDate.before(record.getEnd())){
									//
									// There is an item is reserving
									//
									dupItem = true;
								}
							}
							if (dupItem) {
								//
								// Can NOT reserve this item into a same course
								//
								Messenger.info(CourseItemSearchComposite.this.shell, CourseReserveComLogic.messages.getString("MSG_ERROR"),
										CourseReserveComLogic.messages
												.getString("MSG_CANNOT_RESERVE"));
								return;
							}
							//
							// Is there is a rule for ?
							//
							courseRuleId = DBConnector.getCourseRuleId(Integer.parseInt(CourseItemSearchComposite.item[0]));
							// -1 means the item has no rule yet, so the parameter dialog collects
							// the data instead of the multi-reserve dialog opening.
							if (courseRuleId == -1) {
								//
								// That item have not any rule before, asking the user about data
								//
								ReserveParameterDlg reserveParameterDlg = new ReserveParameterDlg(
										CourseItemSearchComposite.this.shell, SWT.NONE, CourseItemSearchComposite.item, "an");
								reserveParameterDlg.open();
								return;
							}
							//
							// Load the existing reserve records of this item
							//
							ArrayList courseDataRecord = new ArrayList();
							DBConnector.getCourseReserveRecord(Integer.parseInt(CourseItemSearchComposite.item[0]), courseDataRecord);
							ItemSearchMultiDlg itemSearchMultiDlg = new ItemSearchMultiDlg(
									CourseItemSearchComposite.this.shell, SWT.NONE, CourseItemSearchComposite.item,
									courseDataRecord, "a");
							itemSearchMultiDlg.open();
							return; // return to original screen
						}
						else {
							//
							// user choose not to reserve
							//
							return; // return to original screen
						}
				}
				//
				// is there has item reserved into a same course ?
				//			
				DBConnector.getCourseItemId(ItemSearchDlg.courseId, courseId, courseItemDataRecord);
				for (int i=0; i<courseItemDataRecord.size(); i++) {
					CourseReserveItemRecord record = (CourseReserveItemRecord)courseItemDataRecord.get(i);
					if (record.getItemid() == Integer.parseInt(CourseItemSearchComposite.item[0]) & 
							toDayDate.before(record.getEnd())){
						//
						// There is an item is reserving
						//
						dupItem = true;
					}
				}
				if (dupItem) {
					//
					// Can NOT reserve this item into a same course
					//
					Messenger.info(CourseItemSearchComposite.this.shell, CourseReserveComLogic.messages.getString("MSG_ERROR"),
							CourseReserveComLogic.messages.getString("MSG_CANNOT_RESERVE"));
					return;
				}
				//
				// Is there is a rule for ?
				//
				courseRuleId = DBConnector.getCourseRuleId(Integer.parseInt(CourseItemSearchComposite.item[0]));
				if (courseRuleId == -1) {
					//
					// That item have not any rule before, asking the user about data
					//
					ReserveParameterDlg reserveParameterDlg = new ReserveParameterDlg(
							new Shell(), SWT.NONE, CourseItemSearchComposite.item, "an");
					reserveParameterDlg.open();
					return;
				}
				//
				// Load the existing reserve records of this item
				//
				ArrayList courseDataRecord = new ArrayList();
				DBConnector.getCourseReserveRecord(Integer.parseInt(CourseItemSearchComposite.item[0]), courseDataRecord);
				ItemSearchMultiDlg itemSearchMultiDlg = new ItemSearchMultiDlg(
						new Shell(), SWT.NONE, CourseItemSearchComposite.item,
						courseDataRecord, "a");
				itemSearchMultiDlg.open();
				return;
			}

		});

		ConfigGui.setControlProperties(this);
	}

	/**
	 * Not used by this search.
	 */
	@Override
	protected void enableAction(final boolean enable) {
	}

	/**
	 * Method declared public only to override from parent.
	 */
	@Override
	public void verifySelection(final boolean enable) {
		/*
		 * Invoked when selection is changed
		 */
	}

	/**
	 * Method declared public only to override from parent.
	 */
	@Override
	public void handleSelect() {
	}
}
