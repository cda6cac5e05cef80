/*
 * Builds an SWT panel for editing branches and locations, with the branch group above the location
 * group, each holding a table and a column of action buttons, plus a calendar button at the bottom
 * right. Layout is done with FormLayout: the branch group fills the top 47% of the height, and the
 * location group fills the rest down to 35 pixels above the bottom edge. Once the widgets exist,
 * the constructor applies permission checks and hands the bundle, both tables, the shell and the
 * style to a LocationTabImpl, which fills the tables. Every listener then forwards to that impl or
 * opens a dialog on the parent's shell.
 */
package com.lm.management.admin.locationeditor.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.management.admin.calendardesigner.ui.CalendarDesignerDialog;
import com.lm.management.admin.locationeditor.LocationTabImpl;

import java.util.Locale;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Holds no data of its own beyond widget references. Loading, editing and deleting rows go through
 * myImpl, so this class is layout and event wiring only.
 */
public class LocationTab extends Composite {

	/**
	 * Created near the end of the constructor. Every listener that calls it is registered after it
	 * is assigned, so none can run while it is still null.
	 */
	private LocationTabImpl myImpl;
	
	
	/**
	 * Kept as fields, not locals, so the return-branch listener can read the branch selection and
	 * the impl can receive both tables.
	 */
	private Table locationTable;
	private Table branchTable;
	
