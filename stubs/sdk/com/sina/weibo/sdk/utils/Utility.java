// Stand-in for the Weibo SDK's helper (com.sina.weibo.sdk.utils.Utility), the one member called.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
