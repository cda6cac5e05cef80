package com.lm;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * What a test needs before it runs LM's code: the settings that ship in 002_lm copied into the
 * test's working folder (target/test-run), pointed at a new DB2 stand-in on a free port, with
 * the shipped schema and data.
 */
public final class LmTestEnvironment {
	private static boolean started = false;

	/** The JDBC URL of the test database, for a test's own rows (user lm, password lm). */
	public static String url;

	private LmTestEnvironment() {
	}

	/**
	 * Starts the database once per test run and loads the configuration as the LM daemon does
	 * (no GUI): LMCONFIG, messages, staff, branches, metadata and the circulation session; then
	 * the session of the staff slots, as ControlCenter does.
	 */
	public static synchronized void start() throws Exception {
		startDatabase();
		Config.initial(Config.LMDAEMON);
		LmSession.initial();
	}

	/**
	 * Starts the database once per test run and copies the settings; the caller loads them.
	 */
	public static synchronized void startDatabase() throws Exception {
		if (started) {
			return;
		}
		File run = new File("").getAbsoluteFile();
		File shipped = new File(run, "../../../002_lm").getCanonicalFile();
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		for (String item : new String[] { "config", "reporttemplate", "media", "log4j.properties" }) {
			copy(new File(shipped, item).toPath(), new File(run, item).toPath());
		}
		Path config = new File(run, "config/config.xml").toPath();
		String xml = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		Files.write(config, xml.replace("localhost:50000", "localhost:" + port).getBytes(StandardCharsets.UTF_8));
		File data = new File(run, "db-data");
		delete(data);
		standin.db2.Server.main(new String[] { String.valueOf(port), data.getPath() });
		url = "jdbc:db2://localhost:" + port + "/LMDB";
		started = true;
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** The number the query gives (its first column of its first row), read on a connection of its own. */
	public static int count(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "lm", "lm");
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
