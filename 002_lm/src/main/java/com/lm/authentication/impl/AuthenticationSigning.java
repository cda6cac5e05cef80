/*
 * Drives the sign-in tab. It builds a SigningView, limits the login and password fields to word
 * characters, and wires the sign-in button, the Return key and the sign-out button to
 * ControlCenter. A successful sign-in logs the staff name, minimizes module 0, clears both fields
 * and calls ControlCenter.callMain. Refreshing the tab lists all staff from the
 * AuthenticationObject.
 */
package com.lm.authentication.impl;

import com.lm.ControlCenter;
import com.lm.authentication.AuthenticationObject;
import com.lm.authentication.IAuthenticationComponent;
import com.lm.authentication.view.SigningView;
import com.lm.common.config.LmSession;
import com.lm.common.misc.Messenger;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;

public class AuthenticationSigning implements IAuthenticationComponent {
	private SigningView view;

	/**
	 * Constructor
	 * @param ctabfolder
	 */
	public AuthenticationSigning(CTabFolder ctabfolder){
		this.view = new SigningView(ctabfolder, SWT.NONE);
		setRegEx();
		this.view.addSignInListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				signIn();
			}
		});

		this.view.addSignOutListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				signOut();
			}
		});
	}

	/**
	 * Besides the two verify filters, this also attaches the Return-key sign-in, so keyboard login
	 * depends on the constructor calling it.
	 */
	private void setRegEx(){
		this.view.addLoginVerify(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				String str = e.text;
				// Text passes if it is one or more letters, digits or underscores, or if the key
				// is Backspace, Return, Delete or 0. For example, 'a' passes, '-' is blocked with
				// a warning, and setLogin("") passes because its empty text arrives with key code
				// 0.
				if(!str.matches("\\w+") && e.keyCode != SWT.BS
						&& e.keyCode != SWT.CR && e.keyCode != SWT.DEL
						&& e.keyCode != 0){
					Messenger.warn(null, 
							"Cannot use this character", 
							"Character '"+e.character+"' is not available");
					e.doit = false;
				}
			}
		});

		this.view.addKeyReturnSignIn(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				signIn();
		      }
		});

		this.view.addPasswordVerify(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				String str = e.text;
				if(!str.matches("\\w+") && e.keyCode != SWT.BS
						&& e.keyCode != SWT.CR && e.keyCode != SWT.DEL
						&& e.keyCode != 0){
					Messenger.warn(null, 
							"Cannot use this character", 
							"Character '"+e.character+"' is not available");
					e.doit = false;
				}
			}
		});
	}

	@Override
	public void updateContent(AuthenticationObject authentication) {
		view.updateInformation(authentication.getAllStaff());
	}

	@Override
	public Composite getComposite() {
		return view;
	}

	/**
	 * Sign an username on the tool.
	 */
	private void signIn() {
		boolean log = ControlCenter.signInStaff(this.view.getLogin(),
				this.view.getPassword());
		
		if (log) {
			Logger.getLogger(this.getClass()).info(
					"Signed in by " + LmSession.getCurrentStaff().getFullName()
							+ ".");
			ControlCenter.minimizeModule(0);
			// Fields are cleared only on success, so a failed attempt keeps what was typed.
			this.view.setLogin("");
			this.view.setPassword("");
			ControlCenter.callMain();
		}
	}

	/**
	 * Disconnect an user.
	 */
	private void signOut() {
		boolean ok = ControlCenter.signOutStaff();
		if (ok) {
			Logger.getLogger(this.getClass()).error("SignedOut");
		}
	}

}
