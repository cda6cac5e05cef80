/*
 * Builds one search row: a read-only index-type combo on the left, a search text box that
 * stretches to fill the middle, and two radio buttons stacked in a 95-pixel strip on the right.
 * The widgets are protected fields that are created and positioned here but given no items or
 * listeners, so other code fills the combo and reads the text and radio states. Tab order runs
 * combo, text, Exact Match, then Any Sequence.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.config.Config;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Composite of a row with an index type combo box, a search text box and
 * match option buttons.
 * 
 */

public class IndexComposite extends Composite {
	// basic material.
	protected Combo indexTypeCombo;
	protected Text searchText;
	protected Button exactButton;
	protected Button anyButton;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @wbp.parser.constructor
	 */

	public IndexComposite(Composite parent, int style) {
		// initial() runs after super so that this composite already exists as the parent of the
		// child widgets.
		super(parent,style);
		
		initial();
	}
	
	
	private void initial(){		
		this.setBackground(Config.getTheme().getBgBase());
		setLayout(new FormLayout());
		FormData fd_indexTypeCombo;

		// READ_ONLY restricts the combo to the items added to it; the user cannot type free text.
		indexTypeCombo = new Combo(this, SWT.READ_ONLY);
		indexTypeCombo.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLACK));
		indexTypeCombo.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		indexTypeCombo.setFont(Config.getTheme().getFontText());
		fd_indexTypeCombo = new FormData();
		fd_indexTypeCombo.height = 24;
		fd_indexTypeCombo.right = new FormAttachment(0, 110);
		fd_indexTypeCombo.top = new FormAttachment(0, 0);
		fd_indexTypeCombo.left = new FormAttachment(0, 0);
		indexTypeCombo.setLayoutData(fd_indexTypeCombo);
		
		searchText = new Text(this, SWT.BORDER);
		searchText.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLACK));
		searchText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		FormData fd_searchText = new FormData();
		// The box runs from y 0 to 24, matching the combo's height of 24, and its right edge stops
		// 100 pixels from the right, leaving room for the 95-pixel radio strip plus a 5-pixel gap.
		fd_searchText.bottom = new FormAttachment(0, 24);
		fd_searchText.height = 15;
		fd_searchText.top = new FormAttachment(0, 0);
		fd_searchText.right = new FormAttachment(100, -100);
		fd_searchText.left = new FormAttachment(indexTypeCombo, 5,SWT.RIGHT);
		searchText.setLayoutData(fd_searchText);
		searchText.setFont(Config.getTheme().getFontText());

		// Both radio buttons share this parent, so SWT lets only one be selected at a time; Exact
		// Match starts selected.
		exactButton = new Button(this, SWT.RADIO);
		exactButton.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLACK));
		exactButton
				.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 8,
						SWT.NORMAL));
		exactButton.setBackground(Config.getTheme().getBgBase());
		FormData fd_exactButton = new FormData();
		fd_exactButton.left = new FormAttachment(100, -95);
		fd_exactButton.right = new FormAttachment(100, 0);
		// Tops of -2 and 11 stack the two radio buttons 13 pixels apart inside the row.
		fd_exactButton.top = new FormAttachment(0, -2);
		exactButton.setLayoutData(fd_exactButton);
		exactButton.setText("E&xact Match");
		exactButton.setSelection(true);

		anyButton = new Button(this, SWT.RADIO);
		anyButton.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLACK));
		anyButton
				.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 8,
						SWT.NORMAL));
		anyButton.setBackground(Config.getTheme().getBgBase());
		FormData fd_anyButton = new FormData();
		fd_anyButton.left = new FormAttachment(100, -95);
		fd_anyButton.right = new FormAttachment(100, 0);
		fd_anyButton.top = new FormAttachment(0, 11);
		anyButton.setLayoutData(fd_anyButton);
		anyButton.setText("&Any Sequence");
		anyButton.setSelection(false);

		setTabList(new Control[] { indexTypeCombo, searchText, exactButton,
				anyButton });
	}
	
	
}
