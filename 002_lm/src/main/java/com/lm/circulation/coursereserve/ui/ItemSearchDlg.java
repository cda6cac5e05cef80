/*
 * Opens a modal window holding a CourseItemSearchComposite built with record type 'i', waits until
 * the window is disposed, then returns the composite's static item field as a string array. The
 * course id and item list are static fields, so every instance shares them rather than owning its
 * own copy.
 */
package com.lm.circulation.coursereserve.ui;

import com.lm.common.config.ConfigGui;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ItemSearchDlg extends Dialog {
	
	protected String[] result;
	protected Shell shell;
	private char recordType='i';
	/**
	 * Static and never reset in this class, so its contents outlive any one dialog.
	 */
	public static ArrayList itemData=new ArrayList();
	public static int courseId;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ItemSearchDlg(Shell parent, int style) {
		super(parent, style);
		
	}

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public ItemSearchDlg(Shell parent) {
		this(parent, SWT.NONE);
	}
	
	public ItemSearchDlg(Shell parent, int style,int courseID)
	{
		super(parent, style);
		// Writes the static field, so the latest dialog constructed sets the course id for all
		// instances.
		courseId=courseID;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Read only after the event loop ends, so whatever value the composite left in its static
		// item field at close is returned.
		result=CourseItemSearchComposite.item;
		System.out.println("SEARCH COMPLETE");
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(719, 442);
		shell.setText("Item Search for Course Reserve"); 
		
		CourseItemSearchComposite comp= new CourseItemSearchComposite(recordType,shell, SWT.NONE);
		FormData fd_comp = new FormData();
		fd_comp.bottom = new FormAttachment(0, 405);
		fd_comp.top = new FormAttachment(0, 5);
		fd_comp.right = new FormAttachment(0, 708);
		fd_comp.left = new FormAttachment(0, 5);
		comp.setLayoutData(fd_comp);
		
		ConfigGui.setControlProperties(shell);
	}
}
