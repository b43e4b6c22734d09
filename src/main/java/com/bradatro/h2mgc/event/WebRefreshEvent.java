package com.bradatro.h2mgc.event;

/**
 * Asks every open web screen to refresh its page (WebActivity sends the page sys:refresh).
 */
public class WebRefreshEvent {
}
