/*
 * Wraps a CompositeBrief in a vertically scrolling area and passes on whether its content has
 * changed.
 */
package com.lm.management.opacdisplay;

import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

class ScrollableBrief extends ScrolledComposite {
	CompositeBrief composite;

	ScrollableBrief(final Composite parent, final int style) {
		super(parent, style);
		setBackground(Config.getTheme().getBgBase());
		composite = new CompositeBrief(this, SWT.NONE);
		// Fixed 870 by 500 bounds, shifted 5 px right, set the size that the scrolled area scrolls
		// over.
		composite.setBounds(5, 0, 870, 500);
		setContent(composite);
	}

	boolean isChange() {
		return composite.isChange();
	}
}
