/*
 * Calls TextKt's default-argument entry points directly, and checks toLongOrNull bounds and
 * trimIndent.
 */
package app.text;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;

public class TextKtTest {
    @Test
    public void maskBitsPickKotlinDefaults() {
        // The int before the trailing null is a mask, and each set bit replaces one argument with
        // its default, counting from the first argument after the receiver. In substringBefore,
        // mask 2 defaults the null missing value, so "ab" comes back whole. In split, mask 4
        // defaults the limit, and mask 6 also turns ignoreCase off, so "X" no longer splits.
        assertEquals("a", TextKt.substringBefore("a.b", '.', "x", 0, null));
        assertEquals("x", TextKt.substringBefore("ab", '.', "x", 0, null));
        assertEquals("ab", TextKt.substringBefore("ab", ".", null, 2, null));
        assertEquals("b.c", TextKt.substringAfter("a.b.c", ".", null, 2, null));
        assertEquals("x", TextKt.substringAfter("abc", '.', "x", 0, null));
        assertEquals(asList("a", "b", "c"), TextKt.split("aXbxc", new char[]{'x'}, true, 0, 4, null));
        assertEquals(asList("aXb", "c"), TextKt.split("aXbxc", new char[]{'x'}, true, 7, 6, null));
        assertEquals(asList("a", "b,c"), TextKt.split("a,b,c", new char[]{','}, false, 2, 0, null));
        assertEquals("007", TextKt.padStart("7", 3, '0', 0, null));
        assertEquals("  7", TextKt.padStart("7", 3, '0', 2, null));
        assertEquals(2, TextKt.indexOf("abcABC", "C", 0, true, 0, null));
        // Mask 6 resets startIndex to 0 and ignoreCase to false, so only the capital C at index 5
        // matches.
        assertEquals(5, TextKt.indexOf("abcABC", "C", 3, true, 6, null));
        assertEquals(4, TextKt.indexOf("abcabc", 'b', 2, false, 0, null));
        assertEquals(1, TextKt.indexOf("abcabc", 'b', 2, false, 2, null));
        assertEquals(3, TextKt.lastIndexOf("abcabc", "a", 0, false, 2, null));
    }

    @Test
    public void conversionsAndIndent() {
        // Long.MIN_VALUE parses, while one past Long.MAX_VALUE overflows to null, as does trailing
        // non-digit text.
        assertEquals(Long.valueOf(Long.MIN_VALUE), TextKt.toLongOrNull("-9223372036854775808"));
        assertNull(TextKt.toLongOrNull("9223372036854775808"));
        assertNull(TextKt.toLongOrNull("12a"));
        // The blank first and last lines are dropped and the common 4-space indent is removed.
        assertEquals("a\n  b", TextKt.trimIndent("\n    a\n      b\n    "));
    }
}
