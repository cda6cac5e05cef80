/*
 * Editor with no widgets, used when there is nothing to choose; its default value is always an
 * empty string.
 */
package com.lm.catalogue.template.common.subcomposite.impl;

import com.lm.catalogue.template.common.subcomposite.DefaultValueComposite;

import org.eclipse.swt.widgets.Composite;

public class EmptyComposite extends DefaultValueComposite {

	public EmptyComposite(Composite parent) {
		super(parent);
		createContents();
		addListener();
	}

	@Override
	protected void createContents() {
	}
	@Override
	protected void addListener() {
	}

	@Override
	public String getDefaultValue() {
		return new String();
	}

}
