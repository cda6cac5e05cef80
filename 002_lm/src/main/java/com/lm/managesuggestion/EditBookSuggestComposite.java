/*
 * Builds the form for editing one book suggestion record and handles its four actions. The
 * constructor lays out labelled fields and a branch combo, copies the record into them, and then
 * wires the buttons. Save, Import and Delete all write through MSBookSuggestDbConnector in the
 * same way: a failure result leads to an error message and rollBackDB, and success leads to
 * commitDB. Save and Import first run checkConstraints and then updateBookSuggestRecord, which
 * writes the form back into the same record object the caller passed in. Each finished action ends
 * the dialog by disposing the surrounding shell.
 */
package com.lm.managesuggestion;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMCombo;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMText;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class EditBookSuggestComposite extends Composite {

	protected Shell shell;
	private MSBookSuggestRecord bookSuggestRecord;
	/**
	 * Parallel lists filled together by loadBranchData: the text shown at combo index i belongs to
	 * the branch ID at branchDataList index i, which is how a selection is turned back into an ID.
	 */
	ArrayList<String> branchDisplayList = new ArrayList<String>();
	ArrayList<Object> branchDataList = new ArrayList<Object>();
	
	LMText txtAuthor;
	LMText txtTitle;
	LMText txtEdition;
	LMText txtPublisher;
	LMText txtIsn;
	LMText txtYear;
	LMText txtNote;
	LMCombo cmbForBranch;
	LMButton btnCancel;
	LMButton btnSave;
	LMButton btnImport;
	LMButton btnDelete;
	/**
	 * Initialised before the constructor body runs, so createContents can already read its
	 * localised label texts; the locale is built from Config's language and country.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.managesuggestion.message.ManageSuggestionResourceBundle",
			new Locale(Config.getLanguage(), Config.getCountry()));
	
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param bookSuggestRecord 
	 */
	public EditBookSuggestComposite(Composite parent, MSBookSuggestRecord bookSuggestRecord) {
		super(parent, SWT.NONE);
		this.shell = parent.getShell();
		setBackground(Config.getTheme().getBgBase());
		setLayout(new FormLayout());
		
		this.bookSuggestRecord = bookSuggestRecord;
		
		// Order matters: the widgets must exist before loadDataToDialog fills them and before
		// registerEvent attaches listeners to the buttons.
		createContents();
		loadDataToDialog();
		
		registerEvent();
		
	}

	private void createContents() {
		LMLabel lblAuthor = new LMLabel(this, SWT.NONE, messages.getString("Label.Author"));
		// The label column starts here; every later label is anchored below the previous one, and
		// each text field sits to the right of its own label, so inserting a field means
		// re-pointing the next label's anchor.
		lblAuthor.onPosition	(0, 5, 0, 29, 0, 5, 0, 90);
		
		txtAuthor = new LMText(this, SWT.BORDER);
		txtAuthor.attachDetailedRightOf	(lblAuthor, 0, 0, lblAuthor, 0, 0, lblAuthor, 0, 5, null, 0, 400);
		
		LMLabel lblTitle = new LMLabel(this, SWT.NONE, messages.getString("Label.Title"));
		lblTitle.attachDetailedBottomOf	(lblAuthor, 0, 5, lblAuthor, 0, 29, lblAuthor, 0, 0, lblAuthor, 0, 0);
		
		txtTitle = new LMText(this, SWT.BORDER);
		txtTitle.attachDetailedRightOf	(lblTitle, 0, 0, lblTitle, 0, 0, lblTitle, 0, 5, null, 0, 400);
		
		LMLabel lblEdition = new LMLabel(this, SWT.NONE, messages.getString("Label.Edition"));
		lblEdition.attachDetailedBottomOf	(lblTitle, 0, 5, lblTitle, 0, 29, lblTitle, 0, 0, lblTitle, 0, 0);
		
		txtEdition = new LMText(this, SWT.BORDER);
		txtEdition.attachDetailedRightOf(lblEdition,0,0,lblEdition,0,0,lblEdition,0,5,null,0,150);
		
		LMLabel lblPublisher = new LMLabel(this, SWT.NONE, messages.getString("Label.Publisher"));
		lblPublisher.attachDetailedBottomOf(lblEdition, 0, 5, lblEdition, 0, 29, lblEdition, 0, 0, lblEdition, 0, 0);
		
		txtPublisher = new LMText(this, SWT.BORDER);
		txtPublisher.attachDetailedRightOf	(lblPublisher, 0, 0, lblPublisher, 0, 0, lblPublisher, 0, 5, null, 0, 400);
		
		LMLabel lblIsn = new LMLabel(this, SWT.NONE, messages.getString("Label.Isn"));
		lblIsn.attachDetailedBottomOf(lblPublisher, 0, 5, lblPublisher, 0, 29, lblPublisher, 0, 0, lblPublisher, 0, 0);
		
		txtIsn = new LMText(this, SWT.BORDER);
		txtIsn.attachDetailedRightOf(lblIsn, 0, 0, lblIsn, 0, 0, lblIsn, 0, 5, null, 0, 250);
		
		LMLabel lblYear = new LMLabel(this, SWT.NONE, messages.getString("Label.Year"));
		lblYear.attachDetailedBottomOf(lblIsn, 0, 5, lblIsn, 0, 29, lblIsn, 0, 0, lblIsn, 0, 0);
		
		txtYear = new LMText(this, SWT.BORDER);
		txtYear.attachDetailedRightOf(lblYear, 0, 0, lblYear, 0, 0, lblYear, 0, 5, null, 0, 150);
		
		LMLabel lblNote = new LMLabel(this, SWT.NONE, messages.getString("Label.Note"));
		lblNote.attachDetailedBottomOf(lblYear, 0, 5, lblYear, 0, 29, lblYear, 0, 0, lblYear, 0, 0);
		
		txtNote = new LMText(this, SWT.BORDER);
		txtNote.attachDetailedRightOf(lblNote, 0, 0, lblNote, 0, 0, lblNote, 0, 5, null, 0, 400);
		
		LMLabel lblForBranch = new LMLabel(this, SWT.NONE, messages.getString("Label.ForBranch"));
		lblForBranch.attachDetailedBottomOf(lblNote, 0, 5, lblNote, 0, 29, lblNote, 0, 0, lblNote, 0, 0);
		
		// Must run before the combo is built, because the combo is given the two lists filled
		// here.
		loadBranchData();
		cmbForBranch = new LMCombo(this, SWT.BORDER, branchDisplayList, branchDataList, 0);

		cmbForBranch.attachDetailedRightOf(lblForBranch, 0, 0, lblForBranch, 0, 0, lblForBranch, 0, 5, null, -1, 0);

		btnCancel = new LMButton(this, SWT.NONE, "Cancel", null);
		// Cancel is pinned to the bottom-right corner; Save, Import and Delete are each chained to
		// the left of the button before them, giving the left-to-right order Delete, Import, Save,
		// Cancel.
		btnCancel.onPosition(100, -29, 100, -5, -1, 0, 100, -5);
		
		// In SWT a single ampersand marks a mnemonic, so the doubled one shows a literal ampersand
		// in the caption.
		btnSave = new LMButton(this, SWT.NONE, "Save && Close", null);
		btnSave.attachDetailedLeftOf(btnCancel, 0, 0, btnCancel, 0, 0, null, -1, 0, btnCancel, 0, -5);
		
		btnImport = new LMButton(this, SWT.NONE, "Import", null);
		btnImport.attachDetailedLeftOf(btnSave, 0, 0, btnSave, 0, 0, null, -1, 0, btnSave, 0, -5);
		
		btnDelete = new LMButton(this, SWT.NONE, "Delete", null);
		btnDelete.attachDetailedLeftOf(btnImport, 0, 0, btnImport, 0, 0, null, -1, 0, btnImport, 0, -5);
		
		// Called after every widget above exists, with the parent shell as argument.
		ConfigGui.setControlProperties(shell);
				
	}

	private void registerEvent() {
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int answer = Messenger.ask(shell, messages.getString("Ask.CancelEdit"));
				if (answer == SWT.YES) {
					shell.dispose();
				}
			}
		});
		
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Confirmation comes before validation here, whereas Import validates before
				// asking.
				int answer = Messenger.ask(shell, messages.getString("Ask.ConfirmSave"));
				if (answer == SWT.YES) {
					boolean canSave = checkConstraints();
					if(canSave){
						// Copies the form into the record before the write, so the caller's record
						// object holds the edited values even when the update then fails.
						updateBookSuggestRecord();
						int dbStatus = MSBookSuggestDbConnector.updateBookSuggestToDB(bookSuggestRecord);
						// A status of -1 is treated as failure and rolled back, and the window
						// stays open.
						if(dbStatus == -1){
							Messenger.error(shell, messages.getString("Error.SaveBookSuggest")+bookSuggestRecord.getId());
							MSBookSuggestDbConnector.rollBackDB();
							return;
						} else {
							MSBookSuggestDbConnector.commitDB();
						}
					
						shell.dispose();
					}
				}
			}
		});		
		
		btnImport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// This record must have a patron ID in a patron data base
				// before we can move it.
				if (bookSuggestRecord.getPatronId() == -1) {
					Messenger.error(shell, messages.getString("Error.PatronNotFound") + bookSuggestRecord.getPatronId());
					return;
				} 
				
				// Construct list of contraints that must be satified before
				// any book can be moved.
				boolean canImport = checkConstraints();
				if(!canImport){
					return;
				}
				// Asked only after the patron and field checks pass, so the user is never asked to
				// confirm a record that cannot be imported.
				int answer = Messenger.ask(shell, messages.getString("Ask.ImportRecord"));
				if(answer==SWT.YES){
					updateBookSuggestRecord();
					//Create ACQ request
					boolean  createRequestSuccess = ManageSuggestWorkflow.createACQRequest(bookSuggestRecord);
						if (!createRequestSuccess){
							Messenger.error(shell, 	messages.getString("Error.CanNotCreateRequest"));
							MSBookSuggestDbConnector.rollBackDB();
							return;
						}
					
					//Delete MSbooksuggestRecord
					int dbStatus = MSBookSuggestDbConnector.deleteBookSuggestFromDB(bookSuggestRecord);

					// commitDB is reached only after both the request creation and this delete
					// report success; a failure in either is followed by rollBackDB, and the
					// window stays open.
					if(dbStatus == -1){
						Messenger.error(shell, messages.getString("Error.DeleteBookSuggest")+bookSuggestRecord.getId());
						MSBookSuggestDbConnector.rollBackDB();
						return;
					} else {
						MSBookSuggestDbConnector.commitDB();
					}
					shell.dispose();
				}
			}
		});
		
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int answer = Messenger.ask(shell, messages.getString("Ask.DeleteRecord"));
				if(answer !=SWT.YES){
					return;
				}
				int dbStatus = MSBookSuggestDbConnector.deleteBookSuggestFromDB(bookSuggestRecord);
				if(dbStatus == -1){
					Messenger.error(shell, messages.getString("Error.DeleteBookSuggest")+bookSuggestRecord.getId());
					MSBookSuggestDbConnector.rollBackDB();
				} else {
					MSBookSuggestDbConnector.commitDB();
				}
				// The shell is closed whether the delete was committed or rolled back.
				shell.dispose();
			}
		});
	}
	
	private void loadBranchData() {
		BranchRow[] branchRows = BranchAndLocation.getBranchSet().getDataSet();
		for (int i = 0; i < branchRows.length; i++) {
			// Branch IDs "???" and "zzz" are left out of the combo, so they can never be selected
			// or saved from this form.
			if(branchRows[i].getBranchId().equals("???") || branchRows[i].getBranchId().equals("zzz"))
				continue;
			String branchId = branchRows[i].getBranchId();
			// Display text is the ID followed by its English name; for example, an ID "B01" named
			// "Central" shows as "B01 - Central".
			String branchDesc = branchId + " - " + branchRows[i].getEn_Name();
			
			branchDisplayList.add(branchDesc);
			branchDataList.add(branchId);
		}
	}

	
	/**
	 * Linear search of branchDataList by ID. It returns the first match's position, which equals
	 * the combo index because the lists are parallel. When the ID is absent it logs an error and
	 * returns -1, for example for a record whose branch is one of the skipped IDs.
	 */
	private int getBranchIndex(String branchId) {
		int retIndex = -1;

		for (int i = 0; i < branchDataList.size(); i++) {
			String cmbBranchId = branchDataList.get(i).toString();
			if (cmbBranchId.equals(branchId)) {
				retIndex = i;
				break;
			}

		}

		if (retIndex == -1) {
			Logger.getLogger(EditBookSuggestComposite.class).error("Can't find branch index of branch list. Branch ID = " + branchId);
		}

		return retIndex;
	}
			
	private void loadDataToDialog() {
		txtAuthor.setText(bookSuggestRecord.getAuthor());
		txtTitle.setText(bookSuggestRecord.getTitle());
		txtEdition.setText(bookSuggestRecord.getEdition());
		txtPublisher.setText(bookSuggestRecord.getPublisher());
		txtIsn.setText(bookSuggestRecord.getIsn());
		txtYear.setText(bookSuggestRecord.getYear());
		txtNote.setText(bookSuggestRecord.getNote());
		
		String branchId = bookSuggestRecord.getBranch();
		int branchIndex = getBranchIndex(branchId);
		
		cmbForBranch.select(branchIndex);
		
	}
	
	private void updateBookSuggestRecord(){
		bookSuggestRecord.setAuthor(txtAuthor.getText());
		bookSuggestRecord.setTitle(txtTitle.getText());
		bookSuggestRecord.setEdition(txtEdition.getText());
		bookSuggestRecord.setPublisher(txtPublisher.getText());
		bookSuggestRecord.setIsn(txtIsn.getText());
		bookSuggestRecord.setYear(txtYear.getText());
		bookSuggestRecord.setNote(txtNote.getText());
		
		// The selected index is mapped back through branchDataList, so the stored value is the
		// bare branch ID, not the display text.
		int selectedIndex = cmbForBranch.getSelectionIndex();
		String branchId = branchDataList.get(selectedIndex).toString(); 
		bookSuggestRecord.setBranch(branchId);
	}
	
	/**
	 * 	Construct a list of constraints that must be satified before any 
	 * 	book can be moved. If any constraint is violated, an error is signaled.
	 */
	private boolean checkConstraints(){
		//get rawData
		String edition = txtEdition.getText();
		// Checks run in the order below and stop at the first failure, so the user sees one error
		// at a time.
		String year = txtYear.getText();
		String isn = txtIsn.getText();
		// Only the title is trimmed, so a title of spaces counts as empty, while the length limits
		// below apply to untrimmed text.
		String Title = txtTitle.getText().trim();

		//check Edition
		if(edition.length() > 4){
			Messenger.error(shell, messages.getString("Error.LengthEdition"));
			return false;
		}

		//check Year
		if(year.length() > 4){
			Messenger.error(shell, messages.getString("Error.LengthYear"));
			return false;
		}
	
		//check Isn
		if(isn.length() > 16){
			Messenger.error(shell, messages.getString("Error.LengthIsn"));
			return false;
		}
		
		//check year is number
		if(!NumberUtils.isNumber(year)){
			// A year of "20a1" passes the four-character limit but fails here; an empty year also
			// fails, since NumberUtils.isNumber returns false for an empty string, so the year is
			// in effect required.
			Messenger.error(shell, messages.getString("Error.NumberYear"));
			return false;
		}
		
		//check Title 
        if(Title.length() == 0){
        	Messenger.error(shell,  messages.getString("Error.InvalidTitle"));
			return false;
	}
		
		// Reached only when every check passed; the Save and Import handlers then go on to update
		// the record.
		return true;
	}
	

}
