/*
 * Shows one staff record in an SWT form and lets the user edit it when edit mode is on. The
 * constructor calls createContents, which lays out label and field pairs with FormLayout, starts
 * every input read-only, loads the group and location combos, and then adds the listeners. show
 * hands a Staff to the composite's own staff object and copies its values into the widgets, and
 * getStaff copies the widget values back into that same object before returning it. Each combo
 * item's display text is also the key under which its id is stored with setData, and the listeners
 * and updateStaff read the id back by that key. A password picked with the set-password button
 * waits in a field until updateStaff applies it.
 */
package com.lm.common.misc.view;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.StaffGroupOperator;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.dboperator.bean.StaffGroup;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.SelectOneDialog;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.LocationRow;
import com.lm.management.staff.ChangePasswordDialog;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The staff object is created once and never replaced in this class, so show, the listeners and
 * getStaff all read and write the same instance, and a Staff returned by getStaff keeps changing
 * as the user edits.
 */
public class StaffInformationComposite extends Composite {
	/**
	 * Appended to the labels of required fields in updateLabel.
	 */
	private final String neccessary = "*";
	private Label lblStaffId, lblStaffName, lblStaffLogin, lblStaffGroup,
			lblStaffLocation, lblStaffAddress, lblStaffPhone, lblComma,
			lblStaffNote, lblStaffLanguage;
	private Text txtStaffLanguage, txtEStaffNote, txtEStaffPhone2,
			txtEStaffPhone1, txtEStaffAddress;
	private Combo cmbStaffLocation, cmbStaffGroup;
	private Text txtEStaffLogin, txtEStaffLastName, txtEStaffName, txtEHonorific;
	/**
	 * The id is shown in a bordered Label rather than a Text, so the user cannot edit it, and
	 * updateStaff parses its text back with getInt.
	 */
	private Label txtStaffId;
	private Button setPasswordButton;
	/**
	 * Holds the plain password returned by the dialog until updateStaff passes it to
	 * setPasswordWithSha1. clear empties it, and so does updateText's null branch.
	 */
	private String password;
	private Staff staff = Staff.createInstance();
	/**
	 * Starts false, so the form opens read-only. The combo and language listeners also check it
	 * and do nothing in view mode.
	 */
	private boolean editable = false;
	/**
	 * Static, so all instances share it; only changePasswordGUI writes it.
	 */
	static String msg;
	/**
	 * Loaded by updateLabel. The set-password error message reads it, which works because
	 * prepareInformation runs before addListener.
	 */
	private ResourceBundle messages;

	public StaffInformationComposite(Composite parent,int style) {
		super(parent,style);
		// Set before createContents because every child gets FormData, which only FormLayout
		// reads.
		this.setLayout(new FormLayout());
		createContents();
	}

