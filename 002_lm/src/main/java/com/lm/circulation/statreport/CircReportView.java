/*
 * Builds the statistics report tab: a "QUERY" group holding three label-and-button rows. Each
 * button creates a new dialog on this view's shell with the SWT.CLOSE style and opens it; the
 * three rows open the activity, field and in-library-usage setups in turn. Everything uses
 * FormLayout. Only the first row is placed at fixed offsets inside the group; each later row is
 * attached to the row above it, so moving the first row moves the rest.
 */
package com.lm.circulation.statreport;

import com.lm.circulation.statreport.ui.LibuseSingleFieldDialog;
import com.lm.circulation.statreport.ui.MultiActSingleFieldDialog;
import com.lm.circulation.statreport.ui.SingleActCrossFieldsDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class CircReportView extends Composite {
	/**
	 * Create the composite.
	 * 
	 * @param parent
	 */
	public CircReportView(Composite parent) {
		super(parent, SWT.NONE);
		// Runs after super so the composite already exists to host the child widgets.
		createContent();
	}

	private void createContent() {
		setLayout(new FormLayout());

		Group groupCircQueryTable = new Group(this, SWT.NONE);
		FormData fd_groupCircQueryTable = new FormData();
		// The group spans the full width less 5-pixel margins; its top is at 5 and its bottom at
		// 200, so it is 195 pixels tall whatever the window height.
		fd_groupCircQueryTable.top = new FormAttachment(0, 5);
		fd_groupCircQueryTable.left = new FormAttachment(0, 5);
		fd_groupCircQueryTable.right = new FormAttachment(100, -5);
		fd_groupCircQueryTable.bottom = new FormAttachment(0, 200);
		groupCircQueryTable.setLayoutData(fd_groupCircQueryTable);
		groupCircQueryTable.setText("QUERY");
		groupCircQueryTable.setLayout(new FormLayout());

		Label lblCircReportPercent = new Label(groupCircQueryTable, SWT.NONE);
		FormData fd_lblCircReportPercent = new FormData();
		fd_lblCircReportPercent.top = new FormAttachment(0, 7);
		fd_lblCircReportPercent.left = new FormAttachment(0, 5);
		// The first label occupies x 5 to 200 and y 7 to 29 inside the group, fixing the width
		// that the later labels copy.
		fd_lblCircReportPercent.right = new FormAttachment(0, 200);
		fd_lblCircReportPercent.bottom = new FormAttachment(0, 29);
		lblCircReportPercent.setLayoutData(fd_lblCircReportPercent);
		lblCircReportPercent.setText("View report by activity:");

		Button btnShowPercentDialog = new Button(groupCircQueryTable, SWT.NONE);
		btnShowPercentDialog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new dialog is created on every click, so no dialog object is reused between
				// openings.
				MultiActSingleFieldDialog dialog = new MultiActSingleFieldDialog(
						getShell(), SWT.CLOSE);
				dialog.open();
			}
		});
		FormData fd_btnOpenCirculationStatdialog = new FormData();
		fd_btnOpenCirculationStatdialog.top = new FormAttachment(0, 5);
		// The button starts 5 pixels right of the label's right edge and ends 205 pixels past it,
		// making it 200 pixels wide.
		fd_btnOpenCirculationStatdialog.left = new FormAttachment(lblCircReportPercent, 5, SWT.RIGHT);
		fd_btnOpenCirculationStatdialog.right = new FormAttachment(lblCircReportPercent, 205, SWT.RIGHT);
		fd_btnOpenCirculationStatdialog.bottom = new FormAttachment(0, 29);
		btnShowPercentDialog.setLayoutData(fd_btnOpenCirculationStatdialog);
		btnShowPercentDialog.setText("Setup activity view");

		Label lblCircReportCross = new Label(groupCircQueryTable, SWT.NONE);
		FormData fd_lblCircReportCross = new FormData();
		// Placed 7 to 29 pixels below the first label's bottom with the same left and right edges,
		// giving a 22-pixel row directly underneath.
		fd_lblCircReportCross.top = new FormAttachment(lblCircReportPercent, 7, SWT.BOTTOM);
		fd_lblCircReportCross.left = new FormAttachment(lblCircReportPercent, 0, SWT.LEFT);
		fd_lblCircReportCross.right = new FormAttachment(lblCircReportPercent, 0, SWT.RIGHT);
		fd_lblCircReportCross.bottom = new FormAttachment(lblCircReportPercent, 29, SWT.BOTTOM);
		lblCircReportCross.setLayoutData(fd_lblCircReportCross);
		lblCircReportCross.setText("View report by Specific FIELD :");

		Button btnShowCrossDialog = new Button(groupCircQueryTable, SWT.NONE);
		btnShowCrossDialog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SingleActCrossFieldsDialog dialog = new SingleActCrossFieldsDialog(
						getShell(), SWT.CLOSE);
				dialog.open();
			}
		});
		FormData fd_btnShowCrossDialog = new FormData();
		// The vertical edges follow the button above (5 and 29 below it), while the horizontal
		// edges follow this row's label, keeping all three buttons in one column.
		fd_btnShowCrossDialog.top = new FormAttachment(btnShowPercentDialog, 5, SWT.BOTTOM);
		fd_btnShowCrossDialog.left = new FormAttachment(lblCircReportCross, 5, SWT.RIGHT);
		fd_btnShowCrossDialog.right = new FormAttachment(lblCircReportCross, 205, SWT.RIGHT);
		fd_btnShowCrossDialog.bottom = new FormAttachment(btnShowPercentDialog, 29, SWT.BOTTOM);
		btnShowCrossDialog.setLayoutData(fd_btnShowCrossDialog);
		btnShowCrossDialog.setText("Setup Fields");

		Label lblOrtherCircReportPercent = new Label(groupCircQueryTable, SWT.NONE);
		FormData fd_lblOrtherCircReportPercent = new FormData();
		// Same attachment pattern as the second label, chained to it instead of to the first
		// label.
		fd_lblOrtherCircReportPercent.top = new FormAttachment(lblCircReportCross, 7, SWT.BOTTOM);
		fd_lblOrtherCircReportPercent.left = new FormAttachment(lblCircReportCross, 0, SWT.LEFT);
		fd_lblOrtherCircReportPercent.right = new FormAttachment(lblCircReportCross, 0, SWT.RIGHT);
		fd_lblOrtherCircReportPercent.bottom = new FormAttachment(lblCircReportCross, 29, SWT.BOTTOM);
		lblOrtherCircReportPercent.setLayoutData(fd_lblOrtherCircReportPercent);
		lblOrtherCircReportPercent.setText("View report by in library usage:");

		Button btnShowOtherPercentDialog = new Button(groupCircQueryTable, SWT.NONE);
		btnShowOtherPercentDialog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LibuseSingleFieldDialog dialog = new LibuseSingleFieldDialog(
						getShell(), SWT.CLOSE);
				dialog.open();
			}
		});
		FormData fd_btnOpenOtherCirculationStatdialog = new FormData();
		// Chained to the second button vertically and to the third label horizontally, exactly as
		// the second button is to the first.
		fd_btnOpenOtherCirculationStatdialog.top = new FormAttachment(btnShowCrossDialog, 5, SWT.BOTTOM);
		fd_btnOpenOtherCirculationStatdialog.left = new FormAttachment(lblOrtherCircReportPercent, 5, SWT.RIGHT);
		fd_btnOpenOtherCirculationStatdialog.right = new FormAttachment(lblOrtherCircReportPercent, 205, SWT.RIGHT);
		fd_btnOpenOtherCirculationStatdialog.bottom = new FormAttachment(btnShowCrossDialog, 29, SWT.BOTTOM);
		btnShowOtherPercentDialog.setLayoutData(fd_btnOpenOtherCirculationStatdialog);
		btnShowOtherPercentDialog.setText("Setup in library usage view");
	}

	/**
	 * The allow flag is ignored; none of the three buttons is enabled or disabled through this
	 * method.
	 */
	public void update(boolean allow) {
		// no-op
	}
}
