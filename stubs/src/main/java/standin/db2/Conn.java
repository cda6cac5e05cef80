package standin.db2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for a DB2 JDBC connection (part of the DB2 stand-in driver): an H2 connection whose
 * SQL passes through Sql, whose prepareCall runs procedures (Call) and whose prepareStatement
 * defers H2's parse to the first execution, as DB2's driver defers its prepare (StatementCache
 * prepares statements for tables that don't exist, such as "LMINST." + "" for record type 'a'
 * with a search type it has no table for, and never runs them).
 */
final class Conn implements InvocationHandler {

	final Connection real;
	/** Set for the jdbc:default:connection view given to a procedure: its call. */
	final Call call;
	Connection proxy;
	/** The value of the last SET ENCRYPTION PASSWORD on this connection. */
	String encryptionPassword;

	private Conn(Connection real, Call call) {
		this.real = real;
		this.call = call;
	}

	/** @param call the procedure call the view is for, or null for the connection itself */
	static Connection wrap(Connection real, Call call) {
		Conn c = new Conn(real, call);
		c.proxy = (Connection) Proxy.newProxyInstance(Conn.class.getClassLoader(), new Class<?>[] { Connection.class }, c);
		return c.proxy;
	}

	/** The handler behind a connection made by wrap. */
	static Conn of(Connection proxy) {
		return (Conn) Proxy.getInvocationHandler(proxy);
	}

	@Override
	public Object invoke(Object self, Method m, Object[] a) throws Throwable {
		String name = m.getName();
		switch (name) {
		case "equals":
			return self == a[0];
		case "hashCode":
			return System.identityHashCode(self);
		case "toString":
			return "db2-standin:" + real;
		case "close":
			if (call != null) {
				return null; // the procedure's view: the caller's connection stays open
			}
			break;
		case "nativeSQL":
			return Sql.rewrite((String) a[0], encryptionPassword);
		case "createStatement":
			return track(Stmt.wrap((Statement) pass(m, a), this, Statement.class));
		case "prepareStatement": {
			a[0] = Sql.rewrite((String) a[0], encryptionPassword);
			PreparedStatement ps;
			try {
				ps = (PreparedStatement) pass(m, a);
			} catch (SQLException e) {
				// parsed again at the first execution; the error comes then, if still due
				return track(Stmt.deferred(this, m, a.clone()));
			}
			return track(Stmt.wrap(ps, this, PreparedStatement.class));
		}
		case "prepareCall":
			if (Call.isCall((String) a[0])) {
				return track(Call.prepare(this, (String) a[0]));
			}
			a[0] = Sql.rewrite((String) a[0], encryptionPassword);
			return track(Stmt.wrap((CallableStatement) pass(m, a), this, CallableStatement.class));
		default:
		}
		return pass(m, a);
	}

	/** Statements a procedure opens belong to its call, which cancels and closes them. */
	private Statement track(Statement s) {
		if (call != null) {
			call.opened.add(s);
		}
		return s;
	}

	Object pass(Method m, Object[] a) throws Throwable {
		return invokeOn(real, m, a);
	}

	static Object invokeOn(Object target, Method m, Object[] a) throws Throwable {
		try {
			return m.invoke(target, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