	/**
	 * Builds a two-column grid: labels span x 5 to 85, fields start at x 135, and each row sits 5
	 * px below the one above and is 20 px tall. For example, the id row runs from y 5 to 25 and
	 * the name row from 30 to 50.
	 */
	private void createContents() {

		password = "";

		lblStaffId = new Label( this, SWT.NONE);
		FormData lblStaffId_form = new FormData();
		lblStaffId_form.bottom = new FormAttachment(0, 25);
		lblStaffId_form.right = new FormAttachment(0, 85);
		lblStaffId_form.top = new FormAttachment(0, 5);
		lblStaffId_form.left = new FormAttachment(0, 5);
		lblStaffId.setLayoutData(lblStaffId_form);

		txtStaffId = new Label( this, SWT.BORDER);
		FormData txtStaffId_form = new FormData();
		txtStaffId_form.right = new FormAttachment(0, 235);
		txtStaffId_form.left = new FormAttachment(0, 135);
		// Attaching the bottom to the label's top plus 20 makes the field match the label's row, y
		// 5 to 25.
		txtStaffId_form.bottom = new FormAttachment(lblStaffId, 20,
				SWT.TOP);
		txtStaffId_form.top = new FormAttachment(lblStaffId, 0, SWT.TOP);
		txtStaffId.setLayoutData(txtStaffId_form);

		lblStaffName = new Label( this, SWT.NONE);
		FormData lblStaffName_form = new FormData();
		lblStaffName_form.right = new FormAttachment(lblStaffId, 0,
				SWT.RIGHT);
		lblStaffName_form.top = new FormAttachment(lblStaffId, 5,
				SWT.BOTTOM);
		lblStaffName_form.bottom = new FormAttachment(lblStaffId, 25,
				SWT.BOTTOM);
		lblStaffName_form.left = new FormAttachment(lblStaffId, 0,
				SWT.LEFT);
		lblStaffName.setLayoutData(lblStaffName_form);

		txtEHonorific = new Text( this, SWT.BORDER | SWT.READ_ONLY);
		FormData txtHonorific_form = new FormData();
		// The honorific is 100 px wide starting at the id field's left edge, so it spans x 135 to
		// 235.
		txtHonorific_form.right = new FormAttachment(txtStaffId, 100,
				SWT.LEFT);
		txtHonorific_form.top = new FormAttachment(txtStaffId, 5,
				SWT.BOTTOM);
		txtHonorific_form.left = new FormAttachment(txtStaffId, 0,
				SWT.LEFT);
		txtHonorific_form.bottom = new FormAttachment(txtStaffId, 25,
				SWT.BOTTOM);
		txtEHonorific.setLayoutData(txtHonorific_form);

		txtEStaffName = new Text( this, SWT.BORDER | SWT.READ_ONLY);
		FormData txtStaffName_form = new FormData();
		// The first name starts 5 px right of the honorific (x 240) and ends 100 px past it (x
		// 335).
		txtStaffName_form.right = new FormAttachment(txtEHonorific, 100,
				SWT.RIGHT);
		txtStaffName_form.top = new FormAttachment(txtStaffId, 5,
				SWT.BOTTOM);
		txtStaffName_form.left = new FormAttachment(txtEHonorific, 5,
				SWT.RIGHT);
		txtStaffName_form.bottom = new FormAttachment(txtStaffId, 25,
				SWT.BOTTOM);
		txtEStaffName.setLayoutData(txtStaffName_form);

		txtEStaffLastName = new Text( this, SWT.BORDER | SWT.READ_ONLY);
		FormData txtStaffLastName_form = new FormData();
		// The last name spans x 340 to 435. The address, note and password button take their right
		// edge from it.
		txtStaffLastName_form.right = new FormAttachment(txtEStaffName,
				100, SWT.RIGHT);
		txtStaffLastName_form.top = new FormAttachment(txtEStaffName, 0,
				SWT.TOP);
		txtStaffLastName_form.left = new FormAttachment(txtEStaffName, 5,
				SWT.RIGHT);
		txtStaffLastName_form.bottom = new FormAttachment(txtEStaffName,
				20, SWT.TOP);
		txtEStaffLastName.setLayoutData(txtStaffLastName_form);

		lblStaffLogin = new Label( this, SWT.NONE);
		FormData lblStaffLogin_form = new FormData();
		lblStaffLogin_form.bottom = new FormAttachment(lblStaffName, 25,
				SWT.BOTTOM);
		lblStaffLogin_form.top = new FormAttachment(lblStaffName, 5,
				SWT.BOTTOM);
		lblStaffLogin_form.right = new FormAttachment(lblStaffName, 0,
				SWT.RIGHT);
		lblStaffLogin_form.left = new FormAttachment(lblStaffName, 0,
				SWT.LEFT);
		lblStaffLogin.setLayoutData(lblStaffLogin_form);

		txtEStaffLogin = new Text( this, SWT.BORDER | SWT.READ_ONLY);
		FormData txtStaffLogin_form = new FormData();
		txtStaffLogin_form.bottom = new FormAttachment(txtEHonorific, 25,
				SWT.BOTTOM);
		txtStaffLogin_form.top = new FormAttachment(txtEHonorific, 5,
				SWT.BOTTOM);
		txtStaffLogin_form.right = new FormAttachment(txtEHonorific, 100,
				SWT.LEFT);
		txtStaffLogin_form.left = new FormAttachment(txtEHonorific, 0,
				SWT.LEFT);
		txtEStaffLogin.setLayoutData(txtStaffLogin_form);

		lblStaffGroup = new Label( this, SWT.NONE);
		FormData lblStaffGroup_form = new FormData();
		lblStaffGroup_form.right = new FormAttachment(lblStaffLogin, 0,
				SWT.RIGHT);
		lblStaffGroup_form.bottom = new FormAttachment(lblStaffLogin, 25,
				SWT.BOTTOM);
		lblStaffGroup_form.top = new FormAttachment(lblStaffLogin, 5,
				SWT.BOTTOM);
		lblStaffGroup_form.left = new FormAttachment(lblStaffLogin, 0,
				SWT.LEFT);
		lblStaffGroup.setLayoutData(lblStaffGroup_form);

		cmbStaffGroup = new Combo( this, SWT.READ_ONLY | SWT.BORDER);
		FormData txtStaffGroup_form = new FormData();
		txtStaffGroup_form.bottom = new FormAttachment(txtEStaffLogin, 25,
				SWT.BOTTOM);
		txtStaffGroup_form.top = new FormAttachment(txtEStaffLogin, 5,
				SWT.BOTTOM);
		txtStaffGroup_form.right = new FormAttachment(txtEStaffLogin, 100,
				SWT.LEFT);
		txtStaffGroup_form.left = new FormAttachment(txtEStaffLogin, 0,
				SWT.LEFT);
		cmbStaffGroup.setLayoutData(txtStaffGroup_form);

		lblStaffLocation = new Label( this, SWT.NONE);
		FormData lblStaffLocation_form = new FormData();
		lblStaffLocation_form.bottom = new FormAttachment(lblStaffGroup,
				25, SWT.BOTTOM);
		lblStaffLocation_form.top = new FormAttachment(lblStaffGroup, 5,
				SWT.BOTTOM);
		lblStaffLocation_form.right = new FormAttachment(lblStaffGroup, 0,
				SWT.RIGHT);
		lblStaffLocation_form.left = new FormAttachment(lblStaffGroup, 0,
				SWT.LEFT);
		lblStaffLocation.setLayoutData(lblStaffLocation_form);

		cmbStaffLocation = new Combo( this, SWT.READ_ONLY | SWT.BORDER);
		FormData txtStaffLocation_form = new FormData();
		txtStaffLocation_form.bottom = new FormAttachment(cmbStaffGroup,
				25, SWT.BOTTOM);
		txtStaffLocation_form.top = new FormAttachment(cmbStaffGroup, 5,
				SWT.BOTTOM);
		txtStaffLocation_form.right = new FormAttachment(cmbStaffGroup,
				100, SWT.LEFT);
		txtStaffLocation_form.left = new FormAttachment(cmbStaffGroup, 0,
				SWT.LEFT);
		cmbStaffLocation.setLayoutData(txtStaffLocation_form);

		lblStaffAddress = new Label( this, SWT.NONE);
		FormData lblStaffAddress_form = new FormData();
		// The address label's bottom is fixed at y 180 instead of being tied to a neighbour.
		// Counting rows (login 55–75, group 80–100, location 105–125), the address row runs from
		// 130 to 180, 50 px tall for the multi-line field.
		lblStaffAddress_form.bottom = new FormAttachment(0, 180);
		lblStaffAddress_form.top = new FormAttachment(lblStaffLocation, 5,
				SWT.BOTTOM);
		lblStaffAddress_form.right = new FormAttachment(lblStaffLocation,
				0, SWT.RIGHT);
		lblStaffAddress_form.left = new FormAttachment(lblStaffLocation, 0,
				SWT.LEFT);
		lblStaffAddress.setLayoutData(lblStaffAddress_form);

		txtEStaffAddress = new Text( this, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI);
		FormData txtStaffAddress_form = new FormData();
		// The address text shares the label's bottom and reaches across to the last name's right
		// edge (x 435).
		txtStaffAddress_form.bottom = new FormAttachment(lblStaffAddress,
				0, SWT.BOTTOM);
		txtStaffAddress_form.right = new FormAttachment(txtEStaffLastName,
				0, SWT.RIGHT);
		txtStaffAddress_form.top = new FormAttachment(cmbStaffLocation, 5,
				SWT.BOTTOM);
		txtStaffAddress_form.left = new FormAttachment(cmbStaffLocation, 0,
				SWT.LEFT);
		txtEStaffAddress.setLayoutData(txtStaffAddress_form);

		lblStaffPhone = new Label( this, SWT.NONE);
		FormData lblStaffPhone_form = new FormData();
		lblStaffPhone_form.bottom = new FormAttachment(lblStaffAddress, 25,
				SWT.BOTTOM);
		lblStaffPhone_form.top = new FormAttachment(lblStaffAddress, 5,
				SWT.BOTTOM);
		lblStaffPhone_form.right = new FormAttachment(lblStaffAddress, 0,
				SWT.RIGHT);
		// The phone row runs from y 185 to 205.
		lblStaffPhone_form.left = new FormAttachment(0, 5);
		lblStaffPhone.setLayoutData(lblStaffPhone_form);

		txtEStaffPhone1 = new Text( this, SWT.READ_ONLY | SWT.BORDER);
		FormData txtStaffPhone1_form = new FormData();
		txtStaffPhone1_form.bottom = new FormAttachment(lblStaffPhone, 20,
				SWT.TOP);
		txtStaffPhone1_form.top = new FormAttachment(lblStaffPhone, 0,
				SWT.TOP);
		// The offsets 130 and 230 from the label's left (x 5) put the first phone field at x 135
		// to 235, in line with the other fields.
		txtStaffPhone1_form.right = new FormAttachment(lblStaffPhone, 230,
				SWT.LEFT);
		txtStaffPhone1_form.left = new FormAttachment(lblStaffPhone, 130,
				SWT.LEFT);
		txtEStaffPhone1.setLayoutData(txtStaffPhone1_form);

		lblComma = new Label( this, SWT.NONE);
		FormData lblComma_form = new FormData();
		// The comma sits at x 240 to 245, and the second phone field follows at x 250 to 350.
		lblComma_form.right = new FormAttachment(txtEStaffPhone1, 10,
				SWT.RIGHT);
		lblComma_form.bottom = new FormAttachment(txtEStaffPhone1, 20,
				SWT.TOP);
		lblComma_form.top = new FormAttachment(txtEStaffPhone1, 0, SWT.TOP);
		lblComma_form.left = new FormAttachment(txtEStaffPhone1, 5,
				SWT.RIGHT);
		lblComma.setLayoutData(lblComma_form);
		lblComma.setText(",");

		txtEStaffPhone2 = new Text( this, SWT.READ_ONLY | SWT.BORDER);
		FormData txtStaffPhone2_form = new FormData();
		txtStaffPhone2_form.bottom = new FormAttachment(lblComma, 20,
				SWT.TOP);
		txtStaffPhone2_form.top = new FormAttachment(lblComma, 0, SWT.TOP);
		txtStaffPhone2_form.right = new FormAttachment(lblComma, 105,
				SWT.RIGHT);
		txtStaffPhone2_form.left = new FormAttachment(lblComma, 5,
				SWT.RIGHT);
		txtEStaffPhone2.setLayoutData(txtStaffPhone2_form);

		lblStaffNote = new Label( this, SWT.NONE);
		FormData lblStaffNote_form = new FormData();
		// The note row is 50 px tall (y 210 to 260) for the multi-line note field, which runs from
		// x 135 to the address field's right edge.
		lblStaffNote_form.bottom = new FormAttachment(lblStaffPhone, 55,
				SWT.BOTTOM);
		lblStaffNote_form.top = new FormAttachment(lblStaffPhone, 5,
				SWT.BOTTOM);
		lblStaffNote_form.right = new FormAttachment(lblStaffPhone, 0,
				SWT.RIGHT);
		lblStaffNote_form.left = new FormAttachment(lblStaffPhone, 0,
				SWT.LEFT);
		lblStaffNote.setLayoutData(lblStaffNote_form);

		txtEStaffNote = new Text( this, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI);
		FormData txtStaffNote_form = new FormData();
		txtStaffNote_form.bottom = new FormAttachment(lblStaffNote, 0,
				SWT.BOTTOM);
		txtStaffNote_form.top = new FormAttachment(lblStaffNote, 0, SWT.TOP);
		txtStaffNote_form.right = new FormAttachment(txtEStaffAddress, 0,
				SWT.RIGHT);
		txtStaffNote_form.left = new FormAttachment(lblStaffNote, 130,
				SWT.LEFT);
		txtEStaffNote.setLayoutData(txtStaffNote_form);

		lblStaffLanguage = new Label( this, SWT.NONE);
		FormData lblStaffLanguage_form = new FormData();
		// The language label sits on the first row, to the right of the id field, at x 240 to 320.
		lblStaffLanguage_form.bottom = new FormAttachment(txtStaffId, 20,
				SWT.TOP);
		lblStaffLanguage_form.top = new FormAttachment(txtStaffId, 0,
				SWT.TOP);
		lblStaffLanguage_form.right = new FormAttachment(txtStaffId, 85,
				SWT.RIGHT);
		lblStaffLanguage_form.left = new FormAttachment(txtStaffId, 5,
				SWT.RIGHT);
		lblStaffLanguage.setLayoutData(lblStaffLanguage_form);

		txtStaffLanguage = new Text( this, SWT.RIGHT | SWT.BORDER);
		FormData txtStaffLanguage_form = new FormData();
		// The language field runs from x 325 to the second phone's right edge (x 350), a narrow
		// box for its one-character limit.
		txtStaffLanguage_form.right = new FormAttachment(txtEStaffPhone2,
				0, SWT.RIGHT);
		txtStaffLanguage_form.bottom = new FormAttachment(lblStaffLanguage,
				20, SWT.TOP);
		txtStaffLanguage_form.top = new FormAttachment(lblStaffLanguage, 0,
				SWT.TOP);
		txtStaffLanguage_form.left = new FormAttachment(lblStaffLanguage, 5,
				SWT.RIGHT);
		txtStaffLanguage.setLayoutData(txtStaffLanguage_form);

		// The button fills the space right of the login field and below the last name, out to the
		// last name's right edge.
		setPasswordButton = new Button( this, SWT.FLAT);
		FormData setPasswordButton_form = new FormData();
		setPasswordButton_form.bottom = new FormAttachment(txtEStaffLogin, 0, SWT.BOTTOM);
		setPasswordButton_form.right = new FormAttachment(txtEStaffLastName, 0, SWT.RIGHT);
		setPasswordButton_form.top = new FormAttachment(txtEStaffLastName, 5, SWT.BOTTOM);
		setPasswordButton_form.left = new FormAttachment(txtEStaffLogin, 5,
				SWT.RIGHT);
		setPasswordButton.setLayoutData(setPasswordButton_form);

		lblComma.setText(",");
		// In SWT the ampersand makes the letter after it the keyboard mnemonic; updateText later
		// changes the caption to "&Set password", which moves the mnemonic to S.
		setPasswordButton.setText("Set &password");
		setPasswordButton.setFont(Config.getTheme().getFontBold());
		// Login is limited to 10 characters. Language holds one character, the code letter that
		// updateStaff reads with charAt(0).
		txtEStaffLogin.setTextLimit(10);
		txtStaffLanguage.setTextLimit(1);
		ConfigGui.setControlProperties(this);
		// These calls apply the initial read-only state. setEditable(boolean) below does not touch
		// txtStaffLanguage, so from here on the language changes only through the mouse-down
		// picker.
		setPasswordButton.setEnabled(editable);
		txtStaffLanguage.setEditable(editable);
		txtEHonorific.setEditable(editable);
		txtEStaffPhone1.setEditable(editable);
		txtEStaffAddress.setEditable(editable);
		txtEStaffNote.setEditable(editable);
		txtEStaffPhone2.setEditable(editable);
		txtEStaffLogin.setEditable(editable);
		txtEStaffLastName.setEditable(editable);
		txtEStaffName.setEditable(editable);
		cmbStaffGroup.setEnabled(editable);
		cmbStaffLocation.setEnabled(editable);
		// Loads the labels and message bundle and fills both combos before any listener can fire.
		prepareInformation();
		addListener();
	}

