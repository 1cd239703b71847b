package nl.telrerel.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Just enough JSON for the stubs, which may only use the JDK: quoting strings for replies written
 * by hand, and reading the top-level members of an object (request bodies, data files).
 */
public final class Json {

	private Json() {
	}

	/**
	 * Quotes a string as a JSON string literal; null gives null.
	 */
	public static String quote(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	/**
	 * The top-level members of a JSON object, in order. String values come unescaped; numbers,
	 * booleans, null, objects and arrays come as their raw JSON text. Text that isn't an object
	 * gives an empty map; a broken object gives the members read before the break.
	 */
	public static Map<String, String> members(String json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		int i = skip(json, 0);
		if (i >= json.length() || json.charAt(i) != '{') {
			return map;
		}
		i = skip(json, i + 1);
		while (i < json.length() && json.charAt(i) == '"') {
			int keyEnd = endOfString(json, i);
			String key = unescape(json.substring(i + 1, keyEnd));
			i = skip(json, keyEnd + 1);
			if (i >= json.length() || json.charAt(i) != ':') {
				break;
			}
			i = skip(json, i + 1);
			if (i >= json.length()) {
				break;
			}
			int end;
			if (json.charAt(i) == '"') {
				end = endOfString(json, i);
				map.put(key, unescape(json.substring(i + 1, end)));
				end++;
			} else {
				end = endOfValue(json, i);
				map.put(key, json.substring(i, end).trim());
			}
			i = skip(json, end);
			if (i < json.length() && json.charAt(i) == ',') {
				i = skip(json, i + 1);
			}
		}
		return map;
	}

	/**
	 * The elements of a JSON array as raw JSON text (strings keep their quotes). Text that isn't
	 * an array gives an empty list.
	 */
	public static List<String> elements(String json) {
		List<String> list = new ArrayList<String>();
		int i = skip(json, 0);
		if (i >= json.length() || json.charAt(i) != '[') {
			return list;
		}
		i = skip(json, i + 1);
		while (i < json.length() && json.charAt(i) != ']') {
			int end = json.charAt(i) == '"' ? endOfString(json, i) + 1 : endOfValue(json, i);
			list.add(json.substring(i, Math.min(end, json.length())).trim());
			i = skip(json, end);
			if (i < json.length() && json.charAt(i) == ',') {
				i = skip(json, i + 1);
			} else {
				break;
			}
		}
		return list;
	}

	private static int skip(String s, int i) {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return i;
	}

	/** Index of the closing quote of the string that opens at i. */
	private static int endOfString(String s, int i) {
		for (i++; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == '"') {
				return i;
			}
		}
		return s.length();
	}

	/** Index just past a non-string value that starts at i: up to a ',', '}' or ']' at its level. */
	private static int endOfValue(String s, int i) {
		int depth = 0;
		for (; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				i = endOfString(s, i);
			} else if (c == '{' || c == '[') {
				depth++;
			} else if (c == '}' || c == ']') {
				if (depth == 0) {
					return i;
				}
				depth--;
				if (depth == 0) {
					return i + 1;
				}
			} else if (c == ',' && depth == 0) {
				return i;
			}
		}
		return i;
	}

	private static String unescape(String s) {
		if (s.indexOf('\\') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) {
				sb.append(c);
				continue;
			}
			c = s.charAt(++i);
			switch (c) {
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				if (i + 4 < s.length()) {
					sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
					i += 4;
				}
				break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
