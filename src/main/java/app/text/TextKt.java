/*
 * Collects string helpers from StringFunctions, BasicStringFunctions, IndentFunctions,
 * AppendableFunctions and NumberConversions behind one public class. Every method is static,
 * passes its arguments in the same order and returns whatever its delegate returns. Overloads
 * differ by delimiter type, char or String, or by whether the trailing mask and marker arguments
 * are present, so the argument list alone picks the form.
 */
package app.text;

import java.io.IOException;
import java.util.List;

import kotlin.jvm.functions.Function1;

/* Static entry points that forward to the individual string helper classes. */
public final class TextKt extends TextFunctions {
    /**
     * This char-delimiter form passes mask and marker through unchanged; the String form follows.
     */
    public static String substringBefore(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringFunctions.substringBefore(text, delimiter, missingDelimiterValue, mask, marker);
    }

    public static String substringBefore(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringFunctions.substringBefore(text, delimiter, missingDelimiterValue, mask, marker);
    }

    /**
     * Goes to BasicStringFunctions, not StringFunctions, as do startsWith, endsWith and isBlank.
     */
    public static String replace(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return BasicStringFunctions.replace(text, oldValue, newValue, ignoreCase, mask, marker);
    }

    /**
     * Takes and returns a CharSequence, so callers holding a String must convert the result
     * themselves.
     */
    public static CharSequence trim(CharSequence sequence) {
        return StringFunctions.trim(sequence);
    }

    public static String substringAfter(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringFunctions.substringAfter(text, delimiter, missingDelimiterValue, mask, marker);
    }

    /**
     * padStart passes mask and marker, but padEnd below takes only the text, length and pad
     * character.
     */
    public static String padStart(String text, int length, char padChar, int mask, Object marker) {
        return StringFunctions.padStart(text, length, padChar, mask, marker);
    }

    /**
     * Differs from the three-argument startsWith further down only by the trailing mask and
     * marker.
     */
    public static boolean startsWith(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return BasicStringFunctions.startsWith(text, prefix, ignoreCase, mask, marker);
    }

    /**
     * Returns a raw List, so element types are unchecked at the call site.
     */
    public static List split(CharSequence sequence, char[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        return StringFunctions.split(sequence, delimiters, ignoreCase, limit, mask, marker);
    }

    /**
     * Searches for a String; the overload below searches for a single char from the same
     * startIndex.
     */
    public static int indexOf(CharSequence sequence, String text, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringFunctions.indexOf(sequence, text, startIndex, ignoreCase, mask, marker);
    }

    public static int indexOf(CharSequence sequence, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringFunctions.indexOf(sequence, c, startIndex, ignoreCase, mask, marker);
    }

    public static String substringAfterLast(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringFunctions.substringAfterLast(text, delimiter, missingDelimiterValue, mask, marker);
    }

    /**
     * The only pad form here without mask and marker arguments.
     */
    public static String padEnd(String text, int length, char padChar) {
        return StringFunctions.padEnd(text, length, padChar);
    }

    /**
     * Declares IOException because writing to an Appendable may throw it.
     */
    public static void appendElement(Appendable appendable, Object element, Function1 transform) throws IOException {
        AppendableFunctions.appendElement(appendable, element, transform);
    }

    /**
     * Takes the same arguments as the String indexOf overload but forwards to lastIndexOf.
     */
    public static int lastIndexOf(CharSequence sequence, String text, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringFunctions.lastIndexOf(sequence, text, startIndex, ignoreCase, mask, marker);
    }

    /**
     * The boxed Long return lets the delegate hand back null as well as a number.
     */
    public static Long toLongOrNull(String text) {
        return NumberConversions.toLongOrNull(text);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return BasicStringFunctions.startsWith(text, prefix, ignoreCase);
    }

    public static boolean isBlank(CharSequence sequence) {
        return BasicStringFunctions.isBlank(sequence);
    }

    public static boolean contains(CharSequence sequence, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return StringFunctions.contains(sequence, other, ignoreCase, mask, marker);
    }

    public static String trimIndent(String text) {
        return IndentFunctions.trimIndent(text);
    }

    /**
     * This three-argument form of the char-delimiter substringBefore leaves out mask and marker.
     */
    public static String substringBefore(String text, char delimiter, String missingDelimiterValue) {
        return StringFunctions.substringBefore(text, delimiter, missingDelimiterValue);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase, int mask, Object marker) {
        return BasicStringFunctions.endsWith(text, suffix, ignoreCase, mask, marker);
    }

    /**
     * Char-delimiter twin of the String substringAfter above; both go to StringFunctions.
     */
    public static String substringAfter(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringFunctions.substringAfter(text, delimiter, missingDelimiterValue, mask, marker);
    }
}
