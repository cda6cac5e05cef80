/*
 * Builds one SWT test window for trying out shared widgets and dialogs. The window holds a styled
 * text area, a command field, a `FilterText` with verify data and a checkable editable table that
 * overlaps the text area. While the window is being built, it also opens a progress dialog fed by
 * a background thread, loads the circulation session and opens an import field-mapping dialog.
 * Helper methods exercise a swap-list dialog over two loaded records and the 008 control-field
 * dialog. Others fill and empty the table in turns, or rewrite source text in the styled area so
 * that each `FormData` variable is named after the control it lays out.
 */
package com.lm.tools.tester.pek;

import com.lm.catalogue.import_export.common.AFieldMapping;
import com.lm.catalogue.import_export.ui.ImportFieldMappingDialog;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.reservation.common.RecordSearchDlg;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.BasicTableEditingControlFactory;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Colors;
import com.lm.common.misc.dialog.ControlField008Dialog;
import com.lm.common.misc.dialog.SwapListDialog;
import com.lm.common.misc.dialog.ThreadDialog;
import com.lm.common.misc.model.DataFieldSwapInput;
import com.lm.common.misc.model.ISwapListInput;
import com.lm.common.misc.model.ThreadProgress;
import com.lm.common.misc.view.FilterText;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class TextProcessing {

	private StyledText styledText;
	private Text commandText;
	protected Shell shell;
	private RecordSearchDlg searchDlgView;

	/**
	 * Launch the application
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// Configuration must be initialised before the window is built, because
			// `createContents` reads fonts and colours from `Config.getTheme()`.
			Config.initial('a');
			TextProcessing window = new TextProcessing();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window
	 */
	public void open() {
		final Display display = Display.getDefault();
		// `createContents` creates the shell itself, so it has to run before `shell.open()`.
		createContents();
		shell.open();
		shell.layout();
		// Standard SWT event loop: dispatches pending events and sleeps when none are queued,
		// returning only after the shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Create contents of the window
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setLayout(new FormLayout());
		shell.setSize(500, 375);
		shell.setText("Text processing");

		final Button processButton = new Button(shell, SWT.NONE);
		processButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				doIt();
			}
		});
		final FormData fd_processButton = new FormData();
		// The top is pinned 320 pixels below the shell's top edge, and the left and right edges
		// sit 82 and 5 pixels in from the right edge, giving a fixed width of 77 pixels (82 − 5).
		fd_processButton.top = new FormAttachment(0, 320);
		fd_processButton.left = new FormAttachment(100, -82);
		fd_processButton.bottom = new FormAttachment(100, -5);
		fd_processButton.right = new FormAttachment(100, -5);
		processButton.setLayoutData(fd_processButton);
		processButton.setText("&process");

		commandText = new Text(shell, SWT.BORDER);
		final FormData fd_regexText = new FormData();
		fd_regexText.left = new FormAttachment(0, 105);
		// The command field stretches from 105 pixels off the left edge to 5 pixels short of the
		// button, leaving the strip on its left for the `FilterText`.
		fd_regexText.right = new FormAttachment(processButton, -5, SWT.LEFT);
		fd_regexText.top = new FormAttachment(0, 320);
		fd_regexText.bottom = new FormAttachment(100, -5);
		commandText.setLayoutData(fd_regexText);

		styledText = new StyledText(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		styledText.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				// In SWT, mouse button 3 is the right button, so a right click selects the whole
				// text.
				if (e.button == 3) { // Handle right click
					styledText.selectAll();
				}
			}
		});
		final FormData fd_styledText = new FormData();
		// The text area fills the shell from 5 pixels in on each side down to 5 pixels above the
		// button's top edge.
		fd_styledText.bottom = new FormAttachment(processButton, -5, SWT.TOP);
		fd_styledText.right = new FormAttachment(100, -5);
		fd_styledText.top = new FormAttachment(0, 5);
		fd_styledText.left = new FormAttachment(0, 5);
		styledText.setLayoutData(fd_styledText);

		FilterText text = new FilterText(shell, SWT.BORDER);
		FormData fd_text = new FormData();
		fd_text.bottom = new FormAttachment(commandText, 0, SWT.BOTTOM);
		fd_text.right = new FormAttachment(commandText, -5, SWT.LEFT);
		// The `FilterText` sits in the strip below the text area, aligned with its left edge and
		// ending 5 pixels before the command field; the layout data goes on its inner text
		// control.
		fd_text.top = new FormAttachment(styledText, 5, SWT.BOTTOM);
		fd_text.left = new FormAttachment(styledText, 0, SWT.LEFT);
		text.getTextControl().setLayoutData(fd_text);
		
		// Registers the numbers 0 through 49 as verify entries, each passed through
		// `StringOperator.fillNumberZero` with length 3, followed by one "cat" entry that carries
		// a description.
		for (int i =0; i <50; i++) {
			text.addVerifyData(StringOperator.fillNumberZero(String.valueOf(i), 3));
		}
		
		text.addVerifyData("cat","A type of mammal");
		text.addVerifySequence(false,true);
		text.getTextControl().addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Prints every modify event to standard output for inspection.
				System.out.println(e);
				
			}
		});
		
		// The table covers the same region as the styled text, from 5 pixels below the top down to
		// 5 pixels above the command field; `style()` hides or shows the text area as the table
		// fills or empties. `SWT.CHECK` gives each row a check box.
		t = new Table(shell, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		t.setLinesVisible(true);
		t.setHeaderVisible(true);
		FormData ft = new FormData();
		ft.top = new FormAttachment(0, 5);
		ft.bottom = new FormAttachment(commandText, -5, SWT.TOP);
		ft.left = new FormAttachment(0, 5);
		ft.right = new FormAttachment(100, -5);
		t.setLayoutData(ft);
		// Creates five columns, "Column0" to "Column4", each 100 pixels wide. `style()` writes
		// cells 0 to 4, so there must be at least five columns.
		for (int i = 0; i < 5; i++) {
			TableColumn tc = new TableColumn(t, SWT.NONE);
			tc.setText("Column" + i);
			tc.setWidth(100);
		}
		
		t.setFont(Config.getTheme().getFontFixed());
		TableOperator.addTableEditing(t, new int[]{0,1,0,2}, new BasicTableEditingControlFactory());
		
		// The progress object is shared between the worker thread below and the `ThreadDialog`; a
		// maximum progress of 2 makes the worker loop run twice.
		final ThreadProgress pObject = new ThreadProgress();
        pObject.setMessage("Preparing...");
        pObject.setMaxProgress(2);
        pObject.setImagePath("/com/lm/resources/images");
        pObject.setMaxDetail(15);
		
        Thread prepareUpdate = new Thread() {
		    public void run() {
		        try{
		            for (int i = 0; i < pObject.getMaxProgress(); i++) {
		                pObject.setMessage("Counting " + i);
		                // The parity of the current progress chooses the detail kind: odd values
		                // push an info detail and even values push an error detail. Each pass then
		                // sleeps 100 ms and increments the progress.
		                if (pObject.getProgress() % 2 == 1)
		                	pObject.pushInfoDetail("Detail " + pObject.getProgress());
		                else pObject.pushErrorDetail("Detail " + pObject.getProgress());
		                
		                sleep(100);
		                pObject.incProgress();
		            }
		        } catch (InterruptedException e) {
		        	e.printStackTrace();
		        }

		        // Clears the blinker once the loop ends, whether normally or after an interrupt,
		        // undoing the `setBlinker(prepareUpdate)` call made before the dialog opens.
		        pObject.setBlinker(null);
		    }
		};
		// The thread is not started in this method; it is only handed to the progress object
		// before that object is passed to the dialog.
		pObject.setBlinker(prepareUpdate);
        ThreadDialog tDialog = new ThreadDialog(shell, true);
        tDialog.open(pObject);

        CircSession.LoadSession();
		
		shell.setBackground(Colors.DarkGrey);
		ArrayList<AFieldMapping> fieldMappingList = new ArrayList<AFieldMapping>();
		// The mapping list goes in empty and is printed once `open` returns, so stdout shows
		// whatever mappings it holds at that point.
		ImportFieldMappingDialog impDialog = new ImportFieldMappingDialog(shell,ImportFieldMappingDialog.SPECIAL, 'i', fieldMappingList );
		impDialog.open();
		
		
		System.out.print(fieldMappingList.toString());
	}

	/**
	 * Creates two records of kind 'b' with fixed IDs and loads them, then offers their data fields
	 * in a swap-list dialog. If `open(600, 400)` returns true, both resulting lists are printed;
	 * otherwise "Cancel" goes to standard error.
	 */
	void swapListDialogTest() {
		LMRecord r1 = LMRecordFactory.createLMRecord('b');
		LMRecord r2 = LMRecordFactory.createLMRecord('b');
		r1.setRecordId(1115340);
		r2.setRecordId(1120780);
		RecordOperator.loadRecord(r1);
		RecordOperator.loadRecord(r2);
		ISwapListInput m_input = new DataFieldSwapInput(r1.getMarcField().getRecord().getDataFields(),r2.getMarcField().getRecord().getDataFields());
		SwapListDialog sl = new SwapListDialog(shell, m_input);
		sl.setText("Select tag neccessary tag to left side");
		sl.setFont(Config.getTheme().getFontFixed());
		sl.setColorBackground(Config.getTheme().getBgText(), Config.getTheme().getColorTextInfo());
		if (sl.open(600, 400))
			System.out.println(m_input.getLeftList()+"\n"+m_input.getRightList());
		else 
			System.err.println("Cancel");
	}
	
	/**
	 * Opens the 008 dialog twice: first with a 40-character input and positions shown, then with
	 * null input and positions hidden. Each result is appended to the styled text, the second on a
	 * new line, and a null result appears as the text "null".
	 */
	void controlDialogTest() {
		Config.setLocale(new Locale("en", "US"));
		// Forty characters, matching the fixed length of the MARC 21 008 field.
		String input = "1234567890123456789012345678901234567890";

		ControlField008Dialog cfDlg = new ControlField008Dialog(shell, input, 'b', 'b');
		cfDlg.setShowPosition(true);
		String str = cfDlg.open();
		if (str == null) str = "null";
		styledText.append(str);
		cfDlg = new ControlField008Dialog(shell, null, 'a', '-');
		cfDlg.setShowPosition(false);
		str = cfDlg.open();
		if (str == null) str = "null";
		styledText.append("\n" +str);
	}
	
	private void doIt() {
		throw new Error("Unresolved compilation problem: \n\tSyntax error, insert \")\" to complete VariableInitializer\n");
	}

	/**
	 * Static, so it is shared by every instance. Zero means the next `style()` call fills the
	 * table; any other value means calls remove rows.
	 */
	private static int count = 0;
	private Table t;
	
	/**
	 * On a call with `count` at 0, hides the text area, adds seven checked rows of five cells
	 * each, colours the rows by index and sets `count` to 1. Each later call removes the first
	 * row; the seventh removal empties the table, resets `count` and shows the text area again. A
	 * full cycle therefore takes eight calls.
	 */
	private void style() {
		if (count == 0){
			styledText.setVisible(false);
		for (int i = 0 ;i< 7;i++) {
			TableItem ti = new TableItem(t, SWT.NONE);
			ti.setText(0,String.valueOf(i+1));
			ti.setText(1,"This is a test");
			ti.setText(2,"Short data");
			ti.setText(3,"Very long Dataaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
			ti.setText(4,"Number");
			ti.setChecked(true);
		}
		TableItem[] ti = t.getItems();
		for (int i = 0; i < ti.length; i++) {
			// The theme picks each row's background from its index, so neighbouring rows can
			// differ.
			ti[i].setBackground(Config.getTheme().getBgRowMultiColor(i));
		}
		count++;
		}
		else {
			t.remove(0);
			if (t.getItemCount()== 0){
				count = 0;
				styledText.setVisible(true);
				}
			
		}
	}
	
	/**
	 * For each "x.setLayoutData(y);" match, takes the block from the previous match end through
	 * this match and renames y to "fd_x" both in that block and in everything built so far. For
	 * example, "fd1 = new FormData(); button.setLayoutData(fd1);" becomes "fd_button = new
	 * FormData(); button.setLayoutData(fd_button);". Text after a match is renamed only when a
	 * later block reaches it.
	 */
	private void renamingFormDataSeq() {
		String string = styledText.getText();
		String regex = "\\w+\\.setLayoutData\\(\\w+\\);";
		Pattern pt = Pattern.compile(regex);
		Matcher mt = pt.matcher(string);
		String block = "",output = "";
		int start = 0;
		if (mt.find()) {
			do {
				block = string.substring(start, mt.end());
				// `start` marks where the next block begins. `find(start)` resets the matcher and
				// searches from there, so the loop ends after the last match.
				start = mt.end();
				String group = mt.group();
				String obj = group.substring(0, group.indexOf('.'));
				String oldFormData = group.substring(group.indexOf('(') + 1,
						group.indexOf(')'));
				String newFormData = "fd_" + obj;
				// The old name is used as a regex pattern; it is safe as a literal because `\w+`
				// allows only letters, digits and underscores.
				output = output.replaceAll(oldFormData, newFormData) + block.replaceAll(oldFormData, newFormData);
			} while (mt.find(start));
		}
		// Text after the last match (all of it when nothing matched) is appended unchanged.
		output = output +  string.substring(start);
		styledText.setText(output);
		// Flips the text colour after each rewrite so that successive runs can be told apart.
		toggleColor();
	}

	/**
	 * Red first, then blue; `toggle` indexes this array.
	 */
	private Color[] colors = new Color[] {
			SWTResourceManager.getColor(255, 0, 0),
			SWTResourceManager.getColor(0, 0, 255) };
	private int toggle = 0;

	/**
	 * Collects every old/new name pair first, then rewrites the whole text for each pair. Only
	 * three forms are replaced: "old = ", "(old)" and "old.". Mentions in any other form, such as
	 * "old," or "old;", stay as they are.
	 */
	private void renamingFormDataList() {
		String string = styledText.getText();
		String regex = "\\w+\\.setLayoutData\\(\\w+\\);";
		Pattern pt = Pattern.compile(regex);
		Matcher mt = pt.matcher(string);
		String output = string;
		int start = 0;
		List oldForm = new ArrayList();
		List newForm = new ArrayList();
		if (mt.find()) {
			do {
				start = mt.end();
				String group = mt.group();
				String obj = group.substring(0, group.indexOf('.'));
				oldForm.add(group.substring(group.indexOf('(') + 1, group
						.indexOf(')')));
				newForm.add("fd_" + obj);
			} while (mt.find(start));
		}
		for (int i = 0; i < oldForm.size(); i++) {
			output = output.replaceAll(oldForm.get(i).toString() + " = ", newForm
					.get(i)
					+ " = ");
			output = output.replaceAll("\\(" + oldForm.get(i).toString() + "\\)",
					"(" + newForm.get(i) + ")");
			output = output.replaceAll(oldForm.get(i).toString() +"\\.", newForm.get(i).toString() + ".");

		}
		styledText.setText(output);
		toggleColor();
	}

	/**
	 * Applies the current colour, then flips `toggle` between 0 and 1, so the first call turns the
	 * text red and the next turns it blue.
	 */
	private void toggleColor() {
		styledText.setForeground(colors[toggle]);
		if (toggle == 0)
			toggle = 1;
		else
			toggle = 0;
	}

	/**
	 * Recursively follows control attachments, adding each offset to the attached control's own
	 * left or right attachment according to `alignment`. That control's layout data must be a
	 * `FormData`. Without a control, the integer division means numerator 100 over denominator 100
	 * with offset −5 gives 100/100*100 − 5 = 95, while numerator 50 gives 50/100 = 0, so only the
	 * offset remains.
	 */
	int computeLeft(FormAttachment form) {
		int left = 0;
		if (form.control != null) {
			if (form.alignment == SWT.LEFT)
				left = form.offset + computeLeft(((FormData) form.control
						.getLayoutData()).left);
			else
				left = form.offset + computeLeft(((FormData) form.control
						.getLayoutData()).right);
		} else
			left = form.numerator / form.denominator * form.denominator
					+ form.offset;

		return left;
	}

	/**
	 * Returns without printing for a null or empty list; otherwise prints each element's
	 * `toString()` on its own line.
	 */
	void printString(List list) {
		if (list == null || list.size() <= 0)
			return;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			System.out.println(iter.next().toString()) ;
		}

	}

}
