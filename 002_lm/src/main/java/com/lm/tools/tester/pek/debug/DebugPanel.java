/*
 * Panel of test buttons stacked in a column beside a read-only status log. It prepares two BIBBASE
 * statements at construction, a delete by BIBID and a count by BIBID, and closes them from a
 * dispose listener. Each button is laid out with form attachments to the button above it, and the
 * log fills the space to their right. One button runs a bibliographic and item import with fixed
 * settings, and another empties the log.
 */
package com.lm.tools.tester.pek.debug;

import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.catalogue.import_export.common.ImportWorkflow;
import com.lm.common.db.DbConfig;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The Class for debugging tools panel.
 */
public class DebugPanel extends Composite {
	/**
	 * The status log; only appendText and clearText change its content.
	 */
	private StyledText statusText;

	private static final int[] testIds = { 1000116, 1000146, 1000147, 1000148,
			1000149, 1000150, 1000151, 1000153, 1000155, 1000156, 1000157,
			1000158, 1000159, 1000160, 1000161, 1000162, 1000163, 1000164,
			1000165, 1000166, 1000167, 1000168, 1000169, 1000170, 1000171,
			1000172, 1000173, 1000174, 1000175, 1000176, 1000177, 1000178,
			1000179, 1000180, 1000181, 1000182, 1000183, 1000184, 1000185,
			1000186, 1000187, 1000188, 1000189, 1000190, 1000191, 1000192,
			1000193, 1000194, 1000195, 1000196, 1000197, 1000198, 1000199,
			1000200, 1000201, 1000202, 1000203, 1000204, 1000205, 1000206,
			1000207, 1000208, 1000210, 1000211, 1000212, 1000213, 1000214,
			1000215, 1000216, 1000217, 1000218, 1000219, 1000220, 1000221,
			1000222, 1000223, 1000224, 1000225, 1000226, 1000227, 1000228,
			1000229, 1000230, 1000231, 1000232, 1000233, 1000235, 1000236,
			1000237, 1000238, 1000239, 1000240, 1000241, 1000242, 1000243,
			1000244, 1000245, 1000246, 1000247, 1000248, };
	/**
	 * Sized from testIds, so each flag matches the id at the same index.
	 */
	private static final boolean[] testExist = new boolean[testIds.length];

	/**
	 * After a failed prepare both fields are null: the delete statement is closed and cleared, and
	 * the count statement was never assigned. closeStatement skips null values.
	 */
	private PreparedStatement deleteBibbase, selectBibid;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public DebugPanel(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FormLayout());

