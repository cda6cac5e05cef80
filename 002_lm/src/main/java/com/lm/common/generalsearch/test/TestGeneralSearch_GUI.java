/*
 * SWT test window that embeds a GeneralSearch widget and adds a read-only combo for choosing the
 * record type. Each combo change forwards the first character of the chosen item to
 * changeRecordType. The search listener logs the begin and done events. When isZ39Search is false
 * it prints a JDBC result set, otherwise the strings of getResultVector. open() initializes Config
 * before building widgets, and if that fails the window still opens.
 */
package com.lm.common.generalsearch.test;

import com.lm.common.config.Config;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class TestGeneralSearch_GUI {
	private Combo recordTypeCombo;
	protected Shell shell;
	/**
	 * Shared by createContents and the combo's listener, so both act on the same search widget.
	 */
	IGeneralSearch generalSearch;

	/**
	 * Launch the application
	 */
	public static void main(String args[]) {
		// Prints the JVM's native library search path before any SWT class is touched.
		System.out.println(System.getProperty("java.library.path"));
		try {
			TestGeneralSearch_GUI window = new TestGeneralSearch_GUI();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window
	 */
	private void open() {
		try {
			// Runs before createContents, so configuration is loaded before the search widget
			// reads its config file. A failure is printed and startup continues.
			Config.Initial();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		final Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	
	/**
	 * Create contents of the window
	 */
	private void createContents() {
		shell = new Shell();
		shell.setLayout(new FormLayout());
		shell.setSize(703, 486);
		shell.setText("Test GeneralSearchController");
		
		final Composite generalSearchContainer = new Composite(shell, SWT.NONE);
		final FormData fd_generalSearchContainer = new FormData();
		// With a numerator of 0 each offset is in pixels from the top or left edge, and a
		// numerator of 100 with -5 means 5 pixels short of the right edge. The container therefore
		// spans y 60 to 95 with 5-pixel side margins.
		fd_generalSearchContainer.bottom = new FormAttachment(0, 95);
		fd_generalSearchContainer.right = new FormAttachment(100, -5);
		fd_generalSearchContainer.top = new FormAttachment(0, 60);
		fd_generalSearchContainer.left = new FormAttachment(0, 5);
		generalSearchContainer.setLayoutData(fd_generalSearchContainer);
		generalSearchContainer.setLayout(new FillLayout());
		// The FillLayout set on the container makes the created search widget fill its
		// 35-pixel-high band.
		generalSearch = GeneralSearch.createGeneralSearch(generalSearchContainer, SWT.NONE, "com/lm/common/generalsearch/test/config.xml");

		// Set before any search can start, so the first search already runs with this result mode.
		generalSearch.setResultMode("BROWSE");
		final Group recordTypeGroup = new Group(shell, SWT.NONE);
		final FormData fd_recordTypeGroup = new FormData();
		// The group's top is 6 pixels below the container's bottom, and its bottom is 125 pixels
		// below it. With the container ending at y 95, the group covers roughly y 101 to 220.
		fd_recordTypeGroup.bottom = new FormAttachment(generalSearchContainer, 125, SWT.BOTTOM);
		fd_recordTypeGroup.right = new FormAttachment(100, -5);
		fd_recordTypeGroup.top = new FormAttachment(generalSearchContainer, 6, SWT.DEFAULT);
		fd_recordTypeGroup.left = new FormAttachment(0, 5);
		recordTypeGroup.setLayoutData(fd_recordTypeGroup);
		recordTypeGroup.setLayout(new FormLayout());

		recordTypeCombo = new Combo(recordTypeGroup, SWT.READ_ONLY);
		final FormData fd_recordTypeCombo = new FormData();
		fd_recordTypeCombo.bottom = new FormAttachment(0, 56);
		fd_recordTypeCombo.right = new FormAttachment(0, 135);
		fd_recordTypeCombo.top = new FormAttachment(0, 35);
		fd_recordTypeCombo.left = new FormAttachment(0, 20);
		recordTypeCombo.setLayoutData(fd_recordTypeCombo);
		recordTypeCombo.add("b");
		recordTypeCombo.add("a");
		recordTypeCombo.add("i");
		recordTypeCombo.add("p");
		// select runs before the ModifyListener is added, so the initial "b" is not forwarded
		// through changeRecordType.
		recordTypeCombo.select(0);
		
		recordTypeCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Because the combo is read-only, its text is always one of the single-letter
				// items, and charAt(0) passes that letter as the record type.
				generalSearch.changeRecordType(recordTypeCombo.getText().charAt(0));
			}
		});
		generalSearch.addSearchListener(new ISearchListener(){
			public void searchBegin(IGeneralSearch currentGeneralSearch) {
				// this refers to the anonymous listener here, so the logger is named after that
				// inner class.
				Logger.getLogger(this.getClass()).info("SEARCH BEGIN");
				Logger.getLogger(this.getClass()).info("EXPRESSION=>" + currentGeneralSearch.getSearchExpression());
			}

			public void searchDone(IGeneralSearch currentGeneralSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH DONE");
				int rc = currentGeneralSearch.getRecordCount();
				Logger.getLogger(this.getClass()).info("COUNT:>" + rc);
				
				String msg = currentGeneralSearch.getSearchStatusMessage();
				Logger.getLogger(this.getClass()).info("Message:>" + msg);
				// The result comes back in one of two forms: a ResultSet for non-Z39 searches, or
				// a Vector of strings for Z39 searches.
				if( !currentGeneralSearch.isZ39Search() ) {
					ResultSet rs = currentGeneralSearch.getResultSet();
					if( rs == null ) {
						Logger.getLogger(this.getClass()).error("ERROR: no result set");
					} else {
						try {
							ResultSetMetaData meta = rs.getMetaData();
							int totalColumn = meta.getColumnCount();
							for(int column=1; column<=totalColumn; column++) {
								System.out.print("\t" + meta.getColumnName(column));
							}
							System.out.println();
							// Every row is printed, with no limit on the count.
							while(rs.next()) {
								for(int i=1; i<=totalColumn; i++) {
									System.out.print("\t" + rs.getString(i));
								}
								System.out.println();
							}
						} catch (SQLException e) {
							Logger.getLogger(this.getClass()).error("Result set error from test GeneralSearch_GUI result", e);
						}
					}
				} else {
					Vector<String> rs = currentGeneralSearch.getResultVector();
					// A null vector and an empty vector are both reported as no result.
					if( rs == null || rs.size() == 0 ) {
						System.err.println("ERROR: no result set");
					} else {
						for(int i=0; i<rs.size(); i++) {
							System.out.println(rs.get(i));
						}
					}
				}
			}
			
			public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage) {
				System.err.println("SEARCH ERROR");
			}
		});
	}
}
