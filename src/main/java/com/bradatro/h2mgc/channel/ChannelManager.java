package com.bradatro.h2mgc.channel;

/**
 * The distribution channel this build reports in orders, reports and shortcuts.
 */
public class ChannelManager {
    private static final ChannelManager instance = new ChannelManager();
    private final String channel = "tiny_game";

    public static ChannelManager getInstance() {
        return instance;
    }

    public String getChannel() {
        return channel;
    }
}
