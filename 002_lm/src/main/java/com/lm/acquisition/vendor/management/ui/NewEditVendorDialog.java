/*
 * Shows a modal SWT dialog that creates, edits or views a vendor, and writes the vendor row and
 * its generated password through the shared database connection. open() loads the record or makes
 * an empty one, builds a NewEditComposite whose buttons and country field are wired to listeners
 * here, and runs the event loop until the shell is disposed. Saving runs verifyVendorData, then
 * saveVendorData, then, for new vendors only, genPasswordForNewVendor, all inside one transaction.
 * That transaction is committed only when every step succeeds and is rolled back otherwise.
 * Password reset follows the same generate, store, notify and commit path on its own.
 */
package com.lm.acquisition.vendor.management.ui;

import com.lm.acquisition.common.record.VendorRecord;
import com.lm.acquisition.notice.AcqNoticeOperator;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.notice.NoticeMsgParams;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldValueDialog;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.validator.LMValidator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog state lives in fields that the anonymous listeners read: mode picks the title, size and
 * save statement, vendorRecord is filled before the composite is built, and result is what open()
 * hands back.
 */
public class NewEditVendorDialog extends Dialog {
	private Shell parent;
	//mode 0 = new vendor, mode 1 = edit vendor data, mode 2 = view only
	private int mode = 0;
	/**
	 * Returned by open(). It is set to 0 only after a save has been committed, so -1 means the
	 * user cancelled, closed the window, or loading failed.
	 */
	protected int result = -1;
	protected Shell shlNewEditVendor;
	/**
	 * -1 means there is no existing vendor, so open() starts from a blank VendorRecord; any other
	 * value is loaded from the database.
	 */
	private int vendorid = -1;
	private VendorRecord vendorRecord = null;
	private ResourceBundle messages;
	
	/**
	 * Each flag is a distinct power of two, so verifyVendorData can OR several failures into one
	 * int and the save listener can test them one by one; for example an empty name and an empty
	 * email give 1 | 8 = 9.
	 */
	private static int INVALID_NAME = 1;
	private static int INVALID_TYPE = 2;
	private static int INVALID_COUNTRY = 4;
	private static int INVALID_EMAIL = 8;
	private static int INVALID_DISCOUNT = 16;
	private static int INVALID_VENCODE = 32;
	private static int INVALID_VENCODE2 = 64;
	
	/**
	 * Creates the dialog in new-vendor mode with no vendor id, so open() starts from an empty
	 * record.
	 */
	public NewEditVendorDialog(Shell parent, int style) {
		super(parent, style);
		this.parent = parent;
		this.mode = 0;
	}
	
	/**
	 * mode takes the values 0, 1 or 2 described on the mode field; the vendor with this id is
	 * loaded from the database when open() runs.
	 */
	public NewEditVendorDialog(Shell parent, int style, int vendorid, int mode) {
		super(parent, style);
		this.parent = parent;
		this.vendorid = vendorid;
		this.mode = mode;
	}
	
