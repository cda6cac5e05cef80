package com.lm.authentication.view;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.view.StaffInformationComposite;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * This view represents the information of the signed in staff.
 * <p>
 * It includes the amount of used and available slots and a staff information
 * view showing the details of the signed in staff.
 * 
 */
public class InformationView extends Composite {
	private StaffInformationComposite information;
	private Label lblTextStaffNum;
	private Group grpInformation;
	private Label lblStaffNum;
	private ResourceBundle messages;

	/**
	 * Instantiates a new information view.
	 * 
	 * @param parent
	 * @param style
	 */
	public InformationView(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FormLayout());

		// Initialize staff number view
		lblStaffNum = new Label(this, SWT.NONE);
		// Definition of the label position
		FormData lblStaffNum_form = new FormData();
		lblStaffNum_form.top = new FormAttachment(0, 10);
		lblStaffNum_form.bottom = new FormAttachment(0, 30);
		lblStaffNum_form.right = new FormAttachment(0, 160);
		lblStaffNum_form.left = new FormAttachment(0, 5);
		lblStaffNum.setLayoutData(lblStaffNum_form);

		// Initialize staff number value
		lblTextStaffNum = new Label(this, SWT.RIGHT | SWT.SHADOW_OUT);
		// Placeholder until updateInformation writes the used and maximum slots, e.g. "3/10".
		lblTextStaffNum.setText("0");
		// Definition of the staff number position
		FormData txtStaffNum_form = new FormData();
		// The value label shares the top of the staff number label and is 20 pixels tall. It spans
		// 5 to 55 pixels past that label's right edge, so it is 50 pixels wide.
		txtStaffNum_form.bottom = new FormAttachment(lblStaffNum, 20, SWT.TOP);
		txtStaffNum_form.right = new FormAttachment(lblStaffNum, 55, SWT.RIGHT);
		txtStaffNum_form.top = new FormAttachment(lblStaffNum, 0, SWT.TOP);
		txtStaffNum_form.left = new FormAttachment(lblStaffNum, 5, SWT.RIGHT);
		lblTextStaffNum.setLayoutData(txtStaffNum_form);

		// Create the staff information view
		grpInformation = new Group(this, SWT.NONE);
		// Definition of its position
		FormData grpInformation_form = new FormData();
		// The group begins 5 pixels below the value label and fills the remaining space.
		grpInformation_form.top = new FormAttachment(lblTextStaffNum, 5, SWT.BOTTOM);
		grpInformation_form.left = new FormAttachment(lblStaffNum, 0, SWT.LEFT);
		grpInformation_form.bottom = new FormAttachment(100, -5);
		grpInformation_form.right = new FormAttachment(100, -5);
		grpInformation.setLayoutData(grpInformation_form);
		grpInformation.setLayout(new FormLayout());

		// Create the staff information details
		information = new StaffInformationComposite(grpInformation, SWT.NONE);
		// This is only the size before the first layout; once the group lays out, the FormData
		// below decides the size.
		information.setSize(440, 570);
		// Definition of the details position
		FormData information_form = new FormData();
		information_form.bottom = new FormAttachment(100, -5);
		information_form.right = new FormAttachment(100, -5);
		information_form.top = new FormAttachment(0, 5);
		information_form.left = new FormAttachment(0, 5);
		information.setLayoutData(information_form);

		// Enable to change staff password
		information.enableChangePassword();
		// Apply the theme
		changeTheme();
		// Update messages
		updateLabel();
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
	 * Updates all text labels displayed in the client language
	 */
	private void updateLabel() {
		// Get translation resources
		messages = CommonMessage.getStaffMessages();

		grpInformation.setText(messages.getString("STAFFINFO_LOCALONLINE"));
		lblStaffNum.setText(messages.getString("STAFFINFO_LOCALAMOUNT"));
	}

	/**
	 * Updates the labels, the used and maximum slot amount and the details of
	 * the staff in parameter.
	 * 
	 * @param staff
	 */
	public void updateInformation(Staff staff) {
		// Labels are re-read first so that a changed client language shows on each update.
		updateLabel();
		// Shown as used slots over maximum slots, e.g. 3 of 10 gives "3/10".
		lblTextStaffNum.setText(LmSession.getAuthentication().getUsedSlot() + "/"
				+ LmSession.getAuthentication().getMaxSlot());
		information.show(staff);
		// Forces pending repaints to be processed now rather than on a later event loop pass.
		this.update();
	}

	/**
	 * Apply the default theme using configuration
	 */
	protected void changeTheme() {
		this.setBackground(Config.getTheme().getBgBase());
		// getChildren returns only the direct children: the two labels and the group.
		ConfigGui.setControlProperties(this.getChildren());
	}
}
