package de.rendavia.mticket.model.manifest;

/**
 * A button of a manifest message. Type: "web", "store" (open the link), "cancel" or
 * "never-show-again".
 */
public class MessageAction {
    private String title;
    private String type;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }
}
