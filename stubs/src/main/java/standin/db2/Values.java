package standin.db2;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Part of the DB2 stand-in driver: converts a value bound to a procedure call to the type of the
 * Java parameter that takes it, and an OUT value to the type a getter asks for.
 */
final class Values {

	private Values() {
	}

	static Object to(Object v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (type == String.class) {
			return String.valueOf(v);
		}
		if (type == char.class || type == Character.class) {
			return String.valueOf(v).charAt(0);
		}
		if (type == boolean.class || type == Boolean.class) {
			return v instanceof Number ? ((Number) v).intValue() != 0 : Boolean.valueOf(String.valueOf(v).trim());
		}
		if (v instanceof Character || v instanceof String) {
			String s = String.valueOf(v).trim();
			if (type == Date.class) {
				return Date.valueOf(s);
			}
			if (type == Timestamp.class) {
				return Timestamp.valueOf(s);
			}
			if (type == Time.class) {
				return Time.valueOf(s);
			}
			v = new BigDecimal(s);
		}
		if (v instanceof Boolean) {
			v = (Boolean) v ? 1 : 0;
		}
		if (v instanceof Number) {
			Number n = (Number) v;
			if (type == int.class || type == Integer.class) {
				return n.intValue();
			}
			if (type == long.class || type == Long.class) {
				return n.longValue();
			}
			if (type == short.class || type == Short.class) {
				return n.shortValue();
			}
			if (type == byte.class || type == Byte.class) {
				return n.byteValue();
			}
			if (type == double.class || type == Double.class) {
				return n.doubleValue();
			}
			if (type == float.class || type == Float.class) {
				return n.floatValue();
			}
			if (type == BigDecimal.class) {
				return new BigDecimal(n.toString());
			}
		}
		if (v instanceof java.util.Date) {
			long t = ((java.util.Date) v).getTime();
			if (type == Date.class) {
				return new Date(t);
			}
			if (type == Timestamp.class) {
				return new Timestamp(t);
			}
			if (type == Time.class) {
				return new Time(t);
			}
		}
		throw new IllegalArgumentException(v.getClass().getName() + " -> " + type.getName());
	}
}
