/*
 * Lays out the top search bar and the area below it on a FormLayout. A read-only strategy combo
 * sits at the top left, and a container for the simple-mode search widgets stretches to its right.
 * The Search and Advanced buttons are fixed to the right edge, and the advanced-mode container
 * fills a band underneath. The empty containers use FillLayout, so whatever composite is later
 * placed in them fills them, and the tab order runs left to right across the top bar and then down
 * to the advanced area.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.config.Config;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class MainComposite extends Composite {
	
	protected Combo strategyCombo;
	protected Button searchButton;
	protected Button switchModeButton;
	
	/** Composite contains components to build a search criteria in simple mode. */
	protected Composite searchComposite;
	/** Composite contains components to build a search criteria in advanced mode. */
	protected Composite advancedComposite;

	/** Container for searching composite.*/
	protected Composite searchCompositeContainer;
	/** Container for advanced composite.*/
	protected Composite advancedCompositeContainer;	

	/**
	 * Constructor.
	 * 
	 * Initiate components. 
	 * 
	 * @param parent : Parent composite
	 * @param style: Swt style.
	 */
	public MainComposite(Composite parent, int style){
		super(parent, style);
		
		initial();
	}
	
	/**
	 * Init layout and some basic characteristics.
	 */
	private void initial() {
		setBackground(Config.getTheme().getBgBase());
		// Starting size only; the form attachments below place the children relative to the
		// composite's actual size.
		setSize(851, 300);
		
		FormLayout formLayout = new FormLayout();
		this.setLayout(formLayout);
		
		strategyCombo = new Combo(this, SWT.READ_ONLY);
		strategyCombo.setFont(SWTResourceManager.getFont("MS Sans Serif", 10, SWT.NORMAL));
		// READ_ONLY means this text only shows when it matches an item added to the combo.
		strategyCombo.setText("Index");
	
		FormData fd_strategyCombo = new FormData();
		// Right edge at x = 100 with left at x = 5 gives a 95-pixel span from the attachments;
		// width asks for 100.
		fd_strategyCombo.right = new FormAttachment(0, 100);
		fd_strategyCombo.width = 100;
		fd_strategyCombo.bottom = new FormAttachment(0, 29);
		fd_strategyCombo.top = new FormAttachment(0, 5);
		fd_strategyCombo.left = new FormAttachment(0, 5);
		strategyCombo.setLayoutData(fd_strategyCombo);
		strategyCombo.setTextLimit(50);
		strategyCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		searchCompositeContainer = new Composite(this, SWT.NONE);
		searchCompositeContainer.setLayout(new FillLayout());
		FormData fd_searchCompositeContainer = new FormData();
		// Starts 5 pixels right of the combo and stops 150 pixels before the right edge, which
		// leaves room for both buttons.
		fd_searchCompositeContainer.left = new FormAttachment(strategyCombo, 5, SWT.RIGHT);
		fd_searchCompositeContainer.right = new FormAttachment(100, -150);
		fd_searchCompositeContainer.bottom = new FormAttachment(0, 30);
		fd_searchCompositeContainer.top = new FormAttachment(0, 5);
		searchCompositeContainer.setLayoutData(fd_searchCompositeContainer);
		searchCompositeContainer.setBackground(Config.getTheme().getBgBase());
		
		searchButton = new Button(this, SWT.FLAT);
		FormData fd_searchButton = new FormData();
		fd_searchButton.top = new FormAttachment(0, 5);
		// Spans from 145 to 85 pixels before the right edge, a 60-pixel button, 5 pixels after the
		// search container ends.
		fd_searchButton.left = new FormAttachment(100, -145);
		fd_searchButton.height = 24;
		fd_searchButton.right = new FormAttachment(100, -85);
		searchButton.setLayoutData(fd_searchButton);
		
		searchButton.setBackground(Config.getTheme().getBgBase());
		searchButton.setFont(Config.getTheme().getFontBold());
		// The ampersand makes S the mnemonic key and is not shown.
		searchButton.setText("&Search");
		
		switchModeButton = new Button(this, SWT.FLAT);
		switchModeButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		switchModeButton.setBackground(Config.getTheme().getBgBase());
		switchModeButton.setFont(Config.getTheme().getFontBold());
		
		FormData fd_switchModeButton = new FormData();
		fd_switchModeButton.top = new FormAttachment(0, 5);
		// Spans from 80 to 5 pixels before the right edge, a 75-pixel button, 5 pixels after the
		// Search button.
		fd_switchModeButton.left = new FormAttachment(100, -80);
		fd_switchModeButton.height = 24;
		fd_switchModeButton.right = new FormAttachment(100, -5);
		switchModeButton.setLayoutData(fd_switchModeButton);
		switchModeButton.setFont(Config.getTheme().getFontBold());
		// The ampersand makes v the mnemonic key.
		switchModeButton.setText("Ad&vanced");
		
		advancedCompositeContainer = new Composite(this, SWT.NONE);
		advancedCompositeContainer.setLayout(new FillLayout());
		FormData fd_advancedCompositeContainer = new FormData();
		// Fixed 200-pixel band from y = 40 to y = 240, 10 pixels below the top bar, with 5-pixel
		// side margins.
		fd_advancedCompositeContainer.bottom = new FormAttachment(0, 240);
		fd_advancedCompositeContainer.top = new FormAttachment(0, 40);
		fd_advancedCompositeContainer.right = new FormAttachment(100, -5);
		fd_advancedCompositeContainer.left = new FormAttachment(0, 5);
		advancedCompositeContainer.setLayoutData(fd_advancedCompositeContainer);
		advancedCompositeContainer.setBackground(Config.getTheme().getBgBase());
		
		// Sets the keyboard focus order directly instead of relying on the order in which the
		// controls were created.
		this.setTabList(new Control[] {strategyCombo, searchCompositeContainer, searchButton, switchModeButton, advancedCompositeContainer});
	}
}
