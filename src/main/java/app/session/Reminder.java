package app.session;

/**
 * Record of a titled reminder with a creation time; priority starts at 0 until it is set.
 */
public class Reminder {
    String title;
    long createdAt;
    int priority = 0;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
