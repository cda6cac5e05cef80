package com.lm.common.config;

import com.lm.acquisition.common.AcqSession;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.common.config.impl.ConfigFileLoader;
import com.lm.common.config.impl.ModuleFileReader;
import com.lm.common.config.impl.OptionCircFileLoader;
import com.lm.common.config.impl.OptionOpacFileLoader;
import com.lm.common.config.impl.OptionREFileLoader;
import com.lm.common.config.impl.ReportConfigFileLoader;
import com.lm.common.config.impl.ThemeFileLoader;
import com.lm.common.config.model.ModuleRecord;
import com.lm.common.config.model.OptionCircRecord;
import com.lm.common.config.model.OptionOpacRecord;
import com.lm.common.config.model.OptionRERecord;
import com.lm.common.config.model.ThemeRecord;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.LoginHistoryOperator;
import com.lm.common.dboperator.PermissionOperator;
import com.lm.common.dboperator.StaffGroupOperator;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.text.lexto.LongLexTo;
import com.lm.common.misc.model.ThreadProgress;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.common.recordmetadata.MetadataRefresher;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * The singletone object to handing connection setting for LM and LMRecord
 */
public class Config {

	public static final char LMAPP = 'a';
	public static final char LMCIRCOFFLINE = 'c';
	public static final char LMDAEMON = 'd';
	public static final char LMWEBSERVICE = 'w';
	public static final char LMREC = 'r';
	public static final char LMREC_WEBSERVICE = 's';
	public static final char LMREC_DAEMON = 't';

	private static Locale baseLocale = null;
	private static Locale sessionLocale = Locale.US;
	private static ConfigFileLoader config;
	private static ReportConfigFileLoader configReport;
	private static ThemeFileLoader theme;
	private static OptionREFileLoader optionRE;
	private static OptionOpacFileLoader optionOpac;
	private static OptionCircFileLoader optionCirc;
	private static ModuleFileReader module;

	/**
	 * Ask the application for used GUI
	 *
	 * @return True if application has GUI False if no GUI
	 */
	public static boolean isHasGUI() {
		return hasGUI;
	}

	/**
	 * Force using the base locale business data in table
	 */
	public static void useBaseLocale() {
		// Only meaningful after initial. Until loadFile builds baseLocale it is null, and the
		// session locale would become null.
		sessionLocale = baseLocale;
	}

	private static boolean hasGUI = true;
	private static char callerType = LMAPP;
	private static final ThreadProgress pObject = new ThreadProgress();
	private static InetAddress clientIp;
	private static boolean log_ISO2709 = false;

	/**
	 * Initial configuration object to handle caller of the usage (LM
	 * Application,Webservice,Daemon)
	 *
	 * @param callerType
	 *            Specified caller
	 * @return True if initial success False if fail to initial
	 * @throws Exception
	 *             Cannot either call loadFile or loadDb method
	 */
	public static boolean initial(char callerType) throws Exception {
		boolean isOnline = true;

		// The caller type is stored before it is checked. An unknown char is kept even though
		// initial returns false, and getCallerTypeDesc then reports "No description".
		Config.callerType = callerType;

		// hasGUI must be set here, before loadFile runs, because loadFile reads it to decide
		// whether to load the theme, module and OptionRE files.
		switch (callerType) {
		case LMAPP:
			hasGUI = true;
			isOnline = true;
			break;
		case LMCIRCOFFLINE:
			hasGUI = true;
			isOnline = false;
			break;
		case LMDAEMON:
			hasGUI = false;
			isOnline = true;
			break;
		case LMREC:
			hasGUI = true;
			isOnline = true;
			break;
		case LMREC_DAEMON:
			hasGUI = false;
			isOnline = true;
			break;
		case LMREC_WEBSERVICE:
			hasGUI = false;
			isOnline = true;
			break;
			
		case LMWEBSERVICE:
			hasGUI = false;
			isOnline = true;
			break;
		default:
			return false;
		}

		// loadFile returns 1 on success and -1 on failure. Because of the &&, the database step is
		// skipped entirely when the files fail to load.
		if ((loadFile(callerType) == 1) && (loadDb(isOnline))) {
			return true;
		} else {
			return false;
		}
	}

