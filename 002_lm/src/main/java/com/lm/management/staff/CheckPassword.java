/*
 * Asks for the current staff member's password in a small modal shell and reports whether it
 * matches the stored one. open builds the shell, centres it on the display, and runs the event
 * loop until the Enter handler closes it, then returns result. The Enter handler hashes the typed
 * text with Crypto.sha1 and queries the STAFF table in the configured schema for a row with the
 * session login and that hash; a row found means true. Any exception is logged and counts as
 * false.
 */
package com.lm.management.staff;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.Crypto;

import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Staff management password dialog.
 * Ask current password and return result either true (correct password) or false (password not match).
 */
public class CheckPassword extends Dialog
{
	private Text text;
	/**
	 * Stays false until Enter finds a matching row; closing the shell any other way leaves it
	 * false.
	 */
	protected boolean result = false;
	protected Shell shell;

	public CheckPassword(Shell parent)
	{
		this(parent, SWT.NONE);
	}
	
	public CheckPassword(Shell parent, int style)
	{
		super(parent, style);
	}
	
	public boolean open(String ModuleTitle)
	{
		Display display = getParent().getDisplay();
		createContents(ModuleTitle);
		// Centres the shell using the size set in createContents, so createContents must run
		// first.
		shell.setLocation(display.getBounds().width/2-shell.getSize().x/2, display.getBounds().height/2-shell.getSize().y/2);
		shell.open();
		shell.layout();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				{ display.sleep(); }
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents(String ModuleTitle)
	{
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setLayout(new FormLayout());
		shell.setSize(250, 59);
		shell.setText(ModuleTitle);
		
		Label passwordLabel = new Label(shell, SWT.NONE);
		FormData formData_passwordLabel = new FormData();
		formData_passwordLabel.bottom = new FormAttachment(100, -5);
		formData_passwordLabel.right = new FormAttachment(0, 85);
		formData_passwordLabel.top = new FormAttachment(0, 7);
		formData_passwordLabel.left = new FormAttachment(0, 5);
		passwordLabel.setLayoutData(formData_passwordLabel);
		// When the language is th, the label text is cut from characters 6 through 13 of
		// ModuleTitle, so the title must be at least 14 characters long in that case.
		if(Config.getLanguage().equalsIgnoreCase("th"))
			{ passwordLabel.setText(ModuleTitle.substring(6, 14)); }
		else
			{ passwordLabel.setText("Password"); }
		
		text = new Text(shell, SWT.PASSWORD | SWT.BORDER);
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				// Both the main and the keypad Enter keys submit; any other key just edits the
				// field.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
				{
					String login = LmSession.getCurrentStaff().getLogin();
					String password = ((Text)e.getSource()).getText();
					
					DbParam db = DbConfig.getInstance();
					ResultSet rs = null;
					try
					{
						// quotes in the login are doubled so they stay inside the SQL literal
						rs = db.retrieveResultSet("SELECT \"STAFFID\" FROM "+Config.getSchema()+".STAFF "+"WHERE \"LOGIN\"='"+login.replace("'", "''")+"' "+"AND \"PASSWORD\"='"+Crypto.sha1(password)+"'");
						// Only whether a row exists matters; the STAFFID value is never read.
						if(rs.next())
							{ result=true; }
						else
							{ result=false; }
					}
					catch(Exception e1)
					{
						Logger.getLogger(getClass()).error("An error occur.",e1);
						result=false;
					}
					finally
					{
						// rs is passed to releaseStatement on both paths, including when it is
						// still null because the query threw.
						db.releaseStatement(rs);
					}
					
					// The shell closes after any Enter, whether the password is right or wrong, so
					// each dialog allows exactly one attempt.
					shell.close();
				}
			}
		});
		
		FormData formData_text = new FormData();
		formData_text.bottom = new FormAttachment(100, -5);
		formData_text.right = new FormAttachment(100, -5);
		formData_text.top = new FormAttachment(0, 5);
		formData_text.left = new FormAttachment(passwordLabel, 5, SWT.RIGHT);
		text.setLayoutData(formData_text);
		
		shell.setBackground(Config.getTheme().getBgBase());
		passwordLabel.setBackground(Config.getTheme().getBgBase());
		text.setBackground(Config.getTheme().getBgText());
		
		shell.setFont(Config.getTheme().getFontText());
		passwordLabel.setFont(Config.getTheme().getFontText());
		text.setFont(Config.getTheme().getFontText());
	}
}
