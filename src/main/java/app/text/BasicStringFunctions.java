package app.text;

import kotlin.text.StringsKt;

/* Kotlin's String replace/startsWith/endsWith/isBlank; masks as in StringFunctions. */
class BasicStringFunctions extends NumberConversions {
    public static String replace(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.replace(text, oldValue, newValue, (mask & 4) == 0 && ignoreCase);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return startsWith(text, prefix, (mask & 2) == 0 && ignoreCase);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.endsWith(text, suffix, (mask & 2) == 0 && ignoreCase);
    }

    public static boolean isBlank(CharSequence sequence) {
        return StringsKt.isBlank(sequence);
    }
}
