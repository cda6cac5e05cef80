package com.lm.acquisition.summary;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The Class AcqSummary.
 */
public class AcqSummary implements LmComponent {
	
	/** The closed. */
	private boolean closed = false;
	
	/** The context. */
	private LmComponentContext context;
	
	/** The view. */
	private AcqSummaryComposite view;
	
	/**
	 * Instantiates a new acq summary.
	 *
	 * @param parent the parent
	 * @param context the context
	 */
	public AcqSummary(Composite parent, LmComponentContext context) {
		// The view is created as a child of parent, then installed as the control of the context's
		// tab so it shows when that tab is selected.
		this.context = context;
		this.view = new AcqSummaryComposite(parent, SWT.NONE);
		context.getParentTab().setControl(this.view);
	}

	/**
	 * Show.
	 *
	 * @see com.lm.LmComponent#show()
	 */
	@Override
	public void show() {
		// Selecting the tab alone does not scroll its folder; showSelection also brings the tab
		// header into view.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	/**
	 * Close.
	 *
	 * @return the int
	 * @see com.lm.LmComponent#close()
	 */
	@Override
	public int close() {
		closed = true;
		if (closed) {
			// Checks for disposal first so that closing after the tab is already gone does not
			// touch a disposed widget.
			if (!context.getParentTab().isDisposed()) {
				context.getParentTab().dispose();
			}
			return 1;
		}
		return -1;
	}

	/**
	 * Checks if is closed.
	 *
	 * @return true, if is closed
	 * @see com.lm.LmComponent#isClosed()
	 */
	@Override
	public boolean isClosed() {
		return false;
	}

	/**
	 * Update permission.
	 *
	 * @param staff the staff
	 * @see com.lm.LmComponent#updatePermission(com.lm.common.dboperator.bean.Staff)
	 */
	@Override
	public void updatePermission(Staff staff) {
	}

	/**
	 * Check dirty.
	 *
	 * @return true, if successful
	 * @see com.lm.LmComponent#checkDirty()
	 */
	@Override
	public boolean checkDirty() {
		return false;
	}

}
