package standin.db2;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;

import org.h2.tools.RunScript;

/**
 * Stand-in for the DB2 server (DB2 can't run here): starts H2's TCP server on 127.0.0.1 at the
 * port of LM's URL jdbc:db2://localhost:PORT/LMDB. When database LMDB is new (no LMINST.LMCONFIG
 * yet) it runs the stand-in's compat.sql, then every db/*.sql on the class path in file-name
 * order (the schema scripts that ship with 001_lm). The 001_lm classes must be on this JVM's
 * class path: the scripts declare their procedures and functions as aliases of them.
 *
 * Usage: Server PORT [DIR]   (DIR: where the database files go, default ./db-data)
 */
public final class Server {

	static final String DATABASE = "LMDB";
	static final String USER = "lm";
	static final String PASSWORD = "lm";

	private Server() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: standin.db2.Server PORT [DIR]");
			System.exit(2);
		}
		String port = args[0];
		String dir = new File(args.length > 1 ? args[1] : "db-data").getAbsolutePath();
		System.setProperty("h2.bindAddress", "127.0.0.1");
		org.h2.tools.Server tcp = org.h2.tools.Server.createTcpServer("-tcpPort", port, "-baseDir", dir, "-ifNotExists").start();
		System.out.println("DB2 stand-in: " + tcp.getStatus() + ", databases in " + dir);
		try (Connection c = DriverManager.getConnection("jdbc:h2:tcp://127.0.0.1:" + port + "/" + DATABASE + Driver.H2_SETTINGS, USER, PASSWORD)) {
			if (isNew(c)) {
				run(c, "standin/db2/compat.sql");
				for (String script : scripts("db")) {
					run(c, script);
				}
			}
		} catch (SQLException e) {
			System.err.println("DB2 stand-in: setting up " + DATABASE + " failed: " + e.getMessage()
					+ "\nRemove " + new File(dir, DATABASE + ".mv.db") + " after fixing the script, then start again.");
			tcp.stop();
			System.exit(1);
		}
		System.out.println("DB2 stand-in: ready at jdbc:db2://localhost:" + port + "/" + DATABASE + " (user " + USER + ")");
	}

	private static boolean isNew(Connection c) throws SQLException {
		try (ResultSet r = c.createStatement().executeQuery(
				"SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'LMINST' AND TABLE_NAME = 'LMCONFIG'")) {
			r.next();
			return r.getInt(1) == 0;
		}
	}

	private static void run(Connection c, String resource) throws Exception {
		System.out.println("DB2 stand-in: running " + resource);
		try (InputStream in = loader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new SQLException("Script " + resource + " not found on the class path");
			}
			try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				RunScript.execute(c, r);
			} catch (SQLException e) {
				throw new SQLException(resource + ": " + e.getMessage(), e.getSQLState(), e);
			}
		}
	}

	/** The .sql files directly in class path folder dir (directories and jars), by file name. */
	private static TreeSet<String> scripts(String dir) throws Exception {
		TreeSet<String> names = new TreeSet<>();
		Enumeration<URL> roots = loader().getResources(dir);
		while (roots.hasMoreElements()) {
			URL url = roots.nextElement();
			if (url.getProtocol().equals("file")) {
				String[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).list();
				for (String f : files == null ? new String[0] : files) {
					if (f.endsWith(".sql")) {
						names.add(dir + "/" + f);
					}
				}
			} else if (url.getProtocol().equals("jar")) {
				Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
				while (entries.hasMoreElements()) {
					String e = entries.nextElement().getName();
					if (e.startsWith(dir + "/") && e.endsWith(".sql") && e.indexOf('/', dir.length() + 1) < 0) {
						names.add(e);
					}
				}
			}
		}
		return names;
	}

	private static ClassLoader loader() {
		ClassLoader l = Thread.currentThread().getContextClassLoader();
		return l != null ? l : Server.class.getClassLoader();
	}
}
