package com.lm.common.misc.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the dialog we use to select more than one value from a list.
 */
public class SelectMultiDialog extends Dialog {

	private List[] list;
	protected String result;
	protected Shell shell;
	
	private final int minWidth = 190;	// Min valid dialog width
	private final int maxWidth = 400;	// Max valid dialog width
	private final int minHeight = 300;	// Min valid dialog height
	private final int maxHeight = 500;	// Max valid dialog Height
	
	private int x = 50;				// Default dialog location
	private int y = 50;
	private int width = minWidth;		// Dialog width
	private int height = minHeight;		// Dialog height
	private String[] items = {"No item"};
	private String[] data = {""};
	private String result_separator = "";
	private int multi = 1;
	private String title = "Select";
	
	/**
	 * Unchanged-able input
	 */
	private String input = null;
	
	/**
	 * Create the multi select dialog
	 * @param parent New dialog parent
	 */
	public SelectMultiDialog(Shell parent, int style, String currentValue) {
		super(parent, style);
		
		// One list is built per character of the current value, so a value of length 3 gives three
		// lists and an empty string gives none. A null value throws NullPointerException here.
		multi = currentValue.length();
		input = currentValue;
		// The result starts as the current value, so closing the shell without pressing either
		// button returns it unchanged.
		result = currentValue;
	}
	
	/**
	 * Create the multi select dialog
	 * @param parent New dialog parent
	 */
	public SelectMultiDialog(Shell parent, String currentValue) {
		this(parent, SWT.NONE, currentValue);
	}

	/**
	 * Open the dialog
	 * @return Chosen-one 
	 */
	public String open() {
		// The dialog is not shown when the first data entry is null, and the current value is
		// returned as is.
		if(this.data[0]==null) {
			System.out.println("Null data for SingleSelectMultiList");
			return input;
		}
		
		createContents();
		
		shell.open();
		shell.layout();
		
		Display display = getParent().getDisplay();
		
		// This call blocks until OK, Cancel or closing the window disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
		return result;
	}

	/**
	 * Set dialog location on screen
	 * @param x Coordinate x
	 * @param y Coordinate y
	 */
	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Set dialog location width and height
	 * @param width Dialog width
	 * @param height Dialog height
	 */
	public void setSize(int width, int height) {
		// The size is clamped to the allowed range. For example, a width of 100 becomes 190, 450
		// becomes 400, and a height of 600 becomes 500.
		if(width>=minWidth) {
			if(width<=maxWidth) {
				this.width = width;
			} else {
				this.width = maxWidth;
			}
		} else {
			this.width = minWidth;
		}
		
		if(height>=minHeight) {
			if(height<=maxHeight) {
				this.height = height;
			} else {
				this.height = maxHeight;
			}
		} else {
			this.height = minHeight;
		}
	}

	/**
	 * Set value to be choosed
	 */
	public void setValue(String[] description, String[] data) {
		setValueWithEmpty(description, data, "", null, false,false, 0);
	}
	
	/**
	 * Set value to be choosed
	 * @param concatenate Description should be added at the end of data.
	 */
	public void setValue(String[] description, String[] data, boolean concatenate) {
		setValueWithEmpty(description, data, "", null, concatenate, false, 0);
	}

	/**
	 * Set value to be choosed
	 */
	public void setValue(String[] description, String[] data, String emptydesc, String emptydata, boolean concatenate) {
		setValueWithEmpty(description, data, emptydesc, emptydata, concatenate, false, 0);
	}
	
