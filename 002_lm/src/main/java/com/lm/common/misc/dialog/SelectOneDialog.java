package com.lm.common.misc.dialog;

import com.lm.common.config.Config;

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
 * This is the dialog we use to select a single value from a list.
 */
public class SelectOneDialog extends Dialog {

	private List list;
	/**
	 * OK stores a String taken from data, and Cancel restores the original object, whatever its
	 * type.
	 */
	protected Object result;
	protected Shell shell;

	private final int minWidth = 200;	// Min valid dialog width
	private final int maxWidth = 400;	// Max valid dialog width
	private final int minHeight = 300;	// Min valid dialog height
	private final int maxHeight = 500;	// Max valid dialog Height

	private int x = 50;					// Default dialog location
	private int y = 50;	
	private int width = minWidth;		// Dialog width
	private int height = minHeight;		// Dialog height

	private String[] items = { "No item" };
	private String[] data = { "" };
	
	private String title = "Choose one";
	
	private Object input;
	/**
	 * Create the single select dialog
	 * @param parent New dialog parent
	 */
	public SelectOneDialog(Shell parent, int style, Object currentValue) {
		super(parent, style);
		this.input = currentValue;
		// The result starts as the current value, so closing the window without either button
		// returns it unchanged.
		this.result = currentValue;
	}
	
	/**
	 * Create the single select dialog
	 * @param parent New dialog parent
	 */
	public SelectOneDialog(Shell parent, Object currentValue) {
		this(parent, SWT.NONE, currentValue);
	}
	
	/**
	 * Open the dialog
	 * @return Chosen-one 
	 */
	public Object open() {
		// The dialog is not opened when the first data entry is null, and the current value is
		// returned as is.
		if(this.data[0]==null) {
			System.out.println("Null data for SingleSelectList");
			return input;
		}
		
		createContents();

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
		// The width is clamped to 200..400 and the height to 300..500. For example, setSize(100,
		// 700) gives 200 by 500.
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
		setValueWithEmpty(description, data, "", null, false, false, 0);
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
	 * @param concatenate Description should be added at the end of data.
	 */
	public void setValue(String[] description, String[] data, boolean concatenate, boolean fillspace, int maxspace) {
		setValueWithEmpty(description, data, "", null, concatenate, fillspace, maxspace);
	}
	
	/**
	 * Set value to be choosed. Value here may contain that special value in case used doesn't select anything.
	 * @param concatenate Description should be added at the end of data.
	 */
	public void setValueWithEmpty(String[] description, String[] data, String emptydesc, String emptydata, boolean concatenate, boolean fillspace, int maxspace) {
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
				// Left-pads the data with spaces up to maxspace characters. For example, "7" with
				// maxspace 3 gives "  7".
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
		shell.setSize(width, height);
		shell.setLocation(x, y);
		
		shell.setText(title);

		list = new List(shell, SWT.BORDER | SWT.V_SCROLL);
        list.setItems(items);
        list.setData(data);

		FormData formData_list = new FormData();
		// The list stops 38 pixels above the bottom, which leaves room for the buttons placed 30
		// to 5 pixels from the bottom.
		formData_list.bottom = new FormAttachment(100, -38);
		formData_list.right = new FormAttachment(100, -5);
		formData_list.top = new FormAttachment(0, 5);
		formData_list.left = new FormAttachment(0, 5);
		list.setLayoutData(formData_list);

		Button okButton = new Button(shell, SWT.FLAT);
		okButton.setFont(Config.getTheme().getFontBold());
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Items and data share indexes, so the shown line maps straight to its data entry.
				result = data[list.getSelectionIndex()];
				shell.close();
			}
		});

		FormData formData_okButton = new FormData();
		formData_okButton.top = new FormAttachment(100, -30);
		// OK is 80 pixels wide from the list's left edge. Cancel is 85 pixels wide at the list's
		// right edge and follows OK's top and bottom.
		formData_okButton.right = new FormAttachment(list, 80, SWT.LEFT);
		formData_okButton.bottom = new FormAttachment(100, -5);
		formData_okButton.left = new FormAttachment(list, 0, SWT.LEFT);
		okButton.setLayoutData(formData_okButton);
		// The ampersand marks the mnemonic letter of the button.
		okButton.setText("&OK");

		Button cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = input;	// If nothing changed, just put-back old value
				shell.close();
			}
		});
		
		FormData formData_cancelButton = new FormData();
		formData_cancelButton.top = new FormAttachment(okButton, 0, SWT.TOP);
		formData_cancelButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		formData_cancelButton.right = new FormAttachment(list, 0, SWT.RIGHT);
		formData_cancelButton.left = new FormAttachment(list, -85, SWT.RIGHT);
		cancelButton.setLayoutData(formData_cancelButton);
		cancelButton.setText("&Cancel");
		
		// The first item is preselected so OK has a selection index to read.
		list.select(0);
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
