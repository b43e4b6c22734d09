// Stands in for the Xiaomi Market SDK's diff patcher (com.xiaomi.market.data.Patcher): this device
// has no patcher, so isSupported() is false, callers fetch full packages, and patch() merges nothing.
package com.xiaomi.market.data;

public class Patcher {
    private static final Patcher INSTANCE = new Patcher();

    public static Patcher getInstance() {
        return INSTANCE;
    }

    public boolean isSupported() {
        return false;
    }

    /** Would merge base and diff into out; unsupported here, so out is not written and -1 returned. */
    public int patch(String base, String out, String diff) {
        return -1;
    }
}
