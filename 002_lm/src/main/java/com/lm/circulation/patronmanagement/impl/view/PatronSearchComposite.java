/*
 * Builds the patron search screen and exposes its widgets to the controller in the same package.
 * The screen has a 35-pixel strip across the top for the general search controls, a bold result
 * label below it, and a lower composite that the six-column results table fills. All layout uses
 * form attachments, so the strip and table stretch with the window while the label keeps a fixed
 * 130-pixel width. The columns get fixed starting widths, and the controller resizes them later.
 */
package com.lm.circulation.patronmanagement.impl.view;

import com.lm.common.config.Config;

import java.util.ResourceBundle;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PatronSearchComposite extends Composite {
	
	//GUI widget fields
	protected Table table;
	/**
	 * The controller gives this viewer its content, label and sorter providers, so it has none
	 * until the controller is built.
	 */
	protected TableViewer tableViewer;
	protected TableColumn patronIDColumn;
	protected TableColumn universityIDColumn;
	protected TableColumn nameColumn;
	protected TableColumn barcodeColumn;
	protected TableColumn classColumn;
	protected TableColumn statusColumn;	
	/**
	 * The controller passes this empty composite to the general search factory, which places the
	 * search controls inside it. The fill layout makes them take the whole strip.
	 */
	protected Composite gsComposite;
	/**
	 * Holds only the table, and its own form layout lets the table be attached to all four edges.
	 */
	protected Composite menuComposite;
	protected Label searchResultlabel;	
	

	/**
	 * This is the constructor for the PatronSearchComposite
	 * @param parent represent the parent component of searchResult GUI widget
	 * @param style represent the style
	 */
	public PatronSearchComposite(Composite parent, int style) {
		super(parent, style);
		
		// Every child below is positioned through FormData, so a child without layout data would
		// be placed by the form layout's defaults.
		setLayout(new FormLayout());
		setFont(Config.getTheme().getFontText());
		setBackground(Config.getTheme().getBgBase());
		setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		
		gsComposite = new Composite(this, SWT.NONE);
		gsComposite.setLayout(new FillLayout());
		gsComposite.setBackground(Config.getTheme().getBgBase());
		FormData fd_gsComposite = new FormData();
		// Offset 35 from the top edge fixes the strip's height at 35 pixels whatever the window
		// size.
		fd_gsComposite.bottom = new FormAttachment(0, 35);
		fd_gsComposite.right = new FormAttachment(100, 0);
		fd_gsComposite.top = new FormAttachment(0,0);
		fd_gsComposite.left = new FormAttachment(0, 0);
		gsComposite.setLayoutData(fd_gsComposite);
			
		searchResultlabel = new Label(this, SWT.NONE);
		searchResultlabel.setBackground(Config.getTheme().getBgBase());
		searchResultlabel.setFont(Config.getTheme().getFontBold());
		FormData fd_searchResultlabel = new FormData();
		// Both edges hang off the strip's bottom, at 5 and 21 pixels, so the label is 16 pixels
		// tall and moves with the strip.
		fd_searchResultlabel.bottom = new FormAttachment(gsComposite, 21, SWT.BOTTOM);
		fd_searchResultlabel.right = new FormAttachment(0, 130);
		fd_searchResultlabel.top = new FormAttachment(gsComposite, 5, SWT.BOTTOM);
		fd_searchResultlabel.left = new FormAttachment(0, 0);
		searchResultlabel.setLayoutData(fd_searchResultlabel);
		
		menuComposite = new Composite(this, SWT.NONE);
		menuComposite.setBackground(Config.getTheme().getBgBase());
		FormData menuComposite_data = new FormData();
		menuComposite_data.bottom = new FormAttachment(100, 0);
		menuComposite_data.right = new FormAttachment(100, 0);
		// Starting 25 pixels below the strip leaves room for the label, which ends 21 pixels below
		// it.
		menuComposite_data.top = new FormAttachment(gsComposite, 25, SWT.BOTTOM);
		menuComposite_data.left = new FormAttachment(0, 0);
		menuComposite.setLayoutData(menuComposite_data);
		menuComposite.setLayout(new FormLayout());		
			
		table = new Table(menuComposite,SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		table.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		table.setFont(Config.getTheme().getFontText());
		table.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		FormData fd_table = new FormData();
		fd_table.right = new FormAttachment(100, 0);
		// This width is only a preferred size. The left and right attachments still stretch the
		// table to the composite's width.
		fd_table.width = 871;
		fd_table.bottom = new FormAttachment(100, 0);
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		table.setLayoutData(fd_table);		
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
	
		// Headers and the label text come from the resource bundle held statically by the
		// management controller, so they follow that bundle's locale at construction time.
		ResourceBundle message = PatronManagementController.appLang;
		searchResultlabel.setText(message.getString("Text.Result"));
		
		// Columns are created in display order, and that order gives their indexes 0 to 5, which
		// the controller's column constants and label provider rely on.
		patronIDColumn = new TableColumn(table, SWT.NONE);
		patronIDColumn.setWidth(84);
		patronIDColumn.setText(message.getString("Text.ColumnID"));
		
		universityIDColumn = new TableColumn(table, SWT.NONE);
		universityIDColumn.setWidth(90);
		universityIDColumn.setText(message.getString("Text.ColumnUNIVID"));
		
		nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(110);
		nameColumn.setText(message.getString("Text.ColumnNAME"));
		
		barcodeColumn = new TableColumn(table, SWT.NONE);
		barcodeColumn.setWidth(100);
		barcodeColumn.setText(message.getString("Text.ColumnBARCODE"));
		
		classColumn = new TableColumn(table, SWT.NONE);
		classColumn.setWidth(84);
		classColumn.setText(message.getString("Text.ColumnCLASS"));
		
		statusColumn = new TableColumn(table, SWT.NONE);
		statusColumn.setWidth(71);
		statusColumn.setText(message.getString("Text.ColumnSTATUS"));
		
		// Wraps the table that already exists, so the columns above stay in place and the viewer
		// fills rows into them.
		tableViewer = new TableViewer(table);
	}

	/**
	 * Method to dispose patron result GUI widget	 
	 */
	@Override
	public void dispose() {
		// Calls the superclass dispose, which also disposes every child widget created above.
		super.dispose();
	}
}
