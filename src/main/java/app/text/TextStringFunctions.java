/*
 * Adds no members of its own and only inherits StringFunctions under a package-private name.
 */
package app.text;

class TextStringFunctions extends StringFunctions {
}
