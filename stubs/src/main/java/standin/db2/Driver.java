package standin.db2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the IBM DB2 JDBC driver (DB2 itself can't run here). Takes DB2's URL
 * jdbc:db2://HOST:PORT/DBNAME and connects to the H2 server there (see Server) in MODE=DB2; the
 * connection it returns rewrites the DB2 SQL H2 refuses (Sql) and runs stored procedures itself
 * (Call). Inside a procedure, jdbc:default:connection is the caller's connection.
 */
public class Driver implements java.sql.Driver {

	private static final String PREFIX = "jdbc:db2://";
	static final String DEFAULT_URL = "jdbc:default:connection";

	/**
	 * YEAR, DEFAULT, VALUE, PUBLIC, BEGIN, END, IS and ROW are column names or aliases in LM's
	 * SQL ("SELECT ROWNUMBER() over (..) ROW, .." in RecordListManager). ORDER and GROUP must stay
	 * keywords (ORDER BY, GROUP BY); Sql quotes them where they are names. DB2 sorts NULL above
	 * every value, e.g. the weekly closures without "DATE" last in "ORDER BY "LOCID",
	 * MONTH("DATE"),DAY("DATE"), "DOW"" (DaysClosedSet); H2 in MODE=DB2 sorts it first.
	 */
	static final String H2_SETTINGS = ";MODE=DB2;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=YEAR,DEFAULT,VALUE,PUBLIC,BEGIN,END,IS,ROW";

	/** The connection of the procedure call in progress on this thread (Call). */
	static final ThreadLocal<Connection> CURRENT = new ThreadLocal<>();

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * jdbc:db2://host:port/db[:prop=value;...] to jdbc:h2:tcp://host:port/db;MODE=DB2;... The DB2
	 * property currentSchema (the schema of unqualified table names) becomes H2's SCHEMA.
	 */
	static String h2Url(String url) {
		String rest = url.substring(PREFIX.length());
		int slash = rest.indexOf('/');
		String hostPort = rest.substring(0, slash);
		String db = rest.substring(slash + 1);
		String schema = "";
		int props = db.indexOf(':');
		if (props >= 0) {
			for (String prop : db.substring(props + 1).split(";")) {
				if (prop.startsWith("currentSchema=")) {
					String name = prop.substring("currentSchema=".length());
					// PUBLIC stays on the path: compat.sql's functions (DATE, BIGINT) live there
					schema = ";SCHEMA=" + name + ";SCHEMA_SEARCH_PATH=" + name + ",PUBLIC";
				}
			}
			db = db.substring(0, props);
		}
		return "jdbc:h2:tcp://" + hostPort + "/" + db + H2_SETTINGS + schema;
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (DEFAULT_URL.equals(url)) {
			return CURRENT.get(); // null outside a procedure call: not ours to answer
		}
		if (!acceptsURL(url)) {
			return null;
		}
		Properties h2 = new Properties();
		if (info != null) {
			// DB2 properties such as clientProgramName (DbParam) mean nothing to H2
			for (String key : new String[] { "user", "password" }) {
				if (info.getProperty(key) != null) {
					h2.setProperty(key, info.getProperty(key));
				}
			}
		}
		Connection real = new org.h2.Driver().connect(h2Url(url), h2);
		return Conn.wrap(real, null);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && (url.startsWith(PREFIX) && url.indexOf('/', PREFIX.length()) > 0 || DEFAULT_URL.equals(url));
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
