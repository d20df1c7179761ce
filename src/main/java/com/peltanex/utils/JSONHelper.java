package com.peltanex.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Org.JSON helper
 */
public class JSONHelper {

    private static final boolean DEBUG = false;
    private static final String TAG = "JSONHelper";

    /**
     * An absent key returns the default. A present value is tried as a number, then as a numeric
     * string, then as a boolean (true is 1, false is 0). If every step fails, the boolean step's
     * JSONException reaches the caller.
     */
    public static long getLong(final JSONObject topic, final String key, final long defaultValue) throws JSONException {
        if (!topic.has(key)) return defaultValue;
        try {
            return topic.getLong(key);
        } catch (JSONException ex) {
            // not a number, try the string form
        }
        try {
            return Long.parseLong(topic.getString(key));
        } catch (Exception ex1) {
            // not a numeric string, try it as a boolean
        }
        return topic.getBoolean(key) ? 1 : 0;
    }

    /**
     * Same conversion order as getLong, but it never throws. A present value that fits none of the
     * forms also yields the default.
     */
    public static long optLong(final JSONObject topic, final String key, final long defaultValue) {
        if (!topic.has(key)) return defaultValue;
        try {
            return topic.getLong(key);
        } catch (JSONException ex) {
            // not a number, try the string form
        }
        try {
            return Long.parseLong(topic.getString(key));
        } catch (Exception ex1) {
            // not a numeric string, try it as a boolean
        }
        try {
            return topic.getBoolean(key) ? 1 : 0;
        } catch (Exception vx) {
            // not convertible, use the default
        }
        return defaultValue;
    }

    /**
     * The int counterpart of getLong, with the same order and the same JSONException when nothing
     * fits.
     */
    public static int getInt(final JSONObject topic, final String key, final int defaultValue) throws JSONException {
        if (!topic.has(key)) return defaultValue;
        try {
            return topic.getInt(key);
        } catch (JSONException ix) {
            // not a number, try the string form
        }
        try {
            return Integer.parseInt(topic.getString(key));
        } catch (Exception ix1) {
            // not a numeric string, try it as a boolean
        }
        return topic.getBoolean(key) ? 1 : 0;
    }

    /**
     * Never throws. An unconvertible value falls back to the default, just like an absent key.
     */
    public static int optInt(final JSONObject topic, final String key, final int defaultValue) {
        if (!topic.has(key)) return defaultValue;
        try {
            return topic.getInt(key);
        } catch (JSONException ix) {
            // not a number, try the string form
        }
        try {
            return Integer.parseInt(topic.getString(key));
        } catch (Exception ix1) {
            // not a numeric string, try it as a boolean
        }
        try {
            return topic.getBoolean(key) ? 1 : 0;
        } catch (Exception vx) {
            // not convertible, use the default
        }
        return defaultValue;
    }

    /**
     * Tried as a boolean first, then as an int where zero means false and any other value true,
     * then as a double. Only the double step's exception escapes.
     */
    public static boolean getBoolean(final JSONObject topic, final String key, final boolean defaultValue) throws JSONException {
        if (!topic.has(key)) return defaultValue;
        try {
            return topic.getBoolean(key);
        } catch (Exception bx) {
            // not a boolean, try it as an int
        }
        try {
            if (topic.getInt(key) != 0) return true;
        } catch (JSONException ix) {
            // not an int, try it as a double
        }
        return (topic.getDouble(key) != 0);
    }

    /**
     * Same order as getBoolean, but any failure ends at the default instead of throwing.
     */
    public static boolean optBoolean(final JSONObject topic, final String key, final boolean defaultValue) {
        if (!topic.has(key)) return defaultValue;
        try {
            return topic.getBoolean(key);
        } catch (Exception bx) {
            // not a boolean, try it as an int
        }
        try {
            if (topic.getInt(key) != 0) return true;
        } catch (JSONException ix) {
            // not an int, try it as a double
        }
        try {
            return (topic.getDouble(key) != 0);
        } catch (JSONException dx) {
            // not convertible, use the default
        }
        return defaultValue;
    }
}
