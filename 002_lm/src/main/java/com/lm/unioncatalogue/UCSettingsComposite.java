/*
 * Edits the union-catalogue connection settings kept in LmConfig entries 26 to 31: server URL,
 * server URI, username, password, record type and connection retry limit. loadDataToComposite
 * copies the stored values into the fields, both on construction and on Reset. Save asks for
 * confirmation and checks that the retry limit is all digits. It then writes only the changed
 * values through UCDbConnector and commits, or rolls back on failure. Finally it reloads the
 * configuration and refills the form.
 */
package com.lm.unioncatalogue;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMCombo;
import com.lm.common.misc.view.swt.LMGroup;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMText;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class UCSettingsComposite extends Composite {

	protected Shell    shell;

	/**
	 * Package-private fields; the six inputs map in order to LmConfig entries 26 (URL), 27 (URI),
	 * 28 (username), 29 (password), 31 (retry limit) and 30 (record type, via the combo).
	 */
	LMText             txtServerURL;
	LMText             txtServerURI;
	LMText             txtUsername;
	LMText 			   txtPassword;
	LMCombo            cmbRecType;
	LMText 			   txtRetryLimit;

	LMButton           btnSave;
	LMButton           btnReset;

	/**
	 * Each constant is used both as the combo's shown text and as its data value, so the string
	 * saved to entry 30 is exactly one of these.
	 */
	private static final String SAVE_RECTYPE_MASTER		 	= "Master";
	private static final String SAVE_RECTYPE_REPEAT		 	= "Repeat";
	private static final String SAVE_RECTYPE_UPDATE_MASTER 	= "UpdateMaster";
	private static final String SAVE_RECTYPE_UPDATE_SYMBOL 	= "UpdateSymbol";
	private static final String SAVE_RECTYPE_REJECT		 	= "Reject";
	private static final String SAVE_RECTYPE_SYMBOL		 	= "Symbol";
	private static final String SAVE_RECTYPE_ERRORS		 	= "Errors";
	private static final String SAVE_RECTYPE_NONE		 	= "None";
	private static final String SAVE_RECTYPE_MY_RECORD   	= "MyRecord";

	private ResourceBundle			    messages		= java.util.ResourceBundle.getBundle(
		"com.lm.unioncatalogue.message.UCResourceBundle", new Locale(Config.getLanguage(), Config.getCountry()));


	public UCSettingsComposite(Composite parent) {
		super(parent, SWT.NONE);
		this.shell = parent.getShell();

		setBackground(Config.getTheme().getBgBase());
		setLayout(new FormLayout());

		createContents();
		// Must follow createContents, because it writes into the text fields and the combo created
		// there.
		loadDataToComposite();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {}


	private void createContents() {
		//-> GroupServer
		LMGroup grpServer = new LMGroup(this, SWT.NONE, messages.getString("Group.ServerConfig"));
		grpServer.onPosition(0, 5, 0, 100, 0, 5, 0, 440);

		LMLabel lblServerURL = new LMLabel(grpServer.getComposite(), SWT.NONE, messages.getString("Label.ServerURL"));
		lblServerURL.onPosition(0, 5, 0, 29, 0, 5, 0, 100);

		txtServerURL = new LMText(grpServer.getComposite(), SWT.BORDER);
		txtServerURL.attachRightOf(lblServerURL, 0, 0, 5, 300);

		LMLabel lblServerURI = new LMLabel(grpServer.getComposite(), SWT.NONE, messages.getString("Label.ServerURI"));
		lblServerURI.attachBottomOf(lblServerURL, 5, 29, 0, 0);

		txtServerURI = new LMText(grpServer.getComposite(), SWT.BORDER);
		txtServerURI.attachRightOf(lblServerURI, 0, 0, 5, 300);

		//-> GroupLogOn
		LMGroup grpLogOn = new LMGroup(this, SWT.NONE, messages.getString("Group.LogonConfig"));
		grpLogOn.attachBottomOf(grpServer, 5, 100, 0, 0);

		LMLabel lblUsername = new LMLabel(grpLogOn.getComposite(), SWT.NONE, messages.getString("Label.username"));
		lblUsername.onPosition(0, 5, 0, 29, 0, 5, 0, 100);

		txtUsername = new LMText(grpLogOn.getComposite(), SWT.BORDER);
		txtUsername.attachRightOf(lblUsername, 0, 0, 5, 200);

		LMLabel lblPassword = new LMLabel(grpLogOn.getComposite(), SWT.NONE, messages.getString("Label.password"));
		lblPassword.attachBottomOf(lblUsername, 5, 29, 0, 0);

		txtPassword = new LMText(grpLogOn.getComposite(), SWT.BORDER | SWT.PASSWORD);
		txtPassword.attachRightOf(lblPassword, 0, 0, 5, 200);

		//-> GroupSaveMARC
		LMGroup grpSave = new LMGroup(this, SWT.NONE, messages.getString("Group.SaveMarcConfig"));
		grpSave.attachBottomOf(grpLogOn, 5, 70, 0, 0);

		LMLabel lblRecType = new LMLabel(grpSave.getComposite(), SWT.NONE, messages.getString("Label.RecType"));
		lblRecType.onPosition(0, 5, 0, 29, 0, 5, 0, 100);

		cmbRecType = new LMCombo(grpSave.getComposite(), SWT.BORDER | SWT.READ_ONLY, null, null, 0);
		cmbRecType.attachRightOf(lblRecType, 0, 0, 5, 150);

		ArrayList<String> recTypeDisplay = new ArrayList<String>();
		ArrayList<Object> recTypeData	 = new ArrayList<Object>();

		recTypeDisplay.add(SAVE_RECTYPE_MASTER);
		recTypeDisplay.add(SAVE_RECTYPE_REPEAT);
		recTypeDisplay.add(SAVE_RECTYPE_UPDATE_MASTER);
		recTypeDisplay.add(SAVE_RECTYPE_UPDATE_SYMBOL);
		recTypeDisplay.add(SAVE_RECTYPE_REJECT);
		recTypeDisplay.add(SAVE_RECTYPE_SYMBOL);
		recTypeDisplay.add(SAVE_RECTYPE_ERRORS);
		recTypeDisplay.add(SAVE_RECTYPE_NONE);
		recTypeDisplay.add(SAVE_RECTYPE_MY_RECORD);

		recTypeData.add(SAVE_RECTYPE_MASTER);
		recTypeData.add(SAVE_RECTYPE_REPEAT);
		recTypeData.add(SAVE_RECTYPE_UPDATE_MASTER);
		recTypeData.add(SAVE_RECTYPE_UPDATE_SYMBOL);
		recTypeData.add(SAVE_RECTYPE_REJECT);
		recTypeData.add(SAVE_RECTYPE_SYMBOL);
		recTypeData.add(SAVE_RECTYPE_ERRORS);
		recTypeData.add(SAVE_RECTYPE_NONE);
		recTypeData.add(SAVE_RECTYPE_MY_RECORD);

		// Display and data lists are identical, nine entries each, with index 0 ("Master")
		// selected until loadDataToComposite picks the stored value.
		cmbRecType.setData(recTypeDisplay, recTypeData, 0);

		//-> GroupConnector
		LMGroup grpConnection = new LMGroup(this, SWT.NONE, messages.getString("Group.ConnectConfig"));
		grpConnection.attachBottomOf(grpSave, 5, 70, 0, 0);

		LMLabel lblRetryLimit = new LMLabel(grpConnection.getComposite(), SWT.NONE, messages.getString("Label.RetryLimit"));
		lblRetryLimit.onPosition(0, 5, 0, 29, 0, 5, 0, 100);

		txtRetryLimit = new LMText(grpConnection.getComposite(), SWT.BORDER);
		txtRetryLimit.attachRightOf(lblRetryLimit, 0, 0, 5, 100);


		btnSave = new LMButton(this, SWT.NONE, "Save", null);
		btnSave.attachDetailedBottomOf(grpConnection,
									   0, 5, null, -1, 0, null, -1, 0,
									   grpConnection, 0, 0);

		btnReset = new LMButton(this, SWT.NONE, "Reset", null);
		btnReset.attachDetailedLeftOf(btnSave,
									  0, 0, btnSave, 0, 0, null, -1, 0,
									  btnSave, 0, -5);

		//Register Event
		registerEvent();

		//Set BackColor or BackImage to All LMControl in Dialog.
		ConfigGui.setControlProperties(shell);
		layout();
	}

	private void registerEvent() {
		// Discards unsaved edits by re-reading the current LmConfig values; nothing is written to
		// the database.
		btnReset.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				//Load Config from LMConfig
				loadDataToComposite();
			}
		});//BtnReset

		btnSave.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				//Ask for confirmation
				int answer = Messenger.ask(shell, messages.getString("Ask.Save"));
				// Steps 3 and 4 below run whenever the answer is YES, even if validation failed or
				// nothing was saved. In that case the fields are overwritten with the stored
				// values again.
				if(answer==SWT.YES) {

					//1. Validate input
					boolean canSaveData = checkAllDataInDialog();

					//2. Save Data to DB
					if(canSaveData) {
						// saveConfigToDB may have issued several updates before failing, so the
						// commit or rollback below treats them as one unit.
						boolean saveComplete = saveConfigToDB();
						DbParam db = DbConfig.getInstance();

						//Commit DB
						if(saveComplete) {
							try {
								db.commit();
							}
							catch (Exception e1) {
								Logger.getLogger(UCSettingsComposite.class).error("Error while commit.", e1);
								db.rollback();
								Messenger.error(shell, "Error while commit.");
							}
						}
						else {
							// A failed update leaves the earlier updates from the same save
							// pending; rolling back discards them so no partial configuration
							// remains.
							try {
								db.rollback();
							}
							catch (Exception e1) {
								Logger.getLogger(UCSettingsComposite.class).error("Error while rollback.", e1);
							}
						}
					}//canSave

					//3. Update LMConfig Text for Display.
					boolean canReloadConfig = Config.reloadLmConfig();
					// Reloading LmConfig is what lets loadDataToComposite and the next save
					// comparison see the values just committed.
					if(!canReloadConfig) {
						Messenger.error(shell, messages.getString("Error.LoadLmConfig"));
					}

					//4. Load data to Dialog
					loadDataToComposite();
				}
			}//widgetSelected
		});//btnSave
	}

	private boolean checkAllDataInDialog() {
		//Check ConnectionRetryLimit must be number type
		boolean isNumber = txtRetryLimit.getText().matches("[0-9]+");
		// matches() needs the whole text to be digits: "3" and "010" pass, while "", " 3" and "-1"
		// fail and stop the save before any database call.
		if(!isNumber) {
			Messenger.error(shell, messages.getString("Error.RetryLimitNotNumber"));
			return false;
		}
		return true;
	}//checkAllDataInDialog

	/**
	 * Reads the field text once, then compares each value with its LmConfig entry in order 26 to
	 * 31. It returns false at the first update that reports -1, so later fields are not attempted;
	 * it returns true if all updates succeed or nothing differs.
	 */
	private boolean saveConfigToDB() {

		String serverURL	= txtServerURL.getText();
		String serverURI	= txtServerURI.getText();
		String username		= txtUsername.getText();
		String password		= txtPassword.getText();
		String recType		= cmbRecType.getText();
		String retryLimit	= txtRetryLimit.getText();

		// These are the values last loaded into LmConfig. A null stored value always counts as
		// changed, because String.equals(null) is false.
		String lmServerURL		= LmConfig.getValue(26);
		String lmServerURI		= LmConfig.getValue(27);
		String lmUsername		= LmConfig.getValue(28);
		String lmPassword		= LmConfig.getValue(29);
		String lmRecType		= LmConfig.getValue(30);
		String lmRetryLimit		= LmConfig.getValue(31);

		//Compare serverURL
		if(!serverURL.equals(lmServerURL)) {
			// Example: if only the username differs, just one call, updateLMConfig(28, username),
			// is made.
			int lmResult = UCDbConnector.updateLMConfig(26, serverURL);
			if(lmResult==-1) {
				return false;
			}
		}

		//Compare serverURI
		if(!serverURI.equals(lmServerURI)) {
			int lmResult = UCDbConnector.updateLMConfig(27, serverURI);
			if(lmResult==-1) {
				return false;
			}
		}

		//Compare Username
		if(!username.equals(lmUsername)) {
			int lmResult = UCDbConnector.updateLMConfig(28, username);
			if(lmResult==-1) {
				return false;
			}
		}

		//Compare Password
		if(!password.equals(lmPassword)) {
			int lmResult = UCDbConnector.updateLMConfig(29, password);
			if(lmResult==-1) {
				return false;
			}
		}

		//Compare recType
		if(!recType.equals(lmRecType)) {
			int lmResult = UCDbConnector.updateLMConfig(30, recType);
			if(lmResult==-1) {
				return false;
			}
		}

		//Compare retryLimit
		if(!retryLimit.equals(lmRetryLimit)) {
			int lmResult = UCDbConnector.updateLMConfig(31, retryLimit);
			if(lmResult==-1) {
				return false;
			}
		}

		return true;
	}//saveConfigToDB


	/**
	 * Entry 30 goes through findSelect rather than setText because the combo is read-only; the
	 * stored string has to match one of the nine constants to be selected.
	 */
	private void loadDataToComposite() {
		txtServerURL.setText(LmConfig.getValue(26));
		txtServerURI.setText(LmConfig.getValue(27));
		txtUsername.setText(LmConfig.getValue(28));
		txtPassword.setText(LmConfig.getValue(29));
		txtRetryLimit.setText(LmConfig.getValue(31));

		String recType = LmConfig.getValue(30);
		cmbRecType.findSelect(recType);
	}//loadDataToComposite

}
