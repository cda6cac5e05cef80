/*
 * Builds an SWT form for entering or viewing a resource's title, authors, ISBN/ISSN, year and
 * publisher, with each label in a left column and its text box to the right. The constructor lays
 * out the widgets, then initial() enables or disables every box according to the mode. One held
 * record serves both directions: setInfo copies a record's values into the boxes, and getInfo
 * writes the box text back into the held record and returns it.
 */
package com.lm.acquisition.request.common;

import com.lm.acquisition.common.record.ResourceInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ResourceInfoComposite extends Composite {

	private Text txtTitle;
	private Text txtAuthor;
	private Text txtIsn;
	private Text txtYear;
	/**
	 * This is the object passed to the constructor; getInfo writes into it and returns it, and
	 * creates a new one only when it is null. The constructor does not copy its values into the
	 * boxes, so callers use setInfo to show them.
	 */
	private ResourceInfo record = null;
	/**
	 * Only 2 is checked in initial(); any other value enables the boxes.
	 */
	private int mode = 2;
	private Text txtPublisher;
	private Label lblPublisher;	

	public ResourceInfoComposite(Composite parent, int mode, ResourceInfo inputRecord) {
		super(parent, SWT.NONE);
		this.mode = mode;
		this.record = inputRecord;
		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);
		Label lblTitle = new Label(this, SWT.NONE);
		FormData fd_lblTitle = new FormData();
		// The title label spans x 10 to 110 and y 12 to 34, which starts two pixels lower than its
		// box.
		fd_lblTitle.top = new FormAttachment(0, 12);
		fd_lblTitle.bottom = new FormAttachment(0, 34);
		fd_lblTitle.left = new FormAttachment(0, 10);
		fd_lblTitle.right = new FormAttachment(0, 110);
		lblTitle.setLayoutData(fd_lblTitle);
		lblTitle.setText("Title*");

		txtTitle = new Text(this, SWT.BORDER);
		FormData fd_txtTitle = new FormData();
		fd_txtTitle.top = new FormAttachment(0, 10);
		fd_txtTitle.bottom = new FormAttachment(0, 34);
		fd_txtTitle.left = new FormAttachment(lblTitle, 5, SWT.RIGHT);
		// The boxes below take this box's left edge, and all except year take its right edge too,
		// so the whole column stretches to 50 pixels short of the composite's right side.
		fd_txtTitle.right = new FormAttachment(100, -50);
		txtTitle.setLayoutData(fd_txtTitle);

		Label lblAuthor = new Label(this, SWT.NONE);
		FormData fd_lblAuthor = new FormData();
		// Each later label starts 7 pixels below the one above it and is 22 high, using the title
		// label's x range, so label rows are 29 pixels apart.
		fd_lblAuthor.top = new FormAttachment(lblTitle, 7, SWT.BOTTOM);
		fd_lblAuthor.bottom = new FormAttachment(lblTitle, 29, SWT.BOTTOM);
		fd_lblAuthor.left = new FormAttachment(lblTitle, 0, SWT.LEFT);
		fd_lblAuthor.right = new FormAttachment(lblTitle, 0, SWT.RIGHT);
		lblAuthor.setLayoutData(fd_lblAuthor);
		lblAuthor.setText("Authors");

		txtAuthor = new Text(this, SWT.BORDER);
		FormData fd_txtAuthor = new FormData();
		// Each later box starts 5 pixels below the one above it and is 24 high, so box rows are
		// also 29 pixels apart and stay level with their labels.
		fd_txtAuthor.top = new FormAttachment(txtTitle, 5, SWT.BOTTOM);
		fd_txtAuthor.bottom = new FormAttachment(txtTitle, 29, SWT.BOTTOM);
		fd_txtAuthor.left = new FormAttachment(txtTitle, 0, SWT.LEFT);
		fd_txtAuthor.right = new FormAttachment(txtTitle, 0, SWT.RIGHT);
		txtAuthor.setLayoutData(fd_txtAuthor);

		Label lblIsn = new Label(this, SWT.NONE);
		FormData fd_lblIsn = new FormData();
		fd_lblIsn.top = new FormAttachment(lblAuthor, 7, SWT.BOTTOM);
		fd_lblIsn.bottom = new FormAttachment(lblAuthor, 29, SWT.BOTTOM);
		fd_lblIsn.left = new FormAttachment(lblAuthor, 0, SWT.LEFT);
		fd_lblIsn.right = new FormAttachment(lblAuthor, 0, SWT.RIGHT);
		lblIsn.setLayoutData(fd_lblIsn);
		lblIsn.setText("ISBN / ISSN");

		txtIsn = new Text(this, SWT.BORDER);
		FormData fd_txtIsn = new FormData();
		fd_txtIsn.top = new FormAttachment(txtAuthor, 5, SWT.BOTTOM);
		fd_txtIsn.bottom = new FormAttachment(txtAuthor, 29, SWT.BOTTOM);
		fd_txtIsn.left = new FormAttachment(txtAuthor, 0, SWT.LEFT);
		fd_txtIsn.right = new FormAttachment(txtAuthor, 0, SWT.RIGHT);
		txtIsn.setLayoutData(fd_txtIsn);

		Label lblYear = new Label(this, SWT.NONE);
		FormData fd_lblYear = new FormData();
		fd_lblYear.top = new FormAttachment(lblIsn, 7, SWT.BOTTOM);
		fd_lblYear.bottom = new FormAttachment(lblIsn, 29, SWT.BOTTOM);
		fd_lblYear.left = new FormAttachment(lblIsn, 0, SWT.LEFT);
		fd_lblYear.right = new FormAttachment(lblIsn, 0, SWT.RIGHT);
		lblYear.setLayoutData(fd_lblYear);
		lblYear.setText("Year");

		txtYear = new Text(this, SWT.BORDER);
		FormData fd_txtYear = new FormData();
		fd_txtYear.top = new FormAttachment(txtIsn, 5, SWT.BOTTOM);
		fd_txtYear.bottom = new FormAttachment(txtIsn, 29, SWT.BOTTOM);
		fd_txtYear.left = new FormAttachment(txtIsn, 0, SWT.LEFT);
		// The year box is fixed at 80 pixels wide, measured from the ISBN box's left edge.
		fd_txtYear.right = new FormAttachment(txtIsn, 80, SWT.LEFT);
		txtYear.setLayoutData(fd_txtYear);

		lblPublisher = new Label(this, SWT.NONE);
		FormData fd_lblPublisher = new FormData();
		fd_lblPublisher.top = new FormAttachment(lblYear, 7, SWT.BOTTOM);
		fd_lblPublisher.bottom = new FormAttachment(lblYear, 29, SWT.BOTTOM);
		fd_lblPublisher.left = new FormAttachment(lblYear, 0, SWT.LEFT);
		fd_lblPublisher.right = new FormAttachment(lblYear, 0, SWT.RIGHT);
		lblPublisher.setLayoutData(fd_lblPublisher);
		lblPublisher.setText("Publisher");

		txtPublisher = new Text(this, SWT.BORDER);
		FormData fd_txtPublisher = new FormData();
		fd_txtPublisher.top = new FormAttachment(txtYear, 5, SWT.BOTTOM);
		fd_txtPublisher.bottom = new FormAttachment(txtYear, 29, SWT.BOTTOM);
		fd_txtPublisher.left = new FormAttachment(txtYear, 0, SWT.LEFT);
		// Publisher runs from the year box's left edge to the ISBN box's right edge, so it is as
		// wide as the full-width boxes.
		fd_txtPublisher.right = new FormAttachment(txtIsn, 0, SWT.RIGHT);
		txtPublisher.setLayoutData(fd_txtPublisher);
		
		// This must run after every box exists, because it calls setEnabled on each one.
		initial();
	}

	private void initial() {
		// mode 2 shows the record read-only
		if (this.mode == 2) {
			txtTitle.setEnabled(false);
			txtAuthor.setEnabled(false);
			txtIsn.setEnabled(false);
			txtYear.setEnabled(false);
			txtPublisher.setEnabled(false);
		}else {
			txtTitle.setEnabled(true);
			txtAuthor.setEnabled(true);
			txtIsn.setEnabled(true);
			txtYear.setEnabled(true);
			txtPublisher.setEnabled(true);
		}
	}


	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public ResourceInfo getInfo() {
		if (this.record == null) {
			this.record = new ResourceInfo();
		}
		record.setTitle(txtTitle.getText());
		record.setAuthor(txtAuthor.getText());
		record.setIsn(txtIsn.getText());
		// An empty year becomes 0. Any other text must parse as an int, so "1999" gives 1999,
		// while "abc" or " 1999" makes Integer.valueOf throw NumberFormatException after title,
		// authors and ISBN are already written and before the publisher is.
		if (txtYear.getText().length() > 0) {
			record.setYear(Integer.valueOf(txtYear.getText()));
		}else {
			record.setYear(0);
		}
		record.setPublisher(txtPublisher.getText());
		return record;
	}

	/**
	 * A null record leaves the boxes unchanged, and the method returns 0 in every case. A year of
	 * 0 is shown as the text "0", which getInfo reads back as 0.
	 */
	public int setInfo(ResourceInfo record) {
		if (record != null) {
			txtTitle.setText(record.getTitle());
			txtAuthor.setText(record.getAuthor());
			txtIsn.setText(record.getIsn());
			txtYear.setText(String.valueOf(record.getYear()));
			txtPublisher.setText(record.getPublisher());
		}
		return 0;
	}

	/**
	 * Unlike initial(), this changes editability rather than enablement, and it touches only the
	 * title, authors and ISBN boxes. When making them read-only it skips any empty box, so that
	 * box keeps its current state; when making them editable it applies to all three.
	 */
	public void setEditable(boolean editable) {
		if (editable || (txtTitle.getText().length() > 0)) {
			txtTitle.setEditable(editable);
		}
		if (editable || (txtAuthor.getText().length() > 0)) {
			txtAuthor.setEditable(editable);
		}
		if (editable || (txtIsn.getText().length() > 0)) {
			txtIsn.setEditable(editable);
		}
	}
}
