// Stand-in for the push SDK's command result (MiPushCommandMessage, renamed Q in the build the app
// links): the command's name, its arguments and its result code (0 = success).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Q implements Serializable {
    private final String command;
    private final ArrayList<String> args;
    private final long resultCode;

    public Q(String command, List<String> args, long resultCode) {
        this.command = command;
        this.args = args == null ? null : new ArrayList<String>(args);
        this.resultCode = resultCode;
    }

    /** The command: "register", "set-alias", ... */
    public String b() {
        return command;
    }

    /** The command's arguments (the reg id, the alias set, ...). */
    public List<String> c() {
        return args;
    }

    /** The result code; 0 is success. */
    public long e() {
        return resultCode;
    }
}
