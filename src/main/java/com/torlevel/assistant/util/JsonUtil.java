package com.torlevel.assistant.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Turns the JSON text of a server reply into model objects. JSON keys are the field names of the
 * model classes. A String field also takes a nested array or object, whose JSON text it then
 * holds (GameInfo.giftPackList is parsed again later). Malformed text, or text that holds no
 * object, is reported as a JSONException, which is what the callers catch.
 */
public class JsonUtil {

	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(String.class, new TextAdapter()).create();

	/**
	 * One object from the JSON text of an object.
	 */
	public static <T> T Json2T(String json, Class<T> clazz) throws JSONException {
		T t = fromJson(json, TypeToken.get(clazz));
		if (t == null) {
			throw new JSONException("No " + clazz.getSimpleName() + " in: " + json);
		}
		return t;
	}

	/**
	 * A list of objects from the JSON text of an array. null or empty text, or JSON null, give an
	 * empty list.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> Json2List(String json, Class<T> clazz) throws JSONException {
		List<T> list = (List<T>) fromJson(json, TypeToken.getParameterized(List.class, clazz));
		return list == null ? new ArrayList<T>() : list;
	}

	/**
	 * The strings of a JSON array of plain values, e.g. ["2015-06-01","2015-06-02"]. null or
	 * empty text, or JSON null, give an empty list.
	 */
	public static List<String> JsonSerial2List(String json) throws JSONException {
		List<String> list = fromJson(json, new TypeToken<List<String>>() {
		});
		return list == null ? new ArrayList<String>() : list;
	}

	private static <T> T fromJson(String json, TypeToken<T> type) throws JSONException {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Reads strings, numbers and booleans as their text, and an array or object as its JSON text.
	 */
	private static class TextAdapter extends TypeAdapter<String> {

		@Override
		public String read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			if (token == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			if (token == JsonToken.BOOLEAN) {
				return String.valueOf(in.nextBoolean());
			}
			if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
				return JsonParser.parseReader(in).toString();
			}
			return in.nextString();
		}

		@Override
		public void write(JsonWriter out, String value) throws IOException {
			out.value(value);
		}
	}
}
