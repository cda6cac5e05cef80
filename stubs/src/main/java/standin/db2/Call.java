/*
 * Prepares each call by counting question marks in its argument list and keeps set values by index
 * until execution, when the routine is looked up in H2's catalog and invoked by reflection. The
 * OUT array elements and the filled ResultSet[] slots are then copied back for the getters and
 * result-set methods.
 */
package standin.db2;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for DB2's CALL of a Java stored procedure (part of the DB2 stand-in driver). H2 has
 * neither OUT parameters nor several result sets, so "{call SCHEMA.NAME(?,..)}" runs here, in the
 * caller's JVM: the routine SCHEMA.NAME is declared in H2 (CREATE ALIAS SCHEMA.NAME FOR
 * 'pkg.Class.method'), and its public static method is invoked with DB2's convention for Java
 * procedures: IN values as the parameter types, OUT (and INOUT) parameters as one-element arrays,
 * then one ResultSet[] per result set it returns. During the call jdbc:default:connection is the
 * caller's connection (whose close() leaves it open). Afterwards the getters read the OUT values
 * and execute/getResultSet/getMoreResults walk the result sets filled in, in parameter order.
 */
final class Call implements InvocationHandler {

	private static final Pattern CALL = Pattern.compile("\\s*\\{?\\s*call\\s+([\\w.$#@\"]+)\\s*(?:\\((.*)\\))?\\s*\\}?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final Conn conn;
	private final String schema;
	private final String name;
	private final int count;
	private final Map<Integer, Object> in = new HashMap<>();
	private Object[] out;
	private boolean[] isOut;
	private final List<ResultSet> results = new ArrayList<>();
	private int current;
	private boolean wasNull;
	private boolean closed;
	private int queryTimeout;
	/** Statements the procedure opened on jdbc:default:connection. */
	final List<Statement> opened = new Vector<>();
	volatile boolean cancelled;

	private Call(Conn conn, String schema, String name, int count) {
		this.conn = conn;
		this.schema = schema;
		this.name = name;
		this.count = count;
	}

	static boolean isCall(String sql) {
		return sql != null && CALL.matcher(sql).matches();
	}

	static CallableStatement prepare(Conn conn, String sql) {
		Matcher m = CALL.matcher(sql);
		m.matches();
		String routine = m.group(1).replace("\"", "");
		int dot = routine.lastIndexOf('.');
		String args = m.group(2) == null ? "" : m.group(2);
		int count = args.length() - args.replace("?", "").length();
		Call c = new Call(conn, dot < 0 ? null : routine.substring(0, dot).toUpperCase(Locale.ROOT), routine.substring(dot + 1).toUpperCase(Locale.ROOT), count);
		return (CallableStatement) Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[] { CallableStatement.class }, c);
	}

	@Override
	public Object invoke(Object self, Method m, Object[] a) throws Throwable {
		String n = m.getName();
		switch (n) {
		case "equals":
			return self == a[0];
		case "hashCode":
			return System.identityHashCode(self);
		case "toString":
			return "call " + schema + "." + name;
		case "getConnection":
			return conn.proxy;
		case "close":
			close();
			return null;
		case "isClosed":
			return closed;
		case "cancel":
			cancelled = true;
			for (Statement s : opened.toArray(new Statement[0])) {
				s.cancel();
			}
			return null;
		case "clearParameters":
			in.clear();
			return null;
		case "registerOutParameter":
			index(a[0]); // the method's array parameters are the OUT ones
			return null;
		case "setNull":
			in.put(index(a[0]), null);
			return null;
		case "execute":
			run();
			return !results.isEmpty();
		case "executeQuery":
			run();
			if (results.isEmpty()) {
				throw new SQLException(schema + "." + name + " returned no result set", "24000");
			}
			return results.get(0);
		case "executeUpdate":
			run();
			return 0;
		case "executeLargeUpdate":
			run();
			return 0L;
		case "getResultSet":
			return current < results.size() ? results.get(current) : null;
		case "getMoreResults":
			if (current < results.size() && (a == null || (Integer) a[0] == Statement.CLOSE_CURRENT_RESULT)) {
				results.get(current).close();
			}
			current++;
			return current < results.size();
		case "getUpdateCount":
			return -1;
		case "wasNull":
			return wasNull;
		case "setQueryTimeout":
			// The timeout is only stored for getQueryTimeout, and the procedure runs without a
			// limit; a JDBC driver instead stops a statement that runs past its query timeout and
			// throws SQLTimeoutException.
			queryTimeout = (Integer) a[0];
			return null;
		case "getQueryTimeout":
			return queryTimeout;
		case "getWarnings":
			return null;
		// These five calls are ignored in this stub. In JDBC, setMaxRows caps the rows that any
		// result set of the statement returns, but the procedure's result sets here are never cut
		// to such a limit.
		case "clearWarnings":
		case "setEscapeProcessing":
		case "setFetchSize":
		case "setMaxRows":
		case "setPoolable":
			return null;
		case "isWrapperFor":
			return ((Class<?>) a[0]).isInstance(self);
		case "unwrap":
			return ((Class<?>) a[0]).cast(self);
		default:
		}
		if (n.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof Integer) {
			in.put(index(a[0]), a[1]); // setInt, setString, setFloat, setDate, setTimestamp, setObject ...
			return null;
		}
		if (n.startsWith("get") && a != null && a.length >= 1 && a[0] instanceof Integer) {
			return outValue(index(a[0]), m.getReturnType(), n, a);
		}
		throw new SQLFeatureNotSupportedException("DB2 stand-in: CallableStatement." + n + " is not supported");
	}

	private int index(Object i) throws SQLException {
		int k = (Integer) i;
		if (k < 1 || k > count) {
			throw new SQLException("Parameter index " + k + " out of range 1.." + count + " for " + schema + "." + name, "07009");
		}
		return k;
	}

