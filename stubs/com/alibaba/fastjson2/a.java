// Shim for the minified fastjson2 name the code calls: hands on to the served fastjson2
// (JSON.parseObject).
package com.alibaba.fastjson2;

public class a {
    /** Parses text to a JSON object. */
    public static JSONObject a(String text) {
        return JSON.parseObject(text);
    }

    /** Parses text to an object of the given class. */
    public static <T> T b(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }
}
