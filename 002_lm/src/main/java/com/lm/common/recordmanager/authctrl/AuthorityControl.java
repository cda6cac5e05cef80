package com.lm.common.recordmanager.authctrl;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Authority record manager (AUTHORITY CONTROL). This class is just to wrap the 
 * AuthorityControlComp class.
 * You can run this class module out of LM, if you insert some parameter like 
 * returnType, recType, and tag.
 *
 */
public class AuthorityControl {

	/**
	 * AuthID from result of authority control.
	 */
	public int authID = -1;
	
	/**
	 * Authority string from result of authroity control.
	 */
	public String authString = "";
		
	/**
	 * Variable for storing returnType value.
	 */
	private int returnType;
	
	/**
	 * Variable for storing recType value.
	 */
	private char recType;
	
	/**
	 * Variable for storing tag value.
	 */
	private String tag;
	
	/**
	 * Return type on running AuthorityControl.
	 */
	public static int RETURN_TYPE_TEMPLATE = 0;
	
	/**
	 * Return type on running AuthroityControl.
	 */
	public static int RETURN_TYPE_DETAIL = 1;
		
	/**
	 * Variable for keeping resource bundle object.
	 */
	private ResourceBundle myLang;
	
	/**
	 * UI component.
	 */
	AuthorityControlComp authorityControlComp;
	
	/**
	 * AUthorityControl constructor.
	 * @param myReturnType		Return type.
	 * @param myRecType			Record type.
	 * @param myTag				Tag.
	 */
	public AuthorityControl(int myReturnType, char myRecType, String myTag) {

		this.returnType = myReturnType;
		this.recType = myRecType;
		this.tag = myTag;

	}
	
	
	/**
	 * Running method of AuthorityControl.
	 */
	public void runAuthorityControlComposite() {
		// Uses the existing default display, so this can run inside LM or on its own.
		Display display = Display.getDefault();
		
		// Application-modal with no parent, so it blocks input to the other windows while open.
		Shell shell = new Shell(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setFont(Config.getTheme().getFontText());
		
		myLang = ResourceBundle.getBundle("com.lm.common.recordmanager.authctrl.message.AuthorityControlCompLang", 
										new Locale(Config.getLanguage(), 
													Config.getCountry()));
	
		shell.setBackground(Config.getTheme().getBgBase());
			
		shell.setLayout(new FormLayout());
		shell.setSize(950, 700);
		shell.setText(myLang.getString("shellText"));
		shell.open();
	
		boolean unestablished;
		
		// A record type of 'a' with a tag starting with "4" marks the search as unestablished.
		// Example: 'a' with "400" gives true, 'a' with "100" gives false. The tag is read only
		// when recType is 'a', and then it must be non-null and non-empty.
		if(this.recType == 'a' && 
		   this.tag.substring(0, 1).equals("4"))
			unestablished = true;
		else
			unestablished = false;
		
		this.authorityControlComp = new AuthorityControlComp(shell, SWT.NONE, returnType, unestablished);
		
		FormData fd_authorityControlComp = new FormData();
		fd_authorityControlComp.bottom = new FormAttachment(100, -5);
		fd_authorityControlComp.top = new FormAttachment(0, 5);
		fd_authorityControlComp.right = new FormAttachment(100, -5);
		fd_authorityControlComp.left = new FormAttachment(0, 5);
		this.authorityControlComp.setLayoutData(fd_authorityControlComp);
		
		shell.addShellListener(new ShellAdapter () {
			public void shellClosed (ShellEvent e) {
				// Results are copied only for a positive ID. Closing without a selection keeps
				// authID at -1 and authString at "".
				if (authorityControlComp.authID > 0) {
					authID = authorityControlComp.authID;
					authString = authorityControlComp.authString;
				}
			}
		});
		
		shell.layout();
		
		// Blocks until the shell is disposed. The getters below return the result only after this
		// method returns.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
	}
	
	/**
	 * Get the result authority string after authority control is done.
	 * @return	Authority string.
	 */
	public String getResultAfterRun() {
		return this.authString;
	}
	
	/**
	 * Get the authority ID result after authority control is done.
	 * @return	Authority ID.
	 */
	public int getResultAuthIDAfterRun() {
		return this.authID;
	}
	
}
