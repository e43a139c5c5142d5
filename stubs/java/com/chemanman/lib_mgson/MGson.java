/*
 * Replacement for the lenient Gson wrapper, written from the app's calls (order detail and
 * pre-order payloads): fromJson hands on to Gson, but a value that does not fit its field's type
 * (a string in a number field, an object where a list is expected, ...) is left out instead of
 * failing the whole parse. Text that is no JSON at all gives null.
 */
package com.chemanman.lib_mgson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MGson {

	private final Gson gson;

	private MGson() {
		gson = new GsonBuilder().registerTypeAdapterFactory(new LenientFactory()).create();
	}

	public static MGson newGson() {
		return new MGson();
	}

	public <T> T fromJson(String json, Class<T> cls) {
		if (json == null)
			return null;
		try {
			return gson.fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String toJson(Object src) {
		return gson.toJson(src);
	}

	/**
	 * Wraps every adapter: the value is first read as a JSON tree, then converted; a conversion
	 * that fails gives null, which Gson leaves unset on the field.
	 */
	private static class LenientFactory implements TypeAdapterFactory {
		@Override
		public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
			if (JsonElement.class.isAssignableFrom(type.getRawType()))
				return null;
			final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
			final TypeAdapter<JsonElement> tree = gson.getAdapter(JsonElement.class);
			return new TypeAdapter<T>() {
				@Override
				public void write(JsonWriter out, T value) throws IOException {
					delegate.write(out, value);
				}

				@Override
				public T read(JsonReader in) throws IOException {
					JsonElement element = tree.read(in);
					try {
						return delegate.fromJsonTree(element);
					} catch (RuntimeException e) {
						return null;
					}
				}
			};
		}
	}
}
