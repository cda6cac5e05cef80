package com.lm.catalogue.newedit;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.REContext;
import com.lm.common.recordmanager.recordeditor.REContextPreparation;
import com.lm.common.recordmanager.recordeditor.REController;
import com.lm.common.recordmanager.recordeditor.RecLockHandleForRE;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Main controller class for Catalogue. All Controller of Catalogue will have
 * the responsibilities of bring either Browser screen or Record Editor screen
 * to front and set it to enable.
 * 
 */
public class NEController implements LmComponent, IRBCaller {

	/** maximum record editor which can be opened */
	private static final int MAX_RE = 5; 

	/** Context of every DC Component */
	private LmComponentContext context = null; 

	/** View of New Edit */
	private NewEditView neView = null; 

	/** RBController object to control Browser's operation */
	private RBController browser = null; 

	/** flag to indicate the closing status */
	private boolean closed = false;

	/** No of record editor opened currently */
	private static int numberOfTabItem = 0; 

	/** Array of Record Editor Controller */
	private REController[] reControllers; // Array holding reference to record
											// editor controller

	private ResourceBundle messages;


	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent composite in which to put the view
	 * @param mainContext
	 *            Context of the DC
	 */
	public NEController(Composite parent, LmComponentContext mainContext) {

		// The context must be stored before the parent tab is used at the end of the constructor.
		context = mainContext;

		// Initialize the resource bundle
		messages = ResourceBundle.getBundle("com.lm.catalogue.newedit.message.MessagesBundleNEController",
						new Locale(Config.getLanguage(), Config.getCountry()));

		// There is one slot per allowed editor tab. A new controller goes into the first slot
		// that is empty or whose editor has been disposed.
		reControllers = new REController[MAX_RE];
		// The open-tab counter is static, so every instance shares it. Each new controller resets
		// it to zero, because its own folder starts with no editor tabs.
		numberOfTabItem = 0; 
		neView = new NewEditView(parent);

		// Passing the folder in which the browser will be open
		// and this controller reference
		browser = new RBController(neView.getFolder(), this);
		// putting the Browser View into the New Edit view
		neView.createTab(browser.getComposite());

		context.getParentTab().setControl(neView);

		// The browser is always the first tab, at index 0. Editor tabs follow it, so the
		// open-editor count also gives the folder index of the newest editor.
		neView.getFolder().setSelection(0); // set the browser UI into the
											// first tab of new edit view
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Closes all record editor and decides to close parent tab
	 * 
	 * @see LmComponent#close()
	 */
	@Override
	public int close() {
		// The flag is raised before asking the user. If the user declines, it is lowered again
		// below.
		closed = true;
		int answer = SWT.NO;

		if (closed) {

			if (numberOfTabItem > 0) {
				int numOfEditableTab = 0;
				// The scan skips empty slots and disposed editors. It stops once the editable
				// count reaches the open-tab count, or after MAX_RE slots.
				for (int i = 0; numOfEditableTab < numberOfTabItem && i < MAX_RE; i++) {
					// operation mode 2 is view only
					if (reControllers[i] != null && !reControllers[i].getUIComposite().isDisposed() 
							&& reControllers[i].getOperationMode() != 2) {
							numOfEditableTab++;
					}
				}

				// The confirmation is asked only when an editor can hold changes. View-only tabs
				// alone close without asking.
				if (numOfEditableTab > 0) { // at least one editor with editable mode is open
					
					answer = Messenger
							.ask(neView.getShell(),
									messages.getString("msgBoxAllChangeWillNotBeSavedTitle"),
									messages.getString("msgBoxAllChangeWillNotBeSaved"));
				} else {
					// There is no editable tab current open
					answer = SWT.YES;
				}
			} else {
				// There is no tab current open
				answer = SWT.YES;
			}

			// The parent tab may already be gone. Dispose it only if it still exists and the user
			// agreed.
			if (!context.getParentTab().isDisposed()
					&& (answer == SWT.YES)) {
				context.getParentTab().dispose(); // Dispose this tab
			}
		}

		// Return 1 when closing goes ahead and 0 when the user cancels.
		if (answer == SWT.YES) {
			return 1;
		} else {
			closed = false;
			return 0;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void show() {
		// Bring the parent tab to top
		context.getParentTab().getParent().setSelection(
				context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	private int freeSlot() {
		for (int i = 0; i < MAX_RE; i++) {
			if (reControllers[i] == null || reControllers[i].getUIComposite().isDisposed()) {
				return i;
			}
		}
		return numberOfTabItem;
	}

	private void openRETab(LMRecord lmRecord, int operationMode) {

		// With MAX_RE editor tabs open, warn the user and open nothing.
		if (numberOfTabItem == MAX_RE) {
			Messenger.warn(neView.getShell(),
					messages.getString("msgBoxTooMuchRETabTitle"),
					messages.getString("msgBoxTooMuchRETab"));
			return;
		}

		// This overload makes no branch-access or lock check before building the context.
		REContext reContext = REContextPreparation
				.prepareREContextForEditorZ39_50(neView.getShell(),
						lmRecord, operationMode);

		// A null context means nothing opens, and no slot or counter is used.
		if (reContext == null)
			return;

		REController reCtrller = new REController(neView.getFolder(), SWT.NONE,
				reContext);
		reControllers[freeSlot()] = reCtrller;
		reCtrller.openRecordEditor();
		// The tab is appended after the existing ones. The pre-increment below turns the count
		// into its index; for example, with two editors open, the third lands at index 3.
		CTabItem currentTabItem = neView.createTab(reCtrller
				.getUIComposite());

		// Closing a tab lowers the counter, which frees room under MAX_RE for another editor.
		currentTabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				numberOfTabItem--; // decrement tab
									// counter
			}
		});

		/*
		 * Setting the reference of the tab item in which the record editor UI
		 * control has been put so that we can later destroy it, if required
		 */
		reCtrller.setCTabItemThatBelongTo(currentTabItem);
		// brings newly created Record Editor to front
		neView.getFolder().setSelection(++numberOfTabItem); // increment tab
															// counter
	}

	/**
	 * Creates a tab for the record editor on new edit screen and brings it to
	 * front to make it to enabled
	 * 
	 * @param recType
	 *            Record Type for which the record editor has to be opened
	 * @param recId
	 *            record id to be opened.
	 * @param recIdList
	 *            list of records to be opened from RecordId
	 * @param operationMode
	 *            Operation Mode to be opened.
	 * @param isExpectedViewToRE
	 *            TRUE - will open RE otherwise summary will be opened.
	 */
	private void openRETab(char recType, int recId, RecordIdList recIdList, int operationMode,
			boolean isExpectedViewToRE) {

		if (numberOfTabItem == MAX_RE) {
			Messenger.warn(neView.getShell(),
					messages.getString("msgBoxTooMuchRETabTitle"),
					messages.getString("msgBoxTooMuchRETab"));
			return;
		}

		// Checking the record to open or not
		if (!RecLockHandleForRE.canAccessAcrossBranch(operationMode, recId, recType)) {
			Messenger.error(neView.getShell(), messages.getString("Error"),
					RecLockHandleForRE.msgNoPermission104);
			return;
		}
		// The lock check applies only when the record editor is opened, not the summary.
		if (isExpectedViewToRE && !RecLockHandleForRE.isRecordCanOpen(operationMode, recId, recType)) {
			Messenger.error(neView.getShell(), messages.getString("Error"),
					messages.getString("msgBoxRecordIsLocked"));
			return;
		}

		REContext reContext;
		if (isExpectedViewToRE) {
			reContext = REContextPreparation.prepareREContextForEditor(
					neView.getShell(), recType, recId, recIdList,
					operationMode);
		} else {
			// A summary context takes neither the record type nor the operation mode.
			reContext = REContextPreparation.prepareREContextForSummary(
					neView.getShell(), recId, recIdList);
		}

		if (reContext == null)
			return;

		REController reCtrller = new REController(neView.getFolder(), SWT.NONE,
				reContext);
		reControllers[freeSlot()] = reCtrller;
		if (isExpectedViewToRE == true) {
			reCtrller.openRecordEditor();
		} else {
			reCtrller.openSummary();
		}
		CTabItem currentTabItem = neView.createTab(reCtrller
				.getUIComposite());

		currentTabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				numberOfTabItem--; // decrement tab
									// counter
			}
		});

