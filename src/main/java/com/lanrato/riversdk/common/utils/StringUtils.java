/*
 * String helpers: null-safe emptiness checks and a reflection-based dump of an object's instance
 * fields.
 */
package com.lanrato.riversdk.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class StringUtils {

    /**
     * Only null and "" count as empty; a string of spaces does not, since nothing is trimmed.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Describes an object by its own instance fields, e.g. DownloadInfo{name=a, url=b}.
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(obj.getClass().getSimpleName()).append('{');
        boolean first = true;
        // getDeclaredFields returns only this class's own fields, so inherited ones never appear,
        // and their order is not guaranteed.
        for (Field field : obj.getClass().getDeclaredFields()) {
            // Static fields and synthetic ones, such as an inner class's reference to its outer
            // instance, are skipped.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                // The first flag keeps the separator off the first entry; a class with no instance
                // fields prints as Name{}.
                sb.append(first ? "" : ", ").append(field.getName()).append('=').append(field.get(obj));
                first = false;
            } catch (Exception e) {
                // an unreadable field is left out
            }
        }
        return sb.append('}').toString();
    }
}
