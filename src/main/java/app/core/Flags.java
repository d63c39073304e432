package app.core;

/**
 * Process-wide switch; MainActivity clears it on each new intent.
 */
public final class Flags {
    public static boolean enabled;

    private Flags() {
    }
}
