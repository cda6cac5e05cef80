/*
 * Adds a Switch button at the top right of the inherited export view and disables the inherited
 * export buttons when the session lacks permission 13. Callers decide what switching does by
 * registering a listener through switchSelection.
 */
package com.lm.catalogue.import_export.ui;

import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.common.config.LmSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ExportComposite extends ExportView {
	
	private Button switchButton;

	public ExportComposite(Composite parent, ImportExportObject object) {
		super(parent);
		
		switchButton = new Button(this, SWT.FLAT);
		FormData fd_switchButton = new FormData();
		fd_switchButton.top = new FormAttachment(0,5);
		fd_switchButton.bottom = new FormAttachment(0, 29);
		// Offsets from the right edge (100%) of -85 and -5 give an 80-pixel-wide button 5 pixels
		// in from the edge. Top 5 and bottom 29 make it 24 pixels tall.
		fd_switchButton.left = new FormAttachment(100, -85);
		fd_switchButton.right = new FormAttachment(100, -5);
		switchButton.setLayoutData(fd_switchButton);
		switchButton.setText("Swi&tch");
		
		if (!LmSession.hasPermission(13)) {
			btnExport.setEnabled(false);
			btnExportWhole.setEnabled(false);
		}
	}
	
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * An empty override is needed because SWT's default check rejects widget subclasses outside
	 * its own package.
	 */
	protected void checkSubclass() {
	}
	
	public void switchSelection(SelectionListener listener) {
		switchButton.addSelectionListener(listener);
	}

}
