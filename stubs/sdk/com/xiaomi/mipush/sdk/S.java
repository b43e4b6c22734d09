// Stand-in for the push SDK's message (MiPushMessage, renamed S in the build the app links): the
// alias it was sent to, its content (the JSON payload) and the description the app reads as game id.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class S implements Serializable {
    private final String alias;
    private final String content;
    private final String description;

    public S(String alias, String content, String description) {
        this.alias = alias;
        this.content = content;
        this.description = description;
    }

    /** The alias the message was addressed to, or null. */
    public String a() {
        return alias;
    }

    /** The payload. */
    public String c() {
        return content;
    }

    /** The description field. */
    public String f() {
        return description;
    }
}
