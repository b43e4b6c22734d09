/*
 * Holds one console message (its text, source id, line number and severity level), all set once by
 * the constructor and read back through plain accessors, since nothing in the class changes them
 * afterwards.
 */
package com.miui.webkit_api;

public class ConsoleMessage {

    private String message;
    private String sourceId;
    private int lineNumber;
    private MessageLevel messageLevel;

    public enum MessageLevel {
        TIP, LOG, WARNING, ERROR, DEBUG
    }

    /**
     * No argument is checked, so null strings or level and any line number, zero or negative
     * included, are stored exactly as given.
     */
    public ConsoleMessage(String message, String sourceId, int lineNumber, MessageLevel messageLevel) {
        this.message = message;
        this.sourceId = sourceId;
        this.lineNumber = lineNumber;
        this.messageLevel = messageLevel;
    }

    public int lineNumber() {
        return lineNumber;
    }

    public String message() {
        return message;
    }

    public MessageLevel messageLevel() {
        return messageLevel;
    }

    public String sourceId() {
        return sourceId;
    }
}
