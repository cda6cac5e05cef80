package standin.db2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for IBM DB2 (part of the DB2 stand-in driver, see Driver): rewrites the DB2 SQL of LM
 * that H2 2.3.232 in MODE=DB2 refuses or reads differently. Each rule names a statement of the
 * project's code that needs it. String literals and quoted identifiers are never touched.
 */
final class Sql {

	private Sql() {
	}

	/** One lexical token; text is what gets written back. */
	private static final class Tok {
		char kind; // w word, q quoted identifier, s string, n number, ' ' blank, p punctuation
		String text;

		Tok(char kind, String text) {
			this.kind = kind;
			this.text = text;
		}

		boolean is(String word) {
			return kind == 'w' && text.equalsIgnoreCase(word);
		}

		boolean sym(char c) {
			return kind == 'p' && text.length() == 1 && text.charAt(0) == c;
		}
	}

	private static final String UNITS = " DAY DAYS MONTH MONTHS YEAR YEARS HOUR HOURS MINUTE MINUTES SECOND SECONDS ";

	/** @param encryptionPassword the connection's SET ENCRYPTION PASSWORD value, or null */
	static String rewrite(String sql, String encryptionPassword) {
		if (sql == null) {
			return null;
		}
		List<Tok> t = tokens(sql);
		int first = next(t, -1);
		boolean ddl = first >= 0 && (t.get(first).is("CREATE") || t.get(first).is("ALTER") || t.get(first).is("DECLARE"));

		// DECLARE GLOBAL TEMPORARY TABLE [SESSION.]X (...) ON COMMIT PRESERVE ROWS NOT LOGGED
		// (InventoryAction, MarcDataCorrection, RecordManager, StatisticalReportComposite): H2 makes
		// a shared table of it in PUBLIC and refuses PRESERVE ROWS. DB2 means a table of this session
		// in schema SESSION, which is H2's LOCAL TEMPORARY table (rows kept on commit by default),
		// TRANSACTIONAL so that, as in DB2, declaring it does not commit the open transaction.
		boolean declared = false;
		if (first >= 0 && t.get(first).is("DECLARE")) {
			int g = next(t, first), tmp = next(t, g), tab = next(t, tmp), name = next(t, tab);
			if (g > 0 && t.get(g).is("GLOBAL") && tmp > 0 && t.get(tmp).is("TEMPORARY") && tab > 0 && t.get(tab).is("TABLE") && name > 0) {
				t.get(first).text = "CREATE";
				t.get(g).text = "LOCAL";
				declared = true;
				int dot = next(t, name);
				if (dot < 0 || !t.get(dot).sym('.')) {
					t.get(name).text = "SESSION." + t.get(name).text;
				}
				for (int i = 0; i < t.size(); i++) {
					int r = next(t, i);
					if (t.get(i).is("PRESERVE") && r > 0 && t.get(r).is("ROWS")) {
						// drop "ON COMMIT PRESERVE ROWS"
						int commit = prev(t, i), on = prev(t, commit);
						blank(t, on, r);
					} else if (t.get(i).is("NOT") && next(t, i) > 0 && t.get(next(t, i)).is("LOGGED")) {
						blank(t, i, next(t, i));
					}
				}
			}
		}

		for (int i = 0; i < t.size(); i++) {
			Tok k = t.get(i);
			if (k.kind != 'w') {
				continue;
			}
			int n = next(t, i);
			Tok nx = n < 0 ? null : t.get(n);
			boolean call = nx != null && nx.sym('(');
			int p = prev(t, i);
			Tok pv = p < 0 ? null : t.get(p);
			String w = k.text.toUpperCase(Locale.ROOT);

			if (w.equals("ORDER") || w.equals("GROUP")) {
				// Table LMINST.ORDER and columns ORDER/GROUP (OrderOperator, StatementCache
				// "ORDER BY TAG,ORDER", TemplateOperator "...,ORDER,GROUP,..."): reserved in H2.
				if (nx == null || !nx.is("BY")) {
					k.text = "\"" + w + "\"";
				}
			} else if (w.equals("CONCAT") && !call) {
				// Infix "FNAME CONCAT ' ' CONCAT LNAME" (QuotationManagementModel).
				k.text = "||";
			} else if (w.equals("ROWNUMBER") && call) {
				// "ROWNUMBER() over (order by RECLISTID)" (RecordListManager).
				k.text = "ROW_NUMBER";
			} else if (w.equals("TABLE") && call && pv != null && pv.is("USING")) {
				// "MERGE INTO .. USING TABLE(VALUES(..)) t1(..)" (QuotationWorkflow).
				blank(t, i, i);
			} else if (w.equals("CURRENT_TIMESTAMP") || (w.equals("CURRENT") && nx != null && nx.is("TIMESTAMP"))) {
				// DB2's CURRENT TIMESTAMP has no time zone; H2's has one, which changes the
				// column class ModelInitializer compares ("CURRENT_TIMESTAMP AS RESERVE_DATE").
				k.text = "LOCALTIMESTAMP";
				if (w.equals("CURRENT")) {
					blank(t, n, n);
				}
			} else if (w.equals("CHAR") && call && !ddl && (pv == null || !pv.is("AS"))) {
				// DB2 CHAR(x) is a cast to text, H2 CHAR(x) the character of code x:
				// "RTRIM(CHAR(C.ITEMID))" (PurgeFineTabImpl ...), "char(date(UPDATED), iso)"
				// (RecordListManager, ISO = yyyy-mm-dd, which is how H2 writes a DATE).
				int close = match(t, n);
				int comma = topComma(t, n, close);
				if (close > 0 && (comma < 0 || isoFormat(t, comma, close))) {
					k.text = "CAST";
					if (comma > 0) {
						blank(t, comma, close - 1);
					}
					t.get(close).text = " AS VARCHAR)";
				}
			} else if (w.equals("ENCRYPT") && call) {
				// "SET PASSWORD = ENCRYPT('pw')" after "SET ENCRYPTION PASSWORD = '..'"
				// (NewEditVendorDialog): H2's ENCRYPT takes algorithm, key and data bytes.
				int close = match(t, n);
				if (close > 0 && topComma(t, n, close) < 0) {
					t.get(n).text = "('AES', HASH('SHA-256', STRINGTOUTF8(" + quote(encryptionPassword) + ")), STRINGTOUTF8(";
					t.get(close).text = "))";
				}
			} else if (UNITS.contains(" " + w + " ") && !call && p >= 0) {
				// Labeled durations "CT.DUE + LR.ODUE1 MINUTE" (PendingNoticeGenerator),
				// "DATE(I.EXPECTED) + R.FIRST_CLAIM DAY" (ClaimWorkflow): H2 reads the unit as
				// a column alias (or fails in WHERE); n * INTERVAL '1' UNIT is its form.
				int start = operandStart(t, p);
				int before = start < 0 ? -1 : prev(t, start);
				if (before >= 0 && (t.get(before).sym('+') || t.get(before).sym('-'))) {
					String unit = w.endsWith("S") ? w.substring(0, w.length() - 1) : w;
					t.get(start).text = "(" + t.get(start).text;
					t.get(p).text = t.get(p).text + ")";
					k.text = "* INTERVAL '1' " + unit;
				}
			}
		}
		StringBuilder b = new StringBuilder(sql.length() + 16);
		for (Tok k : t) {
			b.append(k.text);
		}
		return declared ? b.append(" TRANSACTIONAL").toString() : b.toString();
	}