	private static int loadFile(char callerType) throws Exception {
		boolean isOnline = (callerType != LMCIRCOFFLINE);

		String log4jFilepath = "";
		String configFilepath = "";
		String optionREFilepath = "";
		String optionOpacFilepath = "";
		String optionCircFilepath = "";
		String reportConfigFilepath = "";

		switch (callerType) {
		case LMAPP:
			log4jFilepath = "log4j.properties";
			configFilepath = FileOperator.correctPath("./config/config.xml");
			
			optionREFilepath = FileOperator.correctPath("./config/OptionRE.xml");
			optionOpacFilepath = FileOperator.correctPath("./config/OptionOpac.xml");
			optionCircFilepath = FileOperator.correctPath("./config/OptionCirc.xml");
			
			optionCircFilepath = FileOperator.correctPath("./config/OptionCirc.xml");
			reportConfigFilepath = "./reporttemplate/config/config.xml";
			break;
		case LMCIRCOFFLINE:
			log4jFilepath = "log4j.properties";
			configFilepath = FileOperator.correctPath("./config/config.xml");
			break;
		case LMDAEMON:
			log4jFilepath = "log4j.properties";
			configFilepath = FileOperator.correctPath("./config/config.xml");
			break;
		case LMREC:
			log4jFilepath = "log4j.properties";
			configFilepath = FileOperator.correctPath("./config/rec_config.xml");
			optionREFilepath = FileOperator.correctPath("./config/OptionRE.xml");
			optionCircFilepath = FileOperator.correctPath("./config/OptionCirc.xml");
			break;
		case LMREC_DAEMON:
			log4jFilepath = "log4j.properties";
			configFilepath = FileOperator.correctPath("./config/rec_config.xml");
			break;
		case LMREC_WEBSERVICE:
			// Web service callers read their files from an lmconfig directory by plain relative
			// path, without correctPath.
			log4jFilepath = "lmconfig/log4j.properties";
			configFilepath = "lmconfig/rec_config.xml";
			break;
		case LMWEBSERVICE:
			log4jFilepath = "lmconfig/log4j.properties";
			configFilepath = "lmconfig/config.xml";
			break;
		default:
			return -1;
		}

		// Logging is configured first, so the error logged when the main config fails to load goes
		// through this log4j setup.
		PropertyConfigurator.configure(log4jFilepath);

		config = new ConfigFileLoader(configFilepath);
		if (!config.initial()) {
			Logger.getLogger(Config.class).error("Cannot initial config");
			return -1;
		}

		// baseLocale comes from the config file and is kept apart from sessionLocale, so
		// useBaseLocale can restore it after setLocale has changed the session locale.
		baseLocale = new Locale(config.getConfig().getLanguage(), config.getConfig().getCountry());
		useBaseLocale();

		// The theme, module and OptionRE files are loaded only for callers with a GUI, and
		// OptionRE only when a path was set (LMAPP and LMREC). For other callers getTheme,
		// getModule and getOptionRE find a null loader.
		if (hasGUI) {
			theme = new ThemeFileLoader(config.getConfig().getThemeName());
			theme.initial();

			module = ModuleFileReader.createInstance(isOnline, callerType);
			module.initial();

			if (optionREFilepath.length() > 0) {
				optionRE = new OptionREFileLoader(optionREFilepath);
				optionRE.initial();
			}
		}

		// Only LMAPP loads OptionOpac and the report config, so getOptionOpac and the logo,
		// banner, organisation and barcode getters need an LMAPP start. OptionCirc is loaded only
		// for LMAPP and LMREC.
		if (callerType == LMAPP) {
			optionOpac = new OptionOpacFileLoader(optionOpacFilepath);
			optionOpac.initial();
			optionCirc = new OptionCircFileLoader(optionCircFilepath);
			optionCirc.initial();
			configReport = new ReportConfigFileLoader(reportConfigFilepath);
			configReport.initial();
		} else {
			if ((optionCircFilepath != null) && (optionCircFilepath.length() > 0)) {
				optionCirc = new OptionCircFileLoader(optionCircFilepath);
				optionCirc.initial();
			}
		}
		// Failures from getLocalHost propagate out of initial. clientIp stays null until this line
		// runs, so getInformation needs a completed initial.
		clientIp = InetAddress.getLocalHost();

		// The tokenizer is shared through StringOperator and built only once. A failed dictionary
		// load is logged and does not fail startup. The tokenizer is assigned before addDict, so
		// after a failed load it stays non-null and later calls do not rebuild it.
		if (callerType == LMREC) {
			// start lexTo tokenizer
			String dictionaryFile = "lexitron.txt";
			if (StringOperator.lexToTokenizer == null) {
				try {
					StringOperator.lexToTokenizer = new LongLexTo();
					StringOperator.lexToTokenizer.addDict(dictionaryFile);
				} catch (IOException e) {
					Logger.getLogger(StringOperator.class).error("Cannot initial LexTo work tokenizer", e);
				}
			}
		}

		return 1;
	}

