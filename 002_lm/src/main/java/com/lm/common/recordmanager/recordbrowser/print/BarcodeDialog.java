/*
 * Shows a modal dialog that lists item records with details from their attached bib records, so
 * the user can check rows and print barcodes or spine labels. open stores the id list and loads
 * the default settings. It then builds the table by loading each item and its bib, and runs the
 * event loop until the shell is disposed. Rows are left out when the item has no usable bib id,
 * the bib lacks a 245 $a title, or the item has no barcode. Printing and option editing go to
 * BarcodeDialogImpl and PrintOptionDialog, which are given the same option map and reg list.
 * refresh keeps row colours and the print buttons in step with the checked rows.
 */
package com.lm.common.recordmanager.recordbrowser.print;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordbrowser.model.RecordIdList;
import com.lm.common.recordmanager.recordbrowser.print.impl.BarcodeDialogImpl;
import com.lm.common.recordmanager.recordbrowser.print.impl.BarcodeTableEditDialog;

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

/** An extension of a SWT {@link org.eclipse.swt.widgets.Dialog Dialog}.
 *
 */
public class BarcodeDialog extends Dialog {

	private Table table;
	protected Object result;
	
	protected Shell shell;
	private RecordIdList recIdList;	
	private BarcodeDialogImpl myImpl;
	/**
	 * Settings map filled by setDefault; the same map object is passed to BarcodeDialogImpl and to
	 * each PrintOptionDialog.
	 */
	private Map option = new HashMap<String, String>();	
	/**
	 * Static, so every dialog instance shares these arrays, and each setDefault call overwrites
	 * them. Indexes 0 to 4 hold pattern pieces and index 5 a replacement template.
	 */
	private static String[] line1 = new String[6];
	private static String[] line2 = new String[6];
	private static String[] line3 = new String[6];
	private static String[] line4 = new String[6];	
	/**
	 * List of the four line arrays, built by getDefault and shared with the impl and the option
	 * dialog.
	 */
	private ArrayList reg = new ArrayList(0);
	private Button printSpineLabelButton;
	private Button printBarcodeButton;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public BarcodeDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public BarcodeDialog(Shell parent) {
		this(parent, SWT.NONE);
	}
	
