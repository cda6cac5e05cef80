/*
 * Shows a small window with the holding count from the HOLDBASE table and lets the user pick a
 * target file and export holdings to it as MARC. createContents builds the widgets and must run
 * before open shows the shell; open then runs the SWT event loop until the shell is disposed. The
 * Browse button fills the path text box from a save dialog, and the Export button passes that text
 * to ExportSerial.exportSerial and reports its boolean result in a message box.
 */
package com.lm.catalogue.import_export.holdings;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;

import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * UI module for export serial
 * @see ExportSerial
 */
public class ExportApp {

	protected Object result;
	protected Shell shell;
	private Text text;
	/**
	 * Created once in createContents and reused on each Browse click, so its filter list and file
	 * name are set again before every open.
	 */
	private FileDialog fileDialog;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			ExportApp window = new ExportApp();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// The no-argument Shell built in createContents attaches to this default display, which is
		// created on first use.
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		// Blocks the caller until the window is closed; readAndDispatch returns false when no
		// event is queued, and sleep then waits for the next one instead of spinning.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setSize(450, 95);
		shell.setText("Export Serial");
		shell.setLayout(new FormLayout());
		
		// Get number of holding
		int numHold = 0;
		DbParam dbms= DbConfig.getInstance();
		ResultSet rs= null;

		// If the count query fails, the exception is only logged at debug level and the label
		// shows 0; releaseStatement runs either way.
		try {
			rs= dbms.retrieveResultSet("SELECT COUNT(HOLDID) FROM " + Config.getSchema() + ".HOLDBASE");
			// COUNT yields a single row, so this loop sets numHold once.
			while (rs.next()) {
				numHold = rs.getInt(1);
			}
		} catch (Exception ex) {
			Logger.getLogger(getClass()).debug("Can't cr\u0e33ate a content " + ex.getMessage(), ex);
		} finally {
			dbms.releaseStatement(rs);
		}
		
		
		Label lblNumberOfHolding = new Label(shell, SWT.NONE);
		FormData fd_lblNumberOfHolding = new FormData();
		fd_lblNumberOfHolding.top = new FormAttachment(0, 10);
		fd_lblNumberOfHolding.left = new FormAttachment(0, 10);
		lblNumberOfHolding.setLayoutData(fd_lblNumberOfHolding);
		lblNumberOfHolding.setText("Number of holding: " + numHold);
		
		Button btnExport = new Button(shell, SWT.NONE);
		FormData fd_btnExport = new FormData();
		fd_btnExport.bottom = new FormAttachment(100, -5);
		fd_btnExport.right = new FormAttachment(100, -5);
		btnExport.setLayoutData(fd_btnExport);
		btnExport.setText("Export");
		
		Button btnBrowse = new Button(shell, SWT.NONE);
		FormData fd_btnBrowse = new FormData();
		fd_btnBrowse.bottom = new FormAttachment(100, -5);
		fd_btnBrowse.right = new FormAttachment(btnExport, -5);
		btnBrowse.setLayoutData(fd_btnBrowse);
		btnBrowse.setText("Browse");
		
		Label lblFilePath = new Label(shell, SWT.NONE);
		FormData fd_lblFilePath = new FormData();
		fd_lblFilePath.bottom = new FormAttachment(100, -10);
		fd_lblFilePath.left = new FormAttachment(lblNumberOfHolding, 0, SWT.LEFT);
		lblFilePath.setLayoutData(fd_lblFilePath);
		lblFilePath.setText("File path");
		
		text = new Text(shell, SWT.BORDER);
		FormData fd_text = new FormData();
		fd_text.left = new FormAttachment(lblFilePath, 6);
		fd_text.right = new FormAttachment(btnBrowse, -5);
		fd_text.bottom = new FormAttachment(100, -7);
		text.setLayoutData(fd_text);
		
		// SWT.SAVE makes the dialog ask for a file to write, so the chosen name need not exist
		// yet.
		fileDialog= new FileDialog(shell, SWT.SAVE);
		
		
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] filterExt = { "*.mrc", "*.marc", "*.*" };
				fileDialog.setFilterExtensions(filterExt);
				fileDialog.setFileName("");
				String temp= fileDialog.open();
				if (temp != null) {
					text.setText(temp);
				}
			}
		});
		
		btnExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty path shows a warning and skips the export; an exception from the export
				// is printed and leaves result false, so it is reported as a failure.
				if (text.getText().length() > 0) {
					boolean result= false;
						try {
							result = new ExportSerial().exportSerial(text.getText());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					if (result) {
						Messenger.showCustom(null, SWT.ICON_INFORMATION, "Export Complete", "Export Complete");
					} else {
						Messenger.showCustom(null, SWT.ICON_WARNING, "Export Failed", "Export Failed");
					}
				} else {
					Messenger.showCustom(null, SWT.ICON_WARNING, "No Title", "No Title");
				}
			}
		});
	}
}
