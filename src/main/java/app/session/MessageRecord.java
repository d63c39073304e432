package app.session;

/**
 * Plain mutable holder. Fields are public, so the setters are optional, and nothing here validates
 * values.
 */
public class MessageRecord {
    public String sender;
    public String recipient;
    public long timestamp;
    public String body;

    public String getBody() {
        return body;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
