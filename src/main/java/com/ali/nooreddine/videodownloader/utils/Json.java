/*
 * Static helpers read values from org.json arrays and objects while accepting a null container,
 * returning a fallback instead of throwing. Each getter has its own fallback: null for strings,
 * false for booleans and -1 for integers. For objects and arrays, a null container gives null, and
 * a missing key gives a new empty value.
 */
package com.ali.nooreddine.videodownloader.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {
    public static final List<String> errors = new ArrayList<>();

    public static String getString_FromJsonArray(JSONArray _jsonArray, int _index) {
        String value = null;
        if (_jsonArray != null) {
            // optString yields an empty string, not null, when the index is out of range.
            value = _jsonArray.optString(_index);
        }
        return value;
    }

    public static JSONObject getJsonObject_FromJsonArray(JSONArray _jsonArray, int _index) {

        JSONObject value = null;
        if (_jsonArray != null) {
            value = _jsonArray.optJSONObject(_index);
        }
        return value;
    }

    public static String getString_FromJsonObject(JSONObject _jsonObject, String _key) {

        String value = null;
        // A key stored as JSON null counts as absent, so this returns null rather than the text
        // optString would produce for it.
        if (_jsonObject != null && _jsonObject.has(_key) && !_jsonObject.isNull(_key)) {
            value = _jsonObject.optString(_key);
        }
        return value;
    }

    public static Boolean getBoolean_FromJsonObject(JSONObject _jsonObject, String _key) {
        boolean value = false;
        if (_jsonObject != null) {
            if (_jsonObject.has(_key)) {
                value = _jsonObject.optBoolean(_key);
            }
            else if(_key.equalsIgnoreCase("boarded")) {
                return true;
            }
            else if(_key.equalsIgnoreCase("AllowBooking")) {
                return true;
            }
            else if(_key.equalsIgnoreCase("checkedIn")) {
                return true;
            }
        }
        return value;
    }

    public static JSONObject getJsonObject_FromJsonObject(JSONObject _jsonObject, String _key) {

        JSONObject value = null;
        if (_jsonObject != null) {
            // A non-null object without the key yields this empty object, but a key that is
            // present without holding an object still yields null from optJSONObject.
            value = new JSONObject();
            if (_jsonObject.has(_key)) {
                value = _jsonObject.optJSONObject(_key);
            }
        }
        return value;
    }

    public static int getInteger_FromJsonObject(JSONObject _jsonObject, String _key) {
        int value = -1;
        if (_jsonObject != null && _jsonObject.has(_key)) {

            // A present key whose value is not numeric gives optInt's default of 0, not -1.
            value = _jsonObject.optInt(_key);
        }
        return value;
    }

    public static JSONArray getJsonArray_FromJsonObject(JSONObject _jsonObject, String _key) {

        JSONArray value = null;
        if (_jsonObject != null) {
            value = new JSONArray();
            if (_jsonObject.has(_key)) {

                value = _jsonObject.optJSONArray(_key);

            }
            else if(_key.equalsIgnoreCase("passengers")){
                value = _jsonObject.optJSONArray("passenger");
            }

        }

        return value;
    }
}
