package app.session;

import java.io.Serializable;

/**
 * Serializable setting entry with a label, a description and a level. The description can be set,
 * but the class offers no getter for it.
 */
public class PreferenceItem implements Serializable {
    String label;
    String description;
    int level;


    public String getLabel() {
        return this.label;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
