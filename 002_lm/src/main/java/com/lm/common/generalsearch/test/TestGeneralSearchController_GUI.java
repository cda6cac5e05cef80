/*
 * Opens an SWT window that hosts the composite of a GeneralSearchController built from a classpath
 * config file. After each completed search it prints the first rows of the controller's result set
 * to standard output. main builds the window, and open() calls createContents and then runs the
 * event loop until the shell is disposed. The listener reads the gsController field, so that field
 * is assigned before the listener is registered.
 */
package com.lm.common.generalsearch.test;

import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearchConfig;
import com.lm.common.generalsearch.impl.GeneralSearchController;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TestGeneralSearchController_GUI {

	protected Shell shell;

	/**
	 * Launch the application
	 */
	public static void main(String args[]) {
		try {
			TestGeneralSearchController_GUI window = new TestGeneralSearchController_GUI();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window
	 */
	private void open() {
		// The display is fetched before createContents so that the no-argument Shell created there
		// attaches to this same default display.
		final Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		// readAndDispatch returns false when no event is queued, and sleep then blocks until the
		// next one arrives. The loop ends only when the shell is disposed by closing the window.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Kept as a field so that the anonymous listener below can reach the controller after
	 * createContents returns.
	 */
	GeneralSearchController gsController;
	
	/**
	 * Create contents of the window
	 */
	private void createContents() {
		shell = new Shell();
		shell.setLayout(new FillLayout());
		shell.setSize(1024, 738);
		shell.setText("Test GeneralSearchController");
		
		GeneralSearchConfig gsConfig = new GeneralSearchConfig("com/lm/common/generalsearch/test/config.xml");
		gsController = new GeneralSearchController(null, gsConfig);
		gsController.initialMainComposite(shell, SWT.NONE);
		
		gsController.addSearchListener(new ISearchListener(){
			public void searchBegin(IGeneralSearch currentGeneralSearch) {}
			
			public void searchDone(IGeneralSearch currentGeneralSearch) {
				ResultSet rs = gsController.getResultSet();
				if( rs == null ) {
					System.err.println("ERROR: no result set");
				} else {
					try {
						ResultSetMetaData meta = rs.getMetaData();
						int totalColumn = meta.getColumnCount();
						// rs.next() is evaluated before the row check, so when row reaches 5 the
						// cursor still advances once more without printing that row.
						for(int row=0; rs.next() && row<5; row++) {
							for(int i=1; i<=totalColumn; i++) {
								// JDBC columns are 1-based, and a SQL NULL comes back as null,
								// which the concatenation prints as "null".
								System.out.print("\t" + rs.getString(i));
							}
							System.out.println();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			
			public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage) {}
		});
	}

}