	private static boolean loadDb(boolean online) throws Exception {
		// A one-element array lets the anonymous thread record a failure through a local that must
		// stay effectively final.
		final Exception[] exception = new Exception[1];

		// Offline callers (LMCIRCOFFLINE) skip LmConfig and every database step. Only the message
		// and string setup runs for them.
		if (online && (!LmConfig.initial())) {
			return false;
		}

		if (isHasGUI()) {
			getPobject().setMessage("Initial common messages...");
			// The worker thread below calls incProgress(5) eighteen times, so 18 × 5 = 90 fills
			// the bar exactly. Adding or removing a step means changing this maximum too.
			getPobject().setMaxProgress(90); // 18 thing * 5
			getPobject().setImagePath("/com/lm/resources/images");
			getPobject().setImageName("Splash");
			getPobject().setDetailImageName("");
			getPobject().setException(null);

			// This method never calls start() on the thread. It is handed to the progress object,
			// and loadDb returns without waiting for it.
			Thread process = new Thread() {
				@Override
				public void run() {
					try {
						// With a delay of 0, every sleep call below returns at once. Raise it to
						// slow the splash steps down.
						int delayInMillisec = 0;

						getPobject().setMessage("Initial common messages...");
						getPobject().incProgress(5);
						CommonMessage.initial();
						StringOperator.initial();

						getPobject().setMessage(getPobject().getMessage() + "done");
						getPobject().incProgress(5);
						sleep(delayInMillisec);
						getPobject().setMessage("Initialize Pre-defined staff related...");
						getPobject().incProgress(5);
						if (online) {
							StaffGroupOperator.initial();
							PermissionOperator.initial();
							LoginHistoryOperator.initial();
						}

						getPobject().setMessage(getPobject().getMessage() + "done");
						getPobject().incProgress(5);
						sleep(delayInMillisec);
						getPobject().setMessage("Initialize ???...");
						getPobject().incProgress(5);

						getPobject().setMessage(getPobject().getMessage() + "done");
						getPobject().incProgress(5);
						sleep(delayInMillisec);
						getPobject().setMessage("Initialize Pre-defined location...");
						getPobject().incProgress(5);
						if (online) {
							BranchAndLocation.initial();
						}

						getPobject().setMessage(getPobject().getMessage() + "done");
						getPobject().incProgress(5);
						sleep(delayInMillisec);
						getPobject().setMessage("Initialize accesspoint...");
						getPobject().incProgress(5);
						if (online) {
							AccesspointOperator.initial();
						}

						getPobject().setMessage(getPobject().getMessage() + "done");
						getPobject().incProgress(5);
						sleep(delayInMillisec);
						getPobject().setMessage("Initialize statement for import/export...");
						getPobject().incProgress(5);
						if (online) {
							RecordOperator.initial();
						}

						getPobject().setMessage(getPobject().getMessage() + "done");
						getPobject().incProgress(5);
						sleep(delayInMillisec);
						getPobject().setMessage("Clear all crash user from current client...");
						getPobject().incProgress(5);

						getPobject().setMessage(getPobject().getMessage() + "done");
						getPobject().incProgress(5);
						sleep(delayInMillisec);
						getPobject().setMessage("Retrieve metadata...");
						getPobject().incProgress(5);
						if (online) {
							MetadataRefresher.createMetadata();
							ModelInitializer.initial();
							CircSession.LoadSession();
							AcqSession.initial();
						}

						getPobject().setMessage(getPobject().getMessage() + "done");
						getPobject().incProgress(5);
						sleep(delayInMillisec);
						getPobject().setMessage("Retrieve system date...");
						getPobject().incProgress(5);

						getPobject().setMessage(getPobject().getMessage() + "Done");
						getPobject().incProgress(5);
						sleep(delayInMillisec);
						if (online) {
							DbConfig.getInstance().commit();
						}
					} catch (Exception e) {
						exception[0] = e;
						// loadDb has returned by now, so the caller that ran this thread reads
						// the failure from the progress object.
						getPobject().setException(e);
					}
					// The blinker is cleared on both success and failure, since the catch above
					// keeps the exception instead of throwing it.
					getPobject().setBlinker(null);
				}
			};
			getPobject().setBlinker(process);
		} else {
			CommonMessage.initial();
			StringOperator.initial();

			if (online) {
				StaffGroupOperator.initial();
				PermissionOperator.initial();
				LoginHistoryOperator.initial();

				BranchAndLocation.initial();
				AccesspointOperator.initial();
				RecordOperator.initial();

				StaffOperator.initial();
				MetadataRefresher.createMetadata();

				// Circulation and acquisition sessions are set up here only for LMDAEMON and
				// LMWEBSERVICE; LMREC_DAEMON and LMREC_WEBSERVICE skip them. StaffOperator.initial
				// runs only in this non-GUI path.
				if ((callerType == LMDAEMON) || (callerType == LMWEBSERVICE)) {
					ModelInitializer.initial();
					CircSession.LoadSession();
					AcqSession.initial();
				}

				DbConfig.getInstance().commit();
			}
		}

		// In the non-GUI path exceptions propagate directly, so only the worker thread can fill
		// this array.
		if (exception[0] != null) {
			exception[0].printStackTrace();
			return false;
		} else {
			return true;
		}
	}

