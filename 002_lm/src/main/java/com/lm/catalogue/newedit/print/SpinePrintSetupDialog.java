/*
 * Lays out one editable spine label per SpineRecord in a scrollable grid six cells wide. Each cell
 * starts with the record's call number, reshaped by a regular expression chosen by call number
 * type, wrapped to a maximum line length and tagged with a copy number. createContents builds and
 * fills every cell; if a pattern is bad it aborts, and open then returns false without showing
 * anything. Print Preview writes each cell's text back into its record through save and returns
 * true; Cancel or the close box returns false.
 */
package com.lm.catalogue.newedit.print;

import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.common.validator.CallNumberVerify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SpinePrintSetupDialog extends Dialog {
	
	/**
	 * Raw list of SpineRecord objects; spine[k] shows record k and later writes its text back to
	 * it.
	 */
	private ArrayList data = new ArrayList(0);
	protected Shell shell;
	private SpineComposite[] spine = null;
	/**
	 * Read under the keys MAX_LINE, MAX_CHAR, COPY_TEXT and NOT_PRINT_FIRST; MAX_LINE and MAX_CHAR
	 * must parse as integers or createContents throws.
	 */
	private Map option;
	/**
	 * Maps a normalised call number to the next copy number, stored as a string; it belongs to
	 * this instance.
	 */
	private Map countTrack = new HashMap();
	
	/**
	 * Must hold at least four String arrays. In each array, every entry except the last is joined
	 * into one pattern, and the last entry is the replacement.
	 */
	private ArrayList reg = new ArrayList(0);
	private boolean result = false;
	
	public SpinePrintSetupDialog(Shell parent, int style) {
		super(parent, style);
	}
	public SpinePrintSetupDialog(Shell parent) {
		this(parent, SWT.NONE);
	}
	public boolean open(ArrayList data, Map option, ArrayList reg) {
		this.data = data;
		this.option = option; 
		this.reg = reg;
		
		if(!createContents()) return result;
        DialogOperator.placeDialogInCenter(this.getParent(), shell);
		shell.open();
		shell.layout();
		Display display = this.getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	
	private boolean createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		FormLayout fl_shell = new FormLayout();
		shell.setLayout(fl_shell);
		shell.setSize(920, 600);
		shell.setText("Spine Print Setup Dialog");
		
		
		Button btnPrint = new Button(shell, SWT.FLAT);
		FormData fd_btnPrint = new FormData();
		fd_btnPrint.bottom = new FormAttachment(100, -5);
		fd_btnPrint.top = new FormAttachment(100, -29);
		fd_btnPrint.left = new FormAttachment(0, 5);
		btnPrint.setLayoutData(fd_btnPrint);
		btnPrint.setText("&Print Preview");
		btnPrint.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// save runs before the shell closes, while the text widgets still exist and can be
				// read.
				save();
				result = true;
				shell.close();
			}
		});
			
		Button btnCancel = new Button(shell, SWT.FLAT);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		fd_btnCancel.top = new FormAttachment(100, -29);
		fd_btnCancel.right = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// cancel
				result = false;
				shell.close();
			}
		});
		
		final ScrolledComposite sc = new ScrolledComposite(shell, SWT.BORDER | SWT.V_SCROLL);
		
		Composite compBg = new Composite(sc, SWT.NONE);
		FormData fd_sc = new FormData();
		fd_sc.right = new FormAttachment(100, -5);
		fd_sc.bottom = new FormAttachment(100, -40);
		fd_sc.top = new FormAttachment(0, 5);
		fd_sc.left = new FormAttachment(0, 5);
		compBg.setSize(910, 555);
		FormLayout fl_compBg = new FormLayout();
		compBg.setLayout(fl_compBg);
		
		sc.setLayoutData(fd_sc);
		
		sc.setContent(compBg);
		sc.setExpandVertical(true);
		
		// calculate the position for the labels layout: the spines are
		// arranged row by row, "column" spines per row, each cell grows
		// with the configured maximum number of lines

		int column = 6;
		int width = 145;
		// Each row grows by 15 pixels for every line above three: MAX_LINE 5 gives 93 + 15*2 =
		// 123.
		int height = 93 + (15*(Integer.parseInt(option.get("MAX_LINE").toString())-3));
		System.out.println("all=" + data.size());
		// Rows are rounded up: 13 records over six columns make 3 rows, so with MAX_LINE 5 the
		// minimum scroll height is 3*123+10 = 379.
		int count = (int) Math.ceil((double) data.size() / (double) column);
		spine = new SpineComposite[data.size()];
		sc.setMinSize(0, height * count+10);
		int k=0;
		for (int i=0; i<count; i++) {
			for (int j=0; j<column; j++) {
				if ( k< data.size()) {
					spine[k] = new SpineComposite(compBg, SWT.NONE);
					FormData fd_spine = new FormData();
					// Cell j spans 15+145j to 145(j+1), which is 130 pixels wide; row i spans
					// 10+height*i to height*(i+1).
					fd_spine.right = new FormAttachment(0, width * (j+1));
					fd_spine.bottom = new FormAttachment(0, height * (i+1));
					fd_spine.top = new FormAttachment(0, 5+height*i+5);
					fd_spine.left = new FormAttachment(0, 5+width*j+10);
					spine[k].setLayoutData(fd_spine);
					spine[k].setLayout(new FormLayout());
					spine[k].setTitle(((SpineRecord)data.get(k)).getTitle());
	
					String callNum = ((SpineRecord)data.get(k)).getCallNum();
					int maxChar = Integer.parseInt(option.get("MAX_CHAR").toString());
					int maxLine = Integer.parseInt(option.get("MAX_LINE").toString());
	
					// strip existing line breaks before formatting
					callNum = callNum.replaceAll( "\n", "" );
					String[] table1 =  (String[]) reg.get(0);
					String[] table2 =  (String[]) reg.get(1);
					String[] table3 =  (String[]) reg.get(2);
					String[] table4 =  (String[]) reg.get(3);
					
					

					// get the call number type and use by certain application
					String [] use = null;
					// Each call number type letter selects its own pattern table; an unrecognised
					// letter uses the first table.
					switch ( CallNumberVerify.getCallNumberType( callNum ) ) {
						case 'l':
							use = table1;
							break;
						case 'd':
							use = table2;
							break;
						case 'n':
							use = table3;
							break;
						case 'o':
							use = table4;
							break;
						default:
							use = table1;
							break;
					}
			
					// join the pattern parts; the last entry is the replacement
					String temp = "";
					for (int p=0 ; p < use.length-1; p++) {
						temp += use[p];
					}

					try {
						// In the replacement, a backslash followed by n becomes a real line break.
						// Any exception, whether from the pattern or from the replacement, shows a
						// warning, disposes the shell and makes open return false.
						callNum = callNum.replaceAll(temp, use[use.length-1].replaceAll("\\\\n", "\n"));
					} catch (Exception e) {
						Messenger.warn(shell, "Warning", "Invalid regular expression, you must edit at option before continue");
						shell.dispose();
						result = false;
						return false;
					}

					// cc marks the start of the current line. A line ends at a line break or at
					// the final character, which counts in the length. An overlong line gets a
					// break maxChar characters in, and the rest is measured again from there.
					int cc = 0;
					// With maxChar 5, "ABCDEFGH\nXY" meets a break at m=8 with an 8-character
					// line. It becomes "ABCDE\nFGH\nXY" and m jumps to 5, the new break; "FGH" and
					// "XY" fit and stay. A maxChar of zero or less leaves every line as it is.
					for (int m=1; m<callNum.length(); m++) {
						if ( (cc != m) && ((callNum.charAt(m) == '\n') || (m == callNum.length() - 1))) {
							if (maxChar > 0 && callNum.substring(cc, callNum.charAt(m) == '\n' ? m : m+1).length() > maxChar) {
								String head = callNum.substring(0, cc+maxChar).trim();
								callNum = head + "\n" + callNum.substring(cc+maxChar, callNum.length()).trim();
								m = head.length();
							}
							cc = m+1;
						}
					}
						
						
					// check if there are more copy
					int c =1;
					String tempCallNum = callNum.trim();

					// A repeated call number takes the stored number and stores the next one: with
					// COPY_TEXT "c.", the second match gets "c.2" and leaves 3 behind. A first
					// match stores 2 and shows "c.1" only when NOT_PRINT_FIRST is "F".
					if (countTrack.get(IndexOperator.normalizeCallNumber(tempCallNum)) != null) {
						c = Integer.parseInt((String)countTrack.get(IndexOperator.normalizeCallNumber(tempCallNum)));
						callNum += "\n" + option.get("COPY_TEXT") + c++;
						
					} else {
						if (option.get("NOT_PRINT_FIRST").equals("F"))
							callNum += "\n" + option.get("COPY_TEXT") + c;
						c++;
					}
					countTrack.put(IndexOperator.normalizeCallNumber(tempCallNum), c+"");
	
					spine[k].setSpine(callNum);
					
					k++;
				}
			}
		}
		return true;
	}
	
	/**
	 * Copies each cell's current text back to the record at the same index; this relies on
	 * createContents having filled spine for all of data.
	 */
	protected void save() {
		
		for ( int i = 0; i < data.size(); i++ ) {
			
			((SpineRecord)data.get(i)).setCallNum(spine[i].getSpine());
		}
		
	}
	
	
}
