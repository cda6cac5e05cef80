/*
 * Adds a bold Select button to the search view inherited from CommonSearch and turns the current
 * selection into a numeric record id. The button's enabled state follows the two enable hooks, and
 * callers attach their own reaction with addActionSelectionListener.
 */
package com.lm.common.misc.dialog.search;

import com.lm.circulation.common.ui.CommonSearch;
import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SearchBibComposite extends CommonSearch {
	/* Controls */
	protected Button btnAction;

	public SearchBibComposite(Composite parent, int style) {
		super('b',parent, style);		
	}

	@Override
	public void addContents() {

		// Pinned at absolute offsets from the top-left corner, so the button is 24 px high (369 to
		// 393) and 100 px wide (10 to 110), whatever the composite's size.
		btnAction = new Button(this, SWT.FLAT);
		btnAction.setFont(Config.getTheme().getFontBold());
		FormData fd_btnAction = new FormData();
		fd_btnAction.top = new FormAttachment(0, 369);
		fd_btnAction.bottom = new FormAttachment(0, 393);
		fd_btnAction.right = new FormAttachment(0, 110);
		fd_btnAction.left = new FormAttachment(0, 10);
		btnAction.setLayoutData(fd_btnAction);
		btnAction.setText("&Select");
	}

	@Override
	public void handleSelect() {
		;
	}

	/**
	 * verifySelection and enableAction set the same button state, so either hook can enable or
	 * disable Select.
	 */
	@Override
	public void verifySelection(boolean enable) {
		this.btnAction.setEnabled(enable);
	}

	@Override
	protected void enableAction(boolean enable) {
		this.btnAction.setEnabled(enable);	
	}

	public void addActionSelectionListener(SelectionListener listener) {
		this.btnAction.addSelectionListener(listener);
	}
	
	/**
	 * Reads the bib id column of the selected row. A null cell gives 0, and a non-numeric cell
	 * makes parseInt throw NumberFormatException.
	 */
	public int getRecordId() {
		if (itemSelect[BIB_COLUMN_BIBID]!=null)
			return Integer.parseInt(itemSelect[BIB_COLUMN_BIBID]);
		else
			return 0;
	}
}
