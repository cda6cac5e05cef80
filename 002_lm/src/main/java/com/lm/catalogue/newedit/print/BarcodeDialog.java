/*
 * Shows a modal SWT dialog that lists items from a record-id list, each with its linked
 * bibliographic record's title, author, full and brief barcode, call number, accession and
 * location, so the user can check rows and print barcodes, spine labels or both. open stores the
 * id list, loads defaults, builds the widgets and fills the table in createContents, then runs the
 * event loop until the shell is disposed. Printing is handed to BarcodeDialogImpl, which gets the
 * table, the option map and the list of four pattern arrays. PrintOptionDialog gets that same map
 * and list. refresh recolours rows by checked state and enables the print buttons only while at
 * least one row is checked.
 */
package com.lm.catalogue.newedit.print;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.catalogue.newedit.print.impl.BarcodeDialogImpl;
import com.lm.catalogue.newedit.print.impl.BarcodeTableEditDialog;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Subfield;

public class BarcodeDialog extends Dialog {

	private Table table;
	protected Object result;
	protected Shell shell;
	private RecordIdList recIdList;
	private BarcodeDialogImpl myImpl;
	/**
	 * Per-dialog print options, filled with four string entries by setDefault and shared by
	 * reference with myImpl and PrintOptionDialog.
	 */
	private Map option = new HashMap();
	/**
	 * Static, so the four arrays are shared by every BarcodeDialog instance, and every call to
	 * setDefault overwrites them. Each holds five pattern pieces and, at index 5, a string of $n
	 * group references.
	 */
	private static String[] line1 = new String[6];
	private static String[] line2 = new String[6];
	private static String[] line3 = new String[6];
	private static String[] line4 = new String[6];
	/**
	 * Replaced in createContents by the list from getDefault, which holds the four static arrays
	 * themselves, not copies.
	 */
	private ArrayList reg = new ArrayList(0);
	private Button printBarcodeAndSpineButton;
	private Button printSpineLabelButton;
	private Button printBarcodeButton;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public BarcodeDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	public BarcodeDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open(RecordIdList recIdList) {
		
		// createContents iterates this list, so it must be set first; a null list fails at
		// recIdList.size().
		this.recIdList = recIdList;
		// Fills the static arrays and the option map before the widgets exist. getDefault later
		// runs setDefault again, so the options start from their defaults each time the dialog
		// opens.
		setDefault();
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller, dispatching SWT events until the shell is disposed (for example by
		// the Close button), then returns the result field.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create the dialog contents
	 */
	@SuppressWarnings("unchecked")
	protected void createContents() {
		final ResourceBundle message = BrowserPrint.getMessages();

		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(955, 597);
		shell.setText(message.getString("bardialog.shelltitle"));

		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		// Space toggles a row's checkbox in an SWT.CHECK table. Refreshing on key release lets
		// refresh see the new checked state.
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == ' ')
					refresh();
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Only a left click opens the editor. pt.x is used as the column and pt.y as the
				// row, and columns 0 to 2 (checkbox, item id, bib id) are never editable. The new
				// value is written only to the table cell, not back to the stored record.
				if ( e.button == 1 ) {
					Point pt = TableOperator.getPosition(table,e);
					if ( pt.x>2 && pt.x<table.getColumnCount() && pt.y<table.getItemCount() ) {
						TableItem item = table.getItem(pt.y);
						String value = item.getText(pt.x);
						BarcodeTableEditDialog dialog = new BarcodeTableEditDialog(shell,message.getString("EnterNew")+table.getColumn(pt.x).getText(),value);
						value = dialog.open();
						item.setText(pt.x,value);
					}
				}
			}
		});
		FormData fd_table = new FormData();
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableOperator.addTableRightClickSelectionMenu(table,null);

		printBarcodeButton = new Button(shell, SWT.FLAT);
		FormData fd_printBarcodeButton = new FormData();
		fd_printBarcodeButton.top = new FormAttachment(100, -30);
		fd_printBarcodeButton.bottom = new FormAttachment(100, -5);
		fd_printBarcodeButton.left = new FormAttachment(table, 0, SWT.LEFT);
		printBarcodeButton.setLayoutData(fd_printBarcodeButton);
		printBarcodeButton.setText("Print &barcode");

		printSpineLabelButton = new Button(shell, SWT.FLAT);
		FormData fd_printSpineLabelButton = new FormData();
		fd_printSpineLabelButton.bottom = new FormAttachment(printBarcodeButton,
				0, SWT.BOTTOM);
		fd_printSpineLabelButton.top = new FormAttachment(printBarcodeButton,
				0, SWT.TOP);
		fd_printSpineLabelButton.left = new FormAttachment(printBarcodeButton,
				5, SWT.RIGHT);
		printSpineLabelButton.setLayoutData(fd_printSpineLabelButton);
		printSpineLabelButton.setText("Print &spine-label");

		printBarcodeAndSpineButton = new Button(shell, SWT.FLAT);
		FormData fd_printBarcodeAndSpineButton = new FormData();
		fd_printBarcodeAndSpineButton.bottom = new FormAttachment(
				printSpineLabelButton, 0, SWT.BOTTOM);
		fd_printBarcodeAndSpineButton.top = new FormAttachment(
				printSpineLabelButton, 0, SWT.TOP);
		fd_printBarcodeAndSpineButton.left = new FormAttachment(
				printSpineLabelButton, 5, SWT.RIGHT);
		printBarcodeAndSpineButton.setLayoutData(fd_printBarcodeAndSpineButton);
		printBarcodeAndSpineButton.setText("&Print barcode+spine");

		final Button closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.right = new FormAttachment(100, -5);
		fd_closeButton.bottom = new FormAttachment(printBarcodeButton, 0,
				SWT.BOTTOM);
		fd_closeButton.top = new FormAttachment(printBarcodeButton, 0, SWT.TOP);
		fd_closeButton.left = new FormAttachment(100, -90);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");

        final Button printOptionButton = new Button(shell, SWT.FLAT);
        // The option button is created here, before the columns, so the table's bottom can be
        // attached above it. Its own layout data is set further down.
        fd_table.bottom = new FormAttachment(printOptionButton, -5, SWT.TOP);
        
        TableColumn columnSelect = new TableColumn(table, SWT.NONE);
        columnSelect.setWidth(29);
        TableColumn columnItemId= new TableColumn(table, SWT.NONE);
        columnItemId.setWidth(55);
        columnItemId.setText("Item Id");
        TableColumn columnBibId= new TableColumn(table, SWT.NONE);
        columnBibId.setWidth(51);
        columnBibId.setText("Bib Id");
        TableColumn columnTitle = new TableColumn(table, SWT.NONE);
        columnTitle.setWidth(155);
        columnTitle.setText(message.getString("bardialog.title"));
        TableColumn columnAuthor = new TableColumn(table, SWT.NONE);
        columnAuthor.setWidth(129);
        columnAuthor.setText(message.getString("bardialog.author"));
        TableColumn columnBarcode = new TableColumn(table, SWT.NONE);
        columnBarcode.setWidth(100);
        columnBarcode.setText(message.getString("bardialog.barcodefull"));
        TableColumn columnBarcodeBrf= new TableColumn(table, SWT.NONE);
        columnBarcodeBrf.setWidth(100);
        columnBarcodeBrf.setText(message.getString("bardialog.barcodebrief"));
        TableColumn columnCallNum= new TableColumn(table, SWT.NONE);
        columnCallNum.setWidth(123);
        columnCallNum.setText(message.getString("bardialog.callnum"));      
        TableColumn columnAccession= new TableColumn(table, SWT.NONE);
        columnAccession.setWidth(108);
        columnAccession.setText(message.getString("bardialog.accession"));
        TableColumn columnLocId= new TableColumn(table, SWT.NONE);
        columnLocId.setWidth(71);
        columnLocId.setText(message.getString("bardialog.location"));
        
        // Item id, bib id and full barcode sort as numbers, and the text columns sort as text. The
        // brief-barcode and checkbox columns get no sort type.
        TableSortColumn sorter = TableSortColumn.prepareSortTable(table,columnItemId);
        sorter.setColumnDigit(columnItemId);
        sorter.setColumnDigit(columnBibId);
        sorter.setColumnDigit(columnBarcode);
        sorter.setColumnText(columnCallNum);
        sorter.setColumnText(columnAccession);
        sorter.setColumnText(columnAuthor);
        sorter.setColumnText(columnTitle);
        sorter.setColumnText(columnLocId);
       
		FormData fd_optionButton = new FormData();
		fd_optionButton.bottom = new FormAttachment(printBarcodeAndSpineButton,
				0, SWT.BOTTOM);
		fd_optionButton.top = new FormAttachment(printBarcodeAndSpineButton, 0,
				SWT.TOP);
		fd_optionButton.left = new FormAttachment(printBarcodeAndSpineButton, 5, SWT.RIGHT);
		printOptionButton.setLayoutData(fd_optionButton);
		printOptionButton.setText("&Option");

		// The print buttons stay disabled until refresh finds a checked row.
		printBarcodeButton.setEnabled(false);
		printSpineLabelButton.setEnabled(false);
		printBarcodeAndSpineButton.setEnabled(false);
		
        
		LMRecord itemRecord;
		LMRecord attachedBibRecord;
		DataField df1xx;
		DataField df245;
		Subfield sf_a_1xx;
		Subfield sf_a_245;
		Subfield sf_b_245;
		Subfield sf_c_245;
		// A row is added only when every check passes. Items are skipped if loadRecord does not
		// return 1, if BIBID is blank or not an integer, or if the bib record fails to load. A row
		// already created is disposed again if the bib has no 245 field, no 245$a or null $a data,
		// or if the barcode is blank.
		for (int i = 0; i < recIdList.size(); i++) {
			int itemId = recIdList.getRecordId(i);
			itemRecord = LMRecordFactory.createLMRecord('i');
			itemRecord.setRecordId(itemId);
			if (1 == RecordOperator.loadRecord(itemRecord)) {
				String attachedToBibIdStr = itemRecord.getFixedField().getValue("BIBID");
				if (attachedToBibIdStr == null || attachedToBibIdStr.trim().equals(""))
					continue;
				int attachedToBibId=-1;
				try{
					attachedToBibId = Integer.parseInt(attachedToBibIdStr);
				}catch(NumberFormatException e){
					e.printStackTrace();
					continue;
				}
				attachedBibRecord = LMRecordFactory.createLMRecord('b');
				attachedBibRecord.setRecordId(attachedToBibId);
				if (1 == RecordOperator.loadRecord(attachedBibRecord)) {
					TableItem tableItem = new TableItem(table, SWT.NONE);
					// Ten entries, in the same order as the ten columns created above. Index 0
					// stays empty for the checkbox column.
					String[] dataRow = new String[10];

					dataRow[0] = "";
					dataRow[1] = "" + itemRecord.getRecordId();
					dataRow[2] = "" + attachedBibRecord.getRecordId();

					df245 = (DataField) attachedBibRecord.getMarcField()
							.getRecord().getVariableField("245");
					if (df245 == null) {
						tableItem.dispose();
						continue;
					}
					if ((sf_a_245 = df245.getSubfield('a')) == null) {
						tableItem.dispose();
						continue;
					}

					// $b is appended to $a with no separator, then everything from the first '/'
					// on is cut. For example, $a "Java :" and $b "a primer /" give "Java :a primer
					// /", which becomes "Java :a primer ".
					String title = sf_a_245.getData();
					if (title == null) {
						tableItem.dispose();
						continue;
					}
					if ((sf_b_245 = df245.getSubfield('b')) != null) {
						String subB245;
						if ((subB245 = sf_b_245.getData()) != null) {
							title += subB245;
						}
					}
					if (title.indexOf('/') != -1) {
						title = title.substring(0, title.indexOf('/'));
					}
					dataRow[3] = title;

					String author = "";

					// The author comes from the first data field whose tag starts with '1'. If
					// that field has no $a, 245$c is used instead. If no 1xx field exists, the
					// author stays empty and 245$c is not consulted.
					df1xx = null;
					List vars = attachedBibRecord.getMarcField()
							.getRecord().getVariableFields();
					DataField df;
					for (int x = 0; x < vars.size(); x++) {
						if (vars.get(x) instanceof DataField) {
							df = (DataField) vars.get(x);
							if (df.getTag().charAt(0) == '1') {
								df1xx = df;
								break;
							}
						}
					}
					if (df1xx != null) {
					    
						sf_a_1xx = df1xx.getSubfield('a');
						if (sf_a_1xx == null) {
							if ((sf_c_245 = df245.getSubfield('c')) != null) {
								author = sf_c_245.getData();
							}
						} else {
							author = sf_a_1xx.getData();
						}

					}
					// Subfield data can be null, so null is turned into an empty string before it
					// reaches the table.
					if (author == null)
						author = "";
					dataRow[4] = author;

					dataRow[5] = itemRecord.getVarNonMARCField()
							.getValue("BARCODE");
					if (dataRow[5].trim().equals("")) {
						tableItem.dispose();
						continue;
					}

					// The brief barcode drops the first five characters, so "12345678" becomes
					// "678". A barcode shorter than five characters gives an empty brief barcode.
					dataRow[6] = dataRow[5].length() < 5 ? "" : dataRow[5].substring(5);

					// The call number falls back in three steps. It first takes the item's
					// CALL_NUM, then the bib's 050 subfields via MarcTagDb, then a database
					// lookup. Each later step runs only while the value is still blank.
					dataRow[7] = itemRecord.getVarNonMARCField()
							.getValue("CALL_NUM");
					if (dataRow[7].trim().equals("")) {
						DataField df050 = (DataField)attachedBibRecord.getMarcField().getRecord().getVariableField("050");
						if (df050 != null){
							MarcTagDb mdb=new MarcTagDb(df050);
							// Appends to the blank item value rather than replacing it, so any
							// whitespace already there stays in front.
							dataRow[7] +=mdb.getDataExtendSpace(mdb.getSubfieldCodes(), 64, 'l');
						}
					}
					if (dataRow[7].trim().equals("")) {
						DbParam db = DbConfig.getInstance();
						ResultSet rs = null;
						try {
							
							// The CASE prefers the item's own non-empty CALL_NUM, then the DISPLAY
							// of a matching COUNTLCCALL entry, else ''. The IDXLCCALL join matches
							// either the bib id with REC_TYPE 'b' or the item id with REC_TYPE
							// 'i'. itemId is an int, so it is concatenated as plain digits.
							String sql = "SELECT IT.BIBID, IT.ITEMID, "
								+ "CASE WHEN IT.CALL_NUM != '' THEN IT.CALL_NUM "
								+ "WHEN CNT.DISPLAY IS NOT NULL THEN CNT.DISPLAY "
								+ "ELSE '' END AS CALL_NUM "
								+ "FROM " + Config.getSchema() + ".ITEM IT"
								+ " LEFT JOIN " + Config.getSchema() + ".BIBBASE BB"
								+ " ON IT.BIBID = BB.BIBID"
								+ " LEFT JOIN " + Config.getSchema() + ".IDXLCCALL IDX"
								+ " ON (IT.BIBID = IDX.ID AND IDX.REC_TYPE = 'b') OR (IT.ITEMID = IDX.ID AND IDX.REC_TYPE = 'i')"
								+ " LEFT JOIN " + Config.getSchema() + ".COUNTLCCALL CNT"
								+ " ON IDX.VALUEID = CNT.VALUEID"
								+ " WHERE IT.ITEMID = "+ itemId;
							rs = db.retrieveResultSet(sql);
							// Only the first result row is used, even when the joins produce
							// several matches.
							if (rs.next())
								dataRow[7] += rs.getString("CALL_NUM");
						} catch (SQLException e1) {
							Logger.getLogger(this.getClass()).debug(
									e1.getMessage(), e1);
						} finally {
							db.releaseStatement(rs);
						}
					}

					dataRow[8] = itemRecord.getVarNonMARCField()
							.getValue("ACCESSION");

					dataRow[9] = itemRecord.getFixedField()
							.getValue("LOCID");
					
					// Fills all ten cells at once in column order, including any fallback call
					// number.
					tableItem.setText(dataRow);
				}
			}
		}

        // Created only after the table is filled, so myImpl gets the finished table, the option
        // map and the pattern list.
        myImpl = new BarcodeDialogImpl();
		myImpl.setTableWidget(table);
		myImpl.setOption(option);
		// getDefault runs setDefault again, which resets the static arrays and the option map to
		// their defaults before myImpl receives them.
		reg = getDefault();
		myImpl.setReg(reg);

		printBarcodeButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				myImpl.printBarcodeButtonClick();
			}
		});
		printSpineLabelButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				myImpl.printSpineLableButtonClick();
			}
		});
		printBarcodeAndSpineButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				myImpl.printBarcodeSpineButtonClick();
			}
		});
	
        printOptionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// PrintOptionDialog receives the same option map and reg list objects that myImpl
				// holds, not copies.
				PrintOptionDialog printOption = new PrintOptionDialog(shell);
				printOption.open(option,reg);
			}
        });
        closeButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
			    shell.close();
            }
        });
        
        // Refreshing on every mouse move keeps row colours and button states in step with checkbox
        // changes. The cost is a full pass over all rows on each move.
        table.addMouseMoveListener(new MouseMoveListener(){
            
			public void mouseMove(MouseEvent e) {
				refresh();
			}
        	
        });
        // A second mouse listener, separate from the edit one above. It runs on mouse up, after
        // the click has toggled a checkbox.
        table.addMouseListener(new MouseAdapter(){
            @Override
			public void mouseUp(MouseEvent e) {
				refresh();
			}
        });
		ConfigGui.setControlProperties(shell);

	}
	
	/**
	 * Walks every row, sets its background from the theme by checked state and counts the checked
	 * rows in k. The three print buttons are enabled only when k is above zero, so an empty table
	 * keeps them disabled.
	 */
	public void refresh(){
		int k = 0;
		TableItem item;
		for (int h = 0; h < table.getItemCount(); h++) {
			item = table.getItem(h);
			if (item.getChecked()){
				item.setBackground(Config.getTheme().getBgRowSelectable());
				k++;
			}else{
				item.setBackground(Config.getTheme().getBgRowPlain());
			}
		}
		if(k>0){
			printBarcodeButton.setEnabled(true);
			printSpineLabelButton.setEnabled(true);
			printBarcodeAndSpineButton.setEnabled(true);
		}else{
			printBarcodeButton.setEnabled(false);
			printSpineLabelButton.setEnabled(false);
			printBarcodeAndSpineButton.setEnabled(false);
			}
	}

	/**
	 * Overwrites the shared static arrays, so another open dialog sees the reset values too.
	 * Map.put replaces any earlier value, so the four option entries return to these defaults each
	 * time this runs.
	 */
	private void setDefault() {

		line1[0] = "^([A-Za-z]{1,2})([A-Za-z0-9]{1,})";
		line1[1] = "(\\s|\\.)([A-Za-z0-9]{1,})";
		line1[2] = "(\\s|\\.)(\\S{1,})";
		line1[3] = "(\\s|\\.)([A-Za-z0-9]{1,})";
		line1[4] = "(.*)";
		line1[5] = "$1$2\\n$3$4\\n$5$6\\n$7$8\\n$9";

		line2[0] = "^([0-9]{3})(\\.{0,1}[0-9]{0,})";
		line2[1] = "\\-";
		line2[2] = "(\\.{0,1}[0-9]{0,})";
		// These two slots are left as empty strings for line2, which uses only three of the five
		// pattern pieces.
		line2[3] = "";
		line2[4] = "";
		line2[5] = "$1$2\\n-\\n$3";

		line3[0] = "^([A-Za-z]{1,6})([0-9]{0,4})";
		line3[1] = "(\\.|\\s)([A-Za-z0-9]{1,})";
		line3[2] = "(\\.|\\s)([A-Za-z0-9]{1,})";
		line3[3] = "(\\.|\\s)([A-Za-z0-9]{1,})";
		line3[4] = "(.*)";
		line3[5] = "$1$2\\n$3$4\\n$5$6\\n$7$8\\n$9";

		line4[0] = "^([A-Za-z]{1,6})([0-9]{0,4})";
		line4[1] = "(\\.|\\s)([A-Za-z0-9]{1,})";
		line4[2] = "(\\.|\\s)([A-Za-z0-9]{1,})";
		line4[3] = "(\\.|\\s)([A-Za-z0-9]{1,})";
		line4[4] = "(.*)";
		line4[5] = "$1$2\\n$3$4\\n$5$6\\n$7$8\\n$9";

		// Option values are stored as strings, numbers included, and are read by code that takes
		// this map.
		option.put("COPY_TEXT", "C.");
		option.put("NOT_PRINT_FIRST", "T");
		option.put("MAX_LINE", "5");
		option.put("MAX_CHAR", "10");

	}

	/**
	 * Calls setDefault first, so it also resets the option map as a side effect. It returns a new
	 * list holding line1 to line4 in that order, with the arrays themselves rather than copies.
	 */
	public ArrayList getDefault() {
		setDefault();
		ArrayList temp = new ArrayList(0);
		temp.add(line1);
		temp.add(line2);
		temp.add(line3);
		temp.add(line4);
		return temp;
	}

}
