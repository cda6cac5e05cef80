/*
 * Drives the patron management screen: it builds the composite and its search controller, attaches
 * the button handlers and opens record editor tabs for patrons. Most handlers read the patron
 * selected in the search table, then call openRETab with a mode value, run a merge or delete
 * through PatronManagementLogic and rerun the search, print the table, or start a previous or next
 * search through searchPrevNext. openRETab and each editor tab's dispose listener share
 * numberOfTabItem, which caps the editors open at once at MAX_RE. Handlers run only after the
 * constructor has built ptnComp, ptnSearchController and ptnLogic.
 */
package com.lm.circulation.patronmanagement.impl.view;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.circulation.patronmanagement.PatronManagementLogic;
import com.lm.circulation.patronmanagement.data.PatronBriefData;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.recordeditor.REContext;
import com.lm.common.recordmanager.recordeditor.REContextPreparation;
import com.lm.common.recordmanager.recordeditor.REController;
import com.lm.common.recordmanager.recordeditor.RecLockHandleForRE;
import com.lm.common.report.ReportBuilder;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class PatronManagementController implements LmComponent
{
	
	/**
	 * Upper bound on editor tabs open at once. openRETab refuses when the count reaches it, so a
	 * sixth editor is never created and reControllers, sized from it, is never written past slot
	 * 4.
	 */
	private static final int MAX_RE = 5;
	
	public static final int COLUMN_PATRONID = 0;
	public static final int COLUMN_UNIVERSITYID = 1;
	public static final int COLUMN_NAME = 2;
	public static final int COLUMN_BARCODE = 3;
	public static final int COLUMN_CLASS = 4;
	public static final int COLUMN_STATUS = 5;
	
	public static final int LIMIT_RECORD = 5000;
	
	/**
	 * Held per instance, so each screen keeps its own count. openRETab increments it and
	 * each editor tab's dispose listener decrements it. It is used both as the next reControllers
	 * slot and to work out the tab index to select.
	 */
	private int numberOfTabItem = 0;
	/**
	 * Holds each editor controller in the slot given by the tab count at the moment it was opened.
	 */
	private REController[] reControllers;
	
	/**
	 * Static, so every instance of this controller reads the same bundle; the constructor and
	 * setLanguage each replace it.
	 */
	static ResourceBundle appLang;
	PatronManagementComposite ptnComp;
	PatronSearchController ptnSearchController;
	PatronManagementLogic ptnLogic;
	
	
	private LmComponentContext context = null;
	private boolean closed = false;
	
	/**
	 * Order matters: the composite must exist before the search controller is placed in its search
	 * area and before setListener and checkUserPermission touch its buttons. ptnLogic is created
	 * after the listeners are attached, which works because handlers read it only when clicked.
	 * The screen is handed to the parent tab last.
	 */
	public PatronManagementController(Composite parent, LmComponentContext context)
	{
		reControllers = new REController[MAX_RE];
		this.context = context;
		
		appLang = ResourceBundle.getBundle("com.lm.circulation.patronmanagement.message.patronmanagement_lang", Config.getLocale());
		
		ptnComp = new PatronManagementComposite(parent, SWT.NONE);
		
		
		ptnSearchController = new PatronSearchController(ptnComp.ptnSearchComp, SWT.NONE);
		
		
		setListener();
		
		checkUserPermission();
		
		ptnLogic = new PatronManagementLogic();
		
		context.getParentTab().setControl(ptnComp);
		
	}
	
	public Composite getComposite()
	{
		return ptnComp;
	}
	
	/**
	 * checking whether the user has permission to do each button in
	 * this user screen
	 */
	public void checkUserPermission()
	{
		// Each check only disables a button and none re-enables one, so a button disabled here
		// stays disabled when show() runs this again. The view permission also governs the print
		// button.
		if(!LmSession.hasPermission(125))
		{
			ptnComp.newButton.setEnabled(false);
		}
		if(!LmSession.hasPermission(127))
		{
			ptnComp.editButton.setEnabled(false);
		}
		if(!LmSession.hasPermission(126))
		{
			ptnComp.viewButton.setEnabled(false);
			ptnComp.printButton.setEnabled(false);
		}
		if(!LmSession.hasPermission(128))
		{
			ptnComp.deleteButton.setEnabled(false);
		}
		if(LmSession.hasPermission(127) && LmSession.hasPermission(128))
		{
		}
	}
	
	/**
	 * Opens a tab showing Record Editor.
	 * 
	 * @param recType		who wants to open the Record Editor
	 * 						(either user/patron, callslip, or reciprocal user).
	 * @param recId			id of the record to open (see the operationMode).
	 * @param recIdList		list of record ids to browse in the Record Editor.
	 * @param operationMode	the mode the Record Editor is opened in.
	 */
	private void openRETab(char recType, int recId, RecordIdList recIdList, int operationMode)
	{
		// Editor messages come from the record editor's own bundle, loaded for the configured
		// language and country, not from appLang.
		ResourceBundle bundle = 
			ResourceBundle.getBundle("com.lm.catalogue.newedit.message.MessagesBundleNEController", new Locale(Config.getLanguage(), Config.getCountry()));
		
		// prevent too much REs opened at a time.
		if(numberOfTabItem == MAX_RE)
		{
			Messenger.warn(ptnComp.getShell(), bundle.getString("msgBoxTooMuchRETabTitle"),
					bundle.getString("msgBoxTooMuchRETab"));
			return;
		}
		
		// can the user access records among the branches?
		if(!RecLockHandleForRE.canAccessAcrossBranch(operationMode, recId, recType))
		{
			Messenger.error(ptnComp.getShell(), bundle.getString("Error"), 
					RecLockHandleForRE.msgNoPermission104);	
			return;
		}
		
		// can the record be opened?
		if(!RecLockHandleForRE.isRecordCanOpen(operationMode, recId, recType))
		{
			Messenger.error(ptnComp.getShell(), bundle.getString("Error"), 
					bundle.getString("msgBoxRecordIsLocked"));
			return;		
		}	
		
		REContext reContext = 
			REContextPreparation.prepareREContextForEditor(ptnComp.getShell(), recType, recId, recIdList, operationMode);
		
		// revert everything on canceling
		if(reContext == null)
			return;

		// The controller goes into the slot equal to the current count, before the count is
		// incremented below; with two editors open it lands in slot 2.
		REController reCtrller = new REController(ptnComp.getTabFolder(), SWT.NONE, reContext);
		reControllers[numberOfTabItem] = reCtrller;
		
		reCtrller.openRecordEditor();
		
		CTabItem currentTabItem = ptnComp.createTab(reCtrller.getUIComposite());
		// add listener to the create tab item to detect disposed.
		currentTabItem.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				// Closing any editor tab, whichever one it is, frees one place under MAX_RE.
				numberOfTabItem--;
			}
		});
		reCtrller.setCTabItemThatBelongTo(currentTabItem);
		// The count is incremented before it is used as the tab index, so opening the first editor
		// selects index 1 and opening the third selects index 3.
		ptnComp.getTabFolder().setSelection(++numberOfTabItem);
	}
	
	/**
	 * Every handler that needs a patron reads the table selection at click time and shows a
	 * warning instead of acting when nothing is selected.
	 */
	public void setListener()
	{
		ptnComp.copyButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) 
			{
				PatronBriefData selectedPatron = ptnSearchController.getSelectedPatron();
				if(selectedPatron != null)
				{
					// Copy passes no id list and mode -1, new passes 0, edit 1 and view 2. Edit
					// and view also pass the search result's id list so the editor can browse
					// those records.
					openRETab('p',
							selectedPatron.getPatronID(),
							null,
							-1);
				}
				else
				{
					Messenger.warn(ptnComp.getShell(), appLang.getString("PatronManagementController.warning"), 
							appLang.getString("PatronManagementController.MsgBoxPlzSelectPatronForCopy"));
				}
			}
			
		});
		
		ptnComp.newButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent arg0) 
			{
				// record id is not used when the record is new.
				openRETab('p', 0, null, 0);
			}
		});
		
		ptnComp.editButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) 
			{
				PatronBriefData selectedPatron = ptnSearchController.getSelectedPatron();
				if(selectedPatron != null)
				{
					openRETab('p', 
							selectedPatron.getPatronID(), 
							ptnSearchController.retrieveRecordIdList(),
							1);
				}
				else
				{
					Messenger.warn(ptnComp.getShell(), appLang.getString("PatronManagementController.warning"), 
							appLang.getString("PatronManagementController.MsgBoxPlzSelectPatronForEdit"));
				}
			}
			
		});
		
		ptnComp.viewButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) 
			{
				PatronBriefData selectedPatron = ptnSearchController.getSelectedPatron();
				if(selectedPatron != null)
				{
					openRETab('p', 
							selectedPatron.getPatronID(),
							ptnSearchController.retrieveRecordIdList(),
							2);
				}
				else
				{
					Messenger.warn(ptnComp.getShell(), appLang.getString("PatronManagementController.warning"), 
							appLang.getString("PatronManagementController.MsgBoxPlzSelectPatronForView"));
				}
			}
			
		});
		
		ptnComp.mergeButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) 
			{
				PatronBriefData primaryPatron = ptnSearchController.getSelectedPatron();
				if( primaryPatron == null)
				{
					Messenger.warn(ptnComp.getShell(), appLang.getString("PatronManagementController.warning"), 
							appLang.getString("PatronManagementController.MsgBoxPlzSelectPriPatronForMerge"));
					return;
				}
				
				// The secondary patron is picked in a separate search dialog; a null result means
				// the dialog closed without a choice, and the merge is dropped.
				PatronSearchDialog ptnSearchDialog = new PatronSearchDialog(ptnComp.getShell());
				ptnSearchDialog.setText(appLang.getString("PatronManagementController.MsgBoxPlzSelectSecPatronForMergeTitle"));
				ptnSearchDialog.setNoSelectionMessage(appLang.getString("PatronManagementController.MsgBoxPlzSelectSecPatronForMerge"));
				PatronBriefData secondaryPatron = (PatronBriefData)ptnSearchDialog.open();
				if(secondaryPatron == null)
					return;
				
				// Merging a record with itself is refused before the logic layer is called.
				if(secondaryPatron.getPatronID() == primaryPatron.getPatronID())
				{
					Messenger.error(ptnComp.getShell(), appLang.getString("PatronManagementController.error"), 
							appLang.getString("PatronManagementController.MsgBoxCannotMergeSameRecord"));
					return;
				}
				
				boolean success = ptnLogic.mergePatron(primaryPatron.getPatronID(), secondaryPatron.getPatronID(), ptnComp.getShell());
				if(success)
				{
					Messenger.info(ptnComp.getShell(), appLang.getString("PatronManagementController.success"), 
							appLang.getString("PatronManagementController.MsgBoxMergeSuccess1") +
							secondaryPatron.getPatronID() + 
							appLang.getString("PatronManagementController.MsgBoxMergeSuccess2") + 
							primaryPatron.getPatronID() +
							appLang.getString("PatronManagementController.MsgBoxMergeSuccess3"));
					// A successful merge reruns the last search so the table reflects the change.
					ptnSearchController.searchAgain();
				}
				else
				{
					// On failure both ids appear in the message and the table is not refreshed.
					Messenger.error(ptnComp.getShell(), appLang.getString("PatronManagementController.fail"), 
							appLang.getString("PatronManagementController.MsgBoxMergeFail1") +
							secondaryPatron.getPatronID() + 
							appLang.getString("PatronManagementController.MsgBoxMergeFail2") + 
							primaryPatron.getPatronID() +
							appLang.getString("PatronManagementController.MsgBoxMergeFail3"));
				}
			}
			
		});
		
		ptnComp.deleteButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent arg0)
			{
				int ptnID = 0;
				PatronBriefData selectionPatron = ptnSearchController.getSelectedPatron();
				if(selectionPatron == null)
				{
					Messenger.warn(ptnComp.getShell(), appLang.getString("PatronManagementController.warning"), 
							appLang.getString("PatronManagementController.MsgBoxPlzSelectPatronForDelete"));
					return;
				}
				else
				{
					ptnID = selectionPatron.getPatronID();
				}
				
				// Only an explicit NO aborts; any other answer from ask goes on to delete.
				int ans = Messenger.ask(ptnComp.getShell(), appLang.getString("PatronManagementController.confirmation"), 
						appLang.getString("PatronManagementController.MsgBoxSureToDeletePatron"));
				if(ans == SWT.NO)
					return;
				
				// A failed delete does nothing further here and leaves the table as it was.
				boolean success = ptnLogic.deletePatron(ptnID, ptnComp.getShell());
				if(success)
				{
					ptnSearchController.searchAgain();
				}
			}
		});
		
		ptnComp.printButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) 
			{
				// An empty result table produces no report. Otherwise the report is built from the
				// table rows using the patron search template.
				if(ptnSearchController.ptnSearchComp.table.getItemCount() == 0)
					return;
				
				ReportBuilder rptBuilder = new ReportBuilder();
				rptBuilder.setJasperFile("./reporttemplate/circulation/PatronSearchResult.jrxml");
				rptBuilder.generateJPReport(ptnSearchController.ptnSearchComp.table);
				rptBuilder.showReportDlg(ptnComp.getShell());
			}
			
		});
		
		ptnComp.previousButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) 
			{
				searchPrevNext('p');
			}
			
		});
		
		ptnComp.nextButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) 
			{
				searchPrevNext('n');
			}
			
		});
		
	}
	
	/**
	 * Reloads the shared bundle for the given locale and relabels the buttons listed. Handler
	 * messages also pick up the new bundle, because each handler calls getString at click time.
	 */
	public void setLanguage(String lang, String country)
	{
		appLang = ResourceBundle.getBundle("com.lm.circulation.patronmanagement.message.patronmanagement_lang", new Locale(lang, country));
		
		ptnComp.newButton.setText(appLang.getString("NEW_BUTTON"));
		ptnComp.editButton.setText(appLang.getString("EDIT_BUTTON"));
		ptnComp.viewButton.setText(appLang.getString("VIEW_BUTTON"));
		ptnComp.deleteButton.setText(appLang.getString("DELETE_BUTTON"));
		ptnComp.printButton.setText(appLang.getString("PRINT_BUTTON"));
		ptnComp.previousButton.setText(appLang.getString("PREVIOUS_BUTTON"));
		ptnComp.nextButton.setText(appLang.getString("NEXT_BUTTON"));
	}

	/**
	 * Finds an extreme value among the rows now shown and passes it to the general search. 'p'
	 * sets compareType to 1, which replaces searchValue whenever it compares greater, so the loop
	 * ends on the smallest value; 'n' sets -1 and ends on the largest. Any other character, no
	 * earlier search expression, or an empty row list returns at once.
	 */
	private void searchPrevNext(char prevOrNext) 
	{
		int compareType = 1;
		
		if(prevOrNext == 'p')
			compareType = 1;
		else if(prevOrNext == 'n')
			compareType = -1;
		else
			return;
			
		if(ptnSearchController.previousSearchExpression == null)
			return;
		
		String strategy = ptnSearchController.previousSearchExpression.getStrategy();
		String indexType = ptnSearchController.previousSearchExpression.getIndexType();
		String searchValue = "";
		
		if(ptnSearchController.getPatronDataList().size() == 0)
			return;

		Vector<PatronBriefData> allData = ptnSearchController.getPatronDataList();
		int ptnSize = allData.size();
		if(strategy.equalsIgnoreCase("INDEX"))
		{
			if(indexType.equalsIgnoreCase("BARCODE"))
			{
				// Comparison is lexicographic through String.compareTo. For barcodes "B2", "A10"
				// and "A9", previous picks "A10" and next picks "B2".
				searchValue = allData.get(0).getBarcode();
				for(int i = 1; i < ptnSize; i++)
				{
					String compareValue = allData.get(i).getBarcode();
					if( Integer.signum(searchValue.compareTo(compareValue)) == compareType)
					{
						searchValue = compareValue;
					}
						
				}
			}
			else if(indexType.equalsIgnoreCase("UNIVID"))
			{
				searchValue = allData.get(0).getUniversityID();
				for(int i = 1; i < ptnSize; i++)
				{
					String compareValue = allData.get(i).getUniversityID();
					if( Integer.signum(searchValue.compareTo(compareValue)) == compareType)
					{
						searchValue = compareValue;
					}
				}
			}
			else if(indexType.equalsIgnoreCase("FNAME") ||
					indexType.equalsIgnoreCase("LNAME") ||
					indexType.equalsIgnoreCase("FULLNAME"))
			{
				// All three name index types compare by getName.
				searchValue = allData.get(0).getName();
				for(int i = 1; i < ptnSize; i++)
				{
					String compareValue = allData.get(i).getName();
					if( Integer.signum(searchValue.compareTo(compareValue)) == compareType)
					{
						searchValue = compareValue;
					}
				}
			}
			ptnSearchController.generalSearch.searchPreviousNextByIndex('p', prevOrNext, indexType, searchValue);
		}
		// by record id
		else
		{
			// Record ids compare as ints: with ids 40, 12 and 57, previous sends 12 and next sends
			// 57.
			int searchPtnID = allData.get(0).getPatronID();
			
			if(compareType == 1)
			{
				for(int i = 1; i < ptnSize; i++)
				{
					int compareValue = allData.get(i).getPatronID();
					if(searchPtnID > compareValue)
						searchPtnID = compareValue;			
				}
			}
			else // compareType == -1
			{
				for(int i = 1; i < ptnSize; i++)
				{
					int compareValue = allData.get(i).getPatronID();
					if(searchPtnID < compareValue)
						searchPtnID = compareValue;			
				}
			}
			ptnSearchController.generalSearch.searchPreviousNextByRecordID('p', prevOrNext, searchPtnID);
		}
	}

	/**
	 * Brings this screen's tab to the front of its folder, then reapplies the permission checks
	 * against the current session.
	 */
	public void show() {
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
		checkUserPermission();
		
	}

	/**
	 * Disposes the parent tab only if it is still alive, so a second call does not dispose it
	 * again; this path returns 1.
	 */
	public int close() {
		closed = true;
		
		if(closed)
		{
			if(!context.getParentTab().isDisposed()) {
				context.getParentTab().dispose();
			}
			
			return 1;
		}
		
		return 0;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean checkDirty()
	{
		// nothing is dirty.
		return false;
	}

	public void updatePermission(Staff obj) {
		
	}
}
