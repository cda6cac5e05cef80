package standin.db2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a DB2 JDBC statement (part of the DB2 stand-in driver): passes everything to the
 * H2 statement, with the SQL of execute*(String)/addBatch rewritten (Sql). A deferred prepared
 * statement has no H2 statement yet: it keeps its parameter settings and prepares at the first
 * other call (see Conn).
 */
final class Stmt implements InvocationHandler {

	private final Conn conn;
	private Statement real;
	private Statement proxy;
	// deferred prepare: how to make the real statement, the settings made meanwhile
	private Method prepare;
	private Object[] prepareArgs;
	private final List<Object[]> settings = new ArrayList<>();
	private boolean closed;

	private Stmt(Conn conn) {
		this.conn = conn;
	}

	static <T extends Statement> T wrap(T real, Conn conn, Class<T> type) {
		Stmt s = new Stmt(conn);
		s.real = real;
		return s.proxy(type);
	}

	static PreparedStatement deferred(Conn conn, Method prepare, Object[] args) {
		Stmt s = new Stmt(conn);
		s.prepare = prepare;
		s.prepareArgs = args;
		return s.proxy(PreparedStatement.class);
	}

	@SuppressWarnings("unchecked")
	private <T extends Statement> T proxy(Class<T> type) {
		proxy = (T) Proxy.newProxyInstance(Stmt.class.getClassLoader(), new Class<?>[] { type }, this);
		return (T) proxy;
	}

	@Override
	public Object invoke(Object self, Method m, Object[] a) throws Throwable {
		try {
			return run(self, m, a);
		} catch (SQLException e) {
			throw sqlcode(e);
		}
	}

	/**
	 * DB2's SQLCODE (getErrorCode) for the H2 errors whose code LM tests: -601 a declared temporary
	 * table exists already (StatisticalReportComposite declares GUPDATE at every global update),
	 * -803 a duplicate key (LocalTagDBConnector, PatronRequestOperator). The SQLSTATE is DB2's too.
	 */
	static SQLException sqlcode(SQLException e) {
		switch (e.getErrorCode()) {
		case 42101: // H2 TABLE_OR_VIEW_ALREADY_EXISTS_1
			return new SQLException(e.getMessage(), "42710", -601, e);
		case 23505: // H2 DUPLICATE_KEY_1
			return new SQLException(e.getMessage(), "23505", -803, e);
		default:
			return e;
		}
	}

	private Object run(Object self, Method m, Object[] a) throws Throwable {
		String name = m.getName();
		switch (name) {
		case "equals":
			return self == a[0];
		case "hashCode":
			return System.identityHashCode(self);
		case "toString":
			return "db2-standin:" + (real != null ? real : prepareArgs[0]);
		case "getConnection":
			return conn.proxy;
		case "cancel":
			if (real == null) {
				return null;
			}
			break;
		default:
		}
		if (real == null) {
			if (name.equals("close")) {
				closed = true;
				return null;
			}
			if (name.equals("isClosed")) {
				return closed;
			}
			if (name.startsWith("set") || name.equals("clearParameters")) {
				settings.add(new Object[] { m, a });
				return null;
			}
			prepareNow();
		}
		boolean runs = name.startsWith("execute") || name.equals("addBatch");
		if (runs && conn.call != null && conn.call.cancelled) {
			throw new SQLException("Processing was cancelled", "57014");
		}
		if (runs && a != null && a.length > 0 && a[0] instanceof String) {
			String password = Sql.encryptionPassword((String) a[0]);
			if (password != null) {
				conn.encryptionPassword = password;
				Class<?> r = m.getReturnType();
				return r == boolean.class ? (Object) false : r == long.class ? (Object) 0L : r == int.class ? (Object) 0 : null;
			}
			a[0] = Sql.rewrite((String) a[0], conn.encryptionPassword);
		}
		return Conn.invokeOn(real, m, a);
	}

	private void prepareNow() throws Throwable {
		if (closed) {
			throw new SQLException("Statement is closed", "43000");
		}
		// throws H2's parse error now, as DB2 does at the execution of a deferred prepare
		real = (Statement) conn.pass(prepare, prepareArgs);
		for (Object[] s : settings) {
			Conn.invokeOn(real, (Method) s[0], (Object[]) s[1]);
		}
		settings.clear();
	}
}
