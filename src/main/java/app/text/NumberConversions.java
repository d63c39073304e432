package app.text;

import kotlin.text.StringsKt;

class NumberConversions extends IndentFunctions {
    public static Long toLongOrNull(String text) {
        return StringsKt.toLongOrNull(text);
    }
}