	/*
	 * Auto-generated Localized String 
	 */
	private ResourceBundle messages;
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public LocationTab(Composite parent, int style) {
		super(parent, style);
		
		// Uses the theme base colour; every group and button below sets the same background so the
		// panel looks uniform.
		this.setBackground(Config.getTheme().getBgBase());
		
		/*
		 * Initialize Localized String 
		 */
		setLayout(new FormLayout());
		// The bundle locale comes from the configured language and country. Every getString below
		// throws MissingResourceException if its key is absent, which would abort the constructor.
		messages = ResourceBundle.getBundle("com.lm.management.admin.locationeditor.message.MessagesBundleLocationTab",
										new Locale(Config.getLanguage(), Config.getCountry()));
		
		final Group branchGroup = new Group(this, SWT.NONE);
		branchGroup.setLayout(new FormLayout());
		final FormData fd_branchGroup = new FormData();
		// A bottom edge at 47% of the parent height is the split line; the location group's top
		// uses the same 47%, so changing one without the other leaves a gap or an overlap.
		fd_branchGroup.bottom = new FormAttachment(47, 0);
		fd_branchGroup.top = new FormAttachment(0, 5);
		fd_branchGroup.right = new FormAttachment(100, -5);
		fd_branchGroup.left = new FormAttachment(0, 5);
		branchGroup.setLayoutData(fd_branchGroup);
		branchGroup.setBackground(Config.getTheme().getBgBase());
		branchGroup.setText(messages.getString("branchGroup"));
		
		// The delete button is laid out first because the edit, add and return buttons and the
		// table's right edge are all attached to it. It is 80 pixels wide (right edge 6 px from
		// the group's right, left edge at -86) and spans pixels 65 to 89 from the top.
		Button b_deleteButton = new Button(branchGroup, SWT.PUSH);
		final FormData fd_b_deleteButton = new FormData();
		fd_b_deleteButton.bottom = new FormAttachment(0, 89);
		fd_b_deleteButton.top = new FormAttachment(0, 65);
		fd_b_deleteButton.right = new FormAttachment(100, -6);
		fd_b_deleteButton.left = new FormAttachment(100, -86);
		b_deleteButton.setLayoutData(fd_b_deleteButton);
		b_deleteButton.setBackground(Config.getTheme().getBgBase());
		b_deleteButton.setFont(Config.getTheme().getFontBold());
		b_deleteButton.setText(messages.getString("b_deleteButton"));
		
		Button b_editButton = new Button(branchGroup, SWT.PUSH);
		final FormData fd_b_editButton = new FormData();
		fd_b_editButton.bottom = new FormAttachment(0, 59);
		fd_b_editButton.top = new FormAttachment(0, 35);
		// Right-aligned to the delete button and 80 px wide, placed at 35 to 59. The add button
		// repeats this at 5 to 29, giving three 24-pixel buttons with 6-pixel gaps.
		fd_b_editButton.right = new FormAttachment(b_deleteButton, 0, SWT.RIGHT);
		fd_b_editButton.left = new FormAttachment(b_deleteButton, -80, SWT.RIGHT);
		b_editButton.setLayoutData(fd_b_editButton);
		b_editButton.setBackground(Config.getTheme().getBgBase());
		b_editButton.setFont(Config.getTheme().getFontBold());
		b_editButton.setText(messages.getString("b_editButton"));
		
		Button b_addButton = new Button(branchGroup, SWT.PUSH);
		final FormData fd_b_addButton = new FormData();
		fd_b_addButton.bottom = new FormAttachment(0, 29);
		fd_b_addButton.top = new FormAttachment(0, 5);
		fd_b_addButton.right = new FormAttachment(b_editButton, 0, SWT.RIGHT);
		fd_b_addButton.left = new FormAttachment(b_editButton, -80, SWT.RIGHT);
		b_addButton.setLayoutData(fd_b_addButton);
		b_addButton.setBackground(Config.getTheme().getBgBase());
		b_addButton.setFont(Config.getTheme().getFontBold());
		b_addButton.setText(messages.getString("b_addButton"));
		
		// No SWT.MULTI flag, so at most one row can be selected. The table's right edge sits 5 px
		// left of the delete button, so it takes all the width the buttons leave.
		branchTable = new Table(branchGroup, SWT.FULL_SELECTION | SWT.BORDER);
		branchTable.setFont(Config.getTheme().getFontText());
		final FormData fd_branchTable = new FormData();
		fd_branchTable.bottom = new FormAttachment(100, -5);
		fd_branchTable.top = new FormAttachment(0, 5);
		fd_branchTable.right = new FormAttachment(b_deleteButton, -5, SWT.LEFT);
		fd_branchTable.left = new FormAttachment(0, 5);
		branchTable.setLayoutData(fd_branchTable);
		branchTable.setLinesVisible(true);
		branchTable.setHeaderVisible(true);
		
		// The column order fixes the cell indexes. The return-branch listener reads index 0, which
		// is this ID column, so inserting a column before it changes what that dialog receives.
		TableColumn b_brachIdTableColumn = new TableColumn(branchTable, SWT.NONE);
		b_brachIdTableColumn.setWidth(100);
		b_brachIdTableColumn.setText(messages.getString("branchIDCol"));
		
		TableColumn b_EngNameTableColumn = new TableColumn(branchTable, SWT.NONE);
		b_EngNameTableColumn.setWidth(120);
		b_EngNameTableColumn.setText(messages.getString("engNameCol"));
		
		TableColumn b_ThaiNameTableColumn = new TableColumn(branchTable, SWT.NONE);
		b_ThaiNameTableColumn.setWidth(120);
		b_ThaiNameTableColumn.setText(messages.getString("thaiNameCol"));
		
		TableColumn b_addressTableColumn = new TableColumn(branchTable, SWT.NONE);
		b_addressTableColumn.setWidth(300);
		b_addressTableColumn.setText(messages.getString("addressCol"));
		
		TableColumn b_emailColumn = new TableColumn(branchTable, SWT.NONE);
		b_emailColumn.setWidth(150);
		b_emailColumn.setText(messages.getString("emailCol"));
		
		TableColumn b_dueExpireColumn = new TableColumn(branchTable, SWT.NONE);
		b_dueExpireColumn.setWidth(150);
		b_dueExpireColumn.setText(messages.getString("dueExpireCol"));
		
		TableColumn b_oNightGraceColumn = new TableColumn(branchTable, SWT.NONE);
		b_oNightGraceColumn.setWidth(150);
		b_oNightGraceColumn.setText(messages.getString("oNightGraceCol"));
		
		TableColumn b_holidayFineColumn = new TableColumn(branchTable, SWT.NONE);
		b_holidayFineColumn.setWidth(150);
		b_holidayFineColumn.setText(messages.getString("holidayFineCol"));
		
		TableColumn b_holidayDueColumn = new TableColumn(branchTable, SWT.NONE);
		b_holidayDueColumn.setWidth(150);
		b_holidayDueColumn.setText(messages.getString("holidayDueCol"));
		
		TableColumn b_holidayPickupColumn = new TableColumn(branchTable, SWT.NONE);
		b_holidayPickupColumn.setWidth(150);
		b_holidayPickupColumn.setText(messages.getString("holidayPickupCol"));
		
		TableColumn b_shelfLenColumn = new TableColumn(branchTable, SWT.NONE);
		b_shelfLenColumn.setWidth(150);
		b_shelfLenColumn.setText(messages.getString("shelfLenCol"));
		
		TableColumn b_mobileChkoutColumn = new TableColumn(branchTable, SWT.NONE);
		b_mobileChkoutColumn.setWidth(150);
		b_mobileChkoutColumn.setText(messages.getString("mobileChkoutCol"));
		
		final Group locationGroup = new Group(this, SWT.NONE);
		locationGroup.setLayout(new FormLayout());
		final FormData fd_locationGroup = new FormData();
		// Stopping 35 px above the bottom leaves room for the calendar button, which spans -29 to
		// -5 from the same edge.
		fd_locationGroup.bottom = new FormAttachment(100, -35);
		fd_locationGroup.top = new FormAttachment(47, 0);
		fd_locationGroup.right = new FormAttachment(100, -5);
		fd_locationGroup.left = new FormAttachment(0, 5);
		locationGroup.setLayoutData(fd_locationGroup);
		locationGroup.setBackground(Config.getTheme().getBgBase());
		locationGroup.setText(messages.getString("locationGroup"));
		
		locationTable = new Table(locationGroup, SWT.FULL_SELECTION | SWT.BORDER);
		locationTable.setFont(Config.getTheme().getFontText());
		final FormData fd_locationTable = new FormData();
		fd_locationTable.bottom = new FormAttachment(100, -5);
		fd_locationTable.top = new FormAttachment(0, 5);
		// An offset of -90 from the right clears the button column, which runs from -86 to -6
		// inside this group.
		fd_locationTable.right = new FormAttachment(100, -90);
		fd_locationTable.left = new FormAttachment(0, 5);
		locationTable.setLayoutData(fd_locationTable);
		locationTable.setLinesVisible(true);
		locationTable.setHeaderVisible(true);
		
		TableColumn l_locationIdTableColumn = new TableColumn(locationTable, SWT.NONE);
		l_locationIdTableColumn.setWidth(100);
		l_locationIdTableColumn.setText(messages.getString("locationIDCol"));
		
		TableColumn l_EngNameTableColumn = new TableColumn(locationTable, SWT.NONE);
		l_EngNameTableColumn.setWidth(200);
		l_EngNameTableColumn.setText(messages.getString("engNameCol"));
		
		TableColumn l_ThaiNameTableColumn = new TableColumn(locationTable, SWT.NONE);
		l_ThaiNameTableColumn.setWidth(200);
		l_ThaiNameTableColumn.setText(messages.getString("thaiNameCol"));
		
		Button l_addButton = new Button(locationGroup, SWT.PUSH);
		final FormData fd_l_addButton = new FormData();
		// Top-aligned with the table and 24 px tall. The edit and delete buttons each hang 5 px
		// below the previous one and are 24 px tall, so they form a chain from this button.
		fd_l_addButton.bottom = new FormAttachment(locationTable, 24, SWT.TOP);
		fd_l_addButton.top = new FormAttachment(locationTable, 0, SWT.TOP);
		fd_l_addButton.right = new FormAttachment(100, -6);
		fd_l_addButton.left = new FormAttachment(100, -86);
		l_addButton.setLayoutData(fd_l_addButton);
		l_addButton.setFont(Config.getTheme().getFontBold());
		l_addButton.setText(messages.getString("l_addButton"));
		l_addButton.setBackground(Config.getTheme().getBgBase());
		
		Button l_editButton = new Button(locationGroup, SWT.PUSH);
		final FormData fd_l_editButton = new FormData();
		fd_l_editButton.bottom = new FormAttachment(l_addButton, 29, SWT.BOTTOM);
		fd_l_editButton.top = new FormAttachment(l_addButton, 5, SWT.BOTTOM);
		fd_l_editButton.right = new FormAttachment(l_addButton, 0, SWT.RIGHT);
		fd_l_editButton.left = new FormAttachment(l_addButton, -80, SWT.RIGHT);
		l_editButton.setLayoutData(fd_l_editButton);
		l_editButton.setFont(Config.getTheme().getFontBold());
		l_editButton.setText(messages.getString("l_editButton"));
		l_editButton.setBackground(Config.getTheme().getBgBase());
		
		Button l_deleteButton = new Button(locationGroup, SWT.PUSH);
		final FormData fd_l_deleteButton = new FormData();
		fd_l_deleteButton.bottom = new FormAttachment(l_editButton, 29, SWT.BOTTOM);
		fd_l_deleteButton.top = new FormAttachment(l_editButton, 5, SWT.BOTTOM);
		fd_l_deleteButton.right = new FormAttachment(l_editButton, 0, SWT.RIGHT);
		fd_l_deleteButton.left = new FormAttachment(l_editButton, -80, SWT.RIGHT);
		l_deleteButton.setLayoutData(fd_l_deleteButton);
		l_deleteButton.setFont(Config.getTheme().getFontBold());
		l_deleteButton.setText(messages.getString("l_deleteButton"));
		l_deleteButton.setBackground(Config.getTheme().getBgBase());
		
		// Parented to this composite rather than to either group, so disabling the groups below
		// does not disable it; it is governed only by permission 360.
		Button calendarButton = new Button(this, SWT.PUSH);
		final FormData fd_calendarButton = new FormData();
		fd_calendarButton.bottom = new FormAttachment(100, -5);
		fd_calendarButton.top = new FormAttachment(100, -29);
		fd_calendarButton.right = new FormAttachment(100, -5);
		fd_calendarButton.left = new FormAttachment(100, -85);
		calendarButton.setLayoutData(fd_calendarButton);
		calendarButton.setFont(Config.getTheme().getFontBold());
		calendarButton.setText(messages.getString("calendarButton"));
		calendarButton.setBackground(Config.getTheme().getBgBase());
		
		
		// Sits 5 px below the delete button with its bottom fixed at 120, so it occupies 94 to 120
		// and shares the delete button's left and right edges. Its label is not taken from the
		// bundle; the ampersand marks the SWT mnemonic character.
		Button returnBranchButton = new Button(branchGroup, SWT.PUSH);
		FormData fd_returnBranchButton = new FormData();
		fd_returnBranchButton.bottom = new FormAttachment(0, 120);
		fd_returnBranchButton.right = new FormAttachment(b_deleteButton, 0, SWT.RIGHT);
		fd_returnBranchButton.top = new FormAttachment(b_deleteButton, 5, SWT.BOTTOM);
		fd_returnBranchButton.left = new FormAttachment(b_deleteButton, 0, SWT.LEFT);
		returnBranchButton.setLayoutData(fd_returnBranchButton);
		returnBranchButton.setText("&Return");
		returnBranchButton.setBackground(Config.getTheme().getBgBase());
		returnBranchButton.setFont(Config.getTheme().getFontBold());
		
		// Without permission 25, both groups are disabled, and SWT then blocks input to every
		// table and button inside them. The tables are still filled below, so the data stays
		// visible.
		if(!LmSession.hasPermission(25)){
			branchGroup.setEnabled(false);
			locationGroup.setEnabled(false);
		}
		
		if(!LmSession.hasPermission(360)){
			calendarButton.setEnabled(false);
		}
		// Applied to this composite, its direct children and the children of each group.
		// TableColumns are not Controls, so they are not among these children.
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(this.getChildren());
		
		ConfigGui.setControlProperties(branchGroup.getChildren());
		ConfigGui.setControlProperties(locationGroup.getChildren());
		
		
		// The bundle, tables, shell and style must be set before the two show calls, since those
		// calls render into the tables passed here.
		myImpl = new LocationTabImpl();
		myImpl.setResourceBundleInstance(messages);
		myImpl.setBranchTableInstance(branchTable);
		myImpl.setLocationTableInstance(locationTable);
		myImpl.setShell(parent.getShell());
		myImpl.setStyle(style);
		myImpl.showBranchTable();
		myImpl.showLocationTable();
		
		
		// Each branch button forwards to the matching b_ method on the impl. The table's
		// double-click reuses the edit action.
		b_addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				myImpl.b_addButtonClick();
			}
		});
		
		b_editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				myImpl.b_editButtonClick();
			}
		});
		
		branchTable.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(final MouseEvent e) {
				myImpl.b_editButtonClick();
			}
		});
		
		b_deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				myImpl.b_deleteButtonClick();
			}
		});
		returnBranchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// With no row selected (index -1), the click does nothing, so the
				// getSelection()[0] access below never sees an empty array.
				if(branchTable.getSelectionIndex() == -1)
					return;
				ReturnBranchDialog returnDialog = new ReturnBranchDialog(parent.getShell(), SWT.NONE);	
				// Passes the text of column 0 of the single selected row, which is the branch ID
				// column. The dialog is modal-parented to the parent's shell.
				returnDialog.open(branchTable.getSelection()[0].getText(0));
			}
		});
		
		
		// The location buttons mirror the branch wiring through the l_ methods. A double-click on
		// a location row also runs the edit action.
		l_addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				myImpl.l_addButtonClick();
			}
		});
		
		l_editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				myImpl.l_editButtonClick();
			}
		});
		
		locationTable.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(final MouseEvent e) {
				myImpl.l_editButtonClick();
			}
		});
		l_deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				myImpl.l_deleteButtonClick();
			}
		});
		
		
		
		
		
		
		calendarButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// A new dialog is created on each click and opened on the parent's shell; nothing
				// from the tables is passed to it.
				CalendarDesignerDialog calendarDesigner = new CalendarDesignerDialog(parent.getShell(), SWT.NONE);
				
				calendarDesigner.open();
				
			}
		});
		
	}

	/*
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		// Adds nothing to the base behaviour. Child widgets are disposed by SWT along with this
		// composite.
		super.dispose();
	
	}

	/*
	 * Skips the SWT subclass check so this composite may be subclassed.
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
	    
	}
}