		/*
		 * Setting the reference of the tab item in which the record editor UI
		 * control has been put so that we can later destroy it, if required
		 */
		reCtrller.setCTabItemThatBelongTo(currentTabItem);
		// brings newly created Record Editor to front
		neView.getFolder().setSelection(++numberOfTabItem); // increment tab
															// counter
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void newRecord(char recType) {
		/*
		 * Record id 0 with operation mode 0 opens a new record editor for
		 * creating a new record
		 */
		openRETab(recType, 0, null, 0,
				true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void editRecord(char recType, int recId, RecordIdList recIdList) {

		// Ids below 1 are ignored, since id 0 opens a new record.
		if (recId < 1) {
			return;
		}

		/*
		 * openRETab(...) is used to open a new record editor window in update
		 * mode (1)
		 */
		openRETab(recType, recId, recIdList,
				1, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void viewRecord(char recType, int recId, RecordIdList recIdList) {
		// Mode 2 opens the record view-only. Such tabs are not counted as editable in close().
		if (recId < 1) {
			return;
		}
		openRETab(recType, recId, recIdList,
				2, true);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void copyRecord(char recType, int recIdToCopy) {
		if (recIdToCopy < 1) {
			return;
		}
		// Mode -1 is passed for copies.
		openRETab(recType, recIdToCopy, null,
				-1, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void openSummary(int bibId, RecordIdList recList) {
		// Summaries always use record type 'b' and mode 1. Here the mode only feeds the
		// branch-access check.
		openRETab('b', bibId, recList,
				1, false);

	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int deleteRecord(char recType, int recordId) {
		// The lock check uses update mode 1. It returns -2 when the record cannot be opened, or
		// otherwise the delete status.
		if (!RecLockHandleForRE.isRecordCanOpen(
				1, recordId, recType)) {
			return -2;
		} else {
			return RecordOperator.deleteRecord(recordId, recType, false)
					.getStatus();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void copyZ39_50Record(LMRecord lmRecord) {
		openRETab(lmRecord, -1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void viewZ39_50Record(LMRecord lmRecord) {
		openRETab(lmRecord, 2);
	}


	@Override
	public void updatePermission(Staff staff) {
		// No permission to manage
	}

	/**
	 * This always reports false; close() prompts the user itself.
	 */
	@Override
	public boolean checkDirty() {
		return false;
	}
}
