/*
 * Gives subclasses a small SWT dialog that returns a String. open builds a shell with a bordered
 * content area above OK and Cancel buttons, lets the subclass fill that area in createExtend and
 * cancel the showing through doBeforeOpen, then sizes, titles and places the shell and runs the
 * event loop until the shell is disposed. Listeners pass the answer back to open through the
 * shared result field. Call the setters before open, because open and createExtend read them only
 * once.
 */
package com.lm.common.misc;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class DialogSimple extends Dialog {

	protected Shell shell;
	protected String result;
	/**
	 * Listeners that set result themselves clear this flag; while it stays true, any close resets
	 * result to input, so closing the window another way reports the starting value.
	 */
	protected boolean escape = true;
	/**
	 * Lower bounds for the dialog size: setWidth(100) stores 175, and setHeight(50) stores 93.
	 */
	protected final int minX = 175;
	protected final int minY = 93;
	
	protected String title = "Simple dialog";
	protected String input = null;
	protected int width = minX;
	protected int height = minY;
	/**
	 * The value -1 in both coordinates means the dialog is centred on the display; setLocation
	 * replaces both values.
	 */
	protected int posx = -1;
	protected int posy = -1;
	
	protected Composite filledArea;
	protected Button okButton;
	protected Button cancelButton;
	
	public DialogSimple(Shell parent, int style) {
		super(parent, style);
	}
	
	public DialogSimple(Shell parent) {
		this(parent, SWT.TITLE);
	}

	public String open() {
		createContents();
		// A false here returns result as it stands without opening the shell.
		if (!doBeforeOpen()) return result;
		shell.setSize(width, height);
		shell.setText(title);
		// Centring happens only when both coordinates are -1, so setLocation(-1, 10) places the
		// shell at x = -1.
		if ((posx == -1) && (posy == -1))
			DialogOperator.setCenterOnDisplay(shell);
		else
			shell.setLocation(posx, posy);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller and dispatches events until a listener closes the shell; result is
		// read only after that.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {}
		});
		shell.setLayout(new FormLayout());
		
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Runs on every close, including closes the buttons trigger, which is why those
				// listeners clear escape first.
				if (escape)
					result = input;
			}
		});
		
		// Cancel is created first because OK and the content area are attached to it; it is 75 by
		// 24 pixels (-80 to -5, -29 to -5), 5 pixels in from the bottom-right corner.
		cancelButton = new Button(shell, SWT.FLAT);
		FormData formData_cancelButton = new FormData();
		formData_cancelButton.bottom = new FormAttachment(100, -5);
		formData_cancelButton.right = new FormAttachment(100, -5);
		formData_cancelButton.top = new FormAttachment(100, -29);
		formData_cancelButton.left = new FormAttachment(100, -80);
		cancelButton.setLayoutData(formData_cancelButton);
		cancelButton.setText("Cancel");
		
		okButton = new Button(shell, SWT.FLAT);
		FormData formData_okButton = new FormData();
		// OK has Cancel's top and bottom and ends 5 pixels left of Cancel, which makes it 80
		// pixels wide (-85 to -5).
		formData_okButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		formData_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		formData_okButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		formData_okButton.left = new FormAttachment(cancelButton, -85, SWT.LEFT);
		okButton.setLayoutData(formData_okButton);
		okButton.setText("OK");
		
		filledArea = new Composite(shell, SWT.BORDER);
		FormData formData_filledArea = new FormData();
		// The content area keeps 5-pixel margins and stops 5 pixels above the buttons; with
		// FillLayout, a single child fills all of it.
		formData_filledArea.bottom = new FormAttachment(cancelButton, -5, SWT.TOP);
		formData_filledArea.right = new FormAttachment(100, -5);
		formData_filledArea.top = new FormAttachment(0, 5);
		formData_filledArea.left = new FormAttachment(0, 5);
		filledArea.setLayoutData(formData_filledArea);
		filledArea.setLayout(new FillLayout());
		
		// This runs before createExtend, so controls a subclass adds later are not included here.
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
		
		createExtend();
	}
	
	public void setInput(String input) {
		this.input = input;
	}
	
	public void setWidth(int width) {
		this.width = Math.max(minX, width);
	}
	
	public void setHeight(int height) {
		this.height = Math.max(minY, height);
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setLocation(int x, int y) {
		posx = x;
		posy = y;
	}

	/**
	 * The button exists only after createContents has built it, so call this from createExtend or
	 * later.
	 */
	protected void addOkSelect(SelectionListener listener) {
		okButton.addSelectionListener(listener);
	}
	
	protected void addCancelSelect(SelectionListener listener) {
		cancelButton.addSelectionListener(listener);
	}
	/**
	 * Called last in createContents, after filledArea and both buttons exist; subclasses put their
	 * controls into filledArea.
	 */
	protected abstract void createExtend();
	
	protected boolean doBeforeOpen() {
		return true;
	}
}
