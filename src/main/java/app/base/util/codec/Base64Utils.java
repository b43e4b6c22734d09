package app.base.util.codec;

import android.util.Base64;

/**
 * Base64 of the JS bridge payloads: the page sends and receives them as plain (unwrapped) Base64.
 */
public class Base64Utils {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