	public static boolean reloadLmConfig() {
		return LmConfig.initial();
	}

	/**
	 * Initial the configuration correspond to LM Desktop Client
	 *
	 * @throws Exception
	 *             Fail to initial configurator
	 */
	@Deprecated
	public static void Initial() throws Exception {
		initial(LMAPP);
	}

	/**
	 * Gets the identifier of current branch
	 *
	 * @return Identifier of current branch
	 */
	public static final String getBranch() {
		return config.getConfig().getClientBranch();
	}

	/**
	 * Gets build version
	 * @return build version string
	 */
	public static final String getBuildVersion() {
		return config.getConfig().getBuildVersion();
	}

	/**
	 * Sets the identifier of current branch
	 *
	 * @param value
	 *            Branch identifier
	 */
	public static void setBranch(String value) {
		config.getConfig().setClientBranch(value);
	}

	/**
	 * Sets current location identifier
	 *
	 * @param value
	 *            Location identifier
	 */
	public static void setLocation(String value) {
		config.getConfig().setClientLocation(value);
	}

	/**
	 * Gets current client ip address
	 *
	 * @return Client login IP
	 */
	public static final InetAddress getClientIp() {
		return clientIp;
	}

	/**
	 * Gets current ISO country code
	 *
	 * @see Locale
	 * @return ISO country
	 */
	public static final String getCountry() {
		return config.getConfig().getCountry();
	}

	/**
	 * Gets database type
	 * 
	 * @return Database type
	 */
	public static final String getDbDatabase() {
		return config.getConfig().getDbType();
	}

	/**
	 * Gets the JDBC driver to use for database communication
	 *
	 * @return JDBC driver
	 */
	public static final String getDbDrivers() {
		return config.getConfig().getDbDriver();
	}

	/**
	 * Gets the Database name for JDBC connection
	 *
	 * @return Access name for connection
	 */
	public static final String getDbName() {
		return config.getConfig().getDbAccessName();
	}

	/**
	 * Gets the Database password for JDBC connection
	 *
	 * @return Password of database connection
	 */
	public static final String getDbPassword() {
		return config.getConfig().getDbPassword();
	}

	/**
	 * Gets the Database username for JDBC connection
	 *
	 * @return Username for connect to database
	 */
	public static final String getDbUser() {
		return config.getConfig().getDbUser();
	}

	/**
	 * Check if the application should run in debug mode
	 *
	 * @return True if debug mode False if release mode
	 */
	public static final boolean isDebug() {
		return config.getConfig().isDebug();
	}

	/**
	 * Gets preferred language identifier
	 *
	 * @see #getCountry()
	 * @return ISO language
	 */
	public static final String getLanguage() {
		return config.getConfig().getLanguage();
	}

