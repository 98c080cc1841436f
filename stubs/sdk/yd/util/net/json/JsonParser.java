package yd.util.net.json;

import com.google.gson.Gson;

/** Stand-in for the outside library yd.util (not served): JSON handed on to Gson. */
public class JsonParser {

	private static final Gson GSON = new Gson();

	public static <T> T jsonToPojo(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}

	public static String objToJson(Object obj) {
		return GSON.toJson(obj);
	}
}