	/**
	 * Open the dialog.
	 * @param recIdList
	 * @return the result
	 */
	public Object open(RecordIdList recIdList) {
		
		// setDefault must run before createContents, because the option map it fills is handed to
		// the impl there. The loop below blocks until the shell is disposed, for example by the
		// Close button.
		this.recIdList = recIdList;
		setDefault();
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		ResourceBundle message=BrowserPrint.getMessages();
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(955, 597);
		shell.setText(message.getString("bardialog.shelltitle"));
		
		// CHECK gives each row a check box in the first column; the checked rows are the ones
		// refresh counts.
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		table.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				  // The space bar toggles a row's check box. Refreshing here
				  // keeps row colours and buttons in step.
				  if (e.keyCode ==SWT.SPACE){
					  refresh();
				  }
			  }
		});
		// Clicking any cell from column 3 (title) onward opens an edit dialog and writes the
		// returned text back, so values can be corrected before printing. The check, item id and
		// bib id columns cannot be edited this way. pt.x is used as the column index and pt.y as
		// the row index.
		table.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if (e.button==1) {
					Point pt = TableOperator.getPosition(table, e);

					if (pt.x >2) {
						TableItem item = table.getItem(pt.y);
						String value = item.getText(pt.x);
						BarcodeTableEditDialog dialog = new BarcodeTableEditDialog(shell, message.getString("EnterNew") + table.getColumn(pt.x).getText(), value);
						value=dialog.open();
						item.setText(pt.x, value);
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
		TableOperator.addTableRightClickSelectionMenu(table, null);
		
		printBarcodeButton = new Button(shell, SWT.FLAT);
		FormData fd_printBarcodeButton = new FormData();
		fd_printBarcodeButton.top = new FormAttachment(100, -30);
		fd_printBarcodeButton.bottom = new FormAttachment(100, -5);
		fd_printBarcodeButton.left = new FormAttachment(table, 0, SWT.LEFT);
		printBarcodeButton.setLayoutData(fd_printBarcodeButton);
		printBarcodeButton.setText("Print &barcode");
		
		printSpineLabelButton = new Button(shell, SWT.FLAT);
		FormData fd_printSpineLabelButton = new FormData();
		fd_printSpineLabelButton.bottom = new FormAttachment(printBarcodeButton, 0, SWT.BOTTOM);
		fd_printSpineLabelButton.top = new FormAttachment(printBarcodeButton, 0, SWT.TOP);
		fd_printSpineLabelButton.left = new FormAttachment(printBarcodeButton, 5, SWT.RIGHT);
		printSpineLabelButton.setLayoutData(fd_printSpineLabelButton);
		printSpineLabelButton.setText("Print &spine-label ");
		
		Button closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.right = new FormAttachment(100, -5);
		fd_closeButton.bottom = new FormAttachment(printBarcodeButton, 0, SWT.BOTTOM);
		fd_closeButton.top = new FormAttachment(printBarcodeButton, 0, SWT.TOP);
		fd_closeButton.left = new FormAttachment(100, -90);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");
		
		
		Button printOptionButton = new Button(shell, SWT.FLAT);
		// The table's bottom is attached above the option button, so that button is created here,
		// ahead of its own layout data.
		fd_table.bottom = new FormAttachment(printOptionButton, -5, SWT.TOP);
		// Headerless column holding the check box; its cell text is always set to empty.
		TableColumn columnSelect = new TableColumn(table, SWT.NONE);
		columnSelect.setWidth(29);
		
		TableColumn columnItemId = new TableColumn(table, SWT.NONE);
		columnItemId.setWidth(55);
		columnItemId.setText("Item Id");
		
		TableColumn columnBibId = new TableColumn(table, SWT.NONE);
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
		
		TableColumn columnBarcodeBrf = new TableColumn(table, SWT.NONE);
		columnBarcodeBrf.setWidth(100);
		columnBarcodeBrf.setText(message.getString("bardialog.barcodebrief"));
		
		TableColumn columnCallNum = new TableColumn(table, SWT.NONE);
		columnCallNum.setWidth(123);
		columnCallNum.setText(message.getString("bardialog.callnum"));
		
		TableColumn columnAccession = new TableColumn(table, SWT.NONE);
		columnAccession.setWidth(108);
		columnAccession.setText(message.getString("bardialog.accession"));
		
		TableColumn columnLocId = new TableColumn(table, SWT.NONE);
		columnLocId.setWidth(71);
		columnLocId.setText(message.getString("bardialog.location"));
		
		TableSortColumn sorter = TableSortColumn.prepareSortTable(table, columnItemId);
		sorter.setColumnDigit(columnItemId);
		sorter.setColumnDigit(columnBibId);
		sorter.setColumnDigit(columnBarcode);
		sorter.setColumnText(columnCallNum);
		sorter.setColumnText(columnAccession);
		sorter.setColumnText(columnAuthor);
		sorter.setColumnText(columnTitle);
		sorter.setColumnText(columnLocId);
		
		FormData fd_optionButton = new FormData();
		fd_optionButton.bottom = new FormAttachment(printSpineLabelButton, 0, SWT.BOTTOM);
		fd_optionButton.top = new FormAttachment(printSpineLabelButton, 0, SWT.TOP);
		fd_optionButton.left = new FormAttachment(printSpineLabelButton, 5, SWT.RIGHT);
		printOptionButton.setLayoutData(fd_optionButton);
		printOptionButton.setText("&Option");
		
		// Both print buttons stay disabled until refresh finds at least one checked row.
		printBarcodeButton.setEnabled(false);
		printSpineLabelButton.setEnabled(false);
		
		// A loadRecord result of 1 is treated as success; any other result skips the id without
		// adding a row.
		for (int i=0;i<recIdList.size();i++) {	
			int itemId = recIdList.getRecordId(i);
			
			LMRecord itemRecord = LMRecordFactory.createLMRecord('i');
			itemRecord.setRecordId(itemId);
			
			if (1==RecordOperator.loadRecord(itemRecord)) {
				String attachedToBibIdStr = itemRecord.getFixedField().getValue("BIBID");
				// Items with a blank bib id are skipped, and a non-numeric id is printed as a
				// stack trace and skipped.
				if (attachedToBibIdStr == null || attachedToBibIdStr.trim().equals(""))
					continue;
				int attachedToBibId = -1;
				
				try {
					attachedToBibId = Integer.parseInt(attachedToBibIdStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					continue;
				}
				
				LMRecord attachedBibRecord = LMRecordFactory.createLMRecord('b');
				attachedBibRecord.setRecordId(attachedToBibId);
				
				if (1==RecordOperator.loadRecord(attachedBibRecord)) {
					//Populate table
					
					TableItem tableItem = new TableItem(table, SWT.NONE);
					
					// Ten cells, one for each table column in creation order.
					String[] dataRow = new String[10];
					dataRow[0] = ""; //Select
					dataRow[1] = itemRecord.getRecordId() + ""; //ItemId
					dataRow[2] = attachedBibRecord.getRecordId() + ""; //BibId
					
					// The TableItem already exists at this point, so every rejection path must
					// dispose it, or an empty row would stay in the table.
					DataField df245 = (DataField)attachedBibRecord.getMarcField().getRecord().getVariableField("245");
					if (df245==null) { //Do not handle records with no title
						tableItem.dispose();
						continue;
					} else if (df245.getSubfield('a')==null) {
						tableItem.dispose();
						continue;						
					}
					String title = df245.getSubfield('a').getData();
					
					if (title == null) {
						tableItem.dispose();
						continue;
					} else {
						
						// Subfield b is appended without a separator, then everything from the
						// first '/' on is cut. For example, a = "Java basics /" gives "Java basics
						// ".
						if (df245.getSubfield('b') != null) {
							String subB245 = df245.getSubfield('b').getData();
							if (subB245 != null)
								title += subB245;							
						}
						
						if (title.indexOf('/') != -1)
							title = title.substring(0, title.indexOf('/'));
						
						
						
						dataRow[3 ] = title; //Title	
					}
					String author = "";
					
					DataField df1xx = null;
					
					// The loop keeps the last data field whose tag starts with '1', so when
					// several 1xx fields exist the later one is used.
					List vars = attachedBibRecord.getMarcField().getRecord().getVariableFields();
					for (int x=0; x<vars.size(); x++) {
						if (!(vars.get(x) instanceof DataField)) continue;
						DataField df = (DataField)vars.get(x);
						if (df.getTag().charAt(0)=='1')
							df1xx  = df;							
					}
					
					if (df1xx == null) {
						//Do nothing
					} else {
						Subfield sf_a_1xx = df1xx.getSubfield('a');
						// 245 $c is used only when a 1xx field exists but has no $a. With no 1xx
						// field at all, the author stays empty.
						if (sf_a_1xx == null) { //Lookup 245c instead
							Subfield sf_c_245 = df245.getSubfield('c');
							if (sf_c_245 != null)
								author = sf_c_245.getData();
						} else { //Use a from 1xx
							author = sf_a_1xx.getData();
						}
					}
					
					if (author == null) {
						author = "";
					} 
					
					dataRow[4 ] = author; //Author
					
					
					dataRow[5 ] = itemRecord.getVarNonMARCField().getValue("BARCODE"); //Barcode
					// Items without a barcode cannot be printed, so their row is removed.
					if (dataRow[5].trim().equals("")) { //no barcode, no print
						tableItem.dispose();						
						continue;
					}
					// The brief barcode drops the first five characters: "12345678" becomes "678".
					// A barcode of five characters or fewer gives "".
					dataRow[6 ] = dataRow[5].length() < 5 ? "" : dataRow[5].substring(5); //Barcode
					
					dataRow[7 ] = itemRecord.getVarNonMARCField().getValue("CALL_NUM"); //CallNum
					
					// First fallback for a blank item call number: all 050 subfields concatenated
					// with no separators.
					if (dataRow[7].trim().equals("")) {
						DataField df050 = (DataField)attachedBibRecord.getMarcField().getRecord().getVariableField("050");
						if (df050 != null) {
							List sfList = df050.getSubfields();
							for (int j=0; j<sfList.size(); j++) {
								dataRow[7] += ((Subfield)(sfList.get(j))).getData();
							}
						}
					}
					
					// Second fallback: the CASE uses the item's own BIBITEM call number if it is
					// non-empty, else the LC call display, else the other call display, else ''.
					// Only the first result row is used. A SQL error is logged and the cell keeps
					// its current value. finally releases the statement on both paths.
					if (dataRow[7].trim().equals("")) {
						DbParam db = DbConfig.getInstance();
						ResultSet rs = null;
						String sql;
						try {
							sql = "SELECT IT.ITEMID,IT.ITEMCLASSID,IT.LOCID,IT.PTNID,IT.BIBID,IT.STAFFID,IT.BIB_COUNT," +
										"IT.CREATED,IT.UPDATED,IT.REVISION,IT.REC_STATE,IT.ITEM_STATUS,IT.ITEM_CODE," +
										"IT.COPY_NUM,IT.PRICE,IT.COURSE_RULEID,IT.CIRC_MSG,IT.OPAC_MSG," +
										"IT.CHKOUT_DATE,IT.CHKIN_DATE,IT.DUE_DATE,IT.RECALL_DATE,IT.ODUE_DATE,IT.ODUE_LVL,IT.INV_DATE," +
										"IT.NUM_RENEW,IT.INTL_USE,IT.NUM_PHOTO,IT.YTDCHKOUT,IT.YTDRENEW,IT.TOT_CHKOUT,IT.TOT_RENEW," +
										"IT.RFID,IT.BARCODE,IT.ACCESSION,IT.VOLUME,IT.INT_NOTE,IT.NOTE,CASE " +
										"WHEN BI.ITEM_CALL_NUM != '' THEN BI.ITEM_CALL_NUM " +
										"WHEN CT.DISPLAY IS NOT NULL THEN CT.DISPLAY " +
										"WHEN OT.DISPLAY IS NOT NULL THEN OT.DISPLAY " +
										"ELSE '' END AS CALL_NUM FROM ";
										// Every table is qualified with the configured schema, and
										// the numeric item id is concatenated directly into the
										// WHERE clause.
										sql+=Config.getSchema()+".ITEM IT LEFT JOIN "
										+Config.getSchema()+".BIBBASE BT ON IT.BIBID = BT.BIBID LEFT JOIN "
										+Config.getSchema()+".BIBITEM BI ON IT.ITEMID = BI.ITEMID LEFT JOIN "
										+Config.getSchema()+".IDXLCCALL IDX ON IT.BIBID = IDX.ID LEFT JOIN "
										+Config.getSchema()+".COUNTLCCALL CT ON IDX.VALUEID = CT.VALUEID LEFT JOIN "
										+Config.getSchema()+".IDXOTCALL IDO ON IT.BIBID = IDO.ID LEFT JOIN "
										+Config.getSchema()+".COUNTOTCALL OT ON IDO.VALUEID = OT.VALUEID "
										+"WHERE IT.ITEMID = "+itemId;
							rs = db.retrieveResultSet(sql);
							if (rs.next()) {
								dataRow[7] += rs.getString("CALL_NUM");
							}
						} catch (SQLException e1) {
							Logger.getLogger(getClass()).error("An error occur.", e1);
						}finally{
							db.releaseStatement(rs);
						}
					}
												
					dataRow[8 ] = itemRecord.getVarNonMARCField().getValue("ACCESSION"); //AccessionNum
					dataRow[9 ] = itemRecord.getFixedField().getValue("LOCID"); //LocId
					
					tableItem.setText(dataRow);
				}
			}
		}
		
		// The impl is built only after the table is filled, and gets the table, the option map and
		// the pattern list. getDefault runs setDefault again, resetting the static arrays and the
		// option entries.
		myImpl = new BarcodeDialogImpl();
		myImpl.setTableWidget(table);		
		myImpl.setOption(option);//set to default value.  The value will be set at getDefault()
		reg = getDefault();
		myImpl.setReg(reg);
		
		
		printBarcodeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.printBarcodeButtonClick();
			}
		});
		printSpineLabelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.printSpineLableButtonClick();
			}
		});
		
		printOptionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Gets the same option map and reg list objects the impl holds, rather than
				// separate ones.
				PrintOptionDialog printOption = new PrintOptionDialog(shell);
				printOption.open(option,reg);
			}
		});
		
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		// A check box can change on a click, so refreshing on every mouse move and mouse up keeps
		// colours and buttons current.
		table.addMouseMoveListener(new MouseMoveListener(){
			  public void mouseMove(MouseEvent e){
				  refresh();
			  }
		 });
		table.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				refresh();
			}
		});
		
		ConfigGui.setControlProperties(shell);
	}
	
	/**
	 * Checked rows get the theme's selectable background and the rest get the plain one. k counts
	 * the checked rows, and both print buttons are enabled only when k is greater than zero.
	 */
	public void refresh() {
		int k = 0;
		for(int h=0;h<table.getItemCount();h++) {
			 if (table.getItem(h).getChecked() ) {
				 table.getItem(h).setBackground(Config.getTheme().getBgRowSelectable());
				 k++;
				 continue;
			 }
			 table.getItem(h).setBackground(Config.getTheme().getBgRowPlain());
		 }
		if (k > 0) {
			printBarcodeButton.setEnabled(true);
			printSpineLabelButton.setEnabled(true);
		 } else {
			 printBarcodeButton.setEnabled(false);		
			 printSpineLabelButton.setEnabled(false);
		}
	}
	
	/**
	 * Each line array gets pattern pieces in indexes 0 to 4 and a template in index 5 that uses $n
	 * group references and literal backslash-n sequences. The option map gets copy text "C.",
	 * NOT_PRINT_FIRST "T", MAX_LINE 5 and MAX_CHAR 10; existing keys are overwritten.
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
		option.put("COPY_TEXT","C.");
		option.put("NOT_PRINT_FIRST", "T");
		option.put("MAX_LINE", "5");
		option.put("MAX_CHAR", "10");
	}
	
	/**
	 * Calls setDefault first, so the returned list holds freshly reset arrays. The list contains
	 * the static arrays themselves, shared across instances, so changes made through it affect all
	 * dialogs.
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
