package com.lm.common.api.external;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the XML answer of an external web service. The answer of a service operation carries its
 * values as the text of elements that hold no other element, e.g.
 * &lt;ns:getDBEngineTimeResponse&gt;&lt;ns:return&gt;2015-01-01 10:00:00&lt;/ns:return&gt;&lt;/ns:getDBEngineTimeResponse&gt;;
 * those texts are kept in document order and read back with getDesc.
 */
public class XMLData {

	/**
	 * Text of each element without child elements, in document order.
	 */
	private List<String> descs = new ArrayList<String>();

	public XMLData() {
	}

	/**
	 * Parses one XML document (its root element and everything inside it).
	 * 
	 * @param xml the text to read
	 * @param offset where in xml to start; the XML declaration, processing instructions, comments,
	 *            a DOCTYPE and white space before the root element are skipped
	 * @param first slot of the first value read: values already kept from this slot on are dropped,
	 *            so 0 starts afresh
	 * @return the number of values kept after parsing, or -1 when no well-formed element starts there
	 */
	public int parse(String xml, int offset, int first) {
		if (xml == null || offset < 0 || first < 0 || first > descs.size()) {
			return -1;
		}
		List<String> kept = new ArrayList<String>(descs.subList(0, first));
		descs = new ArrayList<String>(kept);
		int pos = skipProlog(xml, offset);
		if (pos < 0 || parseElement(xml, pos) < 0) {
			// leave no values of a document that could not be read
			descs = kept;
			return -1;
		}
		return descs.size();
	}

	/**
	 * @param index slot of the value, in document order
	 * @return the text of that element (entities decoded), or null when there is no such value
	 */
	public String getDesc(int index) {
		if (index < 0 || index >= descs.size()) {
			return null;
		}
		return descs.get(index);
	}

	/**
	 * Skips everything that may stand before the root element.
	 * 
	 * @return position of the root element's '<', or -1
	 */
	private int skipProlog(String xml, int pos) {
		while (true) {
			pos = skipSpace(xml, pos);
			if (xml.startsWith("<?", pos)) {
				pos = indexAfter(xml, "?>", pos);
			} else if (xml.startsWith("<!--", pos)) {
				pos = indexAfter(xml, "-->", pos);
			} else if (xml.startsWith("<!", pos)) {
				pos = indexAfter(xml, ">", pos);
			} else {
				return pos < xml.length() && xml.charAt(pos) == '<' ? pos : -1;
			}
			if (pos < 0) {
				return -1;
			}
		}
	}

	/**
	 * Reads the element whose start tag begins at pos; keeps its text when it holds no element.
	 * 
	 * @return the position just after the element, or -1 when it is not well formed
	 */
	private int parseElement(String xml, int pos) {
		int nameEnd = pos + 1;
		while (nameEnd < xml.length() && !isNameEnd(xml.charAt(nameEnd))) {
			nameEnd++;
		}
		String name = xml.substring(pos + 1, nameEnd);
		if (name.length() == 0) {
			return -1;
		}
		int tagEnd = findTagEnd(xml, nameEnd);
		if (tagEnd < 0) {
			return -1;
		}
		if (xml.charAt(tagEnd - 1) == '/') {
			// <name/> : an element with an empty text
			descs.add("");
			return tagEnd + 1;
		}

		StringBuilder text = new StringBuilder();
		boolean hasChild = false;
		pos = tagEnd + 1;
		while (pos < xml.length()) {
			int lt = xml.indexOf('<', pos);
			if (lt < 0) {
				return -1;
			}
			text.append(decode(xml.substring(pos, lt)));
			if (xml.startsWith("</", lt)) {
				int close = xml.indexOf('>', lt);
				if (close < 0 || !xml.substring(lt + 2, close).trim().equals(name)) {
					return -1;
				}
				if (!hasChild) {
					descs.add(text.toString());
				}
				return close + 1;
			} else if (xml.startsWith("<!--", lt)) {
				pos = indexAfter(xml, "-->", lt);
			} else if (xml.startsWith("<![CDATA[", lt)) {
				int end = xml.indexOf("]]>", lt);
				if (end < 0) {
					return -1;
				}
				text.append(xml, lt + 9, end);
				pos = end + 3;
			} else if (xml.startsWith("<?", lt)) {
				pos = indexAfter(xml, "?>", lt);
			} else {
				hasChild = true;
				pos = parseElement(xml, lt);
			}
			if (pos < 0) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * @return position of the '>' that ends the tag, skipping quoted attribute values, or -1
	 */
	private static int findTagEnd(String xml, int pos) {
		char quote = 0;
		for (; pos < xml.length(); pos++) {
			char c = xml.charAt(pos);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return pos;
			} else if (c == '<') {
				return -1;
			}
		}
		return -1;
	}

	private static boolean isNameEnd(char c) {
		return Character.isWhitespace(c) || c == '>' || c == '/';
	}

	private static int skipSpace(String xml, int pos) {
		while (pos < xml.length() && Character.isWhitespace(xml.charAt(pos))) {
			pos++;
		}
		return pos;
	}

	private static int indexAfter(String xml, String end, int from) {
		int i = xml.indexOf(end, from);
		return i < 0 ? -1 : i + end.length();
	}

	/**
	 * Replaces the predefined entities and character references of XML.
	 */
	private static String decode(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder out = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) {
				out.append(c);
				i++;
				continue;
			}
			String entity = s.substring(i + 1, semi);
			String value = null;
			if (entity.equals("lt")) value = "<";
			else if (entity.equals("gt")) value = ">";
			else if (entity.equals("amp")) value = "&";
			else if (entity.equals("quot")) value = "\"";
			else if (entity.equals("apos")) value = "'";
			else if (entity.startsWith("#")) {
				try {
					int code = entity.startsWith("#x") || entity.startsWith("#X")
							? Integer.parseInt(entity.substring(2), 16)
							: Integer.parseInt(entity.substring(1));
					value = new String(Character.toChars(code));
				} catch (IllegalArgumentException e) {
					value = null;
				}
			}
			if (value == null) {
				// not an entity this reader knows: keep the text as it is
				out.append(c);
				i++;
			} else {
				out.append(value);
				i = semi + 1;
			}
		}
		return out.toString();
	}
}
