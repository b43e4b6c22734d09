package com.bradatro.h2mgc.event;

/**
 * The end of a rewarded ad, for the page's callback: retCode 0 when it played through, -1 when it
 * was closed early or failed, with errMsg telling which.
 */
public class VideoPlayEvent {
    public String callbackId;
    public int retCode;
    public String errMsg;

    public VideoPlayEvent(String callbackId, int retCode, String errMsg) {
        this.callbackId = callbackId;
        this.retCode = retCode;
        this.errMsg = errMsg;
    }
}
