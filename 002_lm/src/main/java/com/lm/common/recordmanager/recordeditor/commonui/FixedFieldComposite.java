/*
 * Builds an editable grid of fixed fields for one record type, three label/text pairs per table
 * row, from field records fetched through SearchRecField. Per-field state lives in parallel arrays
 * indexed by field position: recFields for metadata, fixedfieldValue for the accepted value, and
 * label and styledText for the widgets. Fields of data type 'c', 'e' or 'j' hold codes, picked
 * from FixedFieldValueDialog or typed and resolved to a code record. Edits reach fixedfieldValue
 * through setIdxFixedFieldValue when a field loses focus, and the composite then fires
 * SWT.FocusOut on itself. Subclasses hook auto-fill behaviour into the empty protected methods at
 * the end.
 */
package com.lm.common.recordmanager.recordeditor.commonui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.recordmanager.recordeditor.impl.FixedNameValueBean;
import com.lm.common.recordmetadata.CircItemStatusAbility;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.validator.LMValidator;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The four empty autoFill methods at the end are called from the focus and key handlers below, so
 * subclasses can react to particular fields without touching table construction.
 */
public class FixedFieldComposite extends Composite { 
	/**
	 * Each field takes two adjacent table columns, label then text, so the inner loop in
	 * setTableItem steps col by 2 and stops before COLUMN_PER_ROW*2, which is 6.
	 */
	private static final int COLUMN_PER_ROW = 3;
	
	private Table table;
	/**
	 * Accepted value per field, parallel to recFields. null means nothing accepted yet or invalid
	 * input, and the code-field handlers treat null as "the text box holds raw typing". An empty
	 * string means a nullable field was cleared. "#" is the internal code for a blank value.
	 */
	private String[] fixedfieldValue;
	/**
	 * Field metadata in display order. Its length sets the size of every other per-field array, so
	 * it must be loaded before setTableItem runs.
	 */
	private RecFieldRecord[] recFields;
	/**
	 * Each label shows the field's RF name, and the focus and key handlers compare this label text
	 * to decide which auto-fill hook to call.
	 */
	private CLabel[] label;

	protected StyledText[] styledText;
	protected Shell shell;
	/**
	 * Computed once at the end of setTableItem from the row count; column resizing later does not
	 * recompute it.
	 */
	private int tableHeight;
	protected char recordType;
	/**
	 * Holds the code record most recently looked up by setIdxFixedFieldValue; it is read only
	 * within that same call.
	 */
	private RecFieldCodeRecord myRecFieldCode;	
	protected ResourceBundle messages;
	
	/**
	 * Order matters: loadFixedField fills recFields before setTableItem builds widgets sized from
	 * it. The table font is set after ConfigGui.setControlProperties, so the header font is
	 * applied last.
	 */
	public FixedFieldComposite(Composite parent, int style, char rectype) {
		super(parent, style);
		setLayout(new FormLayout());
				
		this.shell = parent.getShell();
		this.recordType = rectype;
		this.messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView",
				new Locale(Config.getLanguage(), Config.getCountry()));						
		
		loadFixedField(rectype);
		
		setTableItem();
		
