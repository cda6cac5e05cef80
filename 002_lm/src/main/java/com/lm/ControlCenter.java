/*
 * Starts the client and keeps the static state that the rest of the program shares: the context of
 * installed windows, the main window, the daemon listener thread and its remote service, and the
 * online help dialog. main calls prepareConfiguration first. That method retries configuration
 * behind a splash screen, clears this client's record locks, starts a socket listener and
 * registers with the daemon. Only after that does callMain open the main window. Module windows
 * are reached through mainContext by id. Sign-in, sign-out and staff changes reload the locale,
 * messages, circulation session and per-window permissions. callMain does nothing until main has
 * set started, and the module and staff methods need main and mainContext to exist.
 */
package com.lm;

import com.lm.catalogue.template.common.TemplateOperator;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.config.LmSplash;
import com.lm.common.daemon.client.DaemonTimestamps;
import com.lm.common.daemon.client.ListenSocket;
import com.lm.common.daemon.client.RequestHandler;
import com.lm.common.daemon.client.ServiceRequestor;
import com.lm.common.daemon.rmi.Services;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.bean.Permission;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.help.HelpOnline;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class will be the starting position for LM. Shared working state is
 * kept here for use by other components of LM.
 */
public class ControlCenter
{
	/**
	 * Built at the end of prepareConfiguration on both the online and offline paths, but not when
	 * that method returns early, so callModule, closeAll and changeStaffInfo depend on a completed
	 * configuration.
	 */
	protected static LmContext mainContext = null;
	/**
	 * Created by the first successful callMain and then reused, so later calls only show it again.
	 */
	protected static LmApp main = null;
	/**
	 * Runs the ListenSocket, which starts only on the online path; stopServices interrupts it.
	 */
	private static Thread listenerThread = null;
	/**
	 * Stays null when the client is offline or no daemon service is found, so callers of
	 * getDaemonService must check for null.
	 */
	private static Services daemonService;
	/**
	 * Set only when registration succeeds, from the time the daemon returns.
	 */
	private static DaemonTimestamps daemonTimestamps;

	/**
	 * Set only by main, so callMain invoked before main does nothing.
	 */
	protected static boolean started = false;
	/**
	 * Holds the one help dialog; the dispose listener in callHelper sets it back to null.
	 */
	private static HelpOnline helper = null;

	public static void main(String[] args)
	{
		String lostLib = "";
		if (lostLib.length() == 0)
		{
			started = true;
			// Without arguments prepareConfiguration gets 2, so it makes up to three attempts.
			int retry = 2;

			if (args.length > 0)
			{
				// With any argument prepareConfiguration gets -1, so its attempt counter starts at
				// 0. The online loop is skipped, the method falls back to Config.initial('c') and
				// returns false, and the warning below is shown.
				retry = -1;

			}
			if (prepareConfiguration(retry))
			{
				Logger.getLogger(ControlCenter.class).info(Config.getInformation());
				Rectangle clientArea = Display.getDefault().getPrimaryMonitor().getBounds();

				// The monitor must be at least 1024 wide and 767 high. On anything smaller only an
				// error dialog appears and main returns without opening a window.
				if (clientArea.width >= 1024 && clientArea.height >= 767)
				{
					callMain();
				}
				else
				{

					Messenger.showCustom(null, SWT.ICON_ERROR | SWT.OK, "System checking", "Primary monitor is too small, please use resolution 1024x768 or more.");

				}

			}
			else
			{
				Messenger.warn(new Shell(), "Warning", "An error occur while initializing configuration.");

				Logger.getLogger(ControlCenter.class).warn("No connection available.");
			}

		}
		else
		{
			Messenger.showCustom(null, SWT.ICON_ERROR, "Missing library", "The following library are missing." + lostLib);
		}
	}

