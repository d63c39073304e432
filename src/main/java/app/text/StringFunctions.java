package app.text;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * Kotlin's CharSequence/String search functions. In the mask forms a set bit means "use that
 * parameter's default": bit 0 (1) is the first parameter after the receiver, bit 1 (2) the second,
 * bit 2 (4) the third, as in Kotlin's $default methods. The marker is ignored.
 */
class StringFunctions extends BasicStringFunctions {
    public static String substringBefore(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return substringBefore(text, delimiter, (mask & 2) != 0 ? text : missingDelimiterValue);
    }

    public static String substringBefore(String text, char delimiter, String missingDelimiterValue) {
        return StringsKt.substringBefore(text, delimiter, missingDelimiterValue);
    }

    public static String substringBefore(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringsKt.substringBefore(text, delimiter, (mask & 2) != 0 ? text : missingDelimiterValue);
    }

    public static String substringAfter(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringsKt.substringAfter(text, delimiter, (mask & 2) != 0 ? text : missingDelimiterValue);
    }

    public static String substringAfter(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringsKt.substringAfter(text, delimiter, (mask & 2) != 0 ? text : missingDelimiterValue);
    }

    public static String substringAfterLast(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringsKt.substringAfterLast(text, delimiter, (mask & 2) != 0 ? text : missingDelimiterValue);
    }

    public static CharSequence trim(CharSequence sequence) {
        return StringsKt.trim(sequence);
    }

    public static String padStart(String text, int length, char padChar, int mask, Object marker) {
        return StringsKt.padStart(text, length, (mask & 2) != 0 ? ' ' : padChar);
    }

    public static String padEnd(String text, int length, char padChar) {
        return StringsKt.padEnd(text, length, padChar);
    }

    public static List<String> split(CharSequence sequence, char[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        return StringsKt.split(sequence, delimiters, (mask & 2) == 0 && ignoreCase, (mask & 4) != 0 ? 0 : limit);
    }

    public static int indexOf(CharSequence sequence, String text, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.indexOf(sequence, text, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
    }

    public static int indexOf(CharSequence sequence, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.indexOf(sequence, c, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
    }

    public static int lastIndexOf(CharSequence sequence, String text, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.lastIndexOf(sequence, text, (mask & 2) != 0 ? StringsKt.getLastIndex(sequence) : startIndex, (mask & 4) == 0 && ignoreCase);
    }

    public static boolean contains(CharSequence sequence, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.contains(sequence, other, (mask & 2) == 0 && ignoreCase);
    }
}
