/*
 * Null-tolerant string helpers. toString substitutes the given text for null, and join and
 * appendJoin put the separator only between items, so "," with ["a","b"] gives "a,b" and an empty
 * list adds nothing.
 */
package org.dalvivel.ui;

import java.util.Iterator;
import java.util.List;

public final class StringHelper {

    private StringHelper() {
    }

    public static String toString(Object val, String nullString) {
        return val != null ? val.toString() : nullString;
    }

    public static String join(String sep, List<String> list) {
        final StringBuilder sb = new StringBuilder();
        appendJoin(sb, sep, list);
        return sb.toString();
    }

    public static void appendJoin(final StringBuilder sb, final String sep, final List<String> args) {
        final Iterator<String> iter = args.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next());
            if (iter.hasNext()) {
                sb.append(sep);
            }
        }
    }
}
