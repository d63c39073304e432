/*
 * Plain holder for one message with its sender, recipient and timestamp. All four fields are
 * public, so the getters and setters are optional ways to reach them.
 */
package app.session;

public class MessageRecord {
    public String message;
    public String recipient;
    public long timestamp;
    public String sender;

    public String getSender() {
        return sender;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
