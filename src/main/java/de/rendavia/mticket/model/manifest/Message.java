package de.rendavia.mticket.model.manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of the shop manifest, shown as dialog ("dialog_launch"), full screen
 * ("fullscreen_launch") or inline on a screen ("inline_dashboard", "inline_cart").
 */
public class Message {
    private String id;
    private String type;
    private String title;
    private String content;
    private List<MessageAction> actions;
    private transient MessageHistory history;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<MessageAction> getActions() {
        return actions;
    }

    public MessageHistory getHistory() {
        return history;
    }

    public void setHistory(MessageHistory history) {
        this.history = history;
    }

    /**
     * @return the actions that are not "cancel", in order
     */
    public List<MessageAction> getActionButtonsWithoutCancel() {
        List<MessageAction> result = new ArrayList<>();
        if (actions != null) {
            for (MessageAction action : actions) {
                if (!"cancel".equals(action.getType())) {
                    result.add(action);
                }
            }
        }
        return result;
    }

    /**
     * @return the first "cancel" action, or null
     */
    public MessageAction getActionCancel() {
        if (actions != null) {
            for (MessageAction action : actions) {
                if ("cancel".equals(action.getType())) {
                    return action;
                }
            }
        }
        return null;
    }
}
