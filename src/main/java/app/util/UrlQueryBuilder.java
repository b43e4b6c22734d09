/*
 * Turns a map into a URL query string, with keys in locale collation order and values URL-encoded
 * as UTF-8. For example, {b="x y", a="1"} becomes a=1&b=x+y.
 */
package app.util;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class UrlQueryBuilder {


    public static String buildQuery(Map<String, String> params) {
        StringBuilder paramBuilder = new StringBuilder();

        // Keys are ordered by the default-locale Collator, which can differ from plain character
        // order; the map itself must not be null.
        Set<String> keyMap = params.keySet();
        ArrayList<String> sortKeyList = new ArrayList<String>(keyMap);
        Collections.sort(sortKeyList, Collator.getInstance());
        for (String key : sortKeyList) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            paramBuilder.append(key).append("=");
            try {
                // URLEncoder.encode throws on a null value; the exception is caught and the key is
                // written with an empty value, as in k=.
                paramBuilder.append(URLEncoder.encode(params.get(key), "UTF-8"));
            } catch (Exception ex) {
                paramBuilder.append("");
            }
            paramBuilder.append("&");
        }
        // Removes the trailing & when anything was written; with no non-empty keys the builder
        // stays empty and an empty string is returned.
        int len = paramBuilder.length();
        if (len > 1) {
            paramBuilder.deleteCharAt(len - 1);
            return paramBuilder.toString();
        }
        return "";
    }
}
