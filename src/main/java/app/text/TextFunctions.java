package app.text;

/* Head of the chain that TextKt sits on, as in Kotlin's StringsKt facade. */
class TextFunctions extends TextStringFunctions {
}
