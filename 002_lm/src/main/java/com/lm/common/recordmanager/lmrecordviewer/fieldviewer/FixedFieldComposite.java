/*
 * Shows the fixed fields of one record type as a table of label and editor pairs, three pairs per
 * row, and keeps the accepted value of each field in a parallel array. The constructors load the
 * field definitions from SearchRecField, then setTableItem builds one CLabel and one StyledText
 * per field and wires their listeners. Coded fields (data types c, e and j) take a value picked in
 * a FixedFieldValueDialog or a typed code, which setIdxFixedFieldValue looks up. Other fields are
 * checked with LMValidator. The recFields, fixedfieldValue, label and styledText arrays are built
 * with the same length and share one index per field, and the empty autoFill hooks let subclasses
 * react when certain fields lose focus.
 */
package com.lm.common.recordmanager.lmrecordviewer.fieldviewer;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldValueDialog;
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
 * Composite that shows the fixed fields of a record in a table, three
 * name/value pairs per row.
 */
public class FixedFieldComposite extends Composite {

	/**
	 * Number of name/value pairs per row, giving six table columns; the inner loop in setTableItem
	 * hardcodes col < 6, so the two must change together.
	 */
	private final static int COLUMN_PER_ROW = 3;
	
	// MEMBER FIELDS
	private Table table;
	/**
	 * Accepted value per field, indexed like recFields; null means the shown text has not been
	 * accepted (invalid or being retyped), "" is a cleared value, and a stored code "#" is
	 * returned by the getters as a single blank.
	 */
	private String[] fixedfieldValue;
	/**
	 * Field definitions loaded by loadFixedField; their count fixes the size of every other
	 * per-field array and the number of table rows.
	 */
	private RecFieldRecord[] recFields;
	private CLabel[] label;
	protected StyledText[] styledText;
	protected Shell shell;
	private int tableHeight;
	/**
	 * Decides which autoFill hooks the focus and key handlers call ('b', 'i', 'a' and 'h' are
	 * tested).
	 */
	protected char recordType;
	/**
	 * Holds the last code record found by setIdxFixedFieldValue.
	 */
	private RecFieldCodeRecord myRecFieldCode;
	protected ResourceBundle messages;
	
	
	/**
	 * Constructor that initializes all the Widgets of this composite.
	 * 
	 * @param parent parent composite
	 * @param style composite style
	 * @param rectype record type whose fixed fields are shown
	 */
	public FixedFieldComposite(Composite parent, int style, char rectype){
		super(parent, style);
		
		setLayout(new FormLayout());
		this.shell = parent.getShell();
		recordType = rectype;
		messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView",
				new Locale(Config.getLanguage(), Config.getCountry()));
		// loadFixedField must run before setTableItem, which sizes the rows and widget arrays from
		// recFields; the table font can only be set afterwards because setTableItem creates the
		// table.
		loadFixedField(rectype);
		setTableItem();
		ConfigGui.setControlProperties(this);
		table.setFont(Config.getTheme().getFontBold());
	}
	/**
	 * Same steps as the other constructor, but passes staffEnterOnly on to the definition lookup.
	 */
	public FixedFieldComposite(Composite parent, int style, char rectype, boolean staffEnterOnly){
		super(parent, style);
		
		setLayout(new FormLayout());
		this.shell = parent.getShell();
		recordType = rectype;
		messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView",
				new Locale(Config.getLanguage(), Config.getCountry()));
		loadFixedField(rectype,staffEnterOnly);
		setTableItem();
		ConfigGui.setControlProperties(this);
		table.setFont(Config.getTheme().getFontBold());
	}
	
	/**
	 * Locks every editor, including coded and plain fields; the stored values in fixedfieldValue
	 * are left as they are.
	 */
	public void setToViewMode() {
		for (int i = 0; i < styledText.length; i++) {
			styledText[i].setEditable(false);
			styledText[i].setEnabled(false);
		}
	}
	
	/**
	 * Height computed at the end of setTableItem from the row count, header and borders; 0 when
	 * the record type has no fixed fields.
	 */
	public int getTableHeight() {
		return (tableHeight);
	}

	/**
	 * Loads the fixed field definitions for the given record type
	 */
	private void loadFixedField(char recType){
		SearchRecField mySearchRecField = SearchRecField.getInstance();
		recFields = mySearchRecField.getRecFieldRecordsForFixedField(recType);
		// Every entry starts null, so each field counts as not yet accepted until a value is set.
		fixedfieldValue = new String[recFields.length];
	}
		
	/**
	 * Loads the fixed field definitions for the given record type, passing the
	 * staffEnterOnly flag on to SearchRecField.
	 */
	private void loadFixedField(char recType, boolean staffEnterOnly){
		SearchRecField mySearchRecField = SearchRecField.getInstance();
		recFields = mySearchRecField.getRecFieldRecordsForFixedField(recType, staffEnterOnly);
		fixedfieldValue = new String[recFields.length];
	}
	
	/**
	 * This method initializes the label and the styledtext
	 */
	private void setTableItem() {
		table = new Table(this, SWT.BORDER);
		
		FormData fd_table = new FormData();
		// The table fills the composite with a 5 pixel margin on each side.
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		
		TableColumn desc1TableColumn = new TableColumn(table, SWT.NONE);
		// These starting widths are replaced by proportional widths on the first paint and on
		// every resize.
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
		
		table.addPaintListener(new PaintListener() {
			boolean initial = false;
			public void paintControl(PaintEvent e) {
				// The initial flag limits this to the first paint, when the table has its real
				// size. Description columns get 13.6% of the inner width and value columns about
				// 19.7%; for a 1000 pixel table with a 1 pixel border, 998 gives 197, 135, 196,
				// 135, 196, 135, totalling 994 after truncation.
				if (!initial) {
					initial = true;
					FixedFieldComposite.this.setVisible(false);
					int tableWidth = FixedFieldComposite.this.table.getSize().x - 2 * FixedFieldComposite.this.table.getBorderWidth();
				    value3TableColumn.setWidth((int)(tableWidth * .198));
				    desc3TableColumn.setWidth((int)(tableWidth * .136));
				    value2TableColumn.setWidth((int)(tableWidth * .197));
				    desc2TableColumn.setWidth((int)(tableWidth * .136));
				    value1TableColumn.setWidth((int)(tableWidth * .197));
				    desc1TableColumn.setWidth((int)(tableWidth * .136));
					FixedFieldComposite.this.setVisible(true);
				}
			    
			}
		});
		table.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent arg0) {
				// Same width split as the first paint, rerun on each resize; the composite is
				// hidden while the six widths change and shown again afterwards.
				FixedFieldComposite.this.setVisible(false);
				int tableWidth = FixedFieldComposite.this.table.getSize().x - 2 * FixedFieldComposite.this.table.getBorderWidth();
			    value3TableColumn.setWidth((int)(tableWidth * .198));
			    desc3TableColumn.setWidth((int)(tableWidth * .136));
			    value2TableColumn.setWidth((int)(tableWidth * .197));
			    desc2TableColumn.setWidth((int)(tableWidth * .136));
			    value1TableColumn.setWidth((int)(tableWidth * .197));
			    desc1TableColumn.setWidth((int)(tableWidth * .136));
				FixedFieldComposite.this.setVisible(true);
			}
		});
		
		// Create Label and Styled Text here
		// Determine number of table item required
		int maxField = recFields.length;
		int maxItemRow = 0;
		// Ceiling division of fields by three: 7 fields give 7 / 3 = 2 with remainder 1, so 3
		// rows, the last holding one pair; 0 fields give 0 rows and no widgets.
		if (maxField % COLUMN_PER_ROW == 0) maxItemRow = maxField / COLUMN_PER_ROW;
		else if (maxField % COLUMN_PER_ROW != 0) maxItemRow = maxField / COLUMN_PER_ROW + 1;
		
		// Create array of table item
		TableItem[] item = new TableItem[maxItemRow];
		
		// Create array of TableEditor for editing table row
		TableEditor[] tableeditor = new TableEditor[maxItemRow];
		
		// Create label
		label = new CLabel[maxField];
		
		// Create Styled Text
		styledText = new StyledText[maxField];
		
		// Run loop for creating label and styled text
		int currentFieldIndex = 0;
		// Fields are placed row by row: field i sits in row i / 3, its label in column 2 * (i % 3)
		// and its editor in the next column.
		for (int row = 0; row < maxItemRow; row++) {
			item[row] = new TableItem(table,SWT.NONE);
			
			for (int col = 0; col < 6; col += 2) {
				
				// Each widget gets its own TableEditor; the array slot is only a holder,
				// reassigned before the editor is created.
				tableeditor[row] = new TableEditor(table);
				
				// Set Label here
				label[currentFieldIndex] = new CLabel(table,SWT.NONE);
				label[currentFieldIndex].setText(recFields[currentFieldIndex].getRFName());
				// Only the later colour calls take effect, giving black text on the RGB 168, 201,
				// 251 background set below.
				label[currentFieldIndex].setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
				
				label[currentFieldIndex].setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
				label[currentFieldIndex].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
				
				label[currentFieldIndex].computeSize(SWT.DEFAULT, table.getItemHeight());
				    label[currentFieldIndex].setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
	           label[currentFieldIndex].setBackground(SWTResourceManager.getColor(168, 201, 251));
					// The tooltip shows the Thai description when the configured language is "th",
					// otherwise the English one.
					if(Config.getLanguage().equalsIgnoreCase("th")){
						label[currentFieldIndex].setToolTipText(recFields[currentFieldIndex].getThaiDesc());	
					}
					else{
						label[currentFieldIndex].setToolTipText(recFields[currentFieldIndex].getEngDesc());
					}
				
				tableeditor[row].grabHorizontal = true;
				tableeditor[row].minimumHeight = label[currentFieldIndex].getSize().y;
				tableeditor[row].minimumWidth = label[currentFieldIndex].getSize().x;
				tableeditor[row].setEditor (label[currentFieldIndex], item[row], col);
				
				tableeditor[row] = new TableEditor(table);

				int currentFieldIndex_FINAL;
				// Styled Text here
				styledText[currentFieldIndex] = new StyledText(table, SWT.SINGLE);
				// An entered flag of 's' makes the editor read-only and grey, 'l' makes it
				// editable and white; any other flag keeps the widget defaults.
				if (recFields[currentFieldIndex].getEntered() == 's'){
					styledText[currentFieldIndex].setEditable(false);
					styledText[currentFieldIndex].setEnabled(false);
					styledText[currentFieldIndex].setBackground(SWTResourceManager.getColor(208, 208, 208));
				}
				else if (recFields[currentFieldIndex].getEntered() == 'l'){
					styledText[currentFieldIndex].setEditable(true);
					styledText[currentFieldIndex].setEnabled(true);
					styledText[currentFieldIndex].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				}
				
				styledText[currentFieldIndex].setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
				
				styledText[currentFieldIndex].computeSize(SWT.DEFAULT, table.getItemHeight());
				styledText[currentFieldIndex].setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
				
				styledText[currentFieldIndex].setText("");

				int limitDataSize = recFields[currentFieldIndex].getDataSize();
				// A negative data size leaves the text length unlimited.
				if (limitDataSize > -1) styledText[currentFieldIndex].setTextLimit(limitDataSize);
			
				
				// Listeners need an effectively final copy of the index, because currentFieldIndex
				// keeps changing as the loop runs.
				currentFieldIndex_FINAL = currentFieldIndex;
				
				char dataType = recFields[currentFieldIndex].getDataType();
				// Data types c, e and j are coded fields whose value must match an entry in the
				// field's code table.
				if (dataType == 'c' || dataType == 'e' || dataType == 'j')
				{
				
					styledText[currentFieldIndex].addMouseListener(new MouseAdapter () {
						public void mouseDoubleClick(MouseEvent e) {
							
							// On a pick, the trimmed code becomes the accepted value and the
							// editor shows code and description, e.g. "a - Book". Focus moves on
							// to the next field even when the dialog returns null.
							FixedFieldValueDialog dialog = new FixedFieldValueDialog(shell, recFields[currentFieldIndex_FINAL]);
							RecFieldCodeRecord recFieldCode = dialog.open();
							
							if (recFieldCode != null) {
								fixedfieldValue[currentFieldIndex_FINAL] = recFieldCode.getCode().trim();
								String tempDesc = recFieldCode.getEngDesc();
								if(Config.getLanguage().equalsIgnoreCase("th")){
									tempDesc = recFieldCode.getThaiDesc();
								}
								
								styledText[currentFieldIndex_FINAL].setText((recFieldCode.getCode().trim()) + " - " + tempDesc);
								styledText[currentFieldIndex_FINAL].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
								
								String userType = styledText[currentFieldIndex_FINAL].getText();
								String rfNameCurrent = label[currentFieldIndex_FINAL].getText(); 
								
								// The shown text always contains " - ", so the length test passes
								// here and a BRANCHID pick in a bibliographic record always
								// triggers the branch fill.
								if(rfNameCurrent.equals("BRANCHID") && recordType == 'b' && userType.length()>=3)
								{
									autoFillBranchList(currentFieldIndex_FINAL);
								}
							}
							
							styledText[currentFieldIndex_FINAL].traverse(SWT.TRAVERSE_TAB_NEXT);
						}
					});
					
					// a typed '#' is entered as a blank
					styledText[currentFieldIndex_FINAL].addVerifyListener(new VerifyListener() {
						public void verifyText(VerifyEvent arg0) {
							// The resulting blank is what setIdxFixedFieldValue looks up under the
							// code "#".
							if (arg0.text.equals("#")) {
								arg0.text = " ";
							}
						}
					});
					
					
					styledText[currentFieldIndex_FINAL].addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent e) {
						
							// Only text edited since the last accepted value is revalidated; an
							// accepted "code - description" display is not parsed again.
							if (fixedfieldValue[currentFieldIndex_FINAL] == null) {
								setIdxFixedFieldValue(styledText[currentFieldIndex_FINAL].getText(), currentFieldIndex_FINAL);
								
								
							}
							
							
							String rfNameCurrent = label[currentFieldIndex_FINAL].getText();
							if(recordType == 'b')
							{
								if(rfNameCurrent.equals("MAT_TYPE") || rfNameCurrent.equals("BIB_LVL"))
									autoFillTypeMatOf008();
							}
							else if(recordType == 'i')
							{
								if(rfNameCurrent.equals("LOCID"))
									autoFillCopyNumber();
							}
							
							if(recordType == 'b' || recordType == 'a' || recordType == 'h')
							{
								if(rfNameCurrent.equals("REC_STATUS") || rfNameCurrent.equals("MAT_TYPE") 
										|| rfNameCurrent.equals("BIB_LVL") 
										|| rfNameCurrent.equals("TYPE_CTRL") 
										|| rfNameCurrent.equals("CHAR_CODING") 
										|| rfNameCurrent.equals("ENCODE_LVL") 
										|| rfNameCurrent.equals("CAT_FORM") 
										|| rfNameCurrent.equals("LINK_REQ"))
									autoFillLeader(recordType);
							}
							
							// Forwards the focus loss to listeners on the composite itself, after
							// any auto fill has run.
							notifyListeners (SWT.FocusOut, new Event ());
						}
						
						public void focusGained(FocusEvent e) {
							
							// When the text is not accepted, selecting all lets the next key
							// replace it, and the red error background is cleared.
							if (fixedfieldValue[currentFieldIndex_FINAL] == null) {
								styledText[currentFieldIndex_FINAL].selectAll();
								styledText[currentFieldIndex_FINAL].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
							}
						}	
					});
					
					styledText[currentFieldIndex_FINAL].addKeyListener(new KeyAdapter() {
		
						public void keyPressed(KeyEvent e) {
							// Ctrl and Alt combinations are ignored here, leaving Ctrl+',' and
							// Ctrl+'.' to the navigation listener.
							if (e.stateMask == SWT.CONTROL || e.stateMask == SWT.ALT) {
								return;
							}
							int caretOffset = styledText[currentFieldIndex_FINAL].getCaretOffset();
							// Editing an accepted value drops it: a printable key replaces the
							// whole display with that character, and Backspace or Delete empties
							// it, so a "code - description" text is never edited piece by piece.
							if (fixedfieldValue[currentFieldIndex_FINAL] != null && (!Character.isISOControl(e.character) || (e.character == SWT.BS) || (e.character == SWT.DEL))) {
								
								
								fixedfieldValue[currentFieldIndex_FINAL] = null;
								if (!Character.isISOControl(e.character)) {
									styledText[currentFieldIndex_FINAL].setText("" + e.character);
									
								}
								else {
									// must be a backspace or delete
									styledText[currentFieldIndex_FINAL].setText("");
									
								}
								styledText[currentFieldIndex_FINAL].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
							}
							styledText[currentFieldIndex_FINAL].setSelection(caretOffset);
						}
						
						public void keyReleased(KeyEvent e) {
							String userType = styledText[currentFieldIndex_FINAL].getText();
							String rfNameCurrent = label[currentFieldIndex_FINAL].getText(); 
							
							// Gives auto fill for BRANCHID in bibliographic records once at least
							// three characters have been typed.
							if(rfNameCurrent.equals("BRANCHID") && recordType == 'b' && userType.length()>=3)
							{
								autoFillBranchList(currentFieldIndex_FINAL);
							}
						}
					});
					
				}
				else {
					styledText[currentFieldIndex].addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent e) {
							String inputData = styledText[currentFieldIndex_FINAL].getText();
							// Input is validated unless it is blank in a field whose nullable flag
							// is 'y' or 'e'. That blank case stores "" without validation and
							// sends no FocusOut notification to the composite.
							if ((recFields[currentFieldIndex_FINAL].getNullable() != 'y' && recFields[currentFieldIndex_FINAL].getNullable() != 'e')
									|| inputData.trim().length() != 0) {
								setIdxFixedFieldValue(inputData, currentFieldIndex_FINAL);
								notifyListeners (SWT.FocusOut, new Event ());
								return;
							}
							// blank input in a nullable field clears the value
							fixedfieldValue[currentFieldIndex_FINAL] = "";
							styledText[currentFieldIndex_FINAL].setText("");
							styledText[currentFieldIndex_FINAL].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
						}
					});
				}
					
				// Ctrl+',' and Ctrl+'.' move to the previous and next field
				styledText[currentFieldIndex].addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if ((e.keyCode == ',') && (e.stateMask == SWT.CONTROL)) {
							// At the first and last field the shortcut does nothing, so focus does
							// not leave the fixed fields through it.
							if (currentFieldIndex_FINAL != 0) {
								styledText[currentFieldIndex_FINAL].traverse(SWT.TRAVERSE_TAB_PREVIOUS);
							}
							return;
						}
						if ((e.keyCode == '.') && (e.stateMask == SWT.CONTROL)) {
							if (currentFieldIndex_FINAL != maxField-1) {
								styledText[currentFieldIndex_FINAL].traverse(SWT.TRAVERSE_TAB_NEXT);
							}
							return;
						}
						
					}
				});
				
				tableeditor[row].grabHorizontal = true;
				tableeditor[row].minimumHeight = styledText[currentFieldIndex].getSize().y;
				tableeditor[row].minimumWidth = styledText[currentFieldIndex].getSize().x;
				// The editor goes in the column just right of its label.
				tableeditor[row].setEditor (styledText[currentFieldIndex], item[row], col + 1 );
				
				currentFieldIndex++;
				// Stops mid-row when the fields run out, leaving the rest of the last row empty.
				if (currentFieldIndex >= maxField) {
					break;
				}
			}
		}
		


		if (table.getItemCount() != 0) {
			// Rows times item height, one grid line above and below each row, both borders, the
			// header and 10 spare pixels; e.g. 3 rows of 20 with 1 pixel lines, 2 pixel border and
			// no header give 60 + 4 + 4 + 0 + 10 = 78.
			tableHeight = table.getItemCount() * table.getItemHeight() + (table.getItemCount() + 1) * table.getGridLineWidth() + 2 * table.getBorderWidth() + table.getHeaderHeight() + 10;
		}
		else {
			tableHeight = 0;
		}
	}
	
	/**
	 * Case-insensitive linear search that stops at the first match and returns -1 when no field
	 * has that name.
	 */
	public int findFixedFieldIndexByRFName(String rfName) {
		int found = -1;
		for (int i=0; i < recFields.length && found == -1; i++) {
			if (recFields[i].getRFName().equalsIgnoreCase(rfName)) {
				found = i;
			}
		}
		return found;
	}
	
	public void setFixedFieldValueByRFName(String strValue, String rfName) {
		int index = findFixedFieldIndexByRFName(rfName);
		// An unknown name is ignored without any error.
		if (index > -1) {
			setIdxFixedFieldValue(strValue, index);
		}
	}
	/*
	 * a blank value is looked up under the code "#"
	 */
	public void setIdxFixedFieldValue(String strValue, int idx) {
		// Fields with entered flag 's' take the value as given, and a coded type swaps in the
		// matching code and description when the lookup finds one. Every other field goes through
		// LMValidator first: valid values are stored and shown on white, invalid ones leave the
		// stored value null and turn the editor red.
		char dataType = recFields[idx].getDataType();
		char isSystemEntered = recFields[idx].getEntered();
		
		if (isSystemEntered == 's') {
			if (strValue == null) {
				fixedfieldValue[idx] = null;
				styledText[idx].setText("");				
			}
			else {
				fixedfieldValue[idx] = strValue.trim();
				styledText[idx].setText(strValue.trim());
			}

			if (strValue != null && (dataType == 'c' || dataType == 'e' || dataType == 'j'))
			{
				// The single blank is compared before trimming and is looked up under the code
				// "#".
				if (strValue.equals(" ")) {
					myRecFieldCode = SearchRecField.getInstance().getRecFieldCodeRecord(recFields[idx].getFieldId(), "#");
				}
				else {
					myRecFieldCode = SearchRecField.getInstance().getRecFieldCodeRecord(recFields[idx].getFieldId(), strValue.trim());
				}
				if (myRecFieldCode != null) {
					fixedfieldValue[idx] = myRecFieldCode.getCode();
					String tempDesc = myRecFieldCode.getEngDesc();
					if(Config.getLanguage().equalsIgnoreCase("th")){
						tempDesc = myRecFieldCode.getThaiDesc();
					}
					styledText[idx].setText(myRecFieldCode.getCode() + " - " + tempDesc);
				}
			}
			

		}
		else {

			boolean correctData = LMValidator.isDataCorrectDataType(recFields[idx], (strValue));

			if (correctData == true) {
				
				if (dataType == 'c' || dataType == 'e' || dataType == 'j')
				{
					
					// Here any nullable flag other than 'n' lets an empty or null value through as
					// "".
					if ((recFields[idx].getNullable() != 'n') && (strValue == null || strValue.length() == 0)) {
						fixedfieldValue[idx] = ("");
						styledText[idx].setText("");
					}
					else {
						if (strValue.equals(" ")) {
							myRecFieldCode = SearchRecField.getInstance().getRecFieldCodeRecord(recFields[idx].getFieldId(), "#");
						}
						else {
							myRecFieldCode = SearchRecField.getInstance().getRecFieldCodeRecord(recFields[idx].getFieldId(), strValue.trim());
						}
						fixedfieldValue[idx] = myRecFieldCode.getCode();
						
						
						String tempDesc = myRecFieldCode.getEngDesc();
						if(Config.getLanguage().equalsIgnoreCase("th")){
							tempDesc = myRecFieldCode.getThaiDesc();
						}
						styledText[idx].setText(myRecFieldCode.getCode() + " - " + tempDesc);
					}
					
					// For ITEM_STATUS the editor stays enabled only when CircItemStatusAbility
					// allows a change from the first character of the value.
					if (recFields[idx].getRFName().equals("ITEM_STATUS") && strValue.length() > 0) {
						styledText[idx].setEnabled(CircItemStatusAbility.changeItemStatusFrom(strValue.charAt(0)));
						styledText[idx].setBackground(SWTResourceManager.getColor(208, 208, 208));
					}
					
				}
				else {
					// Plain fields store the trimmed value but show the text as given.
					fixedfieldValue[idx] = strValue.trim();
					styledText[idx].setText(strValue);
				}
				
				styledText[idx].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			}
			else {
				// A null stored value makes focusGained select the text and keeps keyPressed from
				// resetting it, so the user can correct it in place.
				fixedfieldValue[idx] = null;
				if (strValue == null) {
					styledText[idx].setText("");
				}
				else {
					styledText[idx].setText(strValue);
				}
				
				// A single blank in a field with nullable flag 'e' counts as a cleared value
				// rather than an error.
				if (" ".equals(strValue) && recFields[idx].getNullable() == 'e') {
					fixedfieldValue[idx] = "";
					styledText[idx].setText("");
				}
				else {
					styledText[idx].setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
				}
			}
		}
	}
	
	public String[] getFixedFieldValue() {
		// Copies each value through getFixedFieldValue(int), so a "#" code comes back as a blank
		// and unaccepted fields as null.
		String[] output = new String[fixedfieldValue.length];
		for (int i=0; i < fixedfieldValue.length; i++) {
			output[i] = getFixedFieldValue(i);
		}
		return output;
	}
	
	public String getFixedFieldValue(int index) {
		if (fixedfieldValue[index] != null && fixedfieldValue[index].equals("#")) return " ";
		else return fixedfieldValue[index];
	}
	
	public String getFixedFieldValue(String RFName) {
		// Returns null for a null or unknown name as well as for an unaccepted value, so callers
		// cannot tell these cases apart; the name match ignores case.
		if (RFName == null) {
			return null;
		}
		for (int i=0; i < recFields.length; i++) {
			if (RFName.equalsIgnoreCase(recFields[i].getRFName())) {
				if (fixedfieldValue[i] != null && fixedfieldValue[i].equals("#")) {
					return " ";
				}
				else {
					return fixedfieldValue[i];
				}
			}
		}
		return null;
	}
	
	public String[] getFixedName() {
		String[] fixedFieldName = new String[recFields.length];
		for (int i = 0; i < recFields.length; i++) {
			fixedFieldName[i] = recFields[i].getRFName();
		}
		return fixedFieldName;
	}
	
	public String getFixedName(int index) {
		return recFields[index].getRFName();
	}
	
	public ArrayList<FixedNameValueBean> getFixedNameValueList() {
		ArrayList<FixedNameValueBean> returnList = new ArrayList<FixedNameValueBean>(recFields.length);
		for (int i = 0; i < recFields.length; i++) {
			// Pairs carry the shown text, not the stored code, so a coded field gives e.g. "a -
			// Book".
			FixedNameValueBean nvBean = new FixedNameValueBean(recFields[i].getRFName(), styledText[i].getText());
			returnList.add(nvBean);
		}
		return returnList;
	}
	
	public void clearData() {
		String[] rfNames = getFixedName();
		for (int i=0; i < rfNames.length; i++) {
			// Each field receives "" through setIdxFixedFieldValue, so fields with flag 's' become
			// empty while others end up cleared or red depending on what the validator accepts.
			setFixedFieldValueByRFName("", rfNames[i]);
		}
	}
	
	public int size() {
		return recFields.length;
	}
	
	/**
	 * This and the three hooks below do nothing here; the focus and key handlers call them for
	 * specific field names and record types, so a subclass can override them to fill related
	 * fields.
	 */
	protected void autoFillLeader(char recType){
		
	}
	
	protected void autoFillTypeMatOf008(){
		
	}
	
	protected void autoFillBranchList(int currentIndex) {
		
	}
	
	protected void autoFillCopyNumber() {
	
	}
}
