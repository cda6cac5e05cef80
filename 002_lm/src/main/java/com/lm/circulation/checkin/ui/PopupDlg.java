/*
 * Shows one of twelve fixed message boxes, chosen by a numeric mode, with text from the
 * VerifyWorkflowMessages bundle, and returns the code given back by Messenger.showCustom. OpenDlg
 * reloads the locale and bundle on every call, so the static fields hold those of the latest call.
 */
package com.lm.circulation.checkin.ui;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

public class PopupDlg {

	private static Locale locale ;
	private static ResourceBundle message ;

	/**
	 * Modes 1, 6 and 7 ask a Yes/No/Cancel question. Modes 2, 8 and 9 show an error with OK, modes
	 * 3, 4, 5, 11 and 12 a warning with OK, and mode 10 an information box with OK. Any other mode
	 * shows nothing and returns SWT.NONE. focusBackControl supplies the parent shell.
	 */
	public static int OpenDlg(int dlgMode, Control focusBackControl )
	{	
		locale = new Locale(Config.getLanguage(), Config.getCountry());
		message = ResourceBundle.getBundle("com.lm.circulation.checkin.message.VerifyWorkflowMessages", locale);

		String dlgDescription = null;
		int msgbox = SWT.NONE;

		// Once the case is chosen, dlgMode is reused to hold the icon style, which is then ORed
		// with the button styles.
		switch (dlgMode) {
		case  1:
			dlgMode = SWT.ICON_QUESTION;
			// Two-part messages join two bundle keys with a newline. The keys follow the case
			// numbers only loosely: mode 1 uses case11 and case12.
			dlgDescription = message.getString("case11") + "\n" + message.getString("case12");
			msgbox = Messenger.showCustom(focusBackControl.getShell(),
					dlgMode | SWT.YES | SWT.NO | SWT.CANCEL, null, 
					dlgDescription);
			break;
		case  2:
			dlgMode = SWT.ICON_ERROR;
			dlgDescription = message.getString("case21") + "\n" + message.getString("case22");
			msgbox = Messenger.showCustom(focusBackControl.getShell(),
					dlgMode | SWT.OK, null, 
					dlgDescription);
			break;
		case  3:
			dlgMode = SWT.ICON_WARNING;
			dlgDescription = message.getString("case3");
			msgbox = Messenger.showCustom(focusBackControl.getShell(),
					dlgMode | SWT.OK, null, 
					dlgDescription);
			break;
		case  4:
			dlgMode = SWT.ICON_WARNING;
			dlgDescription = message.getString("case41") + "\n" + message.getString("case42");
			msgbox = Messenger.showCustom(focusBackControl.getShell(),
					dlgMode | SWT.OK, null, 
					dlgDescription);
			break;
		case  5:
			dlgMode = SWT.ICON_WARNING;
			dlgDescription = message.getString("case5");
			msgbox = Messenger.showCustom(focusBackControl.getShell(),
					dlgMode | SWT.OK, null, 
					dlgDescription);
			break;
		case  6:
			dlgMode = SWT.ICON_QUESTION;
			dlgDescription = message.getString("case6");
			msgbox = Messenger.showCustom(focusBackControl.getShell(),
					dlgMode | SWT.YES | SWT.NO | SWT.CANCEL, null, 
					dlgDescription);
			break;
		case  7:
			dlgMode = SWT.ICON_QUESTION;
			dlgDescription = message.getString("case7");
			msgbox = Messenger.showCustom(focusBackControl.getShell(),
					dlgMode | SWT.YES | SWT.NO | SWT.CANCEL, null, 
					dlgDescription);
			break;
		case  8:
			dlgMode = SWT.ICON_ERROR;
			dlgDescription = message.getString("case8");
			msgbox = Messenger.showCustom(focusBackControl.getShell(),
					dlgMode | SWT.OK, null, 
					dlgDescription);
			break;
		case  9:
			dlgMode =  SWT.ICON_ERROR;
			dlgDescription = message.getString("case9");
			msgbox = Messenger.showCustom(focusBackControl.getShell(),
					dlgMode | SWT.OK, null, 
					dlgDescription);
			break;
		case  10:
			dlgMode =  SWT.ICON_INFORMATION;
			dlgDescription = message.getString("case10");
			msgbox = Messenger.showCustom(focusBackControl.getShell(),
					dlgMode | SWT.OK, null, 
					dlgDescription);
			break;
		case  11:
			dlgMode =  SWT.ICON_WARNING;
			// Mode 11 reads key case13 and mode 12 reads case14.
			dlgDescription = message.getString("case13");
			msgbox = Messenger.showCustom(focusBackControl.getShell(),
					dlgMode | SWT.OK, null, 
					dlgDescription);
			// Only modes 11 and 12 hand focus back to focusBackControl after the box closes.
			focusBackControl.setFocus();
			break;
		case  12:
			dlgMode =  SWT.ICON_WARNING;
			dlgDescription = message.getString("case14");
			msgbox = Messenger.showCustom(focusBackControl.getShell(),
					dlgMode | SWT.OK, null, 
					dlgDescription);	
			focusBackControl.setFocus();
		}
				
		return msgbox;
	}

}
