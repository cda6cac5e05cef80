/*
 * A modal spine-label editor: open() takes a list of SpineRecords, an option map (MAX_LINE,
 * MAX_CHAR, COPY_TEXT, NOT_PRINT_FIRST) and four regex tables. It lays out one SpineComposite per
 * record in a scrolling six-column grid. Each composite shows the call number rewritten by a regex
 * chosen for its call-number type, wrapped at MAX_CHAR and tagged with a copy number. Pressing
 * Print Preview makes save() write the edited texts back into the records, and open() returns
 * true. Cancel, the close box or an invalid regex make open() return false.
 */
package com.lm.common.recordmanager.recordbrowser.print;

import com.lm.catalogue.newedit.print.SpineRecord;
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
	private ArrayList data = new ArrayList(0);
	protected Shell shell;
	/**
	 * Parallel to data: spine[i] shows data.get(i), and save() depends on that pairing.
	 */
	private SpineComposite[] spine = null;
	private Map option;
	/**
	 * Maps a normalized call number to the next copy number, stored as a String, across the whole
	 * grid, so records that repeat a call number get rising copy numbers.
	 */
	private Map countTrack = new HashMap();
	/**
	 * Expects four String[] tables: index 0 serves type 'l' and unknown types, 1 serves 'd', 2
	 * serves 'n' and 3 serves 'o'.
	 */
	private ArrayList reg = new ArrayList(0);
	private boolean result = false;

	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public SpinePrintSetupDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog
	 * @param parent
	 */
	public SpinePrintSetupDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog
	 * @return the result
	 */
	public boolean open(ArrayList data, Map option, ArrayList reg) {

		this.data = data;
		this.option = option;
		this.reg = reg;

		// False means a regex was invalid; the shell is already disposed at that point, so open()
		// returns without starting a loop.
		if (!createContents()) {
			return result;
		}
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	private boolean createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(920, 600);
		shell.setText("Spine Print Setup Dialog");
		
		Button btnPrint = new Button(shell, SWT.FLAT);
		final FormData fd_btnPrint = new FormData();
		fd_btnPrint.bottom = new FormAttachment(100, -5);
		fd_btnPrint.top = new FormAttachment(100, -29);
		fd_btnPrint.left = new FormAttachment(0, 5);
		btnPrint.setLayoutData(fd_btnPrint);
		btnPrint.setText("&Print Preview");
		btnPrint.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// The texts are saved before close(), because closing disposes the composites that
				// hold them.
				save();
				result = true;
				shell.close();
			}
		});
		
		Button btnCancel = new Button(shell, SWT.FLAT);
		final FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		fd_btnCancel.top = new FormAttachment(100, -29);
		fd_btnCancel.right = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				result = false;
				shell.close();
			}
		});

		ScrolledComposite sc = new ScrolledComposite(shell, SWT.BORDER | SWT.V_SCROLL);
		Composite compBg = new Composite(sc, SWT.NONE);
		final FormData fd_sc = new FormData();
		fd_sc.right = new FormAttachment(100, -5);
		fd_sc.bottom = new FormAttachment(100, -40);
		fd_sc.top = new FormAttachment(0, 5);
		fd_sc.left = new FormAttachment(0, 5);
		compBg.setSize(910,555);
		compBg.setLayout(new FormLayout());
		sc.setLayoutData(fd_sc);
		sc.setContent(compBg);
		sc.setExpandVertical(true);

		final int column = 6;
		final int width = 145;
		// The row height grows 15 px for each line past three: MAX_LINE 3 gives 93 px and MAX_LINE
		// 5 gives 123 px.
		final int height = 93 + 15 *((Integer.parseInt(option.get("MAX_LINE").toString()))-3);

		System.out.println("all="+data.size());
		// The number of rows is records/6 rounded up, so 13 records give 3 rows.
		final int count = (int)Math.ceil((double)data.size()/(double)column);

		spine = new SpineComposite[data.size()];
		// Makes the scrolled area tall enough for every row, plus 10 px.
		sc.setMinSize(0, height*count+10);

		int k = 0;
		for(int i = 0; i < count; i++) {
			for(int j = 0; j < column; j++) {
				if(k < data.size()){
					spine[k] = new SpineComposite(compBg,  SWT.NONE);
					
					final FormData fd_spine = new FormData();
					// Cell (row i, column j) spans x from 15+145j to 145(j+1) and y from
					// 10+height*i to height*(i+1); for example, j=1, i=0 and height 93 give x
					// 160..290 and y 10..93.
					fd_spine.right = new FormAttachment(0, width*(j+1));
					fd_spine.bottom = new FormAttachment(0, height*(i+1));
					fd_spine.top = new FormAttachment(0, 5+height*i+5);
					fd_spine.left = new FormAttachment(0, 5+width*j+10);
					spine[k].setLayoutData(fd_spine);
					spine[k].setLayout(new FormLayout());
					spine[k].setTitle(((SpineRecord)data.get(k)).getTitle());

					String callNum = ((SpineRecord)data.get(k)).getCallNum();
					int maxChar = Integer.parseInt(option.get("MAX_CHAR").toString());
					int maxLine = Integer.parseInt(option.get("MAX_LINE").toString());
					// Stored line breaks are removed; the regex replacement and the wrapping below
					// insert new ones.
					callNum = callNum.replaceAll("\n", "");
					
					String[] table1 = (String[])reg.get(0);
					String[] table2 = (String[])reg.get(1);
					String[] table3 = (String[])reg.get(2);
					String[] table4 = (String[])reg.get(3);
					
					// pick the regex table for the call number type
					String[] use = null;
					// The call-number type picks the table; an unrecognised type falls back to
					// table1, the same as 'l'.
					switch (CallNumberVerify.getCallNumberType(callNum)) {
					 case 'd':
						use = table2;
						 break;
					 case 'l':
						use = table1;
						 break;
					 case 'n':
						use = table3;
						 break;
					 case 'o':
						use = table4;
						break;
					 default:
						 use = table1; 
					}
					 
					// all entries but the last form the pattern, the last one is the replacement
					String temp = "";
					// Every entry except the last is joined into one pattern, and the last entry
					// is the replacement; for example, {A, B, R} means pattern A+B with
					// replacement R.
					for(int p = 0; p<use.length-1; p++){
						temp += use[p];
				    }
					
					int cc = 0;
					int m = 1;
					try{
						// Each two-character backslash-n sequence in the replacement becomes a
						// real newline. A bad pattern or group reference throws, and the catch
						// then warns the user, disposes the shell and makes open() return false.
						callNum = callNum.replaceAll(temp, use[use.length - 1].replaceAll("\\\\n", "\n"));
					}catch(Exception e){
						Messenger.warn(shell, "Warning", "Invalid regular expression, you must edit at option before continue");
						shell.dispose();
						result = false;
						return false;
					}

					// break lines longer than maxChar
					while (m < callNum.length()) {
						if (!(cc==m)) {
							if (callNum.charAt(m) == '\n' || m == callNum.length()-1) {
								String temp1 = callNum.substring(cc, callNum.charAt(m) == '\n' ? m : m+1);
								if(maxChar > 0 && temp1.length() > maxChar){
									String head = callNum.substring(0,cc+maxChar).trim();
									callNum = head + "\n" + callNum.substring(cc+maxChar,callNum.length()).trim();
									// the rest of the line is measured again from the new break
									m = head.length();
								}
								cc = m+1;
							}
						}
						m++;
					}
					
					// number the copies that share the same call number
					int c = 1;
					// The key uses the trimmed number before any copy suffix is added, so the
					// suffix never changes the key.
					String tempCallNum = callNum.trim();
					// A number seen before gets COPY_TEXT plus its stored count. On the first
					// sighting, the suffix "1" is added only when NOT_PRINT_FIRST is "F". Three
					// copies under "T" read: no suffix, then 2, then 3.
					if((countTrack.get(IndexOperator.normalizeCallNumber(tempCallNum)))!=null){
						c = Integer.parseInt((String)countTrack.get(IndexOperator.normalizeCallNumber(tempCallNum)));
						callNum += "\n" + option.get("COPY_TEXT") + c++;
					}					
					else{
						if(option.get("NOT_PRINT_FIRST").equals("F"))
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

	protected void save() {

		// Copies each edited text back into its record in index order, using the spine/data
		// pairing.
		for(int i = 0 ; i < data.size() ; i++){
			((SpineRecord)data.get(i)).setCallNum(spine[i].getSpine());
		}

	}

}
