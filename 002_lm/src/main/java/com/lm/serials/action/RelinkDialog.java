/*
 * Provides an SWT dialog that retitles a bibliographic record and links it to one or more older
 * records, writing the relationship into the record's MARC fields. The constructor loads the
 * record for initialBibid and stores it as the new record of a shared RelinkRecord. The widget
 * listeners keep that RelinkRecord's note, display flag and relationship type in step with the
 * controls. Pressing OK validates the input, then edits the loaded record in place: it drops 001,
 * 022 and the old title, writes a new 245, adds an optional 580 note and one 780 per old record.
 * open() runs the event loop and returns the RelinkRecord only when OK completed.
 */
package com.lm.serials.action;

import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcField;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.serials.common.ui.RelinkComposite;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class RelinkDialog extends Dialog {

	/**
	 * Shared with every listener below; Cancel and some OK failure paths set it to null, which
	 * also makes open() return null.
	 */
	protected RelinkRecord result;
	protected Shell shell;
	private int initialBibid;
	/**
	 * Set only at the end of the OK handler, so closing the window any other way returns null.
	 */
	private boolean confirmed;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 * @param initialBibid
	 */
	public RelinkDialog(Shell parent, int style, int initialBibid) {
		// The record for initialBibid is loaded as a 'b' record and becomes the new record; the OK
		// handler later rewrites its fields rather than building a fresh record.
		super(parent, style);
		setText("Choose bibliographic(s) to link to a new title");
		this.initialBibid = initialBibid;
		LMRecord newRecord = LMRecordFactory.createLMRecord('b');
		newRecord.setRecordId(initialBibid);
		RecordOperator.loadRecord(newRecord);
		this.result = new RelinkRecord();
		result.setNewRecord(newRecord);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public RelinkRecord open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();

		// Standard SWT modal loop: it blocks here until the shell is disposed by Cancel, OK or the
		// window close box.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return confirmed ? result : null;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(500, 600);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		Label titleLabel = new Label(shell, SWT.NONE);
		FormData fd_titleLabel = new FormData();
		fd_titleLabel.top = new FormAttachment(0, 7);
		fd_titleLabel.bottom = new FormAttachment(0, 29);
		fd_titleLabel.left = new FormAttachment(0, 5);
		fd_titleLabel.right = new FormAttachment(0, 125);
		titleLabel.setLayoutData(fd_titleLabel);
		titleLabel.setText("New title:");

		final Text newTitle = new Text(shell, SWT.BORDER);
		FormData fd_newTitle = new FormData();
		fd_newTitle.top = new FormAttachment(0, 5);
		fd_newTitle.bottom = new FormAttachment(0, 29);
		fd_newTitle.left = new FormAttachment(titleLabel, 5, SWT.RIGHT);
		fd_newTitle.right = new FormAttachment(100, -5);
		newTitle.setLayoutData(fd_newTitle);
		newTitle.setText("");

		// The composite is seeded with initialBibid, and its getSelectedRecords() supplies the old
		// records when OK is pressed.
		final RelinkComposite relinkCom = new RelinkComposite(shell, SWT.NONE, this.initialBibid);
		FormData fd_relinkCom = new FormData();
		fd_relinkCom.top = new FormAttachment(titleLabel, 5, SWT.BOTTOM);
		fd_relinkCom.bottom = new FormAttachment(100, -200);
		fd_relinkCom.left = new FormAttachment(0, 5);
		fd_relinkCom.right = new FormAttachment(100, -5);
		relinkCom.setLayoutData(fd_relinkCom);

		final Text txtDisplayNote = new Text(shell, SWT.BORDER);
		// Every edit is copied into result at once, so the OK handler reads the note from result,
		// not from the widget.
		txtDisplayNote.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				result.setNote(txtDisplayNote.getText());
			}
		});
		FormData fd_txtDisplayNote = new FormData();
		fd_txtDisplayNote.top = new FormAttachment(relinkCom, 7, SWT.BOTTOM);
		fd_txtDisplayNote.bottom = new FormAttachment(relinkCom, 29, SWT.BOTTOM);
		fd_txtDisplayNote.left = new FormAttachment(0, 105);
		fd_txtDisplayNote.right = new FormAttachment(100, -5);
		txtDisplayNote.setLayoutData(fd_txtDisplayNote);
		txtDisplayNote.setText("");
		// Starts disabled because the checkbox below starts checked; the text is editable only
		// while the default note is turned off.
		txtDisplayNote.setEnabled(false);

		final Button chkDisplayNote = new Button(shell, SWT.CHECK);
		chkDisplayNote.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked means SHOW_DISPLAY ('0') and unchecked means HIDE_DISPLAY ('1'); this
				// char later becomes the first indicator of each 780.
				if (chkDisplayNote.getSelection())
					result.setDisplayNote(RelinkRecord.SHOW_DISPLAY);
				else
					result.setDisplayNote(RelinkRecord.HIDE_DISPLAY);

				txtDisplayNote.setEnabled(!chkDisplayNote.getSelection());
			}
		});
		FormData fd_chkDisplayNote = new FormData();
		fd_chkDisplayNote.top = new FormAttachment(relinkCom, 7, SWT.BOTTOM);
		fd_chkDisplayNote.bottom = new FormAttachment(relinkCom, 29, SWT.BOTTOM);
		fd_chkDisplayNote.left = new FormAttachment(0, 5);
		fd_chkDisplayNote.right = new FormAttachment(0, 100);
		chkDisplayNote.setLayoutData(fd_chkDisplayNote);
		chkDisplayNote.setText("Default Note");
		// setSelection does not fire the selection listener, so result keeps its constructor
		// default SHOW_DISPLAY, which matches this checked state.
		chkDisplayNote.setSelection(true);

		Group grpType = new Group(shell, SWT.NONE);
		FormData fd_grpType = new FormData();
		fd_grpType.top = new FormAttachment(chkDisplayNote, 5, SWT.BOTTOM);
		fd_grpType.bottom = new FormAttachment(100, -34);
		fd_grpType.left = new FormAttachment(0, 5);
		fd_grpType.right = new FormAttachment(100, -5);
		grpType.setLayoutData(fd_grpType);
		grpType.setText("Type of relationship");
		grpType.setLayout(new FormLayout());

		// The eight radios sit in two columns, each row attached below the left-column button of
		// the row above; the listeners store the type char that becomes the 780 second indicator.
		Button rd0Continues = new Button(grpType, SWT.RADIO);
		rd0Continues.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result.setType(RelinkRecord.TYPE_CONTINUES);
			}
		});
		FormData fd_rd0Continues = new FormData();
		fd_rd0Continues.top = new FormAttachment(0, 2);
		fd_rd0Continues.bottom = new FormAttachment(0, 24);
		fd_rd0Continues.left = new FormAttachment(0, 5);
		fd_rd0Continues.right = new FormAttachment(50, 0);
		rd0Continues.setLayoutData(fd_rd0Continues);
		rd0Continues.setText("Continues");

		Button rd1ContinuesPart = new Button(grpType, SWT.RADIO);
		rd1ContinuesPart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result.setType(RelinkRecord.TYPE_CONTINUES_IN_PART);
			}
		});
		FormData fd_rd1ContinuesPart = new FormData();
		fd_rd1ContinuesPart.top = new FormAttachment(0, 2);
		fd_rd1ContinuesPart.bottom = new FormAttachment(0, 24);
		fd_rd1ContinuesPart.left = new FormAttachment(50, 5);
		fd_rd1ContinuesPart.right = new FormAttachment(100, -5);
		rd1ContinuesPart.setLayoutData(fd_rd1ContinuesPart);
		rd1ContinuesPart.setText("Continues in Part");

		Button rd2Supersedes = new Button(grpType, SWT.RADIO);
		rd2Supersedes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result.setType(RelinkRecord.TYPE_SUPERSEDES);
			}
		});
		FormData fd_rd2Supersedes = new FormData();
		fd_rd2Supersedes.top = new FormAttachment(rd0Continues, 2, SWT.BOTTOM);
		fd_rd2Supersedes.bottom = new FormAttachment(rd0Continues, 24, SWT.BOTTOM);
		fd_rd2Supersedes.left = new FormAttachment(0, 5);
		fd_rd2Supersedes.right = new FormAttachment(50, 0);
		rd2Supersedes.setLayoutData(fd_rd2Supersedes);
		rd2Supersedes.setText("Supersedes");

		Button rd3SupersedesPart = new Button(grpType, SWT.RADIO);
		rd3SupersedesPart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result.setType(RelinkRecord.TYPE_SUPERSEDES_IN_PART);
			}
		});
		FormData fd_rd3SupersedesPart = new FormData();
		fd_rd3SupersedesPart.top = new FormAttachment(rd0Continues, 2, SWT.BOTTOM);
		fd_rd3SupersedesPart.bottom = new FormAttachment(rd0Continues, 24, SWT.BOTTOM);
		fd_rd3SupersedesPart.left = new FormAttachment(50, 5);
		fd_rd3SupersedesPart.right = new FormAttachment(100, -5);
		rd3SupersedesPart.setLayoutData(fd_rd3SupersedesPart);
		rd3SupersedesPart.setText("Supersedes in Part");

		Button rd4FormedByTheUnionOf = new Button(grpType, SWT.RADIO);
		rd4FormedByTheUnionOf.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result.setType(RelinkRecord.TYPE_FORMED_BY_THE_UNION);
			}
		});
		FormData fd_rd4FormedByTheUnionOf = new FormData();
		fd_rd4FormedByTheUnionOf.top = new FormAttachment(rd2Supersedes, 2, SWT.BOTTOM);
		fd_rd4FormedByTheUnionOf.bottom = new FormAttachment(rd2Supersedes, 24, SWT.BOTTOM);
		fd_rd4FormedByTheUnionOf.left = new FormAttachment(0, 5);
		fd_rd4FormedByTheUnionOf.right = new FormAttachment(50, 0);
		rd4FormedByTheUnionOf.setLayoutData(fd_rd4FormedByTheUnionOf);
		rd4FormedByTheUnionOf.setText("Formed by the union of...");

		Button rd7SeparatedFrom = new Button(grpType, SWT.RADIO);
		rd7SeparatedFrom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result.setType(RelinkRecord.TYPE_SEPARATED_FROM);
			}
		});
		FormData fd_rd7SeparatedFrom = new FormData();
		fd_rd7SeparatedFrom.top = new FormAttachment(rd2Supersedes, 2, SWT.BOTTOM);
		fd_rd7SeparatedFrom.bottom = new FormAttachment(rd2Supersedes, 24, SWT.BOTTOM);
		fd_rd7SeparatedFrom.left = new FormAttachment(50, 5);
		fd_rd7SeparatedFrom.right = new FormAttachment(100, -5);
		rd7SeparatedFrom.setLayoutData(fd_rd7SeparatedFrom);
		rd7SeparatedFrom.setText("SeparatedFrom");

		Button rd5Absorbed = new Button(grpType, SWT.RADIO);
		rd5Absorbed.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result.setType(RelinkRecord.TYPE_ABSORBED);
			}
		});
		FormData fd_rd5Absorbed = new FormData();
		fd_rd5Absorbed.top = new FormAttachment(rd4FormedByTheUnionOf, 2, SWT.BOTTOM);
		fd_rd5Absorbed.bottom = new FormAttachment(rd4FormedByTheUnionOf, 24, SWT.BOTTOM);
		fd_rd5Absorbed.left = new FormAttachment(0, 5);
		fd_rd5Absorbed.right = new FormAttachment(50, 0);
		rd5Absorbed.setLayoutData(fd_rd5Absorbed);
		rd5Absorbed.setText("Absorbed");

		Button rd6AbsorbedPart = new Button(grpType, SWT.RADIO);
		rd6AbsorbedPart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result.setType(RelinkRecord.TYPE_ABSORBED_IN_PART);
			}
		});
		FormData fd_rd6AbsorbedPart = new FormData();
		fd_rd6AbsorbedPart.top = new FormAttachment(rd4FormedByTheUnionOf, 2, SWT.BOTTOM);
		fd_rd6AbsorbedPart.bottom = new FormAttachment(rd4FormedByTheUnionOf, 24, SWT.BOTTOM);
		fd_rd6AbsorbedPart.left = new FormAttachment(50, 5);
		fd_rd6AbsorbedPart.right = new FormAttachment(100, -5);
		rd6AbsorbedPart.setLayoutData(fd_rd6AbsorbedPart);
		rd6AbsorbedPart.setText("Absorbed in Part");
		
		// As with the checkbox, this fires no event, so it relies on RelinkRecord defaulting to
		// TYPE_CONTINUES.
		rd0Continues.setSelection(true);

		Button cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing result is what makes open() return null on cancel.
				result = null;
				shell.close();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(100, -29);
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.left = new FormAttachment(100, -105);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");

		Button okButton = new Button(shell, SWT.FLAT);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ArrayList<LMRecord> returnedOldRecord;
				returnedOldRecord = relinkCom.getSelectedRecords();
				// A null list is treated as a hard failure: it logs, closes the dialog with result
				// cleared, and since confirmed stays false open() returns null.
				if(returnedOldRecord == null){
				    Logger.getLogger(RelinkDialog.class).error("No returned old records for relink L:278");
				    result = null;
				    shell.close();
				    return;
				}
				// An empty selection or blank title keeps the dialog open with an error so the
				// user can correct it.
				if(returnedOldRecord.size() == 0 || newTitle.getText().length() == 0) {
					if(returnedOldRecord.size() ==0){
						Messenger.error(shell, "No old record was selected.");
					}else{
						Messenger.error(shell, "No title for new record.");
					}
					return;
				} else {
					MarcField mf;
					DataField df;
					// The title field to replace is the 130 if present, otherwise the 245; a
					// record with neither cannot be retitled.
					mf = result.getNewRecord().getMarcField();
					df = (DataField)mf.getRecord().getVariableField("130");
					if(df == null){
						df = (DataField)mf.getRecord().getVariableField("245");
					}
					if(df == null){
						Messenger.error(shell, "Old record b"+result.getNewRecord().getRecordId()+" has no title.");
						return;
					}
					
					// Only when the note is hidden and left empty is a 580 text built from the old
					// records' titles, so each of them must have one.
					if(result.getDisplayNote() == RelinkRecord.HIDE_DISPLAY && result.getNote().length() == 0){
						for(int i = 0; i < returnedOldRecord.size(); i++){
							if(getTitle(returnedOldRecord.get(i)) == null){
								Messenger.error(shell, "Old record b"+returnedOldRecord.get(i).getRecordId()+" has no title.");
								return;
							}
						}
					}

					// Old records are appended to the live list inside result.
					result.getOldRecords().addAll(returnedOldRecord);

					List tags; String data;
					ArrayList removeList;
					removeList = new ArrayList();
					// The new record starts as the record loaded for initialBibid, so its 001 and
					// 022 fields, and any 245 beside a 130, are collected here and removed below.
					tags = mf.getRecord().getVariableFields("001");
					removeList.addAll(tags);
					tags = mf.getRecord().getVariableFields("022");
					removeList.addAll(tags);
					// With a 130 present, the 130 itself is removed as df below and every 245 is
					// removed here, leaving only the new 245.
					if(df.getTag().equals("130"))
						removeList.addAll(mf.getRecord().getVariableFields("245"));

					for(int i = 0; i < removeList.size(); i++)
						mf.removeMarcTag((VariableField)removeList.get(i), false);
					mf.removeMarcTag(df, false);

					// The blank-title check above guarantees at least one character, so charAt(0)
					// is in range; text without a leading '|' is taken as subfield a, e.g.
					// "Journal X" becomes "|aJournal X".
					data = newTitle.getText();
					if(data.charAt(0) != '|')
						data = "|a" + data;
				
					// The new 245 keeps the indicators of the removed title field.
					MarcTagDb mdbNew245 = new MarcTagDb("245", df.getIndicator1(), df.getIndicator2(), data);
					mf.addMarcDataTag((DataField)mdbNew245.getVariableField());
					if(result.getDisplayNote() == RelinkRecord.HIDE_DISPLAY){
						String data580 = result.getNote();
						if(data580.length() == 0){
							// The type char is parsed as a digit to index RELATIONSHIP_DESCS; the
							// leading "0" gives e.g. "05" -> 5 -> "Absorbed: ". With two old
							// records the text reads "|aAbsorbed: <title1> and: <title2>".
							data580 = "|a" + RelinkRecord.RELATIONSHIP_DESCS[Integer.parseInt("0" + result.getType())]+getTitle(result.getOldRecords().get(0)).getData();
							for(int i = 1; i<result.getOldRecords().size(); i++){
								data580 = data580 + " and: "+getTitle(result.getOldRecords().get(i)).getData();
							}
						}else if(data580.charAt(0) != '|')
							data580 = "|a" + data580;
						MarcTagDb mdbNew580 = new MarcTagDb("580", ' ', ' ', data580);
						mf.addMarcDataTag((DataField)mdbNew580.getVariableField());
					}


					for(int i = 0; i < returnedOldRecord.size(); i++){
						LMRecord temp = returnedOldRecord.get(i);

						// Indicators are the display flag and type, e.g. default note cleared with
						// Absorbed selected gives 780 indicators '1' and '5'.
						DataField new780 = MarcFactory.newInstance().newDataField("780", result.getDisplayNote(), result.getType());
						Subfield author = getAuthor(temp);
						Subfield title = getTitle(temp);
						// A record with neither author nor title stops the loop and clears result,
						// so open() returns null even though confirmed is set below.
						if(author == null && title == null){
							Messenger.error(shell, "Cannot get an information from author or title (b"+temp.getRecordId()+").");
							result = null;
							break;
						}else{
							if(author !=null)
								new780.addSubfield(author);
							if(title !=null)
								new780.addSubfield(title);
						}

						mf.addMarcDataTag(new780);
					}
				}

				// Reached only after all fields were written or the loop stopped with result
				// cleared.
				confirmed = true;
				shell.close();
			}
		});
		FormData fd_okButton = new FormData();
		fd_okButton.top = new FormAttachment(100, -29);
		fd_okButton.bottom = new FormAttachment(100, -5);
		fd_okButton.left = new FormAttachment(100, -210);
		fd_okButton.right = new FormAttachment(100, -110);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("&OK");
		
		// Called last, once every control exists under the shell.
		ConfigGui.setControlProperties(shell);
	}

	/**
	 * Scans every data field and keeps the last 1XX other than 130, so a later main entry
	 * overrides an earlier one; the subfield a is built by MarcTagDb from all of that field's
	 * subfield codes. Returns null when no such field exists.
	 */
	private Subfield getAuthor(LMRecord record) {
		List tags;
		DataField df;
		tags = record.getMarcField().getRecord().getVariableFields();

		MarcTagDb mdb;
		VariableField vf;
		Subfield author = null;

		for(int i = 0; i < tags.size(); i++){
			vf = (VariableField)tags.get(i);
			if(vf instanceof DataField){
				df = (DataField)vf;

				// 1XX main entry fields, except the 130 uniform title
				if(df.getTag().charAt(0) == '1' && df.getTag().charAt(1) != '3'){
					mdb = new MarcTagDb(df);
					author = MarcFactory.newInstance().newSubfield('a');
					author.setData(mdb.getDataExtendSpace(mdb.getSubfieldCodes()));
				}
			}
		}

		return author;

	} 

	/**
	 * Keeps the last 130 or 245 met in field order, returned as subfield t built from subfields a,
	 * f, g, k, n and p; null when the record has neither.
	 */
	private Subfield getTitle(LMRecord record) {
		List tags;
		DataField df;
		tags = record.getMarcField().getRecord().getVariableFields();

		MarcTagDb mdb;
		VariableField vf;
		Subfield title = null;

		for(int i = 0; i < tags.size(); i++){
			vf = (VariableField)tags.get(i);
			if(vf instanceof DataField){
				df = (DataField)vf;

				if(df.getTag().equals("130") || df.getTag().equals("245")){ 
					mdb = new MarcTagDb(df);
					title = MarcFactory.newInstance().newSubfield('t');
                    title.setData(mdb.getDataExtendSpace("afgknp"));
				}
			}
		}

		return title;

	} 


}
