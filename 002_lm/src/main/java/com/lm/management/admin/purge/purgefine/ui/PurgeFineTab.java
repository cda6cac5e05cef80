/*
 * Builds the SWT tab for picking fines by filters, listing them in a checkable table and purging
 * them, while all behaviour lives in a PurgeFineTabImpl instance. The constructor creates every
 * widget with FormLayout positions and text from a locale-specific bundle, then applies ConfigGui
 * styling. It then hands each widget to the impl through setters, calls its initialSetting, and
 * only then attaches listeners. Each listener simply forwards a click or radio change to an impl
 * method. The impl is the only state shared between this class and the rest of the module.
 */
package com.lm.management.admin.purge.purgefine.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.management.admin.purge.purgefine.PurgeFineTabImpl;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class PurgeFineTab extends Composite {
	
	/*
	 * UI component
	 */
	private Button purgeThemButton;
	/**
	 * Created with SWT.CHECK, so each row carries its own checkbox. This same instance is given to
	 * the impl, which fills and reads it.
	 */
	private Table table;
	/**
	 * Read-only combos such as this one get no items here, so the user can only pick entries that
	 * other code adds.
	 */
	private Combo comboChargeType;
	private Button btnSearchPatron;
	private Text txtPatron;
	private Combo comboPtnClass;
    private Combo comboItemLocation;
	/**
	 * Accepts only positive decimal input, because TextAndStyledTextOperator is applied to it near
	 * the end of the constructor.
	 */
	private Text txtLessThanAmount;
    private Text txtBeforeDate;
    
    /*
     * Others
     */
    private ResourceBundle messages;
    /**
     * Holds all tab behaviour. It is created only after every widget exists, because its setters
     * need the finished controls.
     */
    private PurgeFineTabImpl impl;
    /**
     * Taken from the parent rather than created. It is used both for ConfigGui styling and as the
     * impl's constructor argument.
     */
    private Shell shell;

	public PurgeFineTab(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		// The bundle is picked from Config's language and country. getBundle throws
		// MissingResourceException if no matching bundle is found, and so does every getString
		// below whose key is absent, which aborts construction.
		messages = ResourceBundle.getBundle("com.lm.management.admin.purge.message.MessagesBundlePurgeModule",
				new Locale(Config.getLanguage(), Config.getCountry()));
		
		shell = parent.getShell();
		
		Group filterByGroup = new Group(this, SWT.NONE);
		FormData fd_filterByGroup = new FormData();
		// The group fills the tab width with 5 px margins and is fixed from y=5 to y=265, 260 px
		// tall. The generate button and table below are placed relative to it.
		fd_filterByGroup.right = new FormAttachment(100, -5);
		fd_filterByGroup.bottom = new FormAttachment(0, 265);
		fd_filterByGroup.top = new FormAttachment(0, 5);
		fd_filterByGroup.left = new FormAttachment(0, 5);
		filterByGroup.setLayoutData(fd_filterByGroup);
		filterByGroup.setLayout(new FormLayout());
		filterByGroup.setText(messages.getString("PurgeFine.fiterByGroup"));
		
		Label lblBeforeDate = new Label(filterByGroup, SWT.NONE);
		FormData fd_lblBeforeDate = new FormData();
		fd_lblBeforeDate.bottom = new FormAttachment(0, 30);
		fd_lblBeforeDate.top = new FormAttachment(0, 5);
		fd_lblBeforeDate.right = new FormAttachment(0, 215);
		fd_lblBeforeDate.left = new FormAttachment(0, 5);
		lblBeforeDate.setLayoutData(fd_lblBeforeDate);
		lblBeforeDate.setText(messages.getString("PurgeFine.lblBeforeDate"));
		
		txtBeforeDate = new Text(filterByGroup, SWT.BORDER);
		FormData fd_txtBeforeDate = new FormData();
		// The text box shares the label's top and bottom. Its left edge sits 5 px right of the
		// label's right edge (215+5=220) and it ends at x=435.
		fd_txtBeforeDate.bottom = new FormAttachment(lblBeforeDate, 0, SWT.BOTTOM);
		fd_txtBeforeDate.top = new FormAttachment(lblBeforeDate, 0, SWT.TOP);
		fd_txtBeforeDate.right = new FormAttachment(0, 435);
		fd_txtBeforeDate.left = new FormAttachment(lblBeforeDate, 5, SWT.RIGHT);
		txtBeforeDate.setLayoutData(fd_txtBeforeDate);
		txtBeforeDate.setText("");
		
		Label lblLessThanAmount = new Label(filterByGroup, SWT.NONE);
		FormData fd_lblLessThanAmount = new FormData();
		fd_lblLessThanAmount.bottom = new FormAttachment(0, 60);
		fd_lblLessThanAmount.top = new FormAttachment(lblBeforeDate, 5, SWT.BOTTOM);
		fd_lblLessThanAmount.right = new FormAttachment(lblBeforeDate, 0, SWT.RIGHT);
		fd_lblLessThanAmount.left = new FormAttachment(lblBeforeDate, 0, SWT.LEFT);
		lblLessThanAmount.setLayoutData(fd_lblLessThanAmount);
		lblLessThanAmount.setText(messages.getString("PurgeFine.lblLessThanAmount"));
		
		// Rows after the first repeat one pattern. Each label reuses the previous label's left and
		// right edges and starts 5 px below it, so the rows stay in one column.
		txtLessThanAmount = new Text(filterByGroup, SWT.BORDER);
		FormData fd_txtLessThanAmount = new FormData();
		fd_txtLessThanAmount.bottom = new FormAttachment(lblLessThanAmount, 0, SWT.BOTTOM);
		fd_txtLessThanAmount.top = new FormAttachment(txtBeforeDate, 5, SWT.BOTTOM);
		fd_txtLessThanAmount.right = new FormAttachment(txtBeforeDate, 0, SWT.RIGHT);
		fd_txtLessThanAmount.left = new FormAttachment(lblLessThanAmount, 5, SWT.RIGHT);
		txtLessThanAmount.setLayoutData(fd_txtLessThanAmount);
		txtLessThanAmount.setText("");
		
		Label lblItemLocation = new Label(filterByGroup, SWT.NONE);
		FormData fd_lblItemLocation = new FormData();
		fd_lblItemLocation.bottom = new FormAttachment(0, 90);
		fd_lblItemLocation.top = new FormAttachment(lblLessThanAmount, 5, SWT.BOTTOM);
		fd_lblItemLocation.right = new FormAttachment(lblLessThanAmount, 0, SWT.RIGHT);
		fd_lblItemLocation.left = new FormAttachment(lblLessThanAmount, 0, SWT.LEFT);
		lblItemLocation.setLayoutData(fd_lblItemLocation);
		lblItemLocation.setText(messages.getString("PurgeFine.lblItemLocation"));
		
		// SWT.READ_ONLY prevents free typing. The combo only shows items that other code adds.
		comboItemLocation = new Combo(filterByGroup, SWT.READ_ONLY);
		FormData fd_comboItemLocation = new FormData();
		fd_comboItemLocation.bottom = new FormAttachment(lblItemLocation, 0, SWT.BOTTOM);
		fd_comboItemLocation.top = new FormAttachment(lblLessThanAmount, 5, SWT.BOTTOM);
		fd_comboItemLocation.right = new FormAttachment(txtLessThanAmount, 0, SWT.RIGHT);
		fd_comboItemLocation.left = new FormAttachment(lblItemLocation, 5, SWT.RIGHT);
		comboItemLocation.setLayoutData(fd_comboItemLocation);
		
		Button btnBeforeDateCalendar = new Button(filterByGroup, SWT.FLAT);
		FormData fd_btnBeforeDateCalendar = new FormData();
		// Positioned from the date box: it starts 5 px right of the box (440) and ends at x=475,
		// making it 35 px wide. Its height is 25 px, measured from the box's top.
		fd_btnBeforeDateCalendar.bottom = new FormAttachment(txtBeforeDate, 25, SWT.TOP);
		fd_btnBeforeDateCalendar.top = new FormAttachment(txtBeforeDate, 0, SWT.TOP);
		fd_btnBeforeDateCalendar.right = new FormAttachment(0, 475);
		fd_btnBeforeDateCalendar.left = new FormAttachment(txtBeforeDate, 5, SWT.RIGHT);
		btnBeforeDateCalendar.setLayoutData(fd_btnBeforeDateCalendar);
		btnBeforeDateCalendar.setText("...");
		
		// Its FormData gets no top edge here. The top is set once lblChargeType exists, since the
		// attachment must name that label.
		Group patronFilterGroup = new Group(filterByGroup, SWT.NONE);
		FormData fd_patronFilterGroup = new FormData();
		fd_patronFilterGroup.bottom = new FormAttachment(0, 240);
		fd_patronFilterGroup.right = new FormAttachment(100, -5);
		fd_patronFilterGroup.left = new FormAttachment(lblItemLocation, 0, SWT.LEFT);
		patronFilterGroup.setLayoutData(fd_patronFilterGroup);
		patronFilterGroup.setLayout(new FormLayout());
		patronFilterGroup.setText(messages.getString("PurgeFine.patronFilterGroup"));
		
		Button optAllPatrons = new Button(patronFilterGroup, SWT.RADIO);
		FormData fd_optAllPatron = new FormData();
		fd_optAllPatron.bottom = new FormAttachment(0, 30);
		fd_optAllPatron.top = new FormAttachment(0, 5);
		fd_optAllPatron.right = new FormAttachment(0, 205);
		fd_optAllPatron.left = new FormAttachment(0, 5);
		optAllPatrons.setLayoutData(fd_optAllPatron);
		// Preselected so that exactly one patron option is on at start. SWT makes radio buttons in
		// the same parent mutually exclusive.
		optAllPatrons.setSelection(true);
		optAllPatrons.setText(messages.getString("PurgeFine.optAllPatrons"));
		
		Button optPtnClass = new Button(patronFilterGroup, SWT.RADIO);
		FormData fd_optPtnClass = new FormData();
		fd_optPtnClass.bottom = new FormAttachment(0, 60);
		fd_optPtnClass.top = new FormAttachment(optAllPatrons, 5, SWT.BOTTOM);
		fd_optPtnClass.right = new FormAttachment(optAllPatrons, 0, SWT.RIGHT);
		fd_optPtnClass.left = new FormAttachment(optAllPatrons, 0, SWT.LEFT);
		optPtnClass.setLayoutData(fd_optPtnClass);
		optPtnClass.setText(messages.getString("PurgeFine.optPtnClass"));
		
		Button optPatron = new Button(patronFilterGroup, SWT.RADIO);
		FormData fd_optPatronId = new FormData();
		fd_optPatronId.bottom = new FormAttachment(0, 90);
		fd_optPatronId.top = new FormAttachment(optPtnClass, 5, SWT.BOTTOM);
		fd_optPatronId.right = new FormAttachment(optPtnClass, 0, SWT.RIGHT);
		fd_optPatronId.left = new FormAttachment(optPtnClass, 0, SWT.LEFT);
		optPatron.setLayoutData(fd_optPatronId);
		optPatron.setText(messages.getString("PurgeFine.optPatron"));
		
		// Spans from 5 px right of the patron-class radio to x=480, and takes its height from that
		// radio row.
		comboPtnClass = new Combo(patronFilterGroup, SWT.READ_ONLY);
		FormData fd_comboPtnClass = new FormData();
		fd_comboPtnClass.bottom = new FormAttachment(optPtnClass, 0, SWT.BOTTOM);
		fd_comboPtnClass.top = new FormAttachment(optAllPatrons, 5, SWT.BOTTOM);
		fd_comboPtnClass.right = new FormAttachment(0, 480);
		fd_comboPtnClass.left = new FormAttachment(optPtnClass, 5, SWT.RIGHT);
		comboPtnClass.setLayoutData(fd_comboPtnClass);
		
		txtPatron = new Text(patronFilterGroup, SWT.BORDER);
		FormData fd_txtPatron = new FormData();
		fd_txtPatron.bottom = new FormAttachment(optPatron, 0, SWT.BOTTOM);
		fd_txtPatron.top = new FormAttachment(comboPtnClass, 5, SWT.BOTTOM);
		fd_txtPatron.right = new FormAttachment(0, 520);
		fd_txtPatron.left = new FormAttachment(optPatron, 5, SWT.RIGHT);
		txtPatron.setLayoutData(fd_txtPatron);
		
		// Sits 5 px right of the patron text box. Its right edge is 105 px past the box, so it is
		// 100 px wide, and it is 25 px tall from the box's top.
		btnSearchPatron = new Button(patronFilterGroup, SWT.FLAT);
		FormData fd_btnSearchPatron = new FormData();
		fd_btnSearchPatron.bottom = new FormAttachment(txtPatron, 25, SWT.TOP);
		fd_btnSearchPatron.top = new FormAttachment(txtPatron, 0, SWT.TOP);
		fd_btnSearchPatron.right = new FormAttachment(txtPatron, 105, SWT.RIGHT);
		fd_btnSearchPatron.left = new FormAttachment(txtPatron, 5, SWT.RIGHT);
		btnSearchPatron.setLayoutData(fd_btnSearchPatron);
		// The leading & makes the next letter the keyboard mnemonic. This label is fixed text
		// rather than a bundle entry.
		btnSearchPatron.setText("&Search Patron");
		
		Label lblChargeType = new Label(filterByGroup, SWT.NONE);
		// This mutates the FormData already attached to patronFilterGroup. That works because
		// FormLayout reads attachments only when it lays out, after the constructor returns.
		fd_patronFilterGroup.top = new FormAttachment(lblChargeType, 5, SWT.BOTTOM);
		FormData fd_lblChargeType = new FormData();
		fd_lblChargeType.bottom = new FormAttachment(0, 120);
		fd_lblChargeType.top = new FormAttachment(lblItemLocation, 5, SWT.BOTTOM);
		fd_lblChargeType.right = new FormAttachment(lblItemLocation, 0, SWT.RIGHT);
		fd_lblChargeType.left = new FormAttachment(lblItemLocation, 0, SWT.LEFT);
		lblChargeType.setLayoutData(fd_lblChargeType);
		lblChargeType.setText(messages.getString("PurgeFine.lblChargeType"));
		
		comboChargeType = new Combo(filterByGroup, SWT.READ_ONLY);
		FormData fd_comboChargeType = new FormData();
		fd_comboChargeType.bottom = new FormAttachment(lblChargeType, 0, SWT.BOTTOM);
		fd_comboChargeType.top = new FormAttachment(comboItemLocation, 5, SWT.BOTTOM);
		fd_comboChargeType.right = new FormAttachment(comboItemLocation, 0, SWT.RIGHT);
		fd_comboChargeType.left = new FormAttachment(lblChargeType, 5, SWT.RIGHT);
		comboChargeType.setLayoutData(fd_comboChargeType);
		
		// Offsets are from filterByGroup's top-left, and that group sits at y=5. The button
		// therefore spans y=270..295, 5 px below the group's bottom, and x=320..425.
		Button generateButton = new Button(this, SWT.FLAT);
		FormData fd_generateButton = new FormData();
		fd_generateButton.bottom = new FormAttachment(filterByGroup, 290, SWT.TOP);
		fd_generateButton.top = new FormAttachment(filterByGroup, 265, SWT.TOP);
		fd_generateButton.right = new FormAttachment(filterByGroup, 420, SWT.LEFT);
		fd_generateButton.left = new FormAttachment(filterByGroup, 315, SWT.LEFT);
		generateButton.setLayoutData(fd_generateButton);
		generateButton.setText("&Generate");
		
		// The top is the group top plus 295, so y=300, 5 px below the generate button. The bottom
		// stops 36 px above the tab's bottom, which leaves room for the purge button.
		table = new Table(this, SWT.CHECK | SWT.BORDER);
		FormData fd_table = new FormData();
		fd_table.right = new FormAttachment(filterByGroup, 0, SWT.RIGHT);
		fd_table.bottom = new FormAttachment(100, -36);
		fd_table.top = new FormAttachment(filterByGroup, 295, SWT.TOP);
		fd_table.left = new FormAttachment(filterByGroup, 0, SWT.LEFT);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// Nine columns, each 100 px wide, appear in creation order. Any code that sets TableItem
		// text by column index depends on this order.
		TableColumn colFineId = new TableColumn(table, SWT.NONE);
		colFineId.setWidth(100);
		colFineId.setText(messages.getString("PurgeFine.colFineId"));
		
		TableColumn colLocation = new TableColumn(table, SWT.NONE);
		colLocation.setWidth(100);
		colLocation.setText(messages.getString("PurgeFine.colLocation"));
		
		TableColumn colPatron = new TableColumn(table, SWT.NONE);
		colPatron.setWidth(100);
		colPatron.setText(messages.getString("PurgeFine.colPatron"));
		
		TableColumn colItem = new TableColumn(table, SWT.NONE);
		colItem.setWidth(100);
		colItem.setText(messages.getString("PurgeFine.colItem"));
		
		TableColumn colDateAssessed = new TableColumn(table, SWT.NONE);
		colDateAssessed.setWidth(100);
		colDateAssessed.setText(messages.getString("PurgeFine.colDateAssessed"));
		
		TableColumn colChargeType = new TableColumn(table, SWT.NONE);
		colChargeType.setWidth(100);
		colChargeType.setText(messages.getString("PurgeFine.colChargeType"));
		
		TableColumn colAmt = new TableColumn(table, SWT.NONE);
		colAmt.setWidth(100);
		colAmt.setText(messages.getString("PurgeFine.colAmt"));
		
		TableColumn colUnpaid = new TableColumn(table, SWT.NONE);
		colUnpaid.setWidth(100);
		colUnpaid.setText(messages.getString("PurgeFine.colUnpaid"));
		
		TableColumn colCircId = new TableColumn(table, SWT.NONE);
		colCircId.setWidth(100);
		colCircId.setText(messages.getString("PurgeFine.colCircId"));
		
		// Anchored to the bottom-right corner, 105 px wide and 26 px tall. Its top at -31 gives a
		// 5 px gap below the table's bottom at -36.
		purgeThemButton = new Button(this, SWT.FLAT);
		FormData fd_purgeThemButton = new FormData();
		fd_purgeThemButton.top = new FormAttachment(100, -31);
		fd_purgeThemButton.bottom = new FormAttachment(100, -5);
		fd_purgeThemButton.left = new FormAttachment(100, -110);
		fd_purgeThemButton.right = new FormAttachment(100, -5);
		purgeThemButton.setLayoutData(fd_purgeThemButton);
		purgeThemButton.setText("&Purge Them!!!");
		
        // Runs after every widget exists, so all of them are present when styled. The two groups'
        // children are passed separately because each group holds its own child list.
        ConfigGui.setControlProperties(shell.getChildren());
        ConfigGui.setControlProperties(shell);
        ConfigGui.setControlProperties(filterByGroup.getChildren());
        ConfigGui.setControlProperties(patronFilterGroup.getChildren());
        // Adds a right-click menu to the table for row selection. The second argument is passed as
        // null.
        TableOperator.addTableRightClickSelectionMenu(table, null);
        TextAndStyledTextOperator.setAsPositiveDecimalTextBox(txtLessThanAmount);
        
        // The impl receives the shell first and then each widget through its own setter. The
        // calendar and generate buttons are not passed, because only their listeners below refer
        // to the impl.
        impl = new PurgeFineTabImpl(shell);
        impl.setResourceBundle(messages);
        impl.setPurgeThemButton(purgeThemButton);
        impl.setTable(table);
        impl.setComboChargeType(comboChargeType);
        impl.setComboItemLocation(comboItemLocation);
        impl.setOptionAllPatron(optAllPatrons);
        impl.setOptionPatronClass(optPtnClass);
        impl.setOptionPatron(optPatron);
        impl.setTextBeforeDate(txtBeforeDate);
        impl.setComboPatronClass(comboPtnClass);
        impl.setTextPatron(txtPatron);
        impl.setSearchPatronButton(btnSearchPatron);
        impl.setTextLessThanAmount(txtLessThanAmount);
        
        // Must follow every setter so the impl can reach each widget. It also runs before any
        // listener is attached, so no user event reaches the impl before this setup.
        impl.initialSetting();
        
        // add listeners to radio buttons and buttons
        optAllPatrons.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                impl.checkEnableWidgets();
            }
        });

        // All three radios forward to checkEnableWidgets. SWT sends widgetSelected both to the
        // radio that turns on and to the one that turns off, so one change can trigger two calls.
        optPtnClass.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                impl.checkEnableWidgets();
            }
        });

        optPatron.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                impl.checkEnableWidgets();
            }
        });
        
        // The date box has no logic here; the impl handles the calendar click, including whatever
        // it does to txtBeforeDate.
        btnBeforeDateCalendar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                impl.calendarButtonClick();
            }
        });

        // Patron lookup is delegated to the impl, which also holds txtPatron.
        btnSearchPatron.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                impl.searchPatronButtonClick();
            }
        });
        
        // Generating results is delegated to the impl, which holds the filter widgets and the
        // table it fills.
        generateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                impl.generateButtonClick();
            }
        });
        
        // Purging is delegated to the impl, which also holds this button and the table.
        purgeThemButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                impl.purgeThemButtonClick();
            }
        });

	}

	/**
	 * Only calls super. SWT then disposes the child widgets created above along with this
	 * composite.
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
