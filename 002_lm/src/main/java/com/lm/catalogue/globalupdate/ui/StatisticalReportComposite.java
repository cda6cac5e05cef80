/*
 * Shows the outcome of a global update over a set of input records in an SWT panel and, when the
 * update has been processed but not yet saved, runs the save on a worker thread behind a progress
 * dialog. The constructor builds the labels, then calls initial, which fills the input and total
 * text and may call doIt, and then calls showStatistic, which tallies each selected input into
 * done, fail, mismatch or no change. The four counters are shared fields, zeroed by initial and by
 * showStatistic before counting. doIt loads the input ids into a temporary table, runs the
 * commands, then commits or rolls back and records the result on the update object. The Details
 * button lets the user write a chosen result list into an existing record list with status 'e' and
 * its RECLIST table.
 */
package com.lm.catalogue.globalupdate.ui;

import com.lm.catalogue.globalupdate.GCommandManager;
import com.lm.catalogue.globalupdate.GlobalUpdate;
import com.lm.catalogue.globalupdate.IGlobalUpdate;
import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.catalogue.globalupdate.model.GUpdateObject;
import com.lm.catalogue.globalupdate.model.IGlobalUpdateInput;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.DialogSimpleText;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.SelectOneDialog;
import com.lm.common.misc.dialog.ThreadDialog;
import com.lm.common.misc.model.ThreadProgress;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

class StatisticalReportComposite extends Composite {
	private Button detailsButton;
	private CLabel noChangeLabel;
	private CLabel misMatchLabel;
	private CLabel totalLabel;
	private CLabel failLabel;
	private CLabel completeLabel;
	private CLabel inputLabel;
	/**
	 * Every caption, title and message key used below is looked up in this bundle, which is shared
	 * with GlobalUpdate.
	 */
	private ResourceBundle messages = GlobalUpdate.messages;
	private IGlobalUpdate globalupdate = null;
	/**
	 * Each count label reads as the number, a space and this lowercased word.
	 */
	private String wordRecords = CommonMessage.getString("Text.records")
			.toLowerCase();
	/**
	 * Per-status tallies shared by initial, showStatistic and prepareStatisticForNonTagUpdate; the
	 * value labels are written from them only in showStatistic.
	 */
	private int done = 0;
	private int fail = 0;
	private int mismatch = 0;
	private int nochange = 0;