	/**
	 * "SET ENCRYPTION PASSWORD = 'x'" (NewEditVendorDialog) has no H2 form; the driver keeps the
	 * password for ENCRYPT(..). Returns the password, or null if sql is not that statement.
	 */
	static String encryptionPassword(String sql) {
		List<Tok> t = tokens(sql);
		int a = next(t, -1), b = next(t, a), c = next(t, b), d = next(t, c);
		if (a >= 0 && t.get(a).is("SET") && b > 0 && t.get(b).is("ENCRYPTION") && c > 0 && t.get(c).is("PASSWORD") && d > 0) {
			if (t.get(d).sym('=')) {
				d = next(t, d);
			}
			if (d > 0 && t.get(d).kind == 's') {
				String s = t.get(d).text;
				return s.substring(1, s.length() - 1).replace("''", "'");
			}
		}
		return null;
	}

	private static boolean isoFormat(List<Tok> t, int comma, int close) {
		int f = next(t, comma);
		return f > 0 && next(t, f) == close && (t.get(f).is("ISO") || t.get(f).is("JIS"));
	}

	/** Start of the operand that ends at token end: a number, ?, a dotted name or a (..) group. */
	private static int operandStart(List<Tok> t, int end) {
		Tok e = t.get(end);
		if (e.kind == 'n' || e.sym('?')) {
			return end;
		}
		int s;
		if (e.sym(')')) {
			s = matchBack(t, end);
			if (s < 0) {
				return -1;
			}
			int f = prev(t, s);
			if (f >= 0 && t.get(f).kind == 'w') {
				s = f; // function call, e.g. ABS(x) DAYS
			} else {
				return s;
			}
		} else if (e.kind == 'w' || e.kind == 'q') {
			s = end;
		} else {
			return -1;
		}
		// qualified name: A.B.C
		while (true) {
			int dot = prev(t, s);
			int q = dot < 0 ? -1 : prev(t, dot);
			if (q >= 0 && t.get(dot).sym('.') && (t.get(q).kind == 'w' || t.get(q).kind == 'q')) {
				s = q;
			} else {
				return s;
			}
		}
	}