	/**
	 * Set value to be choosed. Value here may contain that special value in case used doesn't select anything.
	 * @param concatenate Description should be added at the end of data.
	 */
	private void setValueWithEmpty(String[] description, String[] data, String emptydesc, String emptydata, boolean concatenate, boolean fillspace, int maxspace) {
		// If the array lengths differ, nothing changes and the previous items and data are kept.
		if(description.length!=data.length) {
			return;
		}
		
		// For parameter of selection is NULL
		if(emptydata==null && emptydesc.length()<=0) {
			this.items =  new String[description.length];
			this.data = new String[data.length];
		} else {	// Extend string array size
			this.items =  new String[description.length+1];
			this.data = new String[data.length+1];
		}		
		
		this.data = new String[data.length+1];
		for(int i=0; i<description.length; i++) {
			if(fillspace==true) {
				this.data[i] = "";
				// Left-pads the data with spaces up to maxspace characters. For example, "42" with
				// maxspace 5 becomes "   42". Longer data is not cut.
				while(this.data[i].length() < (maxspace-data[i].length())) {
					this.data[i] += " ";
				}
				
				this.data[i] += data[i];
			} else {
				this.data[i] = data[i];
			}
			
			if(concatenate==true) {
				// With concatenate set, the list shows "data - description" while the data array
				// keeps the bare value.
				this.items[i] = data[i] + " - " + description[i];
			} else {
				this.items[i] = description[i];
			}			
		}

		// Add empty value
		if(emptydata!=null && emptydesc.length()>0) {
			this.data[description.length] = emptydata;
			this.items[description.length] = emptydesc;		
		}
	}
	
	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE);
		shell.setLayout(new FormLayout());
		// Each list is width pixels wide and has a 5 pixel gap before it, plus 5 pixels at the
		// right. For example, width 190 and 3 lists give 5 + 570 + 15 = 590.
		shell.setSize(5+width*multi+5*multi, height);
		shell.setLocation(x, y);
		
		shell.setText(title);
		
		int left = 0;
		int right = 0;
		list = new List[multi];
		for(int i=0; i<multi; i++) {
			// The lists are placed left to right. With width 190 the first list spans 5 to 195 and
			// the second spans 200 to 390.
			left = right+5;
			right = left+width;
			list[i] = new List(shell, SWT.BORDER | SWT.V_SCROLL);	
			list[i].setItems(items);
	        list[i].setData(data);
	        
			FormData formData_list = new FormData();
			// The bottom 30 pixels are left free for the OK and Cancel buttons.
			formData_list.bottom = new FormAttachment(100, -30);
			formData_list.right = new FormAttachment(0, right);
			formData_list.top = new FormAttachment(0, 5);
			formData_list.left = new FormAttachment(0, left);
			list[i].setLayoutData(formData_list);
			
			// The first item is preselected so every list has a selection index when OK is
			// pressed.
			list[i].select(0);
		}
		
		Button okButton = new Button(shell, SWT.FLAT);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The result joins the data entries selected in each list, in list order.
				// input.length() equals the number of lists because input is only set in the
				// constructor.
				result = "";
				for(int i=0; i<input.length(); i++) {
					result += data[list[i].getSelectionIndex()];
					if(result_separator!=null && result_separator.length()>0) {
						result += result_separator;
					}
				}
				// Eliminate last separator
				if(result_separator!=null && result_separator.length()>0) {
					// The separator was appended after every entry, so the one after the last
					// entry is cut off. For example, "A,B," with "," gives "A,B".
					int last = result.lastIndexOf(result_separator);
					if(last>=0) {
						result = result.substring(0,last);
					}
				}
				
				shell.close();
			}
		});
		FormData fd_okButton = new FormData();
		// The OK button is 85 pixels wide and sits just left of Cancel, between 179 and 94 pixels
		// from the right edge.
		fd_okButton.left = new FormAttachment(100, -179);
		fd_okButton.right = new FormAttachment(100, -94);
		fd_okButton.bottom = new FormAttachment(100, -2);
		fd_okButton.top = new FormAttachment(100, -25);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("OK");

		Button cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel always returns the value the dialog was created with.
				result = input;
				shell.close();
			}
		});
		
		FormData formData_cancelButton = new FormData();
		formData_cancelButton.bottom = new FormAttachment(100, -2);
		formData_cancelButton.top = new FormAttachment(100, -25);
		formData_cancelButton.right = new FormAttachment(100, -5);
		formData_cancelButton.left = new FormAttachment(100, -90);
		cancelButton.setLayoutData(formData_cancelButton);
		cancelButton.setText("Cancel");
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSeparator(String sep) {
		this.result_separator = sep;
	}
}