	/**
	 * Blocks the caller until the shell is disposed, then returns result: 0 after a committed
	 * save, otherwise -1.
	 */
	public int open() {
		
		// The bundle is loaded here rather than in a constructor, and createContents and loadData
		// both depend on it being set first.
		messages = ResourceBundle.getBundle("com.lm.acquisition.vendor.message.AcquisitionVendor", 
				new Locale(Config.getLanguage(), Config.getCountry()));
		
		// If the vendor cannot be loaded, loadData has already shown an error, and the method
		// returns -1 without ever creating the shell.
		if (vendorid != -1) {
			vendorRecord = loadData(vendorid);
			if (vendorRecord == null) {
				return result;
			}
		} else {
			vendorRecord = new VendorRecord();
		}
		
		createContents();
		shlNewEditVendor.open();
		shlNewEditVendor.layout();
		
		Display display = getParent().getDisplay();
		// Modal SWT loop: pending events are dispatched, and the thread sleeps when idle, until a
		// listener closes the shell.
		while (!shlNewEditVendor.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
		return result;
	}

	/**
	 * Builds the shell, sized and titled by mode, and stretches a NewEditComposite over it. It
	 * then attaches the country, reset password, save and cancel listeners, and finally copies
	 * vendorRecord into the widgets.
	 */
	private void createContents() {
		shlNewEditVendor = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shlNewEditVendor.setLayout(new FormLayout());
		if (mode == 0) {
			shlNewEditVendor.setSize(800, 580);
			shlNewEditVendor.setText(messages.getString("Title.NewVendor"));
		}else if (mode == 1) {
			shlNewEditVendor.setSize(800, 580);
			shlNewEditVendor.setText(messages.getString("Title.EditVendor"));
		}else {
			// View mode gets a taller window than new or edit mode.
			shlNewEditVendor.setSize(800, 640);
			shlNewEditVendor.setText(messages.getString("Title.ViewVendor"));
		}
		
		final NewEditComposite newEditComp = new NewEditComposite(shlNewEditVendor, SWT.NONE, mode, messages);
		
		FormData fd_newEdit = new FormData();
		fd_newEdit.top = new FormAttachment(0, 0);
		fd_newEdit.left = new FormAttachment(0, 0);
		fd_newEdit.right = new FormAttachment(100, 0);
		fd_newEdit.bottom = new FormAttachment(100, 0);
		newEditComp.setLayoutData(fd_newEdit);
		
		// Field definition for the vendor COUNTRY field, shared by the double-click picker and the
		// focus-lost check so that both use the same code list.
		final RecFieldRecord country_rf = SearchRecField.getInstance().getRecFieldRecord('v', "COUNTRY");
		// Double-clicking the country text opens a picker of allowed codes; cancelling the picker
		// returns null and leaves the field unchanged.
		newEditComp.addCountryTextMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				Text source = (Text)e.getSource();
				FixedFieldValueDialog dialog = new FixedFieldValueDialog(parent, country_rf);
				RecFieldCodeRecord rfc = dialog.open();
				if (rfc != null) {
					fillCountry (source, rfc);		
				}
			}
		});
		newEditComp.addCountryTextFocusListener(new FocusAdapter() {
			
			// On leaving the country field, a non-empty code that passes the COUNTRY type check is
			// looked up and shown with its description. An empty or invalid code clears the
			// description and turns the field red. The text sits two levels below the composite,
			// which is why the cast uses getParent() twice.
			@Override
			public void focusLost(FocusEvent e) {
				Text source = (Text)e.getSource();
				String code = source.getText().trim();
				boolean correctData = false;
				if (code.length() > 0) {
					correctData = LMValidator.isDataCorrectDataType(country_rf, code);
				}
				
				if (correctData) {
					RecFieldCodeRecord rfc = SearchRecField.getInstance().getRecFieldCodeRecord('v', 
							country_rf.getRFName(), code);
					fillCountry(source, rfc);
				} else {
					((NewEditComposite)source.getParent().getParent()).country_desc.setText("");
					((NewEditComposite)source.getParent().getParent()).setCountryBG(SWT.COLOR_RED);
				}
				
			}
			
			// Entering the field again clears the red error background.
			@Override
			public void focusGained(FocusEvent e) {
				Text source = (Text)e.getSource();
				((NewEditComposite)source.getParent().getParent()).setCountryBG(SWT.COLOR_WHITE);
			}
		});
		// After a confirmation, resetPassword stores and delivers a new password. A result of 0 is
		// committed, while -2 (generating or storing failed) and -1 (sending failed) are rolled
		// back and shown with the matching error.
		newEditComp.addResetPasswordButtonSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				String ask_title = messages.getString("ResetPassword.Ask");
				String ask_message = String.format(messages.getString("ResetPassword.Ask.Detail"), 
						vendorRecord.getName());
				int answer = Messenger.ask(shlNewEditVendor, ask_title, ask_message);
				if (answer == SWT.NO) return;
				
				if (vendorRecord != null) {
					int password_error = resetPassword(vendorRecord.getVenid());
					
					String title = "";
					String message = "";
					if (password_error == 0) {
						try {
							// The new encrypted password is kept only once this commit succeeds; a
							// failed commit is rolled back and reported as a generation error.
							DbConfig.getInstance().commit();
							
							title = messages.getString("ResetPassword.Complete");
							message = String.format(messages.getString("ResetPassword.Complete.Detail"), 
									vendorRecord.getName());
							Messenger.info(shlNewEditVendor, title, message);
						} catch (SQLException e1) {
							DbConfig.getInstance().rollback();
							Logger.getLogger(getClass()).error("Error commit db while reset vendor password", e1);
							
							String save_error_title = messages.getString("ResetPassword.Error");
							String save_error_message = messages.getString("ResetPassword.Error.PasswordGen");
							Messenger.error(shlNewEditVendor, save_error_title, save_error_message);
						}
					} else {
						DbConfig.getInstance().rollback();
						if (password_error == -2) {
							title = messages.getString("ResetPassword.Error");
							message = messages.getString("ResetPassword.Error.PasswordGen");
						} else if (password_error == -1) {
							title = messages.getString("ResetPassword.Error");
							message = messages.getString("ResetPassword.Error.PasswordSend");
						}
						Messenger.error(shlNewEditVendor, title, message);
					}
				}
			
			}
		});
		// After a confirmation, the widgets are read into a fresh VendorRecord, and the database
		// is touched only when verifyVendorData returns 0.
		newEditComp.addSaveButtonSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				String ask_title = messages.getString("SaveVendor.Ask");
				String ask_message = messages.getString("SaveVendor.Ask.Confirm");
				int answer = Messenger.ask(shlNewEditVendor, ask_title, ask_message);
				
				if (answer != SWT.YES) return;
				
				VendorRecord record = ((NewEditComposite)((Button)e.getSource()).getParent()).getDataFromUI();
				System.out.println(record.getVenid());
				int verify_error = verifyVendorData(record);	
				
				// Each set flag adds one line to the error text, in the order name, email, type,
				// country, discount, code, code2, regardless of bit value. For a discount of 150
				// with an empty email (8 | 16 = 24), the email line and then the discount line are
				// appended.
				String verify_error_title = messages.getString("SaveVendor.InvalidData");
				String verify_error_message = messages.getString("SaveVendor.InvalidData.Base");
				if ((verify_error & INVALID_NAME) == INVALID_NAME) {
					verify_error_message = verify_error_message + "\n" + 
								messages.getString("SaveVendor.InvalidData.VendorName");
				}
				if ((verify_error & INVALID_EMAIL) == INVALID_EMAIL) {
					verify_error_message = verify_error_message + "\n" +
								messages.getString("SaveVendor.InvalidData.Email");
				}
				if ((verify_error & INVALID_TYPE) == INVALID_TYPE) {
					verify_error_message = verify_error_message + "\n" +
								messages.getString("SaveVendor.InvalidData.VendorType");
				}
				if ((verify_error & INVALID_COUNTRY) == INVALID_COUNTRY) {
					verify_error_message = verify_error_message + "\n" +
								messages.getString("SaveVendor.InvalidData.Country");
				}
				if ((verify_error & INVALID_DISCOUNT) == INVALID_DISCOUNT) {
					verify_error_message = verify_error_message + "\n" +
							messages.getString("SaveVendor.InvalidData.Discount");
				}
				if ((verify_error & INVALID_VENCODE) == INVALID_VENCODE) {
					verify_error_message = verify_error_message + "\n" +
							messages.getString("SaveVendor.InvalidData.VendorCode");
				}
				if ((verify_error & INVALID_VENCODE2) == INVALID_VENCODE2) {
					verify_error_message = verify_error_message + "\n" +
							messages.getString("SaveVendor.InvalidData.VendorCode2");
				}
				if (verify_error == 0) {
					int password_error = 0;
					// The insert or update and, for a new vendor, password generation run in one
					// uncommitted transaction. genPasswordForNewVendor needs the VENID that
					// saveVendorData wrote back into record.
					int save_error = saveVendorData(record, mode);
					if (save_error == 0 && mode == 0) {
						password_error = genPasswordForNewVendor(record.getVenid());
					}
					// When the password was stored but could not be sent, the user may keep the
					// vendor anyway; answering yes turns -1 into 0, so the commit below goes
					// ahead.
					if (password_error == -1) {
						ask_title = messages.getString("ResetPassword.Error.PasswordSend.Ask");
						ask_message = messages.getString("ResetPassword.Error.PasswordSend.Ask.Detail");
						answer = Messenger.ask(shlNewEditVendor, ask_title, ask_message);
						if (answer == SWT.YES) password_error = 0;
					}
					if (save_error == 0 && password_error == 0) {
						try {
							DbConfig.getInstance().commit();
						} catch (SQLException e1) {
							DbConfig.getInstance().rollback();
							Logger.getLogger(getClass()).error("Error commit db while save vendor data", e1);
							
							String save_error_title = messages.getString("SaveVendor.Error");
							String save_error_message = messages.getString("SaveVendor.Error.Occur");
							Messenger.error(shlNewEditVendor, save_error_title, save_error_message);
							return;
						}
						result = 0;
						String info_title = messages.getString("SaveVendor.Complete");
						String info_message = messages.getString("SaveVendor.Complete.Detail");
						// The dialog is closed before the confirmation is shown, so the message is
						// parented to whichever shell is active afterwards.
						shlNewEditVendor.close();
						Messenger.info(Display.getCurrent().getActiveShell(), info_title, info_message);
					} else {
						// Any save or password failure undoes the whole transaction, so a new
						// vendor row is not kept without its password. A password cause adds one
						// extra line to the message.
						DbConfig.getInstance().rollback();
						String save_error_title = messages.getString("SaveVendor.Error");
						String save_error_message = messages.getString("SaveVendor.Error.Occur");
						
						if (password_error == -2) {
							save_error_message = save_error_message + "\n- " +
										messages.getString("ResetPassword.Error.PasswordGen");
						} else if (password_error == -1) {
							save_error_message = save_error_message + "\n- " + 
										messages.getString("ResetPassword.Error.PasswordSend");
						}
						Messenger.error(shlNewEditVendor, save_error_title, save_error_message);
					}
				} else {
					Messenger.error(shlNewEditVendor, verify_error_title, verify_error_message);
				}
				
			}
		});
		newEditComp.addCancelButtonSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// View mode (2) closes at once; new and edit modes first ask whether to discard
				// the changes.
				int answer = SWT.YES;
				if (mode == 1 || mode == 0) {
					String title = messages.getString("EditVendor.Cancel");
					String message = messages.getString("EditVendor.Cancel.Detail");
					answer = Messenger.ask(shlNewEditVendor, title, message);
				}
				if (answer == SWT.YES) {
					shlNewEditVendor.close();
				}
			}
		});
		
		// Runs last, so the listeners are in place before the fields are filled.
		if (vendorRecord != null) {
			newEditComp.fillData(vendorRecord);
		}

	}
	
	/**
	 * Writes the code into the text and shows the Thai description when the configured language is
	 * "th", otherwise the English one. It also clears any red error background.
	 */
	private void fillCountry(Text text, RecFieldCodeRecord rfc) {
		String tempDesc = rfc.getEngDesc();
		if (Config.getLanguage().equalsIgnoreCase("th")) {
			tempDesc = rfc.getThaiDesc();
		}
		
		text.setText(rfc.getCode());
		((NewEditComposite)text.getParent().getParent()).country_desc.setText(tempDesc);	
		((NewEditComposite)text.getParent().getParent()).setCountryBG(SWT.COLOR_WHITE);
	}
	
	/**
	 * Returns an OR of INVALID_* flags, or 0 when all checks pass. Name and email only need to be
	 * non-empty. Type, country and both vendor codes are checked with LMValidator against the 'v'
	 * field definitions, and the discount must lie between 0 and 100 inclusive.
	 */
	private int verifyVendorData(VendorRecord rec) {
		int error = 0;
		if (rec.getName().length() == 0) {
			error = error | INVALID_NAME;
		}
		if (rec.getEmail().length() == 0) {
			error = error | INVALID_EMAIL;
		}
		
		RecFieldRecord rf = SearchRecField.getInstance().getRecFieldRecord('v', "VENDOR_TYPE");
		if (!LMValidator.isDataCorrectDataType(rf, String.valueOf(rec.getVen_type()))) {
			error = error | INVALID_TYPE;
		}
		
		rf = SearchRecField.getInstance().getRecFieldRecord('v', "COUNTRY");
		if (!LMValidator.isDataCorrectDataType(rf, rec.getCountry())) {
			error = error | INVALID_COUNTRY;
		}
		
		if (rec.getDiscount() < 0 || rec.getDiscount() > 100) {
			error = error | INVALID_DISCOUNT;
		}
		
		rf = SearchRecField.getInstance().getRecFieldRecord('v', "VEN_CODE");
		// Codes are trimmed before validation, so surrounding blanks do not fail the type check.
		if (!LMValidator.isDataCorrectDataType(rf, String.valueOf(rec.getVen_code()).trim())) {
			error = error | INVALID_VENCODE;
		}
		
		rf = SearchRecField.getInstance().getRecFieldRecord('v', "VEN_CODE2");
		if (!LMValidator.isDataCorrectDataType(rf, String.valueOf(rec.getVen_code2()).trim())) {
			error = error | INVALID_VENCODE2;
		}
		
		return error;
	}
	
	/**
	 * Returns the stored record. If none is found, it shows an error naming the id and returns
	 * null, which makes open() give up.
	 */
	private VendorRecord loadData(int vendorid) {
		VendorRecord vendorRecord = ModelDbConnector.retrieveVendorRecord(vendorid);
		if (vendorRecord == null) {
			Messenger.error(parent, 
					messages.getString("LoadVendor.Error"), 
					String.format(messages.getString("LoadVendor.Error.Detail"), String.valueOf(vendorid)));
			return null;
		}
		return vendorRecord;
	}
	
	/**
	 * Returns 0 when the password was stored and then sent or shown on screen. It returns -2 when
	 * there is no id or the update changed no row, and -1 when the vendor notice could not be
	 * sent. The caller commits or rolls back; nothing is committed here.
	 */
	private int genPasswordForNewVendor(int vendorid) {
		int error = -1;
		String sql = "";
		if (vendorid == -1) return -2;
		
		DbParam db = DbConfig.getInstance();
		String password = StringOperator.generateRandomString(8);
		int row = 0;
		try {
			// The session encryption password is set before ENCRYPT, so the stored value is
			// encrypted under the configured database password.
			sql = "SET ENCRYPTION PASSWORD = '" + Config.getDbPassword() + "'";
			db.updateRecord(sql);
			sql = "UPDATE " + Config.getSchema() + ".VENDOR SET PASSWORD = ENCRYPT('" + password + "')" + 
					" WHERE VENID = " + vendorid;
			row = db.updateRecord(sql);
		} catch (SQLException e) {
			error = -2;
			Logger.getLogger(getClass()).error("Error reset password for vendor: " + vendorid, e);
		}
		
		// A failed statement leaves row at 0, so both an SQL error and an unknown VENID end here
		// with -2.
		if (row == 0) return -2;
		
		VendorRecord vendor = ModelDbConnector.retrieveVendorRecord(vendorid);
		// Vendors whose communication preference is 'e' are sent notice 8; for any other
		// preference, the new password is shown on screen instead.
		if (vendor.getComm_pref() == 'e') {
			error = notifyVendor(vendor, password, 8) == 0 ? 0 : -1;
		} else {
			Messenger.info(shlNewEditVendor, "Vendor Password = " + password);
			error = 0;
		}
		return error;
	}
	

	/**
	 * Same steps and return codes as genPasswordForNewVendor, but the vendor is notified with
	 * message code 9 instead of 8.
	 */
	private int resetPassword(int vendorid) {
		int error = -1;
		String sql = "";
		if (vendorid == -1) return -2;
		
		DbParam db = DbConfig.getInstance();
		String password = StringOperator.generateRandomString(8);
		int row = 0;
		try {
			sql = "SET ENCRYPTION PASSWORD = '" + Config.getDbPassword() + "'";
			db.updateRecord(sql);
			sql = "UPDATE " + Config.getSchema() + ".VENDOR SET PASSWORD = ENCRYPT('" + password + "')" + 
					" WHERE VENID = " + vendorid;
			row = db.updateRecord(sql);
		} catch (SQLException e) {
			error = -2;
			Logger.getLogger(getClass()).error("Error reset password for vendor: " + vendorid, e);
		}
		
		if (row == 0) return -2;
		
		VendorRecord vendor = ModelDbConnector.retrieveVendorRecord(vendorid);
		if (vendor.getComm_pref() == 'e') {
			error = notifyVendor(vendor, password, 9) == 0 ? 0 : -1;
		} else {
			Messenger.info(shlNewEditVendor, "Vendor Password = " + password);
			error = 0;
		}
		return error;
	}

	/**
	 * Fills the notice parameters for the given code and returns the notice operator's result, or
	 * 0 when the password is shown on screen instead; a null vendor yields -1.
	 */
	private int notifyVendor(VendorRecord vendor, String password, int msgCode) {
		int result = -1;
		if (vendor != null) {
			AcqNoticeOperator notice = new AcqNoticeOperator();
			
			// Fill parameter for message
			String lib_name = "Sample Institute Archives";
			String url = "https://catalog.university.example/vufind/Quotation/QuotationList";
			NoticeMsgParams msgParams = new NoticeMsgParams();
			
			// Code 8 (new account) takes seven values and code 9 (reset) takes five, each in the
			// position its message template expects; any other code sends an empty parameter list.
			if (msgCode == 8) {
				msgParams.add(lib_name);
				msgParams.add(vendor.getName());
				msgParams.add(String.valueOf(vendor.getVenid()));
				msgParams.add(password);
				msgParams.add(lib_name);
				msgParams.add(url);
				msgParams.add(lib_name);
			} else if (msgCode == 9) {
				msgParams.add(lib_name);
				msgParams.add(url);
				msgParams.add(String.valueOf(vendor.getVenid()));
				msgParams.add(password);
				msgParams.add(lib_name);
			}
			if (vendor.getComm_pref() == 'e') {
				result = notice.notifyVendor(vendor.getVenid(), msgCode, 'v', msgParams, -1, -1, false);
			} else {
				Messenger.info(shlNewEditVendor, "Vendor Password = " + password);
				result = 0;
			}
		}
		return result;
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String sqlEscape(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Inserts (mode 0) or updates (mode 1) the VENDOR row without committing, and returns 0 when a
	 * row was written and -1 otherwise. Any other mode runs no statement, so it returns -1.
	 */
	private int saveVendorData(VendorRecord record, int mode) {
		int error = 0;
		
		String sql = "";
		DbParam db = DbConfig.getInstance();
		int row = 0;
		int new_id = -1;
		ResultSet rs = null;
		try {
			// If new vendor
			if (mode == 0) {
				// Wrapping the INSERT in SELECT ... FROM NEW TABLE returns the generated VENID in
				// the same statement. That id is copied into record so that password generation
				// can target the new row.
				sql = "SELECT VENID FROM NEW TABLE (";
				// A new row starts at revision 1 with both timestamps set, all order, claim and
				// amount counters at 0, and an empty PASSWORD that the password step fills in
				// later.
				sql += "INSERT INTO " + Config.getSchema() + ".VENDOR(CREATED, UPDATED, REVISION, REC_STATE, " + 
					"PASSWORD, VEN_CODE, VEN_CODE2, VENDOR_TYPE, COUNTRY, " + 
					"DELIVER_LEN, CURRENCYTYPE, TOTAL_ORDER, ONGOING_ORDER, CANCEL_ORDER, ITEM_DELIVER, NUM_CLAIM, ORDER_CLAIM, " + 
					"LATE_LEN, RUSH_LEN, REPEAT_LEN, DISCOUNT, CANCELLED_AMNT, UNPAID_AMNT, PAID_AMNT, " + 
					"LANG, NAME, ACCT_NUM, TAX_NUMBER, CONTACT_NAME, " + 
					"ADDRESS1, ADDRESS2, PHONE1, PHONE2, FAX, EMAIL, " + 
					"COMM_PREF, URL, INT_NOTE, NOTE) " + 
					"VALUES(CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, '" + sqlEscape(record.getRec_state()) + "', " +
					"'', '" + sqlEscape(record.getVen_code()) + "', '" + sqlEscape(record.getVen_code2()) + "', '" + sqlEscape(record.getVen_type()) + "', '" +
					sqlEscape(record.getCountry()) + "', " + record.getDeliver_len() + ", '" + sqlEscape(record.getCurrencyType()) + "', 0, 0, 0, 0, 0, 0, " + 
					record.getLate_len() + ", " + record.getRush_len() + ", " + record.getRepeat_len() + ", " +
					record.getDiscount() + ", 0, 0, 0, " +
					"'" + sqlEscape(record.getLang()) + "', '" + sqlEscape(record.getName()) + "', '" + sqlEscape(record.getAcct_num()) + "', '" + 
					sqlEscape(record.getTax_number()) + "', '" + sqlEscape(record.getContact_name()) + "', " + 
					"'" + sqlEscape(record.getAddress1()) + "', '" + sqlEscape(record.getAddress2()) + "', '" + sqlEscape(record.getPhone1()) + "', '" +
					sqlEscape(record.getPhone2()) + "', '" + sqlEscape(record.getFax()) + "', '" + sqlEscape(record.getEmail()) + "', " + 
					"'" + sqlEscape(record.getComm_pref()) + "', '" + sqlEscape(record.getUrl()) + "', '" + sqlEscape(record.getInt_note()) + "', '" +
					sqlEscape(record.getNote()) + "')";
				sql += ")";
				
				rs = db.retrieveResultSet(sql);
				if (rs.next()) {
					new_id = rs.getInt("VENID");
					record.setVenid(new_id);
					row = 1;
				}
			} 
			// If update vendor data
			else if (mode == 1){
				// The update bumps REVISION and UPDATED and rewrites the editable columns; NAME,
				// TAX_NUMBER, REC_STATE, the counters and the password are left as stored.
				sql = "UPDATE " + Config.getSchema() + ".VENDOR SET UPDATED=CURRENT_TIMESTAMP, REVISION=REVISION+1, " + 
					"VEN_CODE='" + sqlEscape(record.getVen_code()) + "', VEN_CODE2='" + sqlEscape(record.getVen_code2()) + "', VENDOR_TYPE='" + 
					sqlEscape(record.getVen_type()) + "', " + 
					"COUNTRY='" + sqlEscape(record.getCountry()) + "', DELIVER_LEN=" + record.getDeliver_len() + 
					", CURRENCYTYPE='" + sqlEscape(record.getCurrencyType()) + "', " +
					"LATE_LEN=" + record.getLate_len() + ", RUSH_LEN=" + record.getRush_len() + 
					", REPEAT_LEN=" + record.getRepeat_len() + ", " +
					"DISCOUNT=" + record.getDiscount() + ", LANG='" + sqlEscape(record.getLang()) + "', ACCT_NUM='" + 
					sqlEscape(record.getAcct_num()) + "', " +
					"CONTACT_NAME='" + sqlEscape(record.getContact_name()) + "', " +
					"ADDRESS1='" + sqlEscape(record.getAddress1()) + "', ADDRESS2='" + sqlEscape(record.getAddress2()) + "', PHONE1='" + 
					sqlEscape(record.getPhone1()) + "', PHONE2='" + sqlEscape(record.getPhone2()) + "', " +
					"FAX='" + sqlEscape(record.getFax()) + "', EMAIL='" + sqlEscape(record.getEmail()) + "', COMM_PREF='" + sqlEscape(record.getComm_pref()) + 
					"', URL='" + sqlEscape(record.getUrl()) + "', INT_NOTE='" + sqlEscape(record.getInt_note()) + "', NOTE='" +
					sqlEscape(record.getNote()) + "' " + 
					"WHERE VENID = "+record.getVenid();
				row = db.updateRecord(sql);
			}
			System.out.println(sql);
		} catch (SQLException e) {
			// An SQL error is only logged; row stays 0, so the method reports -1 and the caller
			// rolls back.
			Logger.getLogger(getClass()).error("Error saving vendor data.", e);
		} finally {
			// The result set is released in finally, so it is freed whether the statement
			// succeeded or threw.
			db.releaseStatement(rs);
		}
		
		if (row == 0) error = -1;
		
		return error;
	}
}
