package nl.telrerel.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stubs' JSON, over the app's Gson: quoting strings for replies written by hand, and reading
 * the top-level members of an object (request bodies, data files).
 */
public final class Json {

	private Json() {
	}

	/**
	 * Quotes a string as a JSON string literal; null gives null.
	 */
	public static String quote(String s) {
		return s == null ? "null" : new JsonPrimitive(s).toString();
	}

	/**
	 * The top-level members of a JSON object, in order. String values come unescaped; numbers,
	 * booleans, null, objects and arrays come as their JSON text. Text that isn't an object gives
	 * an empty map.
	 */
	public static Map<String, String> members(String json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		JsonElement parsed = parse(json);
		if (parsed != null && parsed.isJsonObject()) {
			for (Map.Entry<String, JsonElement> member : parsed.getAsJsonObject().entrySet()) {
				JsonElement value = member.getValue();
				boolean string = value.isJsonPrimitive() && value.getAsJsonPrimitive().isString();
				map.put(member.getKey(), string ? value.getAsString() : value.toString());
			}
		}
		return map;
	}

	/**
	 * The elements of a JSON array as JSON text (strings keep their quotes). Text that isn't an
	 * array gives an empty list.
	 */
	public static List<String> elements(String json) {
		List<String> list = new ArrayList<String>();
		JsonElement parsed = parse(json);
		if (parsed != null && parsed.isJsonArray()) {
			for (JsonElement element : parsed.getAsJsonArray()) {
				list.add(element.toString());
			}
		}
		return list;
	}

	private static JsonElement parse(String json) {
		try {
			return JsonParser.parseString(json);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
