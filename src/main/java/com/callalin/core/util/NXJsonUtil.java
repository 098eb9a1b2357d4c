package com.callalin.core.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Gson JsonObject 유틸
 */
public class NXJsonUtil {

    /**
     * @return the parsed object, or null when the text is not a JSON object
     */
    public static JsonObject fromJsonString(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * @return the value as a string, or null when the key is absent, JSON null, an object or an array
     */
    public static String getStringFromJsonObject(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        return (element != null && element.isJsonPrimitive()) ? element.getAsString() : null;
    }

    /**
     * @return the value as an int (a number, or a string holding one), or 0 otherwise
     */
    public static int getIntFromJsonObject(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return 0;
        }
        try {
            return element.getAsInt();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
