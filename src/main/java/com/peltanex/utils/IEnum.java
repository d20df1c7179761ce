/*
 * Resolves enum constants that implement EnumInterface from an integer id or a text label, and
 * writes a constant's label into a JSONObject. Each lookup walks getEnumConstants in declaration
 * order and returns the first match. When nothing matches, it throws an IllegalArgumentException
 * with no message. The two three-argument overloads chain the id and label lookups and differ only
 * in which one is tried first. identity strips a leading constant name from a label.
 */
package com.peltanex.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IEnum {
    public interface EnumInterface {
        int id();
        String name();
        String label();
        int ordinal();
    }

    public interface EnumInterfaceEx extends EnumInterface {
        public void put(final String key, final JSONObject topic) throws JSONException;

        public void put(final JSONObject topic) throws JSONException;
    }

    public static <E extends EnumInterface> E as(final Class<E> enumClazz, final int id) throws IllegalArgumentException {
        for (final E n : enumClazz.getEnumConstants()) if (n.id() == id) return n;
        throw new IllegalArgumentException();
    }

    /**
     * Matching happens in two passes: first an exact label ignoring case, then any constant whose
     * uppercased name is a prefix of the uppercased label, so a label "video_hd" reaches a
     * constant named VIDEO only if no constant's label equals it. A null or empty label skips both
     * passes and throws.
     */
    public static <E extends EnumInterface> E as(final Class<E> enumClazz, final String label) throws IllegalArgumentException {
        if (!TextUtils.isEmpty(label)) {
            for (final E n : enumClazz.getEnumConstants()) if (label.equalsIgnoreCase(n.label())) return n;
            final String l = label.toUpperCase();
            for (final E n : enumClazz.getEnumConstants()) if (l.startsWith(n.name().toUpperCase())) return n;
        }
        throw new IllegalArgumentException();
    }

    public static <E extends EnumInterface> E as(final Class<E> enumClazz, final int id, final String label) throws IllegalArgumentException {
        try {
            return as(enumClazz, id);
        } catch (IllegalArgumentException ex) {
            // no constant with this id, fall back to the label
        }
        return as(enumClazz, label);
    }

    public static <E extends EnumInterface> E as(final Class<E> enumClazz, final String label, final int id) throws IllegalArgumentException {
        try {
            return as(enumClazz, label);
        } catch (IllegalArgumentException ex) {
            // no constant with this label, fall back to the id
        }
        return as(enumClazz, id);
    }

    /**
     * The loop does not break, so the last constant in declaration order whose name prefixes the
     * label wins. The result skips the name plus one separator character: name "CAM" with label
     * "cam_front" gives substring(4), "front", while label "cam" gives substring(min(4,3)), the
     * empty string. Returns null when no name matches or the label is empty.
     */
    public static <E extends EnumInterface> String identity(final Class<E> enumClazz, final String label) {
        String bareLabel = null;
        if (!TextUtils.isEmpty(label)) {
            final String l = label.toUpperCase();
            for (final E n : enumClazz.getEnumConstants())
                if (l.startsWith(n.name().toUpperCase())) bareLabel = label.substring(Math.min(n.name().length() + 1, label.length()));
        }
        return bareLabel;
    }

    /**
     * Stores the label, not the id or name, and returns the same object so calls can be chained.
     */
    public static JSONObject put(final JSONObject topic, final String key, final EnumInterface v) throws JSONException {
        topic.put(key, v.label());
        return topic;
    }
}
