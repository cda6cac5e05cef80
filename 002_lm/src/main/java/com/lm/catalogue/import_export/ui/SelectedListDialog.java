/*
 * Shows a modal dialog for choosing record fields, and for most record types a list of tags. open
 * reads the field names of the given record type into the left list; the arrow buttons move names
 * between the left and right lists. OK checks the tag text and packs the right list's names and
 * the tags into a SelectedList that open returns; Cancel, the window trim, or a record type with
 * no fields makes open return null. createContents must run before the lists are filled because it
 * creates the shell and both lists.
 */
package com.lm.catalogue.import_export.ui;

import com.lm.catalogue.import_export.library.SelectedList;
import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SelectedListDialog extends Dialog {
	private Text text;
	private List dstList;
	private List srcList;

	protected Object result;
	protected Shell shell;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public SelectedListDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public SelectedListDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * @return the result	
	 */
	public Object open(char rectype) {
		// Widgets are created first; when the record type has no fields, the shell is disposed
		// without ever being shown and null is returned.
		createContents(rectype);
		String[] fieldName = null;
		RecFieldRecord[] recfields = SearchRecField.getInstance().getRecFieldRecords(rectype);
		if (recfields.length==0) {
			shell.dispose();
			return null;
		}

		fieldName = new String[recfields.length];
		for (int i=0;i<recfields.length;i++){
			fieldName[i] = recfields[i].getRFName();
		}

		for (int i=0;i<fieldName.length;i++){
			srcList.add(fieldName[i]);
		}
		
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Only the OK listener assigns a SelectedList; Cancel sets null and the window trim leaves
		// the field's initial null.
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents(final char rectype) {

		// Dialog texts come from a bundle chosen by the language and country set in Config.
		ResourceBundle messages = ResourceBundle.getBundle("com.lm.catalogue.import_export.ui.message.MessagesBundle",
				new Locale(Config.getLanguage(), Config.getCountry()));

		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(413, 309);
		shell.setText(messages.getString("Customized"));

		srcList = new List(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		srcList.setBounds(21, 37, 145, 165);

		dstList = new List(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		dstList.setBounds(240, 37, 145, 165);

		Button addAllButton = new Button(shell, SWT.FLAT);
		addAllButton.setFont(Config.getTheme().getFontBold());
		addAllButton.setText(">>");
		addAllButton.setBounds(180, 49, 50, 30);

		Button addButton = new Button(shell, SWT.FLAT);
		addButton.setFont(Config.getTheme().getFontBold());
		addButton.setBounds(180, 84, 50, 30);
		addButton.setText(">");

		Button removeButton = new Button(shell, SWT.FLAT);
		removeButton.setFont(Config.getTheme().getFontBold());
		removeButton.setBounds(180, 119, 50, 30);
		removeButton.setText("<");		

		Button removeAllButton = new Button(shell, SWT.FLAT);
		removeAllButton.setFont(Config.getTheme().getFontBold());
		removeAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Appends every chosen name back to the end of the left list in its current order,
				// then empties the right list.
				int Index = dstList.getItemCount();

				for (int i = 0; i < Index; i++){
					srcList.add(dstList.getItem(i));
				}
				
				dstList.removeAll();
				dstList.setSelection(0);

			}
		});
		removeAllButton.setText("<<");
		removeAllButton.setBounds(180, 154, 50, 30);

		Button okButton = new Button(shell, SWT.FLAT);
		final int rec_type = rectype;
		okButton.setFont(Config.getTheme().getFontBold());
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				result = new SelectedList();
				ArrayList fields = new ArrayList();
				ArrayList tags = new ArrayList();

				// Record type 'i' has no tag box (the text widget is never created for it), so its
				// tag list is always null.
				if (rec_type != 'i') {
					String tagsInp = text.getText();
					if (tagsInp.length() >0) {
						/* Check if the input is correct, allowing only digits and ","
						 * Otherwise, show error message.
						 */
						for (int i=0; i<tagsInp.length(); i++) {
							char ch = tagsInp.charAt(i);
							// Only digits and commas pass, so "245,650" is accepted while "245,
							// 650" fails on the space; on failure a warning is shown and the
							// dialog stays open with no result kept.
							if (ch == ',' || ch >= '0' && ch <= '9') continue;
							else {
								Messenger.warn(shell, messages.getString("TagErrorTitle"), messages.getString("TagError"));
								return;
							}						
						}
						// String.split keeps empty pieces between commas but drops trailing ones:
						// "245,,650" gives "245", "" and "650", while "245," gives just "245".
						String[] w = text.getText().split(",");
						for (int i=0; i<w.length; i++) tags.add(w[i]);
					} else tags = null;
				} else {
					tags = null;
				}

				// Field names are kept in the right list's display order, which is the order in
				// which they were added.
				for (int i=0; i<dstList.getItemCount(); i++){
					fields.add(dstList.getItem(i));
				}

				((SelectedList)result).setFieldsList(fields);
				((SelectedList)result).setTagsList(tags);

				shell.close();
			}
		});
		okButton.setBounds(231, 241, 70, 25);
		okButton.setText("&OK");

		Button cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.close();
			}
		});
		cancelButton.setBounds(306, 240, 80, 26);
		cancelButton.setText("&Cancel");

		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Does nothing without a selection; otherwise the selected name is appended to the
				// right list and then removed from the left list by its text.
				if (srcList.getSelectionIndex() != -1){ 
					dstList.add(srcList.getItem(srcList.getSelectionIndex()));
					srcList.remove(srcList.getItem(srcList.getSelectionIndex()));					
				}
			}
		});

		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (dstList.getSelectionIndex() != -1){ 
					srcList.add(dstList.getItem(dstList.getSelectionIndex()));
					dstList.remove(dstList.getItem(dstList.getSelectionIndex()));					
				}
			}
		});


		addAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Moves every remaining name to the end of the right list, keeping their order,
				// then clears the left list.
				int Index = srcList.getItemCount();

				for (int i = 0; i < Index; i++){					
					dstList.add(srcList.getItem(i));
				}				
				
				srcList.removeAll();
				srcList.setSelection(0);

			}
		});

		// The tag widgets exist only for record types other than 'i', matching the check in the OK
		// listener that reads text.
		if (rectype != 'i') {
			Label spectagLabel = new Label(shell, SWT.NONE);
			spectagLabel.setBackground(Config.getTheme().getBgBase());
			spectagLabel.setFont(Config.getTheme().getFontText());
			spectagLabel.setText(messages.getString("Tags"));
			spectagLabel.setBounds(25, 210, 58, 20);

			text = new Text(shell, SWT.BORDER);
			text.setBounds(85, 210, 300, 20);

			Label label = new Label(shell, SWT.WRAP);
			label.setBackground(Config.getTheme().getBgBase());
			label.setText(messages.getString("TagsDesc"));
			label.setBounds(25, 235, 200, 35);
		}

		Label fieldLabel = new Label(shell, SWT.NONE);
		fieldLabel.setFont(Config.getTheme().getFontText());
		fieldLabel.setBackground(Config.getTheme().getBgBase());
		fieldLabel.setText(messages.getString("Fields"));
		fieldLabel.setBounds(25, 10, 115, 19);


	}

}
