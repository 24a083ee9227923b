/*
 * Null-safe check: true only when the object and key exist and the value is not JSON null.
 */
package com.dornemex.eas.eclite.model.desrializer;

import com.google.gson.JsonObject;

public class JsonObjectUtils {
    public static boolean isValueNotNull(JsonObject jObject, String key) {
        return key != null && jObject != null && !jObject.isJsonNull() && jObject.has(key) && !jObject.get(key).isJsonNull();
    }
}
