/*
 * Admin circulation tab that installs itself as the control of the context's parent tab and lists
 * three localized task names. Double-clicking the list or pressing Select runs selectTask, which
 * matches the selected text against those names, checks a session permission and opens the
 * matching dialog. For the unlocatable task it then takes the item id the dialog returns and asks
 * AdminCirculationImpl whether the item may change. If it may, it sets the status to 'x' and
 * commits through the DbParam instance. The task names are static and are reassigned each time a
 * component is built.
 */
package com.lm.circulation.admin;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.circulation.admin.archive.ui.ArchiveDialog;
import com.lm.circulation.admin.available.ui.ItemAvailableDialog;
import com.lm.circulation.admin.unlocatable.ui.ItemUnlocatableDialog;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;

import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class AdminCirculationComp extends Composite implements LmComponent
{
	private boolean closed = false;
	private LmComponentContext context;
	private ResourceBundle messages;

	private List taskList;
	private Shell shell;
	/**
	 * Last value returned by the unlocatable dialog; -1 means nothing was chosen.
	 */
	private int itemid = -1;
	/**
	 * Outcome of the last unlocatable status change; -1 marks failure.
	 */
	private int result = -1;
	/**
	 * Obtained by the same DbConfig.getInstance() call that AdminCirculationImpl uses, and commit
	 * is called on it once the status change succeeds.
	 */
	private DbParam db = DbConfig.getInstance();
	private AdminCirculationImpl impl;

	/**
	 * Filled from the resource bundle in createContent. selectTask compares the list text against
	 * these, so they must be loaded before any task is chosen.
	 */
	public static String TASK_UNLOCATABLE;
	public static String TASK_AVAILABLE;
	public static String TASK_OLD_TO_ARCHIVE;

	public AdminCirculationComp(Composite parent, LmComponentContext context)
	{
		super(parent, SWT.NONE);

		// Display a blank form layout
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());

		this.context = context;
		// The tab shows this composite before its children are created.
		this.context.getParentTab().setControl(this);
		// Parent shell for every dialog and message box opened by selectTask.
		shell = parent.getShell();

		createContent();
	}

	/**
	 * Create the content of the admin circulation module
	 */
	private void createContent()
	{

		// The bundle is resolved from the configured language and country. A missing key makes
		// getString throw MissingResourceException.
		messages = ResourceBundle.getBundle(
				"com.lm.circulation.admin.message.MessagesBundleAdminCirculation",
				new Locale(Config.getLanguage(), Config.getCountry()));

		TASK_AVAILABLE = messages.getString("task_available");
		TASK_UNLOCATABLE = messages.getString("task_unlocatable");
		TASK_OLD_TO_ARCHIVE = messages.getString("task_oldtoarchive");

		// Admin tasks group
		Group adminTasksGroup = new Group(this, SWT.NONE);
		adminTasksGroup.setLayout(new FormLayout());
		FormData formData_adminTasksGroup = new FormData();
		formData_adminTasksGroup.bottom = new FormAttachment(50, 0);
		formData_adminTasksGroup.top = new FormAttachment(0, 5);
		formData_adminTasksGroup.right = new FormAttachment(100, -5);
		formData_adminTasksGroup.left = new FormAttachment(0, 5);
		adminTasksGroup.setLayoutData(formData_adminTasksGroup);
		adminTasksGroup.setBackground(Config.getTheme().getBgBase());
		adminTasksGroup.setText(messages.getString("adminTaskGroup"));

		// Select button
		Button selectButton = new Button(adminTasksGroup, SWT.FLAT);
		FormData formData_selectButton = new FormData();
		formData_selectButton.bottom = new FormAttachment(0, 29);
		formData_selectButton.top = new FormAttachment(0, 5);
		formData_selectButton.right = new FormAttachment(100, -5);
		// The button takes the rightmost tenth of the group, less a 5-pixel margin.
		formData_selectButton.left = new FormAttachment(90, 0);
		selectButton.setLayoutData(formData_selectButton);

		// Tasks list
		taskList = new List(adminTasksGroup, SWT.BORDER | SWT.V_SCROLL);
		FormData formData_taskList = new FormData();
		// Attaching to the button puts the list's right edge at the button's left edge.
		formData_taskList.right = new FormAttachment(selectButton);
		formData_taskList.left = new FormAttachment(0, 10);
		formData_taskList.bottom = new FormAttachment(100, -5);
		formData_taskList.top = new FormAttachment(0, 5);
		taskList.setLayoutData(formData_taskList);
		taskList.setFont(Config.getTheme().getFontText());
		selectButton.setFont(Config.getTheme().getFontBold());
		selectButton.setText("&Select");

		// add content to list control
		taskList.add(TASK_UNLOCATABLE);
		taskList.add(TASK_AVAILABLE);
		taskList.add(TASK_OLD_TO_ARCHIVE);

		// run the selected task on double click or on the select button
		taskList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e)
			{
				selectTask();
			}
		});

		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				selectTask();
			}
		});
	}

	@Override
	public void dispose() {
		// Only delegates to Composite.dispose.
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void show()
	{
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	@Override
	public int close()
	{
		// Disposes this composite first, then the tab if it is still alive, and always returns 1.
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

	@Override
	public void updatePermission(Staff staff)
	{
	}

	@Override
	public boolean checkDirty()
	{
		return false;
	}

	public void selectTask()
	{
		// With nothing selected, nothing happens.
		if (taskList.getSelectionIndex() == -1)
		{
			return;
		}
		// The list is single-select (no SWT.MULTI), so element 0 is the selected entry.
		String taskSelected = taskList.getSelection()[0];
		if (taskSelected.equals(TASK_UNLOCATABLE))
		{
			// Permission 370 gates both the unlocatable and available tasks; the archive task
			// checks 18.
			if (LmSession.hasPermission(370)) {
				// Unlocatable dialog
				ItemUnlocatableDialog unlocatabledlg = new ItemUnlocatableDialog(
						shell, SWT.NONE);
				// A positive id starts the workflow, -1 ends silently, and any other value (0 or
				// another negative) shows ErrorItemid.
				itemid = unlocatabledlg.open();

				// Start the unlocatable workflow
				if (itemid > 0)
				{
					impl = new AdminCirculationImpl();
					// A return of 0 means the item's current status allows the change.
					int chkStatus = impl.chkConfirmUnlocatable(itemid);
					// Check if item can be unlocatable
					if (chkStatus == 0)
					{
						// The old status is read before the update so the history row records it
						// next to the new status 'x'.
						char oldstatus = impl.getItemStatus(itemid);
						result = impl.changeItemStatusUnlocatable(itemid,
								LmSession.getCurrentStaff().getStaffId(),
								oldstatus, 'x');
						if (result != -1)
						{
							try {
								// Commits only after a result other than -1. A failed commit shows
								// the generic error.
								db.commit();
								// Success is reported through Messenger.warn with the Complete
								// texts.
								Messenger.warn(shell, messages
										.getString("CompleteTitle"), messages
										.getString("Complete"));
							} catch (SQLException e) {
								e.printStackTrace();
								Messenger.warn(shell, messages
										.getString("ErrorTitle"), messages
										.getString("Error"));
							}
						} else
						{
							Messenger.warn(shell, messages
									.getString("ErrorTitle"), messages
									.getString("Error"));
						}
					}
					else
					{
						Messenger.warn(shell, messages
								.getString("ErrorTitle"), messages
								.getString("ErrorChkStatus"));
					}
				}
				else if (itemid != -1)
				{
					// Reached for ids of 0 or below other than -1.
					Messenger.warn(shell, messages
							.getString("ErrorTitle"), messages
							.getString("ErrorItemid"));
				}
			}
			else {
				Messenger.info(shell, messages
						.getString("msgBoxNoPermissionTitle"),
						messages.getString("msgBoxNoPermission"));
			}
		}
		else if (taskSelected.equals(TASK_AVAILABLE))
		{
			if (LmSession.hasPermission(370)) {
				ItemAvailableDialog availabledlg = new ItemAvailableDialog(shell, SWT.NONE);
				// The dialog's return value is not used here.
				availabledlg.open();
			}
			else {
				Messenger.info(shell, messages
						.getString("msgBoxNoPermissionTitle"), messages
						.getString("msgBoxNoPermission"));
			}
		}
		else if (taskSelected.equals(TASK_OLD_TO_ARCHIVE))
		{
			if (LmSession.hasPermission(18))
			{
				ArchiveDialog dlg = new ArchiveDialog(shell, SWT.NONE);
				dlg.open();
			}
			else {
				Messenger.info(shell, messages
						.getString("msgBoxNoPermissionTitle"), messages
						.getString("msgBoxNoPermission"));
			}
		}
	}	
}