	private void addListener(){
		// A login must be typed before a password can be set; otherwise an error names the login
		// field. changePasswordGUI returns "" on cancel, so cancelling keeps any password chosen
		// earlier.
		setPasswordButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (txtEStaffLogin.getText().length() > 0) {
					// Passes this composite's own staff, so the dialog result sets its login and
					// hashed password directly, and writes to the database at once if the record
					// already has an id above zero.
					String newPassword = changePasswordGUI(StaffInformationComposite.this.getShell(), staff, txtEStaffLogin.getText());
					if (newPassword.length() > 0)
						password = newPassword;
				} else
					Messenger.showCustom(StaffInformationComposite.this.getShell(), SWT.ICON_ERROR, "", CommonMessage.getString("WORD_PLEASEFILLIN") + " " + messages.getString("LABEL_STAFFLOGIN"));
			}
		});

		cmbStaffGroup.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				if(editable && cmbStaffGroup.getSelectionIndex() != -1){
					// The data stored for a group item is the id's string form (see
					// prepareInformation), hence parseInt. updateStaff looks up the group id again
					// by name, so that lookup wins when getStaff is called.
					staff.setGroupId(Integer.parseInt(cmbStaffGroup.getData(cmbStaffGroup.getText()).toString()));
				}
			}
		});

		cmbStaffLocation.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(editable && cmbStaffLocation.getSelectionIndex() != -1){
					// The location id is kept as the string stored under the location's display
					// name.
					staff.setLocationId(cmbStaffLocation.getData(cmbStaffLocation.getText()).toString());
				}
			}
		});

		// Opens a picker offering two languages with codes t and e. The first character of
		// whatever the picker returns becomes the staff language, and the whole string goes into
		// the field; an empty result changes nothing.
		txtStaffLanguage.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				Text text = (Text) event.getSource();
				if(editable){
					SelectOneDialog ssl = new SelectOneDialog(getShell(), txtStaffLanguage.getText());
					ssl.setValue(new String[]{"Thai", "English"}, new String[]{"t","e"}, true);
					ssl.setTitle(lblStaffLanguage.getText());
					String language = ssl.open().toString();
					if(language.length() > 0){
						staff.setLanguage(language.charAt(0));
						text.setText(language);
					}
				}
			}
		});

	}
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Switches the text fields, both combos and the password button together, then calls update so
	 * pending repaints are handled at once.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		txtEHonorific	.setEditable(editable);
		txtEStaffAddress.setEditable(editable);
		txtEStaffLastName.setEditable(editable);
		txtEStaffLogin	.setEditable(editable);
		txtEStaffName	.setEditable(editable);
		txtEStaffNote	.setEditable(editable);
		txtEStaffPhone1	.setEditable(editable);
		txtEStaffPhone2	.setEditable(editable);

		cmbStaffGroup	.setEnabled(editable);
		cmbStaffLocation.setEnabled(editable);
		setPasswordButton.setEnabled(editable);

		update();
	}

	/**
	 * Turns on only the password button and leaves editable unchanged, so a password can be set
	 * while the form stays read-only.
	 */
	public void enableChangePassword(){
		setPasswordButton.setEnabled(true);
	}

	/**
	 * When setValue reports success, the labels and combo lists are reloaded before the fields are
	 * filled, so the combos already hold the items that the group and location names must match;
	 * otherwise the form is cleared.
	 */
	public void show(Staff staff) {
		if (this.staff.setValue(staff)) {
			prepareInformation();
			updateText();
			this.update();
		}else{
			clear();
		}
	}

	/**
	 * Can run many times; removeAll stops repeated show calls from adding items twice. Location
	 * names are Thai when the configured language is "th" (case ignored) and English otherwise.
	 * Because setData is keyed by display text, two locations with the same name share one key,
	 * and the later one's id wins.
	 */
	private void prepareInformation(){

		updateLabel();

		LocationRow[] locs = BranchAndLocation.getLocationSet().getDataSet();

		cmbStaffGroup.removeAll();
		cmbStaffLocation.removeAll();

		for(int i=0 ; i<locs.length ; i++){
			if(Config.getLanguage().equalsIgnoreCase("th")){
				cmbStaffLocation.add(locs[i].getTh_Name());
				cmbStaffLocation.setData(locs[i].getTh_Name(),locs[i].getLocId());
			}else{
				cmbStaffLocation.add(locs[i].getEn_Name());
				cmbStaffLocation.setData(locs[i].getEn_Name(),locs[i].getLocId());
			}

		}

		StaffGroup groups = StaffGroupOperator.getAll();
		for(int i=0 ; i<groups.size() ; i++){
			cmbStaffGroup.add(groups.getDescription(i));
			// Group ids are stored as strings, which is why the group listener parses them back.
			cmbStaffGroup.setData(groups.getDescription(i),String.valueOf(groups.getId(i)));
		}

	}

	/**
	 * Reloads the bundle on each call and marks required fields with the asterisk, for example the
	 * login label followed by "*".
	 */
	private void updateLabel() {
		messages = CommonMessage.getStaffMessages();
		lblStaffId.setText(messages.getString("LABEL_STAFFID"));
		lblStaffName.setText(messages.getString("LABEL_STAFFNAME") + neccessary);
		lblStaffLogin.setText(messages.getString("LABEL_STAFFLOGIN") + neccessary);
		lblStaffGroup.setText(messages.getString("LABEL_STAFFGROUP") + neccessary);
		lblStaffLocation.setText(messages.getString("LABEL_STAFFLOCATION") + neccessary);
		lblStaffAddress.setText(messages.getString("LABEL_STAFFADDRESS") + neccessary);
		lblStaffPhone.setText(messages.getString("LABEL_STAFFPHONE"));
		lblStaffNote.setText(messages.getString("LABEL_STAFFNOTE"));
		lblStaffLanguage.setText(messages.getString("LABEL_STAFFLANGUAGE") + neccessary);
	}

	/**
	 * Copies each property into its widget. For these read-only combos, setText only takes effect
	 * when the text matches a loaded item, so the lists must be filled first.
	 */
	private void updateText() {
		if(staff!= null){
			txtStaffId			.setText(String.valueOf(staff.getStaffId()));
			txtEHonorific		.setText(staff.getHonorific()		);
			txtEStaffName		.setText(staff.getStaffName()		);
			txtEStaffLastName	.setText(staff.getStaffLastname()	);
			txtEStaffLogin		.setText(staff.getLogin()			);
			cmbStaffGroup		.setText(staff.getGroupName()		);
			cmbStaffLocation	.setText(staff.getLocationName());
			txtEStaffAddress	.setText(staff.getAddress()			);
			txtEStaffPhone1		.setText(staff.getPhone1()			);
			txtEStaffPhone2		.setText(staff.getPhone2()			);
			txtEStaffNote		.setText(staff.getNote()			);
			txtStaffLanguage	.setText(String.valueOf(staff.getLanguage()));
			setPasswordButton	.setText("&Set password");
		}else{
			txtStaffId			.setText("");
			txtEHonorific		.setText("");
			txtEStaffName		.setText("");
			txtEStaffLastName	.setText("");
			txtEStaffLogin		.setText("");
			cmbStaffGroup		.setText("");
			cmbStaffLocation	.setText("");
			txtEStaffAddress	.setText("");
			txtEStaffPhone1		.setText("");
			txtEStaffPhone2		.setText("");
			txtEStaffNote		.setText("");
			txtStaffLanguage	.setText("");
			password			= "";
		}
	}

	/**
	 * The reverse of updateText. The login is lowercased. No group selection gives id -1, and no
	 * location gives null. A blank language field keeps the previous language. The held password
	 * is applied every time, even when it is empty.
	 */
	private void updateStaff(){
		staff.setStaffId			(getInt(txtStaffId.getText()));
		staff.setHonorific			(txtEHonorific		.getText());
		staff.setStaffName			(txtEStaffName		.getText());
		staff.setStaffLastname		(txtEStaffLastName	.getText());
		staff.setLogin				(txtEStaffLogin		.getText().toLowerCase());

		if(cmbStaffGroup.getSelectionIndex() == -1)
			staff.setGroupId		(-1);
		else
			staff.setGroupId		(StaffGroupOperator
				.getId(cmbStaffGroup.getText()));

		if(cmbStaffLocation.getSelectionIndex() == -1)
			staff.setLocationId		(null);
		else
			staff.setLocationId		(cmbStaffLocation
					.getData(cmbStaffLocation.getText()).toString());

		staff.setAddress			(txtEStaffAddress	.getText());
		staff.setPhone1				(txtEStaffPhone1	.getText());
		staff.setPhone2				(txtEStaffPhone2	.getText());
		staff.setNote				(txtEStaffNote		.getText());
		if(txtStaffLanguage.getText().length() > 0)
			staff.setLanguage(txtStaffLanguage.getText().charAt(0));
		staff.setPasswordWithSha1	(password);
	}

	/**
	 * Accepts only unsigned digit strings: "" or "12a" gives -1. A digit string larger than int's
	 * range still passes the pattern, and parseInt then throws NumberFormatException.
	 */
	private int getInt(String strValue) {
		if(strValue.matches("\\d+")){
			return Integer.parseInt(strValue);
		}
		else
			return -1;
	}

	/**
	 * Resets the shared staff, refreshes the widgets from it and forgets any pending password.
	 */
	public void clear(){
		staff.clear();
		updateText();
		password = "";
		this.update();
	}

	/**
	 * Copies the current widget values in first, so the result reflects unsaved edits; the same
	 * instance is returned on every call.
	 */
	public Staff getStaff() {
		updateStaff();
		return staff;
	}

	/**
	 * The dialog's open returns null when closed without OK, and this method then returns "". On
	 * OK it sets the login and hashed password on the given staff. Only records with an id above
	 * zero are saved at once: result 1 shows a success notice, 0 shows an error (with its code
	 * prefixed only in debug mode), and any other value shows nothing. The plain password is
	 * returned so the caller can hold it for updateStaff.
	 */
	public static String changePasswordGUI(Shell parent, Staff staff
			, String login){

		String password = null;
		ChangePasswordDialog passDialog = new ChangePasswordDialog(parent
				, 4 , 10);

		password = passDialog.open();
		if(password != null){											// OK
			staff.setLogin(login);
			staff.setPasswordWithSha1(password);

			if(staff.getStaffId() > 0){									// Update database.
				int check = StaffOperator.changeStaffPassword(staff, password);
				if(check == 1){   // Success
					// The notices open on a new Shell, not on the parent passed in.
					Messenger.info(new Shell(), "common.misc"
							, "[S80410] - "+ CommonMessage.getMessage("S80410"));

				}else if(check == 0){ // Error
					msg = CommonMessage.getMessage("F80410");
					if(Config.isDebug()){
						msg = "[F80410] - "+ CommonMessage.getMessage("F80410");
					}
					Messenger.error(new Shell(), "common.misc", msg);
				}
			}
			return password;
		}else														// Close with not OK.
			return "";
	}

}