	/** Runs the procedure: finds its Java method through H2's catalog and invokes it. */
	private void run() throws SQLException {
		if (closed) {
			throw new SQLException("Statement is closed", "43000");
		}
		for (ResultSet r : results) {
			r.close();
		}
		results.clear();
		current = 0;
		cancelled = false;
		Method method = method();
		Class<?>[] types = method.getParameterTypes();
		Object[] args = new Object[types.length];
		out = new Object[count + 1];
		isOut = new boolean[count + 1];
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i];
			if (i >= count) {
				args[i] = new ResultSet[1];
			} else if (type.isArray() && type != byte[].class) {
				// OUT or INOUT: a one-element array, holding the IN value if one was set
				isOut[i + 1] = true;
				Object box = Array.newInstance(type.getComponentType(), 1);
				if (in.containsKey(i + 1) && in.get(i + 1) != null) {
					Array.set(box, 0, convert(in.get(i + 1), type.getComponentType(), i + 1));
				}
				args[i] = box;
			} else {
				if (!in.containsKey(i + 1)) {
					throw new SQLException("No value specified for parameter " + (i + 1) + " of " + schema + "." + name, "07004");
				}
				args[i] = convert(in.get(i + 1), type, i + 1);
			}
		}
		Connection previous = Driver.CURRENT.get();
		Driver.CURRENT.set(Conn.wrap(conn.real, this));
		try {
			method.invoke(null, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof SQLException) {
				throw (SQLException) cause;
			}
			throw new SQLException(schema + "." + name + ": " + cause, "38000", cause);
		} catch (IllegalAccessException e) {
			throw new SQLException(schema + "." + name + ": " + e, "42724", e);
		} finally {
			Driver.CURRENT.set(previous);
		}
		for (int i = 0; i < types.length; i++) {
			if (i >= count) {
				ResultSet r = ((ResultSet[]) args[i])[0];
				if (r != null) {
					results.add(r);
				}
			} else if (types[i].isArray() && types[i] != byte[].class) {
				out[i + 1] = Array.get(args[i], 0);
			}
		}
	}

	/** The routine's method: EXTERNAL_NAME 'pkg.Class.method' of SCHEMA.NAME in H2's catalog. */
	private Method method() throws SQLException {
		String external = null;
		try (PreparedStatement ps = conn.real.prepareStatement("SELECT EXTERNAL_NAME FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_NAME = ? AND (ROUTINE_SCHEMA = ? OR ? IS NULL) AND EXTERNAL_LANGUAGE = 'JAVA'")) {
			ps.setString(1, name);
			ps.setString(2, schema);
			ps.setString(3, schema);
			try (ResultSet r = ps.executeQuery()) {
				if (r.next()) {
					external = r.getString(1);
				}
			}
		}
		if (external == null) {
			throw new SQLException("No procedure " + schema + "." + name + " is declared (CREATE ALIAS .. FOR 'class.method')", "42884");
		}
		int paren = external.indexOf('(');
		if (paren >= 0) {
			external = external.substring(0, paren);
		}
		int dot = external.lastIndexOf('.');
		String className = external.substring(0, dot).trim();
		String methodName = external.substring(dot + 1).trim();
		Class<?> c;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			c = Class.forName(className, true, loader != null ? loader : Call.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new SQLException("Class " + className + " of " + schema + "." + name + " not found", "42724", e);
		}
		for (Method m : c.getMethods()) {
			if (m.getName().equals(methodName) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() >= count) {
				boolean fits = true;
				for (int i = count; i < m.getParameterCount(); i++) {
					fits &= m.getParameterTypes()[i] == ResultSet[].class;
				}
				if (fits) {
					return m;
				}
			}
		}
		throw new SQLException("No public static " + methodName + " in " + className + " with " + count + " parameters (+ ResultSet[]...)", "42724");
	}

	private Object convert(Object v, Class<?> type, int index) throws SQLException {
		if (v == null) {
			if (type.isPrimitive()) {
				throw new SQLException("Null value for primitive parameter " + index + " of " + schema + "." + name, "39004");
			}
			return null;
		}
		try {
			return Values.to(v, type);
		} catch (RuntimeException e) {
			throw new SQLException("Parameter " + index + " of " + schema + "." + name + ": cannot pass " + v.getClass().getName() + " as " + type.getName(), "22005", e);
		}
	}

	private Object outValue(int index, Class<?> type, String getter, Object[] a) throws SQLException {
		if (out == null || !isOut[index]) {
			throw new SQLException("Parameter " + index + " of " + schema + "." + name + " is not an OUT parameter or the call has not run", "07009");
		}
		Object v = out[index];
		wasNull = v == null;
		if (getter.equals("getObject") && a.length == 2 && a[1] instanceof Class) {
			type = (Class<?>) a[1];
		}
		if (v == null) {
			return type.isPrimitive() ? Values.to(0, type) : null;
		}
		if (type == Object.class) {
			return v;
		}
		if (getter.equals("getBigDecimal") && a.length == 2) {
			return ((BigDecimal) Values.to(v, BigDecimal.class)).setScale((Integer) a[1], java.math.RoundingMode.HALF_UP);
		}
		try {
			return Values.to(v, type);
		} catch (RuntimeException e) {
			throw new SQLException("OUT parameter " + index + " of " + schema + "." + name + ": cannot read " + v.getClass().getName() + " as " + type.getName(), "22005", e);
		}
	}

	private void close() throws SQLException {
		if (closed) {
			return;
		}
		closed = true;
		for (ResultSet r : results) {
			r.close();
		}
		results.clear();
		for (Statement s : opened.toArray(new Statement[0])) {
			s.close();
		}
		opened.clear();
	}
}