	public StatisticalReportComposite(Composite parent, IGlobalUpdate globalUpdate) {
		super(parent, SWT.BORDER);
		setLayout(new FormLayout());

		setBackground(Config.getTheme().getBgBase());
		globalupdate = globalUpdate;

		// The group spans the middle half of the panel horizontally (25% to 75%) and a fixed band
		// from 95 to 295 pixels below the top; its children are placed by their own FormLayout.
		Group statisticGroup = new Group(this, SWT.NONE);
		FormData fd_statisticGroup = new FormData();
		fd_statisticGroup.bottom = new FormAttachment(0, 295);
		fd_statisticGroup.right = new FormAttachment(75, 0);
		fd_statisticGroup.top = new FormAttachment(0, 95);
		fd_statisticGroup.left = new FormAttachment(25, 0);
		statisticGroup.setLayoutData(fd_statisticGroup);
		statisticGroup.setLayout(new FormLayout());

		// The input summary fills the first row, 5 to 27 pixels from the top and 5 pixels in from
		// each side.
		inputLabel = new CLabel(statisticGroup, SWT.CENTER);
		FormData fd_inputLabel = new FormData();
		fd_inputLabel.bottom = new FormAttachment(0, 27);
		fd_inputLabel.right = new FormAttachment(100, -5);
		fd_inputLabel.top = new FormAttachment(0, 5);
		fd_inputLabel.left = new FormAttachment(0, 5);
		inputLabel.setLayoutData(fd_inputLabel);

		// Captions form a left column ending 150 pixels from the group's left edge. The first row
		// under the input line starts 5 pixels below it and is 22 pixels high; each later row
		// starts 8 pixels below the row above and is 21 pixels high.
		CLabel completeCLabel = new CLabel(statisticGroup, SWT.NONE);
		FormData fd_completeCLabel = new FormData();
		fd_completeCLabel.right = new FormAttachment(0, 150);
		fd_completeCLabel.bottom = new FormAttachment(inputLabel, 27,
				SWT.BOTTOM);
		fd_completeCLabel.top = new FormAttachment(inputLabel, 5, SWT.BOTTOM);
		fd_completeCLabel.left = new FormAttachment(0, 5);
		completeCLabel.setLayoutData(fd_completeCLabel);

		// The completed value runs to 5 pixels from the right edge, while the value labels of the
		// lower rows stop 151 pixels short of it.
		completeLabel = new CLabel(statisticGroup, SWT.NONE);
		FormData fd_completeLabel = new FormData();
		fd_completeLabel.top = new FormAttachment(inputLabel, 5, SWT.BOTTOM);
		fd_completeLabel.left = new FormAttachment(completeCLabel, 5, SWT.RIGHT);
		fd_completeLabel.bottom = new FormAttachment(inputLabel, 27, SWT.BOTTOM);
		fd_completeLabel.right = new FormAttachment(100, -5);
		completeLabel.setLayoutData(fd_completeLabel);

		CLabel failCLabel = new CLabel(statisticGroup, SWT.NONE);
		FormData fd_errorCLabel = new FormData();
		fd_errorCLabel.bottom = new FormAttachment(completeCLabel, 29,
				SWT.BOTTOM);
		fd_errorCLabel.top = new FormAttachment(completeCLabel, 8, SWT.BOTTOM);
		fd_errorCLabel.left = new FormAttachment(0, 5);
		fd_errorCLabel.right = new FormAttachment(completeCLabel, 0, SWT.RIGHT);
		failCLabel.setLayoutData(fd_errorCLabel);

		failLabel = new CLabel(statisticGroup, SWT.NONE);
		FormData fd_errorLabel = new FormData();
		fd_errorLabel.bottom = new FormAttachment(completeCLabel, 29,
				SWT.BOTTOM);
		fd_errorLabel.right = new FormAttachment(100, -151);
		fd_errorLabel.top = new FormAttachment(completeCLabel, 8, SWT.BOTTOM);
		fd_errorLabel.left = new FormAttachment(failCLabel, 5, SWT.RIGHT);
		failLabel.setLayoutData(fd_errorLabel);

		CLabel misMatchCLabel = new CLabel(statisticGroup, SWT.NONE);
		FormData fd_misMatchCLabel = new FormData();
		fd_misMatchCLabel.bottom = new FormAttachment(failCLabel, 29,
				SWT.BOTTOM);
		fd_misMatchCLabel.top = new FormAttachment(failCLabel, 8, SWT.BOTTOM);
		fd_misMatchCLabel.left = new FormAttachment(0, 5);
		fd_misMatchCLabel.right = new FormAttachment(failCLabel, 0, SWT.RIGHT);
		misMatchCLabel.setLayoutData(fd_misMatchCLabel);

		misMatchLabel = new CLabel(statisticGroup, SWT.NONE);
		FormData fd_misMatchLabel = new FormData();
		fd_misMatchLabel.bottom = new FormAttachment(failLabel, 29, SWT.BOTTOM);
		fd_misMatchLabel.right = new FormAttachment(100, -151);
		fd_misMatchLabel.top = new FormAttachment(failLabel, 8, SWT.BOTTOM);
		fd_misMatchLabel.left = new FormAttachment(misMatchCLabel, 5, SWT.RIGHT);
		misMatchLabel.setLayoutData(fd_misMatchLabel);

		CLabel noChangeCLabel = new CLabel(statisticGroup, SWT.NONE);
		FormData fd_noChangeCLabel = new FormData();
		fd_noChangeCLabel.bottom = new FormAttachment(misMatchCLabel, 29,
				SWT.BOTTOM);
		fd_noChangeCLabel.right = new FormAttachment(misMatchCLabel, 0,
				SWT.RIGHT);
		fd_noChangeCLabel.top = new FormAttachment(misMatchCLabel, 8,
				SWT.BOTTOM);
		fd_noChangeCLabel.left = new FormAttachment(0, 5);
		noChangeCLabel.setLayoutData(fd_noChangeCLabel);

		noChangeLabel = new CLabel(statisticGroup, SWT.NONE);
		FormData fd_noChangeLabel = new FormData();
		fd_noChangeLabel.bottom = new FormAttachment(misMatchLabel, 29,
				SWT.BOTTOM);
		fd_noChangeLabel.right = new FormAttachment(100, -151);
		fd_noChangeLabel.top = new FormAttachment(misMatchLabel, 8, SWT.BOTTOM);
		fd_noChangeLabel.left = new FormAttachment(noChangeCLabel, 5, SWT.RIGHT);
		noChangeLabel.setLayoutData(fd_noChangeLabel);

		CLabel totalCLabel = new CLabel(statisticGroup, SWT.NONE);
		FormData fd_totalCLabel = new FormData();
		fd_totalCLabel.bottom = new FormAttachment(noChangeCLabel, 29,
				SWT.BOTTOM);
		fd_totalCLabel.top = new FormAttachment(noChangeCLabel, 8, SWT.BOTTOM);
		fd_totalCLabel.left = new FormAttachment(0, 5);
		fd_totalCLabel.right = new FormAttachment(noChangeCLabel, 0, SWT.RIGHT);
		totalCLabel.setLayoutData(fd_totalCLabel);

		totalLabel = new CLabel(statisticGroup, SWT.NONE);
		FormData fd_totalLabel = new FormData();
		fd_totalLabel.bottom = new FormAttachment(noChangeCLabel, 29,
				SWT.BOTTOM);
		fd_totalLabel.right = new FormAttachment(100, -151);
		fd_totalLabel.top = new FormAttachment(noChangeCLabel, 8, SWT.BOTTOM);
		fd_totalLabel.left = new FormAttachment(totalCLabel, 5, SWT.RIGHT);
		totalLabel.setLayoutData(fd_totalLabel);

		// The button is 80 by 24 pixels, set 5 pixels in from the group's bottom right corner;
		// initial decides whether it is enabled.
		detailsButton = new Button(statisticGroup, SWT.FLAT);
		detailsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showDetails();
			}
		});
		FormData fd_detailsButton = new FormData();
		fd_detailsButton.left = new FormAttachment(100, -85);
		fd_detailsButton.top = new FormAttachment(100, -29);
		fd_detailsButton.bottom = new FormAttachment(100, -5);
		fd_detailsButton.right = new FormAttachment(100, -5);
		detailsButton.setLayoutData(fd_detailsButton);
		// The ampersand makes D the keyboard mnemonic.
		detailsButton.setText("&Details");
		
		// Completed counts use the info colour, while the fail and mismatch rows and the no-change
		// caption use the alert colour; the total row and the input line are bold with normal text
		// colour.
		statisticGroup.setFont(Config.getTheme().getFontBold());
		statisticGroup.setForeground(Config.getTheme().getColorTextNorm());
		statisticGroup.setBackground(Config.getTheme().getBgBase());
		
		detailsButton.setFont(Config.getTheme().getFontBold());
		detailsButton.setForeground(Config.getTheme().getColorTextAlert());
		
		inputLabel.setFont(Config.getTheme().getFontBold());
		inputLabel.setForeground(Config.getTheme().getColorTextNorm());
		inputLabel.setBackground(Config.getTheme().getBgBase());
		
		completeCLabel.setFont(Config.getTheme().getFontBold());
		completeCLabel.setForeground(Config.getTheme().getColorTextInfo());
		completeCLabel.setBackground(Config.getTheme().getBgBase());
		
		completeLabel.setFont(Config.getTheme().getFontBold());
		completeLabel.setForeground(Config.getTheme().getColorTextInfo());
		completeLabel.setBackground(Config.getTheme().getBgBase());
		
		failCLabel.setFont(Config.getTheme().getFontText());
		failCLabel.setForeground(Config.getTheme().getColorTextAlert());
		failCLabel.setBackground(Config.getTheme().getBgBase());
		
		failLabel.setFont(Config.getTheme().getFontText());
		failLabel.setForeground(Config.getTheme().getColorTextAlert());
		failLabel.setBackground(Config.getTheme().getBgBase());
		
		misMatchCLabel.setFont(Config.getTheme().getFontText());
		misMatchCLabel.setForeground(Config.getTheme().getColorTextAlert());
		misMatchCLabel.setBackground(Config.getTheme().getBgBase());
		
		misMatchLabel.setFont(Config.getTheme().getFontText());
		misMatchLabel.setForeground(Config.getTheme().getColorTextAlert());
		misMatchLabel.setBackground(Config.getTheme().getBgBase());
		
		noChangeCLabel.setFont(Config.getTheme().getFontText());
		noChangeCLabel.setForeground(Config.getTheme().getColorTextAlert());
		noChangeCLabel.setBackground(Config.getTheme().getBgBase());
		
		noChangeLabel.setFont(Config.getTheme().getFontText());
		noChangeLabel.setForeground(Config.getTheme().getColorTextNorm());
		noChangeLabel.setBackground(Config.getTheme().getBgBase());
		
		totalCLabel.setFont(Config.getTheme().getFontBold());
		totalCLabel.setForeground(Config.getTheme().getColorTextNorm());
		totalCLabel.setBackground(Config.getTheme().getBgBase());
		
		totalLabel.setFont(Config.getTheme().getFontBold());
		totalLabel.setForeground(Config.getTheme().getColorTextNorm());
		totalLabel.setBackground(Config.getTheme().getBgBase());
		
		// Only captions get text here; the value labels stay empty until initial and showStatistic
		// fill them.
		statisticGroup.setText(messages.getString("STATISTIC_GROUP"));
		completeCLabel.setText(messages.getString("StatisticText.Complete"));
		failCLabel.setText(messages.getString("StatisticText.Fail"));
		misMatchCLabel.setText(messages.getString("StatisticText.Mismatch"));
		noChangeCLabel.setText(messages.getString("StatisticText.Nochange"));
		totalCLabel.setText(messages.getString("StatisticText.Total"));

		// initial has to run first, because it may call doIt, which changes the saved flag and the
		// save status of each input that showStatistic counts. When doIt runs, the counts are
		// written twice, with the second pass reading the same state.
		initial();
		showStatistic();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Writes the input summary and total, resets the tallies and triggers the save only for an
	 * essence that is processed but not saved. After a successful save that essence is marked
	 * saved, so a composite built again for it does not call doIt a second time.
	 */
	void initial() {
		GUpdateObject gObject = this.globalupdate.getEssence();

		int numOfId = gObject.getListOfId().size();
		int numOfCommand = gObject.getListOfCommand().size();

		String inputText = messages.getString("STATISTIC_INPUT");
		// Each replaceFirst fills the next literal question mark in turn: a message with two
		// marks, 120 ids and 3 commands gets 120 in the first place and 3 in the second, and a
		// message with fewer marks simply drops the extra values.
		inputText = inputText.replaceFirst("\\?", "" + numOfId);
		inputText = inputText.replaceFirst("\\?", "" + numOfCommand);
		inputLabel.setText(inputText);
		// The total uses the selected id count rather than the size of the id list, so it is
		// smaller when only some inputs are selected.
		totalLabel.setText(new StringBuilder(
				String.valueOf(gObject.getSelectedIdSize())).append(" ")
				.append(this.wordRecords).toString());

		this.done = 0;
		this.fail = 0;
		this.mismatch = 0;
		this.nochange = 0;

		// With no input or no command, nothing is run and the Details button stays disabled.
		if ((numOfId > 0) && (numOfCommand > 0)) {
			if ((this.globalupdate.getEssence().isProcessed())
					&& (!this.globalupdate.getEssence().isSaved())) {
				// After a successful save the essence is marked saved, so a composite built again
				// for the same essence will not run the update a second time.
				this.doIt();
				// doIt sets the saved flag from the worker's outcome, so this message appears only
				// when no exception was recorded.
				if (this.globalupdate.getEssence().isSaved()) {
					Messenger.info(this.getShell(),
							GlobalUpdate.messages.getString("GLOBALUPDATE"),
							GlobalUpdate.messages.getString("MESSAGE_UPDATECOMPLETE"));
				}
			}
			this.detailsButton.setEnabled(true);
		} else
			this.detailsButton.setEnabled(false);
	}

	/**
	 * Recounts the tallies from the essence and writes them to the four value labels; the total
	 * label keeps what initial wrote.
	 */
	void showStatistic() {
		this.fail = 0;
		this.done = 0;
		this.mismatch = 0;
		this.nochange = 0;

		GUpdateObject gObject = this.globalupdate.getEssence();
		IGlobalUpdateInput input;
		// Before a save, the whole selected count is reported as failed and the other three
		// tallies stay zero.
		if (gObject.isSaved()) 	{
			for (int i = 0; i < gObject.getListOfId().size(); ++i) {
				input = gObject.getListOfId().get(i);
				// Each selected input falls into exactly one tally. Save status 1 counts as done
				// before anything else is checked. Otherwise a matched input counts as no change
				// when hasChanged is false and as fail when it is true, and an unmatched input
				// counts as mismatch. For example, four inputs with status 1, matched and
				// unchanged, matched and changed, and unmatched give 1 done, 1 no change, 1 fail
				// and 1 mismatch.
				if (isSelected(gObject, input)) {
					if (input.getSaveStatus() == 1)
						++this.done;
					else if (input.isMatched()) {
						if (!input.hasChanged())
							++this.nochange;
						else
							++this.fail;
					} else
						++this.mismatch;
				}
			}
		} else
			this.fail = gObject.getSelectedIdSize();

		this.completeLabel.setText(new StringBuilder(
				String.valueOf(this.done)).append(" ").append(this.wordRecords)
				.toString());
		this.failLabel.setText(new StringBuilder(String.valueOf(this.fail))
				.append(" ").append(this.wordRecords).toString());
		this.misMatchLabel.setText(new StringBuilder(
				String.valueOf(this.mismatch)).append(" ")
				.append(this.wordRecords).toString());
		this.noChangeLabel.setText(new StringBuilder(
				String.valueOf(this.nochange)).append(" ")
				.append(this.wordRecords).toString());
	}

	/**
	 * Runs the save on a worker thread shown through a ThreadDialog, then records the outcome on
	 * the essence and refreshes the counts. The worker reports a failure only by storing an
	 * exception on the ThreadProgress object, which this thread reads after the dialog returns.
	 */
	void doIt() {
		ThreadProgress pObject = new ThreadProgress();
		final GUpdateObject gObject = this.globalupdate.getEssence();

		pObject.setMessage("Saving...");
		// Progress is scaled to the full id list, not to the selected count.
		pObject.setMaxProgress(gObject.getListOfId().size());
		pObject.setImagePath("/com/lm/resources/images");
		pObject.setImageName("globalupdateThreadAnimated");
		pObject.setDetailImageName("globalupdateThreadDetail");
		// The anonymous thread can only reach a final local, hence this alias of pObject.
		final ThreadProgress _pObject = pObject;
		Thread prepareUpdate = new Thread() {
			public void run() {
				try {
					DbParam db = DbConfig.getInstance();

					// Set the temp table for update input id.
					try {
						// Declares a session temporary table GUPDATE with one integer ID column
						// whose rows are kept across commits on this connection.
						PreparedStatement stmt = db
								.prepareStatement("DECLARE GLOBAL TEMPORARY TABLE GUPDATE(ID INTEGER) ON COMMIT PRESERVE ROWS NOT LOGGED");
						try {
							stmt.execute();
						} finally {
							stmt.close();
						}
					} catch (SQLException e) {
						// An SQLException with error code -601 is ignored and the run goes on; any
						// other code is logged and rethrown to the outer catch.
						if (e.getErrorCode() != -601) {
							Logger.getLogger(getClass()).error(
									"Cannot prepare temporary table.");
							throw e;
						}
					}

					// Fill them with update input id.
					boolean cont = true;
					// Input range 3 skips preparation and goes straight on. Otherwise prepareInput
					// must report exactly the selected count: for example, 50 selected and 48
					// returned stops the save with a rollback.
					if (!gObject.isInputRange(3))
						cont = GCommandManager.prepareInput(
								gObject.getListOfId(),
								gObject.isInputRange(2)) == gObject
								.getSelectedIdSize();

					// Do update command(s).
					if (cont) {
						// The prepared input is committed before any command runs, so the later
						// rollback on either path leaves it in place.
						db.commit();

						// When isAllSimple holds, commands run in list order and the first false
						// stops the loop; their changes are then committed together or rolled back
						// together.
						if (GCommandManager.isAllSimple(gObject
								.getListOfCommand())) {
							boolean nonTagUpdated = true;
							for (int c = 0; c < gObject.getListOfCommand()
									.size(); ++c) {
								GCommand command = (GCommand) gObject
										.getListOfCommand().get(c);
								if (!GCommandManager.updateCommand(command,
										gObject)) {
									nonTagUpdated = false;
									break;
								}
							}

							if (nonTagUpdated) {
								gObject.setSaved(true);
								db.commit();

								// Runs only after the commit and stamps each selected input with a
								// save status that showStatistic later counts.
								prepareStatisticForNonTagUpdate(gObject);
							} else {
								db.rollback();
								_pObject.setException(new Exception(
										"Cannot update."));
							}
						} else {
							// The other path marks a savepoint and, on failure, rolls back only to
							// that point.
							Savepoint beforeSave = db.setSavePoint();

							boolean success = newTypeUpdate(db, gObject,
									_pObject);

							if (success) {
								gObject.setSaved(true);
								db.commit();
							} else {
								gObject.setSaved(false);
								db.rollback(beforeSave);
								_pObject.setException(new Exception(
										"Cannot complete save for some command."));
							}
						}
					} else {
						db.rollback();
						_pObject.setException(new Exception(
								"Cannot prepare list of input id."));
					}

					// Every exit path of the worker, including both catch blocks, sets the blinker
					// on the progress object to null.
					_pObject.setBlinker(null);
				} catch (SQLException e) {
					_pObject.setException(e);
					_pObject.setBlinker(null);
				} catch (Exception e) {
					_pObject.setException(e);
					_pObject.setBlinker(null);
				}
			}
		};
		// The worker is not started here; it is handed to the progress object, and the dialog is
		// then opened with it.
		pObject.setBlinker(prepareUpdate);
		ThreadDialog tDialog = new ThreadDialog(this.getShell(), false);
		tDialog.open(pObject);

		// Once the dialog returns, a rollback is issued on the DbConfig instance; on the success
		// paths the worker has already committed.
		DbConfig.getInstance().rollback();

		// The saved flag is set here from the recorded exception, replacing what the worker set.
		// With an exception, showStatistic then reports all selected inputs as failed.
		if (pObject.getException() != null) {
			Exception e = pObject.getException();
			String msg = "Update thread has an exception, cannot continue.";
			Logger.getLogger(getClass()).error(msg, e);
			Messenger.error(this.getShell(), msg);
			gObject.setSaved(false);
		} else
			gObject.setSaved(true);

		this.showStatistic();
	}

	/**
	 * Builds the union of ids from every command's update list, then marks each selected, matched
	 * input 1 if its id is in the union and -1 if not. The tallies add to the current counters,
	 * which initial zeroed, and nochange is then set to mismatch plus fail. For example, update
	 * lists {3,5} and {5,8}, matched inputs 3 and 4 and one unmatched input give the union
	 * {3,5,8}, status 1 on 3 and -1 on 4, with done 1, fail 1, mismatch 1 and nochange 2.
	 */
	private void prepareStatisticForNonTagUpdate(GUpdateObject gObject) {
		ArrayList<Integer> listOfComplete = new ArrayList<Integer>();
		List listOfCommand = gObject.getListOfCommand();
		for (int i = 0; i < listOfCommand.size(); ++i) {
			GCommand cmd = (GCommand) listOfCommand.get(i);
			for (int c = 0; c < cmd.getUpdateList().size(); ++c) {
				// The contains check keeps each id once, even when several commands list it.
				if (!listOfComplete.contains(cmd.getUpdateList().get(c))) {
					listOfComplete.add(cmd.getUpdateList().get(c));
				}
			}

		}

		List listOfInput = gObject.getListOfId();
		IGlobalUpdateInput input;
		for (int i = 0; i < listOfInput.size(); ++i) {
			input = (IGlobalUpdateInput) listOfInput.get(i);
			if (isSelected(gObject, input)) {
				if (input.isMatched()) {
					if (listOfComplete.contains(input.getId())) {
						input.setSaveStatus(1);
						++this.done;
					} else {
						input.setSaveStatus(-1);
						++this.fail;
					}
				} else
					++this.mismatch;
			}
		}

		this.nochange = (this.mismatch + this.fail);
	}

	/**
	 * Input range 1 treats every input as selected; otherwise the input's own flag decides.
	 */
	private boolean isSelected(GUpdateObject gObject,
			IGlobalUpdateInput globalUpdateInput) {
		if ((gObject.isInputRange(1))
				|| (globalUpdateInput.isSelected()))
			return true;
		return false;
	}

	/**
	 * Runs only when there are inputs. It lets the user pick rows in the result dialog, then
	 * choose an open record list to store them in, and reports whether the save completed.
	 */
	private void showDetails() {
		if (this.globalupdate.getEssence().getListOfId().size() > 0) {
			SaveResultDialog detailDialog = new SaveResultDialog(getShell(),
					this.globalupdate.getEssence());
			// A null result from the result dialog ends the method here with no message.
			List details = detailDialog.open();
			if (details != null) {
				SelectOneDialog selection = new SelectOneDialog(this.getShell(),
						null);
				selection.setTitle(this.messages
						.getString("DIALOG_STAT_RECORDLIST"));

				// Only record lists with STATUS 'e' are offered, in id order; saveRecordList sets
				// the chosen row to 'n', so that list is not offered again.
				String sql = new StringBuilder()
						.append("SELECT \"RECLISTID\" FROM ")
						.append(Config.getSchema())
						.append(".\"RECORDLIST\" WHERE \"STATUS\" = 'e'")
						.append(" ORDER BY \"RECLISTID\"").toString();
				List idList = new ArrayList();

				DbParam db = DbConfig.getInstance();
				ResultSet rs = null;
				try {
					rs = db.retrieveResultSet(sql);
					// The first next() tests for any row; the do-while then reads that row and
					// each one after it.
					if (rs.next()) {
						do {
							idList.add(rs.getString("RECLISTID"));
						} while (rs.next());
					}
				} catch (SQLException e) {
					// A query failure is logged and reported as an error, and no list is offered.
					idList = null;
					Logger.getLogger(getClass()).error("Cannot retrieve record list.", e);
					Messenger.error(this.getShell(), "Cannot retrieve record list.");
					// The return still runs the finally block, so the result set is released.
					return;
				} finally {
					db.releaseStatement(rs);
				}

				if ((idList != null) && (idList.size() > 0)) {
					String[] ids = (String[]) idList.toArray(new String[idList
							.size()]);
					// Each description is the fixed prefix followed by the id, so id 12 is shown
					// as Record List No.12.
					String[] desc = new String[ids.length];
					for (int i = 0; i < ids.length; ++i)
						desc[i] = new StringBuilder().append(
								"Record List No.").append(ids[i]).toString();
					selection.setValue(desc, ids);
					Object listNumber = selection.open();
					if (listNumber != null) {
						// The chosen value goes through Integer.parseInt, which throws
						// NumberFormatException for text that is not an integer.
						if (saveRecordList(details, Integer.parseInt(listNumber
								.toString())))
							Messenger
									.showCustom(
											null,
											SWT.ICON_INFORMATION,
											this.messages
													.getString("GLOBALUPDATE"),
											this.messages
													.getString("MESSAGE_SAVECOMPLETE"));
						else
							Messenger
									.showCustom(
											null,
											SWT.ICON_INFORMATION,
											this.messages
													.getString("GLOBALUPDATE"),
											this.messages
													.getString("MESSAGE_SAVEINCOMPLETE"));
					} else
						Messenger.showCustom(null, SWT.ICON_INFORMATION,
								this.messages.getString("GLOBALUPDATE"),
								this.messages.getString("DIALOG_STAT_CANCEL"));
				} else
					Messenger.showCustom(null, SWT.ICON_INFORMATION,
							this.messages.getString("GLOBALUPDATE"),
							this.messages.getString("DIALOG_STAT_NOLIST"));
			}
		}
	}

	/**
	 * Asks for a list name, then rewrites the chosen RECORDLIST row, inserts the given ids into
	 * its RECLIST table, refreshes NUM_REC and commits it all at once. It returns true only after
	 * that commit; a cancelled name dialog returns false with no database work.
	 */
	private boolean saveRecordList(List idList, int recordListId) {
		String name;
		DialogSimpleText dialog = new DialogSimpleText(this.getShell(),
				SWT.NONE);
		dialog.setText(this.messages.getString("DIALOG_STAT_LISTNAME"));
		dialog.setInput(null);
		name = dialog.open();
		if (name != null) {
			// Single quotes in the name are doubled to keep the SQL literal intact: a name ab'c is
			// written as 'ab''c'.
			String sql = new StringBuilder()
					.append("UPDATE ")
					.append(Config.getSchema())
					.append(".RECORDLIST SET \"REC_TYPE\" = '")
					.append(this.globalupdate.getEssence().getRecordType())
					.append("',")
					.append("\"STAFFID\" = ")
					.append(LmSession.getCurrentStaff().getStaffId())
					.append(",")
					.append("\"UPDATED\" = CURRENT_TIMESTAMP, ")
					.append("\"RECLISTNAME\" = '")
					.append(name.replace("'", "''"))
					.append("',\"STATUS\" = 'n' ")
					.append("WHERE \"RECLISTID\" = ").append(recordListId)
					.toString();
			DbParam db = DbConfig.getInstance();
			try {
				db.updateRecord(sql);

				// The table name is RECLIST followed by the list id as formatted by
				// StringOperator.fillNumberZero with the argument 3.
				String table = new StringBuilder("RECLIST")
						.append(StringOperator.fillNumberZero(new StringBuilder().append(
								recordListId).toString(), 3)).toString();
				// Each entry's toString is placed directly into the VALUES clause, one INSERT per
				// entry.
				for (int i = 0; i < idList.size(); ++i) {
					String id = idList.get(i).toString();
					if (id != null) {
						sql = new StringBuilder().append("INSERT INTO ")
								.append(Config.getSchema()).append(".\"")
								.append(table).append("\"(\"RECID\") VALUES(")
								.append(id).append(")")
								.toString();
						db.updateRecord(sql);
						db.setSavePoint();
					}
				}

				// The record list screens show NUM_REC, so it is set to what the table now holds.
				sql = new StringBuilder().append("UPDATE ").append(Config.getSchema())
						.append(".RECORDLIST SET \"NUM_REC\" = (SELECT COUNT(*) FROM ")
						.append(Config.getSchema()).append(".\"").append(table).append("\")")
						.append(" WHERE \"RECLISTID\" = ").append(recordListId).toString();
				db.updateRecord(sql);

				// Every insert plus the status update become permanent here together. A failure
				// before this logs the exception with the last SQL, rolls back and returns false.
				db.commit();
				return true;
			} catch (SQLException e) {
				// Because sql is reassigned before each statement runs, the logged text is the
				// statement that failed.
				Logger.getLogger(getClass()).error(
						new StringBuilder(e.toString()).append("SQL:").append(sql).toString());
				// The rollback undoes the row update and the inserts made since the last commit,
				// and the method then returns false.
				db.rollback();
			}
		}

		return false;
	}

	/**
	 * Calls prepareInput again with the same arguments as doIt, then runs each command in order
	 * and returns false at the first one that fails. It returns true only when there is at least
	 * one command and every command succeeds; an empty command list returns false.
	 */
	private boolean newTypeUpdate(DbParam db, GUpdateObject gObject, ThreadProgress pObject) throws SQLException {
		ArrayList<Integer> changed = new ArrayList<Integer>();
		List listOfCommand = gObject.getListOfCommand();
		if (listOfCommand.size() > 0) {
			GCommandManager.prepareInput(gObject.getListOfId(),
					gObject.isInputRange(2));

			for (int c = 0; c < listOfCommand.size(); ++c) {
				GCommand command = (GCommand) listOfCommand.get(c);
				if (!GCommandManager.updateCommand(command, gObject)) {
					return false;
				}
				ArrayList<Integer> updated = command.getUpdateList();
				for (int u = 0; u < updated.size(); ++u) {
					Integer id = updated.get(u);
					if (!changed.contains(id))
						changed.add(id);
				}
			}
			return true;
		}
		return false;
	}
}
