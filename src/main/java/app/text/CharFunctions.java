package app.text;

/* Base of CharEquality, as in Kotlin's CharsKt parts. */
class CharFunctions {
}
