package standin.db2;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Stand-in for DB2 scalar functions that H2 lacks, declared as H2 aliases by compat.sql (part of
 * the DB2 stand-in): DATE(x) ("WHERE DATE(L.LOGIN) BETWEEN ? AND ?" in LoginHistoryOperator) and
 * BIGINT(x) ("SELECT BIGINT(MAX(BARCODE))+1" in LMRecordFactory). They run in the H2 server.
 */
public final class Functions {

	private Functions() {
	}

	/** DB2 DATE(timestamp | date | 'yyyy-mm-dd'): the date part. */
	public static LocalDate date(LocalDateTime value) {
		return value == null ? null : value.toLocalDate();
	}

	/** DB2 BIGINT(number | numeric string): the whole part as a BIGINT. */
	public static Long bigint(String value) {
		return value == null ? null : new BigDecimal(value.trim()).longValue();
	}
}
