package app.text;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

class AppendableFunctions {
    /**
     * As Kotlin's appendElement: the transform's text when a transform is given, else the element
     * itself if it is a CharSequence (null appends "null") or a Char, else its toString().
     */
    public static void appendElement(Appendable appendable, Object element, Function1 transform) throws IOException {
        if (transform != null) {
            appendable.append((CharSequence) transform.invoke(element));
        } else if (element == null || element instanceof CharSequence) {
            appendable.append((CharSequence) element);
        } else if (element instanceof Character) {
            appendable.append((Character) element);
        } else {
            appendable.append(element.toString());
        }
    }
}
