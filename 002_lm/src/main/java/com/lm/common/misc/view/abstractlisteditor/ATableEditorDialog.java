/*
 * Builds a modal SWT editing dialog from one or two lists of EditorFormRecord and returns Boolean
 * true only when Save is accepted. A subclass implements the public open(mode, tableFiller),
 * builds its record lists and calls a protected open overload. That overload stores the settings
 * in fields, then createContents builds the shell, the Save and Cancel buttons and one or two side
 * composites, which fillComposite fills row by row through createItem. Each input widget's text is
 * copied into fieldValue under its field name when the widget is created and again on every edit
 * or combo pick, so saveClick can read the current form values from that map.
 */
package com.lm.common.misc.view.abstractlisteditor;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class ATableEditorDialog extends Dialog {

	// === Declare variables

	protected Object result = new Boolean(false);
	protected Shell shell;
	private Composite leftComposite;
	private Composite rightComposite;

	/**
	 * Read by createContents; an array with fewer than two entries falls back to a 300 x 800
	 * shell.
	 */
	private int[] size = null;
	private String title;
	/**
	 * Set from the mode argument of open and not read in this class; it is left for subclasses to
	 * tell add from edit.
	 */
	protected boolean isAddMode = false;

	// map field name, value
	protected Map<String, String> fieldValue;

	/**
	 * A null list means that side of the dialog is not built.
	 */
	private ArrayList<EditorFormRecord> left_form;
	private ArrayList<EditorFormRecord> right_form;
	/**
	 * Overwritten by every creatLabel call, so it only refers to the most recently created label.
	 */
	private Label label;

	// === Constants
	public final String side_right = "RIGHT";
	public final String side_left = "LEFT";

	/**
	 * Layout sizes in pixels: one row is height tall, a multi-line text takes multi_height, and
	 * gap is the margin used around rows and groups.
	 */
	private static final int height = 28;
	private final int multi_height = 104;
	private final int short_width = 40;
	private static final int gap = 7;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public ATableEditorDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Abstract open function with default parameter
	 * 
	 * @param mode
	 * @param tableFiller
	 * @return
	 */
	public abstract Object open(boolean mode, ITableFiller tableFiller);

	// === Open the dialog.
	private Object open() {
		// Resetting here stops a reopened instance from returning the true left over from an
		// earlier Save.
		result = new Boolean(false);
		createContents();
		shell.open();
		shell.layout();
		shell.setBackground(Config.getTheme().getBgBase());

		Display display = getParent().getDisplay();
		// Event loop that blocks the caller until the shell is disposed by Save, Cancel or the
		// window close box; only then is result returned.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Left and right forms
	 * 
	 * @param mode
	 *            --> mode of editor (add/edit)
	 * @param size
	 *            --> size of shell
	 * @param title
	 *            --> title of shell
	 * @param left_form
	 *            --> form record for any components
	 * @return
	 */
	protected Object open(boolean mode, int[] size, String title,
			ArrayList<EditorFormRecord> left_form,
			ArrayList<EditorFormRecord> right_form) {

		// These fields must be set before open(), because createContents reads all of them.
		this.isAddMode = mode;
		this.size = size;
		this.title = title;
		this.left_form = left_form;
		this.right_form = right_form;

		open();
		return result;
	}

	/**
	 * Single-form variant: passing null as the right form makes createContents build one
	 * full-width left composite.
	 */
	protected Object open(boolean mode, int[] size, String title,
			ArrayList<EditorFormRecord> form) {
		open(mode, size, title, form, null);
		return result;
	}

	// === Create contents of the dialog.
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		// For example, {500, 400} gives a 500 x 400 shell, while {500} gives 300 x 800.
		if (size.length < 2) {
			shell.setSize(300, 800);
		} else {
			shell.setSize(size[0], size[1]);
		}
		shell.setText(title);
		shell.setLayout(new FormLayout());

		Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.setFont(Config.getTheme().getFontBold());
		FormData fd_btnCancel = new FormData();
		// Offsets from the 100% edges pin Cancel to the bottom-right corner: 70 px wide (-77 to
		// -7), 24 px tall (-31 to -7), with a 7 px margin.
		fd_btnCancel.top = new FormAttachment(100, -31);
		fd_btnCancel.bottom = new FormAttachment(100, -7);
		fd_btnCancel.left = new FormAttachment(100, -77);
		fd_btnCancel.right = new FormAttachment(100, -7);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Cancel");

		Button btnSave = new Button(shell, SWT.NONE);
		btnSave.setFont(Config.getTheme().getFontBold());
		FormData fd_btnSave = new FormData();
		// Save copies Cancel's top and bottom and ends 7 px left of it, so it is also 70 px wide.
		fd_btnSave.top = new FormAttachment(btnCancel, 0, SWT.TOP);
		fd_btnSave.bottom = new FormAttachment(btnCancel, 0, SWT.BOTTOM);
		fd_btnSave.left = new FormAttachment(btnCancel, -77, SWT.LEFT);
		fd_btnSave.right = new FormAttachment(btnCancel, -7, SWT.LEFT);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("&Save");

		/*
		 * ========= Add Click event to Save button ===
		 */
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// On false the dialog stays open with a warning and result stays false.
				if (saveClick()) {
					result = new Boolean(true);
					shell.close();
				} else {
					Messenger.info(shell, "Warning", "Please check your input");
				}
			}
		});
		/*
		 * ========= Add Click event to Cancel button ===
		 */
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		// Create
		if (left_form != null && right_form != null) {
			create2composite();
		} else {
			if (left_form != null) {
				create1composite(side_left);
			} else if (right_form != null) {
				create1composite(side_right);
			}
		}
	}

	// === Methods
	private void create1composite(String side) {
		if (side.equals(side_left)) {
			leftComposite = new Composite(shell, SWT.NONE);
			leftComposite.setBackground(Config.getTheme().getBgBase());
			FormData fd_leftComposite = new FormData();
			fd_leftComposite.top = new FormAttachment(0, 10);
			// The -38 bottom keeps the composites clear of the button row, which starts 31 px
			// above the bottom.
			fd_leftComposite.bottom = new FormAttachment(100, -38);
			fd_leftComposite.left = new FormAttachment(0, 10);
			fd_leftComposite.right = new FormAttachment(100, -10);
			leftComposite.setLayoutData(fd_leftComposite);
			leftComposite.setLayout(new FormLayout());
		} else {
			rightComposite = new Composite(shell, SWT.NONE);
			rightComposite.setBackground(Config.getTheme().getBgBase());
			FormData fd_rightComposite = new FormData();
			fd_rightComposite.top = new FormAttachment(0, 10);
			fd_rightComposite.bottom = new FormAttachment(100, -38);
			fd_rightComposite.left = new FormAttachment(0, 10);
			fd_rightComposite.right = new FormAttachment(100, -10);
			rightComposite.setLayoutData(fd_rightComposite);
			rightComposite.setLayout(new FormLayout());

		}
		fillComposite(side);
	}

	private void create2composite() {
		leftComposite = new Composite(shell, SWT.NONE);
		leftComposite.setBackground(Config.getTheme().getBgBase());
		FormData fd_leftComposite = new FormData();
		fd_leftComposite.top = new FormAttachment(0, 10);
		fd_leftComposite.bottom = new FormAttachment(100, -38);
		fd_leftComposite.left = new FormAttachment(0, 10);
		// The 50% split leaves 20 px between the halves: left ends 10 px before the middle, right
		// starts 10 px after it.
		fd_leftComposite.right = new FormAttachment(50, -10);
		leftComposite.setLayoutData(fd_leftComposite);
		leftComposite.setLayout(new FormLayout());

		rightComposite = new Composite(shell, SWT.NONE);
		rightComposite.setBackground(Config.getTheme().getBgBase());
		FormData fd_rightComposite = new FormData();
		fd_rightComposite.top = new FormAttachment(0, 10);
		fd_rightComposite.bottom = new FormAttachment(100, -38);
		fd_rightComposite.left = new FormAttachment(50, 10);
		fd_rightComposite.right = new FormAttachment(100, -10);
		rightComposite.setLayoutData(fd_rightComposite);
		rightComposite.setLayout(new FormLayout());

		// Fill record
		fillComposite(side_left);
		fillComposite(side_right);
	}

	/**
	 * Stacks records in list order, and current_line is the y offset of the next row. A non-group
	 * record with a negative parentIndex is drawn directly. A group record opens a Group and then
	 * draws, inside it, each record whose parentIndex equals the group's list index. A non-group
	 * record with parentIndex 0 or more is drawn only if that index belongs to a group record.
	 */
	private void fillComposite(String side) {
		int current_line = 0;
		Composite cps;
		ArrayList<EditorFormRecord> list;
		if (side.equals(side_left)) {
			cps = leftComposite;
			list = left_form;
		} else {
			cps = rightComposite;
			list = right_form;
		}

		// List
		for (int i = 0; i < list.size(); i++) {
			// Get element i of list
			EditorFormRecord rec = new EditorFormRecord();
			rec = list.get(i);

			if (!rec.getDataType().equals(EditorFormRecord.type_group)
					&& rec.getParentIndex() < 0) {
				current_line = createItem(cps, rec, current_line);
			} else if (rec.getDataType().equals(EditorFormRecord.type_group)) {
				Group grp = new Group(cps, SWT.NONE);
				grp.setBackground(Config.getTheme().getBgBase());
				grp.setText(rec.getLabel());
				FormData fd_grp = new FormData();
				fd_grp.top = new FormAttachment(0, current_line + gap);
				fd_grp.left = new FormAttachment(0, gap);
				fd_grp.right = new FormAttachment(100, -gap);
				grp.setLayoutData(fd_grp);
				grp.setLayout(new FormLayout());

				// reset stack to inside
				current_line = fd_grp.top.offset + gap;
				// Worked case: entering with current_line 56 puts the group top at 63 and
				// current_line at 70. Two 28 px children give grp_line 56, so current_line becomes
				// 70 + 56 + 7 = 133 and the group bottom 140.
				int grp_line = 0;

				// Check back & add item to form
				for (int j = 0; j < list.size(); j++) {
					EditorFormRecord tmp = new EditorFormRecord();
					tmp = list.get(j);
					if (tmp.getParentIndex() == i) {
						grp_line = createItem(grp, tmp, grp_line);
					}
				}
				current_line += grp_line + gap;
				fd_grp.bottom = new FormAttachment(0, current_line + gap);
				// The bottom is known only after the children are laid out, so the layout data is
				// set again with it.
				grp.setLayoutData(fd_grp);
			}
		}
	}

	/**
	 * Draws one row, with the label from 0% to 25% and the input from 25% to the right edge. It
	 * returns the y offset for the next row, which is the given value plus 28, or plus 104 for
	 * multi-line text.
	 */
	private int createItem(Composite cps, EditorFormRecord rec, int current_line) {

		// Every row gets a label, including blank and unknown types, so a blank record with a
		// label shows only that text.
		creatLabel(cps, rec.getLabel(), current_line);
		// Label
		
		if (rec.getDataType().equals("")) { // blank
			current_line += height;
		} else if (rec.getDataType().equals(EditorFormRecord.type_short_text)) { // short field
			Text txt = new Text(cps, SWT.BORDER);
			FormData fd_txt = new FormData();
			fd_txt.top = new FormAttachment(0, current_line + gap);
			fd_txt.bottom = new FormAttachment(0, height + current_line);
			fd_txt.left = new FormAttachment(25, 0);
			// The short field has a fixed width of 47 px from the 25% line, whatever the dialog
			// width.
			fd_txt.right = new FormAttachment(25, 47);
			txt.setLayoutData(fd_txt);
			txt.setEnabled(rec.isEditable());
			txt.setEditable(rec.isEditable());
			current_line += height;
			// Fill first, then record the starting value explicitly, then attach the listener; the
			// initial setText therefore reaches fieldValue only through the mapField call.
			fillText(txt, rec);
			mapField(rec.getFieldName(), txt.getText());
			textModify(txt, rec);
		} else if (rec.getDataType().equals(EditorFormRecord.type_single_text)) { // single
																					// field
			Text txt = new Text(cps, SWT.BORDER);
			FormData fd_txt = new FormData();
			fd_txt.top = new FormAttachment(0, current_line + gap);
			fd_txt.bottom = new FormAttachment(0, height + current_line);
			fd_txt.left = new FormAttachment(25, 0);
			fd_txt.right = new FormAttachment(100, -gap);
			txt.setLayoutData(fd_txt);
			txt.setEnabled(rec.isEditable());
			txt.setEditable(rec.isEditable());
			current_line += height;
			fillText(txt, rec);
			mapField(rec.getFieldName(), txt.getText());
			textModify(txt, rec);
		} else if (rec.getDataType().equals(EditorFormRecord.type_multi_text)) { // multi
																					// text
			Text txt = new Text(cps, SWT.MULTI | SWT.WRAP | SWT.BORDER);
			FormData fd_txt = new FormData();
			fd_txt.top = new FormAttachment(0, current_line + gap);
			fd_txt.bottom = new FormAttachment(0, multi_height + current_line);
			fd_txt.left = new FormAttachment(25, 0);
			fd_txt.right = new FormAttachment(100, -gap);
			txt.setLayoutData(fd_txt);
			txt.setEnabled(rec.isEditable());
			txt.setEditable(rec.isEditable());
			current_line += multi_height;
			fillText(txt, rec);
			mapField(rec.getFieldName(), txt.getText());
			textModify(txt, rec);
		} else if (rec.getDataType().equals(EditorFormRecord.type_combo)) { // store
																			// combo
			Combo cmb = new Combo(cps, SWT.READ_ONLY);
			FormData fd_cmb = new FormData();
			fd_cmb.top = new FormAttachment(0, current_line + gap);
			fd_cmb.bottom = new FormAttachment(0, height + current_line);
			fd_cmb.left = new FormAttachment(25, 0);
			fd_cmb.right = new FormAttachment(100, -gap);
			cmb.setLayoutData(fd_cmb);
			// A Combo has no editable flag here, so a non-editable record only disables it.
			cmb.setEnabled(rec.isEditable());
			current_line += height;
			fillCombo(cmb, rec);
			mapField(rec.getFieldName(), cmb.getText());
			cmbChoose(cmb, rec);
		} else { // blank
			current_line += height;
		}
		return current_line;
	}

	/**
	 * Keeps exactly one entry per field name holding the newest value.
	 */
	private void mapField(String key, String value) {
		if (fieldValue == null) {
			fieldValue = new HashMap<String, String>();
		}
		// Add value on Key
		if (fieldValue.containsKey(key)) {
			fieldValue.remove(key);
		}
		fieldValue.put(key, value);
	}

	private void cmbChoose(final Combo cmb, final EditorFormRecord rec) {
		cmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mapField(rec.getFieldName(), cmb.getText());
			}
		});
	}

	/**
	 * ModifyListener fires on every change, so fieldValue tracks each keystroke.
	 */
	private void textModify(final Text txt, final EditorFormRecord rec) {
		txt.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				mapField(rec.getFieldName(), txt.getText());
			}
		});
	}

	/**
	 * Create Label
	 * 
	 * @param parent
	 * @param text
	 * @param current_line
	 */
	private void creatLabel(Composite parent, String text,
			Integer current_line) {
		label = new Label(parent, SWT.NONE);
		label.setBackground(Config.getTheme().getBgBase());
		FormData fd_label = new FormData();
		fd_label.top = new FormAttachment(0, current_line + gap);
		fd_label.left = new FormAttachment(0, gap);
		fd_label.bottom = new FormAttachment(0, height + 7 + current_line);
		fd_label.right = new FormAttachment(25, 0);
		label.setLayoutData(fd_label);
		label.setText(text);
	}

	/**
	 * Helper for subclasses building form lists; parentIndex is -1 (parent_composite) for a
	 * top-level row or the list index of the group record that holds it.
	 */
	protected EditorFormRecord setRecord(String label, String dataType,
			String fieldName, boolean editable, int parentIndex) {
		EditorFormRecord rec = new EditorFormRecord();
		rec.setFormRecord(label, dataType, fieldName, editable, parentIndex);
		return rec;
	}

	/**
	 * Called when Save is clicked
	 * 
	 * @return true if the input was accepted and the dialog may close
	 */
	protected abstract boolean saveClick();

	/**
	 * Called during creation to give the text its starting value, before that value is captured in
	 * fieldValue.
	 */
	protected abstract void fillText(Text txt, EditorFormRecord rec);

	protected abstract void fillCombo(Combo cmb, EditorFormRecord rec);

	/**
	 * Not called in this class; the side argument matches side_left or side_right.
	 */
	protected abstract ArrayList<EditorFormRecord> prepareFormData(String side);
}
