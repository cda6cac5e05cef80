package com.lm.authentication.view;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.Staff;
import com.lm.management.staff.common.StaffFineCollectedComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * This view retrieves a list of fine collected by a staff member according to
 * the staff identity and the period.
 * <p>
 * The period is obtained from the system date.
 * 
 */
public class StaffFineCollectedView extends Composite {
	private StaffFineCollectedComposite fineView;

	/**
	 * Instantiates a new staff fine retrieved view.
	 * 
	 * @param parent
	 * @param style
	 */
	public StaffFineCollectedView(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FormLayout());

		// The system date is read once, when this view is built, and passed to the composite.
		fineView = new StaffFineCollectedComposite(this, SWT.NONE, LmSession.getSystemDate());
		FormData fineView_form = new FormData();
		fineView_form.top = new FormAttachment(0, 5);
		fineView_form.left = new FormAttachment(0, 5);
		fineView_form.bottom = new FormAttachment(100, -5);
		fineView_form.right = new FormAttachment(100, -5);
		fineView.setLayoutData(fineView_form);
		fineView.setLayout(new FormLayout());

		// Apply theme
		changeTheme();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Allow subclassing of SWT widgets
	}

	/**
	 * Updates the information.
	 * 
	 * @param staff
	 */
	public void updateInformation(Staff staff) {
		// Only the staff identifier is used; staff must not be null.
		fineView.load(staff.getStaffId());
	}

	/**
	 * Apply the default theme with its elements to the view
	 */
	protected void changeTheme() {
		this.setBackground(Config.getTheme().getBgBase());
		// Only the direct children, here the fine composite, receive the theme properties.
		ConfigGui.setControlProperties(this.getChildren());
	}
}