	/**
	 * Gets current location identifier
	 * 
	 * @return Location identifier
	 */
	public static final String getLocation() {
		return config.getConfig().getClientLocation();
	}

	public static boolean getPlaySound() {
		return config.getConfig().getPlaySound();
	}

	/**
	 * Gets the database server ip address
	 *
	 * @return Database connected IP address
	 */
	public static final String getServerIp() {
		return config.getConfig().getDbIp();
	}

	/**
	 * Gets current database schema for business data
	 *
	 * @return Database schemas for currently system
	 */
	public static final String getSchema() {
		return config.getConfig().getDbMainSchemas();
	}
	
	public static String getSoundFile(int code) {
		return config.getConfig().getSoundFile( code);
	}
	
    public static ThemeRecord getTheme(){
        return theme.getTheme();
    }
    
    public static OptionRERecord getOptionRE() {
    	return optionRE.getOptionRE();
    }

	public static OptionOpacRecord getOptionOpac() {
		return optionOpac.getOptionOpac();
	}

	public static ModuleRecord getModule() {
		return module.getModule();
	}

	/**
	 * To get all information about current configuration
	 *
	 * @return all information
	 */
	public static String getInformation() {
		String information = "[Database] " + getDbDatabase();
		information += "\n[DBName] " + getDbName();
		information += "\n[Server] " + getServerIp();
		information += "\n[Client] " + getClientIp().getHostAddress();
		information += "\n[Locale] " + getLanguage() + "," + getCountry();
		information += "\n[Location] " + getLocation();
		information += "\n[Schema] " + getSchema();
		return information;
	}

	/**
	 * A null locale is ignored. The config's language and country change as well, but baseLocale
	 * does not, so useBaseLocale still returns to the locale read at startup.
	 */
	public static void setLocale(Locale inLocale) {
		if (inLocale != null) {
			sessionLocale = inLocale;
			config.getConfig().setLanguage(inLocale.getLanguage());
			config.getConfig().setCountry(inLocale.getCountry());
		}
	}

	/**
	 * Get current locale configuration
	 *
	 * @return Preference locale object
	 */
	public static Locale getLocale() {
		return sessionLocale;
	}

	public static boolean useAuthority() {
		return config.getConfig().isUseAuthority();
	}

	public static OptionCircRecord getOptionCirc() {
		return optionCirc.getOptionCirc();
	}

	public static boolean isLastestVersion() {
		return (LmConfig.getValue(7).equals(config.getConfig().getBuildVersion()));
	}

	/**
	 * To get the progress object used while initializing
	 *
	 * @return The progress object
	 */
	public static ThreadProgress getPobject() {
		return pObject;
	}

	/**
	 * To get the logo path filename definition
	 *
	 * @return The logo pathfile string
	 */
	public static String getLogoPathFile() {
		return configReport.getConfig().getLogoPathFile();
	}

	/**
	 * To get banner path filename definition
	 * 
	 * @return The banner pathfile string
	 */
	public static String getBannerPathFile() {
		return configReport.getConfig().getBannerPathFile();
	}

	public static String getOrgTitle() {
		return configReport.getConfig().getOrgTitle();
	}

	public static String getOrgAddress() {
		return configReport.getConfig().getOrgAddress();
	}

	public static String getBarcodeTitle() {
		return configReport.getConfig().getBarcodeTitle();
	}

	public static boolean isLog_ISO2709() {
		return log_ISO2709;
	}

	public static void setLog_ISO2709(boolean logISO2709) {
		Config.log_ISO2709 = logISO2709;
	}

	/**
	 * LMCIRCOFFLINE has no case here, so it reports "No description".
	 */
	public static String getCallerTypeDesc() {
		String desc = "";
		switch (callerType) {
		case LMAPP:
			desc = "LM App";
			break;
		case LMDAEMON:
			desc = "LM Daemon";
			break;
		case LMREC:
			desc = "LMRec App";
			break;
		case LMREC_WEBSERVICE:
			desc = "LMRec Webservice";
			break;
		case LMREC_DAEMON:
			desc = "LMRec Daemon";
			break;
		case LMWEBSERVICE:
			desc = "LM Webservice";
			break;
		default:
			desc = "No description";
		}
		return desc;
	}
}
