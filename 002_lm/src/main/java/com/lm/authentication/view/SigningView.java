package com.lm.authentication.view;

import com.lm.common.config.Config;
import com.lm.common.dboperator.bean.Staff;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This view represents the signing view. Used to sign in and out the
 * application.
 * <p>
 * It includes login and password fields, sign in and sign out buttons and a
 * table of staff.
 * 
 */
public class SigningView extends Composite {
	private Group grpSigning;
	private TableColumn tbcLastname;
	private TableColumn tbcFirstname;
	private TableColumn tbcLogin;
	private Label lblPassword;
	private Label lblLogin;
	private Button btnSignOut;
	private Button btnSignIn;
	private Table table;
	private Text txtPassword;
	private Text txtLogin;
	private ResourceBundle messages;

	/**
	 * Instantiates a new signing view.
	 * 
	 * @param parent
	 * @param style
	 */
	public SigningView(Composite parent, int style) {
		super(parent, style);

		// Widgets must exist before changeTheme, which sets colours and fonts on each of them.
		createContents();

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
	 * Create its contents.
	 */
	private void createContents() {
		this.setLayout(new FormLayout());

		// The bundle follows the configured language and country; getBundle throws
		// MissingResourceException if no bundle at all is found.
		messages = ResourceBundle.getBundle("com.lm.authentication.message.MessagesBundle", //$NON-NLS-1$
				new Locale(Config.getLanguage(), Config.getCountry()));

		grpSigning = new Group(this, SWT.NONE);
		grpSigning.setText(messages.getString("Signing"));
		FormData grpSigning_form = new FormData();
		grpSigning_form.bottom = new FormAttachment(100, -5);
		grpSigning_form.right = new FormAttachment(100, -5);
		grpSigning_form.top = new FormAttachment(0, 5);
		grpSigning_form.left = new FormAttachment(0, 5);
		grpSigning.setLayoutData(grpSigning_form);
		grpSigning.setLayout(new FormLayout());

		lblLogin = new Label(grpSigning, SWT.NONE);
		FormData lblLogin_form = new FormData();
		// The login label is 60 by 20 pixels at offset (5, 5); the other controls of the group are
		// placed relative to it.
		lblLogin_form.bottom = new FormAttachment(0, 25);
		lblLogin_form.right = new FormAttachment(0, 65);
		lblLogin_form.top = new FormAttachment(0, 5);
		lblLogin_form.left = new FormAttachment(0, 5);
		lblLogin.setLayoutData(lblLogin_form);
		lblLogin.setText(messages.getString("Login"));

		txtLogin = new Text(grpSigning, SWT.BORDER);
		FormData txtLogin_form = new FormData();
		// The login field starts directly at the label's right edge and is 100 pixels wide, so it
		// spans 65 to 165.
		txtLogin_form.right = new FormAttachment(lblLogin, 100, SWT.RIGHT);
		txtLogin_form.bottom = new FormAttachment(lblLogin, 0, SWT.BOTTOM);
		txtLogin_form.top = new FormAttachment(lblLogin, 0, SWT.TOP);
		txtLogin_form.left = new FormAttachment(lblLogin, 0, SWT.RIGHT);
		txtLogin.setLayoutData(txtLogin_form);

		lblPassword = new Label(grpSigning, SWT.NONE);
		FormData lblPassword_form = new FormData();
		lblPassword_form.bottom = new FormAttachment(txtLogin, 0, SWT.BOTTOM);
		// The password label spans from 5 pixels right of the login field (170) to the fixed 230,
		// so it is 60 pixels wide.
		lblPassword_form.right = new FormAttachment(0, 230);
		lblPassword_form.top = new FormAttachment(txtLogin, 0, SWT.TOP);
		lblPassword_form.left = new FormAttachment(txtLogin, 5, SWT.RIGHT);
		lblPassword.setLayoutData(lblPassword_form);
		lblPassword.setText(messages.getString("Password"));

		txtPassword = new Text(grpSigning, SWT.BORDER | SWT.PASSWORD);
		FormData txtPassword_form = new FormData();
		txtPassword_form.bottom = new FormAttachment(lblPassword, 0, SWT.BOTTOM);
		// Placed 5 pixels right of the password label and 100 pixels wide, spanning 235 to 335.
		txtPassword_form.right = new FormAttachment(lblPassword, 105, SWT.RIGHT);
		txtPassword_form.top = new FormAttachment(lblPassword, 0, SWT.TOP);
		txtPassword_form.left = new FormAttachment(lblPassword, 5, SWT.RIGHT);
		txtPassword.setLayoutData(txtPassword_form);

		btnSignIn = new Button(grpSigning, SWT.PUSH | SWT.FLAT);
		FormData btnSignIn_form = new FormData();
		// Placed 5 to 25 pixels below the login label's bottom, so it is 20 pixels tall, from 30
		// to 50.
		btnSignIn_form.top = new FormAttachment(lblLogin, 5, SWT.BOTTOM);
		btnSignIn_form.bottom = new FormAttachment(lblLogin, 25, SWT.BOTTOM);
		btnSignIn_form.left = new FormAttachment(0, 35);
		btnSignIn_form.right = new FormAttachment(0, 135);
		btnSignIn.setLayoutData(btnSignIn_form);
		btnSignIn.setText("Sign &In");

		btnSignOut = new Button(grpSigning, SWT.PUSH | SWT.FLAT);
		FormData btnSignOut_form = new FormData();
		// The password label shares the login row, so this button lines up with Sign In.
		btnSignOut_form.top = new FormAttachment(lblPassword, 5, SWT.BOTTOM);
		btnSignOut_form.bottom = new FormAttachment(lblPassword, 25, SWT.BOTTOM);
		btnSignOut_form.left = new FormAttachment(0, 205);
		btnSignOut_form.right = new FormAttachment(0, 305);
		btnSignOut.setLayoutData(btnSignOut_form);
		btnSignOut.setText("Sign &Out");

		table = new Table(grpSigning, SWT.HIDE_SELECTION);
		table.setHeaderVisible(true);
		FormData table_form = new FormData();
		table_form.bottom = new FormAttachment(100, -5);
		table_form.right = new FormAttachment(100, -5);
		// The table starts 5 pixels below Sign In and is left-aligned with the login label.
		table_form.top = new FormAttachment(btnSignIn, 5, SWT.BOTTOM);
		table_form.left = new FormAttachment(lblLogin, 0, SWT.LEFT);
		table.setLayoutData(table_form);

		// Column order must match the indexes used in updateInformation: 0 login, 1 first name, 2
		// last name. The fixed widths total 354 pixels.
		tbcLogin = new TableColumn(table, SWT.NONE);
		tbcLogin.setResizable(false);
		tbcLogin.setWidth(74);
		tbcLogin.setText(messages.getString("Login"));

		tbcFirstname = new TableColumn(table, SWT.NONE);
		tbcFirstname.setResizable(false);
		tbcFirstname.setWidth(140);
		tbcFirstname.setText(messages.getString("Firstname"));

		tbcLastname = new TableColumn(table, SWT.NONE);
		tbcLastname.setResizable(false);
		tbcLastname.setWidth(140);
		tbcLastname.setText(messages.getString("Lastname"));
	}

	/**
	 * Apply the default theme using configuration.
	 */
	protected void changeTheme() {
		this.setBackground(Config.getTheme().getBgBase());
		grpSigning.setBackground(Config.getTheme().getBgBase());
		lblPassword.setBackground(Config.getTheme().getBgBase());
		lblLogin.setBackground(Config.getTheme().getBgBase());

		table.setBackground(Config.getTheme().getBgTable());
		txtPassword.setBackground(Config.getTheme().getBgText());
		txtLogin.setBackground(Config.getTheme().getBgText());

		grpSigning.setFont(Config.getTheme().getFontBold());
		btnSignOut.setFont(Config.getTheme().getFontBold());
		btnSignIn.setFont(Config.getTheme().getFontBold());

		lblPassword.setFont(Config.getTheme().getFontText());
		lblLogin.setFont(Config.getTheme().getFontText());
		table.setFont(Config.getTheme().getFontText());
		txtPassword.setFont(Config.getTheme().getFontText());
		txtLogin.setFont(Config.getTheme().getFontText());
	}

	/**
	 * Adds the sign in button listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addSignInListener(SelectionListener listener) {
		btnSignIn.addSelectionListener(listener);
	}

	/**
	 * Adds the sign out button listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addSignOutListener(SelectionListener listener) {
		btnSignOut.addSelectionListener(listener);
	}

	/**
	 * Adds the table listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addTableSelectionListener(SelectionListener listener) {
		table.addSelectionListener(listener);
	}

	/**
	 * Gets the table containing the staff list.
	 * 
	 * @return the table
	 */
	public Table getTable() {
		return table;
	}

	/**
	 * Updates the staff {@code Table} with attributes login, firstname and
	 * lastname from the list in parameter.
	 * 
	 * @param staffList
	 *            the staff list to display.
	 */
	public void updateInformation(Staff[] staffList) {
		// Always clears first, so a null list leaves an empty table. Every element must be
		// non-null.
		table.removeAll();
		if (staffList != null) {
			for (int i = 0; i < staffList.length; i++) {
				final TableItem item = new TableItem(table, SWT.NONE);
				item.setText(0, staffList[i].getLogin());
				item.setText(1, staffList[i].getStaffName());
				item.setText(2, staffList[i].getStaffLastname());
			}
		}
		table.update();
	}

	/**
	 * Gets the login from the text.
	 * 
	 * @return the login
	 */
	public String getLogin() {
		return txtLogin.getText();
	}

	/**
	 * Sets the login in the signing view.
	 * 
	 * @param login
	 *            the new login
	 */
	public void setLogin(String login) {
		// SWT Text.setText rejects null; pass an empty string to clear the field.
		txtLogin.setText(login);
	}

	/**
	 * Gets the password from the text.
	 * 
	 * @return the password
	 */
	public String getPassword() {
		return txtPassword.getText();
	}

	/**
	 * Sets the password in the signing view.
	 * 
	 * @param password
	 *            the new password
	 */
	public void setPassword(String password) {
		// Same rule as setLogin: null is rejected, so use an empty string to clear.
		txtPassword.setText(password);
	}

	/**
	 * Adds the {@code VerifyListener} to the login composite.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addLoginVerify(VerifyListener listener) {
		// Verify events fire before the text changes, including changes made through setLogin;
		// setting doit to false vetoes the edit.
		txtLogin.addVerifyListener(listener);
	}

	/**
	 * Adds the {@code VerifyListener} to the password composite.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addPasswordVerify(VerifyListener listener) {
		txtPassword.addVerifyListener(listener);
	}

	/**
	 * Adds the {@code SelectionAdapter} when pressing the return key in the
	 * login and password composite.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addKeyReturnSignIn(SelectionAdapter listener) {
		// On a single-line Text, Return triggers widgetDefaultSelected, not widgetSelected, so the
		// adapter must override that method.
		txtLogin.addSelectionListener(listener);
		txtPassword.addSelectionListener(listener);
	}
}
