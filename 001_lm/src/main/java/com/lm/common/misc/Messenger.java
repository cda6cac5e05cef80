/*
 * Shows user messages through SWT message boxes or, when enabled, auto-closing dialogs. Titles and
 * the delay flag start as defaults until initial() replaces them from localized text and
 * configuration. Most public methods end in showCustom, which resolves a parent shell, starts a
 * sound chosen from the style's icon bit, opens the box and returns the pressed button. With
 * delayed messages on, info, error and warn go to AutoCloseMessageDialog instead. Without a GUI
 * and with no shell given, the message is only debug-logged and -1 is returned.
 */
package com.lm.common.misc;

import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.dialog.AutoCloseMessageDialog;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class Messenger {
	final public static int ICON_INFORMATION = SWT.ICON_INFORMATION;
	final public static int ICON_ERROR = SWT.ICON_ERROR;
	final public static int ICON_QUESTION = SWT.ICON_QUESTION;
	final public static int ICON_WARNING = SWT.ICON_WARNING;

	final public static int OK = SWT.OK;
	final public static int CANCEL = SWT.CANCEL;
	final public static int YES = SWT.YES;
	final public static int NO = SWT.NO;
	final public static int ABORT = SWT.ABORT;
	final public static int RETRY = SWT.RETRY;
	final public static int IGNORE = SWT.IGNORE;
	private static String commonErrorTitle = "Error";
	private static String commonStatusTitle = "Status";
	private static String commonInfoTitle = "Info";
	private static String commonAskTitle = "Question";
	/**
	 * Shared across calls. checkSoundCode overwrites it only when the style has an icon bit, so a
	 * style with no icon replays the previous call's sound.
	 */
	static int soundCode = -1;
	private static boolean useDelayMessage = false;

	private Messenger() {
	}

	/**
	 * Call this before showing messages. Otherwise the English default titles are used and delayed
	 * dialogs stay off.
	 */
	public static void initial() {
		commonErrorTitle = (CommonMessage.getString("Title.Error"));
		commonStatusTitle = (CommonMessage.getString("Title.Status"));
		commonInfoTitle = (CommonMessage.getString("Title.Info"));
		commonAskTitle = (CommonMessage.getString("Title.Confirm"));
		useDelayMessage = Boolean.valueOf(LmConfig
				.getValue(90));
	}

	public static int showCustom(Shell shell, int style, String title,
			String message) {
		Shell created = null;
		// The parent shell comes from three places in order: the shell passed in, the current
		// display's active shell, and finally a new temporary shell.
		if (null == shell) {
			if (!Config.isHasGUI()) {
				Logger.getLogger(Messenger.class).debug(message);
				return -1;
			}
			shell = Display.getCurrent().getActiveShell();
			if (null == shell) {
				shell = created = new Shell(Display.getCurrent());
			}
		}
		// The sound is started before the box opens, because open() blocks until the user answers.
		checkSoundCode(style).start();
		MessageBox msgbox = new MessageBox(shell, style);
		msgbox.setText(title);
		msgbox.setMessage(message);
		try {
			// Returns the SWT constant of the button pressed, for example YES.
			return msgbox.open();
		} finally {
			// Disposes only a shell created above, never the caller's or the active shell, and
			// does so even if open throws.
			if (null != created) {
				created.dispose();
			}
		}
	}

	@Deprecated
	public static int ask(Shell shell, String title, String message,
			boolean withCancel) {
		int style = ICON_QUESTION | YES | NO;
		if (withCancel) {
			style |= CANCEL;
		}
		return showCustom(shell, style, title, message);
	}

	@Deprecated
	public static int error(String title, String causes, Class<?> classCause,
			Throwable e) {
		return error(null, title, causes, classCause, e);
	}

	@Deprecated
	public static int error(Shell shell, String title, String causes,
			Class<?> classCause, Throwable e) {
		// Writes to the log before showing the box, with or without a stack trace.
		if (null == e) {
			Logger.getLogger(classCause).error(causes);
		} else {
			Logger.getLogger(classCause).error(causes, e);
		}
		return showCustom(shell, SWT.OK | SWT.ICON_ERROR, title, causes);
	}

	public static void showCode(String code, String extension,
			Class<?> classCause) {
		showCode(code, extension, classCause, null);
	}

	/**
	 * 檢核工具 將例外代碼與敍述組成訊息 <br />
	 * 若該訊息為Error，則寫入Log4j
	 */
	public static void showCode(String code, String extension,
			Class<?> classCause, Throwable e) {
		String message = null;
		int style = 0;
		String title = null;
		// The first letter of the code sets the kind: f/F is an error, s/S is a status. An empty
		// code throws StringIndexOutOfBoundsException. Any other letter leaves message, title and
		// style unset, so style 0 reaches showCustom.
		if (code.charAt(0) == 'f' || code.charAt(0) == 'F') {
			// error message
			message = "";
			// On screen, the bracketed code appears only in debug mode; the log below never
			// contains it.
			if (Config.isDebug()) {
				message += "[" + code + "] - ";
			}
			message += CommonMessage.getMessage(code);
			StringBuilder error = new StringBuilder();
			// The log text is looked up with the first letter dropped, so "F0012" uses key "0012".
			// The on-screen text uses the full code.
			error.append(CommonMessage.getMessage(code.substring(1)));
			error.append("\n");
			error.append(extension);
			Logger.getLogger(classCause).error(error.toString(), e);
			style = ICON_ERROR | Messenger.OK;
			title = commonErrorTitle;
		} else if (code.charAt(0) == 's' || code.charAt(0) == 'S') {
			// Status messages always show the code, unlike errors.
			message = new StringBuilder("[").append(code).append("] - ")
					.append(CommonMessage.getMessage(code)).toString();
			style = ICON_INFORMATION | Messenger.OK;
			title = commonStatusTitle;
		}
		// Extension text is added to the screen message for both kinds; for errors it was also
		// logged above.
		if (null != extension) {
			message += "\n" + extension;
		}
		showCustom(null, style, title, message);
	}

	public static int info(Shell shell, final String message) {
		return info(shell, commonInfoTitle, message);
	}

	public static int info(Shell shell, final String title, final String message) {
		// Delayed dialogs for info use the short time with alert off, while error and warn use the
		// long time with alert on.
		if (useDelayMessage) {
			return delayedMesenger(shell, false, title, message,
					AutoCloseMessageDialog.SHORT_TIME);
		} else {
			return showCustom(shell, ICON_INFORMATION | OK, title, message);
		}

	}

	public static int error(Shell shell, final String message) {
		return error(shell, commonErrorTitle, message);
	}

	public static int error(Shell shell, final String title,
			final String message) {
		if (useDelayMessage) {
			return delayedMesenger(shell, true, title, message,
					AutoCloseMessageDialog.LONG_TIME);
		} else {
			return showCustom(shell, ICON_ERROR | OK, title, message);
		}
	}

	/**
	 * errorWithCancel and the ask variants ignore useDelayMessage and always use a standard
	 * message box.
	 */
	public static int errorWithCancel(Shell shell, final String title,
			final String message) {
		return showCustom(shell, ICON_ERROR | OK | CANCEL, title, message);
	}

	public static int ask(Shell shell, final String message) {
		return ask(shell, commonAskTitle, message);
	}

	public static int askWithCancel(Shell shell, final String title,
			final String message) {
		return showCustom(shell, ICON_QUESTION | YES | NO | CANCEL, title,
				message);
	}

	public static int ask(Shell shell, final String title, final String message) {
		return showCustom(shell, ICON_QUESTION | YES | NO, title, message);
	}

	/**
	 * Warnings use the error title, since there is no separate warning title.
	 */
	public static int warn(Shell shell, final String message) {
		return warn(shell, commonErrorTitle, message);
	}

	public static int warn(Shell shell, final String title,
			final String message) {
		if (useDelayMessage) {
			return delayedMesenger(shell, true, title, message,
					AutoCloseMessageDialog.LONG_TIME);
		} else {
			return showCustom(shell, ICON_WARNING | OK, title, message);
		}
	}

	/**
	 * The shell is passed on as given, even null, without the fallback that showCustom applies,
	 * and no sound is played here.
	 */
	private static int delayedMesenger(Shell shell, boolean alert,
			final String title, final String message, int timeDisplay) {
		AutoCloseMessageDialog dlg = new AutoCloseMessageDialog(shell, SWT.APPLICATION_MODAL, alert, message, timeDisplay);
		return dlg.open();
	}

	public static Sound checkSoundCode(int style) {
		// For a one-bit flag b, style ^ b equals style - b only when b is set. For example, with
		// style 9 and b 8, both give 1; with style 1 and b 8, they give 9 and -7. The tests run in
		// the order error, warning, question, information, so when several icon bits are set the
		// last match wins.
		if ((style ^ Messenger.ICON_ERROR) == (style - Messenger.ICON_ERROR)) {
			soundCode = 0;
		}
		if ((style ^ Messenger.ICON_WARNING) == (style - Messenger.ICON_WARNING)) {
			soundCode = 1;
		}
		if ((style ^ Messenger.ICON_QUESTION) == (style - Messenger.ICON_QUESTION)) {
			soundCode = 2;
		}
		if ((style ^ Messenger.ICON_INFORMATION) == (style - Messenger.ICON_INFORMATION)) {
			soundCode = 3;
		}
		return getSound(soundCode);
	}

	public static Sound getSound(int soundCode) {
		// -1 means no icon style has been seen since the class loaded, so a Sound is built with no
		// file.
		if (soundCode == -1) {
			return new Sound(null); // If soundCode is -1, the Sound is
									// nullable.
		}
		// The path is relative to the working directory: the media folder plus the file name
		// configured for this code.
		File sound = new File("media" + File.separator
				+ Config.getSoundFile(soundCode));
		return new Sound(sound);
	}
}