	private static int match(List<Tok> t, int open) {
		int depth = 0;
		for (int i = open; i < t.size(); i++) {
			if (t.get(i).sym('(')) {
				depth++;
			} else if (t.get(i).sym(')') && --depth == 0) {
				return i;
			}
		}
		return -1;
	}

	private static int matchBack(List<Tok> t, int close) {
		int depth = 0;
		for (int i = close; i >= 0; i--) {
			if (t.get(i).sym(')')) {
				depth++;
			} else if (t.get(i).sym('(') && --depth == 0) {
				return i;
			}
		}
		return -1;
	}

	private static int topComma(List<Tok> t, int open, int close) {
		int depth = 0;
		for (int i = open + 1; i < close; i++) {
			Tok k = t.get(i);
			if (k.sym('(')) {
				depth++;
			} else if (k.sym(')')) {
				depth--;
			} else if (k.sym(',') && depth == 0) {
				return i;
			}
		}
		return -1;
	}

	private static void blank(List<Tok> t, int from, int to) {
		for (int i = from; i <= to; i++) {
			t.get(i).kind = ' ';
			t.get(i).text = i == from ? " " : "";
		}
	}

	private static String quote(String s) {
		return s == null ? "NULL" : "'" + s.replace("'", "''") + "'";
	}

	private static int next(List<Tok> t, int i) {
		for (int j = i + 1; j < t.size(); j++) {
			if (t.get(j).kind != ' ') {
				return j;
			}
		}
		return -1;
	}

	private static int prev(List<Tok> t, int i) {
		for (int j = i - 1; j >= 0; j--) {
			if (t.get(j).kind != ' ') {
				return j;
			}
		}
		return -1;
	}

	private static List<Tok> tokens(String s) {
		List<Tok> out = new ArrayList<>();
		int i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			int j = i + 1;
			char kind;
			if (Character.isWhitespace(c)) {
				while (j < n && Character.isWhitespace(s.charAt(j))) {
					j++;
				}
				kind = ' ';
			} else if (c == '-' && j < n && s.charAt(j) == '-') {
				while (j < n && s.charAt(j) != '\n') {
					j++;
				}
				kind = ' ';
			} else if (c == '/' && j < n && s.charAt(j) == '*') {
				int e = s.indexOf("*/", j + 1);
				j = e < 0 ? n : e + 2;
				kind = ' ';
			} else if (c == '\'' || c == '"') {
				// '' (or "") inside doubles the quote
				while (j < n) {
					if (s.charAt(j) == c) {
						if (j + 1 < n && s.charAt(j + 1) == c) {
							j += 2;
							continue;
						}
						j++;
						break;
					}
					j++;
				}
				kind = c == '\'' ? 's' : 'q';
			} else if (Character.isLetter(c) || c == '_') {
				while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || "_$#@".indexOf(s.charAt(j)) >= 0)) {
					j++;
				}
				kind = 'w';
			} else if (Character.isDigit(c)) {
				while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '.')) {
					j++;
				}
				kind = 'n';
			} else {
				kind = 'p';
			}
			out.add(new Tok(kind, s.substring(i, j)));
			i = j;
		}
		return out;
	}
}