		ConfigGui.setControlProperties(this);
		table.setFont(Config.getTheme().getFontHeader());
	}
	
	/**
	 * Same construction as the other constructor, except staffEnterOnly is passed to the
	 * fixed-field lookup, so the returned fields, and so the number of rows, can differ.
	 */
	public FixedFieldComposite(Composite parent, int style, char rectype, boolean staffEnterOnly) {
		super(parent, style);
		setLayout(new FormLayout());
				
		this.shell = parent.getShell();
		this.recordType = rectype;
		this.messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView",
				new Locale(Config.getLanguage(), Config.getCountry()));				
		
		loadFixedField(rectype, staffEnterOnly);
		
		setTableItem();
		
		ConfigGui.setControlProperties(this);
		table.setFont(Config.getTheme().getFontHeader());
	}	
	
	/**
	 * Sets the to view mode.
	 */
	public void setToViewMode() {
		// Only the text boxes are disabled; accepted values and displayed text stay as they are.
		// This must run after construction, because styledText is allocated in setTableItem.
		for (int i = 0; i < styledText.length; i++) {
			styledText[i].setEditable(false);
			styledText[i].setEnabled(false);
		}
	}
	
	/**
	 * 
	 * @return int
	 */
	public int getTableHeight() {
		// Pixel height worked out when the table was built, available to a parent that wants to
		// size this composite to fit all rows.
		return tableHeight;
	}
	
	/**
	 * loadFixedField
	 * 
	 * @param char recType
	 */
	private void loadFixedField(char recType) {
		// The field records come from the shared SearchRecField instance for the given record
		// type.
		SearchRecField mySearchRecField = SearchRecField.getInstance();			
		recFields = mySearchRecField.getRecFieldRecordsForFixedField(recType);
		
		// A fresh String array is all null, so every field starts with no accepted value.
		fixedfieldValue = new String[recFields.length];			
	}
	
	private void loadFixedField(char recType, boolean staffEnterOnly) {
		SearchRecField mySearchRecField = SearchRecField.getInstance();			
		recFields = mySearchRecField.getRecFieldRecordsForFixedField(recType, staffEnterOnly);
		
		fixedfieldValue = new String[recFields.length];			
	}	
	
	/**
	 * setTableItem
	 */
	private void setTableItem(){
		// The table is attached 5 pixels in from every edge, so it resizes with the composite.
		table = new Table(this, SWT.BORDER);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		
		TableColumn desc1TableColumn = new TableColumn(table, SWT.NONE);
		desc1TableColumn.setWidth(134);
		desc1TableColumn.setText("Desc1");
		
		TableColumn value1TableColumn = new TableColumn(table, SWT.NONE);
		value1TableColumn.setWidth(162);
		value1TableColumn.setText("Value1");
		
		TableColumn desc2TableColumn = new TableColumn(table, SWT.NONE);
		desc2TableColumn.setWidth(134);
		desc2TableColumn.setText("Desc2");
		
		TableColumn value2TableColumn = new TableColumn(table, SWT.NONE);
		value2TableColumn.setWidth(162);
		value2TableColumn.setText("Value2");
		
		TableColumn desc3TableColumn = new TableColumn(table, SWT.NONE);
		desc3TableColumn.setWidth(134);
		desc3TableColumn.setText("Desc3");
		
		TableColumn value3TableColumn = new TableColumn(table, SWT.NONE);
		value3TableColumn.setWidth(162);
		value3TableColumn.setText("Value3");	
		
		// Runs its body only on the first paint, guarded by `initial`, when the table has its real
		// width. Example: a 1004-pixel table with a 2-pixel border gives a usable width of 1000,
		// so the value columns get 198, 197 and 197 and each description column gets 136, for a
		// total of exactly 1000.
		table.addPaintListener(new PaintListener() {
			boolean initial = false;
			public void paintControl(PaintEvent e) {
					if (!initial) {
						initial = true;
						// The composite is hidden while the six widths change and shown again once
						// all are set.
						FixedFieldComposite.this.setVisible(false);
						/* Resize columns for table in table fixedfield */
						int tableWidth = table.getSize().x - 2 * table.getBorderWidth();
						
						value3TableColumn.setWidth((int) (tableWidth * 0.198));
						desc3TableColumn.setWidth((int) (tableWidth * 0.136));
						
						value2TableColumn.setWidth((int) (tableWidth * 0.197));
						desc2TableColumn.setWidth((int) (tableWidth * 0.136));

						value1TableColumn.setWidth((int) (tableWidth * 0.197));
						desc1TableColumn.setWidth((int) (tableWidth * 0.136));
						FixedFieldComposite.this.setVisible(true);
					}
			}
		});
		
		// Applies the same 0.136/0.197/0.198 split on every resize, so the columns keep filling
		// the table width.
		table.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) {
				FixedFieldComposite.this.setVisible(false);
				/* Resize columns for table in table fixedfield */
				int tableWidth = table.getSize().x - 2 * table.getBorderWidth();
				
				value3TableColumn.setWidth((int) (tableWidth * 0.198));
				desc3TableColumn.setWidth((int) (tableWidth * 0.136));
				
				value2TableColumn.setWidth((int) (tableWidth * 0.197));
				desc2TableColumn.setWidth((int) (tableWidth * 0.136));

				value1TableColumn.setWidth((int) (tableWidth * 0.197));
				desc1TableColumn.setWidth((int) (tableWidth * 0.136));
				FixedFieldComposite.this.setVisible(true);
			}
		});
		
		// maxField is the number of fields; each row holds up to three of them.
		int maxField = recFields.length;
		int currentFieldIndex;
		int maxItemRow = 0;
		
		// This is a ceiling division: 7 fields give 7/3 = 2 plus 1 for the remainder, so 3 rows,
		// and the last row holds one field. Zero fields give zero rows and no widgets.
		if(0 == maxField % 3){
			maxItemRow = maxField / 3;			
		}
		else if(0 != maxField % 3){
			maxItemRow = (maxField / 3) + 1;
		}
		
		// One editor slot per row is overwritten for every cell. Each editor stays attached to the
		// table through setEditor, so the array keeps only the last one of each row.
		TableItem[] item = new TableItem[maxItemRow];
		TableEditor[] tableeditor = new TableEditor[maxItemRow];
		
		label = new CLabel[maxField];
		styledText = new StyledText[maxField];
		
		// The outer for has no condition and exits through the final break after one pass. The
		// nested loops place fields left to right, then down, until currentFieldIndex reaches
		// maxField.
		for (currentFieldIndex = 0; true;) {
			
			for (int row=0; row<maxItemRow; ++row) {

				item[row] = new TableItem(table, SWT.NONE);
				
				for (int col=0; col<COLUMN_PER_ROW*2; col+=2) {
					/* use fieldIndex to preserve index of Fixed Field for other event */
					final int fieldIndex = currentFieldIndex;
					
					/* Table editor for element in column 1, 3, 5 */
					tableeditor[row] = new TableEditor(table);
					// The label text is the field's RF name, which the handlers later compare
					// against names such as BRANCHID or LOCID.
					label[currentFieldIndex] = new CLabel(table, SWT.NONE);
					label[currentFieldIndex].setText(recFields[currentFieldIndex].getRFName());
					label[currentFieldIndex].setForeground( Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
					// The later setForeground and setBackground calls replace the earlier ones,
					// leaving black text on RGB 168,201,251.
					label[currentFieldIndex].setForeground( Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
					label[currentFieldIndex].setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
					label[currentFieldIndex].computeSize(SWT.DEFAULT, table.getItemHeight());
					label[currentFieldIndex].setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
					label[currentFieldIndex].setBackground(SWTResourceManager.getColor(168, 201, 251));

					// The tooltip uses the Thai description when the configured language is "th"
					// and the English one otherwise; the code descriptions shown in text boxes
					// follow the same rule.
					if(Config.getLanguage().equalsIgnoreCase("th")) {
						label[currentFieldIndex].setToolTipText(recFields[currentFieldIndex].getThaiDesc());
					} else {
						label[currentFieldIndex].setToolTipText(recFields[currentFieldIndex].getEngDesc());
					}
					
					/* Resize cell for table editor */
					tableeditor[row].grabHorizontal = true;
					// The editor's minimum size is taken from the label's current size, and
					// grabHorizontal lets the label fill the whole cell width.
					tableeditor[row].minimumHeight = label[currentFieldIndex].getSize().y;
					tableeditor[row].minimumWidth = label[currentFieldIndex].getSize().x;					
					tableeditor[row].setEditor(label[currentFieldIndex], item[row], col);					

					/* Table editor for element in column 2, 4, 6 */
					tableeditor[row] = new TableEditor(table);
					styledText[currentFieldIndex] = new StyledText(table, SWT.SINGLE);
					// Entered code 's' gives a grey, disabled, read-only box and 'l' gives a
					// white, editable one; any other code keeps the StyledText defaults.
					if (recFields[currentFieldIndex].getEntered() == 's') {
						/* Grey background, not editable and not enabled */
						styledText[currentFieldIndex].setEditable(false);
						styledText[currentFieldIndex].setEnabled(false);
						styledText[currentFieldIndex].setBackground( SWTResourceManager.getColor(208, 208, 208));
					} else if (recFields[currentFieldIndex].getEntered() == 'l') {
						/* White background, editable and enable */
						styledText[currentFieldIndex].setEditable(true);
						styledText[currentFieldIndex].setEnabled(true);
						styledText[currentFieldIndex].setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
					} 
			 		
					styledText[currentFieldIndex].setForeground( Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
					styledText[currentFieldIndex].computeSize(SWT.DEFAULT, table.getItemHeight());
					styledText[currentFieldIndex].setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
					styledText[currentFieldIndex].setText("");
					
					/* set limit dataSize for styledText */
					int limitDataSize = recFields[currentFieldIndex].getDataSize();
					if(limitDataSize > -1){
						styledText[currentFieldIndex].setTextLimit(limitDataSize);
					}

					/* add listeners */
					char dataType = recFields[currentFieldIndex].getDataType();
					// Code fields get a double-click picker, '#' filtering, resolve-on-focus-loss
					// and key handling; every other field only validates on focus loss.
					if(dataType == 'c' || dataType == 'e' || dataType == 'j'){
						styledText[currentFieldIndex].addMouseListener(new MouseAdapter() {						
							public void mouseDoubleClick(MouseEvent e) {

								// Cancelling the dialog returns null and leaves the value
								// untouched, but focus still moves to the next control.
								FixedFieldValueDialog dialog = new FixedFieldValueDialog(shell, recFields[fieldIndex]);
								RecFieldCodeRecord recFieldCode = dialog.open();
								if (recFieldCode != null) {
									// Both value and display are set, so fixedfieldValue is
									// non-null. For example, code "a" with description "Text"
									// displays "a - Text", and the focus handlers then leave that
									// field alone.
									fixedfieldValue[fieldIndex] = recFieldCode.getCode().trim();
									String tempDesc = recFieldCode.getEngDesc();
									if(Config.getLanguage().equalsIgnoreCase("th")) {
										tempDesc = recFieldCode.getThaiDesc();
									}
									
									styledText[fieldIndex].setText(recFieldCode.getCode().trim() + " - " + tempDesc );
									styledText[fieldIndex].setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
									
									/* Auto fill branch list from BRANCHID */
									String userType = styledText[fieldIndex].getText();
									String rfNameCurrent =  label[fieldIndex].getText();
									if(rfNameCurrent.equals("BRANCHID") && recordType == 'b'){
										if(userType.length() >= 3){
											autoFillBranchList(fieldIndex);							
										}					
									}
								}
								styledText[fieldIndex].traverse(SWT.TRAVERSE_TAB_NEXT);
							}
						});
						
						// A typed "#" becomes a space, because "#" is reserved as the stored code
						// for a blank value: setIdxFixedFieldValue looks up "#" when given " ",
						// and getFixedFieldValue maps "#" back to " ".
						styledText[fieldIndex].addVerifyListener(new VerifyListener() {
			                 public void verifyText(VerifyEvent event) {
			                         if (event.text.equals("#")) {
			                               event.text=" ";
			                         }
			                 }
						});
						
						
						styledText[fieldIndex].addFocusListener(new FocusAdapter() {
							public void focusLost(FocusEvent e) {
								
								/* in case a user escape from StyledText by press Tab or Enter */
								if (fixedfieldValue[fieldIndex] == null) {
									// Text is resolved only when no value is committed, meaning
									// the user typed something. A value already set by the dialog
									// or an earlier lookup is kept as it is.
									setIdxFixedFieldValue(styledText[fieldIndex].getText(), fieldIndex);
								}

								/* auto fill for 008 */
								String rfNameCurrent =  label[fieldIndex].getText();
								// Which hook fires depends on record type and field name: MAT_TYPE
								// or BIB_LVL for 'b' calls autoFillTypeMatOf008, and LOCID for 'i'
								// calls autoFillCopyNumber.
								if(recordType == 'b'){
									if( rfNameCurrent.equals("MAT_TYPE") || rfNameCurrent.equals("BIB_LVL"))
										autoFillTypeMatOf008();
								}
								else if(recordType == 'i'){
									if(rfNameCurrent.equals("LOCID")){
										autoFillCopyNumber();
									}
								}
								if(recordType == 'b' || recordType == 'a' || recordType == 'h' ){
									if (rfNameCurrent.equals("REC_STATUS")
											|| rfNameCurrent.equals("MAT_TYPE")
											|| rfNameCurrent.equals("BIB_LVL")
											|| rfNameCurrent.equals("TYPE_CTRL")
											|| rfNameCurrent.equals("CHAR_CODING")
											|| rfNameCurrent.equals("ENCODE_LVL")
											|| rfNameCurrent.equals("CAT_FORM")
											|| rfNameCurrent.equals("LINK_REQ")) {

										autoFillLeader(recordType);
									}
								}
								// Firing FocusOut on the composite lets code listening on this
								// composite learn that a field was left, whether or not its value
								// changed.
								notifyListeners(SWT.FocusOut, new Event());
							}
							
							public void focusGained(FocusEvent e) {
								/* in case focus gained from StyledText diaplays codeRecord name */
								if (fixedfieldValue[fieldIndex] == null) {
									styledText[fieldIndex].selectAll();
									styledText[fieldIndex].setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
								}
							}
						});
						
						styledText[fieldIndex].addKeyListener(new KeyAdapter() {
							 public void keyPressed(KeyEvent e) {
								 // Only a bare Ctrl or Alt mask is skipped, so shortcuts such as
								 // Ctrl+',' do not clear the field; combinations such as
								 // Ctrl+Shift fall through.
								 if (e.stateMask == SWT.CTRL || e.stateMask == SWT.ALT) return;
								 int caretOffset = styledText[fieldIndex].getCaretOffset();
								 
								// The first printable key, Backspace or Delete on a committed
								// field throws away the "code - description" display: the value
								// becomes null, the text becomes the typed character or empty, and
								// focusLost resolves it again later.
								if (fixedfieldValue[fieldIndex] != null &&
										(!Character.isISOControl(e.character) || e.character == SWT.BS || e.character == SWT.DEL)) {
										fixedfieldValue[fieldIndex] = null;
										if (!Character.isISOControl(e.character))
											styledText[fieldIndex].setText(new StringBuilder().append(e.character).toString());
										else
											styledText[fieldIndex].setText("");
										styledText[fieldIndex].setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
								}
								
								// The caret is put back at the offset read before any text
								// replacement.
								styledText[fieldIndex].setSelection(caretOffset);
							}
						
							// The BRANCHID auto-fill also runs on each key release, so it follows
							// typing as well as dialog picks.
							public void keyReleased(KeyEvent e) {
								/* Auto fill branch list from BRANCHID */
								String userType = styledText[fieldIndex].getText();
								String rfNameCurrent =  label[fieldIndex].getText();
								if(rfNameCurrent.equals("BRANCHID") && recordType == 'b'){
									if(userType.length() >= 3){
										autoFillBranchList(fieldIndex);							
									}					
								}
							}
						});
					}
					else{
						styledText[currentFieldIndex].addFocusListener(new FocusAdapter() {
							public void focusLost(FocusEvent e) {
								String inputData = styledText[fieldIndex].getText();

								// For nullable 'y' or 'e' fields, blank input is stored as ""
								// without validation and without firing FocusOut. Other input, or
								// any input on a non-nullable field, goes through
								// setIdxFixedFieldValue, followed by FocusOut.
								if(((recFields[fieldIndex].getNullable()) == 'y') || ((recFields[fieldIndex].getNullable()) == 'e')){
									if((inputData.trim().length()) == 0){
										fixedfieldValue[fieldIndex] ="";
										styledText[fieldIndex].setText("");
										styledText[fieldIndex].setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
									}
									else{
							    		setIdxFixedFieldValue(inputData, fieldIndex);	
							    		notifyListeners(SWT.FocusOut, new Event());	
									}
								}
								else{
						    		setIdxFixedFieldValue(inputData, fieldIndex);
						    		notifyListeners(SWT.FocusOut, new Event());		
								}

							}						
						});
					}
					
					/* Ctrl+',' and Ctrl+'.' move to the previous / next field */
					styledText[currentFieldIndex].addKeyListener(new KeyAdapter() {
						 public void keyPressed(KeyEvent e) {								
							if((e.keyCode == ',') && (e.stateMask == SWT.CTRL)){
								// The first field does not traverse backward and the last field
								// does not traverse forward; an exact CTRL state mask is required.
								if(fieldIndex != 0){
									styledText[fieldIndex].traverse(SWT.TRAVERSE_TAB_PREVIOUS);
								}
							}
							else if((e.keyCode == '.') && (e.stateMask == SWT.CTRL)){
								if(fieldIndex != maxField-1){
									styledText[fieldIndex].traverse(SWT.TRAVERSE_TAB_NEXT);
								}
							}							
						}
					});

					tableeditor[row].grabHorizontal = true;
					tableeditor[row].minimumHeight = styledText[currentFieldIndex].getSize().y;
					tableeditor[row].minimumWidth = styledText[currentFieldIndex].getSize().x;
					// The text box goes in column col+1, directly to the right of its label.
					tableeditor[row].setEditor(styledText[currentFieldIndex], item[row], col+1);

					// Once the last field is placed, both loops stop, and any remaining cells in
					// the last row stay empty.
					if (++currentFieldIndex >= maxField)
						break;
				}

				if (currentFieldIndex >= maxField)
					break;
			}
			
			break;
		}
		
		/* Calculate table height when load data */
		if (table.getItemCount() !=0 ){
			// Example: 3 rows with item height 20, grid line width 1, border 2 and header height 0
			// give 60 + 4 + 4 + 0 + 10 = 78 pixels.
			tableHeight = table.getItemCount() * table.getItemHeight()
				+ (table.getItemCount()+1) * table.getGridLineWidth()
				+ 2 * table.getBorderWidth()
				+ table.getHeaderHeight() + 10;
		} else {
			tableHeight = 0;	
		}
	}

	/**
	 * 
	 * @param String rfName
	 * @return int
	 */
	public int findFixedFieldIndexByRFName(String rfName) {
		// A case-insensitive linear search that stops at the first match; it returns -1 when no
		// name matches.
		int found = -1;
		for (int i = 0; i < recFields.length && found == -1; i++) {
			if (recFields[i].getRFName().equalsIgnoreCase(rfName)) {			
				found = i;
			}	
		}
		
		return found;
	}

	/**
	 * setFixedFieldValueByRFName
	 * 
	 * @param String strValue
	 * @param String rfName, e.g. LOCID
	 */
	public void setFixedFieldValueByRFName(String strValue, String rfName) {
		// Unknown names are ignored without any error.
		int index = findFixedFieldIndexByRFName(rfName);
		if (index > -1) {
			setIdxFixedFieldValue(strValue, index);
		}
	}
	
	/**
	 * setIdxFixedFieldValue
	 * 
	 * @param String strValue
	 * @param int idx
	 */
	public void setIdxFixedFieldValue(String strValue, int idx) {
		// This is the single write path for both the handlers and external callers, and it keeps
		// fixedfieldValue and the displayed text in step. Fields with entered code 's' skip
		// validation; all others are checked by LMValidator first.
		char dataType = recFields[idx].getDataType();
		char isSystemEntered = recFields[idx].getEntered();
		
		/* system entered fixed field: set StyledText directly */
		if(isSystemEntered == 's'){	
			// A null value clears both the stored value and the text.
			if(strValue == null){				
				fixedfieldValue[idx] = null;
				styledText[idx].setText("");		
			}else{				
				fixedfieldValue[idx] = strValue.trim();
				styledText[idx].setText(strValue.trim());			
			}	
			
			// For code types, a single space is looked up as "#". When a record is found, the
			// stored value becomes the record's code and the display becomes "code - description".
			// When none is found, the trimmed raw text stays in both.
			if(strValue != null && (dataType == 'c' || dataType == 'e' || dataType == 'j')){
				if (strValue.equals(" ")) {
					/* send default code for null value */
					myRecFieldCode = 
						SearchRecField.getInstance().getRecFieldCodeRecord(recFields[idx].getFieldId(), "#");					
				} else {
					myRecFieldCode = 
						SearchRecField.getInstance().getRecFieldCodeRecord(recFields[idx].getFieldId(), strValue.trim());
				}
				
				if (myRecFieldCode != null) {			
					fixedfieldValue[idx] = myRecFieldCode.getCode();
					
					String tempDesc = myRecFieldCode.getEngDesc();
					if(Config.getLanguage().equalsIgnoreCase("th")) {
						tempDesc = myRecFieldCode.getThaiDesc();
					}
					
					styledText[idx].setText(myRecFieldCode.getCode() + " - " + tempDesc);
				}	
			}
		}
		else{	
			/* for non-system entered fixed field */
			boolean correctData = LMValidator.isDataCorrectDataType(recFields[idx], strValue);

			if (correctData){

				if(dataType == 'c' || dataType == 'e' || dataType == 'j'){
					// The lookup runs for non-nullable ('n') fields or for any non-empty value. An
					// empty or null value on a nullable field is stored as "" with an empty
					// display.
					if((recFields[idx].getNullable() == 'n' ) || (strValue != null && strValue.length() > 0)){						
						if (strValue.equals(" ")) {
							/* send default code for null value */
							myRecFieldCode = 
								SearchRecField.getInstance().getRecFieldCodeRecord(recFields[idx].getFieldId(), "#");					
						} else {
							myRecFieldCode = 
								SearchRecField.getInstance().getRecFieldCodeRecord(recFields[idx].getFieldId(), strValue.trim());
						}
						
						// The stored value is the code from the record, which can differ from the
						// input, for example "#" for a space.
						fixedfieldValue[idx] = myRecFieldCode.getCode();
						
						String tempDesc = myRecFieldCode.getEngDesc();
						if(Config.getLanguage().equalsIgnoreCase("th")) {
							tempDesc = myRecFieldCode.getThaiDesc();
						}
						styledText[idx].setText(myRecFieldCode.getCode() + " - " + tempDesc);
					}
					else{
						fixedfieldValue[idx] = "";	
						styledText[idx].setText("");					
					}			
					
					// An ITEM_STATUS box is enabled only when CircItemStatusAbility allows
					// changing from the value's first character.
					if(recFields[idx].getRFName().equals("ITEM_STATUS") && strValue.length() > 0){
						boolean itemStatusEditable = false;
						
						// set ITEM_STATUS background to grey, enabled only if the status may be changed
						if( CircItemStatusAbility.changeItemStatusFrom(strValue.charAt(0))){
							itemStatusEditable = true;
						}
						styledText[idx].setEnabled(itemStatusEditable);
						styledText[idx].setBackground(SWTResourceManager.getColor(208, 208, 208));
					}
				}
				else{
					//not char datatype
					fixedfieldValue[idx] = strValue.trim();
					styledText[idx].setText(strValue);					
				}
				
				/* Set StyledText background to white color */
				styledText[idx].setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			}else {
				//invalid data
				fixedfieldValue[idx] = null;
				if(strValue == null)
					styledText[idx].setText("");
				else
					styledText[idx].setText(strValue);
					
				/* Cases when enter space and space is allowed*/
				if (" ".equals(strValue) && recFields[idx].getNullable() == 'e') {		
					fixedfieldValue[idx] ="";
					styledText[idx].setText("");				
				} else {
					/* red background color */
					styledText[idx].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
				}			
			}
		}		
	}
	
	/**
	 * getFixedFieldValue
	 * 
	 * @return String[]
	 */
	public String[] getFixedFieldValue() {
		// A new array is built through the per-index getter, so each "#" comes back as " ".
		String[] output = new String[fixedfieldValue.length];
		for (int i=0; i<fixedfieldValue.length; ++i)
			output[i] = getFixedFieldValue(i);
		return output;
	}
	
	/**
	 * get value of field.
	 * 
	 * @param index
	 *            the index of field.
	 * @return String
	 */
	public String getFixedFieldValue(int index) {
		// The stored blank code "#" is reported as a single space; null and other values are
		// returned unchanged.
		if (fixedfieldValue[index] != null && fixedfieldValue[index].equals("#"))
			return " ";
		return fixedfieldValue[index];
	}
	
	/**
	 * get value of field by RF name
	 * 
	 * @param String rFName
	 * @return String
	 */
	public String getFixedFieldValue(String RFName) {
		// A null name, an unknown name and a field with no accepted value all return null, so
		// callers cannot tell them apart.
		if(RFName == null){
			return null;
		}
		
		for(int i = 0 ; i < recFields.length ; i++){
			if(RFName.equalsIgnoreCase(recFields[i].getRFName())){
				if (fixedfieldValue[i] != null && fixedfieldValue[i].equals("#"))
					return " ";
				return fixedfieldValue[i];
			}
		}
		return null;
	}
	
	/**
	 * getFixedName
	 * 
	 * @return String[]
	 */
	public String[] getFixedName() {
		// Names come back in recFields order, so index i matches getFixedFieldValue(i).
		String[] fixedFieldName = new String[recFields.length];
		for (int i=0; i<recFields.length; ++i) {
			fixedFieldName[i] = recFields[i].getRFName();
		}
		return fixedFieldName;
	}
	
	/**
	 * getFixedName
	 * 
	 * @param int index
	 * @return String
	 */
	public String getFixedName(int index) {
			return recFields[index].getRFName();
	}
	
	public ArrayList<FixedNameValueBean> getFixedNameValueList(){
		ArrayList<FixedNameValueBean> returnList=new ArrayList<FixedNameValueBean>(recFields.length);
		for (int i=0; i<recFields.length; ++i) {
			// The pairs use the displayed text, not the accepted value, so code fields give "code
			// - description" and invalid input appears exactly as typed.
			FixedNameValueBean nvBean = new FixedNameValueBean(recFields[i].getRFName(), styledText[i].getText());
			returnList.add(nvBean);
		}
		return returnList;
	}
	
	/**
	 * Clear data.
	 */
	public void clearData() {
		String[] rfNames = getFixedName();
		for (int i = 0; i < rfNames.length; i++) {

			// Each field is cleared through setIdxFixedFieldValue with "", so the usual validation
			// and lookup rules apply. Because the lookup is by name, when two fields share a name
			// only the first one is set.
			setFixedFieldValueByRFName("", rfNames[i]);
		}
	}

	/**
	 * Size.
	 * 
	 * @return int
	 */
	public int size() {
		// This equals the length of every per-field array and of the arrays returned by the
		// getters.
		return recFields.length;
	}	
	
	/**
	 * Called from focusLost after one of the leader-related fields (REC_STATUS, MAT_TYPE, and so
	 * on) loses focus in a 'b', 'a' or 'h' record; it does nothing here.
	 */
	protected void autoFillLeader(char recordType){;}
	
	/**
	 * Called from focusLost after MAT_TYPE or BIB_LVL in a 'b' record; it does nothing here.
	 */
	protected void autoFillTypeMatOf008(){;}
	
	/**
	 * Receives the BRANCHID field's index once its text reaches 3 characters, after a dialog pick
	 * or on key release; it does nothing here.
	 */
	protected void autoFillBranchList(int currentIndex){;}
	
	/**
	 * Called from focusLost after LOCID in an 'i' record; it does nothing here.
	 */
	protected void autoFillCopyNumber(){;}

}
