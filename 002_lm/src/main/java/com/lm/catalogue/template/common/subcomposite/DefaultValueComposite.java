/*
 * Base class for the small editors that produce a default-value string. Each constructor applies a
 * FormLayout and the theme's font and colours. Subclasses build their widgets in createContents,
 * wire them in addListener and report the result through getDefaultValue. The two-argument
 * constructor stores a style for the subclasses' inner widgets, while the composite itself is
 * always created with SWT.NONE.
 */
package com.lm.catalogue.template.common.subcomposite;

import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class DefaultValueComposite extends Composite {
	/**
	 * Style for the inner widgets; it stays 0 when the one-argument constructor is used.
	 */
	protected int style;
	public DefaultValueComposite(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		setFont(Config.getTheme().getFontText());
		setForeground(Config.getTheme()
				.getColorTextNorm());
		setBackground(Config.getTheme().getBgBase());
	}
	
	/**
	 * @param parent
	 * @param style style kept for the inner widgets of subclasses
	 */
	public DefaultValueComposite(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		setFont(Config.getTheme().getFontText());
		setForeground(Config.getTheme()
				.getColorTextNorm());
		setBackground(Config.getTheme().getBgBase());
		this.style = style;
	}
	
	protected abstract void createContents();
	protected abstract void addListener();
	/**
	 * Lays out the parent rather than this composite, so the editor's new size takes effect among
	 * its siblings, and then repaints.
	 */
	public void refresh(){
		this.getParent().layout();
		redraw();
	}
	
	public abstract String getDefaultValue();
}
