/*
 * Provides a table with Add, Edit and Remove buttons at the bottom left and Up and Down buttons at
 * the bottom right. Each button calls an abstract operation, and a true result triggers refresh. A
 * shared ObjectManagementContext holds the input list shown in the table and the selected index.
 * The table is virtual: refresh resets its item count so rows are requested again from the input.
 * Subclasses decide when moves are allowed, perform the edits and run preRefresh, which can block
 * a refresh.
 */
package com.lm.common.misc.view;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public abstract class ObjectManagementComposite extends Composite {
	protected Table table;
	protected Button btnAdd;
	protected Button btnEdit;
	protected Button btnRemove;
	protected Button btnDown;
	protected Button btnUp;
	/**
	 * Never assigned in this class.
	 */
	protected Composite parent;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 */
	public ObjectManagementComposite(Composite parent) {
		super(parent, SWT.NONE);
		createContents();
	}

	/**
	 * Dispose the composite.
	 */
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * All buttons start disabled, so subclasses must enable them.
	 */
	private void createContents() {
		setLayout(new FormLayout());

		btnAdd = new Button(this, SWT.FLAT);
		btnAdd.setEnabled( false );
		FormData btnAddFormData = new FormData();
		// Numerator 100 over denominator 100 places the top 29 pixels above the bottom edge, so
		// the buttons are 24 pixels high.
		btnAddFormData.top = new FormAttachment(100, 100, -29);
		btnAddFormData.bottom = new FormAttachment(100, 100, -5);
		btnAddFormData.left = new FormAttachment(0, 5);
		// Attaching the right edge to the button's own left edge plus 70 fixes its width at 70
		// pixels.
		btnAddFormData.right = new FormAttachment(btnAdd, 70, SWT.LEFT);
		btnAdd.setLayoutData(btnAddFormData);
		btnAdd.setText("&Add");

		btnEdit = new Button(this, SWT.FLAT);
		btnEdit.setEnabled( false );
		FormData btnEditFormData = new FormData();
		btnEditFormData.top = new FormAttachment(btnAdd, 0, SWT.TOP);
		btnEditFormData.bottom = new FormAttachment(btnAdd, 0, SWT.BOTTOM);
		btnEditFormData.left = new FormAttachment(btnAdd, 5);
		btnEditFormData.right = new FormAttachment(btnEdit, 70, SWT.LEFT);
		btnEdit.setLayoutData(btnEditFormData);
		btnEdit.setText("Edi&t");

		btnRemove = new Button(this, SWT.FLAT);
		btnRemove.setEnabled( false );
		FormData btnRemoveFormData = new FormData();
		btnRemoveFormData.top = new FormAttachment(btnEdit, 0, SWT.TOP);
		btnRemoveFormData.bottom = new FormAttachment(btnEdit, 0, SWT.BOTTOM);
		btnRemoveFormData.left = new FormAttachment(btnEdit, 5);
		btnRemoveFormData.right = new FormAttachment(btnRemove, 70, SWT.LEFT);
		btnRemove.setLayoutData(btnRemoveFormData);
		btnRemove.setText("&Remove");

		btnDown = new Button(this, SWT.FLAT);
		btnDown.setEnabled( false );
		FormData btnDownFormData = new FormData();
		// Down is 50 pixels wide and sits 5 pixels from the right edge, with Up 5 pixels to its
		// left.
		btnDownFormData.right = new FormAttachment(100, 100, -5);
		btnDownFormData.left = new FormAttachment(100, 100, -55);
		btnDownFormData.top = new FormAttachment(btnAdd, 0, SWT.TOP);
		btnDownFormData.bottom = new FormAttachment(btnAdd, 0, SWT.BOTTOM);
		btnDown.setLayoutData(btnDownFormData);
		btnDown.setText("&Down");
		
		btnUp = new Button(this, SWT.FLAT);
		btnUp.setEnabled( false );
		FormData btnUpFormData = new FormData();
		btnUpFormData.left = new FormAttachment(btnDown, -55, SWT.LEFT);
		btnUpFormData.right = new FormAttachment(btnDown, -5, SWT.LEFT);
		btnUpFormData.top = new FormAttachment(btnAdd, 0, SWT.TOP);
		btnUpFormData.bottom = new FormAttachment(btnAdd, 0, SWT.BOTTOM);
		btnUp.setLayoutData(btnUpFormData);
		btnUp.setText("&Up");

		table = new Table(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment( 0, 5 );
		fd_table.left = new FormAttachment( 0, 5 );
		fd_table.right = new FormAttachment( 100, 100, -5 );
		// The table fills the space above the button row, ending 5 pixels above it.
		fd_table.bottom = new FormAttachment( btnAdd, -5, SWT.TOP );
		table.setLayoutData( fd_table );
		
		ConfigGui.setControlProperties( this );
		// Runs after the field initializer has created context, so the input list already exists.
		TableOperator.addListenerSetData( table, context.getInput() );
		addListener();
	}
	
	private void addListener(){
		final ObjectManagementContext finalContext = context;
		table.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Selection updates the context and calls preRefresh, ignoring its result.
				finalContext.setSelectedIndex( table.getSelectionIndex() );
				preRefresh();
			}
		});
		btnUp.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Because of short-circuit evaluation, doUp runs only when the selection is below
				// the top and allowedUp returns true.
				if( finalContext.getSelectedIndex() > 0 &&
					allowedUp() &&
					doUp() ){
					refresh();
				}
			}
		});
		btnDown.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// With 3 items and index 2 selected, 2 < 2 is false, so neither allowedDown nor
				// doDown is called.
				if( finalContext.getSelectedIndex() < finalContext.getInput().size() - 1 &&
					allowedDown() &&
					doDown() ){
					refresh();
				}
			}
		});
		btnAdd.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if( doAdd() ) refresh();
			}
		});
		btnEdit.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if( doEdit() ) refresh();
			}
		});
		btnRemove.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if( doRemove() ) refresh();
			}
		});
	}
	
	/**
	 * Setting the count to 0 and then to the input size makes the virtual table ask for every row
	 * again.
	 */
	public void refresh(){
		if( preRefresh() ){
			table.setItemCount( 0 );
			table.setItemCount( context.getInput().size() );
		}
	}
	
	public class ObjectManagementContext {
		private java.util.List input;
		private int selectedIndex = -1;
		private boolean enabled = false;
		
		public boolean isEnabled() {
			return enabled;
		}
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		public int getSelectedIndex() {
			return selectedIndex;
		}
		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}
		public java.util.List getInput() {
			return input;
		}
		
		public ObjectManagementContext() {
			input = new ArrayList<Object>();
		}
		/**
		 * Shares the other context's list rather than copying it, and leaves enabled unchanged.
		 */
		public void set( ObjectManagementContext context ) {
			this.input = context.input;
			this.selectedIndex = context.selectedIndex;
		}
	}
	
	public int getItemCount(){
		return context.getInput().size();
	}
	
	protected ObjectManagementContext context = new ObjectManagementContext();
	
	public java.util.List getInput(){
		return context.getInput();
	}
	
	/**
	 * Reads the table's live selection, which can differ from the index stored in context.
	 */
	public int getSelectedIndex(){
		return table.getSelectionIndex();
	}

	protected abstract boolean allowedUp();
	protected abstract boolean allowedDown();
	
	protected abstract boolean doUp();
	protected abstract boolean doDown();
	protected abstract boolean doAdd();
	protected abstract boolean doEdit();
	protected abstract boolean doRemove();
	/**
	 * Its result decides whether refresh reloads the table.
	 */
	protected abstract boolean preRefresh();
}
