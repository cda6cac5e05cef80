/*
 * Builds the record finder screen with FormLayout: a 35-pixel strip at the top for the
 * search-condition area, a bold result label just below it, and a lower composite filling the
 * rest. The lower composite holds a single-selection table wrapped by a TableViewer. Colours and
 * fonts come from the Config theme, and the label text comes from a bundle chosen by Config's
 * language and country. The fields are protected so a controller in the same package can fill
 * gsComposite, bind the viewer and reach the columns that setupTableColumn creates.
 */
package com.lm.common.generalsearch.util.recordfinder;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RecordFinderComposite extends Composite{

	protected char recordType;
	protected Table table;
	protected TableViewer tableViewer;	
	protected TableColumn[] allColumn;
	protected Composite gsComposite;
	protected Composite menuComposite;
	protected Label searchResultlabel;	
	
	
	public RecordFinderComposite(Composite parent, int style, char recordType) {
		super(parent, style);
		this.recordType = recordType;		
		// ResourceBundle.getBundle throws MissingResourceException if no bundle matches this base
		// name, so construction fails without the recordfinder messages.
		ResourceBundle appLang = ResourceBundle.getBundle("com.lm.common.generalsearch.util.recordfinder.message.recordfinder", new Locale(Config.getLanguage(), Config.getCountry()) );
		
		setLayout(new FormLayout());
		setFont(Config.getTheme().getFontText());
		setBackground(Config.getTheme().getBgBase());
		setForeground(Config.getTheme().getColorTextNorm());		
		
		// ==== search condition composite ====		
		gsComposite = new Composite(this, SWT.NONE);
		gsComposite.setLayout(new FillLayout());
		gsComposite.setBackground(Config.getTheme().getBgBase());
		FormData fd_gsComposite = new FormData();
		// A bottom offset of 35 from the top edge, with top at 0, fixes the strip height at 35
		// pixels while it stretches across the full width.
		fd_gsComposite.bottom = new FormAttachment(0, 35);
		fd_gsComposite.right = new FormAttachment(100, 0);
		fd_gsComposite.top = new FormAttachment(0, 0);
		fd_gsComposite.left = new FormAttachment(0, 0);
		gsComposite.setLayoutData(fd_gsComposite);
		
		// ==== Search Result Label ====
		searchResultlabel = new Label(this, SWT.NONE);
		searchResultlabel.setBackground(Config.getTheme().getBgBase());
		searchResultlabel.setFont(Config.getTheme().getFontBold());
		FormData fd_searchResultlabel = new FormData();
		// The label runs from 5 to 21 pixels below gsComposite, so it is 16 pixels high and 130
		// pixels wide from the left edge.
		fd_searchResultlabel.bottom = new FormAttachment(gsComposite, 21, SWT.BOTTOM);
		fd_searchResultlabel.right = new FormAttachment(0, 130);
		fd_searchResultlabel.top = new FormAttachment(gsComposite, 5, SWT.BOTTOM);
		fd_searchResultlabel.left = new FormAttachment(0, 0);
		searchResultlabel.setLayoutData(fd_searchResultlabel);
		searchResultlabel.setText(appLang.getString("RESULT"));
		
		// ==== menu composite ====
		menuComposite = new Composite(this, SWT.NONE);
		menuComposite.setBackground(Config.getTheme().getBgBase());
		FormData fd_menuComposite = new FormData();
		fd_menuComposite.bottom = new FormAttachment(100, 0);
		fd_menuComposite.right = new FormAttachment(100, 0);
		// This starts 25 pixels below gsComposite, just under the label, and stretches to the
		// bottom and right edges.
		fd_menuComposite.top = new FormAttachment(gsComposite, 25, SWT.BOTTOM);
		fd_menuComposite.left = new FormAttachment(0, 0);
		menuComposite.setLayoutData(fd_menuComposite);
		menuComposite.setLayout(new FormLayout());
		
		// ==== result table shown at menu composite ====
		table = new Table(menuComposite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);		
		table.setForeground(Config.getTheme().getColorTextNorm());
		table.setFont(Config.getTheme().getFontText());
		table.setBackground(Config.getTheme().getBgText());
		final FormData fd_table = new FormData();
		fd_table.right = new FormAttachment(100, 0);
		fd_table.width = 871;
		fd_table.bottom = new FormAttachment(100, 0);
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		tableViewer = new TableViewer(table);
		// An empty array lets code that loops over allColumn before any setup run zero times.
		allColumn = new TableColumn[0];
	}
	
	/**
	 * Replaces every table column with one per name, each (table width - 1) / count wide; a
	 * 401-pixel table with 4 names gives 100 each. A null array leaves the columns as they are;
	 * callers must pass at least one name because the width divides by the count.
	 */
	public void setupTableColumn(String[] columnName) {
		if(columnName == null) return;
		// Columns are taken from the table itself rather than from allColumn, so any column on the
		// table is disposed.
		TableColumn[] currentColumn = table.getColumns();
		for(int i=0; i<currentColumn.length; i++) {
			currentColumn[i].dispose();
		}
		int columnSize = columnName.length;
		int columnWidth = (table.getBounds().width-1)/columnSize;
		// allColumn is rebuilt so that index i matches columnName[i].
		allColumn = new TableColumn[columnSize];
		for(int i=0; i<columnSize; i++) {
			allColumn[i] = new TableColumn(table, SWT.NONE);
			allColumn[i].setWidth(columnWidth);
			allColumn[i].setText(columnName[i]);
		}
	}
	
	
}
