/*
 * Builds a settings tab where the user picks one of five record lists from a combo box and adds,
 * edits or deletes its entries. The constructor loads a locale-specific message bundle into a
 * static field, creates SettingsView, wires its buttons and combos to handlers, and installs the
 * view as the parent tab's control. Each button handler dispatches on the static
 * comboBoxChooserIndex to a controller created on first use. It rebuilds the table through
 * createTable only when that controller reports success. The static index and bundle are shared
 * with SettingsView, which reads and rewrites them.
 */
package com.lm.catalogue.settings;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.catalogue.settings.accesspoint.AccessPointController;
import com.lm.catalogue.settings.localtag.LocalTagController;
import com.lm.catalogue.settings.substituteword.SubstituteWordController;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class SettingsController implements LmComponent{

	private boolean closed = false;
	private LmComponentContext context = null;
	private SettingsView view = null;
	/**
	 * Static and reassigned by each constructor; SettingsView reads it directly for its combo
	 * entries, label and dialogs.
	 */
	static ResourceBundle messages;
		
	/*
	 * Store the index of currently selected item in the SettingsView's combo box
	 */
	static int comboBoxChooserIndex = 0;
	/**
	 * Holds the list index from before the last combo change, so SettingsView.checkPermission can
	 * roll back to it when the newly chosen list is denied.
	 */
	static int comboBoxChooserIndexPrev = 0;
	
	// These instance are created lazily (on-demand)
	private SubstituteWordController  substituteWord;
	private AccessPointController accessPoint;
	private LocalTagController localTagA;
	private LocalTagController localTagB;
	private LocalTagController localTagH;
	
	
	public SettingsController(Composite parent, LmComponentContext context) {
		this.context = context;	
		
		// Load resource bundle
		messages = ResourceBundle.getBundle("com.lm.catalogue.settings.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));
		
		// The bundle must be loaded before this line, because the SettingsView constructor already
		// reads SettingsController.messages.
		view = new SettingsView(parent, SWT.NONE);	
		
		/*
		 * Select from combo box
		 */
		view.addComboBoxChooser(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Keep the previous value of comboBoxChooserIndex because
				// comboBoxChooserIndex will be changed in the next statement
				comboBoxChooserIndexPrev = comboBoxChooserIndex;
				// Prev is saved before the new index is stored, because createTable reads the new
				// index and may restore Prev if permission is denied.
				comboBoxChooserIndex = view.getSelectTypeComboBoxChooser();
				view.createTable();
			}	  
		});
		
		/*
		 * Table selection needs no handling
		 */
		view.addTableSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {}
		});
		
		/*
		 * Create event for delete button
		 */
		view.addDeleteSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A "No" answer or no selected row returns false, leaving the table as it is.
				if ( deleteData() ) {
					view.createTable();
				}
			}
		});
		
		/*
		 * Create event for edit button
		 */
		view.addEditSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if ( editData())
					view.createTable();
				
			}
		});
		
		/*
		 * Create event for add button
		 */
		view.addAddSelectionListenner(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if ( addData() )
					view.createTable();				
			}
		});
		
		// addComboBoxType ignores the listener when comboType is null; the view's constructor
		// already ran createTable, which creates it, so the listener is registered here.
		view.addComboBoxType( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				view.setAccessPointParameter(view.getSelectSearchTypeCombo());			
			}			
		});
		
		this.context.getParentTab().setControl(view);
		ConfigGui.setControlProperties(view);
	}	
	
	@Override
	public void show() {
		// Brings this component's tab to the front of its parent and scrolls it into view.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	/*
	 * Common Function
	 */
	/*
	 * Check that a row is selected before deleting or editing it
	 */
	private boolean checkNoSelect(){
	
		// An SWT Table returns -1 from getSelectionIndex when no row is selected.
		if ( view.getSelectTableRow() == -1) {
			Messenger.showCustom(null, SWT.ICON_INFORMATION | SWT.OK, messages.getString("TITLE_NO_SELECTED"), messages.getString("MSG_NO_SELECTED"));
			return false;
		}
		return true;
	}
	private boolean editData()	{

		if (!checkNoSelect()) return false;
		boolean result = true;
		
		// An index matching no case leaves result true, so the caller still rebuilds the table.
		switch (comboBoxChooserIndex) {
		case SettingsView.ACCESS_POINT:
			if (accessPoint == null) {
				// Reuses the controller SettingsView built along with its search-type combo, so
				// the action works on the instance bound to the displayed table.
				accessPoint = view.getAccessPointController();
			}
			result = accessPoint.editRecord(view.getShell(), view.getDataTableRow());
			break;	
		case SettingsView.LOCAL_TAG_A:	
			if (localTagA == null) {
				// Kept apart from the LocalTagController instances SettingsView uses for display;
				// each tag letter gets one instance, reused on later calls.
				localTagA = new LocalTagController('a');
			}
			result = localTagA.editRecord(view.getShell(), view.getDataTableRow());
			break;			
		case SettingsView.LOCAL_TAG_B:
			if (localTagB == null) {
				localTagB = new LocalTagController('b');
			}
			result = localTagB.editRecord(view.getShell(), view.getDataTableRow());
			break;					
		case SettingsView.LOCAL_TAG_H:	
			if (localTagH == null) {
				localTagH = new LocalTagController('h');
			}
			result = localTagH.editRecord(view.getShell(), view.getDataTableRow());
			break;					
		case SettingsView.SUBSTITUTE_WORD:
			if (substituteWord == null) {
				substituteWord = new SubstituteWordController();
			}
			result = substituteWord.editRecord(view.getShell(), view.getDataTableRow());
			break;
		}
		return result;
	}
	private boolean deleteData() {
		if (!checkNoSelect()) return false;
		boolean result = true;
		// Any answer other than YES makes the method return false, so no rebuild happens.
		int response = Messenger.showCustom(null,SWT.ICON_QUESTION | SWT.YES | SWT.NO, messages.getString("TITLE_DELETE_CONFIRM"), messages.getString("MSG_DELETE_CONFIRM"));
	
		if ( response == SWT.YES) {						
			switch (comboBoxChooserIndex) {
			case SettingsView.ACCESS_POINT:
				if (accessPoint == null) {
					accessPoint = view.getAccessPointController();
				}
				// Only the access point controller takes the shell for deletion; the other lists
				// delete with the row alone.
				result = accessPoint.deleteRecord(view.getShell(), view.getDataTableRow());
				break;			
			case SettingsView.LOCAL_TAG_A:	
				if (localTagA == null) {
					localTagA = new LocalTagController('a');
				}
				result = localTagA.deleteRecord(view.getDataTableRow());
				break;					
			case SettingsView.LOCAL_TAG_B:
				if (localTagB == null) {
					localTagB = new LocalTagController('b');
				}
				result = localTagB.deleteRecord(view.getDataTableRow());
				break;					
			case SettingsView.LOCAL_TAG_H:	
				if (localTagH == null) {
					localTagH = new LocalTagController('h');
				}
				result = localTagH.deleteRecord(view.getDataTableRow());
				break;					
			case SettingsView.SUBSTITUTE_WORD:
				if (substituteWord == null) {
					substituteWord = new SubstituteWordController();
				}
				result = substituteWord.deleteRecord(view.getDataTableRow());
				break;
			}
		}
		else {
			result = false;
		}
		return result;
	}
	private boolean addData() {
		
		// No row check and no SUBSTITUTE_WORD case, because SettingsView hides the Add button for
		// that list; unmatched indexes return false.
		boolean result = false;
		
		switch (comboBoxChooserIndex) {
		case SettingsView.ACCESS_POINT:			
			if (accessPoint == null) {
				accessPoint = view.getAccessPointController();
			}
			// The search type passed in comes from the item currently selected in the view's
			// search-type combo.
			result = accessPoint.addRecord(view.getShell(), AccesspointOperator.getRecSearchType(view.getSelectSearchTypeCombo()));
			break;
		case SettingsView.LOCAL_TAG_A:	
			if (localTagA == null) {
				localTagA = new LocalTagController('a');
			}
			result = localTagA.addRecord(view.getShell());
			break;
		case SettingsView.LOCAL_TAG_B:	
			if (localTagB == null) {
				localTagB = new LocalTagController('b');
			}
			result = localTagB.addRecord(view.getShell());
			break;
		case SettingsView.LOCAL_TAG_H:	
			if (localTagH == null) {
				localTagH = new LocalTagController('h');
			}
			result = localTagH.addRecord(view.getShell());
			break;
		}
		return result;
	}		
	
	@Override
	public int close() {
		closed = true;
		// Disposes the view first, then the parent tab unless something already disposed it;
		// always returns 1.
		if (closed) {
			view.dispose();
			if( !context.getParentTab().isDisposed())
				context.getParentTab().dispose();
		}
		return 1;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void updatePermission(Staff staff) {
		// Permissions are checked through LmSession each time SettingsView.createTable shows a
		// list, so nothing is done here.
		return;
	}
	
	@Override
	public boolean checkDirty() {
		// This component always reports no unsaved changes.
		return false;
	}
}
