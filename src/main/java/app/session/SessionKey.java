/*
 * Pairs a key string with the first sequence number it applies to.
 */
package app.session;

public class SessionKey {
    String key;
    long fromSequence;


    public String getKey() {
        return this.key;
    }

    public void setFromSequence(long fromSequence) {
        this.fromSequence = fromSequence;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
