package cn.albevex.citylife.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** Turns the server's JSON replies into beans of one class. */
public class DataParser<T> {
	private final Class<T> clazz;
	private final Gson gson = new Gson();

	public DataParser(Class<T> clazz) {
		this.clazz = clazz;
	}

	/** The beans of the reply's "data" array. */
	public List<T> getDatas(String json) {
		return getDatas(json, "data");
	}

	/** The beans of the reply's array under key; null when there is none. */
	public List<T> getDatas(String json, String key) {
		try {
			return gson.fromJson(object(json).get(key), TypeToken.getParameterized(List.class, clazz).getType());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The bean under key. */
	public T getDataBean(String json, String key) {
		return gson.fromJson(object(json).get(key), clazz);
	}

	private static JsonObject object(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}
}
