/*
 * Decides whether two chars match, either exactly or, when ignoreCase is set, after case folding.
 */
package app.text;

class CharEquality extends CharFunctions {
    public static final boolean charsEqual(char a, char b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        // Lower-casing the upper-case forms as well catches letters whose upper-case forms differ
        // but whose lower-case forms agree.
        char upperA = Character.toUpperCase(a);
        char upperB = Character.toUpperCase(b);
        return upperA == upperB || Character.toLowerCase(upperA) == Character.toLowerCase(upperB);
    }
}
