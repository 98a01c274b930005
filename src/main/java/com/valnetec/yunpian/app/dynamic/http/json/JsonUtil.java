/*
 * Converts between JSON and beans with one shared Gson. Its exclusion strategy drops every field
 * lacking JsonColunm, and its naming strategy takes the JSON key from that annotation. Serializing
 * and parsing therefore see the same fields under the same keys.
 */
package com.valnetec.yunpian.app.dynamic.http.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * JSON <-> bean: only fields marked with {@link JsonColunm} take part, under the key its name gives.
 */
public class JsonUtil {
	private static final Gson GSON = new GsonBuilder()
			.setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					// A field without the annotation is neither written out nor filled when
					// parsing.
					return f.getAnnotation(JsonColunm.class) == null;
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			})
			.setFieldNamingStrategy(new FieldNamingStrategy() {
				@Override
				public String translateName(Field f) {
					return f.getAnnotation(JsonColunm.class).name();
				}
			}).create();

	public static String toJson(Object obj) throws Exception {
		return GSON.toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> clazz) throws Exception {
		return GSON.fromJson(json, clazz);
	}

	/**
	 * Use this overload for generic targets such as a list of beans, where a Class cannot carry
	 * the element type.
	 */
	public static <T> T fromJson(String json, Type type) throws Exception {
		return GSON.fromJson(json, type);
	}

	public static class TypeToken {
		public static Class<?> getRawType(Type type) {
			// Strips type arguments, so a parameterized List of String yields List.class.
			return $Gson$Types.getRawType(type);
		}
	}
}