	public static boolean prepareConfiguration(int retryTimes)
	{

		// The counter allows retryTimes + 1 attempts. With retryTimes 2 it starts at 3. A failure
		// on the first attempt offers "1/2", a failure on the second offers "2/2", and a failure
		// on the third reports that no attempts remain.
		int retry = retryTimes + 1;
		String errTitle = "Initialize error";
		String errMsg = "Configuration cannot be initialized, ";
		boolean online = false;
		while (retry > 0)
		{
			try
			{
				retry--;
				// If this returns false the method returns at once, with no offline fallback and
				// no new mainContext.
				if (Config.initial('a'))
				{
					if (Config.isHasGUI())
					{
						LmSplash splash = new LmSplash();
						splash.open(Config.getPobject());
						// The database setup ran in the splash's thread; its failure fails this attempt.
						if (Config.getPobject().getException() != null)
						{
							throw Config.getPobject().getException();
						}
						if (!Config.isLastestVersion())
						{
							Messenger.warn(new Shell(), "Please update version!!!");
							return false;
						}
					}
					// Session and messenger are initialised only after Config succeeds, because
					// clearLock below reads the client IP from Config.
					LmSession.initial();
					Messenger.initial();

					if(!isExpired())
					{
						Logger.getLogger(Config.class).debug("Start at : " + LmSession.getSystemDate());
						online = true;
						// remove record locks left behind by this client
						clearLock();

						break;
					}else
					{
						Messenger.error(new Shell(), "You have no permission to use this program!,");
						return false;
					}
	
	
				}
				else
				{
					return false;
				}
			}
			catch (Exception e)
			{
				String msg = errMsg;
				Logger.getLogger(ControlCenter.class).error("Unspecified error.", e);

				if (retry > 0)
				{
					msg += "press OK to continue on " + (retryTimes - retry + 1) + "/" + retryTimes + " attempt.";
				}
				else
				{
					msg += "No attemps to continue.";
				}

				// Anything other than OK, such as Cancel or closing the dialog, stops further
				// attempts.
				if (Messenger.showCustom(new Shell(), SWT.ICON_ERROR | SWT.OK | SWT.CANCEL,
										  errTitle, msg) != SWT.OK)
				{
					break;
				}
			}
		}
		if (!online)
		{
			try
			{
				// Offline fallback; any failure here is swallowed and the method still returns
				// false.
				Config.initial('c');
			}
			catch (Exception e)
			{
			}

		}
		else
		{
			// daemon setting has the form <host>_<port>
			String str[] = LmConfig.getValue(2).split("_");
			// The policy property is set before the daemon service is looked up.
			System.setProperty("java.security.policy", "LMDaemon.policy");
			InetAddress daemonAddr = null;

			try
			{

				// An unknown host leaves daemonAddr null, and the listener is still started with
				// it.
				daemonAddr = InetAddress.getByName(str[0]);
			}
			catch (UnknownHostException e)
			{

				e.printStackTrace();
			}
			// The part after the underscore must parse as an integer port. A setting without "_"
			// leaves str with one element, so str[1] throws.
			listenerThread = new Thread(new ListenSocket(Integer.parseInt(str[1]), new RequestHandler(), daemonAddr));
			listenerThread.start();
			daemonService = new ServiceRequestor(str[0]).getDaemonService();

			if (daemonService != null)
			{

				try
				{

					// The returned registration time in milliseconds seeds DaemonTimestamps and
					// the log line.
					long regTime = daemonService.register(Config.getClientIp(), Config.getLocation());
					daemonTimestamps = new DaemonTimestamps(regTime);
					Logger.getLogger(ControlCenter.class).debug("Register to daemon at "
							+ new Date(regTime).toString());
				}
				catch (RemoteException e)
				{
					Logger.getLogger(ControlCenter.class).error("Cannot register daemon service.", e);
				}

			}

		}
		// A new context replaces any earlier one on every call that reaches here.
		mainContext = Creator.createLmContext();
		return online;
	}
	
	private static boolean isExpired()
	{
		return false;
	}

	static String requiredLibrary()
	{
		// Each missing item adds one line. An empty result means everything was found.
		StringBuffer buffer = new StringBuffer();
		String commonDir = "lib/catalogue/common/";
		String reportDir = "lib/catalogue/ireport/";
		String mailDir = "lib/catalogue/mail/";

		// Files are checked only inside directories that exist. A missing mail directory adds a
		// single "Missing path lib/catalogue/mail/" line and no lines for its two jars.
		if (verifyLibrary(buffer, commonDir, 'd'))
		{
			verifyLibrary(buffer, commonDir + "db2jcc_license_cu.jar", 'f');
			verifyLibrary(buffer, commonDir + "db2jcc.jar", 'f');
			verifyLibrary(buffer, commonDir + "log4j.jar", 'f');
			verifyLibrary(buffer, commonDir + "marc4j.jar", 'f');
		}
		if (verifyLibrary(buffer, reportDir, 'd'))
		{
			verifyLibrary(buffer, reportDir + "commons-beanutils-1.5.jar", 'f');
			verifyLibrary(buffer, reportDir + "itext-1.4.7.jar", 'f');
			verifyLibrary(buffer, reportDir + "jdt-compiler.jar", 'f');
		}
		if (verifyLibrary(buffer, mailDir, 'd'))
		{
			verifyLibrary(buffer, mailDir + "activation.jar", 'f');
			verifyLibrary(buffer, mailDir + "mail.jar", 'f');
		}

		return buffer.toString();
	}

