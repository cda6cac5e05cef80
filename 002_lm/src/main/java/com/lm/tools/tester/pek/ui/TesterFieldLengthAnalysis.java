/*
 * Builds a panel for reading a MARC file of a chosen record type. It holds a combo of record
 * types, a read-only path field, a "..." browse button and an "=" process button. Choosing a combo
 * entry opens the shared file dialog with extension filters for that type and puts the chosen path
 * in the field. The process button runs doIt, which reads the file with marc4j under the "MS874"
 * encoding name and rebuilds each record as a MarcField.
 */
package com.lm.tools.tester.pek.ui;

import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcField;
import com.lm.tools.tester.pek.model.FieldLengthKeeper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.marc4j.MarcReader;
import org.marc4j.MarcStreamReader;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;

public class TesterFieldLengthAnalysis extends Composite {
	private Combo combo;
	private TesterConsole console;
	private Text text;
	/**
	 * Replaced on each run of doIt, built from the first letter of the combo text.
	 */
	private FieldLengthKeeper keeper;
	

	public TesterFieldLengthAnalysis(Composite parent, TesterConsole console) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		
		this.console = console;
		
		Button processButton = new Button(this, SWT.FLAT);
		processButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doIt();
			}
		});
		FormData fd_processButton = new FormData();
		fd_processButton.bottom = new FormAttachment(0, 30);
		fd_processButton.right = new FormAttachment(100, -5);
		// The process button is 25 px wide at the right edge, on the row from y 5 to 30 that all
		// four controls share.
		fd_processButton.left = new FormAttachment(100, -30);
		fd_processButton.top = new FormAttachment(0, 5);
		processButton.setLayoutData(fd_processButton);
		processButton.setText("=");
			
		// One dialog serves both the browse button and the combo, so filters set by a combo
		// selection stay in force for later browsing.
		final FileDialog dialog = new FileDialog(parent.getShell(),SWT.NONE);
		dialog.setText("Select a file");
		
		Button browseButton = new Button(this, SWT.FLAT);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				String file = dialog.open();
				// Cancel returns null, and the old path is kept.
				if (file != null && file.length() > 0) { text.setText(file); }
			}
		});
		FormData fd_browseButton = new FormData();
		fd_browseButton.bottom = new FormAttachment(processButton, 0, SWT.BOTTOM);
		fd_browseButton.right = new FormAttachment(processButton, -5, SWT.LEFT);
		fd_browseButton.top = new FormAttachment(processButton, 0, SWT.TOP);
		// The browse button is 25 px wide and sits 5 px left of the process button.
		fd_browseButton.left = new FormAttachment(processButton, -30, SWT.LEFT);
		browseButton.setLayoutData(fd_browseButton);
		browseButton.setText("...");
				
		text = new Text(this, SWT.BORDER);
		FormData fd_text = new FormData();
		fd_text.bottom = new FormAttachment(0, 30);
		fd_text.right = new FormAttachment(browseButton, -5, SWT.LEFT);
		fd_text.top = new FormAttachment(0, 5);
		// The field runs from x 90, just past the combo, to 5 px before the browse button.
		fd_text.left = new FormAttachment(0, 90);
		text.setLayoutData(fd_text);
		
		combo = new Combo(this, SWT.NONE);
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String[] filterExt = null;
				// Selection fires for a list entry, so the text has a first character. Only a
				// 'i' in either case gets the *.p filter; everything else gets the MARC filters.
				char temp= Character.toLowerCase(combo.getText().charAt(0)); 
	    		switch (temp) {
	    			case 'i':
	    				filterExt = new String[] { "*.p", "*.txt", "*.*" };
	    				break;
	    			default:
	    				filterExt = new String[] { "*.mrc", "*.marc", "*.txt", "*.*" };
	    				break;
	    		}
				dialog.setFilterExtensions(filterExt);
	    		String temp2 = dialog.open();
	    		// The chosen path is placed in the path field; on cancel the old path is kept.
	    		if (temp2 != null && temp2.length() > 0) { text.setText(temp2); }
			}
		});
		// The first letters of these entries, 'A', 'B' and 'I', are what doIt passes on as the
		// record type.
		combo.add("Authority");
		combo.add("Bibliography");
		combo.add("Item");
		
		FormData fd_combo = new FormData();
		fd_combo.top = new FormAttachment(0, 5);
		fd_combo.left = new FormAttachment(0, 5);
		fd_combo.bottom = new FormAttachment(0, 30);
		fd_combo.right = new FormAttachment(0, 85);
		combo.setLayoutData(fd_combo);
			
		// Read-only, so the path can come only from the file dialog.
		text.setEditable(false);
		
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(processButton);
		ConfigGui.setControlProperties(browseButton);
		ConfigGui.setControlProperties(text);
		ConfigGui.setControlProperties(combo);
	}
	
	
	public void dispose() {
		super.dispose();
	}
	@Override
	protected void checkSubclass() {
	}

	private void doIt() {
		String filename = text.getText();
		// An empty path means nothing has been chosen yet and is reported as "No file name".
		if(filename.length() > 0) {
			// The first character of the combo text as shown, e.g. 'B' for "Bibliography". A combo
			// with no selection gives empty text, which is reported instead.
			if (combo.getText().length() == 0) {
				Messenger.showCustom(null,SWT.ICON_ERROR | SWT.OK,"No record type","Try again.");
				return;
			}
			char recordType = combo.getText().charAt(0);
			// Only a default case exists, so every record type takes the same path.
			switch(recordType) {
				default :
					keeper = new FieldLengthKeeper(recordType);
					InputStream inp = null;
					try {
						inp = new FileInputStream(filename);					
						// MarcStreamReader reads binary MARC records one at a time from the
						// stream, decoding text with the named encoding.
						MarcReader reader = new MarcStreamReader(inp,"MS874");
						System.currentTimeMillis();
						while (reader.hasNext()) {
							Record marc4j = reader.next();
							LMRecordFactory.createLMRecord(recordType);
							MarcField marcfield = new MarcField(recordType);
							// The leader goes in first, then the control fields, then the data
							// fields, each group in the record's own order.
							marcfield.setLeader(marc4j.getLeader());
							
							List tags = marc4j.getControlFields();
							for (int i = 0; i < tags.size(); i++) {
								marcfield.addMarcCtrlTag((ControlField)tags.get(i));
							}
							
							tags = marc4j.getDataFields();	
							for(int i = 0; i < tags.size(); i++) {
								marcfield.addMarcDataTag((DataField)tags.get(i));																			
							}
						}
						System.currentTimeMillis();
						// Leaves the switch once the whole file has been read; the finally block
						// still closes the stream.
						break;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// Thrown when the file cannot be opened, so inp is still null and the
						// finally block has nothing to close.
						Messenger.showCustom(null,SWT.ICON_ERROR | SWT.OK,"File not found","Try again.");
					} finally {
						if (inp != null) {
							// The stream is closed on every path once it has been opened; a
							// failure while closing is only printed.
							try { inp.close(); } catch (IOException e) { e.printStackTrace(); }
						}
					}	
			}
		} else {
			Messenger.showCustom(null,SWT.ICON_ERROR | SWT.OK,"No file name","Try again.");
		}
	}
	

}
