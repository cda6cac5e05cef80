/*
 * Configuration dialog with settings groups listed on the left and the matching panel shown in a
 * tab folder whose tab strip is hidden. It builds seven ITabLoad panels: one local, five central
 * groups and one acquisition helper. List entry i, tab i and components index i always refer to
 * the same panel. OK saves every panel and closes only if all succeed, and open reports whether
 * the dialog closed that way.
 */
package com.lm.tools.configuration;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;
import com.lm.tools.configuration.ui.AcquisitionHelperComposite;
import com.lm.tools.configuration.ui.CentralConfigComposite;
import com.lm.tools.configuration.ui.LocalConfigComposite;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class Configuration {
	private boolean closeByOK = false;
	private List list;
	private CTabFolder folder;
	protected Shell shell;
	private ArrayList<ITabLoad> components = new ArrayList<ITabLoad>();
	private final Color bgColor = SWTResourceManager.getColor(208, 208, 208);
	private final Font normFont = SWTResourceManager.getFont("Microsoft Sans Serif", 8, SWT.NONE);
	private int lastSelected = -1;
	/**
	 * Static and set by each constructor, so getString works only after a Configuration has been
	 * constructed.
	 */
	private static ResourceBundle messages;

	public Configuration() {
		messages = ResourceBundle.getBundle(
				"com.lm.tools.configuration.message.Message",
				new Locale(Config.getLanguage(), Config.getCountry()));
	}

	/**
	 * Creates a modal child shell. The no-argument constructor leaves shell null, so
	 * createContents makes a top-level shell instead.
	 */
	public Configuration(Shell parent) {
		this();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.APPLICATION_MODAL);
	}
	
	/**
	 * Standalone entry point: it initialises Config, then opens the dialog in its own top-level
	 * shell; any exception is printed.
	 */
	public static void main(String[] args) {
		try {
			Config.initial('a');
			Config.getPobject().getBlinker().run();
			Configuration window = new Configuration();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the default display's event loop until the shell is disposed. Returns true only when OK
	 * closed it after a successful save; Cancel or the window's close box give false.
	 */
	public boolean open() {
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return closeByOK;
	}

	protected void createContents() {
		// A shell made by the parent constructor is reused; a missing or disposed one is replaced
		// with a new top-level shell.
		if(shell == null || shell.isDisposed())
			shell = new Shell();
		shell.setLayout(new FormLayout());
		shell.setSize(705, 425);
		shell.setText("Configuration");
		shell.setBackground(bgColor);
		shell.setFont(normFont);
		
		Button btnCancel = new Button(shell, SWT.FLAT);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
					shell.close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(100, -28);
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		fd_btnCancel.left = new FormAttachment(100, -85);
		fd_btnCancel.right = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);

		Button btnOK = new Button(shell, SWT.FLAT);
		btnOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (save()) {
					closeByOK = true;
					shell.close();
				} else {
					Messenger.error(shell, CommonMessage
							.getString("Title.Error"), CommonMessage
							.getString("Error.EditInComplete"));
				}
			}
		});
		FormData fd_btnOK = new FormData();
		fd_btnOK.top = new FormAttachment(btnCancel, 0, SWT.TOP);
		// OK ends 5 pixels left of Cancel. Its left edge is 85 pixels left of Cancel's, so both
		// buttons are 80 wide, since Cancel spans -85 to -5 from the right edge.
		fd_btnOK.left = new FormAttachment(btnCancel, -85, SWT.LEFT);
		fd_btnOK.bottom = new FormAttachment(btnCancel, 0, SWT.BOTTOM);
		fd_btnOK.right = new FormAttachment(btnCancel, -5, SWT.LEFT);
		btnOK.setLayoutData(fd_btnOK);

		list = new List(shell, SWT.BORDER);
		FormData fd_list = new FormData();
		fd_list.bottom = new FormAttachment(btnOK, -5, SWT.TOP);
		fd_list.right = new FormAttachment(0, 135);
		fd_list.top = new FormAttachment(0, 5);
		fd_list.left = new FormAttachment(0, 5);
		list.setLayoutData(fd_list);

		folder = new CTabFolder(shell, SWT.BORDER | SWT.FLAT | SWT.SINGLE);
		folder.setSimple(false);
		// A tab height of 0 hides the tab strip, so the left list is the only way to switch
		// panels.
		folder.setTabHeight(0);
		folder.addFocusListener(new FocusAdapter() {
			// Indexes components by the list's current selection, which createComponent sets to
			// entry 0.
			public void focusGained(FocusEvent e) {
				components.get(list.getSelectionIndex()).focusDefault();
			}
		});
		FormData form_folder = new FormData();
		form_folder.bottom = new FormAttachment(btnOK, -5, SWT.TOP);
		form_folder.left = new FormAttachment(list, 5, SWT.RIGHT);
		form_folder.right = new FormAttachment(100, -5);
		form_folder.top = new FormAttachment(0, 5);
		folder.setBackground(bgColor);
		folder.setFont(normFont);
		folder.setLayoutData(form_folder);

		btnCancel.setText("Cancel");
		btnOK.setText("OK");

		//Populate the list
		list.add(getString("General"));
		// Each list entry is paired with the component added right after it, so the add calls must
		// stay in matching order. The label keys are General, Group0 to Group4, and Group5.
		components.add(new LocalConfigComposite(folder, SWT.NONE));
		for (int i = 0; i < 5; i++) {
			list.add(getString("Group" + i));
			components.add(new CentralConfigComposite(folder, i));
		}
		list.add(getString("Group5"));
		components.add(new AcquisitionHelperComposite(folder));
		
		createComponent();

		//set listeners
		list.addSelectionListener(new SelectionAdapter() {
			// Keeps the folder selection in step with the list and refreshes the panel now shown;
			// a selection index of -1 is ignored.
			public void widgetSelected(SelectionEvent e) {
				lastSelected = list.getSelectionIndex();
				if (lastSelected != -1) {
					folder.setSelection(lastSelected);
					components.get(lastSelected).refresh();
				}
			}
		});
		
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
		ConfigGui.setCTabFolderOption(folder, SWT.NONE);
	}

	/**
	 * Makes one tab per component in order, with the component as its control and its toString as
	 * the tab text. It then selects entry 0 in the folder, the list and lastSelected so all three
	 * start in step. Nothing happens when components is empty.
	 */
	private void createComponent() {
		if (components.size() > 0) {
			for (int i = 0; i < components.size(); i++) {
				CTabItem item = new CTabItem(folder, SWT.NONE);
				item.setControl((Control) components.get(i));
				item.setText(components.get(i).toString());
			}
			folder.setSelection(0);
			lastSelected = 0;
			list.select(0);
			return;
		}
	}

	/**
	 * Uses &= rather than && so every panel's save runs even after one fails. Results true, false,
	 * true give false, but all three saves are called.
	 */
	private boolean save() {
		boolean saved = true;
		for (ITabLoad component : components) {
			saved &= component.save();
		}
		return saved;
	}

	/**
	 * Looks the key up in the loaded bundle; ResourceBundle throws MissingResourceException for an
	 * unknown key.
	 */
	public static String getString(String key) {
		return messages.getString(key);
	}
}