	/**
	 * @param  libraryType (d)irectory, (f)ile
	 */
	private static boolean verifyLibrary(StringBuffer buffer, String libraryName, char libraryType)
	{

		// Returns true only when the path exists and has the requested kind. Any type other than
		// 'd' is checked as a file, and a file found where a directory is expected counts as
		// missing.
		File file = new File(libraryName);

		if (libraryType == 'd')
		{
			if (file.exists() && file.isDirectory())
			{
				return true;
			}
			else
			{
				buffer.append("\nMissing path " + libraryName);
				return false;
			}
		}
		else
		{
			if (file.exists() && file.isFile())
			{
				return true;
			}
			else
			{
				buffer.append("\nMissing file " + libraryName);
				return false;
			}
		}
	}

	public static void callMain()
	{

		if (started)
		{
			try
			{
				// The main window is built once from mainContext. Later calls only bring it back.
				if (main == null)
				{
					main = new LmApp(mainContext);
					main.show();
				}
				else
				{
					main.show();
				}
			}
			catch (Exception e1)
			{
				Messenger.warn(new Shell(), "Unexpected error occurs.", "An error occurs with following exception : " + e1.getClass());
				// The log tag starts as "[" and ends with "]". The bare tag is 2 characters long,
				// so it is logged only when an IP or a staff name was added.
				StringBuffer string = new StringBuffer("[");
				InetAddress client = Config.getClientIp();

				if (client != null)
				{
					string.append(client.getHostAddress() + " ");
				}
				Staff staff = LmSession.getCurrentStaff();

				if (staff != null && staff.getStaffId() > 0)
				{
					string.append(staff.getFullName());
				}
				string.append("]");

				if (string.length() > 2)
				{
					Logger.getLogger(ControlCenter.class).debug(string.toString());
				}
				Logger.getLogger(ControlCenter.class).fatal("Exception occurs while running ", e1);

			}
		}
	}

	public static void callModule(int id)
	{
		// The main shell is hidden before the lookup, so it stays hidden even when no open window
		// is found.
		main.shell.setVisible(false);

		
		LmWindow window = mainContext.getWindow(id, true);
		if (window != null && !window.isClosed())
		{
			
			window.show();
		}

	}

	public static void minimizeModule(int id)
	{
		LmWindow window = mainContext.getWindow(id, false);

		if (window != null && !window.isClosed())
		{
			window.minimize();
		}
	}

	public static boolean closeAll()
	{
		boolean closed = true;
		LmWindow window = null;

		// The loop asks every installed open window to close. The &= keeps going after a refusal,
		// so all windows are asked and the result is false if any refused.
		for (int i = 0; i < mainContext.getSize(); i++)
		{

			if (mainContext.isInstalled(i))
			{
				window = mainContext.getWindow(i, false);

				if (window != null && !window.isClosed())
				{

					closed &= window.close();
				}
			}
		}

		return closed;
	}

	public static void changeStaffInfo(Staff staff)
	{
		LmWindow window = null;
		Staff signedStaff = null;

		// A null staff, as passed from sign-in and sign-out, skips the copy and only refreshes
		// everything else.
		if (staff != null)
		{
			signedStaff = LmSession.getSignedStaff(staff.getStaffId());

			if (signedStaff != null)
			{
				signedStaff.setValue(staff);
			}
		}

		// With at least one used slot the locale follows the current staff's language: 'e' and any
		// unknown code give US English, and 't' gives Thai. With no used slot the base locale is
		// used.
		if (LmSession.getAuthentication().getUsedSlot() > 0)
		{
			if (LmSession.getAuthentication().getCurrentStaff().getLanguage() == 'e')
			{
				Config.setLocale(Locale.US);
			}
			else if (LmSession.getAuthentication().getCurrentStaff().getLanguage() == 't')
			{
				Config.setLocale(new Locale("th", "TH"));
			}
			else
			{
				Config.setLocale(Locale.US);
			}
		}
		else
		{
			Config.useBaseLocale();
		}
		// Strings and messages are re-initialised after the locale is chosen, then the navigation
		// and every installed window are rebuilt for the current staff.
		StringOperator.initial();
		CommonMessage.initial();

		CircSession.LoadSession();
		main.initialNav();
		for (int i = 0; i < mainContext.getSize(); i++)
		{
			if (mainContext.isInstalled(i))
			{
				window = mainContext.getWindow(i, true);

				window.initialInterfaceByPermission();
				window.updateStaffRelatedContent();

			}
		}

	}

	public static void changeStaffPerm(int staffId, Permission permission)
	{
		// The whole permission list is replaced by the single given permission. Staff who are not
		// signed in are ignored.
		Staff signedStaff = LmSession.getSignedStaff(staffId);

		if (signedStaff != null)
		{
			signedStaff.getPermList().clear();
			signedStaff.getPermList().add(permission);
		}
	}

