/*
 * Callback interface with one method that receives a URL.
 */
package net.zendero;

import java.net.URL;

public interface UrlCallback {
    void onUrl(URL url);
}
