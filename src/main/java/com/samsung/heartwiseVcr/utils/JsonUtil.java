/*
 * Thin wrappers around one shared Gson instance for objects and for string and integer lists in
 * JSON form. The TypeToken captures the generic list type, which a plain Class object cannot
 * carry.
 */
package com.samsung.heartwiseVcr.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtil {

    /**
     * Gson instances are thread-safe, so one static instance serves every call.
     */
    private static Gson sGson = new Gson();

    public static <T> T fromJson(String jsonStr, Class<T> classOfT) {
        return sGson.fromJson(jsonStr, classOfT);
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    public static List<String> fromString(String value) {
        Type listType = new TypeToken<List<String>>() {}.getType();
        return sGson.fromJson(value, listType);
    }

    public static String fromStringList(List<String> list) {
        return sGson.toJson(list);
    }

    /**
     * Example: the text [1,2] becomes a list holding 1 and 2.
     */
    public static List<Integer> toIntegerList(String list) {
        Type listType = new TypeToken<List<Integer>>() {}.getType();
        return sGson.fromJson(list, listType);
    }

    public static String fromIntegerList(List<Integer> list) {
        return sGson.toJson(list);
    }
}
