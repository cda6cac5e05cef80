/*
 * Wraps a CompositeFull in a vertically scrolling area and passes on whether its content has
 * changed.
 */
package com.lm.management.opacdisplay;

import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

class ScrollableFull extends ScrolledComposite {
	CompositeFull composite;

	ScrollableFull(final Composite parent, final int style) {
		super(parent, style);
		setBackground(Config.getTheme().getBgBase());
		composite = new CompositeFull(this, SWT.NONE);
		// Fixed 870 by 500 bounds set the size that the scrolled area scrolls over.
		composite.setBounds(0, 0, 870, 500);
		setContent(composite);
	}

	boolean isChange() {
		return composite.isChange();
	}
}