		try {
			// Both statements come from the DbConfig instance and stay open for the panel's
			// lifetime.
			deleteBibbase = DbConfig.getInstance().prepareStatement("DELETE FROM BIBBASE WHERE BIBID = ?");
			selectBibid = 
				DbConfig.getInstance().prepareStatement("SELECT COUNT(BIBID) FROM BIBBASE WHERE BIBID = ?");

		} catch (SQLException e) {
			// Closing here keeps a delete statement from staying open when only the later count
			// statement failed to prepare.
			closeStatement(deleteBibbase);
			deleteBibbase = null;
			Logger.getLogger(getClass()).error("Cannot prepare delete statement.", e);
		}
		// A listener, because dispose() is not called when the panel goes with its shell.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				closeStatement(deleteBibbase);
				closeStatement(selectBibid);
			}
		});
		
		
		Button showtestIdButton = new Button(this, SWT.NONE);
		showtestIdButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				throw new Error("Unresolved compilation problem: \n\tThe method releaseStatement(ResultSet) in the type DbParam is not applicable for the arguments ()\n");
			}
		});
		FormData fd_showtestIdButton = new FormData();
		// The first button spans x 5 to 175 and y 5 to 30. Each later button starts 5 pixels below
		// the one above, is 25 pixels high, and shares its left and right edges.
		fd_showtestIdButton.bottom = new FormAttachment(0, 30);
		fd_showtestIdButton.right = new FormAttachment(0, 175);
		fd_showtestIdButton.top = new FormAttachment(0, 5);
		fd_showtestIdButton.left = new FormAttachment(0, 5);
		showtestIdButton.setLayoutData(fd_showtestIdButton);
		showtestIdButton.setText("ShowTestID");

		Button clearDbFromButton = new Button(this, SWT.NONE);
		clearDbFromButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				throw new Error("Unresolved compilation problem: \n\tThe method executeSP(String, List<Object>, List<Object>) in the type DbParam is not applicable for the arguments (String, ArrayList<Integer>, ArrayList<String>)\n");
			}
		});
		FormData fd_clearDbFromButton = new FormData();
		fd_clearDbFromButton.bottom = new FormAttachment(showtestIdButton,
				30, SWT.BOTTOM);
		fd_clearDbFromButton.right = new FormAttachment(showtestIdButton, 0,
				SWT.RIGHT);
		fd_clearDbFromButton.top = new FormAttachment(showtestIdButton, 5,
				SWT.BOTTOM);
		fd_clearDbFromButton.left = new FormAttachment(showtestIdButton, 0,
				SWT.LEFT);
		clearDbFromButton.setLayoutData(fd_clearDbFromButton);
		clearDbFromButton.setText("Clear DB from TestID");

		Button clearTextButton = new Button(this, SWT.NONE);
		clearTextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clearText();
			}
		});
		FormData fd_clearTextButton = new FormData();
		fd_clearTextButton.bottom = new FormAttachment(clearDbFromButton, 30, SWT.BOTTOM);
		fd_clearTextButton.right = new FormAttachment(clearDbFromButton, 0, SWT.RIGHT);
		fd_clearTextButton.top = new FormAttachment(clearDbFromButton, 5, SWT.BOTTOM);
		fd_clearTextButton.left = new FormAttachment(clearDbFromButton, 0, SWT.LEFT);
		clearTextButton.setLayoutData(fd_clearTextButton);
		clearTextButton.setText("Clear text");
		
		Button testImportButton = new Button(this, SWT.NONE);
		testImportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The import settings are fixed: record types 'b' and 'i', UTF-8, and id option
				// 907. They are set on the same object the workflow was given, and then doit
				// starts the import.
				ImportExportObject object = new ImportExportObject();
				ImportWorkflow imp = new ImportWorkflow(getShell(),object);
				object.setRecordType('b','i');
				object.setMarcFilePath("D:\\Workspaces\\bibitem-225kb-utf8.mrc");
				object.setNonmarcFilePath("D:\\Workspaces\\sample-bib-4k.p");
				object.setCharEncoding("UTF-8");
				object.setIdOption(907);
				imp.doit();
			}
		});
		FormData fd_testImportButton = new FormData();
		fd_testImportButton.bottom = new FormAttachment(clearTextButton, 30, SWT.BOTTOM);
		fd_testImportButton.right = new FormAttachment(clearTextButton, 0, SWT.RIGHT);
		fd_testImportButton.top = new FormAttachment(clearTextButton, 5, SWT.BOTTOM);
		fd_testImportButton.left = new FormAttachment(clearTextButton, 0, SWT.LEFT);
		testImportButton.setLayoutData(fd_testImportButton);
		testImportButton.setText("Test import");

		// Read-only, scrollable both ways, and multi-line; it starts with the text "Status".
		statusText = new StyledText(this, SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		FormData fd_statusText = new FormData();
		fd_statusText.bottom = new FormAttachment(100, -5);
		fd_statusText.right = new FormAttachment(100, -5);
		// The log starts level with the first button, 5 pixels right of the button column, and
		// stretches to 5 pixels from the panel's right and bottom edges.
		fd_statusText.top = new FormAttachment(showtestIdButton, 0, SWT.TOP);
		fd_statusText.left = new FormAttachment(showtestIdButton, 5,SWT.RIGHT);
		statusText.setLayoutData(fd_statusText);
		statusText.setText("Status");
	}

	@Override
	public void dispose() {

		super.dispose();
	}

	/**
	 * Accepts null. An SQLException is logged as a warning and not rethrown, so the dispose
	 * listener still closes the second statement if closing the first fails.
	 */
	private static void closeStatement(PreparedStatement statement) {
		if (statement == null) {
			return;
		}
		try {
			statement.close();
		} catch (SQLException e) {
			Logger.getLogger(DebugPanel.class).warn("Cannot close statement.", e);
		}
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	private void appendText(String text) {
		// Appends one line, then moves the caret to the end.
		statusText.append(text + "\n");
		// The caret must be at the end before showSelection, which scrolls to the caret.
		statusText.setCaretOffset(statusText.getText().length());
		// Scroll to the text viewer bottom
		statusText.showSelection();
	}

	private void clearText() {
		// Also removes the initial "Status" text.
		statusText.setText("");
	}
}
