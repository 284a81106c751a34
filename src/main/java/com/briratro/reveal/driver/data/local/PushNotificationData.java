package com.briratro.reveal.driver.data.local;

/**
 * Content of a push notification: texts already looked up from the message's resource names, and
 * the action to take when it is opened.
 */
public class PushNotificationData {

    public enum Action {
        GO_TO_STOPS
    }

    private Action action;
    private String title;
    private String message;
    private String actionMessage;

    public void setAction(Action action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setActionMessage(String actionMessage) {
        this.actionMessage = actionMessage;
    }
}
