/*
 * Shows substitution keys and their replacement words from the Substitution singleton. A combo
 * switches between the admin-defined (global) list, shown read-only, and the user-defined (local)
 * list, which can be edited and saved. Each refresh method rebuilds three parallel arrays: one
 * table row, one StyledText and one TableEditor per code, with the text embedded in column 1 of
 * its row. The combo listener disposes the old editors before calling the matching refresh.
 * saveStatus tracks unsaved local edits: typing in a local text clears it, Save writes every local
 * word back and sets it, and Close will not close while it is false.
 */
package com.lm.common.recordmanager.recordeditor.commonui;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.recordeditor.impl.Substitution;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SubstitutionDialog extends Dialog {
	private Button saveButton;
	private CCombo combo;
	private Table table;
	protected Object result;
	/**
	 * item, subvaluetext and tableeditor are parallel, so index i in each refers to the same code,
	 * in the order the code list returned it.
	 */
	private TableItem[] item;
	private StyledText[] subvaluetext;
	private TableEditor[] tableeditor ;
	private Substitution subdb;
	/**
	 * True when no unsaved local edit exists. It starts false and is set by the refresh loops and
	 * by Save.
	 */
	private boolean saveStatus;
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView", new Locale(Config.getLanguage(), Config.getCountry()));
	protected Shell shell;

	public SubstitutionDialog(Shell parent, int style) {
		super(parent, style);
		subdb = Substitution.getInstance();

	}

	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Stays null unless Save or Close ran; either of them sets it to an empty string.
		return result;
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(417, 564);
		shell.setText(messages.getString("Substitution"));
		shell.setLocation(300, 60);

		combo = new CCombo(shell, SWT.BORDER | SWT.READ_ONLY);
		combo.setItems(new String[] {messages.getString("AdminDefined"), messages.getString("UserDefined")});
		combo.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
		// select does not fire the selection listener, which is why the global list is loaded
		// explicitly further down.
		combo.select(0);

		FormData fd_combo = new FormData();
		fd_combo.right = new FormAttachment(100, -95);
		fd_combo.left = new FormAttachment(0, 85);
		fd_combo.bottom = new FormAttachment(0, 30);
		fd_combo.top = new FormAttachment(0, 5);
		combo.setLayoutData(fd_combo);

		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(0, 505);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(combo, 5, SWT.BOTTOM);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn keyTableColumn = new TableColumn(table, SWT.NONE);
		keyTableColumn.setWidth(55);
		keyTableColumn.setText(messages.getString("Key"));

		TableColumn substitueWithTableColumn = new TableColumn(table, SWT.NONE);
		substitueWithTableColumn.setWidth(335);
		substitueWithTableColumn.setText(messages.getString("SubstituteWith"));

		Button closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.bottom = new FormAttachment(100, -5);
		fd_closeButton.top = new FormAttachment(100, -30);
		fd_closeButton.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_closeButton.left = new FormAttachment(table, -70, SWT.RIGHT);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.BOLD));
		closeButton.setText("&Close");

		saveButton = new Button(shell, SWT.FLAT);
		saveButton.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.BOLD));
		FormData fd_saveButton = new FormData();
		fd_saveButton.top = new FormAttachment(closeButton, -25, SWT.BOTTOM);
		fd_saveButton.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		fd_saveButton.right = new FormAttachment(closeButton, -5, SWT.LEFT);
		fd_saveButton.left = new FormAttachment(closeButton, -75, SWT.LEFT);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("&Save");
		
		// Must run after saveButton exists, because the refresh hides it. It fills the table with
		// the global list that matches combo index 0.
		this.refreshGlobalSubstituteData();

		//= combo Listener =
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Both branches clear the rows and dispose the previous StyledText and TableEditor
				// objects, which removing rows does not dispose. They then rebuild for index 0
				// (global) or any other index (local).
				if(combo.getSelectionIndex() == 0) {
					table.removeAll();
					table.clearAll();
					for(int i = 0; i<subvaluetext.length; i++) {
						subvaluetext[i].dispose();
						tableeditor[i].dispose();
					}
					refreshGlobalSubstituteData();
				}
				else {
					table.removeAll();
					table.clearAll();
					for(int i = 0; i<subvaluetext.length; i++) {
						subvaluetext[i].dispose();
						tableeditor[i].dispose();
					}
					System.out.println(table.getColumnCount() + "");
					refreshLocalSubstituteData();
				}
			}		  
		});

		//= saveButton Listener =
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only reachable in local mode, since the button is hidden otherwise. subvaluetext
				// therefore holds the local editors in the order of this fresh code list, so
				// word[i] pairs with key[i].
				String[] key = subdb.getLocalCodeList();
				String[] word = new String[key.length];
				for (int i = 0; i < key.length; i++) {
					word[i] = subvaluetext[i].getText();
				}
				subdb.setAllLocalSubstitute(key,word);
				saveStatus = true;
				// Setting result here means a later title-bar close returns "" instead of null.
				result = "";
			}
		});
		
		//= closeButton Listener =
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The warning leaves the dialog open. Close sets result and closes the shell only
				// when no unsaved local edit exists.
				if(!saveStatus)
					Messenger.warn(getParent(), "Save", "Please save before close the dialog.");
				else {
					result = "";
					shell.close();
				}
			}
		});
	}
	//END CreateContent

	private void refreshGlobalSubstituteData() {
		// The global list is read once for the size and again for the loop, so both reads must
		// return the same length for the arrays to fit.
		int size = subdb.getGlobalCodeList().length;        
		tableeditor = new TableEditor[size];
		item = new TableItem[size];
		subvaluetext = new StyledText[size];
		subdb = Substitution.getInstance();
		String[] codeList = subdb.getGlobalCodeList();
		for (int i = 0; i < codeList.length; i++ ) {
			// All rows are created before any editor, so each TableEditor is bound to an existing
			// item.
			item[i] = new TableItem(table, SWT.NONE);
			item[i].setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.BOLD));
			item[i].setText(0, "" + codeList[i].toString());
		}

		for (int i = 0; i < codeList.length; i++ ) {
			tableeditor[i] = new TableEditor(table);
			subvaluetext[i] = new StyledText(table, SWT.NONE);
			subvaluetext[i].computeSize(SWT.DEFAULT, table.getItemHeight());
			subvaluetext[i].setText(subdb.getSubstituteWord(codeList[i]));
			// Global words are read-only and get no modify listener, so viewing them never marks
			// the dialog unsaved.
			subvaluetext[i].setEditable(false);
			subvaluetext[i].setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
			subvaluetext[i].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			// grabHorizontal stretches the text across the full width of column 1 whenever the
			// editor lays out.
			tableeditor[i].grabHorizontal = true;
			tableeditor[i].minimumHeight = subvaluetext[i].getSize().y;
			tableeditor[i].minimumWidth = subvaluetext[i].getSize().x;
			tableeditor[i].setEditor(subvaluetext[i], item[i], 1);
			// With an empty global list the loop never runs and saveStatus keeps whatever value it
			// had.
			saveStatus = true;
		}
		// Saving applies only to local words, so the button is hidden for the global view.
		saveButton.setVisible(false);

	}

	private void refreshLocalSubstituteData() {
		int size = subdb.getLocalCodeList().length;
		tableeditor = new TableEditor[size];
		item = new TableItem[size];
		subvaluetext = new StyledText[size];
		String[] codeList = subdb.getLocalCodeList();
		for (int i = 0; i < codeList.length; i++ ) {
			item[i] = new TableItem(table, SWT.NONE);
			item[i].setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.BOLD));
			item[i].setText(0, "" + codeList[i]);
		}

		for (int i = 0; i < codeList.length; i++ ) {
			tableeditor[i] = new TableEditor(table);
			subvaluetext[i] = new StyledText(table, SWT.NONE);
			// The listener is attached before setText, so filling in the stored word itself clears
			// saveStatus. The assignment at the end of each iteration restores it.
			subvaluetext[i].addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					saveStatus = false;
				}
			});
			subvaluetext[i].computeSize(SWT.DEFAULT, table.getItemHeight());
			subvaluetext[i].setText(subdb.getSubstituteWord(codeList[i]));
			subvaluetext[i].setEditable(true);
			subvaluetext[i].setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
			subvaluetext[i].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			tableeditor[i].grabHorizontal = true;
			tableeditor[i].minimumHeight = subvaluetext[i].getSize().y;
			tableeditor[i].minimumWidth = subvaluetext[i].getSize().x;
			tableeditor[i].setEditor(subvaluetext[i], item[i], 1);
			item[i].setText(1, "aa");
			saveStatus = true;
		}
		saveButton.setVisible(true);
	}
}
