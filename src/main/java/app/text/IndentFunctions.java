package app.text;

import kotlin.text.StringsKt;

class IndentFunctions extends AppendableFunctions {
    public static String trimIndent(String text) {
        return StringsKt.trimIndent(text);
    }
}
