/*
 * Holds an import view and an export view in the same area, both built on one shared
 * ImportExportObject, and lets the caller pick which one is visible. Each view fills the composite
 * minus a 5-pixel margin on every side, so they overlap and show decides which is seen.
 */
package com.lm.catalogue.import_export.ui;

import com.lm.catalogue.import_export.common.ImportExportObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class ImportExportComposite extends Composite {
	private ImportComposite importView;
	private ExportComposite exportView;
	
	public ImportExportComposite(Composite parent, ImportExportObject object) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		
		importView = new ImportComposite(this, object);
		FormData fd_importView = new FormData();
		fd_importView.bottom = new FormAttachment(100, -5);
		fd_importView.right = new FormAttachment(100, -5);
		fd_importView.top = new FormAttachment(0, 5);
		fd_importView.left = new FormAttachment(0, 5);
		importView.setLayoutData(fd_importView);
		
		exportView = new ExportComposite(this, object);
		FormData fd_exportView = new FormData();
		fd_exportView.bottom = new FormAttachment(100, -5);
		fd_exportView.right = new FormAttachment(100, -5);
		fd_exportView.top = new FormAttachment(0, 5);
		fd_exportView.left = new FormAttachment(0, 5);
		exportView.setLayoutData(fd_exportView);
	}
	
	public void dispose() {
		super.dispose();
	}
	
	protected void checkSubclass() {
	}
	
	/**
	 * A view of 0 shows only the import view and 1 shows only the export view. Any other value,
	 * such as 2, hides both.
	 */
	public void show(int view) {
		importView.setVisible(view==0);
		exportView.setVisible(view==1);
	}
	
	public ImportComposite getImportView() {
		return importView;
	}
	
	public ExportComposite getExportView() {
		return exportView;
	}
}
