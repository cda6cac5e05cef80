/*
 * Builds a static report screen with a FormLayout. A label, an editable combo with placeholder
 * text and a push button sit in one row, and a bordered table with a single "#" column fills the
 * space below them. No listeners or data are attached here, and the button starts disabled.
 */
package com.lm.acquisition.report;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class AcqReportComposite extends Composite {
	private Table table;
	
	public AcqReportComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		Label lblReport = new Label(this, SWT.NONE);
		FormData fd_lblReport = new FormData();
		fd_lblReport.top = new FormAttachment(0, 7);
		fd_lblReport.bottom = new FormAttachment(0, 29);
		fd_lblReport.left = new FormAttachment(0, 5);
		lblReport.setLayoutData(fd_lblReport);
		lblReport.setText("ReportName");
		
		Combo cmbReport = new Combo(this, SWT.BORDER);
		FormData fd_cmbReport = new FormData();
		fd_cmbReport.top = new FormAttachment(0, 5);
		// Combo and button both end at the label's bottom edge, 29 pixels down, so the whole top
		// row stays aligned to the label.
		fd_cmbReport.bottom = new FormAttachment(lblReport, 0, SWT.BOTTOM);
		fd_cmbReport.left = new FormAttachment(lblReport, 5, SWT.RIGHT);
		// Both edges hang off the label's right side, which gives the combo a fixed width of 245
		// pixels (250 minus the 5 pixel gap).
		fd_cmbReport.right = new FormAttachment(lblReport, 250, SWT.RIGHT);
		cmbReport.setLayoutData(fd_cmbReport);
		cmbReport.setText("Please select report");
		
		Button btnReport = new Button(this, SWT.PUSH);
		FormData fd_btnReport = new FormData();
		fd_btnReport.top = new FormAttachment(0, 5);
		fd_btnReport.bottom = new FormAttachment(lblReport, 0, SWT.BOTTOM);
		fd_btnReport.left = new FormAttachment(cmbReport, 5, SWT.RIGHT);
		btnReport.setLayoutData(fd_btnReport);
		btnReport.setText("Report");
		
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(lblReport, 5, SWT.BOTTOM);
		// Negative offsets from the 100 percent attachments keep a 5 pixel margin at the right and
		// bottom, while the table stretches with the window.
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tblclmnReportid = new TableColumn(table, SWT.NONE);
		tblclmnReportid.setWidth(63);
		tblclmnReportid.setText("#");
		
		btnReport.setEnabled(false);
	}

}
