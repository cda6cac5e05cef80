/*
 * An SWT group that lists a record's variable, non-MARC fields in a two-column table (field name,
 * data) with Del, undo and redo buttons on its right. The constructor builds the widgets, adds one
 * row per field name that SearchRecField gives for the record type, hiding names in
 * IREView.NOSHOW_VARNONMARC_PATRON for patron records ('p'), and passes the widgets to a
 * VarNonMARCFieldDetailGroupImpl that holds the behaviour. Handlers are attached only when
 * addAllEventListener is called after construction, and the data methods forward to the impl. The
 * constructor casts the parent's parent to IREView, so the group must sit inside a composite whose
 * parent implements it.
 */
package com.lm.common.recordmanager.recordeditor.detail;

import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.IREView;
import com.lm.common.recordmanager.recordeditor.detail.impl.VarNonMARCFieldDetailGroupImpl;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class VarNonMARCFieldDetailGroup extends Group {


	@Override
	public void dispose() {
		
		super.dispose();
	}

	/**
	 * SWT refuses subclasses of its widgets unless checkSubclass is overridden; the empty body
	 * allows extending Group.
	 */
	@Override
	protected void checkSubclass() {


	}
	
	private Table table;
	private Button delButton;
	private Button undoButton;
	private Button redoButton;
	private ResourceBundle messages;
	private IREView detailView;
	private VarNonMARCFieldDetailGroupImpl myImpl;
	/**
	 * Column indexes follow the creation order below: name column 0, data column 1. They are not
	 * final, so TEXTBOX_COLUMNS keeps the value COLUMN_DATA had when the class was initialised.
	 */
	public static int COLUMN_RFNAME = 0; 
	public static int COLUMN_DATA  = 1;
	// Allow columns to create textbox when the cursor move to them
	public static final int[]TEXTBOX_COLUMNS = {COLUMN_DATA};

	public VarNonMARCFieldDetailGroup(Composite parent, int style, char recType) {
		super(parent, style);		
		setLayout(new FormLayout());	
		setBackground(Config.getTheme().getBgBase());
		setFont(Config.getTheme().getFontText());
		// Throws ClassCastException if the grandparent is not an IREView; it must run before the
		// impl is created because the impl receives it.
		detailView = (IREView)parent.getParent();
		myImpl = new VarNonMARCFieldDetailGroupImpl(detailView);
		
		messages = ResourceBundle.getBundle(
				"com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView",
				new Locale(Config.getLanguage(), Config.getCountry()));
		setText(messages.getString("VariableField"));

		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION );
		/**
		 * add tooltip for each field in the group
		 * 
		 */
		table.addMouseMoveListener(new MouseMoveListener()
		{
			public void mouseMove(org.eclipse.swt.events.MouseEvent e)
			{
				// Scans rows from the top visible one; for each cell that contains the pointer,
				// the table tooltip becomes the default description of the field named in column
				// 0. The scan stops at the first row with no cell inside the client area, i.e.
				// just past the visible rows.
				Rectangle clientArea = table.getClientArea();
				Point pt = new Point(e.x, e.y);
				int index = table.getTopIndex();
				while (index < table.getItemCount())
				{
					boolean visible = false;
					final TableItem item = table.getItem(index);
					for (int i = 0; i < table.getColumnCount(); i++)
					{
						Rectangle rect = item.getBounds(i);
						if (rect.contains(pt))
						{
							// Uses the record type currently on screen from detailView, not the
							// recType passed to the constructor.
							table.setToolTipText(SearchRecField.getInstance().getRecFieldRecord(detailView.getFromScreenRecordType(), item.getText(0)).getDefaultDesc());
						}
						if (!visible && rect.intersects(clientArea))
						{
							visible = true;
						}
					}
					if (!visible)
						return;
					index++;
				}
			}
		});

		FormData tableFormData = new FormData();
		// The table keeps 5 px margins but leaves 84 px on the right for the button column.
		tableFormData.bottom = new FormAttachment(100, -5);
		tableFormData.top = new FormAttachment(0, 5);
		tableFormData.right = new FormAttachment(100, -84);
		tableFormData.left = new FormAttachment(0, 5);
		table.setLayoutData(tableFormData);
		table.setFont(Config.getTheme().getFontText());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn tagColumn = new TableColumn(table, SWT.NONE);
		tagColumn.setWidth(180);
		tagColumn.setText(messages.getString("Tag"));

		TableColumn dataColumn = new TableColumn(table, SWT.NONE);
		dataColumn.setWidth(590);
		dataColumn.setText(messages.getString("Data"));

		delButton = new Button(this, SWT.FLAT);
		FormData delButtonFormData = new FormData();
		delButtonFormData.bottom = new FormAttachment(table, 25, SWT.TOP);
		delButtonFormData.top = new FormAttachment(table, 0, SWT.TOP);
		// Del starts 5 px right of the table and is 75 px wide and 25 px tall, aligned with the
		// table's top.
		delButtonFormData.right = new FormAttachment(table, 80, SWT.RIGHT);
		delButtonFormData.left = new FormAttachment(table, 5, SWT.RIGHT);
		delButton.setLayoutData(delButtonFormData);
		delButton.setFont(Config.getTheme().getFontBold());
		delButton.setEnabled(false);
		delButton.setText("Del");

		undoButton = new Button(this, SWT.FLAT);
		FormData undoButtonFormData = new FormData();
		// Undo sits 5 px under Del at its left edge, 35 px wide; redo shares undo's row,
		// right-aligned with Del.
		undoButtonFormData.bottom = new FormAttachment(delButton, 30, SWT.BOTTOM);
		undoButtonFormData.top = new FormAttachment(delButton, 5, SWT.BOTTOM);
		undoButtonFormData.right = new FormAttachment(delButton, 35, SWT.LEFT);
		undoButtonFormData.left = new FormAttachment(delButton, 0, SWT.LEFT);
		undoButton.setLayoutData(undoButtonFormData);
		undoButton.setEnabled(false);
		undoButton.setImage(SWTResourceManager.getImage(DataTagDetailGroup.class, "images/undo.gif"));

		redoButton = new Button(this, SWT.FLAT);
		FormData redoButtonFormData = new FormData();
		redoButtonFormData.bottom = new FormAttachment(undoButton, 25, SWT.TOP);
		redoButtonFormData.top = new FormAttachment(undoButton, 0, SWT.TOP);
		redoButtonFormData.right = new FormAttachment(delButton, 0, SWT.RIGHT);
		redoButtonFormData.left = new FormAttachment(delButton, -35, SWT.RIGHT);
		redoButton.setLayoutData(redoButtonFormData);
		redoButton.setEnabled(false);
		redoButton.setImage(SWTResourceManager.getImage(DataTagDetailGroup.class, "images/redo.gif"));

		RecFieldRecord[] recFields = SearchRecField.getInstance().getRecFieldRecordsForVariableField(recType);

		// Rows get only the name in column 0; the data column stays empty until
		// setVariableNonMarcData fills it.
		for (int i = 0; i < recFields.length; i++) {
			boolean hide = false;
			// patron records hide some variable fields
			if(recType == 'p'){
				// The inner scan stops at the first hidden name that matches.
				for (int j = 0; j < IREView.NOSHOW_VARNONMARC_PATRON.length; j++) {
					if(recFields[i].getRFName().equals(IREView.NOSHOW_VARNONMARC_PATRON[j])){
						hide = true;
						break;
					}
				}
			}
			
			if(!hide){ 
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(0, recFields[i].getRFName());
			}
		}
		
		// The impl needs the table and buttons before any listener from addAllEventListener can
		// call into it.
		myImpl.setDelButton(delButton);
		myImpl.setMessagesBundle(messages);
		myImpl.setAllowColumnListForCreateTextBox(TEXTBOX_COLUMNS);
		myImpl.setRedoButton(redoButton);
		myImpl.setTable(table);
		myImpl.setUndoButton(undoButton);
		
		
	}

	/**
	 * Must be called after construction; until then the table and buttons do nothing. Undo passes
	 * 0 and redo 1 to the same impl method.
	 */
	public void addAllEventListener() {
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.checkEnableButton();
			}
		});
		table.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				myImpl.rowDoubleClick();
			}
			// The mouse event is passed on so the impl can find the clicked cell from its
			// position.
			public void mouseDown(MouseEvent e) {
				myImpl.cellOfTableClick(e);
			}
		});
		delButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.delButtonClick();
			}
		});
		undoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.undoOrRedoOperation(0);
			}
		});
		redoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.undoOrRedoOperation(1);
			}
		});
	}

	public void setToViewMode(){
		myImpl.setToViewMode();	
	}
	
	/**
	 * Set data for variable non marc field by name
	 * @param data
	 */
	public void setVariableNonMarcData(String rfname, String data){
		myImpl.setVariableNonMarcData(rfname, data);
	}
	
	public void completeSetLMRecordForThisGroup() {
		myImpl.completeSetLMRecordForThisGroup();	
	}
	/**
	 * Return data of variable non marc field by name
	 */
	public String getVariableNonMarcData(String name) {
		return myImpl.getVariableNonMarcData(name);
	}
	
	public String[] getCurrentAvaliableVarNonMARCFieldName(){
		return myImpl.getCurrentAvaliableVarNonMARCFieldName();
	}
	
	/**
	 * Clear data of variable non marc field only
	 */
	public void clearData(){
		// Writes an empty string for each field name the impl reports; other groups of the editor
		// are not touched.
		String[] rfNames = getCurrentAvaliableVarNonMARCFieldName();
		for (int i = 0; i < rfNames.length; i++) {
			setVariableNonMarcData(rfNames[i], "");
		}
	}
	
	/**
	 * Return table included all variable non marc field
	 */
	protected Table getTable()
	{
		return table;
	}
}