	public static boolean signInStaff(String login, String password)
	{
		int status = LmSession.getAuthentication().signinStaff(login, password, false);

		// Status 1 clears open locks and reloads staff state. -1, -2 and -3 each show a message.
		// Any other status returns false without a message.
		if (status == 1)
		{
			LmSession.clearLockOnOpen();
			changeStaffInfo(null);

			return true;
		}
		else if (status == -1)
		{
			Messenger.error(new Shell(), "com.lm",
							"[F00100] - " + CommonMessage.getMessage("F00100"));

			return false;
		}
		else if (status == -2)
		{
			Messenger.showCustom(new Shell(), SWT.ICON_ERROR, "com.lm",
								 "This staff is currently signed in on slot.");

			return false;
		}
		else if (status == -3)
		{
			Messenger.error(new Shell(), "com.lm",
							"[F00102] - " + CommonMessage.getMessage("F00102"));

			return false;
		}

		return false;
	}

	public static boolean signOutStaff()
	{
		int status = LmSession.getAuthentication().signoutStaff(LmSession.getCurrentStaff(), false);
		String msg = "";

		if (status == 1)
		{
			changeStaffInfo(null);
			Messenger.info(new Shell(), "com.lm",
						   "[S00101] - " + CommonMessage.getMessage("S00101"));

			return true;
		}
		else if (status == 2)
		{
			msg = CommonMessage.getMessage("F00101");

			if (Config.isDebug())
			{
				msg = "[F00101] - " + CommonMessage.getMessage("F00101");
			}

			Messenger.error(new Shell(), "com.lm", msg);

			return false;
		}
		else if (status == -3)
		{
			msg = CommonMessage.getMessage("F00104");

			if (Config.isDebug())
			{
				msg = "[F00104] - " + CommonMessage.getMessage("F00104");
			}

			Messenger.error(new Shell(), "com.lm", msg);

			return false;
		}

		return false;
	}

	public static void forceSignOut()
	{
		// Signs out again and again until a sign-out fails. The log shows the slot just freed:
		// with three used slots, the first pass leaves two and logs [3].
		while (LmSession.getAuthentication().signoutStaff(LmSession.getCurrentStaff(), false) == 1)
		{
			Logger.getLogger(ControlCenter.class).debug("Automatic signout ["
					+ (LmSession.getAuthentication().getUsedSlot() + 1) + "]");
		}
	}

	/**
	 * Removes the record locks left behind by this client and unlocks every template (at start
	 * and from Debug > Clear lock).
	 */
	public static void clearLock() throws SQLException
	{
		// The stored IP is the Crypto-coded form of the client address, matching how lock rows are
		// written.
		String ip = Crypto.codeIP(Config.getClientIp().getAddress());
		DbConfig.getInstance().updateRecord("DELETE FROM " + Config.getSchema() + ".RECLOCK WHERE \"IP\" = '" + ip + "'");
		TemplateOperator.lockTemplate(-999, false);
		// A single commit covers both the lock deletion and the template unlock.
		DbConfig.getInstance().commit();
	}

	public static void callHelper()
	{
		// Help opens only when the module is online. A second call reuses the open dialog.
		if (Config.getModule().isOnline())
		{
			if (helper == null)
			{
				Shell shell = new Shell();

				shell.addDisposeListener(new DisposeListener()
				{
					// Clearing helper on dispose makes the next callHelper build a new dialog
					// instead of reopening a disposed one.
					public void widgetDisposed(DisposeEvent arg0)
					{
						helper = null;
						Logger.getLogger(ControlCenter.class).debug("Closing help...Done");;
					}
				});
				helper = new HelpOnline(shell, SWT.CLOSE);
				helper.open();
			}
			else
			{
				helper.open();
			}
		}
	}

	public static Services getDaemonService()
	{
		return daemonService;
	}

	public static DaemonTimestamps getDaemonTimestamps()
	{
		return daemonTimestamps;
	}

	public static void stopServices()
	{
		if (daemonService != null)
		{
			try
			{

				daemonService.deregister(Config.getClientIp());
				Logger.getLogger(ControlCenter.class).error("Deregister and stop services.");
			}
			catch (RemoteException e1)
			{
				Logger.getLogger(ControlCenter.class).error("Fail to deregister and/or stop services.", e1);

			}

		}

		// Interrupting only signals the listener. This method does not wait for it to end.
		if (listenerThread != null && listenerThread.isAlive())
		{
			listenerThread.interrupt();
		}
	}
}
